import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

/** Encapsulates uploading results to the internet or a file */
class LeafPostResults {
    boolean bDebug=false; // Print debug statements
    String subjectid=null; // Will be read from return value

    // *********** Web code ******************
    StringBuffer results = new StringBuffer(); // Lines to transmit
    // Either resfile is filled in or urlstring
    // If resfile then output to a file
    String resfile = null;
    // Either urlstring is filled in or resfile
    // If urlstring filled then output to URL
    String urlstring = null;
    String debriefurlstring = null;
    public URL debriefurl = null;
    // ********** mechanisms for tracking duration of actions ****
    long lastmillis=0; // time of the previous message
    /**
     * Count of lines buffered since the last successful flush. It is sent in the LINES header.
     */
    int nlines=0; // Number of lines (actions) to return

    boolean bActive=true; // If false won't do anything here.
    // ****************************************************************
    public static final int NONE=0, TO_NET=1, TO_FILE=2;
    public LeafPostResults(int outputmode) {
	if (outputmode==TO_NET) {
	    // Post results over the net
	    urlstring = "http://cgi.example/cgi-bin/results.cgi";
	    // For debriefing page
	    debriefurlstring = "http://www.example/debrief.html";
	} else if (outputmode==TO_FILE) {
	    // Append results to a local file
	    resfile = "C:/leafout.txt";
	} else {
	    bActive=false; // Won't do anything
	}

        // subjectid is still null here, so an active instance always starts its buffer with this
        // SYSTEMDATA line.
        if (subjectid==null) {
	    // Identify the runtime environment
	    PostMessage("SYSTEMDATA "+
			System.getProperty("java.class.version")+"\t"+
			System.getProperty("java.vendor")+"\t"+
			System.getProperty("java.vendor.url")+"\t"+
			System.getProperty("java.version")+"\t"+
			System.getProperty("os.arch")+"\t"+
			System.getProperty("os.name")+"\t"+
			System.getProperty("os.version"));
	}
    }

    /**
     * Buffers one line, prefixed by the milliseconds since the previous message and a tab. The
     * first delta is measured from 0, so it holds the full clock value. Does nothing when
     * inactive.
     */
    public void PostMessage(String outputval) {
	if (!bActive) { return; }
	long curmillis=System.currentTimeMillis();
	results.append(String.valueOf(curmillis-lastmillis));
	results.append("\t");
	results.append(outputval);
	results.append("\n");
	lastmillis=curmillis;
	++nlines;
    }

    /* @return "true" if the return succeeded
     */
    public boolean PostFlush() {
	// An inactive instance reports success without writing anything.
	if (!bActive) { return true; }

	String fileid=null; // reply or file size (used as subjectid if subjectid==null)
	try {
	    if (urlstring==null) {
		// Write the results to a file
		File f=new File(resfile);
		// This is the length before appending. A 1234-byte file gives the subject id S1234 on the
		// first flush.
		int filelen=(int)f.length();

		PrintWriter pw = new PrintWriter (new FileOutputStream(resfile,true));
		pw.print("\n");

		if (subjectid==null)
		    pw.print("FIRST_CONNECT\n");
		else
		    pw.print("SUBJECT "+subjectid+"\n");

		pw.print("LINES "+String.valueOf(nlines)+"\n");
		pw.print(results.toString());
		pw.print("END "+((subjectid==null)?("XX"):(subjectid))+"\n");
		fileid=String.valueOf(filelen);
		pw.print("SENDBACK "+fileid+"\n\n");
		if (bDebug) { System.out.println("About to close"); }
		pw.close();
		// PrintWriter does not throw on write errors, so this check after close is the only
		// failure signal in file mode.
		if (pw.checkError()) { fileid=null; } // the write failed

	    } else {
	      // Write to the internet
	      debriefurl=new URL(debriefurlstring);
	      URL url = new URL(urlstring);
	      URLConnection urlc = url.openConnection();
	      if (bDebug) { System.out.println(urlstring+"  openConnection"); }

	      // This must be set before getOutputStream, or the connection refuses to give an output
	      // stream.
	      urlc.setDoOutput(true);
	      if (bDebug) { System.out.println(urlstring+"  doOutput"); }
		
	      PrintWriter pw = new PrintWriter (urlc.getOutputStream());
	      if (bDebug) { System.out.println("connection opened for " +String.valueOf(nlines)+" lines."); }

	      if (subjectid==null)
		pw.print("FIRST_CONNECT\n");
	      else
		pw.print("SUBJECT "+subjectid+"\n");

	      pw.print("LINES "+String.valueOf(nlines)+"\n");
	      pw.print(results.toString());

	      pw.print("END "+((subjectid==null)?("XYX"):(subjectid))+"\n");

	      if (bDebug) { System.out.println("About to close"); }
	      // Closing completes the request body before the reply is read.
	      pw.close();

	      if (bDebug) { System.out.println("setDoInput"); }
	      
	      InputStream input = urlc.getInputStream(); 	   
	      String inputLine=null;
	      
	      if (input != null) {
		if (bDebug) { System.out.println("input stream value: " + input.toString()); }
		InputStreamReader inpstream = new InputStreamReader(input);
		if (bDebug) { System.out.println(inpstream.toString()); }
		BufferedReader reader = new BufferedReader(inpstream);
		if (bDebug) { System.out.println(reader.toString()); }
		
		// The last line of the reply is kept
		while ((inputLine = reader.readLine()) != null) {
		  // Only the last reply line survives. An empty reply leaves fileid null, so the flush
		  // fails.
		  fileid=inputLine;
		  if (bDebug) { System.out.println("inputLine: " + inputLine); }
		}
		if (bDebug) { System.out.println("input closed"); }
		input.close();
	      } else {
		if (bDebug) {
		  System.out.println("input stream is null");
		}
	      }
	      
	      if (bDebug) { System.out.println("done input"); } 	 	   
	    }
	} catch (MalformedURLException mue) {
	    // Failures are only printed. The result then depends solely on whether fileid was set.
	    System.out.println(mue.toString());
	} catch (UnknownHostException uhe) {
	    System.out.println("Not Connected?  "+uhe.toString());
	} catch (UnknownServiceException use) {
	    System.out.println("Unknown service  "+use.toString());
	} catch (IOException ioe) {
	    System.out.println(ioe.toString());
	} catch (Exception e) {
	    System.out.println(e.toString());
	}

	// On failure the buffer and line count are kept, so the next flush resends them along with
	// newer lines.
	if (fileid==null) { return false; } // Keep the results for the next flush

	// The first flush assigns the subject id
	results.setLength(0); // Clear for next time
	// This is set only once. Later flushes send SUBJECT with this id instead of FIRST_CONNECT.
	if (subjectid==null) { subjectid="S"+fileid; }
	nlines=0;
	return true;
    }
}

/*
 * Drives the desktop program through its main and its AWT components, then checks the lines it
 * records in RESULTS and the fields of its panels. Each step is run on the event dispatch thread
 * and waited for, so an assertion sees its effect. A test goes Start, FillForm, the form's submit,
 * then the ready panel's first button, before any trial can be clicked. RESULTS is deleted before
 * each test and every frame is disposed after it, so a test reads only its own lines and finds
 * only its own window.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs the desktop program as its main starts it (under a display) and reads what it records. */
public class LeafDisplayTest
{
	/**
	 * On a non-Windows system this is a relative path inside a folder named "C:", which
	 * ClearResults creates.
	 */
	static final File RESULTS = new File("C:/leafout.txt");

	@Before
	public void ClearResults()
	{
		new File("C:").mkdirs();
		RESULTS.delete();
	}

	@After
	public void CloseWindows()
	{
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	/**
	 * Takes the first showing frame after main returns and its first component as the LeafDisplay;
	 * a frame left from an earlier test would be taken instead, which CloseWindows prevents.
	 */
	static LeafDisplay Start(String... args)
	{
		LeafDisplay.main(args);
		for (Frame f : Frame.getFrames())
			if (f.isShowing())
				return (LeafDisplay)f.getComponent(0);
		throw new AssertionError("no window");
	}

	/**
	 * invokeAndWait blocks until the runnable has run, so the caller's next line sees what it did.
	 */
	static void OnEdt(Runnable r) throws Exception { EventQueue.invokeAndWait(r); }

	static void Press(Button b) throws Exception
	{
		OnEdt(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
	}

	static void Click(Component c) throws Exception
	{
		// A press at (5,5) with click count 1 reaches the mousePressed listener that
		// LeafBlockPanel adds to each panel.
		OnEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
	}

	static String Results() throws Exception { return new String(Files.readAllBytes(RESULTS.toPath())); }

	static String Message(LeafReady lr) { return ((Label)lr.pmessage.getComponent(0)).getText(); }

	static void FillForm(LeafDisplay ld)
	{
		ld.leafform.initials.setText("AB");
		ld.leafform.age.setText("30");
		ld.leafform.nationality.setText("UK");
		ld.leafform.gfemale.setState(true);
		ld.leafform.dbeforeno.setState(true);
	}

	static LeafDisplay StartTrials(String... args) throws Exception
	{
		LeafDisplay ld = Start(args);
		FillForm(ld);
		Press(ld.leafform.buttsub);
		Press((Button)ld.leafready.butts.getComponent(0));
		return ld;
	}

	// a choice and then the click that goes on, on the panel that held A
	static void Trial(LeafBlockPanel bp, boolean bright) throws Exception
	{
		// The first click is the choice: the panel holding A for a right one, the other for a
		// wrong one. Choose leaves sideA as it is, so the second click hits the same trial's A
		// panel, the only one that goes on after a choice.
		Click(bp.leafpanels[bright ? bp.sideA : 1 - bp.sideA]);
		Click(bp.leafpanels[bp.sideA]);
	}

	static int Count(String s, String regex)
	{
		// find moves past each match, so overlapping matches count once.
		Matcher m = Pattern.compile(regex).matcher(s);
		int n = 0;
		while (m.find())
			n++;
		return n;
	}

	static boolean Has(String s, String regex) { return Pattern.compile(regex).matcher(s).find(); }

	@Test
	public void FormRefusesAnEmptyFieldThenRecordsAndShowsTheFirstSection() throws Exception
	{
		LeafDisplay ld = Start();
		assertEquals(2, ld.leafblockpanel.nLeafsW);
		assertEquals(1, ld.leafblockpanel.nLeafsH);
		assertTrue(ld.leafform.isVisible());

		FillForm(ld);
		// A field of a single space counts as empty.
		ld.leafform.age.setText(" ");
		Press(ld.leafform.buttsub);
		assertEquals("Please fill in all the fields.", ld.leafform.penter.getText());
		assertTrue(ld.leafform.isVisible());
		assertFalse(ld.leafpostres.results.toString().contains("INITIALS"));

		ld.leafform.age.setText("30");
		Press(ld.leafform.buttsub);
		// Each recorded line is "<milliseconds>\t<message>", so every line after the first is
		// matched with its digits and tab.
		assertTrue(Has(Results(), "\tINITIALS\tAB\n\\d+\tAGE\t30\n\\d+\tNATIONALITY\tUK\n\\d+\tGENDER\tF\n\\d+\tDONEBEFORE\tN\n"));
		assertTrue(ld.leafready.isVisible());
		assertEquals("Practice Section", Message(ld.leafready));
	}

	@Test
	public void SectionRunsThroughClicksToTenRightInARow() throws Exception
	{
		LeafDisplay ld = StartTrials();
		LeafBlockPanel bp = ld.leafblockpanel;
		assertTrue(bp.isVisible());
		// Category A 9, category B 10, orientation 1.0, at most 60 trials, 10 right in a row to
		// finish.
		assertTrue(ld.leafpostres.results.toString().contains("SETUP 9  10  1.0  60  10\n"));
		assertEquals(1.0f, bp.leafpanels[bp.sideA].singleleafs[1].ld.twist, 0.1f);   // category 9 is twisted, 10 is not
		assertEquals(0.0f, bp.leafpanels[1 - bp.sideA].singleleafs[1].ld.twist, 0f);

		Click(bp.leafpanels[bp.sideA]);
		assertEquals(LeafPanel.M_B_TICK, bp.leafpanels[bp.sideA].blankview);
		assertEquals(LeafPanel.M_B_BLANK, bp.leafpanels[1 - bp.sideA].blankview);
		// After a choice Clicked ignores the side without category A, so the count stays at one
		// finished trial.
		Click(bp.leafpanels[1 - bp.sideA]);   // the panel without the message: nothing
		assertEquals(1, bp.progresspanel.trialsdone);
		// Goes on to trial 2; nine more right trials bring nrightinrow to 10 and end the section.
		Click(bp.leafpanels[bp.sideA]);
		for (int i = 1; i < 10; i++)
			Trial(bp, true);

		String res = Results();
		assertEquals(10, Count(res, "\tCHOICE (LEFT|RIGHT)  RIGHT\n"));
		assertTrue(res.contains("ENDSECTION 10  10\n"));
		assertTrue(ld.leafready.isVisible());
		assertEquals("First Experiment", Message(ld.leafready));
	}

	@Test
	public void WrongChoiceRestartsTheStripAndASectionEndsAtItsTotal() throws Exception
	{
		LeafDisplay ld = StartTrials();
		LeafBlockPanel bp = ld.leafblockpanel;
		// A wrong choice marks that panel with a cross and puts the go-on message on the A panel.
		Click(bp.leafpanels[1 - bp.sideA]);
		assertEquals(LeafPanel.M_B_CROSS, bp.leafpanels[1 - bp.sideA].blankview);
		assertEquals(LeafPanel.M_B_JUSTMESSAGE, bp.leafpanels[bp.sideA].blankview);
		Click(bp.leafpanels[bp.sideA]);
		assertEquals(0, bp.progresspanel.lasttrialincorrect);

		// The wrong first trial reset the run to 0, so nine right ones reach 9 and the section
		// goes on; the tenth reaches 10 after 11 trials.
		for (int i = 0; i < 9; i++)
			Trial(bp, true);
		assertTrue(bp.isVisible());
		Trial(bp, true);
		assertTrue(Results().contains("ENDSECTION 11  10\n"));

		Press((Button)ld.leafready.butts.getComponent(0));
		// Every tenth trial is wrong, so the run never passes 9; the 60th trial, wrong, ends the
		// section at its total with a run of 0.
		for (int i = 0; i < 59; i++)
			Trial(bp, i % 10 != 9);
		assertTrue(bp.isVisible());
		Trial(bp, false);
		assertTrue(Results().contains("ENDSECTION 60  0\n"));
		assertEquals("Second Experiment", Message(ld.leafready));
	}

	@Test
	public void CommentsAreRecordedAfterTheLastSection() throws Exception
	{
		LeafDisplay ld = StartTrials();
		for (int s = 0; s < LeafDisplay.scpt.length; s++)
		{
			if (s != 0)
				Press((Button)ld.leafready.butts.getComponent(0));
			for (int i = 0; i < 10; i++)
				Trial(ld.leafblockpanel, true);
		}
		assertTrue(ld.leafcomments.isVisible());
		// Expects six sections in scpt, each ended at 10 right in a row.
		assertEquals(6, Count(Results(), "\tENDSECTION 10  10\n"));

		ld.leafcomments.commarea.setText("Nice leaves\nab@example.org");
		Press((Button)ld.leafcomments.butts.getComponent(0));
		// Each line of the comment box is recorded as its own COMMENT line.
		assertTrue(Has(Results(), "\tCOMMENT Nice leaves\n\\d+\tCOMMENT ab@example.org\n"));
		assertEquals("Submitted.  Thank you.", Message(ld.leafready));
	}

	@Test
	public void CommentsEmptyRecordNothingAndLongOnesLoseTheirMiddle() throws Exception
	{
		LeafDisplay ld = Start();
		// A separate recorder, so its line count shows whether anything was posted.
		LeafPostResults lpr = new LeafPostResults(LeafPostResults.TO_FILE);
		int nlines = lpr.nlines;
		ld.leafcomments.commarea.setText("  \n ");
		assertFalse(ld.leafcomments.postComments(lpr));
		assertEquals(nlines, lpr.nlines);

		ld.leafcomments.commarea.setText("a".repeat(1000) + "b".repeat(500) + "c".repeat(1000));
		assertTrue(ld.leafcomments.postComments(lpr));
		// Of the 2500 characters the first and last 1000 are kept and the middle 500 become one
		// marker.
		assertTrue(lpr.results.toString().endsWith("\tCOMMENT " + "a".repeat(1000) + "<MISSING 500CHARS>" + "c".repeat(1000) + "\n"));
	}

	@Test
	public void ResultsFileBlocksGiveTheSubjectIdAndCloseWithStop() throws Exception
	{
		// A line written beforehand shows that new blocks are appended after it.
		FileWriter fw = new FileWriter(RESULTS);
		fw.write("older\n");
		fw.close();
		LeafDisplay ld = Start();
		FillForm(ld);
		Press(ld.leafform.buttsub);
		ld.stop();   // what closing the window does before it exits

		String res = Results();
		// "older\n" is 6 bytes long, and that length before the append is the SENDBACK value, so
		// the session becomes subject S6.
		assertTrue(res, Has(res, "^older\n\nFIRST_CONNECT\nLINES 2\n\\d+\tSYSTEMDATA [^\n]*\n\\d+\tSTART 0\nEND XX\nSENDBACK 6\n\n\nSUBJECT S6\nLINES 7\n"));
		assertTrue(res.contains("\tLEAFARRAY 2  1\n"));
		assertTrue(Has(res, "\tSTOP 1\nEND S6\nSENDBACK \\d+\n\n$"));

		// a write that fails, for a missing folder or a full disk, keeps its lines for the next flush
		CloseWindows();
		// With the file and its folder gone the first write fails, and the program cancels.
		RESULTS.delete();
		new File("C:").delete();
		LeafDisplay lf = Start();
		assertEquals("Connection Failed -- Experiment Cancelled", Message(lf.leafready));
		new File("C:").mkdirs();
		// /dev/full fails every write with no space left, so the flush fails and keeps its lines.
		Files.createSymbolicLink(RESULTS.toPath(), new File("/dev/full").toPath());
		assertFalse(lf.leafpostres.PostFlush());
		RESULTS.delete();
		assertTrue(lf.leafpostres.PostFlush());
		// The kept block lands in an empty file, so its SENDBACK and the subject id come from
		// length 0.
		assertTrue(Has(Results(), "^\nFIRST_CONNECT\nLINES 2\n\\d+\tSYSTEMDATA [^\n]*\n\\d+\tSTART 0\nEND XX\nSENDBACK 0\n\n$"));
		assertEquals("S0", lf.leafpostres.subjectid);
	}

	@Test
	public void ResultsArePostedToTheCgiAndAFailedPostCancels() throws Exception
	{
		StringBuffer posted = new StringBuffer();
		// Port 0 lets the system pick a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/cgi-bin/results.cgi", ex -> {
			posted.append(new String(ex.getRequestBody().readAllBytes()));
			// The reply's last line, 42, becomes subject S42.
			byte[] reply = "stored\n42\n".getBytes();
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");   // the code's URL reaches this server
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try
		{
			LeafDisplay ld = Start("2", "1", "tonet");
			assertEquals("S42", ld.leafpostres.subjectid);
			FillForm(ld);
			Press(ld.leafform.buttsub);
			// The posted blocks carry no SENDBACK line; only the server's reply gives the id.
			assertTrue(posted.toString(), Has(posted.toString(), "^FIRST_CONNECT\nLINES 2\n.*\n\\d+\tSTART 0\nEND XYX\nSUBJECT S42\nLINES 7\n(.*\n){6}\\d+\tDONEBEFORE\tN\nEND S42\n$"));

			// With the server stopped, the next start's first post fails and the experiment is
			// cancelled.
			server.stop(0);
			CloseWindows();
			LeafDisplay lf = Start("2", "1", "tonet");
			assertTrue(lf.leafready.isVisible());
			assertEquals("Connection Failed -- Experiment Cancelled", Message(lf.leafready));
		}
		finally
		{
			server.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void AppletReadsItsParametersAndRecordsOnlyWithToNetY()
	{
		// The stub answers "3" for LeafCols and "2" for every other parameter, so the grid is 3 by
		// 2.
		LeafDisplay ld = Applet("N");
		ld.init();
		ld.start();
		assertEquals(3, ld.leafblockpanel.nLeafsW);
		assertEquals(2, ld.leafblockpanel.nLeafsH);
		assertTrue(ld.leafform.isVisible());
		assertFalse(ld.leafpostres.bActive);
		assertFalse(RESULTS.exists());

		LeafDisplay ly = Applet("Y");
		ly.init();
		assertEquals("http://cgi.example/cgi-bin/results.cgi", ly.leafpostres.urlstring);
	}

	static LeafDisplay Applet(String tonet)
	{
		LeafDisplay ld = new LeafDisplay();
		ld.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			public String getParameter(String name) { return (name.equals("ToNet") ? tonet : name.equals("LeafCols") ? "3" : "2"); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		return ld;
	}

	@Test
	public void LeafMadeForACategoryIsInItUnlessAllTriesFail()
	{
		// For each category of every section, 200 seeds with orientation limit 0.1: a leaf is in
		// its category exactly when fewer than nreexemp tries were used, and at least 180 of the
		// 200 must be in it.
		for (ScptItm si : LeafDisplay.scpt)
			for (int cat : new int[] { si.categoryA, si.categoryB })
			{
				int nin = 0;
				for (long seed = 0; seed < 200; seed++)
				{
					LeafDef def = new LeafDef(cat, seed, 0.1f);
					assertEquals(def.ireexemp < LeafDef.nreexemp, def.IsInCategory(cat));
					assertTrue(Math.abs(def.orientation) <= 0.1f);
					nin += (def.IsInCategory(cat) ? 1 : 0);
				}
				assertTrue("category " + cat, nin >= 180);
			}
	}

	@Test
	public void LeafSourceRefusesANonNumberAndAWrongCount()
	{
		// A word that is not a number, then eight values, where nine are needed; commas are
		// accepted as separators.
		assertNull(LeafDef.ReadLeafSource("0.3 0.7 x 0.6 0.3 0.6 0.5 0.0 0.0"));
		assertNull(LeafDef.ReadLeafSource("0.3 0.7 0.5 0.6 0.3 0.6 0.5 0.0"));
		LeafDef def = LeafDef.ReadLeafSource("0.3, 0.7, 0.5, 0.6, 0.35, 0.6, 0.5, 0.1, -0.2");
		assertEquals(0.3f, def.propstarty, 0f);
		assertEquals(0.35f, def.humpx, 0f);
		assertEquals(-0.2f, def.twist, 0f);
	}

	@Test
	public void ReplayShowsTheRecordedTrialsAndALeafSource() throws Exception
	{
		LeafDisplay ld = StartTrials("3", "1", "tofile");
		LeafBlockPanel bp = ld.leafblockpanel;
		// A wrong trial, a right one, then a wrong choice on the third without going on; seen
		// keeps the third trial's leaves.
		Trial(bp, false);
		Trial(bp, true);
		Click(bp.leafpanels[1 - bp.sideA]);
		String[] seen = new String[6];
		for (int i = 0; i < 3; i++)
			{  seen[i] = bp.leafpanels[0].singleleafs[i].ld.toString();  seen[3 + i] = bp.leafpanels[1].singleleafs[i].ld.toString();  }
		ld.stop();
		CloseWindows();
		FileWriter fw = new FileWriter(RESULTS, true);
		// Leaf source lines after the last block are replayed as lines outside the blocks; the
		// second one is malformed.
		fw.write("0.3 0.7 0.5 0.6 0.35 0.6 0.5 0.1 -0.2\n0.3 0.7 0.5 x\n");
		fw.close();

		LeafDisplay lr = Start("replay", RESULTS.getPath(), "S0");
		LeafBlockPanel rp = lr.leafblockpanel;
		assertEquals(3, rp.nLeafsW);
		// Replayed choices give the same wrong, right, wrong results.
		assertArrayEquals(new boolean[] { false, true, false }, java.util.Arrays.copyOf(rp.progresspanel.btrialres, rp.progresspanel.trialsdone));
		assertEquals(0, rp.progresspanel.lasttrialincorrect);
		for (int i = 0; i < 3; i++)
			assertEquals(seen[3 + i], rp.leafpanels[1].singleleafs[i].ld.toString());
		for (int i = 1; i < 3; i++)
			assertEquals(seen[i], rp.leafpanels[0].singleleafs[i].ld.toString());
		assertEquals(0.35f, rp.leafgraphicspanelLeft.singleleafs[0].ld.humpx, 0f);
		assertEquals(LeafPanel.M_B_DONE, rp.leafpanels[1].blankview);
	}

	@Test
	public void ReplayTakesOneSubjectsLinesAndReportsAMissingFile() throws Exception
	{
		FileWriter fw = new FileWriter(RESULTS);
		// Four blocks: two FIRST_CONNECT ones whose SENDBACK gives S0 and S70, then a SUBJECT
		// block for each of them.
		fw.write("\nFIRST_CONNECT\nLINES 1\n99999\tSTART 0\nEND XX\nSENDBACK 0\n\n"
			+ "\nFIRST_CONNECT\nLINES 1\n99999\tSTART 0\nEND XX\nSENDBACK 70\n\n"
			+ "\nSUBJECT S70\nLINES 1\n5\tFRAMEDIM 400  300\nEND S70\nSENDBACK 140\n\n"
			+ "\nSUBJECT S0\nLINES 1\n5\tFRAMEDIM 500  200\nEND S0\nSENDBACK 200\n\n");
		fw.close();
		TReplay tr = new TReplay(RESULTS.getPath(), null, "S70");
		assertEquals(400, tr.lfwidth);
		assertEquals(2, tr.lines.size());
		// The S70 session's first delay is replaced by 0, and its SUBJECT block adds the FRAMEDIM
		// line, 400 by 300.
		assertEquals("0\tSTART 0", tr.lines.get(0));
		// With no subject given, the first block's id, S0, is taken, so S0's FRAMEDIM of 500 is
		// read.
		assertEquals(500, new TReplay(RESULTS.getPath(), null, null).lfwidth);

		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		java.io.PrintStream old = System.out;
		// TReplay reports a file it cannot read on System.out, so the output is captured to check
		// the message.
		System.setOut(new java.io.PrintStream(out));
		try { new TReplay("C:/nothere.txt", null, null); }
		finally { System.setOut(old); }
		assertTrue(out.toString().startsWith("***Error: cannot read C:/nothere.txt"));
	}
}

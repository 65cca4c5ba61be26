import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/** Replays one subject's trials from a results file in the layout that LeafPostResults writes */
class TReplay
{
	LeafDisplay leafview;
	int lfwidth = 550, lfheight = 250;   // the window's size, from FRAMEDIM
	int lnLeafsW = 2, lnLeafsH = 1;      // the leaf grid, from LEAFARRAY
	Vector<String> lines = new Vector<String>();   // the subject's timed lines, and leaf sources

/////////////////////////////////
TReplay(String filename, LeafDisplay tleafview, String subject)
{
	leafview = tleafview;
	Vector<String> block = null;   // the lines of the block being read
	String blocksubject = null;    // null in a FIRST_CONNECT block until its SENDBACK gives the id
	try
	{
		BufferedReader br = new BufferedReader(new FileReader(filename));
		String line;
		while ((line = br.readLine()) != null)
		{
			if (line.startsWith("FIRST_CONNECT") || line.startsWith("SUBJECT "))
			{
				block = new Vector<String>();
				blocksubject = (line.startsWith("SUBJECT ") ? line.substring(8).trim() : null);
			}
			else if (line.startsWith("SENDBACK ") && (block != null))
			{
				if (blocksubject == null)
					blocksubject = "S" + line.substring(9).trim();
				if (subject == null)
					subject = blocksubject;
				if (blocksubject.equals(subject))
					lines.addAll(block);
				block = null;
			}
			else if ((line.trim().length() == 0) || line.startsWith("LINES ") || line.startsWith("END "))
				continue;
			else if (block == null)
				lines.add(line);   // a line outside the blocks, such as a leaf source
			else if ((blocksubject == null) && block.isEmpty() && (line.indexOf('\t') != -1))
				block.add("0" + line.substring(line.indexOf('\t')));   // a session's first delay counts from 1970
			else
				block.add(line);
		}
		br.close();
	}
	catch (IOException ioe)
	{
		System.out.println(new StringBuffer("***Error: cannot read ").append(filename).append("  ").append(ioe.toString()).toString());
	}

	for (int i = 0; i < lines.size(); i++)
	{
		StringTokenizer st = new StringTokenizer(Message(lines.get(i)), " \t");
		String word = (st.hasMoreTokens() ? st.nextToken() : "");
		if (word.equals("FRAMEDIM"))
			{  lfwidth = Integer.parseInt(st.nextToken());  lfheight = Integer.parseInt(st.nextToken());  }
		else if (word.equals("LEAFARRAY"))
			{  lnLeafsW = Integer.parseInt(st.nextToken());  lnLeafsH = Integer.parseInt(st.nextToken());  }
	}
}

/////////////////////////////////
// a timed line is "<milliseconds since the line before>\t<message>"; any other line is its own message
static String Message(String line)
{
	int it = line.indexOf('\t');
	try
	{
		if (it != -1)
			Long.parseLong(line.substring(0, it));
		return (it == -1 ? line : line.substring(it + 1));
	}
	catch (NumberFormatException ne)
	{
		return line;
	}
}

/////////////////////////////////
public void run()
{
	LeafBlockPanel bp = leafview.leafblockpanel;
	bp.bClicks = false;
	for (int i = 0; i < lines.size(); i++)
	{
		String line = lines.get(i);
		String message = Message(line);
		if (message != line)   // a timed line: wait its recorded delay
		{
			try { Thread.sleep(Long.parseLong(line.substring(0, line.indexOf('\t')))); }
			catch (InterruptedException ie) { return; }
		}

		StringTokenizer st = new StringTokenizer(message, " \t");
		String word = (st.hasMoreTokens() ? st.nextToken() : "");
		if (word.equals("SETUP"))
			bp.SetUp(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()), Float.parseFloat(st.nextToken()), Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
		else if (word.equals("TRIAL"))
			bp.NewTrial(Long.parseLong(st.nextToken()), Side(st.nextToken()));
		else if (word.equals("CHOICE"))
			bp.Choose(Side(st.nextToken()));
		else if ((word.length() != 0) && ("0123456789-+.".indexOf(word.charAt(0)) != -1))
			leafview.ReadLeafSource(message);
	}

	for (int i = 0; i < bp.leafpanels.length; i++)
	{
		bp.leafpanels[i].blankview = LeafPanel.M_B_DONE;
		bp.leafpanels[i].repaint();
	}
}

/////////////////////////////////
static int Side(String name)
{
	return (name.equals(LeafBlockPanel.sidename[LeafPanel.M_LEFT]) ? LeafPanel.M_LEFT : LeafPanel.M_RIGHT);
}
}

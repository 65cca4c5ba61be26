/*
 * Runs a sequence of two-category leaf sections as an applet or in a standalone window, switching
 * a CardLayout between a details form, the leaf block panel, ready and upload message cards and a
 * comments card. init reads the grid size and output mode, builds the cards and picks the
 * orientation order. NextPart then steps through scpt, flushing posted results before each
 * section. ConnectionFailed sets nstarts to -1, after which start and stop do nothing. main either
 * plays back a recording through TReplay or runs the sections with the command-line arguments.
 */
import java.applet.Applet;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class LeafDisplay extends Applet

{
	/**
	 * Arguments stored by main; null when run as an applet, which makes init read applet
	 * parameters instead.
	 */
	String[] clinestring;
	CardLayout cardlayout = new CardLayout();
	LeafBlockPanel leafblockpanel;
	int lpres = LeafPostResults.NONE;

	LeafPostResults leafpostres;
	LeafForm leafform;
	LeafReady leafready;
	LeafReady leafupload;
	LeafComments leafcomments; 

	/**
	 * Index of the current scpt section; it starts at -1 so the first NextPart call moves to the
	 * practice section at 0.
	 */
	int scptpos = -1;
	/**
	 * Chosen at random in init; decides whether the even or the odd numbered sections after the
	 * practice get the reduced orientation spread.
	 */
	boolean bDisorientMode;
	/**
	 * Counts start calls: 0 marks the first call, which posts the frame and grid sizes, and -1
	 * marks a failed connection.
	 */
	int nstarts;

	String expcanc = "Connection Failed -- Experiment Cancelled";

	/////////////////////////////////
    public LeafDisplay()
	{ 
		System.out.println("Construct");
	}

	/**
	 * Each item gives the message shown before its section plus the category pair, trial count and
	 * required correct count that NextPart passes to LeafBlockPanel.SetUp.
	 */
	static ScptItm scpt[] = 
	{
		new ScptItm("Practice Section", 9, 10, 60, 10), 
		new ScptItm("First Experiment", 3, 4, 60, 10), 
		new ScptItm("Second Experiment", 5, 6, 60, 10), 
		new ScptItm("Third Experiment", 11, 12, 60, 10), 
		new ScptItm("Fourth Experiment", 1, 2, 60, 10),
		new ScptItm("Last Experiment", 13, 14, 60, 10) 
	};

	/////////////////////////////////
    public void init()
	{ 
		System.out.println("Init called");
 		// reads the leaf grid size and output mode from the applet parameters or the command line
		int nLeafsW, nLeafsH;
		// The command line needs columns and rows; an unrecognised third word leaves lpres at
		// NONE, and fewer than two words fall back to a 2 by 1 grid written to file.
		if (clinestring == null)
		{
			nLeafsW = Integer.valueOf(getParameter("LeafCols")).intValue();
			nLeafsH = Integer.valueOf(getParameter("LeafRows")).intValue();
			// ToNet takes effect only when present and starting with an upper-case Y.
			lpres = ((getParameter("ToNet") != null) && (getParameter("ToNet").startsWith("Y")) ? LeafPostResults.TO_NET : LeafPostResults.NONE);
		}
		else if (clinestring.length >= 2)
		{
			nLeafsW = Integer.valueOf(clinestring[0]).intValue();
			nLeafsH = Integer.valueOf(clinestring[1]).intValue();
			if (clinestring.length >= 3)
			{
				if (clinestring[2].equalsIgnoreCase("tonet"))
					lpres = LeafPostResults.TO_NET;
				else if (clinestring[2].equalsIgnoreCase("tofile"))
					lpres = LeafPostResults.TO_FILE;
			}
		}
		else
		{
			System.out.println("Defaulting to parameters 2 1 ToFile(/ToNet)");
			System.out.println("For columns, rows     [file is c:\\leafout.txt]");
			nLeafsW = 2;
			nLeafsH = 1;
			lpres = LeafPostResults.TO_FILE;
		}

		leafpostres = new LeafPostResults(lpres);
		leafblockpanel = new LeafBlockPanel(this, nLeafsW, nLeafsH);

		leafform = new LeafForm(this);
		leafready = new LeafReady(this);
		// A second LeafReady serves as the upload card, so its message stays separate from the
		// ready card's.
		leafupload = new LeafReady(this);
		leafupload.SetMessage("Making Connection", null);
		leafcomments = new LeafComments(this);
		
		setLayout(cardlayout);
		add("FORM", leafform);
		add("BP", leafblockpanel);
		add("READY", leafready);
		add("COMMENTS", leafcomments);
		add("UPLOAD", leafupload);
		cardlayout.show(this, "FORM");

		// decide which order to head in
		bDisorientMode = ((Math.random() < 0.5));
	} 

/////////////////////////////////
	public void ConnectionFailed()
	{
		nstarts = -1;
		leafready.SetMessage(expcanc, null);
		cardlayout.show(this, "READY");
	}

/////////////////////////////////
	public void start()
{ 
	if (nstarts == -1)
		return;

	leafpostres.PostMessage(new StringBuffer("START ").append(String.valueOf(nstarts)).toString());
	// Only the first start flushes and then posts the applet size and leaf grid, showing the
	// upload card while the flush runs.
	if (nstarts == 0)
	{
		cardlayout.show(this, "UPLOAD");
		if (!leafpostres.PostFlush())
			{  ConnectionFailed();  return;  }
		leafpostres.PostMessage(new StringBuffer("FRAMEDIM ").append(String.valueOf(getSize().width)).append("  ").append(String.valueOf(getSize().height)).toString());
		leafpostres.PostMessage(new StringBuffer("LEAFARRAY ").append(String.valueOf(leafblockpanel.nLeafsW)).append("  ").append(String.valueOf(leafblockpanel.nLeafsH)).toString());
		cardlayout.show(this, "FORM");
	}
	nstarts++;
}

/////////////////////////////////
	public void stop()
	{ 
		if (nstarts != -1)
		{
			leafpostres.PostMessage(new StringBuffer("STOP ").append(String.valueOf(nstarts)).toString());
			if (!leafpostres.PostFlush())
				{  ConnectionFailed();  return;  }
		}
	}

/////////////////////////////////
	void NextPart()
{
	// Results gathered so far are flushed before advancing; a failed flush returns without moving
	// scptpos.
	cardlayout.show(this, "UPLOAD");
	if (!leafpostres.PostFlush())
		{  ConnectionFailed();  return;  }

	scptpos++;
	if (scptpos < scpt.length)
	{
		leafready.SetMessage(scpt[scptpos].message, "Ready");
		cardlayout.show(this, "READY");

		float fdorient = 1.0f;
		// The practice section always uses spread 1.0. With bDisorientMode false, sections 2 and 4
		// get 0.1 and sections 1, 3 and 5 keep 1.0; true reverses this.
		if ((scptpos != 0) && ((scptpos % 2 == 0) != bDisorientMode))
			fdorient = 0.1f;
		if (!leafblockpanel.SetUp(scpt[scptpos].categoryA, scpt[scptpos].categoryB, fdorient, scpt[scptpos].nTotalTrials, scpt[scptpos].nCorrectTrialsRequired))
			{  ConnectionFailed();  return;  }
	}
	else
		cardlayout.show(this, "COMMENTS");
}

/////////////////////////////////
	public void Ready()
{
	cardlayout.show(this, "BP");
	leafpostres.PostMessage("SHOW PANEL");
}

/////////////////////////////////
	public void SubmitComments()
{
	// The flush runs only when postComments returns true, and only its failure cancels the
	// experiment.
	if (leafcomments.postComments(leafpostres) && !leafpostres.PostFlush())
		{  ConnectionFailed();  return;  }

	// that's all folks
	leafready.SetMessage("Submitted.  Thank you.", null);
	cardlayout.show(this, "READY");

	// show the debriefing page
	if (isActive() && (leafpostres.debriefurl != null))  // only an applet in its host has a context
		getAppletContext().showDocument(leafpostres.debriefurl); 
}

/////////////////////////////////
	public void destroy() { } 

	/**
	 * Shows a parsed text line in the first leaf of the left graphics panel; returns false,
	 * leaving the display unchanged, when parsing fails.
	 */
	boolean ReadLeafSource(String ls)
{ 

	LeafDef ld = LeafDef.ReadLeafSource(ls); 
	if (ld == null)
		return false;
	leafblockpanel.leafgraphicspanelLeft.singleleafs[0].SetLeaf(ld);
	leafblockpanel.leafgraphicspanelLeft.repaint();
	return true;

}

	/////////////////////////////
	public static void main(String[] args)
{
	TReplay replay = null;
	LeafDisplay leafview = new LeafDisplay();
	Frame frame = new Frame("Leaf Demo");
	frame.addWindowListener(leafview.new WC(leafview));
	frame.add("Center", leafview);
	frame.pack();

	// Replay never calls init: it builds only the block panel card, sized from the recording, and
	// posts with lpres still at NONE.
	if ((args.length >= 2) && args[0].equalsIgnoreCase("replay"))  // load them from a file.
	{
		replay = new TReplay(args[1], leafview, (args.length >= 3 ? args[2] : null));
		frame.setSize(new Dimension(replay.lfwidth, replay.lfheight));

		leafview.leafpostres = new LeafPostResults(leafview.lpres);
		leafview.leafblockpanel = new LeafBlockPanel(leafview, replay.lnLeafsW, replay.lnLeafsH);

		leafview.setLayout(leafview.cardlayout);
		leafview.add("BP", leafview.leafblockpanel);
		leafview.cardlayout.show(leafview, "BP");
	}

	else // load them from the command line
	{
		leafview.clinestring = args;
		leafview.init();
		// Height allows 250 pixels per row for at most two rows.
		frame.setSize(new Dimension(550, 250 * Math.min(2, leafview.leafblockpanel.nLeafsH)));
	}
	frame.show();

	// start, and so the START message, is skipped in replay mode.
	if (replay == null)
		leafview.start();
	else
		replay.run();
}

	/**
	 * Closing the window calls the applet's stop, which posts and flushes a STOP message unless
	 * the connection failed, before exiting.
	 */
	class WC extends WindowAdapter
	{
	Applet app;
	WC(Applet t) { app = t; }
	public void windowClosing(WindowEvent e)
		{  app.stop();  System.exit(0); }
	}
}

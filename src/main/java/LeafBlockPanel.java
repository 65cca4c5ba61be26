import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Random;

/** The trials of a section: category A's leaves in one panel, category B's in the other */
public class LeafBlockPanel extends Panel

{
	LeafDisplay leafdisplay;
	int nLeafsW, nLeafsH;
	LeafPanel leafgraphicspanelLeft;
	LeafPanel[] leafpanels;   // indexed by LeafPanel.M_LEFT and M_RIGHT
	ProgressPanel progresspanel = new ProgressPanel();

	int categoryA, categoryB;
	float fdorient;
	int nTotalTrials, nCorrectTrialsRequired;
	int sideA;                // the panel that holds category A in this trial
	int nrightinrow;          // right choices in a row
	boolean bChosen;          // this trial's choice is made
	boolean bClicks = true;   // false in a replay
	Random rnd = new Random();
	static String[] sidename = { "LEFT", "RIGHT" };

/////////////////////////////////
public LeafBlockPanel(LeafDisplay lfd, int tnLeafsW, int tnLeafsH)
{
	LR.SetCompColors(this);
	leafdisplay = lfd;
	nLeafsW = tnLeafsW;
	nLeafsH = tnLeafsH;
	leafgraphicspanelLeft = new LeafPanel(nLeafsW, nLeafsH, LeafPanel.M_LEFT);
	leafpanels = new LeafPanel[] { leafgraphicspanelLeft, new LeafPanel(nLeafsW, nLeafsH, LeafPanel.M_RIGHT) };

	Panel pleafs = new Panel(new GridLayout(1, 2));
	for (int i = 0; i < leafpanels.length; i++)
	{
		final int side = i;
		leafpanels[i].addMouseListener(new MouseAdapter(){  public void mousePressed(MouseEvent me){ if (bClicks) Clicked(side); }});
		pleafs.add(leafpanels[i]);
	}
	setLayout(new BorderLayout());
	add("Center", pleafs);
	add("South", progresspanel);
}

/////////////////////////////////
boolean SetUp(int tcategoryA, int tcategoryB, float tfdorient, int tnTotalTrials, int tnCorrectTrialsRequired)
{
	categoryA = tcategoryA;
	categoryB = tcategoryB;
	fdorient = tfdorient;
	nTotalTrials = tnTotalTrials;
	nCorrectTrialsRequired = tnCorrectTrialsRequired;
	leafdisplay.leafpostres.PostMessage(new StringBuffer("SETUP ").append(String.valueOf(categoryA)).append("  ").append(String.valueOf(categoryB)).append("  ").append(String.valueOf(fdorient)).append("  ").append(String.valueOf(nTotalTrials)).append("  ").append(String.valueOf(nCorrectTrialsRequired)).toString());

	progresspanel.ResetPanel(nTotalTrials, nCorrectTrialsRequired);
	nrightinrow = 0;
	return NewTrial(rnd.nextLong(), rnd.nextInt(2));
}

/////////////////////////////////
// the leaves of a trial are made from its seed, so that the recorded seed makes them again
boolean NewTrial(long seed, int tsideA)
{
	progresspanel.UpdateIncorrect();
	sideA = tsideA;
	bChosen = false;
	leafdisplay.leafpostres.PostMessage(new StringBuffer("TRIAL ").append(String.valueOf(seed)).append("  ").append(sidename[sideA]).toString());

	Random rndleaf = new Random(seed);
	boolean bset = true;
	for (int i = 0; i < leafpanels.length; i++)
	{
		int category = (i == sideA ? categoryA : categoryB);
		for (int j = 0; j < leafpanels[i].singleleafs.length; j++)
			bset &= leafpanels[i].singleleafs[j].SetLeaf(new LeafDef(category, rndleaf.nextLong(), fdorient));
		leafpanels[i].blankview = LeafPanel.M_B_BLANK;
		leafpanels[i].repaint();
	}
	return bset;
}

/////////////////////////////////
// the participant takes the panel on this side for category A
void Choose(int side)
{
	boolean bright = (side == sideA);
	bChosen = true;
	progresspanel.AppendRes(bright);
	nrightinrow = (bright ? nrightinrow + 1 : 0);
	leafdisplay.leafpostres.PostMessage(new StringBuffer("CHOICE ").append(sidename[side]).append("  ").append(bright ? "RIGHT" : "WRONG").toString());

	leafpanels[side].blankview = (bright ? LeafPanel.M_B_TICK : LeafPanel.M_B_CROSS);
	if (!bright)
		leafpanels[1 - side].blankview = LeafPanel.M_B_JUSTMESSAGE;   // "Click here for next trial" stands on category A
	leafpanels[0].repaint();
	leafpanels[1].repaint();
}

/////////////////////////////////
void Clicked(int side)
{
	if (!bChosen)
		Choose(side);
	else if (side == sideA)
	{
		if ((nrightinrow >= nCorrectTrialsRequired) || (progresspanel.trialsdone >= nTotalTrials))
		{
			leafdisplay.leafpostres.PostMessage(new StringBuffer("ENDSECTION ").append(String.valueOf(progresspanel.trialsdone)).append("  ").append(String.valueOf(nrightinrow)).toString());
			leafdisplay.NextPart();
		}
		else
			NewTrial(rnd.nextLong(), rnd.nextInt(2));
	}
}
}

/*
 * Shows an end-of-experiment panel with a comment box and two buttons, both of which call
 * SubmitComments on the LeafDisplay given to the constructor. postComments then reads the box and
 * sends its text to LeafPostResults one line per message.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class LeafComments extends Panel

{
	LeafDisplay leafdisplay;
	Panel butts;
	TextArea commarea;

/////////////////////////////////
public LeafComments(LeafDisplay lfd)
{
 	LR.SetCompColors(this);
	leafdisplay = lfd;
	Panel centpan = new Panel(new BorderLayout());

	commarea = new TextArea(10, 25);
	Panel labpan = new Panel(new GridLayout(2,1));
	labpan.add(LR.MakeLabel("Experiment Complete.  Thank you."));
	labpan.add(LR.MakeLabel("Please Enter your comments (if any).  Include Email for reply."));
	centpan.add("North", labpan);
	centpan.add("Center", commarea);

	// the buttons
	butts = new Panel(new FlowLayout(FlowLayout.CENTER));
	Button buttsub = new Button("Submit");
	buttsub.addActionListener(new ActionListener(){  public void actionPerformed(ActionEvent ae){ leafdisplay.SubmitComments(); }});
	butts.add(buttsub);
	Button buttcont = new Button("Continue");
	buttcont.addActionListener(new ActionListener(){  public void actionPerformed(ActionEvent ae){ leafdisplay.SubmitComments(); }});
	butts.add(buttcont);

	setLayout(new BorderLayout());
	add("Center", centpan);
	add("South", butts);
}

/////////////////////////////////
public void paint(Graphics g)
{
	g.setColor(Color.black);
	// Draws a black outline inset by one pixel on each side of the panel.
	g.drawRect(1, 1, getSize().width-2, getSize().height-2);
}

/////////////////////////////////
public boolean postComments(LeafPostResults leafpostres)
{
	String comms = commarea.getText().trim();
	// Text over 2000 characters keeps its first and last 1000 with a marker between; for 2500
	// characters the marker is "<MISSING 500CHARS>".
	if(comms.length() > 2000)
		comms = new StringBuffer(comms.substring(0, 1000)).append("<MISSING ").append(comms.length() - 2000).append("CHARS>").append(comms.substring(comms.length()-1000)).toString();
	// Trimming first means whitespace-only input posts nothing and returns false.
	if (comms.length() == 0)
		return false;

	// post each line of the comments as its own message
	int ip = -1;
	// ip holds the previous newline index, starting at -1 so the first line begins at 0; for
	// "a\nb" this posts "COMMENT a", then "COMMENT b", and stops when no newline remains.
	do
	{
		int ik = comms.indexOf('\n', ip+1);
		String sub = (ik == -1 ? comms.substring(ip+1) : comms.substring(ip+1, ik));
		leafpostres.PostMessage(new StringBuffer("COMMENT ").append(sub).toString());
		ip = ik;
	}
	while (ip != -1);

	return true;
}
}

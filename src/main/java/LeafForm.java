/*
 * Collects participant details on the experiment's first card and posts them as tab-separated
 * records. Submit refuses to continue until every text field is non-blank and at least one box of
 * each checkbox pair is ticked. It then posts INITIALS, AGE, NATIONALITY, GENDER and DONEBEFORE
 * through the display's result poster and calls NextPart to start the sections.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class LeafForm extends Panel

{
	LeafDisplay leafdisplay;
	TextField initials = LR.MakeTextField();
	TextField age = LR.MakeTextField();
	TextField nationality = LR.MakeTextField();
	Checkbox gmale = LR.MakeCheckbox("Male", false);
	Checkbox gfemale = LR.MakeCheckbox("Female", false);
	Checkbox dbeforeyes = LR.MakeCheckbox("Yes", false);  
	Checkbox dbeforeno = LR.MakeCheckbox("No", false);
	Panel butts;
	Button buttsub = new Button("Submit");
	Label penter;

/////////////////////////////////
public LeafForm(LeafDisplay lfd)
{
	LR.SetCompColors(this);
	leafdisplay = lfd;
	Panel centerpanel = new Panel(new BorderLayout());
	Panel pgender = new Panel(new GridLayout(1,2));
	pgender.add(gmale);
	pgender.add(gfemale);

	Panel pbefore = new Panel(new GridLayout(1,2));
	pbefore.add(dbeforeyes);
	pbefore.add(dbeforeno);

	// GridLayout(0,2) places each label beside its field, adding rows as needed.
	Panel whitback = new Panel(new GridLayout(0,2));
	whitback.add(LR.MakeLabel("Your Initials"));
	whitback.add(initials);
	whitback.add(LR.MakeLabel("Age"));
	whitback.add(age);
	whitback.add(LR.MakeLabel("Nationality"));
	whitback.add(nationality);
	whitback.add(LR.MakeLabel("Gender"));
	whitback.add(pgender);
	whitback.add(LR.MakeLabel("Done this experiment before?"));
	whitback.add(pbefore);
	
	Panel pmargin = new Panel(new FlowLayout(FlowLayout.CENTER, 20, 20));
	pmargin.add(whitback);
	centerpanel.add("Center", pmargin);
	
	// the buttons
	butts = new Panel(new FlowLayout(FlowLayout.CENTER));
	buttsub.addActionListener(new ActionListener(){  public void actionPerformed(ActionEvent ae){ Submit(); }});
	butts.add(buttsub);

	centerpanel.add("South", butts);
	setLayout(new FlowLayout(FlowLayout.CENTER));
	add(centerpanel);     // FlowLayout keeps the form at its preferred size, centred
}

/////////////////////////////////
public void paint(Graphics g)
{
	// Draws a black outline inset by one pixel around the panel.
	g.setColor(Color.black);
	g.drawRect(1, 1, getSize().width-2, getSize().height-2);
}




/////////////////////////////////
void Submit()
{
	// Trimming makes a field holding only spaces count as empty.
	if ((initials.getText().trim().length() == 0) || (nationality.getText().trim().length() == 0) || (age.getText().trim().length() == 0) ||
		(!gmale.getState() && !gfemale.getState()) || (!dbeforeyes.getState() && !dbeforeno.getState()))
	{
		// The prompt is inserted only on the first failed attempt; rebuilding butts puts it before
		// the Submit button, and validate lays the row out again.
		if (penter == null)
		{
			butts.removeAll();
			penter = LR.MakeLabel("Please fill in all the fields.");
			butts.add(penter);
			butts.add(buttsub);
			validate();  repaint();
		}
		return;
	}
	// Field text is posted as typed, without the trimming used by the check.
	leafdisplay.leafpostres.PostMessage(new StringBuffer("INITIALS\t").append(initials.getText()).toString());
	leafdisplay.leafpostres.PostMessage(new StringBuffer("AGE\t").append(age.getText()).toString());
	leafdisplay.leafpostres.PostMessage(new StringBuffer("NATIONALITY\t").append(nationality.getText()).toString());
	// Each letter is appended only when its box is ticked, so the value is M, F, or MF when both
	// are ticked.
	leafdisplay.leafpostres.PostMessage(new StringBuffer("GENDER\t").append((gmale.getState() ? "M" : "")) .append((gfemale.getState() ? "F" : "")).toString());
	leafdisplay.leafpostres.PostMessage(new StringBuffer("DONEBEFORE\t").append((dbeforeyes.getState() ? "Y" : "")) .append((dbeforeno.getState() ? "N" : "")).toString());
	// NextPart flushes these records before showing the first section.
	leafdisplay.NextPart();
}
}

/*
 * Shows a centred message above an optional button, and pressing the button calls
 * leafdisplay.Ready(). SetMessage replaces both the message and the button each time it is called,
 * so nothing from an earlier message is kept.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class LeafReady extends Panel {
    LeafDisplay leafdisplay;
    Panel butts,pmessage=new Panel(new GridLayout(0,1));

    public LeafReady(LeafDisplay led) {
	LR.SetCompColors(this);
	leafdisplay=led;

	Container d=new Panel(new BorderLayout());
	Container msgc=new Panel(new FlowLayout(FlowLayout.CENTER,20,30));
	msgc.add(pmessage);
	butts=new Panel(new FlowLayout(FlowLayout.CENTER));
	d.add("Center",msgc);
	d.add("South",butts);

	setLayout(new FlowLayout(FlowLayout.CENTER));
	add(d);
    }

    public void paint(Graphics g) {
	g.setColor(Color.black);
	g.drawRect(1,1,getSize().width-2,getSize().height-2);
    }

    /**
     * A null buttontext leaves the button row empty. The validate calls are needed after removeAll
     * and add so that the new children are laid out.
     */
    public void SetMessage(String message,String buttontext) {
	pmessage.removeAll();
	pmessage.add(LR.MakeLabel(message));

	butts.removeAll();
	if (buttontext!=null) {
	    Button changegears=new Button(buttontext);
	    changegears.addActionListener
		(new ActionListener() {
		    public void actionPerformed(ActionEvent e)
		    { leafdisplay.Ready(); }
		});
	    butts.add(changegears);
	}

	pmessage.validate();
	butts.validate();
    }
}

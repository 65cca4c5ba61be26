/*
 * Shared styling for AWT widgets: SetCompColors applies the background, foreground and font held
 * in the three static fields, and each Make factory builds one component and runs it through
 * SetCompColors before returning it.
 */
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;

class LR

{
/**
 * The fields are read when SetCompColors runs, so reassigning them restyles only components made
 * afterwards.
 */
public static 	Color bgcol = Color.white;
public static 	Color fgcol = Color.black;	
public static 	Font fgfont = new Font("TimesRoman", Font.PLAIN, 18);

public static void SetCompColors(Component co)
{
	co.setBackground(bgcol);
	co.setForeground(fgcol);
	co.setFont(fgfont);
}

public static TextField MakeTextField() { TextField tf = new TextField();  SetCompColors(tf);  return tf; }
public static TextArea MakeTextArea() { TextArea tf = new TextArea();  SetCompColors(tf);  return tf; }
public static Checkbox MakeCheckbox(String lab, boolean lstate) { Checkbox cb = new Checkbox(lab, lstate);  SetCompColors(cb);  return cb; }
public static Label MakeLabel(String lab) { Label la = new Label(lab);  SetCompColors(la);  return la; }

}

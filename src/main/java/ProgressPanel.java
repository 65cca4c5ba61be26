/*
 * Draws a strip of slots for trial results: an empty box for a trial not yet done, a tick for a
 * correct one and a thick cross for a wrong one. ResetPanel must be called before AppendRes,
 * because it allocates btrialres and sets the count. After UpdateIncorrect records a wrong result,
 * the strip shows ntrialsvisible slots starting just after that trial. Drawing goes through a
 * buffer image in the same way as update.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

class ProgressPanel extends Panel {
    int ntrials,
        trialsdone;
    /**
     * -1 means no wrong trial yet, so the window starts at trial 0.
     */
    int lasttrialincorrect=-1;
    int ntrialsvisible;
    boolean[] btrialres; // result of each trial

    // Double Buffering
    private Image offScreenImage;
    private Dimension offScreenSize;
    private Graphics offScreenGraphics;
    public final synchronized void update(Graphics g) {
        Dimension d = getSize();
        if ((offScreenImage == null) || (d.width != offScreenSize.width)
            || (d.height != offScreenSize.height)) {
            offScreenImage = createImage(d.width, d.height);
            offScreenSize = d;
            offScreenGraphics = offScreenImage.getGraphics();
        }

        offScreenGraphics.clearRect(0, 0, d.width, d.height);
        paint(offScreenGraphics);
        g.drawImage(offScreenImage, 0, 0, null);
    }

    public Dimension getPreferredSize() { return new Dimension(20,20); }

    public ProgressPanel(){
        LR.SetCompColors(this);
    }

    void ResetPanel(int newntrials,int x_ntrialsvisible) {
        // The array is kept when the count is unchanged, and since trialsdone returns to 0, old
        // entries are overwritten before they are drawn.
        if (newntrials!=ntrials) {
            ntrials=newntrials;
            btrialres=new boolean[ntrials];
        }

	ntrialsvisible=x_ntrialsvisible;
        trialsdone=0;
        lasttrialincorrect=-1;
        repaint();
    }

    public void UpdateIncorrect() {
        // Only the most recent result is checked.
        if (trialsdone==0) { return; }

        if (!btrialres[trialsdone-1]) {
            lasttrialincorrect=trialsdone-1;
            repaint();
        }
    }

    public void AppendRes(boolean correct) {
        // There is no bound check, so appending more than ntrials results throws
        // ArrayIndexOutOfBoundsException.
        btrialres[trialsdone]=correct;
        ++trialsdone;
        repaint();
    }

    public void paint(Graphics g){
        g.setColor(Color.black);

        int y0,height;
        y0=1;
        height=getSize().height-2;

        int thistrial,x,w;
        // Show trials starting after the last incorrect one
        int startdraw=Math.min(lasttrialincorrect+1,ntrials-ntrialsvisible);

        for (int i=0; i<ntrialsvisible; i++) {
            thistrial=i+startdraw;
            // For width 100 and 4 slots, x is 1, 26, 51, 76 and w is 23, leaving a gap between
            // boxes.
            x=1+i*getSize().width/ntrialsvisible;
            w=(i+1)*getSize().width/ntrialsvisible-1-x;
            // i+startdraw equals thistrial, and any slot at or past trialsdone is still pending.
            if (i+startdraw>=trialsdone) {
                g.drawRect(x,y0,w,height);
            } else {
                int x0,x1,y0_sub,y2;
                x0=x+w/10;
                x1=x+9*w/10;
                y0_sub=y0+height/10;
                y2=y0+9*height/10;
                if (!btrialres[thistrial]) {
                    g.drawLine(x0,y0_sub,x1,y2);
                    g.drawLine(x0,y2,x1,y0_sub);
                    // Drawn again one pixel left for a thicker cross
                    g.drawLine(x0-1,y0_sub,x1-1,y2);
                    g.drawLine(x0-1,y2,x1-1,y0_sub);
                } else {
                    int y1,xmid,ymid;
                    xmid=x+w/3;
                    y1=y0+4*height/5;
                    ymid=y0+height/2;
                    g.drawLine(x0,ymid,xmid,y1);
                    g.drawLine(xmid,y1,x1,y0_sub);
                }
            }
        }
    }
}

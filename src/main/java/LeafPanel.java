/*
 * Draws a bordered panel holding a grid of leaves, each painted by SingleLeaf.paintW into its own
 * cell, plus an optional mark and prompt chosen by blankview. The width is split into nleafsW+1
 * equal slots, so one slot is left free for the tick or cross. A left panel shifts the leaves one
 * slot right and marks slot 0, and a right panel marks the last slot. update draws into a buffer
 * image sized to the panel and copies it to the screen.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

class LeafPanel extends Panel {
    /**
     * Indexed as i*nleafsH+j, with i the column and j the row.
     */
    SingleLeaf[] singleleafs; // one element per leaf
    int nleafsW, nleafsH;
    public static final int M_NONE=-1, M_LEFT=0, M_RIGHT=1;
    int paneltype; // M_LEFT or M_RIGHT

    public static final int
        M_B_BLANK=0,
        M_B_TICK=1,
        M_B_CROSS=2,
        M_B_JUSTMESSAGE=3,
        M_B_DONE=4,
        M_B_CLEAR=5;
    int blankview   = M_B_BLANK;

    // Double Buffering
    private Image offScreenImage;
    private Dimension offScreenSize;
    private Graphics offScreenGraphics;
    /**
     * The buffer is remade only when the size changes, and it is cleared before each paint because
     * update is overridden and the old frame would otherwise show through.
     */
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

    public LeafPanel(int nleafsW,int nleafsH,int paneltype) {
	this.paneltype=paneltype;
	this.nleafsW=nleafsW;
	this.nleafsH=nleafsH;
        // A 3 by 2 grid gives 6 leaves, stored column by column.
        singleleafs=new SingleLeaf[this.nleafsW*this.nleafsH];
        for (int i=0; i<this.nleafsW; i++)
            for (int j=0; j<this.nleafsH; j++)
                singleleafs[i*this.nleafsH+j]=new SingleLeaf();

        LR.SetCompColors(this);
    }

    public void paint(Graphics g) {
        g.setColor(Color.black);
        g.drawRect(1,1,getSize().width-2,getSize().height-2);

        // CLEAR leaves only the border, and DONE starts its text at the panel centre.
        if (blankview==M_B_CLEAR) { return; }
        if (blankview==M_B_DONE) {
            g.drawString("DONE",getSize().width/2,getSize().height/2);
            return;
	}

        // With width 400 and nleafsW 3, each slot is 100 wide, so column 0 starts at x=100 on a
        // left panel and at x=0 on a right one.
        for (int i=0; i<nleafsW; i++)
            for (int j=0; j<nleafsH; j++)
                singleleafs[i*nleafsH+j].paintW(g,
					 getSize().width*((paneltype==M_LEFT)? (i+1) : (i))
					 /(nleafsW+1),getSize().width/(nleafsW+1),
                                         getSize().height*j/nleafsH,getSize().height/nleafsH);

        if (blankview==M_B_BLANK) { return; }
        // With nleafsW 3 and width 400, a right panel puts its mark at x=300.
        int leftmarkspot=((paneltype==M_LEFT)?(0):(nleafsW));
        for (int j=0; j<nleafsH; j++) {
            int x=getSize().width*leftmarkspot/(nleafsW+1);
            int w=getSize().width/(nleafsW+1);
            int y=getSize().height*j/nleafsH;
            int h=getSize().height/nleafsH;
	    int x0,x2,y0,y2;

	    // The mark is inset by a tenth of the cell on each side.
	    x0=x+w/10;
	    x2=x+9*w/10;
	    y0=y+h/10;
	    y2=y+9*h/10;

	    if (blankview==M_B_CROSS) {
		g.drawLine(x0,y0,x2,y2);
		g.drawLine(x0,y2,x2,y0);
	    } else if (blankview==M_B_TICK) {
		int y1,x1,ymid;
		// The tick runs from mid-height on the left down to a third of the way across at four
		// fifths height, then up to the top right.
		x1=x+w/3;
		y1=y+4*h/5;
		ymid=y+h/2;
		g.drawLine(x0,ymid,x1,y1);
		g.drawLine(x1,y1,x2,y0);
	    }

	    // This is inside the row loop, so the same text is drawn once for each row at the same
	    // spot.
	    if ((blankview==M_B_TICK) || (blankview==M_B_JUSTMESSAGE))
                g.drawString("Click here for next trial",20,getSize().height-20);
        }

    }

}

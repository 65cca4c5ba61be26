/*
 * Builds a leaf outline from the parameters in a LeafDef and draws it into a given rectangle.
 * SetLeaf must run first: it builds two spline segments per side (lower and upper half) plus a
 * stem, samples each into float point arrays, and computes a square bounding box around their
 * centre. paintW then scales and shifts those stored points into preallocated int arrays and draws
 * three polylines. Until SetLeaf has run, paintW draws nothing.
 */
import java.awt.Graphics;

public class SingleLeaf {
    LeafDef ld;

    // each is a spline
    SplineSeg[] ssl=new SplineSeg[2]; // left
    SplineSeg[] ssr=new SplineSeg[2]; // right

    SplineSeg sstem; // stem

    int sideedges=20; // Number of segments in the polyline approximating each side

    /**
     * Array sizes are fixed at construction from sideedges, so changing sideedges afterwards would
     * overrun or underfill these arrays.
     */
    float[] leftfxpoints=new float[sideedges+1]; float[] leftfypoints=new float[sideedges+1];
    float[] rightfxpoints=new float[sideedges+1]; float[] rightfypoints=new float[sideedges+1];
    float[] stemfxpoints=new float[sideedges+1]; float[] stemfypoints=new float[sideedges+1];
    // When finished these are floating point maximum and
    // minimum (x,y) values as we go through the loop
    float fxlo,fxhi,fylo,fyhi;
    // Centre of all points
    float fxcen,fycen;
    float rad; // radius from centre

    // Preallocated so that paintW() doesn't need to allocate.
    int[] leftxpoints=new int[sideedges+1]; int[] leftypoints=new int[sideedges+1];
    int[] rightxpoints=new int[sideedges+1]; int[] rightypoints=new int[sideedges+1];
    int[] stemxpoints=new int[sideedges+1]; int[] stemypoints=new int[sideedges+1];

    void AbsorbRanges(float x,float y,boolean first) {
        if (!first) {
            if (x<fxlo) fxlo=x;
            if (x>fxhi) fxhi=x;
            if (y<fylo) fylo=y;
            if (y>fyhi) fyhi=y;
        } else {
            // The first point seeds the box with a small margin instead of comparing against unset
            // bounds, so later points only widen it.
            fxlo = x-.005f; fxhi = x+.005f;
            fylo = y-.005f; fyhi = y+.005f;
        }
    }

    public boolean SetLeaf(LeafDef x_ld) {
        ld=x_ld;

        float px0_side,py0_side,px1_side,py1_side;
        float px0_mid,py0_mid,px1_mid,py1_mid;
        float finvec,sr1,tipvec,tipsr1;
        float fvert; // parameter within the current half of the side

        px0_side=0; py0_side=ld.propstarty*ld.humpy;
        // Clamping to .99 keeps the angle below pi/2 so tan stays finite; e.g. startangtan .5
        // gives tan(pi/4)=1 and sr1=startw/sqrt(2), making the tangent (-finvec*sr1, sr1) exactly
        // startw long.
        finvec=(float)Math.tan((Math.min(ld.startangtan,.99f)*Math.PI)/2.);
        sr1=ld.startw/(float)Math.sqrt(1+finvec*finvec);
        tipvec=(float)Math.tan((Math.min(ld.tipangtan,.99f)*Math.PI)/2.);
        tipsr1=ld.tipw/(float)Math.sqrt(1+tipvec*tipvec);
        px1_side=-ld.humpx; py1_side=ld.humpy;
        px0_mid=px1_side; py0_mid=py1_side;
        px1_mid=0; py1_mid=1;

	float sinorient=(float)Math.sin(ld.orientation*Math.PI);
	float cosorient=(float)Math.cos(ld.orientation*Math.PI);

        // The right side mirrors the left: it negates the hump x and the tangent x components, and
        // uses 1-xnarrow instead of 1+xnarrow, so the two halves can differ in width.
        ssl[0]=new SplineSeg(px0_side,py0_side,-finvec*sr1,sr1,px1_side,py1_side,0,ld.humpy,1+ld.xnarrow,ld.twist);
        ssl[1]=new SplineSeg(px0_mid,py0_mid,   0,   1-ld.humpy,px1_mid,py1_mid,    tipvec*tipsr1,tipsr1,1+ld.xnarrow,ld.twist);
        ssr[0]=new SplineSeg(px0_side,py0_side, finvec*sr1,sr1,-px1_side,py1_side,0,ld.humpy,1-ld.xnarrow,ld.twist);
        ssr[1]=new SplineSeg(-px0_mid,py0_mid,   0,   1-ld.humpy,px1_mid,py1_mid,    -tipvec*tipsr1,tipsr1,1-ld.xnarrow,ld.twist);
        float stempropy=(ld.humpy+2)/3; // how far up stem goes, 1 mean to very top
        // Spline segment for the stem
        sstem=new SplineSeg(0,0,   0,   1,    0,stempropy,    0, 1,1,ld.twist);
        int i;
        i=0;
        float t;
        while (i<=sideedges) {
            t=i/(float)sideedges;
            int seg; // lower or upper half of the side
            // With sideedges 20, i=10 gives t=.5, the end of the lower segment (fvert 1); i=11
            // gives t=.55, the upper segment at fvert .1.
            if (t<=.5) { seg=0; fvert=2*t; }
            else { seg=1; fvert=2*t-1; }

            ssl[seg].Eval(fvert,sinorient,cosorient);
            leftfxpoints[i]=ssl[seg].x; leftfypoints[i]=ssl[seg].y;
            AbsorbRanges(ssl[seg].x,ssl[seg].y,i==0);

            ssr[seg].Eval(fvert,sinorient,cosorient);
            rightfxpoints[i]=ssr[seg].x; rightfypoints[i]=ssr[seg].y;
            AbsorbRanges(ssr[seg].x,ssr[seg].y,false);

            sstem.Eval(i/(float)sideedges,sinorient,cosorient);
            stemfxpoints[i]=sstem.x; stemfypoints[i]=sstem.y;
            AbsorbRanges(sstem.x,sstem.y,false);

            ++i;
        }
        // Copying the right tip onto the left makes both outlines end at the identical point.
        leftfxpoints[sideedges]=rightfxpoints[sideedges]; leftfypoints[sideedges]=rightfypoints[sideedges];

        fxcen=(fxlo+fxhi)/2; fycen=(fylo+fyhi)/2;
        float frad2; // the largest squared distance from the centre
        frad2=0;
        i=0;
        while (i<=sideedges) {
            frad2=Math.max(frad2,(leftfxpoints[i]-fxcen)*(leftfxpoints[i]-fxcen)+(leftfypoints[i]-fycen)*(leftfypoints[i]-fycen));
            frad2=Math.max(frad2,(rightfxpoints[i]-fxcen)*(rightfxpoints[i]-fxcen)+(rightfypoints[i]-fycen)*(rightfypoints[i]-fycen));
            frad2=Math.max(frad2,(stemfxpoints[i]-fxcen)*(stemfxpoints[i]-fxcen)+(stemfypoints[i]-fycen)*(stemfypoints[i]-fycen));
            ++i;
        }

        rad=(float)Math.sqrt(frad2);
        // The box becomes a square of side 2*rad about the centre, holding every sampled point.
        fxlo=fxcen-rad; fxhi=fxcen+rad;
        fylo=fycen-rad; fyhi=fycen+rad;

        return true;
    }

    public void paintW(Graphics g,int x,int w,int y,int h) {
	if (ssl[0]==null) { return; } // Leaf not set yet

        // The smaller scale fits the square into 90% of the tighter dimension; e.g. a box width 2
        // in w=200, h=100 gives f=min(45,90)=45.
        float f=Math.min(h*.9f/(fyhi-fylo),w*.9f/(fxhi-fxlo));
        // These offsets put the box centre at the middle of the rectangle; y is negated because
        // screen y grows downward.
        float f1=-(fxhi+fxlo)*.5f*f+w/2,f2=(fyhi+fylo)*.5f*f+h/2;
        int i=0;
        while (i<=sideedges) {
            leftxpoints[i]=(int)(leftfxpoints[i]*f+f1)+x; leftypoints[i]=(int)(-leftfypoints[i]*f+f2)+y;
            rightxpoints[i]=(int)(rightfxpoints[i]*f+f1)+x; rightypoints[i]=(int)(-rightfypoints[i]*f+f2)+y;
            stemxpoints[i]=(int)(stemfxpoints[i]*f+f1)+x; stemypoints[i]=(int)(-stemfypoints[i]*f+f2)+y;
            ++i;
        }

        g.drawPolyline(leftxpoints,leftypoints,sideedges+1);
        g.drawPolyline(rightxpoints,rightypoints,sideedges+1);
        g.drawPolyline(stemxpoints,stemypoints,sideedges+1);
    }
}

class SplineSeg {
    // 2 dimensional spline segment
    float p0x,p0y, // the two endpoints
          v0x,v0y, // and their tangent vectors
          p1x,p1y,
          v1x,v1y;
    float xnarrowfac;
    float twist;
    float twistfac;

    float t; // the parameter,  t goes from 0 to 1
    float x,y; // the output

    SplineSeg(float ix0,float iy0,float iv0x,float iv0y,float ix1,float iy1,float iv1x,float iv1y,float ixnarrowfac,float itwist) {
        p0x=ix0; p0y=iy0;
        v0x=iv0x; v0y=iv0y;
        p1x=ix1; p1y=iy1;
        v1x=iv1x; v1y=iv1y;
        xnarrowfac=ixnarrowfac;
	twist=itwist;
	twistfac=(float)Math.sin(Math.abs(twist));
    }

    /**
     * Evaluates at ft in [0,1]. It gives p0 at 0 and p1 at 1, with tangents v0 and v1, and stores
     * the result in x and y.
     */
    void Eval(float ft,float sinorient,float cosorient) {
        t=ft;
        // Cubic Hermite basis functions
        float t2=t*t,t3=t2*t;
        float h0=1-3*t2+2*t3,h1=t-2*t2+t3,h2=3*t2-2*t3,h3=-t2+t3;
        x=(p0x*h0+v0x*h1+p1x*h2+v1x*h3)*xnarrowfac;
        y=(p0y*h0+v0y*h1+p1y*h2+v1y*h3);
	float fx,fy;
	// This check also avoids dividing by twistfac, which is 0 when twist is 0. The point x 0, y 1
	// keeps fy 1.
	if (twist!=0) {
	    // Bend the curve around an arc depending on y
	    float angle=Math.abs(twist)*y;
	    float fcos=(float)Math.cos(angle);
	    float fsin=(float)Math.sin(angle);
	    fx=((twist<0)?(fcos-1):(1-fcos))+x*fcos;
	    fy=fsin/twistfac+((twist<0)?(x*fsin):(-x*fsin));
	} else {
	    fx=x;
	    fy=y;
	}
	// Rotate by the orientation
	x=fx*cosorient+fy*sinorient;
	y=fy*cosorient-fx*sinorient;
    }
}

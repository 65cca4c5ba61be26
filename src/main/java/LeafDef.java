/*
 * Describes a leaf outline by nine shape parameters, a random spread and an orientation, and
 * generates leaves for numbered categories. A leaf is either parsed from a text line of nine
 * numbers, or drawn from the static LeafLib exemplars of a category. The random constructor adds
 * Gaussian noise scaled by the exemplar's spread and retries until IsInCategory accepts the
 * result, which first requires IsMalformed to find every parameter in range. Category numbers
 * index both the LeafLib rows and the cases of IsInCategory, so the two must stay in step.
 */
import java.util.Random;
import java.util.StringTokenizer;

class LeafDef
{
/**
 * Shape parameters of the leaf; sd is the noise spread used only when an instance serves as a
 * LeafLib exemplar, and is 0 in parsed and generated leaves.
 */
float propstarty, startangtan, startw, humpy, humpx, tipangtan, tipw, xnarrow, twist, sd; 
/**
 * Orientation offset, drawn uniformly in [-orientdisp, orientdisp) by the random constructor and 0
 * for leaves built from explicit values.
 */
float orientation;
/**
 * Attempt index at which the random constructor accepted a leaf, or nreexemp if no attempt passed
 * IsInCategory.
 */
int ireexemp;

////////////////////////////////
public LeafDef(float tpstarty, float tstartangtan, float tstartw, float thumpy, float thumpx, float ttipangtan, float ttipw, 
			   float txnarrow, float ttwist, float tsd)
{
	propstarty = tpstarty;  startangtan = tstartangtan; startw = tstartw;  humpy = thumpy;  humpx = thumpx;  
	tipangtan = ttipangtan;  tipw = ttipw;  xnarrow = txnarrow;  twist = ttwist;  sd = tsd;
	orientation = 0.0f;
}

////////////////////////////////
static float[] leafsource = new float[20];
/**
 * Parses exactly nine numbers separated by spaces, commas, tabs or line breaks, staging them in
 * the static leafsource array that every call shares. It prints a message and returns null on a
 * non-numeric token or on any other count.
 */
static LeafDef ReadLeafSource(String ls)
{
	int n = 0;
	String snum = "";
	try
	{
		StringTokenizer st = new StringTokenizer(ls, " ,\t\r\n");
		// Reading stops after 12 tokens, so a line with ten or more numbers still reaches the
		// count check and is rejected: ten tokens give n = 10, thirteen give n = 12.
		while (st.hasMoreTokens() && (n < 12))
		{
			snum = st.nextToken();
			leafsource[n] = Float.valueOf(snum).floatValue();
			n++;
		}
	}
	catch (java.lang.NumberFormatException ne)
	{
		System.out.println(new StringBuffer("***Error: ").append(snum).append(" not a number").toString());
		return null;
	}

	if(n != 9)
	{
		System.out.println("*** error");
		return null;
	}
	
 	// The tenth argument sets sd to 0 because the text format carries no spread.
 	return new LeafDef(leafsource[0], leafsource[1], leafsource[2], leafsource[3], leafsource[4], leafsource[5], leafsource[6], leafsource[7], leafsource[8], 0.f);
}


////////////////////////////////
// draws random exemplars of the category until one falls in it, narrowing the spread towards the end
public LeafDef(int category, long seed, float orientdisp)
{
	LeafDef[] ld = LeafLib[category];
	// Seeding Random makes the leaf a fixed function of category, seed and orientdisp, so the same
	// seed reproduces the same leaf.
	Random rnd = new Random(seed);
	for (ireexemp = 0; ireexemp < nreexemp; ireexemp++)
	{
		// Picks an exemplar uniformly from the category's row; Math.min keeps the index at or
		// below ld.length - 1, and for the two-entry rows a draw below 0.5 selects the first.
		LeafDef def = ld[Math.min((int)(rnd.nextFloat() * ld.length), ld.length - 1)];
		
		float lsd;
		// With nreexemp = 20 the integer expression 3*20/4 is 15: attempts 0 to 14 use the full
		// spread, attempts 15 to 18 use 2sd/3, sd/2, 2sd/5 and sd/3, and attempt 19 uses 0,
		// reproducing the exemplar exactly.
		if (ireexemp < 3 * nreexemp/4)
			lsd = def.sd;
		else if (ireexemp == nreexemp - 1)
			lsd = 0.0f;
		else
			lsd = 2.0f * def.sd/(ireexemp + 3 - 3 * nreexemp/4);

		// Each parameter gets independent noise; the factors 0.2, 0.5 and 0.9 give propstarty,
		// humpx, the two tangents and twist a narrower spread than the others.
		propstarty = def.propstarty + (float)rnd.nextGaussian() * lsd * 0.2f;
		humpy = def.humpy + (float)rnd.nextGaussian() * lsd;
		humpx = def.humpx + (float)rnd.nextGaussian() * lsd * 0.5f;
		startangtan = def.startangtan + (float)rnd.nextGaussian() * lsd * 0.9f;
		startw = def.startw + (float)rnd.nextGaussian() * lsd;
		tipangtan = def.tipangtan + (float)rnd.nextGaussian() * lsd * 0.9f;
		tipw = def.tipw + (float)rnd.nextGaussian() * lsd;
		xnarrow = def.xnarrow + (float)rnd.nextGaussian() * lsd;
		twist = def.twist + (float)rnd.nextGaussian() * lsd * 0.9f;
		sd = 0.0f;

		// Redrawn on every attempt, so the accepted leaf's orientation comes from the same attempt
		// as its shape.
		orientation = (float)(orientdisp * (2.0 * rnd.nextDouble() - 1.0));
		// On acceptance ireexemp keeps the successful attempt's index. If no attempt passes, the
		// fields keep the final zero-spread attempt, which may itself fail the check.
		if(IsInCategory(category))
			break;
	}
}

/**
 * Returns 1 to 9 for the first parameter, in the order checked, that lies outside its range, or 0
 * when all are in range; for example humpy = 0.95 with a valid propstarty returns 2.
 */
public int IsMalformed()
{
	if ((propstarty < 0.1f) || (propstarty > 0.5f)) return 1;	
	if ((humpy < 0.2f) || (humpy > 0.9f))  return 2;
	if ((humpx < 0.1f) || (humpx > 0.7f))  return 3;
	if ((startangtan < 0.0f) || (startangtan > Math.PI/2))  return 4;
	if ((startw < 0.1f) || (startw > 1.1f))  return 5;
	if ((tipangtan < 0.0f) || (tipangtan > Math.PI/2))  return 6;
	if ((tipw < 0.1f) || (tipw > 1.1f))  return 7;
	if ((xnarrow < -0.8f) || (xnarrow > 0.8f))  return 8;
	if ((twist < -1.1f) || (twist > 1.1f))  return 9;
	return 0;
}

////////////////////////////
public boolean IsInCategory(int cat)
{	
	// A malformed leaf fails every category, including those that otherwise accept anything.
	if (IsMalformed() != 0)  
		return false;

	// Cases 0 to 14 match the LeafLib rows of the same index; 0, 9 and 10 accept any well-formed
	// leaf. For example twist = -0.6 passes case 1 and fails case 2.
	switch (cat)
	{
		case 0: return true;
		case 1: if (twist < -0.55f)  return true; else return false;
		case 2: if (twist > 0.55f)  return true; else return false;
		case 3: if ((tipw > 0.2f) && (tipangtan < 0.2f))  return true; else return false;
		case 4: if ((tipw > 0.2f) && (tipangtan > 0.4f))  return true; else return false;
		case 5: if (humpx > 0.6f)  return true; else return false;
		case 6: if (humpx < 0.3f)  return true; else return false;
		case 7: if (Math.abs(xnarrow) < 0.2f)  return true; else return false;
		case 8: if (Math.abs(xnarrow) > 0.4f)  return true; else return false;
		case 9: return true;
		case 10: return true;
		case 11: if (humpy < 0.4f)  return true; else return false;
		case 12: if (humpy > 0.6f)  return true; else return false;
		// Cases 13 and 14 compare 0.8 * propstarty with |xnarrow|: propstarty 0.25 and xnarrow 0.2
		// give 0.0, accepted by 13 and rejected by 14.
		case 13: if ((propstarty * 0.8f - Math.abs(xnarrow)) > -0.1f)  return true; else return false;
		case 14: if ((propstarty * 0.8f - Math.abs(xnarrow)) < -0.2f)  return true; else return false;
	}
	// Reached only for a number outside 0 to 14, which is rejected after the message.
	System.out.println("Category not known");
	return false;
}

/////////////////////////////
public String toString()
{	return new StringBuffer(String.valueOf(propstarty)).append("  ").append(String.valueOf(startangtan)).append("  ").append(String.valueOf(startw)).append("  ").append(String.valueOf(humpy)).append("  ").append(String.valueOf(humpx)).append("  ").append(String.valueOf(tipangtan)).append("  ").append(String.valueOf(tipw)).append("  ").append(String.valueOf(xnarrow)).append("  ").append(String.valueOf(twist)).append("  ").append(String.valueOf(orientation)).toString();
}

/// CONFIGURATION PARAMETERS
static int nreexemp = 20;

// Sscale, Dang, WpropY, Yposhump,Xposhump,DangTip,WpropTip,WXasymmetry,Twist,SD

static LeafDef[][] LeafLib = 
{

// General
{ 
	new LeafDef(0.25f, 0.7f, 0.5f, 0.6f, 0.3f, 0.6f, 0.5f, 0.0f, 0.0f, 0.9f) 
},

// Twisted to left
{ 
	new LeafDef(0.25f, 0.7f, 0.5f, 0.6f, 0.3f, 0.6f, 0.5f, 0.0f, -0.8f, 0.3f) 
},

// Twisted to Right
{ 
	new LeafDef(0.25f, 0.7f, 0.5f, 0.6f, 0.3f, 0.6f, 0.5f, 0.0f, 0.8f, 0.3f) 
},

// Short tip
{ 
	new LeafDef(0.25f, 0.7f, 0.5f, 0.6f, 0.3f, 0.1f, 0.5f, 0.0f, 0.0f, 0.3f) 
},

// Long tip
{ 
	new LeafDef(0.25f, 0.7f, 0.5f, 0.6f, 0.3f, 0.7f, 0.5f, 0.0f, 0.0f, 0.3f) 
},

// short wide
{ 
	new LeafDef(0.3f, 0.5f, 0.5f, 0.5f, 0.6f, 0.3f, 0.3f, 0.0f, 0.0f, 0.3f) 
},

// long narrow
{ 
	new LeafDef(0.2f, 0.5f, 0.5f, 0.5f, 0.2f, 0.2f, 0.3f, 0.0f, 0.0f, 0.3f) 
},

// small symmetrical
{ 
	new LeafDef(0.25f, 0.7f, 0.5f, 0.6f, 0.3f, 0.6f, 0.5f, 0.0f, 0.0f, 0.3f) 
},

// trimmed leaves, asymmetric to either side
{ 
	new LeafDef(0.25f, 0.7f, 0.5f, 0.6f, 0.3f, 0.6f, 0.5f, -0.4f, 0.0f, 0.3f),
	new LeafDef(0.25f, 0.7f, 0.5f, 0.6f, 0.3f, 0.6f, 0.5f, 0.4f, 0.0f, 0.3f),
},

// trimmed upper part, twisted
{ 
	new LeafDef(0.25f, 0.2f, 0.5f, 0.6f, 0.1f, 0.1f, 0.5f, -0.4f, 1.0f, 0.02f) 
},

// standard
{ 
	new LeafDef(0.25f, 0.7f, 0.5f, 0.6f, 0.3f, 0.6f, 0.5f, 0.0f, 0.0f, 0.0f) 
},

// low hump
{ 
	new LeafDef(0.25f, 0.8f, 0.5f, 0.3f, 0.4f, 0.2f, 0.3f, 0.0f, 0.0f, 0.2f) 
},

// high hump
{ 
	new LeafDef(0.2f, 0.4f, 0.3f, 0.7f, 0.4f, 0.7f, 0.5f, 0.0f, 0.0f, 0.2f) 
},

// untrimmed
{ 
	new LeafDef(0.3f, 0.7f, 0.5f, 0.6f, 0.3f, 0.6f, 0.5f, 0.0f, 0.0f, 0.3f) 
},

// more trimming, to the left or right
{ 
	new LeafDef(0.2f, 0.7f, 0.5f, 0.6f, 0.3f, 0.6f, 0.5f, -0.2f, 0.0f, 0.3f),
	new LeafDef(0.2f, 0.7f, 0.5f, 0.6f, 0.3f, 0.6f, 0.5f, 0.2f, 0.0f, 0.3f),
},

};

};

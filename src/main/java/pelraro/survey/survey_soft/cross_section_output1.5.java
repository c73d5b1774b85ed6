package pelraro.survey.survey_soft;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class cross_section_output1 extends Activity
{	
	private String FBM;
	private ArrayList<String> a;
	private ArrayList<String> ar;
	private String job;
	private LinearLayout l;
	private ArrayList<String> sb;
	private float w = 0;
	private String[] strl;
	private int common_diff;
	private int bsIncr;
	private int size;
	private double k;
	private String readMe;

	
	/**
	 * RF keeps running state for one pass: SBS, SFS, SRIS and SFAS are the B.S, F.S, rise and fall
	 * totals, and Rl is the reduced level carried from row to row.
	 */
	private class RF extends AsyncTask
	{
		double DR;
		private ArrayList<String> a1;
		private ArrayList<String> a2;
		private excel e;
		private ArrayList<String> sb1;
		String sd;
		String sl;
		String stn;
		DecimalFormat df = new DecimalFormat("0.000");
		private String[] strlR;
		String sf;
		int l;
		int rt;
		double BenchMark;
		double SCS;
		double SBS;
		double SFS;
		double SRIS;
		double SIS;
		double SFAS;
		double Rl;
		double Rise;
		double w;
		double Fall;
		double s;
		int z;
		String L;
		String C;
		String R;
		String Rf;
		String BS;
		String FS;
		String IS;
		String RI;
		String FA;
		String Ri;
		String Rmk;
		int no;
		private double b;
		private double ac;
		private int i;
		private int ix;
		private int clx;
		private String cxx;
		boolean bSig;
		
		/**
		 * Turns the flat field list in ar into a rise-and-fall level book. It writes the table and
		 * check lines to sb, the drawing entries to a, and a sheet that is handed to process_file.
		 */
		private void Calculate()
		{ 
			strl = strlR;
			sb1 = new ArrayList<String>();
			sb = new ArrayList<String>();
			a1 = new ArrayList<String>();
			a2 = new ArrayList<String>();
			
			// The three leading entries are dropped before parsing. ar is shrunk in place, so a
			// second call would drop three more entries.
			ar.remove(0);   ar.remove(0); ar.remove(0);
	    	a1 = new ArrayList<String>(); 
			a2 = new ArrayList<String>();
			
			// job needs at least five lines, each holding the column separator. Fewer lines, or a
			// line without it, throws ArrayIndexOutOfBoundsException below.
			String[] infoArray = job.split("\n");
			sb.add(infoArray[0]);
			sb.add(infoArray[1]);
			sb.add(infoArray[2]);
			sb.add(infoArray[3]);
			sb.add(infoArray[4]);
	    
			
			e = new excel();
			e = new excel();
			
			e.setColumnWidth(3000);
			e.initialise("Cross section Leveling data");
			for( int i = 0; i <= 4; i++ )
			{
				String[] parts = infoArray[i].split("bchat-----ulzi-----bchat");
				e.row(i);
				e.cell(parts[0], 0);
				e.cell(parts[1], 1);
			}			
	        
	        //Initialise arrayList for points summary data
	        sd = new StringBuffer().append("POINTS").append("bchat-----ulzi-----bchat").append("L(m)").append("bchat-----ulzi-----bchat").append("C(m)").append("bchat-----ulzi-----bchat").append("R(m)").append("bchat-----ulzi-----bchat").append("B.S(m)").append("bchat-----ulzi-----bchat").append("I.S(m)").append("bchat-----ulzi-----bchat").append("F.S(m)").append("bchat-----ulzi-----bchat").append("RISE(m)").append("bchat-----ulzi-----bchat").append("FALL(m)").append("bchat-----ulzi-----bchat").append("R.L(m)").append("bchat-----ulzi-----bchat").append("RMK").toString();
	        sb1.add(sd);
	         
	        e.row(6);
	        e.cell("POINTS", 0);
	        e.cell("L(m)", 1);
	        e.cell("C(m)", 2);
	        e.cell("R(m)", 3);
	        e.cell("B.S(m)", 4);
	        e.cell("I.S(m)", 5);
	        e.cell("F.S(m)", 6);
	        e.cell("RISE(m)", 7);
	        e.cell("FALL(m)", 8);
	        e.cell("R.L(m)", 9);
	        e.cell("RMK", 10);
	        
	        
	        	///////////////////////Start Of Calculations///////////////////////////////////////////
				for( i = 0; i < ar.size(); i++ )//setting value loop for each column
				{
					// z is bumped before it is read and wraps at common_diff, so it is the column
					// position within one row of common_diff fields. Starting from 0, the first
					// element after the removals is read as column 1. The cases go up to 7, so
					// common_diff must be at least 8 or no row is ever written.
					z++;
					if(z == common_diff)
						z = 0;
					sl = ar.get(i);

					
					// Only B.S, I.S and F.S (columns 4 to 6) are parsed into s. An empty reading
					// counts as 0, and non-numeric text throws NumberFormatException.
					if(z > 3 && z < 7)
						if(sl.equals(""))
						{
							s = 0;
						}
						else
							s = new Double(sl);
	
					switch(z) {
						case 0: 	stn = sl; 
									bSig = false;	break;
						case 1: 	L = sl;		break;
						case 2: 	C = sl; 		    //Chainage
									if(!sl.equals(""))
										SCS = new Double(C);
									else
										SCS = s;
									break;
						case 3: 	R = sl;			break;
						case 4: 	
									if(!sl.equals(""))
									{
										// bsIncr counts back sights, that is instrument set-ups,
										// and serves as K when readMe is "no".
										bsIncr++;
										SBS = SBS+s;
										BS = df.format(s);
										Ri = df.format(Rl);
									}
									else
									{
										BS = sf;
									}
									break;
						case 5: 	
									if(!sl.equals(""))
									{
										IS = df.format(s);
										
										// ar.get(i-1-common_diff) is the previous row's B.S and
										// ar.get(i-common_diff) is its I.S. An I.S in the first
										// row makes the index negative and throws, so the first
										// row may hold only a back sight.
										String zero1 = ar.get(i-1-common_diff);
										if(!zero1.isEmpty())
										{
											// A smaller staff reading means higher ground.
											// Previous 1.500 minus current 1.200 gives w = 0.300,
											// a rise, and Rl goes up by 0.300. A zero difference
											// takes the rise branch and prints "0.000".
											w = new Double(zero1)-s;
											if (w >= 0 )
											{
												Rise = w;
												RI = df.format(Rise);
												Fall = 0;
												FA = "";
												Rl = Rl+Rise;
												SRIS = SRIS+Rise;
											}
											else
											{
												Fall = Math.abs(w);
												FA = df.format(Fall);
												Rise = 0;
												RI = "";
												Rl = Rl-Fall;
												SFAS = SFAS+Fall;
											}
										}
										
										String zero2 = ar.get(i-common_diff);
										if(!zero2.isEmpty())
										{
											w = new Double(zero2)-s;
											if (w >= 0 )
											{
												Rise = w;
												RI = df.format(Rise);
												Fall = 0;
												FA = "";
												Rl = Rl+Rise;
												SRIS = SRIS+Rise;
											}
											else
											{
												Fall = Math.abs(w);
												FA = df.format(Fall);
												Rise = 0;
												RI = "";
												Rl = Rl-Fall;
												SFAS = SFAS+Fall;
											}
										}
										
									}
									else
									{
										IS = sf;
									}
									break;
						case 6: 	
									if(!sl.equals(""))
									{
										FS = df.format(s);
										SFS = SFS+s;
										if(!BS.equals(""))
											no++;
										
										// For an F.S, the previous row's B.S, I.S and F.S sit at
										// i-2-common_diff, i-1-common_diff and i-common_diff. The
										// previous F.S is used only when that row has no B.S.
										String first = ar.get(i-2-common_diff);
										if(!first.isEmpty())
										{
											w = new Double(first)-s;
											if (w >= 0 )
											{
												Rise = w;
												RI = df.format(Rise);
												Fall = 0;
												FA = "";
												Rl = Rl+Rise;
												SRIS = SRIS+Rise;
											}
											else
											{
												Fall = Math.abs(w);
												FA = df.format(Fall);
												Rise = 0;
												RI = "";
												Rl = Rl-Fall;
												SFAS = SFAS+Fall;
											}
										}
										
										
										String zero1 = ar.get(i-1-common_diff);
										if(!zero1.isEmpty())
										{
											w = new Double(zero1)-s;
											if (w >= 0 )
											{
												Rise = w;
												RI = df.format(Rise);
												Fall = 0;
												FA = "";
												Rl = Rl+Rise;
												SRIS = SRIS+Rise;
											}
											else
											{
												Fall = Math.abs(w);
												FA = df.format(Fall);
												Rise = 0;
												RI = "";
												Rl = Rl-Fall;
												SFAS = SFAS+Fall;
											}
										}
										
										String zero = ar.get(i-common_diff);
										if(!zero.isEmpty() && first.isEmpty())
										{
											w = new Double(zero)-s;
											if (w >= 0 )
											{
												Rise = w;
												RI = df.format(Rise);
												Fall = 0;
												FA = "";
												Rl = Rl+Rise;
												SRIS = SRIS+Rise;
											}
											else
											{
												Fall = Math.abs(w);
												FA = df.format(Fall);
												Rise = 0;
												RI = "";
												Rl = Rl-Fall;
												SFAS = SFAS+Fall;
											}
										}
										
										
									}
									else
									{
										FS = sf;
									}
									break;
						case 7: 	
									Ri = df.format(Rl);
									if(!sl.equals(""))
									{
										Rmk = sl;
									}		
									else
									{
										Rmk = sf;
									}
									
									//Cross-Section Output arrayList
									if((FS.equals(sf)) && (BS.equals(sf)) && (IS.equals(sf)))
									{
										Ri = sf;
										R = sf;
										FA = sf;
									}
									
									sb1.add(new StringBuffer().append(stn).append("bchat-----ulzi-----bchat").append(L).append("bchat-----ulzi-----bchat").append(C).append("bchat-----ulzi-----bchat").append(R).append("bchat-----ulzi-----bchat").append(BS).append("bchat-----ulzi-----bchat").append(IS).append("bchat-----ulzi-----bchat").append(FS).append("bchat-----ulzi-----bchat").append(RI).append("bchat-----ulzi-----bchat").append(FA).append("bchat-----ulzi-----bchat").append(Ri).append("bchat-----ulzi-----bchat").append(Rmk).toString());
									a1.add(new StringBuffer().append(stn).append(" ").append("bchat-----ulzi-----bchat").append(L).append(" ").append("bchat-----ulzi-----bchat").append(C).append(" ").append("bchat-----ulzi-----bchat").append(R).append(" ").append("bchat-----ulzi-----bchat").append(BS).append(" ").append("bchat-----ulzi-----bchat").append(IS).append(" ").append("bchat-----ulzi-----bchat").append(FS).append(" ").append("bchat-----ulzi-----bchat").append(RI).append(" ").append("bchat-----ulzi-----bchat").append(FA).append(" ").append("bchat-----ulzi-----bchat").append(Ri).append(" ").append("bchat-----ulzi-----bchat").append(Rmk).append(" ").toString());
									// l is bumped before the row is written, so data rows start at
									// sheet row 7, under the header at row 6. The summary rows
									// below are placed relative to l.
									l++;
									
									e.row(l+6);
					    	        e.cell(stn, 0);
					    	        e.cell(L, 1);
					    	        e.cell(C, 2);
					    	        e.cell(R, 3);
					    	        e.cell(BS, 4);
					    	        e.cell(IS, 5);
					    	        e.cell(FS, 6);
					    	        e.cell(RI, 7);
					    	        e.cell(FA, 8);
					    	        e.cell(Ri, 9);
					    	        e.cell(Rmk, 10);
									//End of Cross-Section Output arrayList
									
								
									
									//Widen the column text when a value is longer than it
									ix++;
									
									// Each strl entry grows to the widest trimmed value plus cxx.
									// The remark goes to strl[12].
									if(stn.trim().length()+clx > strl[0].length())
										strl[0] = (new StringBuffer()).append(stn.trim()).append(cxx).toString();
									if(L.trim().length()+clx > strl[1].length())
										strl[1] = (new StringBuffer()).append(L.trim()).append(cxx).toString();
									if(C.trim().length()+clx > strl[2].length())
										strl[2] = (new StringBuffer()).append(C.trim()).append(cxx).toString();
									if(R.trim().length()+clx > strl[3].length())
										strl[3] = (new StringBuffer()).append(R.trim()).append(cxx).toString();
									if(BS.trim().length()+clx > strl[4].length())
										strl[4] = (new StringBuffer()).append(BS.trim()).append(cxx).toString();
									if(IS.trim().length()+clx > strl[5].length())
										strl[5] = (new StringBuffer()).append(IS.trim()).append(cxx).toString();
									if(FS.trim().length()+clx > strl[6].length())
										strl[6] = (new StringBuffer()).append(FS.trim()).append(cxx).toString();
									if(RI.trim().length()+clx > strl[7].length())
										strl[7] = (new StringBuffer()).append(RI.trim()).append(cxx).toString();
									if(FA.trim().length()+clx > strl[8].length())
										strl[8] = (new StringBuffer()).append(FA.trim()).append(cxx).toString();
									if(Ri.trim().length()+clx > strl[9].length())
										strl[9] = (new StringBuffer()).append(Ri.trim()).append(cxx).toString();
									if(Rmk.trim().length()+clx > strl[12].length())
										strl[12] = (new StringBuffer()).append(Rmk.trim()).append(cxx).toString();
									//End of max column length
									
								
									
									//Cross Section Line Drawing
									Rf = (new StringBuffer()).append(" ").append("dide-----ulzidv-----dide").toString()+Ri;
									if(!C.isEmpty())
									{
										String centre = new StringBuffer().append(stn).append("bchat-----ulzi-----bchat").append(Rf).append("bchat-----ulzi-----bchat").append(C).append("bchat-----ulzi-----bchat").append("dsep-----ulzidv-----dsep").append("bchat-----ulzi-----bchat").append("dsep-----ulzidv-----dsep").toString();
										rt++;
										a2.add(centre);
									}
									
									
									// These placeholders overwrite L, C and R, so this block must
									// stay after the table row and column-width code that use the
									// real values. Clearing R afterwards stops the next block from
									// firing, so a row with both L and R adds only the left point.
									if(!L.isEmpty())
									{
										R = "dsep-----ulzidv-----dsep";
										C = "dsep-----ulzidv-----dsep";
										
										// Left and right offsets are appended onto entry rt of a2,
										// the entry started by the last row with a chainage. A row
										// with L or R therefore needs such a centre row before it.
										a2.set(rt, new StringBuffer().append(a2.get(rt)).append("bchat-----ulzi-----bchat").append(stn).append("bchat-----ulzi-----bchat").append(Rf).append("bchat-----ulzi-----bchat").append(C).append("bchat-----ulzi-----bchat").append(L).append("bchat-----ulzi-----bchat").append(R).toString());
										R = "";
									}
									
									if(!R.isEmpty())
									{
										L = "dsep-----ulzidv-----dsep";
										C = "dsep-----ulzidv-----dsep";
										
										a2.set(rt, new StringBuffer().append(a2.get(rt)).append("bchat-----ulzi-----bchat").append(stn).append("bchat-----ulzi-----bchat").append(Rf).append("bchat-----ulzi-----bchat").append(C).append("bchat-----ulzi-----bchat").append(L).append("bchat-----ulzi-----bchat").append(R).toString());
										L = "";
									}	
									break;
						default:
									break;
					}
	 
				}//end of for 
				
				///////////////////////Start adding values to output array list///////////////////////	 
		    	
		    	//Check if the length of output is greater than column width
		    	ix++;
		    	// The B.S, F.S, rise and fall columns are widened again so that their totals fit.
		    	String sumBSString = df.format(SBS);
		    	int width = clx + sumBSString.length();
		    	if(strl[4].length() < width)
		    		strl[4] = (new StringBuffer()).append(df.format(SBS)).append(cxx).toString();
		    	
		    	String sumFSString = df.format(SFS);
		    	width = clx + sumFSString.length();
		    	if(strl[6].length() < width)
		    		strl[6] = (new StringBuffer()).append(df.format(SFS)).append(cxx).toString();
		    	
		    	
		    	String sumRiseString = df.format(SRIS);
		    	width = clx + sumRiseString.length();
		    	if(strl[7].length() < width)
		    		strl[7] = (new StringBuffer()).append(df.format(SRIS)).append(cxx).toString();
		    	
		    	String sumFallString = df.format(SFAS);
		    	width = clx + sumFallString.length();
		    	if(strl[8].length() < width)
		    		strl[8] = (new StringBuffer()).append(df.format(SFAS)).append(cxx).toString();
		    	//End of max column length
		    	
		    	
		    	
		    	//When there is Benchmark
				if(!FBM.isEmpty())
				{
					// FBM is rounded to three decimals before subtracting, so "100.1234" becomes
					// 100.123. ac is the gap between the computed last RL and that closing
					// benchmark.
					ac = Rl - Math.round(new Double(FBM) * 1000.0) / 1000.0;
					// With readMe "no", K is the number of set-ups: k = 12 and bsIncr = 4 give
					// 12·√4/1000 = 0.024 m. Otherwise K is SCS in kilometres: k = 12 and SCS = 250
					// give 12·√0.25 = 6 mm, which is 0.006 m.
					if(readMe.equals("no"))
						b = (k*Math.sqrt(bsIncr))/1000;
					else
					{
						b = k*Math.sqrt(SCS/1000);
						b = b*0.001;
					}
					
					double test1 = SBS-SFS;
					DR = Rl-BenchMark;
					// correction() runs only when ΣBS − ΣFS matches Rl − BenchMark to three
					// decimals and the misclosure is inside the allowable.
					if(df.format(test1).equals(df.format(DR)))
					{
						if(Math.abs(ac) < b)
							correction();
					}
				}
				
				
				//Visible Checks
				double BSMinFS = SBS-SFS;
				double RiseMinFall = SRIS-SFAS;
				// DR is worked out again here, so the printed check uses the values as they stand
				// after correction().
				DR = Rl-BenchMark;
				String RLString = "=";		String RLResult = "OK";
				if(!(df.format(BSMinFS).equals(df.format(DR))))
				{
					RLString = "\u2260";
					RLResult = "Error";
				}
				
				//Changes for output file
				sb.addAll(sb1);
				a.addAll(a2);
				
		    	sd = new StringBuffer().append("dsep-----ulzidv-----dsep").append("\u2211").append("bchat-----ulzi-----bchat").append(" ").append("bchat-----ulzi-----bchat").append(" ").append("bchat-----ulzi-----bchat").append(" ").append("bchat-----ulzi-----bchat").append(df.format(SBS)).append("bchat-----ulzi-----bchat").append(" ").append("bchat-----ulzi-----bchat").append(df.format(SFS)).append("bchat-----ulzi-----bchat").append(df.format(SRIS)).append("bchat-----ulzi-----bchat").append(df.format(SFAS)).toString();
		    	sb.add(sd);
		    	e.row(8 +l);
	        	e.cell("\u2211 = ", 0);
	        	e.cell(" " + df.format(SBS), 2);
	        	e.cell(df.format(SIS), 3);
	        	e.cell(df.format(SFS), 4);
	        	e.cell(df.format(SRIS), 5);
	        	e.cell(df.format(SFAS), 6);
		    	
		    	sd = new StringBuffer().append("CHECK").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(df.format(SBS)).append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(df.format(SRIS)).append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(df.format(Rl)).toString();
		    	sb.add(sd);
		    	e.row(10 +l);
	        	e.cell("CHECK", 0);
	        	e.cell(df.format(SBS), 4);
	        	e.cell(df.format(SRIS), 7);
	        	e.cell(df.format(Rl), 8);
		    	
		    	sd = new StringBuffer().append("dst-----ulzidv-----dst").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("\u2013").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("\u2013").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("\u2013").toString();
		    	sb.add(sd);
		    	
		    	sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(df.format(SFS)).append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(df.format(SFAS)).append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(df.format(BenchMark)).toString();
		    	sb.add(sd);
		    	
		    	sd = new StringBuffer().append("dst-----ulzidv-----dst").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("=").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("=").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("=").toString();
		    	sb.add(sd);
		    	
		    	e.row(11 +l);
	        	e.cell("-" + df.format(SFS), 4);
	        	e.cell("-" + df.format(SRIS), 7);
	        	e.cell("-" + df.format(BenchMark), 9);
	        	
	        	
	        	// The adjustment lines are written only when there is a closing benchmark and the
	        	// arithmetic check passed. Otherwise only the check line is written.
	        	if(!FBM.isEmpty() && !RLResult.equals("Error"))
				{
					if(Math.abs(ac) < b)
					{
						String checkLine = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(df.format(BSMinFS)).append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(RLString).append("dide-----ulzidv-----dide").append(df.format(RiseMinFall)).append("dide-----ulzidv-----dide").append(RLString).append("dide-----ulzidv-----dide").append(df.format(DR)).append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(RLResult).toString();
						sb.add(checkLine);
						
						e.row(12 +l);
			        	e.cell(" " + df.format(BSMinFS), 4);
			        	e.cell("                  " + RLString, 5);
			        	e.cell(df.format(RiseMinFall), 7);
			        	e.cell("          " + RLString, 8);
			        	e.cell(df.format(DR), 10);
			        	e.cell(" " + RLResult, 12);
					}
					else
					{
						String checkLine = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(df.format(BSMinFS)).append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(RLString).append("dide-----ulzidv-----dide").append(df.format(RiseMinFall)).append("dide-----ulzidv-----dide").append(RLString).append("dide-----ulzidv-----dide").append(df.format(DR)).append("dide-----ulzidv-----dide").append(RLResult).toString();
						sb.add(checkLine);
						
						e.row(12 +l);
			        	e.cell(" " + df.format(BSMinFS), 4);
			        	e.cell("                  " + RLString, 5);
			        	e.cell(df.format(RiseMinFall), 7);
			        	e.cell("          " + RLString, 8);
			        	e.cell(df.format(DR), 9);
			        	e.cell(" " + RLResult, 10);
					}
			    	
			    	String allowable = new StringBuffer().append("EA = \u00b1").append(k).append("\u221aK(mm) = \u00b1").append(k).append("\u221a").append(bsIncr).append("mm = \u00b1").append(df.format(b)).append("m").toString();
			    	
			    	sd = new StringBuffer().append("ADJUSTMENT:").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("Level network = closed level").toString();
			    	sb.add(sd);
			    	
			    	sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("Last bench mark: FL= ").append(FBM).append("m").toString();
			    	sb.add(sd);
			    	
			    	if(readMe.equals("no"))
			    	{
			    		sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("No of set up: K = ").append(bsIncr).toString();
			    	}
			    	else
			    	{
			    		sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("Level length: K = ").append(df.format(SCS)).append("m").toString();
			    	}
					sb.add(sd);
					
					
					if(readMe.equals("yes"))
					{		
						String allowableFormula = new StringBuffer().append("EA = \u00b1(").append(k).append("\u221aK)mm = \u00b1(").append(k).append("\u221a").append(df.format(SCS/1000)).append(")mm").toString();
		 		    	sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("Allowable misclosure: ").append(allowableFormula).toString();
		 		    	sb.add(sd);
		 		    	
		 		    	DecimalFormat format = new DecimalFormat("0.0000");
		 		    	String allowableValue = new StringBuffer().append(" = \u00b1").append(df.format(k*Math.sqrt(SCS/1000))).append("mm = \u00b1").append(format.format(b)).append("m").toString();
		 		    	sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("Allowable misclosure: ").append(allowableValue).toString();
		 		    	sb.add(sd);
					}
					else
					{
						sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("Allowable misclosure: ").append(allowable).toString();
						sb.add(sd);
					}
					
					
					sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("Actual misclosure: EC = L.RL - FL = ").append(df.format(Rl)).append(" - ").append(FBM).append(" = ").append(df.format(ac)).append("m").toString();
					sb.add(sd);
					
					// The same |ac| < b test decides both whether correction() ran and which
					// message is printed.
					if(Math.abs(ac) < b)
				    {
						sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("EC < EA; ").append(df.format(ac)).append("m < \u00b1").append(df.format(b)).append("m   ok...").toString();
						sb.add(sd);
			    		
				    	sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("The error can be adjusted.").toString();
						sb.add(sd);
				    }
				    else
				    {
				    	sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("EC >= EA; ").append(df.format(ac)).append(" >= \u00b1").append(df.format(b)).append("   error...").toString();
				    	sb.add(sd);
				    	
				    	sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("The error can't be adjusted.").toString();
				    	sb.add(sd);
				    }
					
				}
				else//no Benchmark, or the check failed
				{
					String checkLine = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(df.format(BSMinFS)).append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(RLString).append("dide-----ulzidv-----dide").append(df.format(RiseMinFall)).append("dide-----ulzidv-----dide").append(RLString).append("dide-----ulzidv-----dide").append(df.format(DR)).append("dide-----ulzidv-----dide").append(RLResult).toString();
					sb.add(checkLine);
					
					e.row(12 +l);
		        	e.cell(" " + df.format(BSMinFS), 4);
		        	e.cell("                  " + RLString, 5);
		        	e.cell(df.format(RiseMinFall), 7);
		        	e.cell("          " + RLString, 8);
		        	e.cell(df.format(DR), 9);
		        	e.cell(" " + RLResult, 10);
				}
			
			process_file(e);
		}
	}

}

package pelraro.survey.survey_soft;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class cross_section_output extends Activity {
	private object FileAction;
	private ArrayList<String> ar;
	private excel e;
	private String getpath;
	private int i;
	private String leveling_type;
	private int common_diff = 8;
	private int size = 0;
	private int bsIncr = 0;
	
	private class HI extends AsyncTask<String,String,String>
	{				
		double DR;
		private SpannableStringBuilder sb;
		ProgressDialog progress = new ProgressDialog(cross_section_output.this);
		DecimalFormat df = new DecimalFormat("0.000");					
		double BenchMark = new Double(ar.get(1));
		double HI = 0;
		private String cxx = "ext";
		private String [] strl1;
		private String [] strl;
		
		public HI()
		{
			strl1 = new String[]{"ADJ(m)"+cxx,"ADJ R.L(m)"+cxx};
			strl = new String[]{"Points"+cxx,"L(m)"+cxx,"C(m)"+cxx,"R(m)"+cxx,"B.S(m)"+cxx,
					"I.S(m)"+cxx,"F.S(m)"+cxx,"H.I(m)"+cxx,"R.L(m)"+cxx,"RMK"+cxx};
		}
		
		private void lastEqn(String aLastLevel,String distanceFromStation,double aDistance)
		{			
			// Each header's length sets its column width, so rows line up with the headers. Only
			// B.S. (distance), F.S. (last level) and R.L. (DR) get values, followed by the remark
			// text.
			String s = new StringBuilder()
				.append(format(" "," ",strl[0].length()))
				.append(format(" "," ",strl[1].length()))
				.append(format(" "," ",strl[2].length()))
				.append(format(" "," ",strl[3].length()))
				.append(format(df.format(aDistance)," ",strl[4].length()))
				.append(format(" "," ",strl[5].length()))
				.append(format(aLastLevel," ",strl[6].length()))
				.append(format(" "," ",strl[7].length()))
				.append(format(df.format(DR)," ",strl[8].length()))
				.append(distanceFromStation).toString();
			sb.append(Bold(s,s.length()));
					
			// Cell indexes 4, 6, 8 and 9 match the strl column positions used in the text row.
			e.cell(new StringBuffer().append(" ").append(df.format(aDistance)).toString(),4);
			e.cell(new StringBuffer().append("        ").append(aLastLevel).toString(),6);
			e.cell(new StringBuffer().append(" ").append(df.format(DR)).toString(),8);
			e.cell(new StringBuffer().append(" ").append(distanceFromStation).toString(),9);					
		}
		/**
		 * The first line of vlon_survey_p_input.txt is the input path. Output goes beside it with
		 * "_output" in place of the extension, e.g. "/x/job.csv" gives "/x/job_output.txt" and
		 * "/x/job_output.xls". That path must contain a '.', or substring throws.
		 */
		private void process_file() {		
		File rootfile = getFilesDir();
		File file = new File(rootfile, "vlon_survey_p_input.txt");	
		object myFileAction = FileAction;
		String str = myFileAction.ReadFile(file);		
		String [] a = str.split("\n");
		File path = new File(a[0]);
		if(path.exists())
		{			
		 getpath = a[0].substring(0,a[0].lastIndexOf("."))+"_output";		
		 WriteFile(new File(getpath+".txt"),sb.toString().trim());
		 e.save(new File(getpath+".xls"));						
		}
	}

		@Override
		protected String doInBackground(String... arg0) {
			try
			{			
			getLength();
			Calculate();
			}catch(Exception ex)
			{
				// The error text starts with the index of the input entry being read when the
				// exception was thrown. On success the result is null.
				String msg = new StringBuilder().append(i+" ").toString()+ex.getMessage();
				return msg;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String error)
		{
			progress.dismiss();
			path.setText(getpath);
			txt.setText(sb);
			a.add(Hi);
			a.add(df.format(BenchMark));
		
			// Duration 1 is Toast.LENGTH_LONG.
			Toast.makeText(getApplicationContext(),"Computation is now exported to Excel file", 1).show();
		}
	}
	
	private class RF extends AsyncTask<Void, Integer, String>
	{				
			double DR;
			private String Fri;
			private ArrayList<String> a1,a2;
			private SpannableStringBuilder sb,sb1;
			String sd;
			String [] sh;
			String sl;
			ProgressDialog progress = new ProgressDialog(cross_section_output.this);
			DecimalFormat df = new DecimalFormat("0.000");		
			String sf = " ";
			int l = 0;	
			double mcorr = 0;
			/**
			 * This field is set when the task is built, before getLength removes the three leading
			 * entries. So index 1 is the second of those removed entries.
			 */
			double BenchMark = new Double(ar.get(1));
			String bm = df.format(BenchMark);
			double SBS = 0,SFS = 0,SCS = 0,
			SRIS = 0,SFAS = 0,SRS = 0,SIS = 0,
			FRl = BenchMark,LRL = 0,Rl = FRl,Rise = 0,w = 0,
			Fall = 0,BSS = 0,ISS = 0,FSS = 0,s = 0;
			int z = -1;
			String stn = "", L = "",C = "",R = "",BS = "",FS = "",IS = "",
			RI = "",FA = "",Ri = new StringBuilder().append("").append(Rl).toString(),
			D = "",Rmk = "";
			boolean equal = true,open = false;
			String line1 = "-";
			String line2 = "—";
			String newline = "\n";
			int no = 0;
			private double b = 0,corr = 0,ac = 0;		
			private int clx = 3;
			private String cxx = "ext";
			private String [] strl1,strl;
			boolean bSig;
					
			private void getLength(){						
				// The three leading entries are dropped, so each row of common_diff (8) entries
				// starts at index 0.
				ar.remove(0);ar.remove(0);ar.remove(0);
				leveling_type = "CROSS SECTION LEVELING COMPUTATION BY RISE AND FALL METHOD";					
			
			for(i=0;i<ar.size(); i++){		
				z++;		
				
				// z is the field within the row: 0 station, 1 L, 2 C, 3 R, 4 B.S., 5 I.S., 6 F.S.,
				// 7 remark.
				if(z==common_diff)z = 0;						
				
				sl = ar.get(i);								
							
				// Only the three staff readings are parsed. An empty reading counts as 0.
				if(z>3 && z<7){
					if(sl.equals(""))
					{						
						s = 0;
       				}
       				else
       					s = new Double(sl);					
       			}
				
				switch(z){
					case 0: stn = sl;						
						bSig = false;
						break;	
					case 1: L = sl;
						break;
					case 2: C = sl;
						if(!sl.equals("")){							
							SCS = new Double(sl);}
						else
							SCS = s;
							
						break;
					case 3: R = sl;							
							break;							
					case 4:
							if(!sl.equals("")){
								bsIncr++;
								SBS+=s;								
								BS = df.format(s);	
								Ri = df.format(Rl);
							}else{								
								BS = sf;
							}								
							break;
					case 5:								
							if(!sl.equals("")){							
							IS = df.format(s);
							// i-1-common_diff is the previous row's B.S. and i-common_diff its
							// I.S. When both are filled, both differences are applied to Rl in
							// turn.
							String previous = ar.get(i-1-common_diff);
							if(!previous.isEmpty()){								
								// Previous reading minus current: 1.500 then 1.200 gives w =
								// 0.300, a rise, so Rl goes up by 0.300. A negative w is a fall of
								// |w|.
								w = new Double(previous)-s;
								
								if(w>=0)
								{									
									Rise = w;
									RI = df.format(Rise);
									Fall = 0;
									FA = "";								
									Rl = Rl + Rise;
									SRIS+=Rise;
								}
								else{									
									Fall = Math.abs(w) ;									
									FA = df.format(Fall);																			
									Rise = 0;
									RI = "";
									Rl = Rl - Fall;
									SFAS+=Fall;
								}								
							}
							previous = ar.get(i-common_diff);
							if(!previous.isEmpty()){								
								w = new Double(previous)-s;
								
								if(w>=0)
								{									
									Rise = w;
									RI = df.format(Rise);
									Fall = 0;
									FA = "";
									Rl = Rl + Rise;
									SRIS+=Rise;
								}
								else{									
									Fall = Math.abs(w) ;
									FA = df.format(Fall);									
									Rise = 0;
									RI = "";
									Rl = Rl - Fall;
									SFAS+=Fall;
								}
							}							
							
							}else{								
								IS = sf;
							}
							break;
					case 6: 
						    if(!sl.equals("")){								
							FS = df.format(s);								
							SFS+=s;
							if(!BS.equals("")){
								no++;
							}						
							// For F.S., i-2-common_diff is the previous row's B.S.,
							// i-1-common_diff its I.S. and i-common_diff its F.S.
							String nextend = ar.get(i-2-common_diff);								
							if(!nextend.isEmpty()){								
								w = new Double(nextend)-s;								
								if(w>=0)
								{									
									Rise = w;
									RI = df.format(Rise);
									Fall = 0;
									FA = "";								
									Rl = Rl + Rise;
									SRIS+=Rise;									
								}
								else{									
									Fall = Math.abs(w) ;									
									FA = df.format(Fall);									
									Rise = 0;
									RI = "";
									Rl = Rl - Fall;
									SFAS+=Fall;								
								}							
							}								
							nextend = ar.get(i-1-common_diff);								
							if(!nextend.isEmpty()){								
								w = new Double(nextend)-s;
								
								if(w>=0)
								{									
									Rise = w;
									RI = df.format(Rise);
									Fall = 0;
									FA = "";
									Rl = Rl + Rise;
									SRIS+=Rise;								
								}
								else{									
									Fall = Math.abs(w) ;									
									FA = df.format(Fall);									
									Rise = 0;
									RI = "";
									Rl = Rl - Fall;
									SFAS+=Fall;																								
								}
							}														
							nextend = ar.get(i-common_diff);								
							String previous = ar.get(i-2-common_diff);
							// The previous F.S. is used only when that row had no B.S.
							if(!nextend.isEmpty() && previous.isEmpty()){								
								w = new Double(nextend)-s;
								
								if(w>=0)
								{									
									Rise = w;
									RI = df.format(Rise);
									Fall = 0;
									FA = "";
									Rl = Rl + Rise;
									SRIS+=Rise;								
								}
								else{									
									Fall = Math.abs(w) ;									
									FA = df.format(Fall);									
									Rise = 0;
									RI = "";
									Rl = Rl - Fall;
									SFAS+=Fall;								
								}								
							}							
									
							}else{								
								FS = sf;
							}		
							
							break;
					case 7:							
								// The reduced level is recorded once per row, after all three
								// readings have adjusted Rl.
								Ri = df.format(Rl);							
					
							if(!sl.equals(""))
								Rmk = sl;
							else
								Rmk = sf;						
							
							// A row with no reading shows blanks instead of a level.
							if(FS.equals(sf)&&BS.equals(sf)&&IS.equals(sf))
							{
								Ri = sf;
								R = sf;
								FA = sf;								
							}						
							// A column widens when a value plus clx (3) would exceed its header.
							// The header then becomes the value plus "ext", also 3 characters. For
							// example, "12345.678" makes "12345.678ext", 12 wide.
							if(stn.trim().length() + clx > strl [0].length())
							{strl [0] = new StringBuilder().append(stn.trim()).append(cxx).toString();}							
							if(L.trim().length() + clx > strl [1].length())
							{strl [1] = new StringBuilder().append(L.trim()).append(cxx).toString();}	
							if(C.trim().length() + clx > strl [2].length())
							{strl [2] = new StringBuilder().append(C.trim()).append(cxx).toString();}							
							if(R.trim().length() + clx > strl [3].length())
							{strl [3] = new StringBuilder().append(R.trim()).append(cxx).toString();}	
							if(BS.trim().length() + clx > strl [4].length())
							{strl [4] = new StringBuilder().append(BS.trim()).append(cxx).toString();}	
							if(IS.trim().length() + clx > strl [5].length())
							{strl [5] = new StringBuilder().append(IS.trim()).append(cxx).toString();}	
							if(FS.trim().length() + clx > strl [6].length())
							{strl [6] = new StringBuilder().append(FS.trim()).append(cxx).toString();}	
							if(RI.trim().length() + clx > strl [7].length())
							{strl [7] = new StringBuilder().append(RI.trim()).append(cxx).toString();}	
							if(FA.trim().length() + clx > strl [8].length())
							{strl [8] = new StringBuilder().append(FA.trim()).append(cxx).toString();}	
							if(Ri.trim().length() + clx > strl [9].length())
							{strl [9] = new StringBuilder().append(Ri.trim()).append(cxx).toString();}								
							if(Rmk.trim().length() + clx > strl [10].length())
							{strl [10] = new StringBuilder().append(Rmk.trim()).append(cxx).toString();}
							break;										
				   default:

							break;
			   }					   				
		}
				
				// The totals can be wider than any single reading, so the columns that show them
				// are widened too.
				if(df.format(SBS).length() + clx > strl [2].length())
				{strl [2] = new StringBuilder().append(df.format(SBS)).append(cxx).toString();}				
				if(df.format(SFS).length() + clx > strl [4].length())
				{strl [4] = new StringBuilder().append(df.format(SFS)).append(cxx).toString();}					
				if(df.format(SRIS).length() + clx > strl [5].length())
				{strl [5] = new StringBuilder().append(df.format(SRIS)).append(cxx).toString();}										
				if(df.format(SFAS).length() + clx > strl [6].length())
				{strl [6] = new StringBuilder().append(df.format(SFAS)).append(cxx).toString();}	
				
				// Accumulators go back to the benchmark and zero, so a later pass starts from the
				// same state.
				Rl = BenchMark;						
				SBS = 0;SFS = 0;SRIS = 0;SFAS = 0;SRS = 0;SIS = 0;
				SCS = 0;FRl = BenchMark;LRL = 0;Rise = 0;w = 0;
				Fall = 0;BSS = 0;ISS = 0;FSS = 0;s = 0;
				bsIncr = 0;
								
			}
	}
}

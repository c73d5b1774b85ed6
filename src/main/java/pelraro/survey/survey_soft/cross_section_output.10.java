package pelraro.survey.survey_soft;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class cross_section_output extends Activity {
	private object FileAction;
	private ArrayList<String> a;
	private AlertDialog dlg;
	private excel e;
	private String getpath;
	private int i;
	private TextView path;
	private TextView txt;
	
	 private class both extends AsyncTask<String,Void,String> {
		
		 String C;
		 private String Fri;
		 String L;
		 String R;
		 private ArrayList<String> a1;
		 private ArrayList<String> a2;
		 double[] d;
		 double mcorr;
		 private SpannableStringBuilder sb;
		 private SpannableStringBuilder sb1;
		 String sd;
		 ProgressDialog progress=new ProgressDialog(cross_section_output.this);
		 int l=0;
		 DecimalFormat df=new DecimalFormat("0.000");
		 /**
		  * Field initialisers run at construction, so ar.get(1) must already hold a numeric
		  * benchmark.
		  */
		 double BenchMark=(double)new Double((String)ar.get(1));
		 String bm=df.format(BenchMark);
		 double s=0.0;
		 String stn="";
		 String BS="";
		 String FS="";
		 String IS="";
		 String H="";
		 String Ri=""+Rl;
		 String Rmk="";
		 double SCS=0;
		 String RI="";
		 String FA="";
		 String line1="-";
		 String line2="—";
		 String newline="\n";
		 private double corr=0;
		 private double ac=0;
		 private String cxx="ext";
		 private String[] strl1;
		 private String[] strl;
		 
		 public both(){
			 strl1=new String[]{"ADJ(m)"+cxx,"ADJ R.L(m)"+cxx};
			 strl=new String[]{"Points"+cxx,"L(m)"+cxx,"C(m)"+cxx,"R(m)"+cxx,"B.S(m)"+cxx,"I.S(m)"+cxx,
					 "F.S(m)"+cxx,"RISE(m)"+cxx,"FALL(m)"+cxx,"H.I(m)"+cxx,"R.L(m)"+cxx,"RMK"+cxx};
		 }
		
		 // Spreads the misclosure over the rows and builds the text, Excel and plot output
		 private void correction(){
			 
				// Index of the last plot entry in a2. It moves only on rows with a C value, so an
				// L or R row before any C row makes a2.set(-1, ...) throw.
				int i=-1;
				//EXCEL
				e.row(6);
				l=0;
				e.cell("POINTS", 0);
				e.cell("L(m)",1);
				e.cell("C(m)",2);
				e.cell("R(m)",3);
				e.cell("B.S(m)",4);
				e.cell("I.S(m)",5);
				e.cell("F.S(m)",6);
				e.cell("RISE(m)",7);
				e.cell("FALL(m)",8);
				e.cell("H.I(m)",9);
				e.cell("R.L(m)",10);
				e.cell("ADJ(m)",11);
				e.cell("ADJ R.L(m)",12);
				e.cell("RMK",13);
				sb1.clear();
				// With readMe "no" the misclosure is shared equally per setup; otherwise it is
				// shared in proportion to chainage (see below).
				if(readMe.equals("no")){
					corr=ac/bsIncr;
				}else{
					corr=ac;
				}
				a2.clear();
					
					line1=line1+format("-","-", strl1[0].length());
					line1=line1+format("-","-", strl1[1].length());
					line2=line2+format("—","—", strl1[0].length());
					line2=line2+format("—","—", strl1[1].length());
					sd=format("POINTS"," ",strl[0].length())
							+format("L(m)", " ", strl[1].length())
							+format("C(m)", " ", strl[2].length())
							+format("R(m)", " ", strl[3].length())
							+format("B.S(m)", " ", strl[4].length())
							+format("I.S(m)", " ",strl[5].length())
							+format("F.S(m)", " ", strl[6].length())
							+format("RISE(m)", " ",strl[7].length())
							+format("FALL(m)", " ",strl[8].length())
							+format("H.I(m)", " ",strl[9].length())
							+format("R.L(m)", " ",strl[10].length())
							+format("Adj(m)", " ",strl1[0].length())
							+format("Adj R.L(m)", " ", strl1[1].length())
							+format("RMK", " ",strl[11].length());
					sb1.append(newline);
					sb1.append( FileAction.size(leveling_type, sd.length()));
					sb1.append(newline);
						// job must hold at least five lines, since ss[0] to ss[4] are read.
						String[] ss=job.split("\n");
					 sb1.append(new StringBuffer().append(new StringBuffer().append(newline).append(line2).toString()).append(newline).toString());
					 sb1.append(Bold(ss[0], ss[0].length()));
					 sb1.append(newline);
					 sb1.append(Bold(ss[1], ss[1].length()));
					 sb1.append(newline);
					 sb1.append(Bold(ss[2], ss[2].length()));
					 sb1.append(newline);
					 sb1.append(Bold(ss[3], ss[3].length()));
					 sb1.append(newline);
					 sb1.append(Bold(ss[4], ss[4].length()));
					 sb1.append(newline);
						 sb1.append(new StringBuffer().append(new StringBuffer().append(newline).append(line2).toString()).append(newline).toString());
						sb1.append(Bold(sd, sd.length()));
						sb1.append(newline);
						sb1.append(new StringBuffer().append(line2).append(newline).toString());
					
					int i1=1;
					for(int i2=0;i2<a1.size();i2++){
						df
							= new DecimalFormat("0.000");
					// Each row must split into at least 12 fields on this delimiter (point, L, C,
					// R, B.S, I.S, F.S, rise, fall, H.I, R.L, remark), or the index reads below
					// throw.
					String[] ss1=a1.get(i2).split("bchat-----ulzi-----bchat");
					 stn=ss1[0].trim();
					 L=ss1[1].trim();
					 C=ss1[2].trim();
					 R=ss1[3].trim();
					 BS=ss1[4].trim();
					 IS=ss1[5].trim();
					 FS=ss1[6].trim();
					 RI=ss1[7].trim();
					 FA=ss1[8].trim();
					 H=ss1[9].trim();
					 Ri=ss1[10].trim();
					 Rmk=ss1[11].trim();
					 String s;
					 // The first row keeps the benchmark R.L unadjusted; its shown zero correction
					 // carries the sign opposite to corr.
					 if(i2==0){
						 if(corr<0){
							 s="+0.000";
						 }else{
							 s="-0.000";
						 }
						 Fri=bm;
						
					}else{
						if(readMe.equals("no")){
							// i1 starts at 1 and grows after each later row with a B.S, so the
							// correction builds up setup by setup. With ac=0.012 and bsIncr=3,
							// corr=0.004, giving -0.004 and then -0.008 after the next B.S row.
							mcorr=-1*i1*corr;
						}else{
							// C must parse as a number here, or this throws. With ac=0.010, C=50
							// and SCS=100, mcorr=-0.005.
							mcorr=-1*ac*(double)new Double(C)/SCS;
						}
						
						// DecimalFormat already writes the minus sign, so only positive values get
						// an explicit "+".
						s=(mcorr>0?"+":"")+df.format(mcorr);
						
						// Ri must be numeric; the adjusted R.L is the raw R.L plus this row's
						// correction.
						double RL=(double)new Double(Ri)+mcorr;
						df
							= new DecimalFormat("0.000");
						Fri=df.format(RL);
						
						if(!BS.isEmpty()){
							i1++;
						}
					}
						
						if(i2>0){
							sb1.append(new StringBuffer().append(line1).append(newline).toString());
						}
					sb1.append(format(stn, " ", strl[0].length()) );
					sb1.append(format(L, " ", strl[1].length()));
					sb1.append(format(C, " ", strl[2].length()));
					sb1.append(format(R, " ", strl[3].length()));
					sb1.append(format(BS, " ", strl[4].length()));
					sb1.append(format(IS, " ", strl[5].length()));
					sb1.append(format(FS, " ", strl[6].length()));
					sb1.append(format(RI, " ", strl[7].length()));
					sb1.append(format(FA, " ", strl[8].length()));
					sb1.append(format(H, " ", strl[9].length()));
					sb1.append(format(Ri, " ", strl[10].length()));
				//Adj
					sb1.append(Color(format(s, " ", strl1[0].length())+format(Fri, " ", strl1[1].length())));
					sb1.append(new StringBuffer().append(format(Rmk, " ", strl[11].length())).append("\n").toString());
					
				//EXCEL	
					l++;
					
					// Excel data rows start at 7, directly below the header written at row 6.
					e.row(l+6);
					e.cell(stn, 0);
					e.cell(L,1);
					e.cell(C,2);
					e.cell(R,3);
					e.cell(BS,4);
					e.cell(IS,5);
					e.cell(FS,6);
					e.cell(RI,7);
					e.cell(FA,8);
					e.cell(H,9);
					e.cell(Ri,10);
					e.cell(s,11);
					e.cell(Fri,12);
					e.cell(Rmk,13);
					
					String s1=" "+"dide-----ulzidv-----dide"+Fri;
					
					// The C entry must be added before the L and R branches, because those
					// overwrite C with the empty marker.
					if(!C.isEmpty()){
					String s2=stn+"bchat-----ulzi-----bchat"+s1+"bchat-----ulzi-----bchat"+C+"bchat-----ulzi-----bchat"+"dsep-----ulzidv-----dsep"+"bchat-----ulzi-----bchat"+"dsep-----ulzidv-----dsep";
					i+=1;
					a2.add(s2);
					}
					// Clearing R afterwards means a row with both L and R adds only its L entry.
					if(!L.isEmpty()){
						R="dsep-----ulzidv-----dsep";
						C="dsep-----ulzidv-----dsep";
						String s2="bchat-----ulzi-----bchat"+stn+"bchat-----ulzi-----bchat"+s1+"bchat-----ulzi-----bchat"+C+"bchat-----ulzi-----bchat"+L+"bchat-----ulzi-----bchat"+R;
							a2.set(i, a2.get(i)+s2);
							R="";
					}
					if(!R.isEmpty()){
						L="dsep-----ulzidv-----dsep";
						C="dsep-----ulzidv-----dsep";
						String s2="bchat-----ulzi-----bchat"+stn+"bchat-----ulzi-----bchat"+s1+"bchat-----ulzi-----bchat"+C+"bchat-----ulzi-----bchat"+L+"bchat-----ulzi-----bchat"+R;
								a2.set(i, a2.get(i)+s2);
								L="";
					}
				
					}
						
					}
					

		 private void process_file(){
				
				File file =new File(getFilesDir(), "vlon_survey_p_input.txt");
				String inputs=FileAction.ReadFile(file);
				String []ops=inputs.split("\n");
				
				String filePath=ops[0];
				
				 // Output is written only while the input file still exists. The path must contain
				 // a "." or the substring call throws.
				 if(new File(filePath).exists()){
				    // Outputs go beside the input, e.g. a.txt gives a_output.txt and a_output.xls.
				    getpath=new StringBuffer().append(ops[0].substring(0, ops[0].lastIndexOf("."))).append("_output").toString();
				    WriteFile(new File(new StringBuffer().append(getpath).append(".txt").toString()), sb.toString().trim());
				    e.save(new File(new StringBuffer().append(getpath).append(".xls").toString()));
				 }
			}
		
		
		 @Override
		 protected String doInBackground(String... params) {
				
			 try{
					getLength();
					Calculate();
			}catch(Exception ex){
				// The error text is prefixed with the outer field i.
				return new StringBuffer().append(new StringBuffer().append(i).append(" ").toString())
						.append(ex.getMessage()).toString();
				
			}
				return null;
				
		 }


		 @Override
		protected void onPostExecute(String error) {
				progress.dismiss();
				path.setText(getpath);
				txt.setText(sb);
				Toast.makeText(getApplicationContext(),"Computation is now exported to Excel file", Toast.LENGTH_LONG).show();
				a.add(Hi);
				a.add(df.format(BenchMark));
			}
		 
		 
		 }
private class saving extends AsyncTask<Void,Void,Void>{
		
		String a;
		ProgressDialog progress=new ProgressDialog(cross_section_output.this);
		String saved="Not saved";
		StringBuilder sb=new StringBuilder();
		String what;
		saving(String ext){
			what=ext;
		}
		@Override
		 protected void onPreExecute() {
			 super.onPreExecute();
			 		     	
			 progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			    progress.setMessage("Saving file in progress");
			    progress.setCancelable(true);
			    progress.show();
			}
		private void excel(){
			try{
				String textvalue=txt.getText().toString(); 
				String currentPath=path.getText().toString();
				new StringBuffer().append(currentPath.substring(0, currentPath.lastIndexOf("."))).append(".xls").toString();
				
				  String [] lines = textvalue.split("\n");
				excel excelSheet = new excel();
				
				excelSheet.initialise("Back computation");
				
				String pathText=path.getText().toString();
				 
				File f1 = new File(new StringBuffer().append(pathText.substring(0, pathText.lastIndexOf("."))).append(".xls").toString());
				for(int i=0;i<lines.length;i++){
					 excelSheet.row(i);
					 
					 // Lines containing commas are split across columns; other lines go whole into
					 // column 0.
					 if(lines[i].contains(",")){
						 String[] details=lines[i].split(",");
						for(int j=0;j<details.length;j++){
							excelSheet.cell(details[j], j);
						}
					 }
					 else{
					
					excelSheet.cell(lines[i], 0);
					 }
				}
				
				excelSheet.save(f1);
				 saved="saved";
			}catch(Exception ex){
				 saved=ex.getMessage();
				
			}
			
		}
		private void txt(){
			try{
				String textvalue=txt.getText().toString();
				getpath=path.getText().toString();
				// A .xls path is switched to .txt so the text is not written over the Excel file.
				if(getpath.endsWith(".xls")){
				getpath=new StringBuffer().append(getpath.substring(0, getpath.lastIndexOf("."))).append(".txt").toString();
				}
				saved=FileAction.WriteFile(new File(getpath), textvalue);
			}catch(Exception ex){
				saved=ex.getMessage();
			}
		}
		@Override
		 protected Void doInBackground(Void... params) {
				// Any value other than "txt" takes the Excel branch.
				if(what.equals("txt")){
				txt();
				}else{
					excel();
				}

			return null;

		 }
		@Override
		 protected void onPostExecute(Void result) {
			 super.onPostExecute(result);
			 progress.dismiss();
			 path.setText(getpath);
			Toast.makeText(cross_section_output.this, saved, Toast.LENGTH_LONG).show();
		 }
		
	}
	class PlotClickListener implements View.OnClickListener {
		private final EditText input;

		@Override
		public void onClick(View view) {
			dlg.dismiss();
			// Plotting needs an active subscription; otherwise the billing flow is started.
			if(Const.subscribe){
				try{
					ArrayList<String> lines=new ArrayList<String>();
					// The plot receives a copy of a with the typed input appended as its last
					// element.
					lines.addAll(a);
					lines.add(input.getText().toString());
					Intent intent = new Intent(cross_section_output.this, cross_section_plot.class);
					intent.putStringArrayListExtra("leveling", lines);
					cross_section_output.this.startActivity(intent);
					
				}catch(Exception ex){
						Toast.makeText(getApplicationContext(),ex.getMessage(), Toast.LENGTH_LONG).show();
						
					}
			}else{
				FileAction.checkSub(cross_section_output.this, "billing");	
			}
		
			
	}
		
		PlotClickListener(EditText editable_number) {
			this.input = editable_number;
		}

	}
}

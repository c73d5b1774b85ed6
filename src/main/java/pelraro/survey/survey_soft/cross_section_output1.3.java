package pelraro.survey.survey_soft;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class cross_section_output1 extends Activity {
	private LinearLayout l;

	private class HI extends AsyncTask {
		private DecimalFormat df = new DecimalFormat("0.000");
		private int l = 0;
		private ArrayList<String> a1;
		private int rt = -1;
		private ArrayList<String> a2;
		private String L = "";
		private String C = "";
		private String R = Rl + "";
		String bm = df.format(BenchMark);
		private double SCS = 0.0;
		private double HI = 0.0;
		private String BS = "";
		private String Rf = "";
		private String FS = "";
		private String sd;
		private String stn;
		private String IS = "";
		private String H = "";
		private String Ri = "";
		private String Rmk;
		private double ac = 0;
		private double mcorr;
		private String Fri = "";
		private ArrayList<String> sb1;
		private double corr;
		private int clx = 5;
		private String cxx = "extra";
		private excel e;
		private final String field = "bchat-----ulzi-----bchat";
		private final String dsep = "dsep-----ulzidv-----dsep";
		private final String dide = "dide-----ulzidv-----dide";

		private void correction() {
			e.row(6);
			l = 0;
			adjustment = true;
			e.cell("POINTS", 0);
			e.cell("L(m)", 1);
			e.cell("C(m)", 2);
			e.cell("R(m)", 3);
			e.cell("B.S(m)", 4);
			e.cell("I.S(m)", 5);
			e.cell("F.S(m)", 6);
			e.cell("H.I(m)", 7);
			e.cell("R.L(m)", 8);
			e.cell("ADJ(m)", 9);
			e.cell("ADJ R.L(m)", 10);
			e.cell("RMK", 11);

			sb1.clear();

			if(readMe.equals("no")){
				// With readMe "no" the total misclosure ac is spread evenly per back sight (for
				// example 0.012 / 3 = 0.004); otherwise ac is kept whole and scaled by chainage
				// below.
				corr = ac / bsIncr;
			} else {
				corr = ac;				
			}

			a2.clear();
			
			sd = new StringBuffer().append("POINTS").append(field).append("L(m)").append(field).append("C(m)").append(field).append("R(m)").append(field).append("B.S(m)").append(field).append("I.S(m)").append(field).append("F.S(m)").append(field).append("H.I(m)").append(field).append("R.L(m)").append(field).append("ADJ(m)").append(field).append("ADJ R.L(m)").append(field).append("RMK").toString();
			sb1.add(sd);
			
			int i = 1;
			rt = -1;
			String lastChainage = "";
			for (int g = 0; g < a1.size(); g++) {
				// Each row must split into at least ten columns.
				String[] columns = a1.get(g).split("bchat-----ulzi-----bchat");
				stn = columns[0].trim();
				L = columns[1].trim();
				C = columns[2].trim();
				R = columns[3].trim();
				BS = columns[4].trim();
				IS = columns[5].trim();
				FS = columns[6].trim();
				H = columns[7].trim();
				Ri = columns[8].trim();
				Rmk = columns[9].trim();
				if(!C.isEmpty()) lastChainage = C;

				String corrections = "";
				
				// first reading stays on the benchmark
				if(g == 0) {
					// The zero takes the same sign as later corrections, which are always opposite
					// to corr.
					if(corr >= 0) corrections = "-0.000";
					else corrections = "+0.000";					
					Fri = bm;
				} else {
					// adjustment grows with each back sight, or in proportion to the chainage
					if(readMe.equals("no")){
						// i counts back sights before this row and is only raised after the row is
						// adjusted, so a change point still takes its own setup's share (0.004
						// gives -0.004, then -0.008).
						mcorr = -1 * (double) i * (double) new Double(corr);
					} else {
						// Needs a numeric centre chainage on or before this row, and a nonzero
						// SCS; the last centre value seen is reused for left and right readings.
						mcorr = -1 * (double) new Double(corr) * ((double) (new Double(lastChainage) / SCS));						
					}
					String mcorr2 = "";
		
					// Only positive values need an explicit "+"; DecimalFormat already writes "-".
					if(mcorr > 0) mcorr2 = "+";
					
					corrections = mcorr2+df.format(mcorr);
					
					double adjustmentLevel = (double) new Double(Ri)+(double) mcorr;
					Fri = (df.format(adjustmentLevel));

					if(!BS.equals("")) {
						i++;
					}
				}

				
				sb1.add(new StringBuffer().append(stn).append(" ").append(field).append(L).append(" ").append(field).append(C).append(" ").append(field).append(R).append(" ").append(field).append(BS).append(" ").append(field).append(IS).append(" ").append(field).append(FS).append(" ").append(field).append(H).append(" ").append(field).append(Ri).append(" ").append(field).append(corrections).append(" ").append(field).append(Fri).append(" ").append(field).append(Rmk).append(" ").toString());

				if(corrections.trim().length() + clx > strl[9].length()) {
					strl[9] = new StringBuffer().append(corrections.trim()).append(cxx).toString();
				}
				if(Fri.length() + clx > strl[8].length()) {
					strl[10] = new StringBuffer().append(Fri.trim()).append(cxx).toString();
				}

				l++;
				// Spreadsheet data starts below the header row 6.
				e.row(l + 6);
				e.cell(stn, 0);
				e.cell(L, 1);
				e.cell(C, 2);
				e.cell(R, 3);
				e.cell(BS, 4);
				e.cell(IS, 5);
				e.cell(FS, 6);
				e.cell(H, 7);
				e.cell(Ri, 8);
				e.cell(corrections, 9);
				e.cell(Fri, 10);
				e.cell(Rmk, 11);

				Rf = new StringBuffer().append(new StringBuffer().append(" ").append(dide).toString()).append(Fri).toString();

				// a centre reading starts a new cross-section row; left and right readings are appended to it
				if(!C.isEmpty()) {
					String manyString = new StringBuffer().append(stn).append(field).append(Rf).append(field).append(C).append(field).append(dsep).append(field).append(dsep).toString();
					rt += 1;
					a2.add(manyString);
				}
				// Left and right readings extend the section opened by the latest centre reading,
				// so a centre reading must come before them.
				if(!L.isEmpty()) {
					R = dsep;
					C = dsep;
					String manyString = new StringBuffer().append(field).append(stn).append(field).append(Rf).append(field).append(C).append(field).append(L).append(field).append(R).toString();
					a2.set(rt, new StringBuffer().append(a2.get(rt)).append(manyString).toString());
					// Clearing R stops the right branch from also appending this row.
					R = "";
				}
				if(!R.isEmpty()) {
					L = dsep;
					C = dsep;
					String manyString = new StringBuffer().append(field).append(stn).append(field).append(Rf).append(field).append(C).append(field).append(L).append(field).append(R).toString();
					a2.set(rt, new StringBuffer().append(a2.get(rt)).append(manyString).toString());
					L = "";
				}
			}
		}
	}

}

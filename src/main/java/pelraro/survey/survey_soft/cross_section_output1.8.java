package pelraro.survey.survey_soft;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.Toast;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class cross_section_output1 extends Activity {
	private ArrayList<String> ar;
	private LinearLayout l;
	private float w = 0;

	private class both extends AsyncTask<String, String, String> {
		private String Fri;
		private ArrayList<String> a1;
		private ArrayList<String> a2;
		private double corr;
		double[] d;
		private excel e;
		double mcorr;
		private ArrayList<String> sb1;
		String sd;
		String stn;
		ProgressDialog progress = new ProgressDialog(cross_section_output1.this);
		int l = 0;
		int rt = -1;
		private String[] strlB;
		DecimalFormat df;
		boolean equal;
		boolean open;
		double BenchMark;
		String bm;
		double SBS;
		double SFS;
		double LRL;
		double HI;
		double Rl;
		double s;
		int z;
		String Rf;
		String BS;
		String R;
		String L;
		String C;
		String FS;
		String IS;
		String H;
		String Ri;
		String Rmk;
		double SRIS;
		double SFAS;
		double SCS;
		double Rise;
		double w;
		double Fall;
		double BSS;
		double ISS;
		double FSS;
		String RI;
		String FA;
		String newline;
		DecimalFormat sdf;
		String sf;
		boolean bSig;
		boolean error;
		private double b;
		private double ac;
		private int i;
		private int ix;
		private int clx;
		private String cxx;

		public both() {
			strlB = new String[] { "Points extra", "L(m)", "C(m)", "R(m)", "B.S(m) extra", "I.S(m) extra",
					"F.S(m) extra", "RISE(m) extra", "FALL(m) extra", "H.I(m) extra", "R.L(m) extra",
					"ADJ(m) extra", "ADJ R.L(m) extra", "RMK extra" };
			df = new DecimalFormat("0.000");
			equal = true;
			open = false;
			BenchMark = Double.parseDouble(ar.get(1));
			bm = df.format(BenchMark);
			SBS = 0.0;
			SFS = 0.0;
			LRL = 0.0;
			HI = 0.0;
			Rl = BenchMark;
			s = 0.0;
			z = -1;
			Rf = "";
			BS = "";
			R = "";
			L = "";
			C = "";
			FS = "";
			IS = "";
			H = "";
			Ri = "" + Rl;
			Rmk = "";
			SRIS = 0.0;
			SFAS = 0.0;
			SCS = 0;
			Rise = 0.0;
			w = 0.0;
			Fall = 0.0;
			BSS = 0.0;
			ISS = 0.0;
			FSS = 0.0;
			RI = "";
			FA = "";
			newline = "\n";
			sdf = new DecimalFormat("0.#####");
			sf = " ";
			bSig = false;
			error = false;
			b = 0;
			ac = 0;
			i = 0;
			ix = -1;
			clx = 5;
			cxx = "extra";
		}

		private void correction() {
			adjustment = true;
			rt = -1;
			e.row(6);
			l = 0;
			e.cell("POINTS", 0);
			e.cell("L(m)", 1);
			e.cell("C(m)", 2);
			e.cell("R(m)", 3);
			e.cell("B.S(m)", 4);
			e.cell("I.S(m)", 5);
			e.cell("F.S(m)", 6);
			e.cell("RISE(m)", 7);// rise
			e.cell("FALL(m)", 8); // fall
			e.cell("H.I(m)", 9);
			e.cell("R.L(m)", 10);
			e.cell("ADJ(m)", 11);
			e.cell("ADJ R.L(m)", 12);
			e.cell("RMK", 13);
			sb1.clear();
			a2.clear();
			// With "no", the misclosure ac is spread evenly over bsIncr steps; otherwise it is
			// shared in proportion to chainage further down.
			if (readMe.equals("no"))
				corr = ac / bsIncr;
			else
				corr = ac;

			// header line of the adjusted table
			sd = "POINTS" + "bchat-----ulzi-----bchat" + "L(m)" + "bchat-----ulzi-----bchat" + "C(m)"
					+ "bchat-----ulzi-----bchat" + "R(m)" + "bchat-----ulzi-----bchat" + "B.S(m)"
					+ "bchat-----ulzi-----bchat" + "I.S(m)" + "bchat-----ulzi-----bchat" + "F.S(m)"
					+ "bchat-----ulzi-----bchat" + "RISE(m)" + "bchat-----ulzi-----bchat" + "FALL(m)"
					+ "bchat-----ulzi-----bchat" + "H.I(m)" + "bchat-----ulzi-----bchat" + "R.L(m)"
					+ "bchat-----ulzi-----bchat" + "ADJ(m)" + "bchat-----ulzi-----bchat" + "ADJ R.L(m)"
					+ "bchat-----ulzi-----bchat" + "RMK";
			sb1.add(sd);
			int i = 1;
			// Each row must split into at least 12 fields or indexing throws; doInBackground then
			// reports the message.
			for (int i1 = 0; i1 < a1.size(); i1++) {
				df = new DecimalFormat("0.000");
				String[] ss = a1.get(i1).split("bchat-----ulzi-----bchat");
				stn = ss[0].trim();
				L = ss[1].trim();
				C = ss[2].trim();
				R = ss[3].trim();
				BS = ss[4].trim();
				IS = ss[5].trim();
				FS = ss[6].trim();
				RI = ss[7].trim();
				FA = ss[8].trim();
				H = ss[9].trim();
				Ri = ss[10].trim();
				Rmk = ss[11].trim();
				String s;
				// The benchmark row keeps its given level, so its adjustment is zero, shown with
				// the sign later rows will carry.
				if (i1 == 0) {
					if (corr < 0)
						s = "+0.000";
					else
						s = "-0.000";
					Fri = bm;
				} else {
					if (readMe.equals("no"))
						mcorr = -1 * i * corr;
					else
						// correction proportional to the chainage
						mcorr = -1 * ac * Double.parseDouble(C) / SCS;
					String s1 = "";
					// Negative values already carry "-" from the format; zero gets no sign.
					if (mcorr > 0)
						s1 = "+";
					s = s1 + df.format(mcorr);

					double d = Double.parseDouble(Ri) + mcorr;

					df = new DecimalFormat("0.000");
					Fri = df.format(d);
					// Counted after this row's correction, so a row with a back sight still takes
					// the previous step and only later rows take the next one.
					if (!BS.isEmpty())
						i++;
				}
				sb1.add(stn + " " + "bchat-----ulzi-----bchat" + L + " " + "bchat-----ulzi-----bchat" + C + " "
						+ "bchat-----ulzi-----bchat" + R + " " + "bchat-----ulzi-----bchat" + BS + " "
						+ "bchat-----ulzi-----bchat" + IS + " " + "bchat-----ulzi-----bchat" + FS + " "
						+ "bchat-----ulzi-----bchat" + RI + " " + "bchat-----ulzi-----bchat" + FA + " "
						+ "bchat-----ulzi-----bchat" + H + " " + "bchat-----ulzi-----bchat" + Ri + " "
						+ "bchat-----ulzi-----bchat" + s + " " + "bchat-----ulzi-----bchat" + Fri + " "
						+ "bchat-----ulzi-----bchat" + Rmk);
				// clx matches the length of the "extra" suffix kept on the width strings.
				if (s.trim().length() + clx > strl[10].length())
					strl[10] = s.trim() + cxx;
				if (Fri.length() + clx > strl[9].length())
					strl[11] = Fri.trim() + cxx;

				l++;
				// Header is row 6, so data rows start at row 7.
				e.row(l + 6);
				e.cell(stn, 0);
				e.cell(L, 1);
				e.cell(C, 2);
				e.cell(R, 3);
				e.cell(BS, 4);
				e.cell(IS, 5);
				e.cell(FS, 6);
				e.cell(RI, 7);
				e.cell(FA, 8);
				e.cell(H, 9);
				e.cell(Ri, 10);
				e.cell(s, 11);
				e.cell(Fri, 12);
				e.cell(Rmk, 13);
				Rf = " " + "dide-----ulzidv-----dide" + Ri;
				// a centre line entry opens a new section; left and right offsets are appended to it
				if (!C.isEmpty()) {
					String s1 = stn + "bchat-----ulzi-----bchat" + Rf + "bchat-----ulzi-----bchat" + C
							+ "bchat-----ulzi-----bchat" + "dsep-----ulzidv-----dsep" + "bchat-----ulzi-----bchat"
							+ "dsep-----ulzidv-----dsep";
					rt++;
					a2.add(s1);
				}
				// rt stays -1 until a centre line entry appears; an offset row before that makes
				// set(rt) throw.
				if (!L.isEmpty()) {
					R = "dsep-----ulzidv-----dsep";
					C = "dsep-----ulzidv-----dsep";
					String s1 = "bchat-----ulzi-----bchat" + stn + "bchat-----ulzi-----bchat" + Rf
							+ "bchat-----ulzi-----bchat" + C + "bchat-----ulzi-----bchat" + L
							+ "bchat-----ulzi-----bchat" + R;
					a2.set(rt, a2.get(rt) + s1);
					// Clearing R means a row with both L and R adds only the left entry.
					R = "";
				}
				if (!R.isEmpty()) {
					L = "dsep-----ulzidv-----dsep";
					C = "dsep-----ulzidv-----dsep";
					String s1 = "bchat-----ulzi-----bchat" + stn + "bchat-----ulzi-----bchat" + Rf
							+ "bchat-----ulzi-----bchat" + C + "bchat-----ulzi-----bchat" + L
							+ "bchat-----ulzi-----bchat" + R;
					a2.set(rt, a2.get(rt) + s1);
					L = "";
				}
			}
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				Calculate();
			} catch (Exception es) {
				return i + " " + es.getMessage();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			showToast(values[0]);
		}

		@Override
		protected void onPostExecute(String file_url) {
			progress.dismiss();
			path.setText(getpath);
			Toast.makeText(getApplicationContext(), "Computation is now exported to Excel file", Toast.LENGTH_LONG)
					.show();
			setZoom();
			getview();
			a.add(Hi);
			a.add(df.format(BenchMark));
		}
	}
}

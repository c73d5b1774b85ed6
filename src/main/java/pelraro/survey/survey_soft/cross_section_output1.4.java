package pelraro.survey.survey_soft;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import java.text.DecimalFormat;

public class cross_section_output1 extends Activity {
	private LinearLayout l;

	private class HI extends AsyncTask {
		private excel e;
		private String rlr;
		private String rls;
		private String sd;
		private DecimalFormat df = new DecimalFormat("0.000");
		private int l = 0;
		private double SHAS = 0;
		private double SCS = 0.0;
		private double SIS = 0;
		private double SRS = 0;
		private double SBS = 0.0;
		private double SFS = 0.0;
		private double HI = 0.0;
		/**
		 * Reduced levels start from BenchMark. The misclosure line reads Rl as the last reduced
		 * level.
		 */
		private double Rl = BenchMark;
		private double s = 0.0;
		private double b = 0;
		private double ac = 0;

		// Adds the sums row, the arithmetic check and, when a closing bench mark is set,
		// the misclosure adjustment lines to the report and the spreadsheet.
		private void intermediateSightCheck() {
			sd = "dsep-----ulzidv-----dsep" + "\u2211"
					+ "bchat-----ulzi-----bchat" + " "
					+ "bchat-----ulzi-----bchat" + " "
					+ "bchat-----ulzi-----bchat" + " "
					+ "bchat-----ulzi-----bchat" + df.format(SBS)
					+ "bchat-----ulzi-----bchat" + df.format(SIS)
					+ "bchat-----ulzi-----bchat" + df.format(SFS)
					+ "bchat-----ulzi-----bchat" + " "
					+ "bchat-----ulzi-----bchat" + df.format(SRS);
			sb.add(sd);
			e.row(l + 8);
			e.cell("\u2211 = ", 0);
			e.cell(" " + df.format(SBS), 4);
			e.cell(df.format(SFS), 6);
			e.cell(df.format(SRS), 8);
			// LHS adds the intermediate, reduced-level and foresight sums. It is checked against
			// SHAS further down.
			double d = SIS + SRS + SFS;
			rls = df.format(d);
			rlr = df.format(SHAS);

			sd = "CHECK:" + "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide"
					+ "LHS = \u2211IS + \u2211FS + \u2211(Rl except first)" + "\n";
			sb.add(sd);
			e.row(l + 10);
			e.cell("CHECK:", 0);
			// substring(6) drops the "CHECK:" prefix, which is already in column 0. trim also
			// removes the trailing newline before the separator tokens become spaces.
			e.cell(sd.trim().substring(6).replace("dide-----ulzidv-----dide", " "), 1);

			sd = " " + "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide" + "LHS = " + df.format(SIS)
					+ " + " + df.format(SFS) + " + " + df.format(SRS)
					+ " = " + df.format(d);
			sb.add(sd);
			e.row(l + 11);
			e.cell("", 0);
			// Spreadsheet cells get the line without its leading space or separator tokens.
			e.cell(sd.trim().replace("dide-----ulzidv-----dide", ""), 1);

			sd = " " + "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide"
					+ "RHS = \u2211(each HI x number of applications) = " + df.format(SHAS);
			sb.add(sd);
			e.row(l + 12);
			e.cell("", 0);
			e.cell(sd.trim().replace("dide-----ulzidv-----dide", ""), 1);

			sd = " " + "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide" + "LHS = RHS; "
					+ df.format(d) + " = " + df.format(SHAS) + "   ok...";
			// The check compares the sums after rounding to three decimals, so floating-point
			// noise below half a millimetre does not raise an error. For example, 10.0004 and
			// 10.0001 both print as 10.000 and pass.
			if (!df.format(d).equals(df.format(SHAS))) {
				sd = " " + "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + "LHS \u2260 RHS; "
						+ df.format(d) + " \u2260 " + df.format(SHAS) + "   error...";
			}
			sb.add(sd);
			e.row(l + 13);
			e.cell("", 0);
			e.cell(sd.trim().replace("dide-----ulzidv-----dide", ""), 1);

			// An empty FBM means there is no closing bench mark, so all adjustment lines are
			// skipped. None of these lines go to the spreadsheet.
			if (!FBM.isEmpty()) {
				String s = "EA = \u00b1" + k + "\u221aK(mm) = \u00b1" + k + "\u221a"
						+ bsIncr + "mm = \u00b1" + df.format(b) + "m";

				sd = "ADJUSTMENT:" + " " + "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + "Level network = closed level";
				sb.add(sd);

				sd = " " + "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + "Last bench mark: FL= "
						+ FBM + "m";
				sb.add(sd);

				if (readMe.equals("no")) {
					sd = " " + "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + "No of set up: K = "
							+ bsIncr;
				} else {
					sd = " " + "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + "Level length: K = "
							+ df.format(SCS) + "m";
				}
				sb.add(sd);

				// Only "yes" selects the length-based formula. Any other value falls back to s,
				// which is built from the set-up count.
				if (readMe.equals("yes")) {
					// SCS is divided by 1000 so that K enters the root in kilometres. For example,
					// 2500 m of levelling gives √2.500.
					String s1 = "EA = \u00b1(" + k + "\u221aK)mm = \u00b1(" + k + "\u221a"
							+ df.format(SCS / 1000) + ")mm";
					sd = " " + "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + "Allowable misclosure: "
							+ s1;
					sb.add(sd);

					String s2 = " = \u00b1" + df.format(k * Math.sqrt(SCS / 1000))
							+ "mm = \u00b1" + new DecimalFormat("0.0000").format(b) + "m";
					sd = " " + "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + "Allowable misclosure: "
							+ s2;
					sb.add(sd);
				} else {
					sd = " " + "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + "Allowable misclosure: "
							+ s;
					sb.add(sd);
				}

				sd = " " + "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + "Actual misclosure: EC = L.RL - FL = "
						+ df.format(Rl) + " - " + FBM + " = " + df.format(ac) + "m";
				sb.add(sd);

				// The test is strict, so a misclosure exactly equal to b is reported as not
				// adjustable.
				if (Math.abs(ac) < b) {
					sd = " " + "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + "EC < EA; "
							+ df.format(ac) + "m < \u00b1" + df.format(b) + "m ok...";
					sb.add(sd);

					sd = " " + "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + "The error can be adjusted.";
					sb.add(sd);
				} else {
					sd = " " + "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + "EC >= EA; "
							+ df.format(ac) + " >= \u00b1" + df.format(b) + " error...";
					sb.add(sd);

					sd = " " + "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + "The error can't be adjusted.";
					sb.add(sd);
				}
			}
		}
	}
}

package pelraro.survey.survey_soft;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import java.text.DecimalFormat;

public class cross_section_output extends Activity {
	private class HI extends AsyncTask {
		double DR;
		private double SCS;
		String rlr;
		String rls;
		private SpannableStringBuilder sb;
		String sd;
		DecimalFormat df = new DecimalFormat("0.000");
		int l = 0;
		/**
		 * Opening bench mark is parsed from the second entry of ar and is also the starting
		 * reduced level; non-numeric text there throws.
		 */
		double BenchMark = new Double((String) ar.get(1)).doubleValue();
		double SBS = 0.0;
		double SFS = 0.0;
		double HI = 0.0;
		double Rl = BenchMark;
		String line2 = "—";
		String space = "\n";
		private double b = 0;
		private double ac = 0;
		private String[] strl1;
		private String[] strl;

		/**
		 * Writes the Σ, CHECK and misclosure lines to both the text view (sb) and the sheet (e),
		 * with rows placed below the last data row l.
		 */
		private void SimpleCheck() {
			double difference = SBS - SFS;
			// Arithmetic check: sum of backsights minus sum of foresights must equal last reduced
			// level minus the opening bench mark.
			DR = Rl - BenchMark;
			String differA = "=";
			String string = "Ok";

			rls = df.format(difference);
			rlr = df.format(DR);
			// Compares the three-decimal strings rather than the raw doubles, so tiny
			// floating-point drift in the running sums cannot flag a sum check that matches as
			// shown.
			if (!df.format(difference).equals(df.format(DR))) {
				differA = "≠";
				string = "Error";
			}

			sb.append(line2 + space);

			// sums of backsights and foresights
			sd = format("Σ", " ", strl[0].length())
					+ format(" ", " ", strl[1].length())
					+ format(" ", " ", strl[2].length())
					+ format(" ", " ", strl[3].length())
					+ format(df.format(SBS), " ", strl[4].length())
					+ format(" ", " ", strl[5].length())
					+ df.format(SFS);
			sb.append(Bold(sd, sd.length()));
			sb.append(space + line2 + space);

			e.row(l + 8);
			// write Σ
			e.cell("Σ = ", 0);
			e.cell(" " + df.format(SBS), 4);
			e.cell(df.format(SFS), 6);

			// SUM CHECK=BACKSIGHT-FORESIGHT
			sd = format("CHECK", " ", strl[0].length())
					+ format(" ", " ", strl[1].length())
					+ format(" ", " ", strl[2].length())
					+ format(" ", " ", strl[3].length())
					+ format(df.format(SBS), " ", strl[4].length())
					+ format(" ", " ", strl[5].length())
					+ format(" ", " ", strl[6].length())
					+ format(" ", " ", strl[7].length())
					+ df.format(Rl);
			sb.append(Bold(sd, sd.length()));
			sb.append(space);

			e.row(l + 10);
			e.cell("CHECK", 0);
			e.cell(" " + df.format(SBS), 4);
			e.cell(df.format(Rl), 8);

			// Column 1 is one character narrower so the whole row sits one place left, putting the
			// leading minus just before the digits of the sums above.
			sb.append(format(" ", " ", strl[0].length())
					+ format(" ", " ", strl[1].length() - 1)
					+ format(" ", " ", strl[2].length())
					+ format(" ", " ", strl[3].length())
					+ format("-" + df.format(SFS), " ", strl[4].length())
					+ format(" ", " ", strl[5].length())
					+ format(" ", " ", strl[6].length())
					+ format(" ", " ", strl[7].length())
					+ "-"
					+ df.format(BenchMark));

			e.row(l + 11);
			e.cell("-" + df.format(SFS), 4);
			e.cell("-" + df.format(BenchMark), 8);
			sb.append(space);

			e.row(l + 12);
			// The adjustment block is written only when a closing bench mark is given and the sum
			// check passed; every other path falls back to lastEqn.
			if (!FBM.isEmpty()) {
				if (df.format(DR).equals(df.format(difference))) {
					// Strictly less: a misclosure equal to the allowance counts as an error.
					if (Math.abs(ac) < b) {
						String lineData = format(" ", " ", strl[0].length())
								+ format(" ", " ", strl[1].length())
								+ format(" ", " ", strl[2].length())
								+ format(" ", " ", strl[3].length())
								+ format(df.format(difference), " ", strl[4].length())
								+ format(" ", " ", strl[5].length())
								+ format(differA, " ", strl[6].length())
								+ format(" ", " ", strl[7].length())
								+ format(df.format(DR), " ", strl[8].length())
								+ format(" ", " ", strl1[0].length())
								+ format(" ", " ", strl1[1].length())
								+ string;
						sb.append(Bold(lineData, lineData.length()));

						e.cell(" " + df.format(difference), 4);
						e.cell("        " + differA, 6);
						e.cell(" " + df.format(DR), 8);
						e.cell(" " + string, 11);
					} else
						lastEqn(differA, string, difference);

					// allowable misclosure equation
					String lineData = "EA = ±" + k + "√K(mm) = ±" + k + "√"
							+ bsIncr + "mm = ±" + df.format(b) + "m";
					// With "yes", K is the level length in metres divided by 1000, e.g. SCS = 2500
					// gives √2.5, and k = 12 gives about 18.974 mm.
					if (readMe.equals("yes")) {
						lineData = "EA = ±(" + k + "√K)mm = ±(" + k + "√"
								+ df.format(SCS / 1000) + ")mm"
								+ "\n"
								+ format(" ", " ", strl[0].length())
								+ format(" ", " ", strl[1].length())
								+ format(" ", " ", 23)
								+ " = ±"
								+ df.format(k * Math.sqrt(SCS / 1000))
								+ "mm = ±"
								+ new DecimalFormat("0.0000").format(b)
								+ "m";
					}
					sb.append(space + line2 + space);

					sd = format("ADJUSTMENT:", " ",
							strl[0].length() + strl[1].length()
									+ strl[2].length() + strl[3].length() + 3)
							+ "Leveling = Close level";
					sb.append(Bold(sd, sd.length()));
					sb.append(space + space);

					sd = format(" ", " ", strl[0].length())
							+ format(" ", " ", strl[1].length())
							+ format(" ", " ", strl[2].length())
							+ format(" ", " ", strl[3].length())
							+ "Last bench mark = " + FBM + "m";
					sb.append(Bold(sd, sd.length()));
					sb.append(space + space);

					// Only "no" labels K as the set-up count; any other value shows the level
					// length.
					if (readMe.equals("no")) {
						sd = format(" ", " ", strl[0].length())
								+ format(" ", " ", strl[1].length())
								+ format(" ", " ", strl[2].length())
								+ format(" ", " ", strl[3].length())
								+ "No of set up: K = " + bsIncr;
					} else {
						sd = format(" ", " ", strl[0].length())
								+ format(" ", " ", strl[1].length())
								+ format(" ", " ", strl[2].length())
								+ format(" ", " ", strl[3].length())
								+ "Level length: K = " + df.format(SCS) + "m";
					}
					sb.append(Bold(sd, sd.length()));
					sb.append(space + space);

					sd = format(" ", " ", strl[0].length())
							+ format(" ", " ", strl[1].length())
							+ format(" ", " ", strl[2].length())
							+ format(" ", " ", strl[3].length())
							+ "Allowable misclosure: " + lineData;
					sb.append(Bold(sd, sd.length()));
					sb.append(space + space);

					sd = format(" ", " ", strl[0].length())
							+ format(" ", " ", strl[1].length())
							+ format(" ", " ", strl[2].length())
							+ format(" ", " ", strl[3].length())
							+ "Actual misclosure: EC = L.RL - FL = "
							+ df.format(Rl) + " - " + FBM + " = "
							+ df.format(ac) + "m";
					sb.append(Bold(sd, sd.length()));
					sb.append(space + space);

					// Same test as above, so the verdict here matches the summary row already
					// written.
					if (Math.abs(ac) < b) {
						sd = format(" ", " ", strl[0].length())
								+ format(" ", " ", strl[1].length())
								+ format(" ", " ", strl[2].length())
								+ format(" ", " ", strl[3].length())
								+ "EC < EA; " + df.format(ac) + "m < ±"
								+ df.format(b) + "m ok...";
						sb.append(Bold(sd, sd.length()));
						sb.append(space + space);

						sd = format(" ", " ", strl[0].length())
								+ format(" ", " ", strl[1].length())
								+ format(" ", " ", strl[2].length())
								+ format(" ", " ", strl[3].length())
								+ "The error can be adjusted.";
						sb.append(Bold(sd, sd.length()));
					} else {
						sd = format(" ", " ", strl[0].length())
								+ format(" ", " ", strl[1].length())
								+ format(" ", " ", strl[2].length())
								+ format(" ", " ", strl[3].length())
								+ "EC >= EA; " + df.format(ac) + " >= ±"
								+ df.format(b) + " error...";
						sb.append(Bold(sd, sd.length()));
						sb.append(space + space);

						sd = format(" ", " ", strl[0].length())
								+ format(" ", " ", strl[1].length())
								+ format(" ", " ", strl[2].length())
								+ format(" ", " ", strl[3].length())
								+ "The error can't be adjusted.";
						sb.append(Bold(sd, sd.length()));
					}
				} else {
					lastEqn(differA, string, difference);
				}
			} else {
				lastEqn(differA, string, difference);
			}
		}
	}
}

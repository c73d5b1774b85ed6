package pelraro.survey.survey_soft;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import java.text.DecimalFormat;

public class cross_section_output extends Activity {

    private class HI extends AsyncTask {
        private String[] strl;
        private SpannableStringBuilder sb;
        private double b = 0;
        private double ac = 0;
        private double SCS;

        DecimalFormat df = new DecimalFormat("0.000");
        int l = 0;
        String rls;
        String rlr;
        double SHAS = 0;
        double SIS = 0;
        double SRS = 0;
        double SBS = 0.0;
        double SFS = 0.0;
        double HI = 0.0;
        /**
         * The running level starts at the bench mark value read when this task is created.
         */
        double Rl = BenchMark;
        String sd, line2 = "—", space = "\n";

        // intermediate sight check
        private void intermediateSightCheck() {
            sb.append(line2 + space);
            // Each column is padded to the width of its header string in strl, so strl must hold
            // at least eight entries. The last column is left unpadded.
            sd = "" +
                    "" + format("∑ = ", " ", strl[0].length()) +
                    "" + format(" ", " ", strl[1].length()) +
                    "" + format(" ", " ", strl[2].length()) +
                    "" + format(" ", " ", strl[3].length()) +
                    "" + format(df.format(SBS), " ", strl[4].length()) +
                    "" + format(df.format(SIS), " ", strl[5].length()) +
                    "" + format(df.format(SFS), " ", strl[6].length()) +
                    "" + format(" ", " ", strl[7].length()) +
                    "" + df.format(SRS);
            sb.append(Bold(sd, sd.length()));
            sb.append(space);
            sb.append(line2 + space);

            // Spreadsheet rows are offsets from l, so the summary and check rows follow the data
            // rows. Cell indices match the text columns used above.
            e.row(l + 8);
            e.cell("∑ = ", 0);
            e.cell(" " + df.format(SBS), 4);
            e.cell(df.format(SFS), 6);
            e.cell(df.format(SRS), 8);

            // This sum is the side labelled LHS in the printed check. SHAS is compared against it
            // as the RHS.
            double RHS = (SIS + SRS + SFS);
            rls = df.format(RHS);
            rlr = df.format(SHAS);
            String checkText1 = "" + "LHS = ∑IS + ∑FS + ∑(Rl except first)" + "\n";
            sd = "" +
                    "" + format("CHECK", " ", strl[0].length()) +
                    "" + format(" ", " ", strl[1].length());
            sd = sd + checkText1;
            sb.append(Bold(sd, sd.length()));
            sb.append(space);

            e.row(l + 10);
            e.cell("CHECK", 0);
            e.cell(checkText1, 1);

            sd = "" +
                    "" + format(" ", " ", strl[0].length()) +
                    "" + format(" ", " ", strl[1].length() + 3) +
                    "" + " = " +
                    "" + df.format(SIS) +
                    "" + " + " +
                    "" + df.format(SFS) +
                    "" + " + " +
                    "" + df.format(SRS) +
                    "" + " = " +
                    "" + df.format(RHS);
            sb.append(Bold(sd, sd.length()));
            sb.append(space + space);
            e.row(l + 11);
            e.cell(checkText1, 1);

            String checkText2 = "" + "RHS = ∑(each HI x number of applications) = " + df.format(SHAS);
            sd = "" +
                    "" + format(" ", " ", strl[0].length()) +
                    "" + format(" ", " ", strl[1].length()) +
                    checkText2;
            sb.append(Bold(sd, sd.length()));
            sb.append(space + space);

            e.row(l + 12);
            e.cell(checkText2, 1);

            String checkText3 = "" + "LHS = RHS; "
                    + df.format(RHS) + " = "
                    + df.format(SHAS) + "  ok...";

            sd = "" +
                    "" + format(" ", " ", strl[0].length()) +
                    "" + format(" ", " ", strl[1].length()) +
                    checkText3;

            // Both sides are compared as three-decimal strings, so they match once they round
            // alike. For example, 12.3454 and 12.3449 both print as "12.345" and pass. This
            // replaces the "ok" line built just above.
            if (!df.format(RHS).equals(df.format(SHAS))) {
                sd = "" +
                        "" + format(" ", " ", strl[0].length()) +
                        "" + format(" ", " ", strl[1].length()) +
                        "" + "LHS ≠ RHS; " +
                        "" + df.format(RHS) +
                        "" + " ≠ " +
                        "" + df.format(SHAS) +
                        "" + "  error...";
            }
            sb.append(Bold(sd, sd.length()));

            e.row(l + 13);
            e.cell(checkText3, 1);
            // check done
            if (!FBM.isEmpty() && df.format(SHAS).equals(df.format(RHS))) {
                String allowableError = "" +
                        "" + "EA = ±" + k +
                        "" + "√K(mm) = ±" + k +
                        "" + "√" + bsIncr +
                        "" + "mm = ±" + df.format(b) +
                        "" + "m";
                // With "yes" the allowable error is based on level length: SCS is divided by 1000
                // and the text shows k·√(SCS/1000). For example, k = 12 and SCS = 4000 gives 12·√4
                // = 24mm. Any other value keeps the set-up count form built above.
                if (readMe.equals("yes")) {
                    allowableError = "" +
                            "" + "EA = ±(" + k +
                            "" + "√K)mm = ±(" + k +
                            "" + "√" +
                            "" + df.format(SCS / 1000) +
                            "" + ")mm" + "\n" +
                    "" + format(" ", " ", strl[0].length()) +
                    "" + format(" ", " ", strl[1].length()) +
                    "" + format(" ", " ", 23) +
                    "" + " = ±" +
                    "" + df.format(k * (Math.sqrt(SCS / 1000))) +
                    "" + "mm = ±" +
                    "" + new DecimalFormat("0.0000").format(b) +
                    "" + "m";
                }
                sb.append(space + line2 + space);

                // The heading is padded across the first two column widths plus one, so the text
                // lines up with the third column.
                sd = format("ADJUSTMENT:", " ", strl[0].length() + strl[1].length() + 1) +
                        "Level network = closed level";
                sb.append(Bold(sd, sd.length()));
                sb.append(space + space);

                String lastBM = "" +
                        "" + "Last bench mark: FL= " + FBM +
                        "" + "m";

                sd = "" +
                        "" + format(" ", " ", strl[0].length()) +
                        "" + format(" ", " ", strl[1].length()) +
                        "" + lastBM;
                sb.append(Bold(sd, sd.length()));
                sb.append(space + space);

                String bsIncrn = "" +
                        "" + "No of set up: K = " + bsIncr;
                // Only "no" prints the set-up count. Any other value prints the level length SCS.
                if(readMe.equals("no")) {
                    sd = "" +
                            "" + format("", " ", strl[0].length()) +
                            "" + format(" ", " ", strl[1].length()) +
                            "" + bsIncrn;
                }else{
                    String LL = "" +
                            "" + "Level length: K = " + df.format(SCS) +
                            "" + "m";
                    sd = "" +
                            "" + format(" ", " ", strl[0].length()) +
                            "" + format(" ", " ", strl[1].length()) +
                            "" + "Level length: K = " + df.format(SCS) +
                            "" + "m";

                }
                sb.append(Bold(sd, sd.length()));
                sb.append(space + space);

                String allowableError4 = "" +
                        "" + "Allowable misclosure: " + allowableError;

                sd = "" +
                        "" + format(" ", " ", strl[0].length()) +
                        "" + format(" ", " ", strl[1].length()) +
                        "" + allowableError4;
                sb.append(Bold(sd, sd.length()));
                sb.append(space + space);

                String actualError = "" +
                        "" + "Actual misclosure: EC = " +
                        "L.RL - FL = " + df.format(Rl) +
                        "" + " - " + FBM +
                        "" + " = " + df.format(ac) +
                        "" + "m";

                sd = "" +
                        "" + format(" ", " ", strl[0].length()) +
                        "" + format(" ", " ", strl[1].length()) +
                        "" + actualError;
                sb.append(Bold(sd, sd.length()));
                sb.append(space + space);

                // adjustment comment
                if (Math.abs(ac) < b) {
                    String adjustmentComment = "" +
                            "" + "EC < EA; " + df.format(ac) +
                            "" + "m < ±" + df.format(b) +
                            "" + "m ok...";
                    sd = "" +
                            "" + format(" ", " ", strl[0].length()) +
                            "" + format(" ", " ", strl[1].length()) +
                            "" + adjustmentComment;
                    sb.append(Bold(sd, sd.length()));
                    sb.append(space + space);
                    sd = "" +
                            "" + format(" ", " ", strl[0].length()) +
                            "" + format(" ", " ", strl[1].length()) +
                            "" + "The error can be adjusted.";
                    sb.append(Bold(sd, sd.length()));
                    sb.append(space);
                } else {
                    String adjustmentComment = "" +
                            "" + "EC >= EA; " + df.format(ac) +
                            "" + " >= ±" + df.format(b) +
                            "" + " error...";
                    sd = "" +
                            "" + format(" ", " ", strl[0].length()) +
                            "" + format(" ", " ", strl[1].length()) +
                            "" + adjustmentComment;
                    sb.append(Bold(sd, sd.length()));
                    sb.append(space + space);
                    sd = "" +
                            "" + format(" ", " ", strl[0].length()) +
                            "" + format(" ", " ", strl[1].length()) +
                            "" + "The error can't be adjusted.";
                    sb.append(Bold(sd, sd.length()));
                }

            }
        }
    }

}

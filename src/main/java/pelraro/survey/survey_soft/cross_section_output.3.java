package pelraro.survey.survey_soft;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class cross_section_output extends Activity {

    /**
     * Builds the adjusted level book for a cross-section run: a styled text report in sb1, table
     * rows through e, and per-station records in a2.
     */
    private class HI extends AsyncTask {

        String C;
        String L;
        String R;
        private double SCS;
        private ArrayList<String> a1;
        private ArrayList<String> a2;
        double[] d;
        double mcorr;
        private SpannableStringBuilder sb1;
        String sd;
        DecimalFormat df = new DecimalFormat("0.000");
        int l = 0;
        private double corr = 0;
        String bm = df.format(BenchMark);
        double HI = 0.0;
        String BS = "";
        String FS = "";
        String IS = "";
        String H = "";
        String Ri = new StringBuffer().append("").append(Rl).toString();
        String Rmk = "";
        String Fri = "";
        String line1 = "-";
        String line2 = "\u2014";
        String space = "\n";
        String stn = "";
        private double ac = 0;
        private int rt = -1;
        private String[] strl1;
        private String[] strl;

        @Override
        protected Object doInBackground(Object... objects) {
            // Expects objects[0] as the two adjustment column templates, objects[1] as the raw
            // rows and objects[3] as the ten base column templates; the templates are used only
            // for their lengths, which set column widths.
            strl1 = (String[]) objects[0];
            a1 = (ArrayList<String>) objects[1];
            strl = (String[]) objects[3];
            correction();
            return null;
        }

        /**
         * Runs on the AsyncTask background thread; sb1 and a2 are cleared first, so each run
         * rebuilds both from a1.
         */
        private void correction() {
            e.row(6);
            l = 0;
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

            // With readMe "no" the misclosure ac is split evenly over bsIncr back sights;
            // otherwise the whole of ac is shared out later by distance.
            if (readMe.equals("no")) {
                corr = ac / bsIncr;
            } else {
                corr = ac;
            }


            a2.clear();
            line1 = new StringBuffer().append(line1)
                    .append(format("-", "-", strl1[0].length())).toString();

            line1 = new StringBuffer().append(line1)
                    .append(format("-", "-", strl1[1].length())).toString();

            line2 = new StringBuffer().append(line2)
                    .append(format("\u2014", "\u2014", strl1[0].length())).toString();

            line2 = new StringBuffer().append(line2)
                    .append(format("\u2014", "\u2014", strl1[1].length())).toString();

            // Header column order and widths must match the row text built in the loop; the two
            // adjustment columns sit between R.L and RMK and take their widths from strl1.
            sd = new StringBuffer()
                    .append(new StringBuffer()
                            .append(new StringBuffer()
                                    .append(new StringBuffer()
                                            .append(new StringBuffer()
                                                    .append(new StringBuffer()
                                                            .append(new StringBuffer()
                                                                    .append(new StringBuffer()
                                                                            .append(new StringBuffer()
                                                                                    .append(new StringBuffer()
                                                                                            .append(new StringBuffer().append(format("POINTS", " ", strl[0].length()))
                                                                                                    .append(format("L(m)", " ", strl[1].length())).toString())
                                                                                            .append(format("C(m)", " ", strl[2].length())).toString())
                                                                                    .append(format("R(m)", " ", strl[3].length())).toString())
                                                                            .append(format("B.S(m)", " ", strl[4].length())).toString())
                                                                    .append(format("I.S(m)", " ", strl[5].length())).toString())
                                                            .append(format("F.S(m)", " ", strl[6].length())).toString())
                                                    .append(format("H.I(m)", " ", strl[7].length())).toString())
                                            .append(format("R.L(m)", " ", strl[8].length())).toString())
                                    .append(format("Adj(m)", " ", strl1[0].length())).toString())
                            .append(format("Adj R.L(m)", " ", strl1[1].length())).toString())
                    .append(format("RMK", " ", strl[9].length())).toString();

            {
                {

                    sb1.append(space);
                    sb1.append(FileAction.size(leveling_type, sd.length()));
                    sb1.append(space);

                    // job must hold at least five lines, or this throws
                    // ArrayIndexOutOfBoundsException.
                    String[] properties = job.split("\n");
                    sb1.append(new StringBuffer().append(new StringBuffer().append(space).append(line2).toString()).append(space).toString());

                    sb1.append(Bold(properties[0], properties[0].length()));
                    sb1.append(space);

                    sb1.append(Bold(properties[1], properties[1].length()));
                    sb1.append(space);

                    sb1.append(Bold(properties[2], properties[2].length()));
                    sb1.append(space);

                    sb1.append(Bold(properties[3], properties[3].length()));
                    sb1.append(space);

                    sb1.append(Bold(properties[4], properties[4].length()));
                    sb1.append(space);

                    sb1.append(new StringBuffer().append(new StringBuffer().append(space).append(line2).toString()).append(space).toString());

                    sb1.append(Bold(sd, sd.length()));
                    sb1.append(space);
                    sb1.append(new StringBuffer().append(line2).append(space).toString());

                    // bs counts back sights up to the current change point, starting at 1 for the
                    // setup on the benchmark; rt is the index in a2 of the latest centre record
                    // and stays -1 until one exists.
                    int bs = 1;
                    rt = -1;
                    String firstMidDistance = "";

                    // Each a1 entry must split into at least ten fields in the order station, L,
                    // C, R, B.S, I.S, F.S, H.I, R.L, remark; fewer fields throw.
                    for (int miss = 0; miss < a1.size(); miss++) {

                        String[] combination = a1.get(miss).split("bchat-----ulzi-----bchat");
                        stn = combination[0].trim();
                        L = combination[1].trim();
                        C = combination[2].trim();
                        R = combination[3].trim();
                        BS = combination[4].trim();
                        IS = combination[5].trim();
                        FS = combination[6].trim();
                        H = combination[7].trim();
                        Ri = combination[8].trim();
                        Rmk = combination[9].trim();

                        // The last non-empty centre distance carries forward to rows that leave C
                        // blank.
                        if (!C.isEmpty()) {
                            firstMidDistance = C;
                        }
                        String direction;
                        // The first row is the benchmark: its adjusted level is the benchmark
                        // itself, and it shows a zero adjustment signed opposite to the
                        // misclosure.
                        if (miss == 0) {
                            if (corr >= 0) {
                                direction = "-0.000";
                            } else {
                                direction = "+0.000";
                            }
                            Fri = bm;

                        } else {

                            // Spread the misclosure per back sight, or in proportion to the centre distance
                            if (readMe.equals("no")) {
                                // Per back sight mode, the correction grows by one share for each
                                // back sight. For example, ac 0.006 over bsIncr 3 gives corr
                                // 0.002: rows up to and including the next change point get
                                // -0.002, and rows after it get -0.004.
                                mcorr = -1 * bs * ((Double) new Double(corr));
                            } else {
                                // Distance mode makes the correction proportional to the carried
                                // centre distance. For example, corr 0.010 with distance 40 and
                                // SCS 200 gives -0.002. firstMidDistance must already be numeric
                                // here, so a row before any centre reading throws
                                // NumberFormatException.
                                mcorr = -1 * (Double) new Double(corr) * ((Double) new Double(firstMidDistance) / SCS);
                            }

                            String prefix = "";
                            // DecimalFormat already prints the minus sign, so only positive values
                            // need "+".
                            if (mcorr > 0) {
                                prefix = "+";
                            }

                            direction = new StringBuffer().append(prefix).append(df.format(mcorr)).toString();
                            // Ri must parse as a number on every row after the first.
                            double correctedLevel = (Double) new Double(Ri) + mcorr;
                            Fri = df.format(correctedLevel);

                            // bs is counted after this row's correction, so a change point still
                            // takes the previous share and only later rows take the next.
                            if (!BS.isEmpty()) {
                                bs = bs + 1;

                            }

                        }

                        // A thin rule separates data rows; there is none above the first.
                        if (miss > 0) {
                            sb1.append(new StringBuffer().append(line1).append(space).toString());
                        }
                        sb1.append(new StringBuffer()
                                .append(new StringBuffer()
                                        .append(new StringBuffer()
                                                .append(new StringBuffer()
                                                        .append(new StringBuffer()
                                                                .append(new StringBuffer()
                                                                        .append(new StringBuffer()
                                                                                .append(new StringBuffer()
                                                                                        .append(new StringBuffer().append(format(stn, " ", strl[0].length()))
                                                                                                .append(format(L, " ", strl[1].length())).toString())
                                                                                        .append(format(C, " ", strl[2].length())).toString())
                                                                                .append(format(R, " ", strl[3].length())).toString())
                                                                        .append(format(BS, " ", strl[4].length())).toString())
                                                                .append(format(IS, " ", strl[5].length())).toString())
                                                        .append(format(FS, " ", strl[6].length())).toString())
                                                .append(format(H, " ", strl[7].length())).toString())
                                        .append(format(Ri, " ", strl[8].length())).toString()).toString());
                        // Only the adjustment and adjusted-level cells go through Color.
                        sb1.append(Color(new StringBuffer().append(format(direction, " ", strl1[0].length()))
                                .append(format(Fri, " ", strl1[1].length())).toString()));

                        sb1.append(new StringBuffer().append(format(Rmk, " ", strl[9].length())).append("\n").toString());

                        l++;
                        // Row l + 6 puts the first data row directly after header row 6.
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
                        e.cell(direction, 9);
                        e.cell(Fri, 10);
                        e.cell(Rmk, 11);

                        String adjustedLevelTag = new StringBuffer().append(new StringBuffer()
                                .append(" ")
                                .append("dide-----ulzidv-----dide").toString())
                                .append(Fri).toString();


                        // A centre reading opens a new a2 record, and later left and right
                        // readings are appended to it. Each part has five fields: station, tagged
                        // adjusted level, C, L and R.
                        if (!C.isEmpty()) {
                            String private_record = new StringBuffer()
                                    .append(new StringBuffer()
                                            .append(new StringBuffer()
                                                    .append(new StringBuffer()
                                                            .append(new StringBuffer()
                                                                    .append(new StringBuffer()
                                                                            .append(new StringBuffer()
                                                                                    .append(new StringBuffer().append(stn).append("bchat-----ulzi-----bchat").toString())
                                                                                    .append(adjustedLevelTag).toString())
                                                                            .append("bchat-----ulzi-----bchat").toString())
                                                                    .append(C).toString())
                                                            .append("bchat-----ulzi-----bchat").toString())
                                                    .append("dsep-----ulzidv-----dsep").toString())
                                            .append("bchat-----ulzi-----bchat").toString())
                                    .append("dsep-----ulzidv-----dsep").toString();

                            // rt must advance with each add so the L and R branches append to this
                            // record.
                            rt = rt + 1;
                            a2.add(private_record);
                        }
                        // An L or R reading needs an earlier centre record; while rt is still -1,
                        // a2.set throws IndexOutOfBoundsException.
                        if (!L.isEmpty()) {

                            // The placeholder fills unused slots so that a later split keeps the
                            // field count, since String.split drops trailing empty strings.
                            R = "dsep-----ulzidv-----dsep";
                            C = "dsep-----ulzidv-----dsep";
                            String private_record = new StringBuffer()
                                    .append(new StringBuffer()
                                            .append(new StringBuffer()
                                                    .append(new StringBuffer()
                                                            .append(new StringBuffer()
                                                                    .append(new StringBuffer()
                                                                            .append(new StringBuffer()
                                                                                    .append(new StringBuffer()
                                                                                            .append(new StringBuffer().append("bchat-----ulzi-----bchat").append(stn).toString())
                                                                                            .append("bchat-----ulzi-----bchat").toString())
                                                                                    .append(adjustedLevelTag).toString())
                                                                            .append("bchat-----ulzi-----bchat").toString())
                                                                    .append(C).toString())
                                                            .append("bchat-----ulzi-----bchat").toString())
                                                    .append(L).toString())
                                            .append("bchat-----ulzi-----bchat").toString())
                                    .append(R).toString();

                            a2.set(rt, new StringBuffer().append(a2.get(rt)).append(private_record).toString());
                            // Clearing R skips the right-offset branch, so a row with both offsets
                            // records only L.
                            R = "";
                        }
                        // Same layout as the left part, with the reading in the last slot.
                        if (!R.isEmpty()) {

                            L = "dsep-----ulzidv-----dsep";
                            C = "dsep-----ulzidv-----dsep";
                            String private_record = new StringBuffer()
                                    .append(new StringBuffer()
                                            .append(new StringBuffer()
                                                    .append(new StringBuffer()
                                                            .append(new StringBuffer()
                                                                    .append(new StringBuffer()
                                                                            .append(new StringBuffer()
                                                                                    .append(new StringBuffer()
                                                                                            .append(new StringBuffer().append("bchat-----ulzi-----bchat").append(stn).toString())
                                                                                            .append("bchat-----ulzi-----bchat").toString())
                                                                                    .append(adjustedLevelTag).toString())
                                                                            .append("bchat-----ulzi-----bchat").toString())
                                                                    .append(C).toString())
                                                            .append("bchat-----ulzi-----bchat").toString())
                                                    .append(L).toString())
                                            .append("bchat-----ulzi-----bchat").toString())
                                    .append(R).toString();

                            a2.set(rt, new StringBuffer().append(a2.get(rt)).append(private_record).toString());
                            L = "";
                        }

                    }


                }

            }

        }

    }

}

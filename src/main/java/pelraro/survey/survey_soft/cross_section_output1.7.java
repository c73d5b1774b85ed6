package pelraro.survey.survey_soft;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Activity that turns the rows in ar into a cross-section levelling table. Computation runs in the
 * both task below.
 */
public class cross_section_output1 extends Activity {
    private double k;
    private int common_diff;
    private int bsIncr;
    private ArrayList<String> ar;
    private String readMe;
    private String job;
    private String leveling_type;
    private String FBM;
    private int size;
    private String strl[];
    private ArrayList<String> sb;
    private ArrayList<String> a;
    private LinearLayout l;
    private float w = 0;

    /**
     * Raw AsyncTask whose doInBackground only calls Calculate. Calculate writes the activity's
     * fields sb, a, strl and leveling_type from the worker thread, so they hold complete results
     * only once the task has finished.
     */
    private class both extends AsyncTask {
        double DR;
        private ArrayList<String> a1;
        private ArrayList<String> a2;
        private excel e;
        private ArrayList<String> sb1;
        String sd;
        String sl;
        String stn;
        int l = 0;
        int rt = -1;
        private String[] strlB;
        DecimalFormat df;
        double BenchMark;
        double SBS;
        double SFS;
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
        String RI;
        String FA;
        String sf;
        boolean bSig;
        private double b;
        private double ac;
        private int i;
        private int ix;
        private int clx;
        private String cxx;

        @Override
        protected Object doInBackground(Object... params) {
            Calculate();
            return null;
        }

        private void Calculate() {
            // strl now refers to the same array as strlB, so the column-width updates below land
            // in that array too.
            strl = strlB;

            leveling_type = "CROSS SECTION LEVELING COMPUTATION BY BOTH METHOD";
            sb1 = new ArrayList<String>();
            sb = new ArrayList<String>();
            a1 = new ArrayList<String>();
            a2 = new ArrayList<String>();

            String points[];

            // Drops the first three entries of ar itself, not a copy. Every index and the z cycle
            // below count from the shortened list, and a second run of Calculate would drop three
            // more.
            ar.remove(0);
            ar.remove(0);
            ar.remove(0);

            // job must have at least five lines, because the first five are copied into sb and
            // into sheet rows 0 to 4.
            points = job.split("\n");

            sb.add(points[0]);
            sb.add(points[1]);
            sb.add(points[2]);
            sb.add(points[3]);
            sb.add(points[4]);

            e = new excel();

            e.setColumnWidth(3000);
            e.initialise("Cross section Leveling data");

            // Each of these five lines must contain the separator, or contentsArray[1] throws.
            // Sheet row 5 stays blank and row 6 holds the column titles.
            for (int k = 0; k <= 4; k++) {
                String contentsArray[] = points[k].split("bchat-----ulzi-----bchat");
                e.row(k);
                e.cell(contentsArray[0], 0);
                e.cell(contentsArray[1], 1);
            }

            sd = new StringBuffer().append("POINTS").append("bchat-----ulzi-----bchat").append("L(m)")
                    .append("bchat-----ulzi-----bchat").append("C(m)").append("bchat-----ulzi-----bchat").append("R(m)")
                    .append("bchat-----ulzi-----bchat").append("B.S(m)").append("bchat-----ulzi-----bchat").append("I.S(m)")
                    .append("bchat-----ulzi-----bchat").append("F.S(m)").append("bchat-----ulzi-----bchat").append("RISE(m)")
                    .append("bchat-----ulzi-----bchat").append("FALL(m)").append("bchat-----ulzi-----bchat").append("H.I(m)")
                    .append("bchat-----ulzi-----bchat").append("R.L(m)").append("bchat-----ulzi-----bchat").append("RMK")
                    .toString();
            sb1.add(sd);

            e.row(6);
            e.cell("POINTS", 0);
            e.cell("L(m)", 1);
            e.cell("C(m)", 2);
            e.cell("R(m)", 3);
            e.cell("B.S(m)", 4);
            e.cell("I.S(m)", 5);
            e.cell("F.S(m)", 6);
            e.cell("Rise(m)", 7);
            e.cell("Fall(m)", 8);
            e.cell("H.I(m)", 9);
            e.cell("R.L(m)", 10);
            e.cell("RMK", 11);

            // z is incremented before the switch and starts at 0, so entry i is handled as column
            // (i + 1) % common_diff. With common_diff = 8, entries 0 to 6 are columns 1 to 7 and
            // entry 7 is column 0. Column 7 finishes a record, so common_diff must be at least 8,
            // and columns past 7 fall to default.
            for (i = 0; i < ar.size(); i++) {
                // z is the column of the current cell within a row of common_diff cells
                z++;
                if (z == common_diff) {
                    z = 0;
                }

                sl = ar.get(i);

                // Only columns 4, 5 and 6 (B.S, I.S, F.S) are parsed into s. An empty reading
                // counts as 0, and a non-numeric one throws NumberFormatException.
                if (z > 3 && z < 7) {
                    if (sl.equals("")) {
                        s = 0d;
                    } else {
                        s = new Double(sl);
                    }
                }

                switch (z) {

                    case 0:
                        stn = sl;
                        bSig = false;
                        break;

                    case 1:
                        L = sl;
                        break;

                    case 2:
                        C = sl;
                        if (!sl.equals("")) {
                            // SCS is overwritten, not summed. It keeps the last non-empty C value,
                            // which later serves as the level length K in metres.
                            SCS = new Double(C);
                        }
                        break;

                    case 3:
                        R = sl;
                        break;

                    case 4:
                        if (!sl.equals("")) {
                            // bsIncr counts back sights, i.e. instrument set ups. It is the K of
                            // the set-up misclosure formula.
                            bsIncr++;
                            SBS += s;
                            BS = df.format(s);
                            // Provisional. Column 7 reformats Ri after this record's rise or fall
                            // has been applied.
                            Ri = df.format(Rl);
                        } else {
                            BS = sf;
                        }
                        break;

                    case 5:
                        if (!sl.equals("")) {
                            IS = df.format(s);

                            if (bSig == false) {
                                H = sf;
                            }

                            // Entry i - 1 - common_diff is column 4 (B.S) of the previous record.
                            // This needs at least one earlier record, because ar.get throws for a
                            // negative index. Rise is the earlier reading minus this one, e.g.
                            // 1.250 - 0.980 = 0.270 rise, so Rl grows by 0.270.
                            String intReading = ar.get((i - 1) - common_diff);

                            if (!intReading.isEmpty()) {
                                double fsForCalc = new Double(intReading);
                                w = fsForCalc - s;
                                if (w >= 0) {
                                    Rise = w;
                                    RI = df.format(Rise);
                                    Fall = 0;
                                    FA = "";
                                    Rl += Rise;
                                    SRIS += Rise;
                                } else {
                                    Fall = Math.abs(w);
                                    FA = df.format(Fall);
                                    Rise = 0;
                                    RI = "";
                                    Rl -= Fall;
                                    SFAS += Fall;
                                }
                            }

                            // Entry i - common_diff is column 5 (I.S) of the previous record. When
                            // both earlier readings are present, each adds its own rise or fall to
                            // Rl.
                            String toString = ar.get(i - common_diff);

                            if (!toString.isEmpty()) {
                                double lr = new Double(toString);
                                w = lr - s;
                                if (w >= 0) {
                                    Rise = w;
                                    RI = df.format(Rise);
                                    Fall = 0;
                                    FA = "";
                                    Rl += Rise;
                                    SRIS += Rise;
                                } else {
                                    Fall = Math.abs(w);
                                    FA = df.format(Fall);
                                    Rise = 0;
                                    RI = "";
                                    Rl -= Fall;
                                    SFAS += Fall;
                                }
                            }
                        } else {
                            IS = sf;
                        }

                        break;

                    case 6:

                        if (!sl.equals("")) {
                            FS = df.format(s);
                            SFS += s;
                            // Entries i - 2 - common_diff and i - 1 - common_diff are the previous
                            // record's B.S and I.S. Each non-empty one gives a rise or fall
                            // against this F.S.
                            String fsNextTowardse = ar.get((i - 2) - common_diff);
                            if (!fsNextTowardse.isEmpty()) {
                                double fsForCalc = new Double(fsNextTowardse);
                                w = fsForCalc - s;
                                if (w >= 0) {
                                    Rise = w;
                                    RI = df.format(Rise);
                                    Fall = 0;
                                    FA = "";
                                    Rl += Rise;
                                    SRIS += Rise;
                                } else {
                                    Fall = Math.abs(w);
                                    FA = df.format(Fall);
                                    Rise = 0;
                                    RI = "";
                                    Rl -= Fall;
                                    SFAS += Fall;
                                }
                            }

                            String r = ar.get((i - 1) - common_diff);

                            if (!r.isEmpty()) {
                                double fsForCalc = new Double(r);
                                w = fsForCalc - s;
                                if (w >= 0) {
                                    Rise = w;
                                    RI = df.format(Rise);
                                    Fall = 0;
                                    FA = "";
                                    Rl += Rise;
                                    SRIS += Rise;
                                } else {
                                    Fall = Math.abs(w);
                                    FA = df.format(Fall);
                                    Rise = 0;
                                    RI = "";
                                    Rl -= Fall;
                                    SFAS += Fall;
                                }
                            }

                            // The previous record's F.S is used only when that record had no B.S.
                            String distancePoint = ar.get(i - common_diff);
                            if (!distancePoint.isEmpty() && fsNextTowardse.isEmpty()) {
                                double lr = new Double(distancePoint);
                                w = lr - s;
                                if (w >= 0) {
                                    Rise = w;
                                    RI = df.format(Rise);
                                    Fall = 0;
                                    FA = "";
                                    Rl += Rise;
                                    SRIS += Rise;
                                } else {
                                    Fall = Math.abs(w);
                                    FA = df.format(Fall);
                                    Rise = 0;
                                    RI = "";
                                    Rl -= Fall;
                                    SFAS += Fall;
                                }
                            }
                        } else {
                            FS = sf;
                        }

                        break;

                    case 7:

                        // Reformatted here so R.L includes the rise or fall from this record's I.S
                        // or F.S.
                        Ri = df.format(Rl);

                        // BS holds df's formatted text, which is parsed back, so df's output must
                        // be readable by Double. H.I is this record's R.L plus its back sight.
                        if (!BS.equals(sf)) {
                            HI = Rl + new Double(BS);
                            H = df.format(HI);
                        } else {
                            H = sf;
                        }

                        if (!sl.equals("")) {
                            Rmk = sl;
                        } else {
                            Rmk = sf;
                        }

                        // A record with no B.S, I.S or F.S shows the placeholder instead of an
                        // R.L.
                        if (FS.equals(sf) && BS.equals(sf) && IS.equals(sf)) {
                            Ri = sf;
                            FA = sf;
                        }

                        sb1.add(new StringBuffer().append(stn).append("bchat-----ulzi-----bchat").append(L)
                                .append("bchat-----ulzi-----bchat").append(C).append("bchat-----ulzi-----bchat").append(R)
                                .append("bchat-----ulzi-----bchat").append(BS).append("bchat-----ulzi-----bchat").append(IS)
                                .append("bchat-----ulzi-----bchat").append(FS).append("bchat-----ulzi-----bchat").append(RI)
                                .append("bchat-----ulzi-----bchat").append(FA).append("bchat-----ulzi-----bchat").append(H)
                                .append("bchat-----ulzi-----bchat").append(Ri).append("bchat-----ulzi-----bchat").append(Rmk).toString());

                        // Same fields as the sb1 row, each followed by a space.
                        a1.add(new StringBuffer().append(stn).append(" ").append("bchat-----ulzi-----bchat").append(L).append(" ")
                                .append("bchat-----ulzi-----bchat").append(C).append(" ").append("bchat-----ulzi-----bchat").append(R)
                                .append(" ").append("bchat-----ulzi-----bchat").append(BS).append(" ").append("bchat-----ulzi-----bchat")
                                .append(IS).append(" ").append("bchat-----ulzi-----bchat").append(FS).append(" ")
                                .append("bchat-----ulzi-----bchat").append(RI).append(" ").append("bchat-----ulzi-----bchat").append(FA)
                                .append(" ").append("bchat-----ulzi-----bchat").append(H).append(" ").append("bchat-----ulzi-----bchat")
                                .append(Ri).append(" ").append("bchat-----ulzi-----bchat").append(Rmk).append(" ").toString());
                        // l is incremented before use, so the first record goes to sheet row 7,
                        // just below the titles in row 6.
                        l++;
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
                        e.cell(Rmk, 11);
                        ix++;


                        // strl keeps, per column, the widest trimmed value seen so far with cxx
                        // appended. A column is replaced when its length plus clx exceeds the
                        // stored one.
                        if (stn.trim().length() + clx > strl[0].length()) {
                            strl[0] = new StringBuffer().append(stn.trim()).append(cxx).toString();
                        }
                        if (L.trim().length() + clx > strl[1].length()) {
                            strl[1] = new StringBuffer().append(L.trim()).append(cxx).toString();
                        }
                        if (C.trim().length() + clx > strl[2].length()) {
                            strl[2] = new StringBuffer().append(C.trim()).append(cxx).toString();
                        }
                        if (R.trim().length() + clx > strl[3].length()) {
                            strl[3] = new StringBuffer().append(R.trim()).append(cxx).toString();
                        }
                        if (BS.trim().length() + clx > strl[4].length()) {
                            strl[4] = new StringBuffer().append(BS.trim()).append(cxx).toString();
                        }
                        if (IS.trim().length() + clx > strl[5].length()) {
                            strl[5] = new StringBuffer().append(IS.trim()).append(cxx).toString();
                        }
                        if (FS.trim().length() + clx > strl[6].length()) {
                            strl[6] = new StringBuffer().append(FS.trim()).append(cxx).toString();
                        }
                        if (RI.trim().length() + clx > strl[7].length()) {
                            strl[7] = new StringBuffer().append(RI.trim()).append(cxx).toString();
                        }
                        if (FA.trim().length() + clx > strl[8].length()) {
                            strl[8] = new StringBuffer().append(FA.trim()).append(cxx).toString();
                        }
                        if (H.trim().length() + clx > strl[9].length()) {
                            strl[9] = new StringBuffer().append(H.trim()).append(cxx).toString();
                        }
                        if (Ri.trim().length() + clx > strl[10].length()) {
                            strl[10] = new StringBuffer().append(Ri.trim()).append(cxx).toString();
                        }
                        // The remark column's width is kept in strl[13], not strl[11].
                        if (Rmk.trim().length() + clx > strl[13].length()) {
                            strl[13] = new StringBuffer().append(Rmk.trim()).append(cxx).toString();
                        }

                        // Rf is the reduced level R.L prefixed with a space and a separator.
                        Rf = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(Ri).toString();

                        // Each record with a centre reading starts a new a2 row, and rt points at
                        // it.
                        if (!C.isEmpty()) {
                            String centreRow = new StringBuffer().append(stn).append("bchat-----ulzi-----bchat").append(Rf)
                                    .append("bchat-----ulzi-----bchat").append(C).append("bchat-----ulzi-----bchat")
                                    .append("dsep-----ulzidv-----dsep").append("bchat-----ulzi-----bchat")
                                    .append("dsep-----ulzidv-----dsep").toString();
                            rt++;
                            a2.add(centreRow);
                        }

                        if (!L.isEmpty()) {

                            // These are overwritten only after the record has gone to sb1, a1 and
                            // the sheet, so those keep the real values. Moving this earlier would
                            // print the placeholder there.
                            R = "dsep-----ulzidv-----dsep";
                            C = "dsep-----ulzidv-----dsep";

                            String sideRow = new StringBuffer().append("bchat-----ulzi-----bchat").append(stn)
                                    .append("bchat-----ulzi-----bchat").append(Rf).append("bchat-----ulzi-----bchat").append(C)
                                    .append("bchat-----ulzi-----bchat").append(L).append("bchat-----ulzi-----bchat").append(R)
                                    .toString();
                            // Appends to the latest centre row, so a centre record must come
                            // before any offset record. With rt still -1, a2.set throws.
                            a2.set(rt, new StringBuffer().append(a2.get(rt)).append(sideRow).toString());
                            // Clearing R makes the right-offset block skip, so a record with both
                            // L and R adds only its left row to a2.
                            R = "";
                        }

                        if (!R.isEmpty()) {

                            L = "dsep-----ulzidv-----dsep";
                            C = "dsep-----ulzidv-----dsep";

                            String sideRow = new StringBuffer().append("bchat-----ulzi-----bchat").append(stn)
                                    .append("bchat-----ulzi-----bchat").append(Rf).append("bchat-----ulzi-----bchat").append(C)
                                    .append("bchat-----ulzi-----bchat").append(L).append("bchat-----ulzi-----bchat").append(R)
                                    .toString();
                            a2.set(rt, new StringBuffer().append(a2.get(rt)).append(sideRow).toString());
                            L = "";
                        }
                        break;

                    default:
                        break;
                }
            }

            ix++;

            // The totals must also fit their columns, so the widths are widened for the sums of
            // B.S, F.S, rise and fall.
            if (strl[4].length() < df.format(SBS).length() + clx) {
                strl[4] = new StringBuffer().append(df.format(SBS)).append(cxx).toString();
            }

            if (strl[6].length() < df.format(SFS).length() + clx) {
                strl[6] = new StringBuffer().append(df.format(SFS)).append(cxx).toString();
            }

            if (strl[7].length() < df.format(SRIS).length() + clx) {
                strl[7] = new StringBuffer().append(df.format(SRIS)).append(cxx).toString();
            }

            if (strl[8].length() < df.format(SFAS).length() + clx) {
                strl[8] = new StringBuffer().append(df.format(SFAS)).append(cxx).toString();
            }

            // FBM is the closing bench mark. When it is empty, ac and b are not computed and the
            // adjustment text below is skipped.
            if (!FBM.isEmpty()) {
                double bm = new Double(FBM);
                // Rounds to three decimals, e.g. 12.34567 becomes 12.346.
                bm = Math.round(bm * 1000) / 1000.0;
                ac = Rl - bm;

                // allowable misclosure, by number of set ups or by level length
                if (readMe.equals("no")) {
                    // k is in mm per √K. For example, k = 12 and 4 set ups give 12 · 2 / 1000 =
                    // 0.024 m.
                    b = k * Math.sqrt(bsIncr) / 1000;
                } else {
                    // SCS is in metres and is turned into km. For example, k = 12 and SCS = 250
                    // give 12 · √0.25 · 0.001 = 0.006 m.
                    b = k * Math.sqrt(SCS / 1000) * 0.001;
                }

                double sumBsFf = SBS - SFS;
                DR = Rl - BenchMark;

                // Both strings come from df, so the arithmetic check compares at df's displayed
                // precision rather than exact doubles. correction() runs only when that check
                // passes and |ac| < b.
                if (df.format(sumBsFf).equals(df.format(DR)) && Math.abs(ac) < b) {
                    correction();
                }
            }

            // Recomputed so the printed check uses the values as they stand after the optional
            // correction() call.
            double sumBsFf = SBS - SFS;
            double sumRfFe = SRIS - SFAS;
            DR = Rl - BenchMark;

            String checkem = "=";
            String checkAdjust = "OK";

            if (!df.format(sumBsFf).equals(df.format(DR))) {
                checkem = "≠";
                checkAdjust = "Error";
            }

            // The record rows follow the five job lines added at the start.
            sb.addAll(sb1);

            a.addAll(a2);

            sd = new StringBuffer().append("dsep-----ulzidv-----dsep").append("∑ =").append("bchat-----ulzi-----bchat")
                    .append(" ").append("bchat-----ulzi-----bchat").append("bchat-----ulzi-----bchat").append(" ")
                    .append("bchat-----ulzi-----bchat").append(" ").append(df.format(SBS)).append("bchat-----ulzi-----bchat")
                    .append(" ").append("bchat-----ulzi-----bchat").append(df.format(SFS)).append("bchat-----ulzi-----bchat")
                    .append(df.format(SRIS)).append("bchat-----ulzi-----bchat").append(df.format(SFAS)).toString();
            sb.add(sd);

            // Totals go two rows below the last record, and the check rows start at l + 10.
            e.row(l + 8);
            e.cell("∑ =", 0);
            e.cell(df.format(SBS), 4);
            e.cell(df.format(SFS), 6);
            e.cell(df.format(SFAS), 7);
            e.cell(df.format(SRIS), 8);

            sd = new StringBuffer().append("CHECK").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append(df.format(SBS)).append(" ").append("dide-----ulzidv-----dide")
                    .append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide")
                    .append(df.format(SRIS)).append(" ").append("dide-----ulzidv-----dide").append("dide-----ulzidv-----dide")
                    .append(" ").append("dide-----ulzidv-----dide").append(df.format(Rl)).toString();
            sb.add(sd);

            e.row(l + 10);
            e.cell("CHECK", 0);
            e.cell(df.format(SBS), 4);
            e.cell(df.format(SFS), 6);
            e.cell(df.format(SFAS), 7);
            e.cell(df.format(SRIS), 8);
            e.cell(df.format(Rl), 9);

            sd = new StringBuffer().append("dst-----ulzidv-----dst").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append("–").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("–")
                    .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append("–").toString();
            sb.add(sd);

            sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append(df.format(SFS)).append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(df.format(SFAS))
                    .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append(df.format(BenchMark)).toString();
            sb.add(sd);

            sd = new StringBuffer().append("dst-----ulzidv-----dst").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append("=").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("=")
                    .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("=").toString();
            sb.add(sd);

            e.row(l + 11);
            e.cell(new StringBuffer().append("-").append(df.format(SFS)).toString(), 4);
            e.cell(new StringBuffer().append("-").append(df.format(SFS)).toString(), 7);
            e.cell(new StringBuffer().append("-").append(df.format(BenchMark)).toString(), 10);

            // The adjustment text is only written when a closing bench mark exists and ΣBS − ΣFS
            // matches R.L minus BenchMark. Otherwise only the plain check row is written.
            if (!FBM.isEmpty() && !checkAdjust.equals("Error")) {

                // Compares the size of the misclosure. ac itself keeps its sign when printed.
                if (Math.abs(ac) < b) {

                    String checkRow = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(df.format(sumBsFf)).append("dide-----ulzidv-----dide")
                            .append(" ").append("dide-----ulzidv-----dide").append(checkem).append("dide-----ulzidv-----dide")
                            .append(df.format(sumRfFe)).append("dide-----ulzidv-----dide").append(" ").append(checkem)
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append(df.format(DR)).append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append(" ").append(checkAdjust).toString();
                    sb.add(checkRow);

                    e.row(l + 12);
                    e.cell(new StringBuffer().append(" ").append(df.format(sumBsFf)).toString(), 4);
                    e.cell(new StringBuffer().append("                  ").append(checkem).toString(), 5);
                    e.cell(df.format(sumRfFe), 7);
                    e.cell(new StringBuffer().append("          ").append(checkem).toString(), 9);
                    e.cell(df.format(DR), 10);
                    e.cell(new StringBuffer().append(" ").append(checkAdjust).toString(), 13);

                } else {

                    String checkRow = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(df.format(sumBsFf)).append("dide-----ulzidv-----dide")
                            .append(" ").append("dide-----ulzidv-----dide").append(checkem).append("dide-----ulzidv-----dide")
                            .append(df.format(sumRfFe)).append("dide-----ulzidv-----dide").append(checkem)
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide")
                            .append(df.format(DR)).append("dide-----ulzidv-----dide").append(checkAdjust).toString();
                    sb.add(checkRow);

                    e.row(l + 12);
                    e.cell(new StringBuffer().append(" ").append(df.format(sumBsFf)).toString(), 4);
                    e.cell(new StringBuffer().append("                  ").append(checkem).toString(), 5);
                    e.cell(df.format(sumRfFe), 7);
                    e.cell(new StringBuffer().append("          ").append(checkem).toString(), 8);
                    e.cell(df.format(DR), 10);
                    e.cell(new StringBuffer().append(" ").append(checkAdjust).toString(), 11);
                }

                // Built every time but only printed on the set-up branch.
                String allowableBySetUps = new StringBuffer().append("EA = ±").append(k).append("√K(mm) = ±").append(k)
                        .append("√").append(bsIncr).append("mm = ±").append(df.format(b)).append("m").toString();

                sd = new StringBuffer().append("ADJUSTMENT:").append("dide-----ulzidv-----dide").append(" ")
                        .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                        .append("dide-----ulzidv-----dide").append("Level network = closed level").toString();
                sb.add(sd);

                sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                        .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                        .append("dide-----ulzidv-----dide").append("Last bench mark: FL= ").append(FBM).append("m").toString();
                sb.add(sd);

                // readMe is tested against "no" here and at b, but against "yes" below, so it is
                // expected to be exactly one of the two.
                if (readMe.equals("no")) {

                    sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append("No of set up: K = ").append(bsIncr).toString();

                } else {

                    sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append("Level length: K = ").append(df.format(SCS)).append("m")
                            .toString();
                }
                sb.add(sd);

                if (readMe.equals("yes")) {

                    String allowableByLength = new StringBuffer().append("EA = ±(").append(k).append("√K)mm = ±(").append(k)
                            .append("√").append(df.format(SCS / 1000)).append(")mm").toString();

                    sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append("Allowable misclosure: ").append(allowableByLength)
                            .toString();
                    sb.add(sd);

                    // Gives the allowable misclosure first in mm at df's precision, then b in
                    // metres to four decimals.
                    String allowableValue = new StringBuffer().append(" = ±").append(df.format(k * Math.sqrt(SCS / 1000)))
                            .append("mm = ±").append(new DecimalFormat("0.0000").format(b)).append("m").toString();

                    sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append("Allowable misclosure: ").append(allowableValue)
                            .toString();
                    sb.add(sd);

                } else {

                    sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append("Allowable misclosure: ").append(allowableBySetUps)
                            .toString();
                    sb.add(sd);
                }

                sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                        .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                        .append("dide-----ulzidv-----dide").append("Actual misclosure: EC = L.RL - FL = ")
                        .append(df.format(Rl)).append(" - ").append(FBM).append(" = ").append(df.format(ac)).append("m")
                        .toString();
                sb.add(sd);

                if (Math.abs(ac) < b) {

                    sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append("EC < EA; ").append(df.format(ac)).append("m < ±")
                            .append(df.format(b)).append("m   ok...").toString();
                    sb.add(sd);

                    sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append("The error can be adjusted.").toString();
                    sb.add(sd);

                } else {

                    sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append("EC >= EA; ").append(df.format(ac)).append(" >= ±")
                            .append(df.format(b)).append("   error...").toString();
                    sb.add(sd);

                    sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append("The error can't be adjusted.").toString();
                    sb.add(sd);

                }
            } else {

                String checkRow = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                        .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                        .append("dide-----ulzidv-----dide").append(df.format(sumBsFf)).append("dide-----ulzidv-----dide")
                        .append(" ").append("dide-----ulzidv-----dide").append(checkem).append("dide-----ulzidv-----dide")
                        .append(df.format(sumRfFe)).append("dide-----ulzidv-----dide").append(checkem)
                        .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide")
                        .append(df.format(DR)).append("dide-----ulzidv-----dide").append(checkAdjust).toString();
                sb.add(checkRow);

                e.row(l + 12);
                e.cell(new StringBuffer().append(" ").append(df.format(sumBsFf)).toString(), 4);
                e.cell(new StringBuffer().append("                  ").append(checkem).toString(), 5);
                e.cell(df.format(sumRfFe), 7);
                e.cell(new StringBuffer().append("          ").append(checkem).toString(), 8);
                e.cell(df.format(DR), 10);
                e.cell(new StringBuffer().append(" ").append(checkAdjust).toString(), 11);
            }

            // Called only after every sheet row has been written.
            process_file(e);
        }
    }
}

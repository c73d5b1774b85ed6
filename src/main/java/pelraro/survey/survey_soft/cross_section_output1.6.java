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

    // Rise and fall computation of the cross section readings.
    private class RF extends AsyncTask<String, String, String> {
        private String Fri;
        private ArrayList<String> a1;
        private ArrayList<String> a2;
        private excel e;
        private ArrayList<String> sb1;
        String sd;
        String stn;
        ProgressDialog progress = new ProgressDialog(cross_section_output1.this);
        DecimalFormat df = new DecimalFormat("0.000");
        private String[] strlR;
        String sf;
        int l;
        int rt;
        double mcorr;
        double BenchMark;
        String bm;
        double SCS;
        double SBS;
        double SFS;
        double SRIS;
        double SIS;
        double SFAS;
        double FRl;
        double LRL;
        double Rl;
        double Rise;
        double w;
        double Fall;
        double BSS;
        double ISS;
        double FSS;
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
        boolean equal;
        boolean open;
        String newline;
        int no;
        private double b;
        private double corr;
        private double ac;
        private int i;
        private int ix;
        private int clx;
        private String cxx;
        boolean bSig;

        // Spreads the closing error over the readings and writes the adjusted table.
        private void correction() {
            adjustment = true;
            rt = -1;
            // The header goes on row 6. l is raised before each write, so data starts on row 7.
            e.row(6);
            l = 0;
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
            e.cell("ADJ(m)", 10);
            e.cell("ADJ R.L(m)", 11);
            e.cell("RMK", 12);
            // Both lists are cleared so a repeated call does not duplicate rows.
            sb1.clear();
            a2.clear();
            // Both branches give the closing error ac a per-step or total share, and readMe must
            // not be null. For example, ac = 0.012 with bsIncr = 4 gives corr = 0.003.
            if (readMe.equals("no")) {
                corr = ac / bsIncr;
            } else {
                corr = ac;
            }
            sd = "POINTS" + "bchat-----ulzi-----bchat" + "L(m)" + "bchat-----ulzi-----bchat" + "C(m)"
                    + "bchat-----ulzi-----bchat" + "R(m)" + "bchat-----ulzi-----bchat" + "B.S(m)"
                    + "bchat-----ulzi-----bchat" + "I.S(m)" + "bchat-----ulzi-----bchat" + "F.S(m)"
                    + "bchat-----ulzi-----bchat" + "RISE(m)" + "bchat-----ulzi-----bchat" + "FALL(m)"
                    + "bchat-----ulzi-----bchat" + "R.L(m)" + "bchat-----ulzi-----bchat" + "ADJ(m)"
                    + "bchat-----ulzi-----bchat" + "ADJ R.L(m)" + "bchat-----ulzi-----bchat" + "RMK";
            sb1.add(sd);
            int i = 1;
            for (int i1 = 0; i1 < a1.size(); i1++) {
                df = new DecimalFormat("0.000");
                // Every row must split into at least 11 fields, or the reads below throw.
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
                Ri = ss[9].trim();
                Rmk = ss[10].trim();
                String s;
                // The first row is the benchmark, so it stays at bm with a zero adjustment. The
                // sign is written opposite to corr.
                if (i1 == 0) {
                    if (corr < 0) {
                        s = "+0.000";
                    } else {
                        s = "-0.000";
                    }
                    Fri = bm;
                } else {
                    // In the "no" case the adjustment grows by one corr per change point: with
                    // corr = 0.003 the rows give -0.003, then -0.006 after the next B.S row.
                    // Otherwise each row takes the share ac * C / SCS of its C value.
                    if (readMe.equals("no")) {
                        mcorr = -1 * i * corr;
                    } else {
                        mcorr = -1 * ac * new Double(C) / SCS;
                    }
                    String s1 = "";
                    // Only a positive adjustment needs a "+"; DecimalFormat already writes "-" for
                    // negatives, and zero gets no sign.
                    if (mcorr > 0) {
                        s1 = "+";
                    }
                    s = s1 + df.format(mcorr);
                    FRl = new Double(Ri) + mcorr;
                    df = new DecimalFormat("0.000");
                    Fri = df.format(FRl);
                    // i is raised after the row has used it, so a B.S row keeps the current
                    // multiple and the rows after it take the next one.
                    if (!BS.isEmpty()) {
                        i++;
                    }
                }
                sb1.add(stn + " " + "bchat-----ulzi-----bchat" + L + " " + "bchat-----ulzi-----bchat" + C + " "
                        + "bchat-----ulzi-----bchat" + R + " " + "bchat-----ulzi-----bchat" + BS + " "
                        + "bchat-----ulzi-----bchat" + IS + " " + "bchat-----ulzi-----bchat" + FS + " "
                        + "bchat-----ulzi-----bchat" + RI + " " + "bchat-----ulzi-----bchat" + FA + " "
                        + "bchat-----ulzi-----bchat" + Ri + " " + "bchat-----ulzi-----bchat" + s + " "
                        + "bchat-----ulzi-----bchat" + Fri + " " + "bchat-----ulzi-----bchat" + Rmk);
                // The width strings hold the longest value plus cxx, whose length is clx (5 for
                // "extra"), so one longer value widens the column.
                if (s.trim().length() + clx > strl[9].length()) {
                    strl[9] = s.trim() + cxx;
                }
                if (Fri.length() + clx > strl[8].length()) {
                    strl[10] = Fri.trim() + cxx;
                }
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
                e.cell(Ri, 9);
                e.cell(s, 10);
                e.cell(Fri, 11);
                e.cell(Rmk, 12);
                // The record carries the unadjusted R.L. Ri, not the adjusted Fri.
                Rf = " " + "dide-----ulzidv-----dide" + Ri;
                // A centre reading opens a new record; left and right readings are appended to it.
                if (!C.isEmpty()) {
                    String s1 = stn + "bchat-----ulzi-----bchat" + Rf + "bchat-----ulzi-----bchat" + C
                            + "bchat-----ulzi-----bchat" + "dsep-----ulzidv-----dsep"
                            + "bchat-----ulzi-----bchat" + "dsep-----ulzidv-----dsep";
                    rt++;
                    a2.add(s1);
                }
                if (!L.isEmpty()) {
                    // Placeholders fill the empty slots so every appended segment has the same
                    // field count.
                    R = "dsep-----ulzidv-----dsep";
                    C = "dsep-----ulzidv-----dsep";
                    String s1 = "bchat-----ulzi-----bchat" + stn + "bchat-----ulzi-----bchat" + Rf
                            + "bchat-----ulzi-----bchat" + C + "bchat-----ulzi-----bchat" + L
                            + "bchat-----ulzi-----bchat" + R;
                    a2.set(rt, a2.get(rt) + s1);
                    // R was just set to the placeholder, so it must be cleared here or the R
                    // branch below would append a second segment for the same row.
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
            df = new DecimalFormat("0.000");
        }

        @Override
        protected void onPreExecute() {
            leveling_type = "CROSS SECTION LEVELING COMPUTATION BY RISE AND FALL METHOD";
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("Computation in progress");
            // The dialog cannot be dismissed while the computation runs.
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // A failure is handed to onPostExecute as the exception message; success returns null.
            try {
                Calculate();
            } catch (Exception e) {
                return e.getMessage();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... message) {
            Toast.makeText(cross_section_output1.this, message[0], Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(String results) {
            progress.dismiss();
            path.setText(getpath);
            Toast.makeText(getApplicationContext(), "Computation is now exported to Excel file", Toast.LENGTH_LONG).show();
            setZoom();
            getview();
            a.add(Hi);
            a.add(df.format(BenchMark));
        }

        public RF() {
            strlR = new String[]{"Points extra", "L(m)", "C(m)", "R(m)", "B.S(m) extra", "I.S(m) extra",
                    "F.S(m) extra", "RISE(m) extra", "FALL(m) extra", "R.L(m) extra", "ADJ(m) extra",
                    "ADJ R.L(m) extra", "Rmk extra"};
            sf = " ";
            l = 0;
            // Starting at -1 makes the first C row open record 0.
            rt = -1;
            mcorr = 0.0;
            // ar must hold at least two entries, and entry 1 must parse as a number or the task
            // cannot be built. The start R.L. values FRl and Rl both begin at this benchmark.
            BenchMark = new Double(ar.get(1));
            bm = df.format(BenchMark);
            SCS = 0;
            SBS = 0.0;
            SFS = 0.0;
            SRIS = 0.0;
            SIS = 0;
            SFAS = 0.0;
            FRl = BenchMark;
            LRL = 0.0;
            Rl = FRl;
            Rise = 0.0;
            w = 0.0;
            Fall = 0.0;
            BSS = 0.0;
            ISS = 0.0;
            FSS = 0.0;
            s = 0.0;
            z = -1;
            L = "";
            C = "";
            R = "";
            Rf = "";
            BS = "";
            FS = "";
            IS = "";
            RI = "";
            FA = "";
            Ri = "" + Rl;
            Rmk = "";
            equal = true;
            open = false;
            newline = "\n";
            no = 0;
            b = 0;
            corr = 0;
            ac = 0;
            i = 0;
            ix = -1;
            // clx must stay equal to the length of cxx.
            clx = 5;
            cxx = "extra";
            bSig = false;
        }
    }

    private class both extends AsyncTask {
        double ADR;
        double DR;
        private String Fri;
        private ArrayList<String> a1;
        private ArrayList<String> a2;
        private double corr;
        double corrCnst;
        double[] d;
        private excel e;
        String f;
        String mCr;
        double mcorr;
        private ArrayList<String> sb1;
        String sd;
        String[] sh;
        String sl;
        String stn;
        String strC;
        double strcorr;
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

        @Override
        protected void onPreExecute() {
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog is scaled to the number of entries in ar, and unlike RF this one can be
            // cancelled.
            progress.setMax(ar.size());
            progress.setMessage("Computation in progress");
            progress.setCancelable(true);
            progress.show();
        }
    }
}

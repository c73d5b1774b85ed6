package pelraro.survey.survey_soft;

import android.app.Activity;
import android.os.AsyncTask;
import java.text.DecimalFormat;
import java.util.ArrayList;

// This class shows the output of Leveling table

public class cross_section_output extends Activity {

    // Variables
    private ArrayList<String> ar;
    private String leveling_type;

    private int i;
    private int common_diff = 8;

    private int size = 0;

    // Class for computation for both method
    private class both extends AsyncTask {

        // Variables for different cycles
        DecimalFormat df = new DecimalFormat("0.000");

        double SBS = 0;
        double SFS = 0;
        double HI = 0;
        double Rl = BenchMark;
        double w = 0;

        double s = 0;
        /**
         * Starts at -1 so the first increment puts the first cell in column 0.
         */
        int z = -1;

        // Strings for dispalying the values
        String stn = "";
        String BS = "";
        String FS = "";
        String IS = "";
        String L;
        String C;
        String R;
        String H = "";
        String Ri = Rl + "";
        String Rmk = "";

        // variables for computation
        double SRIS = 0;
        double SFAS = 0;
        double Rise = 0;
        double Fall = 0;

        String RI = "";
        String FA = "";

        // Current reading as text
        String sl;
        String sf = " ";

        // Flag to hold the height of isntrument to null condition
        boolean bSig = false;

        // Uisng the padding variable for balnk spaces
        private int clx = 3;

        //****************************String to change with respect to different columns
        private String cxx = "ext";

        // Array to store the maximum number of length in each variable
        private String[] strl;

        @Override
        protected Object doInBackground(Object... params) {

            // Getting length of each variable
            getLength();

            return "done";
        }

        private void getLength() {
            try {

                //Removing the first three headings and computing each column
                ar.remove(0);
                ar.remove(0);
                ar.remove(0);


                leveling_type = "CROSS SECTION LEVELING COMPUTATION BY BOTH METHOD";

                // Traversing the whole array list
                for (i = 0; i < ar.size(); i++) {

                    z++;

                    // Cells form rows of common_diff (8) entries: station, L, C, R, back sight,
                    // intermediate sight, fore sight, remark. Every cell offset below depends on
                    // this width.
                    if (z == common_diff) {
                        z = 0;
                    }

                    // Storing the reading in a Variable

                    sl = ar.get(i);

                    // Converting the string to reading
                    if (z > 3 && z < 7) {
                        if (sl.equals("")) {
                            s = 0;
                        } else {
                            s = new Double(sl);
                        }
                    }


                    switch (z) {

                        // case 0 to store station number
                        case 0:
                            stn = sl;
                            // Cleared at every row start, so an intermediate sight blanks the
                            // height of instrument until case 7 sets it again.
                            bSig = false;
                            break;

                        case 1:
                            L = sl;
                            break;

                        case 2:
                            C = sl;
                            break;

                        case 3:
                            R = sl;
                            break;



                        // Back sight: added to its sum, the current reduced level is shown
                        case 4:
                            if (!sl.equals("")) {

                                SBS = SBS + s;

                                // Storing to string
                                BS = df.format(s);

                                // Displyaing the changes in the reudced level
                                Ri = df.format(Rl);
                            }


                            else {
                                // sf, a single space, marks an empty cell; later code tests
                                // against sf, not "".
                                BS = sf;
                            }
                            break;

                        // Intermediate sight: rise or fall against the readings
                        // of the previous row
                        case 5:
                            if (!sl.equals("")) {
                                IS = df.format(s);

                                if (!bSig) {
                                    H = sf;
                                }
                                // i - common_diff is this column in the previous row, so i -
                                // common_diff - 1 is the previous row's back sight and i -
                                // common_diff is its intermediate sight. With i = 13, these are
                                // cells 4 and 5.
                                String leftReading = ar.get(i - common_diff - 1);
                                if (!leftReading.isEmpty()) {
                                    w = new Double(leftReading) - s;
                                    if (w >= 0) {
                                        Rise = w;
                                        RI = df.format(Rise);

                                        // FALL
                                        FA = "";
                                        Fall = 0;
                                        Rl = Rl + Rise;
                                        SRIS = SRIS + Rise;
                                    } else {
                                        Fall = Math.abs(w);
                                        FA = df.format(Fall);

                                        // RISE
                                        Rise = 0;
                                        RI = "";
                                        Rl = Rl - Fall;
                                        SFAS = SFAS + Fall;
                                    }
                                }
                                // Each non-empty reading of the previous row adds its own rise or
                                // fall, so both readings present move Rl twice and add to both
                                // sums.
                                String rightReading = ar.get(i - common_diff);
                                if (!rightReading.isEmpty()) {
                                    w = new Double(rightReading) - s;
                                    if (w >= 0) {
                                        Rise = w;
                                        RI = df.format(Rise);

                                        // FALL
                                        FA = "";
                                        Fall = 0;
                                        Rl = Rl + Rise;
                                        SRIS = SRIS + Rise;
                                    } else {
                                        Fall = Math.abs(w);
                                        FA = df.format(Fall);

                                        // RISE
                                        Rise = 0;
                                        RI = "";
                                        Rl = Rl - Fall;
                                        SFAS = SFAS + Fall;
                                    }
                                }
                            }
                            else {
                                IS = sf;
                            }
                            break;

                        // Fore sight: added to its sum, then rise or fall
                        // against the readings of the previous row
                        case 6:

                            if (!sl.equals("")) {
                                FS = df.format(s);
                                SFS = SFS + s;

                                // Here i is the fore-sight cell, so i - 2 - common_diff, i - 1 -
                                // common_diff and i - common_diff are the previous row's back,
                                // intermediate and fore sights.
                                String leftReading = ar.get(i - 2 - common_diff);
                                if (leftReading.isEmpty() == false) {
                                    w = new Double(leftReading) - s;
                                    if (w >= 0) {
                                        Rise = w;
                                        RI = df.format(Rise);

                                        // FALL
                                        FA = "";
                                        Fall = 0;
                                        Rl = Rl + Rise;
                                        SRIS = SRIS + Rise;
                                    } else {
                                        Fall = Math.abs(w);
                                        FA = df.format(Fall);

                                        // RISE
                                        Rise = 0;
                                        RI = "";
                                        Rl = Rl - Fall;
                                        SFAS = SFAS + Fall;
                                    }
                                }
                                String rightReading = ar.get(i - 1 - common_diff);
                                if (rightReading.isEmpty() == false) {
                                    w = new Double(rightReading) - s;
                                    if (w >= 0) {
                                        Rise = w;
                                        RI = df.format(Rise);

                                        // FALL
                                        FA = "";
                                        Fall = 0;
                                        Rl = Rl + Rise;
                                        SRIS = SRIS + Rise;
                                    } else {
                                        Fall = Math.abs(w);
                                        FA = df.format(Fall);

                                        // RISE
                                        Rise = 0;
                                        RI = "";
                                        Rl = Rl - Fall;
                                        SFAS = SFAS + Fall;
                                    }
                                }

                                String nextReading = ar.get(i - common_diff);
                                // The previous row's fore sight counts only when that row had no
                                // back sight.
                                if (nextReading.isEmpty() == false && leftReading.isEmpty()) {
                                    w = new Double(nextReading) - s;
                                    if (w >= 0) {
                                        Rise = w;
                                        RI = df.format(Rise);

                                        // FALL
                                        FA = "";
                                        Fall = 0;
                                        Rl = Rl + Rise;
                                        SRIS = SRIS + Rise;
                                    } else {
                                        Fall = Math.abs(w);
                                        FA = df.format(Fall);

                                        // RISE
                                        Rise = 0;
                                        RI = "";
                                        Rl = Rl - Fall;
                                        SFAS = SFAS + Fall;
                                    }
                                }
                            } else
                                FS = sf;
                            break;


                        // Remark column: the row's reduced level and height of instrument
                        // are shown and the width of each column is updated
                        case 7:
                            Ri = df.format(Rl);

                            // BS holds the reading already formatted to three decimals, so HI uses
                            // the rounded value. For example, Rl 100.000 + "1.250" gives 101.250.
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

                            // A row with no sights at all shows a blank fall and reduced level.
                            if (FS.equals(sf) && BS.equals(sf) && IS.equals(sf)) {
                                FA = sf;
                                Ri = sf;
                            }

                            // Same test as above; this block also blanks R.
                            if (FS.equals(sf) && BS.equals(sf) && IS.equals(sf)) {
                                Ri = sf;
                                FA = sf;
                                R = sf;
                            }

                            // strl keeps, per column, the widest text seen plus cxx. Since cxx has
                            // clx (3) characters, an entry's length is the width plus 3. For
                            // example, BS "1.250" makes strl[4] "1.250ext", length 8. Keep cxx as
                            // long as clx.
                            if (stn.trim().length() + clx > strl[0].length()) {
                                strl[0] = stn.trim() + cxx;
                            }
                            if (L.trim().length() + clx > strl[1].length()) {
                                strl[1] = L.trim() + cxx;
                            }
                            if (C.trim().length() + clx > strl[2].length()) {
                                strl[2] = C.trim() + cxx;
                            }
                            if (R.trim().length() + clx > strl[3].length()) {
                                strl[3] = R.trim() + cxx;
                            }
                            // Blank cells are sf, which trims to length 0, so they never widen a
                            // column.
                            if (BS.trim().length() + clx > strl[4].length()) {
                                strl[4] = BS.trim() + cxx;
                            }
                            if (IS.trim().length() + clx > strl[5].length()) {
                                strl[5] = IS.trim() + cxx;
                            }
                            if (FS.trim().length() + clx > strl[6].length()) {
                                strl[6] = FS.trim() + cxx;
                            }
                            if (RI.trim().length() + clx > strl[7].length()) {
                                strl[7] = RI.trim() + cxx;
                            }
                            if (FA.trim().length() + clx > strl[8].length()) {
                                strl[8] = FA.trim() + cxx;
                            }
                            if (H.trim().length() + clx > strl[9].length()) {
                                strl[9] = H.trim() + cxx;
                            }
                            if (Ri.trim().length() + clx > strl[10].length()) {
                                strl[10] = Ri.trim() + cxx;
                            }
                            if (Rmk.trim().length() + clx > strl[11].length()) {
                                strl[11] = Rmk.trim() + cxx;
                            }
                            break;
                    }

                }

                // The summary row prints the totals under the back sight, fore sight, rise and
                // fall columns, so those widths must also fit the sums.
                if (df.format(SBS).length() + clx > strl[4].length()) {
                    strl[4] = df.format(SBS) + cxx;
                }
                if (df.format(SFS).length() + clx > strl[6].length()) {
                    strl[6] = df.format(SFS) + cxx;
                }
                if (df.format(SRIS).length() + clx > strl[7].length()) {
                    strl[7] = df.format(SRIS) + cxx;
                }
                if (df.format(SFAS).length() + clx > strl[8].length()) {
                    strl[8] = df.format(SFAS) + cxx;
                }
            } catch (Exception e) {
            }
        }
    }
}

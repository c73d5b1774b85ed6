package pelraro.survey.survey_soft;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class cross_section_output extends Activity
{
    private int common_diff = 8;
    private object FileAction;
    private int i;
    private ArrayList<String> ar;
    private String job;
    private excel e;
    private String leveling_type;
    private int size = 0;
    private String FBM;
    private int bsIncr = 0;
    private double k = 5;
    private ArrayList<String> a;
    private String readMe = "no";


    private class HI extends AsyncTask
    {

        String sd;
        String C;
        String L;
        String R;
        double DR;
        double prevHI;
        double[] d;
        DecimalFormat df = new DecimalFormat("0.000");
        int l = 0;
        int si = 0;
        /**
         * This runs when HI is constructed; the second entry of ar must parse as a number, or
         * construction throws.
         */
        double BenchMark = (double) new Double(ar.get(1));
        double SHAS = 0;
        double SIS = 0;
        double SRS = 0;
        double SBS = 0;
        double SFS = 0;
        private double SCS;
        double HI = 0;
        double Rl = BenchMark;
        double s = 0;
        int z = -1;
        String sl;
        String BS = "";
        String FS = "";
        String IS = "";
        String H = "";
        String Ri = "" + Rl;
        String Rmk = "";

        String line1 = "-";
        String line2 = "—";
        String space = "\n";
        String stn = "";
        String sf = " ";
        private ArrayList<String> a1;
        private ArrayList<String> a2;
        private String[] strl;
        private double b = 0;
        private double ac = 0;
        private SpannableStringBuilder sb;
        private SpannableStringBuilder sb1;
        private boolean intermediateSight = false;
        private int rt = -1;

        /**
         * Walks ar in records of common_diff values (station, L, C, R, BS, IS, FS, remark). It
         * writes the text table, the spreadsheet rows and the a2 entries, then checks closure. Rl
         * and the sums are reset here, but z, si, l and rt keep their values between calls.
         */
        private void Calculate()
        {
            Rl = BenchMark;
            SBS = 0;
            SFS = 0;
            SIS = 0;
            SRS = 0;
            SCS = 0;
            SHAS = 0;
            a1 = new ArrayList<String>();
            a2 = new ArrayList<String>();
            int length = 0;
            for (int i = 0; i < strl.length; i++)
            {
                length += strl[i].length();
            }


            // Rule lines span the total column width plus 6. strl must have at least ten entries,
            // one width per column.
            line1 = format1(line1, length + 6);
            line2 = format1(line2, length + 6);
            sd = new StringBuffer()
                    .append(format("POINTS", " ", strl[0].length()))
                    .append(format("L(m)", " ", strl[1].length()))
                    .append(format("C(m)", " ", strl[2].length()))
                    .append(format("R(m)", " ", strl[3].length()))
                    .append(format("B.S(m)", " ", strl[4].length()))
                    .append(format("I.S(m)", " ", strl[5].length()))
                    .append(format("F.S(m)", " ", strl[6].length()))
                    .append(format("H.I(m)", " ", strl[7].length()))
                    .append(format("R.L(m)", " ", strl[8].length()))
                    .append(format("RMK", " ", strl[9].length()))
                    .toString();

            sb1.append(space);
            sb1.append(FileAction.size(leveling_type, sd.length()));

            sb1.append(space);
            // job must hold at least five newline-separated lines, or indexing jobDetails throws.
            String[] jobDetails = job.split("\n");
            sb1.append(new StringBuffer()
                    .append(new StringBuffer()
                            .append(space)
                            .append(line2).toString())
                    .append(space)
                    .toString());


            sb1.append(Bold( jobDetails[0], jobDetails[0].length()));
            sb1.append("\n");
            sb1.append(Bold( jobDetails[1], jobDetails[1].length()));
            sb1.append("\n");
            sb1.append(Bold( jobDetails[2], jobDetails[2].length()));
            sb1.append("\n");
            sb1.append(Bold(jobDetails[3], jobDetails[3].length()));
            sb1.append("\n");
            sb1.append(Bold(jobDetails[4], jobDetails[4].length()));
            sb1.append("\n");


            sb1.append(new StringBuffer()
                            .append(new StringBuffer()
                                    .append(space)
                                    .append(line2).toString())
                            .append(space)
                            .toString());
            sb1.append(Bold(sd, sd.length()));

            sb1.append(space);
            sb1.append(new StringBuffer()
                    .append(line2).append(space).toString());


            e.initialise("Cross section Leveling");
            e.setColumnWidth(3000);


            e.row(0);
            e.cell(jobDetails[0],0);
            e.row(1);
            e.cell(jobDetails[1],0);
            e.row(2);
            e.cell(jobDetails[2],0);
            e.row(3);
            e.cell(jobDetails[3],0);
            e.row(4);
            e.cell(jobDetails[4],0);
            e.cell("POINTS", 0);
            e.cell("L(m)", 1);
            e.cell("C(m)", 2);
            e.cell("R(m)", 3);
            e.cell("B.S(m)", 4);
            e.cell("I.S(m)", 5);
            e.cell("F.S(m)", 6);
            e.cell("H.I(m)", 7);
            e.cell("R.L(m)", 8);
            e.cell("RMK", 9);


            i = 0;
            while (i < ar.size())
            {
                // z is the column of the current value within a record of common_diff values
                z++;
                // z is set to -1 only when HI is constructed, so the first value lands on column
                // 0. Wrapping at common_diff makes each record eight values.
                if (z == common_diff)
                {
                    z = 0;
                }
                sl = ar.get(i);
                // Columns 4 to 6 are the sights. An empty sight parses as 0, so the sums stay
                // unchanged, while other non-numeric text throws NumberFormatException.
                if (z > 3 && z < 7)
                {
                    if (sl.equals(""))
                    {
                        s = 0;
                    } else
                    {
                        s = (double) new Double(sl);
                    }
                }

                switch (z)
                {
                    case 0:
                        stn = sl;
                        break;

                    case 1:
                        L = sl;
                        break;

                    case 2:
                        C = sl;
                        if (!sl.equals(""))
                        {
                            SCS = (double) new Double(C);
                        }
                        break;

                    case 3:
                        R = sl;
                        break;

                    case 4:
                        if (!sl.equals(""))
                        {
                            // Only the first record's back sight, at index 4, sets the starting HI
                            // from the bench mark, e.g. 100.000 + 1.250 = 101.250. Later back
                            // sights take effect in case 6 together with their fore sight.
                            if (i == 4)
                            {
                                HI = Rl + s;

                                prevHI = HI;
                                H = df.format(HI);
                                Ri = df.format(Rl);
                            }

                            BS = df.format(s);
                            bsIncr++;

                        } else
                        {
                            BS = sf;

                        }
                        SBS += s;
                        break;

                    case 5:
                        if (!sl.equals(""))
                        {
                            intermediateSight = true;
                            SIS += s;
                            IS = df.format(s);
                            // Intermediate level is HI minus the sight, e.g. 101.250 - 2.100 =
                            // 99.150. H is blanked because HI does not change on this row.
                            Rl = HI - s;
                            Ri = df.format(Rl);
                            H = sf;
                        } else
                        {
                            IS = sf;
                        }
                        break;

                    case 6:
                        SFS += s;
                        // si counts the rows served by the current HI after the first record. It
                        // is multiplied into SHAS and reset to 0 when a new HI is set.
                        if (i > common_diff)
                        {
                            si++;
                        }

                        if (!sl.equals(""))
                        {
                            FS = df.format(s);
                            // Level from the fore sight, e.g. HI 101.250 minus FS 1.480 gives
                            // 99.770. A row that also has a back sight is a change point, so the
                            // new HI is this level plus that BS.
                            Rl = HI - s;
                            Ri = df.format(Rl);
                            // On the last record, the span since the previous height change is
                            // added to SHAS. This happens before, and in addition to, the
                            // change-point update below.
                            if (i >= ar.size() - common_diff)
                            {
                                SHAS += prevHI * si;
                            }

                            // BS here comes from case 4 of the same record, which always runs
                            // first. An empty BS was stored as sf, so trim() reduces it to empty.
                            if (!BS.trim().isEmpty())
                            {
                                HI = Rl + (double) new Double(BS);
                                H = df.format(HI);
                                SHAS += prevHI * si;
                                prevHI = HI;
                                si = 0;
                            } else
                            {
                                H = sf;
                            }

                        } else
                        {
                            FS = sf;
                        }
                        break;

                    case 7:
                    {
                        if (!sl.equals(""))
                        {
                            Rmk = sl;
                        } else
                        {
                            Rmk = sf;
                        }

                        // This relies on sf being a single space. A row with no BS, IS or FS gets
                        // blank R and H and is left out of SRS.
                        if (FS.equals(" ") && BS.equals(" ") && IS.equals(" "))
                        {
                            R = sf;
                            H = sf;
                        }
                        else
                        {
                            // The i > common_diff test skips the first record, whose level is the
                            // bench mark itself.
                            if (i > common_diff)
                            {
                                SRS += Rl;
                            }
                        }
                        // At case 7 of the first record i is 7, so the separator line goes only
                        // between data rows, never above the first one.
                        if (i > 8)
                        {
                            sb1.append(new StringBuffer()
                                    .append(line1).append(space)
                                    .toString());
                        }

                        sb1.append(new StringBuffer()
                                .append(format(stn, " ", strl[0].length()))
                                .append(format(L, " ", strl[1].length()))
                                .append(format(C, " ", strl[2].length()))
                                .append(format(R, " ", strl[3].length()))
                                .append(format(BS, " ", strl[4].length()))
                                .append(format(IS, " ", strl[5].length()))
                                .append(format(FS, " ", strl[6].length()))
                                .append(format(H, " ", strl[7].length()))
                                .append(format(Ri, " ", strl[8].length()))
                                .append(format(Rmk, " ", strl[9].length()))
                                .append("\n")
                                .toString());

                        a1.add(new StringBuffer()
                                .append(stn).append(" ")
                                .append("bchat-----ulzi-----bchat")
                                .append(L).append(" ")
                                .append("bchat-----ulzi-----bchat")
                                .append(C).append(" ")
                                .append("bchat-----ulzi-----bchat")
                                .append(R).append(" ")
                                .append("bchat-----ulzi-----bchat")
                                .append(BS).append(" ")
                                .append("bchat-----ulzi-----bchat")
                                .append(IS).append(" ")
                                .append("bchat-----ulzi-----bchat")
                                .append(FS).append(" ")
                                .append("bchat-----ulzi-----bchat")
                                .append(H).append(" ")
                                .append("bchat-----ulzi-----bchat")
                                .append(Ri).append(" ")
                                .append("bchat-----ulzi-----bchat")
                                .append(Rmk).append(" ")
                                .toString());

                        l++;
                        // l is incremented before use, so data rows start at row 7, after the job
                        // details in rows 0 to 4.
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
                        e.cell(Rmk, 9);
                        String sep2 = "dsep-----ulzidv-----dsep";
                        String sep1 = "dide-----ulzidv-----dide";
                        String rl = new StringBuffer().append(" ").append(sep1).toString();

                        rl = new StringBuffer().append(rl).append(Ri).toString();
                        // Each a2 entry holds sub-rows of five fields: station, the sep1-prefixed
                        // level, then C, L and R, with sep2 in the slots that do not apply. Only a
                        // row with a C value opens a new entry.
                        if (!C.isEmpty())
                        {
                            a2.add(new StringBuffer()
                                    .append(stn).append("bchat-----ulzi-----bchat")
                                    .append(rl).append("bchat-----ulzi-----bchat")
                                    .append(C).append("bchat-----ulzi-----bchat")
                                    .append(sep2).append("bchat-----ulzi-----bchat")
                                    .append(sep2)
                                    .toString());
                            rt++;
                        }
                        if (!L.isEmpty())
                        {
                            R = sep2;
                            C = sep2;

                            // rt points at the entry opened by the latest row with a C value. A
                            // row with L or R that comes before any C row would call set(-1) and
                            // throw, so each section's centre row must come first.
                            a2.set(rt, new StringBuffer()
                                    .append(a2.get(rt))
                                    .append(new StringBuffer()
                                            .append("bchat-----ulzi-----bchat").append(stn)
                                            .append("bchat-----ulzi-----bchat").append(rl)
                                            .append("bchat-----ulzi-----bchat").append(C)
                                            .append("bchat-----ulzi-----bchat").append(L)
                                            .append("bchat-----ulzi-----bchat").append(R)
                                            .toString())
                                    .toString());
                            // Clearing R stops the right-offset branch below from appending this
                            // row a second time. The left row has just been written with
                            // placeholders in its C and R slots.
                            R = "";
                        }
                        if (!R.isEmpty())
                        {
                            L = sep2;
                            C = sep2;
                            String rightRow = new StringBuffer()
                                    .append("bchat-----ulzi-----bchat").append(stn)
                                    .append("bchat-----ulzi-----bchat").append(rl)
                                    .append("bchat-----ulzi-----bchat").append(C)
                                    .append("bchat-----ulzi-----bchat").append(L)
                                    .append("bchat-----ulzi-----bchat").append(R)
                                    .toString();
                            a2.set(rt, new StringBuffer()
                                    .append(a2.get(rt))
                                    .append(rightRow)
                                    .toString());
                            L = "";
                        }
                        break;
                    }
                    default:
                        break;
                }
                i++;
            }


            // An empty FBM skips the closure check and correction entirely.
            if (!FBM.isEmpty())
            {
                // Closing error rounded to three decimals, e.g. a final level of 99.987 against an
                // FBM of 100.000 gives -0.013.
                ac = Math.round(((Rl - ((double) new Double(FBM))) * 1000)) / 1000d;
                if (readMe.equals("no"))
                {
                    // Tolerance based on the number of non-empty back sights, e.g. k = 5 with 4 of
                    // them gives 5 * 2 / 1000 = 0.010. bsIncr belongs to the outer class and is
                    // not reset in Calculate.
                    b = k * Math.sqrt(bsIncr) / 1000;
                } else
                {
                    // SCS holds the last non-empty C value, not a sum. For example, 400 gives 5 *
                    // sqrt(0.4) * 0.001 ≈ 0.0032.
                    b = k * Math.sqrt(SCS / 1000);
                    b *= 0.001;
                }
                double diff = SBS - SFS;
                DR = Rl - BenchMark;
                // Correction runs only when BS minus FS matches the rise between bench marks to
                // three decimals and the closing error is inside the tolerance.
                if (df.format(diff).equals(df.format(DR)) && Math.abs(ac) < b)
                {
                    correction();
                }
            }
            sb.append(sb1);
            a.addAll(a2);
            if (!intermediateSight){
                SimpleCheck();
            }
            else{
                intermediateSightCheck();
            }

            process_file();
            sb.append(new StringBuffer()
                    .append(space).append(line2)
                    .append(space)
                    .append(space)
                    .append(space)
                    .append(space)
                    .append(space)
                    .append(space)
                    .toString());
        }
    }
}

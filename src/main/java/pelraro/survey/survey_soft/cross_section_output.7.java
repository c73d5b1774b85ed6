package pelraro.survey.survey_soft;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class cross_section_output extends Activity
{
    private ArrayList<String> ar;
    private String job;
    private int i;
    /**
     * common_diff is the number of entries per record in ar.
     */
    private int common_diff=8, size=0, bsIncr=0;
    /**
     * Coefficient k in the allowable misclosure ±k√K mm.
     */
    private double k=5;
    private object FileAction;
    private String leveling_type;
    private String FBM;
    private ArrayList<String> a;
    private excel e;
    /**
     * With "no", the allowance is based on set-ups; any other value bases it on the SCS length.
     */
    private String readMe="no";

    /**
     * One RF turns ar into the text report in sb, the a2 entries and the Excel sheet. Its sums and
     * running R.L come only from field initialisers and Calculate never resets them, so each
     * instance supports a single run.
     */
    private class RF extends AsyncTask
    {
        private SpannableStringBuilder sb1;
        double DR;
        private SpannableStringBuilder sb;
        private ArrayList<String> a1;
        private ArrayList<String> a2;
        DecimalFormat df=new DecimalFormat("0.000");
        String sf=" ", sd, sl;
        int l=0;
        /**
         * These are set when RF is constructed, so ar must already hold the first record.
         * ar.get(1), the z==1 slot of that record, is parsed as the starting benchmark, and
         * non-numeric text throws NumberFormatException. FRl keeps that start while Rl moves.
         */
        double BenchMark=new Double(ar.get(1)), SBS=0, SFS=0, SCS=0,
                SRIS=0, SFAS=0, SIS=0, FRl=BenchMark,
                Rl=FRl, Rise=0, w=0, Fall=0, s=0;
        /**
         * Starts at -1 so the first increment in the loop gives slot 0. After that, z equals i %
         * common_diff.
         */
        int z=-1;
        String stn="", L="", R="", C="", BS="", FS="", IS="", RI="", FA="", Ri=""+Rl;
        String line1="-", line2="—", newline="\n", Rmk="";
        int no=0;
        boolean bSig;
        private double b=0, ac=0;
        private String[] strl1, strl;

        /**
         * Walks ar once, keeping sums and the running R.L. Each record is written as a text line,
         * an a1 row, an Excel row and, for C/L/R, part of an a2 entry. It then writes the totals,
         * the arithmetic check and, when FBM is set, the misclosure assessment.
         */
        private void Calculate()
        {
            sb1=new SpannableStringBuilder();
            sb=new SpannableStringBuilder();
            a1=new ArrayList<>();
            a2=new ArrayList<>();
            int p=0;
            // index of the current cross-section entry in a2
            int lineIndex=-1;

            // strl must hold at least 11 column templates, and their lengths set every column
            // width below.
            for (int y=0; y<strl.length; y++)
            {
                p+=strl[y].length();
            }

            // Rule width is the total of all template lengths plus 6.
            line1=format1(line1,p+6);
            line2=format1(line2, p+6);

            sd=new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                    new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                    new StringBuffer().append(format("POINTS"," ", strl[0].length())).append(format("L(m)"," ", strl[1].length())).toString())
                    .append(format("C(m)"," ", strl[2].length())).toString())
                    .append(format("R(m)"," ", strl[3].length())).toString())
                    .append(format("B.S(m)"," ", strl[4].length())).toString())
                    .append(format("I.S(m)"," ", strl[5].length())).toString())
                    .append(format("F.S(m)"," ", strl[6].length())).toString())
                    .append(format("RISE(m)"," ", strl[7].length())).toString())
                    .append(format("FALL(m)"," ", strl[8].length())).toString())
                    .append(format("R.L(m)"," ", strl[9].length())).toString())
                    .append(format("RMK"," ", strl[10].length())).toString();
            sb1.append(newline);
            sb1.append(FileAction.size(leveling_type, sd.length()));
            sb1.append(newline);
            // job must contain at least five newline-separated lines. The first five become the
            // bold header and Excel rows 0 to 4.
            String[] infoString_records=job.split("\n");
            sb1.append(new StringBuffer().append(new StringBuffer().append(newline).append(line2).toString()).append(newline).toString());
            sb1.append(Bold(infoString_records[0], infoString_records[0].length()));
            sb1.append(newline);
            sb1.append(Bold(infoString_records[1], infoString_records[1].length()));
            sb1.append(newline);
            sb1.append(Bold(infoString_records[2], infoString_records[2].length()));
            sb1.append(newline);
            sb1.append(Bold(infoString_records[3], infoString_records[3].length()));
            sb1.append(newline);
            sb1.append(Bold(infoString_records[4], infoString_records[4].length()));
            sb1.append(newline);
            sb1.append(new StringBuffer().append(new StringBuffer().append(newline).append(line2).toString()).append(newline).toString());
            sb1.append(Bold(sd, sd.length()));
            sb1.append(new StringBuffer().append(new StringBuffer().append(newline).append(line2).toString()).append(newline).toString());

            ///////////////////////////  EXCEL //////////////////////////////////

            e.initialise("Cross section Leveling data");
            // Excel layout: rows 0 to 4 hold the job info, row 6 the column titles, and data
            // starts at row 7.
            e.row(0);
            e.cell(infoString_records[0], 0);
            e.row(1);
            e.cell(infoString_records[1], 0);
            e.row(2);
            e.cell(infoString_records[2], 0);
            e.row(3);
            e.cell(infoString_records[3], 0);
            e.row(4);
            e.cell(infoString_records[4], 0);
            e.row(6);
            e.cell("POINTS", 0);
            e.cell("L(m)", 1);
            e.cell("C(m)", 1);
            e.cell("R(m)", 1);
            e.cell("B.S(m)", 2);
            e.cell("I.S(m)", 3);
            e.cell("F.S(m)", 4);
            e.cell("RISE(m)", 5);
            e.cell("FALL(m)", 6);
            e.cell("R.L(m)", 7);
            e.cell("RMK", 8);

            // ar is read as records of common_diff (8) entries: station, L, C, R, B.S, I.S, F.S,
            // remark. The activity's field i serves as the loop index.
            for(i=0; i<ar.size(); i++)
            {
                z++;
                if(z==common_diff){z=0;}

                sl=ar.get(i);
                if(z>3 && z<7)
                {
                    // Only slots 4 to 6 (B.S, I.S, F.S) are numeric. A blank counts as 0, and
                    // non-numeric text throws NumberFormatException.
                    s=(sl.equals("") ? 0 : (s=new Double(sl)));
                }
                switch (z)
                {
                    case 0:     {stn=sl; bSig=false; break;}
                    case 1:      L=sl; break;
                    case 2:      {C=sl;
                        // SCS is overwritten, not summed, so it ends as the last non-empty C
                        // value. When C is blank it takes s, which still holds the previous
                        // record's F.S (0 if that was blank, and 0 on the first record). It later
                        // serves as the level length K in metres.
                        SCS=(sl.equals("") ? s : (SCS=new Double(C)));
                    break;}
                    case 3:      {R=sl;
                     break;}

                    case 4:      {   if(!sl.equals(""))
                                     {
                                         BS=df.format(s);
                                         SBS+=s;
                                         Ri=df.format(Rl);
                                         // Each non-empty back sight counts as one set-up for K.
                                         // bsIncr belongs to the activity and Calculate only
                                         // increments it, so a second run keeps counting from the
                                         // old total.
                                         bsIncr++;
                                     }else{BS=sf;}
                                break;}
                    case 5:      {
                                    if(!sl.equals(""))
                               {
                                   IS=df.format(s);
                                   SIS+=s;
                                   // Slot i-1 is this record's B.S, so subtracting common_diff
                                   // reaches the previous record's B.S, and i-common_diff below is
                                   // the previous I.S. The first record's I.S sits at i=5, so it
                                   // must stay blank or ar.get(-4) throws an
                                   // IndexOutOfBoundsException.
                                   if(!(ar.get(i-1-common_diff).isEmpty()))
                                   {
                                       w=(new Double(ar.get(i-1-common_diff))-s);
                                       // Rise or fall is the previous reading minus this one.
                                       // Previous 1.525 and current 1.200 give w=0.325, a rise, so
                                       // Rl grows by 0.325. Previous 1.200 and current 1.525 give
                                       // w=-0.325, and Rl drops by 0.325. A zero difference counts
                                       // as a rise.
                                       if (w>=0) {
                                           RI = df.format(Rise = w);
                                           Fall=0;
                                           FA = "";
                                           Rl += Rise;
                                           SRIS += Rise;
                                       }
                                       else
                                       {
                                           FA=df.format( Fall=Math.abs(w));
                                           Rise=0;
                                           RI="";
                                           Rl-=Fall;
                                           SFAS+=Fall;
                                       }
                                   }
                                   // If the previous record holds both a B.S and an I.S, both
                                   // differences are applied one after the other. Each one moves
                                   // Rl and the rise/fall sums.
                                   if(!(ar.get(i-common_diff).isEmpty()))
                                   {
                                       w=(new Double(ar.get(i-common_diff))-s);
                                       if(w>=0)
                                       {
                                           RI=df.format(Rise=w);
                                           Fall=0;
                                           FA="";
                                           Rl+=Rise;
                                           SRIS+=Rise;
                                       }
                                       else
                                       {
                                           FA=df.format(Fall=Math.abs(w));
                                           Rise=0;
                                           RI="";
                                           Rl-=Fall;
                                           SFAS+=Fall;
                                       }
                                   }

                               }else{IS=sf;}break;}

                    case 6:       {
                        if(!sl.equals(""))
                        {
                            FS=df.format(s);
                            SFS+=s;
                            if(!BS.equals("")){no++;}
                            // Same slot arithmetic for F.S at z==6. i-2-common_diff is the
                            // previous B.S and i-1-common_diff is the previous I.S. The first
                            // record's F.S sits at i=6 and would read index -4, so the first
                            // record can carry neither I.S nor F.S.
                            if(!(ar.get(i-2-common_diff).isEmpty()))
                            {
                                w=(new Double(ar.get(i-2-common_diff))-s);
                                if(w>=0)
                                {
                                    RI=df.format(Rise=w);
                                    Fall=0;
                                    FA="";
                                    Rl+=Rise;
                                    SRIS+=Rise;
                                }
                                else
                                {
                                    FA=df.format(Fall=Math.abs(w));
                                    Rise=0;
                                    RI="";
                                    Rl-=Fall;
                                    SFAS+=Fall;
                                }
                            }
                            if(!(ar.get(i-1-common_diff).isEmpty()))
                            {
                                w=(new Double(ar.get(i-1-common_diff))-s);
                                if(w>=0)
                                {
                                    RI=df.format(Rise=w);
                                    Fall=0;
                                    FA="";
                                    Rl+=Rise;
                                    SRIS+=Rise;
                                }
                                else
                                {
                                    FA=df.format(Fall=Math.abs(w));
                                    Rise=0;
                                    RI="";
                                    Rl-=Fall;
                                    SFAS+=Fall;
                                }
                            }
                            // The previous F.S is used only when the previous B.S slot is empty.
                            // On a change point, this sight is compared with the new B.S rather
                            // than the closing F.S.
                            if((!(ar.get(i-common_diff).isEmpty())&&(ar.get(i-common_diff-2).isEmpty())))
                            {
                                w=(new Double(ar.get(i-common_diff))-s);
                                if(w>=0)
                                {
                                    RI=df.format(Rise=w);
                                    Fall=0;
                                    FA="";
                                    Rl+=Rise;
                                    SRIS+=Rise;
                                }
                                else
                                {
                                    FA=df.format(Fall=Math.abs(w));
                                    Rise=0;
                                    RI="";
                                    Rl-=Fall;
                                    SFAS+=Fall;
                                }
                            }
                        }else{FS=sf;}break;}

                     case 7:
                     {
                         // R.L after this record's readings have been applied. It overrides the
                         // value set at the B.S slot.
                         Ri=df.format(Rl);
                         Rmk=(!sl.equals("")) ? sl : sf;

                         // A record with no B.S, I.S or F.S shows no R.L, R or fall. R becomes a
                         // single space, not empty, so the R branch below still runs for such a
                         // record and needs an earlier C entry.
                         if(FS.equals(sf)&&BS.equals(sf)&&IS.equals(sf))
                         {
                             Ri=sf;
                             R=sf;
                             FA=sf;
                         }

                         // At this point i is a remark slot, 7 for the first record. The separator
                         // line therefore goes before every data row except the first.
                         if(i>8){sb1.append(new StringBuffer().append(line1).append(newline).toString());}

                         sb1.append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                 new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                 new StringBuffer().append(format(stn," ", strl[0].length())).append(format(L," ", strl[1].length())).toString())
                                 .append(format(C," ", strl[2].length())).toString())
                                 .append(format(R," ", strl[3].length())).toString())
                                 .append(format(BS," ", strl[4].length())).toString())
                                 .append(format(IS," ", strl[5].length())).toString())
                                 .append(format(FS," ", strl[6].length())).toString())
                                 .append(format(RI," ", strl[7].length())).toString())
                                 .append(format(FA," ", strl[8].length())).toString())
                                 .append(format(Ri," ", strl[9].length())).toString())
                                 .append(format(Rmk," ", strl[10].length())).toString())
                                 .append(newline).toString());


                          // a1 row with all 11 fields, each followed by a space and joined by the
                          // separator string.
                          a1.add(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                  new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                  new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                  new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                  new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                  new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                  new StringBuffer().append(stn).append(" ").toString())
                                  .append("bchat-----ulzi-----bchat").toString()).append(L).toString()).append(" ").toString())
                                  .append("bchat-----ulzi-----bchat").toString()).append(C).toString()).append(" ").toString())
                                  .append("bchat-----ulzi-----bchat").toString()).append(R).toString()).append(" ").toString())
                                  .append("bchat-----ulzi-----bchat").toString()).append(BS).toString()).append(" ").toString())
                                  .append("bchat-----ulzi-----bchat").toString()).append(IS).toString()).append(" ").toString())
                                  .append("bchat-----ulzi-----bchat").toString()).append(FS).toString()).append(" ").toString())
                                  .append("bchat-----ulzi-----bchat").toString()).append(RI).toString()).append(" ").toString())
                                  .append("bchat-----ulzi-----bchat").toString()).append(FA).toString()).append(" ").toString())
                                  .append("bchat-----ulzi-----bchat").toString()).append(Ri).toString()).append(" ").toString())
                                  .append("bchat-----ulzi-----bchat").toString()).append(Rmk).toString()).append(" ").toString());

                         // l counts the data rows written. Data lands in Excel rows 7, 8 and
                         // onward, and the summary rows are placed relative to l.
                         l++;

                         ///////////////////////EXCEL//////////////////
                         e.row(l+6);
                         e.cell(stn, 0);
                         e.cell((L), 1);
                         e.cell((C), 2);
                         e.cell(R, 3);
                         e.cell((BS), 4);
                         e.cell((IS), 5);
                         e.cell(FS, 6);
                         e.cell(RI, 7);
                         e.cell(FA, 8);
                         e.cell(Ri, 9);
                         e.cell(Rmk, 10);


                         // The marker string is prefixed to the formatted R.L, so the level
                         // travels inside each a2 row built below.
                         String rowTag=new StringBuffer().append(new StringBuffer().append(" ").append("dide-----ulzidv-----dide").toString()).append(Ri).toString();

                         if(!C.isEmpty())
                         {

                             // Entry layout: station, tagged R.L, C, then two placeholders
                             // standing in for the L and R fields, all joined by the separator
                             // string.
                             String rowLine=new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                     new StringBuffer().append(new StringBuffer().append(
                                     new StringBuffer().append(stn).append("bchat-----ulzi-----bchat").toString())
                                     .append(rowTag).toString())
                                     .append("bchat-----ulzi-----bchat").toString())
                                     .append(C).toString())
                                     .append("bchat-----ulzi-----bchat").toString())
                                     .append("dsep-----ulzidv-----dsep").toString())
                                     .append("bchat-----ulzi-----bchat").toString())
                                     .append("dsep-----ulzidv-----dsep").toString();
                             lineIndex+=1;
                             a2.add(rowLine);

                         }
                         // L and R rows go onto the a2 entry opened by the most recent non-empty
                         // C. A record with L or R before any C leaves lineIndex at -1, and a2.set
                         // throws an IndexOutOfBoundsException.
                         if(!L.isEmpty())
                         {
                             // When L is present, R is overwritten by the placeholder and then
                             // cleared. The R branch below therefore never runs for the same
                             // record, so a record's R value is not emitted whenever L is set.
                             R="dsep-----ulzidv-----dsep";
                             C="dsep-----ulzidv-----dsep";
                             String rowLine=new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                     new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                     new StringBuffer().append("bchat-----ulzi-----bchat").append(stn).toString())
                                     .append("bchat-----ulzi-----bchat").toString())
                                     .append(rowTag).toString())
                                     .append("bchat-----ulzi-----bchat").toString())
                                     .append(C).toString())
                                     .append("bchat-----ulzi-----bchat").toString())
                                     .append(L).toString())
                                     .append("bchat-----ulzi-----bchat").toString())
                                     .append(R).toString();
                             // Appends this offset row to the current entry. One a2 entry thus
                             // holds the C row followed by every L/R row that comes after it.
                             a2.set(lineIndex, new StringBuffer().append(a2.get(lineIndex)).append(rowLine).toString());
                             R="";
                         }

                         if(!R.isEmpty())
                         {
                             L="dsep-----ulzidv-----dsep";
                             C="dsep-----ulzidv-----dsep";
                             String rowLine=new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                     new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                     new StringBuffer().append("bchat-----ulzi-----bchat").append(stn).toString())
                                     .append("bchat-----ulzi-----bchat").toString())
                                     .append(rowTag).toString())
                                     .append("bchat-----ulzi-----bchat").toString())
                                     .append(C).toString())
                                     .append("bchat-----ulzi-----bchat").toString())
                                     .append(L).toString())
                                     .append("bchat-----ulzi-----bchat").toString())
                                     .append(R).toString();
                             a2.set(lineIndex, new StringBuffer().append(a2.get(lineIndex)).append(rowLine).toString());
                             L="";
                         }
                         break;
                     }

                }
            }

            if(!(FBM.isEmpty()))
            {
                double final_RL=Rl, final_level_error=new Double(FBM);
                // Misclosure rounded to the millimetre. For example, Rl 100.0124 against FBM
                // 100.000 gives 12.4 mm, which rounds to 0.012 m.
                ac=Math.round((final_RL-final_level_error)*1000.0)/1000.0;
                // Allowable misclosure in metres. With readMe "no" it is k√(set-ups) mm: k=5 and
                // bsIncr=4 give 5·2/1000 = 0.010 m. Otherwise K is SCS in km: SCS 400 m gives
                // 5·√0.4 ≈ 3.16 mm = 0.00316 m.
                if(readMe.equals("no")){b=(k*Math.sqrt(bsIncr)/1000);}
                else
                {
                    b=(k*Math.sqrt(SCS/1000));
                     b=b*0.001;
                }
                double check=SBS-SFS;
                DR=Rl-BenchMark;
                // Compared as three-decimal strings, so differences below the printed precision do
                // not fail the check. For example, 0.2250000001 and 0.225 both print "0.225".
                if(df.format(check).equals(df.format(DR)))
                {
                    if(Math.abs(ac)<b)
                    {
                        // correction() runs only when the arithmetic check passes and the
                        // misclosure is inside the allowance. It runs before sb1 and a2 are copied
                        // out and before DR is recomputed below, so any change it makes to them or
                        // to Rl shows up in the output.
                        correction();
                    }
                }
            }

            // Recomputed after correction(). The status depends only on B.S−F.S against the R.L
            // difference; targetClosing (rise minus fall) is printed but never compared.
            double check=SBS-SFS;                                       //Check
            double targetClosing=SRIS-SFAS;
            DR=Rl-BenchMark;                                            //Closing difference
            String sign="=", status="OK";
            if ((!(df.format(check).equals(df.format(DR)))))
            {
                sign="≠";
                status="Error";
            }

            // sb1 holds the header and data rows, and the summary lines are appended after it.
            sb.append(sb1);
            // Appends to the activity's list; a is not cleared here, so repeated runs add more
            // entries.
            a.addAll(a2);
            sb.append(new StringBuffer().append(line2).append(newline).toString());

            sd=new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                    new StringBuffer().append(new StringBuffer().append(
                    new StringBuffer().append(format("∑"," ", strl[0].length())).append(format(" "," ", strl[1].length())).toString())
                    .append(format(" "," ", strl[2].length())).toString())
                    .append(format(" "," ", strl[3].length())).toString())
                    .append(format(df.format(SBS)," ", strl[4].length())).toString())
                    .append(format(df.format(SIS)," ", strl[5].length())).toString())
                    .append(format(df.format(SFS)," ", strl[6].length())).toString())
                    .append(format(df.format(SRIS)," ", strl[7].length())).toString())
                    .append(format(df.format(SFAS)," ", strl[8].length())).toString();
         sb.append(Bold(sd, sd.length()));
         sb.append(new StringBuffer().append(new StringBuffer().append(newline).append(line2).toString()).append(newline).toString());

         /////////////////////////EXCEL/////////////////////////////////////////
         e.row(l+8);
         e.cell("∑ = ", 0);
         e.cell(new StringBuffer().append(" ").append(df.format(SBS)).toString(), 2);
         e.cell(df.format(SIS), 3);
         e.cell(df.format(SFS), 4);
         e.cell(df.format(SRIS), 5);
         e.cell(df.format(SFAS), 6);


         // This CHECK row pairs with the "-" row below it. Read together, the columns give
         // ΣB.S−ΣF.S, ΣRISE−ΣFALL and last R.L minus first R.L, which should all agree.
         sd=new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                 new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                 new StringBuffer().append(format("CHECK"," ", strl[0].length())).append(format(" "," ", strl[1].length())).toString())
                 .append(format(" "," ", strl[2].length())).toString())
                 .append(format(" "," ", strl[3].length())).toString())
                 .append(format(df.format(SBS)," ", strl[4].length())).toString())
                 .append(format(" "," ", strl[5].length())).toString())
                 .append(format(" "," ", strl[6].length())).toString())
                 .append(format(df.format(SRIS)," ", strl[7].length())).toString())
                 .append(format(df.format(SFAS)," ", strl[8].length())).toString())
                 .append(df.format(Rl)).toString();

                ///////////////////////EXCEL///////////////////////////////
                e.row(l+10);
                e.cell("CHECK", 0);
                e.cell(df.format(SBS), 4);
                e.cell(df.format(SRIS), 7);
                e.cell(df.format(Rl), 9);

         sb.append(Bold(sd, sd.length()));
         sb.append(newline);
         sb.append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                 new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                 new StringBuffer().append(format(" "," ", strl[0].length())).append(format(""," ", strl[1].length()-1)).toString())
                 .append(format(" "," ", strl[2].length())).toString())
                 .append(format(" "," ", strl[3].length())).toString())
                 .append(format(new StringBuffer().append("-").append(df.format(SFS)).toString()," ", strl[4].length())).toString())
                 .append(format(" "," ", strl[5].length())).toString())
                 .append(format(" "," ", strl[6].length())).toString())
                 .append(format(new StringBuffer().append("-").append(df.format(SFAS)).toString()," ", strl[7].length())).toString())
                 .append(format(" "," ", strl[8].length())).toString())
                 .append("-").toString())
                 .append(df.format(FRl)).toString());

            ////////////////////////////////////EXCEL////////////////////

            e.row(l+11);
            // Negated totals under the CHECK row; FRl is the starting benchmark.
            e.cell(new StringBuffer().append("-").append(df.format(SFS)).toString(), 4);
            e.cell(new StringBuffer().append("-").append(df.format(SFAS)).toString(), 7);
            e.cell(new StringBuffer().append("-").append(df.format(FRl)).toString(), 9);

         // With a final benchmark, the closing line and adjustment notes are written only when
         // status is not "Error". Without one, the else branch always writes the closing line.
         if(!(FBM.isEmpty()))
            {

                if(!status.equals("Error"))
                {
                    // This branch also pads with strl1, so strl1 needs at least two entries when
                    // the misclosure is inside the allowance. Here the Excel status goes in column
                    // 12; the other branches put it in column 10.
                    if(Math.abs(ac)<b)
                    {
                        sb.append(newline);

                        String S=new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                new StringBuffer().append(
                                new StringBuffer().append(format(" "," ", strl[0].length())).append(format(" "," ", strl[1].length())).toString())
                                .append(format(" "," ", strl[2].length())).toString())
                                .append(format(" "," ", strl[3].length())).toString())
                                .append(format(df.format(check)," ", strl[4].length())).toString())
                                .append(format(" "," ", strl[5].length())).toString())
                                .append(format(sign," ", strl[6].length())).toString())
                                .append(format(df.format(targetClosing)," ", strl[7].length())).toString())
                                .append(format(sign," ", strl[8].length())).toString())
                                .append(format(df.format(DR)," ", strl[9].length())).toString())
                                .append(format("", " ", strl1[0].length())).toString())
                                .append(format(" ", " ", strl1[1].length())).toString())
                                .append(status).toString();
                        sb.append(Bold(S, S.length()));

                        /////////////////////////// EXCEL /////////////////////////////

                        e.row(l+12);
                        e.cell(new StringBuffer().append(" ").append(df.format(check)).toString(), 4);
                        e.cell(new StringBuffer().append("                 ").append(sign).toString(), 5);
                        e.cell(df.format(targetClosing), 7);
                        e.cell(new StringBuffer().append("         ").append(sign).toString(), 8);
                        e.cell(df.format(DR), 9);
                        e.cell(new StringBuffer().append(" ").append(status).toString(), 12);

                    }
                    else
                    {
                        sb.append(newline);

                        String S=new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                new StringBuffer().append(format(" "," ", strl[0].length())).append(format(" "," ", strl[1].length())).toString())
                                .append(format(" "," ", strl[2].length())).toString())
                                .append(format(" "," ", strl[3].length())).toString())
                                .append(format(df.format(check)," ", strl[4].length())).toString())
                                .append(format(" "," ", strl[5].length())).toString())
                                .append(format(sign," ", strl[6].length())).toString())
                                .append(format(df.format(targetClosing)," ", strl[7].length())).toString())
                                .append(format(sign," ", strl[8].length())).toString())
                                .append(format(df.format(DR)," ", strl[9].length())).toString())
                                .append(status).toString();
                        sb.append(Bold(S, S.length()));

                        /////////////////////////// EXCEL /////////////////////////////

                        e.row(l+12);
                        e.cell(new StringBuffer().append(" ").append(df.format(check)).toString(), 4);
                        e.cell(new StringBuffer().append("                 ").append(sign).toString(), 5);
                        e.cell(df.format(targetClosing), 7);
                        e.cell(new StringBuffer().append("         ").append(sign).toString(), 8);
                        e.cell(df.format(DR), 9);
                        e.cell(new StringBuffer().append(" ").append(status).toString(), 10);

                    }

                    // Text for the set-up formula. With k=5 and bsIncr=4 it reads "EA = ±5.0√K(mm)
                    // = ±5.0√4mm = ±0.010m".
                    String allowable=new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                            new StringBuffer().append(new StringBuffer().append(
                            new StringBuffer().append("EA = ±").append(k).toString())
                            .append("√K(mm) = ±").toString())
                            .append(k).toString())
                            .append("√").toString())
                            .append(bsIncr).toString())
                            .append("mm = ±").toString())
                            .append(df.format(b)).toString())
                            .append("m").toString();

                    // The length wording is chosen only when readMe is exactly "yes", while b
                    // above picks its formula by testing for "no".
                    if(readMe.equals("yes"))
                        allowable=new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                new StringBuffer().append(
                                new StringBuffer().append("EA = ±(").append(k).toString())
                                .append("√K)mm = ±(").toString())
                                .append(k).toString())
                                .append("√").toString())
                                .append(df.format(SCS/1000)).toString())
                                .append(")mm").toString())
                                .append("\n").toString())
                                .append(format(" "," ", strl[0].length())).toString())
                                .append(format(" "," ", strl[1].length())).toString())
                                .append(format(" "," ", strl[2].length())).toString())
                                .append(format(" "," ", strl[3].length())).toString())
                                .append(format(" "," ", 23)).toString())
                                .append(" = ±").toString())
                                .append(df.format((k*Math.sqrt(SCS/1000)))).toString())
                                .append("mm = ±").toString())
                                .append((new DecimalFormat("0.0000")).format(b)).toString())
                                .append("m").toString();

                    sb.append(new StringBuffer().append(new StringBuffer().append(newline).append(line2).toString()).append(newline).toString());
                    sd=new StringBuffer().append(new StringBuffer().append(
                            new StringBuffer().append(format("ADJUSTMENT:"," ", strl[0].length()+strl[1].length()+1)).append(format(" "," ", strl[2].length())).toString())
                            .append(format(" "," ", strl[3].length())).toString())
                            .append("Level network = Closed level").toString();
                    sb.append(Bold(sd, sd.length()));
                    sb.append(new StringBuffer().append(newline).append(newline).toString());

                    sd=new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                            new StringBuffer().append(format(""," ", strl[0].length())).append(format(" "," ", strl[1].length())).toString())
                            .append(format(" "," ", strl[1].length())).toString())
                            .append(format(" "," ", strl[2].length())).toString())
                            .append("Last bench mark = ").toString())
                            .append(FBM).toString())
                            .append("m").toString();
                    sb.append(Bold(sd, sd.length()));
                    sb.append(new StringBuffer().append(newline).append(newline).toString());

                    if(readMe.equals("no"))
                        sd=new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                new StringBuffer().append(format(""," ", strl[0].length())).append(format(""," ", strl[1].length())).toString())
                                .append(format(" "," ", strl[1].length())).toString())
                                .append(format(" "," ", strl[2].length())).toString())
                                .append("No of set up: K = ").toString())
                                .append(bsIncr).toString();
                    else
                        sd=new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                new StringBuffer().append(format(" "," ", strl[0].length())).append(format(" "," ", strl[1].length())).toString())
                                .append(format(" "," ", strl[2].length())).toString())
                                .append(format(" "," ", strl[3].length())).toString())
                                .append("Level length: K = ").toString())
                                .append(df.format(SCS)).toString())
                                .append("m").toString();


                    sb.append(Bold(sd, sd.length()));
                    sb.append(new StringBuffer().append(newline).append(newline).toString());

                    sd=new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                            new StringBuffer().append(format(" "," ", strl[0].length())).append(format(" "," ", strl[1].length())).toString())
                            .append(format(" "," ", strl[1].length())).toString())
                            .append(format(" "," ", strl[2].length())).toString())
                            .append("Allowable misclosure: ").toString())
                            .append(allowable).toString();


                    sb.append(Bold(sd, sd.length()));
                    sb.append(new StringBuffer().append(newline).append(newline).toString());
                    sd=new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                            new StringBuffer().append(format(" "," ", strl[0].length())).append(format(" "," ", strl[1].length())).toString())
                            .append(format(" "," ", strl[2].length())).toString())
                            .append(format(" "," ", strl[3].length())).toString())
                            .append("Actual misclosure: EC = ").toString())
                            .append(df.format(ac)).toString())
                            .append("m").toString();
                    sb.append(Bold(sd, sd.length()));
                    sb.append(new StringBuffer().append(newline).append(newline).toString());

                    if(Math.abs(ac)<b)
                    {
                        sd=new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                new StringBuffer().append(new StringBuffer().append(
                                new StringBuffer().append(format(" "," ", strl[0].length())).append(format(" "," ", strl[1].length())).toString())
                                .append(format(" "," ", strl[2].length())).toString())
                                .append(format(" "," ", strl[3].length())).toString())
                                .append("EC < EA; ").toString())
                                .append(df.format(ac)).toString())
                                .append("m < ±").toString())
                                .append(df.format(b)).toString())
                                .append("m ok...").toString();
                        sb.append(Bold(sd, sd.length()));
                        sb.append(new StringBuffer().append(newline).append(newline).toString());
                        sd=new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                new StringBuffer().append(format(" "," ", strl[0].length())).append(format(" "," ", strl[1].length())).toString())
                                .append(format(" "," ", strl[2].length())).toString())
                                .append(format(" "," ", strl[3].length())).toString())
                                .append("The error can be adjusted.").toString();
                        sb.append(Bold(sd, sd.length()));
                    }
                    else
                    {
                        sd=new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                new StringBuffer().append(new StringBuffer().append(
                                new StringBuffer().append(format(" "," ", strl[0].length())).append(format(" "," ", strl[1].length())).toString())
                                .append(format(" "," ", strl[2].length())).toString())
                                .append(format(" "," ", strl[3].length())).toString())
                                .append("EC >= EA; ").toString())
                                .append(df.format(ac)).toString())
                                .append(" >= ±").toString())
                                .append(df.format(b)).toString())
                                .append(" error...").toString();
                        sb.append(Bold(sd, sd.length()));
                        sb.append(new StringBuffer().append(newline).append(newline).toString());
                        sd=new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                                new StringBuffer().append(format(" "," ", strl[0].length())).append(format(" "," ", strl[1].length())).toString())
                                .append(format(" "," ", strl[2].length())).toString())
                                .append(format(" "," ", strl[3].length())).toString())
                                .append("The error can't be adjusted.").toString();
                        sb.append(Bold(sd, sd.length()));
                    }
                }
            }else
            {
                sb.append(newline);

                String S=new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                        new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(
                        new StringBuffer().append(format(" "," ", strl[0].length())).append(format(" "," ", strl[1].length())).toString())
                        .append(format(" "," ", strl[2].length())).toString())
                        .append(format(" "," ", strl[3].length())).toString())
                        .append(format(df.format(check)," ", strl[4].length())).toString())
                        .append(format(" "," ", strl[5].length())).toString())
                        .append(format(sign," ", strl[6].length())).toString())
                        .append(format(df.format(targetClosing)," ", strl[7].length())).toString())
                        .append(format(sign," ", strl[8].length())).toString())
                        .append(format(df.format(DR)," ", strl[9].length())).toString())
                        .append(status).toString();
                sb.append(Bold(S, S.length()));

                /////////////////////////// EXCEL /////////////////////////////
                e.row(l+12);
                e.cell(new StringBuffer().append(" ").append(df.format(check)).toString(), 4);
                e.cell(new StringBuffer().append("                 ").append(sign).toString(), 5);
                e.cell(df.format(targetClosing), 7);
                e.cell(new StringBuffer().append("         ").append(sign).toString(), 8);
                e.cell(df.format(DR), 9);
                e.cell(new StringBuffer().append(" ").append(status).toString(), 10);

            }

            // Runs after every Excel cell has been written and before the closing rule is added to
            // sb.
            process_file();

            sb.append(new StringBuffer().append(newline).append(line2).append(newline).append(newline).append(newline).append(newline).append(newline).append(newline).toString());

        }
    }
}

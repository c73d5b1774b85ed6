package pelraro.survey.survey_soft;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class cross_section_output1 extends Activity {
    private String[] strl;
    private ArrayList<String> ar;
    private ArrayList<String> a;
    private ArrayList<String> sb;
    private LinearLayout l;
    private double k;
    private String FBM;
    private String job;
    private boolean intermediateSight;
    private int common_diff;
    private String readMe;
    private int size;
    private int bsIncr;

    private class HI extends AsyncTask
    {
        private excel e;
        private ArrayList<String> sb1;
        private ArrayList<String> a2;
        private ArrayList<String> a1;
        private String sd;
        private DecimalFormat df=new DecimalFormat("0.000");
        private int l=0;
        private String stn;
        private int i=0,si=0,rt=-1;
        /**
         * BenchMark is read from ar when HI is constructed, before Calculate drops the first three
         * entries, so index 1 here is the original second entry. Rl starts at the benchmark level.
         */
        private double DR,SIS=0,SRS=0,BenchMark=(double)new Double(ar.get(1)),SFS=0.0,SHAS=0,SBS=0.0,prevHI,s=0.0,Rl=BenchMark,HI=0.0;
        private String sl;
        private String L="",C="",Rmk,BS="",Rf="",FS="",IS="";
        private String H="",Ri="",R=""+Rl,sf=" ";
        private double b=0,ac=0,SCS=0.0;
        int z=-1;
        private int ix=-1,clx=5;
        private String cxx="extra";

        private void Calculate() {
            // Drop the first three entries
            ar.remove(0);
            ar.remove(0);
            ar.remove(0);

            a1 = new ArrayList<String>();
            a2 = new ArrayList<String>();
            sb = new ArrayList<String>();
            sb1 = new ArrayList<String>();

            // job needs at least five lines, each containing the column separator, or the indexing
            // below throws.
            String[] ss =job.split("\n");
            sb.add(ss[0]);
            sb.add(ss[1]);
            sb.add(ss[2]);
            sb.add(ss[3]);
            sb.add(ss[4]);
            sd=new StringBuffer().append("POINTS").append("bchat-----ulzi-----bchat").append("L(m)").append("bchat-----ulzi-----bchat").append("C(m)").append("bchat-----ulzi-----bchat").append("R(m)").append("bchat-----ulzi-----bchat").append("B.S(m)").append("bchat-----ulzi-----bchat").append("I.S(m)").append("bchat-----ulzi-----bchat").append("F.S(m)").append("bchat-----ulzi-----bchat").append("H.I(m)").append("bchat-----ulzi-----bchat").append("R.L(m)").append("bchat-----ulzi-----bchat").append("RMK").toString();
            sb1.add(sd);
            e=new excel();
            e.setColumnWidth(3000);
            e.initialise("Cross section leveling data");
            for(int i=0;i <= 4;i++){
                String[] ss1 = ss[i].split("bchat-----ulzi-----bchat");
                e.row(i);
                e.cell(ss1[0], 0);
                e.cell(ss1[1], 1);
            }

            e.row(6);
            e.cell("POINTS",0);
            e.cell("L(m)",1);
            e.cell("C(m)",2);
            e.cell("R(m)", 3);
            e.cell("B.S(m)", 4);
            e.cell("I.S(m)", 5);
            e.cell("F.S(m)", 6);
            e.cell("H.I(m)",7);
            e.cell("R.L(m)",8);
            e.cell("RMK",9);

            i=0;
            while(i < ar.size()){
                // z is the column of the current entry within its row of common_diff entries
                z++;
                if(z==common_diff) z=0;
                // Select current value
                sl=ar.get(i);
                // Only columns 4 to 6 are numeric. A blank becomes 0 so it adds nothing to the
                // sums, and any other non-number throws NumberFormatException.
                if(z >3 && z <7){
                    if(sl.equals("")) s=0.0;
                    else s=(double)new Double(sl);
                }

                switch (z){
                    case 0:
                        stn=sl;
                        break;
                    case 1:
                        L=sl;
                        break;
                    case 2:
                        C=sl;
                        if(!sl.equals("")) SCS=(double)new Double(C);
                        break;
                    case 3:
                        R=sl;
                        break;

                    case 4:
                        if(!sl.equals("")) {
                            // After the three removals, index 4 is the backsight of the first row.
                            // That reading sets the first HI: benchmark 100.000 with BS 1.250
                            // gives HI 101.250.
                            if(i==4){
                                HI=Rl+s;
                                prevHI=HI;
                                H=df.format(HI);
                                Ri=df.format(Rl);
                            }
                            BS=df.format(s);
                            bsIncr++;
                        }
                        else{
                            BS=sf;
                        }
                        SBS+=s;
                        break;
                    case 5:
                        if(!sl.equals("")){
                            intermediateSight=true;
                            SIS+=s;
                            IS=df.format(s);
                            // An intermediate sight changes the reduced level but not the HI, so
                            // the HI column is left blank.
                            Rl=HI-s;
                            Ri=df.format(Rl);
                            H=sf;
                        }else IS=sf;
                        break;
                    case 6:
                        SFS+=s;
                        // si counts foresight columns after the first row since the last change
                        // point. Each HI is then weighted by that count in SHAS.
                        if(i>common_diff) si++;
                        if(!sl.equals("")){
                            FS=df.format(s);
                            Rl=HI-s;
                            Ri=df.format(Rl);
                            // On the last row, the HI still in use is added once more for its
                            // pending count.
                            if(i>=ar.size()-common_diff) SHAS+=prevHI*si;
                            // A row with both FS and BS is a change point. The new HI is the
                            // reduced level plus the backsight, parsed back from its three-decimal
                            // text. With Rl 99.480 and BS 1.105, HI becomes 100.585.
                            if(!BS.trim().isEmpty()){
                                HI=Rl+(double)new Double(BS);
                                H=df.format(HI);
                                SHAS+=prevHI*si;
                                prevHI=HI;
                                si=0;
                            }else H=sf;
                        }else FS=sf;
                        break;
                    case 7:

                        if(!sl.equals("")){
                            Rmk=sl;
                        }else Rmk=sf;
                        // A row with no BS, IS or FS shows no R or HI value, and its level is left
                        // out of SRS.
                        if(FS.equals(" ") && BS.equals(" ") && IS.equals(" ")){
                            R=sf;
                            H=sf;
                        }else if(i>common_diff){
                            SRS+=Rl;
                        }
                        sb1.add(new StringBuffer().append(stn).append("bchat-----ulzi-----bchat").append(L).append("bchat-----ulzi-----bchat").append(C).append("bchat-----ulzi-----bchat").append(R).append("bchat-----ulzi-----bchat").append(BS).append("bchat-----ulzi-----bchat").append(IS).append("bchat-----ulzi-----bchat").append(FS).append("bchat-----ulzi-----bchat").append(H).append("bchat-----ulzi-----bchat").append(Ri).append("bchat-----ulzi-----bchat").append(Rmk).toString());
                        a1.add(new StringBuffer().append(stn).append(" ").append("bchat-----ulzi-----bchat").append(L).append(" ").append("bchat-----ulzi-----bchat").append(C).append(" ").append("bchat-----ulzi-----bchat").append(R).append(" ").append("bchat-----ulzi-----bchat").append(BS).append(" ").append("bchat-----ulzi-----bchat").append(IS).append(" ").append("bchat-----ulzi-----bchat").append(FS).append(" ").append("bchat-----ulzi-----bchat").append(H).append(" ").append("bchat-----ulzi-----bchat").append(Ri).append(" ").append("bchat-----ulzi-----bchat").append(Rmk).append(" ").toString());
                        l++;
                        e.row(l +4);
                        e.cell(stn,0);
                        e.cell(L,1);
                        e.cell(C,2);
                        e.cell(R,3);
                        e.cell(BS,4);
                        e.cell(IS, 5);
                        e.cell(FS, 6);
                        e.cell(H,7);
                        e.cell(Ri,8);
                        e.cell(Rmk,9);

                        ix++;
                        // Each strl entry is kept at least five characters longer than the longest
                        // trimmed value in its column. The suffix cxx adds exactly clx characters,
                        // so strl needs at least 12 entries.
                        if(stn.trim().length() +clx > strl[0].length()){
                            strl[0]=new StringBuffer().append(stn.trim()).append(cxx).toString();
                        }
                        if(L.trim().length() +clx > strl[1].length()){
                            strl[1]=new StringBuffer().append(L.trim()).append(cxx).toString();
                        }
                        if(C.trim().length() +clx > strl[2].length()){
                            strl[2]=new StringBuffer().append(C.trim()).append(cxx).toString();
                        }
                        if(R.trim().length() +clx > strl[3].length()){
                            strl[3]=new StringBuffer().append(R.trim()).append(cxx).toString();
                        }
                        if(BS.trim().length() +clx > strl[4].length()){
                            strl[4]=new StringBuffer().append(BS.trim()).append(cxx).toString();
                        }
                        if(IS.trim().length() +clx > strl[5].length()){
                            strl[5]=new StringBuffer().append(IS.trim()).append(cxx).toString();
                        }
                        if(FS.trim().length() +clx > strl[6].length()){
                            strl[6]=new StringBuffer().append(FS.trim()).append(cxx).toString();
                        }
                        if(H.trim().length() +clx > strl[7].length()){
                            strl[7]=new StringBuffer().append(H.trim()).append(cxx).toString();
                        }
                        if(Ri.trim().length() +clx > strl[8].length()){
                            strl[8]=new StringBuffer().append(Ri.trim()).append(cxx).toString();
                        }
                        if(Rmk.trim().length() +clx > strl[11].length()){
                            strl[11]=new StringBuffer().append(Rmk.trim()).append(cxx).toString();
                        }
                        Rf=new StringBuffer().append(" ").append("dide-----ulzidv-----dide").toString()+Ri;
                        // Each row with a centre value starts a new a2 entry. Rows with L or R are
                        // appended to the latest one through rt, so such a row must come after at
                        // least one C row. Otherwise rt is still -1 and set throws.
                        if(!C.isEmpty()) {
                            String addString=new StringBuffer().append(stn).append("bchat-----ulzi-----bchat").append(Rf).append("bchat-----ulzi-----bchat").append(C).append("bchat-----ulzi-----bchat").append("dsep-----ulzidv-----dsep").append("bchat-----ulzi-----bchat").append("dsep-----ulzidv-----dsep").toString();
                            rt++;
                            a2.add(addString);
                        }
                        if(!L.isEmpty()){
                            // Clearing R after the left-offset entry makes the check below skip,
                            // so a row with both L and R only ever adds its left offset to a2.
                            R="dsep-----ulzidv-----dsep";
                            C="dsep-----ulzidv-----dsep";
                            String addString=new StringBuffer().append("bchat-----ulzi-----bchat").append(stn).append("bchat-----ulzi-----bchat").append(Rf).append("bchat-----ulzi-----bchat").append(C).append("bchat-----ulzi-----bchat").append(L).append("bchat-----ulzi-----bchat").append(R).toString();
                            a2.set(rt,new StringBuffer().append(a2.get(rt)).append(addString).toString());
                            R="";
                        }
                        if(!R.isEmpty()){
                            L="dsep-----ulzidv-----dsep";
                            C="dsep-----ulzidv-----dsep";
                            String addString=new StringBuffer().append("bchat-----ulzi-----bchat").append(stn).append("bchat-----ulzi-----bchat").append(Rf).append("bchat-----ulzi-----bchat").append(C).append("bchat-----ulzi-----bchat").append(L).append("bchat-----ulzi-----bchat").append(R).toString();
                            a2.set(rt,new StringBuffer().append(a2.get(rt)).append(addString).toString());
                            L="";
                        }
                        break;
                    default:
                        break;
                }
                i++;
            }

            // ix started at -1 and rose once per row, so after this it equals the number of rows.
            ix++;
            // Check column widths of outputs
            int colLen=df.format(SBS).length()+clx;
            if(strl[4].length() < colLen) strl[4]=new StringBuffer().append(df.format(SBS)).append(cxx).toString();
            colLen=df.format(SIS).length()+clx;
            if(strl[5].length() < colLen) strl[5]=new StringBuffer().append(df.format(SIS)).append(cxx).toString();
            colLen=df.format(SFS).length()+clx;
            if(strl[6].length() < colLen) strl[6]=new StringBuffer().append(df.format(SFS)).append(cxx).toString();
            colLen=df.format(SRS).length()+clx;
            if(strl[8].length() < colLen) strl[8]=new StringBuffer().append(df.format(SRS)).append(cxx).toString();

            // Closure check
            if(!FBM.isEmpty()) {
                // The closing benchmark is rounded to three decimals before subtracting, matching
                // the formatted levels.
                ac=Rl-(Math.round(((double)new Double(FBM))*1000.0)/1000.0);
                if(readMe.equals("no")){
                    // Allowed misclosure is k times the square root of the backsight count, in
                    // metres. With k 12 and 4 backsights, 12*2/1000 = 0.024.
                    b=(k*Math.sqrt(bsIncr))/1000;
                }
                else {
                    // This uses the last non-blank C value divided by 1000. With k 12 and C 400,
                    // 12*sqrt(0.4)*0.001 is about 0.0076.
                    b=(k*Math.sqrt(SCS/1000));
                    b*=0.001;
                }
                double d=SBS-SFS;
                DR=Rl-BenchMark;
                // Correction runs only if the sum of BS minus the sum of FS matches the change
                // from the benchmark to three decimals, and the misclosure is within tolerance.
                if(df.format(d).equals(df.format(DR)) && Math.abs(ac) < b) correction();
            }

            // sb holds the five job lines first, then the header and the table rows.
            sb.addAll(sb1);
            a.addAll(a2);
            if(!intermediateSight)  SimpleCheck();
            else intermediateSightCheck();

            process_file(e);
        }
    }
}

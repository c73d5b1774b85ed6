package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class cross_section_output extends Activity
{
    private String FBM;
    private object FileAction;
    String Hi;
    private ArrayList<String> a, ar, br;
    private AlertDialog dlg;
    private excel e;
    private String getpath, leveling_type, job;
    private int i;
    private TextView lineCount, path;
    private ZoomControls simpleZoomControls;
    private TextView txt;
    private int common_diff = 8, size = 0;
    private int bsIncr = 0;
    private double k = 5;
    private String readMe = "no";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.p_output);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            e = new excel();
            FileAction = new object();
            FileAction.initialise(this);

            txt = (TextView)findViewById(R.id.txt);
            TextView path_title = (TextView)findViewById(R.id.pt);
            path_title.setText("CROSS SECTION LEVELING");
            path = (TextView)findViewById(R.id.path);
            path.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            path.setSingleLine(true);
            path.setSelected(true);
            lineCount = (TextView)findViewById(R.id.lineCnt);
            simpleZoomControls = (ZoomControls)findViewById(R.id.simpleZoomControl);

            int type = 0;
            File misclosureType = new File(getFilesDir(), "String_leveling_misclosure.txt");

            if(misclosureType.exists())
            {
                // The stored number selects an entry of Const.p2. An entry containing "length"
                // sets readMe to "yes".
                type = new Integer(FileAction.ReadFile(misclosureType));
            }
            if(Const.p2[type].contains("length"))
                readMe = "yes";

            ((ImageView)findViewById(R.id.activity_back)).setOnClickListener(new BackClickListener());
            ((ImageView)findViewById(R.id.zoom)).setOnClickListener(new ZoomToggleClickListener());
            ((ImageView)findViewById(R.id.plot)).setOnClickListener(new PlanClickListener());

            simpleZoomControls.setOnZoomOutClickListener(new ZoomOutClickListener());
            simpleZoomControls.setOnZoomInClickListener(new ZoomInClickListener());

            ar = getIntent().getStringArrayListExtra("bchat-----ulzi-----bchat");
            // first entry carries the misclosure factor before the root sign
            k = new Double(ar.get(0).substring(2, ar.get(0).indexOf("√")));
            ar.remove(0);
            if(!(ar.get(0).trim().isEmpty()))
            {
                DecimalFormat mformat = new DecimalFormat("0.000");
                // A non-blank entry is reformatted to three decimals, e.g. "12.3" becomes
                // "12.300". A blank one is kept as it is.
                FBM = mformat.format(new Double(ar.get(0)));
            }
            else
                FBM = ar.get(0);
            ar.remove(0);
            job = ar.get(0);
            Hi = ar.get(2);

            br = new ArrayList<String>();
            a = new ArrayList<String>();
            // Keeps a full copy, because the HI task removes the header entries from ar.
            br.addAll(ar);

            // Only an exact match starts a computation; any other value leaves the screen empty.
            if(Hi.equals("H.I"))
                new HI().execute();
            else if(Hi.equals("R & F"))
                new RF().execute();
            else if(Hi.equals("Both"))
            {
                // When not subscribed, "Both" only shows the unlock dialog and nothing is
                // computed.
                if(Const.subscribe == false)
                {
                    FileAction.sub_dlg("leveling computation by both method is locked for premium version. Do you want to unlock it?");
                }
                else
                    new both().execute();
            }
        }
        catch(Exception e){Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();}
    }

    private void plan()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.plan, null);
        dlg = builder.create();
        dlg.setView(view);
        TextView actionView = (TextView)view.findViewById(R.id.tv);
        EditText text = (EditText)view.findViewById(R.id.txt);
        String[] ss = job.split("\n");
        // Skips the first 17 characters of the first job line. A shorter line throws, and plan has
        // no catch for it.
        text.setText("Sketch showing cross sectional leveling" + "\n" + "Of" + "\n" + ss[0].substring(17));
        actionView.setOnClickListener(new PlanTextClickListener(text));
        dlg.show();
    }

    // repeats s count + 2 times in total
    private String format1(String s, int count)
    {
        String result = s;
        for(int n = 0; n <= count; n++)
        {
            result = result + s;
        }
        return result;
    }

    private Spannable Color(String s)
    {
        Spannable spannable = new SpannableString(s);
        spannable.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private Spannable Bold(String s, int end)
    {
        Spannable spannable = new SpannableString(s);
        // end must not exceed s.length(), or setSpan throws.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    // pads s with fill up to the given width
    private String format(String s, String fill, int width)
    {
        int missing = width - s.length();
        String padding = "";
        if(missing > 0)
        {
            // Adds missing + 1 fills, e.g. "ab" at width 5 with one-character fill gives length 6.
            for(int n = 0; n <= missing; n++)
            {
                padding = padding + fill;
            }
        }
        return s + padding;
    }

    private String WriteFile(File file, String s)
    {
        try
        {
            FileOutputStream stream = new FileOutputStream(file);
            stream.write(s.getBytes());
            stream.close();
        }
        catch(IOException e){e.printStackTrace();}
        // The path is returned even when the write failed; the failure is only printed.
        return file.toString();
    }

    class BackClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            finish();
        }
    }

    class ZoomToggleClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            if(simpleZoomControls.isShown())
                simpleZoomControls.setVisibility(View.GONE);
            else
                simpleZoomControls.setVisibility(View.VISIBLE);
        }
    }

    class PlanClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            plan();
        }
    }

    class ZoomOutClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            size--;
            simpleZoomControls.setIsZoomInEnabled(true);
            // The text size is 9 + size and is held at no less than 6. The step is undone and
            // zoom-out is disabled at the limit.
            if(9 + size < 6)
            {
                size++;
                simpleZoomControls.setIsZoomOutEnabled(false);
            }
            txt.setTextSize(9 + size);
        }
    }

    class ZoomInClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            size++;
            simpleZoomControls.setIsZoomOutEnabled(true);
            // The upper limit is 25. The step is undone and zoom-in is disabled there.
            if(9 + size > 25)
            {
                size--;
                simpleZoomControls.setIsZoomInEnabled(false);
            }
            txt.setTextSize(9 + size);
        }
    }

    /**
     * Height-of-instrument computation run off the UI thread, with a spinner shown while it works.
     */
    private class HI extends AsyncTask
    {
        double ADR;
        String C;
        double DR;
        String L;
        String R;
        private double SCS;
        private ArrayList<String> a1, a2;
        double corrCnst;
        double[] d;
        String f;
        String mCr;
        double mcorr;
        double prevHI;
        String rlr;
        String rls;
        private SpannableStringBuilder sb, sb1;
        String sd;
        String[] sh;
        String sl;
        String strC;
        double strcorr;
        ProgressDialog progress = new ProgressDialog(cross_section_output.this);
        DecimalFormat df = new DecimalFormat("0.000");
        int l = 0;
        int si = 0;
        private double corr = 0;
        boolean equal = true;
        boolean open = false;
        /**
         * Evaluated when the task is constructed in onCreate, before getLength strips the header,
         * so index 1 is still the benchmark value after job.
         */
        double BenchMark = new Double(ar.get(1));
        String bm = df.format(BenchMark);
        double SHAS = 0, SIS = 0, SRS = 0, SBS = 0.0, SFS = 0.0, LRL = 0.0, HI = 0.0;
        double Rl = BenchMark;
        double s = 0.0;
        int z = -1;
        String BS = "", FS = "", IS = "", H = "";
        String Ri = "" + Rl;
        String CD = "", Rmk = "", Fri = "", gf = "";
        String line1 = "-";
        String line2 = "\u2014";
        String space = "\n";
        DecimalFormat sdf = new DecimalFormat("0.#####");
        String errors = "";
        String stn = "";
        String sf = " ";
        boolean bSig = false;
        boolean error = false;
        private double b = 0;
        private double ac = 0;
        private boolean intermediateSight = false;
        private int clx = 3;
        private int rt = -1;
        private String cxx = "ext";
        private String[] strl1;
        private String[] strl;

        @Override
        protected void onPreExecute()
        {
            sb = new SpannableStringBuilder();
            sb1 = new SpannableStringBuilder();
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMax(ar.size());
            progress.setMessage("Computation in progress");
            progress.setCancelable(true);
            progress.show();
        }

        // computes the sums and widens the column templates in strl to fit every value
        private void getLength()
        {
            leveling_type = "CROSS SECTION LEVELING COMPUTATION BY HEIGHT OF INSTRUMENT METHOD";
            // Drops the job, benchmark and method entries so that the readings begin at index 0
            // and z lines up with the columns.
            ar.remove(0);
            ar.remove(0);
            ar.remove(0);
            i = 0;
            while(i < ar.size())
            {
                // z is the column index inside one row of common_diff entries
                z++;
                if(z == common_diff)
                    z = 0;
                sl = ar.get(i);
                // Only columns 4 to 6 are numeric. A blank counts as 0 so the sums are unaffected;
                // any other text that is not a number throws NumberFormatException.
                if(z > 3 && z < 7)
                {
                    if(sl.equals(""))
                        s = 0.0;
                    else
                        s = new Double(sl);
                }
                switch(z)
                {
                    case 0:
                        stn = sl;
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
                    case 4://back sight
                        if(!sl.equals(""))
                        {
                            // Index 4 is the back sight of the first row, so HI starts as
                            // benchmark plus that sight, e.g. 100.000 + 1.250 = 101.250.
                            if(i == 4)
                            {
                                HI = Rl + s;
                                H = df.format(HI);
                                // Shows the benchmark with three decimals as the first row's
                                // level.
                                Ri = df.format(Rl);
                            }
                            BS = df.format(s);
                        }
                        else
                            BS = sf;
                        // Adds even when the sight is blank, since s is then 0.
                        SBS += s;
                        break;
                    case 5://intermediate sight
                        if(!sl.equals(""))
                        {
                            intermediateSight = true;
                            SIS += s;
                            IS = df.format(s);
                            // An intermediate sight gives a level from the current HI but leaves
                            // HI unchanged, so the HI column is blank for this row, e.g. 101.250 -
                            // 2.000 = 99.250.
                            Rl = HI - s;
                            Ri = df.format(Rl);
                            H = sf;
                            break;
                        }
                        IS = sf;
                        break;
                    case 6://fore sight
                        SFS += s;
                        if(!sl.equals(""))
                        {
                            FS = df.format(s);
                            Rl = HI - s;
                            Ri = df.format(Rl);
                            if(!BS.trim().isEmpty())
                            {
                                // A row with both a fore sight and a back sight is a change point:
                                // the new HI is this row's level plus its back sight. BS still
                                // holds this row's value because column 4 is read before column 6.
                                HI = Rl + new Double(BS);
                                H = df.format(HI);
                                break;
                            }
                            H = sf;
                            break;
                        }
                        FS = sf;
                        break;
                    case 7://remark
                        if(!sl.equals(""))
                            Rmk = sl;
                        else
                            Rmk = sf;
                        // A row with no readings shows neither R nor an HI value.
                        if(FS.equals(" ") && BS.equals(" ") && IS.equals(" "))
                        {
                            R = sf;
                            H = sf;
                        }
                        else if(i > common_diff)
                            SRS += Rl;
                        // Templates only grow. Each becomes the value plus three characters, e.g.
                        // "12.345" gives a width of 9.
                        if(stn.trim().length() + clx > strl[0].length())
                            strl[0] = stn.trim() + cxx;
                        if(L.trim().length() + clx > strl[1].length())
                            strl[1] = L.trim() + cxx;
                        if(C.trim().length() + clx > strl[2].length())
                            strl[2] = C.trim() + cxx;
                        if(R.trim().length() + clx > strl[3].length())
                            strl[3] = R.trim() + cxx;
                        if(BS.trim().length() + clx > strl[4].length())
                            strl[4] = BS.trim() + cxx;
                        if(IS.trim().length() + clx > strl[5].length())
                            strl[5] = IS.trim() + cxx;
                        if(FS.trim().length() + clx > strl[6].length())
                            strl[6] = FS.trim() + cxx;
                        if(H.trim().length() + clx > strl[7].length())
                            strl[7] = H.trim() + cxx;
                        if(Ri.trim().length() + clx > strl[8].length())
                            strl[8] = Ri.trim() + cxx;
                        if(Rmk.trim().length() + clx > strl[9].length())
                            strl[9] = Rmk.trim() + cxx;
                        break;
                    default:
                        break;
                }
                i++;
            }
            // The totals row must also fit, so the sum columns are widened after all rows are
            // read.
            int sbsWidth = df.format(SBS).length() + clx;
            if(strl[4].length() < sbsWidth)
                strl[4] = df.format(SBS) + cxx;
            int sisWidth = df.format(SIS).length() + clx;
            if(strl[5].length() < sisWidth)
                strl[5] = df.format(SIS) + cxx;
            int sfsWidth = df.format(SFS).length() + clx;
            if(strl[6].length() < sfsWidth)
                strl[6] = df.format(SFS) + cxx;
            int srsWidth = df.format(SRS).length() + clx;
            if(strl[8].length() < srsWidth)
                strl[8] = df.format(SRS) + cxx;
        }
    }
}

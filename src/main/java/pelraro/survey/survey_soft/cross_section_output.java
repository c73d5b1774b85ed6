/*
 * Computes and displays cross-section leveling. onCreate unpacks the string list from the
 * launching intent: the misclosure factor k, the closing benchmark, the job text, the opening
 * benchmark, the method, then the readings in rows of eight. It then starts at most one of three
 * background tasks, HI, RF or both, chosen by the method text. Each task makes two passes over the
 * readings: getLength widens the column templates in strl so every value fits, then Calculate
 * reduces the levels and fills the text table, the e.row/e.cell rows and the plot records. With a
 * closing benchmark, a holding arithmetic check and |actual misclosure| below the allowable one,
 * correction rebuilds all three with adjustment columns before the check lines are appended. The
 * tasks share the list ar (each getLength trims it), the counters bsIncr and i, and the list a,
 * which PlanTextClickListener later passes to the plot screen.
 */
package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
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

/**
 * Holds the state the three computation tasks share: ar is consumed by them, a receives their plot
 * records, and getpath, bsIncr and i are written by whichever task runs. The zoom and back
 * listeners act only on the view.
 */
public class cross_section_output extends Activity
{
    /**
     * Closing benchmark. onCreate formats it to three decimals, or leaves it blank when none was
     * entered. Every misclosure, allowable-error and adjustment step in the tasks is guarded by
     * !FBM.isEmpty(), so a blank value turns them all off.
     */
    private String FBM;
    private object FileAction;
    String levelingMethod;
    /**
     * ar is the intent list and is trimmed in place: onCreate removes two leading entries and the
     * running task's getLength removes three more, leaving only readings. a collects the plot
     * records from Calculate, then the method name and formatted benchmark that onPostExecute
     * adds.
     */
    private ArrayList<String> a, ar, br;
    private AlertDialog dlg;
    private excel e;
    /**
     * getpath is the input path with its extension replaced by "_output". process_file sets it
     * only when the input file exists, and onPostExecute shows it in the path view.
     */
    private String getpath, leveling_type, job;
    /**
     * Shared loop index for the getLength and Calculate passes. doInBackground puts its value in
     * front of the error message, so the toast shows how far through ar the failure happened.
     */
    private int i;
    private TextView lineCount, path;
    private ZoomControls simpleZoomControls;
    private TextView txt;
    /**
     * common_diff is the number of list entries per reading row: station, L, C, R, B.S, I.S, F.S,
     * remark. size is the zoom offset added to the base text size 9.
     */
    private int common_diff = 8, size = 0;
    /**
     * Counts non-blank back sights, which is the number of instrument set-ups K. Because it is an
     * activity field, RF's getLength sets it back to zero after counting; HI and both count only
     * in Calculate, so each job is counted once.
     */
    private int bsIncr = 0;
    /**
     * Replaced in onCreate by the factor parsed from the first intent entry. It multiplies √K in
     * the allowable misclosure b.
     */
    private double k = 5;
    /**
     * Only "no" and "yes" are ever assigned. "yes" makes K the last centre distance in km instead
     * of the set-up count, both for b and for how correction shares the misclosure.
     */
    private String misclosureByLength = "no";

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
            // FileAction is initialised with this activity before any of the ReadFile, sub_dlg,
            // size and WriteFile calls below and in the tasks.
            FileAction = new object();
            FileAction.initialise(this);

            txt = (TextView)findViewById(R.id.txt);
            TextView path_title = (TextView)findViewById(R.id.pt);
            path_title.setText("CROSS SECTION LEVELING");
            path = (TextView)findViewById(R.id.path);
            // A marquee scrolls only on a single-line view that is selected, so the next two calls
            // are what let a long output path scroll.
            path.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            path.setSingleLine(true);
            path.setSelected(true);
            lineCount = (TextView)findViewById(R.id.lineCnt);
            simpleZoomControls = (ZoomControls)findViewById(R.id.simpleZoomControl);

            // type stays 0 when no choice has been stored, so Const.p2[0] decides the default
            // misclosure mode.
            int type = 0;
            File misclosureType = new File(getFilesDir(), "String_leveling_misclosure.txt");

            // If the stored text is not a plain integer, new Integer throws; the catch at the end
            // of onCreate then shows the message, and no task is started.
            if(misclosureType.exists())
            {
                // The stored number selects an entry of Const.p2. An entry containing "length"
                // sets misclosureByLength to "yes".
                type = new Integer(FileAction.ReadFile(misclosureType));
            }
            if(Const.p2[type].contains("length"))
                misclosureByLength = "yes";

            ((ImageView)findViewById(R.id.activity_back)).setOnClickListener(new BackClickListener());
            ((ImageView)findViewById(R.id.zoom)).setOnClickListener(new ZoomToggleClickListener());
            ((ImageView)findViewById(R.id.plot)).setOnClickListener(new PlanClickListener());

            // The two zoom listeners change only the text size of txt, keeping it between 6 and
            // 25.
            simpleZoomControls.setOnZoomOutClickListener(new ZoomOutClickListener());
            simpleZoomControls.setOnZoomInClickListener(new ZoomInClickListener());

            // The list must hold, in order: an entry whose characters from index 2 up to the first
            // √ give k, the closing benchmark (may be blank), the job text, the opening benchmark,
            // the method, then the readings. For an entry "E=5√K", substring(2, 3) is "5", so k
            // becomes 5.0. A missing extra or a missing √ throws, and the catch below reports it.
            ar = getIntent().getStringArrayListExtra("bchat-----ulzi-----bchat");
            // first entry carries the misclosure factor before the root sign
            k = new Double(ar.get(0).substring(2, ar.get(0).indexOf("√")));
            // Each entry is removed once read, so the next value is always at index 0. After both
            // removals the job text is at 0, the opening benchmark at 1 and the method at 2.
            ar.remove(0);
            // A non-blank closing benchmark is normalised, e.g. "100.6" becomes "100.600", so it
            // prints like the computed levels. A blank one is kept as it is, which switches the
            // misclosure steps off.
            if(!(ar.get(0).trim().isEmpty()))
            {
                DecimalFormat mformat = new DecimalFormat("0.000");
                FBM = mformat.format(new Double(ar.get(0)));
            }
            else
                FBM = ar.get(0);
            ar.remove(0);
            // Each task's field initialisers read the opening benchmark with ar.get(1) when the
            // task object is constructed here on the UI thread. That happens before its getLength
            // removes the job, benchmark and method from ar, so the order matters.
            job = ar.get(0);
            levelingMethod = ar.get(2);

            // br keeps a copy of the list as it stands before any task trims ar. a starts empty
            // and is filled by the task.
            br = new ArrayList<String>();
            a = new ArrayList<String>();
            br.addAll(ar);

            // The method must match one of these three exact texts; any other value starts no task
            // and leaves the screen empty.
            if(levelingMethod.equals("H.I"))
                new HI().execute();
            else if(levelingMethod.equals("R & F"))
                new RF().execute();
            else if(levelingMethod.equals("Both"))
            {
                // Without a subscription the both method only shows the unlock prompt, and no
                // computation runs.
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

    /**
     * Shows a dialog whose edit box is prefilled with a sketch title built from the job. Tapping
     * its tv view hands the edited title to PlanTextClickListener, which sends the plot records
     * on.
     */
    private void plan()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.plan, null);
        dlg = builder.create();
        dlg.setView(view);
        TextView actionView = (TextView)view.findViewById(R.id.tv);
        EditText text = (EditText)view.findViewById(R.id.txt);
        // The title uses the first job line from character 17 on. A first line shorter than 17
        // characters makes substring throw.
        String[] ss = job.split("\n");
        text.setText("Sketch showing cross sectional leveling" + "\n" + "Of" + "\n" + ss[0].substring(17));
        actionView.setOnClickListener(new PlanTextClickListener(text));
        dlg.show();
    }

    // repeats s count + 2 times in total
    private String format1(String s, int count)
    {
        String result = s;
        // The loop runs count + 1 times on top of the starting copy. For example, s "-" with count
        // 3 yields "-----". Calculate calls it with the total column width plus 6 to draw the row
        // rules.
        for(int n = 0; n <= count; n++)
        {
            result = result + s;
        }
        return result;
    }

    /**
     * Paints the whole string red. The tasks use it only for the two adjustment columns that
     * correction adds.
     */
    private Spannable Color(String s)
    {
        Spannable spannable = new SpannableString(s);
        spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Bolds characters 0 to end. Every caller passes the full length, so whole lines come out
     * bold.
     */
    private Spannable Bold(String s, int end)
    {
        Spannable spannable = new SpannableString(s);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    // pads s with fill up to the given width
    private String format(String s, String fill, int width)
    {
        // The loop adds missing + 1 fill characters, so the result is one longer than width:
        // "1.500" with width 9 gets 5 spaces and becomes 10 long. A value already at least width
        // long gets no fill, so the columns after it shift right.
        int missing = width - s.length();
        String padding = "";
        if(missing > 0)
        {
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
            // getBytes uses the platform default charset. The stream is closed in finally even
            // when write throws.
            FileOutputStream stream = new FileOutputStream(file);
            try { stream.write(s.getBytes()); } finally { stream.close(); }
        }
        catch(IOException e){e.printStackTrace(); throw new RuntimeException(e.getMessage(), e);}
        // The path is returned only when the write succeeded; a failed write is thrown to the caller.
        return file.toString();
    }

    /**
     * The back arrow calls finish, which returns to the previous screen.
     */
    class BackClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            finish();
        }
    }

    /**
     * isShown is false while the controls are GONE, so each tap flips their visibility.
     */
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

    /**
     * Opens the title dialog built by plan.
     */
    class PlanClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            plan();
        }
    }

    /**
     * size is decremented first and restored when the text would drop below 6. The smallest size
     * is therefore 6 (size -3): one more tap restores size -3 and disables the minus button. Any
     * plus tap re-enables minus.
     */
    class ZoomOutClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            size--;
            simpleZoomControls.setIsZoomInEnabled(true);
            if(9 + size < 6)
            {
                size++;
                simpleZoomControls.setIsZoomOutEnabled(false);
            }
            txt.setTextSize(9 + size);
        }
    }

    /**
     * Mirror of zoom-out. The largest text size is 25 (size 16): a tap past it restores size and
     * disables plus, while every plus tap re-enables minus.
     */
    class ZoomInClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            size++;
            simpleZoomControls.setIsZoomOutEnabled(true);
            if(9 + size > 25)
            {
                size--;
                simpleZoomControls.setIsZoomInEnabled(false);
            }
            txt.setTextSize(9 + size);
        }
    }

    /**
     * Height-of-instrument reduction. It is constructed on the UI thread, so its field
     * initialisers read the opening benchmark from ar before doInBackground runs getLength and
     * then Calculate. onPostExecute shows the result and completes a.
     */
    private class HI extends AsyncTask<String,String,String>
    {
        double ADR;
        String C;
        double DR;
        String L;
        String R;
        /**
         * SCS ends as the last non-blank centre value C. It is read as a distance in metres for
         * the length-based allowable misclosure and for the proportional adjustment.
         */
        private double SCS;
        private ArrayList<String> a1, a2;
        double corrCnst;
        double[] d;
        String f;
        String mCr;
        /**
         * mcorr is the adjustment correction applies to one row.
         */
        double mcorr;
        /**
         * prevHI is the H.I in use since the last change point, and si counts the rows reduced
         * from it. Together they build SHAS in Calculate.
         */
        double prevHI;
        String rlr;
        String rls;
        private SpannableStringBuilder sb, sb1;
        String sd;
        String[] sh;
        String sl;
        String strC;
        double strcorr;
        /**
         * Created with the activity as context while the task is constructed on the UI thread.
         */
        ProgressDialog progress = new ProgressDialog(cross_section_output.this);
        DecimalFormat df = new DecimalFormat("0.000");
        /**
         * l numbers the reading rows in the e.row calls, which use row l + 6, so the first reading
         * row is 7. correction resets l to 0 and counts again.
         */
        int l = 0;
        int si = 0;
        /**
         * corr is the per-set-up share of the misclosure, or the whole misclosure for length-based
         * adjustment. correction sets it.
         */
        private double corr = 0;
        boolean equal = true;
        boolean open = false;
        /**
         * Read at construction, while ar.get(1) is still the opening benchmark. Rl starts from it,
         * and bm is what the first row shows as its adjusted level.
         */
        double BenchMark = new Double(ar.get(1));
        String bm = df.format(BenchMark);
        /**
         * SHAS sums each H.I times the rows reduced from it, SIS sums the intermediate sights, and
         * SRS sums the reduced levels after the first row. These feed the arithmetic check in
         * intermediateSightCheck.
         */
        double SHAS = 0, SIS = 0, SRS = 0, SBS = 0.0, SFS = 0.0, LRL = 0.0, HI = 0.0;
        double Rl = BenchMark;
        double s = 0.0;
        /**
         * z is the position inside a row and is not reset between getLength and Calculate.
         * Starting at -1 makes the first entry position 0.
         */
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
        /**
         * sf, a single space, marks a blank cell. The all-blank test in case 7 compares against
         * exactly " ", so blank values must be sf and not "".
         */
        String sf = " ";
        boolean bSig = false;
        boolean error = false;
        private double b = 0;
        private double ac = 0;
        /**
         * Set when any row has an intermediate sight. Calculate then runs intermediateSightCheck
         * instead of SimpleCheck.
         */
        private boolean intermediateSight = false;
        /**
         * Only the lengths of the strl and strl1 entries are ever read, so widthPad's text never
         * appears in the output. Each entry's length is its widest value plus 3.
         */
        private int widthPadLength = 3;
        private int rt = -1;
        private String widthPad = "ext";
        /**
         * strl1 holds the widths of the two adjustment columns, used only once correction has
         * added them. strl holds the ten table columns in output order.
         */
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
            // leveling_type is the title that Calculate passes to FileAction.size together with
            // the header width.
            leveling_type = "CROSS SECTION LEVELING COMPUTATION BY HEIGHT OF INSTRUMENT METHOD";
            // These removals drop the job, the opening benchmark and the method, so ar holds only
            // readings, eight per row. Calculate depends on getLength having done this first, and
            // the sums collected here are only used to size columns.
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
                // Only positions 4–6 (B.S, I.S, F.S) are numbers. A blank counts as 0, so adding
                // it to a sum changes nothing. A non-numeric reading throws, and doInBackground
                // reports the index.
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
                            // i == 4 is the first row's back sight, so the first H.I is the
                            // opening benchmark plus that sight; e.g. 100.000 + 1.500 gives
                            // 101.500.
                            if(i == 4)
                            {
                                HI = Rl + s;
                                H = df.format(HI);
                                Ri = df.format(Rl);
                            }
                            BS = df.format(s);
                        }
                        else
                            BS = sf;
                        SBS += s;
                        break;
                    case 5://intermediate sight
                        // An intermediate sight reduces from the current H.I without changing it:
                        // H.I 101.500 with I.S 1.200 gives Rl 100.300.
                        if(!sl.equals(""))
                        {
                            intermediateSight = true;
                            SIS += s;
                            IS = df.format(s);
                            Rl = HI - s;
                            Ri = df.format(Rl);
                            H = sf;
                            break;
                        }
                        IS = sf;
                        break;
                    case 6://fore sight
                        SFS += s;
                        // The fore sight closes the current set-up: Rl = H.I − F.S. When the same
                        // row also has a back sight (a change point), the new H.I is that Rl plus
                        // the back sight. For example, H.I 101.500, F.S 0.900 and B.S 1.100 give
                        // Rl 100.600 and H.I 101.700. BS already holds this row's value because
                        // position 4 is handled before position 6.
                        if(!sl.equals(""))
                        {
                            FS = df.format(s);
                            Rl = HI - s;
                            Ri = df.format(Rl);
                            if(!BS.trim().isEmpty())
                            {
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
                        // A row with no sight at all gets no R or H.I text. Any other row after
                        // the first (i > 8) adds its level to SRS.
                        if(FS.equals(" ") && BS.equals(" ") && IS.equals(" "))
                        {
                            R = sf;
                            H = sf;
                        }
                        else if(i > common_diff)
                            SRS += Rl;
                        // A template is replaced when a trimmed value plus 3 would be longer, so
                        // each strl length is the widest value, or the heading, plus 3. Blank
                        // values trim to "" and never widen a column.
                        if(stn.trim().length() + widthPadLength > strl[0].length())
                            strl[0] = stn.trim() + widthPad;
                        if(L.trim().length() + widthPadLength > strl[1].length())
                            strl[1] = L.trim() + widthPad;
                        if(C.trim().length() + widthPadLength > strl[2].length())
                            strl[2] = C.trim() + widthPad;
                        if(R.trim().length() + widthPadLength > strl[3].length())
                            strl[3] = R.trim() + widthPad;
                        if(BS.trim().length() + widthPadLength > strl[4].length())
                            strl[4] = BS.trim() + widthPad;
                        if(IS.trim().length() + widthPadLength > strl[5].length())
                            strl[5] = IS.trim() + widthPad;
                        if(FS.trim().length() + widthPadLength > strl[6].length())
                            strl[6] = FS.trim() + widthPad;
                        if(H.trim().length() + widthPadLength > strl[7].length())
                            strl[7] = H.trim() + widthPad;
                        if(Ri.trim().length() + widthPadLength > strl[8].length())
                            strl[8] = Ri.trim() + widthPad;
                        if(Rmk.trim().length() + widthPadLength > strl[9].length())
                            strl[9] = Rmk.trim() + widthPad;
                        break;
                    default:
                        break;
                }
                i++;
            }
            // The sums printed under the table are checked too, because a total can be wider than
            // any single reading, e.g. several 4.xxx sights adding up to 12.345.
            int sbsWidth = df.format(SBS).length() + widthPadLength;
            if(strl[4].length() < sbsWidth)
                strl[4] = df.format(SBS) + widthPad;
            int sisWidth = df.format(SIS).length() + widthPadLength;
            if(strl[5].length() < sisWidth)
                strl[5] = df.format(SIS) + widthPad;
            int sfsWidth = df.format(SFS).length() + widthPadLength;
            if(strl[6].length() < sfsWidth)
                strl[6] = df.format(SFS) + widthPad;
            int srsWidth = df.format(SRS).length() + widthPadLength;
            if(strl[8].length() < srsWidth)
                strl[8] = df.format(SRS) + widthPad;
        }

		/**
		 * Each template starts as its heading plus "ext", so the narrowest a column can be is the
		 * heading length plus 3: "B.S(m)ext" is 9.
		 */
		public HI()
		{
			strl1 = new String[]{"ADJ(m)"+widthPad,"ADJ R.L(m)"+widthPad};
			strl = new String[]{"Points"+widthPad,"L(m)"+widthPad,"C(m)"+widthPad,"R(m)"+widthPad,"B.S(m)"+widthPad,
					"I.S(m)"+widthPad,"F.S(m)"+widthPad,"H.I(m)"+widthPad,"R.L(m)"+widthPad,"RMK"+widthPad};
		}
		
		/**
		 * Used when correction did not run, so the table has no adjustment columns and the status
		 * goes to column 9, the RMK column. The caller must already have set DR.
		 */
		private void lastEqn(String sign,String status,double difference)
		{			
			// Each header's length sets its column width, so rows line up with the headers. Only
			// B.S. (difference), F.S. (sign) and R.L. (DR) get values, followed by the status
			// text.
			String s = new StringBuilder()
				.append(format(" "," ",strl[0].length()))
				.append(format(" "," ",strl[1].length()))
				.append(format(" "," ",strl[2].length()))
				.append(format(" "," ",strl[3].length()))
				.append(format(df.format(difference)," ",strl[4].length()))
				.append(format(" "," ",strl[5].length()))
				.append(format(sign," ",strl[6].length()))
				.append(format(" "," ",strl[7].length()))
				.append(format(df.format(DR)," ",strl[8].length()))
				.append(status).toString();
			sb.append(Bold(s,s.length()));
					
			e.cell(new StringBuffer().append(" ").append(df.format(difference)).toString(),4);
			e.cell(new StringBuffer().append("        ").append(sign).toString(),6);
			e.cell(new StringBuffer().append(" ").append(df.format(DR)).toString(),8);
			e.cell(new StringBuffer().append(" ").append(status).toString(),9);					
		}
		/**
		 * The first line of vlon_survey_c_input.txt is the input path. Output goes beside it with
		 * "_output" in place of the extension, e.g. "/x/job.csv" gives "/x/job_output.txt" and
		 * "/x/job_output.xls". That path must contain a '.', or substring throws.
		 */
		private void process_file() {		
		// getpath changes only when the input file named on the first line still exists. Otherwise
		// nothing is written, and the path view shows whatever getpath held before, which is null
		// on the first run.
		File rootfile = getFilesDir();
		File file = new File(rootfile, "vlon_survey_c_input.txt");	
		String str = FileAction.ReadFile(file);		
		String [] a = str.split("\n");
		File path = new File(a[0]);
		if(path.exists())
		{			
		 getpath = a[0].substring(0,a[0].lastIndexOf("."))+"_output";		
		 // Only the text built so far is saved. The closing rule Calculate appends after this call
		 // appears on screen but not in the file.
		 WriteFile(new File(getpath+".txt"),sb.toString().trim());
		 e.save(new File(getpath+".xls"));						
		}
	}

		@Override
		protected String doInBackground(String... arg0) {
			try
			{			
			getLength();
			Calculate();
			}catch(Exception ex)
			{
				String msg = new StringBuilder().append(i+" ").toString()+ex.getMessage();
				return msg;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String error)
		{
			// Runs on the UI thread: shows sb and getpath, then appends the method name and the
			// formatted benchmark to a, after the plot records Calculate added.
			progress.dismiss();
			path.setText(getpath);
			txt.setText(sb);
			a.add(levelingMethod);
			a.add(df.format(BenchMark));
		
			Toast.makeText(getApplicationContext(),error != null ? error : "Computation is now exported to Excel file", Toast.LENGTH_LONG).show();
		}

        /**
         * Second pass over ar. It reduces the levels again using the widths from getLength,
         * appends each row to sb1 as text, to the e.row/e.cell rows and to a1, and groups points
         * into plot records in a2. It then decides on adjustment and appends the closing checks.
         * It relies on getLength having removed the headings and left z at position 7.
         */
        private void Calculate()
        {
            // getLength already summed these, so they are zeroed to avoid counting twice. HI and
            // prevHI are not reset here; both are reassigned at the first back sight.
            Rl = BenchMark;
            SBS = 0;
            SFS = 0;
            SIS = 0;
            SRS = 0;
            SCS = 0;
            SHAS = 0;
            a1 = new ArrayList<String>();
            a2 = new ArrayList<String>();
            // Total width of all columns. The row rules come out this plus 8 characters long,
            // because format1 with length + 6 repeats its text length + 8 times.
            int length = 0;
            for (int i = 0; i < strl.length; i++)
            {
                length += strl[i].length();
            }


            line1 = format1(line1, length + 6);
            line2 = format1(line2, length + 6);
            // Header row padded to the same widths as the data rows. Its length also goes to
            // FileAction.size with the title.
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
            // The job text must have at least five lines. Indexes 0–4 are printed and written to
            // cells, and fewer lines throw.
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


            // Rows 0–4 hold the job lines, row 5 stays empty and row 6 holds the headings;
            // readings follow from row 7.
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
            e.row(6);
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


            // z is not reset. After getLength went over whole rows it ends at 7, so the first z++
            // below gives 0. A reading count that is not a multiple of 8 would shift every
            // position.
            i = 0;
            while (i < ar.size())
            {
                // z is the column of the current value within a record of common_diff values
                z++;
                if (z == common_diff)
                {
                    z = 0;
                }
                sl = ar.get(i);
                if (z > 3 && z < 7)
                {
                    if (sl.equals(""))
                    {
                        s = 0;
                    } else
                    {
                        s = new Double(sl);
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
                            SCS = new Double(C);
                        }
                        break;

                    case 3:
                        R = sl;
                        break;

                    case 4:
                        if (!sl.equals(""))
                        {
                            // First row: its back sight fixes the first H.I and prevHI, the height
                            // from which SHAS starts.
                            if (i == 4)
                            {
                                HI = Rl + s;

                                prevHI = HI;
                                H = df.format(HI);
                                Ri = df.format(Rl);
                            }

                            BS = df.format(s);
                            // bsIncr counts set-ups only in this pass. K in the allowable
                            // misclosure and the per-set-up adjustment both use this count.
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
                        // si counts every row after the first that is reduced from the current
                        // H.I, blank fore sight or not. Worked case: B.S 1.500 on 100.000 gives
                        // H.I 101.500. The next row (I.S 1.200, Rl 100.300) makes si 1, and the
                        // change point (F.S 0.900, Rl 100.600) makes it 2. SHAS then gains 101.500
                        // × 2 = 203.000, which equals 1.200 + 0.900 + 100.300 + 100.600.
                        if (i > common_diff)
                        {
                            si++;
                        }

                        if (!sl.equals(""))
                        {
                            FS = df.format(s);
                            Rl = HI - s;
                            Ri = df.format(Rl);
                            // The last row closes the final set-up: its rows are added to SHAS
                            // with the H.I still in force, since no later change point will do it.
                            if (i >= ar.size() - common_diff)
                            {
                                SHAS += prevHI * si;
                            }

                            if (!BS.trim().isEmpty())
                            {
                                HI = Rl + new Double(BS);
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

                        // A row without any sight stays out of SRS and shows no R or H.I, matching
                        // getLength.
                        if (FS.equals(" ") && BS.equals(" ") && IS.equals(" "))
                        {
                            R = sf;
                            H = sf;
                        }
                        else
                        {
                            if (i > common_diff)
                            {
                                SRS += Rl;
                            }
                        }
                        // A dashed rule separates rows. i > 8 holds from the second row on, so no
                        // rule comes before the first row.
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

                        // One record per row, with fields joined by the separator string and each
                        // followed by a space. The space keeps a blank remark from being an empty
                        // last field, which String.split would drop, so correction always gets 10
                        // parts and trims the spaces off again.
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

                        // l counts the rows written, so this row goes to l + 6, which is 7 for the
                        // first row.
                        l++;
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
                        // rl puts a marker string in front of the reduced level, in the form the
                        // plot records use.
                        String rl = new StringBuffer().append(" ").append(sep1).toString();

                        rl = new StringBuffer().append(rl).append(Ri).toString();
                        // A row with a centre value starts a new cross-section record in a2 and
                        // moves rt to it. Later rows with L or R append segments to that record.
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
                        // Left offset: C and R are replaced by the separator placeholder, so the
                        // appended segment carries only L. Setting R to "" afterwards skips the
                        // right-offset branch, so a row with both offsets adds only its L segment.
                        // rt must already point at a record, so a row with L or R before any C row
                        // makes a2.set throw.
                        if (!L.isEmpty())
                        {
                            R = sep2;
                            C = sep2;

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
                            R = "";
                        }
                        // Right offset: the same segment, with L and C replaced by the
                        // placeholder.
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


            // Adjustment is considered only when a closing benchmark was given.
            if (!FBM.isEmpty())
            {
                // Actual misclosure, rounded to 3 decimals: Rl 100.606 and FBM 100.600 give 0.006.
                ac = Math.round(((Rl - (new Double(FBM))) * 1000)) / 1000d;
                // Allowable misclosure b in metres, k√K mm divided by 1000. By set-ups, k 10 and 9
                // back sights give 0.030. By length with k 5, SCS 250 m gives 5 × √0.25 = 2.5 mm,
                // i.e. 0.0025 m.
                if (misclosureByLength.equals("no"))
                {
                    b = k * Math.sqrt(bsIncr) / 1000;
                } else
                {
                    b = k * Math.sqrt(SCS / 1000);
                    b *= 0.001;
                }
                // Adjust only when the arithmetic check holds at 3 decimals and the misclosure is
                // within b. correction then rebuilds sb1 and a2, and the check methods below test
                // the same two conditions to choose their layout.
                double diff = SBS - SFS;
                DR = Rl - BenchMark;
                if (df.format(diff).equals(df.format(DR)) && Math.abs(ac) < b)
                {
                    correction();
                }
            }
            // sb1 is appended only now, so it holds either the plain table or the one correction
            // rebuilt.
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

        /**
         * Rebuilds the table from the records in a1 with two extra columns, ADJ and ADJ R.L. It
         * overwrites the heading row and every reading row, clears and refills sb1, and rebuilds
         * a2 so the plot uses adjusted levels.
         */
        private void correction() {
            e.row(6);
            // l restarts so the rewritten rows land on the same row numbers as before.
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

            // With misclosureByLength "no" the misclosure ac is split evenly over bsIncr back sights;
            // otherwise the whole of ac is shared out later by distance.
            if (misclosureByLength.equals("no")) {
                corr = ac / bsIncr;
            } else {
                corr = ac;
            }


            a2.clear();
            // The rules grow by the two new column widths. format with a one-character fill
            // returns width + 1 characters.
            line1 = new StringBuffer().append(line1)
                    .append(format("-", "-", strl1[0].length())).toString();

            line1 = new StringBuffer().append(line1)
                    .append(format("-", "-", strl1[1].length())).toString();

            line2 = new StringBuffer().append(line2)
                    .append(format("\u2014", "\u2014", strl1[0].length())).toString();

            line2 = new StringBuffer().append(line2)
                    .append(format("\u2014", "\u2014", strl1[1].length())).toString();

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

                    // bs is the set-up multiplier for per-set-up adjustment and starts at 1. rt
                    // restarts at -1 for the rebuilt a2.
                    int bs = 1;
                    rt = -1;
                    String firstMidDistance = "";

                    for (int row = 0; row < a1.size(); row++) {

                        // The parts are trimmed, so blank cells stored as a space become "" here
                        // and the isEmpty tests below work.
                        String[] combination = a1.get(row).split("bchat-----ulzi-----bchat");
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

                        // firstMidDistance holds the latest non-blank C up to this row, so offset
                        // rows without C share their section's distance.
                        if (!C.isEmpty()) {
                            firstMidDistance = C;
                        }
                        String direction;
                        // The first row is the opening benchmark. Its adjusted level is bm, and
                        // its adjustment shows as zero with the sign opposite to corr.
                        if (row == 0) {
                            if (corr >= 0) {
                                direction = "-0.000";
                            } else {
                                direction = "+0.000";
                            }
                            Fri = bm;

                        } else {

                            // Spread the misclosure per back sight, or in proportion to the centre distance
                            if (misclosureByLength.equals("no")) {
                                // Per set-up, each row gets −bs × corr, where bs counts the change
                                // points passed. With ac 0.006 and 3 set-ups, corr is 0.002: rows
                                // of the first set-up get −0.002, the second −0.004, the last
                                // −0.006. The closing level therefore drops by the full
                                // misclosure.
                                mcorr = -1 * bs * (new Double(corr));
                            } else {
                                // By length, the share is the whole misclosure times C / SCS,
                                // where SCS is the last centre value: ac 0.006, C 50 and SCS 150
                                // give −0.002.
                                mcorr = -1 * new Double(corr) * (new Double(firstMidDistance) / SCS);
                            }

                            String prefix = "";
                            if (mcorr > 0) {
                                prefix = "+";
                            }

                            direction = new StringBuffer().append(prefix).append(df.format(mcorr)).toString();
                            // The adjusted level adds the share to the unadjusted R.L text:
                            // 100.606 − 0.006 gives 100.600.
                            double correctedLevel = new Double(Ri) + mcorr;
                            Fri = df.format(correctedLevel);

                            // bs moves on only after the row is adjusted, so a change point still
                            // takes the share of the set-up it closes.
                            if (!BS.isEmpty()) {
                                bs = bs + 1;

                            }

                        }

                        if (row > 0) {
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
                        // The two adjustment cells are red; the remark follows in normal text.
                        sb1.append(Color(new StringBuffer().append(format(direction, " ", strl1[0].length()))
                                .append(format(Fri, " ", strl1[1].length())).toString()));

                        sb1.append(new StringBuffer().append(format(Rmk, " ", strl[9].length())).append("\n").toString());

                        // The cell columns match the new headings: adjustment in column 9,
                        // adjusted level in 10, remark in 11.
                        l++;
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


                        // The plot records are rebuilt the same way as in Calculate, but they
                        // carry the adjusted level Fri.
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

                            rt = rt + 1;
                            a2.add(private_record);
                        }
                        if (!L.isEmpty()) {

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
                            R = "";
                        }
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

        // intermediate sight check
        private void intermediateSightCheck() {
            sb.append(line2 + space);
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

            // l + 8 leaves one empty row under the last reading row, which is at l + 6.
            e.row(l + 8);
            e.cell("∑ = ", 0);
            e.cell(" " + df.format(SBS), 4);
            e.cell(df.format(SIS), 5);
            e.cell(df.format(SFS), 6);
            e.cell(df.format(SRS), 8);

            // SHAS is compared against this sum as the RHS.
            double LHS = (SIS + SRS + SFS);
            rls = df.format(LHS);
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
                    "" + df.format(LHS);
            sb.append(Bold(sd, sd.length()));
            sb.append(space + space);
            e.row(l + 11);
            e.cell(sd.trim(), 1);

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
                    + df.format(LHS) + " = "
                    + df.format(SHAS) + "  ok...";

            sd = "" +
                    "" + format(" ", " ", strl[0].length()) +
                    "" + format(" ", " ", strl[1].length()) +
                    checkText3;

            // Both sides are compared as 3-decimal text, so they match whenever they round to the
            // same value, e.g. 203.0004 and 202.9996 both give 203.000.
            if (!df.format(LHS).equals(df.format(SHAS))) {
                sd = "" +
                        "" + format(" ", " ", strl[0].length()) +
                        "" + format(" ", " ", strl[1].length()) +
                        "" + "LHS ≠ RHS; " +
                        "" + df.format(LHS) +
                        "" + " ≠ " +
                        "" + df.format(SHAS) +
                        "" + "  error...";
            }
            sb.append(Bold(sd, sd.length()));

            e.row(l + 13);
            e.cell(sd.trim(), 1);
            // check done
            if (!FBM.isEmpty() && df.format(SHAS).equals(df.format(LHS))) {
                // The misclosure report is only shown when the check holds. k prints as a double,
                // so k 5 reads "±5.0√K".
                String allowableError = "" +
                        "" + "EA = ±" + k +
                        "" + "√K(mm) = ±" + k +
                        "" + "√" + bsIncr +
                        "" + "mm = ±" + df.format(b) +
                        "" + "m";
                // By length, the root is taken of SCS in km, and b is shown to 4 decimals because
                // values such as 0.0025 m would lose a digit at 3.
                if (misclosureByLength.equals("yes")) {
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

                // The label spans the first two columns plus one, so the text after it starts
                // where the other report lines start.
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
                // K is reported the same way b was computed: the set-up count or the level length
                // in metres.
                if(misclosureByLength.equals("no")) {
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

                // EC uses the rounded ac; FBM is printed as onCreate formatted it.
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
                    // Both verdicts here depend only on ac and b. correction ran only if the ΣB.S
                    // − ΣF.S check also held, so this text can say adjustable while the table has
                    // no adjustment columns.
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

		/**
		 * Closing check for a table without intermediate sights. It prints ΣB.S and ΣF.S, then
		 * ΣB.S − ΣF.S beside the last R.L − benchmark, and with a closing benchmark the misclosure
		 * report. Equality is judged on 3-decimal text.
		 */
		private void SimpleCheck() {
			double difference = SBS - SFS;
			// DR is recomputed from the final Rl and gives the same value Calculate used.
			DR = Rl - BenchMark;
			String equalitySign = "=";
			String status = "Ok";

			rls = df.format(difference);
			rlr = df.format(DR);
			if (!df.format(difference).equals(df.format(DR))) {
				equalitySign = "≠";
				status = "Error";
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

			// The second line of the check puts −ΣF.S under ΣB.S and −benchmark under the last
			// R.L, so each column reads as a subtraction. Column 1 is one narrower so the minus
			// sign stands left of the digits.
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

			// Row l + 12 receives the result line from whichever branch below writes it.
			e.row(l + 12);
			if (!FBM.isEmpty()) {
				if (df.format(DR).equals(df.format(difference))) {
					// These are the conditions under which Calculate ran correction. So this
					// branch lays out the result with the adjustment column widths and puts the
					// status in column 11, where RMK moved; otherwise lastEqn uses the plain
					// layout.
					if (Math.abs(ac) < b) {
						String lineData = format(" ", " ", strl[0].length())
								+ format(" ", " ", strl[1].length())
								+ format(" ", " ", strl[2].length())
								+ format(" ", " ", strl[3].length())
								+ format(df.format(difference), " ", strl[4].length())
								+ format(" ", " ", strl[5].length())
								+ format(equalitySign, " ", strl[6].length())
								+ format(" ", " ", strl[7].length())
								+ format(df.format(DR), " ", strl[8].length())
								+ format(" ", " ", strl1[0].length())
								+ format(" ", " ", strl1[1].length())
								+ status;
						sb.append(Bold(lineData, lineData.length()));

						e.cell(" " + df.format(difference), 4);
						e.cell("        " + equalitySign, 6);
						e.cell(" " + df.format(DR), 8);
						e.cell(" " + status, 11);
					} else
						lastEqn(equalitySign, status, difference);

					// allowable misclosure equation
					String lineData = "EA = ±" + k + "√K(mm) = ±" + k + "√"
							+ bsIncr + "mm = ±" + df.format(b) + "m";
					// The length form spans two lines. The second is indented by the first two
					// column widths plus 24 characters, the output of format with width 23.
					if (misclosureByLength.equals("yes")) {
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

					// The label takes the first four columns plus three, so the report text lines
					// up with the four-column indent of the lines below.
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

					if (misclosureByLength.equals("no")) {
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
					// Without a match the arithmetic check failed, so lastEqn prints "≠" and
					// Error, and no misclosure report follows.
					lastEqn(equalitySign, status, difference);
				}
			} else {
				// Without a closing benchmark only the arithmetic check line is printed.
				lastEqn(equalitySign, status, difference);
			}
		}
    }

	/**
	 * Rise-and-fall reduction over the same rows of eight entries, with eleven columns (RISE and
	 * FALL in place of H.I). Like HI it is built on the UI thread. doInBackground runs getLength,
	 * then Calculate, which may call correction and always ends with process_file.
	 */
	private class RF extends AsyncTask<Void, Integer, String>
	{				
			double DR;
			private String Fri;
			private ArrayList<String> a1,a2;
			private SpannableStringBuilder sb,sb1;
			String sd;
			String [] sh;
			String sl;
			ProgressDialog progress = new ProgressDialog(cross_section_output.this);
			DecimalFormat df = new DecimalFormat("0.000");		
			String sf = " ";
			int l = 0;	
			double mcorr = 0;
			double BenchMark = new Double(ar.get(1));
			String bm = df.format(BenchMark);
			/**
			 * Running sums: SRIS and SFAS total the rises and falls, and SCS holds the last centre
			 * value. FRl keeps the opening benchmark for the check line. getLength resets all of
			 * them after its pass.
			 */
			double SBS = 0,SFS = 0,SCS = 0,
			SRIS = 0,SFAS = 0,SRS = 0,SIS = 0,
			FRl = BenchMark,LRL = 0,Rl = FRl,Rise = 0,w = 0,
			Fall = 0,BSS = 0,ISS = 0,FSS = 0,s = 0;
			int z = -1;
			String stn = "", L = "",C = "",R = "",BS = "",FS = "",IS = "",
			RI = "",FA = "",Ri = new StringBuilder().append("").append(Rl).toString(),
			D = "",Rmk = "";
			boolean equal = true,open = false;
			String line1 = "-";
			String line2 = "—";
			String newline = "\n";
			int no = 0;
			private double b = 0,corr = 0,ac = 0;		
			private int widthPadLength = 3;
			private String widthPad = "ext";
			private String [] strl1,strl;
			boolean bSig;
					
			/**
			 * First pass: reduces the levels only to find each column's widest text and counts
			 * back sights into bsIncr. It then resets every sum and bsIncr so Calculate starts
			 * clean.
			 */
			private void getLength(){						
				// The three headings are removed before the loop, so index 0 is the first reading.
				ar.remove(0);ar.remove(0);ar.remove(0);
				leveling_type = "CROSS SECTION LEVELING COMPUTATION BY RISE AND FALL METHOD";					
			
			// i here is the activity's shared field, which doInBackground reports on failure.
			for(i=0;i<ar.size(); i++){		
				z++;		
				
				if(z==common_diff)z = 0;						
				
				sl = ar.get(i);								
							
				if(z>3 && z<7){
					if(sl.equals(""))
					{						
						s = 0;
       				}
       				else
       					s = new Double(sl);					
       			}
				
				switch(z){
					case 0: stn = sl;						
						bSig = false;
						break;	
					case 1: L = sl;
						break;
					case 2: C = sl;
						if(!sl.equals("")){							
							SCS = new Double(sl);}
						else
							SCS = s;
							
						break;
					case 3: R = sl;							
							break;							
					// Back sights are counted and summed, and the current level is shown beside
					// them.
					case 4:
							if(!sl.equals("")){
								bsIncr++;
								SBS+=s;								
								BS = df.format(s);	
								Ri = df.format(Rl);
							}else{								
								BS = sf;
							}								
							break;
					case 5:								
							// At position 5, i − 9 is the previous row's B.S and i − 8 its I.S,
							// and each non-blank one is compared with this sight. A drop from the
							// earlier reading is a rise: previous B.S 1.500 and I.S 1.200 give w
							// 0.300, so Rl goes from 100.000 to 100.300. The first row has no
							// previous row, so it must leave I.S blank, or ar.get receives a
							// negative index.
							if(!sl.equals("")){							
							IS = df.format(s);
							String previous = ar.get(i-1-common_diff);
							if(!previous.isEmpty()){								
								w = new Double(previous)-s;
								
								if(w>=0)
								{									
									Rise = w;
									RI = df.format(Rise);
									Fall = 0;
									FA = "";								
									Rl = Rl + Rise;
									SRIS+=Rise;
								}
								else{									
									Fall = Math.abs(w) ;									
									FA = df.format(Fall);																			
									Rise = 0;
									RI = "";
									Rl = Rl - Fall;
									SFAS+=Fall;
								}								
							}
							previous = ar.get(i-common_diff);
							if(!previous.isEmpty()){								
								w = new Double(previous)-s;
								
								if(w>=0)
								{									
									Rise = w;
									RI = df.format(Rise);
									Fall = 0;
									FA = "";
									Rl = Rl + Rise;
									SRIS+=Rise;
								}
								else{									
									Fall = Math.abs(w) ;
									FA = df.format(Fall);									
									Rise = 0;
									RI = "";
									Rl = Rl - Fall;
									SFAS+=Fall;
								}
							}							
							
							}else{								
								IS = sf;
							}
							break;
					case 6: 
						    // At position 6, i − 10, i − 9 and i − 8 are the previous row's B.S,
						    // I.S and F.S. The B.S and I.S are compared whenever non-blank; the
						    // F.S only when that row had no B.S. Each comparison moves Rl by its
						    // rise or fall. As with I.S, the first row must leave F.S blank.
						    if(!sl.equals("")){								
							FS = df.format(s);								
							SFS+=s;
							if(!BS.equals("")){
								no++;
							}						
							String previousReading = ar.get(i-2-common_diff);								
							if(!previousReading.isEmpty()){								
								w = new Double(previousReading)-s;								
								if(w>=0)
								{									
									Rise = w;
									RI = df.format(Rise);
									Fall = 0;
									FA = "";								
									Rl = Rl + Rise;
									SRIS+=Rise;									
								}
								else{									
									Fall = Math.abs(w) ;									
									FA = df.format(Fall);									
									Rise = 0;
									RI = "";
									Rl = Rl - Fall;
									SFAS+=Fall;								
								}							
							}								
							previousReading = ar.get(i-1-common_diff);								
							if(!previousReading.isEmpty()){								
								w = new Double(previousReading)-s;
								
								if(w>=0)
								{									
									Rise = w;
									RI = df.format(Rise);
									Fall = 0;
									FA = "";
									Rl = Rl + Rise;
									SRIS+=Rise;								
								}
								else{									
									Fall = Math.abs(w) ;									
									FA = df.format(Fall);									
									Rise = 0;
									RI = "";
									Rl = Rl - Fall;
									SFAS+=Fall;																								
								}
							}														
							previousReading = ar.get(i-common_diff);								
							String previous = ar.get(i-2-common_diff);
							if(!previousReading.isEmpty() && previous.isEmpty()){								
								w = new Double(previousReading)-s;
								
								if(w>=0)
								{									
									Rise = w;
									RI = df.format(Rise);
									Fall = 0;
									FA = "";
									Rl = Rl + Rise;
									SRIS+=Rise;								
								}
								else{									
									Fall = Math.abs(w) ;									
									FA = df.format(Fall);									
									Rise = 0;
									RI = "";
									Rl = Rl - Fall;
									SFAS+=Fall;								
								}								
							}							
									
							}else{								
								FS = sf;
							}		
							
							break;
					case 7:							
								// The row's reduced level is Rl after all its comparisons.
								Ri = df.format(Rl);							
					
							if(!sl.equals(""))
								Rmk = sl;
							else
								Rmk = sf;						
							
							// A row without any sight shows no R.L, R or FALL text.
							if(FS.equals(sf)&&BS.equals(sf)&&IS.equals(sf))
							{
								Ri = sf;
								R = sf;
								FA = sf;								
							}						
							// A column widens when a value plus widthPadLength (3) would exceed its header.
							// The header then becomes the value plus "ext", also 3 characters. For
							// example, "12345.678" makes "12345.678ext", 12 wide.
							if(stn.trim().length() + widthPadLength > strl [0].length())
							{strl [0] = new StringBuilder().append(stn.trim()).append(widthPad).toString();}							
							if(L.trim().length() + widthPadLength > strl [1].length())
							{strl [1] = new StringBuilder().append(L.trim()).append(widthPad).toString();}	
							if(C.trim().length() + widthPadLength > strl [2].length())
							{strl [2] = new StringBuilder().append(C.trim()).append(widthPad).toString();}							
							if(R.trim().length() + widthPadLength > strl [3].length())
							{strl [3] = new StringBuilder().append(R.trim()).append(widthPad).toString();}	
							if(BS.trim().length() + widthPadLength > strl [4].length())
							{strl [4] = new StringBuilder().append(BS.trim()).append(widthPad).toString();}	
							if(IS.trim().length() + widthPadLength > strl [5].length())
							{strl [5] = new StringBuilder().append(IS.trim()).append(widthPad).toString();}	
							if(FS.trim().length() + widthPadLength > strl [6].length())
							{strl [6] = new StringBuilder().append(FS.trim()).append(widthPad).toString();}	
							if(RI.trim().length() + widthPadLength > strl [7].length())
							{strl [7] = new StringBuilder().append(RI.trim()).append(widthPad).toString();}	
							if(FA.trim().length() + widthPadLength > strl [8].length())
							{strl [8] = new StringBuilder().append(FA.trim()).append(widthPad).toString();}	
							if(Ri.trim().length() + widthPadLength > strl [9].length())
							{strl [9] = new StringBuilder().append(Ri.trim()).append(widthPad).toString();}								
							if(Rmk.trim().length() + widthPadLength > strl [10].length())
							{strl [10] = new StringBuilder().append(Rmk.trim()).append(widthPad).toString();}
							break;										
				   default:

							break;
			   }					   				
		}
				
				// The totals printed under B.S, F.S, RISE and FALL may be wider than any single
				// value, so they widen those columns too.
				if(df.format(SBS).length() + widthPadLength > strl [4].length())
				{strl [4] = new StringBuilder().append(df.format(SBS)).append(widthPad).toString();}				
				if(df.format(SFS).length() + widthPadLength > strl [6].length())
				{strl [6] = new StringBuilder().append(df.format(SFS)).append(widthPad).toString();}					
				if(df.format(SRIS).length() + widthPadLength > strl [7].length())
				{strl [7] = new StringBuilder().append(df.format(SRIS)).append(widthPad).toString();}										
				if(df.format(SFAS).length() + widthPadLength > strl [8].length())
				{strl [8] = new StringBuilder().append(df.format(SFAS)).append(widthPad).toString();}	
				
				// This pass only sized the columns. Resetting the sums and bsIncr keeps Calculate
				// from counting twice, and clearing RI and FA means the first row shows no rise or
				// fall.
				Rl = BenchMark;						
				SBS = 0;SFS = 0;SRIS = 0;SFAS = 0;SRS = 0;SIS = 0;
				SCS = 0;FRl = BenchMark;LRL = 0;Rise = 0;w = 0;
				Fall = 0;BSS = 0;ISS = 0;FSS = 0;s = 0;
				RI = "";FA = "";
				bsIncr = 0;
								
			}

        /**
         * Second pass: the same reduction, now writing each row to sb1, the e.row/e.cell rows, a1
         * and the plot records in a2. Then come adjustment, the sums, the check lines and the
         * misclosure report, and finally process_file.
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

            // Total width of the eleven columns, used for the rule length as in HI.
            for (int y=0; y<strl.length; y++)
            {
                p+=strl[y].length();
            }

            line1=format1(line1,p+6);
            line2=format1(line2, p+6);

            // The header uses the same padded widths as the rows, so the columns line up.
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
            // Cell layout matches HI: job lines in rows 0–4, headings in row 6, readings from row
            // 7.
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
            e.cell("C(m)", 2);
            e.cell("R(m)", 3);
            e.cell("B.S(m)", 4);
            e.cell("I.S(m)", 5);
            e.cell("F.S(m)", 6);
            e.cell("RISE(m)", 7);
            e.cell("FALL(m)", 8);
            e.cell("R.L(m)", 9);
            e.cell("RMK", 10);

            // z carries over from getLength, where it ended at 7, so positions restart at 0 only
            // because ar holds whole rows.
            for(i=0; i<ar.size(); i++)
            {
                z++;
                if(z==common_diff){z=0;}

                sl=ar.get(i);
                if(z>3 && z<7)
                {
                    s=(sl.equals("") ? 0 : (s=new Double(sl)));
                }
                switch (z)
                {
                    case 0:     {stn=sl; bSig=false; break;}
                    case 1:      L=sl; break;
                    case 2:      {C=sl;
                        // SCS is overwritten, not summed, so it ends as the last non-empty C
                        // value; a blank C keeps it. It later serves as the level length K in
                        // metres.
                        SCS=(sl.equals("") ? SCS : (SCS=new Double(C)));
                    break;}
                    case 3:      {R=sl;
                     break;}

                    case 4:      {   if(!sl.equals(""))
                                     {
                                         BS=df.format(s);
                                         SBS+=s;
                                         Ri=df.format(Rl);
                                         bsIncr++;
                                     }else{BS=sf;}
                                break;}
                    // This pass also sums I.S for the totals line, which getLength did not.
                    case 5:      {
                                    if(!sl.equals(""))
                               {
                                   IS=df.format(s);
                                   SIS+=s;
                                   if(!(ar.get(i-1-common_diff).isEmpty()))
                                   {
                                       w=(new Double(ar.get(i-1-common_diff))-s);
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
                            // no is incremented but not read anywhere in the shown code.
                            if(!BS.equals("")){no++;}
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
                         // As in getLength, the row's R.L is the level after all its comparisons.
                         Ri=df.format(Rl);
                         Rmk=(!sl.equals("")) ? sl : sf;

                         if(FS.equals(sf)&&BS.equals(sf)&&IS.equals(sf))
                         {
                             Ri=sf;
                             R=sf;
                             FA=sf;
                         }

                         // A rule precedes every row except the first, whose remark is at i = 7.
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


                          // Eleven fields per record, each followed by a space, so a blank remark
                          // still yields 11 parts on split.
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

                         // l numbers the reading rows; the e.row call below places this row at l +
                         // 6.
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


                         String rowTag=new StringBuffer().append(new StringBuffer().append(" ").append("dide-----ulzidv-----dide").toString()).append(Ri).toString();

                         // Plot records: a C row opens a record at lineIndex, and L and R rows
                         // append segments to it, so a C row must come before any offset row.
                         if(!C.isEmpty())
                         {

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
                         if(!L.isEmpty())
                         {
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
                ac=Math.round((Rl-new Double(FBM))*1000.0)/1000.0;
                // Allowable misclosure in metres. With misclosureByLength "no" it is k√(set-ups) mm: k=5 and
                // bsIncr=4 give 5·2/1000 = 0.010 m. Otherwise K is SCS in km: SCS 400 m gives
                // 5·√0.4 ≈ 3.16 mm = 0.00316 m.
                if(misclosureByLength.equals("no")){b=(k*Math.sqrt(bsIncr)/1000);}
                else
                {
                    b=(k*Math.sqrt(SCS/1000));
                     b=b*0.001;
                }
                // correction runs only when ΣB.S − ΣF.S and Rl − benchmark agree at 3 decimals and
                // |ac| < b.
                double check=SBS-SFS;
                DR=Rl-BenchMark;
                if(df.format(check).equals(df.format(DR)))
                {
                    if(Math.abs(ac)<b)
                    {
                        correction();
                    }
                }
            }

            double check=SBS-SFS;                                       //Check
            // targetClosing (ΣRISE − ΣFALL) is printed beside the check, but only ΣB.S − ΣF.S
            // against DR sets the sign and status.
            double targetClosing=SRIS-SFAS;
            DR=Rl-BenchMark;                                            //Closing difference
            String sign="=", status="OK";
            if ((!(df.format(check).equals(df.format(DR)))))
            {
                sign="≠";
                status="Error";
            }

            // sb1 holds the plain or the adjusted table, depending on whether correction ran
            // above.
            sb.append(sb1);
            a.addAll(a2);
            sb.append(new StringBuffer().append(line2).append(newline).toString());

            // The sums line stops after FALL; nothing is printed under R.L.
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
         e.cell(new StringBuffer().append(" ").append(df.format(SBS)).toString(), 4);
         e.cell(df.format(SIS), 5);
         e.cell(df.format(SFS), 6);
         e.cell(df.format(SRIS), 7);
         e.cell(df.format(SFAS), 8);


         // The check line pairs ΣB.S, ΣRISE and the last R.L; the next line subtracts ΣF.S, ΣFALL
         // and the opening level FRl beneath them.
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
         // Column 1 is one narrower here, so each minus sign sits left of the digits above.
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
            e.cell(new StringBuffer().append("-").append(df.format(SFS)).toString(), 4);
            e.cell(new StringBuffer().append("-").append(df.format(SFAS)).toString(), 7);
            e.cell(new StringBuffer().append("-").append(df.format(FRl)).toString(), 9);

         // With a closing benchmark, the result line and the misclosure report follow only when
         // status is not Error.
         if(!(FBM.isEmpty()))
            {

                if(!status.equals("Error"))
                {
                    // These are the same conditions as for correction, so the adjustment widths
                    // are added and the status goes to column 12, where RMK moved.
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
                        // No adjustment was made, so the status takes the RMK column, 10.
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

                    // The length wording is chosen only when misclosureByLength is exactly "yes", while b
                    // above picks its formula by testing for "no".
                    if(misclosureByLength.equals("yes"))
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

                    // The report starts under a full-width rule; the label width spans the first
                    // two columns plus one.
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

                    if(misclosureByLength.equals("no"))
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

                    // The verdict compares the rounded ac with b as numbers, not as formatted
                    // text.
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
                // Without a closing benchmark only the result line is written, and its status also
                // goes to column 10.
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

            // Saved before the closing rule below is appended, so that rule appears only on
            // screen.
            process_file();

            sb.append(new StringBuffer().append(newline).append(line2).append(newline).append(newline).append(newline).append(newline).append(newline).append(newline).toString());

        }

        /**
         * Templates for the eleven columns; each starts as its heading plus "ext".
         */
        public RF()
        {
            strl1 = new String[]{"ADJ(m)"+widthPad, "ADJ R.L(m)"+widthPad};
            strl = new String[]{"Points"+widthPad, "L(m)"+widthPad, "C(m)"+widthPad, "R(m)"+widthPad, "B.S(m)"+widthPad, "I.S(m)"+widthPad,
                    "F.S(m)"+widthPad, "RISE(m)"+widthPad, "FALL(m)"+widthPad, "R.L(m)"+widthPad, "RMK"+widthPad};
        }

        /**
         * Same spinner setup as HI. Calculate replaces sb and sb1 with fresh builders before it
         * writes to them.
         */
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

        // Spreads the misclosure over the rows and rebuilds the text, Excel and plot output with
        // the ADJ and ADJ R.L columns
        private void correction()
        {
            // i is a local index into the rebuilt a2, separate from the shared field.
            int i = -1;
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
            sb1.clear();
            // Per set-up, each row gets a multiple of ac / bsIncr. By length, the whole ac is
            // shared out by C / SCS below.
            if(misclosureByLength.equals("no"))
                corr = ac/bsIncr;
            else
                corr = ac;
            a2.clear();

            line1 = line1+format("-", "-", strl1[0].length());
            line1 = line1+format("-", "-", strl1[1].length());
            line2 = line2+format("—", "—", strl1[0].length());
            line2 = line2+format("—", "—", strl1[1].length());
            sd = format("POINTS", " ", strl[0].length())
                    +format("L(m)", " ", strl[1].length())
                    +format("C(m)", " ", strl[2].length())
                    +format("R(m)", " ", strl[3].length())
                    +format("B.S(m)", " ", strl[4].length())
                    +format("I.S(m)", " ", strl[5].length())
                    +format("F.S(m)", " ", strl[6].length())
                    +format("RISE(m)", " ", strl[7].length())
                    +format("FALL(m)", " ", strl[8].length())
                    +format("R.L(m)", " ", strl[9].length())
                    +format("Adj(m)", " ", strl1[0].length())
                    +format("Adj R.L(m)", " ", strl1[1].length())
                    +format("RMK", " ", strl[10].length());
            sb1.append(newline);
            sb1.append(FileAction.size(leveling_type, sd.length()));
            sb1.append(newline);
            String[] ss = job.split("\n");
            sb1.append(newline+line2+newline);
            for(int n = 0; n < 5; n++)
            {
                sb1.append(Bold(ss[n], ss[n].length()));
                sb1.append(newline);
            }
            sb1.append(newline+line2+newline);
            sb1.append(Bold(sd, sd.length()));
            sb1.append(newline);
            sb1.append(line2+newline);

            // i1 counts the change points passed, starting at 1, so the rows of the first set-up
            // get −corr.
            int i1 = 1;
            // the last centre distance carries to the offset rows that leave C blank
            String lastC = "";
            for(int i2 = 0; i2 < a1.size(); i2++)
            {
                String[] ss1 = a1.get(i2).split("bchat-----ulzi-----bchat");
                stn = ss1[0].trim();
                L = ss1[1].trim();
                C = ss1[2].trim();
                R = ss1[3].trim();
                BS = ss1[4].trim();
                IS = ss1[5].trim();
                FS = ss1[6].trim();
                RI = ss1[7].trim();
                FA = ss1[8].trim();
                Ri = ss1[9].trim();
                Rmk = ss1[10].trim();
                if(!C.isEmpty())
                    lastC = C;
                String s;
                if(i2 == 0)
                {
                    s = corr < 0 ? "+0.000" : "-0.000";
                    Fri = bm;
                }
                else
                {
                    // By set-up: ac 0.009 and bsIncr 3 give corr 0.003 and shares −0.003, −0.006,
                    // −0.009. By length: ac 0.004, lastC 30 and SCS 120 give −0.001.
                    if(misclosureByLength.equals("no"))
                        mcorr = -1*i1*corr;
                    else
                        mcorr = -1*ac*new Double(lastC)/SCS;
                    s = (mcorr > 0 ? "+" : "")+df.format(mcorr);
                    Fri = df.format(new Double(Ri)+mcorr);
                    if(!BS.isEmpty())
                        i1++;
                }
                if(i2 > 0)
                    sb1.append(line1+newline);
                sb1.append(format(stn, " ", strl[0].length()));
                sb1.append(format(L, " ", strl[1].length()));
                sb1.append(format(C, " ", strl[2].length()));
                sb1.append(format(R, " ", strl[3].length()));
                sb1.append(format(BS, " ", strl[4].length()));
                sb1.append(format(IS, " ", strl[5].length()));
                sb1.append(format(FS, " ", strl[6].length()));
                sb1.append(format(RI, " ", strl[7].length()));
                sb1.append(format(FA, " ", strl[8].length()));
                sb1.append(format(Ri, " ", strl[9].length()));
                // The adjustment cells go in red between R.L and RMK, matching the extended
                // headings.
                sb1.append(Color(format(s, " ", strl1[0].length())+format(Fri, " ", strl1[1].length())));
                sb1.append(format(Rmk, " ", strl[10].length())+"\n");

                // Cell columns 10–12 now hold the adjustment, the adjusted level and the remark.
                l++;
                e.row(l+6);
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

                // The plot records are rebuilt with the adjusted level Fri in place of Ri.
                String s1 = " "+"dide-----ulzidv-----dide"+Fri;
                if(!C.isEmpty())
                {
                    i += 1;
                    a2.add(stn+"bchat-----ulzi-----bchat"+s1+"bchat-----ulzi-----bchat"+C+"bchat-----ulzi-----bchat"+"dsep-----ulzidv-----dsep"+"bchat-----ulzi-----bchat"+"dsep-----ulzidv-----dsep");
                }
                if(!L.isEmpty())
                {
                    R = "dsep-----ulzidv-----dsep";
                    C = "dsep-----ulzidv-----dsep";
                    a2.set(i, a2.get(i)+"bchat-----ulzi-----bchat"+stn+"bchat-----ulzi-----bchat"+s1+"bchat-----ulzi-----bchat"+C+"bchat-----ulzi-----bchat"+L+"bchat-----ulzi-----bchat"+R);
                    R = "";
                }
                if(!R.isEmpty())
                {
                    L = "dsep-----ulzidv-----dsep";
                    C = "dsep-----ulzidv-----dsep";
                    a2.set(i, a2.get(i)+"bchat-----ulzi-----bchat"+stn+"bchat-----ulzi-----bchat"+s1+"bchat-----ulzi-----bchat"+C+"bchat-----ulzi-----bchat"+L+"bchat-----ulzi-----bchat"+R);
                    L = "";
                }
            }
        }

        // writes <input>_output.txt and .xls beside the input named in vlon_survey_c_input.txt
        private void process_file()
        {
            // Reads the first line of the stored input list as the input path. Output is written
            // only if that file exists, and that path must contain a '.'.
            String[] ops = FileAction.ReadFile(new File(getFilesDir(), "vlon_survey_c_input.txt")).split("\n");
            if(new File(ops[0]).exists())
            {
                getpath = ops[0].substring(0, ops[0].lastIndexOf("."))+"_output";
                WriteFile(new File(getpath+".txt"), sb.toString().trim());
                e.save(new File(getpath+".xls"));
            }
        }

        /**
         * Same sequence as HI: getLength, then Calculate. Any failure is returned as the index and
         * the message.
         */
        @Override
        protected String doInBackground(Void... params)
        {
            try
            {
                getLength();
                Calculate();
            }
            catch(Exception ex)
            {
                return i+" "+ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String error)
        {
            progress.dismiss();
            path.setText(getpath);
            txt.setText(sb);
            Toast.makeText(getApplicationContext(), error != null ? error : "Computation is now exported to Excel file", Toast.LENGTH_LONG).show();
            a.add(levelingMethod);
            a.add(df.format(BenchMark));
        }
	}

	 /**
	  * Combined reduction that prints rise, fall and H.I together in twelve columns, started only
	  * for subscribers. getLength sizes the columns. Calculate reduces by rise and fall, derives
	  * H.I at change points, and may call correction before process_file.
	  */
	 private class both extends AsyncTask<String,Void,String> {
		
		 String C;
		 private String Fri;
		 String L;
		 String R;
		 private ArrayList<String> a1;
		 private ArrayList<String> a2;
		 double[] d;
		 double mcorr;
		 private SpannableStringBuilder sb;
		 private SpannableStringBuilder sb1;
		 String sd;
		 ProgressDialog progress=new ProgressDialog(cross_section_output.this);
		 int l=0;
		 DecimalFormat df=new DecimalFormat("0.000");
		 double BenchMark=new Double(ar.get(1));
		 String bm=df.format(BenchMark);
        // Variables for different cycles
        double SBS = 0;
        double SFS = 0;
        double HI = 0;
        double Rl = BenchMark;
        double w = 0;
        int z = -1;
        // variables for computation
        double SRIS = 0;
        double SFAS = 0;
        double Rise = 0;
        double Fall = 0;
        // Current reading as text
        String sl;
        String sf = " ";
        // Flag to hold the height of isntrument to null condition
        boolean bSig = false;
        // Uisng the padding variable for balnk spaces
        private int widthPadLength = 3;
		 double DR=0, LRL=0, BSS=0, ISS=0, FSS=0, SIS=0;
		 private double b=0;
		 double s=0.0;
		 String stn="";
		 String BS="";
		 String FS="";
		 String IS="";
		 String H="";
		 String Ri=""+Rl;
		 String Rmk="";
		 double SCS=0;
		 String RI="";
		 String FA="";
		 String line1="-";
		 String line2="—";
		 String newline="\n";
		 private double corr=0;
		 private double ac=0;
		 private String widthPad="ext";
		 private String[] strl1;
		 private String[] strl;
		 
		 /**
		  * Twelve templates, with H.I placed between FALL and R.L.
		  */
		 public both(){
			 strl1=new String[]{"ADJ(m)"+widthPad,"ADJ R.L(m)"+widthPad};
			 strl=new String[]{"Points"+widthPad,"L(m)"+widthPad,"C(m)"+widthPad,"R(m)"+widthPad,"B.S(m)"+widthPad,"I.S(m)"+widthPad,
					 "F.S(m)"+widthPad,"RISE(m)"+widthPad,"FALL(m)"+widthPad,"H.I(m)"+widthPad,"R.L(m)"+widthPad,"RMK"+widthPad};
		 }
		
		 // Spreads the misclosure over the rows and builds the text, Excel and plot output
		 private void correction(){
			 
				// Local index into the rebuilt a2.
				int i=-1;
				//EXCEL
				e.row(6);
				l=0;
				e.cell("POINTS", 0);
				e.cell("L(m)",1);
				e.cell("C(m)",2);
				e.cell("R(m)",3);
				e.cell("B.S(m)",4);
				e.cell("I.S(m)",5);
				e.cell("F.S(m)",6);
				e.cell("RISE(m)",7);
				e.cell("FALL(m)",8);
				e.cell("H.I(m)",9);
				e.cell("R.L(m)",10);
				e.cell("ADJ(m)",11);
				e.cell("ADJ R.L(m)",12);
				e.cell("RMK",13);
				sb1.clear();
				// With misclosureByLength "no" the misclosure is shared equally per setup; otherwise it is
				// shared in proportion to chainage (see below).
				if(misclosureByLength.equals("no")){
					corr=ac/bsIncr;
				}else{
					corr=ac;
				}
				a2.clear();
					
					line1=line1+format("-","-", strl1[0].length());
					line1=line1+format("-","-", strl1[1].length());
					line2=line2+format("—","—", strl1[0].length());
					line2=line2+format("—","—", strl1[1].length());
					sd=format("POINTS"," ",strl[0].length())
							+format("L(m)", " ", strl[1].length())
							+format("C(m)", " ", strl[2].length())
							+format("R(m)", " ", strl[3].length())
							+format("B.S(m)", " ", strl[4].length())
							+format("I.S(m)", " ",strl[5].length())
							+format("F.S(m)", " ", strl[6].length())
							+format("RISE(m)", " ",strl[7].length())
							+format("FALL(m)", " ",strl[8].length())
							+format("H.I(m)", " ",strl[9].length())
							+format("R.L(m)", " ",strl[10].length())
							+format("Adj(m)", " ",strl1[0].length())
							+format("Adj R.L(m)", " ", strl1[1].length())
							+format("RMK", " ",strl[11].length());
					sb1.append(newline);
					sb1.append( FileAction.size(leveling_type, sd.length()));
					sb1.append(newline);
						String[] ss=job.split("\n");
					 sb1.append(new StringBuffer().append(new StringBuffer().append(newline).append(line2).toString()).append(newline).toString());
					 sb1.append(Bold(ss[0], ss[0].length()));
					 sb1.append(newline);
					 sb1.append(Bold(ss[1], ss[1].length()));
					 sb1.append(newline);
					 sb1.append(Bold(ss[2], ss[2].length()));
					 sb1.append(newline);
					 sb1.append(Bold(ss[3], ss[3].length()));
					 sb1.append(newline);
					 sb1.append(Bold(ss[4], ss[4].length()));
					 sb1.append(newline);
						 sb1.append(new StringBuffer().append(new StringBuffer().append(newline).append(line2).toString()).append(newline).toString());
						sb1.append(Bold(sd, sd.length()));
						sb1.append(newline);
						sb1.append(new StringBuffer().append(line2).append(newline).toString());
					
					// i1 starts at 1 and rises after each row with a back sight.
					int i1=1;
					// the last centre value carries to the offset rows that leave C blank
					String lastC="";
					// df is reassigned on every row with the same pattern, so the output matches
					// the other tasks.
					for(int i2=0;i2<a1.size();i2++){
						df
							= new DecimalFormat("0.000");
					String[] ss1=a1.get(i2).split("bchat-----ulzi-----bchat");
					 stn=ss1[0].trim();
					 L=ss1[1].trim();
					 C=ss1[2].trim();
					 if(!C.isEmpty()) lastC=C;
					 R=ss1[3].trim();
					 BS=ss1[4].trim();
					 IS=ss1[5].trim();
					 FS=ss1[6].trim();
					 RI=ss1[7].trim();
					 FA=ss1[8].trim();
					 H=ss1[9].trim();
					 Ri=ss1[10].trim();
					 Rmk=ss1[11].trim();
					 String s;
					 if(i2==0){
						 if(corr<0){
							 s="+0.000";
						 }else{
							 s="-0.000";
						 }
						 Fri=bm;
						
					}else{
						if(misclosureByLength.equals("no")){
							mcorr=-1*i1*corr;
						}else{
							// The last centre value before this row sets the share. With ac=0.010,
							// C=50 and SCS=100, mcorr=-0.005.
							mcorr=-1*ac*new Double(lastC)/SCS;
						}
						
						s=(mcorr>0?"+":"")+df.format(mcorr);
						
						// Adjusted level = unadjusted R.L + share; the first row keeps bm.
						double RL=new Double(Ri)+mcorr;
						df
							= new DecimalFormat("0.000");
						Fri=df.format(RL);
						
						if(!BS.isEmpty()){
							i1++;
						}
					}
						
						if(i2>0){
							sb1.append(new StringBuffer().append(line1).append(newline).toString());
						}
					sb1.append(format(stn, " ", strl[0].length()) );
					sb1.append(format(L, " ", strl[1].length()));
					sb1.append(format(C, " ", strl[2].length()));
					sb1.append(format(R, " ", strl[3].length()));
					sb1.append(format(BS, " ", strl[4].length()));
					sb1.append(format(IS, " ", strl[5].length()));
					sb1.append(format(FS, " ", strl[6].length()));
					sb1.append(format(RI, " ", strl[7].length()));
					sb1.append(format(FA, " ", strl[8].length()));
					sb1.append(format(H, " ", strl[9].length()));
					sb1.append(format(Ri, " ", strl[10].length()));
				//Adj
					sb1.append(Color(format(s, " ", strl1[0].length())+format(Fri, " ", strl1[1].length())));
					sb1.append(new StringBuffer().append(format(Rmk, " ", strl[11].length())).append("\n").toString());
					
				//EXCEL	
					l++;
					
					// The adjustment cells occupy columns 11 and 12, and RMK moves to 13.
					e.row(l+6);
					e.cell(stn, 0);
					e.cell(L,1);
					e.cell(C,2);
					e.cell(R,3);
					e.cell(BS,4);
					e.cell(IS,5);
					e.cell(FS,6);
					e.cell(RI,7);
					e.cell(FA,8);
					e.cell(H,9);
					e.cell(Ri,10);
					e.cell(s,11);
					e.cell(Fri,12);
					e.cell(Rmk,13);
					
					String s1=" "+"dide-----ulzidv-----dide"+Fri;
					
					if(!C.isEmpty()){
					String s2=stn+"bchat-----ulzi-----bchat"+s1+"bchat-----ulzi-----bchat"+C+"bchat-----ulzi-----bchat"+"dsep-----ulzidv-----dsep"+"bchat-----ulzi-----bchat"+"dsep-----ulzidv-----dsep";
					i+=1;
					a2.add(s2);
					}
					if(!L.isEmpty()){
						R="dsep-----ulzidv-----dsep";
						C="dsep-----ulzidv-----dsep";
						String s2="bchat-----ulzi-----bchat"+stn+"bchat-----ulzi-----bchat"+s1+"bchat-----ulzi-----bchat"+C+"bchat-----ulzi-----bchat"+L+"bchat-----ulzi-----bchat"+R;
							a2.set(i, a2.get(i)+s2);
							R="";
					}
					if(!R.isEmpty()){
						L="dsep-----ulzidv-----dsep";
						C="dsep-----ulzidv-----dsep";
						String s2="bchat-----ulzi-----bchat"+stn+"bchat-----ulzi-----bchat"+s1+"bchat-----ulzi-----bchat"+C+"bchat-----ulzi-----bchat"+L+"bchat-----ulzi-----bchat"+R;
								a2.set(i, a2.get(i)+s2);
								L="";
					}
				
					}
						
					}
					

		 /**
		  * Same output naming as the other tasks: the input path without its extension, plus
		  * "_output".
		  */
		 private void process_file(){
				
				File file =new File(getFilesDir(), "vlon_survey_c_input.txt");
				String inputs=FileAction.ReadFile(file);
				String []ops=inputs.split("\n");
				
				String filePath=ops[0];
				
				 if(new File(filePath).exists()){
				    getpath=new StringBuffer().append(ops[0].substring(0, ops[0].lastIndexOf("."))).append("_output").toString();
				    WriteFile(new File(new StringBuffer().append(getpath).append(".txt").toString()), sb.toString().trim());
				    e.save(new File(new StringBuffer().append(getpath).append(".xls").toString()));
				 }
			}
		
		
		 /**
		  * getLength wraps its own exceptions, so failures from both passes end up in this catch.
		  */
		 @Override
		 protected String doInBackground(String... params) {
				
			 try{
					getLength();
					Calculate();
			}catch(Exception ex){
				return new StringBuffer().append(new StringBuffer().append(i).append(" ").toString())
						.append(ex.getMessage()).toString();
				
			}
				return null;
				
		 }


		 @Override
		protected void onPostExecute(String error) {
				progress.dismiss();
				path.setText(getpath);
				txt.setText(sb);
				Toast.makeText(getApplicationContext(),error != null ? error : "Computation is now exported to Excel file", Toast.LENGTH_LONG).show();
				a.add(levelingMethod);
				a.add(df.format(BenchMark));
			}

        /**
         * First pass: reduces by rise and fall to size the twelve columns, including the H.I
         * derived at change points. Its sums are not reset here; Calculate zeroes them before its
         * own pass.
         */
        private void getLength() {
            // Any exception is rethrown unchecked with the same message, and doInBackground
            // catches it.
            try {

                //Removing the first three headings and computing each column
                ar.remove(0);
                ar.remove(0);
                ar.remove(0);


                leveling_type = "CROSS SECTION LEVELING COMPUTATION BY BOTH METHOD";

                // Traversing the whole array list
                for (i = 0; i < ar.size(); i++) {

                    z++;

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
                            // Unlike Calculate, this pass neither counts bsIncr nor reads SCS.
                            if (!sl.equals("")) {

                                SBS = SBS + s;

                                // Storing to string
                                BS = df.format(s);

                                // Displyaing the changes in the reudced level
                                Ri = df.format(Rl);
                            }


                            else {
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
                                // leftReading is the entry at i − 9, the previous row's B.S
                                // position; rightReading below is at i − 8, its I.S position.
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

                                // At position 6, i − 10 is the previous row's B.S, i − 9 its I.S
                                // and i − 8 its F.S. The F.S is used only when that row had no
                                // B.S.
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

                            // H.I exists only on rows with a back sight: the row's final Rl plus
                            // that sight. With Rl 100.600 and B.S 1.100 it is 101.700.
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

                            if (FS.equals(sf) && BS.equals(sf) && IS.equals(sf)) {
                                FA = sf;
                                Ri = sf;
                            }

                            if (FS.equals(sf) && BS.equals(sf) && IS.equals(sf)) {
                                Ri = sf;
                                FA = sf;
                                R = sf;
                            }

                            // strl keeps, per column, the widest text seen plus widthPad. Since widthPad has
                            // widthPadLength (3) characters, an entry's length is the width plus 3. For
                            // example, BS "1.250" makes strl[4] "1.250ext", length 8. Keep widthPad as
                            // long as widthPadLength.
                            if (stn.trim().length() + widthPadLength > strl[0].length()) {
                                strl[0] = stn.trim() + widthPad;
                            }
                            if (L.trim().length() + widthPadLength > strl[1].length()) {
                                strl[1] = L.trim() + widthPad;
                            }
                            if (C.trim().length() + widthPadLength > strl[2].length()) {
                                strl[2] = C.trim() + widthPad;
                            }
                            if (R.trim().length() + widthPadLength > strl[3].length()) {
                                strl[3] = R.trim() + widthPad;
                            }
                            if (BS.trim().length() + widthPadLength > strl[4].length()) {
                                strl[4] = BS.trim() + widthPad;
                            }
                            if (IS.trim().length() + widthPadLength > strl[5].length()) {
                                strl[5] = IS.trim() + widthPad;
                            }
                            if (FS.trim().length() + widthPadLength > strl[6].length()) {
                                strl[6] = FS.trim() + widthPad;
                            }
                            if (RI.trim().length() + widthPadLength > strl[7].length()) {
                                strl[7] = RI.trim() + widthPad;
                            }
                            if (FA.trim().length() + widthPadLength > strl[8].length()) {
                                strl[8] = FA.trim() + widthPad;
                            }
                            if (H.trim().length() + widthPadLength > strl[9].length()) {
                                strl[9] = H.trim() + widthPad;
                            }
                            if (Ri.trim().length() + widthPadLength > strl[10].length()) {
                                strl[10] = Ri.trim() + widthPad;
                            }
                            if (Rmk.trim().length() + widthPadLength > strl[11].length()) {
                                strl[11] = Rmk.trim() + widthPad;
                            }
                            break;
                    }

                }

                // The totals under B.S, F.S, RISE and FALL can be wider than any single value, so
                // they widen those columns too.
                if (df.format(SBS).length() + widthPadLength > strl[4].length()) {
                    strl[4] = df.format(SBS) + widthPad;
                }
                if (df.format(SFS).length() + widthPadLength > strl[6].length()) {
                    strl[6] = df.format(SFS) + widthPad;
                }
                if (df.format(SRIS).length() + widthPadLength > strl[7].length()) {
                    strl[7] = df.format(SRIS) + widthPad;
                }
                if (df.format(SFAS).length() + widthPadLength > strl[8].length()) {
                    strl[8] = df.format(SFAS) + widthPad;
                }
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        /**
         * Second pass: repeats the rise-and-fall reduction with the final widths and writes the
         * rows to sb1, the e.row/e.cell rows, a1 and a2. It then adjusts, appends the sums and
         * checks, and saves.
         */
        private void Calculate()
        {
            // getLength left sums behind, so they are cleared here. SIS starts at zero because
            // only this pass adds to it.
            Rl = BenchMark; SBS = 0; SFS = 0; SRIS = 0; SFAS = 0;SCS = 0;
            // Re-Initialize column counts
            Rl = BenchMark;LRL = 0; SBS = 0; Rise = 0.0; w = 0.0;
            SFS = 0.0; Fall = 0.0; BSS = 0.0;  ISS = 0.0; FSS = 0.0;
            s = 0.0; RI = ""; FA = "";
            // INITIALISE OUTPUT HOLDERS
            sb1 = new SpannableStringBuilder();
            sb = new SpannableStringBuilder();
            a1 = new ArrayList<String>();
            a2 = new ArrayList<String>();
            // COUNT THE TOTAL LENGTH OF THE LINE TO BE DRAWN BETWEEN
            // RECORDS
            int headersTotalLength = 0; int rowIndex= -1;

            // The local loop variable here shadows the shared field i only for this width sum.
            for(int i = 0; i < strl.length; i++)
            {
                headersTotalLength += strl[i].length();
            }

            // make the two lines equal
            line1 = format1(line1, headersTotalLength + 4 + 2);
            line2 = format1(line2, headersTotalLength + 4 + 2);

            // APPEND the header line
            sd = new StringBuffer()
                    .append(format("POINTS", sf, strl[0].length()))
                    .append(format("L(m)", sf, strl[1].length()))
                    .append(format("C(m)", sf, strl[2].length()))
                    .append(format("R(m)", sf, strl[3].length()))
                    .append(format("B.S(m)", sf, strl[4].length()))
                    .append(format("I.S(m)", sf, strl[5].length()))
                    .append(format("F.S(m)", sf, strl[6].length()))
                    .append(format("RISE(m)", sf, strl[7].length()))
                    .append(format("FALL(m)", sf, strl[8].length()))
                    .append(format("H.I(m)", sf, strl[9].length()))
                    .append(format("R.L(m)", sf, strl[10].length()))
                    .append(format("RMK", sf, strl[11].length())).toString();

            sb1.append(newline);
            sb1.append(FileAction.size(leveling_type,sd.length())); sb1.append(newline);
            // append the job details to the header text first
            String[] jobLines = job.split("\n");
            sb1.append(new StringBuffer().append(newline).append(line2).append(newline).toString());
            // print the job details
            sb1.append(Bold(jobLines[0], jobLines[0].length()) ) ; sb1.append(newline);
            sb1.append(Bold(jobLines[1], jobLines[1].length()) ) ; sb1.append(newline);
            sb1.append(Bold(jobLines[2], jobLines[2].length()) ) ; sb1.append(newline);
            sb1.append(Bold(jobLines[3], jobLines[3].length()) ) ; sb1.append(newline);
            sb1.append(Bold(jobLines[4], jobLines[4].length()) ) ; sb1.append(newline);

            sb1.append(new StringBuffer().append(newline).append(line2).append(newline).toString());
            sb1.append(Bold(sd, sd.length()) ) ; sb1.append(newline);
            sb1.append(new StringBuffer().append(line2).append(newline).toString());

            // Prepare the excel sheet
            e.initialise("Cross section leveling data");
            e.row(0); e.cell(jobLines[0], 0);
            e.row(1); e.cell(jobLines[1], 0);
            e.row(2); e.cell(jobLines[2], 0);
            e.row(3); e.cell(jobLines[3], 0);
            e.row(4); e.cell(jobLines[4], 0);

            e.row(6); e.cell("POINTS", 0);
            e.cell("L(m)", 1); e.cell("C(m)", 2); e.cell("R(m)", 3);
            e.cell("B.S(m)", 4); e.cell("I.S(m)", 5); e.cell("F.S(m)", 6);
            e.cell("RISE(m)", 7); e.cell("FALL(m)", 8); e.cell("H.I(m)", 9);
            e.cell("R.L(m)", 10); e.cell("RMK", 11);

            // PROCESS READINGS ACCORDING TO REQUIREMENTS
            for(i = 0; i < ar.size(); i++)
            {
                // z continues from getLength, where it ended at position 7.
                z ++;
                if(z == common_diff){ z = 0;}

                sl = ar.get(i);

                // the sights are parsed as numbers
                if(z > 3 && z < 7)
                {
                    // only parse non empty strings
                    if(sl.equals("") ){s = 0;}
                    else{s = new Double(sl);}
                }

                // CHOOSE WHAT TO DO...
                switch(z)
                {
                    case 0:
                        stn = sl; bSig = false;
                        break;
                    case 1:
                        L = sl;
                        break;
                    case 2:
                        C = sl;
                        // SCS keeps the last non-blank centre value, tested after trimming.
                        if(!sl.trim().isEmpty()){SCS = new Double(C);}
                        break;
                    case 3:
                        R = sl;
                        break;
                    case 4:
                        // BACK SIGHT
                        if(sl.equals("") ){BS = sf;}
                        else{ // store back sight for control
                            // Only this pass counts set-ups, so bsIncr ends as K for the whole
                            // job.
                            bsIncr ++;
                            SBS += s;
                            BS = df.format(s);
                            Ri = df.format(Rl);
                        }

                        break;
                    case 5:
                        // INTERMEDIATE SIGHT
                        if(sl.equals("") ){IS = sf;}
                        else{
                            IS = df.format(s);
                            SIS += s;

                            if(!bSig){H = sf;}

                            // compare with the intermediate sight of the previous row
                            String previousReading = ar.get(i - 1 - common_diff);
                            // The readings compared are at i − 9 (the previous row's B.S position)
                            // and i − 8 (its I.S position).
                            if(!previousReading.isEmpty()){
                                w = new Double(previousReading) - s;
                                // RISE
                                if(w >= 0)
                                {
                                    Rise = w; RI = df.format(Rise);
                                    Fall = 0; FA = "";
                                    Rl += Rise; SRIS += Rise;
                                }
                                // FALL
                                else {Fall =  Math.abs(w);  FA = df.format(Fall);
                                    Rise = 0; RI = "";
                                    Rl -= Fall; SFAS += Fall;}
                            }

                            // compare with the fore sight of the previous row
                            previousReading = ar.get(i - common_diff);
                            if(!previousReading.isEmpty()){
                                w = new Double(previousReading) - s;
                                // RISE
                                if(w >= 0){  Rise = w; RI = df.format(Rise);
                                    Fall = 0; FA = "";
                                    Rl += Rise; SRIS += Rise;}
                                // FALL
                                else{ Fall =  Math.abs(w);  FA = df.format(Fall);
                                    Rise = 0; RI = "";
                                    Rl -= Fall; SFAS += Fall;}
                            }
                        }
                        break;
                    case 6:    // FORE SIGHT
                        if(sl.equals("") ){FS = sf;}
                        else {
                            FS = df.format(s);  SFS += s;

                            // compare with the back sight of the previous row
                            String previousReading = ar.get(i - 2 - common_diff);
                            String previousBackSight = previousReading;
                            if(!previousReading.isEmpty()){
                                w = new Double(previousReading) - s;
                                // RISE
                                if(w >= 0){  Rise = w; RI = df.format(Rise);
                                    Fall = 0; FA = "";
                                    Rl += Rise; SRIS += Rise;}
                                    // FALL
                                else{ Fall =  Math.abs(w);  FA = df.format(Fall);
                                    Rise = 0; RI = "";
                                    Rl -= Fall; SFAS += Fall;}
                            }

                            // compare with the intermediate sight of the previous row
                            previousReading = ar.get(i - 1 - common_diff);
                            if(!previousReading.isEmpty()){
                                w = new Double(previousReading) - s;
                                // RISE
                                if(w >= 0){  Rise = w; RI = df.format(Rise);
                                    Fall = 0; FA = "";
                                    Rl += Rise; SRIS += Rise;}
                                // FALL
                                else{ Fall =  Math.abs(w);  FA = df.format(Fall);
                                    Rise = 0; RI = "";
                                    Rl -= Fall; SFAS += Fall;}
                            }

                            // compare with the fore sight of the previous row when it had no back sight
                            previousReading = ar.get(i -  common_diff);
                            // The previous row's F.S counts only when that row had no B.S.
                            if(!previousReading.isEmpty() && previousBackSight.isEmpty()){
                                w = new Double(previousReading) - s;
                                // RISE
                                if(w >= 0){  Rise = w; RI = df.format(Rise);
                                    Fall = 0; FA = "";
                                    Rl += Rise; SRIS += Rise;}
                                // FALL
                                else{ Fall =  Math.abs(w);  FA = df.format(Fall);
                                    Rise = 0; RI = "";
                                    Rl -= Fall; SFAS += Fall;}
                            }
                        }

                        break;
                    case 7:	// REMARK: the row is complete
                        // The row's R.L is Rl after all of its comparisons.
                        Ri = df.format(Rl);
                        if(!BS.equals(sf) )
                        {
                            HI = Rl + new Double(BS);
                            H = df.format(this.HI);
                        }
                        else{  H = sf;}

                        if(!sl.equals("") ){Rmk = sl;}
                        else{Rmk = sf;}

                        // no BS, nor IS, nor FS -> no RL
                        if(FS.equals(sf)  && BS.equals(sf) && IS.equals(sf))
                        {
                            Ri = FA = sf;
                        }

                        if(i > 8)
                        {sb1.append(new StringBuffer().append(line1).append(newline).toString());}

                        // PRINT RECORDING ROW
                        sb1.append(new StringBuffer()
                                .append(format(stn, sf, strl[0].length()))
                                .append(format(L, sf, strl[1].length()))
                                .append(format(C, sf, strl[2].length()))
                                .append(format(R, sf, strl[3].length()))
                                .append(format(BS, sf, strl[4].length()))
                                .append(format(IS, sf, strl[5].length()))
                                .append(format(FS, sf, strl[6].length()))
                                .append(format(RI, sf, strl[7].length()))
                                .append(format(FA, sf, strl[8].length()))
                                .append(format(H, sf, strl[9].length()))
                                .append(format(Ri, sf, strl[10].length()))
                                .append(format(Rmk, sf, strl[11].length()))
                                .append("\n").toString());
                        l ++;

                        // all data are written to the excel sheet
                        e.row(l + 6); e.cell(stn, 0);
                        e.cell(L, 1); e.cell(C, 2); e.cell(R, 3);
                        e.cell(BS, 4); e.cell(IS, 5); e.cell(FS, 6);
                        e.cell(RI, 7); e.cell(FA, 8); e.cell(H, 9);
                        e.cell(Ri, 10); e.cell(Rmk, 11);

                        // Twelve fields, each followed by sf, so the remark is never an empty
                        // trailing part that split would drop.
                        a1.add(new StringBuffer()
                                .append(stn).append(sf).append("bchat-----ulzi-----bchat")
                                .append(L).append(sf).append("bchat-----ulzi-----bchat")
                                .append(C).append(sf).append("bchat-----ulzi-----bchat")
                                .append(R).append(sf).append("bchat-----ulzi-----bchat")
                                .append(BS).append(sf).append("bchat-----ulzi-----bchat")
                                .append(IS).append(sf).append("bchat-----ulzi-----bchat")
                                .append(FS).append(sf).append("bchat-----ulzi-----bchat")
                                .append(RI).append(sf).append("bchat-----ulzi-----bchat")
                                .append(FA).append(sf).append("bchat-----ulzi-----bchat")
                                .append(H).append(sf).append("bchat-----ulzi-----bchat")
                                .append(Ri).append(sf).append("bchat-----ulzi-----bchat")
                                .append(Rmk).append(sf).toString());

                        String  outputRow = new StringBuffer().append(sf).append("dide-----ulzidv-----dide").append(Ri).toString();

                        // if centre point is present attach RL to it
                        if(!C.isEmpty())
                        {
                            String centreRow = new StringBuffer()
                                    .append(stn).append("bchat-----ulzi-----bchat")
                                    .append(outputRow).append("bchat-----ulzi-----bchat")
                                    .append(C).append("bchat-----ulzi-----bchat")
                                    .append("dsep-----ulzidv-----dsep").append("bchat-----ulzi-----bchat")
                                    .append("dsep-----ulzidv-----dsep").toString();
                            // Inserting at ++rowIndex is the same as appending, because rowIndex
                            // tracks the last index of a2.
                            a2.add(++rowIndex,centreRow);
                        }

                        // if left point is present attach RL to it
                        if(!L.isEmpty())
                        {
                            R = "dsep-----ulzidv-----dsep";
                            C = "dsep-----ulzidv-----dsep";
                            String sideRow = new StringBuffer()
                                    .append("bchat-----ulzi-----bchat").append(stn)
                                    .append("bchat-----ulzi-----bchat").append(outputRow)
                                    .append("bchat-----ulzi-----bchat").append(C)
                                    .append("bchat-----ulzi-----bchat").append(L)
                                    .append("bchat-----ulzi-----bchat").append(R).toString();

                            a2.set(rowIndex,  new StringBuffer().append(a2.get(rowIndex)).append(sideRow).toString());

                            // reset the row indicator
                            R = "";
                        }

                        // if right point is present attach RL to it
                        if(!R.isEmpty())
                        {
                            L = "dsep-----ulzidv-----dsep";
                            C = "dsep-----ulzidv-----dsep";
                            String sideRow = new StringBuffer()
                                    .append("bchat-----ulzi-----bchat").append(stn)
                                    .append("bchat-----ulzi-----bchat").append(outputRow)
                                    .append("bchat-----ulzi-----bchat").append(C)
                                    .append("bchat-----ulzi-----bchat").append(L)
                                    .append("bchat-----ulzi-----bchat").append(R).toString();

                            a2.set(rowIndex,  new StringBuffer().append(a2.get(rowIndex)).append(sideRow).toString());

                            // reset the row indicator
                            L = "";
                        }

                        break;
                    default:
                        break;
                }//end switch cycleCount
            }// end for(i)

            if(!FBM.isEmpty())
            {
                // actual misclosure to 3 d.p.
                ac = Rl - new Double(FBM);
                // Rounded to 3 decimals: 100.6046 − 100.600 gives 0.005.
                ac=Math.round(ac*1000)/1000.0;

                // allowable misclosure
                if(misclosureByLength.equals("no"))
                {
                    b = k * Math.sqrt(bsIncr)/1000;
                }else
                {
                    b = k * Math.sqrt((SCS/1000));
                    b=b*0.001;
                }

                // Same condition as the other tasks: the check holds at 3 decimals and |ac| < b.
                DR = Rl - this.BenchMark;
                if(df.format(SBS - SFS).equals(df.format(DR))
                        && Math.abs(ac) < b)
                {
                    correction();
                }
            }

            // final checking to validate the levelling
            double backMinusFore = SBS - SFS;
            // riseMinusFall is shown beside the check but not compared.
            double riseMinusFall = SRIS - SFAS;
            DR = Rl - this.BenchMark;
            String sign = "=", result = "OK";
            // BS.S - FS.S must equal the change of the reduced level
            if(!df.format(backMinusFore).equals(df.format(DR)))
            {sign = "\u2260"; result= "Error";}

            sb.append(sb1);
            a.addAll(a2);
            sb.append(new StringBuffer().append(line2).append(newline).toString());

            // display the sums at the foot of the table
            sd  = new StringBuffer()
                    .append(format("\u2211", sf ,strl[0].length()))
                    .append(format(sf, sf ,strl[1].length()))
                    .append(format(sf, sf ,strl[2].length()))
                    .append(format(sf, sf ,strl[3].length()))
                    .append(format(df.format(SBS), sf, strl[4].length()))
                    .append(format(df.format(SIS), sf, strl[5].length()))
                    .append(format(df.format(SFS), sf, strl[6].length()))
                    .append(format(df.format(SRIS), sf, strl[7].length()))
                    .append(df.format(SFAS)).toString();

            sb.append(Bold(sd, sd.length()) );
            sb.append(new StringBuffer().append(newline).append(line2).append(newline).toString());
            // write the sums to the excel sheet
            e.row(l + 8);
            e.cell("\u2211 = ", 0); e.cell(""+" "+df.format(SBS), 4);
            e.cell(df.format(SIS), 5); e.cell(df.format(SFS), 6);
            e.cell(df.format(SRIS), 7); e.cell(df.format(SFAS), 8);

            // check control line
            sd  = new StringBuffer()
                    .append(format("CHECK", sf ,strl[0].length()))
                    .append(format(sf, sf ,strl[1].length()))
                    .append(format(sf, sf ,strl[2].length()))
                    .append(format(sf, sf ,strl[3].length()))
                    .append(format(df.format(SBS), sf, strl[4].length()))
                    .append(format(sf, sf, strl[5].length()))
                    .append(format(sf, sf, strl[6].length()))
                    .append(format(df.format(SRIS), sf, strl[7].length()))
                    .append(format(sf, sf, strl[8].length()))
                    .append(format(sf, sf, strl[9].length()))
                    .append(df.format(Rl)).toString();

            // The CHECK row pairs ΣB.S, ΣRISE and the last R.L with the subtraction row written
            // below.
            e.row(l + 10);
            e.cell("CHECK", 0); e.cell(df.format(SBS), 4);
            e.cell(df.format(SRIS), 7); e.cell(df.format(Rl), 10);

            sb.append(Bold(sd, sd.length()) );
            sb.append(newline);

            // subtraction line of the check
            sb.append(new StringBuffer()
                    .append(format(sf ,sf ,strl[0].length()))
                    .append(format(sf ,sf ,strl[1].length() - 1))
                    .append(format(sf ,sf ,strl[2].length()))
                    .append(format(sf ,sf ,strl[3].length()))
                    .append(format(new StringBuffer().append("-").append(df.format(SFS)).toString(), sf, strl[4].length()))
                    .append(format(sf, sf, strl[5].length()))
                    .append(format(sf, sf, strl[6].length()))
                    .append(format(new StringBuffer().append("-").append(df.format(SFAS)).toString(), sf, strl[7].length()))
                    .append(format(sf, sf, strl[8].length()))
                    .append(format(sf, sf, strl[9].length()))
                    .append("-").append(df.format(BenchMark)).toString());

            e.row(l + 11);
            e.cell(new StringBuffer().append("-").append(df.format(SFS)).toString(), 4);
            e.cell(new StringBuffer().append("-").append(df.format(SFAS)).toString(), 7);
            e.cell(new StringBuffer().append("-").append(df.format(BenchMark)).toString(), 10);

            // add the classifications and check for adjustment
            if(!FBM.isEmpty())
            {
                // The result line and report follow only when the check holds.
                if(!result.equals("Error"))
                {
                    // compare the actual error and the allowable error
                    if(Math.abs(ac) < b)
                    {
                        sb.append(newline);
                        String checkLine = new StringBuffer()
                                .append(format(sf, sf ,strl[0].length()))
                                .append(format(sf, sf ,strl[1].length()))
                                .append(format(sf, sf ,strl[2].length()))
                                .append(format(sf, sf ,strl[3].length()))
                                .append(format(df.format(backMinusFore), sf, strl[4].length()))
                                .append(format(sf, sf, strl[5].length()))
                                .append(format(sign, sf, strl[6].length()))
                                .append(format(df.format(riseMinusFall), sf, strl[7].length()))
                                .append(format(sf, sf, strl[8].length()))
                                .append(format(sign, sf, strl[9].length()))
                                .append(format(df.format(DR), sf, strl[10].length()))
                                .append(format(sf, sf, strl1[0].length()))
                                .append(format(sf, sf, strl1[1].length()))
                                .append(result).toString();

                        sb.append(Bold(checkLine, checkLine.length()) );
                        // write the terms of adjustment
                        e.row(l + 12);
                        e.cell(""+" "+df.format(backMinusFore), 4);
                        e.cell("                  "+sign, 5);
                        e.cell(df.format(riseMinusFall), 7);
                        e.cell("          "+sign, 8);
                        e.cell(df.format(DR), 10);
                        // The status sits in column 13 because correction moved RMK there.
                        e.cell(""+" "+result, 13);
                    }
                    else {
                        sb.append(newline);
                        String checkLine = new StringBuffer()
                                .append(format(sf, sf ,strl[0].length()))
                                .append(format(sf, sf ,strl[1].length()))
                                .append(format(sf, sf ,strl[2].length()))
                                .append(format(sf, sf ,strl[3].length()))
                                .append(format(df.format(backMinusFore), sf, strl[4].length()))
                                .append(format(sf, sf ,strl[5].length()))
                                .append(format(sign, sf, strl[6].length()))
                                .append(format(df.format(riseMinusFall), sf, strl[7].length()))
                                .append(format(sf, sf ,strl[8].length()))
                                .append(format(sign, sf, strl[9].length()))
                                .append(format(df.format(DR), sf, strl[10].length()))
                                .append(result).toString();

                        sb.append(Bold(checkLine, checkLine.length()) );
                        // write the terms of adjustment
                        e.row(l + 12);
                        e.cell(""+" "+df.format(backMinusFore), 4);
                        e.cell("                  "+sign, 5);
                        e.cell(df.format(riseMinusFall), 7);
                        e.cell("          "+sign, 8);
                        e.cell(df.format(DR), 10);
                        // No adjustment was made, so the status takes the RMK column, 11.
                        e.cell(""+" "+result, 11);
                    }

                    // allowable error
                    String allowable = new StringBuffer().append("EA = \u00b1").append(k).append("\u221aK(mm) = \u00b1")
                            .append(k).append("\u221a").append(bsIncr).append("mm = \u00b1")
                            .append(df.format(b)).append("m").toString();

                    if(misclosureByLength.equals("yes"))
                    {
                        allowable = new StringBuffer()
                                .append("EA = \u00b1(")
                                .append(k)
                                .append("\u221aK)mm = \u00b1(")
                                .append(k)
                                .append("\u221a")
                                .append(df.format((SCS/1000)))
                                .append(")mm")
                                .append("\n")
                                .append(format(sf, sf, strl[0].length()))
                                .append(format(sf, sf, strl[1].length()))
                                .append(format(sf, sf, strl[2].length()))
                                .append(format(sf, sf, strl[3].length()))
                                .append(format(sf, sf, 23))
                                .append(" = \u00b1")
                                .append(df.format(k * Math.sqrt(SCS/1000)))
                                .append("mm = \u00b1")
                                .append(new DecimalFormat("0.0000").format(b))
                                .append("m").toString();
                    }

                    sb.append(new StringBuffer().append(newline).append(line2).append(newline).toString());

                    // name the type of levelling
                    sd  = new StringBuffer()
                            .append(format("ADJUSTMENT:", sf ,strl[0].length() + strl[1].length() + 1))
                            .append(format(sf, sf ,strl[2].length()))
                            .append(format(sf, sf ,strl[3].length()))
                            .append("Leveling = Close level").toString();

                    sb.append(Bold(sd, sd.length()) );
                    sb.append(newline).append(newline);

                    // print the last Benchmark
                    sd  = new StringBuffer()
                            .append(format(sf, sf ,strl[0].length()))
                            .append(format(sf, sf ,strl[1].length()))
                            .append(format(sf, sf ,strl[2].length()))
                            .append(format(sf, sf ,strl[3].length()))
                            .append("Last bench mark = ")
                            .append(FBM).append("m").toString();

                    sb.append(Bold(sd, sd.length()) );
                    sb.append(newline).append(newline);

                    // K is reported the same way b was computed.
                    if(misclosureByLength.equals("no")) {
                        sd = new StringBuffer()
                                .append(format(sf, sf, strl[0].length()))
                                .append(format(sf, sf, strl[1].length()))
                                .append(format(sf, sf, strl[2].length()))
                                .append(format(sf, sf, strl[3].length()))
                                .append("No of set up: K = ")
                                .append(bsIncr).toString();
                    }else{
                        sd = new StringBuffer()
                                .append(format(sf, sf, strl[0].length()))
                                .append(format(sf, sf, strl[1].length()))
                                .append(format(sf, sf, strl[2].length()))
                                .append(format(sf, sf, strl[3].length()))
                                .append("Level length: K = ")
                                .append(df.format((SCS))).append("m").toString();
                    }

                    // add the number of settings up
                    sb.append(Bold(sd, sd.length()) );
                    sb.append(newline).append(newline);

                    sd  = new StringBuffer()
                            .append(format(sf, sf ,strl[0].length()))
                            .append(format(sf, sf ,strl[1].length()))
                            .append(format(sf, sf ,strl[1].length()))
                            .append(format(sf, sf ,strl[2].length()))
                            .append("Allowable misclosure: ").append(allowable).toString();

                    // add allowable misclosure
                    sb.append(Bold(sd, sd.length()) );
                    sb.append(newline).append(newline);

                    sd  = new StringBuffer()
                            .append(format(sf, sf ,strl[0].length()))
                            .append(format(sf, sf ,strl[1].length()))
                            .append(format(sf, sf ,strl[2].length()))
                            .append(format(sf, sf ,strl[3].length()))
                            .append("Actual misclosure: EC = L.RL - FL = ")
                            .append(df.format(Rl))
                            .append(" - ")
                            .append(FBM)
                            .append(" = " )
                            .append(df.format(ac)).append("m").toString();

                    // print the actual misclosure
                    sb.append(Bold(sd, sd.length()) );
                    sb.append(newline).append(newline);

                    if(Math.abs(ac) < b)
                    {
                        sd  = new StringBuffer()
                                .append(format("", sf ,strl[0].length()))
                                .append(format("", sf ,strl[1].length()))
                                .append(format(sf, sf ,strl[2].length()))
                                .append(format(sf, sf ,strl[3].length())).append("EC < EA; ")
                                .append(df.format(ac)).append("m < \u00b1")
                                .append(df.format(b)).append("m ok...").toString();

                        sb.append(Bold(sd, sd.length()) );
                        sb.append(newline).append(newline);

                        sd  = new StringBuffer()
                                .append(format("", sf ,strl[0].length()))
                                .append(format(sf, sf ,strl[1].length()))
                                .append(format(sf, sf ,strl[2].length()))
                                .append(format(sf, sf ,strl[3].length()))
                                .append("The error can be adjusted.").toString();

                        sb.append(Bold(sd, sd.length()) );
                    }
                    else{
                        sd  = new StringBuffer()
                                .append(format(sf, sf ,strl[0].length()))
                                .append(format(sf, sf ,strl[1].length()))
                                .append(format(sf, sf ,strl[2].length()))
                                .append(format(sf, sf ,strl[3].length()))
                                .append("EC >= EA; ")
                                .append(df.format(ac))
                                .append(" >= \u00b1")
                                .append(df.format(b))
                                .append(" error...").toString();

                        sb.append(Bold(sd, sd.length()) );
                        sb.append(newline).append(newline);

                        sd  = new StringBuffer()
                                .append(format(sf, sf ,strl[0].length()))
                                .append(format(sf, sf ,strl[1].length()))
                                .append(format(sf, sf ,strl[2].length()))
                                .append(format(sf, sf ,strl[3].length()))
                                .append("The error can't be adjusted.").toString();

                        sb.append(Bold(sd, sd.length()) );
                    }
                }//end if !result.equals("Error")
            }
            else {
                // Without a closing benchmark only the check line is written, with the status in
                // column 11.
                sb.append(newline);
                String checkLine = new StringBuffer()
                        .append(format(sf, sf ,strl[0].length()))
                        .append(format(sf, sf ,strl[1].length()))
                        .append(format(sf, sf ,strl[2].length()))
                        .append(format(sf, sf ,strl[3].length()))
                        .append(format(df.format(backMinusFore), sf, strl[4].length()))
                        .append(format(sf, sf, strl[5].length()))
                        .append(format(sign, sf, strl[6].length()))
                        .append(format(df.format(riseMinusFall), sf, strl[7].length()))
                        .append(format(sf, sf, strl[8].length()))
                        .append(format(sign, sf, strl[9].length()))
                        .append(format(df.format(DR), sf, strl[10].length()))
                        .append(result).toString();

                sb.append(Bold(checkLine, checkLine.length()) );
                // write the terms of adjustment
                e.row(l + 12);
                e.cell(""+" "+df.format(backMinusFore), 4);
                e.cell("                  "+sign, 5);
                e.cell(df.format(riseMinusFall), 7);
                e.cell("          "+sign, 8);
                e.cell(df.format(DR), 10);
                e.cell(""+" "+result, 11);
            }

            // WRITE THE OUTPUT TO A FILE
            process_file();

            // END OF TABLE
            sb.append(new StringBuffer().append(newline).append(line2).append(newline).append(newline)
                    .append(newline).append(newline).append(newline).append(newline).toString());
        }
		 
		 
		 }
/**
 * Saves the displayed output again, either as text or through a new excel object filled line by
 * line from txt. The constructor's argument picks which.
 */
private class saving extends AsyncTask<Void,Void,Void>{
		
		String a;
		ProgressDialog progress=new ProgressDialog(cross_section_output.this);
		/**
		 * saved ends as "saved", as the result of FileAction.WriteFile, or as an exception
		 * message, and is shown as a toast.
		 */
		String saved="Not saved";
		StringBuilder sb=new StringBuilder();
		String what;
		/**
		 * Only the text "txt" selects the text save; any other value takes the excel path.
		 */
		saving(String ext){
			what=ext;
		}
		@Override
		 protected void onPreExecute() {
			 super.onPreExecute();
			 		     	
			 progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			    progress.setMessage("Saving file in progress");
			    progress.setCancelable(true);
			    progress.show();
			}
		/**
		 * Each displayed line becomes a row. Lines containing commas are split into one cell per
		 * part; other lines go whole into column 0.
		 */
		private void excel(){
			try{
				String textvalue=txt.getText().toString(); 
				String currentPath=path.getText().toString();
				new StringBuffer().append(currentPath.substring(0, currentPath.lastIndexOf("."))).append(".xls").toString();
				
				  String [] lines = textvalue.split("\n");
				excel excelSheet = new excel();
				
				excelSheet.initialise("Back computation");
				
				String pathText=path.getText().toString();
				 
				// The .xls name replaces everything from the last '.' of the shown path. A path
				// without any '.' makes substring throw, and the message becomes the toast.
				File f1 = new File(new StringBuffer().append(pathText.substring(0, pathText.lastIndexOf("."))).append(".xls").toString());
				for(int i=0;i<lines.length;i++){
					 excelSheet.row(i);
					 
					 if(lines[i].contains(",")){
						 String[] details=lines[i].split(",");
						for(int j=0;j<details.length;j++){
							excelSheet.cell(details[j], j);
						}
					 }
					 else{
					
					excelSheet.cell(lines[i], 0);
					 }
				}
				
				excelSheet.save(f1);
				 saved="saved";
			}catch(Exception ex){
				 saved=ex.getMessage();
				
			}
			
		}
		/**
		 * Writes the displayed text to the shown path, swapping a .xls ending for .txt. getpath is
		 * updated so that onPostExecute shows the path actually used.
		 */
		private void txt(){
			try{
				String textvalue=txt.getText().toString();
				getpath=path.getText().toString();
				if(getpath.endsWith(".xls")){
				getpath=new StringBuffer().append(getpath.substring(0, getpath.lastIndexOf("."))).append(".txt").toString();
				}
				saved=FileAction.WriteFile(new File(getpath), textvalue);
			}catch(Exception ex){
				saved=ex.getMessage();
			}
		}
		@Override
		 protected Void doInBackground(Void... params) {
				if(what.equals("txt")){
				txt();
				}else{
					excel();
				}

			return null;

		 }
		@Override
		 protected void onPostExecute(Void result) {
			 super.onPostExecute(result);
			 progress.dismiss();
			 path.setText(getpath);
			Toast.makeText(cross_section_output.this, saved, Toast.LENGTH_LONG).show();
		 }
		
	}
	/**
	 * Handles the dialog's confirm view. Subscribers get the plot screen with the plot records,
	 * method and benchmark from a, plus the edited title as the last entry; everyone else is sent
	 * to FileAction.checkSub.
	 */
	class PlanTextClickListener implements View.OnClickListener {
		private final EditText input;

		@Override
		public void onClick(View view) {
			dlg.dismiss();
			if(Const.subscribe){
				try{
					ArrayList<String> lines=new ArrayList<String>();
					// A copy is sent, so the title never lands in a itself and repeated taps do
					// not pile up titles.
					lines.addAll(a);
					lines.add(input.getText().toString());
					Intent intent = new Intent(cross_section_output.this, cross_section_plot.class);
					intent.putStringArrayListExtra("leveling", lines);
					cross_section_output.this.startActivity(intent);
					
				}catch(Exception ex){
						Toast.makeText(getApplicationContext(),ex.getMessage(), Toast.LENGTH_LONG).show();
						
					}
			}else{
				FileAction.checkSub(cross_section_output.this, "billing");	
			}
		
			
	}
		
		PlanTextClickListener(EditText input) {
			this.input = input;
		}

	}
}

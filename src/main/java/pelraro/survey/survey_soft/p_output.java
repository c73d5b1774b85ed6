/*
 * Takes the leveling field book passed by intent, reduces it on a background task and shows the
 * result as a text table, also writing it as .txt and .xls beside the input file. onCreate strips
 * the misclosure factor and final bench mark from the front of the list and then starts the
 * leveling task. That task fills the shared titles, rows and checks lists and the plot list a, and
 * its onPostExecute calls show(). p_output1 overrides layout(), show() and zoom() to draw those
 * same lists on a canvas. The zoom controls, the plan dialog and the plot launch all read the
 * fields left by that one task run.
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
 * Profile leveling result in rows ("Display only rows"). p_input sends under the marker key: the
 * misclosure abbreviation, the final bench mark, the five-line job block, the bench mark, the
 * method ("H.I", "R & F" or "Both") and then the grid boxes, six per row (Stn, Dist, B.S, I.S,
 * F.S, Rmk). cross_section_output is the cross-section adaptation of this screen.
 */
public class p_output extends Activity
{
    /**
     * Final bench mark formatted to three decimals, or empty when none was entered; empty leaves
     * out the misclosure check and the adjustment.
     */
    String FBM;
    object FileAction;
    String levelingMethod;
    /**
     * a collects the plot records later passed to Lplot; ar is the intent list, whose first two
     * entries are removed in onCreate.
     */
    ArrayList<String> a, ar;
    private AlertDialog dlg;
    String getpath, leveling_type, job;
    TextView path;
    private TextView lineCount;
    ZoomControls simpleZoomControls;
    private TextView txt;
    /**
     * common_diff is the number of grid boxes per station row; size is the zoom offset added to
     * the base text size 9.
     */
    int common_diff = 6, size = 0;
    /**
     * Counts rows with a back sight, i.e. the set-ups. It is the n of the allowable misclosure and
     * the divisor of the per-set-up correction.
     */
    int bsIncr = 0;
    double k = 5;
    /**
     * "yes" when the misclosure is judged by level length, "no" when it is judged by the number of
     * set-ups.
     */
    String misclosureByLength = "no";
    /**
     * Filled by the leveling task: the column titles, one String[] a row, and the lines of the
     * sums, checks and adjustment below the table.
     */
    ArrayList<String> titles = new ArrayList<String>();
    ArrayList<String[]> rows = new ArrayList<String[]>();
    ArrayList<String> checks = new ArrayList<String>();
    /**
     * Set in doInBackground before table() runs; when true, the ADJ and ADJ R.L columns are added
     * to both titles and rows.
     */
    boolean adjustment = false;

    /**
     * onCreate passes this to setContentView, so the subclass can swap the screen without
     * repeating onCreate.
     */
    int layout()
    {
        return R.layout.p_output;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(layout());
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            FileAction = new object();
            FileAction.initialise(this);

            txt = (TextView)findViewById(R.id.txt);
            ((TextView)findViewById(R.id.pt)).setText("PROFILE LEVELING");
            path = (TextView)findViewById(R.id.path);
            path.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            path.setSingleLine(true);
            path.setSelected(true);
            lineCount = (TextView)findViewById(R.id.lineCnt);
            simpleZoomControls = (ZoomControls)findViewById(R.id.simpleZoomControl);
            simpleZoomControls.setVisibility(View.GONE);

            // Index 0 is used when the preference file is missing; non-numeric content throws and
            // ends in the toast below.
            int type = 0;
            File misclosureType = new File(getFilesDir(), "String_leveling_misclosure.txt");
            if(misclosureType.exists())
                type = new Integer(FileAction.ReadFile(misclosureType));
            // An entry of Const.p2 containing "length" takes K as the level length.
            if(Const.p2[type].contains("length"))
                misclosureByLength = "yes";

            ((ImageView)findViewById(R.id.activity_back)).setOnClickListener(new BackClickListener());
            ((ImageView)findViewById(R.id.zoom)).setOnClickListener(new ZoomToggleClickListener());
            ((ImageView)findViewById(R.id.plot)).setOnClickListener(new PlanClickListener());
            simpleZoomControls.setOnZoomOutClickListener(new ZoomOutClickListener());
            simpleZoomControls.setOnZoomInClickListener(new ZoomInClickListener());

            ar = getIntent().getStringArrayListExtra("bchat-----ulzi-----bchat");
            // first entry carries the misclosure factor before the root sign, e.g. "(±12√K)mm"
            k = new Double(ar.get(0).substring(2, ar.get(0).indexOf("√")));
            ar.remove(0);
            // A blank final bench mark is kept empty and turns off the misclosure block; any other
            // value must parse as a number or onCreate stops with a toast.
            if(!(ar.get(0).trim().isEmpty()))
                FBM = new DecimalFormat("0.000").format(new Double(ar.get(0)));
            else
                FBM = ar.get(0).trim();
            ar.remove(0);
            // After the two removals, ar holds the job block, the bench mark and the method, then
            // the boxes, so index 2 is the method.
            job = ar.get(0);
            levelingMethod = ar.get(2);
            a = new ArrayList<String>();

            // Any other method string starts no computation, and "Both" without a subscription
            // only shows the unlock dialog.
            if(levelingMethod.equals("H.I") || levelingMethod.equals("R & F"))
                new leveling().execute();
            else if(levelingMethod.equals("Both"))
            {
                if(Const.subscribe == false)
                    FileAction.sub_dlg("leveling computation by both method is locked for premium version. Do you want to unlock it?");
                else
                    new leveling().execute();
            }
        }
        catch(Exception e){Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();}
    }

    /**
     * Asks for a sketch title, prefilled from the first job line, which PlanTextClickListener then
     * sends to Lplot with the plot records.
     */
    private void plan()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.plan, null);
        dlg = builder.create();
        dlg.setView(view);
        TextView actionView = (TextView)view.findViewById(R.id.tv);
        EditText text = (EditText)view.findViewById(R.id.txt);
        // "LEVEL TAKEN FOR: " is 17 characters; the column variant has the marker after the label.
        String first = job.split("\n")[0].replace("bchat-----ulzi-----bchat", "");
        text.setText("Sketch showing profile leveling" + "\n" + "Of" + "\n" + first.substring(Math.min(17, first.length())).trim());
        actionView.setOnClickListener(new PlanTextClickListener(text));
        dlg.show();
    }

    // repeats s count + 2 times in total
    private String format1(String s, int count)
    {
        String result = s;
        for(int n = 0; n <= count; n++)
            result = result + s;
        return result;
    }

    private Spannable Color(String s)
    {
        // The red span covers the whole string; show() uses it for the adjusted cells.
        Spannable spannable = new SpannableString(s);
        spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private Spannable Bold(String s, int end)
    {
        Spannable spannable = new SpannableString(s);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    // pads s with fill up to the given width
    private String format(String s, String fill, int width)
    {
        // A string already at or beyond the width gets no padding and is not cut, so the widths
        // must be computed to fit every cell.
        int missing = width - s.length();
        String padding = "";
        for(int n = 0; n < missing; n++)
            padding = padding + fill;
        return s + padding;
    }

    private String WriteFile(File file, String s)
    {
        try
        {
            // The stream is closed in finally even when the write fails; an IOException is only
            // printed, and the path is still returned.
            FileOutputStream stream = new FileOutputStream(file);
            try { stream.write(s.getBytes()); } finally { stream.close(); }
        }
        catch(IOException e){e.printStackTrace();}
        return file.toString();
    }

    /**
     * The first line of vlon_survey_p_input.txt is the input path; the output goes beside it with
     * "_output" in place of the extension. Returns that base, or null when the input is missing.
     */
    String process_file()
    {
        String[] lines = FileAction.ReadFile(new File(getFilesDir(), "vlon_survey_p_input.txt")).split("\n");
        // Example: "dir/job.csv" gives "dir/job_output", to which show() and excel() add .txt and
        // .xls.
        if(new File(lines[0]).exists() && lines[0].contains("."))
            return lines[0].substring(0, lines[0].lastIndexOf(".")) + "_output";
        return null;
    }

    /**
     * Shows the computed table as monospace text and writes it to the .txt beside the .xls.
     */
    void show()
    {
        // Each column is three characters wider than its longest title or cell; for example, a
        // longest entry of 7 characters gives a width of 10. Every row is indexed by the titles'
        // count, so rows must have one cell per title.
        int[] w = new int[titles.size()];
        for(int c = 0; c < w.length; c++)
            w[c] = titles.get(c).length() + 3;
        for(String[] row : rows)
            for(int c = 0; c < row.length; c++)
                w[c] = Math.max(w[c], row[c].length() + 3);
        int length = 0;
        for(int c : w)
            length += c;
        // Both rules are drawn a little wider than the summed column widths; line1 separates rows
        // and line2 frames the sections.
        String line1 = format1("-", length), line2 = format1("\u2014", length), space = "\n";
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(FileAction.size(leveling_type, leveling_type.length()));
        sb.append(space + line2 + space);
        for(String s : job.split("\n"))
        {
            s = s.replace("bchat-----ulzi-----bchat", "");
            sb.append(Bold(s, s.length())).append(space);
        }
        sb.append(line2 + space);
        String header = "";
        for(int c = 0; c < w.length; c++)
            header += format(titles.get(c), " ", w[c]);
        sb.append(Bold(header, header.length())).append(space + line2 + space);
        // adj is -1 when there is no ADJ column, but then adjustment is false and no cell is
        // coloured.
        int adj = titles.indexOf("ADJ(m)");
        for(int r = 0; r < rows.size(); r++)
        {
            // The thin rule goes only between rows, not before the first.
            if(r > 0)
                sb.append(line1 + space);
            for(int c = 0; c < w.length; c++)
            {
                String cell = format(rows.get(r)[c], " ", w[c]);
                // the adjustment and the adjusted level are shown in red
                if(adjustment && (c == adj || c == adj + 1))
                    sb.append(Color(cell));
                else
                    sb.append(cell);
            }
            sb.append(space);
        }
        sb.append(line2 + space);
        for(String s : checks)
            sb.append(Bold(s, s.length())).append(space);
        sb.append(line2 + space);
        txt.setText(sb);
        lineCount.setText(rows.size() + " rows");
        // The same text, without colour or bold, is written to the .txt only once process_file has
        // found the input path.
        if(getpath != null)
            WriteFile(new File(getpath + ".txt"), sb.toString().trim());
    }

    // the text size is 9 + size, between 6 and 25
    void zoom(int step)
    {
        size += step;
        // From text size 9, fifteen steps in give 24 with zoom in still enabled, and the sixteenth
        // gives 25 and disables it; three steps out reach 6 and disable zoom out.
        simpleZoomControls.setIsZoomInEnabled(9 + size < 25);
        simpleZoomControls.setIsZoomOutEnabled(9 + size > 6);
        txt.setTextSize(9 + size);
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
            zoom(-1);
        }
    }

    class ZoomInClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            zoom(1);
        }
    }

    class PlanTextClickListener implements View.OnClickListener
    {
        private final EditText input;

        PlanTextClickListener(EditText input)
        {
            this.input = input;
        }

        @Override
        public void onClick(View view)
        {
            // The dialog is closed before either the plot or the billing flow starts.
            dlg.dismiss();
            // Plotting needs an active subscription; otherwise the billing flow is started.
            if(Const.subscribe)
            {
                // Lplot takes the station records, then the method, the bench mark and the title.
                ArrayList<String> lines = new ArrayList<String>();
                // The method and bench mark are appended to a only in onPostExecute, so the full
                // list exists only after the computation has finished.
                lines.addAll(a);
                lines.add(input.getText().toString());
                Intent intent = new Intent(p_output.this, Lplot.class);
                intent.putStringArrayListExtra("leveling", lines);
                startActivity(intent);
            }
            else
                FileAction.checkSub(p_output.this, "billing");
        }
    }

    /**
     * Computes by the method in levelingMethod: "H.I" (height of instrument), "R & F" (rise and fall) or
     * "Both" (rise, fall, H.I and R.L columns together), with the arithmetic checks, the misclosure
     * EC against the allowable EA and, when it can be made, the adjustment.
     */
    private class leveling extends AsyncTask<String, String, String>
    {
        ProgressDialog progress = new ProgressDialog(p_output.this);
        DecimalFormat df = new DecimalFormat("0.000");
        /**
         * Field initialisers run when the task is created on the main thread, so a non-numeric
         * bench mark throws inside onCreate's try.
         */
        double BenchMark = new Double(ar.get(1));
        String bm = df.format(BenchMark);
        /**
         * "Both" leaves hi and rf both true, so every column appears; each single method keeps
         * only its own columns.
         */
        boolean hi = !levelingMethod.equals("R & F"), rf = !levelingMethod.equals("H.I");
        /**
         * Running sums of back, intermediate and fore sights, rises, falls, reduced levels after
         * the first, and H.I times sights; SCS holds the last distance seen.
         */
        double SBS = 0, SIS = 0, SFS = 0, SRISE = 0, SFALL = 0, SRS = 0, SHAS = 0, SCS = 0;
        /**
         * HI is the current height of instrument, Rl the latest reduced level and prev the
         * previous staff reading. ac, b and DR hold the actual misclosure, the allowable
         * misclosure in metres, and the last level minus the bench mark.
         */
        double HI = 0, Rl = BenchMark, prev = 0, ac = 0, b = 0, DR = 0;
        /**
         * The H.I sight check is printed only when this is set.
         */
        boolean intermediateSight = false;
        excel e = new excel();
        /**
         * raw holds the six boxes of each station row, and levels holds each row's reduced level
         * at the same index.
         */
        ArrayList<String[]> raw = new ArrayList<String[]>();
        ArrayList<Double> levels = new ArrayList<Double>();

        @Override
        protected void onPreExecute()
        {
            leveling_type = "PROFILE LEVELING COMPUTATION BY "
                    + (levelingMethod.equals("H.I") ? "HEIGHT OF INSTRUMENT METHOD" : levelingMethod.equals("R & F") ? "RISE AND FALL METHOD" : "H.I AND R & F METHODS");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("Computation in progress");
            progress.setCancelable(true);
            progress.show();
        }

        private double value(String s)
        {
            // An empty box counts as zero in the sums.
            return s.isEmpty() ? 0 : new Double(s);
        }

        private String sight(String s)
        {
            // An empty sight shows as one space so its column keeps a cell.
            return s.isEmpty() ? " " : df.format(new Double(s));
        }

        // one row: Stn, Dist, B.S, I.S, F.S, [RISE, FALL], [H.I], R.L, [ADJ, ADJ R.L], Rmk
        private String[] row(String[] box, String rise, String fall, String h, String rl, String adj, String adjRl)
        {
            // Cells are added under the same rf, hi and adjustment tests that build the titles in
            // table(), so every row has one cell per title; show() and the canvas drawing rely on
            // this.
            ArrayList<String> cells = new ArrayList<String>();
            cells.add(box[0]);
            cells.add(box[1]);
            cells.add(sight(box[2]));
            cells.add(sight(box[3]));
            cells.add(sight(box[4]));
            if(rf)
            {
                cells.add(rise);
                cells.add(fall);
            }
            if(hi)
                cells.add(h);
            cells.add(rl);
            if(adjustment)
            {
                cells.add(adj);
                cells.add(adjRl);
            }
            cells.add(box[5].isEmpty() ? " " : box[5]);
            return cells.toArray(new String[0]);
        }

        // walks the rows, sets every reduced level and the sums
        private void Calculate()
        {
            // the job block, bench mark and method come before the boxes
            for(int i = 3; i + common_diff <= ar.size(); i += common_diff)
                raw.add(ar.subList(i, i + common_diff).toArray(new String[0]));
            // si counts the sights reduced from the current H.I, for the SHAS sum.
            int si = 0;
            for(int r = 0; r < raw.size(); r++)
            {
                String[] box = raw.get(r);
                double bs = value(box[2]), is = value(box[3]), fs = value(box[4]);
                SBS += bs;
                SIS += is;
                SFS += fs;
                if(!box[2].isEmpty())
                    bsIncr++;
                // -1 marks a row with no I.S or F.S, and such a row repeats the previous level in
                // levels.
                double reading = -1;
                if(r == 0)
                {
                    // The first row only sets up the instrument: H.I = bench mark + back sight,
                    // and its own level stays the bench mark.
                    HI = Rl + bs;
                    prev = bs;
                }
                else if(!box[3].isEmpty())
                {
                    intermediateSight = true;
                    reading = is;
                }
                else if(!box[4].isEmpty())
                    reading = fs;
                if(reading >= 0)
                {
                    // Example: bench mark 100.000 and back sight 1.500 give H.I 101.500. An I.S of
                    // 2.000 then gives R.L 99.500 and a fall of 0.500 from prev 1.500.
                    Rl = HI - reading;
                    SRS += Rl;
                    si++;
                    // rise when the previous reading is larger, fall otherwise
                    double difference = prev - reading;
                    if(difference >= 0)
                        SRISE += difference;
                    else
                        SFALL -= difference;
                    prev = reading;
                    if(!box[4].isEmpty() && !box[2].isEmpty())
                    {
                        // change point: a new H.I from this level and its back sight
                        SHAS += HI * si;
                        si = 0;
                        HI = Rl + bs;
                        prev = bs;
                    }
                }
                // A blank distance keeps the earlier value, so SCS ends as the last distance
                // entered and is taken as the total length.
                if(!box[1].isEmpty())
                    SCS = value(box[1]);
                levels.add(Rl);
            }
            // The sights of the last set-up have no closing change point, so they are added after
            // the loop.
            SHAS += HI * si;
            DR = Rl - BenchMark;
        }

        // fills the table rows, with the adjustment columns when adjustment is set
        private void table()
        {
            rows.clear();
            titles.clear();
            titles.add("POINTS");
            titles.add("DIST(m)");
            titles.add("B.S(m)");
            titles.add("I.S(m)");
            titles.add("F.S(m)");
            if(rf)
            {
                titles.add("RISE(m)");
                titles.add("FALL(m)");
            }
            if(hi)
                titles.add("H.I(m)");
            titles.add("R.L(m)");
            if(adjustment)
            {
                titles.add("ADJ(m)");
                titles.add("ADJ R.L(m)");
            }
            titles.add("RMK");
            // In set-up mode corr is the misclosure per set-up; for example, 0.012 m over 4
            // set-ups gives 0.003 m. In length mode it is the whole misclosure, shared out by
            // distance.
            double corr = misclosureByLength.equals("no") ? ac / bsIncr : ac;
            double h = BenchMark, previous = 0, previousLevel = BenchMark;
            // bs counts the set-ups up to the current row, starting with the first row's back
            // sight.
            int bs = 1;
            for(int r = 0; r < raw.size(); r++)
            {
                String[] box = raw.get(r);
                double level = levels.get(r);
                String H = " ", rise = " ", fall = " ", adj, Fri;
                if(r == 0)
                {
                    // The H.I column is filled only on the first row and at change points, where a
                    // new back sight is taken.
                    h = level + value(box[2]);
                    H = df.format(h);
                    // The first row is the fixed bench mark, so it gets a zero correction signed
                    // against the misclosure, and its own level as adjusted level.
                    adj = corr >= 0 ? "-0.000" : "+0.000";
                    Fri = bm;
                }
                else
                {
                    double difference = previousLevel - level;
                    if(difference <= 0)
                        rise = df.format(-difference);
                    else
                        fall = df.format(difference);
                    if(!box[4].isEmpty() && !box[2].isEmpty())
                    {
                        h = level + value(box[2]);
                        H = df.format(h);
                    }
                    // The correction grows with set-ups or distance: with 0.003 m per set-up, rows
                    // of the second set-up get -0.006. The last row, at bs equal to bsIncr or at
                    // distance SCS, gets the full -ac, which brings it onto the final bench mark.
                    double mcorr = misclosureByLength.equals("no") ? -1 * bs * corr : -1 * corr * value(box[1]) / SCS;
                    adj = (mcorr > 0 ? "+" : "") + df.format(mcorr);
                    Fri = df.format(level + mcorr);
                    // The increment comes after the correction, so a change point takes the
                    // correction of the set-up it closes.
                    if(!box[2].isEmpty())
                        bs++;
                }
                previousLevel = level;
                rows.add(row(box, rise, fall, H, df.format(level), adj, Fri));
                // plot record: station, reduced level (adjusted when adjusted) and distance
                a.add(box[0] + "bchat-----ulzi-----bchat" + (adjustment ? Fri : df.format(level))
                        + "bchat-----ulzi-----bchat" + box[1]);
            }
        }

        // the sums, arithmetic checks and the misclosure block
        private void checks()
        {
            // Both sides are compared as three-decimal text, the same test doInBackground uses to
            // decide on the adjustment.
            String verdict = df.format(SBS - SFS).equals(df.format(DR)) ? "Ok" : "Error";
            checks.add("\u03a3B.S = " + df.format(SBS) + "   \u03a3I.S = " + df.format(SIS) + "   \u03a3F.S = " + df.format(SFS)
                    + (rf ? "   \u03a3RISE = " + df.format(SRISE) + "   \u03a3FALL = " + df.format(SFALL) : ""));
            checks.add("CHECK: \u03a3B.S - \u03a3F.S = " + df.format(SBS - SFS) + (rf ? ";  \u03a3RISE - \u03a3FALL = " + df.format(SRISE - SFALL) : "")
                    + ";  L.RL - F.RL = " + df.format(Rl) + " - " + bm + " = " + df.format(DR) + "  " + verdict);
            if(hi && intermediateSight)
            {
                double left = SIS + SFS + SRS;
                checks.add("CHECK: \u03a3I.S + \u03a3F.S + \u03a3R.L(but first) = " + df.format(left) + ";  \u03a3(H.I x no of sights) = "
                        + df.format(SHAS) + "  " + (df.format(left).equals(df.format(SHAS)) ? "Ok" : "Error"));
            }
            // Without a final bench mark the misclosure block is left out.
            if(FBM.isEmpty())
                return;
            String EA = "EA = \u00b1" + sdf(k) + "\u221aK(mm) = \u00b1" + sdf(k) + "\u221a" + bsIncr + "mm = \u00b1" + df.format(b) + "m";
            // In length mode K is shown in kilometres (SCS / 1000), and the result has four
            // decimals, since it can be below a millimetre.
            if(misclosureByLength.equals("yes"))
                EA = "EA = \u00b1(" + sdf(k) + "\u221aK)mm = \u00b1(" + sdf(k) + "\u221a" + df.format(SCS / 1000) + ")mm = \u00b1"
                        + new DecimalFormat("0.0000").format(b) + "m";
            checks.add("ADJUSTMENT: Leveling = Close level");
            checks.add("Last bench mark = " + FBM + "m");
            checks.add(misclosureByLength.equals("no") ? "No of set up: K = " + bsIncr : "Level length: K = " + df.format(SCS) + "m");
            checks.add("Allowable misclosure: " + EA);
            checks.add("Actual misclosure: EC = L.RL - FL = " + df.format(Rl) + " - " + FBM + " = " + df.format(ac) + "m");
            // Only a misclosure strictly below the allowable value passes; even then, adjusting
            // also needs the arithmetic check to match.
            if(Math.abs(ac) < b)
            {
                checks.add("EC < EA; " + df.format(ac) + "m < \u00b1" + df.format(b) + "m ok...");
                checks.add(verdict.equals("Ok") ? "The error can be adjusted." : "The arithmetic check fails, so the error can't be adjusted.");
            }
            else
            {
                checks.add("EC >= EA; " + df.format(ac) + " >= \u00b1" + df.format(b) + " error...");
                checks.add("The error can't be adjusted.");
            }
        }

        private String sdf(double d)
        {
            // Up to five decimals without trailing zeros, so 12.0 prints as 12.
            return new DecimalFormat("0.#####").format(d);
        }

        private void excel()
        {
            e.initialise("Profile Leveling");
            e.setColumnWidth(3000);
            String[] jobDetails = job.replace("bchat-----ulzi-----bchat", "").split("\n");
            for(int r = 0; r < jobDetails.length; r++)
            {
                e.row(r);
                e.cell(jobDetails[r].trim(), 0);
            }
            // Row indexes used: the job lines from 0, the titles at 6, the stations from 7, then
            // one skipped index before the check lines.
            int l = 6;
            e.row(l);
            for(int c = 0; c < titles.size(); c++)
                e.cell(titles.get(c), c);
            for(String[] row : rows)
            {
                e.row(++l);
                for(int c = 0; c < row.length; c++)
                    e.cell(row[c].trim(), c);
            }
            l++;
            for(String s : checks)
            {
                e.row(++l);
                e.cell(s, 0);
            }
            // The .xls is saved only when process_file found the input path.
            if(getpath != null)
                e.save(new File(getpath + ".xls"));
        }

        @Override
        protected String doInBackground(String... args)
        {
            try
            {
                // The order matters: adjustment must be known before table() builds the columns,
                // and getpath must be set before excel() saves. show() runs later on the main
                // thread.
                Calculate();
                if(!FBM.isEmpty())
                {
                    // Rounded to whole millimetres; for example, 100.0124 - 100.000 gives 0.012.
                    ac = Math.round((Rl - new Double(FBM)) * 1000) / 1000d;
                    // allowable misclosure: k√n mm for n set-ups, or k√K mm for K km of level
                    if(misclosureByLength.equals("no"))
                        b = k * Math.sqrt(bsIncr) / 1000;
                    else
                        b = k * Math.sqrt(SCS / 1000) * 0.001;
                    // Adjustment needs both the arithmetic check to match and the misclosure to be
                    // within the allowable value.
                    adjustment = df.format(SBS - SFS).equals(df.format(DR)) && Math.abs(ac) < b;
                }
                table();
                checks();
                getpath = process_file();
                excel();
            }
            catch(Exception ex)
            {
                // Any failure ends here and its message is toasted in onPostExecute, and show() is
                // then not called.
                return ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String error)
        {
            progress.dismiss();
            if(error != null)
            {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                return;
            }
            // The method and bench mark go after the station records, the order
            // PlanTextClickListener passes on to Lplot.
            a.add(levelingMethod);
            a.add(bm);
            show();
            if(getpath != null)
            {
                path.setText(getpath);
                Toast.makeText(getApplicationContext(), "Computation is now exported to Excel file", Toast.LENGTH_LONG).show();
            }
        }
    }
}

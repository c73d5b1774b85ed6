/*
 * Turns survey field-book lines into a forward computation table and, on request, a
 * Bowditch-adjusted one, shown as styled monospaced text. Each input line is either a traverse
 * title with no comma, or a station line giving coordinates (name,easting,northing) or a bearing
 * and distance (from,bearing,distance,to), optionally marked with a leading "<c>". ComputeTask
 * runs first and fills the shared lists outputLines, coordLines, bearings, newStationIndexes and
 * startAr, which the adjustment path then reads, so no adjustment can start before it has
 * finished. When a traverse that returns to its start station by name does not meet it, a dialog
 * leads to AdjustTask, which runs over the computed coordinates one misclosed traverse at a time.
 * After an adjustment the back button returns coordLines to the calling activity through
 * GetDataTask.
 */
package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity whose fields carry state from one background task to the next. Each task's
 * doInBackground writes them on a worker thread. The dialogs and clicks that start the next task
 * appear only from the previous task's onPostExecute, which keeps the tasks running one after
 * another, so a new task must be started the same way.
 */
public class fb_output extends Activity {
    /**
     * Path used for saving. process_file sets it to the source file's path with "_output" placed
     * before the extension, so "/data/job.txt" becomes "/data/job_output.txt". SaveClickListener
     * and SaveTask rewrite it later, and SaveTask shows the final value in the path view.
     */
    String getpath;
    private AlertDialog alertDialog;

    /**
     * Helper of type object, initialised with this activity in onCreate before any of its methods
     * is called. It is used for reading job_title.txt and the input list file, saving the
     * adjustment flag, sharing, the subscription dialog, writing in SaveTask and opening the plot.
     */
    private object FileAction;
    /**
     * txt shows the report and drives LineCountTextWatcher. path shows the output file path as a
     * one-line marquee, so long paths scroll instead of wrapping. lineCount shows the number of
     * lines currently in txt.
     */
    private TextView txt, path, lineCount;
    private ImageView more, plot, save;
    /**
     * startAr holds one "title,closure,start" entry per misclosed traverse, added in traverse
     * order by ComputeTask.getArea and taken from the front by showAdjustmentLayout. bearings
     * collects each leg's bearing text in table order, and AdjustTask removes entries from the
     * front so a leg keeps the bearing ComputeTask showed for it. savedBearings is the copy taken
     * when ComputeTask finishes, appended again by TurnOnClickListener.
     */
    private ArrayList<String> startAr, bearings, savedBearings;
    private File file;
    /**
     * One entry per traverse area block, appended by both getArea methods; TurnOnClickListener
     * starts a fresh list before any adjustment run.
     */
    private ArrayList<String> area;
    /**
     * recompute stays false until ComputeTask first succeeds; while false, process_file writes the
     * output file and onPostExecute shows the table and path. showFileMenu holds the state for the
     * next showSubMenu call: true means that call shows the menu, false means it hides it.
     */
    private boolean recompute = false, showFileMenu = false;
    /**
     * size is the zoom offset added to the base text size 9, kept between -5 and 21 so the text
     * size stays within 4 to 30. start is -1 until ComputeTask.getArea first runs; it is then
     * updated by getArea and overwritten by showAdjustmentLayout, which gives AdjustTask the title
     * index where its run begins.
     */
    private int size = 0, start = -1;
    private LinearLayout file_menu;
    private ZoomControls simpleZoomControls;
    /**
     * Makes AdjustTask add the job heading and job value only in its first run after
     * TurnOnClickListener has reset this to false.
     */
    private boolean headerWritten = false;
    /**
     * applyAll, set from the dialog's checkbox, lets one AdjustTask adjust every remaining
     * misclosed traverse without pausing for another dialog. showFullAdjustment selects the wide
     * report with correction columns. replaceAdjustment is set once the user chooses Adjust and
     * makes the back button return the coordinate lines instead of just closing.
     */
    private boolean bowditch_adj = false, applyAll = false, showFullAdjustment = false, replaceAdjustment = false;
    /**
     * Ratio of traverse length to linear misclosure, the N in the accuracy 1:N. getAccuracy writes
     * it, getArea stores it in startAr, and showAdjustmentLayout reloads it from the entry for the
     * dialog text.
     */
    private double closure = 0;
    /**
     * end becomes true after the first AdjustTask finishes, so later runs do not add their
     * starting title again; getArea(true, ...) in the previous run has already added it. firstAdj
     * makes the first dialog after TurnOnClickListener begin the adjustment at index 0.
     */
    private boolean end = false, firstAdj = false;
    /**
     * Index of the first bearing-and-distance line of a traverse, added by ComputeTask.getStnCord,
     * so there is at most one per traverse. AdjustTask uses these indices to write those stations
     * to coordLines in bearing form again rather than as coordinates.
     */
    private ArrayList<Integer> newStationIndexes;
    /**
     * Cursors into newStationIndexes: newStationCount is advanced by bowditch, newAdjStationCount
     * by AdjustTask.doInBackground. Both only move forward and are reset to 0 by
     * TurnOnClickListener, so each adjustment sequence reads the list once.
     */
    private int newStationCount = 0, newAdjStationCount = 0;
    /**
     * Contents of job_title.txt. ComputeTask and AdjustTask split it on newlines and use its first
     * three lines, so it must have at least three lines or the computation fails with an index
     * error.
     */
    private String job;
    /**
     * Collects the reports of successive AdjustTask runs, since each run only covers the traverses
     * up to the next pause; TurnOnClickListener clears it.
     */
    private SpannableStringBuilder sb1;
    /**
     * Plain output lines: the job value, the titles and "station,easting,northing" lines with
     * every station in coordinates. ComputeTask adds exactly one entry per input line after the
     * job value. PlotTask sends them to the plot, and TurnOnClickListener copies them into
     * mStringArray as the adjustment input.
     */
    private ArrayList<String> outputLines;
    /**
     * Lines returned to the calling activity by GetDataTask; the first element is the job value,
     * which GetDataTask drops before joining the rest.
     */
    private ArrayList<String> coordLines;
    /**
     * Per-line arrays sized to the input line count. eastings and northings first hold the raw
     * second and third fields, then the computed coordinates; CheckLengthTask.check swaps in fresh
     * eastings and northings arrays at each traverse's first station.
     */
    private String[] eastings, northings, fromStations, to;
    /**
     * ComputeTask's loop index, kept as a field so onProgressUpdate on the main thread can read
     * it.
     */
    private int currentIndex;

    /**
     * Builds the views, loads the input lines and the job heading, then starts ComputeTask; every
     * later action depends on what that task leaves in the shared fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        try {
            // Keeps the soft keyboard hidden while the report is shown.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            setContentView(R.layout.output);
            sb1 = new SpannableStringBuilder();
            // showFileMenu starts false, so this call hides the file menu and sets the flag; the
            // first tap on more then shows it and attaches its icon listeners.
            showSubMenu();
            FileAction = new object();
            // Must run before FileAction.ReadFile below.
            FileAction.initialise(this);
            TextView txtDesc = (TextView) findViewById(R.id.txtDesc);
            txtDesc.setText("FORDWARD COMPUTATION");
            txt = (TextView) findViewById(R.id.txt);
            simpleZoomControls = (ZoomControls) findViewById(R.id.simpleZoomControl);
            path = (TextView) findViewById(R.id.path);
            path.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            path.setSingleLine(true);
            path.setSelected(true);
            lineCount = (TextView) findViewById(R.id.lineCnt);
            // Lines to compute, passed by the calling activity under "computed".
            // ComputeTask.onPreExecute runs synchronously inside execute and reads
            // inputLines.length, so a missing extra throws there and ends in this method's catch.
            inputLines = getIntent().getStringArrayExtra("computed");
            // job stays null when job_title.txt is absent; ComputeTask's job.split then throws
            // inside its try and the error is shown as a toast.
            File file = new File(getFilesDir(), "job_title.txt");
            if (file.exists()) {
                job = FileAction.ReadFile(file);
            }
            // Attached before any setText, so every later change to txt refreshes inputLines and
            // the line counter.
            txt.addTextChangedListener(textWatcher);
            startAr = new ArrayList<>();
            // Starts the computation. The click listeners below are attached in this same call,
            // before onPostExecute can run on the main thread, so they exist by the time results
            // appear.
            new ComputeTask().execute();
            ImageView b = (ImageView) findViewById(R.id.activity_back);
            b.setOnClickListener(new BackClickListener());
            more = (ImageView) findViewById(R.id.more);
            more.setOnClickListener(new MoreClickListener());
            plot = (ImageView) findViewById(R.id.plot);
            plot.setOnClickListener(new PlotClickListener());
            simpleZoomControls.setOnZoomOutClickListener(new ZoomOutClickListener());
            simpleZoomControls.setOnZoomInClickListener(new ZoomInClickListener());
        } catch (Exception e) {
            // Any setup failure only shows a toast; the activity stays open with whatever was set
            // up before the exception.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Routes the back icon through onBackPressed, so the replaceAdjustment check applies to it as
     * well.
     */
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    class MoreClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showSubMenu();
        }
    }

    /**
     * Builds the plot text from outputLines in a PlotTask; it reads whatever outputLines holds at
     * the moment of the tap.
     */
    class PlotClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                new PlotTask().execute();
            } catch (Exception e) {
                Toast.makeText(fb_output.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    class ZoomOutClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Trial step: the text size is 9 + size. At size -5 the text is 4, and one more tap
            // would give 3, below the limit, so the step is undone and a toast shown.
            size = size - 1;
            if (9 + size < 4) {
                size = size + 1;
                Toast.makeText(fb_output.this, "minimum zoom out reached", Toast.LENGTH_LONG).show();
            } else {
                txt.setTextSize(9 + size);
            }
        }
    }

    class ZoomInClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // At size 21 the text is 30; one more tap would give 31, above the limit, so the step
            // is undone and a toast shown.
            size = size + 1;
            if (9 + size > 30) {
                size = size - 1;
                Toast.makeText(fb_output.this, "maximum zoom in reached", Toast.LENGTH_LONG).show();
            } else {
                txt.setTextSize(9 + size);
            }
        }
    }

    class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // getpath is set in process_file from the source file's path. The extension after
            // the last '.' is swapped for ".txt".
            if (getpath == null) {
                Toast.makeText(fb_output.this, "Nothing to save", Toast.LENGTH_LONG).show();
                return;
            }
            // getpath must contain a '.', otherwise substring throws; everything after the last
            // one is cut, so "/x/job_output.csv" becomes "/x/job_output.txt". SaveTask.txt then
            // takes the target path from the path view, so the shown path decides where the file
            // goes.
            String str = getpath.substring(0, getpath.lastIndexOf("."));
            getpath = str + ".txt";
            new SaveTask("txt").execute();
        }
    }

    class ZoomToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Toggles the zoom buttons between shown and gone.
            if (simpleZoomControls.isShown()) {
                simpleZoomControls.setVisibility(View.GONE);
            } else {
                simpleZoomControls.setVisibility(View.VISIBLE);
            }
        }
    }

    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Shares the file named by the path view, which is the output path set after computing
            // or after saving.
            FileAction.share(fb_output.this, "text/plain", new File(path.getText().toString()));
        }
    }

    /**
     * Shows or hides the file menu on alternate calls. Listeners are attached only on a showing
     * call, so the save, zoom and share icons respond only after the menu has been shown once;
     * each showing call replaces the previous listeners.
     */
    public void showSubMenu() {
        file_menu = (LinearLayout) findViewById(R.id.file_menu);
        if (showFileMenu) {
            showFileMenu = false;
            file_menu.setVisibility(View.VISIBLE);
            save = (ImageView) findViewById(R.id.save);
            save.setOnClickListener(new SaveClickListener());
            ImageView zoom = (ImageView) findViewById(R.id.zoom);
            zoom.setOnClickListener(new ZoomToggleClickListener());
            ImageView share = (ImageView) findViewById(R.id.share);
            share.setOnClickListener(new ShareClickListener());
        } else {
            showFileMenu = true;
            file_menu.setVisibility(View.GONE);
        }
    }

    /**
     * Adjustment input: the snapshot of outputLines without the job value, taken in
     * TurnOnClickListener. Because ComputeTask adds one outputLines entry per input line, index k
     * here is input line k. AdjustTask copies it into inputLines.
     */
    private String[] mStringArray;
    /**
     * Lines being processed. It starts as the intent lines, is replaced with txt's lines by
     * LineCountTextWatcher at every setText, and AdjustTask points it back at mStringArray before
     * reading it.
     */
    private String[] inputLines;

    private final TextWatcher textWatcher = new LineCountTextWatcher();

    /**
     * Keeps inputLines and the "L(n)" counter in step with txt's text after every change.
     */
    class LineCountTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The -1 limit keeps trailing empty strings, so "a\nb\n" counts as 3 lines and an
            // empty text as 1.
            inputLines = txt.getText().toString().split("\n", -1);
            lineCount.setText("L" + "(" + String.valueOf(inputLines.length) + ")");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Asks whether to adjust. The dialog is kept in alertDialog so both button listeners can
     * cancel it.
     */
    private void adjustmentDlg(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title);
        builder.setPositiveButton("Turn On", new TurnOnClickListener());
        builder.setNegativeButton("Turn Off", new TurnOffClickListener());
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Resets the adjustment state and opens the first traverse dialog. It reads outputLines,
     * coordLines, bearings and savedBearings, so it must only run after ComputeTask's
     * onPostExecute, which is the only place this dialog is opened from.
     */
    class TurnOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            alertDialog.cancel();
            File file = new File(getFilesDir(), "adjustment");
            // Stores "true" in the file "adjustment" in app storage through the helper.
            FileAction.saveFile(file, "true");
            sb1.clear();
            headerWritten = false;
            // Drops the job value so the snapshot holds only titles and station lines at the same
            // indices as the input lines, which the start indices in startAr refer to.
            outputLines.remove(0);
            area = new ArrayList<>();
            newStationCount = 0;
            newAdjStationCount = 0;
            // Snapshot taken before the lists are cleared, since AdjustTask rebuilds outputLines
            // and coordLines from it.
            mStringArray = new String[outputLines.size()];
            mStringArray = outputLines.toArray(mStringArray);
            coordLines.clear();
            outputLines.clear();
            firstAdj = false;
            replaceAdjustment = false;
            end = false;
            // Appends the saved bearings; AdjustTask reads this list from the front, one entry per
            // leg.
            bearings.addAll(savedBearings);
            showAdjustmentLayout();
        }
    }

    class TurnOffClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            alertDialog.cancel();
        }
    }

    /**
     * Column widths for the adjustment table of one traverse, measured like CheckLengthTask.check
     * but on coordinate lines only. It walks from the traverse's first station to the next title,
     * raises each of the eight widths to the longest text for that column and adds 5 padding. It
     * reads inputLines but stops at mStringArray's length, so it expects inputLines to be
     * mStringArray, as AdjustTask sets it.
     */
    private int[] checkLength(int start) {
        // Minimum widths before padding, in column order from STN FROM to STN TO.
        int[] width = {8, 7, 8, 2, 2, 9, 8, 6};
        String[] to = new String[inputLines.length];
        String[] east = new String[inputLines.length];
        String[] north = new String[inputLines.length];
        int count = 0;
        double TB = 0;
        double dN, dE;
        double sum_dN = 0;
        double sum_dE = 0;
        double sum_T = 0;
        // Equals Math.PI; radToDeg is about 57.2958.
        double pi = 4 * Math.atan(1);
        double radToDeg = 180 / pi;
        for (int i = start; i < mStringArray.length; i++) {
            int prev = i - 1;
            if (inputLines[i].contains(",")) {
                count = count + 1;
                String[] parts = inputLines[i].split(",");
                to[i] = parts[0];
                east[i] = parts[1];
                north[i] = parts[2];
                if (to[i].startsWith("<c>")) {
                    to[i] = to[i].substring(3).trim();
                }

                // The first station only supplies the origin. A leg needs a previous station,
                // found at prev because the station lines of a traverse are consecutive.
                if (count > 1) {
                    dN = (new Double(north[i])) - (new Double(north[prev]));
                    // Rounded to millimetres: 12.34567 becomes 12.346.
                    dN = (Math.round((dN) * 1000.0) / 1000.0);

                    dE = (new Double(east[i])) - (new Double(east[prev]));
                    dE = (Math.round((dE) * 1000.0) / 1000.0);

                    double t = Math.sqrt(dN * dN + dE * dE);
                    t = (Math.round((t) * 1000.0) / 1000.0);
                    sum_T = sum_T + t;
                    // Each running sum is rounded to three places before the new delta is added.
                    sum_dN = Math.round((sum_dN) * 1000.0) / 1000.0;
                    sum_dN = sum_dN + dN;
                    sum_dE = Math.round((sum_dE) * 1000.0) / 1000.0;
                    sum_dE = sum_dE + dE;
                    String total = String.valueOf(Math.round((sum_T) * 1000.0) / 1000.0);

                    DecimalFormat dh;
                    dh = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
                    String S_dN = dh.format(dN);
                    String S_dE = dh.format(dE);
                    String S_T = dh.format(t);

                    north[i] = dh.format(new Double(north[i]));
                    east[i] = dh.format(new Double(east[i]));

                    // atan gives -90° to 90°, so quadrant fixes follow. dN = -3, dE = 4 gives
                    // -53.13° + 180° = 126.87°; dN = 3, dE = -4 gives -53.13° + 360° = 306.87°.
                    // Positive dN and dE need no change.
                    TB = Math.atan(dE / dN);
                    if (dN < 0 && dE > 0) {
                        TB = TB + pi;
                    }
                    if (dN < 0 && dE < 0) {
                        TB = TB + pi;
                    }
                    if (dN > 0 && dE < 0) {
                        TB = TB + 2 * pi;
                    }
                    TB = Math.abs(TB) * radToDeg;
                    String d = "";
                    String m = "";
                    String s = "";

                    // Degrees, minutes and seconds are cut, not rounded: 126.8699° gives "126",
                    // the remaining 52.19' gives "52" and 11.6" gives "11", so "126 52 11".
                    // Without RoundingMode.DOWN, 59.7' would print as "60".
                    dh = new DecimalFormat("000");
                    dh.setRoundingMode(RoundingMode.DOWN);
                    d = dh.format(TB);

                    dh = new DecimalFormat("00");
                    dh.setRoundingMode(RoundingMode.DOWN);
                    m = dh.format(((TB) - (new Double(d))) * 60);
                    s = dh.format((((((TB) - (new Double(d))) * 60)) - (new Double(m))) * 60);
                    String bearingText = d + " ";
                    bearingText = bearingText + m + " ";
                    bearingText = bearingText + s;

                    // The STN FROM column holds the previous station's name.
                    if (width[0] < to[prev].length()) {
                        width[0] = to[prev].length();
                    }
                    if (width[1] < bearingText.length()) {
                        width[1] = bearingText.length();
                    }
                    if (width[2] < S_T.length()) {
                        width[2] = S_T.length();
                    }
                    if (width[2] < S_T.length()) {
                        width[2] = total.length();
                    }
                    if (width[3] < S_dN.length()) {
                        width[3] = S_dN.length();
                    }
                    if (width[3] < dh.format(sum_dN).length()) {
                        width[3] = dh.format(sum_dN).length();
                    }
                    if (width[4] < S_dE.length()) {
                        width[4] = S_dE.length();
                    }
                    if (width[4] < dh.format(sum_dE).length()) {
                        width[4] = dh.format(sum_dE).length();
                    }
                    if (width[5] < north[i].length()) {
                        width[5] = north[i].length();
                    }
                    if (width[6] < east[i].length()) {
                        width[6] = east[i].length();
                    }
                    if (width[7] < to[i].length()) {
                        width[7] = to[i].length();
                    }
                }
            } else {
                // A title ends the traverse; the widths gathered so far get 5 columns of padding.
                width[0] = width[0] + 5;
                width[1] = width[1] + 5;
                width[2] = width[2] + 5;
                width[3] = width[3] + 5;
                width[4] = width[4] + 5;
                width[5] = width[5] + 5;
                width[6] = width[6] + 5;
                width[7] = width[7] + 5;
                return width;
            }
        }
        // Reached when the input ends inside the traverse; the same padding is applied.
        width[0] = width[0] + 5;
        width[1] = width[1] + 5;
        width[2] = width[2] + 5;
        width[3] = width[3] + 5;
        width[4] = width[4] + 5;
        width[5] = width[5] + 5;
        width[6] = width[6] + 5;
        width[7] = width[7] + 5;
        return width;
    }

    /**
     * Accuracy text from the misclosure components and the traverse length T. Example: T = 1000,
     * dN = 0.3, dE = 0.4 give a misclosure of 0.5 and closure 2000, so the text reads "Traverse
     * Accuracy: 1:2000 (Less than Fourth order job). Traverse needs resurvey"; a closure of 12000
     * would give "(Third Order job I)". It also sets the closure field, which getArea then stores
     * in startAr.
     */
    private String getAccuracy(double dN, double dE, double T) {
        closure = (T) / (Math.abs(Math.sqrt((Math.pow(dE, 2)) + (Math.pow(dN, 2)))));
        DecimalFormat dh;
        // "#" prints the ratio as a whole number.
        dh = new DecimalFormat("#");
        String closure_str = dh.format(closure);
        String str1 = "Traverse Accuracy: 1:" + closure_str;
        bowditch_adj = true;

        if (closure < 2500) {
            str1 = str1 + " " + "(Less than Fourth order job)";
            str1 = str1 + ". Traverse needs resurvey";
        } else {
            if (closure >= 2500 && closure < 5000) {
                str1 = str1 + " " + "(Fourth Order job)";
            }
            if (closure >= 5000 && closure < 10000) {
                str1 = str1 + " " + "(Third Order job II)";
            }
            if (closure >= 10000 && closure < 20000) {
                str1 = str1 + " " + "(Third Order job I)";
            }
            if (closure >= 20000 && closure < 50000) {
                str1 = str1 + " " + "(Second Order job II)";
            }
            if (closure >= 50000 && closure < 100000) {
                str1 = str1 + " " + "(Second Order job I)";
            }
            if (closure >= 100000) {
                str1 = str1 + " " + "(First Order job)";
            }
        }
        return str1;
    }

    /**
     * Opens the dialog for the next misclosed traverse and loads closure and start from its
     * startAr entry. Called by TurnOnClickListener and again by AdjustTask.onPostExecute while
     * entries remain. Each call consumes one entry, and the chosen button starts the AdjustTask
     * that runs from start.
     */
    private void showAdjustmentLayout() {
        try {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            // Not cancelable, so the user must pick Adjust or Cancel and a run always follows.
            dialog.setCancelable(false);
            View view = getLayoutInflater().inflate(R.layout.bowditch_dlg, (ViewGroup) null);
            dialog.setView(view);
            // entry format: traverse title,closure,start line
            String[] parts = startAr.get(0).split(",");
            // closure feeds the dialog message; start is the title index where ComputeTask found
            // the traverse beginning.
            closure = new Double(parts[1]);
            start = new Integer(parts[2]);
            // Removed now, so the next call, and the pause check in contd, see the following
            // traverse's entry.
            startAr.remove(0);
            // the first adjustment always starts from the top of the data
            if (!firstAdj) {
                // Earlier traverses without misclosure are then passed through in the same run,
                // since contd only pauses at titles still queued in startAr.
                start = 0;
                firstAdj = true;
            }
            ((TextView) view.findViewById(R.id.tl)).setText(getAccuracyBowditch(parts[0]));
            Button adjust = (Button) view.findViewById(R.id.adjust);
            Button cancel = (Button) view.findViewById(R.id.cancel);
            adjust.setOnClickListener(new AdjustClickListener(dialog));
            cancel.setOnClickListener(new CancelClickListener(dialog));
            CheckBox fullAdjustmentBox = (CheckBox) view.findViewById(R.id.showFullAdjustment);
            // Each checkbox starts from the current flag and writes back to it when toggled.
            fullAdjustmentBox.setChecked(showFullAdjustment);
            fullAdjustmentBox.setOnCheckedChangeListener(new FullAdjustmentCheckListener());
            CheckBox applyAllBox = (CheckBox) view.findViewById(R.id.apply_all);
            applyAllBox.setChecked(applyAll);
            applyAllBox.setOnCheckedChangeListener(new ApplyAllCheckListener());
            dialog.show();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dialog message for the current closure ratio. A closure of 0 gives an empty message.
     * Otherwise an order index is picked with the same bands as getAccuracy and used to look up
     * the Const tables: closure 12000 selects index 3, and from 100000 up the index is 0 and the
     * resurvey advice is dropped.
     */
    private String getAccuracyBowditch(String title) {
        String message = "";
        if (Math.abs(closure) > 0) {
            String closureText = new DecimalFormat("#").format(closure);
            String advice = "If you wish to work with a higher accuracy then cancel and go for a resurvey.";
            // Below Const.JOB_ORDER_VALUE[5] no order applies and the text asks for a resurvey.
            if (closure < Const.JOB_ORDER_VALUE[5].intValue()) {
                message = title + "\n" + "\n"
                        + "This traverse did not close. The following details are to be noted." + "\n"
                        + "Ajustment method: Bowditch adjustment" + "\n"
                        + "Minimum accuracy: 1:2500" + "\n"
                        + "Traverse accuracy: 1:" + closureText + "\n"
                        + "Order of job: None" + "\n"
                        + "Details: This traverse is not within any order of job as it is below the minimum acceptable misclosure or accuracy therefore traverse needs to be resurveyed. If you feel otherwise you can cancel or adjust anyway.";
            } else {
                // order starts at 0, so a closure matched by none of the bands below keeps index
                // 0.
                int order = 0;
                if (closure >= 2500 && closure < 5000) {
                    order = 5;
                }
                if (closure >= 5000 && closure < 10000) {
                    order = 4;
                }
                if (closure >= 10000 && closure < 20000) {
                    order = 3;
                }
                if (closure >= 20000 && closure < 50000) {
                    order = 2;
                }
                if (closure >= 50000 && closure < 100000) {
                    order = 1;
                }
                if (closure >= 100000) {
                    advice = "";
                    order = 0;
                }
                String details = title + "\n" + "\n"
                        + "This traverse did not close." + "\n"
                        + "The following details are to be noted." + "\n" + "\n"
                        + "Ajustment method: Bowditch adjustment" + "\n"
                        + "Minimum accuracy: 1:2500" + "\n"
                        + "Traverse accuracy: 1:" + closureText + "\n"
                        + "Order of job: " + Const.JOB_ORDER_NAME[order] + "; 1:" + Const.JOB_ORDER_VALUE[order]
                        + " " + Const.JOB_ORDER_INTERVAL[order] + "\n"
                        + "Details: This traverse will be adjusted with a " + Const.JOB_ORDER_NAME[order]
                        + " since the acceptable misclosure or accuracy falls within this order. ";
                message = details + advice;
            }
        }
        return message;
    }

    /**
     * Starts an adjusting run and sets replaceAdjustment, so the back button will return the
     * adjusted coordinate lines. Exceptions from starting the task are ignored.
     */
    class AdjustClickListener implements View.OnClickListener {

        private final AlertDialog dialog;

        AdjustClickListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            try {
                dialog.dismiss();
                replaceAdjustment = true;
                new AdjustTask("adjust").execute();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs the same task with an empty method: traverses in that run are written unadjusted, yet
     * the run still pauses and reopens the dialog at the next queued traverse.
     */
    class CancelClickListener implements View.OnClickListener {

        private final AlertDialog dialog;

        CancelClickListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            try {
                new AdjustTask("").execute();
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Mirrors the checkbox into showFullAdjustment, which AdjustTask reads when it builds its
     * report.
     */
    class FullAdjustmentCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (isChecked) {
                showFullAdjustment = true;
            } else {
                showFullAdjustment = false;
            }
        }
    }

    /**
     * Mirrors the checkbox into applyAll, which contd and AdjustTask.onPostExecute read to decide
     * whether to pause.
     */
    class ApplyAllCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (isChecked) {
                applyAll = true;
            } else {
                applyAll = false;
            }
        }
    }

    /**
     * Left-aligns str in a column. When str is shorter than len it gets len - length + 1 spaces,
     * so "DN" with len 5 becomes "DN" plus 4 spaces, 6 characters. A str of len characters or more
     * gets no padding, so that column then touches the next.
     */
    private String format(String str, int len) {
        String line = "";
        int len2 = len - str.length();
        if (len2 > 0) {
            for (int i = 0; i <= len2; i++) {
                line = new StringBuffer().append(line).append(" ").toString();
            }
        }
        str = new StringBuffer().append(str).append(line).toString();
        return str;
    }

    /**
     * Repeats txt Len times. With txt " " and a 120-line input the indent is 3 + 5 = 8 spaces; Len
     * 0 gives an empty string.
     */
    private String formatInCr(String txt, int Len) {
        String inCR = "";
        for (int x = 0; x < Len; x++) {
            inCR = new StringBuffer().append(inCR).append(txt).toString();
        }
        return inCR;
    }

    /**
     * Centres txt in Len columns and also returns the left padding, which the Acre and Hectare
     * lines reuse to line up under the Meter line. An even gap of 6 gives 2 spaces left and 3
     * right; an odd gap of 5 gives 2 and 2. If txt is not shorter than Len it is returned unpadded
     * with an empty pad.
     */
    private String[] formatCenterArea(String txt, int Len) {
        String str = txt;
        String format = "";
        String formatF = "";
        int len2 = Len - txt.length();
        if (len2 > 0) {
            if (len2 % 2 == 0) {

                for (int i = 0; i < (len2 / 2 - 1); i++) {
                    format = new StringBuffer().append(format).append(" ").toString();
                    formatF = new StringBuffer().append(formatF).append(" ").toString();
                }
                formatF = new StringBuffer().append(formatF).append(" ").toString();

            } else {
                for (int i = 0; i < (len2 / 2); i++) {
                    format = new StringBuffer().append(format).append(" ").toString();
                    formatF = new StringBuffer().append(formatF).append(" ").toString();
                }
            }
        }
        str = new StringBuffer().append(new StringBuffer().append(format).append(str).toString()).append(formatF).toString();
        String[] strs = {str, format};
        return strs;
    }

    /**
     * Same centring rule as formatCenterArea, returning only the padded text.
     */
    private String formatCenter(String txt, int Len) {
        String str = txt;
        String format = "";
        String formatF = "";
        int len2 = Len - txt.length();
        if (len2 > 0) {
            if (len2 % 2 == 0) {

                for (int i = 0; i < (len2 / 2 - 1); i++) {
                    format = new StringBuffer().append(format).append(" ").toString();
                    formatF = new StringBuffer().append(formatF).append(" ").toString();
                }
                formatF = new StringBuffer().append(formatF).append(" ").toString();

            } else {
                for (int i = 0; i < (len2 / 2); i++) {
                    format = new StringBuffer().append(format).append(" ").toString();
                    formatF = new StringBuffer().append(formatF).append(" ").toString();
                }
            }
        }
        str = new StringBuffer().append(new StringBuffer().append(format).append(str).toString()).append(formatF).toString();
        return str;
    }

    /**
     * Colour and bold over the whole text; used for the corrected totals.
     */
    private Spannable ColorBold(String txt, int color) {
        Spannable str = new SpannableString(txt);
        str.setSpan(new ForegroundColorSpan(color), 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;

    }

    /**
     * Colours the whole text; the tables use it to show coordinate columns in red.
     */
    private Spannable Color(String txt, int color) {
        Spannable str = new SpannableString(txt);
        str.setSpan(new ForegroundColorSpan(color), 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;

    }

    /**
     * Bolds the first len characters. len must not exceed txt's length, so Bold(first[0], 5) needs
     * a job line of at least 5 characters.
     */
    public Spannable Bold(String txt, int len) {
        Spannable str = new SpannableString(txt);
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    /**
     * Replaces the file's contents with data in the platform default charset. Errors are only
     * printed and the path is returned either way, so the return value does not show success.
     */
    public String WriteFile(File file, String data) {
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            try { fOut.write(data.getBytes()); } finally { fOut.close(); }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.toString();
    }

    /**
     * Records the target's absolute path in vlon_survey_output.txt in app storage, then writes
     * data and reports the result with a toast. If the first write fails, the data file is not
     * written.
     */
    public String WriteFiles(File file, String data) {
        try {
            File outputList = new File(getFilesDir(), "vlon_survey_output.txt");
            FileOutputStream listOut = new FileOutputStream(outputList);
            listOut.write(file.getAbsolutePath().getBytes());
            listOut.close();
            FileOutputStream fOut = new FileOutputStream(file);
            fOut.write(data.getBytes());
            fOut.close();
            Toast.makeText(this, "Saved", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, "Not saved", Toast.LENGTH_LONG).show();
        }
        return file.toString();
    }

    /**
     * Returns the file's lines joined by "\n", with no trailing newline. Empty lines before the
     * first non-empty one are dropped, because "\n" is only added once the builder has text:
     * "\nA\nB" reads as "A\nB". On an error, whatever was read so far is returned.
     */
    public String ReadFile(File file) {
        StringBuilder builder = new StringBuilder();
        try {
            FileInputStream fileStream = new FileInputStream(file);
            DataInputStream dataStream = new DataInputStream(fileStream);
            BufferedReader reader = new BufferedReader(new InputStreamReader(dataStream));
            String line;
            while ((line = reader.readLine()) != null) {
                if (builder.toString().isEmpty()) {
                    builder.append(line);
                    continue;
                }
                builder.append("\n" + line);
            }
            dataStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Once Adjust has been chosen, leaving returns coordLines to the caller through GetDataTask,
     * which finishes the activity itself.
     */
    @Override
    public void onBackPressed() {
        if (replaceAdjustment) {
            new GetDataTask().execute();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Forward computation of every traverse in inputLines. For each line it records the raw
     * fields, computes coordinates from a bearing and distance or the leg from two coordinates,
     * appends a row to sb and a line to outputLines and coordLines, and at each title closes the
     * previous traverse through getArea. It returns null on success or "index,message" on failure,
     * and onPostExecute decides what to show.
     */
    private class ComputeTask extends AsyncTask<String, Integer, String> {

        ProgressDialog progress = new ProgressDialog(fb_output.this);
        String traverseAccuracyText = "";
        /**
         * Index of the traverse's start station; 0 means not yet chosen and getArea puts it back
         * to 0 after each traverse.
         */
        int startStation = 0;
        double doubleArea = 0.0;
        int stationCount = 0;
        /**
         * Index of the traverse's first station line; getArea turns traverseStart - 1, the title
         * index, into start.
         */
        int traverseStart = 0;
        /**
         * Index of the last station line not marked "<c>", used for the closure check and the
         * area's closing term.
         */
        int lastStn;
        int prevIndex;
        int m = 0;
        String meterText, acreText, hectareText;
        String[] parts;
        String[] bearingTexts, deltaEastTexts, deltaNorthTexts, distanceTexts;
        String bearingDec, bearingDeg, bearingMin, bearingSec;
        double bearing, distance, dE, dN, pi, radToDeg;
        DecimalFormat dh;
        private String line, line1, travTitle;
        /**
         * Replaced by CheckLengthTask's result at each traverse's first station.
         */
        private int[] columnWidths = {15, 15, 15, 15, 15, 15, 15, 15};
        private SpannableStringBuilder sb = new SpannableStringBuilder();
        private String space = " ";
        /**
         * Sums over the legs counted by IncrMnt, reset per traverse by getArea; they give the
         * misclosure and the totals row.
         */
        private double totalDeltaEast = 0, totalDeltaNorth = 0, totalDistance = 0;
        private boolean newStation = false;
        /**
         * traverse counts titles after the first; totalLine is the input line count, checked
         * against the free limit of 20 lines.
         */
        private int traverse = 0, totalLine = 0;
        /**
         * Names compared by getArea to decide whether the traverse returns to its start station.
         */
        private String startStationName = "", lastStationName = "";

        @Override
        protected void onPreExecute() {
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // One progress step per input line.
            progress.setMax(inputLines.length);
            progress.setTitle("Forward computation");
            progress.setMessage("Computation in progress");
            progress.setCancelable(true);
            progress.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Reads the shared index, the same value just passed to publishProgress.
            progress.setProgress(currentIndex);
        }

        @Override
        protected String doInBackground(String... params) {
            // All per-run state is rebuilt here, so the arrays match the current inputLines
            // length.
            outputLines = new ArrayList<>();
            m = inputLines.length;
            totalLine = m;
            fromStations = new String[m];
            eastings = new String[m];
            northings = new String[m];
            to = new String[m];
            deltaEastTexts = new String[m];
            distanceTexts = new String[m];
            deltaNorthTexts = new String[m];
            bearingTexts = new String[m];
            // Indent of (digits in the line count + 5) spaces.
            space = formatInCr(space, ("" + inputLines.length).length() + 5);
            area = new ArrayList<>();
            sb = new SpannableStringBuilder();
            coordLines = new ArrayList<>();
            newStationIndexes = new ArrayList<>();
            bearings = new ArrayList<>();
            savedBearings = new ArrayList<>();
            totalDistance = 0.0;
            pi = 4 * Math.atan(1);
            radToDeg = 180 / pi;
            try {
                // The job text needs three lines. The part of the second after the last ": "
                // becomes the first entry of outputLines and coordLines, so "Job: Plot 5" gives
                // "Plot 5"; without ": " lastIndexOf gives -1 and the value is the whole line
                // minus its first character.
                String[] first = job.split("\n");
                sb.append("\n" + "\n");
                sb.append(space);
                // The bold spans cover 5, 16 and 8 leading characters, so these job lines must be
                // at least that long.
                sb.append(Bold(first[0], 5));
                sb.append("\n");
                sb.append(space);
                sb.append(Bold(first[1], 16));
                outputLines.add(first[1].substring(first[1].lastIndexOf(": ") + 2));
                coordLines.add(first[1].substring(first[1].lastIndexOf(": ") + 2));
                sb.append("\n");
                sb.append(space);
                sb.append(Bold(first[2], 8));
                sb.append("\n" + "\n" + "\n");
                currentIndex = 0;
                while (currentIndex < inputLines.length) {
                    publishProgress(currentIndex);
                    prevIndex = currentIndex - 1;
                    // Every input line is also copied to coordLines as entered.
                    coordLines.add(inputLines[currentIndex]);
                    if (!inputLines[currentIndex].contains(",")) {
                        // a line without commas is a traverse title
                        outputLines.add(inputLines[currentIndex]);
                        // A title after index 0 closes the traverse above it; a title at index 0
                        // only prints the first heading.
                        if (currentIndex >= 1) {
                            bowditch_adj = false;
                            // false means the free traverse limit was hit; returning null skips
                            // process_file and the remaining lines.
                            if (!getArea(true)) {
                                return null;
                            }
                            // Lets getStnCord record the new traverse's first bearing line.
                            newStation = false;
                        } else {
                            travTitle = inputLines[currentIndex].toUpperCase();
                            sb.append(space);
                            sb.append(Bold(inputLines[currentIndex].toUpperCase() + "\n", inputLines[currentIndex].length()));
                        }
                    } else {
                        stationCount++;
                        parts = inputLines[currentIndex].split(",");
                        fromStations[currentIndex] = parts[0];
                        to[currentIndex] = parts[0];
                        eastings[currentIndex] = parts[1];
                        northings[currentIndex] = parts[2];
                        if (parts.length == 4) {
                            to[currentIndex] = parts[3];
                        }

                        // Lines marked "<c>" never become the traverse's last station.
                        if (!inputLines[currentIndex].startsWith("<c>")) {
                            lastStationName = to[currentIndex];
                            lastStn = currentIndex;
                        }
                        // With a four-field "<c>" line the start is its to-station; with an
                        // unmarked line it is the line's own station. The first line that
                        // qualifies wins until getArea resets startStation.
                        if (startStation == 0) {
                            if (inputLines[currentIndex].startsWith("<c>") && parts.length == 4) {
                                startStationName = to[currentIndex];
                                startStation = currentIndex;
                            }
                            if (!inputLines[currentIndex].startsWith("<c>")) {
                                startStationName = fromStations[currentIndex];
                                startStation = currentIndex;
                            }
                        }
                        if (stationCount == 1) {
                            traverseStart = currentIndex;
                            // CheckLengthTask measures the whole traverse before any row is
                            // written, so every row uses the final widths. It also swaps in new
                            // eastings and northings arrays already holding this line's fields,
                            // which the rows below use.
                            columnWidths = new CheckLengthTask().check(currentIndex);
                            // The first station goes out unchanged as the origin row.
                            outputLines.add(fromStations[currentIndex] + "," + eastings[currentIndex] + "," + northings[currentIndex]);
                            traverseStart = currentIndex;
                            String header = format("STN FROM", columnWidths[0]) + format("BEARING", columnWidths[1])
                                    + format("DISTANCE", columnWidths[2]) + format("DN", columnWidths[3])
                                    + format("DE", columnWidths[4]) + format("NORTHINGS", columnWidths[5])
                                    + format("EASTINGS", columnWidths[6]) + format("STN TO", columnWidths[7]);
                            String blanks = format(" ", columnWidths[0]) + format(" ", columnWidths[1])
                                    + format(" ", columnWidths[2]) + format(" ", columnWidths[3])
                                    + format(" ", columnWidths[4]);
                            // Origin row: blank leg columns, red coordinates, then the station
                            // name.
                            Spannable origin = Color(format(northings[currentIndex], columnWidths[5])
                                    + format(eastings[currentIndex], columnWidths[6]), Color.RED);
                            String stationTo = fromStations[currentIndex];
                            if (stationTo.startsWith("<c>")) {
                                stationTo = format(stationTo.substring(3), columnWidths[7]).trim();
                            }
                            // Rule widths follow the header; line1, made of em dashes, frames the
                            // table and line, made of hyphens, separates rows.
                            line = formatInCr("-", header.length());
                            line1 = formatInCr("\u2014", header.length());
                            String separator = "\n";
                            // Unmarked origins get a dashed rule under them; "<c>" origins only a
                            // newline.
                            if (!inputLines[currentIndex].startsWith("<c>")) {
                                separator = space + line + space + "\n";
                            }
                            sb.append(space);
                            sb.append(line1 + "\n");
                            sb.append(space);
                            sb.append(Bold(header + "\n", header.length()));
                            sb.append(space);
                            sb.append(line1 + "\n");
                            sb.append(space);
                            sb.append(blanks);
                            sb.append(origin);
                            sb.append(stationTo + "\n" + separator);
                        }

                        if (stationCount > 1) {
                            // three fields are coordinates, four are bearing and distance
                            if (parts.length == 3) {
                                getCntCord();
                            } else {
                                getStnCord();
                            }
                        }
                    }
                    currentIndex++;
                }
                // Closes the last traverse; with false, getArea always returns true.
                getArea(false);
                process_file();
            } catch (Exception e) {
                // Shown by onPostExecute as "index,message", pointing at the line that failed.
                return currentIndex + "," + e.getMessage();
            }
            return null;
        }

        /**
         * Table row for a leg given by coordinates: the from-station is the previous line's, the
         * to-station this line's, both without "<c>". The bearing text is queued in bearings. Rows
         * from the start station on are followed by a dashed rule, earlier ones by a blank line.
         */
        private void getDataCord() {
            outputLines.add(fromStations[currentIndex] + "," + eastings[currentIndex] + "," + northings[currentIndex]);
            if (fromStations[prevIndex].startsWith("<c>")) {
                fromStations[prevIndex] = fromStations[prevIndex].substring(3).trim();
            }
            if (to[currentIndex].startsWith("<c>")) {
                to[currentIndex] = to[currentIndex].substring(3).trim();
            }
            String separator = "\n";
            if (startStation != 0 && currentIndex >= startStation) {
                separator = space + line + space + "\n";
            }
            bearings.add(bearingTexts[currentIndex]);
            sb.append(space);
            sb.append(format(fromStations[prevIndex], columnWidths[0]) + format(bearingTexts[currentIndex], columnWidths[1])
                    + format(distanceTexts[currentIndex], columnWidths[2]) + format(deltaNorthTexts[currentIndex], columnWidths[3])
                    + format(deltaEastTexts[currentIndex], columnWidths[4]));
            sb.append(Color(format(northings[currentIndex], columnWidths[5]) + format(eastings[currentIndex], columnWidths[6]), Color.RED));
            sb.append(format(to[currentIndex], columnWidths[7]) + space + "\n" + separator);
        }

        /**
         * Row for a bearing leg; both stations come from this line. outputLines gets the
         * to-station with the computed coordinates, so the adjustment input holds coordinates
         * only. An em-dash rule closes the table when the next line is a title or this is the last
         * line; otherwise a dashed rule follows.
         */
        private void getDataBrg() {
            outputLines.add(to[currentIndex] + "," + eastings[currentIndex] + "," + northings[currentIndex]);
            if (fromStations[currentIndex].startsWith("<c>")) {
                fromStations[currentIndex] = fromStations[currentIndex].substring(3).trim();
            }
            if (to[currentIndex].startsWith("<c>")) {
                to[currentIndex] = to[currentIndex].substring(3).trim();
            }
            bearings.add(bearingTexts[currentIndex]);
            sb.append(space);
            sb.append(format(fromStations[currentIndex], columnWidths[0]) + format(bearingTexts[currentIndex], columnWidths[1])
                    + format(distanceTexts[currentIndex], columnWidths[2]) + format(deltaNorthTexts[currentIndex], columnWidths[3])
                    + format(deltaEastTexts[currentIndex], columnWidths[4]));
            sb.append(Color(format(northings[currentIndex], columnWidths[5]) + format(eastings[currentIndex], columnWidths[6]), Color.RED));
            if (currentIndex < inputLines.length - 1) {
                if (!inputLines[currentIndex + 1].contains(",")) {
                    sb.append(format(to[currentIndex], columnWidths[7]) + space + "\n" + space + line1 + space + "\n");
                } else {
                    sb.append(format(to[currentIndex], columnWidths[7]) + space + "\n" + space + line + space + "\n");
                }
            } else {
                sb.append(format(to[currentIndex], columnWidths[7]) + space + "\n" + space + line1 + space + "\n");
            }
        }

        /**
         * On a bearing line the easting field holds the bearing and the northing field the
         * distance. The bearing is read as "D M S" when it contains a space, otherwise as decimal
         * degrees. Example: "045 00 00" and 100 give 45.000°, dN = dE = 70.711, added to the
         * previous station's coordinates, so the previous line must be a station whose coordinates
         * are already known.
         */
        private void getStnCord() {
            dh = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
            distanceTexts[currentIndex] = northings[currentIndex];
            bearingDec = bearingTexts[currentIndex] = eastings[currentIndex];
            distance = new Double(northings[currentIndex]);
            if (bearingTexts[currentIndex].contains(" ")) {
                bearingDec = DMS_DEC();
            }
            // Rounding to three places happens only in the formatting that follows.
            dN = new Double(distanceTexts[currentIndex]) * Math.cos(Math.toRadians(new Double(bearingDec))) * 1000.0 / 1000.0;
            deltaNorthTexts[currentIndex] = dh.format(dN);
            dE = new Double(distanceTexts[currentIndex]) * Math.sin(Math.toRadians(new Double(bearingDec))) * 1000.0 / 1000.0;
            deltaEastTexts[currentIndex] = dh.format(dE);
            eastings[currentIndex] = dh.format(new Double(eastings[prevIndex]) + dE);
            northings[currentIndex] = dh.format(new Double(northings[prevIndex]) + dN);
            // Only the first bearing line of a traverse is recorded; newStation is cleared at the
            // next title.
            if (!newStation) {
                newStationIndexes.add(currentIndex);
                newStation = true;
            }
            // A decimal bearing is rewritten as D M S from dN and dE for display; a D M S bearing
            // stays as typed.
            if (!bearingTexts[currentIndex].contains(" ")) {
                DEC_DMS();
            }
            IncrMnt();
            getDataBrg();
        }

        /**
         * "120 30 36" gives 120 + 30/60 + 36/3600 = 120.510, returned as text with three decimals;
         * all three parts must be present.
         */
        private String DMS_DEC() {
            String[] tokens = bearingTexts[currentIndex].split(" ");
            double D = new Double(tokens[0]);
            double M = new Double(tokens[1]);
            double S = new Double(tokens[2]);
            return dh.format(D + M / 60 + S / 3600);
        }

        /**
         * Bearing from dN and dE. The >= tests make a leg due south (dN < 0, dE = 0) 180° and put
         * dN >= 0 with dE < 0 between 180° and 360°: dN = 10, dE = -10 gives -45° + 360° = 315°.
         * Degrees, minutes and seconds are truncated as in checkLength.
         */
        private void DEC_DMS() {
            bearing = Math.atan(dE / dN);
            if (dN < 0 && dE >= 0) {
                bearing = bearing + pi;
            }
            if (dN < 0 && dE < 0) {
                bearing = bearing + pi;
            }
            if (dN >= 0 && dE < 0) {
                bearing = bearing + 2 * pi;
            }
            bearing = bearing * radToDeg;

            dh = new DecimalFormat("000");
            dh.setRoundingMode(RoundingMode.DOWN);
            bearingDeg = dh.format(bearing);

            dh = new DecimalFormat("00");
            dh.setRoundingMode(RoundingMode.DOWN);
            bearingMin = dh.format((bearing - new Double(bearingDeg)) * 60);
            bearingSec = dh.format(((bearing - new Double(bearingDeg)) * 60 - new Double(bearingMin)) * 60);
            bearingTexts[currentIndex] = bearingDeg + " " + bearingMin + " " + bearingSec;
        }

        private void IncrMnt() {
            // Only legs after the start station count toward the totals and area, and legs on
            // "<c>" lines never do.
            if (currentIndex > startStation && !inputLines[currentIndex].startsWith("<c>")) {
                totalDeltaEast += new Double(deltaEastTexts[currentIndex]);
                totalDeltaNorth += new Double(deltaNorthTexts[currentIndex]);
                totalDistance += new Double(distanceTexts[currentIndex]);
                // Shoelace sum for each counted leg: E(prev)·N(cur) − E(cur)·N(prev). Example: the
                // square (0,0)→(10,0)→(10,10)→(0,10) as (E,N) gives 0 + 100 + 100, getArea adds the
                // closing term back to the first station (0), so the area is 200 / 2 = 100 m².
                doubleArea += new Double(eastings[prevIndex]) * new Double(northings[currentIndex])
                        - new Double(eastings[currentIndex]) * new Double(northings[prevIndex]);
            }
        }

        /**
         * Leg between two coordinate lines. Example: (E 1000, N 2000) to (E 1030, N 2040) gives dE
         * 30, dN 40, distance 50.000 and bearing 36.87°, shown as "036 52 11".
         */
        private void getCntCord() {
            dE = new Double(eastings[currentIndex]) - new Double(eastings[prevIndex]);
            dN = new Double(northings[currentIndex]) - new Double(northings[prevIndex]);
            distance = Math.round(Math.sqrt(dN * dN + dE * dE) * 1000.0) / 1000.0;
            dh = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
            deltaEastTexts[currentIndex] = dh.format(dE);
            deltaNorthTexts[currentIndex] = dh.format(dN);
            distanceTexts[currentIndex] = dh.format(distance);
            northings[currentIndex] = dh.format(new Double(northings[currentIndex]));
            eastings[currentIndex] = dh.format(new Double(eastings[currentIndex]));
            DEC_DMS();
            IncrMnt();
            getDataCord();
        }

        /**
         * Closes the current traverse: updates start, checks misclosure, appends totals, accuracy
         * and the area box to sb, and with nextTraverse opens the next traverse at the title on
         * currentIndex. Returns false only when the free limit stops the computation.
         */
        private boolean getArea(boolean nextTraverse) {
            traverseAccuracyText = "";
            // The first call uses 0; later calls use the title index of the traverse being closed,
            // so a title at 10 with its first station at 11 gives 10.
            if (start == -1) {
                start = 0;
            } else {
                start = traverseStart - 1;
            }
            // a traverse closing on its start station is checked for misclosure
            if (startStationName.equals(lastStationName)) {
                traverseAccuracyText = "Traverse Accuracy: Accurate";
                DecimalFormat closeFormat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
                // Coordinates are compared as 0.000 text, so 1000.0004 and 1000.000 count as the
                // same point and no misclosure is recorded.
                if (!closeFormat.format(new Double(eastings[startStation])).equals(closeFormat.format(new Double(eastings[lastStn]))) || !closeFormat.format(new Double(northings[startStation])).equals(closeFormat.format(new Double(northings[lastStn])))) {
                    traverseAccuracyText = getAccuracy(totalDeltaNorth, totalDeltaEast, totalDistance);
                    bowditch_adj = true;
                    // Queues the traverse for the adjustment dialog with its title, closure and
                    // title index.
                    startAr.add(travTitle + "," + closure + "," + start);
                }
            }
            if (traverseAccuracyText.isEmpty()) {
                // format(" ", 30) gives 31 spaces, which then set the area box width.
                traverseAccuracyText = format(" ", 30);
            }
            dh = new DecimalFormat("0.000");
            // The closing term takes the figure from the last station back to the first. The
            // shoelace sum is negative for clockwise traverses, so its absolute value is taken
            // before halving.
            doubleArea += new Double(eastings[lastStn]) * new Double(northings[startStation])
                    - new Double(eastings[startStation]) * new Double(northings[lastStn]);
            doubleArea = Math.abs(doubleArea);
            meterText = dh.format(doubleArea / 2) + "m\u00b2";
            acreText = dh.format(doubleArea / 2 / 4046.8561188869207) + " acre";
            hectareText = dh.format(doubleArea / 2 / 10000) + " he";
            area.add(meterText + " sqr meter" + "bchat-----ulzi-----bchat" + "  ");

            int len = traverseAccuracyText.length();
            String line0 = formatInCr("=", len);
            String line3 = formatInCr("\u2014", len);
            // The Meter line centred in the box width; str_ar[1] is its left pad.
            String[] str_ar = formatCenterArea(format("Meter:", 10) + meterText, len);

            sb.append(space);
            String totals = format("\u2211 = ", columnWidths[0]) + format(" ", columnWidths[1])
                    + format(dh.format(totalDistance), columnWidths[2]) + format(dh.format(totalDeltaNorth), columnWidths[3])
                    + format(dh.format(totalDeltaEast), columnWidths[4]);
            sb.append(Bold(totals, totals.length()));
            // A real accuracy line goes on its own indented line; the placeholder is left as it
            // is.
            if (!traverseAccuracyText.trim().isEmpty()) {
                traverseAccuracyText = "\n" + space + traverseAccuracyText;
            }
            sb.append("\n" + space + line1 + "\n" + traverseAccuracyText + "\n"
                    + space + line0 + "\n"
                    + space + formatCenter("Area", len) + "\n"
                    + space + line0 + "\n"
                    + space + str_ar[0] + "\n"
                    + space + str_ar[1] + format("Acre:", 10) + acreText + "\n"
                    + space + str_ar[1] + format("Hectare:", 10) + hectareText + "\n"
                    + space + line3 + "\n" + "\n" + "\n" + "\n");
            // Lets the next traverse choose its own start station.
            startStation = 0;
            if (nextTraverse) {
                // traverse rises at each title after the first, so a third title makes it 2.
                traverse += 1;
                // Without a subscription, computation stops at the third title. The null return
                // skips the rest of the traverses, and onPostExecute then shows the subscription
                // dialog.
                if (traverse == 2 && !Const.subscribe) {
                    return false;
                }
                sb.append(space);
                travTitle = inputLines[currentIndex].toUpperCase();
                sb.append(Bold(inputLines[currentIndex].toUpperCase() + "\n", inputLines[currentIndex].length()));
                // Per-traverse counters restart; lastStn and the station names keep their old
                // values until the new traverse sets them.
                stationCount = 0;
                doubleArea = 0.0;
                totalDistance = 0.0;
                totalDeltaEast = 0.0;
                totalDeltaNorth = 0.0;
            }
            return true;
        }

        private void process_file() {
            if (!recompute) {
                File file = new File(getFilesDir(), "vlon_survey_fb_input.txt");
                String[] Fn = FileAction.ReadFile(file).split("\n");
                // The first line of vlon_survey_fb_input.txt names the source file. The output is
                // written next to it only if that file exists and its extension is .txt; its path
                // is shown (and saved to) either way. The path must contain a '.', otherwise
                // substring throws.
                fb_output.this.file = new File(Fn[0]);
                String sub = Fn[0].substring(Fn[0].lastIndexOf("."));
                getpath = Fn[0].substring(0, Fn[0].lastIndexOf(".")) + "_output" + sub;
                if (fb_output.this.file.exists()) {
                    if (sub.endsWith(".txt")) {
                        // sb.toString() drops the styling, so the file holds plain text.
                        WriteFile(new File(getpath), sb.toString().trim());
                    }
                }
            }
        }

        /**
         * On success it first shows outputLines as a list, which also resets inputLines to the
         * shown lines through the watcher. Over a free limit a subscription dialog follows and
         * that list stays on screen; otherwise, on the first run, the table replaces it, the
         * bearings are saved and, if any traverse misclosed, the adjustment question is asked.
         */
        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            if (result == null) {
                txt.setText(outputLines.toString());

                if (traverse >= 2 && !Const.subscribe) {
                    // Drops the title at which computation stopped.
                    outputLines.remove(outputLines.size() - 1);
                    txt.setText(outputLines.toString());
                    FileAction.sub_dlg("Can't complete computation as more than 2 traverses is limited with your current subscription (FREE) status."
                            + "\n" + "To work with an unlimited coordinate traverses and access all premium packages, click on PROCEED button'");
                } else if (totalLine > 20 && !Const.subscribe) {
                    FileAction.sub_dlg("These coordinates have more than 20 lines which is limited with your current subscription (FREE) status."
                            + "\n" + "To work with an unlimited coordinate lines and access all premium packages, click on PROCEED button'");
                } else {
                    if (!recompute) {
                        path.setText(getpath);
                        txt.setText(sb);
                    }

                    recompute = true;
                    // Copy used again by TurnOnClickListener.
                    savedBearings.addAll(bearings);
                    if (!startAr.isEmpty()) {
                        adjustmentDlg("Atleast a traverse is having a misclosure."
                                + "\n" + "Survey Soft will like to employ bowditch adjustment in the traverse(s).");
                    }
                }
            } else {
                Toast.makeText(fb_output.this, result, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Puts "Magnetic North" and then every outputLines entry on its own line, and hands that text
     * with a package and activity name to FileAction.openApp. Errors while building are ignored,
     * so the text may be partial.
     */
    private class PlotTask extends AsyncTask<String, Integer, String> {
        StringBuilder sb;
        ProgressDialog p = new ProgressDialog(fb_output.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            p.setMessage("Processing..");
            p.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                sb = new StringBuilder();
                sb.append(new StringBuffer().append("Magnetic North").append("\n").toString());

                for (int i = 0; i < outputLines.size(); i++) {
                    sb.append(new StringBuffer().append(outputLines.get(i)).append("\n").toString());
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            p.dismiss();
            FileAction.openApp("pelraro.coordinate_plot", "pelraro.coordinate_plot.MainActivity", sb.toString(), fb_output.this);
        }
    }

    /**
     * Saves txt's plain text to the path shown in the path view, with ".xls" swapped for ".txt".
     * The toast shows the value FileAction.WriteFile returned, or "saving error" if it threw.
     */
    private class SaveTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progress = new ProgressDialog(fb_output.this);
        private String what, saved = "Not saved";

        SaveTask(String what) {
            this.what = what;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("Saving file in progress");
            progress.setCancelable(true);
            progress.show();
        }

        private void txt() {
            try {
                String content = txt.getText().toString();
                getpath = path.getText().toString();
                if (getpath.endsWith(".xls")) {
                    getpath = getpath.substring(0, getpath.lastIndexOf(".")) + ".txt";
                }
                saved = FileAction.WriteFile(new File(getpath), content);
            } catch (Exception ex) {
                saved = "saving error";
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (what.equals("txt")) {
                txt();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progress.dismiss();
            // Shows the path actually used for the write.
            path.setText(getpath);
            Toast.makeText(fb_output.this, saved, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One adjustment run over mStringArray from start. It rebuilds each traverse's table from
     * coordinates and, when a method is given, applies Bowditch corrections to traverses that
     * return to their start station by name with a differing last line. It appends reports,
     * outputLines and coordLines, and pauses at the title of the next queued traverse unless
     * applyAll is set; onPostExecute then opens the next dialog.
     */
    private class AdjustTask extends AsyncTask<String, String, String> {
        private ProgressDialog progress = new ProgressDialog(fb_output.this);
        /**
         * Leg arrays are indexed by the leg's from-line: the leg ending on line j is stored at j -
         * 1.
         */
        private double[] deltaEasts, deltaNorths, adjustedEasts, adjustedNorths, distances, eastCorrections, northCorrections, correctedDeltaEasts, correctedDeltaNorths;
        /**
         * These shadow the activity's arrays of the same names. stationNames keep the "<c>" mark;
         * fromStations drop it.
         */
        private String[] eastings, northings, fromStations, stationNames, bearingTexts, adjustedBearings, parts;
        private int[] columnWidths = {15, 15, 15, 15, 15, 15, 15, 15};
        private String adjustMethod;
        /**
         * sb collects this run's output. The other builders hold the current traverse's parts:
         * headerReport the job heading and title, fullAdjustmentReport and unadjustedReport the
         * table heads, adjustedReport the unadjusted leg rows.
         */
        private SpannableStringBuilder sb, fullAdjustmentReport, unadjustedReport, adjustedReport, headerReport;
        /**
         * totalDeltaEast and totalDeltaNorth are the misclosure components fed to the Bowditch
         * rule; the corrected totals add up the corrected legs for the report.
         */
        private double totalDeltaEast = 0.0, totalDeltaNorth = 0.0, correctedTotalNorth = 0.0, correctedTotalEast = 0.0;
        private String space = " ";
        private double totalDistance = 0.0, doubleArea = 0.0;
        private String totalText = "";
        private double bearing, pi, radToDeg;
        private String bearingDeg, bearingMin, bearingSec;
        private String deltaEastText, deltaNorthText, distanceText;
        private String displayEasting, displayNorthing, displaySuffix, displayStation;
        private String meterText, acreText, hectareText;
        private String line, line1, line2, line3;
        private DecimalFormat dh;
        private boolean prevFullAdj;
        String traverseAccuracyText;
        int stationCount = 0;
        int prevIndex;
        private ArrayList<String> traverseLines, adjustedCoordLines;
        /**
         * startX is the title index of the traverse being read. startStn is its first unmarked
         * station, -1 until found; lastStn is its last unmarked station.
         */
        private int currentIndex = 0, startX, lastStn = 0, startStn = -1;
        private boolean New = false;
        /**
         * Once the traverse reaches its recorded bearing line this stays true until the next
         * title, so later legs are also written in bearing form.
         */
        private boolean newAdjStation = false;

        AdjustTask(String adjustMethod) {
            this.adjustMethod = adjustMethod;
        }

        @Override
        protected void onPreExecute() {
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setTitle("Bowditch adjustment");
            progress.setMessage("Adjustment in progress");
            progress.setCancelable(true);
            progress.show();
        }

        /**
         * Adjusts the traverse starting at line i and writes its rows, outputLines and coordLines.
         * Coordinates are chained from the unadjusted station at i. Each leg after startStn gets
         * the correction -misclosure × leg / total length: misclosure (0.3 E, -0.4 N), total 500
         * and leg 100 give -0.06 east and +0.08 north. The bearing is then recomputed from the
         * corrected deltas.
         */
        private void bowditch(int i) {
            New = false;
            adjustedEasts[i] = new Double(eastings[i]);
            adjustedNorths[i] = new Double(northings[i]);
            dh = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
            for (int j = i; j < mStringArray.length; j++) {
                int prev = j - 1;
                // A title ends the traverse.
                if (!inputLines[j].contains(",")) {
                    break;
                }
                displaySuffix = "";
                displayStation = stationNames[j];
                // The start station keeps its unadjusted coordinates as the fixed point.
                if (j == startStn) {
                    adjustedEasts[j] = new Double(eastings[j]);
                    adjustedNorths[j] = new Double(northings[j]);
                }
                northings[j] = dh.format(new Double(northings[j]));
                eastings[j] = dh.format(new Double(eastings[j]));
                String northing = format(northings[j], columnWidths[5]);
                displayNorthing = northing;
                String easting = format(eastings[j], columnWidths[6]);
                displayEasting = easting;
                // The recorded bearing line is written to coordLines as from,bearing,distance,to.
                if (newStationCount < newStationIndexes.size() && j == newStationIndexes.get(newStationCount)) {
                    dh = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
                    newStationCount++;
                    New = true;
                    displayEasting = bearingTexts[prev];
                    displayNorthing = dh.format(distances[prev]);
                    displaySuffix = "," + stationNames[j];
                    displayStation = stationNames[prev];
                }
                if (j > i) {
                    DecimalFormat fourPlaces = new DecimalFormat("0.0000");
                    dh = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
                    deltaEastText = dh.format(deltaEasts[prev]);
                    deltaNorthText = dh.format(deltaNorths[prev]);
                    distanceText = dh.format(distances[prev]);
                    String correctedDeltaEastText = deltaEastText;
                    String correctedDeltaNorthText = deltaNorthText;
                    String eastCorrectionText = " ";
                    String northCorrectionText = " ";
                    adjustedBearings[prev] = bearingTexts[prev];
                    // Legs up to the start station are left uncorrected.
                    if (j > startStn) {
                        // Bowditch rule: correction proportional to the leg length
                        eastCorrections[prev] = -1 * (totalDeltaEast * distances[prev]) / totalDistance;
                        northCorrections[prev] = -1 * (totalDeltaNorth * distances[prev]) / totalDistance;
                        correctedDeltaEasts[prev] = deltaEasts[prev] + eastCorrections[prev];
                        correctedDeltaNorths[prev] = deltaNorths[prev] + northCorrections[prev];
                        adjustedEasts[j] = adjustedEasts[prev] + correctedDeltaEasts[prev];
                        adjustedNorths[j] = adjustedNorths[prev] + correctedDeltaNorths[prev];
                        northing = dh.format(adjustedNorths[j]);
                        easting = dh.format(adjustedEasts[j]);
                        correctedDeltaEastText = dh.format(correctedDeltaEasts[prev]);
                        correctedDeltaNorthText = dh.format(correctedDeltaNorths[prev]);
                        eastCorrectionText = fourPlaces.format(eastCorrections[prev]);
                        northCorrectionText = fourPlaces.format(northCorrections[prev]);
                        bearing = Math.atan(correctedDeltaEasts[prev] / correctedDeltaNorths[prev]);
                        if (correctedDeltaNorths[prev] < 0 && correctedDeltaEasts[prev] >= 0) {
                            bearing = bearing + pi;
                        }
                        if (correctedDeltaNorths[prev] < 0 && correctedDeltaEasts[prev] < 0) {
                            bearing = bearing + pi;
                        }
                        if (correctedDeltaNorths[prev] >= 0 && correctedDeltaEasts[prev] < 0) {
                            bearing = bearing + 2 * pi;
                        }
                        bearing = Math.abs(bearing) * radToDeg;
                        dh = new DecimalFormat("000");
                        dh.setRoundingMode(RoundingMode.DOWN);
                        bearingDeg = dh.format(bearing);
                        dh = new DecimalFormat("00");
                        dh.setRoundingMode(RoundingMode.DOWN);
                        bearingMin = dh.format((bearing - new Double(bearingDeg)) * 60);
                        bearingSec = dh.format(((bearing - new Double(bearingDeg)) * 60 - new Double(bearingMin)) * 60);
                        adjustedBearings[prev] = bearingDeg + " " + bearingMin + " " + bearingSec;
                        dh = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
                        displayEasting = adjustedBearings[prev];
                        displayNorthing = dh.format(distances[prev]);
                        displaySuffix = "," + stationNames[j];
                        displayStation = stationNames[prev];
                        // Non-negative corrections get an explicit "+".
                        if (!eastCorrectionText.startsWith("-")) {
                            eastCorrectionText = "+" + eastCorrectionText;
                        } else if (eastCorrectionText.equals("-0.000")) {
                            eastCorrectionText = "+" + eastCorrectionText.substring(1);
                        }
                        if (!northCorrectionText.startsWith("-")) {
                            northCorrectionText = "+" + northCorrectionText;
                        } else if (northCorrectionText.equals("-0.000")) {
                            northCorrectionText = "+" + northCorrectionText.substring(1);
                        }
                    }
                    // Full report: unadjusted columns, then corrections, adjusted bearing,
                    // corrected deltas and adjusted coordinates in red.
                    if (showFullAdjustment) {
                        sb.append(space);
                        sb.append(format(fromStations[prev], columnWidths[0]) + format(bearingTexts[prev], columnWidths[1])
                                + format(distanceText, columnWidths[2]) + format(deltaNorthText, columnWidths[3])
                                + format(deltaEastText, columnWidths[4]) + format(northings[j], columnWidths[5])
                                + format(eastings[j], columnWidths[6]));
                        sb.append(Color(format(northCorrectionText, columnWidths[1]) + format(eastCorrectionText, columnWidths[1])
                                + format(adjustedBearings[prev], columnWidths[1]) + format(correctedDeltaNorthText, columnWidths[3])
                                + format(correctedDeltaEastText, columnWidths[4]) + format(northing, columnWidths[5])
                                + format(easting, columnWidths[6]), Color.RED));
                        String dash = "";
                        // Corrected totals include only legs after the start station.
                        if (startStn != -1) {
                            if (j >= startStn) {
                                dash = space + line + space;
                                if (j > startStn) {
                                    correctedTotalEast += correctedDeltaEasts[prev];
                                    correctedTotalNorth += correctedDeltaNorths[prev];
                                }
                            }
                            // An em-dash rule ends the table at a title or the last line;
                            // otherwise the dashed rule appears from the start station on.
                            if (j < inputLines.length - 1) {
                                if (!inputLines[j + 1].contains(",")) {
                                    sb.append(format(fromStations[j], columnWidths[7]) + space + "\n" + space + line1 + space + "\n");
                                } else {
                                    sb.append(format(fromStations[j], columnWidths[7]) + space + "\n" + dash + "\n");
                                }
                            } else {
                                sb.append(format(fromStations[j], columnWidths[7]) + space + "\n" + space + line1 + space + "\n");
                            }
                        }
                    } else {
                        // Short report: adjusted bearing with the measured distance and deltas,
                        // then the adjusted coordinates.
                        sb.append(space);
                        sb.append(format(fromStations[prev], columnWidths[0]) + format(adjustedBearings[prev], columnWidths[1])
                                + format(distanceText, columnWidths[2]) + format(deltaNorthText, columnWidths[3])
                                + format(deltaEastText, columnWidths[4]));
                        sb.append(Color(format(northing, columnWidths[5]) + format(easting, columnWidths[6]), Color.RED));
                        String dash = "";
                        if (startStn != -1) {
                            if (j >= startStn) {
                                dash = space + line2 + space;
                                if (j > startStn) {
                                    correctedTotalEast += correctedDeltaEasts[prev];
                                    correctedTotalNorth += correctedDeltaNorths[prev];
                                }
                            }
                            if (j < inputLines.length - 1) {
                                if (!inputLines[j + 1].contains(",")) {
                                    sb.append(format(fromStations[j], columnWidths[7]) + space + "\n" + space + line3 + space + "\n");
                                } else {
                                    sb.append(format(fromStations[j], columnWidths[7]) + space + "\n" + dash + "\n");
                                }
                            } else {
                                sb.append(format(fromStations[j], columnWidths[7]) + space + "\n" + space + line3 + space + "\n");
                            }
                        }
                    }
                }
                // Every leg after startStn is written in bearing form with its adjusted bearing;
                // other stations go in as coordinates.
                coordLines.add(displayStation.trim() + "," + displayEasting.trim() + "," + displayNorthing.trim() + displaySuffix.trim());
                // Trimmed, since easting and northing may still be padded to column width.
                outputLines.add(stationNames[j] + "," + easting.trim() + "," + northing.trim());
                New = false;
            }
        }

        /**
         * Returns "" when the input is finished, null when paused at a queued traverse, or the
         * exception text.
         */
        @Override
        protected String doInBackground(String... strings) {
            String message;
            try {
                traverseLines = new ArrayList<>();
                adjustedCoordLines = new ArrayList<>();
                // Reads the snapshot taken in TurnOnClickListener, whose indices match the input
                // lines.
                inputLines = mStringArray;
                stationNames = new String[inputLines.length];
                int totalLines = inputLines.length;
                space = formatInCr(space, ("" + totalLines).length() + 5);
                fromStations = new String[totalLines];
                eastings = new String[totalLines];
                northings = new String[totalLines];
                adjustedEasts = new double[totalLines];
                adjustedNorths = new double[totalLines];
                // One leg fewer than lines.
                bearingTexts = new String[totalLines - 1];
                adjustedBearings = new String[totalLines - 1];
                distances = new double[totalLines - 1];
                deltaEasts = new double[totalLines - 1];
                deltaNorths = new double[totalLines - 1];
                correctedDeltaEasts = new double[totalLines - 1];
                correctedDeltaNorths = new double[totalLines - 1];
                northCorrections = new double[totalLines - 1];
                eastCorrections = new double[totalLines - 1];
                sb = new SpannableStringBuilder();
                fullAdjustmentReport = new SpannableStringBuilder();
                unadjustedReport = new SpannableStringBuilder();
                adjustedReport = new SpannableStringBuilder();
                headerReport = new SpannableStringBuilder();
                totalDistance = 0.0;
                pi = 4 * Math.atan(1);
                radToDeg = 180 / pi;
                // The first bowditch call starts at startX + 1, the first station after the title.
                startX = start;

                // The job heading and job value are added once per adjustment sequence.
                if (!headerWritten) {
                    headerWritten = true;
                    String[] jobs = job.split("\n");
                    headerReport.append("\n" + "\n" + space);
                    headerReport.append(Bold(jobs[0], 5));
                    headerReport.append("\n");
                    headerReport.append(space);
                    headerReport.append(Bold(jobs[1], 16));
                    outputLines.add(jobs[1].substring(jobs[1].lastIndexOf(": ") + 2));
                    coordLines.add(jobs[1].substring(jobs[1].lastIndexOf(": ") + 2));
                    headerReport.append("\n");
                    headerReport.append(space);
                    headerReport.append(Bold(jobs[2], 8));
                    headerReport.append("\n" + "\n" + "\n");
                }
                // Starts at start, a title index, which is 0 on the first run.
                currentIndex = start;
                while (currentIndex < inputLines.length) {
                    prevIndex = currentIndex - 1;
                    if (!inputLines[currentIndex].contains(",")) {
                        // false pauses the run before the next queued traverse.
                        if (!contd()) {
                            return null;
                        }
                    } else {
                        // Raw line kept for the case where this traverse ends up unadjusted.
                        traverseLines.add(inputLines[currentIndex]);
                        stationCount++;
                        parts = inputLines[currentIndex].split(",");
                        fromStations[currentIndex] = parts[0];
                        stationNames[currentIndex] = parts[0];
                        eastings[currentIndex] = parts[1];
                        northings[currentIndex] = parts[2];
                        displayStation = stationNames[currentIndex];
                        displaySuffix = "";
                        displayEasting = eastings[currentIndex];
                        displayNorthing = northings[currentIndex];
                        if (!inputLines[currentIndex].startsWith("<c>")) {
                            lastStn = currentIndex;
                        }
                        // The first unmarked station is the fixed start; lastStn moves on to each
                        // later unmarked station.
                        if (startStn == -1 && !inputLines[currentIndex].startsWith("<c>")) {
                            startStn = currentIndex;
                        }
                        if (fromStations[currentIndex].startsWith("<c>")) {
                            fromStations[currentIndex] = fromStations[currentIndex].substring(3).trim();
                        }
                        displayStation = stationNames[currentIndex];
                        displayEasting = eastings[currentIndex];
                        displayNorthing = northings[currentIndex];
                        if (stationCount == 1) {
                            // Widths from the coordinate snapshot; both report heads are built
                            // from them.
                            columnWidths = checkLength(currentIndex);
                            String header = format("STN FROM", columnWidths[0]) + format("BEARING", columnWidths[1])
                                    + format("DISTANCE", columnWidths[2]) + format("DN", columnWidths[3])
                                    + format("DE", columnWidths[4]) + format("NORTHINGS", columnWidths[5])
                                    + format("EASTINGS", columnWidths[6]) + format("CORR(DN)", columnWidths[1])
                                    + format("CORR(DE)", columnWidths[1]) + format("BEARING", columnWidths[1])
                                    + format("DN", columnWidths[3]) + format("DE", columnWidths[4])
                                    + format("NORTHINGS", columnWidths[5]) + format("EASTINGS", columnWidths[6])
                                    + format("STN TO", columnWidths[7]);
                            String blanks = format(" ", columnWidths[0]) + format(" ", columnWidths[1])
                                    + format(" ", columnWidths[2]) + format(" ", columnWidths[3])
                                    + format(" ", columnWidths[4]) + format(northings[currentIndex], columnWidths[5])
                                    + format(eastings[currentIndex], columnWidths[6]);
                            Spannable origin = Color(format(" ", columnWidths[1]) + format(" ", columnWidths[1])
                                    + format(" ", columnWidths[1]) + format(" ", columnWidths[3])
                                    + format(" ", columnWidths[4]) + format(northings[currentIndex], columnWidths[5])
                                    + format(eastings[currentIndex], columnWidths[6]), Color.RED);
                            String stationTo = format(fromStations[currentIndex], columnWidths[7]);
                            // Labels over the measured and adjusted column groups.
                            String title = format(" ", columnWidths[0]) + format(" ", columnWidths[1])
                                    + format(" ", columnWidths[2]) + formatCenter("UNADJUSTED", columnWidths[3] + 4)
                                    + format(" ", columnWidths[4] - 3) + format(" ", columnWidths[5])
                                    + format(" ", columnWidths[6]) + format(" ", columnWidths[1])
                                    + format(" ", columnWidths[1]) + format(" ", columnWidths[1])
                                    + formatCenter("ADJUSTED", columnWidths[2] + 4);
                            line = formatInCr("-", header.length());
                            line1 = formatInCr("\u2014", header.length());
                            String separator = "\n";
                            if (!inputLines[currentIndex].startsWith("<c>")) {
                                separator = space + line + space + "\n";
                            }
                            fullAdjustmentReport.append(space);
                            fullAdjustmentReport.append(line1 + "\n");
                            fullAdjustmentReport.append(space);
                            fullAdjustmentReport.append(Bold(title, title.length()));
                            fullAdjustmentReport.append("\n");
                            fullAdjustmentReport.append(space);
                            fullAdjustmentReport.append(Bold(header + "\n", header.length()));
                            fullAdjustmentReport.append(space);
                            fullAdjustmentReport.append(line1 + "\n");
                            fullAdjustmentReport.append(space);
                            fullAdjustmentReport.append(blanks);
                            fullAdjustmentReport.append(origin);
                            fullAdjustmentReport.append(stationTo + "\n" + separator);

                            String plainHeader = format("STN FROM", columnWidths[0]) + format("BEARING", columnWidths[1])
                                    + format("DISTANCE", columnWidths[2]) + format("DN", columnWidths[3])
                                    + format("DE", columnWidths[4]) + format("NORTHINGS", columnWidths[5])
                                    + format("EASTINGS", columnWidths[6]) + format("STN TO", columnWidths[7]);
                            String plainBlanks = format(" ", columnWidths[0]) + format(" ", columnWidths[1])
                                    + format(" ", columnWidths[2]) + format(" ", columnWidths[3])
                                    + format(" ", columnWidths[4]);
                            Spannable plainOrigin = Color(format(northings[currentIndex], columnWidths[5])
                                    + format(eastings[currentIndex], columnWidths[6]), Color.RED);
                            String plainStationTo = format(fromStations[currentIndex], columnWidths[7]);
                            line2 = formatInCr("-", plainHeader.length());
                            line3 = formatInCr("\u2014", plainHeader.length());
                            String dashes = "\n";
                            if (!inputLines[currentIndex].startsWith("<c>")) {
                                dashes = space + line2 + space + "\n";
                            }
                            unadjustedReport.append(space);
                            unadjustedReport.append(line3 + "\n");
                            unadjustedReport.append(space);
                            unadjustedReport.append(Bold(plainHeader + "\n", plainHeader.length()));
                            unadjustedReport.append(space);
                            unadjustedReport.append(line3 + "\n");
                            unadjustedReport.append(space);
                            unadjustedReport.append(plainBlanks);
                            unadjustedReport.append(plainOrigin);
                            unadjustedReport.append(plainStationTo + "\n" + dashes);
                        }

                        if (stationCount > 1) {
                            // Legs come from the snapshot's coordinates, rounded to millimetres.
                            deltaNorths[prevIndex] = Math.round((new Double(northings[currentIndex]) - new Double(northings[prevIndex])) * 1000.0) / 1000.0;
                            deltaEasts[prevIndex] = Math.round((new Double(eastings[currentIndex]) - new Double(eastings[prevIndex])) * 1000.0) / 1000.0;
                            distances[prevIndex] = Math.round(Math.sqrt(deltaNorths[prevIndex] * deltaNorths[prevIndex]
                                    + deltaEasts[prevIndex] * deltaEasts[prevIndex]) * 1000.0) / 1000.0;
                            dh = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
                            deltaEastText = dh.format(deltaEasts[prevIndex]);
                            deltaNorthText = dh.format(deltaNorths[prevIndex]);
                            distanceText = dh.format(distances[prevIndex]);
                            northings[currentIndex] = dh.format(new Double(northings[currentIndex]));
                            eastings[currentIndex] = dh.format(new Double(eastings[currentIndex]));
                            bearing = Math.atan(deltaEasts[prevIndex] / deltaNorths[prevIndex]);
                            if (deltaNorths[prevIndex] < 0 && deltaEasts[prevIndex] > 0) {
                                bearing = bearing + pi;
                            }
                            if (deltaNorths[prevIndex] < 0 && deltaEasts[prevIndex] < 0) {
                                bearing = bearing + pi;
                            }
                            if (deltaNorths[prevIndex] > 0 && deltaEasts[prevIndex] < 0) {
                                bearing = bearing + 2 * pi;
                            }
                            bearing = Math.abs(bearing) * radToDeg;
                            dh = new DecimalFormat("000");
                            dh.setRoundingMode(RoundingMode.DOWN);
                            bearingDeg = dh.format(bearing);
                            dh = new DecimalFormat("00");
                            dh.setRoundingMode(RoundingMode.DOWN);
                            bearingMin = dh.format((bearing - new Double(bearingDeg)) * 60);
                            bearingSec = dh.format(((bearing - new Double(bearingDeg)) * 60 - new Double(bearingMin)) * 60);

                            // bearings come in the order they were shown by the forward computation
                            String forwardBearing = "";
                            if (!bearings.isEmpty()) {
                                forwardBearing = bearings.get(0);
                                bearings.remove(0);
                            }
                            // The leg's bearing text is the one queued by ComputeTask, or empty
                            // once the queue is used up.
                            bearingTexts[prevIndex] = forwardBearing;

                            dh = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
                            // Same counting rule as ComputeTask.IncrMnt: legs after the start and
                            // not on "<c>" lines. Each running sum is rounded before the new delta
                            // is added.
                            if (currentIndex > startStn && !inputLines[currentIndex].startsWith("<c>")) {
                                totalDistance += distances[prevIndex];
                                totalDeltaNorth = Math.round(totalDeltaNorth * 1000.0) / 1000.0 + deltaNorths[prevIndex];
                                totalDeltaEast = Math.round(totalDeltaEast * 1000.0) / 1000.0 + deltaEasts[prevIndex];
                                totalText = String.valueOf(Math.round(totalDistance * 1000.0) / 1000.0);
                            }
                            // adjustedReport holds the unadjusted leg rows, used when no
                            // adjustment is applied.
                            adjustedReport.append(space);
                            adjustedReport.append(format(fromStations[prevIndex], columnWidths[0]) + format(bearingTexts[prevIndex], columnWidths[1])
                                    + format(distanceText, columnWidths[2]) + format(deltaNorthText, columnWidths[3])
                                    + format(deltaEastText, columnWidths[4]));
                            adjustedReport.append(Color(format(northings[currentIndex], columnWidths[5])
                                    + format(eastings[currentIndex], columnWidths[6]), Color.RED));

                            String dashes = "\n";
                            if (!inputLines[currentIndex].startsWith("<c>")) {
                                dashes = space + line2 + space + "\n";
                            }
                            if (currentIndex < inputLines.length - 1) {
                                if (!inputLines[currentIndex + 1].contains(",")) {
                                    adjustedReport.append(format(fromStations[currentIndex], columnWidths[7]) + space + "\n" + space + line3 + space + "\n");
                                } else {
                                    adjustedReport.append(format(fromStations[currentIndex], columnWidths[7]) + space + "\n" + dashes);
                                }
                            } else {
                                adjustedReport.append(format(fromStations[currentIndex], columnWidths[7]) + space + "\n" + space + line3 + space + "\n");
                            }
                        }

                        // Reaching the recorded bearing line switches this leg and the later legs
                        // of the traverse to bearing form.
                        if (newAdjStationCount < newStationIndexes.size() && currentIndex == newStationIndexes.get(newAdjStationCount)) {
                            newAdjStationCount++;
                            newAdjStation = true;
                        }

                        if (newAdjStation) {
                            displayEasting = bearingTexts[prevIndex];
                            displayNorthing = dh.format(distances[prevIndex]);
                            displaySuffix = "," + stationNames[currentIndex];
                            displayStation = stationNames[prevIndex];
                        }
                        adjustedCoordLines.add(displayStation + "," + displayEasting + "," + displayNorthing + displaySuffix);
                    }
                    currentIndex++;
                }
                // The end of input closes the last traverse.
                stop();
                return "";
            } catch (Exception e) {
                message = e.toString();
            }
            return message;
        }

        /**
         * Closes the final traverse. Without a method, with start and last station names that
         * differ, or with identical start and last lines, the unadjusted rows and raw lines are
         * used; otherwise bowditch adjusts and writes the lines itself. No dialog follows, so the
         * queue is emptied.
         */
        private void stop() {
            if (!headerReport.toString().isEmpty()) {
                sb.append(headerReport);
            }
            if (adjustMethod.isEmpty()) {
                coordLines.addAll(adjustedCoordLines);
                outputLines.addAll(traverseLines);
                sb.append(unadjustedReport);
                sb.append(adjustedReport);
                getArea(false, false);
            } else if (!fromStations[startStn].equals(fromStations[lastStn])) {
                coordLines.addAll(adjustedCoordLines);
                outputLines.addAll(traverseLines);
                sb.append(unadjustedReport);
                sb.append(adjustedReport);
                getArea(false, false);
            } else if (!inputLines[startStn].equals(inputLines[lastStn])) {
                if (showFullAdjustment) {
                    sb.append(fullAdjustmentReport);
                } else {
                    sb.append(unadjustedReport);
                }
                // bowditch adds to outputLines and coordLines itself, so traverseLines and
                // adjustedCoordLines are not used here.
                bowditch(startX + 1);
                getArea(false, true);
            } else {
                coordLines.addAll(adjustedCoordLines);
                outputLines.addAll(traverseLines);
                sb.append(unadjustedReport);
                sb.append(adjustedReport);
                getArea(false, false);
            }
            startAr.clear();
        }

        /**
         * Handles a title during the run. If a traverse is open (currentIndex > start), it is
         * closed by the same rule as in stop, getArea writes its summary and the new title, and
         * the run pauses when this title starts the next queued traverse. A title at start is only
         * added to the heading on the first run. Returns false to pause.
         */
        private boolean contd() {
            newAdjStation = false;
            if (currentIndex > start) {
                if (!headerReport.toString().isEmpty()) {
                    sb.append(headerReport);
                }
                boolean adjusted = false;
                if (!adjustMethod.isEmpty()) {
                    // Adjusts when the traverse returns to its start by name but the start and
                    // last lines differ.
                    if (fromStations[startStn].equals(fromStations[lastStn]) && !inputLines[startStn].equals(inputLines[lastStn])) {
                        if (showFullAdjustment) {
                            sb.append(fullAdjustmentReport);
                        } else {
                            sb.append(unadjustedReport);
                        }
                        bowditch(startX + 1);
                        adjusted = true;
                    } else {
                        sb.append(unadjustedReport);
                        sb.append(adjustedReport);
                        coordLines.addAll(adjustedCoordLines);
                        outputLines.addAll(traverseLines);
                    }
                } else {
                    sb.append(unadjustedReport);
                    sb.append(adjustedReport);
                    coordLines.addAll(adjustedCoordLines);
                    outputLines.addAll(traverseLines);
                }
                getArea(true, adjusted);
                // The next traverse's bowditch call starts after this title.
                startX = currentIndex;
                // stop here when the next misclosed traverse needs its own dialog
                if (!startAr.isEmpty()) {
                    String[] arr = startAr.get(0).split(",");
                    // The entry's start index is a title index, so it is compared with
                    // currentIndex.
                    if (new Integer(arr[2]).intValue() == currentIndex && !applyAll) {
                        return false;
                    }
                    if (applyAll) {
                        startAr.clear();
                    }
                }
                // Buffers restart for the next traverse.
                adjustedCoordLines.clear();
                traverseLines.clear();
                headerReport.clear();
                fullAdjustmentReport.clear();
                unadjustedReport.clear();
                adjustedReport.clear();
            } else if (!end) {
                coordLines.add(inputLines[currentIndex]);
                outputLines.add(inputLines[currentIndex]);
                headerReport.append(space);
                headerReport.append(Bold(inputLines[currentIndex].toUpperCase() + "\n", inputLines[currentIndex].length()));
            }
            // getArea(true, ...) set startStn to 0; it goes back to -1 so the next traverse finds
            // its own start.
            startStn = -1;
            lastStn = 0;
            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            Toast.makeText(fb_output.this, values[0], Toast.LENGTH_LONG).show();
        }

        /**
         * Writes the traverse summary. An adjusted traverse is reported as accurate. Otherwise one
         * whose start and last-line station names match is compared at three decimals with the
         * line before the title, and getAccuracy's text is used on a mismatch. The area comes from
         * raw or adjusted coordinates, and with nextTraverse the title at currentIndex is appended
         * and the per-traverse sums restart.
         */
        private void getArea(boolean nextTraverse, boolean adjusted) {
            traverseAccuracyText = "";
            dh = new DecimalFormat("0.000");
            if (adjusted) {
                traverseAccuracyText = "Traverse Accuracy: Accurate";
            } else if (fromStations[startStn].equals(fromStations[currentIndex - 1])) {
                traverseAccuracyText = "Traverse Accuracy: Accurate";
                if (!dh.format(new Double(eastings[startStn])).equals(dh.format(new Double(eastings[currentIndex - 1]))) || !dh.format(new Double(northings[startStn])).equals(dh.format(new Double(northings[currentIndex - 1])))) {
                    traverseAccuracyText = getAccuracy(totalDeltaNorth, totalDeltaEast, totalDistance);
                }
            }
            if (!adjusted) {
                calculateArea();
            } else {
                // The adjusted area sums the legs from startStn to lastStn without the closing
                // term that calculateArea adds.
                calculateAreaBowditch();
            }
            doubleArea = Math.abs(doubleArea);
            meterText = dh.format(doubleArea / 2) + "m\u00b2";
            acreText = dh.format(doubleArea / 2 / 4046.8561188869207) + "acre";
            hectareText = dh.format(doubleArea / 2 / 10000) + "he";
            area.add(meterText + " sqr meter" + "bchat-----ulzi-----bchat" + "  ");

            if (traverseAccuracyText.isEmpty()) {
                traverseAccuracyText = format(" ", 30);
            }

            int len = traverseAccuracyText.length();
            String line0 = formatInCr("=", len);
            String dashLine = formatInCr("\u2014", len);
            String[] str_ar = formatCenterArea(format("Meter:", 10) + meterText, len);

            if (adjusted) {
                if (showFullAdjustment) {
                    sb.append(space);
                    String totals = format("\u2211 = ", columnWidths[0]) + format(" ", columnWidths[1])
                            + format(totalText, columnWidths[2]) + format(dh.format(totalDeltaNorth), columnWidths[3])
                            + format(dh.format(totalDeltaEast), columnWidths[4]) + format(" ", columnWidths[5])
                            + format(" ", columnWidths[6]) + format(" ", columnWidths[1])
                            + format(" ", columnWidths[1]) + format(" ", columnWidths[1]);
                    sb.append(Bold(totals, totals.length()));
                    sb.append(ColorBold(format(dh.format(correctedTotalNorth), columnWidths[3])
                            + format(dh.format(correctedTotalEast), columnWidths[4]), Color.RED));
                    sb.append(space + "\n" + space + line1 + "\n" + "\n" + "\n"
                            + space + traverseAccuracyText + "\n"
                            + space + line0 + "\n"
                            + space + formatCenter("Area", len) + "\n"
                            + space + line0 + "\n"
                            + space + str_ar[0] + "\n"
                            + space + str_ar[1] + format("Acre:", 10) + acreText + "\n"
                            + space + str_ar[1] + format("Hectare:", 10) + hectareText + "\n"
                            + space + dashLine + "\n" + "\n" + "\n" + "\n");
                } else {
                    // The plain rules replace line and line1 for the rows that follow.
                    line = line2;
                    line1 = line3;
                    sb.append(space);
                    String totals = format("\u2211 = ", columnWidths[0]) + format(" ", columnWidths[1])
                            + format(totalText, columnWidths[2]) + format(dh.format(correctedTotalNorth), columnWidths[3])
                            + format(dh.format(correctedTotalEast), columnWidths[4]);
                    sb.append(Bold(totals, totals.length()));
                    if (!traverseAccuracyText.trim().isEmpty()) {
                        traverseAccuracyText = "\n" + space + traverseAccuracyText;
                    }
                    sb.append("\n" + space + line1 + "\n" + traverseAccuracyText + "\n"
                            + space + line0 + "\n"
                            + space + formatCenter("Area", len) + "\n"
                            + space + line0 + "\n"
                            + space + str_ar[0] + "\n"
                            + space + str_ar[1] + format("Acre:", 10) + acreText + "\n"
                            + space + str_ar[1] + format("Hectare:", 10) + hectareText + "\n"
                            + space + dashLine + "\n" + "\n" + "\n" + "\n");
                }
            } else {
                line = line2;
                line1 = line3;
                sb.append(space);
                String totals = format("\u2211 = ", columnWidths[0]) + format(" ", columnWidths[1])
                        + format(totalText, columnWidths[2]) + format(dh.format(totalDeltaNorth), columnWidths[3])
                        + format(dh.format(totalDeltaEast), columnWidths[4]);
                sb.append(Bold(totals, totals.length()));
                // This branch tests isEmpty, so the 31-space placeholder also moves to its own
                // indented line.
                if (!traverseAccuracyText.isEmpty()) {
                    traverseAccuracyText = "\n" + space + traverseAccuracyText;
                }
                sb.append("\n" + space + line1 + "\n" + traverseAccuracyText + "\n"
                        + space + line0 + "\n"
                        + space + formatCenter("Area", len) + "\n"
                        + space + line0 + "\n"
                        + space + str_ar[0] + "\n"
                        + space + str_ar[1] + format("Acre:", 10) + acreText + "\n"
                        + space + str_ar[1] + format("Hectare:", 10) + hectareText + "\n"
                        + space + dashLine + "\n" + "\n" + "\n" + "\n");
            }

            if (nextTraverse) {
                coordLines.add(inputLines[currentIndex]);
                outputLines.add(inputLines[currentIndex]);
                sb.append(space);
                sb.append(Bold(inputLines[currentIndex].toUpperCase() + "\n", inputLines[currentIndex].length()));
                stationCount = 0;
                doubleArea = 0.0;
                totalDistance = 0.0;
                correctedTotalNorth = 0;
                correctedTotalEast = 0;
                totalDeltaEast = 0.0;
                totalDeltaNorth = 0.0;
                // contd sets this back to -1 right after.
                startStn = 0;
            }
        }

        /**
         * Shoelace sum over the stations from startStn to lastStn, closed back to startStn, using
         * the given coordinates. calculateAreaBowditch uses the adjusted ones.
         */
        private void calculateArea() {
            // Stations marked "<c>" between startStn and lastStn take part in the sum too.
            for (int j = startStn + 1; j <= lastStn; j++) {
                int prev = j - 1;
                doubleArea += new Double(eastings[prev]) * new Double(northings[j])
                        - new Double(eastings[j]) * new Double(northings[prev]);
            }
            doubleArea += new Double(eastings[lastStn]) * new Double(northings[startStn])
                    - new Double(eastings[startStn]) * new Double(northings[lastStn]);
        }

        private void calculateAreaBowditch() {
            for (int j = startStn + 1; j <= lastStn; j++) {
                int prev = j - 1;
                doubleArea += adjustedEasts[prev] * adjustedNorths[j]
                        - adjustedEasts[j] * adjustedNorths[prev];
            }
        }

        /**
         * On success it appends this run's output to sb1 and shows it; the setText also resets
         * inputLines through the watcher, and the next run replaces it with mStringArray again.
         * The next dialog opens while queued traverses remain; with applyAll the queue is emptied
         * first.
         */
        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            showFullAdjustment = prevFullAdj;
            // On an exception the toast shows it and the shown text is left unchanged.
            if (result != null && !result.isEmpty()) {
                Toast.makeText(fb_output.this, result, Toast.LENGTH_LONG).show();
                return;
            }
            sb1.append(sb);
            txt.setText(sb1);
            end = true;
            if (applyAll) {
                startAr.clear();
            }
            if (!startAr.isEmpty()) {
                showAdjustmentLayout();
            }
        }
    }

    /**
     * Measures column widths for one traverse of the forward table by rerunning ComputeTask's leg
     * arithmetic without writing rows. It reads the intent's lines, so its indices match
     * ComputeTask's, and it leaves the computed coordinates in the activity's eastings and
     * northings.
     */
    private class CheckLengthTask {
        double bearing, distance, deltaEast, deltaNorth, pi, radToDeg;
        String bearingText, bearingDecText, bearingDeg, bearingMin, bearingSec;
        String[] parts, stations, stationNames;
        String deltaEastText, deltaNorthText, distanceText;
        DecimalFormat formatter;
        int currentIndex, prevIndex;
        double totalDeltaEast = 0.0, totalDeltaNorth = 0.0, totalDistance = 0.0;
        String totalText = "";
        int stationCount = 0;
        private int[] columnWidths = {8, 7, 8, 2, 2, 9, 8, 6};
        /**
         * Read when the task object is created.
         */
        private String[] inputLines = getIntent().getStringArrayExtra("computed");

        /**
         * Walks from start to the next title, widening each column to its longest text, then adds
         * 5 padding to all eight. The counters are fields of the object, so each check needs a new
         * CheckLengthTask, as ComputeTask creates one per traverse.
         */
        private int[] check(int start) {
            int l = inputLines.length;
            stations = new String[l];
            // replaces the activity's coordinate arrays
            eastings = new String[l];
            northings = new String[l];
            stationNames = new String[l];
            totalDistance = 0.0;
            pi = 4 * Math.atan(1);
            radToDeg = 180 / pi;
            currentIndex = start;
            while (currentIndex < inputLines.length) {
                prevIndex = currentIndex - 1;
                if (inputLines[currentIndex].contains(",")) {
                    stationCount++;
                    parts = inputLines[currentIndex].split(",");
                    stations[currentIndex] = parts[0];
                    eastings[currentIndex] = parts[1];
                    northings[currentIndex] = parts[2];
                    if (stations[currentIndex].startsWith("<c>")) {
                        stations[currentIndex] = stations[currentIndex].substring(3).trim();
                    }
                    stationNames[currentIndex] = stations[currentIndex];
                    // A fourth field names the to-station.
                    if (parts.length == 4) {
                        stationNames[currentIndex] = parts[3];
                        if (stationNames[currentIndex].startsWith("<c>")) {
                            stationNames[currentIndex] = stationNames[currentIndex].substring(3).trim();
                        }
                    }
                    if (stationCount > 1) {
                        if (parts.length == 3) {
                            getCntCord();
                        } else {
                            getStnCord();
                        }
                    }
                    currentIndex++;
                    continue;
                }
                columnWidths[0] = columnWidths[0] + 5;
                columnWidths[1] = columnWidths[1] + 5;
                columnWidths[2] = columnWidths[2] + 5;
                columnWidths[3] = columnWidths[3] + 5;
                columnWidths[4] = columnWidths[4] + 5;
                columnWidths[5] = columnWidths[5] + 5;
                columnWidths[6] = columnWidths[6] + 5;
                columnWidths[7] = columnWidths[7] + 5;
                return columnWidths;
            }
            columnWidths[0] = columnWidths[0] + 5;
            columnWidths[1] = columnWidths[1] + 5;
            columnWidths[2] = columnWidths[2] + 5;
            columnWidths[3] = columnWidths[3] + 5;
            columnWidths[4] = columnWidths[4] + 5;
            columnWidths[5] = columnWidths[5] + 5;
            columnWidths[6] = columnWidths[6] + 5;
            columnWidths[7] = columnWidths[7] + 5;
            return columnWidths;
        }

        /**
         * Same conversion as ComputeTask.getStnCord; the BEARING width is measured after a decimal
         * bearing has been turned into D M S.
         */
        private void getStnCord() {
            formatter = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
            distanceText = northings[currentIndex];
            bearingText = eastings[currentIndex];
            bearingDecText = bearingText;
            distance = new Double(northings[currentIndex]);
            if (bearingText.contains(" ")) {
                bearingDecText = DMS_DEC();
            }
            deltaNorth = new Double(distanceText) * Math.cos(Math.toRadians(new Double(bearingDecText))) * 1000.0 / 1000.0;
            deltaNorthText = formatter.format(deltaNorth);
            deltaEast = new Double(distanceText) * Math.sin(Math.toRadians(new Double(bearingDecText))) * 1000.0 / 1000.0;
            deltaEastText = formatter.format(deltaEast);
            IncrMnt();
            eastings[currentIndex] = formatter.format((new Double(eastings[prevIndex]) + deltaEast));
            northings[currentIndex] = formatter.format((new Double(northings[prevIndex]) + deltaNorth));
            if (!bearingText.contains(" ")) {
                DEC_DMS();
            }
            // STN FROM holds the previous line's station.
            if (columnWidths[0] < stations[prevIndex].length()) {
                columnWidths[0] = stations[prevIndex].length();
            }
            if (columnWidths[1] < bearingText.length()) {
                columnWidths[1] = bearingText.length();
            }
            if (columnWidths[2] < distanceText.length()) {
                columnWidths[2] = distanceText.length();
            }
            if (columnWidths[2] < distanceText.length()) {
                columnWidths[2] = totalText.length();
            }
            if (columnWidths[3] < deltaNorthText.length()) {
                columnWidths[3] = deltaNorthText.length();
            }
            if (columnWidths[3] < formatter.format(totalDeltaNorth).length()) {
                columnWidths[3] = formatter.format(totalDeltaNorth).length();
            }
            if (columnWidths[4] < deltaEastText.length()) {
                columnWidths[4] = deltaEastText.length();
            }
            if (columnWidths[4] < formatter.format(totalDeltaEast).length()) {
                columnWidths[4] = formatter.format(totalDeltaEast).length();
            }
            if (columnWidths[5] < northings[currentIndex].length()) {
                columnWidths[5] = northings[currentIndex].length();
            }
            if (columnWidths[6] < eastings[currentIndex].length()) {
                columnWidths[6] = eastings[currentIndex].length();
            }
            if (columnWidths[7] < stations[currentIndex].length()) {
                columnWidths[7] = stations[currentIndex].length();
            }
        }

        private String DMS_DEC() {
            String[] tokens = bearingText.split(" ");
            double D = new Double(tokens[0]);
            double M = new Double(tokens[1]);
            double S = new Double(tokens[2]);
            return formatter.format(D + M / 60 + S / 3600);
        }

        /**
         * Strict comparisons, as in checkLength.
         */
        private void DEC_DMS() {
            bearing = Math.atan(deltaEast / deltaNorth);
            if (deltaNorth < 0 && deltaEast > 0) {
                bearing = bearing + pi;
            }
            if (deltaNorth < 0 && deltaEast < 0) {
                bearing = bearing + pi;
            }
            if (deltaNorth > 0 && deltaEast < 0) {
                bearing = bearing + 2 * pi;
            }
            bearing = bearing * radToDeg;

            formatter = new DecimalFormat("000");
            formatter.setRoundingMode(RoundingMode.DOWN);
            bearingDeg = formatter.format(bearing);

            formatter = new DecimalFormat("00");
            formatter.setRoundingMode(RoundingMode.DOWN);
            bearingMin = formatter.format((bearing - new Double(bearingDeg)) * 60);
            bearingSec = formatter.format(((bearing - new Double(bearingDeg)) * 60 - new Double(bearingMin)) * 60);
            bearingText = bearingDeg + " " + bearingMin + " " + bearingSec;
        }

        /**
         * Unlike ComputeTask.IncrMnt, every leg counts here, including "<c>" lines and those
         * before the start station; these sums only size the DN and DE columns.
         */
        private void IncrMnt() {
            totalDeltaNorth += Math.round(deltaNorth * 1000.0) / 1000.0;
            totalDeltaEast += Math.round(deltaEast * 1000.0) / 1000.0;
            totalDistance += Math.round(distance * 1000.0) / 1000.0;
        }

        /**
         * Same leg arithmetic as ComputeTask.getCntCord.
         */
        private void getCntCord() {
            deltaEast = (new Double(eastings[currentIndex]) - new Double(eastings[prevIndex]));
            deltaNorth = (new Double(northings[currentIndex]) - new Double(northings[prevIndex]));
            distance = Math.round(Math.sqrt(deltaNorth * deltaNorth + deltaEast * deltaEast) * 1000.0) / 1000.0;
            formatter = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
            deltaEastText = formatter.format(deltaEast);
            deltaNorthText = formatter.format(deltaNorth);
            distanceText = formatter.format(distance);
            northings[currentIndex] = formatter.format(new Double(northings[currentIndex]));
            eastings[currentIndex] = formatter.format(new Double(eastings[currentIndex]));
            IncrMnt();
            DEC_DMS();
            // DEC_DMS left the formatter on "00", so 0.000 is restored before the total widths are
            // measured.
            formatter = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
            if (columnWidths[0] < stations[prevIndex].length()) {
                columnWidths[0] = stations[prevIndex].length();
            }
            if (columnWidths[1] < bearingText.length()) {
                columnWidths[1] = bearingText.length();
            }
            if (columnWidths[2] < distanceText.length()) {
                columnWidths[2] = distanceText.length();
            }
            if (columnWidths[2] < distanceText.length()) {
                columnWidths[2] = totalText.length();
            }
            if (columnWidths[3] < deltaNorthText.length()) {
                columnWidths[3] = deltaNorthText.length();
            }
            if (columnWidths[3] < formatter.format(totalDeltaNorth).length()) {
                columnWidths[3] = formatter.format(totalDeltaNorth).length();
            }
            if (columnWidths[4] < deltaEastText.length()) {
                columnWidths[4] = deltaEastText.length();
            }
            if (columnWidths[4] < formatter.format(totalDeltaEast).length()) {
                columnWidths[4] = formatter.format(totalDeltaEast).length();
            }
            if (columnWidths[5] < northings[currentIndex].length()) {
                columnWidths[5] = northings[currentIndex].length();
            }
            if (columnWidths[6] < eastings[currentIndex].length()) {
                columnWidths[6] = eastings[currentIndex].length();
            }
            if (columnWidths[7] < stations[currentIndex].length()) {
                columnWidths[7] = stations[currentIndex].length();
            }
        }
    }

    /**
     * Returns coordLines to the caller and closes the activity.
     */
    private class GetDataTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progress = new ProgressDialog(fb_output.this);
        /**
         * Separate from the activity's sb1 field of the same name.
         */
        private StringBuilder sb1;

        @Override
        protected void onPreExecute() {
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setTitle("Forward computation");
            progress.setMessage("progressing...");
            progress.setCancelable(true);
            progress.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String error = null;
            try {
                // Drops the job value at the head of coordLines.
                coordLines.remove(0);
                sb1 = new StringBuilder();
                for (String coord : coordLines) {
                    sb1.append(new StringBuffer().append(coord).append("\n").toString());
                }
            } catch (Exception e) {
                error = e.getMessage();
            }
            return error;
        }

        @Override
        protected void onPostExecute(String error) {
            super.onPostExecute(error);
            progress.dismiss();
            Intent intent = new Intent();
            // One line per entry, trimmed, sent with result code Const.INTENT_COORDINATE.
            intent.putExtra("coordinate", sb1.toString().trim());
            setResult(Const.INTENT_COORDINATE, intent);
            finish();
            overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        }
    }
}

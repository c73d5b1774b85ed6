/*
 * Displays a traverse back computation for the coordinate lines in the intent's "computed" extra:
 * lines without a comma are traverse titles, the others are station,easting,northing, optionally
 * prefixed "<c>". The compute task writes text rows of bearing, distance, DN and DE for each leg,
 * then each traverse's sums, accuracy and shoelace area, and queues misclosed closed traverses in
 * startAr. Accepting the adjustment dialog copies lines into mStringArray and runs the adjust task
 * per queued traverse, appending Bowditch-corrected tables to outputText and rebuilding lines.
 * These tasks share lineArray, lines, startAr, closure and the flags, so they must run in that
 * order.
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
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class output extends Activity {
    /**
     * Snapshot of lines without its first entry, taken when the user turns adjustment on; every
     * adjust run reads it as its input through lineArray.
     */
    private String[] mStringArray;
    /**
     * Output coordinate list. Its first entry is the job text after ": " on the second job line;
     * then come the raw input lines (compute) or the adjusted station,easting,northing lines
     * (adjust). plot sends every entry, while getData skips the first.
     */
    private ArrayList<String> lines;
    private LinearLayout file_menu;
    private ImageView save,
                      plot,
                      more;
    private ZoomControls simpleZoomControls;
    private TextView txt,
                     path,
                     lineCount;
    /**
     * Input lines being processed. The compute task reads it, the text watcher replaces it with
     * the displayed lines whenever txt changes, and adjust points it at mStringArray.
     */
    private String[] lineArray;
    /**
     * Kept from the intent so lineArray can be reset to the real input before a recompute, after
     * the text watcher has overwritten it.
     */
    private String[] computedLines;
    /**
     * Queue of misclosed traverses, each entry "title,closure,index of the line before the first
     * point". Compute's getArea appends, showAdjustmentLayout takes the head, and adjust's contd
     * peeks at it to decide where a run stops.
     */
    private ArrayList<String> startAr;
    /**
     * Helper instance used for file reading, writing, sharing, opening another app and the
     * subscription dialog; it needs initialise(this) before use.
     */
    private object FileAction;
    /**
     * job holds the text of job_title.txt and must have at least three lines for the headers;
     * getpath is the current output file path shown in the path view.
     */
    private String job,
                   getpath;
    /**
     * Starts false, and the first showSubMenu call in onCreate flips it to true and hides the
     * menu, so true means the next call will show the menu.
     */
    private boolean showFileMenu = false;
    /**
     * size is an offset added to 9 for the text size, kept between -5 and 21 by the zoom
     * listeners; start is the mStringArray index where the next adjust run begins.
     */
    private int size,
                start = 1;

    /**
     * Accumulates the output of successive adjust runs, so each run's tables are appended after
     * the previous ones; cleared when adjustment is turned on.
     */
    private SpannableStringBuilder outputText;
    /**
     * Upper-cased title of the traverse the compute task is in, recorded with its misclosure in
     * startAr.
     */
    private String travTitle = "";
    private AlertDialog alertDialog;
    /**
     * headerAdded marks that an adjust run has already written the job header in this session;
     * applyAll adjusts all queued traverses without more dialogs; showFullAdjustment selects the
     * two-half table; replaceAdjustment makes back return the adjusted coordinates.
     */
    private boolean headerAdded = false,
                    bowditch_adj = false,
                    applyAll = false,
                    showFullAdjustment = false,
                    replaceAdjustment = false;
    /**
     * Accuracy ratio, written by getAccuracy and by showAdjustmentLayout from the queue entry, and
     * read by getAccuracyBowditch for the dialog text.
     */
    private double closure = 0;
    /**
     * firstAdj is false until the first dialog of a session forces the run to start at index 0.
     * end is set when an adjust run finishes; contd then skips writing the starting title, because
     * the previous run already wrote it when it closed the traverse before.
     */
    private boolean firstAdj = false,
                    end = false;

    /**
     * One watcher instance, added to txt in onCreate, keeps lineArray and the line counter in step
     * with the displayed text.
     */
    private final TextWatcher textWatcher = new TextChangeWatcher();

    /**
     * Sets up the views, loads the input and job title, then starts the compute task; any
     * exception from these steps is shown as a toast and the activity stays open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this,"com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.output);
        try{
            // Must run before compute starts, since the task adds to lines and appends to a fresh
            // builder.
            initialise();
            //hide the keyboard
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // With showFileMenu still false, this first call hides the file menu and arms the next
            // call to show it.
            showSubMenu();
            FileAction = new object();
            // FileAction must be initialised here, before ReadFile below and before any listener
            // uses it.
            FileAction.initialise(this);

            //connect with view
            txt = (TextView) findViewById(R.id.txt);
            //make the text monospace
            txt.setTypeface(Typeface.MONOSPACE);
            simpleZoomControls = (ZoomControls) findViewById(R.id.simpleZoomControl);
            path = (TextView) findViewById(R.id.path);
            // Marquee scrolling only runs on a single-line TextView that is selected, so all three
            // calls are needed for a long path to scroll.
            path.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            path.setSingleLine(true);
            path.setSelected(true);
            lineCount = (TextView) findViewById(R.id.lineCnt);

            //get data from intent
            computedLines = getIntent().getStringArrayExtra("computed");
            // The compute task reads lineArray; computedLines keeps the intent copy for later
            // resets.
            lineArray = computedLines;

            //read the job title from its local file
            File file = new File(getFilesDir(),"job_title.txt");
            // When job_title.txt is missing, job stays null and the compute task's header step
            // throws; its catch returns the index and message, which onPostExecute shows as a
            // toast.
            if(file.exists())
                job = FileAction.ReadFile(file);

            //add a listener to the text box
            txt.addTextChangedListener(textWatcher);

            //compute
            new compute().execute();

            //add a click listener to the back button (same as onBackPress)
            ImageView back = (ImageView) findViewById(R.id.activity_back);
            // The watcher is attached before compute runs, so setting the result text also fills
            // lineArray with the displayed lines and updates the line count.
            back.setOnClickListener(new BackClickListener());

            //add a click listener to the 'more' option button
            more = (ImageView) findViewById(R.id.more);
            more.setOnClickListener(new MoreClickListener());

            //add a click listener to the 'plot' option button
            plot = (ImageView) findViewById(R.id.plot);
            plot.setOnClickListener(new PlotClickListener());

            //add click listeners to the zoom out and in buttons of the textview
            simpleZoomControls.setOnZoomOutClickListener(new ZoomOutClickListener());
            simpleZoomControls.setOnZoomInClickListener(new ZoomInClickListener());

        }catch(Exception e){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    private void initialise(){
        //create a new string builder object for adding spannable string to the txt view
        outputText = new SpannableStringBuilder();
        //create a new array list object to hold the list of new coordinate text
        lines = new ArrayList<String>();
    }

    /**
     * Handles results from the save-as screens, keyed on the result code: the Excel choice
     * recomputes the output with the new path, the text choice saves the shown text to the chosen
     * file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path_;
        switch (resultCode) {
            // lineArray is reset to the intent lines because the watcher replaced it with the
            // displayed text, and lines is cleared so the new pass does not append the coordinates
            // a second time.
            case Const.INTENT_SAVEEXCELAS:{
                path_ = data.getStringExtra("saveAs");
                path.setText(path_);
                getpath = path_;
                lineArray = computedLines;
                lines.clear();
                new compute().execute();
                break;
            }

            // Only the path changes here; the saving task writes the current text to it.
            case Const.INTENT_SAVETXTAS:{
                path_ = data.getStringExtra("saveAs");
                path.setText(path_);
                getpath = path_;
                new saving("txt").execute();
                break;
            }
        }
    }

    //back button click listener
    class BackClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    //'more' button click listener
    class MoreClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            showSubMenu();
        }
    }

    //'plot' button click listener
    class PlotClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            new plot().execute();
        }
    }

    /**
     * Each click lowers the text size by one unit; the text size is 9 plus size.
     */
    class ZoomOutClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            //zoom out text by 1, size can't go below 4
            size = size - 1;
            // 9 + size below 4 means size reached -6, so the step is undone and size stays at -5,
            // giving a minimum of 4.
            if((9+size) < 4 ){
                size = size + 1;
                Toast.makeText(output.this,"minimum zoom out reached",Toast.LENGTH_LONG).show();
            }
            else
                txt.setTextSize(9+size);
        }
    }

    /**
     * Each click raises the text size by one unit.
     */
    class ZoomInClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            //zoom in text by 1, size can't go beyond 30
            size = size + 1;
            // 9 + size above 30 means size reached 22, so it returns to 21 and the size tops out
            // at 30.
            if((9+size) > 30 ){
                size = size - 1;
                Toast.makeText(output.this,"maximum zoom in reached",Toast.LENGTH_LONG).show();
            }
            else
                txt.setTextSize(9+size);
        }
    }

    /**
     * Stores the checkbox state for the next bowditch and getArea pass, which choose between the
     * two-half table and the plain corrected table.
     */
    class FullAdjustmentToggleListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            if(isChecked){
                showFullAdjustment = true;
            }
            else{
                showFullAdjustment = false;
            }
        }
    }

    /**
     * When set, adjust's contd never stops at the next queued traverse and onPostExecute clears
     * the queue, so one run adjusts every remaining traverse.
     */
    class ApplyAllToggleListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            if(isChecked){
                applyAll = true;
            }
            else{
                applyAll = false;
            }
        }
    }

    //submenu save button click listener
    class SaveClickListener implements View.OnClickListener{
        /**
         * Saves the shown text next to the current output file with a .txt extension; getpath must
         * already be set by process_file and contain a dot.
         */
        @Override
        public void onClick(View v) {
            getpath = getpath.substring(0, getpath.lastIndexOf(".")) + ".txt";
            new saving("txt").execute();
        }
    }

    //submenu zoom button click listener
    class ZoomToggleClickListener implements View.OnClickListener{
        /**
         * Flips the zoom controls between shown and gone.
         */
        @Override
        public void onClick(View v) {
            if (simpleZoomControls.isShown()) {
                simpleZoomControls.setVisibility(View.GONE);
            } else {
                simpleZoomControls.setVisibility(View.VISIBLE);
            }
        }
    }

    //submenu share button click listener
    class ShareClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Shares the file named in the path view, so it should already have been saved there.
            FileAction.share(output.this,"txt",new File(path.getText().toString()));
        }
    }

    // define the alert dialog positive click listener
    class AdjustPositiveClickListener implements DialogInterface.OnClickListener {
        /**
         * Turns the adjustment on: records it in the "adjustment" file, resets the output and
         * flags, snapshots the input and opens the first adjustment dialog.
         */
        @Override
        public void onClick(DialogInterface dialog,int which) {
            //dismiss dialog
            alertDialog.cancel();
            //save to file that adjustment is set
            File file = new File(getFilesDir(),"adjustment");
            FileAction.saveFile(file,"true");
            //clear the output text and the list
            outputText.clear();
            // Lets the next adjust run write the job header again, since outputText was just
            // cleared.
            headerAdded = false;
            //remove the first line from the list
            lines.remove(0);
            //then recreate the list
            mStringArray = new String[lines.size()];
            mStringArray = lines.toArray(mStringArray);
            // Cleared so the adjust runs rebuild lines with the job text and the adjusted
            // coordinates.
            lines.clear();
            // Makes showAdjustmentLayout start this session's first run at index 0.
            firstAdj = false;
            // Back keeps its plain behaviour until the user confirms an adjustment.
            replaceAdjustment = false;
            // With end false, the first run writes the title at index 0 through contd.
            end = false;
            //then run the adjustment layout
            showAdjustmentLayout();
        }
    }

    // define the alert dialog negative click listener
    class AdjustNegativeClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog,int which) {
            //dismiss dialog
            alertDialog.cancel();
        }
    }

    /**
     * Asks whether to run Bowditch adjustment, but only when compute queued at least one misclosed
     * traverse; otherwise shows a toast.
     */
    private void adjustmentDlg(String message){
        // startAr is created by the compute task, so this relies on that task having run.
        if(startAr.isEmpty()){
            Toast.makeText(this,"No traverse to adjust",Toast.LENGTH_LONG).show();
        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(output.this);
            builder.setMessage(message);
            builder.setPositiveButton("Turn On", new AdjustPositiveClickListener());
            builder.setNegativeButton("Turn Off", new AdjustNegativeClickListener());
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Background pass over lineArray that builds the whole unadjusted report in outputBuilder,
     * fills lines with the input and startAr with misclosed traverses, and stops early under the
     * free limits.
     */
    private class compute extends AsyncTask<String, Integer, String> {
        String line,
               line1;
        /**
         * Loop and traverse state: i is the current index (also read by getArea and IncrMnt),
         * startStn and lastStn are the first and last point indexes without "<c>" (0 means not yet
         * set), and traverse counts traverses closed at a following title.
         */
        int previousIndex,
            moveCount,
            i,
            crossCount = 0,
            closedCount = 0,
            firstTraverseIndex = 0,
            traverse = 0,
            lineCountInTraverse = 0,
            arcnt = 0,
            startStn = 0,
            lastStn = 0;
        private boolean New = false;
        /**
         * Per-leg values (de, distance, bearingAngle) and per-traverse running sums; doubleAreaSum
         * holds twice the signed area until getArea halves it.
         */
        double de,
               distance,
               bearingAngle,
               closing_error,
               totalEasting = 0,
               totalNorthing = 0,
               deltaNorthing = 0,
               doubleAreaSum = 0,
               degreesPerRadian,
               pi,
               totalDistance;
        String deltaEasting,
               deltaNorthingText,
               deltaDistance,
               bearingText,
               bearingDegrees,
               bearingMinutes,
               bearingSeconds,
               traverseAccuracy,
               totalDistanceText = "",
               areaMeters,
               areaAcres,
               areaHectares,
               gridName;

        /**
         * Left margin for every output row, widened in doInBackground.
         */
        private String space = " ";
        /**
         * Column widths of the current traverse, replaced by checkLength at its first point.
         */
        private int[] columnWidths = new int[]{15,15,15,15,15,15,15,15};
        /**
         * Names of the first and last points without "<c>" in the traverse; getArea treats equal
         * names as a closed traverse.
         */
        private String startStationName = "",
                       lastStationName = "";
        /**
         * Indexed like lineArray. stationNames keeps the raw first field, stations has the "<c>"
         * prefix removed, and eastings and northings are reformatted to three decimals once a leg
         * is computed.
         */
        private String[] northings,
                         eastings,
                         parts,
                         stationNames,
                         stations;

        private SpannableStringBuilder outputBuilder;
        DecimalFormat decimalFormat;
        private final output outer = output.this;
        /**
         * Created with the task, so each execute shows its own dialog.
         */
        ProgressDialog progress = new ProgressDialog(outer);

        /**
         * The maximum is the line count, matching the index sent by publishProgress on each loop
         * step.
         */
        @Override
        protected void onPreExecute() {
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setMax(lineArray.length);
            progress.setTitle("Back computation");
            progress.setMessage("Computation in progress");
            progress.setCancelable(true);
            progress.show();
        }

        /**
         * Returns "" on success, null when a free limit stops the pass, or "index message" when an
         * exception is caught; onPostExecute shows the last case as a toast.
         */
        @Override
        protected String doInBackground(String... arg0) {
            /*
             * the space variable is used as a left margin; it is widened by the number of digits
             * of the line count plus 5
             */
            final int length = lineArray.length;
            startAr = new ArrayList<String>();
            // Number of digits in the line count plus 5 spaces: 150 lines give "150", 3 + 5 = 8
            // spaces.
            space = outer.formatInCr(space,new StringBuffer().append("").append(length).toString().length() + 5);

            stations = new String[length];
            eastings = new String[length];
            northings = new String[length];
            stationNames = new String[length];

            outputBuilder = new SpannableStringBuilder();

            totalDistance = 0;
            // pi from 4·atan(1), used for quadrant shifts and radian to degree conversion.
            pi = 4 * Math.atan(1);
            degreesPerRadian = 180/pi;
            try{
                //job title lines
                String[] jobLines;
                // The job text needs at least three lines; the first, second and third become the
                // three bold header lines.
                jobLines = outer.job.split("\n");

                outputBuilder.append(new StringBuffer().append("\n").append("\n").append(space).toString());
                // Only the first 5 characters of the first job line are bold, 16 of the second and
                // 8 of the third.
                outputBuilder.append(Bold(jobLines[0],5));
                outputBuilder.append(space);
                outputBuilder.append("\n");

                outputBuilder.append(space);
                outputBuilder.append(Bold(jobLines[1],16));
                outputBuilder.append(space);
                // The text after the last ": " of the second job line becomes the first entry of
                // lines, which getData later skips and plot keeps.
                outer.lines.add(jobLines[1].substring(jobLines[1].lastIndexOf(": ") + 2));

                outputBuilder.append(space);
                outputBuilder.append("\n");
                outputBuilder.append(space);
                outputBuilder.append(Bold(jobLines[2], 8));
                outputBuilder.append(space);
                outputBuilder.append(new StringBuffer().append("\n").append("\n").append("\n").toString());

                // The loop variable is the field i, so getArea and IncrMnt read the same index.
                for(i=0;i<lineArray.length;i++){
                    publishProgress(i);

                    // Stops the pass when arcnt has reached 20 and Const.subscribe is false.
                    if((arcnt >=20) && (!Const.subscribe))
                        return null;

                    // For a point line, previousIndex is the earlier point of the leg ending here.
                    previousIndex = i-1;

                    //add the line to a new list to form the adjusted coordinates if necessary
                    outer.lines.add(lineArray[i]);

                    //a line without a comma is a traverse title
                    if(!lineArray[i].contains(",")){
                        // Any title after the first line closes the traverse in progress before
                        // starting the next.
                        if(i>=1){
                            //set to true again in 'getArea' if this traverse needs adjustment
                            outer.bowditch_adj = false;

                            // lineCountInTraverse here counts the points of the traverse just
                            // finished; copying it to arcnt lets onPostExecute show the line-limit
                            // message.
                            if(lineCountInTraverse > 20 && !Const.subscribe){
                                arcnt = lineCountInTraverse;
                                return null;
                            }

                            //close the previous traverse and start the new one
                            if(!getArea(true)) return null;
                            // A false result from getArea means the traverse limit was reached,
                            // and returning null ends the pass.
                            New = false;
                        }else{
                            //this is a traverse because it is the first line to be read
                            outer.travTitle = lineArray[i].toUpperCase();
                            // A title at index 0 opens the first traverse; getArea writes every
                            // later title.
                            outputBuilder.append(space);
                            outputBuilder.append(Bold(new StringBuffer().append(lineArray[i].toUpperCase()).append("\n").toString(),lineArray[i].length()));
                        }
                    }else{
                        //split the line into [0] = station, [1] = easting, [2] = northing
                        lineCountInTraverse++;
                        // Fields are [0] station, [1] easting, [2] northing; fewer than three
                        // fields throw and end the pass with the index and message.
                        parts = lineArray[i].split(",");
                        // stationNames keeps any "<c>" prefix, so it can be told apart later,
                        // while stations carries the name shown in the table.
                        stationNames[i] = stations[i] = parts[0];
                        eastings[i] = parts[1];
                        northings[i] = parts[2];

                        if(stations[i].startsWith("<c>"))
                            stations[i] = stations[i].trim().substring(3).trim();

                        // Only points without "<c>" can be the start or last station, so "<c>"
                        // points never decide whether a traverse is closed.
                        if(!lineArray[i].startsWith("<c>")){
                            lastStationName = stationNames[i];
                            lastStn = i;
                        }
                        // startStn 0 means no start yet in this traverse; getArea resets it to 0
                        // when a new traverse begins.
                        if(startStn == 0 && !lineArray[i].startsWith("<c>")){
                            startStationName = stationNames[i];
                            startStn = i;
                        }

                        //first point of the traverse: write the table header
                        if(lineCountInTraverse == 1 ){
                            // Kept so getArea can record the index before the first point, which
                            // is this traverse's title, in startAr.
                            firstTraverseIndex = i;
                            //get the maximum width of each column so the columns align
                            columnWidths = checkLength(i);
                            // Each name is padded to its column width by format, so the row lines
                            // up with the value rows below.
                            String header = new StringBuffer()
                                .append(outer.format("STN FROM",columnWidths[0]))
                                .append(outer.format("BEARING",columnWidths[1]))
                                .append(outer.format("DISTANCE",columnWidths[2]))
                                .append(outer.format("DN",columnWidths[3]))
                                .append(outer.format("DE",columnWidths[4]))
                                .append(outer.format("NORTHINGS",columnWidths[5]))
                                .append(outer.format("EASTINGS",columnWidths[6]))
                                .append(outer.format("STN TO",columnWidths[7])).toString();

                            //blank columns before the first coordinate
                            String blank = new StringBuffer()
                                .append(outer.format(" ",columnWidths[0]))
                                .append(outer.format(" ",columnWidths[1]))
                                .append(outer.format(" ",columnWidths[2]))
                                .append(outer.format(" ",columnWidths[3]))
                                .append(outer.format(" ",columnWidths[4])).toString();

                            // The first point has no incoming leg, so its row leaves the five leg
                            // columns blank and shows only its coordinates in red.
                            Spannable northEast = Color(new StringBuffer().append(outer.format(northings[i],columnWidths[5])).append(outer.format(eastings[i],columnWidths[6])).toString(),Color.RED);
                            String stn_to = outer.format(stations[i],columnWidths[7]);
                            // line (dashes) separates rows and line1 (em dashes) frames the table;
                            // both match the header length.
                            line = outer.formatInCr("-",header.length());
                            line1 = outer.formatInCr("\u2014",header.length());

                            // A "<c>" point gets a bare newline instead of a dashed separator
                            // below its row.
                            String blankSpace = "\n";
                            if(!lineArray[i].startsWith("<c>"))
                                blankSpace = new StringBuffer().append(space).append(line).append(space).append("\n").toString();

                            // Writes frame, bold header, frame, then the first point's row.
                            outputBuilder.append(space);
                            outputBuilder.append(new StringBuffer().append(line1).append("\n").toString());
                            outputBuilder.append(space);
                            outputBuilder.append(Bold(new StringBuffer().append(header).append("\n").toString(),header.length()));
                            outputBuilder.append(space);
                            outputBuilder.append(new StringBuffer().append(line1).append("\n").toString());
                            outputBuilder.append(space);
                            outputBuilder.append(blank);
                            outputBuilder.append(northEast);
                            outputBuilder.append(new StringBuffer().append(stn_to).append("\n").append(blankSpace).toString());
                        }

                        //calculate bearing, distance, DN and DE
                        if(lineCountInTraverse > 1){
                            //delta northing and delta easting: present line minus previous line
                            deltaNorthing = Math.round((new Double(northings[i]) - new Double(northings[previousIndex])) * 1000.0)/1000.0;
                            // DN and DE are rounded to 3 decimals, so later sums and distances use
                            // millimetre values; for DN 3.000 and DE 4.000 the distance is 5.000.
                            de = Math.round((new Double(eastings[i]) - new Double(eastings[previousIndex])) * 1000.0)/1000.0;

                            //calculate distance with both delta northing and easting
                            distance = Math.round(Math.sqrt((deltaNorthing * deltaNorthing) + (de * de)) * 1000.0)/1000.0;

                            //format to 3 decimal places
                            decimalFormat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
                            // Locale.US forces a dot as decimal separator, so the values stay
                            // parsable by new Double later.
                            deltaEasting = decimalFormat.format(de);
                            deltaNorthingText = decimalFormat.format(deltaNorthing);
                            deltaDistance = decimalFormat.format(distance);
                            northings[i] = decimalFormat.format(new Double(northings[i]));
                            eastings[i] = decimalFormat.format(new Double(eastings[i]));

                            //bearing angle in radians brought into the right quadrant
                            bearingAngle = Math.atan(de/deltaNorthing);
                            // atan gives -90° to 90°. For DN -10 and DE 10, atan(-1) is -45°, plus
                            // 180° gives 135°; for DN 10 and DE -10, -45° plus 360° gives 315°.
                            if (deltaNorthing < 0 && de >= 0 ) bearingAngle = bearingAngle + pi;
                            if (deltaNorthing < 0 && de < 0 )  bearingAngle = bearingAngle + pi;
                            if (deltaNorthing >= 0 && de < 0 )  bearingAngle = bearingAngle + (2*pi);

                            // With DN 0, the division gives an infinity, so a due-east leg gives
                            // 090 and a due-west leg 270 after the shift.
                            bearingAngle = Math.abs(bearingAngle) * degreesPerRadian;

                            //split the bearing into degrees, minutes and seconds; example 013 47 22
                            decimalFormat = new DecimalFormat("000");
                            // Truncation keeps each part below its next unit, so 59.9 seconds
                            // print as 59 and never as 60.
                            decimalFormat.setRoundingMode(RoundingMode.DOWN);//always round down
                            // For DN 3 and DE 4 the angle is about 53.1301°: degrees 053, minutes
                            // 0.1301·60 = 7.806 → 07, seconds 0.806·60 = 48.4 → 48, giving "053 07
                            // 48".
                            bearingDegrees = decimalFormat.format(bearingAngle);
                            decimalFormat = new DecimalFormat("00");
                            decimalFormat.setRoundingMode(RoundingMode.DOWN);//always round down
                            bearingMinutes = decimalFormat.format((bearingAngle - new Double(bearingDegrees)) * 60);
                            bearingSeconds = decimalFormat.format(((bearingAngle - new Double(bearingDegrees)) * 60 - new Double(bearingMinutes)) * 60);

                            //combine the bearing to form one bearing text
                            bearingText = new StringBuffer().append(bearingDegrees).append(" ").append(bearingMinutes).append(" ").append(bearingSeconds).toString();

                            //add to the traverse sums
                            if(!lineArray[previousIndex].startsWith("<c>"))
                                IncrMnt();

                            // Rows after a point without "<c>" get a dashed separator line.
                            String blankSpace = "\n";
                            if(!lineArray[i].startsWith("<c>"))
                                blankSpace = new StringBuffer().append(space).append(line).append(space).append("\n").toString();

                            // The row shows the leg from the previous station: bearing, distance,
                            // DN, DE, then the new point's coordinates in red and its station.
                            outputBuilder.append(space);
                            outputBuilder.append(new StringBuffer()
                                .append(outer.format(stations[previousIndex], columnWidths[0]))
                                .append(outer.format(bearingText,columnWidths[1]))
                                .append(outer.format(deltaDistance,columnWidths[2]))
                                .append(outer.format(deltaNorthingText,columnWidths[3]))
                                .append(outer.format(deltaEasting,columnWidths[4])).toString());

                            outputBuilder.append(Color(new StringBuffer().append(outer.format(northings[i],columnWidths[5])).append(outer.format(eastings[i],columnWidths[6])).toString(),Color.RED));

                            // The last point of a traverse, shown by a following title or the end
                            // of the input, closes the table with an em-dash rule instead of a
                            // separator.
                            if(i<lineArray.length-1){
                                if(!lineArray[i + 1].contains(",")){
                                    outputBuilder.append(new StringBuffer().append(outer.format(stations[i], columnWidths[7])).append(space).append("\n").append(space).append(line1).append(space).append("\n").toString());
                                }else{
                                    outputBuilder.append(new StringBuffer().append(outer.format(stations[i], columnWidths[7])).append(space).append("\n").append(blankSpace).toString());
                                }
                            }else{
                                outputBuilder.append(new StringBuffer().append(outer.format(stations[i], columnWidths[7])).append(space).append("\n").append(space).append(line1).append(space).append("\n").toString());
                            }
                        }
                    }
                }
                // Closes the final traverse; its result is not checked since no further title
                // follows.
                getArea(false);
                // An empty result tells onPostExecute the pass finished without an error.
                return "";
            }catch(Exception e){return new StringBuffer().append(i).append(" ").toString() + e.getMessage();}
        }

        //add departure, latitude, distance and area terms of the present line to the traverse sums
        private void IncrMnt(){
            // A leg counts only when it ends after the start station and neither end is a "<c>"
            // point (the caller checks the earlier end), so legs to "<c>" points stay out of sums
            // and area.
            if((i > startStn) && !(lineArray[i].startsWith("<c>"))){
                // The sums parse the three-decimal texts, so they add exactly the values shown in
                // the rows.
                totalEasting = totalEasting + (new Double(deltaEasting));
                totalNorthing = totalNorthing + (new Double(deltaNorthingText));
                totalDistance = totalDistance + (new Double(deltaDistance));
                // one shoelace term, E(prev) × N(this) − E(this) × N(prev). For the square (0,0) →
                // (10,0) → (10,10) → (0,10) as (E,N), the legs give 0, 100 and 100, and getArea adds
                // the closing term back to the first point (0), so the sum is 200, twice the area.
                doubleAreaSum += (new Double(eastings[previousIndex])*new Double(northings[i]))-(new Double(eastings[i])*new Double(northings[previousIndex]));
            }
        }

        /**
         * Writes the closing block of the traverse in progress and, when newTraverse is true, the
         * title at index i and the reset for the next traverse; returns false only when the free
         * traverse limit stops the pass.
         */
        private boolean getArea(boolean newTraverse){
            // An empty accuracy means the traverse is open, since its start and last station names
            // differ.
            traverseAccuracy = "";
            // Equal station names mark a closed traverse; coordinates that differ at three
            // decimals then count as misclosure.
            if(startStationName.equals(lastStationName)){
                traverseAccuracy = "Traverse Accuracy: Accurate";
                //calculate traverse accuracy if it is not accurate
                DecimalFormat closeFormat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
                if(!closeFormat.format(new Double(eastings[startStn])).equals(closeFormat.format(new Double(eastings[lastStn]))) || !closeFormat.format(new Double(northings[startStn])).equals(closeFormat.format(new Double(northings[lastStn])))){
                    // For a misclosure of dE 0.03 and dN 0.04 over 500 m, the ratio is 500 / 0.05
                    // = 10000, "1:10000 (Third Order job I)".
                    traverseAccuracy = getAccuracy(totalNorthing,totalEasting,totalDistance);
                    //to know that this traverse needs bowditch adjustment
                    outer.bowditch_adj = true;
                    //then add the traverse title, accuracy of traverse and the line index before the traverse
                    outer.startAr.add(new StringBuffer().append(outer.travTitle).append(",").append(closure).append(",").append(firstTraverseIndex - 1).toString());
                }
            }

            // Thirty spaces give the area box a width when no accuracy line is shown.
            if(traverseAccuracy.isEmpty())
                traverseAccuracy = outer.format(" ",30);

            // This format uses the default locale, unlike the Locale.US formats used for the
            // coordinates.
            decimalFormat = new DecimalFormat("0.000");
            // the closing term takes the figure from the last point back to the first station.
            // The sign of the shoelace sum depends only on the direction of travel, so the
            // absolute value makes clockwise and anticlockwise traverses give the same area.
            // Halving turns the sum of 200 above into 100 m².
            doubleAreaSum += (new Double(eastings[lastStn])*new Double(northings[startStn]))-(new Double(eastings[startStn])*new Double(northings[lastStn]));
            doubleAreaSum = Math.abs(doubleAreaSum);
            // Halving the shoelace sum gives square metres; 100 m² shows as "100.000m²".
            areaMeters = new StringBuffer().append(decimalFormat.format(doubleAreaSum/2)).append("m\u00b2").toString();
            // Divides by the square metres in one acre and by 10000 for hectares, so 100 m² shows
            // as 0.025 acre and 0.010 he.
            areaAcres = new StringBuffer().append(decimalFormat.format((doubleAreaSum/2)/4046.85611888692098861814682660997)).append(" acre").toString();
            areaHectares = new StringBuffer().append(decimalFormat.format((doubleAreaSum/2)/10000)).append(" he").toString();
            // The area box is as wide as the accuracy text, so the rules and centred lines follow
            // its length.
            int length = traverseAccuracy.length();

            String line_ = outer.formatInCr("=",length);
            String line1_ = outer.formatInCr("\u2014", length);

            // The first element is the metre line centred in the box; the second is its left
            // padding, reused so the acre and hectare lines start in the same column.
            String[] s = outer.formatCenterArea(new StringBuffer().append(outer.format("Meter:",10)).append(areaMeters).toString(), length);
            outputBuilder.append(space);

            // The sum row fills only the first five columns: distance, DN and DE totals.
            String total = new StringBuffer()
                .append(outer.format("\u2211 = ",columnWidths[0]))
                .append(outer.format(" ",columnWidths[1]))
                .append(outer.format(decimalFormat.format(totalDistance),columnWidths[2]))
                .append(outer.format(decimalFormat.format(totalNorthing),columnWidths[3]))
                .append(outer.format(decimalFormat.format(totalEasting),columnWidths[4])).toString();

            outputBuilder.append(Bold(total,total.length()));
            // A blank accuracy of spaces is left as is, so an open traverse gets no accuracy line.
            if(!traverseAccuracy.trim().isEmpty())
                traverseAccuracy = new StringBuffer().append("\n").append(space).append(traverseAccuracy).toString();
            // Block order: frame, accuracy, rule, "Area" heading, rule, metres, acres, hectares,
            // closing rule and blank lines before the next traverse.
            outputBuilder.append(new StringBuffer()
                .append("\n").append(space).append(line1).append("\n")
                .append(traverseAccuracy).append("\n")
                .append(space).append(line_).append("\n")
                .append(space).append(outer.formatCenter("Area",length)).append("\n")
                .append(space).append(line_).append("\n")
                .append(space).append(s[0]).append("\n")
                .append(space).append(s[1]).append(outer.format("Acre:",10)).append(areaAcres).append("\n")
                .append(space).append(s[1]).append(outer.format("Hectare:",10)).append(areaHectares).append("\n")
                .append(space).append(line1_).append("\n").append("\n").append("\n").append("\n").toString());

            //count the traverses
            if(newTraverse){
                // Counts each traverse closed at a following title, so the second such close stops
                // a free run.
                traverse++;
                //don't calculate if the number of traverses is equal to 2 and user is not subscribed
                if(traverse == 2 && !Const.subscribe)
                    return false;
                else{
                    // Here i indexes the title line that triggered the close, so it becomes the
                    // new title and is written in bold.
                    outputBuilder.append(space);
                    //then redefine the new traverse title
                    outer.travTitle = lineArray[i].toUpperCase();
                    outputBuilder.append(Bold(new StringBuffer().append(lineArray[i].toUpperCase()).append("\n").toString(),lineArray[i].length()));
                    // Resetting the stations, counters and sums makes the next traverse start
                    // clean; lastStn and startStn at 0 mean unset.
                    lastStn = 0;
                    startStn = 0;
                    lineCountInTraverse = 0;
                    doubleAreaSum = 0;
                    totalDistance = 0;
                    totalEasting = 0;
                    totalNorthing = 0;
                }
            }
            return true;
        }

        //get the output file path; if the path file doesn't exist, a default path in the app folder is stored
        private void process_file(){
            // The output path lives in a file in the app's files folder; the first run writes a
            // default under FileAction's app folder and later runs read it back with the
            // activity's ReadFile.
            File file = new File(getFilesDir(),"vlon_survey_output.txt");
            if(!file.exists()){
                getpath = new StringBuffer().append(FileAction.getAppFolder()).append("/back computation(output).txt").toString();
                FileAction.WriteFile(file,getpath);
            }else{
                getpath = ReadFile(file);
            }

            path.setText(getpath);
        }

        /**
         * Advances the horizontal bar with the index from doInBackground.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progress.setProgress(values[0]);
        }

        /**
         * Shows the report, then either the error, a free-limit message, or the adjustment
         * question.
         */
        @Override
        protected void onPostExecute(String result) {
            try{
                progress.dismiss();
                // Sets getpath and the path view before anything else, so save and share have a
                // path even after an error.
                process_file();
                // The text is shown even on error or early stop, so the user sees what was
                // computed; the watcher updates lineArray from it.
                txt.setText(outputBuilder);
                // Only a non-empty result is an error; null from a limit stop falls through to the
                // subscription checks.
                if(result != null && !result.isEmpty()){
                    Toast.makeText(outer,result,Toast.LENGTH_LONG).show();
                    return;
                }

                // After a stop at the second traverse, the last entry in lines is the title where
                // the pass stopped, so it is removed from the coordinates handed on.
                if(traverse >= 2 && !Const.subscribe){
                    FileAction.sub_dlg(new StringBuffer().append("Can't complete computation as more than 2 traverses is limited with your current subscription (FREE) status.").append("\n")
                        .append("To work with an unlimited coordinate traverses and access all premium packages, click on PROCEED button'").toString());
                    lines.remove(lines.size()-1);
                }else if(arcnt > 20 && !Const.subscribe){
                    FileAction.sub_dlg(new StringBuffer().append("These coordinates have more than 20 lines which is limited with your current subscription (FREE) status.").append("\n")
                        .append("To work with an unlimited coordinate lines and access all premium packages, click on PROCEED button'").toString());
                }else{
                    // adjustmentDlg shows a toast instead when startAr is empty, so this branch
                    // also runs for traverses without misclosure.
                    adjustmentDlg(new StringBuffer().append("Atleast a traverse is having a misclosure.").append("\n")
                        .append("Survey Soft will like to employ bowditch adjustment in the traverse(s).").toString());
                }
            }catch(Exception e){
                Toast.makeText(outer,e.getMessage(),Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the current lines, under a "National North" first line, to FileAction.openApp with the
     * package and activity names given.
     */
    private class plot extends AsyncTask<String, Void, String> {
        StringBuilder sb;
        private final output outer = output.this;
        ProgressDialog p = new ProgressDialog(outer);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            p.setMessage("Processing..");
            p.show();
        }

        /**
         * Runs off the main thread only to build the text; the hand-off happens in onPostExecute.
         */
        @Override
        protected String doInBackground(String... arg0) {
            sb = new StringBuilder();
            // Every entry of lines follows this first line, including the job text at its start.
            sb.append(new StringBuffer().append("National North").append("\n").toString());
            for(int i = 0; i < lines.size(); i++){
                sb.append(new StringBuffer().append(lines.get(i)).append("\n").toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            p.dismiss();
            // sb is read here after doInBackground has filled it.
            FileAction.openApp("pelraro.coordinate_plot", "pelraro.coordinate_plot.MainActivity", sb.toString(), outer);
        }
    }

    /**
     * Writes the shown text either as a text file (what "txt") or as a spreadsheet (any other
     * value) and reports the outcome in a toast.
     */
    private class saving extends AsyncTask<Void, Void, Void> {
        private final output outer = output.this;
        ProgressDialog progress = new ProgressDialog(outer);
        /**
         * Replaced by "saved", by FileAction.WriteFile's result, or by an exception message, and
         * shown when the task ends.
         */
        String saved = "Not saved";
        String what;

        saving(String what){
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

        /**
         * Each displayed line becomes a sheet row; lines with commas are split into cells, others
         * go whole into the first cell.
         */
        private void excel(){
            try{
                String text = txt.getText().toString();
                String[] rows = text.split("\n");
                excel sheet = new excel();
                sheet.initialise("Back computation");
                String sheetPath = path.getText().toString();
                // The sheet goes beside the shown path with its extension swapped for .xls; a path
                // without a dot makes substring throw and the message is shown.
                String xlsPath = new StringBuffer().append(sheetPath.substring(0, sheetPath.lastIndexOf("."))).append(".xls").toString();
                File file = new File(xlsPath);
                for(int i = 0; i < rows.length; i++){
                    sheet.row(i);
                    if(rows[i].contains(",")){
                        String[] cells = rows[i].split(",");
                        for(int c = 0; c < cells.length; c++){
                            sheet.cell(cells[c], c);
                        }
                    }else{
                        sheet.cell(rows[i], 0);
                    }
                }
                // saved becomes "saved" only after the file is written; any exception message
                // replaces it.
                sheet.save(file);
                saved = "saved";
            }catch(Exception e){
                saved = e.getMessage();
            }
        }

        /**
         * Writes the displayed text to the path shown, changing an .xls extension to .txt first.
         */
        private void txt(){
            try{
                String text = txt.getText().toString();
                getpath = path.getText().toString();
                if(getpath.endsWith(".xls")){
                    getpath = new StringBuffer().append(getpath.substring(0, getpath.lastIndexOf("."))).append(".txt").toString();
                }
                // FileAction.WriteFile's return value becomes the toast text.
                saved = FileAction.WriteFile(new File(getpath), text);
            }catch(Exception e){
                saved = e.getMessage();
            }
        }

        /**
         * Any value of what other than "txt" selects the spreadsheet path.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            if(what.equals("txt"))
                txt();
            else
                excel();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress.dismiss();
            // Shows getpath, which txt() may have switched to .txt.
            path.setText(getpath);
            Toast.makeText(outer,saved,Toast.LENGTH_LONG).show();
        }
    }

    //this method gets the length of the records and sets column size width
    private int[] checkLength(int index){
        // Scans the points of one traverse from index to the next title and returns the widest
        // text of each of the 8 columns plus 5, using the same leg values as the compute and
        // adjust tasks.
        lineArray = getIntent().getStringArrayExtra("computed");
        // The starting widths are the lengths of the header names, from "STN FROM" (8) to "STN TO"
        // (6), so a column is never narrower than its heading.
        int[] columnLength = {8,7,8,2,2,9,8,6};

        double deltaNorthing,
               de,
               distance,
               bearingAngle,
               totalEasting = 0,
               totalNorthing = 0,
               degreesPerRadian,
               pi,
               totalDistance = 0;

        String[] stations = new String[lineArray.length];
        String[] northings = new String[lineArray.length];
        String[] eastings = new String[lineArray.length];
        int LineCount = 0;

        pi = 4 * Math.atan(1);
        degreesPerRadian = 180/pi;
        // The scan ends at the next title or the end of the input, so only this traverse sets the
        // widths.
        for(int i = index;i<lineArray.length;i++){
            int previousIndex = i - 1;
            //the next traverse title ends the scan
            if(!lineArray[i].contains(","))
                break;

            // The first point only sets up the previous coordinates; widths are checked from the
            // second point on.
            LineCount++;
            String[] parts = lineArray[i].split(",");

            stations[i] = parts[0];
            eastings[i] = parts[1];
            northings[i] = parts[2];

            if(stations[i].startsWith("<c>"))
                stations[i] = stations[i].substring(3).trim();

            if(LineCount >1){
                deltaNorthing = Math.round((new Double(northings[i]) - new Double(northings[previousIndex])) * 1000.0)/1000.0;
                de = Math.round((new Double(eastings[i]) - new Double(eastings[previousIndex])) * 1000.0)/1000.0;

                //distance = square_root( (de ^ 2) + (deltaNorthing ^ 2))
                distance = Math.round(Math.sqrt((deltaNorthing * deltaNorthing) + (de * de)) * 1000.0)/1000.0;
                totalDistance = totalDistance + distance;

                // Rounding the running total to 3 decimals before each addition keeps floating
                // error from building up over many legs.
                totalNorthing = Math.round(totalNorthing * 1000.0)/1000.0;
                totalNorthing = totalNorthing + deltaNorthing;

                totalEasting = Math.round(totalEasting * 1000.0)/1000.0;
                totalEasting = totalEasting + de;

                String totalDistanceText = String.valueOf(Math.round(totalDistance * 1000.0) / 1000.0);

                DecimalFormat decimalFormat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
                String deltaEasting = decimalFormat.format(de);
                String deltaNorthingText = decimalFormat.format(deltaNorthing);
                String deltaDistanceText = decimalFormat.format(distance);

                northings[i] = decimalFormat.format(new Double(northings[i]));
                eastings[i] = decimalFormat.format(new Double(eastings[i]));

                bearingAngle = Math.atan(de/deltaNorthing);
                if (deltaNorthing < 0 && de > 0 ) bearingAngle = bearingAngle + pi;
                if (deltaNorthing < 0 && de < 0 )  bearingAngle = bearingAngle + pi;
                if (deltaNorthing > 0 && de < 0 )  bearingAngle = bearingAngle + (2*pi);

                bearingAngle = Math.abs(bearingAngle) * degreesPerRadian;

                DecimalFormat degreeFormat = new DecimalFormat("000");
                degreeFormat.setRoundingMode(RoundingMode.DOWN); //always round down
                String bearingDegrees = degreeFormat.format(bearingAngle);
                DecimalFormat minuteFormat = new DecimalFormat("00");
                minuteFormat.setRoundingMode(RoundingMode.DOWN);//always round down
                String bearingMinutes = minuteFormat.format((bearingAngle - new Double(bearingDegrees)) * 60);
                String bearingSeconds = minuteFormat.format(((bearingAngle - new Double(bearingDegrees)) * 60 - new Double(bearingMinutes)) * 60);

                String bearingText = new StringBuffer().append(bearingDegrees).append(" ").append(bearingMinutes).append(" ").append(bearingSeconds).toString();

                //keep the widest text of each column
                if(columnLength[0] < stations[previousIndex].length()) columnLength[0] = stations[previousIndex].length();
                if(columnLength[1] < bearingText.length()) columnLength[1] = bearingText.length();
                if(columnLength[2] < deltaDistanceText.length()) columnLength[2] = deltaDistanceText.length();
                if(columnLength[2] < totalDistanceText.length()) columnLength[2] = totalDistanceText.length();
                if(columnLength[3] < deltaNorthingText.length()) columnLength[3] = deltaNorthingText.length();
                // The totals are measured with the "00" truncating format, so only their integer
                // digits count toward the width.
                if(columnLength[3] < minuteFormat.format(totalNorthing).length()) columnLength[3] = minuteFormat.format(totalNorthing).length();
                if(columnLength[4] < deltaEasting.length()) columnLength[4] = deltaEasting.length();
                if(columnLength[4] < minuteFormat.format(totalEasting).length()) columnLength[4] = minuteFormat.format(totalEasting).length();
                if(columnLength[5] < northings[i].length()) columnLength[5] = northings[i].length();
                if(columnLength[6] < eastings[i].length()) columnLength[6] = eastings[i].length();
                if(columnLength[7] < stations[i].length()) columnLength[7] = stations[i].length();
            }
        }

        //add a margin of 5 to each column
        columnLength[0] = columnLength[0] + 5;
        // The margin of 5 adds to the one extra space format adds: with "DN" at width 2, format
        // pads to 8 characters.
        columnLength[1] = columnLength[1] + 5;
        columnLength[2] = columnLength[2] + 5;
        columnLength[3] = columnLength[3] + 5;
        columnLength[4] = columnLength[4] + 5;
        columnLength[5] = columnLength[5] + 5;
        columnLength[6] = columnLength[6] + 5;
        columnLength[7] = columnLength[7] + 5;

        // The array is indexed by column: station from, bearing, distance, DN, DE, northing,
        // easting, station to.
        return columnLength;
    }

    /**
     * Builds the "Traverse Accuracy: 1:ratio (order)" text, where the ratio is total distance over
     * the linear misclosure; it also stores the ratio in closure and sets bowditch_adj.
     */
    private String getAccuracy(double Northings, double Eastings,double totalDistance){
        String accuracy = "";
        // For total distance 500 and misclosure sums E 0.03 and N 0.04, the linear misclosure is
        // 0.05 and the ratio 10000.
        double value = totalDistance / Math.abs(Math.sqrt(Math.pow(Eastings, 2) + Math.pow(Northings, 2)));
        // The ratio is kept for getAccuracyBowditch and for the startAr entry made after this
        // call.
        closure = value;
        DecimalFormat sm = new DecimalFormat("#");
        String accuracy_value = sm.format(value);
        accuracy = new StringBuffer().append("Traverse Accuracy: 1:").append(accuracy_value).toString();
        bowditch_adj = true;

        // Bands: under 2500 resurvey, then 2500, 5000, 10000, 20000 and 50000 lower bounds, and
        // 100000 and above for first order; 10000 falls in Third Order job I.
        if(value<2500){
            accuracy = new StringBuffer().append(accuracy).append(" (Less than Fourth order job). Traverse needs resurvey").toString();
        }else{
            if(value>=2500&&value<5000){
                accuracy = new StringBuffer().append(accuracy).append(" (Fourth Order job)").toString();
            }
            if(value>=5000&&value<10000){
                accuracy = new StringBuffer().append(accuracy).append(" (Third Order job II)").toString();
            }
            if(value>=10000&&value<20000){
                accuracy = new StringBuffer().append(accuracy).append(" (Third Order job I)").toString();
            }
            if(value>=20000&&value<50000){
                accuracy = new StringBuffer().append(accuracy).append(" (Second Order job II)").toString();
            }
            if(value>=50000&&value<100000){
                accuracy = new StringBuffer().append(accuracy).append(" (Second Order job I)").toString();
            }
            if(value>=100000){
                accuracy = new StringBuffer().append(accuracy).append(" (First Order job)").toString();
            }
        }

        return accuracy;
    }

    //Method to show the bowditch or compass adjustment dialog
    private void showAdjustmentLayout(){
        // Shows the adjustment dialog for the traverse at the head of startAr, taking it off the
        // queue and setting closure and start for the adjust run the buttons start.
        try{
            AlertDialog dialog;
            dialog = new AlertDialog.Builder(output.this).create();
            // Not cancelable, so the user must pick adjust or cancel, and each path starts an
            // adjust run that continues the session.
            dialog.setCancelable(false);
            View view = getLayoutInflater().inflate(R.layout.bowditch_dlg, (ViewGroup) null);
            dialog.setView(view);
            //take the next traverse to adjust: title, accuracy and start index
            String[] listValue = startAr.get(0).split(",");
            // The second field is the ratio and the third the index where the adjust run should
            // begin.
            closure = new Double(listValue[1]);
            start = new Integer(listValue[2]);
            startAr.remove(0);
            // The session's first run starts at index 0, since outputText was cleared and all
            // traverses must be written again from the top.
            if(!firstAdj){
                start = 0;
                firstAdj = true;
            }

            TextView textLabel = (TextView) view.findViewById(R.id.tl);
            // getAccuracyBowditch reads closure, which was set just above.
            textLabel.setText(getAccuracyBowditch(listValue[0]));

            Button adjust = (Button) view.findViewById(R.id.adjust);
            Button cancel = (Button) view.findViewById(R.id.cancel);

            //add a click listener for running the bowditch adjustment
            adjust.setOnClickListener(new AdjustConfirmClickListener(dialog));

            //add a click listener for skipping the bowditch adjustment
            cancel.setOnClickListener(new AdjustCancelClickListener(dialog));

            CheckBox showFull = (CheckBox) view.findViewById(R.id.showFullAdjustment);
            // The boxes start from the stored flags, so a choice carries over to later dialogs.
            showFull.setChecked(showFullAdjustment);

            showFull.setOnCheckedChangeListener(new FullAdjustmentToggleListener());

            //apply all
            CheckBox apply_all = (CheckBox) view.findViewById(R.id.apply_all);
            // Checking this lets the coming run adjust all remaining queued traverses without
            // stopping.
            apply_all.setChecked(applyAll);

            apply_all.setOnCheckedChangeListener(new ApplyAllToggleListener());

            //show dialog
            dialog.show();
        }catch(Exception e){Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();}
    }

    /**
     * Starts the adjust run with correction turned on.
     */
    class AdjustConfirmClickListener implements View.OnClickListener {
        private final AlertDialog dialog;

        AdjustConfirmClickListener(AlertDialog dialog){
            this.dialog = dialog;
        }
        @Override
        public void onClick(View v) {
            try{
                //dismiss the view
                dialog.dismiss();
                // From now on, back returns the adjusted coordinates through getData.
                replaceAdjustment = true;
                new adjust("adjust").execute();
            }catch(Exception e){
            }
        }
    }

    /**
     * Starts the same run with an empty adj, which writes this traverse unadjusted and still
     * continues through the input.
     */
    class AdjustCancelClickListener implements View.OnClickListener {
        private final AlertDialog dialog;

        AdjustCancelClickListener(AlertDialog dialog){
            this.dialog = dialog;
        }
        @Override
        public void onClick(View v) {
            try{
                //dismiss the view
                dialog.dismiss();
                // An empty adj makes stop and contd write the unadjusted tables.
                new adjust("").execute();
            }catch(Exception e){
            }
        }
    }

    /**
     * Builds the dialog text from title and closure: a "None" order below
     * Const.JOB_ORDER_VALUE[5], otherwise the order picked by the closure band; a closure of 0
     * gives an empty text.
     */
    private String getAccuracyBowditch(String title){
        String accuracy = "";
        // The ratio "#" format rounds to whole numbers, so 10000.4 shows as 1:10000.
        if(Math.abs(closure) >0){
            DecimalFormat sm = new DecimalFormat("#");
            String accuracy_value = sm.format(closure);
            String resurveyNote = "If you wish to work with a higher accuracy then cancel and go for a resurvey.";

            if(closure < Const.JOB_ORDER_VALUE[5]){
                accuracy = new StringBuffer()
                    .append(title).append("\n")
                    .append("\n")
                    .append("This traverse did not close. The following details are to be noted.")
                    .append("\n")
                    .append("Ajustment method: Bowditch adjustment")
                    .append("\n")
                    .append("Minimum accuracy: 1:2500")
                    .append("\n")
                    .append("Traverse accuracy: 1:")
                    .append(accuracy_value)
                    .append("\n")
                    .append("Order of job: None")
                    .append("\n")
                    .append("Details: This traverse is not within any order of job as it is below the minimum acceptable misclosure or accuracy therefore traverse needs to be resurveyed. If you feel otherwise you can cancel or adjust anyway.")
                    .toString();
            }else{
                // Maps the band to a Const array index: 2500–5000 → 5, 5000–10000 → 4, 10000–20000
                // → 3, 20000–50000 → 2, 50000–100000 → 1, and 100000 or more → 0; a closure of
                // 12000 gives 3.
                int flag = 0;
                if(closure>=2500 && closure<5000){
                    flag = 5;
                }
                if(closure>=5000 && closure<10000){
                    flag = 4;
                }
                if(closure>=10000 && closure<20000){
                    flag = 3;
                }
                if(closure>=20000 && closure<50000){
                    flag = 2;
                }
                if(closure>=50000 && closure<100000){
                    flag = 1;
                }

                // The top band drops the resurvey note.
                if(closure>=100000){
                    resurveyNote = "";
                    flag = 0;
                }

                accuracy = new StringBuffer()
                    .append(title).append("\n")
                    .append("\n").append("This traverse did not close.").append("\n")
                    .append("The following details are to be noted.").append("\n")
                    .append("\n").append("Ajustment method: Bowditch adjustment").append("\n")
                    .append("Minimum accuracy: 1:2500").append("\n").append("Traverse accuracy: 1:")
                    .append(accuracy_value).append("\n").append("Order of job: ")
                    .append(Const.JOB_ORDER_NAME[flag])
                    .append("; 1:").append(Const.JOB_ORDER_VALUE[flag])
                    .append(" ").append(Const.JOB_ORDER_INTERVAL[flag])
                    .append("\n")
                    .append("Details: This traverse will be adjusted with a ").append(Const.JOB_ORDER_NAME[flag])
                    .append(" since the acceptable misclosure or accuracy falls within this order. ").toString();
                // The resurvey note is appended after the order details.
                accuracy = new StringBuffer().append(accuracy).append(resurveyNote).toString();
            }
        }

        return accuracy;
    }

    /**
     * Red and bold over the whole text; exclusive-exclusive spans do not spread to text added at
     * either end.
     */
    private Spannable ColorBold(String string,int color){
        Spannable spannableString = new SpannableString(string);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, string.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD),0, string.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Colours the whole text, used for the coordinate columns.
     */
    private Spannable Color(String string,int color){
        Spannable spannableString = new SpannableString(string);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, string.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Bolds only the first length characters, so a title plus "\n" can be bold without its
     * newline; length must not exceed the text.
     */
    public Spannable Bold(String string,int length){
        Spannable spannableString = new SpannableString(string);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD),0, length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    //pad the string with spaces to fill the given column width
    private String format(String string,int column){
        // Pads text to column width plus one: "DN" at width 7 gets 6 spaces (diff 5, loop 0..5).
        // Text at or over the width gets no padding at all.
        String space ="";
        int diff = column - string.length();
        if(diff > 0){
            for(int g = 0; g <= diff;g++){
                space = new StringBuffer().append(space).append(" ").toString();
            }
        }
        return new StringBuffer().append(string).append(space).toString();
    }

    //repeat the given string the given number of times
    private String formatInCr(String _string,int column){
        // Repeats the text column times; column 0 or less gives an empty text.
        String string = "";
        for(int g = 0; g <column;g++){
            string = new StringBuffer().append(string).append(_string).toString();
        }
        return string;
    }

    //center the string within the given width; also returns the left padding
    private String[] formatCenterArea(String _string,int column){
        // Centres text in column - 1 characters: for width 30 and text 20, diff 10 gives 4 spaces
        // left and 5 right; an odd diff of 9 gives 4 on each side.
        String space ="";
        String space_ ="";
        int diff = column - _string.length();

        String item_ ="";
        if(diff > 0){
            if((diff % 2) == 0){
                for(int g = 0; g < (diff / 2) - 1;g++){
                    space = new StringBuffer().append(space).append(" ").toString();
                    space_ = new StringBuffer().append(space_).append(" ").toString();
                }
                space_ = new StringBuffer().append(space_).append(" ").toString();
            }else{
                for(int g = 0; g < (diff / 2);g++){
                    space = new StringBuffer().append(space).append(" ").toString();
                    space_ = new StringBuffer().append(space_).append(" ").toString();
                }
            }
            item_= new StringBuffer().append(new StringBuffer().append(space).append(_string).toString()).append(space_).toString();
        }else item_= _string;

        String[] string= new String[2];
        string[0] = item_;
        // The left padding is returned too, so callers can indent later lines to match the centred
        // one.
        string[1] = space;
        return string;
    }

    //center the string within the given width
    private String formatCenter(String _string,int column){
        // Same centring as formatCenterArea, returning only the padded text; text at or over the
        // width is returned unchanged.
        String space ="";
        String space_ ="";
        int diff = column - _string.length();

        String item_ ="";
        if(diff > 0){

            if((diff % 2) == 0){
                for(int g = 0; g < (diff / 2) - 1;g++){
                    space = new StringBuffer().append(space).append(" ").toString();
                    space_ = new StringBuffer().append(space_).append(" ").toString();
                }
                space_ = new StringBuffer().append(space_).append(" ").toString();
            }else{
                for(int g = 0; g < (diff / 2);g++){
                    space = new StringBuffer().append(space).append(" ").toString();
                    space_ = new StringBuffer().append(space_).append(" ").toString();
                }
            }

            item_= new StringBuffer().append(new StringBuffer().append(space).append(_string).toString()).append(space_).toString();
        }else item_= _string;
        return item_;
    }

    /**
     * Reads a text file line by line and joins the lines with "\n" and no trailing newline; an
     * IOException is printed and whatever was read so far is returned.
     */
    public String ReadFile(File file){
        StringBuilder sb = new StringBuilder();
        try {
            FileInputStream fis = new FileInputStream(file);
            DataInputStream in = new DataInputStream(fis);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null){
                // The newline goes only between lines, so a one-line file gives its line alone.
                if(sb.toString().isEmpty())
                    sb.append(strLine);
                else
                    sb.append(new StringBuffer().append("\n").append(strLine).toString());
            }
            in.close();
        }catch (IOException e){
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Toggles the file menu; each time it is shown, the save, zoom and share buttons get fresh
     * listeners.
     */
    public void showSubMenu(){
        try{
            //this layout contains save, share, zoom and other options in the child view
            file_menu = (LinearLayout) findViewById(R.id.file_menu);
            // true means the menu is hidden now, so this call shows it and arms the next call to
            // hide it.
            if(showFileMenu == true){
                showFileMenu = false;
                file_menu.setVisibility(View.VISIBLE);
                save = (ImageView) findViewById(R.id.save);
                save.setOnClickListener(new SaveClickListener());
                ImageView zoom = (ImageView) findViewById(R.id.zoom);
                zoom.setOnClickListener(new ZoomToggleClickListener());
                ImageView share = (ImageView) findViewById(R.id.share);
                share.setOnClickListener(new ShareClickListener());
            }else{
                showFileMenu = true;
                file_menu.setVisibility(View.GONE);
            }
        }catch(Exception e){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One adjustment run over mStringArray from start. It writes each traverse either unadjusted
     * or Bowditch-corrected, rebuilds lines, and stops at the next queued traverse unless applyAll
     * is set, so onPostExecute can ask about it.
     */
    private class adjust extends AsyncTask<String, String, String> {

        String traverseAccuracy,
               bearingDegrees,
               bearingMinutes,
               bearingSeconds,
               areaMeters,
               areaAcres,
               areaHectares;
        /**
         * Indexed by point (stations, eastings, northings) or by the leg's starting point
         * (bearings and correctedBearings), so leg k runs from point k to point k + 1.
         */
        private String[] northings,
                         correctedBearings,
                         bearings,
                         eastings,
                         stations,
                         stationNames,
                         parts;

        /**
         * Per-leg arrays hold observed DN, DE and distance plus Bowditch corrections; per-point
         * arrays hold corrected coordinates; the sums cover only legs without "<c>" ends after the
         * start station.
         */
        private double deltaNorthings[],
                       deltaEastings[],
                       correctedDeltaEasting[],
                       correctedDeltaNorthing[],
                       correctedNorthings[],
                       correctedEastings[],
                       distances[],
                       totalEasting = 0,
                       totalNorthing = 0,
                       correctedTotalNorthing = 0,
                       correctedTotalEasting = 0,
                       doubleAreaSum = 0,
                       bearingAngle,
                       degreesPerRadian,
                       pi,
                       totalDistance = 0,
                       corrde[],
                       corrdn[];
        String deltaEasting,
               deltaNorthingText,
               totalDistanceText = "";
        private DecimalFormat decimalFormat;
        String deltaDistance;
        private String space = " ";
        private String adj;

        /**
         * Replaced by checkLength at each traverse's first point.
         */
        private int[] columnWidths = new int[]{15,15,15,15,15,15,15,15};
        /**
         * Loop index kept as a field so contd, getArea and the error text read it.
         */
        private int index = 0;

        /**
         * headerBuilder holds the job header (first run only) and the starting title; fullBuilder
         * and secondBuilder hold the two-half and plain table heads with the first point's row;
         * thirdBuilder holds the unadjusted leg rows. contd and stop choose which reach
         * outputBuilder.
         */
        private SpannableStringBuilder outputBuilder,
                                       secondBuilder,
                                       thirdBuilder,
                                       headerBuilder,
                                       fullBuilder;

        /**
         * startStn is -1 until a point without "<c>" is found; startX is the index of the title
         * line of the traverse being built, so the corrected rows start at startX + 1.
         */
        int lineCountInTraverse = 0,
            firstTraverseIndex = 1,
            previousIndex,
            startX,
            startStn = -1,
            lastStn = 0;
        private boolean New = false;
        /**
         * line and line1 are separators sized to the full two-half header, line2 and line3 to the
         * plain header.
         */
        private String line,
                       line1,
                       line2,
                       line3;

        /**
         * Raw point lines of the current traverse, added to lines when it is written unadjusted.
         */
        private ArrayList<String> adjustedLines;
        private final output outer = output.this;
        private ProgressDialog progress = new ProgressDialog(outer);

        /**
         * A non-empty adj applies the correction to misclosed traverses; an empty one writes every
         * traverse unadjusted.
         */
        adjust(String adj){
            this.adj = adj;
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
         * Writes the corrected rows from the first point after the title to the next title,
         * spreading the misclosure over the legs by distance, and adds each corrected point to
         * lines.
         */
        private void bowditch(int index){
            New = false;
            // The first point keeps its observed coordinates; each later point is the previous
            // corrected point plus the corrected leg.
            correctedEastings[index] = new Double(eastings[index]);
            correctedNorthings[index] = new Double(northings[index]);
            decimalFormat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
            int previousIndex;
            // The bound is the input length; the title check below ends the traverse earlier.
            for(int i = index;i<mStringArray.length;i++){
                previousIndex = i - 1;
                if(!lineArray[i].contains(","))
                    break;

                // The plain table uses the narrower separators built for its header.
                if(!showFullAdjustment){
                    line = line2;
                    line1 = line3;
                }

                // The start station keeps its observed coordinates, even when "<c>" points come
                // before it.
                if(i == startStn){
                    correctedEastings[i] = new Double(eastings[i]);
                    correctedNorthings[i] = new Double(northings[i]);
                }
                //format eastings and northings
                northings[i] = decimalFormat.format(new Double(northings[i]));
                eastings[i] = decimalFormat.format(new Double(eastings[i]));
                String northingText = outer.format(northings[i],columnWidths[5]);
                String eastingText = outer.format(eastings[i],columnWidths[6]);

                // The first point has no incoming leg, so only its coordinates are added to lines
                // below.
                if(i>index){
                    DecimalFormat format = new DecimalFormat("0.0000");
                    decimalFormat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
                    deltaEasting = decimalFormat.format(deltaEastings[previousIndex]);
                    deltaNorthingText = decimalFormat.format(deltaNorthings[previousIndex]);
                    deltaDistance = decimalFormat.format(distances[previousIndex]);
                    String deltaEast = deltaEasting;
                    String deltaNorth = deltaNorthingText;
                    String deString = " ";
                    String dnString = " ";

                    // Legs that end at or before the start station keep their observed bearing.
                    correctedBearings[previousIndex] = bearings[previousIndex];
                    // Correction = -misclosure × leg distance / total distance. For misclosure dE
                    // +0.03 and dN -0.04 over 500 m, a 100 m leg gets corrDE -0.006 and corrDN
                    // +0.008; over all legs the corrections cancel the misclosure.
                    if(i>startStn){
                        //bowditch corrections proportional to the line distance
                        corrde[previousIndex] = (-1 * (totalEasting * distances[previousIndex]) / totalDistance);
                        corrdn[previousIndex] = (-1 * (totalNorthing * distances[previousIndex]) / totalDistance);

                        // Corrected DE and DN are observed values plus their corrections.
                        correctedDeltaEasting[previousIndex] = deltaEastings[previousIndex] + corrde[previousIndex];
                        correctedDeltaNorthing[previousIndex] = deltaNorthings[previousIndex] + corrdn[previousIndex];

                        // Chaining from the previous corrected point brings the last point back
                        // onto the start for a closed traverse.
                        correctedEastings[i] = correctedEastings[previousIndex] + correctedDeltaEasting[previousIndex];
                        correctedNorthings[i] = correctedNorthings[previousIndex] + correctedDeltaNorthing[previousIndex];

                        northingText = decimalFormat.format(correctedNorthings[i]);
                        eastingText = decimalFormat.format(correctedEastings[i]);

                        deltaEast = decimalFormat.format(correctedDeltaEasting[previousIndex]);
                        deltaNorth = decimalFormat.format(correctedDeltaNorthing[previousIndex]);
                        deString = format.format(corrde[previousIndex]);
                        dnString = format.format(corrdn[previousIndex]);

                        // The corrected bearing uses the same quadrant shifts and truncation as
                        // the observed one.
                        bearingAngle = Math.atan(correctedDeltaEasting[previousIndex]/correctedDeltaNorthing[previousIndex]);

                        if (correctedDeltaNorthing[previousIndex] < 0 && correctedDeltaEasting[previousIndex] >= 0 ) bearingAngle = bearingAngle + pi;
                        if (correctedDeltaNorthing[previousIndex] < 0 && correctedDeltaEasting[previousIndex] < 0 )  bearingAngle = bearingAngle + pi;
                        if (correctedDeltaNorthing[previousIndex] >= 0 && correctedDeltaEasting[previousIndex] < 0 )  bearingAngle = bearingAngle + (2*pi);

                        bearingAngle = Math.abs(bearingAngle) * degreesPerRadian;

                        //split the bearing into degrees, minutes and seconds; example 013 47 22
                        decimalFormat = new DecimalFormat("000");
                        decimalFormat.setRoundingMode(RoundingMode.DOWN); //always round down
                        bearingDegrees = decimalFormat.format(bearingAngle);
                        decimalFormat = new DecimalFormat("00");
                        decimalFormat.setRoundingMode(RoundingMode.DOWN);//always round down
                        bearingMinutes = decimalFormat.format((bearingAngle - new Double(bearingDegrees)) * 60);
                        bearingSeconds = decimalFormat.format(((bearingAngle - new Double(bearingDegrees)) * 60 - new Double(bearingMinutes)) * 60);

                        //combine the bearing to form one bearing text
                        correctedBearings[previousIndex] = new StringBuffer().append(bearingDegrees).append(" ").append(bearingMinutes).append(" ").append(bearingSeconds).toString();

                        decimalFormat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
                        // Corrections not starting with "-" get an explicit "+" so both columns
                        // read as signed values.
                        if(!deString.startsWith("-"))
                            deString = "+" + deString;
                        else if(deString.equals("-0.000")){
                            deString = "+" + deString.substring(1);
                        }

                        if(!dnString.startsWith("-"))
                            dnString = "+" + dnString;
                        else if(dnString.equals("-0.000")){
                            dnString = "+" + dnString.substring(1);
                        }
                    }

                    // The two-half row shows the observed leg and point on the left and, in red,
                    // corrections, corrected bearing, DN, DE and coordinates on the right.
                    if(showFullAdjustment){
                        outputBuilder.append(space);
                        outputBuilder.append(new StringBuffer()
                            .append(outer.format(stations[previousIndex], columnWidths[0]))
                            .append(outer.format(bearings[previousIndex], columnWidths[1]))
                            .append(outer.format(deltaDistance, columnWidths[2]))
                            .append(outer.format(deltaNorthingText,columnWidths[3]))
                            .append(outer.format(deltaEasting,columnWidths[4]))
                            .append(outer.format(northings[i],columnWidths[5]))
                            .append(outer.format(eastings[i],columnWidths[6])).toString());

                        // The correction and bearing columns use the bearing column width,
                        // matching the header made with columnWidths[1].
                        outputBuilder.append(outer.Color(new StringBuffer()
                            .append(outer.format(dnString, columnWidths[1]))
                            .append(outer.format(deString, columnWidths[1]))
                            .append(outer.format(correctedBearings[previousIndex], columnWidths[1]))
                            .append(outer.format(deltaNorth,columnWidths[3]))
                            .append(outer.format(deltaEast,columnWidths[4]))
                            .append(outer.format(northingText,columnWidths[5]))
                            .append(outer.format(eastingText,columnWidths[6])).toString(),Color.RED));

                        String blankSpace_ = "";

                        // Rows are closed only after a start station has been found, and corrected
                        // totals cover only legs after it.
                        if(startStn != -1){
                            if(i >= startStn){
                                blankSpace_ = new StringBuffer().append(space).append(line).append(space).toString();
                                if(i > startStn){
                                    // These sums feed the corrected totals in getArea; for a
                                    // closed traverse they come out near zero.
                                    correctedTotalEasting = correctedTotalEasting + correctedDeltaEasting[previousIndex];
                                    correctedTotalNorthing = correctedTotalNorthing + correctedDeltaNorthing[previousIndex];
                                }
                            }
                            if(i<lineArray.length-1){
                                if(!lineArray[i + 1].contains(",")) {
                                    outputBuilder.append(new StringBuffer().append(outer.format(stations[i], columnWidths[7])).append(space).append("\n").append(space).append(line1).append(space).append("\n").toString());
                                }else{
                                    outputBuilder.append(new StringBuffer().append(outer.format(stations[i], columnWidths[7])).append(space).append("\n").append(blankSpace_).append("\n").toString());
                                }
                            }else{
                                outputBuilder.append(new StringBuffer().append(outer.format(stations[i], columnWidths[7])).append(space).append("\n").append(space).append(line1).append(space).append("\n").toString());
                            }
                        }

                    }else{
                        //single table with the corrected bearing and coordinates
                        outputBuilder.append(space);
                        // The plain table keeps the observed distance, DN and DE but shows the
                        // corrected bearing and coordinates.
                        outputBuilder.append(new StringBuffer()
                            .append(outer.format(stations[previousIndex], columnWidths[0]))
                            .append(outer.format(correctedBearings[previousIndex], columnWidths[1]))
                            .append(outer.format(deltaDistance, columnWidths[2]))
                            .append(outer.format(deltaNorthingText,columnWidths[3]))
                            .append(outer.format(deltaEasting,columnWidths[4])).toString());
                        outputBuilder.append(Color(new StringBuffer().append(outer.format(northingText,columnWidths[5])).append(outer.format(eastingText,columnWidths[6])).toString(),Color.RED));

                        String blankSpace_ = "";

                        if(startStn != -1){
                            if(i >= startStn){
                                blankSpace_ = new StringBuffer().append(space).append(line).append(space).toString();
                                if(i > startStn){
                                    correctedTotalEasting = correctedTotalEasting + correctedDeltaEasting[previousIndex];
                                    correctedTotalNorthing = correctedTotalNorthing + correctedDeltaNorthing[previousIndex];
                                }
                            }
                            if(i<lineArray.length-1){
                                if(!lineArray[i + 1].contains(",")) {
                                    outputBuilder.append(new StringBuffer().append(outer.format(stations[i], columnWidths[7])).append(space).append("\n").append(space).append(line1).append(space).append("\n").toString());
                                }else{
                                    outputBuilder.append(new StringBuffer().append(outer.format(stations[i], columnWidths[7])).append(space).append("\n").append(blankSpace_).append("\n").toString());
                                }
                            }else{
                                outputBuilder.append(new StringBuffer().append(outer.format(stations[i], columnWidths[7])).append(space).append("\n").append(space).append(line1).append(space).append("\n").toString());
                            }
                        }
                    }
                }
                // Points after the start station go into lines with corrected coordinates, others
                // with observed ones; stationNames keeps any "<c>" prefix.
                outer.lines.add(new StringBuffer().append(stationNames[i]).append(",").append(eastingText.trim()).append(",").append(northingText.trim()).toString());
            }
        }

        /**
         * Returns "" when the input is done, null when contd stops before the next queued
         * traverse, or "index: message" on an exception.
         */
        @Override
        protected String doInBackground(String... arg0) {
            try{
                adjustedLines = new ArrayList<String>();

                // Every run reads the same snapshot, starting at start.
                lineArray = mStringArray;
                stationNames = new String[lineArray.length];

                final int length = lineArray.length;
                space = outer.formatInCr(space,new StringBuffer().append("").append(length).toString().length() + 5);

                stations = new String[length];
                eastings = new String[length];
                northings = new String[length];

                correctedEastings = new double[length];
                correctedNorthings = new double[length];

                // Leg arrays have one slot fewer than points, since leg k starts at point k.
                bearings = new String[length - 1];
                correctedBearings = new String[length - 1];
                distances = new double[length - 1];
                deltaEastings = new double[length - 1];
                deltaNorthings = new double[length - 1];
                correctedDeltaEasting = new double[length - 1];
                correctedDeltaNorthing = new double[length - 1];

                corrdn = new double[length - 1];
                corrde = new double[length - 1];

                outputBuilder = new SpannableStringBuilder();
                fullBuilder = new SpannableStringBuilder();
                secondBuilder = new SpannableStringBuilder();
                thirdBuilder = new SpannableStringBuilder();
                headerBuilder = new SpannableStringBuilder();

                totalDistance = 0;
                pi = 4 * Math.atan(1);
                degreesPerRadian = 180/pi;
                // The first traverse of this run starts at the title at start.
                startX = start;

                // The job header is built once per session, since outputText keeps the earlier
                // runs.
                if(!headerAdded){
                    headerAdded = true;
                    String[] jobLines = job.split("\n");

                    headerBuilder.append(new StringBuffer().append("\n").append("\n").append(space).toString());
                    headerBuilder.append(Bold(jobLines[0],5));
                    headerBuilder.append("\n");

                    headerBuilder.append(space);
                    headerBuilder.append(Bold(jobLines[1],16));
                    // This adds the job text as the first entry of lines, which getData skips.
                    outer.lines.add(jobLines[1].substring(jobLines[1].lastIndexOf(": ") + 2));
                    headerBuilder.append("\n");

                    headerBuilder.append(space);
                    headerBuilder.append(Bold(jobLines[2], 8));
                    headerBuilder.append(new StringBuffer().append("\n").append("\n").append("\n").toString());
                }

                // The loop variable is the field index, read by contd and getArea.
                for(index = start;index<lineArray.length;index++){
                    previousIndex = index - 1;

                    //a line without a comma is a traverse title
                    if(!lineArray[index].contains(",")){
                        // contd closes the traverse before this title; false means the next queued
                        // traverse starts here and this run ends.
                        if(!contd())
                            return null;
                    }else{
                        // Kept so the traverse can be written to lines as raw input if it is not
                        // adjusted.
                        adjustedLines.add(lineArray[index]);
                        lineCountInTraverse++;
                        //split the line into [0] = station, [1] = easting, [2] = northing
                        parts = lineArray[index].split(",");
                        stationNames[index] = stations[index] = parts[0];
                        eastings[index] = parts[1];
                        northings[index] = parts[2];

                        if(stations[index].startsWith("<c>"))
                            stations[index] = stations[index].substring(3).trim();

                        // lastStn follows the last point without "<c>", which stop and contd
                        // compare with the start station.
                        if(!lineArray[index].startsWith("<c>")){
                            lastStn = index;
                        }
                        // Only the first point without "<c>" becomes the start station of this
                        // traverse.
                        if(startStn == -1){
                            if(!lineArray[index].startsWith("<c>"))
                                startStn = index;
                        }
                        //first point of the traverse: build the table headers
                        if(lineCountInTraverse == 1){
                            //get the maximum width of each column so the columns align
                            columnWidths = outer.checkLength(index);
                            //header of the full adjustment table
                            String header = new StringBuffer()
                                .append(outer.format("STN FROM",columnWidths[0]))
                                .append(outer.format("BEARING",columnWidths[1]))
                                .append(outer.format("DISTANCE",columnWidths[2]))
                                .append(outer.format("DN",columnWidths[3]))
                                .append(outer.format("DE",columnWidths[4]))
                                .append(outer.format("NORTHINGS",columnWidths[5]))
                                .append(outer.format("EASTINGS",columnWidths[6]))
                                .append(outer.format("CORR(DN)",columnWidths[1]))
                                .append(outer.format("CORR(DE)",columnWidths[1]))
                                .append(outer.format("BEARING",columnWidths[1]))
                                .append(outer.format("DN",columnWidths[3]))
                                .append(outer.format("DE",columnWidths[4]))
                                .append(outer.format("NORTHINGS",columnWidths[5]))
                                .append(outer.format("EASTINGS",columnWidths[6]))
                                .append(outer.format("STN TO",columnWidths[7])).toString();

                            // First row of the two-half table: blank leg columns, then the first
                            // point's observed coordinates.
                            String blank2 = new StringBuffer()
                                .append(outer.format(" ",columnWidths[0]))
                                .append(outer.format(" ",columnWidths[1]))
                                .append(outer.format(" ",columnWidths[2]))
                                .append(outer.format(" ",columnWidths[3]))
                                .append(outer.format(" ",columnWidths[4]))
                                .append(outer.format(northings[index],columnWidths[5]))
                                .append(outer.format(eastings[index],columnWidths[6])).toString();

                            // The right half of the first row repeats the first point's
                            // coordinates in red after blank correction and leg columns.
                            Spannable northEast = outer.Color(new StringBuffer()
                                .append(outer.format(" ", columnWidths[1]))
                                .append(outer.format(" ", columnWidths[1]))
                                .append(outer.format(" ", columnWidths[1]))
                                .append(outer.format(" ",columnWidths[3]))
                                .append(outer.format(" ", columnWidths[4]))
                                .append(outer.format(northings[index],columnWidths[5]))
                                .append(outer.format(eastings[index],columnWidths[6])).toString(),Color.RED);
                            String stn_to = outer.format(stations[index],columnWidths[7]);

                            // Caption row that places "UNADJUSTED" over the observed columns and
                            // "ADJUSTED" over the corrected ones.
                            String blank3 = new StringBuffer()
                                .append(outer.format(" ", columnWidths[0]))
                                .append(outer.format(" ", columnWidths[1]))
                                .append(outer.format(" ", columnWidths[2]))
                                .append(outer.formatCenter("UNADJUSTED", columnWidths[3] + 4))
                                .append(outer.format(" ", columnWidths[4] - 3))
                                .append(outer.format(" ", columnWidths[5]))
                                .append(outer.format(" ",columnWidths[6]))
                                .append(outer.format(" ",columnWidths[1]))
                                .append(outer.format(" ",columnWidths[1]))
                                .append(outer.format(" ",columnWidths[1]))
                                .append(outer.formatCenter("ADJUSTED", columnWidths[2] + 4)).toString();
                            // Separators sized to the two-half header; line2 and line3 below size
                            // the plain header.
                            line = outer.formatInCr("-",header.length());
                            line1 = outer.formatInCr("\u2014",header.length());

                            String blankSpace = "\n";
                            if(!lineArray[index].startsWith("<c>"))
                                blankSpace = new StringBuffer().append(space).append(line).append(space).append("\n").toString();

                            // The full table head is built ahead of time and written only when
                            // this traverse is adjusted with showFullAdjustment on.
                            fullBuilder.append(space);
                            fullBuilder.append(new StringBuffer().append(line1).append("\n").toString());

                            fullBuilder.append(space);
                            fullBuilder.append(outer.Bold(blank3,blank3.length()));

                            fullBuilder.append("\n");
                            fullBuilder.append(space);
                            fullBuilder.append(Bold(new StringBuffer().append(header).append("\n").toString(),header.length()));

                            fullBuilder.append(space);
                            fullBuilder.append(new StringBuffer().append(line1).append("\n").toString());

                            fullBuilder.append(space);
                            fullBuilder.append(blank2);

                            fullBuilder.append(northEast);
                            fullBuilder.append(new StringBuffer().append(stn_to).append("\n").append(blankSpace).toString());

                            //header of the plain table
                            header = new StringBuffer()
                                .append(outer.format("STN FROM",columnWidths[0]))
                                .append(outer.format("BEARING",columnWidths[1]))
                                .append(outer.format("DISTANCE",columnWidths[2]))
                                .append(outer.format("DN",columnWidths[3]))
                                .append(outer.format("DE",columnWidths[4]))
                                .append(outer.format("NORTHINGS",columnWidths[5]))
                                .append(outer.format("EASTINGS",columnWidths[6]))
                                .append(outer.format("STN TO",columnWidths[7])).toString();

                            //blank columns before the first coordinate
                            blank2 = new StringBuffer()
                                .append(outer.format(" ",columnWidths[0]))
                                .append(outer.format(" ",columnWidths[1]))
                                .append(outer.format(" ",columnWidths[2]))
                                .append(outer.format(" ",columnWidths[3]))
                                .append(outer.format(" ",columnWidths[4])).toString();

                            // Rebuilds the first row for the plain table head kept in
                            // secondBuilder.
                            northEast = Color(new StringBuffer().append(outer.format(northings[index],columnWidths[5])).append(outer.format(eastings[index],columnWidths[6])).toString(),Color.RED);
                            stn_to = outer.format(stations[index],columnWidths[7]);
                            // line2 and line3 are also used for the unadjusted rows in
                            // thirdBuilder.
                            line2 = outer.formatInCr("-",header.length());
                            line3 = outer.formatInCr("\u2014",header.length());

                            String blankSpace_ = "\n";
                            if(!lineArray[index].startsWith("<c>"))
                                blankSpace_ = new StringBuffer().append(space).append(line2).append(space).append("\n").toString();

                            // secondBuilder serves as the head of both the unadjusted table and
                            // the plain corrected table.
                            secondBuilder.append(space);
                            secondBuilder.append(new StringBuffer().append(line3).append("\n").toString());

                            secondBuilder.append(space);
                            secondBuilder.append(Bold(new StringBuffer().append(header).append("\n").toString(),header.length()));

                            secondBuilder.append(space);
                            secondBuilder.append(new StringBuffer().append(line3).append("\n").toString());

                            secondBuilder.append(space);
                            secondBuilder.append(blank2);

                            secondBuilder.append(northEast);
                            secondBuilder.append(new StringBuffer().append(stn_to).append("\n").append(blankSpace_).toString());
                        }

                        //calculate bearing, distance, DN and DE
                        if(lineCountInTraverse > 1){
                            //delta northing and delta easting: present line minus previous line
                            deltaNorthings[previousIndex] = Math.round((new Double(northings[index]) - new Double(northings[previousIndex])) * 1000.0)/1000.0;
                            // Observed DN and DE are stored at the leg's starting point, as in the
                            // compute task, rounded to 3 decimals.
                            deltaEastings[previousIndex] = Math.round((new Double(eastings[index]) - new Double(eastings[previousIndex])) * 1000.0)/1000.0;

                            //calculate distance with both delta northing and easting
                            distances[previousIndex] = Math.round(Math.sqrt((deltaNorthings[previousIndex] * deltaNorthings[previousIndex]) + (deltaEastings[previousIndex] * deltaEastings[previousIndex])) * 1000.0)/1000.0;

                            decimalFormat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
                            deltaEasting = decimalFormat.format(deltaEastings[previousIndex]);
                            deltaNorthingText = decimalFormat.format(deltaNorthings[previousIndex]);
                            deltaDistance = decimalFormat.format(distances[previousIndex]);
                            northings[index] = decimalFormat.format(new Double(northings[index]));
                            eastings[index] = decimalFormat.format(new Double(eastings[index]));

                            //bearing angle in radians brought into the right quadrant
                            bearingAngle = Math.atan(deltaEastings[previousIndex]/deltaNorthings[previousIndex]);
                            // atan gives −90° to 90°. A negative DN adds 180°, and a non-negative DN
                            // with a negative DE adds 360°.
                            if (deltaNorthings[previousIndex] < 0 && deltaEastings[previousIndex] >= 0 ) bearingAngle = bearingAngle + pi;
                            if (deltaNorthings[previousIndex] < 0 && deltaEastings[previousIndex] < 0 )  bearingAngle = bearingAngle + pi;
                            if (deltaNorthings[previousIndex] >= 0 && deltaEastings[previousIndex] < 0 )  bearingAngle = bearingAngle + (2*pi);

                            bearingAngle = Math.abs(bearingAngle) * degreesPerRadian;

                            //split the bearing into degrees, minutes and seconds; example 013 47 22
                            decimalFormat = new DecimalFormat("000");
                            decimalFormat.setRoundingMode(RoundingMode.DOWN); //always round down
                            bearingDegrees = decimalFormat.format(bearingAngle);
                            decimalFormat = new DecimalFormat("00");
                            decimalFormat.setRoundingMode(RoundingMode.DOWN);//always round down
                            bearingMinutes = decimalFormat.format((bearingAngle - new Double(bearingDegrees)) * 60);
                            bearingSeconds = decimalFormat.format(((bearingAngle - new Double(bearingDegrees)) * 60 - new Double(bearingMinutes)) * 60);

                            //combine the bearing to form one bearing text
                            bearings[previousIndex] = new StringBuffer().append(bearingDegrees).append(" ").append(bearingMinutes).append(" ").append(bearingSeconds).toString();

                            // The sums skip legs with a "<c>" end and legs up to the start
                            // station, so they measure the misclosure of the main loop only.
                            if((index>startStn) && !(lineArray[index].startsWith("<c>")) && !(lineArray[previousIndex].startsWith("<c>"))){
                                totalDistance = totalDistance + distances[previousIndex];

                                // Rounding the running totals to 3 decimals before each addition
                                // stops float error from building up.
                                totalNorthing = Math.round(totalNorthing * 1000.0)/1000.0;
                                totalNorthing = totalNorthing + deltaNorthings[previousIndex];

                                totalEasting = Math.round(totalEasting * 1000.0)/1000.0;
                                totalEasting = totalEasting + deltaEastings[previousIndex];
                                totalDistanceText = String.valueOf(Math.round(totalDistance * 1000.0)/1000.0);
                            }

                            // Unadjusted rows are always built; contd and stop decide whether they
                            // are written.
                            thirdBuilder.append(space);
                            thirdBuilder.append(new StringBuffer()
                                .append(outer.format(stations[previousIndex], columnWidths[0]))
                                .append(outer.format(bearings[previousIndex], columnWidths[1]))
                                .append(outer.format(deltaDistance, columnWidths[2]))
                                .append(outer.format(deltaNorthingText,columnWidths[3]))
                                .append(outer.format(deltaEasting,columnWidths[4])).toString());
                            thirdBuilder.append(Color(new StringBuffer().append(outer.format(northings[index],columnWidths[5])).append(outer.format(eastings[index],columnWidths[6])).toString(),Color.RED));

                            String blankSpace_ = "\n";
                            if(!lineArray[index].startsWith("<c>"))
                                blankSpace_ = new StringBuffer().append(space).append(line2).append(space).append("\n").toString();

                            // The last point before a title or the end of the input closes the
                            // table with the em-dash rule.
                            if(index<lineArray.length-1){
                                if(!lineArray[index + 1].contains(",")) {
                                    thirdBuilder.append(new StringBuffer().append(outer.format(stations[index], columnWidths[7])).append(space).append("\n").append(space).append(line3).append(space).append("\n").toString());
                                }else{
                                    thirdBuilder.append(new StringBuffer().append(outer.format(stations[index], columnWidths[7])).append(space).append("\n").append(blankSpace_).toString());
                                }
                            }else{
                                thirdBuilder.append(new StringBuffer().append(outer.format(stations[index], columnWidths[7])).append(space).append("\n").append(space).append(line3).append(space).append("\n").toString());
                            }
                        }
                    }
                }

                // stop writes the final traverse, which has no following title to trigger contd.
                stop();
            }catch(Exception e){return new StringBuffer().append(index).append(": ").toString() + e.getMessage();}

            return "";
        }

        //write the last traverse, adjusted or not
        private void stop(){
            // Writes the final traverse of the run. The job header is written first if present;
            // with an empty adj, different start and last station names, or identical start and
            // last lines, the unadjusted tables are used; only same-named stations with differing
            // line text are corrected by bowditch.
            if(!(headerBuilder.toString().isEmpty()))
                outputBuilder.append(headerBuilder);

            // The cases follow the same rules contd uses for traverses closed at a title.
            if(adj.isEmpty()){
                outer.lines.addAll(adjustedLines);
                outputBuilder.append(secondBuilder);
                outputBuilder.append(thirdBuilder);
                getArea(false,false);
            }else if(!stations[startStn].equals(stations[lastStn])){
                outer.lines.addAll(adjustedLines);
                outputBuilder.append(secondBuilder);
                outputBuilder.append(thirdBuilder);
                getArea(false,false);
            }else if(!lineArray[startStn].equals(lineArray[lastStn])){
                if(showFullAdjustment)
                    outputBuilder.append(fullBuilder);
                else
                    outputBuilder.append(secondBuilder);
                // bowditch starts at the point after this traverse's title.
                bowditch(startX + 1);
                getArea(false,true);
            }else{
                outer.lines.addAll(adjustedLines);
                outputBuilder.append(secondBuilder);
                outputBuilder.append(thirdBuilder);
                getArea(false,false);
            }
        }

        //close the traverse before a title line; returns false when the next traverse needs its own adjustment dialog
        private boolean contd(){
            // A title after start closes the traverse in progress; the title at start itself only
            // opens the first traverse.
            if(index > start){
                if(!(headerBuilder.toString().isEmpty()))
                    outputBuilder.append(headerBuilder);
                boolean adjusted = false;
                // Correction applies only when adjusting, the start and last station names match
                // and their lines differ, so traverses without misclosure stay unadjusted.
                if(!adj.isEmpty()){
                    if(stations[startStn].equals(stations[lastStn]) && !lineArray[startStn].equals(lineArray[lastStn])){
                        if(showFullAdjustment)
                            outputBuilder.append(fullBuilder);
                        else
                            outputBuilder.append(secondBuilder);
                        // bowditch writes its rows and adds the corrected points to lines, so
                        // adjustedLines is not added here.
                        bowditch(startX + 1);
                        adjusted = true;
                    }else{
                        outputBuilder.append(secondBuilder);
                        outputBuilder.append(thirdBuilder);
                        outer.lines.addAll(adjustedLines);
                    }
                }else{
                    outputBuilder.append(secondBuilder);
                    outputBuilder.append(thirdBuilder);
                    outer.lines.addAll(adjustedLines);
                }
                // Writes the sums and area block and then this title, resetting the sums for the
                // traverse that follows.
                getArea(true,adjusted);
                // The title just written becomes the start of the next traverse's corrected rows.
                startX = index;
                // If the next queued traverse starts at this title and applyAll is off, the run
                // stops so onPostExecute can ask about it; the next run starts here with end set,
                // so the title is not written twice.
                if(!startAr.isEmpty()){
                    String[] listValue = startAr.get(0).split(",");
                    if(new Integer(listValue[2]) == index && !applyAll)
                        return false;
                }
                // Builders are cleared only when the run continues, so each traverse starts with
                // empty heads and rows.
                adjustedLines.clear();
                headerBuilder.clear();
                fullBuilder.clear();
                secondBuilder.clear();
                thirdBuilder.clear();
            }else if(!end){
                // Writes the starting title only on a session's first run; later runs begin at a
                // title the previous run already wrote.
                outer.lines.add(lineArray[index]);
                headerBuilder.append(space);
                headerBuilder.append(Bold(new StringBuffer().append(lineArray[index].toUpperCase()).append("\n").toString(),lineArray[index].length()));
            }
            // Start and last stations are cleared for the next traverse.
            startStn = -1;
            lastStn = 0;
            return true;
        }

        /**
         * Writes the sums, accuracy and area block of the traverse before index; with adjust set
         * it uses corrected coordinates and totals, and with newTraverse it writes the title at
         * index and clears the sums.
         */
        private void getArea(boolean newTraverse,boolean adjust){
            traverseAccuracy = "";
            decimalFormat = new DecimalFormat("0.000");

            // An adjusted traverse is reported as accurate, with its area from the corrected
            // coordinates.
            if(adjust){
                traverseAccuracy = "Traverse Accuracy: Accurate";
                calculateAreaBowditch();
            }else{
                // index - 1 is the last line before the title or the end of input; the traverse
                // counts as closed when its station name matches the start.
                if(stations[startStn].equals(stations[index-1])){
                    traverseAccuracy = "Traverse Accuracy: Accurate";

                    //calculate traverse accuracy if it is not accurate
                    if(!decimalFormat.format(new Double(eastings[startStn])).equals(decimalFormat.format(new Double(eastings[index-1]))) || !decimalFormat.format(new Double(northings[startStn])).equals(decimalFormat.format(new Double(northings[index-1])))){
                        // getAccuracy also updates the activity's closure and bowditch_adj.
                        traverseAccuracy = outer.getAccuracy(totalNorthing,totalEasting,totalDistance);
                    }
                }
                calculateArea();
            }

            // The shoelace sum's sign depends on the direction of travel, so the absolute value
            // gives the same area both ways.
            doubleAreaSum = Math.abs(doubleAreaSum);
            areaMeters = new StringBuffer().append(decimalFormat.format(doubleAreaSum/2)).append("m\u00b2").toString();
            areaAcres = new StringBuffer().append(decimalFormat.format((doubleAreaSum/2) / 4046.85611888692098861814682660997)).append("acre").toString();
            areaHectares = new StringBuffer().append(decimalFormat.format((doubleAreaSum/2)/10000)).append("he").toString();

            if(traverseAccuracy.isEmpty())
                traverseAccuracy = outer.format(" ",30);

            int length = traverseAccuracy.length();
            String line_ = outer.formatInCr("=",length);
            String line1_ = outer.formatInCr("\u2014",length);
            // The metre line is centred in the box, and its left padding also indents the acre and
            // hectare lines.
            String[] s = outer.formatCenterArea(new StringBuffer().append(outer.format("Meter:",10)).append(areaMeters).toString(), length);

            // The two-half layout puts observed totals in the left half and corrected totals in
            // the right.
            if(adjust){
                if(showFullAdjustment){
                    outputBuilder.append(space);
                    String total = new StringBuffer()
                        .append(outer.format("\u2211 = ",columnWidths[0]))
                        .append(outer.format(" ",columnWidths[1]))
                        .append(outer.format(totalDistanceText,columnWidths[2]))
                        .append(outer.format(decimalFormat.format(totalNorthing),columnWidths[3]))
                        .append(outer.format(decimalFormat.format(totalEasting),columnWidths[4]))
                        .append(outer.format(" ",columnWidths[5]))
                        .append(outer.format(" ",columnWidths[6]))
                        .append(outer.format(" ",columnWidths[1]))
                        .append(outer.format(" ",columnWidths[1]))
                        .append(outer.format(" ",columnWidths[1])).toString();
                    outputBuilder.append(Bold(total,total.length()));

                    // Absolute values keep a tiny negative residual from printing as "-0.000" in
                    // the corrected totals.
                    outputBuilder.append(outer.ColorBold(new StringBuffer().append(outer.format(decimalFormat.format(Math.abs(correctedTotalNorthing)),columnWidths[3])).append(outer.format(decimalFormat.format(Math.abs(correctedTotalEasting)),columnWidths[4])).toString(),Color.RED));

                    outputBuilder.append(new StringBuffer()
                        .append(space).append("\n").append(space).append(line1).append("\n")
                        .append("\n").append("\n").append(space).append(traverseAccuracy).append("\n")
                        .append(space).append(line_).append("\n")
                        .append(space).append(outer.formatCenter("Area",length)).append("\n")
                        .append(space).append(line_).append("\n")
                        .append(space).append(s[0]).append("\n")
                        .append(space).append(s[1]).append(outer.format("Acre:",10)).append(areaAcres).append("\n")
                        .append(space).append(s[1]).append(outer.format("Hectare:",10)).append(areaHectares).append("\n")
                        .append(space).append(line1_).append("\n").append("\n").append("\n").append("\n").toString());
                }else{
                    // The plain layout uses the narrower separators of its header.
                    line = line2;
                    line1 = line3;
                    outputBuilder.append(space);
                    String total = new StringBuffer()
                        .append(outer.format("\u2211 = ",columnWidths[0]))
                        .append(outer.format(" ",columnWidths[1]))
                        .append(outer.format(totalDistanceText,columnWidths[2]))
                        .append(outer.format(decimalFormat.format(correctedTotalNorthing),columnWidths[3]))
                        .append(outer.format(decimalFormat.format(correctedTotalEasting),columnWidths[4])).toString();
                    outputBuilder.append(Bold(total,total.length()));

                    if(!traverseAccuracy.trim().isEmpty())
                        traverseAccuracy = new StringBuffer().append("\n").append(space).append(traverseAccuracy).toString();

                    outputBuilder.append(new StringBuffer()
                        .append("\n").append(space).append(line1).append("\n")
                        .append(traverseAccuracy).append("\n")
                        .append(space).append(line_).append("\n")
                        .append(space).append(outer.formatCenter("Area",length)).append("\n")
                        .append(space).append(line_).append("\n")
                        .append(space).append(s[0]).append("\n")
                        .append(space).append(s[1]).append(outer.format("Acre:",10)).append(areaAcres).append("\n")
                        .append(space).append(s[1]).append(outer.format("Hectare:",10)).append(areaHectares).append("\n")
                        .append(space).append(line1_).append("\n").append("\n").append("\n").append("\n").toString());
                }
            }else{
                // Unadjusted blocks show the observed totals, which hold the misclosure.
                line = line2;
                line1 = line3;
                outputBuilder.append(space);
                String total = new StringBuffer()
                    .append(outer.format("\u2211 = ",columnWidths[0]))
                    .append(outer.format(" ",columnWidths[1]))
                    .append(outer.format(totalDistanceText,columnWidths[2]))
                    .append(outer.format(decimalFormat.format(totalNorthing),columnWidths[3]))
                    .append(outer.format(decimalFormat.format(totalEasting),columnWidths[4])).toString();
                outputBuilder.append(Bold(total,total.length()));

                if(!traverseAccuracy.isEmpty())
                    traverseAccuracy = new StringBuffer().append("\n").append(space).append(traverseAccuracy).toString();

                outputBuilder.append(new StringBuffer()
                    .append("\n").append(space).append(line1).append("\n")
                    .append(traverseAccuracy).append("\n")
                    .append(space).append(line_).append("\n")
                    .append(space).append(outer.formatCenter("Area",length)).append("\n")
                    .append(space).append(line_).append("\n")
                    .append(space).append(s[0]).append("\n")
                    .append(space).append(s[1]).append(outer.format("Acre:",10)).append(areaAcres).append("\n")
                    .append(space).append(s[1]).append(outer.format("Hectare:",10)).append(areaHectares).append("\n")
                    .append(space).append(line1_).append("\n").append("\n").append("\n").append("\n").toString());
            }

            // Writes the title at index as the next traverse's heading and adds it to lines.
            if (newTraverse){
                outer.lines.add(lineArray[index]);

                outputBuilder.append(space);
                outputBuilder.append(Bold(new StringBuffer().append(lineArray[index].toUpperCase()).append("\n").toString(),lineArray[index].length()));

                lineCountInTraverse = 0;
                doubleAreaSum = 0;
                totalDistance = 0;
                correctedTotalNorthing = correctedTotalEasting = totalEasting = totalNorthing = 0;
                // startStn 0 is overwritten with -1 by contd right after this returns.
                startStn = 0;
            }
        }

        //shoelace sum over consecutive points of the traverse
        private void calculateArea(){
            // shoelace sum over the points from the start station to the last point without "<c>",
            // closed back to the start station.
            for(int i=startStn+ 1;i<=lastStn;i++){
                // The sum uses the observed coordinates from the start station to the last point
                // without "<c>".
                int previousIndex = i - 1;
                doubleAreaSum += (new Double(eastings[previousIndex])*new Double(northings[i]))-(new Double(eastings[i])*new Double(northings[previousIndex]));
            }
            doubleAreaSum += (new Double(eastings[lastStn])*new Double(northings[startStn]))-(new Double(eastings[startStn])*new Double(northings[lastStn]));
        }

        //shoelace sum over the adjusted coordinates
        private void calculateAreaBowditch(){
            // There is no closing term, since for an adjusted closed traverse the corrected last
            // point equals the start, where the term is zero.
            for(int i=startStn+ 1;i<=lastStn;i++){
                int previousIndex = i - 1;
                doubleAreaSum += (new Double(correctedEastings[previousIndex])*new Double(correctedNorthings[i]))-(new Double(correctedEastings[i])*new Double(correctedNorthings[previousIndex]));
            }
        }

        /**
         * Shows each published text as a toast.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            Toast.makeText(outer,values[0],Toast.LENGTH_LONG).show();
        }

        /**
         * Appends this run to outputText, then opens the next dialog while queued traverses
         * remain.
         */
        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            if(result != null && !result.isEmpty()){
                Toast.makeText(outer,result,Toast.LENGTH_LONG).show();
                return;
            }

            // Appending keeps the earlier runs' output, so the display grows traverse by traverse.
            outputText.append(outputBuilder);
            txt.setText(outputText);
            // Later runs start at a title already written, so contd must not write it again.
            end = true;
            // With applyAll, this run covered every traverse, so the queue is emptied and no more
            // dialogs appear.
            if(applyAll)
                startAr.clear();

            if(!startAr.isEmpty()){
                showAdjustmentLayout();
            }
        }
    }

    /**
     * Returns lines to the calling activity as newline-joined coordinates and closes this one.
     */
    private class getData extends AsyncTask<String, String, String> {
        private StringBuilder sb;
        private final output outer = output.this;
        ProgressDialog progress = new ProgressDialog(outer);

        @Override
        protected void onPreExecute() {
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setTitle("Back computation");
            progress.setMessage("Computation in progress");
            progress.setCancelable(true);
            progress.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // counter starts at -1, so the first entry, the job text, is skipped.
            int counter = -1;
            sb = new StringBuilder();
            //skip the first entry of the list
            for(String item : lines){
                counter++;
                if(counter > 0)
                    sb.append(new StringBuffer().append(item).append("\n").toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progress.dismiss();
            Intent x = new Intent();
            // trim drops the final newline.
            x.putExtra("coordinate", sb.toString().trim());
            // The result code tells the caller that coordinates are attached.
            setResult(Const.INTENT_COORDINATE,x);
            finish();
            overridePendingTransition(R.anim.slide_out_right,R.anim.slide_in_right);
        }
    }

    /**
     * Once an adjustment has been confirmed, back returns the adjusted coordinates instead of just
     * closing.
     */
    @Override
    public void onBackPressed() {
        if(replaceAdjustment)
            new getData().execute();
        else{
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_out_right,R.anim.slide_in_right);
        }
    }

    /**
     * Keeps lineArray and the line counter in step with the displayed text.
     */
    class TextChangeWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count) {
            // A limit of -1 keeps trailing empty lines, so "a\nb\n" counts as 3 lines.
            lineArray = txt.getText().toString().split("\n", -1);
            // Shows the count as "L(n)".
            lineCount.setText(new StringBuffer().append("L").append("(").append(String.valueOf(lineArray.length)).append(")").toString());
        }

        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
    }
}

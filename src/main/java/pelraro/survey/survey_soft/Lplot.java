/*
 * Draws a leveling profile from station records passed in the launching Intent and lets the user
 * zoom, rescale, extend, save and share it. The getMaxMin task strips three trailing entries,
 * parses each station and sorts copies of distances and levels, then setZoom, getview, initialise
 * and process_file run in that order. Controls change shared fields such as zooming, Hunit, Vunit,
 * the grid intervals and the content size, then call redraw, and DrawView.onDraw rebuilds the
 * whole picture from those fields through setAxis. drawProfile stores each dot's pixel position in
 * profileEntries for touch lookups, and writeBitmap renders a fresh DrawView to a JPEG.
 */
package pelraro.survey.survey_soft;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The fields below are the only state the handlers share; a new control has to update them and
 * then call redraw, because onDraw recomputes everything from them.
 */
public class Lplot extends Activity {

    /**
     * Created in getMaxMin on the background thread, so process_file and writeBitmap can use it
     * only after that task has run.
     */
    private object FileAction;
    /**
     * getpath is the default JPEG destination set by process_file; which selects what the shared
     * seekbar adjusts ("DW", "FW" or "LI"); heightLabel, benchMark and job are the last three
     * entries of the leveling extra.
     */
    private String getpath, which = "", heightLabel, job, benchMark;
    /**
     * Station records in input order once the three trailing entries are removed; each is split on
     * the separator string in getMaxMin.
     */
    private ArrayList<String> levelingData;
    /**
     * Rebuilt on every drawProfile call. Each record is name, reduced level with "m", distance
     * with "m", x and y in canvas pixels, comma separated; getPoints searches it on touch. It is
     * null until the profile has been drawn once.
     */
    private ArrayList<String> profileEntries;
    /**
     * Display width and height in pixels, filled by getScreenSize; setZoom uses them as the
     * minimum content size.
     */
    private Integer[] size = {new Integer(0), new Integer(0)};
    /**
     * Raw text per station, parallel to levelingData and kept in input order.
     */
    private String[] distanceStrings, reduceStrings, stationNames;
    /**
     * positions holds distances in input order. After setZoom, DMax and RMax hold 0 at index 0,
     * and at index 1 the distance span times Hunit and the raw reduced-level span.
     */
    private float[] positions, DMax, RMax;
    /**
     * Buttons that get disabled and grayed when a limit is reached; path shows the current save
     * destination.
     */
    private TextView gridHA, gridHS, gridWA, gridWS, zoom, unzoom, scaleHS, scaleHA, scaleWS, scaleWA, path;
    private HorizontalScrollView hs;
    private ScrollView vs;
    private LinearLayout l_forward, l_backward;
    private DrawView main_draw_view;
    private SeekBar seekbar;
    private AlertDialog dialog;
    /**
     * originX and originY are the smallest distance and level; zooming starts at 1 and moves by
     * Incr/dpConst per step. Hunit and Vunit are pixels per unit before density, and HunitDef is
     * the auto-scaled Hunit that width scaling cannot go below. The Base sizes exclude seekbar
     * extensions, and lineOffset widens both frames to the right.
     */
    private float originX, originY, zooming = (float) 1, canvasWidth, canvasHeight, contentWidth, contentHeight,

            GridCnt = (float) 10, GridIntervalV = 10, GridIntervalH = 10, Incr = 0, Vunit = (float) 10,

            Hunit = 10, HunitDef, density, dpConst, contentWidthBase, contentHeightBase,

            lineOffset, lineBase;
    /**
     * zCnt starts at 5 and unzoom stops at 0, so without any zoom-in there are five steps below
     * the starting zoom. The three progress fields remember each seekbar mode's last position so
     * reopening restores it.
     */
    private int zCnt = 5, progressInitH = 0, progressInitW = 0, progressH3;
    /**
     * Sorted copies: index 0 is the minimum and the last index the maximum.
     */
    private double[] distanceValues, reduceValues;
    /**
     * WGrid is the largest distance; WGridDef is the reference width that auto_scaleH scales
     * against.
     */
    private double WGrid, WGridDef = 60;

    /**
     * Posts RepetitiveUpdater on the UI thread for press-and-hold repeats.
     */
    private Handler repeatUpdateHandler = new Handler();
    /**
     * Press-and-hold flags: a long click sets one and the matching touch listener clears it on
     * ACTION_UP. theme holds the state that theme() toggles.
     */
    private boolean zoomIncrement = false, unzoomIncrement = false,
            scalePlusHIncrement = false, scaleMinusHIncrement = false,
            scalePlusWIncrement = false, theme = true, scaleMinusWIncrement = false;
    private long REPEAT_DELAY = 100;
    /**
     * verticalGridDivisor is how far below the bench mark the elevation labels begin; setAxis
     * lowers it to BM when BM is smaller, and the lowered value stays for later draws.
     */
    private int verticalGridDivisor = 50, backgroundColor, boundaryColor;

    /**
     * Starts getMaxMin, which reads the data and builds the views; none of the drawing fields are
     * set until it finishes, so the views are wired only in its onPostExecute.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        adrt.ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lplot);
        // Incr becomes 0.08, the zoom step before it is divided by dpConst.
        Incr = (float) (Incr + (8.0 / 100));
        new getMaxMin().execute();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // savefile answers 39 with the chosen path in "saveAs". The label then shows the path and
        // the plot is written there without sharing.
        if (resultCode == Const.INTENT_SAVEJPGAS) {
            String filePath = data.getStringExtra("saveAs");
            path.setText(filePath);
            File file = new File(filePath);
            // share is false, so writeBitmap only saves and then shows "saved".
            new writeBitmap(file, false).execute();
        }
    }

    /**
     * Chooses the default JPEG path. The first line of the internal input file names a data file;
     * if that exists, its extension is replaced, so "/sdcard/job.txt" gives
     * "/sdcard/job_plot.jpg". Otherwise the image goes to a fixed name in a "survey" folder on
     * external storage, which is created when absent.
     */
    private void process_file() {
        File inputFile = new File(getFilesDir(), "vlon_survey_p_input.txt");
        String filePath = FileAction.ReadFile(inputFile);
        String[] fileElements = filePath.split("\n");
        if (new File(fileElements[0]).exists()) {
            getpath = new StringBuffer().append(fileElements[0].substring(0, fileElements[0].lastIndexOf("."))).append("_plot.jpg").toString();
        } else {
            String JobDatafolder = Environment.getExternalStorageDirectory().getAbsolutePath();
            File jobDir = new File(JobDatafolder, "survey");
            if (!jobDir.exists()) {
                jobDir.mkdir();
            }
            getpath = new File(jobDir, "profile_leveling" + "(" + "plot" + ")" + ".jpg").toString();
        }
        // The label scrolls as a marquee when the path is too long; setSelected(true) is what lets
        // the marquee run.
        path = findViewById(R.id.path);
        path.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        path.setSingleLine(true);
        path.setSelected(true);
        path.setText(getpath);
    }

    /**
     * Must run after getMaxMin.onPreExecute, because forward() attaches a listener to seekbar,
     * which is only looked up there.
     */
    private void initialise() {
        l_forward = findViewById(R.id.l_forward);
        l_backward = findViewById(R.id.l_backward);
        l_backward.setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.save)).setOnClickListener(new SaveClickListener());
        ((ImageView) findViewById(R.id.theme)).setOnClickListener(new ThemeClickListener());
        ((ImageView) findViewById(R.id.share)).setOnClickListener(new ShareClickListener());
        ((ImageView) findViewById(R.id.activity_back)).setOnClickListener(new BackClickListener());
        backward();
        forward();
    }

    /**
     * Toggles between black lines on white and white lines on black. theme starts true, so the
     * first call from getMaxMin gives a black background with white lines.
     */
    private void theme() {
        if (theme == false) {
            theme = true;
            backgroundColor = Color.WHITE;
            boundaryColor = Color.BLACK;
        } else {
            theme = false;
            backgroundColor = Color.BLACK;
            boundaryColor = Color.WHITE;
        }
    }

    /**
     * gridWS and gridHS start disabled and gray; a click on the matching plus button enables them.
     */
    private void forward() {
        ((TextView) findViewById(R.id.BDown)).setOnClickListener(new DownClickListener());
        ((TextView) findViewById(R.id.BForward)).setOnClickListener(new ForwardClickListener());
        gridWA = findViewById(R.id.gridWPlus);
        gridWA.setOnClickListener(new GridWPlusClickListener());
        gridWS = findViewById(R.id.gridWMinus);
        gridWS.setEnabled(false);
        gridWS.setBackgroundColor(Color.LTGRAY);
        gridWS.setOnClickListener(new GridWMinusClickListener());
        gridHA = findViewById(R.id.gridHPlus);
        gridHA.setOnClickListener(new GridHPlusClickListener());
        gridHS = findViewById(R.id.gridHMinus);
        gridHS.setEnabled(false);
        gridHS.setBackgroundColor(Color.LTGRAY);
        gridHS.setOnClickListener(new GridHMinusClickListener());
        ((TextView) findViewById(R.id.Reset)).setOnClickListener(new ResetClickListener());
        ((TextView) findViewById(R.id.forward)).setOnClickListener(new ForwardButtonClickListener());
        seekbar.setOnSeekBarChangeListener(new SeekBarChangeListener());
    }

    /**
     * Adds Vunit*density*5 pixels of height per seekbar step to contentHeightBase, so with Vunit
     * 10 and density 1, progress 50 adds 2500 px. The step is stored for reopening the seekbar.
     */
    private void down_background(int i) {
        contentHeight = contentHeightBase + (density * Vunit * 5) * i;
        redraw();
        progressInitH = i;
    }

    /**
     * Adds Hunit*density*5 pixels of width per step; with Hunit 5 and density 1, progress 10 adds
     * 250 px.
     */
    private void forward_background(int i) {
        contentWidth = contentWidthBase + (Hunit * density * 5) * i;
        redraw();
        progressInitW = i;
    }

    /**
     * Moves the right edge of both frames by the same per-step amount as the width seekbar,
     * without changing the content width.
     */
    private void LineIncr(int i) {
        lineOffset = lineBase + (Hunit * density * 5) * i;
        redraw();
        progressH3 = i;
    }

    /**
     * Each step adds Incr/dpConst to zooming, so with dpConst 1 zooming goes 1.00, 1.08, 1.16;
     * setZoom then recomputes density and content size before the redraw.
     */
    private void zoom() {
        unzoom.setEnabled(true);
        unzoom.setBackgroundColor(Color.WHITE);
        zCnt++;
        zooming += Incr / dpConst;
        setZoom();
        redraw();
    }


    /**
     * At zCnt 0 the button is disabled and any running press-and-hold repeat ends because its flag
     * is cleared; otherwise one zoom step is undone.
     */
    private void unzoom() {
        if (zCnt == 0) {
            unzoom.setEnabled(false);
            unzoom.setBackgroundColor(Color.LTGRAY);
            unzoomIncrement = false;
        } else {
            zooming -= Incr / dpConst;
            zCnt--;
            setZoom();
            redraw();
        }
    }

    /**
     * Lowers Hunit by a tenth, scaled by zooming and density; a result at or below HunitDef is
     * undone and the button disabled. With HunitDef 5, zooming 1 and density 1, Hunit 6 becomes
     * 5.4 and stays, and the next step gives 4.86, which is reverted.
     */
    private void scaleWS() {
        float dec = (Hunit / 10) * zooming * density;
        Hunit -= dec;
        if (Hunit <= HunitDef) {
            Hunit += dec;
            scaleWS.setEnabled(false);
            scaleWS.setBackgroundColor(Color.LTGRAY);
            scaleMinusWIncrement = false;
        } else {
            setZoom();
            redraw();
        }
    }

    /**
     * Grows Hunit by the same proportional step and re-enables the minus button.
     */
    private void scaleWA() {
        scaleWS.setEnabled(true);
        scaleWS.setBackgroundColor(Color.WHITE);
        float inc = (Hunit / 10) * zooming * density;
        Hunit += inc;
        setZoom();
        redraw();
    }

    /**
     * Vunit moves in steps of 2 and the minus button disables at 6, so from the default 10 there
     * are two steps (8, then 6). The values stay whole numbers, so the equality test is exact.
     */
    private void scaleHS() {
        if (Vunit == 6) {
            scaleHS.setEnabled(false);
            scaleHS.setBackgroundColor(Color.LTGRAY);
            scaleMinusHIncrement = false;
        } else {
            Vunit -= (float) 2;
            setZoom();
            redraw();
        }
    }

    private void scaleHA() {
        scaleHS.setEnabled(true);
        scaleHS.setBackgroundColor(Color.WHITE);
        Vunit += (float) 2;
        setZoom();
        redraw();
    }

    /**
     * true fades the seekbar in and false fades it out; the fade-out listener sets it GONE only at
     * the end, so isShown stays true during the 500 ms fade.
     */
    private void showSeekbar(boolean instant) {
        if (!instant) {
            fadeOutAnimation();
        } else {
            fadeInAnimation();
        }
    }

    /**
     * Alpha is set to 0 before VISIBLE so the bar does not flash at full opacity; clearing the
     * listener keeps an earlier fade-out listener from hiding the bar again.
     */
    private void fadeInAnimation() {
        seekbar.setAlpha(0.0f);
        seekbar.setVisibility(View.VISIBLE);
        seekbar.animate().alpha(1.0f).setDuration(500).setListener(null);
    }

    private void fadeOutAnimation() {
        seekbar.animate().alpha(0.0f).setDuration(500).setListener(new SeekBarFadeOutListener());
    }

    /**
     * Each repeatable button gets three listeners: a click does one step, a long click sets a flag
     * and starts RepetitiveUpdater, and the touch listener clears the flag on release. The touch
     * listeners return false so click and long-click detection still run.
     */
    private void backward() {
        zoom = findViewById(R.id.zoom);
        zoom.setOnClickListener(new ZoomClickListener());
        zoom.setOnTouchListener(new ZoomTouchListener());
        zoom.setOnLongClickListener(new ZoomLongClickListener());

        unzoom = findViewById(R.id.unzoom);
        unzoom.setOnClickListener(new UnzoomClickListener());
        unzoom.setOnTouchListener(new UnzoomTouchListener());
        unzoom.setOnLongClickListener(new UnzoomLongClickListener());

        scaleWS = findViewById(R.id.SWMinus);
        scaleWS.setEnabled(false);
        scaleWS.setBackgroundColor(Color.LTGRAY);
        scaleWS.setOnClickListener(new ScaleWMinusClickListener());
        scaleWS.setOnTouchListener(new ScaleWMinusTouchListener());
        scaleWS.setOnLongClickListener(new ScaleWMinusLongClickListener());

        scaleWA = findViewById(R.id.SWPlus);
        scaleWA.setOnClickListener(new ScaleWPlusClickListener());
        scaleWA.setOnTouchListener(new ScaleWPlusTouchListener());
        scaleWA.setOnLongClickListener(new ScaleWPlusLongClickListener());

        scaleHS = findViewById(R.id.SHMinus);
        scaleHS.setOnClickListener(new ScaleHMinusClickListener());
        scaleHS.setOnTouchListener(new ScaleHMinusTouchListener());
        scaleHS.setOnLongClickListener(new ScaleHMinusLongClickListener());

        scaleHA = findViewById(R.id.SHPlus);
        scaleHA.setOnClickListener(new ScaleHPlusClickListener());
        scaleHA.setOnTouchListener(new ScaleHPlusTouchListener());
        scaleHA.setOnLongClickListener(new ScaleHPlusLongClickListener());

        ((TextView)findViewById(R.id.lastEdgeLine)).setOnClickListener(new LineIncrClickListener());

        ((TextView) findViewById(R.id.back)).setOnClickListener(new BackwardClickListener());

    }

    /**
     * Scales Hunit so the largest distance fits the WGridDef reference and widens the grid
     * interval in the same ratio; density must be computed first. With WGrid 120, Hunit 10,
     * density 1 and zooming 1, Hunit becomes 60/120*10 = 5, HunitDef 5 and GridIntervalH 10*120/60
     * = 20.
     */
    private void auto_scaleH() {
        Hunit = (float) ((WGridDef / WGrid) * Hunit * density * zooming);
        HunitDef = Hunit;
        GridIntervalH = 10 * (float) (WGrid / WGridDef);
    }

    /**
     * Reads the display size in pixels; it must run before setZoom, which clamps the content size
     * to it.
     */
    private void getScreenSize() {
        size[0] = new Integer(getWindowManager().getDefaultDisplay().getWidth());
        size[1] = new Integer(getWindowManager().getDefaultDisplay().getHeight());
    }

    /**
     * dpConst is the display density divided by 3, so 3.0 gives 1 and 2.0 gives about 0.667.
     * density starts equal to it, and setZoom later sets it to zooming*dpConst.
     */
    private void computeDensity() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        dpConst = metrics.density / 3;
        density = dpConst;
    }

    /**
     * Nests DrawView in a vertical ScrollView inside a HorizontalScrollView, so the view's
     * measured content size can be scrolled both ways.
     */
    private void getview() {
        LinearLayout l = findViewById(R.id.l);
        vs = new ScrollView(this);
        hs = new HorizontalScrollView(this);
        vs.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        hs.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        main_draw_view = new DrawView(this);
        main_draw_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        vs.addView(main_draw_view);
        hs.addView(vs);
        l.addView(hs);
    }

    /**
     * Recomputes extents and canvas size from the sorted arrays: originX and originY take the
     * minimums, index 1 takes the span, and index 0 is zeroed afterwards. Only the distance span
     * is multiplied by Hunit. Size is the scaled span plus 500*density, floored at the screen
     * size; a distance span of 200 with Hunit 5, dpConst 1 and zooming 1 gives DMax[1] 1000 and a
     * width of 1500 px. Seekbar extensions are dropped.
     */
    private void setZoom()
    {
        DMax[0] = new Float(distanceValues[0]);
        originX = DMax[0];
        DMax[1] = Hunit * new Float(distanceValues[(distanceValues.length - 1)] - DMax[0]);
        RMax[0] = new Float(reduceValues[0]);
        originY = RMax[0];
        RMax[1] = new Float(reduceValues[(reduceValues.length - 1)] - RMax[0]);
        RMax[0] = DMax[0] = 0;
        density = zooming * dpConst;
        contentWidth =
                contentWidthBase =
                        ((DMax[1] * density) * zooming + (density * 500));
        contentHeight =
                contentHeightBase =
                        ((RMax[1] * density) * zooming + (density * 500));

        if (contentWidth <= size[0].intValue()) {
            contentWidth =
                    contentWidthBase =
                            (float) (size[0].intValue());
        }
        if (contentHeight <= size[1].intValue()) {
            contentHeight =
                    contentHeightBase =
                            (float) (size[1].intValue());
        }
    }

    /**
     * Asks for both a redraw and a new layout, because onMeasure reports contentWidth and
     * contentHeight.
     */
    private void redraw() {
        canvasWidth = contentWidth;
        canvasHeight = contentHeight;
        main_draw_view.invalidate();
        main_draw_view.requestLayout();
    }

    /*main View*/
    public class DrawView extends View {
        Context context;
        /**
         * rectBoundary is the paint passed down through setAxis; its text size, stroke width and
         * style change during a draw, so each drawing step sets what it needs.
         */
        Paint rect, sketch, rectBoundary;
        float b1, b2, b3, b4;
        float startCenterX1, startCenterX2, startCenterY1, startCenterY2;

        public DrawView(Context context) {
            super(context);
            this.context = context;
            rect = new Paint();
            rect.setStyle(Paint.Style.STROKE);
            sketch = new Paint();
            sketch.setStyle(Paint.Style.FILL);
            rectBoundary = new Paint();
            rectBoundary.setTypeface(Typeface.SERIF);
            rectBoundary.setStyle(Paint.Style.FILL_AND_STROKE);

        }

        /**
         * Called at the start of every onDraw, so paint sizes follow the current density and
         * colors follow the theme.
         */
        private void initialise_view() {
            rect.setStrokeWidth(density * 2);
            rect.setTextSize(25 * density);
            rect.setColor(boundaryColor);
            sketch.setStrokeWidth(density * 3);
            sketch.setTextSize(25 * density);
            sketch.setColor(boundaryColor);
            rectBoundary.setStrokeWidth(density * 4);
            rectBoundary.setTextSize(25 * density);
            rectBoundary.setColor(boundaryColor);
        }

        /**
         * Ignores the measure specs and reports the content size, which lets the scroll views
         * scroll over the whole drawing.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension((int) contentWidth, (int) contentHeight);
        }

        /**
         * dWi and dHi become half of the content size minus 300 and 600 density whenever that
         * exceeds half the scaled span. Because contentWidth is at least the span plus 500*density
         * at zooming 1, startCenterX1 normally lands 150*density from the left, e.g. 150 px on a
         * 1500 px canvas at density 1.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(backgroundColor);
            initialise_view();

            float[] scale_view = new float[2];
            scale_view[0] = 0;
            scale_view[1] = DMax[1] * density;
            float[] scale_view1 = new float[2];
            scale_view1[0] = 0;
            scale_view1[1] = RMax[1] * density;

            float height = contentHeight / 2;
            float width = contentWidth / 2;
            float dWi = (scale_view[1] - scale_view[0]) / 2;
            float dHi = (scale_view1[1] - scale_view1[0]) / 2;
            float cW = contentWidth - (density * 300);
            float cH = contentHeight - (density * 600);
            if (dWi < cW) {
                dWi = cW / 2;
            }
            if (dHi < cH) {
                dHi = cH / 2;
            }

            startCenterX1 = width - dWi;
            startCenterX2 = width + dWi;
            startCenterY1 = contentHeight - (height - dHi);
            startCenterY2 = contentHeight - (height + dHi);
            /*derive the starting elevation from the bench mark text*/
            String str = benchMark;
            String s2 = "";
            int BM = 0;
            // Keeps the digits before the first point but puts 0 in place of the last one: "123.4"
            // gives 120 and "50.12" gives 50. Text with no point is taken whole, a one-character
            // string leaves BM at 0, and non-digit text makes the Integer parse throw.
            if (str.length() > 1) {
                for (int h = 0; h <= str.length(); h++) {
                    if (h > 0) {
                        if (str.substring(h).startsWith(".")) {
                            s2 += "0";
                            break;
                        } else {
                            s2 += str.substring(h - 1, h);
                        }
                    }
                }
                BM = new Integer(s2);
            }
            // height, half the content height, is passed as center; setAxis places the datum line
            // at 1.5 times it, three quarters of the way down.
            setAxis(startCenterX1, startCenterX2,
                    startCenterY1, startCenterY2,
                    height, BM, canvas, rectBoundary);
        }

        /**
         * Any touch hides the seekbar, and ACTION_DOWN starts a background search for the station
         * under the finger. Returning true keeps this view receiving the rest of the gesture.
         */
        public boolean onTouchEvent(MotionEvent ev) {
            /*hide seekbar*/
            if (seekbar.isShown()) showSeekbar(false);
            /*on touch event*/
            float xcord = ev.getX();
            float ycord = ev.getY();

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    new getPoints(xcord, ycord).execute();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return true;
        }
    }

    /**
     * Draws the elevation ticks and label, the profile, distance ticks, both datum lines and the
     * outer frame, then calls checkSize for the title box above it.
     */
    private void setAxis(float startCenterX1, float startCenterX2,
                         float startCenterY1, float startCenterY2,
                         float center,
                         int BM,
                         Canvas canvas, Paint rectBoundary) {

        DecimalFormat mFormat = new DecimalFormat("0");

        float cHMM_I = 50 * density;
        // With the defaults lastTick is 100/10 = 10; a larger vertical interval means fewer ticks,
        // e.g. 5 at interval 20.
        float lastTick = (GridCnt * GridCnt) / (GridIntervalV);


        // cHMM is the tick spacing in pixels (GridIntervalV*Vunit*density, 100 px by default at
        // density 1); cHmPx, the spacing used to find the bench-mark row, stays at
        // GridCnt*Vunit*density.
        float cHMM = (GridIntervalV * Vunit) * density, cHmPx = GridCnt * Vunit * density, height = center + center / 2, startVerticalHeight = height, profileHeight = height;
        float index;
        float v_index;
        float scale;
        // Labels start verticalGridDivisor below the bench mark, e.g. 70 for BM 120, and rise by
        // GridIntervalV per tick; a BM below 50 starts them at 0.
        if (verticalGridDivisor > BM) {
            verticalGridDivisor = BM;
        }
        index = (float) BM - (float) verticalGridDivisor;
        v_index = index;
        // Draws lastTick+1 ticks upward from the datum; the first label sits level with its tick
        // and later ones 8*density lower.
        for (scale = 0; scale <= lastTick; scale++) {
            rectBoundary.setStrokeWidth(density*3);
            canvas.drawLine(startCenterX1 - (density * 8), height, startCenterX1, height, rectBoundary);
            if (scale == 0) {
                canvas.drawText(mFormat.format(index), startCenterX1 - (density * 80), height, rectBoundary);
            }
            else {
                rectBoundary.setStrokeWidth(density*2);
                canvas.drawText(mFormat.format(index), startCenterX1 - (density * 80), height + (density * 8), rectBoundary);
            }
            height -= cHMM;
            index += GridIntervalV;
        }
        // height has moved one spacing past the last tick, so adding cHMM back ends the axis at
        // the top tick.
        canvas.drawLine(startCenterX1, startVerticalHeight, startCenterX1, height + cHMM, rectBoundary);


        // Saving before the rotation lets restore return to upright coordinates for everything
        // drawn afterwards.
        canvas.save();
        DecimalFormat mFormat1 = new DecimalFormat("0.000");

        /*vertical axis label*/
        String Header = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("(Elevation)  ").append(mFormat1.format((density * 3 * Vunit) * zooming)).toString()).append(" ppi in ").toString()).append(mFormat1.format(GridIntervalV)).toString()).append(" unit").toString();

        // The label gives the pixels per unit (3*density*Vunit*zooming) and the grid interval.
        Rect bounds = new Rect();
        rectBoundary.getTextBounds(Header, 0, Header.length(), bounds);
        float midBounds = bounds.width() / 2;
        // Centres the label on the axis: the axis midpoint plus half the text width, because after
        // the -90 rotation the text runs upward from its start point.
        float Axisheight = startVerticalHeight - ((startVerticalHeight - (height + cHMM)) / 2) + midBounds;
        float shT = 100;
        rectBoundary.setTextSize(30 * density);
        rectBoundary.setStrokeWidth(3 * density);
        canvas.rotate(-90, startCenterX1 - (shT * density), Axisheight);
        rectBoundary.setStrokeWidth(density*2);
        canvas.drawText(Header, startCenterX1 - (shT * density), Axisheight, rectBoundary);
        rectBoundary.setTextSize(25*density);
        canvas.restore();

        // startAxisCx is the frame's left edge, 130*density left of the axis; sH is its top,
        // 50*density above the top tick.
        float startAxisCx = startCenterX1 - (130 * density), sH = height + cHMM - cHMM_I;

        float i, iv = v_index;

        // Walks 11 rows of GridCnt levels from the first label and draws the profile only where a
        // row value equals BM, at that row's height. With BM 120 and start 70 the match is the
        // sixth row, 5*cHmPx above the datum. With no match nothing is drawn and profileEntries
        // keeps its previous contents.
        for (i = 0; i <= 10; i++) {
            if (iv == BM) {
                drawProfile(canvas, profileHeight,
                        BM, startVerticalHeight, startCenterX1, rectBoundary);
            }
            profileHeight -= cHmPx;
            iv += GridCnt;
        }

        // eCX is the x of the last distance tick; it sets the right end of both datum lines and of
        // the frame.
        float eCX = drawDistanceText(canvas, rectBoundary, startVerticalHeight, startCenterX1);

        // rvPx is the lower datum line, 130*density below the upper one; reduced levels are
        // written between the two lines and distances under the lower one.
        float rvPx = startVerticalHeight + (130 * density);
        rectBoundary.setStrokeWidth(density*4);
        canvas.drawLine(startAxisCx, rvPx, eCX, rvPx, rectBoundary);

        //datums
        rectBoundary.setStrokeWidth(density*2);
        rectBoundary.setTextSize(30 * density);
        canvas.drawText("Datums", startAxisCx, startVerticalHeight + ((rvPx - startVerticalHeight) / 2), rectBoundary);

        rectBoundary.setStrokeWidth(density * 3);
        canvas.drawLine(startAxisCx, startVerticalHeight, eCX, startVerticalHeight, rectBoundary);

        //distance axis label
        rectBoundary.setStrokeWidth(density * 2);

        String dist = new StringBuffer()
                .append(new StringBuffer()
                        .append(new StringBuffer()
                                .append(new StringBuffer()
                                        .append("(Distance)  ")
                                        .append(mFormat1.format((density * 3 * Hunit) * zooming)).toString()).append(" ppi in ").toString()).append(mFormat1.format(GridIntervalH)).toString()).append(" unit").toString();

        Rect dBounds = new Rect();
        rectBoundary.getTextBounds(dist, 0, dist.length(), dBounds);
        // Centres the distance label between the axis and the last tick, 70*density under the
        // lower line.
        float beginX = startCenterX1 + (eCX - startCenterX1) / 2;

        canvas.drawText(dist, beginX - (float) (dBounds.width() / 2), rvPx + (density * 70), rectBoundary);

        rectBoundary.setTextSize(25 * density);
        // The frame reaches 50*density past the last tick plus lineOffset from the line seekbar,
        // and 100*density under the lower line.
        float wi = eCX + cHMM_I;
        float cH = rvPx + (density * 50) + cHMM_I;
        rectBoundary.setStyle(Paint.Style.STROKE);
        rectBoundary.setStrokeWidth(density * 4);
        canvas.drawRect(startAxisCx, sH, wi + lineOffset, cH, rectBoundary);
        rectBoundary.setStyle(Paint.Style.FILL_AND_STROKE);

        // checkSize stacks the title box on the frame's top edge sH.
        checkSize(canvas, startAxisCx, sH, wi, rectBoundary);
    }

    /**
     * Labels multiples of GridIntervalH along the lower datum line and returns the last tick's x.
     * The node count is 1 + round(WGrid)/GridIntervalH truncated, and the loop runs once more:
     * WGrid 235 at interval 10 gives 24 and 25 labels from 0 to 240. dist_increment is an int, so
     * a fractional interval is truncated on each add: 39.17 gives 0, 39, 78.
     */
    private float drawDistanceText(Canvas canvas, Paint rect, float startHeight, float startHorizontalAxis) {
        int NoGridNode = 1 + (int) ((Math.round(WGrid) / GridIntervalH));
        float distH = startHeight + (130 * density);
        int dist_increment = 0, li = 0;

        // Ticks start at the first station's x, which is on the axis when the first station has
        // the smallest distance.
        float distCx = startHorizontalAxis + (positions[0] - originX) * Hunit * density;
        float distCy = distH;

        rect.setTextSize(25 * density);
        rect.setStrokeWidth(density * 2);
        while (li <= NoGridNode) {
            DecimalFormat mFormat = new DecimalFormat("0");
            String Header = mFormat.format(dist_increment);
            Rect bounds = new Rect();
            rect.getTextBounds(Header, 0, Header.length(), bounds);
            float midBounds = bounds.width() / 2;

            canvas.drawText(Header, distCx - midBounds, distCy + (28 * density), rect);
            canvas.drawLine(distCx, distCy, distCx, distCy + (8 * density), rect);
            distCx += density * Hunit * GridIntervalH;
            dist_increment += GridIntervalH;
            li++;
        }
        // distCx has moved one interval past the last tick, so one interval is taken back.
        float cDx = (distCx - (density * Hunit * GridIntervalH));
        return cDx;
    }

    /**
     * Plots stations in input order: a dot, its name at -45 degrees, a tick and a rotated reduced
     * level at the datum, and from the second station on a line back to the previous dot plus a
     * drop line to the datum. It also rebuilds profileEntries with each dot's pixel position for
     * getPoints.
     */
    private void drawProfile(Canvas canvas, float startAxisVy,
                             int benchMarkLevel, float startAxisCy, float startAxisCx, Paint rectBoundary) {
        // increment stays one behind index, so centerX[increment] is the previous station whenever
        // index > 0.
        int increment = -2;
        profileEntries = new ArrayList<String>();

        float[] centerX = new float[levelingData.size()];
        float[] centerY = new float[levelingData.size()];

        for (int index = 0; index < levelingData.size(); index++) {
            increment++;
            // x is the distance past the smallest distance times Hunit and density; a station 30
            // units beyond it with Hunit 5 and density 1 sits 150 px right of the axis.
            centerX[index] =
                    startAxisCx
                            + ((positions[index] - originX)
                            * Hunit * density);
            // A station at the bench-mark level sits on startAxisVy. For example, reduced level 52.5
            // with BM 50, Vunit 10 and density 1 is drawn 25 px higher.
            centerY[index] =
                    startAxisVy
                            - (new Float(reduceStrings[index]) - benchMarkLevel)
                            * Vunit * density;
            rectBoundary.setTextSize(25 * density);
            rectBoundary.setStrokeWidth(density * 3);
            // cBy puts the name's baseline 8*density above the dot.
            float cBy = centerY[index] - (8 * density);
            canvas.drawCircle(centerX[index], centerY[index], density * 6, rectBoundary);


            profileEntries.add(
                    new StringBuffer()
                            .append(stationNames[index]).append(",")
                            .append(reduceStrings[index]).append("m,")
                            .append(distanceStrings[index]).append("m,")
                            .append(centerX[index]).append(",")
                            .append(centerY[index])
                            .toString());
            rectBoundary.setStrokeWidth(density * 2);

            canvas.save();
            canvas.rotate(-45, centerX[index], cBy);
            canvas.drawText(stationNames[index], centerX[index], cBy, rectBoundary);
            canvas.restore();

            canvas.drawLine(centerX[index], startAxisCy, centerX[index], startAxisCy + (8 * density), rectBoundary);
            canvas.save();

            Rect bounds = new Rect();
            rectBoundary.getTextBounds(reduceStrings[index], 0, reduceStrings[index].length(), bounds);
            // The pivot is the text width plus 16*density below the datum, so after the -90
            // rotation the level reads upward and ends 16*density under the line.
            float Axisheight = (startAxisCy + bounds.width()), rL = 16 * density, rLPx = Axisheight + rL;
            canvas.rotate(-90, centerX[index] + (8 * density), rLPx);
            rectBoundary.setStrokeWidth(density * 2);
            canvas.drawText(reduceStrings[index], centerX[index] + (8 * density), rLPx, rectBoundary);
            canvas.restore();
            rectBoundary.setStrokeWidth(3 * density);
            if (index > 0) {
                canvas.drawLine(centerX[increment], centerY[increment],
                        centerX[index], centerY[index], rectBoundary);

                canvas.drawLine(centerX[index], centerY[index],
                        centerX[index], startAxisCy, rectBoundary);
            }
        }
    }

    /**
     * Builds the title from job, a newline and "Bench Mark: " with the bench mark, and sizes a
     * centred layout to the longest line plus 50*dpConst. A transparent copy gives the height; the
     * box is drawn that high above startCy out to the frame's right edge, and drawMultilineText
     * paints the visible text inside. Errors show as a toast, and the result is always null.
     */
    private String checkSize(Canvas canvas, float startCx, float startCy, float endCx, Paint rect) {
        try {

            int ctr = 0, ct = 0;
            String d = "";
            d = new StringBuffer()
                    .append(new StringBuffer()
                            .append(new StringBuffer()
                                    .append(job).append("\n")
                                    .toString()).append("Bench Mark: ").toString()).append(benchMark).toString();
            Spannable spanTxt = new SpannableString(d);
            spanTxt.setSpan(new StyleSpan(Typeface.BOLD), 0, spanTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            String[] datas = d.split("\n");
            ctr = datas[0].length();
            // ct ends as the index of the longest line; on a tie the earlier line is kept.
            for (int line = 1; line < datas.length; line++) {
                if (ctr < datas[line].length()) {
                    ctr = datas[line].length();
                    ct = line;
                }
            }
            TextPaint mTextPaint = new TextPaint();
            float wdth = 50 * dpConst;
            mTextPaint.setTextSize(30 * density);
            // Transparent, so drawing this layout below leaves no visible mark; the layout is
            // needed for its height.
            mTextPaint.setColor(Color.TRANSPARENT);
            int mTextWidth = (int) (mTextPaint.measureText(datas[ct], 0, datas[ct].length()) + wdth);
            StaticLayout sl = StaticLayout.Builder.obtain(spanTxt, 0, spanTxt.length(), mTextPaint, mTextWidth)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setLineSpacing(0, 1).build();
            canvas.save();
            canvas.translate(startCx, startCy);
            sl.draw(canvas);
            canvas.restore();
            float cH = startCy - sl.getHeight();
            rect.setStyle(Paint.Style.STROKE);
            canvas.drawRect(startCx, cH, endCx + lineOffset, startCy, rect);
            rect.setStyle(Paint.Style.FILL_AND_STROKE);
            drawMultilineText(canvas, d, datas[ct], startCx, cH);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return null;
    }

    /**
     * Lays out the whole title bold and centred, in the width of the given longest line plus
     * 50*dpConst, and draws it in boundaryColor with its top-left at startCx, startCy. Any
     * exception shows a fixed toast; the result is always null.
     */
    private String drawMultilineText(Canvas canvas, String str, String data, float startCx, float startCy) {

        try {
            TextPaint mTextPaint;
            int mTextWidth = 10;
            Spannable spanTxt = new SpannableString(str);
            spanTxt.setSpan(new StyleSpan(Typeface.BOLD), 0, spanTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTextPaint = new TextPaint();
            mTextPaint.setTextSize(30 * density);
            mTextPaint.setColor(boundaryColor);
            /*layout width follows the longest line*/
            float wdth = 50 * dpConst;
            mTextWidth = (int) (mTextPaint.measureText(data, 0, data.length()) + wdth);
            StaticLayout sl = StaticLayout.Builder.obtain(spanTxt, 0, spanTxt.length(), mTextPaint, mTextWidth)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setLineSpacing(0, 1).build();
            canvas.save();
            canvas.translate(startCx, startCy);
            sl.draw(canvas);
            canvas.restore();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "App error, incomplete title", Toast.LENGTH_LONG).show();
        }
        return null;
    }

    /**
     * Bolds the first length characters; callers pass the label length without its trailing space,
     * e.g. 8 for "Station: ".
     */
    public Spannable Bold(String text, int length) {
        Spannable spanTxt = new SpannableString(text);
        spanTxt.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanTxt;
    }

    /**
     * Finds the first station whose dot lies within 20*density pixels of the touch on both axes.
     * The search runs in the background, and publishProgress hands the text to the UI thread for
     * the dialog; an exception sets failed, and a toast follows in onPostExecute.
     */
    private class getPoints extends AsyncTask<String, Integer, String> {

        SpannableStringBuilder sb = new SpannableStringBuilder();
        float x, y;
        boolean failed;

        getPoints(float x, float y) {
            this.x = x;
            this.y = y;
        }

        protected String doInBackground(String... args) {
            try {
                for (int index = 0; index < profileEntries.size(); index++) {
                    // The record is split on commas, so its field positions hold only while no
                    // name or value contains a comma.
                    String[] getdata = profileEntries.get(index).split(",");
                    String s = getdata[0];
                    String s2 = getdata[1];
                    String s3 = getdata[2];
                    float x1 = new Float(getdata[3]);
                    float y1 = new Float(getdata[4]);

                    float cx = x1 - (20 * density);
                    float x2 = x1 + (20 * density);
                    float cy = y1 - (20 * density);
                    float y2 = y1 + (20 * density);

                    if ((x >= cx) && (x <= x2) && (y >= cy) && (y <= y2)) {
                        sb.append(Bold("Station: ", 8)).append(new StringBuffer().append(s).append("\n").toString());
                        sb.append(Bold("Reduce level: ", 13)).append(new StringBuffer().append(s2).append("\n").toString());
                        sb.append(Bold("Distance: ", 9)).append(new StringBuffer().append(s3).append("\n").toString());
                        // The scales shown are 3*zooming*density times Vunit and Hunit, the same
                        // figures as in the axis labels.
                        sb.append(Bold("Vertical scale: ", 15)).append(new StringBuffer().append(new StringBuffer().append((zooming * density * 3) * Vunit).append(" ppi in 1m").toString()).append("\n").toString());
                        sb.append(Bold("Horizontal scale: ", 17)).append(new StringBuffer().append(new StringBuffer().append((zooming * density * 3) * Hunit).append(" ppi in 1m").toString()).append("\n").toString());
                        publishProgress();
                        // Stops at the first match, so where dots overlap the earlier station is
                        // shown.
                        break;
                    }
                }
            } catch (Exception e) {
                failed = true;
            }
            return null;
        }

        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            details(sb);
        }

        protected void onPostExecute(String result) {
            if (failed) {
                Toast.makeText(Lplot.this, "Unable to pick points", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Stored in the same dialog field that saveFile uses.
     */
    private void details(SpannableStringBuilder data) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setMessage(data);
        mBuilder.setPositiveButton("Ok", new OkDialogListener());
        dialog = mBuilder.create();
        dialog.show();
    }

    /**
     * Save As opens savefile, Save writes to getpath, and Cancel dismisses through the dialog
     * field.
     */
    private void saveFile() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(Lplot.this);
        mBuilder.setPositiveButton("Save As", new SaveAsDialogListener());
        mBuilder.setNegativeButton("Save", new SaveDialogListener());
        mBuilder.setNeutralButton("Cancel", new CancelDialogListener());
        dialog = mBuilder.create();
        dialog.show();
    }

    /**
     * Renders a separate, unattached DrawView into a bitmap of the current content size; this
     * works because onDraw reads only activity fields. Drawing it also rebuilds profileEntries
     * with the same positions. If an exception is thrown it shows a toast and returns null.
     */
    private Bitmap view() {
        Bitmap bmp = null;
        try {
            DrawView v = new DrawView(this);
            bmp = Bitmap.createBitmap((int) contentWidth, (int) contentHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            v.draw(canvas);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error in retrieving image bitmap", Toast.LENGTH_LONG).show();
            bmp = null;
        }
        return bmp;
    }

    /**
     * Both scrolls are posted, so they run later on the UI thread rather than inside the click.
     */
    private void scroll(int horizontal, int scroll) {
        try {
            vs.post(new ScrollVerticalRunnable(scroll));
            hs.post(new ScrollHorizontalRunnable(horizontal));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        } 
    }

    /*repeat updater*/
    private class RepetitiveUpdater implements Runnable {
        /**
         * unzoom, scaleWS and scaleHS clear their own flag at their limit, which ends the repeats;
         * zoom, scaleHA and scaleWA repeat until the button is released.
         */
        public void run() {

            if (unzoomIncrement) {
                unzoom();
            }
            if (zoomIncrement) {
                zoom();
            }
            if (scalePlusHIncrement) {
                scaleHA();
            }
            if (scaleMinusHIncrement) {
                scaleHS();
            }
            if (scalePlusWIncrement) {
                scaleWA();
            }
            if (scaleMinusWIncrement) {
                scaleWS();
            }
            // The updater reposts itself every REPEAT_DELAY (100 ms) while any press-and-hold
            // flag is set, and applies whichever are set. The touch listeners clear the flags on ACTION_UP.
            if (unzoomIncrement || zoomIncrement || scalePlusHIncrement || scaleMinusHIncrement
                    || scalePlusWIncrement || scaleMinusWIncrement) {
                repeatUpdateHandler.postDelayed(
                        new RepetitiveUpdater(),
                        REPEAT_DELAY);
            }
        }
    }

    /**
     * Writes the current drawing as a JPEG at quality 100 to the given file and, when share is
     * set, passes that file to FileAction.share. The bitmap is made in onPreExecute on the UI
     * thread, and compression and the write run in the background. Any failure text left in E
     * produces a single error toast.
     */
    private class writeBitmap extends AsyncTask<String, Integer, String> {
        ProgressDialog progress = new ProgressDialog(Lplot.this);
        boolean share;
        File dir;
        String E = "";
        Bitmap bmp;

        public writeBitmap(File dir, boolean share) {
            this.share = share;
            this.dir = dir;
        }

        protected void onPreExecute() {
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if (share) {
                progress.setMessage("Retrieving drawing...");
            } else {
                progress.setMessage("Saving drawing...");
            }
            progress.setCancelable(true);
            progress.show();
            try {
                // An OutOfMemoryError from the bitmap allocation leaves bmp null rather than
                // ending the app.
                bmp = view();
            } catch (OutOfMemoryError ME) {
                bmp = null;
            }
        }

        private void shareFileBitmap() {
            try {
                FileAction.share(Lplot.this, "image/*", dir);
            } catch (Exception e) {
            }
        }

        protected String doInBackground(String... args) {
            try {
                ByteArrayOutputStream bos = null;
                try {
                    bos = new ByteArrayOutputStream();
                    // The whole JPEG is buffered in memory before the file is opened, so an error
                    // during compression leaves an existing file at that path unchanged.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] bb = bos.toByteArray();
                    FileOutputStream fos = new FileOutputStream(dir);
                    try {
                        fos.write(bb);
                    } finally {
                        fos.close();
                    }
                    // Sharing starts only after the stream is closed, so the shared file is
                    // complete.
                    if (share) {
                        shareFileBitmap();
                    }
                } catch (OutOfMemoryError ME) {
                    if (bos != null) {
                        bos.close();
                    }
                    E = ME.getMessage();
                }
            } catch (Exception e) {
                E = e.getMessage();
            }
            return null;
        }

        protected void onPostExecute(String args) {
            progress.dismiss();
            // Any non-empty error text, whatever its cause, shows the same out-of-memory message;
            // a successful plain save shows "saved" and a share shows nothing.
            if (!E.equals("")) {
                Toast.makeText(getApplicationContext(), "Out of memory, drawing too large", Toast.LENGTH_LONG).show();
            } else {
                if (!share) {
                    Toast.makeText(getApplicationContext(), "saved", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Reads and parses the leveling data off the UI thread, then builds the views in
     * onPostExecute; on failure it shows a toast and finishes the activity.
     */
    private class getMaxMin
            extends
            AsyncTask<String, Integer, String> {

        ProgressDialog progress = new ProgressDialog(Lplot.this);
        StringBuilder myData = new StringBuilder();
        boolean failed;

        protected void onPreExecute() {
            // The extra must end with the height label, bench mark and job name, in that order,
            // after the station records.
            Intent datas = getIntent();
            levelingData = datas.getStringArrayListExtra("leveling");
            heightLabel = levelingData.get(levelingData.size() - 3);
            benchMark = levelingData.get(levelingData.size() - 2);
            job = levelingData.get(levelingData.size() - 1);
            //remove the trailing entries read above
            levelingData.remove(levelingData.size() - 2);
            levelingData.remove(levelingData.size() - 1);
            levelingData.remove(levelingData.size() - 1);
            seekbar = findViewById(R.id.seekbar);
            // seekbar is found here so that initialise can attach its listener later; 50 is the
            // number of extension steps.
            seekbar.setMax(50);
            showSeekbar(false);
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setMax(levelingData.size());
            progress.setMessage("fetching data...");
            progress.setCancelable(true);
            progress.show();
        }

        protected String doInBackground(String... p1) {
            try {
                getMaxMin();
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        /**
         * computeDensity has to run before auto_scaleH, which multiplies by density, and the
         * arrays must exist before the loop fills them.
         */
        private void getMaxMin()
        {
            FileAction = new object();
            FileAction.initialise(Lplot.this);
            theme();
            getScreenSize();
            computeDensity();
            distanceStrings = new String[levelingData.size()];
            positions = new float[levelingData.size()];
            reduceStrings = new String[levelingData.size()];
            stationNames = new String[levelingData.size()];
            distanceValues = new double[levelingData.size()];
            reduceValues = new double[levelingData.size()];
            DMax = new float[2];
            RMax = new float[2];
            for (int index = 0; index < levelingData.size(); index++) {
                // Each record splits into name, reduced level and distance on the separator
                // string; a record with fewer parts throws, and the task is marked failed.
                String[] stationData =
                        levelingData.get(index)
                                .split("bchat-----ulzi-----bchat");
                stationNames[index] = stationData[0];
                reduceStrings[index] = stationData[1];
                // positions and the string arrays keep input order; only the double copies are
                // sorted below.
                positions[index] = new Float(distanceStrings[index] =
                        stationData[2]);
                distanceValues[index] = new Double(distanceStrings[index]);
                reduceValues[index] = new Double(reduceStrings[index]);

            }
            // After sorting, index 0 and the last index give the minimum and maximum that setZoom
            // reads.
            Arrays.sort(distanceValues);
            Arrays.sort(reduceValues);
            // WGrid is the largest distance, not the span, so a line starting at 100 is scaled as
            // if it began at 0.
            WGrid = distanceValues[distanceValues.length - 1];
            auto_scaleH();
        }

        protected void onProgressUpdate(Integer... values) {
            progress.setProgress(values[0]);
        }

        /**
         * setZoom needs the screen size and arrays from doInBackground; getview creates
         * main_draw_view, which redraw uses, before initialise wires any control; initialise also
         * needs seekbar from onPreExecute.
         */
        protected void onPostExecute(String args) {
            progress.dismiss();
            if (failed) {
                Toast.makeText(getApplicationContext(), "Unable to read leveling data", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            setZoom();
            getview();
            initialise();
            process_file();
        }
    }

    /*Click Listeners*/
    class UnzoomClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (seekbar.isShown()) showSeekbar(false);
            unzoom();
        }
    }

    class UnzoomTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (unzoomIncrement) {
                    unzoomIncrement = false;
                }
            }
            return false;
        }
    }

    /**
     * Returning false means a click also fires when the finger lifts, so a hold ends with one
     * extra step.
     */
    class UnzoomLongClickListener implements View.OnLongClickListener {
        public boolean onLongClick(View view) {
            unzoomIncrement = true;
            repeatUpdateHandler.post(new RepetitiveUpdater());
            return false;
        }
    }

    /**
     * Writes survey/base.jpg on external storage, creating the folder if needed, then shares it;
     * each share overwrites that file.
     */
    class ShareClickListener implements View.OnClickListener {
        public void onClick(View v) {
            String set = Environment.getExternalStorageDirectory().getAbsolutePath();
            File dest = new File(set, "survey");
            if (!dest.exists()) {
                dest.mkdir();
            }
            set = Environment.getExternalStorageDirectory().getAbsoluteFile()
                    + "/survey" +
                    "/base.jpg";

            new writeBitmap(new File(set), true).execute();
        }
    }

    class BackClickListener implements View.OnClickListener {
        public void onClick(View v) {
            finish();
        }
    }

    class SaveClickListener implements View.OnClickListener {
        public void onClick(View v) {
            saveFile();
        }
    }

    /**
     * redraw reruns onDraw, which repaints the background and resets the paint colors from the new
     * theme.
     */
    class ThemeClickListener implements View.OnClickListener {
        public void onClick(View v) {
            theme();
            redraw();
        }
    }

    /**
     * Writes to the default path from process_file without asking for a name.
     */
    class SaveDialogListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            new writeBitmap(new File(getpath), false).execute();
        }
    }

    class SaveAsDialogListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // savefile receives the default path as "saveAs"; its reply arrives in
            // onActivityResult, which checks only the result code.
            startActivityForResult(new Intent(Lplot.this, savefile.class).putExtra("saveAs", getpath), 1);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    /**
     * Dismisses through the dialog field, which holds the save dialog while its buttons are
     * showing.
     */
    class CancelDialogListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            Lplot.this.dialog.dismiss();
        }
    }

    /**
     * which is set just before the test, so a visible seekbar is hidden whatever mode it was
     * showing; otherwise the bar opens at the last height step.
     */
    class DownClickListener implements View.OnClickListener {
        public void onClick(View v) {
            which = "DW";
            if (seekbar.isShown() && which.equals("DW")) {
                showSeekbar(false);
            } else {
                seekbar.setProgress(progressInitH);
                showSeekbar(true);
            }
        }
    }

    /**
     * Same toggle for the width extension, restoring progressInitW.
     */
    class ForwardClickListener implements View.OnClickListener {
        public void onClick(View v) {
            which = "FW";
            if (seekbar.isShown() && which.equals("FW")) {
                showSeekbar(false);
            } else {
                seekbar.setProgress(progressInitW);
                showSeekbar(true);
            }
        }
    }

    class ZoomClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (seekbar.isShown()) showSeekbar(false);
            zoom();
        }
    }

    class ZoomTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (zoomIncrement) {
                    zoomIncrement = false;
                }
            }
            return false;
        }
    }

    class ZoomLongClickListener implements View.OnLongClickListener {
        public boolean onLongClick(View view) {
            zoomIncrement = true;
            repeatUpdateHandler.post(new RepetitiveUpdater());
            return false;
        }
    }

    /**
     * Sends the shared seekbar's value to the extension that which names; setProgress in the open
     * handlers also lands here when it changes the value.
     */
    class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (which.equals("DW")) {
                down_background(progress);
            }
            if (which.equals("FW")) {
                forward_background(progress);
            }
            if (which.equals("LI")) {
                Lplot.this.LineIncr(progress);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Restores the default zoom, units, grid intervals and extensions, recomputes the size and
     * scrolls to the top-left. Hunit returns to the auto-scaled HunitDef, while GridIntervalH
     * returns to 10 rather than the interval auto_scaleH derived.
     */
    class ResetClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (seekbar.isShown()) showSeekbar(false);
            density = dpConst;
            Vunit = (float) 10;
            Hunit = HunitDef;
            zCnt = 5;
            zooming = (float) 1;
            GridIntervalV = 10;
            GridIntervalH = 10;
            progressInitW = 0;
            progressInitH = 0;
            lineOffset = 0;
            progressH3 = 0;
            setZoom();
            redraw();
            scroll(0, 0);
        }
    }

    /**
     * Each press adds 10 to the horizontal grid interval, so drawDistanceText draws fewer,
     * wider-spaced labels.
     */
    class GridWPlusClickListener implements View.OnClickListener {
        public void onClick(View v) {
            gridWS.setEnabled(true);
            gridWS.setBackgroundColor(Color.WHITE);
            if (seekbar.isShown()) showSeekbar(false);
            GridIntervalH = GridIntervalH + 10;
            redraw();
        }
    }

    /**
     * Adds 10 to the vertical interval, spacing ticks further apart and lowering their count
     * (lastTick = 100/GridIntervalV).
     */
    class GridHPlusClickListener implements View.OnClickListener {
        public void onClick(View v) {
            gridHS.setEnabled(true);
            gridHS.setBackgroundColor(Color.WHITE);
            if (seekbar.isShown()) showSeekbar(false);
            if (GridIntervalV == 0) {
                gridHA.setEnabled(false);
                gridHA.setBackgroundColor(Color.LTGRAY);
            } else {
                GridIntervalV = GridIntervalV + 10;
                redraw();
            }
        }
    }

    /**
     * The horizontal interval does not go below 10; at 10 or less the button is disabled instead.
     */
    class GridWMinusClickListener implements
            View.OnClickListener {
        public void onClick(View v) {
            if (seekbar.isShown()) showSeekbar(false);
            if (GridIntervalH <= 10) {
                gridWS.setEnabled(false);
                gridWS.setBackgroundColor(Color.LTGRAY);
            } else {
                GridIntervalH = GridIntervalH - 10;
                redraw();
            }
        }
    }

    /**
     * Vertical intervals move in tens from 10, so equality with 10 marks the lower limit.
     */
    class GridHMinusClickListener implements View.OnClickListener {
        public void onClick(View v) {
            gridHA.setEnabled(true);
            gridHA.setBackgroundColor(Color.WHITE);
            if (seekbar.isShown()) showSeekbar(false);
            if (GridIntervalV == 10) {
                gridHS.setEnabled(false);
                gridHS.setBackgroundColor(Color.LTGRAY);
            } else {
                GridIntervalV = GridIntervalV - 10;
                redraw();
            }
        }
    }

    /**
     * Swaps the visible control panel; BackwardClickListener swaps it back.
     */
    class ForwardButtonClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (seekbar.isShown()) showSeekbar(false);
            l_forward.setVisibility(View.GONE);
            l_backward.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs when the fade-out ends; only then does isShown return false.
     */
    class SeekBarFadeOutListener extends AnimatorListenerAdapter {
        public void onAnimationEnd(Animator animation) {
            seekbar.setVisibility(View.GONE);
        }
    }

    class ScaleWMinusTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (scaleMinusWIncrement) {
                    scaleMinusWIncrement = false;
                }
            }
            return false;
        }
    }

    class ScaleWMinusClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (seekbar.isShown()) showSeekbar(false);
            scaleWS();
        }
    }

    class ScaleWMinusLongClickListener implements View.OnLongClickListener {
        public boolean onLongClick(View view) {
            scaleMinusWIncrement = true;
            repeatUpdateHandler.post(new RepetitiveUpdater());
            return false;
        }
    }

    class ScaleHMinusTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (scaleMinusHIncrement) {
                    scaleMinusHIncrement = false;
                }
            }
            return false;
        }
    }

    class ScaleHMinusClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (seekbar.isShown()) showSeekbar(false);
            scaleHS();
        }
    }

    class ScaleHMinusLongClickListener implements View.OnLongClickListener {
        public boolean onLongClick(View view) {
            scaleMinusHIncrement = true;
            repeatUpdateHandler.post(
                    new RepetitiveUpdater());
            return false;
        }
    }

    class ScaleHPlusTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (scalePlusHIncrement) {
                    scalePlusHIncrement = false;
                }
            }
            return false;
        }
    }

    class ScaleHPlusClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (seekbar.isShown()) showSeekbar(false);
            scaleHA();
        }
    }

    class ScaleHPlusLongClickListener implements View.OnLongClickListener {
        public boolean onLongClick(View view) {
            scalePlusHIncrement = true;
            repeatUpdateHandler.post(
                    new RepetitiveUpdater());
            return false;
        }
    }

    class ScaleWPlusTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (scalePlusWIncrement) {
                    scalePlusWIncrement = false;
                }
            }
            return false;
        }
    }

    class ScaleWPlusClickListener implements View.OnClickListener {
        public void onClick(View v) {
            scaleWA();
        }
    }

    class ScaleWPlusLongClickListener implements View.OnLongClickListener {
        public boolean onLongClick(View view) {
            scalePlusWIncrement = true;
            repeatUpdateHandler.post(
                    new RepetitiveUpdater());
            return false;
        }
    }

    /**
     * Same toggle for the frame-line extension, restoring progressH3.
     */
    class LineIncrClickListener implements View.OnClickListener {
        public void onClick(View v) {
            which = "LI";
            if (seekbar.isShown() && which.equals("LI")) {
                showSeekbar(false);
            } else {
                seekbar.setProgress(progressH3);
                showSeekbar(true);
            }
        }
    }

    class BackwardClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (seekbar.isShown()) showSeekbar(false);
            l_forward.setVisibility(View.VISIBLE);
            l_backward.setVisibility(View.GONE);
        }
    }

    class OkDialogListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Carries the target offset into the posted runnable so the scroll happens when the view's
     * queue runs it.
     */
    class ScrollHorizontalRunnable implements Runnable {
        private final int scrollX;

        ScrollHorizontalRunnable(int scrollX) {
            this.scrollX = scrollX;
        }

        public void run() {
            hs.scrollTo(scrollX, 0);
        }
    }

    class ScrollVerticalRunnable implements Runnable {
        private final int scrollY;

        public void run() {
            vs.scrollTo(0, scrollY);
        }

        ScrollVerticalRunnable(int scrollY) {
            this.scrollY = scrollY;
        }
    }
}

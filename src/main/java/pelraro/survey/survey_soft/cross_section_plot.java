/*
 * Draws a cross-section leveling plot on a scrollable, zoomable canvas and saves or shares it as a
 * JPEG. A background task, getMaxMin, splits the rows passed in the launching intent into
 * readings, centre chainages and left and right offsets, and collects per-row reading ranges and
 * the overall extents DMax, RMax and HunitDiff. Its onPostExecute then sizes the canvas, builds
 * the scroll views and DrawView, wires the buttons and picks the output path. DrawView.onDraw
 * hands the canvas to setAxis, which parses the same rows again and stacks one boxed section per
 * row upward from the canvas bottom, with levels and distances under each point and a titled frame
 * round everything. Zoom, scale, rotation, label and seekbar controls only change shared fields
 * such as dpScale, Hunit, Vunit, rotateDegree and the canvas sizes, then ask for a redraw; long
 * presses repeat these steps through a Handler.
 */
package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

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
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;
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
import java.util.ArrayList;
import java.util.Arrays;

public class cross_section_plot extends Activity {
	
	/**
	 * Rows of the cross-section, each a run of five-field points joined by the row separator;
	 * onPreExecute strips the intent's three trailing entries so only rows remain.
	 */
	private ArrayList<String> levelingData;
	/**
	 * Readings in the order getMaxMin finds them; setAxis counts readings the same way with Rds,
	 * so index k here is always the k-th reading drawn.
	 */
	private ArrayList<String> rodValues;
	
	private TextView zoom;
	private TextView unzoom;
	private TextView scaleWA;
	private TextView scaleWS;
	private TextView scaleHA;
	private TextView scaleHS;
	
	/**
	 * One "min,max" string per row, built from that row's sorted readings and read back in setAxis
	 * by row index.
	 */
	private ArrayList <String> rmax;
	/**
	 * Gap added to RMax per centre point and per row; it also enters setZoom's canvas sizing and,
	 * without dpScale, the frame's top margin.
	 */
	private float separation = 20;
	/**
	 * Zoom step: zoom and unzoom change zooming by Incr/dpConst, so dpScale, which is
	 * dpConst*zooming, moves by exactly Incr, 0.08 after onCreate.
	 */
	private float Incr = 0;

	/**
	 * Horizontal extent in drawing units; setZoom multiplies it by dpScale*Hunit to get the canvas
	 * width.
	 */
	private float DMax;
	/**
	 * Vertical extent: SHt, the per-row separation plus reading spread, plus Sh, one separation
	 * per centre point.
	 */
	private float RMax;
	/**
	 * Current canvas size, used by onMeasure and for the exported bitmap; the width and height
	 * seekbars add to the Base values below.
	 */
	private float canvasHeight;
	private float canvasWidth;	
	/**
	 * Sizes from the last setZoom; down_background and forward_background always start from these,
	 * so repeated seekbar moves do not compound.
	 */
	private float canvasHeightBase;
	private float canvasWidthBase;	
	/**
	 * Pixels per drawing unit, dpConst*zooming; almost every length in setAxis is multiplied by
	 * it.
	 */
	private float dpScale;
	/**
	 * Screen density divided by 3, fixed once DpToPx has run.
	 */
	private float dpConst;	
	/**
	 * The minus buttons stop Vunit at 14 and Hunit at 6; the plus buttons have no upper limit.
	 */
	private int Vunit = 20;
	private int Hunit = 20;
	
	private int Yunit = 20;
	private int Hunit1 = 20;// horizontal unit restored on reset
	private int Yunit1 = 20;
	private int Vunit1 = 20;// vertical unit restored on reset
	
	/**
	 * Multiplier for offsets, 5/maxDiff, so the widest step between neighbouring offsets spans 5
	 * horizontal units.
	 */
	private float HunitDiff;
	/**
	 * Zoom steps still available below the lowest reached; it starts at 5, so unzoom can go five
	 * steps below the starting scale.
	 */
	private int zCnt = 5;
	private float zooming = 1;
	/**
	 * Rotation in degrees applied to every point-name label, stepped by 5 in rotate().
	 */
	private float rotateDegree = -45;
	private boolean lbShow = true;
	/**
	 * Runs RepetitiveUpdater on the UI thread while a button is held.
	 */
	private Handler repeatUpdateHandler = new Handler();
	/**
	 * Hold flags: set by a long click, cleared on ACTION_UP or when a limit is hit, and polled by
	 * RepetitiveUpdater.
	 */
	private boolean zoomIncrement = false;
	private boolean rotateIncrement = false;
	private boolean unzoomIncrement = false;
	private boolean scalePlusHIncrement = false;
	private boolean scaleMinusHIncrement = false;
	private boolean scalePlusWIncrement = false;
	private boolean scaleMinusWIncrement = false;
	private long REPEAT_DELAY = 100;
	
	/**
	 * theme() flips this before setting colours; the first call, inside getMaxMin, turns true into
	 * false and so starts with a black background.
	 */
	private boolean theme = true;
	private LinearLayout l_forward;
    private LinearLayout l_backward;
    private TextView path;
    private AlertDialog saveDialog;    
    /**
     * Output JPEG path, set by process_file and by the Save As result; both Save and Share write
     * to it.
     */
    private String getpath;
    
    /**
     * Last seekbar positions for the three modes, put back into the seekbar when a mode is
     * reopened; progressInitU is also read by setAxis to lift the boxes and frame.
     */
    private int progressInitH = 0;
    private int progressInitW = 0;
    private int progressInitU= 0;
	/**
	 * Seekbar target: "DW" extends the height, "FW" the width, "DU" lifts the box tops; set by the
	 * three mode buttons.
	 */
	private String which = "";
	
	private ScrollView verticalScroll;
	private HorizontalScrollView horizontalScroll;
	
	private DrawView main_draw_view;
	private SeekBar seekbar;
	/**
	 * Numerator of the printed 1:n distance and elevation scales.
	 */
	private double pixelsPerMeter = 3779.527d;
    /**
     * Heading parts taken from the intent's trailing entries and drawn by checkSize.
     */
    private String benchMark;
    private String job;
    private String levelingMethod;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this,"com.aide.ui");		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cross_section_plot);		
		// Added to rather than assigned, so a fresh instance holds 0.08 here before any zoom step
		// uses it.
		Incr += 0.08;		
		// Every view is set up in the task's onPostExecute, so no control is wired until parsing
		// has finished.
		new getMaxMin().execute();
	}
	
	/**
	 * Parses levelingData once under a spinner, then builds the screen. Its fields carry state
	 * across rows: Sh, SLPlus and SRPlus accumulate, Lc, Rc, pl and pr track side points within
	 * the current section, and maxDiff keeps the widest step.
	 */
	private class getMaxMin extends AsyncTask <String , String ,String >{
		ProgressDialog progress = new ProgressDialog(cross_section_plot.this);
		StringBuilder myData = new StringBuilder();
		String [] partsA ;
		String [] partsB;
		int i;
		float dfSize=0,rightDistance = 0,leftDistance =0,Sh=0,SLPlus=0,SRPlus = 0,pl=0,pr=0;
		/**
		 * Side-point counters, reset to -1 at each centre point so the first side point of a
		 * section is judged by its full distance rather than a difference.
		 */
		float Lc = -1,Rc = -1;
		/**
		 * Widest offset step seen over all sections; HunitDiff is 5 divided by it.
		 */
		double maxDiff = 0;
		
		@Override 
		protected void onPreExecute() {
			try {
				
				// Created here so it exists before doInBackground appends to it.
				rmax = new ArrayList<String>();
				levelingData = getIntent().getStringArrayListExtra("leveling");			
				
				// The last three entries must be leveling method, bench mark and job. Without
				// them the exception is only toasted.
				levelingMethod = levelingData.get(levelingData.size() - 3);
				benchMark = levelingData.get(levelingData.size() - 2);
				job =  levelingData.get(levelingData.size() - 1);
				
				// Example: [rows, M, B, J] loses B at size-2, then J at size-1, then M at size-1,
				// leaving only the rows.
				levelingData.remove(levelingData.size() - 2);
				levelingData.remove(levelingData.size() - 1);
				levelingData.remove(levelingData.size() - 1);
				
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            progress.setMessage("fetching data...");
	            progress.setCancelable(true);
	            progress.show();
	            
	            // Screen size and dpConst are read by setZoom in onPostExecute, so both are set on
	            // the UI thread first.
	            getScreenSize();
				DpToPx();

				// Created before getMaxMin fills it on the background thread.
				rodValues = new ArrayList<String>();
				
			} catch (Exception e) {
				// Errors are only toasted; AsyncTask still goes on to doInBackground.
				showToast(e.getMessage());
			}			
		}
		
		/**
		 * Walks each point of each row: readings go to rodValues and the row list rod, centre
		 * points add separation to Sh and restart the side counters, and side offsets feed
		 * maxDiff. Per row it adds separation plus the reading spread to SHt, widens ML and MR,
		 * and records "min,max" in rmax; at the end it sets HunitDiff, DMax and RMax.
		 */
		private void getMaxMin(){ 

			// Starting from true, this sets black background and white lines before the first
			// draw.
			theme();// sets initial theme
			
			float ML,MR,Hmax = 0;
			Hmax =  0;
			ML = 0;
			MR = 0;
			float SHt = 0;
			String[] RcArr = {"0","0"};
			ArrayList<Double> rod;			
			String [] parts;											
			int checkPart;
			
			for (int i = 0 ; i < levelingData.size(); i++){								
				// Fields cycle in fives: 0 name, 1 reading, 2 centre chainage, 3 left offset, 4
				// right offset; a field holding the dsep marker is skipped for that point.
				parts = levelingData.get(i).split("bchat-----ulzi-----bchat");
				checkPart = -1;
				rod = new ArrayList<Double>();
				
				for (int j = 0; j < parts.length; j++){
					checkPart++;
					if (checkPart == 5){
						checkPart = 0;
					}
					
					switch(checkPart){					
						
						case 1:
							if(parts[j].contains("dsep-----ulzidv-----dsep")==false){ 
								// Only the part after the dide separator is kept, both as the
								// drawn reading and for this row's range.
								partsB = parts[j].split("dide-----ulzidv-----dide"); 
								rodValues.add(partsB[1].trim());
								rod.add(new Double(partsB[1]));			
							}
							break;
							
						case 2:
							if(parts[j].contains("dsep-----ulzidv-----dsep")==false){						
								// With Lc and Rc back at -1, the next side points start a new
								// section in the step checks.
								Sh += separation;
								Lc = -1;
								Rc = -1;
							}
							break;
						case 3: 
							if(parts[j].contains("dsep-----ulzidv-----dsep")==false){							
								leftDistance = new Float(parts[j]);
								checkHighestSectionDiffL();						
							}
							break;
						case 4: 
							if(parts[j].contains("dsep-----ulzidv-----dsep")==false){							
								rightDistance = new Float(parts[j]);
								checkHighestSectionDiffR();
							}
							break;
					}
				}
				// A row with no reading leaves this array empty; indexing it then throws and ends
				// the whole scan.
				Double sortedLevels[]= rod.toArray(new Double[rod.size()]);
				Arrays.sort(sortedLevels);
				// Example: readings 100.2, 101.5 and 100.8 add 20 + 1.3 = 21.3 to SHt.
				SHt += separation+(float)(sortedLevels[sortedLevels.length-1]-sortedLevels[0]);
				// SLPlus grows only when a row raises the running maximum, so rows with 4, 3 and 6
				// add 4 + 6 = 10. leftDistance holds the last value read and carries over from
				// earlier rows.
				if(leftDistance > ML){
					ML = leftDistance;
					SLPlus += ML;
				}
				
				if(rightDistance > MR){
					MR = rightDistance;
					SRPlus += MR;
				}
				// Stored as "min,max", for example "100.2,101.5".
				rmax.add(sortedLevels[0]+","+sortedLevels[sortedLevels.length-1]);				
			}
			
			// Example: a widest step of 2.5 gives HunitDiff 2, so that step times 2 is 5 units.
			HunitDiff = (float) (5/maxDiff);
			// Example: SLPlus 10 and SRPlus 8 with HunitDiff 2 give DMax 36.
			DMax = (SLPlus+SRPlus)*HunitDiff;
			// Example: two rows adding 21.3 and 22 to SHt, each with one centre point so Sh is 40,
			// give RMax 83.3.
			RMax = SHt+Sh;
		}
		/**
		 * The first left point after a centre point (Lc 0) offers its distance as a candidate;
		 * later ones offer the gap from the previous left point pl. Example: left offsets 2, 5 and
		 * 6 offer 2, 3 and 1, so maxDiff becomes 3 unless something larger was seen.
		 */
		private void checkHighestSectionDiffL(){
			
			Lc++;
			if (Lc==0){
				if (maxDiff == 0){
					maxDiff = leftDistance;				
				}else{
					if(leftDistance > maxDiff){
						maxDiff = leftDistance;
					}
				}
			}else{
				if(((leftDistance-pl)) > maxDiff){
					maxDiff = (leftDistance-pl);
				}				
			}
			pl = leftDistance;
		}
		
		/**
		 * Same rule for right points, using pr; the first right point after a centre point offers
		 * its own distance.
		 */
		private void checkHighestSectionDiffR(){
			
			Rc++;
			if (Rc==0){
				if (rightDistance > maxDiff){
					maxDiff = rightDistance;
				}
			}else{
				if(((rightDistance-pr)) > maxDiff){
					maxDiff = (rightDistance-pr);
				}				
			}
			pr = rightDistance;
		}		

		@Override
		protected String doInBackground(String... arg0) {
			try {				
				// Runs off the UI thread; an error only prints a trace and leaves DMax, RMax and
				// rmax partly filled.
				getMaxMin();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;			
		}

		@Override 
		protected void onProgressUpdate(String... values) {
			showToast(values[0]);
		}

		
		@Override		
		protected void onPostExecute(String result) {
			try {
				progress.dismiss();
				// setZoom needs DMax, RMax, dpConst and size from the steps before it, and sizes
				// the canvas before getview adds the DrawView that measures to it; the listeners
				// wired in initialise redraw main_draw_view, which getview creates.
				setZoom();
				getview();
				initialise();
				process_file();
			} catch (Exception e) {
				showToast(e.getMessage());				
			}			
		}
	}
	
	private void showToast(String message){
		Toast.makeText(this,message,Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,final Intent intent) {
		// Switches on resultCode only; a result equal to Const.INTENT_SAVEJPGAS replaces getpath
		// and the shown path with its "saveAs" extra and writes there.
		switch (resultCode) {
	        case Const.INTENT_SAVEJPGAS:
	        	String saveAs = intent.getStringExtra("saveAs");        
	        	path.setText(saveAs);
	        	getpath = saveAs;
	        	File f = new File(saveAs);
				new writeBitmap(f,false).execute();	        	
	        break;
        default:
                break;
		}	
	}
	
	/**
	 * Chooses the output path: beside the file named on the first line of what object.ReadFile
	 * returns for the app-storage input file, with _plot.jpg in place of its extension, or else a
	 * fixed name in a survey folder on external storage. The result is then shown as one scrolling
	 * line.
	 */
	private void process_file(){
		File fil = new File(getFilesDir(),"vlon_survey_c_input.txt");				
		String [] part = new object().ReadFile(fil).split("\n");
		
		if (new File(part[0]).exists()){
			// Example: /sdcard/data/job1.txt becomes /sdcard/data/job1_plot.jpg; a name with no
			// dot makes substring throw, which onPostExecute toasts.
			getpath = new StringBuffer().append(part[0].substring(0, part[0].lastIndexOf("."))).append("_plot.jpg").toString();
		}else{
			File root = new File (Environment.getExternalStorageDirectory().getAbsolutePath(),"survey");
        	if (!root.exists()){
        		root.mkdir();
        	}
        	File fileRoot = new File (root,"cross_section_leveling(plot).jpg");			
			getpath = fileRoot.toString();
		}
		
		path = (TextView)findViewById(R.id.path);
		// A marquee only runs on a single-line TextView in the selected state, hence the next two
		// calls.
		path.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		path.setSingleLine(true);
		path.setSelected(true);
		path.setText(getpath);
	}
	
	
	/**
	 * Wires the top-bar icons and the seekbar and starts with the l_forward panel shown.
	 * backward() hooks up the zoom and scale panel, forward() the other one.
	 */
	private void initialise(){	
		
		l_forward = (LinearLayout)findViewById(R.id.l_forward);
		l_backward = (LinearLayout)findViewById(R.id.l_backward);
		l_backward.setVisibility(LinearLayout.GONE);
		
		((ImageView) findViewById(R.id.save)).setOnClickListener(new SaveClickListener());
		((ImageView) findViewById(R.id.theme)).setOnClickListener(new ThemeClickListener());
		((ImageView) findViewById(R.id.share)).setOnClickListener(new ShareClickListener());
		((ImageView) findViewById(R.id.activity_back)).setOnClickListener(new BackClickListener());
			
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		// Range 0 to 50; each step adds 5 Vunit or 5 Hunit to the canvas, or one Vunit of lift in
		// drag-up mode.
		seekbar.setMax(50);
		// Fades the bar out and then hides it, so it starts hidden.
		showSeekbar(false);
		seekbar.setOnSeekBarChangeListener(new SeekBarChangeListener());
		
		backward();
		forward();
	}
		
		/**
		 * Sends each progress change, whether from the user or from setProgress in a mode button,
		 * to the mode named in which.
		 */
		private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
					
					if (which.equals("DW")){
						
						down_background(progress);						
					}
					
					if (which.equals("FW")){
						
						forward_background(progress);						
					}
					
					if (which.equals("DU")){
						
						drag_up(progress);						
					}					
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		}
		
		private void down_background(int p){
			// Example: dpScale 1, Vunit 20 and p 10 add 1000 px to the height; the next setZoom
			// drops this extension by going back to the base.
			canvasHeight = canvasHeightBase + dpScale * Vunit * 5 * p;
			redraw();
			progressInitH = p;
		}
		
		private void forward_background(int p){
			// Example: Hunit 20, dpScale 1 and p 4 add 400 px to the width.
			canvasWidth = canvasWidthBase + Hunit * dpScale * 5 * p;
			redraw();
			progressInitW = p;
		}
		
		private void drag_up(int p){
			// Only stored; setAxis lifts section tops and the frame by
			// progressInitU*dpScale*Vunit.
			progressInitU = p;
			redraw();
		}
		
		private void scroll(final int width,final int height){
		 try {
			// Posted so each scroll runs after the pending layout with the new canvas size.
			verticalScroll.post(new Runnable() { 
		        public void run() { 
		        	verticalScroll.scrollTo(0, height);		              
		        } 
		    }); 
		    
			horizontalScroll.post(new Runnable() { 
		        public void run() { 
		        	horizontalScroll.scrollTo(width, 0);		              
		        } 
		    });		
		 } catch (Exception e) {
			 Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
		}
		
		private void showSeekbar(boolean show){
			if (!show){
				fadeOutAnimation();
			}else{
				fadeInAnimation();
			}
		}
		
		private void fadeInAnimation(){
			seekbar.setAlpha(0.0f);
			seekbar.setVisibility(LinearLayout.VISIBLE);
			// Clearing the listener drops the fade-out listener, which would otherwise also hide
			// the bar when this fade ends.
			seekbar.animate()
			.alpha(1.0f)
			.setDuration(500)
			.setListener(null);
		}
		
		private void fadeOutAnimation(){
			seekbar.animate()
			.alpha(0.0f)
			.setDuration(500)
			.setListener(new SeekBarFadeOutListener());
		}
		
		private class SeekBarFadeOutListener extends AnimatorListenerAdapter{
			@Override
			public void onAnimationEnd(Animator animation) {
				// GONE at the end so the faded bar takes no space and no touches.
				seekbar.setVisibility(LinearLayout.GONE);
			}
		}
		
		class DownBackgroundClickListener implements View.OnClickListener{
			
			@Override
			public void onClick(View view) {
				// which is set before the check, so the condition reduces to isShown: any of the
				// three mode buttons hides a visible bar, while the mode has already switched.
				which = "DW";
				
				if (seekbar.isShown() && which.equals("DW")){
					showSeekbar(false);
				}else{
					// setProgress calls onProgressChanged when the value changes, reapplying the
					// stored amount for this mode.
					seekbar.setProgress(progressInitH);
					showSeekbar(true);
				}
			}
		}
		
		class ForwardBackgroundClickListener implements View.OnClickListener{
			
			@Override
			public void onClick(View view) {
				which = "FW";
				if (seekbar.isShown() && which.equals("FW")){
					showSeekbar(false);
				}else{
					seekbar.setProgress(progressInitW);
					showSeekbar(true);
				}
			}
		}
		
		private void forward(){
			
			TextView BDown = (TextView) findViewById(R.id.BDown);
			 BDown.setOnClickListener(new DownBackgroundClickListener());
			
			TextView BForward = (TextView) findViewById(R.id.BForward);
			 BForward.setOnClickListener(new ForwardBackgroundClickListener());
				
			TextView rotate = (TextView) findViewById(R.id.rotate);
				rotate.setOnClickListener(new RotateClickListener());
				rotate.setOnTouchListener(new RotateTouchListener());
				rotate.setOnLongClickListener(new RotateLongClickListener());
				
			TextView dragUp = (TextView) findViewById(R.id.dragUp);
				dragUp.setOnClickListener(new DragUpClickListener());
				
			TextView labelShow = (TextView) findViewById(R.id.labelShow);
				labelShow.setOnClickListener(new LabelToggleClickListener());
				
			TextView Reset = (TextView) findViewById(R.id.Reset);
				Reset.setOnClickListener(new ResetClickListener());
				
			TextView forward = (TextView) findViewById(R.id.forward);
				forward.setOnClickListener(new ShowBackwardPanelClickListener());
		}
		
		class RotateClickListener implements View.OnClickListener{
			
			@Override
			public void onClick(View view) {
					rotate();
			}
		}
		
		class RotateTouchListener implements View.OnTouchListener{
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
					
					// Returning false lets the click and long-click listeners still see the event.
					if(motionEvent.getAction() == MotionEvent.ACTION_UP && rotateIncrement){
						rotateIncrement = false;
					}
					return false;
			}
		}
		
		class RotateLongClickListener implements View.OnLongClickListener{
			
			@Override
			public boolean onLongClick(View view) {
					rotateIncrement = true;
					// Returning false leaves the long press unconsumed, so the click listener also
					// runs once on release, adding one more step.
					repeatUpdateHandler.post(new RepetitiveUpdater());
					return false;
			}
		}
		
		/**
		 * Runs every action whose flag is set, then reposts itself every REPEAT_DELAY ms while any
		 * flag is set. Clearing the flags on ACTION_UP stops the action and the posting.
		 */
		private class RepetitiveUpdater implements Runnable {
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
				
				if (rotateIncrement) {
					rotate();
				}
				
				if (unzoomIncrement || zoomIncrement || scalePlusHIncrement || scaleMinusHIncrement
						|| scalePlusWIncrement || scaleMinusWIncrement || rotateIncrement) {
					repeatUpdateHandler.postDelayed(new RepetitiveUpdater(),
							REPEAT_DELAY);
				}
			}
		}
		
		class DragUpClickListener implements View.OnClickListener{
			
			@Override
			public void onClick(View view) {
				which = "DU";
				
				if (seekbar.isShown() && which.equals("DU")){
					showSeekbar(false);
				}else{
					seekbar.setProgress(progressInitU);
					showSeekbar(true);
				}			
			}
		}
		
		class LabelToggleClickListener implements View.OnClickListener{
			
			@Override
			public void onClick(View view) {
					// Labels are only drawn in setAxis while lbShow is true; invalidate is enough
					// here because the canvas size does not change.
					if (lbShow){
						lbShow = false;
					}else{
						lbShow = true;
					}
					main_draw_view.invalidate();
			}
		}
		
		class ResetClickListener implements View.OnClickListener{
			
			@Override
			public void onClick(View view) {
					// Restores the starting scale, rotation, labels and lift. setZoom then resets
					// the canvas to its base size, dropping seekbar extensions, and scroll(0,0)
					// goes back to the top-left; the stored width and height seekbar positions are
					// kept.
					lbShow = true;
					dpScale = dpConst;
					Vunit = Vunit1;
					Yunit = Yunit1;
					Hunit = Hunit1;
					zCnt = 5;
					zooming = 1;
					rotateDegree = -45;
					progressInitU = 0;
					setZoom();
					redraw();
					scroll(0,0);
			}
		}
		
		class ShowBackwardPanelClickListener implements View.OnClickListener{
			
			@Override
			public void onClick(View view) {
					l_forward.setVisibility(LinearLayout.GONE);
					l_backward.setVisibility(LinearLayout.VISIBLE);
			}
		}
		
		private void rotate(){
			// From -45 the angle climbs in 5-degree steps to 355; the next step reaches 360 and
			// wraps to 0.
			rotateDegree +=5;
			if (Math.abs(rotateDegree) >= 360){
				rotateDegree = 0;
			}
			main_draw_view.invalidate();
		}
		
		private void backward(){			
			
			zoom = (TextView) findViewById(R.id.zoom);
				zoom.setOnClickListener(new ZoomClickListener());
				zoom.setOnTouchListener(new ZoomTouchListener());
				zoom.setOnLongClickListener(new ZoomLongClickListener());
				
			unzoom = (TextView) findViewById(R.id.unzoom);
				unzoom.setOnClickListener(new UnzoomClickListener());
				unzoom.setOnTouchListener(new UnzoomTouchListener());
				unzoom.setOnLongClickListener(new UnzoomLongClickListener());
				
			scaleWS = (TextView) findViewById(R.id.SWMinus);
				scaleWS.setOnClickListener(new ScaleWidthMinusClickListener());
				scaleWS.setOnTouchListener(new ScaleWidthMinusTouchListener());
				scaleWS.setOnLongClickListener(new ScaleWidthMinusLongClickListener());
				
			scaleWA = (TextView) findViewById(R.id.SWPlus);
				scaleWA.setOnClickListener(new ScaleWidthPlusClickListener());
				scaleWA.setOnTouchListener(new ScaleWidthPlusTouchListener());
				scaleWA.setOnLongClickListener(new ScaleWidthPlusLongClickListener());
				
			scaleHS = (TextView) findViewById(R.id.SHMinus);
				scaleHS.setOnClickListener(new ScaleHeightMinusClickListener());
				scaleHS.setOnTouchListener(new ScaleHeightMinusTouchListener());
				scaleHS.setOnLongClickListener(new ScaleHeightMinusLongClickListener());
				
			scaleHA = (TextView) findViewById(R.id.SHPlus);
				scaleHA.setOnClickListener(new ScaleHeightPlusClickListener());
				scaleHA.setOnTouchListener(new ScaleHeightPlusTouchListener());
				scaleHA.setOnLongClickListener(new ScaleHeightPlusLongClickListener());
				
			TextView back = (TextView) findViewById(R.id.back);
				back.setOnClickListener(new ShowForwardPanelClickListener());
			}
		
		class ZoomClickListener implements View.OnClickListener{
			
			@Override
			public void onClick(View view) {
					zoom();
			}
		}
		
		class ZoomTouchListener implements View.OnTouchListener{
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
					
					if(motionEvent.getAction() == MotionEvent.ACTION_UP && zoomIncrement){
						zoomIncrement = false;
					}
					return false;
			}
		}
		
		class ZoomLongClickListener implements View.OnLongClickListener{
			
			@Override
			public boolean onLongClick(View view) {
					zoomIncrement = true;
					repeatUpdateHandler.post(new RepetitiveUpdater());
					return false;
			}
		}
		
		private void zoom(){
			// Zooming in frees a step for unzoom, so its button is enabled again.
			unzoom.setEnabled(true);
			unzoom.setBackgroundColor(Color.WHITE);
			zCnt++;		
			// Example: dpConst 1 and Incr 0.08 take dpScale from 1 to 1.08 after setZoom.
			zooming = zooming + (Incr / dpConst);
			setZoom();
			redraw();			
	    }
		
		class UnzoomClickListener implements View.OnClickListener{
			
			@Override
			public void onClick(View view) {
					unzoom();
			}
		}
		
		class UnzoomTouchListener implements View.OnTouchListener{
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
					
					if(motionEvent.getAction() == MotionEvent.ACTION_UP && unzoomIncrement){
						unzoomIncrement = false;
					}
					return false;
			}
		}
		
		class UnzoomLongClickListener implements View.OnLongClickListener{
			
			@Override
			public boolean onLongClick(View view) {
					unzoomIncrement = true;
					repeatUpdateHandler.post(new RepetitiveUpdater());
					return false;
			}
		}
		
		private void unzoom(){
			// zCnt 0 means every step below the start is used; clearing the flag also ends a held
			// press.
			if(zCnt == 0){
				unzoom.setEnabled(false);
				unzoom.setBackgroundColor(Color.LTGRAY);
				unzoomIncrement = false;
			}else{			
				zooming = zooming - (Incr / dpConst);
				zCnt--;		
				setZoom();
				redraw();			
			}
	    }
		
		class ScaleWidthMinusClickListener implements View.OnClickListener{
			
			@Override
			public void onClick(View view) {
					scaleWS();
			}
		}
		
		class ScaleWidthMinusTouchListener implements View.OnTouchListener{
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
					
					if(motionEvent.getAction() == MotionEvent.ACTION_UP && scaleMinusWIncrement){
						scaleMinusWIncrement = false;
					}
					return false;
			}
		}
		
		class ScaleWidthMinusLongClickListener implements View.OnLongClickListener{
			
			@Override
			public boolean onLongClick(View view) {
					scaleMinusWIncrement = true;
					repeatUpdateHandler.post(new RepetitiveUpdater());
					return false;
			}
		}
		
		private void scaleWS(){
			// Hunit stops at 6; the button greys out and any held repeat ends.
			if (Hunit == 6){
				scaleWS.setEnabled(false);
				scaleWS.setBackgroundColor(Color.LTGRAY);
				scaleMinusWIncrement = false;
			}else{
				Hunit--;
				setZoom();
				redraw();
			}
		}
		
		class ScaleWidthPlusClickListener implements View.OnClickListener{
			
			@Override
			public void onClick(View view) {
					scaleWA();
			}
		}
		
		class ScaleWidthPlusTouchListener implements View.OnTouchListener{
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
					
					if(motionEvent.getAction() == MotionEvent.ACTION_UP && scalePlusWIncrement){
						scalePlusWIncrement = false;
					}
					return false;
			}
		}
		
		class ScaleWidthPlusLongClickListener implements View.OnLongClickListener{
			
			@Override
			public boolean onLongClick(View view) {
					scalePlusWIncrement = true;
					repeatUpdateHandler.post(new RepetitiveUpdater());
					return false;
			}
		}
		
		private void scaleWA(){
			scaleWS.setEnabled(true);
			scaleWS.setBackgroundColor(Color.WHITE);			
			Hunit++;			
			setZoom();
			redraw();
		}
		
		class ScaleHeightMinusClickListener implements View.OnClickListener{
			
			@Override
			public void onClick(View view) {
					scaleHS();
			}
		}
		
		class ScaleHeightMinusTouchListener implements View.OnTouchListener{
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
					
					if(motionEvent.getAction() == MotionEvent.ACTION_UP && scaleMinusHIncrement){
						scaleMinusHIncrement = false;
					}
					return false;
			}
		}
		
		class ScaleHeightMinusLongClickListener implements View.OnLongClickListener{
			
			@Override
			public boolean onLongClick(View view) {
					scaleMinusHIncrement = true;
					repeatUpdateHandler.post(new RepetitiveUpdater());
					return false;
			}
		}
		
		private void scaleHS(){
			// Vunit stops at 14 in the same way.
			if(Vunit <= 14){
				scaleHS.setEnabled(false);
				scaleHS.setBackgroundColor(Color.LTGRAY);
				scaleMinusHIncrement = false;
			}else{
				// setZoom is not called here, so the canvas keeps its size and only the drawing
				// changes.
				Vunit--;	
				redraw();			
			}			
		}
		
		class ScaleHeightPlusClickListener implements View.OnClickListener{
			
			@Override
			public void onClick(View view) {
					scaleHA();
			}
		}
		
		class ScaleHeightPlusTouchListener implements View.OnTouchListener{
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
					
					if(motionEvent.getAction() == MotionEvent.ACTION_UP && scalePlusHIncrement){
						scalePlusHIncrement = false;
					}
					return false;
			}
		}
		
		class ScaleHeightPlusLongClickListener implements View.OnLongClickListener{
			
			@Override
			public boolean onLongClick(View view) {
					scalePlusHIncrement = true;
					repeatUpdateHandler.post(new RepetitiveUpdater());
					return false;
			}
		}
		
		private void scaleHA(){
			scaleHS.setEnabled(true);
			scaleHS.setBackgroundColor(Color.WHITE);
			// As with scaleHS, the canvas height stays as it is.
			Vunit++;		
			redraw();		
		}
		
		class ShowForwardPanelClickListener implements View.OnClickListener{
			
			@Override
			public void onClick(View view) {
					l_forward.setVisibility(LinearLayout.VISIBLE);
					l_backward.setVisibility(LinearLayout.GONE);
			}
		}
		
		
		
		class ShareClickListener implements View.OnClickListener{
			
			@Override
			public void onClick(View view) {					
					// Share first writes the drawing to getpath, then hands that file on after the
					// write.
					File f = new File(getpath);
					new writeBitmap(f,true).execute();
			}
		}
		
		/**
		 * Renders the drawing to JPEG in the background under a spinner, then either shares the
		 * file or toasts "saved". Errors are kept in errorMessage and reported in onPostExecute.
		 */
		private class writeBitmap extends AsyncTask<String, String, String >{
			
				ProgressDialog progress = new ProgressDialog(cross_section_plot.this);				
				String errorMessage = "";
				File outputFile;
				boolean share;
				
				public writeBitmap(File f,boolean shar){
					share = shar;
					outputFile = f;
				}
				
				@Override
				protected void onPreExecute() {
					progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					if(share){
						progress.setMessage("Retrieving drawing...");
					}else{
						progress.setMessage("Saving drawing...");
					}
		            progress.setCancelable(true);
		            progress.show();
				}
				
				private void shareFileBitmap(){
					try {
						new object().share(cross_section_plot.this, "image/*", outputFile);
					} catch (Exception e) {}
					
				}
				
				@Override
				protected String doInBackground(String... arg0) {
					try {
						FileOutputStream fos;
						ByteArrayOutputStream bos = null;							
						try {
							bos = new ByteArrayOutputStream();
							// The quality-100 JPEG is built in memory first, then written to outputFile
							// in one go.
							view().compress(Bitmap.CompressFormat.JPEG, 100,bos);						
							byte[] bitmapdata = bos.toByteArray();
							
							fos = new FileOutputStream(outputFile);
							try {
								fos.write(bitmapdata);
							} finally {
								fos.close();
							}

							if(share){
								shareFileBitmap();
							}							
							
						}catch (OutOfMemoryError oe){
							if(bos != null){
								bos.close();
							}
							errorMessage = oe.getMessage();
						}					
					} catch (Exception e) {
						errorMessage = e.getMessage();						
					}				
					return null;
				}
				
				@Override
				protected void onPostExecute(String result) {	
					
					progress.dismiss();
					// Any non-empty message, from either catch, shows the same out-of-memory text;
					// a successful share shows no toast.
					if (!errorMessage.equals("")){
						Toast.makeText(getApplicationContext(), "Out of memory, drawing too large",
							Toast.LENGTH_LONG).show();
					}else{
						if(!share){
							Toast.makeText(getApplicationContext(), "saved", Toast.LENGTH_LONG).show();
						}
					}
				}				
			}
		

		class SaveClickListener implements View.OnClickListener{
			
			@Override
			public void onClick(View view) {
					saveFile();
			}
		}
		
		/**
		 * Offers Save As, which opens the save screen, Save, which writes to getpath at once, and
		 * Cancel.
		 */
		private void saveFile(){			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(cross_section_plot.this);
            builder.setPositiveButton("Save As", new SaveAsDialogListener());
            builder.setNegativeButton("Save", new SaveDialogListener());
            builder.setNeutralButton("Cancel", new CancelDialogListener());
                                
            saveDialog = builder.create();
            saveDialog.show();
		}
		
		class SaveAsDialogListener implements DialogInterface.OnClickListener { 
	        @Override 
	        public void onClick(DialogInterface dialog, int which){
	        	final Intent intent; 
	            try { 
	                // The save screen is loaded by name; a missing class becomes
	                // NoClassDefFoundError.
	                intent = new Intent(cross_section_plot.this,Class.forName("pelraro.survey.survey_soft.savefile"));
	            } catch (final ClassNotFoundException e) { 
	                throw new NoClassDefFoundError(e.getMessage());
	            }
	            // The save screen starts from the current path and answers through
	            // onActivityResult.
	            intent.putExtra("saveAs", getpath);               
		            startActivityForResult(intent, 1);
		            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);} } 
			
				   
				
		
		class SaveDialogListener implements DialogInterface.OnClickListener { 
	        @Override 
	        public void onClick(DialogInterface dialog, int which){
	        	File f = new File(getpath);
	        	new writeBitmap(f,false).execute();	             
				}
		}
		
		class CancelDialogListener implements DialogInterface.OnClickListener { 
	        @Override 
	        public void onClick(DialogInterface dialog, int which){
	        	saveDialog.dismiss();
			}
		} 
		
		class ThemeClickListener implements View.OnClickListener{
			
			@Override
			public void onClick(View view) {
					
					theme();										
					redraw();							
			}
		}
		
		/**
		 * Flips theme and picks the matching pair of colours; DrawView reads them on the next
		 * draw.
		 */
		private void theme(){	
			if (theme == false){
				theme = true;
				backgroundColor = Color.WHITE;
				boundaryColor = Color.BLACK;
			}else {
				theme = false;
				backgroundColor = Color.BLACK;
				boundaryColor = Color.WHITE;
			}
		}
		
		class BackClickListener implements View.OnClickListener{
			
			@Override
			public void onClick(View view) {
					finish();
			}
		}
		
		
		
		/**
		 * Draws a new DrawView, not the on-screen one, into a bitmap of the current canvas size,
		 * so zoom and seekbar extensions are included. ARGB_8888 takes 4 bytes a pixel: 3000 by
		 * 4000 px needs 48 MB, which is where large drawings run out of memory.
		 */
		private Bitmap view(){
			Bitmap b = null;
	        try {
	        	DrawView dView = new DrawView(this);
	        	
	        	b = Bitmap.createBitmap((int)canvasWidth,(int)canvasHeight, Bitmap.Config.ARGB_8888); 
	            Canvas  c = new Canvas(b);
	            dView.draw(c);       
	            
		    } catch (Exception e) {
		    	Toast.makeText(getApplicationContext(), "Error in retrieving image bitmap", Toast.LENGTH_LONG).show();
		    	b = null;
			}
	        return b;
		}		
		
        /**
         * Draws the sections stacked upward from startY in units of dpScale*Vunit, then the scale
         * texts, the outer frame and the title box. Points follow the same five-field cycle as
         * getMaxMin, and Rds counts readings so rodValues.get(Rds) is the current point's reading.
         * endY is overwritten at each centre point, so after the loop it belongs to the top
         * section. Any exception ends the drawing without a message.
         */
        private void setAxis(float startX,float endX,float startY,float endY,Canvas canvas, Paint paint){
        	try {
        	// Lift from the drag-up seekbar, subtracted from every box top and the frame top.
        	float progress = progressInitU * dpScale * Vunit;
        	int rightJoined = 0;
        	int firstRds = 0;
        	float sectionOffset = 0;
        	float top = 0, left = 0, bd = 0, right = 0;
        	float lowestReading = 0;
        	String reducedLevel = "";
        	paint.setStrokeWidth(3*dpScale);
        	String pointName = "";
        	String sectionChainage = "";
        	float pR = 0, pL = 0;
        	int Rds = -1;
        	String[] part;  
        	int chainageWidth;
        	int checkPart ;
        	
        	// padding width for the "0+...m" section labels, taken from the last row
        	part = levelingData.get(levelingData.size()-1).split("bchat-----ulzi-----bchat");
        	// chainageWidth is the length of the last row's centre chainage (its third field). Every section
        	// label is zero-padded to this width.
        	chainageWidth = part[2].length();
        	
        	paint.setTextSize(25*dpScale);
        	// Each row becomes one boxed section: its points first, then, after the field loop,
        	// its boxes and chainage label.
        	for (int i = 0; i < levelingData.size() ; i++) {
        		paint.setStyle(Paint.Style.FILL_AND_STROKE);
        		part = levelingData.get(i).split("bchat-----ulzi-----bchat");
        		checkPart = -1;
        		for (int j = 0; j < part.length; j++){        			
        			checkPart++;
        			if (checkPart == 5){
        				checkPart = 0;
        			}
        			switch(checkPart){   
        				case 0:
        					pointName = part[j];	        					
        					break;
        				case 1:        		        			
        		        	if(part[j].contains("dsep-----ulzidv-----dsep")==false){
        		        		Rds++;
        		        		reducedLevel = part[j].split("dide-----ulzidv-----dide")[1];
			        		}
			        		break;						
        				case 2:
        					if(part[j].contains("dsep-----ulzidv-----dsep")==false){
                				// The row's lowest reading is the zero for its point heights.
                				String[] RV = rmax.get(i).split(",");
        						lowestReading = new Float(RV[0]);
        				        // sectionOffset is the current section's height above startY in units. It
        				        // grows by 30 per section and, after each row, by that row's
        				        // spread.
        				        sectionOffset += 30;
        				        
        				        // centre line point of the section
        				        float rodY = startY-dpScale*Vunit*(sectionOffset+(new Float(rodValues.get(Rds))-lowestReading));
        				        // When onDraw passes startX 0 and endX canvasWidth, this is the
        				        // canvas centre.
        				        float cX = endX/2;
        				        endY = rodY-dpScale*Vunit*7;
        				        float labelX = drawStringCenter(pointName, cX-dpScale*8, paint);
        				        paint.setStrokeWidth(2*dpScale);
        				        canvas.drawCircle(cX, rodY, dpScale*3, paint);
        				        if (lbShow){
        				        	canvas.save();
        				        	canvas.rotate(rotateDegree, cX-dpScale*8, rodY-dpScale*8);
        				        	canvas.drawText(pointName, labelX, rodY-dpScale*8, paint);
        				        	canvas.restore();
        				        }
        				        paint.setStrokeWidth(3*dpScale);
        				        // Index of the centre reading, which the first right point joins
        				        // back to.
        				        firstRds = Rds;
        				        rightJoined = 0;
        				        // Both joining chains start from the centre point.
        				        pL = pR = cX;
        				        // Example: "5" with chainageWidth 3 becomes "005".
        				        sectionChainage = format(part[j], chainageWidth);
        				        
        				        float sectionBottom = startY-dpScale*Vunit*sectionOffset;
        				        float sectionTop = startY-dpScale*Vunit*(sectionOffset+(new Float(RV[1])-new Float(RV[0])));
        				        // bd lies 5 vertical units below the lowest reading; the reduced level
        				        // and distance rows hang below it.
        				        bd = sectionBottom+dpScale*Vunit*5;
        				        top = sectionTop-dpScale*Vunit*5;
        				        // The centre point's distance row always shows "0".
        				        drawHorizontalDetails(cX, bd, reducedLevel, "0", canvas, paint);
        				        canvas.drawLine(cX, rodY, cX, bd, paint);
        					}
        					break;
        				case 3:
        					if(part[j].contains("dsep-----ulzidv-----dsep")==false){
        						// point left of the centre line
        						float offset = Hunit*dpScale*new Float(part[j])*HunitDiff;
        						float rodY = startY-dpScale*Vunit*(sectionOffset+(new Float(rodValues.get(Rds))-lowestReading));
        						float x = endX/2-offset;
        						// The box's left edge is 5 Hunit beyond the latest left point; a
        						// section with no left point keeps the previous value.
        						left = x-dpScale*Hunit*5;
        						float labelX = drawStringCenter(pointName, x-dpScale*8, paint);
        		        		paint.setStrokeWidth(2*dpScale);
        		        		canvas.drawCircle(x, rodY, dpScale*3, paint);        		        		
        		        		
        		        		if (lbShow){
        		        			canvas.save();
        		        			canvas.rotate(rotateDegree, x-dpScale*8, rodY-dpScale*8);        		        			
        		        			canvas.drawText(pointName, labelX, rodY-dpScale*8, paint);
        		        			canvas.restore();
        		        			}
        		        		paint.setStrokeWidth(3*dpScale);
        		        		canvas.drawLine(x, rodY, x, bd, paint);
        		        		drawHorizontalDetails(x, bd, reducedLevel, part[j], canvas, paint);
        		        		// Joins the previous point pL, at the height of reading Rds-1, to
        		        		// this one.
        		        		if (Rds > 0){
        		        			float prev = new Float(rodValues.get(Rds-1))-lowestReading;
        		        			canvas.drawLine(pL, startY-dpScale*Vunit*(sectionOffset+prev), x, rodY, paint);
        		        		}
        		        		pL = x;
        					}
        					break;
        				case 4:
        					if(part[j].contains("dsep-----ulzidv-----dsep")==false){
        						// point right of the centre line
        						float offset = Hunit*dpScale*new Float(part[j])*HunitDiff;
        						float rodY = startY-dpScale*Vunit*(sectionOffset+(new Float(rodValues.get(Rds))-lowestReading));
        						float x = endX/2+offset;
        						// The box's right edge is 5 Hunit beyond the latest right point.
        						right = x+dpScale*Hunit*5;
        						float labelX = drawStringCenter(pointName, x-dpScale*8, paint);
        				        paint.setStrokeWidth(2*dpScale);
        				        canvas.drawCircle(x, rodY, dpScale*3, paint);
        				        if (lbShow){
        				        	canvas.save();
            		        		canvas.rotate(rotateDegree, x-dpScale*8, rodY-dpScale*8);        			
        				        	canvas.drawText(pointName, labelX, rodY-dpScale*8, paint);
        				        	canvas.restore();
        		        		}
        				        paint.setStrokeWidth(3*dpScale);
        				        canvas.drawLine(x, rodY, x, bd, paint);
        				        drawHorizontalDetails(x, bd, reducedLevel, part[j], canvas, paint);
        				        if (Rds > 0){
        				        	float prevY;
        				        	// the first right point joins the centre line point
        				        	if (rightJoined == 0){
        				        		rightJoined = 1;
        				        		float prev = new Float(rodValues.get(firstRds))-lowestReading;
        				        		prevY = startY-dpScale*Vunit*(sectionOffset+prev);
        				        	}else{
        				        		// Later right points join the reading just before them,
        				        		// Rds-1.
        				        		float prev = new Float(rodValues.get(Rds-1))-lowestReading;
        				        		prevY = startY-dpScale*Vunit*(sectionOffset+prev);
        				        	}
        				        	canvas.drawLine(pR, prevY, x, rodY, paint);
        				        }
        				        pR = x;
        					}
        					break;					
        				}        				
        			}
        			String[] RV = rmax.get(i).split(",");
	        		// Example: a spread of 1.3 moves sectionOffset from 30 to 31.3, and the next
	        		// row's centre point makes it 61.3, so every section starts 30 units above the
	        		// last one's top.
	        		sectionOffset += new Float(RV[1])-new Float(RV[0]);
        			
        			// The divider 40 scaled px above boxBottom sits at bd+112, level with the
        			// second tick drawn by drawHorizontalDetails.
        			float boxBottom = bd+dpScale*152;
	        		
	        		paint.setStrokeWidth(4*dpScale);
			        paint.setStyle(Paint.Style.STROKE);
			        
			        // The first rectangle spans from bd up to the lifted top; the second runs from
			        // that top down to boxBottom, enclosing the level and distance rows.
			        canvas.drawRect(right, bd, left, top-progress, paint);
			        canvas.drawRect(right, top-progress, left, boxBottom, paint);
	        		canvas.drawLine(right, boxBottom-dpScale*40, left, boxBottom-dpScale*40, paint);
	        				      
	        		paint.setStrokeWidth(2*dpScale);	    		        
	        		
	        		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	        		paint.setTypeface(Typeface.SERIF); 	        		
	        		
	        		paint.setTextSize(35*dpScale);
	        		// Chainage label on the box's top-left corner, for example "0+005m".
	        		canvas.drawText("0+"+sectionChainage+"m", left, top-progress, paint);
	        		paint.setTextSize(25*dpScale);
        		}
        			
        			// The outer frame sits one unit in from the drawing's edges.
        			float frameLeft = startX+dpScale*Hunit;
        			float frameRight = endX-dpScale*Hunit;
        			float frameBottom = startY-dpScale*Vunit;
        			
        			//horizontal scale
	        		paint.setTextSize(40*dpScale);
	        		paint.setStrokeWidth(2*dpScale);
	        		paint.setTypeface(Typeface.SERIF); 	        		
	        		// Example: Hunit 20, dpConst 1, zooming 1 and HunitDiff 1 give 3779.527/20 =
	        		// 188.98, printed as "1:188" after truncation.
	        		String hScale = "(Distance)  1:"+(int)((pixelsPerMeter/(Hunit*dpConst*zooming*HunitDiff)));
	        		canvas.drawText(hScale, boundText(hScale, frameLeft, frameRight, paint), frameBottom-dpScale*20, paint); 
	        		//vertical scale
	        		String vScale = "(Elevation)  1:"+(int)((pixelsPerMeter/(Vunit*zooming*dpConst)));
	        		float midY = endY+frameBottom/2;
	        		canvas.save();
	        		canvas.rotate(-90, frameLeft+dpScale*40, midY);
	        		canvas.drawText(vScale, frameLeft+dpScale*40, midY, paint); 
	        		canvas.restore();
	        		
	        		paint.setTextSize(25*dpScale);	        		
	        		paint.setStrokeWidth(4*dpScale);
			        paint.setStyle(Paint.Style.STROKE);
			        
			        // The frame top is one Vunit plus 2*separation px above endY, raised by the
			        // drag-up lift.
			        float frameTop = endY-(dpScale*Vunit+2*separation)-progress;
			        canvas.drawRect(frameLeft, frameTop, frameRight, startY-dpScale*Vunit, paint);
			        paint.setStyle(Paint.Style.FILL_AND_STROKE);
	        		//draw details of survey
	        		checkSize(canvas, startX+dpScale*Hunit, frameTop, endX-dpScale*Hunit, paint);
	        		return;
        	} catch (Exception e) {
			}

        }
        
        /**
         * Example: between 100 and 300 a text 60 px wide starts at 100 + 100 - 30 = 170.
         */
        private float boundText(String text,float startX,float endX,Paint p){
        	Rect bounds = new Rect();
        	p.getTextBounds(text, 0, text.length(), bounds);
        	return startX + ((endX-startX)/2)-(bounds.width()/2);
        }
        
        /**
         * Centres the text on a span dpScale*length wide. Example: dpScale 1 and a three-letter
         * name give a span of 3; with text bounds 40 wide the start moves to startX + 1.5 - 20.
         * When the span is 1 or less the start is returned unchanged.
         */
        private float drawStringCenter(String textTb,float startX,Paint p){
        	float width = dpScale*textTb.length();
        	float sx = startX + width;
        	if (sx - startX > 1){
        		startX = boundText(textTb,startX,sx,p);
        	}
        	return startX;
        }
        
        /**
         * Left-pads with zeros up to width W; a text already W long or longer is returned as it
         * is.
         */
        private String format(String text,int W){
        	String zeros = "";
        	int pM = W - text.length();
        	if(pM>0){
        		for(int p=0;p<pM;p++){
        			zeros += "0";
        		}
        	}
        	return zeros+text;
        }
      
                
        /**
         * Below the point it draws a tick, the reduced level rotated to read upward, a second tick at
         * 112 and the distance at 147 scaled pixels. It leaves stroke width at 4 scaled units for
         * the caller's next lines.
         */
        private void drawHorizontalDetails(float startX,float startY,String reducedLevel,String HorizontalDis, Canvas canvas,Paint paint){
        	
        	paint.setStrokeWidth(2*dpScale);
        	paint.setTextSize(25*dpScale);
        	int distanceTextOffset = 147;
        	
        	float e1;
        	float s2,e2;
        	float e3;
        	float e4;
        	float s5;
        	
        	float t1;

			s5 = startY+dpScale*distanceTextOffset;
			e1 = startY + dpScale*8;
			canvas.drawLine(startX, startY, startX, e1, paint);
			s2 = startX + dpScale*8;
			e2 = startY + dpScale*100;
			canvas.save();
    		// Rotating -90 about the text's start makes the reduced level read upward from 100
    		// scaled px below bd.
    		canvas.rotate(-90, s2, e2);
			canvas.drawText(reducedLevel, s2, e2, paint); // draw reduced level
			canvas.restore();
			
			e3 = startY+dpScale*112;
			e4 = e3+dpScale*8;
			            			            								
			canvas.drawLine(startX, e3, startX, e4, paint);
	    	            				            				            			
            // The distance is centred on a point 8 scaled px left of the vertical line.
            t1 = drawStringCenter(HorizontalDis, startX - dpScale * 8, paint);            
            
            canvas.drawText(HorizontalDis, t1, s5, paint);			//draw value
        	paint.setStrokeWidth(4*dpScale);
        	paint.setTextSize(25*dpScale);				// reset stroke width and text size
        	
        }
        
        
        /**
         * Builds the bold, centred heading (job, then bench mark) as a StaticLayout to learn its
         * height, draws a box that tall directly above sy between sx and ex, then has
         * drawMultilineText paint the visible text inside it. The layout width is the widest
         * heading line plus 50*dpConst.
         */
        private String checkSize(Canvas canvas,float sx,float sy,float ex,Paint paint){
        	try {
        		float h = 0;        		
        		String heading = job +"\n"+ "Bench Mark: "+benchMark;        		        		
        		
        		Spannable  spanText = new SpannableString (heading); 
        		spanText.setSpan(new  StyleSpan(Typeface.BOLD), 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        		
        		String[] lines = heading.split("\n");
        		int dim = lines[0].length();
        		int pos = 0;
        		
        		// Keeps the longest line; on a tie the earlier line wins.
        		for(int i = 1;i<lines.length;i++){
        			if(dim < lines[i].length()){
        				dim = lines[i].length();
        				pos = i;
        			}
        		}
    			
           		TextPaint textPaint = new TextPaint();
    			textPaint.setTextSize(30 * dpScale);
    			// Transparent because this pass only fixes the layout height; the text it draws at
    			// sy is invisible.
    			textPaint.setColor(Color.TRANSPARENT);
    			int textWidth = (int) (textPaint.measureText(lines[pos], 0, lines[pos].length()) + (50 * dpConst));
    			
            		StaticLayout sl = StaticLayout.Builder.obtain(spanText, 0, spanText.length(), textPaint, textWidth)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setLineSpacing(0, 1) //line spacing multiplier
                    .build();

            canvas.save();
            canvas.translate(sx, sy);
            sl.draw(canvas);
            canvas.restore();
            // Box top, one layout height above the frame top.
            h = sy-sl.getHeight();
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(sx, h, ex, sy, paint);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            drawMultilineText(canvas,heading,lines[pos],sx,h,paint);
            
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();		
			}
			return null;        	
        }
        
        /**
         * Same layout as in checkSize but in boundaryColor and drawn at the box top, so the text
         * fills the box; the width must match for the height to match.
         */
        private String drawMultilineText(Canvas canvas,String heading,String longestLine,float sx,float sy,Paint paint){
        	try {        		
        		Spannable  spanText = new SpannableString (heading); 
        		spanText.setSpan(new  StyleSpan(Typeface.BOLD), 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);          		 
        		
        		TextPaint textPaint = new TextPaint();
    			textPaint.setTextSize(30 * dpScale);
    			textPaint.setColor(boundaryColor);
    			int textWidth = (int) (textPaint.measureText(longestLine, 0, longestLine.length()) + (50 * dpConst));
    			
            		StaticLayout sl = StaticLayout.Builder.obtain(spanText, 0, spanText.length(), textPaint, textWidth)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setLineSpacing(0, 1) //line spacing multiplier
                    .build();

            canvas.save();
            canvas.translate(sx, sy);
            sl.draw(canvas);
            canvas.restore();
            
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "App error, incomplete title", Toast.LENGTH_LONG).show();		
			}
			return null; 
        }
        
        /**
         * Nests the DrawView in a vertical ScrollView inside a HorizontalScrollView so the
         * oversized canvas scrolls both ways.
         */
        private void getview(){
        	LinearLayout layout = (LinearLayout) findViewById(R.id.l);
        	verticalScroll = new ScrollView(this);
        	horizontalScroll = new HorizontalScrollView(this);
        	verticalScroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        	horizontalScroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        	main_draw_view = new DrawView(this);
        	main_draw_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        	verticalScroll.addView(main_draw_view);
        	horizontalScroll.addView(verticalScroll);
        	layout.addView(horizontalScroll);
        }
        
        /**
         * Example: DMax 36, dpScale 1, Hunit 20 and separation 20 give 720 + 400 = 1120 px, raised
         * to the screen width if smaller.
         */
        private void setZoom(){
        	dpScale = dpConst * zooming;
        	canvasWidth = canvasWidthBase = DMax*dpScale*Hunit + dpScale*Hunit*separation;
        	canvasHeight = canvasHeightBase = RMax*dpScale*Vunit - dpScale*Vunit*separation;
        	// never smaller than the screen
        	if (canvasWidth <= size[0]){
        		canvasWidth = canvasWidthBase = size[0];
        	}
        	if (canvasHeight <= size[1]){
        		canvasHeight = canvasHeightBase = size[1];
        	}
        }
        
		private void redraw(){			
			main_draw_view.invalidate();
			// invalidate alone repaints at the old size; requestLayout makes onMeasure pick up a
			// changed canvasWidth or canvasHeight.
			main_draw_view.requestLayout(); 
		}
		
		private void getScreenSize(){			
			size[0] = new Integer(getWindowManager().getDefaultDisplay().getWidth());
			size[1] =  new Integer(getWindowManager().getDefaultDisplay().getHeight());			
		}
		
		private void DpToPx(){
			// Example: density 3 gives dpConst 1, density 2 gives about 0.667.
			dpConst = getResources().getDisplayMetrics().density/3;
			dpScale = dpConst;
		}
		
		/**
		 * View whose size is the shared canvasWidth and canvasHeight and whose drawing is setAxis;
		 * it reads the activity's fields directly, so any change there shows on the next
		 * invalidate.
		 */
		public class DrawView extends View{
			 
			Context context;
			private Paint rect;
			private Paint sketch;
			private Paint rectBoundary;
			float 
			startCenterX1,			
			startCenterY1,
			
			startCenterX2,
			startCenterY2,
			
			scaleStart1,
			scaleStart2,
			scaleStart3,
			scaleStart4;
			

			public DrawView(Context context) {
				super(context);
				this.context = context;	
				rect = new Paint();
				rect.setStyle(Paint.Style.STROKE);
				sketch = new Paint();
				sketch.setStyle(Paint.Style.FILL);
				rectBoundary = new Paint();
				rectBoundary.setStyle(Paint.Style.FILL_AND_STROKE);
			}		
			
			/**
			 * Runs on every draw so stroke width, text size and colour follow the current dpScale
			 * and theme.
			 */
			private void initialise_view(){				
				rect.setStrokeWidth(2*dpScale);
				rect.setTextSize(25*dpScale);
				rect.setColor(boundaryColor);
				
				sketch.setStrokeWidth(3*dpScale);
    		    sketch.setTextSize(25*dpScale);
    		    sketch.setColor(boundaryColor);
    		    
    		    rectBoundary.setStrokeWidth(4*dpScale);
	    		rectBoundary.setTextSize(25*dpScale);
	    		rectBoundary.setColor(boundaryColor);	       					
			}			
							
			
			@Override
			protected void onMeasure(int widthMeasureSpec,
					int heightMeasureSpec) {
				// Ignores the parent's limits, so the scroll views can scroll over the whole
				// canvas.
				setMeasuredDimension((int) canvasWidth, (int) canvasHeight);
			}
			
			@Override
			protected void onDraw(Canvas canvas){
				super.onDraw(canvas);
				canvas.drawColor(backgroundColor);
					
				initialise_view();
				
				float[] RXSC = { 0, DMax * dpScale };
				float[] RYSC = { 0, RMax * dpScale };
				
				float cX = canvasWidth/2;
				float cY = canvasHeight/2;
				
            	float widthRX = (RXSC[1] - RXSC[0]) / 2;
            	float heightRY = (RYSC[1] - RYSC[0]) / 2;
                
            	float w = canvasWidth;
            	float h = canvasHeight;
            	
            	// When a half extent is smaller than the canvas it becomes half the canvas.
            	// Example: canvas 1080 by 2000 with smaller extents gives X from 0 to 1080 and Y
            	// from 2000 to 0.
            	widthRX = (widthRX < w) ? w/2 : widthRX;           	            	
            	heightRY = (heightRY < h) ? h/2 :  heightRY;
                	                
                startCenterX1 = cX - widthRX;
                startCenterX2 = cX + widthRX;
                
                // Flipped so startCenterY1 is the bottom edge, where setAxis starts stacking
                // sections.
                startCenterY1 = canvasHeight - (cY - heightRY);
                startCenterY2 = canvasHeight - (cY + heightRY);                
                
				setAxis(startCenterX1, startCenterX2,startCenterY1, startCenterY2, canvas, rectBoundary);                						
			}
			 
			@Override
			public boolean onTouchEvent(MotionEvent motionEvent) {				
				// Any touch on the drawing hides an open seekbar; returning true keeps the whole
				// gesture.
				if (seekbar.isShown()){
					showSeekbar(false);
				}
				
				switch(motionEvent.getAction()){
				
				}
				return true;
			}
		}
			
			/**
			 * Set by theme(), first during getMaxMin, so both hold values before the first draw.
			 */
			private int backgroundColor;
			private int boundaryColor;
			
			/**
			 * Screen width and height from getScreenSize; setZoom never lets the canvas be smaller
			 * than these.
			 */
			private Integer[] size = {0, 0};
			
}

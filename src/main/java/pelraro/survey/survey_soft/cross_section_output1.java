/*
 * Turns the readings of a cross-section levelling run into a drawn table and a .xls export.
 * onCreate takes the readings list from the launching Intent and removes the constant k and the
 * closing level from its front. It then starts one of three background tasks, chosen by the method
 * string: height of instrument (HI), rise and fall (RF) or both. Each task walks the readings
 * eight cells per row and fills three things: the display lines in sb, the cross-section records
 * in a, and the column width templates in strl. When the misclosure is within the allowance, the
 * task rebuilds the table with adjusted levels. Each task's onPostExecute then sizes and attaches
 * a DrawView that paints sb. The zoom buttons change dp and repaint, and the plan button sends a
 * to the plot screen.
 */
package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The three task classes and DrawView share these fields. A task fills sb, a, strl, leveling_type
 * and the adjustment and intermediateSight flags on a background thread. DrawView reads them only
 * after onPostExecute has attached it, so that thread must have finished before any drawing
 * happens.
 */
@SuppressWarnings("unchecked")
public class cross_section_output1 extends Activity 
{
	/**
	 * Closing bench mark level, normalised to three decimals in onCreate when non-blank. Every
	 * closure test, allowance line and correction below runs only when FBM is not empty.
	 */
	private String FBM;
	/**
	 * Used only through initialise and ReadFile, to read the stored misclosure option and the
	 * stored input path from app storage.
	 */
	private object FileAction;
	/**
	 * Third remaining header entry. "H.I", "R & F" and "Both" select the task. DrawView also uses
	 * it to pick the width template of the last column and the indexes of the red adjusted
	 * columns.
	 */
	private String levelingMethod;
	/**
	 * Filled by a task from its a2 records, then followed by the method and the start level in
	 * onPostExecute. PlanTextClickListener sends a copy of it to the plot screen.
	 */
	private ArrayList<String> a;
	/**
	 * Consumed from the front. First come k and the closing level, then the job text, the start
	 * level and the method. After the task removes those three, only readings remain, in rows of
	 * common_diff cells.
	 */
	private ArrayList<String> ar;
	/**
	 * Shared by text measuring and drawing. setUpPaint recreates it at the current dp, and drawHI
	 * changes its size, stroke and colour while it draws.
	 */
	private Paint black;
	/**
	 * Snapshot of ar taken in onCreate, before any task removes entries from ar.
	 */
	private ArrayList<String> br;
	/**
	 * Kept in a field so that PlanTextClickListener can dismiss the dialog that plan opened.
	 */
	private AlertDialog dlg;
	/**
	 * Starts as the display density and then serves as the zoom scale. Text, strokes and spacing
	 * are all multiplied by it, and the zoom buttons move it in steps of 0.08.
	 */
	private float dp;
	private String getpath;
	private HorizontalScrollView hs;
	private String job;
	/**
	 * Container from the p_output1 layout; getview adds the scroll views to it.
	 */
	private LinearLayout l;
	private String leveling_type;
	private Paint linePaint;
	/**
	 * Null until getview runs in onPostExecute, which is why redraw tests it before touching the
	 * view.
	 */
	private DrawView main_draw_view;
	private TextView path;
	/**
	 * Lines painted by DrawView, in this order: five job lines, then the table header and rows
	 * with cells joined by the field separator. Sums, checks and adjustment text follow, with
	 * cells joined by the dide separator.
	 */
	private ArrayList<String> sb;
	private ZoomControls simpleZoomControls;
	private ScrollView vs;
	/**
	 * Pixel size reported by DrawView.onMeasure. setZoom sets both to at least the screen size.
	 */
	private float w = 0;
	private float h = 0;
	/**
	 * Base text size before density scaling. setUpPaint derives every stroke width from it again,
	 * so the initialisers below only matter until the first setZoom.
	 */
	private float li = 10;
	private float normal = li/30;
	private float mildbold = li/20;
	private float bold = li/15;
	private float line = 1;
	private float bold1 = li/15;
	/**
	 * The initialiser runs while dp is still 0, so hpos starts at 0. drawHI resets it to 60dp at
	 * the start of every pass and advances it line by line.
	 */
	private float hpos = dp*30;
	/**
	 * Drawn bottom of the last pass plus a margin. setZoom uses it as the minimum height of the
	 * view.
	 */
	private float hpos1 = 0;
	private int textWidth = 0;
	/**
	 * Width templates, one per column. DrawView measures each string with the current paint to get
	 * a column's pixel width, so only the text's rendered width matters. The tasks widen an entry
	 * to the longest value plus a five-letter pad. RF and Both swap in their own longer arrays.
	 */
	private String[] strl;
	/**
	 * Set once redraw has resized the view. Because drawHI ends by calling redraw, this flag stops
	 * the draw–resize–invalidate cycle after one extra pass. The zoom listeners clear it so the
	 * next resize can happen.
	 */
	private boolean redraw;
	/**
	 * Set by every correction method. It makes getTextWidth count the last two templates and lets
	 * DrawView colour the adjusted columns red.
	 */
	private boolean adjustment;
	/**
	 * Set only by the HI task when any I.S cell is filled. It selects intermediateSightCheck, and
	 * DrawView left-aligns every summary line when it is set.
	 */
	private boolean intermediateSight;
	/**
	 * Cells per reading row: point, L, C, R, B.S, I.S, F.S and remark. The tasks cycle z with it,
	 * and step back by it to reach the same column of the previous row.
	 */
	private int common_diff;
	/**
	 * Number of non-empty back sights, that is set-ups. It serves as K in the allowance and as the
	 * divisor of the per-set-up correction. Being an activity field, it is shared by whichever
	 * task runs.
	 */
	private int bsIncr;
	/**
	 * Net count of zoom steps; the zoom listeners change it by one per tap.
	 */
	private int size;
	/**
	 * Millimetre coefficient of the allowable misclosure, read in onCreate from the first intent
	 * entry.
	 */
	private double k;
	/**
	 * Set to "yes" when the stored option text contains "length", otherwise it stays "no". It
	 * chooses K as the number of set-ups or as the chainage in kilometres.
	 */
	private String misclosureByLength;
	/**
	 * Screen width and height in pixels, filled by getScreenSize.
	 */
	private Integer[] sizes;
	
	/**
	 * Sets the default HI width templates: twelve strings whose rendered widths are the starting
	 * column widths. The width tests in the tasks only ever replace an entry with a longer one.
	 */
	public cross_section_output1()
	{
		strl = new String [] {"Points extra", "L(m)", "C(m)", "R(m)", "B.S(m) extra", "I.S(m) extra","F.S(m) extra","H.I(m) extra","R.L(m) extra","ADJ(m) extra","ADJ R.L(m) extra","RMK extra"};
		redraw = false;
		adjustment = false;
		intermediateSight = false;
		common_diff = 8;
		bsIncr = 0;
		size = 0;
		k = 5;
		misclosureByLength = "no";
		sizes = new Integer[] {new Integer(0), new Integer(0)};
	}
	
	/**
	 * Setup order matters here. dp must exist before a task finishes, because setZoom scales
	 * everything by it. The intent entries must be removed before a task is created, because the
	 * task's field initialisers read the start level from ar.get(1). Any exception during setup
	 * becomes a toast, and no task starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.p_output1);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// Index into Const.p2 of the stored misclosure option; it stays 0 when the option file
			// does not exist.
			int i = 0;
			FileAction = new object();
			FileAction.initialise(this);
			File file = new File(getFilesDir(), "String_leveling_misclosure.txt");
			if(file.exists())
			{
				i = Integer.valueOf(FileAction.ReadFile(file));
			}
			// Any option text containing "length" switches K to level length; every other option
			// keeps the count of set-ups.
			if(Const.p2[i].contains("length"))
			{
				misclosureByLength = "yes";
			}
			simpleZoomControls = (ZoomControls) findViewById(R.id.simpleZoomControl);
			((TextView) findViewById(R.id.pt)).setText("CROSS SECTION LEVELING");
			path = (TextView) findViewById(R.id.path);
			// A marquee only scrolls while the TextView is single-line and selected, so all three
			// calls are needed for a long output path to scroll.
			path.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			path.setSingleLine(true);
			path.setSelected(true);
			// dp must be set before setZoom or setUpPaint run, since both multiply by it.
			pixelToPelraroConst();
			getScreenSize();
			((ImageView) findViewById(R.id.activity_back)).setOnClickListener(new BackClickListener());
			((ImageView) findViewById(R.id.plot)).setOnClickListener(new PlanClickListener());
			((ImageView) findViewById(R.id.zoom)).setOnClickListener(new ZoomToggleClickListener());
			simpleZoomControls.setOnZoomOutClickListener(new ZoomOutClickListener());
			simpleZoomControls.setOnZoomInClickListener(new ZoomInClickListener());
			
			// The list arrives under the field separator string as its key. Each task later
			// removes three more entries, so the front of this list must keep the layout those
			// removals expect.
			ar = getIntent().getStringArrayListExtra("bchat-----ulzi-----bchat");
			// the first entry carries the constant k, ended by a root sign
			k = Double.valueOf(ar.get(0).substring(2, ar.get(0).indexOf("\u221a")));
			// After this and the next removal, index 0 is the job text, index 1 the start level
			// and index 2 the method.
			ar.remove(0);
			if(!ar.get(0).trim().isEmpty())
			{
				FBM = new DecimalFormat("0.000").format(Double.valueOf(ar.get(0)));
			}else
			{
				FBM = ar.get(0);
			}
			ar.remove(0);
			job = ar.get(0);
			// Index 2 is the method only while the three header entries are still present; the
			// task removes them later.
			levelingMethod = ar.get(2);
			br = new ArrayList<String>();
			a = new ArrayList<String>();
			br.addAll(ar);
			
			// A method string matching none of the three starts no task, and the screen then shows
			// no table.
			if(levelingMethod.equals("H.I"))
			{
				new HI().execute(new String[0]);
			}else if(levelingMethod.equals("R & F"))
			{
				new RF().execute(new String[0]);
			}else if(levelingMethod.equals("Both"))
			{
				new both().execute(new String[0]);
			}
		}
		catch(Exception e)
		{
			showToast(e.getMessage());
		}
	}
	
	/**
	 * Opens the plan dialog with a caption built from the first job line: the field separator is
	 * removed and the first 17 characters are dropped, so that line must be longer than that.
	 * Tapping tv sends a, which is complete only after a task's onPostExecute, together with the
	 * caption.
	 */
	private void plan()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.plan, (ViewGroup) null);
		dlg = builder.create();
		dlg.setView(view);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		EditText editText = (EditText) view.findViewById(R.id.txt);
		
		String [] strings1 = job.split("\n");
		
		// substring(17) throws if fewer than 17 characters remain after the separator is removed.
		editText.setText("Sketch showing cross sectional leveling"+"\n"+"Of"+"\n"+strings1[0].replace("bchat-----ulzi-----bchat", "").substring(17));
		
		tv.setOnClickListener(new PlanTextClickListener(editText));
		dlg.show();
		
	}
	/**
	 * dp starts at the display density, for example 2.0, and the zoom listeners change it
	 * afterwards.
	 */
	private void pixelToPelraroConst()
	{
		dp = getResources().getDisplayMetrics().density;
	}
	/**
	 * Stores the screen size in pixels; setZoom uses it as the minimum width and height of the
	 * drawing.
	 */
	private void getScreenSize()
	{
		sizes[0] = new Integer(getWindowManager().getDefaultDisplay().getWidth());
		sizes[1] = new Integer(getWindowManager().getDefaultDisplay().getHeight());
	}
	/**
	 * Derives output names from the input path on the first line of the stored input-path file.
	 * For /x/job.txt the spreadsheet goes to /x/job_output.xls, and getpath ends as
	 * /x/job_output.jpg, which onPostExecute shows. When that input file is missing, no
	 * spreadsheet is written and only ".jpg" is appended.
	 */
	private void process_file(excel excel)
	{
		File file = this.getFilesDir();
		
		file = new File(file,"vlon_survey_c_input.txt");
		String [] strings = FileAction.ReadFile(file).split("\n");
		// Only the first line of the stored file is used, as the path of the input file.
		file = new File(strings[0]);
		
		if(file.exists()){
		// The path must contain a dot, because the name is cut at the last one before "_output" is
		// added.
		getpath =  strings[0].substring(0, strings[0].lastIndexOf("."))+"_output";
		file =  new File(getpath+".xls");
		excel.save(file);
		}
		// getpath is shown in the path view, so it always ends in ".jpg" whatever happened above.
		getpath +=".jpg";
		
	}
	/**
	 * Width of the whole drawing. It adds up the templates (without the last two unless adjusted)
	 * plus index/2 copies of a filler word, and it never returns less than w. With the twelve HI
	 * templates and no adjustment, index is 10, so five filler copies are measured.
	 */
	private int getTextWidth()
	{
		String s="";
		Rect rect = new Rect();
		int index = strl.length;
		if(!adjustment)
		{
		// The last two templates are counted only after a correction has run.
		index -=2;	
		}
		for(int x = 0;x<index;x++)
		{
			s += strl[x];
		}
		
		// filler text widens the measured header to leave room between columns
		for(int x =0;x<index/2;x++)
		{
			s += "washing";
		}
		black.getTextBounds(s, 0, s.length(), rect);
		// Because setZoom first sets w to the screen width, the drawing is never narrower than the
		// screen.
		if(rect.width()<w){
			
			return (int)w;	
		}
		return rect.width();
		
	}private int getTextWidth1()
	{
		// Natural width of the table templates alone, with no filler and no floor. drawHI centres
		// the table by offsetting it by half the gap between this width and getTextWidth.
		String s="";
		Rect rect = new Rect();
		int index = strl.length;
		if(!adjustment)
		{
		index -=2;	
		}
		for(int x = 0;x<index;x++)
		{
			s += strl[x];
		}
		
		black.getTextBounds(s, 0, s.length(), rect);
		return rect.width();
		
	}
	/**
	 * Recreates the paints at the current dp. It then sets w to the larger of the screen width and
	 * the drawing width, and h to the larger of the screen height and hpos1. Any exception is
	 * swallowed, so a failed measurement keeps the earlier sizes.
	 */
	private void setZoom()
	{
	     
	    	try
	    	{
	    	
	    	setUpPaint();	
	    	w = (float)sizes[0];
	    	h = (float)sizes[1];
	    	
	    	// getTextWidth already compares against w, which is the screen width at this point, so
	    	// width is at least the screen width.
	    	float width = getTextWidth();
	    	 if (width > w) {
	             w = width;
	         }
	       else 
	       {
	       w = (float)sizes[0];
	       }
	     
	    	 // hpos1 is 0 before the first draw, so the first measure uses the screen height.
	    	 if (h < hpos1) 
	    		 {
	    		 
	             h = hpos1;
	         }
	  
	  
	    	}
	  catch(Exception e){
		  
	  }
	}
	
	
    /**
     * Resizes and repaints at most once per cleared flag. drawHI calls this at the end of every
     * draw. The first call sets the flag, updates w and h from the new hpos1, and triggers one
     * more layout and draw, whose own call then does nothing.
     */
    private void redraw()
	{
		  if(!redraw && main_draw_view != null)
		  {
			  redraw=true;
			  setZoom();
		    main_draw_view.invalidate();
		    main_draw_view.requestLayout();
		  }
  	}
	/**
	 * Nests the DrawView in a vertical scroll view inside a horizontal one, so a table larger than
	 * the screen can be panned both ways. It runs from onPostExecute after setZoom, so the first
	 * onMeasure already sees w and h.
	 */
	private void getview()
	{
		
		l = (LinearLayout) findViewById(R.id.l);
		// New scroll views are created on each call and added to l.
		vs = new ScrollView(this);
		hs = new HorizontalScrollView(this);
		vs.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		hs.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		main_draw_view = new DrawView(this);
		main_draw_view.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		vs.addView(main_draw_view);
		hs.addView(vs);
		
		l.addView(hs);
		
	}
	/**
	 * Scales strokes and text with dp. At dp 2.0 the text is 20 px, the normal stroke is 0.67 px
	 * and linePaint is 2 px wide. black is recreated here, so size and colour changes made by
	 * drawHI do not survive the next zoom.
	 */
	private void setUpPaint()
	{
		bold = dp*li/15;
		normal = dp*li/30;
		
		// bold1 and mildbold get their own divisors here, different from their initialisers.
		bold1 = dp*li/5;
	    mildbold = dp*li/25;
		// A new black paint is created on every call, so any later setColor or setTextSize in
		// drawHI starts from these defaults again.
		black = new Paint();
		black.setStrokeWidth(normal);
		black.setTextSize(dp*li);
		black.setTypeface(Typeface.SERIF);
		black.setColor(Color.BLACK);
		black.setStyle(Paint.Style.FILL_AND_STROKE);
		
		// linePaint draws every rule and border; its stroke is dp wide.
		linePaint = new Paint();
		linePaint.setColor(Color.BLACK);
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		linePaint.setStrokeWidth(dp*line);
		linePaint.setTextSize(dp*li);
		linePaint.setTypeface(Typeface.SERIF);
	
		
	}
	
	private void showToast(String s)
	{
		Toast.makeText(cross_section_output1.this,s , Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Plays a slide animation when leaving, both for the system back key and for the back icon.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
	}
	
	/**
	 * Back icon: goes through onBackPressed so the same exit animation runs.
	 */
	class BackClickListener implements View.OnClickListener
  {

	@Override
	public void onClick(View v) {
		cross_section_output1.this.onBackPressed();
		
	}
	  
  }
	/**
	 * Plot icon: opens the caption dialog; the plot screen itself starts only from the dialog's
	 * text view.
	 */
	class PlanClickListener implements View.OnClickListener
  {
    
	@Override
	public void onClick(View v) {
		cross_section_output1.this.plan();
		
	}
	  
  }
  
  /**
   * Shows or hides the zoom buttons; isShown also reflects whether the parents are visible.
   */
  class ZoomToggleClickListener implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		if (simpleZoomControls.isShown()) 
		{
		   simpleZoomControls.setVisibility(View.GONE);
			
		}else
		{
			simpleZoomControls.setVisibility(View.VISIBLE);
			
		}
	}
	  
 }
  /**
   * Zoom out. The floor test runs before the step, so dp can go one 0.08 step below a third of the
   * density. For example, with density 3.0 zoom out is disabled at dp 1.0, and dp then becomes
   * 0.92.
   */
  class ZoomOutClickListener implements View.OnClickListener
  {
	  	@Override
		public void onClick(View v) {
			--size;
			simpleZoomControls.setIsZoomInEnabled(true);
			
			// The floor is a third of the current display density, read fresh on every tap.
			if(dp<=getResources().getDisplayMetrics().density/3)
			{
			simpleZoomControls.setIsZoomOutEnabled(false);	
			}
			// The step is applied even on the tap that disables the button.
			dp-=0.08;
		 	redraw = false;
			redraw();
		}
	  
  }
  /**
   * Zoom in. It disables the button once dp exceeds 25, still applying that last 0.08 step, and
   * re-enables zoom out.
   */
  class ZoomInClickListener implements View.OnClickListener
  {
	  	@Override
		public void onClick(View v) {
			++size;
			simpleZoomControls.setIsZoomOutEnabled(true);
			
			// The ceiling is a fixed dp of 25, independent of the display density.
			if(dp>25)
			{
			simpleZoomControls.setIsZoomInEnabled(false);
			}
			dp+=0.08;
		 	redraw = false;
			redraw();
		}
	  
  }
  
  /**
   * Height-of-instrument computation. Field initialisers read the start level from ar.get(1) when
   * onCreate creates the task, before Calculate removes the three header entries. Rl, HI, prevHI
   * and the sums then carry state from row to row in Calculate.
   */
  private class HI extends AsyncTask<String,String,String>
  {
	  private double DR;
	  private String Rmk;
	  private ArrayList<String> a1;
	  private ArrayList<String> a2;
	  private double corr;
	  private excel e;
	  private double mcorr;
	  private double prevHI;
	  private String rlr;
	  private String rls;
	  private ArrayList<String> sb1;
	  private String sd;
	  private String sl;
	  private String stn;
	  /**
	   * Spinner shown while Calculate runs; onPostExecute dismisses it whatever the outcome.
	   */
	  private ProgressDialog progress = new ProgressDialog(cross_section_output1.this);
	  private DecimalFormat df = new DecimalFormat("0.000");
	  /**
	   * Table rows written so far. The spreadsheet row is l + 6, below the job lines and the
	   * header at row 6.
	   */
	  private int l = 0;
	  /**
	   * Readings taken since the current H.I was set; it is multiplied by prevHI into SHAS at each
	   * change point.
	   */
	  private int si = 0;
	  private int i = 0;
	  /**
	   * Index of the last record in a2. It stays −1 until the first row with a centre value.
	   */
	  private int rt = -1;
	  private String L = "";
	  private String C = "";
	  /**
	   * Read when the task is constructed, while ar.get(1) is still the start level.
	   */
	  private double BenchMark = Double.valueOf(ar.get(1));
	  String bm = df.format(BenchMark);
	  /**
	   * Sum of each H.I times the number of readings taken from it; this is the right-hand side of
	   * the intermediate-sight check.
	   */
	  private double SHAS = 0;
	  /**
	   * Overwritten, not summed: it ends as the chainage of the last non-empty C value.
	   */
	  private double SCS = 0.0;
	  private double SIS = 0;
	  /**
	   * Sum of reduced levels of every row after the first; part of the left-hand side of the
	   * intermediate-sight check.
	   */
	  private double SRS = 0;
	  private double SBS = 0.0;
	  private double SFS = 0.0;
	  /**
	   * Current height of instrument: set on the first back sight and moved at each change point.
	   */
	  private double HI = 0.0;
	  private double Rl = BenchMark;
	  private double s = 0.0;
	  int z = -1;
	  private String BS = "";
	  private String Rf = "";
	  private String FS = "";
	  private String IS = "";
	  private String H = "";
	  private String Ri = "";
	  private String R = ""+Rl;
	  private String Fri = "";
	  /**
	   * Single space used as the blank cell marker; the blank tests below compare against " ".
	   */
	  private String sf = " ";
	  boolean error = false;
	  private double b = 0;
	  private double ac = 0;
	  private int ix = -1;
	  /**
	   * Must equal the length of widthPad, since the width tests add it to a value's length in
	   * place of the pad.
	   */
	  private int widthPadLength = 5;
	  private String widthPad = "extra";
		/**
		 * field separates table cells, dide separates summary cells, and dsep marks a cell
		 * DrawView draws bold. dsep also fills the unused slots of the a2 records.
		 */
		private final String field = "bchat-----ulzi-----bchat";
		private final String dsep = "dsep-----ulzidv-----dsep";
		private final String dide = "dide-----ulzidv-----dide";
	  
	  /**
	   * Sets the drawing title before work starts. The title is read only by drawHI, after
	   * onPostExecute.
	   */
	  @Override
	  protected void onPreExecute()
	  {
		  leveling_type = "CROSS SECTION LEVELING COMPUTATION BY HEIGHT OF INSTRUMENT METHOD";
		  progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		  progress.setMessage("Computing...");
		  progress.setCancelable(true);
		  progress.show();
	  }

        /**
         * Walks ar in rows of eight cells while keeping HI and Rl. A back sight sets HI = Rl +
         * B.S, and an intermediate or fore sight gives Rl = HI − sight. Each row is written out at
         * its remark cell to sb1, a1, the spreadsheet and a2; the sums, closure test and check
         * lines follow.
         */
        private void Calculate() {
            // Drop the first three entries
            ar.remove(0);
            ar.remove(0);
            ar.remove(0);

            a1 = new ArrayList<String>();
            a2 = new ArrayList<String>();
            sb = new ArrayList<String>();
            sb1 = new ArrayList<String>();

            // The job text must hold at least five lines, each a label and a value joined by the
            // field separator, or the indexing below throws.
            String[] ss =job.split("\n");
            sb.add(ss[0]);
            sb.add(ss[1]);
            sb.add(ss[2]);
            sb.add(ss[3]);
            sb.add(ss[4]);
            // Header line of the display table; its cells match the ten cells of each row added
            // below.
            sd=new StringBuffer().append("POINTS").append("bchat-----ulzi-----bchat").append("L(m)").append("bchat-----ulzi-----bchat").append("C(m)").append("bchat-----ulzi-----bchat").append("R(m)").append("bchat-----ulzi-----bchat").append("B.S(m)").append("bchat-----ulzi-----bchat").append("I.S(m)").append("bchat-----ulzi-----bchat").append("F.S(m)").append("bchat-----ulzi-----bchat").append("H.I(m)").append("bchat-----ulzi-----bchat").append("R.L(m)").append("bchat-----ulzi-----bchat").append("RMK").toString();
            sb1.add(sd);
            e=new excel();
            // Column width value passed as is to setColumnWidth; its unit is set by the excel
            // helper.
            e.setColumnWidth(3000);
            e.initialise("Cross section leveling data");
            for(int i=0;i <= 4;i++){
                String[] ss1 = ss[i].split("bchat-----ulzi-----bchat");
                e.row(i);
                e.cell(ss1[0], 0);
                e.cell(ss1[1], 1);
            }

            // Row 5 stays empty, separating the job lines from the table header.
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
                // Only the B.S, I.S and F.S cells are parsed. A blank sight counts as 0, so the
                // sums need no extra test. For other columns s keeps its last value.
                if(z >3 && z <7){
                    if(sl.equals("")) s=0.0;
                    else s=new Double(sl);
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
                        // SCS takes the latest chainage rather than a sum, so the length-based
                        // allowance uses the chainage of the last centre reading as the level
                        // length.
                        if(!sl.equals("")) SCS=new Double(C);
                        break;
                    case 3:
                        R=sl;
                        break;

                    case 4:
                        if(!sl.equals("")) {
                            // Index 4 is the back sight of the first row, taken on the start
                            // level. With Rl 100.000 and B.S 1.250, HI becomes 101.250. Later back
                            // sights move HI in the F.S case instead.
                            if(i==4){
                                HI=Rl+s;
                                prevHI=HI;
                                H=df.format(HI);
                                Ri=df.format(Rl);
                            }
                            BS=df.format(s);
                            // Each non-empty back sight counts as one set-up, and that count is K
                            // in the allowance.
                            bsIncr++;
                        }
                        else{
                            BS=sf;
                        }
                        // s is 0 for a blank cell, so adding it unconditionally keeps ΣB.S
                        // correct.
                        SBS+=s;
                        break;
                    case 5:
                        if(!sl.equals("")){
                            intermediateSight=true;
                            SIS+=s;
                            IS=df.format(s);
                            // With HI 101.250 and I.S 2.000, the level is 99.250. H is blanked so
                            // that the H.I column shows only on set-up rows.
                            Rl=HI-s;
                            Ri=df.format(Rl);
                            H=sf;
                        }else IS=sf;
                        break;
                    case 6:
                        SFS+=s;
                        // From the second row on, each row counts one more reading from the
                        // current HI, including rows without an F.S.
                        if(i>common_diff) si++;
                        if(!sl.equals("")){
                            FS=df.format(s);
                            Rl=HI-s;
                            Ri=df.format(Rl);
                            // On the last row, SHAS takes prevHI times si here, because no later
                            // change point will add that set-up's readings.
                            if(i>=ar.size()-common_diff) SHAS+=prevHI*si;
                            // A row with both an F.S and a B.S is a change point: the level from
                            // the old HI plus the new back sight gives the new HI. For example, Rl
                            // 99.000 + B.S 1.500 = 100.500. The old HI's readings go into SHAS
                            // before prevHI moves on.
                            if(!BS.trim().isEmpty()){
                                HI=Rl+new Double(BS);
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
                        // A row with no sight at all has R and H blanked and stays out of SRS. The
                        // first row (i below common_diff) is also left out, so SRS matches Σ(Rl
                        // except first).
                        if(FS.equals(" ") && BS.equals(" ") && IS.equals(" ")){
                            R=sf;
                            H=sf;
                        }else if(i>common_diff){
                            SRS+=Rl;
                        }
                        // Display row: ten cells in header order, joined by the field separator.
                        sb1.add(new StringBuffer().append(stn).append("bchat-----ulzi-----bchat").append(L).append("bchat-----ulzi-----bchat").append(C).append("bchat-----ulzi-----bchat").append(R).append("bchat-----ulzi-----bchat").append(BS).append("bchat-----ulzi-----bchat").append(IS).append("bchat-----ulzi-----bchat").append(FS).append("bchat-----ulzi-----bchat").append(H).append("bchat-----ulzi-----bchat").append(Ri).append("bchat-----ulzi-----bchat").append(Rmk).toString());
                        // Each cell is followed by a space so that empty cells are not dropped at
                        // the end when correction splits the row; correction trims them back.
                        a1.add(new StringBuffer().append(stn).append(" ").append("bchat-----ulzi-----bchat").append(L).append(" ").append("bchat-----ulzi-----bchat").append(C).append(" ").append("bchat-----ulzi-----bchat").append(R).append(" ").append("bchat-----ulzi-----bchat").append(BS).append(" ").append("bchat-----ulzi-----bchat").append(IS).append(" ").append("bchat-----ulzi-----bchat").append(FS).append(" ").append("bchat-----ulzi-----bchat").append(H).append(" ").append("bchat-----ulzi-----bchat").append(Ri).append(" ").append("bchat-----ulzi-----bchat").append(Rmk).append(" ").toString());
                        l++;
                        // Spreadsheet row numbers start at 7, one below the header row 6.
                        e.row(l +6);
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
                        // trimmed value in its column. The suffix widthPad adds exactly widthPadLength characters,
                        // so strl needs at least 12 entries.
                        if(stn.trim().length() +widthPadLength > strl[0].length()){
                            strl[0]=new StringBuffer().append(stn.trim()).append(widthPad).toString();
                        }
                        if(L.trim().length() +widthPadLength > strl[1].length()){
                            strl[1]=new StringBuffer().append(L.trim()).append(widthPad).toString();
                        }
                        if(C.trim().length() +widthPadLength > strl[2].length()){
                            strl[2]=new StringBuffer().append(C.trim()).append(widthPad).toString();
                        }
                        if(R.trim().length() +widthPadLength > strl[3].length()){
                            strl[3]=new StringBuffer().append(R.trim()).append(widthPad).toString();
                        }
                        if(BS.trim().length() +widthPadLength > strl[4].length()){
                            strl[4]=new StringBuffer().append(BS.trim()).append(widthPad).toString();
                        }
                        if(IS.trim().length() +widthPadLength > strl[5].length()){
                            strl[5]=new StringBuffer().append(IS.trim()).append(widthPad).toString();
                        }
                        if(FS.trim().length() +widthPadLength > strl[6].length()){
                            strl[6]=new StringBuffer().append(FS.trim()).append(widthPad).toString();
                        }
                        if(H.trim().length() +widthPadLength > strl[7].length()){
                            strl[7]=new StringBuffer().append(H.trim()).append(widthPad).toString();
                        }
                        if(Ri.trim().length() +widthPadLength > strl[8].length()){
                            strl[8]=new StringBuffer().append(Ri.trim()).append(widthPad).toString();
                        }
                        if(Rmk.trim().length() +widthPadLength > strl[11].length()){
                            strl[11]=new StringBuffer().append(Rmk.trim()).append(widthPad).toString();
                        }
                        // Rf joins a blank and the row's level with the dide separator; this pair
                        // goes into the a2 record for each point.
                        Rf=new StringBuffer().append(" ").append("dide-----ulzidv-----dide").toString()+Ri;
                        // A record holds point, level, C and two dsep slots. Each L or R reading
                        // then appends point, level, dsep, and either L and dsep or dsep and R. A
                        // centre row must come before any left or right row, otherwise rt is still
                        // −1.
                        if(!C.isEmpty()) {
                            String addString=new StringBuffer().append(stn).append("bchat-----ulzi-----bchat").append(Rf).append("bchat-----ulzi-----bchat").append(C).append("bchat-----ulzi-----bchat").append("dsep-----ulzidv-----dsep").append("bchat-----ulzi-----bchat").append("dsep-----ulzidv-----dsep").toString();
                            rt++;
                            a2.add(addString);
                        }
                        if(!L.isEmpty()){
                            R="dsep-----ulzidv-----dsep";
                            C="dsep-----ulzidv-----dsep";
                            String addString=new StringBuffer().append("bchat-----ulzi-----bchat").append(stn).append("bchat-----ulzi-----bchat").append(Rf).append("bchat-----ulzi-----bchat").append(C).append("bchat-----ulzi-----bchat").append(L).append("bchat-----ulzi-----bchat").append(R).toString();
                            a2.set(rt,new StringBuffer().append(a2.get(rt)).append(addString).toString());
                            // R is cleared after a left entry, so the right-offset branch below is
                            // skipped for a row that had an L value.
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

            ix++;
            // Check column widths of outputs
            int colLen=df.format(SBS).length()+widthPadLength;
            if(strl[4].length() < colLen) strl[4]=new StringBuffer().append(df.format(SBS)).append(widthPad).toString();
            colLen=df.format(SIS).length()+widthPadLength;
            if(strl[5].length() < colLen) strl[5]=new StringBuffer().append(df.format(SIS)).append(widthPad).toString();
            colLen=df.format(SFS).length()+widthPadLength;
            if(strl[6].length() < colLen) strl[6]=new StringBuffer().append(df.format(SFS)).append(widthPad).toString();
            colLen=df.format(SRS).length()+widthPadLength;
            if(strl[8].length() < colLen) strl[8]=new StringBuffer().append(df.format(SRS)).append(widthPad).toString();

            // Closure check
            if(!FBM.isEmpty()) {
                // FBM is rounded to three decimals first, so for example Rl 100.012 − FL 100.000
                // gives ac 0.012 m.
                ac=Rl-(Math.round((new Double(FBM))*1000.0)/1000.0);
                if(misclosureByLength.equals("no")){
                    // k is in millimetres, so dividing by 1000 gives metres. For example, k 10
                    // with four set-ups gives 10 × 2 / 1000 = 0.020 m.
                    b=(k*Math.sqrt(bsIncr))/1000;
                }
                else {
                    // Here K is SCS/1000, the chainage in kilometres. For example, k 10 and SCS
                    // 400 give 10 × √0.4 ≈ 6.32 mm; the next line turns that into ≈ 0.0063 m.
                    b=(k*Math.sqrt(SCS/1000));
                    b*=0.001;
                }
                // correction runs only when ΣB.S − ΣF.S equals the level change at three decimals
                // and the misclosure is strictly below the allowance. Otherwise sb1 keeps the
                // unadjusted rows.
                double d=SBS-SFS;
                DR=Rl-BenchMark;
                if(df.format(d).equals(df.format(DR)) && Math.abs(ac) < b) correction();
            }

            // sb1 is appended after any correction, so sb holds either the raw table or the
            // adjusted one.
            sb.addAll(sb1);
            a.addAll(a2);
            // Runs with an intermediate sight get the H.I check (ΣI.S + ΣF.S + ΣRL = Σ HI ×
            // count); all others get the ΣB.S − ΣF.S check.
            if(!intermediateSight)  SimpleCheck();
            else intermediateSightCheck();

            // Saving comes last, so the spreadsheet includes the sum and check rows written by the
            // check methods.
            process_file(e);
        }

		/**
		 * Rebuilds sb1 and a2 from a1 with two more columns: the correction and the adjusted
		 * level. It rewrites the header at row 6 and the table rows from row 7 on. It sets
		 * adjustment so that DrawView widens the table and paints those columns red.
		 */
		private void correction() {
			e.row(6);
			l = 0;
			adjustment = true;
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

			if(misclosureByLength.equals("no")){
				// With misclosureByLength "no" the total misclosure ac is spread evenly per back sight (for
				// example 0.012 / 3 = 0.004); otherwise ac is kept whole and scaled by chainage
				// below.
				corr = ac / bsIncr;
			} else {
				corr = ac;				
			}

			a2.clear();
			
			sd = new StringBuffer().append("POINTS").append(field).append("L(m)").append(field).append("C(m)").append(field).append("R(m)").append(field).append("B.S(m)").append(field).append("I.S(m)").append(field).append("F.S(m)").append(field).append("H.I(m)").append(field).append("R.L(m)").append(field).append("ADJ(m)").append(field).append("ADJ R.L(m)").append(field).append("RMK").toString();
			sb1.add(sd);
			
			// i counts the set-ups passed. It starts at 1, so the first row after the bench mark
			// already takes one share.
			int i = 1;
			rt = -1;
			// Rows without their own C value take the correction of the last centre chainage seen.
			String lastChainage = "";
			for (int g = 0; g < a1.size(); g++) {
				String[] columns = a1.get(g).split("bchat-----ulzi-----bchat");
				stn = columns[0].trim();
				L = columns[1].trim();
				C = columns[2].trim();
				R = columns[3].trim();
				BS = columns[4].trim();
				IS = columns[5].trim();
				FS = columns[6].trim();
				H = columns[7].trim();
				Ri = columns[8].trim();
				Rmk = columns[9].trim();
				if(!C.isEmpty()) lastChainage = C;

				String corrections = "";
				
				// first reading stays on the benchmark
				if(g == 0) {
					// The first row keeps the bench mark level. Its zero correction takes the sign
					// opposite to corr, like the entries that follow.
					if(corr >= 0) corrections = "-0.000";
					else corrections = "+0.000";					
					Fri = bm;
				} else {
					// adjustment grows with each back sight, or in proportion to the chainage
					if(misclosureByLength.equals("no")){
						// For example, with corr 0.004 the rows up to the next back sight get
						// −0.004, then −0.008. The back-sight row itself still gets the earlier
						// share, because i is raised after it is used.
						mcorr = -1 * (double) i * new Double(corr);
					} else {
						// For example, ac 0.012, SCS 300 and a last chainage of 100 give −0.012 ×
						// 100 / 300 = −0.004.
						mcorr = -1 * new Double(corr) * (new Double(lastChainage) / SCS);						
					}
					String mcorr2 = "";
		
					// DecimalFormat already prints a minus for negatives, so only positive values
					// need the plus sign.
					if(mcorr > 0) mcorr2 = "+";
					
					corrections = mcorr2+df.format(mcorr);
					
					double adjustmentLevel = new Double(Ri)+mcorr;
					Fri = (df.format(adjustmentLevel));

					if(!BS.equals("")) {
						i++;
					}
				}

				
				sb1.add(new StringBuffer().append(stn).append(" ").append(field).append(L).append(" ").append(field).append(C).append(" ").append(field).append(R).append(" ").append(field).append(BS).append(" ").append(field).append(IS).append(" ").append(field).append(FS).append(" ").append(field).append(H).append(" ").append(field).append(Ri).append(" ").append(field).append(corrections).append(" ").append(field).append(Fri).append(" ").append(field).append(Rmk).append(" ").toString());

				// Same width rule as in Calculate, applied to the correction column.
				if(corrections.trim().length() + widthPadLength > strl[9].length()) {
					strl[9] = new StringBuffer().append(corrections.trim()).append(widthPad).toString();
				}
				if(Fri.length() + widthPadLength > strl[8].length()) {
					strl[10] = new StringBuffer().append(Fri.trim()).append(widthPad).toString();
				}

				// l restarts from 0 in this method, so these rows overwrite the unadjusted rows at
				// the same spreadsheet positions.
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
				e.cell(corrections, 9);
				e.cell(Fri, 10);
				e.cell(Rmk, 11);

				// a2 records now carry the adjusted level instead of the raw one.
				Rf = new StringBuffer().append(new StringBuffer().append(" ").append(dide).toString()).append(Fri).toString();

				// a centre reading starts a new cross-section row; left and right readings are appended to it
				if(!C.isEmpty()) {
					String manyString = new StringBuffer().append(stn).append(field).append(Rf).append(field).append(C).append(field).append(dsep).append(field).append(dsep).toString();
					rt += 1;
					a2.add(manyString);
				}
				if(!L.isEmpty()) {
					R = dsep;
					C = dsep;
					String manyString = new StringBuffer().append(field).append(stn).append(field).append(Rf).append(field).append(C).append(field).append(L).append(field).append(R).toString();
					a2.set(rt, new StringBuffer().append(a2.get(rt)).append(manyString).toString());
					R = "";
				}
				if(!R.isEmpty()) {
					L = dsep;
					C = dsep;
					String manyString = new StringBuffer().append(field).append(stn).append(field).append(Rf).append(field).append(C).append(field).append(L).append(field).append(R).toString();
					a2.set(rt, new StringBuffer().append(a2.get(rt)).append(manyString).toString());
					L = "";
				}
			}
		}

		// Adds the sums row, the arithmetic check and, when a closing bench mark is set,
		// the misclosure adjustment lines to the report and the spreadsheet.
		private void intermediateSightCheck() {
			sd = "dsep-----ulzidv-----dsep" + "\u2211"
					+ "bchat-----ulzi-----bchat" + " "
					+ "bchat-----ulzi-----bchat" + " "
					+ "bchat-----ulzi-----bchat" + " "
					+ "bchat-----ulzi-----bchat" + df.format(SBS)
					+ "bchat-----ulzi-----bchat" + df.format(SIS)
					+ "bchat-----ulzi-----bchat" + df.format(SFS)
					+ "bchat-----ulzi-----bchat" + " "
					+ "bchat-----ulzi-----bchat" + df.format(SRS);
			// The sum row starts with dsep, which tells DrawView to draw it bold and to draw the
			// dide lines that follow.
			sb.add(sd);
			e.row(l + 8);
			e.cell("\u2211 = ", 0);
			e.cell(" " + df.format(SBS), 4);
			e.cell(df.format(SFS), 6);
			e.cell(df.format(SRS), 8);
			// LHS adds the intermediate sights, the fore sights and the levels after the first
			// row; RHS is SHAS. Each level is HI minus its sight, so the two agree. For example,
			// HI 101.250 with sights 2.000 and 1.000 gives levels 99.250 and 100.250: LHS = 3.000
			// + 199.500 = 202.500 = 2 × 101.250.
			double d = SIS + SRS + SFS;
			rls = df.format(d);
			rlr = df.format(SHAS);

			sd = "CHECK:" + "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide"
					+ "LHS = \u2211IS + \u2211FS + \u2211(Rl except first)" + "\n";
			sb.add(sd);
			e.row(l + 10);
			e.cell("CHECK:", 0);
			// substring(6) drops the "CHECK:" label, which is already written in column 0.
			e.cell(sd.trim().substring(6).replace("dide-----ulzidv-----dide", " "), 1);

			sd = " " + "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide" + "LHS = " + df.format(SIS)
					+ " + " + df.format(SFS) + " + " + df.format(SRS)
					+ " = " + df.format(d);
			sb.add(sd);
			e.row(l + 11);
			e.cell("", 0);
			e.cell(sd.trim().replace("dide-----ulzidv-----dide", ""), 1);

			sd = " " + "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide"
					+ "RHS = \u2211(each HI x number of applications) = " + df.format(SHAS);
			sb.add(sd);
			e.row(l + 12);
			e.cell("", 0);
			e.cell(sd.trim().replace("dide-----ulzidv-----dide", ""), 1);

			sd = " " + "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide" + " "
					+ "dide-----ulzidv-----dide" + "LHS = RHS; "
					+ df.format(d) + " = " + df.format(SHAS) + "   ok...";
			// Both sides are compared as three-decimal strings, so differences below half a
			// millimetre count as equal.
			if (!df.format(d).equals(df.format(SHAS))) {
				sd = " " + "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + "LHS \u2260 RHS; "
						+ df.format(d) + " \u2260 " + df.format(SHAS) + "   error...";
			}
			sb.add(sd);
			e.row(l + 13);
			e.cell("", 0);
			e.cell(sd.trim().replace("dide-----ulzidv-----dide", ""), 1);

			// Allowance and misclosure lines are added only when a closing level exists, whether
			// or not correction ran.
			if (!FBM.isEmpty()) {
				String s = "EA = \u00b1" + k + "\u221aK(mm) = \u00b1" + k + "\u221a"
						+ bsIncr + "mm = \u00b1" + df.format(b) + "m";

				sd = "ADJUSTMENT:" + " " + "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + "Level network = closed level";
				sb.add(sd);

				sd = " " + "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + "Last bench mark: FL= "
						+ FBM + "m";
				sb.add(sd);

				// The K line reports either the set-up count or SCS in metres, matching the way b
				// was computed.
				if (misclosureByLength.equals("no")) {
					sd = " " + "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + "No of set up: K = "
							+ bsIncr;
				} else {
					sd = " " + "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + "Level length: K = "
							+ df.format(SCS) + "m";
				}
				sb.add(sd);

				if (misclosureByLength.equals("yes")) {
					String s1 = "EA = \u00b1(" + k + "\u221aK)mm = \u00b1(" + k + "\u221a"
							+ df.format(SCS / 1000) + ")mm";
					sd = " " + "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + "Allowable misclosure: "
							+ s1;
					sb.add(sd);

					String s2 = " = \u00b1" + df.format(k * Math.sqrt(SCS / 1000))
							+ "mm = \u00b1" + new DecimalFormat("0.0000").format(b) + "m";
					sd = " " + "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + "Allowable misclosure: "
							+ s2;
					sb.add(sd);
				} else {
					sd = " " + "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + "Allowable misclosure: "
							+ s;
					sb.add(sd);
				}

				sd = " " + "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + " "
						+ "dide-----ulzidv-----dide" + "Actual misclosure: EC = L.RL - FL = "
						+ df.format(Rl) + " - " + FBM + " = " + df.format(ac) + "m";
				sb.add(sd);

				// The same strict test as the one that gates correction, so "can be adjusted"
				// appears only when ac is below b.
				if (Math.abs(ac) < b) {
					sd = " " + "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + "EC < EA; "
							+ df.format(ac) + "m < \u00b1" + df.format(b) + "m ok...";
					sb.add(sd);

					sd = " " + "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + "The error can be adjusted.";
					sb.add(sd);
				} else {
					sd = " " + "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + "EC >= EA; "
							+ df.format(ac) + " >= \u00b1" + df.format(b) + " error...";
					sb.add(sd);

					sd = " " + "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + " "
							+ "dide-----ulzidv-----dide" + "The error can't be adjusted.";
					sb.add(sd);
				}
			}
		}

		// Adds the sums row and the arithmetic check (ΣB.S - ΣF.S = last R.L - first R.L) and,
		// when a closing bench mark is set, the misclosure lines, as intermediateSightCheck does
		// for runs with intermediate sights.
		private void SimpleCheck() {
			double d = SBS - SFS;
			DR = Rl - BenchMark;
			// sign and result stay "=" and "OK" unless the two differences disagree at three
			// decimals.
			String sign = "=", result = "OK";
			if (!df.format(d).equals(df.format(DR))) {
				sign = "\u2260";
				result = "Error";
			}
			// p is four blank cells, so text after it lands in the fifth summary cell when
			// DrawView splits on dide.
			String p = " " + dide + " " + dide + " " + dide + " " + dide;
			sb.add(dsep + "\u2211" + field + " " + field + " " + field + " " + field + df.format(SBS)
					+ field + " " + field + df.format(SFS));
			e.row(l + 8);
			e.cell("\u2211 = ", 0);
			e.cell(" " + df.format(SBS), 4);
			e.cell(df.format(SFS), 6);
			sb.add("CHECK" + dide + " " + dide + " " + dide + " " + dide + df.format(SBS) + dide + " " + dide
					+ " " + dide + " " + dide + df.format(Rl));
			// Lines starting with the dst marker are drawn raised, as the operator rows under the
			// check figures. DrawView draws a rule at the last of them.
			sb.add("dst-----ulzidv-----dst" + p + "\u2013" + dide + " " + dide + " " + dide + " " + dide + "\u2013");
			sb.add(p + df.format(SFS) + dide + " " + dide + " " + dide + " " + dide + df.format(BenchMark));
			sb.add("dst-----ulzidv-----dst" + p + "=" + dide + " " + dide + " " + dide + " " + dide + "=");
			// For example, ΣB.S 3.000 − ΣF.S 2.500 = 0.500 = last RL 100.500 − first 100.000,
			// shown with "=" and OK.
			sb.add(p + df.format(d) + dide + " " + dide + sign + dide + " " + dide + df.format(DR) + dide + result);
			e.row(l + 10);
			e.cell("CHECK", 0);
			e.cell(df.format(SBS), 4);
			e.cell(df.format(Rl), 8);
			e.row(l + 11);
			e.cell("-" + df.format(SFS), 4);
			e.cell("-" + df.format(BenchMark), 8);
			e.row(l + 12);
			e.cell(" " + df.format(d), 4);
			e.cell("        " + sign, 6);
			e.cell(" " + df.format(DR), 8);
			e.cell(" " + result, 11);
			// The closure text uses the same layout and tests as in intermediateSightCheck, using
			// p as the leading cells.
			if (!FBM.isEmpty()) {
				sb.add("ADJUSTMENT:" + p + "Level network = closed level");
				sb.add(p + "Last bench mark: FL= " + FBM + "m");
				if (misclosureByLength.equals("no")) {
					sb.add(p + "No of set up: K = " + bsIncr);
					sb.add(p + "Allowable misclosure: EA = \u00b1" + k + "\u221aK(mm) = \u00b1" + k + "\u221a" + bsIncr
							+ "mm = \u00b1" + df.format(b) + "m");
				} else {
					sb.add(p + "Level length: K = " + df.format(SCS) + "m");
					sb.add(p + "Allowable misclosure: EA = \u00b1(" + k + "\u221aK)mm = \u00b1(" + k + "\u221a"
							+ df.format(SCS / 1000) + ")mm");
					sb.add(p + "Allowable misclosure:  = \u00b1" + df.format(k * Math.sqrt(SCS / 1000)) + "mm = \u00b1"
							+ new DecimalFormat("0.0000").format(b) + "m");
				}
				sb.add(p + "Actual misclosure: EC = L.RL - FL = " + df.format(Rl) + " - " + FBM + " = "
						+ df.format(ac) + "m");
				if (Math.abs(ac) < b) {
					sb.add(p + "EC < EA; " + df.format(ac) + "m < \u00b1" + df.format(b) + "m ok...");
					sb.add(p + "The error can be adjusted.");
				} else {
					sb.add(p + "EC >= EA; " + df.format(ac) + " >= \u00b1" + df.format(b) + " error...");
					sb.add(p + "The error can't be adjusted.");
				}
			}
		}

		/**
		 * An exception is returned as text with the reached position i in front; onPostExecute
		 * then shows it and builds no view.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				Calculate();
			} catch (Exception ex) {
				return i + " " + ex.getMessage();
			}
			return null;
		}

		/**
		 * Runs on the UI thread. Sizes are set before getview attaches the DrawView, so its first
		 * measure sees them. The method and start level go after the records in a, so the plot
		 * screen finds them at the end.
		 */
		@Override
		protected void onPostExecute(String results) {
			progress.dismiss();
			if (results != null) {
				showToast(results);
				return;
			}
			path.setText(getpath);
			Toast.makeText(getApplicationContext(), "Computation is now exported to Excel file", Toast.LENGTH_LONG).show();
			setZoom();
			getview();
			a.add(levelingMethod);
			a.add(df.format(BenchMark));
		}
  }

    // Rise and fall computation of the cross section readings.
    private class RF extends AsyncTask<String, String, String> {
        /**
         * Rl runs from the start level. SRIS and SFAS sum the rises and falls. RI and FA hold the
         * current row's rise and fall text, and a1 keeps the raw rows that correction reads back.
         */
        private String Fri;
        private ArrayList<String> a1;
        private ArrayList<String> a2;
        private excel e;
        private ArrayList<String> sb1;
        String sd;
        String stn;
        ProgressDialog progress = new ProgressDialog(cross_section_output1.this);
        DecimalFormat df = new DecimalFormat("0.000");
        /**
         * Thirteen templates: the HI set with RISE and FALL in place of H.I, plus the adjustment
         * pair before the remark.
         */
        private String[] strlR;
        String sf;
        int l;
        int rt;
        double mcorr;
        double BenchMark;
        String bm;
        double SCS;
        double SBS;
        double SFS;
        double SRIS;
        double SIS;
        double SFAS;
        double FRl;
        double LRL;
        double Rl;
        double Rise;
        double w;
        double Fall;
        double BSS;
        double ISS;
        double FSS;
        double s;
        int z;
        String L;
        String C;
        String R;
        String Rf;
        String BS;
        String FS;
        String IS;
        String RI;
        String FA;
        String Ri;
        String Rmk;
        boolean equal;
        boolean open;
        String newline;
        int no;
        private double b;
        private double corr;
        private double ac;
        private int i;
        private int ix;
        private int widthPadLength;
        private String widthPad;
        boolean bSig;
        double DR;
        String sl;

        // Spreads the closing error over the readings and writes the adjusted table.
        private void correction() {
            adjustment = true;
            rt = -1;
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
            a2.clear();
            // Both branches give the closing error ac a per-step or total share, and misclosureByLength must
            // not be null. For example, ac = 0.012 with bsIncr = 4 gives corr = 0.003.
            if (misclosureByLength.equals("no")) {
                corr = ac / bsIncr;
            } else {
                corr = ac;
            }
            sd = "POINTS" + "bchat-----ulzi-----bchat" + "L(m)" + "bchat-----ulzi-----bchat" + "C(m)"
                    + "bchat-----ulzi-----bchat" + "R(m)" + "bchat-----ulzi-----bchat" + "B.S(m)"
                    + "bchat-----ulzi-----bchat" + "I.S(m)" + "bchat-----ulzi-----bchat" + "F.S(m)"
                    + "bchat-----ulzi-----bchat" + "RISE(m)" + "bchat-----ulzi-----bchat" + "FALL(m)"
                    + "bchat-----ulzi-----bchat" + "R.L(m)" + "bchat-----ulzi-----bchat" + "ADJ(m)"
                    + "bchat-----ulzi-----bchat" + "ADJ R.L(m)" + "bchat-----ulzi-----bchat" + "RMK";
            sb1.add(sd);
            int i = 1;
            // the last centre value carries to the offset rows that leave C blank
            String lastC = "";
            // a1 rows have eleven cells here, with rise and fall in place of H.I, so R.L is ss[9]
            // and the remark ss[10].
            for (int i1 = 0; i1 < a1.size(); i1++) {
                df = new DecimalFormat("0.000");
                String[] ss = a1.get(i1).split("bchat-----ulzi-----bchat");
                stn = ss[0].trim();
                L = ss[1].trim();
                C = ss[2].trim();
                if (!C.isEmpty()) lastC = C;
                R = ss[3].trim();
                BS = ss[4].trim();
                IS = ss[5].trim();
                FS = ss[6].trim();
                RI = ss[7].trim();
                FA = ss[8].trim();
                Ri = ss[9].trim();
                Rmk = ss[10].trim();
                String s;
                // The first row keeps the bench mark level; its zero entry takes the sign opposite
                // to corr.
                if (i1 == 0) {
                    if (corr < 0) {
                        s = "+0.000";
                    } else {
                        s = "-0.000";
                    }
                    Fri = bm;
                } else {
                    // In the "no" case the adjustment grows by one corr per change point: with
                    // corr = 0.003 the rows give -0.003, then -0.006 after the next B.S row.
                    // Otherwise each row takes the share ac * C / SCS of the last C value.
                    if (misclosureByLength.equals("no")) {
                        mcorr = -1 * i * corr;
                    } else {
                        mcorr = -1 * ac * new Double(lastC) / SCS;
                    }
                    String s1 = "";
                    if (mcorr > 0) {
                        s1 = "+";
                    }
                    s = s1 + df.format(mcorr);
                    // The adjusted level is the stored level plus the correction, for example
                    // 99.250 − 0.003 = 99.247.
                    FRl = new Double(Ri) + mcorr;
                    df = new DecimalFormat("0.000");
                    Fri = df.format(FRl);
                    // The share grows only after a row with a back sight, so that row keeps the
                    // earlier multiple.
                    if (!BS.isEmpty()) {
                        i++;
                    }
                }
                sb1.add(stn + " " + "bchat-----ulzi-----bchat" + L + " " + "bchat-----ulzi-----bchat" + C + " "
                        + "bchat-----ulzi-----bchat" + R + " " + "bchat-----ulzi-----bchat" + BS + " "
                        + "bchat-----ulzi-----bchat" + IS + " " + "bchat-----ulzi-----bchat" + FS + " "
                        + "bchat-----ulzi-----bchat" + RI + " " + "bchat-----ulzi-----bchat" + FA + " "
                        + "bchat-----ulzi-----bchat" + Ri + " " + "bchat-----ulzi-----bchat" + s + " "
                        + "bchat-----ulzi-----bchat" + Fri + " " + "bchat-----ulzi-----bchat" + Rmk);
                // The width strings hold the longest value plus widthPad, whose length is widthPadLength (5 for
                // "extra"), so one longer value widens the column.
                if (s.trim().length() + widthPadLength > strl[9].length()) {
                    strl[9] = s.trim() + widthPad;
                }
                if (Fri.length() + widthPadLength > strl[8].length()) {
                    strl[10] = Fri.trim() + widthPad;
                }
                // l was reset in this method, so these rows overwrite the unadjusted spreadsheet
                // rows.
                l++;
                e.row(l + 6);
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
                // The record carries the adjusted R.L. Fri.
                Rf = " " + "dide-----ulzidv-----dide" + Fri;
                // A centre reading opens a new record; left and right readings are appended to it.
                if (!C.isEmpty()) {
                    String s1 = stn + "bchat-----ulzi-----bchat" + Rf + "bchat-----ulzi-----bchat" + C
                            + "bchat-----ulzi-----bchat" + "dsep-----ulzidv-----dsep"
                            + "bchat-----ulzi-----bchat" + "dsep-----ulzidv-----dsep";
                    rt++;
                    a2.add(s1);
                }
                if (!L.isEmpty()) {
                    R = "dsep-----ulzidv-----dsep";
                    C = "dsep-----ulzidv-----dsep";
                    String s1 = "bchat-----ulzi-----bchat" + stn + "bchat-----ulzi-----bchat" + Rf
                            + "bchat-----ulzi-----bchat" + C + "bchat-----ulzi-----bchat" + L
                            + "bchat-----ulzi-----bchat" + R;
                    a2.set(rt, a2.get(rt) + s1);
                    R = "";
                }
                if (!R.isEmpty()) {
                    L = "dsep-----ulzidv-----dsep";
                    C = "dsep-----ulzidv-----dsep";
                    String s1 = "bchat-----ulzi-----bchat" + stn + "bchat-----ulzi-----bchat" + Rf
                            + "bchat-----ulzi-----bchat" + C + "bchat-----ulzi-----bchat" + L
                            + "bchat-----ulzi-----bchat" + R;
                    a2.set(rt, a2.get(rt) + s1);
                    L = "";
                }
            }
            df = new DecimalFormat("0.000");
        }

        /**
         * Sets the title used by drawHI. This task's dialog cannot be cancelled from the screen.
         */
        @Override
        protected void onPreExecute() {
            leveling_type = "CROSS SECTION LEVELING COMPUTATION BY RISE AND FALL METHOD";
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("Computation in progress");
            progress.setCancelable(false);
            progress.show();
        }

        /**
         * Any exception message is returned and shown as a toast by onPostExecute, which then
         * builds no view.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                Calculate();
            } catch (Exception e) {
                return e.getMessage();
            }
            return null;
        }

        /**
         * Shows the first progress message as a long toast.
         */
        @Override
        protected void onProgressUpdate(String... message) {
            Toast.makeText(cross_section_output1.this, message[0], Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(String results) {
            progress.dismiss();
            if (results != null) {
                showToast(results);
                return;
            }
            path.setText(getpath);
            Toast.makeText(getApplicationContext(), "Computation is now exported to Excel file", Toast.LENGTH_LONG).show();
            setZoom();
            getview();
            a.add(levelingMethod);
            a.add(df.format(BenchMark));
        }

        /**
         * Runs in onCreate at the creation of the task, while ar.get(1) is still the start level.
         * Rl and FRl start there.
         */
        public RF() {
            strlR = new String[]{"Points extra", "L(m)", "C(m)", "R(m)", "B.S(m) extra", "I.S(m) extra",
                    "F.S(m) extra", "RISE(m) extra", "FALL(m) extra", "R.L(m) extra", "ADJ(m) extra",
                    "ADJ R.L(m) extra", "Rmk extra"};
            sf = " ";
            l = 0;
            rt = -1;
            mcorr = 0.0;
            BenchMark = new Double(ar.get(1));
            bm = df.format(BenchMark);
            SCS = 0;
            SBS = 0.0;
            SFS = 0.0;
            SRIS = 0.0;
            SIS = 0;
            SFAS = 0.0;
            FRl = BenchMark;
            LRL = 0.0;
            Rl = FRl;
            Rise = 0.0;
            w = 0.0;
            Fall = 0.0;
            BSS = 0.0;
            ISS = 0.0;
            FSS = 0.0;
            s = 0.0;
            z = -1;
            L = "";
            C = "";
            R = "";
            Rf = "";
            BS = "";
            FS = "";
            IS = "";
            RI = "";
            FA = "";
            Ri = "" + Rl;
            Rmk = "";
            equal = true;
            open = false;
            newline = "\n";
            no = 0;
            b = 0;
            corr = 0;
            ac = 0;
            i = 0;
            ix = -1;
            // widthPadLength must stay equal to the length of widthPad.
            widthPadLength = 5;
            widthPad = "extra";
            bSig = false;
        }

		/**
		 * Follows the same row walk as the HI task, but compares each sight with the sight before
		 * it. A smaller reading is a rise, a larger one a fall, and Rl moves by that amount. The
		 * earlier reading is found by stepping back common_diff cells to the same position in the
		 * previous row.
		 */
		private void Calculate()
		{ 
			// Replacing strl makes the width updates below and DrawView use the thirteen-entry
			// set.
			strl = strlR;
			sb1 = new ArrayList<String>();
			sb = new ArrayList<String>();
			a1 = new ArrayList<String>();
			a2 = new ArrayList<String>();
			
			// Removes job, start level and method, leaving only reading cells.
			ar.remove(0);   ar.remove(0); ar.remove(0);
	    	a1 = new ArrayList<String>(); 
			a2 = new ArrayList<String>();
			
			String[] infoArray = job.split("\n");
			sb.add(infoArray[0]);
			sb.add(infoArray[1]);
			sb.add(infoArray[2]);
			sb.add(infoArray[3]);
			sb.add(infoArray[4]);
	    
			
			// Only the second excel instance is used.
			e = new excel();
			e = new excel();
			
			e.setColumnWidth(3000);
			e.initialise("Cross section Leveling data");
			for( int i = 0; i <= 4; i++ )
			{
				String[] parts = infoArray[i].split("bchat-----ulzi-----bchat");
				e.row(i);
				e.cell(parts[0], 0);
				e.cell(parts[1], 1);
			}			
	        
	        //Initialise arrayList for points summary data
	        sd = new StringBuffer().append("POINTS").append("bchat-----ulzi-----bchat").append("L(m)").append("bchat-----ulzi-----bchat").append("C(m)").append("bchat-----ulzi-----bchat").append("R(m)").append("bchat-----ulzi-----bchat").append("B.S(m)").append("bchat-----ulzi-----bchat").append("I.S(m)").append("bchat-----ulzi-----bchat").append("F.S(m)").append("bchat-----ulzi-----bchat").append("RISE(m)").append("bchat-----ulzi-----bchat").append("FALL(m)").append("bchat-----ulzi-----bchat").append("R.L(m)").append("bchat-----ulzi-----bchat").append("RMK").toString();
	        sb1.add(sd);
	         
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
	        
	        
	        	///////////////////////Start Of Calculations///////////////////////////////////////////
				for( i = 0; i < ar.size(); i++ )//setting value loop for each column
				{
					z++;
					if(z == common_diff)
						z = 0;
					sl = ar.get(i);

					
					// Only the B.S, I.S and F.S cells set s; a blank sight counts as 0.
					if(z > 3 && z < 7)
						if(sl.equals(""))
						{
							s = 0;
						}
						else
							s = new Double(sl);
	
					switch(z) {
						// Each new row resets bSig.
						case 0: 	stn = sl; 
									bSig = false;	break;
						case 1: 	L = sl;		break;
						case 2: 	C = sl; 		    //Chainage
									if(!sl.equals(""))
										SCS = new Double(C);
									break;
						case 3: 	R = sl;			break;
						case 4: 	
									if(!sl.equals(""))
									{
										// bsIncr counts back sights, that is instrument set-ups,
										// and serves as K when misclosureByLength is "no".
										bsIncr++;
										SBS = SBS+s;
										BS = df.format(s);
										Ri = df.format(Rl);
									}
									else
									{
										BS = sf;
									}
									break;
						case 5: 	
									if(!sl.equals(""))
									{
										IS = df.format(s);
										
										// i − 1 − common_diff is the previous row's B.S. With the
										// previous row at cells 8–15 and this I.S at cell 21, it
										// reads cell 12. On the first row this index is negative,
										// so I.S and F.S must not appear there.
										String previousBackSight = ar.get(i-1-common_diff);
										if(!previousBackSight.isEmpty())
										{
											// For example, a previous B.S of 1.500 and this I.S of
											// 1.200 give w = 0.300, a rise, so Rl grows by 0.300;
											// an I.S of 1.800 would give a fall of 0.300.
											w = new Double(previousBackSight)-s;
											if (w >= 0 )
											{
												Rise = w;
												RI = df.format(Rise);
												Fall = 0;
												FA = "";
												Rl = Rl+Rise;
												SRIS = SRIS+Rise;
											}
											else
											{
												Fall = Math.abs(w);
												FA = df.format(Fall);
												Rise = 0;
												RI = "";
												Rl = Rl-Fall;
												SFAS = SFAS+Fall;
											}
										}
										
										// i − common_diff is the previous row's I.S. If that row
										// had both a B.S and an I.S, both comparisons apply one
										// after the other.
										String previousInterSight = ar.get(i-common_diff);
										if(!previousInterSight.isEmpty())
										{
											w = new Double(previousInterSight)-s;
											if (w >= 0 )
											{
												Rise = w;
												RI = df.format(Rise);
												Fall = 0;
												FA = "";
												Rl = Rl+Rise;
												SRIS = SRIS+Rise;
											}
											else
											{
												Fall = Math.abs(w);
												FA = df.format(Fall);
												Rise = 0;
												RI = "";
												Rl = Rl-Fall;
												SFAS = SFAS+Fall;
											}
										}
										
									}
									else
									{
										IS = sf;
									}
									break;
						case 6: 	
									if(!sl.equals(""))
									{
										FS = df.format(s);
										SFS = SFS+s;
										if(!BS.equals(""))
											no++;
										
										// For a fore sight, the previous row's B.S is two cells
										// back plus one row, its I.S one cell back plus one row,
										// and its F.S exactly one row back.
										String previousBackSight = ar.get(i-2-common_diff);
										if(!previousBackSight.isEmpty())
										{
											w = new Double(previousBackSight)-s;
											if (w >= 0 )
											{
												Rise = w;
												RI = df.format(Rise);
												Fall = 0;
												FA = "";
												Rl = Rl+Rise;
												SRIS = SRIS+Rise;
											}
											else
											{
												Fall = Math.abs(w);
												FA = df.format(Fall);
												Rise = 0;
												RI = "";
												Rl = Rl-Fall;
												SFAS = SFAS+Fall;
											}
										}
										
										
										String previousInterSight = ar.get(i-1-common_diff);
										if(!previousInterSight.isEmpty())
										{
											w = new Double(previousInterSight)-s;
											if (w >= 0 )
											{
												Rise = w;
												RI = df.format(Rise);
												Fall = 0;
												FA = "";
												Rl = Rl+Rise;
												SRIS = SRIS+Rise;
											}
											else
											{
												Fall = Math.abs(w);
												FA = df.format(Fall);
												Rise = 0;
												RI = "";
												Rl = Rl-Fall;
												SFAS = SFAS+Fall;
											}
										}
										
										// A previous F.S is used only when that row had no B.S,
										// since a change-point row is reached through its back
										// sight instead.
										String previousForeSight = ar.get(i-common_diff);
										if(!previousForeSight.isEmpty() && previousBackSight.isEmpty())
										{
											w = new Double(previousForeSight)-s;
											if (w >= 0 )
											{
												Rise = w;
												RI = df.format(Rise);
												Fall = 0;
												FA = "";
												Rl = Rl+Rise;
												SRIS = SRIS+Rise;
											}
											else
											{
												Fall = Math.abs(w);
												FA = df.format(Fall);
												Rise = 0;
												RI = "";
												Rl = Rl-Fall;
												SFAS = SFAS+Fall;
											}
										}
										
										
									}
									else
									{
										FS = sf;
									}
									break;
						case 7: 	
									// The row's level is Rl after all rises and falls of this row.
									Ri = df.format(Rl);
									if(!sl.equals(""))
									{
										Rmk = sl;
									}		
									else
									{
										Rmk = sf;
									}
									
									//Cross-Section Output arrayList
									if((FS.equals(sf)) && (BS.equals(sf)) && (IS.equals(sf)))
									{
										Ri = sf;
										R = sf;
										FA = sf;
									}
									
									// Display row: eleven cells in header order, joined by the
									// field separator.
									sb1.add(new StringBuffer().append(stn).append("bchat-----ulzi-----bchat").append(L).append("bchat-----ulzi-----bchat").append(C).append("bchat-----ulzi-----bchat").append(R).append("bchat-----ulzi-----bchat").append(BS).append("bchat-----ulzi-----bchat").append(IS).append("bchat-----ulzi-----bchat").append(FS).append("bchat-----ulzi-----bchat").append(RI).append("bchat-----ulzi-----bchat").append(FA).append("bchat-----ulzi-----bchat").append(Ri).append("bchat-----ulzi-----bchat").append(Rmk).toString());
									// The trailing space on every cell keeps empty cells through
									// the split in correction.
									a1.add(new StringBuffer().append(stn).append(" ").append("bchat-----ulzi-----bchat").append(L).append(" ").append("bchat-----ulzi-----bchat").append(C).append(" ").append("bchat-----ulzi-----bchat").append(R).append(" ").append("bchat-----ulzi-----bchat").append(BS).append(" ").append("bchat-----ulzi-----bchat").append(IS).append(" ").append("bchat-----ulzi-----bchat").append(FS).append(" ").append("bchat-----ulzi-----bchat").append(RI).append(" ").append("bchat-----ulzi-----bchat").append(FA).append(" ").append("bchat-----ulzi-----bchat").append(Ri).append(" ").append("bchat-----ulzi-----bchat").append(Rmk).append(" ").toString());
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
					    	        e.cell(Rmk, 10);
									//End of Cross-Section Output arrayList
									
								
									
									//Widen the column text when a value is longer than it
									ix++;
									
									// Each strl entry grows to the widest trimmed value plus widthPad.
									// The remark goes to strl[12].
									if(stn.trim().length()+widthPadLength > strl[0].length())
										strl[0] = (new StringBuffer()).append(stn.trim()).append(widthPad).toString();
									if(L.trim().length()+widthPadLength > strl[1].length())
										strl[1] = (new StringBuffer()).append(L.trim()).append(widthPad).toString();
									if(C.trim().length()+widthPadLength > strl[2].length())
										strl[2] = (new StringBuffer()).append(C.trim()).append(widthPad).toString();
									if(R.trim().length()+widthPadLength > strl[3].length())
										strl[3] = (new StringBuffer()).append(R.trim()).append(widthPad).toString();
									if(BS.trim().length()+widthPadLength > strl[4].length())
										strl[4] = (new StringBuffer()).append(BS.trim()).append(widthPad).toString();
									if(IS.trim().length()+widthPadLength > strl[5].length())
										strl[5] = (new StringBuffer()).append(IS.trim()).append(widthPad).toString();
									if(FS.trim().length()+widthPadLength > strl[6].length())
										strl[6] = (new StringBuffer()).append(FS.trim()).append(widthPad).toString();
									if(RI.trim().length()+widthPadLength > strl[7].length())
										strl[7] = (new StringBuffer()).append(RI.trim()).append(widthPad).toString();
									if(FA.trim().length()+widthPadLength > strl[8].length())
										strl[8] = (new StringBuffer()).append(FA.trim()).append(widthPad).toString();
									if(Ri.trim().length()+widthPadLength > strl[9].length())
										strl[9] = (new StringBuffer()).append(Ri.trim()).append(widthPad).toString();
									if(Rmk.trim().length()+widthPadLength > strl[12].length())
										strl[12] = (new StringBuffer()).append(Rmk.trim()).append(widthPad).toString();
									//End of max column length
									
								
									
									//Cross Section Line Drawing
									Rf = (new StringBuffer()).append(" ").append("dide-----ulzidv-----dide").toString()+Ri;
									// A centre row opens a new a2 record; offset rows are appended
									// to the current one, so rt must already be at least 0.
									if(!C.isEmpty())
									{
										String centre = new StringBuffer().append(stn).append("bchat-----ulzi-----bchat").append(Rf).append("bchat-----ulzi-----bchat").append(C).append("bchat-----ulzi-----bchat").append("dsep-----ulzidv-----dsep").append("bchat-----ulzi-----bchat").append("dsep-----ulzidv-----dsep").toString();
										rt++;
										a2.add(centre);
									}
									
									
									if(!L.isEmpty())
									{
										R = "dsep-----ulzidv-----dsep";
										C = "dsep-----ulzidv-----dsep";
										
										a2.set(rt, new StringBuffer().append(a2.get(rt)).append("bchat-----ulzi-----bchat").append(stn).append("bchat-----ulzi-----bchat").append(Rf).append("bchat-----ulzi-----bchat").append(C).append("bchat-----ulzi-----bchat").append(L).append("bchat-----ulzi-----bchat").append(R).toString());
										R = "";
									}
									
									if(!R.isEmpty())
									{
										L = "dsep-----ulzidv-----dsep";
										C = "dsep-----ulzidv-----dsep";
										
										a2.set(rt, new StringBuffer().append(a2.get(rt)).append("bchat-----ulzi-----bchat").append(stn).append("bchat-----ulzi-----bchat").append(Rf).append("bchat-----ulzi-----bchat").append(C).append("bchat-----ulzi-----bchat").append(L).append("bchat-----ulzi-----bchat").append(R).toString());
										L = "";
									}	
									break;
						default:
									break;
					}
	 
				}//end of for 
				
				///////////////////////Start adding values to output array list///////////////////////	 
		    	
		    	//Check if the length of output is greater than column width
		    	ix++;
		    	// The sums can be longer than any single row value, so the B.S, F.S, rise and fall
		    	// templates are widened once more.
		    	String sumBSString = df.format(SBS);
		    	int width = widthPadLength + sumBSString.length();
		    	if(strl[4].length() < width)
		    		strl[4] = (new StringBuffer()).append(df.format(SBS)).append(widthPad).toString();
		    	
		    	String sumFSString = df.format(SFS);
		    	width = widthPadLength + sumFSString.length();
		    	if(strl[6].length() < width)
		    		strl[6] = (new StringBuffer()).append(df.format(SFS)).append(widthPad).toString();
		    	
		    	
		    	String sumRiseString = df.format(SRIS);
		    	width = widthPadLength + sumRiseString.length();
		    	if(strl[7].length() < width)
		    		strl[7] = (new StringBuffer()).append(df.format(SRIS)).append(widthPad).toString();
		    	
		    	String sumFallString = df.format(SFAS);
		    	width = widthPadLength + sumFallString.length();
		    	if(strl[8].length() < width)
		    		strl[8] = (new StringBuffer()).append(df.format(SFAS)).append(widthPad).toString();
		    	//End of max column length
		    	
		    	
		    	
		    	//When there is Benchmark
				if(!FBM.isEmpty())
				{
					// ac is the misclosure in metres against the closing level rounded to three
					// decimals.
					ac = Rl - Math.round(new Double(FBM) * 1000.0) / 1000.0;
					// With misclosureByLength "no", K is the number of set-ups: k = 12 and bsIncr = 4 give
					// 12·√4/1000 = 0.024 m. Otherwise K is SCS in kilometres: k = 12 and SCS = 250
					// give 12·√0.25 = 6 mm, which is 0.006 m.
					if(misclosureByLength.equals("no"))
						b = (k*Math.sqrt(bsIncr))/1000;
					else
					{
						b = k*Math.sqrt(SCS/1000);
						b = b*0.001;
					}
					
					double bsMinusFs = SBS-SFS;
					DR = Rl-BenchMark;
					// Adjustment needs both the arithmetic check to pass and the misclosure to be
					// strictly below the allowance.
					if(df.format(bsMinusFs).equals(df.format(DR)))
					{
						if(Math.abs(ac) < b)
							correction();
					}
				}
				
				
				//Visible Checks
				double BSMinFS = SBS-SFS;
				// Rise minus fall is shown beside ΣB.S − ΣF.S; only ΣB.S − ΣF.S is compared with
				// the level change.
				double RiseMinFall = SRIS-SFAS;
				DR = Rl-BenchMark;
				String RLString = "=";		String RLResult = "OK";
				// The arithmetic check compares at three decimals, the same rounding used to gate
				// correction.
				if(!(df.format(BSMinFS).equals(df.format(DR))))
				{
					RLString = "\u2260";
					RLResult = "Error";
				}
				
				//Changes for output file
				sb.addAll(sb1);
				a.addAll(a2);
				
		    	// Nine cells that line up with POINTS through FALL, with a blank under I.S. The
		    	// leading dsep starts DrawView's summary mode from this line.
		    	sd = new StringBuffer().append("dsep-----ulzidv-----dsep").append("\u2211").append("bchat-----ulzi-----bchat").append(" ").append("bchat-----ulzi-----bchat").append(" ").append("bchat-----ulzi-----bchat").append(" ").append("bchat-----ulzi-----bchat").append(df.format(SBS)).append("bchat-----ulzi-----bchat").append(" ").append("bchat-----ulzi-----bchat").append(df.format(SFS)).append("bchat-----ulzi-----bchat").append(df.format(SRIS)).append("bchat-----ulzi-----bchat").append(df.format(SFAS)).toString();
		    	sb.add(sd);
		    	e.row(8 +l);
	        	e.cell("\u2211 = ", 0);
	        	e.cell(" " + df.format(SBS), 4);
	        	e.cell(df.format(SIS), 5);
	        	e.cell(df.format(SFS), 6);
	        	e.cell(df.format(SRIS), 7);
	        	e.cell(df.format(SFAS), 8);
		    	
		    	// CHECK line: ΣB.S, Σrise and the last level sit above the subtracted figures on
		    	// the following lines.
		    	sd = new StringBuffer().append("CHECK").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(df.format(SBS)).append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(df.format(SRIS)).append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(df.format(Rl)).toString();
		    	sb.add(sd);
		    	e.row(10 +l);
	        	e.cell("CHECK", 0);
	        	e.cell(df.format(SBS), 4);
	        	e.cell(df.format(SRIS), 7);
	        	e.cell(df.format(Rl), 9);
		    	
		    	// Operator row, drawn raised by DrawView because it starts with the dst marker.
		    	sd = new StringBuffer().append("dst-----ulzidv-----dst").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("\u2013").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("\u2013").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("\u2013").toString();
		    	sb.add(sd);
		    	
		    	sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(df.format(SFS)).append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(df.format(SFAS)).append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(df.format(BenchMark)).toString();
		    	sb.add(sd);
		    	
		    	sd = new StringBuffer().append("dst-----ulzidv-----dst").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("=").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("=").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("=").toString();
		    	sb.add(sd);
		    	
		    	// The subtracted figures carry a leading minus in the spreadsheet.
		    	e.row(11 +l);
	        	e.cell("-" + df.format(SFS), 4);
	        	e.cell("-" + df.format(SFAS), 7);
	        	e.cell("-" + df.format(BenchMark), 9);
	        	
	        	
	        	// The closure text is added only when a closing level exists and the arithmetic
	        	// check passed. Otherwise only the check equation is written, in the else branch.
	        	if(!FBM.isEmpty() && !RLResult.equals("Error"))
				{
					// When |ac| < b, correction has run and added the ADJ columns, so the
					// difference and the result move to columns 10 and 12; otherwise they sit at 9
					// and 10.
					if(Math.abs(ac) < b)
					{
						String checkLine = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(df.format(BSMinFS)).append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(RLString).append("dide-----ulzidv-----dide").append(df.format(RiseMinFall)).append("dide-----ulzidv-----dide").append(RLString).append("dide-----ulzidv-----dide").append(df.format(DR)).append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(RLResult).toString();
						sb.add(checkLine);
						
						e.row(12 +l);
			        	e.cell(" " + df.format(BSMinFS), 4);
			        	e.cell("                  " + RLString, 5);
			        	e.cell(df.format(RiseMinFall), 7);
			        	e.cell("          " + RLString, 8);
			        	e.cell(df.format(DR), 10);
			        	e.cell(" " + RLResult, 12);
					}
					else
					{
						String checkLine = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(df.format(BSMinFS)).append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(RLString).append("dide-----ulzidv-----dide").append(df.format(RiseMinFall)).append("dide-----ulzidv-----dide").append(RLString).append("dide-----ulzidv-----dide").append(df.format(DR)).append("dide-----ulzidv-----dide").append(RLResult).toString();
						sb.add(checkLine);
						
						e.row(12 +l);
			        	e.cell(" " + df.format(BSMinFS), 4);
			        	e.cell("                  " + RLString, 5);
			        	e.cell(df.format(RiseMinFall), 7);
			        	e.cell("          " + RLString, 8);
			        	e.cell(df.format(DR), 9);
			        	e.cell(" " + RLResult, 10);
					}
			    	
			    	// Set-up form of the allowance; used only when misclosureByLength is not
			    	// "yes".
			    	String allowable = new StringBuffer().append("EA = \u00b1").append(k).append("\u221aK(mm) = \u00b1").append(k).append("\u221a").append(bsIncr).append("mm = \u00b1").append(df.format(b)).append("m").toString();
			    	
			    	sd = new StringBuffer().append("ADJUSTMENT:").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("Level network = closed level").toString();
			    	sb.add(sd);
			    	
			    	sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("Last bench mark: FL= ").append(FBM).append("m").toString();
			    	sb.add(sd);
			    	
			    	// The K line reports the set-up count or SCS in metres, matching how b was
			    	// computed.
			    	if(misclosureByLength.equals("no"))
			    	{
			    		sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("No of set up: K = ").append(bsIncr).toString();
			    	}
			    	else
			    	{
			    		sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("Level length: K = ").append(df.format(SCS)).append("m").toString();
			    	}
					sb.add(sd);
					
					
					if(misclosureByLength.equals("yes"))
					{		
						String allowableFormula = new StringBuffer().append("EA = \u00b1(").append(k).append("\u221aK)mm = \u00b1(").append(k).append("\u221a").append(df.format(SCS/1000)).append(")mm").toString();
		 		    	sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("Allowable misclosure: ").append(allowableFormula).toString();
		 		    	sb.add(sd);
		 		    	
		 		    	DecimalFormat format = new DecimalFormat("0.0000");
		 		    	String allowableValue = new StringBuffer().append(" = \u00b1").append(df.format(k*Math.sqrt(SCS/1000))).append("mm = \u00b1").append(format.format(b)).append("m").toString();
		 		    	sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("Allowable misclosure: ").append(allowableValue).toString();
		 		    	sb.add(sd);
					}
					else
					{
						sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("Allowable misclosure: ").append(allowable).toString();
						sb.add(sd);
					}
					
					
					sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("Actual misclosure: EC = L.RL - FL = ").append(df.format(Rl)).append(" - ").append(FBM).append(" = ").append(df.format(ac)).append("m").toString();
					sb.add(sd);
					
					if(Math.abs(ac) < b)
				    {
						sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("EC < EA; ").append(df.format(ac)).append("m < \u00b1").append(df.format(b)).append("m   ok...").toString();
						sb.add(sd);
			    		
				    	sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("The error can be adjusted.").toString();
						sb.add(sd);
				    }
				    else
				    {
				    	sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("EC >= EA; ").append(df.format(ac)).append(" >= \u00b1").append(df.format(b)).append("   error...").toString();
				    	sb.add(sd);
				    	
				    	sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("The error can't be adjusted.").toString();
				    	sb.add(sd);
				    }
					
				}
				else//no Benchmark, or the check failed
				{
					// With no closing level, or after a failed check, only the check equation is
					// written, with "≠" and Error when it failed.
					String checkLine = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(df.format(BSMinFS)).append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(RLString).append("dide-----ulzidv-----dide").append(df.format(RiseMinFall)).append("dide-----ulzidv-----dide").append(RLString).append("dide-----ulzidv-----dide").append(df.format(DR)).append("dide-----ulzidv-----dide").append(RLResult).toString();
					sb.add(checkLine);
					
					e.row(12 +l);
		        	e.cell(" " + df.format(BSMinFS), 4);
		        	e.cell("                  " + RLString, 5);
		        	e.cell(df.format(RiseMinFall), 7);
		        	e.cell("          " + RLString, 8);
		        	e.cell(df.format(DR), 9);
		        	e.cell(" " + RLResult, 10);
				}
			
			// The file is saved last, after all check rows are written.
			process_file(e);
		}
    }

	/**
	 * Combined method: levels are reduced by rise and fall exactly as in RF, and each row with a
	 * back sight also gets H.I = its level plus the B.S. Its a1 rows carry twelve cells, and strlB
	 * holds fourteen templates with H.I between FALL and R.L.
	 */
	private class both extends AsyncTask<String, String, String> {
		double ADR;
		private String Fri;
		private ArrayList<String> a1;
		private ArrayList<String> a2;
		private double corr;
		double corrCnst;
		double[] d;
		private excel e;
		String f;
		String mCr;
		double mcorr;
		private ArrayList<String> sb1;
		String sd;
		String[] sh;
		String stn;
		String strC;
		double strcorr;
		ProgressDialog progress = new ProgressDialog(cross_section_output1.this);
		int l = 0;
		int rt = -1;
		private String[] strlB;
		DecimalFormat df;
		boolean equal;
		boolean open;
		double BenchMark;
		String bm;
		double SBS;
		double SFS;
		double LRL;
		double HI;
		double Rl;
		double s;
		int z;
		String Rf;
		String BS;
		String R;
		String L;
		String C;
		String FS;
		String IS;
		String H;
		String Ri;
		String Rmk;
		double SRIS;
		double SFAS;
		double SCS;
		double Rise;
		double w;
		double Fall;
		double BSS;
		double ISS;
		double FSS;
		String RI;
		String FA;
		String newline;
		DecimalFormat sdf;
		String sf;
		boolean bSig;
		boolean error;
		private double b;
		private double ac;
		private int i;
		private int ix;
		private int widthPadLength;
		private String widthPad;

        double DR;
        String sl;
		/**
		 * Runs when onCreate creates the task, while ar.get(1) is still the start level.
		 */
		public both() {
			strlB = new String[] { "Points extra", "L(m)", "C(m)", "R(m)", "B.S(m) extra", "I.S(m) extra",
					"F.S(m) extra", "RISE(m) extra", "FALL(m) extra", "H.I(m) extra", "R.L(m) extra",
					"ADJ(m) extra", "ADJ R.L(m) extra", "RMK extra" };
			df = new DecimalFormat("0.000");
			equal = true;
			open = false;
			BenchMark = Double.parseDouble(ar.get(1));
			bm = df.format(BenchMark);
			SBS = 0.0;
			SFS = 0.0;
			LRL = 0.0;
			HI = 0.0;
			Rl = BenchMark;
			s = 0.0;
			z = -1;
			Rf = "";
			BS = "";
			R = "";
			L = "";
			C = "";
			FS = "";
			IS = "";
			H = "";
			Ri = "" + Rl;
			Rmk = "";
			SRIS = 0.0;
			SFAS = 0.0;
			SCS = 0;
			Rise = 0.0;
			w = 0.0;
			Fall = 0.0;
			BSS = 0.0;
			ISS = 0.0;
			FSS = 0.0;
			RI = "";
			FA = "";
			newline = "\n";
			// Not used by the shown methods of this task.
			sdf = new DecimalFormat("0.#####");
			sf = " ";
			bSig = false;
			error = false;
			b = 0;
			ac = 0;
			i = 0;
			ix = -1;
			widthPadLength = 5;
			widthPad = "extra";
		}

		/**
		 * Same as the RF correction, but with H.I at index 9 the level is ss[10] and the remark
		 * ss[11]. The adjusted pair lands in columns 11 and 12, which DrawView paints red for
		 * "Both".
		 */
		private void correction() {
			adjustment = true;
			rt = -1;
			e.row(6);
			l = 0;
			e.cell("POINTS", 0);
			e.cell("L(m)", 1);
			e.cell("C(m)", 2);
			e.cell("R(m)", 3);
			e.cell("B.S(m)", 4);
			e.cell("I.S(m)", 5);
			e.cell("F.S(m)", 6);
			e.cell("RISE(m)", 7);// rise
			e.cell("FALL(m)", 8); // fall
			e.cell("H.I(m)", 9);
			e.cell("R.L(m)", 10);
			e.cell("ADJ(m)", 11);
			e.cell("ADJ R.L(m)", 12);
			e.cell("RMK", 13);
			sb1.clear();
			a2.clear();
			if (misclosureByLength.equals("no"))
				corr = ac / bsIncr;
			else
				corr = ac;

			// header line of the adjusted table
			sd = "POINTS" + "bchat-----ulzi-----bchat" + "L(m)" + "bchat-----ulzi-----bchat" + "C(m)"
					+ "bchat-----ulzi-----bchat" + "R(m)" + "bchat-----ulzi-----bchat" + "B.S(m)"
					+ "bchat-----ulzi-----bchat" + "I.S(m)" + "bchat-----ulzi-----bchat" + "F.S(m)"
					+ "bchat-----ulzi-----bchat" + "RISE(m)" + "bchat-----ulzi-----bchat" + "FALL(m)"
					+ "bchat-----ulzi-----bchat" + "H.I(m)" + "bchat-----ulzi-----bchat" + "R.L(m)"
					+ "bchat-----ulzi-----bchat" + "ADJ(m)" + "bchat-----ulzi-----bchat" + "ADJ R.L(m)"
					+ "bchat-----ulzi-----bchat" + "RMK";
			sb1.add(sd);
			// This local i hides the task's field i; it counts set-ups from 1, as in the other
			// corrections.
			int i = 1;
			// the last centre value carries to the offset rows that leave C blank
			String lastC = "";
			for (int i1 = 0; i1 < a1.size(); i1++) {
				df = new DecimalFormat("0.000");
				String[] ss = a1.get(i1).split("bchat-----ulzi-----bchat");
				stn = ss[0].trim();
				L = ss[1].trim();
				C = ss[2].trim();
				if (!C.isEmpty()) lastC = C;
				R = ss[3].trim();
				BS = ss[4].trim();
				IS = ss[5].trim();
				FS = ss[6].trim();
				RI = ss[7].trim();
				FA = ss[8].trim();
				H = ss[9].trim();
				Ri = ss[10].trim();
				Rmk = ss[11].trim();
				String s;
				// The first row keeps the bench mark level with a signed zero correction.
				if (i1 == 0) {
					if (corr < 0)
						s = "+0.000";
					else
						s = "-0.000";
					Fri = bm;
				} else {
					if (misclosureByLength.equals("no"))
						mcorr = -1 * i * corr;
					else
						// correction proportional to the chainage
						mcorr = -1 * ac * Double.parseDouble(lastC) / SCS;
					String s1 = "";
					if (mcorr > 0)
						s1 = "+";
					s = s1 + df.format(mcorr);

					// The adjusted level is the stored level plus the correction, for example
					// 100.500 − 0.006 = 100.494.
					double d = Double.parseDouble(Ri) + mcorr;

					df = new DecimalFormat("0.000");
					Fri = df.format(d);
					if (!BS.isEmpty())
						i++;
				}
				sb1.add(stn + " " + "bchat-----ulzi-----bchat" + L + " " + "bchat-----ulzi-----bchat" + C + " "
						+ "bchat-----ulzi-----bchat" + R + " " + "bchat-----ulzi-----bchat" + BS + " "
						+ "bchat-----ulzi-----bchat" + IS + " " + "bchat-----ulzi-----bchat" + FS + " "
						+ "bchat-----ulzi-----bchat" + RI + " " + "bchat-----ulzi-----bchat" + FA + " "
						+ "bchat-----ulzi-----bchat" + H + " " + "bchat-----ulzi-----bchat" + Ri + " "
						+ "bchat-----ulzi-----bchat" + s + " " + "bchat-----ulzi-----bchat" + Fri + " "
						+ "bchat-----ulzi-----bchat" + Rmk);
				// widthPadLength matches the length of the "extra" suffix kept on the width strings.
				if (s.trim().length() + widthPadLength > strl[10].length())
					strl[10] = s.trim() + widthPad;
				if (Fri.length() + widthPadLength > strl[9].length())
					strl[11] = Fri.trim() + widthPad;

				// l was reset here, so these rows overwrite the unadjusted spreadsheet rows.
				l++;
				e.row(l + 6);
				e.cell(stn, 0);
				e.cell(L, 1);
				e.cell(C, 2);
				e.cell(R, 3);
				e.cell(BS, 4);
				e.cell(IS, 5);
				e.cell(FS, 6);
				e.cell(RI, 7);
				e.cell(FA, 8);
				e.cell(H, 9);
				e.cell(Ri, 10);
				e.cell(s, 11);
				e.cell(Fri, 12);
				e.cell(Rmk, 13);
				Rf = " " + "dide-----ulzidv-----dide" + Fri;
				// a centre line entry opens a new section; left and right offsets are appended to it
				if (!C.isEmpty()) {
					String s1 = stn + "bchat-----ulzi-----bchat" + Rf + "bchat-----ulzi-----bchat" + C
							+ "bchat-----ulzi-----bchat" + "dsep-----ulzidv-----dsep" + "bchat-----ulzi-----bchat"
							+ "dsep-----ulzidv-----dsep";
					rt++;
					a2.add(s1);
				}
				if (!L.isEmpty()) {
					R = "dsep-----ulzidv-----dsep";
					C = "dsep-----ulzidv-----dsep";
					String s1 = "bchat-----ulzi-----bchat" + stn + "bchat-----ulzi-----bchat" + Rf
							+ "bchat-----ulzi-----bchat" + C + "bchat-----ulzi-----bchat" + L
							+ "bchat-----ulzi-----bchat" + R;
					a2.set(rt, a2.get(rt) + s1);
					R = "";
				}
				if (!R.isEmpty()) {
					L = "dsep-----ulzidv-----dsep";
					C = "dsep-----ulzidv-----dsep";
					String s1 = "bchat-----ulzi-----bchat" + stn + "bchat-----ulzi-----bchat" + Rf
							+ "bchat-----ulzi-----bchat" + C + "bchat-----ulzi-----bchat" + L
							+ "bchat-----ulzi-----bchat" + R;
					a2.set(rt, a2.get(rt) + s1);
					L = "";
				}
			}
		}

        /**
         * Unlike the other two tasks, the title is set in Calculate rather than here.
         */
        @Override
        protected void onPreExecute() {
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMax(ar.size());
            progress.setMessage("Computation in progress");
            progress.setCancelable(true);
            progress.show();
        }

		/**
		 * The reached position i goes in front of any error message shown by onPostExecute.
		 */
		@Override
		protected String doInBackground(String... args) {
			try {
				Calculate();
			} catch (Exception es) {
				return i + " " + es.getMessage();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			showToast(values[0]);
		}

		/**
		 * A non-null argument is an error message; only a null one builds the view.
		 */
		@Override
		protected void onPostExecute(String file_url) {
			progress.dismiss();
			if (file_url != null) {
				showToast(file_url);
				return;
			}
			path.setText(getpath);
			Toast.makeText(getApplicationContext(), "Computation is now exported to Excel file", Toast.LENGTH_LONG)
					.show();
			setZoom();
			getview();
			a.add(levelingMethod);
			a.add(df.format(BenchMark));
		}

        /**
         * leveling_type is set here on the background thread; drawHI first reads it after
         * onPostExecute.
         */
        private void Calculate() {
            strl = strlB;

            leveling_type = "CROSS SECTION LEVELING COMPUTATION BY BOTH METHOD";
            sb1 = new ArrayList<String>();
            sb = new ArrayList<String>();
            a1 = new ArrayList<String>();
            a2 = new ArrayList<String>();

            String jobLines[];

            ar.remove(0);
            ar.remove(0);
            ar.remove(0);

            jobLines = job.split("\n");

            sb.add(jobLines[0]);
            sb.add(jobLines[1]);
            sb.add(jobLines[2]);
            sb.add(jobLines[3]);
            sb.add(jobLines[4]);

            e = new excel();

            e.setColumnWidth(3000);
            e.initialise("Cross section Leveling data");

            // The loop variable k hides the activity's k only inside this loop; the allowance
            // below uses the outer coefficient.
            for (int k = 0; k <= 4; k++) {
                String contentsArray[] = jobLines[k].split("bchat-----ulzi-----bchat");
                e.row(k);
                e.cell(contentsArray[0], 0);
                e.cell(contentsArray[1], 1);
            }

            sd = new StringBuffer().append("POINTS").append("bchat-----ulzi-----bchat").append("L(m)")
                    .append("bchat-----ulzi-----bchat").append("C(m)").append("bchat-----ulzi-----bchat").append("R(m)")
                    .append("bchat-----ulzi-----bchat").append("B.S(m)").append("bchat-----ulzi-----bchat").append("I.S(m)")
                    .append("bchat-----ulzi-----bchat").append("F.S(m)").append("bchat-----ulzi-----bchat").append("RISE(m)")
                    .append("bchat-----ulzi-----bchat").append("FALL(m)").append("bchat-----ulzi-----bchat").append("H.I(m)")
                    .append("bchat-----ulzi-----bchat").append("R.L(m)").append("bchat-----ulzi-----bchat").append("RMK")
                    .toString();
            sb1.add(sd);

            e.row(6);
            e.cell("POINTS", 0);
            e.cell("L(m)", 1);
            e.cell("C(m)", 2);
            e.cell("R(m)", 3);
            e.cell("B.S(m)", 4);
            e.cell("I.S(m)", 5);
            e.cell("F.S(m)", 6);
            e.cell("Rise(m)", 7);
            e.cell("Fall(m)", 8);
            e.cell("H.I(m)", 9);
            e.cell("R.L(m)", 10);
            e.cell("RMK", 11);

            // Uses the task's field i, so an error message reports where the walk stopped.
            for (i = 0; i < ar.size(); i++) {
                // z is the column of the current cell within a row of common_diff cells
                z++;
                if (z == common_diff) {
                    z = 0;
                }

                sl = ar.get(i);

                if (z > 3 && z < 7) {
                    if (sl.equals("")) {
                        s = 0d;
                    } else {
                        s = new Double(sl);
                    }
                }

                switch (z) {

                    case 0:
                        stn = sl;
                        bSig = false;
                        break;

                    case 1:
                        L = sl;
                        break;

                    case 2:
                        C = sl;
                        if (!sl.equals("")) {
                            SCS = new Double(C);
                        }
                        break;

                    case 3:
                        R = sl;
                        break;

                    case 4:
                        // Each non-empty back sight counts one set-up; the level for this row is
                        // set again at the remark cell.
                        if (!sl.equals("")) {
                            bsIncr++;
                            SBS += s;
                            BS = df.format(s);
                            Ri = df.format(Rl);
                        } else {
                            BS = sf;
                        }
                        break;

                    case 5:
                        if (!sl.equals("")) {
                            IS = df.format(s);

                            // bSig is reset at each row start, so an I.S row always has its H.I
                            // text blanked here.
                            if (bSig == false) {
                                H = sf;
                            }

                            // Same lookback as RF: i − 1 − common_diff is the previous row's B.S,
                            // so the first row must not carry an I.S.
                            String previousBackSight = ar.get((i - 1) - common_diff);

                            if (!previousBackSight.isEmpty()) {
                                double previousReading = new Double(previousBackSight);
                                w = previousReading - s;
                                if (w >= 0) {
                                    Rise = w;
                                    RI = df.format(Rise);
                                    Fall = 0;
                                    FA = "";
                                    Rl += Rise;
                                    SRIS += Rise;
                                } else {
                                    Fall = Math.abs(w);
                                    FA = df.format(Fall);
                                    Rise = 0;
                                    RI = "";
                                    Rl -= Fall;
                                    SFAS += Fall;
                                }
                            }

                            String previousInterSight = ar.get(i - common_diff);

                            if (!previousInterSight.isEmpty()) {
                                double lr = new Double(previousInterSight);
                                w = lr - s;
                                if (w >= 0) {
                                    Rise = w;
                                    RI = df.format(Rise);
                                    Fall = 0;
                                    FA = "";
                                    Rl += Rise;
                                    SRIS += Rise;
                                } else {
                                    Fall = Math.abs(w);
                                    FA = df.format(Fall);
                                    Rise = 0;
                                    RI = "";
                                    Rl -= Fall;
                                    SFAS += Fall;
                                }
                            }
                        } else {
                            IS = sf;
                        }

                        break;

                    case 6:

                        if (!sl.equals("")) {
                            FS = df.format(s);
                            SFS += s;
                            // Fore sight lookback: two cells plus one row back for B.S, one cell
                            // plus one row back for I.S, and exactly one row back for F.S.
                            String previousBackSight = ar.get((i - 2) - common_diff);
                            if (!previousBackSight.isEmpty()) {
                                double previousReading = new Double(previousBackSight);
                                w = previousReading - s;
                                if (w >= 0) {
                                    Rise = w;
                                    RI = df.format(Rise);
                                    Fall = 0;
                                    FA = "";
                                    Rl += Rise;
                                    SRIS += Rise;
                                } else {
                                    Fall = Math.abs(w);
                                    FA = df.format(Fall);
                                    Rise = 0;
                                    RI = "";
                                    Rl -= Fall;
                                    SFAS += Fall;
                                }
                            }

                            String r = ar.get((i - 1) - common_diff);

                            if (!r.isEmpty()) {
                                double previousReading = new Double(r);
                                w = previousReading - s;
                                if (w >= 0) {
                                    Rise = w;
                                    RI = df.format(Rise);
                                    Fall = 0;
                                    FA = "";
                                    Rl += Rise;
                                    SRIS += Rise;
                                } else {
                                    Fall = Math.abs(w);
                                    FA = df.format(Fall);
                                    Rise = 0;
                                    RI = "";
                                    Rl -= Fall;
                                    SFAS += Fall;
                                }
                            }

                            String previousForeSight = ar.get(i - common_diff);
                            // A previous F.S counts only when that row had no back sight.
                            if (!previousForeSight.isEmpty() && previousBackSight.isEmpty()) {
                                double lr = new Double(previousForeSight);
                                w = lr - s;
                                if (w >= 0) {
                                    Rise = w;
                                    RI = df.format(Rise);
                                    Fall = 0;
                                    FA = "";
                                    Rl += Rise;
                                    SRIS += Rise;
                                } else {
                                    Fall = Math.abs(w);
                                    FA = df.format(Fall);
                                    Rise = 0;
                                    RI = "";
                                    Rl -= Fall;
                                    SFAS += Fall;
                                }
                            }
                        } else {
                            FS = sf;
                        }

                        break;

                    case 7:

                        // The row's level after all its rises and falls.
                        Ri = df.format(Rl);

                        // Only rows with a back sight get an H.I. For example, level 100.300 with
                        // B.S 1.450 gives H.I 101.750.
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

                        // A row with no sight has its level and fall blanked.
                        if (FS.equals(sf) && BS.equals(sf) && IS.equals(sf)) {
                            Ri = sf;
                            FA = sf;
                        }

                        // Display row: twelve cells in header order, with H.I between FALL and
                        // R.L.
                        sb1.add(new StringBuffer().append(stn).append("bchat-----ulzi-----bchat").append(L)
                                .append("bchat-----ulzi-----bchat").append(C).append("bchat-----ulzi-----bchat").append(R)
                                .append("bchat-----ulzi-----bchat").append(BS).append("bchat-----ulzi-----bchat").append(IS)
                                .append("bchat-----ulzi-----bchat").append(FS).append("bchat-----ulzi-----bchat").append(RI)
                                .append("bchat-----ulzi-----bchat").append(FA).append("bchat-----ulzi-----bchat").append(H)
                                .append("bchat-----ulzi-----bchat").append(Ri).append("bchat-----ulzi-----bchat").append(Rmk).toString());

                        a1.add(new StringBuffer().append(stn).append(" ").append("bchat-----ulzi-----bchat").append(L).append(" ")
                                .append("bchat-----ulzi-----bchat").append(C).append(" ").append("bchat-----ulzi-----bchat").append(R)
                                .append(" ").append("bchat-----ulzi-----bchat").append(BS).append(" ").append("bchat-----ulzi-----bchat")
                                .append(IS).append(" ").append("bchat-----ulzi-----bchat").append(FS).append(" ")
                                .append("bchat-----ulzi-----bchat").append(RI).append(" ").append("bchat-----ulzi-----bchat").append(FA)
                                .append(" ").append("bchat-----ulzi-----bchat").append(H).append(" ").append("bchat-----ulzi-----bchat")
                                .append(Ri).append(" ").append("bchat-----ulzi-----bchat").append(Rmk).append(" ").toString());
                        l++;
                        e.row(l + 6);
                        e.cell(stn, 0);
                        e.cell(L, 1);
                        e.cell(C, 2);
                        e.cell(R, 3);
                        e.cell(BS, 4);
                        e.cell(IS, 5);
                        e.cell(FS, 6);
                        e.cell(RI, 7);
                        e.cell(FA, 8);
                        e.cell(H, 9);
                        e.cell(Ri, 10);
                        e.cell(Rmk, 11);
                        ix++;


                        // strl keeps, per column, the widest trimmed value seen so far with widthPad
                        // appended. A column is replaced when its length plus widthPadLength exceeds the
                        // stored one.
                        if (stn.trim().length() + widthPadLength > strl[0].length()) {
                            strl[0] = new StringBuffer().append(stn.trim()).append(widthPad).toString();
                        }
                        if (L.trim().length() + widthPadLength > strl[1].length()) {
                            strl[1] = new StringBuffer().append(L.trim()).append(widthPad).toString();
                        }
                        if (C.trim().length() + widthPadLength > strl[2].length()) {
                            strl[2] = new StringBuffer().append(C.trim()).append(widthPad).toString();
                        }
                        if (R.trim().length() + widthPadLength > strl[3].length()) {
                            strl[3] = new StringBuffer().append(R.trim()).append(widthPad).toString();
                        }
                        if (BS.trim().length() + widthPadLength > strl[4].length()) {
                            strl[4] = new StringBuffer().append(BS.trim()).append(widthPad).toString();
                        }
                        if (IS.trim().length() + widthPadLength > strl[5].length()) {
                            strl[5] = new StringBuffer().append(IS.trim()).append(widthPad).toString();
                        }
                        if (FS.trim().length() + widthPadLength > strl[6].length()) {
                            strl[6] = new StringBuffer().append(FS.trim()).append(widthPad).toString();
                        }
                        if (RI.trim().length() + widthPadLength > strl[7].length()) {
                            strl[7] = new StringBuffer().append(RI.trim()).append(widthPad).toString();
                        }
                        if (FA.trim().length() + widthPadLength > strl[8].length()) {
                            strl[8] = new StringBuffer().append(FA.trim()).append(widthPad).toString();
                        }
                        if (H.trim().length() + widthPadLength > strl[9].length()) {
                            strl[9] = new StringBuffer().append(H.trim()).append(widthPad).toString();
                        }
                        if (Ri.trim().length() + widthPadLength > strl[10].length()) {
                            strl[10] = new StringBuffer().append(Ri.trim()).append(widthPad).toString();
                        }
                        if (Rmk.trim().length() + widthPadLength > strl[13].length()) {
                            strl[13] = new StringBuffer().append(Rmk.trim()).append(widthPad).toString();
                        }

                        // The record carries the unadjusted level; correction rebuilds a2 with the
                        // adjusted one.
                        Rf = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(Ri).toString();

                        if (!C.isEmpty()) {
                            String centreRow = new StringBuffer().append(stn).append("bchat-----ulzi-----bchat").append(Rf)
                                    .append("bchat-----ulzi-----bchat").append(C).append("bchat-----ulzi-----bchat")
                                    .append("dsep-----ulzidv-----dsep").append("bchat-----ulzi-----bchat")
                                    .append("dsep-----ulzidv-----dsep").toString();
                            rt++;
                            a2.add(centreRow);
                        }

                        if (!L.isEmpty()) {

                            R = "dsep-----ulzidv-----dsep";
                            C = "dsep-----ulzidv-----dsep";

                            String sideRow = new StringBuffer().append("bchat-----ulzi-----bchat").append(stn)
                                    .append("bchat-----ulzi-----bchat").append(Rf).append("bchat-----ulzi-----bchat").append(C)
                                    .append("bchat-----ulzi-----bchat").append(L).append("bchat-----ulzi-----bchat").append(R)
                                    .toString();
                            a2.set(rt, new StringBuffer().append(a2.get(rt)).append(sideRow).toString());
                            R = "";
                        }

                        if (!R.isEmpty()) {

                            L = "dsep-----ulzidv-----dsep";
                            C = "dsep-----ulzidv-----dsep";

                            String sideRow = new StringBuffer().append("bchat-----ulzi-----bchat").append(stn)
                                    .append("bchat-----ulzi-----bchat").append(Rf).append("bchat-----ulzi-----bchat").append(C)
                                    .append("bchat-----ulzi-----bchat").append(L).append("bchat-----ulzi-----bchat").append(R)
                                    .toString();
                            a2.set(rt, new StringBuffer().append(a2.get(rt)).append(sideRow).toString());
                            L = "";
                        }
                        break;

                    default:
                        break;
                }
            }

            // The sums can be wider than any row value, so four templates are checked again.
            ix++;

            if (strl[4].length() < df.format(SBS).length() + widthPadLength) {
                strl[4] = new StringBuffer().append(df.format(SBS)).append(widthPad).toString();
            }

            if (strl[6].length() < df.format(SFS).length() + widthPadLength) {
                strl[6] = new StringBuffer().append(df.format(SFS)).append(widthPad).toString();
            }

            if (strl[7].length() < df.format(SRIS).length() + widthPadLength) {
                strl[7] = new StringBuffer().append(df.format(SRIS)).append(widthPad).toString();
            }

            if (strl[8].length() < df.format(SFAS).length() + widthPadLength) {
                strl[8] = new StringBuffer().append(df.format(SFAS)).append(widthPad).toString();
            }

            if (!FBM.isEmpty()) {
                // This double hides the task's bm string only inside this block; correction still
                // uses the string as the first adjusted level.
                double bm = new Double(FBM);
                bm = Math.round(bm * 1000) / 1000.0;
                ac = Rl - bm;

                // allowable misclosure, by number of set ups or by level length
                if (misclosureByLength.equals("no")) {
                    b = k * Math.sqrt(bsIncr) / 1000;
                } else {
                    b = k * Math.sqrt(SCS / 1000) * 0.001;
                }

                double sumBsFf = SBS - SFS;
                DR = Rl - BenchMark;

                // Adjustment requires the arithmetic check to pass at three decimals and the
                // misclosure to be strictly below b.
                if (df.format(sumBsFf).equals(df.format(DR)) && Math.abs(ac) < b) {
                    correction();
                }
            }

            // Recomputed outside the closure block so the check line is available even without a
            // closing level.
            double sumBsFf = SBS - SFS;
            double sumRfFe = SRIS - SFAS;
            DR = Rl - BenchMark;

            String equalitySign = "=";
            String checkAdjust = "OK";

            // Only ΣB.S − ΣF.S is compared with the level change; the rise-minus-fall value is
            // shown for reference.
            if (!df.format(sumBsFf).equals(df.format(DR))) {
                equalitySign = "≠";
                checkAdjust = "Error";
            }

            sb.addAll(sb1);

            a.addAll(a2);

            // Cells line up with POINTS through FALL: the B.S and F.S sums under their columns,
            // and the rise and fall sums under RISE and FALL.
            sd = new StringBuffer().append("dsep-----ulzidv-----dsep").append("∑ =").append("bchat-----ulzi-----bchat")
                    .append(" ").append("bchat-----ulzi-----bchat").append("bchat-----ulzi-----bchat").append(" ")
                    .append("bchat-----ulzi-----bchat").append(" ").append(df.format(SBS)).append("bchat-----ulzi-----bchat")
                    .append(" ").append("bchat-----ulzi-----bchat").append(df.format(SFS)).append("bchat-----ulzi-----bchat")
                    .append(df.format(SRIS)).append("bchat-----ulzi-----bchat").append(df.format(SFAS)).toString();
            sb.add(sd);

            e.row(l + 8);
            e.cell("∑ =", 0);
            e.cell(df.format(SBS), 4);
            e.cell(df.format(SFS), 6);
            e.cell(df.format(SRIS), 7);
            e.cell(df.format(SFAS), 8);

            // CHECK line with ΣB.S, Σrise and the last level, which the following lines subtract
            // from.
            sd = new StringBuffer().append("CHECK").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append(df.format(SBS)).append(" ").append("dide-----ulzidv-----dide")
                    .append(" ").append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide")
                    .append(df.format(SRIS)).append(" ").append("dide-----ulzidv-----dide").append("dide-----ulzidv-----dide")
                    .append(" ").append("dide-----ulzidv-----dide").append(df.format(Rl)).toString();
            sb.add(sd);

            e.row(l + 10);
            e.cell("CHECK", 0);
            e.cell(df.format(SBS), 4);
            e.cell(df.format(SFS), 6);
            e.cell(df.format(SRIS), 7);
            e.cell(df.format(SFAS), 8);
            e.cell(df.format(Rl), 10);

            // Operator row, raised by DrawView because of its dst marker.
            sd = new StringBuffer().append("dst-----ulzidv-----dst").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append("–").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("–")
                    .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append("–").toString();
            sb.add(sd);

            sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append(df.format(SFS)).append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(df.format(SFAS))
                    .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append(df.format(BenchMark)).toString();
            sb.add(sd);

            sd = new StringBuffer().append("dst-----ulzidv-----dst").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append("=").append("dide-----ulzidv-----dide").append(" ")
                    .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("=")
                    .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append("=").toString();
            sb.add(sd);

            e.row(l + 11);
            e.cell(new StringBuffer().append("-").append(df.format(SFS)).toString(), 4);
            e.cell(new StringBuffer().append("-").append(df.format(SFAS)).toString(), 7);
            e.cell(new StringBuffer().append("-").append(df.format(BenchMark)).toString(), 10);

            // The closure text follows only when a closing level exists and the check passed;
            // otherwise only the check equation goes out.
            if (!FBM.isEmpty() && !checkAdjust.equals("Error")) {

                // After a correction the table has ADJ columns, so the spreadsheet places the
                // difference marks and the result further right than in the unadjusted layout.
                if (Math.abs(ac) < b) {

                    String checkRow = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(df.format(sumBsFf)).append("dide-----ulzidv-----dide")
                            .append(" ").append("dide-----ulzidv-----dide").append(equalitySign).append("dide-----ulzidv-----dide")
                            .append(df.format(sumRfFe)).append("dide-----ulzidv-----dide").append(" ").append(equalitySign)
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append(df.format(DR)).append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append(" ").append(checkAdjust).toString();
                    sb.add(checkRow);

                    e.row(l + 12);
                    e.cell(new StringBuffer().append(" ").append(df.format(sumBsFf)).toString(), 4);
                    e.cell(new StringBuffer().append("                  ").append(equalitySign).toString(), 5);
                    e.cell(df.format(sumRfFe), 7);
                    e.cell(new StringBuffer().append("          ").append(equalitySign).toString(), 9);
                    e.cell(df.format(DR), 10);
                    e.cell(new StringBuffer().append(" ").append(checkAdjust).toString(), 13);

                } else {

                    String checkRow = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(df.format(sumBsFf)).append("dide-----ulzidv-----dide")
                            .append(" ").append("dide-----ulzidv-----dide").append(equalitySign).append("dide-----ulzidv-----dide")
                            .append(df.format(sumRfFe)).append("dide-----ulzidv-----dide").append(equalitySign)
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide")
                            .append(df.format(DR)).append("dide-----ulzidv-----dide").append(checkAdjust).toString();
                    sb.add(checkRow);

                    e.row(l + 12);
                    e.cell(new StringBuffer().append(" ").append(df.format(sumBsFf)).toString(), 4);
                    e.cell(new StringBuffer().append("                  ").append(equalitySign).toString(), 5);
                    e.cell(df.format(sumRfFe), 7);
                    e.cell(new StringBuffer().append("          ").append(equalitySign).toString(), 8);
                    e.cell(df.format(DR), 10);
                    e.cell(new StringBuffer().append(" ").append(checkAdjust).toString(), 11);
                }

                // Set-up form of the allowance; it is shown only when misclosureByLength is not
                // "yes".
                String allowableBySetUps = new StringBuffer().append("EA = ±").append(k).append("√K(mm) = ±").append(k)
                        .append("√").append(bsIncr).append("mm = ±").append(df.format(b)).append("m").toString();

                sd = new StringBuffer().append("ADJUSTMENT:").append("dide-----ulzidv-----dide").append(" ")
                        .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                        .append("dide-----ulzidv-----dide").append("Level network = closed level").toString();
                sb.add(sd);

                sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                        .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                        .append("dide-----ulzidv-----dide").append("Last bench mark: FL= ").append(FBM).append("m").toString();
                sb.add(sd);

                // misclosureByLength is tested against "no" here and at b, but against "yes" below, so it is
                // expected to be exactly one of the two.
                if (misclosureByLength.equals("no")) {

                    sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append("No of set up: K = ").append(bsIncr).toString();

                } else {

                    sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append("Level length: K = ").append(df.format(SCS)).append("m")
                            .toString();
                }
                sb.add(sd);

                if (misclosureByLength.equals("yes")) {

                    String allowableByLength = new StringBuffer().append("EA = ±(").append(k).append("√K)mm = ±(").append(k)
                            .append("√").append(df.format(SCS / 1000)).append(")mm").toString();

                    sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append("Allowable misclosure: ").append(allowableByLength)
                            .toString();
                    sb.add(sd);

                    String allowableValue = new StringBuffer().append(" = ±").append(df.format(k * Math.sqrt(SCS / 1000)))
                            .append("mm = ±").append(new DecimalFormat("0.0000").format(b)).append("m").toString();

                    sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append("Allowable misclosure: ").append(allowableValue)
                            .toString();
                    sb.add(sd);

                } else {

                    sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append("Allowable misclosure: ").append(allowableBySetUps)
                            .toString();
                    sb.add(sd);
                }

                sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                        .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                        .append("dide-----ulzidv-----dide").append("Actual misclosure: EC = L.RL - FL = ")
                        .append(df.format(Rl)).append(" - ").append(FBM).append(" = ").append(df.format(ac)).append("m")
                        .toString();
                sb.add(sd);

                if (Math.abs(ac) < b) {

                    sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append("EC < EA; ").append(df.format(ac)).append("m < ±")
                            .append(df.format(b)).append("m   ok...").toString();
                    sb.add(sd);

                    sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append("The error can be adjusted.").toString();
                    sb.add(sd);

                } else {

                    sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append("EC >= EA; ").append(df.format(ac)).append(" >= ±")
                            .append(df.format(b)).append("   error...").toString();
                    sb.add(sd);

                    sd = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                            .append("dide-----ulzidv-----dide").append("The error can't be adjusted.").toString();
                    sb.add(sd);

                }
            } else {

                String checkRow = new StringBuffer().append(" ").append("dide-----ulzidv-----dide").append(" ")
                        .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide").append(" ")
                        .append("dide-----ulzidv-----dide").append(df.format(sumBsFf)).append("dide-----ulzidv-----dide")
                        .append(" ").append("dide-----ulzidv-----dide").append(equalitySign).append("dide-----ulzidv-----dide")
                        .append(df.format(sumRfFe)).append("dide-----ulzidv-----dide").append(equalitySign)
                        .append("dide-----ulzidv-----dide").append(" ").append("dide-----ulzidv-----dide")
                        .append(df.format(DR)).append("dide-----ulzidv-----dide").append(checkAdjust).toString();
                sb.add(checkRow);

                e.row(l + 12);
                e.cell(new StringBuffer().append(" ").append(df.format(sumBsFf)).toString(), 4);
                e.cell(new StringBuffer().append("                  ").append(equalitySign).toString(), 5);
                e.cell(df.format(sumRfFe), 7);
                e.cell(new StringBuffer().append("          ").append(equalitySign).toString(), 8);
                e.cell(df.format(DR), 10);
                e.cell(new StringBuffer().append(" ").append(checkAdjust).toString(), 11);
            }

            // Saved last so the spreadsheet includes every check row.
            process_file(e);
        }
	}

    /**
     * Paints sb onto one canvas as a titled table. It draws the job lines as label–value pairs,
     * then the table rows centred in columns whose widths come from strl, then the check and
     * adjustment text, and last the borders and column rules. Its size is w × h from setZoom. Each
     * draw ends by calling redraw, which raises h to the drawn height once.
     */
    private class DrawView extends View 
    {
        private DecimalFormat format;
        /**
         * Vertical spacing unit; advanceHpos multiplies it by dp.
         */
        private float lineUnit = 10;

        DrawView(Context context) 
        {
            super(context);
            initialise();
        }

        private void initialise()
        {
            format=new DecimalFormat("0.000");
        }

        /**
         * Ignores the parent's limits and reports w × h, so the scroll views can pan over the full
         * table.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
        {
            setMeasuredDimension((int) w, (int) h);
        }
        /**
         * A failure while drawing becomes a toast; whatever was drawn before the failure stays on
         * the canvas.
         */
        @Override
        protected void onDraw(Canvas canvas) 
        {
            try
            {
                canvas.drawColor(Color.WHITE);
                drawHI(canvas);
            }
            catch (Exception e)
            {
                Toast.makeText(cross_section_output1.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            super.onDraw(canvas);
        }

        /**
         * Walks sb once from the top, advancing hpos line by line.
         */
        private void drawHI (Canvas canvas)
        {
            // Every pass starts 60dp from the top, so repeated draws give the same layout.
            hpos=dp * 60;
            float extra=dp*20;
            String txt = leveling_type;
            // The title is centred on the full drawing width, not on the table.
            textWidth=getTextWidth();
            black.setStrokeWidth(bold);
            black.setTextSize(dp * lineUnit * 1.5f);
            Rect result= new Rect();
            black.getTextBounds(txt, 0, txt.length(), result);
            // title centred over the table
            canvas.drawText(txt, textWidth   / 2 - result.width() / 2, hpos, black);


            advanceHpos(lineUnit * 4);
            black.setStrokeWidth(bold);
            black.setTextSize(dp * lineUnit);
            // label width used to align the values of the header block
            String labelText = sb.get(4).split("bchat-----ulzi-----bchat")[0] + "Addition";
            // xend stays −1 until the first table row fixes the right edge of the table.
            float xend = -1;
            float columnTop = 0;
            String headerCols[] = null;
            boolean textBetween = false;
            boolean makeNewLine = false;
            float columnBottom = 0;
            float factor = 1;
            float markedRowY = -1;
            // Left edge of the table: half the gap between the drawing width and the table's
            // natural width, which centres it. For example, 1200 and 900 px give a start of 150.
            float start = getTextWidth() / 2 - getTextWidth1() / 2;
            // The top border sits two text lines above the first job line.
            float firsty = hpos - dp * lineUnit * 2;
            advanceHpos(lineUnit);

            for (int k = 0; k<sb.size();k++)
            {
                if (k<5)
                {
                    // header block: label and value pairs
                    if (sb.get(k).contains("bchat-----ulzi-----bchat"))
                    {
                        String colText[]=sb.get(k).split("bchat-----ulzi-----bchat");
                        Rect bounds = new Rect();
                        black.getTextBounds(labelText, 0, labelText.length(), bounds);
                        // Values start after the width of the fifth job label plus a fixed suffix,
                        // plus 10dp, so all five values share one x.
                        float xp=start+bounds.width()+dp*10;
                        canvas.drawText(colText[0], start+dp*10, hpos, black);
                        canvas.drawText(colText[1].trim(), xp, hpos, black);
                        advanceHpos(lineUnit *2);
                    }
                }
                else
                {
                    // The header row is sb[5]. Its top becomes columnTop, where the vertical rules
                    // start.
                    if(k==5)
                    {
                        columnTop = hpos;
                        advanceHpos(lineUnit * 2);
                        black.setStrokeWidth(bold);
                    }

                    if (sb.get(k).contains("bchat-----ulzi-----bchat"))
                    {
                        // table row
                        String colText[] = sb.get(k).split("bchat-----ulzi-----bchat");
                        // Default red columns 9 and 10 are the HI adjusted pair; they are moved
                        // below for the other methods.
                        float xpos = start;
                        int first = 9;
                        int second=10;
                        // levelingMethod shifts the last header and the red columns together: the default is
                        // 10 and 9/10, "R & F" gives 11 and 10/11, "Both" gives 12 and 11/12. The
                        // last header applies only when a row has at least ten cells.
                        String lastHeader = strl[10];
                        if (levelingMethod.equals("R & F")) lastHeader = strl[11];
                        if (levelingMethod.equals("Both")) lastHeader = strl[12];
                        for (int n = 0; n < colText.length; n++)
                        {
                            String txt1 = strl[n];
                            black.setColor(Color.BLACK);
                            // A cell starting with dsep switches on summary mode (textBetween) for
                            // all later lines and draws the cell bold; only the marker is removed.
                            if(colText[n].startsWith("dsep-----ulzidv-----dsep")){
                                colText[n] = colText[n].replace("dsep-----ulzidv-----dsep", "");
                                textBetween=true;
                                black.setStrokeWidth(bold);
                            }

                            // The last cell of a row of ten or more takes the method's last
                            // template, so the remark lines up across methods.
                            if ((n==(colText.length-1))&&(n>8))
                            {
                                txt1 = lastHeader;
                            }

                            if(k>5) {
                                if (levelingMethod.equals("R & F")) {
                                    first = 10;
                                    second = 11;
                                }
                                if (levelingMethod.equals("Both")) {
                                    first = 11;
                                    second = 12;
                                }

                                // adjusted values are shown in red
                                if (adjustment && (n == first || n == second)) {
                                    black.setColor(Color.RED);
                                }
                            }

                            canvas.drawText(colText[n], center(xpos, txt1, colText[n]), hpos, black);

                            Rect bounds = new Rect();
                            black.getTextBounds(txt1, 0, txt1.length(), bounds);
                            // Columns advance by the template width, not the drawn text width, so
                            // every row lines up with the header.
                            xpos = xpos + bounds.width();
                        }

                        black.setStrokeWidth(normal);

                        // The rule under each row is drawn 1.5 units below its text.
                        advanceHpos(lineUnit * 1.5f);

                        // the first table row fixes the right edge and the column layout
                        if (xend < 0)
                        {
                            xend = xpos;
                            headerCols = colText;
                        }

                        // The rule under each row runs from start to xend.
                        canvas.drawLine(start, hpos, xend, hpos, linePaint);
                        advanceHpos(lineUnit * 2);
                        // columnBottom follows the last table row, so the vertical rules stop
                        // there and do not cross the summary text.
                        columnBottom = hpos - lineUnit * dp * 2;
                    }
                    else
                    {
                        float xpos = start;
                        // Lines split on dide are drawn only once a dsep cell has turned summary
                        // mode on; earlier such lines are skipped.
                        if (textBetween)
                        {
                            String colText[] = sb.get(k).split("dide-----ulzidv-----dide");
                            // From the ADJUSTMENT line on, text is left-aligned under a separating
                            // rule, 3.5 units lower.
                            if(sb.get(k).startsWith("ADJUSTMENT"))
                            {
                                makeNewLine=true;
                                canvas.drawLine(xpos, hpos, xend, hpos, linePaint);
                                advanceHpos(lineUnit*3.5f);
                            }
                            // With intermediate sights, all summary text is left-aligned.
                            if(intermediateSight) makeNewLine=true;

                            // The CHECK line gets 1.5 units of extra space above it.
                            if(sb.get(k).startsWith("CHECK"))
                            {
                                advanceHpos(lineUnit*1.5f);
                            }
                            float gap=dp*10;
                            // A dst line is pulled up one text line and drawn with a negative gap.
                            // Its y is remembered so that a rule is drawn there after the loop.
                            if(sb.get(k).startsWith("dst-----ulzidv-----dst"))
                            {
                                gap=dp*-5;
                                hpos=hpos-dp*lineUnit;
                                markedRowY = hpos;
                            }
                            int hh=0;
                            for (int n = 0; n < colText.length; n++)
                            {
                                String txt1 = strl[n];
                                float xp = center(xpos, txt1, colText[n]);
                                // Left-aligned text starts at the column's left edge plus the gap
                                // instead of being centred.
                                if(makeNewLine) xp=xpos+gap;


                                // In a dst line the "=" cells are dropped. The first one moves the
                                // rest of the line down 1.5 units, and all cells start at the
                                // column's left edge.
                                if(gap<0)
                                {
                                    colText[n] = colText[n].replace("dst-----ulzidv-----dst","");
                                    if(colText[n].equals("="))
                                    {
                                        colText[n]="";
                                        hh++;
                                    }
                                    if(hh==1){
                                        advanceHpos(lineUnit * 1.5f);
                                        hh=2;
                                    }
                                    xp=xpos;
                                }

                                canvas.drawText(colText[n], xp, hpos, black);
                                Rect bounds = new Rect();
                                black.getTextBounds(txt1, 0, txt1.length(), bounds);
                                xpos = xpos + bounds.width();
                            }

                            // Raised dst lines advance only one unit, so the line after them stays
                            // close.
                            if(gap>=0)	advanceHpos(lineUnit *2);
                            else advanceHpos(lineUnit);
                        }
                    }

                }

            }

            // Rule at the last dst line, under the operator signs.
            if(markedRowY>-1)
            {
                canvas.drawLine(start, markedRowY, xend, markedRowY, linePaint);
            }
            // Top border at firsty, and left border from there to the final hpos.
            canvas.drawLine(start, firsty, xend, firsty, linePaint);
            canvas.drawLine(start, firsty, start, hpos, linePaint);

            // Rule above the header row, and bottom border below the last line.
            canvas.drawLine(start, columnTop, xend, columnTop, linePaint);
            canvas.drawLine(start, hpos, xend, hpos, linePaint);

            // vertical column separators
            for (int i = 0; i < (headerCols.length - 1); i++)
            {
                // Each separator sits at the running sum of template widths, matching the column
                // positions used for the text.
                String tt = strl[i];
                Rect ress = new Rect();
                black.getTextBounds(tt, 0, tt.length(), ress);
                start = start + ress.width();
                canvas.drawLine(start, columnTop, start, columnBottom, linePaint);
            }
            canvas.drawLine(xend, firsty, xend, hpos, linePaint);
            // The drawn bottom plus 200dp becomes the minimum height. redraw passes it to setZoom
            // so the scroll view can reach the last line.
            hpos1 = hpos + dp * 200;
            // Safe to call on every draw: only the first call after the flag is cleared resizes
            // and repaints.
            redraw();
        }

        /**
         * Centres txt in the column sized by txt1, using integer halves of both widths. For
         * example, a column 80 px wide and text 30 px wide give xstart + 40 − 15 = xstart + 25.
         */
        private float center(float xstart, String txt1, String txt)
        {
            Rect max = new Rect();
            black.getTextBounds(txt1, 0, txt1.length(), max);
            Rect current = new Rect();
            black.getTextBounds(txt, 0, txt.length(), current);
            return xstart + (max.width() / 2 - current.width() / 2);
        }

        /**
         * Moves hpos down by incremental lines scaled by dp and returns the new value.
         */
        private float advanceHpos(float incremental)
        {
            return hpos = hpos + incremental * dp;
        }
    }
    /**
     * Caption button of the plan dialog: it starts the plot screen with the records, the method,
     * the start level and the edited caption.
     */
    class PlanTextClickListener implements View.OnClickListener
    {
        private final EditText input;
        PlanTextClickListener(EditText input)
        {
            this.input=input;
        }
        @Override
        public void onClick(View v)
        {
            // The dialog closes before the plot screen starts.
            dlg.dismiss();
            try
            {
                ArrayList<String> tempArray = new ArrayList<String>();
                // A copy is sent, so repeated taps do not keep adding captions to a.
                tempArray.addAll(a);
                tempArray.add(input.getText().toString());
                Intent intent = new Intent(cross_section_output1.this, cross_section_plot.class);
                intent.putStringArrayListExtra("leveling", tempArray);
                startActivity(intent);
            }
            catch (Error e)
            {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}

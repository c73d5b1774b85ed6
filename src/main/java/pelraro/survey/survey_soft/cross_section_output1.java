package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.ProgressDialog;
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

@SuppressWarnings("unchecked")
public class cross_section_output1 extends Activity 
{
	private String FBM;
	private object FileAction;
	private String Hi;
	private ArrayList<String> a;
	private ArrayList<String> ar;
	private Paint black;
	private ArrayList<String> br;
	private AlertDialog dlg;
	private float dp;
	private String getpath;
	private HorizontalScrollView hs;
	private String job;
	private LinearLayout l;
	private String leveling_type;
	private Paint linePaint;
	private DrawView main_draw_view;
	private TextView path;
	private ArrayList<String> sb;
	private ZoomControls simpleZoomControls;
	private ScrollView vs;
	private float w = 0;
	private float h = 0;
	private float li = 10;
	private float normal = li/30;
	private float mildbold = li/20;
	private float bold = li/15;
	private float line = 1;
	private float bold1 = li/15;
	/**
	 * Field initialisers run before onCreate sets dp, so this evaluates to 0.
	 */
	private float hpos = dp*30;
	private float hpos1 = 0;
	private int textWidth = 0;
	private String[] strl;
	private boolean redraw;
	private boolean adjustment;
	private boolean intermediateSight;
	private int common_diff;
	private int bsIncr;
	private int size;
	private double k;
	private String readMe;
	private Integer[] sizes;
	
	public cross_section_output1()
	{
		// Twelve column headers; the last two (ADJ columns) are counted only when adjustment is
		// true.
		strl = new String [] {"Points extra", "L(m)", "C(m)", "R(m)", "B.S(m) extra", "I.S(m) extra","F.S(m) extra","H.I(m) extra","R.L(m) extra","ADJ(m) extra","ADJ R.L(m) extra","RMK extra"};
		redraw = false;
		adjustment = false;
		intermediateSight = false;
		common_diff = 8;
		bsIncr = 0;
		size = 0;
		k = 5;
		readMe = "no";
		sizes = new Integer[] {new Integer(0), new Integer(0)};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.p_output1);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			int i = 0;
			FileAction = new object();
			FileAction.initialise(this);
			File file = new File(getFilesDir(), "String_leveling_misclosure.txt");
			if(file.exists())
			{
				// The file holds an index into Const.p2; without the file, index 0 is used. A
				// non-numeric or out-of-range value throws and ends up in the toast below.
				i = Integer.valueOf(FileAction.ReadFile(file));
			}
			if(Const.p2[i].contains("length"))
			{
				readMe = "yes";
			}
			simpleZoomControls = (ZoomControls) findViewById(R.id.simpleZoomControl);
			((TextView) findViewById(R.id.pt)).setText("CROSS SECTION LEVELING");
			path = (TextView) findViewById(R.id.path);
			path.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			path.setSingleLine(true);
			path.setSelected(true);
			pixelToPelraroConst();
			getScreenSize();
			((ImageView) findViewById(R.id.activity_back)).setOnClickListener(new BackClickListener());
			((ImageView) findViewById(R.id.plot)).setOnClickListener(new PlanClickListener());
			((ImageView) findViewById(R.id.zoom)).setOnClickListener(new ZoomToggleClickListener());
			simpleZoomControls.setOnZoomOutClickListener(new ZoomOutClickListener());
			simpleZoomControls.setOnZoomInClickListener(new ZoomInClickListener());
			
			ar = getIntent().getStringArrayListExtra("bchat-----ulzi-----bchat");
			// the first entry carries the constant k, ended by a root sign
			k = Double.valueOf(ar.get(0).substring(2, ar.get(0).indexOf("\u221a")));
			// Two leading entries are dropped, so afterwards index 0 is the job text, 1 the bench
			// mark and 2 the method name. HI reads index 1 in its field initialisers, so these
			// removals must happen before any task is created.
			ar.remove(0);
			if(!ar.get(0).trim().isEmpty())
			{
				// A blank value is kept as is because Double.valueOf would throw on it. Otherwise
				// "12.5" becomes "12.500".
				FBM = new DecimalFormat("0.000").format(Double.valueOf(ar.get(0)));
			}else
			{
				FBM = ar.get(0);
			}
			ar.remove(0);
			job = ar.get(0);
			Hi = ar.get(2);
			br = new ArrayList<String>();
			a = new ArrayList<String>();
			br.addAll(ar);
			
			// Matching is exact; any other value starts no computation.
			if(Hi.equals("H.I"))
			{
				new HI().execute(new String[0]);
			}else if(Hi.equals("R & F"))
			{
				new RF().execute(new String[0]);
			}else if(Hi.equals("Both"))
			{
				new both().execute(new String[0]);
			}
		}
		catch(Exception e)
		{
			showToast(e.getMessage());
		}
	}
	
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
		
		// Throws if the first line, once the marker text is removed, is shorter than 17
		// characters.
		editText.setText("Sketch showing profile leveling"+"\n"+"Of"+"\n"+strings1[0].replace("bchat-----ulzi-----bchat", "").substring(17));
		
		tv.setOnClickListener(new PlanTextClickListener(editText));
		dlg.show();
		
	}
	private void pixelToPelraroConst()
	{
		dp = getResources().getDisplayMetrics().density;
	}
	private void getScreenSize()
	{
		sizes[0] = new Integer(getWindowManager().getDefaultDisplay().getWidth());
		sizes[1] = new Integer(getWindowManager().getDefaultDisplay().getHeight());
	}
	private void process_file(excel excel)
	{
		File file = this.getFilesDir();
		
		file = new File(file,"vlon_survey_c_input.txt");
		String [] strings = FileAction.ReadFile(file).split("\n");
		file = new File(strings[0]);
		
		if(file.exists()){
		// "/x/job.txt" becomes "/x/job_output", saved as "/x/job_output.xls" and later
		// "/x/job_output.jpg". The path must contain a dot, or substring throws.
		getpath =  strings[0].substring(0, strings[0].lastIndexOf("."))+"_output";
		file =  new File(getpath+".xls");
		excel.save(file);
		}
		// Runs even when the input file is missing, so getpath then keeps its earlier value with
		// ".jpg" added.
		getpath +=".jpg";
		
	}
	/**
	 * Uses black, so setUpPaint must run first. Never returns less than the current width w.
	 */
	private int getTextWidth()
	{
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
		
		// filler text widens the measured header to leave room between columns
		for(int x =0;x<index/2;x++)
		{
			s += "washing";
		}
		black.getTextBounds(s, 0, s.length(), rect);
		if(rect.width()<w){
			
			return (int)w;	
		}
		return rect.width();
		
	}private int getTextWidth1()
	{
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
	private void setZoom()
	{
	     
	    	try
	    	{
	    	
	    	// Recreates the paints at the current dp before text is measured.
	    	setUpPaint();	
	    	// w starts from the screen width each time and is widened only when the header text
	    	// needs more room.
	    	w = (float)(Integer)sizes[0];
	    	h = (float)(Integer)sizes[1];
	    	
	    	float width = getTextWidth();
	    	 if (width > w) {
	             w = width;
	         }
	       else 
	       {
	       w = (float)(Integer)sizes[0];
	       }
	     
	    	 // Height grows to hpos1 but never shrinks below the screen height.
	    	 if (h < hpos1) 
	    		 {
	    		 
	             h = hpos1;
	         }
	  
	  
	    	}
	  catch(Exception e){
		  
	  }
	}
	
	
    private void redraw()
	{
		  // The flag blocks repeated redraws; the zoom listeners clear it before calling.
		  if(!redraw)
		  {
			  redraw=true;
			  setZoom();
		    main_draw_view.invalidate();
		    main_draw_view.requestLayout();
		  }
  	}
	private void getview()
	{
		
		l = (LinearLayout) findViewById(R.id.l);
		// A vertical scroll view inside a horizontal one lets the drawing scroll both ways.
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
	private void setUpPaint()
	{
		// Everything scales with dp. With dp 2 and li 10, text is 20 px, bold about 1.33, normal
		// about 0.67, bold1 4 and mildbold 0.8.
		bold = dp*li/15;
		normal = dp*li/30;
		
		bold1 = dp*li/5;
	    mildbold = dp*li/25;
		black = new Paint();
		black.setStrokeWidth(normal);
		black.setTextSize(dp*li);
		black.setTypeface(Typeface.SERIF);
		black.setColor(Color.BLACK);
		black.setStyle(Paint.Style.FILL_AND_STROKE);
		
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
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
	}
	
	class BackClickListener implements View.OnClickListener
  {

	@Override
	public void onClick(View v) {
		cross_section_output1.this.onBackPressed();
		
	}
	  
  }
	class PlanClickListener implements View.OnClickListener
  {
    
	@Override
	public void onClick(View v) {
		cross_section_output1.this.plan();
		
	}
	  
  }
  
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
  class ZoomOutClickListener implements View.OnClickListener
  {
	  	@Override
		public void onClick(View v) {
			--size;
			simpleZoomControls.setIsZoomInEnabled(true);
			
			if(dp<=dp/3)
			{
			simpleZoomControls.setIsZoomOutEnabled(false);	
			}
			// Each zoom step changes dp by 0.08, which setUpPaint applies on the next redraw.
			dp-=0.08;
		 	redraw = false;
			redraw();
		}
	  
  }
  class ZoomInClickListener implements View.OnClickListener
  {
	  	@Override
		public void onClick(View v) {
			++size;
			simpleZoomControls.setIsZoomOutEnabled(true);
			
			// Zoom-in is disabled once dp passes 25, but this click still adds its step.
			if(dp>25)
			{
			simpleZoomControls.setIsZoomInEnabled(false);
			}
			dp+=0.08;
		 	redraw = false;
			redraw();
		}
	  
  }
  
  private class HI extends AsyncTask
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
	  private ProgressDialog progress = new ProgressDialog(cross_section_output1.this);
	  private DecimalFormat df = new DecimalFormat("0.000");
	  private int l = 0;
	  private int si = 0;
	  private int i = 0;
	  private int rt = -1;
	  private String L = "";
	  private String C = "";
	  /**
	   * Read while the task is constructed, so a non-numeric bench mark throws inside onCreate's
	   * try.
	   */
	  private double BenchMark = Double.valueOf(ar.get(1));
	  String bm = df.format(BenchMark);
	  private double SHAS = 0;
	  private double SCS = 0.0;
	  private double SIS = 0;
	  private double SRS = 0;
	  private double SBS = 0.0;
	  private double SFS = 0.0;
	  private double HI = 0.0;
	  /**
	   * Reduced levels start from the bench mark.
	   */
	  private double Rl = BenchMark;
	  private double s = 0.0;
	  int z = -1;
	  private String BS = "";
	  private String Rf = "";
	  private String FS = "";
	  private String IS = "";
	  private String H = "";
	  private String Ri = "";
	  /**
	   * Plain double text such as "100.0", not the three-decimal form held in bm.
	   */
	  private String R = ""+Rl;
	  private String Fri = "";
	  private String sf = " ";
	  boolean error = false;
	  private double b = 0;
	  private double ac = 0;
	  private int ix = -1;
	  private int clx = 5;
	  private String cxx = "extra";
	  
	  @Override
	  protected void onPreExecute()
	  {
		  leveling_type = "CROSS SECTION LEVELING COMPUTATION BY HEIGHT OF INSTRUMENT METHOD";
		  progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		  progress.setMessage("Computing...");
		  // Cancelling only closes the dialog; the task keeps running unless it checks
		  // isCancelled.
		  progress.setCancelable(true);
		  progress.show();
	  }
  }

}

/*
 * Provides an Android screen for entering cross-section leveling readings in a grid of eight cells
 * per row, held in models with a string copy in modelstr. At startup, getString loads either
 * default rows or the saved text passed in the intent, and getsettings then reads the saved
 * preferences and starts check_error, which validates every row and enables Compute only when no
 * message remains. Tapping a cell or using the arrow keys sets pos and copies that cell into the
 * single box txtR; its watcher writes edits back, reruns the check and pushes an undo entry. add
 * and remove change the grid a whole row at a time, and UndoRedoTask replays both kinds of entry.
 * Files are opened by readfile and written by saving as text or a spreadsheet, and Compute hands
 * the header and cells to an output screen.
 */
package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Nearly all state lives in fields shared by the listeners and the background tasks; pos, posPrev
 * and posPrevUndo index into models, with -1 meaning no cell.
 */
public class cross_section_input extends Activity{
	private static int common_diff=8;// number of cells in one row of the grid
	/**
	 * Every grid cell in row order: cell i is column i % 8 of row i / 8, and cells 0 to 7 form a
	 * first row that check_error and Compute skip.
	 */
	private ArrayList<model>models=new ArrayList<model>();
	private GridView gv;
	private  adapter adapter_2;
	/**
	 * Text colors for a cell's error mark: transparent when clean, red (err) when check_error
	 * flags it, and blue (err1, set in onCreate) for the cell picked from the error list.
	 */
	private  int unerr=Color.TRANSPARENT;
	private  int err1;
	private  int err=Color.RED;
	/**
	 * select is the background of the cell at pos; every other cell gets unselect.
	 */
	private Drawable select,unselect;
	private ImageView open,save,compute,undo,redo,files,add,remove;
	private LinearLayout menu,error;
	/**
	 * Index in models of the selected cell; it is -1 until a cell is chosen, and the adapter's
	 * constructor and a file load both reset it to -1.
	 */
	private int pos=-1;
	/**
	 * str is scratch text reused by getData and getStr; getpath is the file that Save writes and
	 * the path bar shows; get keeps the last saved text.
	 */
	private  String str,getpath,get;
	/**
	 * Recent file paths, most recent first; updateRecent keeps at most 200 of them and writes them
	 * to app storage.
	 */
	private  ArrayList<String>recent;
	private  TextView path;
	/**
	 * Cell texts kept in step with models. Lmodel is the copy taken at the last load or save, and
	 * onBackPressed compares it with modelstr to spot unsaved edits.
	 */
	private ArrayList<String>modelstr=new ArrayList<String>();
	private ArrayList<String>Lmodel=new ArrayList<String>();
	/**
	 * Header boxes for the job details; txtR is the one box through which the selected cell is
	 * edited.
	 */
	private  EditText job_name,surveyor,BM,DATE,WEATHER,txtR,FBM,instrument;
	/**
	 * Show the abbreviations of the chosen leveling method and misclosure setting; Compute passes
	 * their texts on to the output screen.
	 */
	private  TextView HII,ALE;
	/**
	 * Messages from the last check. Between checks it also gets one empty placeholder per added
	 * row, and each check_error run replaces the whole list with its own.
	 */
	private ArrayList<String>error_model=new ArrayList<String>();
	private ArrayList<String>error_sign=new ArrayList<String>();
	private TextView error_no;
	private ProgressBar prg;
	/**
	 * itemCount is the cell count that add and remove work from, reset to models.size() after each
	 * load; subMenuState is 0 or 1 for the hidden or shown second menu; levelingMethod is scratch
	 * space that getsettings reuses for each setting index.
	 */
	private int itemCount=10,subMenuState=0,levelingMethod=0;
	private  ArrayList<Integer>tinValues=new ArrayList<Integer>(),tValues=new ArrayList<Integer>();
	private StringBuilder outputBuffer=new StringBuilder();
	/**
	 * Any value other than "ON" makes check_error clear all marks without adding messages, and
	 * stops edits, add and remove from starting checks.
	 */
	private  String error_handling="ON";
	/**
	 * posPrev is the previously selected cell, unhighlighted on the next move; posPrevUndo is the
	 * cell of the last recorded undo entry.
	 */
	private int posPrev=-1,posPrevUndo=-1;
	/**
	 * Undo and redo stacks with the newest entry last; getState caps undolist at 100 entries and
	 * clears redolist on every new entry.
	 */
	private ArrayList<p_undomodel>undolist,redolist;
	private ImageView key_up,key_forward,key_back,key_down;
	/**
	 * undoRedoMode 1 turns recording off in getState. undo_add is the kind of the entry being
	 * recorded or replayed: 0 a text or selection change, 1 an added row, 2 a removed row.
	 * undoSpeed is how many entries one tap replays.
	 */
	private int undoRedoMode=0,undo_add=0,undoSpeed;
	/**
	 * item is the text handed to the next undo entry; the Str fields hold the header texts at the
	 * last load or save, for onBackPressed.
	 */
	private String item="",Strjob,Strbm,Strsurv,StrInstr,StrFBM,StrWe,StrDate;
	/**
	 * Cursor end before the last text change; a change that leaves the cursor where it was is not
	 * recorded as an undo step.
	 */
	private int checkPrevTxtCnt=0;
	int selectionEnd;
	/**
	 * The dialog currently shown, kept so that its own listeners can dismiss or cancel it.
	 */
	private AlertDialog dlg;
	/**
	 * undos makes the text watcher skip the next change and is set before code, not typing, fills
	 * txtR. clickUndo and clickRedo tell the next cell tap to repair posPrevUndo or posPrev. quit
	 * closes the screen once a save finishes.
	 */
	private boolean undos=false,clickUndo=false,clickRedo=false,quit;
	/**
	 * Cell last painted blue from the error list; the next pick paints it red again.
	 */
	private int prevk1=0;
	int lastIndex;
	/**
	 * Rows allowed without a subscription: add refuses once models holds limit * common_diff
	 * cells, that is 30 * 8 = 240.
	 */
	private int limit=30;
	/**
	 * Values handed to the output screen, rebuilt by each Compute run.
	 */
	private ArrayList<String>computeOutput;
	private object FileAction;
	/**
	 * The undo or redo task in flight; it is set back to null when it finishes, so onDestroy
	 * cancels only one that is still running.
	 */
	private AsyncTask<String, String, String> undoRedo;
	
	/**
	 * Binds the views, starts with undo and redo disabled (alpha 130 dims them), shows help once,
	 * wires the listeners, then calls getData, which loads the grid in the background.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.cross_section_input);
		path=(TextView)findViewById(R.id.path);
		// A marquee scrolls only on a single-line view that is selected, so all three calls are
		// needed for a long path to scroll.
		path.setEllipsize(TextUtils.TruncateAt.MARQUEE); 
		path.setSingleLine(true); 
		path.setSelected(true);
		
		error_no=(TextView)findViewById(R.id.error_no);
		err1=Color.BLUE;
		error=(LinearLayout)findViewById(R.id.error);
		// Hidden until a check finds errors.
		error.setVisibility(View.GONE);
		prg=(ProgressBar)findViewById(R.id.prg);
		
		txtR=(EditText)findViewById(R.id.txtR);
		// Every change to the box goes through ComputeTextWatcher, which writes it into the
		// selected cell.
		txtR.addTextChangedListener(textChangeWatcher);
		
		job_name=(EditText)findViewById(R.id.Job_Name);
		
		HII=(TextView)findViewById(R.id.HI);
		
		ALE=(TextView)findViewById(R.id.ALE);
		
		BM=(EditText)findViewById(R.id.Bench_Mark);
		
		FBM=(EditText)findViewById(R.id.Final_Bench_Mark);
		
		WEATHER=(EditText)findViewById(R.id.WEATHER);
		
		DATE=(EditText)findViewById(R.id.DATE);
		
		instrument=(EditText)findViewById(R.id.INSTRUMENT);
		
		surveyor=(EditText)findViewById(R.id.SurveyedBy);
		
		menu=(LinearLayout)findViewById(R.id.menu);
		
		compute=(ImageView)findViewById(R.id.compute);
		
		// The helper gets this activity here, before getData starts the work that calls it.
		FileAction=new object();
		FileAction.initialise(this);
		undolist=new ArrayList<p_undomodel>();
		redolist=new ArrayList<p_undomodel>();
		redo=(ImageView)findViewById(R.id.redo);
		undo=(ImageView)findViewById(R.id.undo);
		undo.setEnabled(false);
		undo.setAlpha(130);
		redo.setEnabled(false);
		redo.setAlpha(130);
		
		// the help dialog is shown only on the first start
		File f=new File(getFilesDir(),"openFileBackC.txt");
		// The empty marker file records that help was shown; if it cannot be created, help shows
		// again on the next start.
		if(!f.exists()){
			help();
			try {
				f.createNewFile();
			} catch (IOException e) {}
		}
		
		key_back=(ImageView)findViewById(R.id.key_back);
		key_back.setOnClickListener(new BackKeyListener());
		
		key_forward=(ImageView)findViewById(R.id.key_forward);
		key_forward.setOnClickListener(new ForwardKeyListener());
		
		key_up=(ImageView)findViewById(R.id.key_up);
		key_up.setOnClickListener(new UpKeyListener());
		
		key_down=(ImageView)findViewById(R.id.key_down);
		key_down.setOnClickListener(new DownKeyListener());
		
		select=getResources().getDrawable(R.drawable.border_green);
		unselect=getResources().getDrawable(R.drawable.border_line);
		
		tinValues.add(new Integer(-1));tinValues.add(new Integer(-1));tinValues.add(new Integer(-1));
		tValues.add(new Integer(-1));tValues.add(new Integer(-1));tValues.add(new Integer(-1));
		
		// subMenuState is 0 here, so this only hides the second menu; its listeners, undo and redo
		// included, are bound the first time it is shown.
		showSubMenu();
		
		getData();
		
		files=(ImageView)findViewById(R.id.file_action);
		files.setOnClickListener(new SubMenuToggleListener());
		
		compute.setOnClickListener(new ComputeInfoListener());
		
		ImageView activity_back=(ImageView)findViewById(R.id.activity_back);
		activity_back.setOnClickListener(new BackButtonListener());
		
		remove=(ImageView)findViewById(R.id.remove);
		remove.setOnClickListener(new RemoveRowListener());
		
		add=(ImageView)findViewById(R.id.add);
		add.setOnClickListener(new AddRowListener());
		
		((ImageView)findViewById(R.id.help)).setOnClickListener(new HelpListener());
		
		((LinearLayout)findViewById(R.id.error)).setOnClickListener(new ErrorPanelListener());
		
	}
	/**
	 * Reads each setting from its own small file in app storage; a missing file gets "0" written
	 * and index 0 is used, and each existing file must hold an integer because new Integer throws
	 * otherwise. It ends by starting a check so that the new error-handling choice takes effect.
	 */
	private void getsettings(){
		File fs = new File(getFilesDir(),"String_leveling_method.txt");
		if(!fs.exists()){
			FileAction.WriteFile(fs,"0");
			levelingMethod=0;
		}
		else{
			String level=FileAction.ReadFile(fs);
			
			levelingMethod=new Integer(level);
		}
		HII.setText(Const.leveling_method_Abbrev[levelingMethod]);
		
		File fs3 = new File(getFilesDir(),"undo_redo.txt");
		if(!fs3.exists()){
			FileAction.WriteFile(fs3,"0");
			undoRedoMode=0;
		}
		else{
			String mode=FileAction.ReadFile(fs3);
			
			undoRedoMode=new Integer(mode);
		}
		
		// The undo step count is read only while recording is on (mode 0); a missing file sets one
		// entry per tap.
		if(undoRedoMode==0){
			File fs2 = new File(getFilesDir(),"undo_speed.txt");
			if(!fs2.exists()){
				FileAction.WriteFile(fs2,"0");
				undoSpeed=1;
			}
			else{
				
				String []speeds=Const.undo_speed;
				String speedIndex=FileAction.ReadFile(fs2);
				// The file holds an index into Const.undo_speed, and the text found there is
				// parsed as the step count.
				String speedText=speeds[new Integer(speedIndex)];
				undoSpeed=new Integer(speedText);
				Toast.makeText(this,"Undo/Redo set to be "+undoSpeed,Toast.LENGTH_LONG).show();
			}
		}
		
		File fs4 = new File(getFilesDir(),"String_leveling_misclosure.txt");
		if(!fs4.exists()){
			FileAction.WriteFile(fs4,"0");
			// levelingMethod is reused here for the misclosure index, overwriting the method index
			// read above.
			levelingMethod=0;
		}
		else{
			String level=FileAction.ReadFile(fs4);
			
			levelingMethod=new Integer(level);
		}
		ALE.setText(Const.leveling_misclosure_Abbrev[levelingMethod]);
		
		File fs5 = new File(getFilesDir(),"String_error_handling.txt");
		if(!fs5.exists()){
			FileAction.WriteFile(fs5,"0");
			levelingMethod=0;
		}
		else{
			String errorHandlingIndex=FileAction.ReadFile(fs5);
			
			levelingMethod=new Integer(errorHandlingIndex);
		}
		// After this line the field holds the error-handling index.
		error_handling=Const.error_handling[levelingMethod];
		// Runs whatever the setting is, so marks left from an earlier "ON" state are cleared when
		// it is off.
		new check_error().execute();
	}
	
	/**
	 * Attaches the adapter, then reads the "recent" extra: part 0 holds newline-separated recent
	 * paths, the first of which becomes the current path, and part 1 holds saved grid text. The
	 * extra must contain the separator, because part 1 is read without a check.
	 */
	private void getData(){
		gv=(GridView)findViewById(R.id.gv);
		adapter_2=new adapter(this,models);
		gv.setAdapter(adapter_2);
		
		str=getIntent().getExtras().get("recent").toString();
		
		// recent file list and saved data are sent together, split by this marker
		String[]return_recent=str.split("dsep-----ulzidv-----dsep");
		String []getfirst = new String[1];
		getfirst[0]="";
		// A single path with no newline still yields a one-element array.
		if(return_recent[0].contains("\n")){
			getfirst=return_recent[0].split("\n");
		}
		else{
			getfirst[0]=return_recent[0];
		}
		getpath=getfirst[0];
		path.setText(getpath);
		
		// Blank saved text loads the defaults; otherwise getString parses the text.
		if(return_recent[1].trim().isEmpty())
			new getString(itemCount,getfirst,"",true).execute();
		else{
			new getString(itemCount,getfirst,return_recent[1].trim(),false).execute();
		}
	}
	
	/**
	 * Serializes the screen for saving as seven header lines (job, surveyor, bench mark, final
	 * bench mark, date, weather, instrument) followed by one line per cell. It also refreshes
	 * Lmodel and the Str snapshots, so calling it marks the current state as saved for
	 * onBackPressed.
	 */
	private String getStr(){
		outputBuffer=new StringBuilder();
		Lmodel.clear();
		Lmodel.addAll(modelstr);
		
		String Job=job_name.getText().toString();
		String Surv=surveyor.getText().toString();
		String BmS=BM.getText().toString();
		String FbmS=FBM.getText().toString();
		String Date=DATE.getText().toString();
		String WE=WEATHER.getText().toString();
		String Instr=instrument.getText().toString();
		
		Strjob=Job;
		Strsurv=Surv;
		Strbm=BmS;
		StrDate=Date;
		StrWe=WE;
		StrFBM=FbmS;
		StrInstr=Instr;
		// empty values are stored as a marker so that every line is present
		if(Job.isEmpty())
			Job="bchat-----ulzi-----bchat";
		if(Surv.isEmpty())
			Surv="bchat-----ulzi-----bchat";
		if(BmS.isEmpty())
			BmS="bchat-----ulzi-----bchat";
		if(FbmS.isEmpty())
			FbmS="bchat-----ulzi-----bchat";
		if(Date.isEmpty())
			Date="bchat-----ulzi-----bchat";
		if(WE.isEmpty())
			WE="bchat-----ulzi-----bchat";
		
		
		// Instrument is written as it is, so an empty instrument gives an empty seventh line.
		// Example: job "A", every other header empty and cells "0" and "" give A, five markers, an
		// empty line, 0 and a marker.
		outputBuffer.append(Job+"\n"+Surv+"\n"+BmS+"\n"+FbmS+"\n"+Date+"\n"+WE+"\n"+Instr+"\n");
		String separator="";
		// The separator is empty for the first cell, so the text ends without a trailing newline.
		for(int i=0;i<models.size();i++){
			str=models.get(i).getName();
			
			if(i>0)
				separator = "\n";
			
			if(str.equals("")){
				str="bchat-----ulzi-----bchat";
			}
			outputBuffer.append(separator + str);
		}
		
		return outputBuffer.toString();
	}
	/**
	 * Lets the user choose the output screen: columns go through ComputeColumnsListener, which
	 * needs a subscription, and rows through ComputeRowsListener.
	 */
	private void Alert2(){
		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		builder2.setTitle("Survey Soft");
		builder2.setIcon(R.drawable.appicon);
		builder2.setMessage("Survey Soft displays computation in two format; column and non column format."+"\n"
				+"Column format presents computation with column but is limited to perform smoothly with more than 100 chainages"
				+" while non column can run smoothly for more than 100 chainages.");
		builder2.setPositiveButton("Display columns", new ComputeColumnsListener());
		builder2.setNegativeButton("Display only rows", new ComputeRowsListener());
		
		AlertDialog alert2 = builder2.create();
		alert2.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
		// Branches on resultCode, not requestCode; every launch in this class uses request code 1,
		// so only the launched screen's result code tells the cases apart.
		switch(resultCode){
			// Code 2 carries a picked file path under "pickfile".
			case 2:
				if(!Const.subscribe)
					FileAction.checkSub(this, "billing");
				else{
					String location=data.getStringExtra("pickfile");
					File f=new File(location);
					// readfile loads the file and keeps the old grid if the load fails.
					new readfile(f).execute();
				}
				break;
			case Const.intent_settings:
				getsettings();
				break;
			case Const.INTENT_SAVEEXCELAS:
				// Save-as results set the new path first, so saving writes there and updateRecent
				// records it.
				getpath=data.getStringExtra("saveAs");
				path.setText(getpath);
				new saving("excel").execute();
				break;
			case Const.INTENT_RECENT:
				if(!Const.subscribe)
					FileAction.checkSub(this, "billing");
				else{
					recent=data.getStringArrayListExtra("recent_file");
					// The first entry of the returned list is the file opened.
					String place=recent.get(0);
					File f=new File(place);
					new readfile(f).execute();
				}
				break;
			case Const.INTENT_SAVETXTAS:
				getpath=data.getStringExtra("saveAs");
				path.setText(getpath);
				new saving("txt").execute();
				break;
			default:
				break;
		}
	}
	 
	private void help(){
		AlertDialog builder3 = new AlertDialog.Builder(this).create();
		
		View view = this.getLayoutInflater().inflate(R.layout.help_parameter_dialog, null);
		((TextView)view.findViewById(R.id.tv_help)).setText("The Menu Bar has four icons, the Add, Remove, Compute and More icon respectively.\nThe Add icon helps you to add new row for new data entry.\nThe Remove icon remove the last row.\nThe more icon shows another menu bar beneath it which contains Open, Save, Settings and Help icon respectively.");
		builder3.setView(view);
		builder3.show();
	}

	/**
	 * Applies subMenuState: 1 shows the second menu and binds its listeners again on each showing,
	 * 0 hides it.
	 */
	private void showSubMenu(){
		if(subMenuState==1){
			menu.setVisibility(View.VISIBLE);
			open=(ImageView)findViewById(R.id.open);
			open.setOnClickListener(new OpenFileListener());
			
			save=(ImageView)findViewById(R.id.save);
			save.setOnClickListener(new SaveFileListener());
			
			((ImageView)findViewById(R.id.setting)).setOnClickListener(new SettingsListener());
			
			undo.setOnClickListener(new UndoListener());
			redo.setOnClickListener(new RedoListener());
		}
		if(subMenuState==0){
			menu.setVisibility(View.GONE);
		}
	}
	/**
	 * Dialog for the Save icon; both save actions set quit to false, so the screen stays open
	 * afterwards.
	 */
	private void saveFile(){
		AlertDialog.Builder saveFileoption=new AlertDialog.Builder(this);
		saveFileoption.setPositiveButton("Save As", new SaveAsDialogListener());
		saveFileoption.setNegativeButton("Save", new SaveDialogListener());
		saveFileoption.setNeutralButton("Cancel", new CancelDialogListener());
		dlg = saveFileoption.create();
		dlg.show();
	}
	/**
	 * Shown by onBackPressed when something changed; Save and Save As set quit so the screen
	 * closes after saving, and Quit closes without saving.
	 */
	private void save(){
		AlertDialog.Builder savebuild= new AlertDialog.Builder(this);
		savebuild.setMessage("A change is made");
		savebuild.setPositiveButton("Save As", new SaveAsQuitListener());
		savebuild.setNegativeButton("Save", new SaveQuitListener());
		savebuild.setNeutralButton("Quit", new QuitListener());
		savebuild.create().show();
	}
	/**
	 * Offers text or spreadsheet output; dlg keeps this dialog so the chosen listener can dismiss
	 * it before opening the save screen.
	 */
	private void export(){
		try{
			AlertDialog builder3 = new AlertDialog.Builder(this).create();
			builder3.setCancelable(true);
			View view = this.getLayoutInflater().inflate(R.layout.save_dialog, null);
			
			builder3.setView(view);
			LinearLayout ltxt=(LinearLayout)view.findViewById(R.id.ltxt);
			ltxt.setOnClickListener(new TxtExportListener());
			
			LinearLayout lexcel=(LinearLayout)view.findViewById(R.id.lexcel);
			lexcel.setOnClickListener(new ExcelExportListener());
			
			dlg=builder3;
			builder3.show();
		}
		catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Moves filename to the front of recent, dropping its earlier copy, trims the list and writes
	 * it newline-joined to vlon_survey_c_input.txt, returning WriteFile's result for saving to
	 * show. Example: [b, a, c] with a gives [a, b, c].
	 */
	private String updateRecent(String filename){
		
		for(int r=0;r<recent.size();r++){
			if(recent.get(r).equals(filename)){
				recent.remove(recent.get(r));
				break;
			}
		}
		recent.add(0, filename);
		// Drops the oldest entry once the list passes 200.
		if(recent.size()>200)
			recent.remove(recent.size()-1);
		StringBuilder out = new StringBuilder();
		for (String rec : recent) {
			out.append(rec+"\n");
		}
		return FileAction.WriteFile(new File(getFilesDir(),"vlon_survey_c_input.txt"),out.toString().trim());
	}
	/**
	 * Undo and redo need a subscription; without one the prompt is shown and nothing changes.
	 */
	private void undoRedo(boolean mode){
		if(!Const.subscribe){
			FileAction.sub_dlg("This feature is locked for premium package. Do you want to unlock it?");
		}else{
			undoRedo=new UndoRedoTask(mode);
			// execute() runs tasks one at a time, so this task waits for queued check_error tasks
			// instead of running beside them.
			undoRedo.execute();
		}
	}
	/**
	 * Appends one empty row of eight cells and records it as undo kind 1; without a subscription
	 * it stops at 240 cells. Example: a free grid of the 24 default rows (192 cells) can grow by
	 * six rows to 30.
	 */
	private void add(){
		try{
			if(Const.subscribe || models.size()<limit*common_diff){
				StringBuilder addedCells=new StringBuilder();
				remove.setEnabled(true);
				remove.setAlpha(255);
				// itemCount grows first so the loop below covers exactly the eight new indices.
				itemCount=itemCount+common_diff;
				
				for(int i=itemCount-common_diff;i<itemCount;i++){
					models.add(new model("",unselect,unerr));
					modelstr.add("");
					// item gets one space-and-marker piece per new cell; replaying kind 1 removes
					// the last row, so these texts are never read back.
					addedCells.append(" "+"bchat-----ulzi-----bchat");
				}
				
				// One empty placeholder per row until the next check replaces the list.
				error_model.add("");
				
				adapter_2.notifyDataSetChanged();
				gv.smoothScrollToPosition(itemCount);
				
				item=addedCells.toString();
				undo_add=1;
				getState();
				
				if(error_handling.equals("ON")){
					new check_error().execute();
				}
			}
			else{
				FileAction.sub_dlg("Working with more than "+limit+" lines of input is locked. Do you want to unlock this feature?");
			}
		}
		catch(Exception e){}
	}
	/**
	 * Drops the last eight cells and records them as undo kind 2 so undo can put them back. The
	 * texts are stored last cell first, each as a space, the text and the marker, and UndoRedoAdd
	 * reads them from the end to restore the original order.
	 */
	private void remove(){
		try{
			StringBuilder removedCells=new StringBuilder();
			// temp is the first index of the last row; with 32 cells it is 24, so cells 31 down to
			// 24 are removed.
			int temp=itemCount-common_diff;
			int rev=-1;
			for(int i=itemCount-1;i>=temp;i--){
				rev++;
				removedCells.append(" "+models.get(i).getName()+"bchat-----ulzi-----bchat");
				
				models.remove(i);
				modelstr.remove(i);
			}
			itemCount=itemCount-common_diff;
			gv.setSelection(itemCount-1);
			
			// Below four rows (32 cells) the Remove button is disabled; add turns it back on.
			if(itemCount<common_diff*4){
				remove.setEnabled(false);
				remove.setAlpha(130);
			}
			item=removedCells.toString();
			undo_add=2;
			getState();
			if(error_handling.equals("ON")){
				new check_error().execute();
			}
		}catch(Exception e){}
	}
	/**
	 * Lists error_model; a tap goes to ErrorItemClickListener, which parses the column and row
	 * text at the end of each message.
	 */
	private void show_error(){
		AlertDialog builder3 = new AlertDialog.Builder(this).create();
		builder3.setCancelable(true);
		View view = this.getLayoutInflater().inflate(R.layout.error_listview, null);
		
		ListView lv_error=(ListView)view.findViewById(R.id.lv_error);
		ErrAdapter adapter_3=new ErrAdapter(this,error_model);
		lv_error.setAdapter(adapter_3);
		
		builder3.setView(view);
		lv_error.setOnItemClickListener(new ErrorItemClickListener(lv_error));
		dlg=builder3;
		
		builder3.show();
	}
	/**
	 * Pushes an undo entry built from item, pos, posPrevUndo, undo_add and selectionEnd, unless
	 * recording is off. Any new entry clears the redo list, and the oldest entry is dropped once
	 * 100 are stored.
	 */
	private void getState(){
		try{
			if(undoRedoMode==1){}else{
				if(undolist.size()==100){
					undolist.remove(0);
				}
				redolist.clear();
				redo.setEnabled(false);
				redo.setAlpha(130);
				undo.setEnabled(true);
				undo.setAlpha(255);
				undolist.add(new p_undomodel(item,pos,posPrevUndo,undo_add,selectionEnd,posPrevUndo));
				// The next entry's previous cell is this one.
				posPrevUndo=pos;
			}
		}  catch(Exception e){}
	}
	/**
	 * Chooses the keyboard for txtR from the cell's column and scrolls the grid to the cell.
	 */
	private void setInput(int pos){
		// the first and the last cell of a row hold text
		if(pos%common_diff==0 || pos%common_diff==7){
			if(pos%common_diff==0){
				txtR.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			if(pos%common_diff==7){
				txtR.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
		}
		// Cells 0 to 8, that is the first row and the first cell of the second row, also take
		// text.
		if(pos>=0 && pos<=common_diff){
			txtR.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		else if((pos%common_diff!=0 && pos%common_diff!=7)){
			txtR.setInputType(InputType.TYPE_CLASS_DATETIME);
			txtR.setInputType(InputType.TYPE_CLASS_PHONE);
			txtR.setKeyListener(DigitsKeyListener.getInstance("0123456789.-"));
		}
		gv.smoothScrollToPosition(pos);
	}
	/**
	 * Records a selection change as undo kind 0. After a row add or remove entry, the previous
	 * cell is set to -1 so the new entry is tied to no cell; otherwise item takes the previous
	 * cell's text so undo can restore it along with the selection.
	 */
	private void getNonTextUndo(){
		selectionEnd=txtR.getSelectionEnd();
		if(undolist.size()>0 && undolist.get(undolist.size()-1).getAdd()!=0){
			posPrevUndo=-1;
		}
		if(posPrevUndo>-1){
			item=models.get(posPrevUndo).getName();
		}else{
			item="";
		}
		undo_add=0;
		getState();
	}
	/**
	 * Moves the selection one cell back in flat order, so from the first cell of a row it goes to
	 * the last cell of the row above; cell 0 is the lower bound.
	 */
	class BackKeyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			try{
				// pos can lie past the end after rows are removed; the user must then tap a cell
				// to start again.
				if(pos>models.size()-1){
					Toast.makeText(cross_section_input.this,"Previous position was lost, click on any reading to start focusing.",Toast.LENGTH_LONG).show();
				}
				else{
					if(pos>0){
						models.get(pos).setColor(unselect);
						pos--;
						models.get(pos).setColor(select);
						posPrev=pos;
					}
					// With no selection yet (-1), the move starts at cell 8, the first cell of the
					// second row.
					if(pos<0){
						pos=common_diff;
						posPrev=pos;
						models.get(pos).setColor(select);
					}
					adapter_2.notifyDataSetChanged();
					// undos makes the watcher ignore the setText below, so moving neither changes
					// the cell nor pushes a text undo.
					undos=true;
					txtR.setText(models.get(pos).getName());
					txtR.setSelection(txtR.getText().length());
					// The move itself is recorded as an undo step.
					getNonTextUndo();
					setInput(pos);
					txtR.requestFocus();
				}
			}catch(Exception e){
				Toast.makeText(cross_section_input.this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		
	}

	/**
	 * Moves one cell on in flat order, wrapping to the next row; at the last cell it stays put.
	 */
	class ForwardKeyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			try{
				if(pos>models.size()-1){
					Toast.makeText(cross_section_input.this,"Previous position was lost, click on any reading to start focusing.",Toast.LENGTH_LONG).show();
				}
				else{
					if(pos<models.size()-1 && pos>-1){
						models.get(pos).setColor(unselect);
						pos++;
						models.get(pos).setColor(select);
						posPrev=pos;
					}
					if(pos<0){
						pos=common_diff;
						posPrev=pos;
						models.get(pos).setColor(select);
					}
					adapter_2.notifyDataSetChanged();

					undos=true;
					txtR.setText(models.get(pos).getName());
					txtR.setSelection(txtR.getText().length());
					getNonTextUndo();
					setInput(pos);
					txtR.requestFocus();
				}
			}catch(Exception e){
				Toast.makeText(cross_section_input.this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		
	}

	class UpKeyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			try{
				if(pos>models.size()-1){
					Toast.makeText(cross_section_input.this,"Previous position was lost, click on any reading to start focusing.",Toast.LENGTH_LONG).show();
				}
				else{
					// The test uses pos - 9, so a move needs pos of at least 9: pos 17 goes to 9,
					// pos 16 goes to 8, and pos 8 stays.
					int up=pos-common_diff-1;
					if(up>=0){
						models.get(pos).setColor(unselect);
						pos=pos-common_diff;
						models.get(pos).setColor(select);
						posPrev=pos;
					}
					if(pos<0){
						pos=common_diff;
						posPrev=pos;
						models.get(pos).setColor(select);
					}
					adapter_2.notifyDataSetChanged();
					
					undos=true;
					txtR.setText(models.get(pos).getName());
					txtR.setSelection(txtR.getText().length());
					getNonTextUndo();
					setInput(pos);
					txtR.requestFocus();
				}
			}catch(Exception e){
				Toast.makeText(cross_section_input.this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		
	}

	/**
	 * Moves down one row when pos + 8 still falls inside models; for example cell 20 goes to 28
	 * when there are at least 29 cells.
	 */
	class DownKeyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			try{
				if(pos>models.size()-1){
					Toast.makeText(cross_section_input.this,"Previous position was lost, click on any reading to start focusing.",Toast.LENGTH_LONG).show();
				}
				else{
					int down=pos+common_diff;
					if(down<models.size() && pos>-1){
						models.get(pos).setColor(unselect);
						pos=pos+common_diff;
						models.get(pos).setColor(select);
						posPrev=pos;
					}
					if(pos<0){
						pos=common_diff;
						posPrev=pos;
						models.get(pos).setColor(select);
					}
					adapter_2.notifyDataSetChanged();
					undos=true;
					txtR.setText(models.get(pos).getName());
					txtR.setSelection(txtR.getText().length());
					getNonTextUndo();
					setInput(pos);
					txtR.requestFocus();
				}
			}catch(Exception e){
				Toast.makeText(cross_section_input.this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
			
		}
		
	}

	/**
	 * Same steps as ComputeTextWatcher, except that it records through getNonTextUndo, whose entry
	 * holds the previous undo cell's text instead of the text before the edit; onCreate attaches
	 * ComputeTextWatcher to txtR.
	 */
	class EditTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if(undos==false){
				item=s.toString();
				checkPrevTxtCnt=txtR.getSelectionEnd();
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			try{
				if(pos<models.size() && posPrev<models.size()){
					if(undos==false && !(item.toString().equals(s.toString()))){
						if( pos>-1){
							models.get(pos).setName(s.toString());
							modelstr.set(pos, s.toString());
							adapter_2.notifyDataSetChanged();
							if(error_handling.equals("ON")){
								new check_error().execute();
							}
							if(checkPrevTxtCnt!=txtR.getSelectionEnd()){
								undo_add=0;
								selectionEnd=txtR.getSelectionEnd();
								getNonTextUndo();
							}
						}
					}else{undos=false;}
				}
			}catch(Exception e){}
		}

		@Override
		public void afterTextChanged(Editable s) {}
		
	}
	/**
	 * The watcher onCreate attaches to txtR.
	 */
	private final TextWatcher textChangeWatcher = new ComputeTextWatcher();

	class SubMenuToggleListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Toggles between 0 and 1 on each tap.
			subMenuState++;  
			if(subMenuState>1 )
			{
				subMenuState = 0;
			}
			showSubMenu();
		}
		
	}
	class ComputeInfoListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Alert2();
		}
		
	}

	class BackButtonListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
		
	}

	class RemoveRowListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			remove();
		}
		
	}

	class AddRowListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			add();
		}
		
	}

	class HelpListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			help();
		}
		
	}

	class ErrorPanelListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			show_error();
		}
		
	}
	/**
	 * Validates the rows in the background and, when done, publishes the messages and the Compute
	 * button state. It fills its own message list and swaps it in at the end, so the shown list is
	 * replaced as a whole.
	 */
	private class check_error extends AsyncTask<String,String,String>{
		private ArrayList<String>error_model=new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			// error_sign is reset on the activity itself.
			error_model=new ArrayList<String>();
			error_sign=new ArrayList<String>();
		}
		
		@Override
		protected String doInBackground(String... param) {
			try{
				// A cell that is not a number makes new Double throw; the message comes back as
				// the result, and onPostExecute treats it as an error even when no message was
				// added, disabling Compute.
				error();
			}catch(Exception e){
				return e.getMessage();
			}
			return null;
		}
		private void error(){
			// p runs 0 to 7 across a row and row counts from 2 at cell 8, so row equals i / 8 + 1.
			// Messages quote i itself as the column, which ErrorItemClickListener uses as the cell
			// index. Example: i = 21 gives p 5 and row 3.
			int p=-1,row=2;// p is the cell inside a row
			String lastCenter="";// last checked center length
			for(int i=common_diff;i<models.size();i++){
				p++;
				// Every cell from 8 on is cleared first, so only this run's findings stay marked.
				models.get(i).setError(unerr);
				if(error_handling.equals("ON")){
					if(p==common_diff){p=0;row++;}
					switch(p){
					// Left length: at cell 9 it must be empty. In later rows it must exceed the
					// left of the row above (3 under 5 is flagged), and when it is filled the
					// center and right of its own row must be empty.
					case 1:/*left section*/{
						String left=models.get(i).getName();
						String center=models.get(i+1).getName();
						String right=models.get(i+2).getName();
						if(i<common_diff*2){
							if(!left.isEmpty()){error_model.add("The first length should start from the center. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
						}else
						{
							String pre=models.get(i-common_diff).getName().trim();
							if(!(left.isEmpty() || pre.isEmpty())&&(new Double(left)<=new Double(pre))){error_model.add("Current left section shouldn't be less than or equal to the previous one. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
							if(!left.isEmpty()){
								if(!right.isEmpty()){error_model.add("The right section should be empty if the left section is filled. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
								if(!center.isEmpty()){error_model.add("The center section should be empty if the left section is filled. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
								// If the row above has a right length, a filled left here is
								// flagged.
								String previousRight=models.get(i-common_diff+2).getName().trim();
								if(!previousRight.isEmpty()){error_model.add("The center length should be filled before the left section. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
							}else{
								// A row with no left length needs a center or a right.
								if(right.isEmpty() && center.isEmpty()){
									error_model.add("Atleast one section shouldn't be empty. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
							}
						}
					}break;
					// Center length: at cell 10 it must be present and equal zero. Later, a filled
					// center must exceed the last filled center, needs an empty right in its row
					// and an empty left in the row above (cell i - 9).
					case 2:/*center*/{
						String center=models.get(i).getName().trim();
						String left=models.get(i-1).getName().trim();
						String right=models.get(i+1).getName().trim();
						if(i<common_diff*2){
							// lastCenter carries the last center length forward, so each filled center is
							// compared with the previous filled one.
							lastCenter=center;
							if(center.isEmpty()){error_model.add("The center length should start the sectional length, it shouldn't be empty. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}else{
								if((double)(new Double(center))!=(double)(new Double(0))){error_model.add("The level length should start from zero. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
							}
						}
						else
						{
							if(center.isEmpty()){
								if(right.isEmpty() && left.isEmpty()){error_model.add("Atleast one section shouldn't be empty. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}}
							else{
								if(!right.isEmpty()){error_model.add("The right section should be empty if the center section is filled. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
								// lastCenter moves on only here, and only when it was already set,
								// so an empty center at cell 10 leaves it empty and later centers
								// are not compared.
								if(!lastCenter.isEmpty()){if(new Double(center)<=new Double(lastCenter)){error_model.add("Center length shouldn't be less than or equal to the previous one. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
									lastCenter=center;}
								String previousLeft=models.get(i-common_diff-1).getName().trim();
								if(!previousLeft.isEmpty()){
									error_model.add("The right section should be filled before the center length. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
							}
						}
					}break;
					// Right length: at cell 11 it must be empty. Later it must exceed the right
					// above, needs empty left and center in its own row, and is flagged when the
					// row above has a center (cell i - 9).
					case 3:/*right section*/{
						String right=models.get(i).getName();
						String center=models.get(i-1).getName();
						String left=models.get(i-2).getName();
						if(i<common_diff*2){
							if(!right.isEmpty()){error_model.add("The first length should start from the center. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
						}
						else
						{
							String previousRight=models.get(i-common_diff).getName().trim();
							if(!(right.isEmpty() || previousRight.isEmpty())&&(new Double(right)<=new Double(previousRight))){error_model.add("Current right section shouldn't be less than or equal to the previous one. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
							if(!right.isEmpty()){
								if(!left.isEmpty()){error_model.add("The left section should be empty if the right section is filled. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
								if(!center.isEmpty()){error_model.add("The center section should be empty if the right section is filled. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}}
							else{
								if(center.isEmpty() && left.isEmpty()){error_model.add("Atleast one section shouldn't be empty. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
							}
							String previousCenter=models.get(i-common_diff-1).getName().trim();
							if(!(previousCenter.isEmpty() || right.isEmpty())){
								error_model.add("The left section should be filled before the right section. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
						}
					}break;
					// Back sight: cell 12 must hold one and the last row must not. Rows from the
					// third up to the one before last need back and fore sight both filled or both
					// empty, and at least one of the three sights filled.
					case 4:/*BS*/{
						String backSight=models.get(i).getName();
						String foreSight=models.get(i+2).getName();
						String interSight=models.get(i+1).getName();
						if(i==common_diff+4){
							if(backSight.isEmpty()){error_model.add("Back Sight should not be empty at the begining of leveling. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
						}
						// i > size - 9 holds only in the last row: with 200 cells, cells 192 to
						// 199.
						if(i>models.size()-common_diff-1)
						{
							if(!backSight.isEmpty()){
								error_model.add("Leveling should be completed with only foresight. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
						}
						else if(i>common_diff*2)
						{
							if(!backSight.isEmpty() && foreSight.isEmpty()){
								error_model.add("Back Sight should be empty if foresight is empty. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
							if(backSight.isEmpty() && !foreSight.isEmpty()){
								error_model.add("Back Sight should not be empty if foresight is not empty. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
							
							if(backSight.isEmpty() && interSight.isEmpty() && foreSight.isEmpty()){
								error_model.add("At least a box of sight should be given. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
						}
					}break;
					// Intermediate sight: empty at cell 13 and in the last row; in the rows
					// between, it must not share a row with a back or fore sight.
					case 5:/*IS*/{
						String interSight=models.get(i).getName();
						String foreSight=models.get(i+1).getName();
						String backSight=models.get(i-1).getName();
						if(i==common_diff+5){
							if(!interSight.isEmpty()){error_model.add("Intermediate Sight should be empty at the begining of leveling. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
						}
						if(i>models.size()-common_diff-1)
						{
							if(!interSight.isEmpty()){
								error_model.add("Leveling should be completed with only foresight. Click here to check at column"+" "+i+", row "+row);models.get(i).setError(err);}
						}
						else if(i>common_diff*2)
						{
							if(!interSight.isEmpty()&&(!backSight.isEmpty()||!foreSight.isEmpty())){error_model.add("Intermediate Sight should be empty if fore sight or back sight is not empty. Click here to check at column"+" "+i+", row "+row);models.get(i).setError(err);}
						}
					}break;
					// Fore sight: empty at cell 14 and required in the last row; in the rows
					// between, it is filled exactly when the back sight is.
					case 6:/*FS*/{
						String foreSight=models.get(i).getName();
						String interSight=models.get(i-1).getName();
						String backSight=models.get(i-2).getName();
						if( i==common_diff+6){
							if(!foreSight.isEmpty()){error_model.add("Fore Sight should be empty at the begining of computation. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);
							}
						}
						if(i>models.size()-common_diff-1)
						{
							if(foreSight.isEmpty()){
								error_model.add("Fore sight shouldn't be empty at the end of computation. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
						}
						else if(i>common_diff*2)
						{
							if(!foreSight.isEmpty() && backSight.isEmpty()){
								error_model.add("Fore Sight should be empty if back sight is empty. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
							if(foreSight.isEmpty() && !backSight.isEmpty()){
								error_model.add("Fore Sight should not be empty if back sight is not empty. Click here to check at"+" column "+i+", row "+row);models.get(i).setError(err);}
						}
					}break;
					default:
						break;
					}
				}
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Publishes this run's list to the activity for show_error.
			cross_section_input.this.error_model=error_model;
			// Compute is enabled only when there is no message and no exception.
			if(!error_model.isEmpty() || result!=null){
				error_no.setText(""+error_model.size());
				error.setVisibility(View.VISIBLE);
				compute.setEnabled(false);
				compute.setAlpha(130);
			}else{
				error_no.setText(""+error_model.size());
				error.setVisibility(View.GONE);
				compute.setEnabled(true);
				compute.setAlpha(255);
			}
			adapter_2.notifyDataSetChanged();
		}
		
	}
			
	/**
	 * Grid adapter that reads the activity's models directly; each view shows the cell text, its
	 * error color and its selection background.
	 */
	private class adapter extends BaseAdapter{
		private Context context;
		private ArrayList<model>items;
		
		public adapter(Context context,ArrayList<model>items) {
			this.context=context;
			this.items=items;
			// Creating the adapter clears the selection.
			pos=-1;
		}
				
		@Override
		public int getCount() {
			return models!=null && models.size()!=0 ? models.size():0;
		}

		@Override
		public Object getItem(int position) {
			return models.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int ref, View v, ViewGroup parent) {
			View vr = v;
			ViewHolder vh;
			// A recycled view keeps its ViewHolder in the tag, so the view lookups run once per
			// view.
			if(vr==null){
				vh = new ViewHolder();
				LayoutInflater l_inflater = getLayoutInflater();
				vr=l_inflater.inflate(R.layout.p_row_view,null);
				vh.tv_error=((TextView)vr.findViewById(R.id.tverror));
				vh.tv_msg=((TextView)vr.findViewById(R.id.tv));
				vr.setTag(vh);
			}
			else{
				vh = (ViewHolder)v.getTag();
			}
			vh.ref = ref;
			vh.tv_msg.setText(models.get(ref).getName());
			vh.tv_error.setTextColor(models.get(ref).getError());
			vh.tv_msg.setBackground(models.get(ref).getColor());
			
			// A fresh listener on each bind carries this cell's index, so recycled views point at
			// the right cell.
			vh.tv_msg.setOnClickListener(new RowFocusListener(ref));
			
			return vr;
		}
		
		private class ViewHolder{
			int ref;
			TextView tv_msg,tv_error;
				
		}
		
		/**
		 * Selects the tapped cell, unhighlights the previous one and loads the cell's text into
		 * txtR, then records the selection as an undo step and opens the keyboard.
		 */
		class RowFocusListener implements View.OnClickListener {
			private final int position;

			RowFocusListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				try {
					// After a redo, posPrev is taken from the current selection, so the redone
					// cell is the one unhighlighted.
					if (clickRedo) {
						posPrev = pos;
						clickRedo = false;
					}
					pos = position;
					models.get(position).setColor(select);
					if (posPrev != -1&& posPrev < models.size()&& posPrev != pos) {
						models.get(posPrev).setColor(unselect);
					}
					// After an undo, the next entry's previous cell is the one the undo left
					// selected.
					if (clickUndo) {
						posPrevUndo = posPrev;
						clickUndo = false;
						if (posPrev == -1) {
							models.get(position).setColor(select);
						}
					}
					notifyDataSetChanged();
					// Tapping the cell already selected leaves the box text and cursor alone.
					if (posPrev != position) {
						undos = true;
						txtR.setText(models.get(pos).getName());
						txtR.setSelection(txtR.getText().length());
						posPrev = pos;
					}
				} catch (Exception e) {
				}
				// These steps run even when the block above throws.
				getNonTextUndo();
				setInput(pos);
				txtR.requestFocusFromTouch();
				((InputMethodManager) cross_section_input.this
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(txtR,0);
				txtR.requestFocus();
			}
		}
		/**
		 * Repeats RowFocusListener's steps for a tapped cell; getView binds RowFocusListener.
		 */
		class RowTextFocusListener implements View.OnClickListener {
			private final int position;

			RowTextFocusListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				try {
					if (clickRedo) {
						posPrev = pos;
						clickRedo = false;
					}
					pos = position;
					models.get(position).setColor(select);
					if (posPrev != -1&& posPrev < models.size()&& posPrev != pos) {
						models.get(posPrev).setColor(unselect);
					}
					if (clickUndo) {
						posPrevUndo = posPrev;
						clickUndo = false;
						if (posPrev == -1) {
							models.get(position).setColor(select);
						}
					}
					notifyDataSetChanged();
					if (posPrev != position) {
						undos = true;
						txtR.setText(models.get(pos).getName());
						txtR.setSelection(txtR.getText().length());
						posPrev = pos;
					}
				} catch (Exception e) {
				}
				getNonTextUndo();
				setInput(pos);
				txtR.requestFocusFromTouch();
				((InputMethodManager) cross_section_input.this
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(txtR,0);
				txtR.requestFocus();
			}
		}

	}


	/**
	 * Startup loader: fills models and modelstr in the background from saved text or defaults,
	 * then sets the header boxes, refreshes the snapshot and reads the settings. Without a
	 * subscription the defaults are used even when saved text exists, and the upgrade prompt
	 * follows.
	 */
	private class getString extends AsyncTask<String, String, String>{
		int k,i;
		String sur="",job="",bm="",fbm,date,we,instr;
		ProgressDialog progress=new ProgressDialog(cross_section_input.this);
		private File initf=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/survey/profile_leveling(input).txt");
		
		String error="";
		String[] d;
		String data;
		boolean empty;
		/**
		 * k only sets the spinner's maximum; d holds the recent paths and data the saved text.
		 */
		public getString( int k,String[]d,String data,boolean empty) {
			this.k=k;
			this.data=data;
			this.empty=empty;
			this.d=d;
		}
		
		@Override
		protected void onPreExecute() {
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMax(k);
			progress.setMessage("fetching data in progress");
			progress.setCancelable(true);
			progress.show();
		}
		
		@Override
		protected String doInBackground(String... param) {
			
			try{
				// recent is rebuilt from the paths passed in the intent.
				loadRecent();
				if(!Const.subscribe)
					empty();
				else{
					if(empty)
						empty();
					else
						non_empty();
				}
			} catch (Exception e) {
				error=e.getMessage();
			}
			return null;
		}

		private void loadRecent(){
			recent=new ArrayList<String>();
			
			for (String one : d) {
				recent.add(one);
			}
			
		}
		// fills the grid with the default data
		private void empty(){
			try{
				job=Const.D_CL[0];
				sur=Const.D_CL[1];
				bm=Const.D_CL[2];
				fbm=Const.D_CL[3];
				date=Const.D_CL[4];
				we=Const.D_CL[5];
				instr=Const.D_CL[6];
				models.clear();
				modelstr.clear();

				models.add(new model(Const.D_CL[7],unselect, unerr));
				modelstr.add(Const.D_CL[7]);

				models.add(new model(Const.D_CL[8],unselect, unerr));
				modelstr.add(Const.D_CL[8]);

				models.add(new model(Const.D_CL[9],unselect, unerr));
				modelstr.add(Const.D_CL[9]);

				models.add(new model(Const.D_CL[10],unselect, unerr));
				modelstr.add(Const.D_CL[10]);

				models.add(new model(Const.D_CL[11],unselect, unerr));
				modelstr.add(Const.D_CL[11]);

				models.add(new model(Const.D_CL[12],unselect, unerr));
				modelstr.add(Const.D_CL[12]);
				// Headers come from Const.D_CL[0] to [6] and cells from index 7 on; the loop ends
				// before 24 * 8 + 7 = 199, so D_CL[7] to D_CL[198] fill 24 rows of eight.
				for(i=13;i<24*common_diff+7;i++){
					models.add(new model(Const.D_CL[i],unselect, unerr));
					modelstr.add(Const.D_CL[i]);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		/**
		 * Parses saved text laid out as getStr writes it: seven header lines, then one line per
		 * cell, with the marker turned back into empty text. It appends to models, which is empty
		 * at startup.
		 */
		private void non_empty(){
			
			int col=-1;
			String [] lines=data.split("\n");
			error="";
			if(lines[0].equals("bchat-----ulzi-----bchat")){
				lines[0]="";
			}
			if(lines[1].equals("bchat-----ulzi-----bchat")){
				lines[1]="";
			}
			if(lines[2].equals("bchat-----ulzi-----bchat")){
				lines[2]="";
			}
			if(lines[3].equals("bchat-----ulzi-----bchat")){
				lines[3]="";
			}
			if(lines[4].equals("bchat-----ulzi-----bchat")){
				lines[4]="";
			}
			if(lines[5].equals("bchat-----ulzi-----bchat")){
				lines[5]="";
			}
			if(lines[6].equals("bchat-----ulzi-----bchat")){
				lines[6]="";
			}
			fbm=lines[3];
			date=lines[4];
			we=lines[5];
			instr=lines[6];
			bm=lines[2];
			sur=lines[1];
			job=lines[0];
			// i is the line index, the cell index is i - 7, and col tracks that cell index mod 8.
			for( i=7;i<lines.length;i++){
				col++;
				if(lines[i].equals("bchat-----ulzi-----bchat")){
					lines[i]="";
				}
				models.add(new model(lines[i],unselect,unerr));
				modelstr.add(lines[i]);
				// Each wrap of col adds an empty error placeholder for the row.
				if(col==common_diff){col=0;error_model.add("");}
				// only numbers are allowed in the length cells
				if(i>=common_diff+9&&col>1&&col<5){
					if(!lines[i].isEmpty()&&!lines[i].matches("-?\\d+(\\.\\d+)?")){
						error="Couldn't load data, wrong data format";
						break;
					}
				}
			}
			// Text shorter than 48 lines is rejected as well.
			if(lines.length<common_diff*6){
				error="Couldn't load data, wrong data format";
			}
			if(!error.equals("")){
				// On any error the lists are cleared and refilled with the defaults.
				empty();
			}
		}
		@Override
		protected void onProgressUpdate(String... progre) {
			super.onProgressUpdate(progre);
			Toast.makeText(cross_section_input.this, progre[0], Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onPostExecute(String result) {
			progress.dismiss();
			// The cells just loaded become the baseline for unsaved changes.
			Lmodel.addAll(modelstr);
			if(!error.equals("")){
				// A failed load switches the current path to the default file under /survey.
				getpath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/survey/cross_section_leveling(input).txt";
				path.setText(getpath);
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
			}
			
			job_name.setText(job);
			Strjob=job;
			surveyor.setText(sur);
			Strsurv=sur;
			BM.setText(bm);
			Strbm=bm;
			FBM.setText(fbm);
			StrFBM=fbm;
			instrument.setText(instr);
			StrInstr=instr;
			WEATHER.setText(we);
			StrWe=we;
			DATE.setText(date);
			StrDate=date;
			
			adapter_2.notifyDataSetChanged();
			// itemCount follows the loaded size, so add and remove work from the real end of the
			// grid.
			itemCount=models.size();

			// getsettings starts check_error, so it runs here once the grid is filled.
			getsettings();
			
			// Free users with saved text got the defaults instead and are offered the upgrade.
			if(!empty && !Const.subscribe)
				FileAction.sub_dlg("Oops!! you are using the free version and your previous saved file wasn't able to be opened."+"\n"+"Do you wish to open it?");
			
		}
		
	}
	/**
	 * Gives FileAction the recent-list file name and the folder, then shows its popup at the Open
	 * icon.
	 */
	class OpenFileListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(!Const.subscribe){
				FileAction.sub_dlg("This feature is locked for premium package. Do you want to unlock it?");
			}else{
				Const.internal="vlon_survey_c_input.txt";
				FileAction.pickfileDetais("/CROSS SECTION LEVELING");
				FileAction.showPopup(cross_section_input.this,open);}
		}

	}

	class SaveFileListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(!Const.subscribe){
				FileAction.sub_dlg("This feature is locked for premium package. Do you want to unlock it?");
			}else{
				saveFile();}
		}
		
	}
	/**
	 * Opens the settings screen by class name; onActivityResult reloads the settings when the
	 * result code is Const.intent_settings.
	 */
	class SettingsListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Class<?> c =null;
			try {c = Class.forName("pelraro.survey.survey_soft.main_menu_settings");} catch (ClassNotFoundException e)	 {throw new NoClassDefFoundError(e.getMessage());}
			Intent intent = new Intent(cross_section_input.this,c);
			startActivityForResult(intent,1);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
		
	}
	class UndoListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			undoRedo(true);
		}
		
	}
	class RedoListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			undoRedo(false);
		}
		
	}

		     
	/**
	 * Writes the grid to getpath in the background, as text when what is "txt" and as a
	 * spreadsheet otherwise, records the path in recent and shows the outcome; with quit set, it
	 * then closes the screen.
	 */
	private class saving extends AsyncTask<Void, Integer, Void> {
		ProgressDialog progress= new ProgressDialog(cross_section_input.this);
		String saved="Not saved",what;
		object b=new object();
		saving(String what){
			this.what=what;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage("Saving file in progress...");
			progress.setCancelable(true);
			progress.show();
		}
		private void txt(){
			try{
				// getStr builds the text and also marks the current state as saved.
				saved=FileAction.WriteFile(new File(getpath),getStr());
				get=outputBuffer.toString();
				// saved ends up holding the recent-list write result, which is what the toast
				// shows.
				saved=updateRecent(getpath);
			}catch (Exception e) {
				saved=e.getMessage();
			}
		}
		private void excel(){
			try{
				excel ex=new excel();
				ex.initialise("Cross section leveling data");
				ex.row(0);
				ex.cell("Job name: "+job_name.getText().toString(), 0);
				ex.row(1);
				ex.cell("Surveyed by: "+surveyor.getText().toString(), 0);
				ex.row(2);
				ex.cell("Bench mark: "+BM.getText().toString(), 0);
				ex.row(3);
				ex.cell("Final bench mark: "+FBM.getText().toString(), 0);
				ex.row(4);
				ex.cell("Date: "+DATE.getText().toString(), 0);
				ex.row(5);
				ex.cell("Weather: "+WEATHER.getText().toString(), 0);
				ex.row(6 );
				ex.cell("Instrument: "+instrument.getText().toString(), 0);
				// Cells start at sheet row 7, eight to a row: cell 0 lands in row 7 column 0 and
				// cell 8 in row 8 column 0.
				int r=6,c=-1;
				for(int i=0;i<models.size();i++){
					c++;if(c==common_diff){c=0;}
					if(c==0){r++;ex.row(r);}
					ex.cell(models.get(i).getName(), c);
				}
				ex.save(new File(getpath));
				saved=updateRecent(getpath);
				// Its return value is not used; the call refreshes the saved-state snapshots and
				// outputBuffer.
				getStr();
				get=outputBuffer.toString();
				
			}catch (Exception e) {
				saved=e.getMessage();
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
			if(recent==null){
				Toast.makeText(cross_section_input.this, "Yes", Toast.LENGTH_LONG).show();
			}
			Toast.makeText(cross_section_input.this, saved, Toast.LENGTH_LONG).show();
			// quit was set by the dialog shown on back press.
			if(quit){
				finish();
				overridePendingTransition(R.anim.zoom_in1, R.anim.zoom_out1);
			}
		}
		

	}

	/**
	 * Opens a picked file in the background: .txt files are read line by line and anything else as
	 * a spreadsheet. Cells are built in b while a keeps a copy of the current grid, so on failure
	 * b gets the old cells back and onPostExecute changes nothing except itemCount.
	 */
	private class readfile extends AsyncTask<String, Integer, String>{
		ProgressDialog progress=new ProgressDialog(cross_section_input.this);
		ArrayList<model>a=new ArrayList<model>();
		ArrayList<model>b=new ArrayList<model>();
		String bm,surv,job,fbm,date,we,instr,error="";
		/**
		 * Line index shared with the progress bar; it starts at -1 so the first line read is 0.
		 */
		int i=-1;
		File file;
		readfile(File file){
			this.file=file;
		}
		@Override
		protected void onPreExecute() {
			a.addAll(models);
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress.setMax(models.size()-1);
			progress.setMessage("opening file in progress...");
			progress.setCancelable(true);
			progress.show();
		}
		@Override
		protected String doInBackground(String... param) {
			try {
				readFile(file);
			} catch (Exception e) {
				e.printStackTrace();
				error="Couldn't load data, wrong data format";
			}
			return null;
		}
		private void readFile(File file){
			if(file.toString().endsWith(".txt")){
				txt();
			}
			else{
				excel(file.toString());
			}
			// Only a successful load moves the file to the front of recent.
			if(error.isEmpty()){
				updateRecent(file.toString());
			}
		}
		/**
		 * Applies the same header and cell rules as non_empty to the lines that excel.read1
		 * returns.
		 */
		private void excel(String filename){
			b.clear();
			excel ex=new excel();
			String str=ex.read1(new File(filename));
			int col=-1;
			String[] data=str.split("\n");
			error="";
			if(data[0].equals("bchat-----ulzi-----bchat")){
				data[0]="";
			}
			if(data[1].equals("bchat-----ulzi-----bchat")){
				data[1]="";
			}
			if(data[2].equals("bchat-----ulzi-----bchat")){
				data[2]="";
			}
			if(data[3].equals("bchat-----ulzi-----bchat")){
				data[3]="";
			}
			if(data[4].equals("bchat-----ulzi-----bchat")){
				data[4]="";
			}
			if(data[5].equals("bchat-----ulzi-----bchat")){
				data[5]="";
			}
			if(data[6].equals("bchat-----ulzi-----bchat")){
				data[6]="";
			}
			bm=data[2];
			surv=data[1];
			job=data[0];
			fbm=data[3];
			date=data[4];
			we=data[5];
			instr=data[6];
			for( i=7;i<data.length;i++){
				col++;
				if(data[i].equals("bchat-----ulzi-----bchat")){
					data[i]="";
				}
				b.add(new model(data[i],unselect, unerr));
				if(col==common_diff){col=0;error_model.add("");}
				if(i>=common_diff+9&&col>1&&col<5){
					if(!data[i].isEmpty()&&!data[i].matches("-?\\d+(\\.\\d+)?")){
						error="Couldn't load, wrong data format";
						break;
					}
				}
			}
			// Spreadsheet text needs at least 32 lines, more than the 25 lines the text reader
			// asks for.
			if(data.length<common_diff*4){
				error="Couldn't load data, wrong data format";
			}
			if(i<24){error="Couldn't load data, wrong data format";	}
			if(!error.isEmpty())
			{
				b.clear();
				b.addAll(a);
			}
		}
		private void txt(){
			DataInputStream in=null;
			try {
				int col=-1;
				b.clear();
				FileInputStream fstream = new FileInputStream(file);
				in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine=null;
				while ((strLine = br.readLine()) != null)   {
					i++;
					String testStr=strLine;
					if(testStr.equals("bchat-----ulzi-----bchat")){
						testStr="";
					}
					// the first seven lines hold the header fields
					if(i<7){
						if(i==0){
							job=testStr;
						}
						if(i==1){
							surv=testStr;
						}
						if(i==2){
							bm=testStr;
						}
						if(i==3){
							fbm=testStr;
						}
						if(i==4){
							date=testStr;
						}
						if(i==5){
							we=testStr;
						}
						if(i==6){
							instr=testStr;
						}
					}
					else{
						col++;
						// col is the cell's column, 0 to 7.
						if(col==common_diff){col=0;
						}
						if(i>=common_diff+9&&col>1&&col<5){
							if(!testStr.isEmpty()&&!testStr.matches("-?\\d+(\\.\\d+)?")){
								error="Couldn't load, wrong data format";
								break;
							}
						}
						b.add(new model(testStr,unselect, unerr));
					}
					publishProgress(i);
				}
				// i is the last line index, so a file of fewer than 25 lines is rejected.
				if(i<24){error="Couldn't load data, wrong data format";	}
				if(!error.isEmpty()){
					b.clear();
					b.addAll(a);}
				else
				{
					// Writes only this path into the recent file; readFile then calls
					// updateRecent, which rewrites the full list.
					FileOutputStream out=new FileOutputStream(new File(getFilesDir(),"vlon_survey_c_input.txt"));
					out.write(file.getAbsolutePath().getBytes());
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				error="Couldn't load data, "+e.getMessage();
			} finally {
				if(in!=null){
					try{in.close();}catch(IOException e){}
				}
			}
		}
		@Override
		protected void onProgressUpdate(Integer... i) {
			progress.setProgress(i[0]);
		}
		
		/**
		 * Undo entries hold cell indices of the old grid, so after a load both stacks are emptied
		 * and the selection is reset.
		 */
		private void clearUndoList(){
			pos=-1;
			posPrevUndo=-1;
			lastIndex=models.size()-1;
			posPrev=-1;
			selectionEnd=0;
			undolist.clear();
			redolist.clear();
			redo.setEnabled(false);
			redo.setAlpha(130);
			undo.setEnabled(false);
			undo.setAlpha(130);
		}
		
		@Override
		protected void onPostExecute(String result) {
			progress.dismiss();
			if(!error.isEmpty()){
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
			}else{
				models.clear();
				models.addAll(b);
				clearUndoList();
				path.setText(file.getAbsolutePath());
				getpath=file.toString();
				job_name.setText(job);
				Strjob=job;
				surveyor.setText(surv);
				Strsurv=surv;
				BM.setText(bm);
				Strbm=bm;
				FBM.setText(fbm);
				StrFBM=fbm;
				instrument.setText(instr);
				StrInstr=instr;
				WEATHER.setText(we);
				StrWe=we;
				DATE.setText(date);
				StrDate=date;
				modelstr.clear();
				// modelstr and Lmodel are rebuilt from the new cells, so the loaded file becomes
				// the baseline for unsaved changes.
				for(model m:models){modelstr.add(m.getName());}
				Lmodel.clear();
				Lmodel.addAll(modelstr);
				Toast.makeText(cross_section_input.this, "Successful", Toast.LENGTH_LONG).show();
			}
			adapter_2.notifyDataSetChanged();
			itemCount=models.size();
		}

	}

	/**
	 * Suggests a save-as path in the app's TXT folder with the current file name and a .txt
	 * ending, so survey.xls becomes CROSS SECTION LEVELING/TXT/survey.txt, and opens the savefile
	 * screen with the folder and that path.
	 */
	class TxtExportListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {

			dlg.dismiss();
			String dir = FileAction.getAppFolder()+"/CROSS SECTION LEVELING/TXT";

			String file = dir+"/"+new File(getpath).getName();
			String filefinal=file.substring(0, file.lastIndexOf("."))+".txt";
			String[]path={dir,filefinal};
			Class<?> c =null;
			try {c = Class.forName("pelraro.survey.survey_soft.savefile");} catch (ClassNotFoundException e)	 {throw new NoClassDefFoundError(e.getMessage());}
			Intent intent= new Intent(cross_section_input.this,c);
			intent.putExtra("saveAs", path);
			startActivityForResult(intent,1);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
		
	}
	/**
	 * Same as the text choice, but with the XLS folder and an .xls ending.
	 */
	class ExcelExportListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			dlg.dismiss();
			String dir = FileAction.getAppFolder()+"/CROSS SECTION LEVELING/XLS";
			String file = dir+"/"+new File(getpath).getName();
			String filefinal=file.substring(0, file.lastIndexOf("."))+".xls";
			String[]path={dir,filefinal};
			
			Class<?> c =null;
			try {c = Class.forName("pelraro.survey.survey_soft.savefile");} catch (ClassNotFoundException e)	 {throw new NoClassDefFoundError(e.getMessage());}
			Intent intent= new Intent(cross_section_input.this,c);
			intent.putExtra("saveAs", path);
			startActivityForResult(intent,1);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}

	}

	/**
	 * quit stays false, so the screen remains open after the save.
	 */
	class SaveAsDialogListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			FileAction.sub_dlg("This feature is locked. Do you want to unlock it");
			quit=false;
			export();
		}
	}

	/**
	 * Writes to the current path in the format its ending names: .txt as text, anything else as a
	 * spreadsheet.
	 */
	class SaveDialogListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			FileAction.sub_dlg("This feature is locked. Do you want to unlock it");
			quit=false;
			if(getpath.endsWith(".txt")){
				new saving("txt").execute();}
			else
				new saving("excel").execute();
		}
		
	}

	class SaveAsQuitListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(!Const.subscribe){
				FileAction.sub_dlg("This feature is locked for premium package. Do you want to unlock it?");
			}else{
				quit=true;
				export();}
		}
	}

	/**
	 * Like Save, but sets quit so saving closes the screen when it finishes.
	 */
	class SaveQuitListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(!Const.subscribe){
				FileAction.sub_dlg("This feature is locked for premium package. Do you want to unlock it?");
			}else{
				quit=true;
				if(getpath.endsWith(".txt")){
					new saving("txt").execute();
				}else
					new saving("excel").execute();}
		}
		
	}

	/**
	 * Leaves without saving.
	 */
	class QuitListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
			overridePendingTransition(R.anim.zoom_in1, R.anim.zoom_out1);
		}

	}

	class CancelDialogListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dlg.dismiss();
		}
		
	}
	/**
	 * Row output is available without a subscription.
	 */
	class ComputeRowsListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			new Compute(false).execute();
		}

	}
	/**
	 * Column output needs a subscription.
	 */
	class ComputeColumnsListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if(!Const.subscribe){
				FileAction.sub_dlg("This feature is locked for premium package. Do you want to unlock it?");
			}else{
				new Compute(true).execute();}
		}

	}

	/**
	 * Gathers what the output screen needs into computeOutput and opens that screen; its only
	 * arithmetic is the parse of the bench mark.
	 */
	private class Compute extends AsyncTask<String, Integer, String>{
		ProgressDialog progress= new ProgressDialog(cross_section_input.this);
		String error="";
		StringBuilder sb=new StringBuilder();
		/**
		 * The bench mark is parsed in doInBackground; a box that holds no number ends the task
		 * with its error shown.
		 */
		double BenchMark;
		double SBS=0.0,SFS=0.0,SIS=0.0,FRl=BenchMark,LRL=0.0,HI=0.0,Rl=FRl,s=0.0;
		int z=-1;
		String BS="",FS="",IS="",H="",D="",Rmk="";
		DecimalFormat df=new DecimalFormat("0.000");
		boolean bSig=false;
		boolean column;
		Compute(boolean column){this.column=column;}

		@Override
		protected void onPreExecute() {
			computeOutput=new ArrayList<String>();
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress.setMax(models.size());
			progress.setMessage("fetching input data");
			progress.setCancelable(true);
			progress.show();
		}
		
		@Override
		protected String doInBackground(String... param) {
			try {
				// A bench mark that is not a number throws here, so no output screen opens and the
				// message is shown instead.
				BenchMark=new Double(BM.getText().toString());
				// Fixed layout: item 0 the misclosure abbreviation, 1 the final bench mark, 2 the
				// header block, 3 the bench mark, 4 the leveling method abbreviation, then cells
				// from index 8 on, so list item 5 + k is cell 8 + k.
				computeOutput.add(ALE.getText().toString());
				computeOutput.add(FBM.getText().toString());
				
				// Row output pads each label with format; column output joins label and value with
				// the marker instead.
				if(!column){
					computeOutput.add(format("LEVEL TAKEN FOR: ",20)+job_name.getText().toString()+"  "+"\n"
							+format("DATE: ",20)+DATE.getText().toString()+"  "+"\n"
							+format("SURVEYOR: ",20)+surveyor.getText().toString()+"  "+"\n"
							+format("INSTRUMENT: ",20)+instrument.getText().toString()+"  "+"\n"
							+format("WEATHER CONDITION: ",20)+WEATHER.getText().toString());
				}
				else{
					computeOutput.add("LEVEL TAKEN FOR:"+"bchat-----ulzi-----bchat"+" "+job_name.getText().toString()+"\n"
							+"DATE:"+"bchat-----ulzi-----bchat"+" "+DATE.getText().toString()+"\n"
							+"SURVEYOR:"+"bchat-----ulzi-----bchat"+" "+surveyor.getText().toString()+"\n"
							+"INSTRUMENT:"+"bchat-----ulzi-----bchat"+" "+instrument.getText().toString()+"\n"
							+"WEATHER CONDITION:"+"bchat-----ulzi-----bchat"+" "+WEATHER.getText().toString());
				}
				
				computeOutput.add(BM.getText().toString());
				computeOutput.add(HII.getText().toString());
				
				for(int i=common_diff;i<models.size();i++)
				{
					computeOutput.add(models.get(i).getName());
				}
			} catch (Exception e) {
				error=e.getMessage();
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... i) {
			progress.setProgress(i[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			progress.dismiss();
			if(!error.isEmpty()){
				Toast.makeText(cross_section_input.this, error, Toast.LENGTH_LONG).show();
				return;
			}
			Class<?> c;
			// Columns go to cross_section_output1 and rows to cross_section_output.
			try {c = Class.forName("pelraro.survey.survey_soft.cross_section_output1");} catch (ClassNotFoundException e)	 {throw new NoClassDefFoundError(e.getMessage());}
			Intent intent = new Intent(cross_section_input.this,c);
			if(!column){
				try {c = Class.forName("pelraro.survey.survey_soft.cross_section_output");} catch (ClassNotFoundException e)	 {throw new NoClassDefFoundError(e.getMessage());}
				intent = new Intent(cross_section_input.this,c);
			}
			// The list travels under the marker string as its extra key.
			intent.putStringArrayListExtra("bchat-----ulzi-----bchat", computeOutput);
			startActivityForResult(intent,1);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
		// pads the text with spaces up to the given length
		private String format(String text,int len){
			String space="";
			int padCount=len-text.length();
			if(padCount>0){
				// The loop adds padCount + 1 spaces, so "DATE: " (6 characters) padded to 20
				// becomes 21 characters; text of 20 or more characters comes back unchanged.
				for(int sp=0;sp<=padCount;sp++){
					space+=" ";
				}
			}
			return text+space;
		}
		
	}

	/**
	 * Shows each error message in a reused row view.
	 */
	private class ErrAdapter extends ArrayAdapter<String>{

		private Context context;
		private List<String>names;
		private TextView tvname;
		ErrAdapter(Context context,List<String>names){
			super (context,R.layout.error_row_view,names);
			this.context=context; this.names=names;
		}
		
		@Override
		public View getView(int position, View mView, ViewGroup parent) {
			
			if(mView==null)
				mView=LayoutInflater.from(context).inflate(R.layout.error_row_view,null);
			tvname=(TextView)mView.findViewById(R.id.row_view_tv_error);
			tvname.setText(names.get(position));

			return(mView);
		}
		
	}
	/**
	 * Jumps to the cell named in a tapped message: that cell is painted blue, the one picked
	 * before goes back to red, and the grid scrolls toward the row.
	 */
	class ErrorItemClickListener implements AdapterView.OnItemClickListener{
		private final ListView listView;
		ErrorItemClickListener(ListView lv){
			listView = lv;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			dlg.cancel();
			String s=listView.getItemAtPosition(position).toString();
			// the message ends with "column <cell>, row <row>"
			String subt=s.substring(s.lastIndexOf("column")+6);
			// The end index uses the comma's position in the untrimmed text, minus one for the
			// leading space that trim removed. Example: subt " 12, row 3" has its comma at 3,
			// trims to "12, row 3", and substring(0, 2) gives 12.
			int Ind1=Integer.valueOf(subt.trim().substring(0,subt.indexOf(",")-1));
			int lastIndexOfRow=s.lastIndexOf(" ");
			String subr=s.substring(lastIndexOfRow).substring(1);
			// The scroll target is the row number times eight: cell 21 in row 3 scrolls to cell
			// 24.
			int Ind2=Integer.valueOf(subr)*common_diff;
			
			// prevk1 starts at 0, which this test skips.
			if(prevk1<models.size()&&prevk1>0){
				(models.get(prevk1)).setError(err);}
			(models.get(Ind1)).setError(err1);
			adapter_2.notifyDataSetChanged();
			gv.smoothScrollToPosition(Ind2);
			prevk1=Ind1;
		}
	}
	/**
	 * The watcher on txtR: when an edit really changes the selected cell's text, it stores the
	 * text in models and modelstr, reruns the check and records an undo entry.
	 */
	class ComputeTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// item keeps the text from before the change, which the undo entry stores.
			if(undos==false){
				item=s.toString();
				checkPrevTxtCnt=txtR.getSelectionEnd();
			}
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			try{
				if(pos<models.size() && posPrev<models.size()){
					// Code sets undos before it fills the box; that change is skipped and the flag
					// cleared here, as is any change that leaves the text the same.
					if(undos==false && !(item.toString().equals(s.toString()))){
						if( pos>-1){
							models.get(pos).setName(s.toString());
							modelstr.set(pos, s.toString());
							adapter_2.notifyDataSetChanged();
							if(error_handling.equals("ON")){
								new check_error().execute();
							}
							// An entry is recorded only when the cursor moved, as it does with
							// each typed or deleted character.
							if(checkPrevTxtCnt!=txtR.getSelectionEnd()){
								undo_add=0;
								selectionEnd=txtR.getSelectionEnd();
								getState();
							}
						}
					}else{undos=false;}
				}
			}catch(Exception e){}
		}

		@Override
		public void afterTextChanged(Editable s) {}
		
	}
	/**
	 * Replays up to undoSpeed entries from undolist or redolist, moving each one to the other
	 * list. Kind 0 entries restore a cell's text and selection, kind 1 removes the last row and
	 * kind 2 restores a stored row; the box text and cursor it works out are applied in
	 * onPostExecute. Both buttons are disabled while it runs.
	 */
	class UndoRedoTask extends AsyncTask<String,String,String>{
		private ProgressDialog progress;
		private final boolean isUndo;
		/**
		 * st is the cursor position and lvpos the cell to scroll to, both for onPostExecute; s is
		 * the step count.
		 */
		private int st,lvpos,s;
		private String txtRStr;
		
		private void undoClick(){
			try {
				// Steps are capped by the entries available: speed 5 with 3 entries replays 3.
				if(s>undolist.size()){
					s=undolist.size();
				}
				// undos stays true, so the setText in onPostExecute is not recorded.
				undos=true;
				for(int i=0;i<s;i++){
					// Each step takes its kind from the top entry before popping it.
					undo_add=undolist.get(undolist.size()-1).getAdd();
					normal_undoClick();
				}
			}catch(Exception e){}
		}
		private void redoCLick(){
			try{
				undos=true;
				if(s>redolist.size()){
					s=redolist.size();
				}
				for(int i=0;i<s;i++){
					undo_add=redolist.get(redolist.size()-1).getAdd();
					normal_redoClick();		
				}
			}catch(Exception e){}
		}
		private void normal_redoClick(){
			try{
				int Ind1=0;
				if(undo_add==0){
					redolist.get(redolist.size()-1).getlvPos();
					pos=redolist.get(redolist.size()-1).getSelectionPos();
					posPrev=redolist.get(redolist.size()-1).getSelectionPrevPos();
					selectionEnd=redolist.get(redolist.size()-1).getTxtSelEnd();
					// The undo entry built here holds the current text of posPrev, or of pos when
					// there is none, so undoing this redo can restore it.
					if(posPrev!=-1){
						item=models.get(posPrev).getName();
					}else{
						item=models.get(pos).getName();
					}
					undolist.add(new p_undomodel(item,pos,posPrev,undo_add,selectionEnd,pos));
					item=redolist.get(redolist.size()-1).getItem();
					if(posPrev>-1){
						models.get(posPrev).setColor(unselect);
					}
					models.get(pos).setColor(select);
					// The redone text goes into pos, which becomes the selection.
					models.get(pos).setName(item);
					modelstr.set(pos, item);
					Ind1=pos;
				}
				setUndo(Ind1,false);
				
				posPrevUndo=pos;
				redolist.remove(redolist.size()-1);
			}catch(Exception e){}
		}
		/**
		 * Undoes the top entry. For kind 0 it saves the current text of pos in a redo entry,
		 * writes the stored text back into posPrev and selects it; row entries go straight to
		 * setUndo. Then the selection moves to posPrev and the entry is popped.
		 */
		private void normal_undoClick(){
			int Ind1=0;
			if(undo_add==0){
				pos=undolist.get(undolist.size()-1).getSelectionPos();
				int getlvPos=undolist.get(undolist.size()-1).getlvPos();
				posPrev=undolist.get(undolist.size()-1).getSelectionPrevPos();
				item=models.get(pos).getName();
				selectionEnd=txtR.getSelectionEnd();
				redolist.add(new p_undomodel(item,pos,posPrev,undo_add,selectionEnd,getlvPos));
				if(undolist.size()>1){
					// The cursor comes from the entry below, which is the state being returned to.
					selectionEnd=undolist.get(undolist.size()-2).getTxtSelEnd();
				}
				models.get(pos).setColor(unselect);
				if(posPrev>-1){
					item=undolist.get(undolist.size()-1).getItem();
					Ind1=posPrev;
					if(posPrev!=pos){
						models.get(pos).setColor(unselect);
					}
					models.get(posPrev).setColor(select);
					models.get(posPrev).setName(item);
					modelstr.set(posPrev, item);
				}
				else{
					// With no previous cell only the highlight is removed; setUndo then clears the
					// box.
					Ind1=pos;
					models.get(pos).setColor(unselect);
				}
			}
			setUndo(Ind1,true);
			// After an undo nothing may be selected (-1), which the arrow keys treat as starting
			// at cell 8.
			pos=posPrev;
			posPrevUndo=pos;
			undolist.remove(undolist.size()-1);	
		}
		
		/**
		 * Prepares the box text and cursor for kind 0, clamping the cursor to the text length: a
		 * stored end of 7 on the text "12.5" gives 4. Kind 1 removes the last row and kind 2
		 * restores one.
		 */
		private void setUndo(int Ind1,boolean undoMode){
			// The flag tells the next cell tap to repair posPrevUndo or posPrev.
			if(undoMode)
				clickUndo=true;
			else
				clickRedo=true;
			if(undo_add==0){
				st=selectionEnd;
				if(posPrev >-1){
					txtRStr=item;
					if(item.length()<st){
						st=item.length();
					}
				}
				else{
					if(undoMode){
						txtRStr="";
						st=0;
					}
					else{
						txtRStr=item;
						if(item.length()<st){
							st=item.length();
						}
					}
				}
				lvpos=Ind1;
			} else if(undo_add==1){
				UndoRedoRemove(undoMode);
			}
			else{
				UndoRedoAdd(undoMode);
			}
		}
		/**
		 * Rebuilds a row stored by remove or UndoRedoRemove: the text after the last marker is cut
		 * off and the rest is split on the marker, giving pieces last cell first. With the marker
		 * written as M, cells x then y are stored as " yM xM", which split into " y" and " x";
		 * reading from the end and dropping each leading space adds x first.
		 */
		private void UndoRedoAdd(boolean undoMode){
			String textR;
			if(undoMode){
				textR=undolist.get(undolist.size()-1).getItem();
			}
			else{
				textR=redolist.get(redolist.size()-1).getItem();
			}
			if(textR.contains("bchat-----ulzi-----bchat")){
				String[]strarray=textR.substring(0,textR.lastIndexOf("bchat-----ulzi-----bchat")).split("bchat-----ulzi-----bchat");
				// itemCount grows before the loop so the loop covers the eight restored indices.
				itemCount=itemCount+common_diff;
				int dd=0;
				String rowText="";
				
				for(int i=itemCount-common_diff;i<itemCount;i++){
					dd++;
					models.add(new model(strarray[strarray.length-dd].substring(1),unselect, unerr));
					modelstr.add(strarray[strarray.length-dd].substring(1));
					// rowText is rebuilt in forward order with the same space and marker per
					// cell, and the opposite list stores it.
					rowText+=strarray[strarray.length-dd]+"bchat-----ulzi-----bchat";
				}
				item=rowText;
				if(!undoMode){
					undolist.add(new p_undomodel(item,pos,posPrev,1,selectionEnd,gv.getScrollY()));
				}else{
					redolist.add(new p_undomodel(item,pos,posPrev,1,selectionEnd,gv.getScrollY()));
				}
				// Placeholder for the restored row until the next check replaces the list.
				error_model.add("");
			}
			// Scrolls to the end, where the row came back.
			lvpos=itemCount;
		}
		/**
		 * Removes the last row and stores its cells last first, each as a space, the text and the
		 * marker, in the opposite list as kind 2, so the step can be replayed back.
		 */
		private void UndoRedoRemove(boolean undoMode){
			StringBuilder removedCells=new StringBuilder();
			int temp=itemCount-common_diff;
			for(int i=itemCount-1;i>=temp;i--){
				removedCells.append(" "+models.get(i).getName()+"bchat-----ulzi-----bchat");
				models.remove(i);
				modelstr.remove(i);
			}
			itemCount=itemCount-common_diff;
			item=removedCells.toString();
			if(undoMode){
				redolist.add(new p_undomodel(item,pos,posPrev,2,selectionEnd,gv.getScrollY()));}
			else{
				undolist.add(new p_undomodel(item,pos,posPrev,2,selectionEnd,gv.getScrollY()));}
			lvpos=itemCount;
		}
		UndoRedoTask(boolean isUndo){
			this.isUndo=isUndo;
			progress=new ProgressDialog(cross_section_input.this);
			this.txtRStr="";
		}
		
		/**
		 * true disables both buttons while the task runs; false enables each button only when its
		 * list holds entries.
		 */
		private void setUndoState(boolean mode){
			if(mode){
				undo.setEnabled(false);
				undo.setAlpha(130);
				redo.setEnabled(false);
				redo.setAlpha(130);
			}else{
				undo.setEnabled(true);
				undo.setAlpha(255);
				redo.setEnabled(true);
				redo.setAlpha(255);
				if(undolist.isEmpty()){
					undo.setEnabled(false);
					undo.setAlpha(130);
				}
				if(redolist.isEmpty()){
					redo.setEnabled(false);
					redo.setAlpha(130);
				}
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setUndoState(true);
		}

		@Override
		protected String doInBackground(String... params) {
			try{
				s=undoSpeed;
				if(isUndo)
					undoClick();
				else
					redoCLick();
				
			}catch(Exception e){return e.getMessage();}
			return null;
		}

		/**
		 * Applies the results on the UI thread: refreshes the grid, fills the box for text steps,
		 * scrolls, reruns the check and sets the buttons by which lists still hold entries.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setUndoState(false);
			try{
				adapter_2.notifyDataSetChanged();
				// undo_add is the kind of the last step replayed, so with mixed steps only a final
				// text step sets the box.
				if(undo_add==0){
					txtR.setText(txtRStr);
					txtR.setSelection(st);
					// After an undo, pos already equals posPrev, so both branches pick the current
					// cell's keyboard.
					if(isUndo)
						setInput(posPrev);
					else
						setInput(pos);
				}
				gv.smoothScrollToPosition(lvpos);
				if(error_handling.equals("ON")){
					new check_error().execute();
				}
				// A finished undo leaves redo enabled and a finished redo leaves undo enabled;
				// only the button for the list just drawn from depends on what remains in it.
				if(isUndo){
					if(undolist.isEmpty()){
						undo.setEnabled(false);
						undo.setAlpha(130);
					}
					else{
						undo.setEnabled(true);
						undo.setAlpha(255);
					}
					redo.setEnabled(true);
					redo.setAlpha(255);
				}else{
					if(redolist.isEmpty()){
						redo.setEnabled(false);
						redo.setAlpha(130);
					}
					else{
						redo.setEnabled(true);
						redo.setAlpha(255);
					}
					undo.setEnabled(true);
					undo.setAlpha(255);
				}
			}catch(Exception e){}
			// Cleared so that onDestroy has nothing to cancel.
			undoRedo=null;
		}

	}
	/**
	 * Compares every header box with its Str snapshot and modelstr with Lmodel; loads refresh
	 * both, and saves refresh them through getStr.
	 */
	@Override
	public void onBackPressed() {
		// leave directly when nothing changed since the last load or save
		if(
				(job_name.getText().toString()).equals(Strjob)&&(surveyor.getText().toString()).equals(Strsurv)&&
				(BM.getText().toString()).equals(Strbm)&&(instrument.getText().toString()).equals(StrInstr)&&
				(WEATHER.getText().toString()).equals(StrWe)&&(FBM.getText().toString()).equals(StrFBM)&&
				(DATE.getText().toString()).equals(StrDate)&& Lmodel.equals(modelstr)){
			finish();
			overridePendingTransition(R.anim.zoom_in1, R.anim.zoom_out1);
		}else{
			// Otherwise save() asks whether to save first.
			save();
		}
		
	}
	/**
	 * A running undo or redo is cancelled so that it does not update the views after the screen
	 * closes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(undoRedo!=null)
			undoRedo.cancel(true);
	}
}

/*
 * Lets the user edit forward-computation field-book text, where each traverse is a name line
 * followed by station lines holding either "station,easting,northing" or
 * "station,bearing,distance,next station". Every edit to the body saves the field's state for
 * multi-step undo and redo. When checking is on, each edit also runs a background format check
 * whose per-line marks fill a column beside the text and whose messages feed an error list dialog.
 * Compute normalises the lines and passes them to another activity, and its returned coordinates
 * can replace the text. Files are opened and saved as text or spreadsheet through a shared helper,
 * with a recent-file list kept in internal storage. The baselines get and jobget, set on load and
 * save, are compared with the live Get and JobGet on exit to decide whether to ask about saving.
 */
package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class fb_input extends Activity {
	 /**
	  * The undo watcher is attached only to the body field, while the job and surveyor watchers
	  * only rewrite their half of JobGet, so edits to those two fields are never undone and never
	  * start a check.
	  */
	 private final TextWatcher undoWatcher = new UndoWatcher(),surveyorWatcher=new SurveyorWatcher(),jobWatcher=new JobWatcher();
	 /**
	  * fromStations, eastings, northings and errorMarks are parallel arrays indexed by input line
	  * and rebuilt by each check. coords holds the fields of the line being checked. datumIndex
	  * selects an entry of the datum resource array, and undoSpeed is how many saved states one
	  * undo or redo step moves, as set by getSettings.
	  */
	 private String[] datum,coords,eastings,northings,fromStations,errorMarks;private int datumIndex,undoSpeed=0;
	/**
	 * dlg keeps the dialog shown most recently, so that its button and option listeners can
	 * dismiss it.
	 */
	private object FileAction;private AlertDialog dlg;
    private File file;
    /**
     * HorrErr shows one mark per input line ("x" or empty) beside the text, error_no shows the
     * error count and lineCount shows the number of lines.
     */
    private TextView path,HorrErr,error_no,datum_title,lineCount;
    private EditText job,surveyor,txt;
    /**
     * undos is raised just before an undo or redo restores a state, so the watcher does not record
     * the change that the restore makes. quit tells a finished save whether to close the activity.
     */
    private boolean undos,quit;private ProgressBar prg;
    /**
     * datumN and datumN1 are the lower and upper northing bounds of the selected datum, and datumE
     * and datumE1 the easting bounds; control compares coordinate lines against them.
     */
    private ImageView undo,redo,compute,get_data,format,files;private double datumN,datumN1,datumE,datumE1;
    /**
     * undolist and redolist are stacks of saved EditText states with the newest last. A new edit
     * clears redolist, while undo and redo move states between the two lists.
     */
    List<Parcelable> stateList;private ArrayList<Parcelable> undolist,redolist;private LinearLayout menu,Lerror;
    /**
     * get and jobget are the body and the job/surveyor pair as they stood at the last load or
     * save, while Get and JobGet track the current values. recent is the recent-file list with the
     * newest entry first.
     */
    SpannableStringBuilder sb;private ArrayList<String> recent;String get,jobget,file_name;private List<String> errorList;
    // i is the line index shared by the error check and the error list scrolling
    int errorHandling,traverseLimit,i;String Get,readfile,JobGet;
    /**
     * ScrollColor gives the whole word a green background span; an empty mark yields a zero-length
     * span, so nothing shows.
     */
    private String getpath,coordinate;String[] lines;private Spannable ScrollColor(String word){
		Spannable spannable=new SpannableString(word);
		spannable.setSpan(new BackgroundColorSpan(Color.GREEN), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}private ImageView   open,save;@Override protected void onCreate(Bundle savedInstanceState) {
				ADRTLogCatReader.onContext( this, "com.aide.ui" ) ;super.onCreate(savedInstanceState);
		// The soft keyboard stays hidden when the screen opens, until the user taps the text.
		setContentView(R.layout.input);getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// openFileFB.txt marks that the help has been shown. While it is missing, the help opens
		// and the file is created, and if creation fails the help simply shows again at the next
		// start.
		File f=new File(this.getFilesDir(),"openFileFB.txt");
		if(!f.exists()){help();		try {
					// The path label is set to one line with a marquee, so a long path scrolls
					// instead of wrapping.
					f.createNewFile();	} catch (IOException e) {}}txt=(EditText)findViewById(R.id.txt);txt.setTypeface(Typeface.MONOSPACE);job=(EditText)findViewById(R.id.Job_Name);surveyor=(EditText)findViewById(R.id.surveyed);		path=(TextView)findViewById(R.id.path);path.setEllipsize(TextUtils.TruncateAt.MARQUEE);path.setSingleLine(true);path.setSelected(true);ImageView help;((TextView)findViewById(R.id.plg)).setText("FORWARD COMPUTATION");
		// Throughout this activity a button is dimmed to alpha 130 when disabled and set to 255
		// when enabled; undo starts disabled because no state has been saved yet.
		undo=(ImageView)findViewById(R.id.undo);undo.setEnabled(false);undo.setAlpha(130);redo=(ImageView)findViewById(R.id.redo);undolist=new ArrayList<Parcelable>();redolist=new ArrayList<Parcelable>();HorrErr=(TextView)findViewById(R.id.HorrErr);error_no=(TextView)findViewById(R.id.error_no);datum_title=(TextView)findViewById(R.id.datum_title);	prg=(ProgressBar)findViewById(R.id.prg);lineCount=(TextView)findViewById(R.id.lineCnt);
		// getSettings runs before initialise, so the check mode, undo speed and datum bounds are
		// in place before the file text is set and first checked. showSubMenu hides the submenu
		// because submenuState starts at 0.
		Lerror=(LinearLayout)findViewById(R.id.error);menu=(LinearLayout)findViewById(R.id.menu);compute=(ImageView)findViewById(R.id.compute);get_data=(ImageView)findViewById(R.id.get_data);FileAction=new object();FileAction.initialise(fb_input.this);		getSettings();showError();showSubMenu();initialise(coordinate);files=(ImageView)findViewById(R.id.file_action);		files.setOnClickListener(new SubMenuToggleListener());compute.setOnClickListener(new ComputeClickListener());
		// The variable help is reused for the back button and then the help button. Undo and redo
		// each get a click, a long click and a touch listener: a long press starts repeating steps
		// and lifting the finger stops them.
		help=(ImageView)findViewById(R.id.activity_back);help.setOnClickListener(new BackClickListener());help=(ImageView)findViewById(R.id.help);help.setOnClickListener(new HelpClickListener());undo.setOnClickListener(new UndoClickListener());redo.setOnClickListener(new RedoClickListener());redo.setOnLongClickListener(new RedoLongClickListener());		redo.setOnTouchListener(new RedoTouchListener());undo.setOnTouchListener(new UndoTouchListener());undo.setOnLongClickListener(new UndoLongClickListener());	}class UndoWatcher implements TextWatcher{	@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			// Saves the field's state before every change except the one made by an undo or redo
			// restore. The flag is cleared at once, so the next real edit is recorded.
			if(undos){undos=false;}else{getState();}}@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {}	public void afterTextChanged(Editable edit) {
		// Each finished edit re-splits the lines and, when checking is on, starts a fresh
		// ErrorCheck.
		TextChange();}}private void initialise(String bchat) {try {recent=getIntent().getStringArrayListExtra("recent");
				// the intent list "recent" has "false" first when the last saved file was an excel
				// document, and that flag is taken off the list; its last entry is the file to open, as path, job, surveyor and body
				// joined by newlines, e.g. "/x/a.txt\nJob\nSurv\nT1\n..." gives path "/x/a.txt",
				// job "Job", surveyor "Surv" and body "T1\n...", and that entry is taken off the
				// list
				if(recent.get(0).equals("false")){FileAction.sub_dlg("Your recent saved file was an excel document and reading of this document is locked for premium package. Do you want to unlock it?");}recent.remove(0);
		// The undo watcher is attached before the body is set, so the loaded text is saved as the
		// first undo state; that state is the floor below which undo cannot go.
		String backupInfo=recent.get(recent.size()-1);recent.remove(recent.get(recent.size()-1));getpath=backupInfo.substring(0,backupInfo.indexOf("\n"));path.setText(getpath);txt.addTextChangedListener(undoWatcher);
			 // If nothing follows the path, job and surveyor stay untouched and the body comes out
			 // empty. setJobName builds JobGet before the job and surveyor watchers are attached,
			 // because those watchers split JobGet and need both of its parts.
			 if(!backupInfo.substring(backupInfo.indexOf("\n")+1).isEmpty()){backupInfo=backupInfo.substring(backupInfo.indexOf("\n")+1);job.setText((backupInfo.substring(0,backupInfo.indexOf("\n"))).trim());backupInfo=backupInfo.substring(backupInfo.indexOf("\n")+1);surveyor.setText((backupInfo.substring(0,backupInfo.indexOf("\n"))).trim());}setJobName();jobget=JobGet;backupInfo=backupInfo.substring(backupInfo.indexOf("\n")+1);txt.setText(backupInfo);this.get=txt.getText().toString();job.addTextChangedListener(jobWatcher);surveyor.addTextChangedListener(surveyorWatcher);}catch(Exception e){Toast.makeText(this, "Ini: "+e.getMessage(), Toast.LENGTH_LONG).show();
		// a short entry stops before the baselines are taken; they take what the fields show
		setJobName();jobget=JobGet;get=txt.getText().toString();}}private void adj_dlg(Intent data) {if(Const.subscribe){coordinate=data.getStringExtra("coordinate");}AlertDialog.Builder builder = new AlertDialog.Builder(fb_input.this);
		// adj_dlg keeps the returned coordinates only when Const.subscribe is set. Here "Replace"
		// is the negative button and "Cancel" the positive one. onActivityResult chooses what to
		// do from resultCode, not from requestCode.
		builder.setMessage("At least a traverse is adjusted."+"\n"+"Do you want to replace existing traverse(s)?");builder.setNegativeButton("Replace",new ReplaceTraverseListener());	builder.setPositiveButton("Cancel", new CancelAdjustListener());		dlg = builder.create();dlg.show();}@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {		switch (resultCode) {case Const.intent_settings:	getSettings();break;
		// The recent-file screen returns its list with the chosen path first, and that path is
		// opened in the background.
		case Const.INTENT_RECENT:recent=data.getStringArrayListExtra("recent_file");getpath=recent.get(0);path.setText(getpath);new readRecentFile().execute();break;
		// Result code 2 carries a picked file path, which is opened the same way as a recent file.
		case 2:getpath=data.getStringExtra("pickfile");path.setText(getpath);new readRecentFile().execute();	break;
		// Save-as results make the chosen path the current file before saving, so the spreadsheet
		// writer derives its names from the new path.
		case Const.INTENT_SAVEEXCELAS:String savePath=data.getStringExtra("saveAs");path.setText(savePath);getpath=savePath;new saving("excel").execute();	break;
		case Const.INTENT_SAVETXTAS:savePath=data.getStringExtra("saveAs");path.setText(savePath);getpath=savePath;new saving("txt").execute();		break;case Const.INTENT_COORDINATE:adj_dlg( data);	break;		}}private class readRecentFile extends AsyncTask<Void, Void, Void> {
		/**
		 * sb first gathers the recent list for writing and is then reset to gather the opened
		 * file's contents.
		 */
		ProgressDialog progress = new ProgressDialog(fb_input.this);String note,error="";StringBuilder sb = new StringBuilder();
		@Override protected void onPreExecute() {
			super.onPreExecute();progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);progress.setMessage("opening file in progress");progress.setCancelable(true);progress.show();}	@Override protected Void doInBackground(Void... params) {
					// Moves getpath to the front of the recent list, dropping its earlier copy.
					// For example, [b, a, c] becomes [a, b, c] when a is opened. Breaking right
					// after the removal stops the loop over the changed list, and a 201st entry
					// drops the oldest one.
					for(String rec:recent){if(rec.equals(getpath)){recent.remove(rec);break;}}	recent.add(0,getpath);if(recent.size()>200){recent.remove(recent.size()-1);}for(String rec:recent){sb.append(rec+"\n");}
					// The recent list is stored one path per line.
					FileAction.WriteFile(new File(getFilesDir(),"vlon_survey_fb_input.txt"), sb.toString());sb=new StringBuilder();file=new File(getpath);
						// A path ending in ".txt" is read as plain text; any other path is read
						// through the spreadsheet reader.
						if(getpath.endsWith(".txt")){sb.append(FileAction.ReadFile(file));}else{sb.append(new excel().read(file));}return null;}@Override
					protected void onPostExecute(Void result) {super.onPostExecute(result);progress.dismiss();try{path.setText(getpath);get=sb.toString().trim();	get=sb.toString().substring(0,sb.toString().indexOf("\n")+1);sb.replace(0, get.length(), "");job.setText(get.trim());get=sb.toString().substring(0,sb.toString().indexOf("\n")+1);sb.replace(0, get.length(), "");surveyor.setText(get.trim());get=sb.toString();String jobName=job.getText().toString(),surveyorName=surveyor.getText().toString();
					// An empty name becomes a single space, so that splitting JobGet on the
					// separator always gives two parts. For example, job "A" with no surveyor
					// gives "A", the separator, then " ". Both baselines are set equal, so the
					// file just opened counts as unchanged.
					if(jobName.isEmpty()){jobName=" ";}if(surveyorName.isEmpty()){surveyorName=" ";}jobget=jobName+"bchat-----ulzi-----bchat"+surveyorName;JobGet=jobget;
					// get holds the body before setText. setText then sets Get from the field
					// through TextChange, so the two match right after opening and leaving asks
					// nothing. Any parse failure ends in a generic toast.
					txt.setText(get);}catch (Exception e) {Toast.makeText(fb_input.this, "Application error", Toast.LENGTH_LONG).show();}}}private void getState() {try{
		// A state is added only while the stack holds other than 100 entries; since it starts
		// empty and grows by one, it stops at 100. Undo is enabled only when an earlier state
		// already exists, so the very first saved state cannot be undone past.
		if(undolist.size()!=100){	redolist.clear();redo.setEnabled(false);redo.setAlpha(130);	if(undolist.size()>0){undo.setEnabled(true);undo.setAlpha(255);}else{undo.setEnabled(false);undo.setAlpha(130);}undolist.add(txt.onSaveInstanceState());}}catch(Exception e){Toast.makeText(getApplicationContext(), "unexpected error", Toast.LENGTH_LONG).show();}
		}class RedoWatcher implements TextWatcher{@Override public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		if(undos){undos=false;}else{redoLick();}}@Override public void onTextChanged(CharSequence s, int start, int before,int count) {}@Override
			public void afterTextChanged(Editable edit) {TextChange();}}private void redoLick() {
				// redoLick mirrors undoClick. k is the configured step size, limited to the number
				// of redo states available.
				try{undos=true;	int k=undoSpeed;undo.setEnabled(true);undo.setAlpha(255);
				// The current state and the k-1 newest redo states move onto the undo stack. For
				// example, with 4 redo states and k of 2, undo receives the current state and redo
				// entry 3.
				if(k>redolist.size()){k=redolist.size();}undolist.add(txt.onSaveInstanceState());for(int i=1;i<k;i++){undolist.add(redolist.get(redolist.size()-i));}
				// The field is restored to redo entry size-k, and the top k redo entries are then
				// removed. In the example, entry 2 is restored and 2 entries remain.
				txt.onRestoreInstanceState(redolist.get(redolist.size()-k));redolist.removeAll(redolist.subList(redolist.size()-k,redolist.size()));
				// Redo stays enabled only while more redo states are left.
				if(redolist.isEmpty()){redo.setEnabled(false);redo.setAlpha(130);}else{redo.setEnabled(true);redo.setAlpha(255);}undo.setEnabled(true);undo.setAlpha(255);
				}catch(Exception e){Toast.makeText(fb_input.this, e.getMessage(), Toast.LENGTH_LONG).show();}}private void undoClick() {
					// k is limited to one less than the stack size, so the oldest state is never
					// moved off. For example, with 5 states and a step of 3, k stays 3; the
					// current state and undo entries 4 and 3 go to redo.
					try{undos=true;int k=undoSpeed;if(k>undolist.size()-1){k=undolist.size()-1;}redolist.add(txt.onSaveInstanceState());for(int i=1;i<k;i++){redolist.add(undolist.get(undolist.size()-i));}
					// The field is restored to undo entry size-k, here entry 2, and the top k
					// entries are removed, which leaves 2 states.
					txt.onRestoreInstanceState(undolist.get(undolist.size()-k));undolist.removeAll(undolist.subList(undolist.size()-k,undolist.size()));
					// With fewer than two states left there is nothing earlier to go back to, so
					// undo is disabled; redo always has the state just saved.
					if(undolist.size()<2){undo.setEnabled(false);undo.setAlpha(130);	}else{undo.setEnabled(true);undo.setAlpha(255);}redo.setEnabled(true); redo.setAlpha(255);
					}catch(Exception e){	Toast.makeText(fb_input.this, e.getMessage(), Toast.LENGTH_LONG).show();	}	}private void setJobName() {File f=new File(getFilesDir(),"job_title.txt");
						// JobGet holds the job title and the surveyor joined by a fixed separator
						String  job=this.job.getText().toString(),surveyor=this.surveyor.getText().toString();if(job.isEmpty()){job=" ";}if(surveyor.isEmpty()){surveyor=" ";}JobGet=job+"bchat-----ulzi-----bchat"+surveyor;
						// Writes a title file with the date, job and surveyor. The year is the
						// years-since-1900 value with its first digit removed, which leaves two
						// digits while that value has three.
						Date d=new Date();String year=d.getYear()+"";year=year.substring(1);FileAction.WriteFile(f,"DATE: ".concat(d.getDate()+"-")+((d.getMonth()+1)+"-"+year+"  "+"\n"+"TRAVERSE TITLE: "+job+"\n"+"SURVEYOR: "+surveyor));}class UndoTouchListener implements View.OnTouchListener{
				/**
				 * Lifting the finger clears move, which stops the repeating undo started by a long
				 * press.
				 */
				@Override
					public boolean onTouch(View v, MotionEvent event) {				if(event.getAction()==MotionEvent.ACTION_UP){	move=false;}return false;}
					}class UndoLongClickListener implements View.OnLongClickListener{@Override
					public boolean onLongClick(View v) {
						// When Const.subscribe is false, the billing check runs and the long press
						// is consumed; otherwise repetition starts on the handler, stepping
						// backwards.
						if(!Const.subscribe){FileAction.checkSub(fb_input.this, "billing");return true;}move=true;		repeatUpdateHandler.post(new RepetitiveUpdater(true));return false;}}class RedoLongClickListener implements View.OnLongClickListener{@Override
					public boolean onLongClick(View v) {
						// Same as the undo long press, but the repetition steps forwards through
						// redo.
						if(!Const.subscribe){FileAction.checkSub(fb_input.this, "billing");return true;}move=true;		repeatUpdateHandler.post(new RepetitiveUpdater(false));return false;}}private void getSettings() {
							// The check-mode file holds an integer, and 0, the value written on
							// first use, turns the per-edit format check on.
							File f=new File(getFilesDir(),"String_error_handling.txt");if(!f.exists()){FileAction.WriteFile(f, "0");errorHandling=0;}else{errorHandling=new Integer(FileAction.ReadFile(f));}
							// The undo-speed file holds an index into Const.undo_speed. When the
							// file is first created, "0" is stored but undoSpeed is set directly
							// to 1, and the toast only appears when the file already exists.
							f=new File(getFilesDir(),"undo_speed.txt");if(!f.exists()){FileAction.WriteFile(f, "0");undoSpeed=1;}else{undoSpeed=new Integer(Const.undo_speed[new Integer(FileAction.ReadFile(f))]);
							Toast.makeText(this,"Undo/Redo set to be ".concat(undoSpeed+""), Toast.LENGTH_LONG).show();}
							// The datum entry is split on "bc-ul-bc": part 0 and part 1 form the
							// title, part 3 holds "min,max" eastings and part 4 holds "min,max"
							// northings.
							f=new File(getFilesDir(),"vlon_survey_datum_setting.txt");if(!f.exists()){FileAction.WriteFile(f, new Integer(0).toString());datumIndex=0;	}else{datumIndex= new Integer(FileAction.ReadFile(f));  }datum=this.getResources().getStringArray(R.array.datumDetails)[datumIndex].split("bc-ul-bc");
							// Entries with three parts or fewer carry no bounds, so no
							// out-of-bounds check is made; getDatumLimit then applies the bounds
							// and re-runs the check.
							datum_title.setText(datum[1]+" ("+datum[0]+")");if(datum.length<=3){Toast.makeText(this, "No boundary projection error check", Toast.LENGTH_LONG).show();}getDatumLimit();}private void help() {
							// Builds the help dialog from a layout and fills it with usage text
							// and sample traverses.
							AlertDialog dialog = new AlertDialog.Builder(fb_input.this).create();LayoutInflater inflate = getLayoutInflater();View view = inflate.inflate(R.layout.help_parameter_dialog, null);TextView Help=(TextView) view.findViewById(R.id.tv_help);Help.setText("The Action Menu Bar in this activity has two icons, the compute and more icon respectively. The compute icon computes the input data while the more icon shows another menu bar beneath it which contains GPS, Open, Save, Share, Settings and Help icon respectively. An error sign is normally displayed on top of the text field and beside the line of input field for each error occurance."+
							"\n"+"To get started, you will arrange the data such that for every traverse, a plot name(contains no comma) will be written on top of it's coordinates."+
							"\n"+"An illustration is shown below for two plots/traverse in a given layout. The first traverse is reference to 3 controls while the other is not."+

							"\n\n"+"Traverse two"+
							"\n"+"<c> Ctrl 1,507680.135,157560.210"+
							"\n"+"<c> Ctrl 2,507660.135,157540.210"+
							"\n"+"<c> Ctrl 3,507640.135,157580.210"+
							"\n"+"<c> Ctrl 3,357 02 50,26.537,Stn 1"+
							"\n"+"Stn 1,025 52 42,26.046,Stn 2"+
							"\n"+"Stn 2,034 48 00,36.521,Stn 3"+
							"\n"+"Stn 3,123 41 24,36.056,Stn 4"+
							"\n"+"Stn 4,171 52 11,70.711,Stn 5"+
							"\n"+"Stn 5,252 09 46,32.402,Ctrl 1"+

							"\n"+"Traverse three"+
							"\n"+"Stn 1,507680.135,157560.210"+
							"\n"+"Stn 1,025 52 42,26.046,Stn 2"+
							"\n"+"Stn 2,034 48 00,36.521,Stn 3"+
							"\n"+"Stn 3,123 41 24,36.056,Stn 4"+
							"\n"+"Stn 4,171 52 11,70.711,Stn 5"+
							"\n"+"Stn 5,252 09 46,32.402,Stn 1"+
							
							"\n\n"+"The app works with two different bearing format (Degree:Minute:Second and/or Decimal degree in the same input e.g"+

							"\n\n"+"Traverse one"+
							"\n"+"Stn 1,507680.135,157560.210"+
							"\n"+"Stn 1,025 52 42,26.046,Stn 2"+
							"\n"+"Stn 2,34.48657,36.521,Stn 3"+
							"\n"+"Stn 3,123.4123,36.056,Stn 4"+
							"\n"+"Stn 4,171 52 11,70.711,Stn 5"+
							"\n"+"Stn 5,252 09 46,32.402,Stn 1"+
							
							"\n\n"+"Inorder to produce the plot of the traverse, coordinates must be reference to at least one station or control with a known coordinate."+
							"\n"+"This means before inputing distance and bearing of unknown coordinate, you must show the bearing and distance of the station/control with known coordinate connecting to unknown coordinate."+
							"\n"+"This helps the App to convert bearings and distances to coordinates and also shows that measurement of bearing and distance started from a known point.");
							dialog.setView(view);dialog.show();		}class HelpClickListener implements View.OnClickListener{
								@Override
									public void onClick(View v) {help();}}private void getDatumLimit() {
										// Bounds are parsed only when checking is on and the datum
										// has them. Otherwise the fields keep their earlier
										// values, but control tests datum.length before reporting
										// any bound error.
										if(errorHandling==0){	if(datum.length>3){String boundsE[]=datum[3].split(","),boundsN[]=datum[4].split(",");datumN=new Double(boundsN[0]);datumN1=new Double(boundsN[1]);datumE=new Double(boundsE[0]);datumE1=new Double(boundsE[1]);}	
										// With checking off, TextChange still refreshes the lines
										// but starts no check, so the panel and the marks are
										// cleared here and compute is enabled by hand.
										TextChange();
										}else{TextChange();Lerror.setVisibility(View.GONE);HorrErr.setText("");compute.setEnabled(true);compute.setAlpha(255);get_data.setEnabled(true);get_data.setAlpha(255);}	}class SubMenuToggleListener implements View.OnClickListener{
											/**
											 * Flips submenuState between 0 and 1, so each press
											 * shows or hides the submenu.
											 */
											@Override
											public void onClick(View v) {submenuState+=1;if(submenuState>1){submenuState=0;}showSubMenu();	}}class OpenClickListener implements View.OnClickListener{
												/**
												 * Const.internal is set to the recent-list file name
												 * before the open popup is shown, anchored at the
												 * open icon.
												 */
												@Override
												public void onClick(View v) {if(!Const.subscribe){FileAction.checkSub(fb_input.this, "billing");return;}Const.internal="vlon_survey_fb_input.txt";	FileAction.pickfileDetais("/FORWARD COMPUTATION");FileAction.showPopup(fb_input.this,open);}}class SaveClickListener implements View.OnClickListener{
													@Override
													public void onClick(View v) {if(!Const.subscribe){FileAction.checkSub(fb_input.this, "billing");return;}saveFile();		}	}class ShareClickListener implements View.OnClickListener{
														/**
														 * The share type follows the current path: ".txt" is
														 * sent as plain text and anything else as a
														 * spreadsheet.
														 */
														@Override
														public void onClick(View v) {if(!Const.subscribe){FileAction.checkSub(fb_input.this, "billing");return;}if(getpath.endsWith(".txt")){FileAction.share(fb_input.this, "text/plain", new File(getpath));}else{FileAction.share(fb_input.this, "application/vnd.ms-excel", new File(getpath));}}	}class SettingsClickListener implements View.OnClickListener{
															/**
															 * Settings opens with request code 1, and its result
															 * code makes onActivityResult reload the settings.
															 */
															@Override
															public void onClick(View v) {Intent i = new Intent(fb_input.this, 				    main_menu_settings.class);startActivityForResult(i, 1);overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);}}
														// checks every input line for format errors and marks the faulty lines
														private class ErrorCheck extends AsyncTask<String, Integer, String>{int s;
														/**
														 * s counts the bearing lines of the current traverse
														 * and is reset at each name line. prev is set once a
														 * bearing line has followed a coordinate line. error
														 * holds the last message found for the current line,
														 * so only that one is listed.
														 */
														boolean prev=false;String error="";
														// the check works on its own copy of the lines and
														// builds its own marks and list, handed to the screen in
														// onPostExecute, so a later check or the open error list
														// never reads them half built
														SpannableStringBuilder sb;List<String> errorList;String[] errorMarks,lines=fb_input.this.lines;int i;boolean showError;
														/**
														 * Compute stays disabled while the check runs;
														 * showError enables it again only when no error was
														 * found.
														 */
														protected void onPreExecute() {compute.setEnabled(false);compute.setAlpha(130);prg.setMax(lines.length);		}
														protected String doInBackground(String... arg0) {
														// fromStations, eastings and northings are the
														// activity's own arrays, so the check writes them
														// directly, while the marks and the list go into the
														// task's copies.
														try{ sb=new SpannableStringBuilder();errorList=new ArrayList<String>();showError=false;int commaCount=0,noneCommaCount=0;fromStations=new String[lines.length];eastings=new String[lines.length];northings=new String[lines.length];errorMarks=new String[lines.length];
														// Empty text returns before any line is checked, so
														// showError stays false and compute is enabled
														// again.
														if(txt.getText().toString().trim().equals("")){return null;}String separator="";
														
														// A mark already set by the previous line's
														// duplicate test is kept; only an unset slot becomes
														// empty.
														for(i=0;i<lines.length;i++){		if(errorMarks[i]==null){errorMarks[i]="";}error="";
														// A blank line anywhere inside the trimmed text is
														// marked as an error.
														if(lines[i].trim().equals("")){error="Space should not be seen above, below or between lines of coordinates."+"\n"+"Check at line #"+(i+1);errorMarks[i]="x";showError=true;}else{
														if(i==0&&lines[i].contains(",")){error="The first line should start with a traverse name."+"\n"+"Check at line #"+(i+1);errorMarks[i]="x";showError=true;	}
														if(lines[i].contains(",")){commaCount++;noneCommaCount=0;if(i<lines.length-1&&lines[i].equals(lines[i+1])){error="Data lines shouldn't be duplicated."+"\n"+"Check at line #"+(i+2);errorMarks[i+1]="x"; showError=true;}
														// The first data line after a name goes to control.
														// A later line whose station equals the previous
														// line's station goes to control_brg, and any other
														// line goes to control. A name line is an error when
														// it follows another name line, ends a traverse
														// whose last line lacks four fields, or is the last
														// line.
														coords=lines[i].split(",");fromStations[i]=coords[0];if(commaCount==1){control(commaCount);}else{if(!lines[i-1].trim().equals("")){if(fromStations[i].equals(fromStations[i-1])){control_brg(commaCount);}else{control(commaCount);}}	}} else{if(noneCommaCount>0&&!lines[i-1].contains(",")){error="A traverse name should only occupy one line."+"\n"+"Check at line #"+i;errorMarks[i-1]="x";showError=true;}	if(i>0&&lines[i-1].contains(",")&&lines[i-1].split(",").length!=4){ showError=true;error="A coordinate line shouldn't end a traverse line."+"\n"+"Check at line #"+i;errorMarks[i-1]="x";}if(i==lines.length-1&&noneCommaCount==0){error="Coordinates, distances and bearings should be written below this traverse."+"\n"+"Check at line #"+(i+1);errorMarks[i]="x";showError=true;  }noneCommaCount++;commaCount=0;prev=false;s=0;	}}if(!error.equals("")){errorList.add(error);                    }publishProgress(i);
														}
														// the marks are joined once all lines are checked, as a check may mark the line
														// before or after the current one
														for(i=0;i<lines.length;i++){sb.append(separator+errorMarks[i]);separator="\n";}				}catch(Exception e){showError=true;return e.getMessage();}return null;}private void control(int commaCount) {
															// control expects a three-field coordinate line,
															// hands a four-field line to getStnError, and
															// reports any other count.
															if(coords.length!=3){if( coords.length!=4){error="Two commas are needed to demarcate line of coordinate i.e 'Station,Easting,Northing'."+"\n"+"e.g Stn 1,507745.868,158890.667"+"\n"+"Check at line #"+ (i+1); errorMarks[i]="x";showError=true;	}else{getStnError(commaCount);}	}else{fromStations[i]=coords[0].trim();eastings[i]=coords[1].trim();northings[i]=coords[2].trim();
															// Two successive coordinate lines in one traverse
															// with the same easting and northing are marked.
															if(commaCount>1&&!lines[i-1].trim().isEmpty()&&eastings[i].equals(eastings[i-1])&&northings[i].equals(northings[i-1])){showError=true;error="Successive easting and northing are duplicated."+"\n"+"Check at line #"+(i+1);errorMarks[i]="x";}
															// When the last line is a coordinate line and no
															// bearing line came since the name, the traverse
															// lacks observations.
															if(s==0&&i==lines.length-1){	error="Bearing and distance should end the last line of a traverse after referencing from coordinate line(s)."+"\n"+"Check at line #"+(i+1);errorMarks[i]="x";showError=true;}
															// Both values must match an optional minus, digits
															// and an optional fraction, so "1e5" or ".5" is
															// rejected.
															if(!eastings[i].matches("-?\\d+(\\.\\d+)?")){showError=true;error="Non numerical character(s) found at easting coordinate."+"\n"+"Check at line #"+(i+1);errorMarks[i]="x";}if(!northings[i].matches("-?\\d+(\\.\\d+)?")){showError=true;error="Non numerical character(s) found at northing coordinate."+"\n"+"Check at line #"+(i+1);errorMarks[i]="x";}
															// The bound tests run only when both values are
															// numeric; the easting must lie within [datumE,
															// datumE1] and the northing within [datumN,
															// datumN1].
															if(!eastings[i].trim().matches("-?\\d+(\\.\\d+)?")||!northings[i].matches("-?\\d+(\\.\\d+)?")){return;}if( !((datumE<=(new Double(eastings[i]))&&(datumE1>=(new Double(eastings[i]))) ))&&datum.length>3    ){showError=true;error="Coordinates specified are out of bounds."+"\n"+datum[1]+" is defined for Easting from "+datumE+"m to "+datumE1+"m"	+"\n"+"Check at line #"+(i+1);errorMarks[i]="x";
															}if(datumN>(new Double(northings[i].trim()))||datumN1<(new Double(northings[i].trim()))  ){	if(datum.length>3){showError=true;error="Coordinates specified are out of bounds."+"\n"+datum[1]+" is defined for Northing from "+datumN	+"m to "+datumN1+"m"+"\n"+"Check at line #"+(i+1);errorMarks[i]="x";	}}}	}
															private void getStnError(int commaCount) {
																// A four-field line cannot be the first data line.
																// The first bearing line after coordinate lines must
																// repeat the previous station. For example, "A,1,2"
																// then "A,10 0 0,5,B" passes and sets prev, so later
																// bearing lines skip this test.
																if(coords.length==4){fromStations[i]=coords[0].trim();eastings[i]=coords[1].trim();northings[i]=coords[2].trim();if(commaCount==1){error="The first line should be a coordinate line."+"\n"+"Check at line #"+(i+1);errorMarks[i]="x";showError=true;}else{if(!lines[i].trim().equals("") &&commaCount>1){if(!prev&&!fromStations[i-1].equals(fromStations[i])){	error="First distance and bearing line should duplicate the previous station name ''"+
																fromStations[i-1]+"'' as a reference point for observation."+"\n"+"Check at line #"+(i+1);errorMarks[i]="x";showError=true;}if(lines[i-1].split(",").length==3){prev=true;}	}
																// A bearing containing a space is read as degree,
																// minute and second. For example, "025 52 42"
																// passes, while "025 52" fails for having two parts.
																// The degree must lie in 0 to 359 and the minute
																// must not exceed 59.
																if(eastings[i].contains(" ")){String p[]=eastings[i].trim().split(" ");if(p.length!=3){error="Improper bearing format. Both degree, minute and second must be shown e.g 20 30 50 or 11 54 12.757."+"\n"+"Check at line #"+(i+1);errorMarks[i]="x";showError=true;}else{if(!p[0].matches("-?\\d+")&&!p[0].startsWith("-")){error="Improper bearing format. Degree should be a positive whole number."+"\n"+"Check at line #"+(i+1);errorMarks[i]="x";showError=true;}else if(new Integer(p[0])<0 || new Integer(p[0])>359){error="Improper bearing format. Survey soft can't accept any degree that doesn't fall within [0°-359°]."+"\n"+"Check at line #"+(i+1);errorMarks[i]="x";showError=true;	}	if(!p[1].matches("-?\\d+")&&!p[1].startsWith("-")){error="Improper bearing format. Minute should be a positive whole number."+"\n"+"Check at line #"+(i+1);errorMarks[i]="x";showError=true;	}else if(new Integer(p[1])>59){error="Improper bearing format Minute should not exceed 59."+"\n"+"Check at line #"+(i+1);errorMarks[i]="x";showError=true;}
																// Seconds may carry a fraction but must not exceed
																// 59, so "11 54 59.5" is marked.
																if(!p[2].matches("-?\\d+(\\.\\d+)?")&&!p[2].startsWith("-")){error="Improper bearing format. Second should be a positive number."+"\n"+"Check at line #"+(i+1);errorMarks[i]="x";showError=true;	}
																else if(new Double(p[2])>59){error="Improper bearing format. Second should not exceed 59."+"\n"+"Check at line #"+(i+1);errorMarks[i]="x";showError=true;}	}	}else if(!eastings[i].matches("-?\\d+(\\.\\d+)?")){showError=true;error="Non numerical character(s) found at bearing."+"\n"+"Check at line #"+(i+1);errorMarks[i]="x";}
																// The distance in the third field must be a plain
																// number.
																if(!northings[i].matches("-?\\d+(\\.\\d+)?")){showError=true;error="Non numerical character(s) found at distance."+"\n"+"Check at line #"+(i+1);errorMarks[i]="x";	}	}	}
																}private void control_brg(int commaCount) {if(coords.length!=4){error="This is a bearing and distance line since subsequent station names are duplicated therefore three commas are needed to demarcate this line."+"\n"+"e.g Stn 1,030 45 45,65.768,Stn 2 OR Stn 1,30.578,65.768,Stn 2"+"\n"+"Check at line #"+(i+1); errorMarks[i]="x";showError=true;}else{
																	// the progress bar shows the check's line index;
																	// onPostExecute shows an exception message as a
																	// toast, then the marks and the error panel
																	s++;fromStations[i]=coords[0].trim();eastings[i]=coords[1].trim();northings[i]=coords[2].trim();getStnError(commaCount);} }protected void onProgressUpdate(Integer... values) {prg.setProgress(i);}protected void onPostExecute(String result){fb_input.this.errorList=errorList;fb_input.this.errorMarks=errorMarks;fb_input.this.showError=showError;if(result!=null){Toast.makeText(fb_input.this, result, Toast.LENGTH_LONG).show();}prg.setProgress(0);HorrErr.setText(sb.toString());showError();} }private void error_dialog() {
																	// Lists the messages of the last finished check in a
																	// cancelable dialog.
																	final Dialog dialog = new Dialog(fb_input.this);dialog.setContentView(R.layout.error_listview); dialog.setTitle("Error builder");dialog.setCancelable(true);
																	final ListView lv = (ListView) dialog.findViewById(R.id.lv_error);lv.setAdapter(new ErrAdapter(fb_input.this,errorList));lv.setOnItemClickListener(new ErrorItemClickListener(lv,dialog));
																	dialog.show();}class ErrorItemClickListener implements AdapterView.OnItemClickListener{private ListView lv;
																	 private Dialog dialog;public ErrorItemClickListener( ListView lv,Dialog dialog){
																		 this.lv=lv;this.dialog=dialog;}
																	/**
																	 * The number after the message's "#" is read as a
																	 * 1-based line number. For example, "Check at line
																	 * #12" gives index 11. Every message ends with that
																	 * number after its only "#".
																	 */
																	@Override public void onItemClick(AdapterView<?> parent, View view,int position, long id) {String error = lv.getItemAtPosition(position).toString();error=error.substring(error.indexOf("#")+1);final	int i=new Integer(error)-1;
																	// The scroll is posted to the ScrollView, so it runs
																	// on the UI thread after this click returns.
																	sb = new SpannableStringBuilder();final ScrollView s = (ScrollView)findViewById(R.id.sv);s.post(new ErrorScrollRunnable(dialog,i,s));}class ErrorScrollRunnable implements Runnable{
																		Dialog dialog;int u;ScrollView s;public ErrorScrollRunnable(Dialog dialog,int u,ScrollView s) {
																			this.dialog=dialog;this.u=u;this.s=s;}public void run() {
																				// The dialog closes first, then the marks column is
																				// rebuilt with the chosen line's mark highlighted,
																				// and the view scrolls to the top pixel of layout
																				// line u.
																				dialog.dismiss();
																				
																				// highlights the chosen line's mark and scrolls the input to it
																				for(i=0;i<errorMarks.length;i++){if(i==u){sb.append(ScrollColor(errorMarks[i])).append("\n");}else{sb.append(errorMarks[i]+"\n");}
																					}int line =txt.getLayout().getLineTop(u);s.scrollTo(0, line);HorrErr.setText(sb);
																					
																			}}}@Override public void onBackPressed() {save();}private void saveFile() {
																					// "Save As" is the positive button, "Save" the
																					// negative one and "Cancel" the neutral one.
																					AlertDialog.Builder builder = new AlertDialog.Builder(fb_input.this);
																					builder.setPositiveButton("Save As", new SaveAsListener());builder.setNegativeButton("Save",new SaveListener());builder.setNeutralButton("Cancel", new CancelSaveListener());
																					dlg = builder.create();dlg.show();	}private void save(){
																						// Leaving skips the prompt only when both the body
																						// and the job/surveyor pair equal their baselines
																						// from the last load or save.
																						if(get.equals(Get)&&JobGet.equals(jobget)){finish();overridePendingTransition(R.anim.zoom_in1,R.anim.zoom_out1);	}else{
																							AlertDialog.Builder builder = new AlertDialog.Builder(fb_input.this);builder.setMessage("A change is made");
																							// Both save choices on exit set quit, so the
																							// activity finishes once the save task ends; "Quit"
																							// leaves without saving.
																							builder.setPositiveButton("Save As", new SaveAsOnExitListener());	builder.setNegativeButton("Save",new SaveOnExitListener());
																							builder.setNeutralButton("Quit", new QuitListener());builder.create().show();	}		}private void showError() {
																									// With errors, the panel shows the count and compute
																									// stays disabled as the check left it.
																									if(showError){Lerror.setVisibility(View.VISIBLE);error_no.setText(errorList.size()+"");
																									Lerror.setOnClickListener(new ErrorPanelClickListener());}else{compute.setEnabled(true);compute.setAlpha(255);get_data.setEnabled(true);get_data.setAlpha(255);
																									Lerror.setVisibility(View.GONE);		}	}private void showSubMenu() {if(submenuState==1){
																										// The submenu's buttons get their listeners each
																										// time it is shown, and get_data is disabled while
																										// the submenu is open.
																										menu.setVisibility(View.VISIBLE);	get_data.setEnabled(false);get_data.setAlpha(130);open=(ImageView)findViewById(R.id.open);open.setOnClickListener(new OpenClickListener());
																										save=(ImageView)findViewById(R.id.save);save.setOnClickListener(new SaveClickListener());ImageView share=(ImageView)findViewById(R.id.share);
																										// submenuState is 0 when the submenu is hidden and 1
																										// when shown. move stays true while a long press
																										// repeats undo or redo.
																										share.setOnClickListener(new ShareClickListener());share=(ImageView)findViewById(R.id.setting);share.setOnClickListener(new SettingsClickListener());	}if (submenuState==0){menu.setVisibility(View.GONE);}}private int submenuState=0;private boolean move=false;boolean showError=false;private Handler repeatUpdateHandler =new Handler();
																										// repeats undo or redo while the button is held down
																										private int REPEAT_DELAY=20;private class RepetitiveUpdater implements Runnable {private boolean undo;	public RepetitiveUpdater(boolean undo){this.undo=undo;}
																										/**
																										 * Each run makes one step and posts a new runner
																										 * after REPEAT_DELAY milliseconds. It stops when
																										 * move is cleared, when one undo state is left or
																										 * when no redo state remains.
																										 */
																										public void run() {if(move){if(undo){if(undolist.size()==1){  }else{undoClick();repeatUpdateHandler.postDelayed(new RepetitiveUpdater(undo), REPEAT_DELAY);}}
																										else{if(redolist.size()==0){
																																										}else{redoLick();repeatUpdateHandler.postDelayed(new RepetitiveUpdater(undo), REPEAT_DELAY);}}}}}class RedoTouchListener implements View.OnTouchListener{@Override
																											public boolean onTouch(View v, MotionEvent event) {
																												// Lifting the finger clears move, which ends the
																												// repeating redo.
																												if(event.getAction()==MotionEvent.ACTION_UP){move=false;}return false;}}class UndoClickListener implements View.OnClickListener{@Override
																															public void onClick(View v) {if(!Const.subscribe){FileAction.checkSub(fb_input.this, "billing");return;}else{ undoClick();	}}		}class RedoClickListener implements View.OnClickListener{
																																public void onClick(View v) {
																																	// When Const.subscribe is false, the billing check
																																	// runs instead of the step.
																																	if(!Const.subscribe){FileAction.checkSub(fb_input.this, "billing");return;}else{ redoLick();}}		}
																															class SaveListener implements DialogInterface.OnClickListener{@Override
																																public void onClick(DialogInterface dialog, int which) {
																																	// A plain save keeps the activity open.
																																	quit=false;
																																	// The format follows the current path: ".txt" saves
																																	// text, and anything else saves a spreadsheet.
																																	if(getpath.endsWith(".txt")){	new saving("txt").execute();	}else{new saving("excel").execute();		}						}}class ReplaceTraverseListener implements DialogInterface.OnClickListener
																																		{@Override
																																			public void onClick(DialogInterface dialog,int which){if(!Const.subscribe){FileAction.checkSub(fb_input.this, "billing");
																																			}else{txt.setText(coordinate);}}}class CancelAdjustListener implements DialogInterface.OnClickListener{@Override
																																				public void onClick(DialogInterface dialog, int which) {		dlg.dismiss();getSettings();			}	}class CancelSaveListener implements DialogInterface.OnClickListener{@Override
																																					public void onClick(DialogInterface dialog, int which) {		dlg.dismiss();			}	}class SaveAsListener implements DialogInterface.OnClickListener{@Override
																																						public void onClick(DialogInterface dialog, int which) {export(false);			}	}
																																						/**
																																						 * export offers text or spreadsheet output, and quit
																																						 * is handed to both choices, so the chosen save
																																						 * closes the activity when it comes from the exit
																																						 * prompt.
																																						 */
																																						private void export(boolean quit) {
																																							try{AlertDialog dialog = new AlertDialog.Builder(fb_input.this).create();dialog.setCancelable(true);LayoutInflater inflate = getLayoutInflater();View view = inflate.inflate(R.layout.save_dialog, null);LinearLayout exportexcell=(LinearLayout)view.findViewById(R.id.ltxt);
																																							exportexcell.setOnClickListener(new SaveTextChoiceListener(quit));	exportexcell=(LinearLayout)view.findViewById(R.id.lexcel);
																																							exportexcell.setOnClickListener(new SaveExcelChoiceListener(quit));dialog.setView(view);dlg=dialog;dialog.show();
																																							}catch(Exception e){Toast.makeText(fb_input.this, e.getMessage(), Toast.LENGTH_LONG).show();}}
																																						class SaveOnExitListener implements DialogInterface.OnClickListener{
																																							@Override
																																							public void onClick(DialogInterface dialog, int which) {
																																								// When Const.subscribe is false, only the billing
																																								// check runs; otherwise quit is set and the save
																																								// follows the current extension.
																																								if(!Const.subscribe){FileAction.checkSub(fb_input.this, "billing");return;}else{		quit=true;if(getpath.endsWith(".txt")){	new saving("txt").execute();	}else{new saving("excel").execute();		}						}}}
																																						class SaveExcelChoiceListener implements View.OnClickListener{
																																							@Override
																																							public void onClick(View v) {dlg.dismiss();quit=quitAfterSave;
																																							// Proposes a spreadsheet name in the app folder's
																																							// spreadsheet subfolder, keeping the current file's
																																							// base name.
																																							String folder=FileAction.getAppFolder()+"/FORWARD COMPUTATION/XLS";
																																							String file_name=folder+"/"+new File(getpath).getName();
																																							// The last extension is replaced. For example,
																																							// current file "a.txt" gives "<folder>/a.xls".
																																							file_name=file_name.substring(0, file_name.lastIndexOf("."))+".xls";
																																							String [] extra={folder,file_name};
																																							// savefile receives the folder and the proposed
																																							// name, and the chosen path comes back through
																																							// onActivityResult.
																																							Intent i=new Intent(fb_input.this, savefile.class);i.putExtra("saveAs", extra);startActivityForResult(i, 1);
																																							overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);}	
																																							/**
																																							 * The flag given at construction becomes quit only
																																							 * when this option is chosen.
																																							 */
																																							boolean quitAfterSave;SaveExcelChoiceListener(boolean quitAfterSave){this.quitAfterSave=quitAfterSave;}}class SaveAsOnExitListener implements DialogInterface.OnClickListener{
																																								@Override
																																								public void onClick(DialogInterface dialog, int which) {
																																									// When Const.subscribe is false, only the billing
																																									// check runs and no format choice is offered.
																																									if(!Const.subscribe){FileAction.checkSub(fb_input.this, "billing");	}else{
																																								export(true);
																																						}}}
																																							class SaveTextChoiceListener implements View.OnClickListener{boolean quitAfterSave;							
																																					@Override
																																			public void onClick(View v) {
																																							dlg.dismiss();quit=quitAfterSave;
																																							// Proposes a text name in the app folder's text
																																							// subfolder, keeping the current base name.
																																							String folder=FileAction.getAppFolder()+"/FORWARD COMPUTATION/TXT";
																																							String file_name=folder+"/"+new File(getpath).getName();
																																							// For example, current file "a.xls" gives
																																							// "<folder>/a.txt".
																																							file_name=file_name.substring(0, file_name.lastIndexOf("."))+".txt";
																																							String [] extra={folder,file_name};
																																							Intent i=new Intent(fb_input.this, savefile.class);i.putExtra("saveAs", extra);startActivityForResult(i, 1);
																																							// Opens the save screen, and its result arrives in
																																							// onActivityResult.
																																							overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);}SaveTextChoiceListener(boolean quitAfterSave){
																																			this.quitAfterSave=quitAfterSave;}}class QuitListener implements DialogInterface.OnClickListener{@Override
																																					public void onClick(DialogInterface dialog, int which) {finish();overridePendingTransition(R.anim.zoom_in1,R.anim.zoom_out1);	}}class ErrorPanelClickListener implements View.OnClickListener{
																																						@Override
																																							public void onClick(View v) {error_dialog();}}private class ErrAdapter extends ArrayAdapter<String>{private final Context context;
																																							/**
																																							 * The adapter keeps the list it is given and shows
																																							 * one message per row.
																																							 */
																																							private List<String> names;private TextView tvname;ErrAdapter(Context context,List<String> names) {
																																									super(context,R.layout.error_row_view, names);	this.context=context;this.names=names;
																																										}@Override
																																									public View getView(int position, View convertView, ViewGroup parent) {View v=convertView;if(v==null){
																																							// A recycled row view is reused; a new one is
																																							// inflated only when none is passed in.
																																							LayoutInflater inflate=LayoutInflater.from(context);v=inflate.inflate(R.layout.error_row_view, null);}
																																												tvname=(TextView)v.findViewById(R.id.row_view_tv_error);
																																				tvname.setText(names.get(position));	return v;}}class BackClickListener implements View.OnClickListener{
																																						@Override
																																							public void onClick(View v) {onBackPressed();}}
																																				/**
																																				 * Builds trimmed copies of the lines for the compute
																																				 * screen.
																																				 */
																																				private class getData extends AsyncTask<String, Void, String> 
																																						{ProgressDialog progress = new ProgressDialog(fb_input.this); int line;StringBuilder sb;
																																								@Override protected void onPreExecute() {	super.onPreExecute();progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
																																				progress.setMessage("processing...");progress.setCancelable(false);progress.show();}
																																		/**
																																		 * line counts the lines handled so far, starting
																																		 * from -1.
																																		 */
																																		@Override protected String doInBackground(String... s) {try{sb=new StringBuilder();line=-1;for(String l:lines){line++;
																																								// Three-field lines keep three trimmed fields. Other
																																								// comma lines keep four fields with the last left
																																								// untrimmed, and name lines pass unchanged.
																																								if(l.contains(",")){String stn[]=l.split(",");if(stn.length==3){sb.append(stn[0].trim()+","+stn[1].trim()+","+stn[2].trim()+"\n");
																																												}else{sb.append(stn[0].trim()+","+stn[1].trim()+","+stn[2].trim()+","+stn[3]+"\n");}}else{sb.append(l+"\n");
																																																	}	}}catch(Exception e){return e.getMessage();}return null;	}@Override protected void onPostExecute(String result) {super.onPostExecute(result);progress.dismiss();
																																																		// a line too short for its fields, passed with checking off, is reported and not computed
																																																		if(result!=null){Toast.makeText(fb_input.this, result, Toast.LENGTH_LONG).show();return;}
																																																		// The trim drops the final newline, and the -1 limit
																																																		// keeps any empty lines inside. The rebuilt lines
																																																		// replace the shared lines until the next edit.
																																																		lines=sb.toString().trim().split("\n",-1);Intent i=new Intent(fb_input.this,fb_output.class);
																																																		// Compute starts with request code
																																																		// INTENT_COORDINATE; a result code of that value
																																																		// leads to the replace prompt.
																																																		i.putExtra("computed", lines);startActivityForResult(i, Const.INTENT_COORDINATE);
																																																		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);}}
																																																	class ComputeClickListener implements View.OnClickListener{	@Override
																																																		public void onClick(View v) {setJobName();new getData().execute();}}private void TextChange() {Get = txt.getText().toString();
																																																								// Blank lines inside the trimmed text are kept, so
																																																								// the check can mark them. Empty text gives one
																																																								// empty line, which shows as "L(1)".
																																																								lines = Get.trim().split("\n");lineCount.setText("L".concat("(").concat(lines.length + "").concat(")"));if (errorHandling == 0) {
																																																											new ErrorCheck().execute();}																																																										
																																																							}private class saving extends AsyncTask<Void, Void, Void> 
																																																							{String note,what;ProgressDialog progress = new ProgressDialog(fb_input.this);String msg="Not saved";StringBuilder sb=new StringBuilder();
																																																							/**
																																																							 * what is "txt" for text output; any other value
																																																							 * saves a spreadsheet.
																																																							 */
																																																							public saving(String what){this.what=what;}@Override protected void onPreExecute() {	super.onPreExecute();
																																																							progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);progress.setMessage("Saving file in progress");progress.setCancelable(true);progress.show();		}
																																																									@Override protected Void doInBackground(Void... params) {
																																																											if(what.equals("txt")){txt();}else{excel();}return null;	}
																																																										/**
																																																										 * The path label shows the path as the save task
																																																										 * left it.
																																																										 */
																																																										@Override protected void onPostExecute(Void result) {super.onPostExecute(result);progress.dismiss();path.setText(getpath);
																																																													// msg is the result of writing the text file (for
// excel, the recent list) or the
																																																													// exception message, and stays "Not saved" otherwise
																																																													Toast.makeText(fb_input.this, msg, Toast.LENGTH_LONG).show();if(quit){finish();overridePendingTransition(R.anim.zoom_in1,R.anim.zoom_out1);}
																																																											}	private void excel() {try{String content = txt.getText().toString(),job=fb_input.this.job.getText().toString(),surr= surveyor.getText().toString();
																																																											// An empty job or surveyor is replaced by the
																																																											// separator string before both are joined.
																																																											if(job.isEmpty()){job="bchat-----ulzi-----bchat";}if(surr.isEmpty()){surr="bchat-----ulzi-----bchat";}
																																																											// Exactly one of the two tests adds the surveyor, so
																																																											// the job and surveyor always form the first two
																																																											// lines.
																																																											if(!job.trim().isEmpty()||!surr.trim().isEmpty()){job+="\n"+surr;}if(job.trim().isEmpty()&&surr.trim().isEmpty()){job+="\n"+surr;}
																																																											// The spreadsheet path is the displayed path with
																																																											// its last extension replaced by ".xls".
																																																											content=job+"\n"+content;String xlsPath=path.getText().toString();xlsPath=xlsPath.substring(0,xlsPath.lastIndexOf("."))+".xls";
																																																											// The spreadsheet path moves to the front of the
																																																											// recent list, and an entry past 200 drops the
																																																											// oldest.
																																																											for(int i=0;i<recent.size();i++){if(recent.get(i).equals(xlsPath)){recent.remove(recent.get(i));break;}}recent.add(0,xlsPath);if(recent.size()>200){recent.remove(recent.size()-1);}
																																																											String [] l=content.split("\n");excel excel=new excel();excel.initialise("Coordinates");xlsPath=path.getText().toString();xlsPath=xlsPath.substring(0,xlsPath.lastIndexOf("."))+".xls";File file=new File(xlsPath);
																																																											// Each text line becomes one row. Comma lines are
																																																											// split so that each field fills its own cell, and
																																																											// other lines fill column 0.
																																																											for(int i=0;i<l.length;i++){excel.row(i);if(l[i].contains(",")){String stn[]=l[i].split(",");for(int j=0;j<stn.length;j++){
																																																													// The file is written, then the recent list is
																																																													// joined one path per line.
																																																													excel.cell(stn[j],j);}}else{excel.cell(l[i], 0);};	}excel.save(file);sb = new StringBuilder();for(String rec:recent){sb.append(rec+"\n");}
																																																													// getpath becomes the ".xls" form of itself, so
																																																													// later saves and shares use the spreadsheet.
																																																													xlsPath=getpath.substring(0, getpath.lastIndexOf("."))+".xls";msg=FileAction.WriteFile(new File(getFilesDir(),"vlon_survey_fb_input.txt"),sb.toString());
																																																													// Baselines are updated only when every step
																																																													// succeeds; on failure the message is shown instead.
																																																													fb_input.this.get=Get;getpath=xlsPath;jobget=JobGet;}catch(Exception e){msg=e.getMessage();}
																																																										}private void txt() {try{String content = txt.getText().toString(),job=fb_input.this.job.getText().toString(),surveyorName=surveyor.getText().toString();
																																																										// Empty names become a single space. Exactly one of
																																																										// the two tests prepends them, so the file always
																																																										// starts with job and surveyor lines, which is the
																																																										// layout readRecentFile expects.
																																																										if(job.isEmpty()){job=" ";}if(surveyorName.isEmpty()){surveyorName=" ";}if(!job.trim().isEmpty()||!surveyorName.trim().isEmpty()){content=job+"\n"+surveyorName+"\n"+content;}
																																																										if(job.trim().isEmpty()&&surveyorName.trim().isEmpty()){content=job+"\n"+surveyorName+"\n"+content;}
																																																										// The displayed path is removed from the recent list
																																																										// before it is added again at the front.
																																																										for(int i=0;i<recent.size();i++){if(recent.get(i).equals(path.getText().toString())){recent.remove(recent.get(i));break;}	}
																																																										// A displayed ".xls" path is saved as text under the
																																																										// same base name. For example, "/d/a.xls" becomes
																																																										// "/d/a.txt".
																																																										getpath=path.getText().toString();if(getpath.endsWith(".xls")){getpath=getpath.substring(0, getpath.lastIndexOf("."))+".txt";}
																																																										recent.add(0,getpath);if(recent.size()>200){recent.remove(recent.size()-1);}
																																																										// msg takes the result of writing the body file, and
																																																										// the recent list is stored after it.
																																																										sb = new StringBuilder();for(String rec:recent){sb.append(rec+"\n");}msg=FileAction.WriteFile(new File(getpath), content);
																																																										// Both baselines move to the current values, so
																																																										// leaving right after saving asks nothing.
																																																										FileAction.WriteFile(new File(getFilesDir(),"vlon_survey_fb_input.txt"), sb.toString());get=Get;jobget=JobGet;
																																																										}catch(Exception e){msg=e.getMessage();}}}class JobWatcher implements TextWatcher{	@Override
																														public void beforeTextChanged(CharSequence s, int start,int count, int after) {
																														}@Override
																															public void onTextChanged(CharSequence s, int start,int before, int count) {}
								public void afterTextChanged(Editable edit) {
								// JobGet always holds two parts, because empty names are stored as
								// a space, so ar[1] is the current surveyor.
								String ar[]=JobGet.split("bchat-----ulzi-----bchat");
								// Only the job half is replaced. For example, clearing the job
								// turns "A", separator, "S" into " ", separator, "S".
								String nJob=edit.toString();if(nJob.isEmpty()){nJob=" ";}JobGet=nJob+"bchat-----ulzi-----bchat"+ar[1];
								}}class SurveyorWatcher implements TextWatcher{@Override
																		public void beforeTextChanged(CharSequence s, int start,int count, int after) {	}
																		@Override
																		public void onTextChanged(CharSequence s, int start,int before, int count) {}
									@Override
									public void afterTextChanged(Editable edit) {
										// ar[0] is the current job, because JobGet always holds
										// two parts.
										String ar[]=JobGet.split("bchat-----ulzi-----bchat");
										// Only the surveyor half is replaced, and an empty
										// surveyor is stored as a single space.
										String surveyorText=edit.toString();if(surveyorText.isEmpty()){surveyorText=" ";}JobGet=ar[0]+"bchat-----ulzi-----bchat"+surveyorText;
										}
									}}

package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class input extends Activity{

	/**
	 * Runs RepetitiveUpdater steps on the main thread while an undo or redo button is held; each
	 * step reposts the next one after REPEAT_DELAY milliseconds.
	 */
	private Handler repeatUpdateHandler = new Handler();
	private EditText txt;

	/**
	 * undoWatcher is attached to txt before the loaded text is set. jobWatcher and surveyorWatcher
	 * are attached only after setJobName has built JobGet, because they split JobGet and would
	 * fail while it is still null.
	 */
	private final  TextWatcher undoWatcher = new UndoTextWatcher();
	private final  TextWatcher surveyorWatcher = new SurveyorInfoWatcher();
	private final  TextWatcher jobWatcher = new JobInfoWatcher();
	
	private EditText job,surveyor;
	private ProgressBar prg;

	private AlertDialog dlg;	
	/**
	 * Per-line arrays filled by ErrorCheck and indexed by line number, so a line's mark, easting
	 * and northing sit at the same index as the line itself; eastings and northings stay null for
	 * lines whose fields were not split.
	 */
	private String[] coords,northings,eastings,errorMarks,datum,stations;
	boolean showError=false;
	/**
	 * undos is raised by undoClick and redoLick just before they restore a state, so the text
	 * change caused by that restore does not push a new snapshot; beforeTextChanged lowers it
	 * again. move stays true while an undo or redo button is held after a long press and is
	 * cleared on ACTION_UP. quit makes a finished saving task close the activity.
	 */
	private boolean undos,move=false,quit;	
	/**
	 * Inclusive datum bounds in metres: datumE to datumE1 for eastings and datumN to datumN1 for
	 * northings, read by getDatumLimit only when the datum entry carries bounds.
	 */
	private double datumN,datumN1,datumE,datumE1;
	private object FileAction;
	/**
	 * One message per flagged line, in line order, as built by the last finished ErrorCheck; it
	 * backs the error count and the error list dialog.
	 */
	private List <String> errorList;		
	private TextView path,lineCount,HorrErr,datum_title,error_no;
	private int datumIndex;
	private LinearLayout Lerror,menu;
	private ImageView compute,files,open,save,get_data,
	redo,undo;
	private int submenuState=0; // 0 hides the sub menu, 1 shows it
	/**
	 * The trimmed text split at newlines, refreshed by every TextChange; ErrorCheck copies it and
	 * the compute button sends it to the output activity.
	 */
	String[] lines;		
	/**
	 * Path of the current file; its extension picks the format for Save, the reader used on open
	 * and the MIME type used for sharing.
	 */
	private	String getpath;
	/**
	 * Get holds the text at the latest TextChange and JobGet holds the current job and surveyor
	 * joined by the separator. jobget and the field get hold the same two values as of the last
	 * load or save, and save() compares the pairs to detect unsaved changes.
	 */
	String Get,JobGet,jobget;
	/**
	 * Editor states from txt.onSaveInstanceState, oldest first. getState caps undolist at 100
	 * entries, and undoClick never restores index 0, so undo cannot go back past the first
	 * snapshot.
	 */
	private	ArrayList<Parcelable> redolist,undolist;	
	private int REPEAT_DELAY=20;
	/**
	 * undoSpeed is how many states one undo or redo step moves, taken from settings. errorHandling
	 * 0 means the line check runs after each edit. lineIndex is reused as the loop counter when an
	 * error line is highlighted.
	 */
	int undoSpeed=1,lineIndex,errorHandling,Tl;
	SpannableStringBuilder sb;
	private File file;
	String file_name,get,readfile;
	/**
	 * Recent file paths, newest first and at most 200, written one per line to
	 * vlon_survey_back_input.txt on each open and save.
	 */
	private ArrayList<String> recent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this,"com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input);
		// The soft keyboard stays hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		txt=(EditText)findViewById(R.id.txt);
		job=(EditText)findViewById(R.id.Job_Name);
		surveyor = (EditText)findViewById(R.id.surveyed);
		undo=(ImageView)findViewById(R.id.undo);
		// Alpha 130 is the dimmed look used here for a disabled button and 255 the full one; undo
		// stays disabled until getState finds an earlier snapshot to return to.
		undo.setEnabled(false);
		undo.setAlpha(130);
		redo=(ImageView)findViewById(R.id.redo);
		undolist=new ArrayList<Parcelable>();
		redolist=new ArrayList<Parcelable>();

		path=(TextView)findViewById(R.id.path);
		path.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		path.setSingleLine(true);
		path.setSelected(true);	// setSelected starts the marquee
		HorrErr=(TextView)findViewById(R.id.HorrErr);
		error_no=(TextView)findViewById(R.id.error_no);
		datum_title=(TextView)findViewById(R.id.datum_title);
		prg=(ProgressBar)findViewById(R.id.prg);
		lineCount=(TextView)findViewById(R.id.lineCnt);
		Lerror=(LinearLayout)findViewById(R.id.error);
		menu=(LinearLayout)findViewById(R.id.menu);		// the sub menu
		compute=(ImageView)findViewById(R.id.compute);
		get_data=(ImageView)findViewById(R.id.get_data);
		// FileAction has to exist before getSettings, which reads and writes every setting file
		// through it.
		FileAction=new object();
		FileAction.initialise(this);
		// help is shown once, on the first launch
		File backFile=new File(getFilesDir(),"openFileBack.txt");
		// The marker file is the only record that help was shown. If creating it fails, the error
		// is ignored and help shows again on the next launch.
		if (!backFile.exists()){
			help();
			try {
				backFile.createNewFile();
			} catch (IOException e) {}
		}
		// getSettings ends in getDatumLimit, which runs TextChange on the still empty field.
		// initialise then loads the text, and the watchers run the check again on it.
		getSettings();
		// At this point showError is false, so this enables compute and GPS and hides the error
		// bar. showSubMenu then hides the sub menu because submenuState starts at 0.
		showError();
		showSubMenu();
		initialise(null);
		files=(ImageView)findViewById(R.id.file_action);
		// Only the toggle gets a listener here; the sub menu's buttons, GPS included, get theirs
		// in showSubMenu when the menu is first shown.
		files.setOnClickListener(new SubMenuToggleListener());

		compute.setOnClickListener(new ComputeClickListener());
		((ImageView)findViewById(R.id.help)).setOnClickListener(new HelpClickListener());
		((ImageView)findViewById(R.id.activity_back)).setOnClickListener(new BackClickListener());
		undo.setOnClickListener(new UndoClickListener());
		redo.setOnClickListener(new RedoClickListener());
		redo.setOnLongClickListener(new RedoLongClickListener());
		// The touch listeners return false, so the press still reaches the long-click and click
		// handling; they only clear move on ACTION_UP to stop a repeating undo or redo.
		redo.setOnTouchListener(new RedoTouchListener());
		undo.setOnTouchListener(new UndoTouchListener());
		undo.setOnLongClickListener(new UndoLongClickListener());
		txt.requestFocus();

	}

	/**
	 * Unpacks the recent extra. Element 0 is coordinates to import, element 1 is the lock flag,
	 * the last element is the backup record path\njob\nsurveyor\ntext, and the rest are recent
	 * paths. Example: ["", "true", "a.txt", "a.txt\nJob\nSurveyor\nT1\nS1,1,2"] leaves recent as
	 * [a.txt] and getpath as a.txt, fills the job and surveyor fields, and sets get to T1\nS1,1,2.
	 */
	private void initialise(String getFromApp){
		try{
			recent=getIntent().getStringArrayListExtra("recent");
			String import_co=recent.get(0);
			String rightLock=recent.get(1);
			recent.remove(0);
			recent.remove(0);	// removes the import coordinates and the lock status
			String backup_info=recent.get(recent.size()-1);
			recent.remove(recent.get(recent.size()-1));
			getpath=backup_info.substring(0,backup_info.indexOf("\n"));
			path.setText(getpath);
			// Attached before txt.setText, so the load itself records a snapshot of the empty
			// field at index 0, which undo keeps; undo can therefore go back to the loaded text
			// but not past it.
			txt.addTextChangedListener(undoWatcher);
			// When nothing follows the path, the job and surveyor block is skipped, and the
			// substring after the only newline gives empty text.
			if (!backup_info.substring(backup_info.indexOf("\n")+1).isEmpty()){
				String res=backup_info.substring(backup_info.indexOf("\n")+1);
				String res_job=res.substring(0,res.indexOf("\n"));
				job.setText(res_job.trim());
				backup_info=res.substring(res.indexOf("\n")+1);
				String res_surveyor=backup_info.substring(0,backup_info.indexOf("\n"));
				surveyor.setText(res_surveyor.trim());
			}
			// JobGet must be built before the job and surveyor watchers are attached below, since
			// they split it.
			setJobName();jobget=JobGet;
			get=backup_info.substring(backup_info.indexOf("\n")+1);
			// get is reread from the field so it matches what TextChange stores in Get, and save()
			// sees no change until the user edits.
			txt.setText(get);get=txt.getText().toString();
			job.addTextChangedListener(jobWatcher);
			surveyor.addTextChangedListener(surveyorWatcher);
			// read lock
			if (rightLock.equals("false")){
				if (rightLock.equals("false")){
					FileAction.sub_dlg("Your recent saved file was an excel document and reading of this document is locked for premium package. Do you want to unlock it?");
				}
			}
			// A non-empty import string opens a dialog asking whether to append it to the text or
			// overwrite the text.
			if (!import_co.isEmpty()) {
				import_dialog(import_co);
			}
		} catch (Exception e){
			Toast.makeText(this, "Ini: "+e.getMessage(), Toast.LENGTH_LONG).show();
			// A short record stops before the snapshots are taken; they take what the fields show.
			setJobName();jobget=JobGet;get=txt.getText().toString();
		}
	}

	/**
	 * Dispatches on resultCode rather than requestCode; only the GPS branch also checks the
	 * request code. Each branch reads the extra its activity returns. The save-as branches move
	 * path and getpath to the chosen file before starting the saving task, which writes to the
	 * path shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch(resultCode){
			case Const.intent_settings:// back from settings
				getSettings();
				break;
			case Const.INTENT_SAVEEXCELAS:// back from excel save as
				String fileSave=data.getStringExtra("saveAs");
				path.setText(fileSave);
				getpath=fileSave;
				new saving("excel").execute();
				break;
			case Const.INTENT_COORDINATE:// back from the adjustment
				adj_dlg(data);
				break;
			case Const.INTENT_RECENT:// back from the recent files list
				// The first entry of the returned list is the file to open; readRecentFile moves
				// it to the head of recent again and persists the list.
				recent=data.getStringArrayListExtra("recent_file");
				getpath=recent.get(0);
				path.setText(getpath);
				new readRecentFile().execute();
				break;
			case Const.GPS_INTENT:// back from gps
				getSettings();
				// The coordinates are imported only when this result answers a GPS request; any
				// other request with this result code just rereads the settings.
				if (requestCode==Const.GPS_INTENT){
					String result_get=data.getStringExtra("coordinate");
					import_dialog(result_get);
				}
				break;
			case Const.INTENT_SAVETXTAS:// back from txt save as
				String fileSaveT=data.getStringExtra("saveAs");
				path.setText(fileSaveT);
				getpath=fileSaveT;
				new saving("txt").execute();
				break;
			case 2:// back from the file picker
				// The file picker returns the chosen path in pickfile, and it is opened the same
				// way as a recent file.
				getpath=data.getStringExtra("pickfile");
				path.setText(getpath);
				new readRecentFile().execute();
				break;
		}
	}
	/**
	 * Both Append and Overwrite change txt through setText, so the change is snapshotted for undo
	 * and checked like a typed edit. Cancel rereads the settings, which reruns the check.
	 */
	private void import_dialog(String get){
		AlertDialog.Builder build=new AlertDialog.Builder(this);
		build.setMessage(
				"About to set coordinates");
		build.setPositiveButton("Append", new AppendClickListener(get));
		build.setNegativeButton("Overwrite", new OverwriteClickListener(get));
		build.setNeutralButton("Cancel", new ImportCancelListener());
		dlg=build.create();
		dlg.show();
	}

	private String str;
	/**
	 * str is filled only for subscribers, and the Replace button checks the subscription again
	 * before writing str into the field.
	 */
	private void adj_dlg(Intent data){

		if(Const.subscribe){
			str = data.getStringExtra("coordinate");
		}
		AlertDialog.Builder build=new AlertDialog.Builder(this);
		build.setMessage("" +
				"At least a traverse is adjusted.\n" +
				"Do you want to replace existing coordinates?");

		build.setNegativeButton("Replace", new AdjustReplaceListener());

		build.setPositiveButton("Cancel", new AdjustCancelListener());

		build.create().show();
	}

	/**
	 * Opens getpath. The background step moves the path to the head of recent, persists the list
	 * and reads the file: as text for .txt and through the excel class for any other extension.
	 * onPostExecute then splits the content into job, surveyor and coordinate text on the main
	 * thread.
	 */
	private class readRecentFile extends AsyncTask<Void, Void, Void> {
		String fileName;
		ProgressDialog progress=new ProgressDialog(input.this);
		StringBuilder sb;
		String error="";
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage("opening file in progress");
			progress.setCancelable(true);
			progress.show();
			sb = new StringBuilder();
		} 
		@Override  
		protected Void doInBackground(Void... arg0) { 
			// Removing an equal entry before inserting at index 0 keeps each path once: opening b
			// with [a, b, c] gives [b, a, c]. Past 200 entries, the last and oldest one is
			// dropped.
			for (int i = 0;i<recent.size();i++) {
				if (recent.get(i).equals(getpath)){
					recent.remove(recent.get(i));
					break;
				}
			}
			recent.add(0,getpath);
			if (recent.size()>200) {
				recent.remove(recent.size()-1);
			}

			for (String msg : recent) {
				sb.append(msg+"\n"); 
			}
			File notify_back=new File(getFilesDir(),"vlon_survey_back_input.txt");
			FileAction.WriteFile(notify_back,sb.toString());
			// sb is reused: after the recent list is written, it is reset to hold the file
			// content.
			sb = new StringBuilder();
			file=new File(getpath);


			if (getpath.endsWith(".txt")) {
				sb.append(FileAction.ReadFile(file));			   
			} else {
				excel xl=new excel();
				sb.append(xl.read(file));
			}
			return null;
		}  
		@Override  
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.dismiss();
			try{
				path.setText(getpath);
				get=sb.toString().trim();			
				// The first line goes to job, the second to surveyor, and the remainder becomes
				// the text. Example: Job\nSurveyor\nT1\nS1,1,2 gives job Job, surveyor Surveyor
				// and text T1\nS1,1,2. Content without a newline finds indexOf -1, so both header
				// values come out empty and all of it stays as text.
				String jb=sb.toString().substring(0,sb.toString().indexOf("\n")+1);
				sb.replace(0,sb.toString().indexOf("\n")+1,"");
				job.setText(jb.trim());
				String surveyed=sb.toString().substring(0,sb.toString().indexOf("\n")+1);
				sb.replace(0,sb.toString().indexOf("\n")+1,"");
				surveyor.setText(surveyed.trim());
				get=sb.toString();
				String jobs=job.getText().toString(),surveyors=surveyor.getText().toString();
				if (jobs.isEmpty()) {jobs=" ";}
				if (surveyors.isEmpty()) {surveyors=" ";}
				// get and jobget are set before txt.setText so that, once the watcher's TextChange
				// stores the same text in Get, save() sees nothing to save. Empty fields become a
				// single space, the form the watchers use.
				jobget=jobs+"bchat-----ulzi-----bchat"+surveyors;JobGet=jobget;
				txt.setText(get);
			} catch (Exception e){
				Toast.makeText(input.this, "Application error", Toast.LENGTH_LONG).show();	
			}
		} 
	}

	/**
	 * Snapshots the state before every change except one caused by an undo or redo restore, and
	 * runs TextChange after every change, including programmatic setText calls.
	 */
	private final  class UndoTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (undos) {
				undos=false;
			}else{		
				getState();
			}
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
		int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			TextChange();
		}
	}
	/**
	 * Keeps the surveyor half of JobGet current: with JobGet Job<separator>Old, typing New gives
	 * Job<separator>New. An empty field is stored as a single space because String.split drops
	 * trailing empty strings, and JobInfoWatcher needs jb[1] to exist.
	 */
	private final class SurveyorInfoWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {
			String jb[]=JobGet.split("bchat-----ulzi-----bchat");
			String surveyors=s.toString();if (surveyors.isEmpty()) {surveyors=" ";}
			JobGet=jb[0]+"bchat-----ulzi-----bchat"+surveyors;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
		int count) {
		}

	}

	private final class JobInfoWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {
			String jb[]=JobGet.split("bchat-----ulzi-----bchat");
			// Rebuilds the job half and keeps the surveyor half from the split; reading job
			// directly gives the same text as s.
			String jobs=job.getText().toString();if (jobs.isEmpty()) {jobs=" ";}
			JobGet=jobs+"bchat-----ulzi-----bchat"+jb[1];
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
		int count) {
		}

	}
	/**
	 * Pushes the current editor state before a change. Once undolist holds 100 states, further
	 * edits are not recorded and the redo list is left as it is. Undo is enabled only if a state
	 * already exists, since index 0 is never restored. Any new edit clears redo, so a redo branch
	 * is lost as soon as the user types.
	 */
	private void getState(){	
		try{
			if (undolist.size()!=100){
				redolist.clear();
				redo.setEnabled(false);		// a new state clears all redo steps
				redo.setAlpha(130);
				if (undolist.size()>0){
					undo.setEnabled(true);
					undo.setAlpha(255);
				}else{
					undo.setEnabled(false);
					undo.setAlpha(130);
				}
				undolist.add(txt.onSaveInstanceState());
			}				
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), "unexpected error", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Each run makes one step of undoSpeed states, then reposts itself after REPEAT_DELAY while
	 * move is true and steps remain. Undo stops with one state left; redo stops when its list is
	 * empty.
	 */
	private class RepetitiveUpdater implements Runnable {

		/**
		 * Direction flag, true for undo; inside this class it hides the undo ImageView field.
		 */
		boolean undo;
		RepetitiveUpdater(boolean undo) {
			this.undo=undo;
		}
		public void run() {
			if (move) {
				if (undo) {
					if (undolist.size()!=1) {
						undoClick();
						repeatUpdateHandler.postDelayed(new RepetitiveUpdater(undo), REPEAT_DELAY );
					}
				} else if (redolist.size()!=0) {
					redoLick();
					repeatUpdateHandler.postDelayed(new RepetitiveUpdater(undo), REPEAT_DELAY);
				}
			}

		}

	}
	/**
	 * Moves forward redoS = min(undoSpeed, redolist size) states. Example with undoSpeed 3 and
	 * redolist [r0, r1, r2, r3]: the current state, then r3 and r2, are pushed to undolist; r1 is
	 * restored; r1 to r3 are removed, leaving [r0]. The undos flag keeps the restore from pushing
	 * an extra snapshot.
	 */
	private void redoLick(){
		try{
			undos = true;
			int redoS=undoSpeed;
			undo.setEnabled(true);
			undo.setAlpha(255);
			if (redoS>redolist.size()) {
				redoS=redolist.size();
			}
			undolist.add(txt.onSaveInstanceState());
			for(int red=1;red<redoS;red++){
				undolist.add(redolist.get(redolist.size()-red));
			}
			txt.onRestoreInstanceState(redolist.get(redolist.size()-redoS));
			redolist.removeAll(redolist.subList(redolist.size()-redoS, redolist.size()));
			if (redolist.isEmpty()) {
				redo.setEnabled(false);
				redo.setAlpha(130);
			} else {
				redo.setEnabled(true);
				redo.setAlpha(255);
			}
			undo.setEnabled(true);
			undo.setAlpha(255);
		}catch (Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * Moves back stepD = min(undoSpeed, size - 1) states, so index 0 stays. Example with undoSpeed
	 * 2 and undolist [u0, u1, u2, u3]: the current state and u3 go to redolist, u2 is restored,
	 * and u2 and u3 are removed, leaving [u0, u1] with undo still enabled. redoLick reverses the
	 * same sequence.
	 */
	private void undoClick(){		
		try{
			undos = true;
			int stepD=undoSpeed;
			if(stepD>undolist.size()-1){
				stepD=undolist.size()-1;
			}
			redolist.add(txt.onSaveInstanceState());
			for(int red=1;red<stepD;red++){
				redolist.add(undolist.get(undolist.size()-red));
			}
			txt.onRestoreInstanceState(undolist.get(undolist.size()-stepD));
			undolist.removeAll(undolist.subList(undolist.size()-stepD, undolist.size()));
			if (undolist.size()<2) {	// the first state is kept
				undo.setEnabled(false);
				undo.setAlpha(130);
			} else {
				undo.setEnabled(true);
				undo.setAlpha(255);
			}
			redo.setEnabled(true);
			redo.setAlpha(255);			
		}catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sets JobGet from the two fields, storing an empty field as a single space, and writes
	 * job_title.txt with a date line, the traverse title and the surveyor. Date.getYear counts
	 * from 1900, so within this century it has three digits and substring(1) leaves the two-digit
	 * year. getMonth is zero-based, hence the +1, giving day-month-yy.
	 */
	private void setJobName(){
		File bAck_job=new File(getFilesDir(),"job_title.txt");
		String jobs=job.getText().toString(),surveyors=surveyor.getText().toString();
		if (jobs.isEmpty()) {jobs=" ";}
		if (surveyors.isEmpty()) {surveyors=" ";}JobGet=jobs+"bchat-----ulzi-----bchat"+surveyors;
		Date dt=new Date();
		String year="";
		year=year+dt.getYear();
		String syear=year.substring(1);
		String dat=""+dt.getDate()+"-"+(dt.getMonth()+1)+"-"+syear;
		String reportMsgJob="DATE: "+dat+"  "+"\n"+"TRAVERSE TITLE: "+jobs+"\n"+"SURVEYOR: "+surveyors;
		FileAction.WriteFile(bAck_job, reportMsgJob);
	}

	/**
	 * Reads three settings, each kept as a number in its own internal file and created with 0 on
	 * first use: the error-check flag, the index of the undo step in Const.undo_speed, and the
	 * datum index. On first use, the undo step is set to 1 directly instead of being looked up.
	 * getDatumLimit then rereads the bounds and reruns the line check, so each return from
	 * settings refreshes the marks.
	 */
	private void getSettings(){

		File errFile=new File(getFilesDir(),"String_error_handling.txt");
		if (!errFile.exists()){
			FileAction.WriteFile(errFile,"0");
			errorHandling=0;
		}else{
			errorHandling=new Integer(FileAction.ReadFile(errFile));
		}
		
		// undo/redo step size
		File stepFile=new File(getFilesDir(),"undo_speed.txt");
		if (!stepFile.exists()){
			FileAction.WriteFile(stepFile,"0");
			undoSpeed=1;
		}else{
			String[] speeds=Const.undo_speed;
			String Get=FileAction.ReadFile(stepFile);
			String getUndoSpeed=speeds[new Integer (Get)];
			undoSpeed=new Integer(getUndoSpeed);
			Toast.makeText(this, "Undo/Redo set to be "+undoSpeed, Toast.LENGTH_LONG).show();
		}
		
		File datumFile=new File(getFilesDir(),"vlon_survey_datum_setting.txt");
		if (!datumFile.exists()){
			FileAction.WriteFile(datumFile,""+0);
			datumIndex=0;
		}else{
			datumIndex=new Integer(FileAction.ReadFile(datumFile));
		}

		// A datum entry is split on bc-ul-bc. Parts 0 and 1 form the title, and parts 3 and 4,
		// when present, give the easting and northing bounds as min,max pairs; with three parts or
		// fewer, no bounds check is done.
		datum=getResources().getStringArray(R.array.datumDetails)[datumIndex].split("bc-ul-bc");
		datum_title.setText(datum[1]+" ("+datum[0]+")");
		if (datum.length<=3){
			Toast.makeText(this, "No boundary projection error check", Toast.LENGTH_LONG).show();
		}getDatumLimit();
	}
	/**
	 * Shows the input format help; onCreate calls it on first launch and the help icon calls it on
	 * demand.
	 */
	private void help(){
		AlertDialog help=new AlertDialog.Builder(this).create();
		View view=getLayoutInflater().inflate(R.layout.help_parameter_dialog, null);
		((TextView)view.findViewById(R.id.tv_help)).setText(""+
				"This Activity contains;\n\n"
				+"THE ACTION MENU BAR which has two icons, the compute and more icon respectively."
				+" The compute icon computes the input data while the more icon shows another menu bar beneath it which contains GPS, Open, Save, Share, Settings and Help icon respectively.\n\n"
				+"An error sign is displayed on top of the text field and beside the line of input field for each error occurance while entering coordinates.\n"
				+"To get started, you will arrange the data such that for every traverse, a plot name(contains no comma) will be written on top of it's coordinates.\n"
				+"An illustration is shown below for two plots/traverse in a given layout.\n\n"
				+"Traverse one\n"
				+"<c> Ctrl 1,507680.135,157560.210\n"
				+"<c> Ctrl 2,507660.135,157540.210\n"
				+"<c> Ctrl 3,507640.135,157580.210\n"
				+"Stn 1,507658.768,157606.712\n"
				+"Stn 2,507650.136,157620.146\n"
				+"Stn 3,507660.979,157640.135\n"
				+"Stn 4,50765.979,157630.135\n"
				+"Stn 5,507710.979,157615.135\n"
				+"<c> Ctrl 1,507680.135,157560.210\n"
				+"Traverse two\n"
				+"Stn 1,507658.768,157606.712\n"
				+"Stn 2,507650.136,157620.146\n"
				+"Stn 3,507670.979,157640.135\n"
				+"Stn 4,507700.979,157630.135\n"
				+"Stn 5,507710.979,157615.135\n"
				+"Stn 1,507658.768,157606.712\n\n"
				+"NOTE: Traverse one has control while two doesn't and the area gotten is calculated within traverse points excluding controls.\n"
				+"Control feature is introduced to enable user compute and plot traverse that may contain control(s).\n"
				+"Coordinate lines identified as control must start with <c> otherwise app will assume you are working with station points.\n"
				+"The error handler will be checking for other errors that may occur while inputing data.");

		help.setView(view);
		help.show();

	}

	private void getDatumLimit(){
		// TextChange sets lines and, with checking on, runs the check once the bounds are read.
		if (errorHandling==0){
			// Reading the bounds before TextChange makes the check it starts use the new datum.
			if (datum.length>3) {
				String boundsE[]=datum[3].split(",");
				String boundsN[]=datum[4].split(",");
				datumN=new Double(boundsN[0]);
				datumN1=new Double(boundsN[1]);
				datumE=new Double(boundsE[0]);
				datumE1=new Double(boundsE[1]);
			}TextChange();
		}else{
			// When checking is off, only lines and the line count are refreshed. The error bar and
			// marks are cleared and compute and GPS are enabled here, since no check will run to
			// do it.
			TextChange();
			Lerror.setVisibility(View.GONE);
			HorrErr.setText("");
			compute.setEnabled(true);
			compute.setAlpha(255);
			get_data.setEnabled(true);
			get_data.setAlpha(255);

		}

	}

	/**
	 * Reattaches the sub menu listeners each time the menu is shown. The GPS button's listener is
	 * set only here, so that button does nothing until the sub menu has been opened once.
	 */
	private void showSubMenu(){
		if (submenuState==1){
			menu.setVisibility(View.VISIBLE);
			open=(ImageView)findViewById(R.id.open);
			open.setOnClickListener(new OpenClickListener());
			save=(ImageView)findViewById(R.id.save);
			save.setOnClickListener(new SaveClickListener());
			((ImageView)findViewById(R.id.share)).setOnClickListener(new ShareClickListener());
			((ImageView)findViewById(R.id.setting)).setOnClickListener(new SettingsClickListener());
			get_data.setOnClickListener(new GpsClickListener());

		}if (submenuState==0){
			menu.setVisibility(View.GONE);
		}
	}

	/**
	 * Requests whichever location permissions are missing, with request code 1, and returns false
	 * so the caller waits for onRequestPermissionsResult. true means both are granted and the
	 * caller goes on at once.
	 */
	private boolean checkAndRequestPermissions(){
		int fineLocation=ContextCompat.checkSelfPermission(this,"android.permission.ACCESS_FINE_LOCATION");
		int coarseLocation=ContextCompat.checkSelfPermission(this,"android.permission.ACCESS_COARSE_LOCATION");
		List<String> needed=new ArrayList<String>();
		if (fineLocation!=PackageManager.PERMISSION_GRANTED){
			needed.add("android.permission.ACCESS_FINE_LOCATION");
		}
		if (coarseLocation!=PackageManager.PERMISSION_GRANTED){
			needed.add("android.permission.ACCESS_COARSE_LOCATION");
		}
		if (!needed.isEmpty()){
			ActivityCompat.requestPermissions(this,needed.toArray(new String[needed.size()]),1);
			return false;
		}
		return true;
	}

	/**
	 * Starts each permission as granted in the map and overwrites it with the actual results, so
	 * one missing from the reply counts as granted; with both granted, it continues to the export
	 * dialog. An empty result, as from a cancelled request, does nothing. Otherwise a rationale
	 * dialog offers a new request, or a toast points to the system settings.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode){
			case 1:
				Map<String,Integer> perms=new HashMap<String,Integer>();
				perms.put("android.permission.ACCESS_FINE_LOCATION",PackageManager.PERMISSION_GRANTED);
				perms.put("android.permission.ACCESS_COARSE_LOCATION",PackageManager.PERMISSION_GRANTED);
				if (grantResults.length>0){
					for (int p=0;p<permissions.length;p++){
						perms.put(permissions[p],grantResults[p]);
					}
					if (perms.get("android.permission.ACCESS_FINE_LOCATION")==PackageManager.PERMISSION_GRANTED
							&&perms.get("android.permission.ACCESS_COARSE_LOCATION")==PackageManager.PERMISSION_GRANTED){
						export_gps_request_dialog();
					}else{
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,"android.permission.ACCESS_FINE_LOCATION")){
							showDialogOK("Location Services Permission required for this app.",new PermissionRetryListener());
							// The break skips the settings toast when the rationale dialog is
							// shown.
							break;
						}
						Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
					}
				}
				break;
		}
	}

	/**
	 * The same listener serves both buttons; PermissionRetryListener acts only on the positive
	 * one.
	 */
	private void showDialogOK(String message, DialogInterface.OnClickListener okListener){
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK",okListener)
				.setNegativeButton("Cancel",okListener).create().show();
	}

	/**
	 * Yes sends the current text lines to the GPS activity and No sends an empty array. Both mark
	 * the direction as INPUT and use GPS_INTENT, whose returned coordinates go to import_dialog.
	 */
	private void export_gps_request_dialog(){
		AlertDialog.Builder build=new AlertDialog.Builder(this);
		build.setMessage("Do you want to export this data along?").setCancelable(true)
				.setPositiveButton("Yes",new GpsYesListener()).setNegativeButton("No",new GpsNoListener());
		build.create().show();
	}

	/**
	 * Checks each line in order. A line whose first comma is not at its start is a coordinate
	 * line: it must have exactly three fields with numeric easting and northing, must not repeat
	 * the previous coordinates, and must lie within the datum bounds. The first coordinate line of
	 * a traverse needs two more coordinate lines after it. Any other line is a plot or traverse
	 * name, which ends the traverse and resets the counters. Each line keeps only the last message
	 * set for it, so one error is listed per line.
	 */
	private class  ErrorCheck extends AsyncTask<String, Integer, String>{

		/**
		 * coordinateDetails counts coordinate lines since the last name line; the rules for the
		 * first line of a traverse and for repeated coordinates depend on it.
		 */
		String errorMessage,line="";int traverseNum=0,plotNum=0,coordinateDetails=0;
		/**
		 * control turns true at the first station line of a traverse, one not starting with "<c>
		 * ". A control line after that must be followed by a name line, so controls may open and
		 * close a traverse but not sit among the stations. The follow-up is tested only when at
		 * least two lines come after the control line.
		 */
		boolean control=false;
		// The check works on its own copy of the lines and builds its own marks and list, handed
		// to the screen in onPostExecute, so a later check or the open error list never reads
		// them half built.
		SpannableStringBuilder sb;List<String> errorList;String[] errorMarks,lines=input.this.lines;int lineIndex;boolean showError;
		/**
		 * Compute and GPS are disabled while the check runs and are turned back on only when the
		 * check finds no error.
		 */
		protected void onPreExecute() {
			compute.setEnabled(false);
			compute.setAlpha(130);
			get_data.setEnabled(false);
			get_data.setAlpha(130);
			prg.setMax(lines.length);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				sb=new SpannableStringBuilder();
				errorList=new ArrayList<String>();
				showError=false;
				// eastings and northings are indexed by line, so the repeat test finds the
				// previous line's values at lineIndex - 1.
				stations=new String[lines.length];eastings=new String[lines.length];northings=new String[lines.length];errorMarks=new String[lines.length];

				for (lineIndex=0; lineIndex<lines.length;lineIndex++){
					if (lineIndex>0){
						// Every mark after the first is preceded by a newline, so the marks column
						// has as many lines as the text and lines up beside it.
						line="\n";
					}
					int line_before=lineIndex-1;
					errorMarks[lineIndex]="";errorMessage="";

					// A blank line inside the text is flagged; blank lines at either end never
					// reach this check because TextChange trims before splitting.
					if (lines[lineIndex].trim().equals("")){
						errorMessage="Space should not be seen above, below or between lines"+"\n"+"Check at line #"+(lineIndex+1);
						errorMarks[lineIndex]="x";
						showError=true;
					}
					if (lines[lineIndex].indexOf(",")>0){
						coordinateDetails++;
						if (lineIndex==0){
							errorMessage="A plot or traverse name must come first before coordinates"+"\n"+"Check at line #"+(lineIndex+1);
							errorMarks[lineIndex]="x";
							showError=true;
						}
						// coordinates
						coords=lines[lineIndex].split(",");
						// Example: S1,507733.754 has two fields and Stn 1,5,6,7 has four; both are
						// flagged here, and no coordinates are stored for them.
						if (coords.length!=3){
							errorMessage="This line should be demarcated by two commas"+" which must have a station detail and coordinates e.g S1,507733.754,158843.864"+"\n"+"Check at line #"+(lineIndex+1);
							errorMarks[lineIndex]="x";
							showError=true;
						}else{
							eastings[lineIndex]=coords[1].trim();
							northings[lineIndex]=coords[2].trim();
							if (!lines[lineIndex].startsWith("<c> ")){
								control=true;
							}else if (control){
								if (lineIndex<lines.length-2){
									if (!lines[lineIndex+1].contains(",")){
										control=false;
									}else{
										errorMessage="Make your control(s) to start at the begining and end of coordinate lines"+"\n"+"e.g Gps 1,507745.875,158834.868"+"\n"+"Gps 2,507756.422,158832.865"+"\n"+"Gps 3,507745.889,158836.121"+"\n"+"Stn 1,507866.809,158742.009"+"\n"+"Stn 2,507875.221,158864.457"+"\n"+"Stn 3,507886.433,158772.812"+"\n"+"Stn 4,507895.097,158884.808"+"\n"+"Gps 1,507745.875,158834.868"+"\n"+"Check at line #"+(lineIndex+1);
										errorMarks[lineIndex]="x";
										showError=true;}
								}
							}

							// The easting test is skipped when the northing field is blank, and
							// the northing test then flags the line. Example: S1,abc, followed by
							// a space splits into three fields and is reported for its northing,
							// not its easting.
							if (!coords[2].trim().isEmpty()) {
								// The pattern accepts an optional minus, digits and an optional
								// fraction after a dot, so 1e5, .5 and 5. are rejected.
								if (!eastings[lineIndex].matches("-?\\d+(\\.\\d+)?")){
									errorMessage="Non numerical coordinate found at Easting."+"\n"+"Coordinate must be numerical "+"\n"+"Check at line #"+(lineIndex+1);
									errorMarks[lineIndex]="x";
									showError=true;}
							}
							if (!northings[lineIndex].matches("-?\\d+(\\.\\d+)?")){
								showError=true;
								errorMessage="Non numerical coordinate found at Northing."+"\n"+"Coordinate must be numerical "+"\n"+"Check at line #"+(lineIndex+1);
								errorMarks[lineIndex]="x";
							}
							// Example: a name line, S1, S2 and then another name line flags S1,
							// since the line after S2 has no comma.
							if (coordinateDetails==1){
								if (lineIndex+2>=lines.length||!lines[lineIndex+1].contains(",")||!lines[lineIndex+2].contains(",")) {
									showError=true;
									errorMessage="At least three lines of coordinates are needed for area calculation"+"\n"+"Check at line #"+(lineIndex+1);
									errorMarks[lineIndex]="x";
								}
							} 
							if (coordinateDetails>1){
								// Values are compared as trimmed text, so 1.0 and 1 are not
								// treated as the same coordinate.
								if (northings[lineIndex].equals(northings[line_before])&&(eastings[lineIndex].equals(eastings[line_before]))){
									showError=true;
									errorMessage="Two sucessive Northings and Eastings should not be the same"+"\n"+"Check at line #"+(lineIndex+1);
									errorMarks[lineIndex]="x";
								}
							}
							// Bounds are tested only when both values are numeric, and both ends
							// are inclusive. Example: with eastings allowed from 100000 to 900000,
							// 50765.979 is reported as out of bounds.
							if (eastings[lineIndex].matches("-?\\d+(\\.\\d+)?")&&(northings[lineIndex].matches("-?\\d+(\\.\\d+)?"))){
								if (!((datumE<=new Double(eastings[lineIndex]))&&(datumE1>=(new Double(eastings[lineIndex])))) && datum.length>3){// only when the datum has bounds
									showError=true;
									errorMessage="Coordinates specified are out of bounds."+"\n"+datum[1]+" is defined for Easting from "+datumE+"m to "+datumE1+"m"+"\n"+"Check at line #"+(lineIndex+1);
									errorMarks[lineIndex]="x";
								}
								if (!((datumN<=new Double(northings[lineIndex]))&&(datumN1>=(new Double(northings[lineIndex])))) && datum.length>3){
									showError=true;
									errorMessage="Coordinates specified are out of bounds."+"\n"+datum[1]+" is defined for Northing from "+datumN+"m to "+datumN1+"m"+"\n"+"Check at line #"+(lineIndex+1);
									errorMarks[lineIndex]="x";
								}
							}
						}
					}else if (lineIndex>0){// plot name or traverse name
						if (!lines[lineIndex-1].contains(",")){
							errorMessage="A plot or traverse name should only occupy one line"+"\n"+"Check at line #"+(lineIndex+1);
							errorMarks[lineIndex]="x";
							showError=true;
						}
						// A name line starts a new traverse, so the count and the control state
						// are reset.
						coordinateDetails=0;
						control=false;
					}

					sb.append(line+errorMarks[lineIndex]);
					if (!errorMessage.equals("")){errorList.add(errorMessage);}	
					publishProgress(lineIndex);
				}
			} catch (Exception e) {
				showError=true;
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Reads the check's lineIndex field, not the published value.
			prg.setProgress(lineIndex);		
		}
		/**
		 * Resets the progress bar, shows the marks column in HorrErr and lets showError choose
		 * between the error bar and re-enabling compute and GPS.
		 */
		protected void onPostExecute(String result) {
			input.this.errorList=errorList;input.this.errorMarks=errorMarks;input.this.showError=showError;
			prg.setProgress(0);
			HorrErr.setText(sb.toString());
			showError();
		}

	}

	/**
	 * With errors, the bar shows the count from errorList and opens the list on click, while
	 * compute and GPS stay disabled as ErrorCheck left them. At start-up errorList is still null,
	 * but showError is false then, so the list is not read.
	 */
	private void showError(){
		if (showError){
			Lerror.setVisibility(View.VISIBLE);
			error_no.setText(""+errorList.size());
			Lerror.setOnClickListener(new ErrorButtonListener());
		}else{
			compute.setEnabled(true);
			compute.setAlpha(255);
			get_data.setEnabled(true);
			get_data.setAlpha(255);
			Lerror.setVisibility(View.GONE);
		}
	}
	/**
	 * Trimming before the split keeps blank lines at either end out of lines. Empty text still
	 * yields one empty line: the count shows L(1) and the check flags it as blank. Checks started
	 * on each keystroke are queued by AsyncTask.execute and run one after another, so the last one
	 * to finish reflects the latest text.
	 */
	private  void TextChange(){
		Get=txt.getText().toString();
		lines=Get.trim().split("\n");
		lineCount.setText("L"+"("+lines.length+")");
		if (errorHandling==0){
			new ErrorCheck().execute();
		}
	}

	// pads src with fill up to nbr characters
	public String format(String src, String fill, int nbr) {
		int strLength= nbr - src.length();
		String chain="";
		if(strLength>0) {
			for(int i=0;i<strLength;i++){
				chain+=fill;
			}
		}   
		return src+chain;
	}

	/**
	 * Offers a choice between text and Excel; either choice goes through the savefile activity.
	 * The chosen path comes back through onActivityResult, where the save-as branches start the
	 * saving task. quit is passed on so that a save-as started from the leave prompt closes the
	 * screen once the file is written.
	 */
	private void export(final boolean quit){
		try {
			AlertDialog exp=new AlertDialog.Builder(this).create();
			exp.setCancelable(true);
			View view=getLayoutInflater().inflate(R.layout.save_dialog, null);
			exp.setView(view);
			((LinearLayout)view.findViewById(R.id.ltxt)).setOnClickListener(new SaveTxtClickListener(quit));

			((LinearLayout)view.findViewById(R.id.lexcel)).setOnClickListener(new SaveXlsClickListener(quit));

			dlg=exp;dlg.show();
		} catch (Exception e) {
			Toast.makeText(input.this,e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Save As goes through export with quit false; Save writes to getpath in the format its
	 * extension picks.
	 */
	private void saveFile(){
		AlertDialog.Builder build=new AlertDialog.Builder(this); 
		build.setPositiveButton("Save As", new SaveAsDialogListener());

		build.setNegativeButton("Save", new SaveDialogListener());

		build.setNeutralButton("Cancel", new SaveCancelListener());
		dlg=build.create();
		dlg.show();
	}
	/**
	 * Writes the text with a two-line job and surveyor header in the background. It then shows
	 * saved, which starts as Not saved and becomes the write result or the exception message, and
	 * finishes the activity when quit is set.
	 */
	private class saving extends AsyncTask<Void, Void, Void> {
		String saved="Not saved",fileName;
		ProgressDialog progress=new ProgressDialog(input.this);
		StringBuilder sb;String what;

		saving(String what){
			this.what=what;
		}
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage("Saving file in progress");
			progress.setCancelable(true);
			progress.show();
			sb = new StringBuilder();
		} 
		@Override  
		protected Void doInBackground(Void... arg0) {
			if (what.equals("txt")){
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
			Toast.makeText(input.this, saved, Toast.LENGTH_LONG).show();
			if (quit){
				finish();
				overridePendingTransition(R.anim.zoom_in1, R.anim.zoom_out1);
			}
		} 

		/**
		 * Empty job or surveyor values are written as the separator string, so neither is blank
		 * and the header always takes two rows, job then surveyor. Lines with commas are split
		 * into cells by column; other lines go to column 0. Example: an empty job, surveyor
		 * Surveyor and text T1\nS1,1,2 give rows [separator], [Surveyor], [T1] and [S1 | 1 | 2].
		 */
		private void excel(){
			try {
				String get=txt.getText().toString(),jb=job.getText().toString(),surveyed=surveyor.getText().toString();
				if (jb.isEmpty()) {jb="bchat-----ulzi-----bchat";}
				if (surveyed.isEmpty()) {surveyed="bchat-----ulzi-----bchat";}
				if (!jb.trim().isEmpty()||!surveyed.trim().isEmpty()){
					jb=jb+"\n"+surveyed;
				}
				if (jb.trim().isEmpty()&&surveyed.trim().isEmpty()){
					jb=jb+"\n"+surveyed;
				}
				get=jb+"\n"+get;
				String xlsPath=path.getText().toString();
				xlsPath=xlsPath.substring(0, xlsPath.lastIndexOf("."))+".xls";// new extension
				// Example: a path /x/job.txt becomes /x/job.xls, which is moved to the head of
				// recent.
				for (int i = 0;i<recent.size();i++) {
					if (recent.get(i).equals(xlsPath)){
						recent.remove(recent.get(i));
						break;
					}
				}
				recent.add(0,xlsPath);
				if (recent.size()>200) {recent.remove(recent.size()-1);}

				String[] info=get.split("\n");
				excel xl=new excel();xl.initialise("Coordinates");
				xlsPath=path.getText().toString();
				xlsPath=xlsPath.substring(0, xlsPath.lastIndexOf("."))+".xls";// new extension
				File excelfile=new File(xlsPath);
				for(int i = 0; i < info.length; i++){
					xl.row(i);					
					if(info[i].contains(",")){
						String cells[]=info[i].split(",");				
						for (int j = 0; j < cells.length; j++) {								 
							xl.cell(cells[j],j);
						}			
					}else{	
						xl.cell(info[i],0);}}
				xl.save(excelfile);
				sb=new StringBuilder(); 
				for (String msg:recent) {
					sb.append(msg+"\n"); 
				}
				// After writing, getpath follows the .xls name, and get and jobget take the
				// current values so save() sees no change.
				String readfileName=getpath.substring(0, getpath.lastIndexOf("."))+".xls";			
				saved=FileAction.WriteFile(new File(getFilesDir(),"vlon_survey_back_input.txt"), sb.toString());
				input.this.get=Get;getpath=readfileName;jobget=JobGet;
			} catch (Exception e) {
				saved=e.getMessage();
			}		
		}

		/**
		 * The two header conditions are complementary, so the header is always two lines, job then
		 * surveyor, with an empty value written as a single space. Example: job Job, an empty
		 * surveyor and text T1 give Job\n \nT1.
		 */
		private void txt(){
			try {
				String get=txt.getText().toString(),jb=job.getText().toString(),surveyed=surveyor.getText().toString();
				if (jb.isEmpty()) {jb=" ";}
				if (surveyed.isEmpty()) {surveyed=" ";}
				if (!jb.trim().isEmpty()||!surveyed.trim().isEmpty()){
					jb=jb+"\n"+surveyed+"\n";
				}
				if (jb.trim().isEmpty()&&surveyed.trim().isEmpty()){
					jb=jb+"\n"+surveyed+"\n";
				}
				get=jb+get;
				// The old entry is removed under the path shown, then a .xls path is renamed to
				// .txt before being added, so saving /x/a.xls as text lists /x/a.txt in its place.
				for (int i = 0;i<recent.size();i++) {
					if (recent.get(i).equals(path.getText().toString())){
						recent.remove(recent.get(i));
						break;
					}
				}
				getpath=path.getText().toString();
				if (getpath.endsWith(".xls")) {// a text save of an excel file gets the .txt extension
					getpath=getpath.substring(0, getpath.lastIndexOf("."))+".txt";
				}
				recent.add(0,getpath);
				if (recent.size()>200) {recent.remove(recent.size()-1);}
				sb=new StringBuilder(); 
				for (String msg:recent) {sb.append(msg+"\n");}
				saved=FileAction.WriteFile(new File(getpath), get);
				// saved keeps the result of writing the target file, and that is what the
				// toast shows.
				FileAction.WriteFile(new File(getFilesDir(),"vlon_survey_back_input.txt"), sb.toString());
				// The snapshots take the current values so save() sees no change after a
				// successful write.
				input.this.get=Get;jobget=JobGet;
			} catch (Exception e) {
				saved=e.getMessage();
			}
		}

	}
	/**
	 * Leaves at once when neither the text nor the job and surveyor have changed since the last
	 * load or save. Otherwise it offers Save As or Save, both of which close the screen
	 * afterwards, or Quit without saving.
	 */
	private void save(){
		boolean textUnchanged=get.equals(Get);
		boolean jobUnchanged=JobGet.equals(jobget);
		if (textUnchanged&&jobUnchanged){
			finish();
			overridePendingTransition(R.anim.zoom_in1, R.anim.zoom_out1);
		}else{
			AlertDialog.Builder build=new AlertDialog.Builder(this);
			build.setMessage("A change is made");
			build.setPositiveButton("Save As", new ChangeSaveAsListener());

			build.setNegativeButton("Save", new ChangeSaveListener());

			build.setNeutralButton("Quit", new QuitListener());

			build.create().show();
		}
	}
	/**
	 * Back always goes through the unsaved-change check in save().
	 */
	@Override
	public void onBackPressed() {
		save();
	}

	/**
	 * Lists the messages of the last check; picking one highlights its mark and scrolls to its
	 * line.
	 */
	private void error_dialog(){

		Dialog err = new Dialog(this);
		err.setContentView(R.layout.error_listview);
		err.setTitle("Error builder");
		err.setCancelable(true);
		ListView lv=(ListView)err.findViewById(R.id.lv_error);
		lv.setAdapter(new ErrAdapter(this,errorList));
		lv.setOnItemClickListener(new ErrorListItemListener(lv,err));
		err.show();

	}

	/**
	 * Reuses convertView when one is given and fills the single text view with the message at that
	 * position.
	 */
	private class ErrAdapter extends ArrayAdapter<String>{
		private final Context context;
		private  List <String> names;

		ErrAdapter(Context context, List <String> names) {
			super(context, R.layout.error_row_view,names);
			this.context=context;
			this.names=names;
		}
		private TextView tvname;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView=convertView;
			if (convertView==null){
				LayoutInflater inflater=LayoutInflater.from(context);
				rowView=inflater.inflate(R.layout.error_row_view, null);
			}
			tvname=((TextView)rowView.findViewById(R.id.row_view_tv_error));tvname.setText(names.get(position));
			return rowView;
		}

	}

	private Spannable ScrollColor(String selectedMark){// highlights the selected error mark
		Spannable span=new SpannableString(selectedMark); 
		span.setSpan(new BackgroundColorSpan(Color.GREEN), 0, selectedMark.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	} 

	/**
	 * Flips submenuState between 0 and 1 and applies it.
	 */
	class SubMenuToggleListener implements View.OnClickListener {
		public void onClick(View v) {
			submenuState++;
			if (submenuState>1){
				submenuState=0;
			}
			showSubMenu();
		}
	}

	/**
	 * Refreshes job_title.txt first, then sends lines, as they stood at the last TextChange, to
	 * the output activity. Its INTENT_COORDINATE result is offered as a replacement through
	 * adj_dlg.
	 */
	class ComputeClickListener implements View.OnClickListener {
		public void onClick(View v) {
			setJobName();
			startActivityForResult(new Intent(input.this,output.class).putExtra("computed",lines),Const.INTENT_COORDINATE);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}

	class HelpClickListener implements View.OnClickListener {
		public void onClick(View v) {
			help();
		}
	}

	class BackClickListener implements View.OnClickListener {
		public void onClick(View v) {		
			onBackPressed();
		}
	}

	/**
	 * Undo and redo clicks need a subscription; otherwise FileAction.checkSub is called with
	 * billing.
	 */
	class UndoClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if(!Const.subscribe){
				FileAction.checkSub(input.this, "billing");
			}else{
				undoClick();
			}
		}
	}

	class RedoClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if(!Const.subscribe){
				FileAction.checkSub(input.this, "billing");
			}else{
				redoLick();
			}
		}
	}

	/**
	 * Returning false leaves the long press unconsumed, so releasing the button also delivers a
	 * normal click and one more redo step through RedoClickListener.
	 */
	class RedoLongClickListener implements View.OnLongClickListener {
		public boolean onLongClick(View v) {
			move=true;
			repeatUpdateHandler.post(new RepetitiveUpdater(false));
			return false;
		}
	}

	class RedoTouchListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_UP) {
				move=false;

			} 
			return false;
		}
	}

	class UndoTouchListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_UP) {
				move=false;

			} 
			return false;
		}
	}

	/**
	 * Without a subscription it returns true, consuming the press so no click follows. With one,
	 * it starts repeating undo and returns false, which also lets the release deliver a click.
	 */
	class UndoLongClickListener implements View.OnLongClickListener {
		public boolean onLongClick(View v) {

			if(!Const.subscribe){
				FileAction.checkSub(input.this, "billing");
				return true;
			}
			move=true;
			repeatUpdateHandler.post(new RepetitiveUpdater(true));
			return false;
		}
	}

	class AppendClickListener implements DialogInterface.OnClickListener {
		private final String get;

		AppendClickListener(String get) {
			this.get = get;
		}

		/**
		 * The imported text is added on a new line after the current text, and the cursor is moved
		 * to the end.
		 */
		public void onClick(DialogInterface dialog, int which) {
			String appended=txt.getText().toString()+"\n"+get;
			txt.setText(appended);
			txt.setSelection(txt.getText().length());
			txt.requestFocus();
		}
	}

	class OverwriteClickListener implements DialogInterface.OnClickListener {
		private final String get;

		OverwriteClickListener(String get) {
			this.get = get;
		}

		/**
		 * Replaces the whole text; the watcher snapshots the old text first, so undo can bring it
		 * back.
		 */
		public void onClick(DialogInterface dialog, int which) {
			txt.setText(get);
		}
	}

	class ImportCancelListener implements DialogInterface.OnClickListener {
		/**
		 * Dismisses the import dialog and rereads the settings, which also reruns the line check.
		 */
		public void onClick(DialogInterface dialog, int which) {
			dlg.dismiss();
			getSettings();
		}
	}

	class AdjustReplaceListener  implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (!Const.subscribe) {
				FileAction.checkSub(input.this, "billing");
			}else{
				txt.setText(str);
			}
		}
	}

	class AdjustCancelListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			getSettings();
		}
	}

	class OpenClickListener implements View.OnClickListener {
		/**
		 * Sets Const.internal to the file holding the recent list and passes BACK COMPUTATION to
		 * pickfileDetais before showing the popup anchored to the open button.
		 */
		public void onClick(View v) {
			if (!Const.subscribe) {
				FileAction.checkSub(input.this, "billing");
			}else{
				Const.internal="vlon_survey_back_input.txt";
				FileAction.pickfileDetais("/BACK COMPUTATION");
				FileAction.showPopup(input.this, open);
			}
		}
	}

	class SaveClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (!Const.subscribe) {
				FileAction.checkSub(input.this, "billing");
			}else{
				saveFile();
			}
		}
	}

	class ShareClickListener implements View.OnClickListener {
		/**
		 * The MIME type follows getpath's extension: .txt is shared as plain text and any other
		 * path as an Excel file.
		 */
		public void onClick(View v) {
			if (!Const.subscribe) {
				FileAction.checkSub(input.this, "billing");
			}else if (getpath.endsWith(".txt")){
				FileAction.share(input.this, "text/plain", new File(getpath));
			}else{
				FileAction.share(input.this, "application/vnd.ms-excel", new File(getpath));
			}
		}
	}

	class SettingsClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Opens settings; getSettings runs when the activity returns with the intent_settings
			// result.
			startActivityForResult(new Intent(input.this,main_menu_settings.class),1);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}

	class GpsClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// When a permission is missing, the export dialog is shown later from
			// onRequestPermissionsResult instead.
			if (checkAndRequestPermissions()){
				export_gps_request_dialog();
			}
		}
	}

	class PermissionRetryListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			switch(which){
				case DialogInterface.BUTTON_POSITIVE:
					checkAndRequestPermissions();
					break;
			}
		}
	}

	class SaveTxtClickListener  implements View.OnClickListener {
		private final boolean quit;

		SaveTxtClickListener(boolean quit) {
			this.quit = quit;
		}

		/**
		 * quit is stored on the activity because the saving task that reads it starts only after
		 * savefile returns. pathfile[0] holds the folder and pathfile[1] the proposed file; for
		 * example, getpath /x/job.xls proposes job.txt in the TXT folder.
		 */
		public void onClick(View v) {
			dlg.dismiss();
			input.this.quit=quit;
			// BACK COMPUTATION/TXT/filename.txt
			String pathfile[]=new String[2];
			String location=FileAction.getAppFolder()+"/BACK COMPUTATION/TXT";
			String fileNAme=location+"/"+new File(getpath).getName()
					,file=fileNAme.substring(0, fileNAme.lastIndexOf("."))+".txt" ;

			pathfile[0]=location;pathfile[1]=file;                               
			startActivityForResult(new Intent(input.this,savefile.class).putExtra("saveAs",pathfile), 1);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

		}
	}

	class SaveXlsClickListener  implements View.OnClickListener {
		private final boolean quit;

		SaveXlsClickListener(boolean quit) {
			this.quit = quit;
		}

		/**
		 * Works like the text choice, but with the XLS folder and extension; quit is likewise kept
		 * on the activity for the saving task.
		 */
		public void onClick(View v) {
			dlg.dismiss();
			input.this.quit=quit;
			// BACK COMPUTATION/XLS/filename.xls
			String pathfile[]=new String[2];
			String location=FileAction.getAppFolder()+"/BACK COMPUTATION/XLS";
			String fileNAme=location+"/"+new File(getpath).getName()
					,file=fileNAme.substring(0, fileNAme.lastIndexOf("."))+".xls" ;

			pathfile[0]=location;pathfile[1]=file;                               
			startActivityForResult(new Intent(input.this,savefile.class).putExtra("saveAs",pathfile), 1);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

		}
	}

	class SaveAsDialogListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			if  (!Const.subscribe){
				FileAction.checkSub(input.this, "billing");
			}else {
				export(false);
			}
		}
	}

	class SaveDialogListener implements DialogInterface.OnClickListener {

		/**
		 * A .txt path is saved as text and any other path as Excel; quit keeps its current value.
		 */
		public void onClick(DialogInterface dialog, int which) {
			if (!Const.subscribe) {
				FileAction.checkSub(input.this, "billing");
			}else {
				if (getpath.endsWith(".txt")){
					new saving("txt").execute();
				}else {
					if  (!Const.subscribe){
						FileAction.checkSub(input.this, "billing");
					}else {
						new saving("excel").execute();
					}
				}

			}
		}
	}



	class SaveCancelListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dlg.dismiss();
		}
	}

	class ChangeSaveAsListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			if  (!Const.subscribe){
				FileAction.checkSub(input.this, "billing");
			}else {
				export(true);
			}
		}
	}

	/**
	 * quit is set first so the screen closes when the save finishes.
	 */
	class ChangeSaveListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			if  (!Const.subscribe){
				FileAction.checkSub(input.this, "billing");
			}else {
				quit=true;if (getpath.endsWith(".txt")){
					new saving("txt").execute();
				}else {
					new saving("excel").execute();
				}
			}
		}
	}

	class QuitListener implements DialogInterface.OnClickListener{
		/**
		 * Leaves without saving.
		 */
		public void onClick(DialogInterface dialog, int which) {
			finish();
			overridePendingTransition(R.anim.zoom_in1,R.anim.zoom_out1);
		}
	}

	class ErrorButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			error_dialog();
		}
	}

	class GpsYesListener implements DialogInterface.OnClickListener {
		/**
		 * The raw text is split at newlines without trimming, unlike lines.
		 */
		public void onClick(DialogInterface dialog, int id) {
			Const.GPSDIRECTION="INPUT";
			startActivityForResult(new Intent(input.this,gps_get_data.class).putExtra("coordinate", txt.getText().toString().split("\n")),Const.GPS_INTENT);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}
	class GpsNoListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int id) {
			Const.GPSDIRECTION="INPUT";
			startActivityForResult(new Intent(input.this,gps_get_data.class).putExtra("coordinate", new String[0]),Const.GPS_INTENT);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}

	private class ErrorListItemListener implements AdapterView.OnItemClickListener {
		private final ListView lv;
		private final Dialog err;

		ErrorListItemListener(ListView lv, Dialog err) {
			this.lv = lv;
			this.err = err;
		}

		public void onItemClick(AdapterView<?> p, View v, int pos, long ID) {
			String s=lv.getItemAtPosition(pos).toString();
			String num=s.substring(s.indexOf("#")+1);
			final int line=new Integer(num)-1;
			sb=new SpannableStringBuilder();final ScrollView scroll=(ScrollView)findViewById(R.id.sv);
			scroll.post(new ErrorHighlightRunnable(err,line,scroll));
		}

		private class ErrorHighlightRunnable implements Runnable {
			private final Dialog err;
			private final int line;
			private final ScrollView scroll;

			ErrorHighlightRunnable(Dialog err, int line, ScrollView scroll) {
				this.err = err;
				this.line = line;
				this.scroll = scroll;
			}

			/**
			 * Rebuilds the marks column with the selected line's mark on a green background, using
			 * the activity's sb and lineIndex. It then scrolls to the top of that line in txt's
			 * layout and shows the new column.
			 */
			public void run() {
				err.dismiss();
				for (lineIndex=0; lineIndex<errorMarks.length;lineIndex++){
					if (lineIndex==line){
						sb.append(ScrollColor(errorMarks[lineIndex])).append("\n");
					}
					else{
						sb.append(errorMarks[lineIndex]+"\n");
					}
				}
				int lineTop = txt.getLayout().getLineTop(line);
				scroll.scrollTo(0, lineTop);
				HorrErr.setText(sb);
			}
		}
	}
}

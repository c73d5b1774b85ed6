/*
 * Edits a profile leveling survey made of seven header boxes and a grid of cells, six per row,
 * where columns 1 to 4 hold distances and back, intermediate and fore sights, as the validation
 * messages name them. Data comes in through the intent extra and the getString task, lives in
 * models (drawn by the grid adapter) with the parallel text list modelstr, and is typed through
 * the single box txtR, whose watcher writes into the selected cell. Edits, row changes, undo and
 * redo start a check_error run that enables or disables compute. Lmodel and the Str* strings are
 * the last loaded or saved snapshot, which the back button compares against.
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

public class p_input extends Activity {
	private EditText surveyor;
	private EditText benchMarkBox;
	private EditText finalBenchMarkBox;
	private EditText DATE;
	private EditText WEATHER;
	private EditText instrument;
	private EditText job_name;
	/**
	 * Grid cells in display order. Index i lies in row i / 6 and column i % 6, so cell 14 is row
	 * 2, column 2. The adapter, validation, saving and undo all index this list directly.
	 */
	private ArrayList<model> models = new ArrayList<model>();
	/**
	 * Snapshot of modelstr taken at load, open or save. onBackPressed compares it with modelstr to
	 * decide whether to offer saving.
	 */
	private ArrayList<String> Lmodel = new ArrayList<String>();
	/**
	 * Plain texts of the cells, kept index for index with models so the snapshot comparison works
	 * on simple strings.
	 */
	private ArrayList<String> modelstr = new ArrayList<String>();
	/**
	 * Messages shown in the error list. check_error replaces the whole list when it finishes, and
	 * ErrorItemClickListener parses the column and row back out of each message.
	 */
	private ArrayList<String> error_model = new ArrayList<String>();
	private ArrayList<String> error_sign = new ArrayList<String>();
	private ArrayList<String> computeRows;
	private ImageView add;
	private ImageView redo;
	private ImageView compute;
	private AsyncTask<String, String, String> undoRedo;
	private ArrayList<p_undomodel> undolist;
	private ArrayList<p_undomodel> redolist;
	private ImageView undo;
	/**
	 * When true, the next text change in txtR counts as loading (selection move, undo, redo). It
	 * is neither written to a cell nor recorded, and the watcher clears the flag again.
	 */
	private boolean undos;
	private AlertDialog activeDialog;
	/**
	 * Index of the selected cell, or -1 before any selection. The navigation keys and the text
	 * watcher use it to know which cell receives input.
	 */
	private int pos = -1;
	/**
	 * Cell that was selected when the last undo record was taken. getState stores it, then moves
	 * it forward to pos.
	 */
	private int posPrevUndo = -1;
	/**
	 * Number of records one undo or redo press replays, taken from the undo speed setting.
	 */
	private int undoSpeed = 0;
	/**
	 * Undo/redo mode read from a settings file. The value 1 stops getState from recording
	 * anything.
	 */
	private int undoRedoMode = 0;
	/**
	 * Number of cells currently in the grid. add and remove change it by six, and the loaders
	 * reset it to models.size().
	 */
	private int itemCount = 10;
	/**
	 * 0 hides the lower menu bar and 1 shows it; SubMenuToggleListener flips it.
	 */
	private int submenuState = 0;
	/**
	 * Scratch index reused for each settings file that getsettings reads.
	 */
	private int settingIndex = 0;
	private StringBuilder sb = new StringBuilder();
	private String error_handling = "ON";
	private int posPrev = -1;
	private int sel = 0;
	/**
	 * Error marker colours: transparent for a valid cell, red for a flagged one. err1 (blue) marks
	 * the flagged cell last jumped to from the error list.
	 */
	private int unerr = Color.TRANSPARENT;
	private int err = Color.RED;
	private int err1;
	/**
	 * Kind of change held in the next undo record: 0 for text or selection, 1 for six cells added,
	 * 2 for six cells removed.
	 */
	private int undo_add = 0;
	/**
	 * Text captured for the next undo record. For edits it is the previous box contents; for row
	 * changes it is the affected cells joined by the marker string.
	 */
	private String item = "";
	/**
	 * Cursor end before the current edit. An undo record is made only when the cursor has moved,
	 * so a replacement that leaves the cursor in place is not recorded.
	 */
	private int checkPrevTxtCnt = 0;
	/**
	 * Set by undo or redo so that the next grid click fixes up posPrevUndo or posPrev for the
	 * restored selection.
	 */
	private boolean clickUndo = false;
	private boolean clickRedo = false;
	private ImageView key_up;
	private ImageView key_down;
	private ImageView key_back;
	private ImageView key_forward;
	private EditText txtR;
	private adapter adapter_2;
	private GridView gv;
	private LinearLayout menu;
	private ImageView files;
	private ImageView open;
	private ImageView save;
	private ImageView remove;
	private TextView path;
	private TextView error_no;
	private LinearLayout error;
	/**
	 * Path of the file being edited. Save picks text or spreadsheet output from its ending.
	 */
	private String getpath;
	/**
	 * Header box texts as last loaded or saved, which onBackPressed compares with the boxes.
	 */
	private String  StrFBM;
	private String  Strjob;
	private String  Strsurv;
	private String  Strbm;
	private String  StrInstr;
	private String  StrWe;
	private String  StrDate;
	private ArrayList<String> recent;
	private String recentText;
	/**
	 * Set when saving starts from the quit dialog, so the save task finishes the activity once the
	 * file is written.
	 */
	private boolean quit;
	/**
	 * Backgrounds for unselected and selected cells.
	 */
	private Drawable unselect;
	private Drawable select;
	private object FileAction;
	private TextView heightOfInstrumentView,levelingMisclosureView;
	private ProgressBar prg;
	/**
	 * Cells per grid row. Every row and column calculation in this class divides or steps by it.
	 */
	private static int common_diff = 6;
	private static int bs;
	private String get;
	/**
	 * Cell last highlighted from the error list. It turns red again when another entry is picked.
	 */
	private int prevk1 = 0;
	/**
	 * Rows allowed without a subscription: add() accepts new cells only below limit * common_diff,
	 * that is 15 * 6 = 90 cells.
	 */
	private int limit = 15;
	private final TextWatcher txtWatcher = new TxtInputWatcher();
	private ArrayList<Integer> instrumentPositions=new ArrayList<Integer>();
	private ArrayList<Integer> defaultPositions=new ArrayList<Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		ADRTLogCatReader.onContext(this,"com.aide.ui");
		super.onCreate(savedInstanceState);
		
		// The keyboard stays hidden at start and opens only when a cell is selected.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.p_input);

		path = (TextView) findViewById(R.id.path);
		// A marquee needs single-line mode and the selected state to scroll a path longer than the
		// view.
		path.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		path.setSingleLine(true);
		path.setSelected(true);
		error_no = (TextView) findViewById(R.id.error_no);
		err1 = Color.BLUE;

		error = (LinearLayout) findViewById(R.id.error);
		// The error panel stays hidden until check_error finds a problem.
		error.setVisibility(View.GONE);
		prg = (ProgressBar) findViewById(R.id.prg);
		txtR = (EditText) findViewById(R.id.txtR);
		// Every change in the input box goes through this watcher into the selected cell.
		txtR.addTextChangedListener(txtWatcher);

		 
		job_name = (EditText) findViewById(R.id.Job_Name);
		heightOfInstrumentView = (TextView) findViewById(R.id.HI);
		levelingMisclosureView = (TextView) findViewById(R.id.ALE);
		
		
		benchMarkBox = (EditText) findViewById(R.id.Bench_Mark);

		finalBenchMarkBox = (EditText) findViewById(R.id.Final_Bench_Mark);
		WEATHER = (EditText) findViewById(R.id.WEATHER);
		DATE = (EditText) findViewById(R.id.DATE);
		instrument = (EditText) findViewById(R.id.INSTRUMENT);
		surveyor = (EditText) findViewById(R.id.SurveyedBy);

		menu = (LinearLayout) findViewById(R.id.menu);

		compute = (ImageView) findViewById(R.id.compute);

		undolist = new ArrayList<p_undomodel>();
		redolist = new ArrayList<p_undomodel>();

		redo = (ImageView) findViewById(R.id.redo);
		undo = (ImageView) findViewById(R.id.undo);

			// Undo and redo start disabled with dimmed icons because both histories are empty.
			// getState re-enables undo on the first record.
			undo.setEnabled(false);
			undo.setAlpha(130);
			redo.setEnabled(false);
			redo.setAlpha(130);

		
		// The automatic help appears only while this marker file is missing; after the first start
		// the file exists.
		File dir = getFilesDir();
		File file = new File(dir, "openFileBackP.txt");
		if (!file.exists()) {
			help();
			try {
				file.createNewFile();
			} catch (IOException e) {

			}
		}

		key_back = (ImageView) findViewById(R.id.key_back);
		key_back.setOnClickListener(new PreviousKeyListener());
		key_forward = (ImageView) findViewById(R.id.key_forward);
		key_forward.setOnClickListener(new NextKeyListener());
		key_up = (ImageView) findViewById(R.id.key_up);
		key_up.setOnClickListener(new UpKeyListener());
		key_down = (ImageView) findViewById(R.id.key_down);
		key_down.setOnClickListener(new DownKeyListener());

		select = getResources().getDrawable(R.drawable.border_green);
		unselect = getResources().getDrawable(R.drawable.border_line);

		// Helper for files, popups and subscription dialogs, bound to this activity.
		FileAction = new object();
		FileAction.initialise(this);
		instrumentPositions.add(new Integer(-1));
		instrumentPositions.add(new Integer(-1));
		instrumentPositions.add(new Integer(-1));
		defaultPositions.add(new Integer(-1));
		defaultPositions.add(new Integer(-1));
		defaultPositions.add(new Integer(-1));
		// submenuState is still 0 here, so this call hides the lower menu bar.
		showSubMenu();
		// Loading starts before the remaining listeners are set. The task finishes later on the UI
		// thread.
		getData();
		files = (ImageView) findViewById(R.id.file_action);
		files.setOnClickListener(new SubMenuToggleListener());
		
		compute.setOnClickListener(new ComputeClickListener());

		((ImageView) findViewById(R.id.activity_back))
				.setOnClickListener(new BackClickListener());
		
		remove = (ImageView) findViewById(R.id.remove);
		remove.setOnClickListener(new RemoveClickListener());
		add = (ImageView) findViewById(R.id.add);
		add.setOnClickListener(new AddClickListener());
		((ImageView) findViewById(R.id.help))
				.setOnClickListener(new HelpClickListener());
		((LinearLayout) findViewById(R.id.error))
				.setOnClickListener(new ErrorPanelClickListener());

	}

	private void getData() {
		// fetch all the information received from file
		gv = (GridView) findViewById(R.id.gv);
		// The adapter reads models directly, so later changes to models show after
		// notifyDataSetChanged.
		adapter_2 = new adapter(this, models);
		gv.setAdapter(adapter_2);
		// The extra holds two parts joined by the separator: a block of lines whose first line is
		// the current path, then the saved file contents.
		recentText = getIntent().getExtras().get("recent").toString();

		String[] data = recentText
				.split("dsep-----ulzidv-----dsep");
		// Even a single line becomes a one-element array, so getString can rebuild the recent list
		// from d in both cases. Example: "a.txt\nb.txt" gives d = {a.txt, b.txt} and getpath
		// a.txt.
		String[] d = new String[1];
		d[0] = "";
		if (data[0].contains("\n")) {
			d = data[0].split("\n");
		} else {
			d[0] = data[0];
		}
		getpath = d[0];
		path.setText(getpath);
		// get data
		if (data[1].trim().isEmpty()) {

			// Empty contents load the sample data; otherwise the trimmed contents are parsed.
			getString getString1 = new getString(itemCount, d, "", true);

			getString1.execute();
		} else {

			getString getString1 = new getString(itemCount, d, data[1].trim(),
					false);

			getString1.execute();
		}
     
	}

	private String getStr() {
		// serialise the header boxes and readings, one value per line
		String br = "";
		sb = new StringBuilder();
		// Saving sets a new baseline, so the cell snapshot and header strings are refreshed here
		// for onBackPressed.
		Lmodel.clear();
		Lmodel.addAll(modelstr);
		String jobText = job_name.getText().toString();

		String surveyorText = surveyor.getText().toString();
	   String benchMarkText = benchMarkBox.getText().toString();
        String finalBenchMarkText = finalBenchMarkBox.getText().toString();
		String dateText = DATE.getText().toString();
		
		String weatherText = WEATHER.getText().toString();
		 
		String instrumentText = instrument.getText().toString();
		Strjob = jobText;
		this.Strsurv = surveyorText;
		this.Strbm = benchMarkText;

		this.StrDate = dateText;
		this.StrWe = weatherText;
		this.StrFBM = finalBenchMarkText;
		this.StrInstr = instrumentText;

		if (jobText.isEmpty())
			jobText = "bchat-----ulzi-----bchat";
		if (surveyorText.isEmpty())
			surveyorText = "bchat-----ulzi-----bchat";
		if (benchMarkText.isEmpty())
			benchMarkText = "bchat-----ulzi-----bchat";
		if (finalBenchMarkText.isEmpty())
			finalBenchMarkText = "bchat-----ulzi-----bchat";
		if (dateText.isEmpty())
			dateText = "bchat-----ulzi-----bchat";
		if (weatherText.isEmpty())
			weatherText = "bchat-----ulzi-----bchat";

		sb.append(new StringBuffer().append(jobText).append("\n")
				.append(surveyorText).append("\n").append(benchMarkText)
				.append("\n").append(finalBenchMarkText)
				.append("\n").append(dateText).append("\n")
				.append(weatherText).append("\n")
				.append(instrumentText).append("\n").toString());

		// br is empty only for the first cell, so cell lines are joined with no trailing newline.
		// The result also stays in sb, which the saving task reads back into get.
		for (int i = 0; i < models.size(); i++) {
			String get = models.get(i).getName();
			if (i > 0)
				br = "\n";
			if (get.equals(""))
				get = "bchat-----ulzi-----bchat";
			sb.append(new StringBuffer().append(br).append(get).toString());
		}
		return sb.toString();
	}

	private void Alert2() {
		// show alert dialog

		AlertDialog.Builder builder = new AlertDialog.Builder(p_input.this);

		builder.setTitle("Survey Soft");
		builder.setIcon(R.drawable.appicon);
		builder.setMessage(new StringBuffer().append(
				new StringBuffer().append(new StringBuffer().append(
						"Survey Soft displays computation in two format; column and non column format.")
						.append("\n").toString())
						.append("Column format presents computation with column but is limited to perform smoothly with more than 100 chainages")
						.toString()).append(
				" while non column can run smoothly for more than 100 chainages.")
				.toString());
		// The positive choice opens the column layout, which requires a subscription. The negative
		// choice opens the row layout.
		builder.setPositiveButton("Display columns",
				new ColumnFormatDialogListener());
		builder.setNegativeButton("Display only rows",
				new RowFormatDialogListener());

		builder.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String pickfile;

		// The branch is chosen by resultCode, not requestCode. Activities started here pass
		// request code 1 and report what happened through their result code.
		switch (resultCode) {
		case 2:
			// Opening a picked file needs a subscription; without one the subscription dialog is
			// shown and nothing is read.
			if (!Const.subscribe) {
				FileAction.checkSub(this, "billing");
				return;
			}

			pickfile = data.getStringExtra("pickfile");
			File pick = new File(pickfile);
			readfile r = new readfile(pick);
			r.execute();
			break;
		case Const.INTENT_RECENT:
			if (!Const.subscribe) {
				FileAction.checkSub(this, "billing");
				return;
			}
			this.recent = data.getStringArrayListExtra("recent_file");
			// The first entry of the returned list is the file to open.
			pickfile = this.recent.get(0);
			File file = new File(pickfile);
			readfile r1 = new readfile(file);
			r1.execute();
			break;
		case Const.intent_settings:
			getsettings();
			break;
		case Const.INTENT_SAVEEXCELAS:
			// Save As results set the new path before the task starts, so the file is written
			// there and the recent list is updated with it.
			String savefile = data.getStringExtra("saveAs");
			this.getpath = savefile;
			this.path.setText(savefile);
			saving file1 = new saving("excel");
			file1.execute();
			break;
		case Const.INTENT_SAVETXTAS:
			String savefile2 = data.getStringExtra("saveAs");
			this.getpath = savefile2;
			this.path.setText(savefile2);
			saving file12 = new saving("txt");
			file12.execute();
			break;
		}
	}

	private void getsettings() {
		// Each setting is a small file holding an index. A missing file is created with "0" and
		// treated as index 0.
		String str;
		File dir = getFilesDir();
		File myfile = new File(dir, "String_leveling_method.txt");
		if (!myfile.exists()) {
			FileAction.WriteFile(myfile, "0");
			settingIndex = 0;
		} else {
			str = FileAction.ReadFile(myfile);
			settingIndex = new Integer(str);
		}
		// The index picks the abbreviation shown in the height-of-instrument view, which Compute
		// later passes on.
		heightOfInstrumentView
				.setText(Const.leveling_method_Abbrev[settingIndex]);// Computation method

		File dir2 = getFilesDir();
		File myfile2 = new File(dir2, "undo_redo.txt");
		if (!myfile2.exists()) {
			FileAction.WriteFile(myfile2, "0");
			undoRedoMode = 0;
		} else {
			str = FileAction.ReadFile(myfile2);
			undoRedoMode = new Integer(str);
		}
		// Undo speed is read only in mode 0. If the speed file is missing, it is created with "0"
		// but the speed becomes 1.
		if (undoRedoMode == 0) {
			File dir3 = getFilesDir();
			File myfile3 = new File(dir3, "undo_speed.txt");
			if (!myfile3.exists()) {
				FileAction.WriteFile(myfile3, "0");
				this.undoSpeed = 1;
			} else {
				// The stored value is an index into Const.undo_speed, and the chosen entry is
				// parsed again as the number of steps.
				String[] speed = Const.undo_speed;
				str = FileAction.ReadFile(myfile3);
				str = speed[new Integer(str)];
				this.undoSpeed = new Integer(str);
				Toast.makeText(
						this,
						new StringBuffer().append("Undo/Redo set to be ")
								.append(this.undoSpeed).toString(),
						Toast.LENGTH_LONG).show();
			}
		}
		File dir13 = getFilesDir();
		File myfile13 = new File(dir13, "String_leveling_misclosure.txt");
		if (!myfile13.exists()) {
			FileAction.WriteFile(myfile13, "0");
			settingIndex = 0;
		} else {
			str = FileAction.ReadFile(myfile13);
			settingIndex = new Integer(str);
		}
		levelingMisclosureView
				.setText(Const.leveling_misclosure_Abbrev[settingIndex]);// leveling misclosure
		
		File dir3 = getFilesDir();
		File error_conf = new File(dir3, "String_error_handling.txt");
		if (!error_conf.exists()) {
			FileAction.WriteFile(error_conf, "0");
			settingIndex = 0;
		} else {
			str = FileAction.ReadFile(error_conf);
			settingIndex = new Integer(str);
		}
		// A check run follows even when handling is OFF. In that case error() clears every marker
		// and the empty result hides the panel and enables compute.
		this.error_handling = Const.error_handling[settingIndex];
		check_error c = new check_error();
		c.execute();
	}

	private void help() {
		// help tips for the menu bar.
		AlertDialog alertDialog = new AlertDialog.Builder(p_input.this).create();

		LayoutInflater inflater = getLayoutInflater();
		View alertLayout = inflater.inflate(R.layout.help_parameter_dialog,
				null);
		TextView tv = (TextView) alertLayout.findViewById(R.id.tv_help);

		tv.setText("The Menu Bar has four icons, the Add, Remove, Compute and More icon respectively.\n"
				+
				"The Add icon helps you to add new row for new data entry.\n"
				+
				"The Remove icon remove the last row.\n"
				+
				"The more icon shows another menu bar beneath it which contains Open, Save, Settings and Help icon respectively."
				);
		alertDialog.setView(alertLayout);

		alertDialog.show();
	}

	private void showSubMenu() {
		// Listeners are attached each time the bar is shown, replacing the earlier ones.
		if (submenuState == 1) {
			menu.setVisibility(View.VISIBLE);
			open = (ImageView) findViewById(R.id.open);
			open.setOnClickListener(new OpenClickListener());
			save = (ImageView) findViewById(R.id.save);
			save.setOnClickListener(new SaveClickListener());
			((ImageView) findViewById(R.id.setting))
					.setOnClickListener(new SettingsClickListener());
			undo.setOnClickListener(new UndoClickListener());
			redo.setOnClickListener(new RedoClickListener());
		}
		if (submenuState == 0) {
			menu.setVisibility(View.GONE);
		}
	}

	private void undoRedo(boolean type) {
		if (!Const.subscribe) {
			FileAction
					.sub_dlg("This feature is locked for premium package. Do you want to unlock it?");
		} else {
			// The task keeps the direction; undoSpeed is read only when the task runs.
			this.undoRedo = new UndoRedoTask(type);

			// execute() runs tasks one at a time, so undo/redo waits for queued check_error tasks
			// instead of running beside them.
			undoRedo.execute();
		}
	}

	private void getState() {
		// save activities which is done for undo and redo operation.
		try {
			// Nothing is recorded when the mode setting is 1.
			if (undoRedoMode != 1) {
				// History is capped at 100: the oldest record is dropped before adding, so the
				// list never grows past 100.
				if (undolist.size() == 100) {
					undolist.remove(0);
				}
				// Any new action clears the redo list and dims its icon.
				redolist.clear();
				redo.setEnabled(false);
				redo.setAlpha(130);
				undo.setEnabled(true);
				undo.setAlpha(255);

				// The record carries the pending item text, pos, posPrevUndo, the change kind, the
				// cursor end and posPrevUndo again, in the argument order UndoRedoTask also uses.
				this.undolist.add(new p_undomodel(this.item, this.pos,
						this.posPrevUndo, this.undo_add, this.sel, this.posPrevUndo));
				// The current selection becomes the previous one for the next record.
				this.posPrevUndo = pos;
			}
		} catch (Exception e) {

		}
	}

	private void saveFile() {
		// ask user the type files to be saved and how to save the file.
		AlertDialog.Builder builder = new AlertDialog.Builder(p_input.this);

		// Save As opens the export chooser. Save writes to getpath in the format its ending
		// implies. Cancel dismisses the dialog kept in activeDialog.
		builder.setPositiveButton("Save As", new SaveAsDialogListener());
		builder.setNegativeButton("Save", new SaveDialogListener());
		builder.setNeutralButton("Cancel", new CancelDialogListener());

		AlertDialog alertDialog = builder.create();
		activeDialog = alertDialog;
		alertDialog.show();
	}

	private void save() {

		AlertDialog.Builder builder = new AlertDialog.Builder(p_input.this);

		// Shown by onBackPressed when anything differs from the snapshot. Both save choices set
		// quit, so the activity closes once saving ends.
		builder.setMessage("A change is made");
		builder.setPositiveButton("Save As", new QuitSaveAsDialogListener());
		builder.setNegativeButton("Save", new QuitSaveDialogListener());
		builder.setNeutralButton("Quit", new QuitDialogListener());

		builder.create().show();

	}

	private void export() {
		try {

			AlertDialog alertDialog = new AlertDialog.Builder(p_input.this)
					.create();
			alertDialog.setCancelable(true);
			LayoutInflater inflater = getLayoutInflater();
			View alertLayout = inflater.inflate(R.layout.save_dialog, null);
			alertDialog.setView(alertLayout);
			((LinearLayout) alertLayout.findViewById(R.id.ltxt))
					.setOnClickListener(new TxtExportClickListener());
			((LinearLayout) alertLayout.findViewById(R.id.lexcel))
					.setOnClickListener(new XlsExportClickListener());

			// activeDialog is kept so the chosen option's listener can dismiss it.
			activeDialog = alertDialog;
			alertDialog.show();
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	private String updateRecent(String path) {
		// just store the 200 latest items.
		for (int i = 0; i < recent.size(); i++) {
			if (recent.get(i).equals(path)) {
				recent.remove(recent.get(i));
				break;
			}
		}
		recent.add(0, path);
		// Dropping one entry is enough, because the list grows by at most one per call.
		if (recent.size() > 200) {
			recent.remove(recent.size() - 1);
		}
		StringBuilder sb = new StringBuilder();
		for (String r : recent) {

			sb.append(new StringBuffer().append(r).append("\n").toString());
		}
		File internalInputFile = new File(getFilesDir(), "vlon_survey_p_input.txt");
		// The list file is rewritten with one path per line. The helper's result string is
		// returned, and the save task shows it as its message.
		return FileAction.WriteFile(internalInputFile, sb.toString().trim());

	}

	private void add() {
		// ads row to the datainput box
		if (Const.subscribe || models.size() < (this.limit * common_diff)) {
			StringBuilder sb = new StringBuilder();
			remove.setEnabled(true);
			remove.setAlpha(255);
			// itemCount is advanced first so the loop covers the six new indices; from 90, for
			// example, it adds cells 90 to 95.
			itemCount = itemCount + common_diff;
			for (int i = (itemCount - common_diff); i < itemCount; i++) {
				models.add(new model("", unselect, unerr));
				modelstr.add("");
				// Each new empty cell adds " " plus the marker to the undo text. UndoRedoAdd later
				// splits this back into six empty cells.
				sb.append(new StringBuffer().append(" ")
						.append("bchat-----ulzi-----bchat").toString());
			}
			// One error_model slot is added per new row.
			error_model.add("");
			adapter_2.notifyDataSetChanged();
			gv.smoothScrollToPosition(itemCount);
			item = sb.toString();
			// Kind 1 makes undo remove these six cells again.
			undo_add = 1;

			getState();

			if (error_handling.equals("ON")) {
				check_error c = new check_error();
				c.execute();
			}
		} else {
			FileAction.sub_dlg(new StringBuffer().append(
					new StringBuffer().append("More than ").append(limit)
							.toString())
					.append(" lines of input is restricted. Do you want to unlock this feature?")
					.toString());
		}
	}

	private void remove() {
		// remove row from data input box
		try {

			StringBuilder sb = new StringBuilder();
			int count = 0;
			int i2 = (itemCount - common_diff);
			// The last six cells are removed from the end backwards, so indices stay valid while
			// removing. Their texts go into the undo string in reverse order as " " + text +
			// marker, so cells a to f give " f<m> e<m> ... a<m>".
			for (int i = (itemCount - 1); i >= i2; i--) {
				count++;
				String s = models.get(i).getName();
				sb.append(new StringBuffer().append(" ").append(s)
						.append("bchat-----ulzi-----bchat").toString());
				models.remove(i);
				modelstr.remove(i);
			}

			gv.setSelection(itemCount - 1);
			itemCount = itemCount - common_diff;
			// Removal stops below four rows: from 24 cells, one remove leaves 18 and disables the
			// icon, while 30 leaves 24 and keeps it enabled.
			if (itemCount < common_diff * 4) {
				remove.setEnabled(false);
				remove.setAlpha(130);
			}
			item = sb.toString();

			// Kind 2 makes undo rebuild these cells from the stored string.
			undo_add = 2;
			getState();

			if (error_handling.equals("ON")) {
				check_error c = new check_error();
				c.execute();
			}
		} catch (Exception e) {

		}
	}

	// display error position.
	private void show_error() {
		AlertDialog alertDialog = new AlertDialog.Builder(p_input.this).create();
		alertDialog.setCancelable(true);

		LayoutInflater inflater = getLayoutInflater();
		View alertLayout = inflater.inflate(R.layout.error_listview, null);
		ListView lv = (ListView) alertLayout.findViewById(R.id.lv_error);
		// The list shows the current error_model, whose messages end in "column N, row R" for the
		// click handler to parse.
		lv.setAdapter(new ErrAdapter(this, error_model));

		alertDialog.setView(alertLayout);

		lv.setOnItemClickListener(new ErrorItemClickListener(lv));
		activeDialog = alertDialog;
		alertDialog.show();
	}

	private void getNonTextUndo() {
		// record a change of the selected box for undo; text changes are
		// recorded by the text watcher.
		sel = txtR.getSelectionEnd();
		// After a row add or remove record the previous box is forgotten, so the record stores an
		// empty item.
		if ((undolist.size() > 0)
				&& undolist.get(undolist.size() - 1).getAdd() != 0) {
			posPrevUndo = -1;
		}
		// Otherwise the record holds the previous box's current text, which undo writes back into
		// that box.
		if (posPrevUndo > -1) {
			item = models.get(posPrevUndo).getName();
		} else {
			item = "";
		}
		// Kind 0 marks a text or selection record.
		undo_add = 0;
		getState();
	}

	private void setInput(int position) {
		// header row and first/last columns take text, the readings take numbers
		if (position % common_diff == 0 || position % common_diff == 5) {

			if (position % common_diff == 0)
				this.txtR.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			if (position % common_diff == 5)
				this.txtR.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		// Examples: positions 6 and 11 keep a text keyboard. Positions 7 (column 1) and 14 (column
		// 2) get the phone class with a listener that accepts only digits, point and minus. The
		// later setInputType call is the one that stays in effect.
		if (position >= 0 && position <= common_diff) {
			this.txtR.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else if (position % common_diff != 0 && position % common_diff != 5) {
			this.txtR.setInputType(InputType.TYPE_CLASS_DATETIME);
			this.txtR.setInputType(InputType.TYPE_CLASS_PHONE);
			this.txtR.setKeyListener(DigitsKeyListener
					.getInstance("0123456789.-"));
		}
		gv.smoothScrollToPosition(position);
	}

	@Override
	public void onBackPressed() {// ask to save before quitting if anything changed.
		// All seven header boxes and the cell list must equal the snapshot from the last load,
		// open or save. Any difference opens the save dialog instead of closing.
		if (job_name.getText().toString().equals(this.Strjob)
				&& surveyor.getText().toString().equals(this.Strsurv)
				&& benchMarkBox.getText().toString().equals(this.Strbm)
				&& instrument.getText().toString().equals(this.StrInstr)
				&& WEATHER.getText().toString().equals(this.StrWe)
				&& finalBenchMarkBox.getText().toString().equals(this.StrFBM)
				&& DATE.getText().toString().equals(this.StrDate)
				&& Lmodel.equals(this.modelstr)) {
			finish();
			overridePendingTransition(R.anim.zoom_in1, R.anim.zoom_out1);
		} else {
			save();
		}
	}

	private class getString extends AsyncTask<String, String, String> {// background task to load the data
		/**
		 * Header values are collected in the background and copied into the boxes in
		 * onPostExecute.
		 */
		ProgressDialog progress = new ProgressDialog(p_input.this);
		int k, i;
		String data = "";
		boolean empty;
		String job = "", sur = "", bm = "", fbm, date, we, instr;
		String[] d;
		/**
		 * Fallback path used when parsing fails, under the device's external storage folder.
		 */
		File initf = new File(new StringBuffer().append(
				new StringBuffer().append(Environment
						.getExternalStorageDirectory().getAbsolutePath())
						.append("/survey/profile_leveling(input).txt")
						.toString()).toString());
		String error = "";

		public getString(int k, String[] d, String data, boolean empty) {
			this.k = k;
			this.data = data;
			this.empty = empty;
			this.d = d;
		}

		protected void onPreExecute() {
			this.progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			progress.setMessage("fetching data in progress");

			progress.setCancelable(true);
			progress.show();
		}

		/**
		 * The recent list is rebuilt from every line of the first intent part, with the current
		 * path first.
		 */
		private void loadRecent() {
			recent = new ArrayList<String>();
			for (String s : d) {

				recent.add(s);
			}
		}

		private void empty() {// load the default sample data.
			try {
				// Const.D_PL holds seven header values and then the cells. Indices 7 to 12 form
				// the first row and the loop adds 13 to 96, so the grid holds 6 + 84 = 90 cells in
				// 15 rows.
				this.job = Const.D_PL[0];
				this.sur = Const.D_PL[1];
				this.bm = Const.D_PL[2];
				this.fbm = Const.D_PL[3];
				this.date = Const.D_PL[4];
				this.we = Const.D_PL[5];
				this.instr = Const.D_PL[6];

				// Both lists are cleared, so cells already added by a failed parse are replaced
				// completely.
				models.clear();
				modelstr.clear();
				models.add(new model(Const.D_PL[7], unselect, unerr));
				modelstr.add(Const.D_PL[7]);
				models.add(new model(Const.D_PL[8], unselect, unerr));
				modelstr.add(Const.D_PL[8]);
				models.add(new model(Const.D_PL[9], unselect, unerr));
				modelstr.add(Const.D_PL[9]);
				models.add(new model(Const.D_PL[10], unselect, unerr));
				modelstr.add(Const.D_PL[10]);
				models.add(new model(Const.D_PL[11], unselect, unerr));
				modelstr.add(Const.D_PL[11]);
				models.add(new model(Const.D_PL[12], unselect, unerr));
				modelstr.add(Const.D_PL[12]);

				// the remaining sample rows

				for (i = 13; i < ((common_diff * 14) + 13); i++) {
					models.add(new model(Const.D_PL[i], unselect, unerr));
					modelstr.add(Const.D_PL[i]);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void non_empty() {// parse the data passed in.
			int diff = -1;
			error = "";
			// the first 7 lines hold the project information.
			String[] lines = data.split("\n");
			// convert the extra information to blank string.
			if (lines[0].equals("bchat-----ulzi-----bchat"))
				lines[0] = "";
			if (lines[1].equals("bchat-----ulzi-----bchat"))
				lines[1] = "";
			if (lines[2].equals("bchat-----ulzi-----bchat"))
				lines[2] = "";
			if (lines[3].equals("bchat-----ulzi-----bchat"))
				lines[3] = "";
			if (lines[4].equals("bchat-----ulzi-----bchat"))
				lines[4] = "";
			if (lines[5].equals("bchat-----ulzi-----bchat"))
				lines[5] = "";
			if (lines[6].equals("bchat-----ulzi-----bchat"))
				lines[6] = "";

			fbm = lines[3];
			date = lines[4];
			we = lines[5];
			instr = lines[6];
			bm = lines[2];
			sur = lines[1];
			job = lines[0];

			for (i = 7; i < lines.length; i++) {
				diff++;
				String cellText = lines[i];
				if (cellText.equals("bchat-----ulzi-----bchat"))
					cellText = "";
				models.add(new model(cellText, unselect, unerr));
				modelstr.add(cellText);
				if (diff == common_diff) {
					diff = 0;
					error_model.add("");
				}

				if (i >= (common_diff + 9)
						&& (diff > 1 && diff < 5 && !cellText.isEmpty() && !cellText
								.matches("-?\\d+(\\.\\d+)?"))) {
					error = "Couldn't load data, wrong data format";
					break;

				}
			}

			// Fewer than 24 lines (7 header lines plus at most 16 cells) is also rejected.
			if (lines.length < (4 * common_diff)) {
				error = "Couldn't load data, wrong data format";
			}
			// Any error replaces what was read with the sample data.
			if (!error.equals("")) {
				empty();
			}
		}

		protected String doInBackground(String... args) {
			try {
				loadRecent();
				// Stored contents are parsed only for subscribers. Others get the sample data, and
				// onPostExecute offers the subscription dialog.
				if (empty) {
					empty();
				} else {
					if (!Const.subscribe) {
						empty();
						return null;
					}
					non_empty();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			progress.dismiss();

			// Lmodel is empty at this point, so the snapshot becomes the loaded cells and no
			// change is reported until the user edits.
			Lmodel.addAll(modelstr);
			// On a parse error, the path shown and used for saving becomes the fallback file.
			if (!error.equals("")) {
				path.setText(initf.toString());
				getpath = initf.toString();
				Toast.makeText(getApplicationContext(), this.error,
						Toast.LENGTH_SHORT).show();
			}

			job_name.setText(this.job);
			Strjob = this.job;
			surveyor.setText(this.sur);
			Strsurv = this.sur;
			benchMarkBox.setText(this.bm);
			Strbm = this.bm;
			finalBenchMarkBox.setText(this.fbm);
			StrFBM = this.fbm;
			instrument.setText(this.instr);
			StrInstr = this.instr;
			WEATHER.setText(this.we);
			StrWe = this.we;
			DATE.setText(this.date);
			StrDate = this.date;

			adapter_2.notifyDataSetChanged();
			// itemCount follows the loaded size, so add and remove act on the real last row.
			itemCount = models.size();
			// Settings load after the data, and getsettings ends by starting a validation run.
			getsettings();

			if (!this.empty) {
				if (!Const.subscribe) {
					FileAction
							.sub_dlg(new StringBuffer()
									.append(new StringBuffer()
											.append("You are using the free version and your previous saved file wasn't able to be opened.")
											.append("\n").toString())
									.append("Do you wish to open it?")
									.toString());

				}
			}
		}
	}

	class ColumnFormatDialogListener implements
			android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

			// The column format requires a subscription.
			if (!Const.subscribe) {
				FileAction
						.sub_dlg("This feature is locked for premium package. Do you want to unlock it?");
			} else {
				Compute cp = new Compute(true);
				cp.execute();
			}
		}
	}

	class RowFormatDialogListener implements
			android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// The row format is available without a subscription.
			Compute cp = new Compute(false);
			cp.execute();
		}
	}

	private class Compute extends AsyncTask<String, Integer, String> {
		// collect the input for the computation screen
		ProgressDialog progress = new ProgressDialog(p_input.this);
		String error = "";
		StringBuilder sb = new StringBuilder();
		/**
		 * The bench mark is parsed in doInBackground; a box that holds no number ends the task
		 * with its error shown.
		 */
		double BenchMark;

		double SBS = 0, SFS = 0, SIS = 0, FRl = BenchMark, LRL = 0, HI = 0,
				Rl = FRl, s = 0;
		int z = -1;
		String BS = "", FS = "", IS = "", H = "", D = "", Rmk = "",
				sl;
		DecimalFormat df = new DecimalFormat("0.000");
		boolean column;
		boolean bSig = false;

		Compute(boolean column) {
			this.column = column;
		}

		protected void onPreExecute() {
			computeRows = new ArrayList<String>();
			this.progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			progress.setMax(models.size());
			progress.setMessage("fetching input data");

			progress.setCancelable(true);
			progress.show();
		}

		/**
		 * Pads a shorter value with spaces to size + 1 characters. For example, "DATE: " (6
		 * characters) with size 20 gets 15 spaces, giving 21. A value of size characters or more
		 * gets no padding.
		 */
		private String format(String value, int size) {
			String diff = "";
			int dif = size - value.length();
			if (dif > 0) {
				for (int i = 0; i <= dif; i++) {
					diff = new StringBuffer().append(diff).append(" ")
							.toString();

				}
			}
			return new StringBuffer().append(value).append(diff).toString();
		}

		protected String doInBackground(String... args) {
			try {

				BenchMark = new Double(benchMarkBox.getText().toString());
				// The list's order is fixed for the output screen: misclosure abbreviation, final
				// bench mark, header block, bench mark, method abbreviation, then every cell from
				// index 6 onwards.
				computeRows.add(levelingMisclosureView.getText().toString());
				computeRows.add(finalBenchMarkBox.getText().toString());

				// The row format aligns labels by padding them to 20. The column format instead
				// separates each label from its value with the marker string, one label per line.
				if (!this.column) {
					computeRows.add(new StringBuffer()
							.append(format("LEVEL TAKEN FOR: ", 20))
							.append(job_name.getText().toString())
							.append("\n")
							.append(format("DATE: ", 20))
							.append(DATE.getText().toString())
							.append("  ").append("\n")
							.append(format("SURVEYOR: ", 20))
							.append(surveyor.getText().toString())
							.append("  ").append("\n")
							.append(format("INSTRUMENT: ", 20))
							.append(instrument.getText().toString())
							.append("  ").append("\n")
							.append(format("WEATHER CONDITION: ", 20))
							.append(WEATHER.getText().toString()).toString());

				} else {
					computeRows.add(new StringBuffer()
							.append("LEVEL TAKEN FOR:")
							.append("bchat-----ulzi-----bchat").append(" ")
							.append(job_name.getText().toString())
							.append("\n")
							.append("DATE:")
							.append("bchat-----ulzi-----bchat").append(" ")
							.append(DATE.getText().toString())
							.append("\n")
							.append("SURVEYOR:")
							.append("bchat-----ulzi-----bchat").append(" ")
							.append(surveyor.getText().toString())
							.append("\n")
							.append("INSTRUMENT:")
							.append("bchat-----ulzi-----bchat").append(" ")
							.append(instrument.getText().toString())
							.append("\n")
							.append("WEATHER CONDITION:")
							.append("bchat-----ulzi-----bchat").append(" ")
							.append(WEATHER.getText().toString()).toString());

				}
				computeRows.add(benchMarkBox.getText().toString());
				computeRows.add(heightOfInstrumentView.getText().toString());
				// The first grid row (cells 0 to 5) is left out of the output.
				for (int i = common_diff; i < models.size(); i++) {
					sl = models.get(i).getName();

					computeRows.add(sl);
				}

			} catch (Exception e) {
				this.error = e.getMessage();
			}
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			this.progress.setProgress(progress[0]);
		}

		protected void onPostExecute(String result) {
			progress.dismiss();
			// On error, the message is shown and no screen opens.
			if (!"".equals(error)) {
				Toast.makeText(p_input.this, error, Toast.LENGTH_LONG).show();
				return;
			}

			// The column format opens p_output1 and the row format p_output. Both receive the list
			// under the marker key.
			Intent intent = new Intent(p_input.this, p_output1.class);
			if (!this.column) {
				intent = new Intent(p_input.this, p_output.class);
			}
			intent.putStringArrayListExtra("bchat-----ulzi-----bchat",
					computeRows);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);

		}
	}

	private class saving extends AsyncTask<Void, Void, Void> {
		/**
		 * Shown as the result message. It is replaced by the helper's result on success or by the
		 * exception message.
		 */
		String saved = "Not saved";
		String a, what;
		ProgressDialog progress = new ProgressDialog(p_input.this);

		saving(String what) {
			this.what = what;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage("Saving file in progress...");
			progress.setCancelable(true);
			progress.show();
		}

		/**
		 * Sheet layout: rows 0 to 6 hold one labelled header each in the first column, then the
		 * grid starts at row 7, six cells per row. Cell 0 goes to row 7 column 0, cell 6 to row 8
		 * column 0, and cell 13 to row 9 column 1.
		 */
		private void excel() {
			try {

				excel e = new excel();
				e.initialise("Profile leveling data");
				int rowCount = 0;
				int col = -1;
				e.row(rowCount);
				e.cell(new StringBuffer().append("Job name: ")
						.append(job_name.getText().toString()).toString(), 0);
				rowCount++;
				e.row(rowCount);
				e.cell(new StringBuffer().append("Surveyed by: ")
						.append(surveyor.getText().toString()).toString(), 0);
				rowCount++;
				e.row(rowCount);
				e.cell(new StringBuffer().append("Bench mark: ")
						.append(benchMarkBox.getText().toString()).toString(),
						0);
				rowCount++;
				e.row(rowCount);
				e.cell(new StringBuffer().append("Final bench mark: ")
						.append(finalBenchMarkBox.getText().toString())
						.toString(), 0);

				rowCount++;
				e.row(rowCount);
				e.cell(new StringBuffer().append("Date: ")
						.append(DATE.getText().toString()).toString(), 0);
				rowCount++;
				e.row(rowCount);
				e.cell(new StringBuffer().append("Weather: ")
						.append(WEATHER.getText().toString()).toString(), 0);
				rowCount++;
				e.row(rowCount);
				e.cell(new StringBuffer().append("Instrument: ")
						.append(instrument.getText().toString()).toString(), 0);
				for (int i = 0; i < models.size(); i++) {
					col++;
					if (col == common_diff) {

						col = 0;
					}
					if (col == 0) {
						rowCount++;
						e.row(rowCount);
					}
					String s = models.get(i).getName();
					e.cell(s, col);
				}

				// After writing, the recent list is updated and getStr refreshes the snapshots, so
				// quitting right after saving asks nothing.
				e.save(new File(getpath));
				saved = updateRecent(getpath);
				getStr();
				get = sb.toString();
			} catch (Exception e) {
				saved = e.getMessage();
			}

		}

		private void txt() {
			try {
				// write the files into the file specified.
				File path1 = new File(getpath);

				// get the text file content .
				saved = FileAction.WriteFile(path1, getStr());
				get = sb.toString();
				saved = updateRecent(getpath);
			} catch (Exception m) {
				saved = m.getMessage();
			}
		}

		protected Void doInBackground(Void... params) {
			if (what.equals("txt")) {
				txt();
			} else {
				excel();
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.dismiss();
			Toast.makeText(p_input.this, saved, Toast.LENGTH_LONG).show();
			// quit is set only by the quit dialog's save choices, so the activity closes only
			// after the file is written.
			if (quit) {
				finish();
				overridePendingTransition(R.anim.zoom_in1, R.anim.zoom_out1);
			}

		}
	}

	private class readfile extends AsyncTask<String, Integer, String> {
		// open an excel or text input file
		ProgressDialog progress = new ProgressDialog(p_input.this);
		StringBuilder undolist1 = new StringBuilder();
		String error = "";
		int i = -1;
		File file;
		/**
		 * a keeps the grid as it was before opening and is copied back into b when the file is
		 * rejected.
		 */
		ArrayList<model> a = new ArrayList<model>();
		// b collects the rows read in the background; models is refilled from it on the UI thread.
		ArrayList<model> b = new ArrayList<model>();
		String bm, surv, job, we, date, fbm, instr;

		readfile(File f) {
			file = f;
		}

		protected void onPreExecute() {
			a.addAll(models);

			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			// The bar counts lines read.
			progress.setMax(models.size() - 1);
			progress.setMessage("opening file in progress...");
			progress.setCancelable(true);
			progress.show();
		}

		private void readFile(File path) {
			// Names ending in .txt are read as text; any other name goes to the spreadsheet
			// reader.
			if (path.toString().endsWith(".txt")) {
				txt();
			} else {
				// read excel file
				excel(path.toString());
			}
			// A rejected file is not added to the recent list.
			if (error.isEmpty()) {
				updateRecent(path.toString());
			}
		}

		/**
		 * After a successful open, selection and history are reset because the old records refer
		 * to the replaced grid, and both icons are dimmed.
		 */
		private void clearUndoList() {
			pos = -1;
			posPrevUndo = -1;
			bs = models.size() - 1;
			posPrev = -1;
			sel = 0;
			undolist.clear();
			redolist.clear();

			redo.setEnabled(false);
			redo.setAlpha(130);
			undo.setEnabled(false);
			undo.setAlpha(130);

		}

		private void excel(String path1) {
			b.clear();
			excel e = new excel();
			// The reader returns text in the same line layout as the text format: seven header
			// lines, then one line per cell.
			String s2 = e.read1(new File(path1));
			int col = -1;
			String[] s3 = s2.split("\n");
			error = "";

			if (s3[0].equals("bchat-----ulzi-----bchat"))
				s3[0] = "";
			if (s3[1].equals("bchat-----ulzi-----bchat"))
				s3[1] = "";
			if (s3[2].equals("bchat-----ulzi-----bchat"))
				s3[2] = "";
			if (s3[3].equals("bchat-----ulzi-----bchat"))
				s3[3] = "";
			if (s3[4].equals("bchat-----ulzi-----bchat"))
				s3[4] = "";
			if (s3[5].equals("bchat-----ulzi-----bchat"))
				s3[5] = "";
			if (s3[6].equals("bchat-----ulzi-----bchat"))
				s3[6] = "";
			bm = s3[2];
			surv = s3[1];
			job = s3[0];
			fbm = s3[3];
			date = s3[4];
			we = s3[5];
			instr = s3[6];

			for (i = 7; i < s3.length; i++) {
				col++;
				String name = s3[i];
				if (name.equals("bchat-----ulzi-----bchat"))
					name = "";
				b.add(new model(name, unselect, unerr));
				if (col == common_diff) {
					col = 0;
					error_model.add("");
				}
				if (i >= (common_diff + 9)
						&& (col > 1 && col < 5 && !name.isEmpty() && !name
								.matches("-?\\d+(\\.\\d+)?"))) {
					error = "Couldn't load, wrong data format";
					break;
				}
			}

			if (s3.length < (4 * common_diff)) {
				error = "Couldn't load data, wrong data format";
			}
			// i ends at the line count or at the failing line, and anything under 24 counts as too
			// short.
			if (i < (3 * 8)) {
				error = "Couldn't load data, wrong data format";
			}
			// On rejection, b gets the previous grid back.
			if (!error.isEmpty()) {
				b.clear();
				b.addAll(a);
			} else {
				clearUndoList();

			}
		}

		private void txt() {
			FileInputStream fstream = null;
			try {
				b.clear();
				// fetch information
				fstream = new FileInputStream(file);
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(
						new InputStreamReader(in));
				String strLine;
				int col = -1;
				while ((strLine = br.readLine()) != null) {
					i++;
					if (strLine.equals("bchat-----ulzi-----bchat"))
						strLine = "";
					if (i < 7) {// data input box info
						if (i == 0) {
							job = strLine;
						}
						if (i == 1) {
							surv = strLine;
						}
						if (i == 2) {
							bm = strLine;
						}
						if (i == 3) {
							fbm = strLine;
						}
						if (i == 4) {
							date = strLine;
						}
						if (i == 5) {
							we = strLine;
						}
						if (i == 6) {
							instr = strLine;
						}
					} else {
						col++;

						if (col == common_diff) {
							col = 0;
						}
						// The check runs before the cell is added, so a failing line and
						// everything after it are left out, and b is then replaced anyway.
						if (i >= (common_diff + 9)
								&& (col > 1
										&& col < 5
										&& !strLine.isEmpty() && !strLine
										.matches("-?\\d+(\\.\\d+)?"))) {
							error = "Couldn't load, wrong data format";
							break;

						}
						b.add(new model(strLine, unselect, unerr));
					}

					// Progress reports the index of the line just read.
					publishProgress(new Integer(i));

				}

				// i is the index of the last line read, so a file with fewer than 25 lines is
				// rejected.
				if (i < (3 * 8)) {
					error = "Couldn't load data, wrong data format";
				}

				if (!error.isEmpty()) {
					b.clear();
					b.addAll(a);
				} else {
					// The opened path is written to the recent-list file. readFile then calls
					// updateRecent, which rewrites that file with the whole list.
					FileOutputStream outStream;
					// save input file to internal app memory
					File internalInputFile = new File(getFilesDir(),
							"vlon_survey_p_input.txt");
					outStream = new FileOutputStream(internalInputFile);
					outStream.write(file.getAbsolutePath().getBytes());
					outStream.close();
					in.close();
					clearUndoList();

				}
			} catch (IOException e) {
				e.printStackTrace();
				error = e.toString();
			} finally {
				if (fstream != null) {
					try {
						fstream.close();
					} catch (IOException e) {
					}
				}
			}
		}

		protected String doInBackground(String... args) {
			try {
				readFile(file);
			} catch (Exception e) {
				e.printStackTrace();
				error = e.toString();
			}
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			this.progress.setProgress(progress[0]);
		}

		protected void onPostExecute(String result) {
			progress.dismiss();

			// On failure, the grid keeps its contents and only the message is shown. On success,
			// models is refilled from b, and the text list, snapshot and header boxes are set from
			// the file.
			if (!error.isEmpty()) {
				Toast.makeText(getApplicationContext(), this.error,
						Toast.LENGTH_SHORT).show();
			} else {
				models.clear();
				models.addAll(b);
				// getState runs after the histories were cleared, so undo starts again with one
				// record.
				getState();
				// The grid's texts and the snapshot follow the opened file.
				modelstr.clear();
				for (model m : models)
					modelstr.add(m.getName());
				Lmodel.clear();
				Lmodel.addAll(modelstr);
				path.setText(file.getAbsolutePath());
				getpath = file.toString();
				job_name.setText(this.job);
				Strjob = this.job;
				surveyor.setText(this.surv);
				Strsurv = this.surv;
				benchMarkBox.setText(this.bm);
				Strbm = this.bm;
				finalBenchMarkBox.setText(this.fbm);
				StrFBM = this.fbm;
				instrument.setText(this.instr);
				StrInstr = this.instr;

				WEATHER.setText(this.we);
				StrWe = this.we;

				DATE.setText(this.date);
				StrDate = this.date;
				Toast.makeText(p_input.this, "Successful", Toast.LENGTH_LONG)
						.show();
			}
			// The refresh and the itemCount update run on both paths.
			adapter_2.notifyDataSetChanged();
			itemCount = models.size();
		}
	}

	private class check_error extends AsyncTask<String, String, String> {// validate errors in the input box
		/**
		 * The task builds its own list and hands it to the activity in onPostExecute, so the
		 * activity's list changes only when a run completes.
		 */
		private ArrayList<String> error_model = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			error_model = new ArrayList<String>();
			error_sign = new ArrayList<String>();
		}

		private void error() {
			// a tracks the column (0 at cell 6, wrapping after 5). row starts at 2 and grows at
			// each wrap, so row = i / 6 + 1; cell 14 is reported as row 3. The "column" in each
			// message is the cell index i.
			int a = -1, row = 2;
			for (int i = common_diff; i < models.size(); i++) {
				a++;

				// Every cell from index 6 is cleared first, so with handling OFF all markers
				// disappear.
				models.get(i).setError(unerr);
				if (error_handling.equals("ON")) {
					if (a == common_diff) {
						a = 0;
						row++;
					}
					switch (a) {

					case 2:
						String backsight = models.get(i).getName();
						String toLevel = models.get(i + 2).getName();
						String interSight = models.get(i + 1).getName();
						// Cell 8 is the first back sight and must be filled.
						if (i == (common_diff + 2) && backsight.isEmpty()) {
							error_model
									.add(new StringBuffer()
											.append(new StringBuffer()
													.append(new StringBuffer()
															.append("Back Sight should not be empty at the begining of leveling. Click here to check at column ")
															.append(i)
															.toString())
													.append(", row ").toString())
											.append(row).toString());
							models.get(i).setError(err);
						}
						// Cells past size - 7 form the last row; with 90 cells that is 84 to 89.
						// There the back sight must be empty, and the middle-row checks are
						// skipped.
						if (i > (models.size() - common_diff - 1)) {
							if (!backsight.isEmpty()) {
								error_model
										.add(new StringBuffer()
												.append(new StringBuffer()
														.append(new StringBuffer()
																.append("Leveling should be completed with only foresight. Click here to check at column ")
																.append(i)
																.toString())
														.append(", row ")
														.toString())
												.append(row).toString());
								models.get(i).setError(err);
							}
							break;
						}
						// From the third grid row on (cells above 12), back sight and fore sight
						// must be both filled or both empty, and at least one of the three sights
						// must be filled.
						if (i > (common_diff * 2)) {
							if (!backsight.isEmpty() && toLevel.isEmpty()) {
								error_model
										.add(new StringBuffer()
												.append(new StringBuffer()
														.append(new StringBuffer()
																.append("Back Sight should be empty if foresight is empty. Click here to check at column ")
																.append(i)
																.toString())
														.append(", row ")
														.toString())
												.append(row).toString());
								models.get(i).setError(err);
							}

							if (backsight.isEmpty() && !toLevel.isEmpty()) {
								error_model
										.add(new StringBuffer()
												.append(new StringBuffer()
														.append(new StringBuffer()
																.append("Back Sight should not be empty if foresight is not empty. Click here to check at column ")
																.append(i)
																.toString())
														.append(", row ")
														.toString())
												.append(row).toString());
								models.get(i).setError(err);
							}

							if ((backsight.isEmpty() && toLevel.isEmpty())
									&& interSight.isEmpty()) {
								error_model
										.add(new StringBuffer()
												.append(new StringBuffer()
														.append(new StringBuffer()
																.append("At least a box of sight should be given. Click here to check at column ")
																.append(i)
																.toString())
														.append(", row ")
														.toString())
												.append(row).toString());
								models.get(i).setError(err);
							}
						}
						break;
					case 3:// Intermediate sight
						String level = models.get(i).getName();
						String foresight = models.get(i + 1).getName();
						String previousBackSight = models.get(i - 1).getName();
						// Cell 9, the first intermediate sight, must be empty.
						if (i == (common_diff + 3) && !level.isEmpty()) {
							error_model
									.add(new StringBuffer()
											.append(new StringBuffer()
													.append(new StringBuffer()
															.append("Intermediate Sight should be empty at the begining of leveling. Click here to check at column ")
															.append(i)
															.toString())
													.append(", row ").toString())
											.append(row).toString());
							models.get(i).setError(err);
						}

						if (i > (models.size() - common_diff - 1)) {
							if (!level.isEmpty()) {
								error_model
										.add(new StringBuffer()
												.append(new StringBuffer()
														.append(new StringBuffer()
																.append("Leveling should be completed with only foresight. Click here to check at column ")
																.append(i)
																.toString())
														.append(", row ")
														.toString())
												.append(row).toString());
								models.get(i).setError(err);
							}
							break;
						}
						// In middle rows, an intermediate sight is allowed only where the back
						// sight before it and the fore sight after it are both empty.
						if (i > (common_diff * 2)) {
							if (!level.isEmpty()) {
								if (!previousBackSight.isEmpty()
										|| !foresight.isEmpty()) {
									error_model
											.add(new StringBuffer()
													.append(new StringBuffer()
															.append(new StringBuffer()
																	.append("Intermediate Sight should be empty if fore sight or back sight is not empty. Click here to check at column ")
																	.append(i)
																	.toString())
															.append(", row ")
															.toString())
													.append(row).toString());
									models.get(i).setError(err);
								}
							}

						}
						break;
					case 4:// fore sight
						String level1 = models.get(i).getName();
						String backsight1 = models.get(i - 2).getName();

						// Cell 10, the first fore sight, must be empty, while the last row's fore
						// sight must be filled.
						if (i == (common_diff + 4) && !level1.isEmpty()) {
							error_model
									.add(new StringBuffer()
											.append(new StringBuffer()
													.append(new StringBuffer()
															.append("Fore Sight should be empty at the begining of computation. Click here to check at column ")
															.append(i)
															.toString())
													.append(", row ").toString())
											.append(row).toString());
							models.get(i).setError(err);
						}

						if (i > (models.size() - common_diff - 1)) {
							if (level1.isEmpty()) {
								error_model
										.add(new StringBuffer()
												.append(new StringBuffer()
														.append(new StringBuffer()
																.append("Fore sight shouldn't be empty at the end of computation. Click here to check at column ")
																.append(i)
																.toString())
														.append(", row ")
														.toString())
												.append(row).toString());
								models.get(i).setError(err);
							}
							break;
						}
						// In middle rows, the fore sight must be filled exactly when the back
						// sight two cells earlier is filled.
						if (i > 2 * common_diff) {
							if (!level1.isEmpty() && backsight1.isEmpty()) {
								error_model
										.add(new StringBuffer()
												.append(new StringBuffer()
														.append(new StringBuffer()
																.append("Fore Sight should be empty if back sight is empty. Click here to check at column ")
																.append(i)
																.toString())
														.append(", row ")
														.toString())
												.append(row).toString());
								models.get(i).setError(err);
							}

							if (level1.isEmpty() && !backsight1.isEmpty()) {
								error_model
										.add(new StringBuffer()
												.append(new StringBuffer()
														.append(new StringBuffer()
																.append("Fore Sight should not be empty if back sight is not empty. Click here to check at column ")
																.append(i)
																.toString())
														.append(", row ")
														.toString())
												.append(row).toString());
								models.get(i).setError(err);
							}
						}
						break;
					case 1:

						// An empty distance is flagged, and that cell's other distance checks are
						// skipped.
						String distance = models.get(i).getName();
						if (distance.isEmpty()) {
							error_model
									.add(new StringBuffer()
											.append(new StringBuffer()
													.append(new StringBuffer()
															.append("Distance box shouldn't be empty. Click here to check at column ")
															.append(i)
															.toString())
													.append(", row ").toString())
											.append(row).toString());
							models.get(i).setError(err);
							break;
						}
						// Distances are parsed as decimals. A parse failure ends the pass in
						// doInBackground, keeping the errors gathered so far.
						double distanceValue = new Double(distance);
						// Cell 7, the first distance, must parse to 0.
						if (distanceValue != 0 && (i == (common_diff + 1))) {
							error_model
									.add(new StringBuffer()
											.append(new StringBuffer()
													.append(new StringBuffer()
															.append("The first distance should start from zero. Click here to check at column ")
															.append(i)
															.toString())
													.append(", row ").toString())
											.append(row).toString());
							models.get(i).setError(err);
						}
						// From cell 13 on, each distance must exceed the one six cells earlier; if
						// it does not, the earlier cell is marked. Example: distances 0, 20, 20 in
						// cells 7, 13, 19 mark cell 13.
						if (i > (common_diff * 2)) {
							String distances = models.get(i - common_diff)
									.getName();
							double previousDistanceValue = new Double(distances);
							if (distanceValue <= previousDistanceValue) {
								error_model
										.add(new StringBuffer()
												.append(new StringBuffer()
														.append(new StringBuffer()
																.append("Distance should be less than next distance. Click here to check at column ")
																.append(i)
																.toString())
														.append(", row ")
														.toString())
												.append(row).toString());
								models.get(i - common_diff).setError(err);
							}
						}
						break;
					}
				}
			}

		}

		/**
		 * An exception ends the pass and returns its message. onPostExecute treats a message as an
		 * error even when no entry was gathered.
		 */
		protected String doInBackground(String... args) {
			try {
				error();
			} catch (Exception e) {
				return e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			p_input.this.error_model = error_model;

			// Example: a parse exception with no entries shows 0 in the panel but still disables
			// compute.
			if (!error_model.isEmpty() || result != null) {
				error_no.setText(new StringBuffer().append("")
						.append(error_model.size()).toString());
				error.setVisibility(View.VISIBLE);

				compute.setEnabled(false);
				compute.setAlpha(130);
			} else {
				error.setVisibility(View.GONE);

				compute.setEnabled(true);
				compute.setAlpha(255);
			}
			adapter_2.notifyDataSetChanged();
		}
	}

	class OpenClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!Const.subscribe) {
				FileAction
						.sub_dlg("This feature is locked for premium package. Do you want to unlock it?");
			} else {
				// Tells the helper which internal file holds the recent list, then shows its
				// popup. The picked or recent file comes back through onActivityResult.
				Const.internal = "vlon_survey_p_input.txt";
				FileAction.pickfileDetais("/PROFILE LEVELING");
				FileAction.showPopup(p_input.this, open);
			}
		}
	}

	class SaveClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			saveFile();
		}
	}

	class SettingsClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent1 = new Intent(p_input.this, main_menu_settings.class);
			// When this screen returns the settings result code, onActivityResult reloads the
			// settings.
			startActivityForResult(intent1, 1);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
		}
	}

	class UndoClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			undoRedo(true);
		}
	}

	class RedoClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			undoRedo(false);
		}
	}

	class SubMenuToggleListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Cycles 0, 1, 0.
			submenuState = submenuState + 1;
			if (submenuState > 1) {
				submenuState = 0;
			}
			showSubMenu();
		}
	}

	class ComputeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Alert2();
		}
	}




	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}

	class RemoveClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			remove();
		}
	}

	class AddClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			add();
		}
	}

	class HelpClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			help();
		}
	}

	class ErrorPanelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			show_error();
		}
	}

	private class adapter extends BaseAdapter {
		private Context context;
		private ArrayList<model> items;

		public adapter(Context context, ArrayList<model> item) {
			this.context = context;
			this.items = item;
			// Building the adapter clears the selection.
			pos = -1;
		}

		public int getCount() {
			// Counts models directly, not the list passed to the constructor.
			return ((models != null) && (models.size() != 0)) ? models.size() : 0;
		}

		public Object getItem(int position) {
			return models.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;

			// Row views are reused. Only the first inflation looks up the two text views; later
			// binds read them from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.p_row_view,
						null);
				holder.tv_error = (TextView) convertView
						.findViewById(R.id.tverror);

				holder.tv_msg = (TextView) convertView.findViewById(R.id.tv);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.ref = position;

			holder.tv_msg.setText(models.get(position).getName());// set value
			// colour of the error marker, to highlight boxes with errors
			holder.tv_error.setTextColor(models.get(position).getError());
			// background of the box, changes when focused
			holder.tv_msg.setBackground(models.get(position).getColor());

			// A fresh listener carrying this position is attached on every bind, because a reused
			// view may now show another cell.
			holder.tv_msg.setOnClickListener(new RowClickListener(position));

			return convertView;
		}

		private class ViewHolder {
			TextView tv_msg;
			TextView tv_error;
			int ref;
		}

		class RowClickListener implements View.OnClickListener {
			private int position;

			RowClickListener(int position) {

				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// when row clicked
				try {
					// After a redo, the current pos becomes the previous selection, so its
					// highlight is cleared below.
					if (clickRedo) {
						posPrev = pos;
						clickRedo = false;
					}
					pos = position;
					models.get(position).setColor(select);
					// The old cell is unhighlighted only while it still exists, which matters
					// after rows were removed.
					if ((posPrev != -1) && (posPrev < models.size())) {
						if (posPrev != pos) {
							models.get(posPrev).setColor(unselect);
						}
					}
					// After an undo, the restored previous cell becomes posPrevUndo for the next
					// record.
					if (clickUndo) {
						posPrevUndo = posPrev;
						clickUndo = false;
						if (posPrev == -1) {
							models.get(position).setColor(select);
						}
					}

					adapter_2.notifyDataSetChanged();
					// Clicking the already selected cell leaves the box alone. Otherwise undos is
					// set so that loading the cell's text into the box is not taken as an edit,
					// and the cursor goes to the end.
					if (posPrev != position) {
						undos = true;
						txtR.setText(models.get(pos).getName());
						txtR.setSelection(txtR.getText().length());
						posPrev = pos;
					}
				} catch (Exception e) {

				}
				// The selection change is recorded, the keyboard kind is chosen, and then the
				// keyboard opens for the box.
				getNonTextUndo();
				setInput(pos);

				txtR.requestFocusFromTouch();
				InputMethodManager lManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				lManager.showSoftInput(txtR, 0);
				txtR.requestFocus();
			}
		}
	}

	class TxtInputWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Old text and cursor end are captured only for user edits, not for text loaded while
			// undos is set.
			if (!undos) {
				item = s.toString();

				checkPrevTxtCnt = txtR.getSelectionEnd();
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Both indices must lie inside the grid, because after a remove pos can point past the
			// end.
			if (pos < models.size()) {
				if (posPrev < models.size()) {
					// A user edit that changed the text is written to the cell and to modelstr. A
					// loading change, or one that leaves the text equal, only clears undos.
					if (!undos && !item.toString().equals(s.toString())) {
						if (pos > -1) {
							models.get(pos).setName(s.toString());
							modelstr.set(pos, s.toString());
							adapter_2.notifyDataSetChanged();

							if (error_handling.equals("ON")) {
								check_error c = new check_error();
								c.execute();
							}

							// Example: typing "5" after "12" moves the cursor from 2 to 3, so a
							// record holding item "12" is made.
							if (checkPrevTxtCnt != txtR.getSelectionEnd()) {
								undo_add = 0;
								sel = txtR.getSelectionEnd();

								getState();

							}
						}
					} else {
						undos = false;
					}

				}
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	class ErrorItemClickListener implements AdapterView.OnItemClickListener {
		private ListView lv;

		ErrorItemClickListener(ListView lv) {
			this.lv = lv;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list dialog closes before the jump.
			activeDialog.cancel();
			String value = lv.getItemAtPosition(position).toString();

			// Example message "... column 14, row 3": the part after "column" is " 14, row 3",
			// with its comma at index 3. Because the leading space is trimmed before cutting,
			// substring(0, 2) of "14, row 3" gives "14", so k = 14.
			String c = value.substring(value.lastIndexOf("column") + 6);
			c = c.trim().substring(0, c.indexOf(",") - 1);
			int k = new Integer(c);

			// The part after the last space is the row: 3 * 6 = 18 is the cell scrolled to.
			String r = value.substring(value.lastIndexOf(" "));
			int k1 = new Integer(r.substring(1)) * common_diff;

			// The cell picked before turns red again, and the newly picked one turns blue.
			if ((prevk1 < models.size())) {
				if (prevk1 > 0) {
					models.get(prevk1).setError(err);
				}
			}
			models.get(k).setError(err1);

			adapter_2.notifyDataSetChanged();
			gv.smoothScrollToPosition(k1);
			prevk1 = k;
		}
	}

	private class ErrAdapter extends ArrayAdapter<String> {
		private List<String> names;
		private TextView tvname;
		private final Context context;

		ErrAdapter(Context context, List<String> names) {
			super(context, R.layout.error_row_view, names);
			this.context = context;
			this.names = names;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {
				rowView = LayoutInflater.from(context).inflate(
						R.layout.error_row_view, null);

			}
			// Each bind sets the message for its position, reusing the offered view when there is
			// one.
			tvname = (TextView) rowView.findViewById(R.id.row_view_tv_error);

			tvname.setText(names.get(position));
			return rowView;
		}
	}

	private class UndoRedoTask extends AsyncTask<String, String, String> {
		/**
		 * st is the cursor to restore, lvpos the cell to scroll to, and s the number of steps to
		 * replay.
		 */
		private int st, lvpos, s;
		private String txtRStr = "";
		private ProgressDialog progress;
		private final boolean isUndo;

		UndoRedoTask(boolean isUndo) {
			this.isUndo = isUndo;
			progress = new ProgressDialog(p_input.this);
		}

		class ScrollToLvPosRunnable implements Runnable {
			@Override
			public void run() {
				// Posted with a 100 ms delay from onPostExecute.
				gv.setSelection(lvpos);
			}
		}

		/**
		 * Rebuilds six cells from a record's text. " f<m> e<m> d<m> c<m> b<m> a<m>" is cut before
		 * the last marker and split into " f" to " a". Taking items from the end yields " a"
		 * first, and substring(1) drops the space, so cells a to f return in their old order.
		 */
		private void UndoRedoAdd(boolean undo) {
			String additems = "";
			if (undo)
				additems = undolist.get(undolist.size() - 1).getItem();
			else
				additems = redolist.get(redolist.size() - 1).getItem();
			if (additems.contains("bchat-----ulzi-----bchat")) {
				String[] items = additems.substring(0,
						additems.lastIndexOf("bchat-----ulzi-----bchat"))
						.split("bchat-----ulzi-----bchat");
				itemCount = itemCount + common_diff;
				int a = 0;
				String undo1 = "";
				for (int i = (itemCount - common_diff); i < itemCount; i++) {
					a++;
					models.add(new model(items[items.length - (a)].substring(1),
							unselect, unerr));
					modelstr.add(items[items.length - (a)].substring(1));
					undo1 = new StringBuffer().append(undo1).append(
							new StringBuffer().append(items[items.length - (a)])
									.append("bchat-----ulzi-----bchat")
									.toString()).toString();
				}
				item = undo1;
				// The opposite list gets a kind-1 record, so the rebuilt cells can be removed
				// again by the next step in the other direction.
				if (!undo) {
					undolist.add(new p_undomodel(item, pos, posPrev, 1, sel,
							gv.getScrollY()));
				} else {
					redolist.add(new p_undomodel(item, pos, posPrev, 1, sel,
							gv.getScrollY()));
				}
				// One error_model slot per restored row.
				error_model.add("");
			}

			// lvpos points just past the new cells for the delayed scroll.
			lvpos = itemCount;
		}

		/**
		 * Removes the last six cells and stores them in reverse order in the same " " + text +
		 * marker layout that remove() uses. A kind-2 record goes to the opposite list so the cells
		 * can be rebuilt.
		 */
		private void UndoRedoRemove(boolean undo) {
			String undo1 = "";
			int i2 = (itemCount - common_diff);
			for (int i = (itemCount - 1); i >= i2; i--) {
				String s = models.get(i).getName();
				undo1 = new StringBuffer().append(undo1).append(" ")
						.append(s).toString();
				undo1 = new StringBuffer().append(undo1)
						.append("bchat-----ulzi-----bchat").toString();
				models.remove(i);
				modelstr.remove(i);
			}
			itemCount = itemCount - common_diff;
			item = undo1;

			if (undo) {
				redolist.add(new p_undomodel(item, pos, posPrev, 2, sel, gv
						.getScrollY()));
			} else {
				undolist.add(new p_undomodel(item, pos, posPrev, 2, sel, gv
						.getScrollY()));
			}
			lvpos = itemCount;
		}

		/**
		 * Sets the click flag for this direction. For a text record it works out the box text and
		 * a cursor clamped to that text's length (sel 7 with "12.5" gives st 4); for row records
		 * it replays the add or remove.
		 */
		private void setUndo(int pos1, boolean undo) {

			if (undo) {
				clickUndo = true;
			} else {
				clickRedo = true;
			}

			if (undo_add == 0) {

				st = sel;
				if (posPrev > -1) {

					txtRStr = item;
					if (item.length() < st) {
						st = item.length();
					}
				} else {
					// With no previous cell, an undo empties the box while a redo shows the
					// record's text.
					if (undo) {
						txtRStr = "";
						st = 0;
					} else {
						txtRStr = item;
						if (item.length() < st) {
							st = item.length();
						}
					}
				}

				lvpos = pos1;
			} else {
				// A kind-1 record is replayed by removing the six last cells and a kind-2 record
				// by rebuilding them, in either direction.
				if (undo_add == 1) {
					UndoRedoRemove(undo);
				} else {
					UndoRedoAdd(undo);
				}
			}

		}

		/**
		 * For a text record, restores pos and posPrev from the top undo record and pushes the
		 * current text of pos to redo. It then writes the recorded text back into posPrev and
		 * highlights that cell.
		 */
		private void normal_undoClick() {

			int h = 0;
			if (undo_add == 0) {
				pos = undolist.get(undolist.size() - 1).getSelectionPos();
				int lvpos = undolist.get(undolist.size() - 1).getlvPos();
				posPrev = undolist.get(undolist.size() - 1)
						.getSelectionPrevPos();
				item = models.get(pos).getName();

				sel = txtR.getSelectionEnd();
				redolist.add(new p_undomodel(item, pos, posPrev, undo_add, sel,
						lvpos));
				// The cursor comes from the record below the top one when there is one.
				if (undolist.size() > 1)
					sel = undolist.get(undolist.size() - 2).getTxtSelEnd();

				models.get(pos).setColor(unselect);
				if (posPrev > -1) {
					item = undolist.get(undolist.size() - 1).getItem();
					h = posPrev;
					if (posPrev != pos) {
						models.get(pos).setColor(unselect);

					}
					models.get(posPrev).setColor(select);

					models.get(posPrev).setName(item);
					modelstr.set(posPrev, item);
				} else {
					h = pos;
					models.get(pos).setColor(unselect);

				}
			}

			setUndo(h, true);
			// After the step, the previous cell becomes the selection and the top record is
			// dropped.
			pos = posPrev;
			posPrevUndo = posPrev;
			undolist.remove(undolist.size() - 1);
		}

		/**
		 * Replays up to s records, with s clamped to the history size: undoSpeed 3 with 2 records
		 * runs 2 steps. undos is set so the box text written in onPostExecute is not recorded as
		 * an edit.
		 */
		private void undoClick() {
			try {
				if (s > undolist.size()) {
					s = undolist.size();
				}

				undos = true;
				for (int i = 0; i < s; i++) {

					// Each step takes its kind from the record it is about to replay.
					undo_add = undolist.get(undolist.size() - 1).getAdd();

					normal_undoClick();
				}
			} catch (Exception e) {

			}
		}

		/**
		 * Mirror of the undo step: the current text goes to undolist, the recorded text goes into
		 * pos, and pos is highlighted.
		 */
		private void normal_redoClick() {
			try {
				int h = 0;
				if (undo_add == 0) {
					int lvpos = redolist.get(redolist.size() - 1).getlvPos();
					pos = redolist.get(redolist.size() - 1).getSelectionPos();
					posPrev = redolist.get(redolist.size() - 1)
							.getSelectionPrevPos();
					sel = redolist.get(redolist.size() - 1).getTxtSelEnd();

					if (posPrev != -1) {
						item = models.get(posPrev).getName();
					} else {
						item = models.get(pos).getName();
					}
					// record the current state for undo

					undolist.add(new p_undomodel(item, pos, posPrev, undo_add, sel,
							pos));

					item = redolist.get(redolist.size() - 1).getItem();
					if (posPrev > -1) {
						models.get(posPrev).setColor(unselect);
					}

					models.get(pos).setColor(select);

					models.get(pos).setName(item);
					modelstr.set(pos, item);
					h = pos;

				}
				setUndo(h, false);
				posPrevUndo = pos;
				redolist.remove(redolist.size() - 1);
			} catch (Exception e) {

			}
		}

		private void redoCLick() {
			try {
				undos = true;
				if (s > redolist.size()) {
					s = redolist.size();
				}
				for (int i = 0; i < s; i++) {

					undo_add = redolist.get(redolist.size() - 1).getAdd();

					normal_redoClick();

				}
			} catch (Exception e) {

			}
		}

		/**
		 * Both icons are dimmed while the task runs. Afterwards each is re-enabled only if its
		 * list has records.
		 */
		private void setUndoState(boolean lock) {
			if (lock) {
				undo.setEnabled(false);
				undo.setAlpha(130);

				redo.setEnabled(false);
				redo.setAlpha(130);
			} else {

				undo.setEnabled(true);
				undo.setAlpha(255);

				redo.setEnabled(true);
				redo.setAlpha(255);

				if (undolist.isEmpty()) {
					undo.setEnabled(false);
					undo.setAlpha(130);
				}
				if (redolist.isEmpty()) {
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
			try {

				// The step count is read when the task runs, so a settings change applies to the
				// next press.
				s = undoSpeed;

				if (isUndo) {
					undoClick();
				} else {

					redoCLick();
				}
			} catch (Exception e) {
				return e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			setUndoState(false);

			try {
				adapter_2.notifyDataSetChanged();
				// Only text records change the box. The box gets the restored text with the
				// clamped cursor, and the keyboard kind follows the cell now selected.
				if (undo_add == 0) {
					txtR.setText(txtRStr);
					txtR.setSelection(st);
					if (isUndo) {
						setInput(posPrev);
					} else {
						setInput(pos);
					}
				}
				gv.postDelayed(new ScrollToLvPosRunnable(), 100);
				if (error_handling.equals("ON")) {
					check_error c = new check_error();
					c.execute();

				}
				// After an undo, redo is enabled because a record was just added to it; after a
				// redo, undo is enabled for the same reason.
				if (isUndo) {
					if (undolist.isEmpty()) {
						undo.setEnabled(false);
						undo.setAlpha(130);
					} else {
						undo.setEnabled(true);
						undo.setAlpha(255);

					}
					redo.setEnabled(true);
					redo.setAlpha(255);
				} else {
					if (redolist.isEmpty()) {
						redo.setEnabled(false);
						redo.setAlpha(130);

					} else {
						redo.setEnabled(true);
						redo.setAlpha(255);

					}
					undo.setEnabled(true);
					undo.setAlpha(255);

				}

			} catch (Exception e) {

			}

			// Clears the task field once the task has finished.
			undoRedo = null;
		}
	}

	class QuitSaveAsDialogListener implements
			android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface di, int v) {
			if (!Const.subscribe) {
				FileAction
						.sub_dlg("This feature is locked for premium package. Do you want to unlock it?");
			} else {
				// quit makes the save task close the activity after saving. Save As first opens
				// the export chooser.
				quit = true;
				export();
			}
		}
	}

	class QuitSaveDialogListener implements
			android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (!Const.subscribe) {
				FileAction
						.sub_dlg("This feature is locked for premium package. Do you want to unlock it?");
			} else {
				quit = true;
				// The format follows the current path: ".txt" saves text, and anything else saves
				// a spreadsheet.
				if (getpath.endsWith(".txt")) {
					saving file1 = new saving("txt");
					file1.execute();
				} else {
					saving file1 = new saving("excel");
					file1.execute();
				}
			}
		}
	}

	class SaveDialogListener implements
			android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (!Const.subscribe) {
				FileAction
						.sub_dlg("This feature is locked for premium package. Do you want to unlock it?");
			} else {
				// quit is false, so the screen stays open after saving.
				quit = false;
				if (getpath.endsWith(".txt")) {
					saving file1 = new saving("txt");
					file1.execute();
				} else {
					saving file1 = new saving("excel");

					file1.execute();
				}
			}
		}
	}

	class CancelDialogListener implements
			android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismisses the dialog that saveFile stored.
			activeDialog.dismiss();
		}
	}

	class SaveAsDialogListener implements
			android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (!Const.subscribe) {
				FileAction
						.sub_dlg("This feature is locked for premium package. Do you want to unlock it?");
			} else {
				quit = false;
				export();
			}
		}

	}

	class TxtExportClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			activeDialog.dismiss();

			// Suggests a file in the app's TXT folder with the current file's name and a .txt
			// ending, so "job1.xls" becomes ".../PROFILE LEVELING/TXT/job1.txt". The chosen path
			// returns through onActivityResult.
			String directory = new StringBuffer().append(
					FileAction.getAppFolder()).append("/PROFILE LEVELING/TXT")
					.toString();

			String file1 = new StringBuffer().append(
					new StringBuffer().append(directory).append("/").toString())
					.append(new File(getpath).getName()).toString();
			String file3 = new StringBuffer().append(
					file1.substring(0, file1.lastIndexOf("."))).append(".txt")
					.toString();
			String[] saveAs = new String[2];
			saveAs[0] = directory;
			saveAs[1] = file3;
			Intent saveFile = new Intent(p_input.this, savefile.class);
			saveFile.putExtra("saveAs", saveAs);
			startActivityForResult(saveFile, 1);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
		}
	}

	class XlsExportClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			activeDialog.dismiss();

			// Same as the text option but in the XLS folder with a .xls ending, so "job1.txt"
			// becomes ".../PROFILE LEVELING/XLS/job1.xls".
			String directory = new StringBuffer().append(
					FileAction.getAppFolder()).append("/PROFILE LEVELING/XLS")
					.toString();

			String file1 = new StringBuffer().append(
					new StringBuffer().append(directory).append("/").toString())
					.append(new File(getpath).getName()).toString();
			String file3 = new StringBuffer().append(
					file1.substring(0, file1.lastIndexOf("."))).append(".xls")
					.toString();
			String[] saveAs = new String[2];
			saveAs[0] = directory;
			saveAs[1] = file3;
			Intent saveFile = new Intent(p_input.this, savefile.class);
			saveFile.putExtra("saveAs", saveAs);
			startActivityForResult(saveFile, 1);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);

		}
	}

	class QuitDialogListener implements
			android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Closes without saving.
			finish();
			overridePendingTransition(R.anim.zoom_in1, R.anim.zoom_out1);
		}
	}

	class UpKeyListener implements View.OnClickListener {

		@Override
		public void onClick(View p1) {
			try {
				// pos lies past the end after rows are removed, so the user must click a cell
				// again.
				if (pos > (models.size() - 1)) {
					Toast.makeText(
							p_input.this,
							"Previous position was lost, click on any reading to start focusing.",
							Toast.LENGTH_LONG).show();

				} else {

					// Moves up one row only when pos is at least 7, so 14 becomes 8; at 6 or below
					// it stays.
					if (((pos - common_diff - 1) >= 0)) {
						models.get(pos).setColor(unselect);
						pos = pos - common_diff;
						models.get(pos).setColor(select);
						posPrev = pos;
					}
					// With nothing selected (pos -1), the selection starts at cell 6, the first
					// cell after the first row.
					if (pos < 0) {
						pos = posPrev = common_diff;
						models.get(pos).setColor(select);
					}
					adapter_2.notifyDataSetChanged();

					// undos keeps the loaded text from counting as an edit. Then the selection
					// change is recorded and the keyboard kind is set.
					undos = true;
					txtR.setText(models.get(pos).getName());
					txtR.setSelection(txtR.getText().length());
					getNonTextUndo();
					setInput(pos);
					txtR.requestFocus();
				}

			} catch (Exception e) {
				Toast.makeText(p_input.this, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	class DownKeyListener implements View.OnClickListener {

		@Override
		public void onClick(View p1) {
			try {
				if (pos > (models.size() - 1)) {

					Toast.makeText(
							p_input.this,
							"Previous position was lost, click on any reading to start focusing.",
							Toast.LENGTH_LONG).show();
				} else {

					// Moves down a row while pos + 6 stays inside the grid: with 90 cells, 83
					// becomes 89 but 84 stays.
					if (((pos + common_diff) < models.size())) {
						if (pos > -1) {
							models.get(pos).setColor(unselect);
							pos = pos + common_diff;
							models.get(pos).setColor(select);
							posPrev = pos;
						}
					}
					if (pos < 0) {
						pos = posPrev = common_diff;
						models.get(pos).setColor(select);
					}
					adapter_2.notifyDataSetChanged();
					undos = true;
					txtR.setText(models.get(pos).getName());
					txtR.setSelection(txtR.getText().length());
					getNonTextUndo();
					setInput(pos);

					txtR.requestFocus();

				}

			} catch (Exception e) {
				Toast.makeText(p_input.this, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	class PreviousKeyListener implements View.OnClickListener {

		@Override
		public void onClick(View p1) {
			try {
				if (pos > (models.size() - 1)) {
					Toast.makeText(
							p_input.this,
							"Previous position was lost, click on any reading to start focusing.",
							Toast.LENGTH_LONG).show();

				} else {

					// Steps back one cell, with cell 0 as the lower bound.
					if (pos > 0) {
						models.get(pos).setColor(unselect);
						pos = pos - 1;
						models.get(pos).setColor(select);
						posPrev = pos;
					}
					if (pos < 0) {

						pos = posPrev = common_diff;
						models.get(pos).setColor(select);
					}

					adapter_2.notifyDataSetChanged();

					undos = true;
					txtR.setText(models.get(pos).getName());
					txtR.setSelection(txtR.getText().length());
					getNonTextUndo();
					setInput(pos);
					txtR.requestFocus();

				}

			} catch (Exception e) {
				Toast.makeText(p_input.this, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	class NextKeyListener implements View.OnClickListener {

		@Override
		public void onClick(View p1) {
			try {
				if (pos > (models.size() - 1)) {
					Toast.makeText(
							p_input.this,
							"Previous position was lost, click on any reading to start focusing.",
							Toast.LENGTH_LONG).show();

				} else {

					// Steps forward one cell until the last cell.
					if ((pos < (models.size() - 1)) && pos > -1) {
						models.get(pos).setColor(unselect);
						pos = pos + 1;
						models.get(pos).setColor(select);
						posPrev = pos;
					}
					if (pos < 0) {
						pos = posPrev = common_diff;
						models.get(pos).setColor(select);
					}
					adapter_2.notifyDataSetChanged();

					undos = true;
					txtR.setText(models.get(pos).getName());
					txtR.setSelection(txtR.getText().length());
					getNonTextUndo();
					setInput(pos);
					txtR.requestFocus();

				}

			} catch (Exception e) {
				Toast.makeText(p_input.this, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
		}
	}
}

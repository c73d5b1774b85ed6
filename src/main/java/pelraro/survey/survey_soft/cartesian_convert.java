/*
 * Converts a planar easting/northing pair between the UTM grid and a datum picked from the
 * datumDetails string array, in the direction held by ups, and collects points for the input
 * activity. onCreate restores the chosen datum index from a text file in app storage, builds the
 * views in initialise and sets the direction arrows. The convert button then runs setConvert,
 * which calls convert to range-check the values, validate the UTM zone and transform through
 * EPSG:4326 with datum_transform, UtmDeg and DegUtm. The datum picker, built by getDatums and its
 * adapter, writes the new index back to the same file and reruns setConvert. The add button
 * appends plot and station lines to inputBuffer, and back_computation joins the stored input file
 * with that buffer and hands both to the input activity.
 */
package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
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
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class cartesian_convert extends Activity {
	private EditText easting;
	private EditText northing;
	private EditText convertedEasting;
	private EditText convertedNorthing;
	private EditText plot, stn, zoneNo1, zoneHem1;
	/**
	 * Raw datumDetails entries, each split on "bc-ul-bc" wherever a title, projection code or
	 * bounds are needed.
	 */
	private String[] datums;
	private TextView convert, action_up, action_down;
	private TextView datum_title;
	private ImageView setting, help, back, add, view;
	private ImageView up, down;
	
	/**
	 * datumIndex is the chosen datum: an index into datums and the value persisted in settingFile.
	 * otherDatumIndex is the opposite side of every conversion; it is not reassigned in this
	 * class, so it stays 0, the entry that convert handles as UTM.
	 */
	private int datumIndex = 0, otherDatumIndex = 0;
	private object FileAction;
	ArrayList<String> UTMHem = new ArrayList<String>();
	/**
	 * Shared by the UTM warning and the datum picker; the dialog listeners dismiss whichever of
	 * the two was assigned last.
	 */
	private AlertDialog alertDialog ;
	/**
	 * True converts the easting/northing fields from the chosen datum into the converted fields;
	 * false converts the converted fields back into the chosen datum and fills easting/northing.
	 */
	private boolean ups = true;
	/**
	 * Plot names in the order points were added; only the last two are compared to decide whether
	 * a new point needs a plot heading line.
	 */
	private ArrayList<String> plotNames = new ArrayList<String>();
	/**
	 * Accumulated points as plot heading lines followed by "station,easting,northing" lines; it is
	 * reset only in Sendinput.
	 */
	private StringBuilder inputBuffer = new StringBuilder();
	/**
	 * Label for the current row while getDatums builds datumList; it is reset to empty for each
	 * entry.
	 */
	private String datumProjCheck = "";
	private ImageView datum_up, datum_down;
	/**
	 * Filled by getDatums and passed by reference to setting_dialog_adapter, whose rows and click
	 * handler read from it.
	 */
	private ArrayList<datum_model> datumList = new ArrayList<datum_model>();
	// holds the index of the selected datum
	private File settingFile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.cartesian_convert);
		FileAction = new object();
		// Holds the datum index as decimal text; a first run writes "0", so the UTM entry is
		// chosen and the UTM warning appears.
		settingFile =new File(getFilesDir(), "vlon_survey_datum_setting.txt");
		if(!(settingFile).exists()){
			FileAction.WriteFile(settingFile,""+0);
		}else{
			// Read before initialise, which uses datumIndex to pick the title shown at start.
			datumIndex =new Integer(FileAction.ReadFile(settingFile));
		}
		// initialise must come before up, since up changes the arrow and label views that
		// initialise looks up.
		initialise();
		up();
		// With index 0 the source would be UTM as well, so the user is asked at once to pick
		// another datum.
		if(datumIndex==0){
			checkUtmApp();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs when the settings screen, started with request code 1, returns; whatever the codes,
		// it reloads the index the settings may have rewritten, retitles the screen and reconverts
		// the current fields.
		settingFile =new File(getFilesDir(), "vlon_survey_datum_setting.txt");
		if(!(settingFile).exists()){
			FileAction.WriteFile(settingFile,""+0);
			datumIndex = 0;
		}else{
			datumIndex =new Integer(FileAction.ReadFile(settingFile));
		}
		// Field 1 of the entry is the title shown in datum_title.
		String[] sett = getResources().getStringArray(R.array.datumDetails)[datumIndex].split("bc-ul-bc");
    	datum_title.setText(sett[1]);
    	setConvert();
	}
	
	/**
	 * Flags a comma in the plot name, because inputBuffer separates station, easting and northing
	 * with commas; AddClickListener also refuses such names.
	 */
	class PlotTextWatcher implements TextWatcher {
		public void afterTextChanged(Editable s) {
			if(s.toString().contains(",")){
				plot.setError("comma sign is not allowed");
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};
	private final TextWatcher plotWatcher = new PlotTextWatcher();
	
	/**
	 * Same comma check for the station name.
	 */
	class StationTextWatcher implements TextWatcher {
		public void afterTextChanged(Editable s) {
			if(s.toString().contains(",")){
				stn.setError("comma sign is not allowed");
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};
	
	private final TextWatcher stationWatcher = new StationTextWatcher();
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs once the activity is finishing, replacing the default exit transition with a slide
		// to the right.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	
	/**
	 * Shows a non-cancelable warning stored in alertDialog: Cancel only dismisses it, while Ok
	 * dismisses it and opens the datum picker through getDatums.
	 */
	private void checkUtmApp(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Conversion from UTM to UTM is not allowed, " +
		"Change to other datums");

		// negative button text and action
		builder.setNegativeButton("Cancel", new CancelDialogListener());

		// positive button text and action
		builder.setPositiveButton("Ok", new OkDatumsListener());
		alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}
	
	private void initialise(){
		// datums must be loaded before the title is set, because the title comes from field 1 of
		// datums[datumIndex].
		datums = getResources().getStringArray(R.array.datumDetails);
		
		convert = (TextView)findViewById(R.id.convert);
		convert.setOnClickListener(new ConvertClickListener());
		zoneNo1 = (EditText)findViewById(R.id.utm_zone);
		zoneHem1 = (EditText)findViewById(R.id.utm_hem);
		easting = (EditText)findViewById(R.id.easting);
		northing = (EditText)findViewById(R.id.northing);
		convertedEasting= (EditText)findViewById(R.id.ceasting);
		convertedNorthing= (EditText)findViewById(R.id.cnorthing);
		plot = (EditText)findViewById(R.id.plot_name);
		stn = (EditText)findViewById(R.id.station_name);
		stn.addTextChangedListener(stationWatcher);
		plot.addTextChangedListener(plotWatcher);
		action_down = (TextView)findViewById(R.id.action_down);
		action_up = (TextView)findViewById(R.id.action_up);
		datum_title = (TextView)findViewById(R.id.datum_title);
		datum_title.setText(datums[datumIndex].split("bc-ul-bc")[1]);

		
		up = (ImageView) findViewById(R.id.up);
		up.setOnClickListener(new UpClickListener());
		down = (ImageView) findViewById(R.id.down);
		down.setOnClickListener(new DownClickListener());
		add= (ImageView) findViewById(R.id.add);
		add.setOnClickListener(new AddClickListener());
		help= (ImageView) findViewById(R.id.help);
		help.setOnClickListener(new HelpClickListener());
		
		setting = (ImageView) findViewById(R.id.settings);
		setting.setOnClickListener(new SettingsClickListener());
		view = (ImageView) findViewById(R.id.map);
		view.setOnClickListener(new ComputeClickListener());
	    back= (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new BackClickListener());
		
		datum_down= (ImageView) findViewById(R.id.datum_down);
		datum_up= (ImageView) findViewById(R.id.datum_up);
		// The datum block opens the picker, which loads its rows in the background first.
		datum_up.setOnClickListener(new DatumListClickListener());
		
	}
	
	private void setConvert(){
		// Nothing happens unless Const.subscribe is set. With ups true, easting/northing go from
		// datumIndex into the converted fields; with ups false, the converted fields go from
		// otherDatumIndex into datumIndex and fill easting/northing.
		if(Const.subscribe){
			// Three decimals with US symbols, so the decimal separator is a point whatever the
			// device locale; for example 507638.7684 becomes "507638.768".
			DecimalFormat df = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
			// UTM as the source in the forward direction is refused, and the warning is shown
			// instead.
			if((datumIndex ==0) && ups){
				checkUtmApp();
			}else{
				if(ups){
					String[] array = convert(easting, northing, datumIndex, otherDatumIndex);
					// A null result means convert has already shown why, so the target fields keep
					// their old text.
					if(array!=null){
						convertedEasting.setText(df.format(new Double(array[0])));
						convertedNorthing.setText(df.format(new Double(array[1])));
					}
				}else{
					String[] array = convert(convertedEasting, convertedNorthing, otherDatumIndex, datumIndex);
					if(array!=null){
						easting.setText(df.format(new Double(array[0])));
						northing.setText(df.format(new Double(array[1])));
					}
				}
			}
		}
	}
	
	/**
	 * Converts the coordinate in a/b from datum dat1 to datum dat2 and returns the result as
	 * strings, with easting first and northing second. It returns null when either field is empty,
	 * the input or output falls outside its datum's bounds, the UTM zone or hemisphere is
	 * rejected, or the transform throws. Each datums entry is split on "bc-ul-bc": field 1 is the display
	 * title, field 2 the projection code, and fields 3 and 4 the easting and northing bounds as
	 * "min,max".
	 */
	private String[] convert(EditText a, EditText b, int dat1, int dat2){
		String[] cArray, pro;
		cArray = pro = null;
		String eas = a.getText().toString();
		String nor = b.getText().toString();
		
		// Empty input falls through to a toast and a null return.
		if(!eas.isEmpty()&&!nor.isEmpty()){
			double eastingValue, northingValue;
			try{
				// Unparseable text gives a toast and null before any dialog is shown.
				eastingValue = new Double(eas);
				northingValue = new Double(nor);
			}catch(NumberFormatException nfe){
				Toast.makeText(getApplicationContext(), "Unable to convert", Toast.LENGTH_LONG).show();
				return null;
			}
			
			datums[Const.datumNo].split("bc-ul-bc");
			// datu describes the source datum and datu1 the target; field 2 of each is its
			// projection code.
			String[] datu = datums[dat1].split("bc-ul-bc");
			String[] datu1 = datums[dat2].split("bc-ul-bc");
			
			pro =new String[]{datu[2], datu1[2]};
			// An entry without bounds, such as UTM, is not range-checked.
			String[] east =new String[]{ datu.length > 3 ? datu[3] : "-Infinity,Infinity", datu1.length > 3 ? datu1[3] : "-Infinity,Infinity"};
			// An entry with bounds must carry both field 3 and field 4, since field 4 is read as
			// soon as the length exceeds 3.
			String[] nort =new String[]{datu.length > 3 ? datu[4] : "-Infinity,Infinity", datu1.length > 3 ? datu1[4] : "-Infinity,Infinity"};
			
			// Only the source bounds are tested here; "-Infinity,Infinity" parses to infinite
			// doubles, so any finite input passes.
			String[] ea = east[0].split(",");
			String[] no = nort[0].split(",");
			
			// Inclusive test: with easting bounds "100000,900000", 507638.768 passes, while 950000
			// leads to the error dialog with the source bounds and a null result.
			if(new Double(ea[0])<=eastingValue && new Double(ea[1])>=eastingValue){
				if(new Double(no[0])<=northingValue && new Double(no[1])>=northingValue){
					String sourceProjection = pro[0];
					String targetProjection = pro[1];
				//utm to other	
				if(dat1 ==0){
					String zoneNoValue = zoneNo1.getText().toString();
					String zoneHemValue = zoneHem1.getText().toString().toLowerCase();
					if(!zoneNoValue.isEmpty()){
						// The zone must be 1 to 60 inclusive; otherwise a dialog appears, the
						// field resets to 1 and null is returned.
						if(new Integer(zoneNoValue)<1 || new Integer(zoneNoValue)>60){
							UTM_Error("Input for UTM zone number is incorrect, UTM zone number is between 1-60 or 1-60");
							zoneNo1.setText(""+1);
						}else if(zoneHemValue.matches("[a-zA-Z]+\\.?")){
							if(zoneHemValue.equals("i")|| zoneHemValue.equals("o")){
								UTM_Error("Inputs for UTM hemisphere is incorrect," +
								" UTM hemisphere starts from letter C to X in which I and O letter is omitted or not allowed");
								zoneHem1.setText("N");
							}else{
								// Builds "zone hemisphere easting northing" from the raw field
								// text, for example "31 N 507638.768 157606.712", as the single
								// string UtmDeg.get receives.
								String utm = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer()
									.append(zoneNo1.getText().toString()).append(" ").toString()).append(zoneHem1.getText().toString()).toString())
									.append(" ").toString()).append(eas).toString()).append(" ").append(nor).toString();
								UtmDeg utdeg = new UtmDeg();
								String[] latlon = utdeg.get(utm);

								datum_transform trans = new datum_transform();
								// Elements 1 and 0 of UtmDeg's result go to datum_transform.start,
								// with EPSG:4326 (WGS 84 geographic) as the source and the target
								// datum's code as the target.
								cArray = trans.start(new Double(latlon[1]), new Double(latlon[0]),"EPSG:4326" , targetProjection, true);
								
								double p = new Double(cArray[0]);
								double m = new Double(cArray[1]);
								String[] eastBounds = east[1].split(",");
								String[] northBounds = nort[1].split(",");
								
								// The result is tested against the target's bounds; outside them
								// the dialog shows those bounds with the target title and null is
								// returned. The empty block is the accepted case.
								if(new Double(eastBounds[0])<=p && new Double(eastBounds[1])>=p){
									if(new Double(northBounds[0])<=m && new Double(northBounds[1])>=m){
	
									}else{
										error(eastBounds, northBounds, datu1[1]);
										cArray = null;
									}
								}else{
									error(eastBounds, northBounds, datu1[1]);
									cArray = null;
								}
							
							}
						}else{
							UTM_Error("Inputs for UTM hemisphere is incorrect," +
								" UTM hemisphere starts from letter C to X in which I and O letter is omitted or not allowed");
							zoneHem1.setText("N");
						}
						
					}else{
						UTM_Error("Input for UTM zone number is incorrect, UTM zone number is from 1-60");
						zoneNo1.setText(""+1);
					}
				}else{
					// Datum to UTM: the input goes to datum_transform.start with the northing
					// first, into EPSG:4326. DegUtm.get then gives an array whose elements 0 and 1
					// are the easting and northing and whose elements 2 and 3 fill the zone and
					// hemisphere fields. Any exception gives a toast and null.
					datum_transform forw = new datum_transform();
					try{
						String[] latLon = forw.start(new Double(nor), new Double(eas),sourceProjection ,"EPSG:4326", false);
						DegUtm dutm = new DegUtm();
						cArray = dutm.get(new Double(latLon[0]), new Double(latLon[1]));
						zoneNo1.setText(cArray[2]);
						zoneHem1.setText(cArray[3]);
					}catch(Exception y){
						Toast.makeText(getApplicationContext(), "Unable to convert", Toast.LENGTH_LONG).show();
						cArray = null;
					}
					
				} 	
				}else{
					// Northing outside the source bounds.
					error(ea, no, datu[1]);	
				}
			}else{
				// Easting outside the source bounds; both cases report the source's bounds and
				// title.
				error(ea, no, datu[1]);
			}
	}else{
		Toast.makeText(getApplicationContext(), "One or more coordinate input is empty", Toast.LENGTH_LONG).show();
	}
		// Null on every failure path. Otherwise it holds the easting and northing as strings, plus
		// zone and hemisphere when the source is not entry 0.
		return cArray;
}

	private void help(){
		// Uses a local dialog rather than the alertDialog field, so the picker and warning
		// listeners never dismiss it.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		View dialog = getLayoutInflater().inflate(R.layout.design_navigation_menu, null);
		TextView helpText = (TextView)dialog.findViewById(R.id.dialog1);
		helpText.setText("This Activity converts Local datums to UTM and vice versa. It contains;\n"
			+ "The Action Menu bar which has two icons, Add, Setting, Compute and More icon respectively.\n"
			+ "The Add icon helps you to add new converted coordinate to input activity.\n\n"
			+ "The Settings icon shows settings activity.\n"
			+ "At the middle of the layout are four icons, First icon enable switch from geodetic to cartesian "
			+"coordinate and vice versa.\n"
			+ "The Second icon add the converted coordinates to input activity\n"
			+ "The final icon carries out the convertion\n\n"
			+ "You can change from one datum to another "
			+ "by touching the datum icon block or "
			+ "the menu setting icon.\n\n");
		alertDialog.setView(dialog);
		alertDialog.show();
	}
	
	private void UTM_Error(String c) {
		// Shows a validation message; the OK listener does nothing, so pressing it simply closes
		// the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Survey Soft");
		dialog.setIcon(R.drawable.appicon);
		dialog.setMessage(c);
		dialog.setPositiveButton("OK", new UtmErrorOkListener());
		dialog.show();
	}
	
	private void error(String[]ea, String[]no, String da) {
		// Reports the bounds in ea and no with the datum title da, for example "...is defined for
		// Easting value from 100000m to 900000m and Northing value from 0m to 1000000m".
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Survey Soft");
		dialog.setIcon(R.drawable.appicon);
		String c = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer()
							.append(new StringBuffer().append("The projected coordinate is out of bound. ").append(da).toString()).append(" is defined for").toString())
					.append(" Easting value from ").toString()).append(ea[0]).toString()).append("m to ").toString()).append(ea[1]).toString())
					.append("m and Northing value from ").append(no[0]).append("m to ").append(no[1]).append("m").toString();
		if(ups){
			c = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer()
					.append(new StringBuffer().append("The projected coordinate is out of bound. ").append(da).toString()).append(" is defined for").toString())
			.append(" Easting value from ").toString()).append(ea[0]).toString()).append("m to ").toString()).append(ea[1]).toString())
			.append("m and Northing value from ").append(no[0]).append("m to ").append(no[1]).append("m").toString();
		}
		dialog.setMessage(c);
		dialog.setPositiveButton("OK", new ErrorOkListener());
		dialog.show();
	}
	
	/**
	 * This shows only the arrow for switching to the opposite direction and relabels "From" and
	 * "To" to match ups.
	 */
	private void up(){
		if(!ups){
			down.setVisibility(View.GONE);
			up.setVisibility(View.VISIBLE);
			action_up.setText("To");
			action_down.setText("From");
			
		}else{
			down.setVisibility(View.VISIBLE);
			up.setVisibility(View.GONE);
			action_up.setText("From");
			action_down.setText("To");
			
		}
	}
	
	/**
	 * Rebuilds the datum list on a worker thread and shows the picker when that finishes.
	 */
	class DatumListClickListener implements View.OnClickListener {
		public void onClick(View v) {
			getDatums fe = new getDatums();
			fe.execute(new String[0]);
		}
	}
	
	/**
	 * Row click: datumIndex must change before it is persisted and before setConvert reads it. The
	 * index is stored as decimal text for onCreate and onActivityResult to parse, and the title
	 * comes from Const.datumName.
	 */
	class AdapterItemClickListener implements View.OnClickListener{
		CompleteListViewHolder viewHolder; 
		int position;
		public AdapterItemClickListener(CompleteListViewHolder v,  int p){
			viewHolder = v; 
			position = p;
		}
		@Override
		public void onClick(View p1){
			viewHolder.tvRad.setChecked(true);
			alertDialog.dismiss();
			up();
			datumIndex = position;
			datum_title.setText(Const.datumName[datumIndex]);
			FileAction.WriteFile(settingFile,""+position);
			setConvert();
			
		}
	}
	
	/**
	 * Same steps and order as AdapterItemClickListener.
	 */
	class DatumChoiceListener implements View.OnClickListener{
		CompleteListViewHolder viewHolder; 
		int position;
		public DatumChoiceListener(CompleteListViewHolder v,  int p){
			viewHolder = v; 
			position = p;
		}
		@Override
		public void onClick(View p1){
			viewHolder.tvRad.setChecked(true);
			alertDialog.dismiss();
			up();
			datumIndex = position;
			datum_title.setText(Const.datumName[datumIndex]);
			FileAction.WriteFile(settingFile,""+position);
			setConvert();
		}
	}
	
	/**
	 * Holds row views looked up once, so recycled rows skip findViewById.
	 */
	class CompleteListViewHolder{
		RelativeLayout rowLayout;
		public TextView tvtitle, tvmeaning;
		public RadioButton tvRad;
		public CompleteListViewHolder(View base){
			rowLayout = (RelativeLayout) base.findViewById(R.id.item_container);
			tvtitle = (TextView) base.findViewById(R.id.tvtitle);
			tvmeaning = (TextView) base.findViewById(R.id.tvmeaning);
			tvRad = (RadioButton) base.findViewById(R.id.tvRad);
		}
	}
	
	class BackClickListener implements View.OnClickListener {
		public void onClick(View v) {
			onBackPressed();
		}
	}
	
	/**
	 * String-array list adapter; a selectedIndex of -1 leaves every radio unchecked, and
	 * setSelectedIndex redraws the list.
	 */
	private class Adapter extends BaseAdapter{
		private int selectedIndex = -1;
		private LayoutInflater mLayoutInflater = null;
		private String[] options, meaning;
		private Activity mContext;
		public Adapter(Activity context, String[]op, String[]mea){
			mContext = context;
			options = op;
			meaning = mea;
			mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount(){
			return options.length;
		}
		
		@Override
		public Object getItem(int p1){
			return options[p1];
		}
		
		@Override
		public long getItemId(int p1){
			return p1;
		}
		
		public void setSelectedIndex(int ind){
			selectedIndex = ind;
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int p1, View p2, ViewGroup p3){
			View row;
			CompleteListViewHolder viewHolder;
			// A recycled row reuses the holder stored in its tag; a fresh click listener is
			// attached each time because recycling changes the row's position.
			if(p2 == null){
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE); 
				row = inflater.inflate(R.layout.design_layout_snackbar, null);
				viewHolder = new CompleteListViewHolder(row);
				row.setTag(viewHolder);
			}else{
				row = p2;
				viewHolder = (CompleteListViewHolder) row.getTag();
			}
			viewHolder.tvtitle.setText(options[p1]);
			viewHolder.tvmeaning.setText(meaning[p1]);
			
			if(selectedIndex > -1 && selectedIndex == p1){
				viewHolder.tvRad.setChecked(true);
			}else{
				viewHolder.tvRad.setChecked(false);
			}
			
			viewHolder.rowLayout.setOnClickListener(new AdapterItemClickListener(viewHolder, p1));
			
			return row;
		}
	}
	
  /**
   * Loads the picker rows off the UI thread and shows the dialog back on it.
   */
  private class getDatums extends AsyncTask<String, Integer, String> {
		
		@Override
		protected void onPreExecute() {
	        super.onPreExecute();
		}

		@Override
		protected String doInBackground(String[] p1) {
			// Cleared first so that repeated openings do not duplicate rows.
			datumList.clear();
			String[] array = getResources().getStringArray(R.array.datumDetails);
			for(int l= 0; l < array.length; l++){
				String[] datumFields = array[l].split("bc-ul-bc");
				datumProjCheck = "";
				// Entries with more than three "bc-ul-bc" fields carry bounds, so they are labelled for
				// the boundary check.
				if(datumFields.length>3){
					datumProjCheck = "check boundary projection";
				}
				
				// Each model gets field 1, field 0, the boundary label and the current datumIndex;
				// the adapter checks a row when getCheck equals its position.
				datum_model model = new datum_model(datumFields[1], datumFields[0], datumProjCheck, datumIndex);
				datumList.add(model);
	}
			
			return null;
		}

		@Override
		protected void onPostExecute(String p1) {
			super.onPostExecute(p1);
			
			// The picker is stored in alertDialog so that the row click handler can dismiss it; it
			// opens scrolled to the current datum.
			alertDialog = new AlertDialog.Builder(cartesian_convert.this).create();
    		alertDialog.setCancelable(true);
		View convertView = getLayoutInflater().inflate(R.layout.error_listview, null);
		alertDialog.setView(convertView);
		TextView dialogTitle = (TextView) convertView.findViewById(R.id.dialog_title);
		dialogTitle.setText("Geodetic Reference System");
		
		ListView optionLV = (ListView)convertView.findViewById(R.id.lv_error);
		
		setting_dialog_adapter datum_adapter = new setting_dialog_adapter(cartesian_convert.this, datumList);
		optionLV.setAdapter(datum_adapter);
		optionLV.smoothScrollToPosition(datumIndex);
		alertDialog.show();
		}
		
		
	}
	
	/**
	 * Shows datumList rows; FilterList is the same list object passed in, so filter changes the
	 * list that the click handler reads.
	 */
	public class setting_dialog_adapter extends BaseAdapter {
	    Context mContext;
	    LayoutInflater inflater;
	    private List<datum_model> FilterList = null;
	    private ArrayList<datum_model> Orginaldata;
	    
	    public setting_dialog_adapter(Context context,
	            List<datum_model> fList) {
	        mContext = context;
	         this.FilterList = fList;
	         inflater = LayoutInflater.from(mContext);
	    }

	    public class ViewHolder {
		    RelativeLayout rowLayout;
		    TextView name, tvtitle, tvmeaning,  tvProj;
		    RadioButton tvRad;
	    }
	    
	    @Override
		public int getCount(){
			return FilterList.size();
		}
		
		@Override
		public datum_model getItem(int p1){
			return FilterList.get(p1);
		}
		
		@Override
		public long getItemId(int p1){
			return p1;
		}

	    @Override
	    public View getView(int position, View view, ViewGroup parent) {
		    final ViewHolder holder;
		    if (view == null) {
		    	
		    	holder = new ViewHolder();
				view = inflater.inflate(R.layout.design_layout_snackbar, null);
				holder.rowLayout = (RelativeLayout) view.findViewById(R.id.item_container);
				holder.tvtitle = (TextView) view.findViewById(R.id.tvtitle);
			    holder.tvmeaning = (TextView) view.findViewById(R.id.tvmeaning);
				holder.tvProj = (TextView) view.findViewById(R.id.tvproj);
			    holder.tvRad = (RadioButton) view.findViewById(R.id.tvRad);
		    	view.setTag(holder);
		    }
		    else {
		    	holder = (ViewHolder) view.getTag();
		    }
		    
		    if (holder.name != null) {
		    	holder.name.setText(FilterList.get(position).getTitle());
		    }
		    
		    holder.tvtitle.setText(FilterList.get(position).getTitle());
		    holder.tvmeaning.setText(FilterList.get(position).getMeaning());
		    holder.tvProj.setText(FilterList.get(position).getProjCheck());
		    // The radio is checked only on the row whose position equals the model's getCheck
		    // value.
		    if(FilterList.get(position).getCheck()==position){
		    	holder.tvRad.setChecked(true);
		    }else{
		    	holder.tvRad.setChecked(false);
		    }
		    
		    holder.rowLayout.setOnClickListener(new DatumItemClickListener(holder, position));
		    
	    	return view;
			
	    }

	    class DatumItemClickListener implements View.OnClickListener{
			ViewHolder viewHolder; 
			int position;
			public DatumItemClickListener(ViewHolder v,  int p){
				viewHolder = v; 
				position = p;
			}
			@Override
			public void onClick(View p1){
				viewHolder.tvRad.setChecked(true);
				alertDialog.dismiss();
				up();
				datumIndex = position;
				datum_title.setText(datumList.get(position).getTitle());
				FileAction.WriteFile(settingFile,""+position);
				setConvert();
			}
		}
	    
	    
	    // Filter Class
	    public void filter(String charText) {
	        // Case-insensitive substring match on titles in the default locale; an empty query
	        // refills the list with every entry of Orginaldata. The list is rebuilt in place, then
	        // the view is redrawn.
	        charText = charText.toLowerCase(Locale.getDefault());
	        FilterList.clear();
	        if (charText.length() == 0) {
	        	FilterList.addAll(Orginaldata);
	        } 
	        else
	        {
	        	for (datum_model wp : Orginaldata) 
		        {
		        	if (wp.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) 
		            {
		        		FilterList.add(wp);
		            }
		        }
	        }
	        notifyDataSetChanged();
	    }

	}
	
	class UpClickListener implements View.OnClickListener {
		/**
		 * Sets the forward direction and swaps arrows and labels; no conversion runs until convert
		 * is pressed.
		 */
		public void onClick(View v) {
			ups = true;
			up();
		}
	}
	class DownClickListener implements View.OnClickListener {
		/**
		 * Sets the reverse direction; Add refuses points while this is in effect.
		 */
		public void onClick(View v) {
			ups = false;
			up();
		}
	}
	
	class ComputeClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// At least one added point is needed before any file is read.
			if(inputBuffer.toString().isEmpty()){
				Toast.makeText(getApplicationContext(),"No coordinate has been added", Toast.LENGTH_LONG).show();
			}else{
				back_computation ba = new back_computation();
				ba.execute();
			}
		}
	}
	
	/**
	 * Gathers the input file and the buffered points on a worker thread behind a blocking progress
	 * dialog, then opens the input activity with them; ms carries a storage error through to
	 * onPostExecute.
	 */
	private class back_computation extends AsyncTask<Void, Void, String>{
		ProgressDialog progres = new ProgressDialog(cartesian_convert.this);
		String recent;
		/**
		 * Gets the pointer file's text first and, when reading succeeds, path + "\n" + file data +
		 * "\n" + inputBuffer second.
		 */
		ArrayList<String> results = new ArrayList<>();
		String ms = "";
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			progres.setMessage("Reading file");
			progres.setCancelable(false);
			progres.show();
			progres.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new ProgressCancelListener());
		}

		@Override
		protected String doInBackground(Void[] p1){
			try{
				String state = Environment.getExternalStorageState();
				// Without mounted external storage, the message is set and the task returns early;
				// onPostExecute then shows it and starts nothing.
				if(!Environment.MEDIA_MOUNTED.equals(state)) {// we cannot read/write the media

				    //handle case of no SDCARD present
					ms = "External Storage is not writable. App can't save files";
					return null;
				}else{
					// App-private pointer file holding the path of the input file; on first use it
					// is created with the default path under survey on external storage.
					File cPlot = new File(getFilesDir(), "vlon_survey_back_input.txt");
					if(!(cPlot).exists()){
						recent = new StringBuffer().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/survey/back computation(input).txt").toString();
						results.add(recent);
						WriteFile(cPlot, recent);
					}else{
						recent = ReadFile(cPlot);
						results.add(recent);
						// When the pointer file has several lines, only the first is used as the
						// path.
						if((recent).contains("\n")){
							recent =recent.split("\n")[0];
						}
					}
				}
				File dirs = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"survey");
				if(!dirs.exists()){
					dirs.mkdir();
				}
				File rec = new File(dirs, "back computation(input).txt");
				// A missing default file is filled with a sample listing of plot headings and
				// station,easting,northing lines, some prefixed with "<c>"; the file at recent is
				// then read and appended.
				if(!rec.exists()){
					WriteFile(rec,"Mr Sample landed property\n" +
					"\n" +
					"Traverse one\n" +
					"Stn 1,507638.768,157606.712\n" +
					"Stn 2,507650.136,157630.146\n" +
					"Stn 3,507665.979,157620.135\n" +
					"Stn 1,507638.768,157606.712\n" +
					"Traverse two\n" +
					"<c> Ctrl 1,507680.135,157560.210\n" +
					"<c> Ctrl 2,507670.135,157550.210\n" +
					"<c> Ctrl 3,507650.135,157565.210\n" +
					"Stn 1,507638.768,157570.712\n" +
					"Stn 2,507650.136,157590.146\n" +
					"Stn 3,507665.979,157580.135\n" +
					"Stn 4,507675.979,157580.165\n" +
					"Stn 5,507680.979,157570.135\n" +
					"<c> Ctrl 1,507680.135,157560.210\n" +
					"Traverse three\n" +
					"Stn 1,507638.768,157570.712\n" +
					"Stn 2,507650.136,157590.146\n" +
					"Stn 3,507665.979,157580.135\n" +
					"Stn 4,507675.979,157580.165\n" +
					"Stn 5,507680.979,157570.135\n" +
					"Stn 1,507638.768,157570.712\n");
					recent += new StringBuffer().append("\n").append(ReadFile(new File(recent))).toString(); 
				}else{
					// A path ending in ".txt" is read as text; any other path is read through
					// excel().read.
					if(recent.endsWith(".txt")){
						recent +=new StringBuffer().append("\n").append(ReadFile(new File(recent))).toString(); 
					}else{
						recent +=new StringBuffer().append("\n").append(new excel().read(new File(recent))).toString(); 
					}
				}
				// The buffered points follow the file data, so the input activity receives them as
				// part of the same listing.
				recent += new StringBuffer().append("\n").append(inputBuffer.toString()).toString();
				results.add(recent);
			}catch(Exception e){
				// Any failure is only printed, which leaves results with just its first element.
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onCancelled(){
			super.onCancelled();
		}
		
		public String WriteFile(File rec, String wr){
			// Replaces the file's content with the string's bytes in the platform default charset,
			// and returns the path even when writing failed.
			try{
				FileOutputStream fos = null;
				fos = new FileOutputStream(rec);
				fos.write(wr.getBytes());
				fos.close();
			}catch(IOException e){
				e.printStackTrace();

			}
			return rec.toString();
		}
		
		public String ReadFile(File rec){
			// Joins lines with "\n" and adds no trailing newline, so "a\r\nb\n" comes back as
			// "a\nb"; on an IOException it returns whatever was read so far, possibly "".
			StringBuilder returnString = new  StringBuilder();
			try{
				FileInputStream fs = new FileInputStream(rec);
				DataInputStream datafs = new DataInputStream(fs);
				BufferedReader reader = new BufferedReader(new InputStreamReader(datafs));
				String line = null;
				while ((line = reader.readLine()) != null) {
					if(returnString.toString().isEmpty()){
						returnString.append(line);
					}else{
						returnString.append(new StringBuffer().append("\n").append(line).toString());
					}
				}
				datafs.close();
			}catch(IOException e){
				e.printStackTrace();
			}
			return returnString.toString();
		}

		@Override
		protected void onPostExecute(String p1){
			progres.dismiss();
			try{
				// ms is non-empty only in the storage case.
				if(!ms.isEmpty()){
					Toast.makeText(cartesian_convert.this, ms, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(cartesian_convert.this, input.class);
				// input reads [import coordinates, read lock, pointer content, path + "\n" + data]; the
				// added points already follow the data, so there is nothing more to import.
				results.add(0, "");
				results.add(1, "");
				intent.putStringArrayListExtra("recent", results);
				startActivity(intent);
			}catch(Exception e){}
		}
		
		class ProgressCancelListener implements DialogInterface.OnClickListener {
			/**
			 * Cancel closes the progress dialog and requests cancellation with interruption; the
			 * cancel listener set afterwards requests it again if the dialog is cancelled.
			 */
			public void onClick(DialogInterface dialog, int i) {
				progres.dismiss();
				cancel(true);
				progres.setOnCancelListener(new ProgressCancelRequestListener());
			}
			
			class ProgressCancelRequestListener implements DialogInterface.OnCancelListener {
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			}
		}
	}
	
	class SettingsClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent menu_settings = new Intent(cartesian_convert.this, main_menu_settings.class);
			// Request code 1 brings control back to onActivityResult, which reloads the datum
			// index.
			startActivityForResult(menu_settings, 1);
		}
	}
	
	class HelpClickListener implements View.OnClickListener {
		public void onClick(View v) {
			help();
		}
	}
	
	class AddClickListener implements View.OnClickListener {
		/**
		 * Needs both names without commas, the forward direction and non-empty easting and
		 * northing fields; the easting and northing text is appended exactly as typed.
		 */
		public void onClick(View v) {
			if(!stn.getText().toString().isEmpty() && !plot.getText().toString().isEmpty()){
				if(stn.getText().toString().contains(",") || plot.getText().toString().contains(",")){
					Toast.makeText(getApplicationContext(),"comma sign is not allowed", Toast.LENGTH_LONG).show();
					return;
				}
				String easn = easting.getText().toString();
				String northn = northing.getText().toString();
				if(!ups){
					Toast.makeText(getApplicationContext(),"This version only accept adding " +
									"converted cartesian coordinates", Toast.LENGTH_LONG).show();
				}else{
					if(!easn.isEmpty()&&!northn.isEmpty()){
					String p = plot.getText().toString();
					String s = stn.getText().toString();
					// The name is pushed before the comparison, so the second-to-last entry is the
					// previous point's plot.
					plotNames.add(p);
					String s1 = plotNames.get(plotNames.size() - 1);
					// Example: plot "A" station "1", then "A" "2", then "B" "1" gives
					// "A\n1,e,n\n2,e,n\nB\n1,e,n"; only a change of plot writes a new heading
					// line.
					if(plotNames.size()>1){
						if(plotNames.get(plotNames.size()-2).equals(p)){
							inputBuffer.append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer()
							.append("\n").append(s).toString()).append(",").toString()).append(easn).toString())
							.append(",").append(northn).toString());
						}else{
							inputBuffer.append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer()
							.append(new StringBuffer().append("\n").append(p).toString()).append("\n").toString()).append(s).toString()).append(",").toString())
							.append(easn).toString()).append(",").append(northn).toString());
						}
					}else{
						inputBuffer.append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("")
									.append(p).toString()).append("\n").toString()).append(s).toString()).append(",").toString())
									.append(easn).toString()).append(",").append(northn).toString());
					}
					Toast.makeText(getApplicationContext(),"Sucessfully added", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(),"No convert made", Toast.LENGTH_LONG).show();
				}}
			}else{
				Toast.makeText(getApplicationContext(),"Plot and station name missing", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	class ConvertClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Without Const.subscribe, the convert button calls object().checkSub with "billing"
			// instead of converting.
			if(!Const.subscribe){
				new object().checkSub(cartesian_convert.this, "billing");
			}else{
				setConvert();
			}
		}
	}
	
	class CancelDialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// At this point alertDialog holds the UTM warning.
			alertDialog.dismiss();
		}
	}
	
	class UtmErrorOkListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}
	
	class OkDatumsListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismisses the warning, then builds the list and opens the picker, which replaces
			// alertDialog.
			alertDialog.dismiss();
			getDatums fe = new getDatums();
			fe.execute(new String[0]);
		}
	}
	class NoOpDialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}
	
	class NoOpDialogListener2 implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
		}
	}
	
		
	class ErrorOkListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}
	
	/**
	 * Appends inputBuffer to the file whose path is stored in the pointer file and saves it, then
	 * opens the input activity with a single "recent" string of path + "\n" + new contents.
	 */
	private class Sendinput extends AsyncTask<Void, Integer, String>{
		String recent;
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void[] p1){
			try{
				String lastInput = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(" ").append("\n").toString())
							.append(" ").toString()).append("\n").toString();
				File cPlot = new File(getFilesDir(), "vlon_survey_back_input.txt");
				if(!(cPlot).exists()){
					recent = new StringBuffer()
					.append(Environment.getExternalStorageDirectory().getAbsolutePath())
					.append("/survey/back computation(input).txt").toString();
					WriteFile(cPlot,recent);
				}else{
					recent = ReadFile(cPlot);
				}
				File dirs = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"survey");
				if(!dirs.exists()){
					dirs.mkdir();
				}
				File rec = new File(dirs, "to_cartesian.txt");
				if(!rec.exists()){
					// to_cartesian.txt is written with a blank placeholder only when it is
					// missing.
					WriteFile(rec ,lastInput);
				}
				// The existing content, a newline and the buffered points are written back over
				// the file.
				lastInput = ReadFile(new File(recent)) + "\n" + inputBuffer.toString();
				WriteFile(new File(recent), lastInput);
				recent = new StringBuffer().append(recent).append(new StringBuffer().append("\n").append(lastInput).toString()).toString();
				// The buffer and plot history are reset, so the next added point starts with a
				// plot heading.
				inputBuffer = new StringBuilder();
				plotNames.clear();
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onCancelled(){
			super.onCancelled();
			// A cancelled task also finishes the activity.
			finish();
		}
		
		/**
		 * Behaves like back_computation's writer: it overwrites the file and returns the path even
		 * on failure.
		 */
		public String WriteFile(File rec, String wr){
			try{
				FileOutputStream fos = null;
				fos = new FileOutputStream(rec);
				fos.write(wr.getBytes());
				fos.close();
			}catch(IOException e){
				e.printStackTrace();

			}
			return rec.toString();
		}
		
		/**
		 * Behaves like back_computation's reader: lines are joined with "\n", and partial text
		 * comes back on failure.
		 */
		public String ReadFile(File rec){
			StringBuilder returnString = new  StringBuilder();
			try{
				FileInputStream fs = new FileInputStream(rec);
				DataInputStream datafs = new DataInputStream(fs);
				BufferedReader reader = new BufferedReader(new InputStreamReader(datafs));
				String line = null;
				while ((line = reader.readLine()) != null) {
					if(returnString.toString().isEmpty()){
						returnString.append(line);
					}else{
						returnString.append(new StringBuffer()
						.append("\n").append(line).toString());
					}
				}
				datafs.close();
			}catch(IOException e){
				e.printStackTrace();
			}
			return returnString.toString();
		}

		@Override
		protected void onPostExecute(String p1){
			Intent intent = new Intent(cartesian_convert.this, input.class);
			// Passes a single string extra rather than the list that back_computation sends.
			intent.putExtra("recent", recent);
			startActivity(intent);
		}
		
		@Override
    	protected void onProgressUpdate(Integer[] iarr){
            
    	}
	}
	
	
	
}

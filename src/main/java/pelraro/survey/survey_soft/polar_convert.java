/*
 * Converts a point between WGS84 geographic coordinates (EPSG:4326) and a projected datum taken
 * from the datumDetails string array, in either direction; entry 0 uses the DegUtm and UtmDeg
 * helpers with a zone number and letter. The selected datum index is kept in a private setting
 * file that onCreate, datum_change and the datum-list dialogs read and write. toProjected picks
 * the direction and decDeg picks whether latitude and longitude are edited as decimal degrees or
 * as degree, minute and second fields. Converted eastings and northings can be added with plot and
 * station names to coordLog, which back_computation joins to the last input file's data before
 * opening the input activity. Listeners, dialogs and the AsyncTasks all share the activity's
 * fields, so initialise must find the views before updateDirectionButtons or convert run.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class polar_convert extends Activity {
	/**
	 * Raw datumDetails entries, loaded once in initialise; convert splits datums[datumIndex] on
	 * "bc-ul-bc" to get its EPSG code and bounds.
	 */
	private String[] datums;
	private EditText latDeg, latMin, latSec;

	private  EditText lonDeg, lonMin, lonSec;

	private LinearLayout DMSLat, DMSLon;
	private TextView datum_title;
	private Animation blink;
	private TextView action_down, action_up;
	/**
	 * Position in datumDetails of the selected datum; 0 selects the UTM path in convert and
	 * updateDirectionButtons. It is loaded from and saved to vlon_survey_datum_setting.txt as
	 * decimal text.
	 */
	private int datumIndex = 0;
	/**
	 * toProjected true converts latitude and longitude to easting and northing, false the reverse.
	 * decDeg true means lat and lon hold decimal degrees; false means the six DMS fields are shown
	 * and used instead.
	 */
	private boolean toProjected = true, decDeg = true;
    /**
     * Helper whose WriteFile and ReadFile store and load the datum setting file in onCreate and
     * datum_change.
     */
    private object FileAction;
    private File settingFile;
    /**
     * Datum-list dialog last built by dialog_setting or getDatums; the row click listeners dismiss
     * this same instance, so each new dialog replaces the one they will close.
     */
    private AlertDialog  alertDialog;
    /**
     * Plot name of every added point, in order and with repeats; AddClickListener compares the
     * last two entries to decide whether a new plot header line is needed.
     */
    private ArrayList<String> plots = new ArrayList<String>();;
    /**
     * Text of all added points: a plot name line followed by "station,easting,northing" lines.
     * back_computation appends it after the input file's data; Sendinput writes it into that file
     * and then resets it along with plots.
     */
    private StringBuilder coordLog = new StringBuilder();;
    private String datumProjCheck = "";
    private EditText lat, lon,easting,northing,zoneNo,zoneHem,stn,plot;
    private TextView convert;
    private ImageView add, dms, setting, help, view,  back, down, up, datum_up;
    /**
     * Filled by getDatums and shown by setting_dialog_adapter; it stays null until that task has
     * run.
     */
    private ArrayList<datum_model> datumList;
    /**
     * Both watchers flag a comma as soon as it is typed, since commas separate the parts of each
     * line in coordLog.
     */
    private final TextWatcher plotWatcher = new PlotCommaWatcher();
    private final TextWatcher stationWatcher = new StationCommaWatcher();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.

                onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_row_view);
		// Keeps the soft keyboard hidden when the screen opens, even though the form is made of
		// EditText fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The zone fields are looked up here, before initialise, and are used by
        // updateDirectionButtons and the UTM path of convert.
        zoneNo = (EditText) findViewById(2131165497);
        zoneHem = (EditText) findViewById(2131165499);

        FileAction = new object();
        settingFile = new File(getFilesDir(), "vlon_survey_datum_setting.txt");
        // A missing setting file is created holding "0", so the first datum is selected; otherwise
        // the text ReadFile returns must parse as an integer or the Integer constructor throws
        // NumberFormatException.
        if (!settingFile.exists()) {
            FileAction.WriteFile(settingFile, "" + 0);
            datumIndex = 0;
        }else{
            datumIndex = new Integer(FileAction.ReadFile(settingFile));
        }
	    // Order matters: datumIndex must be set before initialise indexes datumDetails with it,
	    // and initialise must find the arrow and label views before updateDirectionButtons touches
	    // them.
	    initialise();
		updateDirectionButtons();
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Plays the slide-out animation as the activity finishes; the back ImageView also reaches
		// this through BackPressClickListener.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	@Override
	protected void onActivityResult(int requestCode,  int resultCode, Intent data){
		// Runs for every result whatever its codes, so returning from the settings screen re-reads
		// the stored datum index, updates the title and buttons, and converts again with the
		// current input.
		datum_change();
	}
	
	/**
	 * Reloads datumIndex from the setting file, then refreshes the title, direction buttons and
	 * result; called after the settings screen returns and after a row in the datum list is
	 * picked. Its final convert shows a toast when inputs are empty, so on an empty form only the
	 * title changes.
	 */
	private void datum_change(){
	    settingFile = new File(getFilesDir(), "vlon_survey_datum_setting.txt");
        if (!settingFile.exists()) {
            FileAction.WriteFile(settingFile, "" + 0);
            datumIndex = 0;
        }else{
            datumIndex = new Integer(FileAction.ReadFile(settingFile));
        }
        // Each datumDetails entry is split on "bc-ul-bc". Field 1 is the display name, field 2 the EPSG
        // code passed to datum_transform, and fields 3 and 4, when present, are "min,max" bounds.
        // The index must lie inside the array, or this line throws.
        String[] datumValues = getResources().getStringArray(R.array.datumDetails)[datumIndex].split("bc-ul-bc");
        String datumName = datumValues[1];
        datum_title.setText(datumName);
        updateDirectionButtons();
        convert();
	}

	/**
	 * Finds every view, attaches the comma watchers and click listeners, and shows the name of the
	 * datum at datumIndex as the title.
	 */
	private void initialise() {
        datums = getResources().getStringArray(R.array.datumDetails);

		blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		convert = (TextView) findViewById(2131165299);
		DMSLon = (LinearLayout) findViewById(2131165490);
		DMSLat = (LinearLayout) findViewById(2131165485);
		
		latSec = (EditText) findViewById(2131165488);
		lonSec = (EditText) findViewById(2131165493);
		latMin = (EditText) findViewById(2131165487);
		lonMin = (EditText) findViewById(2131165492);
		latDeg = (EditText) findViewById(2131165486);
		lonDeg = (EditText) findViewById(2131165491);
		lat = (EditText) findViewById(2131165489);
		lon = (EditText) findViewById(2131165494);
		easting = (EditText) findViewById(2131165496);
		northing = (EditText) findViewById(2131165498);
		plot = (EditText) findViewById(R.dimen.cardview_default_radius);
		stn = (EditText) findViewById(R.dimen.activity_horizontal_margin);
		
		stn.addTextChangedListener(stationWatcher);
		plot.addTextChangedListener(plotWatcher);
		
		datum_title = (TextView) findViewById(2131165294);
		action_down = (TextView) findViewById(2131165300);
		action_up = (TextView) findViewById(R.dimen.activity_vertical_margin);
		
		String[] datumValues = getResources().getStringArray(R.array.datumDetails)[datumIndex].split("bc-ul-bc");
		String datumName = datumValues[1];
		datum_title.setText(datumName);

		convert.setOnClickListener(new ConvertClickListener());

		up = (ImageView) findViewById(R.dimen.design_fab_border_width);
		up.setOnClickListener(new UpClickListener());
		down = (ImageView) findViewById(2131165297);
		down.setOnClickListener(new DownClickListener());
		add = (ImageView) findViewById(R.dimen.notification_subtext_size);
		add.setOnClickListener(new AddClickListener());
		help = (ImageView) findViewById(R.dimen.cardview_default_elevation);
		help.setOnClickListener(new HelpClickListener());
		setting = (ImageView) findViewById(R.dimen.cardview_compat_inset_shadow);
		setting.setOnClickListener(new SettingClickListener());
		view = (ImageView) findViewById(2131165298);
		view.setOnClickListener(new BackComputeClickListener());
		back = (ImageView) findViewById(R.dimen.abc_text_size_body_1_material);
		back.setOnClickListener(new BackPressClickListener());
		dms = (ImageView) findViewById(2131165495);
		dms.setOnClickListener(new DmsToggleClickListener());
		datum_up = (ImageView) findViewById(2131165301);
		datum_up.setOnClickListener(new DatumsClickListener());
	}
	
	/**
	 * Reads the side chosen by toProjected and writes the other side. An empty or unparseable
	 * field, a failed DMS read or a point outside the datum's bounds shows a message and returns
	 * before any result is written.
	 */
	private void convert(){
		String latStr = lat.getText().toString();
		String lonStr = lon.getText().toString();
		if(toProjected){
			double latDec = 0, lonDec = 0;
			 if(decDeg){
				 if(latStr.isEmpty() || lonStr.isEmpty()){
					 Toast.makeText(getApplicationContext(), "One or more coordinate input is empty", Toast.LENGTH_LONG).show();
					 return;
				 }

				 try{
					 // new Double accepts Java number text, so "6.5" and "-0.25" parse while "6,5"
					 // throws and is reported as unable to convert.
					 latDec = new Double(latStr);
					 lonDec = new Double(lonStr);
				 }catch(NumberFormatException nfe){
					 Toast.makeText(getApplicationContext(), "Unable to convert", Toast.LENGTH_LONG).show();
					 return;
				 }
			}else{
				// DMS mode: DMS_DEC_CONVERT returns the two decimal strings, or null after showing
				// its own toast, in which case a second toast follows.
				String[] res = DMS_DEC_CONVERT();
                if(res == null){
                    Toast.makeText(getApplicationContext(), "unknown error", Toast.LENGTH_LONG).show();
                    return;
                }
				latStr = res[0];
				lonStr = res[1];

                // These strings come from a "0.########" DecimalFormat with US symbols, so they
                // use a dot and parse back directly.
                latDec = new Double(latStr);
                lonDec = new Double(lonStr);
			}
			 // Bounds are only checked for entries with more than three fields. They are easting
			 // and northing bounds, so the point converted into the datum is compared: field 3
			 // with its easting and field 4 with its northing, both inclusive at each end.
			 String datumStr = datums[datumIndex];
                String[] datumBound = datumStr.split("bc-ul-bc");
                if (datumBound.length > 3) {
                    // The transform is given longitude first, as x, and latitude second, as y,
                    // from EPSG:4326 to the datum's EPSG code.
                    String[] cart = new datum_transform().start(lonDec, latDec, "EPSG:4326", datumBound[2], true);
                    latDec = new Double(cart[0]);
                    lonDec = new Double(cart[1]);
                    String[] latBound = datumBound[3].split(",");
                    String[] lonBound = datumBound[4].split(",");
                    if(!(new Double(latBound[0]) <= latDec && new Double(latBound[1]) >= latDec)){
                        error(latBound, lonBound);
                        return;
                    }
                    if(!(new Double(lonBound[0]) <= lonDec && new Double(lonBound[1]) >= lonDec)){
                       error(latBound, lonBound);
                        return;
                    }
                }

		         // latDec and lonDec were overwritten with projected values for the bounds check,
		         // so they are parsed again from latStr and lonStr, which in DMS mode already hold
		         // the converted decimal strings.
		         latDec = new Double(latStr);
				 lonDec = new Double(lonStr);
				 String epsgDatum = datumBound[2];
				 // Index 0 is the UTM entry: DegUtm gets only longitude and latitude and returns
				 // easting, northing, zone number and zone letter at indexes 0 to 3, which fill
				 // all four output fields.
				 if(datumIndex == 0){
					 DegUtm degToUtm = new DegUtm();

                     String[] value = degToUtm.get(lonDec, latDec);
                     zoneHem.setText(value[3]);
                     zoneNo.setText(value[2]);
                     easting.setText(value[0]);
                     northing.setText(value[1]);

				 	}else{
					// Other datums use the same forward transform as the bounds check, its x and y
					// written to easting and northing.
					datum_transform datum = new datum_transform();
					String[] cart = datum.start(lonDec, latDec, "EPSG:4326", epsgDatum, true);
					easting.setText(cart[0]);
					northing.setText(cart[1]);
				}
		}else{
			String eastStr = easting.getText().toString();
			String northStr = northing.getText().toString();
			double eastDec, northDec;
				 if(eastStr.isEmpty() || northStr.isEmpty()){
					 Toast.makeText(getApplicationContext(), "One or more coordinate input is empty", Toast.LENGTH_LONG).show();
					 return;
				 }
				 try{
					 eastDec = new Double(eastStr);
					 northDec = new Double(northStr);
				 }catch(NumberFormatException nfe){
					 Toast.makeText(getApplicationContext(), "Unable to convert", Toast.LENGTH_LONG).show();
					 return;
				 }


			String datumStr = datums[datumIndex];
			String[] datumBound = datumStr.split("bc-ul-bc");
			// Here the bounds are compared with the typed easting and northing directly, since
			// these are already in the datum's projected units.
			if(datumBound.length > 3){
				String[] eastBound = datumBound[3].split(",");
				String[] northBound = datumBound[4].split(",");
				if(!(new Double(eastBound[0]) <= eastDec && new Double(eastBound[1]) >= eastDec)){
					error(eastBound, northBound);
					return;
				}
				if(!(new Double(northBound[0]) <= northDec && new Double(northBound[1]) >= northDec)){
					error(eastBound, northBound);
					return;
				}
			}
			
			String zoneNoValue = zoneNo.getText().toString();
			String zoneHemValue = zoneHem.getText().toString();
			String epsgDatum = datumBound[2];
			
			if(datumIndex == 0){
				zoneHemValue = zoneHemValue.toLowerCase();
				if(!zoneNoValue.isEmpty()){
					// The zone must be 1 to 60 inclusive: "0" or "61" show the dialog and reset
					// the field to 1.
					if(new Integer(zoneNoValue) <= 0 || new Integer(zoneNoValue) > 60){					
						UTM_Error("Input for UTM zone number is incorrect, UTM zone number is between 1-60 or 1-60");
						zoneNo.setText("" + 1);				
						return;
					}
					
				}else{
					UTM_Error("Input for UTM zone number is incorrect, UTM zone number is from 1-60");
					zoneNo.setText("" + 1);				
					return;
				}
				
				// The text is lower-cased first, so the pattern means one or more letters with an
				// optional trailing dot, and "I" or "O" in either case are refused. "N" becomes
				// "n" and passes; "I" resets the field to "N".
				if(zoneHemValue.matches("[a-zA-Z]+\\.?")){
					if(zoneHemValue.equals("i") || zoneHemValue.equals("o")){
						UTM_Error("Inputs for UTM hemisphere is incorrect, UTM hemisphere starts from letter C to X in which I and O letter is omitted or not allowed");					
						zoneHem.setText("N");
						return;
					}
					
				}else{
					UTM_Error("Inputs for UTM hemisphere is incorrect, UTM hemisphere starts from letter C to X in which I and O letter is omitted or not allowed");					
					zoneHem.setText("N");
					return;
				}
				// UtmDeg gets one space-separated string of the raw field texts, with the zone
				// letter in its typed case, e.g. "31 N 500000 4649776"; its index 0 is used as
				// latitude and index 1 as longitude.
				String utmStr = zoneNo.getText().toString() + " " + zoneHem.getText().toString() + " " + easting.getText().toString() + " " + northing.getText().toString();
				UtmDeg utmToDeg = new UtmDeg();
				String[] coodValue = utmToDeg.get(utmStr);
				// In DMS mode each decimal result is split into degree, minute and second fields;
				// otherwise the decimal strings go straight into lat and lon.
				if(!decDeg){
					String[] latDms = DEC_DMS_CONVERT(coodValue[0]);
					String[] lonDms = DEC_DMS_CONVERT(coodValue[1]);
					latDeg.setText(latDms[0]);
					latMin.setText(latDms[1]);
					latSec.setText(latDms[2]);
					lonDeg.setText(lonDms[0]);
					lonMin.setText(lonDms[1]);
					lonSec.setText(lonDms[2]);
				}else{
					lat.setText(coodValue[0]);
					lon.setText(coodValue[1]);
				}
				
			}else{
				if(!decDeg){
				// The inverse transform is given northing as its first coordinate and easting as
				// its second; its index 1 is written as latitude and index 0 as longitude.
				String[] geog = new datum_transform().start(new Double(northStr), new Double(eastStr), epsgDatum, "EPSG:4326", false);
				String[] latDms = DEC_DMS_CONVERT(geog[1]);
				String[] lonDms = DEC_DMS_CONVERT(geog[0]);
				latDeg.setText(latDms[0]);
				latMin.setText(latDms[1]);
				latSec.setText(latDms[2]);
				lonDeg.setText(lonDms[0]);
				lonMin.setText(lonDms[1]);
				lonSec.setText(lonDms[2]);
				}else{
					datum_transform datum = new datum_transform();
					// Only this decimal-degree branch catches a failure of the transform and
					// reports it in a toast.
					try{
						String[] geog = datum.start(new Double(northStr), new Double(eastStr), epsgDatum, "EPSG:4326", false);
						lat.setText(geog[1]);
						lon.setText(geog[0]);
					}catch(Exception e){
						Toast.makeText(getApplicationContext(), "Fail to convert", Toast.LENGTH_LONG).show();
					}
				}
			}
			
		}
			
			
		}
	
	/**
	 * Shows the datum list in a cancelable dialog scrolled to the given index. It lists datumList,
	 * so getDatums must have filled that list first.
	 */
	private void dialog_setting(String[] datumIndexs,  String[] datumValues,  final String[] projections, int datumIndex){
		alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setCancelable(true);
			            
                         LayoutInflater inflater = getLayoutInflater();
			             View mainView = inflater.inflate(R.layout.error_listview, null);
			             alertDialog.setView(mainView);

			             TextView textView = (TextView) mainView.
			                    findViewById(2131165418);
			            textView.setText("Geodetic Reference System");
			            ListView listView = (ListView)mainView.findViewById(2131165420);
					    listView.setAdapter(new setting_dialog_adapter(this , datumList));
					    listView.smoothScrollToPosition(datumIndex); 
			            alertDialog.show();
	}

	
	/**
	 * Appends the shown easting and northing to coordLog under the typed plot and station names;
	 * this works only in the geographic-to-projected direction.
	 */
	class AddClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Both names are required and must be comma-free, because commas separate station,
			// easting and northing within each stored line.
			if(stn.getText().toString().isEmpty() || plot.getText().toString().isEmpty()){
				Toast.makeText(getApplicationContext(), "Plot and station name missing", Toast.LENGTH_LONG).show();
				return;
			}
			if(stn.getText().toString().contains(",") || plot.getText().toString().contains(",")){
				Toast.makeText(getApplicationContext(), "comma sign is not allowed", Toast.LENGTH_LONG).show();
				return;
			}
			String eastStr = easting.getText().toString();
			String northStr = northing.getText().toString();
			if(toProjected){
				// Only checks that the output fields are non-empty, so whatever they hold at this
				// moment is what gets added.
				if(eastStr.isEmpty() || northStr.isEmpty()){
					Toast.makeText(getApplicationContext(), "No convert made", Toast.LENGTH_LONG).show();
					return;
				}
				String plotStr = plot.getText().toString();
				String stnStr = stn.getText().toString();

                // The plot is recorded before the comparison, so the last two entries are this add
                // and the one before it.
                plots.add(plotStr);
                String lastPlot = plots.get(plots.size() - 1);

				// A plot header line is written only when the plot differs from the previous add.
				// Example: adding (P1,S1,100,200), (P1,S2,110,210) then (P2,S3,120,220) gives
				// "P1\nS1,100,200\nS2,110,210\nP2\nS3,120,220".
				if(plots.size() > 1) {
                    String pre_prev_plotStr = plots.get(plots.size() - 2);
                    if(pre_prev_plotStr.equals(plotStr)){
                        // Builds the same "\n" + station + "," + easting + "," + northing text as
                        // the other branches, without a header; the trailing toString result is
                        // not kept, because the append to coordLog has already happened.
                        coordLog.append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("\n").
                                append(stnStr).toString()).append(",").toString()).append(eastStr).toString()).
                                append(",").append(northStr).toString();
                    }else{
                        coordLog.append("\n" + plotStr + "\n" + stnStr + "," + eastStr + "," + northStr);
                    }
                }else{
                    // First add: no leading newline, so coordLog starts with the plot name.
                    coordLog.append("" + plotStr + "\n" + stnStr + "," + eastStr + "," + northStr);
                }
                Toast.makeText(getApplicationContext(), "Sucessfully added", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "This version only accept adding converted cartesian coordinates", Toast.LENGTH_LONG).show();
			}
				
		}
	}
			
	class UpClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Switches to geographic-to-projected and refreshes the arrows and From/To labels;
			// field texts stay as they are until the next convert.
			toProjected = true;
			updateDirectionButtons();
		}
	}
	
	class DownClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Switches to projected-to-geographic; as with the up arrow, nothing is converted
			// until the convert button is pressed.
			toProjected = false;
			updateDirectionButtons();

		}
	}
	
	class ConvertClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
				convert();
		}
	}

	class HelpClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			help();
		}
	}
	
	
	class SettingClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Request code 1 is not checked: onActivityResult re-reads the datum setting on any
			// return.
			Intent intent = new Intent(polar_convert.this, main_menu_settings.class);
			startActivityForResult(intent, 1);
		}
		
	}
	
	class BackComputeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// At least one point must have been added; back_computation then merges the log with
			// the saved input file.
			if(coordLog.toString().isEmpty()){
				Toast.makeText(getApplicationContext(), "No coordinate has been added", Toast.LENGTH_LONG).show();
        		return;
				
			}else{
			back_computation back_comp = new back_computation();
            back_comp.execute();
		}
	}
	}
	
	
	class BackPressClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}
	
	class DmsToggleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Without an active subscription only the billing check runs and the mode stays as it
			// is; otherwise the click switches between decimal and DMS entry, copying values
			// across.
			if(!Const.subscribe){
			object payment = new object();
        	payment.checkSub(polar_convert.this, "billing");
			}else
			if(decDeg){
				// Empty decimal fields are skipped, leaving the matching DMS fields as they were.
				if(!lat.getText().toString().equals("")){
					String[] latValues = DEC_DMS_CONVERT(lat.getText().toString());
					latDeg.setText(latValues[0]);
					latMin.setText(latValues[1]);
					latSec.setText(latValues[2]);
				}
				if(!lon.getText().toString().equals("")){
					String[] lonValues = DEC_DMS_CONVERT(lon.getText().toString());
					lonDeg.setText(lonValues[0]);
					lonMin.setText(lonValues[1]);
					lonSec.setText(lonValues[2]);
				}
				decDeg = false;
				DMSLat.setVisibility(View.VISIBLE);
				DMSLon.setVisibility(View.VISIBLE);
				lat.setVisibility(View.GONE);
				lon.setVisibility(View.GONE);
			}else{
				// Empty DMS fields count as 0, and when all three are empty lat is left alone.
				double latDegrees = 0, latMinutes = 0, latSeconds = 0;
				DecimalFormat df = new DecimalFormat("0.########", new DecimalFormatSymbols(Locale.US));
				if(!latDeg.getText().toString().isEmpty()){
					latDegrees = new Double(latDeg.getText().toString());
				}
				if(!latMin.getText().toString().isEmpty()){
					latMinutes = new Double(latMin.getText().toString());
				}
				if(!latSec.getText().toString().isEmpty()){
					latSeconds = new Double(latSec.getText().toString());
				}
				
				if(!latDeg.getText().toString().isEmpty() || !latMin.getText().toString().isEmpty() || !latSec.getText().toString().isEmpty()){
				if(latMinutes < 60 && latSeconds < 60){
					// copySign gives the minutes and seconds the degree's sign, so -6, 30, 45
					// gives -6.5125; a typed "-0" is negative too, so -0, 30, 0 gives -0.5, while
					// 0, 30, 0 gives 0.5.
					lat.setText(df.format(latDegrees + Math.copySign(Math.abs(latMinutes) / 60 + Math.abs(latSeconds) / 3600, latDegrees)));
				}else{
					// Returning here leaves decDeg false and the DMS fields shown; if only
					// longitude fails, lat has already been updated.
					Toast.makeText(getApplicationContext(), "minutes and seconds exceeded 59", Toast.LENGTH_LONG).show();					
					return;
				}
				}
				
				
				
				
				double lonDegrees = 0, lonMinutes = 0, lonSeconds = 0;
				
				if(!lonDeg.getText().toString().isEmpty()){
					lonDegrees = new Double(lonDeg.getText().toString());
				}
				if(!lonMin.getText().toString().isEmpty()){
					lonMinutes = new Double(lonMin.getText().toString());
				}
				if(!lonSec.getText().toString().isEmpty()){
					lonSeconds = new Double(lonSec.getText().toString());
				}
				
				if(!lonDeg.getText().toString().isEmpty() || !lonMin.getText().toString().isEmpty() || !lonSec.getText().toString().isEmpty()){
				if(lonMinutes < 60 && lonSeconds < 60){
					lon.setText(df.format(lonDegrees + Math.copySign(Math.abs(lonMinutes) / 60 + Math.abs(lonSeconds) / 3600, lonDegrees)));
				}else{				
					Toast.makeText(getApplicationContext(), "minutes and seconds exceeded 59", Toast.LENGTH_LONG).show();					
					return;
				}
				}
				// Reached only when both axes passed, so the screen switches to decimal entry with
				// the new values.
				decDeg = true;
				DMSLat.setVisibility(View.GONE);
				DMSLon.setVisibility(View.GONE);
				lat.setVisibility(View.VISIBLE);
				lon.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	
	/**
	 * Builds decimal degrees from all six DMS fields as deg + min/60 + sec/3600, the minutes and
	 * seconds taking the sign of the degrees. Example: 6°30'45" is 6 + 0.5 + 0.0125 = 6.5125 and
	 * -6°30'45" is -6.5125. Returns null, after showing its own toast, when any field is
	 * empty or a minute or second is 60 or more. Callers must check for null.
	 */
	private String[] DMS_DEC_CONVERT(){
		DecimalFormat df = new DecimalFormat("0.########", new DecimalFormatSymbols(Locale.US));
		double lonDegrees = 0, lonMinutes = 0, lonSeconds = 0;
		String[] values = new String[2];
		
		
		
		// All six fields must be filled here, unlike the toggle, which treats empty ones as 0.
		if(!latDeg.getText().toString().equals("") && !lonDeg.getText().toString().equals("") && !latMin.getText().toString().equals("") 
				&& !lonMin.getText().toString().equals("") && !latSec.getText().toString().equals("") && !lonSec.getText().toString().equals("")){
		
		double latDegrees = new Double(latDeg.getText().toString());
		double latMinutes = new Double(latMin.getText().toString());
		double latSeconds = new Double(latSec.getText().toString());
		if(latMinutes < 60 && latSeconds < 60){
			values[0] = df.format(latDegrees + Math.copySign(Math.abs(latMinutes) / 60 + Math.abs(latSeconds) / 3600, latDegrees));
		}else{
			
			Toast.makeText(getApplicationContext(), "minutes and seconds exceeded 59", Toast.LENGTH_LONG).show();					
			return null;
		}
		
		lonDegrees = new Double(lonDeg.getText().toString());
		lonMinutes = new Double(lonMin.getText().toString());
		lonSeconds = new Double(lonSec.getText().toString());
		if(lonMinutes < 60 && lonSeconds < 60){
			values[1] = df.format(lonDegrees + Math.copySign(Math.abs(lonMinutes) / 60 + Math.abs(lonSeconds) / 3600, lonDegrees));
		}else{			
			Toast.makeText(getApplicationContext(), "minutes and seconds exceeded 59", Toast.LENGTH_LONG).show();					
			return null;
	}
		}else{
			Toast.makeText(getApplicationContext(), "One or more field is empty", Toast.LENGTH_LONG).show();					
			return null;
		}
		return values;
	}
	
	
	/**
	 * Splits a decimal-degree string into degree, minute and second strings, truncating toward
	 * zero at each step. Example: "6.5125" gives "006", "30" and "45.00000"; "-6.5125" gives
	 * "-006", "-30" and "-45.00000", so every part carries the sign. The input must parse as a
	 * Double.
	 */
	private String[] DEC_DMS_CONVERT(String decDegValue){
		String[] values = new String[3];
		DecimalFormat df1 = new DecimalFormat();
		DecimalFormat ddf = new DecimalFormat("000");
		double decimalDegrees = new Double(decDegValue);
		// DOWN rounds toward zero, so the degree part of -6.9 is -6, not -7.
		ddf.setRoundingMode(RoundingMode.DOWN);
	  	    values[0] = ddf.format(decimalDegrees);
	  	    ddf = new DecimalFormat("00");
	  	    ddf.setRoundingMode(RoundingMode.DOWN);
			// Minutes are computed from the degree string just formatted, so they start from the
			// truncated value.
			values[1] = ddf.format((decimalDegrees - new Double(values[0])) * 60);
			df1 = new DecimalFormat("0.00000", new DecimalFormatSymbols(Locale.US));
			// Seconds keep five decimals, unlike the "0.########" pattern used for decimal degrees.
			values[2] = df1.format(((decimalDegrees - new Double(values[0])) * 60 - new Double(values[1])) * 60);
			
		return values;
	}
	
	
	
	 /**
	  * Modal alert for zone input errors found by convert; its OK button only closes it.
	  */
	 private void UTM_Error(String message){
	        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);       
	        dlgAlert.setTitle("Survey Soft");
	        dlgAlert.setIcon(R.drawable.appicon);
	        dlgAlert.setMessage(message);     
	        dlgAlert.setPositiveButton("OK", new UtmErrorOkListener());
	        dlgAlert.show();
	    }
	
	 
	 /**
	  * An AlertDialog closes itself after a button click, so this listener has nothing left to do.
	  */
	 class UtmErrorOkListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}
	
	 /**
	  * Shows fixed help text in a dialog with no buttons; it closes by back or by tapping outside.
	  */
	 private void help(){
		 final AlertDialog alertDialog1 = new AlertDialog.Builder(this).create();
		 
		  LayoutInflater inflater = getLayoutInflater();
	      final View mainView = inflater.inflate(R.layout.design_navigation_menu, null);
	      
	      alertDialog1.setView(mainView);
	      TextView text = (TextView) mainView.findViewById(2131165401);
	      text.setText("This Activity converts Polar coordinate (WGS84) to Local datums or UTM and vice versa.\n"
					+"It contains two icons, Add, setting, compute and more icon respectively at the action menu bar.\n"
					+"The Add icon helps you to add new converted coordinate to input activity."
					+"\n\nThe Settings icon shows settings activity.\n"
					+"At the middle of the layout are four icons, First icon enable switch from geodetic to cartesian coordinate and vice versa.\n"
					+"The second icon converts from decimal degree to degree minutes and seconds and vice versa.\n"
					+"The Third icon add the converted coordinates to input activity\n"
					+"The final icon carries out the convertion");
	      alertDialog1.show();

	 }
	 
	 class EmptyDialogListenerTwo implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}
	 
	 /**
	  * Used by error(); the dialog closes on the OK click without any further action.
	  */
	 class ErrorOkListener implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}
	    


	 /**
	  * Names the datum's easting and northing bounds in metres, in either direction.
	  */
	 private void error(String[] easting, String[] northing){
	    	AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(  this);       
	         dlgAlert.setTitle("Survey Tools");
	         dlgAlert.setIcon(R.drawable.appicon);
	         // The datum name is looked up again from datumIndex rather than passed in.
	         String[] datumValues = getResources().getStringArray(R.array.datumDetails)[datumIndex].split("bc-ul-bc");
		     String datumName = datumValues[1];
	         // With bounds "100000,900000" and "0,9000000" the text reads "... defined for Easting
	         // value from 100000m to 900000m and Northing value from 0m to 9000000m".
	         String message = "The projected coordinate is out of bound. " + datumName + " is defined for"
	        		 + " Easting value from " + easting[0] + "m to " + easting[1]
	        		 + "m and Northing value from " + northing[0] + "m to " + northing[1] + "m";

	         
	         dlgAlert.setMessage(message);     
	         dlgAlert.setPositiveButton("OK", new ErrorOkListener());
	         dlgAlert.show();
	    }
	 
	 /**
	  * Shows the arrow that switches to the other direction and labels the rows From or To. Zone
	  * fields are shown only for datum index 0 in the forward direction; the reverse branch leaves
	  * their visibility as it was.
	  */
	 private void updateDirectionButtons()
		{
			if (!toProjected)
			{
				down.setVisibility(View.GONE);
				up.setVisibility(View.VISIBLE);
				action_down.setText("From");
				action_up.setText("To");
				
			}
			else
			{
				down.setVisibility(View.VISIBLE);
				up.setVisibility(View.GONE);
				action_down.setText("To");
				action_up.setText("From");
				
				if(datumIndex == 0){
					zoneNo.setVisibility(View.VISIBLE);
		        	zoneHem.setVisibility(View.VISIBLE);
				}else{
					zoneNo.setVisibility(View.GONE);
		        	zoneHem.setVisibility(View.GONE);
				}
			}

		}

	 /**
	  * Single-choice list over the parallel arrays options and meaning, which must be the same
	  * length; selectedIndex -1 means no row is checked.
	  */
	 private class Adapter extends BaseAdapter {
		 private int selectedIndex = -1;
		 private LayoutInflater mLayoutInflater = null;
		 private Activity mContext;
		 private String[] options;
		 private String[] meaning;

		 public Adapter(Activity mContext, String[] options, String[] meaning) {
			 this.mContext = mContext;
			 this.options = options;
			 this.meaning = meaning;
			 mLayoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 }

		 @Override
		 public int getCount() {
			 return options.length;
		 }

		 @Override
		 public Object getItem(int position) {
			 return options[position];
		 }

		 @Override
		 public long getItemId(int position) {
			 return position;
		 }

		 /**
		  * Rebinds the visible rows so only the new index shows a checked radio button.
		  */
		 public void setSelectedIndex(int selectedIndex) {
			 this.selectedIndex = selectedIndex;
			 notifyDataSetChanged();
		 }

		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
			 View rowView = convertView;
			 CompleteListViewHolder holder;
			 // Rows are inflated once and then reused through the holder stored as the view's tag.
			 if (convertView == null) {
				 rowView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						 .inflate(R.layout.design_layout_snackbar, null);
				 holder = new CompleteListViewHolder(rowView);
				 rowView.setTag(holder);
			 } else {
				 holder = (CompleteListViewHolder) convertView.getTag();
			 }
			 holder.tvtitle.setText(options[position]);
			 holder.tvmeaning.setText(meaning[position]);
			 if (selectedIndex > -1 && selectedIndex == position) {
				 holder.tvRad.setChecked(true);
			 } else {
				 holder.tvRad.setChecked(false);
			 }
			 // A new listener is set on each bind so it carries the current position of a reused
			 // row.
			 holder.rowLayout.setOnClickListener(new OptionClickListener(holder, position));
			 return rowView;
		 }

		 /**
		  * Picking a row saves its position as the datum index, closes the shared dialog and
		  * applies the change through datum_change.
		  */
		 class OptionSelectListener implements View.OnClickListener {
			 private final CompleteListViewHolder viewHolder;
			 private final int position;

			 OptionSelectListener(CompleteListViewHolder viewHolder, int position) {
				 this.viewHolder = viewHolder;
				 this.position = position;
			 }

			 @Override
			 public void onClick(View v) {
				 viewHolder.tvRad.setChecked(true);
				 alertDialog.dismiss();
				 // This WriteFile is the activity's own, which overwrites the file and ignores
				 // write errors; datum_change then reads the position back.
				 settingFile = new File(getFilesDir(), "vlon_survey_datum_setting.txt");
				 WriteFile(settingFile, "" + position);
				 datum_change();
			 }
		 }

		 /**
		  * Same steps as OptionSelectListener; this is the one getView attaches.
		  */
		 class OptionClickListener implements View.OnClickListener {
			 private final CompleteListViewHolder viewHolder;
			 private final int position;

			 OptionClickListener(CompleteListViewHolder viewHolder, int position) {
				 this.viewHolder = viewHolder;
				 this.position = position;
			 }

			 @Override
			 public void onClick(View v) {
				 viewHolder.tvRad.setChecked(true);
				 alertDialog.dismiss();
				 settingFile = new File(getFilesDir(), "vlon_survey_datum_setting.txt");
				 WriteFile(settingFile, "" + position);
				 datum_change();
			 }
		 }
	 }
	 
	 /**
	  * Binds datum_model rows (title, meaning, projection note and radio button) for the datum
	  * dialog. FilterList is the list passed in, not a copy, so changing it changes datumList.
	  */
	 public class setting_dialog_adapter extends BaseAdapter {
			 Context mContext;
			 LayoutInflater inflater;
			 private List<datum_model> FilterList = null;
			 private ArrayList<datum_model> Orginaldata;

			 public class ViewHolder {
			  TextView name;
			  RadioButton tvRad;
			  RelativeLayout rowLayout;
			  TextView tvtitle;
			  TextView tvmeaning;
			  TextView tvProj;   
			 }

			 public setting_dialog_adapter(Context context, List<datum_model> objects) {
			  mContext = context;
			  this.FilterList = objects;
			  inflater = LayoutInflater.from(mContext);
			 }

			 @Override
			 public int getCount() {
			  return FilterList.size();
			 }

			 @Override
			 public datum_model getItem(int position) {
			  return FilterList.get(position);
			 }

			 @Override
			 public long getItemId(int position) {
			  return position;
			 }

			 @Override
			 public View getView(final int position, View convertView,  ViewGroup parent) {
			  final ViewHolder holder;
			  if (convertView == null) {
			   // A holder is made only for a newly inflated row; reused rows take it from the tag.
			   holder = new ViewHolder();

			   convertView = inflater.inflate(
			     R.layout.design_layout_snackbar, null);
			   holder.rowLayout = (RelativeLayout) convertView
			     .findViewById(2131165373);
			
			   holder.tvtitle = (TextView) convertView
					     .findViewById(2131165378);      
			   holder.tvmeaning = (TextView) convertView
					     .findViewById(2131165375);
			   holder.tvProj = (TextView) convertView
				     .findViewById(2131165379);
			   
			   holder.tvRad = (RadioButton) convertView
						     .findViewById(2131165376);
			   
			   convertView.setTag(holder);
			  } else {
			   holder = (ViewHolder) convertView.getTag();

			  }

			  // name is never bound to a view in the row layout
			  if (holder.name != null) {
			   holder.name.setText(FilterList.get(position).getTitle());
			  }
			  holder.tvtitle.setText(FilterList.get(position).getTitle());
			  holder.tvmeaning.setText(FilterList.get(position).getMeaning());
			  holder.tvProj.setText(FilterList.get(position).getProjCheck());

			  // A row's radio button is checked when its model's getCheck value equals the row
			  // position.
			  if(FilterList.get(position).getCheck() == position){
				  holder.tvRad.setChecked(true);
			  }else{
				  holder.tvRad.setChecked(false);
			  }
    		  // A tap anywhere on the row selects it; the listener keeps the position of this
    		  // bind.
    		  holder.rowLayout.setOnClickListener(new DialogDatumSelectListener(holder, position));
			  return convertView;

			 }

			 public void filter(String charText) {
			  charText = charText.toLowerCase(Locale.getDefault());

			  FilterList.clear();
			  if (charText.length() == 0) {
				  FilterList.addAll(Orginaldata);
			  } else {
			   for (datum_model s : Orginaldata) {
			    if (s.getTitle().toLowerCase(Locale.getDefault())
			      .contains(charText)) {
			    	FilterList.add(s);
			    }
			   }
			  }
			  notifyDataSetChanged();
			 }
			 
			 /**
			  * Checks the radio button, closes alertDialog, stores the position in the setting
			  * file and applies it via datum_change, which also converts again.
			  */
			 class DialogDatumSelectListener implements View.OnClickListener {
				 private final ViewHolder holder;
				 private final int position;
				 
				 DialogDatumSelectListener(final ViewHolder viewHolder, final int position) {
					 this.holder = viewHolder;
					 this.position = position;
				 }
				 
					@Override
					public void onClick(View v) {
						holder.tvRad.setChecked(true);
						alertDialog.dismiss();
						
						settingFile = new File(getFilesDir(), "vlon_survey_datum_setting.txt");
						WriteFile(settingFile, position + "");
						datum_change();
				}
			 }

	 }
	    
	 /**
	  * Marks the plot field with an error while its text contains a comma; AddClickListener still
	  * refuses such names on its own.
	  */
	 class PlotCommaWatcher implements TextWatcher{
			@Override
			public void afterTextChanged(Editable text) {
				String inputStr = text.toString();
	    	 if(inputStr.contains(",")){
	    		 plot.setError("comma sign is not allowed");
	    	}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
		
	 }
		    
		    
	 /**
	  * Same comma check for the station name field.
	  */
	 class StationCommaWatcher implements TextWatcher{
			@Override
			public void afterTextChanged(Editable text) {
				String inputStr = text.toString();
	    	 if(inputStr.contains(",")){
	    		 stn.setError("comma sign is not allowed");
	    	}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
		
	 }
	 
	 /**
	  * Overwrites the file with the string's bytes in the platform default charset; an IOException
	  * is swallowed, so a failed write gives no message.
	  */
	 private void WriteFile(File file, String input) {
	        try {
	            FileOutputStream fos = new FileOutputStream(file);
	            fos.write(input.getBytes());
	            fos.close();
	        } catch (java.io.IOException e) {
	        }
	    }
	 
	/**
	 * Reads the path of the last input file from vlon_survey_back_input.txt, creating it with a
	 * default path on first use, reads that file, appends coordLog and hands the result to the
	 * input activity.
	 */
	private class back_computation extends AsyncTask<Void, Integer, String> {
	    	String recent;
	    	 ProgressDialog progres = new ProgressDialog(polar_convert.this);
	    	 ArrayList<String> results = new ArrayList<String>();
	    	 String warning = "";
	    	 @Override
	    	    protected void onPreExecute() {
	    	        super.onPreExecute();
	    	        progres.setMessage("Reading file");
	                progres.setCancelable(false);
                    progres.show();
                    // The Cancel button is added after show; pressing it cancels the dialog, whose
                    // cancel listener then cancels this task.
                    progres.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new ProgressCancelListener());
	    	    }

	        protected String doInBackground(Void... arg0) {
	            try {
	            	String state = Environment.getExternalStorageState();
					// Without mounted storage only the warning is set; recent stays null, the
					// later reads throw on the null path, and the catch cancels the task so
					// onCancelled shows the warning.
					if (!Environment.MEDIA_MOUNTED.equals(state)) {
						warning = "External Storage is not writable. App can't save files";
					}else{
	            	File survey_back = new File(getFilesDir(), "vlon_survey_back_input.txt");

	    			// First run: the default path is stored in the pointer file and becomes
	    			// results[0].
	    			if(!survey_back.exists()){
	    				recent = new StringBuffer().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/survey/back computation(input).txt").toString();
	    				results.add(recent);
	    				WriteFile(survey_back, recent);
	    			}else{
	    				// results[0] keeps the pointer file's whole text, while only its first
	    				// line is used as the path.
	    				recent = ReadFile(survey_back);
	    				results.add(recent);
	    					if(recent.contains("\n")){
	    						recent = recent.split("\n")[0];
	    					}
	    			}
					}
	    			
	    			File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "survey");
					if (!folder.exists()) {
						// mkdir creates only this last directory, under the external storage root.
						folder.mkdir();
					}

					File surveyFile = new File(folder, "back computation(input).txt");

					// A missing default input file is seeded with sample traverses; the data read
					// next still comes from the path held in recent.
					if(!surveyFile.exists()){
						String contents = "Mr Sample landed property\n\nTraverse one\nStn 1,507638.768,157606.712\nStn 2,507650.136,157630.146\nStn 3,507665.979,157620.135\nStn 1,507638.768,157606.712\nTraverse two\n<c> Ctrl 1,507680.135,157560.210\n<c> Ctrl 2,507670.135,157550.210\n<c> Ctrl 3,507650.135,157565.210\nStn 1,507638.768,157570.712\nStn 2,507650.136,157590.146\nStn 3,507665.979,157580.135\nStn 4,507675.979,157580.165\nStn 5,507680.979,157570.135\n<c> Ctrl 1,507680.135,157560.210\nTraverse three\nStn 1,507638.768,157570.712\nStn 2,507650.136,157590.146\nStn 3,507665.979,157580.135\nStn 4,507675.979,157580.165\nStn 5,507680.979,157570.135\nStn 1,507638.768,157570.712\n";
						WriteFile (surveyFile, contents);
						recent = new StringBuffer().
		    					append(recent).
		    					append(new StringBuffer().
		    					append("\n").
		    					append(ReadFile(new File(recent))).
		    					toString()).
		    					toString();
					}else{
						// Paths ending in ".txt" are read as text lines; any other path is passed
						// to excel().read.
						if(recent.endsWith(".txt")){
	    					recent = new StringBuffer().
	    					append(recent).
	                        append(new StringBuffer().
	    					append("\n").
	    					append(ReadFile(new File(recent))).
	    					toString()).
	    					toString();
	    				}else{
	    					recent = new StringBuffer().
	    	    					append(recent).
	    	                        append(new StringBuffer().
	    	    					append("\n").
	    	    					append(new excel().read(new File(recent))).
	    	    					toString()).
	    	    					toString();
	    				}
					}

                    // Final layout: path, newline, file data, newline, coordLog. Example: path
                    // /x/a.txt holding "T1\nS1,1,2" with a log "P1\nS9,3,4" gives
                    // "/x/a.txt\nT1\nS1,1,2\nP1\nS9,3,4".
                    recent = new StringBuffer().
						append(recent).
                        append(new StringBuffer().
						append("\n").
						append(coordLog.toString()).
						toString()).
                        toString();
					results.add(recent);

	            }catch (Exception e) {
	                e.printStackTrace();
	                // cancel(false) makes AsyncTask call onCancelled instead of onPostExecute, so
	                // the input screen is not opened after a failure.
	                cancel(false);
	            }

	            return null;
	        }

	        @Override
	        protected void onCancelled() {
	        	super.onCancelled();
	        	progres.dismiss();
	        	if(!warning.isEmpty()){
	        		Toast.makeText(polar_convert.this, warning, Toast.LENGTH_SHORT).show();
	        	}
	        }
	        
	        /**
	         * Task-local variant that logs a failed write and returns the file's path string.
	         */
	        public String WriteFile(File file, String content) {
	        	try {
					FileOutputStream fOut = new FileOutputStream(file);
										
					fOut.write(content.getBytes());
					fOut.close();			
				} catch (IOException e) {
					e.printStackTrace();
				}
	        	return file.toString();
	        }
	        
	        public String ReadFile(File file) {
				FileInputStream fIn;
				StringBuilder stringBuilder = new StringBuilder();
				try {
					fIn = new FileInputStream(file);
					DataInputStream dataIO = new DataInputStream(fIn);
					
				    String strLine = null;
					InputStreamReader isr = new InputStreamReader(dataIO);
					BufferedReader br = new BufferedReader(isr);

              		    // Lines are rejoined with "\n" and no trailing newline; blank lines before
              		    // the first non-empty one are dropped because the builder is still empty,
              		    // so lines "", "A", "", "B" give "A\n\nB". After an IOException the text
              		    // read so far is returned.
              		    while ((strLine = br.readLine()) != null) {
              		        if(stringBuilder.toString().isEmpty()){
                                stringBuilder.append(strLine);
              		        }else{
                                stringBuilder.append(new StringBuffer().
                        						append("\n").
                        						append(strLine).
                        						toString());
              		        }
              		    }
					
					
					
					dataIO.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				return stringBuilder.toString();
			}

			@Override
	        protected void onPostExecute(String feed1) {
				progres.dismiss();
				// Any exception while building or starting the intent is ignored, leaving this
				// screen open.
				try {
	        	Intent intent;
                // The warning is shown here as well, in case the task finished without being
                // cancelled.
                if(!warning.isEmpty()){
    				Toast.makeText(polar_convert.this, warning, Toast.LENGTH_SHORT).show();
    			}
				intent = new Intent(polar_convert.this, input.class);
				// input reads [import coordinates, read lock, pointer content, path + "\n" + data]; the
				// added points already follow the data, so there is nothing more to import.
				results.add(0, "");
				results.add(1, "");
        	    intent.putStringArrayListExtra("recent", results);
	            startActivity(intent);
				} catch (Exception e) {
				}
	        }
	        
	        class ProgressCancelListener implements DialogInterface.OnClickListener{
        		@Override
        		public void onClick(DialogInterface dialog, int which) {
        			 // The cancel listener is attached only now, so cancelling from this button is
        			 // what stops the task; cancel(true) may also interrupt doInBackground.
        			 progres.setOnCancelListener(new ProgressDismissListener());
        			progres.cancel();
        		}
        		
    	 		class ProgressDismissListener implements DialogInterface.OnCancelListener{
    					@Override
    					public void onCancel(DialogInterface dialog) {
    						cancel(true);

    					}
                }
	        }
	}
		    
	/**
	 * Builds datumList from datumDetails off the UI thread, then shows the list dialog on the UI
	 * thread.
	 */
	private class getDatums extends AsyncTask<String, String, String> {
		String datumProjCheck = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			String[] datumValues = getResources().getStringArray(R.array.datumDetails);
			datumList = new ArrayList<datum_model>();
	        for (int i = 0; i < datumValues.length; i++) {
	            String datumValue = datumValues[i];
	            String[] splitDatum = datumValue.split("bc-ul-bc");
	            datumProjCheck = "";
	            // Entries with bounds, more than three fields, get the note "check boundary
	            // projection"; the others get an empty note.
	            if(splitDatum.length > 3){
	            	datumProjCheck = "check boundary projection";
	            }
	            // Each model gets field 1, field 0, the note and the datumIndex current at load
	            // time.
	            datumList.add(new datum_model(splitDatum[1], splitDatum[0], datumProjCheck, datumIndex));
	        }
			return null;
		}

		@Override
		protected void onPostExecute(String feed) {
			super.onPostExecute(feed);
			// Same dialog as dialog_setting, built here once datumList is ready.
			alertDialog = new AlertDialog.Builder(polar_convert.this).create();
			alertDialog.setCancelable(true);
			            
                         LayoutInflater inflater = getLayoutInflater();
			             View mainView = inflater.inflate(R.layout.error_listview, null);
			             alertDialog.setView(mainView);

			             TextView textView = (TextView) mainView.
			                    findViewById(2131165418);
			            textView.setText("Geodetic Reference System");
			            ListView listView = (ListView)mainView.findViewById(2131165420);
					    listView.setAdapter(new setting_dialog_adapter(polar_convert.this , datumList));
					    // Scrolls so the current datum's row is in view in a long list.
					    listView.smoothScrollToPosition(datumIndex); 
			            alertDialog.show();
		}
	}
	
	/**
	 * Each tap starts a new getDatums task, which rebuilds datumList and opens a new dialog.
	 */
	class DatumsClickListener implements View.OnClickListener {
		 @Override
		 public void onClick(View mainView) {
			 getDatums get_Datums = new getDatums();
			 get_Datums.execute();
		 }
	 }
	 
	/**
	 * Looks up the row views of the Adapter's layout once per inflated row.
	 */
	class CompleteListViewHolder {
			public RadioButton tvRad;
			public TextView tvtitle;
			public TextView tvmeaning;
			RelativeLayout rowLayout;

			public CompleteListViewHolder(View convertView) {
				this.rowLayout = (RelativeLayout) convertView.findViewById(2131165373);
				this.tvtitle = (TextView) convertView.findViewById(2131165378);
				this.tvmeaning = (TextView) convertView.findViewById(2131165375);
				this.tvRad = (RadioButton) convertView.findViewById(2131165376);
			}
		}
	
	/**
	 * Appends coordLog to the input file named by the pointer file, then clears the log and the
	 * plot list and opens input with the path followed by the new file text.
	 */
	private class Sendinput extends AsyncTask<Void, Integer, String>  {
    	 String recent;

        protected String doInBackground(Void... arg0) {
            try {
            	// line starts as " \n \n" and is written to to_cartesian.txt only when that file
            	// does not yet exist.
            	String line = new StringBuffer().
    			        append(new StringBuffer().
    			        append(new StringBuffer().
    			        append(" ").
    			        append("\n").
    			        toString()).
    			        append(" ").
    			        toString()).
    			        append("\n").toString();
        	   File survey_back = new File(getFilesDir(), "vlon_survey_back_input.txt");

    			if(!survey_back.exists()){
    				recent = new StringBuffer().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/survey/back computation(input).txt").toString();
    				WriteFile(survey_back, recent);
    			}else{
    				// Unlike back_computation, the whole pointer text is used as the path here,
    				// not only its first line.
    				recent = ReadFile(survey_back);
    			}

    			File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "survey");
  				if (!folder.exists()) {
  					folder.mkdir();
  				}

  				File surveyFile = new File(folder, "to_cartesian.txt");

  				if(!surveyFile.exists()){
  					WriteFile (surveyFile, line);
  				}
                // The file's current text, a newline and coordLog are written back over the file,
                // so the added points become part of it.
                line = new StringBuffer().
						append(new StringBuffer().
						append(ReadFile(new File(recent))).
						append("\n").
						toString()).
						append(coordLog.toString()).
						toString();

				WriteFile(new File(recent), line);
				recent = new StringBuffer().
						append(recent).
						append(new StringBuffer().
						append("\n").
						append(line).
						toString()).
						toString();

                // Reset after the write so the same points are not appended a second time.
                coordLog = new StringBuilder();
                plots.clear();

                
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        
        public String WriteFile(File file, String content) {
        	try {
				FileOutputStream fOut = new FileOutputStream(file);
									
				fOut.write(content.getBytes());
				fOut.close();			
			} catch (IOException e) {
				e.printStackTrace();
			}
        	return file.toString();
        }
        
        public String ReadFile(File file) {
			FileInputStream fIn;
			StringBuilder stringBuilder = new StringBuilder();
			try {
				fIn = new FileInputStream(file);
				DataInputStream dataIO = new DataInputStream(fIn);
				
			    String strLine = null;
				InputStreamReader isr = new InputStreamReader(dataIO);
				BufferedReader br = new BufferedReader(isr);

          		    while ((strLine = br.readLine()) != null) {
          		        if(stringBuilder.toString().isEmpty()){
                            stringBuilder.append(strLine);
          		        }else{
                            stringBuilder.append(new StringBuffer().
                    						append("\n").
                    						append(strLine).
                    						toString());
          		        }
          		    }
				
				
				
				dataIO.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return stringBuilder.toString();
		}
        

		@Override
		protected void onPreExecute() {
 		}
		
		@Override
        protected void onCancelled() {
        	super.onCancelled(); 
        	// A cancelled send closes this screen.
        	finish();  	 	
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String feed1) {
        	Intent intent;
			intent = new Intent(polar_convert.this, input.class);
    	    // Passes one string extra, the path then a newline then the file text, rather than the
    	    // four-item list back_computation sends.
    	    intent.putExtra("recent", recent);
            startActivity(intent);
        }
    }
	
	/**
	 * A dialog button listener that does nothing when called.
	 */
	class  EmptyDialogListenerOne implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			}
		
	}
	
}

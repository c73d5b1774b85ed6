/*
 * An Android activity that shows live GPS fixes and lets the user lock them into a list of
 * traverse headers and station rows, which can be imported from the calling intent, edited,
 * removed and sent back as text. onCreate runs initialise, which finds the views and calls
 * fetch_data; that starts the import task, reads the three settings files, wires the buttons and
 * registers the location and GPS status listeners through callPrg. MyGPSListener counts satellites
 * into shared string fields, and MyLocationListener reads them to build the four-line reading in
 * unlock_gps. The add, remove, imported and export tasks all work on the shared model list, which
 * gps_adapter displays. Station rows point at their header through traversePos, and lmodel holds
 * the post-import snapshot that onBackPressed compares against.
 */
package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class gps_get_data extends Activity implements  View.OnClickListener,AdapterView.OnItemSelectedListener{

	/**
	 * refresh is true while auto-lock runs, and pause_timing freezes both listeners. spinned stays
	 * false until getFile has loaded the settings, so earlier spinner selections are ignored.
	 * latBo is true while the WGS entry is selected, which means raw latitude and longitude are
	 * shown instead of projected values.
	 */
	private boolean refresh=false,pause_timing=false,initialising=false,gpsEnabled=false,spinned=false,latBo=true;
	/**
	 * Reached only through initialise, WriteFile, ReadFile and PrgAlert.
	 */
	private object FileAction;
	private LinearLayout unlockedPanel,lockedPanel;
	private Spinner spinner;
	private LocationManager locManager; 
	private LocationListener locListener; 
	private EditText stn,traverse;
	private ImageView add,stop,start,pauset,playt;
	private TextView txt_accuracy,txt_pause_time,unlock_gps_title,unlock_gps,tv_refresh;
	/**
	 * lat and lon hold the latest fix as text and are overwritten with projected values when a
	 * non-WGS datum is chosen. The two satellite strings are written by the status listener.
	 * datumCode keeps this default until getFile replaces it.
	 */
	private String lat,lon,SatellitesInUse,SatellitesInView,datumName,datumCode="EPSG:32601";
	/**
	 * model is the list the adapter shows, since the adapter is built over this same object.
	 * lmodel is filled once after import and serves as the baseline for the unsaved-change check
	 * on back.
	 */
	private ArrayList<gps_data_model>model,lmodel;
	private gps_adapter adapter;
	/**
	 * Each index comes from a settings file. accuracyIndex 0 blocks auto-lock in start(), and
	 * pauseIndex picks the minimum update interval in initialise_LocationService.
	 */
	private int datumIndex=0,accuracyIndex=0,pauseIndex=0;
	private MyGPSListener gpsStatusListener=new MyGPSListener();
	/**
	 * The two counters number the default names that add() gives to an empty traverse or station
	 * field.
	 */
	private int progressFlag=0,traverseCount,stationCount;
	private RecyclerView  lockedList;
	private boolean pause=false;
	private boolean edited=false;
	private Drawable gray,transparent;
	private String[] ar;
	/**
	 * datum and flags are parallel arrays for the spinner, and the entry at datumSelected is
	 * renamed at run time to the loaded datum name, plus the UTM zone when one applies.
	 */
	String[]datum={"WGS","UTM"};
	int[] flags={R.drawable.wgs,R.drawable.datum};
	private spinner_adapter spinner_adapter;
	/**
	 * edit holds the row currently loaded into the unlocked panel, with -1 meaning none. color is
	 * also used as scratch storage by add and remove.
	 */
	private int edit=-1,color;
	/**
	 * Each prefix is exactly five characters, which lets edit, update and export strip it with
	 * substring(5).
	 */
	private String eastStr="E:   ",northStr="N:   ",pointStr="P:   ";
	/**
	 * posPrev is the row clicked last, so its highlight can be cleared when another row is
	 * clicked.
	 */
	private int posPrev=-1;
	private int datumSelected=1;
	/**
	 * cont blocks further automatic adds after one has fired until the user answers the continue
	 * dialog. locateStart is cleared after returning from settings so the status listener is
	 * removed before it is added again.
	 */
	private boolean cont=true,locateStart=true;
	/**
	 * Ranges from -1 to 1 and is stepped by the up and down buttons; incr applies it.
	 */
	private int lockViewMode=0;	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_get_data);
	    // Keeps the soft keyboard hidden when the activity opens, even though it has text fields.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initialise();
	}

	/**
	 * Finds views, sets up the spinner and the adapter over model, and wires the click listeners.
	 * It then calls fetch_data and shows help on first launch.
	 */
	private void initialise(){
		try{
			gray=getResources().getDrawable(R.drawable.border_line2);
			transparent=getResources().getDrawable(R.drawable.border_line);
			FileAction=new object();
			FileAction.initialise(this);
			lockedList=(RecyclerView)findViewById(R.id.lock_gps);			
			RecyclerView.LayoutManager mLayoutManager =new LinearLayoutManager(this);
			lockedList.setLayoutManager(mLayoutManager);
			lockedList.setHasFixedSize(true);
			stn=(EditText)findViewById(R.id.stn);
			traverse=(EditText)findViewById(R.id.plot);
			txt_accuracy=(TextView)findViewById(R.id.txt_accuracy);
			txt_pause_time=(TextView)findViewById(R.id.txt_pause_time);
			unlock_gps=(TextView)findViewById(R.id.unlock_gps);
			unlock_gps_title=(TextView)findViewById(R.id.unlock_gps_title);
			tv_refresh=(TextView)findViewById(R.id.tv_refresh);
			// The four titles line up with the four lines of every reading that onLocationChanged
			// and edit write into unlock_gps.
			unlock_gps_title.setText(new StringBuffer().append("East:").append("\n").append("North:").append("\n").append("SAT").append("\n").append("ACC").toString());
		    spinner=(Spinner)findViewById(R.id.datum_title);
		    spinner.setOnItemSelectedListener(this);		    
		    spinner_adapter=new spinner_adapter(getApplicationContext(), flags, datum);
		    spinner.setAdapter(spinner_adapter);
			ImageView help=(ImageView)findViewById(R.id.help);
			ImageView ok=(ImageView)findViewById(R.id.ok);
			ImageView settings=(ImageView)findViewById(R.id.setting);
			add=(ImageView)findViewById(R.id.add);
			ImageView back=(ImageView)findViewById(R.id.activity_back);
			model=new ArrayList<gps_data_model>();
			lmodel=new ArrayList<gps_data_model>();
			adapter=new gps_adapter(this, model);
			ok.setOnClickListener(this);
			settings.setOnClickListener(this);
			help.setOnClickListener(this);
			back.setOnClickListener(this);
			unlockedPanel=(LinearLayout)findViewById(R.id.lup);
			lockedPanel=(LinearLayout)findViewById(R.id.ln);
			((ImageView)findViewById(R.id.up)).setOnClickListener(this);
			((ImageView)findViewById(R.id.down)).setOnClickListener(this);
			add.setOnClickListener(this);
			tv_refresh.setOnClickListener(this);
			// This runs after the views and adapters exist, because fetch_data and getFile use
			// lockedList, adapter and spinner_adapter.
			fetch_data();
			// This marker file records that help has been shown. If creating it fails, the error
			// is ignored and help appears again on the next launch.
			File fi=new File(this.getFilesDir(),"openFileBackG.txt");
			if(!fi.exists()){
				help();
				try {
					fi.createNewFile();
				} catch (IOException e) {}
			}
		}catch(Exception ex){Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();}
	}
	
	

	private void incr(){
		// Mode -1 shows only the locked list, mode 0 shows both panels with 15-point text, and
		// mode 1 hides the list and enlarges the reading to 20 points.
		if(lockViewMode==-1){lockedPanel.setVisibility(View.VISIBLE);lockedList.setVisibility(View.VISIBLE);unlockedPanel.setVisibility(View.GONE);}
		if(lockViewMode==0){
			lockedList.setVisibility(View.VISIBLE);lockedPanel.setVisibility(View.VISIBLE);unlockedPanel.setVisibility(View.VISIBLE);
			unlock_gps_title.setTextSize(Float.parseFloat("15"));
			unlock_gps.setTextSize(Float.parseFloat("15"));
		}
		if(lockViewMode==1){
			lockedList.setVisibility(View.GONE);lockedPanel.setVisibility(View.VISIBLE);unlockedPanel.setVisibility(View.VISIBLE);
			unlock_gps_title.setTextSize(Float.parseFloat("20"));
			unlock_gps.setTextSize(Float.parseFloat("20"));			
		}
	}
	
	/**
	 * Attaches the adapter, imports the intent's coordinates in the background, loads the
	 * settings, wires start, stop, play and pause, and then begins listening for GPS.
	 */
	private void fetch_data(){
		lockedList.setAdapter(adapter);			
		// When the intent carries no "coordinate" extra this is null, so the length check throws
		// and the catch shows "Data is lost". The remaining steps of fetch_data still run.
		ar=getIntent().getStringArrayExtra("coordinate");
		try{
		if(ar.length>0){new imported().execute();}
		}catch(Exception ex){Toast.makeText(getApplicationContext(), "Data is lost", Toast.LENGTH_LONG).show();}		
		getFile();
		pause_timing();
		refresh();
		callPrg();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {		
		// Until getFile finishes, selections change nothing.
		if(spinned){
		// WGS switches to raw coordinates. Any other entry switches to projected ones and records
		// which entry holds the projected label.
		if(datum[position].equals("WGS")){latBo=true;}else{latBo=false;datumSelected=position;}
		spinner_adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	/**
	 * Feeds the datum spinner with one icon-and-name row per entry.
	 */
	public class spinner_adapter extends BaseAdapter{

		Context context;
		int[] icon;
		String[] datum;
		LayoutInflater inflater;

		public spinner_adapter(Context applicationContext, int[] icon, String[] datum) {
			this.context = applicationContext;
			this.icon = icon;
			this.datum = datum;
			inflater = (LayoutInflater.from(applicationContext));
		}

		@Override
		public int getCount() {
			// The count comes from icon, so the icon and name arrays must have equal length.
			return icon.length;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// A fresh row is inflated on every call, and the recycled view passed in is not
			// reused.
			view = inflater.inflate(R.layout.spinner_row_view, null);
			ImageView icon = (ImageView) view.findViewById(R.id.Img);
			TextView names = (TextView) view.findViewById(R.id.tv);
			icon.setImageResource(this.icon[i]);
			names.setText(datum[i]);
			return view;
		}
	}
	
	/**
	 * Fetches the location manager, creates a new location listener, shows the waiting text and
	 * registers both listeners. tv_refresh calls it again after removing the old registrations.
	 */
	private void callPrg(){
		locManager = (LocationManager) getSystemService(LOCATION_SERVICE); 
		locListener = new MyLocationListener(); 
		initialise_Info();
		initialise_LocationService();
		// Only tv_refresh sets initialising, so this toast appears only after a manual restart.
		if(initialising){Toast.makeText(this, "Initialising...", Toast.LENGTH_LONG).show();}
	}
	
	/**
	 * Each of the three settings files holds one index, and a missing file is created with "0". A
	 * file that does not parse as an integer throws, shows a toast and leaves spinned false.
	 */
	private void getFile(){
		try{
			File fi=new File(this.getFilesDir(),"vlon_survey_datum_setting.txt");
			if(!fi.exists()){FileAction.WriteFile(fi, "0");}else{datumIndex=new Integer(FileAction.ReadFile(fi));}
			String[]dd=this.getResources().getStringArray(R.array.datumDetails);
			// A datumDetails entry is split on the literal separator. Field 1 is the display name
			// and field 2 the code passed to the transform.
			String []de=dd[datumIndex].split("bc-ul-bc");
			datum[datumSelected]=de[1];datumName=de[1];datumCode=de[2];
			spinner_adapter.notifyDataSetChanged();
			File fi2=new File(this.getFilesDir(),"String_job_accuracy.txt");
			if(!fi2.exists()){FileAction.WriteFile(fi2, "0");accuracyIndex=0;}else{accuracyIndex=new Integer(FileAction.ReadFile(fi2));}
			// Index 0 shows "None", and any other index looks up its label in Const.gps_accuracy.
			if(accuracyIndex>0){txt_accuracy.setText(new StringBuffer().append("Accuracy: ").append(Const.gps_accuracy[accuracyIndex]).toString());}else{txt_accuracy.setText("Accuracy: None");}
			File fi3=new File(this.getFilesDir(),"String_gps_pause_time.txt");
			if(!fi3.exists()){FileAction.WriteFile(fi3, "0");pauseIndex=0;}else{pauseIndex=new Integer(FileAction.ReadFile(fi3));}
			if(pauseIndex>0){txt_pause_time.setText(new StringBuffer().append("GPS Pause Timing: ").append(Const.gps_pause_time[pauseIndex]).toString());}else{txt_pause_time.setText("GPS Pause Timing: None");}
			// This is set last so spinner selections only take effect once the settings have
			// loaded.
			spinned=true;
		}catch(Exception ex){Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();}
	}
	
	/**
	 * Builds and shows a new help dialog each time it is called.
	 */
	private void help(){
		AlertDialog helps = new AlertDialog.Builder(this).create();
		View pa = getLayoutInflater().inflate(R.layout.help_parameter_dialog, null);
		TextView help2=(TextView)pa.findViewById(R.id.tv_help);
		help2.setText(new StringBuffer().append("This Activity contains Action Menu Bar which has four icons, the Add, Ok, Settings and Help respectively.")
				.append("\n").append("The Add icon helps you to add coordinate displayed at the unlocked reading to the locked reading.")
				.append("\n").append("The Ok button export all locked readings added or modified back to input activity.")
				.append("\n").append("The Settings helps you to select datum, Gps accuracy and GPS pause timing.")
				.append("\n").append("The blue icon beside locked reading label is for automatic obtainance of GPS data when it has reached a specified accuracy.")
				.append("\n").append("The pause timing is the interval between GPS update.")
				.append("\n").append("\n").append("You can modify data from locked reading by clicking on any of the list items which will be displayed at the unlocked reading.")
				.append(" After the GPS update you can click back on the same item to update it.").append("\n").append("\n").toString());
		helps.setView(pa);
		helps.show();
	}
	
	/**
	 * Looks up the auto-lock start and stop buttons and routes their clicks to onClick.
	 */
	private void refresh(){
		stop=(ImageView)findViewById(R.id.cancel);
		start=(ImageView)findViewById(R.id.refresh);
		start.setOnClickListener(this);stop.setOnClickListener(this);
	}
	
	private void pause_timing(){
		pauset=(ImageView)findViewById(R.id.pause);
		playt=(ImageView)findViewById(R.id.play);
		playt.setOnClickListener(this);pauset.setOnClickListener(this);
	}
	
	/**
	 * The play icon's click calls pause() and the pause icon's click calls play(). Each one hides
	 * the clicked icon, shows the other, and sets pause_timing, which both listeners check before
	 * doing anything.
	 */
	private void play(){Toast.makeText(this, "Gps receiver is resumed", Toast.LENGTH_LONG).show();playt.setVisibility(View.VISIBLE);pauset.setVisibility(View.GONE);pause_timing=false;}
	private void pause(){Toast.makeText(this, "Gps receiver is paused", Toast.LENGTH_LONG).show();playt.setVisibility(View.GONE);pauset.setVisibility(View.VISIBLE);pause_timing=true;}
	
	/**
	 * Auto-lock cannot start without an accuracy limit. While it runs, manual add is disabled and
	 * the accuracy label turns green.
	 */
	private void start(){	
		if(accuracyIndex==0){Toast.makeText(getApplicationContext(), "Can't perform this action, accuracy is none", Toast.LENGTH_LONG).show();;}else{
		start.setVisibility(View.GONE);
		stop.setVisibility(View.VISIBLE);
		txt_accuracy.setBackgroundColor(Color.GREEN);
		// An alpha of 130 out of 255 dims the add icon to show it is disabled.
		add.setEnabled(false);add.setAlpha(130);
		refresh=true;
		}				
	}
	
	/**
	 * Undoes start(): the button swap, the green label, the disabled add icon and the refresh
	 * flag.
	 */
	private void stop(){
		start.setVisibility(View.VISIBLE);
		stop.setVisibility(View.GONE);
		txt_accuracy.setBackgroundColor(Color.TRANSPARENT);	
		add.setEnabled(true);add.setAlpha(255);
		refresh=false;
	}

	private void initialise_LocationService(){
		// pauseIndex 1, 2 and 3 give 3000, 5000 and 10000 ms. Any other index leaves 0, so fixes
		// arrive as often as the provider delivers them, and a distance of 0 adds no movement
		// threshold.
		long time=0,distance=0;
		switch(pauseIndex){
		case 1:time=3000;break;case 2:time=5000;break;case 3:time=10000;break;
		}
		  locManager.requestLocationUpdates( LocationManager.GPS_PROVIDER,time, distance, locListener);
		  // After the return from settings, the status listener is removed before being added
		  // again so its registration is replaced rather than added alongside the old one.
		  if(!locateStart){locManager.removeGpsStatusListener(gpsStatusListener);}
		  locManager.addGpsStatusListener(gpsStatusListener);
		  
	}
	
	/**
	 * On every status event it counts visible satellites and those used in the fix. For example,
	 * 12 visible with 8 used stores "12" and "8", which the reading shows as "8/12".
	 */
	private class MyGPSListener implements GpsStatus.Listener {
		public void onGpsStatusChanged(int event) {
			    if(!pause_timing){
				  GpsStatus status = locManager.getGpsStatus(null);
				  Iterable<GpsSatellite> ss;
				  int Satellites = 0,usedSatellites = 0;
				  ss = status.getSatellites();
				  if (ss != null) {
				    for (GpsSatellite gpsSatellite : ss) {
				      Satellites++;
				      if (gpsSatellite.usedInFix()) {
				        usedSatellites++;
				      }
				    }
				  }
				  SatellitesInView=new StringBuffer().append("").append(Satellites).toString();
				  SatellitesInUse=new StringBuffer().append("").append(usedSatellites).toString();
			  }
			}		
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the result code is checked. A return from the settings screen reloads the files and
		// re-registers the location updates with the new pause interval.
		switch(resultCode){	
		case Const.intent_settings:getFile();progressFlag=1;locateStart=false;initialise_LocationService();
		break;
		}
	}
	
	
	@SuppressWarnings("deprecation")
	public void initialise_Info() {
	  unlock_gps.setTextColor(Color.RED);
	  unlock_gps.setText(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("Waiting for GPS:").append("\n").toString())
		      .append("Waiting for GPS:").toString()).append("\n").toString()).append("Waiting for GPS:").toString()).append("\n").toString())
		      .append("Waiting for GPS").toString());				
	}
	
	public  class MyLocationListener implements LocationListener {
	  /**
	   * Builds a four-line reading: latitude or easting, longitude or northing, used/visible
	   * satellites, and accuracy with an "m" suffix. It turns green when more than seven
	   * satellites are used, so "8/12" is green and "7/12" is red.
	   */
	  public void onLocationChanged(final Location loc) {
	    try{
	        if(!pause_timing){
	    	SpannableStringBuilder ssb = new SpannableStringBuilder();	    	
	    	lat=new StringBuffer().append("").append(loc.getLatitude()).toString();
	    	lon=new StringBuffer().append("").append(loc.getLongitude()).toString();
	    	String[]currentCoord={lat,lon};
	    	// For a projected datum, lat and lon are replaced by elements 0 and 1 of the transform
	    	// result.
	    	if(!latBo){
	    	currentCoord=getDatumCode();
	    	lat=currentCoord[0];
	    	lon=currentCoord[1];
	    	}
	        String currentreading=new StringBuffer().append(new StringBuffer().append(lat).append("\n")
	        	      .append(lon).toString()).append("\n").toString()+SatellitesInUse+"/"+SatellitesInView+"\n"+loc.getAccuracy()+"m";
	    	// Before the first status event SatellitesInUse is null, so this parse throws and the
	    	// empty catch below drops the reading.
	    	if(new Integer(SatellitesInUse)>7){ssb.append(Color(currentreading,getResources().getColor(R.color.green)));}else{ssb.append(Color(currentreading,Color.RED));}
	    	unlock_gps.setText(ssb);
	    	// cont is cleared before the add task starts, so later fixes do not lock again until
	    	// the user answers Alert2.
	    	if(refresh&&cont){
	    		if(Const.gps_accuracy[accuracyIndex].equals("none")){
	    			if(!latBo){
	    			cont=false;
	    			new add().execute();	
	    			Alert2();
	    			}
	    		}else{
	    		// The limit is the integer before the first space of the chosen label; a label "5
	    		// m" would give 5, so a fix reporting 4.2 m passes.
	    		int accuracyLimit=new Integer(Const.gps_accuracy[accuracyIndex].substring(0, Const.gps_accuracy[accuracyIndex].indexOf(" ")).trim());
	    		// Auto-lock only fires for a projected datum. While WGS is selected nothing is
	    		// added automatically.
	    		if(loc.getAccuracy()<=accuracyLimit&&!latBo){
	    			cont=false;
	    			new add().execute();
	    			Alert2();
	    		}
	    		}
	    	}
	    	
	      }
	    }catch(Exception ex){}
	}

	  @Override  
	  public void onProviderDisabled(String provider) {gpsEnabled=false;initialise_Info();Alert("Location service is off, turn your device Gps on", "Turn On", "Turn Off");}

	  @Override  
	  public void onProviderEnabled(String provider) {gpsEnabled=true;initialise_Info();Toast.makeText( gps_get_data.this,"Location service is on",Toast.LENGTH_SHORT ).show();}

	  @Override  
	  public void onStatusChanged(String provider, int status, Bundle extras) {}
	}
	
	/**
	 * Uses the fixed notification id 0, so each new alert replaces the previous one. Tapping it
	 * brings this activity back to the front instead of stacking a new copy.
	 */
	private void notification(Context context,String title,String content) {
	    try{
		Uri sound=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setAutoCancel(true). setSound(sound)
				.setSmallIcon(R.drawable.appicon).setContentTitle(title).setVibrate(new long[1]).setContentText(content);
		Intent resultIntent = new Intent(this,gps_get_data.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent resultPendingIntent =PendingIntent.getActivity
		(context, 0, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, mBuilder.build());
		}catch(Exception ex){Toast.makeText(getApplicationContext(), "Unable to Show alert", Toast.LENGTH_SHORT).show();}
	}
	
	/**
	 * Plays the default notification sound, and any failure is shown as a toast.
	 */
	private void ringtone(){
		  try{ Uri noti = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		    Ringtone r = RingtoneManager.getRingtone(this, noti);
		    r.play();} catch (Exception e){   Toast.makeText(this, new StringBuffer().append("Err: ").append(e.getMessage()).toString() , Toast.LENGTH_LONG).show(); }
	    }
	
	/**
	 * Colours the whole string with one foreground span.
	 */
	private Spannable Color(String string,int colour) { 
		  Spannable spannable = new SpannableString(string);
		  spannable.setSpan(
		      new ForegroundColorSpan(colour), 
		      0, 
		      string.length(), 
		      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    
		  return spannable;
		}

	/**
	 * Turns the model into text, writing the traverse name for a header row and "point,east,north"
	 * for a station row with the five-character prefixes stripped. For example, "P:   Stn 1", "E:
	 * 500.1" and "N:   200.2" become "Stn 1,500.1,200.2".
	 */
	private class export extends AsyncTask<Void,Integer,String>{
		ProgressDialog progres=new ProgressDialog(gps_get_data.this);
		StringBuilder sb;
		String[] parts;

		protected void onPreExecute(){
			progres.setCancelable(false);
			progres.setIcon(R.drawable.appicon);
			progres.setTitle("Coordinate export");
			progres.setMessage("exporting coordinate...");
			progres.show();
		}

		protected String doInBackground(Void...params){
			try{
				sb=new StringBuilder();
				for(int position=0;position<model.size();position++){
					if(!model.get(position).getTraverse().trim().isEmpty()){sb.append(new StringBuffer().append(model.get(position).getTraverse()).append("\n").toString());}else{
						sb.append(new StringBuffer().append(model.get(position).getStn().toString().substring(5).trim()).append(",")
								.append(model.get(position).getEast().toString().substring(5).trim()).append(",").append(model.get(position).getNorth().toString().substring(5).trim()).append("\n").toString());
					}
				}
			}catch(Exception ex){ex.printStackTrace();}
			// Nothing is returned; onPostExecute reads the builder that this method filled.
			return null;
		}

		protected void onProgressUpdate(Integer[]a){adapter.notifyDataSetChanged();}

		protected void onPostExecute(String result){
			progres.dismiss();
			Intent i=new Intent();
			// The joined text is returned with result code Const.GPS_INTENT, and the activity then
			// finishes.
			i.putExtra("coordinate",sb.toString().trim());
			setResult(Const.GPS_INTENT,i);
			finish();	
		}

	}
	
	/**
	 * Parses the imported lines. A line without a comma becomes a header whose own index becomes
	 * the current position, and a "point,east,north" line becomes a station pointing at that
	 * header. For example, "T1" then "A,100,200" gives a header at 0 and a station with
	 * traversePos 0. A station before any header keeps position 0.
	 */
	private class imported extends AsyncTask<Void,Integer,String>{
		ProgressDialog progres=new ProgressDialog(gps_get_data.this);
		String plot="";String[] coords;
		ArrayList<gps_data_model> rows=new ArrayList<gps_data_model>();
		protected void onPreExecute(){
			progres.setIndeterminate(true);
			progres.setMessage("file import in porogress, pls wait");
			progres.show();
		}
		protected String doInBackground(Void...params){
			try{
				int position=0;
				for(int i=0;i<ar.length;i++){
					// Positions are indexes into ar, so they match model indexes only when model
					// is empty before these rows are appended.
					if(!ar[i].contains(",")){position=i;   
					rows.add(new gps_data_model(
		      				  transparent,  
		      				  ar[i],
		      				  position,
		      				  new SpannableString(""),
		      				  new SpannableString(""),
		      				  new SpannableString(""),
		      				  new SpannableString(""),
		      				  new SpannableString("")
		      				  ));
					}else{
						coords=ar[i].split(",");
						rows.add(new gps_data_model(
			      				  transparent,  
			      				  "",
			      				  position,
			      				  Color("0/0",Color.BLACK),
			      				  Color("\u221E",Color.BLACK),
			      				  Bold(new StringBuffer().append("P:   ").append(coords[0]).toString(),3),
			      				  Bold(new StringBuffer().append("E:   ").append(coords[1]).toString(),3),
			      				  Bold(new StringBuffer().append("N:   ").append(coords[2]).toString(),3)
			      				  ));
						plot="";
					}
					publishProgress(new Integer(i));
				}
			}catch(Exception ex){ex.printStackTrace();}
			return null;
		}

		protected void onProgressUpdate(Integer[]a){adapter.notifyDataSetChanged();}

		protected void onPostExecute(String result){
			// Rows enter model on the UI thread, and then lmodel takes a copy as the baseline for
			// onBackPressed.
			model.addAll(rows);
			adapter.notifyDataSetChanged();
			lmodel.addAll(model);
			progres.cancel();
		}

	}
	
	/**
	 * Bolds the first `position` characters. A value of 3 covers the letter, the colon and one
	 * space of a prefix, and 5 covers the whole prefix.
	 */
	private Spannable Bold(String s,int position) { 
		  Spannable spannable = new SpannableString(s);
		  spannable.setSpan(
				  new StyleSpan(android.graphics.Typeface.BOLD)
		      ,0, position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    		  
		  return spannable;
		}
	
	/**
	 * The positive button opens the location settings screen and the negative one only dismisses
	 * the dialog.
	 */
	private void Alert(String message,String pos,String neg){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("Survey Soft");builder.setIcon(R.drawable.appicon);builder.setMessage(message);
		builder.setPositiveButton(pos, new LocationSettingsListener());
	    builder.setNegativeButton(neg, new DismissListener());
	    builder.show();
	}
	
	class DismissListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
		
	}
	
	class LocationSettingsListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
			dialog.dismiss();
		}
		
	}
	
	/**
	 * With datumIndex 0 the UTM target comes from the zone index floor(lon/6 + 30), plus 60 when
	 * latitude is zero or below. Longitude 3.4 with latitude 6.5 gives 30, and latitude -6.5 gives
	 * 90. The spinner label is also updated with the zone. Other indexes use the code loaded from
	 * settings.
	 */
	private String[] getDatumCode(){
		String result;
		if(datumIndex==0){
			double longitude = new Double(lon);double latitude = new Double(lat);
			int zone = (int) Math.floor(longitude / 6 + 30);
			if (latitude<=0)
			{
				zone = zone + 60;
			}
			result=Const.UTMCode[zone];
			datum[datumSelected]=new StringBuffer().append(datumName+" ").append(Const.UTM_ZONE[zone]).toString();
			spinner_adapter.notifyDataSetChanged();
		}else{result=datumCode;}
		// Converts from EPSG:4326, passing longitude first and then latitude.
		return new datum_transform().start(new Double(lon), new Double(lat), "EPSG:4326", result, true);
	}
	
	/**
	 * Loads a station into the editor. The point name and the traverse name come from the row and
	 * its header, the stripped easting and northing go on the first two lines of the reading, and
	 * satellites and accuracy are copied unchanged.
	 */
	private void edit(int position){
		try{
			stn.setText(model.get(position).getStn().toString().substring(5).trim());stn.setSelection(stn.getText().length());
			traverse.setText(model.get(model.get(position).getTraversePos()).getTraverse());traverse.setSelection(traverse.getText().length());
			unlock_gps.setText(new StringBuffer()
					.append(new StringBuffer()
					.append(new StringBuffer()
					.append(new StringBuffer()
					.append(new StringBuffer()
					.append(new StringBuffer()
					.append(model.get(position).getEast().toString().substring(5).trim()).append("\n").toString())
					.append(model.get(position).getNorth().toString().substring(5).trim()).toString()).append("\n").toString())
			          .append(model.get(position).getSatellite().toString().trim()).toString()).append("\n").toString())
                      .append(model.get(position).getAccuracy().toString().trim()).toString() );
		}catch(Exception ex){Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();}
	}
	
	/**
	 * Writes the edited values back. The traverse name goes to the header row and so renames the
	 * whole traverse. Because the reading is taken from unlock_gps at the second click, a newer
	 * fix shown since edit() replaces the stored coordinates.
	 */
	private void update(int position){
		try{
			// The reading must have four lines; fewer throw an index exception, which is reported
			// as a toast.
			String[]a=unlock_gps.getText().toString().split("\n");
			model.get(model.get(position).getTraversePos()).setTraverse(traverse.getText().toString().trim());
			model.get(position).setStn(Bold(  new StringBuffer().append(pointStr).append(stn.getText().toString().trim()).toString(),5));
			model.get(position).setEast(Bold   (new StringBuffer().append(eastStr).append(a[0]).toString(),5));
			model.get(position).setNorth(Bold  (new StringBuffer().append(northStr).append(a[1]).toString(),5));
            // The count before the slash decides the colour, so "8/12" is green and "5/12" is red.
            if(new Integer(a[2].toString().split("/")[0])>7){color=this.getResources().getColor(R.color.green);}else {color=this.getResources().getColor(R.color.red);}
			model.get(position).setSatellite(Color(a[2],color));
			model.get(position).setAccuracy(Color(a[3], color));
			// Forces the exit prompt on back even if the list compares equal to the baseline.
			edited=true;
			adapter.notifyDataSetChanged();
		}catch(Exception ex){Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();}
	}

	/**
	 * Yes re-enables cont so auto-lock can add again, and No clears it and stops auto-lock.
	 */
	private void Alert2(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("Survey Soft");builder.setIcon(R.drawable.appicon);
		builder.setMessage(new StringBuffer().append("A coordinate has been added").append("\n").append("do you want to continue adding coordinate?").toString());
		builder.setPositiveButton("Yes",  new ContinueAddListener());
	    builder.setNegativeButton("No",   new StopAddListener());
	    builder.show();
	}
	
	class ContinueAddListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			cont=true;
		}
	}
	
	class StopAddListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			cont=false;
			stop();
		}
	}
	
	/**
	 * Modify exports the list back to the caller, and Exit discards the changes and finishes.
	 */
	private void Alert1(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("Survey Soft");builder.setIcon(R.drawable.appicon);
		builder.setMessage("A change is made, do you want to");
		builder.setPositiveButton("Modify",  new ModifyPromptListener());
	    builder.setNegativeButton("Exit",    new ExitPromptListener());
	    builder.show();
	}

	/**
	 * Locks the current reading. Field text is captured on the UI thread, the rows are built in
	 * the background, and they are appended to model afterwards.
	 */
	private class add extends AsyncTask<String,Void,String>{
		ProgressDialog progress=new ProgressDialog(gps_get_data.this);
		private String traverseText,stnText,reading;
		private ArrayList<gps_data_model> rows=new ArrayList<gps_data_model>();

		protected void onPreExecute(){
			super.onPreExecute();
			traverseText=traverse.getText().toString();
			stnText=stn.getText().toString();
			reading=unlock_gps.getText().toString();
			// Empty fields get numbered defaults such as "New Traverse 1" and "Stn 1". The
			// counters keep climbing for the life of the activity.
			if(traverseText.isEmpty()){traverseCount++;traverseText=new StringBuffer().append("New Traverse ").append(traverseCount).toString();}
			if(stnText.isEmpty()){stationCount++;stnText=new StringBuffer().append("Stn ").append(stationCount).toString();}
			stn.setText(stnText);
			traverse.setText(traverseText);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage("Adding...");
			progress.setCancelable(false);
			progress.show();
		}

		protected String doInBackground(String...params){
			try{
				String[]a=reading.split("\n");
				// While the waiting text is shown, this message is handed to PrgAlert and no rows
				// are added.
				if(a[0].contains("Waiting for GPS")){return "Gps is not initialised";}else{
				int color1,color2=Color.BLACK;
				if(new Integer(SatellitesInUse)>7){color1=getResources().getColor(R.color.green);}else{color1=Color.RED;}
				// The accuracy line has its trailing "m" removed, so "3.5m" gives 3.5, which is at
				// most 5 and turns green; otherwise it stays black.
				if(new Double(a[3].substring(0, a[3].length()-1))<=5){color2=getResources().getColor(R.color.green);}
				int position;
				// The last row's traversePos names the current header. If that header's name
				// matches the traverse field, only a station row is appended.
				if(model.size()>0){position=model.get(model.size()-1).getTraversePos();
				if(model.get(position).getTraverse().equals(traverseText)){
					rows.add(new gps_data_model(
							transparent,
							"",
							position,
							Color(a[2],color1),
							Color(a[3],color2),
							Bold(new StringBuffer().append(pointStr).append(stnText).toString(),3),
							Bold(new StringBuffer().append(eastStr).append(a[0]).toString(),0),
							Bold(new StringBuffer().append(northStr).append(a[1]).toString(),3)							
							));
				}else{
					// A new header takes index model.size(), which is the slot it will occupy
					// after addAll.
					position=model.size();
					rows.add(new gps_data_model(transparent, traverseText, position, new SpannableString(""), new SpannableString(""), new SpannableString(""), new SpannableString(""), new SpannableString("")));
					rows.add(new gps_data_model(
							transparent,
							"",
							position,
							Color(a[2],color1),
							Color(a[3],color2),
							Bold(new StringBuffer().append(pointStr).append(stnText).toString(),3),
							Bold(new StringBuffer().append(eastStr).append(a[0]).toString(),0),
							Bold(new StringBuffer().append(northStr).append(a[1]).toString(),3)							
							));
				}
				}else{
					// For an empty list the header goes to index 0. The shared color field is set
					// to 0 and used as that position.
					color=0;
					rows.add(new gps_data_model(transparent, traverseText, color, new SpannableString(""), new SpannableString(""), new SpannableString(""), new SpannableString(""), new SpannableString("")));
					rows.add(new gps_data_model(
							transparent,
							"",
							color,
							Color(a[2],color1),
							Color(a[3],color2),
							Bold(new StringBuffer().append(pointStr).append(stnText).toString(),3),
							Bold(new StringBuffer().append(eastStr).append(a[0]).toString(),0),
							Bold(new StringBuffer().append(northStr).append(a[1]).toString(),3)							
							));
				}
				}
			}catch(Exception ex){return "processing error";}
			return null;
		}

		protected void onPostExecute(String result){
			super.onPostExecute(result);progress.dismiss();
			// On success the list scrolls to the new row and both the sound and the notification
			// fire, whether the add was manual or automatic.
			if(result!=null){FileAction.PrgAlert(gps_get_data.this, result);}else{model.addAll(rows);adapter.notifyDataSetChanged();lockedList.scrollToPosition(model.size()-1);Toast.makeText(getApplicationContext(), "Added", Toast.LENGTH_SHORT).show();
			ringtone();notification(gps_get_data.this,"New GPS Auto-Lock reading alert","Coordinate is sucessfully added");
			}
		}
	}

	class ModifyPromptListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			new export().execute();
		}
	}
	
	class ExitPromptListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}
	
	public void onBackPressed() {
		 // With nothing loaded and nothing added, the activity just exits. Otherwise, a difference
		 // from the imported baseline, or an edited row, asks whether to export or exit.
		 if(model.isEmpty()&&lmodel.isEmpty()){finish();}else
		    if(edited||!model.equals(lmodel)){Alert1();}else{finish();}
	}

	@Override
	protected void onPause(){pause=true;super.onPause();}
	
	@Override
	protected void onResume(){pause=false;super.onResume();}
	
	@Override
	protected void onDestroy()
	{
		// Unregisters both listeners. Exceptions are ignored, for example when callPrg never set
		// locManager.
		try{locManager.removeGpsStatusListener(gpsStatusListener);locManager.removeUpdates(locListener);locListener=null;}catch(Exception ex){}
		super.onDestroy();
	}
	
	/**
	 * Removes one station row, and also its header when that header no longer has any stations. It
	 * then re-points traversePos for the shifted rows and adjusts edit and posPrev.
	 */
	private class remove extends AsyncTask<String,Integer,String>{
		private int position,extraRemoved=0,upper=0;
		String error="";
		ProgressDialog progress=new ProgressDialog(gps_get_data.this);

		remove(int position){
			this.position=position;
		}

		protected void onPreExecute(){
			super.onPreExecute();
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage("removing...");
			progress.setCancelable(false);
		}

		protected String doInBackground(String...params){
			try{
				// Removing the gray row that is being edited clears the edit state. Removing a row
				// above posPrev marks both indexes to shift down.
				if(model.get(position).getColor()==gray){posPrev=-1;edit=-1;}else{if(posPrev>position){upper=1;}}
				model.remove(position);
				publishProgress(new Integer(position));
				// With [H0,S1,H2,S3], removing 3 leaves H2 at the end, so it goes too. With
				// [H0,S1,H2,S3], removing 1 puts H0 directly before H2, so H0 is removed and
				// position becomes 0.
				if(position>0&&!model.get(position-1).getTraverse().isEmpty()){
					if(model.size()==position){model.remove(position-1);extraRemoved=1;publishProgress(new Integer(position-1));}else{
						if(!model.get(position).getTraverse().isEmpty()){color=position-1;
						model.remove(position-1);extraRemoved=1;publishProgress(new Integer(position-1));}
					}
				}
				boolean check=false;int posTraverse=0;
				if(extraRemoved==1){position=position-1;}
				if(model.size()>0){publishProgress(-1);
				// Rows before the next header keep their traversePos, because their header lies
				// above position and did not move. From the next header on, each row is re-pointed
				// at the nearest header above it.
				for(int m=position;m<model.size();m++){
					if(!model.get(m).getTraverse().isEmpty()){posTraverse=m;check=true;}
					if(check){model.get(m).setTraversePos(posTraverse);}
				}
				}else{posPrev=-1;edit=-1;}
				// Shifts the indexes by one or two, matching how many rows were removed above
				// them.
				if(upper==1){posPrev=posPrev-(extraRemoved+1);edit=edit-(extraRemoved+1);}
			}catch(Exception ex){return ex.getMessage();}
			return null;
		}

		protected void onProgressUpdate(Integer[] a){
			super.onProgressUpdate(a);
			// -1 is the signal to show the progress dialog; other values are removed positions.
			if(a[0]>-1){adapter.notifyItemRemoved(a[0]);adapter.notifyItemRangeChanged(a[0], adapter.getItemCount());}else{progress.show();}
		}

		protected void onPostExecute(String result){
			super.onPostExecute(result);progress.dismiss();Toast.makeText(getApplicationContext(), "removed", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * The first click loads a station into the editor and greys it, clearing the previous row's
	 * highlight. A second click on the same row writes the displayed reading back and clears its
	 * highlight.
	 */
	private class SelectItemListener implements View.OnClickListener{
		private final int position;
		SelectItemListener(int position){this.position=position;}
		@Override
		public void onClick(View v)
		{
			if(model.get(position).getTraverse().isEmpty()){
				if(edit!=position){edit=position;edit(position);model.get(position).setColor(gray);if(posPrev>-1&&posPrev!=position){model.get(posPrev).setColor(transparent);}}
				else{update(position);edit=-1;model.get(position).setColor(transparent);}
				posPrev=position;
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private class DeleteItemListener implements View.OnClickListener{
		private final int position;
		DeleteItemListener(int position){this.position=position;}
		@Override
		public void onClick(View v)
		{	
			new remove(position).execute();
		}
	}
	
	/**
	 * Same flow, except the rows involved are left grey instead of being cleared.
	 */
	private class SelectItemTraverseListener implements View.OnClickListener{
		private final int position;
		SelectItemTraverseListener(int position){this.position=position;}
		@Override
		public void onClick(View v)
		{
			if(model.get(position).getTraverse().isEmpty()){
				if(edit!=position){edit=position;edit(position);model.get(position).setColor(gray);if(posPrev>-1&&posPrev!=position){model.get(posPrev).setColor(gray);}}
				else{update(position);edit=-1;model.get(position).setColor(gray);}
				posPrev=position;adapter.notifyDataSetChanged();
			}
		}
	}
	
	private class DeleteItemTraverseListener implements View.OnClickListener{
		private final int position;
		DeleteItemTraverseListener(int position){this.position=position;}
		@Override
		public void onClick(View v)
		{	
			new remove(position).execute();
		}
	}
	
	/**
	 * openList is the same list as model here, so the count and the bound rows always agree.
	 */
	private class gps_adapter extends RecyclerView.Adapter<gps_adapter_view> {
		private ArrayList<gps_data_model>openList;
		private Activity context;
		public gps_adapter(Activity context,ArrayList<gps_data_model>openList){this.context=context;this.openList=openList;}
		public void onViewAttachedToWindow(gps_adapter_view holder){super.onViewAttachedToWindow(holder);}
		public void onViewDetachedFromWindow(gps_adapter_view holder){super.onViewDetachedFromWindow(holder);}
		@Override
		public gps_adapter_view onCreateViewHolder (ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(context).inflate(R.layout.gps_row_view, parent, false);
			return new gps_adapter_view(v);
		}
		@Override
		public void onBindViewHolder (gps_adapter_view holder, int position ) {
			try{
				// Both layouts are hidden first because recycled holders may still show the other
				// row type.
				holder.lgps1.setVisibility(View.GONE);
				holder.lgps.setVisibility(View.GONE);
			if(model.get(position).getTraverse().isEmpty()){
				holder.lgps1.setVisibility(View.VISIBLE);
				holder.stn.setText(model.get(position).getStn());
				holder.north.setText(model.get(position).getNorth());
				holder.east.setText(model.get(position).getEast());
				holder.sat.setText(model.get(position).getSatellite());
				holder.acc.setText(model.get(position).getAccuracy());
				holder.lgps1.setBackground(model.get(position).getColor());
				// Listeners capture the position at bind time. The range change notified after a
				// removal rebinds the rows so they get their new indexes.
				holder.l.setOnClickListener(new SelectItemListener(position));
				holder.delete.setOnClickListener(new DeleteItemListener(position));
			    }else{
			    holder.lgps.setVisibility(View.VISIBLE);
			    holder.sat.setText(model.get(position).getSatellite());
			    holder.tra.setText(model.get(position).getTraverse());
			    }
			}catch(Exception ex){Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();}
		}
		@Override
		public int getItemCount () {
			return openList.size();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
		// Down steps lockViewMode up to 1 and up steps it down to -1, and incr applies the new
		// layout.
		case R.id.down:if(lockViewMode!=1){lockViewMode++;incr();}break;
		case R.id.up:if(lockViewMode!=-1){lockViewMode--;incr();}break;
		case R.id.add:new add().execute();break;
		// cont is reset so a fresh auto-lock run is allowed to add.
		case R.id.refresh:cont=true;start();break;
		case R.id.cancel:stop();break;
		case R.id.play:pause();break;
		case R.id.pause:play();break;
		case R.id.ok:
			// With an empty list there is nothing to export, so the activity closes with a slide
			// animation.
			if(model.size()>0){new export().execute();}else{finish();overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);}
			break;
		// onActivityResult checks only the result code, so request code 1 is never read.
		case R.id.setting: startActivityForResult(new Intent(gps_get_data.this,main_menu_settings.class), 1);overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);break;
		case R.id.activity_back:onBackPressed();break;
		case R.id.help:help();break;
		// Tears down both listener registrations and rebuilds them through callPrg, which also
		// shows the "Initialising..." toast.
		case R.id.tv_refresh:
			 try{
			 initialising=true;
			 locManager.removeUpdates(locListener);
			 locManager.removeGpsStatusListener(gpsStatusListener);
			 callPrg();
			}catch(Exception ex){Toast.makeText(gps_get_data.this, "application", Toast.LENGTH_LONG).show();}
			break;
		}
		
	}
	
	/**
	 * A public no-argument constructor, which the framework uses to create activities.
	 */
	public gps_get_data(){
		super();
	
	}

	

}

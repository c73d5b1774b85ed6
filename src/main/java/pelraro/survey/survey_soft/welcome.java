/*
 * Splash screen that makes sure write access to external storage is granted and then opens
 * main_menu. On launch, if the permission is already held and a marker file c.txt exists in the
 * app's files directory, it goes straight to the menu. If the marker is missing, a background task
 * adds four dots at one-second intervals, creates the marker and then opens the menu. A missing
 * permission is requested first, and onRequestPermissionsResult starts the same task whenever the
 * permission is granted. Pressing back clears a flag that the task polls, so the task cancels and
 * finishes the activity.
 */
package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class welcome extends Activity   {
	private TextView loadView;
	private File marker;
	/**
	 * Cleared by onBackPressed on the UI thread and read by the background loop after each
	 * one-second sleep.
	 */
	private boolean run=true;
	private static final int REQUEST_ID_MULTIPLE_PERMISSIONS=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this,"com.aide.ui"); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		 
		final File filesDir=getFilesDir(); 
		marker=new File(filesDir,"c.txt");
		 // The marker check runs only when the permission is already held; otherwise nothing more
		 // happens until the permission result arrives.
		 if(checkAndRequestPermissions())
		 if(marker.exists()) {
			 this.startActivity(new Intent(welcome.this,main_menu.class));
			 finish();
		 }
		 else  new welcomeUpdate().execute();
		 
		 
		 
		
	}
	/**
	 * Returns true if the permission is already granted. Otherwise it starts the asynchronous
	 * request and returns false, so the caller must wait for onRequestPermissionsResult.
	 */
	private boolean checkAndRequestPermissions() {
		int writeVal=ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		List<String> draftList=new ArrayList<>();
		boolean go=true;
	if(writeVal != PackageManager.PERMISSION_GRANTED )
		draftList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		if(!draftList.isEmpty()){
			String[] permissionList=new String[draftList.size()];
			permissionList=draftList.toArray(permissionList);
			
			ActivityCompat.requestPermissions(this,permissionList,REQUEST_ID_MULTIPLE_PERMISSIONS);
		 go=false;
		} else
		{
			 go=true;
		}
		return go;
	}
	
	
@Override

public void onRequestPermissionsResult(int requestCode, 
        String[] permission, int[] grantResults) {
	switch(requestCode){
	case REQUEST_ID_MULTIPLE_PERMISSIONS:{
		Map<String, Integer> results=new HashMap<String, Integer>();
		// Preset to granted so the later lookup still has a value if the result arrays leave this
		// permission out.
		results.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, new Integer(PackageManager.PERMISSION_GRANTED));
		// An empty result array, which Android delivers when the request is interrupted, does
		// nothing here.
		if(grantResults.length>0){
			for (int i=0;i<permission.length;i++){
				String permissions=permission[i];
				int vals=grantResults[i];
				results.put(permissions, new Integer(vals));
				
			}
			
			int writeVal=(Integer) results.get(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
			if(writeVal==PackageManager.PERMISSION_GRANTED)
				new welcomeUpdate().execute();
			else {
	         // The rationale dialog appears only when Android reports that an explanation is due;
	         // otherwise the user is pointed to settings.
	         if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) )
	        	 showDialogOK("External storage permission required for this app.", new RetryPermissionListener());
			 
			else  Toast.makeText(welcome.this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
			}
		}
	}
	break;
	}
	
}
/**
 * OK requests the permission again; Cancel uses the same listener but matches no case, so it only
 * closes the dialog.
 */
class RetryPermissionListener implements DialogInterface.OnClickListener{

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which){
		case DialogInterface.BUTTON_POSITIVE:
			checkAndRequestPermissions();
			break;
		
		
		}
		
	}
	
}
private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
	new AlertDialog.Builder(this)
	.setMessage(message)
	.setPositiveButton("OK", okListener)
	.setNegativeButton("Cancel", okListener)
	.create()
	.show();
}
@Override
public void onBackPressed() {
	run=false;
	super.onBackPressed();
}
private class welcomeUpdate extends AsyncTask<Void, String, Void>{
	
	@Override
	protected void onPreExecute() {
		loadView=(TextView) findViewById(R.id.load);
	 
	}

	@Override
	protected Void doInBackground(Void... params) {

		try{
			// Each of the four passes publishes a dot and sleeps one second, so a back press stops
			// the task within about a second.
			for(int i=0; i<4; i++){

				publishProgress(".");
				Thread.sleep(1000);		 
				if(!run) {
					this.cancel(true);
					return null;
				}

			}

			// The marker makes the next launch skip the countdown. Exceptions from sleeping or
			// file creation are swallowed, which leaves no marker, and the menu still opens.
			marker.createNewFile();
		}catch(Exception d){}


		return null;
	}
	@Override
	protected void onCancelled() {
	 // Reached after the loop cancels itself, so the activity closes instead of opening the menu.
	 super.onCancelled();
	 welcome.this.finish();
	}
	@Override
	protected void onProgressUpdate(String... update) {
	    loadView.append(update[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		welcome.this.startActivity(new Intent(welcome.this,main_menu.class));
		welcome.this.finish();
		
	}

}




}

/*
 * Shows live GPS fixes in a TextView, converted to the coordinate system chosen by Const.datumNo,
 * and keeps the latest converted pair for addCoordinate. The constructor and refresh both run
 * callPrg, which shows a red waiting text and registers MyLocationListener for fixes and
 * MyGPSListener for satellite counts. MyGPSListener stores the counts as strings, which
 * onLocationChanged later reads to build the display and pick its colour. refresh calls stop
 * before callPrg, so the old pair of listeners is removed before a new pair is added.
 */
package pelraro.survey.survey_soft;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import android.widget.Toast;

public  class Gps {

		private boolean gpsEnabled = false;			//Info if the GPS is enabled
		
		/**
		 * Written by initialise_Info and by onLocationChanged.
		 */
		private TextView tvgps;
		private Activity activity;
		private LocationManager locManager;
		private LocationListener locListener;
		/**
		 * Satellite counts as text, null until the first GPS status event.
		 */
		private String SatellitesInView;
		private String SatellitesInUse;
		/**
		 * After a fix these hold the converted pair from getDatumCode rather than raw degrees.
		 */
		private String lat ="";
		private String lon = "";
		// GPS Status
        private MyGPSListener gpsStatusListener = new MyGPSListener();

        
		public Gps(Activity activity,TextView t) {
			this.activity = activity;
			this.tvgps = t;
			callPrg();
		}

		private void callPrg() {
	    	locManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	   		locListener = new MyLocationListener();
	   		initialise_Info();
	   		initialise_LocationService();
		}
		/**********************************************************************
		 * Initializes the LocationService for obtaining the gps coordinates
		 **********************************************************************/
		private void initialise_LocationService()
	    {
			// Asks for fixes from the GPS provider only, about every 3000 ms at most, with no
			// minimum distance.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, locListener);
            locManager.addGpsStatusListener(gpsStatusListener);
		}

	    private void initialise_Info()	{  
	   		
	       tvgps.setTextColor(Color.RED);
	       
	       lat  = "";
	       lon = "";
		       
	       	// Until the first fix, addCoordinate returns this text and an empty lon.
	       	lat  = "Waiting for GPS:";
      		// Fills the four display lines with waiting text.
      		tvgps.setText(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("Waiting for GPS:").append("\n").toString()).append("Waiting for GPS:").toString()).append("\n").toString()).append("Waiting for GPS:").append("\n").append("Waiting for GPS").toString());
	    }
	    
	    /******************************************************
		 * Returns the text coloured with the given colour
	     *****************************************************/
	    private Spannable Color(String textString,int color) {
			 Spannable WordtoSpan = new SpannableString(textString);
			 WordtoSpan.setSpan(new ForegroundColorSpan(color), 0, textString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			 return WordtoSpan;
			} 
	    
	    
	    public class MyLocationListener implements LocationListener 
		{
		
			
			@Override
			public void onLocationChanged(Location loc) 
			{
				try {
					    
					 SpannableStringBuilder builder = new SpannableStringBuilder();
					
				
					
					lat = new StringBuffer().append("").append(loc.getLatitude()).toString();				
					lon = new StringBuffer().append("").append(loc.getLongitude()).toString();  
					 
					String[] crd ={lat,lon};
					 
					// getDatumCode reads the lat and lon set just above, so each conversion uses
					// the current fix.
					crd = getDatumCode();
					 
					lat = crd[0];				
					lon = crd[1]; 
				  String strNewLine =  "";
				  // A result with more than two fields carries zone parts in its third and fourth
				  // fields, which are shown as a UTM ZONE line above the coordinates.
				  if(crd.length>2){
					  strNewLine = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("UTM ZONE: ").append(crd[2]).toString()).append(crd[3]).toString()).append("\n").toString();
				  }
					 
					 // The first converted value is labelled E and the second N, followed by
					 // satellites in use over satellites in view and the accuracy in metres.
					 String Text = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(strNewLine).append("E:   ").toString()).append(lat).toString()).append("\n").toString()).append("N:   ").toString()).append(lon).toString()).append("\n").toString()).append("Sat: ").toString()).append(SatellitesInUse).toString()).append("/").toString()).append(SatellitesInView).toString()).append("\n").toString()).append("Acc: ").toString()).append(loc.getAccuracy()).toString()).append("m").toString();

					// More than seven satellites in use colours the text blue, otherwise red.
					// Before any status event SatellitesInUse is null, so parseInt throws and the
					// display keeps its previous text.
					if(Integer.parseInt(SatellitesInUse)>7){
				    builder.append(Color(Text,Color.BLUE));
					}else{
						   builder.append(Color(Text,Color.RED));
					}
				tvgps.setText(builder);
					
					
				}catch (Exception e){
					
				}
		 

			}

			@Override
			public void onProviderDisabled(String provider) 
			{
			   // Resets the display, then opens the location settings screen so GPS can be turned
			   // on.
			   gpsEnabled = false;
			   initialise_Info();      
			   showToast("Location service is off, turn your device Gps on");
               gps_intent();
			}

			@Override
			public void onProviderEnabled(String provider) 
			{
				  gpsEnabled = true;
			      initialise_Info();
			      showToast("Location service is on");
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) 
			{
			}
			
	    }
	    
	    
	    class MyGPSListener implements GpsStatus.Listener {
	    	public void onGpsStatusChanged(int event) {
	            	// Counts every listed satellite as in view, and those with usedInFix set as in
	            	// use.
	            	GpsStatus status = locManager.getGpsStatus(null);     
                    Iterable<GpsSatellite> satList = status.getSatellites();
                    int satInView = 0;
                    int satInUse = 0;
                    if (satList != null) {  
                        for (GpsSatellite sat : satList) {
                        	satInView++;
                            if (sat.usedInFix()) {
                                satInUse++;
                            }   
                        }  
	                }
                    SatellitesInView = new StringBuffer().append("").append(satInView).toString();
                    SatellitesInUse = new StringBuffer().append("").append(satInUse).toString();
	        }   
	    }
	    
	    
	  //Gps Intent
  		private void gps_intent() {
  			Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
			activity.startActivity(gpsOptionsIntent);
		}
  		
  		/**
  		 * Returns the pair last shown as E and N, or the waiting values before a fix.
  		 */
  		public String[] addCoordinate(){
  			String[] data= {lat,lon};
  			return data;
  		}
  		
  		public void refresh() {
  			// Removes this instance's listeners and registers them again on the same instance.
  			stop();
  			callPrg();
  			
  		}
  		
  		/**
  		 * Nulling locListener lets callPrg install a fresh listener; any exception from the
  		 * removal is ignored.
  		 */
  		public void stop() {
            try {
                locManager.removeGpsStatusListener(gpsStatusListener);
                locManager.removeUpdates(locListener);
                locListener=null;
                } catch (Exception ex) {}
  		}
  		
  	 
  		private void showToast(String message)
  		{
  				Toast msg = Toast.makeText(activity, message, Toast.LENGTH_LONG);
  				msg.show();
  		}
  		/**
  		 * Datum 0 goes through WgsToUtm. Any other index sends the third "bc-ul-bc" field of
  		 * that datumDetails entry as the target of a transform from EPSG:4326. Both fields must
  		 * parse as numbers, or new Double throws.
  		 */
  		private String[] getDatumCode(){
  			String[] result;
  			
  			Double longitude  = new Double(this.lon);
  			Double latitude  = new Double(this.lat);
  			
  			if(Const.datumNo==0){
  				 WgsToUtm wgs = new WgsToUtm(); 
  			  result = wgs.get(longitude,latitude); 
  			}else{
  				String[] datumdetail = activity.getResources().getStringArray(R.array.datumDetails);
			    String[] datum = datumdetail[Const.datumNo].split("bc-ul-bc");
  				datum_transform dt = new datum_transform();
  			     result = dt.start(longitude,latitude,"EPSG:4326",datum[2],true);
  			}
  		return result;
  }

}

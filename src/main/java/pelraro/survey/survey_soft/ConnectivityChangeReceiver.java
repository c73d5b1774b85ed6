/*
 * Checks network state on each broadcast it receives and reports `true` to the receiving Context,
 * cast to `observer`, when Wi-Fi or mobile data is connected, and `false` otherwise. Any exception
 * shows its message as a long toast on the activity.
 */
package pelraro.survey.survey_soft;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

	observer
	observer;
	Activity activity;
	
	public ConnectivityChangeReceiver(Activity activity){
		
		 this.activity = activity;
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			// The receiving Context must implement `observer`; otherwise the cast throws and the
			// message ends up in the toast.
			observer  = (observer) context;

			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);

			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Mobile info can be null on devices without that network type, so it is null-checked
			// before use.
			NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (wifi.isConnected() || (mobile != null && mobile.isConnected())) {

				observer.callback(true);

			} else if (!wifi.isConnected() && (mobile == null || !mobile.isConnected())) {

				observer.callback(false);

			}

		} catch (Exception e) {
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	

}

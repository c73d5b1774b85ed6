/*
 * Runs the survey app's main menu. It builds its button layout only when a result with code 42
 * comes back. It then loads saved notifications on a background task, listens for connectivity
 * changes, and sends each menu choice through a permission check to a tool screen. The chosen tool
 * is stored in pendingAction before askForPermission runs, and callPrg reads it either at once or
 * after onRequestPermissionsResult. The traverse and leveling tasks read a small internal file
 * holding the last input path, then load that input or built-in sample rows on a background thread
 * and hand the text to the next activity as an extra. The fields recent and storageWarning are
 * shared by all these tasks, and the static Const flags and lists are shared with the fetchers and
 * other activities.
 */
package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * callback(boolean) is the observer method; the connectivity receiver field below is constructed
 * with this activity as its observer.
 */
public class main_menu extends Activity implements observer{
    /**
     * Set by callback: true after a connection is reported, false after a loss.
     */
    private boolean network = false;
    /**
     * Helper created in onCreate and used for the subscription check, the app folder path, the
     * notices address and opening other apps; it exists before any menu action, because the menu
     * is only built later in contd.
     */
    private object FileAction;
    private Button kysurvey,traverse_computation,leveling,area,Gps,convert;
    /**
     * Warning text set by the traverse and leveling tasks when external storage is not mounted; no
     * shown code sets it back to empty, so once set, every later task's onPostExecute shows it
     * again.
     */
    private String storageWarning="";
    /**
     * Shared working text of the input tasks: first the path of the last input file, then that
     * path followed by the input data. Its starting value is what gets sent on if storage is not
     * mounted before any task has set it.
     */
    private String recent="Storage is not writable";
    /**
     * Last dialog built by refresh_dialog or dialog(); the dialog listeners dismiss or cancel this
     * field rather than the DialogInterface they receive, so they act on whichever of the two was
     * created most recently.
     */
    AlertDialog alertDialog;
    /**
     * Created in the constructor with MessageHandlerCallback and handed to FetchUri and FetchUrl;
     * messages with what 1 play the notification sound and messages with what 2 show a toast.
     */
    private Handler handler;
    /**
     * Badge on the notification area showing the saved notification count; ringtone makes it
     * visible and a tap on the area hides it again.
     */
    private TextView notification_text;
    /**
     * Current custom toast; showToast replaces it, and ToastCountDownTimer re-shows and finally
     * cancels whatever this field holds when it ticks.
     */
    Toast toast;
    File logFile;

    /**
     * Registered only at the end of getSavedNotification and unregistered in onDestroy.
     */
    private ConnectivityChangeReceiver connectivityChangeReceiver = new ConnectivityChangeReceiver(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        // No content view is set here; the menu layout is built by contd, which in the shown code
        // runs only from onActivityResult when the result code is 42.
        FileAction=new object();
        FileAction.initialise(this);
        FileAction.checkSub(this,"IsSubscribed");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Const fields are static and outlive this instance, so the subscription flag and the
        // thread flag are reset here; a loop waiting on Const.startThread then stops.
        Const.subscribe=false;
        Const.startThread=false;
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which happens when the activity is destroyed before getSavedNotification
        // finished; that exception is ignored.
        try{unregisterReceiver(connectivityChangeReceiver);}catch(IllegalArgumentException notRegistered){}
    }
    /**
     * Builds the menu: sets the layout, wires a click listener to every button and icon, then
     * starts getSavedNotification to load saved notifications. Any failure while building is
     * reported as a long toast with the exception message instead of crashing the activity.
     */
    private void contd(){
        try{
            setContentView(R.layout.main_menu);
            // One Animation instance is set on all six tool buttons, so they zoom in together when
            // the layout first draws.
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
            traverse_computation=(Button)findViewById(R.id.traverse_computation);
            traverse_computation.setAnimation(anim);

            traverse_computation.setOnClickListener(new TraverseClickListener());
            kysurvey=(Button)findViewById(R.id.kysurvey);
            kysurvey.setAnimation(anim);
            kysurvey.setOnClickListener(new KysurveyClickListener());
            leveling=(Button)findViewById(R.id.leveling);
            leveling.setAnimation(anim);
            leveling.setOnClickListener(new LevelingClickListener());
            convert=(Button)findViewById(R.id.convert);
            convert.setAnimation(anim);
            convert.setOnClickListener(new ConvertClickListener());
            area=(Button)findViewById(R.id.area);
            area.setAnimation(anim);
            area.setOnClickListener(new AreaClickListener());
            Gps=(Button)findViewById(R.id.gps);
            Gps.setAnimation(anim);
            Gps.setOnClickListener(new GpsClickListener());
            ImageView rate=(ImageView)findViewById(R.id.rate);
            rate.setOnClickListener(new RateClickListener());
            ImageView refresh=(ImageView)findViewById(R.id.refresh);
            refresh.setOnClickListener(new RefreshClickListener());
            ImageView buy=(ImageView)findViewById(R.id.buy);
            buy.setOnClickListener(new BuyClickListener());
            TextView subscribe=(TextView)findViewById(R.id.title_subs);
            subscribe.setOnClickListener(new SubscribeClickListener());
            ImageView setting=(ImageView)findViewById(R.id.setting);
            setting.setOnClickListener(new SettingClickListener());
            notification_text=(TextView)findViewById(R.id.notification_text);
            RelativeLayout notification=(RelativeLayout)findViewById(R.id.notification);
            notification.setOnClickListener(new NotificationClickListener());
            // Started last, so notification_text is already found before the task can call
            // ringtone, which writes to it.
            new getSavedNotification().execute();
        }
        catch(Exception e){
            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Records how many notifications the user has now seen by writing the size of
     * Const.webSavedList to webRead.txt in internal storage, then opens the notification list for
     * a result. Example: with three saved notifications the file holds the text 3.
     */
    private void notification(){
        try{
            File file=new File(getFilesDir(),"webRead.txt");
            // A separate helper instance is made only to use its WriteFile, with the count written
            // as decimal text.
            new object().WriteFile(file,""+Const.webSavedList.size());
            Intent intent;
            try {
                // The target activity is looked up by name; a missing class is rethrown as
                // NoClassDefFoundError, which the surrounding catch(Exception) does not catch
                // because it is an Error.
                intent = new Intent(this, Class.forName("pelraro.survey.survey_soft.notification_list"));
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            startActivityForResult(intent,Const.INTENT_NOTIFICATION);
        }
        catch(Exception e){
            showToast(e.getMessage());
        }

    }
    /**
     * Opens the store page of the given package, first through the market scheme handled by a
     * store app and, when no activity can handle that, through the web address of the same page.
     */
    private void buy(String app_package_name){
        try{
            startActivity(rateIntentForUrl("market://details", app_package_name));
        }

        catch(ActivityNotFoundException e){
            startActivity(rateIntentForUrl("https://play.google.com/store/apps/details", app_package_name));
        }

    }
    /**
     * Shows the badge with the current notification count and plays the default notification
     * sound; any failure, including a null ringtone, ends in a toast prefixed with Err:.
     */
    private void ringtone(){
        try {
            notification_text.setVisibility(View.VISIBLE);
            notification_text.setText(""+Const.webSavedList.size());
            // TYPE_NOTIFICATION asks for the URI of the user's default notification sound.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(this, notification);
            r.play();
        } catch (Exception e) {
            Toast.makeText(this, "Err: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Reacts to connectivity reports: on loss it clears Const.startThread and the network flag; on
     * a connection it sets both and starts a fetch of the notices through start().
     */
    @Override
    public void callback(boolean connection) {
        if(!connection){
            Const.startThread=false;
            network=false;
        }
        else {
            network=true;
            Const.startThread=true;
            start();
        }
    }
    /**
     * Needs Const.fetchUri, which getSavedNotification creates; the notices address comes from the
     * helper.
     */
    private void start() {
        Const.startThread=true;
        Const.fetchUri.getDataFromWeb(FileAction.noticesAddress(this));

    }
    /**
     * Loads the saved notifications from internal storage behind an Initialising progress dialog,
     * creates the shared fetchers, and then registers for connectivity changes. If any record is
     * marked as an update, the notification sound plays once loading ends.
     */
    private class getSavedNotification extends AsyncTask<String,String,String> {
        ProgressDialog progressDialog=new ProgressDialog(main_menu.this);
        /**
         * Becomes true when any saved record's second field, after trimming, is exactly Update.
         */
        boolean read=false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Initialising");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
                // Pauses one second before reading; exceptions from the sleep or the read are
                // ignored, so the menu carries on with whatever records were added so far.
                Thread.sleep(1000);

                ReadWebSavedListFile();
            }
            catch(Exception e){
                
            }
            return null;
        }
        /**
         * Resets Const.webSavedList and builds new FetchUri and FetchUrl instances even when no
         * saved file exists. The file is read line by line, rejoined with newlines, trimmed, and
         * split into records on a fixed record marker; each record is then split on a fixed field
         * marker.
         */
        private void ReadWebSavedListFile(){
            Const.webSavedList=new ArrayList<String>();
            // Both fetchers receive handler, through which their messages reach
            // MessageHandlerCallback.
            Const.fetchUri=new FetchUri(main_menu.this,handler);
            Const.fetchurl=new FetchUrl(main_menu.this,handler);
            String fileName="notificationSavedList.txt";
            File file =new File(getFilesDir(),fileName);
            if(file.exists()){
                try{

                    FileInputStream fstream = new FileInputStream(file);
                    DataInputStream in = new DataInputStream(fstream);
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    StringBuilder content=new StringBuilder();
                    String strLine;
                    // Each line gets its newline back, so a record keeps its inner line breaks;
                    // the trim then removes only the blanks at the start and end of the whole
                    // file.
                    while ((strLine = br.readLine()) != null)   {
                        content.append((strLine+"\n"));
                    }
                    br.close();
                    String content1=content.toString().trim();
                    // Example: text A, then the record marker, then B gives two records, A and B;
                    // pieces that are empty or only whitespace are skipped.
                    String[] contents = content1.split("VLONNDENCLASSINZXYZRTVLONN");
                    for(int i=0;i<contents.length;i++){
                        String content2=contents[i];
                        if(!content2.trim().isEmpty()){
                            Const.webSavedList.add(content2);
                            // A record with no field marker has no index 1, so this throws; that
                            // exception is not an IOException, so it leaves the method and ends
                            // the read with the earlier records kept.
                            if(content2.split("VLONNDENDIVINZXYZRTVLONN")[1].trim().equals("Update"))read=true;
                        }
                    }
                }
                catch(IOException e){
                }
            }

        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Closes the dialog; the sound plays only if some record was an update. The receiver
            // is registered here, after Const.fetchUri exists, because callback(true) calls
            // start(), which uses it.
            progressDialog.dismiss();
            if(s!=null)showToast(s);
            else{
                if(read)ringtone();
                IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(connectivityChangeReceiver, intentFilter);
            }

        }

    }
    /**
     * Runnable that loops as long as Const.startThread stays true and then shows the text true
     * through the UI thread; the flag is cleared by callback(false) and by onDestroy.
     */
    private class checkNewNotification implements Runnable {
        private object obj;
        public void run(){
            try{
                obj=new object();

                while(Const.startThread){
                }
                updateThread("true");
            }
            catch(Exception e){

            }
        }
        /**
         * Toasts must be shown on the UI thread, so the message is posted with runOnUiThread
         * instead of calling showToast from this thread.
         */
        private void updateThread(String msg) {
            runOnUiThread(new UpdateNotificationRunnable(msg));
        }
        class UpdateNotificationRunnable implements Runnable{
            private final String msg;
            UpdateNotificationRunnable(String msg){
                this.msg=msg;
            }
            @Override
            public void run() {
                showToast(msg);
            }
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch keys on resultCode, not requestCode. When it equals Const.GPS_INTENT and the
        // returned intent carries a coordinate, back_computation starts with it, so the input
        // screen gets it at index 0. A result code of 42 builds the menu through contd and returns
        // before the superclass call; a null data intent ends in a toast.
        try {
            switch (resultCode) {
                case Const.GPS_INTENT:
                        String coordinate = data.getStringExtra("coordinate");
                        if(coordinate!=null){
                            new back_computation(coordinate).execute();
                        }
                    break;

                case 42:
                    contd();
                    return;
            }
        }
        catch(Exception e){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each menu click listener below only forwards the tap to one method of the activity, where
     * the behaviour lives.
     */
    class TraverseClickListener implements View.OnClickListener{
        public void onClick(View view){
            traverse_layout();
        }
    }
    class KysurveyClickListener implements View.OnClickListener{
        public void onClick(View view){
            kysurvey_layout();
        }
    }
    class LevelingClickListener implements View.OnClickListener{
        public void onClick(View view){
            leveling_layout();
        }
    }
    class ConvertClickListener implements View.OnClickListener{
        public void onClick(View view){
            convert_layout();
        }
    }
    class AreaClickListener implements View.OnClickListener{
        public void onClick(View view){
            area_layout();
        }
    }

    class GpsClickListener implements View.OnClickListener{
        public void onClick(View view){
            Gps();
        }
    }
    class RateClickListener implements View.OnClickListener{
        public void onClick(View view){
            // false means the rate dialog leaves the menu open after either button.
            dialog(false);
        }
    }
    class RefreshClickListener implements View.OnClickListener{
        public void onClick(View view){
            refresh_dialog();
        }
    }
    class BuyClickListener implements View.OnClickListener{
        public void onClick(View view){
            // Opens the store page of the paid package.
            buy("pelraro.survey.survey_soft.paid");
        }
    }
    class SubscribeClickListener implements View.OnClickListener{
        public void onClick(View view){
            // Runs the helper's subscription check again, with an empty tag instead of the
            // IsSubscribed tag used in onCreate.
            FileAction.checkSub(main_menu.this,"");
        }
    }
    class SettingClickListener implements View.OnClickListener{
        public void onClick(View view){
                Intent intent;
                try {
                    intent = new Intent(main_menu.this, Class.forName("pelraro.survey.survey_soft.main_menu_settings"));
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                // Opens settings with request code 1 and a slide-in transition; its result also
                // comes back through onActivityResult.
                startActivityForResult(intent,1);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }
    class NotificationClickListener implements View.OnClickListener{
        public void onClick(View view){
            // The badge is hidden before the list opens, as notification() also records the
            // current count as read.
            notification_text.setVisibility(View.GONE);
            notification();
        }
    }

    /**
     * Resets remembered inputs: deletes the four internal files holding the last input path of
     * back computation, forward computation, profile and cross section leveling, and the four
     * default input files in the app folder. After this, each task starts again from its default
     * path. The spinner cannot be cancelled while deleting, and a success toast follows.
     */
    private class refresh extends AsyncTask<String,String,String>{
        ProgressDialog progress= new ProgressDialog(main_menu.this);;
        @Override
        protected void onPreExecute() {
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("Refreshing...");
            progress.setCancelable(false);
            progress.show();
        }
        @Override
        protected String doInBackground(String[] p1) {
            File recentFile1=new File(getFilesDir(),"vlon_survey_back_input.txt");
            // Each file is deleted only when present, so a second refresh in a row finds nothing
            // to delete.
            if(recentFile1.exists())recentFile1.delete();
            File recentFile2=new File(getFilesDir(),"vlon_survey_fb_input.txt");
            if(recentFile2.exists())recentFile2.delete();
            File recentFile3=new File(getFilesDir(),"vlon_survey_p_input.txt");
            if(recentFile3.exists())recentFile3.delete();
            File recentFile4=new File(getFilesDir(),"vlon_survey_c_input.txt");
            if(recentFile4.exists())recentFile4.delete();
            // These default input files live in the app folder returned by the helper; two of them
            // are in its survey subfolder.
            File recentFile5=new File(FileAction.getAppFolder()+"/back computation(input).txt");
            if(recentFile5.exists())recentFile5.delete();
            File recentFile6=new File(FileAction.getAppFolder()+"/survey/profile_leveling(input).txt");
            if(recentFile6.exists())recentFile6.delete();
            File recentFile7=new File(FileAction.getAppFolder()+"/survey/cross_section_leveling(input).txt");
            if(recentFile7.exists())recentFile7.delete();
			File recentFile8=new File(FileAction.getAppFolder()+"/forward computation_brgDist(input).txt");
            if(recentFile8.exists())recentFile8.delete();
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progress.dismiss();
            Toast.makeText(main_menu.this,"Sucessful",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Asks for confirmation before refresh runs: Refresh starts it, Cancel only closes the dialog,
     * and no settings file is in the deleted set.
     */
    private void refresh_dialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(main_menu.this);

        // set dialog message
        alertDialogBuilder.setMessage("You are about to reset this app to start with default program data. This doesn't mean that app settings will be affected but will currently delete reincured data saved by the app via your recent activities."
        +"\n"+"Such activities are back, forward computation, profile and cross section leveling.");
        alertDialogBuilder.setPositiveButton("Refresh",new RefreshDialogPositiveListener());
        alertDialogBuilder.setNegativeButton("Cancel",new RefreshDialogNegativeListener());
        alertDialog=alertDialogBuilder.create();
        alertDialog.show();
    }
    class RefreshDialogPositiveListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            alertDialog.dismiss();
            new refresh().execute();
        }
    }
    class RefreshDialogNegativeListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            alertDialog.dismiss();
        }
    }
    /**
     * Shows a dialog with one button that opens another installed app through the helper, passing
     * the subscription flag as text.
     */
    private void kysurvey_layout(){
        AlertDialog layout;
        AlertDialog.Builder dialog=new AlertDialog.Builder(this);
        layout=dialog.create();
        // The custom view is set on the created dialog before show, so it has no title or buttons
        // of its own and closes through its button, back, or an outside tap.
        View view=getLayoutInflater().inflate(R.layout.kysurvey,null);
        layout.setView(view);
        Button kysurvey=(Button)view.findViewById(R.id.bt_kysurvey);
        kysurvey.setOnClickListener(new KysurveyButtonListener(layout));
        layout.show();
    }
    class KysurveyButtonListener implements View.OnClickListener{
        AlertDialog dialog;
        KysurveyButtonListener(AlertDialog dialog){
            this.dialog=dialog;
        }
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // Concatenating with an empty string turns the boolean into the text true or false.
            FileAction.openApp("pelraro.teach_me_survey","pelraro.teach_me_survey.activity.app_foreground",""+Const.subscribe,main_menu.this);
        }
    }
    /**
     * Dialog offering back and forward computation; both need storage permission and set
     * pendingAction to 0 or 1 before asking for it.
     */
    private void traverse_layout(){
        AlertDialog layout;
        AlertDialog.Builder dialog=new AlertDialog.Builder(this);
        layout=dialog.create();
        View view=getLayoutInflater().inflate(R.layout.traverse_layout,null);
        layout.setView(view);
        Button back_computation=(Button)view.findViewById(R.id.back_computation);
        back_computation.setOnClickListener(new BackComputationButtonListener(layout));
        Button forward_computation=(Button)view.findViewById(R.id.forward_computation);
        forward_computation.setOnClickListener(new ForwardComputationButtonListener(layout));
        layout.show();
    }
    class BackComputationButtonListener implements View.OnClickListener{
        AlertDialog dialog;
        BackComputationButtonListener(AlertDialog dialog){
            this.dialog=dialog;
        }
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // pendingAction must be set before askForPermission, because a permission already
            // granted makes it call callPrg at once, and callPrg reads only this field.
            pendingAction=0;
            askForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,REQ_CODE_STORAGE);
        }
    }
    class ForwardComputationButtonListener implements View.OnClickListener{
        AlertDialog dialog;
        ForwardComputationButtonListener(AlertDialog dialog){
            this.dialog=dialog;
        }
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            pendingAction=1;
            askForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,REQ_CODE_STORAGE);
        }
    }
    /**
     * GPS needs fine location instead of storage, so it uses the location request code; action 2
     * also selects the location wording of the refusal message.
     */
    private void Gps(){
        pendingAction=2;
        askForPermission(Manifest.permission.ACCESS_FINE_LOCATION,REQ_CODE_LOCATION);
    }
    /**
     * Dialog for profile leveling (action 3) and cross section leveling (action 4); both ask for
     * storage permission.
     */
    private void leveling_layout(){
        AlertDialog layout;
        AlertDialog.Builder dialog=new AlertDialog.Builder(this);
        layout=dialog.create();
        View view=getLayoutInflater().inflate(R.layout.leveling_layout,null);
        layout.setView(view);
        Button profile=(Button)view.findViewById(R.id.profile_leveling);
        profile.setOnClickListener(new ProfileLevelingButtonListener(layout));
        Button cross_section=(Button)view.findViewById(R.id.cross_section_leveling);
        cross_section.setOnClickListener(new CrossSectionButtonListener(layout));
        layout.show();
    }
    class ProfileLevelingButtonListener implements View.OnClickListener{
        AlertDialog dialog;
        ProfileLevelingButtonListener(AlertDialog dialog){
            this.dialog=dialog;
        }
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            pendingAction=3;
            askForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,REQ_CODE_STORAGE);
        }
    }
    class CrossSectionButtonListener implements View.OnClickListener{
        AlertDialog dialog;
        CrossSectionButtonListener(AlertDialog dialog){
            this.dialog=dialog;
        }
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            pendingAction=4;
            askForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,REQ_CODE_STORAGE);
        }
    }
    /**
     * Dialog with four converters: the coordinate converter opens another app directly, the unit
     * converter sets action 6, and the polar and cartesian buttons share ConverterButtonListener
     * with actions 5 and 8.
     */
    private void convert_layout(){
        AlertDialog layout;
        AlertDialog.Builder dialog=new AlertDialog.Builder(this);
        layout=dialog.create();
        View view=getLayoutInflater().inflate(R.layout.convert_layout,null);
        layout.setView(view);
        Button coordinate=(Button)view.findViewById(R.id.coordinate_converter);
        coordinate.setOnClickListener(new CoordinateConverterButtonListener(layout));
        Button unit=(Button)view.findViewById(R.id.unit_converter);
        unit.setOnClickListener(new UnitConverterButtonListener(layout));
        ((Button)view.findViewById(R.id.polar_convert)).setOnClickListener(new ConverterButtonListener(layout,5));
        ((Button)view.findViewById(R.id.cartesian_convert)).setOnClickListener(new ConverterButtonListener(layout,8));
        layout.show();
    }
    /**
     * Carries the action number chosen when the dialog was built, so one class serves both the
     * polar and the cartesian button.
     */
    class ConverterButtonListener implements View.OnClickListener{
        AlertDialog dialog;
        int action;
        ConverterButtonListener(AlertDialog dialog,int action){
            this.dialog=dialog;
            this.action=action;
        }
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            pendingAction=action;
            askForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,REQ_CODE_STORAGE);
        }
    }
    class CoordinateConverterButtonListener implements View.OnClickListener{
        AlertDialog dialog;
        CoordinateConverterButtonListener(AlertDialog dialog){
            this.dialog=dialog;
        }
        @Override
        public void onClick(View v) {
            dialog.dismiss();
                    // No permission step here: the other app is opened through the helper with the
                    // subscription flag as text.
                    FileAction.openApp("pelraro.survey.ntm_utm","pelraro.survey.ntm_utm.savedConversionActivity",""+Const.subscribe,main_menu.this);
        }
    }
    class UnitConverterButtonListener implements View.OnClickListener{
        AlertDialog dialog;
        UnitConverterButtonListener(AlertDialog dialog){
            this.dialog=dialog;
        }
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            pendingAction=6;
            askForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,REQ_CODE_STORAGE);
        }
    }
    /**
     * Single-button dialog that sets action 7 and asks for storage permission.
     */
    private void area_layout(){
        AlertDialog layout;
        AlertDialog.Builder dialog=new AlertDialog.Builder(this);
        layout=dialog.create();
        View view=getLayoutInflater().inflate(R.layout.area_layout,null);
        layout.setView(view);
        Button area=(Button)view.findViewById(R.id.bt_area);
        area.setOnClickListener(new AreaButtonListener(layout));
        layout.show();
    }
    class AreaButtonListener implements View.OnClickListener{
        AlertDialog dialog;
        AreaButtonListener(AlertDialog dialog){
            this.dialog=dialog;
        }
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            pendingAction=7;
            askForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,REQ_CODE_STORAGE);
        }
    }
    /**
     * Selects what callPrg runs once permission is granted: 0 back computation, 1 forward
     * computation, 2 GPS, 3 profile leveling, 4 cross section leveling, 5 polar converter, 6 unit
     * converter, 7 area, 8 cartesian converter. The coordinate converter opens another app without
     * asking for a permission.
     */
    private int pendingAction;
    /**
     * The request codes come from Const; onRequestPermissionsResult does not compare them and
     * re-checks the permission it was given instead.
     */
    private static final int REQ_CODE_LOCATION = Const.permission_access_fine_location;
    private static final int REQ_CODE_STORAGE = Const.permission_writeFile;
    /**
     * Runs callPrg at once when the permission is already granted. Otherwise both branches of the
     * rationale check make the same request, and the outcome arrives in
     * onRequestPermissionsResult.
     */
    private void askForPermission(String NAME, final Integer REQUEST_CODE) {
        int permision_stage = ContextCompat.checkSelfPermission(this, NAME);
        if (permision_stage != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, NAME)) {
                ActivityCompat.requestPermissions(this, new String[]{NAME}, REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{NAME}, REQUEST_CODE);
            }
        } else {
            callPrg();
        }
    }

    // Callback with the request from calling requestPermissions(...)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permission, grantResult);
        // An empty permission array means the request was interrupted, so nothing runs. Otherwise
        // the current state of the first permission decides: granted runs callPrg for the stored
        // pendingAction; refused shows a message, with the location wording only for action 2.
        if (permission.length == 0) return;
        if (ContextCompat.checkSelfPermission(this, permission[0]) == PackageManager.PERMISSION_GRANTED) {
            callPrg();
        } else {
            if (pendingAction!=2) toast_dialog("This app is entirely built to function with file execution so storage permission needs to be granted");
            else toast_dialog("This app is built to function with Gps and location permission needs to be granted.");
        }
    }
    /**
     * Shows the message with the custom long-lived toast.
     */
    private void toast_dialog(String msg){
        showToast(msg);
    }
    /**
     * Inflates the custom toast layout, centres it, shows it, and starts a five-second timer that
     * re-shows it about every second and cancels it at the end, so it stays up longer than a
     * normal toast. A new call replaces the toast field, so a timer still running from an earlier
     * call re-shows and cancels the new toast.
     */
    private void showToast(String msg){
        View layout=getLayoutInflater().inflate(R.layout.custom_toast,(ViewGroup)findViewById(R.id.toast));
        TextView tv_toast=(TextView)layout.findViewById(R.id.tv_toast);
        tv_toast.setText(msg);
        toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(layout);
        CountDownTimer toscnt=new ToastCountDownTimer(5000,1000);
        toast.show();
        toscnt.start();
    }
    /**
     * Acts on the shared toast field on each tick and at finish, not on a toast of its own.
     */
    class ToastCountDownTimer extends CountDownTimer {
        ToastCountDownTimer(long l,long i){
            super(l,i);
        }
        public void onTick(long millisUntilFinished) {toast.show();}
        public void onFinish() {toast.cancel();}
        
    }
    /**
     * Starts the tool selected by pendingAction. Actions 0, 1, 3 and 4 run background tasks that
     * load input and open their screen when done; actions 2, 5, 6, 7 and 8 open an activity at
     * once. A value outside 0 to 8 does nothing.
     */
    private void callPrg(){
        switch(pendingAction){
            case 0:
                new back_computation("").execute();
                break;
            case 1:
                new forward_computation().execute();
                overridePendingTransition(R.anim.zoom_in,R.anim.zoom_out);
                break;
            case 2:
                // Tells the GPS screen it was opened from the menu; its coordinate result comes
                // back through onActivityResult and feeds back_computation.
                Const.GPSDIRECTION="MENU";
                Intent intent;
                try {
                    intent = new Intent(this, Class.forName("pelraro.survey.survey_soft.gps_get_data"));
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                intent.putExtra("coordinate",new String[]{});
                startActivityForResult(intent,Const.INTENT_GPS);
                overridePendingTransition(R.anim.zoom_in1, R.anim.zoom_out1);
                break;
            case 3:
                new profile_leveling().execute();
                break;
            case 4:
                new cross_section_leveling().execute();
                overridePendingTransition(R.anim.zoom_in1, R.anim.zoom_out1);
                break;
            case 6:
                try {
                    intent = new Intent(this, Class.forName("pelraro.survey.survey_soft.unit_converter"));
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in1, R.anim.zoom_out1);
                break;
            case 7:
                try {
                    intent = new Intent(this, Class.forName("pelraro.survey.survey_soft.Area"));
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in1, R.anim.zoom_out1);
                break;
            case 5:
            case 8:
                // Actions 5 and 8 share this branch, and the value picks the class: 5 opens
                // polar_convert, 8 opens cartesian_convert.
                startActivity(new Intent(this,pendingAction==5?polar_convert.class:cartesian_convert.class));
                overridePendingTransition(R.anim.zoom_in1, R.anim.zoom_out1);
                break;
        }
    }

    /**
     * Gathers input for back computation on a background thread and opens the input screen with
     * it. The last input path is remembered in vlon_survey_back_input.txt. The task loads the text
     * file at that path, or a spreadsheet for subscribers, or falls back to built-in sample rows,
     * and sends the result as a string list.
     */
    private class back_computation extends AsyncTask<Void, String, String> {
        ProgressDialog progres = new ProgressDialog(main_menu.this);
        /**
         * Empty when started from the menu, or the coordinate text returned by the GPS screen; it
         * becomes the first list entry.
         */
        private String coordinate;
        ArrayList<String> fileList=new ArrayList<String>();
        back_computation(String coordinate){
            this.coordinate=coordinate;
        }
        /**
         * inputFound tells whether a remembered path existed. read records how the data was
         * loaded: true for a spreadsheet read, false when samples replaced a non-text path for a
         * non-subscriber, and empty otherwise.
         */
        boolean inputFound=false;
        String read="";
        @Override
        protected String doInBackground(Void... p1) {
            try {
                // When external storage is not mounted only the warning is set: recent keeps its
                // previous value and inputFound stays false, so the sample rows are appended to
                // that value and fileList holds only the combined text.
                String state = Environment.getExternalStorageState();
                // check if external storage is available or not
                if (!Environment.MEDIA_MOUNTED.equals(state)) {
                    storageWarning = "External Storage is not writable. App can't save files";
                }
                else {
                    File recentFile1=new File(getFilesDir(),"vlon_survey_back_input.txt");
                    // First run: the default path in the app folder is written to the internal
                    // file so later runs find it, and the sample rows are used.
                    if(!recentFile1.exists()){
                        inputFound=false;
                        recent=FileAction.getAppFolder()+"/back computation(input).txt";
                        fileList.add(recent);
                        WriteFile(recentFile1,recent);
                    }
                    else{
                        inputFound=true;
                        // The trimmed file text is kept whole in fileList, and only its first line
                        // is used as the path. Example: a file holding /x/a.txt followed by a
                        // second line gives recent /x/a.txt.
                        recent =ReadFile(recentFile1).trim();
                        fileList.add(recent);
                         if(recent.contains("\n"))recent=recent.split("\n")[0];
                    }
                }
                File dir =new File(FileAction.getAppFolder(),"survey");
                // mkdir creates only the last folder level, so the survey folder appears only when
                // the app folder already exists.
                if(!dir.exists())dir.mkdir();
                // Built-in sample rows: a title, traverse names, control points marked <c>, and
                // station lines with a name and two comma-separated numbers.
                if(!inputFound){
                    recent+="\n"+
                            "Mr Hallam landed property"+"\n\n"+
                            "Traverse one"+"\n"+
                            "<c> Ctrl 1,507680.135,157560.210"+"\n"+
                            "<c> Ctrl 2,507670.135,157550.210"+"\n"+
                            "<c> Ctrl 3,507650.135,157565.210"+"\n"+
                            "Stn 1,507638.768,157570.712"+"\n"+
                            "Stn 2,507650.136,157590.146"+"\n"+
                            "Stn 3,507665.979,157580.135"+"\n"+
                            "Stn 4,507675.979,157580.165"+"\n"+
                            "Stn 5,507680.979,157570.135"+"\n"+
                            "<c> Ctrl 1,507680.135,157560.210"+"\n"+
                            "Traverse two"+"\n"+
                            "Stn 1,507638.768,157570.712"+"\n"+
                            "Stn 2,507650.136,157590.146"+"\n"+
                            "Stn 3,507665.979,157580.135"+"\n"+
                            "Stn 4,507675.979,157580.165"+"\n"+
                            "Stn 5,507680.979,157570.135"+"\n"+
                            "Stn 1,507638.768,157570.712"+"\n";
                }
                else if(recent.endsWith(".txt"))recent+="\n"+ReadFile(new File(recent));
                else if(Const.subscribe){
                    // A path not ending in .txt is treated as a spreadsheet and is read through
                    // excel only when subscribed; read then becomes true.
                    excel excelReader=new excel();
                    recent+="\n"+excelReader.read(new File(recent));
                    read="true";
                }
                else{
                    // Without a subscription the spreadsheet is not read and the sample rows are
                    // used instead, with read set to false.
                    read="false";
                    recent+="\n"+
                            "Mr Hallam landed property"+"\n\n"+
                            "Traverse one"+"\n"+
                            "<c> Ctrl 1,507680.135,157560.210"+"\n"+
                            "<c> Ctrl 2,507670.135,157550.210"+"\n"+
                            "<c> Ctrl 3,507650.135,157565.210"+"\n"+
                            "Stn 1,507638.768,157570.712"+"\n"+
                            "Stn 2,507650.136,157590.146"+"\n"+
                            "Stn 3,507665.979,157580.135"+"\n"+
                            "Stn 4,507675.979,157580.165"+"\n"+
                            "Stn 5,507680.979,157570.135"+"\n"+
                            "<c> Ctrl 1,507680.135,157560.210"+"\n"+
                            "Traverse two"+"\n"+
                            "Stn 1,507638.768,157570.712"+"\n"+
                            "Stn 2,507650.136,157590.146"+"\n"+
                            "Stn 3,507665.979,157580.135"+"\n"+
                            "Stn 4,507675.979,157580.165"+"\n"+
                            "Stn 5,507680.979,157570.135"+"\n"+
                            "Stn 1,507638.768,157570.712"+"\n";
                }
                // Adds the path followed by its data, so the list now holds the remembered file
                // text and then the combined text.
                fileList.add(recent);
            }
            catch (Exception e){
                // Any failure leaves fileList with whatever was added so far, and onPostExecute
                // still opens the input screen.
                e.printStackTrace();
            }
            return null;
        }
        /**
         * Cancelling this task closes the whole menu activity.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            finish();
        }
        /**
         * Writes the string in the platform default charset, replacing the file, and returns the
         * file path even when writing failed.
         */
        public String WriteFile(File file, String data){
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(data.getBytes());
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return file.toString();
        }

        /**
         * Joins the file's lines with newlines and no trailing newline; a missing file yields an
         * empty string. Leading empty lines are lost: after an empty first line the buffer is
         * still empty, so the next line is added without a newline.
         */
        public String ReadFile(File file){
            StringBuilder returnString = new StringBuilder();
            InputStream fIn = null;
            InputStreamReader isr = null;
            BufferedReader input = null;
            try {
                fIn = new FileInputStream(file);
                isr = new InputStreamReader(fIn);
                input = new BufferedReader(isr);
                String line = "";
                while ((line = input.readLine()) != null) {
                    if(returnString.toString().isEmpty())returnString.append(line);
                    else returnString.append("\n"+line);
                }
                fIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return returnString.toString();
        }
        @Override
        protected void onProgressUpdate(String... progress) {
            Toast.makeText(getApplicationContext(), progress[0], Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(String result) {
            if(!storageWarning.isEmpty())Toast.makeText(main_menu.this, storageWarning, Toast.LENGTH_SHORT).show();
            Intent intent;
            try {
                intent = new Intent(main_menu.this, Class.forName("pelraro.survey.survey_soft.input"));
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            // Insert order matters: coordinate goes to index 0 and read to index 1, shifting the
            // rest. Example with a remembered path: coordinate, read, file text, path plus data;
            // when storage is not mounted the list is coordinate, read, combined text.
            fileList.add(0,coordinate);
            fileList.add(1,read);
            intent.putStringArrayListExtra("recent",fileList);
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_in1, R.anim.zoom_out1);

        }

    }
    /**
     * Same flow as back_computation, for forward computation. It uses vlon_survey_fb_input.txt as
     * the remembered path file and has its own sample rows, and the list it sends carries read but
     * no coordinate.
     */
    private class forward_computation extends AsyncTask<Void, Integer, String> {
        ProgressDialog progres = new ProgressDialog(main_menu.this);
        ArrayList<String> fileList=new ArrayList<String>();
         String read="";

        @Override
        protected void onPreExecute() {
        }
        boolean inputFound=false;
        @Override
        protected String doInBackground(Void... p1) {
            try {
                String state = Environment.getExternalStorageState();
                // check if external storage is available or not
                if (!Environment.MEDIA_MOUNTED.equals(state)) {
                    storageWarning = "External Storage is not writable.App can't save files";
                }
                else{
                    File recentFile1=new File(getFilesDir(),"vlon_survey_fb_input.txt");
                    if(!recentFile1.exists()){
                        recent=FileAction.getAppFolder()+"/forward computation_brgDist(input).txt";
                        WriteFile(recentFile1,recent);
                        fileList.add(recent);
                    }
                    else{
                        // Unlike back computation the remembered text is not trimmed before its
                        // first line is taken; ReadFile already leaves off the trailing newline.
                        recent =ReadFile(recentFile1);
                        fileList.add(recent);
                        inputFound=true;
                        if(recent.contains("\n"))recent=recent.split("\n")[0];
                    }
                }

                File dir =new File(FileAction.getAppFolder(),"survey");
                if(!dir.exists())dir.mkdir();
                if(!inputFound){
                    recent+="\n"+
                            "Mr Hallam landed property"+"\n\n"+
                            "Traverse one"+"\n"+
                            "<c> Ctrl 1,507680.768,157560.712"+"\n"+
                            "<c> Ctrl 2,507670.135,157550.210"+"\n"+
                            "<c> Ctrl 3,507650.135,157565.210"+"\n"+
                            "<c> Ctrl 3,295 49 42,12.629,Stn 1"+"\n"+
                            "Stn 1,030 19 32,22.515,Stn 2"+"\n"+
                            "Stn 2,122 17 17,18.741,Stn 3"+"\n"+
                            "Stn 3,089 49 41,10.000,Stn 4"+"\n"+
                            "Stn 4,153 30 12,11.207,Stn 5"+"\n"+
                            "Stn 5,270 46 51,42.215,Stn 1"+"\n"+
                            "Traverse two"+"\n"+
                            "Stn 1,507638.768,157570.712"+"\n"+
                            "Stn 1,030 19 32,22.515,Stn 2"+"\n"+
                            "Stn 2,122 17 17,18.741,Stn 3"+"\n"+
                            "Stn 3,089 49 41,10.000,Stn 4"+"\n"+
                            "Stn 4,153 30 12,11.207,Stn 5"+"\n"+
                            "Stn 5,270 46 51,42.215,Stn 1";
                }
                else if(recent.endsWith(".txt"))recent+="\n"+ReadFile(new File(recent));
                else if(Const.subscribe){
                    excel excelReader=new excel();
                    recent+="\n"+excelReader.read(new File(recent));
                    read="true";
                }
                else{
                    read="false";
                    recent+="\n"+
                            "Mr Hallam landed property"+"\n\n"+
                            "Traverse one"+"\n"+
                            "<c> Ctrl 1,507680.768,157560.712"+"\n"+
                            "<c> Ctrl 2,507670.135,157550.210"+"\n"+
                            "<c> Ctrl 3,507650.135,157565.210"+"\n"+
                            "<c> Ctrl 3,295 49 42,12.629,Stn 1"+"\n"+
                            "Stn 1,030 19 32,22.515,Stn 2"+"\n"+
                            "Stn 2,122 17 17,18.741,Stn 3"+"\n"+
                            "Stn 3,089 49 41,10.000,Stn 4"+"\n"+
                            "Stn 4,153 30 12,11.207,Stn 5"+"\n"+
                            "Stn 5,270 46 51,42.215,Stn 1"+"\n"+
                            "Traverse two"+"\n"+
                            "Stn 1,507638.768,157570.712"+"\n"+
                            "Stn 1,030 19 32,22.515,Stn 2"+"\n"+
                            "Stn 2,122 17 17,18.741,Stn 3"+"\n"+
                            "Stn 3,089 49 41,10.000,Stn 4"+"\n"+
                            "Stn 4,153 30 12,11.207,Stn 5"+"\n"+
                            "Stn 5,270 46 51,42.215,Stn 1";
                }
                fileList.add(recent);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();

            finish();
        }
        public String WriteFile(File file, String data){
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(data.getBytes());
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return file.toString();
        }

        public String ReadFile(File file){
            StringBuilder returnString = new StringBuilder();
            InputStream fIn = null;
            InputStreamReader isr = null;
            BufferedReader input = null;
            try {
                fIn = new FileInputStream(file);
                isr = new InputStreamReader(fIn);
                input = new BufferedReader(isr);
                String line = "";
                while ((line = input.readLine()) != null) {
                    if(returnString.toString().isEmpty())returnString.append(line);
                    else returnString.append("\n"+line);
                }
                fIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return returnString.toString();
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            if(!storageWarning.isEmpty())Toast.makeText(main_menu.this, storageWarning, Toast.LENGTH_SHORT).show();
            Intent intent;
            // read goes in at index 0, giving read, file text, path plus data; when storage is not
            // mounted it is read and the combined text.
            fileList.add(0,read);
            try {
                intent = new Intent(main_menu.this, Class.forName("pelraro.survey.survey_soft.fb_input"));
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            // The list is stored through the Serializable overload of putExtra, under the name
            // recent.
            intent.putExtra("recent",fileList);
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_in1, R.anim.zoom_out1);

        }

    }
    /**
     * Gathers profile leveling input behind a cancellable spinner and opens the profile input
     * screen with one string: the remembered text from vlon_survey_p_input.txt, a separator line,
     * a space, and the data of the path on that text's first line.
     */
    private class profile_leveling extends AsyncTask<Void, Integer, String> {
        
       
        ProgressDialog progress = new ProgressDialog(main_menu.this);
        @Override
        protected void onPreExecute() {
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("fetching data...");
            progress.setCancelable(true);
            progress.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                String state = Environment.getExternalStorageState();

                // check if external storage is available or not
                if (!Environment.MEDIA_MOUNTED.equals(state)) {
                    storageWarning = "External Storage is not writable. App can't save files";
                }
                else{
                    File recentFile2=new File(getFilesDir(),"vlon_survey_p_input.txt");
                    if(!recentFile2.exists()){
                        recent=FileAction.getAppFolder()+"/survey/profile_leveling(input).txt";
                        WriteFile(recentFile2,recent);
                    }
                    else recent =ReadFile(recentFile2);
                }
                // Takes the first line of the remembered text as the input path. Example: text
                // /x/p.txt followed by a second line gives recentArr[0] /x/p.txt, and recent
                // becomes the whole text, the separator line, a space, and that file's content.
                String[] recentArr=new String[1];
                recentArr[0]="";
                // split keeps the first line at index 0; text without a newline is used whole.
                if(recent.contains("\n"))recentArr=recent.split("\n");
                else recentArr[0]=recent;
                // .txt paths are read as text; any other existing path is read through
                // excel.read1, here with no subscription check; a missing file gets the separator
                // and a space but no data.
                if(recentArr[0].endsWith(".txt")){

                    if(new File(recentArr[0]).exists()) recent += "\n" + "dsep-----ulzidv-----dsep"+"\n" + " " + ReadFile(new File(recentArr[0]));
                    else recent += "\n" + "dsep-----ulzidv-----dsep"+"\n" + " ";
                }
                else{

                    if(new File(recentArr[0]).exists()){
                        excel excelReader=new excel();
                        recent+="\n" + "dsep-----ulzidv-----dsep"+"\n" + " "+excelReader.read1(new File(recentArr[0]));
                    }
                    else recent += "\n" + "dsep-----ulzidv-----dsep"+"\n" + " ";
                }
            }

            catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();

            finish();
        }
        public String WriteFile(File file, String data){
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(data.getBytes());
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return file.toString();
        }

        /**
         * Joins the lines with newlines and no trailing newline, like the ReadFile of the traverse
         * tasks.
         */
        public String ReadFile(File file){
            StringBuilder returnString = new StringBuilder();
            InputStream fIn = null;
            InputStreamReader isr = null;
            BufferedReader input = null;
            try {
                fIn = new FileInputStream(file);
                isr = new InputStreamReader(fIn);
                input = new BufferedReader(isr);
                String line = "";
                while ((line = input.readLine()) != null) {
                    if(returnString.toString().isEmpty()){
                        if(returnString.toString().equals("bchat-----ulzi-----bchat"))returnString.append("");
                        else returnString.append(line);
                    }
                    else{
                        returnString.append("\n");
                        if(returnString.toString().equals("bchat-----ulzi-----bchat"))returnString.append("");
                        else returnString.append(line);
                    }

                }
                fIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return returnString.toString();
        }
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            if(!storageWarning.isEmpty())Toast.makeText(main_menu.this, storageWarning, Toast.LENGTH_SHORT).show();
            Intent intent;
            try {
                intent = new Intent(main_menu.this, Class.forName("pelraro.survey.survey_soft.p_input"));
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            intent.putExtra("recent",recent);
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_in1, R.anim.zoom_out1);

        }

    }
    /**
     * Same steps as profile_leveling for cross section leveling, with vlon_survey_c_input.txt, the
     * default path survey/cross_section_leveling(input).txt and the cross section input screen.
     */
    private class cross_section_leveling extends AsyncTask<Void, Integer, String> {
        
        
        @Override
        protected void onPreExecute() {
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("fetching data...");
            progress.setCancelable(true);
            progress.show();
        }
        /**
         * Field initialisers run when the task is constructed, before onPreExecute, so progress
         * already exists when used above even though it is declared below it.
         */
        ProgressDialog progress = new ProgressDialog(main_menu.this);

        @Override
        protected String doInBackground(Void... voids) {
            try {
                String state = Environment.getExternalStorageState();

                // check if external storage is available or not
                if (!Environment.MEDIA_MOUNTED.equals(state)) {
                    storageWarning = "External Storage is not writable. App can't save files";
                }
                else{
                    File recentFile2=new File(getFilesDir(),"vlon_survey_c_input.txt");
                    if(!recentFile2.exists()){
                        recent=FileAction.getAppFolder()+"/survey/cross_section_leveling(input).txt";
                        WriteFile(recentFile2,recent);
                    }
                    else recent =ReadFile(recentFile2);
                }
                String[] recentArr=new String[1];
                recentArr[0]="";
                if(recent.contains("\n"))recentArr=recent.split("\n");
                else recentArr[0]=recent;
                if(recentArr[0].endsWith(".txt")){

                    if(new File(recentArr[0]).exists()) recent += "\n" + "dsep-----ulzidv-----dsep"+"\n" + " " + ReadFile(new File(recentArr[0]));
                    else recent += "\n" + "dsep-----ulzidv-----dsep"+"\n" + " ";
                }
                else{

                    if(new File(recentArr[0]).exists()){
                        excel excelReader=new excel();
                        recent+="\n" + "dsep-----ulzidv-----dsep"+"\n" + " "+excelReader.read1(new File(recentArr[0]));
                    }
                    else recent += "\n" + "dsep-----ulzidv-----dsep"+"\n" + " ";
                }
            }

            catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();

            finish();
        }
        public String WriteFile(File file, String data){
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(data.getBytes());
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return file.toString();
        }

        public String ReadFile(File file){
            StringBuilder returnString = new StringBuilder();
            InputStream fIn = null;
            InputStreamReader isr = null;
            BufferedReader input = null;
            try {
                fIn = new FileInputStream(file);
                isr = new InputStreamReader(fIn);
                input = new BufferedReader(isr);
                String line = "";
                while ((line = input.readLine()) != null) {
                    if(returnString.toString().isEmpty()){
                        if(returnString.toString().equals("bchat-----ulzi-----bchat"))returnString.append("");
                        else returnString.append(line);
                    }
                    else{
                        returnString.append("\n");
                        if(returnString.toString().equals("bchat-----ulzi-----bchat"))returnString.append("");
                        else returnString.append(line);
                    }

                }
                fIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return returnString.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            if(!storageWarning.isEmpty())Toast.makeText(main_menu.this, storageWarning, Toast.LENGTH_SHORT).show();
            Intent intent;
            try {
                intent = new Intent(main_menu.this, Class.forName("pelraro.survey.survey_soft.cross_section_input"));
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            intent.putExtra("recent",recent);
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_in1, R.anim.zoom_out1);

        }

    }
    /**
     * Asks the user to rate the app. With quit true, as from onBackPressed, either button also
     * closes the activity; from the rate icon it is false and the menu stays.
     */
    private void dialog(final boolean quit){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set dialog message
        alertDialogBuilder.setMessage("If you like our app, please take a moment to rate it in play store.");
        alertDialogBuilder.setNeutralButton("Later",new DialogLaterListener(quit));
        alertDialogBuilder.setPositiveButton("Rate us",new DialogRateListener(quit));
        alertDialog=alertDialogBuilder.create();
        alertDialog.show();
    }
    class DialogLaterListener implements DialogInterface.OnClickListener {
        private final boolean quit;
        DialogLaterListener(boolean quit){
            this.quit=quit;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            alertDialog.cancel();
            if(quit)finish();
        }
    }
    class DialogRateListener implements DialogInterface.OnClickListener {
        private final boolean quit;
        DialogRateListener(boolean quit){
            this.quit=quit;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            alertDialog.cancel();
            rateApp(getPackageName());

            if(quit)finish();
        }
    }
    /**
     * Cancels the shared dialog, shows the package name, and closes the activity when quit is
     * true.
     */
    class QuitDialogListener implements DialogInterface.OnClickListener {
        private final boolean quit;
        QuitDialogListener(boolean quit){
            this.quit=quit;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            alertDialog.cancel();
            showToast(getPackageName());
            if(quit)finish();
        }
    }
    /**
     * The rating file is written only after the market-scheme intent has started; on the web
     * fallback it is not, so the back button keeps offering the rate dialog.
     */
    private void rateApp(String app_package_name){
        try{
            startActivity(rateIntentForUrl("market://details", app_package_name));
            File file =new File(getFilesDir(),"rating");
            object workingObject=new object();
            workingObject.WriteFile(file,"");
        }

        catch(ActivityNotFoundException e){
            startActivity(rateIntentForUrl("https://play.google.com/store/apps/details", app_package_name));
        }

    }
    private Intent rateIntentForUrl(String url, String app_package_name) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, app_package_name)));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= 21) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }
    @Override
    public void onBackPressed() {
        // Back shows the rate dialog with quit true until the rating file exists in internal
        // storage; after that it simply finishes.
        if(!new File(getFilesDir(),"rating").exists())dialog(true);
        else finish();
    }
    /**
     * Receiver that shows the fixed message weldone through the custom toast whenever it gets a
     * broadcast.
     */
    public class AlarmReceiver extends WakefulBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            toast_dialog("weldone");
        }
    }
    /**
     * Handles messages sent to handler: what 1 refreshes the badge and plays the sound, what 2
     * shows the string stored under TOAST in the message data as a long toast, and other codes are
     * ignored.
     */
    class MessageHandlerCallback implements Handler.Callback{
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    ringtone();
                    break;
                case 2:
                    try{
                        Bundle data=msg.getData();
                        String message=data.getString("TOAST");
                        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
                    }
                    catch(Exception e){
                        Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
        /**
         * Shows the current recent text through the custom toast when run.
         */
        class MessageRunnable implements Runnable{
            public void run(){
                showToast(recent);
            }
        }
    }

    /**
     * handler is created here, before onCreate, so it is ready when getSavedNotification passes it
     * to the fetchers; Handler(Callback) binds to the looper of the constructing thread, which for
     * an activity is the main thread.
     */
    public main_menu() {

        Handler.Callback callback = new MessageHandlerCallback();
        handler=new Handler(callback);
    }
    /**
     * Downloads notification pages behind a progress dialog with a Cancel button, joins their
     * lines, and opens the notification list with the second section turned from HTML into plain
     * text.
     */
    private class DownloadWebPageTask extends AsyncTask<String, Integer, String> {
        ProgressDialog myDialog=new ProgressDialog(main_menu.this);
        String error="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myDialog = new ProgressDialog(main_menu.this);
            myDialog.setMessage("Loading notifications...");
            myDialog.setCancelable(false);
            myDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel",new CancelDialogListener());
            myDialog.show();
        }
        String[] sections=null;
        @Override
        protected String doInBackground(String... urls) {

            try{
                String content ="";
                // URLs are fetched one after another, each with a new client; a failing URL is
                // printed and skipped, and cancellation is checked before each URL and each line.
                for (int i = 0; i < urls.length; i++) {
                    String uri=urls[i];
                    if (isCancelled()) break;
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpGet httpget = new HttpGet(uri);
                    try {
                        HttpResponse response = httpclient.execute(httpget);
                        HttpEntity entity = response.getEntity();
                        InputStream is = entity.getContent();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(is));
                        String line;
                        while ((line = reader.readLine()) != null){
                            if (isCancelled()) break;
                            // Lines are joined with no separator, so the page's line breaks are
                            // dropped. Example: lines <p>a</p> and <p>b</p> become
                            // <p>a</p><p>b</p>.
                            content+=line;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
               // Getting no content from any URL counts as a network error, and onPostExecute then
               // shows the error toast instead of opening the list.
               if(content.isEmpty()){
                   error="Network error";
                   return null;
               }
               // The page is split on a fixed section marker and the piece after the first marker
               // is returned. Example: head, marker, body, marker, tail gives the pieces head,
               // body and tail, and body is returned.
               sections= content.split("VOTASURVEYSOFTSECTION");
            }
           catch(Exception e) {
               error="Network error";
           }
            return sections[1];
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(main_menu.this,"Cancelled",Toast.LENGTH_LONG).show();
        }
        class CancelDialogListener implements DialogInterface.OnClickListener{
            public void onClick(DialogInterface dialog,int id){
                // cancel(true) also interrupts the background thread, and the download loops stop
                // at their next isCancelled check.
                dialog.dismiss();
                cancel(true);
            }
        }
        @Override
        protected void onPostExecute(String html_) {
            myDialog.dismiss();
            if(error.isEmpty()){
                // Html.fromHtml strips the markup, so the list screen receives plain text under
                // notification_view.
                String content =Html.fromHtml(html_).toString();
                Intent intent;
                try {
                    intent = new Intent(main_menu.this, Class.forName("pelraro.survey.survey_soft.notification_list"));
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                intent.putExtra("notification_view",content);
                startActivity(intent);
            }
            else{
                Toast.makeText(getApplicationContext(),error,Toast.LENGTH_LONG).show();
            }


        }
    }
    }

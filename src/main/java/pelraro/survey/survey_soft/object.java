/*
 * Gathers helpers for the survey app around one storage root chosen in initialise: folder and file
 * paths, line-based reading and writing of text files, a datum number kept in its own file, and
 * dialogs and intents for sharing, importing, billing and launching or installing companion apps.
 * initialise must run first, because the path getters return fields it sets and it also stores the
 * Activity that the popup menu, import dialog, subscription dialog and notice lookup use;
 * showPopup later replaces that Activity. The popup menu leads either to the recent-files screen
 * or to the import-type dialog. Recent files and Excel import need Const.subscribe, while
 * plain-text import does not. An import ends by starting the file picker with a folder built from
 * the sub-path given to pickfileDetais. Most file and dialog methods swallow exceptions and fall
 * back to empty results, null or a toast.
 */
package pelraro.survey.survey_soft;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class object implements PopupMenu.OnMenuItemClickListener {
    /**
     * Activity used by the menu, dialog and notice methods; null until initialise or showPopup
     * sets it, and each showPopup call replaces it.
     */
    private Activity a=null;

    /**
     * Paths derived in initialise: the storage root, its App subfolder, and the saved-list and
     * datum files inside App; path is the sub-path from pickfileDetais that setimport uses.
     */
    private String cord_folder,sub_cord_folder,recentList,datum,path;

    public void initialise(Activity a){
        // API 29 and above use the app-specific external directory; older versions use a survey
        // folder at the root of external storage.
        if(Build.VERSION.SDK_INT>=29){
            cord_folder=a.getExternalFilesDir("survey").getAbsolutePath();
        }else {
            cord_folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/survey";
        }

        sub_cord_folder=cord_folder+"/App";
        recentList=sub_cord_folder+"/saved_list.txt";
        // The App folder must exist before the datum file is written, since saveFile does not
        // create parent folders.
        File dirf=new File(sub_cord_folder);if(!dirf.exists()){dirf.mkdirs();}
        datum=sub_cord_folder+"/datum";
        // Seeds a missing datum file with 0 so getDatumNo always has a number to parse.
        File f=new File(datum);if(!f.exists()){saveFile(f,"0");}
        Const.datumName=a.getResources().getStringArray(R.array.datumDetails);
        // Keeps only the text between the first and second bc-ul-bc marker of each entry, e.g. A +
        // marker + B gives B; an entry without the marker throws ArrayIndexOutOfBoundsException.
        for(int i=0;i<Const.datumName.length;i++){Const.datumName[i]=Const.datumName[i].split("bc-ul-bc")[1];}
        // Assigned last, so if an earlier step throws, the field keeps its previous value.
        this.a=a;
    }
    /**
     * Starts the Billing activity for a result with request code 41 and passes sub as the
     * subscribe extra; every caller here passes billing. A missing class is rethrown as the
     * unchecked NoClassDefFoundError.
     */
    public void checkSub(Activity a,String sub){
        Intent k=null;
        try {
            k=new Intent(a,Class.forName("pelraro.survey.survey_soft.Billing"));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        k.putExtra("subscribe",sub);a.startActivityForResult(k,41);
    }
    /**
     * Overwrites file using the platform default encoding, creating parent folders first; returns
     * Saved, or Not saved when an IOException is swallowed.
     */
    public String WriteFile(File file,String text){
        String msg="Not saved";
        try {
            File dir = file.getParentFile();if(!dir.exists()){dir.mkdirs();}
            FileOutputStream f=new FileOutputStream(file);f.write(text.getBytes());f.close();msg="Saved";
        } catch (IOException e) {}
        return msg;
    }
    /**
     * Returns every line of file; a missing or unreadable file yields the lines read before the
     * failure, possibly none. Closing the FileInputStream releases the whole reader chain.
     */
    public ArrayList<String> getList(File file){
        ArrayList<String> items=new ArrayList<String>();
        FileInputStream fstream = null;
        try{
            fstream = new FileInputStream(file);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            while((strLine=br.readLine())!=null){items.add(strLine);}
        }catch(IOException e){
        }finally{if(fstream!=null){try{fstream.close();}catch(IOException e){}}}
        return items;
    }
    /**
     * Same line reading as getList, applied to the saved-list path, so initialise must have run
     * first.
     */
    public ArrayList<String> recentList(){
        ArrayList<String> items=new ArrayList<String>();
        FileInputStream fstream = null;
        try{
            fstream = new FileInputStream(getDrawingList());
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            while((strLine=br.readLine())!=null){items.add(strLine);}
        }catch(IOException e){
        }finally{if(fstream!=null){try{fstream.close();}catch(IOException e){}}}
        return items;
    }
    public String getAppFolder(){
        return this.cord_folder;
    }
    public String getAppSubFolder(){
        return this.sub_cord_folder;
    }
    public String getDrawingList(){
        return this.recentList;
    }
    public String getDatumFile(){
        return this.datum;
    }
    /**
     * Returns the trimmed last line of the datum file as an Integer, e.g. content 2 then 5 on the
     * next line gives 5; a missing file keeps 0, while a blank or non-numeric last line makes new
     * Integer throw NumberFormatException.
     */
    public Integer getDatumNo(){
        String dat="0";
        FileInputStream fstream = null;
        try{
            fstream = new FileInputStream(getDatumFile());
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));String strLine;
            while((strLine=br.readLine())!=null){dat=strLine.trim();}
        }catch(IOException e){
        }finally{if(fstream!=null){try{fstream.close();}catch(IOException e){}}}
        return new Integer(dat);
    }
    /**
     * Overwrites file without creating parent folders; IO errors are ignored and the result is
     * always null.
     */
    public Integer saveFile(File file, String text){
        try {
            FileOutputStream f=new FileOutputStream(file);f.write(text.getBytes());f.close();
        } catch (IOException e) {}
        return null;
    }
    /**
     * Replaces the contents rather than appending: when the file exists and checkSub is false, it
     * writes Const.webSavedList joined by newlines and ignores text; in every other case it writes
     * text. Exceptions are dropped.
     */
    public void appendFile(File file, String text,boolean checkSub){
        try{
            if(file.exists()) {if(!checkSub){StringBuilder str=new StringBuilder();for(String i:Const.webSavedList){str.append(i).append("\n");}saveFile(file,str.toString().trim());}else{saveFile(file,text);}}else{saveFile(file,text);}
        }catch(Exception e){}
    }
    /**
     * Replaces the stored Activity so menu actions act for the latest caller, then shows
     * R.menu.menu anchored to v with this object handling the clicks.
     */
    public void showPopup(Activity a, View v){
        this.a=a;
        PopupMenu popup=new PopupMenu(a,v);popup.setOnMenuItemClickListener(this);
        MenuInflater inflater=popup.getMenuInflater();
        inflater.inflate(R.menu.menu,popup.getMenu());popup.show();
    }
    /**
     * Stores the sub-path that setimport inserts between the storage root and the TXT or XLS
     * folder; it has to be set before an import choice is made.
     */
    public void pickfileDetais(String path){
        this.path=path;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean doneSelection = false;
        switch (menuItem.getItemId()) {
            case R.id.recent_files:
                // Without a subscription the billing screen opens in place of the recent list.
                if(!Const.subscribe){
                    checkSub(this.a,"billing");
                }else {
                    Intent k = null;
                    try {
                        k = new Intent(a, Class.forName("pelraro.survey.survey_soft.recent"));
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    // The result comes back to the Activity under Const.INTENT_RECENT.
                    this.a.startActivityForResult(k, Const.INTENT_RECENT);
                    this.a.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
                doneSelection=true;
                break;
            case R.id.open_files:
                imports();
                doneSelection=true;
                break;
            default:
                break;
        }
        return doneSelection;
    }
    /**
     * Shows a cancelable dialog with text and Excel choices, and each choice dismisses the dialog
     * before acting. Text import always proceeds, while Excel import needs Const.subscribe and
     * otherwise starts billing. Errors while building the dialog are ignored.
     */
    public void imports(){
        try{
            final AlertDialog importTypeS=new AlertDialog.Builder(a).create();
            importTypeS.setCancelable(true);
            LayoutInflater inflater=a.getLayoutInflater();
            final View myview=inflater.inflate(R.layout.save_dialog,null);
            importTypeS.setView(myview);
            LinearLayout txtr=myview.findViewById(R.id.ltxt);
            txtr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    importTypeS.dismiss();
                    setimport("txt");
                }
            });
            LinearLayout excel=myview.findViewById(R.id.lexcel);
            excel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    importTypeS.dismiss();
                    if(Const.subscribe){
                        setimport("xls");
                    }else{
                        checkSub(a,"billing");
                    }
                }
            });
            importTypeS.show();
        }catch(Exception e){}
    }
    /**
     * Starts the file picker for a result with request code 2 and passes three strings in the
     * pickfile extra.
     */
    private void setimport(String st){
        Intent k=null;
        try {
            k=new Intent(a,Class.forName("pelraro.survey.survey_soft.pickfile"));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        // Text is the default, so any value other than xls is treated as txt.
        String ext=".txt",dir="/TXT/";if(st.equals("xls")){ext=".xls";dir="/XLS/";}
        // Example: with root /r, path /Job and xls, the first two slots hold /r/Job/XLS/ and the
        // third holds .xls; if pickfileDetais was never called, the text null is inserted.
        String target=getAppFolder()+path+dir;String[] extra={target,target,ext};
        // Below API 29 the first two slots become the external storage root and the app root, and
        // the extension stays.
        if(Build.VERSION.SDK_INT<29) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            extra[0] = root;
            extra[1] = getAppFolder();
            extra[2] = ext;
        }
        k.putExtra("pickfile",extra);this.a.startActivityForResult(k,2);
    }
    /**
     * Opens an existing file in a viewer. From API 24 it uses a FileProvider content URI with read
     * permission and no type, so type is unused there. Earlier versions pass a file URI with type
     * through a chooser. Failures and a missing file show toasts.
     */
    public void share(Activity a,String type,File file){
        if(file.exists()) {
            try {
                if (Build.VERSION.SDK_INT >= 24) {
                    // The authority must match a provider declared as the package name plus
                    // .provider, or getUriForFile throws and the catch shows Unable to share.
                    Uri uri = FileProvider.getUriForFile(a, a.getPackageName()+".provider",file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    a.startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), type);
                    Intent j = Intent.createChooser(intent, "Select");
                    j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    a.startActivity(j);
                }
            }catch(Exception e){Toast.makeText(a,"Unable to share",Toast.LENGTH_SHORT).show();}
        }else{Toast.makeText(a,"File not found, save file and try again.",Toast.LENGTH_SHORT).show();}
    }

    /**
     * Behaves exactly like share; extension is used as the MIME type only below API 24.
     */
    public void shares(Activity a,String extension,File file){
        if(file.exists()) {
            try {
                if (Build.VERSION.SDK_INT >= 24) {
                    Uri uri = FileProvider.getUriForFile(a, a.getPackageName()+".provider",file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    a.startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), extension);
                    Intent j = Intent.createChooser(intent, "Select");
                    j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    a.startActivity(j);
                }
            }catch(Exception e){Toast.makeText(a,"Unable to share",Toast.LENGTH_SHORT).show();}
        }else{Toast.makeText(a,"File not found, save file and try again.",Toast.LENGTH_SHORT).show();}
    }
    /**
     * Sends val by ACTION_SEND to activity cls in package app, as text prefixed with the package
     * name and a newline. If that launch fails and the name contains coordinate, it retries with
     * the free package. Any failure that remains shows an install prompt for the package first
     * requested.
     */
    public void openApp(String app,String cls,String val,Activity a){
        try{
            Intent i=new Intent(Intent.ACTION_SEND);i.setClassName(app,cls);
            i.putExtra(Intent.EXTRA_TEXT, app+"\n"+val);
            a.startActivity(i);
        }catch(Exception e){
            if(app.contains("coordinate")){
                try{
                    String freeApp="pelraro.coordinate_plot_free";String freeCls="pelraro.coordinate_plot_free.MainActivity";
                    Intent i=new Intent(Intent.ACTION_SEND);
                    i.setClassName(freeApp,freeCls);
                    i.putExtra(Intent.EXTRA_TEXT, freeApp+"\n"+val);
                    a.startActivity(i);
                }catch(Exception p){
                    request_download(app,a);
                }
            }else {
                request_download(app,a);
            }
        }
    }
    /**
     * Overwrites file with each Const.webSavedList entry followed by a fixed separator line, one
     * item per line and trimmed at both ends, so two entries give site, separator, site,
     * separator; errors are dropped.
     */
    public void saveWebFile(File file){
        try{
            StringBuilder b=new StringBuilder();
            for(String site:Const.webSavedList){
                String total=site+"\n"+"VLONNDENCLASSINZXYZRTVLONN";
                b.append(total).append("\n");
            }
            saveFile(file,b.toString().trim());
        }catch(Exception e){}
    }
    /**
     * Picks the install prompt layout by name: a default layout, replaced when the name contains
     * coordinate and replaced again when it contains ntm_utm, so the later check wins when both
     * match.
     */
    private void request_download(String app,Activity a){
        final AlertDialog noapp=new AlertDialog.Builder(a).create();
        LayoutInflater dialogInflater = a.getLayoutInflater();
        View installDialogView=dialogInflater.inflate(R.layout.get_app_kysurvey,null);
        if(app.contains("coordinate")){
            installDialogView=dialogInflater.inflate(R.layout.get_app_coordinate_plot,null);
        }

        if(app.contains("ntm_utm")){
            installDialogView=dialogInflater.inflate(R.layout.get_app_cproj,null);
        }

        noapp.setView(installDialogView);
        Button install=installDialogView.findViewById(R.id.install);
        // The install button closes this prompt and opens the store details page for app.
        install.setOnClickListener(new InstallClickListener(noapp,app,a));
        noapp.show();
    }

    /**
     * Shows text in an editable field inside a cancelable dialog; any exception appears as a long
     * toast with its message.
     */
    public void dialog_list(Activity a, String text){
        try{
            final AlertDialog show=new AlertDialog.Builder(a).create();
            show.setCancelable(true);
            LayoutInflater inflater=a.getLayoutInflater();
            View myview=inflater.inflate(R.layout.test, null);
            show.setView(myview);
            final EditText cor=(EditText)myview.findViewById(R.id.txt);
            cor.setText(text.toString());
            show.show();
        }catch (Exception e){Toast.makeText(a, e.getMessage(), Toast.LENGTH_LONG).show();}
    }

    /**
     * Message dialog titled Survey Soft whose only button dismisses it.
     */
    public void PrgAlert(Activity a,String s){
        AlertDialog.Builder b=new AlertDialog.Builder(a);
        b.setTitle("Survey Soft");
        b.setIcon(R.drawable.appicon);
        b.setMessage(s);
        b.setNegativeButton("Ok",new OkDialogListener());
        b.show();
    }

    /**
     * Uses the stored Activity, so initialise or showPopup must have run first; Proceed opens
     * billing and Cancel dismisses.
     */
    public void sub_dlg(String s){
        AlertDialog.Builder b=new AlertDialog.Builder(a);
        b.setTitle("Alert");
        b.setIcon(R.drawable.appicon);
        b.setMessage(s);
        b.setPositiveButton("Proceed",new SubscribeClickListener());
        b.setNegativeButton("Cancel",new CancelDialogListener());
        b.show();
    }

    /**
     * Joins the lines with single newlines, so a trailing newline is lost; on an IO error it
     * prints the stack trace and returns what was read so far.
     */
    public String ReadFile(File fileName){
        StringBuilder lines = new StringBuilder();
        try{
            FileInputStream fstream = new FileInputStream(fileName);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                if(lines.toString().isEmpty()){lines.append(strLine);;}else{lines.append("\n").append(strLine);}
            }
            in.close();
        }catch (IOException e) {e.printStackTrace();}
        return(lines.toString());
    }
    /**
     * Builds a decimal pattern with i optional fraction digits, e.g. 3 gives 0.###, while zero or
     * a negative count gives 0. alone.
     */
    public String dformat(int i){
        StringBuilder f=new StringBuilder();f.append("0.");
        for(int k=0;k<i;k++){f.append("#");}
        return f.toString();
    }

    /**
     * Maps the selection start offset to its layout line index and returns -1 when the text has no
     * selection.
     */
    public int getCurrentCursorLine(EditText et) {
        int selectionStart = Selection.getSelectionStart(et.getText());
        Layout layout = et.getLayout();

        if (selectionStart != -1) {
            return layout.getLineForOffset(selectionStart);
        }

        return -1;
    }

    /**
     * Parses the whole of notificationSavedList.txt in private storage as an integer and returns 0
     * when the file is absent; content that is not a single integer makes new Integer throw.
     */
    public int checkSavedLatestNotificationNumber(Activity a){
        Integer latest=0;File notificationFileName=new File(a.getFilesDir(),"notificationSavedList.txt");
        if(notificationFileName.exists()){latest=new Integer(ReadFile(notificationFileName));}return latest;
    }
    /**
     * Performs a blocking HTTP GET, so it cannot run on Android's main thread. It returns the last
     * line of the body, 0 for an empty body, or E: plus the exception message on failure. The
     * address comes from the stored Activity, which must already be set.
     */
    public String checkWebLatestNotificationNumber(){
        String latest="0";
        String searchUrl=noticesAddress(a);
        HttpURLConnection con = null;
        try{
            URL url = new URL(searchUrl);
            con = (HttpURLConnection) url.openConnection();
            InputStream input = con.getInputStream();
            InputStreamReader inputr = new InputStreamReader(input);
            BufferedReader reader = new BufferedReader(inputr);
            String line;
            while((line=reader.readLine())!=null){
                latest=line;
            }

            reader.close();
        }catch(Exception e){
            latest="E: "+e.getMessage();
        }finally{if(con!=null){con.disconnect();}}
        return latest;
    }
    /**
     * The notices server's address: the text of filesDir/notices_address.txt when that file exists,
     * else R.string.notices_address (https://notices.example).
     */
    public String noticesAddress(Activity a){
        File file=new File(a.getFilesDir(),"notices_address.txt");
        return file.exists()?ReadFile(file).trim():a.getString(R.string.notices_address);
    }
    /**
     * Applies bold and 1.5 times relative size over the whole string; the second SpannableString
     * copies the bold span, so both styles apply.
     */
    public Spannable size(String string,int i){
        Spannable s=new SpannableString(string);
        s.setSpan(new StyleSpan(Typeface.BOLD),0,string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s=new SpannableString(s);s.setSpan(new RelativeSizeSpan(1.5f),0,string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
    class CancelDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) { dialogInterface.dismiss(); }
    }

    /**
     * Starts billing through the outer object's stored Activity.
     */
    class SubscribeClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {checkSub(a,"billing");}
    }

    class OkDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) { dialogInterface.dismiss(); }
    }

    /**
     * Holds one prompt, package name and Activity, so its button closes that prompt and opens the
     * store page for that package.
     */
    class InstallClickListener implements View.OnClickListener {
        private final AlertDialog dialog;
        private final String app;
        private final Activity a;
        InstallClickListener(AlertDialog dialog,String app,Activity a){
            this.dialog=dialog;
            this.app=app;
            this.a=a;
        }
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            Intent K=new Intent(Intent.ACTION_VIEW);
            K.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            K.setData(Uri.parse("market://details?id="+app));
            a.startActivity(K);
        }
    }

    /**
     * Subtracts 360 recursively until the value is at most 360 and returns it as Double text, e.g.
     * 725 becomes 365, then 5.0. Values of 360 or less, negatives included, stay unchanged, and a
     * null value throws on unboxing.
     */
    public String deg(Double value){
        String val="";
        if(value<=360){
            val=value+"";
        }else{
            value=value-360;
            val=deg(value)+"";
        }
        return val;
    }
}

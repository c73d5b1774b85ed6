/*
 * Shows the survey app's settings screen and keeps each setting as a single integer index in its
 * own text file in the app's private files directory. There are eight settings: datum, leveling
 * method, leveling misclosure, GPS accuracy, GPS pause time, error handling, undo speed and
 * undo/redo. onCreate binds the rows, and getfiles then loads or creates each file and shows the
 * matching label from the Const arrays or the datum resource array. Tapping a row sets
 * selectedSetting and settingFile, then starts settings_dialog for a result; onActivityResult
 * updates the label from the returned text. The list adapter's click listener writes the chosen
 * position to whichever file settingFile currently points at.
 */
package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class main_menu_settings extends Activity {

    /**
     * Value labels beside each settings row; getfiles, onActivityResult and the list click
     * listeners all rewrite their text.
     */
    TextView datum_view;
    TextView leveling_method_view;
    TextView leveling_misclosure_view;
    TextView leveling_traverse_view;
    TextView gps_pause_time_view;
    TextView gps_accuracy_view;
    TextView lock_gps_reading_view;
    TextView job_accuracy_view;
    TextView error_handling_view;

    TextView undo_speed_view;
    TextView undo_view;

    /**
     * Code of the row last tapped: 0 datum, 1 leveling method, 2 misclosure, 3 GPS accuracy, 4 GPS
     * pause time, 5 error handling, 6 undo speed, 7 undo/redo. onActivityResult and the dialog
     * click listener switch on it to decide which index and label to change.
     */
    private int selectedSetting;

    /**
     * Shared by all settings: getfiles points it at each file in turn, and every row click
     * listener repoints it at that row's file before opening the chooser, so a later write goes to
     * the file of the last tapped row.
     */
    File settingFile;


    /**
     * Current datum index, used as a row index into the datumDetails string array.
     */
    int selectedIndex;

    /**
     * Current index of each setting into its Const array; each value is also the integer stored in
     * that setting's file.
     */
    int levelingMethodIndex;
    int misclosureIndex;
    int gpsAccuracyIndex;
    int gpsPauseTimeIndex;
    int errorHandlingIndex;

    int undoSpeedIndex;
    int undoRedoIndex;

    /**
     * Option dialog; DialogItemClickListener dismisses it as soon as a row is picked.
     */
    AlertDialog dialog;

    ListView lvDialog;
    /**
     * Option models backing the dialog list; for the datum setting DialogItemClickListener reads
     * the picked row's title from it by position.
     */
    ArrayList itemList;

    String statusText;

    // titles of the option dialog, one per setting
    String[] dialogTitles;

    /**
     * Inflates the settings layout, wires the rows and then loads the stored values; setViews must
     * run first because getfiles writes into the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this,"com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu_settings);
        // Any exception from either step, such as a stored value that is not an integer, ends
        // loading at that point and is shown as a toast, leaving later labels at their layout
        // text.
        try {
            setViews();
            getfiles();

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Looks up every row and its value label and gives each row its own click listener. The index
     * fields are reset to 0 first, so a setting whose file does not exist yet shows entry 0.
     */
    private void setViews() {
        selectedIndex = 0;
        levelingMethodIndex = 0;
        misclosureIndex = 0;
        gpsAccuracyIndex = 0;
        gpsPauseTimeIndex = 0;
        errorHandlingIndex = 0;

        undoSpeedIndex = 0;
        undoRedoIndex = 0;
        //back button
        ImageView back = findViewById(R.id.activity_back);
        // Closes the screen with the same slide animation as the system back key.
        back.setOnClickListener(new BackClickListener());

        //datum
        LinearLayout datum_layout = findViewById(R.id.datum_setting);
        datum_view = findViewById(R.id.datum_view);
        // Each row below follows the same pattern: the layout gets the click listener that opens
        // the chooser, and the TextView field keeps the label that the chooser later updates.
        datum_layout.setOnClickListener(new DatumClickListener());

        //leveling method
        LinearLayout leveling_method_layout = findViewById(R.id.leveling_method_setting);
        leveling_method_view = findViewById(R.id.leveling_method_view);
        leveling_method_layout.setOnClickListener(new LevelingMethodClickListener());

        //misclosure
        LinearLayout leveling_misclosure_layout = findViewById(R.id.leveling_misclosure_setting);
        leveling_misclosure_view = findViewById(R.id.leveling_misclosure_view);
        leveling_misclosure_layout.setOnClickListener(new LevelingMisclosureClickListener());

        //GPS Accuracy
        LinearLayout GPS_Accuracy_layout = findViewById(R.id.GPS_Accuracy);
        gps_accuracy_view = findViewById(R.id.gps_accuracy_view);
        GPS_Accuracy_layout.setOnClickListener(new GpsAccuracyClickListener());

        //GPS Pause Time
        LinearLayout GPS_Pause_time_layout = findViewById(R.id.gps_pause_time_setting);
        gps_pause_time_view = findViewById(R.id.gps_pause_time_view);
        GPS_Pause_time_layout.setOnClickListener(new GpsPauseTimeClickListener());

        //Error Handling
        LinearLayout error_handling_layout = findViewById(R.id.error_setting);
        error_handling_view = findViewById(R.id.error_view);
        error_handling_layout.setOnClickListener(new ErrorHandlingClickListener());

        //Undo Speed
        LinearLayout undo_speed_layout = findViewById(R.id.undo_speed_setting);
        undo_speed_view = findViewById(R.id.undo_speed_view);
        undo_speed_layout.setOnClickListener(new UndoSpeedClickListener());

        //Undo
        LinearLayout undo_layout = findViewById(R.id.undo_setting);
        undo_view = findViewById(R.id.undo_view);
        undo_layout.setOnClickListener(new UndoRedoClickListener());
    }

    /**
     * Reads each setting's file in a fixed order, creating it with "0" when absent, and shows the
     * label for the stored index. A missing file keeps the 0 set by setViews. Text that new
     * Integer cannot parse, or an index beyond an array, throws to onCreate's catch and stops the
     * remaining settings from loading.
     */
    private void getfiles() {
        // Each datum entry holds several fields joined by the separator literal used below; the
        // second field is the display name.
        String[] datumDetail = getResources().getStringArray(R.array.datumDetails);
        //datum
        settingFile = new File(getFilesDir(), "vlon_survey_datum_setting.txt");
        // First run: store the default index so later reads and the chooser always find a file.
        if (!settingFile.exists()) {
            WriteFile(settingFile, "0");
        } else {
            // new Integer parses the decimal text, e.g. "2" becomes 2, and auto-unboxes to the int
            // field.
            selectedIndex = new Integer(ReadFile(settingFile));
        }
        // Example: an entry "A" + separator + "B" splits to ["A", "B"], and "B" is shown. An entry
        // without the separator leaves only one element, so index 1 throws.
        String[] datumSplit = datumDetail[selectedIndex].split("bc-ul-bc");
        datum_view.setText(datumSplit[1]);


        // leveling method
        settingFile = new File(getFilesDir(), "String_leveling_method.txt");
        if (!settingFile.exists()) {
            WriteFile(settingFile, "0");
        } else {
            levelingMethodIndex = new Integer(ReadFile(settingFile));
        }
        // The stored index must lie within Const.leveling_method.
        leveling_method_view.setText(Const.leveling_method[levelingMethodIndex]);

        // leveling misclosure setting
        settingFile = new File(getFilesDir(), "String_leveling_misclosure.txt");
        if (!settingFile.exists()) {
            WriteFile(settingFile, "0");
        } else {
            misclosureIndex = new Integer(ReadFile(settingFile));
        }
        // Two-line label made of the misclosure entry and the Const.p2 entry at the same index, so
        // both arrays need at least misclosureIndex + 1 entries.
        leveling_misclosure_view.setText(Const.leveling_allowable_misclosure[misclosureIndex] + "\n" + Const.p2[misclosureIndex]);

        // gps accuray setting
        settingFile = new File(getFilesDir(), "String_job_accuracy.txt");
        // GPS accuracy is stored in String_job_accuracy.txt, the same name its row click listener
        // opens.
        if (!settingFile.exists()) {
            WriteFile(settingFile, "0");
        } else {
            gpsAccuracyIndex = new Integer(ReadFile(settingFile));
        }
        gps_accuracy_view.setText(Const.gps_accuracy[gpsAccuracyIndex]);

        //gps pause time setting
        settingFile = new File(getFilesDir(), "String_gps_pause_time.txt");
        if (!settingFile.exists()) {
            WriteFile(settingFile, "0");
        } else {
            gpsPauseTimeIndex = new Integer(ReadFile(settingFile));
        }
        gps_pause_time_view.setText(Const.gps_pause_time[gpsPauseTimeIndex]);

        // error_handling_setting
        settingFile = new File(getFilesDir(), "String_error_handling.txt");
        if (!settingFile.exists()) {
            WriteFile(settingFile, "0");
        } else {
            errorHandlingIndex = new Integer(ReadFile(settingFile));
        }
        error_handling_view.setText(Const.error_handling[errorHandlingIndex]);

        //undo speed setting
        settingFile = new File(getFilesDir(), "undo_speed.txt");
        if (!settingFile.exists()) {
            WriteFile(settingFile, "0");
        } else {
            undoSpeedIndex = new Integer(ReadFile(settingFile));
        }
        // Example: an undo_speed entry "2" is shown as "By x2".
        undo_speed_view.setText("By x" + Const.undo_speed[undoSpeedIndex]);

        //undo
        settingFile = new File(getFilesDir(), "undo_redo.txt");
        if (!settingFile.exists()) {
            WriteFile(settingFile, "0");
        } else {
            undoRedoIndex = new Integer(ReadFile(settingFile));
        }
        // After this step settingFile still points at undo_redo.txt until a row is tapped.
        undo_view.setText(Const.undo_redo[undoRedoIndex]);

    }

    //back button
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The transition override is applied right after finish so that this close animation
            // replaces the default one.
            finish();
            overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the slide animation applies to the finish the back press
        // triggers.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);

    }

    //write file method
    private void WriteFile(File settingFile, String val) {
        // Opens the stream without append, so the file is truncated and afterwards holds only val,
        // e.g. "3". Any IOException ends the method without notice.
        try {
            FileOutputStream fOut = new FileOutputStream(settingFile);
            fOut.write(val.getBytes());
            fOut.close();
        } catch (IOException e) {

        }
    }

//read file method
    public String ReadFile(File fil) {
        // Returns the file's lines joined with "\n" and no trailing newline, so a file holding
        // "3\n" gives "3". On an IOException it returns whatever was read so far, possibly "",
        // which then fails to parse in getfiles.
        StringBuilder buffer = new StringBuilder();
        try {
            FileInputStream fis = new FileInputStream(fil);
            DataInputStream in = new DataInputStream(fis);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            while (true) {
                strLine = br.readLine();
                if (strLine == null) break;
                // The separator is added only once the buffer is non-empty, so an empty first line
                // is dropped: lines "" and "5" give "5", not "\n5".
                if (buffer.toString().isEmpty()) {
                    buffer.append(strLine);
                } else {
                    buffer.append("\n" + strLine);
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toString();

    }

    //on activity result for all settings

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the reply from settings_dialog. The request code is not checked, so
        // selectedSetting, set by the row that was tapped, alone decides which setting the reply
        // belongs to.
        super.onActivityResult(requestCode, resultCode, data);
        try {

            // Only a reply with result code Const.intent_settings changes a value; other replies
            // just fall through to setResult below.
            if (resultCode == Const.intent_settings) {
                String params = data.getStringExtra(Const.intent_setting_adapter);
                // The returned text is fields joined by a separator literal: field 0 is the label
                // to show and field 2 is the new index. Example: "Label" + sep + "x" + sep + "3"
                // gives label "Label" and index 3. Fewer than three fields, or a null data intent,
                // throws and is shown as a toast.
                String[] split = params.split("bchat-----ulzi-----bchat");
                String showtxt = split[0];
                // Only the in-memory index and the label change here.
                switch (selectedSetting) {
                    case 0:
                        selectedIndex = new Integer(split[2]);
                        datum_view.setText(showtxt);
                        break;
                    case 1:
                        levelingMethodIndex = new Integer(split[2]);
                        leveling_method_view.setText(showtxt);
                        break;
                    case 2:
                        misclosureIndex = new Integer(split[2]);
                        leveling_misclosure_view.setText(showtxt);
                        break;
                    case 3:
                        gpsAccuracyIndex = new Integer(split[2]);
                        gps_accuracy_view.setText(showtxt);
                        break;
                    case 4:
                        gpsPauseTimeIndex = new Integer(split[2]);
                        gps_pause_time_view.setText(showtxt);
                        break;
                    case 5:
                        errorHandlingIndex = new Integer(split[2]);
                        error_handling_view.setText(showtxt);
                        break;
                    case 6:
                        undoSpeedIndex = new Integer(split[2]);
                        // The label gets an "x" prefix, e.g. returned text "2" is shown as "x2".
                        undo_speed_view.setText("x" + showtxt);
                        break;
                    case 7:
                        undoRedoIndex = new Integer(split[2]);
                        undo_view.setText(showtxt);
                        break;
                }
            }
            // Runs for every reply that does not throw, so the caller of this screen always
            // receives the settings result code.
            setResult(Const.intent_settings, new Intent());
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /*---------------------------OPTION LIST ADAPTER-------------------------------------------*/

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

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CompleteListViewHolder holder;
            if (convertView == null) {
                convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.design_layout_snackbar, null);
                holder = new CompleteListViewHolder(convertView);
                convertView.setTag(holder);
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
            holder.container.setOnClickListener(new OptionClickListener(holder, position));
            return convertView;
        }

        class BillingOptionClickListener implements View.OnClickListener {
            private final CompleteListViewHolder viewHolder;
            private final int position;

            @Override
            public void onClick(View v) {
                viewHolder.tvRad.setChecked(true);
                dialog.dismiss();
                switch (selectedSetting) {
                    case 0:
                        main_menu_settings.this.selectedIndex = position;
                        datum_view.setText(Const.datumName[position]);
                        break;
                    case 1:
                        levelingMethodIndex = position;
                        // the third leveling method needs a subscription
                        if (levelingMethodIndex == 2 && !Const.subscribe) {
                            new object().checkSub(main_menu_settings.this, "billing");
                            return;
                        }
                        leveling_method_view.setText(Const.leveling_method[position]);
                        break;
                    case 2:
                        misclosureIndex = position;
                        leveling_misclosure_view.setText(Const.leveling_allowable_misclosure[position] + "\n" + Const.p2[position]);
                        break;
                    case 3:
                        gpsAccuracyIndex = position;
                        gps_accuracy_view.setText(Const.gps_accuracy[position]);
                        break;
                    case 4:
                        gpsPauseTimeIndex = position;
                        gps_pause_time_view.setText(Const.gps_pause_time[position]);
                        break;
                    case 5:
                        errorHandlingIndex = position;
                        error_handling_view.setText(Const.error_handling[position]);
                        break;
                    case 6:
                        undoSpeedIndex = position;
                        undo_speed_view.setText("By x" + Const.undo_speed[position]);
                        break;
                }
                if (levelingMethodIndex == 2 && !Const.subscribe) {
                    new object().checkSub(main_menu_settings.this, "billing");
                } else {
                    WriteFile(settingFile, "" + position);
                    Intent resIntent = new Intent();
                    setResult(Const.intent_settings, resIntent);
                }
            }

            BillingOptionClickListener(CompleteListViewHolder viewHolder, int position) {
                this.viewHolder = viewHolder;
                this.position = position;
            }
        }

        class OptionClickListener implements View.OnClickListener {
            private final CompleteListViewHolder viewHolder;
            private final int position;

            @Override
            public void onClick(View v) {
                viewHolder.tvRad.setChecked(true);
                dialog.dismiss();
                switch (selectedSetting) {
                    case 0:
                        main_menu_settings.this.selectedIndex = position;
                        datum_view.setText(Const.datumName[position]);
                        break;
                    case 1:
                        levelingMethodIndex = position;
                        leveling_method_view.setText(Const.leveling_method[position]);
                        break;
                    case 2:
                        misclosureIndex = position;
                        leveling_misclosure_view.setText(Const.leveling_allowable_misclosure[position] + "\n" + Const.p2[position]);
                        break;
                    case 3:
                        gpsAccuracyIndex = position;
                        gps_accuracy_view.setText(Const.gps_accuracy[position]);
                        break;
                    case 4:
                        gpsPauseTimeIndex = position;
                        gps_pause_time_view.setText(Const.gps_pause_time[position]);
                        break;
                    case 5:
                        errorHandlingIndex = position;
                        error_handling_view.setText(Const.error_handling[position]);
                        break;
                    case 6:
                        undoSpeedIndex = position;
                        undo_speed_view.setText("x" + Const.undo_speed[position]);
                        break;
                    case 7:
                        undoRedoIndex = position;
                        undo_view.setText(Const.undo_redo[position]);
                        break;
                }
                WriteFile(settingFile, "" + position);
                Intent resIntent = new Intent();
                setResult(Const.intent_settings, resIntent);
            }

            OptionClickListener(CompleteListViewHolder viewHolder, int position) {
                this.viewHolder = viewHolder;
                this.position = position;
            }
        }
    }

    /**
     * Caches the container, title, meaning and radio button views of one option row so they are
     * looked up by id once per inflated row.
     */
    class CompleteListViewHolder {
        RelativeLayout container;
        public TextView tvtitle;
        public TextView tvmeaning;
        public RadioButton tvRad;

        public CompleteListViewHolder(View view) {
            container = view.findViewById(R.id.item_container);
            tvtitle = view.findViewById(R.id.tvtitle);
            tvmeaning = view.findViewById(R.id.tvmeaning);
            tvRad = view.findViewById(R.id.tvRad);
        }
    }

    /*----------------------------------DATUM----------------------------------------------------*/

    //datum setting dialog
    private class getDatums extends AsyncTask<String, Void, String> {

        int selectedIndex;

        getDatums(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            itemList = new ArrayList();
            try {
                String[] datumDetails;
                if (selectedSetting == 0) {
                    datumDetails = getResources().getStringArray(R.array.datumDetails);
                    for (int i = 0; i < datumDetails.length; i++) {
                        String[] splitData = datumDetails[i].split("bc-ul-bc");
                        statusText = "";
                        if (splitData.length > 3) {
                            statusText = "check boundary projection";
                        }
                        itemList.add(new datum_model(splitData[1], splitData[0], statusText, selectedIndex));
                    }
                } else {
                    statusText = "";
                    switch (selectedSetting) {
                        case 1:
                            for (int i = 0; i < Const.leveling_method.length; i++) {
                                itemList.add(new datum_model(Const.leveling_method[i], Const.p1[i], statusText, selectedIndex));
                            }
                            break;
                        case 2:
                            for (int i = 0; i < Const.leveling_allowable_misclosure.length; i++) {
                                itemList.add(new datum_model(Const.leveling_allowable_misclosure[i], Const.p2[i], statusText, selectedIndex));
                            }
                            break;
                        case 3:
                            for (int i = 0; i < Const.gps_accuracy.length; i++) {
                                itemList.add(new datum_model(Const.gps_accuracy[i], Const.p3[i], statusText, selectedIndex));
                            }
                            break;
                        case 4:
                            for (int i = 0; i < Const.gps_pause_time.length; i++) {
                                itemList.add(new datum_model(Const.gps_pause_time[i], Const.p4[i], statusText, selectedIndex));
                            }
                            break;
                        case 5:
                            for (int i = 0; i < Const.error_handling.length; i++) {
                                itemList.add(new datum_model(Const.error_handling[i], Const.p5[i], statusText, selectedIndex));
                            }
                            break;
                        case 6:
                            for (int i = 0; i < Const.undo_speed.length; i++) {
                                itemList.add(new datum_model(Const.undo_speed[i], Const.p6[i], statusText, selectedIndex));
                            }
                            break;
                        case 7:
                            for (int i = 0; i < Const.undo_redo.length; i++) {
                                itemList.add(new datum_model(Const.undo_redo[i], Const.p7[i], statusText, selectedIndex));
                            }
                            break;
                    }
                }
            } catch (Exception err) {
                return err.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                Toast.makeText(main_menu_settings.this, result, Toast.LENGTH_LONG).show();
            } else {
                try {
                    dialog = new AlertDialog.Builder(main_menu_settings.this).create();
                    dialog.setCancelable(true);
                    LayoutInflater layoutInflater = getLayoutInflater();
                    View view = layoutInflater.inflate(R.layout.error_listview, null);
                    dialog.setView(view);
                    TextView dialogTitle = view.findViewById(R.id.dialog_title);
                    String strTitle = dialogTitles[0] + " (" +
                            itemList.size() + ")";
                    if (selectedSetting == 0) {
                        dialogTitle.setText(strTitle);
                    } else {
                        dialogTitle.setText(dialogTitles[selectedSetting]);
                    }
                    lvDialog = view.findViewById(R.id.lvDialog);
                    setting_dialog_adapter mAdapter = new setting_dialog_adapter(main_menu_settings.this, itemList);
                    SearchView searchView = view.findViewById(R.id.searchView);
                    searchView.setOnQueryTextFocusChangeListener(new QueryFocusListener());
                    searchView.setOnQueryTextListener(new QueryTextListener(mAdapter));
                    lvDialog.setAdapter(mAdapter);
                    lvDialog.smoothScrollToPosition(selectedIndex);
                    dialog.show();
                } catch (Exception ex) {
                    Toast.makeText(main_menu_settings.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        class QueryTextListener implements SearchView.OnQueryTextListener {

            private final setting_dialog_adapter dialogAdapter;

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                dialogAdapter.filter(newText);
                return false;
            }

            QueryTextListener(setting_dialog_adapter dialogAdapter) {
                this.dialogAdapter = dialogAdapter;
            }
        }

        class QueryFocusListener implements View.OnFocusChangeListener {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        }
    }

    /**
     * List adapter for the option dialog. It shows each model's title, meaning and projection note
     * with a radio button and supports text filtering. Row taps go to DialogItemClickListener,
     * which applies the choice to the activity's shared fields.
     */
    public class setting_dialog_adapter extends BaseAdapter {

        Context mContext;
        LayoutInflater inflater;
        private List<datum_model> FilterList = null;
        /**
         * Full snapshot of the options, used by filter to rebuild FilterList after it has been
         * cleared.
         */
        private ArrayList<datum_model> Orginaldata;

        public setting_dialog_adapter(Context context, List<datum_model> itemList) {
            // FilterList is not a copy: the adapter shows and changes the caller's list directly.
            mContext = context;
            this.FilterList = itemList;
            // The snapshot copy is a separate list, so clearing FilterList during filtering never
            // loses options.
            this.Orginaldata = new ArrayList<datum_model>();
            this.Orginaldata.addAll(itemList);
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

        /**
         * Reuses a recycled row when one is given; the ViewHolder stored in the tag avoids
         * repeated findViewById calls.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.design_layout_snackbar, null);
                holder.container = convertView.findViewById(R.id.item_container);
                holder.tvtitle = convertView.findViewById(R.id.tvtitle);
                holder.tvmeaning = convertView.findViewById(R.id.tvmeaning);
                holder.tvProj = convertView.findViewById(R.id.tvproj);
                holder.tvRad = convertView.findViewById(R.id.tvRad);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvtitle.setText(FilterList.get(position).getTitle());
            holder.tvmeaning.setText(FilterList.get(position).getMeaning());
            holder.tvProj.setText(FilterList.get(position).getProjCheck());
            // The radio button is on only when the model's getCheck() value equals this row's
            // position in the current list; every other row is set off explicitly because recycled
            // views keep the old state.
            if (FilterList.get(position).getCheck() == position) {
                holder.tvRad.setChecked(true);
            } else {
                holder.tvRad.setChecked(false);
            }

            // A new listener is attached on every bind because a recycled view may now show a
            // different position.
            holder.container.setOnClickListener(new DialogItemClickListener(holder, position));

            return convertView;
        }

        /**
         * Rebuilds the visible list from the snapshot. An empty query restores every option;
         * otherwise it keeps the options whose lowercased title contains the lowercased query.
         */
        public void filter(String charText) {
            // Both the query and the titles are lowercased with the default locale, so the match
            // ignores case, e.g. "ZONE" matches "Zone 5".
            charText = charText.toLowerCase(Locale.getDefault());
            // FilterList is the list the adapter was built with, so clearing it also empties that
            // caller's list until it is refilled below.
            FilterList.clear();
            if (charText.length() == 0) {
                FilterList.addAll(Orginaldata);
            } else {
                for (datum_model wp : Orginaldata) {
                    if (wp.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                        FilterList.add(wp);
                    }
                }
            }
            // Tells the ListView to redraw from the filtered list; positions now refer to the
            // filtered order.
            notifyDataSetChanged();
        }

        class DialogOptionClickListener implements View.OnClickListener {
            private final ViewHolder holder;
            private final int position;

            @Override
            public void onClick(View v) {
                holder.tvRad.setChecked(true);
                dialog.dismiss();
                switch (selectedSetting) {
                    case 0:
                        selectedIndex = position;
                        datum_view.setText(((datum_model) itemList.get(position)).getTitle());
                        break;
                    case 1:
                        levelingMethodIndex = position;
                        leveling_method_view.setText(Const.leveling_method[position]);
                        break;
                    case 2:
                        misclosureIndex = position;
                        leveling_misclosure_view.setText(Const.leveling_allowable_misclosure[position] + "\n" + Const.p2[position]);
                        break;
                    case 3:
                        gpsAccuracyIndex = position;
                        gps_accuracy_view.setText(Const.gps_accuracy[position]);
                        break;
                    case 4:
                        gpsPauseTimeIndex = position;
                        gps_pause_time_view.setText(Const.gps_pause_time[position]);
                        break;
                    case 5:
                        errorHandlingIndex = position;
                        error_handling_view.setText(Const.error_handling[position]);
                        break;
                    case 6:
                        undoSpeedIndex = position;
                        undo_speed_view.setText("x" + Const.undo_speed[position]);
                        break;
                    case 7:
                        undoRedoIndex = position;
                        undo_view.setText(Const.undo_redo[position]);
                        break;
                }

                WriteFile(settingFile, position + "");
                Intent resIntent = new Intent();

                setResult(Const.intent_settings, resIntent);
            }

            DialogOptionClickListener(ViewHolder holder, int position) {
                this.holder = holder;
                this.position = position;
            }
        }

        /**
         * Applies a tapped option: marks its radio button, closes the dialog, updates the index
         * and label for selectedSetting, writes the position to settingFile and sets the activity
         * result. The row click listener for the same setting must already have set
         * selectedSetting and settingFile, otherwise the value lands in another setting's file.
         */
        class DialogItemClickListener implements View.OnClickListener {
            private final ViewHolder holder;
            private final int position;

            @Override
            public void onClick(View v) {
                holder.tvRad.setChecked(true);
                dialog.dismiss();
                switch (selectedSetting) {
                    case 0:
                        selectedIndex = position;
                        // The datum label is the title of the model at this position in the shared
                        // itemList, not a Const array entry.
                        datum_view.setText(((datum_model) itemList.get(position)).getTitle());
                        break;
                    case 1:
                        levelingMethodIndex = position;
                        leveling_method_view.setText(Const.leveling_method[position]);
                        break;
                    case 2:
                        misclosureIndex = position;
                        leveling_misclosure_view.setText(Const.leveling_allowable_misclosure[position] + "\n" + Const.p2[position]);
                        break;
                    case 3:
                        gpsAccuracyIndex = position;
                        gps_accuracy_view.setText(Const.gps_accuracy[position]);
                        break;
                    case 4:
                        gpsPauseTimeIndex = position;
                        gps_pause_time_view.setText(Const.gps_pause_time[position]);
                        break;
                    case 5:
                        errorHandlingIndex = position;
                        error_handling_view.setText(Const.error_handling[position]);
                        break;
                    case 6:
                        undoSpeedIndex = position;
                        undo_speed_view.setText("x" + Const.undo_speed[position]);
                        break;
                    case 7:
                        undoRedoIndex = position;
                        undo_view.setText(Const.undo_redo[position]);
                        break;
                }
                // Stores the raw position as text, e.g. "4", which getfiles parses back on the
                // next launch.
                WriteFile(settingFile, position + "");
                Intent resIntent = new Intent();
                // Marks the activity result so the screen that opened settings receives the
                // settings result code.
                setResult(Const.intent_settings, resIntent);
            }

            DialogItemClickListener(ViewHolder holder, int position) {
                this.holder = holder;
                this.position = position;
            }
        }

        /**
         * Per-row cache of the inflated child views; the fields are filled once in getView when a
         * new row is inflated.
         */
        public class ViewHolder {
            RelativeLayout container;
            TextView tvtitle;
            TextView tvmeaning;
            TextView tvProj;
            RadioButton tvRad;

        }
    }

    /**
     * Opens the datum chooser. selectedSetting and settingFile are set before the launch so that
     * the reply and any write apply to the datum.
     */
    class DatumClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                selectedSetting = 0;
                settingFile = new File(getFilesDir(), "vlon_survey_datum_setting.txt");
                // The chooser receives the setting code and the current index as an int array,
                // e.g. {0, 5} for datum entry 5.
                int[] param = new int[]{selectedSetting, selectedIndex};
                Intent intent = new Intent(main_menu_settings.this, settings_dialog.class);
                intent.putExtra(Const.intent_setting_adapter, param);
                // Reply handling is in onActivityResult.
                startActivityForResult(intent, Const.INTENT_SETTINGS);

            } catch (Exception e) {
                // A failed launch is reported as a toast instead of ending the activity.
                Toast.makeText(main_menu_settings.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    //leveling setting dialog

    /*---------------------------------Leveling Method---------------------------------------------*/
    class LevelingMethodClickListener implements View.OnClickListener {

        /**
         * Same flow as the datum row, with code 1 and the leveling method file.
         */
        @Override
        public void onClick(View v) {
            settingFile = new File(getFilesDir(), "String_leveling_method.txt");
            // The assignment inside the initializer sets the field to 1 and also places 1 in the
            // array, so onActivityResult later knows the reply is for this row.
            int[] param = new int[]{selectedSetting = 1, levelingMethodIndex};
            Intent intent = new Intent(main_menu_settings.this, settings_dialog.class);
            intent.putExtra(Const.intent_setting_adapter, param);
            startActivityForResult(intent, Const.INTENT_SETTINGS);

        }
    }

    /*-------------------------------lEVELING MISCLOSURE-----------------------------------------*/
    class LevelingMisclosureClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Code 2 with the misclosure file; the index sent is misclosureIndex.
            settingFile = new File(getFilesDir(), "String_leveling_misclosure.txt");
            int[] param = new int[]{selectedSetting = 2, misclosureIndex};
            Intent intent = new Intent(main_menu_settings.this, settings_dialog.class);
            intent.putExtra(Const.intent_setting_adapter, param);
            startActivityForResult(intent, Const.INTENT_SETTINGS);

        }
    }

    /*-------------------------------GPS ACCURACY-------------------------------------------*/
    class GpsAccuracyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Code 3; the GPS accuracy index is kept in String_job_accuracy.txt, matching
            // getfiles.
            settingFile = new File(getFilesDir(), "String_job_accuracy.txt");
            int[] param = new int[]{selectedSetting = 3, gpsAccuracyIndex};
            Intent intent = new Intent(main_menu_settings.this, settings_dialog.class);
            intent.putExtra(Const.intent_setting_adapter, param);
            startActivityForResult(intent, Const.INTENT_SETTINGS);

        }
    }

    /*-------------------------------GPS PAUSE TIME-----------------------------------------*/
    class GpsPauseTimeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Code 4 with the GPS pause time file.
            settingFile = new File(getFilesDir(), "String_gps_pause_time.txt");
            int[] param = new int[]{selectedSetting = 4, gpsPauseTimeIndex};
            Intent intent = new Intent(main_menu_settings.this, settings_dialog.class);
            intent.putExtra(Const.intent_setting_adapter, param);
            startActivityForResult(intent, Const.INTENT_SETTINGS);

        }
    }

    /*-----------------------------Error Handling-------------------------------------------*/
    class ErrorHandlingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Code 5 with the error handling file.
            settingFile = new File(getFilesDir(), "String_error_handling.txt");
            int[] param = new int[]{selectedSetting = 5, errorHandlingIndex};
            Intent intent = new Intent(main_menu_settings.this, settings_dialog.class);
            intent.putExtra(Const.intent_setting_adapter, param);
            startActivityForResult(intent, Const.INTENT_SETTINGS);

        }
    }

    /*-------------------------------UNDO SPEED-----------------------------------------*/
    class UndoSpeedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Code 6 with undo_speed.txt.
            settingFile = new File(getFilesDir(), "undo_speed.txt");
            int[] param = new int[]{selectedSetting = 6, undoSpeedIndex};
            Intent intent = new Intent(main_menu_settings.this, settings_dialog.class);
            intent.putExtra(Const.intent_setting_adapter, param);
            startActivityForResult(intent, Const.INTENT_SETTINGS);

        }
    }

    /*-------------------------------UNDO/REDO-----------------------------------------*/
    class UndoRedoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Code 7 with undo_redo.txt.
            settingFile = new File(getFilesDir(), "undo_redo.txt");
            int[] param = new int[]{selectedSetting = 7, undoRedoIndex};
            Intent intent = new Intent(main_menu_settings.this, settings_dialog.class);
            intent.putExtra(Const.intent_setting_adapter, param);
            startActivityForResult(intent, Const.INTENT_SETTINGS);

        }
    }

}

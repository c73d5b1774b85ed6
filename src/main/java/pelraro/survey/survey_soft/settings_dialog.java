/*
 * Shows a searchable single-choice list for one of eight settings and returns the picked option to
 * the calling activity. onCreate starts the getDatums task. In the background it reads the setting
 * type and current choice from the launching intent, then builds rows either from a resource array
 * (type 0) or from Const arrays. The adapter holds the same list object as items, while
 * FilterList1 keeps a full copy that search filtering refills from. Tapping a row saves its
 * original index to a per-setting file through fileHelper, puts a separator-joined result on an
 * intent and finishes.
 */
package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class settings_dialog extends Activity {
    /**
     * Full unfiltered row list, set once in onPostExecute; filter() rebuilds the visible list from
     * it, and RowClickListener looks rows up in it by original index, which works because row i
     * was created with index i.
     */
    List<datum_model> FilterList1;
    /**
     * Rows currently shown; the adapter holds this same list object, so filtering changes it in
     * place and its size is the count shown in the title.
     */
    private List<datum_model> items;
    /**
     * File the chosen index is written to; which file depends on settingType, and it stays null
     * when settingType matches no case.
     */
    private File dataFile;
    /**
     * settingType picks which list is built (0 to 7, matching title_name); selectedIndex is the
     * original index of the current choice, whose radio button is shown checked.
     */
    private int selectedIndex, settingType;
    private ListView listView;
    private object fileHelper;
    TextView titleView;
    /**
     * Third text of each row; only datum rows whose entry has more than three fields get a
     * non-empty value.
     */
    private String datumProjCheck = "";
    /**
     * Indexed by settingType in setTitleText, so the order must match the cases in doInBackground.
     */
    private final String[] title_name = {"Geodetic Reference System", "Leveling Method", "Leveling allowable misclosure", "GPS Accuracy", "GPS Pause Timing", "Error Handling", "Undo/Redo Speed", "Undo/Redo"};

    settings_adapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting);
        // onPreExecute builds the empty list and adapter before any rows exist; rows arrive in
        // onPostExecute.
        new getDatums().execute();
    }

    private class getDatums extends AsyncTask<String, Void, String> {
        SearchView searchview = null;
        ProgressDialog progress;
        // Rows are built here off the UI thread and join the adapter's list in onPostExecute.
        ArrayList<datum_model> rows = new ArrayList<>();

        public getDatums() {
            progress = new ProgressDialog(settings_dialog.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot close it before onPostExecute dismisses it.
            progress.setCancelable(false);
            progress.setMessage("Loading...");
            progress.show();

            items = new ArrayList<>();

            listView = (ListView) findViewById(R.id.list_view);
            // The adapter keeps items itself, not a copy, so later addAll and filter calls on
            // either name change what the list shows.
            adapter = new settings_adapter(settings_dialog.this, items);
            listView.setAdapter(adapter);
            searchview = findViewById(R.id.search_view);
            // Stays hidden unless loading succeeds, because onPostExecute shows it only when
            // doInBackground returned no error, so filtering cannot start before FilterList1
            // exists.
            searchview.setVisibility(View.INVISIBLE);
            searchview.setOnQueryTextFocusChangeListener(new FocusChangeListener());
            searchview.setOnQueryTextListener(new QueryTextListener());
        }

        @Override
        protected String doInBackground(String... strings) {
            // Any exception from here on, such as a missing intent extra or a short array, is
            // caught and its message returned for onPostExecute to show as a toast.
            fileHelper = new object();
            try {
                fileHelper.initialise(settings_dialog.this);
                // Delays loading by one second, so the progress dialog stays up at least that
                // long.
                Thread.sleep(1000);
                Intent intent = settings_dialog.this.getIntent();
                // Expected as [settingType, selectedIndex]; for example {3, 1} builds the GPS
                // accuracy list with its second entry checked. AsyncTask makes these field writes
                // visible to onPostExecute on the UI thread.
                int[] intList = intent.getIntArrayExtra(Const.intent_setting_adapter);
                settingType = intList[0];
                selectedIndex = intList[1];
                if (settingType == 0) {
                    dataFile = new File(settings_dialog.this.getFilesDir(), "vlon_survey_datum_setting.txt");
                    String[] datumDetails = getResources().getStringArray(R.array.datumDetails);
                    for (int i = 0; i < datumDetails.length; i++) {
                        // Each resource entry must hold at least two separator-joined fields:
                        // fields[1] becomes the title and fields[0] the meaning, and an entry with
                        // a fourth field gets the projection note.
                        String[] fields = datumDetails[i].split("bc-ul-bc");
                        // Reset for every entry so one entry's note does not carry over to the
                        // next.
                        datumProjCheck = "";
                        if (fields.length > 3) datumProjCheck = "check boundary projections";
                        rows.add(new datum_model(fields[1], fields[0], datumProjCheck, i));
                    }
                } else {
                    // Rows of the other settings never carry the projection note.
                    datumProjCheck = "";

                    switch (settingType) {
                        case 1:
                            dataFile = new File(settings_dialog.this.getFilesDir(), "String_leveling_method.txt");
                            for (int i = 0; i < Const.leveling_method.length; i++) {
                                // The second argument is read at the same index i, so that array
                                // must be at least as long as leveling_method or the load ends in
                                // the catch; each case below follows the same rule.
                                rows.add(new datum_model(Const.leveling_method[i], Const.p1[i], datumProjCheck, i));
                            }
                            break;
                        case 2:
                            dataFile = new File(settings_dialog.this.getFilesDir(), "String_leveling_misclosure.txt");
                            for (int i = 0; i < Const.leveling_allowable_misclosure.length; i++) {
                                rows.add(new datum_model(Const.leveling_allowable_misclosure[i], Const.p2[i], datumProjCheck, i));
                            }
                            break;
                        case 3:
                            dataFile = new File(settings_dialog.this.getFilesDir(), "String_job_accuracy.txt");
                            for (int i = 0; i < Const.gps_accuracy.length; i++) {
                                rows.add(new datum_model(Const.gps_accuracy[i], Const.p3[i], datumProjCheck, i));
                            }
                            break;
                        case 4:
                            dataFile = new File(settings_dialog.this.getFilesDir(), "String_gps_pause_time.txt");
                            for (int i = 0; i < Const.gps_pause_time.length; i++) {
                                rows.add(new datum_model(Const.gps_pause_time[i], Const.p4[i], datumProjCheck, i));
                            }
                            break;
                        case 5:
                            dataFile = new File(settings_dialog.this.getFilesDir(), "String_error_handling.txt");
                            for (int i = 0; i < Const.error_handling.length; i++) {
                                rows.add(new datum_model(Const.error_handling[i], Const.p5[i], datumProjCheck, i));
                            }
                            break;
                        case 6:
                            dataFile = new File(settings_dialog.this.getFilesDir(), "undo_speed.txt");
                            for (int i = 0; i < Const.undo_speed.length; i++) {
                                rows.add(new datum_model(Const.undo_speed[i], Const.p6[i], datumProjCheck, i));
                            }
                            break;
                        case 7:
                            dataFile = new File(settings_dialog.this.getFilesDir(), "undo_redo.txt");
                            for (int i = 0; i < Const.undo_redo.length; i++) {
                                rows.add(new datum_model(Const.undo_redo[i], Const.p7[i], datumProjCheck, i));
                            }
                            break;
                    }
                }
                // null tells onPostExecute the load succeeded.
                return null;
            } catch (Exception e) {
                return e.getMessage();
            }

        }

        class FocusChangeListener implements View.OnFocusChangeListener {
            @Override
            public void onFocusChange(View view, boolean b) {

            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progress.dismiss();

            // items stays empty until this point, so the list view shows no rows while the
            // progress dialog is up.
            items.addAll(rows);
            FilterList1 = new ArrayList<>();
            // Copy taken before any filter runs; filter() clears items, so without it the
            // filtered-out rows would be lost.
            FilterList1.addAll(items);

            titleView = (TextView) findViewById(R.id.tv_setting);
            // Runs even after an error, so the title still shows the count of whatever rows
            // loaded.
            setTitleText();


            if (s != null) {
                Toast.makeText(settings_dialog.this, s, Toast.LENGTH_LONG).show();
            } else {
                try {
                    adapter.notifyDataSetChanged();
                    // Scrolls to the current choice; selectedIndex equals the row position here
                    // because nothing has been filtered yet.
                    listView.setSelection(selectedIndex);
                    searchview.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Toast.makeText(settings_dialog.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Filters on each text change like QueryTextListener, but on a non-empty submit it also
         * clears the search view's focus, and it returns true so SearchView takes no default
         * submit action.
         */
        class SubmitQueryTextListener implements SearchView.OnQueryTextListener {
            private final SearchView searchview;

            SubmitQueryTextListener(SearchView searchView) {
                searchview = searchView;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                if (!"".equals(s)) {
                    // Posted rather than called directly, so focus is cleared after the current
                    // submit event has been handled.
                    searchview.post(new ClearFocusRunnable(searchview));
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                adapter.filter(s);
                return false;
            }

            class ClearFocusRunnable implements Runnable {
                private final SearchView searchview;

                ClearFocusRunnable(SearchView searchView) {
                    searchview = searchView;
                }

                @Override
                public void run() {
                    searchview.clearFocus();
                }
            }
        }

        /**
         * Listener set on the search view: each text change re-filters the list, and returning
         * false from submit leaves that event to SearchView's default handling.
         */
        class QueryTextListener implements SearchView.OnQueryTextListener {

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                adapter.filter(s);
                return false;
            }
        }
    }

    /**
     * Backs the list view with FilterList, which is the activity's items list; filter() rewrites
     * it from FilterList1, and getView binds each row and its click handler.
     */
    private class settings_adapter extends BaseAdapter {
        private List<datum_model> FilterList = null;
        LayoutInflater inflater;
        Context mContext;

        settings_adapter(Context context, List<datum_model> values) {
            this.mContext = context;
            this.FilterList = values;
            inflater = LayoutInflater.from(this.mContext);
        }

        @Override
        public int getCount() {
            return FilterList.size();
        }

        @Override
        public datum_model getItem(int i) {
            return FilterList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            ViewHolder holder;

            // Rows are recycled: a view is inflated only when none is passed in, and its child
            // views are cached in a ViewHolder stored as its tag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.datum_desc_row_view, null);
                holder.rowLayout = view.findViewById(R.id.datumClick);
                holder.tvtitle = view.findViewById(R.id.datum);
                holder.tvmeaning = view.findViewById(R.id.country);
                holder.tvProj = view.findViewById(R.id.bound_proj);
                holder.tvRad = view.findViewById(R.id.datum_select);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.tvtitle.setText(FilterList.get(position).getTitle());
            holder.tvmeaning.setText(FilterList.get(position).getMeaning());
            holder.tvProj.setText(FilterList.get(position).getProjCheck());

            // Compares the row's original index, not its position, so the right row stays checked
            // while the list is filtered.
            if (FilterList.get(position).getCheck() == selectedIndex) {
                holder.tvRad.setChecked(true);
            } else {
                holder.tvRad.setChecked(false);
            }
            // A fresh listener is attached on every bind because a recycled view may now show a
            // different position.
            holder.rowLayout.setOnClickListener(new RowClickListener(holder, position));

            return view;
        }

        /**
         * Matches case-insensitively under the default locale. Because a prefix match is also a
         * contains match, an item is kept, once, when its title or meaning contains the query
         * anywhere. For example, query "gp" keeps a row titled "GPS Accuracy" and drops one whose
         * title and meaning both lack "gp".
         */
        public void filter(String charText) {

            charText = charText.toLowerCase(Locale.getDefault());
            // This also empties items, the same list, so the title count shows the filtered
            // size.
            FilterList.clear();
            // An empty query restores every row from FilterList1 in its original order.
            if (charText.isEmpty()) {
                FilterList.addAll(FilterList1);
            } else {

                for (datum_model item : FilterList1) {
                    if (item.getTitle().toLowerCase(Locale.getDefault())
                            .startsWith(charText)) {
                        FilterList.add(item);
                    } else if (item.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                        FilterList.add(item);
                    } else if (item.getMeaning().toLowerCase(Locale.getDefault())
                            .startsWith(charText)) {
                        FilterList.add(item);
                    } else if (item.getMeaning().toLowerCase(Locale.getDefault()).contains(charText)) {
                        FilterList.add(item);
                    }
                }
            }
            this.notifyDataSetChanged();
            setTitleText();
            listView.setSelection(0);
        }

        /**
         * Click handler that saves the given position and returns the title and meaning found in
         * items at that position, with no index appended; the position indexes the current,
         * possibly filtered, list.
         */
        class ItemClickListener implements View.OnClickListener {
            private final int position;

            ItemClickListener(int pos) {
                this.position = pos;
            }

            @Override
            public void onClick(View view) {
                fileHelper.WriteFile(dataFile, new StringBuffer().append("").append(position).toString());
                Intent intent = new Intent();
                intent.putExtra(Const.intent_setting_adapter, new StringBuffer()
                        .append((new StringBuffer().append(items.get(position).getTitle()).append("bchat-----ulzi-----bchat")).append(items.get(position).getMeaning()))
                        .toString());
                setResult(Const.intent_settings, intent);
                finish();
            }
        }

        private class ViewHolder {
            private TextView tvtitle, tvmeaning, tvProj;
            private RadioButton tvRad;
            private RelativeLayout rowLayout;
        }

        class RowClickListener implements View.OnClickListener {
            private final ViewHolder holder;
            private final int position;

            RowClickListener(ViewHolder holder1, int pos) {
                this.holder = holder1;
                this.position = pos;
            }

            /**
             * Maps the clicked filtered position back to the original index. For example, if the
             * filter leaves only the row created at index 4, at position 0, then 4 is written to
             * dataFile and the result ends with 4.
             */
            @Override
            public void onClick(View view) {
                holder.tvRad.setChecked(true);
                int originalIndex = FilterList.get(position).getCheck();
                // The saved value is the original index as decimal text.
                fileHelper.WriteFile(dataFile, new StringBuffer().append("").append(originalIndex).toString());
                Intent intent = new Intent();
                // result: title, meaning and original index joined by the separator
                intent.putExtra(Const.intent_setting_adapter, (new StringBuffer()
                        .append(new StringBuffer()
                                .append(new StringBuffer()
                                        .append(new StringBuffer()
                                                .append(FilterList1.get(originalIndex).getTitle())
                                                .append("bchat-----ulzi-----bchat")
                                                .toString()
                                        )
                                        .append(FilterList1.get(originalIndex).getMeaning())
                                        .toString()
                                )
                                .append("bchat-----ulzi-----bchat")
                                .toString()
                        )
                        )
                        .append(originalIndex)
                        .toString()
                );
                // The caller receives Const.intent_settings as the result code rather than a
                // standard result constant.
                setResult(Const.intent_settings, intent);
                finish();
            }
        }
    }


    /**
     * Builds "name (count)" from title_name[settingType] and the size of items; settingType 3 with
     * 5 visible rows gives "GPS Accuracy (5)". It runs after loading and after every filter, so
     * the count follows the filter.
     */
    private void setTitleText() {
        String s = (new StringBuffer()
                .append(new StringBuffer()
                        .append(new StringBuffer()
                                .append(title_name[settingType]).append(" (")
                                .toString()).append(items.size())
                        .toString()).append(")")
                .toString());
        titleView.setText(s);
    }
}

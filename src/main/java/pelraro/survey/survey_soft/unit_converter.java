/*
 * Converts a typed quantity between units of length, area or volume, using string array resources
 * whose unit entries are "name,factor" pairs. Three clickable labels (category, from unit, to
 * unit) each open the same list dialog. The shared field which records which label opened it, so
 * the row click listener knows which selection to change. The selected positions and the fromUnits
 * and toUnits arrays are shared state. A calculate task reads them after every selection and every
 * edit of the quantity or decimal box, then writes a line such as "2 m = 200 cm" into the result
 * view.
 */
package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

public class unit_converter extends Activity {
    /**
     * Shown as the body of the dialog that help() opens from the help icon.
     */
    private final static String unit_help = "This Activity contains three grayish boxes. The first one is for unit category selection which are length, area and volume while the other two are for units conversion based on the selected category.\n" +
            "Below are two white input boxes; the quantity or value input box and decimal input box.\n" +
            "Value input is for inputting value or quantity for conversion while decimal box is for aporoximating to a specified decimal places.\nFor instance to show 3 decimal places, input 3 in the box labeled D.places.\n" +
            "To show no decimal, input 0.\nTo show all the decimal places, leave the decimal box empty.\n\n";
    /**
     * Starting positions: the first unit for "from", the second for "to", and the first category;
     * the unit defaults are reapplied whenever the category changes.
     */
    private int FLengthDefPos = 0, SLengthDefPos = 1, CategoryDefPos = 0;
    private ListView lv;
    /**
     * Current selections; FLengthPos and SLengthPos index fromUnits and toUnits, and CategoryPos
     * indexes Category, so each must stay within its array.
     */
    private int FLengthPos = 0, SLengthPos = 1, CategoryPos = 0;
    private String[] fromUnits, toUnits, Category, Length, Area, Volume;
    /**
     * Set to "c", "f" or "t" by a click listener just before the list dialog opens, and read by
     * ItemClickListener to pick which selection a row click changes; null until the first such
     * click.
     */
    private String which;
    private TextView ftxt, ttxt, ctxt, result;
    private AlertDialog alertDialog;
    private EditText quantity, decimal;
    /**
     * One watcher instance is shared by both edit boxes, so a change in either one reruns the
     * conversion.
     */
    final private TextWatcher watcher = new InputWatcher();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_converter);
        // Any setup failure is reported as a toast with the exception message instead of ending
        // the activity.
        try {
            initialise();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void initialise() {
        try {
            // Category entries map by position to the unit arrays: 0 to Length, 1 to Area and 2 to
            // Volume, as ItemClickListener's branches assume.
            Category = getResources().getStringArray(R.array.unit_category);
            Length = getResources().getStringArray(R.array.unit_length);
            Area = getResources().getStringArray(R.array.unit_Area);
            Volume = getResources().getStringArray(R.array.unit_volume);

            result = (TextView) findViewById(R.id.result);
            decimal = (EditText) findViewById(R.id.dec_place);
            quantity = (EditText) findViewById(R.id.quantity);
            // Places the cursor after the first character; if the box starts with no text this
            // throws, and the catch below shows the message as a toast.
            quantity.setSelection(1);
            // These three calls set each label to its default entry and start both fromUnits and
            // toUnits as Length, matching the default category at position 0.
            CategoryUnit();
            FromUnit();
            ToUnit();
            ImageView back = (ImageView) findViewById(R.id.activity_back);
            back.setOnClickListener(new BackClickListener());
            ImageView help = (ImageView) findViewById(R.id.help);
            help.setOnClickListener(new HelpClickListener());
            // Watchers are attached after fromUnits and toUnits are set, since each change runs a
            // conversion that indexes them.
            quantity.addTextChangedListener(watcher);
            decimal.addTextChangedListener(watcher);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    }

    class HelpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            help();
        }
    }

    private void help() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View v = getLayoutInflater().inflate(
                R.layout.help_parameter_dialog, null);
        TextView tv = (TextView) v
                .findViewById(R.id.tv_help);
        tv.setText(unit_help);
        dialog.setView(v);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.zoom_in1, R.anim.zoom_out1);
    }

    private void CategoryUnit() {
        try {
            ctxt = (TextView) findViewById(R.id.Category);
            ctxt.setOnClickListener(new CategoryClickListener());
            // Labels show only the part of an entry before its first comma.
            ctxt.setText(Category[CategoryDefPos].split(",")[0]);
            ImageView category_expand = (ImageView) findViewById(R.id.category_expand_more);
            category_expand.setOnClickListener(new CategoryExpandListener());
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    private void FromUnit() {
        try {
            ftxt = (TextView) findViewById(R.id.fromUnit);
            ftxt.setOnClickListener(new FromUnitClickListener());
            ftxt.setText(Length[FLengthDefPos].split(",")[0]);
            fromUnits = Length;
            ImageView from_expand = (ImageView) findViewById(R.id.from_expand_more);
            from_expand.setOnClickListener(new FromExpandListener());
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void ToUnit() {
        try {
            ttxt = (TextView) findViewById(R.id.ToUnit);
            ttxt.setOnClickListener(new ToUnitClickListener());
            ttxt.setText(Length[SLengthDefPos].split(",")[0]);
            toUnits = Length;
            ImageView to_expand = (ImageView) findViewById(R.id.to_expand_more);
            to_expand.setOnClickListener(new ToExpandListener());
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    class CategoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            which = "c";
            // The category list opens only when Const.subscribe is true; otherwise object.checkSub
            // is called with "billing" and no dialog is shown.
            if (!Const.subscribe)
                new object().checkSub(unit_converter.this, "billing");
            else
                dialog_list(Category, "Category", CategoryPos);
        }
    }

    class CategoryExpandListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            which = "c";
            if (!Const.subscribe)
                new object().checkSub(unit_converter.this, "billing");
            else
                dialog_list(Category, "Category", CategoryPos);

        }
    }

    class FromUnitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            which = "f";
            // The dialog title is the whole Category entry at the current position, not just the
            // part before its comma.
            dialog_list(fromUnits, Category[CategoryPos], FLengthPos);
        }
    }

    class FromExpandListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            which = "f";
            dialog_list(fromUnits, Category[CategoryPos], FLengthPos);
        }
    }

    class ToUnitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            which = "t";
            dialog_list(toUnits, Category[CategoryPos], SLengthPos);
        }
    }

    class ToExpandListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            which = "t";
            dialog_list(toUnits, Category[CategoryPos], SLengthPos);
        }
    }

    private void dialog_list(String contents[], String title, int pos) {
        try {
            // A new dialog is built on every open and kept in alertDialog so the row click
            // listener can dismiss it.
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(true);
            View view = getLayoutInflater().inflate(
                    R.layout.list_unit, null);
            alertDialog.setView(view);

            TextView tvtitle = (TextView) view.findViewById(R.id.title);
            tvtitle.setText(title);

            lv = (ListView) view.findViewById(R.id.lv);
            Adapter adapter = new Adapter(this, title, contents);
            lv.setAdapter(adapter);
            // Marks the row of the current selection with a checked radio button, then scrolls
            // that row into view.
            adapter.setSelectedIndex(pos);
            lv.smoothScrollToPosition(pos);
            alertDialog.show();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Caches a row's three views in its tag, so a recycled row skips the findViewById lookups.
     */
    public class CompleteListViewHolder {
        public RelativeLayout s;
        public TextView tvtitle;
        public RadioButton tvRad;

        public CompleteListViewHolder(View v) {
            s = (RelativeLayout) v.findViewById(R.id.r);
            tvtitle = (TextView) v.findViewById(R.id.tv);
            tvRad = (RadioButton) v.findViewById(R.id.list_select);
        }
    }

    class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each keystroke starts a new task without cancelling any earlier one.
            new calculate().execute();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    private class Adapter extends BaseAdapter {
        /**
         * -1 means no row is checked.
         */
        private int selectedIndex = -1;
        private String title;
        private String options[];
        private Activity mContext;
        private LayoutInflater mLayoutInflater = null;

        public Adapter(Activity context, String ti, String[] opt) {
            this.mContext = context;
            this.options = opt;
            this.title = ti;
            mLayoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return options.length;
        }

        @Override
        public Object getItem(int i) {
            return options[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public void setSelectedIndex(int ind) {
            selectedIndex = ind;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final View vi;
            CompleteListViewHolder holder;
            // A null view means there is no recycled row, so one is inflated and given a holder;
            // otherwise the holder is read back from the tag.
            if (view == null) {
                LayoutInflater vi3 = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = vi3.inflate(R.layout.row_view_unit, null);
                holder = new CompleteListViewHolder(vi);
                vi.setTag(holder);
            } else {
                holder = (CompleteListViewHolder) view.getTag();
                vi = view;
            }
            // As with the labels, a row shows only the name part of its entry.
            holder.tvtitle.setText(options[position].split(",")[0]);
            if (selectedIndex > -1 && selectedIndex == position)
                holder.tvRad.setChecked(true);
            else
                holder.tvRad.setChecked(false);

            // The listener is rebuilt on every bind, so a recycled row reports its current
            // position, not the one it was first created for.
            holder.s.setOnClickListener(new ItemClickListener(position));
            return vi;
        }

        class ItemClickListener implements View.OnClickListener {
            private final int position;

            ItemClickListener(int pos) {
                this.position = pos;
            }

            @Override
            public void onClick(View view) {
                // The dialog is closed first, and the chosen row is then applied to the selection
                // named by which.
                alertDialog.dismiss();
                if (which.equals("f")) {
                    // The label is read from the current list before fromUnits is reassigned to the
                    // array of the current category.
                    ftxt.setText(fromUnits[position].split(",")[0]);
                    FLengthPos = position;
                    if (CategoryPos == 0)
                        fromUnits = Length;
                    if (CategoryPos == 1)
                        fromUnits = Area;
                    if (CategoryPos == 2)
                        fromUnits = Volume;
                    new calculate().execute();
                } else if (which.equals("t")) {
                    ttxt.setText(toUnits[position].split(",")[0]);
                    SLengthPos = position;
                    if (CategoryPos == 0)
                        toUnits = Length;
                    if (CategoryPos == 1)
                        toUnits = Area;
                    if (CategoryPos == 2)
                        toUnits = Volume;
                    new calculate().execute();
                } else if (which.equals("c")) {
                    ctxt.setText(Category[position].split(",")[0]);
                    // A category change swaps both unit lists to the new array and resets both
                    // positions to the defaults, 0 and 1, instead of keeping the positions chosen
                    // in the previous category.
                    if (position == 0) {
                        fromUnits = toUnits = Length;
                    }
                    if (position == 1) {
                        fromUnits = toUnits = Area;
                    }
                    if (position == 2) {
                        fromUnits = toUnits = Volume;
                    }
                    FLengthPos = FLengthDefPos;
                    SLengthPos = SLengthDefPos;
                    ftxt.setText(fromUnits[FLengthPos].split(",")[0]);
                    ttxt.setText(toUnits[SLengthPos].split(",")[0]);
                    // Updated last, so later unit dialogs take their title from the new category.
                    CategoryPos = position;
                    new calculate().execute();
                }
            }
        }
    }

    /**
     * On failure, error holds the exception message and the returned text is null.
     */
    private class calculate extends AsyncTask {
        String error = "";

        @Override
        protected Object doInBackground(Object[] objects) {
            String results = null;
            try {
                String dec = decimal.getText().toString(), conv;
                String quan = quantity.getText().toString();
                // An empty quantity box is treated as "0", so the result reads "0 <from> = 0
                // <to>".
                if (quan.isEmpty())
                    quan = "0";
                // Text that is not a number, such as a lone ".", throws NumberFormatException; the
                // catch below sets the result to null.
                Double quant = new Double(quan);
                // each unit entry is "name,factor"; a bracketed part of the name is used as its symbol
                String fromUnit[] = fromUnits[FLengthPos].split(",");
                String toUnit[] = toUnits[SLengthPos].split(",");
                String fromFactorText = fromUnit[1];
                String toFactorText = toUnit[1];
                // If a name contains a bracketed part, only that part is shown as the unit; e.g.
                // "Metre [m]" becomes "m". A "[" with no "]" after it makes substring throw, which
                // the catch handles.
                if (fromUnit[0].contains("[")) {
                    int i = fromUnit[0].indexOf("[");
                    int l = fromUnit[0].indexOf("]");
                    fromUnit[0] = fromUnit[0].substring(i + 1, l);
                }
                if (toUnit[0].contains("[")) {
                    int p = toUnit[0].indexOf("[");
                    int o = toUnit[0].indexOf("]");
                    toUnit[0] = toUnit[0].substring(p + 1, o);
                }
                Double fromFactor = new Double(fromFactorText.trim());
                Double toFactor = new Double(toFactorText.trim());
                // Each factor is how many of that unit make one common reference amount, so the
                // result is quantity × toFactor / fromFactor. E.g. a from factor of 1, a to factor
                // of 100 and a quantity of 2 give 2 × 100 / 1 = 200. A zero fromFactor gives
                // Infinity or NaN, not an exception.
                Double factor = (toFactor / fromFactor);
                if (!dec.trim().isEmpty()) {
                    // The decimal text must parse as an integer; "1.5" throws and the result is
                    // set to null.
                    Integer decp = (new Integer(dec));
                    DecimalFormat dformat = new DecimalFormat(getFormat(decp));
                    conv = dformat.format(quant * factor);
                    results = quan + " " + fromUnit[0] + " = " + conv + " " + toUnit[0];
                } else {
                    // With the decimal box empty, up to 15 fractional digits are shown, with
                    // trailing zeros dropped.
                    DecimalFormat dformat = new DecimalFormat("#.###############");
                    conv = dformat.format(quant * factor);
                    results = quan + " " + fromUnit[0] + " = " + conv + " " + toUnit[0];
                }
            } catch (Exception e) {
                error = e.getMessage();
                results = null;
            }
            return results;
        }

        /**
         * Builds a pattern with decp optional fraction digits. For 3 the pattern is "#.###", so
         * 3.14159 shows as "3.142" under DecimalFormat's default half-even rounding, and 2.5 stays
         * "2.5". For 0 it is "#", which shows a whole number.
         */
        private String getFormat(int decp) {
            String format = "#.";
            if (decp == 0)
                format = "#";
            else {
                for (int i = 0; i < decp; i++) {
                    format += "#";
                }
            }
            return format;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (!error.isEmpty()) {
                result.setText((String) o);
            }
            // The result view takes the returned text; after a failure this is null, which clears
            // the previous line.
            result.setText((String) o);
        }
    }
}

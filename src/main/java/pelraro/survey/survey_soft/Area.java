/*
 * Computes the area between a survey line and a list of offsets by one of four rules, and lists
 * the result in eight area units. The user enters comma-separated offsets and either a baseline
 * length or a strip interval. Text watchers keep those two fields from both holding text, and they
 * gate the four rule buttons on offsetE, a flag that a background validation task sets after each
 * offset edit. A click stores the chosen rule in whichButton and starts calculateArea. That task
 * reads the fields, computes the area off the UI thread, and builds the Areas text one unit at a
 * time, showing it in output as it grows.
 */
package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class Area extends AppCompatActivity implements View.OnClickListener{

    private TextView output;
    private EditText txt_offset, txt_base_line, txt_interval;
    private Button simpson, trapezoidal, mid, average;
    /**
     * Holds one of the four rule tags below; onClick sets it before each calculateArea run, and
     * doInBackground compares against it by equals.
     */
    private String whichButton="";
    private String SIMPSON="SIMPSON";
    private String TRAPEZOILDAL="TRAPEZOIDAL";
    private String MID_ORDINATE="MID ORDINATE";
    private String AVERAGE_ORDINATE="AVERAGE ORDINATE";
    /**
     * Empty means the last validation found the offsets well formed; the value "offset" marks them
     * invalid.
     */
    private String offsetE="";
    private ImageView back;
    /**
     * Accumulates the formatted result lines for the current run; calculateArea clears it in
     * onPreExecute and AreaConverter appends to it.
     */
    private String Areas="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.area);
        initialiseWidget();
    }

    private void initialiseWidget() {
        output=(TextView)findViewById(R.id.output);
        txt_offset=(EditText)findViewById(R.id.txt_offset);
        // The defaults are set before the watchers are attached, so they trigger no watcher and no
        // validation; offsetE keeps its initial empty value for the preset offsets.
        txt_offset.setText("3.50,4.30,6.75,5.25,7.50,8.80,7.90,6.40,4.40,3.25");
        txt_offset.addTextChangedListener(offset);
        txt_base_line=(EditText)findViewById(R.id.txt_base_line);
        txt_base_line.addTextChangedListener(base);
        txt_interval=(EditText)findViewById(R.id.txt_interval);
        txt_interval.setText("15");
        txt_interval.addTextChangedListener(dist);
        simpson=(Button)findViewById(R.id.bt_simpson);
        simpson.setOnClickListener(this);
        trapezoidal=(Button)findViewById(R.id.bt_trapezodal_rule);
        trapezoidal.setOnClickListener(this);
        mid=(Button)findViewById(R.id.bt_mid_ordinate);
        mid.setOnClickListener(this);
        average=(Button)findViewById(R.id.bt_average_ordinate);
        average.setOnClickListener(this);
        back=(ImageView) findViewById(R.id.activity_back);
        back.setOnClickListener(this);
    }
    /**
     * These watchers are created when the activity is constructed, so they already exist when
     * initialiseWidget attaches them in onCreate.
     */
    private final TextWatcher base=new BaseWatcher();
    private final TextWatcher dist=new DistWatcher();
    class BaseWatcher implements TextWatcher{
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String base=txt_base_line.getText().toString().trim();
            String dist=txt_interval.getText().toString().trim();
            // The buttons are disabled first and re-enabled only if the condition below holds, so
            // each edit recomputes their state from scratch.
            average.setEnabled(false);
            average.setBackgroundColor(Color.LTGRAY);
            simpson.setEnabled(false);
            simpson.setBackgroundColor(Color.LTGRAY);
            trapezoidal.setEnabled(false);
            trapezoidal.setBackgroundColor(Color.LTGRAY);
            mid.setEnabled(false);
            mid.setBackgroundColor(Color.LTGRAY);
            // Either a baseline or an interval enables the buttons, provided the last offset check
            // in error found no invalid offset.
            if((!base.isEmpty()||!dist.isEmpty())&&offsetE.isEmpty()){
                average.setEnabled(true);
                average.setBackgroundColor(Color.WHITE);
                simpson.setEnabled(true);
                simpson.setBackgroundColor(Color.WHITE);
                trapezoidal.setEnabled(true);
                trapezoidal.setBackgroundColor(Color.WHITE);
                mid.setEnabled(true);
                mid.setBackgroundColor(Color.WHITE);
            }
                txt_interval.setBackground(getResources().getDrawable(R.drawable.border_blue));
                txt_base_line.setBackground(getResources().getDrawable(R.drawable.border_gray));
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the interval fires DistWatcher; its afterTextChanged then sees an empty
            // interval and leaves the baseline alone, which ends the chain instead of looping.
            if (!txt_base_line.getText().toString().isEmpty()){
                txt_interval.setText("");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    }
    /**
     * Mirrors BaseWatcher with the border colours swapped and the interval clearing the baseline.
     */
    class DistWatcher implements TextWatcher{
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String base=txt_base_line.getText().toString().trim();
            String dist=txt_interval.getText().toString().trim();
            average.setEnabled(false);
            average.setBackgroundColor(Color.LTGRAY);
            simpson.setEnabled(false);
            simpson.setBackgroundColor(Color.LTGRAY);
            trapezoidal.setEnabled(false);
            trapezoidal.setBackgroundColor(Color.LTGRAY);
            mid.setEnabled(false);
            mid.setBackgroundColor(Color.LTGRAY);
            if((!base.isEmpty()||!dist.isEmpty())&&offsetE.isEmpty()){
                average.setEnabled(true);
                average.setBackgroundColor(Color.WHITE);
                simpson.setEnabled(true);
                simpson.setBackgroundColor(Color.WHITE);
                trapezoidal.setEnabled(true);
                trapezoidal.setBackgroundColor(Color.WHITE);
                mid.setEnabled(true);
                mid.setBackgroundColor(Color.WHITE);
            }
            txt_interval.setBackground(getResources().getDrawable(R.drawable.border_gray));
            txt_base_line.setBackground(getResources().getDrawable(R.drawable.border_blue));
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(!txt_interval.getText().toString().isEmpty()){
                txt_base_line.setText("");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    }
    private final TextWatcher offset=new OffsetWatcher();
    class OffsetWatcher implements TextWatcher{

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every offset edit starts a fresh validation task.
            new error().execute();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    }

    /* Validates the offset list; the buttons stay disabled while it is invalid. */
    private class error extends  AsyncTask<Void,String,String>{
        /**
         * Read when the task is constructed inside onTextChanged on the UI thread, so each task
         * checks the text as it stood after that edit.
         */
        String offset=txt_offset.getText().toString().trim();

        @Override
        protected void onPreExecute() {
            // Clearing the flag first keeps an earlier failure from sticking; the buttons stay off
            // until onPostExecute decides.
            offsetE="";
            simpson.setEnabled(false);
            simpson.setBackgroundColor(Color.LTGRAY);
            trapezoidal.setEnabled(false);
            trapezoidal.setBackgroundColor(Color.LTGRAY);
            mid.setEnabled(false);
            mid.setBackgroundColor(Color.LTGRAY);
            average.setEnabled(false);
            average.setBackgroundColor(Color.LTGRAY);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            if(!offset.isEmpty()){
                String [] offsetA=offset.split(",");
                for(int i=0;i<offsetA.length;i++){
                    // Each piece must look like 3.50 or -2. Pieces are not trimmed, so "3.50,
                    // 4.30" fails on the space, and ".5", "5." or the empty piece from ",," also
                    // fail; a trailing comma passes because split drops trailing empty strings.
                    if(!offsetA[i].matches("-?\\d+(\\.\\d+)?")){
                        offsetE="offset";
                        break;
                    }
                }
            }else{
                offsetE="offset";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Re-enables on valid offsets alone, without the baseline-or-interval check the other
            // two watchers apply.
            if(offsetE.isEmpty()){
                simpson.setEnabled(true);
                simpson.setBackgroundColor(Color.WHITE);
                trapezoidal.setEnabled(true);
                trapezoidal.setBackgroundColor(Color.WHITE);
                mid.setEnabled(true);
                mid.setBackgroundColor(Color.WHITE);
                average.setEnabled(true);
                average.setBackgroundColor(Color.WHITE);
            }
            super.onPostExecute(s);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_simpson:
                whichButton=SIMPSON;
                new calculateArea().execute();
                break;
            case R.id.bt_trapezodal_rule:
                whichButton=TRAPEZOILDAL;
                new calculateArea().execute();
                break;
            case R.id.bt_mid_ordinate:
                whichButton=MID_ORDINATE;
                new calculateArea().execute();
                break;
            case R.id.bt_average_ordinate:
                whichButton=AVERAGE_ORDINATE;
                new calculateArea().execute();
                break;
            case R.id.activity_back:
                onBackPressed();
                break;
        }
    }
    /**
     * Runs the rule chosen in whichButton in the background and streams each converted unit to
     * output through publishProgress.
     */
    private class calculateArea extends AsyncTask<Void,Integer,String>{

        /**
         * A new dialog comes with each task; it is not cancelable, so the user waits until the
         * first unit line appears or the task ends.
         */
        private ProgressDialog progres=new ProgressDialog(Area.this);

        String error;
        @Override
        protected void onPreExecute() {
            progres.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progres.setCancelable(false);
            progres.show();
            error="";
            Areas="";
            output.setText("");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            try{
                // error was just reset, so this branch always runs. A parse failure, such as an
                // empty or non-numeric baseline or interval, throws before AreaConverter, keeps
                // the message in error and publishes nothing, so output stays empty.
                if(error.isEmpty()){
                    if(whichButton.equals(SIMPSON))
                        AreaConverter(SIMPSON());
                    else if(whichButton.equals(TRAPEZOILDAL))
                        AreaConverter(TRAPEZOILDAL());
                    else if(whichButton.equals(MID_ORDINATE))
                        AreaConverter(MID_ORDINATE());
                    else if(whichButton.equals(AVERAGE_ORDINATE))
                        AreaConverter(AVERAGE_ORDINATE());
                }
            }catch (Exception e){
                error=e.getMessage();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Each update replaces the text with all of Areas so far, so the list grows one line
            // per unit; dismissing again after the first update has no further effect.
            progres.dismiss();
            output.setText(Areas);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progres.dismiss();
        }
        /**
         * Converts val to each unit. For val 813.375 the first lines are "813.375m²" and
         * "8755.075ft²"; the value and unit name are joined with no space.
         */
        private void AreaConverter(double val){
                String[] units={"m²","ft²","square mile","square rod","yd²","acre","ha","rood"};
                // The factors line up by index with the unit names in units and multiply a value
                // taken as square metres (factor 1 for m²). Both arrays must keep the same length
                // and order.
                double[] factors={1,10.76391041671,3.861021585425e-7,0.0395368610347,1.195990046301,0.0002471053814,0.0001,0.0009884215258};
                for(int i=0;i<factors.length;i++){
                    try {
                        // The 50 ms pause per unit spaces the eight updates about 400 ms apart in
                        // total.
                        Thread.sleep(50);
                        DecimalFormat format=new DecimalFormat("0.###");
                        // Rounding DOWN truncates to three decimals: 0.02471053814 becomes
                        // "0.024", and anything under 0.001 shows as "0".
                        format.setRoundingMode(RoundingMode.DOWN);
                        String valE=format.format((factors[i]*val));
                        Areas=Areas+new StringBuffer().append(new StringBuffer().append(valE).append(units[i]).toString()).append("\n").toString();
                        publishProgress(new Integer(i));
                    } catch (Exception e) {

                    }
            }
        }
        /**
         * h is one third of the strip width, taken from the interval or from the baseline split
         * into offset-count minus one strips. Defaults (ten offsets, interval 15) give 813.375
         * through the even-count branch.
         */
        private double SIMPSON(){
            String[] offset=txt_offset.getText().toString().trim().split(",");
            double oddSum=0,evenSum=0;
            String base=txt_base_line.getText().toString().trim();
            String dist=txt_interval.getText().toString();
            double h=0;
            if(dist.isEmpty()){
                double b=(new Double(base));
                double c=(double)(offset.length-1);
                h=(b/c)/3;
            }else {
                h=(new Double(dist))/3;
            }
            /* even number of offsets: Simpson's rule on all but the last strip, trapezoid on the last */
            if(offset.length%2==0){
                // Covers the interior ordinates of offsets 0 to n-2 only. (i+1)%2==0 picks odd i,
                // which takes weight 4 through evenSum, while even i takes weight 2 through
                // oddSum.
                for(int i=1;i<offset.length-2;i++){
                    double off=(new Double(offset[i]));
                    if((i+1)%2==0){
                        evenSum=evenSum+off;
                    }else {
                        oddSum=oddSum+off;
                    }
                }
                /*get the last offset*/
                double secondT=(new Double(offset[offset.length-1]));
                /*get the second to last offset*/
                double firstT=(new Double(offset[offset.length-2]));
                // h*3 restores the full strip width for the last-strip trapezoid; with the
                // defaults this is (3.25+4.40)/2*15 = 57.375.
                double trap=((secondT+firstT)/2)*(h*3);
                // With only two offsets the Simpson part is zero and the trapezoid alone is the
                // area. With the defaults, 5*(3.50+2*22.15+4*24.75+4.40) = 756, for a total of
                // 813.375.
                double simp=offset.length>2?(h*((new Double(offset[0]))+(2*oddSum)+(4*evenSum)+(new Double(offset[offset.length-2])))):0;
                return (trap+simp);
            }else{
                // With an odd count the strips pair up exactly, so the plain Simpson sum over all
                // offsets applies.
                for(int i=1;i<offset.length-1;i++){
                    double off=(new Double(offset[i]));
                    if((i+1)%2==0){
                        evenSum=evenSum+off;
                    }else {
                        oddSum=oddSum+off;
                    }
                }
                return h*(new Double(offset[0])+(2*oddSum)+(4*evenSum)+(new Double(offset[offset.length-1])));
            }
        }
        /**
         * h is half the strip width, and the area is h times first plus twice the interior plus
         * last. Defaults give 7.5*(3.50+2*51.30+3.25) = 820.125.
         */
        private double TRAPEZOILDAL(){
            double sum=0,h=0;
            String[] offset=txt_offset.getText().toString().split(",");
            String dist=txt_interval.getText().toString();
            String base=txt_base_line.getText().toString().trim();
            if(dist.isEmpty()){
                double b=(new Double(base));
                double c=(double)(offset.length-1);
                h=(b/c)/2;
            }else {
                h=(new Double(dist))/2;
            }
            for(int i=1;i<offset.length-1;i++){
                sum=sum+(new Double(offset[i]));
            }
            return h*(new Double(offset[0])+(2*sum)+(new Double(offset[offset.length-1])));
        }
        /**
         * Here the interval takes priority over the baseline, the reverse of AVERAGE_ORDINATE. The
         * area is the mean of the strip midpoints times the total length L.
         */
        private double MID_ORDINATE(){
            double L=0,sum=0;
            String[] offset=txt_offset.getText().toString().split(",");
            String dist=txt_interval.getText().toString();
            String base=txt_base_line.getText().toString().trim();
            if(!dist.isEmpty()){
                L=(new Double(dist))*(offset.length-1);
            }else {
                L=(new Double(base));
            }
            double[] offLength=new double[offset.length-1];
            for(int i=0;i<offset.length-1;i++){
                offLength[i]=(new Double(offset[i]))+(new Double(offset[i+1]));
                sum=sum+(offLength[i]/2);
            }
            // With equal strips this equals the trapezoidal result: the defaults give 54.675/9*135
            // = 820.125.
            return (sum/(offset.length-1))*L;
        }
        /**
         * The mean of all offsets times L, with the baseline checked first. Defaults give
         * 58.05/10*(15*9) = 783.675.
         */
        private double AVERAGE_ORDINATE(){
            double L=0,sum=0;
            String[] offset=txt_offset.getText().toString().split(",");
            String dist=txt_interval.getText().toString();
            String base=txt_base_line.getText().toString().trim();
            if(!base.isEmpty()){
                L=(new Double(base));
            }else {
                L=(new Double(dist))*(offset.length-1);
            }
            for(int i=0;i<offset.length;i++){
                sum=sum+(new Double(offset[i]));
            }
            return (sum/offset.length)*L;
        }

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the zoom animations replace the default transition when the
        // activity finishes.
        overridePendingTransition(R.anim.zoom_in1, R.anim.zoom_out1);
    }
}

/*
 * Activity that shows the lines of the internal file named by Const.internal as a one-column list,
 * with a heading picked from that file name. recentTextList reads the file line by line from the
 * app's files directory, and recent_adapter handles opening or removing entries. The back arrow
 * and system back both close it with a slide animation.
 */
package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class recent extends Activity {

    String b=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_layout);

        getRecentList();
    }

    private void getRecentList()
    {
        RecyclerView rv = (RecyclerView) findViewById(R.id.recentList);
        // A grid with one column lays the rows out like a vertical list.
        rv.setLayoutManager(new GridLayoutManager(this, 1));
        rv.setHasFixedSize(true);
        recent_adapter adapter = new recent_adapter(this, recentTextList(Const.internal));
        rv.setAdapter(adapter);
        TextView tv = (TextView)findViewById(R.id.tv);
        // The heading follows the four known input file names; any other name keeps the layout's
        // own text.
        if (Const.internal.equals("vlon_survey_back_input.txt"))
        {
            tv.setText("Back computation input");
        }else if (Const.internal.equals("vlon_survey_fb_input.txt"))
        {
            tv.setText("Forward computation input");
        }else if (Const.internal.equals("vlon_survey_p_input.txt"))
        {
            tv.setText("Profile leveling input");
        }else if (Const.internal.equals("vlon_survey_c_input.txt"))
        {
            tv.setText("Cross section leveling input");
        }
        final ImageView back_activity = (ImageView) findViewById(R.id.activity_back);
        back_activity.setOnClickListener(new BackClickListener());
    }

    /**
     * Returns an empty list when the file is missing; a read error part-way keeps the lines read
     * so far. Bytes are decoded with the platform default charset.
     */
    public ArrayList<String> recentTextList(String fileName)
    {
        ArrayList<String> textlist = new ArrayList<>();
        String textResult=null;
        try {
            File fl = new File(getFilesDir(), fileName);
            if(fl.exists()){
                FileInputStream fin = null;
                try{
                    fin = new FileInputStream(fl);
                    DataInputStream dis = new DataInputStream(fin);
                    BufferedReader br = new BufferedReader(new InputStreamReader(dis));
                    while ((textResult= br.readLine())!=null){
                        textlist.add(textResult);
                    }
                }catch(IOException e){
                }finally{
                    if (fin != null) {
                        try { fin.close(); } catch (IOException e) {}
                    }
                }

            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return textlist;
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v)
        {
            onBackPressed();
        }
    }

    /**
     * Every exit, arrow or system back, finishes and then plays the slide-out animation.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);

    }

}

/*
 * RecyclerView row holder that looks up a row's text, image and layout views by id once, when it
 * is created. An adapter can then rebind the row without searching the view tree again.
 */
package pelraro.survey.survey_soft;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class gps_adapter_view extends RecyclerView.ViewHolder{
    public TextView tra,stn;
    public TextView east,north;
    public TextView sat,acc;
    public LinearLayout lgps,lgps1;
    public RelativeLayout l;
    public ImageView delete;

    public gps_adapter_view(View v) {
        // Each lookup returns null if the inflated row layout has no view with that id, and the
        // field then stays null.
        super(v);
        //text views
        tra = (TextView)v.findViewById(R.id.gps_plot_traverse);
        sat = (TextView) v.findViewById(R.id.gps_sat_Ac);
        acc = (TextView) v.findViewById(R.id.gps_Ac);
        stn = (TextView) v.findViewById(R.id.gps_plot_stn);

        //delete button
        delete = (ImageView) v.findViewById(R.id.delete);

        //coordinates
        east = (TextView) v.findViewById(R.id.gps_row_East);
        north = (TextView) v.findViewById(R.id.gps_row_North);

        //layout views
        lgps = (LinearLayout) v.findViewById(R.id.lgps);
        lgps1 = (LinearLayout) v.findViewById(R.id.lgps1);
        l = (RelativeLayout) v.findViewById(R.id.l);
    }
}

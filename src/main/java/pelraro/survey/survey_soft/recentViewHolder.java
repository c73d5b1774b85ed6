/*
 * Row holder for the recent list that keeps the entry's text view and its remove icon.
 */
package pelraro.survey.survey_soft;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class recentViewHolder  extends RecyclerView.ViewHolder{
        public ImageView remove;
        public TextView tv;

    public recentViewHolder(View itemView) {
        super(itemView);
        tv = (TextView)itemView.findViewById(R.id.tv);
        remove = (ImageView)itemView.findViewById(R.id.remove);
    }
}

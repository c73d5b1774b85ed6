/*
 * RecyclerView adapter over the recent file entries, letting the user reopen or remove one.
 * Opening moves the entry to the front and finishes with result Const.INTENT_RECENT, carrying the
 * reordered list under "recent_file". Removing takes the entry out of the shared list, rewrites
 * the Const.internal file in the background and sets the same result without finishing. The last
 * remaining entry can't be removed, and removing the first one asks for confirmation.
 */
package pelraro.survey.survey_soft;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class recent_adapter  extends RecyclerView.Adapter<recentViewHolder>{
    private Activity context;
    /**
     * The same list object the activity passed in; every edit is made in place and sent back whole
     * in the result.
     */
    private ArrayList<String> openList;
    private AlertDialog alertDialog;
    public recent_adapter(Activity context, ArrayList<String> recentList) {
        this.context = context;
        this.openList = recentList;
    }

    @Override
    public recentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.recent_row_view, parent, false);
        return new recentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(recentViewHolder holder, int position) {
        try {
            holder.tv.setText(openList.get(position));
            // Listeners keep the position from bind time; notifyItemRangeChanged after a removal
            // rebinds later rows so their positions stay current.
            holder.tv.setOnClickListener(new OpenItemListener(position));
            holder.remove.setOnClickListener(new RemoveClickListener(position));
        } catch (Exception e) {
            holder.tv.setText("");
            holder.tv.setOnClickListener(null);
            holder.remove.setOnClickListener(null);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {

        return openList.size();
    }

    class OpenItemListener implements View.OnClickListener {
        private final int position;
        OpenItemListener(int position){ this.position = position; }

        @Override
        public void onClick(View v) {
            String fl;
            // Moves the clicked entry to index 0: in [a, b, c], clicking c gives [c, a, b].
            // Removal is by value, so the first equal string goes.
            fl = openList.get(position);
            openList.remove(openList.get(position));
            openList.add(0, fl);
            Intent theIntent = new Intent();
            theIntent.putStringArrayListExtra("recent_file", openList);
            context.setResult(Const.INTENT_RECENT,theIntent);
            context.finish();
            context.overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        }
    }

    class RemoveClickListener implements View.OnClickListener {
        private final int position;
        RemoveClickListener(int position){ this.position = position; }
        @Override
        public void onClick(View v) {
            // At least one entry must stay; index 0 needs confirmation because, as the dialog
            // says, the second file replaces it in the input activity.
            if(openList.size()==1)
            {
                Toast.makeText(context, "You cannot remove all the files.",Toast.LENGTH_LONG).show();
            }else if (position == 0)
            {
                dlg(position);
            }else
            {
                new save(position).execute();
            }
        }
    }
    /**
     * Removes the entry on the UI thread in onPreExecute and takes a copy, then writes that copy
     * in the background so later edits don't change what is written.
     */
    private class save extends AsyncTask<Void, Void, Void> {
        ProgressDialog progress = new ProgressDialog(context);
        int position;
        ArrayList<String> lines;
        save(int pos){
            position = pos;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("Removing...");
            progress.setCancelable(true);
            progress.show();
            // Removes by value, so with duplicate lines the first equal one goes.
            openList.remove(openList.get(position));
            // Later rows move up by one, so they are rebound to refresh the positions their
            // listeners hold.
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, getItemCount());
            lines = new ArrayList<String>(openList);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The whole file is rewritten, one entry per line, trimmed so it has no trailing
            // newline.
            StringBuilder sb = new StringBuilder();
            for (String s : lines) {
                sb.append(s + "\n");
            }
            
            // Writes to Const.internal in the app files directory, the file recent.recentTextList
            // reads; [a, b] is written as "a\nb".
            new object().WriteFile(new File(context.getFilesDir(), Const.internal), sb.toString().trim() );
                    return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress.dismiss();
            // The result is set while the activity stays open, so each later removal sets it again
            // before the user leaves.
            Intent theIntent = new Intent();
            theIntent.putStringArrayListExtra("recent_file", openList);
            context.setResult(Const.INTENT_RECENT,theIntent);
            Toast.makeText(context, "Removed", Toast.LENGTH_SHORT).show();

        }

    }
    /**
     * Closes the dialog and leaves the list unchanged.
     */
    class CancelRemoveListener implements DialogInterface.OnClickListener{
        public void onClick(DialogInterface dialog, int id) {
            alertDialog.dismiss();

        }
    }

    class ConfirmRemoveListener implements DialogInterface.OnClickListener{
        private final int position;
        ConfirmRemoveListener(int position){ this.position = position; }
        public void onClick(DialogInterface dialog, int id) {
            alertDialog.dismiss();
            new save(position).execute();
        }
    }

    /**
     * Stores the dialog in the alertDialog field so both button listeners can dismiss it.
     */
    private void dlg(int position)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage("Do you want to remove the current file? Removing this file will be replaced by the second file in the input activity.")
                .setCancelable(true)
                .setPositiveButton("Yes", new ConfirmRemoveListener(position))
                .setNegativeButton("No", new CancelRemoveListener());
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}

/*
 * Shows one saved notification: it looks up a saved record by the position passed in the intent,
 * downloads the page that record points to, and lists that notification's content.
 * getDataFromWebForView splits the record into fields and queues a Volley GET. LoadListener stores
 * the response in the shared text field and starts the initialise task, which converts the page to
 * plain text and cuts out this notification's section. initialise splits that section into a title
 * and IMAGE, TEXT and VIDEO items, and the adapter shows them as rows. Once parsing succeeds,
 * flagAsOld marks the record as read in Const.webSavedList and sets a result for the calling
 * activity.
 */
package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.io.File;
import java.util.ArrayList;

public class notification_view extends Activity {
    /**
     * Backs the adapter. It is replaced in onPreExecute and filled only on the UI thread, in
     * onProgressUpdate.
     */
    ArrayList<notification_view_model> items;
    adapter adapter;
    /**
     * Field 1 of the saved record. It stays empty if reading the record fails.
     */
    String url = "";
    /**
     * Holds the raw response at first; doInBackground then replaces it with the plain-text section
     * for this notification.
     */
    String text = "";
    RecyclerView rv;
    TextView tvname,tvdate;
    String date = "";
    /**
     * Index into Const.webSavedList, taken from the intent extra.
     */
    int pos;
    ProgressBar progressBar;
    RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_view);
        // Any exception thrown while setting up the request is shown as a toast.
        try{
            getDataFromWebForView();
        }catch (Exception ex){showToast(ex.getMessage());}
    }
    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads when the activity ends.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
    private void showToast(String message){
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
    /**
     * Shows the spinner, reads this activity's record and queues a GET for its URL. The response
     * goes to LoadListener and any failure goes to ErrorListener.
     */
    private void getDataFromWebForView() {
         progressBar=(ProgressBar)findViewById(R.id.lcomment);
        progressBar.setVisibility(View.VISIBLE);

            try {
         Thread.sleep(1000);
            // The extra holds the position as a decimal string, and surrounding spaces are
            // trimmed. If this block fails, url, date and pos keep their earlier values and the
            // request is still queued with that url.
            String posit =getIntent().getStringExtra("notification_view");
            this.pos = new Integer(posit.trim());
        String saved = Const.webSavedList.get(pos);

        String[] arr = saved.split("VLONNDENDIVINZXYZRTVLONN");
        this.url = arr[1].trim();
        this.date = arr[4];
            }catch (Exception ex){
            }
        StringRequest sr = new StringRequest(StringRequest.Method.GET, url,new LoadListener(), new ErrorListener());
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(sr);
    }
    class ErrorListener implements Response.ErrorListener
    {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The toast text is Volley's error message, which can be null.
            showToast(volleyError.getMessage());
        }
    }
    class LoadListener implements Response.Listener<String>
    {
        @Override
        public void onResponse(String s) {
            try{
                // Keeps the raw body in the activity's shared field so the background task can
                // read it.
                text = s;
                new initialise().execute();
            }catch (Exception ex){ex.printStackTrace();}
        }
    }
    /**
     * Parses the page off the UI thread. Items go into the parsed buffer from the background
     * thread and are moved into items on the UI thread; both sides lock on parsed.
     */
    private class initialise extends AsyncTask<String, String, String> {
        /**
         * These url and date fields hide the activity's fields of the same names. flagAsOld sets
         * them, and onPostExecute shows this date.
         */
        String url,date,marker;
        String title="",suggestion="",body="";
        final ArrayList<notification_view_model> parsed = new ArrayList<>();
        private void addParsed(notification_view_model m) {
            synchronized (parsed) { parsed.add(m); }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tvname = (TextView) findViewById(R.id.comment);
            tvdate=(TextView) findViewById(R.id.status_bar_latest_event_content);
            items = new ArrayList<>();
            adapter = new adapter(notification_view.this, items);
            rv = (RecyclerView) findViewById(R.id.body);
            LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
            rv.setLayoutManager(llm);
            rv.setAdapter(adapter);
        }
        protected String doInBackground(String... aurl) {
         try{
             // The marker is the fixed prefix plus field 0 of the saved record, trimmed (records
             // read back from the saved file keep the line breaks around them). The text after the
             // first occurrence of the marker, up to any second occurrence, is this notification's
             // section.
             marker =new StringBuffer().append("VOTAPAGESURVEYSOFTSECTION").append(Const.webSavedList.get(pos).split("VLONNDENDIVINZXYZRTVLONN")[0].trim()).toString();
             // fromHtml removes the markup and decodes entities, so the markers can be found in
             // the visible text.
             text = (Html.fromHtml(text)).toString().trim();
             if(text.contains(marker))
             {
                 // If the marker is the last thing in the text, split drops the empty remainder.
                 // Index 1 then throws, and the exception's message comes back as the error.
                 text = text.split(marker)[1];
                 //if this data contains image or text or video then split
                 if(text.contains("VLONNDENDIVINZXYZRTVLONN"))
                 {
                     int x = -1;
                     // Segment 0 is the title and each later segment is one tagged item. For
                     // example, "Title SEP IMAGE /sd/a.jpg SEP TEXT aVLNEWVLb" gives the title
                     // "Title", an image item "/sd/a.jpg" and a text item "a\nb". A section with
                     // no separator adds no items and leaves the title empty.
                     String[] segments = text.split("VLONNDENDIVINZXYZRTVLONN");
                     for(String segment:segments)
                     {
                         x++;
                         if(x==0)
                        {  title = segment.toString().trim();  }
                         else{
                          String n = segment.toString().trim();
                                 if(n.startsWith("IMAGE"))
                                 {

                                     // The 5-character IMAGE tag is cut from the trimmed
                                     // segment, and the rest is the image path or URL.
                                     addParsed(new notification_view_model("",n.substring(5).trim(),""));
                                 }
                                 if(n.startsWith("TEXT"))
                                 {
                                     // The 4-character TEXT tag is cut off. Each VLNEWVL inside
                                     // the text marks a line break.
                                     String bodyText = n.substring(4).trim();
                                     if(bodyText.contains("VLNEWVL"))
                                     {
                                         StringBuilder sb = new StringBuilder();
                                         String[] splitted = bodyText.split("VLNEWVL");
                                         for(String splt:splitted)
                                         {
                                             sb.append(new StringBuffer().append(splt).append("\n").toString());
                                         }
                                         // The final trim removes the newline added after the last
                                         // piece.
                                         bodyText = sb.toString().trim();
                                     }
                                     addParsed(new notification_view_model(bodyText,"",""));
                                 }
                             if(n.startsWith("VIDEO"))
                             {
                             // After the 5-character VIDEO tag come two parts split by the video
                             // separator. Part 0 is stored as the video and part 1 as the image,
                             // which becomes the row's thumbnail. If the separator is missing,
                             // splt[1] throws and the parse ends with that error.
                             String n1 = n.substring(5);
                                 String[] splt =  n1.split("VLONNDENVIDEOINZXYZRTVLONN");
                              addParsed(new notification_view_model("",splt[1].trim(),splt[0].trim()));
                             }
                             // Called once for each non-title segment, including segments with an
                             // unknown tag, which add nothing. One update can move several
                             // buffered items or none.
                             publishProgress();
                     }
                    }
                 }
             }
             else
             {
                 // The page has no section for this record. The error is toasted and the record is
                 // not marked old.
                 return "error";
             }
             // Reached only after every segment has been parsed.
             flagAsOld();
         }catch (Exception e) {
        return e.getMessage();
         }
            return null;
        }

        /**
         * Runs on the background thread. It reads the record again, sets this task's url and date,
         * and, if field 3 is "new", rebuilds the record from fields 0 to 4 with "old" in place of
         * field 3. The new record is handed to Const.fetchurl together with its index and the list
         * size. Const.notificationCountInput goes down only for the category "BACK COMPUTATION",
         * and the result code Const.INTENT_NOTIFICATION is set for the caller.
         */
        private void flagAsOld()
        {
            marker = Const.webSavedList.get(pos);
            String[] arr = marker.split("VLONNDENDIVINZXYZRTVLONN");
                this.url = arr[1].trim();
                this.date = arr[4];
            if(arr[3].equals("new"))
            {
                Const.webSavedList.set(pos,new StringBuffer()
                        .append(arr[0]).append("VLONNDENDIVINZXYZRTVLONN")
                        .append(arr[1]).append("VLONNDENDIVINZXYZRTVLONN")
                        .append(arr[2]).append("VLONNDENDIVINZXYZRTVLONN")
                        .append("old").append("VLONNDENDIVINZXYZRTVLONN")
                        .append(arr[4]).toString());
                Const.fetchurl.WriteWebSavedListFile(pos,Const.webSavedList.get(pos),Const.webSavedList.size());
                if(arr[2].equals("BACK COMPUTATION"))Const.notificationCountInput-=1;
                Intent intent=new Intent();
               setResult(Const.INTENT_NOTIFICATION,intent);

            }
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // The buffer is drained under the lock, so items added while the drain runs stay for
            // the next update.
            synchronized (parsed) {
                items.addAll(parsed);
                parsed.clear();
            }
            adapter.notifyDataSetChanged();
        }
        protected void onPostExecute(String error) {
            super.onPostExecute(error);
            // The spinner is hidden on success and on error alike.
            progressBar.setVisibility(View.GONE);
            if(error!=null)showToast(error);
            else{
                try{
                // The title comes from segment 0 and the date from field 4 of the record, set in
                // flagAsOld.
                tvname.setText(title);
                tvdate.setText(date);
                }catch (Exception ex){showToast(ex.getMessage());}

                showToast("successfully loaded");}
        }

        /**
         * Adds no behaviour beyond its base Glide target.
         */
        class ImageReadyTarget extends GlideDrawableImageViewTarget {
            ImageReadyTarget(ImageView view) {
                super(view);
            }
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation animation) {
                super.onResourceReady(resource, animation);
            }
        }
    }
    /**
     * Holds one row's views. A row can show text, an image and a play button, plus its own loading
     * spinner.
     */
    private class viewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progress;
        public ImageView play;
        public TextView tvbody;
        public ImageView img;
        public viewHolder(View itemView)
        {
            super(itemView);
            play = (ImageView) itemView.findViewById(R.id.play);
            img = (ImageView) itemView.findViewById(R.id.path);
            tvbody = (TextView) itemView.findViewById(R.id.tv);progress = (ProgressBar) itemView.findViewById(R.id.lcomment);
        }
    }
    /**
     * Turns each notification_view_model into a row. Each row shows only the views whose matching
     * field is non-empty.
     */
    public class adapter extends RecyclerView.Adapter {
            private Activity context;
            private ArrayList<notification_view_model> list;
            public adapter(Activity context, ArrayList<notification_view_model> list) {
                this.context = context;
                this.list = list;
            }

            public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new viewHolder(
                        LayoutInflater.from(context).inflate(R.layout.notification_view_row, parent, false));
            }

            private void bindImage(final viewHolder holder, final notification_view_model viewModel) {
        String url = viewModel.getImage();
        holder.progress.setVisibility(View.VISIBLE);
        //url path
        if (url.startsWith("https://")) {
            // load the thumbnail
            Glide
                    .with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new HolderImageTarget(holder.img, holder));
        } else {
            //load file on sdcard
            url = Uri.fromFile(new File(viewModel.getImage())).toString();
            Glide
                    .with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new HolderImageTarget(holder.img, holder));
        }
    }
            /**
             * Rows are recycled, so every view is hidden first and then shown again for each
             * non-empty field. A video item shows the image view with its thumbnail and the play
             * button; a text item shows only the text. Any exception is toasted.
             */
            public void onBindViewHolder(final viewHolder holder, int position) {
                try {
                    notification_view_model viewModel = list.get(position);
                    holder.tvbody.setVisibility(View.GONE);
                    holder.img.setVisibility(View.GONE);
                    holder.play.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.GONE);
                    if(!viewModel.getText().isEmpty()) {
                       visible(holder,0);
                        holder.tvbody.setText(viewModel.getText());
                    }
                   if (!viewModel.getImage().isEmpty()) {
                       visible(holder,1);
                        bindImage(holder, viewModel);
                        holder.img.setOnClickListener(new ImageClickListener());
                   }
                    if (!viewModel.getVideo().isEmpty()) {
                        visible(holder,2);
                        bindImage(holder, viewModel);
                        holder.play.setOnClickListener(new VideoClickListener(viewModel));
                    }

                } catch (Exception e) {
                    Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The adapter uses the raw type, so RecyclerView calls this overload, and the cast
                // passes the call to the typed one.
                onBindViewHolder((viewHolder) holder, position);
            }
            public int getItemCount() {
                return this.list.size();
            }

    /**
     * Hides the row's spinner once Glide delivers the image.
     */
    class HolderImageTarget extends GlideDrawableImageViewTarget {
        HolderImageTarget(ImageView view, viewHolder holder) {
            super(view);
            this.holder = holder;
        }

        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation animation) {
            super.onResourceReady(resource, animation);
            holder.progress.setVisibility(View.GONE);
        }

        private final viewHolder holder;
    }
  /**
   * Asks Glide to decode images as 32-bit ARGB_8888 instead of its default format. It registers no
   * extra components.
   */
  public class GlideConfiguration implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // nothing goes here
    }
}
        /**
         * Adds no behaviour beyond its base Glide target.
         */
        class ThumbnailTarget extends GlideDrawableImageViewTarget {
    ThumbnailTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation animation) {
        super.onResourceReady(resource, animation);
    }
        }
    /**
     * Opens videoplayer and passes the item's video value under the extra key "notification_view".
     */
    class VideoClickListener implements View.OnClickListener {
        VideoClickListener(notification_view_model viewModel) {
            this.viewModel = viewModel;
        }
        @Override
        public void onClick(View v) {
            try{
                Intent intent=new Intent(context,
                        videoplayer.class);
                intent.putExtra("notification_view",viewModel.getVideo());
                context.startActivity(intent);

            }catch (Exception e){
                    Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
                }
        }
        private final notification_view_model viewModel;
    }
    /**
     * Index 0 shows the text, 1 the image and 2 the play button. Any other index changes nothing.
     */
    private void visible(viewHolder holder,int index)
        {
            switch (index)
            {
                case 0:
                    holder.tvbody.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.img.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.play.setVisibility(View.VISIBLE);
                    break;
            }
        }
    //click listeners
    class PlaceholderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }
    class ImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try{
                // The shown image goes to imageViewer through Const.bitmap.
                Drawable d=((ImageView) v).getDrawable();
                // The bitmap takes the drawable's intrinsic size. A drawable with no intrinsic
                // size, or no drawable at all, makes this throw, and the error is toasted.
                Const.bitmap=Bitmap.createBitmap(d.getIntrinsicWidth(),d.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
                d.draw(new Canvas(Const.bitmap));
                context.startActivity(new Intent(context,imageViewer.class));
            }catch (Exception e){
                Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
            }
        }
    }
    }
    /**
     * One row's content. A text item has only text; an image item has only image; a video item has
     * video plus image, where image holds the thumbnail.
     */
    private class notification_view_model
    {
        private String text;
        private String image;
        private String video;
        notification_view_model(String text,String image,String video)
        {
            this.text = text;
            this.image = image;
            this.video = video;
        }

        public String getText() {
            return text;
        }

        public String getVideo() {
            return video;
        }

        public String getImage() {
            return image;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public void setImage(String image) {
            this.image = image;
        }

        /**
         * Sets the text field, which is what getText returns.
         */
        public void setBody(String text) {
            this.text = text;
        }
    }
    /**
     * Holds four strings, path, name, body and date, each with a getter and a setter.
     */
    public class model
    {
        private String path,name,body,date;
        public model(String path,String name,String body,String date)
        {
            this.path = path;
            this.name = name;
            this.body = body;
            this.date = date;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}

/*
 * Activity that lets the user browse folders from a start folder and pick one file whose path ends
 * with a given suffix, then returns that file's absolute path to the caller. onCreate reads a stop
 * folder, a start folder and the suffix from the "pickfile" intent extra, seeds the Nav stack with
 * the start folder's ancestors, and starts a FileLists task. Each FileLists run lists f off the UI
 * thread, puts folders before files, then on the UI thread swaps in new name, detail, img and
 * subtitles lists and a new Adapters. Entering a folder pushes its path onto Nav and the list's
 * scroll state onto stateList. Going up pops Nav and, through the back flag, restores the last
 * saved scroll state.
 */
package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class pickfile extends Activity {
    /**
     * Folder being listed; each click, up step or storage jump replaces it before a FileLists run
     * reads it.
     */
    private File f;
    /**
     * Raw result of the last listFiles call, written by the background task.
     */
    File[] files;
    private object obj;
    TextView Path;
    private String ext;
    /**
     * Folder that File_listback will not go above on API 29 and above.
     */
    private File stopFolder;
    /**
     * Parallel per-row lists replaced by each finished FileLists run; index i in each one
     * describes the same row.
     */
    private List<String> name;
    private List<String> detail;
    private List<Bitmap> img;
    private List<String> subtitles;
    /**
     * Stack of absolute paths whose last entry is the folder on screen; entries seeded in onCreate
     * end with a slash, pushed ones do not.
     */
    ArrayList<String> Nav;
    /**
     * Scroll states saved when a folder is entered, popped last-in first-out when going back.
     */
    private List<Parcelable> stateList;
    /**
     * True when the pending listing comes from going up, so onPostExecute restores a saved scroll
     * state.
     */
    private boolean back = false;
    private ListView lv;
    private Adapters adapter;
    /**
     * Start folder path from the intent, reused by the storage button to jump back there.
     */
    String str;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.pickfile);
            lv = (ListView) findViewById(R.id.lv);
            lv.setFastScrollEnabled(true);
            obj = new object();
            obj.initialise(this);
            Nav = new ArrayList<>();
            stateList = new ArrayList<>();
            final LinearLayout back_to_mainbrowse = (LinearLayout) findViewById(R.id.arrow_listback);
            RelativeLayout btnStorage = (RelativeLayout) findViewById(R.id.internal_storage);
            final ImageView back_activity = (ImageView) findViewById(R.id.activity_back);
            back_activity.setOnClickListener(new BackClickListener());
            Path = (TextView) findViewById(R.id.path);
            Path.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            Path.setSingleLine(true);
            Path.setSelected(true);
            back_to_mainbrowse.setOnClickListener(new UpClickListener());
            btnStorage.setOnClickListener(new StorageClickListener());

            lv.setOnItemClickListener(new ItemClickListener());

            // The extra must hold at least three strings: stop folder, start folder and file-name
            // suffix; a missing or short array throws and ends in the catch toast.
            String[] array = getIntent().getStringArrayExtra("pickfile");
            stopFolder = new File(array[0]);
            str = array[1];
            f = new File(array[1]);
            ext = array[2];
            // Creates the start folder and any missing parents so the first listing has a folder
            // to read.
            if (!(f.exists())) {
                f.mkdirs();
            }
            // Seeds Nav with each ancestor prefix; for /a/b the split gives "", "a", "b", so Nav
            // becomes "/", "/a/", "/a/b/".
            String[] parts = f.getAbsolutePath().split("/");
            String accumulation = "";
            for (int i = 0; i < parts.length; i++) {
                accumulation = accumulation + parts[i] + "/";
                Nav.add(accumulation);
            }
            new FileLists().execute();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * List adapter over parallel name, details and image lists; row i reads index i of each, and
     * getCount uses name, so the other two lists must be at least as long.
     */
    public class Adapters extends BaseAdapter
    {
        private Activity mContext;
        private List<String> name;
        private List<String> detail;

        private List<Bitmap> img;
        private int selectedIndex = -1;
        private LayoutInflater mLayoutInflater = null;

        public Adapters(Activity context, List<String> name, List<String> details, List<Bitmap> img)
        {
            this.mContext = context;
            this.name = name;
            this.detail = details;
            this.img = img;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return name.size();
        }

        @Override
        public Object getItem(int position) {
            return name.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectedIndex(int ind)
        {
            selectedIndex = ind;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row and its tagged holder when given one; a new row is inflated
            // and tagged only when convertView is null.
            View v = convertView;
            CompleteListViewHolder cv = null;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.row_main_browse, null);
                cv = new CompleteListViewHolder(v);
                v.setTag(cv);
            } else {
                cv = (CompleteListViewHolder) v.getTag();
            }
            cv.tvname.setText(name.get(position));
            cv.tvdetails.setText(detail.get(position));
            cv.tvImg.setImageBitmap(img.get(position));

            return v;
        }
    }

    /**
     * Holds a row's three child views so a reused row skips the findViewById lookups.
     */
    class CompleteListViewHolder
    {
        public TextView tvname, tvdetails;
        public ImageView tvImg;

        public CompleteListViewHolder(View base)
        {
            this.tvname      = (TextView) base.findViewById(R.id.Name);
            this.tvdetails   = (TextView) base.findViewById(R.id.Detail);
            this.tvImg       = (ImageView) base.findViewById(R.id.Img);
        }
    }

    /**
     * Decodes the whole file, then scales it to 64 pixels high keeping the aspect ratio; a 640x480
     * image gives 640/480*64 ≈ 85.3, cast to 85. On an exception it returns whatever bmp holds
     * then: null if decoding failed, the unscaled bitmap if scaling failed.
     */
    public Bitmap getImageThumbnail(File selectedFile) {
        Bitmap bmp = null;
        try {
            InputStream in = new FileInputStream (selectedFile);
            bmp = BitmapFactory.decodeStream(in);
            in.close();
            Float desHeight = new Float(64);
            Float imageWidth = new Float(bmp.getWidth());
            Float imageHeight = new Float(bmp.getHeight());
            Float outputimageWidth =  imageWidth/imageHeight * desHeight;
            bmp = Bitmap.createScaledBitmap(bmp, (int)((float) outputimageWidth), 64, false);
        } catch (Exception e) {}
        return bmp;

    }

    /**
     * Formats a byte count in 1024-based units with up to two decimals; for 1536,
     * log10(1536)/log10(1024) ≈ 1.06 gives group 1, and 1536/1024 = 1.5, so "1.5 kB". Zero or
     * negative sizes give "0B".
     */
    public String FileSize(long size)
    {
        String hrSize ;

        if(size <= 0) {
            hrSize = "0B";
        } else {
            final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            hrSize = new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups))
                    + " " + units[digitGroups];
        }
        return hrSize;
    }

    /**
     * Goes up one level. Setting back makes the next listing restore the scroll position saved
     * when this folder was entered. On API 29 and above the walk stops at stopFolder instead of
     * closing. Below API 29 the activity closes only at the first Nav entry.
     */
    private void File_listback()
    {

        back = true;
        if(Build.VERSION.SDK_INT >= 29) {

            if (stopFolder.getAbsolutePath().equals(f.getAbsolutePath())) {
                Toast.makeText(this, "can't access path behind.", Toast.LENGTH_LONG).show();
            } else {
                // Pops the folder on screen so the parent, now the last Nav entry, is listed.
                Nav.remove(Nav.size() - 1);
                f = new File(Nav.get(Nav.size() - 1));
                new FileLists().execute();
            }
        } else {

            if (Nav.size() == 1) {
                finish();
            } else {
                Nav.remove(Nav.size() - 1);
                f = new File(Nav.get(Nav.size() - 1));
                new FileLists().execute();
            }
        }
    }

    /**
     * System back walks up one folder rather than closing at once; File_listback decides when the
     * activity closes.
     */
    @Override
    public void onBackPressed(){
        File_listback();
    }

    /**
     * Closes the picker with a slide animation without calling setResult.
     */
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v)
        {
            finish();
            overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        }
    }

    /**
     * The up arrow behaves the same as system back.
     */
    class UpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v)
        {
            onBackPressed();
        }
    }

    /**
     * Jumps to the start folder as a forward step, saving scroll state and pushing the path so
     * back returns to the folder that was left.
     */
    class StorageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v)
        {
            f = new File(str);
            back = false;
            stateList.add(lv.onSaveInstanceState());
            Nav.add(f.getAbsolutePath());
            new FileLists().execute();
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // detail holds absolute paths in row order, so the clicked position maps straight to a
            // File.
            f = new File(detail.get(position));
            back = false;
            if (f.isDirectory()) {
                // Folders whose path contains the sub-folder name from obj are refused; any other
                // folder is entered, saving the scroll state first.
                if (f.getAbsolutePath().contains(obj.getAppSubFolder())) {
                    Toast.makeText(pickfile.this, "directory contains app data", Toast.LENGTH_LONG).show();
                } else {
                    stateList.add(lv.onSaveInstanceState());
                    Nav.add(f.getAbsolutePath());
                    new FileLists().execute();
                }
            } else {
                // A file row ends the picker with result code 2 and the chosen absolute path under
                // the "pickfile" extra.
                Intent theIntent = new Intent();
                theIntent.putExtra("pickfile", f.getAbsolutePath());
                setResult(2, theIntent);
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
            }

        }

    }



    /**
     * Fills its own new lists in the background and hands them to the activity only in
     * onPostExecute, so the activity's lists change only on the UI thread; a progress dialog
     * covers the listing.
     */
    private class FileLists extends AsyncTask<Void, Integer, String> {
        ProgressDialog progres = new ProgressDialog(pickfile.this);
        private List<String> name;
        private List<String> detail;
        private List<Bitmap> img;
        private List<String> subtitles;

        protected void onPreExecute() {
            // The path label updates before listing starts, so it shows the folder being read.
            Path.setText(f.getAbsolutePath());
            progres.setIndeterminate(true);
            progres.setMessage("File list in progressfile pls wait");
            progres.show();
        }

        protected String doInBackground(Void... params)
        {
            try {
                Thread.sleep(0);
                name = new ArrayList<String>();
                detail = new ArrayList<String>();
                subtitles = new ArrayList<String>();
                img = new ArrayList<Bitmap>();
                // listFiles returns null when f can't be read; the lists then stay empty and the
                // empty text is shown.
                files = f.listFiles();
                if (files != null) {
                    // Puts folders first, each group ordered by case-insensitive name.
                    Arrays.sort(files, new FileComparator());
                    for (File file : files) {
                        if (file.isDirectory()) {
                            name.add(file.getName());
                            detail.add(file.getAbsolutePath());
                            img.add(BitmapFactory.decodeResource(getResources(), R.drawable.folders));
                            // subtitles holds each row's subtitle: an item count for folders, a size
                            // for files. An unlistable folder shows "0 item".
                            if (((file.list()) != null)) {
                                // Hidden entries count too; a count of 0 or 1 uses the singular
                                // "item".
                                if ((file.list()).length > 1) {
                                    subtitles.add((file.list()).length + " items");
                                } else {
                                    subtitles.add((file.list()).length + " item");
                                }
                            } else {
                                subtitles.add("0 item");
                            }
                        } else {
                            // Files stay only when their full path ends with ext; folders are
                            // always listed.
                            if (file.toString().endsWith(ext))
                            {
                                name.add(file.getName());
                                detail.add(file.getAbsolutePath());
                                // Starts with the generic file icon, then swaps it for the .txt or
                                // .xls icon when the path has that suffix.
                                img.add(BitmapFactory.decodeResource(getResources(), R.drawable.file));
                                if (file.toString().endsWith(".txt"))
                                {
                                    img.set(img.size() - 1, BitmapFactory.decodeResource(getResources(), R.drawable.txt));
                                }
                                if (file.toString().endsWith(".xls"))
                                {
                                    img.set(img.size() - 1, BitmapFactory.decodeResource(getResources(), R.drawable.xls));
                                }
                                subtitles.add(FileSize(file.length()));
                            }

                        }
                    }
                }
            } catch (Exception e) {e.printStackTrace();}
            // onPostExecute reads the task's lists, not this return value.
            return null;
        }

        protected void onProgressUpdate(Integer... index)
        {

        }

        protected void onPostExecute(String result)
        {
            progres.cancel();
            pickfile.this.name = name;
            pickfile.this.detail = detail;
            pickfile.this.img = img;
            pickfile.this.subtitles = subtitles;
            // subtitles is shown as the detail text. detail stays in the activity so a click can be
            // mapped to a path.
            adapter = new Adapters(pickfile.this, name, subtitles, img);
            // The empty text shows when no entry passed the filter; the adapter is still set so
            // the old rows are cleared.
            TextView tv = (TextView) findViewById(R.id.tvEmpty);
            if(name.size() == 0)
            {
                tv.setVisibility(View.VISIBLE);
                lv.setAdapter(adapter);
            }else
            {
                tv.setVisibility(View.GONE);
                lv.setAdapter(adapter);
                // Scroll state is restored only after going up, and the state is popped so each
                // saved state is used once.
                if(back == true)
                {
                    if(!stateList.isEmpty())
                    {
                        lv.onRestoreInstanceState(stateList.get(stateList.size()-1));
                        stateList.remove(stateList.size()-1);
                    }
                }
            }
        }
    }

    /**
     * Puts folders before files, then orders by lower-cased name; folder "Zeta" comes before file
     * "alpha.txt", and "Beta" after "alpha".
     */
    public class FileComparator implements Comparator{
        public int compare(Object o1, Object o2){
            if (((File) o1).isDirectory() ) {
                if (!((File) o2).isDirectory() ) {
                    return -1;
                }
            } else {
                if (((File) o2).isDirectory()) {
                    return 1;
                }
            }
            String s1 = ((File)o1).getName();
            String s2 = ((File)o2).getName();
            return s1.toLowerCase().compareTo(s2.toLowerCase());
        }


    }
}

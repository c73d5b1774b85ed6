/*
 * Full-screen viewer for a Bitmap handed over through the static Const.bitmap, shown in a
 * TouchImageView. The caller must set Const.bitmap before starting it. On recreation after a
 * configuration change, the bitmap is carried over as the retained instance.
 */
package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ProgressBar;

public class imageViewer extends Activity {
    private TouchImageView img;
    private ProgressBar progress;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer);
        img = (TouchImageView) findViewById(R.id.img);
        progress = (ProgressBar) findViewById(R.id.prg);
        bindImage();
    }

    private  void bindImage(){
        // After a configuration change this returns the bitmap kept by
        // onRetainNonConfigurationInstance; on a first launch it is null, so Const.bitmap is used.
        bitmap = (Bitmap) getLastNonConfigurationInstance();
        if (bitmap == null) {
            bitmap = Const.bitmap;
        }
        img.setImageBitmap(bitmap);
        // Cleared once read, so a later launch has only a newly set Const.bitmap to show.
        Const.bitmap = null;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Const.bitmap = null;
    }
}

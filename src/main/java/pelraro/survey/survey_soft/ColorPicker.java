/*
 * Lets the user edit one of four stored ARGB colours in a dialog with four seek bars, one each for
 * alpha, red, green and blue. `customTheme` builds and shows the dialog, loads the chosen slot's
 * four values from `Const` into the bars, and wires the listeners. Each bar change stores its
 * channel in a shared field and redraws the preview through `setColor`. Pick copies the four
 * fields back into the slot's `Const` array and paints the caller's TextView, while Cancel only
 * closes the dialog. `ShowColor` and `alertDialog` are assigned only in `customTheme`, so it must
 * run before any listener fires.
 */
package pelraro.survey.survey_soft;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

public class ColorPicker {
	private Activity activity;
	private TextView tv;
	/**
	 * Slot index that picks both the label and the `Const` array; it must be 0 to 3, since
	 * `labels[color]` in `customTheme` throws for any other value.
	 */
	private int color;
	private AlertDialog alertDialog;

	private TextView ShowColor;
	SeekBar SeekR, SeekA, SeekG, SeekB;

	/**
	 * Channel values shared by the bar listeners, `setColor` and the pick handler; between dialogs
	 * they keep whatever the last dialog left until `customTheme` reloads them.
	 */
	private int Alpha = 0, Red = 0, Green = 0, Blue = 0;
	private String[] labels = { "Background", "Boundary", "Station", "Grid" };
	
	public ColorPicker(Activity activity, TextView tv, int color) {
		this.activity = activity;
		this.tv = tv;
		this.color = color;
	}

	/**
	 * Like the three listeners after it, this one writes the bar's progress into its channel field
	 * and redraws the preview; the touch-tracking callbacks are left empty.
	 */
	class AlphaListener implements OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

			Alpha = i;

			setColor();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	class RedListener implements OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

			Red = i;

			setColor();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	class GreenListener implements OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

			Green = i;

			setColor();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	class BlueListener implements OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

			Blue = i;

			setColor();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	/**
	 * Paints the preview with the current channels and sets its text to the opaque inverse of each
	 * RGB channel so the text stays readable, e.g. red 200, green 50, blue 0 gives text colour 55,
	 * 205, 255.
	 */
	private void setColor() {
		ShowColor.setBackgroundColor(Color.argb(Alpha, Red, Green, Blue));
		ShowColor.setText("ARGB" + "\n" + Alpha + ":" + Red + ":" + Green + ":"
				+ Blue);
		ShowColor.setTextColor(Color.argb(255, 255 - Red, 255 - Green,
				255 - Blue));
	}

	public void customTheme() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		LayoutInflater inflater = activity.getLayoutInflater();
		View alertLayout = inflater.inflate(R.layout.custom_theme, null);
		alertDialog = builder.create();
		alertDialog.setView(alertLayout);

		TextView textView = (TextView) alertLayout.findViewById(R.id.btext);
		textView.setText(labels[color] + " color");

		// The preview must be found before the `setProgress` calls below, because a changed
		// progress fires a listener that calls `setColor` on it.
		ShowColor = (TextView) alertLayout.findViewById(R.id.textView);

		SeekA = (SeekBar) alertLayout.findViewById(R.id.seekA);
		SeekR = (SeekBar) alertLayout.findViewById(R.id.seekR);
		SeekG = (SeekBar) alertLayout.findViewById(R.id.seekG);
		SeekB = (SeekBar) alertLayout.findViewById(R.id.seekB);

		SeekA.setOnSeekBarChangeListener(new AlphaListener());

		SeekR = (SeekBar) alertLayout.findViewById(R.id.seekR);
		SeekR.setOnSeekBarChangeListener(new RedListener());

		SeekG = (SeekBar) alertLayout.findViewById(R.id.seekG);
		SeekG.setOnSeekBarChangeListener(new GreenListener());

		SeekB = (SeekBar) alertLayout.findViewById(R.id.seekB);
		SeekB.setOnSeekBarChangeListener(new BlueListener());

		Button pick = (Button) alertLayout.findViewById(R.id.pick);
		pick.setOnClickListener(new PickClickListener());
		
		Button cancel = (Button) alertLayout.findViewById(R.id.cancel);
		cancel.setOnClickListener(new CancelClickListener());
		
		// Loads the stored slot into the bars, in the order alpha, red, green, blue; each bar
		// whose value changes fires its listener.
		switch (color) {
		case 0:	
			SeekA.setProgress(Const.colorBackground[0]);
			SeekR.setProgress(Const.colorBackground[1]);
			SeekG.setProgress(Const.colorBackground[2]);
			SeekB.setProgress(Const.colorBackground[3]);
			break;

		case 1:			
			SeekA.setProgress(Const.colorBoundary[0]);
			SeekR.setProgress(Const.colorBoundary[1]);
			SeekG.setProgress(Const.colorBoundary[2]);
			SeekB.setProgress(Const.colorBoundary[3]);
			break;

		case 2:			
			SeekA.setProgress(Const.colorStation[0]);
			SeekR.setProgress(Const.colorStation[1]);
			SeekG.setProgress(Const.colorStation[2]);
			SeekB.setProgress(Const.colorStation[3]);
			break;
		case 3:			
			SeekA.setProgress(Const.colorGrid[0]);
			SeekR.setProgress(Const.colorGrid[1]);
			SeekG.setProgress(Const.colorGrid[2]);
			SeekB.setProgress(Const.colorGrid[3]);
			break;
		}
		// Reading the bars back keeps the fields in step with them even where setting a value
		// fired no callback, for example when a bar already held that value.
		Alpha = SeekA.getProgress();
		Red = SeekR.getProgress();
		Green = SeekG.getProgress();
		Blue = SeekB.getProgress();
		setColor();

		// The animation style is set on the window before `show` so that the opening uses it.
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.zoom;
		alertDialog.show();
	}

	class CancelClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			// Cancel leaves `Const` and the caller's TextView unchanged.
			alertDialog.dismiss();
		}
	}

	class PickClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {			
			// Stores the values last shown in the preview into the slot's array, then gives the
			// caller's TextView the same ARGB colour.
			switch (color) {
			case 0:			
				Const.colorBackground[0] = new Integer(Alpha);
				Const.colorBackground[1] = new Integer(Red);
				Const.colorBackground[2] = new Integer(Green);
				Const.colorBackground[3] = new Integer(Blue);
				break;

			case 1:			
				Const.colorBoundary[0] = new Integer(Alpha);
				Const.colorBoundary[1] = new Integer(Red);
				Const.colorBoundary[2] = new Integer(Green);
				Const.colorBoundary[3] = new Integer(Blue);
				break;

			case 2:			
				Const.colorStation[0] = new Integer(Alpha);
				Const.colorStation[1] = new Integer(Red);
				Const.colorStation[2] = new Integer(Green);
				Const.colorStation[3] = new Integer(Blue);
				break;
			case 3:			
				Const.colorGrid[0] = new Integer(Alpha);
				Const.colorGrid[1] = new Integer(Red);
				Const.colorGrid[2] = new Integer(Green);
				Const.colorGrid[3] = new Integer(Blue);
				break;
			}
			tv.setBackgroundColor(Color.argb(Alpha, Red, Green, Blue));
			
			alertDialog.dismiss();
		}
	}	
}

package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Save-as screen. The caller puts "saveAs": a String[]{folder, suggested full path}, or a String
 * full path (plot pictures). The user edits the name; the extension stays. The chosen path goes
 * back in "saveAs" with result 38 for .txt, 27 for .xls and 39 for .jpg, and the caller writes the
 * file. Back returns no result.
 */
public class savefile extends Activity {
	private EditText name;
	private String folder, extension;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.savefile);
		Object extra = getIntent().getExtras().get("saveAs");
		String suggested;
		if (extra instanceof String[]) {
			String[] pathfile = (String[]) extra;
			folder = pathfile[0];
			suggested = pathfile[1];
		} else {
			suggested = (String) extra;
			folder = new File(suggested).getParent();
		}
		String fileName = new File(suggested).getName();
		int dot = fileName.lastIndexOf(".");
		extension = dot < 0 ? "" : fileName.substring(dot);
		((TextView) findViewById(R.id.folder)).setText(folder);
		((TextView) findViewById(R.id.extension)).setText(extension);
		name = (EditText) findViewById(R.id.name);
		name.setText(dot < 0 ? fileName : fileName.substring(0, dot));
		((Button) findViewById(R.id.save)).setOnClickListener(new SaveClickListener());
	}

	class SaveClickListener implements View.OnClickListener {
		public void onClick(View v) {
			String chosen = name.getText().toString().trim();
			if (chosen.isEmpty() || chosen.contains("/")) {
				Toast.makeText(savefile.this, "Enter a file name", Toast.LENGTH_LONG).show();
				return;
			}
			File dir = new File(folder);
			if (!dir.exists()) dir.mkdirs();
			int result = extension.equalsIgnoreCase(".xls") ? Const.INTENT_SAVEEXCELAS
					: extension.equalsIgnoreCase(".jpg") ? Const.INTENT_SAVEJPGAS : Const.INTENT_SAVETXTAS;
			setResult(result, new Intent().putExtra("saveAs", new File(dir, chosen + extension).getAbsolutePath()));
			finish();
		}
	}
}

/*
 * Shows the stored notification entries held in `Const.webSavedList` as a newest-first list, and
 * fills in each row's name from a web page. `onCreate` starts `getData`. On a background thread,
 * `getData` splits each entry on a field delimiter, adds a row through progress code 0, and then
 * queues a Volley GET to the entry's URL. The `awaitingResponse` flag makes the loop wait until
 * the response listener has set that row's name. When a run ends, the handler is registered with
 * `Const.fetchurl`; message 1 counts the newest entry's kind and reloads. Tapping a row opens
 * `notification_view`, and a returned result marks the tapped row white.
 */
package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.ArrayList;

public class notification_list extends Activity {
	private ArrayList<notification_model> notificationList;
	private adapter listAdapter;
	/**
	 * Lowest `webSavedList` index that `populate` still reads; `onPreExecute` resets it to 0.
	 */
	private int start = 0;
	/**
	 * Shared between the background loop and the Volley callbacks: set before each request and
	 * cleared by the listener, so only one request is outstanding at a time.
	 */
	private boolean awaitingResponse = false;
	/**
	 * Adapter position of the last tapped row, kept for `onActivityResult`.
	 */
	private int pos;
	private Handler handler;
	private RequestQueue requestQueue;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);
		// counts a newly fetched notification by its kind and reloads the list
		handler = new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message message) {

						// Only `what == 1` is handled; any other message is ignored. Returning
						// false lets the `Handler` treat the message as unhandled.
						switch (message.what) {
						case 1:
							// The newest stored entry is the one just added, so only that entry is
							// classified.
							String s = Const.webSavedList.get(Const.webSavedList
									.size() - 1);
							String[] recordFields = s.split("VLONNDENDIVINZXYZRTVLONN");
							// The kind is the third field from the end. For example, an entry
							// split into 8 fields is tested at index 5. A kind matching none of
							// the four labels changes no counter but still triggers the reload.
							if (recordFields[recordFields.length - 3]
									.equals("BACK COMPUTATION")) {
								Const.notificationCountInput++;
							} else if (recordFields[recordFields.length - 3]
									.equals("FORWARD COMPUTATION")) {
								Const.notificationCountfbinput++;
							} else if (recordFields[recordFields.length - 3]
									.equals("PROFILE LEVELING")) {
								Const.notificationCountProfile++;
							} else if (recordFields[recordFields.length - 3]
									.equals("CROSS SECTION LEVELING")) {
								Const.notificationCountCrossSection++;
							}
							new getData().execute();
							break;
						}
						return false;
					}
				});
		// Any exception from starting the task is shown as a toast rather than ending the
		// activity.
		try {
			new getData().execute();
		} catch (Exception e) {
			showToast(e.getMessage());
		}
	}

	private void showToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}

	/**
	 * Each run rebuilds the list from scratch. Rows are produced on the worker thread, but they
	 * reach the adapter's list only through `onProgressUpdate` on the UI thread.
	 */
	private class getData extends AsyncTask<String, String, String> {
		RecyclerView listView;
		ArrayList<String> dataList;
		private String error = "";
		/**
		 * Hands rows from the worker thread to the UI thread; access is synchronized on this list
		 * on both sides.
		 */
		private final ArrayList<notification_model> pending = new ArrayList<>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each run builds a new list and adapter, so rows from an earlier run are dropped, not
			// kept, and every stored entry is read again, down to index 0.
			notificationList = new ArrayList<>();
			start = 0;
			listAdapter = new adapter(notification_list.this, notificationList);

			// INITIALIZATION LISTVIEW
			listView = (RecyclerView) findViewById(R.id.body);
			RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
					notification_list.this);
			listView.setLayoutManager(mLayoutManager);
			listView.setAdapter(listAdapter);
		}

		@Override
		protected String doInBackground(String... str) {
			try {
				// Waits one second before reading the stored entries. The message of any exception
				// becomes the result that `onPostExecute` shows.
				Thread.sleep(1000);
				populate();
			} catch (Exception e) {
				return e.getMessage();
			}
			return null;
		}

		private void populate() {
			try {
				// Walks from newest to oldest, so row 0 is the newest entry. For example, with
				// size 3 and start 0 it reads indices 2, 1, 0. An exception inside the loop ends
				// it and falls through to setting `start`.
				for (int i = Const.webSavedList.size() - 1; i >= start; i--) {
					// wait until the previous request has been answered
					while (awaitingResponse) {
						Thread.sleep(1000);
					}
					String[] webSaved = Const.webSavedList.get(i).split(
							"VLONNDENDIVINZXYZRTVLONN");
					int color = Color.WHITE;
					// Field 3 marks unread entries, which are drawn light gray. Fields 1, 4 and 2
					// go to the model, and field 1 is also the URL fetched below.
					if (webSaved[3].equals("new")) 
					{
						color = Color.LTGRAY;
					}
					synchronized (pending) {
						pending.add(new notification_model(webSaved[1],
							webSaved[4], webSaved[2], color));
					}
					// Progress code 0 moves the row into the list and redraws it. Code 1 shows the
					// loading indicator and code 2 hides it.
					publishProgress("0");

					// Sets `awaitingResponse`, so the next iteration blocks in the wait loop until
					// this entry's response or error arrives. The last entry is not waited for.
					getDataFromWebForView(webSaved);
				}
			} catch (Exception e) {
			}
			// After the loop, start is the newest index; the next run's onPreExecute sets it back to
			// 0, as its new list needs every entry.
			start = Const.webSavedList.size() - 1;
		}

		/**
		 * Must run after the row has been published. The response listener writes into the last
		 * row of `notificationList`, and that row is the right one only while requests are
		 * answered one at a time.
		 */
		private void getDataFromWebForView(String[] recordFields) {
			publishProgress("1");
			awaitingResponse = true;
			// The listener keeps this entry's fields so it can locate its section in the page.
			StringRequest stringRequest = new StringRequest(Request.Method.GET,
					recordFields[1], new ContentResponseListener(recordFields),
					new ErrorResponseListener());

			// One request queue serves every entry.
			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(notification_list.this);
			}
			requestQueue.add(stringRequest);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// The code is parsed back from its string form: 0 moves the pending rows into the
			// list, and any other code is passed to the adapter as the loading state.
			if (new Integer(values[0]) == 0) {
				synchronized (pending) {
					notificationList.addAll(pending);
					pending.clear();
				}
				listAdapter.notifyDataSetChanged();
			} else {
				listAdapter.setSetText(new Integer(values[0]));
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				showToast(result);
			}
			// Registers the handler again after every run, so messages from `Const.fetchurl`
			// trigger the counting and reload above. Because the last request is not awaited, its
			// response can arrive after this method has run.
			Const.fetchurl.setHandler(handler);
			// `error` holds the message of the last parse failure recorded by
			// `ContentResponseListener` during this run.
			showToast(error);
		}

		class ErrorResponseListener implements Response.ErrorListener {
			public void onErrorResponse(VolleyError error) {
				showToast(error.getMessage());
				awaitingResponse = false;
			}
		}

		/**
		 * Sets the name of the newest row from the fetched page and releases the wait loop in
		 * `populate`.
		 */
		class ContentResponseListener implements Response.Listener<String> {
			private final String[] recordFields;

			ContentResponseListener(String[] recordFields) {
				this.recordFields = recordFields;
			}

			@Override
			public void onResponse(String response) {
				try {
					// `Html.fromHtml` turns the markup into plain text. The section marker is the
					// fixed prefix joined to the trimmed field 0. Index 1 of the split is the text
					// after the first marker, up to the next marker if there is one.
					String responseParsed = Html.fromHtml(response).toString();
					String sectionContent = "VOTAPAGESURVEYSOFTSECTION"
							+ recordFields[0].trim();
					// If the marker is absent, index 1 throws. The message goes to error and awaitingResponse
					// is cleared there, so the next entry still loads.
					String body = responseParsed.split(sectionContent)[1];

					// The first delimited piece of the section, trimmed, becomes the row name.
					// Progress code 2 then hides the loading indicator.
					String[] se = body.trim().split("VLONNDENDIVINZXYZRTVLONN");
					notificationList.get(notificationList.size() - 1).setName(
							se[0].trim());
					publishProgress("2");

					awaitingResponse = false;
				} catch (Exception e) {
					error = e.getMessage();
					awaitingResponse = false;
				}
			}
		}

		/**
		 * Parses the page the same way as `ContentResponseListener`, but leaves `awaitingResponse`
		 * unchanged and only prints failures to the stack trace.
		 */
		class NameResponseListener implements Response.Listener<String> {
			private final String[] recordFields;

			NameResponseListener(String[] recordFields) {
				this.recordFields = recordFields;
			}

			@Override
			public void onResponse(String response) {
				try {
					String responseParsed = Html.fromHtml(response).toString();
					String sectionContent = "VOTAPAGESURVEYSOFTSECTION"
							+ recordFields[0].trim();
					String body = responseParsed.split(sectionContent)[1];
					String[] se = body.split("VLONNDENDIVINZXYZRTVLONN");
					notificationList.get(notificationList.size() - 1).setName(
							se[0].trim());
					publishProgress("2");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Holds the row's views: name, date, input text, background layout and progress bar.
	 */
	public class viewHolder extends RecyclerView.ViewHolder {

		public TextView tvname;
		public LinearLayout rl;
		public TextView tvdate;
		public TextView tvinput;

		public ProgressBar p;

		public viewHolder(View v) {
			super(v);
			rl = (LinearLayout) v.findViewById(R.id.l);
			tvname = (TextView) v.findViewById(R.id.comment);
			tvinput = (TextView) v.findViewById(R.id.media_actions);
			tvdate = (TextView) v.findViewById(R.id.status_bar_latest_event_content);
			p = (ProgressBar) v.findViewById(R.id.lcomment);
		}
	}

	/**
	 * Binds the models of `openList`, which is the same list object as `notificationList` (passed
	 * in by `onPreExecute`), so changes to either are seen by both.
	 */
	public class adapter extends RecyclerView.Adapter<viewHolder> {
		private Activity context;
		/**
		 * The initial -1 matches neither branch in `onBindViewHolder`, so the progress bar keeps
		 * its layout visibility until code 1 or 2 arrives.
		 */
		private int loadingState = -1;

		private ArrayList<notification_model> openList;

		public adapter(Activity activity, ArrayList<notification_model> aL) {
			context = activity;
			openList = aL;

		}

		/**
		 * Stores the loading state and rebinds every row, so the indicator is shown or hidden on
		 * all rows at once.
		 */
		public void setSetText(int state) {
			this.loadingState = state;
			notifyDataSetChanged();
		}

		@Override
		public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View view = LayoutInflater.from(context).inflate(
					R.layout.notification_media_action, parent, false);
			return new viewHolder(view);
		}

		@Override
		public void onBindViewHolder(viewHolder holder, int position) {
			try {
				holder.tvname.setText(openList.get(position)
						.getName());
				holder.tvdate.setText(openList.get(position)
						.getDate());
				holder.tvinput.setText(openList.get(position)
						.getInput());
				holder.rl
						.setBackgroundColor(openList.get(position)
								.getColor());
				// 1 shows the loading indicator, 2 hides it
				if (loadingState == 1) {
					holder.p.setVisibility(View.VISIBLE);
				}
				if (loadingState == 2) {
					holder.p.setVisibility(View.GONE);
				}
				// The listener captures the position at bind time, so rows must be rebound
				// whenever the list shifts.
				holder.rl.setOnClickListener(new ItemClickListener(
						position));

			} catch (Exception e) {
				// Any binding failure is shown as a toast prefixed "Er: " instead of being thrown.
				Toast.makeText(context, "Er: " + e.getMessage(),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public int getItemCount() {
			return openList.size();
		}

		/**
		 * Removes one row and rewrites `notification_list.txt` with the remaining models, one
		 * `toString` per line.
		 */
		private class save extends AsyncTask<Void, Void, Void> {
			ProgressDialog progress = new ProgressDialog(context);
			int position;

			save(int position) {
				this.position = position;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progress.setMessage("Removing...");
				progress.setCancelable(true);
				progress.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// `remove(Object)` drops the first element equal to the one at `position`.
				openList.remove(openList.get(position));
				StringBuilder sb = new StringBuilder();
				for (notification_model s : openList) {
					sb.append(s + "\n");
				}
				new object().WriteFile(new File(context.getFilesDir(),
						"notification_list.txt"), sb.toString().trim());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				progress.dismiss();
				// After the removal, every row from `position` on is rebound so that their
				// captured positions match their new indices.
				notifyItemRemoved(position);
				notifyItemRangeChanged(position, getItemCount());
				Intent intent = new Intent();
				// Returns the number of remaining rows to the caller.
				intent.putExtra("recent_file", openList.size());
				context.setResult(Const.INTENT_RECENT, intent);
				Toast.makeText(context, "Removed", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Sends the raw adapter position as a string, without reversing it.
		 */
		class PositionClickListener implements View.OnClickListener {
			private final int position;

			PositionClickListener(int position) {
				this.position = position;
			}

			public void onClick(View arg0) {
				Intent intent = new Intent(context,
						notification_view.class);
				intent.putExtra("notification_view", position + "");
				startActivityForResult(intent, Const.INTENT_NOTIFICATION);
			}
		}

		class DetailClickListener implements View.OnClickListener {
			private final int position;

			DetailClickListener(int position) {
				this.position = position;
			}

			public void onClick(View arg0) {
				ArrayList<String> details = new ArrayList<>();
				notification_model r = openList.get(position);

				Intent intent = new Intent(context,
						notification_view.class);
				intent.putStringArrayListExtra("notification_view", details);
				startActivityForResult(intent, Const.INTENT_NOTIFICATION);
			}
		}

		class ShareClickListener implements View.OnClickListener {
			private final int position;

			ShareClickListener(int position) {
				this.position = position;
			}

			public void onClick(View arg0) {
				ArrayList<String> details = new ArrayList<>();
				notification_model r = openList.get(position);
				details.add(r.getPath());
				details.add(r.getName());
				details.add(r.getDate());
				details.add(r.getSuggestion());
				String sb = r.getSb().trim();
				// Packs path, name, date and suggestion as separate strings. Body and trimmed sb
				// are joined by the field delimiter into the fifth string.
				details.add(r.getBody() + "VLONNDENDIVINZXYZRTVLONN" + sb);

				Intent intent = new Intent(context,
						notification_view.class);
				intent.putStringArrayListExtra("notification_view", details);
				startActivityForResult(intent, Const.INTENT_NOTIFICATION);
			}
		}

		class ItemClickListener implements View.OnClickListener {
			private final int position;

			ItemClickListener(int position) {
				this.position = position;
			}

			public void onClick(View arg0) {
				// the list is shown newest first, so the index is counted from the end
				int index = notificationList.size() - 1 - position;
				// For example, with 5 rows, tapping position 0 sends "4" and stores 0 in `pos`.
				pos = position;
				Intent intent = new Intent(context,
						notification_view.class);
				intent.putExtra("notification_view", index + "");
				startActivityForResult(intent, Const.INTENT_NOTIFICATION);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code, so only a child that returns `INTENT_NOTIFICATION` marks a
		// row.
		switch (resultCode) 
		{
			case Const.INTENT_NOTIFICATION: 
			{
				// Marks the tapped row as read by turning it white. The same result is then passed
				// back to this activity's caller.
				notificationList.get(pos).setColor(Color.WHITE);
				listAdapter.notifyDataSetChanged();
				setResult(Const.INTENT_NOTIFICATION, new Intent());
				break;
			}
		}
	}

	/**
	 * Lists plain strings, each with an open action and a remove action.
	 */
	public class recent_adapter extends RecyclerView.Adapter<recentViewHolder> {

		private ArrayList<String> openList;
		private Activity context;

		public recent_adapter(Activity activity, ArrayList<String> aL) {
			context = activity;
			openList = aL;

		}

		@Override
		public recentViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {

			View view = LayoutInflater.from(context).inflate(
					R.layout.recent_dialog, parent, false);
			return new recentViewHolder(view);
		}

		@Override
		public void onBindViewHolder(recentViewHolder holder, int position) {
			try {
				holder.tv.setText(openList.get(position));

				holder.tv.setOnClickListener(new OpenClickListener(position));
				holder.remove.setOnClickListener(new RemoveClickListener(
						position));

			} catch (Exception e) {
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public int getItemCount() {
			return openList.size();
		}

		class OpenClickListener implements View.OnClickListener {
			private final int position;

			OpenClickListener(int position) {
				this.position = position;
			}

			/**
			 * Opens a fresh `notification_list` for result.
			 */
			public void onClick(View arg0) {
				String selection = openList.get(position);
				Intent intent = new Intent(context,
						notification_list.class);
				startActivityForResult(intent, Const.INTENT_NOTIFICATION);
			}
		}

		class RemoveClickListener implements View.OnClickListener {
			private final int position;

			RemoveClickListener(int position) {
				this.position = position;
			}

			/**
			 * Runs the removal off the UI thread, behind a spinner dialog.
			 */
			public void onClick(View arg0) {
				new save(position).execute();
			}
		}

		private class save extends AsyncTask<Void, Void, Void> {
			ProgressDialog progress = new ProgressDialog(context);
			int position;

			save(int position) {
				this.position = position;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progress.setMessage("Removing...");
				progress.setCancelable(true);
				progress.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Rewrites `notification_list.txt` from the remaining strings, one per line, with
				// the surrounding whitespace trimmed.
				openList.remove(openList.get(position));
				StringBuilder sb = new StringBuilder();
				for (String s : openList) {
					sb.append(s + "\n");
				}
				new object().WriteFile(new File(context.getFilesDir(),
						"notification_list.txt"), sb.toString().trim());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				progress.dismiss();
				notifyItemRemoved(position);
				notifyItemRangeChanged(position, getItemCount());
				Intent intent = new Intent();
				// Unlike the other `save`, this one returns the remaining list itself rather than
				// its size.
				intent.putStringArrayListExtra("recent_file", openList);
				context.setResult(Const.INTENT_RECENT, intent);
				Toast.makeText(context, "Removed", Toast.LENGTH_SHORT).show();
			}
		}
	}
}

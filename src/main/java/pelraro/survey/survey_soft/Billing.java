/*
 * Runs the app's subscription screen on top of a BillingProcessor. onCreate stores the "subscribe"
 * extra and builds the processor, and when its handler reports initialization the action is
 * routed: an empty or "IsSubscribed" action goes to loadData, and any other value goes to
 * updateSubscriptionDetails. From there the code either returns a result, shows current plans, or
 * opens the upgrade dialog, whose Subscribe button runs the skuDetails task; that task fills
 * purchase_array and purchaseIndexes before product_list_dialog shows one row per plan. The
 * alertDialog field is overwritten by each new dialog, so every dismiss acts on whichever dialog
 * was built last.
 */
package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pelraro.survey.survey_soft.util.BillingProcessor;
import pelraro.survey.survey_soft.util.SkuDetails;
import pelraro.survey.survey_soft.util.TransactionDetails;

/**
 * Handles the in-app subscription billing: checks the current subscription,
 * lists the available subscription plans and offers the premium version.
 * The "subscribe" intent extra selects what is done once billing is ready.
 */
public class Billing extends Activity {

    /**
     * Passed to the BillingProcessor constructor together with LICENSE_KEY.
     */
    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    private BillingProcessor billingProcessor;
    /**
     * Product ids are checked in this order everywhere. purchaseIndexes stores positions in this
     * array, so reordering it changes which plan each list row subscribes to.
     */
    private final static String[] SUBSCRIPTION_ID = {"chiyen01", "chiyen02"};
    /**
     * dialog only ever aliases alertDialog; the aliasing happens in LoadMore and in the premium
     * prompt.
     */
    private AlertDialog alertDialog, dialog;
    private purchase_adapter adapter;
    /**
     * Rebuilt in skuDetails.onPreExecute and filled in doInBackground. The adapter wraps this same
     * list.
     */
    private ArrayList<purchase_model> purchase_array;
    /**
     * Only set to true, in updateSubscriptionDetails, once any id is found subscribed.
     */
    private boolean IsSubscribed = false;
    /**
     * loadData compares this with "IsSubscribed" to choose between returning a result and showing
     * plan details.
     */
    private String subscribeAction = "";
    /**
     * Runs parallel to purchase_array: entry k holds the SUBSCRIPTION_ID index for row k. Example:
     * with "chiyen01" already subscribed, doInBackground skips i=0 and adds 1, so row 0 subscribes
     * to SUBSCRIPTION_ID[1].
     */
    ArrayList<Integer> purchaseIndexes = new ArrayList<>();
    /**
     * True after onBillingInitialized and false after onBillingError. While it is false,
     * onActivityResult ignores results and no upgrade dialog is offered.
     */
    private boolean readyToPurchase = false;
    /**
     * Starts true so the first check can offer the upgrade dialog. onActivityResult clears it
     * before re-checking after a purchase flow, so an unsuccessful flow does not reopen that
     * dialog.
     */
    private boolean cancelPurchase = true;
    /**
     * Empty after loadData means no running subscription was found.
     */
    private StringBuilder detailText = new StringBuilder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        //the following is extracted from extra string from the intent:
        subscribeAction = getIntent().getStringExtra("subscribe");
        // Only starts billing; the requested action runs later, from onBillingInitialized.
        initialiseBilling(subscribeAction);
    }

    /**
     * Base64-encoded public license key of the app in Google Play.
     **/
    private static final String LICENSE_KEY =
            ("YOUR_GOOGLE_PLAY_LICENSE_KEY").trim();

    /**
     * Creates the BillingProcessor; once billing is initialized the requested
     * action ("IsSubscribed", another value or none) is carried out.
     * The user is only warned when the billing service is unavailable.
     **/
    private void initialiseBilling(final String data) {
        //Checking if we can use Google Play billing api to perform in-app purchases.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            // In this Surveysoft project we chose to alert when this service isnt available.
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }

        // Everything after setup is driven by these callbacks. The purchase and restore callbacks
        // do nothing, so the check after a purchase comes through onActivityResult.
        billingProcessor = new BillingProcessor(this, LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
            }

            @Override
            public void onPurchaseHistoryRestored() {
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                // With this false, updateSubscriptionDetails will not open sub_dialog, and
                // onActivityResult drops results.
                readyToPurchase = false;

            }

            /**
             * Runs the requested check once billing is ready.
             **/
            @Override
            public void onBillingInitialized() {

                // Must be set before dispatching, because updateSubscriptionDetails reads it to
                // decide whether to offer sub_dialog.
                readyToPurchase = true;
                // Examples: "" or "IsSubscribed" lead to loadData, while "purchased", as passed by
                // onActivityResult, leads to updateSubscriptionDetails.
                if (!data.isEmpty()) {
                    if (data.equals("IsSubscribed")) {
                        loadData();
                    } else {
                        updateSubscriptionDetails(data);
                    }
                } else {
                    loadData();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Null only if onCreate never reached the constructor. Releasing here ties the processor's
        // lifetime to the activity.
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true if the user has a running subscription; otherwise offers
     * the upgrade dialog when billing is ready and no purchase just completed.
     **/
    private boolean updateSubscriptionDetails(String data) {

        try {
            // The loop stops at the first subscribed id. Order only decides which id is found
            // first; the resulting flag is the same.
            for (int i = 0; i < SUBSCRIPTION_ID.length; i++) {

                if (billingProcessor.isSubscribed(SUBSCRIPTION_ID[i])) {

                    //checks if the user has a subscription running:
                    IsSubscribed = true;
                    // Also sets the shared Const.subscribe flag so it agrees with this check.
                    Const.subscribe = true;
                    break;
                }
            }
            // Reached with IsSubscribed true only when the loop found a running subscription.
            // Acknowledging the dialog finishes the activity.
            if (Const.subscribe && IsSubscribed) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setCancelable(false);
                alert.setMessage("Congratulation, your subscription is successful.");
                alert.setNeutralButton("Ok", new SubscribedAckListener());
                alertDialog = alert.create();
                alertDialog.show();
            }


            // All three conditions must hold: nothing subscribed, billing ready, and no purchase
            // flow just returned. After a purchase return cancelPurchase is false, so no dialog is
            // opened here.
            if (!IsSubscribed && readyToPurchase && cancelPurchase) {
                sub_dialog();
            }
        } catch (Exception e) {
            showToast("Error in checking subscription status");
            finish();
        }
        return IsSubscribed;
    }

    /**
     * Shows the available subscription plans in a list with an exit button.
     * If no plans were loaded, the user is asked to load them again.
     **/
    private void product_list_dialog() {
        try {
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            // Inflated without a parent because the dialog hosts the view.
            View setView = getLayoutInflater().inflate(R.layout.purchase_layout, null);
            alertDialog.setView(setView);
            ListView listView = (ListView) setView.findViewById(R.id.rv);
            Button exit = (Button) setView.findViewById(R.id.bt_exit);
            exit.setOnClickListener(new ExitClickListener());
            // The list is empty when every id is already subscribed or doInBackground threw before
            // adding a row.
            if (purchase_array.size() == 0) {
                StringBuffer noData_message = new StringBuffer();
                StringBuffer noData_info = new StringBuffer();
                StringBuffer noData_info2 = new StringBuffer();
                noData_info.append("Put on your cellular data to load subscription packs");
                noData_info.append("\n");
                noData_info2.append("which can offer free trial plan");
                noData_message.append(noData_info).append(noData_info2);
                // LoadMore opens and shows its own prompt and reassigns alertDialog to it. The
                // show call below therefore refers to that prompt, not to this list dialog.
                LoadMore(noData_message.toString(), alertDialog);
            } else {
                // The adapter was created over purchase_array in onPreExecute, so rows come out in
                // the same order as purchaseIndexes.
                listView.setAdapter(adapter);
            }

            alertDialog.show();

        } catch (Exception e) {
            // Failures only toast the exception message, and the activity stays open.
            showToast(e.getMessage());
        }
    }

    /**
     * Collects the plan and price of every running subscription. For the
     * "IsSubscribed" check only the result is returned, otherwise the
     * details are shown.
     **/
    private void loadData() {
        // A fresh builder on each call keeps an earlier check's text from being repeated.
        detailText = new StringBuilder();
        for (int i = 0; i < SUBSCRIPTION_ID.length; i++) {
            if (billingProcessor.isSubscribed(SUBSCRIPTION_ID[i])) {

                SkuDetails skuDetails = billingProcessor.getSubscriptionListingDetails(SUBSCRIPTION_ID[i]);
                String title = skuDetails.title;
                // The title must contain "("; the plan name is everything before its first
                // occurrence, for example "Monthly (App)" becomes "Monthly ". Without "(", indexOf
                // returns -1 and substring throws.
                String reqTitle = title.substring(0, title.indexOf("("));
                String reqPrice = skuDetails.priceText;
                // Each running subscription appends "Plan:  <name>\nprice:  <price>\n\n".
                detailText.append(new StringBuffer().append(new StringBuffer().append("Plan:  ").append(reqTitle).append("\n").toString()).append("price:  ").append(reqPrice).append("\n").append("\n").toString());

            }
        }

        // In result mode nothing is displayed. Const.subscribe records whether any subscription
        // was found.
        if (subscribeAction.equals("IsSubscribed")) {

            if (detailText.toString().isEmpty()) {
                Const.subscribe = false;
            } else {
                Const.subscribe = true;
            }
            // The caller always gets code 42 with an empty intent; the outcome itself is carried
            // in Const.subscribe.
            setResult(42, new Intent());
            finish();
        } else {

            if (detailText.toString().isEmpty()) {
                // Ensures the details dialog never shows an empty message.
                detailText.append("You have no current subscription running.");
            }
            sub_detail();
        }
    }

    /**
     * Cancel button of the details dialog; it closes the activity.
     */
    private class CancelSubscriptionListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            try {
                    finish();
            } catch (Exception e) {
                showToast(e.getMessage());
            }
        }
    }

    /**
     * "Other subscription" button: it closes the details and loads only the plans the user is not
     * yet subscribed to.
     */
    private class OtherSubscriptionListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            try {
                alertDialog.dismiss();
                    new Billing.skuDetails().execute();
            } catch (Exception e) {
                showToast(e.getMessage());
            }
        }
    }

    /**
     * This method shows the details of the running subscriptions.
     **/
    public void sub_detail() {

        try {

            // The dialog cannot be dismissed with back; only its two buttons close it.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(detailText.toString());
            alert.setCancelable(false);
            alert.setPositiveButton("Other subscription", new OtherSubscriptionListener());
            alert.setNegativeButton("Cancel", new CancelSubscriptionListener());
            alertDialog = alert.create();
            alertDialog.show();
        } catch (Exception e) {
            showToast("Unable to display dialog");
        }
    }

    /**
     * Shows the upgrade dialog listing the premium features, with buttons to
     * subscribe, to buy the premium version or to exit.
     **/
    private void sub_dialog() {

        // Not wrapped in its own try. Errors here reach the catch in updateSubscriptionDetails,
        // which finishes the activity.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        View setView = getLayoutInflater().inflate(R.layout.upgrade, null);
        alertDialog.setView(setView);
        Button subscribe = (Button) setView.findViewById(R.id.bt_sub);
        TextView msg = (TextView) setView.findViewById(R.id.tv_upgrade);
        msg.setText("This feature is locked for premium access. You can unlock the premium features and enjoy;\n★Opening and saving of data.\n★Computation with Unlimited lines of input.\n★Access for replacing adjusted traverse.\n★Access to use CPROJ WIZARD premium features for coordinate transformation.\n★Access to Undo/Redo feature\n★Unlocking of profile and cross section leveling plot and other interesting features.\n");
        // Subscribe loads the plans, Premium opens the paid-version prompt, and Exit finishes the
        // activity.
        subscribe.setOnClickListener(new SubscribeClickListener());
        Button premium = (Button) setView.findViewById(R.id.bt_prem);
        premium.setOnClickListener(new PremiumClickListener());
        Button exit = (Button) setView.findViewById(R.id.bt_exit);
        exit.setOnClickListener(new UpgradeExitListener());
        alertDialog.show();

    }

    /**
     * Shows the given message and asks whether the subscription plans
     * should be loaded again; "Load More" closes the given dialog first.
     **/
    private void LoadMore(final String message, final AlertDialog current_dialog) {

        // Positive button dismisses current_dialog and this prompt, then restarts loading.
        // Negative button finishes the activity.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setMessage(message);
        alert.setPositiveButton("Load More", new LoadMoreListener(current_dialog));
        alert.setNegativeButton("Cancel", new LoadMoreCancelListener());
        alertDialog = alert.create();
        // The builder created the dialog as non-cancelable, but the setCancelable(true) after
        // create wins, so back can dismiss this prompt.
        dialog = alertDialog;
        dialog.setCancelable(true);
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // handleActivityResult returns false for results that are not billing flows. Those,
            // and any result arriving before initialization, are ignored.
            if (!readyToPurchase || !billingProcessor.handleActivityResult(requestCode, resultCode, data)) {

            } else {

                // the purchase flow finished, so check the subscription again
                cancelPurchase = false;
                // Builds a new processor with "purchased", so onBillingInitialized goes to
                // updateSubscriptionDetails. With cancelPurchase false, that check congratulates
                // on success and otherwise opens nothing.
                initialiseBilling("purchased");
                super.onActivityResult(requestCode, resultCode, data);

            }
        } catch (Exception e) {
            showToast("Activity communication error");
        }
    }

    /**
     * Opens the store page of the given package, in the Play Store app or
     * else in the browser.
     **/
    private void rateApp(String packname) {
        try {
            startActivity(rateIntentForUrl("market://details", packname));
        } catch (android.content.ActivityNotFoundException play) {
            startActivity(rateIntentForUrl("https://play.google.com/store/apps/details", packname));
        }
    }

    /**
     * Builds a view intent for the given store url and package name.
     **/
    private Intent rateIntentForUrl(String url, String packname1) {

        Uri uri = Uri.parse(String.format("%s?id=%s", url, packname1));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack. The document flag is chosen by
        // SDK level: NEW_DOCUMENT from API 21, and CLEAR_WHEN_TASK_RESET below that.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | (Build.VERSION.SDK_INT >= 21 ? Intent.FLAG_ACTIVITY_NEW_DOCUMENT : Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
        return intent;
    }

    /**
     * OK button of the congratulations dialog; it ends the activity.
     */
    private class SubscribedAckListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }

    }

    /**
     * Renders one purchase_model per row and caches view lookups in a tag-held ViewHolder.
     */
    private class purchase_adapter extends ArrayAdapter<purchase_model> {

        public purchase_adapter(Context context, ArrayList<purchase_model> users) {
            super(context, R.layout.purchase_row, users);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            purchase_model user = getItem(position);
            final ViewHolder viewHolder;
            // Rows are inflated only when no recycled view is supplied; recycled views reuse the
            // holder stored in their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.purchase_row, parent, false);
                viewHolder.bt = (Button) convertView.findViewById(R.id.purchase_bt);
                viewHolder.tv_price = (TextView) convertView.findViewById(R.id.purchase_price);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.purchase_name);
                viewHolder.tv_detail = (TextView) convertView.findViewById(R.id.purchase_details);
                viewHolder.tv_img = (ImageView) convertView.findViewById(R.id.purchase_img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_price.setText(user.getPrice());
            viewHolder.tv_name.setText(user.getName());
            viewHolder.tv_detail.setText(user.getDetail());
            viewHolder.tv_img.setImageResource(user.getPhoto());
            // A fresh listener is attached on every bind because a recycled view now shows a
            // different position.
            viewHolder.bt.setOnClickListener(new RowButtonListener(position));
            return convertView;
        }

        private class ViewHolder {
            Button bt;
            TextView tv_price;
            TextView tv_name;
            TextView tv_detail;
            ImageView tv_img;
        }

        /**
         * Subscribes to the plan of the clicked row; position indexes
         * purchaseIndexes, which holds the plan's index in SUBSCRIPTION_ID.
         */
        class RowButtonListener implements View.OnClickListener {
            /**
             * This is the row position, which is translated to a product id through
             * purchaseIndexes.
             */
            private final int position;

            RowButtonListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // Closes the product list before the store's subscription flow starts.
                alertDialog.dismiss();
                // Re-arms the upgrade offer before a purchase flow; onActivityResult clears it
                // again when that flow returns.
                cancelPurchase = true;
                // Example: row 0 with purchaseIndexes [1] subscribes to "chiyen02".
                billingProcessor.subscribe(Billing.this, SUBSCRIPTION_ID[purchaseIndexes.get(position)]);

            }


        }
    }

    /**
     * Shows a confirmation before the paid version. Purchase opens its store page and keeps this
     * activity open; Later closes the dialog and finishes.
     */
    class PremiumClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder alert = new AlertDialog.Builder(Billing.this);
            alert.setCancelable(false);
            StringBuffer purchase_message = new StringBuffer();
            StringBuffer purchase_info = new StringBuffer();
            StringBuffer purchase_info2 = new StringBuffer();
            StringBuffer purchase_info3 = new StringBuffer();
            StringBuffer purchase_info4 = new StringBuffer();
            purchase_info.append("You are about to purchase premium version from playstore.");
            purchase_info.append("\n");
            purchase_info2.append("This means Survey Soft premium features are permanently and forever yours; No subscription, no concurrent billing. Also Any future update made within app is received by you free of charge.");
            purchase_info3.append("Warning: Please make sure you have tried app locked features via free trial or a subscription plan before purchase.");
            purchase_info3.append("\n");
            purchase_info4.append("This is to verify that you are satisfied with the locked features before purchase.");
            purchase_info4.append("\n");
            purchase_message.append(purchase_info).append(purchase_info2).append("\n").append("\n").append(purchase_info3).append(purchase_info4);
            alert.setMessage(purchase_message.toString());
            alert.setPositiveButton("Purchase", new PremiumPurchaseListener());
            alert.setNegativeButton("Later", new PremiumLaterListener());
            alertDialog = alert.create();
            // Same aliasing as in LoadMore: the later setCancelable(true) makes this prompt
            // dismissable with back.
            dialog = alertDialog;
            dialog.setCancelable(true);
            alertDialog.show();
        }

        class PremiumPurchaseListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // alertDialog refers to this confirmation, since it was assigned just before
                // showing.
                alertDialog.dismiss();

                rateApp("pelraro.survey.survey_soft.paid");
            }
        }

        class PremiumLaterListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stop the activity
                alertDialog.dismiss();
                // Ends the whole activity, not just this dialog.
                finish();
            }

        }
    }

    class LaterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ends the activity directly.
            finish();
        }
    }

    class PurchaseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the paid version's store page, then closes this screen.
            rateApp("pelraro.survey.survey_soft.paid");
            finish();
        }
    }

    /**
     * Holds the dialog that the "Load More" prompt was opened over.
     */
    class LoadMoreListener implements DialogInterface.OnClickListener {

        private final AlertDialog current;

        LoadMoreListener(AlertDialog current) {
            this.current = current;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Both dialogs are dismissed before the new task resets purchase_array and opens a
            // fresh list.
            current.dismiss();
            alertDialog.dismiss();
            new skuDetails().execute();

        }
    }

    //stops processing of activity.
    class LoadMoreCancelListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            alertDialog.dismiss();
            // Cancelling the reload prompt ends the activity.
            finish();
        }
    }


    class FinishClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ends the activity directly.
            finish();
        }
    }

    class ExitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Exit button of the product list; it ends the activity.
            finish();
        }

    }

    class UpgradeExitListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Exit button of the upgrade dialog; it ends the activity.
            finish();
        }

    }

    class SubscribeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // alertDialog is the upgrade dialog here, because sub_dialog assigned it last.
            alertDialog.dismiss();
            // product list is retrieved then dialog is shown
            new skuDetails().execute();

        }

    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller receives the default canceled result.
        finish();
    }

    /**
     * Loads the subscription plans the user is not subscribed to and then
     * shows them in the product list dialog.
     **/
    private class skuDetails extends AsyncTask<String, Void, String> {
        /**
         * Created with the task; the Billing instance is the context it is shown in.
         */
        ProgressDialog progressDialog = new ProgressDialog(Billing.this);

        String error = "";

        @Override
        protected void onPreExecute() {
            //user should wait till plans loaded
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Back only dismisses the spinner and the task keeps running. Only the Cancel button
            // calls cancel(true).
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Loading subscription pack...");
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new ProgressCancelListener());
            // Resetting the lists here, on the UI thread, keeps a second load from duplicating
            // rows. The adapter is rebuilt over the new list.
            purchase_array = new ArrayList<>();
            adapter = new purchase_adapter(Billing.this, purchase_array);
            purchaseIndexes = new ArrayList<>();
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled(String result) {
            // After cancellation onPostExecute does not run, so no product list is shown.
            progressDialog.dismiss();
            super.onCancelled(result);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // Walks ids in SUBSCRIPTION_ID order and skips those already subscribed.
                for (int i = 0; i < SUBSCRIPTION_ID.length; i++) {

                    if (!billingProcessor.isSubscribed(SUBSCRIPTION_ID[i])) {
                        SkuDetails skuDetails = billingProcessor.getSubscriptionListingDetails(SUBSCRIPTION_ID[i]);
                        String title = skuDetails.title;
                        String reqTitle = title.substring(0, title.indexOf("("));
                        String reqPrice = skuDetails.priceText;
                        String desc = skuDetails.description;
                        // The index and the row are added together so that position k in both
                        // lists refers to the same plan.
                        purchaseIndexes.add(i);
                        purchase_array.add(new purchase_model(reqPrice, reqTitle, desc, R.drawable.appicon));

                    }
                }
            } catch (Exception e) {
                // The catch sits outside the loop, so the first failure stops the remaining ids.
                // The message is kept in error and null is returned either way.
                error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Opens the list, or the "Load More" prompt when nothing was added, before removing
            // the spinner.
            product_list_dialog();
            progressDialog.dismiss();
            super.onPostExecute(result);
        }

        /**
         * Cancels the loading task.
         **/
        class DialogCancelListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel(true) may interrupt the background thread and prevents onPostExecute from
                // running.
                cancel(true);
            }
        }

        //Cancel button of the progress dialog; cancels the loading task
        class ProgressCancelListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel button of the spinner; it triggers onCancelled, which dismisses the
                // spinner.
                cancel(true);
            }
        }

    }

    class SubscribeRetryListener implements View.OnClickListener {
        private final int position;
        SubscribeRetryListener(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            alertDialog.dismiss();
            cancelPurchase = true;
            // Same mapping as RowButtonListener: position indexes purchaseIndexes, which gives the
            // SUBSCRIPTION_ID entry.
            billingProcessor.subscribe(Billing.this, SUBSCRIPTION_ID[purchaseIndexes.get(position)]);

        }
    }

    class SubscribeOptionListener implements View.OnClickListener {
        private final int position;
        SubscribeOptionListener(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            alertDialog.dismiss();
            cancelPurchase = true;
            // Dismisses the current dialog, re-arms cancelPurchase, then starts the subscription
            // flow for the mapped id.
            billingProcessor.subscribe(Billing.this, SUBSCRIPTION_ID[purchaseIndexes.get(position)]);
        }
    }

    class SubscribeLoadListener implements View.OnClickListener {

        private final int position;
        SubscribeLoadListener(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            alertDialog.dismiss();
            cancelPurchase = true;
            // Uses the same mapping and steps as the other subscribe listeners.
            billingProcessor.subscribe(Billing.this, SUBSCRIPTION_ID[purchaseIndexes.get(position)]);
        }

    }

}

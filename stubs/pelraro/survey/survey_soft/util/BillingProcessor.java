// Stand-in for the in-app billing service, with only the members Billing calls. No store can be
// reached here, so it answers unpaid: nothing is subscribed and no plan is listed, unless a test's
// own call says otherwise (subscribeForTest, listForTest). No start, setting or file can change it.
package pelraro.survey.survey_soft.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private static final Set<String> subscribed = new HashSet<>();
    private static final Map<String, SkuDetails> listed = new HashMap<>();

    /** For tests only: marks a subscription id as running, with its listing. */
    public static void subscribeForTest(String productId, SkuDetails details) {
        subscribed.add(productId);
        listed.put(productId, details);
    }

    /** For tests only: makes a plan appear in the store's list. */
    public static void listForTest(String productId, SkuDetails details) {
        listed.put(productId, details);
    }

    /** For tests only: back to a user with no plan and a store with no list. */
    public static void resetForTest() {
        subscribed.clear();
        listed.clear();
    }

    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    public BillingProcessor(Context context, String licenseKey, String merchantId, final IBillingHandler handler) {
        // A real service binds asynchronously: the handler hears of it after this constructor.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onBillingInitialized();
            }
        });
    }

    public boolean isSubscribed(String productId) {
        return subscribed.contains(productId);
    }

    public SkuDetails getSubscriptionListingDetails(String productId) {
        return listed.get(productId);
    }

    /** Starts no purchase flow: the store is not here. */
    public void subscribe(Activity activity, String productId) {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
    }
}

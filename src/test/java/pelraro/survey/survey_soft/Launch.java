package pelraro.survey.survey_soft;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;

import java.util.concurrent.Callable;

import pelraro.survey.survey_soft.util.BillingProcessor;
import pelraro.survey.survey_soft.util.SkuDetails;

/** Walks the app as a user starts it: welcome, the Billing gate, the main menu. */
final class Launch {
    private Launch() {
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /**
     * Runs the main looper's due tasks, at most a thousand: a grid's smooth scroll whose fling
     * stops short of its row posts a new frame each frame, which would keep idle() from returning.
     */
    private static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int n = 0; n < 1000 && !looper.isIdle(); n++) looper.runOneTask();
    }

    /** Waits until the tasks queued so far (the error check among them) have finished. */
    static void settle() throws Exception {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        until(() -> done.getCount() == 0);
    }

    /** Waits for the next activity that {@code from} starts and brings it up. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        ShadowActivity shadow = shadowOf(from);
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        String name = started[0].getComponent().getClassName();
        if (!name.equals(type.getName())) throw new AssertionError("started " + name);
        T activity = Robolectric.buildActivity(type, started[0]).setup().get();
        idle();
        return activity;
    }

    /** Waits until {@code child} finishes and hands its result back to {@code parent}. */
    static void answer(Activity parent, Activity child) throws Exception {
        until(child::isFinishing);
        ShadowActivity c = shadowOf(child);
        shadowOf(parent).receiveResult(new Intent(child, child.getClass()), c.getResultCode(), c.getResultIntent());
        idle();
    }

    /** From the launcher to the built main menu, with the billing stand-in as the test has set it. */
    static main_menu toMainMenu() throws Exception {
        // A device's storage is mounted; each test has its own files folder, so FileProvider's
        // cache of roots from an earlier test goes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        welcome start = Robolectric.buildActivity(welcome.class).setup().get();
        main_menu menu = next(start, main_menu.class);
        answer(menu, next(menu, Billing.class));
        until(() -> menu.findViewById(R.id.traverse_computation) != null);
        return menu;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /** Presses a dialog button and lets what it starts settle. */
    static void press(AlertDialog d, int which) throws Exception {
        d.getButton(which).performClick();
        until(() -> true);
    }

    /** The screen asked for a subscription: Billing with "billing". */
    static void billingAsked(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Billing.class.getName(), i.getComponent().getClassName());
        assertEquals("billing", i.getStringExtra("subscribe"));
    }

    /** The test's own call: the billing stand-in answers that a plan runs. */
    static void subscribe() {
        BillingProcessor.subscribeForTest("chiyen01", new SkuDetails("Monthly (Survey Soft)", "$1.00", "One month"));
    }
}

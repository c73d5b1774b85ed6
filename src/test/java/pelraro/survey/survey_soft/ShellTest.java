/*
 * Robolectric tests of the subscription flow in Billing, the main menu buttons that start other
 * apps or store pages, the refresh action, and the help screen and ColorPicker built directly.
 * Billing is steered through BillingProcessor's test hooks: Launch.subscribe records a running
 * plan, listForTest adds plans to the store list, and resetForTest clears both after each test. A
 * dialog is found by waiting for the latest AlertDialog whose message holds a given text. Each
 * button press is followed by idling the main looper, so posted work has run before the asserts.
 */
package pelraro.survey.survey_soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import pelraro.survey.survey_soft.util.BillingProcessor;
import pelraro.survey.survey_soft.util.SkuDetails;

/** The subscription screen, the menu's outward buttons, refresh, and the parts no screen starts. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * JUnit makes a new instance for each test, so this copy is taken before every test and holds
     * the boundary colours that partsWithNoStartWork changes through ColorPicker.
     */
    private final Integer[] boundary = Const.colorBoundary.clone();

    @After
    public void reset() {
        BillingProcessor.resetForTest();
        // Puts the saved copy back in the static field so a colour picked in one test cannot shift
        // the next test's expected values.
        Const.colorBoundary = boundary;
    }

    /** Waits for the latest AlertDialog whose message holds the text. */
    private static AlertDialog dialogSaying(String text) throws Exception {
        // The dialog may appear after later looper work, so the check is retried rather than made
        // once; String.valueOf turns a null message into text instead of throwing.
        Launch.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Idling the main looper runs whatever the click posted, such as a finish or the next
        // dialog, before the caller checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A premium prompt as the file menu raises it: Excel import without a plan. */
    private static Billing premiumPrompt(main_menu menu) throws Exception {
        // Opens the import dialog through object as the file menu does. Tapping its Excel entry
        // with no plan starts Billing, which is returned.
        object files = new object();
        files.initialise(menu);
        files.imports();
        ShadowDialog.getLatestDialog().findViewById(R.id.lexcel).performClick();
        return Launch.next(menu, Billing.class);
    }

    private static String data(Intent i) {
        return i.getData().toString();
    }

    /** The subscribe title lists the running plan and its price; Cancel closes Billing. */
    @Test
    public void subscribeTitleShowsTheRunningPlan() throws Exception {
        // The plan is recorded before the menu is reached, so the gate already sees it running.
        Launch.subscribe();
        main_menu menu = Launch.toMainMenu();
        menu.findViewById(R.id.title_subs).performClick();
        Billing billing = Launch.next(menu, Billing.class);
        AlertDialog details = dialogSaying("Plan:");
        // The exact text, with its double spaces, the space after Monthly and the two closing
        // newlines, is compared whole.
        assertEquals("Plan:  Monthly \nprice:  $1.00\n\n", shadowOf(details).getMessage().toString());
        press(details, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(billing.isFinishing());
    }

    /** Unpaid: no plan runs; "Other subscription" finds no plan in the store and offers to load again. */
    @Test
    public void unpaidTitleOffersOtherSubscriptions() throws Exception {
        main_menu menu = Launch.toMainMenu();
        menu.findViewById(R.id.title_subs).performClick();
        Billing billing = Launch.next(menu, Billing.class);
        // Positive on the no-plan dialog looks for other plans. With none listed, the next dialog
        // offers to load again, and its Negative button finishes Billing.
        press(dialogSaying("You have no current subscription running."), DialogInterface.BUTTON_POSITIVE);
        press(dialogSaying("Put on your cellular data to load subscription packs"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(billing.isFinishing());
        assertFalse(Const.subscribe);
    }

    /** A premium prompt opens the upgrade dialog; Subscribe lists the store's plans and a row subscribes. */
    @Test
    public void premiumPromptListsThePlans() throws Exception {
        // Two plans are listed, so the dialog shows two rows; row 1 below is the second one listed
        // here.
        BillingProcessor.listForTest("chiyen01", new SkuDetails("Monthly (Survey Soft)", "$1.00", "One month"));
        BillingProcessor.listForTest("chiyen02", new SkuDetails("Yearly (Survey Soft)", "$9.00", "One year"));
        Billing billing = premiumPrompt(Launch.toMainMenu());
        View upgrade = ShadowDialog.getLatestDialog().findViewById(R.id.tv_upgrade);
        assertTrue(((TextView) upgrade).getText().toString().startsWith("This feature is locked for premium access."));
        upgrade.getRootView().findViewById(R.id.bt_sub).performClick();
        Launch.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rv) != null);
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = (ListView) list.findViewById(R.id.rv);
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        // The row shows "Yearly " with a trailing space: the bracketed part of the listed title is
        // dropped, but the space before it stays.
        assertEquals("Yearly ", ((TextView) row.findViewById(R.id.purchase_name)).getText().toString());
        assertEquals("$9.00", ((TextView) row.findViewById(R.id.purchase_price)).getText().toString());
        // The row's button closes the list but leaves Billing open, and Const.subscribe stays
        // false after the tap.
        row.findViewById(R.id.purchase_bt).performClick();
        assertFalse(list.isShowing());
        assertFalse(billing.isFinishing());
        assertFalse(Const.subscribe);
    }

    /** Premium -> Purchase opens the store page of the paid app; Exit closes Billing. */
    @Test
    public void upgradePremiumOpensThePaidAppsStorePage() throws Exception {
        Billing billing = premiumPrompt(Launch.toMainMenu());
        // The view is kept so that, after the confirmation dialog, its root view can still find
        // the Exit button of the upgrade dialog.
        View upgrade = ShadowDialog.getLatestDialog().findViewById(R.id.bt_prem);
        upgrade.performClick();
        press(dialogSaying("You are about to purchase premium version"), DialogInterface.BUTTON_POSITIVE);
        // The Positive confirmation starts the paid app's store page from Billing.
        assertEquals("market://details?id=pelraro.survey.survey_soft.paid", data(shadowOf(billing).getNextStartedActivity()));
        upgrade.getRootView().findViewById(R.id.bt_exit).performClick();
        assertTrue(billing.isFinishing());
    }

    /** A plan found at a premium prompt (bought since the gate) is acknowledged and Billing closes. */
    @Test
    public void planFoundAtAPremiumPromptIsAcknowledged() throws Exception {
        main_menu menu = Launch.toMainMenu();
        // The plan is recorded after the menu is reached, so the gate saw none but the premium
        // prompt finds one.
        Launch.subscribe();
        Billing billing = premiumPrompt(menu);
        // The Neutral button closes the success dialog; Billing then finishes and Const.subscribe
        // has turned true.
        press(dialogSaying("Congratulation, your subscription is successful."), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(billing.isFinishing());
        assertTrue(Const.subscribe);
    }

    /** Coordinate converter and kysurvey go to the other apps (install prompt when absent); rate and buy. */
    @Test
    public void outwardButtonsReachTheOtherApps() throws Exception {
        main_menu menu = Launch.toMainMenu();
        menu.findViewById(R.id.convert).performClick();
        // The converter entry sends ACTION_SEND to an explicit activity class of the other app.
        // Its text is the package name and "false" on two lines.
        ShadowDialog.getLatestDialog().findViewById(R.id.coordinate_converter).performClick();
        Intent sent = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("pelraro.survey.ntm_utm.savedConversionActivity", sent.getComponent().getClassName());
        assertEquals("pelraro.survey.ntm_utm\nfalse", sent.getStringExtra(Intent.EXTRA_TEXT));

        // With activity checking on, Robolectric fails to start activities it cannot resolve, so
        // the other app's screen is not found and an install dialog appears. Checking is turned
        // off before install is tapped, so the store intent is recorded.
        shadowOf(menu.getApplication()).checkActivities(true); // kysurvey is not installed
        menu.findViewById(R.id.kysurvey).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_kysurvey).performClick();
        shadowOf(menu.getApplication()).checkActivities(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.install).performClick();
        assertEquals("market://details?id=pelraro.teach_me_survey", data(shadowOf(menu).getNextStartedActivity()));

        menu.findViewById(R.id.rate).performClick();
        // Confirming the rating prompt opens this app's store page and creates a "rating" file in
        // private storage.
        press(dialogSaying("please take a moment to rate it"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=pelraro.survey.survey_soft", data(shadowOf(menu).getNextStartedActivity()));
        assertTrue(new File(menu.getFilesDir(), "rating").exists());

        menu.findViewById(R.id.buy).performClick();
        assertEquals("market://details?id=pelraro.survey.survey_soft.paid", data(shadowOf(menu).getNextStartedActivity()));
    }

    /** Refresh, once confirmed, deletes the pointers and the default inputs and leaves settings. */
    @Test
    public void refreshDeletesPointersAndDefaultInputs() throws Exception {
        main_menu menu = Launch.toMainMenu();
        object files = new object();
        files.initialise(menu);
        String app = files.getAppFolder();
        // Four pointer files in private storage and four default input files under the app folder.
        // Each one is seeded with "x" so that refresh has something to delete.
        File[] gone = {new File(menu.getFilesDir(), "vlon_survey_back_input.txt"),
                new File(menu.getFilesDir(), "vlon_survey_fb_input.txt"),
                new File(menu.getFilesDir(), "vlon_survey_p_input.txt"),
                new File(menu.getFilesDir(), "vlon_survey_c_input.txt"),
                new File(app + "/back computation(input).txt"),
                new File(app + "/forward computation_brgDist(input).txt"),
                new File(app + "/survey/profile_leveling(input).txt"),
                new File(app + "/survey/cross_section_leveling(input).txt")};
        // undo_speed.txt stands for the settings, which must survive a refresh.
        File setting = new File(menu.getFilesDir(), "undo_speed.txt");
        for (File f : gone) files.WriteFile(f, "x");
        files.WriteFile(setting, "1");
        menu.findViewById(R.id.refresh).performClick();
        press(dialogSaying("You are about to reset this app"), DialogInterface.BUTTON_POSITIVE);
        // The reset reports through a toast; waiting for it means the deletions have ended before
        // the files are checked.
        Launch.until(() -> "Sucessful".equals(ShadowToast.getTextOfLatestToast()));
        for (File f : gone) assertFalse(f.getName(), f.exists());
        assertTrue(setting.exists());
    }

    /** help shows the plot help and leaves by its back icon; ColorPicker stores the picked colour. */
    @Test
    public void partsWithNoStartWork() throws Exception {
        // help is built and set up directly with Robolectric, then checked for its opening text.
        help h = Robolectric.buildActivity(help.class).setup().get();
        assertTrue(((TextView) h.findViewById(R.id.tv_help)).getText().toString()
                .startsWith("Welcome to Survey soft coordinate plot help dialog;"));
        // ColorPicker's dialog is created with this activity as context, so an AppCompat theme is
        // set before it inflates.
        h.setTheme(R.style.Theme_AppCompat_Light);
        TextView swatch = new TextView(h);
        // With index 1 the picker is titled "Boundary color" and its red bar opens at 21. After
        // Pick, Const.colorBoundary[1] holds the red value chosen.
        new ColorPicker(h, swatch, 1).customTheme();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("Boundary color", ((TextView) picker.findViewById(R.id.btext)).getText().toString());
        SeekBar red = (SeekBar) picker.findViewById(R.id.seekR);
        assertEquals(21, red.getProgress());
        red.setProgress(200);
        picker.findViewById(R.id.pick).performClick();
        assertEquals(Integer.valueOf(200), Const.colorBoundary[1]);
        // 200 is 0xC8, which appears as the red byte right after the opaque alpha FF in the
        // swatch's background colour.
        assertEquals(0xFFC865C0, ((ColorDrawable) swatch.getBackground()).getColor());
        h.findViewById(R.id.activity_back).performClick();
        // The back icon finishes help.
        assertTrue(h.isFinishing());
    }
}

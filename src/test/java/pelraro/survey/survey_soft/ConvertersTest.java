/*
 * Drives the converter screens through Robolectric the way a user reaches them: open taps a
 * main-menu button, then a button in the dialog it shows, and returns the screen that starts.
 * Tests type into views, click, and wait with Launch.until, because results, enabled states and
 * list dialogs appear only after background work. Premium checks run both ways: without
 * Launch.subscribe a locked control must start Billing, and with it the feature must work.
 * sentToInput checks the list of strings a converter hands to input.
 */
package pelraro.survey.survey_soft;

import static pelraro.survey.survey_soft.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import pelraro.survey.survey_soft.util.BillingProcessor;

/** Unit converter, Area, polar_convert and cartesian_convert, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class ConvertersTest {

    /**
     * Runs after every test so that a subscription taken in one test cannot make a later free-tier
     * test see premium features.
     */
    @After
    public void reset() {
        BillingProcessor.resetForTest();
    }

    // ---- unit converter ----

    @Test
    public void unitConverterConvertsMetresToFeetAndKeepsCategoryPremium() throws Exception {
        // The screen starts on Length, converting from Metre to Foot, and it recomputes as fields
        // change without a convert tap, so each result is awaited rather than read at once.
        unit_converter u = open(R.id.convert, R.id.unit_converter, unit_converter.class);
        assertEquals("Metre [m]", text(u, R.id.fromUnit));
        assertEquals("Foot [ft]", text(u, R.id.ToUnit));
        type(u, R.id.quantity, "10");
        type(u, R.id.dec_place, "3");
        // Worked number: 10 / 0.3048 = 32.8084 ft, shown as 32.808 with three decimal places.
        Launch.until(() -> "10 m = 32.808 ft".equals(text(u, R.id.result)));
        u.findViewById(R.id.ToUnit).performClick();
        // Row 2 of the To list is the kilometre, as the next wait shows: 10 m = 0.01 km.
        pick(R.id.lv, 2, R.id.r);
        Launch.until(() -> "10 m = 0.01 km".equals(text(u, R.id.result)));
        // A free user's tap on Category starts Billing instead of opening the list, so the
        // category stays Length.
        u.findViewById(R.id.Category).performClick();
        assertEquals(Billing.class.getName(), started(u).getComponent().getClassName());
        assertEquals("Length", text(u, R.id.Category));
    }

    /** A subscriber's category change swaps both lists and puts both units back to their defaults. */
    @Test
    public void subscriberSwitchesToAreaUnits() throws Exception {
        // The subscription is taken before the screen opens, so the screen sees it from the start.
        Launch.subscribe();
        unit_converter u = open(R.id.convert, R.id.unit_converter, unit_converter.class);
        u.findViewById(R.id.ToUnit).performClick();
        // Row 6 is picked first, so the later Square foot result proves the To unit was put back
        // to its default and not merely left alone.
        pick(R.id.lv, 6, R.id.r);
        u.findViewById(R.id.category_expand_more).performClick();
        pick(R.id.lv, 1, R.id.r);
        assertEquals("Area", text(u, R.id.Category));
        assertEquals("Square foot [ft²]", text(u, R.id.ToUnit));
        type(u, R.id.quantity, "2");
        type(u, R.id.dec_place, "2");
        // Worked number: 2 m² × 10.7639 = 21.528 ft², shown as 21.53 at two places.
        Launch.until(() -> "2 m² = 21.53 ft²".equals(text(u, R.id.result)));
    }

    // ---- Area ----

    @Test
    public void areaListsSimpsonInEveryUnit() throws Exception {
        // The screen opens with preset offsets and interval, and its output has one line per unit.
        Area a = open(R.id.area, R.id.bt_area, Area.class);
        a.findViewById(R.id.bt_simpson).performClick();
        // The rood line comes last, so a trailing "rood\n" marks the output as complete.
        Launch.until(() -> text(a, R.id.output).endsWith("rood\n"));
        // Values are rounded to three places, so 813.375 m² (about 0.0003 square mile) prints as
        // 0.
        assertEquals("813.375m²\n8755.095ft²\n0square mile\n32.158square rod\n972.788yd²\n0.2acre\n0.081ha\n0.803rood\n",
                text(a, R.id.output));
        // square miles are visible on a larger area: 54225 m² is 0.02 square mile
        type(a, R.id.txt_interval, "1000");
        a.findViewById(R.id.bt_simpson).performClick();
        Launch.until(() -> text(a, R.id.output).endsWith("rood\n"));
        assertTrue(text(a, R.id.output), text(a, R.id.output).startsWith("54225m²\n583673.042ft²\n0.02square mile\n"));
    }

    /** Odd offsets over a baseline: each rule gives its own area. */
    @Test
    public void areaRulesOverABaseline() throws Exception {
        Area a = open(R.id.area, R.id.bt_area, Area.class);
        // Worked numbers: three offsets over a baseline of 20 give two strips of 10. Simpson gives
        // 10/3×(0+4×3+12) = 80. The trapezium rule gives 10×(0/2+3+12/2) = 90. Mid-ordinate gives
        // 10×(1.5+7.5) = 90. Average ordinate gives 20×(0+3+12)/3 = 100.
        type(a, R.id.txt_offset, "0,3,12");
        type(a, R.id.txt_base_line, "20");
        // The interval is left empty, so the baseline alone fixes the strip width.
        assertEquals("", text(a, R.id.txt_interval));
        int[] buttons = {R.id.bt_simpson, R.id.bt_trapezodal_rule, R.id.bt_mid_ordinate, R.id.bt_average_ordinate};
        String[] areas = {"80m²", "90m²", "90m²", "100m²"};
        for (int i = 0; i < 4; i++) {
            View b = a.findViewById(buttons[i]);
            // Buttons are enabled only once the typed input has been checked in the background, so
            // each one is awaited before it is clicked.
            Launch.until(b::isEnabled);
            b.performClick();
            Launch.until(() -> text(a, R.id.output).endsWith("rood\n"));
            assertTrue(text(a, R.id.output), text(a, R.id.output).startsWith(areas[i] + "\n"));
        }
    }

    /** Simpson over two offsets has no Simpson strips: the one strip is a trapezium. */
    @Test
    public void areaSimpsonOverTwoOffsetsIsTheTrapezium() throws Exception {
        Area a = open(R.id.area, R.id.bt_area, Area.class);
        // Worked number: (2+4)/2 × 10 = 30 m².
        type(a, R.id.txt_offset, "2,4");
        type(a, R.id.txt_interval, "10");
        View b = a.findViewById(R.id.bt_simpson);
        Launch.until(b::isEnabled);
        b.performClick();
        Launch.until(() -> text(a, R.id.output).endsWith("rood\n"));
        assertTrue(text(a, R.id.output), text(a, R.id.output).startsWith("30m²\n"));
    }

    /** An empty offset, or a stray character in one, greys the rules out until it is mended, whatever the baseline. */
    @Test
    public void areaEmptyOffsetDisablesTheRules() throws Exception {
        Area a = open(R.id.area, R.id.bt_area, Area.class);
        // The doubled comma leaves an empty offset between 3.5 and 4.2.
        type(a, R.id.txt_offset, "3.5,,4.2");
        settle();
        assertFalse(a.findViewById(R.id.bt_simpson).isEnabled());
        assertFalse(a.findViewById(R.id.bt_average_ordinate).isEnabled());
        type(a, R.id.txt_offset, "3x5,4.2");
        // A valid baseline is added to show that it cannot re-enable the rules while an offset is
        // bad.
        type(a, R.id.txt_base_line, "20");
        settle();
        assertFalse(a.findViewById(R.id.bt_simpson).isEnabled());
        type(a, R.id.txt_offset, "3.5,4.2");
        settle();
        assertTrue(a.findViewById(R.id.bt_simpson).isEnabled());
    }

    // ---- polar_convert ----

    /** WGS84 to UTM, Add, and the points sent to back computation's input in the list it reads. */
    @Test
    public void polarConvertsToUtmAndSendsPointsToInput() throws Exception {
        // The default datum converts latitude and longitude to UTM. Longitude −0.1246 gives zone
        // floor((−0.1246+180)/6)+1 = 30, and 51.5°N lies in band U; easting and northing are
        // checked to within 1 m.
        polar_convert p = open(R.id.convert, R.id.polar_convert, polar_convert.class);
        assertEquals("WGS 84 / UTM", text(p, R.id.datum_title));
        type(p, R.id.lat, "51.5007");
        type(p, R.id.lon, "-0.1246");
        p.findViewById(R.id.convert).performClick();
        near(699567.54, text(p, R.id.easting), 1);
        near(5709427.56, text(p, R.id.northing), 1);
        assertEquals("30", text(p, R.id.utm_zone));
        assertEquals("U", text(p, R.id.utm_hem));
        // The plot name and the station name go into the views found under these two ids, and the
        // view under the third id adds the point, which the toast confirms.
        type(p, R.dimen.cardview_default_radius, "P1");
        type(p, R.dimen.activity_horizontal_margin, "S1");
        p.findViewById(R.dimen.notification_subtext_size).performClick();
        assertEquals("Sucessfully added", ShadowToast.getTextOfLatestToast());
        // The added point arrives as the plot line P1, then the station line S1 with the easting
        // and northing shown on screen.
        sentToInput(p, "\nP1\nS1," + text(p, R.id.easting) + "," + text(p, R.id.northing));
        p.findViewById(R.id.dms).performClick();
        // DMS is premium, so a free user's tap starts Billing.
        assertEquals(Billing.class.getName(), started(p).getComponent().getClassName());
    }

    /** UTM back to WGS84 south of the equator, and a zone out of 1-60 refused. */
    @Test
    public void polarUtmSouthToGeographic() throws Exception {
        polar_convert p = open(R.id.convert, R.id.polar_convert, polar_convert.class);
        // The down control reverses the direction, from UTM back to latitude and longitude; zone
        // 56 with band H lies south of the equator.
        p.findViewById(R.id.down).performClick();
        type(p, R.id.easting, "334368.634");
        type(p, R.id.northing, "6250948.345");
        type(p, R.id.utm_zone, "56");
        type(p, R.id.utm_hem, "H");
        p.findViewById(R.id.convert).performClick();
        near(-33.8688, text(p, R.id.lat), 1e-5);
        near(151.2093, text(p, R.id.lon), 1e-5);
        type(p, R.id.utm_zone, "61");
        p.findViewById(R.id.convert).performClick();
        // A zone outside 1–60 is put back to 1 and explained in a dialog.
        assertEquals("1", text(p, R.id.utm_zone));
        assertTrue(dialogMessage().contains("between 1-60"));
    }

    /** A datum from the list: WGS84 inside its bounds converts, a point outside them is refused. */
    @Test
    public void polarOtherDatumChecksTheConvertedPoint() throws Exception {
        polar_convert p = open(R.id.convert, R.id.polar_convert, polar_convert.class);
        // datum_up opens the datum list, filled in the background; row 1 is OSGB 1936.
        p.findViewById(R.id.datum_up).performClick();
        pick(R.id.lv_error, 1, R.id.item_container);
        assertEquals("OSGB 1936 / British National Grid", text(p, R.id.datum_title));
        type(p, R.id.lat, "51.5007");
        type(p, R.id.lon, "-0.1246");
        p.findViewById(R.id.convert).performClick();
        near(530269.902, text(p, R.id.easting), 0.01);
        near(179640.717, text(p, R.id.northing), 0.01);
        // Longitude 10 falls outside the British grid's easting bounds, so the conversion is
        // refused and the last good easting stays on screen.
        type(p, R.id.lon, "10");
        p.findViewById(R.id.convert).performClick();
        assertTrue(dialogMessage().contains("Easting value from 0m to 700000m"));
        near(530269.902, text(p, R.id.easting), 0.01);
    }

    /** The settings screen (request 1) chooses the datum; polar_convert reads it back on return. */
    @Test
    public void polarRereadsTheDatumChosenInSettings() throws Exception {
        polar_convert p = open(R.id.convert, R.id.polar_convert, polar_convert.class);
        // The view under this id opens the settings screen with request code 1.
        p.findViewById(R.dimen.cardview_compat_inset_shadow).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(p).getNextStartedActivityForResult();
        assertEquals("pelraro.survey.survey_soft.main_menu_settings", settings.intent.getComponent().getClassName());
        assertEquals(1, settings.requestCode);
        // The settings file is written with "2" before the result comes back; the title shows that
        // this value selects NAD83 / UTM zone 17N.
        new object().WriteFile(new File(p.getFilesDir(), "vlon_survey_datum_setting.txt"), "2");
        // Result code 10 comes back on request 1, and only then does polar_convert reread the
        // file.
        shadowOf(p).receiveResult(settings.intent, 10, new Intent());
        assertEquals("NAD83 / UTM zone 17N", text(p, R.id.datum_title));
    }

    /** DMS is premium; projected to DMS keeps latitude and longitude apart; negative degrees. */
    @Test
    public void polarDmsForSubscribers() throws Exception {
        Launch.subscribe();
        polar_convert p = open(R.id.convert, R.id.polar_convert, polar_convert.class);
        p.findViewById(R.id.datum_up).performClick();
        pick(R.id.lv_error, 1, R.id.item_container);
        p.findViewById(R.id.dms).performClick();
        // With DMS on, down converts grid coordinates to degrees, minutes and seconds.
        p.findViewById(R.id.down).performClick();
        type(p, R.id.easting, "530269.902");
        type(p, R.id.northing, "179640.717");
        p.findViewById(R.id.convert).performClick();
        // Worked numbers: 51.5007° gives 0.5007×60 = 30.042′, so 51° 30′ 2.52″. For −0.1246°,
        // 0.1246×60 = 7.476′, so 0° 7′ 28.56″. The sign is carried in each field, which is why the
        // degree field reads -000.
        assertEquals("051 30 -000 -07", text(p, R.id.latDeg) + " " + text(p, R.id.latMin) + " " + text(p, R.id.lonDeg) + " " + text(p, R.id.lonMin));
        near(2.520, text(p, R.id.latSec), 0.001);
        near(-28.560, text(p, R.id.lonSec), 0.001);
        type(p, R.id.latDeg, "-6");
        type(p, R.id.latMin, "30");
        type(p, R.id.latSec, "45");
        p.findViewById(R.id.dms).performClick();
        // Worked number: the degree sign applies to the whole value, −(6 + 30/60 + 45/3600) =
        // −6.5125; clicking dms again turns the DMS fields back into decimals.
        assertEquals("-6.5125", text(p, R.id.lat));
        near(-0.1246, text(p, R.id.lon), 1e-4);
    }

    // ---- cartesian_convert ----

    /** A local grid to UTM for a subscriber: the datum is asked for first, then Add and send. */
    @Test
    public void cartesianConvertsGridToUtmAndSendsPoints() throws Exception {
        // A subscriber is asked for a datum on opening; the positive button opens the datum list.
        Launch.subscribe();
        cartesian_convert c = open(R.id.convert, R.id.cartesian_convert, cartesian_convert.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pick(R.id.lv_error, 1, R.id.item_container);
        assertEquals("OSGB 1936 / British National Grid", text(c, R.id.datum_title));
        type(c, R.id.easting, "530269.902");
        type(c, R.id.northing, "179640.717");
        c.findViewById(R.id.convert).performClick();
        // Same point as the polar test: British grid 530269.902, 179640.717 corresponds to UTM 30U
        // 699567.54, 5709427.56.
        near(699567.54, text(c, R.id.ceasting), 1);
        near(5709427.56, text(c, R.id.cnorthing), 1);
        assertEquals("30 U", text(c, R.id.utm_zone) + " " + text(c, R.id.utm_hem));
        type(c, R.id.plot_name, "P1");
        type(c, R.id.station_name, "S1");
        c.findViewById(R.id.add).performClick();
        // The sent record carries the grid coordinates that were typed, not the UTM result.
        sentToInput(c, "\nP1\nS1,530269.902,179640.717");
    }

    @Test
    public void cartesianConversionIsPremium() throws Exception {
        // Declining the datum question leaves the screen open, and a free user's convert tap
        // starts Billing.
        cartesian_convert c = open(R.id.convert, R.id.cartesian_convert, cartesian_convert.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        c.findViewById(R.id.convert).performClick();
        assertEquals(Billing.class.getName(), started(c).getComponent().getClassName());
    }

    /** UTM back to the grid, and a point outside the grid's bounds refused. */
    @Test
    public void cartesianUtmToGridAndItsLimits() throws Exception {
        Launch.subscribe();
        cartesian_convert c = open(R.id.convert, R.id.cartesian_convert, cartesian_convert.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pick(R.id.lv_error, 1, R.id.item_container);
        // down reverses the direction to UTM to grid; up later restores grid to UTM, so the
        // easting typed next is a grid value.
        c.findViewById(R.id.down).performClick();
        type(c, R.id.ceasting, "699567.540");
        type(c, R.id.cnorthing, "5709427.563");
        type(c, R.id.utm_zone, "30");
        type(c, R.id.utm_hem, "U");
        c.findViewById(R.id.convert).performClick();
        near(530269.902, text(c, R.id.easting), 0.01);
        c.findViewById(R.id.up).performClick();
        type(c, R.id.easting, "800000");
        c.findViewById(R.id.convert).performClick();
        assertTrue(dialogMessage().contains("Easting value from 0m to 700000m"));
        // A lone minus sign cannot be parsed, so the conversion fails with a toast instead of a
        // dialog.
        type(c, R.id.easting, "-");
        c.findViewById(R.id.convert).performClick();
        assertEquals("Unable to convert", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private static <T extends Activity> T open(int menuButton, int dialogButton, Class<T> type) throws Exception {
        // Each call starts a fresh main menu. Launch.next returns the activity of the given type
        // that the menu started.
        main_menu menu = Launch.toMainMenu();
        menu.findViewById(menuButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(dialogButton).performClick();
        return Launch.next(menu, type);
    }

    /** Waits for the list dialog (built by a background task for the datums) and taps a row. */
    private static void pick(int list, int row, int rowView) throws Exception {
        // The list dialog opens only once its rows are ready, so the wait checks that it is
        // showing and that it holds the list.
        Launch.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(list) != null);
        ListView lv = ShadowDialog.getLatestDialog().findViewById(list);
        // The row view is built from the adapter, and the inner view is clicked, so the inner
        // view's listener runs without the ListView having to lay out its rows.
        lv.getAdapter().getView(row, null, lv).findViewById(rowView).performClick();
    }

    /** Sends the added points; input gets [import coordinates, read lock, pointer, path\njob\nsurveyor\ntext]. */
    private static void sentToInput(Activity a, String points) throws Exception {
        // The map control starts input with the added points.
        a.findViewById(R.id.map).performClick();
        Intent i = started(a);
        assertEquals("pelraro.survey.survey_soft.input", i.getComponent().getClassName());
        ArrayList<String> recent = i.getStringArrayListExtra("recent");
        // The list has four entries: import coordinates and the read lock are empty, entry 2 is
        // the pointer, and entry 3 is the record, whose first line must equal that pointer.
        assertEquals(4, recent.size());
        assertEquals("", recent.get(0));
        assertEquals("", recent.get(1));
        String record = recent.get(3);
        assertEquals(recent.get(2), record.substring(0, record.indexOf("\n")));
        assertTrue(record, record.startsWith(recent.get(2) + "\nMr Sample landed property\n\nTraverse one\n"));
        assertTrue(record, record.endsWith(points));
    }

    /** Lets the background tasks queued so far finish and hand back their results. */
    private static void settle() throws Exception {
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so the countdown runs only after
        // every task queued before it has finished its background part.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        Launch.until(() -> done.getCount() == 0);
    }

    private static Intent started(Activity a) throws Exception {
        // A one-element array lets the lambda store the intent it found. getNextStartedActivity
        // consumes each intent, so successive calls return the next started activity.
        Intent[] i = new Intent[1];
        Launch.until(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    private static String dialogMessage() {
        // AlertDialog shows its message in the view with id android.R.id.message.
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * setText fires the view's text watchers just as typing would, so the screen reacts as it does
     * to a user.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * The raw text is the failure message. Text that is not a number fails with a
     * NumberFormatException rather than an assertion error.
     */
    private static void near(double expected, String actual, double tolerance) {
        assertEquals(actual, expected, Double.parseDouble(actual), tolerance);
    }
}

/*
 * Runs the GPS capture screen under Robolectric with a LocationManager shadow that can feed
 * satellite counts and fixes. satellites() builds a GnssStatus and notifies the legacy GpsStatus
 * listeners. fix() delivers a location and drains the main looper, so the screen has updated
 * before any assertion. Tests reach gps_get_data from the main menu or from back computation's
 * input, lock coordinates into its row list and follow the result back into the input. They also
 * cover the location-off prompt, auto-lock against an accuracy setting, editing imported rows and
 * the Gps helper's UTM text, and billing is reset after each test.
 */
package pelraro.survey.survey_soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import pelraro.survey.survey_soft.util.BillingProcessor;

/**
 * Registering the shadow on the class makes every LocationManager in these tests a
 * LegacyGpsStatus, and device() relies on that when it casts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsTest.LegacyGpsStatus.class)
public class GpsTest {

    /**
     * The device's location manager as Robolectric stands in for it, extended with the legacy GpsStatus listener
     * that a device honours for apps targeting 30 or less (Robolectric refuses it above SDK 30).
     */
    @Implements(LocationManager.class)
    public static class LegacyGpsStatus extends ShadowLocationManager {
        /**
         * Kept in insertion order without duplicates, so adding a listener twice notifies it once.
         */
        private final Set<GpsStatus.Listener> listeners = new LinkedHashSet<>();
        /**
         * Holds the last status built by satellites() and stays null until that first runs.
         */
        private GnssStatus status;

        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            listeners.add(listener);
            // Returning true reports the registration as accepted to the screen that asked.
            return true;
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
            listeners.remove(listener);
        }

        @Implementation
        protected GpsStatus getGpsStatus(GpsStatus reuse) {
            // Ignores reuse and builds a fresh GpsStatus from the latest GnssStatus on every call,
            // which is what a listener reads after the event.
            return GpsStatus.create(status, 0);
        }

        /** The receiver sees {@code inView} satellites and uses the first {@code used} in its fix. */
        void satellites(int used, int inView) {
            GnssStatus.Builder b = new GnssStatus.Builder();
            // Satellite i is a GPS satellite with id i and fixed signal 30, elevation 45 and
            // azimuth 90, with ephemeris and almanac. It is used in the fix only when i <= used,
            // so satellites(9, 12) reads as 9/12.
            for (int i = 1; i <= inView; i++)
                b.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90, true, true, i <= used, false, 0, false, 0);
            status = b.build();
            // Iterates a copy, so a listener that removes itself during the callback does not
            // disturb the loop.
            for (GpsStatus.Listener l : new ArrayList<>(listeners)) l.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }

        void fix(double lat, double lon, float accuracy) {
            Location loc = new Location(LocationManager.GPS_PROVIDER);
            loc.setLatitude(lat);
            loc.setLongitude(lon);
            loc.setAccuracy(accuracy);
            // The time is set to now so the fix counts as current. Idling the main looper then
            // delivers it before fix returns.
            loc.setTime(System.currentTimeMillis());
            simulateLocation(loc);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void reset() {
        BillingProcessor.resetForTest();
    }

    /** Menu › GPS (location asked and granted), live fixes (WGS, then UTM by zone), Add, OK -> result 3 ->
     *  back computation's input, which offers the coordinates. */
    @Test
    public void menuGpsLocksAStationIntoBackComputation() throws Exception {
        main_menu menu = Launch.toMainMenu();
        // Denying first makes the GPS button request the permission instead of opening the screen
        // at once.
        shadowOf(menu.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        menu.findViewById(R.id.gps).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(menu).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(menu).getNextStartedActivity();              // the system's permission prompt
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A grant result of 0 is PERMISSION_GRANTED, which lets the menu go on and start
        // gps_get_data.
        menu.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        gps_get_data gps = Launch.next(menu, gps_get_data.class);
        LegacyGpsStatus device = device(gps);
        device.fix(5.6037, -0.187, 3f);
        assertTrue(live(gps).startsWith("Waiting for GPS"));   // no satellite counts yet: the fix is dropped
        device.satellites(9, 12);
        device.fix(5.6037, -0.187, 3f);
        // The live text is latitude, longitude, used/in-view satellites and accuracy in metres.
        // With 9 of 12 used it is shown in green.
        assertEquals("5.6037\n-0.187\n9/12\n3.0m", live(gps));
        assertEquals(gps.getResources().getColor(R.color.green), colour(gps));
        Spinner datum = gps.findViewById(R.id.datum_title);
        datum.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // With only 5 of 12 used the reading turns red, 0xFFFF0000.
        device.satellites(5, 12);
        device.fix(5.6037, -0.187, 3f);
        // Datum 1 converts the same fix to UTM zone 30N. Longitude -0.187 lies 2.813° east of the
        // zone's central meridian at -3°, which gives easting 811654.205 and northing 620144.518.
        assertEquals("811654.205\n620144.518\n5/12\n3.0m", live(gps));
        assertEquals(0xFFFF0000, colour(gps));
        assertEquals("WGS 84 / UTM 30N", ((TextView) datum.getSelectedView().findViewById(R.id.tv)).getText().toString());
        // Add locks the reading as a traverse header row and a station row, hence two items.
        gps.findViewById(R.id.add).performClick();
        Launch.until(() -> rows(gps).getAdapter().getItemCount() == 2);
        gps.findViewById(R.id.ok).performClick();
        Launch.until(gps::isFinishing);
        // Result code 3 carries the coordinate back to the menu, which opens back computation's
        // input with it.
        assertEquals(3, shadowOf(gps).getResultCode());
        String coordinate = shadowOf(gps).getResultIntent().getStringExtra("coordinate");
        assertEquals("New Traverse 1\nStn 1,811654.205,620144.518", coordinate);
        Launch.answer(menu, gps);
        input in = Launch.next(menu, input.class);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About to set coordinates", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();    // Overwrite
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(coordinate, ((TextView) in.findViewById(R.id.txt)).getText().toString());
    }

    /** Input's GPS button sends its lines along; the locked station comes back after them, and input offers
     *  Append / Overwrite / Cancel (Append taken). */
    @Test
    public void inputGpsSendsItsLinesAndOffersAppendOverwriteCancel() throws Exception {
        main_menu menu = Launch.toMainMenu();
        menu.findViewById(R.id.traverse_computation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.back_computation).performClick();
        input in = Launch.next(menu, input.class);
        // get_data becomes enabled once the input has loaded, so the text is read only after that.
        Launch.until(() -> in.findViewById(R.id.get_data).isEnabled());
        // typed keeps the raw text for the append check. before is trimmed, and its line count is
        // the number of rows the GPS screen builds from it.
        String typed = ((TextView) in.findViewById(R.id.txt)).getText().toString(), before = typed.trim();
        // Granting coarse location first leaves no permission step between the dialog's positive
        // button and gps_get_data starting.
        shadowOf(in.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        in.findViewById(R.id.file_action).performClick();
        in.findViewById(R.id.get_data).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        gps_get_data gps = Launch.next(in, gps_get_data.class);
        int lines = before.split("\n").length;
        Launch.until(() -> rows(gps).getAdapter().getItemCount() == lines);
        device(gps).satellites(9, 12);
        device(gps).fix(5.6037, -0.187, 3f);
        gps.findViewById(R.id.add).performClick();
        // One fix added by Add brings a header and a station, two rows more than the lines sent.
        Launch.until(() -> rows(gps).getAdapter().getItemCount() == lines + 2);
        gps.findViewById(R.id.ok).performClick();
        Launch.answer(in, gps);
        String back = shadowOf(gps).getResultIntent().getStringExtra("coordinate");
        // The station holds the raw latitude and longitude, and the result is the sent lines
        // followed by the new block.
        assertEquals(before + "\nNew Traverse 1\nStn 1,5.6037,-0.187", back);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About to set coordinates", shadowOf(offer).getMessage().toString());
        assertEquals("Append Overwrite Cancel", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText() + " "
                + offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + " " + offer.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Append puts the returned text after the original untrimmed text, with one newline
        // between.
        assertEquals(typed + "\n" + back, ((TextView) in.findViewById(R.id.txt)).getText().toString());
    }

    /** A disabled provider brings the prompt to turn location on, which opens the location settings. */
    @Test
    public void gpsOffPromptsToTurnItOn() throws Exception {
        main_menu menu = Launch.toMainMenu();
        menu.findViewById(R.id.gps).performClick();
        gps_get_data gps = Launch.next(menu, gps_get_data.class);
        // Switching the provider off while the screen runs brings the prompt once the looper is
        // idled.
        device(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location service is off, turn your device Gps on", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(gps).getNextStartedActivity().getAction());
    }

    /**
     * Auto-lock: refused without an accuracy setting; once settings hand back result 10 with "3 meter" and the British
     * grid, it adds only in that datum and only fixes within 3 m, then asks whether to go on; No stops it. Pause holds
     * the live reading.
     */
    @Test
    public void autoLockAddsOnlyFixesWithinTheAccuracySetting() throws Exception {
        main_menu menu = Launch.toMainMenu();
        menu.findViewById(R.id.gps).performClick();
        gps_get_data gps = Launch.next(menu, gps_get_data.class);
        LegacyGpsStatus device = device(gps);
        View start = gps.findViewById(R.id.refresh), stop = gps.findViewById(R.id.cancel);
        // Start is refused at first: stop stays hidden because no accuracy has been set yet.
        start.performClick();
        assertEquals(View.GONE, stop.getVisibility());
        // These files are what the settings screen leaves behind. Result code 10 makes
        // gps_get_data reread them, after which the job accuracy reads as 3 meter.
        write(gps, "String_job_accuracy.txt", "2");
        write(gps, "vlon_survey_datum_setting.txt", "1");
        gps.findViewById(R.id.setting).performClick();
        shadowOf(gps).receiveResult(shadowOf(gps).getNextStartedActivity(), 10, null);
        assertEquals("Accuracy: 3 meter", ((TextView) gps.findViewById(R.id.txt_accuracy)).getText().toString());
        start.performClick();
        // With accuracy set, start shows stop and disables the manual Add while auto-lock runs.
        assertEquals(View.VISIBLE, stop.getVisibility());
        assertFalse(gps.findViewById(R.id.add).isEnabled());
        device.satellites(8, 10);
        device.fix(51.5, -0.12, 1f);                      // WGS shown: auto-lock only displays
        Spinner datum = gps.findViewById(R.id.datum_title);
        datum.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The datum file written above changed what selection 1 stands for, from UTM to the
        // British grid.
        assertEquals("OSGB 1936 / British National Grid", ((TextView) datum.getSelectedView().findViewById(R.id.tv)).getText().toString());
        device.fix(51.5, -0.12, 5f);                      // outside 3 m
        // The sleep and idle give any delayed add time to happen, so zero rows shows the 5 m fix
        // was rejected.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(gps).getAdapter().getItemCount());
        // A 2 m fix is within 3 m, so auto-lock adds a header and a station and then asks whether
        // to go on.
        device.fix(51.5, -0.12, 2f);
        assertEquals("530591.166\n179571.065\n8/10\n2.0m", live(gps));
        Launch.until(() -> rows(gps).getAdapter().getItemCount() == 2);
        AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(more).getMessage().toString().startsWith("A coordinate has been added"));
        more.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No ends auto-lock: start reappears and Add is enabled again.
        assertEquals(View.VISIBLE, start.getVisibility());
        assertTrue(gps.findViewById(R.id.add).isEnabled());
        String held = live(gps);
        // After play the next fix leaves the reading unchanged. After pause a fix updates it
        // again.
        gps.findViewById(R.id.play).performClick();
        device.fix(51.6, -0.2, 2f);
        assertEquals(held, live(gps));
        gps.findViewById(R.id.pause).performClick();
        device.fix(51.6, -0.2, 2f);
        assertFalse(held.equals(live(gps)));
    }

    /** Lines handed in (as input sends them) become rows; a tap edits a point, a second tap writes it back; deleting
     *  the only point of a traverse takes its header too; OK returns what is left. */
    @Test
    public void importedRowsCanBeEditedAndDeleted() throws Exception {
        Launch.toMainMenu();
        // The coordinate extra is a string array, and each element becomes one row.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), gps_get_data.class).putExtra("coordinate", new String[]{
                "Traverse one", "Stn 1,100.000,200.000", "Stn 2,110.000,210.000", "Traverse two", "Stn 3,120.000,220.000"});
        gps_get_data gps = Robolectric.buildActivity(gps_get_data.class, in).setup().get();
        // The wait also needs more than one child view, so row 1 has a bound view holder to click.
        Launch.until(() -> rows(gps).getAdapter().getItemCount() == 5 && rows(gps).getChildCount() > 1);
        row(gps, 1).findViewById(R.id.l).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Stn 1", ((EditText) gps.findViewById(R.id.stn)).getText().toString());
        assertEquals("Traverse one", ((EditText) gps.findViewById(R.id.plot)).getText().toString());
        // A row handed in without fix data shows 0/0 satellites and infinite accuracy.
        assertEquals("100.000\n200.000\n0/0\n\u221E", live(gps));
        ((EditText) gps.findViewById(R.id.stn)).setText("Stn 1a");
        ((EditText) gps.findViewById(R.id.plot)).setText("Traverse 1");
        // The second tap on the same row writes the edited station back to row 1 and the edited
        // traverse name to its header.
        row(gps, 1).findViewById(R.id.l).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rows(gps).scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 4 is Stn 3, the only point of Traverse two. Deleting it removes its header too,
        // which leaves 3 rows.
        row(gps, 4).findViewById(R.id.delete).performClick();
        Launch.until(() -> rows(gps).getAdapter().getItemCount() == 3);
        gps.findViewById(R.id.ok).performClick();
        Launch.until(gps::isFinishing);
        assertEquals("Traverse 1\nStn 1a,100.000,200.000\nStn 2,110.000,210.000",
                shadowOf(gps).getResultIntent().getStringExtra("coordinate"));
    }

    /** Gps (constructed nowhere in the app) shows datum 0 through WgsToUtm: band M, south of the equator, gets the
     *  false northing. */
    @Test
    public void gpsHelperGivesBandMItsFalseNorthing() throws Exception {
        // A plain activity's location manager is the shadow too, so the helper's listener receives
        // the fixes fed below.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        TextView shown = new TextView(a);
        new Gps(a, shown);
        device(a).satellites(9, 12);
        // Longitude 36.8 lies in zone 37, which spans 36° to 42°. Latitude -1.3 is about 144 km
        // south of the equator, so with 10,000,000 m added the northing comes to about 9,856,000.
        device(a).fix(-1.3, 36.8, 4f);
        assertTrue(shown.getText().toString(), shown.getText().toString().startsWith("UTM ZONE: 37M\nE:   "));
        assertTrue(shown.getText().toString(), shown.getText().toString().contains("\nN:   9856"));
    }

    private static LegacyGpsStatus device(Activity a) {
        // The cast works only because the class's Config registers LegacyGpsStatus as the
        // LocationManager shadow.
        return Shadow.extract(a.getSystemService(Context.LOCATION_SERVICE));
    }

    private static String live(gps_get_data gps) {
        return ((TextView) gps.findViewById(R.id.unlock_gps)).getText().toString();
    }

    private static int colour(gps_get_data gps) {
        Spanned text = (Spanned) ((TextView) gps.findViewById(R.id.unlock_gps)).getText();
        // Expects the live text to be a Spanned with at least one ForegroundColorSpan, and reads
        // the colour of the first one.
        return text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    private static RecyclerView rows(gps_get_data gps) {
        return gps.findViewById(R.id.lock_gps);
    }

    private static View row(gps_get_data gps, int position) {
        // Works only for positions the RecyclerView has laid out. For any other position the view
        // holder is null.
        return rows(gps).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void write(Context c, String name, String text) throws Exception {
        // Writes a settings file into the context's files directory, replacing any earlier
        // content.
        try (FileWriter w = new FileWriter(new File(c.getFilesDir(), name))) {
            w.write(text);
        }
    }
}

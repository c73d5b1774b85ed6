/*
 * Robolectric tests of the settings screen that the main menu opens. Each test goes through Launch
 * to main_menu and opens main_menu_settings from its setting button. It then either reads the
 * eight value labels or taps a row to open settings_dialog. Each stored choice is a plain text
 * file in the activity's files directory. The helpers read and write those files directly, so a
 * test can seed an index before opening the screen and check the index a choice wrote.
 */
package pelraro.survey.survey_soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import pelraro.survey.survey_soft.util.BillingProcessor;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void reset() {
        // Runs after every test, so a plan or store listing set by one test does not reach the
        // next.
        BillingProcessor.resetForTest();
    }

    /** A fresh install shows the eight defaults and keeps them on reopening; stored indices are shown. */
    @Test
    public void settingsListShowsCurrentValues() throws Exception {
        main_menu menu = Launch.toMainMenu();
        main_menu_settings settings = open(menu);
        // The misclosure label puts Const.p2[0] on a second line under the class name, so the
        // expected text takes that element rather than a literal.
        String[] defaults = {"WGS 84 / UTM", "Height of Instrument", "Third order class\n" + Const.p2[0], "None", "None",
                "ON", "By x1", "ON"};
        assertEquals(String.join("|", defaults), labels(settings));
        // undo_speed.txt is written with the index the label shows, so a second visit shows the same
        assertEquals("0", read(settings, "undo_speed.txt"));
        // open(menu) builds a new settings activity on each call, so this second comparison checks
        // values read afresh from the files.
        assertEquals(String.join("|", defaults), labels(open(menu)));

        // Writing indices straight to the files and then reopening checks that the screen maps
        // each stored index to a label at open time: datum 2, misclosure 3 and error handling 1
        // must give the texts asserted below.
        write(menu, "vlon_survey_datum_setting.txt", "2");
        write(menu, "String_leveling_misclosure.txt", "3");
        write(menu, "String_error_handling.txt", "1");
        String shown = labels(open(menu));
        // Passing the whole joined string as the message makes a failure print every label at
        // once.
        assertTrue(shown, shown.startsWith("NAD83 / UTM zone 17N|Height of Instrument|Second order class II\n"));
        assertTrue(shown, shown.contains("|OFF|"));
    }

    /** A row opens the options with the current one checked; a choice writes the file and returns result 10. */
    @Test
    public void choosingAnOptionWritesItsFileAndReturns10() throws Exception {
        main_menu menu = Launch.toMainMenu();
        main_menu_settings settings = open(menu);
        settings.findViewById(R.id.undo_speed_setting).performClick();
        // The dialog fills its title only after it starts, so the wait in loaded must end before
        // rows are read.
        settings_dialog options = loaded(settings);
        // The number in brackets is the option count: the undo speed list offers seven entries.
        assertEquals("Undo/Redo Speed (7)", ((TextView) options.findViewById(R.id.tv_setting)).getText().toString());
        // Row 0 is checked because the default index written to undo_speed.txt is 0.
        assertTrue(((RadioButton) row(options, 0).findViewById(R.id.datum_select)).isChecked());
        // Row position 2 is stored as "2" and shown as "x5"; 10 is the result code the settings
        // screen sets once a choice is made.
        row(options, 2).performClick();
        Launch.answer(settings, options);
        assertEquals("2", read(settings, "undo_speed.txt"));
        assertEquals("x5", ((TextView) settings.findViewById(R.id.undo_speed_view)).getText().toString());
        assertEquals(10, shadowOf(settings).getResultCode());
    }

    /** The datum list's search narrows the rows; the chosen row saves its place in the whole list. */
    @Test
    public void datumSearchSavesTheDatumsOwnIndex() throws Exception {
        main_menu menu = Launch.toMainMenu();
        main_menu_settings settings = open(menu);
        settings.findViewById(R.id.datum_setting).performClick();
        settings_dialog options = loaded(settings);
        TextView title = options.findViewById(R.id.tv_setting);
        assertEquals("Geodetic Reference System (5)", title.getText().toString());
        ((SearchView) options.findViewById(R.id.search_view)).setQuery("minna", false);
        assertEquals("Geodetic Reference System (1)", title.getText().toString());
        row(options, 0).performClick();
        Launch.answer(settings, options);
        assertEquals("3", read(settings, "vlon_survey_datum_setting.txt"));
        assertEquals(Const.datumName[3], ((TextView) settings.findViewById(R.id.datum_view)).getText().toString());
        assertEquals("Minna / UTM zone 31N", Const.datumName[3]);
    }

    /**
     * Clicks the menu's setting button and returns the settings activity that click started.
     */
    private static main_menu_settings open(main_menu menu) throws Exception {
        menu.findViewById(R.id.setting).performClick();
        return Launch.next(menu, main_menu_settings.class);
    }

    /**
     * Returns the options activity only once its title has text, so callers never see an empty
     * list.
     */
    private static settings_dialog loaded(main_menu_settings settings) throws Exception {
        settings_dialog options = Launch.next(settings, settings_dialog.class);
        Launch.until(() -> ((TextView) options.findViewById(R.id.tv_setting)).length() > 0);
        return options;
    }

    /**
     * Builds the row from the adapter with no recycled view, so its checked state and click come
     * straight from the adapter.
     */
    private static android.view.View row(settings_dialog options, int position) {
        ListView list = options.findViewById(R.id.list_view);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads the eight value views in a fixed order and joins them with "|", so one assertEquals
     * compares every label. The separator is added only before the second and later entries.
     */
    private static String labels(Activity settings) {
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.datum_view, R.id.leveling_method_view, R.id.leveling_misclosure_view,
                R.id.gps_accuracy_view, R.id.gps_pause_time_view, R.id.error_view, R.id.undo_speed_view, R.id.undo_view})
            out.append(out.length() > 0 ? "|" : "").append(((TextView) settings.findViewById(id)).getText());
        return out.toString();
    }

    /**
     * Decodes with the platform default charset; here it only reads the short index files.
     */
    private static String read(Activity a, String name) throws Exception {
        return new String(Files.readAllBytes(new File(a.getFilesDir(), name).toPath()));
    }

    /**
     * Overwrites the whole file with the given text.
     */
    private static void write(Activity a, String name, String text) throws Exception {
        Files.write(new File(a.getFilesDir(), name).toPath(), text.getBytes());
    }
}

/*
 * Drives the cross-section levelling screens from the main menu. saved writes a job file, the
 * pointer file naming it, and the levelling method and misclosure settings; openInput then opens
 * the input grid and waits for its error count. Tests edit grid cells, compute as rows
 * (cross_section_output) or as columns (cross_section_output1), and check the shown text, the
 * road_output.txt and road_output.xls files written beside the job, and the plot. Cell checks and
 * outputs run in the background, so helpers poll Launch.until and call settle.
 */
package pelraro.survey.survey_soft;

import static pelraro.survey.survey_soft.Launch.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Scanner;

import pelraro.survey.survey_soft.util.BillingProcessor;

@RunWith(RobolectricTestRunner.class)
public class CrossSectionTest {
    /** The worked example: two set-ups, three sections, FBM 99.606; "|" a line, "~" a blank cell. */
    static final String ROAD = "Road A|J. Doe|100.000|99.606|2024-05-01|Sunny|Level X|Stn|L|C|R|B.S|I.S|F.S|RMK"
            + "|A|~|0|~|1.500|~|~|BM|AL5|5|~|~|~|1.650|~|~|AR5|~|~|5|~|1.420|~|~"
            + "|B|~|20|~|1.300|~|1.800|CP|BL5|5|~|~|~|1.550|~|~|BR5|~|~|5|~|1.210|~|~|C|~|40|~|~|~|1.400|END";
    /**
     * The dialog message a free user gets on a premium action.
     */
    static final String LOCKED = "This feature is locked for premium package. Do you want to unlock it?";
    /**
     * The pointer and settings files, and each output derived from the job name, live in this
     * folder.
     */
    File dir = RuntimeEnvironment.getApplication().getFilesDir();
    /**
     * From the job name "road" come road_output.txt, road_output.xls and road_plot.jpg, which the
     * tests expect.
     */
    File input = new File(dir, "road.txt");

    @After
    public void reset() {
        BillingProcessor.resetForTest();
    }

    /**
     * Writes the UTF-8 bytes exactly as given, with no newline added.
     */
    private static void write(File f, String s) throws Exception {
        FileOutputStream o = new FileOutputStream(f);
        o.write(s.getBytes("UTF-8"));
        o.close();
    }

    private static String read(File f) throws Exception {
        try (Scanner s = new Scanner(f, "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole file as one token; an empty file
            // throws NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    /** A saved .txt the menu's pointer names, and the method and misclosure settings files. */
    private void saved(String text, String method, String misclosure) throws Exception {
        // Each "|" becomes a line, and each "~" becomes the marker string the file format uses for
        // an empty cell.
        write(input, text.replace("|", "\n").replace("~", "bchat-----ulzi-----bchat"));
        write(new File(dir, "vlon_survey_c_input.txt"), input.getPath());
        // The tests pair method "0" with height of instrument, "1" with rise and fall, and "2"
        // with both; misclosure "1" uses the level length.
        write(new File(dir, "String_leveling_method.txt"), method);
        write(new File(dir, "String_leveling_misclosure.txt"), misclosure);
    }

    /** Main menu, Leveling, Cross section leveling: the input screen once its check has run. */
    private static cross_section_input openInput() throws Exception {
        main_menu menu = Launch.toMainMenu();
        menu.findViewById(R.id.leveling).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cross_section_leveling).performClick();
        cross_section_input in = Launch.next(menu, cross_section_input.class);
        // The error count is empty until the first check has run; settle then lets any work still
        // queued finish.
        Launch.until(() -> errors(in).length() > 0);
        settle();
        return in;
    }

    private static String errors(Activity in) {
        return ((TextView) in.findViewById(R.id.error_no)).getText().toString();
    }

    /** Taps a grid cell (another than the selected one) and types into the edit box, as a user does. */
    private static void type(cross_section_input in, int cell, String text) throws Exception {
        // The grid has eight columns, so cell 18 is row 2, column 2 counting from 0.
        // Editable.replace fires the box's watchers the way typing does, and settle waits for the
        // check that follows.
        GridView gv = in.findViewById(R.id.gv);
        gv.getAdapter().getView(cell, null, gv).findViewById(R.id.tv).performClick();
        EditText box = in.findViewById(R.id.txtR);
        box.getText().replace(0, box.length(), text);
        settle();
    }

    /** The view with this id in the latest shown dialog that holds one. */
    private static View inDialog(int id) {
        java.util.List<android.app.Dialog> all = ShadowDialog.getShownDialogs();
        // The search runs newest first, because older dialogs can remain in the shown list.
        for (int n = all.size() - 1; n >= 0; n--)
            if (all.get(n).findViewById(id) != null) return all.get(n).findViewById(id);
        throw new AssertionError("no dialog holds " + id);
    }

    private static void button(int which) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Launch.until(() -> true);
    }

    private static String dialogText() {
        // Appending "" turns a missing message into the text "null" instead of a
        // NullPointerException.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage() + "";
    }

    /** Compute and "Display only rows": the text table once computed. */
    private static cross_section_output rows(cross_section_input in) throws Exception {
        in.findViewById(R.id.compute).performClick();
        // The negative button chooses rows. The table text ends with an em dash followed by blank
        // lines, which marks it as complete.
        button(DialogInterface.BUTTON_NEGATIVE);
        cross_section_output out = Launch.next(in, cross_section_output.class);
        Launch.until(() -> text(out).contains("\u2014\n\n\n"));
        return out;
    }

    /** Compute in columns: cross_section_output1 once it has drawn its table. */
    private static cross_section_output1 columns(cross_section_input in) throws Exception {
        in.findViewById(R.id.compute).performClick();
        // The positive button chooses columns; the table is done once the layout has children.
        button(DialogInterface.BUTTON_POSITIVE);
        cross_section_output1 out = Launch.next(in, cross_section_output1.class);
        LinearLayout l = out.findViewById(R.id.l);
        Launch.until(() -> l.getChildCount() > 0);
        return out;
    }

    private static String text(cross_section_output out) {
        return ((TextView) out.findViewById(R.id.txt)).getText().toString();
    }

    private static String xls(File f, int r, int c) throws Exception {
        try (HSSFWorkbook w = new HSSFWorkbook(new FileInputStream(f))) {
            Row row = w.getSheetAt(0).getRow(r);
            // Missing rows or cells read as "". getStringCellValue throws on numeric cells, so
            // only text cells can be compared.
            return row == null || row.getCell(c) == null ? "" : row.getCell(c).getStringCellValue().trim();
        }
    }

    /** Saves through savefile as the user would, keeping the name it suggests. */
    private static void saveAs(Activity from) throws Exception {
        // The save button keeps the suggested name, and Launch.answer passes savefile's result
        // back to the screen that asked.
        savefile sf = Launch.next(from, savefile.class);
        sf.findViewById(R.id.save).performClick();
        Launch.answer(from, sf);
    }

    @Test
    public void inputOpensTheSampleAndShowsAMistake() throws Exception {
        // With no pointer written, the menu opens the built-in sample job.
        cross_section_input in = openInput();
        assertEquals("Northfield leveling project", ((TextView) in.findViewById(R.id.Job_Name)).getText().toString());
        assertEquals("500.000", ((TextView) in.findViewById(R.id.Bench_Mark)).getText().toString());
        assertEquals("H.I", ((TextView) in.findViewById(R.id.HI)).getText().toString());
        assertEquals("0", errors(in));
        // row 3 holds L1 at 5 m; a centre length on the same row is a mistake
        type(in, 18, "3");
        // Any error disables compute until it is cleared.
        assertEquals("1", errors(in));
        assertFalse(in.findViewById(R.id.compute).isEnabled());
        in.findViewById(R.id.error).performClick();
        android.widget.ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lv_error);
        assertTrue(lv.getAdapter().getItem(0).toString().startsWith("The center section should be empty"));
        type(in, 16, "L1");
        type(in, 18, "");
        assertEquals("0", errors(in));
        assertTrue(in.findViewById(R.id.compute).isEnabled());
        // a length cell holding only the minus sign of "-5" keeps compute off
        type(in, 17, "-");
        assertFalse(in.findViewById(R.id.compute).isEnabled());
    }

    @Test
    public void rowsAreAddedAndRemovedUpToTheFreeLimit() throws Exception {
        cross_section_input in = openInput();
        GridView gv = in.findViewById(R.id.gv);
        in.findViewById(R.id.add).performClick();
        Launch.until(() -> !errors(in).equals("0"));
        assertEquals(24 * 8, gv.getAdapter().getCount());
        // a cell of the last row is selected when the row goes; the next tap must not read it
        gv.getAdapter().getView(24 * 8 - 1, null, gv).findViewById(R.id.tv).performClick();
        in.findViewById(R.id.remove).performClick();
        gv.getAdapter().getView(12, null, gv).findViewById(R.id.tv).performClick();
        Launch.until(() -> errors(in).equals("0"));
        // Seven more Adds reach the free limit of 30 rows; the eighth is refused with a dialog.
        for (int n = 0; n < 7; n++) in.findViewById(R.id.add).performClick();
        assertEquals(30 * 8, gv.getAdapter().getCount());
        in.findViewById(R.id.add).performClick();
        assertEquals(30 * 8, gv.getAdapter().getCount());
        assertTrue(dialogText().startsWith("Working with more than 30 lines"));
    }

    @Test
    public void undoRedoIsPremium() throws Exception {
        cross_section_input in = openInput();
        in.findViewById(R.id.file_action).performClick();
        type(in, 12, "1.200");
        in.findViewById(R.id.undo).performClick();
        // Without a subscription, undo shows only the locked dialog.
        assertEquals(LOCKED, dialogText());
        BillingProcessor.resetForTest();
        Launch.subscribe();
        in = openInput();
        cross_section_input a = in;
        a.findViewById(R.id.file_action).performClick();
        GridView gv = a.findViewById(R.id.gv);
        type(a, 12, "1.2");
        a.findViewById(R.id.undo).performClick();
        // Undo restores the sample's value of cell 12, and redo brings back the typed 1.2.
        Launch.until(() -> ((model) gv.getAdapter().getItem(12)).getName().equals("0.585"));
        a.findViewById(R.id.redo).performClick();
        Launch.until(() -> ((model) gv.getAdapter().getItem(12)).getName().equals("1.2"));
    }

    @Test
    public void savedAsTxtAndXlsAndOpenedAgain() throws Exception {
        Launch.subscribe();
        saved(ROAD, "0", "0");
        cross_section_input in = openInput();
        in.findViewById(R.id.file_action).performClick();
        in.findViewById(R.id.save).performClick();
        // The positive button in the save dialog offers the txt and excel choices.
        button(DialogInterface.BUTTON_POSITIVE);
        inDialog(R.id.ltxt).performClick();
        saveAs(in);
        File txt = new File(((TextView) in.findViewById(R.id.path)).getText().toString());
        settle();
        // The .txt saved is the same text that saved wrote, empty-cell markers included.
        assertEquals(ROAD.replace("|", "\n").replace("~", "bchat-----ulzi-----bchat"), read(txt));
        in.findViewById(R.id.save).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        inDialog(R.id.lexcel).performClick();
        saveAs(in);
        File xls = new File(((TextView) in.findViewById(R.id.path)).getText().toString());
        settle();
        assertEquals("Bench mark: 100.000", xls(xls, 2, 0));
        assertEquals("AR5", xls(xls, 10, 0));
        assertEquals("Cross section leveling data", new HSSFWorkbook(new FileInputStream(xls)).getSheetName(0));
        // the menu opens the last saved file again, here the .xls
        cross_section_input again = openInput();
        GridView gv = again.findViewById(R.id.gv);
        assertEquals(xls.getPath(), ((TextView) again.findViewById(R.id.path)).getText().toString());
        // Cells 24 and 29 are row 3, columns 0 and 5 (Stn and I.S), which the sheet preserved on
        // reopening.
        assertEquals("AR5", ((model) gv.getAdapter().getItem(24)).getName());
        assertEquals("1.420", ((model) gv.getAdapter().getItem(29)).getName());
    }

    @Test
    public void rowsByHeightOfInstrumentAdjustTheMisclosure() throws Exception {
        Launch.subscribe();
        saved(ROAD, "0", "0");
        // Worked numbers: HI = 100.000 + 1.500 = 101.500, so AL5 = 99.850, AR5 = 100.080 and B =
        // 99.700. The new HI = 99.700 + 1.300 = 101.000, giving BL5 = 99.450, BR5 = 99.790 and C =
        // 99.600. The closing error of −0.006 is corrected by +0.006 at C.
        String t = text(rows(openInput()));
        for (String s : new String[]{"101.500", "99.850", "100.080", "101.000", "99.450", "99.790",
                "EC = L.RL - FL = 99.600 - 99.606 = -0.006m", "= \u00b10.017m", "+0.006    99.606"})
            assertTrue(s, t.contains(s));
        File out = new File(dir, "road_output.txt");
        // The shown text contains the whole of road_output.txt.
        assertTrue(t.contains(read(out)));
        File xls = new File(dir, "road_output.xls");
        assertEquals("WEATHER CONDITION:   Sunny", xls(xls, 4, 0));
        assertEquals("POINTS", xls(xls, 6, 0));
        // the sheet's \u2211 row had no \u2211I.S, and its check repeated the LHS label for the sums
        assertEquals("5.830", xls(xls, 15, 5));
        // Worked number: the I.S sum 5.830 plus the F.S sum 3.200 plus the sum of every RL after
        // the first, 598.470, equals 607.500 = 3×101.5 + 3×101.0, the sum of the HI used by each
        // reading.
        assertEquals("= 5.830 + 3.200 + 598.470 = 607.500", xls(xls, 18, 1));
    }

    @Test
    public void rowsByRiseAndFall() throws Exception {
        Launch.subscribe();
        saved(ROAD, "1", "0");
        String t = text(rows(openInput()));
        // A's row is taken from its own line up to AL5's; 0.190 is the fall from BR5 to C, so it
        // must not appear on A's row.
        String a = t.substring(t.indexOf("\nA "), t.indexOf("\nAL5"));
        assertFalse(a, a.contains("0.190"));
        // Worked numbers: falls 0.150, 0.380, 0.250 and 0.190; rises 0.230 and 0.340. ΣB.S − ΣF.S
        // = 2.800 − 3.200 = −0.400.
        for (String s : new String[]{"0.150", "0.230", "0.380", "0.250", "0.340", "-0.400 ", "99.606"})
            assertTrue(s, t.contains(s));
        File xls = new File(dir, "road_output.xls");
        assertEquals("B.S(m)", xls(xls, 6, 4));
        assertEquals("FALL(m)", xls(xls, 6, 8));
        // The fall sum is 0.150 + 0.380 + 0.250 + 0.190 = 0.970.
        assertEquals("0.970", xls(xls, 15, 8));
    }

    @Test
    public void rowsByBothWithLevelLengthAdjustOffsetRows() throws Exception {
        Launch.subscribe();
        // Chainages of 200 and 400 make the level length 400.
        saved(ROAD.replace("|20|", "|200|").replace("|40|", "|400|"), "2", "1");
        String t = text(rows(openInput()));
        assertTrue(t, t.contains("2.800     5.830     3.200"));
        assertTrue(t.contains("Level length: K = 400.000m"));
        String bl5 = t.substring(t.indexOf("\nBL5"), t.indexOf("\nBR5"));
        // Worked number: BL5 lies at 200 of 400, so it takes half of the 0.006 correction: 99.450
        // + 0.003 = 99.453.
        assertTrue(bl5, bl5.contains("+0.003    99.453"));
        assertTrue(t.contains("+0.006    99.606"));
    }

    @Test
    public void premiumPathsOfferTheSubscription() throws Exception {
        saved(ROAD, "2", "0");
        cross_section_input in = openInput();
        in.findViewById(R.id.compute).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        // A free user choosing columns with the both method gets the general locked dialog.
        assertEquals("This feature is locked for premium package. Do you want to unlock it?", dialogText());
        cross_section_output out = rowsStart(in);
        // Choosing rows opens the output screen, which reports the lock and shows no table.
        assertTrue(dialogText().startsWith("leveling computation by both method is locked"));
        assertEquals("", text(out));
    }

    private static cross_section_output rowsStart(cross_section_input in) throws Exception {
        in.findViewById(R.id.compute).performClick();
        button(DialogInterface.BUTTON_NEGATIVE);
        return Launch.next(in, cross_section_output.class);
    }

    @Test
    public void emptyBenchMarkIsReportedNotCrashed() throws Exception {
        cross_section_input in = openInput();
        ((EditText) in.findViewById(R.id.Bench_Mark)).setText("");
        in.findViewById(R.id.compute).performClick();
        button(DialogInterface.BUTTON_NEGATIVE);
        // An empty bench mark is reported in a toast, and no output screen starts.
        Launch.until(() -> "empty String".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(in).getNextStartedActivity() == null);
    }

    @Test
    public void columnsDrawTheTableAndWriteTheSheet() throws Exception {
        Launch.subscribe();
        saved(ROAD, "1", "0");
        cross_section_output1 out = columns(openInput());
        File xls = new File(dir, "road_output.xls");
        assertEquals("A", xls(xls, 7, 0));
        // The last point reaches the fixed bench mark, 99.606, after correction.
        assertEquals("99.606", xls(xls, 13, 11));
        assertEquals("0.570", xls(xls, 15, 7));
        assertEquals("0.970", xls(xls, 15, 8));
        // The check row shows the rise sum 0.570 minus the fall sum 0.970, giving −0.970 + 0.570 =
        // −0.400 = ΣB.S − ΣF.S; the cell holds −0.970.
        assertEquals("-0.970", xls(xls, 18, 7));
        out.findViewById(R.id.plot).performClick();
        EditText title = ShadowDialog.getLatestDialog().findViewById(R.id.txt);
        assertEquals("Sketch showing cross sectional leveling\nOf\nRoad A", title.getText().toString());
    }

    /** The CHECK row of the Both sheet had \u2211FALL under RISE and \u2211RISE under FALL. */
    @Test
    public void columnsByBothCheckRiseOverFall() throws Exception {
        Launch.subscribe();
        saved(ROAD, "2", "0");
        columns(openInput());
        File xls = new File(dir, "road_output.xls");
        assertEquals("0.570", xls(xls, 17, 7));
        assertEquals("0.970", xls(xls, 17, 8));
        assertEquals("-0.970", xls(xls, 18, 7));
    }

    @Test
    public void plotDrawsSavesAndShares() throws Exception {
        Launch.subscribe();
        saved(ROAD, "0", "0");
        cross_section_output out = rows(openInput());
        out.findViewById(R.id.plot).performClick();
        // The tv view in the plot dialog starts cross_section_plot; its path ends in the job
        // name's plot file.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv).performClick();
        cross_section_plot plot = Launch.next(out, cross_section_plot.class);
        TextView path = plot.findViewById(R.id.path);
        Launch.until(() -> path.getText().toString().endsWith("road_plot.jpg"));
        // Every drawing control is clicked once to show that none of them fails on this job.
        for (int id : new int[]{R.id.rotate, R.id.labelShow, R.id.forward, R.id.zoom, R.id.unzoom, R.id.SWPlus,
                R.id.SHMinus, R.id.back, R.id.Reset, R.id.theme})
            plot.findViewById(id).performClick();
        plot.findViewById(R.id.save).performClick();
        // The positive button goes on to savefile, whose .jpg extension returns the plot path.
        button(DialogInterface.BUTTON_POSITIVE);
        saveAs(plot);
        File jpg = new File(dir, "road_plot.jpg");
        Launch.until(jpg::exists);
        plot.findViewById(R.id.share).performClick();
        settle();
        Intent share = shadowOf(plot).getNextStartedActivity();
        // Sharing opens the saved picture with ACTION_VIEW on its URI.
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertTrue(share.getData().toString().endsWith("road_plot.jpg"));
    }
}

package pelraro.survey.survey_soft;

import static pelraro.survey.survey_soft.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import pelraro.survey.survey_soft.util.BillingProcessor;

/** Profile leveling: p_input from the main menu, p_output / p_output1 and the plot Lplot. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static final String E = "bchat-----ulzi-----bchat";
    /** The worked example: BM 100.000, FBM 99.960, two set-ups, I.S at A. */
    private static final String EXAMPLE = String.join("\n", "Road profile A", "J. Doe", "100.000", "99.960",
            "2024-05-01", "Sunny", "Auto level", "Stn", "Dist", "B.S", "I.S", "F.S", "Rmk",
            "BM1", "0", "1.500", E, E, "BM", "A", "20", E, "1.800", E, E,
            "CP1", "40", "1.200", E, "1.100", "CP", "BM2", "60", E, E, "1.650", "BM");

    @After
    public void reset() {
        BillingProcessor.resetForTest();
    }

    private static void write(File f, String s) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(s.getBytes());
        out.close();
    }

    private static File files() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    /** Saves the example as the last file and sets the method (0 H.I, 1 R & F, 2 Both). */
    private static File example(int method) throws Exception {
        File input = new File(files(), "road.txt");
        write(input, EXAMPLE);
        write(new File(files(), "vlon_survey_p_input.txt"), input.getAbsolutePath());
        write(new File(files(), "String_leveling_method.txt"), "" + method);
        return input;
    }

    /** Main menu > Leveling > Profile leveling, until the grid is loaded and checked. */
    private static p_input open() throws Exception {
        main_menu menu = Launch.toMainMenu();
        menu.findViewById(R.id.leveling).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.profile_leveling).performClick();
        p_input in = Launch.next(menu, p_input.class);
        Launch.until(() -> text(in, R.id.HI).length() > 0);
        return in;
    }

    /** Compute, then the rows ("Display only rows") or columns button of the format dialog. */
    private static void compute(p_input in, boolean columns) throws Exception {
        in.findViewById(R.id.compute).performClick();
        AlertDialog format = ShadowAlertDialog.getLatestAlertDialog();
        format.getButton(columns ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    private static p_output rows(p_input in) throws Exception {
        compute(in, false);
        p_output out = Launch.next(in, p_output.class);
        Launch.until(() -> text(out, R.id.txt).length() > 0);
        return out;
    }

    /** Taps grid box i and types the value, as a user edits the grid. */
    private static void type(p_input in, int i, String value) throws Exception {
        GridView gv = in.findViewById(R.id.gv);
        // a tap on the box already selected leaves the next change unrecorded, so tap another first
        for (int tap : new int[]{i == 6 ? 7 : 6, i})
            gv.getAdapter().getView(tap, null, gv).findViewById(R.id.tv).performClick();
        ((EditText) in.findViewById(R.id.txtR)).setText(value);
        Launch.until(() -> true);
        Thread.sleep(200);
        Launch.until(() -> true);
    }

    /** The free user gets the sample, computes it by H.I in rows and sees the arithmetic check. */
    @Test
    public void sampleComputesByHeightOfInstrumentInRows() throws Exception {
        p_input in = open();
        assertEquals("500.000", text(in, R.id.Bench_Mark));
        assertEquals("H.I", text(in, R.id.HI));
        assertEquals(View.GONE, in.findViewById(R.id.error).getVisibility());
        String out = text(rows(in), R.id.txt);
        for (String s : new String[]{"HEIGHT OF INSTRUMENT", "502.191", "499.686", "500.695", "503.714", "502.655", "498.831",
                "\u03a3B.S = 6.962", "\u03a3F.S = 8.131", "-1.169  Ok"})
            assertTrue(s + "\n" + out, out.contains(s));
        assertFalse(out.contains("ADJ"));
    }

    /** The worked example by H.I: misclosure -0.010 within ±12√2 mm, adjusted, files beside the input. */
    @Test
    public void workedExampleIsCheckedAdjustedAndSaved() throws Exception {
        Launch.subscribe();
        File input = example(0);
        p_input in = open();
        assertEquals("Road profile A", text(in, R.id.Job_Name));
        String out = text(rows(in), R.id.txt);
        for (String s : new String[]{"101.500", "99.700", "101.600", "99.950", "\u03a3I.S = 1.800",
                "\u03a3(H.I x no of sights) = 304.600  Ok", "EC = L.RL - FL = 99.950 - 99.960 = -0.010m",
                "\u00b10.017m ok", "ADJ R.L(m)", "+0.005", "99.705", "100.405", "+0.010", "99.960", "can be adjusted"})
            assertTrue(s + "\n" + out, out.contains(s));
        String base = input.getAbsolutePath().replace(".txt", "_output");
        assertTrue(new File(base + ".txt").exists());
        assertTrue(new File(base + ".xls").exists());
    }

    /** Rise and fall, and Both, on the example; a misclosure above EA by level length is not adjusted. */
    @Test
    public void riseAndFallAndBothMethods() throws Exception {
        Launch.subscribe();
        example(1);
        String rf = text(rows(open()), R.id.txt);
        for (String s : new String[]{"RISE AND FALL", "0.300", "0.700", "0.450", "\u03a3RISE - \u03a3FALL = -0.050", "99.705"})
            assertTrue(s + "\n" + rf, rf.contains(s));
        assertFalse(rf.contains("H.I(m)"));
        example(2);
        // level length 60 m: EA = 12√0.06 mm = 0.0029 m < 0.010 m
        write(new File(files(), "String_leveling_misclosure.txt"), "1");
        String both = text(rows(open()), R.id.txt);
        for (String s : new String[]{"RISE(m)", "H.I(m)", "101.600", "Level length: K = 60.000m", "can't be adjusted"})
            assertTrue(s + "\n" + both, both.contains(s));
        assertFalse(both.contains("ADJ R.L"));
    }

    /** Save As txt and xls through savefile: the text file is the input format, and it becomes the last file. */
    @Test
    public void saveAsTextAndSpreadsheet() throws Exception {
        Launch.subscribe();
        example(0);
        p_input in = open();
        in.findViewById(R.id.file_action).performClick();
        File txt = null, xls = null;
        for (String kind : new String[]{"txt", "xls"}) {
            in.findViewById(R.id.save).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Launch.until(() -> true);
            ShadowDialog.getLatestDialog().findViewById(kind.equals("txt") ? R.id.ltxt : R.id.lexcel).performClick();
            savefile save = Launch.next(in, savefile.class);
            ((EditText) save.findViewById(R.id.name)).setText("road2");
            save.findViewById(R.id.save).performClick();
            Launch.answer(in, save);
            File f = new File(text(in, R.id.path));
            Launch.until(f::exists);
            if (kind.equals("txt")) txt = f; else xls = f;
        }
        assertTrue(txt.getPath().endsWith("PROFILE LEVELING/TXT/road2.txt") && xls.getPath().endsWith("XLS/road2.xls"));
        assertEquals(EXAMPLE, new String(java.nio.file.Files.readAllBytes(txt.toPath())));
        String recent = xls.getPath() + "\n" + txt.getPath() + "\n";
        File pointer = new File(files(), "vlon_survey_p_input.txt");
        Launch.until(() -> new String(java.nio.file.Files.readAllBytes(pointer.toPath())).startsWith(recent));
        in.onBackPressed();
        assertTrue(in.isFinishing());
    }

    /** A last file that fails to load is left as it was: Save writes the sample shown to the default file. */
    @Test
    public void aLastFileThatFailsToLoadIsNotOverwrittenBySave() throws Exception {
        Launch.subscribe();
        File input = example(0);
        String part = EXAMPLE.substring(0, EXAMPLE.indexOf("\nStn"));
        write(input, part);
        p_input in = open();
        in.findViewById(R.id.file_action).performClick();
        in.findViewById(R.id.save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        File saved = new File(text(in, R.id.path));
        Launch.until(saved::exists);
        assertEquals(part, new String(java.nio.file.Files.readAllBytes(input.toPath())));
    }

    /** Undo and redo (premium) take an edit back and forth; rows add and remove. */
    @Test
    public void undoRedoAndRows() throws Exception {
        Launch.subscribe();
        example(0);
        p_input in = open();
        in.findViewById(R.id.file_action).performClick();
        GridView gv = in.findViewById(R.id.gv);
        type(in, 15, "2.000");
        for (String expected : new String[]{"1.800", "2.000"}) {
            in.findViewById(expected.equals("1.800") ? R.id.undo : R.id.redo).performClick();
            Launch.until(() -> expected.equals(((model) gv.getAdapter().getItem(15)).getName()));
        }
        in.findViewById(R.id.add).performClick();
        assertEquals(36, gv.getAdapter().getCount());
        in.findViewById(R.id.remove).performClick();
        assertEquals(30, gv.getAdapter().getCount());
    }

    /** Columns draw the table; the plot button opens the title dialog, then Lplot, which saves through savefile. */
    @Test
    public void columnsThenPlotSavedThroughSavefile() throws Exception {
        Launch.subscribe();
        example(0);
        p_input in = open();
        compute(in, true);
        p_output1 cols = Launch.next(in, p_output1.class);
        Launch.until(() -> text(cols, R.id.path).endsWith("road_output"));
        assertEquals("99.960", cols.rows.get(3)[8]);
        cols.findViewById(R.id.plot).performClick();
        android.app.Dialog title = ShadowDialog.getLatestDialog();
        assertEquals("Sketch showing profile leveling\nOf\nRoad profile A",
                ((EditText) title.findViewById(R.id.txt)).getText().toString());
        title.findViewById(R.id.tv).performClick();
        Intent plotIntent = shadowOf(cols).peekNextStartedActivity();
        List<String> records = plotIntent.getStringArrayListExtra("leveling");
        assertEquals("CP1" + E + "100.405" + E + "40", records.get(2));
        Lplot plot = Launch.next(cols, Lplot.class);
        Launch.until(() -> text(plot, R.id.path).endsWith("road_plot.jpg"));
        plot.findViewById(R.id.save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        savefile save = Launch.next(plot, savefile.class);
        ((EditText) save.findViewById(R.id.name)).setText("profile_a");
        save.findViewById(R.id.save).performClick();
        Launch.answer(plot, save);
        File jpg = new File(files(), "profile_a.jpg");
        assertEquals(jpg.getAbsolutePath(), text(plot, R.id.path));
        Launch.until(jpg::exists);
    }

    /** Unpaid: columns and the plot lead to the subscription offer, not to the screens. */
    @Test
    public void premiumPartsStayLockedUnpaid() throws Exception {
        p_input in = open();
        compute(in, true);
        assertTrue(shadowOf(in).getNextStartedActivity() == null);
        p_output out = rows(in);
        out.findViewById(R.id.plot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv).performClick();
        assertEquals(Billing.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
    }

    /** Wrong rows are marked and keep compute off; mending them turns it back on. */
    @Test
    public void errorCheckMarksBadRowsAndBlocksCompute() throws Exception {
        p_input in = open();
        // row 2 (boxes 12-17): an I.S beside the sample's I.S row gets a B.S as well
        type(in, 14, "1.000");
        assertEquals(View.VISIBLE, in.findViewById(R.id.error).getVisibility());
        assertFalse(in.findViewById(R.id.compute).isEnabled());
        type(in, 14, "");
        assertTrue(in.findViewById(R.id.compute).isEnabled());
        // the first distance must be 0, and distances must rise
        type(in, 7, "5");
        assertEquals("1", text(in, R.id.error_no));
        type(in, 7, "0");
        // a decimal distance, which the box allows, is checked like a whole one
        type(in, 13, "10.5");
        type(in, 19, "10");
        assertEquals(View.VISIBLE, in.findViewById(R.id.error).getVisibility());
        assertEquals("1", text(in, R.id.error_no));
    }

    /** An empty bench mark is reported on compute instead of crashing the screen. */
    @Test
    public void emptyBenchMarkIsReportedOnCompute() throws Exception {
        p_input in = open();
        ((EditText) in.findViewById(R.id.Bench_Mark)).setText("");
        compute(in, false);
        Launch.until(() -> "empty String".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(in).getNextStartedActivity() == null);
    }

    /** Opening a larger file replaces the grid; it edits, and back leaves at once when nothing changed. */
    @Test
    public void openingALargerFileKeepsTheGridEditable() throws Exception {
        Launch.subscribe();
        example(0);
        p_input in = open();
        File big = new File(files(), "big.txt");
        StringBuilder rows = new StringBuilder(EXAMPLE.substring(0, EXAMPLE.lastIndexOf("\nBM2")));
        for (int i = 0; i < 10; i++) rows.append("\nP").append(i).append("\n").append(41 + i).append("\n" + E + "\n1.5\n" + E + "\n" + E);
        write(big, rows + "\nBM2\n60\n" + E + "\n" + E + "\n1.650\nBM");
        // pickfile's answer: result 2 with the chosen path
        in.onActivityResult(1, 2, new Intent().putExtra("pickfile", big.getAbsolutePath()));
        Launch.until(() -> text(in, R.id.path).equals(big.getAbsolutePath()));
        GridView gv = in.findViewById(R.id.gv);
        assertEquals(6 * 15, gv.getAdapter().getCount());
        type(in, 6 * 13 + 3, "1.400");
        assertEquals("1.400", ((model) gv.getAdapter().getItem(6 * 13 + 3)).getName());
        type(in, 6 * 13 + 3, "1.5");
        in.onBackPressed();
        assertTrue(in.isFinishing());
    }
}

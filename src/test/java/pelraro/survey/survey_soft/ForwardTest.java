/*
 * Drives the forward-computation screens end to end under Robolectric. Each test reaches the input
 * activity through the main menu and its traverse dialog, edits the text, and follows the compute
 * click into the output activity, its dialogs and the save, open and share routes. The static
 * helpers chain in a fixed order: fromMenu opens the input, toInput also waits for compute to
 * enable, compute clicks it and waits for output text, and type sets text and then waits for the
 * error marks. Settings files in the app's files directory are written before a screen opens, and
 * billing is reset after every test because some tests call Launch.subscribe and others expect
 * free-user behaviour.
 */
package pelraro.survey.survey_soft;

import static pelraro.survey.survey_soft.Launch.text;
import static pelraro.survey.survey_soft.Launch.message;
import static pelraro.survey.survey_soft.Launch.press;
import static pelraro.survey.survey_soft.Launch.billingAsked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import pelraro.survey.survey_soft.util.BillingProcessor;

@RunWith(RobolectricTestRunner.class)
public class ForwardTest {
    /** One traverse of the sample, whose last leg misses its start by 2 mm in northing. */
    static final String MISCLOSED = "Plot A\nStn 1,507638.768,157570.712\nStn 1,030 19 32,22.515,Stn 2\n"
            + "Stn 2,122 17 17,18.741,Stn 3\nStn 3,089 49 41,10.000,Stn 4\nStn 4,153 30 12,11.207,Stn 5\nStn 5,270 46 51,42.215,Stn 1";

    /**
     * Runs after every test, pass or fail, so a subscription set by one test cannot change what a
     * later free-user test sees.
     */
    @After
    public void reset() {
        BillingProcessor.resetForTest();
    }

    /** The input screen as the menu opens it, before its first check has ended. */
    static fb_input fromMenu() throws Exception {
        main_menu menu = Launch.toMainMenu();
        menu.findViewById(R.id.traverse_computation).performClick();
        // The traverse button opens a chooser dialog. Picking forward computation there starts
        // fb_input, which Launch.next hands back.
        ShadowDialog.getLatestDialog().findViewById(R.id.forward_computation).performClick();
        return Launch.next(menu, fb_input.class);
    }

    static fb_input toInput() throws Exception {
        fb_input in = fromMenu();
        // Compute stays disabled while the input is being checked, so callers of toInput start
        // only once that check has finished.
        Launch.until(() -> in.findViewById(R.id.compute).isEnabled());
        return in;
    }

    static fb_output compute(fb_input in) throws Exception {
        // Any dialog the run raises, such as the misclosure, traverse-limit or line-limit dialog,
        // is the latest alert dialog when this returns. Tests read that dialog straight after
        // compute.
        in.findViewById(R.id.compute).performClick();
        fb_output out = Launch.next(in, fb_output.class);
        Launch.until(() -> text(out, R.id.txt).length() > 0);
        return out;
    }

    /** Types the text and waits for the error check to mark it. */
    static void type(fb_input in, String value, String marks) throws Exception {
        ((EditText) in.findViewById(R.id.txt)).setText(value);
        Launch.until(() -> text(in, R.id.HorrErr).equals(marks));
    }

    static void type(fb_input in, String value) throws Exception {
        // The expected marks keep one newline for each newline in value and drop every other
        // character, so no line is marked. For "T\nA,1,2" the marks are "\n".
        type(in, value, value.replaceAll("[^\n]", ""));
    }

    static File files(String name) {
        // Resolves a name in the application's internal files directory, where the screens read
        // settings such as undo_speed.txt and the recent-input list vlon_survey_fb_input.txt.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    /** With checking off, a data line of two fields ends the preparation with a message, not a hang or crash. */
    @Test
    public void withCheckingOffATwoFieldLineIsNotComputed() throws Exception {
        // Writing "1" to this file before the screen opens is what turns checking off, so compute
        // can be clicked with a line the check would otherwise mark.
        new object().WriteFile(files("String_error_handling.txt"), "1");
        fb_input in = toInput();
        ((EditText) in.findViewById(R.id.txt)).setText("T\nA,1");
        in.findViewById(R.id.compute).performClick();
        // The preparation runs behind a dialog. Its closing marks the end of the run, after which
        // no fb_output must have been started.
        Launch.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(in).getNextStartedActivity());
    }

    /** A last file too short to hold job, surveyor and text still lets back leave the screen. */
    @Test
    public void aLastFileWithOnlyAJobLineStillLetsBackLeave() throws Exception {
        new object().WriteFile(files("short.txt"), "Job only");
        // The recent-input list names short.txt as the last file, so fromMenu loads it. A saved
        // file holds a job line, a surveyor line and then the text, and this one has only the
        // first.
        new object().WriteFile(files("vlon_survey_fb_input.txt"), files("short.txt").getPath());
        fb_input in = fromMenu();
        // the first check ends here, not in the next test
        Launch.settle();
        in.onBackPressed();
        assertTrue(in.isFinishing());
    }

    @Test
    public void inputOpensWithTheSampleAndMarksMistakes() throws Exception {
        new object().WriteFile(files("vlon_survey_datum_setting.txt"), "1");
        fb_input in = toInput();
        assertTrue(text(in, R.id.txt).startsWith("Traverse one\n<c> Ctrl 1,507680.768,157560.712\n"));
        assertEquals("Mr Hallam landed property", text(in, R.id.Job_Name));
        assertEquals("FORWARD COMPUTATION", text(in, R.id.plg));
        // The error button stays hidden while no line of the sample is marked.
        assertEquals(View.GONE, in.findViewById(R.id.error).getVisibility());

        // a repeated line (4) and a coordinate line ending a traverse (7) are marked too
        type(in, "T\nStn 1,10,10\nStn 1,361 00 00,5,Stn 2\nStn 2,090 00 00,5,Stn 3\nStn 2,090 00 00,5,Stn 3\n"
                + "Stn 3,090 00 00,five,Stn 4\nU\nS,1,1\nV\nW,2,2,X\nZ\nS,800000,5\nS,1\nS,010 00 00,5,X",
                "\n\nx\n\nx\nx\n\nx\n\nx\n\nx\nx\n");
        // Any marked line keeps compute disabled. The error count equals the number of x marks in
        // the expected string above, which is seven.
        assertFalse(in.findViewById(R.id.compute).isEnabled());
        assertEquals("7", text(in, R.id.error_no));
        in.findViewById(R.id.error).performClick();
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lv_error);
        assertTrue(lv.getItemAtPosition(0).toString().contains("[0°-359°]"));
        assertTrue(lv.getItemAtPosition(1).toString().endsWith("duplicated.\nCheck at line #5"));
    }

    @Test
    public void computeShowsLegsTotalsAccuracyAndAreaThenZoomSaveShare() throws Exception {
        fb_input in = toInput();
        fb_output out = compute(in);
        // the 2-traverse sample stays within the free limit of 2 traverses
        AlertDialog turn = ShadowAlertDialog.getLatestAlertDialog();
        // The sample does not close, so computing raises a dialog that offers adjustment. The
        // negative button keeps the unadjusted figures.
        assertTrue(message(turn).contains("misclosure"));
        press(turn, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("FORDWARD COMPUTATION", text(out, R.id.txtDesc));
        String shown = text(out, R.id.txt);
        // Each leg's DN and DE are the distance times the cosine and sine of the bearing. Stn 1 to
        // Stn 2 at 030 19 32 over 22.515 gives 19.434 north and 11.368 east, added to 157570.712
        // and 507638.768. The distances sum to 104.678. The last leg lands 2 mm short at
        // 157570.710, which is the -0.002, and 104.678 / 0.002 gives 1:52339. The area of 467.844
        // m² is 0.116 acre.
        for (String s : new String[]{"TRAVERSE TITLE: Mr Hallam landed property", "TRAVERSE ONE", "TRAVERSE TWO",
                "STN FROM      BEARING        DISTANCE      DN           DE           NORTHINGS       EASTINGS        STN TO",
                "Ctrl 3        295 49 42      12.629        5.502        -11.367      157570.712      507638.768      Stn 1",
                "Stn 1         030 19 32      22.515        19.434       11.368       157590.146      507650.136      Stn 2",
                "Stn 5         270 46 51      42.215        0.575        -42.211      157570.710      507638.768      Stn 1",
                "\u2211 =                          104.678       -0.002       0.000",
                "Traverse Accuracy: 1:52339 (Second Order job I)", "Meter:     467.844m\u00b2", "Acre:      0.116 acre"})
            assertTrue(s, shown.contains(s));

        TextView txt = out.findViewById(R.id.txt);
        float size = txt.getTextSize();
        // More shows the tools and zoom shows the zoom control. The assertion shows that the
        // control's second child enlarges the text.
        out.findViewById(R.id.more).performClick();
        out.findViewById(R.id.zoom).performClick();
        ((ViewGroup) out.findViewById(R.id.simpleZoomControl)).getChildAt(1).performClick();
        assertTrue(txt.getTextSize() > size);
        // the sample was never saved: save writes beside the default input path
        out.findViewById(R.id.save).performClick();
        File saved = new File(text(out, R.id.path));
        // The output name is the input file's base name with _output.txt appended, here the
        // default sample name.
        assertEquals("forward computation_brgDist(input)_output.txt", saved.getName());
        // The write can land after the click returns, so the file contents are polled rather than
        // read once.
        Launch.until(() -> new object().ReadFile(saved).contains("TRAVERSE TWO"));
        out.findViewById(R.id.share).performClick();
        Intent view = shadowOf(out).getNextStartedActivity();
        // Share opens the saved output file with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("_output.txt"));
    }

    @Test
    public void misclosureIsAdjustedAndReplacesTheInputForASubscriber() throws Exception {
        Launch.subscribe();
        fb_input in = toInput();
        fb_output out = compute(in);
        // The positive button starts adjustment, which shows one dialog per traverse in order,
        // each titled in R.id.tl.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) first.findViewById(R.id.tl)).getText().toString().startsWith("TRAVERSE ONE"));
        // Cancelling leaves traverse one unadjusted. The wait ignores the first dialog until a
        // different one with a title view replaces it.
        first.findViewById(R.id.cancel).performClick();
        Launch.until(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tl) != null
                && ShadowAlertDialog.getLatestAlertDialog() != first);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) second.findViewById(R.id.tl)).getText().toString().startsWith("TRAVERSE TWO"));
        second.findViewById(R.id.adjust).performClick();
        // Only traverse two was adjusted, so ONE keeps 1:52339 and TWO reads Accurate. A
        // two-second change in its last bearing, 270 46 51 to 270 46 53, moves the closing
        // northing from 157570.710 to 157570.712.
        Launch.until(() -> text(out, R.id.txt).matches("(?s).*ONE.*Accuracy: 1:52339.*TWO.*Accuracy: Accurate.*"));
        assertTrue(text(out, R.id.txt).contains("Stn 5         270 46 53      42.215        0.575        -42.211      157570.712      507638.768      Stn 1"));

        out.onBackPressed();
        // Leaving the output hands the adjusted text back to the input, which asks before
        // replacing. Here the negative button takes the replacement.
        Launch.answer(in, out);
        AlertDialog replace = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(replace).contains("replace existing traverse"));
        press(replace, DialogInterface.BUTTON_NEGATIVE);
        String[] lines = text(in, R.id.txt).split("\n");
        assertEquals(17, lines.length);
        assertEquals("Stn 5,270 46 51,42.215,Stn 1", lines[9]);
        assertEquals("Traverse two", lines[10]);
        assertEquals("Stn 5,270 46 53,42.215,Stn 1", lines[16]);
    }

    /** Opens the save dialog (Save As) and picks txt or xls in save_dialog; returns savefile. */
    static savefile saveAs(fb_input in, int kind) throws Exception {
        in.findViewById(R.id.save).performClick();
        // The save button first shows an alert. Its positive button leads to the format chooser,
        // where kind is R.id.ltxt or R.id.lexcel.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowDialog.getLatestDialog().findViewById(kind).performClick();
        return Launch.next(in, savefile.class);
    }

    static void named(fb_input in, savefile sf, String name) throws Exception {
        ((EditText) sf.findViewById(R.id.name)).setText(name);
        sf.findViewById(R.id.save).performClick();
        Launch.answer(in, sf);
    }

    static void menu(fb_input in, int item) throws Exception {
        in.findViewById(R.id.open).performClick();
        // Fires the popup item by id as if the user had chosen it from the open button's menu.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void saveAsTxtAndXlsThenOpenThroughPickfileAndRecent() throws Exception {
        Launch.subscribe();
        fb_input in = toInput();
        String sample = text(in, R.id.txt);
        in.findViewById(R.id.file_action).performClick();
        savefile sf = saveAs(in, R.id.ltxt);
        // The txt format saves under a TXT folder inside the FORWARD COMPUTATION folder.
        assertTrue(text(sf, R.id.folder).endsWith("/FORWARD COMPUTATION/TXT"));
        named(in, sf, "plot f");
        File txt = new File(text(sf, R.id.folder), "plot f.txt");
        // A saved file holds the job name, a line with one space for the surveyor, and then the
        // input text.
        Launch.until(() -> new object().ReadFile(txt).equals("Mr Hallam landed property\n \n" + sample));
        // the output goes next to a .txt source
        fb_output out = compute(in);
        assertEquals(new File(txt.getParent(), "plot f_output.txt").getPath(), text(out, R.id.path));
        assertTrue(new object().ReadFile(new File(text(out, R.id.path))).contains("TRAVERSE TWO"));
        out.finish();

        // The same name is saved again as xls, and the excel reader returns the same job, space
        // and text layout.
        sf = saveAs(in, R.id.lexcel);
        named(in, sf, "plot f");
        File xls = new File(text(sf, R.id.folder), "plot f.xls");
        Launch.until(() -> xls.exists() && new excel().read(xls).startsWith("Mr Hallam landed property\n \nTraverse one\n"));

        // open lists the folder where the files were saved
        ((EditText) in.findViewById(R.id.txt)).setText("");
        menu(in, R.id.open_files);
        ShadowDialog.getLatestDialog().findViewById(R.id.lexcel).performClick();
        pickfile pick = Launch.next(in, pickfile.class);
        ListView lv = pick.findViewById(R.id.lv);
        // Only plot f.xls was saved in the Excel folder, so the list settles on one row.
        Launch.until(() -> lv.getAdapter() != null && lv.getCount() == 1);
        shadowOf(lv).performItemClick(0);
        Launch.answer(in, pick);
        Launch.until(() -> text(in, R.id.txt).equals(sample));

        // the recent list holds the saved files and no empty entry
        ((EditText) in.findViewById(R.id.txt)).setText("");
        menu(in, R.id.recent_files);
        recent list = Launch.next(in, recent.class);
        RecyclerView rv = list.findViewById(R.id.recentList);
        assertEquals("Forward computation input", text(list, R.id.tv));
        // The recent list keeps full paths newest first, one per line: the xls, the txt, and then
        // the default sample path.
        assertEquals(xls.getPath() + "\n" + txt.getPath() + "\n" + new File(in.getExternalFilesDir(null), "survey/forward computation_brgDist(input).txt").getPath(),
                new object().ReadFile(files("vlon_survey_fb_input.txt")));
        // Position 1 is plot f.txt. Loading it also sets the path field, which share then sends.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv).performClick();
        Launch.answer(in, list);
        Launch.until(() -> text(in, R.id.txt).equals(sample));
        assertEquals(txt.getPath(), text(in, R.id.path));
        in.findViewById(R.id.share).performClick();
        assertTrue(shadowOf(in).getNextStartedActivity().getData().getPath().endsWith("plot f.txt"));
    }

    static String traverse(String name, int legs) {
        // Builds a name line, a start coordinate S0 at 1000,2000, and then legs lines from Si to
        // Si+1 with bearing 10+i degrees and distance 10. traverse("T1", 3) gives 5 lines, the
        // last being "S2,12 00 00,10,S3".
        StringBuilder b = new StringBuilder(name).append("\nS0,1000,2000");
        for (int i = 0; i < legs; i++) b.append("\nS").append(i).append(',').append(10 + i).append(" 00 00,10,S").append(i + 1);
        return b.toString();
    }

    @Test
    public void freeUsersMeetTheSubscriptionWhereTheCodeSaysSo() throws Exception {
        fb_input in = toInput();
        in.findViewById(R.id.file_action).performClick();
        // Each of these file buttons must bring the subscription request for a free user, which
        // billingAsked checks.
        for (int id : new int[]{R.id.undo, R.id.redo, R.id.open, R.id.save, R.id.share}) {
            in.findViewById(id).performClick();
            billingAsked(in);
        }
        // Three traverses exceed the free limit of two, and the run stops before T3 reaches the
        // output.
        type(in, traverse("T1", 3) + "\n" + traverse("T2", 3) + "\n" + traverse("T3", 3));
        fb_output out = compute(in);
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("more than 2 traverses"));
        assertFalse(text(out, R.id.txt).contains("T3"));
        // the stopped run set no output path: save says so instead of crashing
        out.findViewById(R.id.more).performClick();
        out.findViewById(R.id.save).performClick();
        assertEquals("Nothing to save", ShadowToast.getTextOfLatestToast());
        out.finish();
        // traverse("T1", 20) has 22 lines, which is over the free limit of 20.
        type(in, traverse("T1", 20));
        out = compute(in);
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("more than 20 lines"));
        out.finish();
        type(in, MISCLOSED);

        // Adjustment still runs for a free user, but taking the replacement on return asks for a
        // subscription and leaves MISCLOSED untouched.
        out = compute(in);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.adjust).performClick();
        fb_output adjusted = out;
        Launch.until(() -> text(adjusted, R.id.txt).contains("Traverse Accuracy: Accurate"));
        out.onBackPressed();
        Launch.answer(in, out);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        billingAsked(in);
        assertEquals(MISCLOSED, text(in, R.id.txt));
    }

    @Test
    public void plotSendsTheTraverseToTheCoordinatePlotApp() throws Exception {
        fb_output out = compute(toInput());
        out.findViewById(R.id.plot).performClick();
        // The send arrives after the click returns, so the test waits for the intent before taking
        // it.
        Launch.until(() -> shadowOf(out).peekNextStartedActivity() != null);
        Intent send = shadowOf(out).getNextStartedActivity();
        assertEquals("pelraro.coordinate_plot.MainActivity", send.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text sent by name to another app's activity opens with the receiving package, the
        // north setting and the job. Stations follow as name, easting and northing.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("pelraro.coordinate_plot\nMagnetic North\nMr Hallam landed property\n"
                + "Traverse one\n<c> Ctrl 1,507680.768,157560.712\n"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\nStn 2,507650.136,157590.146\n"));
    }

    @Test
    public void undoAndRedoStepByTheUndoSpeedSettingAndAChangeIsSavedOnQuit() throws Exception {
        Launch.subscribe();
        // With this setting each undo moves two changes back: MISCLOSED goes to B, and B goes to
        // the loaded sample. That ends the history and disables undo, and two redos return to
        // MISCLOSED.
        new object().WriteFile(files("undo_speed.txt"), "1");
        fb_input in = toInput();
        EditText txt = in.findViewById(R.id.txt);
        for (String s : new String[]{"A", "B", "C", MISCLOSED}) txt.setText(s);
        in.findViewById(R.id.undo).performClick();
        assertEquals("B", txt.getText().toString());
        in.findViewById(R.id.undo).performClick();
        assertTrue(txt.getText().toString().startsWith("Traverse one\n"));
        assertFalse(in.findViewById(R.id.undo).isEnabled());
        in.findViewById(R.id.redo).performClick();
        in.findViewById(R.id.redo).performClick();
        assertEquals(MISCLOSED, txt.getText().toString());
        assertFalse(in.findViewById(R.id.redo).isEnabled());

        // Back with an unsaved change asks first. The negative button keeps the text, so reopening
        // the input shows MISCLOSED.
        in.onBackPressed();
        AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A change is made", message(change));
        press(change, DialogInterface.BUTTON_NEGATIVE);
        Launch.until(in::isFinishing);
        assertEquals(MISCLOSED, text(toInput(), R.id.txt));
    }
}

/*
 * Robolectric tests of back computation. input holds the traverse text and checks it line by line;
 * output shows the computed tables, the accuracy and the area. savefile, pickfile, recent and the
 * coordinate plot app handle files, reopening and sharing. The static helpers chain: fromMenu
 * opens input, toInput waits until compute is enabled, type waits for the per-line error marks,
 * and compute opens output and waits for its text. Billing state and Robolectric's activity
 * checking are reset after every test, because some tests record a plan or turn checking on.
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
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;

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
public class TraverseTest {
    /** A closed traverse whose last point misses the first by 10 mm in easting and northing. */
    static final String MISCLOSED = "Plot A\nStn 1,507638.768,157570.712\nStn 2,507650.136,157590.146\n"
            + "Stn 3,507665.979,157580.135\nStn 1,507638.778,157570.702";

    @After
    public void reset() {
        // Clears any plan or store listing a test recorded.
        BillingProcessor.resetForTest();
        // Activity checking is a setting on the shared application, so a test that turned it on
        // would otherwise break the next test's activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
    }

    /** The input screen as the menu opens it, before its first check has ended. */
    static input fromMenu() throws Exception {
        // Returns without waiting, so a test can act while input's first check is still running.
        main_menu menu = Launch.toMainMenu();
        menu.findViewById(R.id.traverse_computation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.back_computation).performClick();
        return Launch.next(menu, input.class);
    }

    static input toInput() throws Exception {
        input in = fromMenu();
        // Compute becomes enabled once the first check of the loaded text has ended.
        Launch.until(() -> in.findViewById(R.id.compute).isEnabled());
        return in;
    }

    /** Types the text and waits for the error check to mark it. */
    static void type(input in, String value, String marks) throws Exception {
        ((EditText) in.findViewById(R.id.txt)).setText(value);
        // HorrErr holds one mark per input line, joined by newlines: "x" marks a line with a
        // mistake and an empty mark a clean line.
        Launch.until(() -> text(in, R.id.HorrErr).equals(marks));
    }

    /** Types a text with no mistakes: every line's mark is empty. */
    static void type(input in, String value) throws Exception {
        // Removing every character except newlines gives the all-empty marks for a text of that
        // many lines. For example, "Plot\nStn 1,10,10" expects "\n".
        type(in, value, value.replaceAll("[^\n]", ""));
    }

    static output compute(input in) throws Exception {
        in.findViewById(R.id.compute).performClick();
        // output fills its text after it starts, so the wait ends only when results are shown.
        output out = Launch.next(in, output.class);
        Launch.until(() -> text(out, R.id.txt).length() > 0);
        return out;
    }

    @Test
    public void inputOpensWithTheSampleAndListsMistakes() throws Exception {
        input in = toInput();
        // A new install opens with a sample traverse and job name already filled in.
        assertTrue(text(in, R.id.txt).startsWith("Traverse one\n<c> Ctrl 1,507680.135,157560.210"));
        assertEquals("Mr Hallam landed property", text(in, R.id.Job_Name));
        assertEquals(View.GONE, in.findViewById(R.id.error).getVisibility());

        type(in, "Plot\n\nStn 1,10,10\nStn 2,20\nStn 3,30,10\nStn 4,20,20\nStn 1,10,10", "\nx\n\nx\n\n\n");
        assertFalse(in.findViewById(R.id.compute).isEnabled());
        assertEquals("L(7)", text(in, R.id.lineCnt));
        assertEquals("2", text(in, R.id.error_no));
        in.findViewById(R.id.error).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        ListView lv = list.findViewById(R.id.lv_error);
        assertEquals(2, lv.getCount());
        assertTrue(lv.getItemAtPosition(1).toString().endsWith("two commas which must have a station detail and coordinates e.g S1,507733.754,158843.864\nCheck at line #4"));
        // Tapping the second error, line #4, closes the list and highlights that line's mark. Its
        // span starts at offset 4, the x after "\nx\n\n".
        shadowOf(lv).performItemClick(1);
        Launch.until(() -> !list.isShowing());
        Spanned marks = (Spanned) ((TextView) in.findViewById(R.id.HorrErr)).getText();
        BackgroundColorSpan[] lit = marks.getSpans(0, marks.length(), BackgroundColorSpan.class);
        assertEquals(1, lit.length);
        assertEquals(4, marks.getSpanStart(lit[0]));
    }

    /** A two-point block at the end is checked to its last line: it is marked and compute stays off. */
    @Test
    public void aBlockOfTwoPointsAtTheEndIsMarked() throws Exception {
        input in = toInput();
        // Both times the x falls on the first station line, so a block that ends the text is still
        // checked.
        type(in, "Plot\nStn 1,10,10\nStn 2,20,20", "\nx\n");
        assertFalse(in.findViewById(R.id.compute).isEnabled());
        type(in, "Plot\nStn 1,10,10", "\nx");
    }

    @Test
    public void computeShowsTablesAccuracyAndAreaThenZoomSaveShare() throws Exception {
        input in = toInput();
        output out = compute(in);
        String shown = text(out, R.id.txt);
        // In the row from Stn 1 to Stn 2, northing changes 19.434 and easting 11.368, so the
        // distance is √(19.434² + 11.368²) ≈ 22.515. The area 467.801 m² is about 0.116 acre and
        // 0.047 ha.
        for (String s : new String[]{"TRAVERSE TITLE: Mr Hallam landed property", "TRAVERSE ONE", "TRAVERSE TWO",
                "STN FROM", "BEARING", "DISTANCE", "NORTHINGS", "EASTINGS", "STN TO",
                "Stn 1         030 19 32      22.515        19.434       11.368       157590.146      507650.136      Stn 2",
                "Traverse Accuracy: Accurate", "467.801m\u00b2", "0.116 acre", "0.047 he"})
            assertTrue(s, shown.contains(s));

        TextView txt = out.findViewById(R.id.txt);
        float size = txt.getTextSize();
        out.findViewById(R.id.more).performClick();
        // The first zoom tap leaves the zoom control hidden and the second shows it; its child 1
        // enlarges the text.
        out.findViewById(R.id.zoom).performClick();
        assertEquals(View.GONE, out.findViewById(R.id.simpleZoomControl).getVisibility());
        out.findViewById(R.id.zoom).performClick();
        ViewGroup zc = out.findViewById(R.id.simpleZoomControl);
        zc.getChildAt(1).performClick();
        assertTrue(txt.getTextSize() > size);

        out.findViewById(R.id.save).performClick();
        // The saved file's path is shown in the path view, and the file is read back once its
        // content has been written.
        java.io.File saved = new java.io.File(text(out, R.id.path));
        assertEquals("back computation(output).txt", saved.getName());
        Launch.until(() -> new object().ReadFile(saved).contains("TRAVERSE TWO"));
        out.findViewById(R.id.share).performClick();
        Intent view = shadowOf(out).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Share opens the saved output through a content URI under the app's provider authority.
        assertEquals("pelraro.survey.survey_soft.provider", view.getData().getAuthority());
    }

    @Test
    public void misclosureIsAdjustedAndReplacesTheInputForASubscriber() throws Exception {
        // A plan is recorded so the adjusted coordinates can replace the input without Billing
        // being asked.
        Launch.subscribe();
        input in = toInput();
        type(in, MISCLOSED);
        output out = compute(in);
        assertTrue(text(out, R.id.txt).contains("Traverse Accuracy: 1:"));
        AlertDialog turn = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(turn).contains("misclosure"));
        // Positive on the misclosure notice opens the adjustment dialog, whose header grades this
        // job 4th order.
        press(turn, DialogInterface.BUTTON_POSITIVE);
        AlertDialog bowditch = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) bowditch.findViewById(R.id.tl)).getText().toString().contains("Order of job: 4th order"));
        bowditch.findViewById(R.id.showFullAdjustment).performClick();
        bowditch.findViewById(R.id.adjust).performClick();
        // Adjusting adds correction columns, and the accuracy turns to Accurate once the figure
        // closes.
        Launch.until(() -> text(out, R.id.txt).contains("CORR"));
        assertTrue(text(out, R.id.txt).contains("Traverse Accuracy: Accurate"));

        // Leaving output hands the adjusted result back to input, which asks about replacing.
        // Negative replaces: afterwards the last station line equals the first, which MISCLOSED's
        // does not.
        out.onBackPressed();
        Launch.answer(in, out);
        AlertDialog replace = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(replace).contains("replace existing coordinates"));
        press(replace, DialogInterface.BUTTON_NEGATIVE);
        String[] lines = text(in, R.id.txt).split("\n");
        assertEquals("Plot A", lines[0]);
        assertEquals(5, lines.length);
        assertEquals(lines[1], lines[4]);
    }

    @Test
    public void eachMisclosedTraverseGetsItsDialogUnlessApplyAll() throws Exception {
        input in = toInput();
        // Two misclosed blocks, Plot A and Plot B, each raise their own adjustment dialog in turn.
        type(in, MISCLOSED + "\n" + MISCLOSED.replace("Plot A", "Plot B"));
        output out = compute(in);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) first.findViewById(R.id.tl)).getText().toString().startsWith("PLOT A"));
        // Cancelling Plot A leaves its ratio accuracy, and the next dialog must be a new one with
        // its own header.
        first.findViewById(R.id.cancel).performClick();
        Launch.until(() -> ShadowAlertDialog.getLatestAlertDialog() != first
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tl) != null);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) second.findViewById(R.id.tl)).getText().toString().startsWith("PLOT B"));
        second.findViewById(R.id.adjust).performClick();
        Launch.until(() -> text(out, R.id.txt).contains("Accurate"));
        // The output keeps both results in order: Plot A unadjusted with 1:n, Plot B adjusted.
        assertTrue(text(out, R.id.txt).matches("(?s).*PLOT A.*Accuracy: 1:\\d+.*PLOT B.*Accuracy: Accurate.*"));
        out.finish();

        output again = compute(in);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog all = ShadowAlertDialog.getLatestAlertDialog();
        // Apply-all on the first dialog adjusts both blocks, so no second adjustment dialog
        // follows: the latest dialog is still this one or has no header view.
        all.findViewById(R.id.apply_all).performClick();
        all.findViewById(R.id.adjust).performClick();
        Launch.until(() -> text(again, R.id.txt).contains("Accurate"));
        Launch.until(() -> text(again, R.id.txt).matches("(?s).*PLOT A.*Accurate.*PLOT B.*Accurate.*"));
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(last == all || last.findViewById(R.id.tl) == null);
    }

    /**
     * The shoelace sums of output and fb_output had no term from the last point back to the first:
     * a misclosed traverse far from the origin showed a wrong area (31896.554 m², 33790.107 m²).
     */
    @Test
    public void aMisclosedTraverseHasTheAreaOfItsFigureClosedBackToTheFirstStation() throws Exception {
        input in = toInput();
        // The last P1 misses the first by 0.041 in easting and 0.032 in northing, and the expected
        // area is that of the figure closed back to the first P1.
        type(in, "Field North\n<c> BM 7,612430.500,734210.250\nP1,612400.000,734200.000\nP2,612452.318,734231.774\n"
                + "P3,612498.105,734185.420\nP4,612471.660,734121.905\nP5,612410.237,734138.612\nP1,612400.041,734199.968");
        assertTrue(text(compute(in), R.id.txt).contains("7047.054m\u00b2"));

        fb_input fb = ForwardTest.toInput();
        // The same area check for the forward computation, with its start far from the origin at
        // 500000, 5000000.
        ForwardTest.type(fb, "Lot nine\nP1,500000.000,5000000.000\nP1,036 06 52,76.894,P2\nP2,107 25 06,68.715,P3\n"
                + "P3,189 40 44,75.213,P4\nP4,255 20 46,68.808,P5\nP5,327 39 25,59.179,P1");
        assertTrue(text(ForwardTest.compute(fb), R.id.txt).contains("8290.029m\u00b2"));
    }

    /** A miss in northing alone is a misclosure, not "Accurate". */
    @Test
    public void aMissInNorthingOnlyIsAMisclosure() throws Exception {
        input in = toInput();
        // Only the northing differs now, 157570.702 against 157570.712, and that alone must still
        // be reported as a misclosure.
        type(in, MISCLOSED.replace("507638.778,157570.702", "507638.768,157570.702"));
        output out = compute(in);
        assertTrue(text(out, R.id.txt).contains("Traverse Accuracy: 1:"));
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("misclosure"));
    }

    /** A traverse that ends on its first point's coordinates, written with fewer decimals, is accurate in both computations. */
    @Test
    public void aTraverseEndingOnItsFirstPointIsAccurate() throws Exception {
        input in = toInput();
        type(in, "Plot\nStn 1,10,10\nStn 2,20,10\nStn 3,20,20\nStn 1,10,10");
        String shown = text(compute(in), R.id.txt);
        assertTrue(shown, shown.contains("Traverse Accuracy: Accurate"));
        fb_input fb = ForwardTest.toInput();
        // Four 10 m legs on bearings 0, 90, 180 and 270 degrees bring D back exactly onto A.
        ForwardTest.type(fb, "T\nA,1000,2000\nA,000 00 00,10,B\nB,090 00 00,10,C\nC,180 00 00,10,D\nD,270 00 00,10,A");
        shown = text(ForwardTest.compute(fb), R.id.txt);
        assertTrue(shown, shown.contains("Traverse Accuracy: Accurate"));
    }

    /** Opens the save dialog (Save As) and picks txt or xls in save_dialog; returns savefile. */
    static savefile saveAs(input in, int kind) throws Exception {
        // Tests open the file_action panel before calling this. Positive on the save prompt is
        // Save As, and the kind id picks the entry in save_dialog that starts savefile.
        in.findViewById(R.id.save).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowDialog.getLatestDialog().findViewById(kind).performClick();
        return Launch.next(in, savefile.class);
    }

    static void named(input in, savefile sf, String name) throws Exception {
        ((EditText) sf.findViewById(R.id.name)).setText(name);
        sf.findViewById(R.id.save).performClick();
        Launch.answer(in, sf);
    }

    /** The popup menu's item, as a tap would choose it. */
    static void menu(input in, int item) throws Exception {
        in.findViewById(R.id.open).performClick();
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        // Calls the popup's item listener with the found item instead of tapping a view.
        popup.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(item));
    }

    static void opened(input in, String value) throws Exception {
        // Opening a file fills the text later, so the wait compares the whole text.
        Launch.until(() -> text(in, R.id.txt).equals(value));
    }

    @Test
    public void saveAsTxtAndXlsThenOpenThroughPickfileAndRecent() throws Exception {
        Launch.subscribe();
        input in = toInput();
        String sample = text(in, R.id.txt);
        in.findViewById(R.id.file_action).performClick();
        savefile sf = saveAs(in, R.id.ltxt);
        // Save As proposes the default input name, and the folder depends on the type chosen.
        assertEquals("back computation(input)", text(sf, R.id.name));
        assertEquals(".txt", text(sf, R.id.extension));
        assertTrue(text(sf, R.id.folder).endsWith("/BACK COMPUTATION/TXT"));
        named(in, sf, "plot a");
        File txt = new File(text(sf, R.id.folder), "plot a.txt");
        // The txt holds the job name, a line with a single space, then the trimmed input text.
        Launch.until(() -> new object().ReadFile(txt).equals("Mr Hallam landed property\n \n" + sample.trim()));

        sf = saveAs(in, R.id.lexcel);
        assertEquals(".xls", text(sf, R.id.extension));
        named(in, sf, "plot a");
        File xls = new File(text(sf, R.id.folder), "plot a.xls");
        Launch.until(() -> new excel().read(xls).startsWith("Mr Hallam landed property\n \nTraverse one\n<c> Ctrl 1,507680.135,157560.210"));

        ((EditText) in.findViewById(R.id.txt)).setText("");
        menu(in, R.id.open_files);
        ShadowDialog.getLatestDialog().findViewById(R.id.lexcel).performClick();
        pickfile pick = Launch.next(in, pickfile.class);
        ListView lv = pick.findViewById(R.id.lv);
        // The Excel picker lists only the saved xls; the wait ends once its adapter is set with
        // one entry.
        Launch.until(() -> lv.getAdapter() != null && lv.getCount() == 1);
        assertEquals("plot a.xls", lv.getItemAtPosition(0));
        shadowOf(lv).performItemClick(0);
        Launch.answer(in, pick);
        opened(in, sample.trim());

        ((EditText) in.findViewById(R.id.txt)).setText("");
        menu(in, R.id.recent_files);
        recent list = Launch.next(in, recent.class);
        RecyclerView rv = list.findViewById(R.id.recentList);
        assertEquals("Back computation input", text(list, R.id.tv));
        // The recent list has three entries. Entry 1 opens plot a.txt, as the path check below
        // shows.
        assertEquals(3, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv).performClick();
        Launch.answer(in, list);
        opened(in, sample.trim());
        assertEquals(txt.getPath(), text(in, R.id.path));
    }

    /** An xls that cannot be written, here because a folder holds its name, is not reported as saved. */
    @Test
    public void anXlsThatCannotBeWrittenIsNotReportedSaved() throws Exception {
        Launch.subscribe();
        input in = toInput();
        in.findViewById(R.id.file_action).performClick();
        savefile sf = saveAs(in, R.id.lexcel);
        // mkdirs returning true means a folder now holds the name plot b.xls, so the xls cannot be
        // written there.
        assertTrue(new File(text(sf, R.id.folder), "plot b.xls").mkdirs());
        named(in, sf, "plot b");
        Launch.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("plot b.xls"));
    }

    /** A last file too short to hold job, surveyor and text still lets back leave the screen. */
    @Test
    public void aLastFileWithOnlyAJobLineStillLetsBackLeave() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        new object().WriteFile(new File(files, "short.txt"), "Job only");
        // The back input pointer file holds the path of the last file opened, here short.txt with
        // one line.
        new object().WriteFile(new File(files, "vlon_survey_back_input.txt"), new File(files, "short.txt").getPath());
        input in = fromMenu();
        // the first check ends here, not in the next test
        Launch.settle();
        in.onBackPressed();
        assertTrue(in.isFinishing());
    }

    @Test
    public void aChangeIsSavedOnQuitAndReopensFromTheMenuThenShared() throws Exception {
        Launch.subscribe();
        input in = toInput();
        type(in, MISCLOSED);
        in.onBackPressed();
        // Back after an edit asks about the change. Negative saves before leaving, since reopening
        // from the menu shows the typed text.
        AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A change is made", message(change));
        press(change, DialogInterface.BUTTON_NEGATIVE);
        Launch.until(in::isFinishing);

        input again = toInput();
        assertEquals(MISCLOSED, text(again, R.id.txt));
        again.findViewById(R.id.file_action).performClick();
        again.findViewById(R.id.share).performClick();
        Intent view = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Share opens the input file itself.
        assertTrue(view.getData().getPath().endsWith("computation(input).txt"));
    }

    /**
     * Builds a block with a title line and points station lines "Si,1000+i,2000+i²". For example,
     * traverse("T", 3) gives "T\nS0,1000,2000\nS1,1001,2001\nS2,1002,2004", which is points + 1
     * lines.
     */
    static String traverse(String name, int points) {
        StringBuilder b = new StringBuilder(name);
        for (int i = 0; i < points; i++) b.append("\nS").append(i).append(',').append(1000 + i).append(',').append(2000 + i * i);
        return b.toString();
    }

    @Test
    public void freeUsersMeetTheSubscriptionWhereTheCodeSaysSo() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Pointing the last file at an xls makes input warn on opening that it was an excel
        // document.
        new object().WriteFile(new File(files, "vlon_survey_back_input.txt"), new File(files, "old.xls").getPath());
        input in = toInput();
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("excel document"));
        in.findViewById(R.id.file_action).performClick();
        // Without a plan, every one of these file actions sends the user to Billing.
        for (int id : new int[]{R.id.undo, R.id.redo, R.id.open, R.id.save, R.id.share}) {
            in.findViewById(id).performClick();
            billingAsked(in);
        }

        // a traverse past 10 lines is computed whole
        type(in, traverse("T1", 12) + "\n" + traverse("T2", 3));
        output out = compute(in);
        assertTrue(text(out, R.id.txt).contains("T2"));
        out.finish();
        // T1 with 21 points is 22 lines, past the limit of 20, so a warning appears.
        type(in, traverse("T1", 21) + "\n" + traverse("T2", 3));
        out = compute(in);
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("more than 20 lines"));
        out.finish();
        // A third traverse is past the limit of two, and it is left out of the output.
        type(in, traverse("T1", 3) + "\n" + traverse("T2", 3) + "\n" + traverse("T3", 3));
        out = compute(in);
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("more than 2 traverses"));
        assertFalse(text(out, R.id.txt).contains("T3"));
        out.finish();

        type(in, MISCLOSED);
        out = compute(in);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.adjust).performClick();
        output adjusted = out;
        Launch.until(() -> text(adjusted, R.id.txt).contains("Traverse Accuracy: Accurate"));
        out.onBackPressed();
        Launch.answer(in, out);
        // Replacing the input with the adjusted figure asks a free user for Billing, and the input
        // keeps MISCLOSED.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        billingAsked(in);
        assertEquals(MISCLOSED, text(in, R.id.txt));
    }

    @Test
    public void undoAndRedoStepByTheUndoSpeedSetting() throws Exception {
        Launch.subscribe();
        // Speed index 1 steps two edits at a time.
        new object().WriteFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "undo_speed.txt"), "1");
        input in = toInput();
        EditText txt = in.findViewById(R.id.txt);
        // The history is now the sample, A, B, C and D. Undo goes from D to B and then to the
        // sample, which disables undo; two redos return to D.
        for (String s : new String[]{"A", "B", "C", "D"}) txt.setText(s);
        in.findViewById(R.id.undo).performClick();
        assertEquals("B", txt.getText().toString());
        in.findViewById(R.id.undo).performClick();
        assertTrue(txt.getText().toString().startsWith("Traverse one\n"));
        assertFalse(in.findViewById(R.id.undo).isEnabled());
        in.findViewById(R.id.redo).performClick();
        in.findViewById(R.id.redo).performClick();
        assertEquals("D", txt.getText().toString());
        assertFalse(in.findViewById(R.id.redo).isEnabled());
    }

    @Test
    public void plotSendsTheTraverseToTheCoordinatePlotApp() throws Exception {
        input in = toInput();
        output out = compute(in);
        // Plot sends ACTION_SEND to the coordinate plot app. Its text starts with that package
        // name, "National North", the job name and the traverse.
        out.findViewById(R.id.plot).performClick();
        Launch.until(() -> shadowOf(out).peekNextStartedActivity() != null);
        Intent send = shadowOf(out).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("pelraro.coordinate_plot.MainActivity", send.getComponent().getClassName());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("pelraro.coordinate_plot\nNational North\nMr Hallam landed property\nTraverse one\n"));

        // With activity checking on, the plot app cannot be started, so an install dialog appears
        // instead; reset turns checking off again.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        out.findViewById(R.id.plot).performClick();
        Launch.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.install) != null);
    }
}

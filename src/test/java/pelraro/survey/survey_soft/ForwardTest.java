package pelraro.survey.survey_soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import pelraro.survey.survey_soft.util.BillingProcessor;

@RunWith(RobolectricTestRunner.class)
public class ForwardTest {
    @Before
    public void device() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void reset() {
        BillingProcessor.resetForTest();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
    }

    static fb_input toInput() throws Exception {
        main_menu menu = Launch.toMainMenu();
        menu.findViewById(R.id.traverse_computation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.forward_computation).performClick();
        fb_input in = Launch.next(menu, fb_input.class);
        Launch.until(() -> in.findViewById(R.id.compute).isEnabled());
        return in;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static fb_output compute(fb_input in) throws Exception {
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
        type(in, value, value.replaceAll("[^\n]", ""));
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    static void press(AlertDialog d, int which) throws Exception {
        d.getButton(which).performClick();
        Launch.until(() -> true);
    }

    static void billingAsked(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Billing.class.getName(), i.getComponent().getClassName());
    }

    static File files(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    @Test
    public void inputOpensWithTheSampleAndMarksMistakes() throws Exception {
        new object().WriteFile(files("vlon_survey_datum_setting.txt"), "1");
        fb_input in = toInput();
        assertTrue(text(in, R.id.txt).startsWith("Traverse one\n<c> Ctrl 1,507680.768,157560.712\n"));
        assertEquals("Mr Hallam landed property", text(in, R.id.Job_Name));
        assertEquals("FORWARD COMPUTATION", text(in, R.id.plg));
        assertEquals(View.GONE, in.findViewById(R.id.error).getVisibility());

        // fb_input.java:316/:325 set the marks of a repeated line (4) and of a coordinate line ending
        // a traverse (7) after those lines were written out: they never showed
        type(in, "T\nStn 1,10,10\nStn 1,361 00 00,5,Stn 2\nStn 2,090 00 00,5,Stn 3\nStn 2,090 00 00,5,Stn 3\n"
                + "Stn 3,090 00 00,five,Stn 4\nU\nS,1,1\nV\nW,2,2,X\nZ\nS,800000,5\nS,010 00 00,5,X",
                "\n\nx\n\nx\nx\n\nx\n\nx\n\nx\n");
        assertFalse(in.findViewById(R.id.compute).isEnabled());
        assertEquals("6", text(in, R.id.error_no));
        in.findViewById(R.id.error).performClick();
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lv_error);
        assertTrue(lv.getItemAtPosition(0).toString().contains("[0°-359°]"));
        assertTrue(lv.getItemAtPosition(1).toString().endsWith("duplicated.\nCheck at line #5"));
    }

    @Test
    public void computeShowsLegsTotalsAccuracyAndAreaThenZoomSaveShare() throws Exception {
        fb_input in = toInput();
        fb_output out = compute(in);
        // fb_output.java:1173 counted a traverse on every getArea call: the 2-traverse sample met the
        // free limit of 2 traverses
        AlertDialog turn = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(turn).contains("misclosure"));
        press(turn, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("FORDWARD COMPUTATION", text(out, R.id.txtDesc));
        String shown = text(out, R.id.txt);
        for (String s : new String[]{"TRAVERSE TITLE: Mr Hallam landed property", "TRAVERSE ONE", "TRAVERSE TWO",
                "STN FROM      BEARING        DISTANCE      DN           DE           NORTHINGS       EASTINGS        STN TO",
                "Ctrl 3        295 49 42      12.629        5.502        -11.367      157570.712      507638.768      Stn 1",
                "Stn 1         030 19 32      22.515        19.434       11.368       157590.146      507650.136      Stn 2",
                "Stn 5         270 46 51      42.215        0.575        -42.211      157570.710      507638.768      Stn 1",
                "\u2211 =                          104.678       -0.002       0.000",
                "Traverse Accuracy: 1:52339 (Second Order job I)", "Acre:      0.241 acre"})
            assertTrue(s, shown.contains(s));

        TextView txt = out.findViewById(R.id.txt);
        float size = txt.getTextSize();
        out.findViewById(R.id.more).performClick();
        out.findViewById(R.id.zoom).performClick();
        ((ViewGroup) out.findViewById(R.id.simpleZoomControl)).getChildAt(1).performClick();
        assertTrue(txt.getTextSize() > size);
        // the sample was never saved: save crashed on the output path that only a saved source set
        out.findViewById(R.id.save).performClick();
        File saved = new File(text(out, R.id.path));
        assertEquals("forward computation_brgDist(input)_output.txt", saved.getName());
        Launch.until(() -> new object().ReadFile(saved).contains("TRAVERSE TWO"));
        out.findViewById(R.id.share).performClick();
        Intent view = shadowOf(out).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("_output.txt"));
    }
}

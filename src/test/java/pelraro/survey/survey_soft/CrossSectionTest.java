package pelraro.survey.survey_soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pelraro.survey.survey_soft.util.BillingProcessor;

@RunWith(RobolectricTestRunner.class)
public class CrossSectionTest {

    @After
    public void reset() {
        BillingProcessor.resetForTest();
    }

    /** Main menu, Leveling, Cross section leveling: the input screen with the sample grid. */
    private static cross_section_input openInput() throws Exception {
        main_menu menu = Launch.toMainMenu();
        menu.findViewById(R.id.leveling).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cross_section_leveling).performClick();
        cross_section_input in = Launch.next(menu, cross_section_input.class);
        Launch.until(() -> ((TextView) in.findViewById(R.id.error_no)).getText().length() > 0);
        return in;
    }

    /** Compute, then one of the two answers of the format dialog. */
    private static void compute(cross_section_input in, int button) throws Exception {
        in.findViewById(R.id.compute).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(button).performClick();
    }

    @Test
    public void rowsOfTheSample() throws Exception {
        cross_section_input in = openInput();
        assertEquals("0", ((TextView) in.findViewById(R.id.error_no)).getText().toString());
        compute(in, DialogInterface.BUTTON_NEGATIVE);
        cross_section_output out = Launch.next(in, cross_section_output.class);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        TextView txt = out.findViewById(R.id.txt);
        Launch.until(() -> txt.getText().length() > 0);
        System.out.println(txt.getText());
    }
}

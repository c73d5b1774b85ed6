/*
 * Robolectric tests of start-up. Launch.toMainMenu runs the launcher, its dots and the Billing
 * gate through to main_menu. The tests check the texts the menu shows, that a second launch of
 * welcome goes straight to main_menu, and that a plan recorded through Launch.subscribe is
 * reported in Const.subscribe. BillingProcessor's test state is cleared after each test.
 */
package pelraro.survey.survey_soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import pelraro.survey.survey_soft.util.BillingProcessor;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void reset() {
        BillingProcessor.resetForTest();
    }

    /** The launcher, its dots, the Billing gate (unpaid) and the main menu; prints what the menu shows. */
    @Test
    public void launcherOpensTheMainMenuUnpaid() throws Exception {
        main_menu menu = Launch.toMainMenu();
        assertFalse(Const.subscribe);
        // The first launch leaves c.txt in the files directory.
        assertTrue(new File(menu.getFilesDir(), "c.txt").exists());
        StringBuilder shown = new StringBuilder();
        collect(menu.getWindow().getDecorView(), shown);
        // The dump of visible texts appears in the test log; the loop below only requires six
        // labels to be among them.
        System.out.println("Main menu:\n" + shown);
        for (String label : new String[]{"Traverse computation", "Leveling", "Convert", "Area", "GPS", "Subscribe"})
            assertTrue(label, shown.toString().contains(label));
        menu.findViewById(R.id.traverse_computation).performClick();
        // Traverse computation opens a dialog that offers back computation.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.back_computation) != null);
    }

    /** A second launch goes straight to the menu. */
    @Test
    public void secondLaunchSkipsTheDots() throws Exception {
        Launch.toMainMenu();
        // After one full launch, a new welcome starts main_menu at once and finishes itself.
        welcome again = Robolectric.buildActivity(welcome.class).setup().get();
        assertEquals(main_menu.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    /** With the stand-in told that a plan runs, the gate reports it. */
    @Test
    public void subscribedUserIsSeenAtTheGate() throws Exception {
        Launch.subscribe();
        Launch.toMainMenu();
        assertTrue(Const.subscribe);
    }

    /**
     * Walks the view tree depth first and skips any view that is not VISIBLE together with its
     * whole subtree, so texts inside hidden groups are left out. Each non-empty TextView adds one
     * indented line.
     */
    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append("  ").append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}

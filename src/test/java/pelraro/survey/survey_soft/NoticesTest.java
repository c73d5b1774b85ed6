/*
 * Drives the notices feature end to end against a local HTTP server that serves files from a
 * temporary folder: one index page of notice records and one page per notice. Before each test the
 * server starts on a free port, and its address goes into notices_address.txt in the app's files
 * folder before any menu is built. fetched() writes the pages, reaches the main menu through
 * Launch and hands the menu a connectivity broadcast, which makes it fetch and save the records
 * into Const.webSavedList. list(), open() and row() then click through the screens and poll their
 * rows, because loading runs on background threads.
 */
package pelraro.survey.survey_soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import notices.NoticesServer;

/** The notices, fetched from the stand-in server (stubs/notices) on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    /**
     * Separates the fields of one record and the parts of a notice page; the assertions that look
     * for it inside saved entries rely on the app splitting on this same string.
     */
    private static final String DIV = "VLONNDENDIVINZXYZRTVLONN";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        server = NoticesServer.start(0, folder.getRoot());
        base = "http://localhost:" + server.getAddress().getPort() + "/";
        // Written before the menu starts, so every fetch in the test goes to this test's server.
        write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "notices_address.txt"), base);
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, so the next test can start its own.
        server.stop(0);
    }

    /** Once connected the menu fetches the page, saves both notices, shows 2; an "Update" replaces its entry. */
    @Test
    public void fetchSavesNewNoticesAndShowsTheCount() throws Exception {
        main_menu menu = fetched("n1", "n2");
        assertEquals("2", ((TextView) menu.findViewById(R.id.notification_text)).getText().toString());
        // n2, the second record on the page, comes first in the saved list.
        assertTrue(Const.webSavedList.get(0).startsWith("n2" + DIV));
        String saved = read(new File(menu.getFilesDir(), "notificationSavedList.txt"));
        // The saved file joins records with the same class divider the index page uses, so two
        // records split into two parts.
        assertEquals(2, saved.split("VLONNDENCLASSINZXYZRTVLONN").length);
        // The new index holds an updated n1, whose second field is "Update", followed by the first
        // line of the saved n2 entry.
        page("n1b" + DIV + "Update" + DIV + "BACK COMPUTATION" + DIV + "new" + DIV + "17 December 2026",
                Const.webSavedList.get(0).split("\n")[0]);
        connect(menu);
        // The update lands at index 1 in place of n1, and the size check below shows no third
        // entry was added.
        Launch.until(() -> Const.webSavedList.get(1).startsWith("n1b"));
        assertEquals(2, Const.webSavedList.size());
    }

    /** After a page with a single notice, a page that adds a second saves only the new one. */
    @Test
    public void aNoticeAfterASingleOneIsSavedOnce() throws Exception {
        main_menu menu = fetched("n1");
        // The earlier single record stays first on the page and n2 follows it, so only n2 is new.
        page(Const.webSavedList.get(0).split("\n")[0],
                "n2" + DIV + base + "n2.html" + DIV + "BACK COMPUTATION" + DIV + "new" + DIV + "17 December 2026");
        connect(menu);
        TextView badge = (TextView) menu.findViewById(R.id.notification_text);
        // Waits for both the saved entry and the badge, since each may change on a later looper
        // pass.
        Launch.until(() -> Const.webSavedList.get(0).startsWith("n2" + DIV) && badge.getText().toString().equals("" + Const.webSavedList.size()));
        assertEquals(2, Const.webSavedList.size());
    }

    /** The badge opens the list (titles from the pages, new rows grey); a notice opens, and reading it turns its row white. */
    @Test
    public void badgeOpensTheListAndANoticeIsMarkedRead() throws Exception {
        notification_list list = list(fetched("n1", "n2"));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.body);
        assertEquals(Color.LTGRAY, ((ColorDrawable) rows.getChildAt(0).getBackground()).getColor());
        notification_view view = open(list, 0);
        assertTrue(shown(view).contains("Line one\nLine two"));
        view.onBackPressed();
        Launch.answer(list, view);
        assertEquals(Color.WHITE, ((ColorDrawable) rows.getChildAt(0).getBackground()).getColor());
        // The saved record's status field now reads old in place of new.
        assertTrue(Const.webSavedList.get(1).contains(DIV + "old" + DIV));
    }

    /** The play button of a notice's video opens the player on the video's address. */
    @Test
    public void playButtonOpensTheVideo() throws Exception {
        notification_view view = open(list(fetched("n1")), 0);
        // row() finds the row whose play button is visible; the button is then looked up inside
        // that row.
        View play = row(view, R.id.play).findViewById(R.id.play);
        play.performClick();
        videoplayer player = Launch.next(view, videoplayer.class);
        assertEquals(base + "clip.mp4", shadowOf((VideoView) player.findViewById(R.id.video_player)).getVideoPath());
    }

    /** A tapped image opens the image viewer on that image. */
    @Test
    public void tappedImageOpensTheImageViewer() throws Exception {
        notification_view view = open(list(fetched("n1")), 0);
        ImageView image = (ImageView) row(view, R.id.path).findViewById(R.id.path);
        // The image arrives in the background, so the click waits until the view has a drawable to
        // pass on.
        Launch.until(() -> image.getDrawable() != null);
        image.performClick();
        imageViewer viewer = Launch.next(view, imageViewer.class);
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.img)).getDrawable()).getBitmap();
        assertEquals(image.getDrawable().getIntrinsicWidth(), shown.getWidth());
        assertEquals(image.getDrawable().getIntrinsicHeight(), shown.getHeight());
    }

    /** A notice whose page lacks its section leaves its row untitled; the rows after it still load. */
    @Test
    public void pageWithoutItsSectionDoesNotStopTheList() throws Exception {
        main_menu menu = fetched("n1", "n2");
        // n1's page is rewritten after the fetch, so when the list loads titles, that row's page
        // has no section.
        write(new File(folder.getRoot(), "n1.html"), "<html><body>Moved</body></html>");
        RecyclerView rows = (RecyclerView) list(menu).findViewById(R.id.body);
        assertEquals("Title n2", ((TextView) rows.getChildAt(1).findViewById(R.id.comment)).getText().toString());
    }

    /** What was read stays read, and every notice still opens, after the app starts again from the saved file. */
    @Test
    public void readNoticesSurviveARestart() throws Exception {
        notification_list list = list(fetched("n1", "n2"));
        notification_view view = open(list, 0);
        view.onBackPressed();
        Launch.answer(list, view);
        // A second launch builds a new menu, which reads the saved notices file again.
        main_menu again = Launch.toMainMenu();
        // No connect follows, so the list below comes only from the saved file.
        listening(again);
        list = list(again);
        assertEquals(2, Const.webSavedList.size());
        assertEquals(Color.WHITE, ((ColorDrawable) ((RecyclerView) list.findViewById(R.id.body)).getChildAt(0).getBackground()).getColor());
        // shown() joins the title and the first visible text row with a bar.
        assertTrue(shown(open(list, 0)).startsWith("Title n1|Line one"));
    }

    /**
     * Each key gets a record of five fields (key, page address, "BACK COMPUTATION", status new, a
     * date) and a page with title, text, image and video parts; the test that opens a notice shows
     * the text's two parts as "Line one\nLine two".
     */
    private main_menu fetched(String... keys) throws Exception {
        String[] records = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            records[i] = keys[i] + DIV + base + keys[i] + ".html" + DIV + "BACK COMPUTATION" + DIV + "new" + DIV + "16 December 2026";
            write(new File(folder.getRoot(), keys[i] + ".html"), "<html><body>VOTAPAGESURVEYSOFTSECTION" + keys[i]
                    + " Title " + keys[i] + " " + DIV + " TEXT Line oneVLNEWVLLine two " + DIV + " IMAGE " + png("photo.png", 40, 30)
                    + " " + DIV + " VIDEO " + base + "clip.mp4 VLONNDENVIDEOINZXYZRTVLONN " + png("thumb.png", 16, 9) + "</body></html>");
        }
        page(records);
        main_menu menu = Launch.toMainMenu();
        connect(menu);
        // The fetch runs off the main thread; this returns once every record is saved.
        Launch.until(() -> Const.webSavedList.size() == keys.length);
        return menu;
    }

    private void page(String... records) throws Exception {
        // Records sit between two section markers and are joined by the class divider.
        write(new File(folder.getRoot(), "index.html"), "<html><body>VOTASURVEYSOFTSECTION"
                + String.join("VLONNDENCLASSINZXYZRTVLONN", records) + "VOTASURVEYSOFTSECTION</body></html>");
    }

    /** The system's word that the network is up, handed to the menu as Android does. */
    private static void connect(main_menu menu) throws Exception {
        // Calls the menu's own receiver directly instead of broadcasting, so no other registered
        // receiver reacts.
        listening(menu).onReceive(menu, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The menu's connectivity receiver, once the menu has read its saved notices and registered it. */
    private static BroadcastReceiver listening(main_menu menu) throws Exception {
        BroadcastReceiver[] mine = new BroadcastReceiver[1];
        Launch.until(() -> {
            // After a restart, receivers of earlier menus can still be registered; matching the
            // activity field picks this menu's, and the last match wins.
            for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication())
                    .getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)))
                if (((ConnectivityChangeReceiver) r).activity == menu) mine[0] = r;
            return mine[0] != null;
        });
        return mine[0];
    }

    private static notification_list list(main_menu menu) throws Exception {
        menu.findViewById(R.id.notification).performClick();
        notification_list list = Launch.next(menu, notification_list.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.body);
        // Row titles fill in as each notice page loads, so the wait needs the full row count and a
        // title on the last row.
        Launch.until(() -> rows.getChildCount() > 0 && rows.getChildCount() == Const.webSavedList.size()
                && ((TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.comment)).length() > 0);
        return list;
    }

    private static notification_view open(notification_list list, int row) throws Exception {
        ((RecyclerView) list.findViewById(R.id.body)).getChildAt(row).performClick();
        notification_view view = Launch.next(list, notification_view.class);
        // The title is set only after the notice page has loaded.
        Launch.until(() -> ((TextView) view.findViewById(R.id.comment)).length() > 0);
        return view;
    }

    /** The first row of the notice whose view {@code id} shows, once the rows are bound. */
    private static View row(notification_view view, int id) throws Exception {
        RecyclerView rows = (RecyclerView) view.findViewById(R.id.body);
        View[] found = new View[1];
        int[] next = {0};
        Launch.until(() -> {
            // Scans the bound rows for the first whose view with that id is visible.
            for (int i = 0; i < rows.getChildCount() && found[0] == null; i++)
                if (rows.getChildAt(i).findViewById(id).getVisibility() == View.VISIBLE) found[0] = rows.getChildAt(i);
            // a row below a tall image may lie off the screen: bring each row up in turn
            if (found[0] == null && rows.getAdapter().getItemCount() > 0)
                rows.scrollToPosition(next[0]++ % rows.getAdapter().getItemCount());
            return found[0] != null;
        });
        return found[0];
    }

    private String png(String name, int width, int height) throws Exception {
        File file = new File(folder.getRoot(), name);
        // A new RGB image is all black; only its size matters, and its absolute path goes into the
        // page as the image's address.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    private static String shown(notification_view view) {
        // Starts with the title and appends each visible text row after a bar, e.g. "Title n1|Line
        // one\nLine two".
        StringBuilder text = new StringBuilder(((TextView) view.findViewById(R.id.comment)).getText());
        RecyclerView rows = (RecyclerView) view.findViewById(R.id.body);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView tv = (TextView) rows.getChildAt(i).findViewById(R.id.tv);
            if (tv.getVisibility() == View.VISIBLE) text.append('|').append(tv.getText());
        }
        return text.toString();
    }

    private static void write(File file, String text) throws Exception {
        // Written as UTF-8, the charset read() decodes with.
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}

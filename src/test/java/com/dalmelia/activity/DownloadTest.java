/*
 * Drives the store's download flows end to end under Robolectric against a StoreServer. A search
 * row's or list row's download button starts a FileDownloader job, and each test polls with
 * RobotLink.waitFor until the DatabaseHelper row, the button label, the files under Contants'
 * folders or the server's catalogue show the expected result. Tests that set the server's apkGate
 * or apkHalfGate latch open it only after acting, so they act while a download waits or is half
 * done. Robot tests first call robot() to start DalmeliaService and link a StandInRobot. tearDown
 * uses the same fields to close the robot, destroy the service and wipe the download folders and
 * MyApplication.statusMaps, so each test begins with nothing downloaded.
 */
package com.dalmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.appstoreclient.R;
import com.dalmelia.apdemo.RobotLink;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.push.PullToRefreshLayout;
import com.dalmelia.application.MyApplication;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.ApkStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInRobot;
import standin.StoreServer;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends StoreScreens {

    /**
     * Shared with RobotLink.startService and connect in robot(); the synchronized wrapper puts
     * each single add or read under one lock.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Set only by robot(), so both fields stay null in tests that never link a robot, which is why
     * tearDown checks them.
     */
    ServiceController<DalmeliaService> service;
    StandInRobot robot;

    @After
    @Override
    public void tearDown() {
        // the robot goes first, so that the library's reconnect finds nothing to reach
        if (robot != null) {
            robot.close();
        }
        super.tearDown();
        if (service != null) {
            service.destroy();
        }
        // Runs last, after the robot, the base class and the service have been torn down.
        forgetDownloads();
    }

    void forgetDownloads() {
        // a download still under way would write its list again after it is deleted
        RobotLink.waitFor(() -> FileDownloader.getDownloadFiles().stream().noneMatch(d -> d.getStatus() >= 1 && d.getStatus() <= 4), 15000);
        for (String dir : new String[]{Contants.FILE_DOWNLOAD_PATH, Contants.FILE_USER}) {
            File[] files = new File(dir).listFiles();
            // listFiles gives null when the folder is missing or unreadable, and that case deletes
            // nothing.
            for (File file : files == null ? new File[0] : files) {
                file.delete();
            }
        }
        // Clearing the shared status map keeps one test's download states from showing in the
        // next.
        MyApplication.statusMaps.clear();
    }

    /**
     * Calls populateItems first because Robolectric does not lay out a ListView's children by
     * itself, and without it getChildAt(row) can be null; the view is looked up again on each
     * call, so a poll sees the row as last bound.
     */
    static TextView button(ListView list, int row) {
        shadowOf(list).populateItems();
        return (TextView) list.getChildAt(row).findViewById(R.id.detail_download);
    }

    /**
     * True only when the database has a row for apkName whose status string equals status; a
     * missing row gives false rather than an error, so this can be polled before the row exists.
     * The tests wait for "2" next to the down_success label and for "3" after the server was
     * closed mid-download.
     */
    static boolean stored(String apkName, String status) {
        ApkStatus row = DatabaseHelper.query(apkName);
        return row != null && status.equals(row.getStatus());
    }

    /**
     * Reads the server's current catalogue and returns down_count of the first app whose sku
     * matches, or -1 when none does; org.json's checked exceptions become an AssertionError so
     * this can be called inside waitFor lambdas.
     */
    int downloads(String sku) {
        try {
            org.json.JSONArray apps = server.catalogue().getJSONArray("apps");
            for (int i = 0; i < apps.length(); i++) {
                if (apps.getJSONObject(i).getString("sku").equals(sku)) {
                    return apps.getJSONObject(i).getInt("down_count");
                }
            }
            return -1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lists the search's one result and taps its download button. */
    private static ListView tapTheOneResult(SearchActivity search) {
        ListView list = listed(search, 1);
        button(list, 0).performClick();
        return list;
    }

    /**
     * True only when the user folder exists and holds exactly one entry; none, or a second file,
     * gives false.
     */
    private static boolean oneFileInTheUserFolder() {
        String[] files = new File(Contants.FILE_USER).list();
        return files != null && files.length == 1;
    }

    @Test
    public void aTabletAppDownloadsFromItsButtonAndIsReadyToInstall() throws Exception {
        SearchActivity search = search("piano");
        ListView list = tapTheOneResult(search);
        RobotLink.waitFor(() -> stored("piano.apk", "2"), 8000);
        RobotLink.waitFor(() -> button(list, 0).getText().toString().equals(search.getString(R.string.down_success)), 8000);
        assertTrue(new File(Contants.FILE_DOWNLOAD_PATH, "piano.apk").isFile());
        // The finished download also leaves exactly one file in the user folder.
        RobotLink.waitFor(DownloadTest::oneFileInTheUserFolder, 8000);
        // The server's catalogue count for sku "1002" must reach 81, so the download is also
        // recorded on the store's side.
        RobotLink.waitFor(() -> downloads("1002") == 81, 8000);
    }

    @Test
    public void aDownloadWhoseRowIsGoneStillReachesTheUserFolder() throws Exception {
        server.apkGate = new CountDownLatch(1);
        SearchActivity search = search("piano");
        ListView list = tapTheOneResult(search);
        RobotLink.waitFor(() -> DatabaseHelper.query("piano.apk") != null, 8000);
        // The row is deleted before the gate opens, so the download loses its database row while
        // its package is still held back, and must still end with its file in the user folder.
        DatabaseHelper.delete("piano.apk");
        server.apkGate.countDown();
        RobotLink.waitFor(DownloadTest::oneFileInTheUserFolder, 8000);
    }

    @Test
    public void aWaitingDownloadIsCancelledFromItsButton() throws Exception {
        server.apkGate = new CountDownLatch(1);
        SearchActivity search = search("piano");
        ListView list = tapTheOneResult(search);
        // With the package held back, the button shows down_connecting, and the cancel tap is made
        // in that state.
        RobotLink.waitFor(() -> button(list, 0).getText().toString().equals(search.getString(R.string.down_connecting)), 8000);
        later(); // a second tap within 800 ms is dropped
        TextView shown = button(list, 0);
        // A second tap on the same button asks to cancel, and tv_submit on the newest dialog
        // confirms it.
        shown.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_submit).performClick();
        String url = Contants.APKURL + "/2017/02/piano.apk";
        // The url is the one the download was queued under; it must leave FileDownloader before
        // the gate opens, so the released response has no job to feed.
        RobotLink.waitFor(() -> FileDownloader.getDownloadFile(url) == null, 8000);
        server.apkGate.countDown();
        RobotLink.waitFor(() -> shown.getText().toString().equals(search.getString(R.string.download)), 8000);
        assertNull(DatabaseHelper.query("piano.apk"));
        // The half-second pause lets anything written after the gate opened reach the folder
        // before the folder is checked for a piano file.
        Thread.sleep(500);
        assertEquals(0, new File(Contants.FILE_DOWNLOAD_PATH).list((dir, name) -> name.startsWith("piano")).length);
    }

    @Test
    public void aRunningDownloadIsCancelledFromItsProgress() throws Exception {
        server.apkHalfGate = new CountDownLatch(1);
        SearchActivity search = search("piano");
        ListView list = listed(search, 1);
        tap(button(list, 0));
        // half of the package has come: the row shows the progress, with its word to cancel, in place of the button
        RobotLink.waitFor(() -> row(list, "Piano Pad").findViewById(R.id.rl_install).getVisibility() == View.VISIBLE, 8000);
        // While the progress shows, the button is GONE, not just relabelled.
        assertEquals(View.GONE, button(list, 0).getVisibility());
        tap(row(list, "Piano Pad").findViewById(R.id.tv_update_cancel));
        assertEquals(search.getString(R.string.download_action_del_dialog_title), message());
        confirm();
        RobotLink.waitFor(() -> FileDownloader.getDownloadFile(Contants.APKURL + "/2017/02/piano.apk") == null, 8000);
        server.apkHalfGate.countDown();
        // isShown is checked as well as the label, since the button must come back from GONE.
        RobotLink.waitFor(() -> button(list, 0).isShown() && button(list, 0).getText().toString().equals(search.getString(R.string.download)), 8000);
        assertNull(DatabaseHelper.query("piano.apk"));
        Thread.sleep(500);
        assertEquals(0, new File(Contants.FILE_DOWNLOAD_PATH).list((dir, name) -> name.startsWith("piano")).length);
    }

    /** The row of a list that shows the app. */
    static View row(ListView list, String app) {
        // Searches only the children populateItems laid out, in order, and returns the first whose
        // texts contain the app name; the error lists every text in the list to show what was
        // there.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(app)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(app + " is not in " + texts(list));
    }

    /**
     * Reads the view with id button in the app's row; fails through row() when the app is not
     * listed, and with a ClassCastException when that id is not a TextView.
     */
    static String label(ListView list, String app, int button) {
        return ((TextView) row(list, app).findViewById(button)).getText().toString();
    }

    /** The time after which a second tap on a button counts. */
    static void later() {
        // 900 ms is 100 ms past the 800 ms within which a second tap is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    }

    /** A user's swipe from right to left across the view, through its window. */
    static void swipeLeft(View shown) {
        android.graphics.Rect seen = seen(shown);
        long t = android.os.SystemClock.uptimeMillis();
        // Twelve events 16 ms apart: DOWN at step 0, MOVE for steps 1 to 10 and UP at step 11, all
        // at the vertical centre of the view's visible rect. x starts 20 px inside the right edge
        // and moves 30 px left per step up to step 10, so with right = 1000 the points run 980,
        // 950, … 680, and UP is sent at 680 too.
        for (int step = 0; step <= 11; step++) {
            int action = step == 0 ? android.view.MotionEvent.ACTION_DOWN : step == 11 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            // Each event keeps downTime t, and dispatching from the root view lets every parent on
            // the way see the gesture.
            shown.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 16L, action,
                    seen.right - 20 - Math.min(step, 10) * 30, seen.exactCenterY(), 0));
        }
        later(); // the row slides
        shown.findViewById(R.id.sm_item).computeScroll(); // as the screen's next frame does
    }

    /**
     * Presses tv_submit on the most recently created dialog, whichever screen made it.
     */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
    }

    /**
     * Looks up tv_message by the id in com.dalmelia.apdemo's R, not the app's R.
     */
    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(com.dalmelia.apdemo.R.id.tv_message)).getText().toString();
    }

    @Test
    public void theDownloadManagerRestartsAFailedDownloadAndDeletesASwipedOne() throws Exception {
        SearchActivity search = search("");
        ListView list = listed(search, 10);
        row(list, "Piano Pad").findViewById(R.id.detail_download).performClick();
        RobotLink.waitFor(() -> stored("piano.apk", "2"), 8000);
        // With the server closed, the second download fails and its row is left with status "3".
        server.close();
        row(list, "Block Coding").findViewById(R.id.detail_download).performClick();
        RobotLink.waitFor(() -> stored("blocks.apk", "3"), 8000);
        // A new server comes up before the manager opens, so the restart below can succeed.
        server = new StoreServer();

        MainActivity main = home();
        tap(((android.view.ViewGroup) main.findViewById(R.id.ll_mine)).getChildAt(0)); // Menu
        tap(((android.view.ViewGroup) main.findViewById(R.id.rl_menu_download)).getChildAt(0));
        // The manager is opened from the intent the menu tap started, so the test also checks that
        // the menu leads there.
        DownloadAllActivity manager = RobotLink.open(DownloadAllActivity.class, shadowOf(main).getNextStartedActivity());
        ListView rows = listed(manager, 2);
        assertEquals(manager.getString(R.string.down_success), label(rows, "Piano Pad", R.id.tv_install));
        assertEquals(manager.getString(R.string.down_fail), label(rows, "Block Coding", R.id.tv_install));

        // The failed row's tv_install, which read down_fail, restarts the download until its
        // status is "2".
        tap(row(rows, "Block Coding").findViewById(R.id.tv_install));
        RobotLink.waitFor(() -> stored("blocks.apk", "2"), 8000);

        View swiped = row(rows, "Piano Pad");
        // Before the swipe, the delete view has no visible area on screen.
        assertTrue(!swiped.findViewById(R.id.tv_del).getGlobalVisibleRect(new android.graphics.Rect()));
        swipeLeft(swiped);
        tap(swiped.findViewById(R.id.tv_del));
        assertEquals(manager.getString(R.string.download_list_del_dialog_title), message());
        confirm();
        // Only Block Coding remains, and the swiped app's database row and file are gone too.
        RobotLink.waitFor(() -> rows.getAdapter().getCount() == 1, 8000);
        assertNull(DatabaseHelper.query("piano.apk"));
        assertTrue(!new File(Contants.FILE_DOWNLOAD_PATH, "piano.apk").exists());
        assertEquals(manager.getString(R.string.down_success), label(rows, "Block Coding", R.id.tv_install));
    }

    @Test
    public void aDownloadedTabletAppInstallsThenUpdatesThenOpens() throws Exception {
        SearchActivity search = search("piano");
        ListView list = tapTheOneResult(search);
        RobotLink.waitFor(() -> button(list, 0).getText().toString().equals(search.getString(R.string.down_success)), 8000);
        later();

        button(list, 0).performClick();
        assertEquals(search.getString(R.string.dialog_message_install), message());
        confirm();
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(new File(Contants.FILE_DOWNLOAD_PATH, "piano.apk").getPath(), installer.getData().getPath());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.robotapp.piano";
        installed.versionCode = 10; // 1.0, older than the download
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        later();
        // With an older version installed, the same tap offers the update message instead of the
        // install message.
        button(list, 0).performClick();
        assertEquals(search.getString(R.string.dialog_message_install_update), message());

        PackageInfo current = new PackageInfo();
        current.packageName = "com.robotapp.piano";
        current.versionCode = 20; // the version downloaded
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(current);
        ComponentName launcher = new ComponentName("com.robotapp.piano", "com.robotapp.piano.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, main);
        // The list is refreshed so the button is bound again against the package manager's new
        // state, and it must then read open.
        search.onRefresh((PullToRefreshLayout) search.findViewById(R.id.refresh_view));
        RobotLink.waitFor(() -> button(list, 0).getText().toString().equals(search.getString(R.string.open)), 8000);
        later();
        button(list, 0).performClick();
        // The open tap starts exactly the launcher component registered above.
        assertEquals(launcher, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }

    @Test
    public void anOlderDownloadShowsTheUpdateLabelInTheManager() throws Exception {
        // the store had Piano Pad 1.0 when it was downloaded
        File before = java.nio.file.Files.createTempDirectory("store").toFile();
        new File(before, "apk").mkdir();
        // The package file is copied unchanged; only the catalogue's version text for the app is
        // rewritten.
        java.nio.file.Files.copy(new File("stubs/data/apk/piano.apk").toPath(), new File(before, "apk/piano.apk").toPath());
        String catalogue = new String(java.nio.file.Files.readAllBytes(new File("stubs/data/catalogue.json").toPath()), "UTF-8");
        // The replace needs the exact spacing of the catalogue's text; with no match the catalogue
        // keeps 2.0 and the final wait times out.
        java.nio.file.Files.write(new File(before, "catalogue.json").toPath(),
                catalogue.replace("\"com.robotapp.piano\", \"version\": \"2.0\"", "\"com.robotapp.piano\", \"version\": \"1.0\"").getBytes("UTF-8"));
        server.close();
        server = new StoreServer(before);
        SearchActivity search = search("piano");
        ListView list = tapTheOneResult(search);
        RobotLink.waitFor(() -> stored("piano.apk", "2"), 8000);
        // Back on the stock catalogue, which lists 2.0, the downloaded 1.0 file is older than the
        // store's entry, and the manager must show down_update_version for it.
        server.close();
        server = new StoreServer();

        DownloadAllActivity manager = RobotLink.open(DownloadAllActivity.class, new Intent(search, DownloadAllActivity.class));
        ListView rows = listed(manager, 1);
        TextView shown = (TextView) row(rows, "Piano Pad").findViewById(R.id.tv_install);
        RobotLink.waitFor(() -> shown.getText().toString().equals(manager.getString(R.string.down_update_version)), 8000);
    }

    @Test
    public void theDownloadsScreenShowsDownloadedAndDownloadingAppsByKind() throws Exception {
        SearchActivity search = search("");
        ListView list = listed(search, 10);
        row(list, "Piano Pad").findViewById(R.id.detail_download).performClick();
        RobotLink.waitFor(() -> stored("piano.apk", "2"), 8000);
        // The gate is set only after Piano Pad has finished, so only Dance Moves is held back and
        // stays downloading.
        server.apkGate = new CountDownLatch(1);
        row(list, "Dance Moves").findViewById(R.id.detail_download).performClick();
        // Two FileDownloader entries: the finished one and the held one.
        RobotLink.waitFor(() -> FileDownloader.getDownloadFiles().size() == 2, 8000);

        DownloadActivity downloads = RobotLink.open(DownloadActivity.class, new Intent(search, DownloadActivity.class));
        // The fragment first shown in R.id.framelayout holds the downloaded list.
        ListView done = (ListView) downloads.getSupportFragmentManager().findFragmentById(R.id.framelayout).getView().findViewById(R.id.content_view);
        RobotLink.waitFor(() -> done.getAdapter() != null && shown(done).contains("Piano Pad"), 8000);
        assertTrue(texts(row(done, "Piano Pad")).contains(downloads.getString(R.string.down_success)));

        downloads.findViewById(R.id.tv_downloading).performClick();
        // Waits for both a different view in the frame and a DownloadingFragment, so the list read
        // next belongs to the new fragment.
        RobotLink.waitFor(() -> downloads.getSupportFragmentManager().findFragmentById(R.id.framelayout).getView() != done.getRootView()
                && downloads.getSupportFragmentManager().findFragmentById(R.id.framelayout) instanceof com.dalmelia.fragment.DownloadingFragment, 8000);
        ListView running = (ListView) downloads.getSupportFragmentManager().findFragmentById(R.id.framelayout).getView().findViewById(R.id.content_view);
        RobotLink.waitFor(() -> running.getAdapter() != null && shown(running).contains("Dance Moves"), 8000);
        // Dance Moves drops out under the pad filter and returns under the robot filter, so it
        // counts as a robot app.
        downloads.findViewById(R.id.tv_pad).performClick();
        RobotLink.waitFor(() -> running.getAdapter() != null && running.getAdapter().getCount() == 0, 8000);
        downloads.findViewById(R.id.tv_robot).performClick();
        RobotLink.waitFor(() -> running.getAdapter() != null && running.getAdapter().getCount() == 1, 8000);
    }

    /** A robot of type 1 that opens apps itself, linked to the tablet. */
    StandInRobot robot() throws Exception {
        // The service and robot stay in fields so tearDown can close the robot first and then
        // destroy the service.
        service = RobotLink.startService(events);
        robot = new StandInRobot(1);
        robot.brainVersion = 10001;
        RobotLink.connect(service.get(), 1, events);
        return robot;
    }

    @Test
    public void aRobotAppGoesToTheRobotThenOpensThere() throws Exception {
        robot();
        SearchActivity search = search("dance");
        ListView list = tapTheOneResult(search);
        RobotLink.waitFor(() -> stored("dance.apk", "2")
                && button(list, 0).getText().toString().equals(search.getString(R.string.down_success)), 8000);
        later();
        button(list, 0).performClick();
        // Tapping a finished robot app sends it to the linked robot; up to 10 s are allowed for it
        // to arrive in robot.apps.
        RobotLink.waitFor(() -> robot.apps.containsKey("com.robotapp.dance"), 10000);
        RobotLink.waitFor(() -> search.getString(R.string.dialog_translate_success).equals(ShadowToast.getTextOfLatestToast()), 8000);
        // The robot's entry for the package holds the app's name as its first element.
        assertEquals("Dance Moves", robot.apps.get("com.robotapp.dance")[0]);
        search.onRefresh((PullToRefreshLayout) search.findViewById(R.id.refresh_view));
        RobotLink.waitFor(() -> button(list, 0).getText().toString().equals(search.getString(R.string.open)), 8000);
        later();
        button(list, 0).performClick();
        // After the refresh the button reads open, and its tap must reach the robot's opened list.
        RobotLink.waitFor(() -> robot.opened.contains("com.robotapp.dance"), 8000);
    }

    @Test
    public void anAppForAnotherRobotFamilyIsRefused() throws Exception {
        robot();
        SearchActivity search = search("arm");
        ListView list = tapTheOneResult(search);
        // The refusal is a dialog whose message starts with type_compare_1; the assertion carries
        // the whole text for a failure report.
        assertTrue(message(), message().startsWith(search.getString(R.string.type_compare_1)));
        // No download is queued for the refused app's url.
        assertNull(FileDownloader.getDownloadFile(Contants.APKURL + "/2017/05/arm.apk"));
    }
}

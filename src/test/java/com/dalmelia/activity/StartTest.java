/*
 * Covers the start and home screens under Robolectric: FirstActivity hands over to MainActivity,
 * whose list shows a banner header above the app sections, plus the category popup, pull to
 * refresh, the retry view after a server failure, cell and robot-button navigation, the no-network
 * start and the store's own update offer. Most checks poll with RobotLink.waitFor, and sections()
 * turns the list's item count into a section count. Tests that close the server start a new
 * StoreServer before they end.
 */
package com.dalmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.app.appstoreclient.R;
import com.dalmelia.application.MyApplication;

import com.dalmelia.apdemo.RobotLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends StoreScreens {

    @Test
    public void startShowsTheHomeScreen() throws Exception {
        FirstActivity first = RobotLink.open(FirstActivity.class, new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class));
        // peekNextStartedActivity leaves the intent in place for the getNextStartedActivity call
        // below.
        RobotLink.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null, 8000);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A start with network marks the intent with isAlive = "isAlive"; the offline test expects
        // "noAlive".
        assertEquals("isAlive", next.getStringExtra("isAlive"));
        // The start leaves three categories in MyApplication.typelist.
        assertEquals(3, MyApplication.typelist.size());
        MainActivity main = RobotLink.open(MainActivity.class, next);
        ListView sections = (ListView) main.findViewById(R.id.content_view);
        // the banner sits in the list's header, the three sections that have apps below it
        RobotLink.waitFor(() -> sections.getAdapter() != null && sections.getAdapter().getCount() == 4, 8000);
        shadowOf(sections).populateItems();
        String shown = texts(sections);
        for (String app : new String[]{"Block Coding", "Piano Pad", "Dance Moves", "Maze Runner", "Arm Control"}) {
            assertTrue(app + " in " + shown, shown.contains(app));
        }
        // the controls the user presses show their words
        for (int control : new int[]{R.id.tv_button_search, R.id.tv_chooise_search, R.id.ll_mine, R.id.rl_menu_download, R.id.rl_menu_mine}) {
            assertFalse(texts(main.findViewById(control)).trim().isEmpty());
        }
        android.support.v4.view.ViewPager banner = (android.support.v4.view.ViewPager) main.findViewById(R.id.bvp_banner);
        // The current page is captured once, and the wait passes as soon as the banner has moved
        // off it.
        RobotLink.waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() >= 2, 5000);
        // the banner turns its pages by itself
        int page = banner.getCurrentItem();
        RobotLink.waitFor(() -> banner.getCurrentItem() != page, 5000);
        // a page shows its banner picture (320 x 120) in place of the square placeholder
        RobotLink.waitFor(() -> {
            android.graphics.drawable.Drawable picture = ((android.widget.ImageView) banner.findViewById(R.id.iv_banner)).getDrawable();
            return picture != null && picture.getIntrinsicWidth() > picture.getIntrinsicHeight();
        }, 8000);

        // the store has a newer version of this app: it is downloaded and offered
        RobotLink.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 8000);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("skillstore.apk"));
        // its button opens the installer on the downloaded package
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("skillstore.apk", new java.io.File(install.getData().getPath()).getName());
    }

    private static int sections(MainActivity main) {
        android.widget.ListAdapter adapter = ((ListView) main.findViewById(R.id.content_view)).getAdapter();
        // The adapter's count includes the banner header, so one is taken off: 4 items give 3
        // sections. With no adapter yet it gives 0, so polls can begin before loading.
        return adapter == null ? 0 : adapter.getCount() - 1;
    }

    @Test
    public void homeOffersTheCategoriesAndRefreshesWithoutARobot() throws Exception {
        MainActivity main = home();
        RobotLink.waitFor(() -> sections(main) == 3, 8000);
        // The category popup is hidden until tv_chooise_search is tapped.
        assertEquals(View.GONE, main.findViewById(R.id.fr_chooise).getVisibility());
        tap(main.findViewById(R.id.tv_chooise_search));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fr_chooise).getVisibility());
        String popup = texts(main.findViewById(R.id.ll_chooise));
        assertTrue(popup, popup.contains("Programming") && popup.contains("Music") && popup.contains("Games"));

        // a pull on the list, with no robot connected, loads the sections again and ends
        View refresh = main.findViewById(R.id.refresh_view);
        // A drag from y 10 to y 900 (890 px) within 200 ms pulls the list down; isRefresh must be
        // true right after the UP and false once loading ends.
        long t = android.os.SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 100, 900, 0));
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 100, 900, 0));
        assertTrue(org.robolectric.util.ReflectionHelpers.<Boolean>getField(main, "isRefresh"));
        RobotLink.waitFor(() -> !org.robolectric.util.ReflectionHelpers.<Boolean>getField(main, "isRefresh"), 8000);
        assertEquals(3, sections(main));
    }

    @Test
    public void aFailingServerShowsTheRetryViewAndRetryLoadsAgain() throws Exception {
        server.close();
        MainActivity main = home();
        RobotLink.waitFor(() -> main.findViewById(R.id.fl_no_wifi).getVisibility() == View.VISIBLE, 8000);
        server = new StoreServer();
        // The retry is tapped on the retry button's first child.
        tap(((android.view.ViewGroup) main.findViewById(R.id.no_wifi_btn)).getChildAt(0)); // its word
        RobotLink.waitFor(() -> sections(main) == 3, 8000);
        assertEquals(View.GONE, main.findViewById(R.id.fl_no_wifi).getVisibility());
    }

    @Test
    public void aHomeCellOpensItsAppsDetailsAndTheRobotButtonLooksForRobots() throws Exception {
        MainActivity main = home();
        RobotLink.waitFor(() -> sections(main) == 3, 8000);
        // Each getNextStartedActivity call removes one intent, so the loop empties the queue and
        // the next intent read is the cell's.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened besides (the login module's own screen)
        }
        RobotLink.pass(300);
        ListView list = (ListView) main.findViewById(R.id.content_view);
        // Child 0 is the banner header, so child 1 is the first section.
        android.widget.TextView name = (android.widget.TextView) list.getChildAt(1).findViewById(R.id.detail_appname);
        tap(name);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details intent carries the cell's GameDetailItem under "object", matched here by app
        // name.
        assertEquals(name.getText().toString(), ((com.dalmelia.entity.GameDetailItem) details.getSerializableExtra("object")).getApp_name());

        // no robot is linked: the robot button opens the robot search
        tap(main.findViewById(R.id.iv_scan));
        String scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
        assertTrue(scan, scan.startsWith("com.dalmelia.apdemo.activity.Scan"));
    }

    @Test
    public void withoutNetworkTheStartGoesOnAndTheHomeScreenSaysSo() throws Exception {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network and the server closed, the start must still reach the home
        // screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        server.close();
        MainActivity main = home();
        assertEquals("noAlive", main.getIntent().getStringExtra("isAlive"));
        android.app.AlertDialog notice = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dialog_network_ing),
                shadowOf(notice).getMessage().toString());
        // A fresh server is started before the test returns.
        server = new StoreServer();
    }

    @Test
    public void aCurrentStoreAppIsNotOffered() throws Exception {
        server.close();
        java.io.File data = java.nio.file.Files.createTempDirectory("store").toFile();
        org.json.JSONObject catalogue = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(
                new java.io.File("stubs/data/catalogue.json").toPath()), "UTF-8"));
        // Only the store entry's version changes, to "1.0".
        catalogue.getJSONObject("store").put("version", "1.0");
        java.nio.file.Files.write(new java.io.File(data, "catalogue.json").toPath(), catalogue.toString().getBytes("UTF-8"));
        server = new StoreServer(data);
        MainActivity main = home();
        RobotLink.waitFor(() -> sections(main) == 3, 8000);
        // Two more seconds after the sections load give an offer time to appear, and none may be
        // showing.
        RobotLink.pass(2000);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Every text shown in a view tree, one per line. */
}

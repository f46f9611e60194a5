package com.dalmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.app.appstoreclient.R;
import com.dalmelia.apdemo.RobotLink;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StoreServer;

/** The store server on this machine, a fresh app on Wi-Fi on a tablet's screen, and the way a user reaches the home screen. */
@Config(qualifiers = "w800dp-h1280dp")
abstract class StoreScreens {

    /**
     * A new server for each test, closed in tearDown, so no test sees another's server.
     */
    StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = new StoreServer();
        RobotLink.freshStart();
        RobotLink.onWifi("home");
    }

    @After
    public void tearDown() {
        RobotLink.closeAll();
        server.close();
    }

    /**
     * Opens the first screen, waits up to 8000 ms for it to start another one, and opens that one
     * as the home screen.
     */
    static MainActivity home() {
        FirstActivity first = RobotLink.open(FirstActivity.class, new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class));
        // peek leaves the intent in place, so getNextStartedActivity on the next line still
        // returns it.
        RobotLink.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null, 8000);
        return RobotLink.open(MainActivity.class, shadowOf(first).getNextStartedActivity());
    }

    /** What the home screen's search box and button open for a keyword. */
    static SearchActivity search(String keyword) {
        MainActivity main = home();
        ((EditText) main.findViewById(R.id.et_search)).setText(keyword);
        main.findViewById(R.id.tv_button_search).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Fails the test if the search button opens any screen other than the search results.
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        return RobotLink.open(SearchActivity.class, next);
    }

    /**
     * A user's tap: a touch down and up at the centre of what shows of the view, sent through its
     * window as the screen lays it out, so that it reaches whatever holds that spot.
     */
    static void tap(View shown) {
        android.graphics.Rect seen = seen(shown);
        // Down and up share one time, so the pair reads as a quick tap and not a held press.
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // Sent from the root with window coordinates, so whatever view lies over that spot
            // gets the touch, not necessarily this one.
            shown.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, seen.exactCenterX(), seen.exactCenterY(), 0));
        }
        // Runs what the click posted to the main looper before the test looks at the outcome.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** What shows of the view, in its window, as the screen lays it out. */
    static android.graphics.Rect seen(View shown) {
        shown.requestLayout(); // with its parents: undoes a test's own layout of a list (populateItems)
        // Lets the main looper run the layout that requestLayout asked for.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        android.graphics.Rect seen = new android.graphics.Rect();
        // A view that is clipped away entirely has no visible rect, so this fails rather than
        // tapping the corner of an empty rect.
        assertTrue(shown + " does not show", shown.isShown() && shown.getGlobalVisibleRect(seen));
        return seen;
    }

    /** The screen's list once it holds that many rows. */
    static android.widget.ListView listed(android.app.Activity screen, int count) {
        android.widget.ListView list = (android.widget.ListView) screen.findViewById(R.id.content_view);
        // Waits for exactly count rows; a list that only ever has more or fewer fails after 8000
        // ms.
        RobotLink.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, 8000);
        return list;
    }

    /** The texts of a list's rows, laid out as a screen shows them. */
    static String shown(android.widget.ListView list) {
        // Builds the row views from the adapter, which a ListView in a test otherwise never lays
        // out.
        shadowOf(list).populateItems();
        return texts(list);
    }

    /**
     * Depth first, in child order, each TextView's text followed by a newline; views without text
     * add nothing.
     */
    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            all.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(texts(group.getChildAt(i)));
            }
        }
        return all.toString();
    }
}

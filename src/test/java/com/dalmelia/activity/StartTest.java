package com.dalmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.app.appstoreclient.R;
import com.dalmelia.application.MyApplication;

import com.dalmelia.apdemo.RobotLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StoreServer server;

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

    @Test
    public void startShowsTheHomeScreen() throws Exception {
        FirstActivity first = RobotLink.open(FirstActivity.class, new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class));
        RobotLink.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null, 8000);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("isAlive", next.getStringExtra("isAlive"));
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
        android.support.v4.view.ViewPager banner = (android.support.v4.view.ViewPager) main.findViewById(R.id.bvp_banner);
        RobotLink.waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() >= 2, 5000);

        // the store has a newer version of this app: it is downloaded and offered
        RobotLink.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 8000);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("skillstore.apk"));
    }

    /** Every text shown in a view tree, one per line. */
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

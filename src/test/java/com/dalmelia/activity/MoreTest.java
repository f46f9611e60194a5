/*
 * Checks a home section's more screen under Robolectric: the list pages ten apps at a time through
 * onLoadMore, a load-more against a closed server shows the no-network view without changing the
 * list, and picking a category narrows the apps. Each step polls with RobotLink.waitFor on the
 * list adapter's count.
 */
package com.dalmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.appstoreclient.R;
import com.dalmelia.apdemo.RobotLink;
import com.dalmelia.push.PullToRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class MoreTest extends StoreScreens {

    /**
     * Waits up to 8 s for the adapter to hold exactly count items and then returns the list's
     * texts, so a count that is never reached fails inside the wait.
     */
    private static String shown(ListView list, int count) {
        RobotLink.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, 8000);
        return shown(list);
    }

    @Test
    public void aSectionsMoreShowsItsAppsTenToAPageAndACategoryFiltersThem() throws Exception {
        MainActivity main = home();
        ListView sections = listed(main, 4);
        shadowOf(sections).populateItems();
        // the first section below the banner: the apps for all robots
        tap(((ViewGroup) sections.getChildAt(1)).findViewById(R.id.tv_more));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), next.getComponent().getClassName());
        MoreActivity more = RobotLink.open(MoreActivity.class, next);
        assertFalse(more.findViewById(R.id.ll_design_tab).isShown()); // its tabs do nothing here
        ListView list = (ListView) more.findViewById(R.id.content_view);
        String apps = shown(list, 10);
        assertTrue(apps, apps.contains("Block Coding") && apps.contains("Piano Pad"));
        more.onLoadMore((PullToRefreshLayout) more.findViewById(R.id.refresh_view));
        // The second page brings one more app, 11 in all.
        assertTrue(shown(list, 11).contains("Puzzle 9"));
        // a load-more that fails, then one that works: page 2 is not added again
        server.close();
        more.onLoadMore((PullToRefreshLayout) more.findViewById(R.id.refresh_view));
        RobotLink.waitFor(() -> more.findViewById(R.id.fl_no_wifi).getVisibility() == View.VISIBLE, 8000);
        server = new StoreServer();
        more.onLoadMore((PullToRefreshLayout) more.findViewById(R.id.refresh_view));
        // isLoadMore is read by reflection; once it is false the third load-more has finished, and
        // the count must still be 11, so the failed attempt did not make page 2 come twice.
        RobotLink.waitFor(() -> !(Boolean) ReflectionHelpers.getField(more, "isLoadMore"), 8000);
        assertEquals(11, list.getAdapter().getCount());
        tap(more.findViewById(R.id.tv_chooise_robot_type)); // opens the categories
        ViewGroup categories = (ViewGroup) more.findViewById(R.id.ll_chooise_robot);
        // Taps every category whose label is exactly "Music"; if none matches, the list stays at
        // 11 and the wait for 2 fails.
        for (int i = 0; i < categories.getChildCount(); i++) {
            TextView category = (TextView) categories.getChildAt(i).findViewById(R.id.tv_chooise);
            if (category.getText().toString().equals("Music")) {
                tap(category);
            }
        }
        apps = shown(list, 2);
        assertTrue(apps, apps.contains("Piano Pad") && apps.contains("Dance Moves"));
    }
}

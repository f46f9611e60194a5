/*
 * Exercises the search screen against the StoreServer: a keyword search, paging with onLoadMore
 * and the robot tab filter, and the no-data and no-network views. A last test checks that each of
 * three store screens adds exactly one listener to ClientDataProcess's commonCallBackList while
 * open and removes it when destroyed.
 */
package com.dalmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.app.appstoreclient.R;
import com.dalmelia.apdemo.RobotLink;
import com.dalmelia.apdemo.control.ClientDataProcess;
import com.dalmelia.push.PullToRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class SearchTest extends StoreScreens {

    @Test
    public void aKeywordFindsItsApps() throws Exception {
        SearchActivity search = search("pi#no");
        ListView list = (ListView) search.findViewById(R.id.content_view);
        RobotLink.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 8000);
        String shown = shown(list);
        // "#" is sent as "?", any one character: "Piano Pad" only
        assertTrue(shown, shown.contains("Piano Pad"));
        assertEquals(shown, 1, list.getAdapter().getCount());
    }

    @Test
    public void theResultComesTenToAPageAndTheRobotTabKeepsItsRobotApps() throws Exception {
        SearchActivity search = search("");
        ListView list = listed(search, 10);
        search.onLoadMore((PullToRefreshLayout) search.findViewById(R.id.refresh_view));
        // The first page holds 10 and the second adds 4, for 14 apps in all.
        RobotLink.waitFor(() -> list.getAdapter().getCount() == 14, 8000);
        search.findViewById(R.id.tv_robot).performClick();
        // The robot tab keeps 3 of those 14.
        RobotLink.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 8000);
        String shown = shown(list);
        assertTrue(shown, shown.contains("Dance Moves") && shown.contains("Maze Runner") && shown.contains("Arm Control"));
    }

    @Test
    public void noMatchShowsTheNoDataViewAndAFailingServerTheNoNetworkView() throws Exception {
        SearchActivity search = search("Spaceship");
        RobotLink.waitFor(() -> search.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE, 8000);
        server.close();
        // The search button repeats the request; with the server closed it ends on ll_no_wifi
        // instead of ll_no_data.
        search.findViewById(R.id.tv_button_search).performClick();
        RobotLink.waitFor(() -> search.findViewById(R.id.ll_no_wifi).getVisibility() == View.VISIBLE, 8000);
    }

    @Test
    public void aClosedStoreScreenLeavesNoRobotListenerBehind() throws Exception {
        // home() runs first, so listeners registered by the home screen are part of the baseline.
        home();
        // The list object is fetched once by reflection and its size read again after each step,
        // so the checks see the adds and removals made on that same list.
        List<?> listeners = ReflectionHelpers.getField(ClientDataProcess.getDataProcess(), "commonCallBackList");
        int before = listeners.size();
        for (Class<? extends Activity> screen : Arrays.asList(SearchActivity.class, MoreActivity.class, DownloadAllActivity.class)) {
            ActivityController<? extends Activity> opened = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
            assertEquals(screen.getSimpleName(), before + 1, listeners.size());
            // Pausing, stopping and destroying must bring the count back to the baseline before
            // the next screen is tried.
            opened.pause().stop().destroy();
            assertEquals(screen.getSimpleName(), before, listeners.size());
        }
    }
}

package com.dalmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.app.appstoreclient.R;
import com.dalmelia.apdemo.RobotLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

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

    private SearchActivity search(String keyword) {
        FirstActivity first = RobotLink.open(FirstActivity.class, new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class));
        RobotLink.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null, 8000);
        MainActivity main = RobotLink.open(MainActivity.class, shadowOf(first).getNextStartedActivity());
        ((EditText) main.findViewById(R.id.et_search)).setText(keyword);
        main.findViewById(R.id.tv_button_search).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        return RobotLink.open(SearchActivity.class, next);
    }

    @Test
    public void aKeywordFindsItsApps() throws Exception {
        SearchActivity search = search("pi#no");
        ListView list = (ListView) search.findViewById(R.id.content_view);
        RobotLink.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 8000);
        shadowOf(list).populateItems();
        String shown = StartTest.texts(list);
        // "#" is sent as "?", any one character: "Piano Pad" only
        assertTrue(shown, shown.contains("Piano Pad"));
        assertEquals(shown, 1, list.getAdapter().getCount());
    }

    @Test
    public void noMatchShowsTheNoDataViewAndAFailingServerTheNoNetworkView() throws Exception {
        SearchActivity search = search("Spaceship");
        RobotLink.waitFor(() -> search.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE, 8000);
        server.close();
        Thread.sleep(1100); // a search within a second of the last one is dropped
        search.findViewById(R.id.tv_button_search).performClick();
        RobotLink.waitFor(() -> search.findViewById(R.id.ll_no_wifi).getVisibility() == View.VISIBLE, 8000);
    }
}

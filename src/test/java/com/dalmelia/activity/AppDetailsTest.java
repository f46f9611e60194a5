package com.dalmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.app.appstoreclient.R;
import com.dalmelia.apdemo.RobotLink;
import com.dalmelia.images.ShowImageListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsTest extends StoreScreens {

    @Test
    public void aRowOpensTheAppsDetailsWithItsIntroAndScreenshots() throws Exception {
        MainActivity main = home();
        ((EditText) main.findViewById(R.id.et_search)).setText("piano");
        main.findViewById(R.id.tv_button_search).performClick();
        SearchActivity search = RobotLink.open(SearchActivity.class, shadowOf(main).getNextStartedActivity());
        ListView list = (ListView) search.findViewById(R.id.content_view);
        RobotLink.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 8000);
        shadowOf(list).populateItems();
        Thread.sleep(3100); // a row tap within the list adapter's three seconds of the last load is dropped
        while (shadowOf(search).getNextStartedActivity() != null) {
            // what the earlier screens started (the login module's own screen)
        }
        list.getChildAt(0).findViewById(R.id.rl_app).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), next.getComponent().getClassName());

        AppDetailsActivity details = RobotLink.open(AppDetailsActivity.class, next);
        String top = texts(details.getWindow().getDecorView());
        for (String shown : new String[]{"Piano Pad", "Music", "2.0", "3.4M", "80"}) {
            assertTrue(shown + " in " + top, top.contains(shown));
        }
        ViewGroup gallery = (ViewGroup) details.findViewById(R.id.ll_gallery);
        RobotLink.waitFor(() -> gallery.getChildCount() == 2, 8000);
        String intro = texts(details.findViewById(R.id.framelayout));
        assertTrue(intro, intro.contains("Two new songs.") && intro.contains("Android 4.0 and up") && intro.contains("2017-02-10"));

        gallery.getChildAt(1).findViewById(R.id.iv_image).performClick();
        Intent shots = shadowOf(details).getNextStartedActivity();
        assertEquals(ShowImageListActivity.class.getName(), shots.getComponent().getClassName());
        assertEquals(1, shots.getSerializableExtra("selectednum"));
        assertTrue(shots.getSerializableExtra("selectedList").toString().contains("/appstore/snapshot/piano2.png"));
    }
}

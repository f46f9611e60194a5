/*
 * Robolectric tests that drive the store as a user would: search for an app, open its details,
 * check the facts shown and the screenshot gallery, then write a review and see it in the reviews
 * tab. Both tests start from the details helper. search, listed, tap and texts come from
 * StoreScreens, and RobotLink opens activities and waits for conditions.
 */
package com.dalmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.appstoreclient.R;
import com.dalmelia.apdemo.RobotLink;
import com.dalmelia.images.ShowImageListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsTest extends StoreScreens {

    /** From the home screen's search to the details of the app found, as a user goes. */
    private static AppDetailsActivity details(String keyword) throws Exception {
        SearchActivity search = search(keyword);
        ListView list = listed(search, 1);
        // The shadow makes the ListView create its row views, so getChildAt(0) exists.
        shadowOf(list).populateItems();
        Thread.sleep(3100); // a row tap within the list adapter's three seconds of the last load is dropped
        // Drains the activities already started, so the next one read below is the one the row tap
        // starts.
        while (shadowOf(search).getNextStartedActivity() != null) {
            // what the earlier screens started (the login module's own screen)
        }
        tap(list.getChildAt(0).findViewById(R.id.detail_appname));
        Intent next = shadowOf(search).getNextStartedActivity();
        // The tap must start the details screen, and its intent is then used to open that screen.
        assertEquals(AppDetailsActivity.class.getName(), next.getComponent().getClassName());

        return RobotLink.open(AppDetailsActivity.class, next);
    }

    @Test
    public void aRowOpensTheAppsDetailsWithItsIntroAndScreenshots() throws Exception {
        AppDetailsActivity details = details("piano");
        String top = texts(details.getWindow().getDecorView());
        // Each value must appear somewhere in the text of the whole window.
        for (String shown : new String[]{"Piano Pad", "Music", "2.0", "3.4M", "80"}) {
            assertTrue(shown + " in " + top, top.contains(shown));
        }
        assertEquals(details.getString(R.string.download), ((TextView) details.findViewById(R.id.detail_download)).getText().toString());
        ViewGroup gallery = (ViewGroup) details.findViewById(R.id.ll_gallery);
        // Screenshots arrive after the screen opens, so the test waits until the gallery holds
        // both.
        RobotLink.waitFor(() -> gallery.getChildCount() == 2, 8000);
        String intro = texts(details.findViewById(R.id.framelayout));
        assertTrue(intro, intro.contains("Two new songs.") && intro.contains("Android 4.0 and up") && intro.contains("2017-02-10"));

        // Tapping the second screenshot must start the image viewer at index 1 with the whole
        // list, which holds piano2.png.
        gallery.getChildAt(1).findViewById(R.id.iv_image).performClick();
        Intent shots = shadowOf(details).getNextStartedActivity();
        assertEquals(ShowImageListActivity.class.getName(), shots.getComponent().getClassName());
        assertEquals(1, shots.getSerializableExtra("selectednum"));
        assertTrue(shots.getSerializableExtra("selectedList").toString().contains("/appstore/snapshot/piano2.png"));
    }

    @Test
    public void aReviewIsCheckedPostedAndShownInTheReviewsTab() throws Exception {
        AppDetailsActivity details = details("piano");
        // Switches to the reviews tab; with no reviews yet, the loading label must show the
        // no-message text.
        details.findViewById(R.id.grade_btn).performClick();
        RobotLink.waitFor(() -> details.findViewById(R.id.tv_loading) != null && ((TextView) details.findViewById(R.id.tv_loading))
                .getText().toString().equals(details.getString(R.string.nomessage)), 8000);

        details.findViewById(R.id.resume_btn).performClick();
        // Started for a result, so the editor's outcome comes back to details; uuid "1002" is the
        // id passed to it.
        Intent editor = shadowOf(details).peekNextStartedActivityForResult().intent;
        assertEquals(WriteMessageActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("1002", editor.getStringExtra("uuid"));
        WriteMessageActivity write = RobotLink.open(WriteMessageActivity.class, editor);
        EditText name = (EditText) write.findViewById(R.id.et_personname);
        EditText text = (EditText) write.findViewById(R.id.et_content);
        View submit = write.findViewById(R.id.tv_submit); // the word of ll_submit
        // The checks run in order: stars, then name, then content, and each failing tap shows its
        // own toast.
        tap(submit);
        assertEquals(write.getString(R.string.pleasestar), ShadowToast.getTextOfLatestToast());
        tap(write.findViewById(R.id.iv_star4));
        tap(submit);
        assertEquals(write.getString(R.string.pleasename), ShadowToast.getTextOfLatestToast());
        name.setText("Ann");
        tap(submit);
        assertEquals(write.getString(R.string.pleasecontants), ShadowToast.getTextOfLatestToast());
        text.setText("My robot plays it well.");
        tap(submit);
        // A complete review is posted, and the screen finishes with result code 2001.
        RobotLink.waitFor(write::isFinishing, 8000);
        assertEquals(2001, shadowOf(write).getResultCode());

        // Robolectric doesn't return results on its own, so the test delivers 2001 to details,
        // after which the message list must become visible with Ann's review.
        shadowOf(details).receiveResult(editor, 2001, null);
        View list = details.findViewById(R.id.ll_message);
        RobotLink.waitFor(() -> list.getVisibility() == View.VISIBLE, 8000);
        String shown = texts(list);
        assertTrue(shown, shown.contains("Ann") && shown.contains("My robot plays it well."));
    }
}

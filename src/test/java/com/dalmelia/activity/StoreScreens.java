package com.dalmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.app.appstoreclient.R;
import com.dalmelia.apdemo.RobotLink;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.StoreServer;

/** The store server on this machine, a fresh app on Wi-Fi, and the way a user reaches the home screen. */
abstract class StoreScreens {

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

    static MainActivity home() {
        FirstActivity first = RobotLink.open(FirstActivity.class, new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class));
        RobotLink.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null, 8000);
        return RobotLink.open(MainActivity.class, shadowOf(first).getNextStartedActivity());
    }

    /** What the home screen's search box and button open for a keyword. */
    static SearchActivity search(String keyword) {
        MainActivity main = home();
        ((EditText) main.findViewById(R.id.et_search)).setText(keyword);
        main.findViewById(R.id.tv_button_search).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        return RobotLink.open(SearchActivity.class, next);
    }

    /** The texts of a list's rows, laid out as a screen shows them. */
    static String shown(android.widget.ListView list) {
        shadowOf(list).populateItems();
        return texts(list);
    }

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

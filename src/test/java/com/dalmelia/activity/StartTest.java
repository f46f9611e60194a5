package com.dalmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalmelia.apdemo.RobotLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        MainActivity main = RobotLink.open(MainActivity.class, next);
        RobotLink.pass(3000);
    }
}

package com.dalmelia.learn.loginmodule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalmelia.apdemo.RobotLink;
import com.dalmelia.learn.loginmodule.service.MapLocationService;
import com.dalmelia.learn.loginmodule.userdata.UserData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Driving the login module's screens as a user does. */
final class Screens {

    /**
     * Only static helpers; nothing creates a Screens.
     */
    private Screens() {
    }

    /**
     * A newly installed app: no stored login (the login file's folder is fixed when the class
     * loads, so it outlives a test) and a location service the screens can bind.
     */
    static void freshStart() {
        RobotLink.freshStart();
        // Removing ud.dat is what makes the start fresh. When there is no file, delete returns
        // false and nothing else happens.
        new File(UserData.USER_DATA_DIR, "ud.dat").delete();
        Application app = RuntimeEnvironment.getApplication();
        // Tells Robolectric what a bind to this intent connects to: the binder of a service set up
        // here. Without it, screens binding MapLocationService never receive a connection.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MapLocationService.class),
                new ComponentName(app, MapLocationService.class), Robolectric.setupService(MapLocationService.class).onBind(null));
    }

    /** Opens the screen that the given one started last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity consumes the intent and gives null when nothing was started, so a
        // missing start fails here with a NullPointerException.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return RobotLink.open(type, intent);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void back(Activity from, Activity child) {
        ShadowActivity shadow = shadowOf(child);
        // The child's own starting intent picks out which startActivityForResult call this result
        // answers.
        shadowOf(from).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps a view a moment after the last tap, as a person does (the screens ignore double taps). */
    static void tap(Activity activity, int id) {
        // Advancing the main looper's clock by a second lets the double-tap guard pass, and runs
        // any work that came due first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View view = activity.findViewById(id);
        view.performClick();
        RobotLink.pass(50);
    }

    /** Waits for the server's answer and returns the toast it ended with. */
    static String toast() {
        RobotLink.waitFor(() -> ShadowToast.getLatestToast() != null, 5000);
        String text = ShadowToast.getTextOfLatestToast();
        // Clearing the toasts makes the next call wait for a new one instead of returning this one
        // again.
        ShadowToast.reset();
        return text;
    }
}

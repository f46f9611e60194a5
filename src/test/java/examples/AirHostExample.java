/*
 * Runs the AIR extension under Robolectric against a StandInRobot of type 8, doing what the host
 * would do. It creates the extension's context, wires a plain Activity and a status listener into
 * it, and then calls the context's functions by name. Status codes from the listener land in a
 * shared list that the waits poll. The run connects, drops the link, resumes to reconnect and then
 * leaves the scan.
 */
package examples;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalmelia.ane.threeExtension;
import com.dalmelia.apdemo.RobotLink;
import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.braind.Beans.RobotBean;
import com.dalmelia.apdemo.service.DalmeliaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.StandInRobot;

/**
 * The AIR host's part, which no AIR runtime does here: loads the extension, calls its functions
 * as ActionScript would and prints what comes back, with the stand-in robot on this machine.
 * Run: mvn -B test -Pexample -Dexample=AirHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

    @Test
    public void run() throws Exception {
        // The robot is closed when the block ends, even when a wait or a call throws, so it does
        // not outlive the run.
        try (StandInRobot robot = new StandInRobot(8)) {
            RobotLink.startService(new ArrayList<String>());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Synchronized because the status listener adds to it while the waits read it,
            // possibly from different threads.
            final List<String> status = Collections.synchronizedList(new ArrayList<String>());

            FREExtension extension = new threeExtension();
            extension.initialize();
            FREContext context = extension.createContext("");
            context.setActivity(activity);
            context.setStatusListener((code, level) -> {
                status.add(code);
                System.out.println("status event: " + code + " " + level);
            });
            Map<String, FREFunction> functions = context.getFunctions();

            print("SetAutoReconnectFunc(true)", functions.get("SetAutoReconnectFunc").call(context, new FREObject[]{FREObject.newObject(true)}));
            // Type 8 matches the robot started above and the last argument of the heartbeat below.
            DalmeliaConnector.getConnector().setRobotType(8);
            print("StartScanFunc()", functions.get("StartScanFunc").call(context, new FREObject[0]));
            // StartScanFunc is expected to have opened a screen from this activity; when none was
            // started the intent is null.
            Intent screen = Shadows.shadowOf(activity).getNextStartedActivity();
            System.out.println("robot screen opened: " + screen.getComponent().getShortClassName());

            System.out.println("(the user picks the robot at 127.0.0.1 in that screen)");
            DalmeliaService.service.sendHeartBeatMessage(new RobotBean("127.0.0.1", 0, "01.02.03.04", "C0", 8));
            RobotLink.waitFor(() -> status.contains("ConnectSucess"), 5000);

            System.out.println("(the link drops while the app is in the background)");
            TCPAsyncTask.getAsyncTask().close();
            RobotLink.waitFor(() -> !TCPAsyncTask.getAsyncTask().getKeepLiveConnetState(), 5000);
            // Cleared so that the wait below passes only on a connect event that follows
            // OnResumeFunc, not on the first one.
            status.clear();
            print("OnResumeFunc(7, \"null\", 1)", functions.get("OnResumeFunc").call(context,
                    new FREObject[]{FREObject.newObject(7), FREObject.newObject("null"), FREObject.newObject(1)}));
            RobotLink.waitFor(() -> status.contains("ConnectSucess"), 8000);

            System.out.println("(the user leaves the scan)");
            DalmeliaService.service.nextBack();
            RobotLink.closeAll();
        }
    }

    /**
     * Results are read as strings, so a non-string result makes getAsString throw
     * FRETypeMismatchException.
     */
    private static void print(String call, FREObject result) throws Exception {
        System.out.println(call + " -> " + (result == null ? "null" : result.getAsString()));
    }
}

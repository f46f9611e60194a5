/*
 * Drives QTInterface under Robolectric the way the Qt app would, against a StandInRobot of type 8
 * and a StoreServer. It scans and connects, sends two files, checks for an update, and opens an
 * app and a URL. Signals that reach the host are read back from the log under the tag QTJni.
 * signals() prints only the entries added since its last call, using the printed field. Each step
 * waits on a visible result before it prints: the keep-alive state, the robot's received files or
 * the downloaded file's size.
 */
package examples;

import android.app.Activity;
import android.content.Intent;

import com.dalmelia.apdemo.RobotLink;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.braind.Beans.RobotBean;
import com.dalmelia.apdemo.qt.QTInterface;
import com.dalmelia.apdemo.service.DalmeliaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.StandInRobot;
import standin.StoreServer;

/**
 * The Qt host's part, which no Qt app does here: calls QTInterface as the Qt app would and prints
 * the results and the signals that QTJni hands to the host, with the stand-in robot and store
 * server on this machine.
 * Run: mvn -B test -Pexample -Dexample=QtHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class QtHostExample {

    /**
     * Index of the next QTJni log entry to print; it only grows, so each entry is printed once.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        try (StandInRobot robot = new StandInRobot(8); StoreServer store = new StoreServer()) {
            RobotLink.startService(new ArrayList<String>());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

            QTInterface.init(activity);
            QTInterface.setType(8);
            QTInterface.startScan(8, "1.0.0.0");
            Intent screen = Shadows.shadowOf(activity).getNextStartedActivity();
            System.out.println("startScan(8, 1.0.0.0): robot screen " + screen.getComponent().getShortClassName());
            System.out.println("(the user picks the robot at 127.0.0.1 in that screen)");
            DalmeliaService.service.sendHeartBeatMessage(new RobotBean("127.0.0.1", 0, "01.02.03.04", "C0", 8));
            // The task is fetched once here and the method reference is bound to it, so the wait
            // polls that one instance.
            RobotLink.waitFor(TCPAsyncTask.getAsyncTask()::getKeepLiveConnetState, 5000);
            // The extra pause lets the signals that follow the connection reach the log before
            // signals() prints them.
            RobotLink.pass(500);
            signals();
            System.out.println("getRobotIP() -> " + QTInterface.getRobotIP());
            System.out.println("getKeepLiveConnetState() -> " + QTInterface.getKeepLiveConnetState());

            File file = new File(Files.createTempDirectory("qt").toFile(), "lesson.bin");
            // Writes 40000 zero bytes into a new temporary folder, so nothing from an earlier run
            // is picked up.
            Files.write(file.toPath(), new byte[40000]);
            QTInterface.sendFile(8, 1, file.getPath(), "lesson.bin", false);
            RobotLink.waitFor(() -> robot.files.containsKey("lesson.bin"), 10000);
            RobotLink.pass(500);
            signals();

            QTInterface.sendFile2C0(10, 3, file.getPath(), "c0.bin");
            RobotLink.waitFor(() -> robot.files.containsKey("c0.bin"), 10000);
            RobotLink.pass(500);
            signals();

            QTInterface.checkUpdate("C0", "01.02.03.04");
            File update = new File(android.os.Environment.getExternalStorageDirectory(), "Android/data/Dalmelia/C0-01.02.03.05.bin");
            // length() is 0 while the file is missing, so the wait also covers a download that has
            // not started yet.
            RobotLink.waitFor(() -> update.length() == 5000, 10000);
            System.out.println("checkUpdate(C0, 01.02.03.04): downloaded " + update.getName() + ", " + update.length() + " bytes");

            boolean opened = QTInterface.openApp(activity, "com.host.app", "robotapp", "http://h5.robotapp.example/");
            System.out.println("openApp(...) -> " + opened + ", opened instead: "
                    + Shadows.shadowOf(activity).getNextStartedActivity().getData());
            System.out.println("openUrl(...) -> " + QTInterface.openUrl(activity, "http://h5.robotapp.example/help"));
            RobotLink.closeAll();
        }
    }

    /** Prints the signals sent to the Qt host since the last call. */
    private void signals() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("QTJni");
        for (; printed < logs.size(); printed++) {
            System.out.println("signal: " + logs.get(printed).msg);
        }
    }
}

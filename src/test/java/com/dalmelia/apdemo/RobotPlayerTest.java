package com.dalmelia.apdemo;

import static org.junit.Assert.assertEquals;

import com.dalmelia.apdemo.api.RobotPlayer;
import com.dalmelia.apdemo.interfaced.RobotPlayerListener;
import com.dalmelia.apdemo.util.GlobalConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInRobot;

@RunWith(RobolectricTestRunner.class)
public class RobotPlayerTest {

    private StandInRobot robot;

    @After
    public void tearDown() {
        // the robot goes first, so that the library's reconnect finds nothing to reach
        robot.close();
        RobotLink.closeAll();
    }

    @Test
    public void playPauseContinueAndStopAMediaFileOnTheRobot() throws Exception {
        robot = new StandInRobot(1);
        RobotLink.freshStart();
        RobotLink.onWifi("home");
        GlobalConfig.ROBOT_IP = "127.0.0.1";
        GlobalConfig.BRAIN_TYPE = 1;
        File song = new File(Files.createTempDirectory("media").toFile(), "song.mp3");
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        robot.files.put("default/audio/song.mp3", new byte[]{1, 2, 3});

        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        RobotPlayer player = new RobotPlayer();
        player.setRobotPlayerListener(new RobotPlayerListener() {
            public void onStart(int playTime) { events.add("start " + playTime); }
            public void onPause() { events.add("pause"); }
            public void onStop() { events.add("stop"); }
            public void onContinue() { events.add("continue"); }
            public void onEnd() { events.add("end"); }
            public void onFileNotExist() { events.add("missing"); }
            public void onProgress(int progress) { }
            public void onError(int code, String msg) { events.add("error " + code); }
        });

        player.continuePlay();
        player.play(2, 1, song.getPath(), RobotPlayer.MEDIA_DIR_DEFAULT);
        RobotLink.waitFor(() -> events.contains("start 30"), 5000);
        player.pause();
        RobotLink.waitFor(() -> events.contains("pause"), 5000);
        player.continuePlay();
        RobotLink.waitFor(() -> events.contains("continue"), 5000);
        player.stop();
        RobotLink.waitFor(() -> events.contains("stop"), 5000);
        assertEquals("error 1008", events.get(0));
    }
}

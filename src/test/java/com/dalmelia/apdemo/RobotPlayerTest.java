/*
 * Drives RobotPlayer against the robot on this machine and records each listener callback except
 * progress in the shared events list. The first test sets the robot's address and type directly in
 * GlobalConfig, with no service running. The second connects through the service and checks that a
 * clip the robot lacks is uploaded to the robot's upload folder, then played, and that a later
 * play skips the upload.
 */
package com.dalmelia.apdemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.api.RobotPlayer;
import com.dalmelia.apdemo.interfaced.RobotPlayerListener;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.GlobalConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInRobot;

@RunWith(RobolectricTestRunner.class)
public class RobotPlayerTest {

    private StandInRobot robot;
    private ServiceController<DalmeliaService> controller;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void tearDown() {
        // the robot goes first, so that the library's reconnect finds nothing to reach
        robot.close();
        RobotLink.closeAll();
        // The first test never starts the service, so controller may still be null here.
        if (controller != null) {
            controller.destroy();
        }
    }

    /** A player whose callbacks are added to events. */
    private RobotPlayer player() {
        // onProgress adds nothing, so events holds only state changes, which keeps the index
        // checks on events.get(0) predictable.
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
        return player;
    }

    @Test
    public void playPauseContinueAndStopAMediaFileOnTheRobot() throws Exception {
        robot = new StandInRobot(1);
        RobotLink.freshStart();
        RobotLink.onWifi("home");
        // Writing the address and brain type directly makes the player treat the robot as
        // connected, with no heartbeat.
        GlobalConfig.ROBOT_IP = "127.0.0.1";
        GlobalConfig.BRAIN_TYPE = 1;
        File song = new File(Files.createTempDirectory("media").toFile(), "song.mp3");
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        // With MEDIA_DIR_DEFAULT, an mp3 is looked up under default/audio, so the robot already
        // has the song and playing starts without an upload.
        robot.files.put("default/audio/song.mp3", new byte[]{1, 2, 3});

        RobotPlayer player = player();

        // Continuing before anything plays must produce error 1008 as the very first event, which
        // is checked at the end.
        player.continuePlay();
        player.play(2, 1, song.getPath(), RobotPlayer.MEDIA_DIR_DEFAULT);
        // The start event carries 30 as its play time.
        RobotLink.waitFor(() -> events.contains("start 30"), 5000);
        player.pause();
        RobotLink.waitFor(() -> events.contains("pause"), 5000);
        player.continuePlay();
        RobotLink.waitFor(() -> events.contains("continue"), 5000);
        player.stop();
        RobotLink.waitFor(() -> events.contains("stop"), 5000);
        assertEquals("error 1008", events.get(0));
    }

    @Test
    public void aClipTheRobotLacksIsUploadedToItsFolderOnceAndPlayed() throws Exception {
        List<String> link = Collections.synchronizedList(new ArrayList<String>());
        // Connection events go to their own list, so events holds only player callbacks.
        controller = RobotLink.startService(link);
        robot = new StandInRobot(1);
        RobotLink.connect(controller.get(), 1, link);
        // the host sets the library up before it plays
        DalmeliaConnector.initialize(RuntimeEnvironment.getApplication());
        File clip = new File(Files.createTempDirectory("media").toFile(), "lullaby.mp3");
        Files.write(clip.toPath(), new byte[]{4, 5, 6});

        RobotPlayer player = player();
        player.play(2, 1, clip.getPath(), RobotPlayer.MEDIA_DIR_UPLOAD);
        RobotLink.waitFor(() -> events.contains("start 30"), 10000);
        // The robot lacks the clip, so "missing" must come first; the upload then places the clip
        // under upload/audio before playback starts.
        assertEquals("missing", events.get(0));
        assertArrayEquals(new byte[]{4, 5, 6}, robot.files.get("upload/audio/lullaby.mp3"));

        // the robot keeps it: a second play starts at once
        events.clear();
        player.play(2, 1, clip.getPath(), RobotPlayer.MEDIA_DIR_UPLOAD);
        RobotLink.waitFor(() -> events.contains("start 30"), 5000);
        // A single event, the start, means the second play found the clip already on the robot.
        assertEquals(1, events.size());
    }
}

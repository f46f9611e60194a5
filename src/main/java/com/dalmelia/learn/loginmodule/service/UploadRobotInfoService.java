/*
 * Uploads a robot's model and serial for the logged-in user each time the service is started with
 * "robot" and "sn" extras. onStartCommand copies the extras and starts a new thread. That thread
 * reads the stored login data and, only when a token exists, posts user_id, token, robot, sn and
 * device_id through the shared HTTP helper. The reply and any failure are only logged. The
 * binder's methods only log, and getProgress returns 0.
 */
package com.dalmelia.learn.loginmodule.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.dalmelia.learn.loginmodule.bean.UserBindRobot;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;

import java.util.HashMap;

public class UploadRobotInfoService extends Service {

    private DownloadBinder mBinder = new DownloadBinder();

    class DownloadBinder extends Binder {

        public void startDownload() {

            new Thread(new Runnable() {
                @Override
                public void run() {

                }
            }).start();
            Log.d("MyService", "startDownload executed");
        }

        public int getProgress() {
            Log.d("MyService", "getProgress executed");
            return 0;
        }

    }


    @Override
    public IBinder onBind(Intent arg0) {
        Log.d("MyService", "onBind executed");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("MyService", "onCreate executed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("MyService", "onStartCommand executed");

        // A null intent carries no extras, so no upload is started.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // Read on the calling thread and captured as finals for the worker thread.
        final String robot = intent.getStringExtra("robot");
        final String sn = intent.getStringExtra("sn");

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Without stored login data holding a non-empty token, the thread ends without
                // sending any request.
                UserData.LoginData ld = UserData.getLoginData(UploadRobotInfoService.this);
                if (ld != null && ld.strToken != null && !ld.strToken.isEmpty()) {

                    // The stored user id must be a decimal integer; otherwise parseInt throws
                    // NumberFormatException on this thread and nothing is posted.
                    int user_id = Integer.parseInt(ld.strUserId);
                    String token = ld.strToken;
                    String userName = ld.strUserName;
                    HashMap<String, String> map1 = new HashMap<String, String>();
                    map1.put("user_id", String.valueOf(user_id));
                    map1.put("token", token);
                    map1.put("robot", robot);
                    map1.put("sn", sn);
                    map1.put("device_id", GetPostObject.getDeviceId(UploadRobotInfoService.this));

                    Log.d("tmd", "robot    " + robot + "sn    " + sn);

                    // Queued through MyOkHttpUtils with no activity attached; the parsed
                    // UserBindRobot reply is used only for logging.
                    MyOkHttpUtils.getInstance().postByQueueNoAct("http://api.robotstore.example:81/v1/user.userrobot", map1, UserBindRobot.class, new MyOkHttpUtils.GetTextCallback<UserBindRobot>() {
                        @Override
                        public void getText(UserBindRobot text) {
                            Log.d("tmd", "getText    ");
                        }

                        @Override
                        public void fail() {
                            Log.d("tmd", "fail    ");
                        }
                    });
                }
            }
        }).start();

        // Returns the default start mode at once; the upload finishes on its own thread after this
        // returns.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MyService", "onDestroy executed");
    }






}

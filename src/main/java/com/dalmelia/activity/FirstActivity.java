/*
 * Splash screen that shows the app version, removes stale download records, and fetches the
 * category list over HTTP. Results come back to handlerMessage as message codes. Success parses
 * the categories into MyApplication.typelist, and both success and failure schedule
 * SWITCH_MAINACTIVITY one second later. That message opens MainActivity with an "isAlive" extra
 * derived from the network info captured in setViewData, then finishes this screen. The banner
 * request stores image URLs into MyApplication.imgList in the same way.
 */
package com.dalmelia.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalmelia.application.MyApplication;
import com.dalmelia.contants.Contants;
import com.dalmelia.base.HomeBaseFragmentActivity;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.ApkStatus;
import com.dalmelia.entity.BannerEntity;
import com.dalmelia.entity.MainListItem;
import com.dalmelia.thread.GetDataToJSONThread;
import com.dalmelia.utils.GetApkVersion;
import com.dalmelia.utils.JsonUtils;
import com.app.appstoreclient.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;

/**
 * 应用启动页，notification提示
 */
public class FirstActivity extends HomeBaseFragmentActivity {

    private ConnectivityManager connectivityManager;
    /**
     * Captured once in setViewData. The later switch to MainActivity uses this snapshot, not the
     * network state at switch time.
     */
    private NetworkInfo info;
    private static final int SWITCH_MAINACTIVITY = 1000;
    private static final int SWITCH_GUIDACTIVITY = 1001;
    /**
     * Preference file and key read by isFirstEnter.
     */
    private static final String SHAREDPREFERENCES_NAME = "my_pref";
    private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
    private TextView tv;

    @Override
    protected void onsuccess(int type, String result) {

    }

    @Override
    protected void onfailure(int type, String result) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void ondiscontinue(int port) {

    }


    @Override
    protected void handlerMessage(Message msg) {

        switch (msg.what) {
            case SWITCH_GUIDACTIVITY:
                Intent mIntent = new Intent();
                mIntent.setClass(getApplicationContext(), GuideActivity.class);
                startActivity(mIntent);
                FirstActivity.this.finish();

                break;
            case SWITCH_MAINACTIVITY:
                // No active network or an unavailable one both send "noAlive"; only an available
                // active network sends "isAlive".
                if (info == null) {
                    Intent mains = new Intent(getApplicationContext(), MainActivity.class);
                    mains.putExtra("isAlive", "noAlive");
                    startActivity(mains);
                } else {
                    boolean bool = info.isAvailable();
                    if (!bool) {
                        Intent mains = new Intent(getApplicationContext(), MainActivity.class);
                        mains.putExtra("isAlive", "noAlive");
                        startActivity(mains);
                    } else {
                        Intent mains = new Intent(getApplicationContext(), MainActivity.class);
                        mains.putExtra("isAlive", "isAlive");
                        startActivity(mains);
                    }
                }
                FirstActivity.this.finish();

                break;

            case 0x5000:
                JSONObject objs = (JSONObject) msg.obj;
                if (objs != null) {
                    try {

                        // A parse failure is only printed. The delayed switch below sits outside
                        // the try, so the main screen still opens, and it also opens when msg.obj
                        // is null.
                        MyApplication.typelist = JsonUtils.getInstance(MainListItem.class,
                                objs.getJSONArray("data"));
                        if (MyApplication.typelist != null) {
                            int j = MyApplication.typelist.size();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                handler.sendEmptyMessageDelayed(SWITCH_MAINACTIVITY, 1000);

                break;
            case 0x8000:
                JSONObject obj = (JSONObject) msg.obj;
                if (obj != null) {
                    try {

                        List<BannerEntity> list = JsonUtils.getInstance(BannerEntity.class,
                                obj.getJSONArray("bannerinfo"));
                        List<Map<String, Object>> listmap = new ArrayList<>();
                        if (list != null && list.size() > 0) {
                            Map<String, Object> map;
                            for (int i = 0; i < list.size(); i++) {

                                map = new HashMap<String, Object>();
                                // Each banner path is appended to a fixed base address and stored
                                // under "imgCN". imgList is replaced only when at least one banner
                                // was parsed, and any exception leaves it untouched.
                                map.put("imgCN", "http://file.vendor.example:81/banner" + list.get(i).getBanner_url());
                                listmap.add(map);
                            }
                            MyApplication.imgList = listmap;
                        }

                    } catch (Exception e) {
                    }
                }

                break;
            case 0x9999:
                // The category request passes 0x9999 as both of its last two codes, so its
                // failures also reach here and still open the main screen after one second. The
                // banner request passes 0x9999 and 0x9998, and 0x9998 has no case, so it is
                // dropped.
                handler.sendEmptyMessageDelayed(SWITCH_MAINACTIVITY, 1000);
                break;
        }

    }


    @Override
    protected void init(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_bootpage);
        // Clearing nowlanguage makes the next DownloadAllActivity.onResume record the current
        // locale instead of treating it as a change.
        MyApplication.nowlanguage = null;
        MyApplication.statusMaps.clear();
    }

    @Override
    protected void initView() {

        tv = (TextView) findViewById(R.id.notification);
    }

    @Override
    protected void setViewData() {

        tv.setText(getString(R.string.activity_splash_notification)
                + GetApkVersion.getAppVersionCodeorName(getApplicationContext(), 0));
        MyApplication.versionName = GetApkVersion.getAppVersionCodeorName(getApplicationContext(), 0);
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        // Null when no network is active; handlerMessage treats that case as offline.
        info = connectivityManager.getActiveNetworkInfo();

        // 删除异常的进度
        List<ApkStatus> allapk = DatabaseHelper.queryAll();
        if (allapk != null && allapk.size() > 0) {

            for (int i = 0; i < allapk.size(); i++) {
                final ApkStatus apkStatus = allapk.get(i);
                if (apkStatus != null) {

                    String filename = apkStatus.getFilename();
                    // Only records with a null or empty filename are examined. Among those, status
                    // "2" is kept, and every other status has its download removed under
                    // OLD_APKURL plus the apk name.
                    if (filename == null || filename.length() == 0) {

                        final String status = apkStatus.getStatus();
                        if (status != null && status.equals("2")) {

                        } else {
                            String path = Contants.OLD_APKURL + apkStatus.getApkName();
                            FileDownloader.delete(path, true, new OnDeleteDownloadFileListener() {
                                @Override
                                public void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileInfo) {

                                }

                                @Override
                                public void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileInfo) {
                                    // The database row is removed only after a successful delete,
                                    // so a failed delete leaves the row to be retried on the next
                                    // launch.
                                    DatabaseHelper.delete(apkStatus.getApkName());
                                }

                                @Override
                                public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, OnDeleteDownloadFileListener.DeleteDownloadFileFailReason failReason) {

                                }
                            });
                        }
                    }
                }
            }

        }
    }


    @Override
    protected void initEvent() {

    }

    @Override
    protected void getData() {

        getAllTypeThread();
    }

    /**
     * 获取所有类别标签
     */
    public void getAllTypeThread() {

        String url = "http://admin.vendor.example:81/api/appstore/category/list";
        // 0x5000 is the success code handled in handlerMessage; 0x9999 fills both remaining code
        // slots.
        new GetDataToJSONThread(getApplicationContext(), url, handler, 0x5000,
                0x9999, 0x9999, false)
                .start();
    }

    public void getBannerThread() {

        String url = "http://file.vendor.example:81/appstore/getbannerinfo";// 返回所有banner广告图信息
        new GetDataToJSONThread(getApplicationContext(), url, handler, 0x8000,
                0x9999, 0x9998, false)
                .start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back sends the whole task to the background instead of finishing the splash
                // screen. Returning true marks the key as handled, while other keys fall through
                // to the superclass.
                moveTaskToBack(true);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * 判断是不是首次登录，读取SharedPreferences的值
     *
     * @param context   当前Activity
     * @param className 要打开的Activity名字
     * @return
     */
    private boolean isFirstEnter(Context context, String className) {

        // Null or empty input returns false. A stored value of "false", in any case, also returns
        // false. Anything else returns true, including the default "" when nothing is stored.
        if (context == null || className == null || "".equalsIgnoreCase(className)) {
            return false;
        }

        String mResultStr = context
                .getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_WORLD_READABLE)
                .getString(KEY_GUIDE_ACTIVITY, "");


        if (mResultStr.equalsIgnoreCase("false")) {
            return false;
        } else {
            return true;
        }

    }


    public static void delete(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        // A directory must be empty before File.delete can remove it, so children are deleted
        // recursively first and the directory last. An empty or unlistable directory is deleted
        // directly.
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();

        }
    }

}

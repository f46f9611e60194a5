/*
 * Sets up process-wide services when init() runs. It stores itself as the static context,
 * registers the crash handler, opens the DatabaseHelper and prepares the QR scan task. It then
 * configures the file downloader and image loader, and starts MobclickAgent analytics. Most other
 * state sits in public static fields that other classes read and write directly, so those values
 * are shared by the whole process while it runs.
 */
package com.dalmelia.application;

import android.content.Context;
import android.widget.RadioGroup;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.base.BaseApplication;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.download.DownloadFileListener;
import com.dalmelia.entity.MainListItem;
import com.dalmelia.entity.RobotFile;
import com.dalmelia.utils.CrashHandler;
import com.dalmelia.slidingmenu.SlidingMenu;
import com.app.appstoreclient.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;

public class MyApplication extends BaseApplication implements Contants {
    /**
     * Set in init(); code that reads it before init() runs sees null.
     */
    public static Context context;
    public static DatabaseHelper db;
    public static RadioGroup radiogroup;
    public static boolean isscrollok = false;
    public static boolean isupdateInfo = false;
    public static boolean refreshdata = false;
    public static boolean isdelete = false;
    public static boolean iscopy = false;
    public static boolean isCloseScan = false;
    public static boolean config = false;
    public static List<Map<String, Object>> imgList = new ArrayList<>();
    public static int Sckoll = 0;
    public static int postion_now = -1;
    public static Map<String, String> statusMaps = new HashMap<>();
    public static String NOW_ACTIVITY = "mainActivity";
    public static List<String> C_BRAIN = new ArrayList<>();
    public static List<Map<String, RobotFile>> robotFiles = new ArrayList<>();
    public static boolean isRobotFileRefresh = false;
    /**
     * This pool has a single worker, so submitted tasks run one at a time in the order they were
     * submitted.
     */
    public static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(1);
    public static List<MainListItem> typelist;
    public static String versionName; //普通版本号
    public static String curActivity;
    public static boolean update_version;

    public static SlidingMenu slidingMenu; //侧滑栏
    public static SlidingMenu slidingMenu1; //侧滑栏
    /**
     * Collections.synchronizedList guards single calls on the list; iterating over it still needs
     * a manual lock on the list.
     */
    public static List<DownloadFileInfo> mDownloadFileInfos = Collections.synchronizedList(new ArrayList<DownloadFileInfo>());

    public static String nowlanguage = null;
    public static boolean isRefrshing = false;



    @Override
    protected String initDomain() {
        // Returns null, so no domain is supplied from here.
        return null;
    }

    @Override
    protected void init() {
        // Assigned first because DatabaseHelper below and initImageLoader both read this static
        // context.
        context = this;
        CrashHandler.register(this);
        db = new DatabaseHelper(context);
        LogMgr.d(">>>> MyApplication init");
        // The QR task gets the application context rather than an activity context.
        ScanQRAsyncTask.getAsyncTask().init(getApplicationContext());
        ScanQRAsyncTask.getAsyncTask().setAppType(8);
        update_version = false;
        // The downloader is configured before the image loader and before analytics.
        initFileDownloader();
        initImageLoader();

        // Analytics starts last, with the app key and channel read from string resources and the
        // normal scenario type.
        MobclickAgent.startWithConfigure(
                new MobclickAgent.UMAnalyticsConfig(context, getResources().getString(R.string.UM_APPKEY), getResources().getString(R.string.UM_CHANNEL), MobclickAgent.EScenarioType.E_UM_NORMAL));
    }

    public void initFileDownloader() {
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(
                this);
        builder.configFileDownloadDir(FILE_DOWNLOAD_PATH);// 配置下载路径
        builder.configDownloadTaskSize(1);// 配置同时下载任务数量
        builder.configRetryDownloadTimes(0);// 配置失败时重试的次数
        builder.configDebugMode(false);// 配置是否开启调试模式
        builder.configConnectTimeout(10000);// 配置连接网络超时时间
        FileDownloadConfiguration configuration = builder.build();
        FileDownloader.init(configuration);
        // The listener is registered only after FileDownloader.init has received the
        // configuration, and it is given this application.
        FileDownloader.registerDownloadStatusListener(new DownloadFileListener(this));
    }

    /**
     * Called from init(), after context is set.
     */
    public void initImageLoader() {
        // Apart from debug logging, every setting keeps the builder's defaults.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration
                .Builder(context)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(configuration);
    }
    

}

/*
 * Lists all download files in a pull-to-refresh list through a DownloadAllAdapter that is also
 * registered as a FileDownloader status listener. getDownloadThread rebuilds that adapter from the
 * current keep-alive state of the shared TCPAsyncTask. Refresh, connect and disconnect events all
 * route through it, or through MyUtils.getRobotFiles while a robot connection is live. A TCP
 * listener added in setViewData and removed in onDestroy watches replies that carry an "applist"
 * array and asks for robot files again. Coordination with other screens goes through static
 * MyApplication fields and the static down reference.
 */
package com.dalmelia.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalmelia.adapter.DownloadAllAdapter;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.interfaced.TCPResultCallback;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.application.MyApplication;
import com.dalmelia.base.HomeBaseFragmentActivity;
import com.dalmelia.contants.Contants;
import com.dalmelia.other.SystemStatusManager;
import com.dalmelia.push.PullToRefreshLayout;
import com.dalmelia.push.PullableListView;
import com.dalmelia.scan.ScanUtils;
import com.dalmelia.slidingmenu.SlidingMenu;
import com.dalmelia.utils.MyUtils;
import com.app.appstoreclient.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.wlf.filedownloader.FileDownloader;

/**
 * 全部文件页面
 */
public class DownloadAllActivity extends HomeBaseFragmentActivity implements Contants,
        PullToRefreshLayout.OnRefreshListener {

    private ImageView iv_back;
    public LinearLayout ll_scan;

    public ImageView iv_scan;
    public PullableListView mListView;
    private PullToRefreshLayout mRefreshLayout;
    /**
     * Keep-alive state read just before each adapter rebuild and passed to the DownloadAllAdapter
     * constructor.
     */
    private boolean isScan;
    /**
     * Static handle to the current instance, assigned in init.
     */
    public static DownloadAllActivity down;
    private DownloadAllAdapter mAdapter;
    /**
     * Marks a pull-to-refresh in progress. The indicator is finished, and this flag cleared, only
     * when getDownloadThread next runs.
     */
    private boolean isRefresh;
    private boolean isLoadMore = false;
    /**
     * Set true in init so that the reload block in onResume runs only from the second resume
     * onward.
     */
    private boolean isfrist=true;
    /**
     * Created in setViewData. onClick, onsuccess, ondiscontinue and onResume all call into it, so
     * they require setViewData to have run first.
     */
    private ScanUtils scanUtils;


    @Override
    protected void init(Bundle savedInstanceState) {
        setTranslucentStatus();
        setContentView(R.layout.activity_all_download);
        MyApplication.NOW_ACTIVITY="downloadActivity";
        down = DownloadAllActivity.this;
        isfrist=true;

    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_scan = (LinearLayout) findViewById(R.id.ll_scan);
        iv_scan = (ImageView) findViewById(R.id.iv_scan);
        mRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        mListView = (PullableListView) findViewById(R.id.content_view);

    }

    @Override
    protected void setViewData() {
        scanUtils = new ScanUtils(mContext);
        scanUtils.scanBool(iv_scan);
        // Copies isLoadMore, which is false, into the list view.
        mListView.isLoadMore = isLoadMore;
        mListView.setDividerHeight(1);
        mListView.setItemsCanFocus(true);
        isScan = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
        // Paired with removeTcpListener in onDestroy.
        TCPAsyncTask.getAsyncTask().addTcpListener(tcpResultCallback);

    }

    @Override
    protected void initEvent() {
        iv_back.setOnClickListener(this);
        ll_scan.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // On each ACTION_DOWN, any open SlidingMenu held in MyApplication is cleared and
                // dropped, and Sckoll is reset to 0. Returning false leaves the touch unconsumed,
                // so the list still scrolls and handles clicks.
                if(ev.getAction()==MotionEvent.ACTION_DOWN){
                    SlidingMenu slidingMenu=MyApplication.slidingMenu;
                    if(slidingMenu!=null){
                        MyApplication.Sckoll = 0;
                        slidingMenu.clear();
                        MyApplication.slidingMenu =null;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                DownloadAllActivity.this.finish();
                break;
            case R.id.ll_scan:
                // A live connection is closed through scanUtils with this screen's tag. Otherwise
                // isScan is set and a scan starts.
                boolean abool = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
                if (abool) {
                    scanUtils.scanClose(iv_scan,"downloadactivity");
                } else {
                    isScan =true;
                    scanUtils.scanStart();
                }
                break;
        }
    }

    @Override
    protected void handlerMessage(Message msg) {

    }

    @Override
    protected void getData() {

        scanCallback();
        MyUtils.getInstance().getRobotFiles();
        getDownloadThread();
    }

    public void getDownloadThread() {
        // Reads the keep-alive state fresh on every call, so the new adapter reflects whether the
        // robot is connected right now.
        isScan = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
        // Unregisters the old adapter before replacing it, so FileDownloader stops delivering
        // status updates to a list that is no longer shown.
        if (mAdapter != null) {
            FileDownloader.unregisterDownloadStatusListener(mAdapter);

        }
        mAdapter = new DownloadAllAdapter(mContext, isScan);
        FileDownloader.registerDownloadStatusListener(mAdapter);
        mListView.setAdapter(mAdapter);
        // 制造停止更新过程
        if (isRefresh) {
            mRefreshLayout.refreshFinish(0);
            isRefresh = false;
        }


    }


    @Override
    protected void onsuccess(int type, String result) {
        LogMgr.d("机器人连接状态获取成功:type:" + type + "  string:" + result);
        // Fires once the connection state is known. A connected robot triggers a robot-file
        // request; no connection rebuilds the list at once.
        scanUtils.scanBool(iv_scan);
        boolean bool = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
        if (bool) {
            MyUtils.getInstance().getRobotFiles();
        } else {
            getDownloadThread();
        }
    }

    @Override
    protected void onfailure(int type, String result) {

    }

    @Override
    protected void ondiscontinue(int port) {
        // On disconnect the cached robot files are emptied before the rebuild, so the new adapter
        // starts without them.
        MyApplication.refreshdata = true;
        scanUtils.scanBool(iv_scan);
        MyApplication.robotFiles.clear();
        getDownloadThread();
    }


    private void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in getDownloadThread and the TCP listener added in setViewData.
        FileDownloader.unregisterDownloadStatusListener(mAdapter);
        TCPAsyncTask.getAsyncTask().removeTcpListener(tcpResultCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MyApplication.curActivity = "down";
        // Compares the locale's display country with the value stored in
        // MyApplication.nowlanguage. The first resume only records it. A later change relaunches
        // the app's launch intent with FLAG_ACTIVITY_CLEAR_TOP and stores the new value.
        Locale locale=getResources().getConfiguration().locale;
        String language =locale.getDisplayCountry();
        if(MyApplication.nowlanguage==null){
            MyApplication.nowlanguage=language;
        }else{
            if(!language.equals(MyApplication.nowlanguage)){
                Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                MyApplication.nowlanguage=language;
            }
        }
        MobclickAgent.onResume(this);

        if (isfrist) {
            isfrist = false;
        } else {
            scanCallback();
            scanUtils.scanBool(iv_scan);
            // An offline connect is attempted only while isCloseScan is false; onStop resets it to
            // false when the app leaves the foreground.
            if (!MyApplication.isCloseScan) {
                ScanQRAsyncTask.getAsyncTask().offLineConnect(this);
            }
                // When isupdateInfo is set, the download snapshot is reloaded from FileDownloader.
                // With a connection, robot files are requested; without one, the cached robot
                // files are cleared and the list is emptied with a null adapter before being
                // rebuilt.
                if (MyApplication.isupdateInfo) {
                    MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();
                    boolean bool = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
                    if (bool) {
                        MyUtils.getInstance().getRobotFiles();
                    } else {
                        MyApplication.robotFiles.clear();
                        mAdapter = null;
                        mListView.setAdapter(mAdapter);
                        getDownloadThread();

                    }
                }

        }
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Only when the whole app has left the foreground is the shared TCP connection closed;
        // switching to another screen of the app keeps it open.
        boolean isAppOn = MyUtils.isAppOnForeground(mContext);
        if (!isAppOn) {
            TCPAsyncTask.getAsyncTask().close();
            MyApplication.isCloseScan = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // In the connected branch the indicator stays active, with isRefresh true, until some
        // later call reaches getDownloadThread.
        isRefresh = true;
     scanCallback();

        if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
            MyUtils.getInstance().getRobotFiles();
        } else {
            getDownloadThread();
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }

    /**
     * 监听数据
     */
    private TCPResultCallback tcpResultCallback = new TCPResultCallback() {
        @Override
        public void onSuccess(byte[] data) {
            LogMgr.d(">>>> TCPResultCallback onSuccess:" + Utils.bytesToString(data, data.length));
            // Only packets with this pair of values at index 5 and 6 are parsed.
            // DataProcess.getData extracts the payload, which is read as UTF-8 JSON.
            if (data[5] == (byte) 0xa3 && data[6] == 2) {
                byte[] content = DataProcess.getData(data);
                try {
                    String result = new String(content, "UTF-8");
                    LogMgr.d("data:" + result);
                    JSONObject jsonObj = new JSONObject(result);
                    JSONArray robotaArray = jsonObj.optJSONArray("applist");
                    // If "applist" is missing, optJSONArray returns null and length() throws. The
                    // catch below absorbs that, so nothing is requested.
                    if (robotaArray.length() > 0) {
                        // Set so that the rebuild following this request also ends any pull
                        // indicator.
                        isRefresh = true;
                        MyUtils.getInstance().getRobotFiles();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String data) {
            LogMgr.d(">>>> TCPResultCallback onFailure data:" + data);
        }
    };
    /**
     * Runs the same sequence as onRefresh, without needing a PullToRefreshLayout argument.
     */
    public void refresh(){
        isRefresh = true;
        scanCallback();

        if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
            MyUtils.getInstance().getRobotFiles();
        } else {
            getDownloadThread();
        }
    }

}

/*
 * Shows downloaded and in-progress files as two tabs that swap fragments inside one container.
 * Both fragments are built in init with a back-reference to this activity. setViewData adds the
 * downloaded fragment first. Each later tab click recolours the header and calls
 * addOrShowFragment, which hides the visible fragment and adds or shows the chosen one. The scan
 * tile reads the shared TCPAsyncTask keep-alive state. When a connection is live it empties
 * MyApplication.robotFiles; otherwise it starts a new scan.
 */
package com.dalmelia.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.application.MyApplication;
import com.dalmelia.base.HomeBaseFragmentActivity;
import com.dalmelia.contants.Contants;
import com.dalmelia.fragment.DownloadedFragment;
import com.dalmelia.fragment.DownloadingFragment;
import com.dalmelia.other.SystemStatusManager;
import com.dalmelia.scan.ScanUtils;
import com.dalmelia.utils.MyUtils;
import com.app.appstoreclient.R;

public class DownloadActivity extends HomeBaseFragmentActivity implements Contants {
    private LinearLayout ll_top_title;
    private TextView tv_downloaded;
    private TextView tv_downloading;
    public LinearLayout ll_design_tab;
    public TextView tv_whole;
    public TextView tv_pad;
    public TextView tv_robot;
    public LinearLayout ll_scan;
    /**
     * Tracks the fragment visible in R.id.framelayout. addOrShowFragment compares against it to
     * decide what to hide, and it is null until setViewData runs.
     */
    private Fragment currentFragment;
    private DownloadingFragment downloadingFragment;
    private DownloadedFragment downloadedFragment;
    public ImageView iv_scan;
    private ImageView iv_back;

    /**
     * Fixed to APP_TYPE_ALL in init and handed to the downloaded fragment as its "apptype"
     * argument.
     */
    private String appType;
    /**
     * Holds "2" while the downloaded tab is selected and "1" while the downloading tab is
     * selected.
     */
    private String downStatus;


    @Override
    protected void init(Bundle savedInstanceState) {
        setTranslucentStatus();
        setContentView(R.layout.activity_download);
        appType = APP_TYPE_ALL;
        // Both fragments exist before setViewData and onClick run, so those methods can use them
        // without null checks.
        downloadingFragment = new DownloadingFragment();
        downloadingFragment.setDownloadActivity(this);
        downloadedFragment = new DownloadedFragment();
        downloadedFragment.setDownloadActivity(this);

    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_downloading = (TextView) findViewById(R.id.tv_downloading);
        tv_downloaded = (TextView) findViewById(R.id.tv_downloaded);
        ll_top_title = (LinearLayout) findViewById(R.id.ll_top_title);
        ll_design_tab = (LinearLayout) findViewById(R.id.ll_design_tab);
        tv_whole = (TextView) findViewById(R.id.tv_whole);
        tv_pad = (TextView) findViewById(R.id.tv_pad);
        tv_robot = (TextView) findViewById(R.id.tv_robot);
        ll_scan = (LinearLayout) findViewById(R.id.ll_scan);
        iv_scan = (ImageView) findViewById(R.id.iv_scan);


    }

    @Override
    protected void setViewData() {
        // The downloaded tab is the starting one. Setting currentFragment here makes a later click
        // on that tab return early instead of adding the fragment a second time.
        currentFragment = downloadedFragment;
        downStatus = "2";
        Bundle bundle = new Bundle();
        bundle.putString("apptype", appType);
        // Only the downloaded fragment receives arguments; the downloading fragment is created
        // without a bundle.
        downloadedFragment.setArguments(bundle);
        // Added with a plain transaction because addOrShowFragment would return at once, since
        // currentFragment already equals downloadedFragment.
        getSupportFragmentManager().beginTransaction().add(R.id.framelayout, downloadedFragment).commit();
    }

    @Override
    protected void initEvent() {
        iv_back.setOnClickListener(this);
        tv_downloading.setOnClickListener(this);
        tv_downloaded.setOnClickListener(this);
        ll_scan.setOnClickListener(this);
    }

    @Override
    protected void getData() {

        //获取机器人已存在的文件
        MyUtils.getInstance().getRobotFiles();
    }

    @Override
    protected void onsuccess(int type, String result) {

    }

    @Override
    protected void onfailure(int type, String result) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                DownloadActivity.this.finish();
                break;
            case R.id.ll_scan:
                // With a live keep-alive connection the cached robot file list is cleared; with
                // none, a fresh ScanUtils starts scanning for one.
                boolean abool = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
                if (abool) {
                    MyApplication.robotFiles.clear();
                } else {
                    new ScanUtils(mContext).scanStart();
                }
                break;
            case R.id.tv_downloaded:
                downStatus = "2";
                // The two drawables swap the header background to match the selected tab, and the
                // text colours swap between white and blues the same way.
                ll_top_title.setBackgroundResource(R.drawable.y_down_icon);
                tv_downloaded.setTextColor(getResources().getColor(R.color.white));
                tv_downloading.setTextColor(getResources().getColor(R.color.blues));
                addOrShowFragment(getSupportFragmentManager().beginTransaction(), downloadedFragment);
                break;
            case R.id.tv_downloading:
                downStatus = "1";
                ll_top_title.setBackgroundResource(R.drawable.z_down_icon);
                tv_downloaded.setTextColor(getResources().getColor(R.color.blues));
                tv_downloading.setTextColor(getResources().getColor(R.color.white));
                addOrShowFragment(getSupportFragmentManager().beginTransaction(), downloadingFragment);
                break;
        }
    }

    @Override
    protected void ondiscontinue(int port) {

    }

    @Override
    protected void handlerMessage(Message msg) {
        int ii = msg.what;


    }

    /**
     * 添加或者显示碎片
     *
     * @param transaction
     * @param fragment
     */
    private void addOrShowFragment(FragmentTransaction transaction,
                                   Fragment fragment) {
        // Clicking the tab that is already visible commits nothing, so the fragment is not hidden
        // and re-shown.
        if (currentFragment == fragment)
            return;


        // While currentFragment is null nothing is added or shown, so this path depends on
        // setViewData having set it.
        if (currentFragment != null) {
            int position;
            if (fragment == downloadingFragment) {
                position = 1;
            }


            // A fragment is added only on its first display. After that it is just shown again, so
            // each tab keeps its existing instance and view.
            if (!fragment.isAdded()) { // 如果没有被add
                transaction.hide(currentFragment)
                        .add(R.id.framelayout, fragment).commit();
            } else {
                transaction.hide(currentFragment).show(fragment).commit();
            }

            // Updated after the commit so the next call hides the fragment that is now on screen.
            currentFragment = fragment;
        }
    }

    /**
     * 设置透明状态栏
     */
    private void setTranslucentStatus() {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KITKAT), so older versions skip the
        // window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
        // The tint manager is set up on every version, outside the KITKAT check.
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(0);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same "down" marker is written by DownloadAllActivity.onResume.
        MyApplication.curActivity = "down";

    }
}

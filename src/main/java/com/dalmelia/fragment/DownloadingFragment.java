/*
 * Shows the downloads still in progress, filtered by a three-tab selector (all, pad, robot) whose
 * views belong to the host DownloadActivity, so setDownloadActivity must be called before the view
 * is built. The chosen tab is kept twice: as nowtype for comparing taps and as appType for the
 * adapter filter. Each filter change calls refert to empty the list and then getDownloadThread to
 * build a new DownloadFileListAdapter, register it with FileDownloader for status updates and
 * attach it. Touches, tab taps and hiding the fragment all first close any open sliding menu held
 * in static MyApplication fields.
 */
package com.dalmelia.fragment;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmelia.activity.DownloadActivity;
import com.dalmelia.adapter.DownloadFileListAdapter;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.application.MyApplication;
import com.dalmelia.base.BaseFragment;
import com.dalmelia.contants.Contants;
import com.dalmelia.push.PullableListView;
import com.dalmelia.slidingmenu.SlidingMenu;
import com.app.appstoreclient.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

/**
 * downloading
 */
public class DownloadingFragment extends BaseFragment implements Contants {

	private ArrayList<Map<String, Object>> allData;
	private String nowtype;
	private boolean isRefresh;
    private int width;
    private LinearLayout ll_design_tab;
	private DownloadFileListAdapter mAdapter;
	private TextView tv_pad, tv_robot, tv_whole;
	private String appType;

	private PullableListView mListView;
	private boolean isLoadMore = false;
	private DownloadActivity downloadActivity;
	private List<DownloadFileInfo> mDownloadFileInfos = new ArrayList<DownloadFileInfo>();
	private Map<String, View> mConvertViews = new LinkedHashMap<String, View>();
	/**
	 * Must run before initView and onHiddenChanged, which read the tab views and layout from this
	 * activity without a null check.
	 */
	public void setDownloadActivity(DownloadActivity downloadActivity) {
		this.downloadActivity = downloadActivity;
	}

	@Override
	protected void init() {
		// Starts on the "all" tab so the first load in getData is unfiltered, matching the styling
		// set in initView.
		setLayoutRes(R.layout.fragment_download);
		isFrist = true;
        width =getActivity().getWindowManager().getDefaultDisplay().getWidth();
		nowtype = "all";
		appType = APP_TYPE_ALL;
	}

	@Override
	protected void initView(View rootview) {
		allData = new ArrayList<Map<String, Object>>();
		mListView = (PullableListView) rootview.findViewById(R.id.content_view);
	

		// The tab views are owned by the activity; the fragment only holds references so it can
		// restyle them and receive their clicks.
		tv_pad = downloadActivity.tv_pad;

		tv_robot = downloadActivity.tv_robot;

		tv_whole = downloadActivity.tv_whole;
		ll_design_tab = downloadActivity.ll_design_tab;

		// Left background plus white "all" text and blue others is the selected-"all" look; each
		// onClick branch uses the same pattern with center or right.
		ll_design_tab.setBackgroundResource(R.drawable.design_tab_bg_left);

		tv_whole.setTextColor(getResources().getColor(R.color.white));
		tv_pad.setTextColor(getResources().getColor(R.color.blues));
		tv_robot.setTextColor(getResources().getColor(R.color.blues));

	}

	@Override
	protected void handlerMessage(Message msg) {
	}

	@Override
	protected void setViewData() {
		// 设置item之间的间隔
		mListView.setDividerHeight(1);
		mListView.setItemsCanFocus(true);
		// setOnClickListener replaces any earlier listener on these shared views, which is why
		// onHiddenChanged binds them again when the fragment is shown.
		tv_pad.setOnClickListener(this);

		tv_robot.setOnClickListener(this);

		tv_whole.setOnClickListener(this);
	}

	@Override
	protected void initEvent() {
		mListView.isLoadMore = false;
		mListView.isRefresh = false;
		
		// On ACTION_DOWN an open sliding menu is closed and its scroll and position state reset;
		// returning false lets the list still handle the touch as a scroll or click.
		mListView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (MyApplication.slidingMenu != null) {
						MyApplication.Sckoll = 0;
						MyApplication.postion_now = -1;
						MyApplication.slidingMenu.clear();
						MyApplication.slidingMenu = null;
					}
				}
				return false;
			}
		});

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing the fragment again always resets to the "all" tab, re-reads the shared views,
		// rebinds their listeners and rebuilds the list from scratch.
		if (!hidden) {
			nowtype = "all";
			ll_design_tab.setBackgroundResource(R.drawable.design_tab_bg_left);
			tv_whole.setTextColor(getResources().getColor(R.color.white));
			tv_pad.setTextColor(getResources().getColor(R.color.blues));
			tv_robot.setTextColor(getResources().getColor(R.color.blues));
			appType = APP_TYPE_ALL;
			tv_pad = downloadActivity.tv_pad;

			tv_robot = downloadActivity.tv_robot;

			tv_whole = downloadActivity.tv_whole;
			ll_design_tab = downloadActivity.ll_design_tab;
			tv_pad.setOnClickListener(this);

			tv_robot.setOnClickListener(this);

			tv_whole.setOnClickListener(this);
			refert();
			getDownloadThread();
		} else {
			// Hiding the fragment closes any open sliding menu so it does not stay open while
			// another page is visible.
			if (MyApplication.slidingMenu != null) {
				MyApplication.Sckoll = 0;
				MyApplication.postion_now = -1;
				MyApplication.slidingMenu.clear();
				MyApplication.slidingMenu = null;
			}
		}
	}

	@Override
	protected void getData() {
		getDownloadThread();
	}

	/**
	 * Unregisters the adapter currently in mAdapter, if any, then builds a new one for the current
	 * appType, registers it with FileDownloader and shows it.
	 */
	public void getDownloadThread()
	 { 
		       // The keep-alive connection state of the shared TCPAsyncTask is read on each
		       // rebuild and passed to the adapter.
		       boolean isScan = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
				if(mAdapter != null)
				FileDownloader.unregisterDownloadStatusListener(mAdapter);
				mAdapter = new DownloadFileListAdapter(getActivity(),DownloadFileListAdapter.MODE_DOWNLOADING, appType,
							 downloadActivity,isScan);
				FileDownloader.registerDownloadStatusListener(mAdapter);
				mListView.setAdapter(mAdapter);
	 }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops FileDownloader from delivering status updates to the last adapter once the
		// fragment is destroyed.
		FileDownloader.unregisterDownloadStatusListener(mAdapter);
	}

	@Override
	public void onClick(View v) {
		// In each case an open sliding menu is closed and the tap ends there, so a second tap is
		// needed to switch tabs. A tap on the tab already selected does nothing; for example with
		// nowtype "pad", tapping tv_whole sets the left background, makes "all" white, sets
		// APP_TYPE_ALL and reloads the list.
		switch (v.getId()) {
		case R.id.tv_whole:
			if (MyApplication.slidingMenu != null) {
				MyApplication.Sckoll = 0;
				MyApplication.postion_now = -1;
				MyApplication.slidingMenu.clear();
				MyApplication.slidingMenu = null;
	            return;
			}
			if (!nowtype.equals("all")) {
				nowtype = "all";
				ll_design_tab
						.setBackgroundResource(R.drawable.design_tab_bg_left);
				tv_whole.setTextColor(getResources().getColor(R.color.white));
				tv_pad.setTextColor(getResources().getColor(R.color.blues));
				tv_robot.setTextColor(getResources().getColor(R.color.blues));
				appType = APP_TYPE_ALL;
				refert();
				isRefresh = true;
				getDownloadThread();
			}
			break;
		case R.id.tv_pad:
			if (MyApplication.slidingMenu != null) {
				MyApplication.Sckoll = 0;
				MyApplication.postion_now = -1;
				MyApplication.slidingMenu.clear();
				MyApplication.slidingMenu = null;
	            return;
			}

			if (!nowtype.equals("pad")) {
				nowtype = "pad";
				ll_design_tab
						.setBackgroundResource(R.drawable.design_tab_bg_center);
				tv_whole.setTextColor(getResources().getColor(R.color.blues));
				tv_pad.setTextColor(getResources().getColor(R.color.white));
				tv_robot.setTextColor(getResources().getColor(R.color.blues));
				appType = APP_TYPE_PAD;
				refert();
				isRefresh = true;
				getDownloadThread();
			}
			break;
		case R.id.tv_robot:
			if (MyApplication.slidingMenu != null) {
				MyApplication.Sckoll = 0;
				MyApplication.postion_now = -1;
				MyApplication.slidingMenu.clear();
				MyApplication.slidingMenu = null;
	            return;
			}
			if (!nowtype.equals("robot")) {
				nowtype = "robot";
				ll_design_tab
						.setBackgroundResource(R.drawable.design_tab_bg_right);
				tv_whole.setTextColor(getResources().getColor(R.color.blues));
				tv_pad.setTextColor(getResources().getColor(R.color.blues));
				tv_robot.setTextColor(getResources().getColor(R.color.white));
				appType = APP_TYPE_ROBOT;
				refert();
				isRefresh = true;
				getDownloadThread();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Detaches the list adapter and clears mAdapter so the list is empty before getDownloadThread
	 * attaches a new one.
	 */
	public void refert()
	{
		mAdapter = null;
		mListView.setAdapter(mAdapter);
	}
}

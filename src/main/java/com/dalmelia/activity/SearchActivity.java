/*
 * Runs an app search screen: it takes a starting keyword and category from the launching intent,
 * filters results by install position (all, pad, robot) and by a category popup, and lists them
 * with live download and install state. Each fetch goes through getDataThread, which posts a paged
 * request on a PostDataThread; handlerMessage receives the reply on the activity handler and fills
 * allData, which PlvDesignerAdapter renders. Search, tab switches, pull-to-refresh and load-more
 * all coordinate through the shared fields pos, isRefresh, isLoadMore, ischecksearch and allData.
 * While the robot TCP link is up, refresh and load-more call getRobotFiles instead of fetching,
 * and tcpResultCallback sets isRefresh when the robot reports apps.
 */
package com.dalmelia.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.interfaced.TCPResultCallback;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.application.MyApplication;
import com.dalmelia.base.BaseFragmentActivity;
import com.dalmelia.base.MyBaseAdapter;
import com.dalmelia.base.MyBaseFragmentActivity;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.AppIntent;
import com.dalmelia.download.CancelDown;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.ApkStatus;
import com.dalmelia.entity.GameDetailItem;
import com.dalmelia.entity.MainListItem;
import com.dalmelia.other.SystemStatusManager;
import com.dalmelia.push.PullToRefreshLayout;
import com.dalmelia.push.PullableListView;
import com.dalmelia.scan.ScanUtils;
import com.dalmelia.thread.PostDataThread;
import com.dalmelia.utils.JsonUtils;
import com.dalmelia.utils.MaxLengthWatcher;
import com.dalmelia.utils.MyUtils;
import com.dalmelia.utils.NodoubleClickListener;
import com.dalmelia.utils.ToastUtils;
import com.dalmelia.utils.TypeToStringUtils;
import com.app.appstoreclient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

public class SearchActivity extends MyBaseFragmentActivity implements PullToRefreshLayout.OnRefreshListener, Contants {
	/**
	 * Used both as the throttle window for list fetches and row clicks, and as the delay before a
	 * throttled fetch is retried.
	 */
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	private ImageView iv_back;
	private EditText et_search;
	private Context mContext;
	/**
	 * Set to the current instance in init, so other code can reach the latest search screen
	 * statically.
	 */
	public static SearchActivity search;
	/**
	 * Shown by search, tab switches and refresh; delayPd closes it one second after a response
	 * arrives.
	 */
	private ProgressDialog pd;// 进度条
	private DisplayImageOptions options2;
	private LinearLayout ll_delete;
	// 无数据、无网络
	private LinearLayout ll_no_data, ll_no_wifi;
	// 搜索键
	private TextView tv_button_search;
	// 搜索内容
	private String searStr;
	/**
	 * Keyword passed in the intent; getData overwrites it with searStr before the first search.
	 */
	private String searchstr;
	private TypeToStringUtils typeToStringUtils;
	/**
	 * Lets onResume skip its reload work on the first resume, because the initial load already
	 * fetches.
	 */
	private boolean isfrist = true;
	private long lastClickTime = 0;// 记录上次点击时间
	/**
	 * 扫描
	 */
	private LinearLayout ll_scan;
	private ImageView iv_scan;
	private ScanUtils scanUtils;
	/**
	 * 平板机器人tab
	 */
	private LinearLayout ll_design_tab;
	private TextView tv_whole, tv_pad, tv_robot;
	/**
	 * Sent as install_position with every request; the tab handlers compare against it so that
	 * re-tapping the active tab does nothing.
	 */
	private String appType;
	//限制表情符号
	InputFilter emojiFilter = new InputFilter() {
	 // Matches characters in the listed code point ranges; the flags do not affect these ranges.
	 Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
	// Checks the whole inserted source, and returning "" drops all of it, not just the matching
	// characters. Returning null keeps the input unchanged.
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	 Matcher emojiMatcher = emoji.matcher(source);
	 if (emojiMatcher.find()) {
		 ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_text));
	 return "";
	 }
	 return null;
	 }
	};
	/**
	 * setViewData calls searchstr.length() with no null check, so it relies on the isNull results
	 * here being non-null strings.
	 */
	@Override
	protected void init(Bundle arg0) {
		setTranslucentStatus();
		setContentView(R.layout.activity_search);
		MyApplication.NOW_ACTIVITY = "searchActivity";
		mContext = this;
		typeToStringUtils = new TypeToStringUtils(mContext);

		// 获取屏幕宽度
		width = getWindowManager().getDefaultDisplay().getWidth();
		pd = new ProgressDialog(this);
		search = this;
		scanUtils = new ScanUtils(mContext);
		// chooiseType is the category label shown on the button; chooiseTypeID is sent as
		// category_id.
		chooiseType = getParse().isNull(getIntent().getSerializableExtra("chooiseType"));
		chooiseTypeID = getParse().isNull(getIntent().getSerializableExtra("chooiseTypeID"));
		searchstr = getParse().isNull(getIntent().getSerializableExtra("searchstr"));
		// Options for row icons. RGB_565 stores 2 bytes per pixel instead of 4, and the waitnet
		// drawable covers loading, empty URIs and failures.
		options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.waitnet)
				.showImageForEmptyUri(R.drawable.waitnet).showImageOnFail(R.drawable.waitnet).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		appType = APP_TYPE_ALL;
		// True means an empty first page from this search shows the no-data view.
		ischecksearch = true;
		isfrist = true;
	}

	@Override
	protected void initView() {
		// Created here so the handler and the adapter share one list instance.
		allData = new ArrayList<Map<String, Object>>();
		mListView = (PullableListView) this.findViewById(R.id.content_view);
		mRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		swipeLayout = (LinearLayout) findViewById(R.id.swipeLayout);
		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		et_search = (EditText) this.findViewById(R.id.et_search);
		ll_delete = (LinearLayout) this.findViewById(R.id.ll_delete);
		ll_no_data = (LinearLayout) this.findViewById(R.id.ll_no_data);
		ll_no_wifi = (LinearLayout) this.findViewById(R.id.ll_no_wifi);
		tv_button_search = (TextView) this.findViewById(R.id.tv_button_search);
		ll_scan = (LinearLayout) this.findViewById(R.id.ll_scan);
		iv_scan = (ImageView) this.findViewById(R.id.iv_scan);
		// 平板机器人tab
		ll_design_tab = (LinearLayout) this.findViewById(R.id.ll_design_tab);
		tv_whole = (TextView) this.findViewById(R.id.tv_whole);
		tv_pad = (TextView) this.findViewById(R.id.tv_pad);
		tv_robot = (TextView) this.findViewById(R.id.tv_robot);
		tv_chooise_search = (TextView) findViewById(R.id.tv_chooise_search);
		ll_chooise = (LinearLayout) findViewById(R.id.ll_chooise);
		fr_chooise = (FrameLayout) findViewById(R.id.fr_chooise);
	}

	/** 设置界面数据 */
	@Override
	protected void setViewData() {
		scanUtils.scanBool(iv_scan);
		mListView.setDividerHeight(1);
		if (chooiseType != null && chooiseType.length() > 0) {
			tv_chooise_search.setText(chooiseType);
		} else {
			tv_chooise_search.setText(getResources().getString(R.string.whole));
		}
		et_search.setText(searchstr);
		// Puts the cursor after the preset text; for "abc" the selection is 3.
		if (searchstr.length() > 0) {
			et_search.setSelection(searchstr.length());
		}
		// Registers tcpResultCallback so robot packets reach this screen; onDestroy removes it.
		TCPAsyncTask.getAsyncTask().addTcpListener(tcpResultCallback);// 添加监听
	}

	/** 设置监听事件 */
	@Override
	protected void initEvent() {
		mRefreshLayout.setOnRefreshListener(this);
		scanCallback();
		iv_back.setOnClickListener(this);
		ll_delete.setOnClickListener(this);
		ll_no_data.setOnClickListener(this);
		ll_no_wifi.setOnClickListener(this);
		tv_button_search.setOnClickListener(this);
		ll_scan.setOnClickListener(this);
		tv_whole.setOnClickListener(this);
		tv_pad.setOnClickListener(this);
		tv_robot.setOnClickListener(this);
		tv_chooise_search.setOnClickListener(this);
		fr_chooise.setOnClickListener(this);
		// setFilters replaces any filters from the layout, so the 20-character limit comes from
		// MaxLengthWatcher instead.
		et_search.setFilters(new InputFilter[] { emojiFilter });
		// 限制输入长度
		et_search.addTextChangedListener(new MaxLengthWatcher(20, et_search, null));
	}

	/**
	 * Starts a fresh search from the text field: it sanitizes the keyword, shows the loading
	 * dialog, empties the list, and requests page 1.
	 */
	public void search() {
		// 隐藏软键盘
		setKeyBoadGone();
		// 获取输入的查询内容
		String nowsearStr = getParse().isNull(et_search.getText().toString().trim());
		// If the field is non-empty, searStr takes its value; if the field is empty, the else
		// branch below sets searStr to "".
		if (nowsearStr.length() > 0 && !nowsearStr.equals(searStr)) {
			searStr = nowsearStr;
		}
		if (nowsearStr != "" && nowsearStr.length() > 0) {
			// Each listed ASCII or full-width punctuation character becomes '?', and then the
			// result is trimmed. For example, "a&b" is sent as "a?b".
			Pattern p = Pattern
					.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&;*（）——+|{}【】‘；：”“’。，、？]");
			Matcher m = p.matcher(searStr);
			searStr = m.replaceAll("?").trim();
		} else {
			searStr = "";
		}

		// A dialog that is already visible is closed and reopened with the loading text.
		if (pd.isShowing()) {
			pd.dismiss();
		}
		pd.setMessage(getResources().getString(R.string.loading));
		pd.show();
		if (allData == null) {
			allData = new ArrayList<Map<String, Object>>();
		}
		// Clearing the list and pushing it to the adapter empties the visible rows before the
		// response arrives; pos = 1 requests the first page.
		allData.clear();
		if (mAdapter != null) {
			mAdapter.setData(allData);
		}
		pos = 1;
		// 处理异步显示数据
		getDataThread();
		/** 隐藏软件盘 */
		utils.setKeyBoardGone(getApplicationContext(), et_search);
	}

	/** 获取数据处理 */
	@Override
	protected void getData() {
		// Fills the category popup from the cached type list when one is present.
		if(MyApplication.typelist!=null&&MyApplication.typelist.size()>0){
			setMessageUI(MyApplication.typelist);
		}

		// Both branches run search(), which reads the keyword from et_search; setViewData has
		// already put the intent keyword there.
		if (searchstr != null && searchstr.length() > 0) {
			searchstr = searStr;
			search();
		} else {
			searchstr = "";
			search();
		}
		// Asks MyUtils for the robot's files.
		MyUtils.getInstance().getRobotFiles();
		// 异步请求数据
		getDataThread();

		// 添加tcp监听
		TCPAsyncTask.getAsyncTask().addTcpListener(tcpResultCallback);
	}

	/**
	 * Sends one page request of 10 items. A call less than MIN_CLICK_DELAY_TIME (1000 ms) after the
	 * last accepted one is sent once that delay has passed, e.g. a call at t=1500 after one at
	 * t=1000 is sent at t=2500. Callers that show pd depend on the result message to hide it.
	 */
	public void getDataThread() {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		// lastClickTime is shared with the list row click handler, so opening an app detail page
		// also delays a fetch for the next second, and the reverse.
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			// page_num is the page size (10), and page is the 1-based pos. The filters are read at
			// send time, so a delayed retry uses the latest tab, category and keyword.
			Map<String, String> mapPost = new HashMap<String, String>();
			mapPost.put("page_num", 10 + "");
			mapPost.put("use_system", 1 + "");
			mapPost.put("category_id", chooiseTypeID);
			mapPost.put("install_position", appType);
			mapPost.put("app_name", searStr);
			mapPost.put("page", pos + "");
			if (handler == null) {
				handler = new BaseFragmentActivity.MyHandler(SearchActivity.this);
			}
			// 0x8000 and 0x9999 are the message codes handlerMessage expects for success and
			// failure; the two must be changed together.
			new PostDataThread(mContext, GET_TYPE_LIST_NEW, mapPost, handler, 0x8000, 0x9999).start();
		} else {
			// Reposted on the main looper; each retry checks the throttle again before sending.
			new Handler(Looper.getMainLooper()).postDelayed(this::getDataThread, MIN_CLICK_DELAY_TIME);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 后退
			// 退出时干掉软键盘
			setKeyBoadGone();
			finish();
			break;
		case R.id.ll_scan:// 扫描

			// When the keep-alive TCP link is up, the scan entry closes scanning; otherwise it
			// starts a scan.
			boolean connect = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
			if (connect) {
				new ScanUtils(mContext).scanClose(iv_scan,"searchactivity");
			} else {
				new ScanUtils(mContext).scanStart();
			}
			break;
		case R.id.tv_whole:// 全部
			// Only a change of tab refetches. pd cannot be dismissed by an outside touch,
			// ischecksearch = false keeps an empty result from hiding the tabs, and refert resets
			// to page 1 and detaches the adapter before the fetch.
			if (!appType.equals(APP_TYPE_ALL)) {
				pd.setMessage(getResources().getString(R.string.loading));
				pd.setCanceledOnTouchOutside(false);
				pd.show();
				ll_design_tab.setBackgroundResource(R.drawable.design_tab_bg_left);
				tv_whole.setTextColor(getResources().getColor(R.color.white));
				tv_pad.setTextColor(getResources().getColor(R.color.blues));
				tv_robot.setTextColor(getResources().getColor(R.color.blues));
				appType = APP_TYPE_ALL;
				ischecksearch = false;
				refert();
				// 获取数据
				getDataThread();
			}

			break;
		case R.id.tv_pad:// 平板
			if (!appType.equals(APP_TYPE_PAD)) {
				pd.setMessage(getResources().getString(R.string.loading));
				pd.setCanceledOnTouchOutside(false);
				pd.show();
				ll_design_tab.setBackgroundResource(R.drawable.design_tab_bg_center);
				tv_whole.setTextColor(getResources().getColor(R.color.blues));
				tv_pad.setTextColor(getResources().getColor(R.color.white));
				tv_robot.setTextColor(getResources().getColor(R.color.blues));
				appType = APP_TYPE_PAD;
				ischecksearch = false;
				refert();
				// 获取数据
				getDataThread();
			}
			break;
		case R.id.tv_robot:// 机器人
			if (!appType.equals(APP_TYPE_ROBOT)) {
				pd.setMessage(getResources().getString(R.string.loading));
				pd.setCanceledOnTouchOutside(false);
				pd.show();
				ll_design_tab.setBackgroundResource(R.drawable.design_tab_bg_right);
				tv_whole.setTextColor(getResources().getColor(R.color.blues));
				tv_pad.setTextColor(getResources().getColor(R.color.blues));
				tv_robot.setTextColor(getResources().getColor(R.color.white));
				appType = APP_TYPE_ROBOT;
				ischecksearch = false;
				refert();
				// 获取数据
				getDataThread();
			}
			break;
		// Tapping the overlay closes the popup; the Boolean tag records the popup's visibility for
		// the toggle below.
		case R.id.fr_chooise:
			fr_chooise.setVisibility(View.GONE);
			fr_chooise.setTag(false);

			break;
		case R.id.tv_chooise_search:// 分类按钮
			{
				// Puts the popup at the button's screen x position, with y offset by the y70
				// dimension from the button's top.
				int[] location = new int[2];
				tv_chooise_search.getLocationOnScreen(location);
				int x = location[0];
				int y = location[1] + getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y70);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll_chooise.getLayoutParams();
				params.setMargins(x, y, 0, 0);
				ll_chooise.setLayoutParams(params);

				if (!getParse().parseBool(fr_chooise.getTag())) {
					fr_chooise.setVisibility(View.VISIBLE);
					fr_chooise.setTag(true);
				} else {
					fr_chooise.setVisibility(View.GONE);
					fr_chooise.setTag(false);
				}
			}

			break;
		// An explicit search always resets to the All tab, and it sets ischecksearch so an empty
		// result shows the no-data view.
		case R.id.tv_button_search:// 搜索查询键
			ischecksearch = true;
			appType = APP_TYPE_ALL;
			ll_design_tab.setBackgroundResource(R.drawable.design_tab_bg_left);
			tv_whole.setTextColor(getResources().getColor(R.color.white));
			tv_pad.setTextColor(getResources().getColor(R.color.blues));
			tv_robot.setTextColor(getResources().getColor(R.color.blues));
			search();

			break;
		case R.id.ll_delete:// 清除
			// Clears the field, then shows the keyboard after 100 ms.
			et_search.setText("");
			showEdit();
			break;

		default:
			break;
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		JSONObject obj;
		boolean code;
		switch (msg.what) {
		// msg.obj is expected to be the response JSONObject produced by PostDataThread for code
		// 0x8000.
		case 0x8000:// 异步成功
			ll_no_wifi.setVisibility(View.GONE);
			ll_no_data.setVisibility(View.GONE);
			obj = (JSONObject) msg.obj;
			if (obj != null) {
				try {
					// The result list is processed only when parseBool of "code" yields false.
					code = getParse().parseBool(obj.get("code"));
					// 判断请求是否成功
					if (!code) {
						// 处理数据过程
						if (allData == null) {
							allData = new ArrayList<Map<String, Object>>();
						}
						// A refresh or first page replaces the list; load-more appends to it.
						if (!isLoadMore) {
							allData.clear();
						}
						// Reads data.data_list. Each GameDetailItem is wrapped in a map under
						// "appmap", the key that initView reads back.
						JSONArray array = obj.getJSONObject("data").getJSONArray("data_list");
						List<GameDetailItem> appList = JsonUtils.getInstance(GameDetailItem.class, array);
						if (appList != null && appList.size() > 0) {
							ll_design_tab.setVisibility(View.VISIBLE);
							for (int i = 0; i < appList.size(); i++) {
								Map<String, Object> appmap = new HashMap<String, Object>();
								appmap.put("appmap", appList.get(i));
								allData.add(appmap);
							}
						} else {// 没有数据了
							// An empty load-more page shows a toast. An empty first page shows the
							// no-data view only after an explicit search, and then clears the flag
							// so later empty tab results do not.
							if (isLoadMore) {
								ToastUtils.showToast(mContext, getResources().getString(R.string.no_more_data));
							} else {
								if (ischecksearch) {// 搜索数据为空时
									ischecksearch = false;
									ll_design_tab.setVisibility(View.GONE);
									ll_no_data.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				} catch (Exception e) {
					// Parse errors are swallowed; the adapter and refresh-layout updates below
					// still run.
					e.printStackTrace();
				}
				if (allData != null && allData.size() > 0) {
					// The adapter is created once and reattached after refert detaches it.
					// Unregistering before registering keeps one download listener registration.
					if (mListView.getAdapter() == null) {
						if (mAdapter == null) {
							mAdapter = new PlvDesignerAdapter(allData, getApplicationContext(), imageLoader, options);
							FileDownloader.unregisterDownloadStatusListener(mAdapter);
							FileDownloader.registerDownloadStatusListener(mAdapter);
						} else {
							mAdapter.setData(allData);
						}
						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.setData(allData);
					}
				} else if (mAdapter != null) {
					mAdapter.setData(allData);
				}

				// A result of 0 tells the layout the refresh succeeded (the failure branch passes
				// 1); each flag is reset so the next response is not treated the same way.
				if (isRefresh) {
					mRefreshLayout.refreshFinish(0);
					isRefresh=false;
				}
				if (isLoadMore) {
					mRefreshLayout.loadmoreFinish(0);
					isLoadMore = false;
				}
			}
			delayPd(pd);
			break;
		// Both failure codes reset pos to 1, so a failed load-more starts again from the first
		// page; the no-network view replaces the tabs.
		case 0x9998:
		case 0x9999:// 搜索失败

			pos = 1;
			ll_design_tab.setVisibility(View.GONE);
			ll_no_wifi.setVisibility(View.VISIBLE);
			ll_no_data.setVisibility(View.GONE);
			delayPd(pd);
			if (isRefresh) {
				mRefreshLayout.refreshFinish(1);
				isRefresh = false;
			}
			if (isLoadMore) {
				mRefreshLayout.loadmoreFinish(1);
				isLoadMore = false;
			}
			break;
		}
	}

	/** 延迟PD */
	public void delayPd(final ProgressDialog pd) {
		// new Handler() uses the calling thread's looper, so when called from handlerMessage the
		// dismissal runs on that same thread 1000 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {// 1秒后关闭
					@Override
					public void run() {

						pd.dismiss();
					}
				}, 1000);
	}

	/** 强制帮用户隐藏软键盘 */
	private void setKeyBoadGone() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0); // 强制隐藏键盘
	}

	public void showEdit() {
		// The soft input request runs 100 ms later on the Timer's own thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) et_search.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_search, 0);
			}
		}, 100);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides the keyboard and finishes, returning true to consume the key; other keys
		// defer to super.
		boolean status = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回
			// 退出时干掉软键盘
			setKeyBoadGone();
			finish();
			break;
		default:
			status = super.onKeyDown(keyCode, event);
			break;
		}
		return status;
	}

	/**
	 * Row adapter over allData; each row shows app info and a download button whose text reflects
	 * the current download or install state.
	 */
	class PlvDesignerAdapter extends MyBaseAdapter {
		public PlvDesignerAdapter(ArrayList<Map<String, Object>> list, Context context, ImageLoader imageLoader,
				DisplayImageOptions options) {
			super(list, context, imageLoader, options);
		}

		/**
		 * Inflates item_app only for new rows and caches its views in a ViewHolder stored as the
		 * view tag.
		 */
		public View getView(int position, View layout, ViewGroup parent) {
			ViewHolder holder;
			if (layout == null) {
				layout = getInflater.inflate(R.layout.item_app, null);

				holder = new ViewHolder();
				holder.rl_app = (RelativeLayout) layout.findViewById(R.id.rl_app);
				holder.cv_icon = (ImageView) layout.findViewById(R.id.cv_icon);
				holder.detail_appname = (TextView) layout.findViewById(R.id.detail_appname);
				holder.tv_type = (TextView) layout.findViewById(R.id.tv_type);
				holder.tv_style = (TextView) layout.findViewById(R.id.tv_style);
				holder.tv_download = (TextView) layout.findViewById(R.id.tv_download);
				holder.tv_size = (TextView) layout.findViewById(R.id.tv_size);
				holder.detail_download = (TextView) layout.findViewById(R.id.detail_download);
				holder.detail_pingfen = (TextView) layout.findViewById(R.id.detail_pingfen);

				holder.rl_instll = (RelativeLayout) layout.findViewById(R.id.rl_install);
				holder.pb = (ProgressBar) layout.findViewById(R.id.pb_down);
				holder.tv_cancel = (TextView) layout.findViewById(R.id.tv_update_cancel);
				holder.down_num = (TextView) layout.findViewById(R.id.down_num);
				holder.ll_download = (LinearLayout) layout.findViewById(R.id.ll_download);
				layout.setTag(holder);
			} else {
				holder = (ViewHolder) layout.getTag();
			}
			initView(position, holder, layout);
			return layout;
		}

		private void initView(final int position, final ViewHolder holder, View layout) {
			int size = list.size();
			// Positions past the end of the list leave the row untouched.
			if (size - 1 >= position) {
				final GameDetailItem item = (GameDetailItem) list.get(position).get("appmap");
				// The icon tag holds the last loaded URL, so a recycled row showing the same
				// icon_url skips displayImage.
				if (!getParse().isNull(item.getIcon_url()).equals(holder.cv_icon.getTag())) {
					imageLoader.displayImage(IMGURL_ICON
							+ getParse().isNull(item.getIcon_url()), holder.cv_icon, options2);
					holder.cv_icon.setTag(getParse().isNull(item.getIcon_url()));
				}
				int downcount = item.getDown_count();
				// A download count of 0 hides the count block.
				if (downcount == 0) {
					holder.ll_download.setVisibility(View.GONE);
				} else {
					holder.ll_download.setVisibility(View.VISIBLE);
					holder.tv_download.setText(downcount + "");
				}

				holder.detail_appname.setText(getParse().isNull(item.getApp_name()));
				holder.tv_type.setText(getParse().isNull(item.getCategory_name()));

				holder.tv_size.setText(getParse().isNull(item.getFile_size()));
				String type = item.getInstall_position();
				// install_position "1" is labelled as robot type; any other value is labelled as
				// pad type.
				if (type.equals("1")) {
					holder.tv_style.setText(" | "+ getResources().getString(R.string.robot_type));
				} else {
					holder.tv_style.setText(" | "+getResources().getString(R.string.pad_type));
				}
				// A star value that parses to 0 is shown as 4.
				int star = getParse().parseInt(item.getStar());
				if (star == 0) {
					star = 4;
				}
				holder.detail_pingfen.setText(getResources().getString(R.string.rating) + star);
				// 跳转
				holder.rl_app.setOnClickListener(new NodoubleClickListener() {
					@Override
					public void NodoubleClickListener(View arg0) {
						long currentTime = Calendar.getInstance().getTimeInMillis();
						if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
							lastClickTime = currentTime;
							Intent chanpin;
							chanpin = new Intent(getApplicationContext(), AppDetailsActivity.class);
							Bundle b = new Bundle();
							b.putSerializable("object", item);
							chanpin.putExtras(b);
							startActivity(chanpin);
						}
					}
				});
				// 初始化APK状态
				Map<String, String> statusMap = MyApplication.statusMaps;
				// statusMaps is keyed by app name; the "open" label gets the open colour, and any
				// other label gets the install colour.
				if (statusMap != null && statusMap.size() > 0) {

					String appstatus = getParse().isNull(statusMap.get(item.getApp_name()));
					if (appstatus.length() > 0) {
						holder.detail_download.setText(appstatus);
						if (appstatus.equals(mContext.getString(R.string.open))) {
							holder.detail_download.setTextColor(mContext.getResources().getColor(R.color.open));
						} else {
							holder.detail_download.setTextColor(mContext.getResources().getColor(R.color.install));
						}
					}
				}
				/** 判断状态 */

				String apk_url = getParse().isNull(item.getApk_url());
				String apkName = "";
				if (apk_url.length() > 0) {
					String[] apkNames = apk_url.split("/");
					if (apkNames.length == 4) {
						apkName = apkNames[3];
					}
				}
				// A download whose file name equals apkName sets the button state and stops the
				// loop. Each non-matching entry instead checks the database file names for the
				// package, or calls noDownFile when there are none.
				if (MyApplication.mDownloadFileInfos != null && MyApplication.mDownloadFileInfos.size() > 0) {
					for (int j = 0; j < MyApplication.mDownloadFileInfos.size(); j++) {
						DownloadFileInfo downloadFileInfo = MyApplication.mDownloadFileInfos.get(j);

						if (downloadFileInfo.getFileName().equals(apkName)) {
							typeToStringUtils.setDownTxt(downloadFileInfo, holder.detail_download, holder.down_num,
									apk_url, item.getPackage_name(), item.getVersion(), holder.pb, holder.rl_instll);
							break;
						} else {
							List<String> fileNames = DatabaseHelper.queryFileName(item.getPackage_name());
							if (fileNames != null && fileNames.size() > 0) {
								for (int i = 0; i < fileNames.size(); i++) {
									String fileNameA = fileNames.get(i);
									if (downloadFileInfo.getFileName().equals(fileNameA)) {
										typeToStringUtils.setDownTxt(downloadFileInfo, holder.detail_download,
												holder.down_num, fileNameA, item.getPackage_name(), item.getVersion(),
												holder.pb, holder.rl_instll);
									}
								}
							} else {
								typeToStringUtils.noDownFile(holder.detail_download, apk_url, item.getPackage_name(),
										item.getVersion(), holder.rl_instll,item.getApp_name());
							}

						}
					}

				} else {
					// With no known downloads, the button shows the plain download label in blue.
					holder.detail_download.setText(mContext.getString(R.string.download));
					holder.detail_download.setTextColor(mContext.getResources().getColor(R.color.blues));
				}
				holder.rl_instll.setOnClickListener(new NodoubleClickListener() {
					@Override
					public void NodoubleClickListener(View v) {
						String apkName = getParse().isNull(item.getApk_url());
						// Cancels the download found under APKURL plus the raw apk_url, then
						// refreshes the rows through updateShow.
						CancelDown.cancelDown(mContext, FileDownloader.getDownloadFile(APKURL + apkName),
								holder.rl_instll, holder.detail_download,item.getApp_name());
						updateShow();
					}

				});
				holder.detail_download.setOnClickListener(new NodoubleClickListener() {
					@Override
					public void NodoubleClickListener(View v) {
						AppIntent.downClick(mContext, holder.detail_download, null, item);
					}
				});

			}

		}

		/**
		 * Holds the looked-up row views so recycled rows avoid repeated findViewById calls.
		 */
		class ViewHolder {
			RelativeLayout rl_app;

			ImageView cv_icon;
			TextView detail_appname;
			TextView tv_type;
			TextView tv_style;
			TextView tv_size;
			TextView detail_download;
			TextView detail_pingfen;

			RelativeLayout rl_instll;
			ProgressBar pb;
			TextView tv_cancel;

			TextView tv_download;
			LinearLayout ll_download;
			TextView down_num;
		}
	}

	/**
	 * Reacts only to packets whose bytes 5 and 6 are 0xA3 and 0x02. A non-empty app list from the
	 * robot marks the next response as a refresh.
	 */
	private TCPResultCallback tcpResultCallback = new TCPResultCallback() {
		@Override
		public void onSuccess(byte[] data) {
			LogMgr.d(">>>> TCPResultCallback onSuccess:" + Utils.bytesToString(data, data.length));
			byte[] cs;
			// Only matching packets are decoded by DataProcess.getData and parsed as UTF-8 JSON
			// with an "applist" array.
			if (data[5] == (byte) 0xA3 && data[6] == 0x02) {
				cs = DataProcess.getData(data);
			} else {
				return;
			}
			try {
				String s = new String(cs, "UTF-8");
				JSONObject json = new JSONObject(s);
				JSONArray array = json.optJSONArray("applist");
				if (array.length() > 0) {
					isRefresh = true;
					MyUtils.getInstance().getRobotFiles();
				}
			} catch (Exception e) {
				// robot 消息异常
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(String string) {
			LogMgr.d(">>>> TCPResultCallback onFailure data:" + string);
		}
	};
	/**
	 * Set by explicit searches and cleared by tab switches or the first empty result.
	 */
	private boolean ischecksearch;

	/**
	 * Returns false for a null or empty name or no database record; otherwise it checks whether
	 * the recorded package is installed.
	 */
	public boolean apkisinstall(String apkNamess) {
		boolean isinstall = false;
		if (apkNamess != null && apkNamess.length() > 0) {

			ApkStatus apkStatus = DatabaseHelper.query(apkNamess);
			if (apkStatus != null) {
				isinstall = isAppInstalled(apkStatus.getPackageName());
			}
		}
		return isinstall;
	}

	/** 判断某个app是否已安装 */
	private boolean isAppInstalled(String uri) {
		boolean installed = false;
		try {
			// getPackageInfo throws when the package is absent, so any exception means not
			// installed.
			mContext.getPackageManager().getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (Exception e) {
			Log.i("error", "SearchActivity_650");
		}
		return installed;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.curActivity = "search";
		// Compares the locale's display country with the stored one. On a change, it relaunches
		// the app's launch activity with CLEAR_TOP and stores the new value.
		Locale locale = this.getResources().getConfiguration().locale;
		String language = locale.getDisplayCountry();
		if (MyApplication.nowlanguage == null) {
			MyApplication.nowlanguage = language;
		} else if (!language.equals(MyApplication.nowlanguage)) {
			Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			MyApplication.nowlanguage = language;
		}
		MobclickAgent.onResume(this);
		// Later resumes refresh the scan icon, reconnect offline scanning unless closed, and when
		// isupdateInfo is set reload downloads, then ask the robot or refetch.
		if (isfrist) {
			isfrist = false;
		} else {
			scanCallback();
			// 修改扫描入口状态
			scanUtils.scanBool(iv_scan);
			// 与离线扫描服务端连接
			if (!MyApplication.isCloseScan) {
				ScanQRAsyncTask.getAsyncTask().offLineConnect(this);
			}
			// 获取所有下载文件
			if (MyApplication.isupdateInfo) {
				MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();
				if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
					MyUtils.getInstance().getRobotFiles();
				} else {
					MyApplication.robotFiles.clear();
					getDataThread();
				}
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void setTranslucentStatus() {
		// Translucent status is set on API level 19 and above; the tint resource 0 means no status
		// bar background.
		if (Build.VERSION.SDK_INT >= 19) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			win.setAttributes(winParams);
		}
		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(0);// 状态栏无背景

	}

	/**
	 * Resets to page 1, empties the shared list, and detaches the adapter; handlerMessage
	 * reattaches it when data arrives.
	 */
	public void refert() {
		pos = 1;
		if (allData == null) {
			allData = new ArrayList<Map<String, Object>>();
		}
		allData.clear();
		if (mAdapter != null) {
			mAdapter.setData(allData);
		}
		mListView.setAdapter(null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// When the app is no longer in the foreground, closes the TCP link and clears isCloseScan.
		if (!MyUtils.isAppOnForeground(this)) {
			TCPAsyncTask.getAsyncTask().close();
			MyApplication.isCloseScan = false;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the download listener and TCP listener so neither calls back into this destroyed
		// activity.
		FileDownloader.unregisterDownloadStatusListener(mAdapter);
		TCPAsyncTask.getAsyncTask().removeTcpListener(tcpResultCallback);
	}
	private LinearLayout ll_chooise;
	private FrameLayout fr_chooise;
	private String chooiseType,chooiseTypeID;//类型
	private TextView tv_chooise_now,tv_chooise_search;//当前分类选择
	/**
	 * Rebuilds the category popup. Index -1 adds a "whole" entry tagged "-1" that starts selected;
	 * a category whose name matches the button text takes over the highlight.
	 */
	public void setMessageUI(List<MainListItem> list) {
		ll_chooise.removeAllViews();
		for (int i = -1; i < list.size(); i++) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.item_chooise, null);
			final TextView tv_chooise = (TextView) v.findViewById(R.id.tv_chooise);
			if (i < 0) {
				tv_chooise.setText(getResources().getString(R.string.whole));
				tv_chooise.setTag("-1");
				tv_chooise.setTextColor(getResources().getColor(R.color.white));
				tv_chooise.setBackgroundResource(R.drawable.bg_blue);
				tv_chooise_now = tv_chooise;
			} else {
				MainListItem mainListItem = list.get(i);
				tv_chooise.setText(mainListItem.getName());
				tv_chooise.setTag(mainListItem.getCategory_id());
				if (tv_chooise_search.getText().equals(getParse().isNull(mainListItem.getName()))) {
					if (tv_chooise_now != null) {
						tv_chooise_now.setTextColor(getResources().getColor(com.dalmelia.dialogdemo.R.color.black2));
						tv_chooise_now.setBackgroundResource(R.drawable.bt_chooise);
					}
					tv_chooise.setTextColor(getResources().getColor(R.color.white));
					tv_chooise.setBackgroundResource(R.drawable.bg_blue);
					tv_chooise_now = tv_chooise;
				}
			}
			tv_chooise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A tap moves the highlight, closes the popup, and stores the label and id; no
					// fetch runs here, so the next getDataThread sends the new category_id.
					if (tv_chooise_now != null) {
						tv_chooise_now.setTextColor(getResources().getColor(com.dalmelia.dialogdemo.R.color.black2));
						tv_chooise_now.setBackgroundResource(R.drawable.bt_chooise);
					}
					tv_chooise_now = tv_chooise;
					tv_chooise.setTextColor(getResources().getColor(R.color.white));
					tv_chooise.setBackgroundResource(R.drawable.bg_blue);
					fr_chooise.setVisibility(View.GONE);
					fr_chooise.setTag(false);
					tv_chooise_search.setText(getParse().isNull(tv_chooise.getText()));
					chooiseType = getParse().isNull(tv_chooise.getText());
					chooiseTypeID = getParse().isNull(tv_chooise.getTag());
				}
			});
			ll_chooise.addView(v);
		}
	}

	/** 自定义listview刷新 */
	private PullableListView mListView;
	private PullToRefreshLayout mRefreshLayout;
	private LinearLayout swipeLayout;
	private ArrayList<Map<String, Object>> allData;
	private boolean isRefresh;// 是否是刷新
	private boolean isLoadMore = false;// 是否是上拉
	/**
	 * 1-based page number sent as "page"; reset to 1 by every fresh load.
	 */
	private int pos = 1;// 当前页码
	private int width;
	private PlvDesignerAdapter mAdapter;

	/**
	 * Shows the loading dialog and reloads page 1, either through the robot file request or
	 * through a page fetch.
	 */
	public void refresh() {
		pd.setMessage(getResources().getString(R.string.loading));
		pd.show();
		pos = 1;
		isRefresh = true;
		if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
			MyUtils.getInstance().getRobotFiles();
		} else {
			getDataThread();
		}
	}
	@Override
	protected void onsuccess(int type, String string) {
		LogMgr.d("机器人连接状态获取成功:type:" + type + "  string:" + string);
		// 修改扫描入口状态
		scanUtils.scanBool(iv_scan);
		pos = 1;
		if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
			MyUtils.getInstance().getRobotFiles();
		} else {
			getDataThread();
		}

	}

	@Override
	protected void onfailure(int type, String string) {
		LogMgr.d("机器人连接状态获取失败:type:" + type + "  string:" + string);
	}

	@Override
	protected void ondiscontinue(int port) {
		LogMgr.d("机器人连接状态获取成功:type:" + port);
		MyApplication.refreshdata = true;
		// 修改扫描入口状态
		scanUtils.scanBool(iv_scan);
		MyApplication.robotFiles.clear();
		pos = 1;
		getDataThread();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		isRefresh = true;
		pos = 1;

		if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
			MyUtils.getInstance().getRobotFiles();
		} else {
			getDataThread();
		}
	}

	// 加载更多
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// pos advances before the request; a failure response resets it to 1.
		isLoadMore = true;
		pos +=1;
		if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
			MyUtils.getInstance().getRobotFiles();
		} else {
			getDataThread();
		}
	}

}

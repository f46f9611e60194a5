/*
 * Home screen of an app-store client. It loads categories, banner images and a grouped home app
 * list over HTTP on background threads, and the results come back as handler messages that fill a
 * pull-to-refresh list. Each list row shows up to four app cards, with download state, an
 * install-delete dialog and a link to a detail page. The base activity's hooks share state here:
 * initEvent uses et_search, ll_delete and tv_button_search, which setViewData finds in the list
 * header, so setViewData must run first. Static MyApplication fields carry categories, download
 * records, app status text and refresh flags across screens. The robot connection state chooses
 * between asking the robot for its files and reloading over HTTP.
 */
package com.dalmelia.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.interfaced.TCPResultCallback;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.application.MyApplication;
import com.dalmelia.banner.MyBannerView;
import com.dalmelia.apdemo.view.BaseDialog;
import com.dalmelia.base.BaseFragmentActivity;
import com.dalmelia.base.HomeBaseFragmentActivity;
import com.dalmelia.base.MyBaseAdapter;
import com.dalmelia.contants.Contants;
import com.dalmelia.dialogdemo.ShowDialog;
import com.dalmelia.dialogdemo.UpdateBrainDCallback;
import com.dalmelia.download.AppIntent;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.BannerEntity;
import com.dalmelia.entity.GameDetailItem;
import com.dalmelia.entity.HomeEntity;
import com.dalmelia.entity.MainListItem;
import com.dalmelia.learn.loginmodule.utils.LoginUtils;
import com.dalmelia.other.FixGridLayout;
import com.dalmelia.other.LoadingView;
import com.dalmelia.other.SystemStatusManager;
import com.dalmelia.push.PullToRefreshLayout;
import com.dalmelia.push.PullableListView;
import com.dalmelia.scan.ScanUtils;
import com.dalmelia.service.GetBroadcast;
import com.dalmelia.service.SDCardListener;
import com.dalmelia.thread.GetDataToJSONThread;
import com.dalmelia.thread.PostDataThread;
import com.dalmelia.utils.GetApkVersion;
import com.dalmelia.utils.JsonUtils;
import com.dalmelia.utils.MaxLengthWatcher;
import com.dalmelia.utils.MyUtils;
import com.dalmelia.utils.NodoubleClickListener;
import com.dalmelia.utils.ToastUtils;
import com.dalmelia.utils.TwoQuit;
import com.dalmelia.utils.TypeToStringUtils;
import com.app.appstoreclient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;

/**
 * The activity also listens for pull-to-refresh, handles touches on the search box and receives
 * update-check results, so several callbacks arrive here apart from the base class hooks.
 */
@SuppressLint("ClickableViewAccessibility")
public class MainActivity extends HomeBaseFragmentActivity implements Contants, PullToRefreshLayout.OnRefreshListener,
		View.OnTouchListener, UpdateBrainDCallback {

	/**
	 * Set to this in init; networkstatue uses it as the dialog context, so it must be assigned
	 * before that call.
	 */
	public static MainActivity main;
	private PullableListView mListView;
	private PullToRefreshLayout mRefreshLayout;

	private FrameLayout rl_menu;
	private LinearLayout ll_menu;
	private RelativeLayout rl_menu_download, rl_menu_mine;
	private LoadingView loading;

	/**
	 * Created once and kept; setAdapter and onResume register it as a FileDownloader status
	 * listener, and onStop and onDestroy unregister it.
	 */
	private PlvDesignerAdapter mAdapter;
	private TextView tv_version;
	private FrameLayout fl_no_wifi, fl_loading;
	private RelativeLayout no_wifi_btn;
	private GetBroadcast receiver;
	private Context mContext;
	private LinearLayout ll_mine, ll_scan;
	/**
	 * Minimum gap in milliseconds between two accepted taps on app cards, measured against
	 * lastClickTime.
	 */
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	private LinearLayout ll_chooise;

	private TextView tv_chooise_now;
	private int width;
	private TextView tv_button_search, tv_chooise_search;
	public DatabaseHelper db;
	/**
	 * One map per list row: a single section key ("all", "k", "a", "z", "h", "s" or "y") maps to a
	 * List<GameDetailItem>, and "tag" holds the category id as a string.
	 */
	private ArrayList<Map<String, Object>> allData;
	private ImageView iv_scan;
	private ScanUtils scanUtils;
	private TypeToStringUtils typeToStringUtils;

	/**
	 * Current banner entries, each a map whose "imgCN" holds the full image URL; new banner
	 * results are compared against it to decide whether the banner must be rebuilt.
	 */
	private List<Map<String, Object>> imgList;
	private MyBannerView mbv_banner;
	private EditText et_search;
	private LinearLayout ll_delete;
	private static String TAG = "MainActivity";
	private DisplayImageOptions options2;
	public Map<String, String> downloadMap = new HashMap<String, String>();
	private SDCardListener sdlistener;
	private ProgressDialog pd;
	private TwoQuit twoQuit;
	/**
	 * True until the first onResume finishes, so that onResume skips the reload work that getData
	 * already does on creation.
	 */
	private boolean isfrist;
	/**
	 * Marks a reload in flight. The 0x8000, 0x9998 and 0x9999 handlers end the pull animation and
	 * clear it, and onRefresh ignores pulls while it is set.
	 */
	private boolean isRefresh;
	private boolean isLoadMore = false;
	private FrameLayout fr_chooise;
	/**
	 * Category label and id of the current filter, passed to SearchActivity; "-1" pairs with the
	 * "whole" entry that setMessageUI builds first.
	 */
	private String chooiseType, chooiseTypeID;
	/**
	 * Card view caches, one per section key. Each keeps at most five inflated cards so rows can
	 * reuse them, and each is replaced with a new empty list whenever data is reloaded, so cards
	 * built for old data are dropped.
	 */
	private ArrayList<View> alllist = new ArrayList<View>();
	private ArrayList<View> klist = new ArrayList<View>();
	private ArrayList<View> alist = new ArrayList<View>();
	private ArrayList<View> zlist = new ArrayList<View>();
	private ArrayList<View> hlist = new ArrayList<View>();
	private ArrayList<View> slist = new ArrayList<View>();
	private ArrayList<View> ylist = new ArrayList<View>();

	/**
	 * Shared by every card's click listener, so a tap on one card also blocks taps on the others
	 * for MIN_CLICK_DELAY_TIME.
	 */
	private long lastClickTime = 0;

	@Override
	protected void init(Bundle arg0) {
		// Runs before setContentView, so the window flags are set before the layout is attached.
		setTranslucentStatus();

		setContentView(com.dalmelia.dialogdemo.R.layout.activity_main);

		MyApplication.NOW_ACTIVITY = "mainActivity";
		MyApplication.C_BRAIN.add("1");
		MyApplication.C_BRAIN.add("9");
		MyApplication.C_BRAIN.add("8");

		isfrist = true;
		main = this;
		// Full display width in pixels; the grid later uses half of it as its cell width, which
		// gives two columns.
		width = this.getWindowManager().getDefaultDisplay().getWidth();
		// A single progress dialog shared by the retry, refresh, resume and delete flows; each of
		// their completion paths dismisses it.
		pd = new ProgressDialog(this);
		mContext = MainActivity.this;

		// 数据库
		db = MyApplication.db;
		// Used by the adapter to turn a download record into the button text, progress and install
		// controls of a card.
		typeToStringUtils = new TypeToStringUtils(mContext);

		// Must come after main is assigned, because the dialog it may show is built on main.
		networkstatue();

		ShowDialog.getDialog().loadVersion(mContext);

		scanCallback();
		// 注册网络监听广播接收器
		receiver = new GetBroadcast();
		// Registration goes through a static helper; the receiver field only serves as the
		// non-null flag that makes onDestroy unregister.
		GetBroadcast.registerReceiver(mContext);
		// 注册sd卡监听
		sdlistener = new SDCardListener(FILE_DOWNLOAD_PATH);
		sdlistener.startWatching();

		String filePath = FILE_DOWNLOAD_PATH + "/skillstore.apk";
		String packageName = "";
		PackageInfo info = null;
		// getPackageArchiveInfo returns null when the file is missing or cannot be parsed, hence
		// the null check; any exception is only logged.
		try {
			info = mContext.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
			if (info != null) {
				packageName = info.applicationInfo.packageName;
			}
		} catch (Exception e) {
			Log.i("error", "MainActivity_202");
		}

		// 初始化下载imgaoptions2
		options2 = new DisplayImageOptions.Builder().showStubImage(R.drawable.waitnet)
				.showImageForEmptyUri(R.drawable.waitnet).showImageOnFail(R.drawable.waitnet).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(100).build();

		// Snapshot of FileDownloader's records that the adapter scans for every card; it is taken
		// again before each reload so the cards show current progress.
		MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();

		// The default filter matches the "whole" entry that setMessageUI builds and highlights
		// first.
		chooiseType = getResources().getString(R.string.whole);
		chooiseTypeID = "-1";

		// Opens the login screen with request code 3000; the answer comes back in
		// onActivityResult.
		LoginUtils.gotoLoginActivity(this, "1", "0", "1", "5.3.0.9", 3000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login request is handled, and only when it returns an Intent. A loginState of
		// "1" logs success, "0" is ignored, and any other value, including a missing extra, logs a
		// failure.
		if (requestCode == 3000 && data != null) {
			String loginState = data.getStringExtra("loginState");
			if ("1".equals(loginState)) {
				// 登录成功
				Log.e("login", "success");
			} else if ("0".equals(loginState)) {
			} else {
				Log.e("login", "fail");
			}
		}
	}

	@Override
	protected void initView() {
		allData = new ArrayList<Map<String, Object>>();
		// Starts with an empty category list, so the size checks in getData and on the retry
		// button request categories again.
		MyApplication.typelist = new ArrayList<MainListItem>();
		imgList = new ArrayList<Map<String, Object>>();
		mListView = (PullableListView) findViewById(R.id.content_view);
		mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		rl_menu = (FrameLayout) findViewById(R.id.rl_menu);
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		rl_menu_download = (RelativeLayout) findViewById(R.id.rl_menu_download);
		rl_menu_mine = (RelativeLayout) findViewById(R.id.rl_menu_mine);
		tv_version = (TextView) findViewById(R.id.tv_version);
		loading = (LoadingView) findViewById(R.id.loading);

		fl_no_wifi = (FrameLayout) findViewById(R.id.fl_no_wifi);
		no_wifi_btn = (RelativeLayout) findViewById(R.id.no_wifi_btn);
		fl_loading = (FrameLayout) findViewById(R.id.fl_loading);
		ll_mine = (LinearLayout) findViewById(R.id.ll_mine);
		ll_scan = (LinearLayout) findViewById(R.id.ll_scan);
		iv_scan = (ImageView) findViewById(R.id.iv_scan);
		// 搜索部分
		tv_chooise_search = (TextView) findViewById(R.id.tv_chooise_search);
		ll_chooise = (LinearLayout) findViewById(R.id.ll_chooise);
		fr_chooise = (FrameLayout) findViewById(R.id.fr_chooise);

	}

	@Override
	protected void setViewData() {
		tv_version.setText(getResources().getString(R.string.banben) + " "
				+ GetApkVersion.getAppVersionCodeorName(getApplicationContext(), 0));

		// The banner and search bar are inflated as a list header, so they scroll with the rows
		// instead of staying fixed.
		View view = LayoutInflater.from(this).inflate(R.layout.activity_main_top, null);
		mbv_banner = (MyBannerView) view.findViewById(R.id.mbv_banner);
		tv_chooise_search = (TextView) view.findViewById(R.id.tv_chooise_search);
		et_search = (EditText) view.findViewById(R.id.et_search);
		ll_delete = (LinearLayout) view.findViewById(R.id.ll_delete);
		tv_button_search = (TextView) view.findViewById(R.id.tv_button_search);
		mListView.addHeaderView(view);
		// The menu's open state is kept in its tag and read back with parseBool, so it must start
		// as false and not null.
		rl_menu.setTag(false);

		// Attaches the adapter with the still-empty allData, so the list and the download listener
		// exist before any data arrives.
		setAdapter(allData);
		scanUtils = new ScanUtils(mContext);
		scanUtils.scanBool(iv_scan);

		// Removed again in onDestroy, so the callback does not outlive the activity.
		TCPAsyncTask.getAsyncTask().addTcpListener(tcpResultCallback);
	}

	@Override
	protected void initEvent() {

		mRefreshLayout.setOnRefreshListener(this);
		mListView.isLoadMore = false;
		mListView.isRefresh = false;
		ll_mine.setOnClickListener(this); // 设置响应事件
		ll_scan.setOnClickListener(this);
		rl_menu.setOnClickListener(this);
		rl_menu_download.setOnClickListener(this);
		rl_menu_mine.setOnClickListener(this);
		ll_menu.setOnClickListener(this);
		fl_no_wifi.setOnClickListener(this);
		fl_loading.setOnClickListener(this);
		no_wifi_btn.setOnClickListener(this);
		tv_chooise_search.setOnClickListener(this);
		ll_delete.setOnClickListener(this);
		tv_button_search.setOnClickListener(this);
		fr_chooise.setOnClickListener(this);
		// Hides the keyboard on each touch-down in the list; returning false lets the list still
		// scroll and take clicks.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						setKeyBoadGone();
						break;
					default:
						break;
				}
				return false;

			}
		});
		// The activity's onTouch makes the search box focusable again when it is touched.
		et_search.setOnTouchListener(this);
		// Blocks emoji input, and the watcher caps the text at 20 characters.
		et_search.setFilters(new InputFilter[]{emojiFilter});
		et_search.addTextChangedListener(new MaxLengthWatcher(20, et_search, null));
	}

	@Override
	protected void getData() {
		// The loading overlay stays up until the home-list response (0x8000) or an error message
		// (0x9998, 0x9999) hides it.
		fl_loading.setVisibility(View.VISIBLE);
		loading.showLoading();
		// Categories are requested only when none are cached; otherwise the cached list fills the
		// picker at once.
		if (MyApplication.typelist == null || MyApplication.typelist.size() == 0) {
			getAllTypeThread();
		} else {
			setMessageUI(MyApplication.typelist);
		}
		getBannerThread();
		// Updates the scan icon to the current connection state before the robot files are
		// requested.
		scanUtils.scanBool(iv_scan);
		MyUtils.getInstance().getRobotFiles();
		getDataThread();
	}

	/**
	 * 获取类型列表
	 */
	public void getAllTypeThread() {
		String url = "http://admin.appshop.example:81/api/appstore/category/list";
		// The parsed category response is delivered to the handler as message 0x5000.
		GetDataToJSONThread getDataToJSONThread = new GetDataToJSONThread(getApplicationContext(), url, handler, 0x5000,
				-1, -1, false);
		getDataToJSONThread.start();
	}

	// 获取数据列表
	public void getDataThread() {
		Map<String, String> mapPost = new HashMap<String, String>();
		mapPost.put("use_system", "1");
		mapPost.put("install_position", "10");
		String url = "http://admin.appshop.example:81/api/appstore/home";

		// Creates the base class handler bound to this activity if none exists yet; success
		// arrives as 0x8000 and failure as 0x9999.
		if (handler == null) {
			handler = new BaseFragmentActivity.MyHandler(MainActivity.this);
		}
		PostDataThread postDataThread = new PostDataThread(mContext, url, mapPost, handler, 0x8000, 0x9999);
		postDataThread.start();
	}

	/**
	 * 获取Banner图
	 */
	public void getBannerThread() {
		Map<String, String> mapPost = new HashMap<String, String>();
		mapPost.put("type", "1");
		mapPost.put("position", "1");
		String url = "http://admin.appshop.example:81/api/banner/list";

		// Banner results arrive as 0x5500 and failures as 0x5501.
		PostDataThread postDataThread = new PostDataThread(mContext, url, mapPost, handler, 0x5500, 0x5501);
		postDataThread.start();
	}

	/**
	 * Button监听事件
	 */
	@SuppressLint("ServiceCast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_mine: // 更多操作
				// Toggles the menu through its tag; when an update flag is set, the inner menu
				// panel stays hidden while the overlay opens.
				if (getParse().parseBool(rl_menu.getTag())) {
					rl_menu.setTag(false);
					rl_menu.setVisibility(View.GONE);
				} else {
					rl_menu.setTag(true);
					rl_menu.setVisibility(View.VISIBLE);
					if (MyApplication.update_version) {
						ll_menu.setVisibility(View.GONE);
					} else {
						ll_menu.setVisibility(View.VISIBLE);
					}
				}
				// Refreshes the scan icon after each menu toggle.
				scanUtils.scanBool(iv_scan);
				break;
			case R.id.rl_menu:
				rl_menu.setVisibility(View.GONE);
				rl_menu.setTag(false);
				break;
			case R.id.rl_menu_mine:
				LoginUtils.gotoCenterActivity(this, "1", "0", "704", "5.3.0.9");
				rl_menu.setTag(false);
				rl_menu.setVisibility(View.GONE);
				break;
			case R.id.rl_menu_download: // 下载管理
				Intent download = new Intent(getApplicationContext(), DownloadAllActivity.class);
				startActivity(download);
				rl_menu.setTag(false);
				rl_menu.setVisibility(View.GONE);
				break;
			case R.id.tv_chooise_search:
				// Places the category dropdown under the selector text: x is its screen x, and y
				// is its screen y plus the y80 dimension. For example, location (40, 300) with y80
				// of 80 px gives margins (40, 380).
				int[] outLocation = new int[2];
				tv_chooise_search.getLocationOnScreen(outLocation);
				int x = outLocation[0];
				int y = outLocation[1] + getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y80);
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ll_chooise.getLayoutParams();
				layoutParams.setMargins(x, y, 0, 0);
				ll_chooise.setLayoutParams(layoutParams);
				// The dropdown's tag keeps its open state, so a second tap on the selector closes
				// it.
				if (!getParse().parseBool(fr_chooise.getTag())) {
					fr_chooise.setVisibility(View.VISIBLE);
					fr_chooise.setTag(true);
				} else {
					fr_chooise.setVisibility(View.GONE);
					fr_chooise.setTag(false);
				}
				break;
			case R.id.fr_chooise:
				fr_chooise.setVisibility(View.GONE);
				fr_chooise.setTag(false);
				break;
			case R.id.tv_button_search:

				Intent search = new Intent(getApplicationContext(), SearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("chooiseType", chooiseType);
				bundle.putSerializable("chooiseTypeID", chooiseTypeID);
				// 搜索框输入内容
				String searchstr = getParse().isNull(et_search.getText()).trim();
				if (searchstr.length() > 0) {
					bundle.putSerializable("searchstr", searchstr);
				}
				et_search.setText("");
				search.putExtras(bundle);
				startActivity(search);

				break;
			case R.id.ll_delete: // 搜索删除
				et_search.setText("");
				break;
			case R.id.ll_scan:// 扫描按钮
				// With a live connection the button closes it; otherwise it hides the menu, starts
				// scanning and requests the robot's files.
				boolean connect = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
				if (connect) {
					new ScanUtils(mContext).scanClose(iv_scan, "mainactivity");
				} else {
					rl_menu.setTag(false);
					rl_menu.setVisibility(View.GONE);
					new ScanUtils(mContext).scanStart();
					MyUtils.getInstance().getRobotFiles();
				}
				break;
			case R.id.no_wifi_btn: // Wifi监听按钮
				// Retry runs the same requests as getData, but shows the progress dialog instead
				// of the loading overlay; the response handlers dismiss both.
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_10_8);
				v.startAnimation(animation);
				pd.setMessage(getResources().getString(R.string.loading));
				pd.show();
				if (MyApplication.typelist == null || MyApplication.typelist.size() == 0) {
					getAllTypeThread();
				}

				getDataThread();

				getBannerThread();

				break;
			default:
				break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
			case 0x5000: // 所有类型
				// Parses the category array into the shared typelist and rebuilds the picker; an
				// empty result shows the data-error toast, and parse errors are only printed.
				JSONObject objs = (JSONObject) msg.obj;
				if (objs != null) {
					try {
						JSONArray array = objs.getJSONArray("data");
						MyApplication.typelist = JsonUtils.getInstance(MainListItem.class, array);
						if (MyApplication.typelist != null && MyApplication.typelist.size() > 0) {
							setMessageUI(MyApplication.typelist);
						} else {
							ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.dataerror));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 0x5500: // Banner图
				JSONObject objbanner = (JSONObject) msg.obj;
				if (objbanner != null) {
					boolean issetbanner = false;
					try {
						JSONArray bannerArray = objbanner.getJSONArray("data");
						List<BannerEntity> bannerList = JsonUtils.getInstance(BannerEntity.class, bannerArray);

						List<Map<String, Object>> imgLists = new ArrayList<Map<String, Object>>();
						// The banner is rebuilt only when something changed. A different count
						// marks a change, and with an equal count each pair of old and new URLs is
						// compared by their last path segment. For example, ".../a.png" against
						// ".../b.png" triggers a rebuild, while equal names keep the running
						// banner.
						if (bannerList != null && bannerList.size() > 0) {
							for (int i = 0; i < bannerList.size(); i++) {
								String newimage = "http://file.appshop.example:81/banner" + bannerList.get(i).getBanner_url();
								Map<String, Object> img = new HashMap<String, Object>();
								img.put("imgCN", newimage);
								imgLists.add(img);
								if (bannerList.size() == imgList.size()) {
									String oldimage = getParse().isNull(imgList.get(i).get("imgCN"));

									String[] oldimges = oldimage.split("/");
									String oldlast = oldimges[oldimges.length - 1];

									String[] newimages = newimage.split("/");
									String newlast = newimages[newimages.length - 1];
									if (!oldlast.equals(newlast)) {
										issetbanner = true;
									}
								} else {
									issetbanner = true;
								}
							}
							if (issetbanner) {
								// The new list is swapped in whole after the loop, so imgList is
								// never left half-filled.
								imgList = imgLists;
								setBannerData();
							}

						} else {
							LogMgr.i("banner_error", getResources().getString(R.string.get_banner_error));
						}
					} catch (Exception e) {
						LogMgr.i("banner_error", getResources().getString(R.string.get_banner_error));
					}
				}
				break;
			case 0x5501:
			case 0x5502:// banner图请求异常
				LogMgr.i("banner_error", getResources().getString(R.string.get_banner_error));
				break;
			case 0x8000: // 整理所有类别应用
				// Any home-list response hides the no-network panel, even one that fails to parse.
				fl_no_wifi.setVisibility(View.GONE);

				JSONObject obj = (JSONObject) msg.obj;
				if (obj != null) {
					// allData is replaced before parsing, but the adapter is updated only if rows
					// were built, so a bad response leaves the old rows on screen.
					allData = new ArrayList<Map<String, Object>>();
					try {
						// Rows are built only when the code field parses as false.
						boolean code = getParse().parseBool(obj.get("code"));
						if (!code) {
							JSONArray allArray = obj.getJSONArray("data");
							List<HomeEntity> allList = JsonUtils.getInstance(HomeEntity.class, allArray);
							if (allList != null && allList.size() > 0) {

								for (int i = 0; i < allList.size(); i++) {
									HomeEntity homeEntity = allList.get(i);
									String apps = getParse().isNull(homeEntity.getApps());
									// Entries whose apps text is two characters or fewer, such as
									// an empty array written as [], produce no row.
									if (apps.length() > 2) {
										// model_id 0 to 6 picks the section key all, k, a, z, h, s
										// or y. Any other id is dropped, and rows keep the
										// server's order.
										if (homeEntity.getModel_id() == 0) {
											JSONArray tArray = (JSONArray) homeEntity.getApps();
											List<GameDetailItem> tList = JsonUtils.getInstance(GameDetailItem.class, tArray);
											Map<String, Object> tmap = new HashMap<String, Object>();
											tmap.put("all", tList);
											tmap.put("tag", homeEntity.getCategory_id() + "");
											allData.add(tmap);
										} else if (homeEntity.getModel_id() == 1) {
											JSONArray kArray = (JSONArray) homeEntity.getApps();
											List<GameDetailItem> kList = JsonUtils.getInstance(GameDetailItem.class, kArray);
											Map<String, Object> kmap = new HashMap<String, Object>();
											kmap.put("k", kList);
											kmap.put("tag", homeEntity.getCategory_id() + "");
											allData.add(kmap);
										} else if (homeEntity.getModel_id() == 2) {
											JSONArray aArray = (JSONArray) homeEntity.getApps();
											List<GameDetailItem> aList = JsonUtils.getInstance(GameDetailItem.class, aArray);
											Map<String, Object> amap = new HashMap<String, Object>();
											amap.put("a", aList);
											amap.put("tag", homeEntity.getCategory_id() + "");
											allData.add(amap);
										} else if (homeEntity.getModel_id() == 3) {
											JSONArray zArray = (JSONArray) homeEntity.getApps();
											List<GameDetailItem> zList = JsonUtils.getInstance(GameDetailItem.class, zArray);
											Map<String, Object> zmap = new HashMap<String, Object>();
											zmap.put("z", zList);
											zmap.put("tag", homeEntity.getCategory_id() + "");
											allData.add(zmap);
										} else if (homeEntity.getModel_id() == 4) {
											JSONArray hArray = (JSONArray) homeEntity.getApps();
											List<GameDetailItem> hList = JsonUtils.getInstance(GameDetailItem.class, hArray);
											Map<String, Object> hmap = new HashMap<String, Object>();
											hmap.put("h", hList);
											hmap.put("tag", homeEntity.getCategory_id() + "");
											allData.add(hmap);
										} else if (homeEntity.getModel_id() == 5) {
											JSONArray sArray = (JSONArray) homeEntity.getApps();
											List<GameDetailItem> sList = JsonUtils.getInstance(GameDetailItem.class, sArray);
											Map<String, Object> smap = new HashMap<String, Object>();
											smap.put("s", sList);
											smap.put("tag", homeEntity.getCategory_id() + "");
											allData.add(smap);
										} else if (homeEntity.getModel_id() == 6) {
											JSONArray yArray = (JSONArray) homeEntity.getApps();
											List<GameDetailItem> yList = JsonUtils.getInstance(GameDetailItem.class, yArray);
											Map<String, Object> ymap = new HashMap<String, Object>();
											ymap.put("y", yList);
											ymap.put("tag", homeEntity.getCategory_id() + "");
											allData.add(ymap);
										}
									}
								}

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				if (allData != null && allData.size() > 0) {
					// Attaches the adapter the first time a non-empty result arrives, and
					// afterwards only swaps its data.
					if (mListView.getAdapter() == null) {
						if (mAdapter == null) {
							mAdapter = new PlvDesignerAdapter(allData, getApplicationContext(), imageLoader, options);
						} else {
							mAdapter.setData(allData);
						}
						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.setData(allData);
					}
				}
				// A result of 0 ends the pull animation as successful; the error cases below pass
				// 1.
				if (isRefresh) {
					mRefreshLayout.refreshFinish(0);
					isRefresh = false;
				}

				// Clears both the retry dialog and the initial overlay, whichever was showing.
				pd.dismiss();
				fl_loading.setVisibility(View.GONE);
				loading.hideLoading();
				break;
			case 0x9998: // 数据异常
				pd.dismiss();
				ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.dataerror));
				// Ends a pending pull refresh as failed; the no-network panel keeps its current
				// state here.
				if (isRefresh) {
					mRefreshLayout.refreshFinish(1);
					isRefresh = false;
				}

				fl_loading.setVisibility(View.GONE);
				loading.hideLoading();
				break;
			case 0x9999:
				pd.dismiss();
				// Shows the no-network panel, whose button retries the requests.
				fl_no_wifi.setVisibility(View.VISIBLE);
				ToastUtils.showToast(getApplicationContext(),
						getResources().getString(R.string.dialog_message_server_timedout));
				if (isRefresh) {
					mRefreshLayout.refreshFinish(1);
					isRefresh = false;
				}

				fl_loading.setVisibility(View.GONE);
				loading.hideLoading();
				break;
			default:
				break;
		}
	}

	public void setBannerData() {
		if (imgList != null && imgList.size() > 0) {
			// Indicator dots get 5 dp of spacing on each side; at a density of 2 that is 10 px.
			int indexXY = utils.dp2px(getApplicationContext(), 5f);
			mbv_banner.setIndexBackgroundColor(0).setTitleVisibility(View.GONE).setIndexGravity(Gravity.CENTER)
					.setIndexImageResource(R.drawable.feature_point, R.drawable.feature_point_cur)
					.setIndexSide(indexXY, indexXY);
			// Does nothing while imgList is empty, so the banner keeps its last images.
			mbv_banner.setData(imgList, getSupportFragmentManager());
		}

	}

	private void setAdapter(ArrayList<Map<String, Object>> list) {
		if (mListView.getAdapter() == null) {
			if (mAdapter == null) {
				mAdapter = new PlvDesignerAdapter(list, getApplicationContext(), imageLoader, options);
				// Unregistering first keeps the adapter from being registered twice.
				FileDownloader.unregisterDownloadStatusListener(mAdapter);
				FileDownloader.registerDownloadStatusListener(mAdapter);
			} else {
				mAdapter.setData(list);
			}
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setData(list);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open menu; otherwise TwoQuit decides on exit and the download
			// notification is cancelled. Back is always consumed, so super never sees it.
			if (getParse().parseBool(rl_menu.getTag())) {
				rl_menu.setTag(false);
				rl_menu.setVisibility(View.GONE);
			} else {

				if (twoQuit == null) {
					twoQuit = new TwoQuit();
				}

				twoQuit.exit(getApplicationContext());

				ShowDialog.getDialog().cancelDownNotification();// 断网取消下载更新dialog
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void networkstatue() {
		// The alert shows only when the launching Intent carries isAlive set to "noAlive".
		if ("noAlive".equals(getIntent().getStringExtra("isAlive"))) {
			new AlertDialog.Builder(main).setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.dialog_network_ing))
					.setPositiveButton(getString(R.string.dialog_sure), null).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tears down the shared TCP, UDP and scan singletons and listeners that this screen set
		// up.
		TCPAsyncTask.getAsyncTask().removeTcpListener(tcpResultCallback);
		// Clearing the language lets the next onResume record the locale again without treating it
		// as changed.
		MyApplication.nowlanguage = null;
		if (receiver != null) {
			GetBroadcast.unregisterReceiver(mContext);
		}

		// 下载接口
		FileDownloader.unregisterDownloadStatusListener(mAdapter);
		try {
			// Closing the scan service may throw; the failure is only logged, so the rest of the
			// cleanup still runs.
			ScanQRAsyncTask.getAsyncTask().closeService();
		} catch (Exception e) {
			Log.i("error", "closeservice_error");
		}
		UDPAsyncTask.getAsyncTask().closeAllSocket();
		TCPAsyncTask.getAsyncTask().close();
		UDPAsyncTask.getAsyncTask().clear();
		// 销毁下载提示
		ShowDialog.getDialog().cancelDownNotification();
		sdlistener.stopWatching();

	}

	/**
	 * Reports whether this app's process is listed at IMPORTANCE_FOREGROUND; a null process list
	 * counts as not in the foreground.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		boolean isOnForeground = false;

		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationInfo().processName;
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// getRunningAppProcesses can return null, which is treated as background.
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isOnForeground = true;
				break;
			}
		}

		return isOnForeground;
	}

	@Override
	protected void onStop() {

		super.onStop();
		if (mAdapter != null) {
			// The adapter stops receiving download updates while hidden; onResume registers it
			// again.
			FileDownloader.unregisterDownloadStatusListener(mAdapter);
		}

		// When the whole app leaves the foreground the TCP link is closed, and isCloseScan is
		// cleared so the next onResume tries an offline reconnect.
		if (!MyUtils.isAppOnForeground(mContext)) {
			TCPAsyncTask.getAsyncTask().close();
			MyApplication.isCloseScan = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.curActivity = "main";
		Locale locale = getResources().getConfiguration().locale; // 获取设置的配置信息
		// The locale's country name is the value compared. If it differs from the one recorded,
		// the app's launch Intent is started with CLEAR_TOP so screens are rebuilt in the new
		// language.
		String language = locale.getDisplayCountry(); // 获取国家
		if (MyApplication.nowlanguage == null) {
			MyApplication.nowlanguage = language;
		} else {
			if (!language.equals(MyApplication.nowlanguage)) {
				Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				MyApplication.nowlanguage = language;
			}
		}
		// 多语言判断结束

		if (!isfrist) {
			scanCallback();
			scanUtils.scanBool(iv_scan);
			if (mAdapter != null) {
				// Restores the download listener that onStop removed.
				FileDownloader.unregisterDownloadStatusListener(mAdapter);
				FileDownloader.registerDownloadStatusListener(mAdapter);
			}

			// 判断是否需要刷新
			if (MyApplication.refreshdata || MyApplication.isupdateInfo) {
				pd.setMessage(getResources().getString(R.string.refreshing));
				pd.setCanceledOnTouchOutside(false);
				pd.show();
				alllist = new ArrayList<View>();
				klist = new ArrayList<View>();
				alist = new ArrayList<View>();
				zlist = new ArrayList<View>();
				hlist = new ArrayList<View>();
				slist = new ArrayList<View>();
				ylist = new ArrayList<View>();
				MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();
				MyApplication.refreshdata = false;
				MyApplication.isupdateInfo = false;
				if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
					MyUtils.getInstance().getRobotFiles();
				} else {
					MyApplication.robotFiles.clear();
					isRefresh = true;
					getDataThread();
				}
			}

			// Attempts an offline scan reconnect unless scanning was marked closed.
			if (!MyApplication.isCloseScan) {
				ScanQRAsyncTask.getAsyncTask().offLineConnect(this);
			}
		}
		// Cleared at the end, so only the first resume skips the block above.
		isfrist = false;

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to the analytics agent.
		MobclickAgent.onPause(this);
	}

	/**
	 * 上拉刷新与下拉加载的监听
	 */

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		if (!isRefresh) {
			// Pulls are ignored while a reload is in flight. Otherwise the caches and download
			// records are reset and the list is reloaded from the robot or over HTTP, and the
			// banner is always requested again.
			alllist = new ArrayList<View>();
			klist = new ArrayList<View>();
			alist = new ArrayList<View>();
			zlist = new ArrayList<View>();
			hlist = new ArrayList<View>();
			slist = new ArrayList<View>();
			ylist = new ArrayList<View>();
			isRefresh = true;

			MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();
			if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
				MyUtils.getInstance().getRobotFiles();
			} else {
				getDataThread();
			}
			getBannerThread();
		}
	}

	/**
	 * No paging; initEvent also turns off the list's load-more flag.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	}

	/**
	 * Registered only on et_search, so v is that EditText; returning false lets the normal touch
	 * handling go on.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent arg1) {
		((EditText) v).setFocusable(true);
		((EditText) v).setFocusableInTouchMode(true);
		return false;
	}

	InputFilter emojiFilter = new InputFilter() {

		// Matches characters whose UTF-16 high surrogate is D83C or D83D, plus BMP symbols in the
		// 2600–27FF range.
		Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
				Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Only the inserted text is checked. If any part matches, the whole insertion is
			// dropped by returning "" with a toast, so pasting "hi☀" inserts nothing; returning
			// null keeps the input as typed.
			Matcher emojiMatcher = emoji.matcher(source);
			if (emojiMatcher.find()) {
				ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.input_text));
				return "";
			}
			return null;
		}
	};

	/**
	 * 设置状态栏为透明
	 */
	@SuppressLint("InlinedApi")
	private void setTranslucentStatus() {
		// The translucent status flag exists only from API 19; the tint manager is set up on every
		// version.
		if (Build.VERSION.SDK_INT >= 19) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.flags |= (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			win.setAttributes(winParams);
		}
		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(0);// 通知栏所需颜色

	}

	/**
	 * Builds the category dropdown. Index -1 adds the "whole" entry, tagged "-1" and shown as
	 * selected, so a list of three categories yields four entries.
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
			}
			tv_chooise.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Each pick restores the previous entry's colors and highlights the new one.
					// It then closes the dropdown and copies the label and tag into the selector
					// text, chooiseType and chooiseTypeID.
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

	// 设置软键盘隐藏
	private void setKeyBoadGone() {
		// Hides the soft keyboard of the search box's window.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}

	/**
	 * Shows the dialog and marks a refresh; with a robot connected the robot's files are
	 * requested, otherwise the home list is fetched.
	 */
	public void refresh() {
		pd.setMessage(getResources().getString(R.string.loading));
		pd.show();
		isRefresh = true;
		if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
			MyUtils.getInstance().getRobotFiles();
		} else {
			getDataThread();
		}
	}

	/**
	 * Row adapter for the home list. It reads rows from the base class's list and is registered
	 * with FileDownloader as a status listener, so download events reach it.
	 */
	class PlvDesignerAdapter extends MyBaseAdapter {
		public PlvDesignerAdapter(ArrayList<Map<String, Object>> list, Context context, ImageLoader imageLoader, DisplayImageOptions options) {
			super(list, context, imageLoader, options);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder;
			if (view == null) {
				view = getInflater.inflate(R.layout.item_gv_chanpin, null);
				holder = new ViewHolder();
				holder.rl_tolbar = (RelativeLayout) view.findViewById(R.id.rl_tolbar);
				holder.tv_title = (TextView) view.findViewById(com.dalmelia.apdemo.R.id.tv_title);
				holder.gv_content_view = (FixGridLayout) view.findViewById(R.id.gv_content_view);
				holder.tv_more = (TextView) view.findViewById(R.id.tv_more);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			initView(position, holder);
			return view;
		}

		private void initView(int position, ViewHolder holder) {
			List<GameDetailItem> gameList = null;
			// The section key sets the title and the "more" target. tv_title's tag keeps the
			// category id and tv_more's tag the section name, and both go to MoreActivity. A map
			// with no known key hides the title.
			Map<String, Object> map = getParse().parseMap(list.get(position));
			if (map != null) {
				String tag = getParse().isNull(map.get("tag"));
				if (map.containsKey("all")) {// all
					holder.tv_title.setText(getResources().getString(R.string.tongyong1));
					gameList = (List<GameDetailItem>) map.get("all");
					holder.tv_title.setTag(tag);
					holder.tv_more.setTag(getResources().getString(R.string.tongyong));
				} else if (map.containsKey("k")) {// ke
					holder.tv_title.setText(getResources().getString(R.string.ke1));
					gameList = (List<GameDetailItem>) map.get("k");
					holder.tv_title.setTag(tag);
					holder.tv_more.setTag(getResources().getString(R.string.ke));
				} else if (map.containsKey("a")) {// aokeliusi
					holder.tv_title.setText(getResources().getString(R.string.aokeliusi1));
					gameList = (List<GameDetailItem>) map.get("a");
					holder.tv_title.setTag(tag);
					holder.tv_more.setTag(getResources().getString(R.string.aokeliusi));
				} else if (map.containsKey("z")) {// zhumulangma
					holder.tv_title.setText(getResources().getString(R.string.zhumulangma1));
					gameList = (List<GameDetailItem>) map.get("z");
					holder.tv_title.setTag(tag);
					holder.tv_more.setTag(getResources().getString(R.string.zhumulangma));
				} else if (map.containsKey("h")) {// hongwan
					holder.tv_title.setText(getResources().getString(R.string.hongwan1));
					gameList = (List<GameDetailItem>) map.get("h");
					holder.tv_title.setTag(tag);
					holder.tv_more.setTag(getResources().getString(R.string.hongwan));
				} else if (map.containsKey("s")) {// boya
					holder.tv_title.setText(getResources().getString(R.string.boya1));
					gameList = (List<GameDetailItem>) map.get("s");
					holder.tv_title.setTag(tag);
					holder.tv_more.setTag(getResources().getString(R.string.boya));
				} else if (map.containsKey("y")) {// ya
					holder.tv_title.setText(getResources().getString(R.string.ya1));
					gameList = (List<GameDetailItem>) map.get("y");
					holder.tv_title.setTag(tag);
					holder.tv_more.setTag(getResources().getString(R.string.ya));
				} else {
					holder.tv_title.setVisibility(View.GONE);
				}
			}

			// The row's toolbar is shown only when the section has apps.
			if (gameList != null && gameList.size() > 0) {
				holder.rl_tolbar.setVisibility(View.VISIBLE);
			} else {
				holder.rl_tolbar.setVisibility(View.GONE);

			}

			// Cards from the previous binding are removed before the new ones are added.
			holder.gv_content_view.removeAllViews();
			{
				if (gameList != null && gameList.size() > 0) {
					int size = gameList.size();
					// At most four cards per row, so seven apps show four.
					if (size >= 4) {
						size = 4;
					}
					for (int i = 0; i < size; i++) {
						View view = null;
						if (map.containsKey("all")) {
							// Cached cards are reused only when the section's cache holds at least
							// as many as this row needs; otherwise new ones are inflated. With
							// four apps and four cached cards, indexes 0 to 3 are reused.
							if (alllist.size() >= size) {
								view = alllist.get(i);
							} else {
								view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_chanpin, null);
							}
						} else if (map.containsKey("k")) {
							if (klist.size() >= size) {
								view = klist.get(i);
							} else {
								view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_chanpin, null);
							}
						} else if (map.containsKey("a")) {
							if (alist.size() >= size) {
								view = alist.get(i);
							} else {
								view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_chanpin, null);
							}
						} else if (map.containsKey("z")) {
							if (zlist.size() >= size) {
								view = zlist.get(i);
							} else {
								view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_chanpin, null);
							}
						} else if (map.containsKey("h")) {
							if (hlist.size() >= size) {
								view = hlist.get(i);
							} else {
								view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_chanpin, null);
							}
						} else if (map.containsKey("s")) {
							if (slist.size() >= size) {
								view = slist.get(i);
							} else {
								view = LayoutInflater.from(mContext).inflate(R.layout.item_chanpin, null);
							}
						} else if (map.containsKey("y")) {
							if (ylist.size() >= size) {
								view = ylist.get(i);
							} else {
								view = LayoutInflater.from(mContext).inflate(R.layout.item_chanpin, null);
							}
						}
						LinearLayout ll_chanpin = (LinearLayout) view.findViewById(R.id.ll_chanpin);
						ImageView icon = (ImageView) view.findViewById(R.id.icon);
						TextView detail_appname = (TextView) view.findViewById(R.id.detail_appname);
						ImageView star01 = (ImageView) view.findViewById(R.id.star01);
						ImageView star02 = (ImageView) view.findViewById(R.id.star02);
						ImageView star03 = (ImageView) view.findViewById(R.id.star03);
						ImageView star04 = (ImageView) view.findViewById(R.id.star04);
						ImageView star05 = (ImageView) view.findViewById(R.id.star05);

						TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
						TextView tv_size = (TextView) view.findViewById(R.id.tv_size);
						TextView detail_download = (TextView) view.findViewById(R.id.detail_download);
						RelativeLayout rl_install = (RelativeLayout) view.findViewById(R.id.rl_install);
						ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb_down);

						TextView view1 = (TextView) view.findViewById(R.id.tv_update_cancel);
						TextView down_num = (TextView) view.findViewById(R.id.down_num);

						final GameDetailItem item = gameList.get(i);

						detail_appname.setText(getParse().isNull(item.getApp_name()));
						// The icon's tag keeps the last icon path, so a reused card reloads its
						// image only when the app changes.
						if (!getParse().isNull(item.getIcon_url()).equals(icon.getTag())) {
							imageLoader.displayImage("http://file.appshop.example:81/appstore/icon"
									+ getParse().isNull(item.getIcon_url()), icon, options2);
							icon.setTag(getParse().isNull(item.getIcon_url()));
						}

						String type = item.getInstall_position();
						// install_position "1" marks a robot app; any other value is shown as the
						// pad type.
						if (type.equals("1")) {
							tv_type.setText(" | " + getResources().getString(R.string.robot_type));
						} else {
							tv_type.setText(" | " + getResources().getString(R.string.pad_type));
						}
						tv_size.setText(getParse().isNull(item.getFile_size()));

						// For 1 to 5, the first starNum stars are filled and the rest shadowed;
						// values outside 0 to 5 change no star image.
						int starNum = getParse().parseInt(item.getStar());
						if (starNum == 0) {
							star01.setImageResource(R.drawable.star);
							star02.setImageResource(R.drawable.star);
							star03.setImageResource(R.drawable.star);
							star04.setImageResource(R.drawable.star);
							star05.setImageResource(R.drawable.star_shadow);
						} else if (starNum == 1) {
							star01.setImageResource(R.drawable.star);
							star02.setImageResource(R.drawable.star_shadow);
							star03.setImageResource(R.drawable.star_shadow);
							star04.setImageResource(R.drawable.star_shadow);
							star05.setImageResource(R.drawable.star_shadow);
						} else if (starNum == 2) {
							star01.setImageResource(R.drawable.star);
							star02.setImageResource(R.drawable.star);
							star03.setImageResource(R.drawable.star_shadow);
							star04.setImageResource(R.drawable.star_shadow);
							star05.setImageResource(R.drawable.star_shadow);
						} else if (starNum == 3) {
							star01.setImageResource(R.drawable.star);
							star02.setImageResource(R.drawable.star);
							star03.setImageResource(R.drawable.star);
							star04.setImageResource(R.drawable.star_shadow);
							star05.setImageResource(R.drawable.star_shadow);
						} else if (starNum == 4) {
							star01.setImageResource(R.drawable.star);
							star02.setImageResource(R.drawable.star);
							star03.setImageResource(R.drawable.star);
							star04.setImageResource(R.drawable.star);
							star05.setImageResource(R.drawable.star_shadow);
						} else if (starNum == 5) {
							star01.setImageResource(R.drawable.star);
							star02.setImageResource(R.drawable.star);
							star03.setImageResource(R.drawable.star);
							star04.setImageResource(R.drawable.star);
							star05.setImageResource(R.drawable.star);
						}

						// 对应的文件是否存在
						Map<String, String> statusMap = MyApplication.statusMaps;
						// Status text is looked up by app name; the "open" text gets the open
						// color, and any other text gets the install color.
						if (statusMap != null && statusMap.size() > 0) {
							String appstatus = getParse().isNull(statusMap.get(item.getApp_name()));
							if (appstatus.length() > 0) {
								detail_download.setText(appstatus);
								if (appstatus.equals(mContext.getString(R.string.open))) {
									detail_download.setTextColor(mContext.getResources().getColor(R.color.open));
								} else {
									detail_download.setTextColor(mContext.getResources().getColor(R.color.install));
								}
							}
						}

						// 对应的是否下载完成
						String apk_url = getParse().isNull(item.getApk_url());
						String[] apkNames;
						String apkName = "";
						if (apk_url.length() > 0) {
							apkNames = apk_url.split("/");
							if (apkNames.length == 4) {
								apkName = apkNames[3];
							}
						}

						if (MyApplication.mDownloadFileInfos != null && MyApplication.mDownloadFileInfos.size() > 0) {
							// A record with a matching file name sets the card's state and ends
							// the scan. For each record that does not match, the database's file
							// names for the package are checked against it, and with no names
							// recorded the card is shown as not downloaded.
							for (int j = 0; j < MyApplication.mDownloadFileInfos.size(); j++) {
								DownloadFileInfo downloadFileInfo = MyApplication.mDownloadFileInfos.get(j);
								if (downloadFileInfo.getFileName().equals(apkName)) {
									typeToStringUtils.setDownTxt(downloadFileInfo, detail_download, down_num, apk_url,
											item.getPackage_name(), item.getVersion(), pb, rl_install);
									break;
								} else {
									List<String> fileNames = DatabaseHelper.queryFileName(item.getPackage_name());
									if (fileNames != null && fileNames.size() > 0) {
										for (int s = 0; s < fileNames.size(); s++) {
											String fileNameA = fileNames.get(s);
											if (downloadFileInfo.getFileName().equals(fileNameA)) {
												typeToStringUtils.setDownTxt(downloadFileInfo, detail_download, down_num,
														fileNameA, item.getPackage_name(), item.getVersion(), pb,
														rl_install);
											}
										}
									} else {
										typeToStringUtils.noDownFile(detail_download, apk_url, item.getPackage_name(),
												item.getVersion(), rl_install, item.getApp_name());
									}
								}
							}
						} else {
							// With no download records the card simply offers download in blue.
							detail_download.setTextColor(context.getResources().getColor(R.color.blues));
							detail_download.setText(mContext.getString(R.string.download));
						}

						// Text shorter than two characters is replaced with the connecting label.
						if (getParse().isNull(detail_download.getText()).length() < 2) {
							detail_download.setText(mContext.getString(R.string.down_connecting));
						}
						if (getParse().isNull(detail_download.getText()).equals(context.getString(R.string.download))) {
							detail_download.setTextColor(context.getResources().getColor(R.color.blues));
						}

						ll_chanpin.setOnClickListener(new NodoubleClickListener() {

							@Override
							public void NodoubleClickListener(View arg0) {
								long currentTime = Calendar.getInstance().getTimeInMillis();
								// Within MIN_CLICK_DELAY_TIME only the first tap opens details;
								// taps at t and t+600 ms open one page.
								if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
									lastClickTime = currentTime;
									Intent chanpin = new Intent(getApplicationContext(), AppDetailsActivity.class);
									Bundle b = new Bundle();
									b.putSerializable("object", item);
									chanpin.putExtras(b);
									startActivity(chanpin);
								}
							}
						});

						rl_install.setOnClickListener(new NodoubleClickListener() {
							@Override
							public void NodoubleClickListener(View v) {
								// Asks for confirmation before deleting the app's downloaded file.
								View viewdialog = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
										.inflate(R.layout.dialog_double, null);
								final BaseDialog dialog = new BaseDialog(mContext);
								dialog.setContentView(viewdialog);
								dialog.show();
								WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
								params.width = mContext.getResources()
										.getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y910);
								params.height = mContext.getResources()
										.getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y480);
								dialog.getWindow().setAttributes(params);
								dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
								TextView tv_message = (TextView) viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);
								TextView tv_cancel = (TextView) viewdialog.findViewById(R.id.tv_cancel);
								TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
								tv_message.setText(mContext.getResources().getString(R.string.download_action_del_dialog_title));
								tv_submit.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										final String apkName = getParse().isNull(item.getApk_url());
										dialog.dismiss();
										pd.setMessage(context.getString(R.string.loading));
										pd.show();
										// The download is keyed by APKURL plus the full apk_url.
										// On success the card caches are reset, the row list is
										// redrawn, the database entry is removed, refreshdata is
										// set for the next resume, and the card and app status go
										// back to download.
										FileDownloader.delete(APKURL + apkName, true,
												new OnDeleteDownloadFileListener() {
													@Override
													public void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileInfo) {
													}

													@Override
													public void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileInfo) {
														alllist = new ArrayList<View>();
														klist = new ArrayList<View>();
														alist = new ArrayList<View>();
														zlist = new ArrayList<View>();
														hlist = new ArrayList<View>();
														slist = new ArrayList<View>();
														ylist = new ArrayList<View>();
														updateShow();
														DatabaseHelper.delete(downloadFileInfo.getFileName());
														MyApplication.refreshdata = true;
														rl_install.setVisibility(View.GONE);
														detail_download.setVisibility(View.VISIBLE);
														detail_download.setText(context.getString(R.string.download));
														pd.dismiss();
														if (MyApplication.statusMaps != null
																&& MyApplication.statusMaps.size() > 0) {
															String appnames = item.getApp_name();
															if (appnames != null) {
																MyApplication.statusMaps.put(appnames, "");
															}
														}
													}

													@Override
													public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo,
																						   DeleteDownloadFileFailReason failReason) {
														// A failed delete shows a toast and also writes the
														// failure text on the card's button.
														ToastUtils.showToast(context, context.getString(R.string.delno));
														detail_download.setText(context.getString(R.string.delno));
														pd.dismiss();
													}
												});

									}
								});
								tv_cancel.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
							}
						});

						detail_download.setOnClickListener(new NodoubleClickListener() {
							@Override
							public void NodoubleClickListener(View view) {
								// The download button's behavior is handled entirely by AppIntent.
								AppIntent.downClick(mContext, detail_download, null, item);
							}
						});

						// 设置GridView
						holder.gv_content_view.setmCellHeight(getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y280));
						// Cells are y280 high and half the screen wide; on a 1080 px screen each
						// cell is 540 px.
						holder.gv_content_view.setmCellWidth(width / 2);

						// A cached card may still sit in another row's grid, and Android's addView
						// throws IllegalStateException for a view that already has a parent, so it
						// is detached first.
						ViewGroup parent = (ViewGroup) view.getParent();
						if (parent != null) {
							parent.removeView(view);
						}
						holder.gv_content_view.addView(view);

						// Each section caches its first five cards; later ones are used once and
						// not kept.
						if (map.containsKey("all")) {
							if (alllist.size() < 5) {
								alllist.add(view);
							}
						} else if (map.containsKey("k")) {
							if (klist.size() < 5) {
								klist.add(view);
							}
						} else if (map.containsKey("a")) {
							if (alist.size() < 5) {
								alist.add(view);
							}
						} else if (map.containsKey("z")) {
							if (zlist.size() < 5) {
								zlist.add(view);
							}
						} else if (map.containsKey("h")) {
							if (hlist.size() < 5) {
								hlist.add(view);
							}
						} else if (map.containsKey("s")) {
							if (slist.size() < 5) {
								slist.add(view);
							}
						} else if (map.containsKey("y")) {
							if (ylist.size() < 5) {
								ylist.add(view);
							}
						}

					}
				}
			}
			holder.tv_more.setOnClickListener(new NodoubleClickListener() {

				@Override
				public void NodoubleClickListener(View arg0) {
					Intent apps = new Intent(getApplicationContext(), MoreActivity.class);
					Bundle b = new Bundle();
					// MoreActivity receives the section name as title and the category id as
					// urltype from the two tags set above.
					b.putSerializable("title", (Serializable) holder.tv_more.getTag());
					b.putSerializable("urltype", (Serializable) holder.tv_title.getTag());
					apps.putExtras(b);
					startActivity(apps);
				}
			});
		}

		/**
		 * Holds the row's toolbar, title, "more" link and card grid, so rebinding skips
		 * findViewById.
		 */
		class ViewHolder {
			RelativeLayout rl_tolbar;
			TextView tv_title, tv_more;
			FixGridLayout gv_content_view;
		}
	}

	@Override
	protected void onsuccess(int type, String string) {
		LogMgr.d("机器人连接状态获取成功:type:" + type + "  string:" + string);
		// 修改连接状态
		scanUtils.scanBool(iv_scan);
		alllist = new ArrayList<View>();
		klist = new ArrayList<View>();
		alist = new ArrayList<View>();
		zlist = new ArrayList<View>();
		hlist = new ArrayList<View>();
		slist = new ArrayList<View>();
		ylist = new ArrayList<View>();
		MyUtils.getInstance().getRobotFiles();
	}

	@Override
	protected void onfailure(int type, String string) {

	}

	@Override
	protected void ondiscontinue(int port) {
		LogMgr.d("机器人连接状态获取成功:type:" + port);
		// On disconnect the screen clears the robot's file list and reloads from HTTP, and
		// refreshdata makes the next resume reload as well.
		MyApplication.refreshdata = true;
		scanUtils.scanBool(iv_scan);
		alllist = new ArrayList<View>();
		klist = new ArrayList<View>();
		alist = new ArrayList<View>();
		zlist = new ArrayList<View>();
		hlist = new ArrayList<View>();
		slist = new ArrayList<View>();
		ylist = new ArrayList<View>();

		MyApplication.robotFiles.clear();
		getDataThread();

	}

	@Override
	public void onSuccessCallback(String result) {
		Log.e("checkupdate", "版本更新xxxxx:" + result);
		// Posts the result to mHandler, which builds the dialog on the thread that created the
		// activity.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = result;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onFailCallback(String result) {

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					final String result = msg.obj.toString();
					// 创建View
					View viewdialog = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.comment_dialog, null);
					// 创建弹框
					final BaseDialog dialog3 = new BaseDialog(context);
					dialog3.setContentView(viewdialog);
					// 显示弹框
					dialog3.show();// 创建一个卡片窗口布局参数
					WindowManager.LayoutParams params = dialog3.getWindow().getAttributes();
					/** 宽度赋值 */
					params.width = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y910);
					/** 高度赋值 */
					params.height = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y480);
					/** 应用设置窗口布局参数 */
					dialog3.getWindow().setAttributes(params);
					/** 背景图片设置透明 */
					dialog3.getWindow().setBackgroundDrawable(new BitmapDrawable());
					// 创建控件
					TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
					TextView tv_message = (TextView) viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);
					tv_message.setText(context.getResources().getString(R.string.resume_sure) + ":"
							+ result);
					/** 设置提交按钮点击监听事件 */
					tv_submit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 关闭弹框
							dialog3.dismiss();
							// the installer opens on the downloaded package
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.parse("file://" + result), "application/vnd.android.package-archive");
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(install);
						}
					});
					break;
			}
		}
	};
	/**
	 * Only packets whose bytes 5 and 6 hold these two fixed values are read. Their payload is
	 * decoded as UTF-8 JSON, and a non-empty applist resets the caches and requests the robot
	 * files again. A missing applist makes optJSONArray return null, and the resulting exception
	 * is caught and printed.
	 */
	private TCPResultCallback tcpResultCallback = new TCPResultCallback() {
		@Override
		public void onSuccess(byte[] data) {
			LogMgr.d(">>>> TCPResultCallback onSuccess:" + Utils.bytesToString(data, data.length));
			if (data[5] == (byte) 0xA3 && data[6] == (byte) 0x02) {
				byte[] cs = DataProcess.getData(data);
				try {
					String s = new String(cs, "UTF-8");
					LogMgr.d("data:" + s);
					JSONObject jsonObject = new JSONObject(s);
					JSONArray applist = jsonObject.optJSONArray("applist");
					if (applist.length() > 0) {
						alllist = new ArrayList<View>();
						klist = new ArrayList<View>();
						alist = new ArrayList<View>();
						zlist = new ArrayList<View>();
						hlist = new ArrayList<View>();
						slist = new ArrayList<View>();
						ylist = new ArrayList<View>();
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
			// Failures are only logged; the screen state is left unchanged.
			LogMgr.d(">>>> TCPResultCallback onFailure data:" + data);
		}
	};

}

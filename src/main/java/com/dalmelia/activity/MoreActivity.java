/*
 * Shows a paged, pull-to-refresh list of store apps for one category and one install-position
 * filter, and marks each row with its download or install state. init reads the title and category
 * from the launching intent, initView and initEvent bind the views, and getData builds the two
 * filter popups and starts the first request. getDataThread posts the request, and the reply comes
 * back to handlerMessage, which replaces or extends allData depending on isLoadMore and the page
 * counter pos. Refresh, load-more, filter picks, the retry button and connection callbacks all
 * reset or advance pos before calling getDataThread again. When the keep-alive TCP connection is
 * up, some of these paths call getRobotFiles instead of fetching the list.
 */
package com.dalmelia.activity;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.dalmelia.other.LoadingView;
import com.dalmelia.other.SystemStatusManager;
import com.dalmelia.push.PullToRefreshLayout;
import com.dalmelia.push.PullableListView;
import com.dalmelia.scan.ScanUtils;
import com.dalmelia.thread.PostDataThread;
import com.dalmelia.utils.JsonUtils;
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

/**
 * Serves as the click listener for its own views, and as the pull-down and pull-up listener of
 * mRefreshLayout.
 */
public class MoreActivity extends MyBaseFragmentActivity implements PullToRefreshLayout.OnRefreshListener,Contants {
	
	/**
	 * Used in milliseconds, both as the throttle window and as the delay before a throttled fetch
	 * is tried again.
	 */
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	
	private FrameLayout fl_loading;
	
	private PullableListView mListView;
	
	private PullToRefreshLayout mRefreshLayout;
	
	private PlvDesignerAdapter mAdapter;
	
	private ImageView iv_back;
	
	/**
	 * Assigned to the instance being created in init, so it refers to the most recently created
	 * screen.
	 */
	public static MoreActivity more;
	
	/**
	 * Rows that back the adapter; each map holds one GameDetailItem under the key "appmap", the
	 * key that initView reads back.
	 */
	private ArrayList<Map<String,Object>> allData;
	
	private TextView tv_title;
	
	private LoadingView loading;
	
	private ImageView iv_scan;
	
	private LinearLayout ll_scan;
	
	/**
	 * Set when a reply should end the pull-down state; handlerMessage calls refreshFinish and
	 * clears the flag and MyApplication.isRefrshing.
	 */
	private boolean isRefresh;
	
	/**
	 * When true, handlerMessage appends the page instead of clearing the list, and a failed
	 * request steps pos back.
	 */
	private boolean isLoadMore = false;
	
	private FrameLayout fl_no_wifi;
	
	private TextView tv_chooise_robot_type;
	
	private TextView tv_chooise_type;
	
	private RelativeLayout no_wifi_btn;
	
	private ScanUtils scanUtils;
	
	/**
	 * Starts from the intent's "urltype" extra and is replaced by the category id of a chip picked
	 * in setMessageUI.
	 */
	private String urltype;	//category_id
	
	private String title;	//title
	
	private DisplayImageOptions options2;
	
	private int pos = 1;
	
	/**
	 * Modal loading dialog shown by filter changes, the retry button and refresh(); handlerMessage
	 * dismisses it whatever message arrives.
	 */
	private ProgressDialog pd;
	
	private LinearLayout ll_design_tab;
	
	private FrameLayout fr_chooise_robot;
	private LinearLayout ll_chooise_robot;
	/**
	 * The category chip drawn as selected; picking another chip first restores this one to the
	 * unselected style.
	 */
	private TextView tv_chooise_now;
	
	private FrameLayout fr_chooise_yy;
	private LinearLayout ll_chooise_yy;
	/**
	 * The install-type chip drawn as selected, handled the same way as tv_chooise_now.
	 */
	private TextView tv_chooise_now_yy;
	
	/**
	 * Sent as install_position and set to APP_TYPE_ALL, APP_TYPE_PAD or APP_TYPE_ROBOT; comparing
	 * against it avoids refetching when the same type is picked again.
	 */
	private String appType;
	private TypeToStringUtils typeToStringUtils;
	/**
	 * Shared by the getDataThread throttle and the row-tap throttle, so each one also delays the
	 * other.
	 */
	private long lastClickTime = 0;
	private TextView tv_whole;
	private TextView tv_pad;
	private TextView tv_robot;
	private Context mContext;
	
	private int width;
	/**
	 * Lets the first onResume after creation skip the rescan and reload steps.
	 */
	private boolean isfrist = true;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setTranslucentStatus();
		setContentView(R.layout.activity_more_app);
		MyApplication.NOW_ACTIVITY="moreActivity";
		mContext=this;
		typeToStringUtils = new TypeToStringUtils(mContext);
		width = getWindowManager().getDefaultDisplay().getWidth();
		pd = new ProgressDialog(this);
		// urltype is later compared with equals, so both values depend on isNull returning a
		// non-null string.
		title = getParse().isNull( getIntent().getSerializableExtra("title"));
		urltype = getParse().isNull( getIntent().getSerializableExtra("urltype"));
		
		more = this;
		scanUtils = new ScanUtils(mContext);
		// Icon options for list rows: a placeholder while an image loads, when the URL is empty
		// and when loading fails, plus memory and disk caching; RGB_565 uses 2 bytes per pixel
		// instead of the 4 of ARGB_8888.
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.waitnet)
		.showImageForEmptyUri(R.drawable.waitnet)
		.showImageOnFail(R.drawable.waitnet)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		isfrist = true;
	}
	
	@Override
	protected void initView() {
		// handlerMessage and refert also recreate this list if it is null, so the adapter always
		// receives a non-null list.
		allData =new ArrayList<Map<String,Object>>();
		
		mListView = (PullableListView) findViewById(R.id.content_view);
		mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(com.dalmelia.apdemo.R.id.tv_title);
		ll_scan = (LinearLayout) findViewById(R.id.ll_scan);
		iv_scan = (ImageView) findViewById(R.id.iv_scan);
		loading  = (LoadingView) findViewById(R.id.loading);
		fl_no_wifi  = (FrameLayout) findViewById(R.id.fl_no_wifi);
		no_wifi_btn  = (RelativeLayout) findViewById(R.id.no_wifi_btn);
		fl_loading  = (FrameLayout) findViewById(R.id.fl_loading);
		ll_design_tab  = (LinearLayout) findViewById(R.id.ll_design_tab);
		tv_whole  = (TextView) findViewById(R.id.tv_whole);
		tv_pad  = (TextView) findViewById(R.id.tv_pad);
		tv_robot  = (TextView) findViewById(R.id.tv_robot);
		tv_chooise_robot_type  = (TextView) findViewById(R.id.tv_chooise_robot_type);
		
		tv_chooise_type  = (TextView) findViewById(R.id.tv_chooise_type);
		
		fr_chooise_robot  = (FrameLayout) findViewById(R.id.fr_chooise_robot);
		ll_chooise_robot  = (LinearLayout) findViewById(R.id.ll_chooise_robot);
		fr_chooise_yy  = (FrameLayout) findViewById(R.id.fr_chooise_yy);
		ll_chooise_yy  = (LinearLayout) findViewById(R.id.ll_chooise_yy);
	}
	
	@Override
	protected void setViewData() {
		scanUtils.scanBool(iv_scan);
		// Set so the first reply also takes the refresh-finish branch in handlerMessage and clears
		// MyApplication.isRefrshing.
		isRefresh = true;
		mListView.setDividerHeight(1);
		
		// setMessageUI highlights the chip whose name equals this text, so a category chip starts
		// selected only when the intent title matches a category name.
		tv_chooise_robot_type.setText(title);
		appType = APP_TYPE_ALL;
	}

	@Override
	protected void initEvent() {
		mRefreshLayout.setOnRefreshListener(this);
		// Registering fl_no_wifi and fl_loading makes those overlays clickable. onClick has no
		// case for them or for the three tab texts, so their taps stop there and do not reach the
		// views underneath.
		iv_back.setOnClickListener(this);
		ll_scan.setOnClickListener(this);
		fl_no_wifi.setOnClickListener(this);
		fl_loading.setOnClickListener(this);
		no_wifi_btn.setOnClickListener(this);
		tv_whole.setOnClickListener(this);
		tv_pad.setOnClickListener(this);
		tv_robot.setOnClickListener(this);
		
		tv_chooise_robot_type.setOnClickListener(this);
		tv_chooise_type.setOnClickListener(this);
		fr_chooise_robot.setOnClickListener(this);
		fr_chooise_yy.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		// The loading overlay stays visible until handlerMessage hides it at the end of whatever
		// message arrives.
		fl_loading.setVisibility(View.VISIBLE);
		loading.showLoading();
		// Category chips come only from the cached MyApplication.typelist; when that list is null
		// or empty, the category popup stays empty.
		if(MyApplication.typelist!=null&&MyApplication.typelist.size()>0){
			setMessageUI(MyApplication.typelist);
		}
		// setTypeUI turns each label back into an APP_TYPE_* value by comparing it with these same
		// three string resources, so the labels and that comparison have to use the same strings.
		List<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.whole));
		list.add(getResources().getString(R.string.pad_type));
		list.add(getResources().getString(R.string.robot_type));
		setTypeUI(list);
		
		MyUtils.getInstance().getRobotFiles();
		getDataThread();
		scanCallback();
		// Paired with removeTcpListener in onDestroy.
		TCPAsyncTask.getAsyncTask().addTcpListener(tcpResultCallback);
	}

	/**
	 * 获取数据封装
	 */
	public void getDataThread(){
		LogMgr.d("quhw:获取数据");
			long nowTime = Calendar.getInstance().getTimeInMillis();
			// A call less than MIN_CLICK_DELAY_TIME (1000 ms) after the previous accepted call or
			// row click is sent once that delay has passed, with the page and filter then set.
			if (nowTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
				lastClickTime = nowTime;
				// page_num is the page size; together with page it selects which block of results
				// comes back.
				Map<String, String> mapPost = new HashMap<String, String>();
				mapPost.put("page_num", "10");
				mapPost.put("use_system", "1");
				mapPost.put("category_id", urltype);
				mapPost.put("install_position", appType);
				// pos is the 1-based page number; onLoadMore bumps it, a failed load-more steps it
				// back and every refresh or other error path resets it to 1. With page_num 10, pos 3
				// asks for items 21 to 30.
				mapPost.put("page", new StringBuilder(String.valueOf(pos)).toString());
				String url = "http://admin.appmarket.example:81/api/appstore/apps/search";
				// Created once and then reused, so every request from this screen replies through
				// the same handler.
				if (handler == null) {
					handler = new BaseFragmentActivity.MyHandler(this);
				}
				// Results come back through handler as message 0x8000 on success and 0x9999 on
				// failure; handlerMessage also handles 0x9998 with a data-error toast. These
				// constants must match the cases there.
				PostDataThread postDataThread = new PostDataThread(mContext,
						url,mapPost, handler,
						0x8000,0x9999);
				postDataThread.start();
			} else {
				// Each throttled call is retried later, not dropped. For example, calls at 0, 200
				// and 400 ms send at 0; the retries fire at 1200 (sent, lastClickTime becomes
				// 1200) and 1400 (too soon, retried at 2400 and sent then). Every call therefore
				// sends one request, at least 1 s apart.
				new Handler(Looper.getMainLooper()).postDelayed(this::getDataThread, MIN_CLICK_DELAY_TIME);
			}
		}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_scan:
			// When the connection is up, the tap closes the scan and sets isRefresh, so the next
			// list reply takes the refresh-finish branch; otherwise it starts a scan.
			boolean connect = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
			if(connect){
				ScanUtils scanUtils = new ScanUtils(mContext);
				scanUtils.scanClose(iv_scan,"moreactivity");
				isRefresh = true;
			}else{
				ScanUtils scanUtils = new ScanUtils(mContext);
				scanUtils.scanStart();
			}
			break;
		// The popup frame's tag records whether it is open. Taps are ignored while
		// MyApplication.isRefrshing is true, so the filter cannot change during a load.
		case R.id.tv_chooise_robot_type: {
			if (!MyApplication.isRefrshing) {
				Boolean view = getParse().parseBool(fr_chooise_robot.getTag());
				if (!view) {
					fr_chooise_robot.setVisibility(View.VISIBLE);
					fr_chooise_robot.setTag(true);
				} else {
					fr_chooise_robot.setVisibility(View.GONE);
					fr_chooise_robot.setTag(false);
				}
			}
			break;
		}
		case R.id.tv_chooise_type: {
			if (!MyApplication.isRefrshing) {
				Boolean view = getParse().parseBool(fr_chooise_yy.getTag());
				if (!view) {
					fr_chooise_yy.setVisibility(View.VISIBLE);
					fr_chooise_yy.setTag(true);
				} else {
					fr_chooise_yy.setVisibility(View.GONE);
					fr_chooise_yy.setTag(false);
				}
			}
			break;
		}
		// A tap on the frame itself, outside the chips, which have their own listeners, closes the
		// popup and resets its open flag.
		case R.id.fr_chooise_robot:
			fr_chooise_robot.setVisibility(View.GONE);
			fr_chooise_robot.setTag(false);
			break;
		case R.id.fr_chooise_yy:
			fr_chooise_yy.setVisibility(View.GONE);
			fr_chooise_yy.setTag(false);
			break;
		case R.id.no_wifi_btn:
			// Retry from the no-network overlay: it always reloads from page 1 as a refresh, and
			// the dialog is dismissed when the reply reaches handlerMessage.
			Animation anim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.my_scale_10_8);
			v.startAnimation(anim);
			pd.setMessage(mContext.getString(R.string.loading));
			pd.show();
			pos = 1;
			isRefresh = true;
			getDataThread();	
			break;
		}
	}
	
	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case 0x8000:
			fl_no_wifi.setVisibility(View.GONE);
			JSONObject obj = (JSONObject) msg.obj;
			if (obj != null) {
				try {
					// Rows are read only when "code" parses as false; any other value leaves
					// allData as it was, but the adapter and finish steps below still run.
					boolean code = getParse().parseBool(obj.get("code"));
					if (!code) {
						if (allData==null) {
							allData =new ArrayList<Map<String,Object>>();
						}
						// A refresh or first load replaces the list and a load-more appends to it;
						// the choice depends only on isLoadMore, not on isRefresh.
						if (!isLoadMore) {
							LogMgr.d("quhw:isLoadMore为false,数据清空");
							allData.clear();
						}
						Class<GameDetailItem> c=GameDetailItem.class;
						// The items sit under data.data_list; each one becomes a GameDetailItem
						// wrapped in a map under "appmap".
						JSONArray array = obj.getJSONObject("data").getJSONArray("data_list");
						List<GameDetailItem> appList = JsonUtils.getInstance(c, array);
						if (appList!=null&&appList.size()>0) {
							for (int i = 0; i < appList.size(); i++) {
								Map<String,Object> appmap = new HashMap<String,Object>();
								appmap.put("appmap", appList.get(i));
								allData.add(appmap);
							}
						}else {
							// pos is not stepped back after an empty page. If page 4 comes back
							// empty, pos stays 4 and the next load-more asks for page 5.
							if (isLoadMore) {
								ToastUtils.showToast(mContext, getResources().getString(R.string.no_more_data));
							}
						}
					}
				} catch (Exception e) {
					// A malformed body is only logged; the adapter and finish steps below still
					// run, so the spinners stop.
					e.printStackTrace();
				}
					// After refert() has set the adapter to null, an empty result leaves the list
					// view blank.
					if (allData!=null&&allData.size()>0) {
						if (mListView.getAdapter()==null) {
							// The adapter is created and registered for download status events
							// only once, and unregistered in onDestroy; after refert, the same
							// instance is reattached with the new data.
							if (mAdapter==null) {
								mAdapter=new PlvDesignerAdapter(allData, getApplicationContext(), imageLoader, options);
								FileDownloader.registerDownloadStatusListener(mAdapter);
							}else {
								mAdapter.setData(allData);
							}
							mListView.setAdapter(mAdapter);
						}else {
							mAdapter.setData(allData);
						}
					} else if (mAdapter != null) {
						mAdapter.setData(allData);
					}
				if (isRefresh) {
					LogMgr.d("quhw:isRefresh");
					mRefreshLayout.refreshFinish(0);
					isRefresh = false;
					MyApplication.isRefrshing = false;
				}
				if (isLoadMore) {
					LogMgr.d("quhw:isLoadMore");
					mRefreshLayout.loadmoreFinish(0);
					isLoadMore = false;
					MyApplication.isRefrshing = false;
				}
			}
			break;
		case 0x9998:
			// A failed load-more steps back to the last page shown, so the next load-more asks for
			// the failed page again; any other failure drops paging back to the first page.
			pos = isLoadMore ? pos - 1 : 1;
			utils.showToast(getApplicationContext(),getResources().getString(R.string.dataerror));
			if (isRefresh) {
				mRefreshLayout.refreshFinish(1);
				isRefresh = false;
				MyApplication.isRefrshing = false;
			}
			if (isLoadMore) {
				mRefreshLayout.loadmoreFinish(1);
				isLoadMore = false;
				MyApplication.isRefrshing = false;
			}
			break;
		case 0x9999:
			pos = isLoadMore ? pos - 1 : 1;
			// The overlay's retry button resets to page 1 and fetches again.
			fl_no_wifi.setVisibility(View.VISIBLE);
			utils.showToast(getApplicationContext(),getResources().getString(R.string.dialog_message_server_timedout));
			if (isRefresh) {
				mRefreshLayout.refreshFinish(1);
				isRefresh = false;
				MyApplication.isRefrshing = false;
			}
			if (isLoadMore) {
				mRefreshLayout.loadmoreFinish(1);
				isLoadMore = false;
				MyApplication.isRefrshing = false;
			}
			break;
		}
		// These cleanup steps run for every message code, including codes not handled above.
		fl_loading.setVisibility(View.GONE);
		loading.hideLoading();
		pd.dismiss();
	}
	
	/**
	 * 判断是否安装
	 */
	public boolean apkisinstall(String apkNamess) {
		// Looks up the stored ApkStatus for the given APK name. The result is true only when such
		// a record exists and its package is installed; a null or empty name gives false.
		boolean isinstall = false;
		if (apkNamess != null && apkNamess.length() > 0) {
			String apkName = apkNamess;
			ApkStatus apkStatus = DatabaseHelper.query(apkName);
			if( apkStatus != null){
				isinstall = isAppInstalled(apkStatus.getPackageName());			
			}
		}
		return isinstall;
	}
	 private boolean isAppInstalled(String uri) {
        // getPackageInfo throws NameNotFoundException when the package is missing; catching
        // Exception turns any failure into false.
        boolean installed = false;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e) {
        	Log.i("error", "MoreActivity_618");
            installed = false;
        }
        return installed;
    }
 
  
	 @Override
	protected void onResume() {
		 super.onResume();
		 MyApplication.curActivity = "more";
		 LogMgr.d("quhw:onresume");
		 // getDisplayCountry is localised into the current language, so changing the language
		 // alone changes this string. When it differs from the stored value, the app's launch
		 // activity is started with CLEAR_TOP; the first resume only records the value.
		 Locale locale=getResources().getConfiguration().locale; 
			String language = locale.getDisplayCountry();
			if(MyApplication.nowlanguage==null){
				MyApplication.nowlanguage = language;
			}else {
				if(!language.equals(MyApplication.nowlanguage)){
					Intent intent = getPackageManager()   
		            .getLaunchIntentForPackage(getPackageName());   
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
					startActivity(intent);
					MyApplication.nowlanguage = language;
				}
			}
		 MobclickAgent.onResume(this);
		 // The later resumes rescan, reconnect offline mode unless the scan was closed, and
		 // refresh the download snapshot the rows compare against.
		 if (isfrist) {
			isfrist = false;
		} else{
			scanCallback();
			scanUtils.scanBool(iv_scan);
			if(!MyApplication.isCloseScan){
				ScanQRAsyncTask.getAsyncTask().offLineConnect(this);
			}
			// 更新下载列表信息
			if (MyApplication.isupdateInfo) {
				MyApplication.mDownloadFileInfos = FileDownloader
						.getDownloadFiles();
				boolean connect = TCPAsyncTask.getAsyncTask()
						.getKeepLiveConnetState();
				// When the connection is down, the cached robot files are cleared and the list is
				// fetched again; pos is left as it was here.
				if (connect) {
					MyUtils.getInstance().getRobotFiles();
				} else {
					MyApplication.robotFiles.clear();
					isRefresh = true;

					getDataThread();
				}
			}
		}
	}
	 
		@Override
		protected void onPause() {
			super.onPause();
			// Pairs with MobclickAgent.onResume so the analytics session is bracketed by the
			// activity's visible time.
			MobclickAgent.onPause(this);
		}
	 
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		isRefresh = true;
		// The rows' download states are read from this snapshot, so it is taken before the data
		// reloads.
		MyApplication.mDownloadFileInfos = FileDownloader
				.getDownloadFiles();
		pos = 1;
		boolean connect = TCPAsyncTask.getAsyncTask()
				.getKeepLiveConnetState();
		// While connected, only getRobotFiles is called; this method sends no list request in that
		// case.
		if(connect){
			MyUtils.getInstance().getRobotFiles();
		}else{
			getDataThread();
		}
	}
	
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The page is advanced before the request. If the fetch fails, the error path steps pos
		// back.
		pos ++;
		// Makes handlerMessage append the reply and call loadmoreFinish.
		isLoadMore = true;
		boolean connect = TCPAsyncTask.getAsyncTask()
				.getKeepLiveConnetState();
		if(connect){
			MyUtils.getInstance().getRobotFiles();
		}else{
			getDataThread();
		}
	}
	
	/**
	 * 应用列表适配器
	 */
	
	class PlvDesignerAdapter extends MyBaseAdapter{

		/**
		 * Rows draw icons with the activity's options2, not with the options passed in here.
		 */
		public PlvDesignerAdapter(ArrayList<Map<String, Object>> list,
				Context context, ImageLoader mimageloader,
				DisplayImageOptions options) {
			super(list, context, mimageloader, options);
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View layout, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
			// is first inflated. Inflating with a null parent means the XML root's layout
			// parameters are not applied.
			if (layout==null) {
				layout = getInflater.inflate(R.layout.item_app, null);
				holder = new ViewHolder();
				holder.rl_app=(RelativeLayout) layout.findViewById(R.id.rl_app);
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
				holder.tv_cancel = (TextView)layout.findViewById(R.id.tv_update_cancel);
				holder.down_num = (TextView) layout.findViewById(R.id.down_num);
				holder.ll_download = (LinearLayout) layout.findViewById(R.id.ll_download);
				layout.setTag(holder);
			}else {
				holder = (ViewHolder) layout.getTag();
			}
			// All binding happens in initView, both for new rows and for recycled ones.
			initView(position, holder, layout);
			return layout;
		}
		
		/**
		 * Caches a row's child views; rl_instll is the area whose tap goes to CancelDown.
		 */
		class ViewHolder{
			 RelativeLayout rl_app;
			 ImageView cv_icon;
			 TextView detail_appname;
			 TextView tv_type;
			 TextView tv_style;
			 TextView tv_download;
			 TextView tv_size;
			 TextView detail_download;
			 TextView detail_pingfen;
			 ProgressBar pb;
			 TextView tv_cancel;
			 TextView down_num;
			 LinearLayout ll_download;
			 RelativeLayout rl_instll;
			 
		}

		private void initView(final int position,final ViewHolder holder,final View layout) {
			// Skips binding when the position is past the end of the list, for example after the
			// list has been cleared.
			if(list.size()-1< position){
				return ;
			}
			final GameDetailItem item = (GameDetailItem)list.get(position).get("appmap");
			// The icon view's tag holds the icon path last loaded into it, so a recycled row
			// already showing the same icon is not reloaded.
			if (!getParse().isNull(item.getIcon_url()).equals(holder.cv_icon.getTag())) {
				imageLoader
				.displayImage("http://file.appmarket.example:81/appstore/icon"+getParse().isNull(item.getIcon_url()) ,
						holder.cv_icon, options2);
				holder.cv_icon.setTag(getParse().isNull(item.getIcon_url()));
			}
			int downcount = item.getDown_count();
			holder.tv_download.setText(new StringBuilder(String.valueOf(downcount)).toString());
			holder.detail_appname.setText(getParse().isNull(item.getApp_name()));
			holder.tv_type.setText(getParse().isNull(item.getCategory_name()));
			holder.tv_size.setText(getParse().isNull(item.getFile_size()));
			String type = item.getInstall_position();
			// An install_position of "1" is labelled robot, and any other value is labelled pad.
			if (type.equals("1")) {
				holder.tv_style.setText(" | "+getResources().getString(R.string.robot_type));
			}else {
				holder.tv_style.setText(" | "+getResources().getString(R.string.pad_type));
			}
			int star = getParse().parseInt(item.getStar());
			// A rating that parses to 0 is shown as 4.
			if (star == 0) {
				star = 4;
			}
			holder.detail_pingfen.setText(new StringBuilder(getResources().getString(R.string.rating)).append(star).toString());	
	
			holder.rl_app.setOnClickListener(new NodoubleClickListener() {
				
				@Override
				public void NodoubleClickListener(View v) {
					long nowTime = Calendar.getInstance().getTimeInMillis();
					// The same lastClickTime also throttles getDataThread. For example, a fetch
					// sent at time 0 makes a row tap at 600 ms do nothing, and a row tap delays
					// any fetch within the next second.
					if (nowTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
						lastClickTime = nowTime;
						Intent chanpin = new Intent(getApplicationContext(), AppDetailsActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("object", item);
						chanpin.putExtras(b);
						startActivity(chanpin);
					}
					
				}
			});

			Map<String, String> statusMap = MyApplication.statusMaps;
			// The status text comes from a shared map keyed by app name: the "open" string is
			// drawn in the open colour and any other non-empty status in the install colour.
			if (statusMap != null && statusMap.size() > 0) {
				String appstatus = getParse().isNull(statusMap.get(item.getApp_name()));
				if (appstatus.length() > 0) {
					holder.detail_download.setText(appstatus);
					if(appstatus.equals(mContext.getString(R.string.open))){
						holder.detail_download.setTextColor(mContext.getResources().getColor(R.color.open));
					}else {
						holder.detail_download.setTextColor(mContext.getResources().getColor(R.color.install));
					}
				}
			}

			String apk_url = getParse().isNull(item.getApk_url());
			// The file name is the fourth part of apk_url split on "/". For example, "a/b/c/x.apk"
			// and "/a/b/x.apk" both give four parts and so "x.apk". Any other number of parts
			// leaves the name empty, so no file-name match can happen.
			String apkName = "";
			if (apk_url.length() > 0) {
				String[] apkNames = apk_url.split("/");
				if (apkNames.length == 4) {
					apkName = apkNames[3];
				}
			}
			if (MyApplication.mDownloadFileInfos != null &&
					MyApplication.mDownloadFileInfos.size() > 0) {//在线下载

				// Each download entry whose name differs runs the package-name lookup. The row
				// text ends up as set by the first exact match, which stops the loop, or otherwise
				// by the lookup for the last entry.
				for (int j = 0; j < MyApplication.mDownloadFileInfos.size(); j++) {
					final DownloadFileInfo downloadFileInfo = MyApplication.mDownloadFileInfos
							.get(j);
					if (downloadFileInfo.getFileName().equals(apkName)) {
						typeToStringUtils.setDownTxt(downloadFileInfo,holder.detail_download,holder.down_num,apk_url,item.getPackage_name(),item.getVersion(),holder.pb,holder.rl_instll);
						break;
					// 查询离线下载的数据，根据包名查找
					}else{
						List<String> fileNames = DatabaseHelper.queryFileName(item.getPackage_name());
						if (fileNames!=null&&fileNames.size()>0) {
								for (int m = 0; m < fileNames.size(); m++) {
									String fileNameA = fileNames.get(m);
									if (downloadFileInfo.getFileName().equals(fileNameA)){
										typeToStringUtils.setDownTxt(downloadFileInfo,holder.detail_download,holder.down_num,fileNameA,item.getPackage_name(),item.getVersion(),holder.pb,holder.rl_instll);
									}
								}
						}else{
							typeToStringUtils.noDownFile(holder.detail_download, apk_url, item.getPackage_name(), item.getVersion(),holder.rl_instll,item.getApp_name());
						}
						
					}
					
				}
			}else{//未下载
				// When no downloads are recorded at all, the row shows the plain download label.
				holder.detail_download.setText(mContext.getString(R.string.download));
				holder.detail_download.setTextColor(mContext.getResources().getColor(R.color.blues));
			}
			
				// Whenever the final text is the download label, it is drawn blue, whichever
				// branch set that text.
				if (getParse().isNull(holder.detail_download.getText()).equals(context.getString(R.string.download))) {
					holder.detail_download.setTextColor(context.getResources().getColor(R.color.blues));
				}
			
			holder.rl_instll.setOnClickListener(new NodoubleClickListener() {
				
				@Override
				public void NodoubleClickListener(View v) {
					// This apkName is the whole apk_url, appended to APKURL to find the download
					// entry, unlike the file name derived above.
					String apkName = PlvDesignerAdapter.this.getParse().isNull(item.getApk_url());
			        CancelDown.cancelDown(mContext, FileDownloader.getDownloadFile(APKURL + apkName),holder.rl_instll,holder.detail_download,item.getApp_name());
				updateShow();
				}
			});
			
				holder.detail_download.setOnClickListener(new NodoubleClickListener() {
					
					@Override
					public void NodoubleClickListener(View v) {
						// Download taps are handed to AppIntent.downClick together with this row's
						// item.
						AppIntent.downClick(mContext, holder.detail_download, null, item);	
					}
				});

		}
		

	
	}
	
	public void refert(){
		// Resets paging to page 1 and empties the list. Detaching the adapter makes the next
		// non-empty reply reattach it in handlerMessage; callers follow this with getDataThread.
		pos = 1;
		if(allData==null){
			allData =new ArrayList<Map<String,Object>>();
		}
		allData.clear();
		if (mAdapter!=null) {
			mAdapter.setData(allData);
		}
		mListView.setAdapter(null);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The shared TCP connection is closed only when the whole app has left the foreground, not
		// when another of its screens covers this one.
		boolean isAppOn = MyUtils.isAppOnForeground(mContext);
		if (!isAppOn) {				
			TCPAsyncTask.getAsyncTask().close();
			MyApplication.isCloseScan = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registrations made in handlerMessage and getData.
		FileDownloader.unregisterDownloadStatusListener(mAdapter);
		TCPAsyncTask.getAsyncTask().removeTcpListener(tcpResultCallback);
	}
	
	public void setMessageUI(List<MainListItem> list){
		// Clearing first means that calling this again rebuilds the chips instead of adding
		// duplicates.
		ll_chooise_robot.removeAllViews();
		for (int i=0;i<list.size();i++) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.item_chooise, null);
			final TextView tv_chooise = (TextView) v.findViewById(R.id.tv_chooise);
			final MainListItem mainListItem = list.get(i);
			tv_chooise.setText(mainListItem.getName());
			if (tv_chooise_robot_type.getText().equals(getParse().isNull(mainListItem.getName()))) {
				if (tv_chooise_now!=null) {
					tv_chooise_now.setTextColor(getResources().getColor(com.dalmelia.dialogdemo.R.color.black2));
					tv_chooise_now.setBackgroundResource(R.drawable.bt_chooise);
				}
				tv_chooise.setTextColor(getResources().getColor(R.color.white));
				tv_chooise.setBackgroundResource(R.drawable.bg_blue);
				tv_chooise_now = tv_chooise;
			}
			tv_chooise.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (tv_chooise_now!=null) {
						tv_chooise_now.setTextColor(getResources().getColor(com.dalmelia.dialogdemo.R.color.black2));
						tv_chooise_now.setBackgroundResource(R.drawable.bt_chooise);
					}
					tv_chooise_now = tv_chooise;
					 tv_chooise.setTextColor(getResources().getColor(R.color.white));
					 tv_chooise.setBackgroundResource(R.drawable.bg_blue);
					 fr_chooise_robot.setVisibility(View.GONE);
					 fr_chooise_robot.setTag(false);
					 tv_chooise_robot_type.setText(getParse().isNull(tv_chooise.getText()));
					 // Picking the current category only moves the highlight. A new id updates
					 // urltype and calls refert before getDataThread, so the request starts at
					 // page 1 with an empty list.
					 if (!urltype.equals(getParse().isNull(mainListItem.getCategory_id()))) {
						pd.setMessage(getResources().getString(R.string.loading));
						pd.setCanceledOnTouchOutside(false);
						pd.show();
						urltype = getParse().isNull(mainListItem.getCategory_id());
						refert();
						getDataThread();
					}
				}
			});
			
			ll_chooise_robot.addView(v);
		}
		
	}
	public void setTypeUI(List<String> list){
		// Built like the category chips, but each label is turned back into an APP_TYPE_* value by
		// text comparison.
		ll_chooise_yy.removeAllViews();
		for (int i=0;i<list.size();i++) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.item_chooise, null);
			final TextView tv_chooise = (TextView) v.findViewById(R.id.tv_chooise);
			tv_chooise.setText(getParse().isNull(list.get(i)));
			if (tv_chooise_type.getText().equals(getParse().isNull(list.get(i)))) {
				if (tv_chooise_now_yy!=null) {
					tv_chooise_now_yy.setTextColor(getResources().getColor(com.dalmelia.dialogdemo.R.color.black2));
					tv_chooise_now_yy.setBackgroundResource(R.drawable.bt_chooise);
				}
				tv_chooise.setTextColor(getResources().getColor(R.color.white));
				tv_chooise.setBackgroundResource(R.drawable.bg_blue);
				tv_chooise_now_yy = tv_chooise;
			}
			tv_chooise.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (tv_chooise_now_yy!=null) {
						tv_chooise_now_yy.setTextColor(getResources().getColor(com.dalmelia.dialogdemo.R.color.black2));
						tv_chooise_now_yy.setBackgroundResource(R.drawable.bt_chooise);
					}
					tv_chooise_now_yy = tv_chooise;
					  tv_chooise.setTextColor(getResources().getColor(R.color.white));
					  tv_chooise.setBackgroundResource(R.drawable.bg_blue);
					  fr_chooise_yy.setVisibility(View.GONE);
					  fr_chooise_yy.setTag(false);
					  tv_chooise_type.setText(getParse().isNull(tv_chooise.getText()));
					  // A label matching none of the three strings only moves the highlight and
					  // changes the button text, with no refetch.
					  if (getParse().isNull(tv_chooise.getText()).equals(getResources().getString(R.string.whole))) {
						  if (!appType.equals(APP_TYPE_ALL)) {
							  pd.setMessage(getResources().getString(R.string.loading));
							  pd.setCanceledOnTouchOutside(false);
							  pd.show();
							  appType = APP_TYPE_ALL;
							  refert();
							  getDataThread();
							}
						} else if (getParse().isNull(tv_chooise.getText()).equals(getResources().getString(R.string.pad_type))) {
							if (!appType.equals(APP_TYPE_PAD)) {
								pd.setMessage(getResources().getString(R.string.loading));
								pd.setCanceledOnTouchOutside(false);
								pd.show();
								appType = APP_TYPE_PAD;
								refert();
								getDataThread();
							}
						} else if (getParse().isNull(tv_chooise.getText()).equals(getResources().getString(R.string.robot_type))) {
							if (!appType.equals(APP_TYPE_ROBOT)) {
								pd.setMessage(getResources().getString(R.string.loading));
								pd.setCanceledOnTouchOutside(false);
								pd.show();
								appType = APP_TYPE_ROBOT;
								refert();
								getDataThread();
							}
						}
				}
			});
			
			ll_chooise_yy.addView(v);
		}
		
	}
	public void refresh(){
		// Same steps as onRefresh plus the loading dialog. While connected, nothing here sends a
		// list request, and the dialog stays until handlerMessage next runs.
		pd.setMessage(getResources().getString(R.string.loading));
		pd.show();
		isRefresh = true;
		MyApplication.mDownloadFileInfos = FileDownloader
				.getDownloadFiles();
		pos = 1;
		boolean connect = TCPAsyncTask.getAsyncTask()
				.getKeepLiveConnetState();
		if(connect){
			MyUtils.getInstance().getRobotFiles();
		}else{
			getDataThread();
		}
	}
	
	@Override
	protected void onsuccess(int type, String string) {
		// Updates the scan icon and reloads from page 1, or calls getRobotFiles when the
		// connection is up.
		isRefresh = true;
		scanUtils.scanBool(iv_scan);
		pos = 1;
		boolean connect = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
		if(connect){
			MyUtils.getInstance().getRobotFiles();
		}else{
			getDataThread();
		}
	}

	@Override
	protected void onfailure(int type, String string) {
	}
	
	@Override
	protected void ondiscontinue(int port) {
		LogMgr.d("机器人连接状态获取成功:type:"+port);
		// Sets the shared refreshdata flag, clears the cached robot files and reloads the list
		// from page 1 without checking the connection.
		MyApplication.refreshdata = true;
		scanUtils.scanBool(iv_scan);
		MyApplication.robotFiles.clear();
		isRefresh = true;
		pos = 1;
		getDataThread();
	}
	
	/**
	 * Receives every TCP reply while registered, from getData until onDestroy.
	 */
	private TCPResultCallback tcpResultCallback = new TCPResultCallback() {

		@Override
		public void onSuccess(byte[] data) {
			LogMgr.d(">>>> TCPResultCallback onSuccess:"+Utils.bytesToString(data,data.length));
			// Only frames whose bytes at index 5 and 6 equal these two values are handled;
			// DataProcess.getData extracts their payload, which is decoded as UTF-8 JSON.
			if (data[5] == (byte)0xA3 && data[6] == (byte)0x02) {
				byte[] cs = DataProcess.getData(data);
				try {
					String s = new String(cs, "UTF-8");
					JSONObject js = new JSONObject(s);
					JSONArray jsArray = js.optJSONArray("applist");
					// optJSONArray returns null when "applist" is missing; the resulting exception
					// is caught below, so such a reply is ignored. A non-empty list sets
					// isRefresh, so the next list reply replaces the list.
					if(jsArray.length() > 0){
						isRefresh = true;
						MyUtils.getInstance().getRobotFiles();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}

		@Override
		public void onFailure(String string) {
			LogMgr.d(">>>> TCPResultCallback onFailure data:" + string);
		}

	};
	
	/**
	 * 状态栏透明
	 */
	
	private void setTranslucentStatus() {
		
		// The translucent status flag is applied only from KitKat on, while the tint manager below
		// runs on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);
		}
		
		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(0);

	}
	
}

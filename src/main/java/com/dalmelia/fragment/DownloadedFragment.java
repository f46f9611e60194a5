/*
 * Shows the downloaded apk files as a list, with a tab to filter by design: all, pad or robot.
 * getFiles scans FILE_DOWNLOAD_PATH and builds one map per apk from the archive itself and its
 * DatabaseHelper record. getDownloadThread then puts that list, allData, into the shared
 * PlvDesignerAdapter. Rescans happen on tab clicks, pull-to-refresh, showing the fragment,
 * deletion, and a one-second poll of MyApplication.isupdateInfo. Rows use a swipe menu;
 * MyApplication.slidingMenu and postion_now track which menu is open, and most touches close it
 * first.
 */
package com.dalmelia.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmelia.activity.DownloadActivity;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.application.MyApplication;
import com.dalmelia.apdemo.view.BaseDialog;
import com.dalmelia.base.BaseFragment;
import com.dalmelia.base.MyBaseAdapter;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.ApkStatus;
import com.dalmelia.push.PullToRefreshLayout;
import com.dalmelia.push.PullableListView;
import com.dalmelia.slidingmenu.SlidingMenu;
import com.dalmelia.utils.MyUtils;
import com.dalmelia.utils.NodoubleClickListener;
import com.dalmelia.utils.ToastUtils;
import com.dalmelia.utils.TypeToStringUtils;
import com.app.appstoreclient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;

/**
 * @description:已下载应用列表
 */
@SuppressLint({ "InflateParams", "SdCardPath", "SimpleDateFormat", "HandlerLeak" })
public class DownloadedFragment extends BaseFragment implements
		PullToRefreshLayout.OnRefreshListener, Contants {

	// Pull-to-refresh list; its isRefresh and isLoadMore flags are cleared in initEvent.
	private PullableListView mListView;
	private PlvDesignerAdapter mAdapter;
	// Rows of the current tab, one map per apk, filled by getFiles and shared by reference with
	// mAdapter.
	private ArrayList<Map<String, Object>> allData;
	private int width;
	private boolean isRefresh, isLoadMore;
	// Whether the keep-alive TCP connection was up at the last scan; rows show the robot file
	// version only when it was.
	private boolean isScan;
	// Loading dialog shown by the tab clicks and closed at the end of getDownloadThread.
	private ProgressDialog pd;
	// Design filter used by getFiles: APP_TYPE_ALL, APP_TYPE_PAD or APP_TYPE_ROBOT.
	private String appType;
	private TextView tv_pad, tv_robot, tv_whole;
	private LinearLayout ll_design_tab;
	// Key of the selected tab ("all", "pad" or "robot"); a click on the selected tab does nothing.
	private String nowtype;
	private DownloadActivity downloadActivity;
	// Index of the row whose swipe menu was last touched, or -1 when none; it is reset wherever
	// the open menu is closed.
	private int postion_now = -1;

	// Must be called before initView, because initView, getAppName, getIcon and the package checks
	// all read from this activity.
	public void setDownloadActivity(DownloadActivity downloadActivity) {
		this.downloadActivity = downloadActivity;
	}

	@Override
	protected void init() {
		setLayoutRes(R.layout.fragment_download);
		isLoadMore = false;
		isFrist = true;
		// Screen width in pixels from the default display.
		width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		pd = new ProgressDialog(getActivity());
		appType = APP_TYPE_ALL;
		nowtype = "all";
	}

	@Override
	protected void initView(View rootview) {

		allData = new ArrayList<Map<String, Object>>();
		mListView = (PullableListView) rootview.findViewById(R.id.content_view);
		// The tab views belong to the host activity, not to this fragment's layout, so they are
		// read from downloadActivity.
		tv_pad = downloadActivity.tv_pad;
		tv_robot = downloadActivity.tv_robot;
		tv_whole = downloadActivity.tv_whole;
		ll_design_tab = downloadActivity.ll_design_tab;

	}

	@Override
	protected void setViewData() {
		mListView.setDividerHeight(1);
		mListView.setItemsCanFocus(true);
		// The fragment itself is the click listener; onClick tells the three tabs apart by view
		// id.
		tv_pad.setOnClickListener(this);
		tv_robot.setOnClickListener(this);
		tv_whole.setOnClickListener(this);
	}

	@Override
	protected void initEvent() {
		mListView.isRefresh = false;
		mListView.isLoadMore = false;
		// Any touch-down on the list closes the open swipe menu and resets the shared scroll
		// state. Returning false leaves the event to the list, so scrolling still works.
		mListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					SlidingMenu sm = MyApplication.slidingMenu;
					if (sm != null) {
						MyApplication.Sckoll = 0;
						postion_now = -1;
						sm.clear();
						MyApplication.slidingMenu = null;
					}
				}
				return false;
			}
		});
	}

	@Override
	protected void getData() {
		// Loads once at once, then starts the poll. removeCallbacks first keeps a second getData
		// call from starting a second one-second chain.
		getDownloadThread();
		handler1.removeCallbacks(runnable);
		handler1.postDelayed(runnable, 1000);
	}
	private Handler handler1 = new Handler();
	// Polls every 1000 ms. When another part of the app sets MyApplication.isupdateInfo, the flag
	// is cleared and the list is rebuilt; the task reposts itself until onDestroy removes it.
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// 每秒检查一次是否需要刷新列表
			boolean isupdateui = MyApplication.isupdateInfo;
			if (isupdateui) {
				MyApplication.isupdateInfo = false;
				isRefresh = true;
				getDownloadThread();
			}
			handler1.postDelayed(this, 1000);
		}
	};

	// Runs on the calling thread: it rescans the folder and rebinds the list. An empty result
	// detaches the adapter. Otherwise it reattaches the existing adapter, or creates it the first
	// time, when refert has detached it, and just swaps in the new data when it is still attached.
	public void getDownloadThread() {
		isScan = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
		getFiles();
		if (allData == null || allData.size() <= 0) {
			mListView.setAdapter(null);
		} else {
			if (mListView.getAdapter() == null) {
				if (mAdapter == null) {
					mAdapter = new PlvDesignerAdapter(allData,
							getActivity().getApplicationContext(), imageLoader,
							options);
				} else {
					mAdapter.setData(allData);
				}
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.setData(allData);
			}
		}
		// Closes the loading dialog for every caller, including those that never showed it.
		pd.dismiss();
	}
	// Rebuilds allData from the files in FILE_DOWNLOAD_PATH. A missing or empty folder leaves the
	// list empty. Each kept row gets apkname, appname, sizestring, icon, time and file, plus
	// version, design, type and install when a database record exists.
	public void getFiles() {
		allData.clear();
		File dir=new File(FILE_DOWNLOAD_PATH);
		File[] files = dir.listFiles();
		if (files == null || files.length <= 0) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			String fileName = files[i].getName();
			try{
					// Zero-length files are deleted and skipped; a size error is only logged, and
					// the file goes on being processed.
					if(getFileSize(files[i])==0){
						files[i].delete();
						continue;
				}
				}catch(Exception e){
					Log.i("error","DownloadedFragment_214");
				}
			// The database record is looked up by file name; files without one still get a row,
			// but with no version, design, type or install keys.
			ApkStatus apkStatus = DatabaseHelper.query(fileName);
			if (apkStatus != null) {
				if (apkStatus.getVersion() == null) {
					files[i].delete();
				}
			}
			Map<String, Object> filemap = new HashMap<String, Object>();
			String apkName = files[i].getName();
			filemap.put("apkname", apkName);
			String appName = getAppName(files[i].getAbsolutePath());
			filemap.put("appname", appName);
			long size =0;
			try{
				 size = getFileSize(files[i]);
				}catch(Exception e){
					Log.i("error","DownloadedFragment_232");
				}
			String sizeString = sizeToString(size);
			filemap.put("sizestring", sizeString);
			Drawable icon =getIcon(files[i].getAbsolutePath());
			if(icon!=null){
				filemap.put("icon",icon);
			}
			String time = lastModifyTime(files[i]);
			filemap.put("time", time);
			if (apkStatus != null) {
				String version = apkStatus.getVersion();
				filemap.put("version", version);
				String design = apkStatus.getDesign();
				filemap.put("design", design);
				String type = apkStatus.getType();
				filemap.put("type", type);
				String packageName = "";
				try {
					PackageManager pm = downloadActivity.getPackageManager();
					// The package name is read from the archive itself; it stays "" when the
					// archive cannot be parsed.
					PackageInfo info = pm.getPackageArchiveInfo(FILE_DOWNLOAD_PATH
							+ "/" + apkName, PackageManager.GET_ACTIVITIES);
					if (info != null) {
						packageName = info.applicationInfo.packageName;
					}
				} catch (Exception e) {
					packageName = "";
					Log.i("error","DownloadedFragment_259");
				}
				// Design "0" apks are checked against the installed packages. Other designs are
				// checked by MyUtils.isfileInstalled with the app and file names. In both cases
				// install becomes "7" when installed and "2" otherwise.
				if ("0".equals(design)) {
					boolean isinstall = isAppInstalled(packageName);
					if (isinstall) {
						filemap.put("install", "7");
					} else {
						filemap.put("install", "2");
					}
				} else {
					boolean fileinstall =MyUtils.getInstance()
							.isfileInstalled(appName, apkName,
									getActivity());
					if(fileinstall){
						filemap.put("install", "7");
					}else{
						filemap.put("install", "2");
					}
				}
			}
			filemap.put("file", files[i]);
			// Rows whose archive gave no icon are never added. With a record, the pad tab keeps
			// design "0", the robot tab keeps design "1" and the all tab keeps every design. A
			// null design is skipped on the pad and robot tabs. Rows without a record pass every
			// tab.
			if (appName != null && icon != null) {
				if (apkStatus != null) {
					String design = apkStatus.getDesign();
					if (appType.equals(APP_TYPE_PAD)) {
						if (design == null) {
							continue;
						}
						if (design.equals("0")) {
							allData.add(filemap);
						}
					} else if (appType.equals(APP_TYPE_ROBOT)) {
						if (design == null) {
							continue;
						}
						if (design.equals("1")) {
							allData.add(filemap);
						}
					} else {
						allData.add(filemap);
					}
				} else {
					allData.add(filemap);
				}
			}
		}
	}

	// Binds allData rows to item_download views. Each item holds a SlidingMenu with a content area
	// (ll_item) and a delete area (ll_dele); the adapter reads the fragment's postion_now and
	// MyApplication's swipe state.
	class PlvDesignerAdapter extends MyBaseAdapter {

		public PlvDesignerAdapter(ArrayList<Map<String, Object>> list,
				Context context, ImageLoader imageLoader,
				DisplayImageOptions options) {
			super(list, context, imageLoader, options);
		}

		@Override
		public View getView(final int position, View layout, ViewGroup parent) {
			final ViewHolder holder;
			if (layout == null) {
				layout = getInflater.inflate(R.layout.item_download, null);
				holder = new ViewHolder();
				holder.sm_item = (SlidingMenu)layout
						.findViewById(R.id.sm_item);
				holder.ll_item = (LinearLayout)layout
						.findViewById(R.id.ll_item);
				holder.ll_dele = (LinearLayout)layout
						.findViewById(R.id.ll_dele);
				holder.tv_del = (TextView)layout
						.findViewById(R.id.tv_del);
				holder.iv_app_icon = (ImageView) layout
						.findViewById(R.id.iv_app_icon);
				holder.tv_apkname = (TextView) layout
						.findViewById(R.id.tv_apkname);
				holder.tv_types = (TextView) layout
						.findViewById(R.id.tv_types);
				holder.tv_vcode = (TextView) layout.findViewById(R.id.tv_vcode);
				holder.tv_size = (TextView) layout.findViewById(R.id.tv_size);
				holder.tv_install = (TextView) layout
						.findViewById(R.id.tv_install);
				holder.ll_robot_version = (LinearLayout) layout
						.findViewById(R.id.ll_robot_version);
				holder.tv_robot_version = (TextView) layout
						.findViewById(R.id.tv_robot_version);
				holder.tv_update_time = (TextView) layout
						.findViewById(R.id.tv_update_time);
				layout.setTag(holder);
			} else {
				holder = (ViewHolder) layout.getTag();
			}
			initView(position, holder);
			return layout;
		}

		private void initView(final int position, final ViewHolder holder) {
			// When this row is the one last touched, a pending MyApplication.isscrollok ends the
			// tracking and clears the flag; otherwise the row's menu gets setbool(true).
			if(postion_now==position){
				if(MyApplication.isscrollok){
					postion_now = -1;
					MyApplication.isscrollok = false;
				}else{
					holder.sm_item.setbool(true);
				}
			}
			// getParse().isNull is used for every map value, so rows without a record still bind;
			// a null icon just clears the image.
			final String appname = getParse().isNull(list.get(position).get(
					"appname"));
			final String apkName = getParse().isNull(list.get(position).get(
					"apkname"));
			final String design = getParse().isNull(list.get(position).get(
					"design"));
			holder.iv_app_icon.setImageDrawable((Drawable)list.get(position).get("icon"));
			holder.tv_apkname.setText(getParse().isNull(list.get(position).get(
					"appname")));
			holder.tv_types.setText(new TypeToStringUtils(getActivity())
					.getTypeStr(getParse().isNull(
							list.get(position).get("type"))));
			holder.tv_vcode.setText(getParse().isNull(list.get(position).get(
					"version")));
			holder.tv_size.setText(getParse().isNull(list.get(position).get(
					"sizestring")));
			holder.tv_update_time.setText("| "
					+ getParse().isNull(list.get(position).get("time")));
			if (!isScan) {
				holder.ll_robot_version.setVisibility(View.GONE);
			} else {
				String fileVersion = MyUtils.getInstance()
						.getRobotFileVersion(appname);
				// An empty version string from MyUtils hides the robot version line as well.
				if (!fileVersion.isEmpty()) {
					holder.ll_robot_version.setVisibility(View.VISIBLE);
					holder.tv_robot_version.setText(fileVersion);
				} else {
					holder.ll_robot_version.setVisibility(View.GONE);
				}
			}
			// The button text is set only for downloaded apks. Design "1" shows open or downloaded
			// by MyUtils.isfileInstalled. Other designs show downloaded when an installed app
			// needs an update, and open otherwise, and install when the app is not installed.
			boolean isdown = MyUtils.getInstance().apkisdown(apkName);
			if (isdown) {
				if (design.equals("1")) {
					boolean isinstall = MyUtils.getInstance().isfileInstalled(
							appname, apkName, getActivity());
					if (isinstall) {
						holder.tv_install.setText(getActivity().getString(
								R.string.open));
					} else {
						holder.tv_install.setText(getActivity().getString(
								R.string.down_success));
					}
				} else {
					// Unlike getFiles, this check uses the package name stored in the database
					// record, not the one read from the archive.
					boolean isinstall = apkisinstall(apkName);
					if (isinstall) {
						boolean isneedupdate = MyUtils.getInstance()
								.isneedupdate(getActivity(), apkName);
						if (isneedupdate) {
							holder.tv_install.setText(getActivity().getString(
									R.string.down_success));
						} else {
							holder.tv_install.setText(getActivity()
									.getString(R.string.open));
						}
					} else {
						holder.tv_install.setText(getActivity().getString(
								R.string.down_success));
					}
				}
			}

			holder.tv_install
					.setOnClickListener(new NodoubleClickListener() {

						@Override
						public void NodoubleClickListener(View v) {
							holder.sm_item.clear();
							postion_now = -1;
							MyApplication.slidingMenu = null;
							if (holder.tv_install.getText().toString().equals(getActivity().getString(R.string.open))) {
								LayoutInflater inflater1 = (LayoutInflater) getActivity()
										.getSystemService(
												Context.LAYOUT_INFLATER_SERVICE);
								View viewdialog = inflater1.inflate(R.layout.comment_dialog, null);
								final BaseDialog dialog = new BaseDialog(context);
								dialog.setContentView(viewdialog);
								dialog.show();
								
								// The size comes from the y910 and y480 dimensions and is applied
								// after show(); the empty BitmapDrawable replaces the window's
								// default background.
								WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
								params.width = getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y910);
								params.height = getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y480);
								dialog.getWindow().setAttributes(params);
								dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
								
								TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
								tv_submit.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
								
							} else if (design.equals("1")) {
							}
						}
					});
			// Tapping the row content only closes its swipe menu and clears the tracked position.
			holder.ll_item.setOnClickListener(new NodoubleClickListener() {
				
				@Override
				public void NodoubleClickListener(View v) {
					holder.sm_item.clear();
					postion_now = -1;
					MyApplication.slidingMenu = null;
				}
			});
			// The delete area closes the menu and asks for confirmation in a two-button dialog;
			// only the submit button deletes.
			holder.ll_dele.setOnClickListener(new NodoubleClickListener() {
				
				@Override
				public void NodoubleClickListener(View v) {
					MyApplication.Sckoll = 0;
					holder.sm_item.clear();
					postion_now = -1;
					MyApplication.slidingMenu = null;
					
					LayoutInflater inflater1 = (LayoutInflater) getActivity()
							.getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
					View viewdialog = inflater1.inflate(R.layout.dialog_double, null);
					final BaseDialog dialog = new BaseDialog(context);
					dialog.setContentView(viewdialog);
					dialog.show();
					
					WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
					params.width = getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y910);
					params.height = getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y480);
					dialog.getWindow().setAttributes(params);
					dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
					
					TextView tv_message = (TextView) viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);
					TextView tv_cancel = (TextView) viewdialog.findViewById(R.id.tv_cancel);
					TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
					
					tv_message.setText(getActivity().
							getResources().
							getString(R.string.download_action_del_dialog_title));
					
					tv_submit.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Deletion goes through deleteApp with the apk name this row was bound to.
							deleteApp(position,apkName);
							// Redraws at once; deleteApp also rescans, at once or when the
							// downloader reports success.
							notifyDataSetChanged();
							dialog.dismiss();
						}
					});
					
					tv_cancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			});
			// On touch-down, an open menu is closed and the tracked position toggles: touching the
			// same row again clears it, and another row becomes the tracked one. With no open
			// menu, this row is tracked. Returning false keeps the click listeners working.
			holder.ll_item.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						SlidingMenu sm = MyApplication.slidingMenu;
						if (sm != null) {
							if(position==postion_now){
								postion_now =-1;
							}else{
								postion_now =position;
							}
							sm.clear();
							MyApplication.slidingMenu = null;
							MyApplication.Sckoll = 0;
						}else{
							postion_now =position;
						}
						break;

					default:
						break;
						}
					return false;
					}
				});
		}

		/**
		 * Caches the item's child views in the layout tag so findViewById runs only once per
		 * inflated layout.
		 */
		class ViewHolder {
			ImageView iv_app_icon;
			TextView tv_apkname, tv_vcode, tv_update_time, tv_size,tv_types, tv_install;
			LinearLayout ll_robot_version,ll_dele,ll_item;
			TextView tv_robot_version,tv_del;
			SlidingMenu sm_item;
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_whole:
			SlidingMenu sm = MyApplication.slidingMenu;
			if (sm != null) {
				MyApplication.Sckoll = 0;
				postion_now = -1;
				sm.clear();
				MyApplication.slidingMenu = null;
				break;
			}
			if (!nowtype.equals("all")) {
				nowtype = "all";
				pd.setMessage(getResources().getString(R.string.loading));
				pd.setCanceledOnTouchOutside(false);
				pd.show();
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
			SlidingMenu sm1 = MyApplication.slidingMenu;
			if (sm1 != null) {
				MyApplication.Sckoll = 0;
				postion_now = -1;
				sm1.clear();
				MyApplication.slidingMenu = null;
				break;
			}
			if (!nowtype.equals("pad")) {
				nowtype = "pad";
				pd.setMessage(getResources().getString(R.string.loading));
				pd.setCanceledOnTouchOutside(false);
				pd.show();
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
			SlidingMenu sm2 = MyApplication.slidingMenu;
			if (sm2 != null) {
				MyApplication.Sckoll = 0;
				postion_now = -1;
				sm2.clear();
				MyApplication.slidingMenu = null;
				break;
			}
			if (!nowtype.equals("robot")) {
				nowtype = "robot";
				pd.setMessage(getResources().getString(R.string.loading));
				pd.setCanceledOnTouchOutside(false);
				pd.show();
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
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		refert();
		isRefresh = true;
		getDownloadThread();

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	}

	// Returns false for a null or empty name, or when no record exists; otherwise checks whether
	// the package stored in the record is installed.
	public boolean apkisinstall(String apkNamess) {
		if (apkNamess == null || apkNamess.length() <= 0) {
			return false;
		}
		ApkStatus apkStatus = DatabaseHelper.query(apkNamess);
		boolean isinstall = false;
		if (apkStatus != null) {
			isinstall = isAppInstalled(apkStatus.getPackageName());
		}
		return isinstall;
	}

	// Looks up the downloader's record by APKURL plus the stored file name, or the apk name when
	// there is no database record. With a record, the downloader deletes the download; on success
	// the database row and the file go too. refreshdata is set for other screens, and the list is
	// rescanned. Without a record, the file is deleted and the list rescanned at once.
	public void deleteApp(final int postion,final String apkname) {
		
		ApkStatus apkStatus = DatabaseHelper.query(apkname);
		DownloadFileInfo downloadFileInfo = FileDownloader.getDownloadFile(APKURL + (apkStatus != null ? apkStatus.getFilename() : apkname));
		
		if(downloadFileInfo!=null){
			FileDownloader.delete(downloadFileInfo.getUrl(), true,
					new OnDeleteDownloadFileListener() {
						
						@Override
						public void onDeleteDownloadFileSuccess(
								DownloadFileInfo downloadFileInfo) {
							
							DatabaseHelper.delete(downloadFileInfo.getFileName());
							MyApplication.refreshdata = true;
							

							new File(FILE_DOWNLOAD_PATH + "/"+ apkname).delete();
							allData.remove(getApkRow(apkname));
							
							new File(FILE_DOWNLOAD_PATH + "/"
									+ apkname).delete();
							
							getDownloadThread();
						}
						
						@Override
						public void onDeleteDownloadFilePrepared(
								DownloadFileInfo downloadFileInfo) {
						}
						
						@Override
						public void onDeleteDownloadFileFailed(
								DownloadFileInfo downloadFileInfo,
								OnDeleteDownloadFileListener.DeleteDownloadFileFailReason failReason) {
							// On failure the file, the database row and the list all stay as they
							// were.
							ToastUtils.showToast(getActivity(),"删除失败");
						}
					});
			
		}else{
			
			MyApplication.refreshdata = true;
			new File(FILE_DOWNLOAD_PATH + "/"+ apkname).delete();
			allData.remove(getApkRow(apkname));
			getDownloadThread();
		}
	}
	
	// First row whose apkname matches, or null; removing null from the list changes nothing.
	private Map<String, Object> getApkRow(String apkname) {
		for (Map<String, Object> row : allData) {
			if (apkname.equals(row.get("apkname"))) {
				return row;
			}
		}
		return null;
	}

	// Reads the size through available() on a fresh stream. A missing file is created empty and
	// reported as 0, so getFiles then deletes it.
	private long getFileSize(File file)throws Exception {
		long size=0;
		FileInputStream fis = null;
		if (file.exists()) {
			fis = new FileInputStream(file);
			size=fis.available();
			fis.close();
		} else {
			file.createNewFile();
		}
		return size;
	}
	
	// Size in mebibytes with two decimals, for example 5242880 / 1048576 gives "5.00M"; an error
	// gives "".
	private String sizeToString(long size){
		String sizeString="";
		try{
			 DecimalFormat df = new DecimalFormat("0.00");
			 sizeString = df.format((double)size /1048576)+"M";
			}catch(Exception e){
			Log.i("error","DownloadedFragment_747");
			}
		return sizeString;
	}
	
	// The archive's application info is pointed at the apk path so loadLabel can read the label
	// from an uninstalled file. Any failure gives "".
	private String getAppName(String apkPath) {
		String appName = "";
		try{
			PackageManager pm = downloadActivity.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
			if (info != null) {
				final ApplicationInfo appInfo = info.applicationInfo;
				appInfo.sourceDir = apkPath;
				appInfo.publicSourceDir = apkPath;
				appName = appInfo.loadLabel(pm).toString();
			}
		}catch(Exception e){
			appName = "";
			Log.i("error","DownloadedFragment_757");
		}
		return appName;
	}
	
	// Same path setup as getAppName, but loadIcon reads the icon; a failure or an unparsable
	// archive gives null, which keeps the file out of the list.
	private Drawable getIcon(String apkPath){
		Drawable drawable=null;
		try{
			PackageManager pm = downloadActivity.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_ACTIVITIES);
			if (info != null) {
				final ApplicationInfo appInfo = info.applicationInfo;
				appInfo.sourceDir = apkPath;
				appInfo.publicSourceDir = apkPath;
				drawable = appInfo.loadIcon(pm);
			}
		}catch(Exception e){
			drawable=null;
			Log.i("error","DownloadedFragment_777");
		}
		return drawable;
	}
	
	// Formats the file's last-modified time as "yyyy-MM-dd HH:mm:ss", or "" on error.
	private String lastModifyTime(File file){
		String timeStr="";
		try{
			long time = file.lastModified();
			Date date=new Date(time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			timeStr = sdf.format(date);
		}catch(Exception e){
			timeStr="";
			Log.i("error","DownloadedFragment_797");
		}
		return timeStr;
	}
	
	// getPackageInfo throws for a package that is not installed, so reaching the assignment means
	// installed; any exception, including an empty name, gives false.
	private boolean isAppInstalled(String packageName) {
		boolean installed=false;
		try{
			PackageManager pm = downloadActivity.getPackageManager();
			PackageInfo info = pm.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			installed =true;
		}catch(Exception e){
			installed=false;
			Log.i("error","DownloadedFragment_806");
		}
		return installed;
	}

	// Clears allData in place, because the adapter shares that list, and detaches the adapter so
	// the next getDownloadThread reattaches it.
	public void refert() {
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
	public void onResume() {
		super.onResume();
		// The flag is not cleared here; the polling runnable clears it on its next tick.
		if (MyApplication.isupdateInfo) {
			isRefresh = true;
			getDownloadThread();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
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
			SlidingMenu sm = MyApplication.slidingMenu;
			if (sm != null) {
				MyApplication.Sckoll = 0;
				postion_now = -1;
				sm.clear();
				MyApplication.slidingMenu = null;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the one-second poll so it does not keep running after the fragment is destroyed.
		handler1.removeCallbacks(runnable);
	}

}

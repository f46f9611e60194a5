/*
 * Shows the app's download tasks as list rows, newest first, and keeps that list in step with the
 * file downloader. The rows come from the shared static list MyApplication.mDownloadFileInfos,
 * which init() reloads from FileDownloader and sorts. getView() fills each row from the
 * DatabaseHelper record keyed by the file name. It also wires delete dialogs and an install or
 * download action. Each handler first runs the same reset of the shared sliding-menu state in
 * MyApplication. The downloader callbacks at the bottom reload or extend the list and redraw it.
 */
package com.dalmelia.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmelia.activity.DownloadAllActivity;
import com.dalmelia.application.MyApplication;
import com.dalmelia.apdemo.view.BaseDialog;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.AppIntent;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.ApkStatus;
import com.dalmelia.scan.ScanUtils;
import com.dalmelia.slidingmenu.SlidingMenu;
import com.dalmelia.utils.MyUtils;
import com.dalmelia.utils.NodoubleClickListener;
import com.dalmelia.apdemo.util.Parse;
import com.dalmelia.utils.ToastUtils;
import com.dalmelia.utils.TypeToStringUtils;
import com.app.appstoreclient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

/**
 * Doubles as the downloader's status listener, so list refreshes are driven by download events as
 * well as by direct calls to updateShow().
 */
public class DownloadAllAdapter extends BaseAdapter implements Contants,
		OnRetryableFileDownloadStatusListener {
	/**
	 * Not read or written anywhere below.
	 */
	private List<String> downStatuses = new ArrayList<String>();
	private Context context;
	private DatabaseHelper db;
	/**
	 * One progress dialog reused by every delete confirmation in every row; each delete callback
	 * dismisses it on both success and failure.
	 */
	private ProgressDialog pd;
	/**
	 * When true, getView() shows the robot-version line for rows that have a value; when false,
	 * that line is always hidden.
	 */
	private boolean isScan;
	private ScanUtils mScanUtils;
	private ImageLoader imageLoader;
	/**
	 * Shows the waitnet drawable while loading, for an empty URI and on failure. Caches in memory
	 * and on disk and decodes as RGB_565.
	 */
	private DisplayImageOptions options1;
	public DownloadAllAdapter(Context context,boolean isScan) {
		this.context = context;
		this.isScan = isScan;
		db = MyApplication.db;

		pd = new ProgressDialog(context);
		pd.setMessage(context.getResources().getString(R.string.refreshing));
		pd.setCanceledOnTouchOutside(false);
		
		imageLoader = ImageLoader.getInstance();
		options1 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.waitnet)
		.showImageForEmptyUri(R.drawable.waitnet)
		.showImageOnFail(R.drawable.waitnet)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		mScanUtils = new ScanUtils(context);
		// Runs after the image loader and dialog are set up, so the list is filled before the
		// adapter is first asked for its count.
		init();
	}

	/**
	 * Empties the list object previously held in MyApplication, then points the shared reference
	 * at the downloader's current list. Any other code still holding the old list sees it empty.
	 */
	private void init() {
		MyApplication.mDownloadFileInfos.clear();
		MyApplication.mDownloadFileInfos = FileDownloader
				.getDownloadFiles();

		// stringToDate() returns null for a string it cannot parse, and compareTo then throws. In
		// that case sorting stops and the exception is only printed.
		try {
			// 排序
			Collections.sort(
					MyApplication.mDownloadFileInfos,
					new Comparator<DownloadFileInfo>() {

						// Compares rhs to lhs, so later creation times sort first.
						@Override
						public int compare(DownloadFileInfo lhs,
								DownloadFileInfo rhs) {
							Date date1 = stringToDate(lhs.getCreateDatetime());
							Date date2 = stringToDate(rhs.getCreateDatetime());
							// 按创建时间降序，最新的在前
							return date2.compareTo(date1);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		// Reads the shared list on every call, so any code that swaps or edits
		// MyApplication.mDownloadFileInfos changes what the list reports.
		return MyApplication.mDownloadFileInfos.size();
	}

	@Override
	public DownloadFileInfo getItem(int position) {
		return MyApplication.mDownloadFileInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	    // 下载进度回调中刷新列表的最小间隔（毫秒）
		public static final int MIN_CLICK_DELAY_TIME = 3000;
	    /**
	     * Time of the last refresh made from the downloading callback. It starts at 0, so the
	     * first progress callback always refreshes.
	     */
	    private long lastClickTime = 0;
	    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		String url = "";
		String version = "";
		String apkName = "";
		String appname = "";
		String packagename = "";
		// position and this item are captured by the click handlers below, so each handler acts on
		// the row it was bound for.
		final DownloadFileInfo downloadFileInfo = getItem(position);
		if (downloadFileInfo == null) {
			// A null entry yields a bare View with no tag. The tag check below then stops that
			// view from being reused as a real row.
			return new View(parent.getContext());
		} else {
			url = downloadFileInfo.getUrl();
		}
		// Rows are inflated only when there is no recycled view carrying a ViewHolder; otherwise
		// the cached child views are reused.
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(parent.getContext(), R.layout.item_download, null);
			holder = new ViewHolder();
			holder.sm_item = (SlidingMenu) convertView.findViewById(R.id.sm_item);
			holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			holder.ll_dele = (LinearLayout) convertView.findViewById(R.id.ll_dele);
			holder.tv_del = (TextView) convertView.findViewById(R.id.tv_del);
			holder.iv_app_icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
			holder.tv_apkname = (TextView) convertView.findViewById(R.id.tv_apkname);
			holder.tv_types = (TextView) convertView.findViewById(R.id.tv_types);
			holder.tv_vcode = (TextView) convertView.findViewById(R.id.tv_vcode);
			holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
			holder.tv_install = (TextView) convertView.findViewById(R.id.tv_install);
			holder.ll_robot_version = (LinearLayout) convertView.findViewById(R.id.ll_robot_version);
			holder.tv_robot_version = (TextView) convertView.findViewById(R.id.tv_robot_version);
			holder.tv_update_time = (TextView) convertView.findViewById(R.id.tv_update_time);
			holder.rl_install = (RelativeLayout) convertView.findViewById(R.id.rl_install);
			holder.pb_down = (ProgressBar) convertView.findViewById(R.id.pb_down);
			holder.tv_cancel = (TextView) convertView.findViewById(R.id.tv_update_cancel);
			holder.down_num = (TextView) convertView.findViewById(R.id.down_num);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_update_time.setText(downloadFileInfo.getCreateDatetime());

		// Clears the shared pending position and its scroll flag once the row they point at has
		// been bound.
		if(MyApplication.postion_now == position&&MyApplication.isscrollok){
			MyApplication.postion_now = -1;
			MyApplication.isscrollok = false;
		}

		apkName = downloadFileInfo.getFileName();
		final ViewHolder  holderRef  = holder;
		// The record is looked up by file name. When none exists, the name, type, version and icon
		// views are not set here, and appname, packagename and version stay empty strings for the
		// steps below.
		ApkStatus apkStatus = DatabaseHelper.query(apkName);
		if (apkStatus != null) {
			String imgUrl = apkStatus.getIcon();

			// The icon path picks between two server prefixes by whether it contains a separator.
			// "icons/a.png" splits into 2 parts and takes the first prefix. "a.png", and also
			// "abc/" (trailing empty parts are dropped), split into 1 part and take the second.
			if(imgUrl!=null&&imgUrl.length()>0){
				String[] imgUrls = imgUrl.split("/");
				//分割字符串
				if(imgUrls.length>1){
					imgUrl = "http://file.appstore.example:81/appstore/icon/"+imgUrl;
				}else{
					imgUrl = "http://www.appstore.example:81/application/views/app/apppic/"+imgUrl;
				}

			}
			// A null or empty icon value is passed through unchanged, and options1 then shows the
			// waitnet placeholder.
			imageLoader.displayImage(imgUrl, holder.iv_app_icon, options1);

			String type = apkStatus.getType();
			TypeToStringUtils typestrutils = new TypeToStringUtils(context);
			String typestr = typestrutils.getTypeStr(type);
			holder.tv_types.setText(typestr);

			version = apkStatus.getVersion();
			holder.tv_vcode.setText(version);
			appname = apkStatus.getAppName();
			holder.tv_apkname.setText(appname);

			packagename = apkStatus.getPackageName();
			String uu = apkStatus.getUuid();
		}

		if(!isScan){
			holder.ll_robot_version.setVisibility(View.GONE);
		}else{
			// Looks the robot-side version up by app name, and the line is hidden when it comes
			// back empty.
			String mrv = MyUtils.getInstance().getRobotFileVersion(appname);
			if(!mrv.isEmpty()){
				holder.ll_robot_version.setVisibility(View.VISIBLE);
				holder.tv_robot_version.setText(mrv);
			}else{
				holder.ll_robot_version.setVisibility(View.GONE);				
			}
		}
		// Bytes to megabytes rounded to two decimals. For example, 1,234,567 bytes is 1.1773 MB,
		// and 117.73 rounds to 118, giving "1.18M".
		double cdsize = downloadFileInfo.getFileSizeLong()/1024F/1024F;
		holder.tv_size.setText((float)(Math.round(cdsize*100))/100+"M");

		// A non-empty status stored under the app name sets the action label. It is coloured with
		// R.color.open when it equals the "open" string and with R.color.install otherwise.
		Map<String,String> statusMap = MyApplication.statusMaps;
		if(statusMap!=null&&statusMap.size()>0){
			Parse parse = Parse.getInstance();
			String isretu = parse.isNull(statusMap.get(appname));
			if(isretu.length()>0){
				holder.tv_install.setText(isretu);
				if(isretu.equals(context.getString(R.string.open))){
					holder.tv_install.setTextColor(context.getResources().getColor(R.color.open));
				}else{
					holder.tv_install.setTextColor(context.getResources().getColor(R.color.install));
				}
			}
		}
		TypeToStringUtils typestrutils = new TypeToStringUtils(context);
		// Receives the row's action label, count text, progress bar and action area after the
		// status label above has been applied.
		typestrutils.setDownTxt(downloadFileInfo,holder.tv_install,holder.down_num,apkName,packagename,version,holder.pb_down,holder.rl_install);



		holder.rl_install.setOnClickListener(new NodoubleClickListener() {

			@Override
			public void NodoubleClickListener(View v) {

				// A sliding menu is open: tapping the row already recorded clears the position to
				// -1, and any other row becomes recorded. The menu is then closed and the shared
				// reference and Sckoll are reset. With no open menu, the row is simply recorded.
				// Every handler below repeats this block.
				SlidingMenu sm = MyApplication.slidingMenu;

				if(sm!=null){
					if(position == MyApplication.postion_now){
						MyApplication.postion_now = -1;
					}else{
						MyApplication.postion_now = position;
					}
					sm.clear();
					MyApplication.slidingMenu = null;
					MyApplication.Sckoll = 0;
				}else{
					MyApplication.postion_now = position;
				}

				LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				View viewdialog = factory.inflate(R.layout.dialog_double, null); 
				final BaseDialog dialog = new BaseDialog(context);
				dialog.setContentView(viewdialog);
				dialog.show();
				// The dialog window is sized from the y910 and y480 dimensions only after show(),
				// and it is given an empty BitmapDrawable as background.
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				params.width = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y910);
				params.height = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y480);
				dialog.getWindow().setAttributes(params);
				dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
				TextView tv_message = (TextView)viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);
				TextView tv_cancel = (TextView)viewdialog.findViewById(R.id.tv_cancel);
				TextView tv_submit = (TextView)viewdialog.findViewById(R.id.tv_submit);
				tv_message.setText(context.getResources().getString(R.string.download_action_del_dialog_title)); 
				tv_submit.setOnClickListener(new View.OnClickListener() {  //确定
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						pd.setMessage(context.getString(R.string.loading));
						pd.show();
						// The true flag asks the library to remove the downloaded file along with
						// the task.
						FileDownloader.delete(downloadFileInfo.getUrl(), true, new OnDeleteDownloadFileListener(){
							@Override
							public void onDeleteDownloadFilePrepared(final DownloadFileInfo downloadFileInfo) {

							}

							@Override
							public void onDeleteDownloadFileSuccess(final DownloadFileInfo downloadFileInfo) {
								// On success the database row is removed and the app's status
								// entry is blanked, so a stale label is not shown again. The
								// activity is then told to refresh.
								DatabaseHelper.delete(downloadFileInfo.getFileName());
								MyApplication.refreshdata = true;
								pd.dismiss();
								if(apkStatus!=null&&MyApplication.statusMaps!=null&&MyApplication.statusMaps.size()>0){
									String appnames = apkStatus.getAppName();
									if(appnames!=null){
										MyApplication.statusMaps.put(appnames,"");
									}
								}
								DownloadAllActivity.down.refresh();
							}

							@Override
							public void onDeleteDownloadFileFailed(final DownloadFileInfo downloadFileInfo,
									OnDeleteDownloadFileListener.DeleteDownloadFileFailReason failReason) {
								ToastUtils.showToast(context, context.getString(R.string.delno));
								// On failure this row's label is also set to the failure text.
								holderRef.tv_install.setText(context.getString(R.string.delno));
								pd.dismiss();

							}
						});
					}
				});
				tv_cancel.setOnClickListener(new View.OnClickListener() {  //取消，关闭自定义对话框
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});

		holder.tv_install.setOnClickListener(new NodoubleClickListener() {

			@Override
			public void NodoubleClickListener(View v) {
				SlidingMenu sm = MyApplication.slidingMenu;
				if(sm!=null){
					if(position == MyApplication.postion_now){
						MyApplication.postion_now = -1;
					}else{
						MyApplication.postion_now = position;
					}
					sm.clear();
					MyApplication.slidingMenu = null;
					MyApplication.Sckoll = 0;
				}else{
					MyApplication.postion_now = position;
				}
				Parse parse = Parse.getInstance();
				// Reads the label as currently displayed. Only the waiting and connecting texts
				// lead to the delete dialog; any other text goes to AppIntent.downClick.
				String downstr = parse.isNull(holderRef.tv_install.getText());
				if(downstr.equals(context.getString(R.string.down_wait))||downstr.equals(context.getString(R.string.down_connecting))){
					// The block above has already set the shared menu reference to null, so this
					// check takes the else branch and leaves the recorded position equal to this
					// row.
					SlidingMenu smss = MyApplication.slidingMenu;
					if(smss!=null){
						if(position == MyApplication.postion_now){
							MyApplication.postion_now = -1;
						}else{
							MyApplication.postion_now = position;
						}
						smss.clear();
						MyApplication.slidingMenu = null;
						MyApplication.Sckoll = 0;
					}else{
						MyApplication.postion_now = position;
					}

					LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
					View viewdialog = factory.inflate(R.layout.dialog_double, null); 
					final BaseDialog dialog = new BaseDialog(context);
					dialog.setContentView(viewdialog);
					dialog.show();
					WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
					params.width = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y910);
					params.height = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y480);
					dialog.getWindow().setAttributes(params);
					dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
					TextView tv_message = (TextView)viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);
					TextView tv_cancel = (TextView)viewdialog.findViewById(R.id.tv_cancel);
					TextView tv_submit = (TextView)viewdialog.findViewById(R.id.tv_submit);
					tv_message.setText(context.getResources().getString(R.string.download_action_del_dialog_title)); 
					tv_submit.setOnClickListener(new View.OnClickListener() {  //确定
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The progress dialog is shown with whatever message it last had; this
							// path does not set one.
							pd.show();
							FileDownloader.delete(downloadFileInfo.getUrl(), true, new OnDeleteDownloadFileListener(){
								@Override
								public void onDeleteDownloadFilePrepared(final DownloadFileInfo downloadFileInfo) {

								}

								@Override
								public void onDeleteDownloadFileSuccess(final DownloadFileInfo downloadFileInfo) {
									DatabaseHelper.delete(downloadFileInfo.getFileName());
									MyApplication.refreshdata = true;
									pd.dismiss();
									if(apkStatus!=null&&MyApplication.statusMaps!=null&&MyApplication.statusMaps.size()>0){
										String appnames = apkStatus.getAppName();
										if(appnames!=null){
											MyApplication.statusMaps.put(appnames,"");
										}
									}
									DownloadAllActivity.down.refresh();
								}

								@Override
								public void onDeleteDownloadFileFailed(final DownloadFileInfo downloadFileInfo,
										OnDeleteDownloadFileListener.DeleteDownloadFileFailReason failReason) {
									ToastUtils.showToast(context, context.getString(R.string.delno));
									pd.dismiss();

								}
							});
						}
					});
					tv_cancel.setOnClickListener(new View.OnClickListener() {  //取消，关闭自定义对话框
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}else{
					AppIntent.downClick(context, holderRef.tv_install, apkStatus, null);
				}

			}
		});

		// Runs only the shared menu reset; a tap on the row body opens nothing.
		holder.ll_item.setOnClickListener(new NodoubleClickListener() {

			@Override
			public void NodoubleClickListener(View v) {
				SlidingMenu sm = MyApplication.slidingMenu;
				if(sm!=null){
					if(position == MyApplication.postion_now){
						MyApplication.postion_now = -1;
					}else{
						MyApplication.postion_now = position;
					}
					sm.clear();
					MyApplication.slidingMenu = null;
					MyApplication.Sckoll = 0;
				}else{
					MyApplication.postion_now = position;
				}
			}
		});



		// Same confirm-then-delete flow as the action area, but with the list-deletion title.
		holder.ll_dele.setOnClickListener(new NodoubleClickListener() {

			@Override
			public void NodoubleClickListener(View v) {
				SlidingMenu sm = MyApplication.slidingMenu;
				if(sm!=null){
					if(position == MyApplication.postion_now){
						MyApplication.postion_now = -1;
					}else{
						MyApplication.postion_now = position;
					}
					sm.clear();
					MyApplication.slidingMenu = null;
					MyApplication.Sckoll = 0;
				}else{
					MyApplication.postion_now = position;
				}

				LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				View viewdialog = factory.inflate(R.layout.dialog_double, null); 
				final BaseDialog dialog = new BaseDialog(context);
				dialog.setContentView(viewdialog);
				dialog.show();
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				params.width = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y910);
				params.height = context.getResources().getDimensionPixelSize(com.dalmelia.dialogdemo.R.dimen.y480);
				dialog.getWindow().setAttributes(params);
				dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
				TextView tv_message = (TextView)viewdialog.findViewById(com.dalmelia.apdemo.R.id.tv_message);
				TextView tv_cancel = (TextView)viewdialog.findViewById(R.id.tv_cancel);
				TextView tv_submit = (TextView)viewdialog.findViewById(R.id.tv_submit);
				tv_message.setText(context.getResources().getString(R.string.download_list_del_dialog_title)); 
				tv_submit.setOnClickListener(new View.OnClickListener() {  //确定
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						pd.show();
						FileDownloader.delete(downloadFileInfo.getUrl(), true, new OnDeleteDownloadFileListener(){
							@Override
							public void onDeleteDownloadFilePrepared(final DownloadFileInfo downloadFileInfo) {

							}

							@Override
							public void onDeleteDownloadFileSuccess(final DownloadFileInfo downloadFileInfo) {

								DatabaseHelper.delete(downloadFileInfo.getFileName());
								MyApplication.refreshdata = true;
								pd.dismiss();
								if(apkStatus!=null&&MyApplication.statusMaps!=null&&MyApplication.statusMaps.size()>0){
									String appnames = apkStatus.getAppName();
									if(appnames!=null){
										MyApplication.statusMaps.put(appnames,"");
									}
								}
								DownloadAllActivity.down.refresh();
							}

							@Override
							public void onDeleteDownloadFileFailed(final DownloadFileInfo downloadFileInfo,
									OnDeleteDownloadFileListener.DeleteDownloadFileFailReason failReason) {
								ToastUtils.showToast(context, context.getString(R.string.delno));
								pd.dismiss();

							}
						});
					}
				});
				tv_cancel.setOnClickListener(new View.OnClickListener() {  //取消，关闭自定义对话框
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});




			}
		});




		// On ACTION_DOWN it runs the same menu reset as the click handlers. It returns false so
		// the touch is not consumed and the row's click listener still fires; by then the menu
		// reference is null, and the recorded position ends as this row.
		holder.ll_item.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				final int action = ev.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					SlidingMenu sm = MyApplication.slidingMenu;
					if(sm!=null){
						if(position == MyApplication.postion_now){
							MyApplication.postion_now = -1;
						}else{
							MyApplication.postion_now = position;
						}
						sm.clear();
						MyApplication.slidingMenu = null;
						MyApplication.Sckoll = 0;
					}else{
						MyApplication.postion_now = position;
					}
					break;
				}
				return false;
			}
		});

		return convertView;
	}

	/**
	 * 判断本地apk是否已经安装，参数为文件名
	 * @param apkNamess 文件名
	 * @return true:已安装  false : 未安装
	 */
	public boolean apkisinstall(String apkNamess) {
		// An empty or null name, or a name with no database record, gives false without asking the
		// package manager.
		boolean isinstall = false;
		if(apkNamess!=null&&apkNamess.length()>0){
			ApkStatus apkStatus = DatabaseHelper.query(apkNamess);
			String packageUri = "";
			if(apkStatus!=null){
				packageUri = apkStatus.getPackageName();
				isinstall = isAppInstalled(packageUri);
			}
		}
		return isinstall;
	}

	/**
	 * 检查是否安装了这个package
	 * @param uri 包名
	 * @return true:已安装  false : 未安装
	 */
	private boolean isAppInstalled(String uri)  
	{  
		// getPackageInfo throws when the package is absent, and a null name also ends in the
		// catch, so any exception means not installed.
		boolean installed =false;  
		try {  
			context.getPackageManager().getPackageInfo(uri, PackageManager.GET_ACTIVITIES);  
			installed =true;  
		} catch(Exception e) { 
			Log.i("error", "DownloadAllAdapter_787");
			installed =false;  
		}  
		return installed;  
	}  

	/**
	 * Full rebuild: the list is reloaded and re-sorted from the downloader before the view is told
	 * to redraw.
	 */
	public void updateShow() {
		init();
		notifyDataSetChanged();
	}


	/**
	 * Cached child views of one row, stored as the row's tag so recycled rows skip the
	 * findViewById calls.
	 */
	class ViewHolder {
		SlidingMenu sm_item;
		LinearLayout ll_item,ll_dele,ll_robot_version;
		TextView tv_del,tv_apkname,tv_update_time, tv_vcode,tv_types, tv_size,tv_install,tv_cancel,down_num,tv_robot_version;
		ImageView iv_app_icon;
		ProgressBar pb_down;
		RelativeLayout rl_install;
	}

	@Override
	public void onFileDownloadStatusCompleted(final DownloadFileInfo downloadFileInfo) {
		// Raises the shared update flag before the list is rebuilt from the downloader.
		MyApplication.isupdateInfo = true;
		String fileName = downloadFileInfo.getFileName();
		String uuid = "";
		if(fileName!=null){
			ApkStatus apkStatus = DatabaseHelper.query(fileName);
			if(apkStatus!=null){
				uuid = apkStatus.getUuid();
			}
		}
		updateShow();

	}

	@Override
	public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed,
			long remainingTime) {
		// Throttles rebuilds to one per MIN_CLICK_DELAY_TIME. If the last refresh was at t, a
		// callback at t+1000 is skipped, one at exactly t+3000 is also skipped (the test is
		// strict), and one at t+3001 refreshes.
		long curTime = Calendar.getInstance().getTimeInMillis();
		if (curTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = curTime;
			updateShow();
		}

	}

	@Override
	public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo,
			OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {

	}

	@Override
	public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {

	}

	@Override
	public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {

	}

	@Override
	public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {

	}

	@Override
	public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
		// A task that is new to the list is appended. A task already present, matched as an object
		// or by URL, triggers a full reload instead.
		if(downloadFileInfo!=null){
			boolean retu = addNewDownloadFileInfo(downloadFileInfo);
			if(retu){
				notifyDataSetChanged();
			}else{
				updateShow();
			}

		}
	}

	@Override
	public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {

	}
	/**
	 * 添加新下载任务，如果任务已存在，不会重复添加
	 * 
	 * @param downloadFileInfo
	 */
	public boolean addNewDownloadFileInfo(final DownloadFileInfo downloadFileInfo) {
		// Returns false for null, for an object the list already contains, or for any non-null
		// entry with the same URL. Otherwise it appends and notifies.
		boolean result = false;
		if (downloadFileInfo == null) {
			return result;
		}

		if (MyApplication.mDownloadFileInfos.contains(downloadFileInfo)) {
			return result;
		}

		boolean isFind = false;

		for (DownloadFileInfo temp : MyApplication.mDownloadFileInfos) {
			if (null == temp) {
				continue;
			}

			if (temp.getUrl().equals(downloadFileInfo.getUrl())) {
				isFind = true;
				break;
			}
		}

		if (isFind) {
			return result;
		}

		// Appended at the end rather than in creation-time order; the next updateShow() restores
		// the newest-first sort.
		MyApplication.mDownloadFileInfos.add(downloadFileInfo);
		notifyDataSetChanged();
		return true;
	}
	/**
	 * Parses "yyyy-MM-dd HH:mm" from the start of the string. Text after the minutes, such as
	 * seconds, is left unread. A string that does not match gives null instead of throwing.
	 */
	public Date stringToDate(String dateString) {  
		ParsePosition position = new ParsePosition(0);  
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date dateValue = sdf.parse(dateString, position); 
		return dateValue;  
	}  
}

/*
 * A base list adapter for rows held as key-to-value maps, which also listens to download status
 * events from FileDownloader. Subclasses build each row in getView and can use displayText to fill
 * TextViews from a row's keys. Most status callbacks end in updateShow, which reloads the shared
 * MyApplication.mDownloadFileInfos list, sets MyApplication.refreshdata and redraws the list. When
 * a download completes, its database status is updated, and a task on
 * MyApplication.fixedThreadPool tidies the records and copies the finished file into the user
 * directory.
 */
package com.dalmelia.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.application.MyApplication;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.download.FileUtils;
import com.dalmelia.entity.ApkStatus;
import com.dalmelia.utils.CommonUtils;
import com.dalmelia.utils.MyUtils;
import com.dalmelia.apdemo.util.Parse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

/**
 * Implementing Contants is what lets the code below use FILE_DOWNLOAD_PATH and FILE_USER without a
 * prefix.
 */
public abstract class MyBaseAdapter extends BaseAdapter
		implements Contants, OnRetryableFileDownloadStatusListener {
	protected String TAG = "MyBaseAdapter";
	/**
	 * The list may be null, in which case getCount reports 0, but addData and displayText need it
	 * to be non-null.
	 */
	protected ArrayList<Map<String, Object>> list;
	protected Context context;
	protected LayoutInflater getInflater;
	protected DisplayImageOptions options;
	protected MyUtils utils;
	protected ImageLoader imageLoader;
	/**
	 * Subclasses can hand this to their image loader calls so that each image fades in only on its
	 * first display.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/** 上次刷新列表的时间 */
	private long lastClickTime = 0;
	/** 下载中最小刷新间隔时间:3s */
	public static final int MIN_CLICK_DELAY_TIME = 3000;

	public MyBaseAdapter(ArrayList<Map<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
		getInflater = LayoutInflater.from(context);
		utils = MyUtils.getInstance();

	}

	/**
	 * Only this constructor sets imageLoader and options; the two-argument one leaves both null.
	 */
	public MyBaseAdapter(ArrayList<Map<String, Object>> list, Context context, ImageLoader imageLoader,
			DisplayImageOptions options) {
		this.list = list;
		this.context = context;
		this.imageLoader = imageLoader;
		this.options = options;
		getInflater = LayoutInflater.from(context);
		utils = MyUtils.getInstance();
	}

	@Override
	public int getCount() {
		return null != list ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(ArrayList<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public ArrayList<Map<String, Object>> getData() {
		// The empty list returned for a null field is not stored, so items added to it never reach
		// the adapter.
		return null != list ? list : new ArrayList<Map<String, Object>>();
	}

	public void addData(ArrayList<Map<String, Object>> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	protected Parse getParse() {
		return Parse.getInstance();
	}

	/**
	 * key[i] supplies the text for textViews[i], so key needs at least as many entries as there
	 * are views. Each value goes through Parse.isNull and is then rendered as HTML.
	 */
	protected void displayText(String[] key, int position, TextView... textViews) {
		for (int i = 0; i < textViews.length; i++) {
			textViews[i].setText(Html.fromHtml(getParse().isNull(list.get(position).get(key[i]))));
		}

	}

	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * This list is static, so it is shared by every listener instance, and it grows by one
		 * entry for each new URI.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI is faded in over 2000 ms only the first time it loads; later loads of the
				// same URI show without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 2000);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	public void updateShow() {

		// The old list object is emptied before the field is pointed at the list from
		// FileDownloader, so any code still holding the old reference will see it as empty.
		MyApplication.mDownloadFileInfos.clear();
		MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();
		MyApplication.refreshdata = true;

		notifyDataSetChanged();
	}

	/**
	 * 添加一个新的下载任务的信息
	 *
	 * @param downloadFileInfo
	 *            下载信息
	 * @return 是否添加成功
	 */
	public boolean addNewDownloadFileInfo(DownloadFileInfo downloadFileInfo) {
		// Returns false for null, for an entry already in the shared list, and for a different
		// entry with the same URL. For example, a second info object for a URL that is already
		// listed is not added.
		if (downloadFileInfo != null && !MyApplication.mDownloadFileInfos.contains(downloadFileInfo)) {
			boolean isFind = false;
			for (DownloadFileInfo info : MyApplication.mDownloadFileInfos) {
				if (info != null && info.getUrl().equals(downloadFileInfo.getUrl())) {
					isFind = true;
					break;
				}
			}
			if (isFind) {
				return false;
			}

			MyApplication.mDownloadFileInfos.add(downloadFileInfo);
			return true;
		}
		return false;
	}

	@Override
	public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
		downloadFileInfo.getFileName();

		updateShow();
	}

	@Override
	public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
		updateShow();
	}

	@Override
	public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
		addNewDownloadFileInfo(downloadFileInfo);
		downloadFileInfo.getFileName();

		updateShow();
	}

	@Override
	public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed,
			long remainingTime) {
		// Progress events only redraw when more than 3000 ms have passed since the last redraw.
		// Because lastClickTime starts at 0, the first event always redraws. After a redraw at
		// 10000, an event at 12000 is skipped and one at 13001 redraws.
		long currentTime = Calendar.getInstance().getTimeInMillis();
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			updateShow();
		}

	}

	@Override
	public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
		LogMgr.e(TAG, "Paused");
		updateShow();
	}

	@Override
	public void onFileDownloadStatusCompleted(final DownloadFileInfo downloadFileInfo) {
		MyApplication.refreshdata = true;
		final String fileName = downloadFileInfo.getFileName();

		// A status of "2" marks a completed download, while the failure path below writes "3".
		DatabaseHelper.updateStatus(fileName, "2");
		if (fileName != null) {
			DatabaseHelper.updateStatus(fileName, "2");

			// The database and file work runs on the shared thread pool, so updateShow below runs
			// right after the task is queued, not when it has finished.
			MyApplication.fixedThreadPool.execute(new Runnable() {

				@Override
				public void run() {

					// This reads the record again inside the task; a file with no row has no package,
					// so no other record or old file goes, and the copy still happens.
					ApkStatus record = DatabaseHelper.query(fileName);
					final String packageName = record == null ? null : record.getPackageName();

					if (packageName != null) {
						// 删除数据库里面同包名对应除当前文件以外的记录
						List<String> fileNames = DatabaseHelper.queryFileName(packageName);
						for (int i = 0; i < fileNames.size(); i++) {
							String fileN = fileNames.get(i);
							if (!fileN.equals(fileName)) {
								DatabaseHelper.delete(fileN);
							}
						}

					}

					// 重命名
					String rename = CommonUtils.renameFile(context, FILE_DOWNLOAD_PATH + File.separator + fileName,
							fileName);
					// 删除用户目录下同包名的旧文件
					File[] files = FileUtils.getFiles(FILE_USER + "/");
					if (files != null && files.length > 0) {
						for (int i = 0; i < files.length; i++) {
							File file = files[i];
							new FileUtils(context);
							String packageHere = FileUtils.getPackageName(file);
							if (packageHere.equals(packageName)) {
								file.delete();
							}
						}

					}
					// 复制到用户目录
					CommonUtils.copyFile(context, FILE_DOWNLOAD_PATH + "/" + fileName, FILE_USER + "/" + rename,
							new File(FILE_USER));
				}
			});
		}
		updateShow();

	}

	@Override
	public void onFileDownloadStatusFailed(String url, final DownloadFileInfo downloadFileInfo,
			OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
		/** 下载失败 更改状态 */
		if (downloadFileInfo != null) {
			// The status is only written when the download info is present; the list is redrawn
			// either way.
			DatabaseHelper.updateStatus(downloadFileInfo.getFileName(), "3");
		}

		updateShow();
	}

	@Override
	public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryCount) {

	}

}

/*
 * Shows a confirm/cancel dialog and, on confirm, deletes a download task through FileDownloader,
 * then resets the caller's download views and app-wide flags. The result comes back through a
 * listener. On failure only the label text changes. On success the cached task list is rebuilt by
 * updateShow, the matching apk_status row is removed through DatabaseHelper.delete, and the status
 * entry is blanked. DatabaseHelper.delete uses a static database handle that only the
 * DatabaseHelper constructor sets, so a helper must exist before a delete succeeds.
 */
package com.dalmelia.download;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmelia.application.MyApplication;
import com.dalmelia.apdemo.view.BaseDialog;
import com.app.appstoreclient.R;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;

public class CancelDown {
	public static void cancelDown(final Context context, final DownloadFileInfo downloadFileInfo, final RelativeLayout rl_install,
			final TextView detail_download, final String appnames) {
		View viewdialog = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				com.app.appstoreclient.R.layout.dialog_double, null);
		final BaseDialog dialog = new BaseDialog(context);
		dialog.setContentView(viewdialog);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = context.getResources().getDimensionPixelSize(
				com.dalmelia.dialogdemo.R.dimen.y910);
		params.height = context.getResources().getDimensionPixelSize(
				com.dalmelia.dialogdemo.R.dimen.y480);
		dialog.getWindow().setAttributes(params);
		// An empty BitmapDrawable replaces the dialog window's default background, so only the
		// inflated layout's own background is visible.
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		TextView tv_message = (TextView) viewdialog
				.findViewById(com.dalmelia.apdemo.R.id.tv_message);
		TextView tv_cancel = (TextView) viewdialog.findViewById(R.id.tv_cancel);
		TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
		tv_message.setText(context.getResources().getString(
				R.string.download_action_del_dialog_title));
		tv_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

				String url = "";
				// This check only guards against getUrl returning null, which would skip the
				// delete call entirely.
				if (downloadFileInfo != null) {
					url = downloadFileInfo.getUrl();
				}
				// 删除
				if (url != null) {
					// The true flag asks FileDownloader to remove the downloaded file as well as
					// the task record.
					FileDownloader.delete(url, true,
							new OnDeleteDownloadFileListener() {

								@Override
								public void onDeleteDownloadFileFailed(
										DownloadFileInfo fileInfo,
										DeleteDownloadFileFailReason failReason) {
									// On failure the views, the apk_status table and the
									// MyApplication flags are all left untouched.
									detail_download.setText(context
											.getString(R.string.delno));
								}

								@Override
								public void onDeleteDownloadFilePrepared(
										DownloadFileInfo fileInfo) {

								}

								@Override
								public void onDeleteDownloadFileSuccess(
										DownloadFileInfo downloadFileInfo) {

									// The callback's downloadFileInfo shadows the outer parameter.
									// The row removed is the one whose apkname column equals this
									// info's file name, so apkname has to hold the downloaded
									// file's name for the row to be found.
									updateShow();
									DatabaseHelper.delete(downloadFileInfo
											.getFileName());
									MyApplication.refreshdata = true;
									MyApplication.isupdateInfo = true;
									rl_install.setVisibility(View.GONE);
									detail_download
											.setVisibility(View.VISIBLE);
									detail_download.setTextColor(context
											.getResources().getColor(
													R.color.blues));
									detail_download.setText(context
											.getString(R.string.download));
									// The entry is blanked only when the map already holds at
									// least one entry and appnames is non-null. An empty map gets
									// no new key.
									if (MyApplication.statusMaps != null
											&& MyApplication.statusMaps.size() > 0
											&& appnames != null) {
										MyApplication.statusMaps.put(appnames,
												"");
									}
								}
							});
				}
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 更新显示
	 */
	public static void updateShow() {
		// Clearing first empties the old list object for anything still holding a reference to it.
		// The field is then pointed at a fresh list from FileDownloader.
		MyApplication.mDownloadFileInfos.clear();
		// 获取所有已创建的下载任务
		MyApplication.mDownloadFileInfos = FileDownloader.getDownloadFiles();
	}

}

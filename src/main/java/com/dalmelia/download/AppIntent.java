/*
 * Decides what the download button of an app listing does when tapped, using the button's current
 * text and either an ApkStatus record or a GameDetailItem. downClick is the entry point: it
 * branches on network state and hands off to waitClick, aliveDownClick or isCompat; the last two
 * can also go through TypeIsCompatDialog, and every path that starts a download ends in downStart,
 * which records the item with DatabaseHelper and calls FileDownloader.start. waitClick instead
 * deletes a queued download and resets the button. Update checks call one HTTP endpoint, either in
 * the background with the result posted to a Handler (downText) or synchronously (netIsUpdate).
 * The static methods keep no state of their own beyond MyApplication.statusMaps and
 * MyApplication.refreshdata; only downText needs an instance and its constructor fields.
 */
package com.dalmelia.download;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.application.MyApplication;
import com.dalmelia.apdemo.view.BaseDialog;
import com.dalmelia.contants.Contants;
import com.dalmelia.apdemo.util.Parse;
import com.dalmelia.entity.ApkStatus;
import com.dalmelia.entity.GameDetailItem;
import com.dalmelia.scan.ChatType;
import com.dalmelia.scan.ScanUtils;
import com.dalmelia.utils.L;
import com.dalmelia.utils.MyUtils;
import com.dalmelia.utils.ToastUtils;
import com.app.appstoreclient.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;

/**
 * Implementing Contants is what makes the unqualified APKURL prefix used by waitClick and
 * downStart resolve here.
 */
public class AppIntent implements Contants {

    /**
     * Button whose label and color the handler rewrites after downText gets an answer.
     */
    public TextView detail_download;
    public Context mContext;
    public String design;//游戏状态
    public String appName;
    public String apkName;
    /**
     * A Handler built without a Looper argument binds to the looper of the thread that constructs
     * this AppIntent, so the object must be created on a looper thread (normally the main thread)
     * for downText's result to reach the TextView.
     */
    Handler handle = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // msg.obj is the string from optString, which yields an empty string rather
                    // than null when "code" is missing, so toString is safe here; only "1"
                    // switches the label to the update text.
                    if (msg.obj.toString().equals("1")) {
                        detail_download.setText(mContext.getString(R.string.down_update_version));
                        detail_download.setTextColor(mContext.getResources().getColor(R.color.update));
                    }
                    // Runs whether or not the label changed, so the cache under appName always
                    // holds whatever the button shows after the check.
                    MyApplication.statusMaps.put(appName, detail_download.getText().toString());
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Only stores references; nothing happens until downText is called.
     */
    public AppIntent(Context mContext, TextView textView, String design, String appName, String apkName) {
        detail_download = textView;
        this.mContext = mContext;
        this.design = design;
        this.appName = appName;
        this.apkName = apkName;
    }

    /**
     * Launches the main launcher activity of an installed package. If the package is not
     * installed, the stack trace is printed and the method returns quietly; if the package has no
     * launcher activity, nothing is started either.
     */
    public static void goApp(Context mContext, String packageName) {
        PackageInfo pi = null;
        try {
            pi = mContext.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            return;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);
        PackageManager pManager = mContext.getApplicationContext().getPackageManager();
        List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);
        // When several launcher activities match, only the first returned by queryIntentActivities
        // is used.
        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
        if (ri != null) {
            String startappName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;
            Intent intent2 = new Intent(Intent.ACTION_MAIN);
            intent2.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK is required because startActivity is called on the application context,
            // which is not an Activity.
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn = new ComponentName(startappName, className);
            intent2.setComponent(cn);
            mContext.getApplicationContext().startActivity(intent2);
        }
    }

    /**
     * @param context
     * @param tv_install
     */
    public static void downClick(Context context, TextView tv_install, ApkStatus apkStatus, GameDetailItem item) {
        // Routes a tap by network state and the button's current label. Offline, only design "0"
        // entries can act (install a finished download, open, or run isCompat); anything else
        // shows the network error label. Online, a waiting or connecting label opens the cancel
        // dialog and any other label goes to aliveDownClick. Example: online with label down_wait
        // gives waitClick; offline with design "1" gives the down_net_error label.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so this branch is the
        // offline path.
        if (info == null) {
            String apkName = "";
            String design = "";
            String packageName = "";
            // ApkStatus takes precedence over item when both are given; an empty filename falls
            // back to getApkName.
            if (apkStatus != null) {
                apkName = apkStatus.getFilename();
                if (apkName == null || apkName.length() == 0) {
                    apkName = apkStatus.getApkName();
                }
                design = apkStatus.getDesign();
                packageName = apkStatus.getPackageName();
            } else if (item != null) {
                apkName = Parse.getInstance().isNull(item.getApk_url());
                design = item.getInstall_position();
                packageName = item.getPackage_name();
            }
            if (design != null) {
                if (design.equals("0")) {
                    String textStr = tv_install.getText().toString();
                    if (textStr.equals(context.getString(R.string.down_success))) {
                        ScanUtils scanUtils = new ScanUtils(context);
                        scanUtils.apkDownload(apkName, packageName);
                    } else if (textStr.equals(context.getString(R.string.open))) {
                        goApp(context, packageName);
                    } else {
                        isCompat(context, item, apkStatus);
                    }
                } else {
                    tv_install.setText(context.getString(R.string.down_net_error));
                }
            } else {
                tv_install.setText(context.getString(R.string.down_net_error));
            }
        } else {
            String txt = tv_install.getText().toString();
            // The waiting label is checked before availability, so a queued download can be
            // cancelled even when the active network reports itself unavailable.
            if (txt.equals(context.getString(R.string.down_wait))) {
                String apkName = "";
                if (apkStatus != null) {
                    // Unlike the offline path, this lookup has no fallback to getApkName, so an
                    // ApkStatus without a filename yields a null or empty name for the delete.
                    apkName = apkStatus.getFilename();
                } else if (item != null) {
                    apkName = Parse.getInstance().isNull(item.getApk_url());
                }
                waitClick(apkName, context, tv_install, item, apkStatus);
            } else {
                // A network can be active yet unavailable; in that case only the error label is
                // shown and no download logic runs.
                boolean isAlive = info.isAvailable();
                if (!isAlive) {
                    tv_install.setText(context.getString(R.string.down_net_error));
                } else {
                    if (txt.equals(context.getString(R.string.down_connecting))) {
                        String apkName = "";
                        if (apkStatus != null) {
                            apkName = apkStatus.getFilename();
                        } else if (item != null) {
                            apkName = Parse.getInstance().isNull(item.getApk_url());
                        }
                        waitClick(apkName, context, tv_install, item, apkStatus);
                    } else {
                        aliveDownClick(context, tv_install, apkStatus, item);
                    }
                }
            }
        }
    }

    /**
     * 等待时点击事件
     *
     * @param apkName
     * @param context
     * @param detail_download
     * @param item
     * @param apkStatus
     */
    public static void waitClick(String apkName, Context context,
                                 TextView detail_download, GameDetailItem item,
                                 ApkStatus apkStatus) {
        // Asks the user to confirm removing a queued download. Confirming deletes APKURL plus
        // apkName through FileDownloader, the true flag being passed through to the delete call,
        // and a progress dialog stays up until one of the listener callbacks dismisses it.
        // Cancelling only closes the dialog.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewdialog = inflater.inflate(R.layout.dialog_double, null);
        final BaseDialog dialog = new BaseDialog(context);
        dialog.setContentView(viewdialog);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // Window size comes from the y910 and y480 dimension resources, and setAttributes applies
        // them after show.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = context.getResources().getDimensionPixelSize(
                com.dalmelia.dialogdemo.R.dimen.y910);
        params.height = context.getResources().getDimensionPixelSize(
                com.dalmelia.dialogdemo.R.dimen.y480);
        dialog.getWindow().setAttributes(params);
        // An empty BitmapDrawable replaces the default window background so only the inflated
        // layout's own background is visible.
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        TextView tv_message = (TextView) viewdialog
                .findViewById(com.dalmelia.apdemo.R.id.tv_message);
        TextView tv_cancel = (TextView) viewdialog.findViewById(R.id.tv_cancel);
        TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
        tv_message.setText(context.getResources().getString(
                R.string.download_action_del_dialog_title));
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The prepared callback does nothing, so this dialog remains until the delete
                // succeeds or fails.
                final ProgressDialog pd = new ProgressDialog(context);
                pd.setMessage(context.getString(R.string.loading));
                pd.show();
                FileDownloader
                        .delete(APKURL
                                        + apkName,
                                true, new OnDeleteDownloadFileListener() {

                                    @Override
                                    public void onDeleteDownloadFileSuccess(
                                            DownloadFileInfo downloadFileInfo) {
                                        // The database row is removed by the file name the
                                        // downloader reports back, not by the apkName argument.
                                        DatabaseHelper.delete(downloadFileInfo
                                                .getFileName());
                                        CancelDown.updateShow();
                                        // Setting refreshdata marks shared data as changed for
                                        // code that reads this flag elsewhere.
                                        MyApplication.refreshdata = true;
                                        detail_download.setVisibility(View.VISIBLE);
                                        detail_download
                                                .setTextColor(context
                                                        .getResources()
                                                        .getColor(R.color.blues));
                                        detail_download
                                                .setText(context
                                                        .getString(R.string.download));
                                        pd.dismiss();

                                        // The cached label is cleared only if the map already
                                        // exists and has entries; the item's app name is used in
                                        // preference to the ApkStatus name.
                                        if(MyApplication.statusMaps != null&&MyApplication.statusMaps.size()>0){
                                            if (item != null) {
                                                MyApplication.statusMaps.put(item.getApp_name(), "");
                                            }else if(apkStatus != null){
                                                MyApplication.statusMaps.put(apkStatus.getAppName(), "");
                                            }
                                        }
                                    }

                                    @Override
                                    public void onDeleteDownloadFilePrepared(
                                            DownloadFileInfo downloadFileInfo) {

                                    }

                                    @Override
                                    public void onDeleteDownloadFileFailed(
                                            DownloadFileInfo downloadFileInfo,
                                            DeleteDownloadFileFailReason failReason) {
                                        // Toast 提示用户发生错误
                                        ToastUtils.showToast(context, context
                                                .getString(R.string.delno));
                                        // On failure the button shows the delete-failed text
                                        // instead of its previous label, and the database row is
                                        // kept.
                                        detail_download.setText(context
                                                .getString(R.string.delno));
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

    /**
     * 连网时点击
     *
     * @param context
     * @param tv_install
     * @param apkStatus
     * @param item
     */
    public static void aliveDownClick(Context context, TextView tv_install, ApkStatus apkStatus, GameDetailItem item) {
        // Handles a tap while online. For design "1" the label chooses between opening on the
        // robot, installing via ScanUtils.installRobot, or the compatibility check. For any other
        // design it installs a finished download, opens the app, runs the full check when
        // use_model is set, or otherwise compares only the app type with the connected robot's
        // major type.
        String apkName = "";
        String myVersion = "";
        String mytype = "";
        String use_model = "";
        String design = "";
        String packageName = "";
        if (apkStatus != null) {
            myVersion = apkStatus.getVersion();
            // Appending an empty string turns the numeric type into text so it can be compared
            // with robotBigType later.
            mytype = apkStatus.getType() + "";
            use_model = apkStatus.getUse_model();
            apkName = apkStatus.getFilename();
            if (apkName == null || apkName.length() == 0) {
                apkName = apkStatus.getApkName();
            }
            design = apkStatus.getDesign();
            packageName = apkStatus.getPackageName();
        } else if (item != null) {
            myVersion = item.getVersion();
            mytype = item.getModel_id() + "";
            use_model = item.getUse_model();
            apkName = Parse.getInstance().isNull(item.getApk_url());
            design = item.getInstall_position();
            packageName = item.getPackage_name();
        }
        // When both apkStatus and item are null, design stays empty and control goes to the
        // non-robot branch.
        if (design.equals("1")) {// 机器人APP
            String textStr = tv_install.getText().toString();
            if (textStr.equals(context.getString(R.string.open))) {// 机器人打开应用
                L.e("quhw", "打开机器人应用：" + packageName);
                int verson = TCPAsyncTask.getAsyncTask().getBrainVersion();
                // Worked cases: a brain version of 10001 opens the app directly, 10000 or lower
                // shows the brain_no_update dialog, and -1 does nothing at all.
                if (verson > 10000) {
                    MyUtils.getInstance().openRobotFile(packageName);
                }else {
                    if(verson != -1){
                        LayoutInflater inflater = (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View viewdialog = inflater.inflate(R.layout.comment_dialog,
                                null);
                        final BaseDialog dialog2 = new BaseDialog(context);
                        dialog2.setContentView(viewdialog);
                        dialog2.show();
                        dialog2.setCanceledOnTouchOutside(false);
                        WindowManager.LayoutParams params = dialog2.getWindow()
                                .getAttributes();
                        params.width = context.getResources().getDimensionPixelSize(
                                com.dalmelia.dialogdemo.R.dimen.y910);
                        params.height = context.getResources().getDimensionPixelSize(
                                com.dalmelia.dialogdemo.R.dimen.y480);
                        dialog2.getWindow().setAttributes(params);
                        TextView tv_submit = (TextView) viewdialog
                                .findViewById(R.id.tv_submit);
                        TextView tv_message = (TextView) viewdialog
                                .findViewById(com.dalmelia.apdemo.R.id.tv_message);
                        tv_message.setText(context.getResources().getString(R.string.brain_no_update));
                        tv_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog2.dismiss();
                            }
                        });
                    }

                }
            } else if (textStr.equals(context.getString(R.string.down_success))
                    || textStr.equals(context
                    .getString(R.string.robot_update_version))) {
                ScanUtils scanUtils = new ScanUtils(context);
                scanUtils.installRobot(apkName, myVersion, tv_install, mytype,
                        use_model, null, null, packageName);
            } else {
                isCompat(context, item, apkStatus);
            }
        } else {
            String textStr = tv_install.getText().toString();
            if (textStr.equals(context.getString(R.string.down_success))) {
                ScanUtils scanUtils = new ScanUtils(context);
                scanUtils.apkDownload(apkName, packageName);
            } else if (textStr.equals(context.getString(R.string.open))) {
                goApp(context, packageName);
            } else {
                // A non-empty use_model means the app lists specific models, so isCompat performs
                // the detailed check; an empty one skips straight to the major-type comparison.
                if (use_model.length() > 0) {
                    isCompat(context, item, apkStatus);
                } else {
                    boolean isConnect = TCPAsyncTask.getAsyncTask()
                            .getKeepLiveConnetState();// 连接状态
                    if (isConnect) {// 连接机器人
                        String robotBigType = ScanQRAsyncTask.getAsyncTask()
                                .getType() + "";// 连接的机器人的大种类
                        // Example: mytype "2" with a connected robot of type 2 downloads at once,
                        // while mytype "1" against type 2 asks the user first.
                        if (mytype.equals(robotBigType)) {
                            downStart(item, apkStatus);
                        } else {
                            TypeIsCompatDialog(context, item, apkStatus, mytype,
                                    use_model, robotBigType);
                        }
                    } else {
                        // Without a keep-alive connection there is no robot to compare against, so
                        // the download starts unconditionally.
                        downStart(item, apkStatus);
                    }
                }
            }
        }
    }

    /**
     * 查询是否有新版本，有则把按钮文字改为更新
     */
    public void downText(final String packageName, final String version) {
        // Runs on a separate thread because Android forbids network calls on the main thread; the
        // result returns through the Handler. packageName and version are concatenated unencoded
        // into the query string.
        new Thread() {
            public void run() {
                String myURL = "http://files.catalog.example:81/api/appstore/apps/update?package_name="
                        + packageName + "&version=" + version;
                HttpGet httpRequest = new HttpGet(myURL);
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpResponse httpResponse = httpClient.execute(httpRequest);
                    // Only a 200 response posts a message; other statuses and any exception leave
                    // the button label and statusMaps untouched.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String jsonResult = EntityUtils.toString(
                                httpResponse.getEntity(), "UTF-8");
                        JSONObject paramjson = new JSONObject(jsonResult);
                        String code = paramjson.optString("code");
                        paramjson.optString("appfilename");
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = code;
                        handle.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 验证兼容性
     *
     * @param context
     * @param item
     * @param apkStatus
     */
    public static void isCompat(Context context, GameDetailItem item, ApkStatus apkStatus) {
        // Decides whether a download may start without asking. With no robot connected, or for
        // type "0" apps, it starts directly. Otherwise the connected robot's minor type must
        // appear in the comma-separated use_model list; failing that, a major type of "1" or "2"
        // on both robot and app still passes, and any other mismatch opens the confirmation
        // dialog.
        boolean isConnect = TCPAsyncTask.getAsyncTask()
                .getKeepLiveConnetState();// 连接状态
        if (isConnect) {
            String robotType = ScanQRAsyncTask.getAsyncTask()
                    .getConnectedRobotType() + "";// 连接的机器人的小种类
            String use_model = "";
            String bigType = "";
            String appClass = "";// 0：app，其它为机器人应用
            if (item != null) {
                use_model = item.getUse_model();
                bigType = item.getModel_id() + "";
                // bigType and appClass are filled from the same field, so the app's type serves
                // both as the value passed to the dialog and as the app-or-robot switch.
                appClass = item.getModel_id() + "";
                item.getInstall_position();
            } else if (apkStatus != null) {
                use_model = apkStatus.getUse_model();
                bigType = apkStatus.getType() + "";
                appClass = apkStatus.getType() + "";
                apkStatus.getDesign();
            }

            String robotBigType = ScanQRAsyncTask.getAsyncTask().getType() + "";// 连接的机器人的大种类
            List<String> brains = new ArrayList<String>();
            brains.add("1");
            brains.add("9");
            brains.add("8");
            if (appClass.equals("0")) {// app直接下载
                downStart(item, apkStatus);
            } else {// 机器人应用
                boolean isok = false;
                LogMgr.d("quhw,use_model" + use_model);
                String[] sylist = use_model.split(",");
                // Example: use_model "3,5" with robotType "5" matches in the loop; a single value
                // such as "3" is compared as a whole string, so "3" against "5" fails and falls to
                // the major-type test below.
                if (sylist.length > 1) {
                    for (int i = 0; i < sylist.length; i++) {
                        if (sylist[i].equals(robotType)) {
                            isok = true;
                            break;
                        }
                    }
                } else {
                    if (robotType.equals(use_model)) {
                        isok = true;
                    }
                }
                if (isok) {
                    downStart(item, apkStatus);
                } else {
                    // Example: a type "1" app on a robot whose major type is "1" downloads even
                    // when its minor type is not listed.
                    if (robotBigType.equals("1") && appClass.equals("1")) {
                        downStart(item, apkStatus);
                    } else if (robotBigType.equals("2") && appClass.equals("2")) {
                        downStart(item, apkStatus);
                    } else {
                        TypeIsCompatDialog(context, item, apkStatus, bigType,
                                use_model, robotType);
                    }
                }
            }
        } else {
            downStart(item, apkStatus);
        }

    }

    /**
     * 小种类不同，不兼容
     *
     * @param context
     * @param item
     * @param apkStatus
     */
    public static void TypeIsCompatDialog(Context context, final GameDetailItem item, final ApkStatus apkStatus, String bigType,
                                          String use_model, String robotType) {
        // Shows which models the app supports versus the connected robot and lets the user
        // download anyway. Callers differ in the robotType they pass: isCompat passes the minor
        // type, while aliveDownClick passes the major type. Confirming calls downStart with the
        // same item and apkStatus; cancelling only closes the dialog.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewdialog = inflater.inflate(R.layout.dialog_double, null);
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
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        TextView tv_cancel = (TextView) viewdialog.findViewById(R.id.tv_cancel);
        TextView tv_submit = (TextView) viewdialog.findViewById(R.id.tv_submit);
        TextView tv_message = (TextView) viewdialog
                .findViewById(com.dalmelia.apdemo.R.id.tv_message);

        // When bigType is given, the raw robot type is replaced by the text ChatType.chatType
        // returns for it before it goes into the message.
        if (bigType != null) {
            robotType = new ChatType(context).chatType(robotType, bigType);
        }
        String shiyongstr = "";
        // Each use_model entry is converted with the same bigType and joined with commas. Example:
        // "3,5" becomes the converted "3", a comma, then the converted "5".
        String[] useTypes = use_model.split(",");
        if (useTypes.length > 1) {
            for (int i = 0; i < useTypes.length; i++) {
                if (i > 0 && i < useTypes.length) {
                    shiyongstr += "," + new ChatType(context).chatType(useTypes[i], bigType);
                } else {
                    shiyongstr += new ChatType(context).chatType(useTypes[i], bigType);
                }
            }
        } else {
            // split always returns at least one element, so this holds even for an empty
            // use_model, which is converted as a single empty entry.
            if (useTypes.length > 0) {
                shiyongstr = new ChatType(context).chatType(useTypes[0], bigType);
            }
        }

        // The message concatenates three string resources around the supported list and the robot
        // type, with commas between the parts.
        tv_message.setText(context.getResources().getString(
                R.string.type_compare_1)
                + shiyongstr
                + ","
                + context.getResources().getString(R.string.type_compare_2)
                + robotType
                + ","
                + context.getResources().getString(R.string.type_compare_3));
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                downStart(item, apkStatus);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 点开始下载
     */
    public static void downStart(GameDetailItem item, ApkStatus apkStatus) {
        // Starts a download and, for a GameDetailItem, records it first. With both arguments null
        // nothing happens; an ApkStatus download is started by its filename and no new database
        // record is added.
        if (item != null) {
            String apkName = "";
            String apk_url = Parse.getInstance().isNull(item.getApk_url());
            if (apk_url.length() > 0) {
                // The stored name is the last segment only when the URL splits into exactly four
                // parts. Example: "a/b/c/game.apk" gives "game.apk", and so does "/b/c/game.apk"
                // because of the leading empty part; other shapes keep the whole URL, and an empty
                // URL stores an empty name.
                String[] apkNames = apk_url.split("/");
                if (apkNames.length == 4) {
                    apkName = apkNames[3];
                } else {
                    apkName = apk_url;
                }
            }
            // Recorded before the download starts, with a null in the fifth position and the full
            // apk_url kept alongside the shortened name.
            DatabaseHelper.add(item.getSku() + "", apkName, item.getModel_id() + "", item.getInstall_position(), null, item.getVersion(), item.getIcon_url(), item.getPackage_name(), item.getApp_name(), item.getUse_model(), apk_url);
            // The downloader receives APKURL plus the full apk_url, not the shortened name written
            // to the database.
            FileDownloader.start(APKURL + Parse.getInstance().isNull(item.getApk_url()));
        } else if (apkStatus != null) {
            FileDownloader.start(APKURL + apkStatus.getFilename());
        }
    }

    public void downStatus() {

    }

    /**
     * 验证该APP是否要更新
     *
     * @param packageName
     * @param version
     * @return
     */
    public static boolean netIsUpdate(String packageName, String version) {
        // Performs a blocking HTTP request on the calling thread, so it must be called off the
        // main thread. Returns true only for a 200 response whose JSON "code" is "1"; any other
        // status, a missing code or any exception gives false.
        boolean isUpdate = false;
        String myURL = "http://files.catalog.example:81/api/appstore/apps/update?package_name="
                + packageName + "&version=" + version;

        HttpGet httpRequest = new HttpGet(myURL);
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String jsonResult = EntityUtils.toString(
                        httpResponse.getEntity(), "UTF-8");
                JSONObject paramjson = new JSONObject(jsonResult);
                String code = paramjson.optString("code");
                paramjson.optString("appfilename");
                if (code.equals("1")) {
                    isUpdate = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUpdate;
    }

    /**
     * 验证apk是否安装
     *
     * @param context
     * @param apkNamess
     * @return
     */
    public static boolean apkisinstall(Context context, String apkNamess) {
        // Uses the same four-part rule as downStart, so the lookup key matches the name stored by
        // DatabaseHelper.add. Example: "x/y/z/game.apk" is looked up as "game.apk".
        if (apkNamess != null && apkNamess.length() > 0) {
            String[] apkNames = apkNamess.split("/");
            if (apkNames.length == 4) {
                apkNamess = apkNames[3];
            }
        }
        boolean isinstall = false;
        // A null or empty name, or one with no database record, reports not installed without
        // querying the PackageManager.
        if (apkNamess != null && apkNamess.length() > 0) {
            ApkStatus apkStatus = DatabaseHelper.query(apkNamess);
            if (apkStatus != null) {
                isinstall = isAppInstalled(context, apkStatus.getPackageName());
            }
        }
        return isinstall;
    }

    /**
     * 验证app是否安装
     *
     * @param mContext
     * @param uri      APP包名
     * @return
     */
    private static boolean isAppInstalled(Context mContext, String uri) {
        // getPackageInfo throws when the package is not installed; because every Exception is
        // caught, any failure here reports false instead of propagating.
        boolean installed = false;
        try {
            mContext.getPackageManager().getPackageInfo(uri,
                    PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }
}

/*
 * Shows the signed-in user's centre screen, with account name and avatar, and links to edit the
 * profile, change the password, read help and sign out. On creation it records the stored login
 * token; after recreation and on every resume it compares that with the token now stored and
 * finishes if a different non-empty one has replaced it. initData shows the cached avatar file
 * named after the user id's hash, then asks the server for the current avatar and downloads it on
 * a worker thread when its URL hash differs from the stored one. Tapping the avatar opens a popup
 * to take or pick a photo, which is cropped to 1:1 and passed through mHandler to setPic, which
 * shrinks, saves and uploads it with updateImageview. Child screens are started for result with
 * codes 91 to 93, and a returned loginState of "1" closes this screen.
 */
package com.dalmelia.learn.loginmodule.center;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.LoginActivity;
import com.dalmelia.learn.loginmodule.MyBaseActivity;
import com.dalmelia.learn.loginmodule.R;
import com.dalmelia.learn.loginmodule.bean.GetuserMessage;
import com.dalmelia.learn.loginmodule.bean.Logout;
import com.dalmelia.learn.loginmodule.bean.Updateuseravatar;
import com.dalmelia.learn.loginmodule.foreign.ForeignLoginActivity;
import com.dalmelia.learn.loginmodule.userdata.LocationPhotoUrl;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;
import com.dalmelia.learn.loginmodule.utils.ServerReturnMessageHelper;
import com.dalmelia.learn.loginmodule.utils.UploadTask;
import com.dalmelia.learn.loginmodule.utils.photo.ImageUtil;
import com.dalmelia.learn.loginmodule.utils.photo.MyTool;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心，该界面包含用户信息修改，密码修改查询界面，以及帮助界面
 */
public class MyCenterActivity extends MyBaseActivity {
    // 消息标志
    private static final int PHOTO = 0;
    private ImageView incentre_iv_back, incentre_iv_photo;
    private TextView incentre_tv_head, incentre_tv_younumber, incentre_tv_changemymessage,
            incentre_tv_changemima, incentre_tv_normalquestion;
    private Button incentre_btn_exit;
    private PopupWindow pop; //自定义菜单
    private LinearLayout ll_popup; //菜单包含的布局
    /**
     * Request code for the gallery pick; the camera capture uses the literal request code 0
     * instead.
     */
    private static final int PIC = 1;
    /**
     * Request code for the crop step; its OK result posts PHOTO to mHandler.
     */
    private static final int PHOTO_CODE = 2;
    /**
     * Permission request codes for the camera button and the gallery button.
     */
    private static final int CAMERAPRESS = 3;
    private static final int ICONPRESS = 4;
    /**
     * Extra key that onActivityResult reads from the results of codes 91, 92 and 93.
     */
    private static final String STRKEY = "loginState";
    /**
     * Set by SelectPic or TakePhoto to a name of the form "/yyyy-MM-dd-HH-mm-ss.jpg"; the capture
     * result, startPhotoZoom and setPic all append it to the same photo directory, so they must
     * run after one of those two methods has set it.
     */
    private String photoName = "";// 照片的文件名称
    /**
     * Assigned in onCreate from UserData.USER_DATA_DIR; cached avatars and the temporary upload
     * file live here.
     */
    private String mHeadPicDir = "";
    /**
     * Built while the activity is constructed, so it uses that thread's looper, the main one;
     * posting PHOTO defers setPic to a later pass of the message loop.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case PHOTO:
                    setPic();//调用方法，具体如何设置，方法里有写
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shrunken photo produced by setPic; the upload callback shows and saves it only after the
     * server reports success.
     */
    private Bitmap bitmap;
    private UploadTask s_taskUpload = null; //照片上传
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * "in" or "out"; checkLocalInfo sets it from the stored location, it picks LoginActivity or
     * ForeignLoginActivity, and it is passed to ChangeUserInfoActivity as "iamcentre".
     */
    private String whichuserClickInto = "in";//当网络检查后，向其他activity传递来是中国区用户还是外国区用户
    /**
     * Loading dialog opened in setPic and closed first thing in the upload callback.
     */
    private Dialog myCenterDialog;
    /**
     * Decimal hash of the last downloaded avatar URL as kept by LocationPhotoUrl, or "" when none
     * is stored.
     */
    private String oldPhotoUrl;
    /**
     * Token seen when this screen was first created; saved across recreation so later checks
     * compare against it.
     */
    private String mCurrentToken="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_activity_my_center);
        // 记录当前token
        if (null == savedInstanceState) {
            // Fresh start: the token stored right now becomes the one this screen belongs to.
            UserData.LoginData ld = UserData.getLoginData(this);
            mCurrentToken = ld.strToken;
        } else {
            // Restored after recreation: reuse the saved token, and if the stored token has
            // changed the screen is already finishing, so view and data setup are skipped.
            mCurrentToken = savedInstanceState.getString("token", "");
            if (!checkTokenValidity()) {
                return;
            }
        }
        mHeadPicDir = UserData.USER_DATA_DIR;
        // 创建头像存放文件夹
        File fHeadPicDir = new File(mHeadPicDir);

        if (!fHeadPicDir.exists()) {
            // Creates any missing parent directories too, so the avatar cache can be written
            // later.
            fHeadPicDir.mkdirs();
        }
        initView();
        initData();
    }


    /**
     * 测试本地token是否存在，若不存在，则说明用户从还未登录，直接到登录界面，登陆后，
     * 在登陆界面中直接跳回来
     * @return
     */
    private boolean checkLocalTokenExist() {
        // Returns false only when the stored token is the empty string.
        String token = UserData.getLoginData(this).strToken;

        Log.e("file_notfound", "token empty: " + token.isEmpty());
        if(token.equals("")){
            return false;
        }
        return true;
    }

    private void checkLocalInfo() {
        // When locationWhere is null the field keeps its current value, "in" by default; "2"
        // selects "out" and any other value selects "in".
        LocationPlace.LocationData mLocationData = LocationPlace.getLocation(this);
        if(null != mLocationData.locationWhere) {
            if (mLocationData.locationWhere.equals("2")) {
                whichuserClickInto = "out";
            } else {
                whichuserClickInto = "in";
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate so the token comparison survives rotation or process recreation.
        outState.putString("token", mCurrentToken);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishes the screen if a different login happened while it was in the background.
        checkTokenValidity();
    }

    /**
     * Only a non-empty stored token that differs from mCurrentToken finishes the screen; for
     * example "A" against "B" finishes and returns false, while an empty stored token (after
     * logout) returns true and leaves the screen open.
     */
    private boolean checkTokenValidity() {
        boolean fEnvIsOk = true;
        UserData.LoginData ld = UserData.getLoginData(this);
        String localToken = ld.strToken;
        if ((!localToken.isEmpty()) && (!mCurrentToken.equals(localToken))) {
            finish();
            fEnvIsOk = false;
        }
        return fEnvIsOk;
    }

    private void initData() {

        checkLocalInfo();
        UserData.LoginData ld = UserData.getLoginData(this);
        LocationPhotoUrl.OldPhotoUrlData photoData = LocationPhotoUrl.getLocationPhoto(this);
        // -1 stands for no stored user id; a non-numeric id makes parseInt throw.
        int user_id = -1;
        if(!ld.strUserId.isEmpty()) user_id = Integer.parseInt(ld.strUserId);
        String token = ld.strToken;
        String loginuser = ld.strUserName;
        // Request parameters for getUserData; its callbacks also read "user_id" back from this map
        // to name the cached file.
        HashMap<String, String> map1 = new HashMap<>();
        map1.put("device_id", GetPostObject.getDeviceId(this));
        map1.put("user_id", String.valueOf(user_id));
        map1.put("token", token);

        if(photoData.locationPhoto != null){
            oldPhotoUrl = photoData.locationPhoto;
        }else {
            oldPhotoUrl = "";
        }
        //刚进去的时候，设置照片为本地照片
        if (testPhotoExist(mHeadPicDir + File.separator + (String.valueOf(user_id)).hashCode() + ".jpg")) {
            Bitmap bit = BitmapFactory.decodeFile(mHeadPicDir + File.separator + (String.valueOf(user_id)).hashCode() + ".jpg");
            incentre_iv_photo.setImageBitmap(bit);
        }

        Log.d("tmd" ,"    user_id     " + user_id + " device_id " + GetPostObject.getDeviceId(this));
        // With a token the server is asked for the current avatar; without one the token is
        // cleared and the login screen is opened under request code 93.
        if(checkLocalTokenExist()){
            //从服务器获取最新图片路径，如果与本地不同，则显示新图片
            getUserData(map1,oldPhotoUrl);

        }else {
            //如果发现本地没有Token值,说明用户没登陆不显示头像,跳转到登陆界面
            tokenExpiredSkipToActivity();
        }

        incentre_tv_younumber.setText(loginuser + "");
    }

    /**
     * Clears the stored token first, so checkLocalTokenExist and the resume check treat the user
     * as signed out; the login result returns through case 93 of onActivityResult.
     */
    private void tokenExpiredSkipToActivity(){
        UserData.clearToken(this);

        if(whichuserClickInto.equals("in")){
            Intent intentChina = new Intent(this, LoginActivity.class);
            startActivityForResult(intentChina, 93);
        }else {
            Intent intentForeign = new Intent(this, ForeignLoginActivity.class);
            startActivityForResult(intentForeign, 93);
        }
    }
    /**
     * Posts the id, device id and token; code 0 may trigger an avatar download, 99997 sends the
     * user to log in, and any other code is ignored.
     */
    private void getUserData(final HashMap<String,String> maps,final String oldUrlString){
        MyOkHttpUtils.getInstance().postByQueue(this, "http://api.learning-center.example:81/v1/user.getuser", maps, GetuserMessage.class,
                new MyOkHttpUtils.GetTextCallback<GetuserMessage>() {
                    @Override
                    public void getText(GetuserMessage result) {

                        if(result.getCode() == 0){
                            String urlString = result.getData().getAvatar();

                            //如果本地URL与服务器获得的URL不同，则重新下载图片
                            if(urlString != null && !oldUrlString.equals(String.valueOf(urlString.hashCode()))){
                                downLoadPhoto(urlString);
                            }
                        }else if(result.getCode() == 99997){
                            Toast.makeText(MyCenterActivity.this,getResources().getString(R.string.lm_token_invalid),Toast.LENGTH_LONG).show();
                            tokenExpiredSkipToActivity();
                        }
                    }
                    // Glide's get() blocks until the image has loaded, so the download runs on a
                    // new thread rather than the caller's.
                    private void downLoadPhoto(final String urlString){

                        if(urlString != null){
                            //从网络上下载图片
                            new Thread(new Runnable() {
                                public void run() {
                                    downBitmapGlide(urlString);
                                }
                            }).start();
                        }
                    }

                    private void downBitmapGlide(final String strUrl){
                        try {
                            // SIZE_ORIGINAL asks for the image at its full size, without scaling
                            // to a target view.
                            Bitmap bitmap = Glide.with(MyCenterActivity.this)
                                    .load(strUrl)
                                    .asBitmap() //必须
                                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .get();
                            if (bitmap != null) {
                                // Written under the same hash-of-user-id name that initData and
                                // fail() read, so the avatar shows on the next start even when
                                // offline.
                                ImageUtil.savePicToSdcard(bitmap, mHeadPicDir + File.separator + String.valueOf(maps.get("user_id")).hashCode()+".jpg" );
                                LocationPhotoUrl.getLocationPhoto(MyCenterActivity.this);
                                // Storing the URL's hash makes the next getUserData comparison
                                // match, so the same avatar is not downloaded again.
                                LocationPhotoUrl.setLocationPhoto(MyCenterActivity.this, String.valueOf(strUrl.hashCode()));
                                // runOnUiThread 安全用法
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        incentre_iv_photo.setImageBitmap(bitmap);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any load or save failure leaves the avatar that is already shown.
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void fail() {
                        //如果本地照片存在 就是用本地照片
                        if (testPhotoExist(mHeadPicDir + File.separator + String.valueOf(maps.get("user_id")).hashCode() + ".jpg")) {
                            Bitmap bit = BitmapFactory.decodeFile(mHeadPicDir + File.separator + String.valueOf(maps.get("user_id")).hashCode() + ".jpg");
                            incentre_iv_photo.setImageBitmap(bit);
                        }else {
                            incentre_iv_photo.setImageResource(R.mipmap.lm_photo_message);
                        }
                        Toast.makeText(MyCenterActivity.this, getResources().getString(R.string.lm_check_net), Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * 初始化控件
     */
    private void initView() {

        //键值对，用以本地存储
        pref = getSharedPreferences("prefone.txt", Context.MODE_PRIVATE);
        // Editor for the private "prefone.txt" preferences opened on the line above.
        editor = pref.edit();
        //控件声明
        incentre_iv_back = (ImageView) findViewById(R.id.head_iv_back);
        incentre_tv_head = (TextView) findViewById(R.id.head_tv);
        incentre_tv_head.setText(R.string.lm_personal_center);
        incentre_iv_photo = (ImageView) findViewById(R.id.incentre_iv_photo);
        incentre_tv_younumber = (TextView) findViewById(R.id.incentre_tv_younumber);
        incentre_tv_changemymessage = (TextView) findViewById(R.id.incentre_tv_changemymessage);
        incentre_tv_changemima = (TextView) findViewById(R.id.incentre_tv_changemima);
        incentre_tv_normalquestion = (TextView) findViewById(R.id.incentre_tv_normalquestion);
        // whichisclicklistener runs next and uses every view field, so all of them must be
        // assigned before it.
        incentre_btn_exit = (Button) findViewById(R.id.incentre_btn_exit);
        //调用控件监听函数
        whichisclicklistener();
    }

    /**
     * 实现跳入其他ACTIVITY
     *
     * @param context
     * @param activtyclass
     */
    private void skipToOtherActivity(Context context, Class<?> activtyclass) {
        // Plain start with no request code, so the help screen's result never reaches
        // onActivityResult.
        Intent intent = new Intent(context, activtyclass);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera capture: the camera wrote the full image to the photoName file, which is then
        // sent to crop.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                File out = new File("/mnt/sdcard/commander/Photo" + photoName);
                Uri uri = Uri.fromFile(out);
                startPhotoZoom(uri);
            }
        }
        // Gallery pick: the chosen content URI goes to crop, whose output is still the photoName
        // file.
        if (requestCode == PIC) {
            if (resultCode == RESULT_OK) {
                Uri imgUri = data.getData();
                startPhotoZoom(imgUri);
            }
        }
        // Crop finished: setPic runs later through mHandler and reads the cropped file.
        if (requestCode == PHOTO_CODE) {
            if (resultCode == RESULT_OK) {
                mHandler.obtainMessage(PHOTO).sendToTarget();
            }
        }
        // 91 is ChangeUserInfoActivity, 92 is ChangePasswordActivity and 93 is the login screen;
        // each passes its loginState extra to tokenExpired.
        switch (requestCode) {
            case 91:
                if (resultCode == RESULT_OK) {
                    String loginStateFromUserMsg = data.getStringExtra(STRKEY);
                    tokenExpired(loginStateFromUserMsg);
                }
                break;
            case 92:
                if (resultCode == RESULT_OK) {
                    String loginStateFromPwd = data.getStringExtra(STRKEY);
                    tokenExpired(loginStateFromPwd);
                }
                break;
            case 93:
                if (resultCode == RESULT_OK) {
                    String loginState = data.getStringExtra(STRKEY);
                    tokenExpired(loginState);
                }
                break;
            default:
                break;
        }
        // Checked for every request code, so any child returning 102 closes this screen as well.
        if (resultCode == 102) {
            finish();
        }
    }

    //根据登录状态字符串判断
    private void tokenExpired(String loginState) {
        // Only "1" closes the screen; any other state keeps it open.
        if (loginState.equals("1")) {
            finish();
        }
    }

    /**
     * 控件监听
     */
    private void whichisclicklistener() {
        //头像设置监听事件
        incentre_iv_photo.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                showPopupWindow();//调用自定义的弹出框
                ll_popup.startAnimation(AnimationUtils.loadAnimation(MyCenterActivity.this, R.anim.lm_anim_activity_translate_in));
                pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);//显示PopupWindow
            }
        });
        //返回
        incentre_iv_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        //更改密码
        incentre_tv_changemima.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(MyCenterActivity.this, ChangePasswordActivity.class);
                // Request code 92 matches the password case in onActivityResult.
                startActivityForResult(intent, 92);
            }
        });
        //更改用户信息
        incentre_tv_changemymessage.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(MyCenterActivity.this, ChangeUserInfoActivity.class);
                // Tells the profile screen whether the user belongs to the "in" or "out" region.
                intent.putExtra("iamcentre", whichuserClickInto);
                startActivityForResult(intent, 91);
            }
        });
        //帮助
        incentre_tv_normalquestion.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                skipToOtherActivity(MyCenterActivity.this, NormalQuestionActivity.class);
            }
        });
        //退出
        incentre_btn_exit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dialog();
            }
        });
    }

    /**
     * Uploads the image file at urlStr as the new avatar; the array order (user id, endpoint, file
     * path, device id, token) is what UploadTask receives through execute.
     */
    private void updateImageview(final String urlStr) {

        Object[] arrParam = new Object[5];

        UserData.LoginData ld = UserData.getLoginData(MyCenterActivity.this);
        int user_id = Integer.parseInt(ld.strUserId);
        String token = ld.strToken;
        String strUserName = ld.strUserName;

        //准备客户端需要传递的参数
        arrParam[0] = user_id;
        arrParam[1] = "http://api.learning-center.example:81/v1/user.updateuseravatar";
        arrParam[2] = urlStr;
        arrParam[3] = GetPostObject.getDeviceId(this);
        arrParam[4] = token;

        s_taskUpload = new UploadTask(this, new UploadTask.OnUploadTaskCompleteListener() {
            @Override
            public void onComplete(String strResult) {

                // Closed before any result check, so the loading dialog disappears on every
                // outcome.
                LoadingDialogUtils.closeDialog(myCenterDialog);
                // UploadTask reports a failed upload with the literal string "error".
                if(strResult.equals("error")){
                    Toast.makeText(MyCenterActivity.this,
                            getResources().getString(R.string.lm_upload_fail),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    try {
                        JSONObject jo = new JSONObject(strResult);
                        int nCode = jo.getInt("code");
                        // A non-zero code stops here: 99997 sends the user to log in and any other
                        // code shows the server's msg.
                        if (nCode != 0) {
                            if(nCode == 99997){
                                Toast.makeText(MyCenterActivity.this,
                                        getResources().getString(R.string.lm_token_invalid),
                                        Toast.LENGTH_LONG).show();
                                tokenExpiredSkipToActivity();
                            }else{
                                String strMsg = jo.getString("msg");
                                Toast.makeText(MyCenterActivity.this,
                                        strMsg,
                                        Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(MyCenterActivity.this,getResources().getString(R.string.lm_upload_fail),Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Parsed again into the typed bean once the JSON code check has passed.
                Updateuseravatar t = new Gson().fromJson(strResult, Updateuseravatar.class);

                //如果code等于0则说明更改成功
                if (t.getCode() == 0) {
                    t.getData().getAvatar(); //拿到服务器返回的图片存储路径
                    Toast.makeText(MyCenterActivity.this, getResources().getString(R.string.lm_upload_success), Toast.LENGTH_SHORT).show();

                    //删除文件
                    File file = new File(urlStr);
                    if (file.exists()) {
                        file.delete();
                    }
                    //将APP头像换成BITMAP格式
                    String newPath = mHeadPicDir+ File.separator + String.valueOf(user_id).hashCode()+ ".jpg";
                    incentre_iv_photo.setImageBitmap(bitmap);
                    ImageUtil.savePicToSdcard(bitmap, newPath);

                } else {
                    Toast.makeText(MyCenterActivity.this, t.getMsg(), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Starts the upload; the listener above handles the result.
        s_taskUpload.execute(arrParam);

    }

    /**
     * Asks the server to log out; every outcome sets RESULT_OK with loginState "2" and finishes,
     * and only code 0 also blanks the stored token.
     */
    private void Logintokop() {

        UserData.LoginData ld = UserData.getLoginData(MyCenterActivity.this);
        int user_id = Integer.parseInt(ld.strUserId);
        String token = ld.strToken;

        HashMap<String, String> map = new HashMap<>();
        map.put("device_id", GetPostObject.getDeviceId(this));
        map.put("user_id", String.valueOf(user_id));
        map.put("token", token);

        MyOkHttpUtils.getInstance().postByQueue(this, "http://api.learning-center.example:81/v1/user.logout", map, Logout.class,
                new MyOkHttpUtils.GetTextCallback<Logout>() {
                    @Override
                    public void getText(Logout result) {

                        // 如果返回的code不为0，直接返回
                        if (result.getCode() != 0) {
                            Intent i1 = new Intent();
                            i1.putExtra("loginState", "2");
                            setResult(RESULT_OK, i1);
                            finish();
                        } else {
                            ServerReturnMessageHelper.showServerMessage(MyCenterActivity.this, result.getCode(), result.getMsg());
                            // Disables back and exit so neither can be tapped again before finish
                            // takes effect.
                            incentre_iv_back.setClickable(false);
                            incentre_btn_exit.setClickable(false);

                            UserData.LoginData ld = UserData.getLoginData(MyCenterActivity.this);
                            ld.strToken = "";
                            // Keeps the id and name and blanks only the token, so the next
                            // checkLocalTokenExist returns false.
                            UserData.setLoginData(MyCenterActivity.this, ld.strUserId, ld.strUserName, ld.strToken);
                            //退出后，从新返回到登陆界面，需要新登陆
                            Intent i1 = new Intent();
                            i1.putExtra("loginState", "2");
                            setResult(RESULT_OK, i1);
                            finish();
                        }
                    }
                    //如果网络不通，直接返回
                    @Override
                    public void fail() {
                        // With no network the screen still closes with loginState "2", leaving the
                        // stored token unchanged.
                        Intent i1 = new Intent();
                        i1.putExtra("loginState", "2");
                        setResult(RESULT_OK, i1);
                        finish();
                    }
                });
    }

    /**
     * 用户退出弹窗
     */
    protected void dialog() {   //用户退出
        // The confirm button signs out only locally: it blanks the stored token and finishes
        // without a server call or a result intent.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.lm_btn_confirm_exit);
        builder.setTitle(R.string.lm_btn_hint);
        builder.setPositiveButton(R.string.lm_btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Toast.makeText(MyCenterActivity.this, getResources().getString(R.string.lm_logout_success), Toast.LENGTH_SHORT).show();

                UserData.LoginData ld = UserData.getLoginData(MyCenterActivity.this);
                ld.strToken = "";
                UserData.setLoginData(MyCenterActivity.this, ld.strUserId, ld.strUserName, ld.strToken);
                //退出后，从新返回到登陆界面，需要新登陆
                finish();
            }
        });
        builder.setNegativeButton(R.string.lm_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    //自定义菜单布局函数
    public void showPopupWindow() {
        //设置弹出窗口的自定义视图
        pop = new PopupWindow(MyCenterActivity.this);
        // The layout holds the three buttons inside ll_popup, surrounded by a transparent parent
        // area.
        View view = this.getLayoutInflater().inflate(R.layout.lm_item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        // Focusable and outside-touchable settings let the popup close on back or on a touch
        // outside it.
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        //弹出窗口的三个按钮以及布局边缘透明部分关联的布局
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        // Tapping the transparent area around the buttons closes the popup.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // Camera button: from API 23 both camera and storage permissions must already be granted;
        // otherwise they are requested under CAMERAPRESS instead of taking the photo, and the
        // popup closes either way.
        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //拍摄照片动作

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(MyCenterActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(MyCenterActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        TakePhoto();
                    } else {
                        ActivityCompat.requestPermissions(MyCenterActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERAPRESS);
                    }
                } else {
                    TakePhoto();
                }
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // Gallery button: same permission check as the camera, with the request made under
        // ICONPRESS.
        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //选择图片动作
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(MyCenterActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(MyCenterActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        SelectPic();
                    } else {
                        ActivityCompat.requestPermissions(MyCenterActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, ICONPRESS);
                    }
                } else {
                    SelectPic();
                }
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //取消按键动作
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    //该方法可以通过系统定义的概制作动作后返回文件路径
    private void SelectPic() {
        // Sets photoName before the pick so the later crop writes its output into this directory
        // under that name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        photoName = "/" + str + ".jpg";
        File file = new File("/mnt/sdcard/commander/Photo");
        if (!file.exists()) {
            file.mkdirs();
        }
        Intent i = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, PIC);

    }

    //拍摄功能类函数，具体用法详见具体函数
    private void TakePhoto() {
        // The seconds-resolution timestamp gives each capture a new file name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        photoName = "/" + str + ".jpg";
        //调用系统相机进行拍摄
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File("/mnt/sdcard/commander/Photo");
        if (!file.exists()) {
            file.mkdirs();
        }
        File out = new File("/mnt/sdcard/commander/Photo" + photoName);
        Uri uri = Uri.fromFile(out);
        // EXTRA_OUTPUT makes the camera write the full image to this file instead of returning a
        // thumbnail; request code 0 routes the result to the crop step.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 0);

    }

    //具体功能实现函数，相当于其他类中的后续函数
    private void setPic() {
        // Reads the cropped file, which startPhotoZoom wrote to the same photoName path.
        String path = "/mnt/sdcard/commander/Photo" + photoName;
        bitmap = MyTool.smallImageFromFile(path);//将拍摄到的照片转为小的微缩的图片（在本类文件中没有详细写出）
        // A fixed temporary name: each new photo overwrites the previous one, and the upload
        // callback deletes it on success.
        ImageUtil.savePicToSdcard(bitmap, mHeadPicDir + "/" + "tmpHeadPic.jpg");

        // Must be created before updateImageview, whose callback closes this dialog.
        myCenterDialog = LoadingDialogUtils.createLoadingDialog(this);
        updateImageview(mHeadPicDir + "/" + "tmpHeadPic.jpg");

    }

    protected void startPhotoZoom(Uri uri) {
        // Asks a crop activity to edit the image at uri and write a square 700 by 700 JPEG back to
        // the photoName file, replacing any camera capture there; the result arrives under
        // PHOTO_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("output", Uri.fromFile(new File("/mnt/sdcard/commander/Photo" + photoName)));
        intent.putExtra("outputFormat", "JPEG");
        // Output size in pixels; with aspect 1:1 the avatar is always square.
        intent.putExtra("outputX", 700);
        intent.putExtra("outputY", 700);
        startActivityForResult(intent, PHOTO_CODE);
    }
}

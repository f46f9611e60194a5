/*
 * Drives the user centre through Robolectric against a StoreServer account that the tests seed
 * before a screen opens and read back after the app sends a change. Every test starts from a fresh
 * server, a cleared screen stack, a plain host activity and a login already stored for the seeded
 * account. Screens are taken with Screens.next after the call that starts them. Background work is
 * waited on with RobotLink.pass, or with waitFor under a time limit.
 */
package com.dalmelia.learn.loginmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalmelia.apdemo.RobotLink;
import com.dalmelia.learn.loginmodule.center.ChangePasswordActivity;
import com.dalmelia.learn.loginmodule.center.ChangeUserInfoActivity;
import com.dalmelia.learn.loginmodule.center.MyCenterActivity;
import com.dalmelia.learn.loginmodule.center.NormalQuestionActivity;
import com.dalmelia.learn.loginmodule.service.UploadRobotInfoService;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.LoginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.AccountServer;
import standin.StoreServer;

/** The user centre, reached from the store's menu. */
@RunWith(RobolectricTestRunner.class)
public class CenterTest {

    private StoreServer server;
    private Activity host;
    /**
     * Tests set fields here before opening the centre to shape what the server answers, and read
     * them afterwards to see what the app sent.
     */
    private AccountServer.Account account;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new StoreServer();
        Screens.freshStart();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        account = server.accounts.add("13800138000", "secret12");
        account.nickname = Base64.encodeToString("Leo".getBytes("UTF-8"), Base64.NO_WRAP);
        account.token = "token-1";
        account.birthday = "2014-03-02";
        account.sex = 1;
        // Stores a login whose token equals the account's, so the centre opens as a logged-in
        // user; a test that changes account.token first makes this stored login stale.
        UserData.setLoginData(app, String.valueOf(account.id), "13800138000", "token-1");
    }

    @After
    public void tearDown() {
        RobotLink.closeAll();
        server.close();
    }

    /**
     * Opens the centre the way the host app does and takes the screen it started. The short pass
     * afterwards gives the centre's own start-up loading time to run before callers look at it.
     */
    private MyCenterActivity centre() {
        LoginUtils.gotoCenterActivity(host, "1", "0", "704", "5.3.0.9");
        MyCenterActivity centre = Screens.next(host, MyCenterActivity.class);
        RobotLink.pass(300);
        return centre;
    }

    @Test
    public void centreShowsTheAccountAndChangesProfileAndPassword() throws Exception {
        account.avatar = null; // a user who never set one
        MyCenterActivity centre = centre();
        assertEquals("13800138000", ((TextView) centre.findViewById(R.id.incentre_tv_younumber)).getText().toString());

        Screens.tap(centre, R.id.incentre_tv_changemymessage);
        ChangeUserInfoActivity info = Screens.next(centre, ChangeUserInfoActivity.class);
        // The profile screen fills the name in only after its request returns, and shows it
        // decoded from Base64, so the test waits for the plain text rather than reading it at
        // once.
        RobotLink.waitFor(() -> "Leo".equals(((EditText) info.findViewById(R.id.xiugaimyxinxi_edt_childname)).getText().toString()), 5000);
        assertTrue(((RadioButton) info.findViewById(R.id.xiugaimyxinxi_radiobtnboy)).isChecked());
        Screens.type(info, R.id.xiugaimyxinxi_edt_childname, "Leona");
        ((RadioButton) info.findViewById(R.id.xiugaimyxinxi_radiobtngirl)).setChecked(true);
        Screens.type(info, R.id.xiugaimyxinxi_edt_youxiang, "leo@example.org");
        Screens.tap(info, R.id.xiugaimyxinxi_btn_tijiao);
        // Submitting closes the screen once the change is through, so finishing is the sign to
        // check the account fields.
        RobotLink.waitFor(info::isFinishing, 5000);
        assertEquals(2, account.sex);
        assertEquals("Leona", new String(Base64.decode(account.nickname, Base64.DEFAULT), "UTF-8"));

        Screens.tap(centre, R.id.incentre_tv_normalquestion);
        NormalQuestionActivity faq = Screens.next(centre, NormalQuestionActivity.class);
        // The page address is read from what the WebView last loaded, then fetched over HTTP to
        // prove it answers 200 with HTML.
        String page = shadowOf((WebView) faq.findViewById(R.id.mNormalWebview)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://h5.robotapp.example:81/question.html?lang="));
        java.net.HttpURLConnection faqPage = (java.net.HttpURLConnection) new java.net.URL(page).openConnection();
        assertEquals(200, faqPage.getResponseCode());
        assertTrue(faqPage.getContentType().startsWith("text/html"));

        Screens.tap(centre, R.id.incentre_tv_changemima);
        ChangePasswordActivity password = Screens.next(centre, ChangePasswordActivity.class);
        Screens.type(password, R.id.xiugaimima_edt_oldmima, "secret12");
        Screens.type(password, R.id.xiugaimima_edt_newmima, "better34");
        Screens.tap(password, R.id.xiugaimima_btn_login);
        RobotLink.waitFor(password::isFinishing, 5000);
        assertEquals("better34", account.pwd);
        Screens.back(centre, password);
        assertTrue(centre.isFinishing());
    }

    @Test
    public void theCentreScreensStayWhenTheyAreBuiltAgain() throws Exception {
        LoginUtils.gotoCenterActivity(host, "1", "0", "704", "5.3.0.9");
        Intent intent = shadowOf(host).getNextStartedActivity();
        for (Class<? extends Activity> screen : java.util.Arrays.asList(MyCenterActivity.class, ChangeUserInfoActivity.class, NormalQuestionActivity.class)) {
            // Each centre screen is rebuilt from a copy of the intent the host started, with only
            // the target class changed, so all carry the same extras; recreate must leave each one
            // open.
            org.robolectric.android.controller.ActivityController<? extends Activity> turned =
                    Robolectric.buildActivity(screen, new Intent(intent).setClass(app, screen)).setup().recreate();
            assertFalse(screen.getSimpleName(), turned.get().isFinishing());
            turned.pause().stop().destroy();
        }
    }

    @Test
    public void centreFetchesTheAvatarThatTheServerHolds() throws Exception {
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        account.avatarBytes = jpeg.toByteArray();
        account.avatar = "http://api.learning-center.example:81/v1/avatar/" + account.id + "-1.jpg";
        centre();
        // The cached file sits in UserData.USER_DATA_DIR and is named by the decimal hashCode of
        // the user id string plus .jpg. For id 5 that is 53.jpg, since the hashCode of a
        // one-character string is its char code.
        File cached = new File(UserData.USER_DATA_DIR, String.valueOf(account.id).hashCode() + ".jpg");
        RobotLink.waitFor(cached::exists, 8000);
        // Besides the file, the app records the hashCode of the avatar address, as a decimal
        // string, in LocationPhotoUrl.
        assertEquals(String.valueOf(account.avatar.hashCode()),
                com.dalmelia.learn.loginmodule.userdata.LocationPhotoUrl.getLocationPhoto(app).locationPhoto);
    }

    @Test
    public void exitClearsTheLoginAndWithoutOneTheLoginOpens() throws Exception {
        MyCenterActivity centre = centre();
        Screens.tap(centre, R.id.incentre_btn_exit);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RobotLink.pass(50);
        assertTrue(centre.isFinishing());
        assertEquals("", UserData.getLoginData(app).strToken);

        // With no login stored, opening the centre starts the login screen from the centre, and
        // that screen must not close itself.
        MyCenterActivity again = centre();
        LoginActivity login = Screens.next(again, LoginActivity.class);
        assertFalse(login.isFinishing());
    }

    @Test
    public void anExpiredLoginOpensALoginScreenThatStays() throws Exception {
        // The server now holds a token different from the stored one, so the centre's check of the
        // stored login fails and it starts a login screen after the reply.
        account.token = "token-2";
        MyCenterActivity centre = centre();
        RobotLink.waitFor(() -> shadowOf(centre).peekNextStartedActivity() != null, 5000);
        LoginActivity login = Screens.next(centre, LoginActivity.class);
        RobotLink.pass(100);
        assertFalse(login.isFinishing());
    }

    @Test
    public void aPickedPictureBecomesTheAvatar() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyCenterActivity centre = centre();
        Screens.tap(centre, R.id.incentre_iv_photo);
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();

        // the gallery hands back the picture the user picked, the crop app writes the square
        Intent gallery = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(centre).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Handing back the picked picture makes the centre start a crop whose output extra names
        // the file it will read. The test writes a 64 by 64 JPEG there, creating its folder first,
        // as a crop app would.
        Intent crop = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File square = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        square.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(square)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(centre).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // The upload is done once the server holds avatar bytes; after that a toast confirms it
        // and the account's avatar address ends in .jpg.
        RobotLink.waitFor(() -> account.avatarBytes != null, 8000);
        assertEquals("Picture uploaded.", Screens.toast());
        assertTrue(account.avatar.endsWith(".jpg"));
    }

    @Test
    public void robotInfoIsBoundToTheLoggedInUser() throws Exception {
        LoginUtils.uploadRobotInfo(app, "C0", "SN-0042");
        Intent started = shadowOf(app).getNextStartedService();
        // Other services can be started before the upload, so started services are skipped until
        // the upload service's class comes up.
        while (!UploadRobotInfoService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService(); // the app's robot service comes first
        }
        // Robolectric only records a started service, so the test runs it by hand with that
        // intent, flags 0 and start id 1.
        Robolectric.buildService(UploadRobotInfoService.class, started).create().startCommand(0, 1);
        RobotLink.waitFor(() -> account.robots.contains("C0:SN-0042"), 5000);
    }
}

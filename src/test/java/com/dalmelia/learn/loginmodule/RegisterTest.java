/*
 * Each test opens a screen from an explicit intent rather than through the host, types into it and
 * taps it as a user would. It then checks both the toasts shown and the StoreServer account
 * records. Verification codes are read from the server's codes map once it records one for the
 * address. One test holds the server's reply with a latch to show a registration is still stored
 * after its screen is destroyed, and another closes the server to check the offline path.
 */
package com.dalmelia.learn.loginmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.util.Base64;
import android.widget.RadioButton;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmelia.apdemo.RobotLink;
import com.dalmelia.learn.loginmodule.foreign.CountryListActivity;
import com.dalmelia.learn.loginmodule.foreign.ForeignForgetPasswordActivity;
import com.dalmelia.learn.loginmodule.foreign.ForeignLoginActivity;
import com.dalmelia.learn.loginmodule.foreign.ForeignRegisterActivity;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountServer;
import standin.StoreServer;

import java.util.concurrent.CountDownLatch;

/** Registering, forgetting a password and the e-mail login, each as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = new StoreServer();
        Screens.freshStart();
    }

    @After
    public void tearDown() {
        RobotLink.closeAll();
        server.close();
    }

    /**
     * Opens the screen with RobotLink.open on an intent naming its own class and carrying no
     * extras.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return RobotLink.open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Waits up to five seconds for the server to record a code for the address and returns it, in
     * place of the code a user would receive.
     */
    private String codeSentTo(String to) {
        RobotLink.waitFor(() -> server.accounts.codes.containsKey(to), 5000);
        return server.accounts.codes.get(to);
    }

    @Test
    public void phoneRegistrationThenLogin() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        Screens.tap(login, R.id.tv_regist);
        RegisterActivity register = Screens.next(login, RegisterActivity.class);
        Screens.type(register, R.id.inzhuce_edt_number, "13900139000");
        Screens.tap(register, R.id.inzhuce_tv_getyanzhengma);
        Screens.type(register, R.id.inzhuce_edt_yanzhengma, codeSentTo("13900139000"));
        Screens.type(register, R.id.inzhuce_edt_setmima, "newpass1");
        // The first submit is refused because the agreement box is still unticked; ticking it is
        // what lets the second one through.
        Screens.tap(register, R.id.inzhuce_btn_regist);
        assertEquals("Read and agree to the user agreement first.", Screens.toast());
        Screens.tap(register, R.id.inzhuce_checkbox);
        Screens.tap(register, R.id.inzhuce_btn_regist);
        RobotLink.waitFor(register::isFinishing, 5000);
        // Back on the login screen the new number is filled in, so only the password needs typing.
        Screens.back(login, register);
        assertEquals("13900139000", ((TextView) login.findViewById(R.id.edt_user_account_number)).getText().toString());

        Screens.type(login, R.id.edt_pwd, "newpass1");
        Screens.tap(login, R.id.btn_login);
        // A non-empty stored token is the sign the new account can log in.
        RobotLink.waitFor(() -> !UserData.getLoginData(login).strToken.isEmpty(), 5000);
    }

    @Test
    public void aSignupAnsweredAfterTheScreenHasGone() throws Exception {
        ActivityController<RegisterActivity> screen =
                Robolectric.buildActivity(RegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)).setup();
        RegisterActivity register = screen.get();
        Screens.type(register, R.id.inzhuce_edt_number, "13900139001");
        Screens.tap(register, R.id.inzhuce_tv_getyanzhengma);
        Screens.type(register, R.id.inzhuce_edt_yanzhengma, codeSentTo("13900139001"));
        Screens.type(register, R.id.inzhuce_edt_setmima, "newpass1");
        Screens.tap(register, R.id.inzhuce_checkbox);
        // The latch holds the server's reply to the sign-up until the screen has been paused,
        // stopped and destroyed.
        server.accounts.replyGate = new CountDownLatch(1);
        Screens.tap(register, R.id.inzhuce_btn_regist);
        screen.pause().stop().destroy();
        server.accounts.replyGate.countDown();
        RobotLink.waitFor(() -> server.accounts.accounts.containsKey("13900139001"), 5000);
        // The pass lets the delayed reply be handled, and the login must still be stored although
        // no screen is left.
        RobotLink.pass(300); // the answer reaches the screen that has gone
        assertEquals("13900139001", UserData.getLoginData(RuntimeEnvironment.getApplication()).strUserName);
    }

    @Test
    public void emailRegistrationWithItsCountryThenLogin() throws Exception {
        ForeignLoginActivity login = open(ForeignLoginActivity.class);
        Screens.tap(login, R.id.outdenglu_btn_regist);
        ForeignRegisterActivity register = Screens.next(login, ForeignRegisterActivity.class);
        Screens.tap(register, R.id.outzhuce_tv_country);
        CountryListActivity countries = Screens.next(register, CountryListActivity.class);
        ListView list = (ListView) countries.findViewById(R.id.lv_country);
        // Row 2 of the list is the third country, which must come back to the register screen as
        // its country text.
        shadowOf(list).performItemClick(2);
        Screens.back(register, countries);
        assertEquals("Canada", ((TextView) register.findViewById(R.id.outzhuce_tv_country)).getText().toString());

        Screens.type(register, R.id.outzhuce_edt_youryouxiang, "ann@example.org");
        Screens.tap(register, R.id.outzhuce_tv_getyanzhengma);
        Screens.type(register, R.id.outzhuce_edt_inyanzhengma, codeSentTo("ann@example.org"));
        Screens.type(register, R.id.outzhuce_edt_setmima, "annpass1");
        Screens.tap(register, R.id.outzhuce_btn_tijiao);
        assertEquals("Read and agree to the user agreement first.", Screens.toast());
        Screens.tap(register, R.id.outzhuce_checkbox);
        Screens.tap(register, R.id.outzhuce_btn_tijiao);
        RobotLink.waitFor(register::isFinishing, 5000);
        // The server keeps the country picked on the list with the new account.
        assertEquals("Registered.", Screens.toast());
        assertEquals("Canada", server.accounts.accounts.get("ann@example.org").country);
        Screens.back(login, register);
        assertEquals("ann@example.org", ((TextView) login.findViewById(R.id.outdenglu_edt_user)).getText().toString());

        Screens.type(login, R.id.outdenglu_edt_mima, "wrongpass");
        Screens.tap(login, R.id.outdenglu_btn_login);
        assertEquals("Wrong password.", Screens.toast());
        Screens.type(login, R.id.outdenglu_edt_mima, "annpass1");
        Screens.tap(login, R.id.outdenglu_btn_login);
        // On this first login the screen starts the profile form instead of closing, so the test
        // waits for that start.
        RobotLink.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 5000);

        // the first login asks for the profile
        LoginSuccessActivity profile = Screens.next(login, LoginSuccessActivity.class);
        // an empty profile can't be sent
        assertFalse(profile.findViewById(R.id.dialog_btn_tijiao).isEnabled());
        Screens.type(profile, R.id.dialog_edt_yourname, "Ann");
        Screens.type(profile, R.id.dialog_edt_childname, "Mia");
        ((RadioButton) profile.findViewById(R.id.dialog_radiobtngirl)).setChecked(true);
        Screens.type(profile, R.id.dialog_edt_youxiang, "+4412345678");
        Screens.tap(profile, R.id.dialog_tv_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is shown as 05.
        picker.updateDate(2015, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RobotLink.pass(50);
        assertEquals("2015-05-20", ((TextView) profile.findViewById(R.id.dialog_tv_birthday)).getText().toString());
        // Submit is on now that the date has been chosen as well.
        assertTrue(profile.findViewById(R.id.dialog_btn_tijiao).isEnabled());
        Screens.tap(profile, R.id.dialog_btn_tijiao);
        RobotLink.waitFor(profile::isFinishing, 5000);
        AccountServer.Account account = server.accounts.accounts.get("ann@example.org");
        assertEquals(2, account.sex);
        assertEquals("2015-05-20", account.birthday);
        // The child name, not the user's own name, ends up as the account's nickname, stored as
        // Base64 of its UTF-8 bytes.
        assertEquals("Mia", new String(Base64.decode(account.nickname, Base64.DEFAULT), "UTF-8"));

        Screens.back(login, profile);
        // Leaving the profile finishes the login too, with loginState 1 in its result.
        assertTrue(login.isFinishing());
        assertEquals("1", shadowOf(login).getResultIntent().getStringExtra("loginState"));
    }

    @Test
    public void emailLoginChecksTheAddressAndKeepsItWithoutNetwork() throws Exception {
        // A stored place of 2 marks the user as foreign before the e-mail login opens.
        LocationPlace.setLocation(RuntimeEnvironment.getApplication(), "2");
        ForeignLoginActivity login = open(ForeignLoginActivity.class);
        Screens.type(login, R.id.outdenglu_edt_user, "not-an-address");
        Screens.tap(login, R.id.outdenglu_btn_login);
        assertEquals("Enter a valid e-mail address.", Screens.toast());

        // With the server closed the login fails on the network; the address stays and the
        // password field is emptied.
        server.close();
        Screens.type(login, R.id.outdenglu_edt_user, "ann@example.org");
        Screens.type(login, R.id.outdenglu_edt_mima, "annpass1");
        Screens.tap(login, R.id.outdenglu_btn_login);
        assertEquals("Check the network connection.", Screens.toast());
        assertEquals("ann@example.org", ((TextView) login.findViewById(R.id.outdenglu_edt_user)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.outdenglu_edt_mima)).getText().toString());
        // A fresh server goes back in the field because tearDown closes whatever server it holds.
        server = new StoreServer();

        Screens.tap(login, R.id.btn_skip_login);
        // Skipping from the e-mail login leaves result code 102, not RESULT_OK.
        assertEquals(102, shadowOf(login).getResultCode());
    }

    @Test
    public void forgottenPasswordsByPhoneAndByEmail() throws Exception {
        server.accounts.add("13700137000", "oldpass1");
        ForgetPasswordActivity phone = open(ForgetPasswordActivity.class);
        Screens.type(phone, R.id.et_phone_number, "13700137000");
        Screens.tap(phone, R.id.tv_get_verify_code);
        Screens.type(phone, R.id.et_verify_code, codeSentTo("13700137000"));
        Screens.type(phone, R.id.et_new_pwd, "newpass2");
        Screens.tap(phone, R.id.btn_submit);
        RobotLink.waitFor(phone::isFinishing, 5000);
        // The phone reset sets the new password on the server account for that number.
        assertEquals("newpass2", server.accounts.accounts.get("13700137000").pwd);

        server.accounts.add("bob@example.org", "oldpass1");
        ForeignForgetPasswordActivity email = open(ForeignForgetPasswordActivity.class);
        Screens.type(email, R.id.outbackmima_edt_youryouxiang, "bob@example.org");
        Screens.tap(email, R.id.outbackmima_tv_getyanzhengma);
        // The e-mail reset follows the same steps, with the code read for the address instead of
        // the number.
        Screens.type(email, R.id.outbackmima_edt_inyanzhengma, codeSentTo("bob@example.org"));
        Screens.type(email, R.id.outbackmima_edt_setmima, "newpass3");
        Screens.tap(email, R.id.outzhuce_btn_tijiao);
        RobotLink.waitFor(email::isFinishing, 5000);
        assertTrue("newpass3".equals(server.accounts.accounts.get("bob@example.org").pwd));
    }
}

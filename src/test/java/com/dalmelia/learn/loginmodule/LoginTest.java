/*
 * Drives the login entry as the host app reaches it through LoginUtils.gotoLoginActivity, against
 * a StoreServer account. It checks what the entry screen hands back under the loginState extra: 1
 * after a login or with one already stored, and 0 after skipping. It also checks that a stored
 * place of 2 swaps the phone login for the e-mail one, and that a phone login stores the account's
 * id, number and token.
 */
package com.dalmelia.learn.loginmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dalmelia.apdemo.RobotLink;
import com.dalmelia.learn.loginmodule.foreign.ForeignLoginActivity;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.LoginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AccountServer;
import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StoreServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = new StoreServer();
        Screens.freshStart();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        RobotLink.closeAll();
        server.close();
    }

    /** The host's call, as the store's home screen makes it; gives the login screen. */
    private TransparentActivity start() {
        LoginUtils.gotoLoginActivity(host, "1", "0", "1", "5.3.0.9", 3000);
        return Screens.next(host, TransparentActivity.class);
    }

    /**
     * The entry must already be finishing with RESULT_OK, and the answer itself is the loginState
     * string from its result intent.
     */
    private static String result(Activity entry) {
        assertTrue(entry.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        return shadowOf(entry).getResultIntent().getStringExtra("loginState");
    }

    @Test
    public void phoneLogin() throws Exception {
        AccountServer.Account account = server.accounts.add("13800138000", "secret12");
        account.nickname = "Lily";
        TransparentActivity entry = start();
        LoginActivity login = Screens.next(entry, LoginActivity.class);

        // A number too short to be a phone number is refused with a toast while the password is
        // still empty.
        Screens.type(login, R.id.edt_user_account_number, "1380013");
        Screens.tap(login, R.id.btn_login);
        assertEquals("Enter a valid phone number.", Screens.toast());

        Screens.type(login, R.id.edt_user_account_number, "13800138000");
        Screens.type(login, R.id.edt_pwd, "wrong-pwd");
        Screens.tap(login, R.id.btn_login);
        assertEquals("Wrong password.", Screens.toast());
        // A wrong password leaves the login screen open so the user can try again.
        assertTrue(!login.isFinishing());

        Screens.type(login, R.id.edt_pwd, "secret12");
        Screens.tap(login, R.id.btn_login);
        RobotLink.waitFor(login::isFinishing, 5000);
        // Going back from the finished login returns control to the entry, which then finishes
        // with its result.
        Screens.back(entry, login);
        assertEquals("1", result(entry));
        UserData.LoginData stored = UserData.getLoginData(host);
        assertEquals(String.valueOf(account.id), stored.strUserId);
        assertEquals("13800138000", stored.strUserName);
        assertEquals(account.token, stored.strToken);
    }

    @Test
    public void theEmailLoginOpensUnlessALoginIsStored() throws Exception {
        // A stored place of 2 makes the entry start the e-mail login instead of the phone one.
        LocationPlace.setLocation(host, "2");
        Screens.next(start(), ForeignLoginActivity.class);

        // With a login stored, a second entry answers 1 at once and opens no screen, though the
        // server holds no such account.
        UserData.setLoginData(host, "7", "ann@example.org", "token-7");
        TransparentActivity entry = start();
        assertEquals("1", result(entry));
        assertNull(shadowOf(entry).peekNextStartedActivity());
    }

    @Test
    public void skippingTheLoginReturnsCancel() throws Exception {
        TransparentActivity entry = start();
        LoginActivity login = Screens.next(entry, LoginActivity.class);
        Screens.tap(login, R.id.btn_skip_login);
        Screens.back(entry, login);
        assertEquals("0", result(entry));
    }
}

/*
 * Drives the login and registration screens under Robolectric against StandInServer. It checks the
 * results both in MyInfo's static login state and in the server's store. The login helper fills in
 * the phone and password fields and presses login. Each test starts with a fresh server start and
 * a logged-out MyInfo.
 */
package com.elnovik.gpxzwz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.StandInServer;
import com.elnovik.gpxzwz.Ui;
import com.elnovik.gpxzwz.common.MyInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void startServer() {
        StandInServer.start();
        // MyInfo keeps its login state in static fields that outlive a test, so it is reset here;
        // without this, an earlier test's login would carry into the next one.
        MyInfo.isLogin = false;
    }

    /**
     * Returns the screen without waiting, so callers check the toast or MyInfo themselves
     * afterwards.
     */
    private LoginActivity login(String phone, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.type(login, R.id.phoneET, phone);
        Ui.type(login, R.id.pwdET, pwd);
        Ui.click(login, R.id.loginBtn);
        return login;
    }

    @Test
    public void registersANewPhoneAndLogsInWithIt() {
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.click(start, R.id.changePwdBtn);
        final RegisterActivity register = Ui.next(start, RegisterActivity.class);
        // Builds an 11-digit number that is unlikely to be registered already. For example, a
        // remainder of 2345678 gives 10000000 + 2345678 = 12345678, so the phone becomes
        // 13912345678.
        final String phone = "139" + (10000000 + System.nanoTime() % 80000000);
        Ui.type(register, R.id.phoneET, phone);
        Ui.click(register, R.id.getCodeBtn);
        Ui.toast("短信发送成功");
        // Reads the code the server issued for this phone instead of guessing it, so registration
        // passes the code check.
        Ui.type(register, R.id.codeET, StandInServer.code(phone, "0"));
        Ui.type(register, R.id.pwdET, "abc12345");
        Ui.type(register, R.id.repeatPwdET, "abc12345");
        Ui.click(register, R.id.cbXieYi);
        Ui.click(register, R.id.registerBtn);
        Ui.toast("注册成功");
        Ui.next(register, LoginActivity.class);

        Ui.login(phone, "abc12345");
        assertTrue(MyInfo.isLogin);
        assertEquals(phone, MyInfo.mobil);
        // The token MyInfo holds after login must be a key of the server's tokens map, which ties
        // the client state to a session the server created.
        assertTrue(((Map<?, ?>) StandInServer.store().get("tokens")).containsKey(MyInfo.token));
    }

    @Test
    public void aTakenPhoneOrAWrongCodeIsRefused() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Ui.type(register, R.id.phoneET, "13800000001");
        Ui.click(register, R.id.getCodeBtn);
        Ui.toast("该手机号已注册");

        String phone = "137" + (10000000 + System.nanoTime() % 80000000);
        Ui.type(register, R.id.phoneET, phone);
        Ui.click(register, R.id.getCodeBtn);
        Ui.toast("短信发送成功");
        // Picks a code that is sure to differ from the issued one: if the server issued 000000 the
        // test sends 111111, otherwise it sends 000000.
        String wrong = StandInServer.code(phone, "0").equals("000000") ? "111111" : "000000";
        Ui.type(register, R.id.codeET, wrong);
        Ui.type(register, R.id.pwdET, "abc12345");
        Ui.type(register, R.id.repeatPwdET, "abc12345");
        Ui.click(register, R.id.cbXieYi);
        Ui.click(register, R.id.registerBtn);
        Ui.toast("验证码输入错误");
    }

    @Test
    public void aWrongPasswordGetsTheErrorAndNoLogin() {
        // A wrong password must leave MyInfo logged out, with its token still empty.
        login("13800000001", "wrong-password");
        Ui.toast("账号或密码不正确");
        assertFalse(MyInfo.isLogin);
        assertEquals("", MyInfo.token);
    }
}

/*
 * Checks that MyApplication.onCreate copies the login saved in the userInfo preferences into the
 * static MyInfo fields and sets itself as MyApplication.instance. With nothing saved, it resets
 * those fields to logged out.
 */
package com.elnovik.gpxzwz.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elnovik.gpxzwz.common.MyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void restoresTheSavedLogin() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putBoolean("isLogin", true).putString("token", "t-42").putString("mobil", "13800000001")
                .putString("facUserid", "7").putString("loginName", "zhangsan").putString("facUserType", "1")
                .commit();
        // onCreate is called again by hand because Robolectric has already created the application
        // before the preferences were written.
        app.onCreate();
        assertTrue(MyInfo.isLogin);
        assertEquals("t-42", MyInfo.token);
        assertEquals("13800000001", MyInfo.mobil);
        assertEquals("7", MyInfo.facUserid);
        assertEquals("zhangsan", MyInfo.loginName);
        assertEquals("1", MyInfo.facUserType);
        assertEquals(app, MyApplication.instance);
    }

    @Test
    public void staysLoggedOutWhenNothingWasSaved() {
        // Stale values are set first, so the test shows that onCreate overwrites them and not
        // merely that they start out empty.
        MyInfo.isLogin = true;
        MyInfo.token = "stale";
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(MyInfo.isLogin);
        assertEquals("", MyInfo.token);
        assertEquals("", MyInfo.facUserid);
    }
}

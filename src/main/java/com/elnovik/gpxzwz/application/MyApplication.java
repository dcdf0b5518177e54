/*
 * Sets up process-wide objects when the app starts: a Volley request queue, the xUtils runtime and
 * a socket.io client. It then copies the saved login state from private preferences into MyInfo's
 * static fields. Other code reaches these through the static instance field, the two getters or
 * the static preference fields, and all of them stay null until onCreate has run.
 */
package com.elnovik.gpxzwz.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elnovik.gpxzwz.common.MyInfo;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;

import org.xutils.x;

public class MyApplication extends Application {
    private RequestQueue mQueue;
    private Socket mSocket;
    public static MyApplication instance;
    public static String Back = "";
    public static String FANHUI = "";

    /**
     * 得到volley请求队列
     *
     * @return RequestQueue
     */
    public RequestQueue getQueue() {
        return mQueue;
    }

    /**
     * 得到webSocket实例
     *
     * @return Socket
     */
    public Socket getSocket() {
        return mSocket;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mQueue = Volley.newRequestQueue(this);
        x.Ext.init(this);
        instance = this;
        try {
            // IO.socket only builds the client and opens no connection until connect() is called;
            // a malformed URI is rethrown unchecked and stops start-up.
            mSocket = IO.socket("https://socket.tradehub.example");
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }

        PinPanDate = getSharedPreferences("pinpan", MODE_PRIVATE);
        editor = PinPanDate.edit();

        mySharedPreferences = getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);

        // Keys that are absent fall back to false or an empty string, so a first launch reads as
        // logged out.
        MyInfo.isLogin = mySharedPreferences.getBoolean("isLogin", false);
        MyInfo.token = mySharedPreferences.getString("token", "");
        MyInfo.caseName = mySharedPreferences.getString("caseName", "");
        MyInfo.facUserType = mySharedPreferences.getString("facUserType", "");
        MyInfo.facIsTrade = mySharedPreferences.getString("facIsTrade", "");
        MyInfo.mobil = mySharedPreferences.getString("mobil", "");
        MyInfo.loginName = mySharedPreferences.getString("loginName", "");
        MyInfo.facHeadPic = mySharedPreferences.getString("facHeadPic", "");
        MyInfo.codeId = mySharedPreferences.getString("codeId", "");
        MyInfo.facUserid = mySharedPreferences.getString("facUserid", "");


    }

    public static SharedPreferences PinPanDate = null;
    public static SharedPreferences.Editor editor = null;
    public static SharedPreferences mySharedPreferences = null;
}

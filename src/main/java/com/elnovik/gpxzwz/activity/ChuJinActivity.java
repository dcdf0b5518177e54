/*
 * Lets the user withdraw money to the bank account passed in the "accounts" extra, shown as a
 * bottom panel covering 80% of the screen height. onCreate reads that account and the
 * "facPayMobil" extra before initView, which shows the account details and a masked phone number
 * and wires three buttons. Sending a code posts to the SMS endpoint for that phone; on code 200 it
 * starts a 60-second TimeCount that locks the send button. Withdrawing needs a non-empty amount
 * and code; drawMoney posts them with the token and closes the screen on code 0.
 */
package com.elnovik.gpxzwz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseContents;
import com.elnovik.gpxzwz.beans.Accounts;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.view.LoadingDialog;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChuJinActivity extends Activity{
    private ImageView imgClose;
    private TextView txtChuJInZhangHu;
    private TextView txtChuJinName;
    private TextView txtChuJinYinHang;
    private TextView txtChuJinShouKuan;
    private TextView txtShouKuanName;
    private TextView txtPhone;
    private TextView txtSendYanZhengMa;
    private TextView txtChuJin;
    private EditText editChuJinMoney;
    private EditText editYanZhengMa;
    private Accounts accounts;
    /**
     * Set from the Intent in onCreate; the masking substrings in initView need at least 7
     * characters here.
     */
    private String facPayMobil = "";
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chu_jin);
        // Both extras must be read before initView, which binds the fields of accounts and masks
        // facPayMobil.
        accounts = (Accounts) getIntent().getSerializableExtra("accounts");
        facPayMobil = getIntent().getStringExtra("facPayMobil");
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Sizes the window to 80% of the display height and the full width, pinned to the bottom;
        // on a 1920-pixel-tall display it is 1536 pixels tall.
        p.height = (int) (d.getHeight()*0.8);
        p.width = (int)(d.getWidth() * 1.0);
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.BOTTOM);
        initView();


    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        imgClose = (ImageView) findViewById(R.id.imgClose);
        txtChuJInZhangHu = (TextView) findViewById(R.id.txtChuJInZhangHu);
        txtChuJinName = (TextView) findViewById(R.id.txtChuJinName);
        txtChuJinYinHang = (TextView) findViewById(R.id.txtChuJinYinHang);
        txtChuJinShouKuan = (TextView) findViewById(R.id.txtChuJinShouKuan);
        txtShouKuanName = (TextView) findViewById(R.id.txtShouKuanName);
        txtPhone = (TextView) findViewById(R.id.txtPhone);
        txtSendYanZhengMa = (TextView) findViewById(R.id.txtSendYanZhengMa);
        txtChuJin = (TextView) findViewById(R.id.txtChuJin);
        editChuJinMoney = (EditText) findViewById(R.id.editChuJinMoney);
        editYanZhengMa = (EditText) findViewById(R.id.editYanZhengMa);
        //绑定数据
        txtChuJInZhangHu.setText(accounts.getZizhanghao());
        txtChuJinName.setText(accounts.getZizhanghmc());
        txtChuJinYinHang.setText(accounts.getFbaBankHm());
        txtChuJinShouKuan.setText(accounts.getFbaBankNo());
        txtShouKuanName.setText(accounts.getFbaBankName());

        // Masks the middle of the number: "12345678901" becomes "123" + "****" + "8901", giving
        // "123****8901", so the characters at indexes 3 to 6 are hidden.
        String s = facPayMobil.substring(0, 3);
        String s1 = facPayMobil.substring(7,facPayMobil.length());
        String s2 = s+"****"+s1;
        txtPhone.setText(s2);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtChuJin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the amount's format and the code's validity are
                // left to the server.
                if(editChuJinMoney.getText().toString().isEmpty()){
                    Toast.makeText(ChuJinActivity.this,"请输入出金金额",Toast.LENGTH_LONG).show();
                }else if(editYanZhengMa.getText().toString().isEmpty()){
                    Toast.makeText(ChuJinActivity.this,"请输入验证码",Toast.LENGTH_LONG).show();
                }else{
                    drawMoney();
                }
            }
        });
        txtSendYanZhengMa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog is shown before the request and dismissed in both onSuccess
                // and onError.
                loadingDialog.show();
                sendSMSCode();
            }
        });
    }
    /**
     * 服务端发送短信
     */
    private void sendSMSCode() {
        // Builds the endpoint path from the base URL, the mobile number, the segment 5 and .json;
        // no body parameters are sent, not even the token.
        RequestParams params = new RequestParams(BaseContents.sendSMSCode+facPayMobil+"/"+"5"+".json");

        x.http().request(HttpMethod.POST,params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                if(null!=result) {

                    int code = JSON.parseObject(result).getIntValue("code");

                    // Code 200 starts the countdown; 500, 1305 and 1306 map to their own messages,
                    // and any other code shows nothing.
                    if (code == 200) {
                        // Runs 60000 ms in total with a tick every 1000 ms; a new timer is created
                        // on each successful send.
                        TimeCount time = new TimeCount(60000, 1000);
                        time.start();
                        Toast.makeText(MyApplication.instance,"发送成功",Toast.LENGTH_LONG).show();
                    } else if (500 == code) {
                        Toast.makeText(MyApplication.instance,"异常操作",Toast.LENGTH_SHORT).show();
                    } else if (1305 == code) {
                        Toast.makeText(MyApplication.instance,"短信发送失败",Toast.LENGTH_SHORT).show();
                    } else if (1306 == code) {
                        Toast.makeText(MyApplication.instance,"手机号码不合法",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(ChuJinActivity.this,"请求失败",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
    /* 定义一个倒计时的内部类 */
    private class TimeCount extends CountDownTimer {
        /**
         * Counts down the resend wait on txtSendYanZhengMa, disabling the button while running and
         * restoring it when done.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the original label and makes the button clickable again for a new request.
            txtSendYanZhengMa.setText("获取验证码");
            txtSendYanZhengMa.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Each tick keeps the button disabled and shows the whole seconds left by integer
            // division, so 45,800 ms shows as 45.
            txtSendYanZhengMa.setClickable(false);
            txtSendYanZhengMa.setText(" 获取验证码（" + millisUntilFinished / 1000+"）");

        }
    }
    private void drawMoney() {
        // Sends the typed amount and SMS code as text body fields, together with MyInfo.token.
        RequestParams params = new RequestParams(BaseContents.drawMoney);
        params.addBodyParameter("token",MyInfo.token);
        params.addBodyParameter("drawMoney",editChuJinMoney.getText().toString());
        params.addBodyParameter("phoneCode",editYanZhengMa.getText().toString());
        x.http().request(HttpMethod.POST,params ,new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Code 0 means the withdrawal was accepted, and the screen closes without a
                // message. Any other code, or an empty reply, shows a toast and keeps the entered
                // values.
                if(!result.isEmpty()){
                    int code = JSON.parseObject(result).getIntValue("code");
                    if(code==0){
                        finish();
                    }else{
                        Toast.makeText(ChuJinActivity.this,"请求失败",Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(ChuJinActivity.this,"请求失败",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only shows a toast through the application instance; the typed
                // amount and code stay in place for another try.
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}

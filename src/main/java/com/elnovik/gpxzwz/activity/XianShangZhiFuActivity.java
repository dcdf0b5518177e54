/*
 * Shows a payment sheet that the user confirms with an SMS verification code, anchored to the
 * bottom of the screen at full width and 80% of the height. The intent extra "from" picks one of
 * two modes. In "zhifuhuaokuan" the amount, account, balance and phone come straight from intent
 * extras. In "xianshangzhifu" findDepositForUpdate loads them from the server and stores diId,
 * facPayMobil and zizhanghao in fields for later calls. The send-code button calls sendSMSCode
 * with the mode's phone and on code 200 starts a 60-second TimeCount; the confirm button posts the
 * typed code through updateHasMoney or updateDepositInfoById, each of which closes the activity
 * and writes a static flag on MyApplication on success.
 */
package com.elnovik.gpxzwz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseContents;
import com.elnovik.gpxzwz.beans.Accounts;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.view.LoadingDialog;

import java.math.BigDecimal;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XianShangZhiFuActivity extends Activity {

    private ImageView imgClose;//关闭当前活动
    private TextView txtBaoZhengJinMoney;//保证金数目
    private TextView txtZhiFuZhangHu;//支付账号
    private TextView txtKeYongYuEr;//可用余额
    private TextView txtPhone;//手机号
    private TextView txtSendYanZhengMa;//发送验证码
    private TextView txtQuRenFuKuan;//确认付款
    private EditText editYanZhengMa;//验证码
    private TextView txtZhiFuFangShi;//支付方式
    private ImageView imgTiShi;//提示子账号

    /**
     * Sent by findDepositForUpdate to select the deposit record; read from the intent extra of the
     * same name.
     */
    private String tsId = "";
    /**
     * Set only when findDepositForUpdate succeeds; the xianshangzhifu send-code button uses it, so
     * before that reply it is still empty.
     */
    private String facPayMobil = "";//支付手机号
    /**
     * Filled from the deposit reply and sent back by updateDepositInfoById, so confirming in that
     * mode depends on the load having completed.
     */
    private String diId = "";//保证金信息id
    /**
     * Shown only in the popup opened from imgTiShi; it stays empty in the zhifuhuaokuan mode
     * because nothing there sets it.
     */
    private String zizhanghao = "";//子账号
    private TextView txtZhangHuName;//账户名称
    private TextView txtZhiFuMoney;//支付金额
    private TextView txtZhiFu;

    /**
     * Compared with equals in initView and in both click handlers, so the extra has to be present;
     * any value other than the two mode strings makes the display and both buttons do nothing.
     */
    private String from = "";//判断从哪获取数据
    /**
     * These extras are used only in the zhifuhuaokuan mode: all are shown as given except cpId,
     * which updateHasMoney sends.
     */
    private String money = "";
    private String balance = "";
    private String payMoble = "";
    private String payNo = "";
    private String payName = "";
    private String cpCreateTime = "";
    private String cpId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xian_shang_zhi_fu);

        // Every extra is read before initView, because initView branches on from and fills views
        // from these fields.
        tsId = getIntent().getStringExtra("tsId");
        from = getIntent().getStringExtra("from");
        money = getIntent().getStringExtra("money");
        balance = getIntent().getStringExtra("balance");
        payMoble = getIntent().getStringExtra("payMoble");
        payNo = getIntent().getStringExtra("payNo");
        payName = getIntent().getStringExtra("payName");
        cpCreateTime = getIntent().getStringExtra("cpCreateTime");
        cpId = getIntent().getStringExtra("cpId");

        // Resizes the window to the display's full width and 80% of its height and pins it to the
        // bottom; e.g. a 1920-pixel-tall display gives a 1536-pixel-tall window.
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.height = (int) (display.getHeight() * 0.8);
        params.width = (int) (display.getWidth() * 1.0);
        this.getWindow().setAttributes(params);
        this.getWindow().setGravity(Gravity.BOTTOM);

        initView();

    }
    /**
     * Binds views and listeners, then fills the sheet by mode: synchronously from extras, or
     * asynchronously through findDepositForUpdate, whose reply fills the same views later.
     */
    private void initView() {

        imgTiShi = (ImageView) findViewById(R.id.imgTiShi);
        imgClose = (ImageView) findViewById(R.id.imgClose);
        txtBaoZhengJinMoney = (TextView) findViewById(R.id.txtBaoZhengJinMoney);
        txtZhiFuFangShi = (TextView) findViewById(R.id.txtZhiFuFangShi);
        txtZhangHuName = (TextView) findViewById(R.id.txtZhangHuName);
        txtZhiFuZhangHu = (TextView) findViewById(R.id.txtZhiFuZhangHu);
        txtKeYongYuEr = (TextView) findViewById(R.id.txtKeYongYuEr);
        txtPhone = (TextView) findViewById(R.id.txtPhone);
        txtSendYanZhengMa = (TextView) findViewById(R.id.txtSendYanZhengMa);
        txtQuRenFuKuan = (TextView) findViewById(R.id.txtQuRenFuKuan);
        txtZhiFuMoney = (TextView) findViewById(R.id.txtZhiFuMoney);
        txtZhiFu = (TextView) findViewById(R.id.txtZhiFu);

        editYanZhengMa = (EditText) findViewById(R.id.editYanZhengMa);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtSendYanZhengMa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends to the phone of the current mode: the payMoble extra, or facPayMobil
                // loaded from the server.
                if(from.equals("zhifuhuaokuan")){
                    sendSMSCode(payMoble);
                }else if(from.equals("xianshangzhifu")){
                    sendSMSCode(facPayMobil);
                }
            }
        });
        txtQuRenFuKuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only emptiness is checked here; the code is otherwise passed through to the
                // confirm request as typed.
                if(editYanZhengMa.getText().toString().isEmpty()){
                    Toast.makeText(XianShangZhiFuActivity.this,"请输入验证码",Toast.LENGTH_LONG).show();
                }else{
                    if(from.equals("zhifuhuaokuan")){
                        updateHasMoney();
                    }else if(from.equals("xianshangzhifu")){
                        updateDepositInfoById();
                    }
                }
            }
        });
        imgTiShi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPopupWindow();
            }
        });

        if(from.equals("zhifuhuaokuan")){

            txtZhiFuMoney.setText("应缴金额");
            txtBaoZhengJinMoney.setText(money);
            txtZhiFu.setText("成交时间");
            txtZhiFuFangShi.setText(cpCreateTime);
            txtZhangHuName.setText(payName);
            txtZhiFuZhangHu.setText(payNo);
            txtKeYongYuEr.setText("¥"+balance);

            // Keeps the first three characters and everything from index 7, hiding indices 3 to 6:
            // "12345678901" becomes "123****8901"; the number needs at least 7 characters for
            // substring to succeed.
            String replace = payMoble.substring(0, 3)+"****"+payMoble.substring(7,payMoble.length());
            txtPhone.setText(replace);

        }else if(from.equals("xianshangzhifu")){

            findDepositForUpdate();
        }


    }
    /**
     * Posts token, cpId and the trimmed code; the loading dialog is dismissed in both onSuccess
     * and onError so it does not outlive the request.
     */
    private void updateHasMoney() {

        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();

        RequestParams params = new RequestParams(BaseContents.updateHasMoney);
        params.addBodyParameter("token", MyInfo.token);
        params.addBodyParameter("cpId", cpId);
        params.addBodyParameter("phoneCode", editYanZhengMa.getText().toString().trim());

        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                if (result != null) {
                    // The reply is parsed once per field read; success is a boolean here, unlike
                    // the numeric code used by findDepositForUpdate and sendSMSCode.
                    boolean successHuaKuan = JSON.parseObject(result).getBooleanValue("success");
                    String message = JSON.parseObject(result).getString("message");
                    if (successHuaKuan) {

                        // finish() only schedules the close, so the flag assignment and toast
                        // after it still run; FANHUI is a static field left for other code to
                        // read.
                        finish();
                        MyApplication.FANHUI= "支付成功";
                        Toast.makeText(XianShangZhiFuActivity.this, message, Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(XianShangZhiFuActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(XianShangZhiFuActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                }
                System.out.println("@@@@  result=" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                System.out.println("@@@@  ex=" + ex);
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
    /**
     * Runs without a loading dialog; the reply carries code and an object holding diNeedPay,
     * diHasPay, diId, a facUser object with facPayMobil and an accounts array, and a tradeSite
     * object with zizhanghao.
     */
    private void findDepositForUpdate() {


        RequestParams params = new RequestParams(BaseContents.findDepositForUpdate);
        params.addBodyParameter("token", MyInfo.token);
        params.addBodyParameter("tsId", tsId);

        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                System.out.println("@@@@  result=" + result);
                if (!result.isEmpty()) {
                    int code = JSON.parseObject(result).getIntValue("code");
                    // Code 0 is the success value for this endpoint, while sendSMSCode expects
                    // 200.
                    if (code == 0) {
                        String object = JSON.parseObject(result).getString("object");
                        String diNeedPay = JSON.parseObject(object).getString("diNeedPay");
                        String diHasPay = JSON.parseObject(object).getString("diHasPay");
                        String facUser = JSON.parseObject(object).getString("facUser");
                        String accounts = JSON.parseObject(facUser).getString("accounts");
                        diId = JSON.parseObject(object).getString("diId");

                        String tradeSite = JSON.parseObject(object).getString("tradeSite");
                        zizhanghao = JSON.parseObject(tradeSite).getString("zizhanghao");

                        // Round-trips the accounts string through JSONArray to map it onto
                        // Accounts beans; only the first element is displayed below.
                        List<Accounts> accountsList = JSON.parseArray(JSONArray.parseArray(accounts).toJSONString(), Accounts.class);

                        facPayMobil = JSON.parseObject(facUser).getString("facPayMobil");
                        // Same masking as in initView: the first three characters, four asterisks,
                        // then the rest from index 7.
                        String substring1 = facPayMobil.substring(0, 3);
                        String substring2 = facPayMobil.substring(7, facPayMobil.length());
                        String ss = substring1 + "****" + substring2;

                        txtPhone.setText(ss);

                        // Without diHasPay only the amount still due is shown; otherwise what is
                        // still owed, due minus paid.
                        if(diHasPay == null) {

                            // e.g. diNeedPay "100.5" parses to 100.5, rounds HALF_UP at two places
                            // to 100.5, and since the result is a double the label reads ¥100.5
                            // rather than ¥100.50.
                            double s = Double.parseDouble(diNeedPay);
                            BigDecimal b = new BigDecimal(s);
                            double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            txtBaoZhengJinMoney.setText("¥" + f1);

                        }else{

                            // e.g. due 500 and paid 120.25 give 379.75, shown as ¥379.75; rounding
                            // to two places trims floating-point residue from the subtraction.
                            double f1 = Double.parseDouble(diNeedPay);
                            double f2 = Double.parseDouble(diHasPay);
                            double f3 = f1-f2;

                            BigDecimal b = new BigDecimal(f3);
                            double f4 = b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
                            txtBaoZhengJinMoney.setText("¥" + f4);
                        }
                        // The account name, number and balance all come from accountsList.get(0),
                        // so the reply needs at least one account.
                        txtZhangHuName.setText(accountsList.get(0).getZizhanghmc());
                        txtZhiFuZhangHu.setText(accountsList.get(0).getZizhanghao());
                        txtKeYongYuEr.setText("¥"+accountsList.get(0).getFbaBalance());
                    } else {
                        Toast.makeText(XianShangZhiFuActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(XianShangZhiFuActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                }
                System.out.println("@@@  result=" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.println("@@@  ex=" + ex);
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
    /**
     * Same flow as updateHasMoney, but keyed by diId from findDepositForUpdate, sending the code
     * untrimmed and setting MyApplication.Back instead of FANHUI on success.
     */
    private void updateDepositInfoById() {

        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        RequestParams params = new RequestParams(BaseContents.updateDepositInfoById);
        params.addBodyParameter("token", MyInfo.token);
        params.addBodyParameter("phoneCode", editYanZhengMa.getText().toString());
        params.addBodyParameter("diId", diId);

        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                if (result != null) {

                    boolean b = JSON.parseObject(result).getBooleanValue("success");
                    String message = JSON.parseObject(result).getString("message");

                    if (b) {
                        finish();
                        MyApplication.Back = "支付成功";
                        Toast.makeText(XianShangZhiFuActivity.this, message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(XianShangZhiFuActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(XianShangZhiFuActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                }
                System.out.println("@@@@ result= " + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                dialog.dismiss();
                System.out.println("@@@@ ex= " + ex);
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * The phone is embedded in the URL path between BaseContents.sendSMSCode and "/6.json"; the
     * POST carries no body parameters and no token.
     */
    private void sendSMSCode(final String phone) {

        RequestParams params = new RequestParams(BaseContents.sendSMSCode + phone + "/6.json");

        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                if (result != null) {

                    JSONObject jsonObject1 = JSON.parseObject(result);
                    int code = jsonObject1.getIntValue("code");
                    // Only code 200 starts the cooldown; any other reply leaves the send button
                    // clickable for another try.
                    if (code == 200) {

                        // 60000 ms in total with a tick every 1000 ms, so the label counts down by
                        // whole seconds until onFinish restores it.
                        TimeCount time = new TimeCount(60000, 1000);//构造CountDownTimer对象
                        time.start();

                        Toast.makeText(XianShangZhiFuActivity.this, "发送成功", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(XianShangZhiFuActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(XianShangZhiFuActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                }
                System.out.println("@@@@ result=" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                System.out.println("@@@@ ex=" + ex);
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Builds an AlertDialog around the inflated popup layout and shows zizhanghao in it; the
     * dialog is dismissed through the popup's own close icon.
     */
    private void showPopupWindow() {

        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_xianshangzhifu, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(contentView);
        builder.create();

        final AlertDialog aletDialog = builder.create();
        aletDialog.show();

        // This imgClose is a local view inside the popup and shadows the activity field of the
        // same name, so its listener closes only the dialog.
        ImageView imgClose = (ImageView) contentView.findViewById(R.id.imgClose);
        TextView txtZiZhangHao = (TextView) contentView.findViewById(R.id.txtZiZhangHao);
        txtZiZhangHao.setText(zizhanghao);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aletDialog.dismiss();
            }
        });
    }
    /**
     * Drives the cooldown of the send-code button after a successful send.
     */
    private class TimeCount extends CountDownTimer {//内部定时器类
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//millisInFuture总计时长，countDownInterval时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // The button is disabled on every tick and re-enabled only in onFinish; with 42500 ms
            // left the label shows 42, because integer division drops the fraction.
            txtSendYanZhengMa.setClickable(false);
            txtSendYanZhengMa.setText(millisUntilFinished / 1000 + "秒后获取验证码");
        }

        @Override
        public void onFinish() {//计时完毕时触发
            txtSendYanZhengMa.setText("获取验证码");
            txtSendYanZhengMa.setClickable(true);
        }
    }
}

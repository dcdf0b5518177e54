/*
 * Bottom-anchored confirmation screen for a deal payment: it takes the amount, balance, phone,
 * account, payee, deal time and cpId from the Intent and shows them. The user first taps send,
 * which posts to BaseContents.sendSMSCode with the phone in the path and, on code 200, starts a
 * 60-second TimeCount that locks the send button. Confirm then posts the typed code with the token
 * and cpId to BaseContents.updateHasMoney. On success it finishes and sets MyApplication.FANHUI to
 * "支付成功", which ZhiFuHuoKuanActivity checks in onResume to close itself. A help icon opens a
 * dialog showing the account number.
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
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseContents;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.view.LoadingDialog;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 线下支付货款底部弹出框
 */

public class ZhiFuHuoKuanBottomActivity extends Activity {

    private ImageView imgTiShi;                 //提示
    private ImageView imgClose;                 //关闭
    private TextView txtBaoZhengJinMoney;       //应付保证金
    private TextView txtZhiFuFangShi;           //支付方式
    private TextView txtZhangHuName;            //账户名
    private TextView txtZhiFuZhangHu;           //支付账户
    private TextView txtKeYongYuEr;             //可用余额
    private TextView txtPhone;                  //手机
    private TextView txtSendYanZhengMa;         //发送验证码
    private TextView txtQuRenFuKuan;            //确认支付保证金
    private EditText editYanZhengMa;                  //获取验证码框

    private String tsId="";                     //仓次编号
    private String facPayMobil="";              //配置参数
    private String diId="";                     //竞价ID
    /**
     * Same value as payNo; shown in the help dialog.
     */
    private String zizhanghao="";               //子账号
    /**
     * ZhiFuHuoKuanActivity sends "zhifuhuaokuan" here.
     */
    private String from="";                     //跳转来的地方

    private TextView txtZhiFuMoney;
    private TextView txtZhiFu;

    /**
     * When sent by ZhiFuHuoKuanActivity this already carries the "¥" prefix, so it is shown
     * unchanged.
     */
    private String money="";                    //应缴金额
    private String balance="";                   //可用余额
    private String payMoble="";                 //手机号
    private String payNo="";                    //支付账号
    private String payName="";                  //收款人
    private String cpCreateTime="";             //成交时间

    private String cpId="";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhi_fu_huo_kuan_bottom);

        tsId=getIntent().getStringExtra("tsId");
        from=getIntent().getStringExtra("from");
        money=getIntent().getStringExtra("money");
        balance=getIntent().getStringExtra("balance");
        payMoble=getIntent().getStringExtra("payMoble");
        payNo=getIntent().getStringExtra("payNo");
        zizhanghao=payNo;                       //支付账号即子账号
        payName=getIntent().getStringExtra("payName");
        cpCreateTime=getIntent().getStringExtra("cpCreateTime");
        cpId=getIntent().getStringExtra("cpId");

        WindowManager windowManager=getWindowManager();
        Display display=windowManager.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams=getWindow().getAttributes();
        // Window takes 80% of the display height and the full width, pinned to the bottom; the
        // cast truncates, so a 1920-pixel-tall display gives 1536.
        layoutParams.height= (int) (display.getHeight()*0.8);
        layoutParams.width= (int) (display.getWidth()*1.0);
        getWindow().setAttributes(layoutParams);
        getWindow().setGravity(Gravity.BOTTOM);

        initView();
    }

    private void initView() {
        imgTiShi= (ImageView) findViewById(R.id.imgTiShi);
        imgClose= (ImageView) findViewById(R.id.imgClose);
        txtBaoZhengJinMoney= (TextView) findViewById(R.id.txtBaoZhengJinMoney);
        txtZhiFuFangShi= (TextView) findViewById(R.id.txtZhiFuFangShi);
        txtZhangHuName= (TextView) findViewById(R.id.txtZhangHuName);
        txtZhiFuZhangHu= (TextView) findViewById(R.id.txtZhiFuZhangHu);
        txtKeYongYuEr= (TextView) findViewById(R.id.txtKeYongYuEr);
        txtPhone= (TextView) findViewById(R.id.txtPhone);
        txtSendYanZhengMa= (TextView) findViewById(R.id.txtSendYanZhengMa);
        txtQuRenFuKuan= (TextView) findViewById(R.id.txtQuRenFuKuan);
        txtZhiFuMoney= (TextView) findViewById(R.id.txtZhiFuMoney);
        txtZhiFu= (TextView) findViewById(R.id.txtZhiFu);
        editYanZhengMa= (EditText) findViewById(R.id.editYanZhengMa);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtSendYanZhengMa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the full number received in the Intent, not the masked text on screen.
                sendSMSCode(payMoble);
            }
        });

        txtQuRenFuKuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is stopped here with a toast; any other text is trimmed and
                // sent.
                if (editYanZhengMa.getText().toString().isEmpty()){
                    Toast.makeText(ZhiFuHuoKuanBottomActivity.this,"请输入验证码",Toast.LENGTH_LONG).show();
                }else {
                    updateHasMoney();//线下支付卖家货款
                }
            }
        });

        imgTiShi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });

        // Reuses the amount and payment-method labels to show the amount due and the deal time.
        txtZhiFuMoney.setText("应缴金额");
        txtBaoZhengJinMoney.setText(money);
        txtZhiFu.setText("成交时间");
        txtZhiFuFangShi.setText(cpCreateTime);
        txtZhangHuName.setText(payName);
        txtZhiFuZhangHu.setText(payNo);
        // Balance arrives without a prefix, so "¥" is added here.
        txtKeYongYuEr.setText("¥"+balance);

        // Keeps the first three and the characters from index 7 on, e.g. "13812345678" becomes
        // "138****5678"; payMoble must have at least 7 characters or substring throws.
        String phone = payMoble.substring(0, 3) + "****" + payMoble.substring(7, payMoble.length());
        txtPhone.setText(phone);
    }

    /**
     *  确定支付--更新已付款
     */
    private void updateHasMoney() {
        // Shown before the request and dismissed in both onSuccess and onError.
        final LoadingDialog dialog=new LoadingDialog(this);
        dialog.show();
        RequestParams params=new RequestParams(BaseContents.updateHasMoney);
        params.addBodyParameter("token", MyInfo.token);
        params.addBodyParameter("cpId", cpId);
        params.addBodyParameter("phoneCode", editYanZhengMa.getText().toString().trim());//验证码
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                // A null body gives the generic failure toast; otherwise the server's message is
                // shown whether success is true or false.
                if (result!=null){
                    boolean success=JSON.parseObject(result).getBooleanValue("success");
                    String message=JSON.parseObject(result).getString("message");
                    if (success){
                        // The flag is read in ZhiFuHuoKuanActivity's onResume, which runs after
                        // this screen closes, so setting it in the same callback is enough.
                        finish();
                        MyApplication.FANHUI="支付成功";
                        Toast.makeText(ZhiFuHuoKuanBottomActivity.this,message,Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(ZhiFuHuoKuanBottomActivity.this,message,Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(ZhiFuHuoKuanBottomActivity.this,"请求失败",Toast.LENGTH_LONG).show();
                }
                System.out.println("@@@@  result="+result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                System.out.println("@@@@  ex="+ex);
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
     * 获取验证码
     */
    private void sendSMSCode(String payMoble) {
        // The phone is part of the path, e.g. 13812345678 gives base + "13812345678/6.json"; no
        // token or body parameters are sent.
        RequestParams params=new RequestParams(BaseContents.sendSMSCode+payMoble+"/6.json");//先接手机号，再码
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result!=null){
                    int code=JSON.parseObject(result).getIntValue("code");
                    // Success here is code 200, unlike the code 0 that findPayInfo expects; only
                    // then does the countdown start.
                    if (code==200){
                        // 60 seconds in one-second ticks; a new timer starts on each successful
                        // send.
                        TimeCount timeCount = new TimeCount(60000, 1000);
                        timeCount.start();

                        Toast.makeText(ZhiFuHuoKuanBottomActivity.this,"发送成功",Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(ZhiFuHuoKuanBottomActivity.this,"请求失败",Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(ZhiFuHuoKuanBottomActivity.this,"请求失败",Toast.LENGTH_LONG).show();
                }
                System.out.println("@@@@ result="+result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.println("@@@@ ex="+ex);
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
     * 倒计时
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            txtSendYanZhengMa.setText("获取验证码");
            txtSendYanZhengMa.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            txtSendYanZhengMa.setClickable(false);
            txtSendYanZhengMa.setText(millisUntilFinished / 1000 + "秒后获取验证码");
        }
    }

    
    /**
     * Builds an AlertDialog around popup_xianshangzhifu; only the second create() result is kept,
     * shown and later dismissed by its close icon.
     */
    private void showPopupWindow() {
        View contentView = LayoutInflater.from(ZhiFuHuoKuanBottomActivity.this)
                .inflate(R.layout.popup_xianshangzhifu, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ZhiFuHuoKuanBottomActivity.this);
        builder.setView(contentView);// 自定义布局
        builder.create();
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Looked up in the dialog's own layout, so this imgClose is separate from the activity's
        // close icon of the same id.
        ImageView imgClose = (ImageView) contentView.findViewById(R.id.imgClose);// 关闭
        TextView txtZiZhangHao= (TextView) contentView.findViewById(R.id.txtZiZhangHao);
        txtZiZhangHao.setText(zizhanghao);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}

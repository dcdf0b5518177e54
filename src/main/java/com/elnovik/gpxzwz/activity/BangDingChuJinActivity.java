/*
 * Collects a payout bank account for the account id passed as the "fbaId" extra and submits it to
 * the bindBank endpoint. onClick checks the four text fields and the bank-type label in a fixed
 * order and stops at the first gap with a toast. The type popup sets both the label and the
 * fbaBankBs code that bindBank later posts, so the two stay in step. On a successful reply the
 * server's message is toasted and the activity closes shortly afterwards.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.base.BaseContents;
import com.elnovik.gpxzwz.common.MyInfo;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BangDingChuJinActivity extends BaseActivity {

    private LinearLayout linearLayoutLine;
    private EditText editZhangHao,editZhuangHuName,editYinHangMing,editYinHangHao;
    private TextView txtYiHangBiaoShi,txtBangDing;
    /**
     * Set once in onCreate from the intent and sent unchanged with every bind request.
     */
    private String fbaId = "";
    /**
     * Bank attribution code posted as fbaBankBs: "0" for 平安银行 and "1" for other banks. It stays
     * empty until a popup option is tapped.
     */
    private String fbaBankBs = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bang_ding_chu_jin);

        // Read before initView so it is ready for any later bind request.
        fbaId = getIntent().getStringExtra("fbaId");
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("绑定出金账户");
        
        linearLayoutLine = (LinearLayout)findViewById(R.id.linearLayoutLine);
        editZhangHao = (EditText)findViewById(R.id.editZhangHao);
        editZhuangHuName = (EditText)findViewById(R.id.editZhuangHuName);
        editYinHangMing = (EditText)findViewById(R.id.editYinHangMing);
        editYinHangHao = (EditText)findViewById(R.id.editYinHangHao);
        txtYiHangBiaoShi = (TextView)findViewById(R.id.txtYiHangBiaoShi);
        txtBangDing = (TextView)findViewById(R.id.txtBangDing);
        txtBangDing.setOnClickListener(this);
        txtYiHangBiaoShi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.txtBangDing:
                // Empty checks run in screen order: account number, account name, bank name, then
                // bank number. A field holding only spaces passes, because equals("") compares the
                // raw text.
                if (editZhangHao.getText().toString().equals("")){
                    Toast.makeText(this,"请输入收款账号",Toast.LENGTH_LONG).show();
                    return;
                }
                if (editZhuangHuName.getText().toString().equals("")){
                    Toast.makeText(this,"请输入出金账户名称",Toast.LENGTH_LONG).show();
                    return;
                }
                if (editYinHangMing.getText().toString().equals("")){
                    Toast.makeText(this,"请输入出金账户银行行名",Toast.LENGTH_LONG).show();
                    return;
                }
                if (editYinHangHao.getText().toString().equals("")){
                    Toast.makeText(this,"请输入出金账户银行行号",Toast.LENGTH_LONG).show();
                    return;
                }
                // While the label reads 请选择 no option has been picked. Each option sets fbaBankBs
                // together with the label, so once past this check fbaBankBs holds "0" or "1".
                if (txtYiHangBiaoShi.getText().toString().equals("请选择")){
                    Toast.makeText(this,"请选择银行归属标识",Toast.LENGTH_LONG).show();
                    return;
                }
                bindBank();
                break;
            case R.id.txtYiHangBiaoShi:
                showPopupwindowLeiXing();  //选择类型
                break;
        }
    }

    //绑定出金账号
    private void bindBank() {
        // Every value is sent as a form body field of a POST, paired with the session token from
        // MyInfo.
        RequestParams params = new RequestParams(BaseContents.bindBank);
        params.addBodyParameter("token", MyInfo.token);
        params.addBodyParameter("fbaId", fbaId);
        params.addBodyParameter("fbaBankBs", fbaBankBs);
        params.addBodyParameter("fbaBankHh", editYinHangHao.getText().toString());
        params.addBodyParameter("fbaBankHm", editYinHangMing.getText().toString());
        params.addBodyParameter("fbaBankName", editZhuangHuName.getText().toString());
        params.addBodyParameter("fbaBankNo", editZhangHao.getText().toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    // The reply is parsed once for each field. A missing success key reads as
                    // false, so the else branch toasts whatever message the server sent.
                    boolean success = JSON.parseObject(result).getBooleanValue("success");
                    String message = JSON.parseObject(result).getString("message");
                    if (success) {
                        // The toast below is shown at once, while this thread waits 300 ms before
                        // calling finish(). The message therefore appears as the screen closes.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(300);
                                    finish();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        Toast.makeText(BangDingChuJinActivity.this,message,Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BangDingChuJinActivity.this,message,Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A null body is treated as a failed request and gets a generic toast.
                    Toast.makeText(BangDingChuJinActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                }
                System.out.println("@@@ result= " + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.println("@@@ ex= " + ex);
                // The toast uses the application instance rather than this activity.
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

    private void showPopupwindowLeiXing() {
        View view = LayoutInflater.from(BangDingChuJinActivity.this).inflate(R.layout.layout_leixing,null);
        // A full-screen, non-focusable popup is shown under linearLayoutLine with the mask colour
        // behind it. It covers the form until an option is tapped.
        final PopupWindow popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.mask_color));
        popupWindow.showAsDropDown(linearLayoutLine);
        TextView txtSanZhengHeYi = (TextView)view.findViewById(R.id.txtSanZhengHeYi);
        TextView txtFeiSanZhengHeYi = (TextView)view.findViewById(R.id.txtFeiSanZhengHeYi);

        // The shared type-choice layout is relabelled here: its first option becomes 平安银行 and its
        // second 其它银行.
        txtSanZhengHeYi.setText("平安银行");
        txtFeiSanZhengHeYi.setText("其它银行");

        txtSanZhengHeYi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code and the label are set together. Dismissing first is harmless, because
                // the listener still holds the popup reference.
                fbaBankBs = "0";
                popupWindow.dismiss();
                txtYiHangBiaoShi.setText("平安银行");
            }
        });

        txtFeiSanZhengHeYi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fbaBankBs = "1";
                popupWindow.dismiss();
                txtYiHangBiaoShi.setText("其它银行");
            }
        });
    }
}

/*
 * Collects the pricing settings for a bidding session and submits the session and its staged
 * products to the server. onCreate reads the session fields from Intent extras. For an existing
 * session it prefills the form; otherwise it rebuilds the product list from
 * MyApplication.PinPanDate. onClick toggles the offer mode and the pricing method, each kept as
 * both a boolean and a "0"/"1" string, and validates the form before saveOrUpdateTradeSite posts
 * it through the shared Volley queue. On a 200 reply the static PinPanJingJiaActivity.success flag
 * is set, and a dialog lets the user leave for MyChangciActivity or go back to add more products.
 */
package com.elnovik.gpxzwz.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.beans.ProductBean;
import com.elnovik.gpxzwz.beans.ProductsJson;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.view.LoadingDialog;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼盘竞价下一页
 */

public class PinPanJingJiaNextActivity extends BaseActivity{
    private static final String TAG = PinPanJingJiaNextActivity.class.getSimpleName();

    private EditText editStartNum;//起始价
    private EditText editAddNum;//加价幅度
    private EditText editZuiDiJia;//最低保护价
    private TextView txtNumber;//. 计件
    private TextView txtHeavy;//. 称重
    /**
     * Mirrors tsTradeType: true while it is "1". onClick and the prefill in onCreate always change
     * the two together.
     */
    private boolean isBaoPan = false;//是否选择总价报盘
    private TextView txtZongJia;//总价
    private TextView txtDanJia;//单价
    /**
     * Mirrors tsJjfs the same way: true while it is "1", false while it is "0".
     */
    private boolean isJiJia = false;//计价方式true=计件
    private CheckBox cbZuiDiJia;
    private LinearLayout linearLayoutZuiDiJia;
    private TextView txtCreateChangCi;

    private RequestQueue mQueue;
    private MyApplication myApplication;
    private LoadingDialog loadingDialog;
    private ImageView returnBtn;

    //创建拼盘竞拍的url
    private String url = "https://api.example/xy/tradeSite/token/saveOrUpdateTradeSite.json";
    /**
     * Replaced wholesale in onCreate, either from the productList extra or from the stored list.
     * saveOrUpdateTradeSite reads only each item's piId and piNumber.
     */
    private List<ProductBean> productBeanList = new ArrayList<>();//包含piNumber含piId
    /**
     * Holds one JSON object string per stored product, split out of the saved value in onCreate.
     */
    private List<String>  list = new ArrayList<>();

    private List<ProductsJson> productsJsons = new ArrayList<>();//提交数据处理后的Pb实例

    /**
     * Null or empty for a new session. saveOrUpdateTradeSite turns null into "", so the success
     * handler can recognise a new session by the empty string.
     */
    private String tsId = "";//场次ID
    private String tsTradeDate = "";//交易时间
    private String tsSiteType = "";//场次类型
    private String tsMinPrice = "";//起拍单价
    private String tsAddPrice = "";//加价幅度
    private String tsProtectPrice = "";//最低保护价
    private String tsNum = "";//总件数
    private String tsUnits = "";//单位
    private String tsType = "";//类型
    /**
     * Starts empty until a mode is chosen or the extra supplies one; onClick rejects submission
     * while it is still empty.
     */
    private String tsTradeType = "";//报盘方式 0 单价，1 总价
    private String tsName = "";//场次名称
    private String tsNoticeDate = "";//公告发布日期
    private String tsStartTime = "";//场次开始时间
    private String tsEndTime = "";//场次结束时间
    private String tsJjfs = "";//计价方式 0 称重计价，1计件


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_pan_jing_jia_next);


        tsName = getIntent().getStringExtra("tsName");
        tsId = getIntent().getStringExtra("tsId");
        tsStartTime = getIntent().getStringExtra("tsStartTime");
        tsAddPrice = getIntent().getStringExtra("tsAddPrice");
        tsEndTime = getIntent().getStringExtra("tsEndTime");
        tsNoticeDate = getIntent().getStringExtra("tsNoticeDate");
        tsMinPrice = getIntent().getStringExtra("tsMinPrice");
        tsTradeDate = getIntent().getStringExtra("tsTradeDate");
        tsSiteType = getIntent().getStringExtra("tsSiteType");
        tsNum = getIntent().getStringExtra("tsNum");
        tsUnits = getIntent().getStringExtra("tsUnits");
        tsType = getIntent().getStringExtra("tsType");
        tsProtectPrice = getIntent().getStringExtra("tsProtectPrice");
        tsTradeType = getIntent().getStringExtra("tsTradeType");
        tsJjfs = getIntent().getStringExtra("tsJjfs");

        myApplication = (MyApplication)getApplication();
        // The queue comes from MyApplication, so it is shared with every other caller of getQueue.
        mQueue = myApplication.getQueue();
        // initView must run before the prefill below, because the prefill writes into the views it
        // looks up.
        initView();

        // A non-empty tsId means an existing session is being edited, so the form is prefilled
        // from the extras, with the products PinPanJingJiaActivity loaded. A null or empty tsId
        // takes the else branch and loads the stored products.
        if (!("".equals(tsId) || tsId == null)){
            productBeanList = JSON.parseArray(getIntent().getStringExtra("productList"), ProductBean.class);


            editStartNum.setText(tsMinPrice);
            editAddNum.setText(tsAddPrice);
            editZuiDiJia.setText(tsProtectPrice);

            // Only "0" and "1" are recognised. Any other value leaves isBaoPan false and neither
            // label is recoloured here.
            if (tsTradeType.equals("0")){
                isBaoPan = false;
                txtDanJia.setTextColor(getResources().getColor(R.color.green));
                txtZongJia.setTextColor(getResources().getColor(R.color.text1));
            }else  if (tsTradeType.equals("1")){
                isBaoPan = true;
                txtZongJia.setTextColor(getResources().getColor(R.color.green));
                txtDanJia.setTextColor(getResources().getColor(R.color.text1));
            }

            // Same pattern for the pricing method: "0" highlights 称重 and "1" highlights 计件.
            if (tsJjfs.equals("0")){
                txtHeavy.setTextColor(getResources().getColor(R.color.green));
                txtNumber.setTextColor(getResources().getColor(R.color.text1));
                isJiJia = false;
            } else if (tsJjfs.equals("1")){
                isJiJia = true;
                txtHeavy.setTextColor(getResources().getColor(R.color.text1));
                txtNumber.setTextColor(getResources().getColor(R.color.green));
            }
            editZuiDiJia.setText(tsProtectPrice);
            // The protected-price checkbox and its row are turned on only when a protected price
            // came with the extras.
            if (!tsProtectPrice.equals("")){
                cbZuiDiJia.setChecked(true);
                linearLayoutZuiDiJia.setVisibility(View.VISIBLE);
            }
        } else {
            // Stored products are joined by "=". For example, "{a}={b}" splits into "{a}" and
            // "{b}", and a value with no "=" is taken as a single product.
            String s = MyApplication.PinPanDate.getString("list","");
            if (!(s == null || "".equals(s))){
                if (!(s.indexOf("=") == -1)){
                    for (int i = 0;i<s.split("=").length;i++){
                        list.add(s.split("=")[i]);
                    }
                }else {
                    list.add(s);
                }
            }
            // list.toString() wraps the elements as "[{a}, {b}]", which parses as a JSON array. An
            // empty or missing stored value gives "[]".
            productBeanList = JSON.parseArray(list.toString(), ProductBean.class);//JSON字符串转JavaBean实例
        }

    }

    @Override
    protected void initView(){
        super.initView();

        txtTitle.setText("拼盘竞价");
        loadingDialog = new LoadingDialog(this);

        txtZongJia = (TextView)findViewById(R.id.txtZongJia);
        txtDanJia = (TextView)findViewById(R.id.txtDanJia);
        txtNumber = (TextView)findViewById(R.id.txtNumber);
        txtHeavy = (TextView)findViewById(R.id.txtHeavy);
        txtCreateChangCi = (TextView)findViewById(R.id.txtCreateChangCi);

        editStartNum = (EditText)findViewById(R.id.editStartNum);
        editAddNum = (EditText)findViewById(R.id.editAddNum);
        editZuiDiJia = (EditText)findViewById(R.id.editZuiDiJia);
        cbZuiDiJia = (CheckBox)findViewById(R.id.cbZuiDiJia);
        linearLayoutZuiDiJia = (LinearLayout)findViewById(R.id.linearLayoutZuiDiJia);

        txtZongJia.setOnClickListener(this);
        txtDanJia.setOnClickListener(this);
        txtNumber.setOnClickListener(this);
        txtHeavy.setOnClickListener(this);
        txtCreateChangCi.setOnClickListener(this);

        // The checkbox only shows or hides the protected-price row. saveOrUpdateTradeSite still
        // sends the text in editZuiDiJia while the row is hidden.
        cbZuiDiJia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    linearLayoutZuiDiJia.setVisibility(View.VISIBLE);
                }else {
                    linearLayoutZuiDiJia.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // Clicking 总价 toggles: when not selected it selects total ("1"), and when selected it
            // switches back to unit price ("0"), so two clicks undo each other.
            case R.id.txtZongJia:
                if (!isBaoPan){
                    tsTradeType = "1";
                    txtZongJia.setTextColor(getResources().getColor(R.color.green));
                    txtDanJia.setTextColor(getResources().getColor(R.color.text1));
                    isBaoPan = true;
                }else {
                    isBaoPan = false;
                    tsTradeType = "0";
                    txtZongJia.setTextColor(getResources().getColor(R.color.text1));
                    txtDanJia.setTextColor(getResources().getColor(R.color.green));
                }
                break;
            case R.id.txtDanJia:
                // The empty check makes the first click on 单价, with no mode chosen yet, select
                // unit price. Without it, isBaoPan being false would fall into the else branch and
                // select total instead.
                if (isBaoPan || "".equals(tsTradeType)){//总价是否选择
                    tsTradeType = "0";
                    txtDanJia.setTextColor(getResources().getColor(R.color.green));
                    txtZongJia.setTextColor(getResources().getColor(R.color.text1));
                    isBaoPan = false;
                }else {
                    isBaoPan = true;
                    tsTradeType = "1";
                    txtDanJia.setTextColor(getResources().getColor(R.color.text1));
                    txtZongJia.setTextColor(getResources().getColor(R.color.green));
                }
                break;
            // Same toggle as 总价: unselected sets tsJjfs "1" with isJiJia true, and selected goes
            // back to "0".
            case R.id.txtNumber:
                if (!isJiJia){
                    tsJjfs = "1";
                    txtNumber.setTextColor(getResources().getColor(R.color.green));
                    txtHeavy.setTextColor(getResources().getColor(R.color.text1));
                    isJiJia = true;
                }else {
                    tsJjfs = "0";
                    isJiJia = false;
                    txtNumber.setTextColor(getResources().getColor(R.color.text1));
                    txtHeavy.setTextColor(getResources().getColor(R.color.green));
                }
                break;
            case R.id.txtHeavy:
                // As with 单价, an empty tsJjfs makes the first click select weighing ("0") instead
                // of toggling.
                if (isJiJia || "".equals(tsJjfs)){
                    tsJjfs = "0";
                    txtHeavy.setTextColor(getResources().getColor(R.color.green));
                    txtNumber.setTextColor(getResources().getColor(R.color.text1));
                    isJiJia = false;
                }else {
                    tsJjfs = "1";
                    isJiJia = true;
                    txtHeavy.setTextColor(getResources().getColor(R.color.text1));
                    txtNumber.setTextColor(getResources().getColor(R.color.green));
                }
                break;
            case R.id.txtCreateChangCi:
                //生成场次
                if (editStartNum.getText().toString().equals("")){
                    Toast.makeText(this, "请输入起始价", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (editAddNum.getText().toString().equals("")){
                    Toast.makeText(this, "请输入加价幅度", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (tsJjfs.equals("")){
                    Toast.makeText(this, "请选择计价方式", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (tsTradeType.equals("")){
                    Toast.makeText(this, "请选择报盘方式", Toast.LENGTH_SHORT).show();
                    break;
                }
                loadingDialog.show();
                saveOrUpdateTradeSite();
                break;
            case R.id.returnBtn:
                finish();
                break;
        }
    }


    private void showNormalDialog(){
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(PinPanJingJiaNextActivity.this);
        normalDialog.setTitle("场次生成申请提交成功!");
        normalDialog.setMessage("请等待工作人员审核，通过后即可发布竞拍专场");
        // Leaving closes this screen and opens MyChangciActivity.
        normalDialog.setPositiveButton("下次再说",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        Intent intent = new Intent(PinPanJingJiaNextActivity.this, MyChangciActivity.class);
                        startActivity(intent);
                    }
                });
        normalDialog.setNegativeButton("继续添加产品",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // setResult is called before finish, so a caller that started this screen
                        // for a result receives RESULT_OK. The Intent itself is not used to start
                        // anything here.
                        Intent intent = new Intent(PinPanJingJiaNextActivity.this, PinPanJingJiaActivity.class);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                });
        // 显示
        normalDialog.show();

    }



    /* 创建拼盘 */
    private void saveOrUpdateTradeSite() {
        final Map<String, String> mParams = new HashMap<>();

        // Cleared first so that a repeated submit, for example after a failed reply, sends each
        // product once instead of appending the list again.
        productsJsons.clear();
        for (int i = 0; i < productBeanList.size(); i++) {
            productsJsons.add(new ProductsJson(productBeanList.get(i).getPiId(),
                    productBeanList.get(i).getPiNumber()));

        }

        // A null tsId becomes "" and is left out of the params, marking a new session. An empty
        // but non-null tsId is still sent as an empty value.
        if (tsId == null){
            tsId = "";
        }else {
            mParams.put("tsId",tsId);
        }
        mParams.put("token", MyInfo.token);
        // Always "1" here; the tsSiteType extra read in onCreate is not sent.
        mParams.put("tsSiteType", "1");//场次类型 1 拼盘
        mParams.put("tsName", tsName);//场次名称
        // Only the text before the first space is sent; a value "D T" gives "D".
        mParams.put("tsNoticeDate",tsNoticeDate.split(" ")[0]);//公告发布日期
        mParams.put("tsTradeType",tsTradeType);//报盘方式
        // Seconds are appended, so "09:30" becomes "09:30:00"; the extras are therefore expected
        // in hours and minutes.
        mParams.put("tsStartTime",tsStartTime+":00");//场次开始时间
        mParams.put("tsEndTime",tsEndTime+":00");//场次结束时间
        mParams.put("tsMinPrice", editStartNum.getText().toString());//起拍单价
        mParams.put("tsProtectPrice", editZuiDiJia.getText().toString());//最低保护价
        mParams.put("tsAddPrice", editAddNum.getText().toString());//加价幅度
        mParams.put("tsJjfs",tsJjfs);//计价方式
        // fastjson serialises the ProductsJson list, built from piId and piNumber, into one JSON
        // array string.
        mParams.put("productsJson", JSON.toJSONString(productsJsons));
        // The token is removed from a copy, and only that copy is logged.
        Map<String, String> logParams = new HashMap<>(mParams);
        logParams.remove("token");
        Log.i(TAG, "" + logParams);
        File file = null;

        MultipartRequest mRequest = new MultipartRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, response);
                // Dismissed before parsing, so the dialog closes even when the reply is not valid
                // JSON. A JSONException is only printed, and no toast is shown.
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code 200 counts as success. The static flag lets PinPanJingJiaActivity
                    // see the result, and for a new session the editor is cleared and committed
                    // after the dialog opens; an edited session leaves the staged products.
                    if (jsonObject.getInt("code") == 200) {
                        PinPanJingJiaActivity.success = "成功";
                        showNormalDialog();
                        if ("".equals(tsId)) {
                            MyApplication.editor.clear();
                            MyApplication.editor.commit();
                        }
                    } else {
                        Toast.makeText(PinPanJingJiaNextActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                Log.i(TAG, "error,response = " + error.getLocalizedMessage());
            }
        }, "uploadFile", file, mParams);
        // 20000 ms timeout with one retry and backoff multiplier 1.0, so the retry's timeout grows
        // to 20000 + 20000 × 1.0 = 40000 ms.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        mQueue.add(mRequest);
    }

}

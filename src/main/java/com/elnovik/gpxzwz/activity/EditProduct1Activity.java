/*
 * Second step of editing a product, shown as a form of eight free-text fields. Every other field
 * arrives as Intent extras from the previous step. onCreate must run initView before getInfo,
 * because getInfo writes the extras into the EditTexts that initView finds. The button calls
 * submit, which merges the stored extras, the picture list held statically by EditProductActivity
 * and the current text into one parameter map, then posts it with the member token. The server's
 * "params" status chooses between finishing with a result, showing a review dialog or only a
 * toast.
 */
package com.elnovik.gpxzwz.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.fragment.MyProductWeitongguoFragment;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProduct1Activity extends BaseActivity{
    private static final String TAG = EditProduct1Activity.class.getSimpleName();
    private MyApplication myApplication;
    private String url = "https://app.market.example/app/product/token/member/edit.json";
    private RequestQueue mQueue;

    private Button nextBtn;

    private EditText piWarehouseET, piJjfsET, piCchET, piZyhET, piGlhET, piKbhET, piZymsET, piMarkET;
    private String piCounty;
    private String piAddress;

    private String productSecondId;
    private String productFirstId;
    private String productThirdId;
    private String proCategoryId;
    /**
     * Starts as an empty string but is overwritten by the "piId" extra in getInfo, so submit sends
     * whatever the Intent carried.
     */
    private String piId = "";
    private String piProvince;
    private String piCity;
    private String piName;
    private String piNumber;
    private String piCpxh;
    private String piCpcd;
    private String piXjcd;
    private String piGzxs;
    private String piMinPrice;
    private String piDqzt;
    private String piScDate;
    private String piUnit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product1);

        myApplication = (MyApplication) getApplication();
        mQueue = myApplication.getQueue();

        initView();
        getInfo();
    }

    private void getInfo() {
        // The extras bundle is read without a null check, so this screen must be started with
        // extras.
        Bundle bundle = getIntent().getExtras();
        piUnit = bundle.getString("piUnit");
        piDqzt = bundle.getString("piDqzt");
        piScDate = bundle.getString("piScDate");
        piProvince = bundle.getString("piProvince");
        // City and county default to "" when missing or null. submit omits them on "", so they are
        // never sent as null.
        piCity = bundle.getString("piCity","");
        piCounty = bundle.getString("piCounty","");
        piAddress = bundle.getString("piAddress");
        piName = bundle.getString("piName");
        piNumber = bundle.getString("piNumber");
        piCpxh = bundle.getString("piCpxh");
        piCpcd = bundle.getString("piCpcd");
        piXjcd = bundle.getString("piXjcd");
        piGzxs = bundle.getString("piGzxs");
        piMinPrice = bundle.getString("piMinPrice");
        productFirstId = bundle.getString("productFirstId");
        productSecondId = bundle.getString("productSecondId");
        productThirdId = bundle.getString("productThirdId");
        proCategoryId = bundle.getString("proCategoryId");
        piId = bundle.getString("piId");

        // 编辑界面，具体信息的显示
        piWarehouseET.setText(bundle.getString("piWarehouse"));
        piJjfsET.setText(bundle.getString("piJjfs"));
        piCchET.setText(bundle.getString("piCch"));
        piZyhET.setText(bundle.getString("piZyh"));
        piGlhET.setText(bundle.getString("piGlh"));
        piKbhET.setText(bundle.getString("piKbh"));
        piZymsET.setText(bundle.getString("piZyms"));
        piMarkET.setText(bundle.getString("piMark"));
    }


    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("编辑产品");

        nextBtn = (Button) findViewById(R.id.button);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    submit();
            }
        });

        piWarehouseET = (EditText) findViewById(R.id.piWarehouse);
        piJjfsET = (EditText) findViewById(R.id.piJjfs);
        piCchET = (EditText) findViewById(R.id.piCch);
        piZyhET = (EditText) findViewById(R.id.piZyh);
        piGlhET = (EditText) findViewById(R.id.piGlh);
        piKbhET = (EditText) findViewById(R.id.piKbh);
        piZymsET = (EditText) findViewById(R.id.piZyms);
        piMarkET = (EditText) findViewById(R.id.piMark);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    /**
     * Builds the complete edit payload: the fixed fields come from the previous step, and the
     * piWarehouse through piMark fields come from the current EditText contents at click time.
     */
    private void submit() {
        Map<String, String> mParams = new HashMap<>();
        mParams.put("token", MyInfo.token);
        mParams.put("piId",piId);

        // 处理 piPics
        String pics = "";
        // Joins picture URLs with commas: ["a.jpg","b.jpg"] first yields "a.jpg,b.jpg,", and the
        // trim below drops the trailing comma. An empty list leaves "".
        for(String pic : EditProductActivity.picUrls){
            pics += pic+",";
        }
        if(pics.length() > 0){
            pics = pics.substring(0,pics.length()-1);
        }
        Log.d(TAG, "pics is " + pics);

        mParams.put("piPics", pics);

        mParams.put("piUnit", piUnit);
        mParams.put("piDqzt", piDqzt);
        mParams.put("piScDate", piScDate);
        mParams.put("piProvince", piProvince);
        if(!"".equals(piCity))
            mParams.put("piCity", piCity);
        if(!"".equals(piCounty))
            mParams.put("piCounty", piCounty);
        mParams.put("piAddress", piAddress);
        mParams.put("piName", piName);
        mParams.put("piNumber", piNumber);
        mParams.put("piCpxh", piCpxh);
        mParams.put("piCpcd", piCpcd);
        mParams.put("piXjcd", piXjcd);
        mParams.put("piGzxs", piGzxs);
        mParams.put("piMinPrice", piMinPrice);
        mParams.put("piCateFirst.proCategoryId", productFirstId);
        mParams.put("piCateSecond.proCategoryId", productSecondId);
        // "-1" as the third-level id means no third category, so the field is left out of the
        // request instead of being sent.
        if(!"-1".equals(productThirdId))
            mParams.put("piCateThird.proCategoryId", productThirdId);
        mParams.put("category.proCategoryId", proCategoryId);

        mParams.put("piWarehouse",piWarehouseET.getText().toString());
        mParams.put("piJjfs",piJjfsET.getText().toString());
        mParams.put("piCch",piCchET.getText().toString());
        mParams.put("piZyh",piZyhET.getText().toString());
        mParams.put("piGlh",piGlhET.getText().toString());
        mParams.put("piKbh",piKbhET.getText().toString());
        mParams.put("piZyms",piZymsET.getText().toString());
        mParams.put("piMark",piMarkET.getText().toString());

        File file = null;
        Log.d(TAG, "mParams is " + mParams.toString());
        // The file argument is null, so only the parameter map is given to the request.
        MultipartRequest request = new MultipartRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i(TAG, s);
                        //处理成功data
                        try {
                            JSONObject jo = new JSONObject(s);
                            String params = jo.getString("params");
                            // A params value outside "0" to "3" falls through every branch and
                            // changes nothing on screen.
                            if ("0".equals(params)) {
                                Toast.makeText(EditProduct1Activity.this, "操作失败", Toast.LENGTH_SHORT).show();
                            } else if ("1".equals(params)) {
                                // 成功
                                setResult(RESULT_OK, new Intent(EditProduct1Activity.this, MyProductWeitongguoFragment.class));
                                // The edit flag is set in a static field on MyProductActivity
                                // before finishing, so that screen can read it afterwards.
                                MyProductActivity.edit = "成功";
                                EditProduct1Activity.this.finish();
                                Toast.makeText(EditProduct1Activity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            } else if ("2".equals(params)) {
                                // 需要审核
                                Toast.makeText(EditProduct1Activity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                // On "2" this screen stays open; the dialog's buttons both finish
                                // it and move on.
                                showNormalDialog();
                            }else if ("3".equals(params)) {
                                // 已生成场次，不能编辑
                                Toast.makeText(EditProduct1Activity.this, "该产品已经生成场次，不能编辑", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A malformed response is only logged, with no toast, and the form
                            // stays as it is.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                        Log.i(TAG, "error,response = " + volleyError.getMessage());
                    }
                },
                "uploadPic", file,
                mParams);

        // As in the list screen, the 1.0 multiplier lets the one retry wait up to 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,    //获取数据时间：20秒，超过时间未获取则认定超时
                1,//重试次数
                1.0f));
        mQueue.add(request);

    }

    // 产品第一步填写完成，进行提示。
    private void showNormalDialog(){
        // Both buttons finish this activity before starting the next screen, so Back will not
        // return to the submitted form.
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("产品添加申请提交成功！");
        normalDialog.setMessage("请等待工作人员审核，通过后即可上架相关产品");
        normalDialog.setPositiveButton("下次再说",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditProduct1Activity.this.finish();
                        // The positive button leads to the user's product list.
                        Intent intent = new Intent(EditProduct1Activity.this,MyProductActivity.class);
                        startActivity(intent);
                    }
                });
        normalDialog.setNegativeButton("继续添加产品",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditProduct1Activity.this.finish();
                        // The negative button leads to a fresh add-product flow rather than back
                        // to editing.
                        Intent intent = new Intent(EditProduct1Activity.this,AddProductActivity.class);
                        startActivity(intent);
                    }

                });
        // 显示
        normalDialog.show();
    }
}

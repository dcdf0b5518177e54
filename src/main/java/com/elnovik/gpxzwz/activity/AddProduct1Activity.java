/*
 * Second step of a product form: it reads the fields passed in the launching Intent's extras, adds
 * the text typed into eight EditTexts, and posts everything as one multipart request through the
 * application's shared Volley queue. onCreate runs getInfo before initView, and submit is reached
 * only from the button, so the extras are always loaded before a request is built. Picture URLs
 * come from the static list AddProductActivity.picUrls and are joined into one comma-separated
 * value. The server's reply carries a "params" code that picks a toast, and code 2 also opens a
 * dialog leading to MyProductActivity or back to AddProductActivity.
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
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddProduct1Activity extends BaseActivity {
    private final static String TAG = AddProduct1Activity.class.getSimpleName();
    private RequestQueue mQueue;
    private String url = "https://app.example/xy/product/token/member/edit.json";
    private Button nextBtn;
    private MyApplication myApplication;
    /**
     * Filled once by getInfo from the Intent extras and read again by submit; piCity and piCounty
     * default to "" so submit can leave them out.
     */
    private String piDqzt,piUnit,piScDate,piProvince,piCity,piCounty,piAddress,piName
            ,piNumber,piCpxh,piCpcd,piXjcd,piGzxs,piMinPrice,productFirstId,productSecondId,
    productThirdId,proCategoryId;
    private EditText piWarehouseET,piJjfsET,piCchET,piZyhET,piGlhET,piKbhET,piZymsET,piMarkET;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product1);
        myApplication = (MyApplication) getApplication();
        // The queue is owned by the application object, so requests from this screen share one
        // RequestQueue with the rest of the app.
        mQueue = myApplication.getQueue();

        getInfo();
        initView();
        Log.d(TAG,"mParams is "+ AddProductActivity.picUrls.size());
    }
    private void getInfo(){
        // getExtras returns null when the Intent carries no extras, and the getString calls below
        // would then throw NullPointerException, so this screen must be started with a bundle.
        Bundle bundle = this.getIntent().getExtras();
        // Keys without a default come back as null when absent, and HashMap keeps those nulls as
        // values in submit.
        piUnit = bundle.getString("piUnit");
        piDqzt = bundle.getString("piDqzt");
        piScDate = bundle.getString("piScDate");
        piProvince = bundle.getString("piProvince");
        piCity = bundle.getString("piCity","");
        piCounty = bundle.getString("piCounty","");
        piAddress = bundle.getString("piAddress");
        piName = bundle.getString("piName");
        piNumber = bundle.getString("piNumber");
        piCpxh= bundle.getString("piCpxh");
        piCpcd = bundle.getString("piCpcd");
        piXjcd = bundle.getString("piXjcd");
        piGzxs = bundle.getString("piGzxs");
        piMinPrice = bundle.getString("piMinPrice");
        productFirstId = bundle.getString("productFirstId");
        productSecondId = bundle.getString("productSecondId");
        productThirdId = bundle.getString("productThirdId");
        proCategoryId = bundle.getString("proCategoryId");
    }
    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("添加产品");
        piWarehouseET = (EditText) findViewById(R.id.piWarehouse);
        piJjfsET = (EditText) findViewById(R.id.piJjfs);
        piCchET = (EditText) findViewById(R.id.piCch);
        piZyhET = (EditText) findViewById(R.id.piZyh);
        piGlhET = (EditText) findViewById(R.id.piGlh);
        piKbhET = (EditText) findViewById(R.id.piKbh);
        piZymsET = (EditText) findViewById(R.id.piZyms);
        piMarkET = (EditText) findViewById(R.id.piMark);
        nextBtn = (Button) findViewById(R.id.button);
        // Pressing this button is the only path to submit; the overridden onClick below only
        // delegates to BaseActivity.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              submit();
            }
        });
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);

    }
    private void submit(){
        Map<String, String> mParams = new HashMap<>();
        mParams.put("token", MyInfo.token);
        String piPics = "";
        // For picUrls ["a.jpg","b.jpg"] the loop builds "a.jpg,b.jpg," and the trim below gives
        // "a.jpg,b.jpg"; an empty list leaves "" and piPics is still sent.
        for(String pic : AddProductActivity.picUrls ){
            piPics = piPics + pic+",";
        }
        // drop the trailing comma
        if(piPics.length() > 0){
            piPics = piPics.substring(0,piPics.length()-1);
        }
        mParams.put("piPics",piPics);
        mParams.put("piUnit", piUnit);
        mParams.put("piDqzt", piDqzt);
        mParams.put("piScDate",piScDate);
        mParams.put("piProvince", piProvince);
        // City and county are sent only when non-empty; since getInfo defaults them to "", a
        // missing extra leaves the key out entirely.
        if(!"".equals(piCity)){
            mParams.put("piCity",piCity);
        }
        if(!"".equals(piCounty)){
            mParams.put("piCounty",piCounty);
        }
        mParams.put("piAddress", piAddress);
        mParams.put("piName", piName);
        mParams.put("piNumber",piNumber);
        mParams.put("piCpxh", piCpxh);
        mParams.put("piCpcd",piCpcd);
        mParams.put("piXjcd",piXjcd);
        mParams.put("piGzxs",piGzxs);
        mParams.put("piMinPrice",piMinPrice);
        mParams.put("piCateFirst.proCategoryId",productFirstId);
        mParams.put("piCateSecond.proCategoryId",productSecondId);
        // A third-level id of "-1" means no third category was chosen, so that key is omitted
        // while the first two levels are always sent.
        if(!"-1".equals(productThirdId)){
            mParams.put("piCateThird.proCategoryId",productThirdId);
        }
        mParams.put("category.proCategoryId",proCategoryId);
        // The EditTexts are read when the button is pressed, so an untouched field is sent as "".
        mParams.put("piWarehouse",piWarehouseET.getText().toString());
        mParams.put("piJjfs",piJjfsET.getText().toString());
        mParams.put("piCch",piCchET.getText().toString());
        mParams.put("piZyh",piZyhET.getText().toString());
        mParams.put("piGlh",piGlhET.getText().toString());
        mParams.put("piKbh",piKbhET.getText().toString());
        mParams.put("piZyms",piZymsET.getText().toString());
        mParams.put("piMark",piMarkET.getText().toString());
        // No file is attached: the part named "uploadPic" receives a null File, and pictures
        // travel only as the piPics URL string.
        File file = null;
        Log.d(TAG,"mParams is "+ mParams.toString());
        MultipartRequest multipartRequest = new MultipartRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String  response) {
                Log.i(TAG,response);
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                    // getString throws JSONException when the body is not JSON or lacks "params";
                    // the catch only prints the trace, so the user sees no message. Code 0 reports
                    // failure, 1 an edit saved, 2 an addition (plus the dialog), 3 that the
                    // product already has sessions and cannot be edited; any other value shows
                    // nothing.
                    String params = object.getString("params");
                    if("0".equals(params)){
                        Toast.makeText(AddProduct1Activity.this,"操作失败",Toast.LENGTH_SHORT).show();
                    }else if("1".equals(params)){
                        Toast.makeText(AddProduct1Activity.this,"修改成功",Toast.LENGTH_SHORT).show();
                    }else if("2".equals(params)){
                        Toast.makeText(AddProduct1Activity.this,"添加成功",Toast.LENGTH_SHORT).show();
                        showNormalDialog();
                    }else if("3".equals(params)){
                        Toast.makeText(AddProduct1Activity.this,"该产品已经生成场次，不能编辑",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs once the retry policy below is used up or the request fails outright; it
                // shows a long toast and logs the error message.
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();;
                Log.i(TAG,"error,response = " +error.getMessage());
                Toast.makeText(MyApplication.instance,"无法连接服务器，请重试",Toast.LENGTH_LONG).show();;
            }
        }, "uploadPic", file, mParams);
        // 20000 ms timeout, one retry and a backoff multiplier of 1.0, so the retry also waits
        // 20000 ms, giving at most two attempts.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        mQueue.add(multipartRequest);
    }
    /**
     * Shown only after the server answers code 2, offering to leave for the product list or start
     * another product.
     */
    private void showNormalDialog(){
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(AddProduct1Activity.this);
        normalDialog.setTitle("产品添加申请提交成功！");
        normalDialog.setMessage("请等待工作人员审核，通过后即可上架相关产品");
        normalDialog.setPositiveButton("下次再说",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons finish this activity before starting the next one, so Back
                        // never returns to the form that was just submitted.
                        finish();
                        Intent intent = new Intent(AddProduct1Activity.this,MyProductActivity.class);
                        startActivity(intent);
                    }
                });
        normalDialog.setNegativeButton("继续添加产品",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        Intent intent = new Intent(AddProduct1Activity.this,AddProductActivity.class);
                        startActivity(intent);
                    }
                });
        // 显示
        normalDialog.show();

    }

}

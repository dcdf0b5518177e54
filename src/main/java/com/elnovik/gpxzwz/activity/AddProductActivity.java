/*
 * Collects the first page of a product listing and hands it to AddProduct1Activity. initView wires
 * four picker labels and a next button to onClick, which opens an image selector, the category
 * screen, the unit screen or a date picker. onActivityResult routes each answer back by request
 * code 1, 2 or 3, and each chosen image is uploaded at once, so picUrls holds server URLs rather
 * than local paths. Pressing next runs nextIntent, which validates the form and packs it into a
 * Bundle, and then next starts the second step; subclasses override these two to reuse the form.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.base.BaseContents;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.view.CustomDatePicker;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * 添加产品第一步：图片、类别、单位和基本信息，第二步是 AddProduct1Activity
 */
public class AddProductActivity extends BaseActivity {

    /**
     * Static, so the uploaded URLs are shared with subclasses and outlive any single screen;
     * onCreate clears the list so each new form starts with none.
     */
    public static List<String> picUrls = new ArrayList<>();

    /**
     * keys and ids are parallel arrays: keys[i] is the Bundle key for the EditText with ids[i], so
     * both need the same length and order when a field is added or removed.
     */
    protected static final String[] keys = {"piName", "piNumber", "piCpxh", "piCpcd", "piXjcd", "piGzxs", "piMinPrice", "piProvince", "piCity", "piCounty", "piAddress"};
    protected static final int[] ids = {R.id.piName, R.id.piNumber, R.id.piCpxh, R.id.piCpcd, R.id.piXjcd, R.id.piGzxs, R.id.piMinPrice, R.id.piProvince, R.id.piCity, R.id.piCounty, R.id.piAddress};

    protected TextView txtPics, txtCategory, txtUnit, txtScDate;
    protected Spinner spDqzt;
    /**
     * proCategoryId stays null until a category is picked, and nextIntent treats null as an
     * incomplete form.
     */
    protected String productFirstId, productSecondId, productThirdId, proCategoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        picUrls.clear();
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("添加产品");
        txtPics = (TextView) findViewById(R.id.txtPics);
        txtCategory = (TextView) findViewById(R.id.txtCategory);
        txtUnit = (TextView) findViewById(R.id.txtUnit);
        txtScDate = (TextView) findViewById(R.id.txtScDate);
        spDqzt = (Spinner) findViewById(R.id.spDqzt);
        txtPics.setOnClickListener(this);
        txtCategory.setOnClickListener(this);
        txtUnit.setOnClickListener(this);
        txtScDate.setOnClickListener(this);
        findViewById(R.id.nextBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == txtPics) {
            // Request code 1; single() allows one image per launch, so several photos are added by
            // tapping again, each upload adding to picUrls.
            MultiImageSelector.create(this).showCamera(true).single().start(this, 1);
        } else if (v == txtCategory) {
            startActivityForResult(new Intent(this, ProductCategoryActivity.class), 2);
        } else if (v == txtUnit) {
            startActivityForResult(new Intent(this, NumUnitActivity.class), 3);
        } else if (v == txtScDate) {
            // The picker runs from its fixed start to the current minute, and handle keeps only
            // the text before the first space, so a "yyyy-MM-dd HH:mm" choice is stored as
            // "yyyy-MM-dd".
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
            CustomDatePicker picker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
                @Override
                public void handle(String time) {
                    txtScDate.setText(time.split(" ")[0]);
                }
            }, "1990-01-01 00:00", now);
            picker.showSpecificTime(false);
            picker.setIsLoop(false);
            picker.show(now);
        } else if (v.getId() == R.id.nextBtn) {
            // nextIntent shows a toast and returns null when required input is missing, in which
            // case nothing is started.
            Intent intent = nextIntent();
            if (intent != null) {
                next(intent);
            }
        }
    }

    /**
     * 第二步的 Intent，信息不全时为 null
     */
    protected Intent nextIntent() {
        Bundle bundle = new Bundle();
        // Each id in ids has to be an EditText in this layout, otherwise the cast throws
        // ClassCastException.
        for (int i = 0; i < keys.length; i++) {
            bundle.putString(keys[i], ((EditText) findViewById(ids[i])).getText().toString().trim());
        }
        // Required: at least one uploaded picture, a chosen category, a unit other than the "单位"
        // placeholder, and non-empty piName, piNumber and piProvince after trimming; the remaining
        // fields may be empty strings.
        if (picUrls.isEmpty() || proCategoryId == null || "单位".equals(txtUnit.getText().toString())
                || TextUtils.isEmpty(bundle.getString("piName")) || TextUtils.isEmpty(bundle.getString("piNumber"))
                || TextUtils.isEmpty(bundle.getString("piProvince"))) {
            Toast.makeText(this, "请上传图片并填写产品名称、类别、数量、单位和所在省份", Toast.LENGTH_SHORT).show();
            return null;
        }
        bundle.putString("piUnit", txtUnit.getText().toString());
        // The status is sent as the spinner's position index in string form, e.g. "0" for the
        // first entry, not as its label text.
        bundle.putString("piDqzt", "" + spDqzt.getSelectedItemPosition());
        bundle.putString("piScDate", txtScDate.getText().toString());
        bundle.putString("productFirstId", productFirstId);
        bundle.putString("productSecondId", productSecondId);
        bundle.putString("productThirdId", productThirdId);
        bundle.putString("proCategoryId", proCategoryId);
        return new Intent(this, AddProduct1Activity.class).putExtras(bundle);
    }

    /**
     * Finishing after the start means back does not return to this form; EditProductActivity
     * overrides this to wait for a result instead.
     */
    protected void next(Intent intent) {
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each returned path is uploaded separately, and the counter label updates as each upload
        // answers.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            for (String path : data.getStringArrayListExtra("select_result")) {
                uploadPic(new File(path));
            }
        } else if (requestCode == 2 && resultCode == 400 && data != null) {
            productFirstId = data.getStringExtra("firstId");
            productSecondId = data.getStringExtra("secondId");
            productThirdId = data.getStringExtra("thirdId");
            // A third-level id of "-1" means no third level was chosen, so the second-level id is
            // used: secondId "12" with thirdId "-1" gives proCategoryId "12", while thirdId "35"
            // gives "35".
            proCategoryId = "-1".equals(productThirdId) ? productSecondId : productThirdId;
            txtCategory.setText(data.getStringExtra("name"));
        } else if (requestCode == 3 && resultCode == 100 && data != null) {
            txtUnit.setText(data.getStringExtra("unit"));
        }
    }

    /**
     * Posts the file as the "uploadPic" part with the login token; only a reply whose object
     * carries saveUrl adds to picUrls, and a malformed reply is just logged, so that picture is
     * not counted.
     */
    private void uploadPic(File file) {
        Map<String, String> mParams = new HashMap<>();
        mParams.put("token", MyInfo.token);
        MultipartRequest request = new MultipartRequest(BaseContents.pic, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    picUrls.add(new JSONObject(response).getJSONObject("object").getString("saveUrl"));
                    txtPics.setText("已上传 " + picUrls.size() + " 张图片");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
            }
        }, "uploadPic", file, mParams);
        // 20-second timeout, one retry, and a backoff multiplier of 1.0 so the retry keeps the
        // same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        ((MyApplication) getApplication()).getQueue().add(request);
    }
}

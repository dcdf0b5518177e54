/*
 * Reuses the add-product form to edit an existing product. onCreate lets the parent build the
 * empty form, retitles it, reads "piId" and calls getData, which fetches the product, fills the
 * parent's fields, picUrls and category ids, and keeps the JSON in product. The overridden
 * nextIntent redirects the parent's validated bundle to EditProduct1Activity and adds piId plus
 * the stored second-step fields. The overridden next waits for that screen's result, so a
 * successful save there closes this screen too.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑产品第一步：从产品详情载入，第二步是 EditProduct1Activity
 */
public class EditProductActivity extends AddProductActivity {
    private static final String TAG = EditProductActivity.class.getSimpleName();
    /**
     * Second-step fields copied from the loaded product so that EditProduct1Activity can prefill
     * them; this screen has no inputs for them.
     */
    private static final String[] step2Keys = {"piWarehouse", "piJjfs", "piCch", "piZyh", "piGlh", "piKbh", "piZyms", "piMark"};
    private String piId;
    /**
     * Null until getData parses a reply; nextIntent refuses to continue while it is null.
     */
    private JSONObject product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txtTitle.setText("编辑产品");
        piId = getIntent().getStringExtra("piId");
        getData();
    }

    private void getData() {
        Map<String, String> mParams = new HashMap<>();
        mParams.put("piId", piId);
        MultipartRequest request = new MultipartRequest("http://api.shop.example/xy/product/detail.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, response);
                        try {
                            product = new JSONObject(response).getJSONObject("object");
                            for (int i = 0; i < keys.length; i++) {
                                ((EditText) findViewById(ids[i])).setText(product.optString(keys[i]));
                            }
                            // Replaces the shared list with the stored URLs, so the parent's check
                            // counts them as uploaded pictures.
                            picUrls.clear();
                            JSONArray pics = product.optJSONArray("picUrls");
                            for (int i = 0; pics != null && i < pics.length(); i++) {
                                picUrls.add(pics.getString(i));
                            }
                            txtPics.setText("已上传 " + picUrls.size() + " 张图片");
                            // piUnit uses getString, so a product without a unit throws here and
                            // every line after it is skipped; the optString calls fall back to ""
                            // instead.
                            txtUnit.setText(product.getString("piUnit"));
                            txtScDate.setText(product.optString("piScDate"));
                            // piDqzt is a spinner position index, the same form the parent sends;
                            // if it is missing, optInt gives 0.
                            spDqzt.setSelection(product.optInt("piDqzt"));
                            productFirstId = product.optString("cateFirstId");
                            productSecondId = product.optString("cateSecondId");
                            // Defaults to "-1", the value the parent reads as "no third level".
                            productThirdId = product.optString("cateThirdId", "-1");
                            proCategoryId = product.optString("proCategoryId");
                            // Shows cateSecond, falling back to cateFirst when cateSecond is
                            // absent.
                            txtCategory.setText(product.optString("cateSecond", product.optString("cateFirst")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
            }
        }, "uploadFile", null, mParams);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        ((MyApplication) getApplication()).getQueue().add(request);
    }

    @Override
    protected Intent nextIntent() {
        Intent intent = super.nextIntent();
        // Without a loaded product there are no second-step values to pass, so the form stays open
        // without a toast.
        if (intent == null || product == null) {
            return null;
        }
        // setClass swaps the target activity and keeps the extras the parent already packed.
        intent.setClass(this, EditProduct1Activity.class).putExtra("piId", piId);
        for (String key : step2Keys) {
            intent.putExtra(key, product.optString(key));
        }
        return intent;
    }

    @Override
    protected void next(Intent intent) {
        // Request code 100; unlike the parent this does not finish, so the form stays open until
        // step two reports back.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes success on to whoever started this screen and closes it.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}

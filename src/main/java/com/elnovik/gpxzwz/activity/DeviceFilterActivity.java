/*
 * Lists the child categories of the category whose code arrives in the "code" extra, and returns
 * the tapped one. getChilds posts the code and fills the parallel codes and names lists from the
 * first result's "childs" array; the item click handler reads both lists at the tapped position,
 * sets result code 1 with "code" and "name" extras and finishes. The adapter shows names only.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 筛选：列出该类别的下级类别，选中后返回 code 和 name
 */
public class DeviceFilterActivity extends BaseActivity {
    private static final String TAG = DeviceFilterActivity.class.getSimpleName();
    /**
     * codes and names are parallel: index i of each describes the same child, so they must always
     * be appended together, as getChilds does.
     */
    private List<String> codes = new ArrayList<>();
    private List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_filter);
        initView();
        getChilds(getIntent().getStringExtra("code"));
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("筛选");
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("code", codes.get(position));
                intent.putExtra("name", names.get(position));
                // Result code 1 rather than RESULT_OK, so the calling screen has to test for 1.
                setResult(1, intent);
                finish();
            }
        });
    }

    private void getChilds(String code) {
        Map<String, String> mParams = new HashMap<>();
        mParams.put("code", code);
        MultipartRequest request = new MultipartRequest("http://app.example/category/get.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, response);
                        try {
                            JSONArray array = new JSONObject(response).getJSONArray("object");
                            // Only the first element of "object" is read; an empty array leaves
                            // the list empty, so there is nothing to pick.
                            if (array.length() != 0) {
                                // A first element without "childs" throws JSONException, which is
                                // logged, and the list stays as it was.
                                JSONArray childs = array.getJSONObject(0).getJSONArray("childs");
                                for (int i = 0; i < childs.length(); i++) {
                                    codes.add(childs.getJSONObject(i).getString("code"));
                                    names.add(childs.getJSONObject(i).getString("categoryName"));
                                }
                            }
                            // Called even when no children were found, so the list redraws in both
                            // cases.
                            adapter.notifyDataSetChanged();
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
}

/*
 * Lets the user pick a quantity unit from a fixed list of eighteen labels and returns the chosen
 * label to the calling activity. initView fills data once through getData and shows it with an
 * ArrayAdapter. A tap sends data.get(pos) back under the "unit" extra with result code 100, then
 * finishes.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class NumUnitActivity extends BaseActivity {
    private ListView listView;
    private ImageButton returnBtn;
    private List<String> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_num_unit);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("数量单位");
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter(NumUnitActivity.this,
                android.R.layout.simple_expandable_list_item_1, getData()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Intent intent = new Intent();
                intent.putExtra("unit", data.get(pos));
                // The caller has to check for result code 100, not RESULT_OK, and read the "unit"
                // extra.
                setResult(100, intent);
                finish();
            }
        });
    }

    /**
     * Appends to the data field and returns that same list, so the adapter and the click handler
     * share it; it is called once, from initView.
     */
    private List<String> getData() {
        data.add("件");
        data.add("吨");
        data.add("箱");
        data.add("筒");
        data.add("套");
        data.add("批");
        data.add("辆");
        data.add("条");
        data.add("块");
        data.add("部");
        data.add("架");
        data.add("个");
        data.add("根");
        data.add("包");
        data.add("米");
        data.add("立方米");
        data.add("平方米");
        data.add("台");
        return data;
    }
}

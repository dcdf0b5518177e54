/*
 * Takes a keyword and one of four categories, records the keyword in an in-memory history list and
 * opens the result screen with both. The history is a static list shared by every instance of this
 * screen and lost when the process ends. The adapter shows that list object directly, so each
 * change to it must be followed by notifyDataSetChanged. Tapping a history entry fills the box and
 * searches again.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索：公告、预告、产品、需求，带搜索历史
 */
public class SearchActivity extends BaseActivity {

    /**
     * Static and shared; it lasts only for the process, and the history adapter wraps this same
     * list object.
     */
    public static List<String> searchList = new ArrayList<>();

    /**
     * search() indexes this array with the spinner position, so both stay aligned as long as the
     * spinner adapter is built from it.
     */
    private static final String[] types = {"公告", "预告", "产品", "需求"};

    private EditText editSearch;
    private Spinner spSearch;
    private ListView listViewHistory;
    private ArrayAdapter<String> historyAdapter;

    /**
     * 记入搜索历史，最近的在前，不重复
     */
    public static void insert(String keyword, List<String> list) {
        // Removing first keeps entries unique: inserting "a" into [b, a, c] gives [a, b, c].
        // remove uses equals, so matching is case-sensitive, and the list is never trimmed, so it
        // grows with each new keyword.
        list.remove(keyword);
        list.add(0, keyword);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list on return, since the static list may have changed while this screen
        // was in the background.
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("搜索");
        // The base class hides this title-bar button; here it is shown again and reused as the
        // search button.
        txtSave.setVisibility(View.VISIBLE);
        txtSave.setText("搜索");
        txtSave.setOnClickListener(this);
        editSearch = (EditText) findViewById(R.id.editSearch);
        spSearch = (Spinner) findViewById(R.id.spSearch);
        listViewHistory = (ListView) findViewById(R.id.listViewHistory);

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, types);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSearch.setAdapter(spinnerAdapter);

        historyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, searchList);
        listViewHistory.setAdapter(historyAdapter);
        listViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads searchList by position, which matches the row because the adapter wraps
                // the same list.
                editSearch.setText(searchList.get(position));
                search();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == txtSave) {
            search();
        }
    }

    private void search() {
        String keyword = editSearch.getText().toString().trim();
        // Whitespace-only input trims to empty and is rejected before the history is touched.
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // The history is updated before navigation, so the keyword is at the top when the user
        // comes back.
        insert(keyword, searchList);
        historyAdapter.notifyDataSetChanged();
        int item = spSearch.getSelectedItemPosition();
        Intent intent = new Intent(this, DeviceSearchResultActivity.class);
        intent.putExtra("keyword", keyword);
        // Both the category label and its index are passed to the result screen.
        intent.putExtra("type", types[item]);
        intent.putExtra("item", item);
        startActivity(intent);
    }
}

/*
 * Builds a content screen with a header of image and text views above a list, inside a
 * pull-to-refresh layout. Data flows from the zhuanTiList field through the inner ZhuanTiAdapter
 * into a MyListView. The adapter reads the activity's list directly, so changes to the list only
 * show after the adapter is notified through BaseAdapter's notifyDataSetChanged. onCreate must set
 * the layout before initView looks up the views.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.pulltorefresh.PullToRefreshLayout1;
import com.elnovik.gpxzwz.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class ZhuanTiContentActivity extends BaseActivity {

    private PullToRefreshLayout1 refresh_view;
    private ImageView imgTitle;
    private TextView txtZhuanTiTitle;
    private TextView txtChangCiNum;
    private TextView txtMaiJiaName;
    private TextView txtBaoZhengJinStart;
    private TextView txtBaoZhengJinEnd;
    private MyListView myListViewZhuanTiContent;
    private ZhuanTiAdapter adapter;
    /**
     * Starts as an empty list, so getCount returns 0 and the list shows no rows until strings are
     * added.
     */
    private List<String> zhuanTiList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuan_ti_content);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("专场内容页");
        refresh_view = (PullToRefreshLayout1) findViewById(R.id.refresh_view);
        imgTitle = (ImageView) findViewById(R.id.imgTitle);
        txtZhuanTiTitle = (TextView) findViewById(R.id.txtZhuanTiTitle);
        txtChangCiNum = (TextView) findViewById(R.id.txtChangCiNum);
        txtMaiJiaName = (TextView) findViewById(R.id.txtMaiJiaName);
        txtBaoZhengJinStart = (TextView) findViewById(R.id.txtBaoZhengJinStart);
        txtBaoZhengJinEnd = (TextView) findViewById(R.id.txtBaoZhengJinEnd);

        myListViewZhuanTiContent = (MyListView) findViewById(R.id.myListViewZhuanTiContent);
        adapter = new ZhuanTiAdapter();
        myListViewZhuanTiContent.setAdapter(adapter);



        refresh_view.setOnRefreshListener(new PullToRefreshLayout1.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout1 pullToRefreshLayout) {
            }

            @Override
            public void onLoadMore(PullToRefreshLayout1 pullToRefreshLayout) {
            }
        });
    }

    /**
     * A non-static inner class, so it reads the enclosing activity's zhuanTiList rather than
     * holding its own copy.
     */
    class ZhuanTiAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the list view draws nothing instead of throwing.
            return zhuanTiList == null ? 0 : zhuanTiList.size();
        }

        @Override
        public Object getItem(int position) {
            // No bounds check here: position must lie between 0 and getCount() - 1, or ArrayList
            // throws IndexOutOfBoundsException.
            return zhuanTiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself, e.g. the third row gets id 2, so an id names a
            // slot and not an item once the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call; passing parent with attachToRoot false gives the
            // row the parent's layout params without adding it, and the list view adds the
            // returned row itself.
            View inflate = LayoutInflater.from(ZhuanTiContentActivity.this)
                    .inflate(R.layout.list_item_yugao_layout , parent , false);
            MyViewHolder holder = new MyViewHolder(inflate);
            return inflate;
        }

        class MyViewHolder{
            private ImageView imgYuGao;
            private ImageView imgZhuangTai;
            private TextView txtListItemTitle;
            private TextView txtStartTime;
            private TextView txtBaoZhengJin;
            private TextView txtNum;

            /**
             * Resolves the six child views of one row; each id must exist in
             * list_item_yugao_layout or its field stays null.
             */
            public MyViewHolder(View view){
                imgYuGao = (ImageView) view.findViewById(R.id.imgYuGao);
                imgZhuangTai = (ImageView) view.findViewById(R.id.imgZhuangTai);
                txtListItemTitle = (TextView) view.findViewById(R.id.txtListItemTitle);
                txtStartTime = (TextView) view.findViewById(R.id.txtStartTime);
                txtBaoZhengJin = (TextView) view.findViewById(R.id.txtBaoZhengJin);
                txtNum = (TextView) view.findViewById(R.id.txtNum);
            }
        }
    }
}

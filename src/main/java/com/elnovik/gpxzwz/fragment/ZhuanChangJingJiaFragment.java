/*
 * Hosts a pull-to-refresh list of 专场竞价 entries, with one row for each string in zhuanChangList.
 * newInstance puts two strings into the argument bundle, and onCreate copies them into mParam1 and
 * mParam2. onCreateView inflates the layout, and initView then attaches a ZhuanChangJingJiaAdapter
 * to the list and sets a refresh listener. Each row is inflated from list_item_zhuanchang_layout,
 * and a MyViewHolder looks up its text and image views.
 */
package com.elnovik.gpxzwz.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.pulltorefresh.PullToRefreshLayout;
import com.elnovik.gpxzwz.pulltorefresh.PullableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 专场竞价
 * */
public class ZhuanChangJingJiaFragment extends Fragment {

    /**
     * Keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private PullToRefreshLayout refresh_view;
    private PullableListView listViewJingJiaZhuanChang;
    private ZhuanChangJingJiaAdapter adapter;

    private List<String> zhuanChangList = new ArrayList<>();

    private String mParam1;
    private String mParam2;

    /**
     * The values go through setArguments so the framework can recreate the fragment with them by
     * using the empty public constructor.
     */
    public static ZhuanChangJingJiaFragment newInstance(String param1, String param2) {
        ZhuanChangJingJiaFragment fragment = new ZhuanChangJingJiaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ZhuanChangJingJiaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the constructor rather than
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_zhuan_chang_jing_jia, container, false);
        initView(view);
        return view;
    }

    /**
     * Expects the inflated fragment view. The adapter is set immediately, so the list shows
     * whatever zhuanChangList holds at that time.
     */
    private void initView(View view) {
        refresh_view = (PullToRefreshLayout)view.findViewById(R.id.refresh_view);
        listViewJingJiaZhuanChang = (PullableListView)view.findViewById(R.id.listViewJingJiaZhuanChang);
        adapter = new ZhuanChangJingJiaAdapter();
        listViewJingJiaZhuanChang.setAdapter(adapter);
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 上拉
            }
        });
    }

    class ZhuanChangJingJiaAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Returns 0 rows when the list reference is null instead of throwing.
            return zhuanChangList == null ? 0 : zhuanChangList.size();
        }

        @Override
        public Object getItem(int position) {
            return zhuanChangList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflated against the parent with attachToRoot false, so the row gets layout params
            // from the list while the list still adds the row itself.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_zhuanchang_layout, parent, false);
            ZhuanChangJingJiaAdapter.MyViewHolder myViewHolder = new MyViewHolder(view);

            return view;
        }

        class MyViewHolder{
            private TextView txtZhuanChangTitle;//专场名称
            private TextView txtZhuangChangStartTime;//专场竞价开始时间
            private TextView txtLeft;//左边文字
            private TextView txtContent;//专场竞价中废料：50个  塑料颗粒：500个
            private TextView txtChangCiNum;//专场场次：3
            private TextView txtRight;//5个会员商家
            private TextView txtStartMoney;//起拍价
            private TextView txtEndMoney;//最高价
            private ImageView imgZhuanChangZhuangTai;//边框图片，括号里面是报名，即将开始，进行中
            private ImageView imgLeft;//左边图片
            private ImageView imgContent;//中间竞价详情的图片
            private ImageView imgRight;//右边图片

            /**
             * Looks up all twelve row views, eight text and four image, once from the inflated
             * row.
             */
            public MyViewHolder(View view) {
                txtZhuanChangTitle = (TextView)view.findViewById(R.id.txtZhuanChangTitle);
                txtZhuangChangStartTime = (TextView)view.findViewById(R.id.txtZhuangChangStartTime);
                txtLeft = (TextView)view.findViewById(R.id.txtLeft);
                txtContent = (TextView)view.findViewById(R.id.txtContent);
                txtChangCiNum = (TextView)view.findViewById(R.id.txtChangCiNum);
                txtRight = (TextView)view.findViewById(R.id.txtRight);
                txtStartMoney = (TextView)view.findViewById(R.id.txtStartMoney);
                txtEndMoney = (TextView)view.findViewById(R.id.txtEndMoney);
                imgZhuanChangZhuangTai = (ImageView)view.findViewById(R.id.imgZhuanChangZhuangTai);
                imgLeft = (ImageView)view.findViewById(R.id.imgLeft);
                imgContent = (ImageView)view.findViewById(R.id.imgContent);
                imgRight = (ImageView)view.findViewById(R.id.imgRight);
            }
        }
}



}

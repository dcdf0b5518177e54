/*
 * Shows a paged list of trade records fetched from a server, with a pull-to-refresh layout driving
 * the requests and a full-screen popup that sets the filters. The fragment inflates its root view
 * once and does its one-time setup (queue, list, adapter, listeners) only while isFirstIn is true.
 * MyListener builds a multipart request for each refresh or load-more and parses the JSON "object"
 * array into string maps in arrayList. The first parsed response attaches the adapter; later ones
 * only notify it, and pageNum advances after each parsed response. The popup's checkboxes and date
 * pickers write five filter fields that the next request reads, and its confirm and clear buttons
 * start a fresh refresh so the new filters take effect from page 1.
 */
package com.elnovik.gpxzwz.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.activity.ChengjiaoAnliDetailActivity;
import com.elnovik.gpxzwz.activity.MainActivity;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.pulltorefresh.PullToRefreshLayout;
import com.elnovik.gpxzwz.view.CustomDatePicker;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the list rows, the paging cursor and the filter values as fields, so the adapter, the
 * refresh listener and the popup all work on the same state.
 */
public class ChengjiaoAnliFragment  extends Fragment {
    /**
     * Log tag used by the item click and by both response handlers.
     */
    private static final String TAG=ChengjiaoAnliFragment.class.getSimpleName();
    /**
     * Kept across onCreateView calls, so a recreated view shows the rows already loaded instead of
     * starting empty.
     */
    private View rootView = null;
    private MyApplication myApplication;
    private RequestQueue mQueue;
    /**
     * Both onRefresh and onLoadMore post to this one endpoint; only the parameters differ between
     * them.
     */
    private String url="http://app.shop.example/xy/tradeNotice/getList.json";
    /**
     * Each row is a map keyed by the JSON field names, except that the server's "tnPic" value is
     * stored under "picUrl"; the adapter and the click listener both index this list by position.
     */
    private ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();
    private ListView listView;
    private MyAdapter adapter;
    /**
     * Page number for the next request. onRefresh resets it to 1, and every parsed response adds
     * 1: after a refresh it is 2, so the first load-more asks for page 2.
     */
    private int pageNum=1;
    private PullToRefreshLayout ptrl;
    /**
     * Stays true until the first response is parsed. It gates the one-time setup in onCreateView
     * and tells the response handlers whether to attach the adapter or only notify it.
     */
    private boolean isFirstIn=true;
    private TextView txtShaiXuan;
    /**
     * Replaced by a new popup on each showDialog call; the clear and confirm buttons dismiss the
     * current one through this field.
     */
    private PopupWindow popupWindowShaiXuan;
    /**
     * Taken from the host activity's layout, not this fragment's, and used as the anchor the popup
     * drops down from.
     */
    private LinearLayout linearLayoutLine;
    /**
     * The five filter fields below use the empty string to mean "no filter". The popup listeners
     * set them, clear resets them, and both request builders read them when they run.
     */
    private String tnCreTime="";  //开始时间
    private String tnModtime="";  //结束时间
    private String classOne="";  //招拍类型
    private String tsSiteType="";  //拍卖模式（1为拼盘，0为单品）
    private String tnUserType="";  //买方资格（0企业，1个人）

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Looked up on every call because the anchor lives in the activity, whose views can differ
        // from the ones seen at the last call.
        linearLayoutLine=(LinearLayout)getActivity().findViewById(R.id.linearLayoutLine);

        // Inflating only once keeps the ListView, its adapter and its scroll state when the
        // fragment's view is created again.
        if(rootView==null){
            rootView = inflater.inflate(R.layout.fragment_jingjia_gonggao, container, false);
        }

        // A reused root view may still be attached to the container from the last call; returning
        // it while it still has a parent would make the framework throw when adding it, so it is
        // detached first.
        ViewGroup parent =(ViewGroup)rootView.getParent();
        if(parent !=null){
            parent.removeView(rootView);
        }

        // One-time setup: listeners, adapter and the first load are wired once, because the same
        // views are returned on later calls.
        if(isFirstIn){
            myApplication=(MyApplication)getActivity().getApplication();
            // The request queue comes from the application object, so it outlives this fragment's
            // views.
            mQueue=myApplication.getQueue();
            listView=(ListView)rootView.findViewById(R.id.listView);
            txtShaiXuan=(TextView)rootView.findViewById(R.id.txtShaiXuan);

            // The clicked position is used directly as an index into arrayList, so list positions
            // must match row order there.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "onItemClick " + position);
                    Intent intent= new Intent(getActivity(), ChengjiaoAnliDetailActivity.class);
                    // Only the row's tnId is passed; the detail screen gets nothing else from this
                    // list.
                    intent.putExtra("tnId", arrayList.get(position).get("tnId"));
                    startActivity(intent);
                }
            });

            // Built now but not set on the list until the first response is parsed.
            adapter=new MyAdapter(getActivity());
            ptrl=(PullToRefreshLayout)rootView.findViewById(R.id.refresh_view);
            ptrl.setOnRefreshListener(new MyListener());
            // Starts the first load through the refresh listener set above; the list stays empty
            // until that response arrives.
            ptrl.autoRefresh();

            // The filter label is made visible here, and tapping it opens the popup built in
            // showDialog.
            txtShaiXuan.setVisibility(View.VISIBLE);
            txtShaiXuan.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    showDialog();
                }
            });

        }


        return rootView;
    }

    /**
     * Reads the outer arrayList directly, so every change to that list must be followed by
     * setAdapter or notifyDataSetChanged before the list draws again.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater=null;
        private MyAdapter(Context context){
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return arrayList.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the position, not the row map, so callers read row data from arrayList
            // themselves, as the click listener does.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard holder pattern: the child views are looked up once per inflated row and
            // cached in its tag for reuse.
            ViewHolder holder=null;
            if (convertView == null) {
                holder=new ViewHolder();
                // Inflated with no parent, so the row's root layout parameters are not applied
                // from the ListView.
                convertView = mInflater.inflate(R.layout.listview_chengjiao_anli_item, null);
                holder.image = (ImageView)convertView.findViewById(R.id.imageView);
                holder.title = (TextView)convertView.findViewById(R.id.titleTV);
                holder.time=(TextView)convertView.findViewById(R.id.fabuTimeTV);
                holder.changciId=(TextView)convertView.findViewById(R.id.idTV);
                holder.shuliang=(TextView)convertView.findViewById(R.id.numTV);
                holder.chengjiaojia=(TextView)convertView.findViewById(R.id.priceTV);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }

            //以下填充数据
            holder.title.setText(arrayList.get(position).get("tnTitle"));
            // The row's time label shows tsEndTime, the end of the trade, not its start.
            String time= arrayList.get(position).get("tsEndTime");
            holder.time.setText("成交时间："+time);

            // The image path from the row is appended to a fixed base address; the same drawable
            // serves as placeholder and error image, and the bitmap is resized to 120 by 100
            // pixels before it is shown.
            Picasso.with(getActivity())
                    .load("http://img.shop.example/ElnoVikUpload/"+arrayList.get(position).get("picUrl"))
                    .placeholder(R.mipmap.bg_imageview_default)
                    .error(R.mipmap.bg_imageview_default)
                    .resize(120,100)
                    .into(holder.image);

            // Quantity and unit are joined with no space, for example "20" and "吨" give "20吨".
            // When the row had no tnNum both are empty, so the label ends right after its colon.
            String shuliang=arrayList.get(position).get("tnNum")+arrayList.get(position).get("tnUnits");
            holder.shuliang.setText("数量："+shuliang);

            // The trade number is shown as the session id label.
            String changciId=arrayList.get(position).get("tsTradeNo");
            holder.changciId.setText("场次编号："+changciId);

            String chengjiaojia=arrayList.get(position).get("tsEndPrice");
            // The final price is shown as sent by the server, prefixed with the yuan sign; no
            // number formatting is applied.
            holder.chengjiaojia.setText("¥"+chengjiaojia);

            return convertView;
        }

    }

    /**
     * Both callbacks build the same request shape; they differ in whether the page resets, whether
     * the list is cleared first, which filter keys are sent and how a parse failure is undone.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {
        //刷新事件监听
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            //以下为刷新时执行的内容
            pageNum=1;
            // The map carries page 1, a page size of 5, status 1 and only the filters that are
            // non-empty, so an unset filter leaves its key out of the form entirely.
            Map<String, String> mParams = new HashMap<>();  //发送的数据
            mParams.put("pageNum", "" + pageNum);
            mParams.put("pageSize", "5");
            mParams.put("status", "1");  //1是已经成交的竞价

            // 开始时间、结束时间、招拍类型、拍卖模式、用户类型
            if (!"".equals(tnCreTime)) mParams.put("tnCreTime", tnCreTime);
            if (!"".equals(tnModtime)) mParams.put("tnModtime", tnModtime);
            if (!"".equals(classOne)) mParams.put("classOne", classOne);
            if (!"".equals(tsSiteType)) mParams.put("tsSiteType", tsSiteType);
            if (!"".equals(tnUserType)) mParams.put("tnUserType", tnUserType);

            // No file is attached: null is passed as the file together with the part name
            // "uploadFile", and mParams carries the form values.
            File file=null;
            MultipartRequest request = new MultipartRequest(url,new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG,response);
                    // Clearing before parsing makes a refresh replace the rows. If the server then
                    // returns an empty array, the list ends up empty and the toast below is shown.
                    arrayList.clear();  //刷新时清空列表，重新装入数据
                    String tnId, tnTitle, tnDeposit,tsEndPrice,tnType,tsStatus,tsStartTime,tsEndTime,tnNum,tnUnits,tsTradeNo,picUrl; //返回的数据
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        // getJSONArray throws JSONException when "object" is missing or not an
                        // array, which sends control to the catch block with the list already
                        // cleared.
                        JSONArray jsonArray=jsonObject.getJSONArray("object");
                        if(jsonArray.length()!=0){
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jo=(JSONObject)jsonArray.get(i);
                                // getString throws for a missing key, so one row that lacks a
                                // required field stops the loop, and rows after it are not added.
                                tnId=jo.getString("tnId");
                                tnTitle=jo.getString("tnTitle");
                                tnDeposit=jo.getString("tnDeposit");
                                tsEndPrice=jo.getString("tsEndPrice");
                                tnType=jo.getString("tnType");
                                tsStatus=jo.getString("tsStatus");
                                tsStartTime=jo.getString("tsStartTime");
                                tsEndTime=jo.getString("tsEndTime");
                                // tnNum and tnUnits are optional as a pair: tnUnits is read only
                                // when tnNum is present, and both default to empty strings for the
                                // adapter.
                                tnNum="";tnUnits="";
                                if(jo.has("tnNum")){
                                    tnNum=jo.getString("tnNum");
                                    tnUnits=jo.getString("tnUnits");
                                }
                                tsTradeNo=jo.getString("tsTradeNo");
                                // Unlike the quantity fields, a missing image path is stored as
                                // null, not as an empty string.
                                picUrl=null;
                                if(jo.has("tnPic")){
                                    picUrl=jo.getString("tnPic");
                                }

                                // 建立对象装入数据
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("tnId", tnId);
                                map.put("tnTitle", tnTitle);
                                map.put("tnDeposit", tnDeposit);
                                map.put("tsEndPrice", tsEndPrice);
                                map.put("tnType", tnType);
                                map.put("tsStatus", tsStatus);
                                map.put("tsStartTime", tsStartTime);
                                map.put("tsEndTime", tsEndTime);
                                map.put("tnNum", tnNum);
                                map.put("tnUnits", tnUnits);
                                map.put("tsTradeNo", tsTradeNo);
                                map.put("picUrl", picUrl);
                                arrayList.add(map);
                            }
                        }else {
                            // 土司显示没有更多
                            if (ChengjiaoAnliFragment.this != null && ChengjiaoAnliFragment.this.isAdded() && getActivity() != null) {
                                Toast.makeText(getActivity().getApplicationContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The first parsed response attaches the adapter and clears isFirstIn;
                        // every later one only notifies it of the new contents.
                        if(isFirstIn){
                            listView.setAdapter(adapter); //设置适配器
                            isFirstIn=false;
                        }else {
                            adapter.notifyDataSetChanged();
                        }

                        // Runs even for an empty page: after a refresh that returned nothing,
                        // pageNum is 2 and the list is empty.
                        pageNum++;

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The list was already cleared or partly refilled: tell the adapter and
                        // report the failure, leaving pageNum as it was.
                        adapter.notifyDataSetChanged();
                        // Passes 1 to finish the refresh animation as failed; the success path
                        // passes 0.
                        pullToRefreshLayout.refreshFinish(1);
                        return;
                    }
                    pullToRefreshLayout.refreshFinish(0);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The application context is used, so this toast can still be shown after the
                    // fragment has been detached.
                    Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                    Log.i(TAG, "error,response = " + error.getMessage());
                    // On a network error the list and pageNum are left as they were, so the rows
                    // already shown stay on screen.
                    pullToRefreshLayout.refreshFinish(1);
                }
            },"uploadFile",file,mParams);
            //设置超时
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            //发送请求
            mQueue.add(request);
        }

        /**
         * Appends the next page using the current pageNum, with no reset and no clearing of the
         * list.
         */
        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // 加载操作
            Map<String, String> mParams = new HashMap<>();  //发送的数据
            // The page is not reset here: after a refresh pageNum is 2. Unlike onRefresh, all five
            // filter keys are sent below even when their value is the empty string.
            mParams.put("pageNum", "" + pageNum);
            mParams.put("pageSize", "5");
            mParams.put("status", "1");  //1是已经成交的竞价

            // 开始时间、结束时间、招拍类型、拍卖模式、用户类型
            mParams.put("tnCreTime", tnCreTime);
            mParams.put("tnModtime", tnModtime);
            mParams.put("classOne", classOne);
            mParams.put("tsSiteType", tsSiteType);
            mParams.put("tnUserType", tnUserType);

            File file=null;
            MultipartRequest request = new MultipartRequest(url,new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG,response);
                    // The size before parsing marks where this page's rows begin, so the catch
                    // block can remove exactly the rows this response added.
                    int before=arrayList.size();
                    String tnId, tnTitle, tnDeposit,tsEndPrice,tnType,tsStatus,tsStartTime,tsEndTime,tnNum,tnUnits,tsTradeNo,picUrl; //返回的数据
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        JSONArray jsonArray=jsonObject.getJSONArray("object");
                        // An empty array adds nothing and shows the toast, but pageNum still
                        // advances below; a list of 10 rows with pageNum 3 that gets an empty page
                        // 3 keeps 10 rows and moves pageNum to 4.
                        if(jsonArray.length()!=0){
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jo=(JSONObject)jsonArray.get(i);
                                tnId=jo.getString("tnId");
                                tnTitle=jo.getString("tnTitle");
                                tnDeposit=jo.getString("tnDeposit");
                                tsEndPrice=jo.getString("tsEndPrice");
                                tnType=jo.getString("tnType");
                                tsStatus=jo.getString("tsStatus");
                                tsStartTime=jo.getString("tsStartTime");
                                tsEndTime=jo.getString("tsEndTime");
                                tnNum="";tnUnits="";
                                // Same optional handling as in onRefresh: quantity and unit
                                // default to empty strings, and the image path defaults to null.
                                if(jo.has("tnNum")){
                                    tnNum=jo.getString("tnNum");
                                    tnUnits=jo.getString("tnUnits");
                                }
                                tsTradeNo=jo.getString("tsTradeNo");
                                picUrl=null;
                                if(jo.has("tnPic")){
                                    picUrl=jo.getString("tnPic");
                                }

                                // 建立对象装入数据
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("tnId", tnId);
                                map.put("tnTitle", tnTitle);
                                map.put("tnDeposit", tnDeposit);
                                map.put("tsEndPrice", tsEndPrice);
                                map.put("tnType", tnType);
                                map.put("tsStatus", tsStatus);
                                map.put("tsStartTime", tsStartTime);
                                map.put("tsEndTime", tsEndTime);
                                map.put("tnNum", tnNum);
                                map.put("tnUnits", tnUnits);
                                map.put("tsTradeNo", tsTradeNo);
                                map.put("picUrl", picUrl);
                                arrayList.add(map);
                            }
                        }else {
                            // 土司显示没有更多
                            if (ChengjiaoAnliFragment.this != null && ChengjiaoAnliFragment.this.isAdded() && getActivity() != null) {
                                Toast.makeText(getActivity().getApplicationContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // If a load-more response is the first one parsed, the adapter is attached
                        // here instead of in onRefresh.
                        if(isFirstIn){
                            listView.setAdapter(adapter); //设置适配器
                            isFirstIn=false;
                        }else {
                            adapter.notifyDataSetChanged();
                        }
                        // For example, 10 rows and pageNum 3, then a page 3 with 5 rows, gives 15
                        // rows and pageNum 4.
                        pageNum++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Drops the rows this page had already appended, so the same page can be
                        // asked for again without duplicates.
                        arrayList.subList(before, arrayList.size()).clear();
                        adapter.notifyDataSetChanged();
                        // Failure leaves pageNum unchanged, so the next load-more asks for the
                        // same page again.
                        pullToRefreshLayout.refreshFinish(1);
                        return;
                    }
                    pullToRefreshLayout.refreshFinish(0);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // As in onRefresh, a network error changes neither the rows nor pageNum, so
                    // pulling up again asks for the same page.
                    Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                    Log.i(TAG, "error,response = " + error.getMessage());
                    pullToRefreshLayout.refreshFinish(1);
                }
            },"uploadFile",file,mParams);

            //设置超时
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            //发送请求
            mQueue.add(request);



        }
    }

    // ListView中某一项的内容
    static class ViewHolder {
        /**
         * Filled in getView the first time a row view is inflated, then read back from the view's
         * tag when that view is reused for another position.
         */
        public ImageView image;
        public TextView title, time, changciId, shuliang, chengjiaojia;
    }



    // ************以下是筛选内容******************************************************************************

    private void showDialog() {

        // Inflated with no parent, since a new popup is built on every call; the checkboxes and
        // time labels start from the layout's state each time, while the filter fields keep their
        // last values.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_bottom, null);

        // Full screen and focusable, so the popup takes touches and key events while it is open.
        popupWindowShaiXuan = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        // A background drawable is set so the popup draws the mask colour over the screen behind
        // its content.
        popupWindowShaiXuan.setBackgroundDrawable(getResources().getDrawable(
                R.color.mask_color));
        // Touches outside do not dismiss the popup; it closes only through the clear or confirm
        // buttons.
        popupWindowShaiXuan.setOutsideTouchable(false);

        // Dropped down below the activity's line view, which was looked up again in onCreateView.
        popupWindowShaiXuan.showAsDropDown(linearLayoutLine);

        final CheckBox rbTypeOne = (CheckBox) view.findViewById(R.id.rbTypeOne);  // 招拍类型
        final CheckBox rbTypeTwo = (CheckBox) view.findViewById(R.id.rbTypeTwo);
        final CheckBox rbTypeThree = (CheckBox) view.findViewById(R.id.rbTypeThree);
        final CheckBox rbJinXing = (CheckBox) view.findViewById(R.id.rbJinXing);  // 买方资格（企业、个人）
        final CheckBox rbKiaShi = (CheckBox) view.findViewById(R.id.rbKiaShi);
        final CheckBox rbTypePinPan = (CheckBox) view.findViewById(R.id.rbTypePinPan);  // 拼盘单品
        final CheckBox rbTypeDanPin = (CheckBox) view.findViewById(R.id.rbTypeDanPin);
        final TextView txtStartTime = (TextView) view.findViewById(R.id.txtStartTime);  // 开始时间、结束时间
        final TextView txtEndTime = (TextView) view.findViewById(R.id.txtEndTime);
        TextView txtClean = (TextView) view.findViewById(R.id.txtClean); // 清空、确定
        TextView txtQueDing = (TextView) view.findViewById(R.id.txtQueDing);
        LinearLayout linearLayoutProType = (LinearLayout) view.findViewById(R.id.linearLayoutProType);
        TextView txtChangCiZhuangTai = (TextView) view.findViewById(R.id.txtChangCiZhuangTai);

        // The three type boxes take rows 0, 1 and 2 of leiBieList; a box without its row is
        // hidden. When the list is empty the whole type section is hidden.
        if (MainActivity.leiBieList.size() > 0) {
            linearLayoutProType.setVisibility(View.VISIBLE);
            rbTypeOne.setText(MainActivity.leiBieList.get(0).getMessage());
            if (MainActivity.leiBieList.size() > 1) rbTypeTwo.setText(MainActivity.leiBieList.get(1).getMessage()); else rbTypeTwo.setVisibility(View.GONE);
            if (MainActivity.leiBieList.size() > 2) rbTypeThree.setText(MainActivity.leiBieList.get(2).getMessage()); else rbTypeThree.setVisibility(View.GONE);
        } else {
            linearLayoutProType.setVisibility(View.GONE);
        }

        // The label and boxes of the second group are set here in code to buyer qualification,
        // with enterprise and individual as the two choices.
        txtChangCiZhuangTai.setText("买方资格");
        rbJinXing.setText("企业");
        rbKiaShi.setText("个人");

        // Checking stores "0" in tnUserType, restyles both boxes and unchecks the individual box;
        // unchecking restores the plain style and clears the filter.
        rbJinXing.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    tnUserType = "0";
                    rbJinXing.setBackground(getResources().getDrawable(R.drawable.button_red_bg));
                    rbJinXing.setTextColor(getResources().getColor(R.color.red));
                    rbKiaShi.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbKiaShi.setTextColor(getResources().getColor(R.color.text1));
                    rbKiaShi.setChecked(false);
                } else {
                    rbJinXing.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbJinXing.setTextColor(getResources().getColor(R.color.text1));
                    tnUserType = "";
                }
            }
        });

        // Mirror of the enterprise box: checking stores "1", restyles both boxes and unchecks the
        // enterprise box; unchecking clears the filter.
        rbKiaShi.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    tnUserType = "1";
                    rbJinXing.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbJinXing.setTextColor(getResources().getColor(R.color.text1));
                    rbKiaShi.setBackground(getResources().getDrawable(R.drawable.button_red_bg));
                    rbKiaShi.setTextColor(getResources().getColor(R.color.red));
                    rbJinXing.setChecked(false);
                } else {
                    tnUserType = "";
                    rbKiaShi.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbKiaShi.setTextColor(getResources().getColor(R.color.text1));
                }
            }
        });

        // classOne takes the id of row 0 of leiBieList; the box is only shown when that row
        // exists, so get(0) is reached only through a visible box.
        rbTypeOne.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    classOne = MainActivity.leiBieList.get(0).getLeibieid();  // 设置招拍类型
                    rbTypeOne.setBackground(getResources().getDrawable(R.drawable.button_red_bg));
                    rbTypeOne.setTextColor(getResources().getColor(R.color.red));
                    rbTypeTwo.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypeTwo.setTextColor(getResources().getColor(R.color.text1));
                    rbTypeThree.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypeThree.setTextColor(getResources().getColor(R.color.text1));

                    rbTypeTwo.setChecked(false);
                    rbTypeThree.setChecked(false);
                } else {
                    classOne = "";
                    rbTypeOne.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypeOne.setTextColor(getResources().getColor(R.color.text1));
                }
            }
        });

        // Uses row 1 of leiBieList; this box is hidden when the list has fewer than two rows.
        rbTypeTwo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    classOne = MainActivity.leiBieList.get(1).getLeibieid();
                    rbTypeTwo.setBackground(getResources().getDrawable(R.drawable.button_red_bg));
                    rbTypeTwo.setTextColor(getResources().getColor(R.color.red));
                    rbTypeOne.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypeOne.setTextColor(getResources().getColor(R.color.text1));
                    rbTypeThree.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypeThree.setTextColor(getResources().getColor(R.color.text1));

                    rbTypeOne.setChecked(false);
                    rbTypeThree.setChecked(false);
                } else {
                    classOne = "";
                    rbTypeTwo.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypeTwo.setTextColor(getResources().getColor(R.color.text1));
                }
            }
        });

        // Uses row 2 of leiBieList; this box is hidden when the list has fewer than three rows.
        rbTypeThree.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    classOne = MainActivity.leiBieList.get(2).getLeibieid();
                    rbTypeThree.setBackground(getResources().getDrawable(R.drawable.button_red_bg));
                    rbTypeThree.setTextColor(getResources().getColor(R.color.red));
                    rbTypeOne.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypeOne.setTextColor(getResources().getColor(R.color.text1));
                    rbTypeTwo.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypeTwo.setTextColor(getResources().getColor(R.color.text1));

                    rbTypeOne.setChecked(false);
                    rbTypeTwo.setChecked(false);
                } else {
                    classOne = "";
                    rbTypeThree.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypeThree.setTextColor(getResources().getColor(R.color.text1));
                }
            }
        });

        // Checking stores "1" in tsSiteType and unchecks the other mode box; unchecking clears the
        // filter.
        rbTypePinPan.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    tsSiteType = "1";
                    rbTypePinPan.setBackground(getResources().getDrawable(R.drawable.button_red_bg));
                    rbTypePinPan.setTextColor(getResources().getColor(R.color.red));
                    rbTypeDanPin.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypeDanPin.setTextColor(getResources().getColor(R.color.text1));
                    rbTypeDanPin.setChecked(false);
                } else {
                    tsSiteType = "";
                    rbTypePinPan.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypePinPan.setTextColor(getResources().getColor(R.color.text1));
                }
            }
        });

        // Checking stores "0" in tsSiteType and unchecks the other mode box; unchecking clears the
        // filter.
        rbTypeDanPin.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    tsSiteType = "0";
                    rbTypeDanPin.setBackground(getResources().getDrawable(R.drawable.button_red_bg));
                    rbTypeDanPin.setTextColor(getResources().getColor(R.color.red));
                    rbTypePinPan.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypePinPan.setTextColor(getResources().getColor(R.color.text1));
                    rbTypePinPan.setChecked(false);
                } else {
                    tsSiteType = "";
                    rbTypeDanPin.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    rbTypeDanPin.setTextColor(getResources().getColor(R.color.text1));
                }
            }
        });

        txtStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current time is formatted again on each click, so the picker's upper bound
                // is the moment it opens and not the moment the popup was built.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                String now = sdf.format(new Date());
                CustomDatePicker customDatePickerGongGao = new CustomDatePicker(getActivity(), new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) { // 回调接口，获得选中的时间
                        // The picked value goes both to the label and to the filter field; it is
                        // only sent to the server once confirm or clear starts a refresh.
                        txtStartTime.setText(time);
                        // 日期格式为yyyy-MM-dd HH:mm
                        tnCreTime = time;  // 开始时间
                    }
                }, "2017-01-01 00:00", now); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行
                customDatePickerGongGao.showSpecificTime(true); // 显示时和分
                customDatePickerGongGao.setIsLoop(false); // 不允许循环滚动

                // The picker opens on the current time, which is also the upper bound passed to
                // its constructor: concluded results lie in the past.
                customDatePickerGongGao.show(now); // 不允许选择当前时间以后的时间
            }
        });


        // Same picker setup as the start time; the chosen value goes to tnModtime. The two times
        // are stored independently of each other.
        txtEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                String now = sdf.format(new Date());
                CustomDatePicker customDatePickerGongGao = new CustomDatePicker(getActivity(), new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) { // 回调接口，获得选中的时间
                        // The label shows the value exactly as the picker returned it, in the same
                        // format that is sent to the server.
                        txtEndTime.setText(time);
                        // 日期格式为yyyy-MM-dd HH:mm
                        tnModtime = time;  // 结束时间
                    }
                }, "2017-01-01 00:00", now); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行
                customDatePickerGongGao.showSpecificTime(true); // 显示时和分
                customDatePickerGongGao.setIsLoop(false); // 不允许循环滚动

                customDatePickerGongGao.show(now); // 不允许选择当前时间以后的时间
            }
        });

        // 清空
        txtClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the type and buyer boxes are restyled here before the labels and all five
                // filter fields are reset.
                rbTypeOne.setBackground(getResources().getDrawable(R.drawable.button_bg));
                rbTypeOne.setTextColor(getResources().getColor(R.color.text1));
                rbTypeTwo.setBackground(getResources().getDrawable(R.drawable.button_bg));
                rbTypeTwo.setTextColor(getResources().getColor(R.color.text1));
                rbTypeThree.setBackground(getResources().getDrawable(R.drawable.button_bg));
                rbTypeThree.setTextColor(getResources().getColor(R.color.text1));
                rbKiaShi.setBackground(getResources().getDrawable(R.drawable.button_bg));
                rbKiaShi.setTextColor(getResources().getColor(R.color.text1));
                rbJinXing.setBackground(getResources().getDrawable(R.drawable.button_bg));
                rbJinXing.setTextColor(getResources().getColor(R.color.text1));

                // The time labels go back to their prompt text, matching the empty filter values
                // set below.
                txtStartTime.setText("请选择时间>>");
                txtEndTime.setText("请选择时间>>");

                tnCreTime = "";
                tnModtime = "";
                classOne = "";
                tsSiteType = "";
                tnUserType = "";

                // A new MyListener replaces the previous one; the listener holds no state of its
                // own, since pageNum and the rows live in the fragment.
                ptrl.setOnRefreshListener(new MyListener());
                // The refresh resets pageNum to 1 and clears the list, so the first page comes
                // back with no filters applied.
                ptrl.autoRefresh();
                popupWindowShaiXuan.dismiss();
            }
        });

        // 确定
        txtQueDing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter fields were already written by the box and picker listeners, so
                // confirming only starts a refresh that reads them from page 1.
                ptrl.setOnRefreshListener(new MyListener());
                ptrl.autoRefresh();
                // Dismissed right after the refresh starts; the response arrives later and fills
                // the list behind the closed popup.
                popupWindowShaiXuan.dismiss();
            }
        });

    }
}

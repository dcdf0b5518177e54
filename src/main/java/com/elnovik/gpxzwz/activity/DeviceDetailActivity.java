/*
 * Shows the detail page of one listed item: onCreate reads the item id, item name and owner id
 * from the launching Intent, looks up the views, then sends the id through the shared Volley
 * queue. The response callback fills the title, time and price views. It appends label/value pairs
 * to two parallel lists in a fixed order, attaches an adapter that reads those lists by position,
 * and passes image URLs to a carousel banner. A send button opens another screen with the same id
 * and name, and it is hidden when the owner id equals MyInfo.codeId.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.common.NetworkImageHolderView1;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//设备详情页
public class DeviceDetailActivity extends BaseActivity {
    private static final String TAG = DeviceDetailActivity.class.getSimpleName() ;
    private ImageButton buyInterestBtn;
    private ImageButton returnBtn;
    private TextView titleTV;
    private TextView timeTV;
    private TextView txtSend;
    private TextView txtMoney;
    private ConvenientBanner convenientBanner;
    private ListView listView;
    private MyApplication myApplication;
    private RequestQueue mQueue;
    private String piId = "";
    private String userId;
    /**
     * args holds the value column and titleList the label column of the detail list. They are
     * always appended together, so index i of both describes the same row, and the adapter relies
     * on the two staying the same length.
     */
    private ArrayList<String> args = new ArrayList<>();
    private ArrayList<String> titleList = new ArrayList<>();
    /**
     * Holds full image URLs, built by prefixing each relative name from the response, for the
     * banner.
     */
    private ArrayList<String> picUrls = new ArrayList<>();
    private String piName ;

    /**
     * Created in initView but attached to listView only after the response is parsed, so the list
     * shows nothing until data arrives.
     */
    private ListAdapter listAdapter ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        myApplication = (MyApplication) getApplication();
        mQueue = myApplication.getQueue();
        //获取请求参数
        piId = getIntent().getStringExtra("piId");
        piName = getIntent().getStringExtra("piName");
        userId = getIntent().getStringExtra("userId");
        System.out.println("@@@  piId=" + piId);

        // initView must run before getData, because the response callback writes into titleTV,
        // timeTV, txtMoney, listView and convenientBanner, which initView looks up.
        initView() ;
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        // txtTitle is not declared in this class; it comes from BaseActivity, whose initView runs
        // just above.
        txtTitle.setText(piName);
        txtSend = (TextView) findViewById(R.id.txtSend);
        txtMoney = (TextView) findViewById(R.id.txtMoney);
        txtSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same piId and piName that this screen received on to
                // SendBuyInterestActivity.
                Intent intent = new Intent(DeviceDetailActivity.this,SendBuyInterestActivity.class) ;
                intent.putExtra("piId",piId) ;
                intent.putExtra("piName",piName) ;
                startActivity(intent) ;
            }
        });
        titleTV = (TextView) findViewById(R.id.titleTV);
        timeTV = (TextView) findViewById(R.id.timeTV);
        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        listView = (ListView) findViewById(R.id.myListView);
        listAdapter = new ListAdapter(this) ;
        listView.setFocusable(false);
        // Without a userId extra, txtSend keeps whatever visibility the layout gives it. Otherwise
        // it is hidden when the item's owner is the current user (MyInfo.codeId) and shown for
        // anyone else.
        if (userId != null){
            if (userId.equals(MyInfo.codeId)){
                txtSend.setVisibility(View.GONE);
            }else {
                txtSend.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only delegates to BaseActivity; this screen's own click handling is set as an anonymous
     * listener in initView.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Sends piId as a parameter of a MultipartRequest to the detail endpoint. Volley delivers the
     * result on the main thread by default, which is why the callback can write to views directly.
     */
    private void getData() {
        //访问接口头部
        String url = "http://api.shop.example/xy/product/detail.json";
        Map<String, String> mParams = new HashMap<String, String>();
        //普通参数,这里需要根据接口要求进行更改
        mParams.put("piId", piId);
        MultipartRequest multipartRequest = new MultipartRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response) ;
                    // getString returns the nested value as text, so any non-empty "object" passes
                    // this check and is then cast to JSONObject. If "object" is absent, getString
                    // throws JSONException, the catch below handles it, and the screen stays
                    // unfilled.
                    if (!"".equals(jsonObject.getString("object"))){
                        JSONObject jo = (JSONObject) jsonObject.get("object");
                        String piName = jo.getString("piName") ;
                        String piModtime = jo.getString("piModtime") ;
                        titleTV.setText(piName);
                        timeTV.setText(piModtime);
                        // piMinPrice is read here without a has check, so if it is missing the
                        // JSONException ends parsing before any row is added.
                        txtMoney.setText("¥"+jo.getString("piMinPrice")+"元");
                        // Each optional field follows one pattern: if present, its raw string is
                        // the value; if not, the placeholder 暂无 is used. The label is added in
                        // both branches, so each field adds exactly one row.
                        if (jo.has("piCpxh")){
                            String piCpxh = jo.getString("piCpxh");
                            args.add(piCpxh);
                            titleList.add("型号：");
                        }else {
                            args.add("暂无");
                            titleList.add("型号：");
                        }
                        // piNumber and piUnit have no has check. If either is missing, the
                        // exception stops parsing with some rows already in the lists, and no
                        // adapter is set.
                        String piNumber = jo.getString("piNumber") ;
                        args.add(piNumber);
                        titleList.add("数量：");
                        String piUnit = jo.getString("piUnit") ;
                        args.add(piUnit);
                        titleList.add("单位：");
                        if (jo.has("piCpcd")){
                            String piCpcd = jo.getString("piCpcd") ;
                            args.add(piCpcd);
                            titleList.add("产地：");
                        }else {
                            args.add("暂无");
                            titleList.add("产地：");
                        }
                        if (jo.has("piCczl")){
                            String piCczl = jo.getString("piCczl") ;
                            args.add(piCczl);
                            titleList.add("重量：");
                        }else {
                            args.add("暂无");
                            titleList.add("重量：");
                        }
                        if (jo.has("piCczlUnit")){
                            String piCczlUnit = jo.getString("piCczlUnit") ;
                            args.add(piCczlUnit);
                            titleList.add("重量单位：");
                        }else {
                            args.add("暂无");
                            titleList.add("重量单位：");
                        }
                        if (jo.has("piXjcd")){
                            String piXjcd = jo.getString("piXjcd") ;
                            args.add(piXjcd);
                            titleList.add("新旧程度：");
                        }else {
                            args.add("暂无");
                            titleList.add("新旧程度：");
                        }
                        if (jo.has("piMinPrice")){
                            String piMinPrice = jo.getString("piMinPrice") ;
                            args.add(piMinPrice);
                            titleList.add("最低出售底价：");
                        }else {
                            args.add("暂无");
                            titleList.add("最低出售底价：");
                        }
                        if (jo.has("piNewPrice")){
                            String piNewPrice = jo.getString("piNewPrice") ;
                            args.add(piNewPrice);
                            titleList.add("原价：");
                        }else {
                            args.add("暂无");
                            titleList.add("原价：");
                        }
                        if (jo.has("piCch")){
                            String piCch = jo.getString("piCch") ;
                            args.add(piCch);
                            titleList.add("仓储号：");
                        }else {
                            args.add("暂无");
                            titleList.add("仓储号：");
                        }
                        if (jo.has("piGlh")){
                            String piGlh = jo.getString("piGlh") ;
                            args.add(piGlh);
                            titleList.add("内部管理号：");
                        }else {
                            args.add("暂无");
                            titleList.add("内部管理号：");
                        }
                        if (jo.has("piKbh")){
                            String piKbh = jo.getString("piKbh") ;
                            args.add(piKbh);
                            titleList.add("捆包号：");
                        }else {
                            args.add("暂无");
                            titleList.add("捆包号：");
                        }
                        if (jo.has("piZyh")){
                            String piZyh = jo.getString("piZyh") ;
                            args.add(piZyh);
                            titleList.add("资源号：");
                        }else {
                            args.add("暂无");
                            titleList.add("资源号：");
                        }
                        if (jo.has("piScDate")){
                            String piScDate = jo.getString("piScDate") ;
                            args.add(piScDate);
                            titleList.add("生产日期：");
                        }else {
                            args.add("暂无");
                            titleList.add("生产日期：");
                        }
                        if (jo.has("piRkDate")){
                            String piRkDate = jo.getString("piRkDate") ;
                            args.add(piRkDate);
                            titleList.add("入库日期：");
                        }else {
                            args.add("暂无");
                            titleList.add("入库日期：");
                        }
                        if (jo.has("piDqzt")){
                            String piDqzt = jo.getString("piDqzt") ;
                            // Maps the status code: "0" gives normal use, "1" gives fault, and any
                            // other value (for example "2" or "") falls into the scrapped label.
                            if ("0".equals(piDqzt)){
                                args.add("正常使用");
                                titleList.add("当前状态：");
                            }else if ("1".equals(piDqzt)){
                                args.add("故障");
                                titleList.add("当前状态：");
                            }else {
                                args.add("报废");
                                titleList.add("当前状态：");
                            }
                        }else {
                            args.add("暂无");
                            titleList.add("当前状态：");
                        }
                        if (jo.has("piCcgg")){
                            String piCcgg = jo.getString("piCcgg") ;
                            args.add(piCcgg);
                            titleList.add("尺寸规格：");
                        }else {
                            args.add("暂无");
                            titleList.add("尺寸规格：");
                        }
                        if (jo.has("piYyhgz")){
                            String piYyhgz = jo.getString("piYyhgz") ;
                            // "0" shows 无 and any other value shows 有. For example, "1" and "2"
                            // both show 有.
                            if ("0".equals(piYyhgz)){
                                args.add("无");
                                titleList.add("有无合格证：");
                            }else {
                                args.add("有");
                                titleList.add("有无合格证：");
                            }
                        }else {
                            args.add("暂无");
                            titleList.add("有无合格证：");
                        }
                        if (jo.has("piGzxs")){
                            String piGzxs = jo.getString("piGzxs") ;
                            args.add(piGzxs);
                            titleList.add("工作小时：");
                        }else {
                            args.add("暂无");
                            titleList.add("工作小时：");
                        }
                        if (jo.has("piYwdx")){
                            String piYwdx = jo.getString("piYwdx") ;
                            // Same mapping as the certificate field: "0" shows 无, anything else
                            // shows 有.
                            if ("0".equals(piYwdx)){
                                args.add("无");
                                titleList.add("有无大修：");
                            }else {
                                args.add("有");
                                titleList.add("有无大修：");
                            }
                        }else {
                            args.add("暂无");
                            titleList.add("有无大修：");
                        }
                        if (jo.has("piJjfs")){
                            String piJjfs = jo.getString("piJjfs") ;
                            args.add(piJjfs);
                            titleList.add("废旧资材计价方式：");
                        }else {
                            args.add("暂无");
                            titleList.add("废旧资材计价方式：");
                        }
                        //产品类别
                        String cateFirst = jo.getString("cateFirst") ;
                        if (jo.has("cateSecond")){
                            String cateSecond = jo.getString("cateSecond") ;
                            args.add(cateFirst+" > "+cateSecond);
                        }else {
                            args.add(cateFirst);
                        }
                        titleList.add("产品类别：");
                        //所在地区
                        if (jo.has("piAddress")){
                            String piAddress = jo.getString("piAddress") ;
                            args.add(piAddress);
                            titleList.add("所在地区：");
                        }else {
                            args.add("暂无");
                            titleList.add("所在地区：");
                        }

                        // Attached only after all rows are in. A complete parse yields 23 rows,
                        // running from model through region, and getCount reads that size from
                        // args.
                        listView.setAdapter(listAdapter);
                        //获得轮播图
                        JSONArray jsonArray = jo.getJSONArray("picUrls");
                        for(int i=0;i<jsonArray.length();i++){
                            String url = jsonArray.getString(i);
                            // Each relative file name from the response is prefixed with the
                            // upload base path to form a loadable URL.
                            picUrls.add("http://img.shop.example/Upload/"+url) ;
                        }
                        // Each page is rendered by a NetworkImageHolderView1 created per page. The
                        // indicator uses dot_blur for inactive pages and dot_focus for the current
                        // one, aligned to the right.
                        convenientBanner.setPages(
                                new CBViewHolderCreator<NetworkImageHolderView1>() {
                                    @Override
                                    public NetworkImageHolderView1 createHolder() {
                                        return new NetworkImageHolderView1();
                                    }
                                }, picUrls)
                                .setPageIndicator(new int[]{R.mipmap.dot_blur, R.mipmap.dot_focus})
                                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);

                    }
                } catch (JSONException e) {
                    // Parse failures are only printed; unlike network failures below, the user
                    // sees no message.
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the application instance as the toast Context rather than the activity.
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                Log.i("uploaderror", "error,response = " + error.getMessage());
            }
        }, "uploadFile", new File(""), mParams) ;
        // A 20000 ms timeout with 1 retry and a backoff multiplier of 1.0 allows up to two
        // attempts, each with the same 20-second timeout.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                1,
                1.0f));
        //将上传文件请求加入请求队列
        mQueue.add(multipartRequest);
    }

    /*动态构建设备详情listView*/
    private class ListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        public ListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Row count comes from args alone; getView indexes titleList with the same position,
            // so both lists must match in size.
            return args.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself; getView reads args and titleList directly and does not
            // use this value.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // On first use the row layout is inflated and its two TextViews are cached in a
            // ViewHolder stored as the view's tag. Recycled rows take the holder from the tag and
            // skip findViewById.
            if (convertView == null) {
                //程序运行期间view没有填充过
                convertView = mInflater.inflate(R.layout.listview_main_fragment_auction_item,null);
                holder = new ViewHolder() ;
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag() ;  //比于加快对Hierarchy树形结构的加载
            }
            // textView shows the value from args and txtTitle shows the matching label from
            // titleList.
            holder.textView.setText(args.get(position));
            holder.txtTitle.setText(titleList.get(position));
            return convertView;
        }
    }

    /**
     * Caches the value and label TextViews of one row so each inflated row looks them up only
     * once.
     */
    public class ViewHolder {
        public TextView textView;
        public TextView txtTitle;
    }
}

/*
 * Fetches and shows one deal's payment details, identified by the cpId extra, and lets the user
 * open ZhiFuHuoKuanBottomActivity to confirm the payment. onCreate reads cpId, binds the views in
 * initView and only then calls findPayInfo. The findPayInfo callback fills the string fields, the
 * labels and changCiList, which the nested ChangCiAdapter draws as rows. The confirm button
 * forwards the fetched values to the bottom screen. This screen closes itself either when request
 * 1 returns RESULT_OK or, in onResume, when the shared MyApplication.FANHUI flag reads "支付成功",
 * which the bottom screen sets after a confirmed payment.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.base.BaseContents;
import com.elnovik.gpxzwz.beans.ProductList;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述：支付货款
 */
public class ZhiFuHuoKuanActivity extends BaseActivity {

    private RelativeLayout relativeLayoutTiShi;
    private TextView txtChangCiName;
    private TextView txtChangCiBianHao;
    private TextView txtJingJiaStartTime;
    private TextView txtMaiJiaName;
    private TextView txtCangCiType;
    private TextView txtBaoZhengJinMoney;
    private TextView txtYinFuMoney;
    private TextView txtQuRenFuKuan;

    private MyListView listViewJingJiaChangCi;

    /**
     * Replaced as a whole by each successful findPayInfo rather than filled in place; the adapter
     * reads this field on every call, so the new list appears once notifyDataSetChanged runs.
     */
    private List<ProductList> changCiList = new ArrayList<>();
    private ChangCiAdapter adapter;

    /**
     * Comes from the launching Intent; getStringExtra gives null when the extra is absent. It is
     * sent both to findPayInfo and on to the bottom screen.
     */
    private String cpId="";//竞价请求参数

    /**
     * These start empty and change only when findPayInfo gets code 0, so a tap on confirm before
     * that forwards the initial empty strings.
     */
    private String tsName="";//仓次名称
    private String tsTradeNo="";//仓次编号
    private String cpCreateTime="";//成交时间
    private String saleUserName="";//卖家名称
    private String tsSiteType="";//组织类型
    private String needPay="";//保证金额
    private String lastPay="";//应付货款
    private String balance="";//可用余额

    /**
     * Not shown on this screen; held only to pass to the bottom screen.
     */
    private String payMoble="";//支付手机号
    private String payNo="";//支付账号
    private String payName="";//收款人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before initView and findPayInfo because the request body needs it.
        cpId=getIntent().getStringExtra("cpId");

        setContentView(R.layout.activity_zhi_fu_huo_kuan);
        System.out.println("@@@@  cpId="+cpId);

        initView();

        // Must run after initView, since its callback writes to the labels and the adapter that
        // initView creates.
        findPayInfo();//支付货款界面显示
    }

    @Override
    protected void initView() {
        super.initView();

        txtTitle.setText("支付货款");

        relativeLayoutTiShi= (RelativeLayout) findViewById(R.id.relativeLayoutTiShi);
        txtChangCiName= (TextView) findViewById(R.id.txtChangCiName);
        txtChangCiBianHao= (TextView) findViewById(R.id.txtChangCiBianHao);
        txtJingJiaStartTime= (TextView) findViewById(R.id.txtJingJiaStartTime);
        txtMaiJiaName= (TextView) findViewById(R.id.txtMaiJiaName);
        txtCangCiType= (TextView) findViewById(R.id.txtCangCiType);
        txtBaoZhengJinMoney= (TextView) findViewById(R.id.txtBaoZhengJinMoney);
        txtYinFuMoney= (TextView) findViewById(R.id.txtYinFuMoney);
        txtQuRenFuKuan= (TextView) findViewById(R.id.txtQuRenFuKuan);

        listViewJingJiaChangCi= (MyListView) findViewById(R.id.listViewJingJiaChangCi);
        adapter=new ChangCiAdapter();
        listViewJingJiaChangCi.setAdapter(adapter);


        txtQuRenFuKuan.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // FANHUI is a process-wide flag written by the bottom screen after a successful payment;
        // on return this screen closes and resets the flag to empty so the next check does not see
        // a stale value.
        if (MyApplication.FANHUI.equals("支付成功")){
            finish();
            MyApplication.FANHUI="";
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.txtQuRenFuKuan:
                Intent intent=new Intent(ZhiFuHuoKuanActivity.this,ZhiFuHuoKuanBottomActivity.class);
                // Forwards the label text, not lastPay, so the amount carries the "¥" prefix:
                // lastPay "1200" arrives as "¥1200". Before the request returns it is whatever the
                // layout shows.
                intent.putExtra("money",txtYinFuMoney.getText().toString());//应付货款
                intent.putExtra("balance",balance);//可用余额
                intent.putExtra("payMoble",payMoble);//手机号
                intent.putExtra("payNo",payNo);//账户
                intent.putExtra("payName",payName);//收款人
                intent.putExtra("cpCreateTime",cpCreateTime);//成交时间
                intent.putExtra("from","zhifuhuaokuan");
                intent.putExtra("cpId", cpId);
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(intent,1);
                break;
        }
    }

    /**
     *  支付货款界面显示
     */
    private void findPayInfo() {
        RequestParams params=new RequestParams(BaseContents.findPayInfo);
        params.addBodyParameter("token", MyInfo.token);
        params.addBodyParameter("cpId", cpId);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty body and a code other than 0 end in the same failure toast and leave
                // all fields and labels as they were.
                if (!result.isEmpty()){
                    int code=JSON.parseObject(result).getIntValue("code");
                    if (code==0){
                        // The payload sits under "object" as a string and is reparsed once for
                        // each field read below.
                        String object=JSON.parseObject(result).getString("object");
                        tsName=JSON.parseObject(object).getString("tsName");
                        tsTradeNo=JSON.parseObject(object).getString("tsTradeNo");
                        cpCreateTime=JSON.parseObject(object).getString("cpCreateTime");
                        saleUserName=JSON.parseObject(object).getString("saleUserName");
                        tsSiteType=JSON.parseObject(object).getString("tsSiteType");
                        needPay=JSON.parseObject(object).getString("needPay");
                        lastPay=JSON.parseObject(object).getString("lastPay");
                        balance=JSON.parseObject(object).getString("balance");

                        payMoble=JSON.parseObject(object).getString("payMoble");
                        payNo=JSON.parseObject(object).getString("payNo");
                        payName=JSON.parseObject(object).getString("payName");

                        String productList=JSON.parseObject(object).getString("productList");
                        // productList is parsed as a JSON array, serialised again and bound to
                        // ProductList beans, giving a fresh list for the adapter.
                        changCiList= JSON.parseArray(JSONObject.parseArray(productList).toJSONString(),ProductList.class);
                        adapter.notifyDataSetChanged();

                        txtChangCiName.setText(tsName);
                        txtChangCiBianHao.setText(tsTradeNo);
                        txtCangCiType.setText(tsSiteType);
                        // Both amounts get a "¥" prefix; the raw values stay in needPay and
                        // lastPay.
                        txtBaoZhengJinMoney.setText("¥"+needPay);
                        txtMaiJiaName.setText(saleUserName);
                        txtJingJiaStartTime.setText(cpCreateTime);
                        txtYinFuMoney.setText("¥"+lastPay);
                    }else {
                        Toast.makeText(ZhiFuHuoKuanActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(ZhiFuHuoKuanActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                }
                System.out.println("@@@@  result="+result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.println("@@@@  ex="+ex);
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result leaves this screen open.
        if (requestCode==1&&resultCode==RESULT_OK){
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     *  仓次的适配器
     */
    class ChangCiAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A null list counts as empty, so the list view draws no rows.
            return changCiList==null?0:changCiList.size();
        }

        @Override
        public Object getItem(int position) {
            return changCiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call and ignores convertView, so rows are not recycled
            // and each gets its own holder.
            View view= LayoutInflater.from(ZhiFuHuoKuanActivity.this).inflate(R.layout.layout_item_changci,parent,false);
            MyViewHolder myViewHolder=new MyViewHolder(view);

            // The item's pic path is appended to a fixed base; if loading fails Picasso shows
            // R.mipmap.moren instead.
            Picasso.with(ZhiFuHuoKuanActivity.this)
                    .load("http://img.example/Upload/"+changCiList.get(position).getPic())
                    .error(R.mipmap.moren)
                    .into(myViewHolder.imgChangCi);//仓次图片
            myViewHolder.txtChangCiName.setText(changCiList.get(position).getPiName());//仓次名称
            // Quantity reads "x" + number + unit, e.g. piNum 3 with piUnit "件" gives "x3件".
            myViewHolder.txtChangCiNum.setText("x"+changCiList.get(position).getPiNum()+changCiList.get(position).getPiUnit());//仓次数量
            myViewHolder.txtQiPaiJia.setText("¥"+changCiList.get(position).getMinPrice());//起拍价
            myViewHolder.txtXingHao.setText(changCiList.get(position).getPiCpxh());//型号
            myViewHolder.txtBrand.setText(changCiList.get(position).getPiCpcd());//品牌
            return view;
        }

        /**
         * Caches the six view lookups of one row so getView can fill them by field.
         */
        class MyViewHolder{

            private ImageView imgChangCi;//图片
            private TextView txtChangCiName;//仓次名称
            private TextView txtChangCiNum;//仓次数量
            private TextView txtQiPaiJia;//起拍价
            private TextView txtXingHao;//型号
            private TextView txtBrand;//品牌

            public MyViewHolder(View view) {
                imgChangCi= (ImageView) view.findViewById(R.id.imgChangCi);
                txtChangCiName= (TextView) view.findViewById(R.id.txtChangCiName);
                txtBrand= (TextView) view.findViewById(R.id.txtBrand);
                txtXingHao= (TextView) view.findViewById(R.id.txtXingHao);
                txtQiPaiJia= (TextView) view.findViewById(R.id.txtQiPaiJia);
                txtChangCiNum= (TextView) view.findViewById(R.id.txtChangCiNum);
            }
        }
    }
}

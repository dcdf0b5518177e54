/*
 * Lists the user's withdrawal requests. initView attaches a LiuShuiAdapter backed by dmLists and
 * then calls findUserBankInfo, which posts the token through xUtils. When the reply's code is 0,
 * the object's dmList array is mapped to DMList beans, merged into dmLists and the adapter is
 * notified; any other code, or an empty reply, shows a toast. The adapter turns each record into a
 * row with a negated amount, a status text and its timestamp.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.base.BaseContents;
import com.elnovik.gpxzwz.beans.DMList;
import com.elnovik.gpxzwz.common.MyInfo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChuJInShenQingActivity extends BaseActivity {
    /**
     * Shared by the request callback, which fills it, and the adapter, which reads it. It starts
     * empty, so the list shows no rows until the reply arrives.
     */
    private List<DMList> dmLists = new ArrayList<>();
    private ListView listViewChuJin;
    private LiuShuiAdapter adapter;
    /**
     * Decides whether a reply replaces dmLists (true) or is appended after the records already
     * there (false).
     */
    private boolean isRefresh = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chu_jin_shen_qing);
        initView();
    }
    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("出金申请记录");

        listViewChuJin = (ListView) findViewById(R.id.listViewChuJin);
        adapter = new LiuShuiAdapter();
        listViewChuJin.setAdapter(adapter);
        // The adapter is set before the request, so notifyDataSetChanged in the callback has a
        // list to refresh.
        findUserBankInfo();
    }
    private void findUserBankInfo() {
        RequestParams  params = new RequestParams(BaseContents.findUserBankInfo);
        params.addBodyParameter("token",MyInfo.token);
        x.http().request(HttpMethod.POST,params,new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("@@@  result="+result);
                if(!result.equals("")){
                    // Here success is code 0, while the trade-result screen checks for "200".
                    int code = JSON.parseObject(result).getIntValue("code");
                    String object = JSON.parseObject(result).getString("object");
                    if(code==0){
                        String facUser = JSON.parseObject(object).getString("facUser");
                        String dmLists = JSON.parseObject(object).getString("dmList");
                        // dmList arrives as a JSON string; it is parsed to an array, written back
                        // to text, and mapped to a list of DMList by fastjson.
                        List<DMList> alldmlist = JSON.parseArray(JSONArray.parseArray(dmLists).toJSONString(),DMList.class);
                        if(isRefresh){
                            ChuJInShenQingActivity.this.dmLists.clear();
                            ChuJInShenQingActivity.this.dmLists.addAll(alldmlist);
                        }else{
                            ChuJInShenQingActivity.this.dmLists.addAll(alldmlist);
                        }
                        // Makes the ListView call getCount and getView again over the updated
                        // dmLists.
                        adapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(ChuJInShenQingActivity.this,"请求失败",Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(ChuJInShenQingActivity.this,"请求失败",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.println("@@@@ ex="+ex);

                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    class LiuShuiAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return dmLists == null ? 0 : dmLists.size();
        }

        @Override
        public Object getItem(int position) {
            return dmLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated and a new holder is built on every call; convertView is not
            // reused.
            View view = LayoutInflater.from(ChuJInShenQingActivity.this).inflate(R.layout.layout_list_item_jiaoyiliushui,parent,false);
            MyViewHolder holder = new MyViewHolder(view);
            if(dmLists.size()>0){
                // Shows the amount as a withdrawal by prefixing a minus sign, so a dmMoney of 500
                // appears as "-500".
                holder.txtLiuShuiMoney.setText("-"+dmLists.get(position).getDmMoney());
                holder.txtLiuShuiMoney.setTextColor(getResources().getColor(R.color.text1));
                // Status "1" reads as pending review, "2" as approved and "3" as rejected; any
                // other value leaves the row's status text as the layout sets it.
                if(dmLists.get(position).getDmStatus().equals("1")){
                    holder.txtYiWuType.setText("待审核");
                }else if(dmLists.get(position).getDmStatus().equals("2")){
                    holder.txtYiWuType.setText("已通过");
                }else if(dmLists.get(position).getDmStatus().equals("3")){
                    holder.txtYiWuType.setText("未通过");
                }
                holder.txtLiuShuiTime.setText(dmLists.get(position).getDmDatetime());

            }
            return view;
        }
        /**
         * Holds the row's three text views, looked up once from the inflated row.
         */
        class MyViewHolder{
            private TextView txtYiWuType;
            private TextView txtLiuShuiTime;
            private TextView txtLiuShuiMoney;
            public MyViewHolder(View v) {
                txtYiWuType = (TextView) v.findViewById(R.id.txtYiWuType);
                txtLiuShuiTime = (TextView) v.findViewById(R.id.txtLiuShuiTime);
                txtLiuShuiMoney = (TextView) v.findViewById(R.id.txtLiuShuiMoney);
            }
        }
    }
}

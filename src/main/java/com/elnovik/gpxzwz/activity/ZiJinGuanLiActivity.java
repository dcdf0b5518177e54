/*
 * Shows the user's trading-account funds screen. On every resume it posts the session token to the
 * bank-info endpoint. Depending on the reply, it either shows a panel asking the user to open an
 * account, or fills in the account number, name, opening time, balances, withdrawal-binding
 * details and up to six recent withdrawal records. The response callback replaces accountsList and
 * refills dmLists in place; the click handlers and the inner adapter then read those shared lists,
 * always through the first account. Withdrawing needs a bound bank name, and without one a popup
 * offers the binding screen instead.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.base.BaseContents;
import com.elnovik.gpxzwz.beans.Accounts;
import com.elnovik.gpxzwz.beans.DMList;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.view.MyListView;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZiJinGuanLiActivity extends BaseActivity {
    private MyApplication myApplication;
    /**
     * Volley queue shared through the application object; findUserBankInfo adds its request here.
     */
    private RequestQueue mQueue;
    private TextView txtBank,txtKaiHu,txtContent,txtBianHao,txtZhangHuName,txtKaiHuTime,txtYuEr
            ,txtKeYongYuEr,txtDongJieYuEr,txtBangDing,txtBangDingName,txtBangDingZhangHu,txtJiangYiLiuShui
            ,txtMore,txtChuJin;
    private LinearLayout linearLayoutWeiKaiHu,linearLayoutWeiBangDing,linearLayoutYiBangDing,linearLayoutLine;
    private ScrollView scrollView;
    private MyListView listViewLiuShui;
    private LiuShuiAdapter adapter;
    /**
     * Backing list for LiuShuiAdapter; it is cleared and refilled in place rather than reassigned,
     * so the adapter keeps reading the same instance.
     */
    private List<DMList> dmLists=new ArrayList<DMList>();
    /**
     * Replaced wholesale by each successful response and empty until the first one arrives; every
     * reader uses only element 0.
     */
    private List<Accounts> accountsList=new ArrayList<Accounts>();
    /**
     * Payment mobile read from facUser in the response and forwarded unchanged to ChuJinActivity;
     * empty until a response fills it.
     */
    private String facPayMobil="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_zi_jin_guan_li);

        // Must follow setContentView, because every findViewById in initView needs the inflated
        // layout.
        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        myApplication = (MyApplication) getApplication();
        mQueue = myApplication.getQueue();

        txtTitle.setText("资金管理");

        txtBank=(TextView)findViewById(R.id.txtBank);
        linearLayoutWeiKaiHu=(LinearLayout)findViewById(R.id.linearLayoutWeiKaiHu);
        txtKaiHu=(TextView)findViewById(R.id.txtKaiHu);
        txtContent=(TextView)findViewById(R.id.txtContent);
        scrollView=(ScrollView)findViewById(R.id.scrollView);
        txtBianHao=(TextView)findViewById(R.id.txtBianHao);
        txtZhangHuName=(TextView)findViewById(R.id.txtZhangHuName);
        txtKaiHuTime=(TextView)findViewById(R.id.txtKaiHuTime);
        txtYuEr=(TextView)findViewById(R.id.txtYuEr);
        txtKeYongYuEr=(TextView)findViewById(R.id.txtKeYongYuEr);
        txtDongJieYuEr=(TextView)findViewById(R.id.txtDongJieYuEr);
        txtBangDing=(TextView)findViewById(R.id.txtBangDing);
        txtBangDingName=(TextView)findViewById(R.id.txtBangDingName);
        txtBangDingZhangHu=(TextView)findViewById(R.id.txtBangDingZhangHu);
        txtJiangYiLiuShui=(TextView)findViewById(R.id.txtJiangYiLiuShui);
        txtMore=(TextView)findViewById(R.id.txtMore);
        txtChuJin=(TextView)findViewById(R.id.txtChuJin);
        listViewLiuShui=(MyListView)findViewById(R.id.listViewLiuShui);
        linearLayoutWeiBangDing=(LinearLayout)findViewById(R.id.linearLayoutWeiBangDing);
        linearLayoutYiBangDing=(LinearLayout)findViewById(R.id.linearLayoutYiBangDing);
        linearLayoutLine=(LinearLayout)findViewById(R.id.linearLayoutLine);

        txtBangDing.setOnClickListener(this);
        txtJiangYiLiuShui.setOnClickListener(this);
        txtMore.setOnClickListener(this);
        txtChuJin.setOnClickListener(this);

        listViewLiuShui.setFocusable(false);
        adapter=new LiuShuiAdapter();
        listViewLiuShui.setAdapter(adapter);

        /** 设置富文本*/
        String str="抱歉，您还未开通平台交易账户请前往";
        String str2="会员中心-申请开户";
        String str3="栏目提交开户资料申请开通专属账户 ，或致电客服热线";
        String str4="0310-5550100";
        String str5="辅助您进行开户操作。 交易账户用于参与竞拍支付保证金及竞得标的货款，及收取竞拍款项，为避免影响您的竞拍，请您尽快开通；";

        // The five pieces are joined, and the two green spans are placed by cumulative lengths, so
        // the second and fourth pieces are colored whatever their text. For example, the first
        // piece is 17 characters and the second is 9, so the first span covers offsets 17 to 26.
        // SPAN_EXCLUSIVE_INCLUSIVE means text inserted right at a span's end would take the color
        // too.
        SpannableStringBuilder spanBuilder=new SpannableStringBuilder(str+str2+str3+str4+str5);
        ForegroundColorSpan colorSpan= new ForegroundColorSpan(getResources().getColor(R.color.green));
        // A second span object is needed because attaching the same span instance again would only
        // move it to the new range.
        ForegroundColorSpan colorSpan2= new ForegroundColorSpan(getResources().getColor(R.color.green));
        spanBuilder.setSpan(colorSpan, str.length(), (str+str2).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanBuilder.setSpan(colorSpan2,(str+str2+str3).length() , (str+str2+str3+str4).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        txtContent.setText(spanBuilder);
        /** 设置富文本*/

        txtKaiHu.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        // Fetching here rather than in onCreate refreshes the screen each time it returns to the
        // foreground, for example after the binding or withdrawal screens close.
        super.onResume();

        /** 验证用户是否开户*/
        findUserBankInfo();
        /** 验证用户是否开户*/
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            // Reads accountsList.get(0), so it relies on a successful response having filled the
            // list.
            case R.id.txtBangDing:
                /** 绑定出金账户*/
                startActivity(new Intent(ZiJinGuanLiActivity.this,BangDingChuJinActivity.class)
                    .putExtra("fbaId",accountsList.get(0).getFbaId()));
                /** 绑定出金账户*/
                break;

            case R.id.txtChuJin:
                /** 申请出金*/
                if(accountsList.size()>0){
                    if(accountsList.get(0).getFbaBankName()==null||accountsList.get(0).getFbaBankName().equals("")){
                        /** 未绑定出金账户*/
                        showPopupWindowWeiBangDing();
                        /** 未绑定出金账户*/
                    }else {
                        startActivity(new Intent(ZiJinGuanLiActivity.this,ChuJinActivity.class)
                                    .putExtra("accounts",accountsList.get(0))
                                    .putExtra("facPayMobil",facPayMobil));
                    }
                }
                /** 申请出金*/
                break;

            case R.id.txtKaiHu:
                startActivity(new Intent(ZiJinGuanLiActivity.this, KaiHuShenQingActivity.class));
                break;

            case R.id.txtJiangYiLiuShui:
                startActivity(new Intent(ZiJinGuanLiActivity.this, JiaoYiLiuShuiActivity.class));

                break;

            case R.id.txtMore:
                /** 查看更多流水*/
                startActivity(new Intent(ZiJinGuanLiActivity.this, ChuJInShenQingActivity.class));
                /** 查看更多流水*/
                break;
        }
    }

    /** 验证用户是否开户*/
    private void findUserBankInfo() {
        // The only parameter is the session token held in MyInfo; the server's reply decides
        // between the opened and not-opened layouts.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", MyInfo.token);

        // No file is attached; the request is built with a null file under the part name
        // uploadPic, alongside the token map.
        File file = null;

        MultipartRequest request=new MultipartRequest(BaseContents.findUserBankInfo, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("@@@@  response=" +response);
                // An empty body shows the failure toast. Otherwise code must be 0 for the reply to
                // count, and success then says whether the account is opened: true fills the
                // account views, false hides them and shows the open-account panel.
                if(!response.equals("")){
                    /** 转成json对象*/
                    int code=JSON.parseObject(response).getIntValue("code");
                    boolean success=JSON.parseObject(response).getBoolean("success");
                    /** 转成json对象*/

                    if (code==0){
                        /** 请求成功*/
                        if(success){
                            /** 已开户*/
                            txtChuJin.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.VISIBLE);
                            linearLayoutWeiKaiHu.setVisibility(View.GONE);

                            /** 将response放入bean*/
                            String object=JSON.parseObject(response).getString("object");
                            String facUser=JSON.parseObject(object).getString("facUser");
                            String accounts=JSON.parseObject(facUser).getString("accounts");
                            String dmList=JSON.parseObject(object).getString("dmList");
                            facPayMobil=JSON.parseObject(facUser).getString("facPayMobil");
                            // Round-trips the array through its JSON text to get typed Accounts
                            // beans. The views below use only the first bean, so an empty accounts
                            // array makes get(0) throw IndexOutOfBoundsException.
                            accountsList=JSON.parseArray(JSONArray.parseArray(accounts).toJSONString(),Accounts.class);

                            txtBank.setText("平安银行");
                            txtBianHao.setText(accountsList.get(0).getZizhanghao());
                            txtZhangHuName.setText(accountsList.get(0).getZizhanghmc());
                            txtKaiHuTime.setText(accountsList.get(0).getFbaCretime());

                            // Both balances arrive as strings, and parseDouble throws on null or
                            // non-numeric text. The total is available plus frozen, rounded
                            // half-up to two places: 10.125 and 0 give 10.125, which becomes 10.13
                            // and shows as ¥10.13. Because f1 is a double, a whole total such as
                            // 120 shows as ¥120.0.
                            double yuer=Double.parseDouble(accountsList.get(0).getFbaBalance());
                            double dongjie=Double.parseDouble(accountsList.get(0).getFbaBalanceLock());
                            double all=yuer+dongjie;
                            BigDecimal b=new BigDecimal(all);
                            double f1=b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();

                            txtYuEr.setText("¥"+f1);
                            // The available and frozen amounts are shown as the server's strings,
                            // without rounding.
                            txtKeYongYuEr.setText("¥"+accountsList.get(0).getFbaBalance());
                            txtDongJieYuEr.setText("¥"+accountsList.get(0).getFbaBalanceLock());

                            /** 账户绑定信息判断*/
                            if(accountsList.get(0).getFbaBankName()==null){
                                linearLayoutWeiBangDing.setVisibility(View.VISIBLE);
                                linearLayoutYiBangDing.setVisibility(View.GONE);
                            }else {
                                linearLayoutWeiBangDing.setVisibility(View.GONE);
                                linearLayoutYiBangDing.setVisibility(View.VISIBLE);
                                txtBangDingName.setText(accountsList.get(0).getFbaBankName());
                                txtBangDingZhangHu.setText(accountsList.get(0).getFbaBankNo());
                            }
                            /** 账户绑定信息判断*/

                            List<DMList> mList=JSON.parseArray(JSONArray.parseArray(dmList).toJSONString(),DMList.class);
                            dmLists.clear();
                            if(mList.size()>=7){
                                for (int i=0;i<6;i++){
                                    dmLists.add(mList.get(i));
                                }
                            }else {
                                dmLists.addAll(mList);
                            }

                            // Makes the list redraw from the refilled dmLists.
                            adapter.notifyDataSetChanged();
                            /** 将response放入bean*/
                            /** 已开户*/
                        }else {
                            /** 未开户*/
                            txtChuJin.setVisibility(View.GONE);
                            scrollView.setVisibility(View.GONE);
                            linearLayoutWeiKaiHu.setVisibility(View.VISIBLE);
                            /** 未开户*/
                        }
                        /** 请求成功*/
                    }else {
                        // A non-zero code is treated like an empty body.
                        Toast.makeText(ZiJinGuanLiActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                    }
                }else {
                    /** 请求失败*/
                    Toast.makeText(ZiJinGuanLiActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs on connection failure or timeout after the retries; only a toast and a log
                // line follow, and the views keep their previous state.
                Toast.makeText(MyApplication.instance, "无法连接服务器，请重试", Toast.LENGTH_LONG).show();
                System.out.println("@@@ error= "+error);
            }
        }, "uploadPic", file, mParams);

        // Sets 20,000 ms per attempt, Volley's default retry count, and a backoff multiplier of
        // 1.0, so the timeout does not grow between retries.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1.0f));

        // Volley sends the request off the main thread and delivers both listeners on the main
        // thread, which is why the callbacks can touch views directly.
        mQueue.add(request);
    }
    /** 验证用户是否开户*/

    /** 出金流水列表*/
    class LiuShuiAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return dmLists==null ? 0 : dmLists.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each call also
            // builds a fresh holder for that row.
            View view = LayoutInflater.from(ZiJinGuanLiActivity.this).inflate(R.layout.layout_list_item_jiaoyiliushui, parent, false);
            MyViewHolder holder=new MyViewHolder(view);

            if(dmLists.size()>0){
                // The amount is shown with a leading minus as an outgoing withdrawal, so 50.00
                // becomes -50.00.
                holder.txtLiuShuiMoney.setText("-"+dmLists.get(position).getDmMoney());
                holder.txtLiuShuiMoney.setTextColor(getResources().getColor(R.color.text1));

                // Status 1, 2 and 3 map to the pending, approved and rejected labels; any other
                // value leaves the layout's default text.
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
         * Holds the three text views of one row, looked up once per inflated view.
         */
        class MyViewHolder{
            private TextView txtYiWuType,txtLiuShuiTime,txtLiuShuiMoney;

            public MyViewHolder(View view) {
                txtYiWuType=(TextView)view.findViewById(R.id.txtYiWuType);
                txtLiuShuiTime=(TextView)view.findViewById(R.id.txtLiuShuiTime);
                txtLiuShuiMoney=(TextView)view.findViewById(R.id.txtLiuShuiMoney);
            }
        }
    }
    /** 出金流水列表*/

    /** 账户未绑定popupwindow*/
    private void showPopupWindowWeiBangDing() {
        // Inflated with a null parent, so the root's layout params from XML are not applied; the
        // PopupWindow's own MATCH_PARENT size governs instead.
        View popupView= LayoutInflater.from(this).inflate(R.layout.popup_weibangding,null);

        // The popup is not focusable and ignores outside touches, and it has a mask-colored
        // background; it is shown as a drop-down under linearLayoutLine.
        final PopupWindow popupWindow = new PopupWindow(popupView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                false);
        popupWindow.setBackgroundDrawable(getResources().
                getDrawable(R.color.mask_color));

        popupWindow.setOutsideTouchable(false);
        popupWindow.showAsDropDown(linearLayoutLine);

        TextView txtQuXiao,txtBangDing;
        txtQuXiao=(TextView)popupView.findViewById(R.id.txtQuXiao);
        txtBangDing=(TextView)popupView.findViewById(R.id.txtBangDing);

        // Cancel only dismisses the popup.
        txtQuXiao.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // The popup is only opened from the withdrawal tap after accountsList was checked
        // non-empty, so get(0) has an element here. The popup is dismissed after the binding
        // screen starts, and the onResume refetch then shows the new binding.
        txtBangDing.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                /** 绑定账户*/
                startActivity(new Intent(ZiJinGuanLiActivity.this,BangDingChuJinActivity.class)
                        .putExtra("fbaId",accountsList.get(0).getFbaId()));
                /** 绑定账户*/
                popupWindow.dismiss();
            }
        });
    }
    /** 账户未绑定popupwindow*/
}

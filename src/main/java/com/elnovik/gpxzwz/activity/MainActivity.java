/*
 * Main screen: a bottom tab bar of four fragment pages with a publish slot in the middle, plus a
 * raised publish icon that opens a full-screen menu. The menu opens only when MyInfo.isLogin is
 * set; otherwise the icon opens the login screen. At startup a multipart request loads the
 * first-level product categories into the static leiBieList. The tab bar is static and is saved
 * and restored through the instance-state bundle. Pressing Back twice within two seconds closes
 * the activity.
 */
package com.elnovik.gpxzwz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.startsmake.mainnavigatetabbar.widget.MainNavigateTabBar;
import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.application.MyApplication;
import com.elnovik.gpxzwz.beans.SearchBean;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.fragment.JingjiaGonggaoFragment;
import com.elnovik.gpxzwz.fragment.HomeFragment;
import com.elnovik.gpxzwz.fragment.MessageFragment;
import com.elnovik.gpxzwz.fragment.MyInfoFragment;
import com.elnovik.gpxzwz.volley.MultipartRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主程序入口
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Tab labels, passed to each TabParam as the text shown under the tab.
     */
    private static final String TAG_PAGE_HOME = "首页";
    private static final String TAG_PAGE_CITY = "竞价专区";
    private static final String TAG_PAGE_PUBLISH = "发布";
    private static final String TAG_PAGE_MESSAGE = "闲置物资";
    private static final String TAG_PAGE_PERSON = "会员中心";

    /**
     * Public and static, so code outside this activity can reach the tab bar.
     */
    public static MainNavigateTabBar mNavigateTabBar;
    private ImageView tab_post_icon;
    private LinearLayout linearLayoutLine;

    private MyApplication myApplication;
    private RequestQueue mQueue;

    /**
     * Filled by the category response with at most three entries, each with its own icon resource
     * and the server's category id.
     */
    public static List<SearchBean> leiBieList = new ArrayList<>();
    public static int position = 0;

    /**
     * Endpoint that returns the first-level category list in the "object" array.
     */
    private String url = "http://api.example/xy/category/getFirstList.json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        myApplication = (MyApplication) getApplication();
        mQueue = myApplication.getQueue();
        mNavigateTabBar = (MainNavigateTabBar) findViewById(R.id.mainTabBar);
        // Restores the tab selection that onSaveInstanceState stored in the bundle.
        mNavigateTabBar.onRestoreInstanceState(savedInstanceState);
        tab_post_icon = (ImageView) findViewById(R.id.tab_post_icon);
        linearLayoutLine = (LinearLayout) findViewById(R.id.linearLayoutLine);

        //添加底部菜单栏
        mNavigateTabBar.addTab(HomeFragment.class, new MainNavigateTabBar.TabParam(R.mipmap.comui_tab_home, R.mipmap.comui_tab_home_selected, TAG_PAGE_HOME));
        mNavigateTabBar.addTab(JingjiaGonggaoFragment.class, new MainNavigateTabBar.TabParam(R.mipmap.comui_tab_city, R.mipmap.comui_tab_city_selected, TAG_PAGE_CITY));
        // The publish slot has no fragment and no icons; tab_post_icon is drawn over it and
        // handles its clicks.
        mNavigateTabBar.addTab(null, new MainNavigateTabBar.TabParam(0, 0, TAG_PAGE_PUBLISH));
        mNavigateTabBar.addTab(MessageFragment.class, new MainNavigateTabBar.TabParam(R.mipmap.comui_tab_message, R.mipmap.comui_tab_message_selected, TAG_PAGE_MESSAGE));
        mNavigateTabBar.addTab(MyInfoFragment.class, new MainNavigateTabBar.TabParam(R.mipmap.comui_tab_person, R.mipmap.comui_tab_person_selected, TAG_PAGE_PERSON));

        //获取产品类别的一级菜单
        getFirstList();

        //点击弹出发布菜单
        tab_post_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Publishing needs a logged-in user; everyone else is sent to LoginActivity first.
                if(MyInfo.isLogin){
                    showPopupWindow();
                }else{
                    startActivity(new Intent(MainActivity.this,LoginActivity.class));
                }
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the tab bar state so onCreate can restore the selected tab.
        mNavigateTabBar.onSaveInstanceState(outState);
    }

    /**
     * 展示popupWindow
     */
    private void showPopupWindow(){
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.popup_add_product, null);
        // Full-screen popup; the final argument false makes it not focusable.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,false);
        // The popup gets a mask colour as its background, and outside touches are enabled next.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.mask_color));
        popupWindow.setOutsideTouchable(true);

        // Anchored below linearLayoutLine, so the popup fills the area under that line.
        popupWindow.showAsDropDown(linearLayoutLine);

        TextView txtQuXiao = (TextView) contentView.findViewById(R.id.txtQuXiao);
        TextView txtAddProduct = (TextView) contentView.findViewById(R.id.txtAddProduct);
        TextView txtStartJingJia = (TextView) contentView.findViewById(R.id.txtStartJingJia);
        TextView txtFaBuXiuQiu = (TextView) contentView.findViewById(R.id.txtFaBuXiuQiu);

        // Only cancel dismisses the popup; the other three entries start an activity and leave it
        // showing.
        txtQuXiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        txtAddProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this,AddProductActivity.class);
                startActivity(intent);
            }
        });
        txtFaBuXiuQiu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this,PublishRequireActivity.class);
                startActivity(intent);
            }
        });
        txtStartJingJia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this,MyProductActivity.class);
                startActivity(intent);
            }
        });


    }

    /**
     * 获取产品列表一级菜单
     */
    private void getFirstList() {

        // No parameters and a null file: the request sends no upload or form data.
        Map<String, String> mParams = new HashMap<>();
        File file = null;
        MultipartRequest multipartRequest = new MultipartRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("@@@ response= " + response);

                        // Emptied at the start of each successful response so that a repeated load
                        // does not add the categories twice.
                        leiBieList.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("object");
                            if(jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jo = (JSONObject) jsonArray.get(i);
                                    String proCategoryId = jo.getString("proCategoryId");
                                    String categoryName = jo.getString("categoryName");
                                    // Only the first three array items are kept, each with a fixed
                                    // icon; for example, five categories from the server give
                                    // three entries.
                                    if(i == 0) {
                                        leiBieList.add(new SearchBean(categoryName, R.mipmap.ic_productcategory_1,proCategoryId));
                                    }
                                    if(i == 1) {
                                        leiBieList.add(new SearchBean(categoryName, R.mipmap.ic_productcategory_2,proCategoryId));
                                    }
                                    if(i == 2) {
                                        leiBieList.add(new SearchBean(categoryName, R.mipmap.ic_productcategory_3,proCategoryId));
                                    }

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            // A network error is ignored, so leiBieList keeps its earlier contents.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, "uploadFile", file, mParams);

        // 20-second timeout, one retry, backoff multiplier 1.0.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        mQueue.add(multipartRequest);
    }

    /**
     * 双击返回
     */
    private long exitTime = 0;

    /**
     * Back press at t shows the toast; another within 2000 ms, say at t+1500, finishes; one at
     * t+2500 shows the toast again and resets the timer.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_LONG)
                        .show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes the Back key, so the default finish only runs in the else
            // branch.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

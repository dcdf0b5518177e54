/*
 * Shows the logged-in user's name, account and head picture from the static MyInfo fields, and
 * routes taps to the matching screens. View ids are kept in parallel arrays. The index of a tapped
 * id in productIds or changciIds is passed as the item extra, and its index in entryIds picks the
 * activity from entryActivities. While logged out, every tap opens login instead. The header is
 * refreshed on resume and on logout or changePic events from EventBus, registered from
 * onCreateView until onDestroyView.
 */
package com.elnovik.gpxzwz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.activity.LoginActivity;
import com.elnovik.gpxzwz.activity.MessageCenterActivity;
import com.elnovik.gpxzwz.activity.MyChangciActivity;
import com.elnovik.gpxzwz.activity.MyInfoActivity;
import com.elnovik.gpxzwz.activity.MyProductActivity;
import com.elnovik.gpxzwz.activity.MyXuqiuActivity;
import com.elnovik.gpxzwz.activity.SettingActivity;
import com.elnovik.gpxzwz.activity.ZiJinGuanLiActivity;
import com.elnovik.gpxzwz.common.MyInfo;
import com.elnovik.gpxzwz.eventbus.MessageEvent;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 会员中心
 */
public class MyInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Order matters: position i becomes the item extra, so tapping txtYiShenHe sends item 1.
     */
    private static final int[] productIds = {R.id.txtDaiShenHe, R.id.txtYiShenHe, R.id.txtWeiTongGuo};
    /**
     * Same index rule as productIds; tapping txtDaiShouKuan sends item 3.
     */
    private static final int[] changciIds = {R.id.txtDaiFaBu, R.id.txtYiFaBu, R.id.txtJingJiaZhong, R.id.txtDaiShouKuan, R.id.txtDaiTiHuo, R.id.txtJingJiaChengGong};
    private static final int[] entryIds = {R.id.myInfoView, R.id.ziJinView, R.id.messageView, R.id.xuqiuView, R.id.settingView};
    /**
     * Must keep the same length and order as entryIds, because entryIds[i] opens
     * entryActivities[i].
     */
    private static final Class<?>[] entryActivities = {MyInfoActivity.class, ZiJinGuanLiActivity.class, MessageCenterActivity.class, MyXuqiuActivity.class, SettingActivity.class};

    private View rootView;
    private ImageView imgHead;
    private TextView txtName, txtAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_info, container, false);
        imgHead = (ImageView) rootView.findViewById(R.id.imgHead);
        txtName = (TextView) rootView.findViewById(R.id.txtName);
        txtAccount = (TextView) rootView.findViewById(R.id.txtAccount);
        txtName.setOnClickListener(this);
        for (int id : productIds) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        for (int id : changciIds) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        for (int id : entryIds) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        // The child fragment manager ties the nested fragment to this fragment's lifecycle.
        getChildFragmentManager().beginTransaction().replace(R.id.buyCenterLayout, new MyInfoBuyCenterFragment()).commit();
        showUser();
        // Registered here and unregistered in onDestroyView, so events arrive only while the views
        // that showUser writes to exist.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(MessageEvent event) {
        // Only logout and changePic messages refresh the header; other messages are ignored.
        if ("logout".equals(event.message) || "changePic".equals(event.message)) {
            showUser();
        }
    }

    private void showUser() {
        if (MyInfo.isLogin) {
            // Falls back to loginName when caseName is empty; caseName must not be null, or
            // isEmpty throws.
            txtName.setText(MyInfo.caseName.isEmpty() ? MyInfo.loginName : MyInfo.caseName);
            txtAccount.setText("账号：" + MyInfo.mobil);
            // An empty picture name shows the default image instead of requesting a URL with no
            // file name.
            if (!MyInfo.facHeadPic.isEmpty()) {
                Picasso.with(getActivity()).load("http://img.auction.example/Upload/" + MyInfo.facHeadPic)
                        .placeholder(R.mipmap.bg_image_view_my_info_pic).into(imgHead);
            } else {
                // The explicit reset is needed because the view may still show the previous user's
                // picture.
                imgHead.setImageResource(R.mipmap.bg_image_view_my_info_pic);
            }
        } else {
            txtName.setText("登录/注册");
            txtAccount.setText("");
            imgHead.setImageResource(R.mipmap.bg_image_view_my_info_pic);
        }
    }

    @Override
    public void onClick(View v) {
        // The login check runs first, so while logged out even the name and entry taps open login.
        if (!MyInfo.isLogin) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        // All three loops run for every tap. Resource ids are distinct, so at most one matches,
        // and a tap on txtName while logged in matches none and does nothing.
        for (int i = 0; i < productIds.length; i++) {
            if (v.getId() == productIds[i]) {
                startActivity(new Intent(getActivity(), MyProductActivity.class).putExtra("item", i));
            }
        }
        for (int i = 0; i < changciIds.length; i++) {
            if (v.getId() == changciIds[i]) {
                startActivity(new Intent(getActivity(), MyChangciActivity.class).putExtra("item", i));
            }
        }
        for (int i = 0; i < entryIds.length; i++) {
            if (v.getId() == entryIds[i]) {
                startActivity(new Intent(getActivity(), entryActivities[i]));
            }
        }
    }
}

/*
 * Shows four menu rows that open MyJingjia1Activity when MyInfo.isLogin is true and LoginActivity
 * otherwise. Rows ll_1 to ll_3 pass their number as the "item" extra, while ll_0 passes no extra.
 * The root view is inflated once and detached from any earlier parent before being returned.
 * findViews runs on every onCreateView, looking the rows up again in that cached tree and setting
 * fresh click listeners.
 */
package com.elnovik.gpxzwz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.activity.LoginActivity;
import com.elnovik.gpxzwz.activity.MyJingjia1Activity;
import com.elnovik.gpxzwz.common.MyInfo;

/*
 * 采购业务fragment
 */
public class MyInfoBuyCenterFragment extends Fragment {

	/**
	 * Reused across view recreations; findViews always reads the rows from this tree.
	 */
	private View rootView = null;
	private RelativeLayout ll_0, ll_1, ll_2, ll_3;
	private TextView textView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_my_info_buy_center,
					container, false);
		}
		// The cached view may still sit in the container of a previous view, and a view can have
		// only one parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		findViews();

		return rootView;
	}

	/**
	 * Sets the four row click listeners; it must run after rootView is inflated, since every
	 * lookup goes through it.
	 */
	private void findViews() {
		ll_0 = (RelativeLayout) rootView.findViewById(R.id.ll_0);
		ll_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Login state is read when the row is clicked, not when the listener is set, so
				// logging in later changes where the same row leads.
				if (MyInfo.isLogin) {
					// 跳转竞价的界面
					Intent intent = new Intent(getActivity(), MyJingjia1Activity.class);
					startActivity(intent);
				} else {
					// 跳转到登录界面
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		ll_1 = (RelativeLayout) rootView.findViewById(R.id.ll_1);
		ll_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (MyInfo.isLogin) {
					// 跳转竞价的界面
					Intent intent = new Intent(getActivity(), MyJingjia1Activity.class);
					// Passes the row number as "item"; the ll_0 row sends no extra, so
					// MyJingjia1Activity gets whatever default it reads for a missing key.
					intent.putExtra("item", 1);
					startActivity(intent);
				} else {
					// 跳转到登录界面
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		ll_2 = (RelativeLayout) rootView.findViewById(R.id.ll_2);
		ll_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (MyInfo.isLogin) {
					// 跳转竞价的界面
					Intent intent = new Intent(getActivity(), MyJingjia1Activity.class);
					intent.putExtra("item", 2);
					startActivity(intent);
				} else {
					// 跳转到登录界面
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		ll_3 = (RelativeLayout) rootView.findViewById(R.id.ll_3);
		ll_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (MyInfo.isLogin) {
					// 跳转竞价的界面
					Intent intent = new Intent(getActivity(), MyJingjia1Activity.class);
					intent.putExtra("item", 3);
					startActivity(intent);
				} else {
					// 跳转到登录界面
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}

}

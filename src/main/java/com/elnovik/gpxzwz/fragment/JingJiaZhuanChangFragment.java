/*
 * Hosts a screen with two radio buttons that switch a child container between two listing
 * fragments. newInstance packs two strings into the arguments, and onCreate copies them back into
 * fields. onCreateView inflates the layout, and initView looks up the views and installs the radio
 * group listener. Checking a button gives it the green background, resets the other one, and
 * replaces the container's content with a new child fragment. The container gets content only when
 * that listener fires for a change of checked button.
 */
package com.elnovik.gpxzwz.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnovik.gpxzwz.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link JingJiaZhuanChangFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class JingJiaZhuanChangFragment extends Fragment
{
	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	/**
	 * These stay null when no arguments were set or a key is missing from them.
	 */
	private String mParam1;
	private String mParam2;

	private TextView txtKeyword;
	private TextView txtZhuangTai;
	private TextView txtJingJia;
	private TextView txtFenLei;
	private ImageView imgSearch;
	private ImageView imgFenLei;
	private RadioGroup rgTitle;
	private RadioButton rbZhuanChang;
	private RadioButton rbDanPin;
	private FrameLayout fragmentLayoutJingJia;

	/**
	 * The strings go into the arguments bundle rather than constructor fields, because Android
	 * keeps a fragment's arguments when it re-creates the fragment.
	 */
	public static JingJiaZhuanChangFragment newInstance(String param1, String param2)
	{
		JingJiaZhuanChangFragment fragment = new JingJiaZhuanChangFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public JingJiaZhuanChangFragment()
	{
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getArguments() is null when the fragment was built with the constructor instead of
		// newInstance.
		if (getArguments() != null)
		{
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View view=inflater.inflate(R.layout.fragment_jing_jia_zhuan_chang, container, false);
		// initView must run before the view is returned, because it installs the tab listener.
		initView(view);
		return view;
	}

	private void initView(View view)
	{
		imgFenLei = (ImageView)view.findViewById(R.id.imgFenLei);
		imgSearch = (ImageView)view.findViewById(R.id.imgSearch);
		rgTitle = (RadioGroup)view.findViewById(R.id.rgTitle);
		rbDanPin = (RadioButton)view.findViewById(R.id.rbDanPin);
		rbZhuanChang = (RadioButton)view.findViewById(R.id.rbZhuanChang);

		txtFenLei = (TextView)view.findViewById(R.id.txtFenLei);
		txtJingJia = (TextView)view.findViewById(R.id.txtJingJia);
		txtZhuangTai = (TextView)view.findViewById(R.id.txtZhuangTai);
		txtKeyword = (TextView)view.findViewById(R.id.txtKeyword);
		fragmentLayoutJingJia = (FrameLayout)view.findViewById(R.id.fragmentLayoutJingJia);

		rgTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// The switch goes through this fragment's child manager, since the container lies
				// in this fragment's view. No back-stack entry is added, so Back does not undo a
				// tab switch.
				FragmentManager fragmentManager=getChildFragmentManager();
				FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
				// Any other checkedId leaves the transaction uncommitted and both backgrounds
				// unchanged.
				switch (checkedId)
				{
					case R.id.rbDanPin:
						rbDanPin.setBackground(getResources().getDrawable(R.drawable.button_title_green_bg));
						rbZhuanChang.setBackground(getResources().getDrawable(R.drawable.button_title_bg));
						// Each switch builds a new child from empty strings and replaces the old
						// one, so a tab's previous child state is not kept when switching back.
						fragmentTransaction.replace(R.id.fragmentLayoutJingJia,DanChangJingJiaFragment.newInstance("",""));
						fragmentTransaction.commit();
						break;
					case R.id.rbZhuanChang:
						rbZhuanChang.setBackground(getResources().getDrawable(R.drawable.button_title_green_bg));
						rbDanPin.setBackground(getResources().getDrawable(R.drawable.button_title_bg));
						fragmentTransaction.replace(R.id.fragmentLayoutJingJia,ZhuanChangJingJiaFragment.newInstance("",""));
						fragmentTransaction.commit();
						break;
				}
			}
		});
	}
}

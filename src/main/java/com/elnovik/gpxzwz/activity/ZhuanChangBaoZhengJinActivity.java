/*
 * Builds a payment screen for a deposit and opens one of two full-screen overlay panels when
 * either of two text views is tapped. onCreate sets the layout, then initView looks up the text,
 * checkbox and list views and registers this activity as click listener on two of the texts.
 * onClick sends each of those taps to its own popup method. Each popup method inflates a panel,
 * shows it below the title bar's container, and wires that panel's close image to dismiss it.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.view.MyListView;

public class ZhuanChangBaoZhengJinActivity extends BaseActivity {

    private TextView txtChangCiName;
    private TextView txtZhuanChangTime;
    private TextView txtBaoZhengJinMoney;
    private TextView txtBaoZhengJinShuoMing;
    private TextView txtJingJiaChangAll;
    private TextView txtFuKuanShiXiang;
    private TextView txtYinFuMoney;
    private TextView txtQuRenFuKuan;
    private CheckBox cbSelectAll;
    private CheckBox cbZaiXian;
    private CheckBox cbXianXia;
    private MyListView listViewAllChangCi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initView, because every findViewById there searches this
        // layout; in the reverse order the lookups return null and the setOnClickListener calls
        // throw.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuan_chang_bao_zheng_jin);
        initView();
    }

    @Override
    protected void initView() {
        // The base initView runs first; the title text below uses the txtTitle field inherited
        // from BaseActivity.
        super.initView();
        txtTitle.setText("支付保证金");
        txtChangCiName = (TextView) findViewById(R.id.txtChangCiName);
        txtZhuanChangTime = (TextView) findViewById(R.id.txtZhuanChangTime);
        txtBaoZhengJinMoney = (TextView) findViewById(R.id.txtBaoZhengJinMoney);
        txtBaoZhengJinShuoMing = (TextView) findViewById(R.id.txtBaoZhengJinShuoMing);
        txtJingJiaChangAll = (TextView) findViewById(R.id.txtJingJiaChangAll);
        txtFuKuanShiXiang = (TextView) findViewById(R.id.txtFuKuanShiXiang);
        txtYinFuMoney = (TextView) findViewById(R.id.txtYinFuMoney);
        txtQuRenFuKuan = (TextView) findViewById(R.id.txtQuRenFuKuan);

        cbSelectAll = (CheckBox) findViewById(R.id.cbSelectAll);
        cbZaiXian = (CheckBox) findViewById(R.id.cbZaiXian);
        cbXianXia  =(CheckBox) findViewById(R.id.cbXianXia);
        listViewAllChangCi = (MyListView) findViewById(R.id.listViewAllChangCi);

        // Only these two views get this activity as their listener, so onClick switches on just
        // their ids; passing this works because the activity is a View.OnClickListener through its
        // base class.
        txtBaoZhengJinShuoMing.setOnClickListener(this);
        txtFuKuanShiXiang.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Base click handling runs for every click first; ids other than the two below fall
        // through the switch and nothing more happens here.
        super.onClick(v);
        switch (v.getId()){
            case R.id.txtBaoZhengJinShuoMing:
                showPopupWindow();
                break;
            case R.id.txtFuKuanShiXiang:
                showPopupWindowZhuYi();
                break;
        }
    }

    /**
     * Each call inflates a fresh layout and builds a new PopupWindow; the final local reference is
     * captured by the close listener, so the close image dismisses exactly this window.
     */
    private void showPopupWindow() {

        //设置contentView
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_bottom, null);
        // The window covers the full width and the height below the title bar; false leaves it
        // non-focusable.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        // The mask colour resource becomes the popup's background, shading the area the window
        // covers behind the panel content.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.mask_color));

        // Anchored to the parent of txtTitle with no offset, so the window's top edge sits
        // directly below that title container.
        popupWindow.showAsDropDown((View) txtTitle.getParent());
        ImageView imgPopupClose = (ImageView) contentView.findViewById(R.id.imgPopupClose);
        imgPopupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Same steps as showPopupWindow with a different panel layout; that layout must also contain
     * imgPopupClose, otherwise findViewById returns null and setOnClickListener throws.
     */
    private void showPopupWindowZhuYi() {

        //设置contentView
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_zhuyi_bottom, null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.mask_color));

        popupWindow.showAsDropDown((View) txtTitle.getParent());
        ImageView imgPopupClose = (ImageView) contentView.findViewById(R.id.imgPopupClose);
        imgPopupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }
}

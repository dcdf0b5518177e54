/*
 * Shows one transaction record that the launching screen passes as a serializable extra under
 * "bean", filling the labelled text views and picking an income or expense icon. onCreate reads
 * the extra before calling initView because initView reads the bean's getters straight away.
 */
package com.elnovik.gpxzwz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovik.gpxzwz.R;
import com.elnovik.gpxzwz.base.BaseActivity;
import com.elnovik.gpxzwz.beans.JiaoYiLiuShui;

public class JiaoYiLiuShuiDetailActivity extends BaseActivity {

    private JiaoYiLiuShui jiaoYiLiuShui;
    private TextView txtYeWuType;//业务类型
    private TextView txtMoney;//金额
    private TextView txtLiuShuiNum;//交易流水号
    private TextView txtLiuShuiTime;//交易时间
    private TextView txtLiuShuiName;//交易主体
    private TextView txtLiuShuiBianHao;//编号
    private TextView txtLiuShuiJiaoYi;//交易标的
    private ImageView imgLogo;//支出或收入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiao_yi_liu_shui_detail);
        // The cast expects a JiaoYiLiuShui under "bean"; if the extra is absent the field stays
        // null and initView throws on its first getter call.
        jiaoYiLiuShui = (JiaoYiLiuShui) getIntent().getSerializableExtra("bean");
        initView();
    }

    @Override
    protected  void initView() {
        super.initView();
        txtTitle.setText("流水详情");

        imgLogo = findViewById(R.id.imgLogo);
        txtYeWuType = findViewById(R.id.txtYeWuType);
        txtMoney = findViewById(R.id.txtMoney);
        txtLiuShuiNum = findViewById(R.id.txtLiuShuiNum);
        txtLiuShuiTime = findViewById(R.id.txtLiuShuiTime);
        txtLiuShuiName = findViewById(R.id.txtLiuShuiName);
        txtLiuShuiBianHao = findViewById(R.id.txtLiuShuiBianHao);
        txtLiuShuiJiaoYi = findViewById(R.id.txtLiuShuiJiaoYi);

        txtLiuShuiBianHao.setText(jiaoYiLiuShui.getTsNob());
        txtLiuShuiJiaoYi.setText(jiaoYiLiuShui.getTrObj());
        txtYeWuType.setText(jiaoYiLiuShui.getTrType());
        // Direction comes only from the amount text: any "-" means expense, shown as is with the
        // zhichu icon, otherwise "+" is prepended and the shouru icon is used, so "-35.00" stays
        // "-35.00" and "120" shows as "+120". getTrMoney must not return null here.
        if (jiaoYiLiuShui.getTrMoney().indexOf("-") != -1) {
            txtMoney.setText(jiaoYiLiuShui.getTrMoney());
            imgLogo.setImageResource(R.mipmap.zhichu);
        } else {
            txtMoney.setText("+"+jiaoYiLiuShui.getTrMoney());
            imgLogo.setImageResource(R.mipmap.shouru);
        }
        txtLiuShuiNum.setText(jiaoYiLiuShui.getJylsh());
        txtLiuShuiTime.setText(jiaoYiLiuShui.getTradTime());
        txtLiuShuiName.setText(jiaoYiLiuShui.getTsName());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}

/*
 * Supplies the shared title bar to subclasses. Subclasses that override onClick must call
 * super.onClick so the back button keeps working.
 */
package com.elnovik.gpxzwz.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.elnovik.gpxzwz.R;

/**
 * 带标题栏的界面：布局里要 include layout_title，setContentView 之后调用 initView()。
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected TextView txtTitle;
    protected TextView txtSave;

    /**
     * The layout must contain txtSave and returnBtn, since both are used without a null check.
     */
    protected void initView() {
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtSave = (TextView) findViewById(R.id.txtSave);
        // Hidden by default; subclasses that need the button make it visible again.
        txtSave.setVisibility(View.GONE);
        findViewById(R.id.returnBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.returnBtn) {
            finish();
        }
    }
}

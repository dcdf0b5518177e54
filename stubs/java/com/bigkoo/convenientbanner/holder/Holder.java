// Stand-in for the ConvenientBanner library's holder.Holder, written for this project: only what the app calls.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * 轮播图的一页：createView 建出页面，UpdateUI 把这一页的数据放进去。
 */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}

/*
 * A banner page holder: createView builds one ImageView per holder, and UpdateUI loads the given
 * image URL into it with Picasso, showing the default image while loading and when loading fails.
 */
package com.elnovik.gpxzwz.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.elnovik.gpxzwz.R;
import com.squareup.picasso.Picasso;

/**
 * 轮播图的一页：按图片地址用 Picasso 加载网络图片
 */
public class NetworkImageHolderView1 implements Holder<String> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        // FIT_XY stretches the image to fill the view and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // Relies on createView having run first, since that is where imageView is set.
        Picasso.with(context).load(data)
                .placeholder(R.mipmap.bg_imageview_default).error(R.mipmap.bg_imageview_default)
                .into(imageView);
    }
}

/*
 * Holds only the Context it is created with and exposes no methods.
 */
package com.elnovik.gpxzwz.utils;

import android.content.Context;

/**
 * 取本地图片的帮手；调用方只创建它，图片由 SelectPicActivity 选取。
 */
public class GetLocalImage {

    private Context context;

    public GetLocalImage(Context context) {
        this.context = context;
    }
}

// Stand-in for the multi-image-selector library (me.nereo.multi_image_selector), written for this project: only what the app calls.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 打开 MultiImageSelectorActivity 选一张本机图片，选中的路径以 "select_result"（字符串列表）返回。
 * 这个替身只会单选、不带拍照：showCamera 和 count 不起作用。
 */
public class MultiImageSelector {
    private ArrayList<String> origin;

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    public MultiImageSelector count(int count) {
        return this;
    }

    public MultiImageSelector single() {
        return this;
    }

    /**
     * 上次选的图片，在列表里标为已选。
     */
    public MultiImageSelector origin(ArrayList<String> images) {
        origin = images;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_LIST, origin);
        activity.startActivityForResult(intent, requestCode);
    }
}

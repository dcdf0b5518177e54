/*
 * Defines the operations a camera screen presenter provides on the legacy android.hardware.Camera
 * API: three setup steps, choosing sizes from a supported-size list, and storing captured bytes
 * locally.
 */
package com.elnovik.gpxzwz.camera.presenter;

import android.hardware.Camera;

import java.util.List;

public interface CameraPresenter {
     void initView();

     void initData();

     void initListener();

    //设置预览图片大小
     boolean setPreviewSize(Camera.Parameters parameters, List<Camera.Size> sizeList, int desiredHeight);

    //筛选图片大小
     void getCameraSize(Camera.Parameters parameters, List<Camera.Size> sizeList, boolean isPreviewSize);
    //保存在本地照片
    public void saveImage(byte[] data);
}

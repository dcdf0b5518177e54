/*
 * Holds a label, an icon resource id and an optional category id, with no setters. The
 * two-argument constructor leaves the category id null, so callers of getLeibieid must handle
 * null.
 */
package com.elnovik.gpxzwz.beans;

/**
 * 筛选下拉框的一项：文字、图标和类别 id（产品状态一项没有类别 id）。
 */
public class SearchBean {
    private String message;
    private int imageId;
    private String leibieid;

    public SearchBean(String message, int imageId) {
        this.message = message;
        this.imageId = imageId;
    }

    public SearchBean(String message, int imageId, String leibieid) {
        this.message = message;
        this.imageId = imageId;
        this.leibieid = leibieid;
    }

    public String getMessage() {
        return message;
    }

    public int getImageId() {
        return imageId;
    }

    public String getLeibieid() {
        return leibieid;
    }
}

/*
 * Holds a second-level category's id and display name, both set once in the constructor.
 */
package com.elnovik.gpxzwz.twolistview.model;

/**
 * 二级分类
 */
public class SecondClassItem {
    private String id;
    private String name;

    public SecondClassItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

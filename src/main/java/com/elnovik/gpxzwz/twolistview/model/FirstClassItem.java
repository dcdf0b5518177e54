/*
 * Holds a first-level category's id, its name and its second-level categories. The list is stored
 * as passed, not copied, so later changes made by the caller show through getSecondList.
 */
package com.elnovik.gpxzwz.twolistview.model;

import java.util.List;

/**
 * 一级分类和它的二级分类
 */
public class FirstClassItem {
    private String id;
    private String name;
    private List<SecondClassItem> secondList;

    public FirstClassItem(String id, String name, List<SecondClassItem> secondList) {
        this.id = id;
        this.name = name;
        this.secondList = secondList;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SecondClassItem> getSecondList() {
        return secondList;
    }
}

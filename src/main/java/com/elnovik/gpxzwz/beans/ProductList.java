/*
 * A small listing record of seven String fields with getters and setters. Several field names
 * match ProductBean, but nothing here copies values between the two.
 */
package com.elnovik.gpxzwz.beans;

public class ProductList {
    private String piName;
    private String piCpcd;
    /**
     * pic is a separate field from ProductBean's picUrl and is stored as given.
     */
    private String pic;
    private String piUnit;
    /**
     * piNum is a field in its own right and is not the same field as piNumber in ProductBean.
     */
    private String piNum;
    private String piCpxh;
    /**
     * minPrice is text, so comparing two values as strings does not order them numerically.
     */
    private String minPrice;

    public String getPiName() {
        return piName;
    }

    public void setPiName(String piName) {
        this.piName = piName;
    }

    public String getPiCpcd() {
        return piCpcd;
    }

    public void setPiCpcd(String piCpcd) {
        this.piCpcd = piCpcd;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPiUnit() {
        return piUnit;
    }

    public void setPiUnit(String piUnit) {
        this.piUnit = piUnit;
    }

    public String getPiNum() {
        return piNum;
    }

    public void setPiNum(String piNum) {
        this.piNum = piNum;
    }

    public String getPiCpxh() {
        return piCpxh;
    }

    public void setPiCpxh(String piCpxh) {
        this.piCpxh = piCpxh;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }
}

/*
 * Product data with two constructors, one empty and one that sets only the id and number.
 */
package com.elnovik.gpxzwz.beans;

public class ProductsJson {
    private String pNum;
    private String piId;
    private String piName;
    private String piNumber;
    private String piCpxh;
    private String piGzxs;
    private String piCpcd;
    /**
     * Only piId and piNumber are assigned here, and the other five fields stay null.
     */
    public ProductsJson(String piId,String piNumber) {
        this.piId = piId;
        this.piNumber = piNumber;
    }

    /**
     * Creates an instance with every field null, to be filled through setPiId and setPiNumber.
     */
    public ProductsJson(){

    }

    public String getPiId() {
        return piId;
    }

    public void setPiId(String piId) {
        this.piId = piId;
    }

    public String getPiNumber() {
        return piNumber;
    }

    public void setPiNumber(String piNumber) {
        this.piNumber = piNumber;
    }
}

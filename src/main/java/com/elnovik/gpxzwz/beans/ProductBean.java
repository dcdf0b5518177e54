/*
 * A mutable product record of sixteen String fields, each with a getter and setter that store and
 * return the value unchanged. Status, use flag and modification time are all kept as text, so no
 * rule about their allowed values lives in this class.
 */
package com.elnovik.gpxzwz.beans;

public class ProductBean {
    /**
     * pNum and piNumber are separate fields, and nothing keeps them in step.
     */
    private String pNum;
    private String piId;
    private String piName;
    private String piNumber;
    private String piUnit;
    private String piXjcd;//详细产地
    private String piCpxh;
    private String piCpcd;
    private String piGzxs;
    /**
     * piSj is stored as text with no format check.
     */
    private String piSj;
    /**
     * piStatus and piIsuse are free strings, so any value, including null or empty, is accepted.
     */
    private String piStatus;
    private String piIsuse;
    /**
     * The modification time is not updated automatically when other setters run; the caller must
     * set it.
     */
    private String piModtime;
    private String piAddress;
    /**
     * picUrl holds whatever string is given, and no URL syntax is checked.
     */
    private String picUrl;
    /**
     * The owning user id is a plain string with no link to any session state.
     */
    private String userId;


    /**
     * The accessor keeps the lowercase p (getpNum rather than getPNum), so bean introspection
     * derives the property name pNum instead of PNum.
     */
    public String getpNum() {
        return pNum;
    }

    public void setpNum(String pNum) {
        this.pNum = pNum;
    }

    public String getPiId() {
        return piId;
    }

    public void setPiId(String piId) {
        this.piId = piId;
    }

    public String getPiName() {
        return piName;
    }

    public void setPiName(String piName) {
        this.piName = piName;
    }

    public String getPiNumber() {
        return piNumber;
    }

    public void setPiNumber(String piNumber) {
        this.piNumber = piNumber;
    }

    public String getPiUnit() {
        return piUnit;
    }

    public void setPiUnit(String piUnit) {
        this.piUnit = piUnit;
    }

    public String getPiXjcd() {
        return piXjcd;
    }

    public void setPiXjcd(String piXjcd) {
        this.piXjcd = piXjcd;
    }

    public String getPiCpxh() {
        return piCpxh;
    }

    public void setPiCpxh(String piCpxh) {
        this.piCpxh = piCpxh;
    }

    public String getPiCpcd() {
        return piCpcd;
    }

    public void setPiCpcd(String piCpcd) {
        this.piCpcd = piCpcd;
    }

    public String getPiGzxs() {
        return piGzxs;
    }

    public void setPiGzxs(String piGzxs) {
        this.piGzxs = piGzxs;
    }

    public String getPiSj() {
        return piSj;
    }

    public void setPiSj(String piSj) {
        this.piSj = piSj;
    }

    public String getPiStatus() {
        return piStatus;
    }

    public void setPiStatus(String piStatus) {
        this.piStatus = piStatus;
    }

    public String getPiIsuse() {
        return piIsuse;
    }

    public void setPiIsuse(String piIsuse) {
        this.piIsuse = piIsuse;
    }

    public String getPiModtime() {
        return piModtime;
    }

    public void setPiModtime(String piModtime) {
        this.piModtime = piModtime;
    }

    public String getPiAddress() {
        return piAddress;
    }

    public void setPiAddress(String piAddress) {
        this.piAddress = piAddress;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

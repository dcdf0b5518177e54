/*
 * Holds one record of thirteen String properties, each with a getter and a setter, and has no
 * other behaviour. Unlike Accounts it is not Serializable, so as it stands it cannot be put into
 * an Intent as a Serializable extra.
 */
package com.elnovik.gpxzwz.beans;

public class BidList {
    private String diIsCheck;
    private String cpId;
    private String tsId;
    private String bidNo;
    private String tnId;
    private String tsName;
    private String tsTradeNo;
    /**
     * Both times are text; comparing them as strings orders them correctly only when both use one
     * fixed-width format such as yyyy-MM-dd HH:mm, so otherwise parse them first.
     */
    private String beginTime;
    private String tsEndTime;
    private String tsProcess;
    /**
     * Flags here are Strings, so test them with equals; == compares object identity and can fail
     * for equal text.
     */
    private String tsIsSuccess;
    private String tsSiteType;
    private String diNeedPay;

    /**
     * Getters return null for any field that was never set, so callers must guard before calling
     * methods on the result.
     */
    public String getDiIsCheck() {
        return diIsCheck;
    }

    public void setDiIsCheck(String diIsCheck) {
        this.diIsCheck = diIsCheck;
    }

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public String getTsId() {
        return tsId;
    }

    public void setTsId(String tsId) {
        this.tsId = tsId;
    }

    public String getBidNo() {
        return bidNo;
    }

    public void setBidNo(String bidNo) {
        this.bidNo = bidNo;
    }

    public String getTnId() {
        return tnId;
    }

    public void setTnId(String tnId) {
        this.tnId = tnId;
    }

    public String getTsName() {
        return tsName;
    }

    public void setTsName(String tsName) {
        this.tsName = tsName;
    }

    public String getTsTradeNo() {
        return tsTradeNo;
    }

    public void setTsTradeNo(String tsTradeNo) {
        this.tsTradeNo = tsTradeNo;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getTsEndTime() {
        return tsEndTime;
    }

    public void setTsEndTime(String tsEndTime) {
        this.tsEndTime = tsEndTime;
    }

    public String getTsProcess() {
        return tsProcess;
    }

    public void setTsProcess(String tsProcess) {
        this.tsProcess = tsProcess;
    }

    public String getTsIsSuccess() {
        return tsIsSuccess;
    }

    public void setTsIsSuccess(String tsIsSuccess) {
        this.tsIsSuccess = tsIsSuccess;
    }

    public String getTsSiteType() {
        return tsSiteType;
    }

    public void setTsSiteType(String tsSiteType) {
        this.tsSiteType = tsSiteType;
    }

    public String getDiNeedPay() {
        return diNeedPay;
    }

    /**
     * Stores the value without checking it, so any text, including null, is accepted.
     */
    public void setDiNeedPay(String diNeedPay) {
        this.diNeedPay = diNeedPay;
    }
}

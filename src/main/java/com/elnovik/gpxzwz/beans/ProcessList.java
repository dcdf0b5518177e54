/*
 * Holds three unvalidated String values for one entry, each null until its setter runs.
 */
package com.elnovik.gpxzwz.beans;

public class ProcessList {
    /**
     * The money value is text, so numeric use requires conversion by the caller.
     */
    private String tspMoney;
    private String tspBuyTime;
    private String bidNo;

    public String getTspMoney() {
        return tspMoney;
    }

    public void setTspMoney(String tspMoney) {
        this.tspMoney = tspMoney;
    }

    public String getTspBuyTime() {
        return tspBuyTime;
    }

    public void setTspBuyTime(String tspBuyTime) {
        this.tspBuyTime = tspBuyTime;
    }

    public String getBidNo() {
        return bidNo;
    }

    public void setBidNo(String bidNo) {
        this.bidNo = bidNo;
    }
}

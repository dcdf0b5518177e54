/*
 * A serializable transaction record made only of String fields, filled and read through plain
 * setters and getters with no checks.
 */
package com.elnovik.gpxzwz.beans;

import java.io.Serializable;

/**
 * --- 交易流水信息实体类
 */

public class JiaoYiLiuShui implements Serializable{
    private String jylsh;//交易流水号
    /**
     * Stored as unparsed text, so the time format is whatever the caller supplies.
     */
    private String tradTime;//交易时间
    private String tsNob;//成交编号
    private String trType;//交易类型
    private String trObj;//交易标的
    /**
     * The amount is a String, so callers must convert it before doing arithmetic or numeric
     * comparison; compared as text, "10.5" sorts before "9".
     */
    private String trMoney;//交易金额
    private String tsId;//标的物Id
    private String tsName;//交易标的物名字

    public String getJylsh() {
        return jylsh;
    }

    public void setJylsh(String jylsh) {
        this.jylsh = jylsh;
    }

    public String getTradTime() {
        return tradTime;
    }

    public void setTradTime(String tradTime) {
        this.tradTime = tradTime;
    }

    public String getTsNob() {
        return tsNob;
    }

    public void setTsNob(String tsNob) {
        this.tsNob = tsNob;
    }

    public String getTrType() {
        return trType;
    }

    public void setTrType(String trType) {
        this.trType = trType;
    }

    public String getTrObj() {
        return trObj;
    }

    public void setTrObj(String trObj) {
        this.trObj = trObj;
    }

    public String getTrMoney() {
        return trMoney;
    }

    public void setTrMoney(String trMoney) {
        this.trMoney = trMoney;
    }

    public String getTsId() {
        return tsId;
    }

    public void setTsId(String tsId) {
        this.tsId = tsId;
    }

    public String getTsName() {
        return tsName;
    }

    public void setTsName(String tsName) {
        this.tsName = tsName;
    }
}

/*
 * Holds one account record as String properties, each with a getter and a setter, and has no other
 * logic. Every value, amounts and times included, is text, so parsing and arithmetic fall to the
 * caller, and a field reads null until it is set. DMList.FacUserBean.AccountsBean declares the
 * same fields, but the two are separate types, so one cannot be assigned to the other and
 * converting means copying field by field.
 */
package com.elnovik.gpxzwz.beans;

import java.io.Serializable;

/**
 * Serializable with no serialVersionUID, so the runtime derives one from the class shape; adding,
 * removing or retyping a field changes it, and instances serialized before the change then fail to
 * deserialize with InvalidClassException.
 */
public class Accounts implements Serializable {
    private String fbaId;//帐户号
    private String fbaObjId;
    private String fbaObjType;
    private String fbaIsClean;
    private String fbaBankBs;
    private String fbaBankHh;
    private String fbaBankHm;
    private String fbaBankName;
    private String fbaBankNo;
    private String fbaBankModtime;
    private String fbaBankBd;

    private String zizhanghao;
    private String zizhanghmc;//子账户名称
    /**
     * Text, so parse amounts, for example with new BigDecimal(...), before comparing or adding
     * them; compared as strings, "100" sorts before "99" because '1' precedes '9'.
     */
    private String fbaBalance;//子账户余额
    /**
     * Also text and parsed the same way; nothing here ties its value to fbaBalance.
     */
    private String fbaBalanceLock;
    /**
     * Time fields hold text in whatever format the supplier used; nothing here checks or parses
     * them.
     */
    private String fbaCretime;
    private String fbaModtime;
    private String jianlirq;
    private String gengxinrq;
    private String fbaLoginName;
    private String zhuzhanghao;
    private String zizhsxh;

    private String bizhong;
    private String zhanghumc;
    private String danweidm;
    private String zizhanghzt;
    private String jixibz;
    private String jixizq;
    private String jixlv;
    private String touzhibz;

    /**
     * Each getter returns the stored reference as it is, so it yields null for any field that was
     * never set.
     */
    public String getFbaId() {
        return fbaId;
    }

    /**
     * Each setter stores its argument without checks and accepts null, empty or malformed text.
     */
    public void setFbaId(String fbaId) {
        this.fbaId = fbaId;
    }

    public String getFbaObjId() {
        return fbaObjId;
    }

    public void setFbaObjId(String fbaObjId) {
        this.fbaObjId = fbaObjId;
    }

    public String getFbaObjType() {
        return fbaObjType;
    }

    public void setFbaObjType(String fbaObjType) {
        this.fbaObjType = fbaObjType;
    }

    public String getFbaIsClean() {
        return fbaIsClean;
    }

    public void setFbaIsClean(String fbaIsClean) {
        this.fbaIsClean = fbaIsClean;
    }

    public String getFbaBankBs() {
        return fbaBankBs;
    }

    public void setFbaBankBs(String fbaBankBs) {
        this.fbaBankBs = fbaBankBs;
    }

    public String getFbaBankHh() {
        return fbaBankHh;
    }

    public void setFbaBankHh(String fbaBankHh) {
        this.fbaBankHh = fbaBankHh;
    }

    public String getFbaBankHm() {
        return fbaBankHm;
    }

    public void setFbaBankHm(String fbaBankHm) {
        this.fbaBankHm = fbaBankHm;
    }

    public String getFbaBankName() {
        return fbaBankName;
    }

    public void setFbaBankName(String fbaBankName) {
        this.fbaBankName = fbaBankName;
    }

    public String getFbaBankNo() {
        return fbaBankNo;
    }

    public void setFbaBankNo(String fbaBankNo) {
        this.fbaBankNo = fbaBankNo;
    }

    public String getFbaBankModtime() {
        return fbaBankModtime;
    }

    public void setFbaBankModtime(String fbaBankModtime) {
        this.fbaBankModtime = fbaBankModtime;
    }

    public String getFbaBankBd() {
        return fbaBankBd;
    }

    public void setFbaBankBd(String fbaBankBd) {
        this.fbaBankBd = fbaBankBd;
    }

    public String getZizhanghao() {
        return zizhanghao;
    }

    public void setZizhanghao(String zizhanghao) {
        this.zizhanghao = zizhanghao;
    }

    public String getZizhanghmc() {
        return zizhanghmc;
    }

    public void setZizhanghmc(String zizhanghmc) {
        this.zizhanghmc = zizhanghmc;
    }

    public String getFbaBalance() {
        return fbaBalance;
    }

    /**
     * Accepts any text, so a non-numeric balance is only caught when a caller parses it.
     */
    public void setFbaBalance(String fbaBalance) {
        this.fbaBalance = fbaBalance;
    }

    public String getFbaBalanceLock() {
        return fbaBalanceLock;
    }

    public void setFbaBalanceLock(String fbaBalanceLock) {
        this.fbaBalanceLock = fbaBalanceLock;
    }

    public String getFbaCretime() {
        return fbaCretime;
    }

    public void setFbaCretime(String fbaCretime) {
        this.fbaCretime = fbaCretime;
    }

    public String getFbaModtime() {
        return fbaModtime;
    }

    public void setFbaModtime(String fbaModtime) {
        this.fbaModtime = fbaModtime;
    }

    public String getJianlirq() {
        return jianlirq;
    }

    public void setJianlirq(String jianlirq) {
        this.jianlirq = jianlirq;
    }

    public String getGengxinrq() {
        return gengxinrq;
    }

    public void setGengxinrq(String gengxinrq) {
        this.gengxinrq = gengxinrq;
    }

    public String getFbaLoginName() {
        return fbaLoginName;
    }

    public void setFbaLoginName(String fbaLoginName) {
        this.fbaLoginName = fbaLoginName;
    }

    public String getZhuzhanghao() {
        return zhuzhanghao;
    }

    public void setZhuzhanghao(String zhuzhanghao) {
        this.zhuzhanghao = zhuzhanghao;
    }

    public String getZizhsxh() {
        return zizhsxh;
    }

    public void setZizhsxh(String zizhsxh) {
        this.zizhsxh = zizhsxh;
    }

    /**
     * Accessor names are get or set plus the field name with its first letter capitalised, so
     * tools that bind by JavaBean convention see each one as a property named after its field.
     */
    public String getBizhong() {
        return bizhong;
    }

    public void setBizhong(String bizhong) {
        this.bizhong = bizhong;
    }

    public String getZhanghumc() {
        return zhanghumc;
    }

    public void setZhanghumc(String zhanghumc) {
        this.zhanghumc = zhanghumc;
    }

    public String getDanweidm() {
        return danweidm;
    }

    public void setDanweidm(String danweidm) {
        this.danweidm = danweidm;
    }

    public String getZizhanghzt() {
        return zizhanghzt;
    }

    public void setZizhanghzt(String zizhanghzt) {
        this.zizhanghzt = zizhanghzt;
    }

    public String getJixibz() {
        return jixibz;
    }

    public void setJixibz(String jixibz) {
        this.jixibz = jixibz;
    }

    public String getJixizq() {
        return jixizq;
    }

    public void setJixizq(String jixizq) {
        this.jixizq = jixizq;
    }

    public String getJixlv() {
        return jixlv;
    }

    public void setJixlv(String jixlv) {
        this.jixlv = jixlv;
    }

    public String getTouzhibz() {
        return touzhibz;
    }

    /**
     * Like the other setters, overwrites the previous value and returns nothing, so calls cannot
     * be chained.
     */
    public void setTouzhibz(String touzhibz) {
        this.touzhibz = touzhibz;
    }
}

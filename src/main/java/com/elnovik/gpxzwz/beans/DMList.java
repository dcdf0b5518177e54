/*
 * Models one record as eight String fields plus a nested FacUserBean, which in turn holds a List
 * of AccountsBean, giving a three-level tree of plain data with only getters and setters. The
 * nested classes are static, so each can be created on its own without an enclosing instance.
 * Getters hand back the held references themselves, so the accounts list taken from a FacUserBean
 * is the same object the bean keeps, and changes made through it show in the bean. None of the
 * three types implements Serializable, and every reference reads null until it is set.
 */
package com.elnovik.gpxzwz.beans;

import java.util.List;

/**
 * A DMList owns at most one FacUserBean, and any level of the tree may be missing, so a read such
 * as getFacUser().getAccounts().get(0) needs a null check and a size check at each step.
 */
public class DMList {

    /**
     * dmId : 1
     * dmCodeName : 授权码名
     * dmCode : 13459
     * dmMoney : 授权金额
     * dmBankNo : 银行账号
     * dmBankName : 银行开户行
     * dmDatetime : 创建时间
     * dmStatus : 1
     */

    private String dmId;
    private String dmCodeName;
    /**
     * Kept as text, so a code with leading zeros such as 00123 stays intact, where a numeric type
     * would drop them.
     */
    private String dmCode;
    /**
     * Amounts are text, so parse them before doing arithmetic: "50" + "25" concatenates to "5025"
     * instead of adding up to 75.
     */
    private String dmMoney;
    private String dmBankNo;
    private String dmBankName;
    /**
     * Dates arrive and stay as text in whatever format was supplied; nothing here parses or checks
     * them.
     */
    private String dmDatetime;
    /**
     * Status is text, so a check against the sample value 1 must use "1".equals(getDmStatus()),
     * which also returns false instead of throwing when the field is null.
     */
    private String dmStatus;
    /**
     * The only link from a DMList down to the user and account levels.
     */
    private FacUserBean facUser;

    public String getDmId() {
        return dmId;
    }

    public void setDmId(String dmId) {
        this.dmId = dmId;
    }

    /**
     * Returns the held object itself, so setters called on the result change this DMList's data.
     */
    public FacUserBean getFacUser() {
        return facUser;
    }

    /**
     * Keeps the caller's object rather than a copy, so later changes the caller makes to it appear
     * here too; passing null detaches the nested data.
     */
    public void setFacUser(FacUserBean facUser) {
        this.facUser = facUser;
    }


    public String getDmCodeName() {
        return dmCodeName;
    }

    public void setDmCodeName(String dmCodeName) {
        this.dmCodeName = dmCodeName;
    }

    public String getDmCode() {
        return dmCode;
    }

    public void setDmCode(String dmCode) {
        this.dmCode = dmCode;
    }

    public String getDmMoney() {
        return dmMoney;
    }

    public void setDmMoney(String dmMoney) {
        this.dmMoney = dmMoney;
    }

    public String getDmBankNo() {
        return dmBankNo;
    }

    public void setDmBankNo(String dmBankNo) {
        this.dmBankNo = dmBankNo;
    }

    public String getDmBankName() {
        return dmBankName;
    }

    public void setDmBankName(String dmBankName) {
        this.dmBankName = dmBankName;
    }

    public String getDmDatetime() {
        return dmDatetime;
    }

    public void setDmDatetime(String dmDatetime) {
        this.dmDatetime = dmDatetime;
    }

    public String getDmStatus() {
        return dmStatus;
    }

    /**
     * Stores any text, so an unexpected status value passes through unchecked.
     */
    public void setDmStatus(String dmStatus) {
        this.dmStatus = dmStatus;
    }

    /**
     * A static nested class, so its instances hold no hidden reference to a DMList and can be
     * created, stored or shared on their own.
     */
    public static class FacUserBean {
        private String facId;
        private String loginName;
        private String password;
        private String mobil;
        private String creUser;
        private String modUser;
        private String creTime;
        private String modTime;
        private String isLock;
        private String caseName;
        private String isAdmin;
        private String facCountryType;
        private String facUserType;
        private String facIsTrade;
        /**
         * Declared last among the scalar fields while its accessors come first; the order of
         * fields and methods has no effect on behaviour.
         */
        private String facUserid;
        /**
         * Null until set; a missing list and an empty list are different states, and both must be
         * handled before iterating.
         */
        private List<AccountsBean> accounts;

        public String getFacUserid() {
            return facUserid;
        }

        public void setFacUserid(String facUserid) {
            this.facUserid = facUserid;
        }

        public String getFacId() {
            return facId;
        }

        public void setFacId(String facId) {
            this.facId = facId;
        }

        public String getLoginName() {
            return loginName;
        }

        public void setLoginName(String loginName) {
            this.loginName = loginName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        /**
         * Kept as text, so a leading plus sign or leading zeros in a number are preserved.
         */
        public String getMobil() {
            return mobil;
        }

        public void setMobil(String mobil) {
            this.mobil = mobil;
        }

        public String getCreUser() {
            return creUser;
        }

        public void setCreUser(String creUser) {
            this.creUser = creUser;
        }

        public String getModUser() {
            return modUser;
        }

        public void setModUser(String modUser) {
            this.modUser = modUser;
        }

        public String getCreTime() {
            return creTime;
        }

        public void setCreTime(String creTime) {
            this.creTime = creTime;
        }

        public String getModTime() {
            return modTime;
        }

        public void setModTime(String modTime) {
            this.modTime = modTime;
        }

        /**
         * Flags such as this one are text, so test them with equals rather than ==, which compares
         * identity.
         */
        public String getIsLock() {
            return isLock;
        }

        public void setIsLock(String isLock) {
            this.isLock = isLock;
        }

        public String getCaseName() {
            return caseName;
        }

        public void setCaseName(String caseName) {
            this.caseName = caseName;
        }

        public String getIsAdmin() {
            return isAdmin;
        }

        public void setIsAdmin(String isAdmin) {
            this.isAdmin = isAdmin;
        }

        public String getFacCountryType() {
            return facCountryType;
        }

        public void setFacCountryType(String facCountryType) {
            this.facCountryType = facCountryType;
        }

        public String getFacUserType() {
            return facUserType;
        }

        public void setFacUserType(String facUserType) {
            this.facUserType = facUserType;
        }

        public String getFacIsTrade() {
            return facIsTrade;
        }

        public void setFacIsTrade(String facIsTrade) {
            this.facIsTrade = facIsTrade;
        }

        /**
         * Returns the stored list itself, not a copy, so adding or removing through the result
         * changes this bean.
         */
        public List<AccountsBean> getAccounts() {
            return accounts;
        }

        /**
         * Keeps the caller's list reference, so afterwards the bean and the caller share one list.
         */
        public void setAccounts(List<AccountsBean> accounts) {
            this.accounts = accounts;
        }


        /**
         * Declares the same fields as the top-level Accounts class but is a separate,
         * non-Serializable type, so converting between the two means copying every field.
         */
        public static class AccountsBean {
            /**
             * zizhanghao : 子账户号
             * zizhanghmc : 子账户名称
             * fbaBalance : 100
             * fbaModtime : 创建时间
             */

            private String fbaId;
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
            private String zizhanghmc;
            /**
             * A balance held as text: compared as strings, "100" sorts before "99.5" because '1'
             * precedes '9', so parse it to a number such as a BigDecimal before ordering or
             * summing.
             */
            private String fbaBalance;
            /**
             * Also text, and independent of fbaBalance; nothing here keeps the two consistent.
             */
            private String fbaBalanceLock;
            private String fbaCretime;
            /**
             * Time fields in this class are text in the supplier's format, unparsed and unchecked.
             */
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
             * Like every accessor here, returns the stored reference unchanged, or null when the
             * field was never set.
             */
            public String getFbaId() {
                return fbaId;
            }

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
             * Accepts any text, so a non-numeric balance only surfaces when a caller tries to
             * parse it.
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
             * Last setter of the innermost level; like the others it overwrites the previous value
             * without validation and returns nothing.
             */
            public void setTouzhibz(String touzhibz) {
                this.touzhibz = touzhibz;
            }
        }
    }


}

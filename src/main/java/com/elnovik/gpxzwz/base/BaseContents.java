/*
 * Holds the server endpoint addresses as static strings; most are built by appending a path to
 * url, so changing that one constant moves them all together.
 */
package com.elnovik.gpxzwz.base;

public class BaseContents {
    public static final String url = "https://app.tradehub.example";
    /**
     * These fields are not final, so any code can reassign one at runtime; each concatenation is
     * evaluated once, when the class is initialised.
     */
    public static String findUserBankInfo = url + "/xy/facBankAccount/token/findUserBankInfo";
    public static String bindBank = url + "/xy/facBankAccount/token/bindBnak";
    public static String updateUserInfo = url + "/xy/user/token/modify/info";
    public static String drawMoney = url + "/xy/money/token/drawMoney";
    public static String findDepositForUpdate = url + "/xy/tradeSite/token/findDepositForUpdate";
    public static String updateDepositInfoById = url + "/xy/depositInfo/token/updateDepositInfoById";
    public static String findUserLogin = url + "/xy/user/login.json";
    /**
     * Ends in a slash, so whatever a caller appends becomes the last path segment.
     */
    public static String sendSMSCode = url + "/xy/user/send/";
    public static String pic = url + "/xy/upload/pic.json";
    public static String userInfo = url + "/xy/user/token/userInfo";
    public static String tradingRecordList = url + "/xy/money/tradingRecordList";
    public static String updatePayProof = url + "/xy/tradeSite/token/updatePayProof";
    public static String findPayInfo = url + "/xy/compact/token/findPayInfo";
    public static String updateHasMoney = url + "/xy/compact/token/updateHasMoney";
    public static String updateHasGoods = url + "/xy/compact/token/updateHasGoods";
    public static String getTradeSiteProcessList = url + "/xy/tradeSite/token/getTradeSiteProcessList.json";
    /**
     * A literal ending in type=, so an appended value becomes that query parameter; this field and
     * picUrl do not follow url.
     */
    public static String detail = "http://app.tradehub.example/xy/ruleOrAgreement/showDoc?type=";
    public static final String picUrl = "http://img.tradehub.example/Upload/";
}

/*
 * Process-wide login and user state held in public static fields. Strings default to empty rather
 * than null, so readers can use them before login without null checks.
 */
package com.elnovik.gpxzwz.common;

/**
 * --- 保存用户信息的类
 */

public class MyInfo {
    public static  boolean isLogin = false;//是否登陆
    /**
     * Any class can overwrite the token, and nothing resets it on logout.
     */
    public static  String token = "";
    public static  String caseName = "";//案件显示名称
    /**
     * Like the other strings here, this starts empty and keeps its value until some code reassigns
     * it.
     */
    public static String facUserType = "";
    public static String facIsTrade = "";//是否有交易
    public static String mobil = "";//移动电话
    public static String loginName = "";//登录名
    public static String facHeadPic = "";//头像
    public static String codeId = "";//代码id
    public static String facUserid = "";
}

package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** Stand-in server: login, registration, SMS codes, passwords, the change of phone and logout. */
public class Account {
    static void install() {
        Router.expiredCodes.put("user/token/modifypwd", 600);
        Router.add("user/login", Account::login);
        Router.add("user/register", Account::register);
        Router.add("user/send/{mobile}/{type}", Account::send);
        Router.add("user/modifypwd", Account::forgotPassword);
        Router.add("user/token/modifypwd", Account::changePassword);
        Router.add("user/token/checkMobileCode", Account::checkMobileCode);
        Router.add("user/token/modifyMobile", Account::modifyMobile);
        Router.add("user/layout", Account::logout);
    }

    /** LoginActivity: code 200 with token, codeId and the user's fields; 1310 or 1311 otherwise. */
    static Object login(Call call) {
        String mobil = call.get("mobil");
        String password = call.get("password");
        if (mobil == null || password == null || mobil.isEmpty()) {
            return Router.answer(1310, "登录信息不合法", null);
        }
        JSONObject user = Store.find("users", "mobil", mobil);
        if (user == null) {
            user = Store.find("users", "loginName", mobil);
        }
        if (user == null || !password.equals(user.getString("password"))) {
            return Router.answer(1311, "账号或密码不正确", null);
        }
        String token = Store.randomHex(16);
        Store.tokens.put(token, user);
        JSONObject object = new JSONObject(true);
        String[] fields = {"codeId", "loginName", "mobil", "caseName", "facUserType", "facIsTrade", "facUserid", "facHeadPic"};
        for (String field : fields) {
            if (user.containsKey(field)) {
                object.put(field, user.getString(field));
            }
        }
        JSONObject answer = Router.answer(200, "登录成功", object);
        answer.put("token", token);
        answer.put("codeId", user.getString("codeId"));
        return answer;
    }

    /** RegisterActivity: a new member for a free phone and the code sent to it (type 0). */
    static Object register(Call call) {
        String mobil = call.get("mobil");
        String password = call.get("password");
        if (mobil == null || !mobil.matches("1\\d{10}") || password == null || password.length() < 6) {
            return Router.answer(1306, "手机号码不合法", null);
        }
        if (Store.find("users", "mobil", mobil) != null) {
            return Router.answer(1324, "该手机号已注册", null);
        }
        if (!checkCode(mobil, "0", call.get("code"))) {
            return Router.answer(1302, "验证码输入错误", null);
        }
        JSONObject user = new JSONObject(true);
        user.put("codeId", Store.nextId("users", "codeId"));
        user.put("loginName", mobil);
        user.put("mobil", mobil);
        user.put("password", password);
        user.put("caseName", mobil);
        user.put("facUserType", "1");
        user.put("facIsTrade", "0");
        user.put("facHeadPic", "");
        user.put("isLock", "0");
        Store.list("users").add(user);
        return Router.answer(200, "注册成功", null);
    }

    /**
     * A random six-digit code for the phone and type (0 register, 1 password, 2 and 3 change of
     * phone, 4 account opening, 5 withdrawal, 6 payment), written to the log and kept with the
     * caller's session.
     */
    static Object send(Call call) {
        String mobile = call.get("mobile");
        String type = call.get("type");
        if (!mobile.matches("1\\d{10}")) {
            return Router.answer(1306, "手机号码不合法", null);
        }
        if (("0".equals(type) || "3".equals(type)) && Store.find("users", "mobil", mobile) != null) {
            return Router.answer(1324, "手机号已绑定其它帐号", null);
        }
        String code = String.format("%06d", Store.random.nextInt(1000000));
        Store.codes.put(mobile + "/" + type, code);
        Map<String, String> session = call.session();
        session.put(type, mobile);
        System.out.println("[stand-in] SMS to " + mobile + " (type " + type + "): " + code);
        return Router.answer(200, "短信发送成功", null);
    }

    /** Whether the code is the one last sent to the phone for the type; a right code is used up. */
    public static boolean checkCode(String mobile, String type, String code) {
        if (code == null || !code.equals(Store.codes.get(mobile + "/" + type))) {
            return false;
        }
        Store.codes.remove(mobile + "/" + type);
        return true;
    }

    /** ForgetPwdActivity: a new password for the phone with the code (type 1) sent to it in the caller's session. */
    static Object forgotPassword(Call call) {
        String mobil = call.get("mobil");
        JSONObject user = Store.find("users", "mobil", mobil);
        if (user == null) {
            return Router.answer(1307, "该手机账号不存在", null);
        }
        if ("1".equals(user.getString("isLock"))) {
            return Router.answer(1308, "该手机账号已被锁定", null);
        }
        if (!mobil.equals(call.session().get("1")) || !checkCode(mobil, "1", call.get("code"))) {
            return Router.answer(1302, "验证码输入错误", null);
        }
        user.put("password", call.get("password"));
        return Router.answer(200, "密码修改成功", null);
    }

    /** ChangePwdActivity: 1319 old password wrong, 1320 the new ones differ, 1321 the new one is the old. */
    static Object changePassword(Call call) {
        String password = call.user.getString("password");
        if (!password.equals(call.get("oldpwd"))) {
            return Router.answer(1319, "旧密码输入错误", null);
        }
        if (!call.get("newpwd1").equals(call.get("newpwd2"))) {
            return Router.answer(1320, "两次密码输入不一致", null);
        }
        if (password.equals(call.get("newpwd1"))) {
            return Router.answer(1321, "新密码不能和原密码一样", null);
        }
        call.user.put("password", call.get("newpwd1"));
        return Router.answer(200, "修改成功", null);
    }

    /** ChangePhoneActivity: the code (type 2) sent in the caller's session to the member's own phone; kept for modifyMobile. */
    static Object checkMobileCode(Call call) {
        String mobil = call.user.getString("mobil");
        if (!mobil.equals(call.session().get("2")) || call.get("code") == null || !call.get("code").equals(Store.codes.get(mobil + "/2"))) {
            return Router.answer(1302, "验证码错误", null);
        }
        return Router.answer(200, "验证成功", null);
    }

    /** ChangePhone1Activity: the old phone's code (code1) and the code sent to a free new phone in this session (code2). */
    static Object modifyMobile(Call call) {
        String old = call.user.getString("mobil");
        String mobil = call.get("mobil");
        if (call.get("code1") == null || !call.get("code1").equals(Store.codes.get(old + "/2"))) {
            return Router.answer(1302, "验证码错误", null);
        }
        if (Store.find("users", "mobil", mobil) != null) {
            return Router.answer(1324, "手机号已绑定其它帐号", null);
        }
        if (!mobil.equals(call.session().get("3")) || !checkCode(mobil, "3", call.get("code2"))) {
            return Router.answer(1302, "验证码错误", null);
        }
        Store.codes.remove(old + "/2");
        call.user.put("mobil", mobil);
        return Router.answer(200, "修改成功", null);
    }

    /** SettingActivity: the token no longer counts. */
    static Object logout(Call call) {
        Store.tokens.remove(call.get("token"));
        return Router.answer(200, "退出成功", null);
    }
}

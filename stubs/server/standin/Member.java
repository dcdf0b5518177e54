package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Stand-in server: the member's avatar and account opening, message counts, notices and own requirements. */
public class Member {
    static final String[] FI = {"unitsFull", "unitsAbd", "infoSzhyStatus", "infoYyzzFile", "infoSwdjzFile", "infoJgdmzFile",
            "infoSqwtsFile", "infoSszFile"};
    static final String[] ACCOUNT = {"facIsTrade", "facUserType", "facPayName", "facPayMobil", "facCountryType", "facCard", "caseName"};
    /** What the account-opening form sends: the company's or the person's fields and the photos' names. */
    static final String[] FORM = {"facPayName", "facPayMobil", "facCountryType", "facCard", "caseName", "unitsFull", "unitsAbd",
            "infoSzhyStatus", "infoYyzzFile", "infoSwdjzFile", "infoJgdmzFile", "infoSqwtsFile", "infoSszFile"};

    static void install() {
        Router.add("user/token/userInfo", Member::userInfo);
        Router.add("user/token/modify/info", Member::modifyInfo);
        Router.add("messageCenter/token/MessageCenterIndexCount", Member::counts);
        Router.add("myNotice/token/get", Member::notices);
        Router.add("requirement/token/getRequtrementList", Member::requirements);
        Router.add("requirement/token/getRequtrementInfo", Member::requirement);
    }

    static JSONObject pick(JSONObject from, String[] keys) {
        JSONObject to = new JSONObject(true);
        for (String key : keys) {
            if (from.containsKey(key)) {
                to.put(key, from.getString(key));
            }
        }
        return to;
    }

    /** KaiHuShenQingActivity: code 0 with the account (facIsTrade 0 not applied, 1 approved, 2 rejected, 3 under review) and its papers (fi). */
    static Object userInfo(Call call) {
        JSONObject object = pick(call.user, ACCOUNT);
        object.put("fi", pick(call.user, FI));
        return Router.answer(0, "成功", object);
    }

    /**
     * MyInfoActivity's avatar (a file: its name comes back as the message), or the account-opening
     * form with the code (type 4) sent to facPayMobil, after which it is under review.
     */
    static Object modifyInfo(Call call) {
        if (call.file != null) {
            String saveUrl = ((JSONObject) Common.uploadPic(call)).getJSONObject("object").getString("saveUrl");
            call.user.put("facHeadPic", saveUrl);
            return Router.answer(200, saveUrl, null);
        }
        String state = call.user.getString("facIsTrade");
        if ("1".equals(state) || "3".equals(state)) {
            return Router.answer(1325, "1".equals(state) ? "认证通过，信息不能更改" : "账号审核中不能更改", null);
        }
        if (call.get("facPayMobil") == null || !Account.checkCode(call.get("facPayMobil"), "4", call.get("phoneCode"))) {
            return Router.answer(1302, "验证码输入错误", null);
        }
        for (String key : FORM) {
            if (call.get(key) != null) {
                call.user.put(key, call.get(key));
            }
        }
        call.user.put("facIsTrade", "3");
        return Router.answer(200, "提交成功，请等待审核", null);
    }

    static JSONArray mine(String collection, Call call) {
        JSONArray all = new JSONArray();
        for (Object o : Store.list(collection)) {
            if (call.user.getString("codeId").equals(((JSONObject) o).getString("userId"))) {
                all.add(0, o);
            }
        }
        return all;
    }

    /** MessageCenterActivity: messages left about the member's requirements, notices and requirements. */
    static Object counts(Call call) {
        JSONArray requirements = mine("requirements", call);
        int messages = 0;
        for (Object o : Store.list("messages")) {
            for (Object r : requirements) {
                if (((JSONObject) r).getString("riId").equals(((JSONObject) o).getString("riId"))) {
                    messages++;
                }
            }
        }
        JSONObject object = new JSONObject(true);
        object.put("lmCount", messages);
        object.put("mnCount", mine("myNotices", call).size());
        object.put("riCount", requirements.size());
        return Router.answer(200, "成功", object);
    }

    /** MyTongzhiActivity: the member's notices, newest first, paged. */
    static Object notices(Call call) {
        JSONArray all = mine("myNotices", call);
        all.sort((a, b) -> ((JSONObject) b).getString("mnCretime").compareTo(((JSONObject) a).getString("mnCretime")));
        return Router.answer(200, "成功", Requirements.page(all, call));
    }

    /** MyXuqiuActivity: the member's requirements, newest first, paged. */
    static Object requirements(Call call) {
        return Router.answer(200, "成功", Requirements.page(mine("requirements", call), call));
    }

    /** MyXuqiuDetailActivity: one of the member's requirements. */
    static Object requirement(Call call) {
        JSONObject requirement = Store.find("requirements", "riId", call.get("id"));
        if (requirement == null || !call.user.getString("codeId").equals(requirement.getString("userId"))) {
            return Router.answer(500, "没有这个需求", null);
        }
        return Router.answer(200, "成功", requirement);
    }
}

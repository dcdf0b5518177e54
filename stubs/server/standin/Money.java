package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/** Stand-in server: the fund account, its withdrawal card, withdrawals and the transaction records. */
public class Money {
    /** The business types of the records; trType 1 to 8 in the filter. */
    static final List<String> TYPES = Arrays.asList("支付保证金", "退还保证金", "买家支付尾款", "出金", "入金", "支付平台佣金", "卖家收到尾款", "违约扣款");

    static void install() {
        Router.add("facBankAccount/token/findUserBankInfo", Money::bankInfo);
        Router.add("facBankAccount/token/bindBnak", Money::bindBank);
        Router.add("money/token/drawMoney", Money::draw);
        Router.add("money/tradingRecordList", Money::records);
    }

    /** The member's fund account, or null. */
    static JSONObject account(JSONObject user) {
        return Store.find("accounts", "fbaObjId", user.getString("facUserid"));
    }

    /** The phone that takes the payment and withdrawal codes. */
    static String phone(JSONObject user) {
        String phone = user.getString("facPayMobil");
        return phone == null || phone.isEmpty() ? user.getString("mobil") : phone;
    }

    static String amount(BigDecimal value) {
        return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** A transaction record of the member: money below zero goes out. */
    static void record(JSONObject user, JSONObject site, String trType, String trObj, BigDecimal money) {
        String now = Requirements.now();
        JSONObject record = new JSONObject(true);
        record.put("jylsh", "R" + now.replaceAll("\\D", "") + String.format("%03d", Store.list("records").size()));
        record.put("facUserid", user.getString("facUserid"));
        record.put("tradTime", now);
        record.put("tsNob", site == null ? "" : site.getString("tsTradeNo"));
        record.put("trType", trType);
        record.put("trObj", trObj);
        record.put("trMoney", amount(money));
        record.put("tsId", site == null ? "" : site.getString("tsId"));
        record.put("tsName", site == null ? "" : site.getString("tsName"));
        Store.list("records").add(record);
    }

    /** Code 0; success false without a fund account, else the member with his account and his withdrawals, newest first. */
    static Object bankInfo(Call call) {
        JSONObject account = account(call.user);
        if (account == null) {
            JSONObject answer = Router.answer(0, "未开户", null);
            answer.put("success", false);
            return answer;
        }
        JSONObject facUser = new JSONObject(true);
        facUser.putAll(call.user);
        facUser.remove("password");
        facUser.put("facPayMobil", phone(call.user));
        facUser.put("accounts", new JSONArray(Arrays.asList(account)));
        JSONArray dmList = new JSONArray();
        for (Object o : Store.list("draws")) {
            if (account.getString("fbaObjId").equals(((JSONObject) o).getString("facUserid"))) {
                dmList.add(0, o);
            }
        }
        JSONObject object = new JSONObject(true);
        object.put("facUser", facUser);
        object.put("dmList", dmList);
        return Router.answer(0, "成功", object);
    }

    /** Binds the withdrawal card to the member's own account. */
    static Object bindBank(Call call) {
        JSONObject account = account(call.user);
        if (account == null || !account.getString("fbaId").equals(call.get("fbaId"))) {
            return Router.answer(500, "没有这个账户", null);
        }
        for (String key : new String[] {"fbaBankBs", "fbaBankHh", "fbaBankHm", "fbaBankName", "fbaBankNo"}) {
            account.put(key, call.get(key));
        }
        account.put("fbaBankModtime", Requirements.now());
        return Router.answer(200, "绑定成功", null);
    }

    /** A withdrawal to the bound card (SMS type 5): the amount leaves the available balance and is frozen until reviewed. */
    static Object draw(Call call) {
        JSONObject account = account(call.user);
        if (account == null || account.getString("fbaBankNo") == null || account.getString("fbaBankNo").isEmpty()) {
            return Router.answer(500, "未绑定出金账户", null);
        }
        if (!Account.checkCode(phone(call.user), "5", call.get("phoneCode"))) {
            return Router.answer(1302, "验证码输入错误", null);
        }
        BigDecimal money = new BigDecimal(call.get("drawMoney"));
        if (money.signum() <= 0 || account.getBigDecimal("fbaBalance").compareTo(money) < 0) {
            return Router.answer(500, "可用余额不足", null);
        }
        account.put("fbaBalance", amount(account.getBigDecimal("fbaBalance").subtract(money)));
        account.put("fbaBalanceLock", amount(account.getBigDecimal("fbaBalanceLock").add(money)));
        JSONObject draw = new JSONObject(true);
        draw.put("dmId", Store.nextId("draws", "dmId"));
        draw.put("facUserid", account.getString("fbaObjId"));
        draw.put("dmCodeName", account.getString("zizhanghmc"));
        draw.put("dmCode", account.getString("zizhanghao"));
        draw.put("dmMoney", amount(money));
        draw.put("dmBankNo", account.getString("fbaBankNo"));
        draw.put("dmBankName", account.getString("fbaBankHm"));
        draw.put("dmDatetime", Requirements.now());
        draw.put("dmStatus", "1");
        Store.list("draws").add(draw);
        record(call.user, null, "出金", "出金", money.negate());
        return Router.answer(0, "申请成功", null);
    }

    /**
     * The member's records, newest first, narrowed by the time range (begin, end), the business
     * type (trType 1 to 8) and a keyword in trObj, with the totals paid out and taken in; paged
     * by page and limit.
     */
    static Object records(Call call) {
        if (call.user == null) {
            return Router.answer(1316, "登录过期，请重新登录", null);
        }
        JSONArray all = new JSONArray();
        BigDecimal pay = BigDecimal.ZERO;
        BigDecimal get = BigDecimal.ZERO;
        for (Object o : Store.list("records")) {
            JSONObject record = (JSONObject) o;
            boolean keep = String.valueOf(call.user.getString("facUserid")).equals(record.getString("facUserid"));
            keep &= !Notices.given(call, "trType") || TYPES.get(Integer.parseInt(call.get("trType")) - 1).equals(record.getString("trType"));
            keep &= !Notices.given(call, "trObj") || record.getString("trObj").contains(call.get("trObj"));
            keep &= !Notices.given(call, "begin") || record.getString("tradTime").compareTo(call.get("begin")) >= 0;
            keep &= !Notices.given(call, "end") || record.getString("tradTime").compareTo(call.get("end")) <= 0;
            if (keep) {
                all.add(0, record);
                BigDecimal money = record.getBigDecimal("trMoney");
                if (money.signum() < 0) {
                    pay = pay.subtract(money);
                } else {
                    get = get.add(money);
                }
            }
        }
        all.sort((a, b) -> ((JSONObject) b).getString("tradTime").compareTo(((JSONObject) a).getString("tradTime")));
        int limit = Integer.parseInt(call.get("limit"));
        int from = (Integer.parseInt(call.get("page")) - 1) * limit;
        JSONObject object = new JSONObject(true);
        object.put("jsonList", new JSONArray(all.subList(Math.min(from, all.size()), Math.min(from + limit, all.size()))));
        object.put("payMoney", amount(pay));
        object.put("getMoney", amount(get));
        return Router.answer(0, "成功", object);
    }
}

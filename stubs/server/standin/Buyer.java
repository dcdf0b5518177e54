package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

/** Stand-in server: the buyer's bids by tab, paying for goods and pick-up. */
public class Buyer {
    static void install() {
        Router.add("tradeSite/token/getBidList", Buyer::bidList);
        Router.add("compact/token/findPayInfo", Buyer::payInfo);
        Router.add("compact/token/updateHasMoney", Buyer::hasMoney);
        Router.add("compact/token/updateHasGoods", Buyer::hasGoods);
    }

    /** The contract of the session whose buyer is the member, or null. */
    static JSONObject compact(String tsId, String buyerId) {
        for (Object o : Store.list("compacts")) {
            JSONObject compact = (JSONObject) o;
            if (tsId.equals(compact.getString("tsId")) && buyerId.equals(compact.getString("buyerId"))) {
                return compact;
            }
        }
        return null;
    }

    /**
     * The buyer's tab of a session he signed up for, from the session's state (tsProcess as the
     * seller's side keeps it) and his own deposit and contract: 0 已报名 (deposit not confirmed),
     * 1 已参加 (bidding not begun), 2 竞价中, 3 待支付, 4 待提货, 5 竞价完成, 6 竞价失败 (concluded
     * without a contract of his).
     */
    static int tab(JSONObject site, JSONObject deposit, JSONObject compact) {
        if (compact != null) {
            return "0".equals(compact.getString("hasMoney")) ? 3 : "0".equals(compact.getString("hasGoods")) ? 4 : 5;
        }
        int process = site.getIntValue("tsProcess");
        if (process >= 3) {
            return 6;
        }
        return !"1".equals(deposit.getString("diIsCheck")) ? 0 : process < 2 ? 1 : 2;
    }

    /** The member's sessions on the tab tsProcess, latest start first, paged; mobil takes the pick-up code. */
    static Object bidList(Call call) {
        String userId = call.user.getString("codeId");
        JSONArray all = new JSONArray();
        for (Object o : Store.list("deposits")) {
            JSONObject deposit = (JSONObject) o;
            JSONObject site = Store.find("tradeSites", "tsId", deposit.getString("tsId"));
            if (!userId.equals(deposit.getString("userId")) || site == null) {
                continue;
            }
            Auction.settle(site);
            JSONObject compact = compact(site.getString("tsId"), userId);
            int tab = tab(site, deposit, compact);
            if (String.valueOf(tab).equals(call.get("tsProcess"))) {
                JSONObject item = new JSONObject(true);
                for (String key : new String[] {"tsId", "tnId", "tsName", "tsTradeNo", "tsEndTime", "tsIsSuccess", "tsSiteType"}) {
                    item.put(key, site.getString(key));
                }
                item.put("beginTime", site.getString("tsStartTime"));
                item.put("tsProcess", String.valueOf(tab));
                item.put("bidNo", deposit.getString("bidNo"));
                item.put("diIsCheck", deposit.getString("diIsCheck"));
                item.put("diNeedPay", deposit.getString("diNeedPay"));
                item.put("cpId", compact == null ? "" : compact.getString("cpId"));
                all.add(item);
            }
        }
        all.sort((a, b) -> ((JSONObject) b).getString("beginTime").compareTo(((JSONObject) a).getString("beginTime")));
        JSONObject object = new JSONObject(true);
        object.put("list", Requirements.page(all, call));
        object.put("mobil", Money.phone(call.user));
        return Router.answer(200, "成功", object);
    }

    static JSONObject ownCompact(Call call) {
        JSONObject compact = Store.find("compacts", "cpId", call.get("cpId"));
        return compact != null && call.user.getString("codeId").equals(compact.getString("buyerId")) ? compact : null;
    }

    /** ZhiFuHuoKuanActivity (code 0): the session, the seller, the deposit paid, what is left to pay, the buyer's balance and the products. */
    static Object payInfo(Call call) {
        JSONObject compact = ownCompact(call);
        if (compact == null) {
            return Router.answer(500, "没有这个合同", null);
        }
        JSONObject site = Store.find("tradeSites", "tsId", compact.getString("tsId"));
        JSONObject seller = Store.find("users", "codeId", compact.getString("sellerId"));
        JSONObject deposit = null;
        for (Object o : Store.list("deposits")) {
            JSONObject d = (JSONObject) o;
            if (site.getString("tsId").equals(d.getString("tsId")) && compact.getString("buyerId").equals(d.getString("userId"))) {
                deposit = d;
            }
        }
        JSONObject account = Money.account(call.user);
        JSONObject object = new JSONObject(true);
        object.put("tsName", site.getString("tsName"));
        object.put("tsTradeNo", site.getString("tsTradeNo"));
        object.put("tsSiteType", "1".equals(site.getString("tsSiteType")) ? "拼盘" : "单场");
        object.put("cpCreateTime", compact.getString("cpCreateTime"));
        object.put("saleUserName", seller.getString("caseName"));
        object.put("needPay", deposit == null ? "0" : deposit.getString("diHasPay"));
        object.put("lastPay", compact.getString("lastPay"));
        object.put("balance", account == null ? "0.00" : account.getString("fbaBalance"));
        object.put("payMoble", Money.phone(call.user));
        object.put("payNo", account == null ? "" : account.getString("zizhanghao"));
        object.put("payName", account == null ? "" : account.getString("zizhanghmc"));
        JSONArray products = new JSONArray();
        for (Object piId : site.getJSONArray("piIds")) {
            JSONObject product = Store.find("products", "piId", piId);
            JSONObject row = new JSONObject(true);
            row.put("piName", product.getString("piName"));
            row.put("piNum", product.getString("piNumber"));
            row.put("piUnit", product.getString("piUnit"));
            row.put("piCpxh", product.getString("piCpxh"));
            row.put("piCpcd", product.getString("piCpcd"));
            row.put("minPrice", product.getString("piMinPrice"));
            row.put("pic", product.getString("picUrl"));
            products.add(row);
        }
        object.put("productList", products);
        return Router.answer(0, "成功", object);
    }

    /** Pays what is left from the buyer's balance (SMS type 6): the session goes on to 待提货. */
    static Object hasMoney(Call call) {
        JSONObject compact = ownCompact(call);
        if (compact == null || !"0".equals(compact.getString("hasMoney"))) {
            return Router.answer(500, "该合同无需支付", null);
        }
        if (!Account.checkCode(Money.phone(call.user), "6", call.get("phoneCode"))) {
            return Router.answer(1302, "验证码输入错误", null);
        }
        JSONObject account = Money.account(call.user);
        BigDecimal amount = new BigDecimal(compact.getString("lastPay"));
        if (account == null || account.getBigDecimal("fbaBalance").compareTo(amount) < 0) {
            return Router.answer(500, "可用余额不足", null);
        }
        account.put("fbaBalance", Money.amount(account.getBigDecimal("fbaBalance").subtract(amount)));
        compact.put("hasMoney", "1");
        compact.put("lastPay", "0");
        JSONObject site = Store.find("tradeSites", "tsId", compact.getString("tsId"));
        site.put("tsProcess", "4");
        Money.record(call.user, site, "买家支付尾款", "货款", amount.negate());
        return Router.answer(200, "支付成功", null);
    }

    /** Confirms the pick-up (SMS type 6): the seller is paid the price and the session is concluded. */
    static Object hasGoods(Call call) {
        JSONObject compact = ownCompact(call);
        if (compact == null || !"1".equals(compact.getString("hasMoney")) || !"0".equals(compact.getString("hasGoods"))) {
            return Router.answer(500, "该合同不能提货", null);
        }
        if (!Account.checkCode(Money.phone(call.user), "6", call.get("phoneCode"))) {
            return Router.answer(1302, "验证码输入错误", null);
        }
        compact.put("hasGoods", "1");
        JSONObject site = Store.find("tradeSites", "tsId", compact.getString("tsId"));
        site.put("tsProcess", "5");
        JSONObject seller = Store.find("users", "codeId", compact.getString("sellerId"));
        JSONObject account = Money.account(seller);
        if (account != null) {
            BigDecimal price = new BigDecimal(compact.getString("needPay"));
            account.put("fbaBalance", Money.amount(account.getBigDecimal("fbaBalance").add(price)));
            Money.record(seller, site, "卖家收到尾款", "货款", price);
        }
        return Router.answer(200, "提货成功", null);
    }
}

package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/** Stand-in server: joining a session, its deposit, the bid information, bid records and the result. */
public class Auction {
    static void install() {
        Router.add("tradeNotice/token/goTrade", Auction::goTrade);
        Router.add("tradeSite/token/findDepositForUpdate", Auction::findDeposit);
        Router.add("depositInfo/token/updateDepositInfoById", Auction::payDeposit);
        Router.add("tradeSite/token/updatePayProof", Auction::payProof);
        Router.add("tradeSite/token/getBidInfo", Auction::bidInfo);
        Router.add("tradeSite/token/getTradeSiteProcessList", Auction::processList);
        Router.add("tradeSite/token/getTradeSiteDetail", Auction::siteDetail);
    }

    static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }

    /** The member's deposit (sign-up) for the session, or null. */
    static JSONObject deposit(String tsId, JSONObject user) {
        for (Object o : Store.list("deposits")) {
            JSONObject deposit = (JSONObject) o;
            if (tsId.equals(deposit.getString("tsId")) && user.getString("codeId").equals(deposit.getString("userId"))) {
                return deposit;
            }
        }
        return null;
    }

    /**
     * A published session's state follows the clock: 1 before its start, 2 until its end. At its end
     * it is settled once: a highest bid that reaches the reserve concludes it (tsIsSuccess 1, 待收款 3)
     * with the winner's contract, the deposit counted; else it fails (tsIsSuccess 2, tsProcess 6).
     */
    static void settle(JSONObject site) {
        String now = Requirements.now();
        if (!"1".equals(site.getString("tsProcess")) && !"2".equals(site.getString("tsProcess"))) {
            return;
        }
        if (now.compareTo(site.getString("tsEndTime")) < 0) {
            site.put("tsProcess", now.compareTo(site.getString("tsStartTime")) < 0 ? "1" : "2");
            return;
        }
        JSONObject top = Notices.highest(site.getString("tsId"));
        if (top == null || top.getDoubleValue("tspMoney") < site.getDoubleValue("tsProtectPrice")) {
            site.put("tsIsSuccess", "2");
            site.put("tsProcess", "6");
            return;
        }
        site.put("tsIsSuccess", "1");
        site.put("tsProcess", "3");
        site.put("tsEndPrice", top.getString("tspMoney"));
        JSONObject deposit = deposit(site.getString("tsId"), Store.find("users", "codeId", top.getString("userId")));
        JSONObject compact = new JSONObject(true);
        compact.put("cpId", Store.nextId("compacts", "cpId"));
        compact.put("tsId", site.getString("tsId"));
        compact.put("buyerId", top.getString("userId"));
        compact.put("sellerId", site.getString("userId"));
        compact.put("needPay", top.getString("tspMoney"));
        compact.put("lastPay", top.getBigDecimal("tspMoney").subtract(deposit.getBigDecimal("diHasPay")).toPlainString());
        compact.put("hasMoney", "0");
        compact.put("hasGoods", "0");
        compact.put("cpCreateTime", now);
        Store.list("compacts").add(compact);
    }

    /** Signs the member up for the notice's session with a deposit to pay; 1402 to 1405 refuse. */
    static Object goTrade(Call call) {
        JSONObject notice = Store.find("tradeNotices", "tnId", call.get("id"));
        JSONObject site = notice == null ? null : Store.find("tradeSites", "tsId", notice.getJSONArray("tsIds").getString(0));
        if (!"1".equals(call.user.getString("facIsTrade"))) {
            return Router.answer(1402, "该用户不是交易会员", null);
        }
        if (site == null || Requirements.now().compareTo(site.getString("tsEndTime")) >= 0) {
            return Router.answer(1405, "当前报名的场次是无效的场次", null);
        }
        if (call.user.getString("codeId").equals(site.getString("userId"))) {
            return Router.answer(1403, "当前用户是该场次的卖家", null);
        }
        if (deposit(site.getString("tsId"), call.user) != null) {
            return Router.answer(1404, "当前用户已经报名参加该场次", null);
        }
        int bidders = 0;
        for (Object o : Store.list("deposits")) {
            bidders += site.getString("tsId").equals(((JSONObject) o).getString("tsId")) ? 1 : 0;
        }
        JSONObject deposit = new JSONObject(true);
        deposit.put("diId", Store.nextId("deposits", "diId"));
        deposit.put("tsId", site.getString("tsId"));
        deposit.put("userId", call.user.getString("codeId"));
        deposit.put("bidNo", String.format("B%03d", bidders + 1));
        deposit.put("diNeedPay", notice.getString("tnDeposit"));
        deposit.put("diHasPay", "0");
        deposit.put("diIsCheck", "0");
        deposit.put("payProof", "");
        Store.list("deposits").add(deposit);
        return Router.answer(200, "报名成功", null);
    }

    /** The deposit with the member (facUser with its fund accounts) and the session (with the member's sub-account). */
    static Object findDeposit(Call call) {
        JSONObject deposit = deposit(call.get("tsId"), call.user);
        if (deposit == null) {
            return Router.answer(500, "没有报名该场次", null);
        }
        JSONObject object = new JSONObject(true);
        object.putAll(deposit);
        JSONObject facUser = new JSONObject(true);
        facUser.put("facPayMobil", call.user.getString("facPayMobil"));
        JSONArray accounts = new JSONArray();
        if (Money.account(call.user) != null) {
            accounts.add(Money.account(call.user));
        }
        facUser.put("accounts", accounts);
        object.put("facUser", facUser);
        JSONObject tradeSite = new JSONObject(true);
        tradeSite.putAll(Store.find("tradeSites", "tsId", call.get("tsId")));
        tradeSite.put("zizhanghao", accounts.isEmpty() ? "" : accounts.getJSONObject(0).getString("zizhanghao"));
        object.put("tradeSite", tradeSite);
        return Router.answer(0, "成功", object);
    }

    /** Online payment with the SMS code (type 6): what is still owed moves from the balance into the locked balance. */
    static Object payDeposit(Call call) {
        JSONObject deposit = Store.find("deposits", "diId", call.get("diId"));
        if (deposit == null || !call.user.getString("codeId").equals(deposit.getString("userId"))) {
            return Router.answer(500, "没有这条保证金", null);
        }
        if (!Account.checkCode(call.user.getString("facPayMobil"), "6", call.get("phoneCode"))) {
            return Router.answer(1302, "验证码输入错误", null);
        }
        double owed = deposit.getDoubleValue("diNeedPay") - deposit.getDoubleValue("diHasPay");
        JSONObject account = Money.account(call.user);
        if (owed <= 0) {
            return Router.answer(500, "保证金已缴纳", null);
        }
        if (account == null || account.getDoubleValue("fbaBalance") < owed) {
            return Router.answer(500, "可用余额不足", null);
        }
        account.put("fbaBalance", String.format("%.2f", account.getDoubleValue("fbaBalance") - owed));
        account.put("fbaBalanceLock", String.format("%.2f", account.getDoubleValue("fbaBalanceLock") + owed));
        deposit.put("diHasPay", deposit.getString("diNeedPay"));
        deposit.put("diIsCheck", "1");
        JSONObject site = Store.find("tradeSites", "tsId", deposit.getString("tsId"));
        Money.record(call.user, site, "支付保证金", "保证金", BigDecimal.valueOf(-owed));
        return Router.answer(200, "支付成功", null);
    }

    /** Offline payment: the uploaded proof waits for the platform's check (diIsCheck 2). */
    static Object payProof(Call call) {
        JSONObject deposit = Store.find("deposits", "diId", call.get("diId"));
        if (deposit == null || !call.user.getString("codeId").equals(deposit.getString("userId"))
                || !Store.pictures.containsKey(call.get("payProof"))) {
            return Router.answer(500, "付款凭证无效", null);
        }
        deposit.put("payProof", call.get("payProof"));
        deposit.put("diIsCheck", "2");
        return Router.answer(0, "成功", null);
    }

    /**
     * AuctionActivity: the session, its highest bid ("no" without one), the time left (endTime, ms)
     * and the seller (type 0 company, 1 person); after the end, the result tsIsSuccess.
     */
    static Object bidInfo(Call call) {
        JSONObject site = Store.find("tradeSites", "tsId", call.get("id"));
        if (site == null) {
            return Router.answer(500, "没有这个场次", null);
        }
        settle(site);
        JSONObject seller = Store.find("users", "codeId", site.getString("userId"));
        JSONObject top = Notices.highest(site.getString("tsId"));
        JSONObject object = new JSONObject(true);
        for (String key : new String[] {"tsId", "tsTradeNo", "tsName", "tsMinPrice", "tsAddPrice", "tsEndTime"}) {
            object.put(key, site.getString(key));
        }
        object.put("tnTitle", Store.find("tradeNotices", "tnId", site.getString("tnId")).getString("tnTitle"));
        object.put("maxPrice", top == null ? "no" : top.getString("tspMoney"));
        object.put("endTime", millis(site.getString("tsEndTime")) - System.currentTimeMillis());
        object.put("type", seller.getString("facUserType"));
        object.put("0".equals(seller.getString("facUserType")) ? "companyName" : "userName", seller.getString("caseName"));
        if (Requirements.now().compareTo(site.getString("tsEndTime")) >= 0) {
            object.put("tsIsSuccess", site.getString("tsIsSuccess"));
            if ("1".equals(site.getString("tsIsSuccess"))) {
                object.put("buyerName", Store.find("users", "codeId", top.getString("userId")).getString("caseName"));
            }
        }
        return Router.answer(200, "成功", object);
    }

    /** The bids, highest first: for the seller (type 0) an object with the session, for a buyer an array with its own as "自己". */
    static Object processList(Call call) {
        JSONObject site = Store.find("tradeSites", "tsId", call.get("id"));
        if (site == null) {
            return Router.answer(500, "没有这个场次", null);
        }
        JSONArray list = new JSONArray();
        for (Object o : Store.list("bids")) {
            JSONObject bid = (JSONObject) o;
            if (site.getString("tsId").equals(bid.getString("tsId"))) {
                JSONObject item = new JSONObject(true);
                boolean own = !"0".equals(call.get("type")) && call.user.getString("codeId").equals(bid.getString("userId"));
                item.put("bidNo", own ? "自己" : bid.getString("bidNo"));
                item.put("tspMoney", bid.getString("tspMoney"));
                item.put("tspBuyTime", bid.getString("tspBuyTime"));
                list.add(item);
            }
        }
        list.sort((a, b) -> Double.compare(((JSONObject) b).getDoubleValue("tspMoney"), ((JSONObject) a).getDoubleValue("tspMoney")));
        if (!"0".equals(call.get("type"))) {
            return Router.answer(200, "成功", list);
        }
        JSONObject object = new JSONObject(true);
        object.put("tsTradeNo", site.getString("tsTradeNo"));
        object.put("tsMinPrice", site.getString("tsMinPrice"));
        object.put("processList", list);
        return Router.answer(200, "成功", object);
    }

    /** ChengjiaoResultActivity: the deal of a concluded session and whether the goods are paid (zfzt). */
    static Object siteDetail(Call call) {
        JSONObject site = Store.find("tradeSites", "tsId", call.get("tsId"));
        if (site != null) {
            settle(site);
        }
        JSONObject top = site == null ? null : Notices.highest(site.getString("tsId"));
        if (top == null || !"1".equals(site.getString("tsIsSuccess"))) {
            return Router.answer(500, "该场次没有成交", null);
        }
        JSONObject tradeInfo = new JSONObject(true);
        for (String key : new String[] {"tsName", "tsTradeNo", "tsMinPrice", "tsEndPrice"}) {
            tradeInfo.put(key, site.getString(key));
        }
        tradeInfo.put("saleUsername", Store.find("users", "codeId", site.getString("userId")).getString("caseName"));
        tradeInfo.put("buyTime", top.getString("tspBuyTime"));
        JSONObject compact = Store.find("compacts", "tsId", site.getString("tsId"));
        JSONObject object = new JSONObject(true);
        object.put("zfzt", compact != null && "1".equals(compact.getString("hasMoney")) ? "已支付" : "未支付");
        object.put("tradeInfo", tradeInfo);
        return Router.answer(200, "成功", object);
    }
}

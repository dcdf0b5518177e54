package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Stand-in server: auction notices and trade previews. */
public class Notices {
    static void install() {
        Router.add("tradeNotice/detail", Notices::detail);
        Router.add("tradeNotice/getList", Notices::list);
        Router.add("advanceNotice/getAdvanceNoticeList", Notices::advanceList);
        Router.add("advanceNotice/getAdvanceNoticeDetail", Notices::advanceDetail);
    }

    /** "0" in progress, "1" upcoming, "2" ended. */
    static String status(JSONObject site) {
        String now = Requirements.now();
        return now.compareTo(site.getString("tsStartTime")) < 0 ? "1" : now.compareTo(site.getString("tsEndTime")) < 0 ? "0" : "2";
    }

    /** The first-level category of the session's first product. */
    static String classOne(JSONObject site) {
        JSONObject product = Store.find("products", "piId", site.getJSONArray("piIds").getString(0));
        JSONObject cat = product == null ? null : Products.category(product.getString("piCategoryId"));
        while (cat != null && cat.getIntValue("level") > 1) {
            cat = Products.category(cat.getString("parentId"));
        }
        return cat == null ? "" : cat.getString("proCategoryId");
    }

    static boolean given(Call call, String field) {
        return call.get(field) != null && !call.get(field).isEmpty();
    }

    /**
     * The notices, newest first: status "0" those not ended, "1" those concluded with a
     * deal; narrowed by tsType (0 in progress, 1 upcoming), tsSiteType, classOne, tnUserType, a
     * start-time range (tnCreTime to tnModtime) and the title (tnTitle); then paged.
     */
    static Object list(Call call) {
        JSONArray all = new JSONArray();
        for (Object o : Store.list("tradeNotices")) {
            JSONObject notice = (JSONObject) o;
            JSONObject site = Store.find("tradeSites", "tsId", notice.getJSONArray("tsIds").getString(0));
            if (site == null) {
                continue;
            }
            Auction.settle(site);
            String status = status(site);
            boolean keep = !"0".equals(call.get("status")) || !"2".equals(status);
            keep &= !"1".equals(call.get("status")) || "2".equals(status) && "1".equals(site.getString("tsIsSuccess"));
            keep &= !given(call, "tsType") || call.get("tsType").equals(status);
            keep &= !given(call, "tsSiteType") || call.get("tsSiteType").equals(site.getString("tsSiteType"));
            keep &= !given(call, "classOne") || call.get("classOne").equals(classOne(site));
            keep &= !given(call, "tnUserType") || call.get("tnUserType").equals(notice.getString("tnUserType"));
            keep &= !given(call, "tnCreTime") || site.getString("tsStartTime").compareTo(call.get("tnCreTime")) >= 0;
            keep &= !given(call, "tnModtime") || site.getString("tsStartTime").compareTo(call.get("tnModtime")) <= 0;
            keep &= !given(call, "tnTitle") || notice.getString("tnTitle").contains(call.get("tnTitle"));
            if (keep) {
                JSONObject item = new JSONObject(true);
                item.putAll(notice);
                item.put("tsStatus", status);
                item.put("tsStartTime", site.getString("tsStartTime"));
                item.put("tsEndTime", site.getString("tsEndTime"));
                item.put("tsTradeNo", site.getString("tsTradeNo"));
                if (site.containsKey("tsEndPrice")) {
                    item.put("tsEndPrice", site.getString("tsEndPrice"));
                }
                all.add(item);
            }
        }
        all.sort((a, b) -> ((JSONObject) b).getString("tnCreTime").compareTo(((JSONObject) a).getString("tnCreTime")));
        return Router.answer(200, "成功", Requirements.page(all, call));
    }

    /** The highest bid of the session, or null. */
    static JSONObject highest(String tsId) {
        JSONObject top = null;
        for (Object o : Store.list("bids")) {
            JSONObject bid = (JSONObject) o;
            if (tsId.equals(bid.getString("tsId")) && (top == null || bid.getDoubleValue("tspMoney") > top.getDoubleValue("tspMoney"))) {
                top = bid;
            }
        }
        return top;
    }

    /**
     * The notice with its session (tradeSite), the session's products (xpiList), whether it has
     * ended and the milliseconds to its start (toBegin) and end (onGoing).
     */
    static Object detail(Call call) {
        JSONObject notice = Store.find("tradeNotices", "tnId", call.get("tnId"));
        JSONObject site = notice == null ? null : Store.find("tradeSites", "tsId", notice.getJSONArray("tsIds").getString(0));
        if (site == null) {
            return Router.answer(500, "没有这个公告", null);
        }
        Auction.settle(site);
        JSONObject object = new JSONObject(true);
        object.putAll(notice);
        object.putIfAbsent("tnYyjz", "");
        JSONObject tradeSite = new JSONObject(true);
        tradeSite.putAll(site);
        boolean ended = Requirements.now().compareTo(site.getString("tsEndTime")) > 0;
        object.put("tradeSite", tradeSite);
        JSONArray products = new JSONArray();
        for (Object piId : site.getJSONArray("piIds")) {
            JSONObject product = Store.find("products", "piId", piId);
            if (product != null) {
                products.add(product);
            }
        }
        object.put("xpiList", products);
        object.put("isEnd", ended ? "1" : "0");
        object.put("toBegin", Auction.millis(site.getString("tsStartTime")) - System.currentTimeMillis());
        object.put("onGoing", Auction.millis(site.getString("tsEndTime")) - System.currentTimeMillis());
        return Router.answer(200, "成功", object);
    }

    /** The trade previews, narrowed by the title (tnTitle), newest first, paged. */
    static Object advanceList(Call call) {
        JSONArray all = new JSONArray();
        for (Object o : Store.list("advanceNotices")) {
            if (!given(call, "tnTitle") || ((JSONObject) o).getString("tnTitle").contains(call.get("tnTitle"))) {
                all.add(o);
            }
        }
        all.sort((a, b) -> ((JSONObject) b).getString("tnCretime").compareTo(((JSONObject) a).getString("tnCretime")));
        return Router.answer(200, "成功", Requirements.page(all, call));
    }

    static Object advanceDetail(Call call) {
        JSONObject notice = Store.find("advanceNotices", "tnId", call.get("tnId"));
        return notice == null ? Router.answer(500, "没有这个预告", null) : Router.answer(200, "成功", notice);
    }
}

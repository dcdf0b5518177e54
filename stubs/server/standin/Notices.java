package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Stand-in server: auction notices. */
public class Notices {
    static void install() {
        Router.add("tradeNotice/detail", Notices::detail);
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

    /** The notice with its session (tradeSite), the session's products (xpiList) and whether it has ended. */
    static Object detail(Call call) {
        JSONObject notice = Store.find("tradeNotices", "tnId", call.get("tnId"));
        JSONObject site = notice == null ? null : Store.find("tradeSites", "tsId", notice.getJSONArray("tsIds").getString(0));
        if (site == null) {
            return Router.answer(500, "没有这个公告", null);
        }
        JSONObject object = new JSONObject(true);
        object.putAll(notice);
        object.putIfAbsent("tnYyjz", "");
        JSONObject tradeSite = new JSONObject(true);
        tradeSite.putAll(site);
        boolean ended = Requirements.now().compareTo(site.getString("tsEndTime")) > 0;
        JSONObject top = highest(site.getString("tsId"));
        if (ended && top != null && "1".equals(site.getString("tsIsSuccess"))) {
            tradeSite.put("tsEndPrice", top.getString("tspMoney"));
        }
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
        return Router.answer(200, "成功", object);
    }
}

package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

/** Stand-in server: the seller's products (by review state, on sale or not) and sessions (tradeSites). */
public class Seller {
    static final String[] SITE_FORM = {"tsSiteType", "tsName", "tsNoticeDate", "tsTradeType", "tsStartTime", "tsEndTime",
            "tsMinPrice", "tsAddPrice", "tsProtectPrice", "tsJjfs", "tsUnits"};

    static void install() {
        Router.add("product/token/member/list", Seller::products);
        Router.add("product/token/member/sale", Seller::sale);
        Router.add("product/token/member/reason", Seller::reason);
        Router.add("tradeSite/token/getTradeSiteList", Seller::sites);
        Router.add("tradeSite/token/saveOrUpdateTradeSite", Seller::save);
        Router.add("tradeSite/token/findTradeSiteForUpdate", Seller::findForUpdate);
        Router.add("tradeSite/token/deleteTradeSite", Seller::delete);
    }

    static boolean mine(Call call, JSONObject record) {
        return record != null && call.user.getString("codeId").equals(record.getString("userId"));
    }

    /** The member's records of the collection whose field has the value, newest first by the time field, paged. */
    static JSONArray list(Call call, String name, String field, String time) {
        JSONArray all = new JSONArray();
        for (Object o : Store.list(name)) {
            JSONObject record = (JSONObject) o;
            if (mine(call, record) && call.get(field) != null && call.get(field).equals(record.getString(field))) {
                all.add(record);
            }
        }
        all.sort((a, b) -> ((JSONObject) b).getString(time).compareTo(((JSONObject) a).getString(time)));
        return Requirements.page(all, call);
    }

    /** piStatus 0 waiting for review, 1 passed, 2 refused. */
    static Object products(Call call) {
        return Router.answer(200, "成功", list(call, "products", "piStatus", "piModtime"));
    }

    /** Puts a reviewed product on sale (status 1) or takes it off (0); params is the new state. */
    static Object sale(Call call) {
        JSONObject product = Store.find("products", "piId", call.get("piId"));
        if (!mine(call, product) || !"1".equals(product.getString("piStatus")) || !"0".equals(call.get("status")) && !"1".equals(call.get("status"))) {
            return Router.answer(500, "操作失败", null);
        }
        product.put("piSj", call.get("status"));
        JSONObject answer = Router.answer(200, "成功", null);
        answer.put("params", call.get("status"));
        return answer;
    }

    static Object reason(Call call) {
        JSONObject product = Store.find("products", "piId", call.get("piId"));
        return mine(call, product) ? Router.answer(200, "成功", product) : Router.answer(500, "没有这个产品", null);
    }

    /** tsProcess 0 待发布, 1 已发布, 2 竞价中, 3 待收款, 4 待提货, 5 竞价成功. */
    static Object sites(Call call) {
        for (Object o : Store.list("tradeSites")) {
            Auction.settle((JSONObject) o);
        }
        return Router.answer(200, "成功", list(call, "tradeSites", "tsProcess", "tsCreTime"));
    }

    static JSONObject waiting(Call call) {
        JSONObject site = Store.find("tradeSites", "tsId", call.get("tsId"));
        return mine(call, site) && "0".equals(site.getString("tsProcess")) ? site : null;
    }

    /**
     * A new session (no tsId) waits for publication (tsProcess 0); a waiting one of the member's is
     * updated. productsJson lists the member's products, each with piId and the number offered.
     */
    static Object save(Call call) {
        boolean update = call.get("tsId") != null && !call.get("tsId").isEmpty();
        JSONObject site = update ? waiting(call) : new JSONObject(true);
        JSONArray products = call.get("productsJson") == null ? new JSONArray() : JSON.parseArray(call.get("productsJson"));
        JSONArray piIds = new JSONArray();
        JSONArray pNums = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        for (Object o : products) {
            JSONObject product = Store.find("products", "piId", ((JSONObject) o).getString("piId"));
            if (!mine(call, product)) {
                return Router.answer(500, "操作失败", null);
            }
            piIds.add(product.getString("piId"));
            pNums.add(((JSONObject) o).getString("piNumber"));
            total = total.add(new BigDecimal(((JSONObject) o).getString("piNumber")));
        }
        if (site == null || piIds.isEmpty() || call.get("tsName") == null || call.get("tsName").trim().isEmpty()) {
            return Router.answer(500, "操作失败", null);
        }
        if (!update) {
            site.put("tsId", Store.nextId("tradeSites", "tsId"));
            site.put("tnId", "");
            site.put("userId", call.user.getString("codeId"));
            site.put("tsTradeNo", "TS" + Requirements.now().replaceAll("\\D", "").substring(0, 8) + site.getString("tsId"));
            site.put("tsProcess", "0");
            site.put("tsIsSuccess", "0");
            site.put("tsCreTime", Requirements.now());
            Store.list("tradeSites").add(site);
        }
        for (String key : SITE_FORM) {
            if (call.get(key) != null) {
                site.put(key, call.get(key));
            }
        }
        for (String key : new String[] {"tsTradeType", "tsJjfs", "tsJoinType"}) {
            site.putIfAbsent(key, "0");
        }
        site.putIfAbsent("tsUnits", Store.find("products", "piId", piIds.get(0)).getString("piUnit"));
        site.put("tsNum", total.stripTrailingZeros().toPlainString());
        site.put("piIds", piIds);
        site.put("pNums", pNums);
        return Router.answer(200, "成功", null);
    }

    /** The waiting session with its times as "yyyy-MM-dd HH:mm" and its products, each with pNum ("number unit"). */
    static Object findForUpdate(Call call) {
        JSONObject site = waiting(call);
        if (site == null) {
            return Router.answer(500, "没有这个场次", null);
        }
        JSONObject object = new JSONObject(true);
        object.putAll(site);
        for (String key : new String[] {"tsStartTime", "tsEndTime"}) {
            object.put(key, site.getString(key).substring(0, 16));
        }
        JSONArray productList = new JSONArray();
        for (int i = 0; i < site.getJSONArray("piIds").size(); i++) {
            JSONObject product = new JSONObject(true);
            product.putAll(Store.find("products", "piId", site.getJSONArray("piIds").get(i)));
            String pNum = site.containsKey("pNums") ? site.getJSONArray("pNums").getString(i) : site.getString("tsNum");
            product.put("pNum", pNum + " " + product.getString("piUnit"));
            productList.add(product);
        }
        object.put("productList", productList);
        return Router.answer(200, "成功", object);
    }

    static Object delete(Call call) {
        JSONObject site = waiting(call);
        if (site == null) {
            return Router.answer(500, "操作失败", null);
        }
        Store.list("tradeSites").remove(site);
        return Router.answer(200, "成功", null);
    }
}

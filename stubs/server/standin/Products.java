package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** Stand-in server: the products on sale, product detail, the category tree and the member's product form. */
public class Products {
    static final String[] FORM = {"piName", "piNumber", "piUnit", "piDqzt", "piScDate", "piProvince", "piCity", "piCounty",
            "piAddress", "piCpxh", "piCpcd", "piXjcd", "piGzxs", "piMinPrice", "piWarehouse", "piJjfs", "piCch", "piZyh",
            "piGlh", "piKbh", "piZyms", "piMark"};

    static void install() {
        Router.add("product/list", Products::list);
        Router.add("product/detail", Products::detail);
        Router.add("category/get", Products::category);
        Router.add("product/token/member/edit", Products::edit);
    }

    static JSONObject category(String id) {
        return Store.find("categories", "proCategoryId", id);
    }

    /** Whether the product's category is the given one or lies under it. */
    static boolean under(JSONObject product, String proCategoryId) {
        for (JSONObject cat = category(product.getString("piCategoryId")); cat != null; cat = category(cat.getString("parentId"))) {
            if (proCategoryId.equals(cat.getString("proCategoryId"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The reviewed products on sale (piSj 1), newest first: narrowed by the name (piName), piDqzt,
     * the first-level category (piCateFirst.proCategoryId) and a category's code, with what lies
     * under it; then paged.
     */
    static Object list(Call call) {
        JSONObject coded = Notices.given(call, "code") ? Store.find("categories", "code", call.get("code")) : null;
        JSONArray all = new JSONArray();
        for (Object o : Store.list("products")) {
            JSONObject product = (JSONObject) o;
            boolean keep = "1".equals(product.getString("piStatus")) && "1".equals(product.getString("piSj"));
            keep &= !Notices.given(call, "piName") || product.getString("piName").contains(call.get("piName"));
            keep &= !Notices.given(call, "piDqzt") || call.get("piDqzt").equals(product.getString("piDqzt"));
            keep &= !Notices.given(call, "piCateFirst.proCategoryId") || under(product, call.get("piCateFirst.proCategoryId"));
            keep &= !Notices.given(call, "code") || coded != null && under(product, coded.getString("proCategoryId"));
            if (keep) {
                all.add(product);
            }
        }
        all.sort((a, b) -> ((JSONObject) b).getString("piModtime").compareTo(((JSONObject) a).getString("piModtime")));
        return Router.answer(200, "成功", Requirements.page(all, call));
    }

    /** The product with its category ids and names, from its own category up. */
    static Object detail(Call call) {
        JSONObject product = Store.find("products", "piId", call.get("piId"));
        if (product == null) {
            return Router.answer(200, "没有这个产品", "");
        }
        JSONObject detail = new JSONObject(true);
        detail.putAll(product);
        String[] levels = {"cateThird", "cateSecond", "cateFirst"};
        JSONObject cat = category(product.getString("piCategoryId"));
        detail.put("proCategoryId", product.getString("piCategoryId"));
        for (int level = cat == null ? 0 : cat.getIntValue("level"); level >= 1 && cat != null; level--) {
            detail.put(levels[3 - level] + "Id", cat.getString("proCategoryId"));
            detail.put(levels[3 - level], cat.getString("categoryName"));
            cat = category(cat.getString("parentId"));
        }
        return Router.answer(200, "成功", detail);
    }

    static JSONObject tree(JSONObject category) {
        JSONObject node = new JSONObject(true);
        node.putAll(category);
        JSONArray childs = new JSONArray();
        for (Object o : Store.list("categories")) {
            if (category.getString("proCategoryId").equals(((JSONObject) o).getString("parentId"))) {
                childs.add(tree((JSONObject) o));
            }
        }
        node.put("childs", childs);
        return node;
    }

    /** The category named by proCategoryId or code, with its sub-categories as childs. */
    static Object category(Call call) {
        JSONObject category = call.get("proCategoryId") != null ? category(call.get("proCategoryId"))
                : Store.find("categories", "code", call.get("code"));
        JSONArray object = new JSONArray();
        if (category != null) {
            object.add(tree(category));
        }
        return Router.answer(200, "成功", object);
    }

    /**
     * Adds a product (params "2") or edits one of the member's (params "1"); either waits for review
     * (piStatus 0). A product that stands in a session can't be edited (params "3").
     */
    static Object edit(Call call) {
        JSONObject product;
        String params;
        if (call.get("piId") == null || call.get("piId").isEmpty()) {
            product = new JSONObject(true);
            product.put("piId", Store.nextId("products", "piId"));
            product.put("userId", call.user.getString("codeId"));
            Store.list("products").add(product);
            params = "2";
        } else {
            product = Store.find("products", "piId", call.get("piId"));
            if (product == null || !call.user.getString("codeId").equals(product.getString("userId"))) {
                return answer("0");
            }
            for (Object o : Store.list("tradeSites")) {
                if (((JSONObject) o).getJSONArray("piIds").contains(product.getString("piId"))) {
                    return answer("3");
                }
            }
            params = "1";
        }
        for (String key : FORM) {
            if (call.get(key) != null) {
                product.put(key, call.get(key));
            }
        }
        String third = call.get("piCateThird.proCategoryId");
        product.put("piCategoryId", third != null ? third : call.get("category.proCategoryId"));
        JSONObject cat = category(product.getString("piCategoryId"));
        JSONObject first = category(call.get("piCateFirst.proCategoryId"));
        JSONObject second = category(call.get("piCateSecond.proCategoryId"));
        product.put("cateFirst", first != null ? first.getString("categoryName") : cat == null ? "" : cat.getString("categoryName"));
        if (second != null) {
            product.put("cateSecond", second.getString("categoryName"));
        }
        JSONArray pics = new JSONArray();
        for (String pic : call.get("piPics") == null ? new String[0] : call.get("piPics").split(",")) {
            if (!pic.isEmpty()) {
                pics.add(pic);
            }
        }
        product.put("picUrls", pics);
        product.put("picUrl", pics.isEmpty() ? "" : pics.getString(0));
        product.put("piStatus", "0");
        product.put("piModtime", Requirements.now());
        return answer(params);
    }

    static Map<String, Object> answer(String params) {
        Map<String, Object> answer = Router.answer(200, "成功", null);
        answer.put("params", params);
        return answer;
    }
}

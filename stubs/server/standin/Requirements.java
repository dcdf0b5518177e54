package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Stand-in server: purchase requirements and the messages (intentions) left about them or products. */
public class Requirements {
    static void install() {
        Router.add("requirement/list", Requirements::list);
        Router.add("requirement/getRequtrementInfo", Requirements::info);
        Router.add("requirement/token/save", Requirements::save);
        Router.add("leave/token/message", Requirements::message);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** One page (pageNum from 1, pageSize) of the list; an empty page past the end. */
    static JSONArray page(JSONArray all, Call call) {
        int size = call.get("pageSize") == null ? 10 : Integer.parseInt(call.get("pageSize"));
        int from = (call.get("pageNum") == null ? 0 : Integer.parseInt(call.get("pageNum")) - 1) * size;
        return new JSONArray(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    /** The newest requirements first, narrowed by the title (riTitle). */
    static Object list(Call call) {
        JSONArray all = new JSONArray();
        for (Object o : Store.list("requirements")) {
            if (!Notices.given(call, "riTitle") || ((JSONObject) o).getString("riTitle").contains(call.get("riTitle"))) {
                all.add(0, o);
            }
        }
        return Router.answer(200, "成功", page(all, call));
    }

    static Object info(Call call) {
        JSONObject requirement = Store.find("requirements", "riId", call.get("id"));
        return requirement == null ? Router.answer(500, "没有这个需求", null) : Router.answer(200, "成功", requirement);
    }

    static Object save(Call call) {
        JSONObject requirement = new JSONObject(true);
        requirement.put("riId", Store.nextId("requirements", "riId"));
        requirement.put("userId", call.user.getString("codeId"));
        for (String key : new String[] {"riTitle", "riContent", "riKeyword", "riPerson", "riCompanyName", "riAddress"}) {
            if (call.get(key) == null || call.get(key).trim().isEmpty()) {
                return Router.answer(500, "需求信息不完整", null);
            }
            requirement.put(key, call.get(key));
        }
        requirement.put("riCretime", now());
        requirement.put("riModtime", requirement.getString("riCretime"));
        Store.list("requirements").add(requirement);
        return Router.answer(200, "发布成功", requirement);
    }

    /** A supply intention (about a requirement) or purchase intention (about a product). */
    static Object message(Call call) {
        if (call.get("lmContent") == null || call.get("lmContent").trim().isEmpty()) {
            return Router.answer(500, "留言内容为空", null);
        }
        JSONObject message = new JSONObject(true);
        message.put("lmId", Store.nextId("messages", "lmId"));
        message.put("userId", call.user.getString("codeId"));
        for (String key : new String[] {"riId", "lmIsType", "lmTitle", "lmContent"}) {
            message.put(key, call.get(key));
        }
        message.put("lmCretime", now());
        Store.list("messages").add(message);
        return Router.answer(200, "发送成功", null);
    }
}

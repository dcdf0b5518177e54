package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Stand-in server: the home tab's ads and the trade previews that the search lists. */
public class Home {
    static void install() {
        Router.add("ad/show", call -> Router.answer(200, "成功", Store.list("ads")));
        Router.add("advanceNotice/getAdvanceNoticeList", Home::advanceNotices);
    }

    /** The previews, narrowed by the title (tnTitle), newest first, paged. */
    static Object advanceNotices(Call call) {
        JSONArray all = new JSONArray();
        for (Object o : Store.list("advanceNotices")) {
            if (!Notices.given(call, "tnTitle") || ((JSONObject) o).getString("tnTitle").contains(call.get("tnTitle"))) {
                all.add(o);
            }
        }
        all.sort((a, b) -> ((JSONObject) b).getString("tnCretime").compareTo(((JSONObject) a).getString("tnCretime")));
        return Router.answer(200, "成功", Requirements.page(all, call));
    }
}

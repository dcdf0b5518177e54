package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Stand-in server: picture upload, the first-level categories and the rule and agreement documents. */
public class Common {
    static void install() {
        Router.add("upload/pic", Common::uploadPic);
        Router.add("category/getFirstList", Common::firstList);
        Router.add("ruleOrAgreement/showDoc", Common::showDoc);
    }

    /** Keeps the file; its name (object.saveUrl) is served from the upload folders. */
    static Object uploadPic(Call call) {
        if (call.file == null) {
            return Router.answer(500, "没有图片", null);
        }
        String name = call.fileName;
        String extension = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String saveUrl = Store.randomHex(8) + extension;
        Store.pictures.put(saveUrl, call.file);
        JSONObject object = new JSONObject();
        object.put("saveUrl", saveUrl);
        return Router.answer(200, "上传成功", object);
    }

    static Object firstList(Call call) {
        JSONArray list = new JSONArray();
        for (Object o : Store.list("categories")) {
            JSONObject category = (JSONObject) o;
            if (category.getIntValue("level") == 1) {
                list.add(category);
            }
        }
        return Router.answer(200, "成功", list);
    }

    static Object showDoc(Call call) {
        JSONObject doc = Store.find("docs", "type", call.get("type"));
        if (doc == null) {
            return "<html><body><p>暂无</p></body></html>";
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + doc.getString("title") + "</title></head><body><h3>"
                + doc.getString("title") + "</h3>" + doc.getString("content") + "</body></html>";
    }
}

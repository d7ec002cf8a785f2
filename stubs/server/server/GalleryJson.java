package server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON API's answers for the media gallery, from the records "gallery" (category,
 * title, path under the HTTP host, type 1 image, 2 video, 3 voice, 4 document),
 * "gallery_like" and "gallery_save" (member, content): category_content lists a category's items
 * after lastId; content_detail, and content_like / content_save (state "1" or "0"), which change the
 * records and answer the item's detail.
 */
final class GalleryJson {
    static final String HOST = "http://127.0.0.1:25002";

    static JSONObject answer(JSONObject request) throws JSONException {
        Records records = AppServer.records;
        String service = request.optString("service");
        String member = request.optString("idMember");
        JSONObject answer = new JSONObject();
        if (service.equals("category_content")) {
            String category = request.optString("category_type");
            int lastId = Integer.parseInt(request.optString("lastId", "0"));
            JSONArray list = new JSONArray();
            for (Map<String, String> item : records.find("gallery", "category", category)) {
                if (Integer.parseInt(item.get("id")) > lastId) {
                    list.put(new JSONObject().put("idtable", item.get("id")).put("title", item.get("title"))
                            .put("url", HOST + item.get("path")).put("type", Integer.parseInt(item.get("type"))));
                }
            }
            return answer.put("service", service).put("category", Integer.parseInt(category))
                    .put("mediaCount", list.length()).put("mediaList", list);
        }
        if (!service.equals("content_detail") && !service.equals("content_like") && !service.equals("content_save")) {
            return null;
        }
        String id = request.optString("idContent");
        Map<String, String> item = records.get("gallery", id);
        if (item == null) {
            return answer.put("service", "msg").put("msg", "\u0627\u06cc\u0646 \u0645\u062d\u062a\u0648\u0627 \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f");
        }
        if (!service.equals("content_detail")) {
            String table = service.equals("content_like") ? "gallery_like" : "gallery_save";
            List<Map<String, String>> mark = records.find(table, "member", member, "content", id);
            boolean on = request.optString("state").equals("1");
            if (on && mark.isEmpty()) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("member", member);
                row.put("content", id);
                records.put(table, records.nextId(table), row);
            } else if (!on && !mark.isEmpty()) {
                records.delete(table, mark.get(0).get("id"));
            }
        }
        return answer.put("service", "content_detail").put("title", item.get("title"))
                .put("likeCount", String.valueOf(records.find("gallery_like", "content", id).size()))
                .put("isSave", records.find("gallery_save", "member", member, "content", id).isEmpty() ? "0" : "1")
                .put("isLike", records.find("gallery_like", "member", member, "content", id).isEmpty() ? "0" : "1");
    }
}

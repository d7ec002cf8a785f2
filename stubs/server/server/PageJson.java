package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON API's answers for ServicePageActivity's page requests, commands and form submissions,
 * computed from the records: the "page" and "element" rows the socket page uses
 * (records/start.txt) and the rows of records/servicepage.txt, whose head describes them.
 * A get_business_info answer is the object ServicePageRenderer reads: title, headerSize, bgColor,
 * btnTextColor, bookmark, idLog, refresh, caching, search, header / tabs / footer (custom-view
 * trees: idtable, type, dir, align, width, height, textColor, textSize, value, idService, onClick,
 * style, itemCount, items), slider {name, width, height, images}, fields [{name, label, type,
 * config, required, value, rule, options [{value, text}]}] and items [{id, title, onClick, delay}].
 */
final class PageJson {
    static final String WWW = "http://127.0.0.1:25002";
    static final String[] ELEMENT_INTS = {"type", "dir", "align", "width", "height"};
    static final String[] ELEMENT_STRINGS = {"textColor", "textSize", "value", "idService", "onClick", "style"};

    static JSONObject answer(JSONObject request) throws JSONException {
        String service = request.optString("service");
        String member = request.optString("idMember");
        String pageId = pageId(request);
        switch (service) {
            case "get_business_info":
                return page(request, pageId);
            case "api_call":
                return apiCall(request);
            case "save_data":
            case "update_data":
            case "send_data":
            case "save_local":
                return save(request, pageId);
            case "remove_data": {
                Map<String, String> record = AppServer.records.get("formdata", request.optString("idLog"));
                if (record == null || !record.get("page").equals(pageId)) {
                    return msg("msg", "اطلاعات پیدا نشد");
                }
                AppServer.records.delete("formdata", request.optString("idLog"));
                return msg(request.has("waiting") ? "msg_back" : "msg", "اطلاعات حذف شد");
            }
            case "set_bookmark": {
                for (Map<String, String> row : AppServer.records.find("bookmark", "member", member, "page", pageId)) {
                    AppServer.records.delete("bookmark", row.get("id"));
                }
                if (request.optBoolean("state")) {
                    AppServer.records.put("bookmark", "i4-" + member + "-" + pageId, map("member", member, "page", pageId));
                }
                return new JSONObject().put("service", "set_bookmark").put("state", request.optBoolean("state"));
            }
            case "send_info":
                add("inforequest", request, pageId, "param1");
                return msg("msg", "درخواست " + request.optString("param1") + " ثبت شد");
            case "direction":
                add("direction", request, pageId, "idPath");
                return new JSONObject().put("service", "direction").put("idPath", request.optString("idPath"));
            case "run_service":
                add("run", request, pageId, "serviceId");
                return msg("msg", "سرویس " + request.optString("serviceId") + ": " + values(request, pageId).size() + " مقدار دریافت شد");
            case "refresh_data":
                return refresh(request, pageId);
            case "download":
                return download(request);
            case "register_user":
                return register(request);
            default:
                if (!request.has("idService") || AppServer.records.get("page", pageId) == null) {
                    return null;
                }
                // Any other page command: it marks the open record with its name.
                Map<String, String> record = AppServer.records.get("formdata", request.optString("idLog"));
                if (record != null) {
                    record.put("state", service);
                    AppServer.records.put("formdata", request.optString("idLog"), record);
                }
                return msg("msg", service + " انجام شد");
        }
    }

    /** b<business> for service "0" (or none), s<service>, s-1, and menu:<item> for a drawer page ("-2"). */
    static String pageId(JSONObject request) {
        String service = request.optString("idService");
        if (service.equals("-2")) {
            String extra = request.optString("extraData");
            return "menu:" + extra.substring(extra.lastIndexOf('/') + 1);
        }
        return service.equals("0") || service.isEmpty() ? "b" + request.optString("idBusiness") : "s" + service;
    }

    static JSONObject msg(String service, String text) throws JSONException {
        return new JSONObject().put("service", service).put("msg", text);
    }

    static Map<String, String> map(String... keyValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static JSONObject page(JSONObject request, String pageId) throws JSONException {
        Records records = AppServer.records;
        Map<String, String> page = records.get("page", pageId);
        if (page == null) {
            return msg("msg", "صفحه پیدا نشد");
        }
        if (page.containsKey("http_status")) {
            return new JSONObject().put("httpStatus", Integer.parseInt(page.get("http_status")));
        }
        String member = request.optString("idMember");
        JSONObject answer = new JSONObject().put("service", "get_business_info").put("title", page.getOrDefault("title", ""));
        answer.put("headerSize", Integer.parseInt(page.getOrDefault("header_size", "0")));
        if (page.containsKey("bg_color")) answer.put("bgColor", page.get("bg_color"));
        String buttonText = page.getOrDefault("btn_text_color", page.get("color5"));
        if (buttonText != null) answer.put("btnTextColor", buttonText);
        answer.put("bookmark", records.find("bookmark", "member", member, "page", pageId).isEmpty() ? "0" : "1");
        answer.put("refresh", page.getOrDefault("refresh", "0")).put("caching", page.getOrDefault("caching", "0"));
        answer.put("search", page.getOrDefault("search", "0").equals("1"));
        for (String part : new String[] {"header", "tabs", "footer"}) {
            JSONObject tree = tree(pageId, part);
            if (tree != null) answer.put(part, tree);
        }
        if (page.containsKey("slider")) {
            String[] s = page.get("slider").split(";");
            JSONArray images = new JSONArray();
            for (String path : s[3].split(",")) images.put(WWW + path);
            answer.put("slider", new JSONObject().put("name", s[0]).put("width", Integer.parseInt(s[1]))
                    .put("height", Integer.parseInt(s[2])).put("images", images));
        }
        // a saved record of this page fills its fields
        Map<String, String> record = records.get("formdata", request.optString("idLog"));
        if (record != null && !record.get("page").equals(pageId)) record = null;
        if (record != null) answer.put("idLog", request.optString("idLog"));
        JSONArray fields = new JSONArray();
        for (Map<String, String> f : records.find("field", "page", pageId)) {
            JSONObject field = new JSONObject().put("name", f.get("name")).put("label", f.get("label"))
                    .put("type", Integer.parseInt(f.get("type"))).put("config", f.get("config"))
                    .put("required", f.get("required").equals("1")).put("rule", f.get("rule"))
                    .put("value", record != null ? record.getOrDefault(f.get("name"), "") : f.get("value"));
            Map<String, String> level = records.get("level", field.getString("value"));
            if (f.get("config").contains("multi_level") && level != null) field.put("value", field.getString("value") + ":" + level.get("label"));
            JSONArray options = new JSONArray();
            for (String[] o : options(f)) options.put(new JSONObject().put("value", o[0]).put("text", o[1]));
            if (options.length() > 0) field.put("options", options);
            fields.put(field);
        }
        answer.put("fields", fields);
        JSONArray items = new JSONArray();
        for (Map<String, String> i : records.find("item", "page", pageId)) {
            JSONObject item = new JSONObject().put("id", String.valueOf(items.length() + 1)).put("title", i.get("title")).put("onClick", i.get("onClick"));
            if (i.containsKey("delay")) item.put("delay", Integer.parseInt(i.get("delay")));
            items.put(item);
        }
        // list=own[:page]: the member's saved records, each opening its record on its page
        String list = page.getOrDefault("list", "");
        if (list.startsWith("own")) {
            String listed = list.contains(":") ? list.substring(list.indexOf(':') + 1) : pageId;
            recordItems(items, records.find("formdata", "page", listed, "member", member), listed.equals(pageId) ? null : listed);
        }
        return answer.put("items", items);
    }

    /** Items opening each record: I<log> on the same page, I:<log>;S:<service> on another. */
    static void recordItems(JSONArray items, List<Map<String, String>> rows, String otherPage) throws JSONException {
        for (Map<String, String> row : rows) {
            String onClick = otherPage == null ? "I" + row.get("id") : "I:" + row.get("id") + ";S:" + otherPage.substring(1);
            items.put(new JSONObject().put("id", String.valueOf(items.length() + 1)).put("title", summary(row)).put("onClick", onClick));
        }
    }

    /** A record's title: the values of its page's first two fields. */
    static String summary(Map<String, String> row) {
        List<Map<String, String>> fields = AppServer.records.find("field", "page", row.get("page"));
        StringBuilder title = new StringBuilder();
        for (int i = 0; i < 2 && i < fields.size(); i++) {
            title.append(i > 0 ? " - " : "").append(row.getOrDefault(fields.get(i).get("name"), ""));
        }
        return title.toString();
    }

    static List<String[]> options(Map<String, String> field) {
        List<String[]> options = new ArrayList<>();
        for (String o : field.getOrDefault("options", "").split("\\|")) {
            if (o.contains(":")) options.add(o.split(":", 2));
        }
        return options;
    }

    /** The page's root elements of one part (header, tabs, footer) as one custom-view tree. */
    static JSONObject tree(String pageId, String part) throws JSONException {
        List<Map<String, String>> roots = new ArrayList<>();
        for (Map<String, String> e : AppServer.records.find("element", "page", pageId, "parent", "0")) {
            if (e.getOrDefault("part", "header").equals(part)) roots.add(e);
        }
        if (roots.isEmpty()) return null;
        if (roots.size() == 1) return element(roots.get(0), pageId);
        JSONObject box = element(map("idtable", part, "type", "1", "dir", "1", "align", "2", "width", "720", "height", "-2",
                "textColor", "#000000", "textSize", "14", "value", "", "idService", "0", "onClick", "", "style", "0", "id", ""), pageId);
        JSONArray items = new JSONArray();
        for (Map<String, String> root : roots) items.put(element(root, pageId));
        return box.put("itemCount", items.length()).put("items", items);
    }

    static JSONObject element(Map<String, String> e, String pageId) throws JSONException {
        JSONObject item = new JSONObject();
        // addCustomView reads idtable as a number: the digits of the socket page's idtable ("c1" is 1)
        String digits = e.get("idtable").replaceAll("\\D", "");
        item.put("idtable", digits.isEmpty() ? 0 : Integer.parseInt(digits));
        for (String key : ELEMENT_INTS) item.put(key, Integer.parseInt(e.get(key)));
        for (String key : ELEMENT_STRINGS) item.put(key, e.getOrDefault(key, ""));
        JSONArray items = new JSONArray();
        if (e.get("type").equals("1") && !e.get("id").isEmpty()) {
            for (Map<String, String> child : AppServer.records.find("element", "page", pageId, "parent", e.get("id"))) {
                items.put(element(child, pageId));
            }
        }
        return item.put("itemCount", items.length()).put("items", items);
    }

    /** The page's field values in a request: choices as comma lists of the checked options' values. */
    static Map<String, String> values(JSONObject request, String pageId) {
        Map<String, String> values = new LinkedHashMap<>();
        for (Map<String, String> f : AppServer.records.find("field", "page", pageId)) {
            String name = f.get("name");
            if (f.get("type").equals("4") && (f.get("config").contains("multi_select") || f.get("config").contains("single_select"))) {
                StringBuilder checked = new StringBuilder();
                for (int n = 1; n < 100; n++) {
                    if (request.has(name + "_chbx" + n)) checked.append(checked.length() > 0 ? "," : "").append(request.optString(name + "_chbx" + n));
                }
                if (checked.length() > 0) values.put(name, checked.toString());
            } else if (request.has(name) && !f.get("type").equals("0")) {
                values.put(name, request.optString(name));
            }
        }
        return values;
    }

    /** save_data, update_data, send_data, save_local: checks the required fields, then adds or updates the record. */
    static JSONObject save(JSONObject request, String pageId) throws JSONException {
        Map<String, String> values = values(request, pageId);
        for (Map<String, String> f : AppServer.records.find("field", "page", pageId)) {
            if (f.get("required").equals("1") && f.get("rule").isEmpty() && !f.get("type").equals("0")
                    && values.getOrDefault(f.get("name"), "").isEmpty()) {
                return msg("msg", "اشکال در مقدار فیلد: " + f.get("label"));
            }
        }
        String id = request.optString("idLog");
        Map<String, String> record = AppServer.records.get("formdata", id);
        if (record == null || !record.get("page").equals(pageId)) {
            id = String.valueOf(Math.max(101, Integer.parseInt(AppServer.records.nextId("formdata"))));
            record = map("page", pageId, "member", request.optString("idMember"));
        }
        record.putAll(values);
        AppServer.records.put("formdata", id, record);
        return msg("msg", "اطلاعات با شماره " + id + " ذخیره شد");
    }

    /** A request row of table: the member, the page, the key's value and the field values. */
    static void add(String table, JSONObject request, String pageId, String key) {
        Map<String, String> row = map("page", pageId, "member", request.optString("idMember"), key, request.optString(key));
        row.putAll(values(request, pageId));
        AppServer.records.put(table, "i4-" + table + (AppServer.records.find(table).size() + 1), row);
    }

    /**
     * refresh(field): the latest record of the page (the member's own unless other_member) whose
     * field has the value; refresh(): whose fields have all the sent values. Its values by the tag
     * of each view: text as is, a date as year/mon/day boxes, a spinner as its position, boxes "1"/"0".
     */
    static JSONObject refresh(JSONObject request, String pageId) throws JSONException {
        Map<String, String> match = new LinkedHashMap<>();
        if (request.has("field_id")) match.put(request.optString("field_id"), request.optString("field_value"));
        else for (Map.Entry<String, String> e : values(request, pageId).entrySet()) if (!e.getValue().isEmpty()) match.put(e.getKey(), e.getValue());
        Map<String, String> found = null;
        for (Map<String, String> row : AppServer.records.find("formdata", "page", pageId)) {
            boolean ok = request.has("other_member") || row.get("member").equals(request.optString("idMember"));
            for (Map.Entry<String, String> m : match.entrySet()) ok &= m.getValue().equals(row.get(m.getKey()));
            if (ok) found = row;
        }
        JSONArray values = new JSONArray();
        if (found != null) {
            values.put(new JSONObject().put("idlog", found.get("id")));
            for (Map<String, String> f : AppServer.records.find("field", "page", pageId)) {
                String name = f.get("name"), value = found.getOrDefault(name, ""), type = f.get("type");
                if (type.equals("5")) {
                    String[] d = value.split("/");
                    for (int i = 0; i < 3 && d.length == 3; i++) values.put(new JSONObject().put(name + new String[] {"year", "mon", "day"}[i], d[i]));
                } else if (type.equals("4") && f.get("config").contains("multi_select")) {
                    List<String[]> options = options(f);
                    for (int i = 0; i < options.size(); i++) {
                        values.put(new JSONObject().put(name + "_chbx" + (i + 1), ("," + value + ",").contains("," + options.get(i)[0] + ",") ? "1" : "0"));
                    }
                } else if (type.equals("4") && !f.get("config").contains("single_select")) {
                    List<String[]> options = options(f);
                    for (int i = 0; i < options.size(); i++) if (options.get(i)[0].equals(value)) values.put(new JSONObject().put(name, String.valueOf(i + 1)));
                } else if (type.equals("1") || type.equals("7") || type.equals("9")) {
                    values.put(new JSONObject().put(name, type.equals("7") && value.isEmpty() ? "0" : value));
                }
            }
        }
        return new JSONObject().put("service", "refresh_data").put("valueCount", values.length()).put("values", values);
    }

    /** download(): every page with caching=1, each as the file the app reads it from. */
    static JSONObject download(JSONObject request) throws JSONException {
        JSONArray services = new JSONArray();
        for (Map<String, String> page : AppServer.records.find("page", "caching", "1")) {
            JSONObject one = page(request, page.get("id")).put("file", page.get("id") + ".bin");
            services.put(one);
        }
        return new JSONObject().put("service", "get_dnservices").put("clearCache", "false")
                .put("serviceCount", services.length()).put("services", services);
    }

    /** register_user(): a new member with the form's mobile, userid and password, or the refusal. */
    static JSONObject register(JSONObject request) throws JSONException {
        String userid = request.optString("userid");
        if (!AppServer.records.find("member", "userid", userid).isEmpty()) {
            return new JSONObject().put("service", "registerUser").put("status", "01").put("msg", "این نام کاربری قبلا ثبت شده است");
        }
        String id = AppServer.records.nextId("member");
        AppServer.records.put("member", id, map("userid", userid, "password", request.optString("password"),
                "mobile", request.optString("mobile"), "business", request.optString("idBusiness")));
        return new JSONObject().put("service", "registerUser").put("status", "00").put("idMember", id)
                .put("idBusiness", request.optString("idBusiness"));
    }

    /** api_call(new_page,<method>,p1,...): the method's records whose match field equals p1, as items. */
    static JSONObject apiCall(JSONObject request) throws JSONException {
        Map<String, String> api = AppServer.records.get("api", request.optString("api_method"));
        if (api == null) {
            return msg("msg", "وب سرویس پیدا نشد");
        }
        String param = request.optString("api_param1");
        List<Map<String, String>> rows = api.get("match").isEmpty()
                ? AppServer.records.find("formdata", "page", api.get("page"), "member", request.optString("idMember"))
                : AppServer.records.find("formdata", "page", api.get("page"), api.get("match"), param);
        JSONObject answer = new JSONObject().put("service", "get_business_info").put("title", (api.get("title") + " " + param).trim());
        JSONArray items = new JSONArray();
        recordItems(items, rows, api.get("page"));
        JSONArray fields = new JSONArray();
        if (rows.isEmpty()) fields.put(new JSONObject().put("name", "none").put("label", "موردی پیدا نشد").put("type", 20));
        return answer.put("fields", fields).put("items", items);
    }
}

package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.AppServer.Answer;

/**
 * Stand-in for the server's answers to the platform screens for businesses, merchants, parameters,
 * APIs and uploads. Each definition is a row of records (business, business_folder,
 * business_service, merchant, param, api, video, image) kept under the request's own key names;
 * get_*_list and get_*_data are computed from them, add_* stores a new row or replaces the row of
 * the id the request names, delete_* removes it, set_selected_service stores a business's services.
 */
final class BusinessAnswers {
    /** get_<kind>_data's strings after the answer name, in the order each def screen reads them. */
    private static final Map<String, String[]> DATA = new LinkedHashMap<>();
    /** The request key that names the edited row of add_<kind> (empty for a new row). */
    private static final Map<String, String> ID_KEY = new LinkedHashMap<>();
    /** get_<kind>_list's row: the name and the status field after the id (null: no status). */
    private static final Map<String, String[]> LIST = new LinkedHashMap<>();

    static {
        DATA.put("business", new String[] {"id", "business_title", "idfolder", "action_subject", "business_desc",
                "action_domain", "owner_mobile", "delivery_state", "delivery_cost", "service_code", "splash_scode",
                "reg_idservice", "ui_ver", "title_height", "title_row", "bg_color", "service_title_color",
                "title_field_color", "field_name_color", "icon_text_color", "btn_text_color", "list_text_color",
                "edit_text_color", "hint_text_color", "action_state"});
        DATA.put("merchant", new String[] {"id", "merchant_name", "merchant_title", "idbusiness", "idinfo",
                "discount_pay", "discount", "installment_pay", "credit_pay", "qrcode", "iban", "category", "job_desc",
                "phone", "mobile", "city", "address", "state"});
        DATA.put("param", new String[] {"param_title", "param_id", "param_value"});
        DATA.put("api", new String[] {"api_title", "api_id", "idbusiness", "api_extra", "method_type", "api_type",
                "url", "port", "header", "action", "params", "data_tag", "id_items", "api_state"});
        DATA.put("video", new String[] {"caption", "url"});
        DATA.put("image", new String[] {"caption", "url"});
        ID_KEY.put("business", "idbusiness");
        ID_KEY.put("merchant", "idmerchant");
        ID_KEY.put("param", "idtable");
        ID_KEY.put("api", "idapi");
        ID_KEY.put("video", "idtable");
        ID_KEY.put("image", "idtable");
        LIST.put("business", new String[] {"business_title", "action_state"});
        LIST.put("merchant", new String[] {"merchant_title", "state"});
        LIST.put("param", new String[] {"param_title", null});
        LIST.put("api", new String[] {"api_title", "api_state"});
        LIST.put("video", new String[] {"caption", "url"});
        LIST.put("image", new String[] {"caption", "url"});
    }

    static List<byte[]> answer(String command, Map<String, String> request) {
        Records records = AppServer.records;
        String member = request.getOrDefault("idmember", "");
        if (command.equals("get_selected_service")) {
            Map<String, String> business = records.get("business", request.getOrDefault("idbusiness", ""));
            List<String> chosen = Arrays.asList((business == null ? "" : business.getOrDefault("services", "")).split(","));
            List<Map<String, String>> services = records.find("business_service", "idmember", member);
            Answer answer = new Answer(command).count(services.size());
            for (Map<String, String> service : services) {
                answer.put(service.get("id")).put(service.get("title")).put(chosen.contains(service.get("id")) ? "1" : "0");
            }
            return List.of(answer.bytes());
        }
        if (command.equals("set_selected_service")) {
            // The checked services follow as "0", tag, "1", tag ...
            Map<String, String> business = records.get("business", request.getOrDefault("idbusiness", ""));
            if (business != null) {
                List<String> chosen = new ArrayList<>();
                for (int i = 0; request.containsKey(String.valueOf(i)); i++) {
                    chosen.add(request.get(String.valueOf(i)));
                }
                Map<String, String> row = new LinkedHashMap<>(business);
                row.put("services", String.join(",", chosen));
                records.put("business", request.get("idbusiness"), row);
            }
            return List.of();
        }
        int underscore = command.indexOf('_');
        String verb = underscore < 0 ? command : command.substring(0, underscore);
        String kind = command.substring(underscore + 1).replaceAll("_list$|_data$", "");
        if (!DATA.containsKey(kind) || !command.matches("(get_[a-z]+_(list|data))|((add|delete)_[a-z]+)")) {
            return null;
        }
        if (command.endsWith("_list")) {
            List<Map<String, String>> rows = records.find(kind, "idmember", member);
            String[] fields = LIST.get(kind);
            Answer answer = new Answer(command).count(rows.size());
            for (Map<String, String> row : rows) {
                answer.put(row.get("id")).put(row.getOrDefault(fields[0], ""));
                if (fields[1] != null) {
                    answer.put(row.getOrDefault(fields[1], ""));
                }
            }
            if (kind.equals("business")) {
                // The folders the business form offers, as a count in text and (id, title) pairs.
                List<Map<String, String>> folders = records.find("business_folder", "idmember", member);
                answer.put(String.valueOf(folders.size()));
                for (Map<String, String> folder : folders) {
                    answer.put(folder.get("id")).put(folder.get("title"));
                }
            }
            return List.of(answer.bytes());
        }
        if (command.endsWith("_data")) {
            String id = request.getOrDefault("idtable", "");
            Map<String, String> row = records.get(kind, id);
            if (row == null) {
                return List.of(new Answer("msg").put("\u0645\u0648\u0631\u062f\u06cc \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f").bytes());
            }
            Answer answer = new Answer(command);
            for (String field : DATA.get(kind)) {
                answer.put(field.equals("id") ? id : row.getOrDefault(field, ""));
            }
            return List.of(answer.bytes());
        }
        if (verb.equals("delete")) {
            records.delete(kind, request.getOrDefault("idtable", ""));
            return List.of();
        }
        // add_<kind>: a new row when the id is empty, else the named row's new values.
        String id = request.getOrDefault(ID_KEY.get(kind), "");
        Map<String, String> row = new LinkedHashMap<>(request);
        row.remove("");
        row.remove(ID_KEY.get(kind));
        if (id.isEmpty()) {
            id = records.nextId(kind);
        } else {
            Map<String, String> old = records.get(kind, id);
            if (old == null) {
                return List.of(new Answer("msg").put("\u0645\u0648\u0631\u062f\u06cc \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f").bytes());
            }
            Map<String, String> changed = new LinkedHashMap<>(old);
            changed.putAll(row);
            row = changed;
        }
        records.put(kind, id, row);
        return List.of();
    }
}

package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.AppServer.Answer;

/**
 * Stand-in for the server's answers to the platform screens for services, fields, folders, lists,
 * list items and frames, computed from the records of stubs/server/records/service.txt:
 * svc_folder (type 1 services, 2 lists, 3 frames), svc_service, svc_field, svc_list, svc_item,
 * svc_frame and svc_node, each kept under the key names the app's requests use. get_* answers are
 * read from them; add_* stores a new row (empty or "0" id) or replaces the named row, copy_* copies a
 * service's fields or a list's items onto another, delete_* removes a row with what hangs from it.
 * The app reads no answer to add_, copy_ and delete_, so none is sent.
 */
final class ServiceAnswers {
    /** The strings of get_service_data, get_list_data, get_field_data and get_item_data, in read order. */
    private static final String[] SERVICE = {"service_title", "service_id", "idfolder", "caching", "service_extra",
            "get_data", "service_type", "download", "period_dur", "period_cnt", "title_height", "title_row",
            "title_color", "send_msg", "service_state", "disp_type"};
    private static final String[] LIST = {"list_title", "list_id", "idfolder", "list_extra", "list_code",
            "disp_type", "width", "height", "list_state"};
    private static final String[] FIELD_HEAD = {"index", "field_title", "field_id", "field_type"};
    private static final String[] FIELD_TAIL = {"onclick", "visibility", "extra_data", "default_value", "mandetory",
            "min_len", "max_len", "min_val", "max_val", "hint", "field_state"};
    private static final String[] ITEM_HEAD = {"index", "item_title", "item_id", "item_extra"};
    private static final String[] ITEM_TAIL = {"onclick", "orderable", "balance", "max_order", "price", "discount",
            "alignment", "position", "width", "height", "item_state"};
    private static final String[] NODE = {"order", "type", "dir", "align", "width", "height", "text_color",
            "text_size", "value", "unused", "idservice", "onclick", "subnode_cnt"};
    /** The request keys that are addresses, not stored values. */
    private static final List<String> NOT_STORED = List.of("", "idtable", "idmember", "app_id", "idframe", "idparent");

    static List<byte[]> answer(String command, Map<String, String> request) {
        Records records = AppServer.records;
        String member = request.getOrDefault("idmember", "");
        String id = request.getOrDefault("idtable", "");
        List<byte[]> packets = new ArrayList<>();
        switch (command) {
            case "get_service_list":
            case "get_list_list":
            case "get_frame_list": {
                String table = command.equals("get_service_list") ? "svc_service" : command.equals("get_list_list") ? "svc_list" : "svc_frame";
                String state = command.equals("get_service_list") ? "service_state" : "list_state";
                Answer answer = new Answer(command);
                if (request.containsKey("idfolder")) {
                    // FolderOptionsActivity: the folder's services, lists or frames (tag, title, state).
                    List<Map<String, String>> rows = records.find(table, "idmember", member, "idfolder", request.get("idfolder"));
                    answer.count(rows.size());
                    for (Map<String, String> row : rows) {
                        answer.put(row.get("id")).put(title(row)).put(row.getOrDefault(state, "0"));
                    }
                } else {
                    // The list screens: the member's folders of this kind, then (but for frames) the rows
                    // outside any folder, then the folders of the other kind that the editors pick from.
                    String type = command.equals("get_service_list") ? "1" : command.equals("get_list_list") ? "2" : "3";
                    List<Map<String, String>> folders = records.find("svc_folder", "idmember", member, "folder_type", type);
                    answer.count(folders.size());
                    for (Map<String, String> folder : folders) {
                        answer.put(folder.get("id")).put(folder.get("folder_title"));
                    }
                    if (!type.equals("3")) {
                        List<Map<String, String>> rows = records.find(table, "idmember", member, "idfolder", "0");
                        answer.count(rows.size());
                        for (Map<String, String> row : rows) {
                            answer.put(row.get("id")).put(title(row)).put(row.getOrDefault(state, "0"));
                        }
                        List<Map<String, String>> others = records.find("svc_folder", "idmember", member,
                                "folder_type", type.equals("1") ? "2" : "1");
                        answer.put(String.valueOf(others.size()));
                        for (Map<String, String> folder : others) {
                            answer.put(folder.get("id")).put(folder.get("folder_title"));
                        }
                    }
                }
                packets.add(answer.bytes());
                break;
            }
            case "get_service_data":
                packets.add(fields(new Answer(command), records.get("svc_service", id), SERVICE).bytes());
                break;
            case "get_list_data":
                packets.add(fields(new Answer(command), records.get("svc_list", id), LIST).bytes());
                break;
            case "get_folder_data": {
                Map<String, String> folder = records.get("svc_folder", id);
                packets.add(fields(new Answer(command), folder, "folder_title", "folder_state").bytes());
                break;
            }
            case "get_field_list": {
                List<Map<String, String>> fields = ordered("svc_field", "idservice", request.getOrDefault("idservice", ""));
                Answer answer = new Answer(command).count(fields.size());
                for (Map<String, String> field : fields) {
                    answer.put(field.get("id")).put(field.get("field_title")).put(field.getOrDefault("field_state", "0"));
                }
                packets.add(answer.bytes());
                break;
            }
            case "get_item_list": {
                String list = request.getOrDefault("idlist", "");
                List<Map<String, String>> items = ordered("svc_item", "idlist", list);
                // The list id as one (signed) byte: ListItemDefActivity shows the layout fields for list 7.
                Answer answer = new Answer(command).count(number(list) & 0xFF).count(items.size());
                for (Map<String, String> item : items) {
                    answer.put(item.get("id")).put(item.get("item_title")).put(item.getOrDefault("item_state", "0"));
                }
                packets.add(answer.bytes());
                break;
            }
            case "get_field_data":
            case "get_item_data": {
                // The row's strings with the folder of the list (field) or service (item) it picks in the
                // fifth place, then that list or service and the others of its folder to pick from.
                boolean field = command.equals("get_field_data");
                Map<String, String> row = records.get(field ? "svc_field" : "svc_item", id);
                String pick = row == null ? "-1" : row.getOrDefault(field ? "parent" : "service_code", "-1");
                Map<String, String> picked = records.get(field ? "svc_list" : "svc_service", pick);
                String folder = picked == null ? "-1" : picked.getOrDefault("idfolder", "0");
                Answer answer = fields(new Answer(command), row, field ? FIELD_HEAD : ITEM_HEAD).put(folder);
                fields(answer, row, field ? FIELD_TAIL : ITEM_TAIL);
                if (picked != null) {
                    List<Map<String, String>> choices = records.find(field ? "svc_list" : "svc_service", "idfolder", folder);
                    answer.put(pick).put(String.valueOf(choices.size()));
                    for (Map<String, String> choice : choices) {
                        answer.put(choice.get("id")).put(title(choice));
                    }
                }
                packets.add(answer.bytes());
                break;
            }
            case "get_list_folders":
            case "get_service_folders": {
                // The lists (FieldDefActivity) or services (ListItemDefActivity) of a folder.
                List<Map<String, String>> rows = records.find(command.equals("get_list_folders") ? "svc_list" : "svc_service",
                        "idfolder", request.getOrDefault("idfolder", ""));
                Answer answer = new Answer(command).put(String.valueOf(rows.size()));
                for (Map<String, String> row : rows) {
                    answer.put(row.get("id")).put(title(row));
                }
                packets.add(answer.bytes());
                break;
            }
            case "get_frame_data": {
                Map<String, String> frame = records.get("svc_frame", id);
                Answer answer = fields(new Answer(command), frame, "frame_title", "idfolder");
                List<Map<String, String>> nodes = new ArrayList<>();
                subtree(id, "0", nodes);
                answer.count(nodes.size());
                for (Map<String, String> node : nodes) {
                    answer.put(node.get("id")).put(node.get("idparent"));
                    fields(answer, node, NODE);
                }
                packets.add(answer.bytes());
                break;
            }
            case "add_service":
                store("svc_service", id, request);
                break;
            case "add_list":
                store("svc_list", id, request);
                break;
            case "add_folder":
                store("svc_folder", id, request);
                break;
            case "add_frame":
                store("svc_frame", id, request);
                break;
            case "add_field":
                place("svc_field", "idservice", store("svc_field", id, request), request.getOrDefault("index", "1"));
                break;
            case "add_item":
                // DrawerActivity's add_item sends no index: its item goes last.
                place("svc_item", "idlist", store("svc_item", id.equals("0") ? "" : id, request), request.getOrDefault("index", "128"));
                break;
            case "add_frame_node": {
                Map<String, String> node = records.get("svc_node", id);
                String nodeId = store("svc_node", node == null ? "" : id, request);
                Map<String, String> stored = records.get("svc_node", nodeId);
                stored.put("idframe", request.getOrDefault("idframe", ""));
                stored.put("idparent", node == null ? request.getOrDefault("idparent", "0") : node.get("idparent"));
                records.put("svc_node", nodeId, stored);
                children(stored.get("idframe"), nodeId, number(request.getOrDefault("subnode_cnt", "0")));
                break;
            }
            case "copy_service":
                copy("svc_service", "svc_field", "idservice", request.get("src_service"), request.get("dst_service"), member);
                break;
            case "copy_list":
                copy("svc_list", "svc_item", "idlist", request.get("src_list"), request.get("dst_list"), member);
                break;
            case "delete_service":
                deleteUnder("svc_field", "idservice", id);
                records.delete("svc_service", id);
                break;
            case "delete_list":
                deleteUnder("svc_item", "idlist", id);
                records.delete("svc_list", id);
                break;
            case "delete_frame":
                deleteUnder("svc_node", "idframe", id);
                records.delete("svc_frame", id);
                break;
            case "delete_frame_node":
                deleteNode(id);
                break;
            case "delete_field": {
                Map<String, String> fieldRow = records.get("svc_field", id);
                records.delete("svc_field", id);
                if (fieldRow != null) {
                    place("svc_field", "idservice", null, fieldRow.get("idservice"));
                }
                break;
            }
            case "delete_item": {
                Map<String, String> itemRow = records.get("svc_item", id);
                records.delete("svc_item", id);
                if (itemRow != null) {
                    place("svc_item", "idlist", null, itemRow.get("idlist"));
                }
                break;
            }
            case "delete_folder": {
                // What the folder held moves out of it, to the top of its list screen.
                String folder = request.getOrDefault("idfolder", "");
                for (String table : new String[] {"svc_service", "svc_list", "svc_frame"}) {
                    for (Map<String, String> row : records.find(table, "idfolder", folder)) {
                        String rowId = row.remove("id");
                        row.put("idfolder", "0");
                        records.put(table, rowId, row);
                    }
                }
                records.delete("svc_folder", folder);
                break;
            }
            default:
                return null;
        }
        return packets;
    }

    private static String title(Map<String, String> row) {
        for (String key : new String[] {"service_title", "list_title", "frame_title", "folder_title"}) {
            if (row.containsKey(key)) {
                return row.get(key);
            }
        }
        return "";
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Puts the row's values of keys in order ("" for a missing row or value). */
    private static Answer fields(Answer answer, Map<String, String> row, String... keys) {
        for (String key : keys) {
            answer.put(row == null ? "" : row.getOrDefault(key, ""));
        }
        return answer;
    }

    /** Stores the request's values as a new row (id empty) or over the row id; returns the row's id. */
    private static String store(String table, String id, Map<String, String> request) {
        Records records = AppServer.records;
        Map<String, String> row = id.isEmpty() ? null : records.get(table, id);
        if (row == null) {
            row = new LinkedHashMap<>();
            id = id.isEmpty() ? records.nextId(table) : id;
            row.put("idmember", request.getOrDefault("idmember", ""));
        }
        for (Map.Entry<String, String> value : request.entrySet()) {
            if (!NOT_STORED.contains(value.getKey())) {
                row.put(value.getKey(), value.getValue());
            }
        }
        records.put(table, id, row);
        return id;
    }

    /** The rows of a parent in their index order. */
    private static List<Map<String, String>> ordered(String table, String parentKey, String parent) {
        List<Map<String, String>> rows = AppServer.records.find(table, parentKey, parent);
        rows.sort(Comparator.comparingInt(row -> number(row.getOrDefault("index", "0"))));
        return rows;
    }

    /**
     * Puts the row id (null: none) at the 1-based index among its parent's rows and numbers them all
     * again 1, 2, ..., so a row moved or added in the middle shifts the ones after it.
     */
    private static void place(String table, String parentKey, String id, String parentOrIndex) {
        Records records = AppServer.records;
        String parent = id == null ? parentOrIndex : records.get(table, id).get(parentKey);
        List<Map<String, String>> rows = ordered(table, parentKey, parent);
        if (id != null) {
            Map<String, String> moved = null;
            for (Map<String, String> row : rows) {
                if (row.get("id").equals(id)) {
                    moved = row;
                }
            }
            rows.remove(moved);
            rows.add(Math.max(0, Math.min(rows.size(), number(parentOrIndex) - 1)), moved);
        }
        for (int i = 0; i < rows.size(); i++) {
            Map<String, String> row = rows.get(i);
            String rowId = row.remove("id");
            row.put("index", String.valueOf(i + 1));
            records.put(table, rowId, row);
        }
    }

    /** The frame's nodes under parent, each followed by its own subtree, in their order. */
    private static void subtree(String frame, String parent, List<Map<String, String>> into) {
        List<Map<String, String>> nodes = AppServer.records.find("svc_node", "idframe", frame, "idparent", parent);
        nodes.sort(Comparator.comparingInt(node -> number(node.getOrDefault("order", "0"))));
        for (Map<String, String> node : nodes) {
            into.add(node);
            subtree(frame, node.get("id"), into);
        }
    }

    /** Gives a node count children: new Box nodes are added after the last, the last ones dropped. */
    private static void children(String frame, String parent, int count) {
        Records records = AppServer.records;
        List<Map<String, String>> nodes = records.find("svc_node", "idframe", frame, "idparent", parent);
        nodes.sort(Comparator.comparingInt(node -> number(node.getOrDefault("order", "0"))));
        for (int i = nodes.size(); i < count; i++) {
            Map<String, String> node = new LinkedHashMap<>();
            node.put("idframe", frame);
            node.put("idparent", parent);
            String[] values = {String.valueOf(i + 1), "1", "1", "1", "650", "180", "#000000", "14", "", "", "", "", "0"};
            for (int k = 0; k < NODE.length; k++) {
                node.put(NODE[k], values[k]);
            }
            records.put("svc_node", records.nextId("svc_node"), node);
        }
        for (int i = Math.max(count, 0); i < nodes.size(); i++) {
            deleteNode(nodes.get(i).get("id"));
        }
    }

    private static void deleteNode(String id) {
        for (Map<String, String> child : AppServer.records.find("svc_node", "idparent", id)) {
            deleteNode(child.get("id"));
        }
        AppServer.records.delete("svc_node", id);
    }

    private static void deleteUnder(String table, String parentKey, String parent) {
        for (Map<String, String> row : AppServer.records.find(table, parentKey, parent)) {
            AppServer.records.delete(table, row.get("id"));
        }
    }

    /**
     * Copies src's fields (or items) onto dst in place of dst's own; a dst that does not exist yet
     * becomes a copy of src under that id, owned by the member.
     */
    private static void copy(String table, String childTable, String parentKey, String src, String dst, String member) {
        Records records = AppServer.records;
        Map<String, String> source = src == null ? null : records.get(table, src);
        if (source == null || dst == null || dst.isEmpty() || dst.equals(src)) {
            return;
        }
        if (records.get(table, dst) == null) {
            Map<String, String> copy = new LinkedHashMap<>(source);
            copy.put("idmember", member);
            records.put(table, dst, copy);
        }
        deleteUnder(childTable, parentKey, dst);
        for (Map<String, String> child : ordered(childTable, parentKey, src)) {
            child.remove("id");
            child.put(parentKey, dst);
            records.put(childTable, records.nextId(childTable), child);
        }
    }
}

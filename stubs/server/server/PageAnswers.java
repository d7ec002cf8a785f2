package server;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.AppServer.Answer;

/**
 * Stand-in for the server's answers to DrawerActivity's commands, answers and drawer items,
 * computed from AppServer.records (seeded by records/page.txt) and the request's values.
 * Api pages ("api_call", api_method m) are the records' page "api:m" in get_business_info's
 * layout. A page's forms are kept in table "pagedata" (id "i3-" + number, the number being the
 * log id the app keeps): save_data, send_data, save_local (final_save) add one, update_data changes
 * it, remove_data deletes it, and refresh_data, get_data, get_list, execute and the page's
 * sub-title show them. Answers of several packets come a moment apart, as over a real network:
 * the app reads a packet's bytes on its UI thread after the packet arrived.
 */
final class PageAnswers {
    private static final List<String> REQUEST_KEYS = Arrays.asList("", "service", "idmember", "idbusiness",
            "idservice", "idclone", "extra_data", "iditem", "idlog", "waiting", "sequence", "app_id",
            "app_id_business", "idtable", "api_method", "dopay", "amount", "user_idbusiness", "user_idmember2");
    private static final String PAY_PAGE = "https://203.0.113.7/call.html?token=";

    static List<byte[]> answer(String command, Map<String, String> request) {
        Records records = AppServer.records;
        String member = request.getOrDefault("idmember", "");
        String service = request.getOrDefault("idservice", "");
        boolean waiting = request.containsKey("waiting");
        List<byte[]> packets = new ArrayList<>();
        switch (command) {
            case "api_call":
                return apiPage(request);
            case "save_data":
            case "save_local":
            case "send_data": {
                Map<String, String> form = form(request);
                String missing = missing(request);
                if (form.isEmpty() || missing != null) {
                    packets.add(new Answer("msg").put(missing == null ? "اطلاعاتی برای ثبت وارد نشده است"
                            : "مقدار " + missing + " وارد نشده است").bytes());
                    break;
                }
                String number = save(member, service, form);
                if (command.equals("save_data")) {
                    packets.add(new Answer("save_data").put("idlog").put(number).put("msg")
                            .put("اطلاعات با کد " + number + " ثبت شد").bytes());
                } else if (command.equals("save_local")) {
                    Answer echo = new Answer("save_local");
                    form.forEach((key, value) -> echo.put(key).put(value));
                    packets.add(echo.bytes());
                } else if (request.containsKey("dopay")) {
                    packets.add(new Answer("send_data").put("link").put(PAY_PAGE + payment(member, number,
                            request.getOrDefault("amount", "0"))).bytes());
                } else if (waiting) {
                    packets.add(new Answer("msg_stay").put("اطلاعات با کد " + number + " ارسال شد").bytes());
                } else {
                    packets.add(new Answer("send_data").put("msg").put("اطلاعات با کد " + number + " ارسال شد").bytes());
                }
                break;
            }
            case "update_data": {
                Map<String, String> row = records.get("pagedata", "i3-" + request.getOrDefault("idlog", ""));
                if (row == null) {
                    packets.add(new Answer("msg").put("ابتدا اطلاعات را ثبت کنید").bytes());
                    break;
                }
                row.putAll(form(request));
                records.put("pagedata", "i3-" + request.get("idlog"), row);
                // The page shows the record: its title and log id, the location picker's text (with
                // the hint "loc"), and no save button, as the record is saved already.
                packets.add(new Answer("update_view").count(4).put("sub_title").put("فرم " + row.get("no") + ": " + title(row))
                        .put("idlog").put(row.get("no")).put("get_location(loc)").put("loc:" + row.getOrDefault("loc", ""))
                        .put("save()").put("View.GONE").bytes());
                packets.add(new Answer(waiting ? "msg_refresh" : "msg").put("اطلاعات کد " + request.get("idlog")
                        + " به روز شد").bytes());
                return spaced(packets);
            }
            case "remove_data": {
                String id = "i3-" + request.getOrDefault("idlog", "");
                boolean found = records.get("pagedata", id) != null;
                records.delete("pagedata", id);
                packets.add(new Answer(!found ? "msg" : waiting ? "msg_stay" : "msg_back")
                        .put(found ? "اطلاعات کد " + request.get("idlog") + " حذف شد" : "اطلاعاتی یافت نشد").bytes());
                break;
            }
            case "refresh_data":
                packets.add(refresh(request, member, service));
                break;
            case "get_data": {
                Map<String, String> row = latest(member, service, null, null);
                packets.add(pairs(new Answer("get_data"), row).bytes());
                break;
            }
            case "get_list":
            case "execute": {
                List<Map<String, String>> rows = rows(member, service);
                String field = request.get("field_id");
                if (field != null) {
                    rows.removeIf(row -> !request.get("field_value").equals(row.get(field)));
                }
                Answer answer = new Answer(command);
                if (command.equals("execute")) {
                    answer.put(request.getOrDefault("param_id", "0"));
                } else {
                    answer.count(rows.size());
                }
                for (Map<String, String> row : rows) {
                    answer.put(row.get("no")).put(title(row));
                }
                packets.add(answer.bytes());
                break;
            }
            case "status": {
                int count = rows(member, service).size();
                packets.add(new Answer("msg_status").put(count > 0 ? "1" : "0")
                        .put(count + " مورد ثبت شده است").bytes());
                break;
            }
            case "join": {
                if (records.get("member", member) != null) {
                    packets.add(new Answer("register_user").put("01").put("msg").put("شما قبلا عضو شده اید").bytes());
                    break;
                }
                Map<String, String> row = new LinkedHashMap<>();
                row.put("business", request.getOrDefault("idbusiness", ""));
                String id = records.nextId("member");
                records.put("member", id, row);
                packets.add(new Answer("register_user").put("00").put("member").put(id).put("ok")
                        .put(row.get("business")).bytes());
                break;
            }
            case "logout":
                packets.add(new Answer("change_idmember").put(member.equals("-1") ? "0" : "-1")
                        .put(member.equals("-1") ? "شما عضو نیستید" : "از حساب " + member + " خارج شدید").bytes());
                break;
            case "send_info": {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("member", member);
                row.put("service", service);
                row.put("param1", request.getOrDefault("param1", ""));
                records.put("pagerequest", "i3-" + (records.find("pagerequest").size() + 1), row);
                packets.add(new Answer("msg").put("درخواست " + row.get("param1") + " ثبت شد ("
                        + records.find("pagerequest", "member", member).size() + " درخواست)").bytes());
                break;
            }
            case "set_bookmark": {
                String page = "b" + request.getOrDefault("idbusiness", "");
                List<Map<String, String>> marks = records.find("bookmark", "member", member, "page", page);
                boolean on = request.getOrDefault("state", "").equals("true");
                for (Map<String, String> mark : marks) {
                    records.delete("bookmark", mark.get("id"));
                }
                if (on) {
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("member", member);
                    row.put("page", page);
                    records.put("bookmark", "i3-" + member + "-" + page, row);
                }
                packets.add(new Answer("msg").put(on ? "به علاقمندی ها اضافه شد" : "از علاقمندی ها حذف شد").bytes());
                break;
            }
            case "direction": {
                // The member's start on the path is kept; the map then follows it.
                Map<String, String> route = new LinkedHashMap<>();
                route.put("member", member);
                route.put("path", request.getOrDefault("idpath", ""));
                records.put("pageroute", "i3-" + (records.find("pageroute").size() + 1), route);
                List<Map<String, String>> paths = records.find("path", "path", request.getOrDefault("idpath", ""));
                packets.add(new Answer("msg").put(paths.isEmpty() ? "مسیر یافت نشد"
                        : "مسیر " + paths.get(0).get("points").split(";").length + " نقطه دارد").bytes());
                break;
            }
            case "run_service":
                packets.add(new Answer("run_service").put("سرویس " + request.getOrDefault("service_id", "")
                        + ": " + rows(member, service).size() + " مورد").bytes());
                break;
            case "custom_list": {
                List<Map<String, String>> items = records.find("listitem", "list", request.getOrDefault("idparam", ""));
                Answer answer = new Answer("custom_list").count(items.size());
                for (Map<String, String> item : items) {
                    answer.put(item.get("code")).put(item.get("label")).put(item.get("target"));
                }
                packets.add(answer.bytes());
                break;
            }
            case "get_hybrid_list":
                packets.add(merchants(null, request.getOrDefault("lastid", "0")));
                break;
            case "get_dnservices":
                return spaced(downloads(request));
            default:
                if (command.startsWith("merchant_list(")) {
                    packets.add(merchants(command.substring(14).replace(")", ""), "0"));
                    break;
                }
                List<Map<String, String>> kinds = records.find("pagecommand", "name", command);
                if (kinds.isEmpty()) {
                    return null;
                }
                packets.add(byKind(kinds.get(0), member, service, request.getOrDefault("idbusiness", "")));
                break;
        }
        return packets;
    }

    /**
     * A generic command whose record (table "pagecommand") names its answer kind: cache_service
     * sends the record's page (one marked caching=1, else no bytes), as its get_business_info answer, to be kept
     * as "<page>.bin" under the last page load's sequence; cache_data sends the member's latest form
     * as the update_view that shows it, kept as "i<page's service>_<log id>.bin"; the message kinds (msg_back,
     * msg_refresh) tell the count of the member's forms.
     */
    private static byte[] byKind(Map<String, String> kind, String member, String service, String business) {
        String answer = kind.get("answer");
        Map<String, String> last = AppServer.records.get("pageload", member);
        String sequence = last == null ? "0" : last.get("sequence");
        if (answer.equals("cache_data")) {
            Map<String, String> row = latest(member, service, null, null);
            return new Answer("cache_data").put(sequence).put("i" + kind.get("page").substring(1) + "_"
                    + (row == null ? "0" : row.get("no")) + ".bin").raw(pairs(new Answer("update_view"), row).bytes()).bytes();
        }
        if (answer.equals("cache_service")) {
            String page = kind.get("page");
            Map<String, String> load = new LinkedHashMap<>();
            load.put("", "get_business_info");
            load.put("idservice", page.substring(1));
            load.put("idtable", business);
            load.put("idmember", member);
            byte[] bytes = "1".equals(AppServer.records.get("page", page).get("caching")) ? Protocol.answer(load).get(0) : new byte[0];
            return new Answer("cache_service").put(sequence).put(page + ".bin").raw(bytes).bytes();
        }
        return new Answer(answer).put(kind.get("text") + ": " + rows(member, service).size() + " مورد").bytes();
    }

    /** An api page in get_business_info's layout; the pairs block shows the saved record the request names. */
    private static List<byte[]> apiPage(Map<String, String> request) {
        Records records = AppServer.records;
        String pageId = "api:" + request.getOrDefault("api_method", "");
        // The page load's sequence, which the page's cache answers repeat.
        records.put("pageload", request.getOrDefault("idmember", ""), new LinkedHashMap<>(Map.of("sequence", request.getOrDefault("sequence", "0"))));
        Map<String, String> page = records.get("page", pageId);
        if (page == null) {
            return List.of(new Answer("msg").put("خطا در فراخوانی وب سرویس " + request.get("api_method")).bytes());
        }
        Answer answer = new Answer("get_business_info").put(request.getOrDefault("sequence", "0"))
                .put(page.get("title")).put(page.getOrDefault("subtitle", ""))
                .put(page.getOrDefault("flags", "2")).put(page.getOrDefault("header_size", "0"))
                .put(page.getOrDefault("title_margin", "0"));
        for (String colour : Protocol.COLOURS) {
            answer.put(page.getOrDefault(colour, "#000000"));
        }
        Protocol.layoutBlock(answer, pageId, "0");
        List<Map<String, String>> pairs = records.find("pair", "page", pageId);
        Map<String, String> saved = records.get("pagedata", "i3-" + request.getOrDefault("idlog", ""));
        answer.count(pairs.size() + (saved == null ? 1 : 2));
        answer.put("sub_title").put(saved == null ? page.getOrDefault("subtitle", "") : "فرم " + saved.get("no") + ": " + title(saved));
        if (saved != null) {
            answer.put("idlog").put(saved.get("no"));
        }
        for (Map<String, String> pair : pairs) {
            answer.put(pair.get("name")).put(pair.get("value"));
        }
        return List.of(answer.bytes());
    }

    /**
     * refresh_data: the drawer's refresh (last_idlog) gets the rows after the last one shown as an
     * update_list; refresh(field) gets the latest record whose field has the sent value ("none":
     * the latest), and the plain refresh() the latest record, as refresh_data pairs.
     */
    private static byte[] refresh(Map<String, String> request, String member, String service) {
        if (request.containsKey("last_idlog")) {
            List<Map<String, String>> rows = rows(member, service);
            String last = request.get("last_idlog");
            boolean shown = rows.stream().anyMatch(row -> row.get("no").equals(last));
            if (shown) {
                rows.removeIf(row -> Integer.parseInt(row.get("no")) <= Integer.parseInt(last));
            }
            Answer answer = new Answer("update_list").put("rows").put("rows").count(9).count(rows.size());
            for (Map<String, String> row : rows) {
                answer.put(row.get("no")).put(title(row)).put("").put("").count(1);
                for (String field : new String[] {"4", "2", "0", "2", "680", "80", "#000000", "14", title(row), "0", "", "0"}) {
                    answer.put(field);
                }
            }
            return answer.bytes();
        }
        String field = request.get("field_id");
        String value = request.get("field_value");
        boolean any = field == null || value == null || value.equals("none");
        return pairs(new Answer("refresh_data"), latest(member, service, any ? null : field, value)).bytes();
    }

    // A count, then each form value of the row and its idlog; no row: a count of 0.
    private static Answer pairs(Answer answer, Map<String, String> row) {
        if (row == null) {
            return answer.count(0);
        }
        Map<String, String> form = form(row);
        answer.count(form.size() + 1);
        form.forEach((key, value) -> answer.put(key).put(value));
        return answer.put("idlog").put(row.get("no"));
    }

    // The request's form values: every key that is not one of the page's own.
    private static Map<String, String> form(Map<String, String> values) {
        Map<String, String> form = new LinkedHashMap<>();
        values.forEach((key, value) -> {
            if (!REQUEST_KEYS.contains(key) && !key.equals("member") && !key.equals("no") && !key.equals("id")
                    && !key.equals("page_service") && !key.equals("command")) {
                form.put(key, value);
            }
        });
        return form;
    }

    // The label of the first field the service requires (records "required") that the request leaves out, or null.
    private static String missing(Map<String, String> request) {
        for (Map<String, String> rule : AppServer.records.find("required", "service", request.getOrDefault("idservice", ""))) {
            if (request.getOrDefault(rule.get("field"), "").isEmpty()) {
                return rule.get("label");
            }
        }
        return null;
    }

    // Adds a form row and returns its number, the next after every row's (from 10: the app takes
    // a one-character log id for "not saved").
    private static String save(String member, String service, Map<String, String> form) {
        Records records = AppServer.records;
        int next = 10;
        for (Map<String, String> row : records.find("pagedata")) {
            next = Math.max(next, Integer.parseInt(row.get("no")) + 1);
        }
        String number = String.valueOf(next);
        Map<String, String> row = new LinkedHashMap<>(form);
        row.put("no", number);
        row.put("member", member);
        row.put("page_service", service);
        records.put("pagedata", "i3-" + number, row);
        return number;
    }

    // The member's rows of the service, in order.
    private static List<Map<String, String>> rows(String member, String service) {
        return AppServer.records.find("pagedata", "member", member, "page_service", service);
    }

    // The last of the member's rows of the service, whose field has the value when one is given.
    private static Map<String, String> latest(String member, String service, String field, String value) {
        Map<String, String> found = null;
        for (Map<String, String> row : rows(member, service)) {
            if (field == null || value.equals(row.get(field))) {
                found = row;
            }
        }
        return found;
    }

    // A row's first form value, as its title in lists.
    private static String title(Map<String, String> row) {
        Map<String, String> form = form(row);
        return form.isEmpty() ? "فرم " + row.get("no") : form.values().iterator().next();
    }

    /**
     * The merchants (records "merchant") of a category (null: all) after the position lastId, as
     * get_hybrid_list rows: a row's id is its position among them, its target service idinfo
     * ("0": none), its text "title;name"; at most 125 rows a page.
     */
    private static byte[] merchants(String category, String lastId) {
        List<Map<String, String>> all = AppServer.records.find("merchant");
        Answer answer = new Answer("get_hybrid_list");
        List<String[]> rows = new ArrayList<>();
        int after = Integer.parseInt(lastId);
        for (int i = after; i < all.size() && rows.size() < 125; i++) {
            Map<String, String> merchant = all.get(i);
            if (category == null || category.isEmpty() || category.equals(merchant.get("category"))) {
                rows.add(new String[] {String.valueOf(i + 1), merchant.getOrDefault("idinfo", "0"),
                        merchant.getOrDefault("merchant_title", "") + ";" + merchant.getOrDefault("merchant_name", "")});
            }
        }
        answer.count(rows.size());
        for (String[] row : rows) {
            answer.put(row[0]).put(row[1]).put(row[2]);
        }
        return answer.bytes();
    }

    /**
     * get_dnservices: mode 1 with the file count, one packet a file (mode 0, its name, then its
     * bytes: the business page and each page of the records kept on the device, caching=1, as
     * their get_business_info answers), then mode 2.
     */
    private static List<byte[]> downloads(Map<String, String> request) {
        String business = request.getOrDefault("idbusiness", "");
        List<String[]> files = new ArrayList<>();
        files.add(new String[] {"b" + business + ".bin", "0"});
        for (Map<String, String> page : AppServer.records.find("page", "caching", "1")) {
            // Pages with the whole socket layout (a subtitle and all nine colours).
            if (page.get("id").startsWith("s") && page.containsKey("subtitle") && page.containsKey("color9")) {
                files.add(new String[] {page.get("id") + ".bin", page.get("id").substring(1)});
            }
        }
        List<byte[]> packets = new ArrayList<>();
        packets.add(new Answer("get_dnservices").count(1).count(files.size()).bytes());
        for (String[] file : files) {
            Map<String, String> load = new LinkedHashMap<>();
            load.put("", "get_business_info");
            load.put("idservice", file[1]);
            load.put("idtable", business);
            load.put("idmember", request.getOrDefault("idmember", ""));
            List<byte[]> page = Protocol.answer(load);
            packets.add(new Answer("get_dnservices").count(0).put(file[0]).raw(page.get(0)).bytes());
        }
        packets.add(new Answer("get_dnservices").count(2).bytes());
        return packets;
    }

    // Records an unpaid payment for a sent form and returns its token for the gateway's page.
    private static String payment(String member, String number, String amount) {
        Map<String, String> payment = new LinkedHashMap<>();
        payment.put("member", member);
        payment.put("purpose", "form:" + number);
        payment.put("amount", amount);
        payment.put("paid", "0");
        String id = AppServer.records.nextId("payment");
        AppServer.records.put("payment", id, payment);
        return "p" + id;
    }

    // The packets, each after the one before has had a moment to be read.
    private static List<byte[]> spaced(List<byte[]> packets) {
        return new AbstractList<byte[]>() {
            @Override
            public byte[] get(int index) {
                if (index > 0) {
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return packets.get(index);
            }

            @Override
            public int size() {
                return packets.size();
            }
        };
    }
}

package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.AppServer.Answer;

/** The socket protocol's answers, computed from AppServer.records and the request's values. */
public final class Protocol {
    static final String[] ELEMENT_FIELDS = {"idtable", "type", "dir", "align", "width", "height",
            "textColor", "textSize", "value", "idService", "onClick", "style"};
    static final String[] COLOURS = {"bg_color", "title_color", "color3", "color4", "color5",
            "color6", "color7", "color8", "color9"};

    /** One area of the app's requests: its answer packets, or null when the command is not its own. */
    interface Area {
        List<byte[]> answer(String command, Map<String, String> request);
    }

    static final Area[] AREAS = {PageAnswers::answer, MemberAnswers::answer, ShopAnswers::answer,
            CalendarAnswers::answer, MediaAnswers::answer, BusinessAnswers::answer, ServiceAnswers::answer};

    public static List<byte[]> answer(Map<String, String> request) {
        Records records = AppServer.records;
        String command = request.get("");
        List<byte[]> packets = new ArrayList<>();
        switch (command) {
            case "login_user": {
                List<Map<String, String>> found = records.find("member", "userid", request.get("userid"),
                        "password", request.get("password"));
                packets.add(memberAnswer(command, found.isEmpty() ? null : found.get(0),
                        "\u0646\u0627\u0645 \u06a9\u0627\u0631\u0628\u0631\u06cc \u06cc\u0627 \u06a9\u0644\u0645\u0647 \u0639\u0628\u0648\u0631 \u0627\u0634\u062a\u0628\u0627\u0647 \u0627\u0633\u062a"));
                break;
            }
            case "register_user": {
                Map<String, String> member = null;
                if (records.find("member", "userid", request.get("userid")).isEmpty()) {
                    member = new LinkedHashMap<>();
                    member.put("userid", request.get("userid"));
                    member.put("password", request.get("password"));
                    member.put("mobile", request.get("mobile"));
                    member.put("business", request.get("idbusiness"));
                    String id = records.nextId("member");
                    records.put("member", id, member);
                    member.put("id", id);
                }
                packets.add(memberAnswer(command, member,
                        "\u0627\u06cc\u0646 \u0646\u0627\u0645 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0642\u0628\u0644\u0627 \u062b\u0628\u062a \u0634\u062f\u0647 \u0627\u0633\u062a"));
                break;
            }
            case "get_business_info":
                packets.add(businessInfo(request));
                break;
            default:
                for (Area area : AREAS) {
                    List<byte[]> answer = area.answer(command, request);
                    if (answer != null) {
                        return answer;
                    }
                }
                break;
        }
        return packets;
    }

    // "00", "member", the member id, "ok", the home business; or "01", "msg", the message.
    private static byte[] memberAnswer(String command, Map<String, String> member, String refusal) {
        if (member == null) {
            return new Answer(command).put("01").put("msg").put(refusal).bytes();
        }
        return new Answer(command).put("00").put("member").put(member.get("id")).put("ok")
                .put(member.getOrDefault("business", "")).bytes();
    }

    /**
     * The page of a business (service "0") or of a service: sequence, title, subtitle, flags,
     * header size, title margin, nine colours, the page's layout block, then the pairs block.
     */
    private static byte[] businessInfo(Map<String, String> request) {
        Records records = AppServer.records;
        String service = request.getOrDefault("idservice", "0");
        String business = request.getOrDefault("idtable", "");
        if (business.isEmpty()) {
            business = request.getOrDefault("app_id_business", "");
        }
        String pageId = service.equals("0") ? "b" + business : "s" + service;
        Map<String, String> page = records.get("page", pageId);
        if (page == null) {
            return new Answer("msg").put("\u0635\u0641\u062d\u0647 \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f").bytes();
        }
        Answer answer = new Answer("get_business_info").put(request.getOrDefault("sequence", "0"))
                .put(page.get("title")).put(page.get("subtitle"))
                .put(records.find("bookmark", "member", request.getOrDefault("idmember", ""), "page", pageId).isEmpty() ? "0" : "1")
                .put(page.get("header_size")).put(page.get("title_margin"));
        for (String colour : COLOURS) {
            answer.put(page.get(colour));
        }
        layoutBlock(answer, pageId, "0");
        answer.count(2).put("sub_title").put(page.get("subtitle")).put("idbusiness").put(business);
        return answer.bytes();
    }

    /** A layout block in buildLayout's format: a count byte, then 12 strings an element, a nested block after a container. */
    static void layoutBlock(Answer answer, String pageId, String parent) {
        List<Map<String, String>> elements = AppServer.records.find("element", "page", pageId, "parent", parent);
        answer.count(elements.size());
        for (Map<String, String> element : elements) {
            for (String field : ELEMENT_FIELDS) {
                answer.put(element.getOrDefault(field, ""));
            }
            if (element.get("type").equals("1")) {
                layoutBlock(answer, pageId, element.get("id"));
            }
        }
    }
}

package server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.AppServer.Answer;

/**
 * Stand-in for the server's answers to the member screens: search, favourites, wallet,
 * statement, top-up, bills, club, chat, inbox and comments. Computed from the records of
 * stubs/server/records/member.txt and what the requests change: wallet (id = member: balance,
 * discount), trans, payment, bill, club (id = member), chat, inbox, comment, and the business pages
 * ("page" b<id>) and bookmarks the search and favourites list. Payments stand in for a bank
 * gateway: each gets a token for the browser's payment page and stays unpaid.
 */
final class MemberAnswers {
    private static final String PAY_PAGE = "https://203.0.113.7/call.html?token=";

    static List<byte[]> answer(String command, Map<String, String> request) {
        Records records = AppServer.records;
        String member = request.getOrDefault("idmember", "");
        List<byte[]> packets = new ArrayList<>();
        switch (command) {
            case "get_query_result": {
                // Business pages whose title holds the words; an address limits
                // them to its city.
                String words = request.getOrDefault("query_str", "").trim();
                Map<String, String> address = records.get("address", request.getOrDefault("addr_code", "0"));
                List<Map<String, String>> found = new ArrayList<>();
                for (Map<String, String> page : records.find("page")) {
                    if (page.get("id").startsWith("b") && page.getOrDefault("title", "").contains(words)
                            && (address == null || address.getOrDefault("city", "").equals(page.get("city")))) {
                        found.add(page);
                    }
                }
                packets.add(businessList(command, found));
                break;
            }
            case "get_favorite": {
                List<Map<String, String>> pages = new ArrayList<>();
                for (Map<String, String> bookmark : records.find("bookmark", "member", member)) {
                    Map<String, String> page = records.get("page", bookmark.get("page"));
                    if (bookmark.get("page").startsWith("b") && page != null) {
                        Map<String, String> row = new LinkedHashMap<>(page);
                        row.put("id", bookmark.get("page"));
                        pages.add(row);
                    }
                }
                packets.add(pages.isEmpty()
                        ? new Answer("msg").put("\u0641\u0647\u0631\u0633\u062a \u0639\u0644\u0627\u0642\u0645\u0646\u062f\u06cc \u0647\u0627 \u062e\u0627\u0644\u06cc \u0627\u0633\u062a").bytes()
                        : businessList(command, pages));
                break;
            }
            case "get_wallet": {
                Map<String, String> wallet = wallet(member);
                packets.add(new Answer(command).put(wallet.get("balance")).put("0").put(wallet.get("discount")).bytes());
                break;
            }
            case "wallet_charge": {
                long amount = amount(request);
                packets.add(amount <= 0 ? message("msg_back", "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0645\u0628\u0644\u063a")
                        : new Answer(command).put(payment(member, "wallet", amount)).bytes());
                break;
            }
            case "transfer": {
                long amount = amount(request);
                Map<String, String> wallet = wallet(member);
                long balance = Long.parseLong(wallet.get("balance"));
                String text;
                if (amount <= 0) {
                    text = "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0645\u0628\u0644\u063a";
                } else if (amount > balance) {
                    text = "\u0645\u0648\u062c\u0648\u062f\u06cc \u06a9\u0627\u0641\u06cc \u0646\u06cc\u0633\u062a";
                } else {
                    wallet.put("balance", String.valueOf(balance - amount));
                    records.put("wallet", member, wallet);
                    Map<String, String> trans = new LinkedHashMap<>();
                    trans.put("member", member);
                    trans.put("business", request.getOrDefault("idbusiness", ""));
                    trans.put("amount", String.valueOf(amount));
                    trans.put("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
                    records.put("trans", records.nextId("trans"), trans);
                    text = "\u0627\u0646\u062a\u0642\u0627\u0644 \u0627\u0646\u062c\u0627\u0645 \u0634\u062f";
                }
                packets.add(message("msg_back", text));
                break;
            }
            case "get_trans_list": {
                // Newest first; each row "id;member;time".
                List<Map<String, String>> rows = records.find("trans", "member", member);
                Collections.reverse(rows);
                rows = rows.subList(0, Math.min(rows.size(), 40));
                Answer answer = new Answer(command).count(rows.size());
                for (Map<String, String> row : rows) {
                    answer.put(row.get("id") + ";" + row.get("member") + ";" + row.get("time"));
                }
                packets.add(answer.bytes());
                break;
            }
            case "topup_service": {
                String mobile = request.getOrDefault("mobile", "");
                long amount = amount(request);
                if (!mobile.matches("09[0-9]{9}")) {
                    packets.add(new Answer(command).put("msg").put("\u0634\u0645\u0627\u0631\u0647 \u0645\u0648\u0628\u0627\u06cc\u0644 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a").bytes());
                } else if (amount < 1000) {
                    packets.add(new Answer(command).put("msg").put("\u0645\u0628\u0644\u063a \u0634\u0627\u0631\u0698 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a").bytes());
                } else {
                    packets.add(new Answer(command).put("link").put(PAY_PAGE + payment(member, "topup:" + mobile, amount)).bytes());
                }
                break;
            }
            case "get_bill_info": {
                // "00" with type, amount and a payment token ("01" when the bill is already paid);
                // "01" for an unknown bill, "02" for a payment id that is not the bill's.
                Map<String, String> bill = records.get("bill", request.getOrDefault("bill_id", ""));
                if (bill == null) {
                    packets.add(new Answer(command).put("01").put("\u0634\u0646\u0627\u0633\u0647 \u0642\u0628\u0636 \u06cc\u0627\u0641\u062a \u0646\u0634\u062f").bytes());
                } else if (!bill.get("pay_id").equals(request.get("pay_id"))) {
                    packets.add(new Answer(command).put("02").put("\u0634\u0646\u0627\u0633\u0647 \u067e\u0631\u062f\u0627\u062e\u062a \u0646\u0627\u062f\u0631\u0633\u062a \u0627\u0633\u062a").bytes());
                } else {
                    String token = bill.get("paid").equals("1") ? "01"
                            : payment(member, "bill:" + request.get("bill_id"), Long.parseLong(bill.get("amount")));
                    packets.add(new Answer(command).put("00").put(bill.get("type")).put(bill.get("amount")).put(token).bytes());
                }
                break;
            }
            case "get_club_register": {
                // No answer for a member who has not registered.
                Map<String, String> club = records.get("club", member);
                if (club != null) {
                    packets.add(new Answer(command).put(club.get("name")).put(club.get("idcode")).put(club.get("mobile"))
                            .put(club.get("reagent")).put(club.get("pan")).put(club.get("iban")).bytes());
                }
                break;
            }
            case "set_club_register": {
                if (records.get("club", member) == null) {
                    Map<String, String> club = new LinkedHashMap<>(request);
                    club.remove("");
                    records.put("club", member, club);
                }
                break;
            }
            case "get_chat_list":
            case "send_chat_data": {
                // A conversation is one member's with a business: the other member when a
                // business's operator asks (user_idmember2), else the asking member.
                String business = request.getOrDefault("idbusiness", "");
                String with = request.getOrDefault("user_idmember2", member);
                if (command.equals("send_chat_data")) {
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("business", business);
                    row.put("member", with);
                    row.put("sender", member);
                    row.put("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
                    row.put("text", request.getOrDefault("chat_text", ""));
                    records.put("chat", records.nextId("chat"), row);
                    break;
                }
                List<Map<String, String>> rows = records.find("chat", "business", business, "member", with);
                // The last 12 messages keep the answer under 4096 bytes.
                rows = rows.subList(Math.max(0, rows.size() - 12), rows.size());
                Answer answer = new Answer(command).put(String.valueOf(rows.size()));
                for (Map<String, String> row : rows) {
                    answer.put(row.get("sender").equals(member) ? "0" : "1").put(row.get("time")).put(row.get("id")).put(row.get("text"));
                }
                packets.add(answer.bytes());
                break;
            }
            case "get_inbox_list": {
                List<Map<String, String>> rows = records.find("inbox", "member", member);
                rows = rows.subList(0, Math.min(rows.size(), 40));
                Answer answer = new Answer(command).count(rows.size());
                for (Map<String, String> row : rows) {
                    answer.put(row.get("id")).put(row.get("text"));
                }
                packets.add(answer.bytes());
                break;
            }
            case "write_comment": {
                Map<String, String> comment = new LinkedHashMap<>();
                comment.put("member", member);
                comment.put("business", request.getOrDefault("idbusiness", ""));
                comment.put("service", request.getOrDefault("idservice", ""));
                comment.put("comment", request.getOrDefault("comment", ""));
                records.put("comment", records.nextId("comment"), comment);
                break;
            }
            case "get_comment_list": {
                // The page's comments, the latest 40.
                List<Map<String, String>> rows = records.find("comment", "business", request.getOrDefault("idbusiness", ""),
                        "service", request.getOrDefault("idservice", ""));
                rows = rows.subList(Math.max(0, rows.size() - 40), rows.size());
                Answer answer = new Answer(command).count(rows.size());
                for (Map<String, String> row : rows) {
                    answer.put(row.get("comment"));
                }
                packets.add(answer.bytes());
                break;
            }
            default:
                return null;
        }
        return packets;
    }

    // B n, then each business's id (without the page's "b") and title; at most 40.
    private static byte[] businessList(String command, List<Map<String, String>> pages) {
        pages = pages.subList(0, Math.min(pages.size(), 40));
        Answer answer = new Answer(command).count(pages.size());
        for (Map<String, String> page : pages) {
            answer.put(page.get("id").substring(1)).put(page.get("title"));
        }
        return answer.bytes();
    }

    private static byte[] message(String name, String text) {
        return new Answer(name).put(text).bytes();
    }

    private static Map<String, String> wallet(String member) {
        Map<String, String> wallet = AppServer.records.get("wallet", member);
        if (wallet == null) {
            wallet = new LinkedHashMap<>();
            wallet.put("balance", "0");
            wallet.put("discount", "0");
        }
        return new LinkedHashMap<>(wallet);
    }

    // The request's amount in rials, or -1 when it is not a whole number.
    private static long amount(Map<String, String> request) {
        try {
            return Long.parseLong(request.getOrDefault("amount", "").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // Records an unpaid payment and returns its token for the gateway's page (the shop's payments too).
    static String payment(String member, String purpose, long amount) {
        Records records = AppServer.records;
        Map<String, String> payment = new LinkedHashMap<>();
        payment.put("member", member);
        payment.put("purpose", purpose);
        payment.put("amount", String.valueOf(amount));
        payment.put("paid", "0");
        String id = records.nextId("payment");
        records.put("payment", id, payment);
        return "p" + id;
    }
}

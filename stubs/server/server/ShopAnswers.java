package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.AppServer.Answer;

/**
 * Stand-in for the server's answers to the shop screens: cart, addresses, orders, QR
 * payment, barcode order, the level and quick-search pickers and tests. Computed from the records
 * of stubs/server/records/shop.txt and what the requests change: product (business, name, value,
 * price, discount %, image, barcode), delivery, address (shared with the search screen), the
 * member's chosen address (cart_address, id = member_business), order and order_line, merchant
 * (qrcode, discount), cart_item (what a page's add_to_cart() put in the cart), level (parent level, label, next level or 0 for a leaf), quic_item, test,
 * question (options separated by ';', correct 1-based) and test_result; wallet (balance,
 * discount) pays part of a cart. Payments stand in for a bank gateway: each gets a token for the
 * browser's payment page (as the payment rows keep them) and stays unpaid.
 */
final class ShopAnswers {
    private static final String PAY_PAGE = "https://203.0.113.7/call.html?token=";
    private static final String[] CART_PAY_KEYS = {"service", "idmember", "idbusiness", "type", "past_pay", "count",
            "data", "amount", "wallet", "idservice"};

    static List<byte[]> answer(String command, Map<String, String> request) {
        if (command.equals("delivery_type")) {
            request = cartPayRequest(request);
            command = request.getOrDefault("service", "");
        }
        Records records = AppServer.records;
        String member = request.getOrDefault("idmember", "");
        String business = request.getOrDefault("idbusiness", "");
        List<byte[]> packets = new ArrayList<>();
        switch (command) {
            case "get_address_list": {
                List<Map<String, String>> rows = records.find("address", "idbusiness", business, "idmember", member);
                rows = rows.subList(0, Math.min(rows.size(), 40));
                Answer answer = new Answer(command).count(rows.size());
                for (Map<String, String> row : rows) {
                    answer.put(row.get("id")).put(row.getOrDefault("title", ""));
                }
                packets.add(answer.bytes());
                break;
            }
            case "get_address_data": {
                Map<String, String> row = records.get("address", request.getOrDefault("idlog", ""));
                if (row == null) {
                    packets.add(new Answer("msg").put("\u0622\u062f\u0631\u0633 \u06cc\u0627\u0641\u062a \u0646\u0634\u062f").bytes());
                    break;
                }
                Answer answer = new Answer(command);
                for (String field : new String[] {"title", "city", "address", "position", "zipcode", "name", "mobile"}) {
                    answer.put(row.getOrDefault(field, ""));
                }
                packets.add(answer.bytes());
                break;
            }
            case "set_address_data": {
                // idlog "0" adds an address; another id edits the member's own address.
                String id = request.getOrDefault("idlog", "0");
                Map<String, String> row = records.get("address", id);
                if (id.equals("0")) {
                    id = records.nextId("address");
                } else if (row == null || !member.equals(row.get("idmember"))) {
                    break;
                }
                row = new LinkedHashMap<>();
                row.put("idbusiness", business);
                row.put("idmember", member);
                for (String field : new String[] {"title", "city", "address", "position", "zipcode", "name", "mobile"}) {
                    row.put(field, request.getOrDefault(field, ""));
                }
                records.put("address", id, row);
                break;
            }
            case "delete_address": {
                String id = request.getOrDefault("idlog", "");
                Map<String, String> row = records.get("address", id);
                if (row != null && member.equals(row.get("idmember"))) {
                    records.delete("address", id);
                }
                break;
            }
            case "select_address": {
                String id = request.getOrDefault("addr_code", "");
                Map<String, String> row = records.get("address", id);
                if (row == null || !member.equals(row.get("idmember"))) {
                    packets.add(new Answer("msg").put("\u0622\u062f\u0631\u0633 \u06cc\u0627\u0641\u062a \u0646\u0634\u062f").bytes());
                    break;
                }
                Map<String, String> choice = new LinkedHashMap<>();
                choice.put("address", id);
                records.put("cart_address", member + "_" + business, choice);
                packets.add(new Answer(command).bytes());
                break;
            }
            case "add_to_cart": {
                // A page's product put in the member's cart; no answer is read.
                Map<String, String> line = new LinkedHashMap<>();
                for (String key : new String[] {"idmember", "idbusiness", "iditem", "count", "price"}) {
                    line.put(key, request.getOrDefault(key, ""));
                }
                records.put("cart_item", records.nextId("cart_item"), line);
                break;
            }
            case "get_cart_list":
                packets.add(cartList(command, member, business, cartLines(request.getOrDefault("data", ""))));
                break;
            case "cart_pay":
                packets.add(cartPay(request, member, business));
                break;
            case "get_order_list": {
                List<Map<String, String>> rows = records.find("order", "member", member, "business", business);
                rows = rows.subList(Math.max(0, rows.size() - 30), rows.size());
                Answer answer = new Answer(command).count(rows.size());
                for (Map<String, String> row : rows) {
                    answer.put(row.get("id")).put(row.get("title")).put(row.get("status")).put(row.get("footer"));
                }
                packets.add(answer.bytes());
                break;
            }
            case "get_order_detail": {
                String id = request.getOrDefault("iditem", "");
                Map<String, String> order = records.get("order", id);
                if (order == null || !member.equals(order.get("member"))) {
                    packets.add(new Answer("msg").put("\u0633\u0641\u0627\u0631\u0634 \u06cc\u0627\u0641\u062a \u0646\u0634\u062f").bytes());
                    break;
                }
                Answer answer = new Answer(command);
                for (String field : new String[] {"name", "province", "city", "address", "zipcode", "mobile"}) {
                    answer.put(order.getOrDefault(field, ""));
                }
                List<Map<String, String>> lines = records.find("order_line", "order", id);
                lines = lines.subList(0, Math.min(lines.size(), 30));
                answer.count(lines.size());
                for (Map<String, String> line : lines) {
                    answer.put(line.get("id")).put(line.get("title")).put(line.get("note")).put(line.get("price"))
                            .put(line.get("quantity"));
                }
                packets.add(answer.bytes());
                break;
            }
            case "product_order": {
                // "code:count," per scanned barcode; no answer is read.
                List<Map<String, String>> lines = new ArrayList<>();
                for (String part : request.getOrDefault("data", "").split(",")) {
                    int colon = part.lastIndexOf(':');
                    if (colon <= 0 || count(part.substring(colon + 1)) <= 0) {
                        continue;
                    }
                    List<Map<String, String>> found = records.find("product", "barcode", part.substring(0, colon));
                    Map<String, String> line = new LinkedHashMap<>();
                    line.put("product", found.isEmpty() ? "" : found.get(0).get("id"));
                    line.put("title", found.isEmpty() ? part.substring(0, colon) : found.get(0).get("name"));
                    line.put("note", found.isEmpty() ? "\u06a9\u062f \u0646\u0627\u0634\u0646\u0627\u062e\u062a\u0647" : found.get(0).get("value"));
                    line.put("price", found.isEmpty() ? "0" : String.valueOf(unitPrice(found.get(0))));
                    line.put("quantity", String.valueOf(count(part.substring(colon + 1))));
                    lines.add(line);
                }
                if (!lines.isEmpty()) {
                    long sum = 0;
                    for (Map<String, String> line : lines) {
                        sum += Long.parseLong(line.get("price")) * Long.parseLong(line.get("quantity"));
                    }
                    addOrder(member, business, "\u0633\u0641\u0627\u0631\u0634 \u0628\u0627\u0631\u06a9\u062f\u06cc",
                            "\u062b\u0628\u062a \u0634\u062f", sum, null, lines);
                }
                break;
            }
            case "get_qrcode_info": {
                Map<String, String> merchant = merchant("qrcode", request.getOrDefault("qrcode", ""));
                packets.add(merchant == null
                        ? new Answer(command).put("01").put("\u06a9\u062f \u067e\u0630\u06cc\u0631\u0646\u062f\u0647 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a").bytes()
                        : new Answer(command).put("00").put(merchant.getOrDefault("merchant_title", ""))
                                .put(merchant.getOrDefault("discount", "0")).put("q" + merchant.get("id")).bytes());
                break;
            }
            case "qrcode_payment": {
                // The token names the merchant; the price less the merchant's discount is paid.
                String token = request.getOrDefault("qrcode", "");
                Map<String, String> merchant = token.startsWith("q") ? records.get("merchant", token.substring(1)) : null;
                long price = count(request.getOrDefault("price", ""));
                if (merchant == null || price <= 0) {
                    packets.add(new Answer("msg").put("\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0645\u0628\u0644\u063a \u067e\u0631\u062f\u0627\u062e\u062a\u06cc").bytes());
                    break;
                }
                long amount = price - price * count(merchant.getOrDefault("discount", "0")) / 100;
                packets.add(new Answer(command).put(MemberAnswers.payment(member, "qr:" + token.substring(1), amount)).bytes());
                break;
            }
            case "get_level_list":
                packets.add(levelList(command, business, request.getOrDefault("iditem", ""),
                        request.getOrDefault("backward", "").equals("true")));
                break;
            case "quic_search": {
                String text = request.getOrDefault("text", "");
                List<Map<String, String>> found = new ArrayList<>();
                // An api page (service "api_call:<service>") searches the items of the service it was opened over.
                String service = request.getOrDefault("idservice", "").replaceFirst("^api_call:", "");
                for (Map<String, String> row : records.find("quic_item", "service", service)) {
                    if (row.get("text").contains(text) && found.size() < 20) {
                        found.add(row);
                    }
                }
                Answer answer = new Answer(command).count(found.size());
                for (Map<String, String> row : found) {
                    answer.put(row.get("id")).put(row.get("text"));
                }
                packets.add(answer.bytes());
                break;
            }
            case "get_ques_list": {
                String test = request.getOrDefault("idtest", "");
                Map<String, String> row = records.get("test", test);
                if (row == null) {
                    packets.add(new Answer("msg_back").put("\u0622\u0632\u0645\u0648\u0646 \u06cc\u0627\u0641\u062a \u0646\u0634\u062f").bytes());
                    break;
                }
                List<Map<String, String>> questions = records.find("question", "test", test);
                Answer answer = new Answer(command).put(row.get("title")).count(questions.size());
                for (Map<String, String> question : questions) {
                    String[] options = question.get("options").split(";");
                    answer.count(options.length).put(question.get("text"));
                    for (String option : options) {
                        answer.put(option);
                    }
                    answer.put(question.get("correct"));
                }
                packets.add(answer.bytes());
                break;
            }
            case "send_test_answer": {
                // The app grades each answer itself and sends "true" or "false" per question.
                int total = (int) count(request.getOrDefault("ques_cnt", ""));
                int right = 0;
                for (int i = 1; i <= total; i++) {
                    right += request.getOrDefault("answer_" + i, "").equals("true") ? 1 : 0;
                }
                Map<String, String> result = new LinkedHashMap<>();
                result.put("member", member);
                result.put("test", request.getOrDefault("idtest", ""));
                result.put("right", String.valueOf(right));
                result.put("total", String.valueOf(total));
                records.put("test_result", records.nextId("test_result"), result);
                packets.add(new Answer("msg_back").put("\u0646\u062a\u06cc\u062c\u0647 \u0622\u0632\u0645\u0648\u0646: " + right
                        + " \u067e\u0627\u0633\u062e \u062f\u0631\u0633\u062a \u0627\u0632 " + total).bytes());
                break;
            }
            default:
                return null;
        }
        return packets;
    }

    /**
     * CartDefActivity writes cart_pay's delivery_type pair ahead of "service", and AppServer.parse
     * takes the first string for the command: each value then arrives as the key whose value is the
     * next key's name. Without a delivery value the pairs are in step already.
     */
    private static Map<String, String> cartPayRequest(Map<String, String> request) {
        if (request.containsKey("service")) {
            return request;
        }
        Map<String, String> fixed = new LinkedHashMap<>();
        Iterator<String> keys = request.keySet().iterator();
        keys.next();
        fixed.put("delivery_type", keys.hasNext() ? keys.next() : "");
        for (Map.Entry<String, String> entry : request.entrySet()) {
            for (int i = 0; i + 1 < CART_PAY_KEYS.length; i++) {
                if (CART_PAY_KEYS[i + 1].equals(entry.getValue())) {
                    fixed.put(CART_PAY_KEYS[i], entry.getKey());
                }
            }
        }
        return fixed;
    }

    // The products and counts of "id:count," that are on sale; each line is the product with "count".
    private static List<Map<String, String>> cartLines(String data) {
        List<Map<String, String>> lines = new ArrayList<>();
        for (String part : data.split(",")) {
            int colon = part.lastIndexOf(':');
            Map<String, String> product = colon > 0 ? AppServer.records.get("product", part.substring(0, colon)) : null;
            if (product != null && count(part.substring(colon + 1)) > 0 && lines.size() < 20) {
                Map<String, String> line = new LinkedHashMap<>(product);
                line.put("id", part.substring(0, colon));
                line.put("count", String.valueOf(count(part.substring(colon + 1))));
                lines.add(line);
            }
        }
        return lines;
    }

    // The price after the product's discount percent, in integers as the cart shows it.
    private static long unitPrice(Map<String, String> product) {
        long price = count(product.get("price"));
        return price - count(product.getOrDefault("discount", "0")) * price / 100;
    }

    private static long itemsTotal(List<Map<String, String>> lines) {
        long total = 0;
        for (Map<String, String> line : lines) {
            total += unitPrice(line) * count(line.get("count"));
        }
        return total;
    }

    private static Map<String, String> wallet(String member) {
        Map<String, String> wallet = AppServer.records.get("wallet", member);
        return wallet == null ? new LinkedHashMap<>() : new LinkedHashMap<>(wallet);
    }

    // The member's discount credit, up to the items' total.
    private static long discount(String member, long total) {
        return Math.min(total, count(wallet(member).getOrDefault("discount", "0")));
    }

    /**
     * The cart: items (id, name, value, price, discount %, image), the wallet's balance, the items'
     * total, four delivery options (name "null" for none), the discount and, once the member chose
     * one, the delivery address (title, name, address).
     */
    private static byte[] cartList(String command, String member, String business, List<Map<String, String>> lines) {
        Answer answer = new Answer(command).count(lines.size());
        for (Map<String, String> line : lines) {
            answer.put(line.get("id")).put(line.get("name")).put(line.get("value")).put(line.get("price"))
                    .put(line.getOrDefault("discount", "0")).put(line.getOrDefault("image", ""));
        }
        long total = itemsTotal(lines);
        answer.put(String.valueOf(count(wallet(member).getOrDefault("balance", "0")))).put(String.valueOf(total));
        List<Map<String, String>> deliveries = AppServer.records.find("delivery", "business", business);
        for (int i = 0; i < 4; i++) {
            answer.put(i < deliveries.size() ? deliveries.get(i).get("name") : "null")
                    .put(i < deliveries.size() ? deliveries.get(i).get("price") : "0");
        }
        answer.put(String.valueOf(discount(member, total)));
        Map<String, String> address = chosenAddress(member, business);
        if (address != null) {
            String place = address.get("city") + "\u060c " + address.get("address");
            answer.put(address.get("title")).put(address.get("name")).put(place.substring(0, Math.min(place.length(), 250)));
        }
        return answer.bytes();
    }

    private static Map<String, String> chosenAddress(String member, String business) {
        Map<String, String> choice = AppServer.records.get("cart_address", member + "_" + business);
        Map<String, String> address = choice == null ? null : AppServer.records.get("address", choice.get("address"));
        return address != null && member.equals(address.get("idmember")) ? address : null;
    }

    /**
     * Pays the cart of the counts sent: asks for an address first (select_address); orders it, to be
     * paid on delivery (past_pay) or now, the wallet taking what the app's amount leaves out; answers
     * send_data with a message, or with the gateway's page while something is left to pay.
     */
    private static byte[] cartPay(Map<String, String> request, String member, String business) {
        Records records = AppServer.records;
        List<Map<String, String>> lines = cartLines(request.getOrDefault("data", ""));
        List<Map<String, String>> deliveries = records.find("delivery", "business", business);
        int delivery = (int) count(request.getOrDefault("delivery_type", "")) - 1;
        if (lines.isEmpty()) {
            return new Answer("send_data").put("msg").put("\u0633\u0628\u062f \u062e\u0631\u06cc\u062f \u062e\u0627\u0644\u06cc \u0627\u0633\u062a").bytes();
        }
        if (delivery < 0 || delivery >= deliveries.size()) {
            return new Answer("send_data").put("msg").put("\u0646\u062d\u0648\u0647 \u0627\u0631\u0633\u0627\u0644 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a").bytes();
        }
        Map<String, String> address = chosenAddress(member, business);
        if (address == null) {
            return new Answer("select_address").bytes();
        }
        long total = itemsTotal(lines);
        long discount = discount(member, total);
        long net = total + count(deliveries.get(delivery).get("price")) - discount;
        long amount = count(request.getOrDefault("amount", ""));
        Map<String, String> wallet = wallet(member);
        long fromWallet = amount >= 0 && amount < net ? Math.min(net - amount, count(wallet.getOrDefault("balance", "0"))) : 0;
        if (fromWallet > 0 || discount > 0) {
            // The wallet pays its part and the discount credit is used up.
            wallet.put("balance", String.valueOf(count(wallet.get("balance")) - fromWallet));
            wallet.put("discount", String.valueOf(count(wallet.get("discount")) - discount));
            records.put("wallet", member, wallet);
        }
        List<Map<String, String>> orderLines = new ArrayList<>();
        for (Map<String, String> line : lines) {
            Map<String, String> orderLine = new LinkedHashMap<>();
            orderLine.put("product", line.get("id"));
            orderLine.put("title", line.get("name"));
            orderLine.put("note", line.get("value"));
            orderLine.put("price", String.valueOf(unitPrice(line)));
            orderLine.put("quantity", line.get("count"));
            orderLines.add(orderLine);
        }
        boolean pastPay = request.getOrDefault("past_pay", "").equals("true");
        long due = net - fromWallet;
        String status = pastPay ? "\u067e\u0631\u062f\u0627\u062e\u062a \u062f\u0631 \u0645\u062d\u0644"
                : due > 0 ? "\u062f\u0631 \u0627\u0646\u062a\u0638\u0627\u0631 \u067e\u0631\u062f\u0627\u062e\u062a" : "\u067e\u0631\u062f\u0627\u062e\u062a \u0634\u062f";
        String order = addOrder(member, business, "\u0633\u0641\u0627\u0631\u0634 " + deliveries.get(delivery).get("name"), status, net, address, orderLines);
        if (pastPay || due <= 0) {
            return new Answer("send_data").put("msg").put("\u0633\u0641\u0627\u0631\u0634 \u0634\u0645\u0627 \u062b\u0628\u062a \u0634\u062f: " + order).bytes();
        }
        return new Answer("send_data").put("link").put(PAY_PAGE + MemberAnswers.payment(member, "order:" + order, due)).bytes();
    }

    private static String addOrder(String member, String business, String title, String status, long sum,
            Map<String, String> address, List<Map<String, String>> lines) {
        Records records = AppServer.records;
        Map<String, String> order = new LinkedHashMap<>();
        order.put("member", member);
        order.put("business", business);
        order.put("title", title + " " + LocalDate.now());
        order.put("status", status);
        order.put("footer", "\u062c\u0645\u0639: " + sum + " \u0631\u06cc\u0627\u0644");
        order.put("name", address == null ? "" : address.get("name"));
        order.put("province", address == null ? "" : address.get("city"));
        order.put("city", address == null ? "" : address.get("city"));
        order.put("address", address == null ? "" : address.get("address"));
        order.put("zipcode", address == null ? "" : address.get("zipcode"));
        order.put("mobile", address == null ? "" : address.get("mobile"));
        String id = records.nextId("order");
        records.put("order", id, order);
        for (Map<String, String> line : lines) {
            line.put("order", id);
            records.put("order_line", records.nextId("order_line"), line);
        }
        return id;
    }

    private static Map<String, String> merchant(String field, String value) {
        List<Map<String, String>> found = AppServer.records.find("merchant", field, value);
        return found.isEmpty() || value.isEmpty() ? null : found.get(0);
    }

    /**
     * A level's rows (id, label, next level or "0" for a leaf) after the level and the row count.
     * backward asks for the level above: the one holding the row that opens the given level, or
     * holding the given row.
     */
    private static byte[] levelList(String command, String business, String id, boolean backward) {
        Records records = AppServer.records;
        String level = id;
        if (backward) {
            List<Map<String, String>> opener = records.find("level", "business", business, "next", id);
            Map<String, String> row = opener.isEmpty() ? records.get("level", id) : opener.get(0);
            level = row == null ? "" : row.get("parent");
        }
        List<Map<String, String>> rows = records.find("level", "business", business, "parent", level);
        if (rows.isEmpty()) {
            return new Answer("msg").put("\u0645\u0648\u0631\u062f\u06cc \u06cc\u0627\u0641\u062a \u0646\u0634\u062f").bytes();
        }
        rows = rows.subList(0, Math.min(rows.size(), 40));
        Answer answer = new Answer(command).put(level).put(String.valueOf(rows.size()));
        for (Map<String, String> row : rows) {
            answer.put(row.get("id")).put(row.get("label")).put(row.get("next"));
        }
        return answer.bytes();
    }

    // A whole number of the request, or -1.
    private static long count(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }
}

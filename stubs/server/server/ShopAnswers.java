package server;

import java.util.List;
import java.util.Map;

/** The socket answers for cart, addresses, orders, QR payment, barcode order, level and quick-search pickers, tests (issue 6). */
final class ShopAnswers {
    static List<byte[]> answer(String command, Map<String, String> request) {
        return null;
    }
}

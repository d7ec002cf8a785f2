package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.ui.ServerHelper;

/**
 * The socket answers for text pages: text_view (idmember, then the file id without a key)
 * answers the record "text" of that id, in packets of at most 2048 bytes that each start with the
 * name; a packet of exactly 2048 bytes means more follows. "\n" in a record is a line break.
 */
final class MediaAnswers {
    static final int PACKET = 2048;

    static List<byte[]> answer(String command, Map<String, String> request) {
        if (!command.equals("text_view")) {
            return null;
        }
        Map<String, String> text = AppServer.records.get("text", request.getOrDefault("value", ""));
        String body = text != null ? text.get("body").replace("\\n", "\n")
                : "<G:C/>\u0645\u062a\u0646 \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f";
        byte[] bytes = ServerHelper.encodeText(body);
        byte[] name = new AppServer.Answer("text_view").bytes();
        List<byte[]> packets = new ArrayList<>();
        int offset = 0;
        do {
            int n = Math.min(PACKET - name.length, bytes.length - offset);
            byte[] packet = Arrays.copyOf(name, name.length + n);
            System.arraycopy(bytes, offset, packet, name.length, n);
            packets.add(packet);
            offset += n;
        } while (packets.get(packets.size() - 1).length == PACKET);
        return packets;
    }
}

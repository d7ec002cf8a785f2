package server;

import java.util.List;
import java.util.Map;

/** The socket answers for text pages (text_view) and the media screens (issue 8). */
final class MediaAnswers {
    static List<byte[]> answer(String command, Map<String, String> request) {
        return null;
    }
}

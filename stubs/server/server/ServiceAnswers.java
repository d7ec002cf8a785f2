package server;

import java.util.List;
import java.util.Map;

/** The socket answers for the platform screens for services, fields, folders, lists, list items and frames (issue 10). */
final class ServiceAnswers {
    static List<byte[]> answer(String command, Map<String, String> request) {
        return null;
    }
}

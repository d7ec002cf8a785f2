package server;

import java.util.List;
import java.util.Map;

/** The socket answers for the platform screens for businesses, merchants, parameters, APIs and uploads (issue 9). */
final class BusinessAnswers {
    static List<byte[]> answer(String command, Map<String, String> request) {
        return null;
    }
}

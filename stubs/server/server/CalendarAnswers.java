package server;

import java.util.List;
import java.util.Map;

/** The socket answers for shifts, reservations, subjects and classes (issue 7). */
final class CalendarAnswers {
    static List<byte[]> answer(String command, Map<String, String> request) {
        return null;
    }
}

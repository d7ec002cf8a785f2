package server;

import java.util.List;
import java.util.Map;

/** The socket answers for DrawerActivity's commands, answers and drawer items (issue 3). */
final class PageAnswers {
    static List<byte[]> answer(String command, Map<String, String> request) {
        return null;
    }
}

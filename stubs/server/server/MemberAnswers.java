package server;

import java.util.List;
import java.util.Map;

/** The socket answers for the member screens: search, favourites, wallet, payments, club, chat, inbox, comments (issue 5). */
final class MemberAnswers {
    static List<byte[]> answer(String command, Map<String, String> request) {
        return null;
    }
}

package server;

import org.json.JSONException;
import org.json.JSONObject;

/** The JSON API's answers for ServicePageActivity's page requests, commands and form submissions (issue 4). */
final class PageJson {
    static JSONObject answer(JSONObject request) throws JSONException {
        return null;
    }
}

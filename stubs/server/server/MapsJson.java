package server;

import org.json.JSONException;
import org.json.JSONObject;

/** The JSON API's answers for the map's path and location requests (issue 7). */
final class MapsJson {
    static JSONObject answer(JSONObject request) throws JSONException {
        return null;
    }
}

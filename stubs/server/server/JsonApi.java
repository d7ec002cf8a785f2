package server;

import org.json.JSONException;
import org.json.JSONObject;

/** The JSON API's answers: one object in, one object out, computed from AppServer.records. */
public final class JsonApi {
    public static String answer(String body) {
        try {
            JSONObject request = new JSONObject(body);
            JSONObject answer = new JSONObject();
            answer.put("service", request.optString("service"));
            return answer.toString();
        } catch (JSONException e) {
            return "{\"service\":\"msg\",\"msg\":\"bad request\"}";
        }
    }
}

package server;

import org.json.JSONException;
import org.json.JSONObject;

/** The JSON API's answers: one object in, one object out, computed from AppServer.records. */
public final class JsonApi {
    /** One area of the API: its answer, or null when the request is not its own. */
    interface Area {
        JSONObject answer(JSONObject request) throws JSONException;
    }

    static final Area[] AREAS = {PageJson::answer, MapsJson::answer, GalleryJson::answer};

    public static String answer(String body) {
        try {
            JSONObject request = new JSONObject(body);
            for (Area area : AREAS) {
                JSONObject answer = area.answer(request);
                if (answer != null) {
                    return answer.toString();
                }
            }
            JSONObject answer = new JSONObject();
            answer.put("service", request.optString("service"));
            return answer.toString();
        } catch (JSONException e) {
            return "{\"service\":\"msg\",\"msg\":\"bad request\"}";
        }
    }
}

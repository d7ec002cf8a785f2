package server;

import org.json.JSONException;
import org.json.JSONObject;

/** The JSON API's answers for the media gallery: category_content, content_detail, content_like, content_save (issue 8). */
final class GalleryJson {
    static JSONObject answer(JSONObject request) throws JSONException {
        return null;
    }
}

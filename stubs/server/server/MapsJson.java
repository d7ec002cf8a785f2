package server;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON API's answers for the map: get_path_info gives a "path" record's points
 * ("lat,lon;lat,lon...") as an encoded polyline (five decimals); send_location keeps each reported
 * "lat:lon" as a "location" record of the path.
 */
final class MapsJson {
    static JSONObject answer(JSONObject request) throws JSONException {
        Records records = AppServer.records;
        String service = request.optString("service");
        JSONObject answer = new JSONObject();
        if (service.equals("get_path_info")) {
            for (Map<String, String> path : records.find("path", "path", request.optString("idPath"))) {
                answer.put("service", service);
                answer.put("data", encode(path.get("points")));
                return answer;
            }
            answer.put("service", "msg");
            answer.put("msg", "\u0645\u0633\u06cc\u0631 \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f");
            return answer;
        }
        if (service.equals("send_location")) {
            Map<String, String> location = new LinkedHashMap<>();
            location.put("path", request.optString("idPath"));
            location.put("member", request.optString("idMember"));
            location.put("business", request.optString("idBusiness"));
            location.put("position", request.optString("idLocation"));
            records.put("location", "i7-l" + records.find("location").size(), location);
            answer.put("service", service);
            return answer;
        }
        return null;
    }

    // Each coordinate as its difference from the last, times 1e5, in Google's polyline encoding.
    static String encode(String points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (String point : points.split(";")) {
            String[] latLon = point.split(",");
            long lat = Math.round(Double.parseDouble(latLon[0]) * 1e5), lon = Math.round(Double.parseDouble(latLon[1]) * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lon - lastLon, out);
            lastLat = lat;
            lastLon = lon;
        }
        return out.toString();
    }

    static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}

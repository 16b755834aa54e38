// Stand-in for the current-weather service (OpenWeatherMap's /data/2.5/weather): answers the weather of
// the place in stubs/data/places.tsv nearest to lat and lon, in °C with units=metric (else kelvin),
// described in Korean with lang=kr; a request without appid is refused.
package phone;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherService {
    public static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = Services.query(exchange);
        // Any non-empty appid is accepted, unlike OpenWeatherMap, which answers 401 for keys it
        // does not know.
        if (query.getOrDefault("appid", "").isEmpty()) {
            Services.answer(exchange, 401, "application/json", "{\"cod\":401,\"message\":\"Invalid API key.\"}");
            return;
        }
        String[] place;
        try {
            place = nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
        } catch (RuntimeException e) {
            Services.answer(exchange, 400, "application/json", "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}");
            return;
        }
        double celsius = Double.parseDouble(place[3]);
        JSONObject answer = new JSONObject();
        try {
            answer.put("name", place[2]);
            answer.put("main", new JSONObject()
                    .put("temp", "metric".equals(query.get("units")) ? celsius : celsius + 273.15)
                    .put("humidity", Integer.parseInt(place[4])));
            // The answer holds only name, main.temp, main.humidity and weather[0].description;
            // OpenWeatherMap's current-weather answer also carries coord, wind, sys and more.
            answer.put("weather", new JSONArray().put(new JSONObject()
                    .put("description", "kr".equals(query.get("lang")) ? place[6] : place[5])));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        Services.answer(exchange, 200, "application/json", answer.toString());
    }

    /** The row of places.tsv nearest to the coordinate. */
    public static String[] nearest(double lat, double lon) {
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : Services.rows("places.tsv")) {
            double metres = Services.metres(lat, lon, Double.parseDouble(place[0]), Double.parseDouble(place[1]));
            if (metres < best) {
                best = metres;
                nearest = place;
            }
        }
        return nearest;
    }
}

// Stand-in for Kakao's coordinate-to-region service (/v2/local/geo/coord2regioncode.json): answers the
// legal (B) and administrative (H) regions of the place in stubs/data/places.tsv nearest to x, y; none
// for a place abroad; refused without a KakaoAK Authorization header.
package phone;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionService {
    public static void handle(HttpExchange exchange) throws IOException {
        if (!Services.authorized(exchange)) {
            return;
        }
        Map<String, String> query = Services.query(exchange);
        String[] place;
        try {
            place = WeatherService.nearest(Double.parseDouble(query.get("y")), Double.parseDouble(query.get("x")));
        } catch (RuntimeException e) {
            Services.answer(exchange, 400, "application/json", "{\"errorType\":\"InvalidArgument\",\"message\":\"x, y\"}");
            return;
        }
        JSONArray documents = new JSONArray();
        try {
            for (int i = 7; i <= 8 && !place[i].isEmpty(); i++) {
                // Documents hold only region_type, address_name, x and y; Kakao's also carry the
                // region depth names and the region code.
                documents.put(new JSONObject().put("region_type", i == 7 ? "B" : "H")
                        .put("address_name", place[i]).put("x", place[1]).put("y", place[0]));
            }
            JSONObject answer = new JSONObject()
                    .put("meta", new JSONObject().put("total_count", documents.length()))
                    .put("documents", documents);
            Services.answer(exchange, 200, "application/json", answer.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}

// Stand-in for Kakao's address search (/v2/local/search/address.json): answers the addresses in
// stubs/data/addresses.tsv that contain the query, size (10) a page, with meta.is_end; refused
// without a KakaoAK Authorization header.
package phone;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressService {
    public static void handle(HttpExchange exchange) throws IOException {
        if (!Services.authorized(exchange)) {
            return;
        }
        Map<String, String> query = Services.query(exchange);
        String wanted = query.getOrDefault("query", "").trim();
        if (wanted.isEmpty()) {
            Services.answer(exchange, 400, "application/json", "{\"errorType\":\"MissingParameter\",\"message\":\"query parameter required\"}");
            return;
        }
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        // Kakao rejects a size above 30 or a page above 45, but here any numbers are accepted.
        int size = Integer.parseInt(query.getOrDefault("size", "10"));
        List<String[]> found = new ArrayList<>();
        for (String[] address : Services.rows("addresses.tsv")) {
            if (address[0].contains(wanted)) {
                found.add(address);
            }
        }
        JSONArray documents = new JSONArray();
        try {
            for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
                // Documents here carry only address_name, x and y; Kakao's documents also carry
                // address_type, address and road_address.
                documents.put(new JSONObject().put("address_name", found.get(i)[0])
                        .put("x", found.get(i)[1]).put("y", found.get(i)[2]));
            }
            JSONObject answer = new JSONObject().put("documents", documents).put("meta", new JSONObject()
                    .put("total_count", found.size()).put("pageable_count", found.size())
                    .put("is_end", page * size >= found.size()));
            Services.answer(exchange, 200, "application/json", answer.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}

// Stand-in for the national pharmacy list service (getParmacyBasisList): answers, as XML with no white
// space between elements, the pharmacies of stubs/data/pharmacies.tsv within radius metres of xPos,
// yPos, nearest first, page pageNo of numOfRows; a request without serviceKey is refused.
package phone;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PharmacyService {
    public static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = Services.query(exchange);
        // Any non-empty serviceKey is accepted here, while the real service refuses keys that are
        // not registered with it.
        if (query.getOrDefault("serviceKey", "").isEmpty()) {
            Services.answer(exchange, 200, "text/xml", "<response><header><resultCode>30</resultCode>"
                    + "<resultMsg>SERVICE KEY IS NOT REGISTERED ERROR.</resultMsg></header></response>");
            return;
        }
        double x, y, radius;
        int rows, page;
        try {
            x = Double.parseDouble(query.get("xPos"));
            y = Double.parseDouble(query.get("yPos"));
            radius = Double.parseDouble(query.get("radius"));
            rows = Integer.parseInt(query.getOrDefault("numOfRows", "10"));
            page = Integer.parseInt(query.getOrDefault("pageNo", "1"));
        } catch (RuntimeException e) {
            Services.answer(exchange, 200, "text/xml", "<response><header><resultCode>10</resultCode>"
                    + "<resultMsg>INVALID REQUEST PARAMETER ERROR.</resultMsg></header></response>");
            return;
        }
        List<String[]> found = new ArrayList<>();
        for (String[] pharmacy : Services.rows("pharmacies.tsv")) {
            if (distance(pharmacy, x, y) <= radius) {
                found.add(pharmacy);
            }
        }
        found.sort(Comparator.comparingDouble(pharmacy -> distance(pharmacy, x, y)));
        StringBuilder items = new StringBuilder();
        for (int i = (page - 1) * rows; i < Math.min(found.size(), page * rows); i++) {
            String[] p = found.get(i);
            // Each item carries only addr, telno, XPos, YPos and yadmNm; the real service's items
            // hold further fields as well.
            items.append("<item><addr>").append(escape(p[1])).append("</addr>")
                    .append(p[2].isEmpty() ? "" : "<telno>" + escape(p[2]) + "</telno>")
                    .append("<XPos>").append(p[3]).append("</XPos><YPos>").append(p[4]).append("</YPos>")
                    .append("<yadmNm>").append(escape(p[0])).append("</yadmNm></item>");
        }
        Services.answer(exchange, 200, "text/xml", "<response><header><resultCode>00</resultCode>"
                + "<resultMsg>NORMAL SERVICE.</resultMsg></header><body><items>" + items + "</items>"
                + "<numOfRows>" + rows + "</numOfRows><pageNo>" + page + "</pageNo>"
                + "<totalCount>" + found.size() + "</totalCount></body></response>");
    }

    private static double distance(String[] pharmacy, double x, double y) {
        return Services.metres(y, x, Double.parseDouble(pharmacy[4]), Double.parseDouble(pharmacy[3]));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }
}

// Stand-in for the network as the app sees it: one HTTP server on this machine holds the local
// replacements of the outside services (WeatherService, RegionService, PharmacyService,
// AddressService), and a URLStreamHandlerFactory sends every http and https request for those
// services' hosts to it. Requests for any other host go out as usual.
package phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Services {
    /** The hosts whose services stand here. */
    public static final Set<String> HOSTS = Set.of("api.openweathermap.org", "dapi.kakao.com", "apis.data.go.kr");
    private static final String PORT = "phone.services.port";
    /** While this system property is set, the services' hosts can't be reached. */
    public static final String DOWN = "phone.services.down";

    /** Starts the server and installs the redirect, once a JVM. */
    public static synchronized void start() {
        if (System.getProperty(PORT) != null) {
            return;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/data/2.5/weather", WeatherService::handle);
            server.createContext("/v2/local/geo/coord2regioncode.json", RegionService::handle);
            server.createContext("/v2/local/search/address.json", AddressService::handle);
            server.createContext("/B551182/pharmacyInfoService/getParmacyBasisList", PharmacyService::handle);
            server.start();
            System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
            // URLs made before the factory keep the platform's handlers for their protocol
            URL http = new URL("http://localhost/");
            URL https = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
                    : new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) throws IOException {
                            if (!HOSTS.contains(url.getHost())) {
                                return new URL(protocol.equals("http") ? http : https, url.toString()).openConnection();
                            }
                            if (System.getProperty(DOWN) != null) {
                                throw new java.net.ConnectException(url.getHost() + " can't be reached");
                            }
                            // An https request for these hosts is answered over plain http by the
                            // loopback server, so no TLS takes place, unlike with the real hosts.
                            return new URL(http, "http://127.0.0.1:" + System.getProperty(PORT) + url.getFile()).openConnection();
                        }
                    });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The request's query parameters, decoded. */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** The rows of a tab-separated file in stubs/data, without its comment lines. */
    public static List<String[]> rows(String file) {
        List<String[]> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/data", file))) {
                if (!line.startsWith("#") && !line.isBlank()) {
                    rows.add(line.split("\t", -1));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rows;
    }

    /** Distance in metres between two coordinates. */
    public static double metres(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    public static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The Kakao services refuse a request without a KakaoAK key in its Authorization header. */
    public static boolean authorized(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestHeaders().getFirst("Authorization");
        // Any text after "KakaoAK " passes here, whereas Kakao refuses keys it has not issued.
        if (key != null && key.startsWith("KakaoAK ") && key.length() > 8) {
            return true;
        }
        answer(exchange, 401, "application/json", "{\"errorType\":\"AccessDeniedError\",\"message\":\"cannot find Authorization : KakaoAK header\"}");
        return false;
    }
}

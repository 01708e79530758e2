/*
 * Stand-in for the app's servers, which can't be reached from here: the app server (ad file,
 * news address, e-mail subscription, image upload), the report server and the product locator's
 * SOAP service, plus any other GET by path (the recipe images, reached through the HTTP proxy
 * setting). It works from the data files beside it.
 *
 * Run by itself: java stubs/server/stubserver/StubServer.java [port] [data folder]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class StubServer {

    private static final double EARTH_RADIUS_MILES = 3958.8;

    private final HttpServer server;
    private final Path dataDir;
    /** Where image-saver.php puts the uploads. */
    public final Path uploadDir;
    /** The addresses that subscribe-email.php kept. */
    public final List<String> subscribers = Collections.synchronizedList(new ArrayList<String>());
    /** The fields of each report that Report.php kept. */
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private StubServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.uploadDir = Files.createTempDirectory("stub-uploads");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port, Path dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 18089);
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        start(port, data);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/ serving " + data);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                serveFile(exchange, path);
            } else if (path.endsWith("/scripts/news-redirect.php")) {
                newsRedirect(exchange);
            } else if (path.endsWith("/scripts/subscribe-email.php")) {
                subscribeEmail(exchange, form(body));
            } else if (path.endsWith("/Report.php")) {
                report(exchange, form(body));
            } else if (path.endsWith("/image-saver.php")) {
                saveImage(exchange, body);
            } else if (path.endsWith("/locatorservice.asmx")) {
                soap(exchange, body);
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        Path www = dataDir.resolve("www").normalize();
        Path file = www.resolve(path.substring(1)).normalize();
        if (!file.startsWith(www) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = file.toString().endsWith(".png") ? "image/png" : "application/json";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private void newsRedirect(HttpExchange exchange) throws IOException {
        Path file = dataDir.resolve("news.txt");
        String address = Files.isRegularFile(file) ? Files.readString(file).trim() : "";
        if (address.isEmpty()) {
            sendJSON(exchange, "{\"error_type\":\"no_news\",\"message\":\"No news address is set\"}");
        } else {
            sendJSON(exchange, "{\"website\":" + quote(address) + "}");
        }
    }

    private void subscribeEmail(HttpExchange exchange, Map<String, String> form) throws IOException {
        String email = form.getOrDefault("email", "");
        if (email.contains("@")) {
            subscribers.add(email);
            sendJSON(exchange, "{\"success_type\":\"subscribed\",\"message\":" + quote(email + " is subscribed") + "}");
        } else {
            sendJSON(exchange, "{\"error_type\":\"invalid_email\",\"message\":" + quote("Not an e-mail address: " + email) + "}");
        }
    }

    private void report(HttpExchange exchange, Map<String, String> form) throws IOException {
        int number;
        synchronized (reports) {
            reports.add(form);
            number = reports.size();
        }
        sendJSON(exchange, "{\"report\":" + number + "}");
    }

    /** One multipart part: its filename holds JSON with ImageDirectory and ImageName. */
    private void saveImage(HttpExchange exchange, byte[] body) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int headerEnd = text.indexOf("\r\n\r\n") + 4;
        int dataEnd = text.lastIndexOf("\r\n--" + boundary);
        String header = text.substring(0, headerEnd);
        Path target = uploadDir.resolve(jsonField(header, "ImageDirectory")).resolve(jsonField(header, "ImageName")).normalize();
        if (!target.startsWith(uploadDir) || headerEnd < 4 || dataEnd < headerEnd) {
            send(exchange, 400, "text/plain", "Bad upload".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Files.createDirectories(target.getParent());
        Files.write(target, java.util.Arrays.copyOfRange(body, headerEnd, dataEnd));
        sendJSON(exchange, "{\"saved\":" + quote(uploadDir.relativize(target).toString()) + "}");
    }

    private void soap(HttpExchange exchange, byte[] body) throws Exception {
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
        StringBuilder result = new StringBuilder();
        String method;
        if (action != null && action.endsWith("/GetProducts")) {
            method = "GetProducts";
            String brand = element(request, "Brand");
            for (String[] product : rows("products.txt")) {
                if (product[0].equals(brand)) {
                    result.append("<Products><Name>").append(escape(product[1])).append("</Name><UPC_CODE>")
                            .append(escape(product[2])).append("</UPC_CODE></Products>");
                }
            }
        } else if (action != null && action.endsWith("/GetStoresByLatLong")) {
            method = "GetStoresByLatLong";
            String upc = element(request, "UPC");
            double lat = Double.parseDouble(element(request, "Latitude"));
            double lng = Double.parseDouble(element(request, "Longitude"));
            double maxMiles = Double.parseDouble(element(request, "Distance"));
            List<StoreHit> found = new ArrayList<StoreHit>();
            for (String[] store : rows("stores.txt")) {
                double miles = miles(lat, lng, Double.parseDouble(store[1]), Double.parseDouble(store[2]));
                if (miles <= maxMiles && List.of(store[3].split(",")).contains(upc)) {
                    found.add(new StoreHit(store, miles));
                }
            }
            found.sort((a, b) -> Double.compare(a.miles(), b.miles()));
            for (StoreHit hit : found) {
                String[] store = hit.store();
                result.append("<Stores><Name>").append(escape(store[0])).append("</Name><Latitude>").append(store[1])
                        .append("</Latitude><Longitude>").append(store[2]).append("</Longitude><DistanceInMiles>")
                        .append(String.format(Locale.US, "%.4f", hit.miles())).append("</DistanceInMiles></Stores>");
            }
        } else {
            send(exchange, 500, "text/xml; charset=utf-8", ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown SOAPAction</faultstring>"
                    + "</soap:Fault></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + method + "Response xmlns=\"https://services.snackfoods.example/productlocator/\"><" + method + "Result>"
                + result + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
        send(exchange, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** A store's data-file row and its distance from the search point. */
    private record StoreHit(String[] store, double miles) {
    }

    /** Great-circle distance (haversine). */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
    }

    /** The data file's lines, split at '|'. */
    private List<String[]> rows(String name) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(dataDir.resolve(name))) {
            if (!line.isBlank()) {
                rows.add(line.split("\\|"));
            }
        }
        return rows;
    }

    private static String element(Document document, String name) {
        return document.getElementsByTagName(name).item(0).getTextContent().trim();
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String jsonField(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/") : "";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void sendJSON(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}

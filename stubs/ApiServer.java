/*
 * Stand-in for the app's server, which can't be had here. It serves every request the app makes
 * (see Utility.UrlAPI and SeatAvailibiltyFragment.mainUrl) and computes each answer from the small
 * data set below: buses by destination and filters, the four filter lists, the feedback tables and
 * stored feedback, place suggestions and the routes that serve two places.
 *
 * Start: java stubs/ApiServer.java [PORT]   (default 8080; listens on 127.0.0.1)
 * and point the app at it with the system property -Ddtidc.server=http://127.0.0.1:PORT.
 *
 * It reads the request line itself and takes the place names as %-encoded path segments.
 */
package stubs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer implements Closeable {
    // {id, isbtFullName, isbtShortName}
    static final String[][] ISBT = {
            {"1", "Kashmere Gate ISBT", "Kashmere Gate"},
            {"2", "Anand Vihar ISBT", "Anand Vihar"},
            {"3", "Sarai Kale Khan ISBT", "Sarai Kale Khan"}};
    // {timeId, timeFirst, timeSecond}
    static final String[][] TIMES = {
            {"1", "Morning", "06:00 - 11:59"},
            {"2", "Afternoon", "12:00 - 17:59"},
            {"3", "Night", "18:00 - 05:59"}};
    // {id, roadWaysFullName, roadWaysShotName, roadWaysUrl, status}
    static final String[][] ROADWAYS = {
            {"1", "Haryana Roadways", "HR", "http://haryana.roadways.example/", "Active"},
            {"2", "Punjab Roadways", "PR", "http://punjab.roadways.example/", "Active"},
            {"3", "Rajasthan Roadways", "RR", "http://rajasthan.roadways.example/", "Active"}};
    // {id, busTypeName, busTypeShortName}
    static final String[][] BUS_TYPES = {{"1", "Ordinary", "ORD"}, {"2", "AC", "AC"}, {"3", "Volvo", "VOL"}};
    // {id, name}: the ids of the app's destination_ids array
    static final String[][] DESTINATIONS = {{"1", "Chandigarh"}, {"2", "Jaipur"}, {"3", "Dehradun"}, {"4", "Agra"}};
    // {id, isbtId, destinationId, busTypeId, roadwaysId, timeId, departure, arrival, bay, fare}
    static final String[][] BUSES = {
            {"1", "1", "1", "1", "1", "1", "06:30", "11:30", "12", "450"},
            {"2", "1", "1", "3", "2", "3", "22:00", "03:00", "14", "1100"},
            {"3", "2", "1", "2", "1", "2", "13:00", "18:00", "3", "800"},
            {"4", "3", "2", "1", "3", "1", "07:00", "13:00", "5", "520"},
            {"5", "3", "2", "3", "3", "3", "23:00", "05:00", "6", "1300"},
            {"6", "1", "3", "2", "1", "2", "14:00", "20:30", "9", "750"}};
    // feedback tables: options (complaint, then suggestion), complaint-for (shop, then service), services
    static final String[][] OPTIONS = {{"1", "Complaint"}, {"2", "Suggestion"}};
    static final String[][] COMPLAINT_FOR = {{"1", "Shop"}, {"2", "Service"}};
    static final String[][] SERVICES = {{"1", "Bus cleanliness"}, {"2", "Staff behaviour"}, {"3", "Ticketing"}};
    // {name, latitude, longitude}
    static final String[][] PLACES = {
            {"Kashmere Gate", "28.6675", "77.2282"},
            {"Karol Bagh", "28.6519", "77.1909"},
            {"Connaught Place", "28.6315", "77.2167"},
            {"Lajpat Nagar", "28.5677", "77.2433"},
            {"Nehru Place", "28.5491", "77.2519"},
            {"Dwarka Sector 21", "28.5523", "77.0583"}};
    // {routeNo, stops...}
    static final String[][] ROUTES = {
            {"181", "Kashmere Gate", "Karol Bagh", "Connaught Place"},
            {"544", "Kashmere Gate", "Lajpat Nagar", "Nehru Place"},
            {"522", "Connaught Place", "Lajpat Nagar", "Nehru Place"},
            {"764", "Dwarka Sector 21", "Karol Bagh"}};
    static final String PLANNER = "/PlanMyTrip/UserInterface/";

    /** Every request target served, in order; and the feedback taken, each as its parameters. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> submissions = Collections.synchronizedList(new ArrayList<>());
    /** Request targets starting with any of these are answered with an error status, as a failing server would. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final ServerSocket serverSocket;

    public ApiServer(int port) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "stand-in server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on " + server.address());
        Thread.currentThread().join();
    }

    public String address() {
        return "http://127.0.0.1:" + this.serverSocket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        this.serverSocket.close();
    }

    private void acceptLoop() {
        while (true) {
            try {
                Socket socket = this.serverSocket.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String requestLine = in.readLine();
            if (requestLine == null) {
                return;
            }
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                // headers are not needed
            }
            // METHOD SP target SP VERSION
            String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(' '));
            this.requests.add(target);
            String body = this.failing.stream().anyMatch(target::startsWith) ? "!failing" : answer(target);
            String status = body == null ? "404 Not Found" : body.startsWith("!") ? "400 Bad Request" : "200 OK";
            byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                    + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
            out.flush();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** The body for a request target; null for an unknown one, "!" and a reason for a bad request. */
    String answer(String target) {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
        switch (path) {
            case "/api/BusDetails":
                return buses(query);
            case "/api/ISBTName":
                return table(ISBT, "id", "isbtFullName", "isbtShortName");
            case "/api/BusTime":
                return table(TIMES, "timeId", "timeFirst", "timeSecond");
            case "/api/RoadwaysName":
                return table(ROADWAYS, "id", "roadWaysFullName", "roadWaysShotName", "roadWaysUrl", "status");
            case "/api/BusType":
                return table(BUS_TYPES, "id", "busTypeName", "busTypeShortName");
            case "/api/ComplaintSuggestion":
                return "{\"table1\":" + table(OPTIONS, "id", "selectionName") + ",\"table2\":" + table(COMPLAINT_FOR, "id", "complaintFor")
                        + ",\"table3\":" + table(SERVICES, "id", "serviceType1") + "}";
            case "/api/CompalintSuggestions":
                return submit(query);
            default:
                return path.startsWith(PLANNER) ? planner(path.substring(PLANNER.length()).split("/")) : null;
        }
    }

    private String buses(Map<String, String> query) {
        String[] destination = find(DESTINATIONS, query.get("Destination"));
        if (destination == null) {
            return "!unknown destination";
        }
        LocalDate today = LocalDate.now();
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (String[] bus : BUSES) {
            if (!bus[2].equals(destination[0]) || !matches(query.get("ISBTName"), bus[1]) || !matches(query.get("BusType"), bus[3])
                    || !matches(query.get("RoadWays"), bus[4]) || !matches(query.get("TimeId"), bus[5])) {
                continue;
            }
            String[] isbt = find(ISBT, bus[1]);
            String[] roadways = find(ROADWAYS, bus[4]);
            // a bus that arrives at an earlier clock time than it leaves arrives the next day
            LocalDate arrival = LocalTime.parse(bus[7]).isBefore(LocalTime.parse(bus[6])) ? today.plusDays(1) : today;
            list.add(object("id", Integer.parseInt(bus[0]), "source", isbt[1], "destination", destination[1],
                    "busType", find(BUS_TYPES, bus[3])[1], "arrivalTime", bus[7], "roadways", roadways[1], "bayAllot", bus[8],
                    "currentDate", today.toString(), "departureTime", bus[6], "arrivalDate", arrival.toString(),
                    "departureDate", today.toString(), "timeSecond", find(TIMES, bus[5])[2], "fair", bus[9],
                    "sourceId", bus[1], "destinationId", bus[2], "busTypeId", bus[3], "roardWaysId", bus[4],
                    "lastPoint", destination[1], "roadWayURL", roadways[3]));
        }
        return list.toString();
    }

    /** An empty filter lets every bus through; otherwise the bus's id must be in the comma list. */
    private static boolean matches(String filter, String id) {
        return filter == null || filter.isEmpty() || Arrays.asList(filter.split(",")).contains(id);
    }

    private String submit(Map<String, String> query) {
        String option = query.getOrDefault("UserSelection", "");
        String complaintFor = query.getOrDefault("ComplaintFor", "");
        String mobile = query.getOrDefault("Mobile", "");
        if (find(OPTIONS, option) == null || !mobile.matches("[0-9]{10,}") || query.getOrDefault("Suggestion", "").isBlank()) {
            return "!option, mobile number and text are needed";
        }
        if (option.equals("1")) {
            boolean shop = complaintFor.equals("1");
            boolean service = complaintFor.equals("2");
            String shopNumber = query.getOrDefault("ShopNumber", "");
            if (!(shop && !shopNumber.isBlank() && !shopNumber.equals("null")) && !(service && find(SERVICES, query.get("ServiceType")) != null)) {
                return "!a shop complaint needs a shop number, a service complaint a service";
            }
        }
        this.submissions.add(query);
        return "{\"message\":\"Sucessfull\"}";
    }

    /** ANDROID_ID/TEXT suggests places; ANDROID_ID/SRC/LAT/LONG/DST/LAT/LONG finds routes. */
    private String planner(String[] parts) {
        for (int i = 0; i < parts.length; i++) {
            parts[i] = URLDecoder.decode(parts[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        }
        if (parts.length == 2) {
            StringJoiner predictions = new StringJoiner(",", "{\"predictions\":[", "]}");
            for (String[] place : PLACES) {
                if (place[0].toLowerCase().contains(parts[1].trim().toLowerCase())) {
                    predictions.add(object("description", place[0], "latitude", Double.parseDouble(place[1]), "longitude", Double.parseDouble(place[2])));
                }
            }
            return predictions.toString();
        }
        if (parts.length != 7) {
            return null;
        }
        String[] source = findPlace(parts[1]);
        String[] destination = findPlace(parts[4]);
        if (source == null || destination == null) {
            return null;
        }
        StringJoiner routes = new StringJoiner(",", "{\"allRoutes\":[", "]}");
        for (String[] route : ROUTES) {
            List<String> stops = Arrays.asList(route).subList(1, route.length);
            if (stops.contains(source[0]) && stops.contains(destination[0]) && source != destination) {
                routes.add(object("routeNo", route[0], "source", source[0], "destination", destination[0]));
            }
        }
        return routes.toString();
    }

    private static String[] findPlace(String name) {
        for (String[] place : PLACES) {
            if (place[0].equalsIgnoreCase(name.trim())) {
                return place;
            }
        }
        return null;
    }

    private static String[] find(String[][] rows, String id) {
        for (String[] row : rows) {
            if (row[0].equals(id)) {
                return row;
            }
        }
        return null;
    }

    /** A JSON array of objects, one a row, with the given keys; a numeric first column is a number. */
    private static String table(String[][] rows, String... keys) {
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (String[] row : rows) {
            Object[] pairs = new Object[keys.length * 2];
            for (int i = 0; i < keys.length; i++) {
                pairs[2 * i] = keys[i];
                pairs[2 * i + 1] = i == 0 ? (Object) Integer.parseInt(row[0]) : row[i];
            }
            list.add(object(pairs));
        }
        return list.toString();
    }

    private static String object(Object... pairs) {
        StringJoiner json = new StringJoiner(",", "{", "}");
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            json.add(quote(pairs[i].toString()) + ":" + (value instanceof Number ? value.toString() : quote(value.toString())));
        }
        return json.toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Query values are form-encoded: %XX escapes, and "+" as a space. */
    private static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}

// Stand-in for the station data server: answers GET /stations?bbox=swLat,swLng,neLat,neLng with the
// stations of stations.json (beside this file) inside the box, all of them without bbox.
// Run from the project's root: java stubs/stationserver/StationServer.java [port]
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StationServer {
    private static final Pattern STATION = Pattern.compile(
            "\\{\\s*\"latitude\":\\s*([-0-9.]+),\\s*\"longitude\":\\s*([-0-9.]+)[^}]*}");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String data = Files.readString(Path.of("stubs/stationserver/stations.json"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/stations", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            double[] box = {-90, -180, 90, 180};
            if (query != null && query.startsWith("bbox=")) {
                String[] parts = query.substring(5).split(",");
                for (int i = 0; i < 4; i++)
                    box[i] = Double.parseDouble(parts[i]);
            }
            List<String> inside = new ArrayList<>();
            Matcher m = STATION.matcher(data);
            while (m.find()) {
                double lat = Double.parseDouble(m.group(1)), lng = Double.parseDouble(m.group(2));
                if (lat >= box[0] && lng >= box[1] && lat <= box[2] && lng <= box[3])
                    inside.add(m.group());
            }
            byte[] body = ("[" + String.join(",", inside) + "]").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("stations on http://localhost:" + port + "/stations");
    }
}

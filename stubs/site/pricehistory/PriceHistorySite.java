// Stand-in for the price-history site: for "?id=<number>", a page listing that product's points in
// file (date) order as [Date.UTC(year,month,day),price], months from 0 as Date.UTC counts them.
package pricehistory;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class PriceHistorySite {
    private final HttpServer server;

    /** Serves the data file's "number yyyy-mm-dd price" lines on the port until stopped. */
    public PriceHistorySite(Path dataFile, int port) throws IOException {
        List<String[]> records = new ArrayList<>();
        for (String line : Files.readAllLines(dataFile)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 3) {
                records.add(fields);
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/price", exchange -> {
            String number = exchange.getRequestURI().getQuery().replace("id=", "");
            StringJoiner page = new StringJoiner(",", "<html><body><script>var flotData=[", "];</script></body></html>");
            for (String[] fields : records) {
                if (fields[0].equals(number)) {
                    String[] date = fields[1].split("-");
                    page.add("[Date.UTC(" + date[0] + "," + (Integer.parseInt(date[1]) - 1) + "," + Integer.parseInt(date[2]) + ")," + fields[2] + "]");
                }
            }
            byte[] body = page.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}

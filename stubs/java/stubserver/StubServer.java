// Stand-in for the steps server and the promotion server that BuildConfig names, which can't be
// had here: a small working replacement on this machine that serves the data in stubs/data.
//   POST baseUrl, fname and pass: {"images":[{"name":..,"path":..},..]}, the PNG files of the
//     folder stubs/data/<fname> in name order; a pass other than StubServer.pass is refused.
//   GET /files/<path>: the file stubs/data/<path>.
//   POST promotionurl, name: [{"link":..,"image":..}] from stubs/data/promotions.properties,
//     or [] for a name it doesn't hold.
package stubserver;

import com.quavoto.howtodraw.BuildConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StubServer {
    /** The pass that the steps server takes. */
    public static String pass = BuildConfig.pass;
    static final File DATA = new File("stubs/data");
    static final URI BASE = URI.create(BuildConfig.baseUrl);
    static final String FILES = "http://localhost:" + BASE.getPort() + "/files/";
    static HttpServer server;

    /** Starts the server at the port that BuildConfig names, once. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("localhost", BASE.getPort()), 0);
        server.createContext(BASE.getPath(), exchange -> {
            Map<String, String> form = form(exchange);
            if (!pass.equals(form.get("pass"))) {
                send(exchange, 403, "{\"error\":\"wrong pass\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String[] files = new File(DATA, "" + form.get("fname")).list();
            StringBuilder images = new StringBuilder();
            if (files != null) {
                Arrays.sort(files);
                for (String file : files) {
                    if (file.endsWith(".png")) {
                        images.append(images.length() > 0 ? "," : "").append("{\"name\":\"").append(file)
                                .append("\",\"path\":\"").append(FILES).append(form.get("fname")).append('/')
                                .append(file).append("\"}");
                    }
                }
            }
            send(exchange, 200, ("{\"images\":[" + images + "]}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext(URI.create(BuildConfig.promotionurl).getPath(), exchange -> {
            Properties promotions = new Properties();
            try (FileReader reader = new FileReader(new File(DATA, "promotions.properties"))) {
                promotions.load(reader);
            }
            String promotion = promotions.getProperty("" + form(exchange).get("name"));
            String reply = "[]";
            if (promotion != null) {
                String[] linkAndImage = promotion.split(" ");
                reply = "[{\"link\":\"" + linkAndImage[0] + "\",\"image\":\"" + FILES + linkAndImage[1] + "\"}]";
            }
            send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/", exchange -> {
            File file = new File(DATA, exchange.getRequestURI().getPath().substring("/files/".length()));
            if (file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            if (nameAndValue.length == 2) {
                form.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}

// Stand-in for the web profile service that IPCheck.getName asks: on 127.0.0.1,
// GET /user/profiles/<uuid without dashes>/names answers [{"name": "<name>"}] for each player that the
// stand-in server has made, and 404 for any other UUID.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpServer;

class ProfileService {
    /** Names by UUID without dashes. */
    final Map<String, String> names = new ConcurrentHashMap<>();
    private final HttpServer http;

    ProfileService(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/user/profiles/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            String name = path.length == 5 && path[4].equals("names") ? names.get(path[3]) : null;
            byte[] body = name == null ? new byte[0] : ("[{\"name\": \"" + name + "\"}]").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(name == null ? 404 : 200, name == null ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
    }

    String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    void stop() {
        http.stop(0);
    }
}

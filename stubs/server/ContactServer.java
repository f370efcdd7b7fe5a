// Stand-in for the SaaS server. Run: java stubs/server/ContactServer.java PORT TOKEN FILE
package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

public class ContactServer {
    public final HttpServer http;
    public final List<String> devices = new Vector<>();

    public ContactServer(int port, String token, Path contactsJson) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", ex -> {
            int code = 200;
            String body;
            if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                code = 401;
                body = "Unauthorized";
            } else if (ex.getRequestURI().getPath().equals("/api/devices")) {
                body = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), UTF_8).replace("fcm_token=", ""), UTF_8);
                devices.add(body);
                System.out.println("Device registered: " + body);
            } else {
                body = Files.readString(contactsJson);
            }
            byte[] bytes = body.getBytes(UTF_8);
            ex.sendResponseHeaders(code, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        http.start();
    }

    public static void main(String[] args) throws IOException {
        new ContactServer(Integer.parseInt(args[0]), args[1], Path.of(args[2]));
    }
}

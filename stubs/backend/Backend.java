/*
 * Stand-in for the app's backend, which can't be had here. Over HTTPS on localhost:18443 it
 * serves the settings read from a data file (/servers), the same with only one location's
 * servers (/location/<country>) and the files of a folder (/files/<name>: flags and banners).
 * A plain TCP listener on localhost:11194 stands for the VPN servers: it accepts connections and
 * holds them open until the peer closes.
 *
 * Run: java -cp target/lib/gson.jar -Djavax.net.ssl.keyStore=target/backend.p12
 *          -Djavax.net.ssl.keyStorePassword=changeit stubs/backend/Backend.java SETTINGS FILES
 */
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.net.ssl.SSLContext;

public class Backend {

    public static void main(String[] args) throws Exception {
        Path settings = Path.of(args[0]);
        Path files = Path.of(args[1]);
        InetAddress localhost = InetAddress.getLoopbackAddress();

        HttpsServer server = HttpsServer.create(new InetSocketAddress(localhost, 18443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/servers", exchange -> send(exchange, Files.readAllBytes(settings)));
        server.createContext("/location/", exchange -> {
            String country = exchange.getRequestURI().getPath().substring("/location/".length());
            JsonObject model = JsonParser.parseString(Files.readString(settings)).getAsJsonObject();
            JsonArray servers = new JsonArray();
            for (JsonElement item : model.getAsJsonArray("servers")) {
                if (item.getAsJsonObject().get("country").getAsString().equals(country)) {
                    servers.add(item);
                }
            }
            model.add("servers", servers);
            send(exchange, model.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/", exchange -> {
            Path file = files.resolve(Path.of(exchange.getRequestURI().getPath()).getFileName());
            send(exchange, Files.isRegularFile(file) ? Files.readAllBytes(file) : null);
        });
        server.start();

        ServerSocket vpn = new ServerSocket(11194, 50, localhost);
        System.out.println("backend ready");
        while (true) {
            Socket client = vpn.accept();
            new Thread(() -> hold(client)).start();
        }
    }

    /** Answers 200 with the body, or 404 when there is none. */
    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static void hold(Socket client) {
        try (client; InputStream in = client.getInputStream()) {
            while (in.read() != -1) {
            }
        } catch (IOException e) {
        }
    }
}

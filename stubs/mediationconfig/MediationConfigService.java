/*
 * Stand-in for the ad mediation config service (an ad service that cannot be had here): serves
 * GET /config/{appId} with the JSON file {appId}.json from a folder (this one holds the configs),
 * 404 for an app id it does not know. It listens on this machine's loopback address; point the
 * SDK's setting amps.config.url at getAddress().
 */
package mediationconfig;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class MediationConfigService {
    private final HttpServer server;

    public MediationConfigService(File configFolder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config/", exchange -> {
            String appId = exchange.getRequestURI().getPath().substring("/config/".length());
            File file = new File(configFolder, appId + ".json");
            if (appId.contains("/") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public String getAddress() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}

/*
 * Stand-in for a DRM licence server, written for this project: the real one can't be had here, so
 * this one, on this machine's loopback, refuses every licence request (403) and names what it was
 * sent. Run it with: java stubs/licenseserver/LicenseServer.java PORT
 */
package licenseserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServer {
    private final HttpServer server;

    public LicenseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            int size = exchange.getRequestBody().readAllBytes().length;
            byte[] answer = ("licence refused: " + exchange.getRequestMethod() + " of " + size + " bytes, "
                    + exchange.getRequestHeaders().getFirst("Content-Type")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(403, answer.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(answer);
            }
        });
        server.start();
    }

    /** The URL to request licences from. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/license";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new LicenseServer(Integer.parseInt(args[0])).url());
    }
}

package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the MiFi router (a device, not rebuilt): its admin pages on loopback. The app reaches it
 * through the JVM property {@code mifi.url} instead of http://192.168.1.1.
 */
public class MifiRouterStandIn {

    private final HttpServer server;

    public MifiRouterStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}

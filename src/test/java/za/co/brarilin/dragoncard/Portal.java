package za.co.brarilin.dragoncard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import portal.DataPortal;

/** Points the JVM's HTTP proxy setting at the data portal stand-in, or at a closed port. */
final class Portal {
    /**
     * Started once and shared by every test in the JVM; it is never stopped.
     */
    private static HttpServer server;

    static void reachable() throws IOException {
        if (server == null) {
            server = DataPortal.start(0);
        }
        proxy(server.getAddress().getPort());
    }

    static void unreachable() throws IOException {
        // Binds a free port and closes it at once, so the proxy points at a port nothing listens
        // on and connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            proxy(closed.getLocalPort());
        }
    }

    private static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Idles the main looper, where the workers post, until done holds, for at most 10 s of real time. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round also moves looper time on by 500 ms, so delayed posts fire as well as
        // immediate ones.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(done.getAsBoolean());
    }
}

/*
 * Sends all of the SDK's HTTP through a local MockWebServer by setting the JVM http.proxyHost and
 * http.proxyPort properties, so every request line carries the absolute URL that was fetched. The
 * constructor starts the server and sets the properties, and shutdown clears them again. In
 * between, the dispatcher answers the ad POST with adJson, gives apk URLs a short body and answers
 * everything else with "ok". await polls the recorded lines.
 */
package com.seldeno.sdk.comm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.seldeno.sdk.comm.net.NetHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** MockWebServer reached through the JVM proxy properties: answers the ad request with {@link #adJson}, records the rest. */
public class TrackingServer {
    /**
     * volatile because tests write it on their own thread while the dispatcher reads it on the
     * server's thread.
     */
    public volatile String adJson;
    private final MockWebServer server = new MockWebServer();
    /**
     * Copy-on-write, so await can iterate while the dispatcher thread appends.
     */
    private final List<String> lines = new CopyOnWriteArrayList<>();

    public TrackingServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String line = request.getRequestLine();
                lines.add(line);
                if (line.startsWith("POST http://sdk.ads.example/sdk ")) {
                    return new MockResponse().setBody(adJson);
                }
                return new MockResponse().setBody(line.contains(".apk") ? "PK placeholder apk" : "ok");
            }
        });
        // Port 0 lets the system pick a free port, which the proxy properties then read from
        // getPort().
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Dropping pooled connections makes NetHelper's client open new ones through this proxy
        // instead of reusing connections to an earlier test's server. shutdown does the same in
        // reverse.
        NetHelper.getClient().connectionPool().evictAll();
    }

    public void shutdown() throws IOException {
        NetHelper.getClient().connectionPool().evictAll();
        server.shutdown();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The request line (method, absolute URL, version) of the first request whose line contains part. */
    public String await(String part) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            for (String line : lines) {
                if (line.contains(part)) {
                    return line;
                }
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After about 5 s (250 × 20 ms) without a match, fail lists every line seen, so the return
        // below is never reached.
        fail("no request with " + part + " in " + lines);
        return null;
    }
}

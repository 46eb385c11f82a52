/*
 * A JUnit rule that starts a MockWebServer on a free loopback port and points the JVM's http proxy
 * properties at it, then restores the earlier values afterwards. Only plain http requests from
 * clients that follow these properties are redirected.
 */
package com.seldeno.sdk;

import org.junit.rules.ExternalResource;

import okhttp3.mockwebserver.MockWebServer;

/** A MockWebServer on 127.0.0.1 that the JVM's http proxy settings point at, so the code's own URLs reach it. */
public class MockServerProxy extends ExternalResource {
    public final MockWebServer server = new MockWebServer();
    private String oldHost;
    private String oldPort;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system choose a free port, which getPort reads back below.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // Saved before being overwritten, so after() can put back exactly what was there.
        oldHost = System.getProperty("http.proxyHost");
        oldPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    protected void after() {
        restore("http.proxyHost", oldHost);
        restore("http.proxyPort", oldPort);
        try {
            // A failed shutdown is swallowed, so cleanup never fails the test once the properties
            // are restored.
            server.shutdown();
        } catch (java.io.IOException ignored) {
        }
    }

    private static void restore(String key, String value) {
        // A property that was absent before is cleared rather than set, leaving it absent again.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}

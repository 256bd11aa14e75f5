/*
 * JUnit rule that, around each test, starts a StubServer on a free port with a TlsProxy in front
 * of it, and points the JVM's http and https proxy settings and default SSL socket factory at
 * them. await is the counterpart that tests call: it pumps Robolectric's main looper until a
 * condition holds or 30 seconds pass.
 */
package com.melritix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.rules.ExternalResource;

import stubserver.StubServer;
import stubserver.TlsProxy;

/**
 * Starts the stand-in server in-process on a free loopback port and points the JVM's HTTP proxy at
 * it, so that every http URL the app names reaches it, and its TLS side for the https
 * URLs (a certificate made for the run, trusted here); stops both after the test.
 */
public class AppServer extends ExternalResource {
    private StubServer server;
    private TlsProxy tls;

    @Override
    protected void before() throws Throwable {
        // Port 0 requests any free port, and port() reads the one actually bound.
        server = StubServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // An empty list means no host bypasses the proxy.
        System.setProperty("http.nonProxyHosts", "");
        // The TLS side is given the plain server's port.
        tls = TlsProxy.start(server.port(), "cloud.example");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tls.port()));
        // This applies to every HttpsURLConnection opened afterwards in this JVM.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.trust());
    }

    @Override
    protected void after() {
        // Stops run in reverse order of start, the TLS side first.
        tls.stop();
        server.stop();
    }

    public StubServer server() {
        return server;
    }

    /** Runs the main looper until the condition holds (replies arrive on background threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked before each idle, so a condition that is already true costs
        // only the final idle.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background threads time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs anything posted together with the result that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Part of the stand-in server (stubs/server): its https side. The app's https URLs reach the
 * server the way its http URLs do, through the JVM's proxy setting, without changing a URL:
 *   https.proxyHost=127.0.0.1  https.proxyPort=<port()>
 * The client asks this proxy to CONNECT to host:443; the proxy accepts and speaks TLS itself, with
 * a certificate made for this run (by the JDK's keytool, in a temp folder, once per JVM) for the
 * host names given to start(), and passes the requests inside on to the server's http port, where
 * they are routed on their Host header like any other. The client must trust that certificate:
 * trust() is an SSLSocketFactory that trusts it, for HttpsURLConnection.setDefaultSSLSocketFactory.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class TlsProxy {

    private static final char[] PASSWORD = "stubserver".toCharArray();
    /** the run's key stores, by the host names they were made for */
    private static final Map<String, KeyStore> KEYS = new HashMap<String, KeyStore>();

    private final ServerSocket listener;
    private final int httpPort;
    private final KeyStore keys;
    private final SSLContext serverContext;

    private TlsProxy(int httpPort, KeyStore keys) throws IOException, GeneralSecurityException {
        this.httpPort = httpPort;
        this.keys = keys;
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts the proxy on a free loopback port, passing requests to the server's http port. */
    public static TlsProxy start(int httpPort, String... hosts) throws IOException, GeneralSecurityException {
        final TlsProxy proxy = new TlsProxy(httpPort, keys(hosts));
        Thread accept = new Thread(new Runnable() {
            public void run() {
                proxy.acceptLoop();
            }
        }, "tls-proxy");
        accept.setDaemon(true);
        accept.start();
        return proxy;
    }

    public int port() {
        return listener.getLocalPort();
    }

    public void stop() {
        try {
            listener.close();
        } catch (IOException ignored) {
        }
    }

    /** A socket factory that trusts this run's certificate. */
    public SSLSocketFactory trust() throws GeneralSecurityException, IOException {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("stubserver", keys.getCertificate("stubserver"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    /** The key and certificate for these host names, made with keytool the first time. */
    private static synchronized KeyStore keys(String... hosts) throws IOException, GeneralSecurityException {
        String names = String.join(",", hosts);
        KeyStore ks = KEYS.get(names);
        if (ks != null) {
            return ks;
        }
        File dir = Files.createTempDirectory("stubserver-tls").toFile();
        File file = new File(dir, "keys.p12");
        StringBuilder san = new StringBuilder("SAN=");
        for (int i = 0; i < hosts.length; i++) {
            san.append(i == 0 ? "" : ",").append("dns:").append(hosts[i]);
        }
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        ProcessBuilder pb = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stubserver", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=" + hosts[0], "-ext", san.toString(),
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(PASSWORD),
                "-keypass", new String(PASSWORD));
        pb.redirectErrorStream(true);
        Process p = pb.start();
        String out = new String(StubServer.Request.readAll(p.getInputStream()), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + out);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        ks = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(file);
        try {
            ks.load(in, PASSWORD);
        } finally {
            in.close();
        }
        file.delete();
        dir.delete();
        KEYS.put(names, ks);
        return ks;
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                final Socket client = listener.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        tunnel(client);
                    }
                }, "tls-tunnel");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // 关闭时 accept 抛出异常，循环结束
            }
        }
    }

    /** CONNECT host:443, then TLS with the client, and the plain requests on to the server. */
    private void tunnel(Socket client) {
        Socket server = null;
        try {
            String head = readHead(client.getInputStream());
            OutputStream out = client.getOutputStream();
            // Only CONNECT is served here: any other request gets a 405 and the connection closes,
            // whereas an HTTP forward proxy would pass a plain request on to its target.
            if (!head.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            SSLSocket tls = (SSLSocket) serverContext.getSocketFactory().createSocket(client,
                    client.getInetAddress().getHostAddress(), client.getPort(), true);
            tls.setUseClientMode(false);
            tls.startHandshake();
            // The host and port named in the CONNECT line are never read, so every tunnel ends at
            // the server's http port on loopback, unlike a real proxy, which connects to the host
            // the client named.
            server = new Socket(InetAddress.getLoopbackAddress(), httpPort);
            final Socket from = server;
            final Socket to = tls;
            Thread back = new Thread(new Runnable() {
                public void run() {
                    pump(from, to);
                }
            }, "tls-tunnel-back");
            back.setDaemon(true);
            back.start();
            pump(tls, server);
        } catch (IOException e) {
            // 客户端断开或握手失败：关掉这条隧道
        } finally {
            close(client);
            close(server);
        }
    }

    /** Copies until one side ends, then closes both. */
    private static void pump(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            close(from);
            close(to);
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b, matched = 0;
        byte[] end = { '\r', '\n', '\r', '\n' };
        while (matched < 4 && (b = in.read()) != -1) {
            head.write(b);
            matched = b == end[matched] ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return new String(head.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static void close(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}

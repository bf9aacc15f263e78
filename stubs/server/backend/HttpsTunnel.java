/*
 * Backend replacement, https part: the hosts the code fixes as https:// (the analytics collector, UpYun's
 * form API, ...) reach LocalBackend through the same HTTP proxy setting as the plain-http ones. This is that proxy: a
 * `CONNECT host:443` is answered 200 and tunnelled to a TLS endpoint (the JDK's HttpsServer, serving what the plain
 * server serves); any other request goes on to the plain server as it came. The TLS certificate is made at the first
 * start in a JVM with the JDK's keytool into target/local-backend/, naming HOSTS, and the host (the test JVM) trusts it
 * as a device trusts a user-installed certificate: its trust store becomes the JDK's CAs plus this certificate
 * (javax.net.ssl.trustStore). The app's code and its certificate checks stay as they are.
 */
package backend;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class HttpsTunnel {

    /** The https hosts the code fixes that the app's clients (the shared OkHttp client) call. */
    static final String[] HOSTS = {"collect.example", "v0.api.upyun.com", "m0.api.upyun.com", "api.shop.example",
            "sapi.shop.example", "dsapi.shop.example", "m.shop.example", "m.mall.example", "api.service.example",
            "api.vendor.example"};

    private static final String PASS = "local-backend";

    private final InetAddress loopback = InetAddress.getByName("127.0.0.1");
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "local-backend-tls");
        t.setDaemon(true);
        return t;
    });
    private final HttpsServer tls;
    private final ServerSocket proxy;
    private final int plainPort;

    HttpsTunnel(HttpHandler handler, int plainPort) throws IOException {
        this.plainPort = plainPort;
        tls = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        tls.createContext("/", handler);
        tls.setExecutor(pool);
        tls.start();
        proxy = new ServerSocket(0, 50, loopback);
        pool.execute(() -> {
            try {
                while (true) {
                    Socket client = proxy.accept();
                    pool.execute(() -> relay(client));
                }
            } catch (IOException closed) {
                // the proxy socket is gone
            }
        });
    }

    /** The port of the HTTP proxy the app is pointed at. */
    int port() {
        return proxy.getLocalPort();
    }

    /** Reads the request head, then tunnels a CONNECT to the TLS endpoint, anything else to the plain server. */
    private void relay(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b, last = 0; last != 0x0d0a0d0a; last = last << 8 | b) {
                if ((b = in.read()) < 0) {
                    return;
                }
                head.write(b);
            }
            boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
            try (Socket up = new Socket(loopback, connect ? tls.getAddress().getPort() : plainPort)) {
                OutputStream toClient = c.getOutputStream();
                OutputStream toServer = up.getOutputStream();
                if (connect) {
                    toClient.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    toServer.write(head.toByteArray());
                }
                Future<?> back = pool.submit(() -> {
                    up.getInputStream().transferTo(toClient);
                    c.shutdownOutput();
                    return null;
                });
                in.transferTo(toServer);
                up.shutdownOutput();
                back.get();
            }
        } catch (Exception ended) {
            // either side closed the connection
        }
    }

    /** The TLS endpoint's key and certificate; at the first start in this JVM made, and trusted by the host. */
    private static SSLContext serverContext() throws IOException {
        File keys = new File("target/local-backend/tls.p12");
        File trust = new File("target/local-backend/trust.p12");
        try {
            if (!trust.getAbsolutePath().equals(System.getProperty("javax.net.ssl.trustStore"))) {
                makeCertificate(keys);
                trustInHost(keys, trust);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(load(KeyStore.getInstance("PKCS12"), keys, PASS), PASS.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException("local backend TLS", e);
        }
    }

    private static void makeCertificate(File keys) throws IOException, InterruptedException {
        keys.getParentFile().mkdirs();
        keys.delete();
        String san = "SAN=dns:" + String.join(",dns:", HOSTS);
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", PASS, "-alias", "local",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=local-backend", "-ext", san)
                .redirectErrorStream(true).start();
        String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool: " + out);
        }
    }

    /** The JDK's CAs plus the new certificate become the test JVM's trust store, as a user-installed CA on a device. */
    private static void trustInHost(File keys, File trust) throws IOException, GeneralSecurityException {
        KeyStore cas = load(KeyStore.getInstance(KeyStore.getDefaultType()),
                new File(System.getProperty("java.home"), "lib/security/cacerts"), "changeit");
        cas.setCertificateEntry("local-backend", load(KeyStore.getInstance("PKCS12"), keys, PASS).getCertificate("local"));
        try (OutputStream out = new FileOutputStream(trust)) {
            cas.store(out, PASS.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStoreType", cas.getType());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
    }

    private static KeyStore load(KeyStore store, File file, String password) throws IOException, GeneralSecurityException {
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, password.toCharArray());
        }
        return store;
    }
}

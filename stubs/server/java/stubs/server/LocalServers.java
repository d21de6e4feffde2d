// Stand-in for the app's servers: starts them all on this machine (HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443), dispatching on the Host header.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/**
 * Hosts: api.example (/oral/...), nlp.example (/interpret) and the pronunciation server over HTTP; oral.example
 * (/oral/pay), accounts.example and account.example (/login/acc/...) over HTTPS. The folder
 * holding data/ and server.jks is the system property stubs.server.dir, else stubs/server under
 * the working directory.
 */
public final class LocalServers {

    public static final String KEYSTORE_PASSWORD = "localstub";

    private static LocalServers running;

    private final Store store;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool;

    private LocalServers(File dir) throws Exception {
        store = new Store(new File(dir, "data"));
        final ApiServer api = new ApiServer(store);
        final NlpServer nlp = new NlpServer();
        final PayServer pay = new PayServer(store);
        final AccountServer account = new AccountServer(store);
        pool = Executors.newFixedThreadPool(8, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "local-servers");
                t.setDaemon(true);
                return t;
            }
        });
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Call c = new Call(exchange);
                    switch (c.host) {
                        case "api.example": api.handle(c); break;
                        case "nlp.example": nlp.handle(c); break;
                        case "oral.example": pay.handle(c); break;
                        case "accounts.example":
                        case "account.example": account.handle(c); break;
                        // the pronunciation server: dictvoice?audio=... answers one short generated tone for any
                        // text (no speech); its other paths go on to "not found"
                        case "dict.youdao.com":
                            if ("/dictvoice".equals(c.path)) { c.file(store.media("beep.wav"), "audio/wav"); break; }
                        default: c.error(404, ApiServer.ERR_NOT_FOUND, "unknown host " + c.host);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    exchange.sendResponseHeaders(500, -1);
                } finally {
                    exchange.close();
                }
            }
        };
        InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        http = HttpServer.create(new InetSocketAddress(local, 80), 0);
        http.createContext("/", handler);
        http.setExecutor(pool);
        https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(dir, "server.jks"))) {
            @Override
            public void configure(HttpsParameters params) {
                // TLS 1.2 with RSA key exchange: the JDK's TLS cannot make (EC)DH keys once a test
                // sandbox has put another security provider first.
                SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                ssl.setProtocols(new String[]{"TLSv1.2"});
                ssl.setCipherSuites(new String[]{"TLS_RSA_WITH_AES_128_GCM_SHA256", "TLS_RSA_WITH_AES_256_GCM_SHA384"});
                params.setSSLParameters(ssl);
            }
        });
        https.createContext("/", handler);
        https.setExecutor(pool);
        http.start();
        https.start();
    }

    private static SSLContext sslContext(File keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Sets up the TLS classes now, while the JVM's own providers come first (a provider that a
        // test sandbox puts first later would otherwise break them).
        ssl.createSSLEngine();
        return ssl;
    }

    /** Starts the servers once per JVM and returns the running instance. */
    public static synchronized LocalServers start() {
        if (running == null) {
            File dir = new File(System.getProperty("stubs.server.dir", "stubs/server")).getAbsoluteFile();
            try {
                running = new LocalServers(dir);
            } catch (Exception e) {
                throw new IllegalStateException("local servers could not start from " + dir, e);
            }
        }
        return running;
    }

    /** Stops the servers; state is lost, and the next start() begins afresh. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.https.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    /** The last SMS code "sent" to this phone number, or null (also when the servers are not running). */
    public static synchronized String lastSmsCode(String phone) {
        LocalServers s = running;
        if (s == null) {
            return null;
        }
        synchronized (s.store) {
            return s.store.smsOutbox.get(phone);
        }
    }

    /** The batches of usage statistics the log server (http://api.example/oral/log) took, each "query\nbody". */
    public static synchronized java.util.List<String> logBatches() {
        synchronized (running.store) {
            return new java.util.ArrayList<>(running.store.logBatches);
        }
    }

    /** While down, the log server refuses every batch (HTTP 503), as an outage would. */
    public static synchronized void setLogDown(boolean down) {
        synchronized (running.store) {
            running.store.logDown = down;
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("[local servers] http://127.0.0.1:80 (api.example, nlp.example, the pronunciation server), https://127.0.0.1:443 (oral.example, accounts.example, account.example)");
    }
}

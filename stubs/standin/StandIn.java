package standin;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's servers: the API host (licence, billing, catalogue), the data, vod and
 * speech data hosts, the geo lookups (api.myip.la, ip-api.com) and the FTP log server. One
 * program on 127.0.0.1 (HTTP on port 80, the same paths over HTTPS on port 443 with a certificate
 * this JVM trusts (TlsSetup), FTP on port 21); stubs/hosts maps the code's host names here.
 * Started by main (the start command) or by a test's StandIn.start(); it runs once per JVM
 * and per classloader, and waits while another process holds its ports.
 *
 * The licence always refuses. Billing answers unpaid unless a test marks the card paid with
 * setCardPaid; the geo lookups answer the country set by setCountry (default US).
 */
public final class StandIn {

    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;
    public static final int FTP_PORT = 21;
    private static final long BIND_WAIT_MS = 180_000;

    /** Methods of the API host (POST JSON to /api/...), by "method". */
    static final Map<String, ApiMethod> API_METHODS = new ConcurrentHashMap<>();

    private static final Set<String> paidCards = ConcurrentHashMap.newKeySet();
    private static volatile String country = "US";
    private static HttpServer httpServer;
    private static HttpsServer httpsServer;
    private static LogFtpServer ftpServer;
    private static File logDir;
    private static SSLContext sslContext;

    private StandIn() {
    }

    /** The API methods; one line per handler. */
    private static void registerApiMethods() {
        LicenceHandler licence = new LicenceHandler();
        API_METHODS.put("1-1-2", licence);
        API_METHODS.put("1-1-3", licence);
        API_METHODS.put("1-1-9", licence);
        API_METHODS.put("1-1-6", new BillingHandler());
        API_METHODS.put("1-1-13", new CatalogueHandler());
    }

    /** The HTTP paths; one line per handler (the longest matching prefix wins). */
    private static void registerPaths(HttpServer server) {
        server.createContext("/api/", new ApiHandler());
        GeoHandler geo = new GeoHandler();
        server.createContext("/en", geo);
        server.createContext("/json/", geo);
        DataHostHandler data = new DataHostHandler();
        for (String path : DataHostHandler.PATHS) server.createContext(path, data);

        // speech data hosts (index list, index zips)
        server.createContext("/lucene/", new SpeechDataHandler());

    }

    public static synchronized void start() throws Exception {
        if (null != httpServer) {
            return;
        }
        registerApiMethods();
        if (null == logDir) {
            File workDir = Files.createTempDirectory("standin").toFile();
            logDir = new File(workDir, "ftp");
            logDir.mkdirs();
            sslContext = TlsSetup.create(workDir);
        }
        long deadline = System.currentTimeMillis() + BIND_WAIT_MS;
        httpServer = bind(false, HTTP_PORT, deadline);
        httpsServer = (HttpsServer) bind(true, HTTPS_PORT, deadline);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        for (HttpServer server : new HttpServer[]{httpServer, httpsServer}) {
            registerPaths(server);
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "standin-http");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        LogFtpServer ftp = new LogFtpServer(HOST, FTP_PORT, logDir);
        while (!ftp.start()) {
            waitForPort(deadline, new BindException("port " + FTP_PORT));
            ftp = new LogFtpServer(HOST, FTP_PORT, logDir);
        }
        ftpServer = ftp;
    }

    private static HttpServer bind(boolean secure, int port, long deadline) throws IOException {
        InetSocketAddress address = new InetSocketAddress(HOST, port);
        while (true) {
            try {
                return secure ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
            } catch (BindException e) {
                waitForPort(deadline, e);
            }
        }
    }

    private static void waitForPort(long deadline, BindException e) throws BindException {
        if (System.currentTimeMillis() > deadline) {
            throw e;
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
            throw e;
        }
    }

    public static synchronized void stop() {
        if (null != httpServer) {
            httpServer.stop(0);
            httpServer = null;
        }
        if (null != httpsServer) {
            httpsServer.stop(0);
            httpsServer = null;
        }
        if (null != ftpServer) {
            ftpServer.stop();
            ftpServer = null;
        }
        paidCards.clear();
        country = "US";
    }

    /** Billing answers this card as paid from now on (a test's own call). */
    public static void setCardPaid(String cardID) {
        paidCards.add(cardID);
    }

    static boolean isCardPaid(String cardID) {
        return null != cardID && paidCards.contains(cardID);
    }

    /** The country code the geo lookups answer. */
    public static void setCountry(String countryCode) {
        country = countryCode;
    }

    static String getCountry() {
        return country;
    }

    /** The folder the FTP log server stores uploads in. */
    public static File getLogDir() {
        return logDir;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in servers on " + HOST + ": http " + HTTP_PORT + ", https " + HTTPS_PORT + ", ftp " + FTP_PORT + " (logs in " + logDir + ")");
        Thread.currentThread().join();
    }
}

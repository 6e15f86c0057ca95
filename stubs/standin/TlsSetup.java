package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Stands in for the certificates of the HTTPS hosts the code names (api.myip.la, the speech data
 * hosts): makes a self-signed certificate for them with the JDK's keytool, serves it, and makes it
 * the trust store of this JVM, so the app's clients reach the stand-in over TLS.
 */
final class TlsSetup {

    static final String[] TLS_HOSTS = {"api.myip.la", "ip-api.com", "static.speechdata.example", "static.downloads.example"};
    private static final String PASS = "standin";

    private TlsSetup() {
    }

    static SSLContext create(File dir) throws Exception {
        File store = new File(dir, "standin.p12");
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : TLS_HOSTS) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        }
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + TLS_HOSTS[0], "-ext", san.toString(),
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS)
                .redirectErrorStream(true).start();
        byte[] output = process.getInputStream().readAllBytes();
        if (0 != process.waitFor()) {
            throw new IOException("keytool: " + new String(output));
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, PASS.toCharArray());
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, PASS.toCharArray());
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        FollowingContextSpi spi = new FollowingContextSpi(keyManagerFactory.getKeyManagers());
        return new SSLContext(spi, spi.current().getProvider(), "TLS") {
        };
    }

    /**
     * The server's TLS, made at each connection with the TLS provider the JVM prefers then.
     * Robolectric's test environment puts Conscrypt first among the JVM's providers; a JDK
     * SSLContext made before that (a stand-in started in a test's @BeforeClass, or by an earlier
     * test class) then fails every handshake, as its key exchange gets Conscrypt's generators.
     */
    private static final class FollowingContextSpi extends SSLContextSpi {
        private final KeyManager[] keyManagers;
        private final Map<String, SSLContext> contexts = new ConcurrentHashMap<>();

        FollowingContextSpi(KeyManager[] keyManagers) {
            this.keyManagers = keyManagers;
        }

        SSLContext current() {
            try {
                String provider = SSLContext.getInstance("TLS").getProvider().getName();
                SSLContext context = contexts.get(provider);
                if (null == context) {
                    context = SSLContext.getInstance("TLS", provider);
                    context.init(keyManagers, null, null);
                    contexts.put(provider, context);
                }
                return context;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) {
        }

        @Override
        protected SSLSocketFactory engineGetSocketFactory() {
            return current().getSocketFactory();
        }

        @Override
        protected SSLServerSocketFactory engineGetServerSocketFactory() {
            return current().getServerSocketFactory();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine() {
            return current().createSSLEngine();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine(String host, int port) {
            return current().createSSLEngine(host, port);
        }

        @Override
        protected SSLSessionContext engineGetServerSessionContext() {
            return current().getServerSessionContext();
        }

        @Override
        protected SSLSessionContext engineGetClientSessionContext() {
            return current().getClientSessionContext();
        }

        @Override
        protected SSLParameters engineGetDefaultSSLParameters() {
            return current().getDefaultSSLParameters();
        }

        @Override
        protected SSLParameters engineGetSupportedSSLParameters() {
            return current().getSupportedSSLParameters();
        }
    }
}

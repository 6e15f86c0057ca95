package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the certificates of the HTTPS hosts the code names (api.myip.la): makes a
 * self-signed certificate for them with the JDK's keytool, serves it, and makes it the trust
 * store of this JVM, so the app's clients reach the stand-in over TLS.
 */
final class TlsSetup {

    static final String[] TLS_HOSTS = {"api.myip.la", "ip-api.com"};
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
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return sslContext;
    }
}

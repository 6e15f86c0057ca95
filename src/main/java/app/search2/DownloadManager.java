package app.search2;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain GETs of the speech data (index list and index zips), over HTTPS.
 */
public final class DownloadManager {
    private static DownloadManager instance;
    private OkHttpClient client;

    /**
     * Lazy singleton, synchronized so that two threads get the same instance.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Builds the client only once. download calls this first, so callers need not.
     */
    public synchronized void init() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
    }

    /** The response of a successful GET, for the caller to read and close; null on failure. */
    public Response download(String url) {
        init();
        try {
            // Only a 2xx response comes back open. Any other is closed here, and a network error
            // is printed and gives null.
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            if (response.isSuccessful()) {
                return response;
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Glide data fetcher that downloads a GlideUrl with OkHttp and hands Glide the response body as a
 * stream. loadData builds the request from the URL, its headers and any extra headers, keeps
 * Glide's callback and enqueues the call with itself as OkHttp's callback. onResponse or onFailure
 * later reports to that callback on OkHttp's thread. cancel aborts the call in flight, and cleanup
 * closes the stream and the body.
 */
package app.ui;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;

import com.bumptech.glide.util.ContentLengthInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Objects;

public final class StreamFetcher implements DataFetcher<InputStream>, Callback {
    public final Call.Factory callFactory;
    public final GlideUrl url;
    /**
     * Optional; when null, only the GlideUrl's own headers are sent.
     */
    public Map<String, String> extraHeaders;

    public InputStream stream;
    public ResponseBody responseBody;
    public DataCallback<? super InputStream> callback;
    /**
     * Volatile because cancel may run on a different thread from the one that assigned the call in
     * loadData.
     */
    public volatile Call call;

    public StreamFetcher(Call.Factory callFactory, GlideUrl url, Map<String, String> headers) {
        this.callFactory = callFactory;
        this.url = url;
        this.extraHeaders = headers;
    }

    @Override
    public final void loadData(Priority priority, final DataCallback<? super InputStream> callback) {
        try {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url.toStringUrl());
            // addHeader appends, so a name present in both maps is sent twice, once with each
            // value.
            for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
                String key = headerEntry.getKey();
                requestBuilder.addHeader(key, headerEntry.getValue());
            }
            if (extraHeaders != null) {
                for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            Request request = requestBuilder.build();
            // Stored before enqueue so that onResponse and onFailure find it set. An invalid URL
            // throws from the builder and lands in the catch, which reports through the parameter.
            this.callback = callback;
            // The factory must be an OkHttpClient, or the cast throws and the load fails.
            call = ((OkHttpClient) callFactory).newCall(request);
            call.enqueue(this);
        } catch (Exception e) {
            callback.onLoadFailed(e);
        }
    }

    @Override
    public final void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
        }
        if (responseBody != null) {
            responseBody.close();
        }
        callback = null;
    }

    @Override
    public final void cancel() {
        // Copied to a local so the null check and the cancel use the same Call.
        Call localCall = call;
        if (localCall != null) {
            localCall.cancel();
        }
    }

    @Override
    public final Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public final DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    @Override
    public final void onFailure(Call failedCall, IOException e) {
        callback.onLoadFailed(e);
    }

    @Override
    public final void onResponse(Call responseCall, Response response) {
        // Kept in the field even on failure, so cleanup can close it.
        responseBody = response.body();
        if (!response.isSuccessful()) {
            Headers headers = response.request().headers();
            for (String name : headers.names()) {
                String firstValue = headers.values(name).get(0);
            }
            headers = response.headers();
            for (String name : headers.names()) {
                String firstValue = headers.values(name).get(0);
            }
            // A status outside 200 to 299 reports an HttpException carrying the status message and
            // code, e.g. 404, and no stream is opened.
            String errorMsg = response.message();
            int errorCode = response.code();
            callback.onLoadFailed(new HttpException(errorMsg, errorCode, null));
            return;
        }
        long curContentLength = Objects.requireNonNull(responseBody, "Argument must not be null").contentLength();
        InputStream bodyStream = responseBody.byteStream();
        // The wrapper checks the bytes read against the body's content length, and it is kept in
        // stream so cleanup closes it.
        stream = ContentLengthInputStream.obtain(bodyStream, curContentLength);
        callback.onDataReady(stream);
    }
}

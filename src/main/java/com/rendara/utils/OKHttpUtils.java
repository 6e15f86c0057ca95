/*
 * Keeps one lazily built OkHttpClient in a singleton, with 30-second connect, read and write
 * timeouts. Every request method runs its call synchronously on the caller's thread, so none may
 * run on Android's main thread. getJsonUrlStrNew reports the status and body in an HttpResult.
 * getJsonUrlStr and getUrlStr turn any failure into an empty string. pUrl and getResponseBody hand
 * an open response or body to the caller. release shuts the client down, and the next getClient
 * call builds a fresh one.
 */
package com.rendara.utils;

import android.app.Application;

import com.rendara.data.HttpResult;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The account and data client: JSON POSTs to the API host and GETs from the data hosts.
 */
public class OKHttpUtils {

    private static final String TAG = OKHttpUtils.class.getSimpleName();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OKHttpUtils ins;

    /**
     * Null until first use and again after release; only getClient creates it.
     */
    private OkHttpClient client;

    public static synchronized OKHttpUtils getIns() {
        if (null == ins) {
            ins = new OKHttpUtils();
        }
        return ins;
    }

    public synchronized void initNetTools(Application application) {
        // Builds the client ahead of the first request.
        getClient();
    }

    public synchronized void release() {
        if (null != client) {
            // Shutting down the dispatcher's executor and evicting pooled connections frees this
            // client's threads and sockets; a client rebuilt later by getClient starts with its
            // own dispatcher and pool.
            client.dispatcher().executorService().shutdown();
            client.connectionPool().evictAll();
            client = null;
        }
    }

    public synchronized OkHttpClient getClient() {
        if (null == client) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /** POSTs the JSON to the host; the body text, or "" when the request fails. */
    public String getJsonUrlStr(String host, String json) {
        String result = getJsonUrlStrNew(host, json).getResult();
        return null == result ? "" : result;
    }

    public HttpResult getJsonUrlStrNew(String host, String json) {
        HttpResult httpResult = new HttpResult();
        // Starts as code -1 with an empty result, so a request that throws before any answer keeps
        // these values.
        httpResult.setCode(-1);
        httpResult.setResult("");
        try {
            Request request = new Request.Builder().url(host).post(RequestBody.create(JSON, json)).build();
            // try-with-resources closes the response; the body is read fully to a string before
            // that, so its text outlives the close.
            try (Response response = getClient().newCall(request).execute()) {
                httpResult.setCode(response.code());
                ResponseBody body = response.body();
                String result = null == body ? "" : body.string();
                // On a non-2xx status the result stays empty and errMsg takes the HTTP reason
                // phrase, while code keeps the real status, such as 500.
                if (response.isSuccessful()) {
                    httpResult.setResult(result);
                } else {
                    httpResult.setErrMsg(response.message());
                }
            }
        } catch (Exception e) {
            httpResult.setErrMsg(String.valueOf(e.getMessage()));
            MLog.e(TAG, String.format("getJsonUrlStrNew %s err: %s", host, e.getMessage()));
        }
        return httpResult;
    }

    /** GETs the URL; the body text, or "" when the request fails. */
    public String getUrlStr(String url) {
        // Closing the response here also releases the body after string() has read it.
        try (Response response = pUrl(url)) {
            ResponseBody body = response.body();
            return response.isSuccessful() && null != body ? body.string() : "";
        } catch (Exception e) {
            MLog.e(TAG, String.format("getUrlStr %s err: %s", url, e.getMessage()));
            return "";
        }
    }

    /** GETs the URL; the caller reads and closes the response. */
    public Response pUrl(String url) throws java.io.IOException {
        // I/O errors propagate to the caller here, unlike in the other request methods.
        return getClient().newCall(new Request.Builder().url(url).build()).execute();
    }

    /** GETs the URL with the given headers; the body of a successful answer, else null. */
    public ResponseBody getResponseBody(String url, Map<String, String> headers) {
        try {
            Request.Builder builder = new Request.Builder().url(url);
            if (null != headers) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    builder.addHeader(header.getKey(), header.getValue());
                }
            }
            // On success the response is left open, because the returned body holds the connection
            // until the caller reads it to the end or closes it.
            Response response = getClient().newCall(builder.build()).execute();
            if (!response.isSuccessful()) {
                // A failed status closes the response here, so the caller gets null and has
                // nothing to close.
                response.close();
                return null;
            }
            return response.body();
        } catch (Exception e) {
            MLog.e(TAG, String.format("getResponseBody %s err: %s", url, e.getMessage()));
            return null;
        }
    }
}

package com.rendara.utils;

import android.content.Context;
import android.text.TextUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The hosts the app talks to. The API hosts are the inner host given to ActCls.init (after the
 * one remembered from the last good login, if any); the data host (images, update.json,
 * subtitles) and the vod host (play URLs) are the origin (scheme://host[:port]) of the API host
 * in use. Until a login has succeeded no data host is set for the API hosts
 * (getApiHostsNoDataApi), and the current API host's origin stands in.
 */
public class HostUtil {

    private static HostUtil ins;

    private final List<String> apiHosts = new ArrayList<>();
    private final List<String> dataHosts = new ArrayList<>();
    private int curApiIndex;
    private int curDataIndex;

    public static synchronized HostUtil Ins() {
        if (null == ins) {
            ins = new HostUtil();
        }
        return ins;
    }

    /**
     * Resets both lists and both indexes. The remembered host goes first so it is tried before the
     * inner host, and the inner host is never added twice.
     */
    public synchronized void init(Context context, String innerHost) {
        apiHosts.clear();
        dataHosts.clear();
        curApiIndex = 0;
        curDataIndex = 0;
        String specHost = AppAdapter.getInstance().getStr(context.getString(com.rendara.R.string.cache_spec_api_hosts));
        if (!TextUtils.isEmpty(specHost)) {
            apiHosts.add(specHost);
            // Only the remembered host gets a data host here. With nothing remembered,
            // getApiHostsNoDataApi stays true until setHostForCurApi adds one.
            dataHosts.add(getOrigin(specHost));
        }
        if (!TextUtils.isEmpty(innerHost) && !apiHosts.contains(innerHost)) {
            apiHosts.add(innerHost);
        }
    }

    public synchronized String getCurApiHost() {
        // Empty when init has not run or gave no host.
        return apiHosts.isEmpty() ? "" : apiHosts.get(curApiIndex % apiHosts.size());
    }

    public synchronized int getApiHostNum() {
        return apiHosts.size();
    }

    public synchronized void switchNextApiHost() {
        if (!apiHosts.isEmpty()) {
            // Wraps to the first host after the last one. With a single host it stays put.
            curApiIndex = (curApiIndex + 1) % apiHosts.size();
        }
    }

    /** True while no data host has been set for the API hosts. */
    public synchronized boolean getApiHostsNoDataApi() {
        return dataHosts.isEmpty();
    }

    /** Takes the data and vod hosts from the API host that answered. */
    public synchronized void setHostForCurApi(String apiHost) {
        // An origin already known is reused, so the list holds each origin once and the index
        // points at it.
        String origin = getOrigin(apiHost);
        if (TextUtils.isEmpty(origin)) {
            return;
        }
        if (!dataHosts.contains(origin)) {
            dataHosts.add(origin);
        }
        curDataIndex = dataHosts.indexOf(origin);
    }

    /** Makes the current data host the one of the given API host, when it is known. */
    public synchronized void syncApiAndDataHost(String apiHost) {
        // A host whose origin is not in the list leaves the current data host unchanged.
        int index = dataHosts.indexOf(getOrigin(apiHost));
        if (index >= 0) {
            curDataIndex = index;
        }
    }

    public synchronized String getCurDataHost() {
        if (dataHosts.isEmpty()) {
            // Before any data host is set, the current API host's scheme, host and port stand in,
            // with the path dropped.
            return getOrigin(getCurApiHost());
        }
        return dataHosts.get(curDataIndex % dataHosts.size());
    }

    public synchronized void switchNextDataHost() {
        if (!dataHosts.isEmpty()) {
            curDataIndex = (curDataIndex + 1) % dataHosts.size();
        }
    }

    /**
     * The vod host is always the current data host.
     */
    public synchronized String getCurVodHost() {
        return getCurDataHost();
    }

    public synchronized void release() {
        apiHosts.clear();
        dataHosts.clear();
        curApiIndex = 0;
        curDataIndex = 0;
    }

    private static String getOrigin(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            URI uri = URI.create(url);
            // A URL without a scheme or host, such as a relative path, gives an empty origin.
            if (null == uri.getScheme() || null == uri.getHost()) {
                return "";
            }
            // A default port (-1) is left out. An explicit port is kept even when it is the
            // scheme's usual one. Path and query are dropped.
            return uri.getPort() < 0 ? String.format("%s://%s", uri.getScheme(), uri.getHost())
                    : String.format("%s://%s:%d", uri.getScheme(), uri.getHost(), uri.getPort());
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Checks how HostUtil builds its host list. With only the given API host, the data and vod hosts
 * are that host's scheme, host and port, and the list is flagged as having no data API. Once a
 * host is saved under cache_spec_api_hosts, a fresh init puts it first, giving two hosts.
 * switchNextApiHost then steps through the list and wraps around.
 */
package com.rendara.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rendara.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostUtilTest {

    private static final String INNER_HOST = "http://api.media-server.example/api/YOUR_APP_ID";

    @Test
    public void theDataAndVodHostsAreTheOriginOfTheApiHost() {
        Application app = RuntimeEnvironment.getApplication();
        AppAdapter.getInstance().init(app);
        HostUtil hostUtil = HostUtil.Ins();
        // Init is called with the given host before any special host is saved.
        hostUtil.init(app, INNER_HOST);
        assertEquals(INNER_HOST, hostUtil.getCurApiHost());
        assertEquals("http://api.media-server.example", hostUtil.getCurDataHost());
        assertEquals("http://api.media-server.example", hostUtil.getCurVodHost());
        assertTrue(hostUtil.getApiHostsNoDataApi());

        // a good login remembers its host (ActCls saves it under cache_spec_api_hosts): it comes first
        String specHost = "http://127.0.0.1:8080/api/YOUR_APP_ID";
        AppAdapter.getInstance().saveStr(app.getString(R.string.cache_spec_api_hosts), specHost);
        // Init must run again to read the newly saved host. The host list is built only there.
        hostUtil.init(app, INNER_HOST);
        assertFalse(hostUtil.getApiHostsNoDataApi());
        assertEquals(2, hostUtil.getApiHostNum());
        assertEquals(specHost, hostUtil.getCurApiHost());
        // The data host follows the current API host, here the saved one with its port kept.
        assertEquals("http://127.0.0.1:8080", hostUtil.getCurDataHost());
        hostUtil.switchNextApiHost();
        assertEquals(INNER_HOST, hostUtil.getCurApiHost());
        // Two hosts, two switches: back to the first.
        hostUtil.switchNextApiHost();
        assertEquals(specHost, hostUtil.getCurApiHost());
    }
}

package com.garnonix.db.utils;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * Name resolver of the translation client: the host names are resolved by the system.
 */
public class MHttpDns implements Dns {

    public MHttpDns(Context context) {
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // Resolution goes to Dns.SYSTEM, which throws UnknownHostException when the name cannot be
        // resolved.
        return Dns.SYSTEM.lookup(hostname);
    }
}

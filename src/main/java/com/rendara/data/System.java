/*
 * Plain string holder for the request's system block; every value is text, the time included, and
 * Gson writes each field under its own name. Within com.rendara.data the simple name System means
 * this class, so code there reaching java.lang.System must qualify it.
 */
package com.rendara.data;

/**
 * The "system" part of a request: app id (from), protocol version, nonce, time and sign.
 */
public class System {

    private String from;
    private String version;
    private String nonce;
    private String time;
    private String sign;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        // Prints the sign along with the other fields.
        return "System{from='" + from + "', version='" + version + "', nonce='" + nonce + "', time='" + time + "', sign='" + sign + "'}";
    }
}

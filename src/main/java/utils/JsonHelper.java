/*
 * Gson accessors that tolerate bad input. Each returns a fallback when the object is null, the key
 * is absent or the conversion throws, for example on a JSON null or a non-numeric string read as a
 * number. Objects and arrays fall back to null, strings to "" unless defVal is given, and ints and
 * longs to 0.
 */
package utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class JsonHelper {
    public static JsonObject getAsObject(JsonObject jso, String key) {
        JsonObject ret = null;
        if (jso != null && jso.has(key)) {
            try {
                ret = jso.get(key).getAsJsonObject();
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    public static String getAsString(JsonObject jso, String key) {
        return getAsString(jso, key, "");
    }

    public static JsonArray getAsArray(JsonObject jso, String key) {
        JsonArray ret = null;
        if (jso != null && jso.has(key)) {
            try {
                ret = jso.get(key).getAsJsonArray();
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    public static int getAsInt(JsonObject jso, String key) {
        return getAsInt(jso, key, 0);
    }

    public static String getAsString(JsonObject jso, String key, String defVal) {
        String ret = defVal;
        if (jso != null && jso.has(key)) {
            try {
                // A numeric or boolean primitive comes back as its text, so 5 gives "5"; a JSON
                // object throws and leaves defVal.
                ret = jso.get(key).getAsString();
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    public static int getAsInt(JsonObject jso, String key, int defVal) {
        int ret = defVal;
        if (jso != null && jso.has(key)) {
            try {
                // Gson parses numeric strings, so {"n":"12"} yields 12, while {"n":"x"} throws
                // NumberFormatException and defVal is returned.
                ret = jso.get(key).getAsInt();
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    public static long getAsLong(JsonObject jso, String key) {
        long ret = 0;
        if (jso != null && jso.has(key)) {
            try {
                ret = jso.get(key).getAsLong();
            } catch (Exception ignored) {
            }
        }
        return ret;
    }
}

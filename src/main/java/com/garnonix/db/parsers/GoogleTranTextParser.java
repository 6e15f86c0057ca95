/*
 * Turns a JSON reply into an ordered map from each source sentence to its translation, replacing
 * the previous result on every parse call. Callers run parse first and then read getTranTextNum or
 * getTranTextMap.
 */
package com.garnonix.db.parsers;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the answer of the translate_a/single interface (dt=t): its first array holds one
 * [translated, source, ...] array per sentence.
 */
public class GoogleTranTextParser {
    /**
     * The LinkedHashMap keeps sentences in reply order. A repeated source sentence keeps its first
     * position but takes the last translation.
     */
    private final Map<String, String> tranTextMap = new LinkedHashMap<>();

    public void parse(Context ctx, String srcText, String srcLang, String json, String dstLang,
                      String toastMsg) {
        tranTextMap.clear();
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Gson throws JsonSyntaxException on malformed text, and parse does not catch it.
        JsonElement root = JsonParser.parseString(json);
        if (!root.isJsonArray() || root.getAsJsonArray().size() == 0
                || !root.getAsJsonArray().get(0).isJsonArray()) {
            return;
        }
        JsonArray sentences = root.getAsJsonArray().get(0).getAsJsonArray();
        for (JsonElement sentence : sentences) {
            if (!sentence.isJsonArray() || sentence.getAsJsonArray().size() < 2) {
                continue;
            }
            JsonArray pair = sentence.getAsJsonArray();
            if (pair.get(0).isJsonNull() || pair.get(1).isJsonNull()) {
                continue;
            }
            // Index 1 is the source and index 0 the translation, both trimmed: ["Hallo ", "Hello
            // "] stores "Hello" → "Hallo".
            tranTextMap.put(pair.get(1).getAsString().trim(), pair.get(0).getAsString().trim());
        }
    }

    public int getTranTextNum() {
        return tranTextMap.size();
    }

    /**
     * Returns the parser's own live map, so the next parse call clears what a caller still holds.
     */
    public Map<String, String> getTranTextMap() {
        return tranTextMap;
    }
}

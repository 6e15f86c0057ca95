/*
 * parse reads the stream line by line, gathering each cue's time line and text until a blank line
 * or the end, and files the cue under its start time. buildList then swaps in stored translations
 * for the chosen language. A stream that yields no cue is reported as an IOException.
 */
package parser;

import android.text.TextUtils;

import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.TranslationEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.ParsedItem;

/**
 * Reads a SubRip (.srt) subtitle file: numbered cues, each a "start --> end" time line and its
 * text lines, separated by blank lines.
 */
public final class FileParser {
    /**
     * The whole trimmed line must match, with a comma or dot before the milliseconds; a time line
     * with anything after the end time is not taken as one.
     */
    private static final Pattern TIME_LINE = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})");

    /** Cues by start time. */
    public final TreeMap<Integer, ParsedItem> entries = new TreeMap<>();

    public interface Callback {
        void onSuccess(List<ParsedItem> items);

        void onError(Exception error);
    }

    public static FileParser parse(InputStream in, String path) throws IOException {
        FileParser result = new FileParser();
        // Try-with-resources closes the reader, and with it the given stream, on every path.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            Matcher time = null;
            StringBuilder text = new StringBuilder();
            while (true) {
                line = reader.readLine();
                // A byte-order mark is removed wherever it appears, not only at the start of the
                // file.
                if (line != null) line = line.replace("\uFEFF", "").trim();
                // The end of input is handled like a blank line so the last cue is still saved.
                if (line == null || line.isEmpty()) {
                    if (time != null && text.length() > 0) {
                        int start = millis(time, 1);
                        // A cue with the same start time as an earlier one replaces it in entries.
                        result.entries.put(start, new ParsedItem(start, millis(time, 5), text.toString()));
                    }
                    time = null;
                    text.setLength(0);
                    if (line == null) break;
                    continue;
                }
                Matcher matcher = TIME_LINE.matcher(line);
                // Lines before a time line, such as the cue number, are dropped. After a time
                // line, every non-blank line is text, even one matching the pattern.
                if (time == null && matcher.matches()) {
                    time = matcher;
                } else if (time != null) {
                    if (text.length() > 0) text.append('\n');
                    text.append(line);
                }
            }
        }
        if (result.entries.isEmpty()) {
            throw new IOException("no subtitle cues in " + path);
        }
        return result;
    }

    /**
     * group is 1 for the start and 5 for the end. Example "01:02:03,456" gives
     * ((1*60+2)*60+3)*1000+456 = 3723456.
     */
    private static int millis(Matcher matcher, int group) {
        return ((Integer.parseInt(matcher.group(group)) * 60 + Integer.parseInt(matcher.group(group + 1))) * 60
                + Integer.parseInt(matcher.group(group + 2))) * 1000 + Integer.parseInt(matcher.group(group + 3));
    }

    /**
     * The cues to show, in start order. With a language chosen (not null or empty), a cue whose
     * text has a stored translation into it shows that translation, as the catalogue texts do.
     */
    public static List<ParsedItem> buildList(String lang, List<ParsedItem> items) {
        List<ParsedItem> list = new ArrayList<>();
        if (items == null) return list;
        for (ParsedItem item : items) {
            // One database query per cue, run on the calling thread; the query is skipped when
            // lang is null or empty.
            TranslationEntry entry = TextUtils.isEmpty(lang) ? null
                    : TranslationDBMgr.Ins().getTranslationEntryQuery(item.text, lang).unique();
            // A translated cue keeps its original start and end times.
            list.add(entry == null ? item : new ParsedItem(item.start, item.end, entry.getTranslationText()));
        }
        return list;
    }
}

package com.rendara.utils;

import com.melmeria.db.datas.TitleData;

import java.util.Comparator;

/**
 * Orders speech search hits: the shorter the matched field (the closer to the spoken keyword),
 * the earlier; equal lengths by text. A missing field sorts last.
 */
public class SortUtils {

    public static final Comparator<TitleData> TITLE_COMPARATOR = (a, b) -> compareText(a.getSrcText(), b.getSrcText());

    public static final Comparator<TitleData> CHS_TEXT_COMPARATOR = (a, b) -> compareText(a.getChsText(), b.getChsText());

    public static final Comparator<TitleData> PINYIN_COMPARATOR = (a, b) -> compareText(a.getPinYin(), b.getPinYin());

    public static final Comparator<TitleData> TAG_COMPARATOR = (a, b) -> compareText(a.getTag(), b.getTag());

    private static int compareText(String a, String b) {
        if (null == a || null == b) {
            // Nulls go after any text and two nulls are equal, e.g. [null, "ab", "a"] sorts as
            // "a", "ab", null.
            return null == a ? (null == b ? 0 : 1) : -1;
        }
        if (a.length() != b.length()) {
            // Length decides first: "zz" comes before "abc", although "abc" is smaller by text.
            return Integer.compare(a.length(), b.length());
        }
        return a.compareTo(b);
    }
}

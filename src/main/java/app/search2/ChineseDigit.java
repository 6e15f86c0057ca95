/*
 * Holds one Chinese numeral with the strings on either side of it, plus one shared table from each
 * numeral character to its value.
 */
package app.search2;

import java.util.HashMap;
import java.util.Map;

/**
 * A Chinese numeral with the characters before and after it, as MeanParser reads a number.
 */
public final class ChineseDigit {
    public static final Map<String, Integer> VALUES = new HashMap<>();

    static {
        // Each digit's value is its position in this string, so 三 at index 3 maps to 3; the unit
        // characters added below map to powers of ten, up to 亿 at 100000000.
        String digits = "零一二三四五六七八九";
        for (int i = 0; i < digits.length(); i++) {
            VALUES.put(digits.substring(i, i + 1), i);
        }
        VALUES.put("十", 10);
        VALUES.put("百", 100);
        VALUES.put("千", 1000);
        VALUES.put("万", 10000);
        VALUES.put("亿", 100000000);
    }

    public String digit;
    public String previous;
    public String next;

    public ChineseDigit(String digit, String previous, String next) {
        this.digit = digit;
        this.previous = previous;
        this.next = next;
    }
}

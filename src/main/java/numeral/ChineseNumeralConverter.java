/*
 * After leading zeros are stripped, the number is cut into four-digit groups from the right, and
 * each non-zero group is written with its place units and then its group unit. A 零 is written
 * where a group is all zeros between others, or where a later group starts with zero. Example
 * "1000500": groups "100" and "0500" give 一百 and 万, then 零五百, so 一百万零五百.
 */
package numeral;

/**
 * Reads a run of ASCII digits as a Chinese number in its standard form (105 → 一百零五,
 * 35000 → 三万五千), the form MeanParser reads back. Runs longer than 16 digits are read digit by
 * digit.
 */
public final class ChineseNumeralConverter {
    private static final String DIGITS = "零一二三四五六七八九";
    private static final String[] PLACE_UNITS = {"千", "百", "十", ""};
    private static final String[] GROUP_UNITS = {"", "万", "亿", "万亿"};

    private ChineseNumeralConverter() {
    }

    public static String convert(String digits) {
        // Leaves one digit, so "000" becomes "0". The input is expected to hold only ASCII digits.
        String number = digits.replaceFirst("^0+(?=\\d)", "");
        StringBuilder sb = new StringBuilder();
        // Sixteen digits is the most that the four GROUP_UNITS entries cover.
        if (number.length() > 16) {
            for (int i = 0; i < number.length(); i++) {
                sb.append(DIGITS.charAt(number.charAt(i) - '0'));
            }
            return sb.toString();
        }
        if (number.equals("0")) {
            return "零";
        }
        int groups = (number.length() + 3) / 4;
        boolean zeroPending = false;
        for (int g = 0; g < groups; g++) {
            int end = number.length() - (groups - 1 - g) * 4;
            int value = Integer.parseInt(number.substring(Math.max(0, end - 4), end));
            if (value == 0) {
                // An all-zero group writes nothing itself and sets one pending 零 for the next
                // non-zero group. Example "100000001": 一亿, the zero group, then 零一.
                zeroPending = sb.length() > 0;
                continue;
            }
            // value < 1000 means the group's thousands digit is zero.
            if (sb.length() > 0 && (zeroPending || value < 1000)) {
                sb.append('零');
            }
            appendGroup(sb, value, sb.length() == 0);
            sb.append(GROUP_UNITS[groups - 1 - g]);
            zeroPending = false;
        }
        return sb.toString();
    }

    /**
     * leading is true only for the first group written, which alone gets the bare 十 form. Example
     * "0115" in a later group gives 一百一十五.
     */
    private static void appendGroup(StringBuilder sb, int value, boolean leading) {
        String text = String.format("%04d", value);
        boolean started = false, zero = false;
        for (int i = 0; i < 4; i++) {
            int d = text.charAt(i) - '0';
            if (d == 0) {
                // A zero before the first non-zero digit writes nothing. Later zeros collapse into
                // one 零, written only if another non-zero digit follows.
                zero = started;
                continue;
            }
            if (zero) {
                sb.append('零');
                zero = false;
            }
            // 10-19 at the start of a number read as 十, 十五.
            if (!(leading && !started && d == 1 && i == 2)) {
                sb.append(DIGITS.charAt(d));
            }
            sb.append(PLACE_UNITS[i]);
            started = true;
        }
    }
}

/*
 * Maps the parser's type codes to and from their names. Each name's code is its array position
 * plus one, and 0 means none. The name arrays are package-visible and sit beside MainAppTypes,
 * whose list the main-app methods reuse. The parse methods turn a name into a code, the Name
 * methods turn a code back, and the describe methods give a printable form of that same lookup.
 */
package android.support.v4.media;

/**
 * MeanParser's type codes (code = position + 1, 0 = none) and the names they cross a parcel
 * under, with the string building its toString uses.
 */
public final class ParserSupport {
    static final String[] CATEGORY_TYPES = {"FAVORITE", "HISTORY", "CATEGORY"};
    static final String[] MEDIA_TYPES = {"GENERAL", "TV_SERIES"};
    static final String[] PLAY_CTRL_TYPES = {"FAST_FORWARD", "FAST_BACKWARD", "PAUSE", "STOP", "CTRL_5",
            "PLAY", "CTRL_7", "FULL_SCREEN", "EXIT_FULL_SCREEN", "NEXT", "PREVIOUS", "CTRL_12", "EXIT"};

    private ParserSupport() {
    }

    /**
     * Returns null for a code outside 1..length and never throws: with MEDIA_TYPES, 2 gives
     * "TV_SERIES", while 0 and 3 both give null.
     */
    static String nameOf(String[] names, int code) {
        return code > 0 && code <= names.length ? names[code - 1] : null;
    }

    /**
     * The match is exact and case-sensitive, and a null or unknown name ends in the exception
     * rather than a code: parsePlayCtrlType("PLAY") returns 6, but "play" throws.
     */
    static int parse(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("No type " + name);
    }

    public static int parseMainAppType(String name) {
        return parse(MainAppTypes.MAIN_APP_TYPES, name);
    }

    public static int parseCategoryType(String name) {
        return parse(CATEGORY_TYPES, name);
    }

    public static int parseMediaType(String name) {
        return parse(MEDIA_TYPES, name);
    }

    public static int parsePlayCtrlType(String name) {
        return parse(PLAY_CTRL_TYPES, name);
    }

    public static String mainAppTypeName(int code) {
        return MainAppTypes.nameOf(code);
    }

    public static String categoryTypeName(int code) {
        return nameOf(CATEGORY_TYPES, code);
    }

    public static String mediaTypeName(int code) {
        return nameOf(MEDIA_TYPES, code);
    }

    public static String playCtrlTypeName(int code) {
        return nameOf(PLAY_CTRL_TYPES, code);
    }

    /**
     * String.valueOf turns the null of an out-of-range code into the text "null", so callers
     * always get a string back.
     */
    public static String describeMainAppType(int code) {
        return String.valueOf(mainAppTypeName(code));
    }

    public static String describeCategoryType(int code) {
        return String.valueOf(categoryTypeName(code));
    }

    public static String describeMediaType(int code) {
        return String.valueOf(mediaTypeName(code));
    }

    public static String describePlayCtrlType(int code) {
        return String.valueOf(playCtrlTypeName(code));
    }

    public static StringBuilder builderOf(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    /**
     * Appends to the caller's builder before returning its contents, so sb keeps the appended text
     * afterwards.
     */
    public static String appendAndBuild(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }
}

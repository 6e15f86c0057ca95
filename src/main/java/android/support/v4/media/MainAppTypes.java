package android.support.v4.media;

/**
 * Names of the main app types MeanParser carries (code = position + 1, 0 = none); the speech
 * categories of an app start with its name (VOD_TITLE ...).
 */
public final class MainAppTypes {
    static final String[] MAIN_APP_TYPES = {"LIVE", "PLAYBACK", "VOD", "CR_LIVE", "CR_VOD", "MARKET"};

    private MainAppTypes() {
    }

    /**
     * Name of a code, e.g. 3 gives VOD; 0, a negative code or one past the end gives null.
     */
    public static String nameOf(int code) {
        return ParserSupport.nameOf(MAIN_APP_TYPES, code);
    }
}

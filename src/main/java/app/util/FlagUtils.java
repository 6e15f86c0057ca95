package app.util;

public final class FlagUtils {
    private FlagUtils() {
    }

    /** True when every bit of flag is set in value. */
    public static boolean hasFlag(int value, int flag) {
        // Every bit of a multi-bit flag must be set. Flag 0 is always true.
        return (value & flag) == flag;
    }
}

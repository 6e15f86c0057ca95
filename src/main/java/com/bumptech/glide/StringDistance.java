package com.bumptech.glide;

/**
 * How alike two strings are, for the speech search's scoring: the length of their longest common
 * subsequence, so equal strings give the full key length (ratio 1, the top bonus).
 */
public final class StringDistance {
    private StringDistance() {
    }

    /**
     * E.g. key "abcd" and text "acbd" give 3. Only two rows are kept, so memory grows with the
     * text length alone.
     */
    public static int longestCommonSubsequence(String key, String text) {
        int[] previous = new int[text.length() + 1];
        int[] current = new int[text.length() + 1];
        for (int i = 1; i <= key.length(); i++) {
            for (int j = 1; j <= text.length(); j++) {
                current[j] = key.charAt(i - 1) == text.charAt(j - 1)
                        ? previous[j - 1] + 1 : Math.max(previous[j], current[j - 1]);
            }
            // After the swap, previous holds row i. Column 0 of both arrays stays 0, and the rest
            // of current is rewritten in the next pass.
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[text.length()];
    }
}

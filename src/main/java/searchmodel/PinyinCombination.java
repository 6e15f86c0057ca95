package searchmodel;

/**
 * A wildcard of pinyin syllables taken from a spoken title, and how many syllables it holds.
 */
public final class PinyinCombination {
    private final String text;
    private final int count;

    public PinyinCombination(String text, int count) {
        this.text = text;
        this.count = count;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only text, so the same wildcard with different counts appears once
        // in sets and maps.
        return o instanceof PinyinCombination && text.equals(((PinyinCombination) o).text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public String toString() {
        return text + "(" + count + ")";
    }
}

package app.search2;

/**
 * A run of Chinese numerals between 亿/万 units; index is its four-digit slot in MeanParser's
 * 16-digit buffer (3 units, 2 万, 1 亿, 0 万亿). Only the first chunk may start with a bare digit.
 */
public final class NumberChunk {
    /**
     * E.g. in 十二万三千 the chunk 十二 is at index 2 and 三千 is at index 3.
     */
    public int index;
    public String text;
    public boolean first;

    public NumberChunk(int index, String text) {
        this.index = index;
        this.text = text;
    }
}

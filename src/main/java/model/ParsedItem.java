package model;

/**
 * One subtitle cue: shown from start to end (milliseconds of the media).
 */
public class ParsedItem {
    public final int start;
    /**
     * Exclusive: SimpleSubtitleView shows the cue only while the position is below end.
     */
    public final int end;
    public final String text;

    public ParsedItem(int start, int end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }
}

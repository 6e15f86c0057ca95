package app.search2;

/**
 * One speech index per constant: the name is the index name in the server's index list, the
 * folder under lucene/ and the TEXT_TYPE of its rows ("<APP>_<KIND>"). SpeechSearchIndex's
 * insertRelatedTitles picks the field of the title index by ordinal(): 3 actor, 4 director,
 * 5 language, 6 area, 7 category id.
 */
public enum SpeechCategory {
    /**
     * insertRelatedTitles reads ordinals, so adding or moving a constant changes the field it
     * picks.
     */
    VOD_TITLE,
    VOD_TAG,
    VOD_YEAR,
    VOD_ACTOR,
    VOD_DIRECTOR,
    VOD_LANGUAGE,
    VOD_AREA,
    VOD_CATEGORY
}

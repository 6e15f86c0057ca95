package app.search2;

/**
 * What a spoken sentence asks for, as MeanParser reads it. The names cross the parcel
 * (MeanParser writes name(), reads valueOf) and MainActivity.handleSpeechResult switches on
 * ordinal(): 2 open, 3 jump to another app, 4 and 8 go to the current fragment, 6 nothing found,
 * 7 search in another app; the others fall to its default.
 */
public enum MeanType {
    /**
     * Order and names both matter. Moving a constant shifts the ordinals MainActivity switches on,
     * and renaming one breaks valueOf on a parcel written by name().
     */
    MEAN_UNKNOWN,
    MEAN_SHOW,
    MEAN_OPEN,
    MEAN_JUMP_OTH_APP,
    MEAN_PLAY_CTRL,
    /** Not produced by the parser; holds ordinal 5 so the ones after it keep theirs. */
    MEAN_RESERVED,
    MEAN_NOTHING,
    MEAN_OTH_APP_SEARCH_MEDIA,
    MEAN_NUM_SWITCH
}

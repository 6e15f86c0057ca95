package com.garnonix.db.interfaces;

import java.util.Map;

/**
 * A text translator: source text in, translated pieces (source piece to translation) out.
 */
public interface Translationer {

    /**
     * The result maps each source piece to its translated piece.
     */
    Map<String, String> translation(String srcText, String srcLang, String dstLang, String toastMsg);

    void release();
}

/*
 * Holds one row of TRANSLATION_ENTRY in the form TranslationEntryDao reads and writes it, with
 * plain accessors and no checks of its own.
 */
package com.garnonix.db.datas;

/**
 * One stored translation: a source text, the target language and the translated text.
 */
public class TranslationEntry {

    /**
     * Stays null until the row is inserted; TranslationEntryDao then sets it to the new row id.
     */
    private Long id;

    /**
     * 原文
     */
    private String srcText;

    /**
     * 目标语言
     */
    private String dstLang;

    /**
     * 译文
     */
    private String translationText;

    /**
     * The full constructor takes its arguments in column order and is the one
     * TranslationEntryDao.readEntity calls. The no-argument constructor leaves every field null.
     */
    public TranslationEntry(Long id, String srcText, String dstLang, String translationText) {
        this.id = id;
        this.srcText = srcText;
        this.dstLang = dstLang;
        this.translationText = translationText;
    }

    public TranslationEntry() {
    }

    public Long getId() {
        return this.id;
    }

    public String getSrcText() {
        return this.srcText;
    }

    public String getDstLang() {
        return this.dstLang;
    }

    public String getTranslationText() {
        return this.translationText;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSrcText(String srcText) {
        this.srcText = srcText;
    }

    public void setDstLang(String dstLang) {
        this.dstLang = dstLang;
    }

    public void setTranslationText(String translationText) {
        this.translationText = translationText;
    }
}

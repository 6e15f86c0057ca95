package searchmodel;

import android.content.Context;

import androidx.collection.SimpleArrayMap;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.List;

import app.search2.SpeechSearchIndex;

/**
 * The search forms of one spoken title: its keyword variants, and for each the pinyin with a
 * space before, between and after the syllables (" AI QING GONG YU "), the pinyin without
 * spaces and the initials, as the speech indexes store them.
 */
public final class SpeechQuery {
    public ArrayList<String> keywords;
    /**
     * Each map is keyed by keyword; a repeated keyword overwrites its entry with identical values.
     */
    public SimpleArrayMap<String, String> pinYinMap = new SimpleArrayMap<>();
    public SimpleArrayMap<String, String> pinYinNoSpaceMap = new SimpleArrayMap<>();
    public SimpleArrayMap<String, String> letterMap = new SimpleArrayMap<>();

    public SpeechQuery(Context context, SpeechSearchIndex index, String text) {
        keywords = new ArrayList<>(index.buildSearchKeywords(text));
        for (String keyword : keywords) {
            String pinyin = Pinyin.toPinyin(keyword, " ");
            StringBuilder letters = new StringBuilder();
            for (String syllable : pinyin.split(" ")) {
                // Empty pieces from doubled spaces are skipped, so "AI QING GONG YU" yields "AQGY"
                // with no gaps.
                if (!syllable.isEmpty()) {
                    letters.append(syllable.charAt(0));
                }
            }
            // One keyword, three forms: " AI QING GONG YU ", "AIQINGGONGYU" and "AQGY".
            pinYinMap.put(keyword, " " + pinyin + " ");
            pinYinNoSpaceMap.put(keyword, pinyin.replace(" ", ""));
            letterMap.put(keyword, letters.toString());
        }
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public SimpleArrayMap<String, String> getPinYinMap() {
        return pinYinMap;
    }

    public SimpleArrayMap<String, String> getPinYinNoSpaceMap() {
        return pinYinNoSpaceMap;
    }

    public SimpleArrayMap<String, String> getLetterMap() {
        return letterMap;
    }
}

/*
 * Parses a JSON text whose data object holds area and language arrays of strings, turns each
 * non-blank trimmed entry into a VODKind under the filter parent id, with the area or language
 * kind id, and inserts the areas and then the languages through DBMgr. Empty or null text, a root
 * that is not an object, or a missing data object returns without writing anything.
 */
package app.vod.loader;

import android.content.Context;
import android.text.TextUtils;

import com.data.db.cls.DBMgr;
import com.vallarex.VODKind;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnonix.db.cls.TranslationDBMgr;

import java.util.ArrayList;

import utils.EXUtils;
import utils.EXVAL;
import utils.JsonHelper;

public final class VodKindParser {

    public ArrayList kinds;

    /**
     * Each branch assigns a new empty list, whatever the type value is.
     */
    public VodKindParser(int type) {
        if (type != 1) {
            if (type != 2) {
                kinds = new ArrayList<>();
                return;
            }
            kinds = new ArrayList<>();
            return;
        }
        kinds = new ArrayList<>();
    }

    public final void importVodKinds(Context context, String src) {
        if (TextUtils.isEmpty(src)) {
            return;
        }
        JsonParser parser = new JsonParser();
        // Malformed text makes Gson throw here, and nothing catches it.
        JsonElement jsonEl = parser.parse(src);
        JsonObject root = null;
        if (jsonEl != null && jsonEl.isJsonObject()) {
            root = jsonEl.getAsJsonObject();

        }
        if (root == null) {
            return;
        }
        JsonObject dataObj = JsonHelper.getAsObject(root, "data");
        if (dataObj == null) {
            return;
        }

        ArrayList<VODKind> areas = new ArrayList<>();
        ArrayList<VODKind> languages = new ArrayList<VODKind>();

        JsonArray areaArr = JsonHelper.getAsArray(dataObj, "area");
        // A missing area array counts as size 0, so no areas are built.
        int areaSize = (areaArr == null ? 0 : areaArr.size());

        DBMgr dbMgr = DBMgr.Ins();
        TranslationDBMgr translationDBMgr = TranslationDBMgr.Ins();
        translationDBMgr.getTranslationEntryQuery("", "");
        EXUtils.getDstLang(context);

        for (int i = 0; i < areaSize; i++) {
            // An element that is not a JSON primitive, such as an object, throws on getAsString,
            // and since the inserts come last, nothing reaches the database.
            String name = areaArr.get(i).getAsString().trim();

            // Entries that are empty after trimming are skipped; for area [" North ", " "] one
            // VODKind named "North" is made.
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            VODKind kind = new VODKind();
            kind.setPid(EXVAL.FILTER_PID);
            kind.setKid(EXVAL.FILTER_AREA_KID);
            kind.setName(name);
            areas.add(kind);
        }

        JsonArray languageArr = JsonHelper.getAsArray(dataObj, "language");
        int languageSize = (languageArr == null ? 0 : languageArr.size());

        for (int i = 0; i < languageSize; i++) {
            String name = languageArr.get(i).getAsString().trim();

            if (TextUtils.isEmpty(name)) {
                continue;
            }

            VODKind kind = new VODKind();
            kind.setPid(EXVAL.FILTER_PID);
            kind.setKid(EXVAL.FILTER_LANG_KID);
            kind.setName(name);
            languages.add(kind);
        }

        // Both lists are inserted even when empty, areas before languages.
        dbMgr.insertVodKinds(areas);
        dbMgr.insertVodKinds(languages);
    }
}

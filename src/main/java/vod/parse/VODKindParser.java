/*
 * Turns a category-list JSON response into VODKind rows and stores them through DBMgr. parseKinds
 * reads data.category and builds one kind per entry. Right after any entry whose have_hot is
 * positive, it adds a "hot" child kind made by buildSubKind. The label for every hot child is
 * resolved once per call, either from a resource string or from a TranslationDBMgr lookup in the
 * destination language.
 */
package vod.parse;

import android.content.Context;
import android.text.TextUtils;

import com.data.db.cls.DBMgr;
import com.vallarex.VODKind;
import com.dream.hqyc.ai.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.TranslationEntry;
import com.rendara.utils.MLog;

import java.util.ArrayList;

import org.greenrobot.greendao.query.Query;

import utils.EXUtils;
import utils.EXVAL;
import utils.JsonHelper;

public final class VODKindParser
{
  public JsonParser parser = new JsonParser();

  // Builds the "hot" sub-kind placed under the given kind
  public final VODKind buildSubKind(VODKind kind, String translation)
  {
    kind.toString();
    VODKind hotKind = new VODKind();
    hotKind.setPid(kind.getKid());
    hotKind.setKid(EXVAL.KIND_HOT_KID);
    // One below Integer.MAX_VALUE, so the hot child gets a larger sort value than any ordinary
    // kind; a parent with kid 101 gives 19 instead.
    hotKind.setSort(2147483646);
    if (kind.getKid() == 101)
      hotKind.setSort(19);
    hotKind.setName(translation);
    // Same empty paging state that parseKinds gives ordinary kinds; VODMovieParser.parseMovies
    // fills these fields in once the kind's movies are fetched.
    hotKind.setUiPageIndex(-1);
    hotKind.setCachePageMod(0);
    hotKind.setCachePageIndex(-1);
    hotKind.setCachePageTotalNum(0);
    hotKind.setUiPageTotalNum(0);
    hotKind.setTotalMovieNum(0);
    hotKind.setHotNum(kind.getHotNum());
    return hotKind;
  }

  public final void parseKinds(Context context, String movieKindHttpRespStr)
  {
    if (TextUtils.isEmpty(movieKindHttpRespStr))
      return;
    JsonObject movieKindJo = this.parser.parse(movieKindHttpRespStr).getAsJsonObject();
    if (movieKindJo == null)
      return;
    DBMgr dbMgr = DBMgr.Ins();
    TranslationDBMgr translationDBMgr = TranslationDBMgr.Ins();
    Query<TranslationEntry> entryQuery = translationDBMgr.getTranslationEntryQuery("", "");

    String dstLang = EXUtils.getDstLang(context);
    MLog.d("b", "dstLang=" + dstLang);
    String strHotTranslation = context.getString(R.string.kind_hot_use_translation);
    // The default language and the two Chinese variants use the built-in label directly; any other
    // language looks up a translation of the kind_hot_use_translation text and keeps that text
    // when no entry exists.
    if ((dstLang.equals(context.getString(R.string.google_translation_def_dst_lang))) || (dstLang.equals(context.getString(R.string.google_translation_def_simplified_chinese_lang))) || (dstLang.equals(context.getString(R.string.google_translation_def_traditional_chinese_lang))))
      strHotTranslation = context.getString(R.string.kind_hot);
    else
    {
      entryQuery.setParameter(0, strHotTranslation);
      entryQuery.setParameter(1, dstLang);
      TranslationEntry entry = entryQuery.unique();
      if (entry != null)
      {
        strHotTranslation = entry.getTranslationText();
      }
    }

    JsonObject dataJo = JsonHelper.getAsObject(movieKindJo, "data");
    JsonArray videoKindJa = dataJo == null ? null : JsonHelper.getAsArray(dataJo, "category");

    ArrayList kinds = new ArrayList();
    int videoKindNum = videoKindJa == null ? 0 : videoKindJa.size();

    for (int i = 0; i < videoKindNum; i++)
    {
      // A failure on one entry, such as a non-object element, skips only that entry; the remaining
      // kinds are still stored.
      try
      {
        JsonObject videoKindJo = (JsonObject)videoKindJa.get(i);
        VODKind kind = new VODKind();
        String name = JsonHelper.getAsString(videoKindJo, "name", "");
        // Keeps only the part before the first slash, trimmed: "A / B" becomes "A", and a name
        // without a slash is just trimmed.
        name = name.split("/")[0].trim();
        int hotNum = JsonHelper.getAsInt(videoKindJo, "have_hot", 0);
        int pid = JsonHelper.getAsInt(videoKindJo, "pid", 0);
        int kid = JsonHelper.getAsInt(videoKindJo, "id", 0);
        int sort = JsonHelper.getAsInt(videoKindJo, "sort", 0);
        kind.setPid(pid);
        kind.setKid(kid);
        kind.setSort(sort);
        kind.setUiPageIndex(-1);
        kind.setCachePageMod(0);
        kind.setCachePageIndex(-1);
        kind.setCachePageTotalNum(0);
        kind.setUiPageTotalNum(0);
        kind.setTotalMovieNum(0);
        kind.setHotNum(hotNum);
        // Two category names are replaced by fixed alternatives before the name is stored.
        if (name.equals("視劇"))
          name = "影集";
        if (name.equals("少兒"))
          name = "動漫";
        kind.setName(name);
        kinds.add(kind);
        // The hot child is added directly after its parent, so the list holds each parent followed
        // by its hot kind.
        if (hotNum > 0)
        {
          VODKind hotKind = buildSubKind(kind, strHotTranslation);
          kinds.add(hotKind);
        }
        else
        {
          MLog.d("b", kind.toString());
        }
      }
      catch (Exception ignored)
      {
      }
    }
    // A response with no category entries writes nothing and leaves the existing kinds and the
    // kind cache as they were.
    if (videoKindNum > 0)
    {
      dbMgr.insertVodKinds(kinds);

      dbMgr.clearVodKindCache();
    }
  }
}

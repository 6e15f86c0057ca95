/*
 * Parses movie-list responses into VODMovie objects, leaves them in the public movies field and
 * stores them through DBMgr. parseMovieList handles flat lists, where each movie's kind comes from
 * its cid, or is the hot kind id when isHot is set. parseMovies handles one kind's page. It first
 * recomputes the kind's paging totals from totalCount and persists the kind if they changed. It
 * then builds movies that all carry that kind's kid and pid. Both methods reset movies and
 * pageCached on entry, so these fields describe only the most recent call.
 */
package vod.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.data.db.cls.DBMgr;
import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.TranslationEntry;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;

import java.util.ArrayList;

import org.greenrobot.greendao.query.Query;

import utils.EXUtils;
import utils.EXVAL;
import utils.JsonHelper;

public final class VODMovieParser
{
  /**
   * Null after an early return on an empty response; otherwise a list, possibly empty, of the
   * movies that parsed without error.
   */
  public ArrayList<VODMovie> movies;
  /**
   * Set to true only by parseMovies, when a shrunken total moved the kind's cache page index back
   * to the new last page.
   */
  public boolean pageCached;

  public final void parseMovieList(Context context, String httpRespStr, boolean isHot)
  {
    this.movies = null;
    this.pageCached = false;

    if (TextUtils.isEmpty(httpRespStr))
      return;
    JsonObject httpRespJo = JsonParser.parseString(httpRespStr).getAsJsonObject();
    if (httpRespJo == null)
      return;
    DBMgr dbMgr = DBMgr.Ins();

    JsonObject dataJo = JsonHelper.getAsObject(httpRespJo, "data");
    JsonArray movieJa = dataJo == null ? null : JsonHelper.getAsArray(dataJo, "list");
    int movieNum = movieJa == null ? 0 : movieJa.size();
    MLog.d("c", String.format("VODMovieParser parse %d movies", movieNum));

    this.movies = new ArrayList(movieNum);

    StringBuilder strbMovieTitles = new StringBuilder();
    ArrayList strbMovieTitlesArray = new ArrayList(0);
    ArrayList strbMovieTitlesArrayToTranslate = new ArrayList(0);
    StringBuilder strbMovieTitles2 = new StringBuilder();

    VODMovie movie = null;

    SparseIntArray orderedDynamicKindIdx = new SparseIntArray();
    TranslationDBMgr translationDBMgr = TranslationDBMgr.Ins();
    Query<TranslationEntry> entryQuery = translationDBMgr.getTranslationEntryQuery("", "");
    HostUtil hostUtil = HostUtil.Ins();

    String dstLang = EXUtils.getDstLang(context);
    for (int i = 0; i < movieNum; i++)
    {
      try
      {
        if (strbMovieTitles.length() >= 1500)
        {
          strbMovieTitlesArray.add(strbMovieTitles);
          strbMovieTitles = new StringBuilder();
        }
        if (strbMovieTitles2.length() >= 1500)
        {
          strbMovieTitlesArrayToTranslate.add(strbMovieTitles2);
          strbMovieTitles2 = new StringBuilder();
        }

        JsonObject movieJo = (JsonObject)movieJa.get(i);

        movie = new VODMovie();
        movie.setTitle(JsonHelper.getAsString(movieJo, "title", "").trim());
        movie.setMid(JsonHelper.getAsInt(movieJo, "id", 0));

        String img = JsonHelper.getAsString(movieJo, "img", "");
        // relative image paths are resolved against the current data host
        if (!TextUtils.isEmpty(img))
        {
          // Uses plain concatenation with no separator added: with data host H, "/p/1.jpg" becomes
          // H followed by "/p/1.jpg"; absolute http and https URLs are kept unchanged.
          if (!img.startsWith("http://"))
            if (!img.startsWith("https://"))
              img = String.format("%s%s", hostUtil.getCurDataHost(), img);
        }

        movie.setImg(img);
        int kid = JsonHelper.getAsInt(movieJo, "cid", 0);
        // Hot movies are filed under KIND_HOT_KID, but pid is still looked up from the kind named
        // by cid; if that lookup or any other step throws, the movie is dropped and the loop
        // continues.
        if (isHot)
          movie.setKid(EXVAL.KIND_HOT_KID);
        else
          movie.setKid(kid);
        movie.setPid(DBMgr.Ins().queryVodKind(kid).getPid());
        movie.setPlayPos(-1);
        this.movies.add(movie);
      }
      catch (Exception ignored)
      {
      }
    }

    if (movieNum > 0)
    {
      // Stored with insertOrReplaceVodMovies, and unlike parseMovies this method clears no movie
      // cache.
      dbMgr.insertOrReplaceVodMovies(this.movies);
    }
  }

  public final void parseMovies(Context context, String httpRespStr, VODKind kind, boolean forceUpdatePageInfo)
  {
    this.movies = null;
    this.pageCached = false;

    if (TextUtils.isEmpty(httpRespStr))
      return;
    JsonObject httpRespJo = JsonParser.parseString(httpRespStr).getAsJsonObject();
    if (httpRespJo == null)
      return;
    DBMgr dbMgr = DBMgr.Ins();

    JsonObject dataJo = JsonHelper.getAsObject(httpRespJo, "data");
    JsonArray movieJa = dataJo == null ? null : JsonHelper.getAsArray(dataJo, "list");
    int movieNum = movieJa == null ? 0 : movieJa.size();
    MLog.d("c", String.format("VODMovieParser parse %d movies", movieNum));
    // With a positive hot count, the total is capped by it and the cap is written back to the
    // kind: hotNum 50 with totalCount 120 gives 50.
    int totalKindHotNum = kind.getHotNum();
    int totalKindMovieNum = JsonHelper.getAsInt(dataJo, "totalCount", 0);
    if (totalKindHotNum > 0)
    {
      totalKindMovieNum = Math.min(totalKindHotNum, totalKindMovieNum);
      kind.setHotNum(totalKindMovieNum);
    }
    int cachedTotalKindMovieNum = kind.getTotalMovieNum();
    // Items per page: the search kind uses its own cache and UI page sizes, and every other kind
    // uses the main ones.
    int dbCachePageNum = kind.getKid() != EXVAL.SEARCH_PID_KID ? EXVAL.CACHE_MOVIE_TOTAL_NUM : EXVAL.SEARCH_CACHE_MOVIE_TOTAL_NUM;
    int dbUiPageNum = kind.getKid() != EXVAL.SEARCH_PID_KID ? EXVAL.MAIN_MOVIE_PAGE_NUM : EXVAL.SEARCH_MOVIE_PAGE_NUM;
    // Paging is recomputed only when the server total differs from the stored total or the caller
    // forces it; otherwise the kind is not rewritten.
    if ((cachedTotalKindMovieNum != totalKindMovieNum) || (forceUpdatePageInfo))
    {
      // Ceiling division: 45 movies at 20 per cache page give 2 full pages plus 5, so 3 pages and
      // cachePageMod 5; the UI page count is derived the same way.
      int totalPageNum = totalKindMovieNum / dbCachePageNum;
      int totalPageItemNum = totalKindMovieNum % dbCachePageNum;
      if (totalPageItemNum != 0)
        totalPageNum++;
      int totalUiPageNum = totalKindMovieNum / dbUiPageNum;
      int uiPageItemNum = totalKindMovieNum % dbUiPageNum;
      if (uiPageItemNum != 0)
        totalUiPageNum++;
      // An empty kind or a forced update restarts paging at cache page 1, with UI page index -1.
      if ((totalKindMovieNum == 0) || (forceUpdatePageInfo))
      {
        kind.setUiPageIndex(-1);
        kind.setCachePageIndex(1);
      }
      else if (totalKindMovieNum < cachedTotalKindMovieNum)
      {
        // If the total shrank and the current cache page is at or past the new page count, both
        // indexes move to the last page (UI index -1 when there is at most one UI page) and
        // pageCached is set. A growing total keeps the current indexes.
        if (kind.getCachePageIndex() >= totalPageNum)
        {
          if (totalUiPageNum > 1)
            kind.setUiPageIndex(totalUiPageNum - 1);
          else
            kind.setUiPageIndex(-1);
          kind.setCachePageIndex(totalPageNum);
          this.pageCached = true;
        }
      }
      kind.setCachePageMod(totalPageItemNum);
      kind.setCachePageTotalNum(totalPageNum);
      kind.setUiPageTotalNum(totalUiPageNum);
      kind.setTotalMovieNum(totalKindMovieNum);

      // The kind passed in has been changed in place; it is saved here and the kind cache is
      // cleared.
      dbMgr.updateVodKind(kind);

      dbMgr.clearVodKindCache();
    }
    int kid = kind.getKid();
    int pid = kind.getPid();

    this.movies = new ArrayList(movieNum);

    StringBuilder strbMovieTitles = new StringBuilder();
    ArrayList strbMovieTitlesArray = new ArrayList(0);
    ArrayList strbMovieTitlesArrayToTranslate = new ArrayList(0);
    StringBuilder strbMovieTitles2 = new StringBuilder();

    VODMovie movie = null;

    SparseIntArray orderedDynamicKindIdx = new SparseIntArray();
    TranslationDBMgr translationDBMgr = TranslationDBMgr.Ins();
    Query<TranslationEntry> entryQuery = translationDBMgr.getTranslationEntryQuery("", "");
    HostUtil hostUtil = HostUtil.Ins();

    String dstLang = EXUtils.getDstLang(context);
    MLog.d("c", "dstLang=" + dstLang);
    for (int i = 0; i < movieNum; i++)
    {
      try
      {
        if (strbMovieTitles.length() >= 1500)
        {
          strbMovieTitlesArray.add(strbMovieTitles);
          strbMovieTitles = new StringBuilder();
        }
        if (strbMovieTitles2.length() >= 1500)
        {
          strbMovieTitlesArrayToTranslate.add(strbMovieTitles2);
          strbMovieTitles2 = new StringBuilder();
        }

        JsonObject movieJo = (JsonObject)movieJa.get(i);

        movie = new VODMovie();
        movie.setTitle(JsonHelper.getAsString(movieJo, "title", "").trim());
        movie.setMid(JsonHelper.getAsInt(movieJo, "id", 0));

        String img = JsonHelper.getAsString(movieJo, "img", "");
        // relative image paths are resolved against the current data host
        if (!TextUtils.isEmpty(img))
        {
          if (!img.startsWith("http://"))
            if (!img.startsWith("https://"))
              img = String.format("%s%s", hostUtil.getCurDataHost(), img);
        }

        movie.setImg(img);
        // Every movie takes the kind's own kid and pid, not the cid in the response.
        movie.setKid(kid);
        movie.setPid(pid);
        movie.setPlayPos(-1);
        this.movies.add(movie);
      }
      catch (Exception ignored)
      {
      }
    }

    if (movieNum > 0)
    {
      dbMgr.insertVodMovies(this.movies);

      dbMgr.clearVodMovieCache();
    }
  }
}  //  VODMovieParser

/*
 * Parses one movie's detail response into a VODMovieDetail with localised text fields, subtitle
 * lines, a formatted duration, play URLs and page titles. It then stores the detail, plus one
 * VODMovieUrl row per URL, through DBMgr. Six text fields go through one reusable TranslationDBMgr
 * query keyed by source text and destination language. Each field keeps its original text when no
 * translation exists. The result is left in the public detail field, where the caller reads it
 * after parseDetail returns.
 */
package vod.parse;

import android.content.Context;
import android.text.TextUtils;

import com.data.db.cls.DBMgr;
import com.vallarex.VODMovie;
import com.vallarex.VODMovieDetail;
import com.vallarex.VODMovieUrl;
import com.dream.hqyc.ai.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnonix.db.cls.TranslationDBMgr;
import com.garnonix.db.datas.TranslationEntry;
import com.rendara.utils.MLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.query.Query;

import utils.EXUtils;
import utils.JsonHelper;

public final class VODMovieDetailParser
{
  /**
   * Result of the latest parseDetail call; an empty input string returns before this field is
   * replaced, so the previous detail remains.
   */
  public VODMovieDetail detail;

  public final void parseDetail(Context context, VODMovie movie, String httpRespStr)
  {
    if (TextUtils.isEmpty(httpRespStr))
      return;
    JsonObject httpRespJo = JsonParser.parseString(httpRespStr).getAsJsonObject();
    if (httpRespJo == null)
      return;
    // Created before the data and detail checks, so a response that lacks either one leaves an
    // empty detail rather than the previous one.
    this.detail = new VODMovieDetail();

    JsonObject dataJo = JsonHelper.getAsObject(httpRespJo, "data");
    if (dataJo == null)
      return;
    JsonObject detailJo = JsonHelper.getAsObject(dataJo, "detail");
    if (detailJo == null)
      return;
    DBMgr dbMgr = DBMgr.Ins();

    TranslationDBMgr translationDBMgr = TranslationDBMgr.Ins();
    Query<TranslationEntry> entryQuery = translationDBMgr.getTranslationEntryQuery("", "");

    String dstLang = EXUtils.getDstLang(context);

    String title = JsonHelper.getAsString(detailJo, "title").trim();
    String language = JsonHelper.getAsString(detailJo, "language").trim();
    String area = JsonHelper.getAsString(detailJo, "area").trim();
    String director = JsonHelper.getAsString(detailJo, "director").trim();
    String content = JsonHelper.getAsString(detailJo, "content").trim();
    String actor = JsonHelper.getAsString(detailJo, "actor").trim();
    String strSubtitles = JsonHelper.getAsString(detailJo, "subtitles");

    // The same query object is rebound for each field, and both parameters are set every time
    // before unique() runs.
    entryQuery.setParameter(0, title);
    entryQuery.setParameter(1, dstLang);
    TranslationEntry entry = entryQuery.unique();
    if (entry != null)
    {
      title = entry.getTranslationText();
    }
    entryQuery.setParameter(0, area);
    entryQuery.setParameter(1, dstLang);
    entry = entryQuery.unique();
    if (entry != null)
    {
      area = entry.getTranslationText();
    }

    entryQuery.setParameter(0, language);
    entryQuery.setParameter(1, dstLang);
    entry = entryQuery.unique();
    if (entry != null)
    {
      language = entry.getTranslationText();
    }

    entryQuery.setParameter(0, director);
    entryQuery.setParameter(1, dstLang);
    entry = entryQuery.unique();
    if (entry != null)
    {
      director = entry.getTranslationText();
    }
    entryQuery.setParameter(0, actor);
    entryQuery.setParameter(1, dstLang);
    entry = entryQuery.unique();
    if (entry != null)
    {
      actor = entry.getTranslationText();
    }
    entryQuery.setParameter(0, content);
    entryQuery.setParameter(1, dstLang);
    entry = entryQuery.unique();
    if (entry != null)
    {
      content = entry.getTranslationText();
    }

    this.detail.setTitle(title);
    this.detail.setArea(area);
    this.detail.setLanguage(language);
    // Year and image URL are stored as received, without translation.
    this.detail.setYear(JsonHelper.getAsString(detailJo, "year"));
    this.detail.setDirector(director);
    this.detail.setActor(actor);
    this.detail.setContent(content);
    this.detail.setImgUrl(JsonHelper.getAsString(detailJo, "img"));
    if (!TextUtils.isEmpty(strSubtitles))
    {
      // Carriage returns are removed first, so \n and \r\n line endings split the same way:
      // "a\r\nb" gives ["a", "b"].
      String[] strarrSubtitles = strSubtitles.replaceAll("\r", "").split("\n");
      List<String> subtitles = Arrays.asList(strarrSubtitles);
      this.detail.setSubtitles(subtitles);
    }

    int duration = JsonHelper.getAsInt(detailJo, "long");
    // The integer from the long field is formatted through the detail_duration_fmt resource.
    this.detail.setDuration(context.getString(R.string.detail_duration_fmt, duration));

    int urlIdx = 0;
    ArrayList urls = new ArrayList();
    String strUrl = JsonHelper.getAsString(detailJo, "url");
    // A non-empty string in url means there is a single play URL; otherwise url is read as an
    // array with one entry per URL.
    if (TextUtils.isEmpty(strUrl))
    {
      JsonArray urlsJa = JsonHelper.getAsArray(detailJo, "url");
      int urlsNum = urlsJa == null ? 0 : urlsJa.size();

      this.detail.setPlayUrlNum(urlsNum);
      for (int i = 0; i < urlsNum; i++)
      {
        strUrl = urlsJa.get(i).getAsString();
        VODMovieUrl url = new VODMovieUrl();
        url.setUrl(strUrl);
        // Indexes run from 0 in response order, and every URL row carries the movie's kid, pid and
        // mid.
        url.setUrlIndex(urlIdx++);
        url.setKid(movie.getKid());
        url.setPid(movie.getPid());
        url.setMid(movie.getMid());
        urls.add(url);
        MLog.d("a", url.toString());
      }
    }
    else
    {
      this.detail.setPlayUrlNum(1);
      VODMovieUrl url = new VODMovieUrl();
      url.setUrl(strUrl);
      url.setUrlIndex(urlIdx++);
      url.setKid(movie.getKid());
      url.setPid(movie.getPid());
      url.setMid(movie.getMid());
      urls.add(url);
      MLog.d("a", url.toString());
    }

    ArrayList titles = new ArrayList();
    int singlePageItemNum = 10;
    // Page titles group the URLs in tens using ceiling division. 23 URLs give pageNum 2,
    // modPageItemNum 3 and the titles "1-10", "11-20", "21-23". Exactly 20 URLs give only the two
    // full pages, and zero URLs give no titles.
    int pageNum = this.detail.getPlayUrlNum() / singlePageItemNum;
    int modPageItemNum = this.detail.getPlayUrlNum() % singlePageItemNum;
    int totalPageNum = modPageItemNum != 0 ? pageNum + 1 : pageNum;

    for (int i = 0; i < pageNum; i++)
      titles.add(String.format("%d-%d", i * singlePageItemNum + 1, (i + 1) * singlePageItemNum > this.detail.getPlayUrlNum() ? this.detail.getPlayUrlNum() : (i + 1) * singlePageItemNum));

    // the last, partially filled page
    for (int i = 0; i < totalPageNum - pageNum; i++)
      titles.add(String.format("%d-%d", pageNum * singlePageItemNum + 1, (pageNum + 1) * singlePageItemNum > this.detail.getPlayUrlNum() ? this.detail.getPlayUrlNum() : (pageNum + 1) * singlePageItemNum));

    this.detail.setPageTitles(titles);
    titles.toString();

    this.detail.setMid(movie.getMid());

    // The detail row is written before the URL rows, and both carry the movie's mid.
    dbMgr.insertVodMovieDetail(this.detail);
    dbMgr.insertVodMovieUrls(urls);
  }
}  //  VODMovieDetailParser

/*
 * Runs the VOD screen's background work as Runnable tasks handed to the inherited submitTask: kind
 * lists, per-kind movie pages, details, play URLs, favourites and history, random picks, speech
 * results, an update check and a download-speed ticker. The tasks read and write the DBMgr cache
 * and call the server through the owner's genCommonREGClsForMethod and getOthMethodVal, retrying
 * while the reply is empty. They post results to a caller's Handler as Bundles keyed by string
 * resources. The manager keeps one Future per request kind, and each method that starts a task
 * first cancels the stored one with interrupt. Paging runs ScanMoviesTask against stored pages and
 * falls back to ScanMoviesForServerTask, which fills the cache and then calls scanMovies again.
 * Every task nulls its references in finally.
 */
package app.vod.ads;

import android.content.Context;
import android.content.res.Resources;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;

import com.blankj.utilcode.util.SPUtils;
import com.data.db.cls.DBMgr;
import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.vallarex.VODMovieDetail;
import com.vallarex.VODMovieUrl;
import com.dream.hqyc.ai.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garnonix.db.GarnoNix;
import com.rendara.cls.ActCls;
import com.rendara.data.ConditionsItem;
import com.rendara.data.OrderbyItem;
import com.rendara.data.Params;
import com.rendara.data.REGCls;
import com.rendara.data.UpdateApp;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.datas.TitleData;

import controller.KindControllerManager;
import controller.MediaControllerManager;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import vod.parse.VODKindParser;
import vod.parse.VODMovieDetailParser;
import vod.parse.VODMovieParser;

import app.search.SpeechManager;
import app.vod.loader.VodKindParser;

import utils.AppMain;
import utils.EXVAL;
import utils.JsonHelper;
import utils.MSG;

/**
 * Singleton hub for these tasks; submitTask and the onStop it chains to come from ActCls.
 */
public final class VodTaskManager extends ActCls {
    /**
     * Set lazily by getInstance; it is public, so other code can also read or replace it.
     */
    public static VodTaskManager instance;

    /**
     * Raw lists of KindControllerManager and MediaControllerManager listeners; the add methods
     * skip a listener already present by equals, so each appears once.
     */
    public ArrayList vodKindListeners = new ArrayList<>();
    public ArrayList vodMovieListeners = new ArrayList<>();

    /**
     * One Future per request kind. A method that starts a task cancels the stored Future with
     * interrupt and nulls it before storing the new one, so a newer request supersedes an older
     * one of the same kind.
     */
    public Future<?> speechResultFuture = null;
    public Future<?> kindFilterFuture = null;
    public Future<?> serverMoviesFuture = null;

    public Future<?> scanMoviesFuture = null;

    public Future<?> initKindFuture = null;

    public Future<?> kindsFuture = null;
    public Future<?> detailFuture = null;
    public Future<?> previewFuture = null;
    public Future<?> playUrlFuture = null;
    /**
     * Kept next to its Future so loadPlayUrl can clear the old task's references when a new play
     * request arrives.
     */
    public LoadPlayUrlTask playUrlTask = null;
    public Future<?> favHistoryFuture = null;
    public LoadFavHistoryTask favHistoryTask = null;
    /**
     * speedTask and speedFuture are stopped together in cancelSpeedTask: stop() ends the loop and
     * cancel(true) interrupts its sleep.
     */
    public SpeedTask speedTask = null;
    public Future<?> speedFuture = null;
    public ScanConfigTask updateScanTask = null;
    public Future<?> updateScanFuture = null;
    public Future<?> translatorFuture = null;
    public InitTranslatorTask translatorTask = null;
    public Future<?> tagFuture = null;
    public Future<?> legacyFuture = null;
    public Future<?> extraFuture = null;

    public static final class LoadPlayUrlTask implements Runnable {
        public VODMovie movie;
        public Handler replyHandler;
        public VODMovieDetail detail;
        public Context context;
        /**
         * The constructor sets this to false and loadPlayUrl does not change it, so the reply
         * carries false unless a caller sets the public field before the task runs.
         */
        public boolean resume;

        public LoadPlayUrlTask(Context context, VODMovie movie, VODMovieDetail detail,
                               Handler replyHandler) {
            this.movie = movie;
            this.replyHandler = replyHandler;
            this.detail = detail;
            this.context = context;

            this.resume = false;
        }

        /**
         * Drops the Context, Handler and data so a finished or superseded task holds none of them;
         * run calls it in finally, and loadPlayUrl calls it on the previous task.
         */
        public final void clearReferences() {
            detail = null;
            replyHandler = null;
            movie = null;
            context = null;
        }

        @Override
        public final void run() {
            try {
                DBMgr dbMgr = DBMgr.Ins();
                // A movie with no chosen episode (negative position) starts at the first URL, but
                // only when the detail lists at least one; otherwise the position stays negative.
                if (movie.getPlayPos() < 0 && detail.getPlayUrlNum() > 0) {
                    movie.setPlayPos(0);
                }
                // Gets the URL row for the movie's current play position, then the stored played
                // record of that URL, which holds the saved progress and total.
                VODMovieUrl movieUrl = dbMgr.queryVodMovieUrl(movie);
                VODMovieUrl playedUrl = dbMgr.queryPlayedMovieUrl(movieUrl);
                int oldPlayProgress = 0;
                if (playedUrl != null) {
                    oldPlayProgress = playedUrl.getPlayProgress();
                }
                // Saved progress is reused only when it is strictly between 0 and the total;
                // anything else restarts at 0. For example, 120 of 3600 resumes at 120, and 3600
                // of 3600 becomes 0. A null played record leaves the old value at 0, so the &&
                // short-circuits before playedUrl is dereferenced.
                int newPlayProgress = oldPlayProgress > 0 &&
                        oldPlayProgress < playedUrl.getPlayTotalProgress() ?
                        oldPlayProgress : 0;
                movieUrl.setPlayProgress(newPlayProgress);
                // When the progress was reset, the new value is written at once, before the reply
                // goes out.
                if (newPlayProgress != oldPlayProgress) {
                    DBMgr.Ins().insertPlayedMovieUrl(movieUrl);
                }

                Bundle bundle = new Bundle();
                bundle.putParcelable(context.getString(R.string.load_datas), movieUrl);
                bundle.putBoolean(context.getString(R.string.resume), resume);

                // The reply goes out before the history and played-URL writes, so the player can
                // start without waiting on those inserts.
                Utils.sendMsg(replyHandler, bundle, MSG.PLAY_URL);

                dbMgr.insertHistoryMovie(movie);
                dbMgr.insertPlayedMovieUrl(movieUrl);

                // Thread.sleep throws InterruptedException if cancel(true) has interrupted this
                // thread, and the catch absorbs it; the finally still clears the references.
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clearReferences();
            }
        }
    }

    public static final class SpeedTask implements Runnable {
        /**
         * Loop guard: set true when run starts and false by stop(), which another thread can call.
         */
        public boolean running;
        public Handler replyHandler;

        public SpeedTask(Handler replyHandler) {
            this.replyHandler = replyHandler;
        }

        public final void stop() {
            running = false;
            replyHandler = null;
        }

        @Override
        public final void run() {
            running = true;

            // Reused text buffer. It is rewritten only when new bytes arrived and time has passed;
            // otherwise the previous text is posted again.
            StringBuilder speedStr = new StringBuilder();
            long lastTotalRxBytes = 0;
            long lastTimeStamp = 0;
            try {
                while (running) {
                    long total = TrafficStats.getTotalRxBytes();
                    long now = System.currentTimeMillis();
                    long rxBytes = total - lastTotalRxBytes;
                    if (rxBytes != 0) {
                        long elapsedMs = now - lastTimeStamp;
                        if (elapsedMs != 0) {
                            speedStr.setLength(0);
                            // kilobytes per second
                            long speed = rxBytes / elapsedMs * 1000 / 1024;
                            // Traced with integer math: 2,048,000 bytes over 1000 ms gives 2048 *
                            // 1000 / 1024 = 2000, which is at least 1000, so the text becomes 2000
                            // / 1024 formatted as "1.95MB/S". 512,000 bytes in 1000 ms gives 512 *
                            // 1000 / 1024 = 500, shown as "500KB/S".
                            if (speed >= 1000) {
                                speedStr.append(new DecimalFormat("#.##").format(speed / 1024d));
                                speedStr.append("MB/S");
                            } else {
                                speedStr.append(speed);
                                speedStr.append("KB/S");
                            }
                        }
                    }
                    MLog.d("a", "SpeedTask " + speedStr);
                    Utils.sendMsg(replyHandler, speedStr.toString(), MSG.LOAD_SPEED);

                    // The current sample becomes the baseline for the next tick, one second later.
                    lastTotalRxBytes = total;
                    lastTimeStamp = now;
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // stop() runs on every exit, including an interrupt from cancelSpeedTask, so
                // running ends false and the handler reference is dropped.
                this.stop();
            }
        }
    }

    public static final class ScanConfigTask implements Runnable {
        public VodTaskManager owner;

        public ScanConfigTask(VodTaskManager owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            try {
                // A task whose owner has already been cleared does nothing.
                if (owner == null) {
                    return;
                }

                HostUtil hostUtil = HostUtil.Ins();
                OKHttpUtils okHttpUtils = OKHttpUtils.getIns();
                String rValStr = null;
                int reTryNum = 0;

                // Makes up to four requests. Before each retry HostUtil moves to its next data
                // host, and the loop stops at the first non-empty body. Trace: reTryNum goes 1, 2,
                // 3, 4, and the check reTryNum <= 3 fails after the fourth call.
                do {
                    if (reTryNum > 0) {
                        hostUtil.switchNextDataHost();
                    }
                    String url = String.format("%s/static/ug2ydw78/20267/update.json",
                            hostUtil.getCurDataHost());
                    rValStr = okHttpUtils.getUrlStr(url);
                    reTryNum++;
                } while ((TextUtils.isEmpty(rValStr)) && reTryNum <= 3);

                MLog.d("a", "ScanConfigTask rValStr=" + rValStr);
                if (TextUtils.isEmpty(rValStr)) {
                    return;
                }
                // The body must be a JSON array; an object or unparsable text makes Gson throw,
                // and the outer catch ends the task.
                JsonArray updateArr = JsonParser.parseString(rValStr).getAsJsonArray();
                if (updateArr == null) {
                    return;
                }
                String pkgName = AppMain.ctx().getPackageName();
                int curVersion = Utils.getVerCode(AppMain.ctx(), pkgName);
                int size = updateArr.size();
                for (int i = 0; i < size; i++) {
                    JsonObject updateObj = updateArr.get(i).getAsJsonObject();
                    String apkUrl = JsonHelper.getAsString(updateObj, "url");
                    String version = JsonHelper.getAsString(updateObj, "version");
                    String packageName = JsonHelper.getAsString(updateObj, "package_name");
                    // Entries with no url or no package name are skipped, and so are entries for
                    // any package other than this app's.
                    if (!TextUtils.isEmpty(apkUrl) &&
                            !TextUtils.isEmpty(packageName)) {
                        if (!packageName.equals(pkgName)) {
                            continue;
                        }
                        // The version is parsed as an int. A missing or non-numeric version
                        // throws, and the empty catch skips only that entry. Each matching entry
                        // newer than the installed version code triggers its own downloadUpdate
                        // call.
                        try {
                            int newVersion = Integer.valueOf(version);
                            if (newVersion > curVersion) {
                                UpdateApp updateApp = new UpdateApp();
                                // Package name and URL are trimmed here, but the match against
                                // pkgName used the untrimmed package name.
                                updateApp.setPackageName(packageName.trim());
                                updateApp.setUrl(apkUrl.trim());
                                updateApp.setVersion(newVersion);

                                owner.downloadUpdate(AppMain.ctx(), updateApp);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Clears owner on exit, so running this same instance again returns at the null
                // check.
                owner = null;
            }
        }
    }

    public static final class LoadCountryCodeTask implements Runnable {
        public String response = null;
        public String countryCode = null;
        public Handler replyHandler;

        public LoadCountryCodeTask(Handler replyHandler) {
            this.replyHandler = replyHandler;
        }

        @Override
        public final void run() {
            // A new OkHttpClient is built for each run, and the call runs synchronously on the
            // worker thread. The location field is reparsed as its own JSON object to read
            // country_code.
            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url("https://api.myip.la/en?json");
            Request request = builder.build();
            try {
                response = client.newCall(request).execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                String location = new JSONObject(response).getString("location");
                countryCode = new JSONObject(location).getString("country_code");
            } catch (JSONException | NullPointerException e) {
                // a failed request leaves response null: the reply goes out with no country
                e.printStackTrace();
            }
            // Posted after both steps, with countryCode still null when the request or the parsing
            // failed.
            Utils.sendMsg(replyHandler, countryCode, 40);
        }
    }

    public static final class LoadMovieDetailTask implements Runnable {
        public VodTaskManager owner;
        public VODMovie movie;
        public Handler replyHandler;
        public Context context;

        public LoadMovieDetailTask(VodTaskManager owner,
                                   Context context,
                                   VODMovie movie,
                                   Handler replyHandler) {
            this.owner = owner;
            this.movie = movie;
            this.replyHandler = replyHandler;
            this.context = context;
        }

        public final void clearReferences() {
            owner = null;
            movie = null;
            replyHandler = null;
            context = null;
        }

        @Override
        public final void run() {
            // The inner catch logs failures; the outer finally clears the references whether or
            // not a reply went out.
            try {
                try {
                    DBMgr dbMgr = DBMgr.Ins();
                    VODMovieDetail detail = dbMgr.
                            queryVodMovieDetailForMid(movie.getMid());
                    // Cache miss: builds a detail request for this movie id and calls up to four
                    // times while the result is empty.
                    if (detail == null) {
                        String methodName = "1-1-13";
                        REGCls regCls = owner.genCommonREGClsForMethod(methodName);
                        Params params = regCls.getParams();
                        params.setGet("detail");
                        params.setId(String.valueOf(movie.getMid()));

                        String methodStr = null;
                        int reTryNum = 0;
                        do {
                            methodStr = owner.getOthMethodVal(methodName, regCls);
                            reTryNum++;
                        } while ((TextUtils.isEmpty(methodStr)) && reTryNum <= 3);

                        VODMovieDetailParser parser = new VODMovieDetailParser();
                        // The parser builds the detail from the response; it is taken from the
                        // parser's field and that field is then nulled.
                        parser.parseDetail(context, movie, methodStr);

                        detail = parser.detail;
                        parser.detail = null;

                        // Favourite, history and play position stored in the other DB are copied
                        // onto the caller's movie object. This happens only on the server path; a
                        // cache hit leaves the movie untouched.
                        VODMovie oldMovie = dbMgr.queryVodMovieForOthDB(movie);
                        if (oldMovie != null) {
                            movie.setIsFav(oldMovie.getIsFav());
                            movie.setIsHistory(oldMovie.getIsHistory());
                            movie.setPlayPos(oldMovie.getPlayPos());
                        }
                    }

                    // The same reply shape is used on both paths, with the detail under the
                    // load_datas key.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(context.getString(R.string.load_datas), detail);

                    Utils.sendMsg(replyHandler, bundle, MSG.LOAD_MOVIE_DETAIL);
                    Thread.sleep(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                clearReferences();
            }
        }
    }

    /**
     * Discards cached details and URL data, fetches this movie's detail again and replies
     * LOAD_MOVIE_DETAIL with no payload, so the receiver gets only the message code.
     */
    public static final class RefreshMovieDetailTask implements Runnable {
        public VodTaskManager owner;
        public VODMovie movie;
        public Handler replyHandler;
        public Context context;

        public RefreshMovieDetailTask(VodTaskManager owner,
                                      Context context,
                                      VODMovie movie,
                                      Handler replyHandler) {
            this.owner = owner;
            this.movie = movie;
            this.replyHandler = replyHandler;
            this.context = context;
        }

        public final void clearReferences() {
            owner = null;
            movie = null;
            replyHandler = null;
            context = null;
        }

        @Override
        public final void run() {
            try {
                try {
                    DBMgr dbMgr = DBMgr.Ins();
                    // All three clears happen before the request, so if the request then fails the
                    // detail and URL caches stay empty.
                    dbMgr.clearVodMovieDetailCache();
                    dbMgr.clearVodMovieUrlsDatas();
                    dbMgr.clearVodMovieUrlsCache();
                    String methodName = "1-1-13";
                    REGCls regCls = owner.genCommonREGClsForMethod(methodName);
                    Params params = regCls.getParams();
                    params.setGet("detail");
                    params.setId(String.valueOf(movie.getMid()));

                    String methodStr = null;
                    int reTryNum = 0;
                    do {
                        methodStr = owner.getOthMethodVal(methodName, regCls);
                        reTryNum++;
                    } while ((TextUtils.isEmpty(methodStr)) && reTryNum <= 3);

                    VODMovieDetailParser parser = new VODMovieDetailParser();
                    parser.parseDetail(context, movie, methodStr);

                    // The parsed detail is not used by this task; it is dropped, and the reply
                    // carries none.
                    parser.detail = null;

                    VODMovie oldMovie = dbMgr.queryVodMovieForOthDB(movie);
                    if (oldMovie != null) {
                        movie.setIsFav(oldMovie.getIsFav());
                        movie.setIsHistory(oldMovie.getIsHistory());
                        movie.setPlayPos(oldMovie.getPlayPos());
                    }

                    Utils.sendMsg(replyHandler, MSG.LOAD_MOVIE_DETAIL);
                    Thread.sleep(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                clearReferences();
            }
        }
    }

    /**
     * Picks movies from the given movie's kind, from the DB or from the server, and replies
     * LOAD_MOVIES with them.
     */
    public static final class LoadRandomMoviesTask implements Runnable {
        public VodTaskManager owner;
        public VODMovie movie;
        public Handler replyHandler;
        public Context context;

        public LoadRandomMoviesTask(VodTaskManager owner, Context context, VODMovie movie,
                                    Handler replyHandler) {
            this.owner = owner;
            this.movie = movie;
            this.replyHandler = replyHandler;
            this.context = context;
        }

        public final void clearReferences() {
            owner = null;
            movie = null;
            replyHandler = null;
            context = null;
        }

        @Override
        public final void run() {
            try {
                DBMgr dbMgr = DBMgr.Ins();
                int pid = movie.getPid();
                int kid = movie.getKid();
                int total = dbMgr.queryVodMovieTotalInDB(pid, kid);
                Random random = new Random();
                ArrayList<VODMovie> movies = new ArrayList<>();
                // Non-hot kinds: with fewer than 15 stored movies, the 15 newest by mtime are
                // fetched from the server instead; otherwise 15 random draws are taken from the
                // stored list.
                if (kid != EXVAL.KIND_HOT_KID) {
                    int number = 15;
                    String methodStr = null;
                    int reTryNum = 0;
                    if (total < number) {
                        String methodName = "1-1-13";
                        REGCls regCls = owner.genCommonREGClsForMethod(methodName);
                        Params params = regCls.getParams();
                        params.setGet("list");
                        // A negative kid is sent as category 0.
                        params.setCategory(Math.max(kid, 0));
                        params.setNumber(number);
                        params.addOrderBy(new OrderbyItem("mtime", "desc"));
                        params.setPage(1);
                        do {
                            methodStr = owner.getOthMethodVal(methodName, regCls);
                            reTryNum++;
                        } while ((TextUtils.isEmpty(methodStr)) && reTryNum <= 3);
                        VODKind kind = new VODKind();
                        kind.setPid(pid);
                        kind.setKid(kid);
                        VODMovieParser parser = new VODMovieParser();
                        // The results are parsed into a kind built from the movie's pid and kid,
                        // with the parser's cache flag set to true.
                        parser.parseMovies(context, methodStr, kind, true);
                        movies.addAll(parser.movies);
                        parser.movies = null;
                    } else {
                        List<VODMovie> oldMovies = DBMgr.Ins().queryAllVodMoviesForKind(pid, kid);
                        // Draws are made with replacement and repeats are skipped, so the list
                        // holds at most 15 distinct movies by equals. For example, 15 draws with
                        // two repeats give 13.
                        for (int i = 0; i < number; i++) {
                            int idx = random.nextInt(oldMovies.size());
                            if (!movies.contains(oldMovies.get(idx))) {
                                movies.add(oldMovies.get(idx));
                            }
                        }
                    }
                } else {
                    List<VODMovie> oldMovies = DBMgr.Ins().queryAllVodMoviesForKind(pid, kid);
                    // Hot kind: never fetched from the server. With fewer than 10 stored movies
                    // the reply carries an empty list; otherwise it carries at most 10 distinct
                    // random picks.
                    if (oldMovies.size() >= 10) {
                        for (int i = 0; i < 10; i++) {
                            int idx = random.nextInt(oldMovies.size());
                            if (!movies.contains(oldMovies.get(idx))) {
                                movies.add(oldMovies.get(idx));
                            }
                        }
                    }
                }
                // Sent on every path that does not throw, possibly with an empty list.
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(context.getString(R.string.load_datas), movies);
                Utils.sendMsg(replyHandler, bundle, MSG.LOAD_MOVIES);
                if (kid != EXVAL.KIND_HOT_KID) {
                    Thread.sleep(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clearReferences();
            }
        }
    }

    /**
     * Pages through favourites or play history, one UI page per run. It replies LOAD_MOVIES with
     * the page plus kind and page labels, or LOAD_MOVIES_INFO with a boundary tip.
     */
    public static final class LoadFavHistoryTask implements Runnable {
        public VodTaskManager owner;
        public Handler replyHandler;
        public VODKind kind;
        /**
         * prevPage picks the direction, and firstLoad true keeps the stored page index. The
         * constructor sets firstLoad true and prevPage false, so stepping pages needs a caller to
         * change these public fields.
         */
        public boolean prevPage;
        public boolean firstLoad;
        public Context context;

        public LoadFavHistoryTask(VodTaskManager owner, Context context, VODKind kind, Handler replyHandler) {
            this.owner = owner;
            this.replyHandler = replyHandler;
            this.kind = kind;
            this.prevPage = false;
            this.firstLoad = true;
            this.context = context;
        }

        public final void clearReferences() {
            kind = null;
            owner = null;
            replyHandler = null;
            context = null;
        }

        @Override
        public final void run() {
            try {
                if (owner == null) {
                    return;
                }
                DBMgr dbMgr = DBMgr.Ins();
                Resources resources = context.getResources();
                int total = 0;
                int number = EXVAL.MAIN_MOVIE_PAGE_NUM;
                int uiPageIndex = 0;
                // The kind counts as favourites only when its name equals the fav_jl string; any
                // other name reads history.
                boolean isFav = kind.getName().equals(context.getString(R.string.fav_jl));
                total = isFav ? dbMgr.queryFavMovieNum() : dbMgr.queryHistoryMovieNum();
                // The page count is the ceiling of total over page size: total 25 with page size
                // 10 gives 2, plus 1 for the remainder, so 3 pages; total 0 gives 0.
                int uiPageTotalNum = total / number;
                if (total % number != 0) {
                    uiPageTotalNum++;
                }
                // Both counts are written to the kind only when the total changed; otherwise the
                // stored page count is kept.
                if (kind.getTotalMovieNum() != total) {
                    kind.setTotalMovieNum(total);
                    kind.setUiPageTotalNum(uiPageTotalNum);
                }
                uiPageIndex = kind.getUiPageIndex();
                if (total > 0) {
                    // A load that is not the first steps one page in the chosen direction before
                    // the bounds are checked.
                    if (!firstLoad) {
                        if (prevPage) {
                            uiPageIndex--;
                        } else {
                            uiPageIndex++;
                        }
                        // Stepping below page 0 while going back posts the first-page tip 200 ms
                        // later, placed top-right using the dimen offsets and text size. The task
                        // returns without storing a new index.
                        if (uiPageIndex < 0) {
                            if (prevPage) {
                                MLog.e("a", "first page, needn't load data again");
                                Bundle bundle = new Bundle();
                                bundle.putString(context.getString(R.string.info_key),
                                        context.getString(R.string.first_page_tips));
                                int toastSize = (int) resources.getDimension(R.dimen.main_movie_page_tips_textsize);
                                int xoffset = (int) resources.getDimension(R.dimen.main_movie_first_page_tips_xoffset);
                                int yoffset = (int) resources.getDimension(R.dimen.main_movie_first_page_tips_yoffset);
                                int[] params = {Gravity.TOP | Gravity.RIGHT,
                                        xoffset,
                                        yoffset,
                                        toastSize};
                                bundle.putIntArray(context.getString(R.string.toast_params_key), params);
                                Utils.sendMsg(replyHandler, bundle, MSG.LOAD_MOVIES_INFO, 200L);
                                return;
                            }
                        }
                        // Stepping past the last page while going forward posts the last-page tip
                        // at bottom-right and returns in the same way.
                        if (uiPageIndex >= uiPageTotalNum) {
                            if (!prevPage) {
                                MLog.e("a", "last page, needn't load data again");
                                Bundle bundle = new Bundle();
                                bundle.putString(context.getString(R.string.info_key),
                                        context.getString(R.string.last_page_tips));
                                int toastSize = (int) resources.getDimension(R.dimen.main_movie_page_tips_textsize);
                                int xoffset = (int) resources.getDimension(R.dimen.main_movie_last_page_tips_xoffset);
                                int yoffset = (int) resources.getDimension(R.dimen.main_movie_last_page_tips_yoffset);
                                int[] params = {Gravity.RIGHT | Gravity.BOTTOM,
                                        xoffset,
                                        yoffset,
                                        toastSize};
                                bundle.putIntArray(context.getString(R.string.toast_params_key), params);
                                Utils.sendMsg(replyHandler, bundle, MSG.LOAD_MOVIES_INFO, 200L);
                                return;
                            }
                        }
                    }
                    // Clamps the index into 0 to pages minus 1: with 3 pages an index of 5 becomes
                    // 2 and -1 becomes 0. This covers first loads and steps whose direction does
                    // not match the bound they crossed.
                    uiPageIndex = uiPageIndex < 0 ? 0 : uiPageIndex >= uiPageTotalNum ? uiPageTotalNum - 1 : uiPageIndex;
                } else {
                    // With no entries the page index resets to 0.
                    uiPageIndex = 0;
                }
                kind.setUiPageIndex(uiPageIndex);
                // The DB page queries take only the page index.
                ArrayList<VODMovie> movies = (ArrayList<VODMovie>) (isFav ? DBMgr.Ins().queryFavVodMovies(uiPageIndex) :
                        dbMgr.queryHistoryVodMovies(uiPageIndex));

                Bundle bundle = new Bundle();
                // A null result is replaced by an empty list, so the receiver always finds the
                // key.
                bundle.putParcelableArrayList(context.getString(R.string.load_datas),
                        movies == null ? new ArrayList<VODMovie>() : movies);
                String kindInfo = context.getString(R.string.fav_history_kind_fmt, kind.getName(), total);
                // Shows a 1-based page number, or 0 of 0 when nothing is stored.
                String pageInfo = context.getString(R.string.main_page_fmt,
                        uiPageTotalNum == 0 ? 0 : kind.getUiPageIndex() + 1,
                        uiPageTotalNum);
                bundle.putString(context.getString(R.string.kind_info_key), kindInfo);
                bundle.putString(context.getString(R.string.page_info_key), pageInfo);
                Utils.sendMsg(replyHandler, bundle, MSG.LOAD_MOVIES);
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clearReferences();
            }
        }
    }

    /**
     * Rebuilds kind data from the server, fetches the tags, and replies LOAD_PKINDS with the
     * top-level kinds read back from DBMgr.
     */
    public static final class ScanMediaKindsForServerTask implements Runnable {
        public VodTaskManager owner;
        public Handler replyHandler;
        public Context context;

        public ScanMediaKindsForServerTask(VodTaskManager owner, Context context,
                                           Handler replyHandler) {
            this.owner = owner;
            this.replyHandler = replyHandler;
            this.context = context;
        }

        public final void clearReferences() {
            replyHandler = null;
            owner = null;
            context = null;
        }

        @Override
        public final void run() {
            try {
                if (owner == null) {
                    return;
                }
                DBMgr dbMgr = DBMgr.Ins();
                // Kind tables are cleared on every run; movie data is cleared only when the last
                // recorded update is more than 12 hours old.
                dbMgr.clearVodKindDatas();
                dbMgr.clearVodKindCache();

                SPUtils spUtils = SPUtils.getInstance("");
                // The time is kept in seconds under vod_update_time, and a missing value reads as
                // 0, so the first run always clears. Example: stored 1,000,000 and now 1,050,000
                // gives 50,000 > 43,200, so movies are cleared and the new time is stored; now
                // 1,030,000 gives 30,000, so they are kept.
                Long lastUpdateTs = spUtils.getLong("vod_update_time", 0l);
                Long currentTs = System.currentTimeMillis() / 1000l;
                boolean update = currentTs - lastUpdateTs > 3600 * 12 ? true : false;
                if (update) {
                    dbMgr.clearVodMovieDatas();
                    dbMgr.clearVodMovieCache();
                    spUtils.put("vod_update_time", currentTs);
                }

                // Requests the categories in ascending sort order, calling up to four times while
                // the reply is empty.
                String kindsMethodName = "1-1-13";
                REGCls regCls = owner.genCommonREGClsForMethod(kindsMethodName);
                Params params = regCls.getParams();
                params.setGet("category");
                params.setOrder("sort:asc");

                String rVal = null;
                int reTryNum = 0;
                do {
                    rVal = owner.getOthMethodVal(kindsMethodName, regCls);
                    reTryNum++;
                } while ((TextUtils.isEmpty(rVal)) && reTryNum <= 3);
                MLog.d("a", String.format("ScanMediaKindsForServerTask rVal=%s", rVal));
                VODKindParser parser = new VODKindParser();
                // The reply list is read from DBMgr for the top-level pid, not taken from the
                // parser.
                parser.parseKinds(context, rVal);
                ArrayList<VODKind> kinds = DBMgr.Ins().queryVodKindsForPid(EXVAL.TOP_LEVEL_KIND_PID);

                String methodName = "1-1-13";
                regCls = owner.genCommonREGClsForMethod(methodName);
                params = regCls.getParams();
                // A second request, for tags, follows the same retry rule and is imported by
                // VodKindParser with argument 1. It runs after the kinds list for the reply was
                // read.
                params.setGet("tag");
                params.setOrder("sort:asc");
                String filterStr = null;
                reTryNum = 0;
                do {
                    filterStr = owner.getOthMethodVal(methodName, regCls);
                    reTryNum++;
                } while ((TextUtils.isEmpty(filterStr)) && reTryNum <= 3);
                MLog.d("a", "ScanMediaKindsForServerTask filter " + filterStr);
                VodKindParser tagParser = new VodKindParser(1);
                tagParser.importVodKinds(context, filterStr);

                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(context.getString(R.string.load_datas), kinds);
                Utils.sendMsg(replyHandler, bundle, MSG.LOAD_PKINDS);

                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clearReferences();
            }
        }
    }

    /**
     * Makes sure the kind row exists, then replies LOAD_MOVIES with the movies stored for it. When
     * fewer than minCount are stored, it fetches page 1 from the server instead.
     */
    public static final class InitKindMoviesTask implements Runnable {
        public VodTaskManager owner;
        public VODKind kind;
        public Handler replyHandler;
        public Context context;
        public int minCount;

        public InitKindMoviesTask(VodTaskManager owner, VODKind kind, Context context,
                                  Handler replyHandler, int minCount) {
            this.owner = owner;
            this.kind = kind;
            this.replyHandler = replyHandler;
            this.context = context;
            this.minCount = minCount;
        }

        public final void clearReferences() {
            replyHandler = null;
            kind = null;
            owner = null;
            context = null;
        }

        @Override
        public final void run() {
            try {
                if (owner == null) {
                    return;
                }
                long start = System.currentTimeMillis();

                DBMgr dbMgr = DBMgr.Ins();
                int pid = kind.getPid();
                int kid = kind.getKid();
                // Upsert: insert when absent, update only when the name differs; a kind with the
                // same name and other changes is not written.
                VODKind oldKind = dbMgr.queryVodKind(pid, kid);
                if (oldKind == null) {
                    dbMgr.insertVodKind(kind);
                } else {
                    if (!oldKind.getName().equals(kind.getName())) {
                        dbMgr.updateVodKind(kind);
                    }
                }

                ArrayList<VODMovie> movies = new ArrayList<>();
                // Top-level kinds are queried by kid alone, others by pid and kid.
                if (pid == EXVAL.TOP_LEVEL_KIND_PID) {
                    movies = (ArrayList<VODMovie>) dbMgr.queryAllVodMoviesForKind(kid);
                } else {
                    movies = (ArrayList<VODMovie>) dbMgr.queryAllVodMoviesForKind(pid, kid);
                }
                boolean isHot = kid == EXVAL.KIND_HOT_KID ? true : false;
                // Refetch: a hot kind asks for the most-hit movies of its parent category, others
                // for the newest by ctime in their own category, minCount of them either way.
                if (movies.size() < minCount) {
                    String methodName = "1-1-13";
                    REGCls regCls = owner.genCommonREGClsForMethod(methodName);
                    Params params = regCls.getParams();
                    params.setGet("list");
                    if (kid == EXVAL.KIND_HOT_KID) {
                        params.addOrderBy(new OrderbyItem("hit", "desc"));
                        params.setCategory(pid);
                    } else {
                        params.setCategory(kid);
                        params.addOrderBy(new OrderbyItem("ctime", "desc"));
                    }
                    params.setPage(1);
                    params.setNumber(minCount);

                    // Stored movies for the kind are deleted before the request, so a failed
                    // request leaves the kind empty in the DB and the reply carries whatever the
                    // parser produced.
                    dbMgr.delVodMoviesForKinds(pid, kid);

                    String methodStr = null;
                    int reTryNum = 0;
                    do {
                        methodStr = owner.getOthMethodVal(methodName, regCls);
                        reTryNum++;
                    } while ((TextUtils.isEmpty(methodStr)) && reTryNum <= 3);
                    VODMovieParser parser = new VODMovieParser();
                    parser.parseMovieList(context, methodStr, isHot);
                    movies = parser.movies;
                    parser.movies = null;
                }

                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(context.getString(R.string.load_datas), movies);
                Utils.sendMsg(replyHandler, bundle, MSG.LOAD_MOVIES);

                long end = System.currentTimeMillis();
                MLog.d("a", String.format("InitCkindMoviesTask cost %d ms", end - start));

                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clearReferences();
            }
        }
    }

    /**
     * Runs one server query for page 1 of a kind or a search term and replies LOAD_MOVIES, without
     * reading or writing DBMgr.
     */
    public static final class PreviewKindMoviesTask implements Runnable {
        public VodTaskManager owner;
        public VODKind kind;
        public Handler replyHandler;
        public Context context;
        public int inputType;

        public PreviewKindMoviesTask(VodTaskManager owner, VODKind kind, Context context,
                                     Handler replyHandler, int inputType) {
            this.owner = owner;
            this.kind = kind;
            this.replyHandler = replyHandler;
            this.context = context;
            this.inputType = inputType;
        }

        public final void clearReferences() {
            replyHandler = null;
            kind = null;
            owner = null;
            context = null;
        }

        @Override
        public final void run() {
            try {
                if (owner == null) {
                    return;
                }
                long start = System.currentTimeMillis();

                int kid = kind.getKid();
                // Hot search is recognised by the kind name equalling the hot_search string, not
                // by an id.
                boolean isHot = kind.getName().equals(context.getString(R.string.hot_search)) ? true : false;

                String methodName = "1-1-13";
                REGCls regCls = owner.genCommonREGClsForMethod(methodName);
                Params params = regCls.getParams();
                params.setGet("list");
                // Search: hot search asks for the 10 newest by ctime with no category. Otherwise
                // pinyin, zhuyin or cangjie input uses a letter prefix match ('X%') and text input
                // a title contains match ('%X%'), each up to 120. Any other input type adds no
                // condition and no count.
                if (kid == EXVAL.SEARCH_PID_KID) {
                    if (isHot) {
                        params.setNumber(10);
                        params.addOrderBy(new OrderbyItem("ctime", "desc"));
                    } else {
                        if (inputType == EXVAL.TYPE_INPUT_PINYIN || inputType == EXVAL.TYPE_INPUT_ZHUYIN || inputType == EXVAL.TYPE_INPUT_CANGJIE) {
                            String letter = kind.getName();
                            params.addCondition(new ConditionsItem("letter", "like", letter + "%"));
                            params.setNumber(120);
                        } else if (inputType == EXVAL.TYPE_INPUT_TEXT) {
                            String keyWord = kind.getName();
                            params.addCondition(new ConditionsItem("title", "like", "%" + keyWord + "%"));
                            params.setNumber(120);
                        }
                    }
                } else if (kid == EXVAL.KIND_HOT_KID) {
                    // Hot kind: most-hit movies in the parent category, as many as the kind's hot
                    // number. Other kinds set only the category, with no count or order.
                    params.addOrderBy(new OrderbyItem("hit", "desc"));
                    params.setCategory(kind.getPid());
                    params.setNumber(kind.getHotNum());
                } else {
                    params.setCategory(kid);
                }
                params.setPage(1);

                String methodStr = null;
                int reTryNum = 0;
                do {
                    methodStr = owner.getOthMethodVal(methodName, regCls);
                    reTryNum++;
                } while ((TextUtils.isEmpty(methodStr)) && reTryNum <= 3);
                VODMovieParser parser = new VODMovieParser();
                // The parse flag is always false here, even for hot kinds; the reply list is taken
                // from parser.movies.
                parser.parseMovieList(context, methodStr, false);
                ArrayList<VODMovie> movies = parser.movies;
                parser.movies = null;

                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(context.getString(R.string.load_datas), movies);
                Utils.sendMsg(replyHandler, bundle, MSG.LOAD_MOVIES);

                long end = System.currentTimeMillis();
                MLog.d("a", String.format("InitCkindMoviesTask cost %d ms", end - start));
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clearReferences();
            }
        }
    }

    public static final class InitKindFilteredMoviesTask implements Runnable {
        public VodTaskManager owner;
        public VODKind kind;
        public Handler replyHandler;
        public int replyWhat;
        public String filter;
        public Context context;

        public InitKindFilteredMoviesTask(VodTaskManager owner, VODKind kind, Context context,
                                          Handler replyHandler, String filter) {
            this.owner = owner;
            this.kind = kind;
            this.replyHandler = replyHandler;
            // The reply code is fixed at LOAD_MOVIES and passed on to scanMovies.
            this.replyWhat = MSG.LOAD_MOVIES;
            this.filter = filter;
            this.context = context;
        }

        public final void clearReferences() {
            replyHandler = null;
            kind = null;
            owner = null;
            context = null;
        }

        @Override
        public final void run() {
            try {
                if (owner == null) {
                    return;
                }
                long start = System.currentTimeMillis();

                DBMgr dbMgr = DBMgr.Ins();
                int pid = kind.getPid();
                int kid = kind.getKid();
                VODKind oldKind = dbMgr.queryVodKind(pid, kid);
                boolean isHot = kind.getName().equals(context.getString(R.string.hot_search)) ? true : false;
                // oldKind becomes the passed kind when the row was inserted or renamed, and
                // otherwise stays the stored row; the parser files movies under it.
                if (oldKind == null) {
                    dbMgr.insertVodKind(kind);
                    oldKind = kind;
                } else {
                    if (!oldKind.getName().equals(kind.getName())) {
                        dbMgr.updateVodKind(kind);
                        oldKind = kind;
                    }
                }
                String methodName = "1-1-13";
                REGCls regCls = owner.genCommonREGClsForMethod(methodName);
                Params params = regCls.getParams();
                params.setGet("list");
                // Search here matches the letter anywhere ('%X%'), unlike the preview's prefix
                // match; hot search adds no condition and no category.
                if (kid == EXVAL.SEARCH_PID_KID) {
                    if (!isHot) {
                        String prefix = kind.getName();
                        params.addCondition(new ConditionsItem("letter", "like", "%" + prefix + "%"));
                    }
                } else if (kind.getPid() == EXVAL.FILTER_PID) {
                    // Filter kinds: filter must be a numeric category id. The name is split on
                    // '|', and parts 1, 2 and 3 give area, language and year, while part 0 is
                    // unused. For example, "k|a|l|y" adds area a, language l and year y, and a
                    // part equal to the all string adds nothing. A non-numeric filter or fewer
                    // than four parts throws, and the task ends with no reply.
                    String allStr = context.getString(R.string.all);
                    int areaFilterStrIndex = 1;
                    int languageFilterStrIndex = 2;
                    int yearFilterStrIndex = 3;

                    params.setCategory(Integer.parseInt(filter));

                    String kindStrsStr = kind.getName();
                    String[] kindStrs = kindStrsStr.split("[|]");
                    String areaStr = kindStrs[areaFilterStrIndex];
                    String languageStr = kindStrs[languageFilterStrIndex];
                    String yearStr = kindStrs[yearFilterStrIndex];

                    if (!areaStr.equals(allStr)) {
                        params.addCondition(new ConditionsItem("area", "in", areaStr));
                    }
                    if (!languageStr.equals(allStr)) {
                        params.addCondition(new ConditionsItem("language", "in", languageStr));
                    }
                    if (!yearStr.equals(allStr)) {
                        params.addCondition(new ConditionsItem("year", "in", yearStr));
                    }
                } else if (kid == EXVAL.KIND_HOT_KID) {
                    params.addOrderBy(new OrderbyItem("hit", "desc"));
                    params.setCategory(kind.getPid());
                    params.setNumber(kind.getHotNum());
                } else {
                    params.setCategory(kid);
                }
                params.setPage(1);
                // Non-hot kinds ask for the cache batch size, the search size or the general one;
                // hot kinds keep hotNum.
                if (kid != EXVAL.KIND_HOT_KID) {
                    int number = kid == EXVAL.SEARCH_PID_KID ? EXVAL.SEARCH_CACHE_MOVIE_TOTAL_NUM : EXVAL.CACHE_MOVIE_TOTAL_NUM;
                    params.setNumber(number);
                }

                String methodStr = null;
                int reTryNum = 0;
                do {
                    methodStr = owner.getOthMethodVal(methodName, regCls);
                    reTryNum++;
                } while ((TextUtils.isEmpty(methodStr)) && reTryNum <= 3);

                // The delete runs only after the request returns, so the old rows stay until a
                // response, possibly empty, is in hand.
                dbMgr.delVodMoviesForKinds(pid, kid);

                VODMovieParser parser = new VODMovieParser();
                // Parsed with the cache flag true into oldKind. The movie list is dropped because
                // the page is shown through ScanMoviesTask.
                parser.parseMovies(context, methodStr, oldKind, true);
                parser.movies = null;

                // firstPage false and allowFetch false: ScanMoviesTask steps one UI page forward
                // from the stored index and starts a server fetch if that page is empty in the DB.
                // The call runs on this worker, and scanMovies cancels any earlier scan first.
                owner.scanMovies(kind, context, false, false, replyHandler, replyWhat, filter);

                long end = System.currentTimeMillis();
                MLog.d("a", String.format("InitCkindMoviesTask cost %d ms", end - start));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clearReferences();
            }
        }
    }

    public static final class ScanMoviesForServerTask implements Runnable {
        public VodTaskManager owner;
        public VODKind kind;
        /**
         * true steps back one cache page. It receives ScanMoviesTask's firstPage flag, which means
         * the same direction.
         */
        public boolean prevPage;
        public int replyWhat;
        public Handler replyHandler;
        public String filter;
        public Context context;

        public ScanMoviesForServerTask(VodTaskManager owner, VODKind kind, Context context,
                                       boolean prevPage, Handler replyHandler, int replyWhat, String filter) {
            this.owner = owner;
            this.kind = kind;
            this.prevPage = prevPage;
            this.replyWhat = replyWhat;
            this.replyHandler = replyHandler;
            this.filter = filter;
            this.context = context;
        }

        public final void clearReferences() {
            replyHandler = null;
            kind = null;
            owner = null;
            context = null;
        }

        @Override
        public final void run() {
            try {
                long start = System.currentTimeMillis();
                DBMgr dbMgr = DBMgr.Ins();
                int kid = kind.getKid();
                VODMovieParser parser = new VODMovieParser();
                // the retry budget is shared by all pages fetched in this task
                int reTryNum = 0;
                VODKind oldKind = null;
                // Each pass reads the kind again, clamps a negative cache index to 0 and steps it
                // one page. A page is fetched only while the index does not exceed the cache page
                // total: at index 2 of 3 going forward page 3 is fetched, and from 3 the step to 4
                // ends the loop.
                do {
                    oldKind = dbMgr.queryVodKind(kind.getPid(), kid);
                    int pageIndex = oldKind.getCachePageIndex();
                    int pageMod = oldKind.getCachePageMod();
                    pageIndex = pageIndex <= 0 ? 0 : pageIndex;
                    if (prevPage) {
                        pageIndex -= 1;
                    } else {
                        pageIndex += 1;
                    }
                    if (pageIndex <= oldKind.getCachePageTotalNum()) {
                        int number = kid == EXVAL.SEARCH_PID_KID ? EXVAL.SEARCH_CACHE_MOVIE_TOTAL_NUM : EXVAL.CACHE_MOVIE_TOTAL_NUM;
                        String content = null;
                        String methodName = "1-1-13";
                        REGCls regCls = owner.genCommonREGClsForMethod(methodName);
                        Params params = regCls.getParams();
                        params.setGet("list");
                        if (kid == EXVAL.SEARCH_PID_KID) {
                            if (!oldKind.getName().equals(context.getString(R.string.hot_search))) {
                                String prefix = kind.getName();
                                params.addCondition(new ConditionsItem("letter", "like", "%" + prefix + "%"));
                            }
                        } else if (kind.getPid() == EXVAL.FILTER_PID) {
                            String allStr = context.getString(R.string.all);
                            int areaFilterStrIndex = 1;
                            int languageFilterStrIndex = 2;
                            int yearFilterStrIndex = 3;

                            params.setCategory(Integer.parseInt(filter));

                            String kindStrsStr = kind.getName();
                            String[] kindStrs = kindStrsStr.split("[|]");
                            String areaStr = kindStrs[areaFilterStrIndex];
                            String languageStr = kindStrs[languageFilterStrIndex];
                            String yearStr = kindStrs[yearFilterStrIndex];

                            if (!areaStr.equals(allStr)) {
                                params.addCondition(new ConditionsItem("area", "in", areaStr));
                            }
                            if (!languageStr.equals(allStr)) {
                                params.addCondition(new ConditionsItem("language", "in", languageStr));
                            }
                            if (!yearStr.equals(allStr)) {
                                params.addCondition(new ConditionsItem("year", "in", yearStr));
                            }
                        } else {
                            params.setCategory(oldKind.getKid());
                        }
                        params.setPage(pageIndex);
                        params.setNumber(number);

                        // Because the counter is not reset, once it passes 3 each later page gets
                        // a single call. For example, if page one needed all four calls, page two
                        // gets one.
                        do {
                            content = owner.getOthMethodVal(methodName, regCls);
                            reTryNum++;
                        } while ((TextUtils.isEmpty(content)) && reTryNum <= 3);

                        // Parsed with the cache flag false. parser.pageCached decides whether
                        // another pass runs; the new cache index is set only on the in-memory
                        // kind.
                        parser.parseMovies(context, content, oldKind, false);
                        oldKind.setCachePageIndex(pageIndex);
                    } else {
                        // nothing left to fetch in this direction
                        parser.pageCached = false;
                    }
                } while (parser.pageCached);
                // The parser's list is dropped; this task replies through ScanMoviesTask, not
                // directly.
                parser.movies = null;

                // Reads the kind again after the loop. Comparing UI indexes detects a page move
                // made by another task in the meantime, and the follow-up scan is skipped in that
                // case.
                VODKind newKind = dbMgr.queryVodKind(kind.getPid(), kid);
                MLog.d("a", String.format("uiPageIndex=%d new uiPageIndex=%d",
                        oldKind.getUiPageIndex(), newKind.getUiPageIndex()));
                // Writes the last-read kind, with its new cache page index, back to the DB.
                dbMgr.updateVodKind(oldKind);
                if (newKind.getUiPageIndex() == oldKind.getUiPageIndex()) {
                    // allowFetch true, so if the page is still empty ScanMoviesTask won't start
                    // another server fetch and the two tasks can't bounce indefinitely.
                    owner.scanMovies(kind, context, prevPage, true, replyHandler, replyWhat, filter);
                }

                long end = System.currentTimeMillis();
                MLog.d("a", String.format("ScanMoviesForServerTask cost %d ms", end - start));
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clearReferences();
            }
        }
    }

    /**
     * Moves the UI page one step using the stored kind state. It replies with that page from the
     * DB plus labels, posts a boundary tip, or hands off to a server fetch when the page is empty.
     */
    public static final class ScanMoviesTask implements Runnable {
        public VodTaskManager owner;
        public VODKind kind;
        /**
         * true steps back one UI page, false steps forward.
         */
        public boolean firstPage;
        /**
         * When false, an empty page starts a server fetch; when true, an empty page other than
         * page 0 ends with no reply.
         */
        public boolean allowFetch;
        public Handler replyHandler;
        public int replyWhat;
        public String filter;
        public Context context;

        public ScanMoviesTask(VodTaskManager owner, VODKind kind, Context context,
                              boolean firstPage, boolean allowFetch, Handler replyHandler,
                              int replyWhat, String filter) {
            this.owner = owner;
            this.kind = kind;
            this.firstPage = firstPage;
            this.allowFetch = allowFetch;
            this.replyHandler = replyHandler;
            this.replyWhat = replyWhat;
            this.filter = filter;
            this.context = context;
        }

        public final void clearReferences() {
            replyHandler = null;
            kind = null;
            owner = null;
            context = null;
        }

        @Override
        public final void run() {
            try {
                if (owner == null) {
                    return;
                }
                // Removes pending tips first, so a delayed boundary tip from an earlier run can't
                // appear over the new page.
                Utils.removeMsg(replyHandler, MSG.LOAD_MOVIES_INFO);
                DBMgr dbMgr = DBMgr.Ins();
                long start = System.currentTimeMillis();

                int pid = kind.getPid();
                int kid = kind.getKid();
                VODKind oldKind = dbMgr.queryVodKind(pid, kid);
                int total = oldKind.getTotalMovieNum();
                int uiTotalPageNum = oldKind.getUiPageTotalNum();
                int uiPageIndex = oldKind.getUiPageIndex();
                Resources resources = context.getResources();
                // The bounds are checked only when total > 0: at page 0 going back the first-page
                // tip is posted, and at the last index going forward the last-page tip. For
                // example, with 5 pages, index 4 going forward gives 4 + 1 == 5 and the tip. Both
                // tips post after 200 ms and return without changing the index.
                if (total > 0) {
                    if (uiPageIndex == 0 && firstPage) {
                        MLog.e("a", "first page, needn't load data again");
                        Bundle bundle = new Bundle();
                        bundle.putString(context.getString(R.string.info_key), context.getString(R.string.first_page_tips));
                        int toastSize = (int) resources.getDimension(R.dimen.main_movie_page_tips_textsize);
                        int xoffset = (int) resources.getDimension(R.dimen.main_movie_first_page_tips_xoffset);
                        int yoffset = (int) resources.getDimension(R.dimen.main_movie_first_page_tips_yoffset);
                        int[] params = {Gravity.TOP | Gravity.RIGHT,
                                xoffset,
                                yoffset,
                                toastSize};
                        bundle.putIntArray(context.getString(R.string.toast_params_key), params);
                        Utils.sendMsg(replyHandler, bundle, MSG.LOAD_MOVIES_INFO, 200L);
                        return;
                    }
                    if (uiPageIndex + 1 == uiTotalPageNum && !firstPage) {
                        MLog.e("a", "last page, needn't load data again");
                        Bundle bundle = new Bundle();
                        bundle.putString(context.getString(R.string.info_key), context.getString(R.string.last_page_tips));
                        int toastSize = (int) resources.getDimension(R.dimen.main_movie_page_tips_textsize);
                        int xoffset = (int) resources.getDimension(R.dimen.main_movie_last_page_tips_xoffset);
                        int yoffset = (int) resources.getDimension(R.dimen.main_movie_last_page_tips_yoffset);
                        int[] params = {Gravity.RIGHT | Gravity.BOTTOM,
                                xoffset,
                                yoffset,
                                toastSize};
                        bundle.putIntArray(context.getString(R.string.toast_params_key), params);
                        Utils.sendMsg(replyHandler, bundle, MSG.LOAD_MOVIES_INFO, 200L);
                        return;
                    }
                }
                // With total 0 the step is unchecked, so index 0 stepping back becomes -1 and that
                // page is queried.
                uiPageIndex += firstPage ? -1 : 1;
                MLog.d("a", String.format("uiPageIndex=%d", uiPageIndex));
                ArrayList<VODMovie> movies = (ArrayList<VODMovie>) dbMgr.queryVodMoviesForKind(pid, kid, uiPageIndex);
                int moviesNum = movies == null ? 0 : movies.size();
                // Empty page and no fetching yet: any running server fetch is cancelled and a new
                // one starts in the same direction, which later calls scanMovies with allowFetch
                // true. The UI index is not stored on this path.
                if (moviesNum == 0 && !allowFetch) {
                    owner.cancelServerMovies();
                    owner.serverMoviesFuture = owner.submitTask(new ScanMoviesForServerTask(owner, kind, context,
                            firstPage, replyHandler, replyWhat, filter));
                } else if (moviesNum > 0 || uiPageIndex == 0) {
                    // Reached when the page has movies, or when it is page 0 even though empty, so
                    // an empty kind still gets labels showing 0 pages. The index is stored on the
                    // caller's kind and in the DB row.
                    kind.setUiPageIndex(uiPageIndex);
                    oldKind.setUiPageIndex(uiPageIndex);
                    dbMgr.updateVodKind(oldKind);
                    total = oldKind.getTotalMovieNum();

                    // The parent kind is looked up by pid; its name is used only in the general
                    // label.
                    VODKind rootKind = dbMgr.queryVodKind(oldKind.getPid());
                    String kindStr = "";
                    // Labels depend on the kind: search (a hot count label, or a term label that
                    // uses filter when it is non-empty), the -4 kid filter label, or otherwise
                    // parent name, kind name and count. The page label is 1-based, or 0 when the
                    // total is 0.
                    if (kid == EXVAL.SEARCH_PID_KID) {
                        if (kind.getName().equals(context.getString(R.string.hot_search))) {
                            kindStr = context.getString(R.string.hot_search_fmt, total);
                        } else {
                            kindStr = context.getString(R.string.search_kind_fmt,
                                    TextUtils.isEmpty(filter) ? kind.getName() : filter, total);
                        }
                        String pageStr = context.getString(R.string.main_page_fmt,
                                total > 0 ? oldKind.getUiPageIndex() + 1 : 0, oldKind.getUiPageTotalNum());

                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList(context.getString(R.string.load_datas), movies);
                        bundle.putString(context.getString(R.string.page_info_key), pageStr);
                        bundle.putString(context.getString(R.string.kind_info_key), kindStr);

                        Utils.sendMsg(replyHandler, bundle, MSG.LOAD_MOVIES);
                    } else if (kid == -4) {
                        String allStr = context.getString(R.string.all);

                        StringBuilder showStringBuilder = new StringBuilder();
                        String kindStrsStr = kind.getName();
                        String[] kindStrs = kindStrsStr.split("[|]");
                        // Joins the name parts that are not the all string with '|': parts T, all,
                        // L, all give "T|L|", and the trailing '|' is removed to give "T|L". When
                        // every part is all, the label shows the all string.
                        for (String tmp : kindStrs) {
                            if (tmp.equals(allStr)) {
                                continue;
                            }
                            showStringBuilder.append(tmp).append("|");
                        }
                        if (showStringBuilder.length() == 0) {
                            showStringBuilder.append(context.getString(R.string.all));
                        } else {
                            int index = showStringBuilder.lastIndexOf("|");
                            if (index > 0) {
                                showStringBuilder.deleteCharAt(index);
                            }
                        }
                        kindStr = context.getString(R.string.filter_kind_fmt, showStringBuilder, total);
                        String pageStr = context.getString(R.string.main_page_fmt, total > 0 ? oldKind.getUiPageIndex() + 1 : 0,
                                oldKind.getUiPageTotalNum());

                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList(context.getString(R.string.load_datas), movies);
                        bundle.putString(context.getString(R.string.page_info_key), pageStr);
                        bundle.putString(context.getString(R.string.kind_info_key), kindStr);

                        Utils.sendMsg(replyHandler, bundle, MSG.LOAD_MOVIES);
                    } else {
                        kindStr = context.getString(R.string.main_kind_fmt, rootKind.getName(),
                                oldKind.getName(), total);
                        String pageStr = context.getString(R.string.main_page_fmt, total > 0 ? oldKind.getUiPageIndex() + 1 : 0,
                                oldKind.getUiPageTotalNum());

                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList(context.getString(R.string.load_datas), movies);
                        bundle.putString(context.getString(R.string.page_info_key), pageStr);
                        bundle.putString(context.getString(R.string.kind_info_key), kindStr);

                        Utils.sendMsg(replyHandler, bundle, MSG.LOAD_MOVIES);
                    }
                }

                long end = System.currentTimeMillis();
                MLog.d("a", String.format("ScanMoviesTask cost %d ms", end - start));
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clearReferences();
            }
        }
    }

    /**
     * Initialises GarnoNix with the given flags and posts INIT_REFRESH_DATAS only when it then
     * reports itself initialised.
     */
    public static final class InitTranslatorTask implements Runnable {
        public Handler replyHandler;
        public Context context;

        public InitTranslatorTask(Context context, Handler replyHandler) {
            this.replyHandler = replyHandler;
            this.context = context;
        }

        public final void clearReferences() {
            replyHandler = null;
            context = null;
        }

        @Override
        public final void run() {
            try {
                GarnoNix.Ins().init(context, true, false);
                if (GarnoNix.Ins().isInited()) {
                    if (replyHandler != null) {
                        replyHandler.sendEmptyMessage(MSG.INIT_REFRESH_DATAS);
                    }
                }
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clearReferences();
            }
        }
    }

    /**
     * Acts on a spoken title. A non-VOD text type asks the kind handler to jump to another app. A
     * VOD or untyped title opens the movie through the media handler and speaks a confirmation, or
     * speaks a fallback phrase when there is no text.
     */
    public static final class HandleSpeechTitleTask implements Runnable {
        public Handler mediaControllerManager;
        public Handler kindControllerManager;
        public MeanParser parser;
        public TitleData titleData;

        public HandleSpeechTitleTask(Handler mediaControllerManager,
                                     Handler kindControllerManager,
                                     MeanParser parser,
                                     TitleData titleData) {
            this.mediaControllerManager = mediaControllerManager;
            this.kindControllerManager = kindControllerManager;
            this.parser = parser;
            this.titleData = titleData;
        }

        /**
         * Clears the parser, the title data and the media handler; the kind handler reference is
         * kept.
         */
        public final void clearReferences() {
            parser = null;
            titleData = null;
            mediaControllerManager = null;
        }

        @Override
        public final void run() {
            try {
                String srcText = null;
                String textType = null;
                if (titleData != null) {
                    srcText = this.titleData.getSrcText();
                    textType = this.titleData.getTextType();
                }

                // Types not starting with VOD name another app, taken as the text before the last
                // '_': "X_Y_1" gives "X_Y". A type with no '_' makes substring(0, -1) throw, the
                // catch swallows it, and nothing is sent.
                if (!TextUtils.isEmpty(textType) && !textType.startsWith("VOD")) {
                    Bundle jumpBundle = new Bundle();
                    parser.jumpAppName = textType.substring(0, textType.lastIndexOf("_"));
                    parser.jumpAppPck = "";
                    parser.title = srcText;
                    parser.titleTextTypeName = textType;
                    jumpBundle.putParcelable(AppMain.res().getString(R.string.speech_mean_parser), parser);
                    Utils.sendMsg(kindControllerManager, jumpBundle, MSG.SPEECH_LIB_JUMP_OTH_APP);
                } else {
                    // An empty title sends only the speech_nono_chal phrase to the kind handler.
                    Bundle openBundle = new Bundle();
                    Bundle speakBundle = new Bundle();
                    if (TextUtils.isEmpty(srcText)) {
                        speakBundle.putString(AppMain.res().getString(R.string.speech_final_speak),
                                AppMain.res().getString(R.string.speech_nono_chal));
                    } else {
                        // A movie built from the title data (title, mid, image) goes to the media
                        // handler, and the spoken text includes the title through the format
                        // string.
                        VODMovie movie = new VODMovie();
                        movie.setTitle(this.titleData.getSrcText());
                        movie.setMid(this.titleData.getMid());
                        movie.setImg(this.titleData.getImg());

                        speakBundle.putString(AppMain.res().getString(R.string.speech_final_speak),
                                AppMain.res().getString(R.string.speech_open_chal_fmt, movie.getTitle()));
                        openBundle.putParcelable(AppMain.res().getString(R.string.speech_sel_movie), movie);
                        Utils.sendMsg(mediaControllerManager, openBundle, MSG.SPEECH_LIB_FINAL_RESULT);
                    }
                    Utils.sendMsg(kindControllerManager, speakBundle, MSG.SPEECH_LIB_SPEAK);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clearReferences();
            }
        }
    }

    /**
     * Loads a page of speech search results. When title data is given, it finds the page that
     * holds it, then replies with the parser state, the optional title data and the page list.
     */
    public static final class HandleSpeechResultPageTask implements Runnable {
        public Handler replyHandler;
        public int replyWhat;
        public MeanParser parser;
        public TitleData titleData;

        public HandleSpeechResultPageTask(Handler replyHandler, MeanParser parser, TitleData titleData) {
            this.replyHandler = replyHandler;
            this.replyWhat = MSG.SPEECH_LIB_FINAL_RESULT_DATA_PAGE;
            this.parser = parser;
            this.titleData = titleData;
        }

        public final void clearReferences() {
            replyHandler = null;
            titleData = null;
            parser = null;
        }

        @Override
        public final void run() {
            try {
                // The first query fetches the page named by parser.pageIndex.
                ArrayList<TitleData> datas = (ArrayList) SpeechManager.getInstance().
                        queryTitleDataList(
                                parser.queryDBCon,
                                parser.pageIndex,
                                parser.dbLimit,
                                parser.timestamp
                        );
                MLog.d("a", "HandleSpeechResultPageTask " + parser);
                MLog.d("a", "HandleSpeechResultPageTask " + datas);
                if (titleData != null) {
                    // Scans pages 0 to pageNum minus 1 in order. The first page that contains
                    // titleData by equals replaces the results and updates itemIndex and
                    // pageIndex: found at index 3 on page 2 gives itemIndex 3 and pageIndex 2. If
                    // it is not found, the first page and the parser's indexes stay as they were.
                    for (int i = 0; i < parser.pageNum; i++) {
                        ArrayList<TitleData> pageDatas = (ArrayList) SpeechManager.getInstance().
                                queryTitleDataList(
                                        parser.queryDBCon,
                                        i,
                                        parser.dbLimit,
                                        parser.timestamp
                                );
                        if (pageDatas != null && !pageDatas.isEmpty()) {
                            int index = pageDatas.indexOf(titleData);
                            if (index >= 0) {
                                parser.itemIndex = index;
                                parser.pageIndex = i;
                                datas = pageDatas;
                                break;
                            }
                        }
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable(AppMain.ctx().getString(R.string.speech_mean_parser), parser);
                if (titleData != null) {
                    bundle.putParcelable(AppMain.ctx().getString(R.string.speech_oth_app_submit_titledata),
                            titleData);
                }
                bundle.putParcelableArrayList(AppMain.ctx().getString(R.string.speech_final_page_result),
                        datas);
                // replyWhat is fixed by the constructor to SPEECH_LIB_FINAL_RESULT_DATA_PAGE.
                Utils.sendMsg(replyHandler, bundle, replyWhat);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clearReferences();
            }
        }
    }

    /**
     * Lazy singleton with double-checked locking on the class; the inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static VodTaskManager getInstance() {
        if (instance == null) {
            synchronized (VodTaskManager.class) {
                if (instance == null) {
                    instance = new VodTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Ignores null and adds the listener only when it is not already present by equals.
     */
    public void addVodKindListener(KindControllerManager listener) {
        if (listener == null || vodKindListeners == null) {
            return;
        }
        if (vodKindListeners.indexOf(listener) < 0) {
            vodKindListeners.add(listener);
        }
    }

    /**
     * Same add-once rule for movie listeners.
     */
    public void addVodMovieListener(MediaControllerManager listener) {
        if (listener == null || vodKindListeners == null) {
            return;
        }
        if (vodMovieListeners.indexOf(listener) < 0) {
            vodMovieListeners.add(listener);
        }
    }

    /**
     * True when no server fetch is recorded, because none started or cancelServerMovies cleared
     * it, and also when the recorded one has finished or was cancelled.
     */
    public final Boolean isScanServerMoviesDone() {
        if (serverMoviesFuture != null) {
            return serverMoviesFuture.isDone();
        }
        return Boolean.TRUE;
    }

    /**
     * Same rule for the page scan future.
     */
    public final Boolean isScanMoviesDone() {
        if (scanMoviesFuture != null) {
            return scanMoviesFuture.isDone();
        }
        return Boolean.TRUE;
    }

    /**
     * A newer speech result supersedes the older one: the previous task is cancelled with
     * interrupt before the new one is submitted.
     */
    public final void handleSpeechResult(Handler replyHandler, MeanParser meanParser, TitleData titleData) {
        if (speechResultFuture != null) {
            speechResultFuture.cancel(true);
            speechResultFuture = null;
        }
        speechResultFuture = submitTask(new HandleSpeechResultPageTask(replyHandler, meanParser,
                titleData));
    }

    /**
     * Removes the listener when present; a null or unknown listener is ignored.
     */
    public void delVodKindListener(KindControllerManager listener) {
        if (listener == null || vodKindListeners == null) {
            return;
        }
        if (vodKindListeners.indexOf(listener) >= 0) {
            vodKindListeners.remove(listener);
        }
    }

    public void delVodMovieListener(MediaControllerManager listener) {
        if (listener == null || vodKindListeners == null) {
            return;
        }
        if (vodMovieListeners.indexOf(listener) >= 0) {
            vodMovieListeners.remove(listener);
        }
    }

    /**
     * Uses kindFilterFuture, which cancelKindMovies and onStop also cancel.
     */
    public final void loadKindMoviesWithFilter(VODKind kind, Context context, Handler replyHandler,
                                               String filter) {
        cancelKindMovies();
        kindFilterFuture = submitTask(new InitKindFilteredMoviesTask(this, kind, context, replyHandler, filter));
    }

    /**
     * A new init cancels the pending one with interrupt before submitting, so only the latest kind
     * is loaded.
     */
    public final void initKindMovies(VODKind kind, Context context, Handler replyHandler, int minCount) {
        if (initKindFuture != null) {
            initKindFuture.cancel(true);
            initKindFuture = null;
        }
        initKindFuture = submitTask(new InitKindMoviesTask(this, kind, context, replyHandler, minCount));
    }

    public final void previewKindMovies(Context context, VODKind kind, Handler replyHandler, int inputType) {
        if (previewFuture != null) {
            previewFuture.cancel(true);
            previewFuture = null;
        }
        previewFuture = submitTask(new PreviewKindMoviesTask(this, kind, context, replyHandler, inputType));
    }

    public final void loadMovieDetail(Context context, VODMovie movie, Handler replyHandler) {
        if (detailFuture != null) {
            detailFuture.cancel(true);
            detailFuture = null;
        }
        detailFuture = submitTask(new LoadMovieDetailTask(this, context, movie, replyHandler));
    }

    public final void scanMediaKinds(Context context, Handler replyHandler) {
        if (kindsFuture != null) {
            kindsFuture.cancel(true);
            kindsFuture = null;
        }
        kindsFuture = submitTask(new ScanMediaKindsForServerTask(this, context, replyHandler));
    }

    /**
     * Called by the UI and from worker tasks (the filtered init and the server fetch). Each call
     * cancels the previous scan with interrupt, so a page request made later replaces an earlier
     * one still queued or running.
     */
    public final void scanMovies(VODKind kind, Context context,
                                 boolean firstPage, boolean allowFetch, Handler replyHandler, int replyWhat,
                                 String filter) {
        if (scanMoviesFuture != null) {
            scanMoviesFuture.cancel(true);
            scanMoviesFuture = null;
        }
        scanMoviesFuture = submitTask(new ScanMoviesTask(this, kind, context, firstPage, allowFetch,
                replyHandler, replyWhat, filter));
    }

    /**
     * Cancels the old future, then clears the old task's references. An old task still running
     * then finds null fields and ends in its catch block, with no reply.
     */
    public final void loadPlayUrl(Context context, VODMovie movie, VODMovieDetail detail,
                                  Handler replyHandler) {
        if (playUrlFuture != null) {
            playUrlFuture.cancel(true);
            playUrlFuture = null;
        }
        if (playUrlTask != null) {
            playUrlTask.clearReferences();
            playUrlTask = null;
        }
        playUrlTask = new LoadPlayUrlTask(context, movie, detail, replyHandler);
        playUrlFuture = submitTask(playUrlTask);
    }

    /**
     * Cancels the init future with interrupt and clears the task's Context and Handler, so a late
     * init posts nothing.
     */
    public final void cancelTranslatorInit() {
        if (translatorFuture != null) {
            translatorFuture.cancel(true);
            translatorFuture = null;
        }
        if (translatorTask != null) {
            translatorTask.clearReferences();
            translatorTask = null;
        }
    }

    /**
     * Cancels the filtered kind load with interrupt and forgets its future.
     */
    public final void cancelKindMovies() {
        if (kindFilterFuture != null) {
            kindFilterFuture.cancel(true);
            kindFilterFuture = null;
        }
    }

    /**
     * Forgetting the future makes isScanServerMoviesDone report true afterwards.
     */
    public final void cancelServerMovies() {
        if (serverMoviesFuture != null) {
            serverMoviesFuture.cancel(true);
            serverMoviesFuture = null;
        }
    }

    /**
     * stop() first makes the loop condition false, then cancel(true) interrupts the one-second
     * sleep so the loop ends now rather than after the next tick.
     */
    public final void cancelSpeedTask() {
        if (speedTask != null) {
            speedTask.stop();
            speedTask = null;
        }
        if (speedFuture != null) {
            speedFuture.cancel(true);
            speedFuture = null;
        }
    }

    /**
     * Stops the filtered-kind load, the legacy task, the server fetch and the translator init; the
     * other futures, such as scan, detail, play URL and speed, keep running.
     */
    @Override
    public final void onStop(Context context) {
        super.onStop(context);
        cancelKindMovies();
        if (legacyFuture != null) {
            legacyFuture.cancel(true);
            legacyFuture = null;
        }
        cancelServerMovies();
        cancelTranslatorInit();
    }
}

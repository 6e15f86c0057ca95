/*
 * Wraps two greenDAO databases behind one lazily built shared instance: data.db holds the
 * catalogue (kinds, movies, movie details and sources) and oth.db holds the user's own rows,
 * namely favourites, watch history and per-source play breakpoints. In oth.db a movie has a single
 * row, found by the kid, pid and mid triple, that carries two flags, isFav and isHistory. The add
 * and delete methods set or clear one flag, and drop the row together with its breakpoints only
 * once neither flag stays set. Many writes end by detaching the touched DAO's cached entities, so
 * the next query builds fresh objects. release() hands both database helpers back and resets the
 * shared instance.
 */
package com.data.db.cls;

import com.data.db.VODKindDao;
import com.data.db.VODMovieDao;
import com.data.db.VODMovieDetailDao;
import com.data.db.VODMovieUrlDao;
import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.vallarex.VODMovieDetail;
import com.vallarex.VODMovieUrl;
import com.rendara.utils.MLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import utils.EXVAL;

/**
 * DB操作类
 *
 */
@SuppressWarnings({"WeakerAccess", "JavadocReference", "JavadocDeclaration", "JavadocLinkAsPlainText", "UnusedReturnValue"})
public class DBMgr {
    private final static String TAG = DBMgr.class.getSimpleName();

    /**
     * data.db相关的操作类
     */
    private GeenDaoMovieOpCls vodDataDB = new GeenDaoDB("data.db");

    /**
     * oth.db相关的操作类
     */
    private GeenDaoMovieOpCls othDB = new GeenDaoDB("oth.db", true);

    // The field is public and is reset to null by release(). It is volatile, so a thread that
    // sees it set also sees the databases the constructor opened.
    public static volatile DBMgr ins = null;

    // Private, so the only way to get an instance is Ins(); the field initializers build both
    // database helpers at that moment.
    private DBMgr() {
    }

    // Double-checked locking: the outer check skips the lock once the instance exists, and the
    // inner check stops two threads that both saw null from each building one. After release()
    // sets ins back to null, the next call builds a new instance with new helpers.
    public static DBMgr Ins() {
        if (null == ins) {
            synchronized (DBMgr.class) {
                if (null == ins) {
                    ins = new DBMgr();
                }
            }

        }
        return ins;
    }


    /**
     * 取消收藏
     */
    public void delFavMovie(VODMovie movie) {
        // The lookup goes by kid, pid and mid rather than by row id, so the caller may pass a
        // data.db entity; unique() throws if more than one oth.db row shares that triple.
        VODMovie othMovie = queryVodMovieForOthDB(movie);
        if (othMovie != null) {
            // The row is still needed for watch history, so only the favourite flag is cleared.
            if (othMovie.getIsHistory()) {
                othMovie.setIsFav(false);
                this.othDB.getWDaoSession().getVODMovieDao().update(othMovie);
            } else {
                this.othDB.getWDaoSession().getVODMovieDao().delete(othMovie);
                // Neither flag remains, so the row goes, and with it every breakpoint stored under
                // the same kid, pid and mid.
                delPlayedMovieUrl(queryPlayedMovieUrlsForVodMovie(othMovie));
            }

            // Rows were updated or deleted, so cached entities are detached and later queries read
            // from the database again.
            clearOthVodMovieCache();
            clearOthPlayedMovieUrlCache();

        }
    }


    /**
     * 删除观看历史
     */
    public void delHistoryMovie(VODMovie movie) {
        // Mirror of delFavMovie: the row survives with only isHistory cleared while it is still a
        // favourite.
        VODMovie othMovie = queryVodMovieForOthDB(movie);
        if (othMovie != null) {
            if (othMovie.getIsFav()) {
                othMovie.setIsHistory(false);
                this.othDB.getWDaoSession().getVODMovieDao().update(othMovie);
            } else {
                this.othDB.getWDaoSession().getVODMovieDao().delete(othMovie);
                delPlayedMovieUrl(queryPlayedMovieUrlsForVodMovie(othMovie));
            }

            clearOthVodMovieCache();
            clearOthPlayedMovieUrlCache();
        }

    }


    /**
     * 删除播放记录
     */
    public void delPlayedMovieUrl(List<VODMovieUrl> vodMovieUrls) {
        // All given breakpoints are deleted in one transaction.
        this.othDB.getWDaoSession().getVODMovieUrlDao().deleteInTx(vodMovieUrls);
        clearOthPlayedMovieUrlCache();
    }

    /**
     * 删除vodMovies实体
     */
    public void delVodMoviesForKinds(int pid, int kindId) {
        // Only data.db rows whose pid and kid both match are removed; oth.db favourites and
        // history are not touched.
        List<VODMovie> datas = queryAllVodMoviesForKind(pid, kindId);
        if (datas != null) {
            this.vodDataDB.getWDaoSession().getVODMovieDao().deleteInTx(datas);
            clearVodMovieCache();
        }
    }

    /**
     * 清空收藏
     */
    public void emptyFavMovies() {
        // Example: a favourite that is also in history keeps its row with isFav cleared; a
        // favourite not in history loses its row and its breakpoints.
        List<VODMovie> vodMovies = queryFavVodMovies();
        int favMovieNum = vodMovies == null ? 0 : vodMovies.size();
        if (favMovieNum > 0) {
            for (int i = 0; i < favMovieNum; i++) {
                VODMovie vodMovie = vodMovies.get(i);
                delFavMovie(vodMovie);
                if (!vodMovie.getIsHistory()) {
                    delPlayedMovieUrl(queryPlayedMovieUrlsForVodMovie(vodMovie));
                }

            }

            clearOthPlayedMovieUrlCache();

        }
    }

    /**
     * 清空观看历史
     */
    public void emptyHistoryMovies() {
        // Same walk as emptyFavMovies over history rows: rows still marked as favourites survive
        // with isHistory cleared.
        List<VODMovie> vodMovies = queryHistoryVodMovies();
        int historyMovieNum = vodMovies == null ? 0 : vodMovies.size();
        if (historyMovieNum > 0) {
            for (int i = 0; i < historyMovieNum; i++) {
                VODMovie vodMovie = vodMovies.get(i);
                delHistoryMovie(vodMovie);
                if (!vodMovie.getIsFav()) {
                    delPlayedMovieUrl(queryPlayedMovieUrlsForVodMovie(vodMovie));
                }

            }

            clearOthPlayedMovieUrlCache();

        }
    }

    /**
     * 收藏
     */
    public void insertFavMovie(VODMovie movie) {
        // A row already exists if the movie was watched; then only isFav changes, and playPos and
        // isHistory stay as stored.
        VODMovie othMovie = queryVodMovieForOthDB(movie);
        if (othMovie != null) {//观看过
            othMovie.setIsFav(true);
            this.othDB.getWDaoSession().getVODMovieDao().update(othMovie);
        } else {//没观看过
            // The caller's flag is set in place. A copy without the row id is inserted, because the
            // caller's object may come from data.db, whose row ids oth.db gives to other rows.
            movie.setIsFav(true);
            this.othDB.getWDaoSession().getVODMovieDao().insert(new VODMovie(null, movie.getMid(), movie.getKid(),
                    movie.getPid(), movie.getPlayPos(), movie.getTitle(), movie.getImg(), true, movie.getIsHistory()));
        }

        // Only the movie cache is detached here, since no breakpoints change.
        clearOthVodMovieCache();
    }


    /**
     * 生成历史纪录
     */
    public void insertHistoryMovie(VODMovie movie) {
        VODMovie othMovie = queryVodMovieForOthDB(movie);
        if (othMovie != null) {//观看过
            // The stored row takes the caller's play position as well as the history flag; isFav
            // is left as it was.
            othMovie.setPlayPos(movie.getPlayPos());
            othMovie.setIsHistory(true);
            this.othDB.getWDaoSession().getVODMovieDao().update(othMovie);
        } else {//没观看过
            // As in insertFavMovie, a copy without the data.db row id is inserted.
            movie.setIsHistory(true);
            this.othDB.getWDaoSession().getVODMovieDao().insert(new VODMovie(null, movie.getMid(), movie.getKid(),
                    movie.getPid(), movie.getPlayPos(), movie.getTitle(), movie.getImg(), movie.getIsFav(), true));
        }

        clearOthVodMovieCache();
    }


    /**
     * 插入或替换VODMovie实体s
     */
    public void insertOrReplaceVodMovies(List<VODMovie> vodMovies) {
        vodMovies.toString();
        // Rows whose key already exists are replaced, all in one transaction.
        this.vodDataDB.getWDaoSession().getVODMovieDao().insertOrReplaceInTx(vodMovies);
        clearVodMovieCache();
    }

    /**
     * 生成/更新播放断点
     */
    public void insertPlayedMovieUrl(VODMovieUrl movieUrl) {
        // A breakpoint is matched on five fields: kid, pid, mid, url and urlIndex.
        VODMovieUrl playedUrl = queryPlayedMovieUrl(movieUrl);
        if (playedUrl != null) {
            // Only the two progress values are copied, since the fields used for matching already
            // agree.
            playedUrl.setPlayProgress(movieUrl.getPlayProgress());
            playedUrl.setPlayTotalProgress(movieUrl.getPlayTotalProgress());
            this.othDB.getWDaoSession().getVODMovieUrlDao().update(playedUrl);
        } else {
            // The source comes from data.db (queryVodMovieUrl): a copy without its row id is
            // inserted, as in insertFavMovie.
            this.othDB.getWDaoSession().getVODMovieUrlDao().insert(new VODMovieUrl(null, movieUrl.getUrl(),
                    movieUrl.getUrlIndex(), movieUrl.getMid(), movieUrl.getPid(), movieUrl.getKid(),
                    movieUrl.getPlayProgress(), movieUrl.getPlayTotalProgress()));
        }

        clearOthPlayedMovieUrlCache();
    }


    /**
     * 插入VODMovieDetail实体
     */
    public void insertVodMovieDetail(VODMovieDetail detail) {
        try {
            // A plain insert is tried first; if it throws, for example on a key clash,
            // insertOrReplace overwrites the stored detail, and an exception from that call
            // reaches the caller.
            vodDataDB.getWDaoSession().getVODMovieDetailDao().insert(detail);
        } catch (Exception e) {
            vodDataDB.getWDaoSession().getVODMovieDetailDao().insertOrReplace(detail);
        }

    }

    /**
     * 向data.db中插入VodMovie
     */
    public void insertVodMovies(List<VODMovie> vodMovies) {
        try {
            // The whole list goes in one transaction; if that throws, the batch falls back to one
            // insert per movie below.
            vodDataDB.getWDaoSession().getVODMovieDao().insertInTx(vodMovies);
        } catch (Exception e) {
            e.printStackTrace();
            // Each movie is inserted alone, so rows that can be stored are kept even when others
            // in the list fail.
            int size = vodMovies.size();
            for (int i = 0; i < size; i++) {
                VODMovie vodMovie = vodMovies.get(i);
                MLog.d(TAG, "insertVodMovies " + vodMovie);
                try {
                    this.vodDataDB.getWDaoSession().getVODMovieDao().insert(vodMovie);
                } catch (Exception ex) {
                    // 单条插入失败时跳过
                }
            }
        }

        clearVodMovieCache();
    }

    /**
     * 查找某pid下的kid下的所有影片
     */
    public List<VODMovie> queryAllVodMoviesForKind(int pid, int kid) {
        // Unlike queryVodMoviesForKind, this has no limit and returns every match.
        QueryBuilder builder = this.vodDataDB.getWDaoSession().getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.Pid.eq(pid), new WhereCondition[]{VODMovieDao.Properties.Kid.eq(kid)});
        return builder.list();
    }

    /**
     * 获取收藏影片的数量
     */
    public int queryFavMovieNum() {
        QueryBuilder builder = this.othDB.getWDaoSession().getVODMovieDao().queryBuilder();
        // count() returns a long, narrowed to int here.
        builder.where(VODMovieDao.Properties.IsFav.eq(Boolean.TRUE), new WhereCondition[0]);
        return (int) (builder.count());
    }

    /**
     * 返回收藏影片记录
     */
    public List<VODMovie> queryFavVodMovies() {
        QueryBuilder builder = this.othDB.getWDaoSession().getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.IsFav.eq(Boolean.TRUE), new WhereCondition[0]);
        return builder.list();
    }


    /**
     * 获取历史影片的数量
     */
    public int queryHistoryMovieNum() {
        QueryBuilder builder = this.othDB.getWDaoSession().getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.IsHistory.eq(Boolean.TRUE), new WhereCondition[0]);
        return (int) (builder.count());
    }

    /**
     * 返回历史影片记录
     */
    public List<VODMovie> queryHistoryVodMovies() {
        QueryBuilder builder = this.othDB.getWDaoSession().getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.IsHistory.eq(Boolean.TRUE), new WhereCondition[0]);
        return builder.list();
    }

    /**
     * 查找片源断点
     */
    public VODMovieUrl queryPlayedMovieUrl(VODMovieUrl movieUrl) {
        QueryBuilder builder = this.othDB.getWDaoSession().getVODMovieUrlDao().queryBuilder();
        builder.where(VODMovieUrlDao.Properties.Kid.eq(movieUrl.getKid())
                , new WhereCondition[]{VODMovieUrlDao.Properties.Pid.eq(movieUrl.getPid())
                , VODMovieUrlDao.Properties.Mid.eq(movieUrl.getMid())
                , VODMovieUrlDao.Properties.Url.eq(movieUrl.getUrl())
                , VODMovieUrlDao.Properties.UrlIndex.eq(movieUrl.getUrlIndex())});
        // unique() returns null when no breakpoint matches and throws if several do.
        return (VODMovieUrl) builder.unique();
    }

    /**
     * 查找某影片的所有片源断点
     */
    public List<VODMovieUrl> queryPlayedMovieUrlsForVodMovie(VODMovie movie) {
        QueryBuilder builder = this.othDB.getWDaoSession().getVODMovieUrlDao().queryBuilder();
        builder.where(VODMovieUrlDao.Properties.Kid.eq(movie.getKid())
                , new WhereCondition[]{VODMovieUrlDao.Properties.Pid.eq(movie.getPid())
                , VODMovieUrlDao.Properties.Mid.eq(movie.getMid())}
        );
        return builder.list();
    }


    /**
     * 查找某分类
     */
    public VODKind queryVodKind(int kid) {
        // Matched by kid alone, across every pid; unique() throws if the same kid exists under
        // more than one pid.
        QueryBuilder builder = this.vodDataDB.getWDaoSession().getVODKindDao().queryBuilder();
        builder.where(VODKindDao.Properties.Kid.eq(kid), new WhereCondition[0]);

        return (VODKind) builder.unique();
    }

    /**
     * 查找某pid下的所有分类
     */
    public ArrayList<VODKind> queryVodKindsForPid(int pid) {
        QueryBuilder builder = this.vodDataDB.getWDaoSession().getVODKindDao().queryBuilder();
        builder.where(VODKindDao.Properties.Pid.eq(pid), new WhereCondition[0]);
        // This overload sorts by Sort descending. queryVodKindsForPidKid sorts ascending.
        builder.orderDesc(VODKindDao.Properties.Sort);

        return (ArrayList<VODKind>) builder.list();
    }

    /**
     * 查找某pid和kid下的分类
     */
    public ArrayList<VODKind> queryVodKindsForPidKid(int pid, int kid) {
        QueryBuilder builder = this.vodDataDB.getWDaoSession().getVODKindDao().queryBuilder();
        builder.where(VODKindDao.Properties.Pid.eq(pid), new WhereCondition[]{VODKindDao.Properties.Kid.eq(kid)});
        builder.orderAsc(VODKindDao.Properties.Sort);

        return (ArrayList<VODKind>) builder.list();
    }


    /**
     * 获取第一条影片详情
     */
    public VODMovieDetail queryVodMovieDetail() {
        // No order is given, so the first row is whichever the database returns first; null when
        // the table is empty.
        List<VODMovieDetail> list = this.vodDataDB.getWDaoSession().getVODMovieDetailDao().queryBuilder().list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 获取影片详情
     */
    public VODMovieDetail queryVodMovieDetailForMid(int mid) {
        // Any exception gives null, including the one unique() throws when more than one detail
        // has this mid.
        try {
            QueryBuilder builder = this.vodDataDB.getWDaoSession().getVODMovieDetailDao().queryBuilder();
            builder.where(VODMovieDetailDao.Properties.Mid.eq(mid), new WhereCondition[0]);

            return (VODMovieDetail) builder.unique();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 查找观看记录
     */
    public VODMovie queryVodMovieForOthDB(VODMovie movie) {
        // Finds the movie's single oth.db row by kid, pid and mid; every favourite and history
        // write goes through this lookup.
        QueryBuilder builder = this.othDB.getWDaoSession().getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.Kid.eq(movie.getKid())
                , new WhereCondition[]{VODMovieDao.Properties.Pid.eq(movie.getPid())
                , VODMovieDao.Properties.Mid.eq(movie.getMid())}
        );
        return (VODMovie) builder.unique();
    }


    /**
     * 获取某pid下的kid下的所有记录条数
     */
    @SuppressWarnings("UnusedReturnValue")
    public int queryVodMovieTotalInDB(int pid, int kid) {
        QueryBuilder builder = this.vodDataDB.getWDaoSession().getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.Pid.eq(pid), new WhereCondition[]{VODMovieDao.Properties.Kid.eq(kid)});
        return (int) builder.count();
    }

    /**
     * 获取片源
     */
    public VODMovieUrl queryVodMovieUrl(VODMovie vodMovie) {
        // Only logs the play position that is used below as the source index.
        MLog.d(TAG, String.format("queryVodMovieUrl playPos=%d", vodMovie.getPlayPos()));
        // Sources are read from data.db, not from the breakpoint table in oth.db. They are stored
        // once per movie, with the detail (by mid), under the kind the movie was first opened
        // from, so they are matched by mid alone.
        QueryBuilder builder = this.vodDataDB.getWDaoSession().getVODMovieUrlDao().queryBuilder();
        builder.where(VODMovieUrlDao.Properties.Mid.eq(vodMovie.getMid()), new WhereCondition[0]);
        // playPos works as an index into the movie's sources: with playPos 2, two rows are skipped
        // and the third is returned; when playPos is past the last source the list is empty and
        // null is returned.
        builder.offset(vodMovie.getPlayPos());
        builder.limit(1);
        List<VODMovieUrl> list = builder.list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    /**
     * 查找某pid下的kid下的前10部影片
     */
    public List<VODMovie> queryVodMoviesForKind(int pid, int kid) {
        QueryBuilder builder = this.vodDataDB.getWDaoSession().getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.Pid.eq(pid), new WhereCondition[]{VODMovieDao.Properties.Kid.eq(kid)});
        // The first ten rows in the database's order, as no ordering is set.
        builder.limit(10);
        return builder.list();
    }

    // After this the instance holds no helpers, so it must not be used again; because ins is
    // reset, the next Ins() builds a fresh one.
    public void release() {
        if (null != this.vodDataDB) {
            this.vodDataDB.release();
            this.vodDataDB = null;
        }
        if (null != this.othDB) {
            this.othDB.release();
            this.othDB = null;
        }
        ins = null;

    }

    public void updateVodKind(VODKind vodKind) {
        try {
            // Looked up by pid and kid; if no kind or several kinds match, the exception is caught
            // below and the update is skipped.
            VODKind kind = queryVodKind(vodKind.getPid(), vodKind.getKid());
            // Values are copied onto the stored row, so its id and any field not listed here, such
            // as Sort, stay unchanged.
            kind.setUiPageIndex(vodKind.getUiPageIndex());
            kind.setCachePageIndex(vodKind.getCachePageIndex());

            kind.setTotalMovieNum(vodKind.getTotalMovieNum());
            kind.setUiPageTotalNum(vodKind.getUiPageTotalNum());
            kind.setCachePageTotalNum(vodKind.getCachePageTotalNum());
            kind.setName(vodKind.getName());
            this.vodDataDB.getWDaoSession().getVODKindDao().update(kind);

            clearVodKindCache();
        } catch (Exception e) {
            // 分类不存在或更新失败时忽略
        }


    }


    /**
     * 清理观看记录缓存
     */
    public void clearOthPlayedMovieUrlCache() {
        // detachAll drops cached instances only; rows stay, unlike the Datas variant below, which
        // deletes them.
        this.othDB.getWDaoSession().getVODMovieUrlDao().detachAll();
    }

    /**
     * 清空oth db中的观看记录表的数据
     */
    public void clearOthPlayedMovieUrlDatas() {
        // Removes every breakpoint in oth.db, for all movies.
        this.othDB.getWDaoSession().getVODMovieUrlDao().deleteAll();
    }

    /**
     * 清理观看记录缓存
     */
    public void clearOthVodMovieCache() {
        this.othDB.getWDaoSession().getVODMovieDao().detachAll();
    }

    /**
     * 清空oth db中的观看记录表的数据
     */
    public void clearOthVodMovieDatas() {
        // Since favourites and history share rows, this removes both lists at once.
        this.othDB.getWDaoSession().getVODMovieDao().deleteAll();
    }


    /**
     * 清理影片分类缓存
     */
    public void clearVodKindCache() {
        this.vodDataDB.getWDaoSession().getVODKindDao().detachAll();
    }

    /**
     * 清空vod kind表的数据
     */
    public void clearVodKindDatas() {
        this.vodDataDB.getWDaoSession().getVODKindDao().deleteAll();
    }

    /**
     * 清理影片列表缓存
     */
    public void clearVodMovieCache() {
        this.vodDataDB.getWDaoSession().getVODMovieDao().detachAll();
    }

    /**
     * 清空vod movie表的数据
     */
    public void clearVodMovieDatas() {
        this.vodDataDB.getWDaoSession().getVODMovieDao().deleteAll();
    }


    /**
     * 清理影片详情缓存
     */
    public void clearVodMovieDetailCache() {
        this.vodDataDB.getWDaoSession().getVODMovieDetailDao().detachAll();
    }

    /**
     * 清空vod movie detail表的数据
     */
    public void clearVodMovieDetailDatas() {
        this.vodDataDB.getWDaoSession().getVODMovieDetailDao().deleteAll();
    }

    /**
     * 清理影片片源缓存
     */
    public void clearVodMovieUrlsCache() {
        this.vodDataDB.getWDaoSession().getVODMovieUrlDao().detachAll();
    }

    /**
     * 清空vod movie url表的数据
     */
    public void clearVodMovieUrlsDatas() {
        this.vodDataDB.getWDaoSession().getVODMovieUrlDao().deleteAll();
    }


    /**
     * 插入VODKind实体
     */
    public void insertVodKind(VODKind vodKind) {
        // A key clash throws to the caller, and no cache is detached.
        this.vodDataDB.getWDaoSession().getVODKindDao().insert(vodKind);
    }

    /**
     * 插入影片分类实体s
     */
    public void insertVodKinds(List<VODKind> vodKinds) {
        this.vodDataDB.getWDaoSession().getVODKindDao().insertInTx(vodKinds);
    }

    /**
     * 插入MovieUrl实体s
     */
    public void insertVodMovieUrls(ArrayList<VODMovieUrl> movieUrls) {
        // Sources that already exist with the same key are overwritten, so storing the same list
        // twice leaves one copy.
        this.vodDataDB.getWDaoSession().getVODMovieUrlDao().insertOrReplaceInTx(movieUrls);
    }

    /**
     * 查找所有分类
     */
    public List<VODKind> queryVodKinds() {
        return this.vodDataDB.getWDaoSession().getVODKindDao().queryBuilder().list();
    }


    /**
     * 查找某pid下的所有影片
     */
    public List<VODMovie> queryAllVodMoviesForKind(int pid) {
        // Every movie under the pid, whatever its kid.
        QueryBuilder builder = this.vodDataDB.getWDaoSession().getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.Pid.eq(pid), new WhereCondition[0]);

        return builder.list();
    }

    /**
     * 返回收藏影片记录
     */
    public List<VODMovie> queryFavVodMovies(int page) {
        QueryBuilder builder = this.othDB.getWDaoSession().getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.IsFav.eq(Boolean.TRUE), new WhereCondition[0]);
        // Pages start at zero: page p skips p times CACHE_MOVIE_TOTAL_NUM rows and returns at most
        // that many, so page 0 is the first block.
        builder.offset(page * EXVAL.CACHE_MOVIE_TOTAL_NUM);
        builder.limit(EXVAL.CACHE_MOVIE_TOTAL_NUM);
        return builder.list();
    }

    /**
     * 返回历史影片记录
     */
    public List<VODMovie> queryHistoryVodMovies(int page) {
        QueryBuilder builder = this.othDB.getWDaoSession().getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.IsHistory.eq(Boolean.TRUE), new WhereCondition[0]);
        // Same paging as queryFavVodMovies, over history rows.
        builder.offset(page * EXVAL.CACHE_MOVIE_TOTAL_NUM);
        builder.limit(EXVAL.CACHE_MOVIE_TOTAL_NUM);
        return builder.list();
    }

    /**
     * 查找某分类
     */
    public VODKind queryVodKind(int id, int pid, int kid) {
        QueryBuilder builder = this.vodDataDB.getWDaoSession().getVODKindDao().queryBuilder();
        // All three of pid, kid and id must match.
        builder.where(VODKindDao.Properties.Pid.eq(pid), new WhereCondition[]{VODKindDao.Properties.Kid.eq(kid), VODKindDao.Properties.Id.eq(id)});

        return (VODKind) builder.unique();
    }

    /**
     * 查找某pid下的kid下的影片（分页）
     */
    public List<VODMovie> queryVodMoviesForKind(int pid, int kid, int page) {
        QueryBuilder builder = this.vodDataDB.getWDaoSession().getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.Pid.eq(pid), new WhereCondition[]{VODMovieDao.Properties.Kid.eq(kid)});
        // Page p covers rows from p times CACHE_MOVIE_TOTAL_NUM up to one page beyond, as in
        // queryFavVodMovies.
        builder.offset(page * EXVAL.CACHE_MOVIE_TOTAL_NUM);
        builder.limit(EXVAL.CACHE_MOVIE_TOTAL_NUM);
        return builder.list();
    }

    /**
     * 查找某分类
     */
    public VODKind queryVodKind(int pid, int kid, String key) {
        QueryBuilder builder = this.vodDataDB.getWDaoSession().getVODKindDao().queryBuilder();
        // The name must equal key exactly.
        builder.where(VODKindDao.Properties.Pid.eq(pid), new WhereCondition[]{VODKindDao.Properties.Kid.eq(kid), VODKindDao.Properties.Name.eq(key)});

        return (VODKind) builder.unique();
    }

    /**
     * 查找某分类
     */
    public VODKind queryVodKind(int pid, int kid) {
        QueryBuilder builder = this.vodDataDB.getWDaoSession().getVODKindDao().queryBuilder();
        // This overload is the lookup updateVodKind relies on; it throws if several kinds share
        // the pid and kid.
        builder.where(VODKindDao.Properties.Pid.eq(pid), new WhereCondition[]{VODKindDao.Properties.Kid.eq(kid)});

        return (VODKind) builder.unique();
    }


}

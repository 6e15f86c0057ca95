package com.melmeria.db.cls;

import android.content.Context;
import android.database.Cursor;

import com.melmeria.db.datas.TitleData;
import com.melmeria.db.gens.DaoMaster;
import com.melmeria.db.gens.DaoSession;
import com.melmeria.db.gens.TitleDataDao;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The speech search's local databases (greenDAO): the result rows of each spoken query, tagged
 * with the query's timestamp and score. Called from the search worker threads, so each call holds
 * the manager's lock.
 */
public final class SpeechDBMgr {
    public enum DB_TYPE {
        RESULT_DB
    }

    /**
     * Made lazily by Ins under the class lock; there is one manager for the process.
     */
    private static SpeechDBMgr instance;
    private DaoMaster.DevOpenHelper resultHelper;
    private DaoSession resultSession;

    public static synchronized SpeechDBMgr Ins() {
        if (instance == null) {
            instance = new SpeechDBMgr();
        }
        return instance;
    }

    /** Opens the result database in the speech data folder. */
    public synchronized void initDBs(Context context, String dataPath) {
        // Closes any earlier session and helper first, so a second initDBs replaces the open
        // database instead of keeping two open.
        release();
        resultHelper = new DaoMaster.DevOpenHelper(context, new File(dataPath, "speech_result.db").getAbsolutePath());
        // No identity scope: each query builds new entity objects, and nothing is cached between
        // calls.
        resultSession = new DaoMaster(resultHelper.getWritableDb()).newSession(IdentityScopeType.None);
    }

    public synchronized void release() {
        if (resultSession != null) {
            resultSession.clear();
            resultSession = null;
        }
        if (resultHelper != null) {
            resultHelper.close();
            resultHelper = null;
        }
    }

    /**
     * Every type maps to the result session. initDBs must have run, and after release the session
     * is null.
     */
    private TitleDataDao dao(DB_TYPE type) {
        return resultSession.getTitleDataDao();
    }

    private QueryBuilder<TitleData> query(DBQueryHelper helper) {
        QueryBuilder<TitleData> builder = dao(helper.dbType).queryBuilder();
        // Each entry adds one column = value condition, and all of them must hold.
        for (Map.Entry<Property, String> entry : helper.eqMap.entrySet()) {
            builder.where(entry.getKey().eq(entry.getValue()));
        }
        if (helper.orderProperty != null) {
            if (helper.desc) {
                builder.orderDesc(helper.orderProperty);
            } else {
                builder.orderAsc(helper.orderProperty);
            }
        }
        return builder;
    }

    /** Writes helper's rows; a row equal to a stored one of the same query replaces it. */
    public synchronized void insertTitleDatas(DBQueryHelper helper) {
        // Runs in one transaction, so either all rows are written or none are.
        dao(helper.dbType).insertOrReplaceInTx(helper.data);
    }

    /** Deletes the rows matching helper's conditions (all rows when it has none). */
    public synchronized void clearTitleDatas(DBQueryHelper helper) {
        // With no identity scope there are no cached entities to detach, so the bulk delete skips
        // that step.
        query(helper).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /** Empties helper's database. */
    public synchronized void emptyList(DBQueryHelper helper) {
        dao(helper.dbType).deleteAll();
    }

    /** The first row matching helper, in its order, or null. */
    public synchronized TitleData queryTitleData(DBQueryHelper helper) {
        List<TitleData> rows = query(helper).limit(1).list();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** One page of the rows matching helper (all of them when its limit is 0). */
    public synchronized List<TitleData> queryTitleDataList(DBQueryHelper helper) {
        QueryBuilder<TitleData> builder = query(helper);
        if (helper.limit > 0) {
            // Rows skipped = pageIndex × limit. For example, pageIndex 2 with limit 20 reads rows
            // 40 to 59.
            builder.offset(helper.pageIndex * helper.limit).limit(helper.limit);
        }
        return builder.list();
    }

    public synchronized int countTitleData(DBQueryHelper helper) {
        return (int) query(helper).count();
    }

    /** The distinct text types among the rows of one query. */
    public synchronized List<String> queryTextTypeList(DB_TYPE type, String timestamp) {
        List<String> types = new ArrayList<>();
        Database db = dao(type).getDatabase();
        String sql = "SELECT DISTINCT " + TitleDataDao.Properties.TextType.columnName + " FROM "
                + TitleDataDao.TABLENAME + " WHERE " + TitleDataDao.Properties.Timestamp.columnName + "=?";
        // The timestamp is bound as an argument, not pasted into the SQL. The cursor closes when
        // the block ends.
        try (Cursor cursor = db.rawQuery(sql, new String[]{timestamp})) {
            while (cursor.moveToNext()) {
                types.add(cursor.getString(0));
            }
        }
        return types;
    }
}

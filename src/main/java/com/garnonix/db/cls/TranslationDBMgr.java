package com.garnonix.db.cls;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garnonix.db.datas.TranslationEntry;
import com.garnonix.db.datas.TranslationEntryDao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;

/**
 * The translation table (translation.db): stored translations looked up by source text and target
 * language.
 */
public class TranslationDBMgr {
    /**
     * Created on the first Ins() call. release() clears it, so the next Ins() builds a new
     * instance.
     */
    private static TranslationDBMgr ins;

    private Database db;
    private TranslationEntryDao translationEntryDao;
    private Query<TranslationEntry> translationEntryQuery;

    private TranslationDBMgr() {
    }

    public static TranslationDBMgr Ins() {
        if (ins == null) {
            synchronized (TranslationDBMgr.class) {
                if (ins == null) {
                    ins = new TranslationDBMgr();
                }
            }
        }
        return ins;
    }

    /**
     * Opens translation.db and creates its table when missing; a second call keeps the open one.
     */
    public synchronized void init(Context ctx) {
        // A second call keeps the first connection, even when it is given another Context.
        if (db != null) {
            return;
        }
        SQLiteDatabase sqLiteDatabase = ctx.getApplicationContext()
                .openOrCreateDatabase("translation.db", Context.MODE_PRIVATE, null);
        db = new StandardDatabase(sqLiteDatabase);
        // Passing true keeps an existing table and unique index as they are.
        TranslationEntryDao.createTable(db, true);
        translationEntryDao = new TranslationEntryDao(new DaoConfig(db, TranslationEntryDao.class));
        // parameter 0 is the source text, parameter 1 the target language
        translationEntryQuery = translationEntryDao.queryBuilder()
                .where(TranslationEntryDao.Properties.SrcText.eq(""),
                        TranslationEntryDao.Properties.DstLang.eq(""))
                .build();
    }

    /**
     * A query for the calling thread (the parsers run on pool threads), with the source text and
     * the target language set as parameters 0 and 1.
     */
    public Query<TranslationEntry> getTranslationEntryQuery(String srcText, String dstLang) {
        // forCurrentThread gives each thread its own copy. Setting parameters on one shared query
        // from several threads would mix their values. init must have run first.
        Query<TranslationEntry> query = translationEntryQuery.forCurrentThread();
        query.setParameter(0, srcText);
        query.setParameter(1, dstLang);
        return query;
    }

    public synchronized void release() {
        if (db != null) {
            db.close();
        }
        // Clearing every field lets a later init open the file again.
        db = null;
        translationEntryDao = null;
        translationEntryQuery = null;
        ins = null;
    }
}

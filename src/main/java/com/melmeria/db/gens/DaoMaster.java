package com.melmeria.db.gens;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Schema holder; it registers the single TitleDataDao and opens sessions over it.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Raising this number makes an OpenHelper run onUpgrade on existing databases; with
     * DevOpenHelper that drops and recreates the table, so all stored rows are lost.
     */
    public static final int SCHEMA_VERSION = 51;
    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        TitleDataDao.createTable(db, ifNotExists);
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // Uses DevOpenHelper, so any schema version change erases the stored titles.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        return new DaoMaster(db).newSession();
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        TitleDataDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw SQLiteDatabase in a StandardDatabase before passing it to the Database
        // constructor.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(TitleDataDao.class);
    }

    @Override
    public DaoSession newSession() {
        // By default a session uses a session-wide identity scope, so loading the same key twice
        // returns the same cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // The upgrade ignores oldVersion and newVersion: it drops the table and recreates it
            // empty, with no migration.
            dropAllTables(db, true);
            onCreate(db);
        }

    }

}

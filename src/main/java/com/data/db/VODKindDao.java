/*
 * Maps VODKind objects to rows of the VODKIND table and back: an id that SQLite assigns, ten
 * integer columns and a nullable name. createTable and dropTable set up the schema for DaoMaster.
 * bindValues writes an entity into a statement, the readEntity methods build or refill one from a
 * cursor, and updateKeyAfterInsert stores the new row id. All of these count column positions
 * instead of looking up names, so Properties, the CREATE statement, the bind indexes and the
 * cursor offsets must change together.
 */
package com.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.vallarex.VODKind;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VODKIND".
 */
public class VODKindDao extends AbstractDao<VODKind, Long> {

    public static final String TABLENAME = "VODKIND";

    /**
     * Properties of entity VODKind.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column position: UiPageTotalNum at 3 is bound at
         * statement index 4 and read at cursor offset + 3. Only Id is the primary key, stored in
         * the column named _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Pid = new Property(1, int.class, "pid", false, "PID");
        public final static Property Kid = new Property(2, int.class, "kid", false, "KID");
        public final static Property UiPageTotalNum = new Property(3, int.class, "uiPageTotalNum", false, "UI_PAGE_TOTAL_NUM");
        public final static Property CachePageTotalNum = new Property(4, int.class, "cachePageTotalNum", false, "CACHE_PAGE_TOTAL_NUM");
        public final static Property UiPageIndex = new Property(5, int.class, "uiPageIndex", false, "UI_PAGE_INDEX");
        public final static Property CachePageIndex = new Property(6, int.class, "cachePageIndex", false, "CACHE_PAGE_INDEX");
        public final static Property TotalMovieNum = new Property(7, int.class, "totalMovieNum", false, "TOTAL_MOVIE_NUM");
        public final static Property CachePageMod = new Property(8, int.class, "cachePageMod", false, "CACHE_PAGE_MOD");
        public final static Property Sort = new Property(9, int.class, "sort", false, "SORT");
        public final static Property HotNum = new Property(10, int.class, "hotNum", false, "HOT_NUM");
        public final static Property Name = new Property(11, String.class, "name", false, "NAME");
    }

    public VODKindDao(DaoConfig config) {
        super(config);
    }

    public VODKindDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, which DaoMaster's OpenHelper.onCreate passes, this statement
        // fails on a database that already has the table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"VODKIND\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PID\" INTEGER NOT NULL ," + // 1: pid
                "\"KID\" INTEGER NOT NULL ," + // 2: kid
                "\"UI_PAGE_TOTAL_NUM\" INTEGER NOT NULL ," + // 3: uiPageTotalNum
                "\"CACHE_PAGE_TOTAL_NUM\" INTEGER NOT NULL ," + // 4: cachePageTotalNum
                "\"UI_PAGE_INDEX\" INTEGER NOT NULL ," + // 5: uiPageIndex
                "\"CACHE_PAGE_INDEX\" INTEGER NOT NULL ," + // 6: cachePageIndex
                "\"TOTAL_MOVIE_NUM\" INTEGER NOT NULL ," + // 7: totalMovieNum
                "\"CACHE_PAGE_MOD\" INTEGER NOT NULL ," + // 8: cachePageMod
                "\"SORT\" INTEGER NOT NULL ," + // 9: sort
                "\"HOT_NUM\" INTEGER NOT NULL ," + // 10: hotNum
                "\"NAME\" TEXT);"); // 11: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VODKIND\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VODKind entity) {
        // Clearing comes first because the statement is reused. A null id or name is simply left
        // unbound, and without the clear it would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();

        // An unbound id makes the column NULL, and the AUTOINCREMENT key then has SQLite assign
        // the next row id, which updateKeyAfterInsert copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind indexes are 1-based, one above the column position: pid is column 1 and is bound at
        // index 2.
        stmt.bindLong(2, entity.getPid());
        stmt.bindLong(3, entity.getKid());
        stmt.bindLong(4, entity.getUiPageTotalNum());
        stmt.bindLong(5, entity.getCachePageTotalNum());
        stmt.bindLong(6, entity.getUiPageIndex());
        stmt.bindLong(7, entity.getCachePageIndex());
        stmt.bindLong(8, entity.getTotalMovieNum());
        stmt.bindLong(9, entity.getCachePageMod());
        stmt.bindLong(10, entity.getSort());
        stmt.bindLong(11, entity.getHotNum());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(12, name);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VODKind entity) {
        // Makes the same bindings, in the same order, as the SQLiteStatement form above, for
        // greenDAO's own statement wrapper; any column change must be made in both.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPid());
        stmt.bindLong(3, entity.getKid());
        stmt.bindLong(4, entity.getUiPageTotalNum());
        stmt.bindLong(5, entity.getCachePageTotalNum());
        stmt.bindLong(6, entity.getUiPageIndex());
        stmt.bindLong(7, entity.getCachePageIndex());
        stmt.bindLong(8, entity.getTotalMovieNum());
        stmt.bindLong(9, entity.getCachePageMod());
        stmt.bindLong(10, entity.getSort());
        stmt.bindLong(11, entity.getHotNum());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(12, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so every read adds it to
        // the column position.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VODKind readEntity(Cursor cursor, int offset) {
        // Arguments go in column order. Only id and name check for NULL, because the ten int
        // columns are declared NOT NULL and are read straight with getInt.
        VODKind entity = new VODKind( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // pid
            cursor.getInt(offset + 2), // kid
            cursor.getInt(offset + 3), // uiPageTotalNum
            cursor.getInt(offset + 4), // cachePageTotalNum
            cursor.getInt(offset + 5), // uiPageIndex
            cursor.getInt(offset + 6), // cachePageIndex
            cursor.getInt(offset + 7), // totalMovieNum
            cursor.getInt(offset + 8), // cachePageMod
            cursor.getInt(offset + 9), // sort
            cursor.getInt(offset + 10), // hotNum
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // name
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VODKind entity, int offset) {
        // Refills an existing object in place, field by field, from the same offsets the
        // constructor form uses.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPid(cursor.getInt(offset + 1));
        entity.setKid(cursor.getInt(offset + 2));
        entity.setUiPageTotalNum(cursor.getInt(offset + 3));
        entity.setCachePageTotalNum(cursor.getInt(offset + 4));
        entity.setUiPageIndex(cursor.getInt(offset + 5));
        entity.setCachePageIndex(cursor.getInt(offset + 6));
        entity.setTotalMovieNum(cursor.getInt(offset + 7));
        entity.setCachePageMod(cursor.getInt(offset + 8));
        entity.setSort(cursor.getInt(offset + 9));
        entity.setHotNum(cursor.getInt(offset + 10));
        entity.setName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }

    @Override
    protected final Long updateKeyAfterInsert(VODKind entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so a later update or delete of that
        // object finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VODKind entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VODKind entity) {
        // greenDAO's save() uses this check: it inserts when the id is null and updates when it is
        // set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}

/*
 * Maps TitleData objects to rows of the SQLite table TITLE_DATA for greenDAO's AbstractDao, keyed
 * by the nullable Long id. createTable and dropTable build and remove the table and its unique
 * index. bindValues writes an entity into a prepared statement by 1-based parameter index, and
 * readKey and both readEntity methods read a cursor row back starting at a column offset. Property
 * ordinals, SQL column order, bind indexes minus one and cursor offsets all name the same 22
 * positions, so a column that is added or moved must change in every one of them. After an insert,
 * updateKeyAfterInsert writes the new rowid back into the entity.
 */
package com.melmeria.db.gens;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melmeria.db.datas.TitleData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TITLE_DATA".
 */
public class TitleDataDao extends AbstractDao<TitleData, Long> {

    /**
     * The SQL in createTable and dropTable spells this name out literally, so a rename must touch
     * all three places.
     */
    public static final String TABLENAME = "TITLE_DATA";

    /**
     * Builds the DAO without a session; DaoSession uses the two-argument constructor below.
     */
    public TitleDataDao(DaoConfig config) {
        super(config);
    }
    /**
     * Properties of entity TitleData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key column _id. Each ordinal equals the offset readEntity adds
         * and is one less than the bind index, e.g. Tag is ordinal 17, read at offset+17 and bound
         * at 18.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SrcText = new Property(1, String.class, "srcText", false, "SRC_TEXT");
        public final static Property ChsText = new Property(2, String.class, "chsText", false, "CHS_TEXT");
        public final static Property PinYin = new Property(3, String.class, "pinYin", false, "PIN_YIN");
        public final static Property PinYinNoSpace = new Property(4, String.class, "pinYinNoSpace", false, "PIN_YIN_NO_SPACE");
        public final static Property Letter = new Property(5, String.class, "letter", false, "LETTER");
        public final static Property TextType = new Property(6, String.class, "textType", false, "TEXT_TYPE");
        public final static Property Pid = new Property(7, String.class, "pid", false, "PID");
        public final static Property Cid = new Property(8, String.class, "cid", false, "CID");
        public final static Property Year = new Property(9, String.class, "year", false, "YEAR");
        public final static Property Language = new Property(10, String.class, "language", false, "LANGUAGE");
        public final static Property Director = new Property(11, String.class, "director", false, "DIRECTOR");
        public final static Property Actor = new Property(12, String.class, "actor", false, "ACTOR");
        public final static Property Area = new Property(13, String.class, "area", false, "AREA");
        public final static Property Img = new Property(14, String.class, "img", false, "IMG");
        public final static Property Timestamp = new Property(15, String.class, "timestamp", false, "TIMESTAMP");
        public final static Property ShowName = new Property(16, String.class, "showName", false, "SHOW_NAME");
        public final static Property Tag = new Property(17, String.class, "tag", false, "TAG");
        /**
         * These four map to primitive fields on the entity, which is why their columns are
         * declared NOT NULL.
         */
        public final static Property PinYinNum = new Property(18, int.class, "pinYinNum", false, "PIN_YIN_NUM");
        public final static Property Mid = new Property(19, int.class, "mid", false, "MID");
        public final static Property Secore = new Property(20, float.class, "secore", false, "SECORE");
        public final static Property IsCategory = new Property(21, boolean.class, "isCategory", false, "IS_CATEGORY");
    }

    /**
     * Used by DaoSession, which passes its config with the identity scope already set up.
     */
    public TitleDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix guards both the table and the index, so with ifNotExists a second call
        // on an existing schema does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An _id declared INTEGER PRIMARY KEY becomes the SQLite rowid, and AUTOINCREMENT stops
        // ids of deleted rows from being handed out again. Ordinals 1 to 8 and 18 to 21 are NOT
        // NULL; 9 to 17 accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"TITLE_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SRC_TEXT\" TEXT NOT NULL ," + // 1: srcText
                "\"CHS_TEXT\" TEXT NOT NULL ," + // 2: chsText
                "\"PIN_YIN\" TEXT NOT NULL ," + // 3: pinYin
                "\"PIN_YIN_NO_SPACE\" TEXT NOT NULL ," + // 4: pinYinNoSpace
                "\"LETTER\" TEXT NOT NULL ," + // 5: letter
                "\"TEXT_TYPE\" TEXT NOT NULL ," + // 6: textType
                "\"PID\" TEXT NOT NULL ," + // 7: pid
                "\"CID\" TEXT NOT NULL ," + // 8: cid
                "\"YEAR\" TEXT," + // 9: year
                "\"LANGUAGE\" TEXT," + // 10: language
                "\"DIRECTOR\" TEXT," + // 11: director
                "\"ACTOR\" TEXT," + // 12: actor
                "\"AREA\" TEXT," + // 13: area
                "\"IMG\" TEXT," + // 14: img
                "\"TIMESTAMP\" TEXT," + // 15: timestamp
                "\"SHOW_NAME\" TEXT," + // 16: showName
                "\"TAG\" TEXT," + // 17: tag
                "\"PIN_YIN_NUM\" INTEGER NOT NULL ," + // 18: pinYinNum
                "\"MID\" INTEGER NOT NULL ," + // 19: mid
                "\"SECORE\" REAL NOT NULL ," + // 20: secore
                "\"IS_CATEGORY\" INTEGER NOT NULL );"); // 21: isCategory
        // A plain insert that repeats all eight indexed values of an existing row fails with a
        // constraint error; PIN_YIN_NO_SPACE and the later columns play no part. TIMESTAMP is
        // nullable, and SQLite treats NULLs as distinct in a unique index, so two rows with null
        // timestamp never collide here even when the other seven values match.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_TITLE_DATA_SRC_TEXT_CHS_TEXT_PIN_YIN_LETTER_TEXT_TYPE_PID_CID_TIMESTAMP ON \"TITLE_DATA\"" +
                " (\"SRC_TEXT\" ASC,\"CHS_TEXT\" ASC,\"PIN_YIN\" ASC,\"LETTER\" ASC,\"TEXT_TYPE\" ASC,\"PID\" ASC,\"CID\" ASC,\"TIMESTAMP\" ASC);");

    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops a table's indexes along with it, so a later createTable can recreate the
        // unique index without a name clash.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TITLE_DATA\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, TitleData entity) {
        // The statement is reused between entities, so without this clear a nullable field skipped
        // below would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the next rowid, which
        // updateKeyAfterInsert then stores back on the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The eight required strings are bound without a null check, and
        // SQLiteStatement.bindString throws IllegalArgumentException for null, so srcText through
        // cid must be set before insert or update.
        stmt.bindString(2, entity.getSrcText());
        stmt.bindString(3, entity.getChsText());
        stmt.bindString(4, entity.getPinYin());
        stmt.bindString(5, entity.getPinYinNoSpace());
        stmt.bindString(6, entity.getLetter());
        stmt.bindString(7, entity.getTextType());
        stmt.bindString(8, entity.getPid());
        stmt.bindString(9, entity.getCid());

        // Optional columns are bound only when non-null; the cleared parameter stays NULL
        // otherwise.
        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(10, year);
        }

        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(11, language);
        }

        String director = entity.getDirector();
        if (director != null) {
            stmt.bindString(12, director);
        }

        String actor = entity.getActor();
        if (actor != null) {
            stmt.bindString(13, actor);
        }

        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(14, area);
        }

        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(15, img);
        }

        String timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindString(16, timestamp);
        }

        String showName = entity.getShowName();
        if (showName != null) {
            stmt.bindString(17, showName);
        }

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(18, tag);
        }
        // pinYinNum and mid widen from int. secore is bound as a double, e.g. 7.1f becomes
        // 7.099999904632568, and readEntity's getFloat turns that back into 7.1f.
        stmt.bindLong(19, entity.getPinYinNum());
        stmt.bindLong(20, entity.getMid());
        stmt.bindDouble(21, entity.getSecore());
        // isCategory becomes 1 or 0, the same encoding readEntity decodes with getShort != 0.
        stmt.bindLong(22, entity.getIsCategory() ? 1L : 0L);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, TitleData entity) {
        // Same bindings as the SQLiteStatement version, for greenDAO's Database statement type; a
        // change to one must be copied to the other.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getSrcText());
        stmt.bindString(3, entity.getChsText());
        stmt.bindString(4, entity.getPinYin());
        stmt.bindString(5, entity.getPinYinNoSpace());
        stmt.bindString(6, entity.getLetter());
        stmt.bindString(7, entity.getTextType());
        stmt.bindString(8, entity.getPid());
        stmt.bindString(9, entity.getCid());

        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(10, year);
        }

        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(11, language);
        }

        String director = entity.getDirector();
        if (director != null) {
            stmt.bindString(12, director);
        }

        String actor = entity.getActor();
        if (actor != null) {
            stmt.bindString(13, actor);
        }

        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(14, area);
        }

        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(15, img);
        }

        String timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindString(16, timestamp);
        }

        String showName = entity.getShowName();
        if (showName != null) {
            stmt.bindString(17, showName);
        }

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(18, tag);
        }
        stmt.bindLong(19, entity.getPinYinNum());
        stmt.bindLong(20, entity.getMid());
        stmt.bindDouble(21, entity.getSecore());
        stmt.bindLong(22, entity.getIsCategory() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's slice, hence offset+0; isNull is checked
        // first so that a NULL _id comes back as null rather than as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public TitleData readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which is the column order. The
        // offset lets this entity's columns start after other columns in the same cursor row.
        // Required columns skip the isNull check because NOT NULL guarantees a value.
        TitleData entity = new TitleData( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // srcText
                cursor.getString(offset + 2), // chsText
                cursor.getString(offset + 3), // pinYin
                cursor.getString(offset + 4), // pinYinNoSpace
                cursor.getString(offset + 5), // letter
                cursor.getString(offset + 6), // textType
                cursor.getString(offset + 7), // pid
                cursor.getString(offset + 8), // cid
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // year
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // language
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // director
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // actor
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // area
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // img
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // timestamp
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // showName
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // tag
                cursor.getInt(offset + 18), // pinYinNum
                cursor.getInt(offset + 19), // mid
                cursor.getFloat(offset + 20), // secore
                cursor.getShort(offset + 21) != 0 // isCategory
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, TitleData entity, int offset) {
        // Refreshes an existing instance in place using the same offsets as the constructing
        // readEntity, so the two methods must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSrcText(cursor.getString(offset + 1));
        entity.setChsText(cursor.getString(offset + 2));
        entity.setPinYin(cursor.getString(offset + 3));
        entity.setPinYinNoSpace(cursor.getString(offset + 4));
        entity.setLetter(cursor.getString(offset + 5));
        entity.setTextType(cursor.getString(offset + 6));
        entity.setPid(cursor.getString(offset + 7));
        entity.setCid(cursor.getString(offset + 8));
        entity.setYear(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLanguage(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDirector(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setActor(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setArea(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setImg(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setTimestamp(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setShowName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setTag(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setPinYinNum(cursor.getInt(offset + 18));
        entity.setMid(cursor.getInt(offset + 19));
        entity.setSecore(cursor.getFloat(offset + 20));
        // Any nonzero stored value reads as true, matching the 1 or 0 that bindValues writes.
        entity.setIsCategory(cursor.getShort(offset + 21) != 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public final Long updateKeyAfterInsert(TitleData entity, long rowId) {
        // Because _id is the INTEGER PRIMARY KEY, the rowid from the insert is the _id value; e.g.
        // an insert that gets rowid 42 leaves getId() returning 42.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(TitleData entity) {
        // Null-safe: a null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TitleData entity) {
        // Unlike getKey this dereferences entity, so it must not be null; it turns true once id is
        // set, e.g. by updateKeyAfterInsert or readEntity.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // True because TitleData has a setter for every column, which readEntity(Cursor,
        // TitleData, int) needs in order to refresh an entity in place.
        return true;
    }

}

/*
 * Maps VODMovieDetail objects to rows of the VODMOVIE_DETAIL SQLite table for greenDAO.
 * createTable and dropTable manage the schema, the two bindValues methods copy an entity's fields
 * into a prepared insert or update statement, and readKey and the two readEntity methods build or
 * refill an entity from a cursor row. Column position, Properties ordinal and bind index stay in
 * step: the bind index is the ordinal plus one, and the cursor column is the offset plus the
 * ordinal. The two list fields, pageTitles and subtitles, are each stored as a single TEXT column
 * through their own List2StrConverter. After an insert, the new row id goes back into the entity
 * through updateKeyAfterInsert.
 */
package com.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.data.db.cls.List2StrConverter;
import com.vallarex.VODMovieDetail;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "VODMOVIE_DETAIL".
 */
public class VODMovieDetailDao extends AbstractDao<VODMovieDetail, Long> {

    public static final String TABLENAME = "VODMOVIE_DETAIL";

    /**
     * Properties of entity VODMovieDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal, which is the column position readEntity reads from
         * and one less than the bind index in bindValues. The boolean marks the primary key, and
         * the last argument is the SQL column name, so the key column is _id, not ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * mid is a primitive int, as is playUrlNum, so it can never be null. Its column is NOT
         * NULL, and it is bound and read without null checks.
         */
        public final static Property Mid = new Property(1, int.class, "mid", false, "MID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Area = new Property(3, String.class, "area", false, "AREA");
        public final static Property Language = new Property(4, String.class, "language", false, "LANGUAGE");
        public final static Property Year = new Property(5, String.class, "year", false, "YEAR");
        public final static Property Duration = new Property(6, String.class, "duration", false, "DURATION");
        public final static Property Director = new Property(7, String.class, "director", false, "DIRECTOR");
        public final static Property Actor = new Property(8, String.class, "actor", false, "ACTOR");
        public final static Property Content = new Property(9, String.class, "content", false, "CONTENT");
        public final static Property ImgUrl = new Property(10, String.class, "imgUrl", false, "IMG_URL");
        public final static Property PlayUrlNum = new Property(11, int.class, "playUrlNum", false, "PLAY_URL_NUM");
        public final static Property PageTitles = new Property(12, String.class, "pageTitles", false, "PAGE_TITLES");
        public final static Property Subtitles = new Property(13, String.class, "subtitles", false, "SUBTITLES");
    }

    /**
     * Each list column has its own converter. convertToDatabaseValue produces the String bound in
     * bindValues, and convertToEntityProperty turns that String back into a list in readEntity.
     */
    private final List2StrConverter pageTitlesConverter = new List2StrConverter();
    private final List2StrConverter subtitlesConverter = new List2StrConverter();

    /**
     * Both constructors only hand their arguments to AbstractDao. The DaoConfig carries the
     * database and this table's column metadata.
     */
    public VODMovieDetailDao(DaoConfig config) {
        super(config);
    }

    public VODMovieDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the table and the MID index are created only when absent, so the
        // call can run on every start. With false, a second call fails because the table already
        // exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"VODMOVIE_DETAIL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MID\" INTEGER NOT NULL ," + // 1: mid
                "\"TITLE\" TEXT," + // 2: title
                "\"AREA\" TEXT," + // 3: area
                "\"LANGUAGE\" TEXT," + // 4: language
                "\"YEAR\" TEXT," + // 5: year
                "\"DURATION\" TEXT," + // 6: duration
                "\"DIRECTOR\" TEXT," + // 7: director
                "\"ACTOR\" TEXT," + // 8: actor
                "\"CONTENT\" TEXT," + // 9: content
                "\"IMG_URL\" TEXT," + // 10: imgUrl
                "\"PLAY_URL_NUM\" INTEGER NOT NULL ," + // 11: playUrlNum
                "\"PAGE_TITLES\" TEXT," + // 12: pageTitles
                "\"SUBTITLES\" TEXT);"); // 13: subtitles
        // One detail per movie: a second insert for the same mid fails, and insertOrReplace overwrites
        // it.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_VODMOVIE_DETAIL_MID ON \"VODMOVIE_DETAIL\"" +
                " (\"MID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error. SQLite
        // drops the MID index together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VODMOVIE_DETAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VODMovieDetail entity) {
        // The statement is reused between entities. Clearing it first means every field skipped
        // below for being null binds as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        // A null id leaves parameter 1 as NULL. Because _id is INTEGER PRIMARY KEY AUTOINCREMENT,
        // SQLite then assigns the next row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The bind index is the Properties ordinal plus one: Mid has ordinal 1 and binds to 2, and
        // Subtitles has ordinal 13 and binds to 14.
        stmt.bindLong(2, entity.getMid());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(4, area);
        }

        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(5, language);
        }

        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(6, year);
        }

        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(7, duration);
        }

        String director = entity.getDirector();
        if (director != null) {
            stmt.bindString(8, director);
        }

        String actor = entity.getActor();
        if (actor != null) {
            stmt.bindString(9, actor);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(11, imgUrl);
        }
        // playUrlNum is an int, so it is always bound, 0 included, and PLAY_URL_NUM is never NULL.
        stmt.bindLong(12, entity.getPlayUrlNum());

        // The list is stored as the converter's single String. A null list leaves the column NULL,
        // which readEntity turns back into null, while an empty list still goes through the
        // converter like any other list.
        ArrayList<String> pageTitles = entity.getPageTitles();
        if (pageTitles != null) {
            stmt.bindString(13, pageTitlesConverter.convertToDatabaseValue(pageTitles));
        }

        List<String> subtitles = entity.getSubtitles();
        if (subtitles != null) {
            stmt.bindString(14, subtitlesConverter.convertToDatabaseValue(subtitles));
        }
    }

    /**
     * This overload makes the same bindings as the SQLiteStatement one, through greenDAO's
     * DatabaseStatement wrapper. Any column change has to be made here, in the other overload and
     * in both readEntity methods.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, VODMovieDetail entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMid());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(4, area);
        }

        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(5, language);
        }

        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(6, year);
        }

        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(7, duration);
        }

        String director = entity.getDirector();
        if (director != null) {
            stmt.bindString(8, director);
        }

        String actor = entity.getActor();
        if (actor != null) {
            stmt.bindString(9, actor);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(11, imgUrl);
        }
        stmt.bindLong(12, entity.getPlayUrlNum());

        ArrayList<String> pageTitles = entity.getPageTitles();
        if (pageTitles != null) {
            stmt.bindString(13, pageTitlesConverter.convertToDatabaseValue(pageTitles));
        }

        List<String> subtitles = entity.getSubtitles();
        if (subtitles != null) {
            stmt.bindString(14, subtitlesConverter.convertToDatabaseValue(subtitles));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in column offset + 0. The offset lets the row start after other columns:
        // with offset 5, _id is read from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VODMovieDetail readEntity(Cursor cursor, int offset) {
        // Arguments follow the entity constructor's parameter order, which must match the column
        // order. With offset 0, column 11 feeds playUrlNum and column 12 goes through
        // pageTitlesConverter. The id is tested with isNull so that a NULL key comes back as null
        // rather than as 0.
        VODMovieDetail entity = new VODMovieDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // mid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // area
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // language
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // year
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // duration
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // director
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // actor
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // content
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // imgUrl
            cursor.getInt(offset + 11), // playUrlNum
            cursor.isNull(offset + 12) ? null : pageTitlesConverter.convertToEntityProperty(cursor.getString(offset + 12)), // pageTitles
            cursor.isNull(offset + 13) ? null : subtitlesConverter.convertToEntityProperty(cursor.getString(offset + 13)) // subtitles
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VODMovieDetail entity, int offset) {
        // Refills an existing entity in place from the row, using the same column-to-field mapping
        // as the constructor call above. greenDAO uses this when it refreshes an entity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMid(cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setArea(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLanguage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setYear(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDuration(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDirector(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setActor(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setImgUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPlayUrlNum(cursor.getInt(offset + 11));
        entity.setPageTitles(cursor.isNull(offset + 12) ? null : pageTitlesConverter.convertToEntityProperty(cursor.getString(offset + 12)));
        entity.setSubtitles(cursor.isNull(offset + 13) ? null : subtitlesConverter.convertToEntityProperty(cursor.getString(offset + 13)));
     }

    /**
     * Writes the row id SQLite assigned back into the entity, so a later update or delete of the
     * same object finds its row. For example, inserting with a null id into a table that has never
     * held rows sets id to 1.
     */
    @Override
    protected final Long updateKeyAfterInsert(VODMovieDetail entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VODMovieDetail entity) {
        // A null entity yields a null key here instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VODMovieDetail entity) {
        // Unlike getKey, this dereferences entity, so the argument must be non-null. greenDAO's
        // save() updates the row when this is true and inserts when it is false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh existing rows of this table through the
        // entity objects.
        return true;
    }

}

/*
 * Maps TranslationEntry objects to TRANSLATION_ENTRY rows for greenDAO. createTable sets up the
 * table and a unique index, bindValues writes an entity into an insert or update statement, and
 * readKey and readEntity rebuild it from a cursor. The unique index on source text and target
 * language allows only one stored translation per pair, so a lookup by those two values returns at
 * most one row. Source text and target language are NOT NULL and are bound without null checks, so
 * both must be set before any insert.
 */
package com.garnonix.db.datas;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TRANSLATION_ENTRY".
 */
public class TranslationEntryDao extends AbstractDao<TranslationEntry, Long> {

    public static final String TABLENAME = "TRANSLATION_ENTRY";

    /**
     * Properties of entity TranslationEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SrcText = new Property(1, String.class, "srcText", false, "SRC_TEXT");
        public final static Property DstLang = new Property(2, String.class, "dstLang", false, "DST_LANG");
        public final static Property TranslationText = new Property(3, String.class, "translationText", false, "TRANSLATION_TEXT");
    }

    public TranslationEntryDao(DaoConfig config) {
        super(config);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, both the table and its index are created only when missing, so
        // the call can run on every open.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TRANSLATION_ENTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SRC_TEXT\" TEXT NOT NULL ," + // 1: srcText
                "\"DST_LANG\" TEXT NOT NULL ," + // 2: dstLang
                "\"TRANSLATION_TEXT\" TEXT);"); // 3: translationText
        // A plain insert of a second row with the same source text and target language fails on
        // this index. For example, ("Hello", "de") can be stored once, while ("Hello", "fr") is a
        // separate row.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_TRANSLATION_ENTRY_SRC_TEXT_DST_LANG ON \"TRANSLATION_ENTRY\"" +
                " (\"SRC_TEXT\" ASC,\"DST_LANG\" ASC);");
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TranslationEntry entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // There is no null check here, because srcText and dstLang fill NOT NULL columns.
        // Android's bindString rejects a null value, so an entity missing either cannot be bound.
        stmt.bindString(2, entity.getSrcText());
        stmt.bindString(3, entity.getDstLang());

        // translationText may be null; thanks to clearBindings, it then stays SQL NULL.
        String translationText = entity.getTranslationText();
        if (translationText != null) {
            stmt.bindString(4, translationText);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TranslationEntry entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // These are the same NOT NULL bindings as in the SQLiteStatement overload, and the same
        // non-null precondition applies.
        stmt.bindString(2, entity.getSrcText());
        stmt.bindString(3, entity.getDstLang());

        String translationText = entity.getTranslationText();
        if (translationText != null) {
            stmt.bindString(4, translationText);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TranslationEntry readEntity(Cursor cursor, int offset) {
        // The srcText and dstLang columns are NOT NULL, so they are read without isNull checks,
        // while the id and the translation may be null.
        TranslationEntry entity = new TranslationEntry( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // srcText
                cursor.getString(offset + 2), // dstLang
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // translationText
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TranslationEntry entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSrcText(cursor.getString(offset + 1));
        entity.setDstLang(cursor.getString(offset + 2));
        entity.setTranslationText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(TranslationEntry entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TranslationEntry entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TranslationEntry entity) {
        // The entity must be non-null. When this returns true, save() updates the row; when the id
        // is null, it inserts.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}

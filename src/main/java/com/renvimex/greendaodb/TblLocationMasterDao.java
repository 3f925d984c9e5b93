/*
 * Maps TblLocationMaster to the SQLite table TBL_LOCATION_MASTER for greenDAO: createTable and
 * dropTable run the DDL, the bindValues methods copy an entity into an insert or update statement,
 * and the readEntity and readKey methods build entities back from a cursor. updateKeyAfterInsert
 * writes the new row id back into the entity, so the id is set once an insert has run.
 */
package com.renvimex.greendaodb;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TBL_LOCATION_MASTER", in the form greenDAO's generator writes.
 */
public class TblLocationMasterDao extends AbstractDao<TblLocationMaster, Long> {

    public static final String TABLENAME = "TBL_LOCATION_MASTER";

    /**
     * Properties of entity TblLocationMaster. Can be used for QueryBuilder and for referencing
     * column names.
     */
    public static class Properties {
        /**
         * Each Property's ordinal is its column's place in createTable; the statement bind index
         * is that ordinal plus one, so Latitude, ordinal 1, binds at 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Latitude = new Property(1, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(2, double.class, "longitude", false, "LONGITUDE");
        public final static Property Date = new Property(3, long.class, "date", false, "DATE");
        public final static Property LocationDiffByAndroid = new Property(4, Double.class, "locationDiffByAndroid", false, "LOCATION_DIFF_BY_ANDROID");
        public final static Property LocationDiffByHaversine = new Property(5, Double.class, "locationDiffByHaversine", false, "LOCATION_DIFF_BY_HAVERSINE");
        public final static Property LocationDiffByInverse = new Property(6, Double.class, "locationDiffByInverse", false, "LOCATION_DIFF_BY_INVERSE");
    }

    public TblLocationMasterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Primitive fields get NOT NULL columns; the Double differences get nullable REAL columns.
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"TBL_LOCATION_MASTER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"LATITUDE\" REAL NOT NULL ," +
                "\"LONGITUDE\" REAL NOT NULL ," +
                "\"DATE\" INTEGER NOT NULL ," +
                "\"LOCATION_DIFF_BY_ANDROID\" REAL," +
                "\"LOCATION_DIFF_BY_HAVERSINE\" REAL," +
                "\"LOCATION_DIFF_BY_INVERSE\" REAL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TBL_LOCATION_MASTER\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TblLocationMaster entity) {
        // Clearing first matters because greenDAO reuses statements: a field skipped below because
        // it is null would otherwise keep the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id unbound, so it is NULL and SQLite assigns the next key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getLatitude());
        stmt.bindDouble(3, entity.getLongitude());
        stmt.bindLong(4, entity.getDate());
        Double locationDiffByAndroid = entity.getLocationDiffByAndroid();
        if (locationDiffByAndroid != null) {
            stmt.bindDouble(5, locationDiffByAndroid);
        }
        Double locationDiffByHaversine = entity.getLocationDiffByHaversine();
        if (locationDiffByHaversine != null) {
            stmt.bindDouble(6, locationDiffByHaversine);
        }
        Double locationDiffByInverse = entity.getLocationDiffByInverse();
        if (locationDiffByInverse != null) {
            stmt.bindDouble(7, locationDiffByInverse);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TblLocationMaster entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getLatitude());
        stmt.bindDouble(3, entity.getLongitude());
        stmt.bindLong(4, entity.getDate());
        Double locationDiffByAndroid = entity.getLocationDiffByAndroid();
        if (locationDiffByAndroid != null) {
            stmt.bindDouble(5, locationDiffByAndroid);
        }
        Double locationDiffByHaversine = entity.getLocationDiffByHaversine();
        if (locationDiffByHaversine != null) {
            stmt.bindDouble(6, locationDiffByHaversine);
        }
        Double locationDiffByInverse = entity.getLocationDiffByInverse();
        if (locationDiffByInverse != null) {
            stmt.bindDouble(7, locationDiffByInverse);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column; it is 0 unless the query puts
        // other columns in front.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TblLocationMaster readEntity(Cursor cursor, int offset) {
        // The cursor columns must come in createTable's order; isNull guards keep NULL differences
        // as null instead of 0.0.
        return new TblLocationMaster(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getDouble(offset + 1), // latitude
                cursor.getDouble(offset + 2), // longitude
                cursor.getLong(offset + 3), // date
                cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // locationDiffByAndroid
                cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // locationDiffByHaversine
                cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6) // locationDiffByInverse
        );
    }

    @Override
    public void readEntity(Cursor cursor, TblLocationMaster entity, int offset) {
        TblLocationMaster read = readEntity(cursor, offset);
        entity.setId(read.getId());
    }

    @Override
    protected final Long updateKeyAfterInsert(TblLocationMaster entity, long rowId) {
        // rowId equals _id here because an INTEGER PRIMARY KEY column is SQLite's rowid.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TblLocationMaster entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TblLocationMaster entity) {
        // False for an entity never inserted, since only updateKeyAfterInsert or the constructor
        // gives it an id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

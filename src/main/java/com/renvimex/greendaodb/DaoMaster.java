/*
 * Keeps the greenDAO schema for the route-point table: it builds and drops TBL_LOCATION_MASTER,
 * registers its DAO and hands out DaoSession objects that share the registered DAO configuration.
 * The open helpers below call createAllTables on a new database, and DevOpenHelper calls
 * dropAllTables then onCreate when the stored version differs from SCHEMA_VERSION.
 */
package com.renvimex.greendaodb;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1), in the form greenDAO's generator writes.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this makes an existing database run onUpgrade; under DevOpenHelper that deletes
     * every stored route point.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        TblLocationMasterDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        TblLocationMasterDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap, which every DaoSession later reads to build its DAO; a
        // DAO not registered here has no config there.
        registerDaoClass(TblLocationMasterDao.class);
    }

    public DaoSession newSession() {
        // Session scope means that, within one session, loading the same row twice returns the
        // same TblLocationMaster object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables on first use.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false means no IF NOT EXISTS: onCreate only runs on a database with no tables yet.
            createAllTables(db, false);
        }
    }

    /**
     * Drops and recreates the tables on an upgrade.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // All rows are lost here; nothing is migrated from oldVersion to newVersion.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}

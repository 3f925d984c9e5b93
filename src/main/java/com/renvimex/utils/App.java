package com.renvimex.utils;

import android.app.Application;

import com.renvimex.greendaodb.DaoMaster;
import com.renvimex.greendaodb.DaoSession;

/**
 * The application: opens the app's SQLite database through greenDAO.
 */
public class App extends Application {
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "renvimex-db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}

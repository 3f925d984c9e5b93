package com.renvimex.utils;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.renvimex.greendaodb.DaoMaster;
import com.renvimex.greendaodb.DaoSession;

/**
 * The application: opens the app's SQLite database through greenDAO and holds the app's one Volley
 * request queue.
 */
public class App extends Application {
    private DaoSession daoSession;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "renvimex-db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    // Every request queue runs its own network and cache threads until it is stopped, so all
    // requests share this one.
    public static RequestQueue getRequestQueue(Context context) {
        App app = (App) context.getApplicationContext();
        if (app.requestQueue == null) {
            app.requestQueue = Volley.newRequestQueue(app);
        }
        return app.requestQueue;
    }
}

/*
 * Process-wide helpers built around one shared DatabaseManager. getDatabase hands out that
 * manager. LogError turns a throwable into a LogEntity row and writes it through the same manager,
 * so error logs land in the database the rest of the code uses.
 */
package com.torvevia.hiwayservices.Core;

import android.app.Application;
import android.content.Context;

import com.torvevia.hiwayservices.Database.DatabaseManager;
import com.torvevia.hiwayservices.Database.LogEntity;

import java.util.Date;

public class TApplication extends Application {

    private static DatabaseManager _database;
    /**
     * Records which application context built _database, so getDatabase can tell when a new one is
     * needed.
     */
    private static Context _databaseContext;

    /**
     * One DatabaseManager for the whole process. It is made again only when the application
     * context changes (as between Robolectric tests).
     */
    public static synchronized DatabaseManager getDatabase(Context context) {
        Context appContext = context.getApplicationContext();
        if (_database == null || _databaseContext != appContext) {
            _database = new DatabaseManager(appContext);
            _databaseContext = appContext;
        }
        return _database;
    }

    public static void LogError(Throwable throwable, Context context) {
        LogEntity entity = new LogEntity();
        // getMessage can be null for a throwable built without a message; toString adds the class
        // name, so Exception holds both.
        entity.Message = throwable.getMessage();
        entity.Exception = throwable.toString();
        entity.Date = new Date();
        // Uses the writable handle from the shared manager, so LogError works from any Context
        // without the caller opening the database.
        entity.persist(getDatabase(context).getWritableDatabase());
    }
}

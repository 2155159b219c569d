package com.torvevia.hiwayservices;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torvevia.hiwayservices.Core.TApplication;
import com.torvevia.hiwayservices.Core.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import officeserver.OfficeServer;

/**
 * Base of the tests: the app as it starts (its manifest, application and database), the office server's
 * stand-in on this machine, and a sign-in as staff member 1 (Alex Driver, crew 10) of its data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected OfficeServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = OfficeServer.start(8765, Paths.get("stubs/data/office.json"));
        context = RuntimeEnvironment.getApplication();
        signIn(1);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void signIn(int staffID) {
        context.getSharedPreferences(User.PREFS, Context.MODE_PRIVATE).edit().putString(User.TOKEN, server.tokenFor(staffID)).commit();
    }

    protected SQLiteDatabase db() {
        return TApplication.getDatabase(context).getWritableDatabase();
    }

    /** Work started off the UI thread finishes with a post to it: runs the main looper until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }
}

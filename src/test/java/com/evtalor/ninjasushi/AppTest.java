package com.evtalor.ninjasushi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import restaurant.RestaurantServer;

/** Runs the app against the stand-in server, its data reloaded from stubs/restaurant.json and its sessions cleared before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String URL = "https://api.backend.example/ninjasushi/";
    static final String ITEM = URL + "item/?v=1&session=s1&device=android&iid=2";

    @Before
    public void startServer() throws Exception {
        RestaurantServer.start("stubs/restaurant.json");
        RestaurantServer.sessions.clear();
    }

    /** Lets the app's worker threads and the main looper run until done holds, for at most ten seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Gives threads that should change nothing the time to do so. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String session() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("sess", "insert");
    }

    static void storeSession(String sess) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("sess", sess).commit();
    }

    /** Opens a screen, as session s1, with the Intent its caller builds. */
    static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        storeSession("s1");
        return Robolectric.buildActivity(cls, intent).setup();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}

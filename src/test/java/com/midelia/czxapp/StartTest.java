package com.midelia.czxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallStoresDeviceIdAndOpensLogin() {
        WeclomeActivity activity = Robolectric.buildActivity(WeclomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        SQLiteDatabase db = activity.openOrCreateDatabase("czxapp.db", 0, null);
        Cursor c = db.rawQuery("SELECT devicec_id FROM deviceinfo", null);
        assertTrue(c.moveToFirst());
        assertEquals(32, c.getString(0).length());
        c.close();
    }
}

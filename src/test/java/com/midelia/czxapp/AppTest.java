/*
 * Gives each Robolectric test its own stub server, plus helpers that drive the app the way a user
 * would. start builds an activity through setup, follow starts the intent that an activity
 * launched, and fromMenu combines the two to reach a side-menu screen while signed in. idleUntil
 * pumps the main looper for replies from other threads, and texts and dialogText read back what
 * the screen shows.
 */
package com.midelia.czxapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.entities.Login.UserInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** Runs the app under Robolectric against the stub server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Runs before each test, so server refers to the one started for the current test.
        server = StubServer.start();
    }

    /** Lets the main looper run until the condition holds (network answers arrive on other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        // Ten-second deadline; each pass runs queued main-looper work, checks the condition, then
        // waits 20 ms, so a condition met on the first pass returns without sleeping.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The member the tests sign in as (from the stub server's data). */
    protected static void signedIn(String memberId, String mobile) {
        // Replaces the app-wide static user, which stays in place until another call sets it
        // again.
        KXUtil._UserInfo = new UserInfo();
        KXUtil._UserInfo.member_id = memberId;
        KXUtil._UserInfo.mobile = mobile;
    }

    /** Signs in and opens a side-menu entry of the main map. */
    protected static <T extends Activity> T fromMenu(int entry, Class<T> screen) {
        signedIn("M0001", "13800000001");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.ll_Right_box).performClick();
        main.findViewById(entry).performClick();
        return follow(main, screen);
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Consumes the recorded intent, so it is not followed twice.
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing or different intent fails with both in the message, for example "got null"
        // when nothing was started.
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + next);
        }
        return start(expected, next);
    }

    /**
     * Throws ClassCastException if the view is not an EditText.
     */
    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static View inDialog(int id) {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(id);
    }

    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Empty when no dialog has been shown or the latest one is closed.
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()).toString() : "";
    }

    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        // A hidden or gone view drops its whole subtree, children included.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Collected depth-first in child order, with a parent's text before its children's; empty
        // texts are skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}

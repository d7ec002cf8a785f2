/*
 * Helpers for Robolectric tests that drive the app screen by screen. home resets static state and
 * launches the app; fromHome, open and started follow the Intent a tap queued and build that
 * activity; back hands the caller a cancelled result. idle and waitFor run the main looper while
 * answers arrive from other threads. twice and rows build server answers, and
 * destroyedStopListening checks that destroyed screens deregister. A screen can only be followed
 * after the tap that started it, and back needs the child already finished.
 */
package com.telvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.eshragh.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.ui.DrawerActivity;
import app.ui.ServerHelper;
import network.PacketListener;
import server.AppHost;
import server.AppServer.Answer;
import server.Protocol;

/** Steps the platform-screen tests share: start as the platform member, follow screens, wait. */
final class ServiceScreens {
    /** A fresh start of the app as member 40, whose definitions stubs/server/records/service.txt seeds. */
    static DrawerActivity home() throws Exception {
        // These statics live as long as the JVM, so home sets them before every launch; clearing
        // the connection means the launch cannot pick up one left by an earlier test.
        MainActivity.scaleFactorBase = 0;
        MainActivity.pendingAction = 0;
        ServerHelper.connection = null;
        DrawerActivity.exitRequested = true;
        return AppHost.launch("40");
    }

    /** Taps the home page's button whose click command is command and opens the screen it started. */
    static <T extends Activity> T fromHome(DrawerActivity page, String command, Class<T> type) {
        // getNextStartedActivity removes Intents from the queue in order, so the loop discards any
        // Intent started before the wanted screen; if none matches, next becomes null and
        // getComponent throws.
        page.contentLayout.findViewWithTag(command).performClick();
        Intent next;
        do {
            next = shadowOf(page).getNextStartedActivity();
        } while (next.getComponent() == null || !next.getComponent().getClassName().equals(type.getName()));
        // setup() takes the activity through create, start and resume, and idle() then runs
        // whatever those steps posted.
        T screen = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return screen;
    }

    /** Taps tap on caller and opens the screen it started for a result, which must be of type. */
    static <T extends Activity> T open(Activity caller, View tap, Class<T> type) {
        tap.performClick();
        return started(caller, type);
    }

    static <T extends Activity> T started(Activity caller, Class<T> type) {
        // peek leaves the entry queued, so back can later remove the same Intent with
        // getNextStartedActivityForResult and match the result to its request.
        ShadowActivity.IntentForResult started = shadowOf(caller).peekNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        idle();
        return screen;
    }

    /** The child has finished: hands its result to the caller as Android does. */
    static void back(Activity caller, Activity child) {
        assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The caller always sees RESULT_CANCELED with no data, whatever the child set.
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();
    }

    static void idle() {
        // The paused main looper runs only when told to; idleFor also runs tasks delayed by up to
        // 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Waits (up to 10 s) for the stand-in's answers to reach the screen. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times with 100 ms sleeps, running the looper each time; the final
        // assert checks once more, so a condition met during the last idle still passes.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** The visible button among group's children with this text, or null. */
    static Button button(ViewGroup group, String text) {
        // Only direct children are searched, and hidden buttons with the same text are skipped.
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view instanceof Button && view.getVisibility() == View.VISIBLE && ((Button) view).getText().toString().equals(text)) {
                return (Button) view;
            }
        }
        return null;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /**
     * Hands screen the stand-in's answer to command (with these key/value pairs) twice, as two
     * packets that come before the UI thread runs, then lets the UI thread run.
     */
    static void twice(PacketListener screen, String command, String... keyValues) throws InterruptedException {
        // The empty key carries the command, and the pairs follow; an odd trailing key is dropped
        // because the loop needs i + 1 below the length. For example ("a", "1", "b") gives {"" =
        // command, "a" = "1"}. The copy into a HashMap is needed because Map.of is immutable.
        Map<String, String> request = new HashMap<>(Map.of("", command));
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            request.put(keyValues[i], keyValues[i + 1]);
        }
        byte[] answer = Protocol.answer(request).get(0);
        // Only the first packet is used; the clone makes the second packet a separate array with
        // equal content.
        AppHost.arrive(screen, answer, answer.clone());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each screen of these types, destroyed without its buttons (rotation, the system), has stopped listening. */
    @SafeVarargs
    static void destroyedStopListening(Class<? extends Activity>... types) throws Exception {
        for (Class<? extends Activity> type : types) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            screen.destroy();
            // The cast requires each type to be a PacketListener.
            assertFalse(type.getSimpleName(), AppHost.listening((PacketListener) screen.get()));
        }
    }

    /** An answer of n rows ("t<i>", "row <i>", "0") after their one-byte count. */
    static byte[] rows(String command, int n) {
        Answer answer = new Answer(command).count(n);
        for (int i = 1; i <= n; i++) {
            // For rows("x", 2) the rows are "t1", "row 1", "0" and then "t2", "row 2", "0".
            answer.put("t" + i).put("row " + i).put("0");
        }
        return answer.bytes();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}

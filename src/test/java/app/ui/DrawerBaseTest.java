/*
 * Shared set-up and helpers for the Robolectric DrawerActivity tests. Before each test AppHost
 * starts afresh and the statics that screens share are put back to their first values; after each
 * test, the statics that other test classes read are reset as well. The helpers tap tagged views,
 * turn the intents those taps start into short names or live activities, and pump the main looper
 * until a condition holds. This is needed because pages fill in and answers arrive asynchronously.
 */
package app.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.eshragh.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.AppHost;

/** The home page and its api pages as the app opens them, for the DrawerActivity tests. */
public abstract class DrawerBaseTest {
    @Before
    public void freshProcess() {
        AppHost.newProcess();
        // Statics outlive a test within one JVM, so each test starts from known values: session
        // "0", depth 0 and null item counts.
        MainActivity.sessionId = "0";
        MainActivity.primaryValue = "";
        DrawerActivity.apiCallLength = 0;
        DrawerActivity.logId = "0";
        DrawerActivity.backStep = 0;
        DrawerActivity.itemCounts = null;
    }

    @After
    public void leaveTheStaticsOthersRead() {
        DrawerActivity.backStep = 0;
        com.telvovo.MapsActivity.pathId = "0";
        com.telvovo.MapsActivity.savedLocation = "";
    }

    // Starts the app for member 12, who has saved forms.
    static DrawerActivity member12() throws Exception {
        return AppHost.launch("12");
    }

    // Taps the home page's button for the api page of method, then opens the page it starts.
    static DrawerActivity apiPage(DrawerActivity home, String method) throws Exception {
        Intent started = tap(home, "api_call(new_page," + method + ",1)");
        DrawerActivity page = Robolectric.buildActivity(DrawerActivity.class, started).setup().get();
        // The page fills its content asynchronously, so it counts as opened only once
        // contentLayout has a child.
        waitUntil(() -> page.contentLayout.getChildCount() > 0);
        return page;
    }

    // Taps the page's view with the tag and returns the screen the tap started, or null.
    static Intent tap(DrawerActivity page, String tag) throws Exception {
        // Earlier starts are dropped first so that the result belongs to this tap alone; idle then
        // lets the click's posted work run.
        drain(page);
        page.contentLayout.findViewWithTag(tag).performClick();
        idle();
        return shadowOf(page).getNextStartedActivity();
    }

    // The short name (or action) of the screen a tap started, or null.
    static String opens(DrawerActivity page, String tag) throws Exception {
        return name(tap(page, tag));
    }

    static String name(Intent started) {
        // The greedy pattern strips everything up to the last dot, so a component ending in
        // .CartDefActivity gives CartDefActivity; an intent without a component, such as a dial,
        // gives its action.
        return started == null ? null : started.getComponent() == null ? started.getAction()
                : started.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    // The screen a tap started, at once (started) or when its answer arrives.
    static Intent startedBy(DrawerActivity page, Intent started) throws Exception {
        // When the tap itself started nothing, the looper is pumped until a start is queued, and
        // that start is then taken off the queue.
        if (started == null) {
            waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
            started = shadowOf(page).getNextStartedActivity();
        }
        return started;
    }

    // Taps a button with the tag, as one from a list answer, and returns what it started.
    static Intent onTag(DrawerActivity page, String tag) throws Exception {
        // The button is never attached to a layout; it exists only to be passed to onClick with
        // this id and tag.
        android.widget.Button button = new android.widget.Button(page);
        button.setId(1001);
        button.setTag(tag);
        drain(page);
        page.onClick(button);
        return shadowOf(page).getNextStartedActivity();
    }

    // Drops what earlier taps started.
    static void drain(DrawerActivity page) {
        while (shadowOf(page).getNextStartedActivity() != null) {
            // Starts for a result are kept in their own queue, which is popped here too so that
            // later for-result checks see only new starts.
            shadowOf(page).getNextStartedActivityForResult();
        }
    }

    static void idle() throws Exception {
        // The sleep gives background threads time to post their results before the main looper
        // runs what is queued.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the main looper until the condition holds, for at most 10 s.
    static void waitUntil(BooleanSupplier condition) throws Exception {
        // 100 rounds of a 100 ms sleep plus idle give about 10 s; on failure the message shows the
        // latest toast.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
        }
        assertTrue("last toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    static void waitForToast(String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}

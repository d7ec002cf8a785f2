/*
 * Robolectric tests of the app's start and of DrawerActivity.buildLayout. Before each test
 * AppHost.newProcess runs, and AppHost.launch then opens the home page for a member id. The tests
 * read the static MainActivity.memberId and DrawerActivity.bookmarked, the page's texts and the
 * activities it started. The layout test builds, with put, a byte block of length-prefixed records
 * in the form buildLayout reads. It then checks both the views built from it and the byte count
 * buildLayout returns.
 */
package com.telvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eshragh.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import app.ui.DrawerActivity;
import app.ui.ServerHelper;
import server.AppHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static final String HAJ_CARAVANS = "\u06a9\u0627\u0631\u0648\u0627\u0646\u200c\u0647\u0627\u06cc \u062d\u062c";

    @Before
    public void freshProcess() {
        // The asserts read static fields such as memberId and bookmarked, so every test relies on
        // this running before its launch.
        AppHost.newProcess();
    }

    @Test
    public void launchShowsTheHomePageWithItsSplash() throws Exception {
        DrawerActivity page = AppHost.launch("7");
        assertEquals("7", MainActivity.memberId);
        assertTrue(AppHost.texts(page.contentLayout).contains(HAJ_CARAVANS));
        assertEquals("\u0633\u0641\u0631 \u062d\u062c \u0648 \u0632\u06cc\u0627\u0631\u062a", page.subtitleField.getText().toString());
        // Member 7 has no bookmark, in contrast with member 12 in the next test.
        assertFalse(DrawerActivity.bookmarked);
        Intent started;
        // Started intents without a component are skipped until the first explicit one.
        // getNextStartedActivity gives null once none are left, so a launch that starts no
        // explicit activity ends in a NullPointerException here rather than a failed assert.
        do {
            started = shadowOf(page).getNextStartedActivity();
        } while (started.getComponent() == null);
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void savedMemberAsksForTheirOwnPage() throws Exception {
        AppHost.launch("12");
        assertEquals("12", MainActivity.memberId);
        // The stand-in keeps a bookmark of this page for member 12 only.
        assertTrue(DrawerActivity.bookmarked);
    }

    /**
     * Each string becomes one length byte followed by its encoded bytes, and the fields follow one
     * another with nothing between them. ByteArrayOutputStream.write(int) keeps only the low 8
     * bits, so each encoded string must fit in 255 bytes for its prefix to be right.
     */
    static void put(ByteArrayOutputStream out, String... strings) {
        for (String s : strings) {
            byte[] encoded = ServerHelper.encodeText(s);
            out.write(encoded.length);
            out.write(encoded, 0, encoded.length);
        }
    }

    @Test
    public void buildLayoutMakesTheViewsAndCountsTheBytesItRead() throws Exception {
        DrawerActivity page = AppHost.launch("7");
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        block.write(1);
        // The block holds a count byte 1, one 12-field record (c9), a count byte 3, then three
        // 12-field records. The asserts below expect this to become one vertical container holding
        // the three views.
        put(block, "c9", "1", "1", "2", "720", "400", "#000000", "14", "", "0", "", "0");
        block.write(3);
        put(block, "t9", "2", "0", "2", "700", "60", "#112233", "16", "Welcome", "0", "", "0");
        put(block, "b9", "4", "0", "2", "600", "100", "#FFFFFF", "16", "Open", "7", "", "0");
        put(block, "b10", "4", "0", "2", "600", "100", "#FFFFFF", "16", "Closed", "0", "", "0");
        byte[] data = block.toByteArray();
        LinearLayout into = new LinearLayout(page);
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.widthPixels = 720;
        metrics.heightPixels = 1280;

        // buildLayout starts at offset 0 here, so a return equal to data.length shows that every
        // record and count byte was read.
        assertEquals(data.length, page.buildLayout(into, metrics, data, 0));
        LinearLayout container = (LinearLayout) into.getChildAt(0);
        assertEquals(LinearLayout.VERTICAL, container.getOrientation());
        assertEquals("Welcome", ((TextView) container.getChildAt(0)).getText().toString());
        // The Open record has 7 in its tenth field and comes back tagged S7 and enabled. The
        // Closed record has 0 there and comes back disabled.
        Button open = (Button) container.getChildAt(1);
        assertEquals("S7", open.getTag());
        assertTrue(open.isEnabled());
        assertFalse(container.getChildAt(2).isEnabled());
        assertEquals(View.VISIBLE, container.getVisibility());
    }
}

/*
 * Tests the ServicePageActivity behaviours that sit beside plain form filling: file, map and
 * multi-level pickers, grade radio buttons that fill a score, a snapping picture slider, refused
 * obscured touches, the multiline box's hold on a drag, a failing page request and a self-clicking
 * item. It reuses ServicePageTest's helpers and resets the process statics before each test. A
 * picker is simulated by checking that its intent was started, setting the statics the picker
 * activity would fill, and then calling onActivityResult with the request code the page handles.
 */
package com.telvovo;

import static com.telvovo.ServicePageTest.at;
import static com.telvovo.ServicePageTest.click;
import static com.telvovo.ServicePageTest.find;
import static com.telvovo.ServicePageTest.form;
import static com.telvovo.ServicePageTest.open;
import static com.telvovo.ServicePageTest.started;
import static com.telvovo.ServicePageTest.type;
import static com.telvovo.ServicePageTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** The rules ServicePageActivity's pages rest on: pickers, listeners and timed items. */
@RunWith(RobolectricTestRunner.class)
public class ServicePageRulesTest {
    @Before
    public void freshProcess() {
        // The statics outlive each test otherwise, so every test starts from the values fresh
        // sets.
        ServicePageTest.fresh();
    }

    /** The picked file, as the document provider names it. */
    public static class Photos extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query, whatever its URI, returns one row naming face.png with size 120, so the
         * page takes that as the picked file's display name.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {"face.png", 120});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void uploadMapAndLevelPickersFillTheirFieldsAndTheSaveSendsThem() throws Exception {
        ServicePageActivity page = form();
        // Storage permission is granted first, which the test needs for the click to lead to a
        // chooser intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Button picker = at(page, "get_image(photo)");
        picker.performClick();
        assertNotNull(started(Intent.ACTION_CHOOSER));
        Robolectric.setupContentProvider(Photos.class, "i4.photos");
        // Request code 10 carries the picked URI; the page reads the provider's name for it and
        // starts UploadToServer.
        page.onActivityResult(10, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://i4.photos/1")));
        assertNotNull(started(UploadToServer.class.getName()));
        // The upload name contains the field tag photo and ends with the provider's display name;
        // the test compares it exactly.
        String name = "b100_m7_s401_fphoto_r0_face.png";
        assertEquals(name, UploadToServer.uploadFileName);
        // uploadMode is set as the upload screen would set it, then request code 11 reports the
        // upload as finished.
        UploadToServer.uploadMode = 1;
        page.onActivityResult(11, Activity.RESULT_OK, null);
        // The view button that goes with the picker has the id one above the picker's own.
        Button view = page.itemList.findViewById(picker.getId() + 1);
        assertEquals("link:http://127.0.0.1:25002/media/uploades/" + name, view.getTag());
        assertEquals("face.png", picker.getText().toString());

        Button location = at(page, "get_location(home)");
        location.performClick();
        assertNotNull(started(MapsActivity.class.getName()));
        // Mode 1 is the mode the location picker is started with; request code 3 reads
        // savedLocation back.
        assertEquals(1, MapsActivity.mode);
        MapsActivity.savedLocation = "35.7:51.4";
        page.onActivityResult(3, Activity.RESULT_OK, null);
        // The location text is set on the main looper, so the looper is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("35.7:51.4", location.getText().toString());

        Button dest = at(page, "get_multi_level(dest)");
        dest.performClick();
        assertNotNull(started(MultiLevelListActivity.class.getName()));
        // Request code 9 reads selectedItemId and selectedItemText: the button shows the text,
        // while the save below stores the id 6013.
        assertEquals("0", MultiLevelListActivity.rootLevel);
        MultiLevelListActivity.selectedItemId = "6013";
        MultiLevelListActivity.selectedItemText = "مشهد";
        page.onActivityResult(9, Activity.RESULT_OK, null);
        assertEquals("مشهد", dest.getText().toString());

        // Fills the fields the save requires, so it gets as far as the server.
        type(page, "name", "Pic", "code", "4455", "birthyear", "1390", "birthmon", "1", "birthday", "1");
        ((android.widget.Spinner) at(page, "trip")).setSelection(1);
        ((RadioButton) at(page, "room_chbx1")).setChecked(true);
        click(page.customFooter, ServicePageTest.SAVE);
        // The save is sent in the background, so the test polls until the record exists and then
        // checks what each picker contributed.
        until(() -> !AppServer.records.find("formdata", "code", "4455").isEmpty());
        assertEquals(name, AppServer.records.find("formdata", "code", "4455").get(0).get("photo"));
        assertEquals("35.7:51.4", AppServer.records.find("formdata", "code", "4455").get(0).get("home"));
        assertEquals("6013", AppServer.records.find("formdata", "code", "4455").get(0).get("dest"));
    }

    @Test
    public void gradeOptionsSuggestAScoreUnlessTheBoxIsClose() throws Exception {
        ServicePageActivity form = form();
        click(form.tabView, ServicePageTest.SERVICES);
        ServicePageActivity page = open();
        // The outcomes the test asserts: checking option 2 writes 17; after the user has typed 18,
        // checking option 1 keeps it; checking option 4 writes 11.
        EditText score = at(page, "rate_fieldn");
        ((RadioButton) at(page, "rate_field_chbx2")).setChecked(true);
        assertEquals("17", score.getText().toString());
        score.setText("18");
        ((RadioButton) at(page, "rate_field_chbx1")).setChecked(true);
        assertEquals("18", score.getText().toString());
        ((RadioButton) at(page, "rate_field_chbx4")).setChecked(true);
        assertEquals("11", score.getText().toString());
    }

    @Test
    public void sliderSnapsToWholePagesWhenTheFingerLifts() throws Exception {
        ServicePageActivity form = form();
        click(form.tabView, ServicePageTest.SERVICES);
        ServicePageActivity page = open();
        HorizontalScrollView slider = (HorizontalScrollView) page.scrollViews.get("pics");
        int width = page.getResources().getDisplayMetrics().widthPixels;
        // Snapping is measured against the static lastScrollX, so it starts from 0.
        ServicePageActivity.lastScrollX = 0;
        // Each lift is asserted to be consumed, and the results fit moving to the next page edge
        // in the drag's direction. With width w: w/3 from 0 goes to w, w/6 from w goes to 0, 4w/3
        // from 0 goes to 2w, and 3w/2 from 2w goes to w.
        slider.scrollTo(width / 3, 0);
        assertTrue(slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0)));
        assertEquals(width, slider.getScrollX());
        slider.scrollTo(width / 6, 0);
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(0, slider.getScrollX());
        // On to the third picture, then dragged back partway: the second.
        slider.scrollTo(width * 4 / 3, 0);
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(2 * width, slider.getScrollX());
        slider.scrollTo(width * 3 / 2, 0);
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(width, slider.getScrollX());
    }

    @Test
    public void touchesThroughAnOverlayAreRefused() throws Exception {
        ServicePageActivity page = form();
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        // y is far below every child, so nothing under the touch would take the event except the
        // overlay check.
        coords[0].y = 100000;
        long now = SystemClock.uptimeMillis();
        // FLAG_WINDOW_IS_OBSCURED marks the touch as passing under another window; it is consumed
        // and a toast shown. The same event without the flag is not consumed.
        MotionEvent obscured = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, MotionEvent.FLAG_WINDOW_IS_OBSCURED);
        assertTrue(page.itemList.dispatchTouchEvent(obscured));
        assertEquals("\u062a\u0634\u062e\u06cc\u0635 \u062f\u0633\u062a\u0631\u0633\u06cc \u063a\u06cc\u0631 \u0645\u062c\u0627\u0632", ShadowToast.getTextOfLatestToast());
        MotionEvent plain = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        assertFalse(page.itemList.dispatchTouchEvent(plain));
    }

    @Test
    public void multilineBoxKeepsTheDragUntilTheFingerLifts() throws Exception {
        ServicePageActivity page = form();
        EditText note = at(page, "note");
        ViewGroup parent = (ViewGroup) note.getParent();
        // Pressing down in the note makes it ask its parent not to intercept, so the scroll
        // container can't take the drag; lifting the finger releases the hold.
        note.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(shadowOf(parent).getDisallowInterceptTouchEvent());
        note.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(shadowOf(parent).getDisallowInterceptTouchEvent());
    }

    @Test
    public void failedPageRequestIsReportedAndThePageLeft() throws Exception {
        ServicePageActivity form = form();
        click(form.tabView, ServicePageTest.SERVICES);
        ServicePageActivity services = open();
        // The item clicked here starts a page whose request is expected to fail; that page is
        // built from the started intent so it gets the extras.
        click(services.itemList, "\u06af\u0632\u0627\u0631\u0634 \u0633\u0641\u0631");
        ServicePageActivity failed = Robolectric.buildActivity(ServicePageActivity.class, started(ServicePageActivity.class.getName())).setup().get();
        // The failed page finishes on its own, and then its toast is checked.
        until(failed::isFinishing);
        assertEquals("\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void delayedItemClicksItselfOnce() throws Exception {
        ServicePageActivity form = form();
        click(form.tabView, ServicePageTest.SERVICES);
        ServicePageActivity services = open();
        click(services.itemList, "\u0642\u0648\u0627\u0646\u06cc\u0646 \u0633\u0641\u0631");
        // Opening the rules page leads to its delayed item clicking itself and starting another
        // page, which leaves sessionId at "401".
        ServicePageActivity rules = open();
        assertNotNull(started(ServicePageActivity.class.getName()));
        assertEquals("401", com.eshragh.MainActivity.sessionId);
        // started polls for about five seconds, so finding no second start shows the delayed click
        // ran once.
        assertNull(started(ServicePageActivity.class.getName()));
    }
}

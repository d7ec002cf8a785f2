/*
 * Drives ServicePageActivity end to end against the in-process AppServer. AppHost.launch builds
 * the home DrawerActivity, and a button on it starts a page. Each page is then created from the
 * intent the app started, filled in and clicked through its views, and the results are checked in
 * AppServer.records. The helpers fill in steps Robolectric leaves out: started polls the
 * started-activity queue, open builds the page and waits for its title, back hands the parent its
 * request-code-2 result, and until polls while idling the main looper. ServicePageRulesTest uses
 * these helpers too.
 */
package com.telvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.eshragh.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.haj_ziyarat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.ui.DrawerActivity;
import server.AppHost;
import server.AppServer;

/** ServicePageActivity over JSON, opened from the home page and used as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ServicePageTest {
    /**
     * Texts compared exactly as the pages show them.
     */
    static final String FORM = "\u062b\u0628\u062a \u0646\u0627\u0645 \u0632\u0627\u0626\u0631";
    static final String SERVICES = "\u062e\u062f\u0645\u0627\u062a \u0632\u0627\u0626\u0631";
    static final String SAVE = "\u0630\u062e\u06cc\u0631\u0647", SAVED = "\u0630\u062e\u06cc\u0631\u0647 \u0634\u062f";
    /**
     * Ends with ": " because the page appends the failing field's label.
     */
    static final String BAD_FIELD = "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0645\u0642\u062f\u0627\u0631 \u0641\u06cc\u0644\u062f: ";
    static final String ALI = "\u0639\u0644\u06cc \u0631\u0636\u0627\u06cc\u06cc";

    /**
     * Set by form(); the first test returns to it and clicks its content again.
     */
    static DrawerActivity home;

    @Before
    public void freshProcess() {
        fresh();
    }

    /** The app's statics outlive a page as they outlive it in one process: each test is a new start. */
    static void fresh() {
        // A new process comes first, then the page statics get their starting values: ids "0",
        // empty strings, flags off and refreshOnReturn 1.
        AppHost.newProcess();
        MainActivity.primaryValue = "";
        ServicePageActivity.logId = "0";
        ServicePageActivity.itemId = "0";
        ServicePageActivity.extraData = "";
        ServicePageActivity.bypassCache = false;
        ServicePageActivity.bookmarked = false;
        ServicePageActivity.refreshOnReturn = 1;
        ServicePageActivity.idClone = "0";
    }

    /**
     * Checks, then sleeps 100 ms and idles the main looper, up to 100 times (about ten seconds).
     * The final assert fails the test if the condition never held.
     */
    static void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The next activity the app started of this class (or action), waiting for it; null if none. */
    static Intent started(String name) throws Exception {
        // Each pass drains the queue of started activities. Intents that don't match are thrown
        // away and can't be found by a later call. Gives up after 50 passes of 100 ms.
        for (int i = 0; i < 50; i++) {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // && binds tighter than ||, so the class name is compared only for an intent that
                // has a component.
                if (name.equals(next.getAction()) || next.getComponent() != null && name.equals(next.getComponent().getClassName())) return next;
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    /** The page the app started last, created as the system would, once its answer is shown. */
    static ServicePageActivity open() throws Exception {
        ServicePageActivity page = Robolectric.buildActivity(ServicePageActivity.class, started(ServicePageActivity.class.getName())).setup().get();
        // The title becomes visible only once the page's answer has been shown, which makes it the
        // signal that the page is ready.
        until(() -> page.serviceTitle.getVisibility() == View.VISIBLE);
        return page;
    }

    /** Leaves child by back; the system then hands its result to the page that opened it. */
    static void back(ServicePageActivity child, Activity parent) {
        child.onBackPressed();
        // The parent must be a DrawerActivity or a ServicePageActivity; any other activity fails
        // the cast. Both get request code 2 with RESULT_CANCELED.
        if (parent instanceof DrawerActivity) ((DrawerActivity) parent).onActivityResult(2, Activity.RESULT_CANCELED, null);
        else ((ServicePageActivity) parent).onActivityResult(2, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View root, String text) {
        // Depth-first search that returns the first TextView, buttons included, whose whole text
        // equals the given text; returns null if there is none.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static void click(View root, String text) {
        // The text must be on screen, since a null from find fails here; the looper is idled so
        // the click's posted work runs.
        find(root, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T at(ServicePageActivity page, String tag) {
        // Searches only itemList by tag, and the cast to the caller's type is unchecked.
        return (T) page.itemList.findViewWithTag(tag);
    }

    static void type(ServicePageActivity page, String... tagsAndTexts) {
        // Takes tag and text in pairs; an odd count would index past the end on the last tag.
        for (int i = 0; i < tagsAndTexts.length; i += 2) ((EditText) at(page, tagsAndTexts[i])).setText(tagsAndTexts[i + 1]);
    }

    static void check(ServicePageActivity page, String... tags) {
        for (String tag : tags) ((CompoundButton) at(page, tag)).setChecked(true);
    }

    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<Map<String, String>> records(String table, String... keyValues) {
        return AppServer.records.find(table, keyValues);
    }

    /** The form page, opened by its button on the home page. */
    static ServicePageActivity form() throws Exception {
        // The "7" given here is what a saved form record later holds as member.
        home = AppHost.launch("7");
        click(home.contentLayout, FORM);
        return open();
    }

    static void toast(String part) throws Exception {
        // Waits until the latest toast contains part, so a longer message still matches.
        until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(part));
    }

    @Test
    public void formFromTheHomePageSavesAndItsValuesComeBack() throws Exception {
        ServicePageActivity page = form();
        assertEquals(FORM, page.serviceTitle.getText().toString());
        assertNotNull(find(page.tabView, SERVICES));
        assertTrue(at(page, "birth") instanceof LinearLayout);
        assertTrue(at(page, "room") instanceof RadioGroup);
        assertEquals(4660, at(page, "note").getId());
        View passport = at(page, "passport");
        // The passport field is hidden until the trip spinner is set to position 2.
        assertEquals(View.GONE, passport.getVisibility());
        type(page, "name", "Reza", "code", "0099", "birthyear", "1370", "birthmon", "2", "birthday", "9");
        ((Spinner) at(page, "trip")).setSelection(2);
        // The spinner's selection is handled on the main looper, so it is idled before visibility
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, passport.getVisibility());
        type(page, "passport", "P123");
        check(page, "room_chbx2", "extra_chbx3", "escort");
        click(page.customFooter, SAVE);
        toast(SAVED);
        Map<String, String> saved = records("formdata", "code", "0099").get(0);
        // The three date fields are saved as one value, with month and day padded: 1370, 2, 9
        // becomes "1370/02/09".
        assertEquals("1370/02/09", saved.get("birth"));
        assertEquals("3", saved.get("room"));
        assertEquals("7", saved.get("member"));

        back(page, home);
        click(home.contentLayout, FORM);
        ServicePageActivity again = open();
        click(again.itemList, "Reza - 0099");
        ServicePageActivity record = open();
        // Opening a listed record sets logId to its server id.
        assertEquals(saved.get("id"), ServicePageActivity.logId);
        assertEquals("02", ((EditText) at(record, "birthmon")).getText().toString());
        assertEquals(2, ((Spinner) at(record, "trip")).getSelectedItemPosition());
        assertEquals(View.VISIBLE, at(record, "passport").getVisibility());
        assertTrue(((CompoundButton) at(record, "room_chbx2")).isChecked());
        assertTrue(((CheckBox) at(record, "extra_chbx3")).isChecked());
        assertFalse(((CheckBox) at(record, "extra_chbx1")).isChecked());
        assertTrue(((CheckBox) at(record, "escort")).isChecked());
        // saving an opened record updates it
        type(record, "name", "Reza K");
        // The count taken before the save is still the same afterwards, so the opened record was
        // updated, not added again.
        int count = records("formdata").size();
        click(record.customFooter, SAVE);
        until(() -> "Reza K".equals(AppServer.records.get("formdata", saved.get("id")).get("name")));
        assertEquals(count, records("formdata").size());
    }

    @Test
    public void requiredFieldsStopTheSaveUntilFilled() throws Exception {
        ServicePageActivity page = form();
        int count = records("formdata").size();
        // Month 13 is meant to fail the date check, and the second step corrects it to 12.
        String[][] steps = {{"name", "Dana", "code", "77", "birthyear", "1380", "birthmon", "13", "birthday", "1"}, {"birthmon", "12"}};
        click(page.customFooter, SAVE);
        // Saves report one missing or bad field at a time, in order: name, date, trip and then
        // room.
        assertEquals(BAD_FIELD + "\u0646\u0627\u0645 \u0648 \u0646\u0627\u0645 \u062e\u0627\u0646\u0648\u0627\u062f\u06af\u06cc", ShadowToast.getTextOfLatestToast());
        type(page, steps[0]);
        click(page.customFooter, SAVE);
        assertEquals(BAD_FIELD + "\u062a\u0627\u0631\u06cc\u062e \u062a\u0648\u0644\u062f", ShadowToast.getTextOfLatestToast());
        type(page, steps[1]);
        click(page.customFooter, SAVE);
        assertEquals(BAD_FIELD + "\u0646\u0648\u0639 \u0633\u0641\u0631", ShadowToast.getTextOfLatestToast());
        // Hajj needs no passport: the hidden required field is left out
        ((Spinner) at(page, "trip")).setSelection(1);
        click(page.customFooter, SAVE);
        assertEquals(BAD_FIELD + "\u0646\u0648\u0639 \u0627\u062a\u0627\u0642", ShadowToast.getTextOfLatestToast());
        // Gives any wrongly sent save time to arrive before the test checks that no record was
        // added.
        Thread.sleep(300);
        assertEquals(count, records("formdata").size());
        check(page, "room_chbx1");
        click(page.customFooter, SAVE);
        toast(SAVED);
        // The passport field was hidden, so it is absent from the saved record.
        assertNull(records("formdata", "code", "77").get(0).get("passport"));
    }

    @Test
    public void servicesPageSearchesWithSavedVarsAndRunsItsCommands() throws Exception {
        ServicePageActivity form = form();
        click(form.tabView, SERVICES);
        ServicePageActivity page = open();
        assertNotNull(page.scrollViews.get("pics"));
        // The search text hides items whose text doesn't match, and clearing it shows them again.
        page.searchBox.setText("\u0645\u0633\u06cc\u0631");
        assertEquals(View.GONE, find(page.itemList, "\u062f\u0631\u062e\u0648\u0627\u0633\u062a \u062a\u0645\u0627\u0633").getVisibility());
        page.searchBox.setText("");
        type(page, "code", "0012345678");
        click(page.itemList, "\u062c\u0633\u062a\u062c\u0648\u06cc \u062b\u0628\u062a \u0646\u0627\u0645");
        // The search button stores the code field in savedVars under "var.code" before the results
        // page opens.
        assertEquals("0012345678", ServicePageActivity.savedVars.get("var.code"));
        ServicePageActivity found = open();
        assertEquals("\u0646\u062a\u06cc\u062c\u0647 \u062c\u0633\u062a\u062c\u0648 0012345678", found.serviceTitle.getText().toString());
        click(found.itemList, ALI + " - 0012345678");
        ServicePageActivity record = open();
        assertEquals(ALI, ((EditText) at(record, "name")).getText().toString());
        assertEquals("i4-d1", ServicePageActivity.logId);
        back(record, found);
        back(found, page);

        // The confirmed request must add exactly one inforequest record.
        int requests = records("inforequest").size();
        click(page.itemList, "\u062f\u0631\u062e\u0648\u0627\u0633\u062a \u062a\u0645\u0627\u0633");
        confirm();
        toast("\u062f\u0631\u062e\u0648\u0627\u0633\u062a call");
        assertEquals(requests + 1, records("inforequest").size());
        click(page.itemList, "\u0648\u0636\u0639\u06cc\u062a \u067e\u0631\u0648\u0646\u062f\u0647");
        toast("\u0633\u0631\u0648\u06cc\u0633 status: 1");
        click(page.itemList, "\u0645\u0633\u06cc\u0631 \u06a9\u0627\u0631\u0648\u0627\u0646");
        assertNotNull(started(MapsActivity.class.getName()));
        // Mode 3 is the map mode this path command uses, and it also sends a direction record,
        // which is polled for.
        assertEquals(3, MapsActivity.mode);
        until(() -> !records("direction", "idPath", "7", "code", "0012345678").isEmpty());
        click(page.itemList, "\u062a\u0642\u0648\u06cc\u0645 \u0633\u0641\u0631");
        assertNotNull(started(CalendarActivity.class.getName()));
        assertEquals("401", CalendarActivity.serviceType);
        click(page.itemList, "\u062f\u0631\u06cc\u0627\u0641\u062a \u0635\u0641\u062d\u0627\u062a");
        // The page-fetching command writes s404.bin into imageDirectory.
        until(() -> new File(ServicePageActivity.imageDirectory, "s404.bin").exists());
    }

    @Test
    public void cachedPageIsReadFromItsFileUntilTheCacheIsCleared() throws Exception {
        ServicePageActivity form = form();
        click(form.tabView, SERVICES);
        back(open(), form);
        // Opening the page once left its copy in s402.bin.
        assertTrue(new File(ServicePageActivity.imageDirectory, "s402.bin").exists());
        Map<String, String> page = AppServer.records.get("page", "s402");
        try {
            // AppServer.records persists across tests, so the changed title is restored in
            // finally.
            AppServer.records.get("page", "s402").put("title", "NEW");
            click(form.tabView, SERVICES);
            ServicePageActivity cached = open();
            // The cached file is read instead of the server, so the old title still shows.
            assertEquals(SERVICES, cached.serviceTitle.getText().toString());
            back(cached, form);
            // The drawer's clear-cache item drops the file, so the next open shows the server's
            // new title.
            form.onNavigationItemSelected(((NavigationView) form.findViewById(R.id.nav_view)).getMenu().findItem(R.id.clear_cache));
            click(form.tabView, SERVICES);
            assertEquals("NEW", open().serviceTitle.getText().toString());
        } finally {
            page.put("title", SERVICES);
        }
    }

    @Test
    public void aPictureThatDoesNotDecodeIsNotCached() throws Exception {
        ServicePageActivity page = form();
        // With invalid data not allowed, decoding the bytes gives no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        AppServer.uploads.put("torn.png", "not a picture".getBytes());
        ImageView picture = new ImageView(page);
        // The task starts its load when it is constructed; a background is set even though the
        // image fails, but no file is cached.
        page.new ImageLoadTask(picture, "http://127.0.0.1:25002/media/uploades/", "torn.png");
        until(() -> picture.getBackground() != null);
        assertFalse(new File(ServicePageActivity.imageDirectory, "torn.png").exists());
    }

    @Test
    public void bookmarkAndRefreshFromAnotherMembersRecord() throws Exception {
        ServicePageActivity page = form();
        // On the favourites business (the app's own, for a saved member) the button opens the favourites list;
        click(page.customHeader, "\u0639\u0644\u0627\u0642\u0645\u0646\u062f\u06cc");
        assertNotNull(started(FavoriteListActivity.class.getName()));
        // elsewhere it switches the bookmark.
        MainActivity.primaryValue = "501";
        click(page.customHeader, "\u0639\u0644\u0627\u0642\u0645\u0646\u062f\u06cc");
        assertTrue(ServicePageActivity.bookmarked);
        until(() -> !records("bookmark", "member", "7", "page", "s401").isEmpty());
        // Refresh with an empty code field is refused with a toast.
        click(page.customFooter, "\u0628\u0627\u0632\u06cc\u0627\u0628\u06cc");
        assertEquals("\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0645\u0642\u062f\u0627\u0631 \u0648\u0631\u0648\u062f\u06cc", ShadowToast.getTextOfLatestToast());
        type(page, "code", "0012345678");
        // With a code, the other member's record fills the form and logId becomes its id.
        click(page.customFooter, "\u0628\u0627\u0632\u06cc\u0627\u0628\u06cc");
        until(() -> ALI.equals(((EditText) at(page, "name")).getText().toString()));
        assertEquals("i4-d1", ServicePageActivity.logId);
        assertEquals("1360", ((EditText) at(page, "birthyear")).getText().toString());
        assertEquals(1, ((Spinner) at(page, "trip")).getSelectedItemPosition());
        assertTrue(((CheckBox) at(page, "extra_chbx2")).isChecked());
        // A second press removes the bookmark record again.
        click(page.customHeader, "\u0639\u0644\u0627\u0642\u0645\u0646\u062f\u06cc");
        until(() -> records("bookmark", "member", "7", "page", "s401").isEmpty());
    }

    @Test
    public void sendInfoRefreshReloadsThePageInPlace() throws Exception {
        ServicePageActivity page = form();
        int views = page.itemList.getChildCount();
        // A record saved meanwhile shows once the page is loaded again.
        AppServer.records.put("formdata", "i4-t2", Map.of("page", "s401", "member", "7", "name", "New", "code", "6"));
        click(page.itemList, "\u0627\u0631\u0633\u0627\u0644 \u0648 \u0628\u0627\u0632\u062e\u0648\u0627\u0646\u06cc");
        confirm();
        try {
            until(() -> find(page.itemList, "New - 6") != null);
            // The reload adds exactly one row, which shows the list was rebuilt, not appended to.
            assertEquals(views + 1, page.itemList.getChildCount());
            assertFalse(records("inforequest", "param1", "form").isEmpty());
        } finally {
            // Deleted in finally because the records outlive the test.
            AppServer.records.delete("formdata", "i4-t2");
        }
    }

    @Test
    public void deletingAnOpenedRecordGoesBackAndTheListIsReloaded() throws Exception {
        // The server is started before its records are written.
        AppServer.start();
        AppServer.records.put("formdata", "i4-t1", Map.of("page", "s401", "member", "7", "name", "Gone", "code", "5"));
        ServicePageActivity form = form();
        click(form.itemList, "Gone - 5");
        ServicePageActivity record = open();
        click(record.customFooter, "\u062d\u0630\u0641");
        confirm();
        until(record::isFinishing);
        assertNull(AppServer.records.get("formdata", "i4-t1"));
        // Hands the form the result the finished record page would send, which makes it reload
        // without the deleted row.
        form.onActivityResult(2, Activity.RESULT_OK, null);
        until(() -> find(form.itemList, "Gone - 5") == null && form.itemList.getChildCount() > 0);
        assertEquals("401", MainActivity.sessionId);
    }

    @Test
    public void signUpSavesTheNewMemberAndOpensTheirPage() throws Exception {
        ServicePageActivity form = form();
        click(form.tabView, "\u0639\u0636\u0648\u06cc\u062a");
        ServicePageActivity page = open();
        // Derives the user id from nanoTime mod 100000, so repeated runs rarely meet an existing
        // user.
        String user = "i4u" + System.nanoTime() % 100000;
        type(page, "mobile", "0912", "userid", user, "password", "pw");
        click(page.itemList, "\u062b\u0628\u062a \u0646\u0627\u0645");
        Intent next = started(ServicePageActivity.class.getName());
        // The member's page starts as a new task, with every earlier activity cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        String id = records("member", "userid", user).get(0).get("id");
        assertEquals(id, MainActivity.memberId);
        // config.dat holds a length byte followed by the id: for id "12" the bytes would be 2,
        // '1', '2'.
        byte[] config = java.nio.file.Files.readAllBytes(page.getFileStreamPath("config.dat").toPath());
        assertEquals(id, new String(config, 1, config[0]));
        // the same name again is refused with the server's message, and the page closes
        click(page.itemList, "\u062b\u0628\u062a \u0646\u0627\u0645");
        until(page::isFinishing);
    }

    @Test
    public void drawerItemsOpenTheirPages() throws Exception {
        ServicePageActivity form = form();
        // With the drawer open, back only closes it.
        form.drawer.openDrawer(GravityCompat.START, false);
        // The drawer is opened without animation, so back acts on it at once.
        form.onBackPressed();
        assertFalse(form.isFinishing());
        form.drawer.closeDrawer(GravityCompat.START, false);
        android.view.Menu menu = ((NavigationView) form.findViewById(R.id.nav_view)).getMenu();
        form.onNavigationItemSelected(menu.findItem(R.id.mngr_service));
        ServicePageActivity manager = open();
        click(manager.itemList, "\u062a\u0639\u0631\u06cc\u0641 \u0633\u0631\u0648\u06cc\u0633");
        assertNotNull(started(ServiceListActivity.class.getName()));
        back(manager, form);
        form.onNavigationItemSelected(menu.findItem(R.id.order_list));
        assertEquals("\u0633\u0641\u0627\u0631\u0634 \u0647\u0627", open().serviceTitle.getText().toString());

        // Under a VPN a page shows only its warning, and back leaves it.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks a VPN network as connected; a page built with no intent then shows only its
        // warning and has no drawer.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_VPN, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        ServicePageActivity warned = Robolectric.buildActivity(ServicePageActivity.class).setup().get();
        assertNull(warned.drawer);
        warned.onBackPressed();
        assertTrue(warned.isFinishing());
    }

    @Test
    public void homeCommandOpensTheBusinessPageFromTheSocketPagesRecords() throws Exception {
        ServicePageActivity form = form();
        click(form.customHeader, "\u062e\u0627\u0646\u0647");
        ServicePageActivity business = open();
        assertEquals("\u0632\u06cc\u0627\u0631\u062a", business.serviceTitle.getText().toString());
        // The business page's header must carry StartTest.HAJ_CARAVANS, and its form button leads
        // back to the form page.
        assertNotNull(find(business.customHeader, StartTest.HAJ_CARAVANS));
        click(business.customHeader, FORM);
        assertEquals(FORM, open().serviceTitle.getText().toString());
    }
}

/*
 * Drives member 12's forms page under Robolectric by tapping elements through their onClick tags.
 * After each tap it checks the page's views, the static ids left in DrawerActivity,
 * ServicePageActivity and MainActivity, the records in AppServer.records, and the files under
 * DrawerActivity.appDataDir. Every test builds its page with formsPage(). The helpers
 * pickLocation, confirm and waitForToastStart wrap the repeated gestures: returning a map
 * location, accepting the latest alert and waiting for a toast prefix. Much of the state lives in
 * static fields, so tests reset logId or popupWindow, or call freshProcess, before a step whose
 * wait could otherwise pass on an earlier value.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;
import com.telvovo.MapsActivity;
import com.telvovo.ServicePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import server.AppHost;
import server.AppServer;

/** The forms page (api_call(new_page,forms,1)) of member 12, who has saved forms 10 and 11. */
@RunWith(RobolectricTestRunner.class)
public class DrawerFormsTest extends DrawerBaseTest {
    /**
     * Builds the page through apiPage for member12() and the "forms" page name, so every test sees
     * saved forms 10 and 11.
     */
    static DrawerActivity formsPage() throws Exception {
        return apiPage(member12(), "forms");
    }

    /**
     * Taps the location element, then stores the chosen value in the static
     * MapsActivity.savedLocation before delivering request code 3, so the value is in place when
     * the page handles that result; idle() then runs whatever the result posted to the main
     * looper.
     */
    static void pickLocation(DrawerActivity page, String location) throws Exception {
        tap(page, "get_location(loc)");
        MapsActivity.savedLocation = location;
        page.onActivityResult(3, 0, null);
        idle();
    }

    /**
     * Needs an alert to have been shown first; with none, getLatestDialog gives null and the click
     * throws.
     */
    static void confirm() throws Exception {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
     * throwing.
     */
    static void waitForToastStart(String text) throws Exception {
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text));
    }

    @Test
    public void saveNeedsItsRequiredFieldThenListsUpdatesAndDeletesTheRecord() throws Exception {
        DrawerActivity page = formsPage();
        // With no location picked, save() is refused with a toast and DrawerActivity.logId keeps
        // its unsaved value "0".
        tap(page, "save()");
        waitForToast("مقدار موقعیت وارد نشده است");
        assertEquals("0", DrawerActivity.logId);

        pickLocation(page, "21.42:39.82");
        tap(page, "save()");
        // A length over 1 tells a new id apart from the initial "0"; this relies on the new id
        // having two or more digits, as forms 10 and 11 already exist.
        waitUntil(() -> DrawerActivity.logId.length() > 1);
        String saved = DrawerActivity.logId;
        // Saved forms are stored in the "pagedata" table under the key "i3-" plus the record
        // number.
        assertEquals("21.42:39.82", AppServer.records.get("pagedata", "i3-" + saved).get("loc"));

        tap(page, "get_list()");
        // List buttons get view id 1000 plus the record number, so record 12 becomes 1012 and the
        // existing forms 10 and 11 become 1010 and 1011.
        int id = 1000 + Integer.parseInt(saved);
        waitUntil(() -> page.contentLayout.findViewById(id) != null);
        assertEquals("21.42:39.82", ((Button) page.contentLayout.findViewById(id)).getText().toString());
        assertTrue(page.contentLayout.findViewById(1010) != null && page.contentLayout.findViewById(1011) != null);

        pickLocation(page, "21.43:39.83");
        tap(page, "update()");
        waitForToast("اطلاعات کد " + saved + " به روز شد");
        assertEquals("21.43:39.83", AppServer.records.get("pagedata", "i3-" + saved).get("loc"));
        // Its update_view: the sub-title, the log id, a button's "hint:text" and a visibility.
        assertEquals("فرم " + saved + ": 21.43:39.83", page.subtitleField.getText().toString());
        // logIds is keyed by the page's service name, here "api_call:0", and must hold the same id
        // as the static logId.
        assertEquals(saved, DrawerActivity.logIds.get("api_call:0"));
        assertEquals("loc", ((Button) page.contentLayout.findViewWithTag("get_location(loc)")).getHint().toString());
        assertEquals(View.GONE, page.contentLayout.findViewWithTag("save()").getVisibility());

        // A sub-service opens once the form is saved.
        assertEquals("ServicePageActivity", opens(page, "sub_service(401)"));
        // Opening sub_service(401) leaves the service number in MainActivity.sessionId.
        assertEquals("401", MainActivity.sessionId);
        // Request code 2 stands for the return from the sub-service, and the form must still carry
        // its saved id afterwards.
        page.onActivityResult(2, 0, null);
        assertEquals(saved, DrawerActivity.logId);
        tap(page, "status()");
        // Only the ending is matched, because the toast begins with a count that depends on the
        // stored records.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("مورد ثبت شده است"));

        // The waiting delete asks first, then keeps the page and shows the answer over it.
        tap(page, "delete_wait()");
        // Before the alert is confirmed, the record must still exist.
        assertTrue(AppServer.records.get("pagedata", "i3-" + saved) != null);
        confirm();
        waitUntil(() -> AppServer.records.get("pagedata", "i3-" + saved) == null);
        waitUntil(() -> ServerHelper.popupWindow != null && ServerHelper.popupWindow.isShowing());
        assertFalse(page.isFinishing());
        // A second popup over the first: each button closes its own.
        PopupWindow first = ServerHelper.popupWindow;
        tap(page, "recount()");
        waitUntil(() -> ServerHelper.popupWindow != first);
        PopupWindow second = ServerHelper.popupWindow;
        first.getContentView().findViewById(R.id.closePopupBtn).performClick();
        assertTrue(!first.isShowing() && second.isShowing());
        second.getContentView().findViewById(R.id.closePopupBtn).performClick();
        // Closing the last open popup clears the static field back to null.
        assertTrue(!second.isShowing() && ServerHelper.popupWindow == null);
        // Without a saved record, delete closes the page without asking.
        DrawerActivity.logId = "0";
        tap(page, "delete()");
        assertTrue(page.isFinishing());
    }

    @Test
    public void refreshFillsFromTheLatestRecordAndTheDrawerAddsItsRows() throws Exception {
        DrawerActivity page = formsPage();
        // An argument that is not a field of the form gives the input-error toast.
        tap(page, "refresh(city)");
        assertEquals("اشکال در مقدار ورودی", ShadowToast.getTextOfLatestToast());
        // Reset first so the wait below can only pass once refresh(none) writes the latest record
        // number.
        ServicePageActivity.logId = "0";
        List<Map<String, String>> rows = AppServer.records.find("pagedata", "member", "12");
        // The last row that find returns is taken as the latest record.
        String latest = rows.get(rows.size() - 1).get("no");
        tap(page, "refresh(none)");
        waitUntil(() -> ServicePageActivity.logId.equals(latest));

        // The drawer's refresh item adds a scrollable row group as the second child, tagged "rows"
        // with id 10, holding the record's location text.
        page.onNavigationItemSelected(new RoboMenuItem(R.id.refresh_data_update));
        waitUntil(() -> page.contentLayout.getChildCount() >= 3);
        LinearLayout row = (LinearLayout) page.contentLayout.getChildAt(1);
        assertEquals("rows", row.getTag());
        assertEquals(10, row.getId());
        assertEquals("[35.70:51.40]", AppHost.texts(row).toString());
        tap(page, "scroll_right(rows)");
        // scroll_right(rows) moves the row by exactly one screen width.
        assertEquals(page.getResources().getDisplayMetrics().widthPixels, row.getScrollX());
    }

    @Test
    public void saveLocalKeepsTheFormUntilFinalSaveSendsIt() throws Exception {
        DrawerActivity page = formsPage();
        pickLocation(page, "31.99:44.31");
        // save_local writes the entry to list1.bin and the form itself to i0000_<id>.bin; the id
        // is the string stored at offset 4 of the list entry.
        tap(page, "save_local()");
        byte[] record = Files.readAllBytes(new File(DrawerActivity.appDataDir, "list1.bin").toPath());
        String id = ServerHelper.readString(4, record);
        assertTrue(new File(DrawerActivity.appDataDir, "i0000_" + id + ".bin").exists());
        // Counting matches beforehand keeps the later checks independent of records other tests
        // left behind.
        int before = AppServer.records.find("pagedata", "loc", "31.99:44.31").size();

        page.onNavigationItemSelected(new RoboMenuItem(R.id.final_save));
        assertEquals("تعداد 1 مورد از پرسشنامه های ثبت شده، به سرور منتقل گردید", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> AppServer.records.find("pagedata", "loc", "31.99:44.31").size() == before + 1);
        // A sent entry leaves list1.bin emptied to zero bytes and is moved byte for byte into
        // list2.bin.
        assertEquals(0, new File(DrawerActivity.appDataDir, "list1.bin").length());
        assertEquals(record.length, new File(DrawerActivity.appDataDir, "list2.bin").length());
        page.onNavigationItemSelected(new RoboMenuItem(R.id.final_save));
        assertEquals("هیچ پرسشنامه ای برای انتقال به سرور موجود نیست", ShadowToast.getTextOfLatestToast());

        // A record whose form file is gone stays listed once, however often none is sent.
        tap(page, "save_local()");
        File list1 = new File(DrawerActivity.appDataDir, "list1.bin");
        byte[] unsent = Files.readAllBytes(list1.toPath());
        assertTrue(new File(DrawerActivity.appDataDir, "i0000_" + ServerHelper.readString(4, unsent) + ".bin").delete());
        page.onNavigationItemSelected(new RoboMenuItem(R.id.final_save));
        page.onNavigationItemSelected(new RoboMenuItem(R.id.final_save));
        // Two records are sent half a second apart without holding up the UI thread.
        tap(page, "save_local()");
        tap(page, "save_local()");
        long start = System.nanoTime();
        page.onNavigationItemSelected(new RoboMenuItem(R.id.final_save));
        // Both sends, half a second apart, must be scheduled rather than waited for, so final_save
        // returns in under 0.4 s.
        assertTrue(System.nanoTime() - start < 400_000_000L);
        assertEquals("تعداد 2 مورد از پرسشنامه های ثبت شده، به سرور منتقل گردید", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(unsent, Files.readAllBytes(list1.toPath()));
        // Advancing the looper by one second lets the delayed second send run, bringing the total
        // to before + 3: one earlier send plus these two.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitUntil(() -> AppServer.records.find("pagedata", "loc", "31.99:44.31").size() == before + 3);
    }

    @Test
    public void listAnswersBuildTheirButtons() throws Exception {
        DrawerActivity page = formsPage();
        // execute(401) puts a button tagged S401 into bottomLayout and makes scroll_view3 visible.
        tap(page, "execute(401)");
        waitUntil(() -> page.bottomLayout.getChildCount() >= 2);
        assertEquals("S401", page.bottomLayout.getChildAt(0).getTag());
        assertEquals(View.VISIBLE, page.findViewById(R.id.scroll_view3).getVisibility());

        // merchant_list(3): the merchants of category 3 as get_hybrid_list rows.
        tap(page, "merchant_list(3)");
        waitUntil(() -> AppHost.texts(page.contentLayout).contains("صرافی نور"));
        assertEquals(2, page.contentLayout.getChildCount());
        assertEquals(0, page.loadState);
        assertEquals("ServicePageActivity", opens(page, "S401"));
        page.onActivityResult(2, 0, null);
        // The list cleared the page, so custom_list comes from a button of the kind lists make.
        onTag(page, "custom_list(3)");
        waitUntil(() -> page.contentLayout.getChildCount() == 3);
        // custom_list rows get view ids from 1031 upward, each tagged with the command its button
        // runs.
        assertEquals("S401", page.contentLayout.findViewById(1031).getTag());
        assertEquals("I32", page.contentLayout.findViewById(1032).getTag());
        assertEquals("text:5", page.contentLayout.findViewById(1033).getTag());
    }

    @Test
    public void sendCommandsAnswerAndCloseAsTheirNamesSay() throws Exception {
        DrawerActivity page = formsPage();
        tap(page, "send_info_wait(2)");
        confirm();
        waitForToastStart("درخواست 2 ثبت شد");
        // The refresh variant also loads the page again once its answer is shown.
        View marker = new View(page);
        page.contentLayout.addView(marker);
        tap(page, "send_info_refresh(3)");
        confirm();
        waitForToastStart("درخواست 3 ثبت شد");
        waitUntil(() -> marker.getParent() == null && page.contentLayout.findViewWithTag("send_info(1)") != null);
        tap(page, "run_service(report)");
        waitForToastStart("سرویس report");
        // Two answers that come before the UI thread runs are each read from their own bytes.
        AppHost.arrive(page, new AppServer.Answer("run_service").put("first").bytes(),
                new AppServer.Answer("run_service").put("second").bytes());
        // Both answers are already queued when idle() runs their handlers, so each toast shows
        // that its handler read its own bytes rather than the later answer's.
        idle();
        assertTrue(ShadowToast.showedToast("first") && ShadowToast.showedToast("second"));
        // On the member's favourites business, favorite_service() opens the favourites.
        assertEquals("FavoriteListActivity", opens(page, "favorite_service()"));
        // Request code 8 is the return from the favourites screen.
        page.onActivityResult(8, 0, null);

        pickLocation(page, "21.42:39.82");
        tap(page, "send_wait()");
        waitUntil(() -> ServerHelper.popupWindow != null && ServerHelper.popupWindow.isShowing());
        // Payment needs Chrome; its answer is the gateway's page.
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(page.getPackageManager()).installPackage(chrome);
        // startedBy gives the intent the tap started, and its data string is the gateway page.
        String gateway = startedBy(page, tap(page, "send_pay(5000)")).getDataString();
        assertTrue(gateway.startsWith("https://203.0.113.7/call.html?token=p"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void commandRecordsChooseTheAnswerDataCacheAndMessageKinds() throws Exception {
        DrawerActivity page = formsPage();
        // get_data fills the page's text field, named by its element's onClick, from the latest record.
        AppServer.records.put("pagedata", "i3-98", Map.of("no", "98", "member", "12", "page_service", "api_call:0", "note", "اتاق نه"));
        List<Map<String, String>> rows = AppServer.records.find("pagedata", "member", "12", "page_service", "api_call:0");
        tap(page, "get_data()");
        android.widget.TextView note = page.contentLayout.findViewWithTag("note");
        waitUntil(() -> note.getText().toString().equals("اتاق نه"));
        // cache_service keeps the cacheable page s430 for the page loads that follow.
        File kept = new File(page.getExternalFilesDir(null), "eshragh/s430.bin");
        tap(page, "keep_page()");
        waitUntil(kept::exists);
        assertEquals("get_business_info", ServerHelper.readString(0, Files.readAllBytes(kept.toPath())));
        // cache_data keeps the latest form as the update_view that shows it.
        File data = new File(kept.getParent(), "i3892_" + rows.get(rows.size() - 1).get("no") + ".bin");
        tap(page, "keep_data()");
        waitUntil(data::exists);
        assertEquals("update_view", ServerHelper.readString(0, Files.readAllBytes(data.toPath())));
        // msg_refresh keeps the page and shows its message over it; msg_back closes the page.
        ServerHelper.popupWindow = null;
        tap(page, "recount()");
        waitUntil(() -> ServerHelper.popupWindow != null && ServerHelper.popupWindow.isShowing());
        assertFalse(page.isFinishing());
        // freshProcess runs before each new page so the closed page's static state does not carry
        // over.
        freshProcess();
        DrawerActivity second = formsPage();
        tap(second, "approve()");
        waitUntil(second::isFinishing);
        // The approval toast reports how many records this member has under the page's service.
        assertEquals("تایید شد: " + rows.size() + " مورد", ShadowToast.getTextOfLatestToast());
        // Plain send_info sends, then closes the page at once.
        freshProcess();
        DrawerActivity third = formsPage();
        tap(third, "send_info(1)");
        confirm();
        // The page finishes right after the confirm, before the request reaches the server, so the
        // stored request is waited for afterwards.
        assertTrue(third.isFinishing());
        waitUntil(() -> !AppServer.records.find("pagerequest", "param1", "1").isEmpty());
    }

    @Test
    public void aConfigFileThatCannotBeWrittenIsToldOnTheScreen() throws Exception {
        DrawerActivity page = formsPage();
        tap(page, "logout()");
        // A member id of "-1" marks the logged-out state.
        waitUntil(() -> MainActivity.memberId.equals("-1"));
        File config = new File(page.getFilesDir(), "config.dat");
        // Replacing config.dat with a directory makes the write that join() attempts fail.
        assertTrue(config.delete() && config.mkdir());
        tap(page, "join()");
        waitForToast("\u062e\u0637\u0627 \u062f\u0631 \u0627\u064a\u062c\u0627\u062f \u0641\u0627\u06cc\u0644");
        // Removes the directory again so the config path is free afterwards.
        assertTrue(config.delete());
    }

    @Test
    public void memberAnswersChangeAndRegisterTheMember() throws Exception {
        DrawerActivity page = formsPage();
        tap(page, "logout()");
        waitUntil(() -> MainActivity.memberId.equals("-1"));
        // Logging out also shows a popup.
        assertTrue(ServerHelper.popupWindow.isShowing());

        assertEquals("ServicePageActivity", name(startedBy(page, tap(page, "join()"))));
        byte[] config = Files.readAllBytes(new File(page.getFilesDir(), "config.dat").toPath());
        // config.dat begins with a length byte followed by the member id; an id "57", for example,
        // would be stored as 2 and then the two digit characters.
        assertEquals(MainActivity.memberId, new String(config, 1, config[0]));
        assertEquals("100", DrawerActivity.userName);
    }
}

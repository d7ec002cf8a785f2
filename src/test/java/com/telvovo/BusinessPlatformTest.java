/*
 * Tests the platform screens that member 40 reaches from the home page's drawer, against the
 * server that AppHost provides. Static helpers step between activities as the system would: open
 * builds whatever the last click started, returnTo hands a finished child's result back, and until
 * polls while idling the main looper so server answers reach the UI. addEditDelete runs one add,
 * edit and delete cycle shared by the merchant, parameter, API and video lists, with a Form lambda
 * filling each kind of definition screen. Other tests cover form validation, service assignment,
 * session restoring, answers that arrive together, and image cropping.
 */
package com.telvovo;

import static com.telvovo.ServiceScreens.destroyedStopListening;
import static com.telvovo.ServiceScreens.rows;
import static com.telvovo.ServiceScreens.twice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.eshragh.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.haj_ziyarat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import app.ui.DrawerActivity;

import network.PacketListener;
import server.AppHost;
import server.AppServer;

/** The platform screens, each reached from the home page's drawer as member 40. */
@RunWith(RobolectricTestRunner.class)
public class BusinessPlatformTest {

    /**
     * Runs before every test, so each starts from AppHost's fresh state instead of records an
     * earlier test saved.
     */
    @Before
    public void freshProcess() throws Exception {
        AppHost.newProcess();
    }

    /**
     * Polls at most 100 times, 100 ms apart, giving a condition about ten seconds; each round
     * idles the main looper so results posted from network threads are applied. The closing assert
     * fails the test if the condition never held.
     */
    static void until(BooleanSupplier condition) throws Exception {
        // The condition is checked before any sleep, so one already true costs no wait.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The activity `from` started last, created as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from) throws Exception {
        // Takes the most recent started intent; if nothing was started it is null and the next
        // line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class comes from the intent's component name, so callers need not know which screen
        // a click opens; the unchecked cast fails at the caller's assignment if the type differs.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // setup() takes the new screen through create, start and resume.
        return (T) Robolectric.buildActivity(type, next).setup().get();
    }

    /** Hands the finished child's result back to the screen that started it. */
    static void returnTo(Activity caller, Activity child) {
        // A child that never called finish cannot hand back a result.
        assertTrue(child.isFinishing());
        // child.getIntent() tells Robolectric which request this result answers, so the caller's
        // onActivityResult gets the matching request code.
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** What the home page's drawer item "platform" starts for the saved member, or null. */
    static Intent platformStarted(String member) throws Exception {
        // Launches the home page for the given member and then acts on its drawer.
        DrawerActivity page = AppHost.launch(member);
        // The drawer item is selected by calling the listener directly, without opening the
        // drawer.
        page.onNavigationItemSelected(((NavigationView) page.findViewById(R.id.nav_view)).getMenu().findItem(R.id.platform));
        // The page may have started other screens too, so started skips to the platform one; null
        // means this member was refused.
        return started(page, PlatformActivity.class);
    }

    /** The next activity of this type that from started, or null. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Intent started;
        // Pops started intents until one names type; filterEquals compares action, data, type,
        // class and categories but not extras, and the intents popped on the way are dropped.
        do {
            started = shadowOf(from).getNextStartedActivity();
        } while (started != null && !new Intent(from, type).filterEquals(started));
        // Null when the list ran out before a match.
        return started;
    }

    static PlatformActivity platform() throws Exception {
        // Member 40 reaches the platform here, while platformOpensOnlyForItsMembers shows member
        // 12 is refused.
        Intent started = platformStarted("40");
        assertNotNull(started);
        return Robolectric.buildActivity(PlatformActivity.class, started).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first direct child of list whose texts contain text, or null; nested children
     * are not searched.
     */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Clicks the positive button of the newest alert dialog, then idles so the click's work runs
     * before the caller goes on.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void platformOpensOnlyForItsMembers() throws Exception {
        // Member 12 starts no platform screen at all.
        assertNull(platformStarted("12"));
    }

    @Test
    public void businessesAreAddedEditedAndDeleted() throws Exception {
        PlatformActivity platform = platform();
        platform.businessButton.performClick();
        BussinesListActivity list = open(platform);
        // Waits for a seeded business row, which shows the list has loaded from the server.
        until(() -> row(list.itemList, "\u06a9\u0627\u0631\u0648\u0627\u0646 \u0646\u0648\u0631") != null);
        for (String title : new String[] {"Caravan A", "Caravan B"}) {
            // Each new business passes through a def screen and back; its row appears only after
            // the list reloads, hence the wait below.
            list.addButton.performClick();
            BussinesDefActivity def = open(list);
            type(def, R.id.business_title, title);
            type(def, R.id.business_desc, "hajj");
            def.okayButton.performClick();
            returnTo(list, def);
            until(() -> row(list.itemList, title) != null);
        }
        // Edit: the stored business needs a folder before it is saved again.
        row(list.itemList, "Caravan A").performClick();
        BusinessOptionActivity option = open(list);
        option.businessDefButton.performClick();
        BussinesDefActivity edit = open(option);
        // The edit screen fills its fields asynchronously, so the title is awaited before it is
        // changed.
        until(() -> text(edit, R.id.business_title).equals("Caravan A"));
        type(edit, R.id.business_title, "Caravan A2");
        // The first save, with no folder chosen, is refused with the folder warning; the spinner
        // then takes its third entry, which lets the next save through.
        refused(edit, "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0645\u0642\u062f\u0627\u0631 \u067e\u0648\u0634\u0647 \u0633\u0631\u0648\u06cc\u0633 \u0647\u0627");
        ((Spinner) edit.findViewById(R.id.folder_list)).setSelection(2);
        edit.okayButton.performClick();
        // The result climbs two screens, def to option and then option to list, before the list
        // shows the new title.
        returnTo(option, edit);
        returnTo(list, option);
        until(() -> row(list.itemList, "Caravan A2") != null && row(list.itemList, "Caravan A") == null);
        row(list.itemList, "Caravan B").performClick();
        option = open(list);
        option.businessDefButton.performClick();
        BussinesDefActivity delete = open(option);
        until(() -> text(delete, R.id.business_title).equals("Caravan B"));
        // Deleting a business asks first, so the dialog must be confirmed.
        delete.deleteButton.performClick();
        confirm();
        returnTo(option, delete);
        returnTo(list, option);
        // Unlike an add, the deleted row is gone as soon as the result is handed back, with no
        // wait.
        assertNull(row(list.itemList, "Caravan B"));
        // A fresh list screen loads from the server, proving the rename and the delete were stored
        // and not only shown.
        list.finish();
        platform.businessButton.performClick();
        BussinesListActivity again = open(platform);
        until(() -> row(again.itemList, "Caravan A2") != null);
        assertNull(row(again.itemList, "Caravan B"));
    }

    /**
     * Fills one kind of def screen, putting title in that screen's title field; each filler also
     * checks one refusal before the form is complete.
     */
    interface Form {
        void fill(Activity def, String title);
    }

    /**
     * Through a list screen and its def screen: adds two records, edits the first, deletes the
     * second; a later visit that saves nothing leaves the list alone, and a reload shows the server's.
     */
    static void addEditDelete(Activity list, String seeded, int titleId, Form form, boolean confirmDelete) throws Exception {
        // All four list screens share the ids item_list, btn1, okay, cancel and delete, which lets
        // one routine serve them.
        ViewGroup items = list.findViewById(R.id.item_list);
        until(() -> row(items, seeded) != null);
        for (String title : new String[] {"Item A", "Item B"}) {
            list.findViewById(R.id.btn1).performClick();
            Activity def = open(list);
            form.fill(def, title);
            def.findViewById(R.id.okay).performClick();
            returnTo(list, def);
            until(() -> row(items, title) != null);
        }
        Activity edit = edit(list, items, "Item A", titleId);
        type(edit, titleId, "Item A2");
        edit.findViewById(R.id.okay).performClick();
        returnTo(list, edit);
        until(() -> row(items, "Item A2") != null && row(items, "Item A") == null);
        Activity delete = edit(list, items, "Item B", titleId);
        delete.findViewById(R.id.delete).performClick();
        if (confirmDelete) {
            confirm();
        }
        returnTo(list, delete);
        // After the delete the def screen must no longer be receiving packets; the cast needs
        // every def screen to be a PacketListener.
        assertFalse(AppHost.listening((PacketListener) delete));
        assertNull(row(items, "Item B"));
        // Cancelling a def screen saves nothing and the list keeps its row.
        Activity leave = edit(list, items, "Item A2", titleId);
        leave.findViewById(R.id.cancel).performClick();
        returnTo(list, leave);
        assertNotNull(row(items, "Item A2"));
        // Saving the seeded record unchanged makes the list reload, so the Item A2 row becomes a
        // new view while Item B stays gone.
        Activity save = edit(list, items, seeded, titleId);
        save.findViewById(R.id.okay).performClick();
        returnTo(list, save);
        View before = row(items, "Item A2");
        until(() -> row(items, "Item A2") != null && row(items, "Item A2") != before);
        assertNull(row(items, "Item B"));
    }

    /**
     * Opens the def screen for the row titled title and waits until that record has loaded, so
     * callers never edit an empty form.
     */
    static Activity edit(Activity list, ViewGroup items, String title, int titleId) throws Exception {
        row(items, title).performClick();
        Activity def = open(list);
        until(() -> text(def, titleId).equals(title));
        return def;
    }

    @Test
    public void merchantsAreAddedEditedAndDeletedWithTheirCheckDigit() throws Exception {
        PlatformActivity platform = platform();
        platform.merchantButton.performClick();
        // Starts from the seeded merchant row; merchant deletion asks for confirmation, hence true
        // at the end.
        addEditDelete(open(platform), "\u0632\u0627\u0626\u0631\u0633\u0631\u0627\u06cc \u0646\u0648\u0631", R.id.merchant_title, (def, title) -> {
            type(def, R.id.merchant_name, "Manager");
            type(def, R.id.merchant_title, title);
            type(def, R.id.idbusiness, "12345");
            type(def, R.id.qrcode, "QR1");
            type(def, R.id.iban, "IR1");
            // The business code 12345 fails the check digit and is refused, while 12341 passes.
            refused(def, "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0645\u0642\u062f\u0627\u0631 \u06a9\u062f \u06a9\u0633\u0628 \u0648 \u06a9\u0627\u0631");
            type(def, R.id.idbusiness, "12341");
        }, true);
    }

    /** Clicks okay on a form with one field wrong: the screen stays open and says which. */
    static void refused(Activity def, String warning) {
        // A refused form stays open, and its warning must be the latest toast.
        def.findViewById(R.id.okay).performClick();
        assertFalse(def.isFinishing());
        assertEquals(warning, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void parametersAreAddedEditedAndDeleted() throws Exception {
        PlatformActivity platform = platform();
        platform.paramButton.performClick();
        addEditDelete(open(platform), "\u062d\u062f\u0627\u06a9\u062b\u0631 \u0632\u0627\u0626\u0631", R.id.param_title, (def, title) -> {
            type(def, R.id.param_id, "p");
            type(def, R.id.param_value, "1");
            // The title is still empty at this point, so the refusal comes from the title check;
            // parameter deletion has no dialog.
            refused(def, "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0645\u0642\u062f\u0627\u0631 \u0639\u0646\u0648\u0627\u0646 \u067e\u0627\u0631\u0627\u0645\u062a\u0631");
            type(def, R.id.param_title, title);
        }, false);
    }

    @Test
    public void apisAreAddedEditedAndDeleted() throws Exception {
        PlatformActivity platform = platform();
        platform.apiButton.performClick();
        addEditDelete(open(platform), "\u0627\u0633\u062a\u0639\u0644\u0627\u0645 \u067e\u0631\u0648\u0627\u0632", R.id.api_title, (def, title) -> {
            type(def, R.id.api_title, title);
            // A title alone is refused; the api id and url then complete the form.
            refused(def, "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0645\u0642\u062f\u0627\u0631 \u0646\u0645\u0627\u0647 \u0648\u0628 \u0633\u0631\u0648\u06cc\u0633");
            type(def, R.id.api_id, "api");
            type(def, R.id.url, "http://127.0.0.1:25002/api");
        }, false);
    }

    @Test
    public void videosAreAddedEditedAndDeleted() throws Exception {
        PlatformActivity platform = platform();
        platform.uploadButton.performClick();
        addEditDelete(open(platform), "\u0622\u0645\u0648\u0632\u0634 \u0645\u0646\u0627\u0633\u06a9", R.id.item_caption, (def, title) -> {
            type(def, R.id.item_caption, title);
            // A caption without a file url is refused.
            refused(def, "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0645\u0642\u062f\u0627\u0631 \u0646\u0634\u0627\u0646\u06cc \u0641\u0627\u06cc\u0644");
            type(def, R.id.item_url, "http://127.0.0.1:25002/video/2.mp4");
        }, false);
    }

    @Test
    public void theImageListOpensBesideTheUploads() throws Exception {
        PlatformActivity platform = platform();
        platform.imageListButton.performClick();
        UploadActivity images = open(platform);
        // The image list reuses UploadActivity, and the static mode must read 2 after this button.
        assertEquals(2, UploadActivity.mode);
        until(() -> row(images.itemList, "\u0646\u0642\u0634\u0647 \u0645\u0633\u062c\u062f\u0627\u0644\u062d\u0631\u0627\u0645") != null);
        // Two answers before the UI thread runs are each read whole; a count of 128 or more is unsigned.
        twice(images, "get_image_list", "idmember", "40");
        assertNotNull(row(images.itemList, "\u0646\u0642\u0634\u0647 \u0645\u0633\u062c\u062f\u0627\u0644\u062d\u0631\u0627\u0645"));
        // rows builds an answer with 130 rows, past 127, so the last row appears only if the count
        // is read unsigned.
        AppHost.arrive(images, rows("get_image_list", 130));
        // Idles so the posted list update runs before the row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(row(images.itemList, "row 130"));
        images.backButton.performClick();
        // Going back must leave the screen no longer registered for packets.
        assertFalse(AppHost.listening(images));
    }

    @Test
    public void servicesAreAssignedToABusiness() throws Exception {
        PlatformActivity platform = platform();
        platform.businessButton.performClick();
        BussinesListActivity list = open(platform);
        until(() -> row(list.itemList, "\u06a9\u0627\u0631\u0648\u0627\u0646 \u0646\u0648\u0631") != null);
        row(list.itemList, "\u06a9\u0627\u0631\u0648\u0627\u0646 \u0646\u0648\u0631").performClick();
        BusinessOptionActivity option = open(list);
        // Each string gives the expected ticks of the first two services on one visit: "01" on the
        // first, "11" on the second after the first visit ticked service one.
        for (String checked : new String[] {"01", "11"}) {
            option.serviceAssignButton.performClick();
            ServiceAssignActivity assign = open(option);
            // Three services are listed once loaded, and the third is never ticked.
            until(() -> assign.itemContainer.getChildCount() == 3);
            for (int i = 0; i < 2; i++) {
                assertEquals(checked.charAt(i) == '1', ((CheckBox) assign.itemContainer.findViewWithTag("i9-" + (i + 1))).isChecked());
            }
            assertFalse(((CheckBox) assign.itemContainer.findViewWithTag("i9-3")).isChecked());
            // Ticks registration, then on the second visit unticks it again.
            assign.itemContainer.findViewWithTag("i9-1").performClick();
            // Saving returns to the option screen, which must stay open for the next visit.
            assign.saveButton.performClick();
            returnTo(option, assign);
            assertFalse(option.isFinishing());
        }
    }

    @Test
    public void businessFormRefusesAnEmptyTitleOrDescriptionAndAShortColour() throws Exception {
        PlatformActivity platform = platform();
        platform.businessButton.performClick();
        BussinesListActivity list = open(platform);
        list.addButton.performClick();
        BussinesDefActivity def = open(list);
        // With the form empty, the title check fires first.
        refused(def, "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0645\u0642\u062f\u0627\u0631 \u0639\u0646\u0648\u0627\u0646 \u06a9\u0633\u0628 \u0648 \u06a9\u0627\u0631");
        type(def, R.id.business_title, "Caravan C");
        // With a title but no description, the description check fires next.
        refused(def, "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u06a9\u0644\u06cc\u062f\u0648\u0627\u0698\u0647 \u0647\u0627\u06cc \u062c\u0633\u062a\u062c\u0648");
        type(def, R.id.business_desc, "hajj");
        // "#FFF" is refused for the background colour, so the three-digit form is not accepted,
        // while six digits pass.
        type(def, R.id.bg_color, "#FFF");
        refused(def, "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0645\u0642\u062f\u0627\u0631 \u0631\u0646\u06af \u067e\u0633 \u0632\u0645\u06cc\u0646\u0647");
        type(def, R.id.bg_color, "#FFFFFF");
        // Seven hex digits are refused for the hint text colour.
        type(def, R.id.hint_text_color, "#8888888");
        refused(def, "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0645\u0642\u062f\u0627\u0631 \u0631\u0646\u06af \u0645\u062a\u0646 \u062a\u0648\u0636\u06cc\u062d\u0627\u062a");
        def.cancelButton.performClick();
        returnTo(list, def);
        // After cancel, the server's records hold no business with this title.
        assertTrue(AppServer.records.find("business", "business_title", "Caravan C").isEmpty());
    }

    @Test
    public void twoAnswersBeforeTheUiThreadRunsAreEachReadWhole() throws Exception {
        String noor = "\u06a9\u0627\u0631\u0648\u0627\u0646 \u0646\u0648\u0631", inn = "\u0632\u0627\u0626\u0631\u0633\u0631\u0627\u06cc \u0646\u0648\u0631";
        PlatformActivity platform = platform();
        platform.businessButton.performClick();
        BussinesListActivity businesses = open(platform);
        until(() -> row(businesses.itemList, noor) != null);
        // twice delivers two answers before the UI thread runs; the seeded row must still be
        // shown.
        twice(businesses, "get_business_list", "idmember", "40");
        assertNotNull(row(businesses.itemList, noor));
        businesses.addButton.performClick();
        BussinesDefActivity business = open(businesses);
        // Two data answers for record i9-1 must still fill the form with that record's title.
        twice(business, "get_business_data", "idtable", "i9-1");
        assertEquals(noor, text(business, R.id.business_title));
        platform.merchantButton.performClick();
        MerchantListActivity merchants = open(platform);
        until(() -> row(merchants.itemList, inn) != null);
        twice(merchants, "get_merchant_list", "idmember", "40");
        assertNotNull(row(merchants.itemList, inn));
        // A 130-row merchant list is read whole here as well, down to its last row.
        AppHost.arrive(merchants, rows("get_merchant_list", 130));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(row(merchants.itemList, "row 130"));
        merchants.addButton.performClick();
        MerchantDefActivity merchant = open(merchants);
        twice(merchant, "get_merchant_data", "idtable", "i9-1");
        assertEquals(inn, text(merchant, R.id.merchant_title));
        platform.paramButton.performClick();
        ParamListActivity params = open(platform);
        params.findViewById(R.id.btn1).performClick();
        ParamDefActivity param = open(params);
        twice(param, "get_param_data", "idtable", "i9-1");
        assertEquals("max_pilgrims", text(param, R.id.param_id));
        // Hands every screen class used above to destroyedStopListening.
        destroyedStopListening(BussinesListActivity.class, BussinesDefActivity.class,
                MerchantListActivity.class, MerchantDefActivity.class, ParamDefActivity.class, UploadActivity.class);
    }

    @Test
    public void platformRestoresTheSessionAfterTheServicePage() throws Exception {
        PlatformActivity platform = platform();
        // The session in use before the service page is kept to compare after the page returns.
        String session = MainActivity.sessionId;
        platform.servicePageButton.performClick();
        // The service page button switches the static session to "1121" while the page is open.
        assertEquals("1121", MainActivity.sessionId);
        // The page's intent is popped and answered as cancelled with no data, which must bring the
        // earlier session back.
        shadowOf(platform).receiveResult(shadowOf(platform).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(session, MainActivity.sessionId);
    }

    @Test
    public void platformGivesBackTheSessionOfThePageItOpenedOver() throws Exception {
        // The platform is opened over the tools page that the home page's api_call tag starts, not
        // over the home page.
        DrawerActivity home = AppHost.launch("40");
        home.contentLayout.findViewWithTag("api_call(new_page,tools,1)").performClick();
        DrawerActivity tools = Robolectric.buildActivity(DrawerActivity.class, started(home, DrawerActivity.class)).setup().get();
        tools.onNavigationItemSelected(((NavigationView) tools.findViewById(R.id.nav_view)).getMenu().findItem(R.id.platform));
        PlatformActivity platform = Robolectric.buildActivity(PlatformActivity.class, started(tools, PlatformActivity.class)).setup().get();
        // The platform takes the tools page's session, and keeps it after the merchant screen
        // returns.
        assertEquals("api_call:0", MainActivity.sessionId);
        platform.merchantButton.performClick();
        shadowOf(platform).receiveResult(shadowOf(platform).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("api_call:0", MainActivity.sessionId);
    }

    @Test
    public void merchantImageIsPickedCroppedAndSized() throws Exception {
        PlatformActivity platform = platform();
        platform.merchantButton.performClick();
        MerchantListActivity list = open(platform);
        list.addButton.performClick();
        MerchantDefActivity def = open(list);
        def.getImageButton.performClick();
        GetImageActivity crop = open(def);
        // A size too large for a number is refused, and the crop keeps its settings.
        type(crop, R.id.width, "99999999999");
        crop.set_value_button.performClick();
        assertEquals("\u062e\u0637\u0627 \u062f\u0631 \u0645\u0642\u0627\u062f\u06cc\u0631 \u0648\u0627\u0631\u062f \u0634\u062f\u0647", ShadowToast.getTextOfLatestToast());
        // The gallery the picker opens holds one 360x100 picture.
        Uri picked = Uri.parse("content://media/external/images/media/9");
        // The content resolver serves the stub PNG for this uri, which the picker's answer will
        // name.
        shadowOf(crop.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(Files.readAllBytes(Paths.get("stubs/server/www/pics/business/t100.png"))));
        // The picker's intent is popped and answered with the uri as its data.
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        CustomView view = crop.customView;
        // Drawn once onto a throwaway bitmap so onDraw runs before any touch, as it would on
        // screen.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // The user drags the crop frame from the top left corner down onto the picture.
        int top = (view.getHeight() - 100) / 2;
        // The drag starts at (10,10) and moves down by top, which for a 500-pixel view would be
        // (500 - 100) / 2 = 200, so the frame's corner lands on the picture's top edge.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10 + CustomView.yOffset, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10 + top + CustomView.yOffset, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10 + top + CustomView.yOffset, 0));
        crop.okay_button.performClick();
        returnTo(def, crop);
        // The cropped picture comes back as PNG bytes in the "bmp" extra, and must keep the
        // picture's full 100-pixel height.
        byte[] png = shadowOf(crop).getResultIntent().getByteArrayExtra("bmp");
        Bitmap cropped = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(100, cropped.getHeight());
        // The def screen shows the byte length of that PNG as the image size.
        assertEquals(String.valueOf(png.length), text(def, R.id.image_size));
    }

    @Test
    public void theCutIsWhatTheFrameCovers() throws Exception {
        // Pictures smaller than the view, each pixel coloured by its column and row, both taller than
        // the frame: the frame's corner is dragged into the wider one, and over the whole width of the
        // narrower one. The cut is the part of the picture under the frame.
        for (int width : new int[] {200, 100}) {
            // Built without an intent, since nothing is passed to the crop screen here.
            GetImageActivity crop = Robolectric.buildActivity(GetImageActivity.class).setup().get();
            // Width 240 and height 100 are set before any picture arrives.
            type(crop, R.id.width, "240");
            type(crop, R.id.height, "100");
            crop.set_value_button.performClick();
            Bitmap picture = Bitmap.createBitmap(width, 150, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < 150; y++) {
                    // Red holds the column and green the row, so any pixel of the cut tells where
                    // it came from: (12, 34) is rgb(12, 34, 0). Widths up to 200 and a height of
                    // 150 stay within 0..255.
                    picture.setPixel(x, y, Color.rgb(x, y, 0));
                }
            }
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            // PNG is lossless, so every colour survives the round trip.
            picture.compress(Bitmap.CompressFormat.PNG, 100, file);
            // A separate uri per width keeps the two registered streams apart.
            Uri picked = Uri.parse("content://media/external/images/media/" + width);
            shadowOf(crop.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(file.toByteArray()));
            shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
            CustomView view = crop.customView;
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
            int frameWidth = view.cropRect.width();
            // A picture wider than the frame is entered 10 pixels from its left edge; otherwise
            // (width - frameWidth) / 2 is negative, e.g. (100 - 240) / 2 = -70, so the frame hangs
            // over both sides. The 20 pixels down place the frame's top inside the picture.
            int x = view.dstRect.left + (width > frameWidth ? 10 : (width - frameWidth) / 2), y = view.dstRect.top + 20;
            // The drag starts at (5,5) and moves by (x, y), so the frame's corner ends at (x, y)
            // in the view.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5 + CustomView.yOffset, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5 + x, 5 + y + CustomView.yOffset, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5 + x, 5 + y + CustomView.yOffset, 0));
            // Copied first, since intersect changes the rect it is called on; what remains is the
            // part the cut must equal.
            android.graphics.Rect covered = new android.graphics.Rect(view.cropRect);
            assertTrue(covered.intersect(view.dstRect));
            // Offsets from the picture's drawn corner, which match pixel positions while the
            // picture is smaller than the view.
            int left = covered.left - view.dstRect.left, top = covered.top - view.dstRect.top;
            // The wider picture is entered on both axes, while the narrower one is covered across
            // its whole width.
            assertTrue(top > 0 && (width > frameWidth ? left > 0 : covered.width() == width));
            crop.okay_button.performClick();
            byte[] png = shadowOf(crop).getResultIntent().getByteArrayExtra("bmp");
            Bitmap cut = BitmapFactory.decodeByteArray(png, 0, png.length);
            // The cut's size equals the covered area, so it is copied rather than scaled.
            assertEquals(covered.width() + "x" + covered.height(), cut.getWidth() + "x" + cut.getHeight());
            // Its first and last pixels carry the colours of the covered corners, proving the cut
            // comes from under the frame.
            assertEquals(Color.rgb(left, top, 0), cut.getPixel(0, 0));
            assertEquals(Color.rgb(left + cut.getWidth() - 1, top + cut.getHeight() - 1, 0), cut.getPixel(cut.getWidth() - 1, cut.getHeight() - 1));
        }
    }
}

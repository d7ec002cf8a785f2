/*
 * Robolectric tests of the commands that a DrawerActivity page runs from the tags on its views,
 * and of its drawer items. They cover counters and the cart, text-field commands, tags that start
 * screens or are refused with a toast, and navigation that sets the shared session and business
 * statics. They also cover pickers and maps whose results come back into buttons, uploads, cache
 * clearing, exit and the service update. Each test launches the app for a member through AppHost,
 * usually opens an api page, taps tags, and checks started intents, statics, toasts and the
 * records AppServer holds.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;
import com.telvovo.MapsActivity;
import com.telvovo.MultiLevelListActivity;
import com.telvovo.Online_Activity;
import com.telvovo.QuicSearchActivity;
import com.telvovo.ServicePageActivity;
import com.telvovo.UploadToServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;

import server.AppHost;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class DrawerCommandsTest extends DrawerBaseTest {
    @Test
    public void countersFillTheCartThatTheCartButtonOpens() throws Exception {
        // Member 7 on the tools page; the cart starts empty, so the cart button only shows a
        // toast.
        DrawerActivity page = apiPage(AppHost.launch("7"), "tools");
        page.cartButton.performClick();
        assertEquals("سبد خرید شما خالی است", ShadowToast.getTextOfLatestToast());
        // An empty cached image, as a failed save leaves it, is loaded again (decoded as a device
        // decodes it, to nothing).
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertTrue(new File(DrawerActivity.appDataDir, "cart_full.png").createNewFile());
        // Two increments of item 7 leave its count at 2. Item 8 goes up and back to 0, which drops
        // it from itemCounts and hides its minus button.
        for (String tag : new String[] {"INC_(7)", "INC_(7)", "INC_(8)", "DEC_(8)"}) {
            tap(page, tag);
        }
        assertEquals("2", ((Button) page.contentLayout.findViewWithTag("CNT_(7)")).getText().toString());
        assertEquals("{(7)=2}", DrawerActivity.itemCounts.toString());
        assertEquals(View.INVISIBLE, page.contentLayout.findViewWithTag("DEC_(8)").getVisibility());
        // The first unit loaded the full cart's image from the server.
        waitUntil(() -> page.cartButton.getBackground() instanceof RoundedBitmapDrawable
                && ((RoundedBitmapDrawable) page.cartButton.getBackground()).getBitmap() != null);
        page.cartButton.performClick();
        // The cart is started for a result; the test then builds the cart from the same intent to
        // check its total.
        ShadowActivity.IntentForResult cart = shadowOf(page).getNextStartedActivityForResult();
        assertTrue(cart.intent.getComponent().getClassName().endsWith(".CartDefActivity"));
        assertEquals(7, cart.requestCode);
        // The cart prices the page's product: 2 x 90,000. Its image's cached file is empty too, so it
        // is fetched again rather than shown empty.
        assertTrue(new File(ServicePageActivity.imageDirectory, "item_(7).jpg").createNewFile());
        com.telvovo.CartDefActivity priced = Robolectric.buildActivity(com.telvovo.CartDefActivity.class, cart.intent).setup().get();
        waitUntil(() -> ((android.widget.TextView) priced.findViewById(R.id.sum_value)).getText().toString().equals("180,000"));
        // The item row's second child holds the image as its first child; it must not be a rounded
        // drawable made from the empty file.
        View image = ((android.view.ViewGroup) ((android.view.ViewGroup) priced.itemList.getChildAt(0)).getChildAt(1)).getChildAt(0);
        assertFalse(image.getBackground() instanceof RoundedBitmapDrawable);
    }

    @Test
    public void commandsWithTheirOwnBranchAreNotSentAsGenericOnes() throws Exception {
        DrawerActivity page = apiPage(AppHost.launch("7"), "tools");
        // A comment written on the page is listed by view_comment().
        com.telvovo.WriteCommentActivity writer = Robolectric.buildActivity(com.telvovo.WriteCommentActivity.class,
                tap(page, "write_comment()")).setup().get();
        ((android.widget.TextView) writer.findViewById(R.id.comment)).setText("Good guide");
        // Pressing OK saves the comment; the reader built from view_comment() then polls until its
        // list shows the text.
        writer.okayButton.performClick();
        com.telvovo.ReadCommentActivity reader = Robolectric.buildActivity(com.telvovo.ReadCommentActivity.class,
                tap(page, "view_comment()")).setup().get();
        waitUntil(() -> AppHost.texts(reader.itemList).contains("Good guide"));
        // cart_list() opens the cart screen directly.
        assertEquals("CartDefActivity", opens(page, "cart_list()"));
        // add_to_cart() puts the page's product, count and price in the member's cart.
        tap(page, "add_to_cart()");
        // The record must match member, count and price together, and find returns nothing until
        // the server has stored it.
        waitUntil(() -> !AppServer.records.find("cart_item", "idmember", "7", "count", "2", "price", "150000").isEmpty());
        // add_to_cart() also closes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void commandsFindThePageTextFieldsByTheirTags() throws Exception {
        DrawerActivity page = apiPage(AppHost.launch("7"), "tools");
        android.widget.TextView qty = page.contentLayout.findViewWithTag("qty");
        // Two incs and a dec make a net change of +1 on the field, which then reads 2.
        for (String tag : new String[] {"inc(qty)", "inc(qty)", "dec(qty)"}) {
            tap(page, tag);
        }
        assertEquals("2", qty.getText().toString());
        // reset sets the field to 0 whatever it held.
        tap(page, "reset(qty)");
        assertEquals("0", qty.getText().toString());
        // A "##" count is typed into its field: the first + opens the field, the second keeps the count.
        tap(page, "INC_(9)");
        android.widget.TextView typed = page.contentLayout.findViewWithTag("EDIT_(9)");
        // Text typed into EDIT_(9) reaches itemCounts only through the next INC_(9).
        assertTrue(typed.isEnabled());
        typed.setText("4");
        tap(page, "INC_(9)");
        assertEquals("{(9)=4}", DrawerActivity.itemCounts.toString());
        // add_item takes the new item's title from its field.
        tap(page, "add_item(5,title)");
        // The new svc_item row goes to list 5, with the text the title field held.
        waitUntil(() -> !AppServer.records.find("svc_item", "idlist", "5", "item_title", "اتاق پنج").isEmpty());
    }

    @Test
    public void screenTagsStartTheirScreens() throws Exception {
        DrawerActivity page = apiPage(AppHost.launch("7"), "tools");
        // Pairs of a tag and the expected screen name or intent action; the tag also serves as the
        // assertion message.
        String[] screens = {"pay_bill()", "BillActivity", "business_def()", "BussinesListActivity",
                "order_service()", "OrderActivity", "search_service()", "SearchActivity", "calendar(3)", "SubjectDefActivity",
                "text:5", "TextActivity", "voice:4", "Online_Activity", "link:http://127.0.0.1:25002/", Intent.ACTION_VIEW,
                "dial(09121234567)", Intent.ACTION_DIAL};
        for (int i = 0; i < screens.length; i += 2) {
            // Each tap drains earlier starts first, so each pair checks only what its own tag
            // started.
            assertEquals(screens[i], screens[i + 1], opens(page, screens[i]));
        }
        // On the favourites business (the app's own, for a saved member) favorite_service() opens the list;
        assertEquals("FavoriteListActivity", opens(page, "favorite_service()"));
        // The return from the favourites list is delivered with request code 8 before the next
        // tap.
        page.onActivityResult(8, 0, null);
        // elsewhere it switches the bookmark.
        MainActivity.primaryValue = "501";
        tap(page, "favorite_service()");
        // The first tap adds the member's bookmark for page b100 and the second removes it; each
        // change is awaited in the server's records.
        waitUntil(() -> !AppServer.records.find("bookmark", "member", "7", "page", "b100").isEmpty());
        tap(page, "favorite_service()");
        waitUntil(() -> AppServer.records.find("bookmark", "member", "7", "page", "b100").isEmpty());
        // These statics were set earlier by the voice:4 tag.
        assertEquals("4", Online_Activity.mediaId);
        assertEquals(12, Online_Activity.mediaType);
        // Refusals: a class needs a saved record, add_item its title field, _change_idmember its
        // member field, api_call three values.
        String[] refusals = {"class_settings(7)", "قبل از ورود به این قسمت اطلاعات موجود را ذخیره نمایید",
                "add_item(5,none)", "مشخصه عنوان یافت نشد", "_change_idmember()", "اشکال در مشخصه فیلد کد کاربری جدید",
                "api_call(new_page,x)", "خطا در فراخوانی وب سرویس: api_call(new_page,x)"};
        for (int i = 0; i < refusals.length; i += 2) {
            // Toasts are cleared before each refusal, so the check cannot pass on an earlier
            // message.
            ShadowToast.reset();
            // A refusal starts nothing; onTag sends the tag as a list button would.
            assertNull(refusals[i], name(onTag(page, refusals[i])));
            assertEquals(refusals[i], refusals[i + 1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void navigationTagsOpenTheServicePageWithTheirState() throws Exception {
        DrawerActivity page = apiPage(AppHost.launch("7"), "tools");
        // Pairs of a tag and the sessionId it must set: the S, U:;S: and I:;S: forms all open
        // service 401, and run_business opens at session 0.
        String[] tags = {"S401", "401", "U:7;S:401", "401", "I:15;S:401", "401", "run_business(501)", "0", "run_service(401)", "401"};
        for (int i = 0; i < tags.length; i += 2) {
            assertEquals(tags[i], "ServicePageActivity", opens(page, tags[i]));
            assertEquals(tags[i], tags[i + 1], MainActivity.sessionId);
            // The page's own menu stays api_call:0, and request code 2 puts that value back into
            // the session on return.
            assertEquals("api_call:0", page.currentMenu);
            page.onActivityResult(2, 0, null);
            assertEquals("api_call:0", MainActivity.sessionId);
        }
        // The U:7 part left member 7 as the selected user.
        assertEquals("7", DrawerActivity.selectedUserId);
        // Back from run_business(501), the business is the tools page's own again.
        assertEquals("100", ServicePageActivity.businessId);
        // A sub-service needs the form saved first.
        assertNull(opens(page, "sub_service(401)"));
        // home() opens the home business over every page, at depth 0.
        assertEquals("ServicePageActivity", opens(page, "home()"));
        assertEquals("0 100 0", MainActivity.scaleFactorBase + " " + ServicePageActivity.businessId + " " + MainActivity.sessionId);
        page.onActivityResult(2, 0, null);
        // B opens a business at its root, T a service over the pages below it, one page less deep.
        onTag(page, "B502");
        assertEquals("502", ServicePageActivity.businessId);
        assertEquals("0", MainActivity.sessionId);
        page.onActivityResult(2, 0, null);
        Intent over = onTag(page, "T403");
        assertEquals("403", MainActivity.sessionId);
        assertTrue((over.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(-1, MainActivity.scaleFactorBase);
        page.onActivityResult(2, 0, null);
        // back(1) finishes the page and records one step in backStep, which @After puts back to 0.
        tap(page, "back(1)");
        assertTrue(page.isFinishing());
        assertEquals(1, DrawerActivity.backStep);
    }

    @Test
    public void apiCallOpensAnApiPageThatBackLeaves() throws Exception {
        DrawerActivity home = AppHost.launch("7");
        DrawerActivity page = apiPage(home, "tools");
        // The api page is itself a DrawerActivity, with the method in the session and in
        // apiMethod.
        assertEquals("DrawerActivity", name(page.getIntent()));
        assertEquals("api_call:0 tools", MainActivity.sessionId + " " + ServicePageActivity.apiMethod);
        assertEquals("فرمان ها", page.subtitleField.getText().toString());
        // scaleFactorBase counts depth: 2 on the api page, and 1 once back leaves it.
        assertEquals(2, MainActivity.scaleFactorBase);
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(1, MainActivity.scaleFactorBase);
        // Request code 2 on the home page restores its session "0" and keeps the page open.
        home.onActivityResult(2, 0, null);
        assertEquals("0", MainActivity.sessionId);
        assertFalse(home.isFinishing());
    }

    @Test
    public void aPageClosedBeforeItsAnswerStopsItsTimer() throws Exception {
        DrawerActivity home = AppHost.launch("7");
        Intent started = tap(home, "api_call(new_page,tools,1)");
        // The page's request goes to a server that does not answer.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
            // ServerSocket(0) takes any free port. The server accepts the client but never writes,
            // so the page's request stays unanswered.
            network.SocketClient client = new network.SocketClient(silent.getLocalPort(), home);
            new Thread(client).start();
            silent.accept();
            waitUntil(() -> client.connected);
            // From here on, pages send through the silent client.
            ServerHelper.connection = client;
            DrawerActivity closed = Robolectric.buildActivity(DrawerActivity.class, started).setup().pause().stop().get();
            // (The system's destroy, without the window's removal, which needs a library not here.)
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(closed);
            // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled,
            // so this shows that the destroy cancelled refreshTimer.
            assertThrows(IllegalStateException.class, () -> closed.refreshTimer.schedule(new java.util.TimerTask() {
                @Override public void run() { }
            }, 60000));
        }
    }

    @Test
    public void anApiPageOpenedFromAnApiPageShowsItsOwnMethod() throws Exception {
        // The forms page is opened from the tools page, not from home, and must still show the
        // forms title.
        DrawerActivity forms = apiPage(apiPage(AppHost.launch("7"), "tools"), "forms");
        assertEquals("ثبت اطلاعات", forms.subtitleField.getText().toString());
    }

    @Test
    public void pickersAndMapsCarryTheirResultsIntoTheirButtons() throws Exception {
        DrawerActivity page = apiPage(AppHost.launch("7"), "forms");
        assertEquals("MapsActivity", opens(page, "get_location(loc)"));
        // get_location sets mode 1. The value left in savedLocation is read back with request code
        // 3 and appears on the button after idle runs the update.
        assertEquals(1, MapsActivity.mode);
        MapsActivity.savedLocation = "35.7:51.4";
        page.onActivityResult(3, 0, null);
        idle();
        assertEquals("35.7:51.4", ((Button) page.contentLayout.findViewWithTag("get_location(loc)")).getText().toString());

        // Typing "هتل" in the page's quick search lists the matches to pick.
        QuicSearchActivity search = Robolectric.buildActivity(QuicSearchActivity.class, tap(page, "quic_search(q)")).setup().get();
        search.searchText.setText("هتل");
        // The list is filled from the server, so the test waits for the three matches.
        waitUntil(() -> search.itemList.getChildCount() == 3);
        search.itemList.getChildAt(0).performClick();
        // Request code 5 carries the chosen first match back to the quic_search button.
        page.onActivityResult(5, 0, null);
        assertEquals("هتل الماس مشهد", ((Button) page.contentLayout.findViewWithTag("quic_search(q)")).getText().toString());

        // The page's pairs gave the level picker its hint "0": no item chosen yet.
        assertEquals("MultiLevelListActivity", opens(page, "get_multi_level(lvl)"));
        assertEquals("0", MultiLevelListActivity.selectedItemId);
        MultiLevelListActivity.selectedItemId = "3";
        MultiLevelListActivity.selectedItemText = "مکه";
        page.onActivityResult(9, 0, null);
        Button level = (Button) page.contentLayout.findViewWithTag("get_multi_level(lvl)");
        // The chosen id goes to the button's hint and the chosen text to its label.
        assertEquals("3", level.getHint().toString());
        assertEquals("مکه", level.getText().toString());

        assertEquals("MapsActivity", opens(page, "direction(31)"));
        assertEquals(3, MapsActivity.mode);
        // direction sets mode 3 and the path id; @After resets pathId for other test classes.
        assertEquals("31", MapsActivity.pathId);
        // The server keeps the member's start on path 31.
        waitUntil(() -> !AppServer.records.find("pageroute", "member", "7", "path", "31").isEmpty());
        opens(page, "view_location(35.7,51.4)");
        assertEquals(2, MapsActivity.mode);
        // view_location sets mode 2 and passes the coordinates on unchanged.
        assertEquals("35.7,51.4", MapsActivity.locationText);
    }

    /**
     * Content provider that answers every query with one row of display name and size, from which
     * the page reads a picked file. Only query matters; the other methods return empty values.
     */
    public static class Files extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name", "_size"});
            cursor.addRow(new Object[] {"photo.jpg", 10});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void uploadPutsTheFileLinkOnItsFieldButton() throws Exception {
        DrawerActivity page = apiPage(AppHost.launch("7"), "tools");
        // The permission is granted first, and with it get_image starts a chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(Intent.ACTION_CHOOSER, opens(page, "get_image(p:1)"));
        // The provider is registered under the authority test.files, which the result Uri names.
        Robolectric.buildContentProvider(Files.class).create("test.files");
        // Request code 10 with RESULT_OK (-1) returns the picked file, and the page then starts
        // the upload.
        page.onActivityResult(10, -1, new Intent().setData(Uri.parse("content://test.files/1")));
        assertEquals(UploadToServer.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Business, member, service, field, row (the hint the page's pairs gave), file.
        String name = "b100_m7_sapi_call:0_fp:1_rr1_photo.jpg";
        assertEquals(name, UploadToServer.uploadFileName);
        UploadToServer.uploadMode = 1;
        // uploadMode 1 with request code 11 reports the finished upload, so the field's button
        // gets the link as its tag.
        page.onActivityResult(11, -1, null);
        String link = "link:" + page.getString(R.string.host) + "/media/uploades/" + name;
        assertEquals(link, page.contentLayout.findViewWithTag(link).getTag());
        // After the upload, no view carries the tag b_p:1.
        assertNull(page.contentLayout.findViewWithTag("b_p:1"));
    }

    // The short name of the screen the drawer item started, or null.
    static String choose(DrawerActivity page, int item) {
        drain(page);
        page.onNavigationItemSelected(new RoboMenuItem(item));
        return name(shadowOf(page).getNextStartedActivity());
    }

    // Whether the action ended the process (System.exit, stopped by a security manager).
    static boolean exits(Runnable action) {
        SecurityManager system = System.getSecurityManager();
        // checkPermission allows everything, so the old manager can be set back later. checkExit
        // throws, so System.exit stops with a SecurityException instead of ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException(); }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            // The previous manager is restored whether or not the action exited.
            System.setSecurityManager(system);
        }
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        DrawerActivity home = AppHost.launch("7");
        // Only the listed members may open the platform.
        assertNull(choose(home, R.id.platform));
        // Member 7 got no start above; with memberId 40 the platform opens.
        MainActivity.memberId = "40";
        assertEquals("PlatformActivity", choose(home, R.id.platform));
        assertEquals("WalletActivity", choose(home, R.id.wallet));
        assertEquals("OrderListActivity", choose(home, R.id.order_list));
        assertEquals("InboxActivity", choose(home, R.id.inbox));
        assertEquals("647", MainActivity.sessionId);
        // Started for a result, whose return restores the page's session.
        assertEquals(2, shadowOf(home).getNextStartedActivityForResult().requestCode);
        // Request code 2 brings the session back to "0" after a drawer screen.
        home.onActivityResult(2, 0, null);
        assertEquals("0", MainActivity.sessionId);

        drain(home);
        // recv_info is selected without choose, so its intent stays queued for the
        // ServicePageActivity built from it.
        home.onNavigationItemSelected(new RoboMenuItem(R.id.recv_info));
        assertEquals("api_call:0", MainActivity.sessionId);
        // The JSON page it opens asks for the received-information method.
        ServicePageActivity received = Robolectric.buildActivity(ServicePageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitUntil(() -> received.serviceTitle.getText().toString().startsWith("اطلاعات دریافتی"));
        home.onActivityResult(2, 0, null);
        choose(home, R.id.mngr_service);
        // mngr_service and help use negative sessions, -1 and -2, and help also passes its item's
        // resource name in extraData.
        assertEquals("-1", MainActivity.sessionId);
        home.onActivityResult(2, 0, null);
        choose(home, R.id.help);
        assertEquals("-2", MainActivity.sessionId);
        assertEquals("com.haj_ziyarat:id/help", ServicePageActivity.extraData);
        home.onActivityResult(2, 0, null);
        assertEquals("0", MainActivity.sessionId);
        // extraData is static, so it is cleared for later tests.
        ServicePageActivity.extraData = "";
        // Resetting the received lists asks first.
        choose(home, R.id.refresh_data_reset);
        // The reset item shows a confirmation dialog rather than starting anything.
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void clearCacheEmptiesTheFolderAndExitEndsTheApp() throws Exception {
        DrawerActivity home = AppHost.launch("7");
        // With the drawer open, back only closes it.
        home.drawerLayout.openDrawer(androidx.core.view.GravityCompat.START, false);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // (Robolectric draws nothing, so the drawer's closing slide is ended here.)
        home.drawerLayout.closeDrawer(androidx.core.view.GravityCompat.START, false);
        // A cached service file in appDataDir must be deleted by clear_cache, which then shows a
        // toast.
        File cached = new File(DrawerActivity.appDataDir, "s401.bin");
        assertTrue(cached.createNewFile());
        choose(home, R.id.clear_cache);
        assertTrue(!cached.exists());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("سرویسها ذخیره شده"));

        // Both exit paths call System.exit, which is caught here through exits().
        assertTrue(exits(() -> choose(home, R.id.exit)));
        // Back on the root page also ends the app, and the next start shows the splash again.
        assertTrue(exits(home::onBackPressed));
        // Exiting leaves the depth at 0 and exitRequested set.
        assertEquals(0, MainActivity.scaleFactorBase);
        assertTrue(DrawerActivity.exitRequested);
    }

    @Test
    public void theUpdatePageDownloadsTheServicesAgain() throws Exception {
        DrawerActivity home = AppHost.launch("7");
        // A stale service file that the update must remove.
        File old = new File(DrawerActivity.appDataDir, "s9.bin");
        assertTrue(old.createNewFile());
        DrawerActivity page = apiPage(home, "update");
        // The update is done when the business file exists and every counted file is done;
        // doneCount > 0 keeps a start of 0 == 0 from passing.
        waitUntil(() -> new File(DrawerActivity.appDataDir, "b100.bin").exists() && page.doneCount > 0
                && page.doneCount == page.fileCount);
        assertTrue(!old.exists());
        assertEquals("بارگذاری سرویس ها با موفقیت انجام شد",
                ShadowToast.getTextOfLatestToast());
    }
}

/*
 * End-to-end Robolectric tests for the member's service screens: bank charge and bill payment,
 * search with its results and favourites, support chat, comments and the inbox, other services,
 * the Buydo screens and the browser callbacks. Each test reaches a screen the way the app does, by
 * clicking from a home or bank page and taking the started activity with open or started. Server
 * answers come from AppServer records, and AppHost.arrive pushes raw answer bytes into a listening
 * screen. Tests share static state such as MainActivity.memberId and DrawerActivity.activeButton,
 * so each test starts from the reset done in freshProcess.
 */
package com.telvovo;

import static com.telvovo.MemberAccountTest.homeOf;
import static com.telvovo.MemberAccountTest.open;
import static com.telvovo.MemberAccountTest.started;
import static com.telvovo.MemberAccountTest.toast;
import static com.telvovo.MemberAccountTest.type;
import static com.telvovo.MemberAccountTest.waitFor;
import static com.telvovo.MemberAccountTest.waitForToast;
import static com.telvovo.MemberAccountTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import app.ui.DrawerActivity;
import server.AppHost;
import server.AppServer;
import server.AppServer.Answer;

/** The member's service screens, each opened from its caller in the app. */
@RunWith(RobolectricTestRunner.class)
public class MemberServicesTest {
    static final String NOOR_CARAVAN = "کاروان نور";
    static final String NOOR_HOTEL = "هتل نور";

    /**
     * Runs MemberAccountTest's per-test reset on a throwaway instance, so both suites start every
     * test from the same rebuilt state; the tests here rely on it for their static fields and
     * records.
     */
    @Before
    public void freshProcess() throws Exception {
        new MemberAccountTest().freshProcess();
    }

    /**
     * Clicks the entry with this label in the page's content layout, then returns the BankActivity
     * that open obtains from the page after the click.
     */
    static BankActivity bank(DrawerActivity page) throws InterruptedException {
        withText(page.contentLayout, "خدمات بانکی").performClick();
        return open(page, BankActivity.class);
    }

    @Test
    public void chargeChecksTheFormAndHandsThePaymentPageToTheBrowser() throws Exception {
        // AppHost.launch("7") gives the page that the bank screen is opened from.
        BankActivity bank = bank(AppHost.launch("7"));
        bank.chargeButton.performClick();
        ChargeActivity charge = open(bank, ChargeActivity.class);
        // The form stays hidden until an operator button is picked; the click shows the form and
        // hides the operator menu.
        assertEquals(View.GONE, charge.formScrollView.getVisibility());
        charge.mtnButton.performClick();
        assertEquals(View.VISIBLE, charge.formScrollView.getVisibility());
        assertEquals(View.GONE, charge.menuScrollView.getVisibility());
        // With both fields empty the mobile number is checked first, so its error toast appears at
        // once, before any server call.
        charge.okButton.performClick();
        assertEquals("اشکال در شماره موبایل وارد شده", toast());
        type(charge, R.id.mobile, "09121234567");
        type(charge, R.id.amount, "500");
        // The amount "500" passes the form check and is turned down by the server, so the test
        // waits for that toast instead of reading it straight away.
        charge.okButton.performClick();
        waitForToast("مبلغ شارژ نامعتبر است");
        // Two answers that come before the UI thread runs are each read from their own bytes.
        AppHost.arrive(charge, new Answer("topup_service").put("msg").put("first").bytes(),
                new Answer("topup_service").put("msg").put("second").bytes());
        // Idling the main looper runs the posts queued by both arrivals, so both toasts are shown
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("first") && ShadowToast.showedToast("second"));
        // An accepted amount ends with the payment page handed to a browser intent; the charge
        // screen then finishes and is no longer listening.
        type(charge, R.id.amount, "50000");
        charge.okButton.performClick();
        Intent browser = started(charge, Intent.ACTION_VIEW);
        assertTrue(browser.getDataString().startsWith("https://203.0.113.7/call.html?token=p"));
        assertTrue(charge.isFinishing());
        assertFalse(AppHost.listening(charge));
    }

    @Test
    public void billShowsEachResultCodeAndPaysAFoundBill() throws Exception {
        BankActivity bank = bank(AppHost.launch("7"));
        bank.billButton.performClick();
        BillActivity bill = open(bank, BillActivity.class);
        // An empty bill id is rejected locally, so its toast can be read at once with toast().
        bill.getInfoButton.performClick();
        assertEquals("اشکال در مقدار شناسه قبض", toast());
        // Each row holds a bill id, a pay id and the toast the server answers with; after every
        // failed lookup the pay button must stay disabled.
        String[][] cases = {
                {"999", "1", "شناسه قبض یافت نشد"},
                {"1234567890", "1", "شناسه پرداخت نادرست است"},
                {"2233445566", "54321", "خطا در دریافت اطلاعات"}};
        for (String[] c : cases) {
            type(bill, R.id.bill_id, c[0]);
            type(bill, R.id.pay_id, c[1]);
            bill.getInfoButton.performClick();
            waitForToast(c[2]);
            assertFalse(bill.payButton.isEnabled());
        }
        // The matching pair is the only one that fills the bill type and amount fields and enables
        // paying.
        type(bill, R.id.bill_id, "1234567890");
        type(bill, R.id.pay_id, "12345");
        bill.getInfoButton.performClick();
        waitFor(() -> bill.payButton.isEnabled());
        assertEquals("آب", ((EditText) bill.findViewById(R.id.bill_type)).getText().toString());
        assertEquals("185000", ((EditText) bill.findViewById(R.id.amount)).getText().toString());
        bill.payButton.performClick();
        // The token is URL-encoded before it goes into the query string, so the expected URL
        // encodes it the same way.
        assertEquals("https://203.0.113.7/call.html?token=" + Uri.encode(bill.token), started(bill, Intent.ACTION_VIEW).getDataString());
        // Two answers that come before the UI thread runs are each read from their own bytes.
        AppHost.arrive(bill, new Answer("get_bill_info").put("01").put("first").bytes(),
                new Answer("get_bill_info").put("01").put("second").bytes());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("first") && ShadowToast.showedToast("second"));
    }

    @Test
    public void searchFiltersByAddressChangesMemberAndOpensFavorites() throws Exception {
        // The bank screen here is reached from member "40"'s home page.
        BankActivity bank = bank(homeOf("40"));
        bank.searchButton.performClick();
        SearchActivity search = open(bank, SearchActivity.class);
        // A search tapped before the address list has come in (resumed, before the UI thread has
        // run anything more) searches every address.
        SearchActivity early = Robolectric.buildActivity(SearchActivity.class).create().start().resume().get();
        early.query1Button.performClick();
        started(early, SearchResultActivity.class.getName());
        // The click stores the address code in a static field, which is how the test sees what the
        // early search used.
        assertEquals("0", SearchActivity.addressCode);
        // Three spinner entries means the address list has come in; the address button is enabled
        // only after that.
        waitFor(() -> search.addressSpinner.getCount() == 3);
        assertTrue(search.addressButton.isEnabled());
        type(search, R.id.keyword, "نور");
        // Without an address both businesses named so are found; the first address (in Qom) keeps the hotel only.
        SearchResultActivity results = null;
        for (int address = 0; address < 2; address++) {
            search.addressSpinner.setSelection(address);
            search.query1Button.performClick();
            // found is the loop's own effectively final copy for the lambda, while results keeps
            // the last results screen for the icon checks below.
            SearchResultActivity found = results = open(search, SearchResultActivity.class);
            waitFor(() -> withText(found.itemList, NOOR_HOTEL) != null);
            assertEquals(address == 0, withText(found.itemList, NOOR_CARAVAN) != null);
        }
        // The result's icon comes over HTTP (a blue square, unlike the green placeholder).
        View icon = results.findViewById(1);
        // Waits until the placeholder background is replaced by a decoded bitmap whose pixel (1,1)
        // has a strong blue channel.
        waitFor(() -> icon.getBackground() instanceof BitmapDrawable && ((BitmapDrawable) icon.getBackground()).getBitmap() != null
                && Color.blue(((BitmapDrawable) icon.getBackground()).getBitmap().getPixel(1, 1)) > 0x80);
        icon.performClick();
        Intent business = started(results, ServicePageActivity.class.getName());
        // The click stores the business id in a static field before the page starts.
        assertEquals("503", ServicePageActivity.businessId);
        // A list is read from its own bytes though another answer comes before the UI thread
        // runs, and one longer than 4096 bytes is read whole.
        AppHost.arrive(search, new Answer("get_address_list").count(1).put("5009").put("first").bytes(), new Answer("msg").put("other").bytes());
        AppHost.arrive(results, new Answer("get_query_result").count(1).put("601").put("first").bytes(), new Answer("msg").put("other").bytes());
        shadowOf(Looper.getMainLooper()).idle();
        // The single address received lands at index 1, after the entry the list keeps at index 0.
        assertEquals("first", SearchActivity.addressLabels.get(1));
        assertTrue(withText(results.itemList, "first") != null);
        AppHost.arrive(search, longList("get_address_list"));
        AppHost.arrive(results, longList("get_query_result"));
        shadowOf(Looper.getMainLooper()).idle();
        // Twenty addresses plus that leading entry make 21, and the id "20" sits at index 20.
        assertEquals(21, search.addressSpinner.getCount());
        assertEquals("20", SearchActivity.addressIds.get(20));
        assertEquals(10, results.itemList.getChildCount());

        // Once a business page has set the image folder, clear_cache empties it but for .nomedia.
        Robolectric.buildActivity(ServicePageActivity.class, business).setup();
        File cached = new File(ServicePageActivity.imageDirectory, "t503.png");
        File keep = new File(ServicePageActivity.imageDirectory, ".nomedia");
        assertTrue(cached.createNewFile() && (keep.exists() || keep.createNewFile()));
        // The keyword is written in mixed case, so the clear_cache command must also match when
        // its case differs; the field is emptied afterwards.
        type(search, R.id.keyword, "CLEAR_cache");
        search.query1Button.performClick();
        assertFalse(cached.exists());
        assertTrue(keep.exists());
        assertEquals("", search.keywordInput.getText().toString());

        // m:<id> changes the member; the favourites are then that member's.
        type(search, R.id.keyword, "m:12");
        // m:<id> is read by the second query button.
        search.query2Button.performClick();
        assertEquals("12", MainActivity.memberId);
        search.favoriteButton.performClick();
        // The favourites button closes the search screen as it starts the favourites list.
        assertTrue(search.isFinishing());
        FavoriteListActivity favorites = open(search, FavoriteListActivity.class);
        waitFor(() -> favorites.titleText.getVisibility() == View.VISIBLE);
        assertTrue(AppHost.texts(favorites.itemList).contains(NOOR_CARAVAN));
        // The first favourite row carries the id 1001, and its tag is "B" followed by the business
        // id that the click passes on.
        View first = favorites.itemList.findViewById(1001);
        first.performClick();
        started(favorites, ServicePageActivity.class.getName());
        assertEquals("B" + ServicePageActivity.businessId, first.getTag());
        assertEquals("favorite", ServicePageActivity.extraData);
        // Two answers that come before the UI thread runs are each read from their own bytes.
        AppHost.arrive(favorites, new Answer("get_favorite").count(1).put("601").put("first").bytes(), new Answer("msg").put("second").bytes());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHost.texts(favorites.itemList).contains("first") && ShadowToast.showedToast("second"));
    }

    /** An answer of 20 (id, text) pairs, longer than 4096 bytes. */
    static byte[] longList(String command) {
        Answer answer = new Answer(command).count(20);
        for (int i = 1; i <= 20; i++) {
            answer.put(String.valueOf(i)).put(i + "x".repeat(240));
        }
        return answer.bytes();
    }

    @Test
    public void chatListsSendsAndItsTimerFetchesTheNextList() throws Exception {
        DrawerActivity page = homeOf("12");
        withText(page.contentLayout, "گفتگو با پشتیبانی").performClick();
        ChatActivity chat = open(page, ChatActivity.class);
        // The chat history from the server has at least two messages before anything is sent.
        waitFor(() -> chat.itemList.getChildCount() >= 2);
        int before = chat.itemList.getChildCount();
        chat.messageEdit.setText("Is there a flight on Friday?");
        chat.sendButton.performClick();
        // The sent message is added to the list at once, before the server has stored it.
        assertEquals(before + 1, chat.itemList.getChildCount());
        // The message only counts as sent once the server holds a chat record with its text.
        waitFor(() -> !AppServer.records.find("chat", "text", "Is there a flight on Friday?").isEmpty());
        // The support desk answers; the timer's next tick shows the answer after the sent message.
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("business", "100");
        reply.put("member", "12");
        reply.put("sender", "1");
        reply.put("time", "2024-11-21 10:00");
        reply.put("text", "Yes, at 9.");
        AppServer.records.put("chat", "reply-" + System.nanoTime(), reply);
        // Moving the clock forward five seconds lets the screen's timer fire and fetch the list
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> chat.itemList.getChildCount() == before + 2);
        assertEquals("Yes, at 9.", ((EditText) chat.itemList.getChildAt(before + 1)).getText().toString());
        assertEquals("Is there a flight on Friday?", ((EditText) chat.itemList.getChildAt(before)).getText().toString());
        chat.backButton.performClick();
        assertTrue(chat.isFinishing());
        // A screen destroyed without back (a rotation) stops listening.
        ActivityController<ChatActivity> rotated = Robolectric.buildActivity(ChatActivity.class).setup();
        rotated.destroy();
        assertFalse(AppHost.listening(rotated.get()));
    }

    @Test
    public void commentIsCheckedAndSentAndTheInboxOpensFromTheDrawer() throws Exception {
        // write_comment() is taken by the page's generic "name()" command branch above its own, so
        // the comment screen is started directly, over the connected page.
        DrawerActivity page = homeOf("12");
        WriteCommentActivity comment = Robolectric.buildActivity(WriteCommentActivity.class).setup().get();
        // An empty comment is rejected with a toast and the screen stays open.
        comment.okayButton.performClick();
        assertEquals("اشکال در مقدار فیلد نظر", toast());
        assertFalse(comment.isFinishing());
        // The nanoTime suffix makes the text unique, so the record lookup below can only match
        // this run's comment.
        String text = "Good service " + System.nanoTime();
        type(comment, R.id.comment, text);
        comment.okayButton.performClick();
        assertTrue(comment.isFinishing());
        waitFor(() -> !AppServer.records.find("comment", "member", "12", "comment", text).isEmpty());

        // Opening the inbox from the drawer leaves the session id "647" in MainActivity.
        InboxActivity inbox = MemberAccountTest.fromDrawer(page, R.id.inbox, InboxActivity.class);
        assertEquals("647", MainActivity.sessionId);
        inbox.backButton.performClick();
        assertTrue(inbox.isFinishing());
    }

    @Test
    public void otherServicesListTheFavoritesAndOpenTheirScreens() throws Exception {
        // Nothing in the app starts this screen: it is started over the connected home page.
        homeOf("12");
        OtherServiceActivity other = Robolectric.buildActivity(OtherServiceActivity.class).setup().get();
        // The favourites have loaded once a business of the member appears in the list.
        waitFor(() -> withText(other.itemList, "کاروان مهر") != null);
        // Two lists that come before the UI thread runs are each read from their own bytes.
        AppHost.arrive(other, new Answer("get_favorite").count(1).put("601").put("first").bytes(),
                new Answer("get_favorite").count(1).put("602").put("second").bytes());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(withText(other.itemList, "first") != null && withText(other.itemList, "second") != null);
        // Clicking a favourite starts its service page and stores its id "501" in
        // SearchResultActivity.searchText.
        withText(other.itemList, NOOR_CARAVAN).performClick();
        started(other, ServicePageActivity.class.getName());
        assertEquals("501", SearchResultActivity.searchText);
        other.inboxButton.performClick();
        started(other, InboxActivity.class.getName());
        other.qrPayButton.performClick();
        started(other, QrPayActivity.class.getName());
        // A member without favourites is told so; the screen closes and stops listening.
        MainActivity.memberId = "7";
        OtherServiceActivity none = Robolectric.buildActivity(OtherServiceActivity.class).setup().get();
        waitFor(none::isFinishing);
        assertFalse(AppHost.listening(none));
    }

    @Test
    public void buydoOpensItsScreensAndTheStaticScreensClose() throws Exception {
        // Nothing in the app starts these screens (Jobs only from Buydo): each from its own start.
        BuydoActivity buydo = Robolectric.buildActivity(BuydoActivity.class).setup().get();
        // The platform button is hidden on this screen.
        assertEquals(View.GONE, buydo.platformButton.getVisibility());
        Button[] buttons = {buydo.bankButton, buydo.clubButton, buydo.jobsButton};
        Class<?>[] screens = {BankActivity.class, ClubRegisterActivity.class, JobsListActivity.class};
        // getNextStartedActivity removes each intent it returns, so every click is checked against
        // its own started screen in order.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].performClick();
            assertEquals(screens[i].getName(), shadowOf(buydo).getNextStartedActivity().getComponent().getClassName());
        }
        JobsListActivity jobs = Robolectric.buildActivity(JobsListActivity.class).setup().get();
        // The menu button leaves the screen open; only back finishes it.
        jobs.menuButton.performClick();
        assertFalse(jobs.isFinishing());
        jobs.backButton.performClick();
        assertTrue(jobs.isFinishing());
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        payment.backButton.performClick();
        assertTrue(payment.isFinishing());
    }

    @Test
    public void theBrowserReturnsThroughTheCallbacks() {
        Button upload = new Button(RuntimeEnvironment.getApplication());
        // The callbacks write their result onto the static activeButton, so a button is set in
        // advance and cleared at the end for later tests.
        DrawerActivity.activeButton = upload;
        for (String host : new String[] {"callback1", "callback2"}) {
            Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("hajziyarat://" + host)).addCategory(Intent.CATEGORY_BROWSABLE);
            String screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(back, 0).activityInfo.name;
            assertTrue(screen.endsWith(host.replace("callback", "BrowserCallback")));
            Class<? extends android.app.Activity> type = screen.endsWith("1") ? BrowserCallback1.class : BrowserCallback2.class;
            // Both callback screens finish as soon as they have been set up.
            assertTrue(Robolectric.buildActivity(type, back).setup().get().isFinishing());
        }
        assertEquals("بازگذاری فایل انجام شد", upload.getText().toString());
        DrawerActivity.activeButton = null;
    }
}

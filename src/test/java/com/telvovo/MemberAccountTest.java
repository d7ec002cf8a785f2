/*
 * Drives the member's own screens end to end under Robolectric, against an in-process server and
 * host: the policy and login/register launcher, the inbox, the wallet and its statement, and the
 * club form. Each test starts from a new server and process state, reaches a screen through the
 * launcher or a drawer menu, then feeds it clicks and typed text. Replies arrive on background
 * threads, so the static helpers poll while draining the main looper until a toast, a started
 * Intent or a view state appears. MemberServicesTest reuses those helpers.
 */
package com.telvovo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eshragh.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.haj_ziyarat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.ui.DrawerActivity;
import app.ui.ServerHelper;
import network.SocketClient;

import server.AppHost;
import server.AppServer;
import server.AppServer.Answer;

/** The member's own screens: login and register, the policy, wallet, statement and club. */
@RunWith(RobolectricTestRunner.class)
public class MemberAccountTest {
    @Before
    public void freshProcess() throws Exception {
        // The server is started before the host process is reset, and the toast record is cleared,
        // so toast() only ever reports a toast raised by the current test.
        AppServer.start();
        AppHost.newProcess();
        ShadowToast.reset();
    }

    // ---- helpers shared with MemberServicesTest ----

    static boolean poll(BooleanSupplier done) throws InterruptedException {
        // Checks up to 100 times, 100 ms apart (about 10 s in all). Each round idles the main
        // looper so that work posted from network threads runs. It returns the final check and
        // never fails on its own.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Fails the test when the condition is still false after the whole polling window.
        assertTrue(poll(done));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitForToast(String text) throws InterruptedException {
        // The poll result is dropped so that, on a timeout, the assertion below reports the toast
        // actually shown rather than a bare false.
        poll(() -> text.equals(toast()));
        assertEquals(text, toast());
    }

    /** The next Intent `from` started for the class or action named, waiting for one started off the UI thread. */
    static Intent started(Activity from, String name) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains the Intents started from `from` in order until one matches; any Intent it
            // passes over is consumed and lost. An explicit Intent is matched by its component's
            // class name, an implicit one by its action.
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(from).getNextStartedActivity()) {
                if (name.equals(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static <T extends Activity> T open(Activity from, Class<T> type) throws InterruptedException {
        // The activity is built from the Intent the app really started, so the extras the app put
        // on it reach the new screen.
        return Robolectric.buildActivity(type, started(from, type.getName())).setup().get();
    }

    static View withText(View view, String text) {
        // Depth-first search that returns the first TextView, in child order, whose whole text
        // equals `text`, or null when none matches. Buttons count, since Button extends TextView.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static DrawerActivity homeOf(String member) throws Exception {
        return AppHost.launch(member);
    }

    static <T extends Activity> T fromDrawer(Activity page, int item, Class<T> type) throws InterruptedException {
        ((NavigationView.OnNavigationItemSelectedListener) page).onNavigationItemSelected(((NavigationView) page.findViewById(R.id.nav_view)).getMenu().findItem(item));
        return open(page, type);
    }

    // ---- A2, A3 ----

    /** A fresh install's launcher, once the policy it shows over its login form is accepted. */
    static RegisterActivity policyAccepted() throws Exception {
        // The launcher asks for the policy screen; its Intent has to be taken from the start queue
        // before the policy screen can be built.
        RegisterActivity register = AppHost.launcher();
        Intent asked = started(register, PolicyActivity.class.getName());
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, asked).setup().get();
        // The box is ticked before Okay is pressed, because Okay stays disabled while the box is
        // unticked.
        policy.policyCheckBox.performClick();
        policy.okayButton.performClick();
        // Robolectric does not send a result back to the caller by itself, so the policy screen's
        // result code is handed to the launcher here.
        shadowOf(register).receiveResult(asked, shadowOf(policy).getResultCode(), null);
        // After an accepted result the launcher must stay open. Compare the refusal test, where it
        // finishes.
        assertFalse(register.isFinishing());
        return register;
    }

    @Test
    public void firstRunShowsThePolicyOverTheLoginFormAndARefusalEndsIt() throws Exception {
        RegisterActivity register = AppHost.launcher();
        Intent asked = started(register, PolicyActivity.class.getName());
        // The login form is already visible behind the policy screen.
        assertEquals(View.VISIBLE, register.loginPanel.getVisibility());
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, asked).setup().get();
        assertTrue(((TextView) policy.findViewById(R.id.text_view)).getText().toString().contains("قوانین"));
        assertFalse(policy.okayButton.isEnabled());
        policy.policyCheckBox.performClick();
        // Ticking the box both enables Okay and sets the static PolicyActivity.policyAccepted
        // flag; the second click below clears both again.
        assertTrue(policy.okayButton.isEnabled() && PolicyActivity.policyAccepted);
        policy.policyCheckBox.performClick();
        assertFalse(policy.okayButton.isEnabled() || PolicyActivity.policyAccepted);
        // Cancel ends the app's process (on the host, an exit becomes an exception); the launcher finishes.
        assertThrows(SecurityException.class, policy.cancelButton::performClick);
        shadowOf(register).receiveResult(asked, shadowOf(policy).getResultCode(), null);
        assertTrue(register.isFinishing());
    }

    @Test
    public void loginShowsTheRefusalThenSavesTheMemberAndOpensTheHomePage() throws Exception {
        RegisterActivity register = policyAccepted();
        type(register, R.id.userid, "12345");
        type(register, R.id.password, "secret12");
        // A five-digit user id is refused on the device, so the toast is there at once, with no
        // wait for the server.
        register.loginButton.performClick();
        assertEquals("اشکال در مقدار نام کاربری و یا کلمه ی عبور", toast());

        type(register, R.id.userid, "1234567890");
        type(register, R.id.password, "wrong-password");
        register.loginButton.performClick();
        waitForToast("نام کاربری یا کلمه عبور اشتباه است");
        // A refusal from the server enables the login button again, so the user can try again.
        assertTrue(register.loginButton.isEnabled());

        type(register, R.id.password, "secret12");
        register.loginButton.performClick();
        waitFor(register::isFinishing);
        // The server answered with member id 12 for this user id and password.
        assertEquals("12", MainActivity.memberId);
        try (InputStream config = register.openFileInput("config.dat")) {
            // The file holds length-prefixed fields: count byte 2 then '1','2' gives the member id
            // 12, then count byte 3 and its three characters.
            assertArrayEquals(new byte[] {2, '1', '2', 3, '1', '0', '0'}, config.readAllBytes());
        }
        assertTrue(AppHost.follow(register) instanceof DrawerActivity);
        // The page's bookmark is member 12's.
        assertTrue(DrawerActivity.bookmarked);
    }

    @Test
    public void registerChecksTheFormThenRegistersThroughTheConnectionWaiter() throws Exception {
        RegisterActivity register = policyAccepted();
        // Showing the register form hides the login form; only one of the two panels is visible at
        // a time.
        register.showRegisterButton.performClick();
        assertEquals(View.VISIBLE, register.registerPanel.getVisibility());
        assertEquals(View.GONE, register.loginPanel.getVisibility());
        type(register, R.id.mobile, "0912123456");
        type(register, R.id.userid2, "5550001111");
        type(register, R.id.password2, "pass123");
        type(register, R.id.password3, "pass123");
        register.registerSubmitButton.performClick();
        // A ten-digit mobile number is refused on the device, while the eleven-digit one typed
        // next passes.
        assertEquals("اشکال در تلفن همراه وارد شده", toast());
        type(register, R.id.mobile, "09121234567");
        type(register, R.id.password3, "pass124");
        register.registerSubmitButton.performClick();
        // The repeated password differs in its last character, so the form is refused before
        // anything is sent.
        assertEquals("کلمه ی عبور با تکرار آن مغایر می باشد", toast());

        // A user id already taken is refused with the server's message; a new one is registered.
        type(register, R.id.userid2, "1234567890");
        type(register, R.id.password3, "pass123");
        register.registerSubmitButton.performClick();
        waitForToast("این نام کاربری قبلا ثبت شده است");
        type(register, R.id.userid2, "5550001111");
        register.registerSubmitButton.performClick();
        waitFor(register::isFinishing);
        String member = MainActivity.memberId;
        // The new member's record on the server holds the user id typed in the form.
        assertEquals("5550001111", AppServer.records.get("member", member).get("userid"));
        try (InputStream config = register.openFileInput("config.dat")) {
            // Offset 1 skips the leading length byte, so the saved id is read back and compared
            // character for character.
            assertEquals(member, new String(config.readAllBytes(), 1, member.length()));
        }
        assertTrue(AppHost.follow(register) instanceof DrawerActivity);
    }

    /** Puts a connection that has not answered yet in place of the one just started; after the 3 s delay the wait has begun, with the UI thread free. */
    static SocketClient waitingForSilentServer(RegisterActivity screen) throws InterruptedException {
        // Replaces the shared ServerHelper.connection, which the screen waits on, with a client
        // that never answers.
        SocketClient silent = new SocketClient(ServerHelper.port, screen);
        ServerHelper.connection = silent;
        // Sleeps half a second past the 3 s delay, then idles the main looper, so the posted
        // waiting state has been shown.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.loginButton.isEnabled());
        assertEquals("در حال اتصال....", screen.messageText.getText().toString());
        return silent;
    }

    @Test
    public void theConnectionWaitsLeaveTheUiThreadFree() throws Exception {
        // A login made before the connection is up waits for it, each second, without holding the UI thread.
        RegisterActivity login = policyAccepted();
        type(login, R.id.userid, "1234567890");
        type(login, R.id.password, "secret12");
        login.loginButton.performClick();
        SocketClient slow = waitingForSilentServer(login);
        // Once `connected` is set, one more simulated second lets the once-a-second check see it
        // and move on to sending.
        slow.connected = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("درحال ارسال..", login.messageText.getText().toString());
        // An error code whose answer names no message field lets the user try again too.
        AppHost.arrive(login, new Answer("login_user").put("02").put("error").put("refused").bytes());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("refused", toast());
        assertTrue(login.loginButton.isEnabled());

        // A registration waits through the ConnectionWaiter in the same way.
        freshProcess();
        RegisterActivity register = policyAccepted();
        register.showRegisterButton.performClick();
        type(register, R.id.mobile, "09121234567");
        type(register, R.id.userid2, "5550002222");
        type(register, R.id.password2, "pass123");
        type(register, R.id.password3, "pass123");
        register.registerSubmitButton.performClick();
        slow = waitingForSilentServer(register);
        // A failed connection shows the connection-error text, and the login button is enabled
        // again.
        slow.failed = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("اشکال در ارتباط با سرویس دهنده", register.messageText.getText().toString());
        assertTrue(register.loginButton.isEnabled());
    }

    @Test
    public void theInboxListsTheMembersMessages() throws Exception {
        InboxActivity inbox = fromDrawer(homeOf("12"), R.id.inbox, InboxActivity.class);
        waitFor(() -> withText(inbox.itemList, "ثبت نام شما تایید شد") != null);
    }

    // ---- C5, C6, C11 ----

    @Test
    public void walletChecksTheAmountTransfersAndTheStatementShowsIt() throws Exception {
        // A new member's empty wallet refuses a transfer before asking the server.
        WalletActivity guest = fromDrawer(AppHost.launch("7"), R.id.wallet, WalletActivity.class);
        // Member 7 is new, so its balance field shows 0; a transfer of 1000 is refused on the
        // device.
        EditText empty = guest.findViewById(R.id.cash_balance);
        waitFor(() -> empty.getText().toString().equals("0"));
        type(guest, R.id.amount, "1000");
        guest.transferButton.performClick();
        assertEquals("موجودی کیف پول کمتر از مبلغ درخواستی  انتقال می باشد", toast());

        freshProcess();
        DrawerActivity page = homeOf("12");
        WalletActivity wallet = fromDrawer(page, R.id.wallet, WalletActivity.class);
        EditText balance = wallet.findViewById(R.id.cash_balance);
        waitFor(() -> balance.length() > 0);
        // The balance is read from the server's first answer, so later amounts can be worked out
        // from it.
        long before = Long.parseLong(balance.getText().toString());
        // Two answers that come before the UI thread runs are each read from their own bytes.
        AppHost.arrive(wallet, new Answer("get_wallet").put("1").put("").put("2").bytes(),
                new Answer("get_wallet").put(String.valueOf(before)).put("").put("0").bytes());
        shadowOf(Looper.getMainLooper()).idle();
        // The balance shown is the value from the second answer, so the answer processed last is
        // the one that stays on screen.
        assertEquals(String.valueOf(before), balance.getText().toString());
        // With the amount field empty, the charge and transfer buttons each show their own error
        // toast.
        wallet.walletChargeButton.performClick();
        assertEquals("اشکال در مبلغ ", toast());
        wallet.transferButton.performClick();
        assertEquals("اشکال در مبلغ وارد شده", toast());
        // More than the balance is refused by the server, which closes the screen.
        type(wallet, R.id.amount, String.valueOf(before + 1));
        wallet.transferButton.performClick();
        waitForToast("موجودی کافی نیست");

        // The previous wallet screen was closed by the refusal, so a new one is opened from the
        // same home page.
        wallet = fromDrawer(page, R.id.wallet, WalletActivity.class);
        type(wallet, R.id.amount, "1500");
        wallet.transferButton.performClick();
        // The transfer button is disabled while the request is in flight.
        assertFalse(wallet.transferButton.isEnabled());
        waitForToast("انتقال انجام شد");
        wallet.backButton.performClick();

        wallet = fromDrawer(page, R.id.wallet, WalletActivity.class);
        EditText after = wallet.findViewById(R.id.cash_balance);
        // The new balance is exactly 1500 lower; for example, a starting balance of 5000 would
        // show 3500.
        waitFor(() -> after.getText().toString().equals(String.valueOf(before - 1500)));
        wallet.statementButton.performClick();
        TransListActivity statement = open(wallet, TransListActivity.class);
        // The statement lists the newest transaction first. More than two rows are awaited before
        // that first row is checked.
        waitFor(() -> statement.itemList.getChildCount() > 2);
        ViewGroup newest = (ViewGroup) statement.itemList.getChildAt(0);
        // The second child of the newest row is a Button, and its text must be 12.
        assertEquals("12", ((Button) newest.getChildAt(1)).getText().toString());

        // A charge hands the gateway's payment page, with the server's token, to the browser.
        type(wallet, R.id.amount, "20000");
        wallet.walletChargeButton.performClick();
        Intent pay = started(wallet, Intent.ACTION_VIEW);
        // The page's query carries the server's token, which is "p" followed by one or more
        // digits.
        assertTrue(pay.getDataString().matches("https://203\\.0\\.113\\.7/call\\.html\\?token=p\\d+"));
        // Once the payment page has been handed to the browser, the wallet is no longer listening
        // for answers.
        assertFalse(AppHost.listening(wallet));
    }

    @Test
    public void clubRegistrationChecksItsFieldsAndIsLockedAfterwards() throws Exception {
        DrawerActivity page = homeOf("12");
        // From here, starting an activity that the manifest does not declare throws, as on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The club entry is found by its label anywhere in the page's content layout and then
        // clicked.
        withText(page.contentLayout, "باشگاه مشتریان").performClick();
        ClubRegisterActivity club = open(page, ClubRegisterActivity.class);
        // Each row gives name, id code, mobile, card number and IBAN, in the order of `fields`,
        // followed by the toast expected. Each of the first five rows breaks exactly one field:
        // empty name, 9-digit id code, 10-digit mobile, 15-digit card, and an IBAN one character
        // short. The last row is valid.
        String[][] cases = {
                {"", "0012345678", "09121234567", "6037991234567890", "IR120170000000123456789012", "اشکال در مقدار نام و نام خانوادگی"},
                {"Ali", "001234567", "09121234567", "6037991234567890", "IR120170000000123456789012", "اشکال در مقدار کد ملی"},
                {"Ali", "0012345678", "0912123456", "6037991234567890", "IR120170000000123456789012", "اشکال در مقدار تلفن همراه"},
                {"Ali", "0012345678", "09121234567", "603799123456789", "IR120170000000123456789012", "اشکال در مقدار کارت بانکی"},
                {"Ali", "0012345678", "09121234567", "6037991234567890", "IR12017000000012345678901", "اشکال در مقدار شماره شبا"},
                {"Ali Rezaei", "0012345678", "09121234567", "6037991234567890", "IR120170000000123456789012", "اطلاعات وارد شده، ثبت گردید"}};
        int[] fields = {R.id.name, R.id.idcode, R.id.mobile, R.id.pan, R.id.iban};
        // All five fields are retyped for every row, so no value carries over from the row before.
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) {
                type(club, fields[i], c[i]);
            }
            club.okayButton.performClick();
            assertEquals(c[5], toast());
        }
        // Only the successful last row closes the form.
        assertTrue(club.isFinishing());

        WalletActivity wallet = fromDrawer(page, R.id.wallet, WalletActivity.class);
        // Opening the club form from the wallet's drawer stops the wallet from listening for
        // answers.
        ClubRegisterActivity again = fromDrawer(wallet, R.id.account, ClubRegisterActivity.class);
        assertFalse(AppHost.listening(wallet));
        // When saved club data is loaded, the Okay button is disabled, and the fields are locked
        // with input type 0 (InputType.TYPE_NULL).
        waitFor(() -> !again.okayButton.isEnabled());
        EditText name = again.findViewById(R.id.name);
        assertEquals("Ali Rezaei", name.getText().toString());
        assertEquals(0, name.getInputType());
        // Two answers that come before the UI thread runs are each read from their own bytes.
        AppHost.arrive(again, new Answer("get_club_register").put("A").put("1").put("2").put("").put("3").put("4").bytes(),
                new Answer("get_club_register").put("Ali Rezaei").put("0012345678").put("09121234567").put("")
                        .put("6037991234567890").put("IR120170000000123456789012").bytes());
        shadowOf(Looper.getMainLooper()).idle();
        // Both the name and the IBAN shown come from the second answer, so the answer processed
        // last decides what is displayed.
        assertEquals("Ali Rezaei", name.getText().toString());
        assertEquals("IR120170000000123456789012", ((EditText) again.findViewById(R.id.iban)).getText().toString());
        // The search button replaces the screen, which stops listening.
        again.searchButton.performClick();
        // Searching finishes the club screen, and it is no longer listening for answers.
        assertTrue(again.isFinishing());
        assertFalse(AppHost.listening(again));
    }
}

/*
 * Robolectric tests that walk the shop flows from the home page of member 12: cart totals and
 * delivery, address choice and editing, payment, order lists, QR and barcode scans, level and
 * quick-search pickers, and a graded test. Each test follows started Intents with follow, waits on
 * the server's answers with waitFor, and delivers results by hand through receiveResult. Many
 * tests also hand a screen two answers through AppHost.arrive before the UI thread runs, to check
 * that each answer is handled on its own. The item counts in DrawerActivity.itemCounts are shared
 * by the page and the cart, so the setup empties them.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.client.android.Intents;

import com.haj_ziyarat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.ui.DrawerActivity;
import app.ui.ServerHelper;
import network.SocketClient;

import server.AppHost;
import server.AppServer;
import server.AppServer.Answer;

/** The shop screens, each reached from its caller in the app, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Home page launched before each test; most screens are reached from it.
     */
    DrawerActivity page;

    @Before
    public void homePageOfMember12() throws Exception {
        // The counts are emptied after the launch and the member's saved cart address is deleted,
        // so every test begins with an empty cart and no address.
        AppHost.newProcess();
        page = AppHost.launch("12");
        DrawerActivity.itemCounts.clear();
        // No delivery address chosen yet.
        AppServer.records.delete("cart_address", "12_100");
    }

    /**
     * Unlike ServiceScreens.waitFor, this runs only looper tasks that are already due and fails
     * without a message.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The next activity from started of this type, set up with the started Intent. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
            assertNotNull(type.getSimpleName() + " was not started", next);
        } while (next.getComponent() == null || !next.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int number(Activity activity, int id) {
        // Thousands separators are stripped first, so "608,000" parses as 608000; any other text
        // throws NumberFormatException.
        return Integer.parseInt(text(activity, id).replace(",", ""));
    }

    /**
     * Puts two products in the cart with counts 2 and 1, opens the cart through the page's onClick
     * with a null view, and waits for both rows to load.
     */
    CartDefActivity openCart() throws Exception {
        DrawerActivity.itemCounts.put("i6-1", "2");
        DrawerActivity.itemCounts.put("i6-2", "1");
        page.onClick(null);
        CartDefActivity cart = follow(page, CartDefActivity.class);
        waitFor(() -> cart.itemList.getChildCount() == 2);
        return cart;
    }

    @Test
    public void cartTotalsDeliveryChoiceAndCounts() throws Exception {
        CartDefActivity cart = openCart();
        // 2 x 250,000 and 1 x 120,000 less 10%.
        assertEquals("608,000", text(cart, R.id.sum_value));
        // The discount is read from the screen, so the net checks hold whatever its value; 45000
        // is the delivery price shown by default.
        int discount = number(cart, R.id.discount_value);
        assertEquals(608000 + 45000 - discount, number(cart, R.id.net_value));
        assertEquals(View.VISIBLE, cart.delivery3Radio.getVisibility());
        assertEquals(View.GONE, cart.delivery4Radio.getVisibility());

        // With the second delivery option the post price becomes 60000, and the net follows it.
        cart.delivery2Radio.performClick();
        assertEquals("60000", text(cart, R.id.post_value));
        assertEquals(608000 + 60000 - discount, number(cart, R.id.net_value));

        // Raising i6-2 from 1 to 2 adds one more 108000: 608000 + 108000 = 716000.
        cart.itemList.findViewWithTag("INC_i6-2").performClick();
        assertEquals("2", DrawerActivity.itemCounts.get("i6-2"));
        // The sum stays the items' total, without delivery and discount.
        assertEquals("716,000", text(cart, R.id.sum_value));
        assertEquals(608000 + 108000 + 60000 - discount, number(cart, R.id.net_value));
        // Two decrements take i6-1 from 2 to 0, and the key is removed rather than left at "0";
        // the net is then 2 x 108000 + 60000 - discount.
        cart.itemList.findViewWithTag("DEC_i6-1").performClick();
        cart.itemList.findViewWithTag("DEC_i6-1").performClick();
        assertFalse(DrawerActivity.itemCounts.containsKey("i6-1"));
        assertEquals(216000 + 60000 - discount, number(cart, R.id.net_value));
        // The cart stays open even after one of its products is gone.
        assertFalse(cart.isFinishing());
        // The wallet box takes the wallet's balance off the net and gives it back.
        cart.walletCheckBox.performClick();
        assertEquals(216000 + 60000 - discount - number(cart, R.id.wallet_value1), number(cart, R.id.net_value));
        // With the wallet ticked, a count change still shows the items' total as the sum.
        cart.itemList.findViewWithTag("INC_i6-2").performClick();
        // Three of i6-2 at 108000 make 324000, and unticking the wallet restores the full net.
        assertEquals("324,000", text(cart, R.id.sum_value));
        cart.walletCheckBox.performClick();
        assertEquals(324000 + 60000 - discount, number(cart, R.id.net_value));
        // Two answers that come before the UI thread runs are each read from their own bytes.
        AppHost.arrive(cart, new Answer("send_data").put("msg").put("first").bytes(),
                new Answer("send_data").put("msg").put("second").bytes());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("first") && ShadowToast.showedToast("second"));
    }

    @Test
    public void cartPricesALargeDiscountedItem() throws Exception {
        // Copies i6-1's record under the new id i6-9 with price 30,000,000 and discount 80, so the
        // row must show 30,000,000 x 20% = 6,000,000.
        Map<String, String> pilgrimage = new LinkedHashMap<>(AppServer.records.get("product", "i6-1"));
        pilgrimage.put("price", "30000000");
        pilgrimage.put("discount", "80");
        AppServer.records.put("product", "i6-9", pilgrimage);
        DrawerActivity.itemCounts.put("i6-9", "1");
        page.onClick(null);
        CartDefActivity cart = follow(page, CartDefActivity.class);
        waitFor(() -> cart.itemList.getChildCount() == 1);
        // The record is deleted once the list has loaded, so later tests do not see the extra
        // product.
        AppServer.records.delete("product", "i6-9");
        assertTrue(AppHost.texts(cart.itemList).contains("6,000,000 ریال"));
    }

    @Test
    public void payAsksForAnAddressThenOpensTheGateway() throws Exception {
        CartDefActivity cart = openCart();
        // With no address chosen, paying closes the cart and opens the address picker instead of
        // the gateway.
        cart.payButton.performClick();
        waitFor(cart::isFinishing);
        SelectAddressActivity select = follow(cart, SelectAddressActivity.class);
        waitFor(() -> select.addressSpinner.getCount() > 1);
        // Continuing with the spinner still on its first entry shows the expected address message
        // and stays on the picker.
        select.continueButton.performClick();
        assertEquals("\u0644\u0637\u0641\u0627 \u0642\u0628\u0644 \u0627\u0632 \u0627\u062f\u0627\u0645\u0647 \u0622\u062f\u0631\u0633 \u062e\u0648\u062f \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u0626\u06cc\u062f", ShadowToast.getTextOfLatestToast());

        select.addressSpinner.setSelection(select.addressCodes.indexOf("6001"));
        select.continueButton.performClick();
        waitFor(select::isFinishing);
        // Choosing address 6001 closes the picker and reopens the cart, which then loads that
        // address's title.
        CartDefActivity again = follow(select, CartDefActivity.class);
        waitFor(() -> !text(again, R.id.addr_title).isEmpty());
        assertEquals("\u0645\u0646\u0632\u0644 \u067e\u062f\u0631\u06cc", text(again, R.id.addr_title));
        again.payButton.performClick();
        waitFor(again::isFinishing);
        // Paying with an address opens the gateway as an ACTION_VIEW Intent carrying a token, and
        // the cart counts are emptied.
        Intent browser = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://203.0.113.7/call.html?token=p"));
        assertTrue(DrawerActivity.itemCounts.isEmpty());

        // Paid on delivery: the order is taken and the answer is a message.
        CartDefActivity onDelivery = openCart();
        waitFor(() -> !text(onDelivery, R.id.addr_title).isEmpty());
        onDelivery.pastPayCheckBox.performClick();
        onDelivery.payButton.performClick();
        waitFor(onDelivery::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u0633\u0641\u0627\u0631\u0634 \u0634\u0645\u0627 \u062b\u0628\u062a \u0634\u062f"));
        assertTrue(DrawerActivity.itemCounts.isEmpty());
    }

    @Test
    public void addressChoiceBeforeItsListAndAfterARotation() throws Exception {
        // Destroyed without back, as by a rotation, the screen stops listening.
        ActivityController<SelectAddressActivity> rotated = Robolectric.buildActivity(SelectAddressActivity.class).setup();
        SelectAddressActivity old = rotated.get();
        // recreate destroys the old instance and builds a new one, which is the one that receives
        // the two answers below.
        rotated.recreate();
        assertFalse(AppHost.listening(old));
        // Two answers that come before the UI thread runs are each read from their own bytes.
        AppHost.arrive(rotated.get(), new Answer("msg").put("first").bytes(), new Answer("msg").put("second").bytes());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("first") && ShadowToast.showedToast("second"));

        // Continue before the server has sent the list asks for an address.
        ServerHelper.connection = new SocketClient(ServerHelper.port, page);
        SelectAddressActivity early = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
        early.continueButton.performClick();
        assertEquals("\u0644\u0637\u0641\u0627 \u0642\u0628\u0644 \u0627\u0632 \u0627\u062f\u0627\u0645\u0647 \u0622\u062f\u0631\u0633 \u062e\u0648\u062f \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u0626\u06cc\u062f", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addressRoundTrip() throws Exception {
        CartDefActivity cart = openCart();
        cart.payButton.performClick();
        waitFor(cart::isFinishing);
        SelectAddressActivity select = follow(cart, SelectAddressActivity.class);
        select.addressButton.performClick();
        AddressListActivity list = follow(select, AddressListActivity.class);
        waitFor(() -> list.itemList.getChildCount() > 0);
        int before = list.itemList.getChildCount();

        list.addButton.performClick();
        AddressDefActivity def = follow(list, AddressDefActivity.class);
        // A new address has no delete button, and saving it empty shows the expected title message
        // and keeps the form open.
        assertEquals(View.GONE, def.deleteButton.getVisibility());
        def.saveButton.performClick();
        assertEquals("\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0645\u0642\u062f\u0627\u0631 \u0639\u0646\u0648\u0627\u0646", ShadowToast.getTextOfLatestToast());
        assertFalse(def.isFinishing());
        String[] values = {"\u0647\u062a\u0644 \u0645\u06a9\u0647", "\u0645\u06a9\u0647", "\u0639\u0632\u06cc\u0632\u06cc\u0647", "1234", "\u0631\u0636\u0627", "09120000000"};
        int[] fields = {R.id.title, R.id.city, R.id.address, R.id.zipcode, R.id.name, R.id.mobile};
        // values and fields are paired by index: title, city, address, zip code, name and mobile.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) def.findViewById(fields[i])).setText(values[i]);
        }
        // mode is set to 2 first, so the assert after the tap shows that the position button
        // itself sets it to 1.
        MapsActivity.mode = 2; // as an earlier view_location leaves it
        def.positionButton.performClick();
        Intent map = shadowOf(def).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(1, MapsActivity.mode);
        // The location the map leaves in savedLocation is taken by the form once the RESULT_OK
        // result is delivered.
        MapsActivity.savedLocation = "21.4225:39.8262";
        shadowOf(def).receiveResult(map, Activity.RESULT_OK, null);
        def.saveButton.performClick();
        assertTrue(def.isFinishing());
        // The list reloads on the result, and the new address is appended at index before, at the
        // end.
        shadowOf(list).receiveResult(def.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> list.itemList.getChildCount() == before + 1);
        Button added = (Button) list.itemList.getChildAt(before);
        assertEquals(values[0], added.getText().toString());

        added.performClick();
        AddressDefActivity edit = follow(list, AddressDefActivity.class);
        // The edit form fills from the server, so the test waits for the mobile field; the stored
        // position comes back as the button's text.
        waitFor(() -> text(edit, R.id.mobile).equals(values[5]));
        assertEquals("21.4225:39.8262", edit.positionButton.getText().toString());
        ((EditText) edit.findViewById(R.id.title)).setText("\u0647\u062a\u0644 \u0645\u062f\u06cc\u0646\u0647");
        edit.saveButton.performClick();
        shadowOf(list).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        // Saving the edited title updates the same row rather than adding a new one.
        waitFor(() -> ((Button) list.itemList.getChildAt(before)).getText().toString().equals("\u0647\u062a\u0644 \u0645\u062f\u06cc\u0646\u0647"));

        list.itemList.getChildAt(before).performClick();
        AddressDefActivity gone = follow(list, AddressDefActivity.class);
        waitFor(() -> text(gone, R.id.mobile).equals(values[5]));
        // Deleting and returning brings the row count back to what it was before the add.
        gone.deleteButton.performClick();
        shadowOf(list).receiveResult(gone.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> list.itemList.getChildCount() == before);

        list.onBackPressed();
        shadowOf(select).receiveResult(list.getIntent(), Activity.RESULT_OK, null);
        // On its result the picker's spinner is rebuilt from the shared
        // SearchActivity.addressLabels.
        assertEquals(SearchActivity.addressLabels.size(), select.addressSpinner.getCount());

        // Two lists that come before the UI thread runs (the select screen's and its own) are each read from their own bytes.
        AppHost.arrive(list, new Answer("get_address_list").count(1).put("6101").put("first").bytes(),
                new Answer("get_address_list").count(2).put("6101").put("first").put("6102").put("second").bytes());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("0", "6101", "6102"), SearchActivity.addressIds);
    }

    @Test
    public void orderListFromTheDrawerAndAnOrdersDetail() throws Exception {
        NavigationView nav = page.findViewById(R.id.nav_view);
        // The order list is opened through the drawer's menu item, as a user selection would.
        page.onNavigationItemSelected(nav.getMenu().findItem(R.id.order_list));
        OrderListActivity orders = follow(page, OrderListActivity.class);
        waitFor(() -> orders.orderList.getChildCount() > 0);
        Button first = (Button) orders.orderList.getChildAt(0);
        assertTrue(first.getText().toString().contains("\u0627\u0631\u0633\u0627\u0644 \u0634\u062f"));
        // Tapping an order shows its two items and hides the list; the first back returns to the
        // list and only the second back finishes the screen.
        first.performClick();
        waitFor(() -> orders.orderItemList.getChildCount() == 2);
        assertEquals(View.GONE, orders.listScrollView.getVisibility());
        assertEquals("\u0639\u0644\u06cc \u0631\u0636\u0627\u06cc\u06cc", text(orders, R.id.name));
        assertTrue(((Button) orders.orderItemList.getChildAt(1)).getText().toString().contains("108000"));
        orders.onBackPressed();
        assertEquals(View.VISIBLE, orders.listScrollView.getVisibility());
        assertFalse(orders.isFinishing());
        orders.onBackPressed();
        assertTrue(orders.isFinishing());

        // Two answers that come before the UI thread runs are each read from their own bytes.
        ActivityController<OrderListActivity> rotated = Robolectric.buildActivity(OrderListActivity.class).setup();
        OrderListActivity list = rotated.get();
        waitFor(() -> list.orderList.getChildCount() > 0);
        int shown = list.orderList.getChildCount();
        // Each answer adds one row, so two answers add two, in arrival order: the first new row
        // carries tag 901.
        AppHost.arrive(list, new Answer("get_order_list").count(1).put("901").put("first").put("-").put("").bytes(),
                new Answer("get_order_list").count(1).put("902").put("second").put("-").put("").bytes());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 2, list.orderList.getChildCount());
        assertEquals("901", list.orderList.getChildAt(shown).getTag());
        // Destroyed without back, as by a rotation, the screen stops listening.
        rotated.recreate();
        assertFalse(AppHost.listening(list));
    }

    Button homeButton(String label) {
        Button found = button(page.contentLayout, label);
        assertNotNull(label, found);
        return found;
    }

    /**
     * Searches depth first through the whole tree, hidden views included, unlike
     * ServiceScreens.button; the first match in tree order wins.
     */
    static Button button(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return (Button) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            Button found = button(((android.view.ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // The scanner's answer, handed to the screen that started it.
    static void scan(Activity screen, String code) {
        // getNextStartedActivity removes the scanner's Intent, so each call needs the screen to
        // have started a new scan; a null code is sent as a cancel with no data.
        Intent scanner = shadowOf(screen).getNextStartedActivity();
        Intent result = code == null ? null : new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, code);
        shadowOf(screen).receiveResult(scanner, code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    }

    @Test
    public void qrPaymentAsksTheMerchantThenOpensTheGateway() throws Exception {
        homeButton("\u067e\u0631\u062f\u0627\u062e\u062a \u0628\u0627 \u06a9\u06cc\u0648\u0622\u0631").performClick();
        QrPayActivity unknown = follow(page, QrPayActivity.class);
        // An unknown code closes the screen with the expected message.
        scan(unknown, "QR-NONE");
        waitFor(unknown::isFinishing);
        assertEquals("\u06a9\u062f \u067e\u0630\u06cc\u0631\u0646\u062f\u0647 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a", ShadowToast.getTextOfLatestToast());

        homeButton("\u067e\u0631\u062f\u0627\u062e\u062a \u0628\u0627 \u06a9\u06cc\u0648\u0622\u0631").performClick();
        QrPayActivity pay = follow(page, QrPayActivity.class);
        scan(pay, "QR600");
        // Paying before the merchant's answer came: no price yet.
        pay.payButton.performClick();
        assertEquals("\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0645\u0628\u0644\u063a \u067e\u0631\u062f\u0627\u062e\u062a\u06cc", ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(pay, R.id.merchant_title).equals("\u0641\u0631\u0648\u0634\u06af\u0627\u0647 \u0632\u0627\u0626\u0631"));
        assertEquals("5", text(pay, R.id.dis_percent));
        // Two answers that come before the UI thread runs are each read from their own bytes.
        String token = pay.qrToken;
        // The second answer matches the screen's current values, so the screen is left with the
        // later answer's percent and token and stays open.
        AppHost.arrive(pay, new Answer("get_qrcode_info").put("00").put("other").put("9").put("other-token").bytes(),
                new Answer("get_qrcode_info").put("00").put(text(pay, R.id.merchant_title)).put("5").put(token).bytes());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", text(pay, R.id.dis_percent));
        assertEquals(token, pay.qrToken);
        assertFalse(pay.isFinishing());
        ((EditText) pay.findViewById(R.id.price)).setText("200000");
        // Paying with an amount closes the screen, opens the gateway and stops its listening.
        pay.payButton.performClick();
        waitFor(pay::isFinishing);
        assertTrue(shadowOf(pay).getNextStartedActivity().getDataString().startsWith("https://203.0.113.7/call.html?token=p"));
        assertFalse(AppHost.listening(pay));
    }

    @Test
    public void barcodeOrderCountsTheScansAndShowsInTheOrders() throws Exception {
        homeButton("\u0633\u0641\u0627\u0631\u0634 \u0628\u0627 \u0628\u0627\u0631\u06a9\u062f").performClick();
        OrderActivity none = follow(page, OrderActivity.class);
        // Cancelling the first scan closes the order screen.
        scan(none, null);
        assertTrue(none.isFinishing());

        homeButton("\u0633\u0641\u0627\u0631\u0634 \u0628\u0627 \u0628\u0627\u0631\u06a9\u062f").performClick();
        OrderActivity order = follow(page, OrderActivity.class);
        // Three scans of two distinct codes, then a cancel, end the scanning, show the list and
        // leave the count field at "2".
        scan(order, "6260001000011");
        scan(order, "6260001000028");
        scan(order, "6260001000011");
        scan(order, null);
        assertEquals(View.VISIBLE, order.scrollView.getVisibility());
        assertEquals("2", text(order, R.id.count));
        order.orderButton.performClick();
        assertTrue(order.isFinishing());

        NavigationView nav = page.findViewById(R.id.nav_view);
        page.onNavigationItemSelected(nav.getMenu().findItem(R.id.order_list));
        OrderListActivity orders = follow(page, OrderListActivity.class);
        // The barcode order appears in the drawer's order list, and its detail (the last row)
        // shows the expected quantity text with 2.
        waitFor(() -> AppHost.texts(orders.orderList).toString().contains("\u0633\u0641\u0627\u0631\u0634 \u0628\u0627\u0631\u06a9\u062f\u06cc"));
        orders.orderList.getChildAt(orders.orderList.getChildCount() - 1).performClick();
        waitFor(() -> AppHost.texts(orders.orderItemList).toString().contains("\u0645\u0642\u062f\u0627\u0631: 2"));
    }

    // A form button of the page, as an update_view answer leaves it.
    Button pageField(String tag, String hint) {
        Button field = new Button(page);
        field.setTag(tag);
        field.setHint(hint);
        // The fixed id and the tag holding the command let page.onClick treat this button as a
        // field the page built itself.
        field.setId(1999);
        page.contentLayout.addView(field);
        return field;
    }

    @Test
    public void multiLevelGoesForwardAndBackAndHandsThePickToThePage() throws Exception {
        Button field = pageField("get_multi_level(city)", "m:100");
        page.onClick(field);
        MultiLevelListActivity levels = follow(page, MultiLevelListActivity.class);
        waitFor(() -> button(levels.itemList, "\u0639\u0631\u0627\u0642") != null);
        // Two answers that come before the UI thread runs are each read from their own bytes.
        AppHost.arrive(levels, new AppServer.Answer("get_level_list").put("100").put("1").put("7001").put("first").put("0").bytes(),
                new AppServer.Answer("get_level_list").put("100").put("1").put("7002").put("second").put("0").bytes());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sel:7001", button(levels.itemList, "first").getTag());
        assertEquals("sel:7002", button(levels.itemList, "second").getTag());
        button(levels.itemList, "\u0639\u0631\u0627\u0642").performClick();
        waitFor(() -> button(levels.itemList, "\u0646\u062c\u0641") != null);
        // Filtering hides rows that do not match, setting them to GONE rather than removing them.
        levels.filterText.setText("\u0646\u062c");
        assertEquals(View.GONE, button(levels.itemList, "\u06a9\u0631\u0628\u0644\u0627").getVisibility());
        // Back goes up one level; picking a row at the lowest level finishes the screen.
        levels.backLevelButton.performClick();
        waitFor(() -> button(levels.itemList, "\u0627\u06cc\u0631\u0627\u0646") != null);
        button(levels.itemList, "\u0627\u06cc\u0631\u0627\u0646").performClick();
        waitFor(() -> button(levels.itemList, "\u0642\u0645") != null);
        button(levels.itemList, "\u0642\u0645").performClick();
        assertTrue(levels.isFinishing());
        // The result gives the field the picked name as its text and the picked id 6014 as its
        // hint.
        shadowOf(page).receiveResult(levels.getIntent(), Activity.RESULT_OK, null);
        assertEquals("\u0642\u0645", field.getText().toString());
        assertEquals("6014", field.getHint().toString());

        // Opened again, it shows the level of the last pick; leaving from the top changes nothing.
        page.onClick(field);
        MultiLevelListActivity again = follow(page, MultiLevelListActivity.class);
        waitFor(() -> button(again.itemList, "\u0645\u0634\u0647\u062f") != null);
        // From the last pick's level, one back reaches level "100"; a back at the top finishes
        // without a pick, and the field keeps its text.
        again.backLevelButton.performClick();
        waitFor(() -> "100".equals(again.currentLevel));
        again.backLevelButton.performClick();
        assertTrue(again.isFinishing());
        shadowOf(page).receiveResult(again.getIntent(), Activity.RESULT_OK, null);
        assertEquals("\u0642\u0645", field.getText().toString());
    }

    @Test
    public void quicSearchSearchesFromThreeLettersAndHandsThePickToThePage() throws Exception {
        Button field = pageField("quic_search(hotel)", "");
        page.onClick(field);
        QuicSearchActivity search = follow(page, QuicSearchActivity.class);
        // With two letters no search is sent even after 500 ms; with four, two results are listed.
        search.searchText.setText("\u0645\u0634");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, search.itemList.getChildCount());
        search.searchText.setText("\u0645\u0634\u0647\u062f");
        waitFor(() -> search.itemList.getChildCount() == 2);
        // Of two answers that come before the UI thread runs, the later one is listed, read from its own bytes.
        AppHost.arrive(search, new AppServer.Answer("quic_search").count(1).put("6103").put("first").bytes(),
                new AppServer.Answer("quic_search").count(2).put("6101").put("\u0647\u062a\u0644 \u0627\u0644\u0645\u0627\u0633 \u0645\u0634\u0647\u062f").put("6102").put("second").bytes());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, search.itemList.getChildCount());
        assertEquals("second", ((Button) search.itemList.getChildAt(1)).getText().toString());
        button(search.itemList, "\u0647\u062a\u0644 \u0627\u0644\u0645\u0627\u0633 \u0645\u0634\u0647\u062f").performClick();
        assertTrue(search.isFinishing());
        shadowOf(page).receiveResult(search.getIntent(), Activity.RESULT_OK, null);
        assertEquals("\u0647\u062a\u0644 \u0627\u0644\u0645\u0627\u0633 \u0645\u0634\u0647\u062f", field.getText().toString());

        // A result whose id is above 9000 is picked as any other.
        AppServer.records.put("quic_item", "9501", Map.of("service", "0", "text", "\u0647\u062a\u0644 \u0632\u0645\u0632\u0645 \u0645\u06a9\u0647"));
        page.onClick(field);
        QuicSearchActivity again = follow(page, QuicSearchActivity.class);
        again.searchText.setText("\u0632\u0645\u0632\u0645");
        waitFor(() -> again.itemList.getChildCount() == 1);
        again.itemList.getChildAt(0).performClick();
        assertTrue(again.isFinishing());
        // The pick is also left in the static QuicSearchActivity.selectedText.
        assertEquals("\u0647\u062a\u0644 \u0632\u0645\u0632\u0645 \u0645\u06a9\u0647", QuicSearchActivity.selectedText);
    }

    @Test
    public void testIsGradedOnTheDeviceAndTheResultComesBack() throws Exception {
        homeButton("\u0622\u0632\u0645\u0648\u0646 \u0627\u062d\u06a9\u0627\u0645 \u062d\u062c").performClick();
        RunTestActivity test = follow(page, RunTestActivity.class);
        // The test loads nine rows into the item list before anything is answered.
        waitFor(() -> test.itemList.getChildCount() == 9);
        // Two answers that come before the UI thread runs are each read from their own bytes.
        AppHost.arrive(test, new AppServer.Answer("msg").put("first").bytes(), new AppServer.Answer("msg").put("second").bytes());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("first") && ShadowToast.showedToast("second"));
        assertEquals("\u0622\u0632\u0645\u0648\u0646 \u0627\u062d\u06a9\u0627\u0645 \u062d\u062c", test.titleText.getText().toString());
        // The fifth option of the first question is its answer; the second gets a wrong one, the third none.
        ((RadioButton) test.itemList.findViewWithTag("ans_1_5")).performClick();
        ((RadioButton) test.itemList.findViewWithTag("ans_2_1")).performClick();
        test.okayButton.performClick();
        waitFor(test::isFinishing);
        // Grading happens on the device when okay is tapped; the screen closes, and the toast
        // carries the counts 1 and 3.
        assertEquals("\u0646\u062a\u06cc\u062c\u0647 \u0622\u0632\u0645\u0648\u0646: 1 \u067e\u0627\u0633\u062e \u062f\u0631\u0633\u062a \u0627\u0632 3", ShadowToast.getTextOfLatestToast());
    }
}

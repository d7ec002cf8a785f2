/*
 * Drives the calendar screens end to end: each test launches a page through AppHost, taps a button
 * found by its onClick command, and builds every activity the page starts with follow, so intents
 * travel as the system would route them. Results go back to the caller through returnTo, and work
 * that finishes off the UI thread is awaited with waitFor, which keeps running the main looper.
 * CalendarActivity, DrawerActivity and ServerHelper keep state in static fields that outlive one
 * screen, so those fields are reset before every test, and the tests also read and set them
 * directly. The tests cover the Persian month grid, day subjects, shift settings, reservations and
 * class days.
 */
package com.telvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.icu.util.ULocale;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.ui.DrawerActivity;
import app.ui.PersianDateUtils;
import app.ui.ServerHelper;
import server.AppHost;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    @Before
    public void freshProcess() {
        // Runs before each test. The statics below are shared by all screens, so a popup, log id
        // or calendar mode left by one test would otherwise change how the next test's screens
        // behave.
        AppHost.newProcess();
        ServerHelper.popupWindow = null;
        DrawerActivity.logId = "0";
        // Screens set mode to say what a day tap does; for example, reserve_list leaves it at 2,
        // as aSlotIsReservedListedAndCancelled asserts.
        CalendarActivity.mode = 0;
    }

    /**
     * Polls up to 100 times, sleeping 100 ms and then running queued main-looper work on each
     * pass, so that server replies posted to the UI thread are applied. After about ten seconds it
     * asserts the condition, which fails the test if the condition never held.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Builds the next activity of this class that the caller started, as the system would. */
    static <T extends Activity> T follow(Activity caller, Class<T> type) {
        // Discards earlier started intents that name another class or carry no explicit component,
        // so the first intent for type is the one that gets built.
        Intent started;
        do {
            started = shadowOf(caller).getNextStartedActivity();
        } while (started.getComponent() == null || !started.getComponent().getClassName().equals(type.getName()));
        // setup() runs create, start, resume and visible, so the returned screen already has its
        // views and has sent its first requests.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the finished screen's result back to its caller, as the system does. */
    static void returnTo(Activity caller, Activity finished) throws InterruptedException {
        // A result exists only after the screen calls finish, so waiting first makes sure the
        // result code and data read below are final.
        waitFor(finished::isFinishing);
        // The finished screen's own starting intent is passed so that the shadow can match it to
        // the request code the caller used.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Idles so that the work onActivityResult posts has run before the test checks the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A page button with this onClick, made by the page's own buildLayout as from a server's layout block. */
    static Button control(DrawerActivity page, String onClick) {
        // Encodes one layout block as buildLayout reads it: a leading byte 1, then twelve fields
        // written by StartTest.put, with the onClick command given in both the ninth and the
        // eleventh field.
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        block.write(1);
        StartTest.put(block, "x1", "4", "0", "2", "600", "100", "#FFFFFF", "16", onClick, "0", onClick, "0");
        byte[] data = block.toByteArray();
        // Fixed 720×1280 metrics keep the button's size the same on every run.
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.widthPixels = 720;
        metrics.heightPixels = 1280;
        page.buildLayout(page.contentLayout, metrics, data, 0);
        // buildLayout appends to the live contentLayout, so the new button is its last child.
        return (Button) page.contentLayout.getChildAt(page.contentLayout.getChildCount() - 1);
    }

    static Button button(DrawerActivity page, String onClick) {
        // Buttons built from the launch layout are tagged with their onClick command, which is how
        // the tests find them.
        return (Button) page.contentLayout.findViewWithTag(onClick);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    static List<Button> items(ShiftListActivity list) {
        // Collects the list's rows in display order, so that slots can be picked by position.
        List<Button> items = new ArrayList<>();
        for (int i = 0; i < list.itemList.getChildCount(); i++) {
            items.add((Button) list.itemList.getChildAt(i));
        }
        return items;
    }

    @Test
    public void theMonthGridIsThePersianMonthOfTheDate() throws Exception {
        DrawerActivity page = AppHost.launch("7");
        button(page, "calendar()").performClick();
        CalendarActivity calendar = follow(page, CalendarActivity.class);
        // Works out today's Persian date with ICU, apart from the app, so that
        // PersianDateUtils.currentDate and the screen's first selection can both be checked
        // against it.
        android.icu.util.Calendar persian = android.icu.util.Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
        persian.setTime(new Date());
        // ICU months are zero-based, hence the +1. The result reads year/MM/dd, so the first day
        // of the year 1403 would be 1403/01/01.
        String today = String.format(Locale.ROOT, "%d/%02d/%02d", persian.get(android.icu.util.Calendar.YEAR),
                persian.get(android.icu.util.Calendar.MONTH) + 1, persian.get(android.icu.util.Calendar.DAY_OF_MONTH));
        assertEquals(today, PersianDateUtils.currentDate());
        // selectedDate.month is one-based, since it is compared with the +1 value above.
        assertEquals(calendar.selectedDate.year + "/" + String.format(Locale.ROOT, "%02d/%02d", calendar.selectedDate.month,
                calendar.selectedDate.day), today);

        // Both sides of Nowruz and of the 31/30-day half, in a Gregorian leap year and after it.
        int[][] dates = {{2024, 3, 19}, {2024, 3, 20}, {2024, 9, 21}, {2024, 9, 22}, {2025, 1, 1}, {2025, 3, 20},
                {2025, 3, 21}, {2026, 12, 15}, {2027, 2, 28}};
        // Each Gregorian date is set on the screen's own calendar and converted by ICU. The
        // rendered title must then read day, month name and year, with monthNames indexed by ICU's
        // zero-based month.
        for (int[] date : dates) {
            calendar.calendar.set(date[0], date[1] - 1, date[2]);
            persian.setTime(calendar.calendar.getTime());
            calendar.renderCalendar();
            String expected = persian.get(android.icu.util.Calendar.DAY_OF_MONTH) + " "
                    + calendar.monthNames[persian.get(android.icu.util.Calendar.MONTH)] + " " + persian.get(android.icu.util.Calendar.YEAR);
            assertEquals(expected, calendar.titleText.getText().toString());
        }

        // 1 Farvardin 1403 was a Wednesday, the fifth column from Saturday; the month has 31 days.
        calendar.calendar.set(2024, 2, 20);
        // 20 March 2024 is set (month 2 in java.util.Calendar is March). The grid is rendered for
        // the Persian month that holds that date.
        calendar.renderCalendar();
        // Row 0 is the first week and its columns run from Saturday at index 0. Wednesday is index
        // 4, so the Tuesday cell before it is blank.
        LinearLayout firstRow = (LinearLayout) calendar.calendarContainer.getChildAt(0);
        assertEquals("", ((Button) firstRow.getChildAt(3)).getText().toString());
        assertEquals("1", ((Button) firstRow.getChildAt(4)).getText().toString());
        // The cell at index 4 is tagged "5", one more than its column index.
        assertEquals("5", ((Button) firstRow.getChildAt(4)).getTag());
        // Day 1 sits in column 4, so row 0 holds days 1–3, row 1 holds 4–10, row 2 holds 11–17,
        // row 3 holds 18–24 and row 4 holds 25–31, filling the row from column 0 to 6.
        LinearLayout lastRow = (LinearLayout) calendar.calendarContainer.getChildAt(4);
        assertEquals("25", ((Button) lastRow.getChildAt(0)).getText().toString());
        assertEquals("31", ((Button) lastRow.getChildAt(6)).getText().toString());
        // A sixth week row that the month does not need is hidden rather than removed, so the
        // container keeps nine children whichever month is shown.
        assertEquals(View.GONE, calendar.calendarContainer.getChildAt(5).getVisibility());
        assertEquals(9, calendar.calendarContainer.getChildCount());
        // Next month re-renders into the same rows, and the title moves to day 1 of that month.
        calendar.nextMonthButton.performClick();
        assertEquals("1 \u0627\u0631\u062f\u06cc\u0628\u0647\u0634\u062a 1403", calendar.titleText.getText().toString());
        assertEquals(9, calendar.calendarContainer.getChildCount());
    }

    @Test
    public void aDayOpensTheSubjectsOfThatDay() throws Exception {
        DrawerActivity page = AppHost.launch("7");
        button(page, "calendar()").performClick();
        CalendarActivity calendar = follow(page, CalendarActivity.class);
        // Day cells use their day of the month as view id, so id 15 is the 15th of the month
        // shown.
        calendar.calendarContainer.findViewById(15).performClick();
        SubjectListActivity subjects = follow(calendar, SubjectListActivity.class);
        String title = ((EditText) subjects.findViewById(R.id.titletext)).getText().toString();
        // The subject list's title names the tapped day and ends with the calendar's year.
        assertTrue(title, title.startsWith("15 ") && title.endsWith(" " + calendar.selectedDate.year));

        subjects.add.performClick();
        SubjectDefActivity subject = follow(subjects, SubjectDefActivity.class);
        // A new subject has nothing to delete, so its delete button is hidden.
        assertEquals(View.GONE, subject.delete.getVisibility());
        // Saving with an empty title shows a validation toast and leaves the screen open.
        subject.okay.performClick();
        assertEquals("\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0645\u0642\u062f\u0627\u0631 \u0639\u0646\u0648\u0627\u0646 \u0645\u0648\u0636\u0648\u0639", ShadowToast.getTextOfLatestToast());
        assertFalse(subject.isFinishing());
        // Two subjects added to the day are listed; one is edited, the other deleted.
        for (String name : new String[] {"Ziyarat", "Doa"}) {
            // The first pass reuses the screen still open after the refused save. Later passes
            // open a new one, because the previous save finished the screen.
            if (subject.isFinishing()) {
                subjects.add.performClick();
                subject = follow(subjects, SubjectDefActivity.class);
            }
            type(subject, R.id.subject_title, name);
            subject.okay.performClick();
            returnTo(subjects, subject);
        }
        // The list reloads in the background after each returned result, so its size is awaited
        // rather than read at once.
        waitFor(() -> subjects.itemList.getChildCount() == 2);
        subjects.itemList.getChildAt(0).performClick();
        SubjectDefActivity first = follow(subjects, SubjectDefActivity.class);
        // The edit screen fills in the stored title asynchronously, so the test waits for it
        // before typing a new one.
        waitFor(() -> text(first, R.id.subject_title).equals("Ziyarat"));
        type(first, R.id.subject_title, "Ziyarat Ashura");
        first.okay.performClick();
        returnTo(subjects, first);
        waitFor(() -> ((Button) subjects.itemList.getChildAt(0)).getText().toString().equals("Ziyarat Ashura"));
        subjects.itemList.getChildAt(1).performClick();
        SubjectDefActivity second = follow(subjects, SubjectDefActivity.class);
        second.delete.performClick();
        returnTo(subjects, second);
        waitFor(() -> subjects.itemList.getChildCount() == 1);
        subjects.back.performClick();

        // calendar(<subject>) on a page opens that subject to edit.
        control(page, "calendar(42)").performClick();
        // calendar(42) stores 42 in SubjectListActivity.selectedSubjectId. The edit screen treats
        // that as an existing subject and shows delete, and back sets the id to "0" again.
        SubjectDefActivity edit = follow(page, SubjectDefActivity.class);
        assertEquals("42", SubjectListActivity.selectedSubjectId);
        assertEquals(View.VISIBLE, edit.delete.getVisibility());
        edit.back.performClick();
        assertEquals("0", SubjectListActivity.selectedSubjectId);

        // calendar2(<service>) opens that service's page for the tapped day.
        control(page, "calendar2(700)").performClick();
        // calendar2 opens the calendar as a date picker for a service. Tapping day 5 starts
        // ServicePageActivity with the service code in MainActivity.sessionId and the date in
        // extraData, such as 1403/01/05 for day 5 of month 1.
        CalendarActivity booking = follow(page, CalendarActivity.class);
        booking.calendarContainer.findViewById(5).performClick();
        assertEquals(ServicePageActivity.class.getName(), shadowOf(booking).getNextStartedActivity().getComponent().getClassName());
        assertEquals("700", MainActivity.sessionId);
        assertEquals(String.format(Locale.ROOT, "%d/%02d/05", booking.selectedDate.year, booking.selectedDate.month), ServicePageActivity.extraData);
    }

    @Test
    public void aShiftIsSetCheckedReadBackAndDeleted() throws Exception {
        DrawerActivity page = AppHost.launch("7");
        // shift_settings(7) records 7 as the pending service code that the settings apply to.
        button(page, "shift_settings(7)").performClick();
        CalendarActivity calendar = follow(page, CalendarActivity.class);
        assertEquals("7", CalendarActivity.pendingServiceCode);
        // The title bar's menu button is no day: it toggles nothing.
        calendar.findViewById(R.id.btn_menu).performClick();
        // Proves that a click on a button outside the grid sets no unsaved change.
        assertFalse(calendar.hasUnsavedChanges);
        // A day toggled reservable must be saved before the month changes.
        Button day = calendar.calendarContainer.findViewById(3);
        String month = calendar.titleText.getText().toString();
        day.performClick();
        // With a change unsaved, next month only raises a popup, and the title stays on the
        // current month.
        calendar.nextMonthButton.performClick();
        assertNotNull(ServerHelper.popupWindow);
        assertEquals(month, calendar.titleText.getText().toString());
        // Saving stores the toggled day, so a calendar reopened from the page loads it back.
        calendar.saveSettingsButton.performClick();
        // Shown again, the month brings back its reservable days.
        button(page, "shift_settings(7)").performClick();
        CalendarActivity shown = follow(page, CalendarActivity.class);
        // The mask arrives from the server after the screen opens. Its character at index 3 tracks
        // day 3, and a '1' there draws the day in this green.
        waitFor(() -> shown.reservationMask.charAt(3) == '1');
        assertEquals(Color.argb(255, 10, 130, 10), ((Button) shown.calendarContainer.findViewById(3)).getCurrentTextColor());
        shown.backButton.performClick();

        // Day 31 of a 30-day month is refused and the screen stays.
        while (calendar.selectedDate.month <= 6) {
            calendar.nextMonthButton.performClick();
        }
        Spinner monthDay = calendar.findViewById(R.id.month_spinner);
        // Spinner position 31 picks day 31, which the chosen month lacks, so the shift screen
        // refuses to save it and stays open.
        monthDay.setSelection(31);
        calendar.setParamsButton.performClick();
        ShiftDefActivity day31 = follow(calendar, ShiftDefActivity.class);
        // The shift screen first shows 30, the every-day value in force when no narrower shift has
        // been set.
        waitFor(() -> text(day31, R.id.service_time).equals("30"));
        day31.okay.performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("\u0631\u0648\u0632 31 \u0646\u062f\u0627\u0631\u062f"));
        assertFalse(day31.isFinishing());
        day31.cancel.performClick();

        // Week position 7 with month position 0 asks for a weekday shift. ShiftDefActivity
        // receives these as its statics dayOfWeek 7 and month 0.
        calendar.weekSpinner.setSelection(7);
        monthDay.setSelection(0);
        calendar.setParamsButton.performClick();
        ShiftDefActivity shift = follow(calendar, ShiftDefActivity.class);
        assertEquals(7, ShiftDefActivity.dayOfWeek);
        assertEquals(0, ShiftDefActivity.month);
        waitFor(() -> text(shift, R.id.service_time).equals("30"));
        // An empty duration is refused with a toast before anything is sent.
        type(shift, R.id.service_time, "");
        shift.okay.performClick();
        assertEquals("\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0645\u0642\u062f\u0627\u0631 \u0645\u062f\u062a \u0627\u0631\u0627\u0626\u0647 \u062e\u062f\u0645\u062a", ShadowToast.getTextOfLatestToast());
        type(shift, R.id.service_time, "20");
        type(shift, R.id.gap_time, "5");
        type(shift, R.id.from_time1, "09:00");
        // A first shift that ends before it starts, 09:00 to 08:00, is refused with a toast, and
        // the screen stays open.
        type(shift, R.id.to_time1, "08:00");
        // An empty second start leaves the second shift unset, and it reads back as empty below.
        type(shift, R.id.from_time2, "");
        shift.okay.performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("\u0634\u06cc\u0641\u062a 1"));
        assertFalse(shift.isFinishing());
        type(shift, R.id.to_time1, "11:00");
        // With 09:00–11:00 the save is accepted, and the screen finishes once it completes.
        shift.okay.performClick();
        waitFor(shift::isFinishing);

        // Read back; once deleted, the every-day setting is in force again.
        calendar.setParamsButton.performClick();
        ShiftDefActivity again = follow(calendar, ShiftDefActivity.class);
        waitFor(() -> text(again, R.id.to_time1).equals("11:00"));
        assertEquals("20", text(again, R.id.service_time));
        assertEquals("", text(again, R.id.from_time2));
        // Delete finishes the screen straight away. Reopening then shows 30, because the every-day
        // setting applies again.
        again.delete.performClick();
        assertTrue(again.isFinishing());
        calendar.setParamsButton.performClick();
        ShiftDefActivity deleted = follow(calendar, ShiftDefActivity.class);
        waitFor(() -> text(deleted, R.id.service_time).equals("30"));
    }

    @Test
    public void aSlotIsReservedListedAndCancelled() throws Exception {
        DrawerActivity page = AppHost.launch("7");
        button(page, "reserve_list(7)").performClick();
        CalendarActivity calendar = follow(page, CalendarActivity.class);
        // reserve_list puts the calendar in mode 2, where tapping a day opens that day's slot
        // list.
        assertEquals(2, CalendarActivity.mode);
        Button day = calendar.calendarContainer.findViewById(15);
        day.performClick();
        ShiftListActivity list = follow(calendar, ShiftListActivity.class);
        // The tapped day's tag, its column position, is handed on in ShiftListActivity.weekDay.
        assertEquals(day.getTag(), ShiftListActivity.weekDay);
        waitFor(() -> list.itemList.getChildCount() > 0);
        List<Button> slots = items(list);
        // The first slot starts at 08:00 and can be tapped. The next-to-last row, "****", has no
        // click listener and cannot be reserved.
        assertEquals("08:00", slots.get(0).getText().toString());
        assertTrue(slots.get(0).hasOnClickListeners());
        Button parting = slots.get(slots.size() - 2);
        assertEquals("****", parting.getText().toString());
        assertFalse(parting.hasOnClickListeners());

        slots.get(0).performClick();
        ReserveDefActivity reserve = follow(list, ReserveDefActivity.class);
        waitFor(() -> text(reserve, R.id.reserve_time).equals("08:00"));
        // Two answers that come before the UI thread runs are each read from their own bytes.
        AppHost.arrive(reserve, new AppServer.Answer("msg").put("first").bytes(), new AppServer.Answer("msg").put("second").bytes());
        // Both answers arrive before this idle, so they are handled in the same UI turn and must
        // still show separate toasts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("first") && ShadowToast.showedToast("second"));
        // A phone number without a name is refused with a toast. Adding the name saves, and the
        // slot list closes itself once it gets the result.
        type(reserve, R.id.mobile, "09121234567");
        reserve.saveButton.performClick();
        assertEquals("\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0645\u0642\u062f\u0627\u0631 \u0646\u0627\u0645 \u0645\u0631\u0627\u062c\u0639\u0647 \u06a9\u0646\u0646\u062f\u0647", ShadowToast.getTextOfLatestToast());
        type(reserve, R.id.name, "Ali");
        reserve.saveButton.performClick();
        returnTo(list, reserve);
        assertTrue(list.isFinishing());

        // The month's list, as the shift settings show it, holds the reservation.
        CalendarActivity.mode = 1;
        // Setting mode 1 makes a freshly built calendar open as shift settings. There, the
        // reserve-list button lists the month's reservations as "day time name" rows that cannot
        // be tapped.
        CalendarActivity settings = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        settings.reserveListButton.performClick();
        ShiftListActivity month = follow(settings, ShiftListActivity.class);
        waitFor(() -> month.itemList.getChildCount() > 0);
        assertEquals("15 08:00 Ali", items(month).get(0).getText().toString());
        assertFalse(items(month).get(0).hasOnClickListeners());
        month.back.performClick();
        // mode is set back to 2 so that a day tap on the earlier calendar opens slots again.
        CalendarActivity.mode = 2;

        day.performClick();
        ShiftListActivity taken = follow(calendar, ShiftListActivity.class);
        waitFor(() -> taken.itemList.getChildCount() > 0);
        Button slot = items(taken).get(0);
        // A taken slot reads "08:00 *" in bold. Tapping it opens the reservation with its name
        // loaded, and delete frees it.
        assertEquals("08:00 *", slot.getText().toString());
        assertEquals(Typeface.BOLD, slot.getTypeface().getStyle());
        slot.performClick();
        ReserveDefActivity cancel = follow(taken, ReserveDefActivity.class);
        waitFor(() -> text(cancel, R.id.name).equals("Ali"));
        cancel.deleteButton.performClick();
        waitFor(cancel::isFinishing);
        day.performClick();
        ShiftListActivity free = follow(calendar, ShiftListActivity.class);
        waitFor(() -> free.itemList.getChildCount() > 0);
        // After the delete, the slot shows again without the marker.
        assertEquals("08:00", items(free).get(0).getText().toString());
    }

    @Test
    public void classDaysNeedASavedRecord() throws Exception {
        DrawerActivity page = AppHost.launch("7");
        // While logId is "0", class_settings only shows a toast asking for a saved record. With
        // logId 12 it opens the calendar.
        Button classes = control(page, "class_settings(7)");
        classes.performClick();
        assertEquals("\u0642\u0628\u0644 \u0627\u0632 \u0648\u0631\u0648\u062f \u0628\u0647 \u0627\u06cc\u0646 \u0642\u0633\u0645\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0645\u0648\u062c\u0648\u062f \u0631\u0627 \u0630\u062e\u06cc\u0631\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f", ShadowToast.getTextOfLatestToast());
        DrawerActivity.logId = "12";
        classes.performClick();
        CalendarActivity calendar = follow(page, CalendarActivity.class);
        // Class mode shows its own layout and hides the shift parameters button.
        assertEquals(View.VISIBLE, calendar.shiftMode2Layout.getVisibility());
        assertEquals(View.GONE, calendar.setParamsButton.getVisibility());
        calendar.calendarContainer.findViewById(10).performClick();
        ClassDefActivity classDef = follow(calendar, ClassDefActivity.class);
        // Records store the date as year/MM/dd, so day 10 of month 3 is stored as year/03/10.
        String date = String.format(Locale.ROOT, "%d/%02d/10", calendar.selectedDate.year, calendar.selectedDate.month);
        classDef.okayButton.performClick();
        waitFor(classDef::isFinishing);
        // Saving with no further input stores exactly one class record, keyed by item 7, log 12
        // and that date.
        assertEquals(1, AppServer.records.find("class", "item", "7", "log", "12", "date", date).size());
        calendar.calendarContainer.findViewById(10).performClick();
        ClassDefActivity again = follow(calendar, ClassDefActivity.class);
        again.deleteButton.performClick();
        waitFor(again::isFinishing);
        assertTrue(AppServer.records.find("class", "date", date).isEmpty());
        calendar.calendarContainer.findViewById(10).performClick();
        ClassDefActivity none = follow(calendar, ClassDefActivity.class);
        // With no record left, cancel closes the screen at once.
        none.cancelButton.performClick();
        assertTrue(none.isFinishing());
    }
}

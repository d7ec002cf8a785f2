/*
 * Tests for the service definition screens reached from the home page's service_def() command:
 * adding, renaming and deleting services, the list filter, field definitions of each type and
 * copying one service's fields onto another. Every test starts at services(), opens screens by
 * clicking buttons found by their label and returns with back, which also checks that the child
 * screen finished. twice sends the same server answer two times before the UI thread runs,
 * checking that each copy is read whole. Server state is read and seeded through
 * AppServer.records.
 */
package com.telvovo;

import static com.telvovo.ServiceScreens.back;
import static com.telvovo.ServiceScreens.button;
import static com.telvovo.ServiceScreens.destroyedStopListening;
import static com.telvovo.ServiceScreens.fromHome;
import static com.telvovo.ServiceScreens.home;
import static com.telvovo.ServiceScreens.open;
import static com.telvovo.ServiceScreens.text;
import static com.telvovo.ServiceScreens.toast;
import static com.telvovo.ServiceScreens.twice;
import static com.telvovo.ServiceScreens.type;
import static com.telvovo.ServiceScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.haj_ziyarat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import server.AppServer;

/** The service definitions from the home page's service_def(): services, their fields, the filter, copies. */
@RunWith(RobolectricTestRunner.class)
public class ServiceDefsTest {
    static final String CARAVAN = "ثبت نام کاروان";

    /**
     * Waits until the list holds the caravan registration service, which is the sign that the
     * server's service list has been shown.
     */
    static ServiceListActivity services() throws Exception {
        ServiceListActivity list = fromHome(home(), "service_def()", ServiceListActivity.class);
        waitFor("services shown", () -> button(list.itemListLayout, CARAVAN) != null);
        return list;
    }

    /** Adds a service from the list and opens its fields. */
    static ServiceOptionsActivity newService(ServiceListActivity list, String title) throws Exception {
        // The id alone is not enough: saving without a title gives the title error toast and keeps
        // the screen open, so the title is typed before the second save.
        ServiceDefActivity def = open(list, list.addServiceButton, ServiceDefActivity.class);
        type(def, R.id.service_id, title.toLowerCase());
        def.okayButton.performClick();
        assertEquals("اشکال در مقدار عنوان سرویس", toast());
        type(def, R.id.service_title, title);
        def.okayButton.performClick();
        back(list, def);
        // Waits for the new service's button, then opens its options by clicking it.
        waitFor(title + " listed", () -> button(list.itemListLayout, title) != null);
        return open(list, button(list.itemListLayout, title), ServiceOptionsActivity.class);
    }

    @Test
    public void serviceIsAddedEditedAndDeleted() throws Exception {
        ServiceListActivity list = services();
        ServiceOptionsActivity options = newService(list, "Visa");
        // The add button on the options screen opens the definition of the selected service,
        // filled with its saved id.
        ServiceDefActivity edit = open(options, options.addServiceButton, ServiceDefActivity.class);
        waitFor("service data shown", () -> text(edit, R.id.service_id).equals("visa"));
        // The same answer twice before the UI thread runs: each is read whole.
        twice(edit, "get_service_data", "idtable", ServiceListActivity.selectedServiceTag);
        assertEquals("visa", text(edit, R.id.service_id));
        type(edit, R.id.service_title, "Visa 2");
        edit.okayButton.performClick();
        back(options, edit);
        // Leaving the options screen sends the list back to the server, which is where the renamed
        // button shows up.
        options.onBackPressed();
        back(list, options);
        waitFor("renamed", () -> button(list.itemListLayout, "Visa 2") != null);

        ServiceOptionsActivity again = open(list, button(list.itemListLayout, "Visa 2"), ServiceOptionsActivity.class);
        ServiceDefActivity delete = open(again, again.addServiceButton, ServiceDefActivity.class);
        // Deleting from the definition screen also closes the options screen behind it.
        delete.deleteButton.performClick();
        back(again, delete);
        assertTrue("options close with the deleted service", again.isFinishing());
        back(list, again);
        assertNull(button(list.itemListLayout, "Visa 2"));
        // The next service opened and left unchanged keeps its button (no stale delete flag).
        ServiceOptionsActivity left = open(list, button(list.itemListLayout, CARAVAN), ServiceOptionsActivity.class);
        left.onBackPressed();
        back(list, left);
        assertNotNull(button(list.itemListLayout, CARAVAN));
    }

    @Test
    public void filterHidesButtonsWithoutTheTextAndKeepsTheAddButtons() throws Exception {
        ServiceListActivity list = services();
        // The filter must still work after the service list for member "40" has arrived twice.
        twice(list, "get_service_list", "idmember", "40");
        list.filterEditText.setText("کاروان");
        assertNull(button(list.itemListLayout, "خدمات زیارتی"));
        assertNotNull(button(list.itemListLayout, CARAVAN));
        // Typing a filter hides the service buttons without the text but never the add buttons.
        assertEquals(View.VISIBLE, list.addServiceButton.getVisibility());
        list.filterEditText.setText("");
        assertNotNull(button(list.itemListLayout, "خدمات زیارتی"));
        // Each of the three screens, destroyed without back, stops listening.
        destroyedStopListening(ServiceListActivity.class, ServiceDefActivity.class, FieldDefActivity.class);
    }

    @Test
    public void fieldsOfEachTypeAreAddedLoadedAndDeleted() throws Exception {
        ServiceListActivity list = services();
        ServiceOptionsActivity options = newService(list, "Fields");
        FieldDefActivity def = open(options, options.addFieldButton, FieldDefActivity.class);
        // A service's first field gets the row number "1" by default.
        assertEquals("1", text(def, R.id.field_index));
        type(def, R.id.field_title, "Name");
        type(def, R.id.field_id, "name");
        def.okayButton.performClick();
        back(options, def);
        waitFor("first field", () -> button(options.itemListLayout, "Name") != null);

        FieldDefActivity pick = open(options, options.addFieldButton, FieldDefActivity.class);
        // The field type at position 4 shows the folder and list pickers.
        pick.fieldTypeSpinner.setSelection(4);
        waitFor("list pickers shown", () -> pick.folderSpinner.getVisibility() == View.VISIBLE);
        // Folder spinner positions follow ServiceListActivity.serviceIds, so the folder "502" is
        // picked by its index there.
        pick.folderSpinner.setSelection(ServiceListActivity.serviceIds.indexOf("502"));
        waitFor("lists of the folder", () -> pick.listSpinner.getCount() == 1);
        type(pick, R.id.field_title, "City");
        type(pick, R.id.field_id, "city");
        // With one field present, row "3" is rejected and row "1" is accepted, putting the new
        // field ahead of the first.
        type(pick, R.id.field_index, "3");
        pick.okayButton.performClick();
        assertEquals("اشکال در مقدار ردیف فیلد", toast());
        type(pick, R.id.field_index, "1");
        pick.okayButton.performClick();
        back(options, pick);
        // Field buttons start at listStartIndex, so the two fields fill listStartIndex and
        // listStartIndex + 1 with City first.
        waitFor("second field put first", () -> options.itemListLayout.getChildCount() == options.listStartIndex + 2
                && options.itemListLayout.getChildAt(options.listStartIndex) == button(options.itemListLayout, "City"));

        FieldDefActivity edit = open(options, button(options.itemListLayout, "City"), FieldDefActivity.class);
        waitFor("field data", () -> edit.itemList.getVisibility() == View.VISIBLE);
        twice(edit, "get_field_data", "idtable", ServiceOptionsActivity.selectedFieldTag);
        assertEquals("1", text(edit, R.id.field_index));
        assertEquals(4, edit.fieldTypeSpinner.getSelectedItemPosition());
        assertEquals(ServiceListActivity.serviceIds.indexOf("502"), edit.folderSpinner.getSelectedItemPosition());
        // keys follows the list spinner's positions, so the selected list must map to key "21".
        assertEquals("21", edit.keys.get(edit.listSpinner.getSelectedItemPosition()));
        edit.deleteButton.performClick();
        back(options, edit);
        assertNull(button(options.itemListLayout, "City"));
        // fieldCount is static and drops to 1 once the deleted field's button is gone.
        assertEquals(1, ServiceOptionsActivity.fieldCount);
        // A field opened and left after the delete keeps its button (no stale delete flag).
        FieldDefActivity keep = open(options, button(options.itemListLayout, "Name"), FieldDefActivity.class);
        keep.cancelButton.performClick();
        back(options, keep);
        assertNotNull(button(options.itemListLayout, "Name"));
    }

    @Test
    public void aServiceWithAOneDigitIdIsCopiedOnto() throws Exception {
        // The server is started first so that its records can be seeded before the list is
        // fetched.
        AppServer.start();
        // The stored service "12" is copied as a template and saved under the one-digit key "9",
        // in folder "0", with its own title and id.
        Map<String, String> nine = new HashMap<>(AppServer.records.get("svc_service", "12"));
        nine.putAll(Map.of("idfolder", "0", "service_title", "Nine", "service_id", "nine"));
        AppServer.records.put("svc_service", "9", nine);
        ServiceListActivity list = services();
        ServiceOptionsActivity options = open(list, button(list.itemListLayout, "Nine"), ServiceOptionsActivity.class);
        ServiceDefActivity def = open(options, options.addServiceButton, ServiceDefActivity.class);
        waitFor("service data", () -> text(def, R.id.service_id).equals("nine"));
        // A service id of "#" followed by another service's tag copies that service's fields onto
        // the one being edited.
        type(def, R.id.service_id, "#" + button(list.itemListLayout, CARAVAN).getTag());
        def.okayButton.performClick();
        back(options, def);
        // The caravan service's two fields must appear as field records of service "9".
        waitFor("fields copied", () -> AppServer.records.find("svc_field", "idservice", "9").size() == 2);
    }

    @Test
    public void copyServiceCopiesTheFieldsOfTheNamedService() throws Exception {
        ServiceListActivity list = services();
        ServiceOptionsActivity options = newService(list, "Copy");
        ServiceDefActivity def = open(options, options.addServiceButton, ServiceDefActivity.class);
        waitFor("service data", () -> text(def, R.id.service_id).equals("copy"));
        type(def, R.id.service_id, "#" + button(list.itemListLayout, CARAVAN).getTag());
        def.okayButton.performClick();
        back(options, def);
        options.onBackPressed();
        back(list, options);
        ServiceOptionsActivity copied = open(list, button(list.itemListLayout, "Copy"), ServiceOptionsActivity.class);
        // The copied service shows the source service's fields, two in all.
        waitFor("fields copied", () -> button(copied.itemListLayout, "نام زائر") != null);
        assertEquals(2, ServiceOptionsActivity.fieldCount);
    }
}

/*
 * Drives the list-definition screens as a user would, through Robolectric. The home page's
 * list_def() entry opens ListActivity. From there the tests add lists, open their options, create,
 * edit and delete items, copy one list into another, filter the lists and create a folder.
 * lists(), addList and newItem chain together: each opens a screen from a button with open, types
 * into it, and returns with back. Each one then waits on the UI before the caller goes on. The
 * assertions also read statics the activities keep between screens, such as listIds, itemCount,
 * listId, selectedTag and selectedItemTag.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.haj_ziyarat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list definitions from the home page's list_def(): lists, their items, the filter, copies, list folders. */
@RunWith(RobolectricTestRunner.class)
public class ServiceListsTest {
    /**
     * Title of a list that exists before any test adds one; lists() treats its button appearing as
     * the sign that the list of lists has loaded.
     */
    static final String LAYOUT_LIST = "چیدمان صفحه";

    static ListActivity lists() throws Exception {
        // The lists arrive after the activity starts, so the helper waits for them instead of
        // asserting straight away.
        ListActivity list = fromHome(home(), "list_def()", ListActivity.class);
        waitFor("lists shown", () -> button(list.listLayout, LAYOUT_LIST) != null);
        return list;
    }

    /**
     * Uses the lower-cased title as the list id, so two titles differing only in case would be
     * typed with the same id.
     */
    static void addList(ListActivity list, String title) throws Exception {
        ListDefActivity def = open(list, list.btn1, ListDefActivity.class);
        type(def, R.id.list_id, title.toLowerCase());
        type(def, R.id.list_title, title);
        def.btnOkay.performClick();
        // The list shows the new entry only once the definition form has been left and its result
        // handed back, so back comes before the wait.
        back(list, def);
        waitFor(title + " listed", () -> button(list.listLayout, title) != null);
    }

    /**
     * Leaves the item form open without pressing okay, so the caller can press okay or delete, or
     * first retype a field. The title fills both item_title and, lower-cased, item_id; index is a
     * row number given as text.
     */
    static ListItemDefActivity newItem(ListOptionsActivity options, String title, String index) {
        ListItemDefActivity def = open(options, options.newItemButton, ListItemDefActivity.class);
        type(def, R.id.item_title, title);
        type(def, R.id.item_id, title.toLowerCase());
        type(def, R.id.item_index, index);
        return def;
    }

    @Test
    public void itemsAreAddedWithTheirServiceLoadedAndDeleted() throws Exception {
        ListActivity list = lists();
        addList(list, "Sizes");
        ListOptionsActivity options = open(list, button(list.listLayout, "Sizes"), ListOptionsActivity.class);
        ListItemDefActivity small = newItem(options, "Small", "1");
        // For an item of an ordinary list the align spinner is hidden; the layout-list test
        // expects it shown.
        assertEquals(View.GONE, small.findViewById(R.id.align_spinner).getVisibility());
        // Picks the folder by the position of "501" in ListActivity.listIds, so the spinner's
        // entries must be in the same order as that list.
        small.folderSpinner.setSelection(ListActivity.listIds.indexOf("501"));
        // Services for the chosen folder load after the selection, and the wait expects exactly
        // one.
        waitFor("services of the folder", () -> small.serviceSpinner.getCount() == 1);
        small.okayButton.performClick();
        back(options, small);
        waitFor("item listed", () -> button(options.itemList, "Small") != null);
        ListItemDefActivity large = newItem(options, "Large", "3");
        large.okayButton.performClick();
        // With one item in the list, row 3 is refused with a toast and the form stays open, which
        // lets the index be retyped below.
        assertEquals("اشکال در مقدار ردیف مولفه", toast());
        // A new item may take the last row (it goes before the item there).
        type(large, R.id.item_index, "1");
        large.okayButton.performClick();
        back(options, large);
        // Waits on both the static itemCount and the new button, since the count and the list view
        // can update at different times.
        waitFor("both items", () -> ListOptionsActivity.itemCount == 2 && button(options.itemList, "Large") != null);

        ListItemDefActivity edit = open(options, button(options.itemList, "Small"), ListItemDefActivity.class);
        waitFor("item data", () -> edit.itemList.getVisibility() == View.VISIBLE);
        // Small was added at row 1, and Large was then put at row 1 ahead of it, so Small now
        // reports row 2.
        assertEquals("2", text(edit, R.id.item_index));
        assertEquals(ListActivity.listIds.indexOf("501"), edit.folderSpinner.getSelectedItemPosition());
        assertEquals("رزرو هتل", edit.serviceSpinner.getSelectedItem());
        edit.deleteButton.performClick();
        back(options, edit);
        // No wait here: the deleted item's button is expected to be gone as soon as back returns.
        assertNull(button(options.itemList, "Small"));
        // An item opened and left after the delete keeps its button (no stale delete flag).
        ListItemDefActivity keep = open(options, button(options.itemList, "Large"), ListItemDefActivity.class);
        keep.cancelButton.performClick();
        back(options, keep);
        assertNotNull(button(options.itemList, "Large"));
        // A new item's delete sends nothing and keeps the form open.
        ListItemDefActivity fresh = newItem(options, "X", "1");
        fresh.deleteButton.performClick();
        assertFalse(fresh.isFinishing());
    }

    @Test
    public void copyListCopiesItsItemsAndDeleteListRemovesIt() throws Exception {
        ListActivity list = lists();
        addList(list, "Source");
        addList(list, "Target");
        ListOptionsActivity options = open(list, button(list.listLayout, "Source"), ListOptionsActivity.class);
        ListItemDefActivity item = newItem(options, "Copied", "1");
        item.okayButton.performClick();
        back(options, item);
        ListDefActivity def = open(options, options.listDefButton, ListDefActivity.class);
        waitFor("list data", () -> text(def, R.id.list_title).equals("Source"));
        // The id field gets "*" plus the Target list's tag; the test expects saving this to copy
        // Source's items into Target.
        type(def, R.id.list_id, "*" + button(list.listLayout, "Target").getTag());
        def.btnOkay.performClick();
        back(options, def);
        // Back is pressed on the options screen itself, and then back hands the result to the list
        // so it shows the lists again.
        options.onBackPressed();
        back(list, options);

        ListOptionsActivity copied = open(list, button(list.listLayout, "Target"), ListOptionsActivity.class);
        waitFor("items copied", () -> button(copied.itemList, "Copied") != null);
        ListDefActivity delete = open(copied, copied.listDefButton, ListDefActivity.class);
        delete.btnDelete.performClick();
        back(copied, delete);
        // Deleting the list also finishes its options screen.
        assertTrue(copied.isFinishing());
        back(list, copied);
        assertNull(button(list.listLayout, "Target"));
    }

    @Test
    public void itemsOfTheLayoutListHaveLayoutFields() throws Exception {
        ListActivity list = lists();
        ListOptionsActivity options = open(list, button(list.listLayout, LAYOUT_LIST), ListOptionsActivity.class);
        // Requires ListOptionsActivity.listId to be 7 and at least one child past dividerIndex,
        // that is, at least one item under the divider.
        waitFor("items", () -> ListOptionsActivity.listId == 7 && options.itemList.getChildCount() > options.dividerIndex);
        // The same answer twice before the UI thread runs: each is read whole.
        twice(options, "get_item_list", "idlist", ListActivity.selectedItemTag);
        // The first item sits at dividerIndex, just past the divider.
        ListItemDefActivity item = open(options, options.itemList.getChildAt(options.dividerIndex), ListItemDefActivity.class);
        waitFor("item data", () -> item.itemList.getVisibility() == View.VISIBLE);
        // Same doubled answer as above, this time for the item's data.
        twice(item, "get_item_data", "idtable", ListOptionsActivity.selectedTag);
        assertEquals(View.VISIBLE, item.findViewById(R.id.align_spinner).getVisibility());
        // Layout items show the align spinner and width and hide the price; 720 and align position
        // 1 are the values this item was served with.
        assertEquals(View.GONE, item.findViewById(R.id.price).getVisibility());
        assertEquals("720", text(item, R.id.width));
        assertEquals(1, ((Spinner) item.findViewById(R.id.align_spinner)).getSelectedItemPosition());
        destroyedStopListening(ListActivity.class, ListOptionsActivity.class,
                ListItemDefActivity.class, FolderOptionsActivity.class, FolderDefActivity.class);
    }

    @Test
    public void filterAndListFolders() throws Exception {
        ListActivity list = lists();
        // A doubled answer of the list of lists; the filter below must still hide lists whose
        // title doesn't contain the filter text.
        twice(list, "get_list_list", "idmember", "40");
        // The filter is part of the layout list's title, so that list stays, another list goes,
        // and btn1 for adding stays visible.
        list.filter.setText("چیدمان");
        assertNull(button(list.listLayout, "فهرست های سفر"));
        assertTrue(button(list.listLayout, LAYOUT_LIST) != null && list.btn1.getVisibility() == View.VISIBLE);
        // The filter is cleared so the new folder's button can be found afterwards.
        list.filter.setText("");

        // btn2 opens the folder form, while btn1 opens the list form.
        FolderDefActivity folder = open(list, list.btn2, FolderDefActivity.class);
        type(folder, R.id.folder_title, "Packing");
        folder.okayButton.performClick();
        back(list, folder);
        waitFor("folder listed", () -> button(list.listLayout, "Packing") != null);
        FolderOptionsActivity options = open(list, button(list.listLayout, "Packing"), FolderOptionsActivity.class);
        ListDefActivity def = open(options, options.addItemButton, ListDefActivity.class);
        // A list form opened from a folder's options preselects that folder.
        assertEquals("Packing", def.folderSpinner.getSelectedItem());
        type(def, R.id.list_title, "Bags");
        type(def, R.id.list_id, "bags");
        def.btnOkay.performClick();
        back(options, def);
        waitFor("list in the folder", () -> button(options.itemList, "Bags") != null);
    }
}

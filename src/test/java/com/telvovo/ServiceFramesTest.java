/*
 * Tests for the frame definitions reached from the home page's frame_def() command, and for
 * service folders reached from service_def(). Frames live in folders: a folder's options screen
 * lists its frames, and a frame opens as a tree of nodes in a RecyclerView, where a click expands
 * or collapses a row and a long click opens FrameDefActivity for that node. rows and row read the
 * laid-out tree after idling, and they only see the rows that are visible. Changes are checked by
 * returning with back and waiting for the lists, or the node map, that come back from the server.
 */
package com.telvovo;

import static com.telvovo.ServiceScreens.back;
import static com.telvovo.ServiceScreens.button;
import static com.telvovo.ServiceScreens.fromHome;
import static com.telvovo.ServiceScreens.home;
import static com.telvovo.ServiceScreens.idle;
import static com.telvovo.ServiceScreens.open;
import static com.telvovo.ServiceScreens.started;
import static com.telvovo.ServiceScreens.text;
import static com.telvovo.ServiceScreens.toast;
import static com.telvovo.ServiceScreens.twice;
import static com.telvovo.ServiceScreens.type;
import static com.telvovo.ServiceScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haj_ziyarat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.AppHost;

/** The frames from the home page's frame_def(): frame folders, a frame's node tree, its nodes; service folders. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFramesTest {
    static final String FRAME_FOLDER = "قاب های صفحه";
    static final String HOME_FRAME = "قاب صفحه اصلی";

    /**
     * Waits for the folder's button in the frame list, then opens its options screen by clicking
     * it.
     */
    static FolderOptionsActivity frameFolder(FrameListActivity list, String folder) throws Exception {
        waitFor(folder + " shown", () -> button(list.itemList, folder) != null);
        return open(list, button(list.itemList, folder), FolderOptionsActivity.class);
    }

    /** The tree's rows as "label@depth". */
    static List<String> rows(FrameTreeActivity tree) {
        RecyclerView view = tree.findViewById(R.id.files_recycler_view);
        idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.node_label)).getText() + "@" + row.getPaddingLeft() / 50);
        }
        return rows;
    }

    /**
     * Idles first so the index refers to the rows laid out after the last click.
     */
    static View row(FrameTreeActivity tree, int index) {
        idle();
        return ((RecyclerView) tree.findViewById(R.id.files_recycler_view)).getChildAt(index);
    }

    @Test
    public void treeExpandsCollapsesAndEditsNodes() throws Exception {
        FrameListActivity list = fromHome(home(), "frame_def()", FrameListActivity.class);
        FolderOptionsActivity folder = frameFolder(list, FRAME_FOLDER);
        waitFor("frames of the folder", () -> button(folder.itemList, HOME_FRAME) != null);
        FrameTreeActivity tree = open(folder, button(folder.itemList, HOME_FRAME), FrameTreeActivity.class);
        waitFor("frame data", () -> text(tree, R.id.frame_title).equals(HOME_FRAME));
        assertEquals(FRAME_FOLDER, tree.folderSpinner.getSelectedItem());
        // A frame opens with only its root row shown, collapsed.
        assertEquals(List.of("1.Box@0"), rows(tree));

        // Clicking the root expands its two children at depth 1, and clicking the second child
        // adds its own child at depth 2.
        row(tree, 0).performClick();
        assertEquals(List.of("1.Box@0", "1.Text@1", "2.Box@1"), rows(tree));
        row(tree, 2).performClick();
        assertEquals(List.of("1.Box@0", "1.Text@1", "2.Box@1", "1.Button@2"), rows(tree));
        row(tree, 0).performClick();
        assertEquals(List.of("1.Box@0"), rows(tree));
        row(tree, 0).performClick();
        assertEquals("an expanded child shows its own children again", 4, rows(tree).size());

        // A long click opens the node's definition, here the second box with a width of 600.
        row(tree, 2).performLongClick();
        FrameDefActivity node = started(tree, FrameDefActivity.class);
        assertEquals("600", text(node, R.id.width));
        // An empty width is rejected with a toast and the node screen stays open.
        type(node, R.id.width, "");
        node.okayButton.performClick();
        assertEquals("اشکال در مقدار پهنای مولفه", toast());
        assertFalse(node.isFinishing());
        type(node, R.id.width, "610");
        // A sub-node count of 3 for a node with one child gives it two new boxes after the button
        // it already has.
        type(node, R.id.subnode_cnt, "3");
        node.okayButton.performClick();
        back(tree, node);
        // After the save the tree is loaded again, collapsed to the root.
        waitFor("tree loaded again", () -> rows(tree).size() == 1);
        row(tree, 0).performClick();
        row(tree, 2).performClick();
        assertEquals(List.of("1.Box@0", "1.Text@1", "2.Box@1", "1.Button@2", "2.Box@2", "3.Box@2"), rows(tree));
    }

    @Test
    public void newFolderAndNewFrameWithItsFirstNodes() throws Exception {
        FrameListActivity list = fromHome(home(), "frame_def()", FrameListActivity.class);
        waitFor("folders", () -> button(list.itemList, FRAME_FOLDER) != null);
        FolderDefActivity def = open(list, list.btnNewFolder, FolderDefActivity.class);
        // A new folder starts with an empty title.
        assertEquals("", text(def, R.id.folder_title));
        type(def, R.id.folder_title, "Forms");
        def.okayButton.performClick();
        back(list, def);
        FolderOptionsActivity folder = frameFolder(list, "Forms");
        FrameTreeActivity tree = open(folder, folder.addItemButton, FrameTreeActivity.class);
        // A long click on the root of a frame that has not been saved does not open a node screen,
        // and only a toast is shown.
        row(tree, 0).performLongClick();
        assertTrue("a new frame is saved before its nodes", toast().startsWith("قبل"));
        type(tree, R.id.frame_title, "Login");
        tree.btnOkay.performClick();
        // The frame is only saved once a folder is picked; the index of the selected folder tag in
        // FrameListActivity.folderIds gives its spinner position.
        assertEquals("اشکال در مقدار پوشه", toast());
        tree.folderSpinner.setSelection(FrameListActivity.folderIds.indexOf(ListActivity.selectedFolderTag));
        tree.btnOkay.performClick();
        back(folder, tree);
        waitFor("new frame listed", () -> button(folder.itemList, "Login") != null);

        FrameTreeActivity saved = open(folder, button(folder.itemList, "Login"), FrameTreeActivity.class);
        waitFor("frame data", () -> text(saved, R.id.frame_title).equals("Login"));
        // A saved frame with no nodes still shows a placeholder root row.
        assertEquals(List.of("1.Box@0"), rows(saved));
        row(saved, 0).performLongClick();
        FrameDefActivity root = started(saved, FrameDefActivity.class);
        type(root, R.id.subnode_cnt, "2");
        root.okayButton.performClick();
        back(saved, root);
        // Saving the root with two sub-nodes stores three nodes: the root and its two children.
        waitFor("root stored", () -> saved.nodesById.size() == 3);
        row(saved, 0).performClick();
        assertEquals(List.of("1.Box@0", "1.Box@1", "2.Box@1"), rows(saved));

        // A node, then the frame, deleted.
        row(saved, 2).performLongClick();
        FrameDefActivity second = started(saved, FrameDefActivity.class);
        second.deleteButton.performClick();
        back(saved, second);
        // Deleting the second child leaves two nodes.
        waitFor("node deleted", () -> saved.nodesById.size() == 2);
        // The root with its subtree: the tree shows the placeholder root alone, as a new frame does.
        row(saved, 0).performLongClick();
        FrameDefActivity rootAgain = started(saved, FrameDefActivity.class);
        rootAgain.deleteButton.performClick();
        back(saved, rootAgain);
        waitFor("root deleted", () -> saved.nodesById.isEmpty());
        row(saved, 0).performClick();
        assertEquals(List.of("1.Box@0"), rows(saved));
        // Deleting the frame removes it from the folder's list.
        saved.btnDelete.performClick();
        back(folder, saved);
        waitFor("frame deleted", () -> button(folder.itemList, "Login") == null);
    }

    @Test
    public void serviceFolderIsFilledEditedAndDeleted() throws Exception {
        ServiceListActivity list = fromHome(home(), "service_def()", ServiceListActivity.class);
        waitFor("services", () -> list.itemListLayout.getChildCount() > list.listStartIndex);
        FolderDefActivity def = open(list, list.addFolderButton, FolderDefActivity.class);
        // A folder without a title is rejected with a toast.
        def.okayButton.performClick();
        assertEquals("اشکال در مقدار عنوان پوشه", toast());
        type(def, R.id.folder_title, "Tours");
        def.okayButton.performClick();
        back(list, def);
        waitFor("folder listed", () -> button(list.itemListLayout, "Tours") != null);

        FolderOptionsActivity folder = open(list, button(list.itemListLayout, "Tours"), FolderOptionsActivity.class);
        ServiceDefActivity service = open(folder, folder.addItemButton, ServiceDefActivity.class);
        // A service added inside a folder starts with that folder picked.
        assertEquals("Tours", service.folderSpinner.getSelectedItem());
        type(service, R.id.service_title, "Karbala");
        type(service, R.id.service_id, "karbala");
        service.okayButton.performClick();
        back(folder, service);
        waitFor("service in the folder", () -> button(folder.itemList, "Karbala") != null);
        // The same answer twice before the UI thread runs: each is read whole.
        twice(folder, "get_service_list", "idmember", "40", "idfolder", ListActivity.selectedFolderTag);
        // A service kept in a folder is not shown on the top-level service list.
        assertNull(button(list.itemListLayout, "Karbala"));
        ServiceOptionsActivity options = open(folder, button(folder.itemList, "Karbala"), ServiceOptionsActivity.class);
        ServiceDefActivity delete = open(options, options.addServiceButton, ServiceDefActivity.class);
        delete.deleteButton.performClick();
        back(options, delete);
        back(folder, options);
        assertNull(button(folder.itemList, "Karbala"));

        // The folder button on the folder's options screen opens that folder's definition for
        // editing.
        FolderDefActivity edit = open(folder, folder.newFolderButton, FolderDefActivity.class);
        waitFor("folder data", () -> text(edit, R.id.folder_title).equals("Tours"));
        twice(edit, "get_folder_data", "idtable", ListActivity.selectedFolderTag);
        assertEquals("Tours", text(edit, R.id.folder_title));
        edit.deleteButton.performClick();
        // Deleting the folder stops the screen listening even before it is left.
        assertFalse(AppHost.listening(edit));
        back(folder, edit);
        // The folder's own options screen closes together with the deleted folder.
        assertTrue("the deleted folder's screen closes", folder.isFinishing());
        back(list, folder);
        waitFor("folder gone", () -> button(list.itemListLayout, "Tours") == null);
    }
}

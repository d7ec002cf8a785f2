/*
 * Drives the text, media, upload and gallery screens reached from the home page. Their replies and
 * files are fetched over HTTP from HOST. Each test launches through AppHost, taps a button found
 * by its onClick tag, builds the started screen with follow, and uses until to run the main looper
 * while background downloads finish. Uploads read from PickedFiles, a content provider that serves
 * files from a temp folder. UploadToServer's static fields carry the file name, URI and mode
 * between the page and the upload screen. Gallery tiles are reached by tab, row and column through
 * tilePart.
 */
package com.telvovo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.ui.DrawerActivity;

import server.AppHost;
import server.AppServer;

/** Text pages, media, upload and the media gallery, each reached from the home page. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * The base of every media, upload and gallery URL the screens build. Tests compare URIs
     * against it and fetch files back from it.
     */
    static final String HOST = "http://127.0.0.1:25002";

    @Before
    public void freshProcess() {
        AppHost.newProcess();
    }

    /** Runs the UI thread until done holds (at most ten seconds). */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // Each pass sleeps 100 ms and then runs work posted to the UI thread, so that replies from
        // background threads get applied.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The activity the caller started last, created as the app creates it. */
    public static <T extends Activity> T follow(Activity caller, Class<T> type) {
        // Takes only the next started intent and asserts that it names type, so the test fails at
        // once if another screen was started instead.
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** A page button as the page's layout block gives it, with its onClick command. */
    static Button pageButton(DrawerActivity page, String onClick) {
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        block.write(1);
        // Each field is written as a one-byte length followed by its bytes. The length written is
        // the char count, so fields must be ASCII and under 256 characters.
        for (String s : new String[] {"i8", "4", "0", "2", "600", "100", "#FFFFFF", "16", "", "0", onClick, "0"}) {
            block.write(s.length());
            block.write(s.getBytes(), 0, s.length());
        }
        // Built into a fresh, detached layout, so the page's contentLayout is left untouched and
        // the button is child 0.
        LinearLayout into = new LinearLayout(page);
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.widthPixels = 720;
        metrics.heightPixels = 1280;
        page.buildLayout(into, metrics, block.toByteArray(), 0);
        return (Button) into.getChildAt(0);
    }

    /** The media page s800, opened from its home page button. */
    static ServicePageActivity mediaPage() throws Exception {
        DrawerActivity page = AppHost.launch("7");
        ((Button) page.contentLayout.findViewWithTag("S800")).performClick();
        // The tag S800 matches the home page button that opens the media page.
        ServicePageActivity media = follow(page, ServicePageActivity.class);
        // The view tagged text:1 appears only once the page's layout has arrived and been built.
        until(() -> media.getWindow().getDecorView().findViewWithTag("text:1") != null);
        return media;
    }

    static <T extends Activity> T tap(ServicePageActivity media, String onClick, Class<T> type) {
        // The whole window is searched, because the page's buttons are tagged with their onClick
        // command.
        media.getWindow().getDecorView().findViewWithTag(onClick).performClick();
        return follow(media, type);
    }

    static TextActivity openText(String fileId) throws Exception {
        TextActivity text = tap(mediaPage(), "text:" + fileId, TextActivity.class);
        // The text loads in the background, and the first row shows that rendering has begun.
        until(() -> text.itemList.getChildCount() > 0);
        return text;
    }

    static TextView textAt(TextActivity text, int i) {
        return (TextView) text.itemList.getChildAt(i);
    }

    @Test
    public void textPageJoinsItsPacketsAndShowsHeadingImageSpanAndVideo() throws Exception {
        TextActivity text = openText("1");
        // Five rows: a centred heading, an image, a paragraph in black, a span in magenta, and the
        // text that follows.
        assertEquals(5, text.itemList.getChildCount());
        assertEquals("\u0631\u0627\u0647\u0646\u0645\u0627\u06cc \u0632\u06cc\u0627\u0631\u062a", textAt(text, 0).getText().toString());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, textAt(text, 0).getGravity());
        assertTrue(text.itemList.getChildAt(1) instanceof ImageView);
        // The paragraph spans both 2048-byte packets: its last sentence came in the second one.
        assertTrue(textAt(text, 2).getText().toString().endsWith("\u0628\u0627\u0632\u06af\u0631\u062f\u06cc\u062f."));
        assertEquals(Color.BLACK, textAt(text, 2).getCurrentTextColor());
        assertEquals(Color.MAGENTA, textAt(text, 3).getCurrentTextColor());
        assertEquals(View.VISIBLE, text.videoView.getVisibility());
        // The video named in the text plays from HOST/video/7.mp4.
        assertEquals(HOST + "/video/7.mp4", shadowOf(text.videoView).getVideoURIString());
        assertTrue(textAt(text, 4).getText().toString().startsWith("\u0633\u0641\u0631"));
    }

    @Test
    public void textMarkupSetsGravityColoursAndLineBreaks() throws Exception {
        TextActivity text = openText("2");
        assertEquals(3, text.itemList.getChildCount());
        // "}" drops the line break after it, "{" keeps it; <G:L/> holds for the text it precedes.
        assertEquals("\u062d\u0631\u06a9\u062a \u06a9\u0627\u0631\u0648\u0627\u0646 \u0633\u0627\u0639\u062a \u0647\u0634\u062a \u0635\u0628\u062d\n\u0627\u0632 \u0641\u0631\u0648\u062f\u06af\u0627\u0647 \u0627\u0645\u0627\u0645",
                textAt(text, 0).getText().toString());
        assertEquals(Gravity.TOP | Gravity.LEFT, textAt(text, 0).getGravity());
        assertEquals(Color.GREEN, textAt(text, 1).getCurrentTextColor());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, textAt(text, 1).getGravity());
        assertEquals(Color.RED, textAt(text, 2).getCurrentTextColor());
        assertEquals(Gravity.TOP | Gravity.RIGHT, textAt(text, 2).getGravity());
        // Cancel closes the text screen straight away.
        text.cancelButton.performClick();
        assertTrue(text.isFinishing());
    }

    @Test
    public void onlineMediaPlaysTheServedVideoAndVoice() throws Exception {
        ServicePageActivity media = mediaPage();
        Online_Activity video = tap(media, "video:7", Online_Activity.class);
        String uri = shadowOf(video.videoView).getVideoURIString();
        assertEquals(HOST + "/video/7.mp4", uri);
        // The URI is fetched directly, and its bytes must equal the file the server serves, so the
        // player points at real content.
        try (InputStream in = new URL(uri).openStream()) {
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/www/video/7.mp4")), in.readAllBytes());
        }
        // The wait dialog stays up until the player reports prepared. It then closes and playback
        // starts.
        assertTrue(video.progressDialog.isShowing());
        shadowOf(video.videoView).getOnPreparedListener().onPrepared(null);
        assertFalse(video.progressDialog.isShowing());
        assertTrue(video.videoView.isPlaying());

        // voice:8 opens the same screen with an mp3 URI.
        Online_Activity voice = tap(media, "voice:8", Online_Activity.class);
        assertEquals(HOST + "/voice/8.mp3", shadowOf(voice.videoView).getVideoURIString());
        // A stream that fails to load takes the waiting dialog down.
        assertTrue(voice.progressDialog.isShowing());
        shadowOf(voice.videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(voice.progressDialog.isShowing());
    }

    /** Picked files, served as content://i8.files/<name> from a folder. */
    public static class PickedFiles extends ContentProvider {
        /**
         * Set by picked before the provider is registered. Each URI's last path segment names a
         * file in this folder.
         */
        static File folder;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Answers every query with one row, giving the file's name and its byte size under
            // OpenableColumns. A missing file reports size 0, because File.length returns 0 for
            // it.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {uri.getLastPathSegment(), new File(folder, uri.getLastPathSegment()).length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens read-only and throws FileNotFoundException when the name has no file.
            return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider only serves reads: insert returns null, and delete and update report
            // zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static Uri picked(String name, int size) throws Exception {
        // A new temp folder on each call, so files from earlier picks are not seen.
        PickedFiles.folder = Files.createTempDirectory("i8").toFile();
        Robolectric.setupContentProvider(PickedFiles.class, "i8.files");
        Uri uri = Uri.parse("content://i8.files/" + name);
        // A size of -1 writes no file, so reading the URI fails. A size of 0 writes an empty file.
        if (size >= 0) {
            File file = new File(PickedFiles.folder, name);
            byte[] data = new byte[size];
            Arrays.fill(data, (byte) 'x');
            Files.write(file.toPath(), data);
            // Read through a plain stream: closing a ParcelFileDescriptor needs java.io opened to Robolectric.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    // Opened afresh on each request, so the app can read the picked file more than
                    // once.
                    return new java.io.FileInputStream(file);
                } catch (FileNotFoundException e) {
                    return null;
                }
            });
        }
        return uri;
    }

    static UploadToServer upload(Uri file) throws Exception {
        AppServer.start();
        // Sets the statics a page would set, starting with uploadMode 0, before the screen reads
        // them in setup.
        UploadToServer.uploadMode = 0;
        UploadToServer.selectedUri = file;
        UploadToServer.uploadFileName = "b100_m-1_s0_f5_r0_" + file.getLastPathSegment();
        UploadToServer.displayFileName = file.getLastPathSegment();
        UploadToServer screen = Robolectric.buildActivity(UploadToServer.class).setup().get();
        screen.uploadButton.performClick();
        // Waits for the upload thread to end, then idles so that the UI updates it posted are
        // applied.
        until(() -> !screen.uploadThread.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void pickedFileIsUploadedAndServedAtItsLink() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri file = picked("photo.png", 5000);
        DrawerActivity page = AppHost.launch("7");
        Button field = pageButton(page, "get_image(5)");
        // The hint "0" is the value the get_image field holds before anything has been uploaded.
        field.setHint("0");
        field.performClick();
        // With storage permission granted, get_image opens a chooser for result.
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's result carries the picked URI, and the page hands it to a new
        // UploadToServer screen.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        UploadToServer screen = follow(page, UploadToServer.class);
        assertTrue(screen.messageText.getText().toString().endsWith("photo.png"));
        screen.uploadButton.performClick();
        // status becomes 1 when the upload ends. A successful upload also sets uploadMode to 1 and
        // renames the file.
        until(() -> screen.status == 1);
        assertEquals("\u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u0641\u0627\u06cc\u0644 \u0627\u0646\u062c\u0627\u0645 \u0634\u062f", screen.messageText.getText().toString());
        assertEquals(1, UploadToServer.uploadMode);
        String name = UploadToServer.uploadFileName;
        // The new name carries _m7_ from the page launched with "7" and _f5_ from get_image(5).
        assertTrue(name, name.matches("b.*_m7_s0_f5_r0_photo\\.png"));
        // The uploaded file is fetched back from the media folder and must match the picked bytes.
        try (InputStream in = new URL(HOST + "/media/uploades/" + name).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(PickedFiles.folder, "photo.png").toPath()), in.readAllBytes());
        }
        // A second press after a successful upload closes the screen.
        screen.uploadButton.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void uploadRefusesLargeEmptyAndMissingFiles() throws Exception {
        // A file one byte over MAX_SIZE is refused with a message that mentions 3.
        UploadToServer large = upload(picked("large.mp4", UploadToServer.MAX_SIZE + 1));
        assertTrue(large.messageText.getText().toString().contains("3"));
        // status 1 marks the attempt as finished even when the file is refused.
        assertEquals(1, large.status);
        // Refused files are not marked uploaded, so the page links nothing.
        assertEquals(0, UploadToServer.uploadMode);
        // The server holds no upload under the attempted name.
        assertFalse(AppServer.uploads.containsKey(UploadToServer.uploadFileName));

        // An empty file is refused, and its message carries 400.
        UploadToServer empty = upload(picked("empty.txt", 0));
        assertTrue(empty.messageText.getText().toString().contains("400"));
        assertEquals(1, empty.status);
        assertEquals(0, UploadToServer.uploadMode);

        // With no file behind the URI the read fails. The screen shows a fixed toast, and status
        // stays 0.
        UploadToServer missing = upload(picked("gone.png", -1));
        assertEquals("Got Exception : see logcat ", ShadowToast.getTextOfLatestToast());
        assertEquals(0, missing.status);
        assertEquals(0, UploadToServer.uploadMode);
    }

    static AminstaActivity openGallery() throws Exception {
        DrawerActivity page = AppHost.launch("7");
        ((Button) page.contentLayout.findViewWithTag("media_service()")).performClick();
        AminstaActivity gallery = follow(page, AminstaActivity.class);
        // The first tab's list fills in the background.
        until(() -> gallery.categoryLists[0].getChildCount() > 0);
        return gallery;
    }

    /** The item's tile in a row of two: its thumbnail button, its play overlay (or null), its title. */
    static View tilePart(AminstaActivity gallery, int list, int item, int part) {
        // Items sit two to a row, so item 3 is in row 3/2 = 1, column 3%2 = 1. Part 0 is the
        // thumbnail, part 1 the overlay and part 2 the title.
        LinearLayout row = (LinearLayout) gallery.categoryLists[list].getChildAt(item / 2);
        LinearLayout tile = (LinearLayout) row.getChildAt(item % 2);
        return tile.getChildAt(part);
    }

    @Test
    public void galleryListsTilesOpensDocumentsOutsideAndLoadsTabs() throws Exception {
        AminstaActivity gallery = openGallery();
        // Two rows in the first tab, and item 3 below shows that the second row is full.
        assertEquals(2, gallery.categoryLists[0].getChildCount());
        assertEquals("\u0645\u0633\u062c\u062f \u0627\u0644\u062d\u0631\u0627\u0645", ((Button) tilePart(gallery, 0, 0, 2)).getText().toString());
        // An image tile has no play overlay; the document's overlay opens it in a viewer outside.
        assertEquals(3, ((LinearLayout) ((LinearLayout) gallery.categoryLists[0].getChildAt(0)).getChildAt(0)).getChildCount());
        // Item 3 is a document. Its overlay starts an ACTION_VIEW intent for the PDF on HOST
        // rather than a screen of the app.
        tilePart(gallery, 0, 3, 1).performClick();
        Intent document = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, document.getAction());
        assertEquals(HOST + "/gallery/doc/4.pdf", document.getDataString());

        // A tab loads on its first press. Showing it hides the other tabs' scroll views and marks
        // it as loaded.
        gallery.categoryButtons[2].performClick();
        until(() -> gallery.categoryLists[2].getChildCount() == 1);
        assertEquals(View.VISIBLE, gallery.scrollViews[2].getVisibility());
        assertEquals(View.GONE, gallery.scrollViews[0].getVisibility());
        assertTrue(gallery.categoryLoaded[2]);
        // A new instance, as after a rotation, fetches the tab into its own list.
        AminstaActivity rotated = Robolectric.buildActivity(AminstaActivity.class).setup().get();
        // The new instance's own list for tab 2 fills from its own request.
        rotated.categoryButtons[2].performClick();
        until(() -> rotated.categoryLists[2].getChildCount() == 1);
        // Leaving the gallery clears the loaded flag for the tab.
        gallery.backButton.performClick();
        assertFalse(gallery.categoryLoaded[2]);
    }

    @Test
    public void viewerShowsDetailAndKeepsLikeAndSave() throws Exception {
        AminstaActivity gallery = openGallery();
        // Item 1's overlay opens the viewer on that item's video.
        tilePart(gallery, 0, 1, 1).performClick();
        AminstaViewActivity viewer = follow(gallery, AminstaViewActivity.class);
        assertEquals(HOST + "/gallery/video/2.mp4", shadowOf(viewer.videoView).getVideoURIString());
        // A stream that fails to load closes the wait dialog.
        assertTrue(viewer.progressDialog.isShowing());
        // An error from the stream closes the wait dialog, just as prepared would.
        shadowOf(viewer.videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(viewer.progressDialog.isShowing());
        // The details arrive after the stream starts: a title, two likes, and not yet liked.
        until(() -> viewer.titleText.getText().toString().equals("\u0637\u0648\u0627\u0641"));
        assertEquals("2", viewer.likeCountText.getText().toString());
        assertFalse(viewer.isLiked);

        // The server keeps likes and saves. A new viewer of the same content starts liked and
        // saved, and pressing both again undoes them, so the likes go back from 3 to 2.
        viewer.likeButton.performClick();
        viewer.saveButton.performClick();
        until(() -> viewer.likeCountText.getText().toString().equals("3"));
        AminstaViewActivity again = Robolectric.buildActivity(AminstaViewActivity.class).setup().get();
        until(() -> again.isLiked && again.isSaved);
        again.likeButton.performClick();
        again.saveButton.performClick();
        until(() -> again.likeCountText.getText().toString().equals("2"));

        // A content the server does not have: its message is shown.
        AminstaViewActivity.contentId = "99";
        Robolectric.buildActivity(AminstaViewActivity.class).setup();
        until(() -> "\u0627\u06cc\u0646 \u0645\u062d\u062a\u0648\u0627 \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f".equals(ShadowToast.getTextOfLatestToast()));
    }
}

/*
 * Requests one text document from the server over the shared ServerHelper connection and renders
 * it as a column of views in itemList. onCreate registers this activity as a packet listener and
 * sends a request carrying the member id and the static fileId, which is read there and so has to
 * be set before the screen starts. onDataReceived appends each reply chunk to buffer until a
 * packet shorter than 2048 bytes arrives. It then decodes the whole text and, on the UI thread,
 * parses its inline markers into styled TextViews, ImageViews filled by ImageLoadTask, and a video
 * in videoView. The back and cancel paths remove the listener before finishing.
 */
package com.telvovo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;

import compat.TextJustifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import network.Packet;
import network.PacketListener;

import app.ui.ServerHelper;

public class TextActivity extends BaseActivity implements PacketListener, View.OnClickListener {

    /**
     * Serves as the write offset into ServerHelper.buffer while the request is built, and later as
     * the read offset into each reply packet.
     */
    public int cursor;
    public ImageButton backButton = null;
    public Button cancelButton = null;
    public static String fileId = "";
    /**
     * Accumulates the text payload of every reply chunk; it starts at 16384 bytes and grows in
     * onDataReceived, while bufferLength counts the bytes filled so far.
     */
    public byte[] buffer = new byte[128 * 128];
    public int bufferLength = 0;
    /**
     * Next insertion index in itemList; every text and image view is added at itemCount++ so the
     * views appear in parse order.
     */
    public int itemCount = 0;

    public LinearLayout itemList = null;

    public VideoView videoView = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        backButton = (ImageButton)findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        cancelButton = (Button)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        itemList = (LinearLayout)findViewById(R.id.item_list);

        videoView = (VideoView) findViewById(R.id.videoView);

        // Passes the cancel button, a path under the host string, a file name built from
        // ServicePageActivity.businessId and R.drawable.btn_medium to app.ui.ImageLoadTask.
        new app.ui.ImageLoadTask(this, cancelButton, getString(R.string.host) + "/drawable/", "btn_medium_" + ServicePageActivity.businessId + ".png", R.drawable.btn_medium);
        cancelButton.setTextColor(ServicePageActivity.pageButtonTextColor);

        // Request fields are written from offset 2 on; each writeString returns the offset after
        // the string it wrote, so cursor ends at the request's length, which is passed to send
        // with the buffer.
        cursor = 2;
        cursor = ServerHelper.writeString(cursor, "service");
        cursor = ServerHelper.writeString(cursor, "text_view");
        cursor = ServerHelper.writeString(cursor, "idmember");
        cursor = ServerHelper.writeString(cursor, MainActivity.memberId);
        cursor = ServerHelper.writeString(cursor, fileId);

        // Listen first, then send the byte array
        ServerHelper.connection.addListener(this);
        ServerHelper.connection.send(cursor, ServerHelper.buffer);
        MainActivity.scaleLayoutTree(this, null);
    }

    @Override
    public final void onDataReceived(final Packet packet, final int length) {
        byte[] packetBytes;
        // The packet's bytes are copied out first, so the parse below works on its own array of
        // exactly length bytes.
        packetBytes = new byte[length];
        System.arraycopy(packet.data, 0, packetBytes, 0, length);
        cursor = 0;

        // Every reply starts with an id string; offsetAfter moves cursor past it, so the text
        // payload begins at cursor.
        String oId = ServerHelper.readString(0, packetBytes);
        cursor = BufferSteps.offsetAfter(oId, 1, cursor);

        if (!oId.equals("text_view"))
            return;

        // A packet too short to hold anything past its id leaves nothing to append and is dropped.
        if (cursor > length)
            return;

        int chunkLength = length - cursor;
        // Grows the buffer only when the chunk won't fit in the free tail. The sum is taken in
        // long so it cannot wrap, and past Integer.MAX_VALUE - 8 the chunk is dropped. Otherwise
        // the new size is the larger of the exact need and double the old size, capped: with 16384
        // bytes, 15000 used and a 2000-byte chunk, the need is 17000 and the buffer becomes 32768.
        if (chunkLength > buffer.length - bufferLength) {
            long required = (long) bufferLength + chunkLength;
            if (required > Integer.MAX_VALUE - 8)
                return;
            int newSize = (int) Math.max(required, Math.min((long) buffer.length * 2, Integer.MAX_VALUE - 8));
            buffer = Arrays.copyOf(buffer, newSize);
        }

        // Only the payload after the id is kept, so the joined buffer holds the text alone.
        System.arraycopy(packetBytes, cursor, buffer, bufferLength, chunkLength);
        bufferLength += chunkLength;

        // A full 2048-byte packet means more text follows
        if (length == 2048)
            return;

        // Decodes all bufferLength bytes gathered from every chunk in one call.
        final String text = ServerHelper.decodeText(bufferLength, buffer);

        // These metrics are passed to scaleLayoutParams for every view built below; the height is
        // cut by ceil(density * 25), e.g. 50 px at density 2.0.
        DisplayMetrics displayMetrics = BufferSteps.metricsOf(getWindowManager().getDefaultDisplay());
        int bottomMargin = (int)Math.ceil(displayMetrics.density * 25.0F);
        displayMetrics.heightPixels -= bottomMargin;

        // Views are built on the UI thread through runOnUiThread, with text and displayMetrics
        // captured by the runnable.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                getApplicationContext();

                // tempString holds plain text not yet placed in a view, and tempTag collects a
                // tag's characters from '<' to '>'. textColor, textSize and gravity style the next
                // flushed view and go back to black, 18 sp and top-right after each flush.
                String tempString = "";
                String tempTag = "";
                String tag = "";
                boolean makeTextView = false;

                int textLength = text.length();
                int textColor = Color.BLACK;
                int textSize = 18;
                int gravity = (Gravity.TOP | Gravity.RIGHT);

                // tagOpen is 1 while inside a tag, and markOpen is 1 between an opening and a
                // closing marker letter; both flip with 1 - x, so each marker character
                // alternately opens and closes.
                int tagOpen = 0;
                int markOpen = 0;

                // Last '{' or '}' seen; reset at the end of a line
                char braceCh = '0';
                char ch;

                // <...> tags set gravity or add images, J/A/R toggle coloured text, L toggles a video link
                for(int i = 0; i < textLength; i++) {
                    // Reset for each character; when it is true after the switch, tempString is
                    // flushed into a new TextView.
                    makeTextView = false;

                    ch = text.charAt(i);

                    switch(ch) {
                        // Outside tags the capital letters J, A, R and L are markers and never
                        // appear as text. markOpen is shared by all four, so the closing letter
                        // alone picks the style: J...R renders red.
                        case 'J':
                            if(tagOpen > 0) {
                                tempTag += String.valueOf(ch);
                                break;
                            }

                            // Opening a mark flushes the text gathered before it in the current
                            // style; closing sets magenta at 20 sp and flushes the marked text.
                            markOpen = 1 - markOpen;

                            if(markOpen != 0) {
                                if(tempString.length() > 0)
                                    makeTextView = true;
                            }
                            else {
                                textColor = Color.MAGENTA;
                                textSize = 20;
                                makeTextView = true;
                            }
                            break;
                        // Same as J, but a closing A gives green.
                        case 'A':
                            if(tagOpen > 0) {
                                tempTag += String.valueOf(ch);
                                break;
                            }

                            markOpen = 1 - markOpen;

                            if(markOpen != 0) {
                                if(tempString.length() > 0)
                                    makeTextView = true;
                            }
                            else {
                                textColor = Color.GREEN;
                                textSize = 20;
                                makeTextView = true;
                            }
                            break;
                        // Same as J, but a closing R gives red.
                        case 'R':
                            if(tagOpen > 0) {
                                tempTag += String.valueOf(ch);
                                break;
                            }

                            markOpen = 1 - markOpen;

                            if(markOpen != 0) {
                                if(tempString.length() > 0)
                                    makeTextView = true;
                            }
                            else {
                                textColor = Color.RED;
                                textSize = 20;
                                makeTextView = true;
                            }
                            break;
                        // Text between two L markers is a video address rather than display text.
                        // On closing, a non-empty tempString is parsed as a URI for videoView,
                        // which is shown and starts once prepared; the text is discarded and no
                        // TextView is made. An empty span only flips markOpen.
                        case 'L':
                            if(tagOpen > 0) {
                                tempTag += String.valueOf(ch);
                                break;
                            }

                            markOpen = 1 - markOpen;

                            if(markOpen == 0) {
                                if(tempString.length() > 0) {
                                    // A failure while setting up the controller or the URI is only
                                    // printed, and the view is still made visible below.
                                    try {
                                        //Creating MediaController
                                        MediaController mediaController = new MediaController(TextActivity.this);
                                        mediaController.setAnchorView(videoView);
                                        //specify the location of media file
                                        Uri video=Uri.parse(tempString);

                                        //Setting MediaController and URI
                                        videoView.setVideoURI(video);
                                        videoView.setMediaController(mediaController);
                                        videoView.setZOrderOnTop(true);
                                    }
                                    catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                    videoView.setVisibility(View.VISIBLE);
                                    videoView.requestFocus();
                                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                                    {
                                        @Override
                                        public final void onPrepared(MediaPlayer mediaPlayer)
                                        {
                                            videoView.start();
                                        }
                                    });
                                    // Clearing tempString keeps the address out of any later text
                                    // view.
                                    makeTextView = false;
                                    tempString = "";
                                }
                            }
                            else {
                                // On opening, text gathered before the marker is flushed first.
                                if(tempString.length() > 0)
                                    makeTextView = true;
                            }
                            break;
                        // '<' and '>' each flip tagOpen and are both appended to tempTag, so a tag
                        // is complete when a flip closes it, normally at '>'. Opening a tag
                        // flushes pending text first, so a gravity tag styles only what follows it
                        // until the next flush.
                        case '<':
                            tagOpen = 1 - tagOpen;

                            tempTag += String.valueOf(ch);

                            if(tagOpen > 0) {
                                if(tempString.length() > 0)
                                    makeTextView = true;
                                break;
                            }

                            // Recognised tags are <G:L/>, <G:C/> and <G:R/>, which set gravity,
                            // and any tag starting with <I, which adds an image; other tags are
                            // ignored.
                            tag = tempTag;
                            tempTag = "";

                            if(tag.equals("<G:L/>")) {
                                gravity = (Gravity.TOP | Gravity.LEFT);
                            }
                            else if(tag.equals("<G:C/>")) {
                                gravity = (Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            }
                            else if(tag.equals("<G:R/>")) {
                                gravity = (Gravity.TOP | Gravity.RIGHT);
                            }
                            else if(tag.indexOf("<I") == 0) {
                                // Image tags have the form <Iwidth;height;name/>: both markers are
                                // stripped and the rest is split on the first two ';'. For
                                // <I300;200;pic.png/> this gives width 300, height 200 and image
                                // pic.png.
                                tag = tag.replace("<I", "");
                                tag = tag.replace("/>", "");
                                int pos = tag.indexOf(';');
                                String sWidth = tag.substring(0, pos);
                                tag = tag.substring(pos + 1);
                                pos = tag.indexOf(';');
                                String sHeight = tag.substring(0, pos);
                                tag = tag.substring(pos + 1);
                                String sImage = tag;
                                // A number that won't parse leaves its value at 0, and a zero or
                                // negative size skips the image.
                                int nWidth = 0;
                                int nHeight = 0;
                                try {
                                    nWidth = Integer.parseInt(sWidth);
                                    nHeight = Integer.parseInt(sHeight);
                                } catch(NumberFormatException e) {
                                }
                                if(nWidth > 0 && nHeight > 0) {
                                    ImageView itemImage = new ImageView(TextActivity.this);
                                    // The size is in layout units and is scaled by
                                    // scaleLayoutParams. The image loads in the background, while
                                    // the view is inserted at once so the order holds.
                                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(nWidth, nHeight);
                                    ServerHelper.scaleLayoutParams(displayMetrics, imageParams);
                                    itemImage.setLayoutParams(imageParams);
                                    new ImageLoadTask(itemImage, sImage);
                                    itemList.addView(itemImage, itemCount++);
                                }
                            }
                            break;
                        // A closing '>' normally ends the tag here, handled the same way as in the
                        // '<' case.
                        case '>':
                            tagOpen = 1 - tagOpen;

                            tempTag += String.valueOf(ch);

                            if(tagOpen > 0) {
                                if(tempString.length() > 0)
                                    makeTextView = true;
                                break;
                            }

                            tag = tempTag;
                            tempTag = "";

                            if(tag.equals("<G:L/>")) {
                                gravity = (Gravity.TOP | Gravity.LEFT);
                            }
                            else if(tag.equals("<G:C/>")) {
                                gravity = (Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            }
                            else if(tag.equals("<G:R/>")) {
                                gravity = (Gravity.TOP | Gravity.RIGHT);
                            }
                            else if(tag.indexOf("<I") == 0) {
                                tag = tag.replace("<I", "");
                                tag = tag.replace("/>", "");
                                int pos = tag.indexOf(';');
                                String sWidth = tag.substring(0, pos);
                                tag = tag.substring(pos + 1);
                                pos = tag.indexOf(';');
                                String sHeight = tag.substring(0, pos);
                                tag = tag.substring(pos + 1);
                                String sImage = tag;
                                int nWidth = 0;
                                int nHeight = 0;
                                try {
                                    nWidth = Integer.parseInt(sWidth);
                                    nHeight = Integer.parseInt(sHeight);
                                } catch(NumberFormatException e) {
                                }
                                if(nWidth > 0 && nHeight > 0) {
                                    ImageView itemImage = new ImageView(TextActivity.this);
                                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(nWidth, nHeight);
                                    ServerHelper.scaleLayoutParams(displayMetrics, imageParams);
                                    itemImage.setLayoutParams(imageParams);
                                    new ImageLoadTask(itemImage, sImage);
                                    itemList.addView(itemImage, itemCount++);
                                }
                            }

                            break;

                        default:

                            // Inside a tag every other character goes into tempTag.
                            if(tagOpen > 0) {
                                tempTag += String.valueOf(ch);
                                break;
                            }

                            // Braces never reach the text; they only record whether control
                            // characters on this line are kept.
                            if(ch == '}' || ch == '{') {
                                braceCh = ch;
                                break;
                            }
                            // Control characters, newline included, are kept unless the last brace
                            // on the line was '}', and a newline then resets braceCh. So 'ab}\n'
                            // yields 'ab' with the newline dropped, while 'ab{\n' keeps 'ab\n'.
                            if(ch < 0x20) {
                                if(braceCh != '}')
                                    tempString += String.valueOf(ch);
                                if(ch == '\n')
                                    braceCh = 0x00;
                                break;
                            }

                            tempString += String.valueOf(ch);
                    }

                    // The last character always flushes, even with an empty tempString, so the
                    // text always ends with one more view.
                    if(makeTextView || i == textLength - 1) {
                        TextView textView = new TextView(TextActivity.this);
                        textView.setGravity(gravity);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        textView.setSingleLine(false);
                        // Width 660 with 30 side margins in layout units, scaled like the images;
                        // the height wraps the text.
                        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(660, LinearLayout.LayoutParams.WRAP_CONTENT);
                        itemParams.setMargins(30, 0, 30, 0);
                        ServerHelper.scaleLayoutParams(displayMetrics, itemParams);
                        textView.setLayoutParams(itemParams);
                        textView.setTextColor(textColor);
                        textView.setText(tempString);
                        textView.setFocusable(false);
                        textView.setCursorVisible(false);
                        textView.setBackgroundResource(0);
                        textView.setPadding(0, 0, 0, 0);
                        // TextJustifier is applied only on API 26 (Oreo) and later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            TextJustifier.justify(textView);
                        itemList.addView(textView, itemCount++);
                        tempString = "";
                        // Style goes back to the defaults after each view, so markers and gravity
                        // tags affect one view only.
                        gravity = (Gravity.TOP | Gravity.RIGHT);
                        makeTextView = false;
                        textColor = Color.BLACK;
                        textSize = 18;
                    }
                }

            }

        });
    }

    @Override
    public final void onBackPressed() {
        // The listener is removed before finishing so replies stop reaching this screen.
        ServerHelper.connection.removeListener(this);
        finish();
    }

    @Override
    public void onClick(View view) {
        if(view == backButton || view == cancelButton) {
            ServerHelper.connection.removeListener(this);
            finish();
        }
    }

    /* Background task that loads an image into an ImageView */
    public final class ImageLoadTask extends AsyncTask {
        public ImageView imageView;
        /**
         * stage starts at 3 and becomes 13 when doInBackground ends without an early return;
         * onPostExecute uses it to choose between the bitmap and fallbackRes.
         */
        public int stage;
        public int fallbackRes;
        public String fileName;

        /**
         * Construction starts the task, so callers only create it; the URL is passed as a
         * one-element String array.
         */
        public ImageLoadTask(ImageView imageView, String url){
            stage = 3;
            fallbackRes = R.drawable.default_img1;
            this.imageView = imageView;
            fileName = "";
            this.execute(new String[]{url + ""});
        }

        @Override
        public final Object doInBackground(Object[] urls) {
            // The cast holds because the constructor always passes a String[].
            String imageURL = ((String[]) urls)[0];
            Bitmap bitmap = null;

            try {
                //Download Image from URL;
                InputStream input = new URL(imageURL).openStream();
                //Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);

                // When storage permission is flagged, the bitmap is also saved under
                // ServicePageActivity.imageDirectory and handed to the media scanner. It is saved
                // as PNG at quality 100 if the name contains .png after its first character,
                // otherwise as JPEG at 85.
                if(ServicePageActivity.storagePermissionGranted) {
                    // Save image to the image directory
                    File imageFile = new File(ServicePageActivity.imageDirectory, fileName);
                    OutputStream outStream = new FileOutputStream(imageFile);
                    if (fileName.indexOf(".png") > 0)
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                    else
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outStream);
                    outStream.flush();
                    outStream.close();

                    MediaScannerConnection.scanFile(TextActivity.this, new String[]
                            {
                                    imageFile.getAbsolutePath()}, null, new MediaScanNoOpListener());
                }
                // Returns here with stage still 3; if decoding failed and saving is off, the value
                // returned is null.
                return bitmap;
            } catch (MalformedURLException me) {
            }
            catch (Exception e) {
                // An exception after decoding, such as while saving, still returns the decoded
                // bitmap with stage 3; a failure before decoding, or a malformed URL, falls
                // through to stage 13.
                if (bitmap != null)
                    return bitmap;
            }
            stage += 10;
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap)result;
            BitmapDrawable bitmapDrawable = new BitmapDrawable(TextActivity.this.getResources(), bitmap);
            // Stage 3 shows the bitmap as the background, and stage 13 shows fallbackRes.
            if (stage == 3) {
                imageView.setBackground(bitmapDrawable);
            } else if (stage == 13)
                imageView.setBackgroundResource(fallbackRes);
        }
    }

}

/*
 * Checks ServerHelper's text coding in its shared static buffer and its layout scaling.
 * writeString puts a length header and then one byte per character at the given offset and returns
 * the offset just after the text, and readString decodes the same layout back from any byte array.
 * Texts longer than 255 characters switch to a longer header marked by the byte 4.
 * scaleLayoutParams scales sizes and margins from a 720 by 1280 design to the given screen.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerHelperTest {
    @Test
    public void persianTextTravelsInTheCodePageBothWays() {
        String text = "\u0633\u0644\u0627\u0645 \u06af\u0686\u067e\u0698 abc";
        // One length byte plus one byte per character, so the 13-character text written at offset
        // 10 ends at 24.
        int end = ServerHelper.writeString(10, text);
        assertEquals(10 + 1 + text.length(), end);
        assertEquals(text.length(), ServerHelper.buffer[10]);
        assertEquals(text, ServerHelper.readString(10, ServerHelper.buffer));
        // Extended Arabic-Indic digits are sent as ASCII digits.
        ServerHelper.writeString(0, "\u06f1\u06f2\u06f3");
        assertEquals("123", ServerHelper.readString(0, ServerHelper.buffer));
    }

    @Test
    public void textsOver255CharactersUseTheLongForm() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            text.append(i % 2 == 0 ? 'a' : '\u0628');
        }
        // The long form adds a 5-byte header, so 300 characters end at 305.
        assertEquals(305, ServerHelper.writeString(0, text.toString()));
        assertEquals(4, ServerHelper.buffer[0]);
        assertEquals(text.toString(), ServerHelper.readString(0, ServerHelper.buffer));
        // A long length that runs past the data reads as empty.
        assertEquals("", ServerHelper.readString(0, java.util.Arrays.copyOf(ServerHelper.buffer, 200)));
    }

    @Test
    public void scaleLayoutParamsMapsThe720By1280DesignToTheScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.widthPixels = 1080;
        metrics.heightPixels = 1920;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(360, 640);
        params.setMargins(72, 128, 36, 64);
        // Both axes scale by 1.5 here (1080/720 and 1920/1280), so 360 becomes 540, a margin of 72
        // becomes 108, and 64 becomes 96.
        ServerHelper.scaleLayoutParams(metrics, params);
        assertEquals(540, params.width);
        assertEquals(960, params.height);
        assertEquals(108, params.leftMargin);
        assertEquals(192, params.topMargin);
        assertEquals(54, params.rightMargin);
        assertEquals(96, params.bottomMargin);
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT, which must pass through unscaled.
        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(-2, -1);
        ServerHelper.scaleLayoutParams(metrics, wrap);
        assertEquals(-2, wrap.width);
        assertEquals(-1, wrap.height);
    }
}

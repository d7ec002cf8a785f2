/*
 * Static toolkit shared by every screen. It opens and reuses one SocketClient, and packs strings
 * into the shared buffer at one byte per char: writeString returns the next offset, so writes
 * chain, and readString reads that layout back. sendBytes passes a byte array and its length to
 * the connection. It connects first through connect when MainActivity.pendingAction is still 0,
 * and that flag also gates disconnect. The class also reads big-endian ints, shows a message
 * popup, inserts thousands separators and scales design sizes to the screen.
 */
package app.ui;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;
import network.PacketListener;
import network.SocketClient;

/**
 * All state is static, so every caller shares one socket connection, one 4096-byte write buffer
 * and one popup.
 */
public final class ServerHelper {
    /**
     * writeString fills this buffer; callers keep bufferPos plus the encoded size within 4096
     * bytes, or the copy throws.
     */
    public static byte[] buffer = new byte[4096];
    /**
     * Stays null until connect or disconnect creates one; nothing here sets it back to null.
     */
    public static SocketClient connection = null;
    public static Thread thread = null;
    /**
     * Only logged and passed to SocketClient; connect and disconnect both set it before creating a
     * connection.
     */
    public static int port = 26000;
    /**
     * Holds the popup most recently shown by showPopup, and is cleared when that popup's own
     * button closes it.
     */
    public static PopupWindow popupWindow = null;

    /**
     * Blocks the calling thread for up to about ten seconds while a new connection opens, then
     * returns whether or not it opened.
     */
    public static void connect(PacketListener listener) {
        // Set before the attempt, so disconnect and sendBytes treat the connection as requested
        // even if it fails.
        MainActivity.pendingAction = 0x1;
        // An open connection is reused and only gains the listener.
        if (connection != null && connection.connected) {
            connection.addListener(listener);
        } else {
            // Every new connection here uses 26010, replacing the field's initial 26000.
            port = 26010;
            // Log output only; the host text here is not passed to SocketClient.
            Log.d("add: ", "service.example" + ":" + port);
            connection = new SocketClient(port, listener);
            // The client runs on its own thread while this thread polls its connected and failed
            // flags below.
            new Thread(connection).start();
            // Wait up to 10 seconds for the connection to open or fail.
            int count = 0;
            // An interrupt is swallowed and still counts as a pass, so it cuts the wait short by
            // at most one second.
            while (count < 10 && !connection.connected && !connection.failed) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
                count++;
            }
        }
    }

    /**
     * Does nothing unless connect has set pendingAction. With no connection object it first
     * creates one so removeListener has a target, waiting as connect does.
     */
    public static void disconnect(PacketListener listener) {
        if (MainActivity.pendingAction == 0) {
            return;
        }

        if (connection == null) {
            port = 26010;
            Log.d("remove: ", "" + port);
            connection = new SocketClient(port, listener);
            new Thread(connection).start();
            // Wait up to 10 seconds for the connection to open or fail.
            int count = 0;
            while (count < 10 && !connection.connected && !connection.failed) {
                try {
                    // Logs the pass number, 0 to 9, once per second of waiting.
                    Log.d("remove: ", "" + count);
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
                count++;
            }
        }
        // Runs whether the new connection opened or not.
        connection.removeListener(listener);
    }

    /**
     * Connects only when pendingAction is 0 and a listener is given; a caller passing null must
     * already have connected, or connection is null here.
     */
    public static void sendBytes(byte[] data, int sendLength, PacketListener listener) {
        if (MainActivity.pendingAction == 0 && listener != null)
            connect(listener);
        // With pendingAction already non-zero, no reconnect is tried even if the connection has
        // since failed.
        connection.send(sendLength, data);
    }

    /**
     * Writes a one-byte length, then one byte per char, and returns the next free position. "abc"
     * at 0 fills bytes 0..3 and returns 4. A 300-char text at 0 writes 4, then "&300" in bytes
     * 1..4, then the text at 5..304, and returns 305.
     */
    public static int writeString(int bufferPos, String text) {
        int dataPos;
        // Counts chars, which equals the bytes written, because encodeText gives one byte per
        // char.
        int strLength = text.length();
        if (strLength > 255) {
            // Strings longer than 255 chars are prefixed with "&<length>".
            String lengthMarker = "&" + strLength;
            // "&300" is 4 chars, so the length byte holds 4.
            int markerLength = lengthMarker.length();
            int markerStart = bufferPos + 1;
            // This byte counts the marker, not the text, so readString sees a short string
            // starting with '&'.
            buffer[bufferPos] = (byte) markerLength;
            // The marker is plain ASCII, so encodeText yields exactly markerLength bytes.
            System.arraycopy(encodeText(lengthMarker), 0, buffer, markerStart, markerLength);
            dataPos = markerStart + markerLength;
        } else {
            dataPos = bufferPos + 1;
            // The cast keeps the low 8 bits; strLength is at most 255 here, so the value does not
            // wrap.
            buffer[bufferPos] = (byte) strLength;
        }
        // encodeText yields exactly one byte per char, so strLength bytes are always there to
        // copy.
        System.arraycopy(encodeText(text), 0, buffer, dataPos, strLength);
        // Past the last text byte: "abc" at 10 returns 14.
        return dataPos + strLength;
    }

    /**
     * Reads the layout writeString produces. It returns "" for a position past the end, a length
     * running past the array, or a non-numeric or out-of-range long length.
     */
    public static String readString(int bufferPos, byte[] text) {
        if (bufferPos >= text.length) {
            return "";
        }
        // Masking reads the length byte unsigned, 0..255.
        int strLength = 0 | (text[bufferPos] & 255);
        // A length byte of 4 at position 0 needs at least 5 bytes in text.
        if (bufferPos + 1 + strLength > text.length) {
            return "";
        }
        byte[] strValueBuffer = new byte[strLength];
        System.arraycopy(text, bufferPos + 1, strValueBuffer, 0, strLength);
        String ret = "";
        // A zero length byte returns "".
        if (strLength > 0) {
            // decodeText stops at the first zero byte, so ret can be shorter than strLength.
            ret = decodeText(strLength, strValueBuffer);
            // A leading '&' means the real length follows and the text comes after it.
            if (strValueBuffer[0] == 38) {
                int longLength;
                try {
                    // substring(1) drops the '&', so "&300" parses to 300.
                    longLength = Integer.parseInt(ret.substring(1));
                } catch (NumberFormatException e) {
                    return "";
                }
                // Text starts after the length byte and the marker: "&300" at 0 gives 5.
                int longStart = bufferPos + ret.length() + 1;
                // Compared by subtraction so a huge longLength cannot overflow longStart +
                // longLength.
                if (longLength < 0 || longLength > text.length - longStart) {
                    return "";
                }
                byte[] longTextBytes = new byte[longLength];
                System.arraycopy(text, longStart, longTextBytes, 0, longLength);
                // The long text is read from longStart, after the marker, not from the short bytes
                // read above.
                ret = decodeText(longLength, longTextBytes);
            }
        }
        return ret;
    }

    /**
     * Reads bytes 0..3 big-endian; the masks drop sign extension. {0, 0, 1, 44} gives 300. The
     * array needs at least four bytes.
     */
    public static int readInt(byte[] text) {
        int value = 0 | ((text[0] << 24) & 0xFF000000);
        // A first byte of 128 or more sets bit 31, so the result is negative.
        return value | ((text[1] << 16) & 16711680) | ((text[2] << 8) & 65280) | ((text[3] << 0) & 255);
    }

    /**
     * Shows message centred in a new popup over view's window; the popup's button closes it, and
     * with needsExit also finishes activity.
     */
    public static void showPopup(final BaseActivity activity, LinearLayout view, String message, final boolean needsExit) {
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE, which returns a
        // LayoutInflater.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        View popuplayout = inflater.inflate(R.layout.popup, null);
        TextView textView = (TextView) popuplayout.findViewById(R.id.msg);
        Button popupbutton = (Button) popuplayout.findViewById(R.id.closePopupBtn);
        textView.setText(message);
        // -2 is WRAP_CONTENT for both width and height.
        final PopupWindow popup = new PopupWindow(popuplayout, -2, -2);
        // Replaces any earlier value without dismissing that popup, which stays until its own
        // button is pressed.
        popupWindow = popup;
        // Gravity 17 is CENTER with no offset; view only supplies the window to attach to.
        popupWindow.showAtLocation(view, 17, 0, 0);
        popupbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button closes its own popup, which a later popup may have replaced in
                // popupWindow; the field is cleared only if it is this one, so later code can tell
                // no popup is showing.
                popup.dismiss();
                if (ServerHelper.popupWindow == popup)
                    ServerHelper.popupWindow = null;
                // With needsExit the activity that showed the popup finishes once the popup is
                // closed.
                if (needsExit) {
                    activity.finish();
                }
            }
        });
    }

    // Maps characters to single bytes; chars 128..255 go through the Arabic code page table.
    public static byte[] encodeText(String text) {
        // Index j holds the code point written as byte 128 + j; the linear search below takes the
        // first match.
        int[] chars = {8364, 1662, 8218, 402, 8222, 8230, 8224, 8225, 710, 8240, 1657, 8249, 338, 1670, 1688, 1672, 1711, 8216, 8217, 8220, 8221, 8226, 8211, 8212, 8213, 8482, 1681, 8250, 339, 8204, 8205, 1722, 160, 1548, 162, 163, 164, 165, 166, 167, 168, 169, 1726, 171, 172, 173, 174, 175, 176, 177, 178, 179, 180, 181, 182, 183, 184, 185, 186, 187, 188, 189, 190, 1567, 1729, 1569, 1570, 1571, 1572, 1573, 1574, 1575, 1576, 1577, 1578, 1579, 1580, 1581, 1582, 1583, 1584, 1585, 1586, 1587, 1588, 1589, 1590, 215, 1591, 1592, 1593, 1594, 1600, 1601, 1602, 1705, 224, 1604, 226, 1605, 1606, 1607, 1608, 231, 232, 233, 234, 235, 1609, 1740, 238, 239, 1611, 1612, 1613, 1614, 244, 1615, 1616, 247, 1617, 249, 1618, 251, 252, 8206, 8207, 1746};
        // The output always has one byte per input char.
        int textlen = text.length();
        byte[] retchars = new byte[textlen];
        for (int i = 0; i < textlen; i++) {
            if (text.charAt(i) == 8204) {
                retchars[i] = 32;
            }
            // ASCII passes through unchanged.
            if (text.charAt(i) < 128) {
                retchars[i] = (byte) text.charAt(i);
            } else {
                int j = 0;
                while (true) {
                    // The loop leaves j at the matching index, or at 128 when nothing matched; the
                    // check below relies on this.
                    if (j >= 128) {
                        break;
                    }
                    if (text.charAt(i) != chars[j]) {
                        j++;
                    } else {
                        int c2 = j + 128;
                        // Casting 128..255 to byte stores -128..-1; decodeText masks it back to
                        // 128..255.
                        retchars[i] = (byte) c2;
                        break;
                    }
                }
                if (j >= 128) {
                    // Anything else unmatched, including each half of a surrogate pair, becomes a
                    // space, so output length always equals text length. Digits map as 1776 - 1728
                    // = 48 ('0') up to 1785 - 1728 = 57 ('9').
                    if (text.charAt(i) < 1776 || text.charAt(i) > 1785) {
                        retchars[i] = 32;
                    } else {
                        // Extended Arabic-Indic digits become ASCII digits.
                        retchars[i] = (byte) (text.charAt(i) - 1728);
                    }
                }
            }
        }
        return retchars;
    }

    // Reverse of encodeText; stops at the first zero byte.
    public static String decodeText(int textLen, byte[] b) {
        int codePoint;
        int[] Arabic_ToUnicodeTable = {8364, 1662, 8218, 402, 8222, 8230, 8224, 8225, 710, 8240, 1657, 8249, 338, 1670, 1688, 1672, 1711, 8216, 8217, 8220, 8221, 8226, 1600, 8212, 1705, 8482, 1688, 8250, 339, 8204, 8205, 1722, 160, 1548, 162, 163, 164, 165, 166, 167, 168, 169, 1726, 171, 172, 173, 174, 175, 176, 177, 178, 179, 180, 181, 182, 183, 184, 185, 1563, 187, 188, 189, 190, 1567, 1729, 1569, 1570, 1571, 1572, 1573, 1574, 1575, 1576, 1577, 1578, 1579, 1580, 1581, 1582, 1583, 1584, 1585, 1586, 1587, 1588, 1589, 1590, 215, 1591, 1592, 1593, 1594, 1600, 1601, 1602, 1705, 224, 1604, 226, 1605, 1606, 1607, 1608, 231, 232, 233, 234, 235, 1609, 1740, 238, 239, 1611, 1612, 1613, 1614, 244, 1615, 1616, 247, 1617, 249, 1618, 251, 252, 8204, 32, 1746};
        // textLen -1 means decode the whole array.
        int len = textLen == -1 ? b.length : textLen;
        char[] retchars = new char[len];
        int end = 0;
        int i = 0;
        while (true) {
            if (i < len) {
                if (b[i] == 0) {
                    break;
                }
                // Masking reads the byte unsigned, 0..255.
                int c = b[i] & 255;
                if (c < 0) {
                    c = (c & 127) + 128;
                }
                if (c < 128) {
                    codePoint = c;
                } else {
                    // Byte 160 is read as a plain space (32) rather than through the table.
                    codePoint = c == 160 ? 32 : Arabic_ToUnicodeTable[c - 128];
                }
                if (c != 0) {
                    end = i;
                }
                retchars[i] = (char) codePoint;
                i++;
            } else {
                break;
            }
        }
        // Keeps the chars before the first zero byte: bytes {97, 98, 0} with textLen 3 give "ab".
        return String.valueOf(retchars).substring(0, end + 1);
    }

    /**
     * Adds a comma every three digits from the right after stripping leading zeros. Inputs shorter
     * than four chars come back unchanged, zeros included.
     */
    public static String formatThousands(String text) {
        // This is a reference comparison; other empty strings still return unchanged through the
        // length check.
        if (text == "") {
            return "";
        }
        int len = text.length();
        if (len < 4) {
            return text;
        }
        int end = 0;
        // An all-zero text such as "0000" becomes "".
        while (end < len && text.charAt(end) == '0') {
            end++;
        }
        if (end > 0) {
            // "00001234" loses its four leading zeros, becomes "1234" and then "1,234".
            text = text.substring(end);
            len -= end;
        }
        StringBuffer sb = new StringBuffer(text);
        // cntr stays equal to len - i, the chars from i to the end, so a comma goes in before
        // every third one.
        int cntr = 1;
        // Walks right to left so an insert never shifts positions not yet visited. "1234567" gets
        // commas at 4 and then 1, giving "1,234,567".
        for (int i = len - 1; i > 0; i--) {
            // A comma goes in only when a digit sits to its left, so "-123456" becomes "-123,456".
            if (cntr % 3 == 0 && sb.charAt(i - 1) >= '0' && sb.charAt(i - 1) <= '9') {
                sb.insert(i, ",");
            }
            cntr++;
        }
        return sb.toString();
    }

    // Scales a size given for an 800x480 design to the current screen.
    public static int scaleDimension(Resources r, int n, boolean height) {
        // 24 dp of title bar in pixels, rounded up: 48 at density 2.0.
        int mTitleBarHeight = (int) Math.ceil(24.0f * r.getDisplayMetrics().density);
        int mScreenHeight = r.getDisplayMetrics().heightPixels - mTitleBarHeight;
        int mScreenWidth = r.getDisplayMetrics().widthPixels;
        if (height) {
            // n 100 on a 1600-pixel-high screen at density 2.0 gives (1600 - 48) * 100 / 800 =
            // 194, truncated.
            return (mScreenHeight * n) / 800;
        }
        // Integer division truncates: n 100 on a 1080-wide screen gives 108000 / 480 = 225.
        return (mScreenWidth * n) / 480;
    }

    // Scales layout params given for a 720x1280 design to the current screen.
    public static void scaleLayoutParams(DisplayMetrics metrics, LinearLayout.LayoutParams layoutParams) {
        // Only positive sizes scale, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep their
        // meaning.
        if (layoutParams.width > 0) {
            // 200 on a 1080-wide screen gives 1080 * 200 / 720 = 300.
            layoutParams.width = (metrics.widthPixels * layoutParams.width) / 720;
        }
        if (layoutParams.height > 0) {
            layoutParams.height = (metrics.heightPixels * layoutParams.height) / 1280;
        }
        // Margins scale with no sign check, so negative margins scale too.
        layoutParams.leftMargin = (metrics.widthPixels * layoutParams.leftMargin) / 720;
        layoutParams.rightMargin = (metrics.widthPixels * layoutParams.rightMargin) / 720;
        layoutParams.topMargin = (metrics.heightPixels * layoutParams.topMargin) / 1280;
        layoutParams.bottomMargin = (metrics.heightPixels * layoutParams.bottomMargin) / 1280;
    }
}

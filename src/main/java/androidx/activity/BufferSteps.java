/*
 * Static form helpers with no state of their own. The write methods put an edit box's text or a
 * spinner's position into ServerHelper.buffer through ServerHelper.writeString and return the next
 * free offset, so calls can be chained from one offset to the next.
 */
package androidx.activity;

import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.EditText;
import android.widget.Spinner;

import app.ui.ServerHelper;

// Helpers for the forms: offsets in ServerHelper.buffer and small string steps.
public final class BufferSteps {
    // The offset after a string written at offset: its length, the length byte(s) a, and offset.
    public static int offsetAfter(String s, int a, int offset) {
        // With a equal to 1 this matches writeString for strings of at most 255 chars: "abc" at 10
        // gives 3 + 1 + 10 = 14.
        return s.length() + a + offset;
    }

    public static int writeText(EditText text, int offset) {
        return ServerHelper.writeString(offset, text.getText().toString());
    }

    public static int writeSelection(Spinner spinner, StringBuilder sb, String s, int offset) {
        // sb is appended to and not cleared, so any text already in it is written first; an empty
        // sb, position 2 and s "," write "2,".
        return ServerHelper.writeString(offset, sb.append(spinner.getSelectedItemPosition()).append(s).toString());
    }

    public static DisplayMetrics metricsOf(Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }

    public static String concatenate(String a, String b, String c) {
        return a + b + c;
    }

    public static String appendNumber(StringBuilder sb, int value, String s) {
        return sb.append(value).append(s).toString();
    }

    public static void selectPosition(String position, Spinner spinner) {
        // Integer.parseInt throws NumberFormatException when position is not a decimal int.
        spinner.setSelection(Integer.parseInt(position));
    }

    public static boolean p(EditText text, String value) {
        // Compares by content, so a null value gives false.
        return text.getText().toString().equals(value);
    }
}

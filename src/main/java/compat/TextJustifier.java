/*
 * Holds one static helper, with no state, that turns on inter-word justification for a given
 * TextView.
 */
package compat;

import android.text.Layout;
import android.widget.TextView;

// Text settings that need API 26; callers check the version first.
public final class TextJustifier {
    // Justifies the text's lines to both edges.
    public static void justify(TextView textView) {
        textView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
    }
}

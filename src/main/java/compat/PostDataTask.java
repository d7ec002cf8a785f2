package compat;

import android.text.Layout;
import android.widget.TextView;

// Text settings that need API 26; callers check the version first (TextActivity's j0.e0_2.j is this helper).
public final class PostDataTask {
    // Justifies the text's lines to both edges.
    public static void applyTextOptions(TextView textView) {
        textView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
    }
}

/*
 * Consumes any touch that arrives while another window covers this one and shows a short warning
 * toast when that touch is released. Touches that are not covered pass on unhandled.
 */
package com.telvovo;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public final class UnauthorizedTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(final View view, MotionEvent event) {
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                String text = "تشخیص دسترسی غیر مجاز";
                Toast.makeText(view.getContext(), text, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else {
            return false;
        }
    }

}

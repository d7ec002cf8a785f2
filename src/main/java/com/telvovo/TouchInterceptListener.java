package com.telvovo;

import android.view.MotionEvent;
import android.view.View;

public final class TouchInterceptListener  implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View view, MotionEvent event) {

        // the view with id 4660 keeps its parent from intercepting touches until the finger is lifted
        if (view.getId() == 4660) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }

        // Returns false so the view keeps its normal touch handling; only the parent's
        // interception changes.
        return false;
    }


}

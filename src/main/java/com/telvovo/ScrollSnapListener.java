package com.telvovo;

import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Snaps a horizontal scroller to whole pages when the finger lifts.
 */
public final class ScrollSnapListener  implements View.OnTouchListener {
    public final ServicePageRenderer renderer;
    public final int baseWidth;
    public final HorizontalScrollView scrollView;
    public final boolean consumeTouch;


    public ScrollSnapListener(ServicePageRenderer renderer, int baseWidth, HorizontalScrollView scrollView, boolean consumeTouch) {
        this.renderer = renderer;
        this.baseWidth = baseWidth;
        this.scrollView = scrollView;
        this.consumeTouch = consumeTouch;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Snapping happens only on ACTION_UP when baseWidth is 720. Otherwise consumeTouch decides
        // whether the event is taken.
        if (event.getAction() != MotionEvent.ACTION_UP || baseWidth != 720) {
            return consumeTouch;
        }

        // snap to a whole page in the direction of the last scroll: a leftward scroll goes back to
        // the start of the page it stopped in, a rightward one on to the next page
        ServicePageActivity.previousScrollX = ServicePageActivity.lastScrollX;
        float delta = (ServicePageActivity.lastScrollX = scrollView.getScrollX()) - ServicePageActivity.previousScrollX;
        float current = ServicePageActivity.lastScrollX;
        int pageWidth = renderer.metrics.widthPixels;
        int page = (int) (current / pageWidth);
        if (delta > 0.0F) {
            page++;
        }

        scrollView.scrollTo(page * pageWidth, 0);
        // the next drag starts from the page snapped to
        ServicePageActivity.lastScrollX = scrollView.getScrollX();
        return true;
    }
}

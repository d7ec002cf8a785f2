/*
 * Draws a bitmap, resized by zoom, centred over a blue background, and draws a white movable
 * rectangle frame with a second frame inset 5 pixels inside it. onDraw creates the rectangle on
 * its first call, sized from cropWidth and cropHeight through ServerHelper.scaleDimension.
 * onTouchEvent then moves it by dragging inside it, or by one pixel per tap outside it, and calls
 * invalidate to redraw. onTouchEvent reads cropRect without a null check, so it relies on onDraw
 * having run first. The static touch fields and yOffset are shared by every instance.
 */
package com.telvovo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.ui.ServerHelper;

public class CustomView extends View {
    public Paint paint = null;
    public Bitmap bitmap = null;
    /**
     * Pixels added to the bitmap's shorter side before drawing; a negative value shrinks it.
     */
    public int zoom = 0;
    public Rect srcRect = null;
    public Rect dstRect = null;
    /**
     * Unscaled rectangle size; it is passed through ServerHelper.scaleDimension both when the
     * rectangle is created and after each drag.
     */
    public int cropWidth = 480;
    public int cropHeight = 228;
    public Rect cropRect = null;
    public Rect innerRect = null;
    /**
     * Subtracted from every touch Y before it is compared with cropRect.
     */
    public static int yOffset = 0;
    public int scaledWidth = 0;
    public int scaledHeight = 0;
    public static int lastTouchX = 0;
    public static int lastTouchY = 0;

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setColor(Color.GRAY);
    }

    /**
     * Rotation is about the origin; createBitmap fits the result to the rotated bounds, so 90
     * degrees swaps width and height, and the true flag filters the result.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix m = new Matrix();
        m.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each axis gets its own factor, so aspect ratio is not kept: 200x100 to 300x300 gives 1.5
        // and 3.0.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Bitmap image;
        if (cropRect == null) {
            cropRect = new Rect(0, 0, ServerHelper.scaleDimension(getResources(), cropWidth, false), ServerHelper.scaleDimension(getResources(), cropHeight, true));
            innerRect = new Rect(cropRect);
            innerRect.left += 5;
            innerRect.top += 5;
            innerRect.right -= 5; innerRect.bottom -= 5;
        }

        canvas.drawColor(Color.BLUE);

        if (bitmap != null) {
            // The unscaled bitmap is drawn only when zoom is not positive and the width is at most
            // -zoom; otherwise a copy is built, even at zoom 0, where both deltas are 0 and the
            // copy has the same size.
            if (zoom <= 0 && bitmap.getWidth() <= -zoom) image = bitmap;
            else {
                // grow the shorter side by zoom and the longer one in proportion
                int deltaWidth = zoom;
                int deltaHeight;
                if (bitmap.getWidth() < bitmap.getHeight()) {
                    // Portrait 200x400 with zoom 50 gives deltaHeight 50*400/200 = 100, so
                    // 250x500; landscape 400x200 gives deltaWidth 100 and 500x250. Integer
                    // division truncates.
                    deltaHeight = zoom * bitmap.getHeight() / bitmap.getWidth();
                } else {
                    deltaHeight = zoom;
                    deltaWidth = zoom * bitmap.getWidth() / bitmap.getHeight();
                }
                scaledWidth = bitmap.getWidth() + deltaWidth;
                scaledHeight = bitmap.getHeight() + deltaHeight;
                image = scaleBitmap(bitmap, scaledWidth, scaledHeight);
            }

            srcRect = new Rect(0, 0, image.getWidth(), image.getHeight());
            dstRect = new Rect(0, 0, getWidth(), getHeight());

            // center the image: crop the source where it is larger, offset the target where it is smaller
            int dW = srcRect.width() - dstRect.width();
            int dH = srcRect.height() - dstRect.height();

            if (dW > 0) {
                srcRect.left += dW / 2;
                srcRect.right = srcRect.left + dstRect.width();
            }
            else {
                dstRect.left += -dW / 2;
                dstRect.right = dstRect.left + srcRect.width();
            }

            if (dH > 0) {
                srcRect.top += dH / 2;
                srcRect.bottom = srcRect.top + dstRect.height();
            }
            else {
                dstRect.top += -dH / 2;
                dstRect.bottom = dstRect.top + srcRect.height();
            }

            canvas.drawBitmap(image, srcRect, dstRect, paint);

            //--------- display coordinates ----------
            String text = String.format("%4d:%4d - %4d:%4d",
                    cropRect.left, cropRect.top, image.getWidth(), image.getHeight());
            paint.setTextSize(24);
            // Drawn on a baseline 10 pixels above the bottom. The paint is shared, so after the
            // first frame the white stroke style set below also applies to this text.
            canvas.drawText(text, 5, getHeight() - 10, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);

        // Drawn even with no bitmap, so the frame is visible before an image is set.
        canvas.drawRect(cropRect, paint);
        canvas.drawRect(innerRect, paint);

        paint.setStrokeWidth(1);
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY() - yOffset;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch inside only records the start point that ACTION_MOVE measures from.
            if (cropRect.contains(touchX, touchY)) {
                lastTouchX = touchX;
                lastTouchY = touchY;
            }
            else {
                // nudge the rectangle one pixel toward the touch point
                if (touchX > cropRect.right) { cropRect.left++; cropRect.right++; }
                else if (touchX >= cropRect.left) {
                    if (touchY > cropRect.bottom) {
                        cropRect.top++; cropRect.bottom++;
                    }
                    else if (touchY < cropRect.top)
                    { cropRect.top--; cropRect.bottom--; }
                }
                else { cropRect.left--; cropRect.right--; }

                // innerRect is a copy, so it must be rebuilt after every move of cropRect.
                innerRect = new Rect(cropRect);
                innerRect.left += 5;
                innerRect.top += 5;
                innerRect.right -= 5; innerRect.bottom -= 5;

                invalidate();
                // Returning false from ACTION_DOWN makes the view receive no further events of
                // that gesture, so each outside tap moves the rectangle exactly one pixel.
                return false;
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            lastTouchX = 0;
            lastTouchY = 0;
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int dx = touchX - lastTouchX;
            int dy = touchY - lastTouchY;
            lastTouchX = touchX;
            lastTouchY = touchY;

            // Edges are checked against the position before the step is added.
            if (dx < 0 && cropRect.left + dx > 0) cropRect.left += dx;
            if (dy < 0 && cropRect.top + dy > 0) cropRect.top += dy;

            if (dx > 0 && cropRect.width() + cropRect.left < getWidth()) cropRect.left += dx;
            if (dy > 0 && cropRect.height() + cropRect.top < getHeight()) cropRect.top += dy;

            // Right and bottom are recomputed from the scaled size, so a drag only moves the
            // rectangle and never resizes it.
            cropRect.right = cropRect.left + ServerHelper.scaleDimension(getResources(), cropWidth, false);
            cropRect.bottom = cropRect.top + ServerHelper.scaleDimension(getResources(), cropHeight, true);

            innerRect = new Rect(cropRect);
            innerRect.left += 5;
            innerRect.top += 5;
            innerRect.right -= 5; innerRect.bottom -= 5;

            invalidate();
        }

        return true;
    }
}

/*
 * Entry activity and holder of the static session state. onCreate falls back to fallbackValue when
 * servicePageParam is empty, resets sessionId to "0", passes the business to ServicePageActivity,
 * opens DrawerActivity and finishes itself. The static fields are plain fields, read and written
 * without locking. scaleLayoutTree and scaleView rescale view trees laid out in 720x1280 design
 * pixels to the device's screen size.
 */
package com.eshragh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.telvovo.ServicePageActivity;

import app.ui.DrawerActivity;

/**
 * The program's start, opened by RegisterActivity: holds the session that every screen shares and
 * the scaling from the 720x1280 design. onCreate opens the home page for the app's business.
 */
public class MainActivity extends Activity {
    public static String memberId = "-1";
    /**
     * "0" means no session; ServicePageRenderer then names its cache file after businessId
     * instead.
     */
    public static String sessionId = "0";
    public static String appKey = "";
    // The app's business (R.string.id_business), set by RegisterActivity.
    public static String fallbackValue = "";
    // The favourites business.
    public static String primaryValue = "";
    // The member's home business; home() returns to it.
    public static String servicePageParam = "";
    public static String businessId = "";
    public static String countryCode = "";
    // How many pages deep the user is; the first page shows the splash.
    public static int scaleFactorBase = 0;
    // Set once a connection was asked for.
    public static int pendingAction = 0;
    public static int baseFontSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an empty home business is replaced, so one set earlier survives.
        if (servicePageParam.equals("")) {
            servicePageParam = fallbackValue;
        }
        sessionId = "0";
        ServicePageActivity.businessId = servicePageParam;
        startActivity(new Intent(this, DrawerActivity.class));
        // finish removes this activity, so going back from DrawerActivity does not return here.
        finish();
    }

    /** Scales the activity's content tree, or the given view's, from the 720x1280 design. */
    public static void scaleLayoutTree(Activity activity, View view) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // With a null view the activity's content frame is used; the root itself is not scaled,
        // only what it holds.
        View root = view != null ? view : activity.findViewById(android.R.id.content);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // deep 1 makes each child scale its whole subtree as well.
                scaleView(group.getChildAt(i), metrics.widthPixels, metrics.heightPixels, 1);
            }
        }
    }

    /**
     * Scales a view's size and margins, given for a 720x1280 design, to width x height pixels, as
     * ServerHelper.scaleLayoutParams does; with deep non-zero, its descendants too.
     */
    public static void scaleView(View view, int width, int height, int deep) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Only positive sizes scale, since MATCH_PARENT and WRAP_CONTENT are negative: 360 on
            // a 1080-wide screen becomes 540.
            if (params.width > 0) {
                params.width = width * params.width / 720;
            }
            if (params.height > 0) {
                params.height = height * params.height / 1280;
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.leftMargin = width * margins.leftMargin / 720;
                margins.rightMargin = width * margins.rightMargin / 720;
                margins.topMargin = height * margins.topMargin / 1280;
                margins.bottomMargin = height * margins.bottomMargin / 1280;
            }
            // Setting the params again makes the view take the changed values and lay out again.
            view.setLayoutParams(params);
        }
        // Nothing marks a view as already scaled, so scaling the same tree twice scales its sizes
        // twice.
        if (deep != 0 && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleView(group.getChildAt(i), width, height, deep);
            }
        }
    }
}

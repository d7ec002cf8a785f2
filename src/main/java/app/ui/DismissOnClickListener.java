/*
 * Click handler that dismisses the static ServerHelper.popupWindow and, when built with finish set
 * to true, also closes the host activity.
 */
package app.ui;

import base.BaseActivity;
import android.view.View;

/**
 * Closes the shared ServerHelper.popupWindow; when finishOnClick is set it also finishes host.
 */
public final class DismissOnClickListener implements View.OnClickListener {
    
    public final boolean finishOnClick;
    public final BaseActivity host;
    
    public DismissOnClickListener(boolean finish, BaseActivity activity) {
        super();
        
        this.finishOnClick = finish;
        this.host = activity;
    }
    
    @Override
    public final void onClick(View v) {
        // The popup is dismissed on every click, before the optional finish, so it is closed even
        // when the activity stays open.
        ServerHelper.popupWindow.dismiss();
        if (this.finishOnClick) {
            this.host.finish();
        }
    }
    
}

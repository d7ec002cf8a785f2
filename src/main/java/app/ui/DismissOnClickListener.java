package app.ui;

import android.view.View;

/**
 * Closes the shared PopupHelper.popupWindow; when finishOnClick is set it also finishes host.
 */
public final class DismissOnClickListener implements View.OnClickListener {
    
    public final boolean finishOnClick;
    public final f.h_2 host;
    
    public DismissOnClickListener(boolean finish, f.h_2 activity) {
        super();
        
        this.finishOnClick = finish;
        this.host = activity;
    }
    
    @Override
    public final void onClick(View v) {
        PopupHelper.popupWindow.dismiss();
        if (this.finishOnClick) {
            this.host.finish();
        }
    }
    
}

/*
 * Runs when the browser returns after a file upload: it sets the text of DrawerActivity's static
 * activeButton to an upload-finished message, then closes itself.
 */
package com.telvovo;

import android.os.Bundle;
import android.widget.TextView;

import com.haj_ziyarat.R;

import base.BaseActivity;

import app.ui.DrawerActivity;

public class BrowserCallback2
	extends BaseActivity
{
  	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_callback);

        TextView activeButton = DrawerActivity.activeButton;
        // activeButton is a static field that may not be set when this runs, so it is checked for
        // null first.
        if(activeButton != null){
        	activeButton.setText("بازگذاری فایل انجام شد");
        }
        finish();
    }

}

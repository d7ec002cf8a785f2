/*
 * Shows the browser callback layout and finishes at once, so this screen closes as soon as it
 * opens.
 */
package com.telvovo;

import android.os.Bundle;

import com.haj_ziyarat.R;

import base.BaseActivity;

public class BrowserCallback1
	extends BaseActivity
{
  	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_callback);
        finish();
    }

}

/*
 * Shows the splash layout and closes itself after the delay in R.integer.splash_time, in
 * milliseconds as postDelayed expects.
 */
package com.telvovo;

import android.os.Bundle;
import android.os.Handler;

import com.haj_ziyarat.R;

import base.BaseActivity;

public class SplashActivity extends BaseActivity
{

    @Override
    public final void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        int splashTimeOut;

        setContentView(R.layout.content_splash);

        splashTimeOut = getResources().getInteger (R.integer.splash_time);

        /*
         *  Splash screen, SplashActivity
         */
        new Handler().postDelayed (new Runnable ()
        {
            @Override
            public void run ()
            {
                // Only this screen is closed; nothing else is started here.
                finish();
            }
        }, splashTimeOut);
    }
}

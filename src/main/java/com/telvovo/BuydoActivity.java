/*
 * Acts as a menu screen whose buttons each open another activity without a transition animation.
 * onCreate looks up four image buttons and four text buttons, sends all their clicks to onClick,
 * and shows the platform button for two member ids. onClick compares the tapped view against each
 * field. The bank, club, jobs and platform targets open above this screen. The favorite and search
 * targets replace it, because this activity finishes right after starting them. Back just
 * finishes.
 */
package com.telvovo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.eshragh.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.haj_ziyarat.R;

public class BuydoActivity extends Activity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    public ImageButton 	menuButton = null, categoryButton = null, favoriteButton = null, searchButton = null;
    /**
     * Assigned in onCreate from btn1 to btn4 in that order.
     */
    public Button 			bankButton = null, clubButton = null, jobsButton = null, platformButton = null;

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public final void onBackPressed() {

        // No server connection is opened on this screen, so back needs no disconnect and just
        // finishes.
        finish();
    }

    /**
     * Each if compares the view by reference against one field, so at most one branch runs for a
     * given tap.
     */
    @Override
    public void onClick(View v) {
        if (v == this.bankButton) {
            Intent intent = new Intent(this, BankActivity.class);
            // These screens open on top, so back returns here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
        if (v == this.clubButton) {
            Intent intent = new Intent(this, ClubRegisterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
        if (v == this.jobsButton) {
            Intent intent = new Intent(this, JobsListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }

        if (v == this.platformButton) {
            Intent intent = new Intent(this, PlatformActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
        // This screen finishes after starting MainActivity, so it is not left beneath it on the
        // back stack.
        if (v == this.favoriteButton) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        }
        // Same replace-and-finish pattern as the favorite button.
        if (v == this.searchButton) {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buydo);
        this.menuButton = (ImageButton) findViewById(R.id.btn_menu);
        this.categoryButton = (ImageButton) findViewById(R.id.btn_caegory);
        this.favoriteButton = (ImageButton) findViewById(R.id.btn_favorite);
        this.searchButton = (ImageButton) findViewById(R.id.btn_search);
        this.menuButton.setOnClickListener(this);
        this.categoryButton.setOnClickListener(this);
        this.favoriteButton.setOnClickListener(this);
        this.searchButton.setOnClickListener(this);
        this.bankButton = (Button) findViewById(R.id.btn1);
        this.clubButton = (Button) findViewById(R.id.btn2);
        this.jobsButton = (Button) findViewById(R.id.btn3);
        this.platformButton = (Button) findViewById(R.id.btn4);
        this.bankButton.setOnClickListener(this);
        this.clubButton.setOnClickListener(this);
        this.jobsButton.setOnClickListener(this);
        this.platformButton.setOnClickListener(this);
        // The platform entry is shown only to these member ids
        if (MainActivity.memberId.equals("1") || MainActivity.memberId.equals("95")) {
            this.platformButton.setVisibility(View.VISIBLE);
        }
        // Runs last, after every view has been found and its listener set.
        MainActivity.scaleLayoutTree(this, null);
    }
}

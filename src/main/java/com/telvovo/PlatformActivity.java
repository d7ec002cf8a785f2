/*
 * A hub screen whose buttons each open a management screen. Most targets start with request code
 * 1, and onActivityResult writes savedId back into MainActivity.sessionId whenever any of them
 * returns. The service page button first saves the current session id and puts a fixed one in its
 * place for that screen's run. The business, order and frame screens start without a result, so
 * returning from them leaves sessionId unchanged. The upload and image list buttons share
 * UploadActivity and differ only in the static mode set before launch.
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

public class PlatformActivity extends Activity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

	public ImageButton menuButton = null;
	public ImageButton backButton = null;

	public Button businessButton = null;
	public Button merchantButton = null;
	public Button serviceButton = null;
	public Button listButton = null;
	public Button paramButton = null;
	public Button uploadButton = null;
	public Button imageListButton = null;
	public Button apiButton = null;
	public Button servicePageButton = null;
	public Button orderButton = null;
	public Button frameButton = null;

	/**
	 * Holds MainActivity.sessionId while ServicePageActivity runs under a fixed id. It starts at
	 * the id this screen opened with.
	 */
	public String savedId = MainActivity.sessionId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_platform);

		// Init and Set Events
		menuButton = (ImageButton) findViewById(R.id.btn_menu);
		backButton = (ImageButton) findViewById(R.id.btn_back);

		menuButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		businessButton = (Button) findViewById(R.id.btn1);
		merchantButton = (Button) findViewById(R.id.btn2);
		serviceButton = (Button) findViewById(R.id.btn3);
		listButton = (Button) findViewById(R.id.btn4);
		paramButton = (Button) findViewById(R.id.btn5);
		uploadButton = (Button) findViewById(R.id.btn6);
		imageListButton = (Button) findViewById(R.id.btn11);
		apiButton = (Button) findViewById(R.id.btn7);
		servicePageButton = (Button) findViewById(R.id.btn8);
		orderButton = (Button) findViewById(R.id.btn9);
		frameButton = (Button) findViewById(R.id.btn10);

		businessButton.setOnClickListener(this);
		merchantButton.setOnClickListener(this);
		serviceButton.setOnClickListener(this);
		listButton.setOnClickListener(this);
		paramButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		imageListButton.setOnClickListener(this);
		apiButton.setOnClickListener(this);
		servicePageButton.setOnClickListener(this);
		orderButton.setOnClickListener(this);
		frameButton.setOnClickListener(this);

		MainActivity.scaleLayoutTree(this, null);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Returns true, marking any navigation item as handled, without acting on it.
		return true;
	}

	@Override
	public void onActivityResult(int req, int res, Intent data) {
		// Request 1 covers every startActivityForResult launch in onClick, so this restore runs
		// after each of them. savedId changes only on the service page path, so after the other
		// screens it writes back the last value saved.
		switch (req) {
		case 1: {
			MainActivity.sessionId = savedId;
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// The business button is checked outside the chain so it can launch with plain
		// startActivity and skip the session restore.
		if (v == businessButton) {
			intent = new Intent(PlatformActivity.this, BussinesListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		} else {
			if (v == merchantButton) {
				intent = new Intent(PlatformActivity.this, MerchantListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			} else if (v == serviceButton) {
				intent = new Intent(PlatformActivity.this, ServiceListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			} else if (v == listButton) {
				intent = new Intent(PlatformActivity.this, ListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			} else if (v == paramButton) {
				intent = new Intent(PlatformActivity.this, ParamListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			} else if (v == uploadButton || v == imageListButton) {
				intent = new Intent(PlatformActivity.this, UploadActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// Mode 1 lists the videos, mode 2 the images.
				UploadActivity.mode = v == uploadButton ? 1 : 2;
			} else if (v == apiButton) {
				intent = new Intent(PlatformActivity.this, ApiListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			} else if (v == servicePageButton) {
				intent = new Intent(PlatformActivity.this, ServicePageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// The current id is saved before it is overwritten so that onActivityResult can
				// restore it.
				savedId = MainActivity.sessionId;
				MainActivity.sessionId = "1121";
			} else if (v == orderButton) {
				intent = new Intent(PlatformActivity.this, OrderActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// Order and frame return early after startActivity, which bypasses the shared
				// startActivityForResult at the end.
				startActivity(intent);
				return;
			} else if (v == frameButton) {
				intent = new Intent(PlatformActivity.this, FrameListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				return;
			} else if (v == backButton) {
				finish();
				return;
			} else {
				// Unrecognised views, the menu button among them, return here and launch nothing.
				return;
			}
			// Only the branches that set intent and did not return reach this line: merchant,
			// service, list, param, upload, image list and service page.
			startActivityForResult(intent, 1);
		}
	}
}

/*
 * Bank menu screen that opens the charge, bill, wallet, QR-pay and search screens and has a side
 * navigation drawer. Every launch uses no animation, and the home and back buttons simply finish.
 * The first and third option buttons get the click listener but match no branch, so they do
 * nothing.
 */
package com.telvovo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.eshragh.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.haj_ziyarat.R;

public class BankActivity extends Activity 
	implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener 
{
	public ImageButton menuButton = null;
	public DrawerLayout drawer = null;
	public ImageButton backButton = null;
	public ImageButton homeButton = null;
	public ImageButton walletButton = null;
	public ImageButton qrButton = null;
	public ImageButton searchButton = null;
	public Button option1Button = null;
	public Button chargeButton = null;
	public Button option3Button = null;
	public Button billButton = null;
    
   @Override
   public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);
        
		menuButton = (ImageButton)findViewById(R.id.btn_menu);
		backButton = (ImageButton)findViewById(R.id.btn_back);
    	homeButton = (ImageButton)findViewById(R.id.btn_home);
    	homeButton.setOnClickListener(this);
    	walletButton = (ImageButton)findViewById(R.id.btn_wallet);
    	// Only the wallet button is null-checked, so the layout may leave it out; every other
    	// lookup must find its view.
    	if(walletButton != null) walletButton.setOnClickListener(this);
    	qrButton = (ImageButton)findViewById(R.id.btn_qr_reader);
    	qrButton.setOnClickListener(this);
    	searchButton = (ImageButton)findViewById(R.id.btn_search);
    	searchButton.setOnClickListener(this);
		
		
		menuButton.setOnClickListener(this);
    	backButton.setOnClickListener(this);

        option1Button = (Button)findViewById(R.id.btn1);
        chargeButton = (Button)findViewById(R.id.btn2);    
        option3Button = (Button)findViewById(R.id.btn3);    
        billButton = (Button)findViewById(R.id.btn4);    
       
		option1Button.setOnClickListener(this);
		chargeButton.setOnClickListener(this);
		option3Button.setOnClickListener(this);
		billButton.setOnClickListener(this);

		drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
		NavigationView nav_view = (NavigationView)findViewById(R.id.nav_view);
		// Passing null removes the icon tint, so the menu icons keep their own colors.
		nav_view.setItemIconTintList(null);
		nav_view.setNavigationItemSelectedListener(this);
		MainActivity.scaleLayoutTree(this, null);
    }

	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {
		// Returning true marks the item as selected, but no action is taken for any item.
		return true;
	}
 
	public void onBackPressed() {
		// If the drawer is open, Back only closes it, and a second Back leaves the screen.
		if(drawer.isDrawerOpen(GravityCompat.START)){
			runOnUiThread(new Runnable(){
				public void run() {
					drawer.closeDrawers();
				}
			});
		}
		else finish();
	}
	
	public void onClick(View v){
		// intent stays null for views that match no branch, and the check before launching relies
		// on that.
		Intent intent = null;
		if(v == menuButton){
			drawer.openDrawer(GravityCompat.START);
			return;				
		}
		if(v == chargeButton){
			intent = new Intent(this, ChargeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			return;
		}
		else if(v == billButton){
			intent = new Intent(this, BillActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			return;
		}
		else if(v == homeButton){
			finish();
			return;
		}
		// Wallet, QR and search only choose the target screen here, then share the flag setting
		// and launch at the end of the method.
		if(v == walletButton){
			intent = new Intent(this, WalletActivity.class);
		}
		else if(v == qrButton){
			intent = new Intent(this, QrPayActivity.class);
		}
		else if(v == searchButton){
			intent = new Intent(this, SearchActivity.class);
		}
		else if(v == backButton){
			finish();
			return;
		}
		// Reached by option1Button and option3Button, which have no branch.
		if(intent == null) return;
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

}

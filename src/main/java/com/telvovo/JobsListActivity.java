/*
 * Shows the jobs list screen with a menu button and a back button, both routed to onClick. Only
 * the back button or system back does anything, by finishing the activity; a menu click reaches
 * onClick and is ignored.
 */
package com.telvovo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

public class JobsListActivity extends Activity implements View.OnClickListener  {

	public ImageButton menuButton =null ;
	public ImageButton backButton =null  ;
	
	@Override
	public final void onBackPressed(){
		finish();
	}
	
	
	@Override
	public void onClick(View v) {
		if(v==backButton) {
			finish();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jobslist);

		menuButton = (ImageButton) findViewById(R.id.btn_menu);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		menuButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
				 
		MainActivity.scaleLayoutTree(this,null);
	} 
}

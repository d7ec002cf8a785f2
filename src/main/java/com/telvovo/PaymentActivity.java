/*
 * Shows the fixed payment layout, scaled to the screen, and closes on the back button or the
 * system back key.
 */
package com.telvovo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

public class PaymentActivity extends Activity implements View.OnClickListener {
	public ImageButton backButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		MainActivity.scaleLayoutTree(this, null);
	}

	@Override
	public void onClick(View v) {
		// Any other clicked view is ignored.
		if (v == backButton) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}

/*
 * Shows the policy text from a raw resource, with a checkbox that enables the okay button, and
 * mirrors the checkbox state in the static policyAccepted. Okay only closes this screen, while
 * back, cancel and the system back key also end the process with System.exit(0).
 */
package com.telvovo;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;

import compat.TextJustifier;

import java.io.IOException;
import java.io.InputStream;

public class PolicyActivity extends BaseActivity implements View.OnClickListener {
	public static boolean policyAccepted = false;

	public Button okayButton = null;
	public Button cancelButton = null;
	public CheckBox policyCheckBox = null;
	public ImageButton backButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy);
		okayButton = (Button) findViewById(R.id.okay);
		cancelButton = (Button) findViewById(R.id.cancel);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		policyCheckBox = (CheckBox) findViewById(R.id.policy);

		okayButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		policyCheckBox.setOnClickListener(this);

		try {
			// The whole resource is read into one buffer sized by available() and decoded with the
			// platform default charset. An IOException is rethrown unchecked, so onCreate fails.
			InputStream inputStream = getResources().openRawResource(R.raw.policy);
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			TextView textView = (TextView) findViewById(R.id.text_view);
			textView.setText(new String(buffer));
			textView.setTextSize(18);
			// justify is called only on API 26 and above.
			if (Build.VERSION.SDK_INT >= 26)
				TextJustifier.justify(textView);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		MainActivity.scaleLayoutTree(this, null);
	}

	/**
	 * Event Processor
	 **/

	@Override
	public void onClick(View v) {
		if (v == backButton || v == cancelButton) {
			finish();
			// exit(0) ends the whole process, not just this screen.
			System.exit(0);
		} else if (v == policyCheckBox) {
			policyAccepted = policyCheckBox.isChecked();
			okayButton.setEnabled(policyAccepted);
			// The enabled button gets white text and the disabled one a light grey of 0xd0 on each
			// channel.
			if (policyAccepted)
				okayButton.setTextColor(Color.WHITE);
			else
				okayButton.setTextColor(Color.rgb(0xd0, 0xd0, 0xd0));
		} else if (v == okayButton) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		System.exit(0);
	}
}

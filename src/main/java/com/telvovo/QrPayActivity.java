/*
 * Scans a QR code, asks the server what it belongs to, and sends a payment for it. onCreate starts
 * the scanner at once. onActivityResult either sends get_qrcode_info with the scanned contents and
 * registers this activity as a packet listener, or finishes if the scan returned nothing. The info
 * reply fills the merchant title and discount fields and keeps the server's qrToken, which the pay
 * button sends back with the entered price and percent. The payment reply opens the browser and
 * closes this screen, and every exit path removes the listener.
 */
package com.telvovo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.activity.BufferSteps;

import app.ui.ServerHelper;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import network.Packet;
import network.PacketListener;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class QrPayActivity extends Activity implements PacketListener, View.OnClickListener {

	public ImageView frameView = null;
	public ScrollView scrollView = null;
	public ImageButton backButton = null;
	/**
	 * The zxing integration's scanner helper, whose result comes back through onActivityResult.
	 */
	public IntentIntegrator scanner = null;

	public Button payButton = null;
	public byte receiveBuffer[] = new byte[4096];
	public int readOffset = 0;
	public String qrToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qrpay);

		frameView = (ImageView) findViewById(R.id.frame);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		payButton = (Button) findViewById(R.id.btn_pay);
		payButton.setOnClickListener(this);
		scanner = new IntentIntegrator(this);
		// Lets the scan screen rotate and shows an empty prompt.
		scanner.addExtra("SCAN_ORIENTATION_LOCKED", false);
		scanner.addExtra("PROMPT_MESSAGE", "");
		scanner.initiateScan();
		MainActivity.scaleLayoutTree(this, null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseActivityResult returns null for results that did not come from the scanner, and
		// those are passed on to the superclass.
		final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null) {
			// Null contents means the scan ended without a code, so the screen closes.
			if (scanResult.getContents() != null) {
				frameView.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				// SEND request packet
				ServerHelper.connection.addListener(this);
				readOffset = 2;
				readOffset = ServerHelper.writeString(readOffset, "service");
				readOffset = ServerHelper.writeString(readOffset, "get_qrcode_info");
				readOffset = ServerHelper.writeString(readOffset, "idbusiness");
				readOffset = ServerHelper.writeString(readOffset, ServicePageActivity.businessId);
				readOffset = ServerHelper.writeString(readOffset, "idmember");
				readOffset = ServerHelper.writeString(readOffset, MainActivity.memberId);
				readOffset = ServerHelper.writeString(readOffset, "qrcode");
				readOffset = ServerHelper.writeString(readOffset, scanResult.getContents());
				ServerHelper.connection.send(readOffset, ServerHelper.buffer);
			} else {
				ServerHelper.connection.removeListener(this);
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (v == payButton) {
			EditText disPercent = (EditText) findViewById(R.id.dis_percent);
			EditText price = (EditText) findViewById(R.id.price);
			// When BufferSteps.p returns true for the price field, a toast is shown and no request
			// is sent.
			if (BufferSteps.p(price, "")) {
				Toast.makeText(this, "اشکال در مبلغ پرداختی", Toast.LENGTH_LONG).show();
			} else {
				readOffset = 2;
				readOffset = ServerHelper.writeString(readOffset, "service");
				readOffset = ServerHelper.writeString(readOffset, "qrcode_payment");
				readOffset = ServerHelper.writeString(readOffset, "idmember");
				readOffset = ServerHelper.writeString(readOffset, MainActivity.memberId);
				readOffset = ServerHelper.writeString(readOffset, "idbusiness");
				readOffset = ServerHelper.writeString(readOffset, ServicePageActivity.businessId);
				readOffset = ServerHelper.writeString(readOffset, "qrcode");
				// qrToken comes from the get_qrcode_info reply, and the request follows the same
				// key-then-value layout as the other requests.
				readOffset = ServerHelper.writeString(readOffset, qrToken);

				readOffset = ServerHelper.writeString(readOffset, "price");
				// Price and percent are taken from the fields' text, so the percent sent is the
				// server's value unless the user edited it.
				readOffset = BufferSteps.writeText(price, readOffset);

				readOffset = ServerHelper.writeString(readOffset, "percent");
				readOffset = BufferSteps.writeText(disPercent, readOffset);
				ServerHelper.connection.send(readOffset, ServerHelper.buffer);
			}
		} else if (v == backButton) {
			ServerHelper.connection.removeListener(this);
			finish();
		}
	}

	@Override
	public void onDataReceived(Packet packet, int packetLength) {
		final String res = ServerHelper.readString(0, packet.data);
		if (res.equals("get_qrcode_info")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The packet is copied and read here, on the UI thread, so a later packet
					// cannot overwrite it before it is read.
					System.arraycopy(packet.data, 0, receiveBuffer, 0, packetLength);
					readOffset = BufferSteps.offsetAfter(res, 1, 0);
					String errorCode = ServerHelper.readString(readOffset, receiveBuffer);
					readOffset = BufferSteps.offsetAfter(errorCode, 1, readOffset);
					// "00" is the only code treated as success; any other code is followed by a
					// message, which is shown before the screen is left.
					if (errorCode.equals("00")) {
						String title = ServerHelper.readString(readOffset, receiveBuffer);
						readOffset = BufferSteps.offsetAfter(title, 1, readOffset);
						EditText merchantTitleEdit = (EditText) findViewById(R.id.merchant_title);
						merchantTitleEdit.setText(title);

						String disPercent = ServerHelper.readString(readOffset, receiveBuffer);
						readOffset = BufferSteps.offsetAfter(disPercent, 1, readOffset);
						EditText disPercentEdit = (EditText) findViewById(R.id.dis_percent);
						disPercentEdit.setText(disPercent);

						// Kept for the payment request that onClick sends.
						qrToken = ServerHelper.readString(readOffset, receiveBuffer);
						readOffset = BufferSteps.offsetAfter(qrToken, 1, readOffset);
					} else {
						String message = ServerHelper.readString(readOffset, receiveBuffer);
						readOffset = BufferSteps.offsetAfter(message, 1, readOffset);
						Toast.makeText(QrPayActivity.this, message, Toast.LENGTH_LONG).show();
						onBackPressed();
					}
				}
			});
		} else if (res.equals("qrcode_payment")) {
			// The payment reply is parsed on the receiving thread, from the packet's own bytes. The
			// browser opens with the token appended, encoded.
			String token = ServerHelper.readString(BufferSteps.offsetAfter(res, 1, 0), packet.data);
			// Uri.encode percent-encodes the token, so characters such as & or spaces cannot break
			// the query string.
			String link = "https://203.0.113.7/call.html?token=" + Uri.encode(token);
			final Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			startActivity(browser);
			// The listener is removed before finish so that no further packets reach this closed
			// activity.
			ServerHelper.connection.removeListener(this);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		ServerHelper.connection.removeListener(this);
		finish();
	}
}

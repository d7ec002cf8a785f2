/*
 * Bill payment screen that sends a bill ID and payment ID to the server and shows the returned
 * bill type and amount. The server's payment token is kept in a field and used by the pay button
 * to open a payment page in the browser. The activity registers as a packet listener in onCreate
 * and removes itself on every exit path, so it stops getting replies after it closes.
 */
package com.telvovo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;

import app.ui.ServerHelper;
import network.Packet;
import network.PacketListener;

public class BillActivity 
	extends BaseActivity
	implements PacketListener,View.OnClickListener
{
	public ImageButton backButton = null;
	public Button getInfoButton = null;
	public Button payButton = null;
	public Button cancelButton = null;
	public EditText billIdField = null;
	public EditText payIdField = null;
	public byte[] buffer = new byte[4096];
	public int readOffset;
	/**
	 * Set only from a successful get_bill_info reply; the pay button puts it into the payment URL.
	 */
	public String token;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);

     	backButton = (ImageButton)findViewById(R.id.btn_back);
     	backButton.setOnClickListener(this);
     	getInfoButton = (Button)findViewById(R.id.get_info);
     	getInfoButton.setOnClickListener(this);
     	payButton = (Button)findViewById(R.id.dopay);
     	payButton.setOnClickListener(this);
     	cancelButton = (Button)findViewById(R.id.cancel);
     	cancelButton.setOnClickListener(this);
     	billIdField = (EditText)findViewById(R.id.bill_id);
     	payIdField = (EditText)findViewById(R.id.pay_id);
        
        ServerHelper.connection.addListener(this);
        MainActivity.scaleLayoutTree(this, null);
    }
    
	public void onBackPressed() {
		ServerHelper.connection.removeListener(this);
		finish();
	}

	public void onClick(View v){
		if(v == getInfoButton){
			String message = "";
			// If BufferSteps.p flags the bill ID field (or, after it, the payment ID field), no
			// request is sent and a toast names the bad field.
			if(BufferSteps.p(billIdField, "")){
				message = "اشکال در مقدار شناسه قبض";				
			}
			else if(BufferSteps.p(payIdField, "")){
				message = "اشکال در مقدار شناسه پرداخت";				
			}
			else {
				// The request is get_bill_info with the pairs bill_id and pay_id, each value taken
				// from its text field and written from offset 2.
				readOffset = 2;
				readOffset = ServerHelper.writeString(readOffset,"service");
				readOffset = ServerHelper.writeString(readOffset,"get_bill_info");
				readOffset = ServerHelper.writeString(readOffset,"bill_id");
				readOffset = BufferSteps.writeText(billIdField, readOffset);
				readOffset = ServerHelper.writeString(readOffset,"pay_id");
				readOffset = BufferSteps.writeText(payIdField, readOffset);
				ServerHelper.connection.send(readOffset, ServerHelper.buffer);
				return;
			}
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			return;
		}
		if(v == payButton){
			// The token is URL-encoded before it is added as a query value, so its characters
			// cannot break the URL.
			String url = "https://203.0.113.7/call.html?token=" + Uri.encode(token);
          	Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          	startActivity(browser);
		}
		else if(v != backButton && v != cancelButton){
			return;
		}
		ServerHelper.connection.removeListener(this);
		finish();
	}

	@Override
	public void onDataReceived(Packet packet, int length){
		// The type is read straight from packet.data so that other packet types are dropped before
		// any work is posted to the UI thread.
		final String packetType = ServerHelper.readString(0, packet.data);
		if(!packetType.equals("get_bill_info")) return;
		runOnUiThread(new Runnable() {
			public void run(){
				// Copied and read on the UI thread, so a later packet cannot overwrite it first.
				System.arraycopy(packet.data, 0, buffer, 0, length);
				readOffset = BufferSteps.offsetAfter(packetType, 1, 0);
				String result = ServerHelper.readString(readOffset, buffer);
				readOffset = BufferSteps.offsetAfter(result, 1, readOffset);
				// "00" means success. Any other result code is followed by a message string, which
				// is shown to the user instead.
				if(!result.equals("00")){
					String message = ServerHelper.readString(readOffset, buffer);
					readOffset = BufferSteps.offsetAfter(message, 1, readOffset);
					Toast.makeText(BillActivity.this, message, Toast.LENGTH_LONG).show();
					return;
				}
				String type = ServerHelper.readString(readOffset, buffer);
				readOffset = BufferSteps.offsetAfter(type, 1, readOffset);
				EditText infoField = (EditText)findViewById(R.id.bill_type);
				infoField.setText(type);
				String amount = ServerHelper.readString(readOffset, buffer);
				readOffset = BufferSteps.offsetAfter(amount, 1, readOffset);
				infoField = (EditText)findViewById(R.id.amount);
				infoField.setText(amount);
				token = ServerHelper.readString(readOffset, buffer);
				readOffset = BufferSteps.offsetAfter(token, 1, readOffset);
				// A token of "01" counts as a failure, so the pay button is enabled only when a
				// real token arrives.
				if(token.equals("01"))
					Toast.makeText(BillActivity.this, "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
				else
					payButton.setEnabled(true);
			}
		});		
	}

}

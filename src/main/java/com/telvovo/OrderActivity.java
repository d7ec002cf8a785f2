/*
 * Collects barcodes with the zxing scanner and sends them as one product_order request. onCreate
 * starts a scan at once. onActivityResult counts each scanned code in scannedCounts and starts the
 * next scan, so scanning repeats until the user cancels. On cancel the order form is shown with
 * the number of distinct codes, or the activity closes if nothing was scanned. The order button
 * sends the member, business, distinct count and a code:count list, then closes without waiting
 * for a reply.
 */
package com.telvovo;

import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;

import base.BaseActivity;
import com.eshragh.MainActivity;
import com.haj_ziyarat.R;
import network.Packet;
import network.PacketListener;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import app.ui.ServerHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OrderActivity extends
		BaseActivity implements PacketListener,OnClickListener
{
	public ScrollView scrollView=null;
	public ImageButton backButton=null;
	public IntentIntegrator scanner=null;
	public Button orderButton=null;
	public EditText countInput=null;
	/**
	 * Receives copies of incoming packets in onDataReceived, and grows past 4096 bytes when a
	 * packet needs it.
	 */
	public byte buffer[]=new byte[4096];
	public int readPos=0;
	/**
	 * Maps each barcode to its count, stored as a decimal string. The raw type means values are
	 * cast back to String when read.
	 */
	public HashMap scannedCounts=new HashMap();
	// --------------------------------------------------------------------------------------------

	@Override
	public final void onCreate(
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);

		scrollView=(ScrollView) findViewById(R.id.scroll_view);
		backButton=(ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		orderButton=(Button) findViewById(R.id.btn_order);
		orderButton.setOnClickListener(this);
		countInput=(EditText) findViewById(R.id.count);
		
		scanner=new IntentIntegrator(this);
		scanner.addExtra("SCAN_ORIENTATION_LOCKED",Boolean.valueOf(false));
		scanner.addExtra("PROMPT_MESSAGE","");
		// The first scan starts before any user action. The order form is only used after scanning
		// is cancelled.
		scanner.initiateScan();

		MainActivity.scaleLayoutTree(this,null);
	}

	// --------------------------------------------------------------------------------------------
	@Override
	public final void onPause() {
		super.onPause();
	}

	// --------------------------------------------------------------------------------------------
	@Override
	public final void onResume() {
		super.onResume();
	}

	// --------------------------------------------------------------------------------------------
	@Override
	public final void onBackPressed() {
		ServerHelper.connection.removeListener(this);
		finish();
	}

	// --------------------------------------------------------------------------------------------
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseActivityResult returns null for results that are not from the scanner, and those go
		// to super.
		IntentResult scanResult=IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if(scanResult != null)
		{
			final String barcode=scanResult.getContents();
			// A null content means the scan was cancelled rather than read.
			if(barcode == null)
			{
				// scanning was cancelled: show the collected items or leave
				if(scannedCounts.size()>0)
				{
					scrollView.setVisibility(View.VISIBLE);
					// Shows the number of distinct barcodes, not the sum of counts: scanning A
					// twice and B once shows 2.
					countInput.setText(""+scannedCounts.size());
				} else {
					ServerHelper.connection.removeListener(this);
					finish();
				}

			} else {
				// Uses the static toneGenerator of ServicePageActivity, so it must be set before a
				// scan returns.
				ServicePageActivity.toneGenerator.startTone(ToneGenerator.TONE_PROP_PROMPT);

				String barcodeCount=(String) scannedCounts.get(barcode);
				if(barcodeCount == null)
				{
					// The first sighting of a code stores "1".
					scannedCounts.put(barcode,"1");
				} else {
					// Later sightings parse and increment the count, so "2" becomes "3".
					int count=Integer.valueOf(barcodeCount).intValue();
					count++;
					scannedCounts.put(barcode,""+count);
				}
				// Restarts the scanner, which keeps the loop going until a cancel.
				scanner.initiateScan();
			}

		} else {
			super.onActivityResult(requestCode,resultCode,intent);
		}

	}
	// --------------------------------------------------------------------------------------------
	@Override
	public void onClick(View view) {
		 if(view==orderButton)
		 {
		    readPos=2;
		    readPos=ServerHelper.writeString(readPos,"service");
			readPos=ServerHelper.writeString(readPos,"product_order");
			readPos=ServerHelper.writeString(readPos,"idmember");
			readPos=ServerHelper.writeString(readPos,MainActivity.memberId);
			readPos=ServerHelper.writeString(readPos,"idbusiness");
			readPos=ServerHelper.writeString(readPos,ServicePageActivity.businessId);
			readPos=ServerHelper.writeString(readPos,"count");
			// This is the number of distinct barcodes, matching what countInput shows.
			readPos=ServerHelper.writeString(readPos,""+scannedCounts.size());
			String data="";
			// Builds code:count pairs, each followed by a comma, such as A:2,B:1, with a trailing
			// comma. HashMap order is unspecified, so the pairs may come in any order.
			for(Iterator iterator=scannedCounts.entrySet().iterator();iterator.hasNext();)
			{
			    Map.Entry entry=(Map.Entry)iterator.next();
			    data=(new StringBuilder()).append(data).append(((String)entry.getKey())).append(":").toString();
			    data=(new StringBuilder()).append(data).append(((String)entry.getValue())).append(",").toString();
			}

			readPos=ServerHelper.writeString(readPos,"data");
			readPos=ServerHelper.writeString(readPos,data);
                   ServerHelper.connection.send(readPos,ServerHelper.buffer);
                   // The listener is dropped and the screen closed right after sending, so no
                   // reply is handled here.
                   ServerHelper.connection.removeListener(this);
                   finish();
		 }
		 else
		 if(view==backButton)

		 {
 			ServerHelper.connection.removeListener(this);
 			finish();
		 }
		 
	}

	@Override
	public final void	onDataReceived(Packet packet,final int packetLen)
	{
		if(buffer.length<packetLen+10)
			buffer=new byte[packetLen+10];
		// The packet is copied and parsed on the thread that delivers it, not on the UI thread.
		System.arraycopy(packet.data, 0, buffer, 0, packetLen);
		readPos=0;
		final String funcName=ServerHelper.readString(readPos,buffer);
		readPos+=funcName.length()+1;

		// Any reply name other than get_qrcode_info is ignored.
		if(!funcName.equals("get_qrcode_info"))
			return;

		runOnUiThread(new Runnable()
        {
			@Override
			public void run() {
			}

		});
	}

}

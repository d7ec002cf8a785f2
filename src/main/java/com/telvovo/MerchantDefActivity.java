/*
 * Form for creating or editing a merchant record, talking to the server through ServerHelper's
 * shared connection and buffer with packets made of strings. In onCreate it registers itself as a
 * packet listener, and when MerchantListActivity.selectedTag is non-empty it sends
 * get_merchant_data and hides the form until the reply fills every field. The okay button checks
 * the input, writes each field as a name/value pair and sends add_merchant. The delete button asks
 * for confirmation and sends delete_merchant. Both set MerchantListActivity.pendingAction and
 * unregister the listener before finishing. Handling of the replies is moved onto the UI thread
 * with runOnUiThread.
 */
package com.telvovo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import app.ui.ServerHelper;
import network.Packet;
import network.PacketListener;

public class MerchantDefActivity extends Activity implements View.OnClickListener, PacketListener {
	public ImageButton backButton = null;
	public Button okayButton = null, cancelButton = null, deleteButton = null, getImageButton = null, getLocationButton = null;

	public LinearLayout itemListLayout = null;
	/**
	 * Running write or read position in a packet; shared by the request builders and the reply
	 * parser, each of which resets it before use.
	 */
	public int packetOffset;

	public TextView titleText = null;

	/**
	 * Holds a copy of a get_merchant_data reply; it is 4096 bytes, and a replyLength above that
	 * makes the arraycopy in onDataReceived throw.
	 */
	public byte[] buffer = new byte[1024 * 4];
	public EditText imageSizeText = null;
	/**
	 * Image bytes returned by GetImageActivity; null until an image is picked.
	 */
	public byte[] imageBytes = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_merchant_def);

		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		okayButton = (Button) findViewById(R.id.okay);
		cancelButton = (Button) findViewById(R.id.cancel);
		deleteButton = (Button) findViewById(R.id.delete);
		okayButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		getImageButton = (Button) findViewById(R.id.get_image);
		getLocationButton = (Button) findViewById(R.id.get_location);
		getImageButton.setOnClickListener(this);
		getLocationButton.setOnClickListener(this);

		itemListLayout = (LinearLayout) findViewById(R.id.item_list);
		MainActivity.scaleLayoutTree(this, null);
		
		ServerHelper.thread = null;
		titleText = (TextView) findViewById(R.id.titletext);
		
		imageSizeText = (EditText) findViewById(R.id.image_size);
		
		// Registered here and removed again on back, cancel, save, delete and in onDestroy, so
		// replies stop reaching this activity once it is finishing.
		ServerHelper.connection.addListener(this);

		// editing an existing merchant: request its data from the server
		if (!MerchantListActivity.selectedTag.equals(""))
		{
			titleText.setText("ویرایش اطلاعات پذیرنده");
			
			// Writing starts at offset 2, leaving the first two bytes untouched by these calls;
			// each writeString returns the offset just past what it wrote, which feeds the next
			// call, giving the pairs service=get_merchant_data and idtable=selectedTag.
			packetOffset = 2;
			packetOffset = ServerHelper.writeString(packetOffset, "service");
			packetOffset = ServerHelper.writeString(packetOffset, "get_merchant_data");
			packetOffset = ServerHelper.writeString(packetOffset, "idtable");
			packetOffset = ServerHelper.writeString(packetOffset, MerchantListActivity.selectedTag);
			ServerHelper.connection.send(packetOffset, ServerHelper.buffer);
			
			// The form stays hidden until the get_merchant_data reply has been read into it in
			// onDataReceived.
			itemListLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public final void onBackPressed() {
		// Finishes directly without calling super, after unregistering so no reply is handled by
		// the closing activity.
		ServerHelper.connection.removeListener(this);
		finish();
	}

	@Override
	protected void onDestroy() {
		ServerHelper.connection.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == getImageButton) {
			Intent newIntent = new Intent(this, GetImageActivity.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// Request code 1; onActivityResult does not check it, so any RESULT_OK result is
			// treated as the picked image.
			startActivityForResult(newIntent, 1); 
		} else if (v == getLocationButton) {
		} else if (v == backButton || v == cancelButton) {
			ServerHelper.connection.removeListener(this);
			finish();
		} else if (v == okayButton) {
			EditText manager = (EditText) findViewById(R.id.merchant_name);
			EditText title = (EditText) findViewById(R.id.merchant_title);
			EditText business_code = (EditText) findViewById(R.id.idbusiness);
			EditText group = (EditText) findViewById(R.id.idinfo);
			Spinner discountPaySpinner = (Spinner) findViewById(R.id.spinner1);
			EditText discount = (EditText) findViewById(R.id.discount);
			Spinner installmentPaySpinner = (Spinner) findViewById(R.id.spinner2);
			Spinner creditPaySpinner = (Spinner) findViewById(R.id.spinner3);
			EditText qrcode = (EditText) findViewById(R.id.qrcode);
			EditText iban = (EditText) findViewById(R.id.iban);
			Spinner category = (Spinner) findViewById(R.id.spinner4);
			EditText description = (EditText) findViewById(R.id.job_desc);
			EditText phone = (EditText) findViewById(R.id.phone);
			EditText mobile = (EditText) findViewById(R.id.mobile);
			EditText city = (EditText) findViewById(R.id.city);
			EditText address = (EditText) findViewById(R.id.address);
			Spinner state = (Spinner) findViewById(R.id.spinner5);
			
			String s;


			// Each check below stops at the first failing field, shows that field's own toast and
			// returns, so nothing is sent until every check passes.
			if (BufferSteps.p(manager, "")) {
				s = "اشکال در مقدار نام مدیر";
				Toast.makeText(this, s, Toast.LENGTH_LONG).show();
				return;
			}
			

			if (BufferSteps.p(title, "")) {
				s = "اشکال در مقدار عنوان پذیرنده";
				Toast.makeText(this, s, Toast.LENGTH_LONG).show();
				return;
			}
			

			if (BufferSteps.p(business_code, "")) {
				s = "اشکال در مقدار کد کسب و کار";
				Toast.makeText(this, s, Toast.LENGTH_LONG).show();
				return;
			}
			
			// last digit is a check digit: sum of the other digits modulo 9
			s = business_code.getText().toString();
			// Subtracting 48 turns '0'..'9' into 0..9. For "12341" the first four digits sum to
			// 10, 10 % 9 is 1 and matches the last digit, so it passes, while "12340" fails. Codes
			// of length 0 or 1 are always rejected.
			int len = s.length();
			Boolean b;
			if (len > 1) {
				int last = s.charAt(len - 1) - 48;
				int check = 0;
				for (int i = 0; i < len - 1; i++)
					check += s.charAt(i) - 48;
				b = last == check % 9;
			} else
				b = Boolean.valueOf(false);
			if (!b.booleanValue()) {
				s = "اشکال در مقدار کد کسب و کار";
				Toast.makeText(this, s, Toast.LENGTH_LONG).show();
				return;
			}
			
			
			if (BufferSteps.p(qrcode, "")) {
				s = "اشکال در مقدار qrcode";
				Toast.makeText(this, s, Toast.LENGTH_LONG).show();
				return;
			}
			

			if (BufferSteps.p(iban, "")) {
				s = "اشکال در مقدار شماره شبا";
				Toast.makeText(this, s, Toast.LENGTH_LONG).show();
				return;
			}
			
			// The add_merchant request is a sequence of name/value string pairs; idmerchant
			// carries selectedTag, which is empty when the form was opened without a selected
			// merchant and holds the edited record's tag otherwise.
			packetOffset = 2;
			packetOffset = ServerHelper.writeString(packetOffset, "service");
			packetOffset = ServerHelper.writeString(packetOffset, "add_merchant");
			packetOffset = ServerHelper.writeString(packetOffset, "idmember");
			packetOffset = ServerHelper.writeString(packetOffset, MainActivity.memberId);
			packetOffset = ServerHelper.writeString(packetOffset, "idclub");
			packetOffset = ServerHelper.writeString(packetOffset, MainActivity.primaryValue);
			packetOffset = ServerHelper.writeString(packetOffset, "idmerchant");
			packetOffset = ServerHelper.writeString(packetOffset, MerchantListActivity.selectedTag);
			packetOffset = ServerHelper.writeString(packetOffset, "idbusiness");
			// Form values are written with BufferSteps helpers that, like writeString, return the
			// next offset, so the chain of assignments must stay unbroken.
			packetOffset = BufferSteps.writeText(business_code, packetOffset);
			
			packetOffset = ServerHelper.writeString(packetOffset, "idinfo");
			packetOffset = BufferSteps.writeText(group, packetOffset);
			packetOffset = ServerHelper.writeString(packetOffset, "merchant_name");
			packetOffset = BufferSteps.writeText(manager, packetOffset);
			packetOffset = ServerHelper.writeString(packetOffset, "merchant_title");
			packetOffset = BufferSteps.writeText(title, packetOffset);
			
			packetOffset = ServerHelper.writeString(packetOffset, "discount_pay");
			// Spinner fields go through writeSelection rather than writeText; the same pattern is
			// used for the three payment spinners, category and state.
			packetOffset = BufferSteps.writeSelection(discountPaySpinner, new StringBuilder(), "", packetOffset);
			packetOffset = ServerHelper.writeString(packetOffset, "discount");
			packetOffset = BufferSteps.writeText(discount, packetOffset);
			packetOffset = ServerHelper.writeString(packetOffset, "installment_pay");
			packetOffset = BufferSteps.writeSelection(installmentPaySpinner, new StringBuilder(), "", packetOffset);

			packetOffset = ServerHelper.writeString(packetOffset, "credit_pay");
			packetOffset = BufferSteps.writeSelection(creditPaySpinner, new StringBuilder(), "", packetOffset);
			packetOffset = ServerHelper.writeString(packetOffset, "qrcode");
			packetOffset = BufferSteps.writeText(qrcode, packetOffset);
			packetOffset = ServerHelper.writeString(packetOffset, "iban");
			packetOffset = BufferSteps.writeText(iban, packetOffset);
			
			packetOffset = ServerHelper.writeString(packetOffset, "category");
			packetOffset = BufferSteps.writeSelection(category, new StringBuilder(), "", packetOffset);
			packetOffset = ServerHelper.writeString(packetOffset, "job_desc");
			packetOffset = BufferSteps.writeText(description, packetOffset);
			packetOffset = ServerHelper.writeString(packetOffset, "phone");
			packetOffset = BufferSteps.writeText(phone, packetOffset);
			packetOffset = ServerHelper.writeString(packetOffset, "mobile");
			packetOffset = BufferSteps.writeText(mobile, packetOffset);
			
			packetOffset = ServerHelper.writeString(packetOffset, "city");
			packetOffset = BufferSteps.writeText(city, packetOffset);
			packetOffset = ServerHelper.writeString(packetOffset, "address");
			packetOffset = BufferSteps.writeText(address, packetOffset);
			packetOffset = ServerHelper.writeString(packetOffset, "state");
			packetOffset = BufferSteps.writeSelection(state, new StringBuilder(), "", packetOffset);
			
			// The request is built in ServerHelper.buffer, the same shared buffer the load and
			// delete requests use, so it must be sent before any other request is written there.
			ServerHelper.connection.send(packetOffset, ServerHelper.buffer);
			// Tells MerchantListActivity that a save ran: 1 after a save, 2 after a delete, and
			// CancelClickListener resets it to 0.
			MerchantListActivity.pendingAction = 1;
			ServerHelper.connection.removeListener(this);
			
			try {
				// Blocks for one second before finishing; an interrupt only ends the wait early.
				Thread.sleep(1000);
			} catch(InterruptedException e) { }
			
			finish();
		} else if (v == deleteButton) {
			// With no selected merchant there is nothing to delete, so no dialog is shown.
			if(MerchantListActivity.selectedTag.equals(""))
				return;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("حذف پذیرنده");
			builder.setMessage("مایل به حذف این مولفه هستید؟");

			builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Same layout as the load request: pairs service=delete_merchant and
					// idtable=selectedTag, written from offset 2.
					packetOffset = 2;
					packetOffset = ServerHelper.writeString(packetOffset, "service");
					packetOffset = ServerHelper.writeString(packetOffset, "delete_merchant");
					packetOffset = ServerHelper.writeString(packetOffset, "idtable");
					packetOffset = ServerHelper.writeString(packetOffset, MerchantListActivity.selectedTag);
					ServerHelper.connection.send(packetOffset, ServerHelper.buffer);
					MerchantListActivity.pendingAction = 2;
					// The outer activity must be named explicitly here, since this refers to the
					// anonymous dialog listener.
					ServerHelper.connection.removeListener(MerchantDefActivity.this);
					
					// The activity is finished before the dialog is dismissed.
					finish();
					dialog.dismiss();
				}
			});

			builder.setNegativeButton("خیر", new CancelClickListener());

			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	@Override
	public final void onActivityResult(int act, int res, Intent data)
	{
		super.onActivityResult(act, res, data);
		// Only RESULT_OK is handled; the image arrives as the "bmp" byte array extra, and its
		// length, such as 2048 for a 2048-byte image, is shown in the size field.
		if(res == RESULT_OK)
		{
			Bundle b = data.getExtras();
			imageBytes = b.getByteArray("bmp");
			imageSizeText.setText("" + imageBytes.length);
		}
	}

	@Override
	public final void onDataReceived(final Packet p, final int replyLength) {
		
		// The first string of each reply names its type; only msg and get_merchant_data are
		// handled, and other types are ignored.
		final String S = ServerHelper.readString(0, p.data);
		if (S.equals("msg")) {
			// Packets arrive on the socket thread, so the toast is shown on the UI thread.
			final String message = ServerHelper.readString(BufferSteps.offsetAfter(S, 1, 0), p.data);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MerchantDefActivity.this, message, Toast.LENGTH_LONG).show();
				}
			});
		} else if (S.equals("get_merchant_data")) {
			// The packet is copied and read on the UI thread, so a later packet cannot overwrite
			// it before it is read.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Copies replyLength bytes from offset 0 into this activity's buffer before
					// any field is read.
					System.arraycopy(p.data, 0, buffer, 0, replyLength);
					// Skips the type string so reading starts at the first field.
					packetOffset = BufferSteps.offsetAfter(S, 1, 0);
					itemListLayout.setVisibility(View.VISIBLE);
					
					// Fields arrive without names, in this fixed order, and each read moves
					// packetOffset to the next field; reordering these lines, or a change in the
					// server's order, puts values into the wrong views. merchant_code appears only
					// in this reply, not in the add_merchant request.
					String s = ServerHelper.readString(packetOffset, buffer);
					packetOffset = BufferSteps.offsetAfter(s, 1, packetOffset);
					((EditText) findViewById(R.id.merchant_code)).setText(s);
					s = ServerHelper.readString(packetOffset, buffer);
					packetOffset = BufferSteps.offsetAfter(s, 1, packetOffset);
					((EditText) findViewById(R.id.merchant_name)).setText(s);
					s = ServerHelper.readString(packetOffset, buffer);
					packetOffset = BufferSteps.offsetAfter(s, 1, packetOffset);
					((EditText) findViewById(R.id.merchant_title)).setText(s);
					s = ServerHelper.readString(packetOffset, buffer);
					packetOffset = BufferSteps.offsetAfter(s, 1, packetOffset);
					((EditText) findViewById(R.id.idbusiness)).setText(s);
					s = ServerHelper.readString(packetOffset, buffer);
					packetOffset = BufferSteps.offsetAfter(s, 1, packetOffset);
					((EditText) findViewById(R.id.idinfo)).setText(s);
					s = ServerHelper.readString(packetOffset, buffer);
					packetOffset = BufferSteps.offsetAfter(s, 1, packetOffset);
					// Spinner values are applied through BufferSteps.selectPosition instead of
					// setText.
					BufferSteps.selectPosition(s, (Spinner) findViewById(R.id.spinner1));
					s = ServerHelper.readString(packetOffset, buffer);
					packetOffset = BufferSteps.offsetAfter(s, 1, packetOffset);
					((EditText) findViewById(R.id.discount)).setText(s);
					s = ServerHelper.readString(packetOffset, buffer);
					packetOffset = BufferSteps.offsetAfter(s, 1, packetOffset);
					BufferSteps.selectPosition(s, (Spinner) findViewById(R.id.spinner2));
					s = ServerHelper.readString(packetOffset, buffer);
					packetOffset = BufferSteps.offsetAfter(s, 1, packetOffset);
					BufferSteps.selectPosition(s, (Spinner) findViewById(R.id.spinner3));
					s = ServerHelper.readString(packetOffset, buffer);
					packetOffset = BufferSteps.offsetAfter(s, 1, packetOffset);
					((EditText) findViewById(R.id.qrcode)).setText(s);
					s = ServerHelper.readString(packetOffset, buffer);
					packetOffset = BufferSteps.offsetAfter(s, 1, packetOffset);
					((EditText) findViewById(R.id.iban)).setText(s);
					s = ServerHelper.readString(packetOffset, buffer);
					packetOffset = BufferSteps.offsetAfter(s, 1, packetOffset);
					BufferSteps.selectPosition(s, (Spinner) findViewById(R.id.spinner4));
					s = ServerHelper.readString(packetOffset, buffer);
					packetOffset = BufferSteps.offsetAfter(s, 1, packetOffset);
					((EditText) findViewById(R.id.job_desc)).setText(s);
					s = ServerHelper.readString(packetOffset, buffer);
					packetOffset = BufferSteps.offsetAfter(s, 1, packetOffset);
					((EditText) findViewById(R.id.phone)).setText(s);
					s = ServerHelper.readString(packetOffset, buffer);
					packetOffset = BufferSteps.offsetAfter(s, 1, packetOffset);
					((EditText) findViewById(R.id.mobile)).setText(s);
					s = ServerHelper.readString(packetOffset, buffer);
					packetOffset = BufferSteps.offsetAfter(s, 1, packetOffset);
					((EditText) findViewById(R.id.city)).setText(s);
					s = ServerHelper.readString(packetOffset, buffer);
					packetOffset = BufferSteps.offsetAfter(s, 1, packetOffset);
					((EditText) findViewById(R.id.address)).setText(s);
					// state is the last field read; anything after it in the reply is left unread.
					s = ServerHelper.readString(packetOffset, buffer);
					packetOffset = BufferSteps.offsetAfter(s, 1, packetOffset);
					BufferSteps.selectPosition(s, (Spinner) findViewById(R.id.spinner5));
				}
			});
		}
	}

}

/*
 * Shows the cart for the current member and business, lets the user change item counts, the
 * delivery option and wallet use, and submits payment. onCreate binds the views, registers this
 * object as a packet listener and sends a get_cart_list request. onDataReceived builds one row per
 * returned item on the UI thread, then reads the wallet, totals, delivery options and an optional
 * address. onClick keeps totalAmount in step with counts, delivery and wallet, and writes count
 * changes into the shared DrawerActivity.itemCounts map, which sendRequest serializes into each
 * request. A send_data packet shows a message or opens a link and then closes the screen, and
 * select_address opens the address screen.
 */
package com.telvovo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import android.support.v4.media.StringSteps;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.ui.DrawerActivity;
import app.ui.ImageLoadTask;
import app.ui.ServerHelper;

import network.Packet;
import network.PacketListener;

import util.StringUtils;

/**
 * One object handles clicks on both the inflated views and the rows built at run time: onClick
 * tests the fixed views by identity first and falls back to the tag prefix of the dynamic ones.
 */
public class CartDefActivity extends BaseActivity
													implements View.OnClickListener, PacketListener
{
	public ImageButton backButton=null;
	public Button payButton=null;
	public Button deleteButton=null;
	public Button discountButton=null;
	public CheckBox walletCheckBox=null;
	public CheckBox pastPayCheckBox=null;

	public RadioButton delivery1Radio=null;
	public RadioButton delivery2Radio=null;
	public RadioButton delivery3Radio=null;
	public RadioButton delivery4Radio=null;

	public EditText sumValue=null;
	public EditText netValue=null;
	public EditText walletBalanceValue=null;
	public EditText walletUsedValue=null;
	public EditText postValue=null;
	public EditText discountValue=null;

	/**
	 * Receives a copy of the first size bytes of each cart or send_data packet before parsing;
	 * System.arraycopy throws if size exceeds this array's length.
	 */
	public byte[] buffer=new byte[80192];
	/**
	 * This single offset is used both to write outgoing requests and to read the copied reply in
	 * buffer. Both happen on the UI thread, one after the other.
	 */
	public int cursor;

	/**
	 * Wallet balance from the cart reply; it is sent as "wallet" in every request, and it is
	 * subtracted from totalAmount only while walletCheckBox is checked.
	 */
	public int walletAmount=0;
	/**
	 * Running net amount shown in netValue: item total plus postPrice minus discountAmount, less
	 * walletAmount while the wallet box is checked; it is sent as "amount".
	 */
	public int totalAmount=0;
	/**
	 * Price of the delivery option currently counted in totalAmount; each delivery radio subtracts
	 * it before adding its own price, so the total holds one delivery price at a time.
	 */
	public int postPrice=0;
	/**
	 * Delivery prices from the cart reply; an option whose name arrives as "null" keeps its price
	 * at 0.
	 */
	public int delivery1Price=0;
	public int delivery2Price=0;
	public int delivery3Price=0;
	public int delivery4Price=0;
	/**
	 * Cart-level discount from the reply; it is subtracted once from totalAmount after parsing and
	 * added back when sumValue is recomputed.
	 */
	public int discountAmount=0;

	/**
	 * Maps item id to the unit price string after the item's percentage discount; INC_ and DEC_
	 * clicks add or subtract this value from totalAmount.
	 */
	public HashMap itemPrices=new HashMap();

	public LinearLayout itemList=null;
	/**
	 * Base address from resources; item images with no URI from the server are loaded from host
	 * plus "/pics/item/".
	 */
	public String host="";

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_def);
		host=getResources().getString(R.string.host);

		walletCheckBox=(CheckBox)findViewById(R.id.wallet_used);
		walletCheckBox.setOnClickListener(this);

		pastPayCheckBox=(CheckBox)findViewById(R.id.past_pay_state);
		pastPayCheckBox.setOnClickListener(this);

		backButton=(ImageButton)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		payButton=(Button)findViewById(R.id.dopay);
		payButton.setOnClickListener(this);

		deleteButton=(Button)findViewById(R.id.delete);
		deleteButton.setOnClickListener(this);

		discountButton=(Button)findViewById(R.id.btn_discount);
		discountButton.setOnClickListener(this);

		delivery1Radio=(RadioButton)findViewById(R.id.btn_delivery1);
		delivery1Radio.setOnClickListener(this);

		delivery2Radio=(RadioButton)findViewById(R.id.btn_delivery2);
		delivery2Radio.setOnClickListener(this);

		delivery3Radio=(RadioButton)findViewById(R.id.btn_delivery3);
		delivery3Radio.setOnClickListener(this);

		delivery4Radio=(RadioButton)findViewById(R.id.btn_delivery4);
		delivery4Radio.setOnClickListener(this);

		sumValue=(EditText)findViewById(R.id.sum_value);
		walletBalanceValue=(EditText)findViewById(R.id.wallet_value1);
		walletUsedValue=(EditText)findViewById(R.id.wallet_value2);
		netValue=(EditText)findViewById(R.id.net_value);
		postValue=(EditText)findViewById(R.id.post_value);
		discountValue=(EditText)findViewById(R.id.discount_value);

		itemList=(LinearLayout)findViewById(R.id.item_list);

		// The listener is registered before the request is sent, so the get_cart_list reply
		// reaches onDataReceived.
		ServerHelper.connection.addListener(this);
		sendRequest("get_cart_list", "0");

		MainActivity.scaleLayoutTree(this, null);
	}

	/**
	 * Appends key and value strings at cursor, and send passes cursor as the length along with
	 * ServerHelper.buffer. Type "0" starts a fresh request at offset 2; any other type continues
	 * from the current cursor, which lets the pay click place delivery_type ahead of these fields.
	 */
	public final void sendRequest(String service, String type)
	{
		if (type.equals("0")) //data request
			cursor=2;
		cursor=ServerHelper.writeString(cursor, "service");
		cursor=ServerHelper.writeString(cursor, service);
		cursor=ServerHelper.writeString(cursor, "idmember");
		cursor=ServerHelper.writeString(cursor, MainActivity.memberId);
		cursor=ServerHelper.writeString(cursor, "idbusiness");
		cursor=ServerHelper.writeString(cursor, ServicePageActivity.businessId);
		cursor=ServerHelper.writeString(cursor, "type");
		cursor=ServerHelper.writeString(cursor, type);
		cursor=ServerHelper.writeString(cursor, "past_pay");
		cursor=ServerHelper.writeString(cursor, ""+pastPayCheckBox.isChecked());

		cursor=ServerHelper.writeString(cursor, "count");
		// "count" is the number of entries in itemCounts, and "data" holds every entry's key and
		// count joined with the ':' and ',' separators passed here, in the map's iteration order.
		cursor=ServerHelper.writeString(cursor, ""+DrawerActivity.itemCounts.size());
		String data="";

		Set set=DrawerActivity.itemCounts.entrySet();
		Iterator iterator=set.iterator();

		while(iterator.hasNext())
		{
			Map.Entry me=(Map.Entry)iterator.next();
			data=StringUtils.concat(StringSteps.b(data), (String)me.getKey(), ":");
			data=StringUtils.concat(StringSteps.b(data), (String)me.getValue(), ",");
		}

		cursor=ServerHelper.writeString(cursor, "data");
		cursor=ServerHelper.writeString(cursor, data);
		cursor=ServerHelper.writeString(cursor, "amount");
		// totalAmount and walletAmount are sent as they stand, whether or not the wallet box is
		// checked.
		cursor=ServerHelper.writeString(cursor, totalAmount+"");
		cursor=ServerHelper.writeString(cursor, "wallet");
		cursor=ServerHelper.writeString(cursor, walletAmount+"");
		cursor=ServerHelper.writeString(cursor, "idservice");

		// An apiCallMode of 2 sends "api_call" as idservice. Otherwise the session id is sent.
		if (DrawerActivity.apiCallMode == 2)
		{
			cursor=ServerHelper.writeString(cursor, "api_call");
		}
		else
		{
			cursor=ServerHelper.writeString(cursor, MainActivity.sessionId);
		}

		ServerHelper.connection.send(cursor, ServerHelper.buffer);
	}

	@Override
	public void onClick(View view)
	{
		if (view==walletCheckBox)
		{
			if (walletCheckBox.isChecked())
			{
				// For totalAmount 120000 and walletAmount 20000, checking gives 100000 and
				// unchecking restores 120000; walletUsedValue shows the amount deducted.
				totalAmount-=walletAmount;
				walletUsedValue.setText(""+walletAmount);
			}
			else
			{
				walletUsedValue.setText("0");
				totalAmount+=walletAmount;
			}
			netValue.setText(""+totalAmount);
		}
		else if (view==pastPayCheckBox)
		{
			pastPayCheckBox.isChecked();
		}
		else if (view==backButton)
		{
			// Every exit from this screen removes the listener before finish, so later packets are
			// not delivered to a closed activity.
			ServerHelper.connection.removeListener(this);
			this.finish();
		}
		else if (view==deleteButton)
		{
			// Empties the counts shared with DrawerActivity, dropping every item from the cart,
			// then closes.
			DrawerActivity.itemCounts.clear();
			ServerHelper.connection.removeListener(this);
			this.finish();
		}
		else if (view==payButton) //pardakht akhar
		{
			// Starts a new request at offset 2 with delivery_type set from the checked radio;
			// sendRequest with type "1" keeps this cursor and appends the cart fields after it.
			cursor=2;
			cursor=ServerHelper.writeString(cursor, "delivery_type");

			if (delivery1Radio.isChecked())
				cursor=ServerHelper.writeString(cursor, "1");
			else if (delivery2Radio.isChecked())
				cursor=ServerHelper.writeString(cursor, "2");
			else if (delivery3Radio.isChecked())
				cursor=ServerHelper.writeString(cursor, "3");
			else if (delivery4Radio.isChecked())
				cursor=ServerHelper.writeString(cursor, "4");

			sendRequest("cart_pay", "1");
			Toast.makeText(this, "لطفا منتظر باشید", Toast.LENGTH_LONG).show();
		}
		else if (view==discountButton)
		{
			Toast.makeText(this, "کد تخفیف معتبر نمی باشد", Toast.LENGTH_LONG).show();
		}
		else if (view==delivery1Radio)
		{
			// Switching delivery swaps the old price for the new one. With totalAmount 100000
			// including postPrice 5000, picking an option priced 8000 gives 100000 - 5000 + 8000 =
			// 103000.
			totalAmount-=postPrice;
			postPrice=delivery1Price;

				postValue.setText(""+postPrice);
				totalAmount+=postPrice;

			netValue.setText(ServerHelper.formatThousands(""+totalAmount));
		}
		else if (view==delivery2Radio)
		{
			totalAmount-=postPrice;
			postPrice=delivery2Price;

				postValue.setText(""+postPrice);
				totalAmount+=postPrice;

			netValue.setText(ServerHelper.formatThousands(""+totalAmount));
		}
		else if (view==delivery3Radio)
		{
			totalAmount-=postPrice;
			postPrice=delivery3Price;

				postValue.setText(""+postPrice);
				totalAmount+=postPrice;

			netValue.setText(ServerHelper.formatThousands(""+totalAmount));
		}
		else if (view==delivery4Radio)
		{
			totalAmount-=postPrice;
			postPrice=delivery4Price;

				postValue.setText(""+postPrice);
				totalAmount+=postPrice;

			netValue.setText(ServerHelper.formatThousands(""+totalAmount));
		}
		else
		{
			// The views reaching this branch are the row buttons built in onDataReceived, tagged
			// with a prefix and the item id; getTag is called without a null check, so any other
			// clickable view here must carry a tag.
			String str = view.getTag().toString();

			if (str.indexOf("INC_") == 0)
			{
				// For tag "INC_42" the counter is looked up as "CNT_42" and the item id is "42",
				// taken after the four-character prefix.
				str = str.replace("INC_","CNT_");
				Button counter = (Button)itemList.findViewWithTag(str);

				if (counter != null)
				{
					String total = counter.getText().toString();

					// A counter showing "##" belongs to a past-pay item, whose count cannot be
					// raised with the plus button.
					if (!total.equals("##"))
					{
						int number = Integer.valueOf(total);
						counter.setText("" + (number + 1));
						ServicePageActivity.toneGenerator.startTone(100);
						ServicePageActivity.toneGenerator.stopTone();

						String itemId=str.substring(4);
						DrawerActivity.itemCounts.put(itemId, ""+(number+1));
						// The unit price stored for this id in itemPrices is added, so the net
						// follows the count: two clicks on a 21250 item add 42500.
						totalAmount+=Integer.valueOf((String)itemPrices.get(itemId));
					}
				}
			}
			else if (str.indexOf("DEC_") == 0)
			{
				String counterTag = str.replace("DEC_","CNT_");
				Button counter = (Button)itemList.findViewWithTag(counterTag);

				if (counter != null)
				{
					String total = counter.getText().toString();

					// For a past-pay item the minus button clears its edit field and removes the
					// item from the cart, closing the screen when no items remain.
					if (total.equals("##"))
					{
						str = str.replace("DEC_","EDIT_");
						EditText value = (EditText)itemList.findViewWithTag(str);
						value.setText("");

						// str now starts with "EDIT_", so the id begins after five characters.
						String itemId=str.substring(5);
						DrawerActivity.itemCounts.remove(itemId);

						if (DrawerActivity.itemCounts.size() == 0)
						{
							ServerHelper.connection.removeListener(CartDefActivity.this);
							CartDefActivity.this.finish();
						}
					}
					else
					{
					int number = Integer.valueOf(total);

					// A count already at 0 is left unchanged. Reaching 0 removes the id from
					// itemCounts, and an empty cart closes the screen.
					if (number > 0)
					{
						--number;
						counter.setText(""+number);

						// str still carries the "DEC_" prefix here, so four characters are
						// stripped.
						String itemId=str.substring(4);

						if (number == 0)
						{
							DrawerActivity.itemCounts.remove(itemId);

							if (DrawerActivity.itemCounts.size() == 0)
							{
								ServerHelper.connection.removeListener(CartDefActivity.this);
								CartDefActivity.this.finish();
							}
						}
						else
						{
							DrawerActivity.itemCounts.put(itemId, "" + number);
						}
						
						totalAmount-=Integer.valueOf((String)itemPrices.get(itemId));
					}
					}
					
					// The tone plays on every minus click that finds a counter, including a count
					// already at 0.
					ServicePageActivity.toneGenerator.startTone(0);
					ServicePageActivity.toneGenerator.stopTone();
				}
			}

			// sumValue shows the amount before delivery, cart discount and wallet. For totalAmount
			// 95000, postPrice 8000, discountAmount 2000 and a checked wallet of 20000: 95000 -
			// 8000 + 2000 + 20000 = 109000.
			sumValue.setText(ServerHelper.formatThousands(""+(totalAmount-postPrice+discountAmount+(walletCheckBox.isChecked()?walletAmount:0))));
			netValue.setText(ServerHelper.formatThousands(""+totalAmount));
		}
	}

	@Override
	public final void onDataReceived(Packet packet,int size)
	{
		// Parsing continues later inside runOnUiThread, which copies the packet into buffer and
		// reads it through the shared cursor there, so a later packet cannot overwrite it first.
		final String cmd=ServerHelper.readString(0, packet.data);

		if (cmd.equals("send_data"))
		{
			// The counts are cleared here, on the listener's thread, before the posted UI work
			// runs.
			DrawerActivity.itemCounts.clear();
			// yek payam server be dast amade. kar ha ra anjam bede va bar gard
			CartDefActivity.this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					System.arraycopy(packet.data, 0, buffer, 0, size);
					cursor=BufferSteps.offsetAfter(cmd, 1, 0);
					String type=ServerHelper.readString(cursor, buffer);
					cursor=BufferSteps.offsetAfter(type, 1, cursor);
					String msg=ServerHelper.readString(cursor, buffer);
					cursor=BufferSteps.offsetAfter(type, 1, cursor);

					// Only "msg" and "link" close the screen; any other type returns and leaves it
					// open.
					if (type.equals("msg"))
					{ //payam
						Toast.makeText(CartDefActivity.this, msg, Toast.LENGTH_LONG).show();
					}
					else if (type.equals("link"))
					{
						Intent browserIntent=new Intent(Intent.ACTION_VIEW, Uri.parse(msg));
						startActivity(browserIntent);
					}
					else
						return;

					ServerHelper.connection.removeListener(CartDefActivity.this);
					CartDefActivity.this.finish();
				}
			});
		}
		else if (cmd.equals("select_address"))
		{
			// Closes this screen through onBackPressed, which also removes the listener, then
			// starts the address screen with no transition animation.
			onBackPressed();
			Intent intent=new Intent(this, SelectAddressActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, 0);
		}
		else if (cmd.equals("get_cart_list"))
		{
			final DisplayMetrics displayMetrics=BufferSteps.metricsOf(getWindowManager().getDefaultDisplay());

			// The status bar height is taken as 25 density units rounded up, 50 pixels at density
			// 2.0, and is subtracted so scaleLayoutParams works from the height below it.
			int statusBarHeight=(int)Math.ceil(25*displayMetrics.density);
			displayMetrics.heightPixels-=statusBarHeight;

			CartDefActivity.this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Context context=getApplicationContext();
					System.arraycopy(packet.data, 0, buffer, 0, size);
					cursor=BufferSteps.offsetAfter(cmd, 1, 0);
					// The item count is one unsigned byte, from 0 to 255: a stored byte of -1
					// becomes 255 after the mask.
					int itemCount=buffer[cursor++] & 0xFF;

					for (int itemIndex=0; itemIndex < itemCount; itemIndex++)
					{
						// Each item carries six strings in this order: id, name, value text, unit
						// price, discount percent and image URI.
						String itemId=ServerHelper.readString(cursor, buffer);
						cursor=BufferSteps.offsetAfter(itemId, 1, cursor);
						String itemName=ServerHelper.readString(cursor, buffer);
						cursor=BufferSteps.offsetAfter(itemName, 1, cursor);
						String itemValue=ServerHelper.readString(cursor, buffer);
						cursor=BufferSteps.offsetAfter(itemValue, 1, cursor);
						String itemPrice=ServerHelper.readString(cursor, buffer);
						cursor=BufferSteps.offsetAfter(itemPrice, 1, cursor);
						String discountValue=ServerHelper.readString(cursor, buffer);
						cursor=BufferSteps.offsetAfter(discountValue, 1, cursor);
						String itemImageUri=ServerHelper.readString(cursor, buffer);
						cursor=BufferSteps.offsetAfter(itemImageUri, 1, cursor);

						LinearLayout itemLayout=new LinearLayout(context); // halghe
						itemLayout.setOrientation(LinearLayout.HORIZONTAL);
						itemLayout.setGravity(Gravity.LEFT);
						itemLayout.setBackgroundResource(R.drawable.cart_layout);
						LinearLayout.LayoutParams itemLayoutParams=new LinearLayout.LayoutParams(700, 275);
						itemLayoutParams.setMargins(10, 10, 10, 0);
						ServerHelper.scaleLayoutParams(displayMetrics, itemLayoutParams);
						itemLayout.setLayoutParams(itemLayoutParams);

						LinearLayout infoLayout=new LinearLayout(context);
						infoLayout.setOrientation(LinearLayout.VERTICAL);
						LinearLayout.LayoutParams infoLayoutParams=new LinearLayout.LayoutParams(480, 275);
						infoLayoutParams.setMargins(10, 10, 10, 10);
						ServerHelper.scaleLayoutParams(displayMetrics, infoLayoutParams);
						infoLayout.setLayoutParams(infoLayoutParams);

						LinearLayout detailLayout=new LinearLayout(context); //halgheye ke toyash esme kala o ... hast
						detailLayout.setOrientation(LinearLayout.VERTICAL);
						LinearLayout.LayoutParams detailLayoutParams=new LinearLayout.LayoutParams(480, 240);
						detailLayoutParams.setMargins(10, 10, 10, 10);
						ServerHelper.scaleLayoutParams(displayMetrics, detailLayoutParams);
						detailLayout.setLayoutParams(detailLayoutParams);

						Button nameButton=new Button(CartDefActivity.this);
						nameButton.setBackgroundResource(0);
						nameButton.setText(itemName);
						LinearLayout.LayoutParams nameButtonLayoutParams=new LinearLayout.LayoutParams(480, 80);
						nameButtonLayoutParams.setMargins(0, 0, 0, 0);
						nameButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
						nameButton.setTextColor(Color.parseColor("#000000"));
						nameButton.setTextSize(16);
						ServerHelper.scaleLayoutParams(displayMetrics, nameButtonLayoutParams);
						nameButton.setPadding(0, 0, 0, 0);
						nameButton.setLayoutParams(nameButtonLayoutParams);
						detailLayout.addView(nameButton);

						// A leading '#' in the value text marks a past-pay item and a leading '*'
						// marks an item with no count buttons; '#' is tested first.
						boolean noRemoveButton=false;
						boolean forPastPay=false;

						if (itemValue.indexOf('#') == 0)
						{
							// replace removes every '#' in the text, not only the leading one.
							itemValue=itemValue.replace("#", "");
							forPastPay=true;
						}
						else if (itemValue.indexOf('*') == 0)
						{
							itemValue=itemValue.replace("*", "");
							noRemoveButton=true;
						}

						Button valueButton=new Button(CartDefActivity.this);
						valueButton.setText(itemValue);
						// A past-pay row uses a shorter value line, leaving room for the edit
						// field added below it.
						LinearLayout.LayoutParams valueButtonLayoutParams=new LinearLayout.LayoutParams(480, forPastPay ? 35 : 80);
						valueButtonLayoutParams.setMargins(0, 5, 0, 0);
						valueButton.setGravity(Gravity.RIGHT);
						valueButton.setTextSize(14);
						valueButton.setBackgroundResource(0);
						ServerHelper.scaleLayoutParams(displayMetrics, valueButtonLayoutParams);
						valueButton.setPadding(0, 0, 0, 0);
						valueButton.setLayoutParams(valueButtonLayoutParams);
						valueButton.setTextColor(Color.parseColor("#000000"));
						detailLayout.addView(valueButton);

						if (forPastPay)
						{
							EditText editLayout=new EditText(CartDefActivity.this);
							editLayout.setPadding(10, 0, 15, 0);
							LinearLayout.LayoutParams editLayoutParams=new LinearLayout.LayoutParams(240, 45);
							editLayoutParams.setMargins(20, -10, 0, 10);
							editLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
							ServerHelper.scaleLayoutParams(displayMetrics, editLayoutParams);
							editLayout.setLayoutParams(editLayoutParams);
							editLayout.setBackgroundResource(R.drawable.edit_item);
							editLayout.setInputType(InputType.TYPE_CLASS_TEXT);
							editLayout.setTextColor(Color.parseColor("#000000"));
							editLayout.setHintTextColor(Color.parseColor("#808080"));
							editLayout.setCursorVisible(true);
							editLayout.setFocusable(true);
							// The field is disabled, so it only displays the count recorded for
							// this id in itemCounts.
							editLayout.setEnabled(false);
							editLayout.setTag("EDIT_" + itemId);
							editLayout.setHint("ثبت مقدار");
							editLayout.setText((String)DrawerActivity.itemCounts.get(itemId));
							editLayout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

							detailLayout.addView(editLayout);
						}

						LinearLayout actionLayout=new LinearLayout(context); //buttonhaye afzayesh o kahesh o ...
						actionLayout.setOrientation(LinearLayout.HORIZONTAL);
						actionLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
						LinearLayout.LayoutParams actionLayoutParams=new LinearLayout.LayoutParams(480, 55);
						actionLayoutParams.setMargins(20, 0, 0, 0);
						ServerHelper.scaleLayoutParams(displayMetrics, actionLayoutParams);
						actionLayout.setLayoutParams(actionLayoutParams);

						Button plusButton;
						Button minusButton;
						Button showButton = null;

						// A '*' item gets one details button tagged INC_ instead of the plus,
						// count and minus buttons, so it has no CNT_ or DEC_ view.
						if (noRemoveButton)
						{
							showButton = new Button(CartDefActivity.this);
							showButton.setBackgroundResource(0);
							LinearLayout.LayoutParams showButtonLayoutParams=new LinearLayout.LayoutParams(160, 50);
							showButtonLayoutParams.setMargins(0, 15, 0, 0);
							showButton.setGravity(Gravity.LEFT);
							showButton.setTextSize(16);
							showButton.setText("مشاهده جزئیات");
							showButton.setTag("INC_" + itemId);
							showButton.setTextColor(Color.parseColor("#0000ff"));
							showButton.setOnClickListener(CartDefActivity.this);
							ServerHelper.scaleLayoutParams(displayMetrics, showButtonLayoutParams);
							showButton.setPadding(25, 0, 0, 0);
							showButton.setLayoutParams(showButtonLayoutParams);
							actionLayout.addView(showButton);
						}
						else
						{
							plusButton=new Button(CartDefActivity.this);
							plusButton.setBackgroundResource(R.drawable.inc);
							LinearLayout.LayoutParams plusButtonLayoutParams=new LinearLayout.LayoutParams(50, 50);
							plusButtonLayoutParams.setMargins(0, 0, 0, 0);
							plusButton.setGravity(Gravity.CENTER);
							plusButton.setTextSize(18);
							plusButton.setTag("INC_" + itemId);
							plusButton.setOnClickListener(CartDefActivity.this);
							ServerHelper.scaleLayoutParams(displayMetrics, plusButtonLayoutParams);
							plusButton.setPadding(0, 0, 0, 0);
							plusButton.setLayoutParams(plusButtonLayoutParams);
							actionLayout.addView(plusButton);

							Button countButton=new Button(CartDefActivity.this);

							if (itemValue.indexOf('*') == 0)
								itemValue=itemValue.replace("*", "");

							// Any past-pay item checks and locks the past-pay box, which
							// sendRequest reports as "past_pay", and its counter shows "##".
							if (forPastPay)
							{
								pastPayCheckBox.setChecked(true);
								pastPayCheckBox.setEnabled(false);
								itemValue="##";
							}
							else
							{
								// The count shown comes from the shared map; a missing or empty
								// entry shows 0.
								itemValue=(String)DrawerActivity.itemCounts.get(itemId);
								if (itemValue == null || itemValue.equals(""))
									itemValue="0";
							}

							countButton.setText(itemValue);
							LinearLayout.LayoutParams countButtonLayoutParams=new LinearLayout.LayoutParams(60, 50);
							countButtonLayoutParams.setMargins(0, 0, 0, 0);
							countButton.setGravity(Gravity.CENTER);
							countButton.setTextSize(14);
							countButton.setTag("CNT_" + itemId);
							countButton.setBackgroundResource(0);
							ServerHelper.scaleLayoutParams(displayMetrics, countButtonLayoutParams);
							countButton.setPadding(0, 0, 0, 0);
							countButton.setLayoutParams(countButtonLayoutParams);
							actionLayout.addView(countButton);

							minusButton=new Button(CartDefActivity.this);
							minusButton.setBackgroundResource(R.drawable.dec);
							LinearLayout.LayoutParams minusButtonLayoutParams=new LinearLayout.LayoutParams(50, 50);
							minusButtonLayoutParams.setMargins(0, 0, 0, 0);
							minusButton.setGravity(Gravity.CENTER);
							minusButton.setTag("DEC_" + itemId);
							minusButton.setOnClickListener(CartDefActivity.this);
							ServerHelper.scaleLayoutParams(displayMetrics, minusButtonLayoutParams);
							minusButton.setPadding(0, 0, 0, 0);
							minusButton.setLayoutParams(minusButtonLayoutParams);
							actionLayout.addView(minusButton);
						}

						Button priceButton=new Button(CartDefActivity.this);
						priceButton.setBackgroundResource(0);
						itemValue=ServerHelper.formatThousands(itemPrice);

						LinearLayout.LayoutParams priceButtonLayoutParams=new LinearLayout.LayoutParams(300, 50);
						priceButtonLayoutParams.setMargins(0, 0, 0, 0);
						priceButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

						// With no discount, the unit price is shown in black with the currency
						// appended; otherwise the original price is greyed and a second line below
						// shows the discounted price.
						if (discountValue.equals("0"))
						{
							priceButton.setTextColor(Color.parseColor("#000000"));
							itemValue+="ریال";
						}
						else
						{
							priceButton.setTextColor(Color.parseColor("#808080"));
						}

						priceButton.setText(itemValue);
						priceButton.setTextSize(16);
						ServerHelper.scaleLayoutParams(displayMetrics, priceButtonLayoutParams);
						priceButton.setPadding(0, 0, 0, 0);
						priceButton.setLayoutParams(priceButtonLayoutParams);
						actionLayout.addView(priceButton);

						detailLayout.addView(actionLayout);

						if (!discountValue.equals("0"))
						{ //tanzil
							priceButton=new Button(CartDefActivity.this);
							priceButton.setBackgroundResource(0);
							// The discounted unit price uses integer division. For price 25000 at
							// 15 percent, 25000 - 15*25000/100 = 21250. The product of percent and
							// price is taken as a long, so a large price cannot overflow it.
							int itemDiscount=(int)(Integer.parseInt(itemPrice)-(long)Integer.parseInt(discountValue)*Integer.parseInt(itemPrice)/100);
							itemValue=ServerHelper.formatThousands(itemDiscount+"");
							priceButtonLayoutParams=new LinearLayout.LayoutParams(480, 35);
							priceButtonLayoutParams.setMargins(0, -5, 0, 0);
							priceButton.setGravity(Gravity.TOP | Gravity.RIGHT);
							priceButton.setTextColor(Color.parseColor("#000000"));
							priceButton.setText(itemValue+" ریال");
							priceButton.setTextSize(16);
							ServerHelper.scaleLayoutParams(displayMetrics, priceButtonLayoutParams);
							priceButton.setPadding(0, 0, 0, 0);
							priceButton.setLayoutParams(priceButtonLayoutParams);

							detailLayout.addView(priceButton);
							// The discounted price is what the count buttons add and subtract, so
							// totals follow the price the user sees in black.
							itemPrices.put(itemId, itemDiscount+"");
						}
						else
						{
							itemPrices.put(itemId, itemPrice);
						}

						itemLayout.addView(detailLayout);

						LinearLayout imageLayout=new LinearLayout(context); //aks
						imageLayout.setOrientation(LinearLayout.VERTICAL);
						LinearLayout.LayoutParams imageLayoutParams=new LinearLayout.LayoutParams(170, 275);
						imageLayoutParams.setMargins(10, 10, 10, 10);
						ServerHelper.scaleLayoutParams(displayMetrics, imageLayoutParams);
						imageLayout.setLayoutParams(imageLayoutParams);

						ImageButton imageButton=new ImageButton(CartDefActivity.this);
						// An empty image URI loads the item's image from host by its id; otherwise
						// the given URI is used with an empty name.
						if (itemImageUri.equals(""))
						{
							new ImageLoadTask(CartDefActivity.this, imageButton, StringUtils.concat(new StringBuilder(), host, "/pics/item/"), BufferSteps.concatenate("item_", itemId, ".jpg"));
						}
						else
						{
							new ImageLoadTask(CartDefActivity.this, imageButton, itemImageUri, "");
						}
						imageButton.setScaleType(ImageView.ScaleType.CENTER);
						LinearLayout.LayoutParams imageButtonLayoutParams=new LinearLayout.LayoutParams(168, 180);
						imageButtonLayoutParams.setMargins(0, 20, 0, 0);
						ServerHelper.scaleLayoutParams(displayMetrics, imageButtonLayoutParams);
						imageButton.setLayoutParams(imageButtonLayoutParams);
						imageLayout.addView(imageButton);

						if (!discountValue.equals("0"))
						{
							// This local button, shown on the image as the percent badge, is
							// separate from the discountButton field.
							Button discountButton=new Button(CartDefActivity.this);
							discountButton.setBackgroundResource(R.drawable.discount_bg);
							LinearLayout.LayoutParams discountButtonLayoutParams=new LinearLayout.LayoutParams(70, 35);
							discountButtonLayoutParams.setMargins(50, 20, 0, 0);
							discountButton.setGravity(Gravity.CENTER);
							discountButton.setTextColor(Color.parseColor("#ffffff"));
							discountButton.setText(""+discountValue+"%");
							discountButton.setTextSize(14);
							ServerHelper.scaleLayoutParams(displayMetrics, discountButtonLayoutParams);
							discountButton.setPadding(0, 0, 0, 0);
							discountButton.setLayoutParams(discountButtonLayoutParams);
							imageLayout.addView(discountButton);
						}

						itemLayout.addView(imageLayout);

						// Inserting at index itemIndex puts the server's items, in server order, ahead of
						// any children the layout already holds.
						itemList.addView(itemLayout, itemIndex);
					}

					// After the items come, in order: wallet balance, item total, four delivery
					// name and price pairs, the cart discount and an optional address block.
					String walletAmountStr=ServerHelper.readString(cursor, buffer);
					cursor=BufferSteps.offsetAfter(walletAmountStr, 1, cursor);
					walletAmount=Integer.valueOf(walletAmountStr);
					walletBalanceValue.setText(ServerHelper.formatThousands(walletAmount+""));

					String totalAmountStr=ServerHelper.readString(cursor, buffer);
					cursor=BufferSteps.offsetAfter(totalAmountStr, 1, cursor);
					totalAmount=Integer.valueOf(totalAmountStr);

					String delivery1Name=ServerHelper.readString(cursor, buffer);
					cursor=BufferSteps.offsetAfter(delivery1Name, 1, cursor);
					String delivery1PriceStr=ServerHelper.readString(cursor, buffer);
					cursor=BufferSteps.offsetAfter(delivery1PriceStr, 1, cursor);
					delivery1Name+=": "+delivery1PriceStr+"ریال";
					delivery1Radio.setText(delivery1Name);
					delivery1Price=Integer.valueOf(delivery1PriceStr);

					String delivery2Name=ServerHelper.readString(cursor, buffer);
					cursor=BufferSteps.offsetAfter(delivery2Name, 1, cursor);
					String delivery2PriceStr=ServerHelper.readString(cursor, buffer);
					cursor=BufferSteps.offsetAfter(delivery2PriceStr, 1, cursor);

					// A name of "null" means the option is not offered: its radio keeps its layout
					// visibility and its price stays 0.
					if (!delivery2Name.equals("null"))
					{
						delivery2Name+=": "+delivery2PriceStr+"ریال";
						delivery2Radio.setText(delivery2Name);
						delivery2Radio.setVisibility(View.VISIBLE);
						delivery2Price=Integer.valueOf(delivery2PriceStr);
					}

					String delivery3Name=ServerHelper.readString(cursor, buffer);
					cursor=BufferSteps.offsetAfter(delivery3Name, 1, cursor);
					String delivery3PriceStr=ServerHelper.readString(cursor, buffer);
					cursor=BufferSteps.offsetAfter(delivery3PriceStr, 1, cursor);

					if (!delivery3Name.equals("null"))
					{
						delivery3Name+=": "+delivery3PriceStr+" ریال ";
						delivery3Radio.setText(delivery3Name);
						delivery3Radio.setVisibility(View.VISIBLE);
						delivery3Price=Integer.valueOf(delivery3PriceStr);
					}

					String delivery4Name=ServerHelper.readString(cursor, buffer);
					cursor=BufferSteps.offsetAfter(delivery4Name, 1, cursor);
					String delivery4PriceStr=ServerHelper.readString(cursor, buffer);
					cursor=BufferSteps.offsetAfter(delivery4PriceStr, 1, cursor);

					if (!delivery4Name.equals("null"))
					{
						delivery4Name+=": "+delivery4PriceStr+"ریال";
						delivery4Radio.setText(delivery4Name);
						delivery4Radio.setVisibility(View.VISIBLE);
						delivery4Price=Integer.valueOf(delivery4PriceStr);
					}

					String discountAmountStr=ServerHelper.readString(cursor, buffer);
					cursor=BufferSteps.offsetAfter(discountAmountStr, 1, cursor);
					discountAmount=Integer.valueOf(discountAmountStr);
					discountValue.setText(""+discountAmount);

					// postPrice still holds its earlier value at this point; the lines below
					// replace it with the first delivery option's price.
					postValue.setText(""+postPrice);
					sumValue.setText(ServerHelper.formatThousands(""+totalAmount));

					// default delivery
					postPrice=delivery1Price;
					postValue.setText(""+postPrice);
					sumValue.setText(ServerHelper.formatThousands(""+totalAmount));
					// The net adds delivery and subtracts the cart discount: item total 100000,
					// delivery 5000 and discount 2000 give 103000, while sumValue keeps showing
					// 100000.
					totalAmount=totalAmount+postPrice-discountAmount;
					netValue.setText(ServerHelper.formatThousands(""+totalAmount));

					// The address fields are read only while bytes remain before size, so a reply
					// without them leaves the address views untouched.
					if (cursor < size)
					{
						String addressTitleStr=ServerHelper.readString(cursor, buffer);
						cursor=BufferSteps.offsetAfter(addressTitleStr, 1, cursor);
						EditText addressTitle=(EditText)findViewById(R.id.addr_title);
						addressTitle.setText(addressTitleStr);

						String addressNameStr=ServerHelper.readString(cursor, buffer);
						cursor=BufferSteps.offsetAfter(addressNameStr, 1, cursor);
						EditText addressName=(EditText)findViewById(R.id.name);
						addressName.setText(addressNameStr);

						String addressStr=ServerHelper.readString(cursor, buffer);
						cursor=BufferSteps.offsetAfter(addressStr, 1, cursor);
						EditText address=(EditText)findViewById(R.id.address);
						address.setText(addressStr);
					}
				}
			});
		}
	}

	/**
	 * Back does not take the default path: it removes the listener and finishes, and the
	 * select_address branch relies on this to close the screen.
	 */
	@Override
	public final void onBackPressed()
	{
		ServerHelper.connection.removeListener(CartDefActivity.this);
		CartDefActivity.this.finish();
	}
}

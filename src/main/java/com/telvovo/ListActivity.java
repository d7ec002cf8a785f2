package com.telvovo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.BufferSteps;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import java.util.ArrayList;

import app.ui.ServerHelper;
import network.Packet;
import network.PacketListener;

/**
 * Lists the member's folders and items with a text filter; the chosen ids are kept in static
 * fields for the screens opened from here.
 */
public class ListActivity extends Activity implements View.OnClickListener ,   	PacketListener , TextWatcher  {

	public Button btn1=null ,btn2=null  ;
	public ImageButton back_button =null  ;
	public EditText filter   ;
	public byte [] message_ = null;
	public LinearLayout.LayoutParams b_lparams = null;
	
	public int m_indx ;
	public static String selectedItemTag ="";
	public static String selectedFolderTag ="";
	public static ArrayList <String>listIds=new ArrayList<String>(); 
	public static ArrayList<String>listLabels=new ArrayList<String>(); 
	public static ArrayList<String>folderIds=new ArrayList<String>(); 
	public static ArrayList<String>folderNames=new ArrayList<String>(); 
	public static int pendingAction=0;
       public LinearLayout ll;
       public int pos_;

    @Override
    public final void afterTextChanged(Editable s) {}
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence filterString, int start, int before, int count)
    {
    	// Case-sensitive substring match on the text of each child after the divider; an empty
    	// filter matches everything, so all of them become visible.
    	String f = filter.getText().toString();  
    	int cc= ll.getChildCount();
    	for(int i=m_indx;i<cc; i++  ){       	        	
    		Button ti=(Button)ll.getChildAt(i) ;
    	    	if(ti==null ) continue;
        	CharSequence ft = ti.getText();
        	if(ft.toString().indexOf(f) >= 0) {
        		ti.setVisibility(View.VISIBLE);
        	}
        	else  ti.setVisibility(Button.GONE);
    	}
    }
    
	// reply: folders (id, caption), items (id, caption, active flag), then optional list entries (id, title)
	@Override
	public final void onDataReceived(final Packet packet, final int len) {
		DisplayMetrics dm;

		// message_ is reused across replies and reallocated only when len exceeds it, with 10
		// spare bytes.
		if((message_==null) || (message_.length<len)) {
			message_=null;
			message_= new byte[len+10];
		}
		// Parsing starts at 0; the first string names the reply.
		final String s=ServerHelper.readString(0,packet.data);

		if(s.equals("get_list_list")) {
			Display display = getWindowManager().getDefaultDisplay();
			dm= BufferSteps.h(display);
			float dns_=dm.density;
			// 25 dp is taken off the height, e.g. density 3.0 removes 75 px.
			int valueInPixels = (int) Math.ceil(dns_*25);
				dm.heightPixels-= valueInPixels ;

			this.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					// The packet is copied and read here, on the UI thread, so a later packet
					// cannot overwrite it before it is read.
					System.arraycopy(packet.data,0,message_,0,len);
					pos_=BufferSteps.g(s,1,0);
					// Drops all entries after the divider so a reply rebuilds the list without
					// duplicating entries.
					ll.removeViews(m_indx,ll.getChildCount()-m_indx );

					// The folder count is one unsigned byte, from 0 to 255.
					int q=message_[pos_++]&0x0ff;q|=0;

					folderIds.clear();
					folderNames.clear();
					// Index 0 holds the "0"/"----" placeholder, so folder i is stored at index
					// i+1.
					folderIds.add("0");
					folderNames.add("----");
					int i;

					for(i=0;i<q; i++){
						String fid=ServerHelper.readString(pos_,message_); 	pos_=BufferSteps.g(fid,1,pos_);
						String fcapt=ServerHelper.readString(pos_,message_);pos_=BufferSteps.g(fcapt,1,pos_);

						Button ip= new Button(ListActivity.this);
						ip.setText(fcapt);
						ip.setBackgroundResource(R.drawable.bds11li03);
						b_lparams = new LinearLayout.LayoutParams(700,80 );
						b_lparams.setMargins(10,0,10,5);
						ip.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						ip.setTextSize(18);
						ip.setTag(fid);
						ServerHelper.scaleLayoutParams(dm,b_lparams);
						ip.setPadding(0,0,dm.widthPixels*95/720,0);
						ip.setLayoutParams(b_lparams);
						// Folder ids start at 1001, so onClick can tell them apart from item ids.
						ip.setId(1001+i);
						ip.setOnClickListener(ListActivity.this);					
						ll.addView(ip);
						folderIds.add(fid);
						folderNames.add(fcapt);
					}
					// The item count is a single unsigned byte that follows the folder entries.
					q=message_[pos_++]&0x0ff;
					for(i=0;i<q; i++){
						String tid=ServerHelper.readString(pos_,message_); pos_=BufferSteps.g(tid,1,pos_);
						String tcapt=ServerHelper.readString(pos_,message_);pos_=BufferSteps.g(tcapt,1,pos_);
						String active=ServerHelper.readString(pos_,message_);pos_=BufferSteps.g(active,1,pos_);

						Button ip= new Button(ListActivity.this);
						ip.setText(tcapt);
						// An active flag of "0" selects bds00liactive; any other value selects
						// bds00lideactive.
						ip.setBackgroundResource( active.equals("0") ? R.drawable.bds00liactive : R.drawable.bds00lideactive);
						b_lparams = new LinearLayout.LayoutParams( 700,80 );
						b_lparams.setMargins(10,0,10,5);
						ip.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						ip.setTextSize(18);
						ip.setTag(tid);
						ServerHelper.scaleLayoutParams(dm,b_lparams);
						ip.setPadding(0,0,dm.widthPixels*95/720,0);
						ip.setLayoutParams(b_lparams);
						// Item ids run from 1 upward; onClick opens options only for ids 1 to 150.
						ip.setId(i+1);
						ip.setOnClickListener(ListActivity.this);					
						ll.addView(ip);
					}

					listIds.clear();
					listLabels.clear();
					listIds.add("0");
					listLabels.add("----");
					// The list entries are optional. Their count is a decimal string that falls
					// back to 0 if it does not parse, and reading stops early if the reply runs
					// out.
					if (  pos_  <len ){
						String cnt=ServerHelper.readString(pos_,message_); pos_=BufferSteps.g(cnt,1,pos_);
						int c=0;try {c = Integer.parseInt(cnt); }catch(NumberFormatException e) {}

						for (i=0; i<c; i++)		{
							if ( pos_  >=len ) break;
							String id=ServerHelper.readString(pos_,message_); pos_=BufferSteps.g(id,1,pos_);
							String u=ServerHelper.readString(pos_,message_); pos_=BufferSteps.g(u,1,pos_);

							listIds.add(id);
							listLabels.add(u);												
						}
					}
				}
			}
			);
		}
	}

	@Override
	public final void onActivityResult (int rc,int rslt,Intent data){

		// Every child screen is started with request code 1. Since the connection was dropped
		// before launch, this re-registers. pendingAction 1 refetches the list, 2 removes the
		// selected item's button, and 0 does nothing.
		if(rc==1) {
			ServerHelper.connection.addListener(this);
			if(pendingAction==1) {
				pos_=2;
				pos_ = ServerHelper.writeString(pos_,"service");
				pos_ = ServerHelper.writeString(pos_,"get_list_list");
				pos_ = ServerHelper.writeString(pos_,"idmember");
				pos_ = ServerHelper.writeString(pos_, MainActivity.memberId );
				ServerHelper.connection.send(pos_, ServerHelper.buffer);
			}
			else if(pendingAction==2) {
				Button ip1=(Button)ll.findViewWithTag(selectedItemTag );
				ll.removeView(ip1);
			}
		}
	}

	@Override
	public final void onBackPressed(){
		ServerHelper.disconnect(this);
		finish();
	}

	@Override
	protected void onDestroy() {
		ServerHelper.connection.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v==btn1) {
			pendingAction=0;
			Intent i = new Intent(this, ListDefActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			selectedItemTag="";
			selectedFolderTag="";
			// The connection is dropped while the child screen runs and re-registered in
			// onActivityResult.
			ServerHelper.disconnect(this);
			startActivityForResult(i,1);
		}
		else if(v==btn2 ) {

			pendingAction=0;
			Intent i = new Intent(this, FolderDefActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			selectedFolderTag="";
			FolderDefActivity.folderType=2;
			ServerHelper.disconnect(this);
			startActivityForResult(i,1);
		}
		else if(v==back_button)		{
			ServerHelper.disconnect(this);
			finish();
		}
		else if( (v.getId()>0) && (v.getId()<=150) ) {
			pendingAction=0;
			Intent i = new Intent(this, ListOptionsActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			selectedItemTag=String.valueOf(v.getTag());
			selectedFolderTag="";
			ServerHelper.disconnect(this);
			startActivityForResult(i,1);
		}
		else if( v.getId()>1000 ) {
			pendingAction=0;
			Intent i = new Intent(this, FolderOptionsActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			selectedFolderTag=String.valueOf(v.getTag());
			FolderOptionsActivity.folderType=2;
			ServerHelper.disconnect(this);
			startActivityForResult(i,1);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_list);

		filter = (EditText)findViewById(R.id.filtertext);
		filter.addTextChangedListener(this);
		
		back_button = (ImageButton) findViewById(R.id.btn_back);
		back_button.setOnClickListener(this);
				 
		ll = (LinearLayout) findViewById(R.id.item_list); 
		ImageView iv_devider= (ImageView) findViewById(R.id.devider); 
		// m_indx is the first index after the divider, where dynamic entries begin.
		m_indx=ll.indexOfChild(iv_devider);
		m_indx++;

		btn1= (Button) findViewById(R.id.btn1); 
		btn1.setOnClickListener(this);

		btn2= (Button) findViewById(R.id.btn2); 
		btn2.setOnClickListener(this);

		ServerHelper.connect(this);
		// This is the same request that pendingAction 1 resends, written from offset 2 of the
		// shared buffer.
		pos_ = 2;
		pos_ = ServerHelper.writeString(pos_,"service");
		pos_ = ServerHelper.writeString(pos_,"get_list_list");
		pos_ = ServerHelper.writeString(pos_,"idmember");
		pos_ = ServerHelper.writeString(pos_, MainActivity.memberId );
		ServerHelper.connection.send(pos_, ServerHelper.buffer);

		pendingAction=0;
		MainActivity.scaleLayoutTree(this,null);
	} 
}

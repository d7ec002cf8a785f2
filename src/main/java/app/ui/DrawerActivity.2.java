package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.drawerlayout.widget.DrawerLayout;

import com.eshragh.MainActivity;
import com.telvovo.InboxActivity;
import com.telvovo.OrderListActivity;
import com.telvovo.PlatformActivity;
import com.telvovo.ServicePageActivity;
import com.telvovo.WalletActivity;
import com.google.android.material.navigation.NavigationView;
import com.haj_ziyarat.R;
import base.BaseActivity;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import network.PacketListener;

public final class DrawerActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, TextWatcher, PacketListener, View.OnClickListener, AdapterView.OnItemSelectedListener{

    public static String userName="";
    public static File appDataDir=null;
    public static String apiMethod="";
    public static String extraData="";
    public static int displayScale = 1 ;
    public String currentMenu;
    public DrawerLayout drawerLayout;
    public LinearLayout mainLayout;
    public LinearLayout contentLayout;
    public int calendarMode;
    public int checksum;

	@Override
	public final boolean onNavigationItemSelected(MenuItem item)
	{
		Intent intent;
		String resText;
		switch (item.getItemId()){
		  case R.id.platform:
			drawerLayout.c();
			  // only a fixed set of members may open the platform page
			  if(",6,40,15059,23381,69935,".contains(","+MainActivity.memberId+","))
			  {
				intent =new Intent(this, PlatformActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			  }
		    return true;
		case R.id.wallet:
			drawerLayout.c();
			intent =new Intent(this, WalletActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			ServerHelper.disconnect(this);
			startActivity(intent);
			return true;
		  case R.id.inbox:
			drawerLayout.c();
			currentMenu=MainActivity.sessionId;
			MainActivity.sessionId="647";
			ServerHelper.disconnect(this);
			intent =new Intent(this, InboxActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			return true;
		  case R.id.order_list:
			drawerLayout.c();
			intent =new Intent(this, OrderListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			return true;
		  case R.id.recv_info:
			drawerLayout.c();
			intent = new Intent(this, ServicePageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			this.currentMenu = MainActivity.sessionId;
			// The earlier ID is kept in currentMenu and given an "api_call:" prefix for the next
			// page. displayScale is static, so the value 2 persists after this page closes.
			MainActivity.sessionId = "api_call:" + MainActivity.sessionId;
			apiMethod="recev_info";
			displayScale = 2 ;
			ServerHelper.disconnect(this);
			startActivityForResult(intent, 2);
			return true;
			case  R.id.refresh_data_update:
				drawerLayout.c();
				// lastId is the view ID of the last row in contentLayout, or 0 when it has no
				// rows. count is the number of rows, including the first one.
				int lastId=0, count=contentLayout.getChildCount();
				if (count>0)
				{
					lastId=contentLayout.getChildAt(count-1).getId();
				}
				// checksum holds the write position in ServerHelper.buffer. It starts at 2, each
				// writeString returns the next position, and the final value is the packet length
				// given to sendBytes.
				checksum=2;
				checksum=ServerHelper.writeString(checksum,"service");
				checksum=ServerHelper.writeString(checksum,"refresh_data");
				checksum=ServerHelper.writeString(checksum,"sequence");
				checksum=ServerHelper.writeString(checksum,String.valueOf(calendarMode));
				checksum=ServerHelper.writeString(checksum,"idmember");
				checksum=ServerHelper.writeString(checksum,MainActivity.memberId);
				checksum=ServerHelper.writeString(checksum,"idbusiness");
				checksum=ServerHelper.writeString(checksum, userName);
				checksum=ServerHelper.writeString(checksum,"idservice");
				checksum=ServerHelper.writeString(checksum,MainActivity.sessionId);
				checksum=ServerHelper.writeString(checksum,"last_idlog");
				checksum=ServerHelper.writeString(checksum,String.valueOf(lastId));
				checksum=ServerHelper.writeString(checksum,"count");
				checksum=ServerHelper.writeString(checksum,String.valueOf(count));
				ServerHelper.sendBytes(ServerHelper.buffer,checksum,this);
				return true;
			
			case  R.id.refresh_data_reset:
				drawerLayout.c();
				AlertDialog.Builder builder=new AlertDialog.Builder(this, R.style.AlertDialogCustom);
				builder.setCancelable(true);
				builder.setTitle("\u067e\u06cc\u0627\u0645 \u0633\u06cc\u0633\u062a\u0645");
				builder.setMessage("\u0628\u0627 \u0627\u062f\u0627\u0645\u0647 \u0627\u06cc\u0646 \u0642\u0633\u0645\u062a \u06a9\u0644\u064a\u0647 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u062f\u0631\u06cc\u0627\u0641\u062a \u0634\u062f\u0647 \u062d\u0630\u0641 \u0645\u06cc \u0634\u0648\u062f");
				builder.setNegativeButton(R.string.cancel,null);
				builder.setPositiveButton("\u0627\u062f\u0627\u0645\u0647", new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialogInterface,int which)
					{
						File dir;
						String[] list;
						String fileName;
						if(MainActivity.sessionId.equals("3647"))
						{
							// Every row except the first is removed. This needs at least one
							// child, and the refresh below then always reports count 1.
							contentLayout.removeViews(1,contentLayout.getChildCount()-1);
							dir=new File(getBaseContext().getExternalFilesDir(null).getAbsolutePath()+"/eshragh");
							if(dir.isDirectory())
							{
								list=dir.list();
								for (int i=0;i<list.length;i++)
								{
									if(list[i].equals("list1.bin"))
									{
										new File(dir,list[i]).delete();
									}
								}
							}
							int lastId=0, count=contentLayout.getChildCount();
							if (count>0)
							{
								lastId=contentLayout.getChildAt(count-1).getId();
							}
							// The request is sent on this path, so the connection is reopened
							// first if it is down.
							if(MainActivity.pendingAction==0)
							{
								ServerHelper.connect(DrawerActivity.this);
							}
							checksum=2;
							checksum=ServerHelper.writeString(checksum,"service");
							checksum=ServerHelper.writeString(checksum,"refresh_data");
							checksum=ServerHelper.writeString(checksum,"sequence");
							checksum=ServerHelper.writeString(checksum,String.valueOf(calendarMode));
							checksum=ServerHelper.writeString(checksum,"idmember");
							checksum=ServerHelper.writeString(checksum,MainActivity.memberId);
							checksum=ServerHelper.writeString(checksum,"idbusiness");
							checksum=ServerHelper.writeString(checksum, userName);
							checksum=ServerHelper.writeString(checksum,"idservice");
							checksum=ServerHelper.writeString(checksum,MainActivity.sessionId);
							checksum=ServerHelper.writeString(checksum,"last_idlog");
							checksum=ServerHelper.writeString(checksum,String.valueOf(lastId));
							checksum=ServerHelper.writeString(checksum,"count");
							checksum=ServerHelper.writeString(checksum,String.valueOf(count));
							ServerHelper.sendBytes(ServerHelper.buffer,checksum,DrawerActivity.this);
						}
						else if (MainActivity.sessionId.equals("3648"))
						{
							contentLayout.removeViews(1,contentLayout.getChildCount()-1);
							dir=new File(getBaseContext().getExternalFilesDir(null).getAbsolutePath()+"/eshragh");
							if(dir.isDirectory())
							{
								list=dir.list();
								for (int i=0;i<list.length;i++)
								{
									fileName=list[i];
									// Every file whose name starts with "i" is removed, which
									// includes the per-service "i0000_" data files, along with
									// list2.bin. No request is sent on this path.
									if(fileName.indexOf("i")==0||fileName.equals("list2.bin"))
									{
										new File(dir,list[i]).delete();
									}
								}
							}
						}
					}
				});
				AlertDialog alertDialog=builder.create();
				alertDialog.show();
				return true;
			
			case  R.id.final_save:
				drawerLayout.c();
				int packetCount = 0;
				int lenOffset;
				int available;
				int position;
				int rowIndex;
				String localDir;
				String dataString;
				File file0;
				File file1;
				File file2;
				FileOutputStream fileOutputStream0;
				FileOutputStream fileOutputStream1;
				FileInputStream fileInputStream;
				byte[] oArray = new byte[4];
				byte[] bArray = new byte[2048];
				try{
					localDir = getBaseContext().getExternalFilesDir(null).getAbsolutePath()+"/eshragh";
				    file0=new File(localDir,"list0.bin");
					file1=new File(localDir,"list1.bin");
					file2=new File(localDir,"list2.bin");
					// list0.bin and list2.bin are opened for appending, so records from earlier
					// runs stay ahead of the new ones.
					fileOutputStream0=new FileOutputStream(file0,true);
					fileOutputStream1=new FileOutputStream(file2,true);
					fileInputStream=new FileInputStream(file1);
					available=fileInputStream.available();
					position=0;
					rowIndex=1;
					// each record: 4-byte length followed by three null-terminated strings
					while (position<available){
						fileInputStream.read(oArray,0,4);
						position += 4;
						lenOffset = ServerHelper.readInt(oArray);
						// A record body must be at most 2048 bytes, the size of bArray.
						fileInputStream.read(bArray, 0, lenOffset);
						position += lenOffset;
						checksum=0;
						String recordId = ServerHelper.readString(0, bArray);
						// checksum is reused here as a read offset. For example, if recordId is
						// "12", idmember starts at 3. If idmember is "40", idservice starts at 6.
						String idmember = ServerHelper.readString(checksum = recordId.length() + 1 + checksum, bArray);
						String idservice = ServerHelper.readString(checksum = idmember.length() + 1 + checksum, bArray);
						checksum = idservice.length() + 1 + checksum;
						dataString = "i0000_" + idservice + ".bin";
						try {
							File file=new File(localDir,dataString);
							FileInputStream dataStream;
                            dataStream = new FileInputStream(file);
							// The first 2 bytes of the data file are skipped. The rest goes into
							// the shared buffer from offset 10, and the packet sent is dataLength
							// + 10 bytes long.
							dataStream.skip(2L);
                            int dataLength = dataStream.available();
                            checksum = 2;
                            checksum = ServerHelper.writeString(2, "service");
                            byte[] buffer = ServerHelper.buffer;
                            dataStream.read(buffer, 10, dataLength);
                            ServerHelper.sendBytes(buffer,
                                    dataLength + 10,
                                    this);
                            dataStream.close();
                            packetCount++;
							try{
								// This waits half a second between packets, and an interrupted
								// wait is ignored.
								Thread.sleep(500L);
							}catch (Exception e){}
							// Each sent record also removes one row from the list, and the record
							// is copied into list2.bin.
							contentLayout.removeViews(rowIndex,1);
							// sent records are kept in list2.bin
							fileOutputStream1.write(oArray);
							fileOutputStream1.write(bArray, 0, lenOffset);
						}
						catch (Exception e){
							// unsent records are kept for the next attempt
							fileOutputStream0.write(oArray);
							fileOutputStream0.write(bArray, 0, lenOffset);
						}
						rowIndex++;
					}
					fileInputStream.close();
					fileOutputStream0.close();
					fileOutputStream1.close();
					// list1.bin is replaced by the unsent records only when at least one record
					// was sent. Otherwise it is left untouched.
					if (packetCount>0){
						file1.delete();
						file0.renameTo(file1);
					}
				}catch(IOException e){
					e.printStackTrace();
				}
				resText=packetCount>0?"\u062a\u0639\u062f\u0627\u062f "+packetCount+" \u0645\u0648\u0631\u062f \u0627\u0632 \u067e\u0631\u0633\u0634\u0646\u0627\u0645\u0647 \u0647\u0627\u06cc \u062b\u0628\u062a \u0634\u062f\u0647\u060c \u0628\u0647 \u0633\u0631\u0648\u0631 \u0645\u0646\u062a\u0642\u0644 \u06af\u0631\u062f\u06cc\u062f":"\u0647\u06cc\u0686 \u067e\u0631\u0633\u0634\u0646\u0627\u0645\u0647 \u0627\u06cc \u0628\u0631\u0627\u06cc \u0627\u0646\u062a\u0642\u0627\u0644 \u0628\u0647 \u0633\u0631\u0648\u0631 \u0645\u0648\u062c\u0648\u062f \u0646\u06cc\u0633\u062a";
				Toast.makeText(this,resText,Toast.LENGTH_LONG).show();
			return true;
			case R.id.mngr_service:
				drawerLayout.c();
				intent =new Intent(this, ServicePageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// The current service ID is saved in currentMenu before it is replaced. The inbox,
				// this case and the default case use different marker IDs ("647", "-1", "-2").
				currentMenu=MainActivity.sessionId;
				MainActivity.sessionId="-1";
				ServerHelper.disconnect(this);
				startActivityForResult(intent,2);
				return true;
			case R.id.clear_cache:
				drawerLayout.c();
				// appDataDir must be set before this item is chosen. Only entries directly inside
				// it are deleted, and a subdirectory that is not empty stays, because File.delete
				// fails on it.
				if(appDataDir.isDirectory())
				{
					String[] fileNames=appDataDir.list();
					for(int index=0; index<fileNames.length; index++)
					{
						new File(appDataDir,fileNames[index]).delete();
					}
				}
				resText="\u0633\u0631\u0648\u06cc\u0633\u0647\u0627 \u0630\u062e\u06cc\u0631\u0647 \u0634\u062f\u0647 \u0628\u0631 \u0631\u0648\u06cc \u06af\u0648\u0634\u06cc \u0634\u0645\u0627 \u062d\u0630\u0641 \u0634\u062f \u0648 \u0622\u0645\u0627\u062f\u0647 \u06cc \u0628\u0647 \u0631\u0648\u0632 \u0631\u0633\u0627\u0646\u06cc \u0645\u06cc \u0628\u0627\u0634\u062f";
				Toast.makeText(DrawerActivity.this,resText,Toast.LENGTH_LONG).show();
				return true;
			  case R.id.exit:
				drawerLayout.c();
			    // finishAndRemoveTask is only available from API 21, so older devices fall back to
			    // finishAffinity.
			    if (android.os.Build.VERSION.SDK_INT < 21)
				{
					finishAffinity();
				}
				else if( android.os.Build.VERSION.SDK_INT >= 21)
				{
	              finishAndRemoveTask();
	            }
	            // System.exit ends the process, so the return after it is not reached in practice.
	            System.exit(0);
			    return true;
		  default:
			  // The resource name of the menu item is passed on through extraData, together with
			  // the marker service ID "-2".
			  String TName=this.getResources().getResourceName(item.getItemId());
		      intent =new Intent(this, ServicePageActivity.class);
		      intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		      currentMenu=MainActivity.sessionId;
		      MainActivity.sessionId="-2";
		      extraData=TName;
		      ServerHelper.disconnect(this);
			  startActivityForResult(intent,2);
		      // The drawer is closed only after the next activity has been started. The result
		      // comes from the base class handler.
		      drawerLayout.c();
		      return onOptionsItemSelected(item);
		      }
	  }
	  
}

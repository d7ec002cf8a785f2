/*
 * Builds a server-described page in one activity and turns taps on its buttons into requests or
 * child pages. onCreate composes a JSON request from the static ids, reads a cached copy from
 * imageDirectory unless bypassCache is set, and otherwise posts it with ServerRequestTask.
 * handleServerResponse dispatches on the reply's "service" value and moves view work to the UI
 * thread. onClick parses each button's tag as a command: it reads form fields by tag from
 * itemList, or it saves the current ids in the prev fields before starting a child page whose
 * result restores them. ImageLoadTask fills views from the cache or the network.
 */
package com.telvovo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.eshragh.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.haj_ziyarat.R;

import base.BaseActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

import app.ui.DrawerActivity;
import app.ui.ServerHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity class serves business pages, service pages and API-call pages. Which one it shows
 * depends on the static ids (businessId, MainActivity.sessionId, logId, itemId) when onCreate
 * runs, so callers set those before starting it.
 */
public class ServicePageActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, TextWatcher, View.OnClickListener, AdapterView.OnItemSelectedListener {

    public Typeface typeface;

    /**
     * The get_image(, get_video( and get_voice( commands build uploadName as
     * "b<business>_m<member>_s<service>_f<field>_r<row>". Request 10 adds "_" and the picked
     * file's display name, and request 11 splits it on "_" and then clears it. lastRequest is the
     * JSON text of this page's own load request, which the refresh commands send again. prevIdLog,
     * prevIdItem and prevBusiness keep the ids that were in force before a child page opened, and
     * request 2 puts them back.
     */
    public String uploadName = "", host = "", lastRequest = "", prevIdLog = "0", prevIdItem = "0", prevBusiness = "0";
    /**
     * Holds sessionId from before a child page opened. onBackPressed, back(, cancel(), msg_back
     * and request 2 restore MainActivity.sessionId from it, so it must be set before sessionId is
     * changed.
     */
    public String prevService = "0";
	/**
	 * itemList holds the page rows. Every findViewWithTag lookup for form fields, check boxes and
	 * pickers searches only inside it.
	 */
	public LinearLayout itemList = null, customHeader = null, tabView = null, customFooter = null;

	public ImageView mainTitle = null, bgImage = null;
	public EditText serviceTitle = null;
	/**
	 * targetButton is the button that opened a picker, and onActivityResult writes the picked
	 * value onto it for requests 1, 3, 5 and 9. It stays null until such a command runs, and
	 * request 9 skips the write when it is null.
	 */
	public Button targetButton = null;
	/**
	 * optionValues maps field name + spinner position to the option value, for example "city3".
	 * selectedValues holds the current value per spinner, and scrollViews maps a name to its
	 * HorizontalScrollView.
	 */
	public HashMap optionValues = new HashMap(), titleMap = new HashMap(), iconMap = new HashMap(), selectedValues = new HashMap(), scrollViews = new HashMap(), linkMap = new HashMap();
	public ImageButton menuButton = null, backButton = null;

	public DrawerLayout drawer = null;

	public LinearLayout.LayoutParams layoutParams = null;
	/**
	 * Read together with refreshOnReturn when a child page returns as request 2. itemList is
	 * cleared and lastRequest sent again only when both allow it.
	 */
	public boolean needsRefresh = false;
	/**
	 * onTextChanged reads this box on every change, so it must be assigned before the box gets
	 * this activity as its TextWatcher.
	 */
	public EditText searchBox = null;

	public int headerHeight = 0, footerHeight = 0, tabHeight = 0, titleHeight = 0, rowHeight = 0, columnWidth = 0, thumbWidth = 180, thumbHeight = 180;
	/**
	 * Reset to 0 each time itemList is emptied for a reload.
	 */
	public int loadedItems = 0;

	public static final String[] STORAGE_PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	public static String appName;


	/**
	 * Shared by every instance of the page. "0" means none for logId and itemId. A new instance
	 * reads all three in onCreate, and the navigation commands change them just before starting
	 * the child.
	 */
	public static String businessId = "", logId = "0", itemId = "0";
	/**
	 * Starts true and is changed only in onRequestPermissionsResult. ImageLoadTask writes
	 * downloaded images into imageDirectory only while it is true.
	 */
	public static boolean storagePermissionGranted = true;
	/**
	 * Set in onCreate to the app's external files directory. Cached page files (.bin) and
	 * downloaded images share it. clear_cache deletes every name that lacks .jpg and .png, and a
	 * clearCache of "true" from get_dnservices deletes everything.
	 */
	public static File imageDirectory = null;
	/**
	 * onBackPressed sets this to 0 in the child. Because the field is static, the parent's request
	 * 2 handler then skips its reload and sets it back to 1.
	 */
	public static int refreshOnReturn = 1;
	/**
	 * When true, onCreate skips the cached .bin file and asks the server. Every click other than
	 * the menu button first sets it to false. edit_service( and "I:" record links set it to true
	 * before they start the child page.
	 */
	public static boolean bypassCache = false;
	/**
	 * extraData travels to the next page. onCreate sends it as "extraData" when it is longer than
	 * one character, and the first apiParam equal to "extra_data" is replaced by it. api_call(
	 * fills apiMethod and the apiParam fields before an API page starts.
	 */
	public static String extraData = "", apiMethod = "", apiParam1 = "", apiParam2 = "", apiParam3 = "", apiParam4 = "", apiParam5 = "";
	/**
	 * favorite_service() toggles this flag and sends it as the set_bookmark state. The toggle and
	 * its toast happen before the server answers.
	 */
	public static boolean bookmarked = false;
	/**
	 * When true, a page that gets request 2 back while scaleFactorBase is above 1 calls
	 * onBackPressed and closes too. Every click other than the menu button clears it, as do
	 * returns from requests 3, 4, 7 and 8.
	 */
	public static boolean backOnResult = false;

	public static float previousScrollX = 0, lastScrollX = 0;
	/** Text colour of buttons drawn on btn_medium; a page's get_business_info may set it (btnTextColor). */
	public static int pageButtonTextColor = Color.WHITE;

	/**
	 * One ToneGenerator on the notification stream is kept for all instances. The first onCreate
	 * that passes the VPN check creates it.
	 */
	public static ToneGenerator toneGenerator = null;

	public static int styleType = 0, styleColor = 0, styleSize = 0;
	public static String styleName = "";

    // an api_call( button sets it to the form values; a caller that sets none sends only the call
    public static String apiCallData = "{}";
	/**
	 * run_service(n,c) sets this to c. direction( and the data commands send it as idClone while
	 * it is not "0", and a data command resets it to "0" once its request has started.
	 */
	public static String idClone = "0";

    public static int selectedPage = 0;
	/**
	 * collectFieldValues fills this map under "var." plus the field name for fields whose config
	 * contains "save:true", so a later API page can use the value as a parameter.
	 */
	public static HashMap savedVars = new HashMap();
	/**
	 * Connect and read timeout, in milliseconds, for image downloads. It is static, so after one
	 * SocketTimeoutException every later download in the process uses 200.
	 */
	public static int timeout = 8000;

	/**
	 * The order of steps matters. The VPN check can end onCreate before any view field is set. The
	 * request text is built and stored in lastRequest before the cache is read. The server is
	 * asked only when no cached copy was handed to handleServerResponse. scaleFactorBase rises by
	 * one for each page that gets past the VPN check.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_page);
		// The listener is attached to itemList below, so it also covers the rows the page adds
		// later.
		final UnauthorizedTouchListener unauthorizedTouch = new UnauthorizedTouchListener();

        // When a VPN network is connected or connecting, a dialog is shown and onCreate returns
        // before any other field is set. The dialog's button finishes the activity. The dialog is
        // cancelable, so dismissing it leaves an empty page whose drawer and lists are still null.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        boolean vpnConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		if(vpnConnected) {
			AlertDialog.Builder vpnWarningBuilder = new AlertDialog.Builder(ServicePageActivity.this, R.style.AlertDialogCustom);
			vpnWarningBuilder.setCancelable(true);
			vpnWarningBuilder.setTitle("پیام سیستم");
			vpnWarningBuilder.setMessage("برای استفاده از اپلیکیشن لطفا وی پی ان خود رو غیر فعال نمایید");
			vpnWarningBuilder.setPositiveButton(
					"ادامه",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
			AlertDialog vpnWarning = vpnWarningBuilder.create();
			vpnWarning.show();
			return;
		}

        // Created lazily in a static field, so later pages reuse the same generator.
        if(toneGenerator == null) toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

		// host is the base of the title and background image URLs built in this class.
		host = getResources().getString(R.string.host);
		appName = getResources().getString(R.string.app_name);

		typeface = Typeface.createFromAsset(getAssets(), "IRANSans.ttf");


		bgImage = (ImageView) findViewById(R.id.bg);
		mainTitle = (ImageView) findViewById(R.id.main_title);
		serviceTitle = (EditText) findViewById(R.id.service_title);

		menuButton = (ImageButton) findViewById(R.id.btn_menu);
		menuButton.setOnClickListener(this);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		EditText waitmsg = (EditText)findViewById(R.id.wait_msg);

		ScrollView sc = (ScrollView) findViewById(R.id.scroll_view1);
		itemList = (LinearLayout) findViewById(R.id.item_list1);
		customHeader = (LinearLayout) findViewById(R.id.custom_header);
		tabView = (LinearLayout) findViewById(R.id.tab_view);
		customFooter = (LinearLayout) findViewById(R.id.custom_footer);
		itemList.setOnTouchListener(unauthorizedTouch);
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		NavigationView nav = (NavigationView) findViewById(R.id.nav_view);

		// A null tint list makes the navigation view draw menu icons in their own colours instead
		// of tinting them.
		nav.setItemIconTintList(null);
		nav.setNavigationItemSelectedListener(this);


		// The storage permission is asked only below Android 11. On newer versions storagePermissionGranted
		// keeps its value, which is true by default.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {

				// Request code 1 is the case handled in onRequestPermissionsResult, and the answer
				// arrives after onCreate has finished.
				ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 1);
			}
		}

        imageDirectory = new File(this.getBaseContext().getExternalFilesDir(null).getAbsolutePath());
		if(!imageDirectory.exists()) {
			try {
				new File(imageDirectory, ".nomedia");
			} catch (Exception e) {

                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			}
		}

		// storagePermissionGranted is updated later, in onRequestPermissionsResult, so on a first run this
		// still sees the value from before the request.
		if(!storagePermissionGranted) {
			Toast.makeText(this, "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0627\u064a\u062c\u0627\u062f \u067e\u0648\u0634\u0647 \u0630\u062e\u06cc\u0631 \u0633\u0627\u0632\u06cc \u062a\u0635\u0627\u0648\u06cc\u0631", Toast.LENGTH_LONG).show();

		}

		// A service page loads its title "st<id>.png" and its background "sb<id>.png" from the
		// services folder. A business page loads "t<businessId>.png" and "b<businessId>.png" from
		// the business folder, and the background falls back to R.drawable.bg. When a service
		// image fails, ImageLoadTask tries "t0" and then "t" (or "b0" and then "b") plus
		// businessId in the business folder.
		if(!MainActivity.sessionId.equals("0")) {
			new ImageLoadTask(mainTitle, host + "/pics/services/", "st" + MainActivity.sessionId + ".png");
			new ImageLoadTask(bgImage, host + "/pics/services/", "sb" + MainActivity.sessionId + ".png");
		}
		else {
			new ImageLoadTask(mainTitle, host + "/pics/business/", "t" + businessId + ".png");
			new ImageLoadTask(bgImage, host + "/pics/business/", "b" + businessId + ".png", R.drawable.bg);
		}

		// scaleFactorBase counts open pages. Each instance raises it here, home() sets it to 0
		// before starting the first page again, and a "T" link lowers it before its child raises
		// it again. backOnResult and home() read it.
		MainActivity.scaleFactorBase ++;
		String message = "";
		String fname = "";
		try {
			JSONObject requestJson=null;
            // A sessionId that starts with "api_call" marks an API-call page. Its body starts from
            // apiCallData, which holds the form values the calling page collected.
            if(MainActivity.sessionId.indexOf("api_call") == 0) {
                requestJson = new JSONObject(apiCallData);
            }
			else {
                requestJson=new JSONObject();
            }

			if(MainActivity.sessionId.indexOf("api_call") == 0) {
				requestJson.put("service", "api_call");
				requestJson.put("idBusiness", businessId);
				// substring(9) removes the "api_call:" prefix, so sessionId "api_call:42" sends
				// idService "42".
				requestJson.put("idService", MainActivity.sessionId.substring(9));
				requestJson.put("idMember", MainActivity.memberId);
				requestJson.put("api_method", apiMethod);

				// Parameters are checked in the order 1 to 5, and only the first one equal to
				// "extra_data" is replaced. For example, apiParam1 "7" and apiParam2 "extra_data"
				// leave apiParam1 unchanged and replace apiParam2.
				if(apiParam1 != null && apiParam1.equals("extra_data")) {
					apiParam1 = extraData;
				}
				else {
					if(apiParam2 != null && apiParam2.equals("extra_data")) {
						apiParam2 = extraData;
					}
					else {
						if(apiParam3 != null && apiParam3.equals("extra_data")) {
							apiParam3 = extraData;
						}
						else {
							if(apiParam4 != null && apiParam4.equals("extra_data")) {
								apiParam4 = extraData;
							}
							else {
								if(apiParam5 != null && apiParam5.equals("extra_data")) {
									apiParam5 = extraData;
								}
							}
						}
					}
				}

				// A parameter containing "var." is replaced by the value an earlier page saved
				// under that exact key, for example "var.city". Only parameters 1 and 2 are substituted,
				// and a missing key yields null, which is then not sent.
				if(apiParam1 != null && apiParam1.contains("var.")) {
					apiParam1 = (String)savedVars.get(apiParam1);
				}

				if(apiParam2 != null && apiParam2.contains("var.")) {
					apiParam2 = (String)savedVars.get(apiParam2);
				}

				// Null and empty parameters are left out of the request rather than sent empty.
				if(apiParam1 != null && !apiParam1.equals("")) {
					requestJson.put("api_param1", apiParam1);
				}
				if(apiParam2 != null && !apiParam2.equals("")) {
					requestJson.put("api_param2", apiParam2);
				}
				if(apiParam3 != null && !apiParam3.equals("")) {
					requestJson.put("api_param3", apiParam3);
				}
				if(apiParam4 != null && !apiParam4.equals("")) {
					requestJson.put("api_param4", apiParam4);
				}
				if(apiParam5 != null && !apiParam5.equals("")) {
					requestJson.put("api_param5", apiParam5);
				}
			}
			else {
                // A normal page asks for get_business_info with the current business, service and
                // member ids.
                requestJson.put("service", "get_business_info");

                requestJson.put("idBusiness", businessId);
                requestJson.put("idService", MainActivity.sessionId);
				requestJson.put("idMember", MainActivity.memberId);
				// "0" is the "none" value for logId and itemId; each key is sent only when set.
				if (!logId.equals("0")) {
					requestJson.put("idLog", logId);
				}
				if (!itemId.equals("0")) {
					requestJson.put("idItem",itemId);
				}
				// A value of one character or none is not sent. "favorite" is cleared once it has
				// been sent, so it reaches only this load, while other values stay for the pages
				// that follow.
				if(extraData.length() > 1) {
					requestJson.put("extraData",extraData);
					if(extraData.equals("favorite")) extraData = "";
				}
			}

			// appId goes into every request body built in this class.
			requestJson.put("appId", MainActivity.appKey);
			message = requestJson.toString();
			// lastRequest lets refresh_list(), send_info_refresh( and request 2 reload the page
			// with the same body.
			lastRequest = message;


			MainActivity.scaleLayoutTree(this, null);

			// For business "657" with service "3924" or "3925", sessionId becomes "0" after the
			// request text is built. The request still names the service, but the business cache
			// file is read and later commands see sessionId "0".
			if(businessId.equals("657") && (MainActivity.sessionId.equals("3924") || MainActivity.sessionId.equals("3925"))) {
				MainActivity.sessionId = "0";
			}
			// Cache file name is "b<businessId>.bin" for business pages and "s<idService>.bin"
			// otherwise; idService "42" reads "s42.bin".
			if(MainActivity.sessionId.equals("0")) fname = "b" + businessId + ".bin";
			else fname = "s" + MainActivity.sessionId + ".bin";
		} catch (Exception e) {

			// A failure here ends onCreate with nothing requested and nothing shown.
			e.printStackTrace();
			return;
		}

		try {
			// The cached page is the first line of the file, which the get_dnservices handler
			// writes. onCreate returns once that line is handed to handleServerResponse, so no
			// server request is made. handleServerResponse catches its own parse errors, so only a
			// missing or unreadable file reaches the request below.
			if(!bypassCache) {
                File fp = new File(imageDirectory, fname);
                FileInputStream fIn = new FileInputStream(fp);
                InputStreamReader isr = new InputStreamReader(fIn, StandardCharsets.UTF_8);
                BufferedReader bufferedreader = new BufferedReader(isr);
                String cachedPage = bufferedreader.readLine();
                fIn.close();

                handleServerResponse(cachedPage, true);
                return;
            }
		} catch (Exception e) {
			// no usable local copy, ask the server
		}

		try {
            // The task posts message on a background thread and passes the reply to
            // handleServerResponse there.
            ServerRequestTask task = new ServerRequestTask();
            task.execute(new String[] { message });
		} catch (Exception e) {

			e.printStackTrace();
		}

	}


	/**
	 * An open drawer is closed instead of leaving the page. Leaving puts prevIdLog and prevService
	 * back into the static ids before finish, so the parent page works with its own record and
	 * service again. refreshOnReturn 0 tells the parent's request 2 handler not to reload.
	 */
	@Override
	public final void onBackPressed() {
		// An extraData that holds "com." is cleared so it does not reach the next page.
		if(extraData.contains("com.")) extraData = "";
		refreshOnReturn = 0;
		// drawer stays null on the VPN dialog's page, where onCreate returns early.
		if(drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
			// This is called on the UI thread, so the runnable runs at once.
			runOnUiThread(new Runnable() {
				@Override
					public void run() {
					drawer.closeDrawers();
				}
			});
		}
		else {
            logId = prevIdLog;
            MainActivity.sessionId = prevService;
            finish();
        }

	}

	/**
	 * Request code 1 comes from onCreate. The file picker asks with code 1000, which has no case
	 * here, so the user picks again after granting.
	 */
	@Override
	public final void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case 1: {
				String permMsg = "";
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Only grantResults[0] decides storagePermissionGranted, and that is the
					// READ_EXTERNAL_STORAGE entry of STORAGE_PERMISSIONS.
					storagePermissionGranted = true;
				} else {
					storagePermissionGranted = false;

				}
				if(storagePermissionGranted) {

					permMsg = "دسترسی های مجاز تایید شد";
				}
				else {

					permMsg = "دسترسی های مجاز تایید نشد";

				}
				Toast.makeText(this, permMsg, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * From Android 6 the picker first needs READ_EXTERNAL_STORAGE. Without it, the permission is
	 * requested and the method returns. Otherwise any openable file type can be picked, and the
	 * result arrives as request 10.
	 */
	public final void openFilePicker() {

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
				return;
			}
		}

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(Intent.createChooser(intent, "یک فایل را انتخاب کنید"), 10);
	}
	/**
	 * Most cases read the static fields of the activity that was started rather than the Intent;
	 * only requests 1 and 10 use data.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes used here: 2 child page, 3 MapsActivity, 4 CalendarActivity, 5
		// QuicSearchActivity, 8 other editors, 9 MultiLevelListActivity, 10 file picker, 11 UploadToServer.
		switch(requestCode) {
			// Puts the path of the returned URI on the button that opened the picker.
			case 1:{
				if(resultCode == RESULT_OK) {
					Uri uri = data.getData();
					targetButton.setText(uri.getPath());
				}
			}break;
			// Restores the ids that were in force before the child page. prevBusiness is restored
			// only after a run_business( change and is then reset to "0", so later returns leave
			// businessId alone.
			case 2: {
				MainActivity.sessionId = prevService;
				logId = prevIdLog;
                itemId = prevIdItem;
				if(!prevBusiness.equals("0")) {
                    businessId = prevBusiness;
                    prevBusiness = "0";
                }
				// itemList is emptied before the reload so that the response builds the list
				// afresh.
				if (refreshOnReturn != 0 && needsRefresh) {
                    loadedItems = 0;
                    itemList.removeAllViews();
                    ServerRequestTask task = new ServerRequestTask();
                    task.execute(new String[]{lastRequest});
                }

				refreshOnReturn = 1;
                // With backOnResult set, this page closes in turn, and its own parent gets request
                // 2 and checks the same flag. The chain continues while the flag stays true and
                // scaleFactorBase is above 1.
                if(backOnResult && MainActivity.scaleFactorBase > 1) {
					onBackPressed();
				}

            }break;
			case 3: {
				// Nothing is written when the map returns an empty saved location together with
				// pathId "0".
				if(!(MapsActivity.savedLocation.equals("") && MapsActivity.pathId.equals("0"))) {
					runOnUiThread(new Runnable() {
                        public void run() {
                            targetButton.setText(MapsActivity.savedLocation);
                        }
                    });
				}

                backOnResult = false;
            }break;
			// A selectedItemId of "0" means nothing was picked. The text goes on the button and
			// the id goes into its hint, which the form code reads as the field value.
			case 9: {
				if(targetButton != null && !MultiLevelListActivity.selectedItemId.equals("0")) {
					targetButton.setText(MultiLevelListActivity.selectedItemText);
					targetButton.setHint(MultiLevelListActivity.selectedItemId);
				}
			}break;
			case 4:case 7: case 8: {
				backOnResult = false;
			}break;
			case 5: {
				// Puts the text picked in QuicSearchActivity on the button that opened it.
				targetButton.setText(QuicSearchActivity.selectedText);
			}break;
			// The display name comes from the first row the content resolver returns, and
			// uploadName gains "_" plus that name. For example, "b5_m9_s42_f7_r3" and "a.pdf" give
			// "b5_m9_s42_f7_r3_a.pdf". Upload mode 0 is set before UploadToServer starts, and its
			// finish comes back as request 11.
			case 10: {
				if(resultCode == RESULT_OK) {
					String displayName = null;
					Uri uri = data.getData();
					uri.getPath();


					Cursor cursor = getContentResolver().query(uri, null, null, null, null);


					int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					cursor.getColumnIndex(OpenableColumns.SIZE);


					cursor.moveToFirst();

					displayName = cursor.getString(nameColumn);

					cursor.close();
					UploadToServer.uploadMode = 0;
					UploadToServer.selectedUri = uri;
					UploadToServer.uploadFileName = this.uploadName += "_" + displayName;
					UploadToServer.displayFileName = displayName;
					Intent intent = new Intent(this, UploadToServer.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivityForResult(intent, 11);
				}
			}break;
			// UploadToServer leaves mode 1 after an upload. The "f" part of uploadName names the
			// field: "b5_m9_s42_f7_r3_a.pdf" yields "7", and uploadFields maps that to the view id
			// of the open button. That button gets a link tag pointing at the upload and is
			// enabled. The first part that matches ends the search.
			case 11: {
				if(UploadToServer.uploadMode == 1) {
					String[] nameParts = uploadName.split("_");
					for (int i = 0; i < nameParts.length; i++) {
						String t = nameParts[i];
						if (t.substring(0, 1).equals("f")) {
							t = t.substring(1);
							String s = (String) uploadFields.get(t);
							if (s != null) {
								int k = Integer.parseInt(s);
								Button v = (Button) itemList.findViewById(k);
								if (v != null) {
									v.setTag("link:" + host + "/media/uploades/" + this.uploadName);
									v.setEnabled(true);
									// the picker before it shows the file and keeps its uploaded name in its hint for the form
									Button picker = (Button) itemList.findViewById(k - 1);
									picker.setText(UploadToServer.displayFileName);
									picker.setHint(this.uploadName);
									break;
								}
							}
						}
					}
					this.uploadName = "";
				}
			}break;
		}
	}

	/**
	 * Each branch tests one tag form and returns, so the order of the tests decides which rule
	 * wins. For example, a tag containing "()" reaches the data-command branch before the bracket
	 * commands that follow it.
	 */
	@Override
	public void onClick(View v) {

        // The menu button returns before backOnResult and bypassCache are reset.
        if(v == menuButton) {

			drawer.openDrawer(GravityCompat.START);
			return;
		}

        backOnResult = false;
		bypassCache = false;
        if(v == backButton) onBackPressed();
		else if(v.getId() >= 1000){
			String tag = v.getTag().toString();

			CheckBox cb = null;
			// A master box tagged like "color_chbx_all" sets "color_chbx1", "color_chbx2" and so
			// on to its own state. It stops at the first missing number or at 254. An index of 0
			// does not count, so the tag needs a name before "_chbx_all".
			int i = tag.indexOf("_chbx_all");

			if(i > 0) {
				cb = (CheckBox) itemList.findViewWithTag(tag);
				String boxTagPrefix = tag.replace("_all", "");
				for(int ii = 1; ii < 255; ii++) {
					CheckBox optionBox = (CheckBox) itemList.findViewWithTag(boxTagPrefix + ii);
					if(optionBox == null) break;
					optionBox.setChecked(cb.isChecked());
				}
				return;
			}
			// substring(6) removes "video:" or "voice:". Online_Activity reads the media type and
			// id from its static fields.
			if(tag.indexOf("video:") == 0) {
				Online_Activity.mediaType = 10;
				Online_Activity.mediaId = tag.substring(6);
                startActivity(new Intent(this, Online_Activity.class));
                return;
			}
			if(tag.indexOf("voice:") == 0) {
				Online_Activity.mediaType = 12;
				Online_Activity.mediaId = tag.substring(6);
                startActivity(new Intent(this, Online_Activity.class));
                return;
			}
			if(tag.indexOf("text:") == 0) {
				TextActivity.fileId = tag.substring(5);
                startActivity(new Intent(this, TextActivity.class));
                return;
			}
			// Either case of the prefix works. URIs starting with "maps" or "geo:", and any that
			// contain "wa.me" after the start, are opened as they are. Other links are wrapped in
			// the browser navigate URI. A start failure, such as no app handling the URI, shows a
			// toast with the link.
			if(tag.indexOf("link:") == 0 || tag.indexOf("LINK:") == 0) {
				tag = tag.substring(5);
				try {
					String url = tag;
					Intent viewIntent;
					if (url.indexOf("maps") == 0 || url.indexOf("geo:") == 0) {
						viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					} else {
						if (url.indexOf("wa.me") > 0) {
							viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						} else {
							viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("googlechrome://navigate?url=" + url));
						}
					}
					startActivity(viewIntent);
				} catch (Exception e) {
					Toast.makeText(this, "اشکال در فراخوانی لینک:\n"+tag, Toast.LENGTH_LONG).show();
				}
				return;
			}
			// The bracketed name is the tag of an EditText in the list, for example "inc(qty)" adds one
			// to the field tagged "qty".
			if(tag.indexOf("inc(") == 0) {
				tag = tag.replace("inc(", "");
				tag = tag.replace(")", "");
				EditText et = (EditText) itemList.findViewWithTag(tag);
				if(et == null) return;
				String currentText = et.getText().toString();
				try {
					int value = Integer.parseInt(currentText);
					value++;
					et.setText(value + "");
				} catch (NumberFormatException e) {
					// non-numeric content is left unchanged
				}
				return;
			}
			if(tag.indexOf("dec(") == 0) {
				tag = tag.replace("dec(", "");
				tag = tag.replace(")", "");
				EditText et = (EditText) itemList.findViewWithTag(tag);
				if(et == null) return;
				String currentText = et.getText().toString();
				try {
					int value = Integer.parseInt(currentText);
					// Values stop at 0: "1" becomes "0" and "0" stays "0".
					if(value > 0) value--;
					et.setText(value + "");
				} catch (NumberFormatException e) {
					// non-numeric content is left unchanged
				}
				return;
			}
			if(tag.indexOf("reset(") == 0) {
				tag = tag.replace("reset(", "");
				tag = tag.replace(")", "");
				EditText et = (EditText) itemList.findViewWithTag(tag);
				if(et == null) return;
				// reset( writes "0" rather than an empty text, so inc( and dec( keep working on
				// the field.
				et.setText("0");
				return;
			}
			// back(n) and cancel() close only this page. sessionId returns to prevService first,
			// and logId is set to "0" so that the parent's request 2 handler restores its own
			// saved id.
			if(tag.indexOf("back(") == 0 || tag.equals("cancel()")) {
				if(tag.indexOf("back(") == 0) {
					String count = tag.replace("back(", "").replace(")", "");
					if(!count.equals("")) {
						Integer.valueOf(count).intValue();
					}
				}
				logId = "0";//set this for prevent remove data
				MainActivity.sessionId = prevService;
				finish();
				return;
			}
			if(tag.equals("home()")) {
				// At depth 1 this is already the home page. The new instance raises scaleFactorBase from
				// 0 to 1 in its onCreate.
				if(MainActivity.scaleFactorBase <= 1) return;
				MainActivity.scaleFactorBase = 0;
				// CLEAR_TOP finishes the pages above an instance of this activity already in the
				// task. The static ids are set with sessionId and itemId "0", so the started page
				// loads the business named by MainActivity.servicePageParam.
				Intent intent = new Intent(this, ServicePageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                itemId = "0";
                MainActivity.sessionId = "0";
                businessId = MainActivity.servicePageParam;
				startActivity(intent);
				return;
			}
			if(tag.equals("calendar()")) {
				// calendar() opens the calendar in mode 0 with service type "0", and its return as
				// request 4 clears backOnResult.
				Intent intent = new Intent(this, CalendarActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                CalendarActivity.mode = 0;
                CalendarActivity.serviceType = "0";
				startActivityForResult(intent, 4);
				return;
			}
			if(tag.indexOf("calendar2(") == 0) {
				// "calendar2(" is ten characters long; the brackets name the service a tapped day
				// opens, and empty brackets become "0".
				tag = tag.substring(10);
				tag = tag.replace(")", "");
				CalendarActivity.serviceType = !tag.equals("") ? tag : "0";
				Intent intent = new Intent(this, CalendarActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                CalendarActivity.mode = 0;
				startActivityForResult(intent, 4);
				return;
			}
			if(tag.indexOf("scroll_left(") == 0) {
				tag = tag.replace("scroll_left(", "");
				tag = tag.replace(")", "");
				getWindowManager().getDefaultDisplay();
				DisplayMetrics displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				// scrollViews maps the name in brackets to its scroller, and an unknown name does
				// nothing. The move is one screen width: on a 1080-pixel screen a position of 100
				// gives -980, which HorizontalScrollView clamps to 0.
				HorizontalScrollView pageScroller = (HorizontalScrollView) scrollViews.get(tag);
				if(pageScroller == null) return;
				i = pageScroller.getScrollX() - displayMetrics.widthPixels;
				pageScroller.scrollTo(i, 0);
				return;
			}
			if(tag.indexOf("scroll_right(") == 0) {
				tag = tag.replace("scroll_right(", "");
				tag = tag.replace(")", "");
				getWindowManager().getDefaultDisplay();
				DisplayMetrics displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				HorizontalScrollView pageScroller = (HorizontalScrollView) scrollViews.get(tag);
				if(pageScroller == null) return;
				i = pageScroller.getScrollX() + displayMetrics.widthPixels;
				pageScroller.scrollTo(i, 0);
				return;
			}
			// send_info(x), send_info_wait(x) and send_info_refresh(x) all ask for confirmation
			// and send x as param1; "send_info_wait(5)" sends "5" with waiting "true". Without
			// _wait or _refresh, the page closes right after the request starts. _refresh also
			// marks the request as waiting, then empties itemList and sends lastRequest again.
			if(tag.indexOf("send_info") == 0) {
				final String command = tag;
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
				builder.setCancelable(true);
				builder.setTitle("پیام سیستم");
				builder.setMessage("از ادامه درخواست خود مطمئن هستید؟");
				builder.setNegativeButton(R.string.cancel, null);
				builder.setPositiveButton(
						"ادامه",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								JSONObject json;
								String param1 = "";
								boolean waiting = false;
								if(command.indexOf("_refresh") > 0) {
									waiting = true;
									param1 = command.replace("send_info_refresh(", "");
								}
								else {
									if(command.indexOf("_wait") > 0) {
										waiting = true;
										param1 = command.replace("send_info_wait(", "");
									}
									else {
										param1 = command.replace("send_info(", "");
									}
								}
								param1 = param1.replace(")", "");
								try {
									json = new JSONObject();
									json.put("service", "send_info");
									json.put("idBusiness", businessId);
									json.put("idService", MainActivity.sessionId);
									json.put("idMember", MainActivity.memberId);
									json.put("param1", param1);
									json.put("appId", MainActivity.appKey);
									if(waiting) {
										json.put("waiting", "true");
									}
									if(command.indexOf("_refresh") > 0) {
										json.put("refresh", "true");
									}

									ServerRequestTask task = new ServerRequestTask();
									task.execute(new String[]{json.toString()});
								} catch (Exception e) {
									e.printStackTrace();
								}

								if(!waiting) {
									Toast.makeText(ServicePageActivity.this, "درخواست شما با موفقیت ارسال شد", Toast.LENGTH_LONG).show();
									finish();
								}
								else {
									Toast.makeText(ServicePageActivity.this, "لطفا منتظر باشید", Toast.LENGTH_LONG).show();
								}

								if(command.indexOf("_refresh") > 0) {
									loadedItems = 0;
									itemList.removeAllViews();
									ServerRequestTask task = new ServerRequestTask();
									task.execute(new String[]{lastRequest});
								}
							}
						});
				AlertDialog confirmDialog = builder.create();
				confirmDialog.show();
				return;
			}
			// The six delete and remove forms send remove_data for the current logId after
			// confirmation. The _wait forms keep the page open, and the others close it as soon as
			// the request has started.
			if(tag.equals("delete_back()") || tag.equals("delete()") || tag.equals("delete_wait()") || tag.equals("remove_back()") || tag.equals("remove_wait()") || tag.equals("remove()")) {
				final boolean waiting = (tag.indexOf("_wait()") > 0);

				// A logId of one character or less, such as the default "0", counts as no saved
				// record, so the page just closes.
				if(logId.length() <= 1) {
					finish();
					return;
				}

				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
				builder.setCancelable(true);
				builder.setTitle("پیام سیستم");
				builder.setMessage("از ادامه درخواست خود مطمئن هستید؟");
				builder.setNegativeButton(R.string.cancel, null);
				builder.setPositiveButton(
						"ادامه",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								JSONObject json;
								try {
									json = new JSONObject();
									json.put("service", "remove_data");
									json.put("idBusiness", businessId);
									json.put("idService", MainActivity.sessionId);
									json.put("idMember", MainActivity.memberId);
									json.put("idLog", logId);
									json.put("appId", MainActivity.appKey);
									if(waiting) {
										json.put("waiting", "true");
									}
									ServerRequestTask task = new ServerRequestTask();
									task.execute(new String[]{json.toString()});
								} catch (Exception e) {
									e.printStackTrace();
								}

								if (!waiting){
									finish();
								}
							}
						});
				AlertDialog confirmDialog = builder.create();
				confirmDialog.show();
				return;
			}
			// The *_def() commands open the editor lists without a result code, so returning from
			// them runs no handler here.
			if(tag.equals("service_def()")) {
				Intent intent = new Intent(this, ServiceListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				return;
			}
			if(tag.equals("list_def()")) {
				Intent intent = new Intent(this, ListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				return;
			}
			if(tag.equals("params_def()")) {
				Intent intent = new Intent(this, ParamListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				return;
			}
			if(tag.equals("api_def()")) {
				Intent intent = new Intent(this, ApiListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				return;
			}
			if(tag.equals("frame_def()")) {
				Intent intent = new Intent(this, FrameListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				return;
			}
			// media_service() and the favourites list come back as request 8, which only clears
			// backOnResult.
			if(tag.equals("media_service()")) {
				Intent intent = new Intent(this, AminstaActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(intent, 8);
				return;
			}
			if(tag.equals("favorite_service()")) {

				// On the primary business page, where businessId equals MainActivity.primaryValue,
				// this command opens the favourites list instead of bookmarking.
				if (MainActivity.primaryValue.equals(businessId)) {
					Intent intent = new Intent(this, FavoriteListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivityForResult(intent, 8);
					return;
				}

				// The flag is static, so it carries the last toggle made on any page, and it flips
				// before the server answers.
				bookmarked = !bookmarked;
				if(bookmarked) Toast.makeText(ServicePageActivity.this, "این بخش به فهرست علاقمندی ها اضافه شد", Toast.LENGTH_LONG).show();
				else Toast.makeText(ServicePageActivity.this, "این بخش از فهرست علاقمندی ها حذف شد", Toast.LENGTH_LONG).show();

				try {
					JSONObject json;
					json = new JSONObject();
					json.put("service", "set_bookmark");
					json.put("idBusiness", businessId);
					json.put("idService", MainActivity.sessionId);
					json.put("idMember", MainActivity.memberId);
					json.put("state", bookmarked);
					json.put("appId", MainActivity.appKey);

					ServerRequestTask task = new ServerRequestTask();
					task.execute(new String[]{json.toString()});
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			// targetButton is null when the view is not a Button. "view_location(" is 14
			// characters and the tag must be longer than 16, so at least two characters must sit
			// inside the brackets. "view_location(x1,y1)" opens the map in mode 2 at "x1,y1".
			if(tag.indexOf("view_location(") >= 0){
				//start location activity to view location
				targetButton = v instanceof Button ? (Button) v : null;
				String loc = "";
				if(tag.length() > 16) {
					//use saved location to view
					loc = tag.substring(14).replace(")", "");
					Intent intent = new Intent(this, MapsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					MapsActivity.savedLocation = loc;
					MapsActivity.mode = 2;
					startActivityForResult(intent, 3);
				}
				return;
			}
			// direction(p) sends a direction request with the path id and the form values, then
			// opens the map in mode 3 with MapsActivity.pathId set to p. A failed field check
			// returns before the map opens, while a request that fails to build still opens it.
			if(tag.indexOf("direction(") == 0){
				//start location activity
				targetButton = (Button) v;
				Intent intent = new Intent(this, MapsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				String path = tag.substring(10).replace(")", "");
				MapsActivity.pathId = path;
				MapsActivity.mode = 3;

                try{
                    JSONObject json;
                    json = new JSONObject();

                    json.put("service", "direction");

					json.put("idBusiness", businessId);
					json.put("idService", MainActivity.sessionId);
					json.put("idMember", MainActivity.memberId);
					json.put("idPath", path);
					json.put("appId", MainActivity.appKey);

                    if(!logId.equals("0")) json.put("idLog", logId);
                    if(!idClone.equals("0")) json.put("idClone", idClone);

                    int l= formFields.size();
                    for (int ii = 0; ii < l; ii++) {
                        FormField field = formFields.elementAt(ii);
                        String fname = field.name;
                        View viewer = itemList.findViewWithTag(fname);
                        String value;
                        // Type 9 fields are left out, and type 0 fields send only idmember().
                        // Spinners send their position here, not the option value, and buttons are
                        // skipped.
                        if (field.type != 9) {
							if (field.type == 0) {
								if (!field.name.equals("idmember()")) continue;
								value = MainActivity.memberId;
							}
                            else if (viewer instanceof EditText) {
                                value = ((EditText) viewer).getText().toString();
                            } else if (viewer instanceof Spinner) {
                                Spinner spinner = (Spinner) viewer;
                                int select = spinner.getSelectedItemPosition();
                                value = select + "";
                            } else if (viewer instanceof Button) {
                                continue;
                            } else {
                                value = "";
                            }


                            // The test reads as (required and type not 7) or value not empty. An
                            // optional empty field and an empty type 7 field are skipped. Any
                            // non-empty value, required or not, must not be "-1"; that value stops
                            // the command with a toast.
                            if (field.required && field.type != 7 || !value.equals("")) {
                                if(value.equals("") || value.equals("-1")) {
                                    Toast.makeText(ServicePageActivity.this, "اشکال در مقدار فیلد: " + field.label, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                json.put(field.name, value);
                            }
                        }
                    }
                    ServerRequestTask task = new ServerRequestTask();
					task.execute(new String[]{json.toString()});
                } catch (Exception e) {

                    e.printStackTrace();
                }

                startActivityForResult(intent, 3);
				return;
			}
			// A tag containing "_change_idmember()" replaces MainActivity.memberId for the rest of
			// the process with the text of the field tagged "new_idmember", then goes back.
			if(tag.indexOf("_change_idmember()") >= 0){
				//read value and change idmember
				EditText idmember = (EditText) itemList.findViewWithTag("new_idmember");
				if(idmember != null) {
					MainActivity.memberId = idmember.getText().toString();
					Toast.makeText(ServicePageActivity.this, "کد کاربری شما به: " + MainActivity.memberId + " تغییر کرد", Toast.LENGTH_LONG).show();
					onBackPressed();
				}
				else {
					Toast.makeText(ServicePageActivity.this, "اشکال در مشخصه فیلد کد کاربری جدید", Toast.LENGTH_LONG).show();
				}
				return;
			}
			// Clears the rows and sends lastRequest again, so the page reloads from the server
			// even when a cached copy exists.
			if(tag.equals("refresh_list()")) {
				loadedItems = 0;
				itemList.removeAllViews();
                ServerRequestTask task = new ServerRequestTask();
                task.execute(new String[]{lastRequest});
				return;
			}
			// Catch-all for data commands. Besides the named forms, any tag with "()" after its
			// first character reaches here. If no other rule names its service, the tag without
			// "()" is sent as the service, for example "approve()" sends service "approve".
			if(tag.indexOf("save(") == 0 || tag.indexOf("update(") == 0 || tag.equals("update_wait()") || tag.indexOf("send_wait(") == 0 || tag.indexOf("send_back(") == 0 || tag.indexOf("send_pay(") == 0 || tag.indexOf("()") > 0) {
				JSONObject json;

				try {
					json = new JSONObject();


					json.put("idBusiness", businessId);
					json.put("idService", MainActivity.sessionId);
					json.put("idMember", MainActivity.memberId);
					json.put("appId", MainActivity.appKey);


					// The service name depends on the tag. "save()" gives save_data, and tags
					// starting with "update" give update_data. "refresh()" gives refresh_data, and
					// tags starting with "save_local" give save_local. Other tags starting with
					// "send_" or "save_" give send_data, and any other tag with "()" is sent as
					// its own name. For example, "save_back()" starts with "save_" and sends
					// send_data.
					if (tag.equals("save()")) {
                        json.put("service", "save_data");
                    }
					else if(tag.indexOf("update") == 0) {
						json.put("service", "update_data");
					}
					else if(tag.indexOf("refresh()") == 0){
                        json.put("service", "refresh_data");
                    }
					else if(tag.indexOf("save_local") == 0) {
						json.put("service", "save_local");
					}
					else {
						if(tag.indexOf("send_") == 0 || tag.indexOf("save_") == 0) {
							json.put("service", "send_data");
							if (tag.indexOf("send_wait(") == 0) {
								if(tag.length() > 11) {
									tag.substring(10).replace(")", "");
								}
							}
						} else {
                            if (tag.indexOf("()") > 0) {
                                tag = tag.replace("()", "");
                                json.put("service", tag);
                            }
                        }
					}

					if(!idClone.equals("0")) json.put("idClone", idClone);
					if(extraData.length() > 1) {
						json.put("extraData",extraData);
					}

					FormField field;
					int l= formFields.size();
					for (int ii = 0; ii < l; ii++) {
						field = formFields.elementAt(ii);
						String fname = field.name;
						// Image fields are found through their picker's tag, "get_image(" plus the
						// name.
						if(field.type == 11) {
							fname = "get_image("+field.name+")";
						}
						View viewer = itemList.findViewWithTag(fname);
						String value = "";
						// Fields hidden with GONE, for example by applyVisibilityRules, are
						// neither checked nor sent.
						if (viewer != null && viewer.getVisibility() == View.GONE) continue;
						// Type 9 fields take part only when their config contains "has-data".
						if(field.type == 9 && field.config.indexOf("has-data") < 0) continue;


						// Type 0 fields have no view. "idmember()" sends the member id and
						// "idlog()" the current logId, "idparent(x)" sends x; other names are not sent.
						if (field.type == 0) {
							if (field.name.equals("idmember()")) {
								value = MainActivity.memberId;
							}
                            else {
								if (field.name.equals("idlog()")) {
									value = logId;
								}
								else {
									if (field.name.indexOf("idparent") == 0) {
										// "idparent(12)" sends 12 under the key "idparent"
										json.put("idparent", field.name.replace("idparent(", "").replace(")", ""));
									}
									continue;
                                }
							}
						}
						else if(field.type == 5) {

							// A type 5 date is read from three boxes tagged name+"year",
							// name+"mon" and name+"day". Single digits get a leading zero, so year
							// y, month "7" and day "5" give "y/07/05". For a required field, a
							// month outside 1 to 12 or a day outside 1 to 31 stops the command.
							EditText year_edit = (EditText) itemList.findViewWithTag(fname + "year");
							if(year_edit != null) value = year_edit.getText().toString();
							EditText mon_edit = (EditText) itemList.findViewWithTag(fname + "mon");
							if(mon_edit != null) {
								String month = mon_edit.getText().toString();
								if (month.length() < 2) month = "0" + month;
								int monthNumber = Integer.parseInt(month);
								if (field.required && (monthNumber < 1 || monthNumber > 12)) {
									Toast.makeText(ServicePageActivity.this, "اشکال در مقدار فیلد: " + field.label, Toast.LENGTH_LONG).show();
									return;
								}
								value = value + "/" + month;
							}
							EditText day_edit = (EditText) itemList.findViewWithTag(fname + "day");
							if(day_edit != null) {
								String day = day_edit.getText().toString();
								if (day.length() < 2) day = "0" + day;
								int dayNumber = Integer.parseInt(day);
								if (field.required && (dayNumber < 1 || dayNumber > 31)) {
									Toast.makeText(ServicePageActivity.this, "اشکال در مقدار فیلد: " + field.label, Toast.LENGTH_LONG).show();
									return;
								}
								value = value + "/" + day;
							}
						}
						else {
							// The multi-level picker keeps the picked id in its hint. "0" there
							// means nothing was picked and is sent as empty.
							if(field.type == 4 && field.config.indexOf("multi_level") >= 0) {
								Button btn = (Button) itemList.findViewWithTag("get_multi_level(" + field.name + ")");
								value = btn.getHint().toString();
								if(value.equals("0")) value = "";
							}
							else {
								// Each checked box is sent under its own tag, such as
								// "color_chbx2". The value is its R.string.idTag tag when config
								// has "data:tag" and its view id otherwise, and the field name
								// itself is not sent. Boxes are numbered from 1 and read until the
								// first missing one, at most 99.
								if(field.type == 4 && field.config.indexOf("multi_select") >= 0) {
									int checkedCount = 0;
									boolean useDataTag = false;

									for(int y=1; y<100; y++) {
										String boxTag = field.name +"_chbx"+y;
										useDataTag = field.config.contains("data:tag");
										cb = (CheckBox) itemList.findViewWithTag(boxTag);
										if(cb != null) {
											if(cb.isChecked()) {
												if(useDataTag){
                                                    json.put(boxTag, cb.getTag(R.string.idTag).toString());
                                                }
                                                else {json.put(boxTag, cb.getId());}
                                                checkedCount++;
                                            }
										}
										else break;
									}

									if (field.required && checkedCount == 0) {
										Toast.makeText(ServicePageActivity.this, "اشکال در مقدار فیلد: " + field.label, Toast.LENGTH_LONG).show();
										return;
									}

									continue;
								}
								// Only the first checked radio button is sent, under its tag and
								// with its view id.
								if(field.type == 4 && field.config.indexOf("single_select") >= 0) {

									boolean valid = false;
									RadioButton rb;

									for(int y=1; y<100; y++) {
										String boxTag = field.name +"_chbx"+y;
										rb = (RadioButton) itemList.findViewWithTag(boxTag);
										if(rb != null) {
											if(rb.isChecked()) {
                                                json.put(boxTag, rb.getId());
                                                valid = true;
												break;
											}
										}
										else break;
									}

									if (field.required && !valid) {
										Toast.makeText(ServicePageActivity.this, "اشکال در مقدار فیلد: " + field.label, Toast.LENGTH_LONG).show();
										return;
									}

									continue;
								}
								// A type 19 value is the text of its get_location( button, which
								// request 3 fills with the saved location.
								if (field.type == 19) {
									fname = "get_location(" + field.name + ")";
									Button btn = (Button) itemList.findViewWithTag(fname);
									if(btn == null) value="";
									else value = btn.getText().toString();
								} else {
									if (viewer instanceof EditText) {
										value = ((EditText) viewer).getText().toString();
									} else if (viewer instanceof Spinner) {
										Spinner spinner = (Spinner) viewer;
										int select = spinner.getSelectedItemPosition();
										// Position 0 counts as no choice. Otherwise the option
										// value stored under name + position, for example "city3", is
										// sent.
										if(select > 0) {
                                            String optionKey = field.name + select;
                                            value = (String) optionValues.get(optionKey);
                                        }
										else {
											value = "";
										}
									} else if (viewer instanceof CheckBox) {
										CheckBox checkBox = (CheckBox) viewer;
										value = checkBox.isChecked() ? "1" : "0";
									} else if (viewer instanceof Button) {
										// Only buttons whose tag starts with "get_" count. "....."
										// means nothing was picked and falls through to the
										// required check below. A picked media field (types 10, 11
										// and 12) sends the uploaded name kept in the hint, and
										// other picked buttons are skipped.
										Button picker = (Button) viewer;
										if (picker.getTag().toString().indexOf("get_") != 0) continue;
										value = picker.getText().toString();
										if (!value.equals(".....")) {
											// media pickers keep the uploaded file in their hint
											if(field.type != 11 && field.type != 12 && field.type != 10) continue;
											value = picker.getHint().toString();
										}
									} else continue;
								}
							}
						}


						// A null value, from a spinner position with no stored option, is skipped.
						// Otherwise the value is sent when the field is required or the value is
						// neither empty nor ".....". A required field that is still empty or
						// "....." stops the command with a toast.
						if(value != null && (field.required || !value.equals("") && !value.equals("....."))) {
							if(value.equals("") || value.equals(".....")) {
								//If Value is Empty show alert
								Toast.makeText(ServicePageActivity.this, "اشکال در مقدار فیلد: " + field.label, Toast.LENGTH_LONG).show();
								return;
							}
							if(field.name.indexOf("_fieldn") == 0) {
								try {
									int n = Integer.valueOf(value).intValue();
								} catch (NumberFormatException e) {
									// non-numeric values are still sent
								}
							}
							json.put(field.name, value);
						}
					}


					// Same one-character rule as delete: logId is sent only for a saved record.
					if(logId.length() > 1) json.put("idLog", logId);

					// Tags with "_wait" after the start, such as "update_wait()" or
					// "send_wait(x)", send waiting "true" and leave the page open with a toast.
					boolean waiting = (tag.indexOf("_wait") > 0);
					if(waiting) {
						json.put("waiting", "true");
					}

					ServerRequestTask task = new ServerRequestTask();
					task.execute(new String[]{json.toString()});
					// logId and idClone are cleared once the request has started. The request text
					// was built before, so it keeps the old values.
					logId = "0";//set this for prevent remove data
					idClone = "0";
					// Tags with "_back" after the start close the page right away.
					if (tag.indexOf("_back") > 0) {
						finish();
					}
					else {
						Toast.makeText(ServicePageActivity.this, "لطفا منتظر باشید", Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			// refresh(f) sends the current value of the field tagged f: EditText text, spinner
			// position, or "1" or "0" for a check box. "refresh(code,1)" also sends other_member
			// "true", and "refresh(none)" sends the word "none". A missing or other view, or an
			// empty text, stops the command with a toast.
			if(tag.indexOf("refresh(") >= 0) {
				String fieldId = tag.replace("refresh(", "").replace(")", "");
				int comma = fieldId.indexOf(',');
				if(comma > 0) {
					fieldId.substring(comma + 1);
					fieldId = fieldId.substring(0, comma);
				}
				String value = "0";
				if(fieldId.equals("none")) {
					value = fieldId;
				}
				else {
					View viewer = itemList.findViewWithTag(fieldId);
					if (viewer instanceof EditText) {
						value = ((EditText) viewer).getText().toString();
					} else if (viewer instanceof Spinner) {
						int select = ((Spinner) viewer).getSelectedItemPosition();
						value = "" + select;
					} else if (viewer instanceof CheckBox) {
						if (((CheckBox) viewer).isChecked()) value = "1";
					} else {
						value = "";
					}
				}
				if(value.equals("")) {
					Toast.makeText(this, "اشکال در مقدار ورودی", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					JSONObject json = new JSONObject();
					json.put("service", "refresh_data");
					json.put("idBusiness", businessId);
					json.put("idService", MainActivity.sessionId);
					json.put("idMember", MainActivity.memberId);
					if(comma > 0) json.put("other_member", "true");
					json.put("field_id", fieldId);
					json.put("field_value", value);
					json.put("appId", MainActivity.appKey);
					ServerRequestTask task = new ServerRequestTask();
					task.execute(new String[]{json.toString()});
					Toast.makeText(this, "لطفا منتظر باشید", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			// The picker's hint is "m:<root>" to start at a level, or the picked item id to reopen
			// its level; request 9 writes the new pick back onto this button.
			if(tag.indexOf("get_multi_level(") == 0) {
				targetButton = (Button) v;
				String hint = targetButton.getHint().toString();
				MultiLevelListActivity.rootLevel = hint.indexOf("m:") == 0 ? hint.substring(2) : "0";
				MultiLevelListActivity.selectedItemId = hint.indexOf("m:") == 0 ? "0" : hint;
				Intent intent = new Intent(this, MultiLevelListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(intent, 9);
				return;
			}
			// All three prefixes are 10 characters, so substring(10) leaves the field id. The
			// button's hint is the row. For business 5, member 9, service 42, field 7 and row 3,
			// uploadName becomes "b5_m9_s42_f7_r3" before the file picker opens.
			if(tag.indexOf("get_video(") >= 0 || tag.indexOf("get_image(") >= 0 || tag.indexOf("get_voice(") >= 0) {
				String fieldId = tag.substring(10).replace(")", "");
				String row = ((Button) v).getHint().toString();
				getResources().getString(R.string.host);
				uploadName = "b" + businessId + "_m" + MainActivity.memberId + "_s" + MainActivity.sessionId + "_f" + fieldId + "_r" + row;
				openFilePicker();
				return;
			}
			if(tag.indexOf("view_location(") >= 0){
				targetButton = v instanceof Button ? (Button) v : null;
				if(tag.length() > 16) {
					String loc = tag.substring(14).replace(")", "");
					Intent intent = new Intent(this, MapsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					MapsActivity.savedLocation = loc;
					MapsActivity.mode = 2;
					startActivityForResult(intent, 3);
				}
				return;
			}
			if(tag.indexOf("get_location(") >= 0){
				//start location activity
				targetButton = (Button) v;
				Intent intent = new Intent(this, MapsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				tag.substring(13).replace(")", "");
				MapsActivity.mode = 1;
				startActivityForResult(intent, 3);
				return;
			}
			// Both forms need a saved record (logId not "0") and a numeric service id. Anything
			// else stops, either silently or with a toast. edit_service also forces a fresh load.
			if(tag.indexOf("sub_service(") >= 0 || tag.indexOf("edit_service(") >= 0) {
				String service;
				if(tag.indexOf("sub_service(") >= 0) {
					if(logId.equals("0")) {
						Toast.makeText(this, "قبل از اجرای این قسمت، فرم جاری را  ذخیره کنید", Toast.LENGTH_LONG).show();
						return;
					}
					service = tag.replace("sub_service(", "").replace(")", "");
				}
				else {
					bypassCache = true;
					if(logId.equals("0")) {
						Toast.makeText(this, "قبل از اجرای این قسمت، فرم جاری را ذخیره کنید", Toast.LENGTH_LONG).show();
						return;
					}
					service = tag.replace("edit_service(", "").replace(")", "");
				}
				try {
					// A service id that is not an integer ends the command silently.
					Integer.parseInt(service);
				} catch (NumberFormatException e) {
					return;
				}
				Intent intent = new Intent(this, ServicePageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// prevService is saved before sessionId changes, so request 2 can restore it.
				prevService = MainActivity.sessionId;
				MainActivity.sessionId = service;
				startActivityForResult(intent, 2);
				return;
			}
			if(tag.indexOf("run_business(") >= 0) {
				// run_business(12) opens business 12's page with sessionId "0".
				// "run_business(12,reset)" also closes this page before the new one starts.
				// prevBusiness keeps the current business for request 2 to restore.
				String business = tag.replace("run_business(", "").replace(")", "");
				boolean back = false;
				if(business.indexOf("reset") > 0) {
					business = business.replace(",reset", "");
					back = true;
				}
				Intent intent = new Intent(this, ServicePageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// itemId is taken from the button id before the business check.
				itemId = (v.getId() - 1000) +"";
				prevService = MainActivity.sessionId;
				if(business.length() > 0) {
					MainActivity.sessionId = "0";
					prevBusiness = businessId;
					businessId = business;
					itemId = "0";
					if(back) finish();
                    startActivityForResult(intent, 2);
                }
				return;
			}
			if(tag.indexOf("run_app(") >= 0) {
				// run_app(pkg) starts the package's launcher activity, or shows a toast when the
				// package has none on this device.
				String pkg = tag.replace("run_app(", "").replace(")", "");
				Intent intent = getPackageManager().getLaunchIntentForPackage(pkg);
				if (intent != null) {
					startActivity(intent);
				} else {
					Toast.makeText(ServicePageActivity.this, "اپلیکیشن مورد نظر در این دستگاه نصب نشده است", Toast.LENGTH_LONG).show();
				}
				return;
			}
			if(tag.indexOf("run_service(") >= 0) {
				String service = tag.replace("run_service(", "").replace(")", "");
				// "run_service(42,7)" opens service 42 with clone id 7, and the current logId
				// becomes the child's itemId. A non-numeric name is instead sent to the server as
				// a run_service request with the current form values.
				i = service.indexOf(",");
				if(i > 0) {
					idClone = service.substring(i+1);
					service = service.substring(0,i);
				}
				try {
					Integer.parseInt(service);

					Intent intent = new Intent(this, ServicePageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					prevService = MainActivity.sessionId;
					MainActivity.sessionId = service;
					// The current record becomes the child's itemId, and the child starts with no
					// record of its own.
					itemId = logId;
					logId = "0";
                    startActivityForResult(intent, 2);
                    return;
				}
				catch (NumberFormatException e2) {

					try {
						JSONObject json;
						json = new JSONObject();
						json.put("service", "run_service");
						json.put("idBusiness", businessId);
						json.put("idService", MainActivity.sessionId);
						json.put("idMember", MainActivity.memberId);
						json.put("serviceId", service);

						json.put("appId", MainActivity.appKey);

						// Fields are read as in direction(, with spinners sending their position,
						// and the same "-1" and empty-value checks stop the command.
						int l= formFields.size();
						for (int ii = 0; ii < l; ii++) {
							FormField field = formFields.elementAt(ii);
							String fname = field.name;
							View viewer = itemList.findViewWithTag(fname);
							String value;
							if (field.type == 0) {
								if (!field.name.equals("idmember()")) continue;
								value = MainActivity.memberId;
							}
							else if (viewer instanceof EditText) {
								value = ((EditText) viewer).getText().toString();
							} else if (viewer instanceof Spinner) {
								Spinner spinner = (Spinner) viewer;
								int select = spinner.getSelectedItemPosition();
								value = select + "";
							} else if (viewer instanceof Button) {
								continue;
							} else {
								value = "";
							}


							if (field.required && field.type != 7 || !value.equals("")) {
								if(value.equals("") || value.equals("-1")) {
									Toast.makeText(ServicePageActivity.this, "اشکال در مقدار فیلد: " + field.label, Toast.LENGTH_LONG).show();
									return;
								}
								json.put(field.name, value);
							}
						}

						ServerRequestTask task = new ServerRequestTask();
						task.execute(new String[]{json.toString()});
					}
					catch (Exception e3) {
						e3.printStackTrace();
					}
					return;
				}
			}
			if(tag.indexOf("dial(") == 0) {
				// dial(x) uses the text of the field tagged x, or x itself when no such field
				// exists. ACTION_DIAL only opens the dialer with the number filled in, so no call
				// permission is needed.
				String target = tag.replace("dial(", "").replace(")", "");
				EditText et = (EditText) itemList.findViewWithTag(target);
				String number = "tel:";
				if(et != null) {
					number += et.getText().toString();
				}
				else {
					number += target;
				}

				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(number));
				startActivity(intent);
				return;
			}
			if(tag.indexOf("api_call(") >= 0) {
				// The form is "api_call(new_page,method,p1,...,p5)". It needs at least three
				// comma-separated parts, and callParts holds at most eight. Missing parameters stay
				// null, and onCreate skips them. For example, "api_call(new_page,getList,12)"
				// gives apiMethod "getList" and apiParam1 "12".
				String args = tag.replace("api_call(", "").replace(")", "");

				//read execute parameter
				int count = 0;
				String [] callParts = new String[8];
				// The loop cuts off one part at each comma. "new_page,getList,12" gives "new_page"
				// and "getList", and the rest, "12", goes into the last slot; count is then 2, so
				// the three parts pass the check.
				while((i = args.indexOf(',')) > 0) {
					callParts[count] = args.substring(0, i);
					args = args.substring(i + 1);
					count++;
				}
				callParts[count] = args;
				if(count + 1 > 2) {
					// Only the "new_page" form does anything, and parameter slots that were not
					// filled stay null.
					if (callParts[0].equals("new_page")) {
						apiMethod = callParts[1];
						apiParam1 = callParts[2];
						apiParam2 = callParts[3];
						apiParam3 = callParts[4];
						apiParam4 = callParts[5];
						apiParam5 = callParts[6];
                        JSONObject json = new JSONObject();
						// collectFieldValues shows a toast and returns 0 or -1 for a failed field,
						// and then nothing opens.
						int res = collectFieldValues(json);
						if(res <= 0) return;
						apiCallData = json.toString();
						Intent intent = new Intent(this, ServicePageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						prevService = MainActivity.sessionId;
						// sessionId "42" becomes "api_call:42", which onCreate turns back into
						// idService "42". When this page is already an API page, its sessionId
						// keeps the single prefix.
						if(prevService.indexOf("api_call:") != 0) MainActivity.sessionId = "api_call:"+MainActivity.sessionId;//add this for separate back service from api call
						startActivityForResult(intent, 2);

						// A first parameter of "-2" closes this page once the API page has
						// started.
						if(apiParam1.equals("-2")) finish();
                    }
				} else {
					Toast.makeText(this, "خطا در فراخوانی وب سرویس: " + tag, Toast.LENGTH_LONG).show();
				}
				return;
			}
			// calendar(s) opens SubjectDefActivity for subject s. "calendar()" and "calendar2("
			// are tested earlier and return before this test.
			if(tag.indexOf("calendar(") == 0){
                String subject = tag.replace("calendar(", "").replace(")", "");
				Intent intent = new Intent(this, SubjectDefActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				SubjectListActivity.selectedSubjectId = subject;
				startActivityForResult(intent, 8);
				return;
			}
			try {
                Intent intent = new Intent(this, ServicePageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The ids in force are saved first so that request 2 can put them back. The button
                // id minus 1000 becomes the child's itemId, and the child starts with no record.
                prevIdItem = itemId;
                prevService = MainActivity.sessionId;
                itemId = (v.getId() - 1000) + "";
                prevIdLog = logId;
                logId = "0";
                // The first letter picks the target. "B12" opens business 12's page, "S42" opens
                // service 42, and "T42" opens service 42 with CLEAR_TOP. "U:abc;S:42" sets
                // extraData "abc" and service 42. "I:7;S:42" opens record 7 of service 42 without
                // the cache, and "I7" opens record 7 of the current service. Other tags start
                // nothing.
                if(tag.length() > 0 ) {
                    if(tag.charAt(0) == 'B') {
                        MainActivity.sessionId = "0";
                        businessId = tag.substring(1);
                    } else {
                        if (tag.charAt(0) == 'T') {
                            // The new instance raises scaleFactorBase in its onCreate, and this
                            // decrement offsets that rise.
                            MainActivity.scaleFactorBase -= 1;
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            MainActivity.sessionId = tag.substring(1);
                        }
                        else if(tag.charAt(0) == 'S') {
                            MainActivity.sessionId = tag.substring(1);
                        }
                        else {
                            if(tag.indexOf("U:") == 0) {
                                String [] params = tag.replace("U:", "").replace("S:", "").split(";");
                                extraData = params[0];
                                if(params.length > 1) MainActivity.sessionId = params[1];
                            } else {
                                if (tag.charAt(0) == 'I') {
                                    if (tag.indexOf(':') > 0) {
                                        String[] params = tag.replace("I:", "").replace("S:", "").split(";");
                                        logId = params[0];
                                        bypassCache = true;

                                        // A record id with "-" after its first character is also
                                        // used as itemId.
                                        if(logId.indexOf("-") > 0) itemId = params[0];
                                        if(params.length > 1) MainActivity.sessionId = params[1];
                                    } else {
                                        logId = tag.substring(1);
                                    }
                                } else {
                                    intent = null;
                                }
                            }
                        }
                    }
                }
                if (intent != null) startActivityForResult(intent, 2);
				return;
			}
			catch (NumberFormatException e2) {
				logId = "0";
				MainActivity.sessionId = prevService;
				finish();
			}
		}
	}

	/**
	 * Writes the visible form fields into json under their names and returns 1. It shows a toast
	 * and returns 0 when a required value is empty or ".....", and -1 when a required select has
	 * nothing checked; json may already hold earlier fields then. Unlike the data-command loop, it
	 * skips type 20, sends check boxes and radio buttons alike by view id, does not range-check
	 * dates, and keeps values in savedVars.
	 */
	public final int collectFieldValues(JSONObject json){
		FormField field;
		int l = formFields.size();
		for(int ii = 0; ii < l; ii++) {
			field = formFields.elementAt(ii);
			String fname = field.name;
			if(field.type == 11) fname = "get_image("+fname+")";
			View viewer = itemList.findViewWithTag(fname);
			String value = "";
			if (viewer != null && viewer.getVisibility() == View.GONE) continue;
			if(field.type == 20) continue;

			if(field.type == 0) {
				if(field.name.equals("idmember()")) {
					value = MainActivity.memberId;
				}
				else {
					if(field.name.equals("idlog()")) {
						value = logId;
					}
					else {
						if(field.name.indexOf("idparent") == 0) {
							// "idparent(12)" sends 12 under the key "idparent"
							try {
								json.put("idparent", field.name.replace("idparent(", "").replace(")", ""));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
                        continue;
					}
				}
			}
			else {
				if(field.type == 5) {
					EditText year_edit = (EditText) itemList.findViewWithTag(fname+"year");
					if(year_edit != null) value = year_edit.getText().toString();
					EditText mon_edit = (EditText) itemList.findViewWithTag(fname+"mon");
					if(mon_edit != null) {
						String v = mon_edit.getText().toString();
						if(v.length() == 1) v = "0"+v;
						value += "/"+v;
					}
					EditText day_edit = (EditText) itemList.findViewWithTag(fname+"day");
					if(day_edit != null) {
						String v = day_edit.getText().toString();
						if(v.length() == 1) v = "0"+v;
						value += "/"+v;
					}
				}
				else {
					if(field.type == 4 && field.config.indexOf("multi_level") >= 0) {
						Button btn = (Button) itemList.findViewWithTag("get_multi_level(" + field.name + ")");
						value = btn.getHint().toString();
						if(value.equals("0")) value = "";
					}
					else {
						if(field.type == 4 && (field.config.indexOf("multi_select") >= 0 || field.config.indexOf("single_select") >= 0)) {
							int checkedCount = 0;
							// check boxes for multi_select, radio buttons for single_select
							CompoundButton cb;
							for(int y=1; y<100; y++) {
								String boxTag = field.name +"_chbx"+y;
								cb = (CompoundButton) itemList.findViewWithTag(boxTag);
								if(cb != null) {
									if(cb.isChecked()) {
										try {
											json.put(boxTag, cb.getId());
											checkedCount++;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
								else break;
							}

							if (field.required && checkedCount == 0) {
								Toast.makeText(ServicePageActivity.this, "اشکال در مقدار فیلد: " + field.label, Toast.LENGTH_LONG).show();
								return -1;
							}

							continue;

						}
						else {
							if (viewer instanceof EditText) {
								value = ((EditText) viewer).getText().toString();
							} else if (viewer instanceof Spinner) {
								Spinner spinner = (Spinner) viewer;
								int select = spinner.getSelectedItemPosition();
								if(select > 0) {
                                    String optionKey = field.name + select;
                                    value = (String) optionValues.get(optionKey);
                                }
								else {
									value = "";
								}
							} else if (viewer instanceof CheckBox) {
								CheckBox checkBox = (CheckBox) viewer;
								value = checkBox.isChecked() ? "1" : "0";
							} else if (viewer instanceof Button) {
								Button picker = (Button) viewer;
								if (picker.getTag().toString().indexOf("get_") != 0) continue;
								value = picker.getText().toString();
								// A picked button is skipped here. An unpicked one, showing
								// ".....", goes on to the checks, where an optional one is skipped
								// and a required one fails.
								if (!value.equals(".....")) continue;
							} else continue;
						}
					}
				}
			}

			if(value == null) continue;
			if(!field.required && (value.equals("") || value.equals("....."))) continue;

			if(value.equals("") || value.equals(".....")) {
				//If Value is Empty show alert
				Toast.makeText(ServicePageActivity.this, "اشکال در مقدار فیلد: " + field.label, Toast.LENGTH_LONG).show();
				return 0;
			}
			// These saved values are what an API page's "var." parameters read in onCreate.
			if(field.config.contains("save:true")) {
				String var_name = "var."+field.name;
				savedVars.put(var_name, value);
			}
			try {
				json.put(field.name, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
		return 1;
    }

	/**
	 * Walks parentLayout depth-first. The text of every Button, check boxes included, and every
	 * EditText is appended to result, each followed by a space.
	 */
	public final String collectChildText(LinearLayout parentLayout,  String result){
		String value = "";
		for(int z = 0; z< parentLayout.getChildCount(); z++) {
			View v = parentLayout.getChildAt(z);
			if(v instanceof Button) {
				Button btn = (Button)v;
				value = btn.getText().toString();
				result += value+" ";
			}
			else {
				if(v instanceof EditText) {
					value = ((EditText) v).getText().toString();
					result += value+" ";
				}
				else {
					if(v instanceof LinearLayout) {
						// Nested layouts recurse and pass result along, so text gathers in layout
						// order, and other view types add nothing.
						result = collectChildText((LinearLayout)v, result);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Builds views from one JSON item into layout. Sizes come from a design 720 pixels wide and
	 * are scaled by ServerHelper.scaleLayoutParams. Type 1 is a container whose items recurse with
	 * depth + 1, type 2 is read-only text, type 4 a button and type 5 an image button, and other
	 * types add nothing. A missing key ends the item through the JSONException catch.
	 */
	public final void addCustomView(LinearLayout layout, DisplayMetrics metrics, JSONObject item, int depth) {
		try {
			item.getInt("idtable");
			int type = item.getInt("type");
			int dir = item.getInt("dir");
			int align = item.getInt("align");
			int width = item.getInt("width");
			int height = item.getInt("height");
			String textColor = item.getString("textColor");
			String textSize = item.getString("textSize");
			String itemValue = item.getString("value");
			String serviceId = item.getString("idService");
			String onClick = item.getString("onClick");
			item.getString("style");
			// The margin centres the item on the 720 design width: a width of 600 leaves 60 on
			// each side before scaling.
			int margin = (720 - width) / 2;
			layoutParams = new LinearLayout.LayoutParams(width, height);
			layoutParams.setMargins(margin, 5, margin, 0);
			ServerHelper.scaleLayoutParams(metrics, layoutParams);
			if(type == 1) {
				int count = item.getInt("itemCount");
				if(count > 0) {
					JSONArray items = item.getJSONArray("items");
					// At depth 0 the container's settings apply to the given layout itself. A
					// deeper container becomes a new row that copies the parent's id and tag.
					if(depth == 0) {
						layout.setLayoutParams(layoutParams);
						layout.setPadding(0, 0, 0, 0);
						if(dir == 1) layout.setOrientation(LinearLayout.VERTICAL);
						else layout.setOrientation(LinearLayout.HORIZONTAL);
						for(int k = 0; k < count; k++) {
							addCustomView(layout, metrics, items.getJSONObject(k), depth + 1);
						}
					}
					else {
						LinearLayout row = new LinearLayout(getBaseContext());
						row.setId(layout.getId());
						row.setTag(layout.getTag());
						if(dir == 1) row.setOrientation(LinearLayout.VERTICAL);
						else row.setOrientation(LinearLayout.HORIZONTAL);
						layoutParams = new LinearLayout.LayoutParams(width, height);
						layoutParams.setMargins(0, 0, 0, 0);
						row.setPadding(0, 0, 0, 0);
						ServerHelper.scaleLayoutParams(metrics, layoutParams);
						row.setLayoutParams(layoutParams);
						for(int k = 0; k < count; k++) {
							addCustomView(row, metrics, items.getJSONObject(k), depth + 1);
						}
						layout.addView(row);
					}
				}
			}
			else if(type == 2) {
				// Type 2 text is shown in an EditText that cannot take focus or show a cursor, so
				// it reads like a label.
				EditText text = new EditText(this);
				text.setText(itemValue);
				text.setBackgroundResource(0);
				text.setFocusable(false);
				text.setCursorVisible(false);
				if(align == 1) text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				else if(align == 2) text.setGravity(Gravity.CENTER);
				else if(align == 3) text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				// textSize must be an integer string.
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.valueOf(textSize).intValue());
				text.setTextColor(Color.parseColor(textColor));
				text.setPadding(0, 0, 0, 0);
				layoutParams = new LinearLayout.LayoutParams(width, height);
				layoutParams.setMargins(0, 0, 0, 0);
				ServerHelper.scaleLayoutParams(metrics, layoutParams);
				text.setLayoutParams(layoutParams);
				layout.addView(text);
			}
			else if(type == 4) {
				Button btn = new Button(this);
				btn.setText(itemValue);
				btn.setBackgroundResource(R.drawable.btn_medium);
				layoutParams = new LinearLayout.LayoutParams(width, height);
				if(align == 1) layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
				else if(align == 2) layoutParams.gravity = Gravity.CENTER;
				else if(align == 3) layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.valueOf(textSize).intValue());
				btn.setTextColor(Color.parseColor(textColor));
				// A button with service "0" and no onClick is disabled and greyed.
				if(serviceId.equals("0") && onClick.equals("")) {
					btn.setEnabled(false);
					btn.setTextColor(Color.parseColor("#404040"));
				}
				// An onClick with ':' or '(' after its first character becomes the tag, for
				// example "link:x" or "run_app(p)". Otherwise a positive service id gives the tag
				// "S<id>", which onClick opens as a service page, and anything else disables the
				// button. serviceId must be an integer string on this path.
				if(onClick.indexOf(':') <= 0 && onClick.indexOf('(') <= 0) {
					if(Integer.valueOf(serviceId).intValue() > 0) {
						btn.setTag("S" + serviceId);
						btn.setOnClickListener(this);
					}
					else {
						btn.setTextColor(Color.parseColor("#404040"));
						btn.setEnabled(false);
					}
				}
				else {
					btn.setTag(onClick);
					btn.setOnClickListener(this);
					btn.setTextColor(Color.parseColor("#ffffff"));
				}
				// The id is itemList's child count plus 1000, so onClick accepts it as a command
				// button and can turn it back into that row count.
				btn.setId(itemList.getChildCount() + 1000);
				btn.setPadding(0, 0, 0, 0);
				layoutParams.setMargins(5, 0, 0, 0);
				ServerHelper.scaleLayoutParams(metrics, layoutParams);
				btn.setLayoutParams(layoutParams);
				layout.addView(btn);
			}
			else if(type == 5) {
				ImageButton btn = new ImageButton(this);
				// itemValue is split into a folder and a file name: "x/y/a.png" gives "a.png" and
				// "x/y/". The image button takes the ImageView constructor with placeholder 0,
				// because ImageButton extends ImageView.
				String[] parts = itemValue.split("/");
				String pic;
				if(parts.length > 0) pic = parts[parts.length - 1];
				else pic = "";
				String path = itemValue.replace(pic, "");
				new ImageLoadTask(btn, path, pic, 0);
				btn.setScaleType(ImageView.ScaleType.CENTER);
				layoutParams = new LinearLayout.LayoutParams(width - 10, height - 10);
				layoutParams.setMargins(0, 5, 10, 5);
				ServerHelper.scaleLayoutParams(metrics, layoutParams);
				btn.setLayoutParams(layoutParams);
				layout.addView(btn);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts params[0] as a JSON body to the api_url resource over HTTPS and hands a non-empty
	 * reply to handleServerResponse on the background thread. As an AsyncTask, it is executed from
	 * the main thread.
	 */
	public final class ServerRequestTask extends AsyncTask{
		// the page this request belongs to, read by ServicePageErrorRunnable
		public final ServicePageActivity activity = ServicePageActivity.this;

		@Override
		public final Object doInBackground(Object[] params) {



			String[] value = (String[])params;
			try {

				URL url = new URL(getString(R.string.api_url));
				HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
				urlConnection.setRequestProperty("Accept", "application/json");
				urlConnection.setDoOutput(true);
				try(OutputStream os = urlConnection.getOutputStream()) {
					byte[] input = value[0].getBytes("utf-8");
					os.write(input, 0, input.length);
				}

				try(BufferedReader br = new BufferedReader(
						new InputStreamReader(urlConnection.getInputStream(), "utf-8"))) {
					StringBuilder response = new StringBuilder();
					String responseLine = null;
					while ((responseLine = br.readLine()) != null) {
						// Each line is trimmed and joined without a separator, so a reply spread
						// over several lines becomes one JSON text.
						response.append(responseLine.trim());
					}
					br.close();

					if(response.length() > 0) {
						// fromLocal false tells the handlers that the page came from the server
						// rather than the cache.
						handleServerResponse(response.toString(), false);

					}
				}
				urlConnection.disconnect();
			} catch (Exception e) {

	            // Any failure, including an HTTP error status (getInputStream throws for those),
	            // goes to ServicePageErrorRunnable on the UI thread.
	            runOnUiThread(new ServicePageErrorRunnable(this));
				e.printStackTrace();
			}



			return null;
		}

	}


	@Override
	public final void afterTextChanged(Editable s) {

	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Filters the rows. Each direct child of itemList that is a Button, CheckBox or LinearLayout
	 * stays visible when its text contains the search text and is hidden otherwise, and other
	 * children keep their state. An empty search matches every row because indexOf("") is 0, and
	 * the match is case-sensitive.
	 */
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = searchBox.getText().toString();
		View currentView = null;
		Button btn;
		CheckBox checkbox;
		String value = "";
		LinearLayout parentLayout;

		for(int i = 0; i< itemList.getChildCount(); i++) {
			currentView = itemList.getChildAt(i);
			if(currentView instanceof Button) {
				btn = (Button)currentView;
				value = btn.getText().toString();
			}
			else {
				if(currentView instanceof CheckBox) {
					checkbox = (CheckBox)currentView;
					value = checkbox.getText().toString();
				}
				else {
					if(currentView instanceof LinearLayout) {
						parentLayout = (LinearLayout)currentView;
						value = collectChildText(parentLayout, "");
					}
					else continue;
				}
			}

			if(value.indexOf(str) >= 0) {

				currentView.setVisibility(View.VISIBLE);
			}
			else {

				currentView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * The spinner's tag is its field name. If that field's config has a "sub_id" entry, or the
	 * name has "_update" after its first character, no visibility rules run; otherwise
	 * applyVisibilityRules handles the choice.
	 */
	@Override
	public final void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

		Object value = parent.getTag();
		if(position < 0 || value == null) return;
		String spinnerName = value.toString();
		String s = "";
		FormField field;
		int k = 0;

		int l = formFields.size();
		for(int ii = 0; ii < l; ii++) {
			field = formFields.get(ii);
			if(field.name.equals(spinnerName) && field.config.contains("sub_id")) {
				String[] config = field.config.split(";");
				for (k = 0; k < config.length; k++) {
					// substring(7) drops "sub_id" and one separator, so "sub_id=5" gives "5", and
					// the last such entry wins.
					if(config[k].contains("sub_id")) s = config[k].substring(7);
				}
				break;
			}
		}

		Spinner fieldSpinner = (Spinner) itemList.findViewWithTag(spinnerName);

		if(!s.isEmpty()) {
			optionValues.get(spinnerName + position);
		}
		else {
			if(spinnerName.indexOf("_update") > 0) {
				optionValues.get(spinnerName + position);
			} else {
				if (fieldSpinner != null) {
					applyVisibilityRules(fieldSpinner, spinnerName, position);
				}
			}
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Records the chosen option of spinnerName in selectedValues, then re-evaluates every rule
	 * in visibilityRules whose text mentions it. Rule values look like "a=1&b=2" (all must match)
	 * or "a=1;b=2" and "a=1|b=2" (any may match). The separator is whichever of &, ; and | is
	 * found first, in that order, and the whole value is split on that one only.
	 */
	public final void applyVisibilityRules(Spinner spinner, String spinnerName, int position) {

		String value = "";


		if(spinnerName.equals("")) spinnerName = spinner.getTag().toString();
		//get seleced option index
		value = (String) optionValues.get(spinnerName+position);
		if(value == null) return;
		selectedValues.put(spinnerName, value);


		boolean op = true;
		int p;
		int ii;
		int i;
		View viewer;

		for (Object entry : visibilityRules.entrySet()) {
			Map.Entry e = (Map.Entry) entry;

			String key = (String) e.getKey();
			String[] param;
			value = (String) e.getValue();
			i = value.indexOf("&");
			String op_type = "";
			// A value like "a=1" has no separator and is one condition, which is evaluated as an
			// any-match of one.
			if(i > 0) {
				op_type = "&";
				param = value.split("&");
			}
			else {
				i = value.indexOf(";");
				if(i > 0) {
					op_type = ";";
					param = value.split(";");
				}
				else {

					i = value.indexOf("|");
					if(i > 0) {
						op_type = "|";
						param = value.split("\\|");
					}
					else {
						param = new String[1];
						param[0] = value;
					}

				}
			}

			//now find all param
			String p_name;
			String s = "";
			// All conditions must hold: with "a=1&b=2", a chosen "1" for a while b is still unset
			// hides the target.
			if(op_type.equals("&")) {
				op = true;
				for(p = 0; p < param.length; p++) {
					String[] s3 = param[p].split("=");
					p_name = s3[0];
					s = (String) selectedValues.get(p_name);

					if(s == null || !s.equals(s3[1])) {
						op = false;
						break;
					}
				}
			}
			else {
				// Any condition may hold: with "a=1|b=2", a chosen "1" for a shows the target
				// whatever b is.
				op = false;
				for(p = 0; p < param.length; p++) {
					String[] s3 = param[p].split("=");
					p_name = s3[0];
					s = (String) selectedValues.get(p_name);
					if(s != null && s.equals(s3[1])) {
						op = true;
					}
				}
			}

			// The target is looked up by its name, then by the picker tags for image, voice, video
			// and multi-level fields, and then as a check box group.
			viewer = itemList.findViewWithTag(key);
			if(viewer == null) viewer = itemList.findViewWithTag("get_image("+key+")");
			if(viewer == null) viewer = itemList.findViewWithTag("get_voice("+key+")");
			if(viewer == null) viewer = itemList.findViewWithTag("get_video("+key+")");
			if(viewer == null) viewer = itemList.findViewWithTag("get_multi_level("+key+")");
			if(viewer == null) {
				// A check box group "x_chbx1", "x_chbx2" and so on is shown or hidden box by box
				// until the first missing number.
				viewer = itemList.findViewWithTag(key+"_chbx1");
				if(viewer != null) {
					if (value.indexOf(spinnerName) >= 0) {
						for (ii = 1; ii < 1000; ii++) {
							viewer = itemList.findViewWithTag(key + "_chbx" + ii);
							if (viewer == null) break;
							if (op) {
								viewer.setVisibility(View.VISIBLE);
							} else {
								viewer.setVisibility(View.GONE);
							}
						}
					}
				}

			}

			if(viewer != null) {
				// Rules whose text does not mention spinnerName are left as they are.
				if (value.indexOf(spinnerName) >= 0) {
					if (op) {
						viewer.setVisibility(View.VISIBLE);
					} else {
						viewer.setVisibility(View.GONE);
						// A spinner that is hidden is reset to position 0 and its own rules are
						// applied, so the fields that depend on it follow. Passing "" makes the
						// call read the name from the spinner's tag.
						if(viewer instanceof Spinner) {
							Spinner spinner2 = (Spinner) viewer;
							spinner2.setSelection(0);
							applyVisibilityRules(spinner2, "", 0);
						}
					}
				}
			}
		}
	}

	/**
	 * clear_cache deletes cached page files but keeps names with .jpg or .png, and mngr_service
	 * opens sessionId "-1". platform opens only for members in the fixed list, exit finishes this
	 * activity and those below it with the same affinity, and help opens the help link. Any other
	 * item opens sessionId "-2" with the item's resource name in extraData.
	 */
	@Override
	public final boolean onNavigationItemSelected(MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
			case R.id.clear_cache:
				drawer.closeDrawers();
				//clear cached files from storage, keep pictures
				if (imageDirectory.isDirectory()) {
					String[] children = imageDirectory.list();
					for (int i = 0; i < children.length; i++) {
						String cachedName = children[i];
						if(cachedName.contains(".jpg") || cachedName.contains(".png")) continue;
						new File(imageDirectory, children[i]).delete();
					}
				}
				Toast.makeText(this, "سرویسها ذخیره شده بر روی گوشی شما حذف شد و آماده ی به روز رسانی می باشد",
						Toast.LENGTH_LONG).show();

				break;
			case R.id.mngr_service:
				drawer.closeDrawers();
				intent = new Intent(this, ServicePageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				prevService = MainActivity.sessionId;
				MainActivity.sessionId = "-1";
				startActivityForResult(intent, 2);

				break;
			case R.id.platform:
				drawer.closeDrawers();
				// The id is wrapped in commas so that only whole ids match: with a list ",12,345,"
				// the id "34" becomes ",34," and is not found.
				boolean check = ",6,40,15059,23381,69935,".contains(","+MainActivity.memberId+",");
				if (check) {
					intent = new Intent(this, PlatformActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				}
				break;

			case R.id.exit:
				finishAffinity();
				break;
			case R.id.help:

				String url = getResources().getString(R.string.help_link);
				Intent viewIntent;
				try {
					viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("googlechrome://navigate?url=" + url));
					startActivity(viewIntent);
				} catch (Exception e) {
					Toast.makeText(this, "اشکال در فراخوانی لینک:\n"+url, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				//open service page
				String service_name = getResources().getResourceName(item.getItemId());
				intent = new Intent(this, ServicePageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				prevService = MainActivity.sessionId;
				MainActivity.sessionId = "-2";
				extraData = service_name;
				startActivityForResult(intent, 2);


				drawer.closeDrawers();
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Holds one API call's name, method, parameter text and result, starting empty with state 1.
	 */
	public final class ApiCallParams {

		public String name, method, params, result;

		public int state;
		public ApiCallParams() {
			name = "";
			method = "";
			params = "";
			result = "";
			state = 1;
		}

	}

	public ApiCallParams[] apiCalls = new ApiCallParams[5];



	/**
	 * One form field from the page description. The type codes used in this class are: 0 has no
	 * view, 4 is a select shaped by config, 5 is a date and 9 needs "has-data". 10 to 12 are media
	 * pickers, with 11 tagged get_image(. 19 is a location, collectFieldValues skips 20, and 7 is
	 * exempt from the required test in direction( and run_service(. config is free text searched
	 * with contains.
	 */
	public final class FormField {

		public String name, label, config;
		public int type;
		public boolean required;
		public FormField(String name, String label, String config, int type, boolean required) {
			this.name = name;
			this.label = label;
			this.config = config;
			this.type = type;
			this.required = required;
		}
	}

	/**
	 * visibilityRules maps a target field name to its condition text. uploadFields maps a field id
	 * to the view id, as a string, of the button beside its picker that opens the uploaded file.
	 */
	public HashMap visibilityRules = new HashMap(), uploadFields = new HashMap();
	/**
	 * Fields are read and checked in this order, and the first failure stops the whole command.
	 */
	public Vector<FormField> formFields = new Vector<>();

	/**
	 * Canonical paths resolve ".." and links before the comparison, so a name like "../x.bin" that
	 * leaves the folder is rejected. The base gets a trailing separator, so "/a/bc" is not taken
	 * as inside "/a/b".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Runs on the main thread for a cached page and on the task's background thread for a server
	 * reply, so view work goes through runOnUiThread. The "service" value picks the handler, and a
	 * reply without it, or one that is not JSON, is only logged.
	 */
	public final void handleServerResponse(String result, final boolean fromLocal) {
		try {

			final JSONObject response = new JSONObject(result);
			final String service = response.getString("service");


			getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// The height is forced to the 720 by 1280 design ratio: a width of 1080 gives 1920,
			// whatever the real screen height is.
			metrics.heightPixels = metrics.widthPixels * 1280 / 720;



			// msg shows the server's text, and msg_back also leaves the page the way a back
			// command does.
			if(service.equals("msg") || service.equals("msg_back")) {
				//handle msg service

				runOnUiThread(new Runnable() {
					public void run() {
						try {
							String m = response.getString("msg");
							Toast.makeText(ServicePageActivity.this, m, Toast.LENGTH_LONG).show();
							if(service.equals("msg_back")) {
								logId = "0";
								MainActivity.sessionId = prevService;
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			}
			else {
			if(service.equals("registerUser")) {

				String s  = response.getString("status");


				// Status "00" means the member was registered.
				if(s.equals("00")) {
					//get user id and ...
					final String newMemberId = response.getString("idMember");
					final String newBusiness = response.getString("idBusiness");
					Context context = this.getBaseContext();
					try {
						File p_file = new File("config.dat");
						p_file.delete();
					} catch(Exception e) {

					}
					try {

						// config.dat holds a length byte and the bytes of the member id, then the
						// same for the business id; "15" is stored as 2, '1', '5'. write(int)
						// keeps only the low eight bits of a length.
						FileOutputStream fout =openFileOutput("config.dat",  Context.MODE_PRIVATE);            //save user config
						fout.write(newMemberId.length());
						fout.write(newMemberId.getBytes());
						fout.write(newBusiness.length());
						fout.write(newBusiness.getBytes());
						fout.flush();
						fout.close();
						// businessId changes only when the reply names a business.
						if(!newBusiness.equals("")) businessId = newBusiness; //set default business for future use
						MainActivity.memberId = newMemberId;//set for future use on this session
						MainActivity.sessionId = "0";
						Intent intent = new Intent(this, ServicePageActivity.class);
						// NEW_TASK together with CLEAR_TASK removes every page of the task and
						// starts the business page afresh for the new member.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, "\u062e\u0637\u0627 \u062f\u0631 \u0627\u064a\u062c\u0627\u062f \u0641\u0627\u06cc\u0644", Toast.LENGTH_LONG).show();
					}
				}
				else {
					// Any other status shows the server's message and closes the page.
					final String m = response.getString("msg");

					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ServicePageActivity.this, m, Toast.LENGTH_LONG).show();

							finish();
						}
					});
				}
			}
			else {

				if(service.equals("refresh_data")) {

					runOnUiThread(new Runnable() {
						public void run() {
							try {
								// Each entry of "values" is an object with one key. "idlog" sets
								// logId, and other keys name the field to fill. A spinner takes
								// the value as its position, and a check box is checked only by
								// "1".
								int valueCount = response.getInt("valueCount");
								// valueCount 0 means nothing was found.
								if(valueCount == 0) {
									Toast.makeText(ServicePageActivity.this, "اطلاعاتی موجود نیست", Toast.LENGTH_LONG).show();
									return;
								}
                                JSONArray values = response.getJSONArray("values");
								for(int i = 0; i< valueCount; i ++) {
									JSONObject json = values.getJSONObject(i);
									// each entry carries a single field id
									String fieldId = (String) json.keys().next();
									String fieldValue = json.getString(fieldId);
									if(fieldId.equals("idlog")) {
										logId = fieldValue;
									}
									else {
										//get reference to field and set its value
										View viewer = itemList.findViewWithTag(fieldId);
										if (viewer instanceof EditText) {
											EditText text = (EditText) viewer;
											text.setText(fieldValue);
										} else if (viewer instanceof CheckBox) {
											CheckBox cb = (CheckBox) viewer;
											boolean checked = fieldValue.equals("1");
											cb.setChecked(checked);
										} else if (viewer instanceof Spinner) {
											Spinner spinner = (Spinner) viewer;
											spinner.setSelection(Integer.valueOf(fieldValue));
										}
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});

				}

				else {
					// get_dnservices stores each service object as one line in its own file under
					// imageDirectory, where onCreate looks for cached pages. serviceCount decides
					// how many entries are read.
					if(service.equals("get_dnservices")) {
						int i = 0;
						JSONObject json;
						FileOutputStream fos = null;
						OutputStreamWriter outputStreamWriter = null;
						// clearCache "true" empties imageDirectory, images included, before the new
						// service files are written.
						if (response.has("clearCache")) {
							if (response.getString("clearCache").equals("true")) {
								//clear stored files
								if (imageDirectory.isDirectory()) {
									String[] children = imageDirectory.list();
									for (i = 0; i < children.length; i++) {
										new File(imageDirectory, children[i]).delete();
									}
								}
							}
						}
						int serviceCount = response.getInt("serviceCount");
						JSONArray services = response.getJSONArray("services");
						for (i = 0; i < serviceCount; i++) {
							json = services.getJSONObject(i);
							String file_name = "";
							try {
								//Get file name
								file_name = json.getString("file");
								File fp = new File(imageDirectory, file_name);
								// Names that resolve outside imageDirectory are skipped. Each file
								// holds the service object on one line, which onCreate reads back
								// with readLine.
								if (!isInsideDir(imageDirectory, fp)) continue;
								fos = new FileOutputStream(fp);
								outputStreamWriter = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
								BufferedWriter bw = new BufferedWriter(outputStreamWriter);
								bw.append(json.toString());
								bw.close();
								fos.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					else {
						// ServicePageRenderer draws the page content on the UI thread and receives
						// the raw text, fromLocal and the adjusted metrics.
						if(service.equals("get_business_info")) {

							//Handle business value
							runOnUiThread(new ServicePageRenderer(this, response, fromLocal, result, metrics));
						}
					}
				}
			}
			}

		} catch (Exception e1) {

			e1.printStackTrace();
		}
	}

	/**
	 * Loads one image into one target view, first from imageDirectory by file name, then from path +
	 * pic. loadState records which target field is set: 1 Button, 2 ImageButton, 3 ImageView, 4
	 * ConstraintLayout, 5 HorizontalScrollView. A failed download adds 10, and onPostExecute
	 * applies the fallback for that state. Constructors call onPostExecute directly on a cache hit
	 * and call execute() otherwise, so they must be used on the main thread.
	 */
	public final class ImageLoadTask extends AsyncTask {

		public ConstraintLayout layoutTarget = null;
		public Button buttonTarget = null;
		public ImageButton imageButtonTarget = null;
		public ImageView imageViewTarget = null;
		public HorizontalScrollView scrollTarget = null;

		/**
		 * The name under imageDirectory where the image is looked for and saved. ".png" after the
		 * first character saves it as PNG, and anything else as JPEG.
		 */
		public String fileName = "tmp_file.png";
		public int loadState = 0;

		/**
		 * On a cache hit the bitmap is decoded and applied at once on the calling thread. Any
		 * failure, including a missing file, starts the download of path + pic.
		 */
		public ImageLoadTask(ConstraintLayout t, String path, String pic) {
			loadState = 4;
			layoutTarget = t;
			this.fileName = pic;

			try {
				File fp = new File(imageDirectory, fileName);
				FileInputStream fIn = new FileInputStream(fp);
				Bitmap bm = BitmapFactory.decodeStream(fIn);
				fIn.close();
				onPostExecute(bm);
			} catch (Exception e) {
				path += pic;
				this.execute(new String[]{path});
			}
		}

		/**
		 * Only the fallback states 11, 12 and 13 use this value, and each constructor except the
		 * ConstraintLayout one sets a drawable.
		 */
		public int placeholderRes = R.id.bg;

		public ImageLoadTask(HorizontalScrollView button, String path, String pic) {
			placeholderRes = R.drawable.default_img1;
			loadState = 5;
			this.scrollTarget = button;
			this.fileName = pic;

			try {
				File fp = new File(imageDirectory, fileName);
				FileInputStream fIn = new FileInputStream(fp);
				Bitmap bm = BitmapFactory.decodeStream(fIn);
				fIn.close();
				onPostExecute(bm);
			} catch (Exception e) {
				path += pic;
				this.execute(new String[]{path});
			}
		}

		/**
		 * A button wider than it is tall gets default_img2. Before the first layout both sizes are
		 * 0, so a new button gets default_img1.
		 */
		public ImageLoadTask(Button btn, String path, String pic) {
			placeholderRes = R.drawable.default_img1;
			if(btn.getWidth() > btn.getHeight()) {
				placeholderRes = R.drawable.default_img2;
			}
			loadState = 1;
			this.buttonTarget = btn;
			this.fileName = pic;

			try {

				File fp = new File(imageDirectory, fileName);
				FileInputStream fIn = new FileInputStream(fp);
				Bitmap bm = BitmapFactory.decodeStream(fIn);
				fIn.close();
				onPostExecute(bm);
			} catch (Exception e) {
				path += pic;
				this.execute(new String[]{path});
			}
		}

		/**
		 * The given placeholder is still replaced by default_img2 for a wide button. Running out
		 * of memory while decoding the cached file shows a toast and leaves the button unchanged,
		 * with no download.
		 */
		public ImageLoadTask(Button btn, String path, String pic, int i) {
			placeholderRes = i;
			if(btn.getWidth() > btn.getHeight()) {
				placeholderRes = R.drawable.default_img2;
			}
			loadState = 1;
			this.buttonTarget = btn;
			this.fileName = pic;

			try {

				File fp = new File(imageDirectory, fileName);
				FileInputStream fIn = new FileInputStream(fp);
				Bitmap bm = BitmapFactory.decodeStream(fIn);
				fIn.close();
				onPostExecute(bm);
			} catch (OutOfMemoryError e) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ServicePageActivity.this, "اشکال در بارگذاری تصاویر", Toast.LENGTH_SHORT).show();
					}
				});
			} catch (Exception e) {

				path += pic;

				this.execute(new String[]{path});
			}
		}

		/**
		 * Names starting with 't' get the sub_title placeholder, and others get default_img2. pic
		 * must not be empty, since its first character is read.
		 */
		public ImageLoadTask(ImageView imageView, String path, String pic) {
			placeholderRes = R.drawable.default_img1;
			if (pic.charAt(0) == 't')
				placeholderRes = R.drawable.sub_title;
			else placeholderRes = R.drawable.default_img2;
			loadState = 3;
			this.imageViewTarget = imageView;
			this.fileName = pic;

			try {

				File fp = new File(imageDirectory, fileName);
				FileInputStream fIn = new FileInputStream(fp);
				Bitmap bm = BitmapFactory.decodeStream(fIn);
				fIn.close();
				onPostExecute(bm);
			} catch (Exception e) {

				path += pic;

				this.execute(new String[]{path});
			}
		}

		/**
		 * When path already holds an image file name, it is used as the whole URL. ("x/b.png",
		 * "b.png") downloads "x/b.png" as it stands, and ("x/", "b.png") joins the two into the
		 * same URL.
		 */
		public ImageLoadTask(ImageView imageView, String path, String pic, int i) {
			placeholderRes = i;
			loadState = 3;
			this.imageViewTarget = imageView;
			this.fileName = pic;

			try {

				File fp = new File(imageDirectory, fileName);
				FileInputStream fIn = new FileInputStream(fp);
				Bitmap bm = BitmapFactory.decodeStream(fIn);
				fIn.close();
				onPostExecute(bm);
			} catch (Exception e) {


				if (path.indexOf(".jpg") > 0 || path.indexOf(".png") > 0) {
					this.execute(new String[]{path});
				} else {
					path += pic;

					this.execute(new String[]{path});
				}
			}
		}

		/**
		 * The bitmap is shown as a circle through state 2. Only a missing cache file starts a
		 * download.
		 */
		public ImageLoadTask(ImageButton imageButton, String path, String pic) {
			placeholderRes = R.drawable.default_img1;
			if(imageButton.getWidth() > imageButton.getHeight()) {
				placeholderRes = R.drawable.default_img2;
			}
			loadState = 2;
			this.imageButtonTarget = imageButton;
			this.fileName = pic;

			// An empty file name would open imageDirectory itself, so it goes straight to download.
			if (this.fileName.equals("")) {
				path += pic;

				this.execute(new String[]{path});
			}
			else {
				try {

					File fp = new File(imageDirectory, fileName);
					FileInputStream fIn = new FileInputStream(fp);
					Bitmap bm = BitmapFactory.decodeStream(fIn);
					fIn.close();
					onPostExecute(bm);
				} catch (OutOfMemoryError e) {
					// image too large, leave the button as it is
				} catch (FileNotFoundException e) {
					path += pic;

					this.execute(new String[]{path});
				} catch (Exception e) {
					// unreadable cache file, leave the button as it is
				}
			}
		}

		/**
		 * Downloads with the static timeout and decodes in RGB_565, which uses two bytes a pixel
		 * and has no alpha. While storage permission is held, it saves the bitmap under fileName
		 * and asks the media scanner to index it. Any failure adds 10 to loadState, so
		 * onPostExecute uses the fallback.
		 */
		@Override
		public final Object doInBackground(Object[] params) {
			String url = ((String[]) params)[0];
			Bitmap bm = null;
			try {
				URL imageUrl = new URL(url);
				URLConnection imageConnection = imageUrl.openConnection();
				imageConnection.setConnectTimeout(timeout);
				imageConnection.setReadTimeout(timeout);
				InputStream in = imageConnection.getInputStream();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inSampleSize = 1;

				bm = BitmapFactory.decodeStream(in, null, options);

				// Content that does not decode is a failed download: nothing is cached, and the
				// fallback states below apply.
				if (storagePermissionGranted && bm != null) {
					//Create file
					File fp = new File(imageDirectory, fileName);
					FileOutputStream out = new FileOutputStream(fp);
					// Quality 100 applies to JPEG; PNG is lossless and ignores it.
					bm.compress((fileName.indexOf(".png") > 0) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();
					String path = fp.getAbsolutePath();
					String[] imageFiles = {path};
					MediaScannerConnection.scanFile(ServicePageActivity.this, imageFiles, null, new MediaScanNoOpListener());
				}

				if (bm != null) return bm;

			}
			catch (NullPointerException e) {

			}
			catch (OutOfMemoryError e) {

			}
			catch (MalformedURLException e) {

			}
			catch (SocketTimeoutException e) {

				// Lowers the static timeout for every later download in this process, so after one
				// slow reply the next image requests give up after 200 milliseconds.
				timeout = 200;
			} catch (Exception e) {
				if (bm != null) return bm;
			}
			// download failed, switch to the fallback states
			loadState += 10;

			return bm;
		}

		/**
		 * Runs on the UI thread, either straight from a constructor on a cache hit or after a
		 * download. States 1 to 5 set the bitmap on the matching target. States 11 to 14 are the
		 * failed ones, and they apply placeholders or retry another file name.
		 */
		@Override
		public final void onPostExecute(Object result) {
			Bitmap loadedBitmap = (Bitmap) result;
			RoundedBitmapDrawable ob = null;
			BitmapDrawable bd = null;
			if(loadState == 2) {
				Resources res = ServicePageActivity.this.getResources();
				ob = RoundedBitmapDrawableFactory.create(res, loadedBitmap);
				ob.setCircular(true);
			}
			else {
                bd = new BitmapDrawable(getResources(), loadedBitmap);
            }

			if(loadState == 1) {
				this.buttonTarget.setBackground(bd);
			}
			else {
				if (loadState == 2) {
					imageButtonTarget.setBackground(ob);
				}
				else {
					if (loadState == 3) {
						imageViewTarget.setBackground(bd);
					}
					else {
						if(loadState == 4) {
							layoutTarget.setBackground(bd);
						}
						else {
							if(loadState == 5) {
								scrollTarget.setBackground(bd);
							}
							else {
								if (loadState == 11) {
									buttonTarget.setBackgroundResource(placeholderRes);
								}
								else {
									if (loadState == 12) {

										if (placeholderRes == 0)
											imageButtonTarget.setVisibility(View.GONE);
										else
											imageButtonTarget.setBackgroundResource(placeholderRes);

									}
									else {
										// State 13 walks the image names. A failed "st<id>" title
										// tries "t0<businessId>", and a failed "t0" tries
										// "t<businessId>". The background goes from "sb" to "b0"
										// to "b" with R.drawable.bg. Other names get the
										// placeholder only when the view has no background yet.
										if(loadState == 13) {
											if (this.fileName.indexOf("st") == 0) {
												new ImageLoadTask(mainTitle, host + "/pics/business/", "t0" + businessId + ".png");
											} else if (this.fileName.indexOf("t0") == 0) {
												new ImageLoadTask(mainTitle, host + "/pics/business/", "t" + businessId + ".png");
											} else if (this.fileName.indexOf("sb") == 0) {
												new ImageLoadTask(bgImage, host + "/pics/business/", "b0" + businessId + ".png", R.drawable.bg);
											} else if (this.fileName.indexOf("b0") == 0) {
												new ImageLoadTask(bgImage, host + "/pics/business/", "b" + businessId + ".png", R.drawable.bg);
											}
											else {

												Drawable dd = null;
												if(this.imageViewTarget != null) dd = this.imageViewTarget.getBackground();
												if(dd == null) {
													imageViewTarget.setBackgroundResource(placeholderRes);
												}
											}
										}
										else {
											if(loadState == 14) {
												// A failed "sb" background on a layout retries the
												// business background "b<businessId>".
												if (this.fileName.indexOf("sb") == 0) {
													new ImageLoadTask(this.layoutTarget, host + "/pics/business/", "b" + businessId + ".png");
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

	}
}

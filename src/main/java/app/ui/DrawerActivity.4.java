package app.ui;

import base.BaseActivity;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.eshragh.MainActivity;
import com.telvovo.ServicePageActivity;
import com.telvovo.SplashActivity;
import com.google.android.material.navigation.NavigationView;
import com.haj_ziyarat.R;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import network.Packet;
import network.PacketListener;

import org.json.JSONObject;

/**
 * This page builds one request in ServerHelper.buffer. It either serves the result from files
 * cached under the app's external files directory or sends the request to the host. Static fields
 * carry request state from one instance to the next.
 */
public final class DrawerActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        TextWatcher, PacketListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    public static final String[] REQUIRED_PERMISSIONS;

    static {
        REQUIRED_PERMISSIONS = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    /**
     * "0" and "" act as the "not set" values checked throughout request building.
     */
    public static String userName = "";
    public static String logId = "0";
    public static String credit = "0";

    public static boolean keepOpen = true;
    public static File appDataDir = null;
    public static boolean dataReady = false;
    public static int pageCount;
    public static String totalValue = "0";
    public static String pendingBusinessId = "0";
    public static String discountValue = "0";
    public static String apiMethod = "";
    public static String extraParam1 = "";
    public static String extraParam2 = "";
    public static String emailAddress = "";
    public static String addressLine = "";
    public static String cityName = "";
    public static String extraData = "";
    public static byte[] apiCallBuffer = null;
    public static ToneGenerator toneGenerator = null;

    public static HashMap itemCounts = null;
    public static HashMap cachedParams = null;
    public static HashMap imageCache = new HashMap();

    public static int displayScale = 1;
    public static String cloneId = "0";
    public Timer refreshTimer;

    public EditText editField;
    public ImageButton menuButton;
    public EditText codeInput;
    public ImageButton backButton;
    public ScrollView scrollView;
    public LinearLayout footerLayout;
    public LinearLayout contentLayout;
    public LinearLayout bottomLayout;
    public DrawerLayout drawerLayout;

    public static int backgroundColor = -1;

    public ImageView backgroundImage;
    public ImageView headerImage;

    public ConstraintLayout backgroundLayout;

    public int calendarMode;
    public boolean exitRequested;
    public int checksum;
    public int imageIndex;
    public int cellMargin;
    public int cellPadding;
    public String baseUrl;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_page);
        // baseUrl is the prefix for every image URL built below.
        baseUrl = getResources().getString(R.string.host);


        // The app refuses to run while a VPN connection is active
        ConnectivityManager cm = (ConnectivityManager) getSystemService( Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        // Returning here skips all view lookups and the request. Only the dialog's button finishes
        // the activity, because cancelling the dialog leaves the bare layout open.
        if (info.isConnectedOrConnecting()) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            adb.setCancelable(true);
            adb.setTitle("\u067e\u06cc\u0627\u0645 \u0633\u06cc\u0633\u062a\u0645");
            adb.setMessage("\u0628\u0631\u0627\u06cc \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0644\u0637\u0641\u0627 \u0648\u06cc \u067e\u06cc \u0627\u0646 \u062e\u0648\u062f \u0631\u0648 \u063a\u06cc\u0631 \u0641\u0639\u0627\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f");
            adb.setPositiveButton("\u0627\u062f\u0627\u0645\u0647", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    DrawerActivity.this.finish();
                }
            });
            AlertDialog alert = adb.create();
            alert.show();
            return;
        }

        MainActivity.scaleFactorBase++;
        int i = getResources().getInteger(R.integer.splash_time);
        // scaleFactorBase counts onCreate calls, so the splash starts only on the first one. It
        // also needs splash_time above 1 and exitRequested set.
        if (i > 1 && MainActivity.scaleFactorBase == 1 && exitRequested) {
            exitRequested = false;
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }

        String appName = getResources().getString(R.string.app_name);

        // cellMargin holds footer_height, and cellPadding below holds a color, not a size.
        cellMargin = getResources().getInteger(R.integer.footer_height);
        String footerTitle = getResources().getString(R.string.footer_service1);

        // -1 marks the static color as not yet loaded, so the resource is read once per process. A
        // bg_color of -1 (0xFFFFFFFF, opaque white) would be re-read on every create.
        if (backgroundColor == -1)
            backgroundColor = getResources().getColor(R.color.bg_color);
        cellPadding = getResources().getColor(R.color.service_title_color);
        int titleColor = getResources().getColor(R.color.title_field_color);
        int fieldNameColor = getResources().getColor(R.color.field_name_color);
        int iconTextColor = getResources().getColor(R.color.icon_text_color);
        int buttonTextColor = getResources().getColor(R.color.btn_text_color);
        int listTextColor = getResources().getColor(R.color.list_text_color);
        int editTextColor = getResources().getColor(R.color.edit_text_color);
        int hintColor = getResources().getColor(R.color.edit_hint_color);

        backgroundLayout = (ConstraintLayout) findViewById(R.id.page);
        backgroundLayout.setBackgroundColor(backgroundColor);

        // These statics are created once and shared by every instance of the activity.
        if (toneGenerator == null)
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);

        if (itemCounts == null)
            itemCounts = new HashMap();
        if (cachedParams == null)
            cachedParams = new HashMap();

        NavigationView navView = (NavigationView) findViewById(R.id.nav_view);

        String fontPath = "IRANSans.ttf";
        Typeface font = Typeface.createFromAsset(getAssets(), fontPath);
        backgroundImage = (ImageView) findViewById(R.id.bg);
        headerImage = (ImageView) findViewById(R.id.main_title);
        editField = (EditText) findViewById(R.id.service_title);
        menuButton = (ImageButton) findViewById(R.id.btn_menu);
        menuButton.setOnClickListener(this);
        codeInput = (EditText) findViewById(R.id.wait_msg);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.scroll_view1);
        LinearLayout headerLayout = (LinearLayout) findViewById(R.id.custom_header);

        LinearLayout tabLayout = (LinearLayout) findViewById(R.id.tab_view);

        footerLayout = (LinearLayout) findViewById(R.id.custom_footer);

        contentLayout = (LinearLayout) findViewById(R.id.item_list1);
        LinearLayout servicesLayout = (LinearLayout) findViewById(R.id.dn_services);

        bottomLayout = (LinearLayout) findViewById(R.id.query_list);
        EditText statusText = (EditText) findViewById(R.id.dn_status);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        // The footer is shown only for a positive footer_height. Otherwise the layout's own
        // visibility applies.
        if (cellMargin > 0)
            footerLayout.setVisibility(View.VISIBLE);

        // Session "0" is a business page. Its per-item counts and display scale restart from their
        // defaults.
        if (MainActivity.sessionId.equals("0")) {
            itemCounts.clear();
            displayScale = 1;
        } else if (itemCounts.size() > 0) {
            throw new NullPointerException();
        }

        if (a0.a.a(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            keepOpen = false;
            Toast.makeText(this, "\u0628\u0631\u0627\u06cc \u062f\u0631\u06cc\u0627\u0641\u062a \u062a\u0635\u0627\u0648\u06cc\u0631 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0641\u0636\u0627\u06cc \u0630\u062e\u06cc\u0631\u0647 \u0633\u0627\u0632\u06cc \u0645\u0648\u0631\u062f \u0646\u06cc\u0627\u0632 \u0627\u0633\u062a", Toast.LENGTH_LONG).show();
            z.a.e(this, REQUIRED_PERMISSIONS, 1);
        }
        // This directory is the same one the cache reader builds its file paths from.
        appDataDir = new File(getBaseContext().getExternalFilesDir(null).getAbsolutePath() + "/eshragh");
        if (!appDataDir.exists()) {
            try {
                // When the directory is missing, keepOpen is overwritten with the mkdirs result. A
                // successful create therefore clears the earlier permission flag before the toast
                // check below.
                keepOpen = appDataDir.mkdirs();
                File f = new File(appDataDir, ".nomedia");
            } catch (Exception ex) {
                Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
            }
        }

        if (!keepOpen)
            Toast.makeText(this, "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0627\u064a\u062c\u0627\u062f \u067e\u0648\u0634\u0647 \u0630\u062e\u06cc\u0631 \u0633\u0627\u0632\u06cc \u062a\u0635\u0627\u0648\u06cc\u0631", Toast.LENGTH_LONG).show();

        if (!MainActivity.sessionId.equals("0")) {
            // A service session loads st/sb images by session id. Otherwise t/b images are loaded
            // by business id, and only the background load passes R.drawable.bg.
            new ImageLoadTask(headerImage, baseUrl + "/pics/services/", "st" + MainActivity.sessionId + ".png");
            new ImageLoadTask(backgroundImage, baseUrl + "/pics/services/", "sb" + MainActivity.sessionId + ".png");
        } else {
            new ImageLoadTask(headerImage, baseUrl + "/pics/business/", "t" + ServicePageActivity.businessId + ".png");
            new ImageLoadTask(backgroundImage, baseUrl + "/pics/business/", "b" + ServicePageActivity.businessId + ".png", R.drawable.bg);
        }

        Random r = new Random();
        // nextInt(65000) yields 0 to 64999, so the sequence sent is 1 to 65000.
        calendarMode = 1 + r.nextInt(65000);

        // Build the request in the shared buffer, starting after a two-byte header
        checksum = 2;
        checksum = ServerHelper.writeString(checksum, "service");
        codeInput.setVisibility(View.VISIBLE);
        if (MainActivity.sessionId.indexOf("api_call") == 0) {
            checksum = ServerHelper.writeString(checksum, "api_call");
            checksum = ServerHelper.writeString(checksum, "idservice");
            // The indexOf check guarantees the "api_call" prefix, which is 8 characters.
            // substring(9) also drops one separator, so "api_call_123" sends "123".
            checksum = ServerHelper.writeString(checksum, MainActivity.sessionId.substring(9));
            checksum = ServerHelper.writeString(checksum, "api_method");
            checksum = ServerHelper.writeString(checksum, apiMethod);
            checksum = ServerHelper.writeString(checksum, "sequence");
            checksum = ServerHelper.writeString(checksum, calendarMode + "");
            // The else-if chain replaces only the first field whose value is exactly "extra_data".
            // Any later field holding that literal is sent unchanged.
            if (extraParam1 != null && extraParam1.equals("extra_data"))
                extraParam1 = extraData;
            else if (extraParam2 != null && extraParam2.equals("extra_data"))
                extraParam2 = extraData;
            else if (emailAddress != null && emailAddress.equals("extra_data"))
                emailAddress = extraData;
            else if (addressLine != null && addressLine.equals("extra_data"))
                addressLine = extraData;
            else if (cityName != null && cityName.equals("extra_data"))
                cityName = extraData;
            // A value containing "var." is replaced by the imageCache entry under that key. If no
            // entry exists, the field becomes null and the checks below leave it out.
            if (extraParam1 != null && extraParam1.contains("var."))
                extraParam1 = (String) imageCache.get(extraParam1);
            if (extraParam2 != null && extraParam2.contains("var."))
                extraParam2 = (String) imageCache.get(extraParam2);
            // Each optional parameter is written only when it is non-null and non-empty. The keys
            // always go in the order api_param1 to api_param5.
            if (extraParam1 != null && !extraParam1.equals("")) {
                checksum = ServerHelper.writeString(checksum, "api_param1");
                checksum = ServerHelper.writeString(checksum, extraParam1);
            }
            if (extraParam2 != null && !extraParam2.equals("")) {
                checksum = ServerHelper.writeString(checksum, "api_param2");
                checksum = ServerHelper.writeString(checksum, extraParam2);
            }
            if (emailAddress != null && !emailAddress.equals("")) {
                checksum = ServerHelper.writeString(checksum, "api_param3");
                checksum = ServerHelper.writeString(checksum, emailAddress);
            }
            if (addressLine != null && !addressLine.equals("")) {
                checksum = ServerHelper.writeString(checksum, "api_param4");
                checksum = ServerHelper.writeString(checksum, addressLine);
            }
            if (cityName != null && !cityName.equals("")) {
                checksum = ServerHelper.writeString(checksum, "api_param5");
                checksum = ServerHelper.writeString(checksum, cityName);
            }
            // A positive pageCount means an earlier request is still held in apiCallBuffer, and
            // its bytes are appended whole. Both fields are static and are set together further
            // down, so the copy length never exceeds the array.
            if (pageCount > 0) {
                System.arraycopy(apiCallBuffer, 0, ServerHelper.buffer, checksum, pageCount);
                checksum += pageCount;
            }
        } else {
            checksum = ServerHelper.writeString(checksum, "get_business_info");
            checksum = ServerHelper.writeString(checksum, "sequence");
            checksum = ServerHelper.writeString(checksum, calendarMode + "");
            checksum = ServerHelper.writeString(checksum, "idservice");
            checksum = ServerHelper.writeString(checksum, MainActivity.sessionId);
        }
        checksum = ServerHelper.writeString(checksum, "app_id_business");
        checksum = ServerHelper.writeString(checksum, MainActivity.fallbackValue);
        checksum = ServerHelper.writeString(checksum, "idmember");
        // A pending business id replaces memberId and adds totalValue under user_idbusiness. Both
        // are reset to "0" so they go out with one request only.
        if (pendingBusinessId.equals("0"))
            checksum = ServerHelper.writeString(checksum, MainActivity.memberId);
        else {
            checksum = ServerHelper.writeString(checksum, pendingBusinessId);
            checksum = ServerHelper.writeString(checksum, "user_idbusiness");
            checksum = ServerHelper.writeString(checksum, totalValue);
            totalValue = "0";
            pendingBusinessId = "0";
        }
        if (!discountValue.equals("0"))
        {
            checksum = ServerHelper.writeString(checksum, "user_idmember2");
            checksum = ServerHelper.writeString(checksum, discountValue);
        }

        // An empty userName ends the app rather than sending a request without an idtable value.
        // finishAndRemoveTask exists only from Lollipop on, so older versions use finishAffinity.
        if (userName.equals("")) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DrawerActivity.this, "\u0627\u0631\u062a\u0628\u0627\u0637 \u0634\u0645\u0627 \u0628\u0627 \u0633\u0631\u0648\u06cc\u0633 \u062f\u0647\u0646\u062f\u0647 \u0642\u0637\u0639 \u0634\u062f\u0647 \u0627\u0633\u062a\n\u0645\u062c\u062f\u062f\u0627 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f", Toast.LENGTH_LONG).show();
                    }
                });
                wait(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                finishAffinity();
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                finishAndRemoveTask();
            System.exit(0);
        }

        checksum = ServerHelper.writeString(checksum, "idtable");
        checksum = ServerHelper.writeString(checksum, userName);
        if (!logId.equals("0")) {
            checksum = ServerHelper.writeString(checksum, "iditem");
            checksum = ServerHelper.writeString(checksum, logId);
        }
        if (credit.equals("0")) {
        } else {
        }
        if (extraData.length() > 1) {
            checksum = ServerHelper.writeString(checksum, "extra_data");
            checksum = ServerHelper.writeString(checksum, extraData);
            // "favorite" is sent once and cleared. Any other extra data stays and goes out again
            // with later requests.
            if (extraData.equals("favorite"))
                extraData = "";
        }
        if (!cloneId.equals("0"))
        {
            checksum = ServerHelper.writeString(checksum, "idclone");
            checksum = ServerHelper.writeString(checksum, cloneId);
        }
        checksum = ServerHelper.writeString(checksum, "app_id");
        checksum = ServerHelper.writeString(checksum, MainActivity.appKey);

        System.arraycopy(ServerHelper.buffer, 0, null, 0, checksum);
        imageIndex = checksum;

        MainActivity.scaleLayoutTree(this, null);

        // Serve the page from cached files when they are available
        try {
            String dir = getBaseContext().getExternalFilesDir(null).getAbsolutePath() + "/eshragh";
            FileInputStream fin;
            String nextFile = null;
            String fileName;
            if (MainActivity.sessionId.equals("3641") || MainActivity.sessionId.equals("3714")) {
                dataReady = false;
                // For these sessions logId must contain '_'. For example, "12_5" gives "i12.bin"
                // and then "i0000_5.bin". Without '_', indexOf returns -1, substring throws, and
                // the request goes to the network.
                int separator = logId.indexOf('_');
                fileName = "i" + logId.substring(0, separator) + ".bin";
                nextFile = "i0000_" + logId.substring(separator + 1) + ".bin";
            } else {
                if (MainActivity.sessionId.equals("3714") || MainActivity.sessionId.equals("3892")) {
                    dataReady = false;
                    fileName = "s" + MainActivity.sessionId + ".bin";
                    nextFile = "i" + MainActivity.sessionId + "_" + logId + ".bin";
                } else if (MainActivity.sessionId.equals("0"))
                    fileName = "b" + userName + ".bin";
                else
                    fileName = "s" + MainActivity.sessionId + ".bin";
            }
            // Reading from the cache is the normal path. If the expected file is missing, the
            // FileInputStream constructor throws, the outer catch takes it, and control falls
            // through to the network request below. After a cache hit, the return skips the send,
            // the saved request copy and the timer.
            if (!dataReady) {
                File f = new File(dir, fileName);
                fin = new FileInputStream(f);
                int len = fin.available();
                byte[] buffer = new byte[len];
                fin.read(buffer);
                fin.close();
                onDataReceived(new Packet(this, buffer, false), len);
                // Cached content is shown first. A connection is opened afterwards only while
                // MainActivity.pendingAction is positive.
                if (MainActivity.pendingAction > 0)
                    ServerHelper.connect(this);
                if (nextFile != null) {
                    try {
                        f = new File(dir, nextFile);
                        if (f.exists()) {
                            fin = new FileInputStream(f);
                            len = fin.available();
                            Log.d(nextFile, len + "");
                            buffer = new byte[len];
                            // For these two sessions the file's first two bytes are consumed
                            // before the main read, so the buffer does not start with them. len
                            // still counts them.
                            if (MainActivity.sessionId.equals("3641") || MainActivity.sessionId.equals("3714"))
                                fin.read(buffer, 0, 2);
                            fin.read(buffer);
                            fin.close();
                            onDataReceived(new Packet(this, buffer, false), len);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerHelper.connect(this);
        ServerHelper.sendBytes(ServerHelper.buffer, checksum, null);
        // Keep a copy of the request for later calls
        pageCount = checksum;
        apiCallBuffer = new byte[pageCount];
        System.arraycopy(ServerHelper.buffer, 0, apiCallBuffer, 0, pageCount);

        refreshTimer = new Timer();
        // The first run comes after 60 s and then repeats every 60 s. TimerTask runs off the UI
        // thread, so the toast and back navigation are posted to it.
        refreshTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                DrawerActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(DrawerActivity.this, "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a", Toast.LENGTH_LONG).show();
                        DrawerActivity.this.onBackPressed();
                    }
                });
            }
        }, 60000, 60000);
        try {
            JSONObject jobs = new JSONObject();
            jobs.put("name", "jordan");
            jobs.put("job", "programmer");
            String jobsStr = jobs.toString();
            new PostJsonTask().execute(jobsStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

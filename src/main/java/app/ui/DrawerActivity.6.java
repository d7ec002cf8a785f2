package app.ui;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.drawerlayout.widget.DrawerLayout;

import base.BaseActivity;
import com.eshragh.MainActivity;
import com.telvovo.MapsActivity;
import com.telvovo.MultiLevelListActivity;
import com.telvovo.QuicSearchActivity;
import com.telvovo.ServicePageActivity;
import com.telvovo.UploadToServer;
import com.google.android.material.navigation.NavigationView;
import com.haj_ziyarat.R;
import network.PacketListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Timer;

// Drawer screen: the storage permission and file chooser helpers, the activity result and
// menu handling, and two background tasks that load images and post JSON.
public final class DrawerActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener, TextWatcher, PacketListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    public static String subTitles = "";
    public static String logResult = "0";
    public static String currentLevel = "0";
    public static File appDataDir = null;
    public static boolean storageGranted = false;
    public static int backStep = 0;
    public static HashMap itemCounts = null;
    // Connect and read timeout of the image downloads, in milliseconds
    public static int refreshDelay = 5000;
    public String lastLogResult;
    public String page;
    public String walletCount;
    public String fathureId;
    public String extraText;
    public Button multiLevelButton;
    public EditText firstInput;
    public EditText secondInput;
    public EditText thirdInput;
    public Button actionButton;
    public Timer refreshTimer;
    public ImageButton backButton;
    public DrawerLayout drawerLayout;
    public LinearLayout contentLayout;
    public boolean exitReq;
    public ImageView backgroundImage;
    public ImageView headerImage;
    public View pendingView;
    public int loadState;
    public int gridViewState;
    public String connectUrl;
    public String cacheFileName;

    public static void fail() {
        throw null;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // An item was selected
        Object tag = parent.getTag();
        if (tag == null || position < 0)
            return;

        tag.toString();
        throw null;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }

    public final void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
            else
                openFileChooser();
        } else
            openFileChooser();
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1000: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getBaseContext(), "دسترسی شما تایید شد!", Toast.LENGTH_SHORT).show();
                    openFileChooser();
                } else {
                    Toast.makeText(getBaseContext(), "دسترسی شما تایید نشد!", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    public final void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(
                Intent.createChooser(intent, "یک فایل را انتخاب کنید"), 10);
    }


    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence s, int start, int before, int count) {
        throw null;
    }

    @Override
    public final void afterTextChanged(Editable s) {

    }

    // Loads an image from the local cache folder or from the network and sets it on a view
    public final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        public int state;
        public ConstraintLayout controlLayout = null;
        public Button targetButton = null;
        public ImageButton hostButton = null;
        public ImageView hostView = null;
        public HorizontalScrollView scrollHolder = null;
        public String file = "tmp_file.png";
        public int backId = R.drawable.default_img1;

        public ImageLoadTask(ImageView view, String ph, String file){
            state = 3;
            backId = file.charAt(0) == 't' ? R.drawable.sub_title : R.drawable.default_img2;
            hostView = view;
            this.file = file;
            try
            {
                File f = new File(appDataDir, this.file);
                FileInputStream fstr = new FileInputStream(f);
                Bitmap bm = BitmapFactory.decodeStream(fstr);
                fstr.close();
                onPostExecute(bm);
            }
            catch(Exception exH)
            {
                execute(ph + file);
            }
        }

        public ImageLoadTask(ConstraintLayout view, String ph, String file){
            state = 4;
            backId = R.id.bg;
            controlLayout = view;
            this.file = file;
            try
            {
                File f = new File(appDataDir, this.file);
                FileInputStream fstr = new FileInputStream(f);
                Bitmap bm = BitmapFactory.decodeStream(fstr);
                fstr.close();
                onPostExecute(bm);
            }
            catch(Exception exH)
            {
                execute(ph + file);
            }
        }

        // A path that already names an image file is downloaded as it is
        public ImageLoadTask(ImageView view, String ph, String file, int backId){
            state = 3;
            this.backId = backId;
            hostView = view;
            this.file = file;
            try
            {
                File f = new File(appDataDir, this.file);
                FileInputStream fstr = new FileInputStream(f);
                Bitmap bm = BitmapFactory.decodeStream(fstr);
                fstr.close();
                onPostExecute(bm);
            }
            catch(Exception exH)
            {
                if (ph.indexOf(".jpg") > 0 || ph.indexOf(".png") > 0)
                    execute(ph);
                else
                    execute(ph + file);
            }
        }

        // Image buttons get a round image
        public ImageLoadTask(ImageButton view, String ph, String file){
            state = 2;
            hostButton = view;
            this.file = file;
            if (hostButton.getWidth() > hostButton.getHeight())
                backId = R.drawable.default_img2;
            if (file.equals(""))
                execute(ph + file);
            else
                try
                {
                    File f = new File(appDataDir, this.file);
                    FileInputStream fstr = new FileInputStream(f);
                    Bitmap bm = BitmapFactory.decodeStream(fstr);
                    fstr.close();
                    onPostExecute(bm);
                }
                catch(FileNotFoundException exF)
                {
                    execute(ph + file);
                }
                catch(OutOfMemoryError exM)
                {
                }
                catch(Exception exH)
                {
                }
        }

        // Opens the network connection, saves the returned image to the cache folder
        // when that is enabled, then returns the bitmap
        @Override
        public final Bitmap doInBackground(String... param) {
            Bitmap bitmap = null;
            try {
                URL ulr = new URL(param[0]);
                URLConnection connection = ulr.openConnection();
                connection.setConnectTimeout(refreshDelay); //set the timeout in milisecounds
                connection.setReadTimeout(refreshDelay); // set the timeout for reading the input stream
                InputStream stream = connection.getInputStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inSampleSize = 1;
                bitmap = BitmapFactory.decodeStream(stream, null, options);
                if (ServicePageActivity.storagePermissionGranted) {
                    File file = new File(appDataDir, this.file);
                    FileOutputStream outStream = new FileOutputStream(file);
                    bitmap.compress(this.file.indexOf(".png") > 0 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, outStream);
                    outStream.flush();
                    outStream.close();

                    MediaScannerConnection.scanFile(DrawerActivity.this,
                            new String[]{file.getAbsolutePath()}, null, new ScanListener());
                }
                return bitmap;
            }
            catch (NullPointerException exN)
            {
            }
            catch (SocketTimeoutException exS)
            {
                refreshDelay = 200;
            }
            catch (MalformedURLException exU)
            {
            }
            catch (OutOfMemoryError exO)
            {
            }
            catch (Exception ex)
            {
                if (bitmap != null)
                    return bitmap;
            }

            // Failed loads switch to the fallback handling in onPostExecute
            state += 10;
            return bitmap;
        }


        // Sets the loaded image on the target view depending on its type,
        // or handles a failed load
        @Override
        public final void onPostExecute(Bitmap bitmap) {

            Drawable backImg = null, roundImg = null;
            if (state == 2) {
                // Round drawable for the image button
                roundImg = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                ((RoundedBitmapDrawable) roundImg).b();
            }
            else {
                backImg = new BitmapDrawable(getResources(), bitmap);
            }

            if (state == 1)
                targetButton.setBackground(backImg);
            else if (state == 2)
                hostButton.setBackground(roundImg);
            else if (state == 3)
                hostView.setBackground(backImg);
            else if (state == 4)
                controlLayout.setBackground(backImg);
            else if (state == 5)
                scrollHolder.setBackground(backImg);
            else if (state == 11)
                targetButton.setBackgroundResource(backId);
            else if (state == 12) {
                if (backId == 0)
                    hostButton.setVisibility(View.GONE);
                else
                    hostButton.setBackgroundResource(backId);
            }
            else if (state == 13) {
                if (file.indexOf("st") == 0)
                    new ImageLoadTask(headerImage,
                                    connectUrl + "/pics/business/",
                                    "t0" + ServicePageActivity.businessId + ".png");
                else if (file.indexOf("t0") == 0)
                    new ImageLoadTask(headerImage,
                            connectUrl + "/pics/business/",
                            "t" + ServicePageActivity.businessId + ".png");
                else if (file.indexOf("sb") == 0)
                    new ImageLoadTask(backgroundImage,
                            connectUrl + "/pics/business/",
                            "b0" + ServicePageActivity.businessId + ".png",
                            R.drawable.bg);
                else if (file.indexOf("b0") == 0)
                    new ImageLoadTask(backgroundImage,
                            connectUrl + "/pics/business/",
                            "b" + ServicePageActivity.businessId + ".png",
                            R.drawable.bg);
                else if ((hostView != null ? hostView.getBackground() : null) == null)
                    hostView.setBackgroundResource(backId);
            }
            else if (state == 14) {
                if (file.indexOf("sb") == 0)
                    new ImageLoadTask(controlLayout,
                                    connectUrl + "/pics/business/",
                                    "b" + ServicePageActivity.businessId + ".png");
            }
        }
    }

    public final class PostJsonTask extends AsyncTask<String, Void, Void> {

        @Override
        public final Void doInBackground(String... params) {
            try{
                URL url = new URL("http://192.168.205.254" + "/api");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");

                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept","application/json");
                conn.setDoOutput(true);

                String jsonInputString = params[0];

                try(OutputStream os = conn.getOutputStream()) {
                    byte[] input = jsonInputString.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }

                // The response is read and discarded
                try(BufferedReader br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "utf-8"))) {
                    while (br.readLine() != null) {
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            return null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = returnIntent.getData();
                    actionButton.setText(uri.getPath());
                }
                return;
            case 2:
                if (MainActivity.pendingAction > 0) {
                    ServerHelper.connect(this);
                }

                MainActivity.sessionId = fathureId;
                logResult = lastLogResult;
                currentLevel = page;
                if (!walletCount.equals("0"))
                {
                    subTitles = walletCount;
                    walletCount = "0";
                }
                if (backStep>0) {
                    backStep--;
                    onBackPressed();
                }
                return;
            case 9:
                if (multiLevelButton != null && !MultiLevelListActivity.selectedItemId.equals("0"))
                {
                    multiLevelButton.setText(MultiLevelListActivity.selectedItemText);
                    multiLevelButton.setHint(MultiLevelListActivity.selectedItemId);
                }
                return;
            case 7:
                if (itemCounts.size()==0)
                    onBackPressed();
            case 8:
                if (MainActivity.pendingAction > 0)
                    ServerHelper.connect(this);
                return;
            case 5:
                actionButton.setText(QuicSearchActivity.selectedText);
                return;
            case 3:
                if (!MapsActivity.savedLocation.equals("") || !MapsActivity.pathId.equals("0"))
                {
                    if (MainActivity.pendingAction > 0)
                        ServerHelper.connect(this);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            actionButton.setText(MapsActivity.savedLocation);
                        }
                    });
                }
                break;
            case 4:
                break;
            case 10:
                if (resultCode == RESULT_OK) {
                    Uri returnUri = returnIntent.getData();
                    returnUri.getPath();

                    Cursor returnCursor =
                            getContentResolver().query(returnUri, null, null, null, null);

                    int nameIndex = returnCursor.getColumnIndex(
                            OpenableColumns.DISPLAY_NAME);
                    returnCursor.getColumnIndex(
                            OpenableColumns.SIZE);

                    returnCursor.moveToFirst();
                    String displayName = returnCursor.getString(nameIndex);
                    returnCursor.close();

                    UploadToServer.uploadMode = 0;
                    UploadToServer.selectedUri = returnUri;
                    UploadToServer.uploadFileName = (cacheFileName += "_" + displayName);
                    UploadToServer.displayFileName = displayName;
                    Intent intent = new Intent(DrawerActivity.this, com.telvovo.UploadToServer.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(intent, 11);
                }
                return;
            case 11:
                if (UploadToServer.uploadMode == 1)
                {
                    String parts[] = cacheFileName.split("_");
                    for (int i = 0; i < parts.length; i++)
                    {
                        if ((parts[i].substring(0, 1)).equals("f")){
                            parts[i].substring(1);
                            throw null;
                        }
                    }

                    cacheFileName = "";
                }
                return;
            default:
                return;
        }
        if (MainActivity.pendingAction > 0)
            ServerHelper.connect(this);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        if (refreshTimer != null)
            refreshTimer.cancel();
        if (drawerLayout.isOpen())
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.close();
                }
            });
        else if (loadState>0) {
            Toast.makeText(this, "درحال دریافت اطلاعات، لطفا منتظر باشید", Toast.LENGTH_LONG).show();
            pendingView = backButton;
            loadState = 2;
        }
        else
        {
            if (--MainActivity.scaleFactorBase <=0)
                exitReq = true;
            logResult = "0";
            MainActivity.sessionId = fathureId;
            gridViewState = 0;
            ServerHelper.disconnect(this);
            if (MainActivity.scaleFactorBase <=0)
            {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    this.finishAffinity();
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    this.finishAndRemoveTask();
                System.exit(0);
            } else
                finish();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.platform);
        if (MainActivity.memberId.equals("6") || MainActivity.memberId.equals("23381"))
            menu.findItem(R.id.platform).setVisible(true);
        return true;
    }
}

/*
 * Runs one page whose content comes from the server. onCreate writes a key/value request into
 * ServerHelper.buffer from offset 2, then either replays a cached reply file from the app's
 * external data folder or sends the request. onDataReceived handles each reply by its leading
 * command name, building rows with buildLayout and filling tagged views. onClick reads the string
 * tag of a generated control and then sends a request, changes the cart counts in itemCounts, or
 * opens another screen after saving the service id in currentMenu, which onActivityResult and
 * onBackPressed restore. Static fields carry ids between pages. bufferPos is both the request
 * write position and the reply read offset, so building a request while a reply is being read
 * loses the read offset.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.media.StringSteps;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.BufferSteps;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import base.BaseActivity;

import com.eshragh.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.haj_ziyarat.R;
import com.quavito.CompleteActivity;
import com.telvovo.AminstaActivity;
import com.telvovo.ApiListActivity;
import com.telvovo.BankActivity;
import com.telvovo.BillActivity;
import com.telvovo.BussinesListActivity;
import com.telvovo.CalendarActivity;
import com.telvovo.CartDefActivity;
import com.telvovo.ChargeActivity;
import com.telvovo.ChatActivity;
import com.telvovo.ClubRegisterActivity;
import com.telvovo.FavoriteListActivity;
import com.telvovo.FrameListActivity;
import com.telvovo.InboxActivity;
import com.telvovo.ListActivity;
import com.telvovo.MapsActivity;
import com.telvovo.MerchantListActivity;
import com.telvovo.MultiLevelListActivity;
import com.telvovo.Online_Activity;
import com.telvovo.OrderActivity;
import com.telvovo.OrderListActivity;
import com.telvovo.ParamListActivity;
import com.telvovo.PlatformActivity;
import com.telvovo.QrPayActivity;
import com.telvovo.QuicSearchActivity;
import com.telvovo.RunTestActivity;
import com.telvovo.SearchActivity;
import com.telvovo.SearchResultActivity;
import com.telvovo.ServiceListActivity;
import com.telvovo.ServicePageActivity;
import static com.telvovo.ServicePageActivity.apiMethod;
import static com.telvovo.ServicePageActivity.extraData;
import com.telvovo.SplashActivity;
import com.telvovo.SubjectDefActivity;
import com.telvovo.SubjectListActivity;
import com.telvovo.TextActivity;
import com.telvovo.UploadToServer;
import com.telvovo.WalletActivity;
import com.telvovo.ReadCommentActivity;
import com.telvovo.WriteCommentActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import network.Packet;
import network.PacketListener;

import org.json.JSONObject;

import util.StringUtils;

public final class DrawerActivity
        extends BaseActivity
        implements
        NavigationView.OnNavigationItemSelectedListener
        , TextWatcher
        , PacketListener
        , View.OnClickListener
        , AdapterView.OnItemSelectedListener
{

    /**
     * The two external-storage permissions. onCreate requests both under request code 1 when
     * writing is not granted, and onRequestPermissionsResult passes that code straight to super.
     */
    public static final String[] REQUIRED_PERMISSIONS;
    public static int currentPosition;
    /**
     * The business this page belongs to. It is sent as idtable in the page request and as
     * idbusiness in refresh_data, direction, run_service and get_dnservices requests, and it names
     * the cached b<business>.bin file. onCreate fills it from ServicePageActivity.businessId while
     * it is empty, and a register_user reply replaces it when the reply carries a non-empty user
     * name.
     */
    public static String userName = "";
    // Labels of the page's list rows, read by AddressListActivity.
    public static String[] labels = {};
    /**
     * Log id of the record shown on this page, or "0" when there is none. class_settings, delete
     * and remove treat any one-character value as no record. save_data, update_view and
     * get_business_info replies set it. back(), cancel(), the msg_back family and onBackPressed
     * reset it. A child page returning with code 2 makes onActivityResult restore it from
     * currentLogId.
     */
    public static String logId = "0";
    /**
     * Item id of the page. onCreate sends it as iditem whenever it is not "0", remove_data and
     * add_to_cart always send it, and the generic commands send it only when it has an underscore
     * after its first character. Plain tags and user_data save it in headerText before opening a
     * page, and a return with code 2 copies it back.
     */
    public static String credit = "0";
    /**
     * Cleared when the write permission is missing or the data folder cannot be created, and
     * onCreate then shows a second toast. Because it is static, a failure stays set for later
     * pages until a later mkdirs call succeeds.
     */
    public static boolean keepOpen = true;
    /**
     * The data folder under the app's external files directory, set by every onCreate and shared
     * with ServicePageActivity as its image directory. It holds the image cache, the cached reply
     * files, the i0000_<id>.bin form files and the list0, list1 and list2 record files. The
     * clear_cache drawer item empties it.
     */
    public static File appDataDir = null;
    public static boolean cacheEnabled = false;
    public static boolean dataReady = false;
    /**
     * Business id carried by a user_data tag. The next page's onCreate sends it as user_idbusiness
     * together with pendingBusinessId and then resets both to "0".
     */
    public static String userBusinessId = "0";
    /**
     * When not "0", replaces memberId as the idmember value of the next page request. user_data
     * sets it, and it is reset once it has been sent.
     */
    public static String pendingBusinessId = "0";
    /**
     * Sent with every page request as user_idmember2 whenever it is not "0".
     */
    public static String discountValue = "0";
    /**
     * Values from an api_call(new_page, method, v1, ..., v5) tag, taken from its third item on;
     * items the tag does not have become null. The next page's onCreate sends the non-null,
     * non-empty ones as api_param1 to api_param5. Before that it swaps the first one equal to
     * "extra_data" for extraData and looks the first two up in variables when they contain "var.".
     */
    public static String apiCallParam1 = "";
    public static String apiCallParam2 = "";
    public static String apiCallParam3 = "";
    public static String apiCallParam4 = "";
    public static String apiCallParam5 = "";
    /**
     * The button that receives the text result of a picker: the map screens return with request
     * code 3, quick search with code 5 and the file result with code 1. view_location stores null
     * here when the tapped view is not a button.
     */
    public static Button activeButton = null;
    /**
     * Whether the current business is bookmarked. favorite_service() flips it and sends the new
     * value. get_business_info sets it from its flag string unless the flag is "2".
     */
    public static boolean bookmarked = false;
    /**
     * How many more pages close after this one. back(N) sets it before this page finishes. Each
     * page that then receives result code 2 lowers it by one and calls onBackPressed while it was
     * positive. With back(2), this page closes and then the two pages below it close as the chain
     * unwinds.
     */
    public static int backStep = 0;
    /**
     * Cleared together with apiCallLength whenever get_business_info arrives for a service id that
     * does not start with "api_call".
     */
    public static byte[] apiCallBuffer = null;
    /**
     * Tone player for cart count changes. It is the same instance ServicePageActivity keeps.
     */
    public static ToneGenerator toneGenerator = null;
    /**
     * Cart contents: each item key (the tag after its INC_, DEC_ or EDIT_ prefix) maps to its
     * count as text. An empty map means an empty cart and shows the empty cart image. A page
     * opened for service "0" clears it, and the cart button refuses to open the cart while it is
     * empty.
     */
    public static HashMap itemCounts = null;
    /**
     * Last log id received for each service, keyed by the service id that was current when the id
     * arrived.
     */
    public static HashMap logIds = null;
    /**
     * Values for api parameters. An apiCallParam1 or apiCallParam2 containing "var." is replaced
     * by the entry stored under its whole text, and becomes null when there is no such entry.
     */
    public static HashMap variables = new HashMap();
    /**
     * Normally 1. The recv_info drawer item sets it to 2, and a page opened for service "0" sets
     * it back to 1.
     */
    public static int apiCallMode = 1;
    /**
     * Clone id, sent as idclone by the page request, by direction and by the generic commands
     * whenever it is not "0". run_service(N,C) sets it to C.
     */
    public static String cloneId = "0";
    /**
     * Background colour shared by all pages. get_business_info replaces it with the colour the
     * server sends, so the next page starts in that colour.
     */
    public static int backgroundColor = Color.WHITE;
    // Connect and read timeout of the image downloads, in milliseconds
    public static int downloadTimeout = 5000;
    /**
     * Scratch layout parameters shared by every view builder in this class. Each builder assigns
     * fresh parameters before changing them, so no value carries over from one view to the next.
     */
    public LinearLayout.LayoutParams cellLayoutParams;
    /**
     * Above 0 while a long list is loading. A tap or back press made then is stored in pendingView
     * and sets this to 2. That makes the get_hybrid_list reader stop paging, reset this to 0 and
     * replay the stored tap.
     */
    public int loadState;
    /**
     * Length in bytes of pageRequest, the value refresh_list() and send_info_refresh pass to
     * sendBytes.
     */
    public int requestLength;
    /**
     * The read offset into replyBuffer, and into the list-file record buffer while a list file is
     * read. It also holds the length of the get_dnservices request built at the end of
     * get_business_info.
     */
    public int bufferPos;
    /**
     * Copy of the reply being read. onDataReceived replaces it only when a longer reply arrives.
     */
    public byte[] replyBuffer;
    /**
     * A copy of this page's request, requestLength bytes long, sent again by refresh_list() and
     * send_info_refresh.
     */
    public byte[] pageRequest;
    /**
     * Random number from 1 to 65000 chosen by onCreate and sent as sequence. A get_business_info
     * reply clears the cache only when its sequence equals this. A cache_service or cache_data
     * reply is stored only when its sequence matches or this is 0.
     */
    public int requestSequence;
    /**
     * Number of files announced by the last get_dnservices mode 1 reply, from 0 to 255.
     */
    public int fileCount;
    /**
     * run_business and run_service are refused until doneCount equals fileCount.
     */
    public int doneCount;
    /**
     * Reply gate: while it is 0, onDataReceived copies each reply but acts on none of them.
     * back(), cancel(), msg_back, msg_stay, msg_refresh and onBackPressed set it to 0, so replies
     * that arrive while the page closes are dropped. Every tap accepted by onClick sets it back to
     * 1.
     */
    public int cellHeight = 1;
    /**
     * A positive value makes onCreate show footerLayout.
     */
    public int footerSize;
    public int subtitleColor;
    /**
     * Copied from MainActivity.baseFontSize whenever a sub_title value arrives.
     */
    public int baseFontSize;
    /**
     * The generated page. findViewWithTag lookups on it connect the tags named in replies and in
     * tap commands to fields, so any field a command refers to must be inside it.
     */
    public LinearLayout contentLayout;
    /**
     * Receives the buttons of an execute reply, which are shown in scroll_view3 in place of the
     * normal page.
     */
    public LinearLayout bottomLayout;
    public LinearLayout topLayout;
    /**
     * The page subtitle, set from sub_title values and coloured by get_business_info when it sets
     * a top margin.
     */
    public EditText subtitleField;
    /**
     * The typed-count field ("EDIT_x") that is open for editing; null when none is.
     */
    public EditText countField;
    public EditText emailInput;
    /**
     * Wait indicator, shown from onCreate until the get_business_info reply hides it.
     */
    public EditText waitMessage;
    /**
     * Background image: sb<service>.png on a service page or b<business>.png on a business page,
     * with business fallbacks handled in ImageLoadTask.
     */
    public ImageView backgroundImage;
    /**
     * Header image: st<service>.png or t<business>.png, with the same business fallbacks.
     */
    public ImageView headerImage;
    public ImageButton backButton;
    public ImageButton menuButton;
    /**
     * The title bar's cart button: it opens the cart and shows the empty or full cart image.
     */
    public ImageButton cartButton;
    public DrawerLayout drawerLayout;
    /**
     * Tap deferred while loadState was above 0. onClick replays it when the get_hybrid_list reader
     * finishes. onBackPressed stores backButton here, so the replay goes back.
     */
    public View pendingView;
    /**
     * Fires 60 seconds after the request is sent and every 60 seconds after that, showing a toast
     * and going back. The last packet of a reply, onBackPressed and onDestroy cancel it. Pages
     * served from cached files never start it.
     */
    public Timer refreshTimer;
    /**
     * Root of the page, painted with backgroundColor in onCreate and again by get_business_info.
     */
    public ConstraintLayout backgroundLayout;
    /**
     * The normal content scroller. update_list scrolls it to the bottom after each row it adds,
     * and an execute reply hides it.
     */
    public ScrollView scrollView;
    /**
     * The button that opened the multi-level picker. A return with code 9 writes the chosen text
     * into it and the chosen id into its hint, where writeFormValues reads the id.
     */
    public Button multiLevelButton;
    /**
     * credit saved when a plain tag or user_data opens another page; a return with code 2 copies
     * it back into credit.
     */
    public String headerText = "0";
    /**
     * Business saved by run_business before it switches ServicePageActivity.businessId. A return
     * with code 2 restores that business and resets this to "0", the value meaning nothing is
     * saved.
     */
    public String footerText = "0";
    /**
     * Service to open when a msg or msg_status reply has status "0", or after a send_data reply of
     * kind msg or msg_back. Empty means no such service.
     */
    public String errorServiceId = "";
    /**
     * Service id saved before another page or service is opened. Returns with code 2, back(),
     * cancel(), the msg_back family and onBackPressed copy it back into MainActivity.sessionId.
     */
    public String currentMenu = "0";
    /**
     * Action string of the last execute reply, which decides the tags of that reply's buttons.
     */
    public String currentValue;
    /**
     * Log id copied into logId on return with code 2. save_data, update_view and get_business_info
     * replies set it, and so does ServicePageActivity.logId when a plain tag opens a page.
     */
    public String currentLogId = "0";
    /**
     * The host resource. It is the prefix of the image URLs, the cart images and the upload link.
     */
    public String baseUrl;
    /**
     * Name for the next upload. get_video, get_image and get_voice build it as
     * b<business>_m<member>_s<service>_f<field>_r<hint>, and the chosen file's display name is
     * then appended. After a successful upload its f part names the field whose b_ button receives
     * the file's link, and the name is emptied.
     */
    public String cacheFileName;
    // True until the first page has shown the splash; set again when the last page is left.
    public static boolean exitRequested = true;
    /**
     * True only while a get_business_info reply is handled after that reply deleted the cached
     * files. It then makes the reply send a get_dnservices request.
     */
    public boolean cacheCleared;
    public LinearLayout mainLayout;
    /**
     * User id taken from a U: tag.
     */
    public static String selectedUserId = "0";
    /**
     * Button whose field is being uploaded through get_image, get_video or get_voice.
     */
    public static Button mediaButton = null;
    /**
     * Argument of a send_wait(...) tag when it is not empty. "send_wait(" is ten characters, so a
     * tag longer than eleven has at least one character between the brackets; "send_wait(x)"
     * stores "x".
     */
    public String sendWaitTarget;
    public LinearLayout rootLayout;
    public int totalSizeIndex;
    public boolean pageLoaded;
    /**
     * Length of apiCallBuffer, 0 when no request is kept.
     */
    public static int apiCallLength;
    /**
     * Footer row, shown when footerSize is positive.
     */
    public LinearLayout footerLayout;
    public String extraText;
    public EditText firstInput;
    public EditText secondInput;
    public EditText thirdInput;

    /**
     * Builds the views of one layout block found in p_data at p_startIndex, adds them to p_layout
     * and returns the number of bytes consumed. The block is a count byte followed by that many
     * elements of twelve strings each: tag, type, orientation, gravity, width, height, text
     * colour, font size, label, action, onClick string and a last unused one. Type 1 has another
     * block right after it, read by a recursive call. Type 2 adds a read-only text field, 4 a
     * button and 5 an image button. Sizes are in 720-unit design space and are scaled by
     * ServerHelper.scaleLayoutParams.
     */
    public final int buildLayout(
            LinearLayout p_layout,
            DisplayMetrics p_metrics,
            byte[] p_data,
            int p_startIndex
    ) {

        Button newButton;
        ImageButton newImageButton;

        String nextTag;
        String layoutType;
        String orientation;
        String gravityStr;
        String layoutWidth;
        String layoutHeight;
        String textColor;
        String labelFontSize;
        String labelText;
        String actionCode;
        String cacheCode;

        int nextIndex;
        int itemCount;

        int elementIndex, type, width, height, labelAreaHeight, elementMargin;
        int gravity;

        LinearLayout newLinearLayout;

        // The count byte comes first and is signed: 0 builds nothing, and 128 or more reads as a
        // negative count, which also builds nothing.
        nextIndex = p_startIndex ;

        nextIndex++;
        itemCount = p_data[ nextIndex - 1 ];


        for(elementIndex = 1; elementIndex <= itemCount; elementIndex ++){

            // Each field is a length byte followed by its text, so the index moves by one plus the
            // text length. The row saveLocal writes has the fields "4", "2", "0", "2", "680",
            // "80", "#000000", "14", a label, "0", "" and "0", which this method builds as a
            // centred read-only text field 680 by 80 units, in black at 14 sp.
            nextTag       = ServerHelper.readString( nextIndex, p_data ) ; nextIndex += 1 + nextTag.length() ;
            layoutType    = ServerHelper.readString( nextIndex, p_data ) ; nextIndex += 1 + layoutType.length() ;
            orientation   = ServerHelper.readString( nextIndex, p_data ) ; nextIndex += 1 + orientation.length() ;
            gravityStr    = ServerHelper.readString( nextIndex, p_data ) ; nextIndex += 1 + gravityStr.length() ;
            layoutWidth   = ServerHelper.readString( nextIndex, p_data ) ; nextIndex += 1 + layoutWidth.length() ;
            layoutHeight  = ServerHelper.readString( nextIndex, p_data ) ; nextIndex += 1 + layoutHeight.length() ;
            textColor     = ServerHelper.readString( nextIndex, p_data ) ; nextIndex += 1 + textColor.length() ;
            labelFontSize = ServerHelper.readString( nextIndex, p_data ) ; nextIndex += 1 + labelFontSize.length() ;
            labelText     = ServerHelper.readString( nextIndex, p_data ) ; nextIndex += 1 + labelText.length() ;
            actionCode    = ServerHelper.readString( nextIndex, p_data ) ; nextIndex += 1 + actionCode.length() ;
            cacheCode     = ServerHelper.readString( nextIndex, p_data ) ; nextIndex += 1 + cacheCode.length() ;
            // The last field of an element is not used
            nextIndex += 1 + ServerHelper.readString( nextIndex, p_data ).length() ;


            // On the two list services, the first element of a row tagged "4" gets its label
            // rewritten with the month and day stored at the start of the row's data file,
            // i0000_<row tag>.bin. saveLocal writes both that file and such a row, using its id as
            // the row tag.
            if ( nextTag.equals( "4" )
                 &&
                 elementIndex == 1
               )
            {

                // p_layout must carry a tag here, since the tag's text names the file. A missing
                // file raises FileNotFoundException, which is an IOException, so the catch keeps
                // the label as sent.
                if (MainActivity.sessionId.equals("3647")) {
                    try {
                        String path = getBaseContext().getExternalFilesDir(null).getAbsolutePath() + "/eshragh";
                        String fileName = "i0000_" + p_layout.getTag().toString() + ".bin";

                        File file = new File(path, fileName);
                        FileInputStream inputStream = new FileInputStream(file);

                        if (file.exists()) {

                            FileInputStream fileInputStream = inputStream;

                            byte[] bytes = new byte[2];

                            fileInputStream.read(bytes, 0, 2);
                            fileInputStream.close();

                            // Both bytes are read unsigned, so each is 0 to 255.
                            int month = bytes[0] & 0xFF;
                            int day = bytes[1] & 0xFF;

                            int pos1 = labelText.indexOf("/");
                            int pos2 = labelText.indexOf("-");

                            if ( pos1 > 0
                                    &&
                                    pos2 > pos1
                            ) {
                                // Keeps the text from "/" up to two characters before "-". For
                                // "x/12 - y", pos1 is 1 and pos2 is 5, so month 7 and day 9 give
                                // "(7/12 - 9)". A label whose "-" comes before its "/" is left as
                                // it is.
                                labelText = "(" + month + labelText.substring(pos1, pos2 - 1) + " - " + day + ")" ;
                            }
                        }
                    }
                    catch (IOException e) {


                        e.printStackTrace();
                    }
                }

                // Same rewrite for service 3648, whose rows come from list2.bin. final_save moves
                // records there after sending them, and their data files stay until the reset item
                // deletes them.
                if (MainActivity.sessionId.equals("3648")) {
                    try {
                        String path = getBaseContext().getExternalFilesDir(null).getAbsolutePath() + "/eshragh";
                        String fileName = "i0000_" + p_layout.getTag().toString() + ".bin";

                        File file = new File(path, fileName);
                        FileInputStream inputStream = new FileInputStream(file);

                        if (file.exists()) {

                            FileInputStream fileInputStream = inputStream;

                            byte[] bytes = new byte[2];

                            fileInputStream.read(bytes, 0, 2);
                            fileInputStream.close();

                            int month = bytes[0] & 0xFF;
                            int day = bytes[1] & 0xFF;

                            int pos1 = labelText.indexOf("/");
                            int pos2 = labelText.indexOf("-");

                            if ( pos1 > 0
                                 &&
                                 pos2 > pos1
                            ) {
                                labelText = "(" + month + labelText.substring(pos1, pos2 - 1) + " - " + day + ")" ;
                            }
                        }
                    }
                    catch (IOException e) {


                        e.printStackTrace();
                    }
                }

            }


            // A non-numeric type, width, height or gravity throws NumberFormatException out of
            // buildLayout, and so does a non-numeric font size for text fields and buttons.
            type 		  =	Integer.valueOf( layoutType ) ;
            width 		  = Integer.valueOf( layoutWidth );
            height 		  = Integer.valueOf( layoutHeight );
            labelAreaHeight = 720 ;
            // The 720-unit design width minus the element width, halved, centres the element.
            // Width 680 gives side margins of (720 - 680) / 2 = 20, and width 720 gives none.
            elementMargin 	  = ( labelAreaHeight - width ) / 2;
            // Prepare gravity attribute
            gravity = Integer.valueOf( gravityStr );
            // Create layout
            cellLayoutParams = new LinearLayout.LayoutParams( width, height );
            cellLayoutParams.setMargins( elementMargin, 5, elementMargin, 0 ) ;
            // Re-scale given unit base width and height
            ServerHelper.scaleLayoutParams( p_metrics, cellLayoutParams );


            // Types other than 1, 2, 4 and 5 add no view, but their fields have already been read,
            // so the next element still starts at the right place.
            switch ( type ) {
                // Nested layout
                case 1:
                    // Tag "0" reuses p_layout itself: its parameters, padding and orientation are
                    // replaced, and the nested block's views go straight into it.
                    if ( nextTag.equals( "0" ) ) {
                        p_layout.setLayoutParams( cellLayoutParams );
                        p_layout.setPadding( 0,0,0,0 );
                        p_layout.setOrientation( orientation.equals( "1" ) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL );
                        // The recursive call returns the nested block's length, which moves
                        // nextIndex past it before the next element is read. Each nesting level
                        // adds one call frame.
                        nextIndex += buildLayout( p_layout, p_metrics, p_data, nextIndex ) ;
                    }
                    else{
                        // Any other tag wraps the nested block in a new layout that copies
                        // p_layout's id and tag. The new layout gets its own sized parameters
                        // without margins and is added after its children are built.
                        newLinearLayout = new LinearLayout( getBaseContext() );
                        newLinearLayout.setId( p_layout.getId() );
                        newLinearLayout.setTag( p_layout.getTag() );
                        if ( orientation.equals( "1" ) ) { newLinearLayout.setOrientation( LinearLayout.VERTICAL ) ; } else { newLinearLayout.setOrientation( LinearLayout.HORIZONTAL ) ; } ;

                        cellLayoutParams = new LinearLayout.LayoutParams( width, height );
                        cellLayoutParams.setMargins( 0,0,0,0 );
                        newLinearLayout.setPadding( 0,0,0,0 );
                        ServerHelper.scaleLayoutParams( p_metrics, cellLayoutParams );
                        newLinearLayout.setLayoutParams( cellLayoutParams );
                        nextIndex += buildLayout( newLinearLayout , p_metrics, p_data, nextIndex ) ;
                        p_layout.addView( newLinearLayout );

                    }
                    break;


                // Read-only text field
                case 2:

                    EditText editText = new EditText( this );

                    editText.setText( labelText );
                    // Without background, focus or cursor the field reads as a label, but it is
                    // still an EditText with a string tag. Commands can still find it by its
                    // onClick string, and writeFormValues sends its text when that tag is not
                    // empty.
                    editText.setBackgroundResource( 0 );
                    editText.setFocusable( false );
                    editText.setCursorVisible( false );
                    // Gravity 1 is left, 2 centre and 3 right, each vertically centred; any other
                    // value keeps the default.
                    if( gravity == 1 ) {
                        editText.setGravity( Gravity.CENTER_VERTICAL | Gravity.LEFT );
                    }
                    else
                    if( gravity == 2 ) {
                        editText.setGravity( Gravity.CENTER );
                    }
                    else
                    if( gravity == 3 ) {
                        editText.setGravity( Gravity.CENTER_VERTICAL | Gravity.RIGHT );
                    }

                    // Color.parseColor throws IllegalArgumentException for a colour string it
                    // cannot read, such as an empty one.
                    editText.setTextSize( TypedValue.COMPLEX_UNIT_SP, Integer.valueOf( labelFontSize ) );
                    editText.setTextColor( Color.parseColor( textColor ) );
                    editText.setPadding(0,0,0,0);
                    // The element's onClick string names the field for the commands that look it up by tag.
                    editText.setTag( cacheCode );
                    // Text label area
                    cellLayoutParams = new LinearLayout.LayoutParams( width, height );
                    cellLayoutParams.setMargins( 0,0,0,0 );
                    ServerHelper.scaleLayoutParams( p_metrics, cellLayoutParams );
                    editText.setLayoutParams( cellLayoutParams );

                    p_layout.addView( editText );

                    break;


                // Button
                case 4:
                    newButton = new Button( this );
                    newButton.setText( labelText ) ;
                    newButton.setBackgroundResource( R.drawable.btn_medium ) ;
                    // Unlike the text field, the button's gravity goes into its layout parameters,
                    // so it places the button inside its parent rather than the text inside the
                    // button.
                    cellLayoutParams = new LinearLayout.LayoutParams( width, height );

                    // Attribute gravity
                    if( gravity == 1  ) {
                        cellLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    }
                    else
                    if( gravity == 2  ) {
                        cellLayoutParams.gravity = Gravity.CENTER;
                    }
                    else
                    if( gravity == 3  ) {
                        cellLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    }

                    newButton.setTextSize( TypedValue.COMPLEX_UNIT_SP, Integer.valueOf( labelFontSize ) );
                    newButton.setTextColor( Color.parseColor( textColor ) ) ;
                    // Disable it
                    if ( actionCode.equals("0") && cacheCode.equals("") ) {
                        newButton.setEnabled( false );
                        newButton.setTextColor( Color.parseColor("#404040") );
                     }
                    // 58 and 40 are the character codes of ':' and '('. An onClick string with
                    // either one after its first character becomes the tag itself, for example
                    // "run_service(12)", and onClick parses it as a command. Otherwise a positive
                    // action N becomes tag "S12" for N 12, which opens that service. Anything else
                    // leaves the button disabled and grey.
                    if ( cacheCode.indexOf( 58 ) > 0 || cacheCode.indexOf( 40 ) > 0 )
                    {
                        newButton.setTag( cacheCode  );
                        newButton.setOnClickListener( this );
                    }
                    else
                    if ( Integer.valueOf( actionCode ) > 0 ) {
                        newButton.setTag( "S" + actionCode );
                        newButton.setOnClickListener( this );
                    }
                    else
                    {
                        newButton.setTextColor( Color.parseColor( "#404040" ) ) ;
                        newButton.setEnabled( false ) ;
                    }

                    // Ids start at 1000 plus the current child count of contentLayout, because
                    // onClick ignores views with a smaller id. run_business, user_data and the
                    // plain tags pass id minus 1000 on as ServicePageActivity.itemId. Buttons
                    // inside a nested layout that is not yet added share one id, as the count does
                    // not change while the layout is built.
                    newButton.setId( contentLayout.getChildCount() + 1000 ) ;
                    newButton.setPadding( 0,0,0,0 );
                    cellLayoutParams.setMargins( 5,0,0,0 ) ;
                    ServerHelper.scaleLayoutParams( p_metrics, cellLayoutParams );

                    newButton.setLayoutParams( cellLayoutParams );
                    p_layout.addView( newButton );
                    break;

                // Image button
                case 5:
                    newImageButton = new ImageButton( this ) ;
                    String[] pathParts = labelText.split("/");

                    String imageFileName = pathParts.length > 0 ? pathParts[pathParts.length - 1] : "";
                    String imagePath = labelText.replace(imageFileName, "");

                    // An ImageButton is an ImageView, so this four-argument call takes the
                    // image-view path of ImageLoadTask with placeholder 0.
                    new ImageLoadTask( newImageButton, imagePath , imageFileName , 0 );
                    newImageButton.setScaleType( ImageView.ScaleType.CENTER ) ;
                    // The image is 10 units narrower and shorter than its cell, with a 10-unit
                    // right margin and 5 units above and below.
                    cellLayoutParams = new LinearLayout.LayoutParams( width -10 , height-10 );
                    cellLayoutParams.setMargins( 0,5,10,5 ) ;
                    ServerHelper.scaleLayoutParams( p_metrics , cellLayoutParams );
                    newImageButton.setLayoutParams( cellLayoutParams );

                    p_layout.addView( newImageButton );

                     break;

            }
        }



        // Bytes consumed from p_startIndex. Callers add this to their own offset to reach what
        // follows the block.
        return nextIndex - p_startIndex;
    }


	/**
	 * Handles the drawer items; each closes the drawer first. Items that open another page save
	 * the service id in currentMenu and switch MainActivity.sessionId first, to "647", an
	 * "api_call:" id, "-1" or "-2", then start with request code 2 so that onActivityResult
	 * restores the id. The sync items work on the local list files. refresh_data_update asks for
	 * rows after the last shown one, refresh_data_reset deletes local list data, and final_save
	 * sends the forms stored by save_local.
	 */
	@Override
	public final boolean onNavigationItemSelected(MenuItem item)
	{
		Intent intent;
		String resText;
		switch (item.getItemId()){
		  case R.id.platform:
			drawerLayout.closeDrawers();
			  // only a fixed set of members may open the platform page
			  if(",6,40,15059,23381,69935,".contains(","+MainActivity.memberId+","))
			  {
				intent =new Intent(this, PlatformActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			  }
		    return true;
		// The connection is closed before the wallet opens, and the wallet is started without a
		// request code.
		case R.id.wallet:
			drawerLayout.closeDrawers();
			intent =new Intent(this, WalletActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			ServerHelper.disconnect(this);
			startActivity(intent);
			return true;
		  // The inbox runs as service "647". currentMenu keeps the previous id so the return with
		  // code 2 can restore it.
		  case R.id.inbox:
			drawerLayout.closeDrawers();
			currentMenu=MainActivity.sessionId;
			MainActivity.sessionId="647";
			ServerHelper.disconnect(this);
			intent =new Intent(this, InboxActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, 2);
			return true;
		  // The order list opens while the connection stays open.
		  case R.id.order_list:
			drawerLayout.closeDrawers();
			intent =new Intent(this, OrderListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			return true;
		  case R.id.recv_info:
			drawerLayout.closeDrawers();
			intent = new Intent(this, ServicePageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			this.currentMenu = MainActivity.sessionId;
			// The earlier ID is kept in currentMenu and given an "api_call:" prefix for the next
			// page. apiCallMode is static, so the value 2 persists after this page closes.
			MainActivity.sessionId = "api_call:" + MainActivity.sessionId;
			apiMethod="recev_info";
			apiCallMode = 2 ;
			ServerHelper.disconnect(this);
			startActivityForResult(intent, 2);
			return true;
			// Asks for the rows newer than those shown. The answer is an update_list or
			// refresh_data reply handled by onDataReceived.
			case  R.id.refresh_data_update:
				drawerLayout.closeDrawers();
				// last_idlog is the id of the last child of contentLayout; rows built from
				// update_list replies use their record id as view id. count is the number of
				// children shown. With no children both stay 0.
				int lastId=0, count=contentLayout.getChildCount();
				if (count>0)
				{
					lastId=contentLayout.getChildAt(count-1).getId();
				}
				// bufferPos holds the write position in ServerHelper.buffer. It starts at 2, each
				// writeString returns the next position, and the final value is the packet length
				// given to sendBytes.
				bufferPos=2;
				bufferPos=ServerHelper.writeString(bufferPos,"service");
				bufferPos=ServerHelper.writeString(bufferPos,"refresh_data");
				bufferPos=ServerHelper.writeString(bufferPos,"sequence");
				bufferPos=ServerHelper.writeString(bufferPos,String.valueOf(requestSequence));
				bufferPos=ServerHelper.writeString(bufferPos,"idmember");
				bufferPos=ServerHelper.writeString(bufferPos,MainActivity.memberId);
				bufferPos=ServerHelper.writeString(bufferPos,"idbusiness");
				bufferPos=ServerHelper.writeString(bufferPos, userName);
				bufferPos=ServerHelper.writeString(bufferPos,"idservice");
				bufferPos=ServerHelper.writeString(bufferPos,MainActivity.sessionId);
				bufferPos=ServerHelper.writeString(bufferPos,"last_idlog");
				bufferPos=ServerHelper.writeString(bufferPos,String.valueOf(lastId));
				bufferPos=ServerHelper.writeString(bufferPos,"count");
				bufferPos=ServerHelper.writeString(bufferPos,String.valueOf(count));
				ServerHelper.sendBytes(ServerHelper.buffer,bufferPos,this);
				return true;
			
			case  R.id.refresh_data_reset:
				drawerLayout.closeDrawers();
				// The deletion runs only from the dialog's positive button; cancelling or
				// dismissing leaves every file in place.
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
						// For service 3647, the rows after the first child are removed, list1.bin
						// is deleted, and a refresh_data request asks for the rows again. The
						// connection is opened first when MainActivity.pendingAction is 0.
						if(MainActivity.sessionId.equals("3647"))
						{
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
							// After the removal at most child 0 is left, so lastId is its id or 0
							// and count is 1 or 0.
							int lastId=0, count=contentLayout.getChildCount();
							if (count>0)
							{
								lastId=contentLayout.getChildAt(count-1).getId();
							}
							if(MainActivity.pendingAction==0)
							{
								ServerHelper.connect(DrawerActivity.this);
							}
							bufferPos=2;
							bufferPos=ServerHelper.writeString(bufferPos,"service");
							bufferPos=ServerHelper.writeString(bufferPos,"refresh_data");
							bufferPos=ServerHelper.writeString(bufferPos,"sequence");
							bufferPos=ServerHelper.writeString(bufferPos,String.valueOf(requestSequence));
							bufferPos=ServerHelper.writeString(bufferPos,"idmember");
							bufferPos=ServerHelper.writeString(bufferPos,MainActivity.memberId);
							bufferPos=ServerHelper.writeString(bufferPos,"idbusiness");
							bufferPos=ServerHelper.writeString(bufferPos, userName);
							bufferPos=ServerHelper.writeString(bufferPos,"idservice");
							bufferPos=ServerHelper.writeString(bufferPos,MainActivity.sessionId);
							bufferPos=ServerHelper.writeString(bufferPos,"last_idlog");
							bufferPos=ServerHelper.writeString(bufferPos,String.valueOf(lastId));
							bufferPos=ServerHelper.writeString(bufferPos,"count");
							bufferPos=ServerHelper.writeString(bufferPos,String.valueOf(count));
							ServerHelper.sendBytes(ServerHelper.buffer,bufferPos,DrawerActivity.this);
						}
						else if (MainActivity.sessionId.equals("3648"))
						{
							// For service 3648, the rows are removed, and every file whose name
							// starts with "i" is deleted together with list2.bin. That includes
							// the i0000_ data files of sent records. No request is sent.
							contentLayout.removeViews(1,contentLayout.getChildCount()-1);
							dir=new File(getBaseContext().getExternalFilesDir(null).getAbsolutePath()+"/eshragh");
							if(dir.isDirectory())
							{
								list=dir.list();
								for (int i=0;i<list.length;i++)
								{
									fileName=list[i];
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
			
			// final_save goes through list1.bin one record at a time. Each record names a data
			// file, i0000_<key>.bin, whose bytes after the two date bytes are sent as a request.
			// The record's row is then removed and the record copied to list2.bin. Records whose
			// data file cannot be read are copied to list0.bin, which then replaces list1.bin when
			// at least one record was sent.
			case  R.id.final_save:
				drawerLayout.closeDrawers();
				int packetCount = 0;
				int recordLength;
				int available;
				int position;
				int rowIndex;
				String localDir;
				String dataString;
				File unsentFile;
				File savedFile;
				File file2;
				FileOutputStream unsentOut;
				FileOutputStream sentOut;
				FileInputStream fileInputStream;
				byte[] lengthBytes = new byte[4];
				byte[] recordBytes = new byte[2048];
				try{
					// A missing list1.bin throws FileNotFoundException from the stream opened
					// below. The catch then skips the transfer, and the toast reports that nothing
					// was sent.
					localDir = getBaseContext().getExternalFilesDir(null).getAbsolutePath()+"/eshragh";
				    unsentFile=new File(localDir,"list0.bin");
					savedFile=new File(localDir,"list1.bin");
					file2=new File(localDir,"list2.bin");
					// list0.bin starts empty on each run, as it holds this run's unsent records;
					// list2.bin is opened for appending, so records sent on earlier runs stay ahead
					// of the new ones.
					unsentOut=new FileOutputStream(unsentFile);
					sentOut=new FileOutputStream(file2,true);
					fileInputStream=new FileInputStream(savedFile);
					// For a file stream, available() is the remaining length, read once here as
					// the loop bound.
					available=fileInputStream.available();
					position=0;
					rowIndex=1;
					// each record: 4-byte length followed by three null-terminated strings
					while (position<available){
						fileInputStream.read(lengthBytes,0,4);
						position += 4;
						// saveLocal writes this length high byte first; a 300-byte record starts
						// with 0, 0, 1 and 44.
						recordLength = ServerHelper.readInt(lengthBytes);
						// A record body must be at most 2048 bytes, the size of recordBytes.
						fileInputStream.read(recordBytes, 0, recordLength);
						position += recordLength;
						bufferPos=0;
						// A record starts with three strings: its id, the member id and the data
						// file's key. saveLocal writes the same id as the first and third strings.
						String recordId = ServerHelper.readString(0, recordBytes);
						// bufferPos is reused here as a read offset. For example, if recordId is
						// "12", idmember starts at 3. If idmember is "40", idservice starts at 6.
						String idmember = ServerHelper.readString(bufferPos = recordId.length() + 1 + bufferPos, recordBytes);
						String idservice = ServerHelper.readString(bufferPos = idmember.length() + 1 + bufferPos, recordBytes);
						bufferPos = idservice.length() + 1 + bufferPos;
						// The key names the data file written by saveLocal, whose first two bytes
						// are the month and day of the save.
						dataString = "i0000_" + idservice + ".bin";
						try {
							File file=new File(localDir,dataString);
							FileInputStream dataStream;
                            dataStream = new FileInputStream(file);
							dataStream.skip(2L);
                            // After the two date bytes are skipped, the remaining length is the
                            // stored request, which saveLocal wrote from offset 0 starting with
                            // the "save_local" string.
                            int dataLength = dataStream.available();
                            bufferPos = 2;
                            // "service" is seven characters, so writing it at 2 ends at 2 + 1 + 7
                            // = 10. The stored request is read in right after it, and the packet
                            // is then dataLength + 10 bytes long, with "save_local" as its service
                            // name.
                            bufferPos = ServerHelper.writeString(2, "service");
                            byte[] buffer = ServerHelper.buffer;
                            dataStream.read(buffer, 10, dataLength);
                            // Each record goes out from its own copy half a second after the one
                            // before it, posted rather than waited for on the UI thread.
                            final byte[] request = java.util.Arrays.copyOf(buffer, dataLength + 10);
                            contentLayout.postDelayed(new Runnable() {
                                public final void run() {
                                    ServerHelper.sendBytes(request, request.length, DrawerActivity.this);
                                }
                            }, 500L * packetCount);
                            // Each record's send is posted 500 ms later than the one before, so
                            // the first goes out at once and the third after 1000 ms.
                            dataStream.close();
                            packetCount++;
							// Each sent record also removes its row from the list (rows follow the
							// page, from 1 on), so the next record's row moves up to rowIndex, and
							// the record is copied into list2.bin.
							if (rowIndex < contentLayout.getChildCount())
								contentLayout.removeViews(rowIndex,1);
							// sent records are kept in list2.bin
							sentOut.write(lengthBytes);
							sentOut.write(recordBytes, 0, recordLength);
						}
						catch (Exception e){
							// unsent records are kept for the next attempt
							unsentOut.write(lengthBytes);
							unsentOut.write(recordBytes, 0, recordLength);
							// an unsent record's row stays
							rowIndex++;
						}
					}
					fileInputStream.close();
					unsentOut.close();
					sentOut.close();
					// list1.bin is replaced by list0.bin, the records that could not be sent, only
					// when something was sent. With nothing sent, list1.bin stays as it was.
					if (packetCount>0){
						savedFile.delete();
						unsentFile.renameTo(savedFile);
					}
				}catch(IOException e){
					e.printStackTrace();
				}
				// The toast text depends on whether packetCount, the number of records posted for
				// sending, is above 0.
				resText=packetCount>0?"\u062a\u0639\u062f\u0627\u062f "+packetCount+" \u0645\u0648\u0631\u062f \u0627\u0632 \u067e\u0631\u0633\u0634\u0646\u0627\u0645\u0647 \u0647\u0627\u06cc \u062b\u0628\u062a \u0634\u062f\u0647\u060c \u0628\u0647 \u0633\u0631\u0648\u0631 \u0645\u0646\u062a\u0642\u0644 \u06af\u0631\u062f\u06cc\u062f":"\u0647\u06cc\u0686 \u067e\u0631\u0633\u0634\u0646\u0627\u0645\u0647 \u0627\u06cc \u0628\u0631\u0627\u06cc \u0627\u0646\u062a\u0642\u0627\u0644 \u0628\u0647 \u0633\u0631\u0648\u0631 \u0645\u0648\u062c\u0648\u062f \u0646\u06cc\u0633\u062a";
				Toast.makeText(this,resText,Toast.LENGTH_LONG).show();
			return true;
			// The service management page runs as service "-1", with the previous id saved in
			// currentMenu.
			case R.id.mngr_service:
				drawerLayout.closeDrawers();
				intent =new Intent(this, ServicePageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				currentMenu=MainActivity.sessionId;
				MainActivity.sessionId="-1";
				ServerHelper.disconnect(this);
				startActivityForResult(intent,2);
				return true;
			// Deletes every file in the data folder, the .nomedia marker and the list files
			// included, so later pages download their images and replies again.
			case R.id.clear_cache:
				drawerLayout.closeDrawers();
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
			  // Ends the whole task and then the process, whatever pages are open.
			  case R.id.exit:
				drawerLayout.closeDrawers();
			    if (android.os.Build.VERSION.SDK_INT < 21)
				{
					finishAffinity();
				}
				else if( android.os.Build.VERSION.SDK_INT >= 21)
				{
	              finishAndRemoveTask();
	            }
	            System.exit(0);
			    return true;
		  default:
			  // Any other item opens ServicePageActivity as service "-2" and passes the item's
			  // full resource name in extraData. The method's return value is then whatever
			  // onOptionsItemSelected returns for the item.
			  String TName=this.getResources().getResourceName(item.getItemId());
		      intent =new Intent(this, ServicePageActivity.class);
		      intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		      currentMenu=MainActivity.sessionId;
		      MainActivity.sessionId="-2";
		      extraData=TName;
		      ServerHelper.disconnect(this);
			  startActivityForResult(intent,2);
		      drawerLayout.closeDrawers();
		      return onOptionsItemSelected(item);
		      }
	  }

    // Handles taps on the generated menu: reads each control's tag, updates counters and text fields,
    // sends requests to the server and starts the matching screen.
    @SuppressWarnings({"NullableProblems", "RedundantCast"})
    @Override
    public void onClick(View v) {

        // The menu button opens the drawer even while a list is loading.
        if (v == menuButton) {
            drawerLayout.openDrawer(GravityCompat.START);
            return;
        }

        // While loadState is above 0 the tap is deferred: it becomes pendingView and loadState
        // becomes 2, which the get_hybrid_list reader checks to stop paging and then replays the
        // tap.
        if(loadState>0){
            Toast.makeText(this,"درحال دریافت اطلاعات، لطفا منتظر باشید",Toast.LENGTH_LONG).show();
            loadState=2;
            pendingView =v;
            return;
        }

        // Each accepted tap reopens the reply gate and clears dataReady, so the next page asks the
        // server unless the tag sets dataReady again.
        cellHeight=1;dataReady=false;

        if (v == backButton) {
                onBackPressed();
                return;
        }

        // A null view is the cart request from the cart button. An empty cart only shows a toast.
        // Otherwise the cart opens with request code 7, and its result goes back further when the
        // cart is then empty. On businesses 541 and 535 the cart is service 2499 on a
        // ServicePageActivity.
        if (v == null) {
            if(itemCounts.size()==0) {
                Toast.makeText(this, "سبد خرید شما خالی است", Toast.LENGTH_LONG).show();
                return;
            }
            ServerHelper.disconnect(this);
            Intent intent;
            if(userName.equals("541")||userName.equals("535")) {
                currentMenu = MainActivity.sessionId;
                MainActivity.sessionId="2499";
                intent = new Intent(this, ServicePageActivity.class);
            }else
                intent = new Intent(this, CartDefActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 7);
            return;
        }
        // Only generated controls (id >= 1000) carry an action tag
        if (v.getId() < 1000) return;

        Intent intent ;
        // Every view that reaches this point must carry a tag, or toString throws
        // NullPointerException.
        String action = v.getTag().toString(), message;
        int tempInt,len=255;
        // A tag with "_chbx_all" after its first character is a select-all box. For tag
        // "x_chbx_all", boxes "x_chbx1", "x_chbx2" and so on, up to "x_chbx254", take its checked
        // state, stopping at the first missing number.
        if (action.indexOf("_chbx_all") > 0) {
            CheckBox chb = (CheckBox) contentLayout.findViewWithTag(action);
            action = action.replace("_all", "");
            for (int i = 1; i < len; i++) {
                CheckBox item = (CheckBox) contentLayout.findViewWithTag(action + i);
                if (item == null) return;
                item.setChecked(chb.isChecked());
            }
            return;
        }

        // video: and voice: tags pass the text after the six-character prefix as media id, with
        // media types 10 and 12, to the same player screen.
        if (action.indexOf("video:") == 0) {
            Online_Activity.mediaType =10;
            Online_Activity.mediaId = action.substring(6);
            startActivity(new Intent(this,Online_Activity.class));
            return;
        }

        if (action.indexOf("voice:") == 0) {
            Online_Activity.mediaType =12;
            Online_Activity.mediaId = action.substring(6);
                  startActivity(new Intent(this,Online_Activity.class));
            return;
        }
        // text: passes the text after the five-character prefix as file id to the text screen.
        if (action.indexOf("text:") == 0) {
            TextActivity.fileId = action.substring(5);
            intent = new Intent(this, TextActivity.class);
            startActivity(intent);
            return;
        }

        // A link opens with ACTION_VIEW. Map links starting with "maps" or "geo:" and links
        // containing "wa.me" go as they are, and every other link is wrapped in the browser
        // navigate scheme below. When no app handles the intent, startActivity throws and the
        // catch shows a toast with the link.
        if (action.indexOf("link:") == 0 || action.indexOf("LINK:") == 0) {
            String url = action.substring(5);
            try {
                if (url.indexOf("maps") == 0 || url.indexOf("geo:") == 0)
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                else if (url.indexOf("wa.me") > 0)
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                else
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("googlechrome://navigate?url=" + url));

                startActivity(intent);
            } catch (Exception e) {
                message = "اشکال در فراخوانی لینک:\n" + url;
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
            return;
        }

        // INC_<key> raises the count shown on button CNT_<key> and shows DEC_<key>. A CNT_ text of
        // "2" becomes "3", and itemCounts then maps <key> to "3". Without a CNT_ button only DEC_
        // is shown.
        if (action.indexOf("INC_") == 0) {
            String tag = action.replace("INC_", "CNT_");
            Button btn = (Button) contentLayout.findViewWithTag(tag);
            tag = action.replace("INC_", "DEC_");
            Button btn2 = (Button) contentLayout.findViewWithTag(tag);
            if (btn2 != null) btn2.setVisibility(View.VISIBLE);

            if (btn != null) {
                btn.setVisibility(View.VISIBLE);
                String value = btn.getText().toString();

                // "##" marks an item whose count is typed into a text field
                if (value.equals("##")) {
                    tag = action.replace("INC_", "EDIT_");
                    EditText edt = (EditText) contentLayout.findViewWithTag(tag);
                    // Tapping INC_ again for the field being edited commits it: an empty text
                    // removes the key, any other text is stored as the count, and the field is
                    // disabled.
                    if (countField == edt) {
                        value = edt.getText().toString();
                        edt.setEnabled(false);
                        countField = null;
                        tag = action.substring(4);
                        if (value.equals(""))
                            itemCounts.remove(tag);
                        else itemCounts.put(tag, value);
                        // The cart button shows the empty or the full cart image.
                        if (itemCounts.size() == 0)
                            new ImageLoadTask(cartButton, baseUrl + "/pics/item/", "cart_empty.png");
                        else
                            new ImageLoadTask(cartButton, baseUrl + "/pics/item/", "cart_full.png");
                        return;
                    }
                    // Tapping INC_ for another typed-count field first commits the one being
                    // edited. Its tag EDIT_<key> minus the five-character prefix is the key.
                    if (countField != null) {
                        value = countField.getText().toString();
                        countField.setEnabled(false);
                        tag = countField.getTag().toString();
                        tag = tag.substring(5);
                        if (value.equals(""))
                            itemCounts.remove(tag);
                        else itemCounts.put(tag, value);
                        if (itemCounts.size() == 0)
                            new ImageLoadTask(cartButton, baseUrl + "/pics/item/", "cart_empty.png");
                        else
                            new ImageLoadTask(cartButton, baseUrl + "/pics/item/", "cart_full.png");
                    }
                    // Only one typed-count field is editable at a time, and countField tracks it.
                    edt.setEnabled(true);
                    edt.requestFocus();
                    countField = edt;
                } else {
                    // A CNT_ text that is neither "##" nor a number throws NumberFormatException
                    // here.
                    int num = Integer.valueOf(value);
                    String param;
                    num++;
                    btn.setText("" + num);
                    // The item's first unit fills the cart.
                    if(num==1) {
                        new ImageLoadTask(cartButton, baseUrl + "/pics/item/", "cart_full.png");
                    }

                    // The key is the tag after the four-character INC_ prefix. Raising one item
                    // also commits any typed-count field that was being edited.
                    param = action.substring(4);
                    itemCounts.put(param, "" + num);
                    if (countField != null) {
                        countField.setEnabled(false);
                        value = countField.getText().toString();
                        tag = countField.getTag().toString();
                        tag = tag.substring(5);
                        if (value.equals(""))
                            itemCounts.remove(tag);
                        else itemCounts.put(tag, value);
                        if (itemCounts.size() == 0) {
                            new ImageLoadTask(cartButton, baseUrl + "/pics/item/", "cart_empty.png");
                        } else {
                            new ImageLoadTask(cartButton, baseUrl + "/pics/item/", "cart_full.png");
                        }
                        countField = null;
                    }
                }
                // Tone 100 marks a raise and tone 0 a lowering; each is stopped right after it
                // starts.
                toneGenerator.startTone(100);
                toneGenerator.stopTone();
            }
            return;
        }
        // DEC_<key> first commits any typed-count field being edited, then lowers CNT_<key>. A
        // "##" item is cleared instead: its EDIT_ text is emptied, its key removed, and both its
        // DEC_ and CNT_ buttons hidden. A count of 1 becomes 0, which removes the key and hides
        // both buttons, while 0 stays 0.
        if (action.indexOf("DEC_") == 0) {
            if (countField != null) {
                countField.setEnabled(false);
                String value = countField.getText().toString(), tag = countField.getTag().toString();
                tag = tag.substring(5);
                if (value.equals(""))
                    itemCounts.remove(tag);
                else itemCounts.put(tag, value);
                if (itemCounts.size() == 0) {
                    new ImageLoadTask(cartButton, baseUrl + "/pics/item/", "cart_empty.png");
                } else{
                    new ImageLoadTask(cartButton, baseUrl + "/pics/item/", "cart_full.png");
                }
                countField = null;
            }


            String tag = action.replace("DEC_", "CNT_");
            Button btn = (Button) contentLayout.findViewWithTag(tag);
            if (btn != null) {
                String value = btn.getText().toString();

                if (value.equals("##")) {
                    tag = action.replace("DEC_", "EDIT_");
                    EditText edt = (EditText) contentLayout.findViewWithTag(tag);
                    edt.setText("");
                    countField = null;

                    tag = action.substring(4);
                    itemCounts.remove(tag);
                    if (itemCounts.size() == 0) {
                        new ImageLoadTask(cartButton, baseUrl + "/pics/item/", "cart_empty.png");
                    }

                    v.setVisibility(View.INVISIBLE);
                    btn.setVisibility(View.INVISIBLE);
                } else {

                    int count = Integer.valueOf(value);
                    if (count > 0) {
                        count--;

                        btn.setText("" + count);
                        tag = action.substring(4);
                        if (count == 0) {
                            itemCounts.remove(tag);
                            if (itemCounts.size() == 0) {
                                new ImageLoadTask(cartButton, baseUrl + "/pics/item/", "cart_empty.png");
                            }
                            v.setVisibility(View.INVISIBLE);
                            btn.setVisibility(View.INVISIBLE);
                        } else
                            itemCounts.put(tag, "" + count);
                    }
                }
                toneGenerator.startTone(0);
                toneGenerator.stopTone();
            }
            return;
        }

        // inc(field) adds one to the number in the field tagged with the text in brackets; text
        // that is not a number leaves the field unchanged.
        if (action.indexOf("inc(") == 0) {
            action = action.replace("inc(", "");
            action = action.replace(")", "");
            EditText edt = (EditText) contentLayout.findViewWithTag(action);
            if (edt == null) return;
            String value = edt.getText().toString();
            try {
                tempInt = Integer.parseInt(value);
                tempInt++;
                edt.setText((tempInt) + "");
            } catch (NumberFormatException e) {
                return;
            }
            return;
        }

        // dec(field) stops at 0: 3 becomes 2 and 0 stays 0.
        if (action.indexOf("dec(") == 0) {
            action = action.replace("dec(", "");
            action = action.replace(")", "");
            EditText edt = (EditText) contentLayout.findViewWithTag(action);
            if (edt == null) return;
            String value = edt.getText().toString();
            try {
                tempInt = Integer.parseInt(value);
                if (tempInt > 0) tempInt--;
                edt.setText((tempInt) + "");
            } catch (NumberFormatException e) {
                return;
            }
            return;
        }
        // reset(field) writes "0" into the tagged field whatever it held.
        if (action.indexOf("reset(") == 0) {
            action = action.replace("reset(", "");
            action = action.replace(")", "");
            EditText edt = (EditText) contentLayout.findViewWithTag(action);
            if (edt == null) return;
            edt.setText("0");
            return;

        }

        // back(N) and cancel() drop through to the end of onClick, which disconnects and closes
        // this page. Before that, logId is cleared, the caller's service id restored and later
        // replies dropped. back(2) also sets backStep to 2, so the two pages below close too as
        // each receives result code 2. back() leaves backStep as it is.
        if (action.indexOf("back(") == 0) {
            action = action.replace("back(", "");
            action = action.replace(")", "");
            if(!action.equals(""))
            backStep=Integer.valueOf(action);
            logId = "0";
            MainActivity.sessionId = currentMenu;
            cellHeight=0;
        } else if (action.equals("cancel()")) {
            logId = "0";
            MainActivity.sessionId = currentMenu;
            cellHeight=0;
        } else if (action.equals("home()")) {
            // home() acts only when more than one page is open; MainActivity.scaleFactorBase
            // counts them, raised by onCreate and lowered by onBackPressed. It then resets the
            // count and clears the stack down to a ServicePageActivity for business
            // MainActivity.servicePageParam.
            if(MainActivity.scaleFactorBase<=1)
                return;
            MainActivity.scaleFactorBase=0;
            intent=new Intent(this,ServicePageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ServicePageActivity.itemId="0";
            MainActivity.sessionId = "0";
            ServicePageActivity.businessId=MainActivity.servicePageParam;
            ServerHelper.disconnect(this);
            startActivity(intent);
            return;
        } else if (action.equals("calendar()")) {
            // calendar() opens the calendar in mode 0 with service type "0", and calendar2(x)
            // passes x as the service type. Request code 4 reconnects on return when
            // MainActivity.pendingAction is positive.
            ServerHelper.disconnect(this);
            intent = new Intent(this, CalendarActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            CalendarActivity.mode=0;
            CalendarActivity.serviceType="0";
            startActivityForResult(intent, 4);
            return;

        }else if (action.indexOf("calendar2(") == 0) {
            CalendarActivity.serviceType = action.substring(10).replace(")","");
            ServerHelper.disconnect(this);
            intent = new Intent(this, CalendarActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            CalendarActivity.mode=0;
            startActivityForResult(intent, 4);
            return;

        }  else if (action.equals("private_chat()")) {
            // The private chat opens with request code 4, so the return reconnects like the
            // calendar.
            ServerHelper.disconnect(this);
            intent = new Intent(this, ChatActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 4);
            return;
        } else if (action.indexOf("shift_settings(") == 0 || action.indexOf("reserve_list(") == 0) {
            // shift_settings(N) sets service N's reservable days and times (mode 1); reserve_list(N)
            // lists a day's times of service N to reserve one (mode 2).
            String param = action.replace("shift_settings(", "").replace("reserve_list(", "");
            param = param.replace(")", "");
            ServerHelper.disconnect(this);
            intent = new Intent(this, CalendarActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            CalendarActivity.mode=action.indexOf("reserve_list(") == 0 ? 2 : 1;
            CalendarActivity.pendingServiceCode=param;
            startActivityForResult(intent, 4);
            return;

        } else if (action.indexOf("class_settings(") == 0) {
            // class_settings(N) opens the calendar in mode 3 only for a saved record, meaning a
            // logId longer than one character. Otherwise a toast asks for the form to be saved
            // first.
            String param = action.replace("class_settings(", "");
            param = param.replace(")", "");
            if(logId.length()>1) {
                ServerHelper.disconnect(this);
                intent = new Intent(this, CalendarActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                CalendarActivity.mode=3;
                CalendarActivity.pendingServiceCode=param;
                startActivityForResult(intent, 4);
                return;
            }else
                message = "قبل از ورود به این قسمت اطلاعات موجود را ذخیره نمایید";

            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;

        } else if (action.indexOf("scroll_left(") == 0) {
            action = action.replace("scroll_left(", "");
            action = action.replace(")", "");
            getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            // The view tagged with the bracketed name moves by one screen width.
            View scrolled = contentLayout.findViewWithTag(action);
            // scrollTo moves by one screen width: on a 1080-pixel screen a view at scrollX 1080
            // goes back to 0. A tag naming no view does nothing.
            if (scrolled != null)
                scrolled.scrollTo(scrolled.getScrollX() - outMetrics.widthPixels, 0);
            return;
        } else if (action.indexOf("scroll_right(") == 0) {
            action = action.replace("scroll_right(", "");
            action = action.replace(")", "");
            getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            View scrolled = contentLayout.findViewWithTag(action);
            if (scrolled != null)
                scrolled.scrollTo(scrolled.getScrollX() + outMetrics.widthPixels, 0);
            return;
        } else if (action.indexOf("run_test(") == 0) {
            // run_test(N) passes N to the test screen, which returns with code 4.
            RunTestActivity.testId = action.replace("run_test(", "");
            RunTestActivity.testId = RunTestActivity.testId.replace(")", "");
            ServerHelper.disconnect(this);
            intent = new Intent(this, RunTestActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 4);
            return;
        } else if (action.equals("video_call()")) {
            // video_call() opens the call screen directly, without closing the connection.
            intent = new Intent(this, CompleteActivity.class);
            startActivity(intent);
            return;

        } else if (action.indexOf("send_info") == 0) {
            // The command text is copied into a final variable so the dialog's listener can read
            // it when the user confirms.
            final String command = action;
            AlertDialog.Builder builder = new AlertDialog.Builder(this,
                    R.style.AlertDialogCustom);
            builder.setCancelable(true);
            builder.setTitle("پیام سیستم");
            builder.setMessage("از ادامه درخواست خود مطمئن هستید؟");
            builder.setNegativeButton(R.string.cancel, null);

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String param;
                    // send_info(x) sends param1 x and closes the page. send_info_wait(x) and
                    // send_info_refresh(x) add waiting true and keep the page open, and the
                    // refresh form also adds refresh true.
                    boolean notify=false;
                    if (command.indexOf("_refresh") > 0) {
                        param = command.replace("send_info_refresh(", "");
                        notify = true;
                    } else if (command.indexOf("_wait") > 0) {
                        param = command.replace("send_info_wait(", "");
                        notify = true;
                    } else
                        param = command.replace("send_info(", "");

                    // Only the prefix and the closing bracket are removed, so send_info(a,b) sends
                    // "a,b" as param1.
                    param = param.replace(")", "");
                    bufferPos = 2;
                    bufferPos = ServerHelper.writeString(bufferPos, "service");
                    bufferPos = ServerHelper.writeString(bufferPos, "send_info");
                    bufferPos = ServerHelper.writeString(bufferPos, "param1");
                    bufferPos = ServerHelper.writeString(bufferPos, param);
                    bufferPos = ServerHelper.writeString(bufferPos, "idmember");
                    bufferPos = ServerHelper.writeString(bufferPos, MainActivity.memberId);
                    bufferPos = ServerHelper.writeString(bufferPos, "idbusiness");
                    bufferPos = ServerHelper.writeString(bufferPos, ServicePageActivity.businessId);
                    bufferPos = ServerHelper.writeString(bufferPos, "idservice");
                    bufferPos = ServerHelper.writeString(bufferPos, MainActivity.sessionId);
                    if (notify) {
                        bufferPos = ServerHelper.writeString(bufferPos, "waiting");
                        bufferPos = ServerHelper.writeString(bufferPos, "true");
                    }
                    if (command.indexOf("_refresh") > 0) {
                        bufferPos = ServerHelper.writeString(bufferPos, "refresh");
                        bufferPos = ServerHelper.writeString(bufferPos, "true");
                    }

                    ServerHelper.sendBytes(ServerHelper.buffer, bufferPos, DrawerActivity.this);
                    if (!notify) {
                        Toast.makeText(DrawerActivity.this, "درخواست شما با موفقیت ارسال شد", Toast.LENGTH_LONG).show();
                        ServerHelper.disconnect(DrawerActivity.this);
                        finish();
                    } else
                        Toast.makeText(DrawerActivity.this, "لطفا منتظر باشید", Toast.LENGTH_LONG).show();

                    // A refresh also sends the page's own request again (pageRequest, requestLength
                    // bytes), after the main request.
                    if (command.indexOf("_refresh") > 0) {
                        ServerHelper.sendBytes(pageRequest, requestLength, DrawerActivity.this);
                    }
                }
            };

            builder.setPositiveButton("ادامه", dialogClickListener);
            builder.create().show();
            return;
        } else if (action.equals("delete_back()") || action.equals("delete()") || action.equals("delete_wait()")) {
            // delete needs a saved record, a logId longer than one character. Once confirmed it
            // sends remove_data with the item and log ids. delete_wait() adds waiting true and
            // keeps the page open, while the other two close it. Without a record the tap drops
            // through to the end of onClick, which closes the page.
            if(logId.length()>1) {
                final String command = action;
                final boolean notify;
                if (action.indexOf("_wait()") > 0)
                    notify = true;
                else
                    notify = false;

                AlertDialog.Builder builder = new AlertDialog.Builder(this,
                        R.style.AlertDialogCustom);
                builder.setCancelable(true);
                builder.setTitle("پیام سیستم");
                builder.setMessage("از ادامه درخواست خود مطمئن هستید؟");
                builder.setNegativeButton(R.string.cancel, null);

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bufferPos = 2;
                        bufferPos = ServerHelper.writeString(bufferPos, "service");
                        bufferPos = ServerHelper.writeString(bufferPos, "remove_data");

                        bufferPos = ServerHelper.writeString(bufferPos, "iditem");
                        bufferPos = ServerHelper.writeString(bufferPos, credit);

                        bufferPos = ServerHelper.writeString(bufferPos, "idlog");
                        bufferPos = ServerHelper.writeString(bufferPos, logId);

                        bufferPos = ServerHelper.writeString(bufferPos, "idmember");
                        bufferPos = ServerHelper.writeString(bufferPos, MainActivity.memberId);
                        bufferPos = ServerHelper.writeString(bufferPos, "idbusiness");
                        bufferPos = ServerHelper.writeString(bufferPos, ServicePageActivity.businessId);
                        bufferPos = ServerHelper.writeString(bufferPos, "idservice");
                        bufferPos = ServerHelper.writeString(bufferPos, MainActivity.sessionId);

                        if (command.indexOf("_wait()") > 0) {
                            bufferPos = ServerHelper.writeString(bufferPos, "waiting");
                            bufferPos = ServerHelper.writeString(bufferPos, "true");
                        }

                        ServerHelper.sendBytes(ServerHelper.buffer, bufferPos, DrawerActivity.this);
                        if (!notify) {
                            ServerHelper.disconnect(DrawerActivity.this);
                            finish();
                        }
                    }
                };

                builder.setPositiveButton("ادامه", dialogClickListener);
                builder.create().show();
                return;
            }

        } else if (action.equals("remove_back()") || action.equals("remove_wait()") || action.equals("remove()")) {
            // remove sends the same request without asking first, when there is a record.
            if (logId.length() > 1) {
                bufferPos = 2;
                bufferPos = ServerHelper.writeString(bufferPos, "service");
                bufferPos = ServerHelper.writeString(bufferPos, "remove_data");
                bufferPos = ServerHelper.writeString(bufferPos, "idlog");
                bufferPos = ServerHelper.writeString(bufferPos, logId);
                bufferPos = ServerHelper.writeString(bufferPos, "iditem");
                bufferPos = ServerHelper.writeString(bufferPos, credit);
                bufferPos = ServerHelper.writeString(bufferPos, "idmember");
                bufferPos = ServerHelper.writeString(bufferPos, MainActivity.memberId);
                bufferPos = ServerHelper.writeString(bufferPos, "idbusiness");
                bufferPos = ServerHelper.writeString(bufferPos, ServicePageActivity.businessId);
                bufferPos = ServerHelper.writeString(bufferPos, "idservice");
                bufferPos = ServerHelper.writeString(bufferPos, MainActivity.sessionId);

                ServerHelper.sendBytes(ServerHelper.buffer, bufferPos, this);
            }
            // remove_wait() with a logId other than "0" keeps the page. Every other case reaches
            // the end of onClick and closes it.
            if (!logId.equals("0") && action.indexOf("_wait()") >= 0) return;

        } else if (action.indexOf("merchant_list(") == 0) {
            // merchant_list(...) clears the page and sends the whole tag text, brackets included,
            // as the service name.
            contentLayout.removeViews(0, contentLayout.getChildCount());
            int size = ServerHelper.writeString(2, "service");
            size = ServerHelper.writeString(size, action);
            size = ServerHelper.writeString(size, "idbusiness");
            size = ServerHelper.writeString(size, ServicePageActivity.businessId);
            ServerHelper.sendBytes(ServerHelper.buffer, size, this);
            return;
        } else if (action.indexOf("custom_list(") == 0) {
            // custom_list(x) clears the page and asks for the list; an empty x leaves idparam out.
            // The custom_list reply then adds one button per row.
            contentLayout.removeViews(0, contentLayout.getChildCount());
            int size = ServerHelper.writeString(2, "service");
            size = ServerHelper.writeString(size, "custom_list");
            size = ServerHelper.writeString(size, "idbusiness");
            size = ServerHelper.writeString(size, ServicePageActivity.businessId);
            String param =action.replace("custom_list(","").replace(")","");
            if(!param.equals("")){
                size = ServerHelper.writeString(size, "idparam");
                size = ServerHelper.writeString(size, param);
            }
            ServerHelper.sendBytes(ServerHelper.buffer, size, this);
            return;
        } else if (action.equals("pay_bill()")) {
            // These tags open a fixed screen without closing the connection and without a request
            // code.
            intent = new Intent(this, BillActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return;
        } else if (action.equals("mobile_topup()")) {
            intent = new Intent(this, ChargeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return;
        } else if (action.equals("merchant_options()")) {
            intent = new Intent(this, MerchantListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return;
        } else if (action.equals("club_register()")) {
            intent = new Intent(this, ClubRegisterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return;
        } else if (action.equals("bank_service()")) {
            intent = new Intent(this, BankActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return;
        } else if (action.equals("platform_service()")) {
            intent = new Intent(this, PlatformActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return;
        } else if (action.equals("business_def()")) {
            intent = new Intent(this, BussinesListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return;
        } else if (action.equals("service_def()")) {
            intent = new Intent(this, ServiceListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return;
        } else if (action.equals("list_def()")) {
            intent = new Intent(this, ListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return;
        } else if (action.equals("params_def()")) {
            intent = new Intent(this, ParamListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return;
        } else if (action.equals("api_def()")) {
            intent = new Intent(this, ApiListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return;
        } else if (action.equals("frame_def()")) {
            intent = new Intent(this, FrameListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return;
        } else if (action.equals("order_service()")) {
            intent = new Intent(this, OrderActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return;
        } else if (action.equals("media_service()")) {
            // Media, favorites, QR and search close the connection and open with request code 8,
            // whose return reconnects when MainActivity.pendingAction is positive.
            intent = new Intent(this, AminstaActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ServerHelper.disconnect(this);
            startActivityForResult(intent, 8);
            return;
        } else if (action.equals("favorite_service()")) {
            // On any business other than MainActivity.primaryValue, the tap flips the bookmark and
            // sends set_bookmark with state "true" or "false". On that business it opens the
            // favorites list instead.
            if (!MainActivity.primaryValue.equals(ServicePageActivity.businessId)) {
                bookmarked=!bookmarked;
                message = bookmarked ? "این بخش به فهرست علاقمندی ها اضافه شد" : "این بخش از فهرست علاقمندی ها حذف شد";
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                bufferPos = 2;
                bufferPos = ServerHelper.writeString(bufferPos, "service");
                bufferPos = ServerHelper.writeString(bufferPos, "set_bookmark");
                bufferPos = ServerHelper.writeString(bufferPos, "idmember");
                bufferPos = ServerHelper.writeString(bufferPos, MainActivity.memberId);
                bufferPos = ServerHelper.writeString(bufferPos, "idbusiness");
                bufferPos = ServerHelper.writeString(bufferPos, ServicePageActivity.businessId);
                bufferPos = ServerHelper.writeString(bufferPos, "state");
                bufferPos = ServerHelper.writeString(bufferPos, "" + bookmarked);
                ServerHelper.sendBytes(ServerHelper.buffer, bufferPos, this);
                return;
            }

            intent = new Intent(this, FavoriteListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ServerHelper.disconnect(this);
            startActivityForResult(intent, 8);
            return;
        } else if (action.equals("qr_service()")) {
            intent = new Intent(this, QrPayActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ServerHelper.disconnect(this);
            startActivityForResult(intent, 8);
            return;
        } else if (action.equals("search_service()")) {
            intent = new Intent(this, SearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ServerHelper.disconnect(this);
            startActivityForResult(intent, 8);
            return;
        } else if (action.indexOf("view_location(") >= 0) {
            // view_location(...) needs at least two characters in its brackets, because
            // "view_location(" is fourteen characters and the tag must be longer than sixteen. The
            // text is shown on the map in mode 2, with request code 3.
            if (v instanceof Button)
                activeButton = (Button) v;
            else activeButton = null;
            if (action.length() <= 16) return;
            String url = action.substring(14).replace(")", "");
            intent = new Intent(this, MapsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ServerHelper.disconnect(this);
            MapsActivity.locationText = url;
            MapsActivity.mode=2;
            startActivityForResult(intent, 3);
            return;
        }

        else if (action.indexOf("direction(") == 0) {
            // direction(...) sends the direction request with the path id and, when set, the log
            // and clone ids. It then closes the connection and opens the map in mode 3. The tapped
            // view must be a button, as it receives the result.
            activeButton =(Button) v;
            intent = new Intent(this, MapsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            MapsActivity.pathId = action.substring(10).replace(")", "");
            MapsActivity.mode=3;
            bufferPos = 2;
            bufferPos = ServerHelper.writeString(bufferPos, "service");
            bufferPos = ServerHelper.writeString(bufferPos, "direction");
            bufferPos = ServerHelper.writeString(bufferPos, "idmember");
            bufferPos = ServerHelper.writeString(bufferPos, MainActivity.memberId);
            bufferPos = ServerHelper.writeString(bufferPos, "idbusiness");
            bufferPos = ServerHelper.writeString(bufferPos, userName);
            bufferPos = ServerHelper.writeString(bufferPos, "idservice");
            bufferPos = ServerHelper.writeString(bufferPos, MainActivity.sessionId);
            bufferPos = ServerHelper.writeString(bufferPos, "idpath");
            bufferPos = ServerHelper.writeString(bufferPos, MapsActivity.pathId);
            // idlog is added only for a saved record and idclone only when a clone is set.
            if(!logId.equals("0")) {
                bufferPos = ServerHelper.writeString(bufferPos, "idlog");
                bufferPos = ServerHelper.writeString(bufferPos, logId);
            }
            if(!cloneId.equals("0")) {
                bufferPos = ServerHelper.writeString(bufferPos, "idclone");
                bufferPos = ServerHelper.writeString(bufferPos, cloneId);
            }
            ServerHelper.sendBytes(ServerHelper.buffer, bufferPos, this);
            ServerHelper.disconnect(this);
            startActivityForResult(intent, 3);
            return;
        } else if (action.indexOf("_change_idmember()") >= 0) {
            // Changes the member id on the device only, from the field tagged new_idmember, and
            // then goes back.
            EditText edt = (EditText) contentLayout.findViewWithTag("new_idmember");
            if (edt != null) {
                MainActivity.memberId = edt.getText().toString();
                Toast.makeText(this, "کد کاربری شما به: " + MainActivity.memberId + " تغییر کرد", Toast.LENGTH_LONG).show();
                onBackPressed();
                return;
            } else
                message = "اشکال در مشخصه فیلد کد کاربری جدید";

            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        } else if (action.equals("cart_list()")) {
            // cart_list() opens the cart screen directly, without the empty-cart check the cart
            // button makes.
            intent = new Intent(this, CartDefActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return;

        } else if (action.equals("add_to_cart()")) {
            // count and price come from the fields tagged "count" and "price". A missing field or
            // a value that is not a number only shows a toast, and then the zero check below ends
            // the tap.
            String num_str, price_str = "";
            int num = 0, price = 0;
            EditText edt = (EditText) contentLayout.findViewWithTag("count");
            if (edt != null)
                num_str = edt.getText().toString();
            else {
                Toast.makeText(this, "امشخصه تعداد محصول تعریف نشده است", Toast.LENGTH_LONG).show();
                num_str = "";
            }

            edt = (EditText) contentLayout.findViewWithTag("price");
            if (edt != null)
                price_str = edt.getText().toString();
            else
                Toast.makeText(this, "امشخصه قیمت محصول تعریف نشده است", Toast.LENGTH_LONG).show();

            try {
                num = Integer.parseInt(num_str);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "اشکال در مقدار تعداد محصول", Toast.LENGTH_LONG).show();
            }
            try {
                price = Integer.parseInt(price_str);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "اشکال در مقدار قیمت محصول", Toast.LENGTH_LONG).show();
            }

            // Both values must be positive; a count of 0 or a negative price sends nothing.
            if (num <= 0 || price <= 0)
                return;

            bufferPos = 2;
            bufferPos = ServerHelper.writeString(bufferPos, "service");
            bufferPos = ServerHelper.writeString(bufferPos, "add_to_cart");
            bufferPos = ServerHelper.writeString(bufferPos, "idmember");
            bufferPos = ServerHelper.writeString(bufferPos, MainActivity.memberId);
            bufferPos = ServerHelper.writeString(bufferPos, "idbusiness");
            // The business id sent here is SearchResultActivity.searchText. The page closes right
            // after sending.
            bufferPos = ServerHelper.writeString(bufferPos, SearchResultActivity.searchText);
            bufferPos = ServerHelper.writeString(bufferPos, "iditem");
            bufferPos = ServerHelper.writeString(bufferPos, credit);
            bufferPos = ServerHelper.writeString(bufferPos, "count");
            bufferPos = ServerHelper.writeString(bufferPos, num_str);
            bufferPos = ServerHelper.writeString(bufferPos, "price");
            bufferPos = ServerHelper.writeString(bufferPos, price_str);
            ServerHelper.sendBytes(ServerHelper.buffer, bufferPos, this);
            ServerHelper.disconnect(this);
            finish();
            return;
        }else if (action.equals("write_comment()")) {
            intent = new Intent(this, WriteCommentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return;
        } else if (action.equals("view_comment()")) {
            intent = new Intent(this, ReadCommentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return;
        } else if (action.indexOf("save(") == 0 || action.indexOf("update(") == 0 || action.equals("update_wait()")
                || action.indexOf("send_wait(") == 0 || action.indexOf("send_back(") == 0
                || action.indexOf("send_pay(") == 0 || action.indexOf("()") > 0) {
            // Any other tag ending in "()" is sent to the server as a command of that name
            bufferPos = 2;
            // The branch condition also matches any tag that contains "()" after its first
            // character, so the exact "name()" commands with their own handling (cart_list,
            // add_to_cart, write_comment, view_comment and the others) are tested above it.
            bufferPos = ServerHelper.writeString(bufferPos, "service");
            // save() becomes save_data and any tag starting with update becomes update_data.
            if (action.equals("save()")) {
                bufferPos = ServerHelper.writeString(bufferPos, "save_data");
            } else if (action.indexOf("update") == 0) {
                bufferPos = ServerHelper.writeString(bufferPos, "update_data");
            } else if (action.indexOf("send_pay(") == 0) {
                try {
                    // Payment pages are opened in Chrome
                    getPackageManager().getPackageInfo("com.android.chrome", 0);
                    // send_pay goes out only when the browser package checked above is installed.
                    // Otherwise a toast is shown and nothing is sent.
                    bufferPos = ServerHelper.writeString(bufferPos, "send_data");
                    bufferPos = ServerHelper.writeString(bufferPos, "dopay");
                    bufferPos = ServerHelper.writeString(bufferPos, "true");
                    // "send_pay(" is nine characters, so a tag longer than ten has an argument.
                    // The amount is the text of the field named by the argument, or the argument
                    // itself when no such field exists: send_pay(price) with field price holding
                    // 5000 sends 5000, as does send_pay(5000) without such a field.
                    if (action.length() > 10) {
                        String param = action.replace("send_pay(", "").replace(")", "");
                        bufferPos = ServerHelper.writeString(bufferPos, "amount");
                        EditText edt = (EditText) contentLayout.findViewWithTag(param);
                        if (edt == null)
                            bufferPos = ServerHelper.writeString(bufferPos, param);
                        else
                            bufferPos = ServerHelper.writeString(bufferPos, edt.getText().toString());
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(this, "برای استفاده از سرویس پرداخت لطفا مرورگر کروم را نصب کنید ", Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (action.equals("refresh_list()")) {
                // refresh_list() clears the page and sends pageRequest again, before the shared
                // part below runs.
                contentLayout.removeAllViews();
                ServerHelper.sendBytes(pageRequest, requestLength, this);
            } else if (action.indexOf("refresh()") == 0) {
                bufferPos = ServerHelper.writeString(bufferPos, "refresh_data");
            } else if (action.indexOf("save_local") == 0) {
                // save_local starts the buffer at 0 without the "service" string. saveLocal stores
                // these bytes, and final_save later puts them after a fresh "service" at offset
                // 10.
                bufferPos = 0;
                bufferPos = ServerHelper.writeString(0, "save_local");
            } else if (action.indexOf("send_") == 0 || action.indexOf("save_") == 0) {
                // Other send_ and save_ tags become send_data. The send_wait argument, when
                // present, is kept in sendWaitTarget.
                bufferPos = ServerHelper.writeString(bufferPos, "send_data");
                if (action.indexOf("send_wait(") == 0 && action.length() > 11)
                    sendWaitTarget = action.substring(10).replace(")", "");
            } else if (action.indexOf("()") > 0) {
                // Any other name() tag is sent under its own name without the brackets, so
                // "close_day()" sends "close_day".
                bufferPos = ServerHelper.writeString(bufferPos, action.replace("()", ""));
            }

            // Every form of this branch then adds the member, business and service ids, and the
            // clone id when one is set.
            bufferPos = ServerHelper.writeString(bufferPos, "idmember");
            bufferPos = ServerHelper.writeString(bufferPos, MainActivity.memberId);
            bufferPos = ServerHelper.writeString(bufferPos, "idbusiness");
            bufferPos = ServerHelper.writeString(bufferPos, ServicePageActivity.businessId);
            bufferPos = ServerHelper.writeString(bufferPos, "idservice");
            bufferPos = ServerHelper.writeString(bufferPos, MainActivity.sessionId);
            if (!cloneId.equals("0")) {
                bufferPos = ServerHelper.writeString(bufferPos, "idclone");
                bufferPos = ServerHelper.writeString(bufferPos, cloneId);
            }
            // extra_data is added only when extraData is longer than one character.
            if (extraData.length() > 1) {
                bufferPos = ServerHelper.writeString(bufferPos, "extra_data");
                bufferPos = ServerHelper.writeString(bufferPos, extraData);
            }
            // credit goes out as iditem here only when it contains "_" after its first character.
            if (credit.indexOf("_") > 0) {
                bufferPos = ServerHelper.writeString(bufferPos, "iditem");
                bufferPos = ServerHelper.writeString(bufferPos, credit);
            }
            // Then the page's form values, the saved record's log id and the waiting flag.
            bufferPos = writeFormValues(contentLayout, bufferPos);
            if (logId.length() > 1) {
                bufferPos = ServerHelper.writeString(bufferPos, "idlog");
                bufferPos = ServerHelper.writeString(bufferPos, logId);
            }
            if (action.indexOf("_wait") > 0) {
                bufferPos = ServerHelper.writeString(bufferPos, "waiting");
                bufferPos = ServerHelper.writeString(bufferPos, "true");
            }
            // save_local is kept on the device until final_save sends it.
            if (action.indexOf("save_local") == 0) {
                saveLocal(bufferPos);
                return;
            }
            // The request is sent only after all form values have been written, and its length is
            // the final bufferPos.
            ServerHelper.sendBytes(ServerHelper.buffer, bufferPos, this);
            // "_back" commands close the page; the others wait for the answer.
            if (action.indexOf("_back") > 0) {
                ServerHelper.disconnect(this);
                finish();
            } else
                Toast.makeText(this, "لطفا منتظر باشید", Toast.LENGTH_LONG).show();
            return;
        }else if (action.indexOf("add_item(") == 0) {
            // add_item(list,field): the text before the first comma is the list id, and the rest
            // is the tag of the field holding the title. For add_item(7,title) the title comes
            // from the field tagged "title". A tag with no comma after its first character does
            // nothing.
            final String itemTable;
            String param = action.replace("add_item(", "").replace(")", "");
            tempInt = param.indexOf(',');
            if(tempInt <= 0) return;
            itemTable = param.substring(0, tempInt);
            param = param.substring(tempInt + 1);

            final EditText edtItems=(EditText) contentLayout.findViewWithTag(param);
            if(edtItems!=null){
                if(BufferSteps.p(edtItems,"")){
                    message="اشکال در مقدار عنوان";
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
                }
            }else {
                message="مشخصه عنوان یافت نشد";
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                return;
            }

            // The new item is sent with fixed defaults: idtable "0", service_code "-1", not
            // orderable, price and discount 0, state 0. The page then closes.
            bufferPos = 2;
            bufferPos = ServerHelper.writeString(bufferPos, "service");
            bufferPos = ServerHelper.writeString(bufferPos, "add_item");
            bufferPos = ServerHelper.writeString(bufferPos, "idlist");
            bufferPos = ServerHelper.writeString(bufferPos, itemTable);
            bufferPos = ServerHelper.writeString(bufferPos, "idtable");
            bufferPos = ServerHelper.writeString(bufferPos, "0");
            bufferPos = ServerHelper.writeString(bufferPos, "item_title");
            bufferPos = BufferSteps.writeText(edtItems, bufferPos);
            bufferPos = ServerHelper.writeString(bufferPos, "item_id");
            // item_id is sent with the literal value "item_id".
            bufferPos = ServerHelper.writeString(bufferPos, "item_id");
            bufferPos = ServerHelper.writeString(bufferPos, "service_code");
            bufferPos = ServerHelper.writeString(bufferPos, "-1");
            bufferPos = ServerHelper.writeString(bufferPos, "orderable");
            bufferPos = ServerHelper.writeString(bufferPos, "0");
            bufferPos = ServerHelper.writeString(bufferPos, "price");
            bufferPos = ServerHelper.writeString(bufferPos, "0");
            bufferPos = ServerHelper.writeString(bufferPos, "discount");
            bufferPos = ServerHelper.writeString(bufferPos, "0");
            bufferPos = ServerHelper.writeString(bufferPos, "item_state");
            bufferPos = ServerHelper.writeString(bufferPos, "0");
            ServerHelper.sendBytes(ServerHelper.buffer, bufferPos, this);
            ServerHelper.disconnect(this);
            finish();
            return;
        } else if (action.indexOf("refresh(") >= 0) {
            // refresh(field[,service]) sends the field's current value: an EditText's text, a
            // Spinner's position, or "1" for a checked CheckBox, while an unchecked one keeps the
            // initial "0". "none" sends "none". A missing or other view gives "", which stops with
            // a toast.
            String field_value = "0";
            String otherMemberSession = MainActivity.sessionId;
            String param = action.replace("refresh(", "").replace(")", "");
            // "refresh(field,service)" refreshes the data of another service
            tempInt = param.indexOf(',');
            // With a comma, the service after it replaces the current one as idservice, and
            // other_member true is added. refresh(city,120) asks service 120 with the value of
            // field city.
            if (tempInt > 0) {
                otherMemberSession = param.substring(tempInt + 1);
                param = param.substring(0, tempInt);
            }

            if (param.equals("none"))
                field_value = param;
            else {
                View view = contentLayout.findViewWithTag(param);
                if (view instanceof EditText) {
                    EditText edt = (EditText) view;
                    if (edt != null) {
                        field_value = edt.getText().toString();
                    }
                } else if (view instanceof Spinner) {
                    Spinner spinner = (Spinner) view;
                    if (spinner != null) {
                        // tempInt keeps the comma's place, which decides other_member below.
                        field_value = "" + spinner.getSelectedItemPosition();

                    }
                } else if (view instanceof CheckBox) {
                    CheckBox chkbox = (CheckBox) view;
                    if (chkbox != null) {
                        if (chkbox.isChecked())
                            field_value = "1";
                    }
                } else
                    field_value = "";
            }

            if (field_value.equals("")) {
                message="اشکال در مقدار ورودی";
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                return;
            }

            bufferPos = 2;
            bufferPos = ServerHelper.writeString(bufferPos, "service");
            bufferPos = ServerHelper.writeString(bufferPos, "refresh_data");
            bufferPos = ServerHelper.writeString(bufferPos, "idmember");
            bufferPos = ServerHelper.writeString(bufferPos, MainActivity.memberId);
            bufferPos = ServerHelper.writeString(bufferPos, "idbusiness");
            bufferPos = ServerHelper.writeString(bufferPos, ServicePageActivity.businessId);
            bufferPos = ServerHelper.writeString(bufferPos, "idservice");
            bufferPos = ServerHelper.writeString(bufferPos, otherMemberSession);
            // tempInt still holds the comma position found above, so other_member is sent only for
            // the two-part form.
            if (tempInt > 0) {
                bufferPos = ServerHelper.writeString(bufferPos, "other_member");
                bufferPos = ServerHelper.writeString(bufferPos, "true");
            }

            bufferPos = ServerHelper.writeString(bufferPos, "field_id");
            bufferPos = ServerHelper.writeString(bufferPos, param);
            bufferPos = ServerHelper.writeString(bufferPos, "field_value");
            bufferPos = ServerHelper.writeString(bufferPos, field_value);
            ServerHelper.sendBytes(ServerHelper.buffer, bufferPos, this);
            message="لطفا منتظر باشید";
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        } else if (action.indexOf("get_multi_level(") == 0) {
            // The argument is not used; the picker's start comes from the button's hint instead.
            action.replace("get_multi_level(", "").replace(")", "");

            intent = new Intent(this, MultiLevelListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            multiLevelButton = (Button) v;
            action = multiLevelButton.getHint().toString();

            // A hint "m:<level>" opens the picker at that level with nothing selected. Any other
            // hint is taken as the selected item id at root "0". The result returns with code 9.
            if (action.indexOf("m:") == 0) {
                MultiLevelListActivity.rootLevel = action.substring(2);
                MultiLevelListActivity.selectedItemId = "0";
            } else {
                MultiLevelListActivity.rootLevel = "0";
                MultiLevelListActivity.selectedItemId = action;
            }

            startActivityForResult(intent, 9);
            return;
        } else if (action.indexOf("get_video(") >= 0 || action.indexOf("get_image(") >= 0 || action.indexOf("get_voice(") >= 0) {
            // "get_image(", "get_video(" and "get_voice(" are each ten characters, so the rest of
            // the tag without its bracket is the field key.
            String param = action.substring(10).replace(")", "");
            mediaButton = (Button) v;
            action = mediaButton.getHint().toString();

            getResources().getString(R.string.host);

            // With business 12, member 40, service 55, key photo and hint 3, the name is
            // "b12_m40_s55_fphoto_r3". The chosen file's name is appended after the upload screen
            // returns.
            cacheFileName=  "b" + userName + "_m" + MainActivity.memberId + "_s" + MainActivity.sessionId + "_f" +param+"_r"+action;

            // Checks the read permission, then opens the file chooser, whose result returns with
            // code 10.
            checkStoragePermission();
            return;


        }else if (action.indexOf("get_location(") >= 0) {
            // get_location(...) opens the map in mode 1 and writes the picked location into this
            // button on return with code 3.
            activeButton = (Button) v;
            intent = new Intent(this, MapsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            action.substring(13).replace(")", "");
            ServerHelper.disconnect(this);
            MapsActivity.mode=1;
            startActivityForResult(intent, 3);
            return;
        } else if (action.indexOf("quic_search(") >= 0) {
            // quic_search(...) opens quick search, and on return with code 5 its selected text
            // goes into this button.
            activeButton = (Button) v;
            intent = new Intent(this, QuicSearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent,5);
            return;
        } else if (action.indexOf("execute(") >= 0) {
            // execute(x) sends execute with param_id x and SearchResultActivity.searchText as
            // business. The reply is handled by the execute branch of onDataReceived.
            String param = action.replace("execute(", "").replace(")", "");
            bufferPos = 2;
            bufferPos = ServerHelper.writeString(bufferPos, "service");
            bufferPos = ServerHelper.writeString(bufferPos, "execute");
            bufferPos = ServerHelper.writeString(bufferPos, "idmember");
            bufferPos = ServerHelper.writeString(bufferPos, MainActivity.memberId);
            bufferPos = ServerHelper.writeString(bufferPos, "idbusiness");
            bufferPos = ServerHelper.writeString(bufferPos, SearchResultActivity.searchText);
            bufferPos = ServerHelper.writeString(bufferPos, "idservice");
            bufferPos = ServerHelper.writeString(bufferPos, MainActivity.sessionId);
            bufferPos = ServerHelper.writeString(bufferPos, "param_id");
            bufferPos = ServerHelper.writeString(bufferPos, param);
            ServerHelper.sendBytes(ServerHelper.buffer, bufferPos, this);
            return;
        } else if (action.indexOf("execute_width_data(") >= 0) {
            String field_id, field_value;
            // Same request as execute, plus the field values described next.
            String param = action.replace("execute_width_data(", "").replace(")", "");
            bufferPos = 2;
            bufferPos = ServerHelper.writeString(bufferPos, "service");
            bufferPos = ServerHelper.writeString(bufferPos, "execute");
            bufferPos = ServerHelper.writeString(bufferPos, "idmember");
            bufferPos = ServerHelper.writeString(bufferPos, MainActivity.memberId);
            bufferPos = ServerHelper.writeString(bufferPos, "idbusiness");
            bufferPos = ServerHelper.writeString(bufferPos, SearchResultActivity.searchText);
            bufferPos = ServerHelper.writeString(bufferPos, "idservice");
            bufferPos = ServerHelper.writeString(bufferPos, MainActivity.sessionId);
            bufferPos = ServerHelper.writeString(bufferPos, "param_id");
            bufferPos = ServerHelper.writeString(bufferPos, param);

            // Sends the tagged fields placed above the pressed button's row
            int k = 0;
            // len is the index of the pressed button's parent in contentLayout, so only direct
            // children above that row are sent, and only text fields and spinners with a string
            // tag and a non-empty value.
            len = contentLayout.indexOfChild((View) v.getParent());

            for (int i = 0; i < len; i++) {
                View view = contentLayout.getChildAt(i);
                if (view instanceof EditText) {
                    EditText edt = (EditText) view;
                    if (edt != null) {
                        field_id = (String) edt.getTag();
                        if (field_id == null || field_id.equals("")) continue;
                        field_value = edt.getText().toString();
                    } else
                        continue;
                } else if (view instanceof Spinner) {
                    Spinner spinner = (Spinner) view;
                    if (spinner != null) {
                        field_id = (String) spinner.getTag();
                        if (field_id == null || field_id.equals("")) continue;
                        field_value = "" + spinner.getSelectedItemPosition();
                    } else
                        continue;
                } else
                    continue;

                if (field_value.equals("")) continue;

                k++;
                bufferPos = ServerHelper.writeString(bufferPos, "field_id");
                bufferPos = ServerHelper.writeString(bufferPos, field_id);
                bufferPos = ServerHelper.writeString(bufferPos, "field_value");
                bufferPos = ServerHelper.writeString(bufferPos, field_value);
            }

            // When the row is at index 0 the request goes out without fields. When there are rows
            // above it but none gives a value, or the parent is not a direct child (index -1),
            // nothing is sent.
            if (k <= 0 && len != 0) return;

            ServerHelper.sendBytes(ServerHelper.buffer, bufferPos, this);
            return;

        } else if (action.indexOf("sub_service(") >= 0) {
            // sub_service(N) needs a saved record, and N must be a number. It opens service N with
            // code 2 and keeps the saved record in logId for the new page.
            if (logId.equals("0")) {
                message = "قبل از اجرای این قسمت، فرم جاری را  ذخیره کنید";
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                return;
            }


            action = action.replace("sub_service(", "");
            action = action.replace(")", "");
            try {
                tempInt = Integer.parseInt(action);
            } catch (NumberFormatException e) {
                return;
            }
            intent = new Intent(this, ServicePageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            currentMenu = MainActivity.sessionId;
            MainActivity.sessionId = action;
           ServerHelper.disconnect(DrawerActivity.this);
            startActivityForResult(intent, 2);
            return;

        } else if (action.indexOf("edit_service(") >= 0) {
            // edit_service(N) works the same way, but sets dataReady so the opened page asks the
            // server instead of reading cached files.
            dataReady=true;
            if (logId.equals("0")) {
                message = "قبل از اجرای این قسمت، فرم جاری را ذخیره کنید";
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                return;
            }

            action = action.replace("edit_service(", "");
            action = action.replace(")", "");
            try {
                tempInt = Integer.parseInt(action);
                dataReady=true;
                intent = new Intent(this, ServicePageActivity.class);
            } catch (NumberFormatException e) {
                return;
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            currentMenu = MainActivity.sessionId;
            MainActivity.sessionId = action;
            ServerHelper.disconnect(this);
            startActivityForResult(intent, 2);
            return;

        } else if (action.indexOf("run_business(") >= 0) {
            // Business and service launches wait until doneCount reaches fileCount. With fileCount 10
            // and doneCount 7, the toast reports 3 remaining.
            if(doneCount!=fileCount) {
                Toast.makeText(DrawerActivity.this, "لطفا جهت بارگذاری تعداد: " + (fileCount - doneCount) + " سرویس باقیمانده منتظر باشید", Toast.LENGTH_LONG).show();
                return;
            }
            // The toast above is also the only guard against opening a business while
            // get_dnservices files are still arriving.
            action = action.replace("run_business(", "");
            action = action.replace(")", "");

            // run_business(B) opens business B's start page, service "0". footerText keeps the
            // current business so the return can restore it. run_business(B,reset) also finishes
            // this page first. An empty B opens nothing.
            boolean reset = false;
            if (action.indexOf("reset") > 0) {
                action = action.replace(",reset", "");
                reset = true;
            }

            intent = new Intent(this, ServicePageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ServicePageActivity.itemId = "" + (v.getId() - 1000);
            currentMenu = MainActivity.sessionId;
            if (action.length() > 0) {
                MainActivity.sessionId = "0";
                footerText = ServicePageActivity.businessId;
                ServicePageActivity.businessId = action;

                ServerHelper.disconnect(this);

                ServicePageActivity.itemId = "0";
                if (reset) {
                    finish();
                }
                startActivityForResult(intent, 2);
            }
            return;

    } else if (action.indexOf("run_app(") >= 0) {
            action = action.replace("run_app(", "");
            action = action.replace(")", "");

            // run_app(<package>) starts that app's launch activity. getLaunchIntentForPackage
            // returns null when the package is not installed or has no launcher.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(action);
            if (launchIntent != null) {
                startActivity(launchIntent);//null pointer check in case package name was not found
            } else {
                message = "اپلیکیشن مورد نظر در این دستگاه نصب نشده است";
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }

            return;
        } else if (action.indexOf("run_service(") >= 0) {
            if(doneCount!=fileCount) {
                Toast.makeText(DrawerActivity.this, "لطفا جهت بارگذاری کامل سرویس ها چند لحظه منتظر بمانید", Toast.LENGTH_LONG).show();
                return;
            }

            action = action.replace("run_service(", "");
            action = action.replace(")", "");
            // run_service(N,C) sets cloneId to C before N is checked, so the clone id is set even
            // when N turns out not to be a number.
            tempInt = action.indexOf(',');
            if(tempInt>0) {
                cloneId = action.substring(tempInt + 1);
                action = action.substring(0, tempInt);
            }

            // A numeric N opens service N as a new page with item and log ids "0". A tag such as
            // run_service(report) goes on to the server request below.
            try {
                tempInt = Integer.parseInt(action);
                intent = new Intent(this, ServicePageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                currentMenu = MainActivity.sessionId;
                MainActivity.sessionId = action;
              ServerHelper.disconnect(this);
                ServicePageActivity.itemId = "0";
                ServicePageActivity.logId="0";

                startActivityForResult(intent, 2);
                return;
            } catch (NumberFormatException e) {
            }

            // A non-numeric service is run on the server instead
            bufferPos = 2;
            bufferPos = ServerHelper.writeString(bufferPos, "service");
            bufferPos = ServerHelper.writeString(bufferPos, "run_service");
            bufferPos = ServerHelper.writeString(bufferPos, "idmember");
            bufferPos = ServerHelper.writeString(bufferPos, MainActivity.memberId);
            bufferPos = ServerHelper.writeString(bufferPos, "idbusiness");
            bufferPos = ServerHelper.writeString(bufferPos, userName);
            bufferPos = ServerHelper.writeString(bufferPos, "idservice");
            bufferPos = ServerHelper.writeString(bufferPos, MainActivity.sessionId);
            bufferPos = ServerHelper.writeString(bufferPos, "service_id");
            bufferPos = ServerHelper.writeString(bufferPos, action);
            bufferPos = ServerHelper.writeString(bufferPos, "data");
            bufferPos = ServerHelper.writeString(bufferPos, "");
            ServerHelper.sendBytes(ServerHelper.buffer, bufferPos, this);
            return;
        } else if (action.indexOf("dial(") == 0) {

            // dial(x) takes x as a field tag or a number: dial(phone) with field phone holding
            // 12345 dials tel:12345, and dial(12345) without such a field dials the same. The
            // dialer opens, and nothing is called automatically.
            String param = action.replace("dial(", "").replace(")", "");

            EditText edt = (EditText) contentLayout.findViewWithTag(param);
            if (edt != null) {
                param = "tel:" + edt.getText().toString();
            } else
                param = "tel:" + param;

            intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(param));
            startActivity(intent);
            return;
        } else if (action.indexOf("api_call(") >= 0) {
            // Splits the bracket text on commas into at most eight items. Only the form
            // api_call(new_page,method,v1,...,v5) with at least three items is used:
            // api_call(new_page,get_x,5) sets apiMethod get_x, apiCallParam1 "5" and the other
            // four to null.
            String param = action.replace("api_call(", "").replace(")", "");
            String[] param_values = new String[8];
            int j = 0;
            boolean finished=false;
            while (!finished) {
                tempInt = param.indexOf(',');
                if (tempInt > 0) {
                    param_values[j] = param.substring(0, tempInt);
                    param = param.substring(tempInt + 1);
                    j++;
                } else {
                    finished = true;
                    param_values[j] = param;
                }
            }

            // Three or more items whose first is not new_page do nothing. Fewer than three items
            // show a toast with the tag.
            if (j + 1 > 2) {
                if (!param_values[0].equals("new_page"))
                    return;

                apiMethod = param_values[1];
                apiCallParam1=param_values[2];
                apiCallParam2=param_values[3];
                apiCallParam3 = param_values[4];
                apiCallParam4 = param_values[5];
                apiCallParam5 = param_values[6];


                // The loading state is cleared so that the new page starts without a deferred tap.
                resetState();
                // The api page is another page of this kind. "api_call:" marks its service, and
                // onCreate sends the id after it with the method and values above.
                intent = new Intent(this, DrawerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                currentMenu = MainActivity.sessionId;
                // An id that already carries the prefix keeps it, so nested api pages do not add a
                // second prefix.
                if (currentMenu.indexOf("api_call:") != 0)
                    MainActivity.sessionId = "api_call:" + MainActivity.sessionId;
                ServerHelper.disconnect(this);
                startActivityForResult(intent, 2);
                // A first value of "-2" replaces this page with the new one.
                if (apiCallParam1.equals("-2"))
                    finish();
                return;
            } else {
                message = "خطا در فراخوانی وب سرویس: " + action;
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                return;
            }
        }else if (action.indexOf("calendar(") == 0) {
            // calendar(x), with an argument, opens the subject page for subject x with request
            // code 8. calendar() and calendar2(...) are matched earlier.
            String param = action.replace("calendar(", "").replace(")", "");

            intent = new Intent(this, SubjectDefActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            SubjectListActivity.selectedSubjectId=param;
            ServerHelper.disconnect(this);
            startActivityForResult(intent, 8);
            return;
        } else if (action.indexOf("user_data(") == 0) {
            final String params[];

            // user_data(a,b,c): a becomes userBusinessId, b the service to open and c
            // pendingBusinessId. For user_data(5,120,77) the next page asks service 120 with
            // idmember 77 and user_idbusiness 5.
            params = action.replace("user_data(", "").replace(")", "").split(",");
            headerText = credit;
            currentMenu = MainActivity.sessionId;
            ServicePageActivity.itemId = "" + (v.getId() - 1000);

            userBusinessId=params[0];
            MainActivity.sessionId = params[1];
            pendingBusinessId=params[2];

            ServerHelper.disconnect(this);
            intent = new Intent(this, ServicePageActivity.class);
            startActivityForResult(intent,  2);
            return;
        } else {
            // Plain tags: B<business>, T<service>, S<service>, U:<user>[;S:<service>], I<log>[;S:<service>]
            try {
                intent=new Intent(this, ServicePageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                cacheEnabled=false;
                headerText = credit;
                currentMenu = MainActivity.sessionId;

                ServicePageActivity.itemId = "" + (v.getId() - 1000);
                currentLogId=ServicePageActivity.logId;

                ServicePageActivity.logId = "0";
                if (action.length() > 0) {
                    // B<id> opens business id's start page, service "0". T<id> lowers the page
                    // count and opens service id with CLEAR_TOP, which closes any activities above
                    // an existing ServicePageActivity in the task. S<id> opens service id.
                    if (action.charAt(0) == 'B') {
                        MainActivity.sessionId = "0";
                        ServicePageActivity.businessId = action.substring(1);
                    } else if (action.charAt(0) == 'T') {
                        MainActivity.scaleFactorBase--;
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        MainActivity.sessionId = action.substring(1);
                    } else if (action.charAt(0) == 'S')
                        MainActivity.sessionId = action.substring(1);
                    else if (action.indexOf("U:") == 0) {
                        // "U:7;S:120" selects user 7 and opens service 120. Without the ;S: part
                        // the current service opens for the selected user.
                        String temp[] = action.replace("U:", "").replace("S:", "").split(";");
                        selectedUserId=temp[0];
                        if (temp.length > 1) MainActivity.sessionId = temp[1];
                    } else if (action.charAt(0) == 'I') {
                        // "I:15;S:120" opens record 15 of service 120 and sets dataReady so the
                        // server is asked. A log id with "-" after its first character is also
                        // passed as the item id. "I15" opens record 15 of the current service.
                        cacheEnabled=true;
                        if (action.indexOf(':') > 0) {
                            String temp[] = action.replace("I:", "").replace("S:", "").split(";");
                            ServicePageActivity.logId = temp[0];
                            dataReady=true;
                            if (ServicePageActivity.logId.indexOf("-") > 0)
                                ServicePageActivity.itemId = temp[0];
                            if (temp.length > 1) MainActivity.sessionId = temp[1];
                        } else
                            ServicePageActivity.logId = action.substring(1);

                    }
                    else
                        intent=null;
                }

                // Any other first character sets the intent to null, and the tap ends without
                // opening a page.
                if (intent != null) {
                    ServerHelper.disconnect(this);
                    startActivityForResult(intent, 2);
                }
            } catch (NumberFormatException e) {
                logId = "0";
                MainActivity.sessionId = currentMenu;
               ServerHelper.disconnect(this);
                finish();
            }
            return;
        }

        // Tags that reach this point, such as back(), cancel() and delete or remove without a
        // record, close the page.
        ServerHelper.disconnect(this);
        finish();
    }

    static {
        // The permissions requested in onCreate.
        REQUIRED_PERMISSIONS = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    /**
     * Sets up the page, builds its request, and either replays cached reply files or sends the
     * request. The request is copied into pageRequest before the cache check, so refresh_list and
     * send_info_refresh can resend it from cached pages too.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_page);
        // The host resource is the base of every image URL built on this page.
        baseUrl = getResources().getString(R.string.host);


        // The app refuses to run while a VPN connection is active
        ConnectivityManager cm = (ConnectivityManager) getSystemService( Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        if (info != null && info.isConnectedOrConnecting()) {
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
            // With a VPN up, the rest of setup is skipped, so no request is sent. The dialog's
            // button closes the page.
            return;
        }

        // Counts open pages. The splash shows only for the first page of a run, and only when
        // splash_time is above 1.
        MainActivity.scaleFactorBase++;
        int i = getResources().getInteger(R.integer.splash_time);
        if (i > 1 && MainActivity.scaleFactorBase == 1 && exitRequested) {
            exitRequested = false;
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }

        // The screens this page opens read the app's name in ServicePageActivity.
        ServicePageActivity.appName = getResources().getString(R.string.app_name);

        // footerSize holds footer_height.
        footerSize = getResources().getInteger(R.integer.footer_height);
        String footerTitle = getResources().getString(R.string.footer_service1);

        // Color.WHITE is -1 as an int, so both the initial value and a white sent by the server
        // are replaced by the bg_color resource here.
        if (backgroundColor == -1)
            backgroundColor = getResources().getColor(R.color.bg_color);
        subtitleColor = getResources().getColor(R.color.service_title_color);
        int titleColor = getResources().getColor(R.color.title_field_color);
        int fieldNameColor = getResources().getColor(R.color.field_name_color);
        int iconTextColor = getResources().getColor(R.color.icon_text_color);
        int buttonTextColor = getResources().getColor(R.color.btn_text_color);
        int listTextColor = getResources().getColor(R.color.list_text_color);
        int editTextColor = getResources().getColor(R.color.edit_text_color);
        int hintColor = getResources().getColor(R.color.edit_hint_color);

        backgroundLayout = (ConstraintLayout) findViewById(R.id.page);
        backgroundLayout.setBackgroundColor(backgroundColor);

        // These statics are created once and shared by every instance of the activity. The tone
        // generator is the one ServicePageActivity keeps, which the cart screens use too.
        if (ServicePageActivity.toneGenerator == null)
            ServicePageActivity.toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        toneGenerator = ServicePageActivity.toneGenerator;

        // The cart and log-id maps are created once and shared by every page of the process.
        if (itemCounts == null)
            itemCounts = new HashMap();
        if (logIds == null)
            logIds = new HashMap();

        NavigationView navView = (NavigationView) findViewById(R.id.nav_view);

        String fontPath = "IRANSans.ttf";
        Typeface font = Typeface.createFromAsset(getAssets(), fontPath);
        backgroundImage = (ImageView) findViewById(R.id.bg);
        headerImage = (ImageView) findViewById(R.id.main_title);
        subtitleField = (EditText) findViewById(R.id.service_title);
        menuButton = (ImageButton) findViewById(R.id.btn_menu);
        // The menu and back buttons go through onClick, which checks them by identity before
        // reading any tag.
        menuButton.setOnClickListener(this);
        // The cart button's tap is the cart request, onClick(null).
        cartButton = (ImageButton) findViewById(R.id.btn_cart);
        // The cart button calls onClick with null, the value that branch tests for.
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrawerActivity.this.onClick(null);
            }
        });
        waitMessage = (EditText) findViewById(R.id.wait_msg);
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
        // A null tint list shows the drawer icons in their own colours.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        if (footerSize > 0)
            footerLayout.setVisibility(View.VISIBLE);

        // Service "0" is a business start page, which empties the cart and resets apiCallMode.
        if (MainActivity.sessionId.equals("0")) {
            itemCounts.clear();
            apiCallMode = 1;
        } else if (itemCounts.size() > 0) {
            // A service page opened with items in the cart shows the full cart.
            new ImageLoadTask(cartButton, baseUrl + "/pics/item/", "cart_full.png");
        }

        // The permission request uses code 1. keepOpen false also triggers the folder toast below,
        // even when the folder exists.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            keepOpen = false;
            Toast.makeText(this, "\u0628\u0631\u0627\u06cc \u062f\u0631\u06cc\u0627\u0641\u062a \u062a\u0635\u0627\u0648\u06cc\u0631 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0641\u0636\u0627\u06cc \u0630\u062e\u06cc\u0631\u0647 \u0633\u0627\u0632\u06cc \u0645\u0648\u0631\u062f \u0646\u06cc\u0627\u0632 \u0627\u0633\u062a", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, 1);
        }
        appDataDir = new File(getBaseContext().getExternalFilesDir(null).getAbsolutePath() + "/eshragh");
        // The page state both pages share: images are kept in this directory too.
        ServicePageActivity.imageDirectory = appDataDir;
        // When the folder is missing, keepOpen becomes the result of mkdirs. A failure shows the
        // folder toast below.
        if (!appDataDir.exists()) {
            try {
                keepOpen = appDataDir.mkdirs();
                File f = new File(appDataDir, ".nomedia");
            } catch (Exception ex) {
                Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
            }
        }

        if (!keepOpen)
            Toast.makeText(this, "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0627\u064a\u062c\u0627\u062f \u067e\u0648\u0634\u0647 \u0630\u062e\u06cc\u0631 \u0633\u0627\u0632\u06cc \u062a\u0635\u0627\u0648\u06cc\u0631", Toast.LENGTH_LONG).show();

        // A failed service image falls back through ImageLoadTask: st<service> tries t0<business>
        // and then t<business>, and sb<service> tries b0<business> and then b<business> with the
        // bg drawable.
        if (!MainActivity.sessionId.equals("0")) {
            new ImageLoadTask(headerImage, baseUrl + "/pics/services/", "st" + MainActivity.sessionId + ".png");
            new ImageLoadTask(backgroundImage, baseUrl + "/pics/services/", "sb" + MainActivity.sessionId + ".png");
        } else {
            new ImageLoadTask(headerImage, baseUrl + "/pics/business/", "t" + ServicePageActivity.businessId + ".png");
            new ImageLoadTask(backgroundImage, baseUrl + "/pics/business/", "b" + ServicePageActivity.businessId + ".png", R.drawable.bg);
        }

        // nextInt(65000) gives 0 to 64999, so requestSequence is 1 to 65000 and never 0, the value
        // that would accept any cache file.
        Random r = new Random();
        requestSequence = 1 + r.nextInt(65000);

        // Build the request in the shared buffer, starting after a two-byte header
        bufferPos = 2;
        bufferPos = ServerHelper.writeString(bufferPos, "service");
        // The wait indicator stays until a get_business_info reply hides it.
        waitMessage.setVisibility(View.VISIBLE);
        // An "api_call:<id>" service sends api_call with the id that follows the nine-character
        // prefix; "api_call:120" sends idservice "120".
        if (MainActivity.sessionId.indexOf("api_call") == 0) {
            bufferPos = ServerHelper.writeString(bufferPos, "api_call");
            bufferPos = ServerHelper.writeString(bufferPos, "idservice");
            bufferPos = ServerHelper.writeString(bufferPos, MainActivity.sessionId.substring(9));
            bufferPos = ServerHelper.writeString(bufferPos, "api_method");
            bufferPos = ServerHelper.writeString(bufferPos, apiMethod);
            bufferPos = ServerHelper.writeString(bufferPos, "sequence");
            bufferPos = ServerHelper.writeString(bufferPos, requestSequence + "");
            // Only the first parameter equal to "extra_data" is replaced by extraData.
            if (apiCallParam1 != null && apiCallParam1.equals("extra_data"))
                apiCallParam1 = extraData;
            else if (apiCallParam2 != null && apiCallParam2.equals("extra_data"))
                apiCallParam2 = extraData;
            else if (apiCallParam3 != null && apiCallParam3.equals("extra_data"))
                apiCallParam3 = extraData;
            else if (apiCallParam4 != null && apiCallParam4.equals("extra_data"))
                apiCallParam4 = extraData;
            else if (apiCallParam5 != null && apiCallParam5.equals("extra_data"))
                apiCallParam5 = extraData;
            // A value containing "var." is replaced by the variables entry under that key. If no
            // entry exists, the field becomes null and the checks below leave it out.
            if (apiCallParam1 != null && apiCallParam1.contains("var."))
                apiCallParam1 = (String) variables.get(apiCallParam1);
            if (apiCallParam2 != null && apiCallParam2.contains("var."))
                apiCallParam2 = (String) variables.get(apiCallParam2);
            // Null or empty parameters are left out, so the server gets only the values the tag
            // gave.
            if (apiCallParam1 != null && !apiCallParam1.equals("")) {
                bufferPos = ServerHelper.writeString(bufferPos, "api_param1");
                bufferPos = ServerHelper.writeString(bufferPos, apiCallParam1);
            }
            if (apiCallParam2 != null && !apiCallParam2.equals("")) {
                bufferPos = ServerHelper.writeString(bufferPos, "api_param2");
                bufferPos = ServerHelper.writeString(bufferPos, apiCallParam2);
            }
            if (apiCallParam3 != null && !apiCallParam3.equals("")) {
                bufferPos = ServerHelper.writeString(bufferPos, "api_param3");
                bufferPos = ServerHelper.writeString(bufferPos, apiCallParam3);
            }
            if (apiCallParam4 != null && !apiCallParam4.equals("")) {
                bufferPos = ServerHelper.writeString(bufferPos, "api_param4");
                bufferPos = ServerHelper.writeString(bufferPos, apiCallParam4);
            }
            if (apiCallParam5 != null && !apiCallParam5.equals("")) {
                bufferPos = ServerHelper.writeString(bufferPos, "api_param5");
                bufferPos = ServerHelper.writeString(bufferPos, apiCallParam5);
            }
            // A positive apiCallLength means an earlier request is still held in apiCallBuffer, and
            // its key/value part (after the two length bytes) is appended. Both fields are static
            // and are set together further down, so the copy length never exceeds the array.
            if (apiCallLength > 0) {
                System.arraycopy(apiCallBuffer, 2, ServerHelper.buffer, bufferPos, apiCallLength - 2);
                bufferPos += apiCallLength - 2;
            }
        } else {
            // Any other service asks for get_business_info, whose reply builds the page.
            bufferPos = ServerHelper.writeString(bufferPos, "get_business_info");
            bufferPos = ServerHelper.writeString(bufferPos, "sequence");
            bufferPos = ServerHelper.writeString(bufferPos, requestSequence + "");
            bufferPos = ServerHelper.writeString(bufferPos, "idservice");
            bufferPos = ServerHelper.writeString(bufferPos, MainActivity.sessionId);
        }
        // Both branches continue with the same trailing fields, so api pages and normal pages send
        // the same identity values.
        bufferPos = ServerHelper.writeString(bufferPos, "app_id_business");
        bufferPos = ServerHelper.writeString(bufferPos, MainActivity.fallbackValue);
        bufferPos = ServerHelper.writeString(bufferPos, "idmember");
        // A pending business id replaces memberId and adds userBusinessId under user_idbusiness. Both
        // are reset to "0" so they go out with one request only.
        if (pendingBusinessId.equals("0"))
            bufferPos = ServerHelper.writeString(bufferPos, MainActivity.memberId);
        else {
            bufferPos = ServerHelper.writeString(bufferPos, pendingBusinessId);
            bufferPos = ServerHelper.writeString(bufferPos, "user_idbusiness");
            bufferPos = ServerHelper.writeString(bufferPos, userBusinessId);
            userBusinessId = "0";
            pendingBusinessId = "0";
        }
        // user_idmember2 is sent only when discountValue is not "0".
        if (!discountValue.equals("0"))
        {
            bufferPos = ServerHelper.writeString(bufferPos, "user_idmember2");
            bufferPos = ServerHelper.writeString(bufferPos, discountValue);
        }

        // userName is this page's business. Unset, it is the business MainActivity opened. An empty
        // userName ends the app rather than sending a request without an idtable value.
        // finishAndRemoveTask exists only from Lollipop on, so older versions use finishAffinity.
        if (userName.equals(""))
            userName = ServicePageActivity.businessId;
        if (userName.equals("")) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DrawerActivity.this, "\u0627\u0631\u062a\u0628\u0627\u0637 \u0634\u0645\u0627 \u0628\u0627 \u0633\u0631\u0648\u06cc\u0633 \u062f\u0647\u0646\u062f\u0647 \u0642\u0637\u0639 \u0634\u062f\u0647 \u0627\u0633\u062a\n\u0645\u062c\u062f\u062f\u0627 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f", Toast.LENGTH_LONG).show();
                    }
                });
                // Waits three seconds on the UI thread before the task is closed and the process
                // ends.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                finishAffinity();
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                finishAndRemoveTask();
            System.exit(0);
        }

        // userName cannot be empty here, since that case ended the process above.
        bufferPos = ServerHelper.writeString(bufferPos, "idtable");
        bufferPos = ServerHelper.writeString(bufferPos, userName);
        // The saved record goes as idlog and the page's item as iditem.
        if (!logId.equals("0")) {
            bufferPos = ServerHelper.writeString(bufferPos, "idlog");
            bufferPos = ServerHelper.writeString(bufferPos, logId);
        }
        if (credit.equals("0")) {
        } else {
            bufferPos = ServerHelper.writeString(bufferPos, "iditem");
            bufferPos = ServerHelper.writeString(bufferPos, credit);
        }
        // extra_data is sent when it is longer than one character. The value "favorite" is sent
        // once and then cleared.
        if (extraData.length() > 1) {
            bufferPos = ServerHelper.writeString(bufferPos, "extra_data");
            bufferPos = ServerHelper.writeString(bufferPos, extraData);
            if (extraData.equals("favorite"))
                extraData = "";
        }
        // idclone is sent whenever a clone id is set.
        if (!cloneId.equals("0"))
        {
            bufferPos = ServerHelper.writeString(bufferPos, "idclone");
            bufferPos = ServerHelper.writeString(bufferPos, cloneId);
        }
        bufferPos = ServerHelper.writeString(bufferPos, "app_id");
        bufferPos = ServerHelper.writeString(bufferPos, MainActivity.appKey);

        // pageRequest keeps the whole request, the two bytes before "service" included, for
        // refresh_list and send_info_refresh.
        pageRequest = new byte[bufferPos];
        System.arraycopy(ServerHelper.buffer, 0, pageRequest, 0, bufferPos);
        requestLength = bufferPos;

        MainActivity.scaleLayoutTree(this, null);

        // Serve the page from cached files when they are available
        try {
            String dir = getBaseContext().getExternalFilesDir(null).getAbsolutePath() + "/eshragh";
            FileInputStream fin;
            String nextFile = null;
            String fileName;
            // For services 3641 and 3714, logId holds two keys around '_': logId "12_34" reads
            // i12.bin and then i0000_34.bin. A logId without '_' throws here, and the catch below
            // then lets the page ask the server.
            if (MainActivity.sessionId.equals("3641") || MainActivity.sessionId.equals("3714")) {
                dataReady = false;
                int separator = logId.indexOf('_');
                fileName = "i" + logId.substring(0, separator) + ".bin";
                nextFile = "i0000_" + logId.substring(separator + 1) + ".bin";
            } else {
                // Service 3892 reads s3892.bin and then i3892_<logId>.bin. A business page reads
                // b<business>.bin and any other service s<service>.bin.
                if (MainActivity.sessionId.equals("3714") || MainActivity.sessionId.equals("3892")) {
                    dataReady = false;
                    fileName = "s" + MainActivity.sessionId + ".bin";
                    nextFile = "i" + MainActivity.sessionId + "_" + logId + ".bin";
                } else if (MainActivity.sessionId.equals("0"))
                    fileName = "b" + userName + ".bin";
                else
                    fileName = "s" + MainActivity.sessionId + ".bin";
            }
            // When dataReady is false and the file exists, its bytes are handed to onDataReceived
            // as a reply, and onCreate returns without sending a request or starting the refresh
            // timer. A missing file throws FileNotFoundException, caught below, and the request is
            // sent.
            if (!dataReady) {
                File f = new File(dir, fileName);
                fin = new FileInputStream(f);
                int len = fin.available();
                byte[] buffer = new byte[len];
                fin.read(buffer);
                fin.close();
                onDataReceived(new Packet(this, buffer, false), len);
                // After the cached page is built, the connection is opened when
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
                            // For 3641 and 3714 the two date bytes are read first and then
                            // overwritten, so the buffer starts with the stored request, which
                            // begins with "save_local". onDataReceived then fills the form from
                            // its pairs.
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
        // Keep a copy of the request for later calls
        apiCallLength = bufferPos;
        // The request is kept in apiCallBuffer so that an api page opened from this one appends
        // its key/value part to its own request. A get_business_info reply for a service without
        // the api_call prefix clears it again.
        apiCallBuffer = new byte[apiCallLength];
        System.arraycopy(ServerHelper.buffer, 0, apiCallBuffer, 0, apiCallLength);

        refreshTimer = new Timer();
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
        // The request goes out once the timer exists: its first answer cancels the timer, and an
        // answer that came before the timer was made would leave it running.
        ServerHelper.connect(this);
        ServerHelper.sendBytes(ServerHelper.buffer, bufferPos, null);
        try {
            // Each page that sends its request also posts a fixed two-field JSON object to the
            // api_url resource on a background thread. The answer is read and dropped, and
            // failures are only printed.
            JSONObject jobs = new JSONObject();
            jobs.put("name", "jordan");
            jobs.put("job", "programmer");
            String jobsStr = jobs.toString();
            new PostJsonTask().execute(jobsStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Activity whose content is built and updated from server replies. onDataReceived reads each
     * reply on the UI thread: it copies the reply into replyBuffer and walks it with bufferPos as the
     * read offset. Most command branches hand the rest of that walk to a Runnable posted with
     * runOnUiThread, which on the UI thread runs at once, so no later reply refills the buffer or
     * resets the offset before they read. The static fields are shared by every instance and keep
     * their values across activity restarts within the process.
     */
    // Dispatches a server reply by the command name at its start.
    @Override
    public final void onDataReceived(Packet packet, int length) {
        // A reply that reaches another thread is read on the UI thread, from its own packet, in
        // the order the replies came: only the UI thread may touch views, and only it writes the
        // buffer and the offset below.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The reply is passed on as it is, so the Runnable reads the same packet and length on
            // the UI thread.
            runOnUiThread(new Runnable() {
                public final void run() {
                    onDataReceived(packet, length);
                }
            });
            return;
        }
        // Only get_business_info sets cacheCleared, and only for the reply being handled.
        this.cacheCleared = false;
        byte[] bytes = this.replyBuffer;
        // replyBuffer is reused between replies and replaced only when it is shorter than length.
        // It can therefore be longer than the current reply and still hold bytes of an earlier one
        // past position length. Readers must be bounded by length, as the loops that compare
        // bufferPos with length are; replyBuffer.length says nothing about the current reply.
        if (bytes == null || bytes.length < length) {
            // The old buffer is dropped and a new one of exactly length bytes is made; a shorter
            // reply later reuses it.
            this.replyBuffer = null;
            this.replyBuffer = new byte[length];
        }
        System.arraycopy(packet.data, 0, this.replyBuffer, 0, length);
        this.bufferPos = 0;
        // Every reply starts with its command name, and bufferPos then points just past it.
        String readString = ServerHelper.readString(0, this.replyBuffer);
        this.bufferPos = BufferSteps.offsetAfter(readString, 1, this.bufferPos);
        // Only the final packet of a reply cancels the refresh timer.
        if (packet.last) {
            Timer timer = this.refreshTimer;
            if (timer != null) {
                timer.cancel();
            }
        }
        getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // heightPixels becomes the height a 720 by 1280 design has at this width: 1080 pixels wide
        // gives 1920.
        displayMetrics.heightPixels = (displayMetrics.widthPixels * 1280) / 720;
        // While the gate is closed the reply has been copied but nothing else happens.
        if (this.cellHeight == 0) {
            return;
        }
        this.currentValue = "";
        // cache_service and cache_data replies carry a file to store, handled by the final else.
        // All other names are commands.
        if (!readString.equals("cache_service") && !readString.equals("cache_data")) {
            // update_view has a signed count byte and then that many tag/value pairs applied to
            // views. "sub_title", "idlog", "idservice" and "idbusiness" are handled first; media,
            // multi_level and image tags next; any other tag sets the view that carries it.
            if (readString.equals("update_view")) {
                byte[] bytes2 = this.replyBuffer;
                int i1 = this.bufferPos;
                this.bufferPos = i1 + 1;
                byte b2 = bytes2[i1];
                // A count of 128 or more reads as negative, so no pair is applied.
                for (int i = 0; i < b2; i++) {
                    byte[] bytes3 = this.replyBuffer;
                    String viewTag = ServerHelper.readString(this.bufferPos, bytes3);
                    this.bufferPos = BufferSteps.offsetAfter(viewTag, 1, this.bufferPos);
                    byte[] bytes4 = this.replyBuffer;
                    String viewValue = ServerHelper.readString(this.bufferPos, bytes4);
                    this.bufferPos = BufferSteps.offsetAfter(viewValue, 1, this.bufferPos);
                    if (viewTag.equals("sub_title")) {
                        this.subtitleField.setText(viewValue);
                        this.subtitleField.setHorizontallyScrolling(true);
                        this.baseFontSize = MainActivity.baseFontSize;
                    } else if (viewTag.equals("idlog")) {
                        // The log id is kept in three places: the static logId, this instance, and
                        // logIds under the service id current at this moment. An idservice
                        // pair earlier in the same reply therefore changes the key used here.
                        logId = viewValue;
                        this.currentLogId = viewValue;
                        logIds.put(MainActivity.sessionId, viewValue);
                    } else if (viewTag.equals("idservice")) {
                        // A new service id also reloads the service's header and background
                        // images.
                        MainActivity.sessionId = viewValue;
                        new ImageLoadTask(this.headerImage, StringUtils.concat(new StringBuilder(), this.baseUrl, "/pics/services/"), StringUtils.concat(StringSteps.b("st"), MainActivity.sessionId, ".png"));
                        new ImageLoadTask(this.backgroundImage, StringUtils.concat(new StringBuilder(), this.baseUrl, "/pics/services/"), StringUtils.concat(StringSteps.b("sb"), MainActivity.sessionId, ".png"));
                    } else if (viewTag.equals("idbusiness")) {
                        // The business id is updated in both places the other pages read it from.
                        MainActivity.businessId = viewValue;
                        ServicePageActivity.businessId = viewValue;
                    } else {
                        // strArr and str keep these defaults unless a media or multi_level tag
                        // sets them, and an empty str sends the pair to the plain view lookup
                        // below.
                        String[] strArr = {"0", "1", "2"};
                        String str = "";
                        // "IMAGE:<x>:<key>" refers to the button tagged get_image(<key>). The
                        // value becomes the tag of button b_<key>, and <x> becomes the hint of the
                        // get_image button, which get_image then uses in the upload name.
                        if (viewTag.indexOf("IMAGE:") == 0) {
                            String[] split = viewTag.split(":");
                            String mediaKey = split[2];
                            StringBuilder mediaCommand = StringSteps.b("get_image(");
                            mediaCommand.append(split[2]);
                            mediaCommand.append(")");
                            viewTag = mediaCommand.toString();
                            str = mediaKey;
                            strArr = split;
                        } else if (viewTag.indexOf("VOICE:") == 0) {
                            String[] voiceParts = viewTag.split(":");
                            String mediaKey = voiceParts[2];
                            StringBuilder mediaCommand = StringSteps.b("get_voice(");
                            mediaCommand.append(voiceParts[2]);
                            mediaCommand.append(")");
                            viewTag = mediaCommand.toString();
                            strArr = voiceParts;
                            str = mediaKey;
                        } else if (viewTag.indexOf("VIDEO:") == 0) {
                            String[] videoParts = viewTag.split(":");
                            String mediaKey = videoParts[2];
                            StringBuilder mediaCommand = StringSteps.b("get_video(");
                            mediaCommand.append(videoParts[2]);
                            mediaCommand.append(")");
                            viewTag = mediaCommand.toString();
                            strArr = videoParts;
                            str = mediaKey;
                        } else if (viewTag.indexOf("VIDEO:") == 0) {
                            String[] videoParts = viewTag.split(":");
                            String mediaKey = videoParts[2];
                            StringBuilder mediaCommand = StringSteps.b("get_video(");
                            mediaCommand.append(videoParts[2]);
                            mediaCommand.append(")");
                            viewTag = mediaCommand.toString();
                            strArr = videoParts;
                            str = mediaKey;
                        } else if (viewTag.indexOf("multi_level:") == 0) {
                            // "multi_level:<name>" with a value "<id>:<text>" shows the text on
                            // the get_multi_level(<name>) button and keeps the id in its hint.
                            String replace = StringUtils.concat(StringSteps.b("get_multi_level("), viewTag.split(":")[1], ")");
                            String[] levelParts = viewValue.split(":");
                            View findViewWithTag = this.contentLayout.findViewWithTag(replace);
                            if (findViewWithTag != null) {
                                Button button = (Button) findViewWithTag;
                                button.setText(levelParts[1]);
                                button.setHint(levelParts[0]);
                            }
                            viewTag = replace;
                            strArr = levelParts;
                        } else if (viewTag.indexOf("I") == 0 && viewValue.contains("/")) {
                            ImageButton imageButton = (ImageButton) this.contentLayout.findViewWithTag(viewTag);
                            String[] urlParts = viewValue.split("/");
                            String lastSegment = urlParts.length > 0 ? urlParts[urlParts.length - 1] : "";
                            String name = viewValue.replace(lastSegment, "");
                            if (name.indexOf("http://") != 0) {
                                name = StringSteps.a("http://", name);
                            }
                            new ImageLoadTask(imageButton, name, lastSegment, 0);
                            continue;
                        }
                        // Media pairs set the b_ button's tag and the media button's hint. A
                        // missing button throws and is only printed.
                        if (!str.equals("")) {
                            try {
                                ((Button) this.contentLayout.findViewWithTag("b_" + str)).setTag(viewValue);
                                ((Button) this.contentLayout.findViewWithTag(viewTag)).setHint(strArr[1]);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        } else {
                            View taggedView;
                            // For a _chbx tag with no view, the value is taken as a view id, so a
                            // non-numeric value throws NumberFormatException.
                            if (viewTag.indexOf("_chbx") > 0) {
                                taggedView = this.contentLayout.findViewWithTag(viewTag);
                                if (taggedView == null) {
                                    taggedView = this.contentLayout.findViewById(Integer.parseInt(viewValue));
                                }
                            } else {
                                taggedView = this.contentLayout.findViewWithTag(viewTag);
                            }
                            if (taggedView != null) {
                                // The values View.GONE, View.VISIBLE, View.ENABLE and View.DISABLE
                                // change the view's state. A text field still gets the value as
                                // its text below.
                                if (viewValue.equals("View.GONE")) {
                                    taggedView.setVisibility(View.GONE);
                                } else if (viewValue.equals("View.VISIBLE")) {
                                    taggedView.setVisibility(View.VISIBLE);
                                } else if (viewValue.equals("View.ENABLE")) {
                                    taggedView.setEnabled(true);
                                } else if (viewValue.equals("View.DISABLE")) {
                                    taggedView.setEnabled(false);
                                }
                                if (taggedView instanceof EditText) {
                                    ((EditText) taggedView).setText(viewValue);
                                    // A _fieldn<x> field also checks a radio button in the group
                                    // _field<x>, which is the tag with every 'n' removed. Values 9
                                    // to 11 check _field<x>_chbx4, 12 to 14 chbx3, 15 to 17 chbx2
                                    // and 18 to 20 chbx1, and any other number leaves the group
                                    // cleared. For _fieldn2 with value 13, _field2_chbx3 is
                                    // checked.
                                    if (viewTag.indexOf("_fieldn") == 0) {
                                        String groupTag = viewTag.replace("n", "");
                                        RadioGroup radioGroup = (RadioGroup) this.contentLayout.findViewWithTag(groupTag);
                                        if (radioGroup != null) {
                                            radioGroup.clearCheck();
                                            if (!groupTag.equals("")) {
                                                int level;
                                                switch (Integer.valueOf(viewValue).intValue()) {
                                                    case 9:
                                                    case 10:
                                                    case 11:
                                                        level = 4;
                                                        break;
                                                    case 12:
                                                    case 13:
                                                    case 14:
                                                        level = 3;
                                                        break;
                                                    case 15:
                                                    case 16:
                                                    case 17:
                                                        level = 2;
                                                        break;
                                                    case 18:
                                                    case 19:
                                                    case 20:
                                                        level = 1;
                                                        break;
                                                    default:
                                                        level = 0;
                                                        break;
                                                }
                                                if (level > 0) {
                                                    RadioButton radioButton = (RadioButton) this.contentLayout.findViewWithTag(groupTag + "_chbx" + level);
                                                    if (radioButton != null) {
                                                        radioButton.setChecked(true);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (taggedView instanceof RadioButton) {
                                    ((RadioButton) taggedView).setChecked(!viewValue.equals("0"));
                                } else if (taggedView instanceof CheckBox) {
                                    ((CheckBox) taggedView).setChecked(!viewValue.equals("0"));
                                } else if (taggedView instanceof Button) {
                                    // A value starting with "link:" becomes the button's tag, so a
                                    // tap opens the link. A value "<hint>:<text>" is split at its
                                    // first colon, and any other value is the button text.
                                    int indexOf = viewValue.indexOf("link:");
                                    int colonIndex = viewValue.indexOf(":");
                                    if (indexOf == 0) {
                                        taggedView.setTag(viewValue);
                                    } else {
                                        Button button2 = (Button) taggedView;
                                        if (colonIndex > 0) {
                                            button2.setText(viewValue.substring(colonIndex + 1));
                                            button2.setHint(viewValue.substring(0, colonIndex));
                                        } else {
                                            button2.setText(viewValue);
                                        }
                                    }
                                } else if (taggedView instanceof Spinner) {
                                    Spinner spinner = (Spinner) taggedView;
                                    BufferSteps.selectPosition(viewValue, spinner);
                                } else {
                                    // Other views are date groups whose fields are tagged
                                    // <tag>year, <tag>mon and <tag>day. A y/m/d value with three
                                    // parts fills them, cutting a four-digit year to its last two
                                    // digits and padding a one-digit month or day with a zero.
                                    // Other values leave them unchanged.
                                    View yearView = this.contentLayout.findViewWithTag(viewTag + "year");
                                    if (yearView != null) {
                                        String[] dateParts = viewValue.split("/");
                                        if (dateParts.length == 3) {
                                            if (dateParts[0].length() == 4) {
                                                dateParts[0] = dateParts[0].substring(2);
                                            }
                                            if (dateParts[1].length() < 2) {
                                                dateParts[1] = StringSteps.b("0").append(dateParts[1]).toString();
                                            }
                                            if (dateParts[2].length() < 2) {
                                                dateParts[2] = StringSteps.b("0").append(dateParts[2]).toString();
                                            }
                                            ((EditText) yearView).setText(dateParts[0]);
                                            ((EditText) this.contentLayout.findViewWithTag(viewTag + "mon")).setText(dateParts[1]);
                                            ((EditText) this.contentLayout.findViewWithTag(viewTag + "day")).setText(dateParts[2]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            } else if (readString.equals("save_local")) {
                // save_local pairs run to the end of the reply, with no count byte. Each fills its
                // text field, radio button or check box. A cached i0000_ file is read through this
                // branch when a list service page opens.
                while (true) {
                    int i2 = this.bufferPos;
                    if (i2 >= length) {
                        return;
                    }
                    byte[] bytes5 = this.replyBuffer;
                    String viewTag = ServerHelper.readString(i2, bytes5);
                    this.bufferPos = BufferSteps.offsetAfter(viewTag, 1, this.bufferPos);
                    byte[] bytes6 = this.replyBuffer;
                    String viewValue = ServerHelper.readString(this.bufferPos, bytes6);
                    this.bufferPos = BufferSteps.offsetAfter(viewValue, 1, this.bufferPos);
                    View taggedView;
                    // The _chbx fallback to a view id works as in update_view.
                    if (viewTag.indexOf("_chbx") > 0) {
                        taggedView = this.contentLayout.findViewWithTag(viewTag);
                        if (taggedView == null) {
                            taggedView = this.contentLayout.findViewById(Integer.parseInt(viewValue));
                        }
                    } else {
                        taggedView = this.contentLayout.findViewWithTag(viewTag);
                    }
                    if (taggedView != null) {
                        if (taggedView instanceof EditText) {
                            EditText editText = (EditText) taggedView;
                            editText.setText(viewValue);
                            // The same _fieldn radio rule as in update_view applies.
                            if (viewTag.indexOf("_fieldn") == 0) {
                                String groupTag = viewTag.replace("n", "");
                                RadioGroup choiceGroup = (RadioGroup) this.contentLayout.findViewWithTag(groupTag);
                                if (choiceGroup != null) {
                                    choiceGroup.clearCheck();
                                    if (!groupTag.equals("")) {
                                        int level;
                                        switch (Integer.valueOf(viewValue).intValue()) {
                                            case 9:
                                            case 10:
                                            case 11:
                                                level = 4;
                                                break;
                                            case 12:
                                            case 13:
                                            case 14:
                                                level = 3;
                                                break;
                                            case 15:
                                            case 16:
                                            case 17:
                                                level = 2;
                                                break;
                                            case 18:
                                            case 19:
                                            case 20:
                                                level = 1;
                                                break;
                                            default:
                                                level = 0;
                                                break;
                                        }
                                        if (level > 0) {
                                            RadioButton choiceButton = (RadioButton) this.contentLayout.findViewWithTag(groupTag + "_chbx" + level);
                                            if (choiceButton != null) {
                                                choiceButton.setChecked(true);
                                                editText.setText(viewValue);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (taggedView instanceof RadioButton) {
                            ((RadioButton) taggedView).setChecked(!viewValue.equals("0"));
                        } else if (taggedView instanceof CheckBox) {
                            ((CheckBox) taggedView).setChecked(!viewValue.equals("0"));
                        }
                    }
                }
            } else if (readString.equals("update_list")) {
                // The first string is read here, and the Runnable continues from the offset after
                // it.
                byte[] bytes7 = this.replyBuffer;
                String leadingString = ServerHelper.readString(this.bufferPos, bytes7);
                this.bufferPos = BufferSteps.offsetAfter(leadingString, 1, this.bufferPos);
                // The Runnable continues at the offset left by the leading string, the row tag.
                runOnUiThread(new Runnable() {
                    public final void run() {
                        // A row tag and a type byte come first, then a signed count byte. Only
                        // type 9 adds rows. Each row is an id, three strings that are passed over,
                        // and a layout block, built into a framed row whose view id is the row id
                        // and whose tag is the row tag.
                        byte[] bytes = replyBuffer;
                        int i = DrawerActivity.this.bufferPos;
                        String string = ServerHelper.readString(i, bytes);
                        DrawerActivity.this.bufferPos = BufferSteps.offsetAfter(string, 1, i);
                        byte[] bytes2 = DrawerActivity.this.replyBuffer;
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        int i2 = drawerActivity.bufferPos;
                        drawerActivity.bufferPos = i2 + 1;
                        byte b = bytes2[i2];
                        DrawerActivity drawerActivity2 = DrawerActivity.this;
                        int i3 = drawerActivity2.bufferPos;
                        drawerActivity2.bufferPos = i3 + 1;
                        byte b2 = drawerActivity2.replyBuffer[i3];
                        if (b == 9) {
                            for (int i4 = 0; i4 < b2; i4++) {
                                DrawerActivity drawerActivity3 = DrawerActivity.this;
                                byte[] bytes3 = drawerActivity3.replyBuffer;
                                String string2 = ServerHelper.readString(drawerActivity3.bufferPos, bytes3);
                                DrawerActivity drawerActivity4 = DrawerActivity.this;
                                drawerActivity4.bufferPos = BufferSteps.offsetAfter(string2, 1, drawerActivity4.bufferPos);
                                DrawerActivity drawerActivity5 = DrawerActivity.this;
                                byte[] bytes4 = drawerActivity5.replyBuffer;
                                String string3 = ServerHelper.readString(drawerActivity5.bufferPos, bytes4);
                                DrawerActivity drawerActivity6 = DrawerActivity.this;
                                drawerActivity6.bufferPos = BufferSteps.offsetAfter(string3, 1, drawerActivity6.bufferPos);
                                DrawerActivity drawerActivity7 = DrawerActivity.this;
                                byte[] bytes5 = drawerActivity7.replyBuffer;
                                String string4 = ServerHelper.readString(drawerActivity7.bufferPos, bytes5);
                                DrawerActivity drawerActivity8 = DrawerActivity.this;
                                drawerActivity8.bufferPos = BufferSteps.offsetAfter(string4, 1, drawerActivity8.bufferPos);
                                DrawerActivity drawerActivity9 = DrawerActivity.this;
                                byte[] bytes6 = drawerActivity9.replyBuffer;
                                String string5 = ServerHelper.readString(drawerActivity9.bufferPos, bytes6);
                                DrawerActivity drawerActivity10 = DrawerActivity.this;
                                drawerActivity10.bufferPos = BufferSteps.offsetAfter(string5, 1, drawerActivity10.bufferPos);
                                LinearLayout linearLayout = new LinearLayout(DrawerActivity.this.getBaseContext());
                                DrawerActivity.this.cellLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                linearLayout.setLayoutParams(DrawerActivity.this.cellLayoutParams);
                                linearLayout.setBackgroundResource(R.drawable.frame);
                                // A row id that is not a number throws NumberFormatException and
                                // stops adding rows.
                                linearLayout.setId(Integer.parseInt(string2));
                                linearLayout.setTag(string);
                                DrawerActivity drawerActivity11 = DrawerActivity.this;
                                // The offset is then moved by the block length buildLayout
                                // returns, which puts it on the next row's id.
                                int buildLayout = drawerActivity11.buildLayout(linearLayout, displayMetrics, drawerActivity11.replyBuffer, drawerActivity11.bufferPos);
                                DrawerActivity drawerActivity12 = DrawerActivity.this;
                                drawerActivity12.bufferPos += buildLayout;
                                drawerActivity12.contentLayout.addView(linearLayout);
                                // The view scrolls to the newest row after each one is added.
                                DrawerActivity.this.scrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        }
                    }
                });
                return;
            } else if (readString.equals("msg")) {
                // msg shows the message, then reads an optional status string.
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        byte[] bytes = drawerActivity.replyBuffer;
                        int i = drawerActivity.bufferPos;
                        String string = ServerHelper.readString(i, bytes);
                        DrawerActivity drawerActivity2 = DrawerActivity.this;
                        drawerActivity2.bufferPos = BufferSteps.offsetAfter(string, 1, i);
                        // The same text is shown as two short toasts in a row.
                        for (int i2 = 0; i2 < 2; i2++) {
                            Toast.makeText(DrawerActivity.this, string, Toast.LENGTH_SHORT).show();
                        }
                        DrawerActivity drawerActivity3 = DrawerActivity.this;
                        int i3 = drawerActivity3.bufferPos;
                        String string2;
                        // The status is read only when bytes remain; a reply without it gives ""
                        // and opens nothing.
                        if (i3 < length) {
                            string2 = ServerHelper.readString(i3, drawerActivity3.replyBuffer);
                            DrawerActivity drawerActivity4 = DrawerActivity.this;
                            drawerActivity4.bufferPos = BufferSteps.offsetAfter(string, 1, drawerActivity4.bufferPos);
                        } else {
                            string2 = "";
                        }
                        // Status "0" with a non-empty errorServiceId opens ServicePageActivity for the
                        // errorServiceId service. The current service id is saved in currentMenu first,
                        // so msg_back, msg_stay and msg_refresh can restore it. 65536 is
                        // FLAG_ACTIVITY_NO_ANIMATION.
                        if (string2.equals("0") && !DrawerActivity.this.errorServiceId.equals("")) {
                            DrawerActivity drawerActivity5 = DrawerActivity.this;
                            drawerActivity5.currentMenu = MainActivity.sessionId;
                            MainActivity.sessionId = drawerActivity5.errorServiceId;
                            Intent intent = new Intent(DrawerActivity.this, ServicePageActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            DrawerActivity.this.startActivityForResult(intent, 7);
                        }
                    }
                });
                return;
            } else if (readString.equals("msg_status")) {
                // msg_status sends the status first and the message second, the reverse of msg.
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        byte[] bytes = drawerActivity.replyBuffer;
                        int i = drawerActivity.bufferPos;
                        String string = ServerHelper.readString(i, bytes);
                        DrawerActivity drawerActivity2 = DrawerActivity.this;
                        drawerActivity2.bufferPos = BufferSteps.offsetAfter(string, 1, i);
                        byte[] bytes2 = DrawerActivity.this.replyBuffer;
                        DrawerActivity drawerActivity3 = DrawerActivity.this;
                        int i2 = drawerActivity3.bufferPos;
                        String string2 = ServerHelper.readString(i2, bytes2);
                        DrawerActivity drawerActivity4 = DrawerActivity.this;
                        drawerActivity4.bufferPos = BufferSteps.offsetAfter(string2, 1, i2);
                        Toast.makeText(DrawerActivity.this, string2, Toast.LENGTH_LONG).show();
                        if (string.equals("0") && !DrawerActivity.this.errorServiceId.equals("")) {
                            DrawerActivity drawerActivity5 = DrawerActivity.this;
                            drawerActivity5.currentMenu = MainActivity.sessionId;
                            MainActivity.sessionId = drawerActivity5.errorServiceId;
                            Intent intent = new Intent(DrawerActivity.this, ServicePageActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            DrawerActivity.this.startActivityForResult(intent, 7);
                        }
                    }
                });
                return;
            } else if (readString.equals("msg_back")) {
                // msg_back resets the log id, restores the service id saved in currentMenu, and
                // zeroes cellHeight so the replies that follow are dropped. The connection is
                // closed here, before the Runnable shows the message and finishes the activity;
                // the message is still read from replyBuffer afterwards.
                logId = "0";
                MainActivity.sessionId = this.currentMenu;
                this.cellHeight = 0;
                ServerHelper.disconnect(this);
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        byte[] bytes = drawerActivity.replyBuffer;
                        int i = drawerActivity.bufferPos;
                        String string = ServerHelper.readString(i, bytes);
                        DrawerActivity drawerActivity2 = DrawerActivity.this;
                        drawerActivity2.bufferPos = BufferSteps.offsetAfter(string, 1, i);
                        for (int i2 = 0; i2 < 2; i2++) {
                            Toast.makeText(DrawerActivity.this, string, Toast.LENGTH_LONG).show();
                        }
                        DrawerActivity.this.finish();
                    }
                });
                return;
            } else if (readString.equals("msg_stay")) {
                // Same reset as msg_back, but the connection stays open and the message appears in
                // a popup over the page.
                logId = "0";
                MainActivity.sessionId = this.currentMenu;
                this.cellHeight = 0;
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        byte[] bytes = drawerActivity.replyBuffer;
                        int i = drawerActivity.bufferPos;
                        String string = ServerHelper.readString(i, bytes);
                        DrawerActivity drawerActivity2 = DrawerActivity.this;
                        drawerActivity2.bufferPos = BufferSteps.offsetAfter(string, 1, i);
                        DrawerActivity drawerActivity3 = DrawerActivity.this;
                        ServerHelper.showPopup(drawerActivity3, drawerActivity3.contentLayout, string, false);
                    }
                });
                return;
            } else if (readString.equals("msg_refresh")) {
                // msg_refresh does exactly what msg_stay does.
                logId = "0";
                MainActivity.sessionId = this.currentMenu;
                this.cellHeight = 0;
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        byte[] bytes = drawerActivity.replyBuffer;
                        int i = drawerActivity.bufferPos;
                        String string = ServerHelper.readString(i, bytes);
                        DrawerActivity drawerActivity2 = DrawerActivity.this;
                        drawerActivity2.bufferPos = BufferSteps.offsetAfter(string, 1, i);
                        DrawerActivity drawerActivity3 = DrawerActivity.this;
                        ServerHelper.showPopup(drawerActivity3, drawerActivity3.contentLayout, string, false);
                    }
                });
                return;
            } else if (readString.equals("change_idmember")) {
                // A new member id other than "0" replaces MainActivity.memberId. The message that
                // follows is shown in a popup, with true as its last argument where msg_stay
                // passes false.
                byte[] bytes8 = this.replyBuffer;
                int i3 = this.bufferPos;
                String newMemberId = ServerHelper.readString(i3, bytes8);
                this.bufferPos = BufferSteps.offsetAfter(newMemberId, 1, i3);
                if (!newMemberId.equals("0")) {
                    MainActivity.memberId = newMemberId;
                }
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        byte[] bytes = drawerActivity.replyBuffer;
                        int i = drawerActivity.bufferPos;
                        String string = ServerHelper.readString(i, bytes);
                        DrawerActivity drawerActivity2 = DrawerActivity.this;
                        drawerActivity2.bufferPos = BufferSteps.offsetAfter(string, 1, i);
                        DrawerActivity drawerActivity3 = DrawerActivity.this;
                        ServerHelper.showPopup(drawerActivity3, drawerActivity3.contentLayout, string, true);
                    }
                });
                return;
            } else if (readString.equals("execute")) {
                // An optional action string, then pairs of a key and a label, each becoming a
                // button in bottomLayout. Button ids start at 1000 in arrival order.
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        int i = drawerActivity.bufferPos;
                        // When the reply ends right after its name, the action stays "" and the
                        // toast below is shown.
                        if (i < length) {
                            drawerActivity.currentValue = ServerHelper.readString(i, drawerActivity.replyBuffer);
                            DrawerActivity drawerActivity2 = DrawerActivity.this;
                            drawerActivity2.bufferPos = BufferSteps.offsetAfter(drawerActivity2.currentValue, 1, drawerActivity2.bufferPos);
                        }
                        DrawerActivity drawerActivity3 = DrawerActivity.this;
                        // Old result buttons are removed only when at least one pair follows.
                        if (drawerActivity3.bufferPos < length) {
                            ViewGroup viewGroup = drawerActivity3.bottomLayout;
                            viewGroup.removeViews(0, viewGroup.getChildCount());
                            int i2 = 0;
                            while (true) {
                                DrawerActivity drawerActivity4 = DrawerActivity.this;
                                if (drawerActivity4.bufferPos >= length) {
                                    break;
                                }
                                byte[] bytes = drawerActivity4.replyBuffer;
                                int i3 = drawerActivity4.bufferPos;
                                String string = ServerHelper.readString(i3, bytes);
                                DrawerActivity drawerActivity5 = DrawerActivity.this;
                                drawerActivity5.bufferPos = BufferSteps.offsetAfter(string, 1, drawerActivity5.bufferPos);
                                DrawerActivity drawerActivity6 = DrawerActivity.this;
                                byte[] bytes2 = drawerActivity6.replyBuffer;
                                String string2 = ServerHelper.readString(drawerActivity6.bufferPos, bytes2);
                                DrawerActivity drawerActivity7 = DrawerActivity.this;
                                drawerActivity7.bufferPos = BufferSteps.offsetAfter(string2, 1, drawerActivity7.bufferPos);
                                Button button = new Button(DrawerActivity.this);
                                button.setText(string2);
                                button.setBackgroundResource(R.drawable.list_item);
                                DrawerActivity.this.cellLayoutParams = new LinearLayout.LayoutParams(720, 125);
                                DrawerActivity.this.cellLayoutParams.setMargins(0, 0, 0, 0);
                                button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                button.setTextSize(16.0f);
                                button.setTag("I" + string);
                                button.setPadding(40, 0, 40, 0);
                                button.setLayoutParams(DrawerActivity.this.cellLayoutParams);
                                // The action decides every button's tag. One with ':' or '(' after
                                // its first character goes on each button as a clickable command.
                                // A number up to 0 leaves "I<key>" tags without a listener. A
                                // positive number N gives clickable "S<N>" buttons, which open
                                // service N.
                                if (DrawerActivity.this.currentValue.indexOf(58) > 0 || DrawerActivity.this.currentValue.indexOf(40) > 0) {
                                    button.setTag(DrawerActivity.this.currentValue);
                                    button.setOnClickListener(DrawerActivity.this);
                                } else if (Integer.valueOf(DrawerActivity.this.currentValue).intValue() <= 0) {
                                    button.setTag("I" + string);
                                } else {
                                    button.setTag(StringSteps.b("S").append(DrawerActivity.this.currentValue).toString());
                                    button.setOnClickListener(DrawerActivity.this);
                                }
                                button.setId(i2 + 1000);
                                ServerHelper.scaleLayoutParams(displayMetrics, DrawerActivity.this.cellLayoutParams);
                                DrawerActivity.this.bottomLayout.addView(button);
                                i2++;
                            }
                            // scroll_view3 takes the place of scroll_view1.
                            drawerActivity3.findViewById(R.id.scroll_view1).setVisibility(View.GONE);
                            DrawerActivity.this.findViewById(R.id.scroll_view3).setVisibility(View.VISIBLE);
                            return;
                        }
                        // Nothing after the action means no results, and the page stays as it was.
                        Toast.makeText(drawerActivity3, "\u0627\u0637\u0644\u0627\u0639\u0627\u062a\u06cc \u0645\u0648\u062c\u0648\u062f \u0646\u06cc\u0633\u062a", Toast.LENGTH_LONG).show();
                    }
                });
                return;
            } else if (readString.equals("refresh_data")) {
                // refresh_data has a signed count byte and then that many name/value pairs.
                // "idlog" sets ServicePageActivity.logId, and other names fill the tagged text
                // field, check box ("1" checks it) or spinner. A count of 0 shows a toast.
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        byte b = drawerActivity.replyBuffer[drawerActivity.bufferPos];
                        DrawerActivity.this.bufferPos++;
                        if (b == 0) {
                            Toast.makeText(DrawerActivity.this, "\u0627\u0637\u0644\u0627\u0639\u0627\u062a\u06cc \u0645\u0648\u062c\u0648\u062f \u0646\u06cc\u0633\u062a", Toast.LENGTH_LONG).show();
                        }
                        for (int i = 0; i < b; i++) {
                            DrawerActivity drawerActivity2 = DrawerActivity.this;
                            byte[] bytes = drawerActivity2.replyBuffer;
                            int i2 = drawerActivity2.bufferPos;
                            String string = ServerHelper.readString(i2, bytes);
                            DrawerActivity drawerActivity3 = DrawerActivity.this;
                            drawerActivity3.bufferPos = BufferSteps.offsetAfter(string, 1, drawerActivity3.bufferPos);
                            DrawerActivity drawerActivity4 = DrawerActivity.this;
                            byte[] bytes2 = drawerActivity4.replyBuffer;
                            int i3 = drawerActivity4.bufferPos;
                            String string2 = ServerHelper.readString(i3, bytes2);
                            DrawerActivity drawerActivity5 = DrawerActivity.this;
                            drawerActivity5.bufferPos = BufferSteps.offsetAfter(string2, 1, drawerActivity5.bufferPos);
                            if (string.equals("idlog")) {
                                ServicePageActivity.logId = string2;
                            } else {
                                View fieldView = DrawerActivity.this.contentLayout.findViewWithTag(string);
                                if (fieldView instanceof EditText) {
                                    ((EditText) fieldView).setText(string2);
                                } else if (fieldView instanceof CheckBox) {
                                    ((CheckBox) fieldView).setChecked(string2.equals("1"));
                                } else if (fieldView instanceof Spinner) {
                                    BufferSteps.selectPosition(string2, (Spinner) fieldView);
                                }
                            }
                        }
                    }
                });
                return;
            } else if (readString.equals("run_service")) {
                // run_service replies carry one message, shown as a toast.
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        byte[] bytes = drawerActivity.replyBuffer;
                        int i = drawerActivity.bufferPos;
                        String string = ServerHelper.readString(i, bytes);
                        DrawerActivity drawerActivity2 = DrawerActivity.this;
                        drawerActivity2.bufferPos = BufferSteps.offsetAfter(string, 1, i);
                        Toast.makeText(DrawerActivity.this, string, Toast.LENGTH_LONG).show();
                    }
                });
                return;
            } else if (readString.equals("save_data")) {
                // The first pair is read at once. An "idlog" pair stores the new log id in logId,
                // currentLogId and in logIds under the current service.
                byte[] bytes9 = this.replyBuffer;
                int i4 = this.bufferPos;
                final String dataName = ServerHelper.readString(i4, bytes9);
                this.bufferPos = BufferSteps.offsetAfter(dataName, 1, i4);
                byte[] bytes10 = this.replyBuffer;
                final String dataValue = ServerHelper.readString(this.bufferPos, bytes10);
                this.bufferPos = BufferSteps.offsetAfter(dataValue, 1, this.bufferPos);
                if (dataName.equals("idlog")) {
                    logId = dataValue;
                    this.currentLogId = dataValue;
                    logIds.put(MainActivity.sessionId, dataValue);
                }
                // When a second pair follows and is named "msg", its text is shown as a toast.
                if (this.bufferPos < length) {
                    runOnUiThread(new Runnable() {
                        public final void run() {
                            DrawerActivity drawerActivity = DrawerActivity.this;
                            byte[] bytes = drawerActivity.replyBuffer;
                            int i = drawerActivity.bufferPos;
                            String string = ServerHelper.readString(i, bytes);
                            DrawerActivity drawerActivity2 = DrawerActivity.this;
                            drawerActivity2.bufferPos = BufferSteps.offsetAfter(string, 1, i);
                            DrawerActivity drawerActivity3 = DrawerActivity.this;
                            byte[] bytes2 = drawerActivity3.replyBuffer;
                            int i2 = drawerActivity3.bufferPos;
                            String string2 = ServerHelper.readString(i2, bytes2);
                            DrawerActivity drawerActivity4 = DrawerActivity.this;
                            drawerActivity4.bufferPos = BufferSteps.offsetAfter(string2, 1, i2);
                            if (string.equals("msg")) {
                                Toast.makeText(DrawerActivity.this, string2, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    return;
                }
                return;
            } else if (readString.equals("send_data")) {
                // A kind string and a value follow. "msg" or "msg_back" shows the value, closes
                // the page and, when errorServiceId is set, opens that service. "link" opens the
                // value as a URL and closes the page. Any other kind leaves the page as it is.
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        byte[] bytes = drawerActivity.replyBuffer;
                        int i = drawerActivity.bufferPos;
                        String string = ServerHelper.readString(i, bytes);
                        DrawerActivity drawerActivity2 = DrawerActivity.this;
                        drawerActivity2.bufferPos = BufferSteps.offsetAfter(string, 1, i);
                        byte[] bytes2 = DrawerActivity.this.replyBuffer;
                        DrawerActivity drawerActivity3 = DrawerActivity.this;
                        int i2 = drawerActivity3.bufferPos;
                        String string2 = ServerHelper.readString(i2, bytes2);
                        DrawerActivity drawerActivity4 = DrawerActivity.this;
                        drawerActivity4.bufferPos = BufferSteps.offsetAfter(string, 1, i2);
                        if (string.equals("msg") || string.equals("msg_back")) {
                            Toast.makeText(DrawerActivity.this, string2, Toast.LENGTH_LONG).show();
                            ServerHelper.disconnect(DrawerActivity.this);
                            DrawerActivity.this.finish();
                            if (!DrawerActivity.this.errorServiceId.equals("")) {
                                DrawerActivity drawerActivity5 = DrawerActivity.this;
                                drawerActivity5.currentMenu = MainActivity.sessionId;
                                MainActivity.sessionId = drawerActivity5.errorServiceId;
                                Intent intent = new Intent(DrawerActivity.this, ServicePageActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                DrawerActivity.this.startActivityForResult(intent, 7);
                                return;
                            }
                            return;
                        } else if (string.equals("link")) {
                            // The link opens with a plain VIEW intent, without the browser choice
                            // onClick makes for link: tags.
                            DrawerActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(string2)));
                            ServerHelper.disconnect(DrawerActivity.this);
                            DrawerActivity.this.finish();
                        }
                    }
                });
                return;
            } else if (readString.equals("get_data")) {
                // get_data has an unsigned count from 0 to 255 and then that many tag/value pairs
                // filling text fields and spinners. Unlike refresh_data, it gives check boxes and
                // "idlog" no special handling.
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        int i = drawerActivity.replyBuffer[drawerActivity.bufferPos] & 0xff;
                        DrawerActivity.this.bufferPos++;
                        for (int i2 = 0; i2 < i; i2++) {
                            DrawerActivity drawerActivity2 = DrawerActivity.this;
                            byte[] bytes = drawerActivity2.replyBuffer;
                            int i3 = drawerActivity2.bufferPos;
                            String string = ServerHelper.readString(i3, bytes);
                            DrawerActivity drawerActivity3 = DrawerActivity.this;
                            drawerActivity3.bufferPos = BufferSteps.offsetAfter(string, 1, drawerActivity3.bufferPos);
                            DrawerActivity drawerActivity4 = DrawerActivity.this;
                            byte[] bytes2 = drawerActivity4.replyBuffer;
                            int i4 = drawerActivity4.bufferPos;
                            String string2 = ServerHelper.readString(i4, bytes2);
                            DrawerActivity drawerActivity5 = DrawerActivity.this;
                            drawerActivity5.bufferPos = BufferSteps.offsetAfter(string2, 1, drawerActivity5.bufferPos);
                            View fieldView = DrawerActivity.this.contentLayout.findViewWithTag(string);
                            if (fieldView instanceof EditText) {
                                ((EditText) fieldView).setText(string2);
                            } else if (fieldView instanceof Spinner) {
                                BufferSteps.selectPosition(string2, (Spinner) fieldView);
                            }
                        }
                    }
                });
                return;
            } else if (readString.equals("get_list")) {
                // get_list has a signed count and then id/title pairs, added as single-line
                // buttons tagged list_<id>, each with view id id + 1000.
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        byte b = drawerActivity.replyBuffer[drawerActivity.bufferPos];
                        DrawerActivity.this.bufferPos++;
                        if (b == 0) {
                            Toast.makeText(DrawerActivity.this, "\u0627\u0637\u0644\u0627\u0639\u0627\u062a\u06cc \u0645\u0648\u062c\u0648\u062f \u0646\u06cc\u0633\u062a", Toast.LENGTH_LONG).show();
                        }
                        for (int i = 0; i < b; i++) {
                            DrawerActivity drawerActivity2 = DrawerActivity.this;
                            byte[] bytes = drawerActivity2.replyBuffer;
                            int i2 = drawerActivity2.bufferPos;
                            String string = ServerHelper.readString(i2, bytes);
                            DrawerActivity drawerActivity3 = DrawerActivity.this;
                            drawerActivity3.bufferPos = BufferSteps.offsetAfter(string, 1, drawerActivity3.bufferPos);
                            DrawerActivity drawerActivity4 = DrawerActivity.this;
                            byte[] bytes2 = drawerActivity4.replyBuffer;
                            int i3 = drawerActivity4.bufferPos;
                            String string2 = ServerHelper.readString(i3, bytes2);
                            DrawerActivity drawerActivity5 = DrawerActivity.this;
                            drawerActivity5.bufferPos = BufferSteps.offsetAfter(string2, 1, drawerActivity5.bufferPos);
                            Button button = new Button(DrawerActivity.this);
                            button.setBackgroundResource(R.drawable.list_item);
                            // Buttons are 460 by 55 design units. The padding is scaled from a
                            // 480-pixel base, 40 left and 15 right, which on a 1080-pixel screen
                            // gives 90 and 33 pixels.
                            DrawerActivity.this.cellLayoutParams = new LinearLayout.LayoutParams(460, 55);
                            DrawerActivity.this.cellLayoutParams.setMargins(10, 5, 10, 0);
                            button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            button.setTextSize(16.0f);
                            button.setOnClickListener(DrawerActivity.this);
                            button.setTag("list_" + string);
                            DrawerActivity drawerActivity6 = DrawerActivity.this;
                            DisplayMetrics metrics = displayMetrics;
                            LinearLayout.LayoutParams layoutParams = drawerActivity6.cellLayoutParams;
                            ServerHelper.scaleLayoutParams(metrics, layoutParams);
                            drawerActivity6.cellLayoutParams = layoutParams;
                            int i4 = displayMetrics.widthPixels;
                            button.setPadding((i4 * 40) / 480, 0, (i4 * 15) / 480, 0);
                            button.setLayoutParams(DrawerActivity.this.cellLayoutParams);
                            button.setId(Integer.valueOf(string).intValue() + 1000);
                            button.setSingleLine();
                            button.setText(string2);
                            DrawerActivity.this.contentLayout.addView(button);
                        }
                    }
                });
                return;
            } else if (readString.equals("get_hybrid_list")) {
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        // get_hybrid_list has an unsigned count of items, each an id, a service
                        // and "title;subtitle". Items come in pages of 125: a page with fewer than
                        // 125 rows shown is cleared first, so the first page replaces the content
                        // and later pages are appended to it.
                        int b = drawerActivity.replyBuffer[drawerActivity.bufferPos] & 0xff;
                        DrawerActivity.this.bufferPos++;
                        Context context = DrawerActivity.this.getApplicationContext();
                        if (DrawerActivity.this.contentLayout.getChildCount() < 125) {
                            ViewGroup viewGroup = DrawerActivity.this.contentLayout;
                            viewGroup.removeViews(0, viewGroup.getChildCount());
                        }
                        String str = "";
                        for (int i = 0; i < b; i++) {
                            DrawerActivity drawerActivity2 = DrawerActivity.this;
                            int i2 = drawerActivity2.loadState;
                            // A tap made while loading sets loadState to 2, which stops adding
                            // rows here.
                            if (i2 == 2) {
                                break;
                            }
                            byte[] bytes = drawerActivity2.replyBuffer;
                            int i3 = drawerActivity2.bufferPos;
                            String string = ServerHelper.readString(i3, bytes);
                            str = string;
                            DrawerActivity drawerActivity3 = DrawerActivity.this;
                            drawerActivity3.bufferPos = BufferSteps.offsetAfter(string, 1, drawerActivity3.bufferPos);
                            DrawerActivity drawerActivity4 = DrawerActivity.this;
                            byte[] bytes2 = drawerActivity4.replyBuffer;
                            int i4 = drawerActivity4.bufferPos;
                            String string2 = ServerHelper.readString(i4, bytes2);
                            DrawerActivity drawerActivity5 = DrawerActivity.this;
                            drawerActivity5.bufferPos = BufferSteps.offsetAfter(string2, 1, drawerActivity5.bufferPos);
                            DrawerActivity drawerActivity6 = DrawerActivity.this;
                            byte[] bytes3 = drawerActivity6.replyBuffer;
                            int i5 = drawerActivity6.bufferPos;
                            String string3 = ServerHelper.readString(i5, bytes3);
                            DrawerActivity drawerActivity7 = DrawerActivity.this;
                            drawerActivity7.bufferPos = BufferSteps.offsetAfter(string3, 1, drawerActivity7.bufferPos);
                            Log.d("idList: ", string);
                            int intValue;
                            try {
                                // An id that is not a number shows a toast and stops the loop, so
                                // the rows before it stay.
                                intValue = Integer.valueOf(string).intValue();
                            } catch (NumberFormatException unused) {
                                Toast.makeText(DrawerActivity.this, "\u062e\u0637\u0627 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a", Toast.LENGTH_LONG).show();
                                break;
                            }
                            // The subtitle button and the image use id + 1000, and the title
                            // button uses its position + 1000.
                            int i6 = intValue + 1000;
                            LinearLayout linearLayout = new LinearLayout(context);
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.setGravity(Gravity.LEFT);
                            linearLayout.setBackgroundColor(Color.WHITE);
                            DrawerActivity drawerActivity8 = DrawerActivity.this;
                            drawerActivity8.cellLayoutParams = new LinearLayout.LayoutParams(700, 0);
                            DrawerActivity.this.cellLayoutParams.setMargins(10, 10, 10, 0);
                            DrawerActivity drawerActivity9 = DrawerActivity.this;
                            DisplayMetrics metrics = displayMetrics;
                            LinearLayout.LayoutParams layoutParams = drawerActivity9.cellLayoutParams;
                            ServerHelper.scaleLayoutParams(metrics, layoutParams);
                            drawerActivity9.cellLayoutParams = layoutParams;
                            linearLayout.setLayoutParams(DrawerActivity.this.cellLayoutParams);
                            LinearLayout textColumn = new LinearLayout(context);
                            textColumn.setOrientation(LinearLayout.VERTICAL);
                            Button button = new Button(DrawerActivity.this);
                            button.setBackgroundResource(R.drawable.bds00liactive);
                            // "Shop;Open now" gives the title "Shop" and the subtitle "Open now";
                            // text without ';' has an empty subtitle.
                            int indexOf = string3.indexOf(';');
                            String subtitleText;
                            if (indexOf > 0) {
                                String substring = string3.substring(0, indexOf);
                                subtitleText = string3.substring(indexOf + 1);
                                string3 = substring;
                            } else {
                                subtitleText = "";
                            }
                            button.setText(string3);
                            button.setBackgroundColor(Color.WHITE);
                            DrawerActivity drawerActivity11 = DrawerActivity.this;
                            drawerActivity11.cellLayoutParams = new LinearLayout.LayoutParams(700, 0);
                            DrawerActivity.this.cellLayoutParams.setMargins(0, 0, 0, 0);
                            button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            button.setTextSize(18.0f);
                            // Service "0" leaves the title and image without a tap target, while
                            // the subtitle always gets S<service>.
                            if (!string2.equals("0")) {
                                button.setTag("S" + string2);
                                button.setOnClickListener(DrawerActivity.this);
                            }
                            DrawerActivity drawerActivity12 = DrawerActivity.this;
                            DisplayMetrics metrics2 = displayMetrics;
                            LinearLayout.LayoutParams layoutParams2 = drawerActivity12.cellLayoutParams;
                            ServerHelper.scaleLayoutParams(metrics2, layoutParams2);
                            drawerActivity12.cellLayoutParams = layoutParams2;
                            button.setPadding(0, 0, 10, 0);
                            button.setLayoutParams(DrawerActivity.this.cellLayoutParams);
                            button.setId(i + 1000);
                            textColumn.addView(button);
                            Button button2 = new Button(DrawerActivity.this);
                            button2.setText(subtitleText);
                            button2.setBackgroundColor(Color.WHITE);
                            DrawerActivity drawerActivity14 = DrawerActivity.this;
                            drawerActivity14.cellLayoutParams = new LinearLayout.LayoutParams(700, 0);
                            DrawerActivity.this.cellLayoutParams.setMargins(0, 0, 0, 0);
                            button2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            button2.setTextSize(12.0f);
                            button2.setTag("S" + string2);
                            button2.setOnClickListener(DrawerActivity.this);
                            DrawerActivity drawerActivity15 = DrawerActivity.this;
                            DisplayMetrics metrics3 = displayMetrics;
                            LinearLayout.LayoutParams layoutParams3 = drawerActivity15.cellLayoutParams;
                            ServerHelper.scaleLayoutParams(metrics3, layoutParams3);
                            drawerActivity15.cellLayoutParams = layoutParams3;
                            button2.setPadding(0, 0, 10, 0);
                            button2.setLayoutParams(DrawerActivity.this.cellLayoutParams);
                            button2.setId(i6);
                            textColumn.addView(button2);
                            linearLayout.addView(textColumn);
                            ImageButton imageButton = new ImageButton(DrawerActivity.this);
                            DrawerActivity drawerActivity17 = DrawerActivity.this;
                            // Each row's image is /pics/merchants/<id>/item_<id>.jpg under the
                            // host, cached under the item_<id>.jpg name.
                            String name = drawerActivity17.baseUrl + "/pics/merchants/" + string + "/";
                            String itemImageName = BufferSteps.concatenate("item_", string, ".jpg");
                            drawerActivity17.new ImageLoadTask(imageButton, name, itemImageName);
                            imageButton.setScaleType(ImageView.ScaleType.CENTER);
                            DrawerActivity drawerActivity18 = DrawerActivity.this;
                            drawerActivity18.cellLayoutParams = new LinearLayout.LayoutParams(0, 0);
                            DrawerActivity.this.cellLayoutParams.setMargins(0, 0, 0, 0);
                            if (!string2.equals("0")) {
                                imageButton.setTag("S" + string2);
                                imageButton.setOnClickListener(DrawerActivity.this);
                            }
                            DrawerActivity drawerActivity19 = DrawerActivity.this;
                            DisplayMetrics metrics4 = displayMetrics;
                            LinearLayout.LayoutParams layoutParams4 = drawerActivity19.cellLayoutParams;
                            ServerHelper.scaleLayoutParams(metrics4, layoutParams4);
                            drawerActivity19.cellLayoutParams = layoutParams4;
                            imageButton.setLayoutParams(DrawerActivity.this.cellLayoutParams);
                            imageButton.setId(i6);
                            linearLayout.addView(imageButton);
                            DrawerActivity.this.contentLayout.addView(linearLayout);
                        }
                        // Exactly 125 items ask for the next page, starting after the last id
                        // read. Any count from 125 up ends here without resetting loadState or
                        // replaying a tap.
                        if (b >= 125 && DrawerActivity.this.loadState != 2) {
                            // A full page of 125 items: ask the server for the next page.
                            if (b == 125) {
                                int k = 2;
                                k = ServerHelper.writeString(k, "service");
                                k = ServerHelper.writeString(k, "get_hybrid_list");
                                k = ServerHelper.writeString(k, "idbusiness");
                                k = ServerHelper.writeString(k, MainActivity.businessId);
                                k = ServerHelper.writeString(k, "lastid");
                                k = ServerHelper.writeString(k, str);
                                ServerHelper.sendBytes(ServerHelper.buffer, k, DrawerActivity.this);
                                return;
                            }
                            return;
                        }
                        // A short page ends the loading, resets loadState and replays a tap stored
                        // meanwhile.
                        DrawerActivity drawerActivity20 = DrawerActivity.this;
                        drawerActivity20.loadState = 0;
                        View view = drawerActivity20.pendingView;
                        if (view != null) {
                            drawerActivity20.onClick(view);
                        }
                    }
                });
                return;
            } else if (readString.equals("custom_list")) {
                byte[] bytes11 = this.replyBuffer;
                int i5 = this.bufferPos;
                this.bufferPos = i5 + 1;
                // custom_list reads its count here and captures it, so the Runnable does not read
                // it again. The count is signed, so 128 or more gives no rows.
                final byte rowCount = bytes11[i5];
                runOnUiThread(new Runnable() {
                    public final void run() {
                        // Each row is an id, a title and an action. The action decides the tag as
                        // in the execute branch, with "I<id>" for a number up to 0: action "12"
                        // gives tag "S12", which opens service 12.
                        for (int i = 1; i <= ((int) rowCount); i++) {
                            DrawerActivity drawerActivity = DrawerActivity.this;
                            byte[] bytes = drawerActivity.replyBuffer;
                            int i2 = drawerActivity.bufferPos;
                            String string = ServerHelper.readString(i2, bytes);
                            DrawerActivity drawerActivity2 = DrawerActivity.this;
                            drawerActivity2.bufferPos = BufferSteps.offsetAfter(string, 1, drawerActivity2.bufferPos);
                            DrawerActivity drawerActivity3 = DrawerActivity.this;
                            byte[] bytes2 = drawerActivity3.replyBuffer;
                            int i3 = drawerActivity3.bufferPos;
                            String string2 = ServerHelper.readString(i3, bytes2);
                            DrawerActivity drawerActivity4 = DrawerActivity.this;
                            drawerActivity4.bufferPos = BufferSteps.offsetAfter(string2, 1, drawerActivity4.bufferPos);
                            DrawerActivity drawerActivity5 = DrawerActivity.this;
                            byte[] bytes3 = drawerActivity5.replyBuffer;
                            int i4 = drawerActivity5.bufferPos;
                            String string3 = ServerHelper.readString(i4, bytes3);
                            DrawerActivity drawerActivity6 = DrawerActivity.this;
                            drawerActivity6.bufferPos = BufferSteps.offsetAfter(string3, 1, drawerActivity6.bufferPos);
                            Button button = new Button(DrawerActivity.this);
                            button.setBackgroundResource(R.drawable.list_item);
                            DrawerActivity.this.cellLayoutParams = new LinearLayout.LayoutParams(720, 160);
                            DrawerActivity.this.cellLayoutParams.setMargins(0, 0, 0, 0);
                            button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            button.setTextSize(16.0f);
                            if (string3.indexOf(58) > 0 || string3.indexOf(40) > 0) {
                                button.setTag(string3);
                                button.setOnClickListener(DrawerActivity.this);
                            } else if (Integer.valueOf(string3).intValue() <= 0) {
                                button.setTag("I" + string);
                            } else {
                                button.setTag(StringSteps.a("S", string3));
                                button.setOnClickListener(DrawerActivity.this);
                            }
                            button.setPadding(40, 0, 130, 0);
                            button.setLayoutParams(DrawerActivity.this.cellLayoutParams);
                            // Row ids are id + 1000, so onClick accepts taps on them.
                            button.setId(Integer.valueOf(string).intValue() + 1000);
                            button.setSingleLine();
                            button.setText(string2);
                            MainActivity.scaleView(button, displayMetrics.widthPixels, displayMetrics.heightPixels, 0);
                            DrawerActivity.this.contentLayout.addView(button);
                        }
                    }
                });
                return;
            } else if (readString.equals("get_sublist")) {
                // get_sublist has the spinner's tag and then an unsigned option count. A count of
                // 0 leaves the spinner unchanged. Otherwise fillSpinner reads the labels when a
                // spinner with that tag exists.
                byte[] bytes12 = this.replyBuffer;
                int i6 = this.bufferPos;
                String spinnerTag = ServerHelper.readString(i6, bytes12);
                int next = BufferSteps.offsetAfter(spinnerTag, 1, i6);
                byte[] bytes13 = this.replyBuffer;
                this.bufferPos = next + 1;
                if ((bytes13[next] & 0xff) == 0) {
                    return;
                }
                if (((Spinner) this.contentLayout.findViewWithTag(spinnerTag)) != null) {
                    fillSpinner((Spinner) this.contentLayout.findViewWithTag(spinnerTag), bytes13[next] & 0xff);
                }
                return;
            } else if (readString.equals("get_api_sublist")) {
                // get_api_sublist is read the same way. onItemSelected asks for it on api pages.
                byte[] bytes14 = this.replyBuffer;
                int i7 = this.bufferPos;
                String spinnerTag = ServerHelper.readString(i7, bytes14);
                int next = BufferSteps.offsetAfter(spinnerTag, 1, i7);
                byte[] bytes15 = this.replyBuffer;
                this.bufferPos = next + 1;
                if ((bytes15[next] & 0xff) == 0) {
                    return;
                }
                if (((Spinner) this.contentLayout.findViewWithTag(spinnerTag)) != null) {
                    fillSpinner((Spinner) this.contentLayout.findViewWithTag(spinnerTag), bytes15[next] & 0xff);
                }
                return;
            } else if (readString.equals("register_user")) {
                byte[] bytes16 = this.replyBuffer;
                int i8 = this.bufferPos;
                String registerStatus = ServerHelper.readString(i8, bytes16);
                // The status is skipped by a fixed 3 bytes, which fits a two-character status such
                // as "00": its length byte and two characters.
                this.bufferPos = this.bufferPos + 3;
                byte[] bytes17 = this.replyBuffer;
                int i9 = this.bufferPos;
                String replyKind = ServerHelper.readString(i9, bytes17);
                this.bufferPos = BufferSteps.offsetAfter(replyKind, 1, i9);
                // Kind "msg" closes the page and shows the message.
                if (replyKind.equals("msg")) {
                    runOnUiThread(new Runnable() {
                        public final void run() {
                            ServerHelper.disconnect(DrawerActivity.this);
                            DrawerActivity.this.finish();
                            DrawerActivity drawerActivity = DrawerActivity.this;
                            byte[] bytes = drawerActivity.replyBuffer;
                            int i = drawerActivity.bufferPos;
                            String string = ServerHelper.readString(i, bytes);
                            DrawerActivity drawerActivity2 = DrawerActivity.this;
                            drawerActivity2.bufferPos = BufferSteps.offsetAfter(string, 1, i);
                            Toast.makeText(DrawerActivity.this, string, Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
                // Otherwise the new member id follows. Only status "00" skips one more value,
                // reads an optional user name and stores both.
                byte[] bytes18 = this.replyBuffer;
                int i10 = this.bufferPos;
                String newMemberId = ServerHelper.readString(i10, bytes18);
                this.bufferPos = BufferSteps.offsetAfter(newMemberId, 1, i10);
                if (registerStatus.equals("00")) {
                    byte[] bytes19 = this.replyBuffer;
                    int i11 = this.bufferPos;
                    String skippedValue = ServerHelper.readString(i11, bytes19);
                    String newUserName = "";
                    this.bufferPos = BufferSteps.offsetAfter(skippedValue, 1, i11);
                    if (this.bufferPos < length) {
                        newUserName = ServerHelper.readString(this.bufferPos, this.replyBuffer);
                        this.bufferPos = BufferSteps.offsetAfter(newUserName, 1, this.bufferPos);
                    }
                    getBaseContext();
                    try {
                        new File("config.dat").delete();
                    } catch (Exception unused) {
                    }
                    try {
                        // config.dat is opened in the app's private storage in mode 0 and written
                        // as a length byte and the bytes of each of the two strings.
                        FileOutputStream openFileOutput = openFileOutput("config.dat", 0);
                        openFileOutput.write(newMemberId.length());
                        openFileOutput.write(newMemberId.getBytes());
                        openFileOutput.write(newUserName.length());
                        openFileOutput.write(newUserName.getBytes());
                        openFileOutput.flush();
                        openFileOutput.close();
                        if (!newUserName.equals("")) {
                            userName = newUserName;
                        }
                        ServerHelper.disconnect(this);
                        MainActivity.memberId = newMemberId;
                        MainActivity.sessionId = "0";
                        // The start page then opens in a new task that replaces the old one, as
                        // service "0" with the new member id.
                        Intent intent = new Intent(this, ServicePageActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                        runOnUiThread(() -> Toast.makeText(this, "\u062e\u0637\u0627 \u062f\u0631 \u0627\u064a\u062c\u0627\u062f \u0641\u0627\u06cc\u0644", Toast.LENGTH_LONG).show());
                    }
                }
                return;
            } else if (readString.equals("get_dnservices")) {
                byte[] bytes24 = this.replyBuffer;
                int i12 = this.bufferPos;
                this.bufferPos = i12 + 1;
                // get_dnservices reads its mode byte here. Mode 1 starts a batch, mode 2 does
                // nothing, and any other mode carries one file.
                final int mode = bytes24[i12] & 0xff;
                runOnUiThread(new Runnable() {
                    public final void run() {
                        // Mode 1 resets doneCount and reads the unsigned file count.
                        if (mode == 1) {
                            DrawerActivity drawerActivity = DrawerActivity.this;
                            drawerActivity.doneCount = 0;
                            byte[] bytes = drawerActivity.replyBuffer;
                            int i = drawerActivity.bufferPos;
                            drawerActivity.bufferPos = i + 1;
                            // fileCount is the file count at which the completion toast appears,
                            // read unsigned (0 to 255). 128 is FLAG_KEEP_SCREEN_ON, so the screen
                            // stays on while files arrive.
                            drawerActivity.fileCount = bytes[i] & 0xff;
                            drawerActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } else if (mode != 2) {
                            // Any mode other than 1 and 2 is a file: its name, then its bytes to
                            // the end of the reply, written into the data folder.
                            DrawerActivity drawerActivity2 = DrawerActivity.this;
                            byte[] bytes2 = drawerActivity2.replyBuffer;
                            int i2 = drawerActivity2.bufferPos;
                            String string = ServerHelper.readString(i2, bytes2);
                            DrawerActivity drawerActivity3 = DrawerActivity.this;
                            drawerActivity3.bufferPos = BufferSteps.offsetAfter(string, 1, drawerActivity3.bufferPos);
                            try {
                                File file = new File(DrawerActivity.this.getBaseContext().getExternalFilesDir(null).getAbsolutePath(), "eshragh");
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                String str = DrawerActivity.this.getBaseContext().getExternalFilesDir(null).getAbsolutePath() + "/eshragh";
                                File file2 = new File(str, string);
                                // Names that resolve outside the folder, such as "../x", are refused
                                // with an IOException, which is caught below.
                                if (!isInsideFolder(new File(str), file2)) {
                                    throw new IOException("Invalid file name: " + string);
                                }
                                FileOutputStream fileOutputStream = new FileOutputStream(file2);
                                DrawerActivity drawerActivity4 = DrawerActivity.this;
                                byte[] bytes3 = drawerActivity4.replyBuffer;
                                int i3 = drawerActivity4.bufferPos;
                                fileOutputStream.write(bytes3, i3, length - i3);
                                fileOutputStream.flush();
                                fileOutputStream.close();
                                Log.d("save", string);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            DrawerActivity drawerActivity5 = DrawerActivity.this;
                            int i4 = drawerActivity5.doneCount + 1;
                            drawerActivity5.doneCount = i4;
                            // doneCount counts files whether or not their write succeeded. The
                            // toast appears on every file from fileCount on: with fileCount 3, on
                            // the third file and on any later one. If fileCount was never set by a
                            // mode 1 reply, it is 0 and the first file already shows the toast.
                            if (i4 >= drawerActivity5.fileCount) {
                                Toast.makeText(drawerActivity5, "\u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u0633\u0631\u0648\u06cc\u0633 \u0647\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0646\u062c\u0627\u0645 \u0634\u062f", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                return;
            } else if (readString.equals("get_business_info")) {
                byte[] bytes20 = this.replyBuffer;
                // The first string is read here and compared with requestSequence below, where
                // parseInt throws on a non-numeric value.
                final String sequenceText = ServerHelper.readString(this.bufferPos, bytes20);
                this.bufferPos = BufferSteps.offsetAfter(sequenceText, 1, this.bufferPos);
                runOnUiThread(new Runnable() {
                    public final void run() {
                        // The page's first answer hides the wait indicator.
                        DrawerActivity.this.waitMessage.setVisibility(View.GONE);
                        getApplicationContext();
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        byte[] bytes = drawerActivity.replyBuffer;
                        int i = drawerActivity.bufferPos;
                        // After the sequence read earlier come two strings that are passed over
                        // and a flag string. "91" clears the cache when the sequence matches and
                        // leaves "1", which sets bookmarked to true.
                        String string = ServerHelper.readString(i, bytes);
                        DrawerActivity drawerActivity2 = DrawerActivity.this;
                        drawerActivity2.bufferPos = BufferSteps.offsetAfter(string, 1, drawerActivity2.bufferPos);
                        byte[] bytes2 = DrawerActivity.this.replyBuffer;
                        DrawerActivity drawerActivity3 = DrawerActivity.this;
                        int i2 = drawerActivity3.bufferPos;
                        String string2 = ServerHelper.readString(i2, bytes2);
                        DrawerActivity drawerActivity4 = DrawerActivity.this;
                        drawerActivity4.bufferPos = BufferSteps.offsetAfter(string2, 1, drawerActivity4.bufferPos);
                        DrawerActivity drawerActivity5 = DrawerActivity.this;
                        byte[] bytes3 = drawerActivity5.replyBuffer;
                        int i3 = drawerActivity5.bufferPos;
                        String string3 = ServerHelper.readString(i3, bytes3);
                        DrawerActivity drawerActivity6 = DrawerActivity.this;
                        drawerActivity6.bufferPos = BufferSteps.offsetAfter(string3, 1, drawerActivity6.bufferPos);
                        // A leading "9" for this business clears the cached files and asks for a fresh download.
                        if (string3.indexOf("9") == 0 && Integer.parseInt(sequenceText) == DrawerActivity.this.requestSequence) {
                            File file = DrawerActivity.appDataDir;
                            if (file != null) {
                                String[] list = file.list();
                                for (int i4 = 0; i4 < list.length; i4++) {
                                    if (!list[i4].equals(".nomedia")) {
                                        new File(DrawerActivity.appDataDir, list[i4]).delete();
                                    }
                                }
                            }
                            DrawerActivity.this.cacheCleared = true;
                            string3 = string3.substring(1);
                        }
                        // Flag "2" leaves bookmarked as it was, "1" sets it and any other value
                        // clears it.
                        if (!string3.equals("2")) {
                            DrawerActivity.bookmarked = string3.equals("1");
                        }
                        int i5 = 0;
                        int intValue;
                        // Next come the header height and the subtitle top margin in design units.
                        // A non-numeric margin leaves it 0. A height of 180 on a 1080-pixel screen
                        // gives 1080 * 180 / 720 = 270 pixels.
                        try {
                            DrawerActivity drawerActivity7 = DrawerActivity.this;
                            byte[] bytes4 = drawerActivity7.replyBuffer;
                            int i6 = drawerActivity7.bufferPos;
                            String string4 = ServerHelper.readString(i6, bytes4);
                            DrawerActivity drawerActivity8 = DrawerActivity.this;
                            drawerActivity8.bufferPos += string4.length() + 1;
                            i5 = Integer.parseInt(string4);
                            DrawerActivity drawerActivity9 = DrawerActivity.this;
                            byte[] bytes5 = drawerActivity9.replyBuffer;
                            int i7 = drawerActivity9.bufferPos;
                            String string5 = ServerHelper.readString(i7, bytes5);
                            DrawerActivity drawerActivity10 = DrawerActivity.this;
                            drawerActivity10.bufferPos += string5.length() + 1;
                            intValue = Integer.valueOf(string5).intValue();
                        } catch (NumberFormatException unused) {
                            intValue = 0;
                        }
                        // A positive header height on a business start page shows the header image
                        // and the subtitle.
                        if (i5 > 0 && MainActivity.sessionId.equals("0")) {
                            DrawerActivity.this.headerImage.setVisibility(View.VISIBLE);
                            DrawerActivity.this.subtitleField.setVisibility(View.VISIBLE);
                        }
                        DrawerActivity drawerActivity11 = DrawerActivity.this;
                        byte[] bytes6 = drawerActivity11.replyBuffer;
                        int i8 = drawerActivity11.bufferPos;
                        // Nine colour strings follow. The first is the background and the second
                        // the subtitle colour; the other seven are only parsed, so any colour
                        // string Color.parseColor cannot read throws IllegalArgumentException.
                        String backgroundColorText = ServerHelper.readString(i8, bytes6);
                        DrawerActivity drawerActivity12 = DrawerActivity.this;
                        drawerActivity12.bufferPos = BufferSteps.offsetAfter(backgroundColorText, 1, drawerActivity12.bufferPos);
                        DrawerActivity.backgroundColor = Color.parseColor(backgroundColorText);
                        DrawerActivity.this.backgroundLayout.setBackgroundColor(DrawerActivity.backgroundColor);
                        DrawerActivity drawerActivity13 = DrawerActivity.this;
                        byte[] bytes7 = drawerActivity13.replyBuffer;
                        int i9 = drawerActivity13.bufferPos;
                        String subtitleColorText = ServerHelper.readString(i9, bytes7);
                        DrawerActivity drawerActivity14 = DrawerActivity.this;
                        drawerActivity14.bufferPos = BufferSteps.offsetAfter(subtitleColorText, 1, drawerActivity14.bufferPos);
                        // From here on subtitleColor holds a colour; it becomes the text colour of
                        // subtitleField below.
                        DrawerActivity.this.subtitleColor = Color.parseColor(subtitleColorText);
                        DrawerActivity drawerActivity15 = DrawerActivity.this;
                        byte[] bytes8 = drawerActivity15.replyBuffer;
                        int i10 = drawerActivity15.bufferPos;
                        String string8 = ServerHelper.readString(i10, bytes8);
                        DrawerActivity drawerActivity16 = DrawerActivity.this;
                        drawerActivity16.bufferPos = BufferSteps.offsetAfter(string8, 1, drawerActivity16.bufferPos);
                        Color.parseColor(string8);
                        DrawerActivity drawerActivity18 = DrawerActivity.this;
                        byte[] bytes9 = drawerActivity18.replyBuffer;
                        int i11 = drawerActivity18.bufferPos;
                        String string9 = ServerHelper.readString(i11, bytes9);
                        DrawerActivity drawerActivity19 = DrawerActivity.this;
                        drawerActivity19.bufferPos = BufferSteps.offsetAfter(string9, 1, drawerActivity19.bufferPos);
                        Color.parseColor(string9);
                        DrawerActivity drawerActivity21 = DrawerActivity.this;
                        byte[] bytes10 = drawerActivity21.replyBuffer;
                        int i12 = drawerActivity21.bufferPos;
                        String string10 = ServerHelper.readString(i12, bytes10);
                        DrawerActivity drawerActivity22 = DrawerActivity.this;
                        drawerActivity22.bufferPos = BufferSteps.offsetAfter(string10, 1, drawerActivity22.bufferPos);
                        Color.parseColor(string10);
                        DrawerActivity drawerActivity24 = DrawerActivity.this;
                        byte[] bytes11 = drawerActivity24.replyBuffer;
                        int i13 = drawerActivity24.bufferPos;
                        String string11 = ServerHelper.readString(i13, bytes11);
                        DrawerActivity drawerActivity25 = DrawerActivity.this;
                        drawerActivity25.bufferPos = BufferSteps.offsetAfter(string11, 1, drawerActivity25.bufferPos);
                        Color.parseColor(string11);
                        DrawerActivity drawerActivity27 = DrawerActivity.this;
                        byte[] bytes12 = drawerActivity27.replyBuffer;
                        int i14 = drawerActivity27.bufferPos;
                        String string12 = ServerHelper.readString(i14, bytes12);
                        DrawerActivity drawerActivity28 = DrawerActivity.this;
                        drawerActivity28.bufferPos = BufferSteps.offsetAfter(string12, 1, drawerActivity28.bufferPos);
                        Color.parseColor(string12);
                        DrawerActivity drawerActivity30 = DrawerActivity.this;
                        byte[] bytes13 = drawerActivity30.replyBuffer;
                        int i15 = drawerActivity30.bufferPos;
                        String string13 = ServerHelper.readString(i15, bytes13);
                        DrawerActivity drawerActivity31 = DrawerActivity.this;
                        drawerActivity31.bufferPos = BufferSteps.offsetAfter(string13, 1, drawerActivity31.bufferPos);
                        Color.parseColor(string13);
                        DrawerActivity drawerActivity32 = DrawerActivity.this;
                        byte[] bytesColor = drawerActivity32.replyBuffer;
                        String colorString = ServerHelper.readString(drawerActivity32.bufferPos, bytesColor);
                        DrawerActivity drawerActivity33 = DrawerActivity.this;
                        drawerActivity33.bufferPos = BufferSteps.offsetAfter(colorString, 1, drawerActivity33.bufferPos);
                        Color.parseColor(colorString);
                        // The header height is set only for a positive value; 0 keeps the layout's
                        // own height.
                        if (i5 > 0) {
                            int i16 = (displayMetrics.widthPixels * i5) / 720;
                            DrawerActivity.this.headerImage.getLayoutParams().height = i16;
                        }
                        // A positive margin moves the subtitle down and gives it the subtitle
                        // colour.
                        if (intValue > 0) {
                            int topMargin = (displayMetrics.widthPixels * intValue) / 720;
                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) DrawerActivity.this.subtitleField.getLayoutParams();
                            marginLayoutParams.topMargin = topMargin;
                            DrawerActivity.this.subtitleField.setLayoutParams(marginLayoutParams);
                            DrawerActivity drawerActivity35 = DrawerActivity.this;
                            drawerActivity35.subtitleField.setTextColor(drawerActivity35.subtitleColor);
                        }
                        // Any service id that does not start with "api_call" resets apiCallLength and
                        // apiCallBuffer.
                        if (MainActivity.sessionId.indexOf("api_call") != 0) {
                            DrawerActivity.apiCallLength = 0;
                            DrawerActivity.apiCallBuffer = null;
                        }
                        DrawerActivity drawerActivity34 = DrawerActivity.this;
                        int i17 = drawerActivity34.bufferPos;
                        int i18 = length;
                        // Bytes left after the header form the page's layout block, which replaces
                        // the whole content.
                        if (i17 < i18) {
                            drawerActivity34.contentLayout.removeAllViews();
                            // The page content is one layout block (see buildLayout), built into
                            // contentLayout. The offset moves past it to the optional pairs block.
                            drawerActivity34.bufferPos += drawerActivity34.buildLayout(drawerActivity34.contentLayout, displayMetrics, drawerActivity34.replyBuffer, i17);
                            i17 = drawerActivity34.bufferPos;
                        }
                        // After the layout block an optional pairs block follows, with a signed
                        // count and tag/value pairs handled as in update_view.
                        if (i17 < i18) {
                            byte[] bytes16 = drawerActivity34.replyBuffer;
                            drawerActivity34.bufferPos = i17 + 1;
                            byte b = bytes16[i17];
                            for (int i25 = 0; i25 < b; i25++) {
                                DrawerActivity drawerActivity39 = DrawerActivity.this;
                                byte[] bytes17 = drawerActivity39.replyBuffer;
                                int i26 = drawerActivity39.bufferPos;
                                String viewTag = ServerHelper.readString(i26, bytes17);
                                DrawerActivity drawerActivity40 = DrawerActivity.this;
                                drawerActivity40.bufferPos = BufferSteps.offsetAfter(viewTag, 1, drawerActivity40.bufferPos);
                                DrawerActivity drawerActivity41 = DrawerActivity.this;
                                byte[] bytes18 = drawerActivity41.replyBuffer;
                                int i27 = drawerActivity41.bufferPos;
                                String viewValue = ServerHelper.readString(i27, bytes18);
                                DrawerActivity drawerActivity42 = DrawerActivity.this;
                                drawerActivity42.bufferPos = BufferSteps.offsetAfter(viewValue, 1, drawerActivity42.bufferPos);
                                if (viewTag.equals("sub_title")) {
                                    DrawerActivity drawerActivity43 = DrawerActivity.this;
                                    drawerActivity43.subtitleField.setText(viewValue);
                                    DrawerActivity.this.subtitleField.setHorizontallyScrolling(true);
                                    DrawerActivity.this.baseFontSize = MainActivity.baseFontSize;
                                } else if (viewTag.equals("idlog")) {
                                    DrawerActivity.logId = viewValue;
                                    DrawerActivity.this.currentLogId = viewValue;
                                    DrawerActivity.logIds.put(MainActivity.sessionId, viewValue);
                                } else if (viewTag.equals("idservice")) {
                                    MainActivity.sessionId = viewValue;
                                    DrawerActivity drawerActivity45 = DrawerActivity.this;
                                    drawerActivity45.new ImageLoadTask(drawerActivity45.headerImage, StringUtils.concat(new StringBuilder(), DrawerActivity.this.baseUrl, "/pics/services/"), StringUtils.concat(StringSteps.b("st"), MainActivity.sessionId, ".png"));
                                    DrawerActivity drawerActivity46 = DrawerActivity.this;
                                    drawerActivity46.new ImageLoadTask(drawerActivity46.backgroundImage, StringUtils.concat(new StringBuilder(), DrawerActivity.this.baseUrl, "/pics/services/"), StringUtils.concat(StringSteps.b("sb"), MainActivity.sessionId, ".png"));
                                } else if (viewTag.equals("idbusiness")) {
                                    MainActivity.businessId = viewValue;
                                    ServicePageActivity.businessId = viewValue;
                                } else {
                                    // The six defaults only matter for tags that use strArr
                                    // without setting it.
                                    String[] strArr = {"0", "1", "2", "3", "4", "5"};
                                    String mediaKey = "";
                                    if (viewTag.indexOf("IMAGE:") == 0) {
                                        strArr = viewTag.split(":");
                                        mediaKey = strArr[2];
                                        viewTag = StringUtils.concat(StringSteps.b("get_image("), strArr[2], ")");
                                        // "IMAGE:<x>:<key>:size:<w>,<h>" puts a new w by h image
                                        // in place of the view tagged <key>, which is hidden, or
                                        // at the top when there is none. The image URL is the
                                        // value without its first five characters. Size 360,240
                                        // gives side margins of (720 - 360) / 2 = 180.
                                        if (strArr.length > 3 && strArr[3].equals("size")) {
                                            View sizedView = DrawerActivity.this.contentLayout.findViewWithTag(strArr[2]);
                                            int indexOfChild;
                                            if (sizedView != null) {
                                                sizedView.setVisibility(View.GONE);
                                                indexOfChild = DrawerActivity.this.contentLayout.indexOfChild(sizedView);
                                            } else {
                                                indexOfChild = 0;
                                            }
                                            String substring = viewValue.substring(5);
                                            int lastIndexOf = substring.lastIndexOf(47) + 1;
                                            String lastSegment = substring.substring(lastIndexOf);
                                            String urlBase = substring.substring(0, lastIndexOf);
                                            ImageButton sizedImage = new ImageButton(DrawerActivity.this);
                                            sizedImage.setBackgroundResource(0);
                                            sizedImage.setScaleType(ImageView.ScaleType.CENTER);
                                            int commaIndex = strArr[4].indexOf(44);
                                            String widthText = strArr[4].substring(0, commaIndex);
                                            String heightText = strArr[4].substring(commaIndex + 1);
                                            int imageWidth = Integer.parseInt(widthText);
                                            int imageHeight = Integer.parseInt(heightText);
                                            int sideMargin = (720 - imageWidth) / 2;
                                            DrawerActivity.this.cellLayoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
                                            DrawerActivity.this.cellLayoutParams.setMargins(sideMargin, 0, sideMargin, 20);
                                            DrawerActivity drawerActivity47 = DrawerActivity.this;
                                            DisplayMetrics metrics = displayMetrics;
                                            LinearLayout.LayoutParams layoutParams = drawerActivity47.cellLayoutParams;
                                            ServerHelper.scaleLayoutParams(metrics, layoutParams);
                                            drawerActivity47.cellLayoutParams = layoutParams;
                                            sizedImage.setLayoutParams(DrawerActivity.this.cellLayoutParams);
                                            new ImageLoadTask(sizedImage, urlBase, lastSegment);
                                            DrawerActivity.this.contentLayout.addView(sizedImage, indexOfChild);
                                            continue;
                                        }
                                    } else if (viewTag.indexOf("VOICE:") == 0) {
                                        strArr = viewTag.split(":");
                                        mediaKey = strArr[2];
                                        viewTag = StringUtils.concat(StringSteps.b("get_voice("), strArr[2], ")");
                                    } else if (viewTag.indexOf("VIDEO:") == 0) {
                                        strArr = viewTag.split(":");
                                        mediaKey = strArr[2];
                                        viewTag = StringUtils.concat(StringSteps.b("get_video("), strArr[2], ")");
                                    } else if (viewTag.indexOf("VIDEO:") == 0) {
                                        strArr = viewTag.split(":");
                                        mediaKey = strArr[2];
                                        viewTag = StringUtils.concat(StringSteps.b("get_video("), strArr[2], ")");
                                    } else if (viewTag.indexOf("multi_level:") == 0) {
                                        String replace = StringUtils.concat(StringSteps.b("get_multi_level("), viewTag.split(":")[1], ")");
                                        String[] split = viewValue.split(":");
                                        View levelButton = DrawerActivity.this.contentLayout.findViewWithTag(replace);
                                        if (levelButton != null) {
                                            Button button = (Button) levelButton;
                                            button.setText(split[1]);
                                            button.setHint(split[0]);
                                        }
                                        viewTag = replace;
                                        strArr = split;
                                    } else if (viewTag.indexOf("I") == 0) {
                                        // Here any tag starting with "I" is an image tag, with no
                                        // '/' check as in update_view.
                                        ImageButton linkedImage = (ImageButton) DrawerActivity.this.contentLayout.findViewWithTag(viewTag);
                                        String[] urlParts = viewValue.split("/");
                                        String lastSegment = urlParts.length > 0 ? urlParts[urlParts.length - 1] : "";
                                        String urlBase = viewValue.replace(lastSegment, "");
                                        if (urlBase.indexOf("http://") != 0) {
                                            urlBase = StringSteps.a("http://", urlBase);
                                        }
                                        new ImageLoadTask(linkedImage, urlBase, lastSegment, 0);
                                        continue;
                                    } else {
                                        viewTag.indexOf("_img_url:");
                                    }
                                    // The media, _chbx, state, _fieldn, button and date rules
                                    // below match update_view.
                                    if (!mediaKey.equals("")) {
                                        try {
                                            ((Button) DrawerActivity.this.contentLayout.findViewWithTag("b_" + mediaKey)).setTag(viewValue);
                                            ((Button) DrawerActivity.this.contentLayout.findViewWithTag(viewTag)).setHint(strArr[1]);
                                        } catch (Exception e4) {
                                            e4.printStackTrace();
                                        }
                                    } else {
                                        View taggedView;
                                        if (viewTag.indexOf("_chbx") > 0) {
                                            taggedView = DrawerActivity.this.contentLayout.findViewWithTag(viewTag);
                                            if (taggedView == null) {
                                                taggedView = DrawerActivity.this.contentLayout.findViewById(Integer.parseInt(viewValue));
                                            }
                                        } else {
                                            taggedView = DrawerActivity.this.contentLayout.findViewWithTag(viewTag);
                                        }
                                        if (taggedView != null) {
                                            if (viewValue.equals("View.GONE")) {
                                                taggedView.setVisibility(View.GONE);
                                            } else if (viewValue.equals("View.VISIBLE")) {
                                                taggedView.setVisibility(View.VISIBLE);
                                            } else if (viewValue.equals("View.ENABLE")) {
                                                taggedView.setEnabled(true);
                                            } else if (viewValue.equals("View.DISABLE")) {
                                                taggedView.setEnabled(false);
                                            }
                                            if (taggedView instanceof EditText) {
                                                ((EditText) taggedView).setText(viewValue);
                                                if (viewTag.indexOf("_fieldn") == 0) {
                                                    String groupTag = viewTag.replace("n", "");
                                                    RadioGroup choiceGroup = (RadioGroup) DrawerActivity.this.contentLayout.findViewWithTag(groupTag);
                                                    if (choiceGroup != null) {
                                                        choiceGroup.clearCheck();
                                                        if (!groupTag.equals("")) {
                                                            int level;
                                                            switch (Integer.valueOf(viewValue).intValue()) {
                                                                case 9:
                                                                case 10:
                                                                case 11:
                                                                    level = 4;
                                                                    break;
                                                                case 12:
                                                                case 13:
                                                                case 14:
                                                                    level = 3;
                                                                    break;
                                                                case 15:
                                                                case 16:
                                                                case 17:
                                                                    level = 2;
                                                                    break;
                                                                case 18:
                                                                case 19:
                                                                case 20:
                                                                    level = 1;
                                                                    break;
                                                                default:
                                                                    level = 0;
                                                                    break;
                                                            }
                                                            if (level > 0) {
                                                                RadioButton choiceButton = (RadioButton) DrawerActivity.this.contentLayout.findViewWithTag(groupTag + "_chbx" + level);
                                                                if (choiceButton != null) {
                                                                    choiceButton.setChecked(true);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                if (taggedView instanceof RadioButton) {
                                                    ((RadioButton) taggedView).setChecked(!viewValue.equals("0"));
                                                } else if (taggedView instanceof CheckBox) {
                                                    ((CheckBox) taggedView).setChecked(!viewValue.equals("0"));
                                                } else if (taggedView instanceof Button) {
                                                    int linkIndex = viewValue.indexOf("link:");
                                                    int colonIndex = viewValue.indexOf(":");
                                                    if (linkIndex == 0) {
                                                        taggedView.setTag(viewValue);
                                                    } else {
                                                        Button button2 = (Button) taggedView;
                                                        if (colonIndex > 0) {
                                                            button2.setText(viewValue.substring(colonIndex + 1));
                                                            button2.setHint(viewValue.substring(0, colonIndex));
                                                        } else {
                                                            button2.setText(viewValue);
                                                        }
                                                    }
                                                } else if (taggedView instanceof Spinner) {
                                                    Spinner spinner3 = (Spinner) taggedView;
                                                    BufferSteps.selectPosition(viewValue, spinner3);
                                                } else {
                                                    View yearView = DrawerActivity.this.contentLayout.findViewWithTag(viewTag + "year");
                                                    if (yearView != null) {
                                                        String[] dateParts = viewValue.split("/");
                                                        if (dateParts.length == 3) {
                                                            if (dateParts[0].length() == 4) {
                                                                dateParts[0] = dateParts[0].substring(2);
                                                            }
                                                            if (dateParts[1].length() < 2) {
                                                                dateParts[1] = StringSteps.b("0").append(dateParts[1]).toString();
                                                            }
                                                            if (dateParts[2].length() < 2) {
                                                                dateParts[2] = StringSteps.b("0").append(dateParts[2]).toString();
                                                            }
                                                            ((EditText) yearView).setText(dateParts[0]);
                                                            ((EditText) DrawerActivity.this.contentLayout.findViewWithTag(viewTag + "mon")).setText(dateParts[1]);
                                                            ((EditText) DrawerActivity.this.contentLayout.findViewWithTag(viewTag + "day")).setText(dateParts[2]);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (!DrawerActivity.cacheEnabled) {
                            DrawerActivity.logId = "0";
                        }
                        int i37 = DrawerActivity.this.baseFontSize;
                        // Services 715, 716 and 717 show a toast after their page is built.
                        if (MainActivity.sessionId.equals("715") || MainActivity.sessionId.equals("716") || MainActivity.sessionId.equals("717")) {
                            Toast.makeText(DrawerActivity.this, "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0641\u0631\u0627\u062e\u0648\u0627\u0646\u06cc \u0648\u0628 \u0633\u0631\u0648\u06cc\u0633", Toast.LENGTH_LONG).show();
                        }
                        DrawerActivity drawerActivity60 = DrawerActivity.this;
                        // cacheCleared is true only when the cached files were deleted above, and
                        // then a get_dnservices request for a fresh download is built from offset
                        // 2. Its length is kept in bufferPos, the same field used as the read
                        // offset, which this Runnable no longer needs.
                        if (drawerActivity60.cacheCleared) {
                            drawerActivity60.bufferPos = 2;
                            drawerActivity60.bufferPos = ServerHelper.writeString(2, "service");
                            drawerActivity60.bufferPos = ServerHelper.writeString(drawerActivity60.bufferPos, "get_dnservices");
                            drawerActivity60.bufferPos = ServerHelper.writeString(drawerActivity60.bufferPos, "idmember");
                            drawerActivity60.bufferPos = ServerHelper.writeString(drawerActivity60.bufferPos, MainActivity.memberId);
                            drawerActivity60.bufferPos = ServerHelper.writeString(drawerActivity60.bufferPos, "app_id_business");
                            drawerActivity60.bufferPos = ServerHelper.writeString(drawerActivity60.bufferPos, MainActivity.fallbackValue);
                            drawerActivity60.bufferPos = ServerHelper.writeString(drawerActivity60.bufferPos, "idbusiness");
                            drawerActivity60.bufferPos = ServerHelper.writeString(drawerActivity60.bufferPos, DrawerActivity.userName);
                            ServerHelper.sendBytes(ServerHelper.buffer, drawerActivity60.bufferPos, drawerActivity60);
                        }
                    }
                });
                // The list screens for service ids 3647 and 3648 are filled from list1.bin and
                // list2.bin in appDataDir, not from the reply. onDataReceived runs on the UI thread,
                // where runOnUiThread runs each Runnable at once, so these run after the
                // get_business_info Runnable above has set the colours and sizes.
                if (MainActivity.sessionId.equals("3647")) {
                    // Every record in list1.bin adds its rows, and the toast then gives the number
                    // of rows added. A missing list file is caught, and nothing is added.
                    runOnUiThread(new Runnable() {
                        public final void run() {
                            try {
                                String str = "/eshragh";
                                String folderPath = DrawerActivity.this.getBaseContext().getExternalFilesDir(null).getAbsolutePath() + str;
                                byte[] bytes = new byte[4];
                                byte[] bytes2 = new byte[2048];
                                FileInputStream fileInputStream = new FileInputStream(new File(folderPath, "list1.bin"));
                                int available = fileInputStream.available();
                                int i = 0;
                                int i2 = 0;
                                // Records are 4-byte lengths followed by their bodies, as
                                // saveLocal appends them, and the bodies must fit the 2048-byte
                                // buffer.
                                while (i < available) {
                                    fileInputStream.read(bytes, 0, 4);
                                    i += 4;
                                    int readInt = ServerHelper.readInt(bytes);
                                    fileInputStream.read(bytes2, 0, readInt);
                                    i += readInt;
                                    // Each record is parsed with bufferPos reset to 0 as the offset
                                    // into bytes2, which overwrites the reply offset. Each string
                                    // takes its length plus one byte. The first two strings are
                                    // passed over, and the third becomes the row tag. A type byte
                                    // and a signed count byte follow, then rows laid out as in
                                    // update_list.
                                    DrawerActivity.this.bufferPos = 0;
                                    String readString = ServerHelper.readString(0, bytes2);
                                    DrawerActivity drawerActivity = DrawerActivity.this;
                                    int i3 = drawerActivity.bufferPos;
                                    drawerActivity.bufferPos = i3 + readString.length() + 1;
                                    String secondString = ServerHelper.readString(drawerActivity.bufferPos, bytes2);
                                    DrawerActivity drawerActivity2 = DrawerActivity.this;
                                    int i4 = drawerActivity2.bufferPos;
                                    drawerActivity2.bufferPos = i4 + secondString.length() + 1;
                                    String rowTag = ServerHelper.readString(drawerActivity2.bufferPos, bytes2);
                                    DrawerActivity drawerActivity3 = DrawerActivity.this;
                                    int i5 = drawerActivity3.bufferPos;
                                    drawerActivity3.bufferPos = i5 + rowTag.length() + 1;
                                    DrawerActivity drawerActivity4 = DrawerActivity.this;
                                    byte b = bytes2[drawerActivity4.bufferPos];
                                    drawerActivity4.bufferPos++;
                                    byte b2 = bytes2[drawerActivity4.bufferPos];
                                    drawerActivity4.bufferPos++;
                                    // saveLocal's records use type 9 with one row, so each adds
                                    // one row labelled with its save date.
                                    if (b == 9) {
                                        int i6 = 0;
                                        while (i6 < b2) {
                                            String rowId = ServerHelper.readString(DrawerActivity.this.bufferPos, bytes2);
                                            DrawerActivity drawerActivity5 = DrawerActivity.this;
                                            drawerActivity5.bufferPos += rowId.length() + 1;
                                            String rowString1 = ServerHelper.readString(drawerActivity5.bufferPos, bytes2);
                                            DrawerActivity drawerActivity6 = DrawerActivity.this;
                                            drawerActivity6.bufferPos += rowString1.length() + 1;
                                            String rowString2 = ServerHelper.readString(drawerActivity6.bufferPos, bytes2);
                                            DrawerActivity drawerActivity7 = DrawerActivity.this;
                                            drawerActivity7.bufferPos += rowString2.length() + 1;
                                            String rowString3 = ServerHelper.readString(drawerActivity7.bufferPos, bytes2);
                                            DrawerActivity drawerActivity8 = DrawerActivity.this;
                                            drawerActivity8.bufferPos += rowString3.length() + 1;
                                            LinearLayout recordRow = new LinearLayout(DrawerActivity.this.getBaseContext());
                                            DrawerActivity.this.cellLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                            recordRow.setLayoutParams(DrawerActivity.this.cellLayoutParams);
                                            recordRow.setBackgroundResource(R.drawable.frame);
                                            recordRow.setId(Integer.parseInt(rowId));
                                            recordRow.setTag(rowTag);
                                            DrawerActivity drawerActivity9 = DrawerActivity.this;
                                            // Rows are built from the record buffer, not from the
                                            // reply.
                                            int buildLayout = drawerActivity9.buildLayout(recordRow, displayMetrics, bytes2, drawerActivity9.bufferPos);
                                            DrawerActivity drawerActivity10 = DrawerActivity.this;
                                            drawerActivity10.bufferPos += buildLayout;
                                            drawerActivity10.contentLayout.addView(recordRow);
                                            i6++;
                                            i2++;
                                        }
                                    }
                                }
                                Toast.makeText(DrawerActivity.this, "\u062a\u0639\u062f\u0627\u062f \u0627\u0641\u0631\u0627\u062f \u0645\u0648\u062c\u0648\u062f \u062f\u0631 \u0641\u0647\u0631\u0633\u062a:" + i2, Toast.LENGTH_LONG).show();
                            } catch (Exception e4) {
                                e4.printStackTrace();
                            }
                        }
                    });
                }
                if (MainActivity.sessionId.equals("3648")) {
                    // Same reading for service 3648 from list2.bin, which holds the records
                    // final_save has sent.
                    runOnUiThread(new Runnable() {
                        public final void run() {
                            try {
                                String str = "/eshragh";
                                String folderPath = DrawerActivity.this.getBaseContext().getExternalFilesDir(null).getAbsolutePath() + str;
                                byte[] bytes = new byte[4];
                                byte[] bytes2 = new byte[2048];
                                FileInputStream fileInputStream = new FileInputStream(new File(folderPath, "list2.bin"));
                                int available = fileInputStream.available();
                                int i = 0;
                                int i2 = 0;
                                while (i < available) {
                                    fileInputStream.read(bytes, 0, 4);
                                    i += 4;
                                    int readInt = ServerHelper.readInt(bytes);
                                    fileInputStream.read(bytes2, 0, readInt);
                                    i += readInt;
                                    DrawerActivity.this.bufferPos = 0;
                                    String readString = ServerHelper.readString(0, bytes2);
                                    DrawerActivity drawerActivity = DrawerActivity.this;
                                    int i3 = drawerActivity.bufferPos;
                                    drawerActivity.bufferPos = i3 + readString.length() + 1;
                                    String secondString = ServerHelper.readString(drawerActivity.bufferPos, bytes2);
                                    DrawerActivity drawerActivity2 = DrawerActivity.this;
                                    int i4 = drawerActivity2.bufferPos;
                                    drawerActivity2.bufferPos = i4 + secondString.length() + 1;
                                    String rowTag = ServerHelper.readString(drawerActivity2.bufferPos, bytes2);
                                    DrawerActivity drawerActivity3 = DrawerActivity.this;
                                    int i5 = drawerActivity3.bufferPos;
                                    drawerActivity3.bufferPos = i5 + rowTag.length() + 1;
                                    DrawerActivity drawerActivity4 = DrawerActivity.this;
                                    byte b = bytes2[drawerActivity4.bufferPos];
                                    drawerActivity4.bufferPos++;
                                    byte b2 = bytes2[drawerActivity4.bufferPos];
                                    drawerActivity4.bufferPos++;
                                    if (b == 9) {
                                        int i6 = 0;
                                        while (i6 < b2) {
                                            String rowId = ServerHelper.readString(DrawerActivity.this.bufferPos, bytes2);
                                            DrawerActivity drawerActivity5 = DrawerActivity.this;
                                            drawerActivity5.bufferPos += rowId.length() + 1;
                                            String rowString1 = ServerHelper.readString(drawerActivity5.bufferPos, bytes2);
                                            DrawerActivity drawerActivity6 = DrawerActivity.this;
                                            drawerActivity6.bufferPos += rowString1.length() + 1;
                                            String rowString2 = ServerHelper.readString(drawerActivity6.bufferPos, bytes2);
                                            DrawerActivity drawerActivity7 = DrawerActivity.this;
                                            drawerActivity7.bufferPos += rowString2.length() + 1;
                                            String rowString3 = ServerHelper.readString(drawerActivity7.bufferPos, bytes2);
                                            DrawerActivity drawerActivity8 = DrawerActivity.this;
                                            drawerActivity8.bufferPos += rowString3.length() + 1;
                                            LinearLayout recordRow = new LinearLayout(DrawerActivity.this.getBaseContext());
                                            DrawerActivity.this.cellLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                            recordRow.setLayoutParams(DrawerActivity.this.cellLayoutParams);
                                            recordRow.setBackgroundResource(R.drawable.frame);
                                            recordRow.setId(Integer.parseInt(rowId));
                                            recordRow.setTag(rowTag);
                                            DrawerActivity drawerActivity9 = DrawerActivity.this;
                                            int buildLayout = drawerActivity9.buildLayout(recordRow, displayMetrics, bytes2, drawerActivity9.bufferPos);
                                            DrawerActivity drawerActivity10 = DrawerActivity.this;
                                            drawerActivity10.bufferPos += buildLayout;
                                            drawerActivity10.contentLayout.addView(recordRow);
                                            i6++;
                                            i2++;
                                        }
                                    }
                                }
                                Toast.makeText(DrawerActivity.this, "\u062a\u0639\u062f\u0627\u062f \u0627\u0641\u0631\u0627\u062f \u0645\u0648\u062c\u0648\u062f \u062f\u0631 \u0641\u0647\u0631\u0633\u062a:" + i2, Toast.LENGTH_LONG).show();
                            } catch (Exception e4) {
                                e4.printStackTrace();
                            }
                        }
                    });
                }
            }
        } else {
            byte[] bytes21 = this.replyBuffer;
            int i16 = this.bufferPos;
            // cache_service and cache_data carry a sequence string, a file name and then the file
            // bytes to the end of the reply. onCreate replays such files by name: s<service>.bin,
            // b<business>.bin and the i files.
            String sequenceText = ServerHelper.readString(i16, bytes21);
            this.bufferPos = BufferSteps.offsetAfter(sequenceText, 1, i16);
            // A requestSequence of 0 accepts every cache file. Otherwise the first string must parse
            // to requestSequence. Because the zero test comes first, parseInt is reached, and can
            // throw on a non-numeric value, only when requestSequence is not 0.
            if (this.requestSequence == 0 || Integer.parseInt(sequenceText) == this.requestSequence) {
                byte[] bytes22 = this.replyBuffer;
                int i17 = this.bufferPos;
                String savedFileName = ServerHelper.readString(i17, bytes22);
                this.bufferPos = BufferSteps.offsetAfter(savedFileName, 1, i17);
                try {
                    File file2 = new File(getBaseContext().getExternalFilesDir(null).getAbsolutePath(), "eshragh");
                    if (!file2.exists()) {
                        file2.mkdirs();
                    }
                    String folderPath = getBaseContext().getExternalFilesDir(null).getAbsolutePath() + "/eshragh";
                    File file = new File(folderPath, savedFileName);
                    // The folder check from get_dnservices applies here too, and a refused name is
                    // only printed.
                    if (!isInsideFolder(new File(folderPath), file)) {
                        throw new IOException("Invalid file name: " + savedFileName);
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    byte[] bytes23 = this.replyBuffer;
                    int i18 = this.bufferPos;
                    fileOutputStream.write(bytes23, i18, length - i18);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills spinner with count option labels read from replyBuffer at bufferPos, on the UI thread.
     */
    public final void fillSpinner(final Spinner spinner, int count) {
        // Labels are read here at once, so bufferPos moves past them before the caller returns;
        // only the adapter change is posted.
        final java.util.ArrayList<String> options = new java.util.ArrayList<String>();
        for (int i = 0; i < count; i++) {
            String label = ServerHelper.readString(bufferPos, replyBuffer);
            bufferPos = BufferSteps.offsetAfter(label, 1, bufferPos);
            options.add(label);
        }
        runOnUiThread(new Runnable() {
            public final void run() {
                spinner.setAdapter(new android.widget.ArrayAdapter<String>(DrawerActivity.this, android.R.layout.simple_spinner_item, options));
            }
        });
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. The
     * separator added to the base keeps a sibling such as "data2" from passing as inside "data",
     * and the folder itself does not pass.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    // Drawer screen: the storage permission and file chooser helpers, the activity result and
    // menu handling, and two background tasks that load images and post JSON.
    public static void fail() {
        // Nothing calls it, and its body was lost.
    }

    // Clears the loading state and any deferred tap before another page is opened.
    public final void resetState() {
        // Run before an api page opens, so a stale pendingView is not replayed later.
        loadState = 0;
        pendingView = null;
    }

    /**
     * Writes the form values under group into ServerHelper.buffer from k on, as name and value
     * pairs, and returns the next position. Tagged text fields send their text, spinners their
     * position and check boxes "1" or "0". The picker buttons are named by the text in their
     * brackets: "get_location(" and "quic_search(" send the picked text, "get_multi_level(" the
     * picked id in its hint. Empty values and the unpicked "....." are left out.
     */
    public final int writeFormValues(ViewGroup group, int k) {
        // Children are visited in layout order, so the pairs follow the order of the fields on the
        // page.
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            // A tag that is not a String counts as no name, and such views send nothing.
            String name = view.getTag() instanceof String ? (String) view.getTag() : "", value = "";
            // CompoundButton, which covers check boxes and radio buttons, is tested before Button,
            // because it is a Button too.
            if (view instanceof EditText)
                value = ((EditText) view).getText().toString();
            else if (view instanceof Spinner)
                value = "" + ((Spinner) view).getSelectedItemPosition();
            else if (view instanceof CompoundButton)
                value = ((CompoundButton) view).isChecked() ? "1" : "0";
            else if (view instanceof Button && (name.indexOf("get_location(") == 0 || name.indexOf("quic_search(") == 0)) {
                // get_location(addr) sends the button's text under the name "addr", and
                // quic_search(...) works the same way.
                value = ((Button) view).getText().toString();
                name = name.substring(name.indexOf('(') + 1).replace(")", "");
            } else if (view instanceof Button && name.indexOf("get_multi_level(") == 0) {
                value = ((Button) view).getHint() == null ? "" : ((Button) view).getHint().toString();
                // "get_multi_level(" is sixteen characters, so get_multi_level(city) sends the id
                // kept in the button's hint under "city".
                name = name.substring(16).replace(")", "");
            } else {
                // Layouts are searched recursively, and plain buttons and other views without
                // children are skipped.
                if (view instanceof ViewGroup)
                    k = writeFormValues((ViewGroup) view, k);
                continue;
            }
            // "....." is the text of a picker button with nothing picked, and it is never sent.
            if (name.equals("") || value.equals("") || value.equals("....."))
                continue;
            k = ServerHelper.writeString(k, name);
            k = ServerHelper.writeString(k, value);
        }
        return k;
    }

    /**
     * save_local keeps a form on the device. The request, written from offset 0 without "service"
     * and length bytes long, goes into i0000_<id>.bin after the month and day of the save, and a
     * record is appended to list1.bin: a 4-byte length, then the id, the member, the data file's
     * key (also the tag of its row), and one row as update_list sends them (type 9, count 1, the
     * row's id and three strings, a layout block with one label). final_save sends the records.
     */
    public final void saveLocal(int length) {
        // The id is the current time in milliseconds modulo one billion, at most nine digits; two
        // saves in the same millisecond share the id and the data file.
        String id = String.valueOf(System.currentTimeMillis() % 1000000000L);
        PersianDateUtils.PersianDate date = new PersianDateUtils().new PersianDate();
        try {
            FileOutputStream data = new FileOutputStream(new File(appDataDir, "i0000_" + id + ".bin"));
            // write(int) keeps the low byte, and month and day both fit in one.
            data.write(date.month);
            data.write(date.day);
            // The stored request is the buffer from 0, as the save_local branch of onClick wrote
            // it.
            data.write(ServerHelper.buffer, 0, length);
            data.close();
            ByteArrayOutputStream record = new ByteArrayOutputStream();
            // The three strings are the id, the member and the data key. final_save reads the
            // third to find the data file.
            writeTexts(record, id, MainActivity.memberId, id);
            // Type 9 and a count of 1, the row header update_list uses, so the list screens can
            // read this record as one row.
            record.write(9);
            record.write(1);
            // The row's id followed by three strings that the list readers pass over.
            writeTexts(record, id, "", "", "");
            // A layout block with one element.
            record.write(1);
            // The label "0/<id> - 0" is the one buildLayout rewrites with the saved month and day:
            // month 7 and day 9 give "(7/<id> - 9)".
            writeTexts(record, "4", "2", "0", "2", "680", "80", "#000000", "14", "0/" + id + " - 0", "0", "", "0");
            // list1.bin is opened for appending, so each save adds one record after the earlier
            // ones.
            FileOutputStream list = new FileOutputStream(new File(appDataDir, "list1.bin"), true);
            int size = record.size();
            // The record length goes first, high byte first: 300 bytes give 0, 0, 1 and 44.
            list.write(new byte[] {(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size});
            record.writeTo(list);
            list.close();
            Toast.makeText(this, "اطلاعات در گوشی ذخیره شد", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, "اشکال در ذخیره اطلاعات", Toast.LENGTH_LONG).show();
        }
    }

    // Each text as a length byte and its bytes in ServerHelper's code page.
    private static void writeTexts(ByteArrayOutputStream out, String... texts) {
        for (String text : texts) {
            byte[] encoded = ServerHelper.encodeText(text);
            // One length byte per text, the format ServerHelper.readString reads back in
            // buildLayout and the list readers.
            out.write(encoded.length);
            out.write(encoded, 0, encoded.length);
        }
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // An item was selected
        Object tag = parent.getTag();
        // Spinners without a tag send nothing, and a negative position is ignored.
        if (tag == null || position < 0)
            return;

        // The choice asks the server for the options of the list that depends on this one
        // (get_sublist, or get_api_sublist on an api page); the answer fills that spinner.
        bufferPos = 2;
        bufferPos = ServerHelper.writeString(bufferPos, "service");
        // The spinner's tag goes as field_id and the chosen position as field_value: with tag city
        // and position 3 the server gets city and 3.
        bufferPos = ServerHelper.writeString(bufferPos, MainActivity.sessionId.indexOf("api_call") == 0 ? "get_api_sublist" : "get_sublist");
        bufferPos = ServerHelper.writeString(bufferPos, "idmember");
        bufferPos = ServerHelper.writeString(bufferPos, MainActivity.memberId);
        bufferPos = ServerHelper.writeString(bufferPos, "idbusiness");
        bufferPos = ServerHelper.writeString(bufferPos, ServicePageActivity.businessId);
        bufferPos = ServerHelper.writeString(bufferPos, "idservice");
        bufferPos = ServerHelper.writeString(bufferPos, MainActivity.sessionId);
        bufferPos = ServerHelper.writeString(bufferPos, "field_id");
        bufferPos = ServerHelper.writeString(bufferPos, tag.toString());
        bufferPos = ServerHelper.writeString(bufferPos, "field_value");
        bufferPos = ServerHelper.writeString(bufferPos, "" + position);
        ServerHelper.sendBytes(ServerHelper.buffer, bufferPos, this);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }

    /**
     * From Android 6 the read permission is requested at run time with code 1000. The chooser
     * opens only once it is granted, either here or in onRequestPermissionsResult.
     */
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


    /**
     * Only code 1000 is handled, and a refusal only shows a toast. The code 1 request made by
     * onCreate goes only to super.
     */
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

    /**
     * Any openable file type can be picked. The result returns with code 10, which starts the
     * upload.
     */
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
        // Filters the page's rows by the typed text: a row whose text contains it stays visible.
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            // Only direct children of contentLayout that are text views, buttons included, are
            // shown or hidden.
            View row = contentLayout.getChildAt(i);
            if (row instanceof android.widget.TextView)
                row.setVisibility(((android.widget.TextView) row).getText().toString().indexOf(s.toString()) >= 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {

    }

    // Loads an image from the local cache folder or from the network and sets it on a view; a
    // cached file that is empty or broken is downloaded again, as a missing one is
    public final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Target kind: 1 button, 2 round image button, 3 image view, 4 layout, 5 scroll view. A
         * failed download adds 10, so 11 to 15 select the fallback in onPostExecute.
         */
        public int state;
        public ConstraintLayout controlLayout = null;
        public Button targetButton = null;
        public ImageButton hostButton = null;
        public ImageView hostView = null;
        public HorizontalScrollView scrollHolder = null;
        /**
         * Cache file name, also tested by its prefix to choose a fallback image.
         */
        public String file = "tmp_file.png";
        /**
         * Drawable shown when the download fails.
         */
        public int placeholderId = R.drawable.default_img1;

        /**
         * A file name starting with 't' is a header and falls back to the sub_title drawable. The
         * cached file is tried first and decoded on the calling thread, and only a missing or
         * undecodable file starts a download.
         */
        public ImageLoadTask(ImageView view, String urlPrefix, String file){
            state = 3;
            placeholderId = file.charAt(0) == 't' ? R.drawable.sub_title : R.drawable.default_img2;
            hostView = view;
            this.file = file;
            try
            {
                File f = new File(appDataDir, this.file);
                FileInputStream fstr = new FileInputStream(f);
                Bitmap bm = BitmapFactory.decodeStream(fstr);
                fstr.close();
                if (bm == null)
                    throw new FileNotFoundException(f.getPath());
                onPostExecute(bm);
            }
            catch(Exception exH)
            {
                execute(urlPrefix + file);
            }
        }

        /**
         * The same cache-first order for a layout background. A failed sb<service> image retries
         * b<business>.
         */
        public ImageLoadTask(ConstraintLayout view, String urlPrefix, String file){
            state = 4;
            placeholderId = R.id.bg;
            controlLayout = view;
            this.file = file;
            try
            {
                File f = new File(appDataDir, this.file);
                FileInputStream fstr = new FileInputStream(f);
                Bitmap bm = BitmapFactory.decodeStream(fstr);
                fstr.close();
                if (bm == null)
                    throw new FileNotFoundException(f.getPath());
                onPostExecute(bm);
            }
            catch(Exception exH)
            {
                execute(urlPrefix + file);
            }
        }

        // A path that already names an image file is downloaded as it is
        public ImageLoadTask(ImageView view, String urlPrefix, String file, int placeholderId){
            // Here the caller gives the placeholder; 0 means no fallback drawable.
            state = 3;
            this.placeholderId = placeholderId;
            hostView = view;
            this.file = file;
            try
            {
                File f = new File(appDataDir, this.file);
                FileInputStream fstr = new FileInputStream(f);
                Bitmap bm = BitmapFactory.decodeStream(fstr);
                fstr.close();
                if (bm == null)
                    throw new FileNotFoundException(f.getPath());
                onPostExecute(bm);
            }
            catch(Exception exH)
            {
                // A prefix containing .jpg or .png after its first character is already the full
                // URL.
                if (urlPrefix.indexOf(".jpg") > 0 || urlPrefix.indexOf(".png") > 0)
                    execute(urlPrefix);
                else
                    execute(urlPrefix + file);
            }
        }

        // Image buttons get a round image
        public ImageLoadTask(ImageButton view, String urlPrefix, String file){
            // A missing cached file starts a download. Running out of memory or other errors leave
            // the button as it is.
            state = 2;
            hostButton = view;
            this.file = file;
            // A button wider than tall falls back to default_img2. One not yet laid out has size 0
            // and keeps default_img1.
            if (hostButton.getWidth() > hostButton.getHeight())
                placeholderId = R.drawable.default_img2;
            // An empty name downloads the prefix itself.
            if (file.equals(""))
                execute(urlPrefix + file);
            else
                try
                {
                    File f = new File(appDataDir, this.file);
                    FileInputStream fstr = new FileInputStream(f);
                    Bitmap bm = BitmapFactory.decodeStream(fstr);
                    fstr.close();
                    if (bm == null)
                        throw new FileNotFoundException(f.getPath());
                    onPostExecute(bm);
                }
                catch(FileNotFoundException exF)
                {
                    execute(urlPrefix + file);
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
                // Runs on a background thread. The result goes to onPostExecute on the UI thread.
                URL ulr = new URL(param[0]);
                URLConnection connection = ulr.openConnection();
                // The static downloadTimeout applies to both the connect and the read.
                connection.setConnectTimeout(downloadTimeout); //set the timeout in milisecounds
                connection.setReadTimeout(downloadTimeout); // set the timeout for reading the input stream
                InputStream stream = connection.getInputStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 takes half the memory of the default 32-bit format, with no alpha
                // channel.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inSampleSize = 1;
                bitmap = BitmapFactory.decodeStream(stream, null, options);
                // The image is cached only when ServicePageActivity.storagePermissionGranted is
                // set, as PNG for a name containing ".png" after its first character and as JPEG
                // at quality 100 otherwise.
                if (ServicePageActivity.storagePermissionGranted) {
                    File file = new File(appDataDir, this.file);
                    FileOutputStream outStream = new FileOutputStream(file);
                    bitmap.compress(this.file.indexOf(".png") > 0 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, outStream);
                    outStream.flush();
                    outStream.close();

                    MediaScannerConnection.scanFile(DrawerActivity.this,
                            new String[]{file.getAbsolutePath()}, null, new MediaScanListener());
                }
                // A successful load returns here with the state unchanged.
                return bitmap;
            }
            catch (NullPointerException exN)
            {
            }
            catch (SocketTimeoutException exS)
            {
                // One timeout lowers the shared timeout to 200 ms for every later download of the
                // process.
                downloadTimeout = 200;
            }
            catch (MalformedURLException exU)
            {
            }
            catch (OutOfMemoryError exO)
            {
            }
            catch (Exception ex)
            {
                // After another error a bitmap that was already decoded is still returned, and the
                // state then gains 10.
                if (bitmap != null)
                    return bitmap;
            }

            // Failed loads switch to the fallback handling in onPostExecute
            state += 10;
            // A failed image-view download has state 13, which onPostExecute turns into the
            // fallback chain.
            return bitmap;
        }


        // Sets the loaded image on the target view depending on its type,
        // or handles a failed load
        @Override
        public final void onPostExecute(Bitmap bitmap) {

            // Called directly from the constructors for cached files, and by AsyncTask after a
            // download.
            Drawable backImg = null, roundImg = null;
            if (state == 2) {
                // Round drawable for the image button
                roundImg = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                ((RoundedBitmapDrawable) roundImg).setCircular(true);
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
                targetButton.setBackgroundResource(placeholderId);
            else if (state == 12) {
                // A failed image button with placeholder 0 is hidden.
                if (placeholderId == 0)
                    hostButton.setVisibility(View.GONE);
                else
                    hostButton.setBackgroundResource(placeholderId);
            }
            else if (state == 13) {
                // Failed header and background images step through the business images:
                // st<service> to t0<business> to t<business>, and sb<service> to b0<business> to
                // b<business> with the bg drawable. Any other image view gets the placeholder when
                // it has no background.
                if (file.indexOf("st") == 0)
                    new ImageLoadTask(headerImage,
                                    baseUrl + "/pics/business/",
                                    "t0" + ServicePageActivity.businessId + ".png");
                else if (file.indexOf("t0") == 0)
                    new ImageLoadTask(headerImage,
                            baseUrl + "/pics/business/",
                            "t" + ServicePageActivity.businessId + ".png");
                else if (file.indexOf("sb") == 0)
                    new ImageLoadTask(backgroundImage,
                            baseUrl + "/pics/business/",
                            "b0" + ServicePageActivity.businessId + ".png",
                            R.drawable.bg);
                else if (file.indexOf("b0") == 0)
                    new ImageLoadTask(backgroundImage,
                            baseUrl + "/pics/business/",
                            "b" + ServicePageActivity.businessId + ".png",
                            R.drawable.bg);
                else if ((hostView != null ? hostView.getBackground() : null) == null)
                    hostView.setBackgroundResource(placeholderId);
            }
            else if (state == 14) {
                // A failed layout background retries b<business>, without a placeholder.
                if (file.indexOf("sb") == 0)
                    new ImageLoadTask(controlLayout,
                                    baseUrl + "/pics/business/",
                                    "b" + ServicePageActivity.businessId + ".png");
            }
        }
    }

    /**
     * Posts the JSON text it is given to the api_url resource with JSON content headers, then
     * reads the whole response and discards it. Any error is printed and ignored.
     */
    public final class PostJsonTask extends AsyncTask<String, Void, Void> {

        @Override
        public final Void doInBackground(String... params) {
            try{
                URL url = new URL(getResources().getString(R.string.api_url));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");

                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept","application/json");
                conn.setDoOutput(true);

                String jsonInputString = params[0];

                try(OutputStream os = conn.getOutputStream()) {
                    // The body is sent as UTF-8 bytes.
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

    // The refresh timer of a page closed before its answer came stops with the page.
    @Override
    public final void onDestroy() {
        // A page closed before its answer came otherwise leaves the timer running, whose task
        // calls onBackPressed on a finished page.
        if (refreshTimer != null)
            refreshTimer.cancel();
        super.onDestroy();
    }

    /**
     * Handles results by request code. Codes 1, 3 and 5 write into activeButton. Code 2 restores
     * the page's service, log, item and business ids after a child page. Codes 7 and 8 reconnect,
     * and 7 also goes back when the cart is empty. Code 9 writes the multi-level pick, 10 starts
     * the upload of a chosen file and 11 links the uploaded file. Codes 3 and 4 leave the switch
     * and reach the reconnect at the end.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        switch (requestCode) {
            // Code 1 writes the path of the returned URI into activeButton.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = returnIntent.getData();
                    activeButton.setText(uri.getPath());
                }
                return;
            // A child page returned: the saved service id, log id and item id come back, and a
            // business switched by run_business is restored.
            case 2:
                if (MainActivity.pendingAction > 0) {
                    ServerHelper.connect(this);
                }

                MainActivity.sessionId = currentMenu;
                logId = currentLogId;
                credit = headerText;
                if (!footerText.equals("0"))
                {
                    ServicePageActivity.businessId = footerText;
                    footerText = "0";
                }
                // A pending back(N) closes this page too, one level per return.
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
            // An empty cart after the cart screen goes back further. Case 7 then continues into
            // case 8 and reconnects.
            case 7:
                if (itemCounts.size()==0)
                    onBackPressed();
            case 8:
                if (MainActivity.pendingAction > 0)
                    ServerHelper.connect(this);
                return;
            // The quick-search result goes into the button that opened it.
            case 5:
                activeButton.setText(QuicSearchActivity.selectedText);
                return;
            case 3:
                // The map result is written only when a location or a path was chosen.
                if (!MapsActivity.savedLocation.equals("") || !MapsActivity.pathId.equals("0"))
                {
                    if (MainActivity.pendingAction > 0)
                        ServerHelper.connect(this);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activeButton.setText(MapsActivity.savedLocation);
                        }
                    });
                }
                break;
            case 4:
                break;
            // The chosen file's display name, taken from the provider's DISPLAY_NAME column, is
            // appended to cacheFileName: b12_m40_s55_fphoto_r3 becomes
            // b12_m40_s55_fphoto_r3_pic.jpg.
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
                // After a successful upload (uploadMode 1), b12_m40_s55_fphoto_r3_pic.jpg gives
                // the button b_photo the tag link:<host>/media/uploades/ followed by that name, so
                // a tap opens the file.
                if (UploadToServer.uploadMode == 1)
                {
                    String parts[] = cacheFileName.split("_");
                    for (int i = 0; i < parts.length; i++)
                    {
                        // The part starting with "f" names the field; its "b_<field>" button gets
                        // the uploaded file's link as its tag.
                        if ((parts[i].substring(0, 1)).equals("f")){
                            View shown = contentLayout.findViewWithTag("b_" + parts[i].substring(1));
                            if (shown != null)
                                shown.setTag("link:" + baseUrl + "/media/uploades/" + cacheFileName);
                            break;
                        }
                    }

                    cacheFileName = "";
                }
                return;
            default:
                return;
        }
        // Reached only by codes 3 and 4, which reconnect when MainActivity.pendingAction is
        // positive.
        if (MainActivity.pendingAction > 0)
            ServerHelper.connect(this);
    }

    /**
     * The refresh timer stops first. An open drawer is only closed. While a list is loading, the
     * press is deferred like a tap. Otherwise the page count drops, and leaving the last page ends
     * the task and the process.
     */
    @Override
    public final void onBackPressed() {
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
            // Reaching 0 or below marks exitRequested, so the next start shows the splash again.
            if (--MainActivity.scaleFactorBase <=0)
                exitRequested = true;
            logId = "0";
            MainActivity.sessionId = currentMenu;
            cellHeight = 0;
            ServerHelper.disconnect(this);
            // Closing the last page ends the process; any other page just finishes and returns to
            // the one below.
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
        // The platform item is made visible only for members 6 and 23381, and it is never hidden
        // here.
        if (MainActivity.memberId.equals("6") || MainActivity.memberId.equals("23381"))
            menu.findItem(R.id.platform).setVisible(true);
        return true;
    }
}

package app.ui;

import android.Manifest;
import android.graphics.Color;
import android.media.ToneGenerator;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import base.BaseActivity;
import com.eshragh.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.haj_ziyarat.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import network.PacketListener;

/**
 * Activity hosting the navigation drawer. It also receives text changes, packets, clicks and
 * spinner selections, and builds its screens from byte-encoded layout descriptions.
 */
public final class DrawerActivity
        extends BaseActivity
        implements
        NavigationView.OnNavigationItemSelectedListener
        , TextWatcher
        , PacketListener
        , View.OnClickListener
        , AdapterView.OnItemSelectedListener
{

    public static int currentPosition;

    public final static String[] REQUIRED_PERMISSIONS = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    public static String userName = "";
    public static String logId = "0";
    public static String credit = "0";
    public static boolean keepOpen = true;
    public static File appDataDir = null;
    public static boolean cacheEnabled = false;
    public static boolean dataReady = false;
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
    public static Button activeButton = null;
    public static boolean bookmarked = false;
    public static int backStep = 0;
    public static byte[] apiCallBuffer = null ;
    public static ToneGenerator toneGenerator = null;
    public static HashMap itemCounts = null;
    public static HashMap cachedParams = null;
    public static HashMap imageCache = new HashMap();

    public static int displayScale = 1;
    public static String cloneId = "0";
    public static int backgroundColor = Color.WHITE;
    public static int refreshDelay = 5000;
    public LinearLayout.LayoutParams cellLayoutParams;
    public int loadState;
    public int imageIndex;
    public int checksum;
    public byte[] imageBytes;
    public int calendarMode;
    public int maxLevel;
    public int doneCount;
    public int cellHeight;
    public int cellMargin;
    public int cellPadding;
    public int baseFontSize;
    public LinearLayout contentLayout;
    public LinearLayout bottomLayout;
    public LinearLayout topLayout;
    public EditText editField;
    public EditText emailInput;
    public EditText codeInput;
    public ImageView backgroundImage;
    public ImageView headerImage;
    public ImageButton backButton;
    public ImageButton menuButton;
    public DrawerLayout drawerLayout;
    public View pendingView;
    public Timer refreshTimer;
    public ConstraintLayout backgroundLayout;
    public ScrollView scrollView;
    public Button multiLevelButton;
    public Button actionButton;
    public String headerText;
    public String footerText;
    public String errorText;
    public String currentMenu;
    public String currentValue;
    public String currentLogId;
    public String baseUrl;
    public String cacheKey;
    public boolean exitRequested;
    public boolean isChecked;

    /**
     * Builds views into p_layout from the element list starting at p_data[p_startIndex]. It
     * returns how many bytes it consumed, including the leading count byte, so a caller can skip
     * past a nested block. For one element whose twelve fields hold 30 characters in total, the
     * return is 1 + 12 + 30 = 43.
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

        nextIndex = p_startIndex ;

        nextIndex++;
        // The count is a signed byte, so values above 127 read as negative. Like zero, they
        // produce no elements while still consuming the one byte.
        itemCount = p_data[ nextIndex - 1 ];


        for(elementIndex = 1; elementIndex <= itemCount; elementIndex ++){

            // Fields must be read in exactly this order. Each takes its length plus one byte, and
            // the cursor must pass every one, used or not, to stay aligned with the next element.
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


            // Only the first element of a list, and only when tagged "4", gets its label rewritten
            // from the file named after p_layout's tag.
            if ( nextTag.equals( "4" )
                 &&
                 elementIndex == 1
               )
            {

                if (MainActivity.sessionId.equals("3647")) {
                    try {
                        String path = getBaseContext().getExternalFilesDir(null).getAbsolutePath() + "/acmeapp";
                        String fileName = "i0000_" + p_layout.getTag().toString() + ".bin";

                        File file = new File(path, fileName);
                        // A missing file throws FileNotFoundException, an IOException, so the
                        // catch below leaves the label unchanged.
                        FileInputStream inputStream = new FileInputStream(file);

                        if (file.exists()) {

                            FileInputStream fileInputStream = new FileInputStream(file);

                            byte[] bytes = new byte[2];

                            fileInputStream.read(bytes, 0, 2);
                            fileInputStream.close();

                            // Masking gives values 0 to 255 instead of signed bytes.
                            int month = bytes[0] & 0xFF;
                            int day = bytes[1] & 0xFF;

                            int pos1 = labelText.indexOf("/");
                            int pos2 = labelText.indexOf("-");

                            if ( pos1 > 0
                                    &&
                                    pos2 > 0
                            ) {
                                // Keeps the text from "/" up to two characters before "-". For
                                // "x/12 - y", pos1 is 1 and pos2 is 5, so month 7 and day 9 give
                                // "(7/12 - 9)". The "-" must sit at least one character after "/",
                                // otherwise substring throws StringIndexOutOfBoundsException,
                                // which the IOException catch does not handle.
                                labelText = "(" + month + labelText.substring(pos1, pos2 - 1) + " - " + day + ")" ;
                            }
                        }
                    }
                    catch (IOException e) {


                        e.printStackTrace();
                    }
                }

                // Same label rewrite as above, for the other session id.
                if (MainActivity.sessionId.equals("3648")) {
                    try {
                        String path = getBaseContext().getExternalFilesDir(null).getAbsolutePath() + "/acmeapp";
                        String fileName = "i0000_" + p_layout.getTag().toString() + ".bin";

                        File file = new File(path, fileName);
                        FileInputStream inputStream = new FileInputStream(file);

                        if (file.exists()) {

                            FileInputStream fileInputStream = new FileInputStream(file);

                            byte[] bytes = new byte[2];

                            fileInputStream.read(bytes, 0, 2);
                            fileInputStream.close();

                            int month = bytes[0] & 0xFF;
                            int day = bytes[1] & 0xFF;

                            int pos1 = labelText.indexOf("/");
                            int pos2 = labelText.indexOf("-");

                            if ( pos1 > 0
                                 &&
                                 pos2 > 0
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


            // These fields must be decimal integers. Integer.valueOf throws NumberFormatException
            // otherwise, and nothing in this method catches it.
            type 		  =	Integer.valueOf( layoutType ) ;
            width 		  = Integer.valueOf( layoutWidth );
            height 		  = Integer.valueOf( layoutHeight );
            labelAreaHeight = 720 ;
            // Centres the element horizontally in a 720-unit row: width 600 gives margins of 60 on
            // each side. Widths above 720 give negative margins.
            elementMargin 	  = ( labelAreaHeight - width ) / 2;
            // Prepare gravity attribute
            gravity = Integer.valueOf( gravityStr );
            // Create layout
            cellLayoutParams = new LinearLayout.LayoutParams( width, height );
            cellLayoutParams.setMargins( elementMargin, 5, elementMargin, 0 ) ;
            // Re-scale given unit base width and height
            ServerHelper.scaleLayoutParams( p_metrics, cellLayoutParams );


            // Types other than 1, 2, 4 and 5 create no view, but their fields have already been
            // consumed.
            switch ( type ) {
                // Nested layout
                case 1:
                    // Tag "0" reuses p_layout itself: its own params and orientation are replaced
                    // and the children are added straight into it.
                    if ( nextTag.equals( "0" ) ) {
                        p_layout.setLayoutParams( cellLayoutParams );
                        p_layout.setPadding( 0,0,0,0 );
                        p_layout.setOrientation( orientation.equals( "1" ) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL );
                        // The nested call returns its byte count, which moves the cursor past the
                        // nested block before the next sibling is read.
                        nextIndex += buildLayout( p_layout, p_metrics, p_data, nextIndex ) ;
                    }
                    else{
                        newLinearLayout = new LinearLayout( getBaseContext() );
                        // The child copies the parent's id and tag, so the tag-based file lookup
                        // above still works inside nested layouts.
                        newLinearLayout.setId( p_layout.getId() );
                        newLinearLayout.setTag( p_layout.getTag() );
                        if ( orientation.equals( "1" ) ) { newLinearLayout.setOrientation( LinearLayout.VERTICAL ) ; } else { newLinearLayout.setOrientation( LinearLayout.HORIZONTAL ) ; } ;

                        cellLayoutParams = new LinearLayout.LayoutParams( width, height );
                        // These zero margins replace the centring margins set before the switch.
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

                    // Not focusable, with no cursor and no background, so the field works as a
                    // label.
                    EditText editText = new EditText( this );

                    editText.setText( labelText );
                    editText.setBackgroundResource( 0 );
                    editText.setFocusable( false );
                    editText.setCursorVisible( false );
                    // Gravity values other than 1, 2 and 3 keep the default.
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

                    editText.setTextSize( TypedValue.COMPLEX_UNIT_SP, Integer.valueOf( labelFontSize ) );
                    // Color.parseColor throws IllegalArgumentException for an unrecognised colour
                    // string.
                    editText.setTextColor( Color.parseColor( textColor ) );
                    editText.setPadding(0,0,0,0);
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
                    // 58 and 40 are the char codes of ':' and '('. A cacheCode containing either
                    // after its first character becomes the click tag as is. This check runs
                    // before actionCode is parsed, so actionCode needs to be numeric only when it
                    // fails.
                    if ( cacheCode.indexOf( 58 ) > 0 || cacheCode.indexOf( 40 ) > 0 )
                    {
                        newButton.setTag( cacheCode  );
                        newButton.setOnClickListener( this );
                    }
                    else
                    if ( Integer.valueOf( actionCode ) > 0 ) {
                        // The "S" prefix keeps action-code tags apart from cacheCode tags.
                        newButton.setTag( "S" + actionCode );
                        newButton.setOnClickListener( this );
                    }
                    else
                    {
                        newButton.setTextColor( Color.parseColor( "#404040" ) ) ;
                        newButton.setEnabled( false ) ;
                    }

                    // The id comes from contentLayout's child count, not p_layout's: with 3
                    // children in contentLayout the button gets 1003.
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
                    // The text after the last "/" is the image file name and the rest is its path,
                    // so "img/icons/a.png" gives "img/icons/" and "a.png". replace removes every
                    // occurrence of the file name, not only the trailing one.
                    String[] parts3 = labelText.split("/");

                    String imageFile3 = parts3.length > 0 ? parts3[parts3.length - 1] : "";
                    String imagePath3 = labelText.replace(imageFile3, "");

                    new ImageLoadTask( newImageButton, imagePath3 , imageFile3 , 0 );
                    newImageButton.setScaleType( ImageView.ScaleType.CENTER ) ;
                    // The button is 10 units narrower and shorter than the cell. The 10-unit right
                    // margin and the 5-unit top and bottom margins take up that space.
                    cellLayoutParams = new LinearLayout.LayoutParams( width -10 , height-10 );
                    cellLayoutParams.setMargins( 0,5,10,5 ) ;
                    ServerHelper.scaleLayoutParams( p_metrics , cellLayoutParams );
                    newImageButton.setLayoutParams( cellLayoutParams );

                    p_layout.addView( newImageButton );

                     break;

            }
        }



        return nextIndex - p_startIndex;
    }

}

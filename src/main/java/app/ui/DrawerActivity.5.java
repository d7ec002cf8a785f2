package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.media.b_2;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.v_2;
import androidx.constraintlayout.widget.ConstraintLayout;

import base.BaseActivity;
import com.eshragh.MainActivity;
import com.telvovo.ServicePageActivity;
import com.google.android.material.navigation.NavigationView;
import com.haj_ziyarat.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;

import network.Packet;
import network.PacketListener;
import util.StringUtils;

/**
 * Activity whose content is built and updated from server replies. onDataReceived copies each
 * reply into imageBytes and walks it with checksum as the read offset. Most command branches hand
 * the rest of that walk to a Runnable posted with runOnUiThread. Those Runnables read imageBytes
 * and checksum when they run, not when they are posted, so a later reply that arrives first
 * overwrites the buffer and resets the offset to 0 before they read. The static fields are shared
 * by every instance and keep their values across activity restarts within the process.
 */
public final class DrawerActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, TextWatcher, PacketListener, View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Cleared together with pageCount whenever get_business_info arrives for a service id that
     * does not start with "api_call".
     */
    public static byte[] apiCallBuffer = null;
    public static File appDataDir = null;
    /**
     * Log ids by service id. It is written on every idlog pair, so it must be assigned before the
     * first reply that carries one.
     */
    public static HashMap cachedParams = null;
    public static boolean keepOpen = true;
    public static String credit = "0";
    public static String userName = "";
    /**
     * Zero makes onDataReceived drop every reply after copying it.
     */
    public int cellHeight;
    public String currentValue;
    /**
     * The read offset into imageBytes, and into the list-file record buffer while a list file is
     * read. It also holds the length of the get_dnservices request built at the end of
     * get_business_info.
     */
    public int checksum;
    public LinearLayout bottomLayout;
    /**
     * Compared with the first value of cache replies and of get_business_info; 0 accepts every
     * cache reply.
     */
    public int calendarMode;
    public Button actionButton;
    /**
     * Receive buffer for the current reply. It is reused, so it can be longer than the reply it
     * holds.
     */
    public byte[] imageBytes;
    public LinearLayout contentLayout;
    public EditText codeInput;
    public ConstraintLayout backgroundLayout;
    public EditText editField;
    /**
     * 2 stops a get_hybrid_list page and its follow-up request; it is reset to 0 when paging ends.
     */
    public int loadState;
    /**
     * A view whose click is replayed once get_hybrid_list paging ends.
     */
    public View pendingView;
    public String currentLogId;
    /**
     * The service id to return to after an error service has been opened; msg_back, msg_stay and
     * msg_refresh restore it.
     */
    public String currentMenu;
    /**
     * The service id opened when a reply reports status "0"; an empty value turns that off.
     */
    public String errorText;
    public Timer refreshTimer;
    public int baseFontSize;
    /**
     * Replaced for each view that is built, so it describes only the last one.
     */
    public LinearLayout.LayoutParams cellLayoutParams;
    public LinearLayout rootLayout;
    public ScrollView scrollView;
    public ImageView backgroundImage;
    public ImageView headerImage;
    /**
     * Holds a colour set by get_business_info, used as the sub-title text colour.
     */
    public int cellPadding;
    public String baseUrl;
    public boolean isChecked;
    /**
     * Files received in the current get_dnservices batch; reset when a mode 1 reply starts a
     * batch.
     */
    public int doneCount;
    public int maxLevel;

    public static int pageCount;
    /**
     * Reset to "0" when a service ends, and by get_business_info when caching is off.
     */
    public static String logId = "0";
    public static boolean bookmarked = false;
    public static boolean cacheEnabled = false;
    /**
     * Set by get_business_info and kept across instances, since it is static.
     */
    public static int backgroundColor = Color.WHITE;

    // Dispatches a server reply by the command name at its start.
    @Override
    public final void onDataReceived(Packet packet, int length) {
        // Cleared on every reply. Only the get_business_info Runnable sets it, when it wipes the
        // cached files, and the end of that same Runnable tests it to ask for a fresh download.
        this.isChecked = false;
        byte[] bytes = this.imageBytes;
        // imageBytes is reused between replies and replaced only when it is shorter than length.
        // It can therefore be longer than the current reply and still hold bytes of an earlier one
        // past position length. Readers must be bounded by length, as the loops that compare
        // checksum with length are; imageBytes.length says nothing about the current reply.
        if (bytes == null || bytes.length < length) {
            this.imageBytes = null;
            this.imageBytes = new byte[length];
        }
        System.arraycopy(packet.data, 0, this.imageBytes, 0, length);
        // Every reply starts with its command name at offset 0. The offset is reset here because
        // the field still holds the position where the previous reply stopped.
        this.checksum = 0;
        String readString = ServerHelper.readString(0, this.imageBytes);
        this.checksum = v_2.g(readString, 1, this.checksum);
        // The refresh timer is cancelled when the last packet arrives, before the cellHeight
        // check, so it is cancelled even for a reply that is then dropped. Timer.cancel may be
        // called more than once.
        if (packet.last) {
            Timer timer = this.refreshTimer;
            if (timer != null) {
                timer.cancel();
            }
        }
        getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // heightPixels is replaced by a height derived from the width at a 720 by 1280 ratio, so
        // later scaling ignores the real screen height. A width of 1080 gives 1080 * 1280 / 720 =
        // 1920, whatever the device reports.
        displayMetrics.heightPixels = (displayMetrics.widthPixels * 1280) / 720;
        // A zero cellHeight makes every reply stop here, after the copy and the timer check.
        // msg_back, msg_stay and msg_refresh set it to zero, so the replies that follow those are
        // dropped until cellHeight is set again.
        if (this.cellHeight == 0) {
            return;
        }
        // currentValue is emptied for each reply that passes the check above, so execute sees an
        // empty value when its reply carries none.
        this.currentValue = "";
        // cache_service and cache_data skip every branch below and go to the file write at the end
        // of the method.
        if (!readString.equals("cache_service") && !readString.equals("cache_data")) {
            // update_view holds a count byte, then that many name and value string pairs, applied
            // to views found by tag in contentLayout. The count is a signed byte, so a value of
            // 128 or more reads as negative and no pair is applied.
            if (readString.equals("update_view")) {
                byte[] bytes2 = this.imageBytes;
                int i1 = this.checksum;
                this.checksum = i1 + 1;
                byte b2 = bytes2[i1];
                for (int i = 0; i < b2; i++) {
                    byte[] bytes3 = this.imageBytes;
                    String readString2 = ServerHelper.readString(this.checksum, bytes3);
                    this.checksum = v_2.g(readString2, 1, this.checksum);
                    byte[] bytes4 = this.imageBytes;
                    String readString3 = ServerHelper.readString(this.checksum, bytes4);
                    this.checksum = v_2.g(readString3, 1, this.checksum);
                    if (readString2.equals("sub_title")) {
                        this.editField.setText(readString3);
                        this.editField.setHorizontallyScrolling(true);
                        this.baseFontSize = MainActivity.baseFontSize;
                    } else if (readString2.equals("idlog")) {
                        // The log id is kept in three places: the static logId, this instance, and
                        // cachedParams under the service id current at this moment. An idservice
                        // pair earlier in the same reply therefore changes the key used here.
                        logId = readString3;
                        this.currentLogId = readString3;
                        cachedParams.put(MainActivity.sessionId, readString3);
                    } else if (readString2.equals("idservice")) {
                        // The header and background images are reloaded for the new id from the
                        // /pics/services/ folder under baseUrl. An idlog pair later in this reply
                        // is stored under this new id.
                        MainActivity.sessionId = readString3;
                        new ImageLoadTask(this.headerImage, StringUtils.concat(new StringBuilder(), this.baseUrl, "/pics/services/"), StringUtils.concat(b_2.b("st"), MainActivity.sessionId, ".png"));
                        new ImageLoadTask(this.backgroundImage, StringUtils.concat(new StringBuilder(), this.baseUrl, "/pics/services/"), StringUtils.concat(b_2.b("sb"), MainActivity.sessionId, ".png"));
                    } else if (readString2.equals("idbusiness")) {
                        // The main activity and the service-page activity each keep their own
                        // business id, and both are set here.
                        MainActivity.businessId = readString3;
                        ServicePageActivity.businessId = readString3;
                    } else {
                        // Default parts for names without a media prefix. strArr[1] is read only
                        // when str is non-empty, and only the media prefixes set str.
                        String[] strArr = {"0", "1", "2"};
                        String str = "";
                        // Media names need at least three colon-separated parts, or split[2]
                        // throws and ends the handler. For "IMAGE:abc:12" the id is 12 and the
                        // name becomes "get_image(12)". The value later goes into the tag of the
                        // button tagged "b_12", and the button tagged "get_image(12)" gets "abc"
                        // as its hint. These prefix tests run before the test for a leading "I"
                        // below, so "IMAGE:" names never reach that test.
                        if (readString2.indexOf("IMAGE:") == 0) {
                            String[] split = readString2.split(":");
                            String str2 = split[2];
                            StringBuilder b3 = b_2.b("get_image(");
                            b3.append(split[2]);
                            b3.append(")");
                            readString2 = b3.toString();
                            str = str2;
                            strArr = split;
                        } else if (readString2.indexOf("VOICE:") == 0) {
                            String[] split2 = readString2.split(":");
                            String str3 = split2[2];
                            StringBuilder b4 = b_2.b("get_voide(");
                            b4.append(split2[2]);
                            b4.append(")");
                            readString2 = b4.toString();
                            strArr = split2;
                            str = str3;
                        } else if (readString2.indexOf("VIDEO:") == 0) {
                            String[] split3 = readString2.split(":");
                            String str4 = split3[2];
                            StringBuilder b5 = b_2.b("get_video(");
                            b5.append(split3[2]);
                            b5.append(")");
                            readString2 = b5.toString();
                            strArr = split3;
                            str = str4;
                        } else if (readString2.indexOf("VIDEO:") == 0) {
                            String[] split3 = readString2.split(":");
                            String str4 = split3[2];
                            StringBuilder b5 = b_2.b("get_video(");
                            b5.append(split3[2]);
                            b5.append(")");
                            readString2 = b5.toString();
                            strArr = split3;
                            str = str4;
                        } else if (readString2.indexOf("multi_level:") == 0) {
                            String replace = StringUtils.concat(b_2.b("get_multi_level("), readString2.split(":")[1], ")");
                            String[] split4 = readString3.split(":");
                            View findViewWithTag = this.contentLayout.findViewWithTag(replace);
                            if (findViewWithTag != null) {
                                Button button = (Button) findViewWithTag;
                                button.setText(split4[1]);
                                button.setHint(split4[0]);
                            }
                            readString2 = replace;
                            strArr = split4;
                        } else if (readString2.indexOf("I") == 0 && readString3.contains("/")) {
                            ImageButton imageButton = (ImageButton) this.contentLayout.findViewWithTag(readString2);
                            String[] split5 = readString3.split("/");
                            String str5 = split5.length > 0 ? split5[split5.length - 1] : "";
                            String name = readString3.replace(str5, "");
                            if (name.indexOf("http://") != 0) {
                                name = b_2.a("http://", name);
                            }
                            new ImageLoadTask(imageButton, name, str5, 0);
                            continue;
                        }
                        // Errors from a missing button, or from a view of another type, are caught
                        // and logged per pair, so one bad media entry does not stop the rest of
                        // the loop.
                        if (!str.equals("")) {
                            try {
                                ((Button) this.contentLayout.findViewWithTag("b_" + str)).setTag(readString3);
                                ((Button) this.contentLayout.findViewWithTag(readString2)).setHint(strArr[1]);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        } else {
                            View findViewWithTag2;
                            // Names containing "_chbx" after the first character fall back to a
                            // lookup by id, with the value parsed as the id. A non-numeric value
                            // there throws NumberFormatException, which is not caught and ends the
                            // handler.
                            if (readString2.indexOf("_chbx") > 0) {
                                findViewWithTag2 = this.contentLayout.findViewWithTag(readString2);
                                if (findViewWithTag2 == null) {
                                    findViewWithTag2 = this.contentLayout.findViewById(Integer.parseInt(readString3));
                                }
                            } else {
                                findViewWithTag2 = this.contentLayout.findViewWithTag(readString2);
                            }
                            if (findViewWithTag2 != null) {
                                // The four View.* values change visibility or the enabled state.
                                // The type-specific update below still runs with the same value.
                                if (readString3.equals("View.GONE")) {
                                    findViewWithTag2.setVisibility(8);
                                } else if (readString3.equals("View.VISIBLE")) {
                                    findViewWithTag2.setVisibility(0);
                                } else if (readString3.equals("View.ENABLE")) {
                                    findViewWithTag2.setEnabled(true);
                                } else if (readString3.equals("View.DISABLE")) {
                                    findViewWithTag2.setEnabled(false);
                                }
                                if (findViewWithTag2 instanceof EditText) {
                                    ((EditText) findViewWithTag2).setText(readString3);
                                    // Names starting with "_fieldn" also drive a radio group:
                                    // removing every "n" gives the group tag, so "_fieldn3" refers
                                    // to the group "_field3". The value picks the button: 9 to 11
                                    // checks "_field3_chbx4", 12 to 14 "_field3_chbx3", 15 to 17
                                    // "_field3_chbx2", and 18 to 20 "_field3_chbx1". Any other
                                    // number leaves the group cleared, and a non-integer value
                                    // throws NumberFormatException.
                                    if (readString2.indexOf("_fieldn") == 0) {
                                        String replace2 = readString2.replace("n", "");
                                        RadioGroup radioGroup = (RadioGroup) this.contentLayout.findViewWithTag(replace2);
                                        if (radioGroup != null) {
                                            radioGroup.clearCheck();
                                            if (!replace2.equals("")) {
                                                int level;
                                                switch (Integer.valueOf(readString3).intValue()) {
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
                                                    RadioButton radioButton = (RadioButton) this.contentLayout.findViewWithTag(replace2 + "_chbx" + level);
                                                    if (radioButton != null) {
                                                        radioButton.setChecked(true);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (findViewWithTag2 instanceof RadioButton) {
                                    ((RadioButton) findViewWithTag2).setChecked(!readString3.equals("0"));
                                } else if (findViewWithTag2 instanceof CheckBox) {
                                    ((CheckBox) findViewWithTag2).setChecked(!readString3.equals("0"));
                                } else if (findViewWithTag2 instanceof Button) {
                                    // A value starting with "link:" becomes the button tag. Any
                                    // other value is split at its first colon, so "12:Open" gives
                                    // hint "12" and text "Open". A colon at position 0, or no
                                    // colon, sets the whole value as text.
                                    int indexOf = readString3.indexOf("link:");
                                    int indexOf2 = readString3.indexOf(":");
                                    if (indexOf == 0) {
                                        findViewWithTag2.setTag(readString3);
                                    } else {
                                        Button button2 = (Button) findViewWithTag2;
                                        if (indexOf2 > 0) {
                                            button2.setText(readString3.substring(indexOf2 + 1));
                                            button2.setHint(readString3.substring(0, indexOf2));
                                        } else {
                                            button2.setText(readString3);
                                        }
                                    }
                                } else if (findViewWithTag2 instanceof Spinner) {
                                    Spinner spinner = (Spinner) findViewWithTag2;
                                    throw null;
                                } else {
                                    // Any other view type is treated as a date group, made of the
                                    // views tagged name + "year", "mon" and "day". Only a value
                                    // with exactly three "/" parts is used. A four-digit first
                                    // part keeps its last two digits, and one-digit parts get a
                                    // leading zero, so "2345/6/7" fills 45, 06 and 07. If the year
                                    // view exists but the month or day view does not, the cast
                                    // gives null and setText throws.
                                    View findViewWithTag3 = this.contentLayout.findViewWithTag(readString2 + "year");
                                    if (findViewWithTag3 != null) {
                                        String[] split6 = readString3.split("/");
                                        if (split6.length == 3) {
                                            if (split6[0].length() == 4) {
                                                split6[0] = split6[0].substring(2);
                                            }
                                            if (split6[1].length() < 2) {
                                                split6[1] = b_2.b("0").append(split6[1]).toString();
                                            }
                                            if (split6[2].length() < 2) {
                                                split6[2] = b_2.b("0").append(split6[2]).toString();
                                            }
                                            ((EditText) findViewWithTag3).setText(split6[0]);
                                            ((EditText) this.contentLayout.findViewWithTag(readString2 + "mon")).setText(split6[1]);
                                            ((EditText) this.contentLayout.findViewWithTag(readString2 + "day")).setText(split6[2]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            } else if (readString.equals("save_local")) {
                // save_local has no count: name and value pairs are read until the offset reaches
                // length. Only EditText, RadioButton and CheckBox views are updated; views of
                // other types found by tag are passed over.
                while (true) {
                    int i2 = this.checksum;
                    if (i2 >= length) {
                        return;
                    }
                    byte[] bytes5 = this.imageBytes;
                    String readString4 = ServerHelper.readString(i2, bytes5);
                    this.checksum = v_2.g(readString4, 1, this.checksum);
                    byte[] bytes6 = this.imageBytes;
                    String readString5 = ServerHelper.readString(this.checksum, bytes6);
                    this.checksum = v_2.g(readString5, 1, this.checksum);
                    View findViewWithTag4;
                    if (readString4.indexOf("_chbx") > 0) {
                        findViewWithTag4 = this.contentLayout.findViewWithTag(readString4);
                        if (findViewWithTag4 == null) {
                            findViewWithTag4 = this.contentLayout.findViewById(Integer.parseInt(readString5));
                        }
                    } else {
                        findViewWithTag4 = this.contentLayout.findViewWithTag(readString4);
                    }
                    if (findViewWithTag4 != null) {
                        if (findViewWithTag4 instanceof EditText) {
                            EditText editText = (EditText) findViewWithTag4;
                            editText.setText(readString5);
                            // Same radio-group rule as in update_view.
                            if (readString4.indexOf("_fieldn") == 0) {
                                String replace3 = readString4.replace("n", "");
                                RadioGroup radioGroup2 = (RadioGroup) this.contentLayout.findViewWithTag(replace3);
                                if (radioGroup2 != null) {
                                    radioGroup2.clearCheck();
                                    if (!replace3.equals("")) {
                                        int level;
                                        switch (Integer.valueOf(readString5).intValue()) {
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
                                            RadioButton radioButton2 = (RadioButton) this.contentLayout.findViewWithTag(replace3 + "_chbx" + level);
                                            if (radioButton2 != null) {
                                                radioButton2.setChecked(true);
                                                editText.setText(readString5);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (findViewWithTag4 instanceof RadioButton) {
                            ((RadioButton) findViewWithTag4).setChecked(!readString5.equals("0"));
                        } else if (findViewWithTag4 instanceof CheckBox) {
                            ((CheckBox) findViewWithTag4).setChecked(!readString5.equals("0"));
                        }
                    }
                }
            } else if (readString.equals("update_list")) {
                // The first string is read here on the delivering thread, and the Runnable
                // continues from the offset after it.
                byte[] bytes7 = this.imageBytes;
                String readString6 = ServerHelper.readString(this.checksum, bytes7);
                this.checksum = v_2.g(readString6, 1, this.checksum);
                runOnUiThread(new Runnable() {
                    public final void run() {
                        byte[] bytes = imageBytes;
                        int i = DrawerActivity.this.checksum;
                        String string = ServerHelper.readString(i, bytes);
                        DrawerActivity.this.checksum = v_2.g(string, 1, i);
                        byte[] bytes2 = DrawerActivity.this.imageBytes;
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        int i2 = drawerActivity.checksum;
                        drawerActivity.checksum = i2 + 1;
                        byte b = bytes2[i2];
                        DrawerActivity drawerActivity2 = DrawerActivity.this;
                        int i3 = drawerActivity2.checksum;
                        drawerActivity2.checksum = i3 + 1;
                        byte b2 = drawerActivity2.imageBytes[i3];
                        // Only a type byte of 9 builds rows; for any other value, the count and
                        // the records after it are left unread. The count is a signed byte, so 128
                        // or more builds nothing.
                        if (b == 9) {
                            for (int i4 = 0; i4 < b2; i4++) {
                                DrawerActivity drawerActivity3 = DrawerActivity.this;
                                byte[] bytes3 = drawerActivity3.imageBytes;
                                String string2 = ServerHelper.readString(drawerActivity3.checksum, bytes3);
                                DrawerActivity drawerActivity4 = DrawerActivity.this;
                                drawerActivity4.checksum = v_2.g(string2, 1, drawerActivity4.checksum);
                                DrawerActivity drawerActivity5 = DrawerActivity.this;
                                byte[] bytes4 = drawerActivity5.imageBytes;
                                String string3 = ServerHelper.readString(drawerActivity5.checksum, bytes4);
                                DrawerActivity drawerActivity6 = DrawerActivity.this;
                                drawerActivity6.checksum = v_2.g(string3, 1, drawerActivity6.checksum);
                                DrawerActivity drawerActivity7 = DrawerActivity.this;
                                byte[] bytes5 = drawerActivity7.imageBytes;
                                String string4 = ServerHelper.readString(drawerActivity7.checksum, bytes5);
                                DrawerActivity drawerActivity8 = DrawerActivity.this;
                                drawerActivity8.checksum = v_2.g(string4, 1, drawerActivity8.checksum);
                                DrawerActivity drawerActivity9 = DrawerActivity.this;
                                byte[] bytes6 = drawerActivity9.imageBytes;
                                String string5 = ServerHelper.readString(drawerActivity9.checksum, bytes6);
                                DrawerActivity drawerActivity10 = DrawerActivity.this;
                                drawerActivity10.checksum = v_2.g(string5, 1, drawerActivity10.checksum);
                                LinearLayout linearLayout = new LinearLayout(DrawerActivity.this.getBaseContext());
                                DrawerActivity.this.cellLayoutParams = new LinearLayout.LayoutParams(-1, -1);
                                linearLayout.setLayoutParams(DrawerActivity.this.cellLayoutParams);
                                linearLayout.setBackgroundResource(R.drawable.frame);
                                // The row id comes from the record's first string, which must be
                                // numeric or parseInt throws. The row tag is the string read
                                // before the type byte.
                                linearLayout.setId(Integer.parseInt(string2));
                                linearLayout.setTag(string);
                                DrawerActivity drawerActivity11 = DrawerActivity.this;
                                // buildLayout reads the layout description from the current
                                // offset, and the offset is advanced by the value it returns. That
                                // value must be the number of bytes the description takes, or the
                                // next record starts at the wrong place.
                                int buildLayout = drawerActivity11.buildLayout(linearLayout, displayMetrics, drawerActivity11.imageBytes, drawerActivity11.checksum);
                                DrawerActivity drawerActivity12 = DrawerActivity.this;
                                drawerActivity12.checksum += buildLayout;
                                drawerActivity12.contentLayout.addView(linearLayout);
                                // 130 is View.FOCUS_DOWN, so the view scrolls to the newest row
                                // after each one is added.
                                DrawerActivity.this.scrollView.fullScroll(130);
                            }
                        }
                    }
                });
                return;
            } else if (readString.equals("msg")) {
                // msg carries a message shown as a short toast (length 0 is LENGTH_SHORT), then an
                // optional status string.
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        byte[] bytes = drawerActivity.imageBytes;
                        int i = drawerActivity.checksum;
                        String string = ServerHelper.readString(i, bytes);
                        DrawerActivity drawerActivity2 = DrawerActivity.this;
                        drawerActivity2.checksum = v_2.g(string, 1, i);
                        for (int i2 = 0; i2 < 2; i2++) {
                            Toast.makeText(DrawerActivity.this, string, 0).show();
                        }
                        DrawerActivity drawerActivity3 = DrawerActivity.this;
                        int i3 = drawerActivity3.checksum;
                        String string2;
                        if (i3 < length) {
                            string2 = ServerHelper.readString(i3, drawerActivity3.imageBytes);
                            DrawerActivity drawerActivity4 = DrawerActivity.this;
                            drawerActivity4.checksum = v_2.g(string, 1, drawerActivity4.checksum);
                        } else {
                            string2 = "";
                        }
                        // Status "0" with a non-empty errorText opens ServicePageActivity for the
                        // errorText service. The current service id is saved in currentMenu first,
                        // so msg_back, msg_stay and msg_refresh can restore it. 65536 is
                        // FLAG_ACTIVITY_NO_ANIMATION.
                        if (string2.equals("0") && !DrawerActivity.this.errorText.equals("")) {
                            DrawerActivity drawerActivity5 = DrawerActivity.this;
                            drawerActivity5.currentMenu = MainActivity.sessionId;
                            MainActivity.sessionId = drawerActivity5.errorText;
                            Intent intent = new Intent(DrawerActivity.this, ServicePageActivity.class);
                            intent.setFlags(65536);
                            DrawerActivity.this.startActivityForResult(intent, 7);
                        }
                    }
                });
                return;
            } else if (readString.equals("msg_status")) {
                // msg_status sends the status first and the message second, the reverse of msg.
                // The message is always shown, as a long toast.
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        byte[] bytes = drawerActivity.imageBytes;
                        int i = drawerActivity.checksum;
                        String string = ServerHelper.readString(i, bytes);
                        DrawerActivity drawerActivity2 = DrawerActivity.this;
                        drawerActivity2.checksum = v_2.g(string, 1, i);
                        byte[] bytes2 = DrawerActivity.this.imageBytes;
                        DrawerActivity drawerActivity3 = DrawerActivity.this;
                        int i2 = drawerActivity3.checksum;
                        String string2 = ServerHelper.readString(i2, bytes2);
                        DrawerActivity drawerActivity4 = DrawerActivity.this;
                        drawerActivity4.checksum = v_2.g(string2, 1, i2);
                        Toast.makeText(DrawerActivity.this, string2, 1).show();
                        if (string.equals("0") && !DrawerActivity.this.errorText.equals("")) {
                            DrawerActivity drawerActivity5 = DrawerActivity.this;
                            drawerActivity5.currentMenu = MainActivity.sessionId;
                            MainActivity.sessionId = drawerActivity5.errorText;
                            Intent intent = new Intent(DrawerActivity.this, ServicePageActivity.class);
                            intent.setFlags(65536);
                            DrawerActivity.this.startActivityForResult(intent, 7);
                        }
                    }
                });
                return;
            } else if (readString.equals("msg_back")) {
                // msg_back resets the log id, restores the service id saved in currentMenu, and
                // zeroes cellHeight so the replies that follow are dropped. The connection is
                // closed here, on the delivering thread, before the Runnable shows the message and
                // finishes the activity; the message is still read from imageBytes afterwards.
                logId = "0";
                MainActivity.sessionId = this.currentMenu;
                this.cellHeight = 0;
                ServerHelper.disconnect(this);
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        byte[] bytes = drawerActivity.imageBytes;
                        int i = drawerActivity.checksum;
                        String string = ServerHelper.readString(i, bytes);
                        DrawerActivity drawerActivity2 = DrawerActivity.this;
                        drawerActivity2.checksum = v_2.g(string, 1, i);
                        for (int i2 = 0; i2 < 2; i2++) {
                            Toast.makeText(DrawerActivity.this, string, 1).show();
                        }
                        DrawerActivity.this.finish();
                    }
                });
                return;
            } else if (readString.equals("msg_stay")) {
                // msg_stay resets the same state as msg_back but keeps the connection and the
                // activity, and shows the message in a popup over contentLayout.
                logId = "0";
                MainActivity.sessionId = this.currentMenu;
                this.cellHeight = 0;
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        byte[] bytes = drawerActivity.imageBytes;
                        int i = drawerActivity.checksum;
                        String string = ServerHelper.readString(i, bytes);
                        DrawerActivity drawerActivity2 = DrawerActivity.this;
                        drawerActivity2.checksum = v_2.g(string, 1, i);
                        DrawerActivity drawerActivity3 = DrawerActivity.this;
                        ServerHelper.showPopup(drawerActivity3, drawerActivity3.contentLayout, string, false);
                    }
                });
                return;
            } else if (readString.equals("msg_refresh")) {
                // Same handling as msg_stay.
                logId = "0";
                MainActivity.sessionId = this.currentMenu;
                this.cellHeight = 0;
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        byte[] bytes = drawerActivity.imageBytes;
                        int i = drawerActivity.checksum;
                        String string = ServerHelper.readString(i, bytes);
                        DrawerActivity drawerActivity2 = DrawerActivity.this;
                        drawerActivity2.checksum = v_2.g(string, 1, i);
                        DrawerActivity drawerActivity3 = DrawerActivity.this;
                        ServerHelper.showPopup(drawerActivity3, drawerActivity3.contentLayout, string, false);
                    }
                });
                return;
            } else if (readString.equals("change_idmember")) {
                byte[] bytes8 = this.imageBytes;
                int i3 = this.checksum;
                String readString7 = ServerHelper.readString(i3, bytes8);
                this.checksum = v_2.g(readString7, 1, i3);
                // A member id of "0" keeps the current one. The popup call here passes true where
                // msg_stay passes false.
                if (!readString7.equals("0")) {
                    MainActivity.memberId = readString7;
                }
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        byte[] bytes = drawerActivity.imageBytes;
                        int i = drawerActivity.checksum;
                        String string = ServerHelper.readString(i, bytes);
                        DrawerActivity drawerActivity2 = DrawerActivity.this;
                        drawerActivity2.checksum = v_2.g(string, 1, i);
                        DrawerActivity drawerActivity3 = DrawerActivity.this;
                        ServerHelper.showPopup(drawerActivity3, drawerActivity3.contentLayout, string, true);
                    }
                });
                return;
            } else if (readString.equals("execute")) {
                // execute sends an optional value string, then label pairs that become buttons in
                // bottomLayout, shown in place of scroll_view1. If nothing follows the value,
                // bottomLayout is left as it was and only a toast is shown.
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        int i = drawerActivity.checksum;
                        if (i < length) {
                            drawerActivity.currentValue = ServerHelper.readString(i, drawerActivity.imageBytes);
                            DrawerActivity drawerActivity2 = DrawerActivity.this;
                            drawerActivity2.checksum = v_2.g(drawerActivity2.currentValue, 1, drawerActivity2.checksum);
                        }
                        DrawerActivity drawerActivity3 = DrawerActivity.this;
                        if (drawerActivity3.checksum < length) {
                            ViewGroup viewGroup = drawerActivity3.bottomLayout;
                            // The old buttons are removed only when at least one pair follows.
                            viewGroup.removeViews(0, viewGroup.getChildCount());
                            int i2 = 0;
                            while (true) {
                                DrawerActivity drawerActivity4 = DrawerActivity.this;
                                if (drawerActivity4.checksum >= length) {
                                    break;
                                }
                                byte[] bytes = drawerActivity4.imageBytes;
                                int i3 = drawerActivity4.checksum;
                                String string = ServerHelper.readString(i3, bytes);
                                DrawerActivity drawerActivity5 = DrawerActivity.this;
                                drawerActivity5.checksum = v_2.g(string, 1, drawerActivity5.checksum);
                                DrawerActivity drawerActivity6 = DrawerActivity.this;
                                byte[] bytes2 = drawerActivity6.imageBytes;
                                String string2 = ServerHelper.readString(drawerActivity6.checksum, bytes2);
                                DrawerActivity drawerActivity7 = DrawerActivity.this;
                                drawerActivity7.checksum = v_2.g(string2, 1, drawerActivity7.checksum);
                                Button button = new Button(DrawerActivity.this);
                                button.setText(string2);
                                button.setBackgroundResource(R.drawable.list_item);
                                DrawerActivity.this.cellLayoutParams = new LinearLayout.LayoutParams(720, 125);
                                DrawerActivity.this.cellLayoutParams.setMargins(0, 0, 0, 0);
                                button.setGravity(21);
                                button.setTextSize(16.0f);
                                button.setTag("I" + string);
                                button.setPadding(40, 0, 40, 0);
                                button.setLayoutParams(DrawerActivity.this.cellLayoutParams);
                                // Every button in this reply takes its tag from the same value. A
                                // value containing ':' (58) or '(' (40) after its first character
                                // is used as the tag as it is. An integer of 0 or less leaves the
                                // tag "I<id>" and adds no click listener. A positive integer n
                                // gives "S<n>" and a listener. Any other value throws
                                // NumberFormatException.
                                if (DrawerActivity.this.currentValue.indexOf(58) > 0 || DrawerActivity.this.currentValue.indexOf(40) > 0) {
                                    button.setTag(DrawerActivity.this.currentValue);
                                    button.setOnClickListener(DrawerActivity.this);
                                } else if (Integer.valueOf(DrawerActivity.this.currentValue).intValue() <= 0) {
                                    button.setTag("I" + string);
                                } else {
                                    button.setTag(b_2.b("S").append(DrawerActivity.this.currentValue).toString());
                                    button.setOnClickListener(DrawerActivity.this);
                                }
                                // Ids run 1000, 1001 and so on, by position in this reply.
                                button.setId(i2 + 1000);
                                ServerHelper.scaleLayoutParams(displayMetrics, DrawerActivity.this.cellLayoutParams);
                                DrawerActivity.this.bottomLayout.addView(button);
                                i2++;
                            }
                            // 8 is View.GONE and 0 is View.VISIBLE, so scroll_view3 takes the
                            // place of scroll_view1.
                            drawerActivity3.findViewById(R.id.scroll_view1).setVisibility(8);
                            DrawerActivity.this.findViewById(R.id.scroll_view3).setVisibility(0);
                            return;
                        }
                        Toast.makeText(drawerActivity3, "\u0627\u0637\u0644\u0627\u0639\u0627\u062a\u06cc \u0645\u0648\u062c\u0648\u062f \u0646\u06cc\u0633\u062a", 1).show();
                    }
                });
                return;
            } else if (readString.equals("refresh_data")) {
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        // refresh_data reads a signed count byte. Zero shows a toast; a byte of
                        // 128 or more reads as negative, so nothing is updated and no toast is
                        // shown.
                        byte b = drawerActivity.imageBytes[drawerActivity.checksum];
                        DrawerActivity.this.checksum++;
                        if (b == 0) {
                            Toast.makeText(DrawerActivity.this, "\u0627\u0637\u0644\u0627\u0639\u0627\u062a\u06cc \u0645\u0648\u062c\u0648\u062f \u0646\u06cc\u0633\u062a", 1).show();
                        }
                        for (int i = 0; i < b; i++) {
                            DrawerActivity drawerActivity2 = DrawerActivity.this;
                            byte[] bytes = drawerActivity2.imageBytes;
                            int i2 = drawerActivity2.checksum;
                            String string = ServerHelper.readString(i2, bytes);
                            DrawerActivity drawerActivity3 = DrawerActivity.this;
                            drawerActivity3.checksum = v_2.g(string, 1, drawerActivity3.checksum);
                            DrawerActivity drawerActivity4 = DrawerActivity.this;
                            byte[] bytes2 = drawerActivity4.imageBytes;
                            int i3 = drawerActivity4.checksum;
                            String string2 = ServerHelper.readString(i3, bytes2);
                            DrawerActivity drawerActivity5 = DrawerActivity.this;
                            drawerActivity5.checksum = v_2.g(string2, 1, drawerActivity5.checksum);
                            if (string.equals("idlog")) {
                                // An idlog pair here sets the service-page activity's log id, not
                                // the logId of this class.
                                ServicePageActivity.logId = string2;
                            } else {
                                View findViewWithTag5 = DrawerActivity.this.contentLayout.findViewWithTag(string);
                                // Here a CheckBox is checked only by exactly "1", unlike
                                // update_view, where anything but "0" checks it.
                                if (findViewWithTag5 instanceof EditText) {
                                    ((EditText) findViewWithTag5).setText(string2);
                                } else if (findViewWithTag5 instanceof CheckBox) {
                                    ((CheckBox) findViewWithTag5).setChecked(string2.equals("1"));
                                } else if (findViewWithTag5 instanceof Spinner) {
                                    v_2.o(string2, (Spinner) findViewWithTag5);
                                }
                            }
                        }
                    }
                });
                return;
            } else if (readString.equals("run_service")) {
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        byte[] bytes = drawerActivity.imageBytes;
                        int i = drawerActivity.checksum;
                        String string = ServerHelper.readString(i, bytes);
                        DrawerActivity drawerActivity2 = DrawerActivity.this;
                        drawerActivity2.checksum = v_2.g(string, 1, i);
                        Toast.makeText(DrawerActivity.this, string, 1).show();
                    }
                });
                return;
            } else if (readString.equals("save_data")) {
                byte[] bytes9 = this.imageBytes;
                int i4 = this.checksum;
                final String readString8 = ServerHelper.readString(i4, bytes9);
                this.checksum = v_2.g(readString8, 1, i4);
                byte[] bytes10 = this.imageBytes;
                final String readString9 = ServerHelper.readString(this.checksum, bytes10);
                this.checksum = v_2.g(readString9, 1, this.checksum);
                if (readString8.equals("idlog")) {
                    logId = readString9;
                    this.currentLogId = readString9;
                    cachedParams.put(MainActivity.sessionId, readString9);
                }
                if (this.checksum < length) {
                    runOnUiThread(new Runnable() {
                        public final void run() {
                            DrawerActivity drawerActivity = DrawerActivity.this;
                            byte[] bytes = drawerActivity.imageBytes;
                            int i = drawerActivity.checksum;
                            String string = ServerHelper.readString(i, bytes);
                            DrawerActivity drawerActivity2 = DrawerActivity.this;
                            drawerActivity2.checksum = v_2.g(string, 1, i);
                            DrawerActivity drawerActivity3 = DrawerActivity.this;
                            byte[] bytes2 = drawerActivity3.imageBytes;
                            int i2 = drawerActivity3.checksum;
                            String string2 = ServerHelper.readString(i2, bytes2);
                            DrawerActivity drawerActivity4 = DrawerActivity.this;
                            drawerActivity4.checksum = v_2.g(string2, 1, i2);
                            if (string.equals("msg")) {
                                Toast.makeText(DrawerActivity.this, string2, 1).show();
                            }
                        }
                    });
                    return;
                }
                return;
            } else if (readString.equals("send_data")) {
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        byte[] bytes = drawerActivity.imageBytes;
                        int i = drawerActivity.checksum;
                        String string = ServerHelper.readString(i, bytes);
                        DrawerActivity drawerActivity2 = DrawerActivity.this;
                        drawerActivity2.checksum = v_2.g(string, 1, i);
                        byte[] bytes2 = DrawerActivity.this.imageBytes;
                        DrawerActivity drawerActivity3 = DrawerActivity.this;
                        int i2 = drawerActivity3.checksum;
                        String string2 = ServerHelper.readString(i2, bytes2);
                        DrawerActivity drawerActivity4 = DrawerActivity.this;
                        drawerActivity4.checksum = v_2.g(string, 1, i2);
                        if (string.equals("msg") || string.equals("msg_back")) {
                            Toast.makeText(DrawerActivity.this, string2, 1).show();
                            ServerHelper.disconnect(DrawerActivity.this);
                            DrawerActivity.this.finish();
                            if (!DrawerActivity.this.errorText.equals("")) {
                                DrawerActivity drawerActivity5 = DrawerActivity.this;
                                drawerActivity5.currentMenu = MainActivity.sessionId;
                                MainActivity.sessionId = drawerActivity5.errorText;
                                Intent intent = new Intent(DrawerActivity.this, ServicePageActivity.class);
                                intent.setFlags(65536);
                                DrawerActivity.this.startActivityForResult(intent, 7);
                                return;
                            }
                            return;
                        } else if (string.equals("link")) {
                            DrawerActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(string2)));
                            ServerHelper.disconnect(DrawerActivity.this);
                            DrawerActivity.this.finish();
                        }
                    }
                });
                return;
            } else if (readString.equals("get_data")) {
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        // get_data reads its count unsigned, so 0 to 255 pairs. refresh_data and
                        // get_list read theirs signed, so a byte of 200 reads as -56 there and
                        // nothing runs.
                        int i = drawerActivity.imageBytes[drawerActivity.checksum] & 0xff;
                        DrawerActivity.this.checksum++;
                        for (int i2 = 0; i2 < i; i2++) {
                            DrawerActivity drawerActivity2 = DrawerActivity.this;
                            byte[] bytes = drawerActivity2.imageBytes;
                            int i3 = drawerActivity2.checksum;
                            String string = ServerHelper.readString(i3, bytes);
                            DrawerActivity drawerActivity3 = DrawerActivity.this;
                            drawerActivity3.checksum = v_2.g(string, 1, drawerActivity3.checksum);
                            DrawerActivity drawerActivity4 = DrawerActivity.this;
                            byte[] bytes2 = drawerActivity4.imageBytes;
                            int i4 = drawerActivity4.checksum;
                            String string2 = ServerHelper.readString(i4, bytes2);
                            DrawerActivity drawerActivity5 = DrawerActivity.this;
                            drawerActivity5.checksum = v_2.g(string2, 1, drawerActivity5.checksum);
                            // Views of types other than EditText and Spinner are left unchanged.
                            View findViewWithTag6 = DrawerActivity.this.contentLayout.findViewWithTag(string);
                            if (findViewWithTag6 instanceof EditText) {
                                ((EditText) findViewWithTag6).setText(string2);
                            } else if (findViewWithTag6 instanceof Spinner) {
                                v_2.o(string2, (Spinner) findViewWithTag6);
                            }
                        }
                    }
                });
                return;
            } else if (readString.equals("get_list")) {
                runOnUiThread(new Runnable() {
                    public final void run() {
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        // get_list reads a signed count, as refresh_data does. Each pair is an id
                        // and a label, and becomes a clickable button tagged "list_<id>".
                        byte b = drawerActivity.imageBytes[drawerActivity.checksum];
                        DrawerActivity.this.checksum++;
                        if (b == 0) {
                            Toast.makeText(DrawerActivity.this, "\u0627\u0637\u0644\u0627\u0639\u0627\u062a\u06cc \u0645\u0648\u062c\u0648\u062f \u0646\u06cc\u0633\u062a", 1).show();
                        }
                        for (int i = 0; i < b; i++) {
                            DrawerActivity drawerActivity2 = DrawerActivity.this;
                            byte[] bytes = drawerActivity2.imageBytes;
                            int i2 = drawerActivity2.checksum;
                            String string = ServerHelper.readString(i2, bytes);
                            DrawerActivity drawerActivity3 = DrawerActivity.this;
                            drawerActivity3.checksum = v_2.g(string, 1, drawerActivity3.checksum);
                            DrawerActivity drawerActivity4 = DrawerActivity.this;
                            byte[] bytes2 = drawerActivity4.imageBytes;
                            int i3 = drawerActivity4.checksum;
                            String string2 = ServerHelper.readString(i3, bytes2);
                            DrawerActivity drawerActivity5 = DrawerActivity.this;
                            drawerActivity5.checksum = v_2.g(string2, 1, drawerActivity5.checksum);
                            Button button = new Button(DrawerActivity.this);
                            button.setBackgroundResource(R.drawable.list_item);
                            DrawerActivity.this.cellLayoutParams = new LinearLayout.LayoutParams(460, 55);
                            DrawerActivity.this.cellLayoutParams.setMargins(10, 5, 10, 0);
                            button.setGravity(21);
                            button.setTextSize(16.0f);
                            button.setOnClickListener(DrawerActivity.this);
                            button.setTag("list_" + string);
                            DrawerActivity drawerActivity6 = DrawerActivity.this;
                            DisplayMetrics metrics = displayMetrics;
                            LinearLayout.LayoutParams layoutParams = drawerActivity6.cellLayoutParams;
                            ServerHelper.scaleLayoutParams(metrics, layoutParams);
                            drawerActivity6.cellLayoutParams = layoutParams;
                            int i4 = displayMetrics.widthPixels;
                            // Padding follows the width on a 480-unit base. A width of 1080 gives
                            // 1080 * 40 / 480 = 90 on the left and 1080 * 15 / 480 = 33 on the
                            // right, after integer division.
                            button.setPadding((i4 * 40) / 480, 0, (i4 * 15) / 480, 0);
                            button.setLayoutParams(DrawerActivity.this.cellLayoutParams);
                            // The id is the item id plus 1000. A non-numeric item id throws
                            // NumberFormatException, which ends this Runnable with the rows added
                            // so far.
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
                        // get_hybrid_list reads an unsigned count byte. Each row then holds an id,
                        // a target service and a "title;subtitle" text. Rows arrive in pages, and
                        // the last id read is sent back to get the next page.
                        int b = drawerActivity.imageBytes[drawerActivity.checksum] & 0xff;
                        DrawerActivity.this.checksum++;
                        Context context = DrawerActivity.this.getApplicationContext();
                        // contentLayout is cleared only when it holds fewer than 125 views. The
                        // first page therefore replaces what was shown, and each later page, which
                        // arrives after a full page of 125 rows, is appended.
                        if (DrawerActivity.this.contentLayout.getChildCount() < 125) {
                            ViewGroup viewGroup = DrawerActivity.this.contentLayout;
                            viewGroup.removeViews(0, viewGroup.getChildCount());
                        }
                        String str = "";
                        for (int i = 0; i < b; i++) {
                            DrawerActivity drawerActivity2 = DrawerActivity.this;
                            int i2 = drawerActivity2.loadState;
                            // loadState 2 stops building at once and also suppresses the next-page
                            // request below.
                            if (i2 == 2) {
                                break;
                            }
                            byte[] bytes = drawerActivity2.imageBytes;
                            int i3 = drawerActivity2.checksum;
                            String string = ServerHelper.readString(i3, bytes);
                            str = string;
                            DrawerActivity drawerActivity3 = DrawerActivity.this;
                            drawerActivity3.checksum = v_2.g(string, 1, drawerActivity3.checksum);
                            DrawerActivity drawerActivity4 = DrawerActivity.this;
                            byte[] bytes2 = drawerActivity4.imageBytes;
                            int i4 = drawerActivity4.checksum;
                            String string2 = ServerHelper.readString(i4, bytes2);
                            DrawerActivity drawerActivity5 = DrawerActivity.this;
                            drawerActivity5.checksum = v_2.g(string2, 1, drawerActivity5.checksum);
                            DrawerActivity drawerActivity6 = DrawerActivity.this;
                            byte[] bytes3 = drawerActivity6.imageBytes;
                            int i5 = drawerActivity6.checksum;
                            String string3 = ServerHelper.readString(i5, bytes3);
                            DrawerActivity drawerActivity7 = DrawerActivity.this;
                            drawerActivity7.checksum = v_2.g(string3, 1, drawerActivity7.checksum);
                            Log.d("idList: ", string);
                            int intValue;
                            try {
                                intValue = Integer.valueOf(string).intValue();
                            } catch (NumberFormatException unused) {
                                Toast.makeText(DrawerActivity.this, "\u062e\u0637\u0627 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a", 1).show();
                                break;
                            }
                            int i6 = intValue + 1000;
                            LinearLayout linearLayout = new LinearLayout(context);
                            linearLayout.setOrientation(0);
                            linearLayout.setGravity(3);
                            linearLayout.setBackgroundColor(-1);
                            DrawerActivity drawerActivity8 = DrawerActivity.this;
                            drawerActivity8.cellLayoutParams = new LinearLayout.LayoutParams(700, 0);
                            DrawerActivity.this.cellLayoutParams.setMargins(10, 10, 10, 0);
                            DrawerActivity drawerActivity9 = DrawerActivity.this;
                            DisplayMetrics metrics = displayMetrics;
                            LinearLayout.LayoutParams layoutParams = drawerActivity9.cellLayoutParams;
                            ServerHelper.scaleLayoutParams(metrics, layoutParams);
                            drawerActivity9.cellLayoutParams = layoutParams;
                            linearLayout.setLayoutParams(DrawerActivity.this.cellLayoutParams);
                            LinearLayout linearLayout2 = new LinearLayout(context);
                            linearLayout2.setOrientation(1);
                            Button button = new Button(DrawerActivity.this);
                            button.setBackgroundResource(R.drawable.bds00liactive);
                            // The text is split at its first ';', so "Shop;Open now" gives the
                            // title "Shop" and the subtitle "Open now". Without a ';' after the
                            // first character, the whole text is the title and the subtitle is
                            // empty.
                            int indexOf = string3.indexOf(';');
                            String substring2;
                            if (indexOf > 0) {
                                String substring = string3.substring(0, indexOf);
                                substring2 = string3.substring(indexOf + 1);
                                string3 = substring;
                            } else {
                                substring2 = "";
                            }
                            button.setText(string3);
                            button.setBackgroundColor(-1);
                            DrawerActivity drawerActivity11 = DrawerActivity.this;
                            drawerActivity11.cellLayoutParams = new LinearLayout.LayoutParams(700, 0);
                            DrawerActivity.this.cellLayoutParams.setMargins(0, 0, 0, 0);
                            button.setGravity(21);
                            button.setTextSize(18.0f);
                            // The title and the image are clickable only when the target is not
                            // "0". The subtitle gets the "S<target>" tag and the listener in every
                            // case.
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
                            // The title's id is its position plus 1000, while the subtitle and the
                            // image take the item id plus 1000.
                            button.setId(i + 1000);
                            linearLayout2.addView(button);
                            Button button2 = new Button(DrawerActivity.this);
                            button2.setText(substring2);
                            button2.setBackgroundColor(-1);
                            DrawerActivity drawerActivity14 = DrawerActivity.this;
                            drawerActivity14.cellLayoutParams = new LinearLayout.LayoutParams(700, 0);
                            DrawerActivity.this.cellLayoutParams.setMargins(0, 0, 0, 0);
                            button2.setGravity(21);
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
                            linearLayout2.addView(button2);
                            linearLayout.addView(linearLayout2);
                            ImageButton imageButton = new ImageButton(DrawerActivity.this);
                            DrawerActivity drawerActivity17 = DrawerActivity.this;
                            // Each row's image comes from a folder named after the item id under
                            // /pics/merchants/.
                            String name = drawerActivity17.baseUrl + "/pics/merchants/" + string + "/";
                            String str2 = v_2.k("item_", string, ".jpg");
                            drawerActivity17.new ImageLoadTask(imageButton, name, str2);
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
                        // When this page has 125 or more rows, loadState and pendingView are left
                        // as they are. Only a count of exactly 125 sends the follow-up request; a
                        // larger count sends nothing more.
                        if (b >= 125 && DrawerActivity.this.loadState != 2) {
                            // A full page of 125 items: ask the server for the next page.
                            if (b == 125) {
                                // The request is written into ServerHelper.buffer from offset 2,
                                // as the other request in this class is, and k ends as the length
                                // passed to sendBytes. The last id read in the loop is sent as
                                // "lastid".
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
                        // Reached only when fewer than 125 rows came or loading was stopped with
                        // loadState 2. The state is reset, and a click stored in pendingView is
                        // replayed.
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
                byte[] bytes11 = this.imageBytes;
                int i5 = this.checksum;
                this.checksum = i5 + 1;
                // custom_list reads its count on the delivering thread and captures it, so the
                // Runnable does not read it again. The count is signed, so 128 or more gives no
                // rows.
                final byte b3 = bytes11[i5];
                runOnUiThread(new Runnable() {
                    public final void run() {
                        for (int i = 1; i <= ((int) b3); i++) {
                            DrawerActivity drawerActivity = DrawerActivity.this;
                            byte[] bytes = drawerActivity.imageBytes;
                            int i2 = drawerActivity.checksum;
                            String string = ServerHelper.readString(i2, bytes);
                            DrawerActivity drawerActivity2 = DrawerActivity.this;
                            drawerActivity2.checksum = v_2.g(string, 1, drawerActivity2.checksum);
                            DrawerActivity drawerActivity3 = DrawerActivity.this;
                            byte[] bytes2 = drawerActivity3.imageBytes;
                            int i3 = drawerActivity3.checksum;
                            String string2 = ServerHelper.readString(i3, bytes2);
                            DrawerActivity drawerActivity4 = DrawerActivity.this;
                            drawerActivity4.checksum = v_2.g(string2, 1, drawerActivity4.checksum);
                            DrawerActivity drawerActivity5 = DrawerActivity.this;
                            byte[] bytes3 = drawerActivity5.imageBytes;
                            int i4 = drawerActivity5.checksum;
                            String string3 = ServerHelper.readString(i4, bytes3);
                            DrawerActivity drawerActivity6 = DrawerActivity.this;
                            drawerActivity6.checksum = v_2.g(string3, 1, drawerActivity6.checksum);
                            Button button = new Button(DrawerActivity.this);
                            button.setBackgroundResource(R.drawable.list_item);
                            DrawerActivity.this.cellLayoutParams = new LinearLayout.LayoutParams(720, 160);
                            DrawerActivity.this.cellLayoutParams.setMargins(0, 0, 0, 0);
                            button.setGravity(21);
                            button.setTextSize(16.0f);
                            // Same tag rule as in execute, but taken from each row's third string,
                            // so rows can point to different targets.
                            if (string3.indexOf(58) > 0 || string3.indexOf(40) > 0) {
                                button.setTag(string3);
                                button.setOnClickListener(DrawerActivity.this);
                            } else if (Integer.valueOf(string3).intValue() <= 0) {
                                button.setTag("I" + string);
                            } else {
                                button.setTag(b_2.a("S", string3));
                                button.setOnClickListener(DrawerActivity.this);
                            }
                            button.setPadding(40, 0, 130, 0);
                            button.setLayoutParams(DrawerActivity.this.cellLayoutParams);
                            // The row id is the first string plus 1000; a non-numeric first string
                            // throws.
                            button.setId(Integer.valueOf(string).intValue() + 1000);
                            button.setSingleLine();
                            button.setText(string2);
                            // Sized by MainActivity.scaleView against the real width and the
                            // height derived from it above.
                            MainActivity.scaleView(button, displayMetrics.widthPixels, displayMetrics.heightPixels, 0);
                            DrawerActivity.this.contentLayout.addView(button);
                        }
                    }
                });
                return;
            } else if (readString.equals("get_sublist")) {
                byte[] bytes12 = this.imageBytes;
                int i6 = this.checksum;
                String readString10 = ServerHelper.readString(i6, bytes12);
                int next = v_2.g(readString10, 1, i6);
                byte[] bytes13 = this.imageBytes;
                this.checksum = next + 1;
                // A zero count ends the handling here; either way, the offset is past the name and
                // the count byte.
                if ((bytes13[next] & 0xff) == 0) {
                    return;
                }
                if (((Spinner) this.contentLayout.findViewWithTag(readString10)) != null) {
                    throw null;
                }
                return;
            } else if (readString.equals("get_api_sublist")) {
                byte[] bytes14 = this.imageBytes;
                int i7 = this.checksum;
                String readString11 = ServerHelper.readString(i7, bytes14);
                int next = v_2.g(readString11, 1, i7);
                byte[] bytes15 = this.imageBytes;
                this.checksum = next + 1;
                if ((bytes15[next] & 0xff) == 0) {
                    return;
                }
                if (((Spinner) this.contentLayout.findViewWithTag(readString11)) != null) {
                    throw null;
                }
                return;
            } else if (readString.equals("register_user")) {
                byte[] bytes16 = this.imageBytes;
                int i8 = this.checksum;
                String readString12 = ServerHelper.readString(i8, bytes16);
                // The first string is passed over by a fixed three bytes. That matches a
                // two-character status such as "00" plus the one byte that follows each string;
                // the list-file reader below advances by length + 1 per string. The status must
                // therefore be two characters for the reads that follow to start at the right
                // offset.
                this.checksum = this.checksum + 3;
                byte[] bytes17 = this.imageBytes;
                int i9 = this.checksum;
                String readString13 = ServerHelper.readString(i9, bytes17);
                this.checksum = v_2.g(readString13, 1, i9);
                // A second string of "msg" ends registration: the connection is closed, the
                // activity is finished, and the message after it is shown as a toast.
                if (readString13.equals("msg")) {
                    runOnUiThread(new Runnable() {
                        public final void run() {
                            ServerHelper.disconnect(DrawerActivity.this);
                            DrawerActivity.this.finish();
                            DrawerActivity drawerActivity = DrawerActivity.this;
                            byte[] bytes = drawerActivity.imageBytes;
                            int i = drawerActivity.checksum;
                            String string = ServerHelper.readString(i, bytes);
                            DrawerActivity drawerActivity2 = DrawerActivity.this;
                            drawerActivity2.checksum = v_2.g(string, 1, i);
                            Toast.makeText(DrawerActivity.this, string, 1).show();
                        }
                    });
                    return;
                }
                byte[] bytes18 = this.imageBytes;
                int i10 = this.checksum;
                String readString14 = ServerHelper.readString(i10, bytes18);
                this.checksum = v_2.g(readString14, 1, i10);
                // Only status "00" stores the member id; any other status reads the id and does
                // nothing more.
                if (readString12.equals("00")) {
                    byte[] bytes19 = this.imageBytes;
                    int i11 = this.checksum;
                    String readString15 = ServerHelper.readString(i11, bytes19);
                    String str2 = "";
                    this.checksum = v_2.g(readString15, 1, i11);
                    // The user name is optional. When it is absent, an empty name is written and
                    // userName keeps its old value.
                    if (this.checksum < length) {
                        str2 = ServerHelper.readString(this.checksum, this.imageBytes);
                        this.checksum = v_2.g(str2, 1, this.checksum);
                    }
                    getBaseContext();
                    try {
                        new File("config.dat").delete();
                    } catch (Exception unused) {
                    }
                    try {
                        // Mode 0 is MODE_PRIVATE, so config.dat in the app's private files is
                        // replaced. The file holds a one-byte length and the bytes of the member
                        // id, then the same pair for the user name. write(int) keeps only the low
                        // eight bits, so a length of 300 is stored as 44.
                        FileOutputStream openFileOutput = openFileOutput("config.dat", 0);
                        openFileOutput.write(readString14.length());
                        openFileOutput.write(readString14.getBytes());
                        openFileOutput.write(str2.length());
                        openFileOutput.write(str2.getBytes());
                        openFileOutput.flush();
                        openFileOutput.close();
                        if (!str2.equals("")) {
                            userName = str2;
                        }
                        // After the file is written, the connection is closed and the service page
                        // starts with service id "0". 268468224 is FLAG_ACTIVITY_NEW_TASK |
                        // FLAG_ACTIVITY_CLEAR_TASK, which clears the task this activity belongs
                        // to. An exception while writing the file shows a toast and leaves the
                        // member id unchanged.
                        ServerHelper.disconnect(this);
                        MainActivity.memberId = readString14;
                        MainActivity.sessionId = "0";
                        Intent intent = new Intent(this, ServicePageActivity.class);
                        intent.setFlags(268468224);
                        startActivity(intent);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                        Toast.makeText(this, "\u062e\u0637\u0627 \u062f\u0631 \u0627\u064a\u062c\u0627\u062f \u0641\u0627\u06cc\u0644", 1).show();
                    }
                }
                return;
            } else if (readString.equals("get_dnservices")) {
                byte[] bytes24 = this.imageBytes;
                int i12 = this.checksum;
                this.checksum = i12 + 1;
                // get_dnservices reads its mode byte on the delivering thread. Mode 1 starts a
                // batch, mode 2 does nothing, and any other mode carries one file.
                final int mode = bytes24[i12] & 0xff;
                runOnUiThread(new Runnable() {
                    public final void run() {
                        if (mode == 1) {
                            DrawerActivity drawerActivity = DrawerActivity.this;
                            drawerActivity.doneCount = 0;
                            byte[] bytes = drawerActivity.imageBytes;
                            int i = drawerActivity.checksum;
                            drawerActivity.checksum = i + 1;
                            // maxLevel is the file count at which the completion toast appears,
                            // read unsigned (0 to 255). 128 is FLAG_KEEP_SCREEN_ON, so the screen
                            // stays on while files arrive.
                            drawerActivity.maxLevel = bytes[i] & 0xff;
                            drawerActivity.getWindow().addFlags(128);
                        } else if (mode != 2) {
                            DrawerActivity drawerActivity2 = DrawerActivity.this;
                            byte[] bytes2 = drawerActivity2.imageBytes;
                            int i2 = drawerActivity2.checksum;
                            String string = ServerHelper.readString(i2, bytes2);
                            DrawerActivity drawerActivity3 = DrawerActivity.this;
                            drawerActivity3.checksum = v_2.g(string, 1, drawerActivity3.checksum);
                            try {
                                // getExternalFilesDir returns null when shared storage is
                                // unavailable. The resulting NullPointerException is caught below,
                                // so the file is skipped but still counted.
                                File file = new File(DrawerActivity.this.getBaseContext().getExternalFilesDir(null).getAbsolutePath(), "appdata");
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                String str = DrawerActivity.this.getBaseContext().getExternalFilesDir(null).getAbsolutePath() + "/appdata";
                                File file2 = new File(str, string);
                                // Names that resolve outside appdata, such as "../x", are refused
                                // with an IOException, which is caught below.
                                if (!isInsideFolder(new File(str), file2)) {
                                    throw new IOException("Invalid file name: " + string);
                                }
                                FileOutputStream fileOutputStream = new FileOutputStream(file2);
                                DrawerActivity drawerActivity4 = DrawerActivity.this;
                                byte[] bytes3 = drawerActivity4.imageBytes;
                                int i3 = drawerActivity4.checksum;
                                // Everything after the name, up to length, is the file content.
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
                            // toast appears on every file from maxLevel on: with maxLevel 3, on
                            // the third file and on any later one. If maxLevel was never set by a
                            // mode 1 reply, it is 0 and the first file already shows the toast.
                            if (i4 >= drawerActivity5.maxLevel) {
                                Toast.makeText(drawerActivity5, "\u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u0633\u0631\u0648\u06cc\u0633 \u0647\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0646\u062c\u0627\u0645 \u0634\u062f", 1).show();
                            }
                        }
                    }
                });
                return;
            } else if (readString.equals("get_business_info")) {
                byte[] bytes20 = this.imageBytes;
                // The first string is read on the delivering thread and compared with calendarMode
                // below, where parseInt throws on a non-numeric value.
                final String str7 = ServerHelper.readString(this.checksum, bytes20);
                this.checksum = v_2.g(str7, 1, this.checksum);
                runOnUiThread(new Runnable() {
                    public final void run() {
                        // 8 is View.GONE.
                        DrawerActivity.this.codeInput.setVisibility(8);
                        getApplicationContext();
                        DrawerActivity drawerActivity = DrawerActivity.this;
                        byte[] bytes = drawerActivity.imageBytes;
                        int i = drawerActivity.checksum;
                        String string = ServerHelper.readString(i, bytes);
                        DrawerActivity drawerActivity2 = DrawerActivity.this;
                        drawerActivity2.checksum = v_2.g(string, 1, drawerActivity2.checksum);
                        byte[] bytes2 = DrawerActivity.this.imageBytes;
                        DrawerActivity drawerActivity3 = DrawerActivity.this;
                        int i2 = drawerActivity3.checksum;
                        String string2 = ServerHelper.readString(i2, bytes2);
                        DrawerActivity drawerActivity4 = DrawerActivity.this;
                        drawerActivity4.checksum = v_2.g(string2, 1, drawerActivity4.checksum);
                        DrawerActivity drawerActivity5 = DrawerActivity.this;
                        byte[] bytes3 = drawerActivity5.imageBytes;
                        int i3 = drawerActivity5.checksum;
                        String string3 = ServerHelper.readString(i3, bytes3);
                        DrawerActivity drawerActivity6 = DrawerActivity.this;
                        drawerActivity6.checksum = v_2.g(string3, 1, drawerActivity6.checksum);
                        // A leading "9" for this business clears the cached files and asks for a fresh download.
                        if (string3.indexOf("9") == 0 && Integer.parseInt(str7) == DrawerActivity.this.calendarMode) {
                            File file = DrawerActivity.appDataDir;
                            if (file != null) {
                                String[] list = file.list();
                                for (int i4 = 0; i4 < list.length; i4++) {
                                    // Every file except .nomedia is deleted; .nomedia keeps media
                                    // scanners from indexing the folder.
                                    if (!list[i4].equals(".nomedia")) {
                                        new File(DrawerActivity.appDataDir, list[i4]).delete();
                                    }
                                }
                            }
                            DrawerActivity.this.isChecked = true;
                            string3 = string3.substring(1);
                        }
                        // "1" sets bookmarked, "2" leaves it as it was, and any other value clears
                        // it. After the leading "9" is stripped, "91" counts as "1".
                        if (!string3.equals("2")) {
                            DrawerActivity.bookmarked = string3.equals("1");
                        }
                        int i5 = 0;
                        int intValue;
                        try {
                            DrawerActivity drawerActivity7 = DrawerActivity.this;
                            byte[] bytes4 = drawerActivity7.imageBytes;
                            int i6 = drawerActivity7.checksum;
                            String string4 = ServerHelper.readString(i6, bytes4);
                            DrawerActivity drawerActivity8 = DrawerActivity.this;
                            // Both size values are parsed in one try. If the first is not a
                            // number, both sizes are 0; if only the second fails, the header size
                            // is kept and the margin is 0.
                            drawerActivity8.checksum += string4.length() + 1;
                            i5 = Integer.parseInt(string4);
                            DrawerActivity drawerActivity9 = DrawerActivity.this;
                            byte[] bytes5 = drawerActivity9.imageBytes;
                            int i7 = drawerActivity9.checksum;
                            String string5 = ServerHelper.readString(i7, bytes5);
                            DrawerActivity drawerActivity10 = DrawerActivity.this;
                            drawerActivity10.checksum += string5.length() + 1;
                            intValue = Integer.valueOf(string5).intValue();
                        } catch (NumberFormatException unused) {
                            intValue = 0;
                        }
                        // The header image and the sub-title are shown only on the start page,
                        // where the service id is "0", and only when a header size came.
                        if (i5 > 0 && MainActivity.sessionId.equals("0")) {
                            DrawerActivity.this.headerImage.setVisibility(0);
                            DrawerActivity.this.editField.setVisibility(0);
                        }
                        DrawerActivity drawerActivity11 = DrawerActivity.this;
                        byte[] bytes6 = drawerActivity11.imageBytes;
                        int i8 = drawerActivity11.checksum;
                        String string6 = ServerHelper.readString(i8, bytes6);
                        DrawerActivity drawerActivity12 = DrawerActivity.this;
                        drawerActivity12.checksum = v_2.g(string6, 1, drawerActivity12.checksum);
                        // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and
                        // throws IllegalArgumentException otherwise, which ends this Runnable. The
                        // static backgroundColor keeps the colour for later screens.
                        DrawerActivity.backgroundColor = Color.parseColor(string6);
                        DrawerActivity.this.backgroundLayout.setBackgroundColor(DrawerActivity.backgroundColor);
                        DrawerActivity drawerActivity13 = DrawerActivity.this;
                        byte[] bytes7 = drawerActivity13.imageBytes;
                        int i9 = drawerActivity13.checksum;
                        String string7 = ServerHelper.readString(i9, bytes7);
                        DrawerActivity drawerActivity14 = DrawerActivity.this;
                        drawerActivity14.checksum = v_2.g(string7, 1, drawerActivity14.checksum);
                        // From here on cellPadding holds a colour; it becomes the text colour of
                        // editField below.
                        DrawerActivity.this.cellPadding = Color.parseColor(string7);
                        DrawerActivity drawerActivity15 = DrawerActivity.this;
                        byte[] bytes8 = drawerActivity15.imageBytes;
                        int i10 = drawerActivity15.checksum;
                        String string8 = ServerHelper.readString(i10, bytes8);
                        DrawerActivity drawerActivity16 = DrawerActivity.this;
                        drawerActivity16.checksum = v_2.g(string8, 1, drawerActivity16.checksum);
                        // The remaining six colour strings are parsed and the results dropped.
                        // Each one must still be a valid colour, or the Runnable stops at that
                        // string.
                        Color.parseColor(string8);
                        DrawerActivity drawerActivity18 = DrawerActivity.this;
                        byte[] bytes9 = drawerActivity18.imageBytes;
                        int i11 = drawerActivity18.checksum;
                        String string9 = ServerHelper.readString(i11, bytes9);
                        DrawerActivity drawerActivity19 = DrawerActivity.this;
                        drawerActivity19.checksum = v_2.g(string9, 1, drawerActivity19.checksum);
                        Color.parseColor(string9);
                        DrawerActivity drawerActivity21 = DrawerActivity.this;
                        byte[] bytes10 = drawerActivity21.imageBytes;
                        int i12 = drawerActivity21.checksum;
                        String string10 = ServerHelper.readString(i12, bytes10);
                        DrawerActivity drawerActivity22 = DrawerActivity.this;
                        drawerActivity22.checksum = v_2.g(string10, 1, drawerActivity22.checksum);
                        Color.parseColor(string10);
                        DrawerActivity drawerActivity24 = DrawerActivity.this;
                        byte[] bytes11 = drawerActivity24.imageBytes;
                        int i13 = drawerActivity24.checksum;
                        String string11 = ServerHelper.readString(i13, bytes11);
                        DrawerActivity drawerActivity25 = DrawerActivity.this;
                        drawerActivity25.checksum = v_2.g(string11, 1, drawerActivity25.checksum);
                        Color.parseColor(string11);
                        DrawerActivity drawerActivity27 = DrawerActivity.this;
                        byte[] bytes12 = drawerActivity27.imageBytes;
                        int i14 = drawerActivity27.checksum;
                        String string12 = ServerHelper.readString(i14, bytes12);
                        DrawerActivity drawerActivity28 = DrawerActivity.this;
                        drawerActivity28.checksum = v_2.g(string12, 1, drawerActivity28.checksum);
                        Color.parseColor(string12);
                        DrawerActivity drawerActivity30 = DrawerActivity.this;
                        byte[] bytes13 = drawerActivity30.imageBytes;
                        int i15 = drawerActivity30.checksum;
                        String string13 = ServerHelper.readString(i15, bytes13);
                        DrawerActivity drawerActivity31 = DrawerActivity.this;
                        drawerActivity31.checksum = v_2.g(string13, 1, drawerActivity31.checksum);
                        Color.parseColor(string13);
                        DrawerActivity drawerActivity32 = DrawerActivity.this;
                        byte[] bytesColor = drawerActivity32.imageBytes;
                        String colorString = ServerHelper.readString(drawerActivity32.checksum, bytesColor);
                        DrawerActivity drawerActivity33 = DrawerActivity.this;
                        drawerActivity33.checksum = v_2.g(colorString, 1, drawerActivity33.checksum);
                        Color.parseColor(colorString);
                        if (i5 > 0) {
                            // Sizes are given on a 720-unit width: a width of 1080 and a size of
                            // 200 give 1080 * 200 / 720 = 300 pixels.
                            int i16 = (displayMetrics.widthPixels * i5) / 720;
                            DrawerActivity.this.headerImage.getLayoutParams().height = i16;
                        }
                        if (intValue > 0) {
                            int topMargin = (displayMetrics.widthPixels * intValue) / 720;
                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) DrawerActivity.this.editField.getLayoutParams();
                            marginLayoutParams.topMargin = topMargin;
                            DrawerActivity.this.editField.setLayoutParams(marginLayoutParams);
                            DrawerActivity drawerActivity35 = DrawerActivity.this;
                            drawerActivity35.editField.setTextColor(drawerActivity35.cellPadding);
                        }
                        // Any service id that does not start with "api_call" resets pageCount and
                        // apiCallBuffer.
                        if (MainActivity.sessionId.indexOf("api_call") != 0) {
                            DrawerActivity.pageCount = 0;
                            DrawerActivity.apiCallBuffer = null;
                        }
                        DrawerActivity drawerActivity34 = DrawerActivity.this;
                        int i17 = drawerActivity34.checksum;
                        int i18 = length;
                        if (i17 < i18) {
                            drawerActivity34.contentLayout.removeAllViews();
                            throw null;
                        }
                        if (i17 < i18) {
                            byte[] bytes16 = drawerActivity34.imageBytes;
                            drawerActivity34.checksum = i17 + 1;
                            byte b = bytes16[i17];
                            for (int i25 = 0; i25 < b; i25++) {
                                DrawerActivity drawerActivity39 = DrawerActivity.this;
                                byte[] bytes17 = drawerActivity39.imageBytes;
                                int i26 = drawerActivity39.checksum;
                                String string14 = ServerHelper.readString(i26, bytes17);
                                DrawerActivity drawerActivity40 = DrawerActivity.this;
                                drawerActivity40.checksum = v_2.g(string14, 1, drawerActivity40.checksum);
                                DrawerActivity drawerActivity41 = DrawerActivity.this;
                                byte[] bytes18 = drawerActivity41.imageBytes;
                                int i27 = drawerActivity41.checksum;
                                String string15 = ServerHelper.readString(i27, bytes18);
                                DrawerActivity drawerActivity42 = DrawerActivity.this;
                                drawerActivity42.checksum = v_2.g(string15, 1, drawerActivity42.checksum);
                                if (string14.equals("sub_title")) {
                                    DrawerActivity drawerActivity43 = DrawerActivity.this;
                                    drawerActivity43.editField.setText(string15);
                                    DrawerActivity.this.editField.setHorizontallyScrolling(true);
                                    DrawerActivity.this.baseFontSize = MainActivity.baseFontSize;
                                } else if (string14.equals("idlog")) {
                                    DrawerActivity.logId = string15;
                                    DrawerActivity.this.currentLogId = string15;
                                    DrawerActivity.cachedParams.put(MainActivity.sessionId, string15);
                                } else if (string14.equals("idservice")) {
                                    MainActivity.sessionId = string15;
                                    DrawerActivity drawerActivity45 = DrawerActivity.this;
                                    drawerActivity45.new ImageLoadTask(drawerActivity45.headerImage, StringUtils.concat(new StringBuilder(), DrawerActivity.this.baseUrl, "/pics/services/"), StringUtils.concat(b_2.b("st"), MainActivity.sessionId, ".png"));
                                    DrawerActivity drawerActivity46 = DrawerActivity.this;
                                    drawerActivity46.new ImageLoadTask(drawerActivity46.backgroundImage, StringUtils.concat(new StringBuilder(), DrawerActivity.this.baseUrl, "/pics/services/"), StringUtils.concat(b_2.b("sb"), MainActivity.sessionId, ".png"));
                                } else if (string14.equals("idbusiness")) {
                                    MainActivity.businessId = string15;
                                    ServicePageActivity.businessId = string15;
                                } else {
                                    String[] strArr = {"0", "1", "2", "3", "4", "5"};
                                    String str2 = "";
                                    if (string14.indexOf("IMAGE:") == 0) {
                                        strArr = string14.split(":");
                                        str2 = strArr[2];
                                        string14 = StringUtils.concat(b_2.b("get_image("), strArr[2], ")");
                                        if (strArr.length > 3 && strArr[3].equals("size")) {
                                            View findViewWithTag16 = DrawerActivity.this.contentLayout.findViewWithTag(strArr[2]);
                                            int indexOfChild;
                                            if (findViewWithTag16 != null) {
                                                findViewWithTag16.setVisibility(8);
                                                indexOfChild = DrawerActivity.this.contentLayout.indexOfChild(findViewWithTag16);
                                            } else {
                                                indexOfChild = 0;
                                            }
                                            String substring = string15.substring(5);
                                            int lastIndexOf = substring.lastIndexOf(47) + 1;
                                            String substring2 = substring.substring(lastIndexOf);
                                            String substring3 = substring.substring(0, lastIndexOf);
                                            ImageButton imageButton2 = new ImageButton(DrawerActivity.this);
                                            imageButton2.setBackgroundResource(0);
                                            imageButton2.setScaleType(ImageView.ScaleType.CENTER);
                                            int indexOf2 = strArr[4].indexOf(44);
                                            String substring4 = strArr[4].substring(0, indexOf2);
                                            String substring5 = strArr[4].substring(indexOf2 + 1);
                                            int parseInt2 = Integer.parseInt(substring4);
                                            int parseInt3 = Integer.parseInt(substring5);
                                            int i28 = (720 - parseInt2) / 2;
                                            DrawerActivity.this.cellLayoutParams = new LinearLayout.LayoutParams(parseInt2, parseInt3);
                                            DrawerActivity.this.cellLayoutParams.setMargins(i28, 0, i28, 20);
                                            DrawerActivity drawerActivity47 = DrawerActivity.this;
                                            DisplayMetrics metrics = displayMetrics;
                                            LinearLayout.LayoutParams layoutParams = drawerActivity47.cellLayoutParams;
                                            ServerHelper.scaleLayoutParams(metrics, layoutParams);
                                            drawerActivity47.cellLayoutParams = layoutParams;
                                            imageButton2.setLayoutParams(DrawerActivity.this.cellLayoutParams);
                                            new ImageLoadTask(imageButton2, substring3, substring2);
                                            DrawerActivity.this.contentLayout.addView(imageButton2, indexOfChild);
                                            continue;
                                        }
                                    } else if (string14.indexOf("VOICE:") == 0) {
                                        strArr = string14.split(":");
                                        str2 = strArr[2];
                                        string14 = StringUtils.concat(b_2.b("get_voide("), strArr[2], ")");
                                    } else if (string14.indexOf("VIDEO:") == 0) {
                                        strArr = string14.split(":");
                                        str2 = strArr[2];
                                        string14 = StringUtils.concat(b_2.b("get_video("), strArr[2], ")");
                                    } else if (string14.indexOf("VIDEO:") == 0) {
                                        strArr = string14.split(":");
                                        str2 = strArr[2];
                                        string14 = StringUtils.concat(b_2.b("get_video("), strArr[2], ")");
                                    } else if (string14.indexOf("multi_level:") == 0) {
                                        String replace = StringUtils.concat(b_2.b("get_multi_level("), string14.split(":")[1], ")");
                                        String[] split = string15.split(":");
                                        View findViewWithTag11 = DrawerActivity.this.contentLayout.findViewWithTag(replace);
                                        if (findViewWithTag11 != null) {
                                            Button button = (Button) findViewWithTag11;
                                            button.setText(split[1]);
                                            button.setHint(split[0]);
                                        }
                                        string14 = replace;
                                        strArr = split;
                                    } else if (string14.indexOf("I") == 0) {
                                        ImageButton imageButton3 = (ImageButton) DrawerActivity.this.contentLayout.findViewWithTag(string14);
                                        String[] split2 = string15.split("/");
                                        String str3 = split2.length > 0 ? split2[split2.length - 1] : "";
                                        String replace2 = string15.replace(str3, "");
                                        if (replace2.indexOf("http://") != 0) {
                                            replace2 = b_2.a("http://", replace2);
                                        }
                                        new ImageLoadTask(imageButton3, replace2, str3, 0);
                                        continue;
                                    } else {
                                        string14.indexOf("_img_url:");
                                    }
                                    if (!str2.equals("")) {
                                        try {
                                            ((Button) DrawerActivity.this.contentLayout.findViewWithTag("b_" + str2)).setTag(string15);
                                            ((Button) DrawerActivity.this.contentLayout.findViewWithTag(string14)).setHint(strArr[1]);
                                        } catch (Exception e4) {
                                            e4.printStackTrace();
                                        }
                                    } else {
                                        View findViewWithTag111;
                                        if (string14.indexOf("_chbx") > 0) {
                                            findViewWithTag111 = DrawerActivity.this.contentLayout.findViewWithTag(string14);
                                            if (findViewWithTag111 == null) {
                                                findViewWithTag111 = DrawerActivity.this.contentLayout.findViewById(Integer.parseInt(string15));
                                            }
                                        } else {
                                            findViewWithTag111 = DrawerActivity.this.contentLayout.findViewWithTag(string14);
                                        }
                                        if (findViewWithTag111 != null) {
                                            if (string15.equals("View.GONE")) {
                                                findViewWithTag111.setVisibility(8);
                                            } else if (string15.equals("View.VISIBLE")) {
                                                findViewWithTag111.setVisibility(0);
                                            } else if (string15.equals("View.ENABLE")) {
                                                findViewWithTag111.setEnabled(true);
                                            } else if (string15.equals("View.DISABLE")) {
                                                findViewWithTag111.setEnabled(false);
                                            }
                                            if (findViewWithTag111 instanceof EditText) {
                                                ((EditText) findViewWithTag111).setText(string15);
                                                if (string14.indexOf("_fieldn") == 0) {
                                                    String replace3 = string14.replace("n", "");
                                                    RadioGroup radioGroup2 = (RadioGroup) DrawerActivity.this.contentLayout.findViewWithTag(replace3);
                                                    if (radioGroup2 != null) {
                                                        radioGroup2.clearCheck();
                                                        if (!replace3.equals("")) {
                                                            int level;
                                                            switch (Integer.valueOf(string15).intValue()) {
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
                                                                RadioButton radioButton4 = (RadioButton) DrawerActivity.this.contentLayout.findViewWithTag(replace3 + "_chbx" + level);
                                                                if (radioButton4 != null) {
                                                                    radioButton4.setChecked(true);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                if (findViewWithTag111 instanceof RadioButton) {
                                                    ((RadioButton) findViewWithTag111).setChecked(!string15.equals("0"));
                                                } else if (findViewWithTag111 instanceof CheckBox) {
                                                    ((CheckBox) findViewWithTag111).setChecked(!string15.equals("0"));
                                                } else if (findViewWithTag111 instanceof Button) {
                                                    int indexOf3 = string15.indexOf("link:");
                                                    int indexOf4 = string15.indexOf(":");
                                                    if (indexOf3 == 0) {
                                                        findViewWithTag111.setTag(string15);
                                                    } else {
                                                        Button button2 = (Button) findViewWithTag111;
                                                        if (indexOf4 > 0) {
                                                            button2.setText(string15.substring(indexOf4 + 1));
                                                            button2.setHint(string15.substring(0, indexOf4));
                                                        } else {
                                                            button2.setText(string15);
                                                        }
                                                    }
                                                } else if (findViewWithTag111 instanceof Spinner) {
                                                    Spinner spinner3 = (Spinner) findViewWithTag111;
                                                    throw null;
                                                } else {
                                                    View findViewWithTag12 = DrawerActivity.this.contentLayout.findViewWithTag(string14 + "year");
                                                    if (findViewWithTag12 != null) {
                                                        String[] split3 = string15.split("/");
                                                        if (split3.length == 3) {
                                                            if (split3[0].length() == 4) {
                                                                split3[0] = split3[0].substring(2);
                                                            }
                                                            if (split3[1].length() < 2) {
                                                                split3[1] = b_2.b("0").append(split3[1]).toString();
                                                            }
                                                            if (split3[2].length() < 2) {
                                                                split3[2] = b_2.b("0").append(split3[2]).toString();
                                                            }
                                                            ((EditText) findViewWithTag12).setText(split3[0]);
                                                            ((EditText) DrawerActivity.this.contentLayout.findViewWithTag(string14 + "mon")).setText(split3[1]);
                                                            ((EditText) DrawerActivity.this.contentLayout.findViewWithTag(string14 + "day")).setText(split3[2]);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (!DrawerActivity.cacheEnabled) {
                            // When nothing follows the colours and caching is off, the log id is
                            // reset to "0".
                            DrawerActivity.logId = "0";
                        }
                        int i37 = DrawerActivity.this.baseFontSize;
                        if (MainActivity.sessionId.equals("715") || MainActivity.sessionId.equals("716") || MainActivity.sessionId.equals("717")) {
                            Toast.makeText(DrawerActivity.this, "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0641\u0631\u0627\u062e\u0648\u0627\u0646\u06cc \u0648\u0628 \u0633\u0631\u0648\u06cc\u0633", 1).show();
                        }
                        DrawerActivity drawerActivity60 = DrawerActivity.this;
                        // isChecked is true only when the cached files were deleted above, and
                        // then a get_dnservices request for a fresh download is built from offset
                        // 2. Its length is kept in checksum, the same field used as the read
                        // offset, which this Runnable no longer needs.
                        if (drawerActivity60.isChecked) {
                            drawerActivity60.checksum = 2;
                            drawerActivity60.checksum = ServerHelper.writeString(2, "service");
                            drawerActivity60.checksum = ServerHelper.writeString(drawerActivity60.checksum, "get_dnservices");
                            drawerActivity60.checksum = ServerHelper.writeString(drawerActivity60.checksum, "idmember");
                            drawerActivity60.checksum = ServerHelper.writeString(drawerActivity60.checksum, MainActivity.memberId);
                            drawerActivity60.checksum = ServerHelper.writeString(drawerActivity60.checksum, "app_id_business");
                            drawerActivity60.checksum = ServerHelper.writeString(drawerActivity60.checksum, MainActivity.fallbackValue);
                            drawerActivity60.checksum = ServerHelper.writeString(drawerActivity60.checksum, "idbusiness");
                            drawerActivity60.checksum = ServerHelper.writeString(drawerActivity60.checksum, DrawerActivity.userName);
                            ServerHelper.sendBytes(ServerHelper.buffer, drawerActivity60.checksum, drawerActivity60);
                        }
                    }
                });
                // The list screens for service ids 3647 and 3648 are filled from list1.bin and
                // list2.bin in appdata, not from the reply. runOnUiThread runs posted Runnables in
                // order, so these run after the get_business_info Runnable above has set the
                // colours and sizes. When onDataReceived itself runs on the UI thread, each
                // Runnable runs at once, which gives the same order.
                if (MainActivity.sessionId.equals("3647")) {
                    runOnUiThread(new Runnable() {
                        public final void run() {
                            try {
                                String str = "/appdata";
                                String str2 = DrawerActivity.this.getBaseContext().getExternalFilesDir(null).getAbsolutePath() + str;
                                byte[] bytes = new byte[4];
                                byte[] bytes2 = new byte[2048];
                                // The file is a series of records, each a 4-byte length followed
                                // by that many bytes. available() is taken as the total size of
                                // the file.
                                FileInputStream fileInputStream = new FileInputStream(new File(str2, "list1.bin"));
                                int available = fileInputStream.available();
                                int i = 0;
                                int i2 = 0;
                                while (i < available) {
                                    fileInputStream.read(bytes, 0, 4);
                                    i += 4;
                                    int readInt = ServerHelper.readInt(bytes);
                                    // A record longer than 2048 bytes makes read throw
                                    // IndexOutOfBoundsException. It is caught below, so the list
                                    // stops there and the count toast is not shown.
                                    fileInputStream.read(bytes2, 0, readInt);
                                    i += readInt;
                                    // Each record is parsed with checksum reset to 0 as the offset
                                    // into bytes2, which overwrites the reply offset. Each string
                                    // takes its length plus one byte. The first two strings are
                                    // passed over, and the third becomes the row tag. A type byte
                                    // and a signed count byte follow, then rows laid out as in
                                    // update_list.
                                    DrawerActivity.this.checksum = 0;
                                    String readString = ServerHelper.readString(0, bytes2);
                                    DrawerActivity drawerActivity = DrawerActivity.this;
                                    int i3 = drawerActivity.checksum;
                                    drawerActivity.checksum = i3 + readString.length() + 1;
                                    String readString2 = ServerHelper.readString(drawerActivity.checksum, bytes2);
                                    DrawerActivity drawerActivity2 = DrawerActivity.this;
                                    int i4 = drawerActivity2.checksum;
                                    drawerActivity2.checksum = i4 + readString2.length() + 1;
                                    String readString3 = ServerHelper.readString(drawerActivity2.checksum, bytes2);
                                    DrawerActivity drawerActivity3 = DrawerActivity.this;
                                    int i5 = drawerActivity3.checksum;
                                    drawerActivity3.checksum = i5 + readString3.length() + 1;
                                    DrawerActivity drawerActivity4 = DrawerActivity.this;
                                    byte b = bytes2[drawerActivity4.checksum];
                                    drawerActivity4.checksum++;
                                    byte b2 = bytes2[drawerActivity4.checksum];
                                    drawerActivity4.checksum++;
                                    if (b == 9) {
                                        int i6 = 0;
                                        while (i6 < b2) {
                                            String readString4 = ServerHelper.readString(DrawerActivity.this.checksum, bytes2);
                                            DrawerActivity drawerActivity5 = DrawerActivity.this;
                                            drawerActivity5.checksum += readString4.length() + 1;
                                            String readString5 = ServerHelper.readString(drawerActivity5.checksum, bytes2);
                                            DrawerActivity drawerActivity6 = DrawerActivity.this;
                                            drawerActivity6.checksum += readString5.length() + 1;
                                            String readString6 = ServerHelper.readString(drawerActivity6.checksum, bytes2);
                                            DrawerActivity drawerActivity7 = DrawerActivity.this;
                                            drawerActivity7.checksum += readString6.length() + 1;
                                            String readString7 = ServerHelper.readString(drawerActivity7.checksum, bytes2);
                                            DrawerActivity drawerActivity8 = DrawerActivity.this;
                                            drawerActivity8.checksum += readString7.length() + 1;
                                            LinearLayout linearLayout2 = new LinearLayout(DrawerActivity.this.getBaseContext());
                                            DrawerActivity.this.cellLayoutParams = new LinearLayout.LayoutParams(-1, -1);
                                            linearLayout2.setLayoutParams(DrawerActivity.this.cellLayoutParams);
                                            linearLayout2.setBackgroundResource(R.drawable.frame);
                                            linearLayout2.setId(Integer.parseInt(readString4));
                                            linearLayout2.setTag(readString3);
                                            DrawerActivity drawerActivity9 = DrawerActivity.this;
                                            int buildLayout = drawerActivity9.buildLayout(linearLayout2, displayMetrics, bytes2, drawerActivity9.checksum);
                                            DrawerActivity drawerActivity10 = DrawerActivity.this;
                                            drawerActivity10.checksum += buildLayout;
                                            drawerActivity10.contentLayout.addView(linearLayout2);
                                            i6++;
                                            i2++;
                                        }
                                    }
                                }
                                // i2 counts the rows added from all records and is shown in the
                                // toast.
                                Toast.makeText(DrawerActivity.this, "\u062a\u0639\u062f\u0627\u062f \u0627\u0641\u0631\u0627\u062f \u0645\u0648\u062c\u0648\u062f \u062f\u0631 \u0641\u0647\u0631\u0633\u062a:" + i2, 1).show();
                            } catch (Exception e4) {
                                e4.printStackTrace();
                            }
                        }
                    });
                }
                // Same as the 3647 list, read from list2.bin.
                if (MainActivity.sessionId.equals("3648")) {
                    runOnUiThread(new Runnable() {
                        public final void run() {
                            try {
                                String str = "/appdata";
                                String str2 = DrawerActivity.this.getBaseContext().getExternalFilesDir(null).getAbsolutePath() + str;
                                byte[] bytes = new byte[4];
                                byte[] bytes2 = new byte[2048];
                                FileInputStream fileInputStream = new FileInputStream(new File(str2, "list2.bin"));
                                int available = fileInputStream.available();
                                int i = 0;
                                int i2 = 0;
                                while (i < available) {
                                    fileInputStream.read(bytes, 0, 4);
                                    i += 4;
                                    int readInt = ServerHelper.readInt(bytes);
                                    fileInputStream.read(bytes2, 0, readInt);
                                    i += readInt;
                                    DrawerActivity.this.checksum = 0;
                                    String readString = ServerHelper.readString(0, bytes2);
                                    DrawerActivity drawerActivity = DrawerActivity.this;
                                    int i3 = drawerActivity.checksum;
                                    drawerActivity.checksum = i3 + readString.length() + 1;
                                    String readString2 = ServerHelper.readString(drawerActivity.checksum, bytes2);
                                    DrawerActivity drawerActivity2 = DrawerActivity.this;
                                    int i4 = drawerActivity2.checksum;
                                    drawerActivity2.checksum = i4 + readString2.length() + 1;
                                    String readString3 = ServerHelper.readString(drawerActivity2.checksum, bytes2);
                                    DrawerActivity drawerActivity3 = DrawerActivity.this;
                                    int i5 = drawerActivity3.checksum;
                                    drawerActivity3.checksum = i5 + readString3.length() + 1;
                                    DrawerActivity drawerActivity4 = DrawerActivity.this;
                                    byte b = bytes2[drawerActivity4.checksum];
                                    drawerActivity4.checksum++;
                                    byte b2 = bytes2[drawerActivity4.checksum];
                                    drawerActivity4.checksum++;
                                    if (b == 9) {
                                        int i6 = 0;
                                        while (i6 < b2) {
                                            String readString4 = ServerHelper.readString(DrawerActivity.this.checksum, bytes2);
                                            DrawerActivity drawerActivity5 = DrawerActivity.this;
                                            drawerActivity5.checksum += readString4.length() + 1;
                                            String readString5 = ServerHelper.readString(drawerActivity5.checksum, bytes2);
                                            DrawerActivity drawerActivity6 = DrawerActivity.this;
                                            drawerActivity6.checksum += readString5.length() + 1;
                                            String readString6 = ServerHelper.readString(drawerActivity6.checksum, bytes2);
                                            DrawerActivity drawerActivity7 = DrawerActivity.this;
                                            drawerActivity7.checksum += readString6.length() + 1;
                                            String readString7 = ServerHelper.readString(drawerActivity7.checksum, bytes2);
                                            DrawerActivity drawerActivity8 = DrawerActivity.this;
                                            drawerActivity8.checksum += readString7.length() + 1;
                                            LinearLayout linearLayout2 = new LinearLayout(DrawerActivity.this.getBaseContext());
                                            DrawerActivity.this.cellLayoutParams = new LinearLayout.LayoutParams(-1, -1);
                                            linearLayout2.setLayoutParams(DrawerActivity.this.cellLayoutParams);
                                            linearLayout2.setBackgroundResource(R.drawable.frame);
                                            linearLayout2.setId(Integer.parseInt(readString4));
                                            linearLayout2.setTag(readString3);
                                            DrawerActivity drawerActivity9 = DrawerActivity.this;
                                            int buildLayout = drawerActivity9.buildLayout(linearLayout2, displayMetrics, bytes2, drawerActivity9.checksum);
                                            DrawerActivity drawerActivity10 = DrawerActivity.this;
                                            drawerActivity10.checksum += buildLayout;
                                            drawerActivity10.contentLayout.addView(linearLayout2);
                                            i6++;
                                            i2++;
                                        }
                                    }
                                }
                                Toast.makeText(DrawerActivity.this, "\u062a\u0639\u062f\u0627\u062f \u0627\u0641\u0631\u0627\u062f \u0645\u0648\u062c\u0648\u062f \u062f\u0631 \u0641\u0647\u0631\u0633\u062a:" + i2, 1).show();
                            } catch (Exception e4) {
                                e4.printStackTrace();
                            }
                        }
                    });
                }
            }
        } else {
            byte[] bytes21 = this.imageBytes;
            int i16 = this.checksum;
            String readString16 = ServerHelper.readString(i16, bytes21);
            this.checksum = v_2.g(readString16, 1, i16);
            // A calendarMode of 0 accepts every cache file. Otherwise the first string must parse
            // to calendarMode. Because the zero test comes first, parseInt is reached, and can
            // throw on a non-numeric value, only when calendarMode is not 0.
            if (this.calendarMode == 0 || Integer.parseInt(readString16) == this.calendarMode) {
                byte[] bytes22 = this.imageBytes;
                int i17 = this.checksum;
                String readString17 = ServerHelper.readString(i17, bytes22);
                this.checksum = v_2.g(readString17, 1, i17);
                try {
                    File file2 = new File(getBaseContext().getExternalFilesDir(null).getAbsolutePath(), "appdata");
                    if (!file2.exists()) {
                        file2.mkdirs();
                    }
                    String str2 = getBaseContext().getExternalFilesDir(null).getAbsolutePath() + "/appdata";
                    File file = new File(str2, readString17);
                    // Same containment check as in get_dnservices; a refused name or a write error
                    // is caught and logged.
                    if (!isInsideFolder(new File(str2), file)) {
                        throw new IOException("Invalid file name: " + readString17);
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    byte[] bytes23 = this.imageBytes;
                    int i18 = this.checksum;
                    // The file content is the rest of the reply up to length.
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
     * Containment check for file names that come from the server. Both paths are made canonical
     * first, so "." and ".." segments and symbolic links are resolved before the compare. The
     * separator added to the folder path matters: for a folder ".../appdata", a file
     * ".../appdata2/x" starts with ".../appdata" but not with ".../appdata/", so it is rejected. A
     * name that resolves to the folder itself, such as ".", is rejected too, because its canonical
     * path has no trailing separator. getCanonicalPath can throw IOException, and that exception
     * reaches the caller.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
}

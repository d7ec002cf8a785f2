package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.v_2;
import androidx.drawerlayout.widget.DrawerLayout;

import base.BaseActivity;
import com.eshragh.MainActivity;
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
import com.telvovo.ListActivity;
import com.telvovo.MapsActivity;
import com.telvovo.MerchantListActivity;
import com.telvovo.MultiLevelListActivity;
import com.telvovo.Online_Activity;
import com.telvovo.OrderActivity;
import com.telvovo.ParamListActivity;
import com.telvovo.PlatformActivity;
import com.telvovo.QrPayActivity;
import com.telvovo.QuicSearchActivity;
import com.telvovo.RunTestActivity;
import com.telvovo.SearchActivity;
import com.telvovo.SearchResultActivity;
import com.telvovo.ServiceListActivity;
import com.telvovo.ServicePageActivity;
import com.telvovo.SubjectDefActivity;
import com.telvovo.SubjectListActivity;
import com.telvovo.TextActivity;
import com.telvovo.WriteCommentActivity;
import com.google.android.material.navigation.NavigationView;
import com.haj_ziyarat.R;
import com.quavito.CompleteActivity;
import java.io.File;
import java.util.HashMap;
import network.PacketListener;

// Handles taps on the generated menu: reads each control's tag, updates counters and text fields,
// sends requests to the server and starts the matching screen.
@SuppressWarnings("WeakerAccess")
public final class DrawerActivity extends BaseActivity implements NavigationView.b_2, TextWatcher, PacketListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    public static String userName = "";
    /**
     * "0" means no saved record. Some checks instead require a length above 1.
     */
    public static String logId = "0";
    public static String credit = "0";
    public static boolean firstLoad = true;
    public static File appDataDir = null;
    public static boolean cacheEnabled = false;
    public static boolean dataReady = false;
    public static String totalValue = "0";
    public static String pendingBusinessId = "0";
    public static String selectedUserId = "0";
    public static String apiMethod = "";
    public static String extraParam1 = "";
    public static String extraParam2 = "";
    public static String emailAddress = "";
    public static String addressLine = "";
    public static String cityName = "";
    public static String extraData = "";
    public static Button mediaButton = null;
    public static boolean bookmarked = false;
    /**
     * Set by back(n), and left unchanged when n is empty.
     */
    public static int backStep = 0;
    public static ToneGenerator toneGenerator = null;
    /**
     * Maps an item key, the tag suffix after "INC_" or "DEC_", to its count as a String. It holds
     * only non-zero entries.
     */
    public static HashMap itemCounts = null;
    /**
     * "0" means no clone. Any other value is sent as idclone.
     */
    public static String cloneId = "0";

    public String currentLogId;
    public String headerText;
    public String footerText;
    public String currentMenu;
    public String sendWaitTarget;
    public Button multiLevelButton;
    public EditText emailInput;
    public EditText editField;
    public EditText codeInput;
    public Button activeButton;
    public int calendarMode;
    public ImageButton backButton;
    public ImageButton menuButton;
    public DrawerLayout drawerLayout;
    public LinearLayout rootLayout;
    public LinearLayout contentLayout;
    public ScrollView scrollView;
    public int totalSizeIndex;
    public boolean pageLoaded;
    /**
     * The running value passed from one ServerHelper.writeString call to the next and then to
     * sendBytes.
     */
    public int checksum;
    public int imageIndex;
    public View pendingView;
    /**
     * Above 0 while loading. 2 means a tap was deferred into pendingView.
     */
    public int loadState;
    public int cellHeight;
    public String baseUrl;
    /**
     * run_business and run_service are refused until nextId equals maxLevel.
     */
    public int nextId;
    public int maxLevel;
    public String cacheKey;

    @SuppressWarnings({"NullableProblems", "RedundantCast"})
    @Override
    public void onClick(View v) {

        // The drawer button is checked before the loading guard, so the menu still opens while
        // data is loading.
        if (v == menuButton) {
            drawerLayout.r();
            return;
        }

        // While a load is running (loadState > 0) the tap is not handled. loadState becomes 2 and
        // the view is kept in pendingView. Only the last deferred tap is kept, because each new
        // one overwrites pendingView.
        if(loadState>0){
            Toast.makeText(this,"درحال دریافت اطلاعات، لطفا منتظر باشید",Toast.LENGTH_LONG).show();
            loadState=2;
            pendingView =v;
            return;
        }

        // These flags are reset on every tap that gets past the loading guard, including the back
        // button.
        cellHeight=1;dataReady=false;

        if (v == backButton) {
                onBackPressed();
                return;
        }

        // A null view is handled as the cart request. itemCounts must be non-null here. For the
        // two listed userName values, the current session is kept in currentMenu before it is
        // replaced, so back(...) and cancel() can restore it.
        if (v == null) {
            if(itemCounts.size()==0) {
                throw null;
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
        // Every control with an id of 1000 or more must carry a tag. A null tag throws
        // NullPointerException on toString().
        String action = v.getTag().toString(), message;
        // len caps the select-all loop at indexes 1..254. It is reused further down as a row
        // index.
        int tempInt,len=255;
        // A select-all box tagged "grp_chbx_all" drives the boxes tagged "grp_chbx1", "grp_chbx2",
        // and so on. The loop stops at the first missing index. The marker must not start the tag,
        // because indexOf must be above 0.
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

        // Both "video:" and "voice:" are 6 characters long, so substring(6) leaves only the media
        // id.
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
        if (action.indexOf("text:") == 0) {
            // "text:" is 5 characters, so the rest of the tag is the file id.
            TextActivity.fileId = action.substring(5);
            intent = new Intent(this, TextActivity.class);
            startActivity(intent);
            return;
        }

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

        // One item uses four tags that share a suffix: INC_x, DEC_x, CNT_x and EDIT_x. The key in
        // itemCounts is x. For example, "INC_12" looks up CNT_12, DEC_12 and EDIT_12 and uses key
        // "12".
        if (action.indexOf("INC_") == 0) {
            String tag = action.replace("INC_", "CNT_");
            Button btn = (Button) contentLayout.findViewWithTag(tag);
            tag = action.replace("INC_", "DEC_");
            Button btn2 = (Button) contentLayout.findViewWithTag(tag);
            // DEC and CNT are hidden when a count falls to zero, so any increment shows them
            // again.
            if (btn2 != null) btn2.setVisibility(View.VISIBLE);

            if (btn != null) {
                btn.setVisibility(View.VISIBLE);
                String value = btn.getText().toString();

                // "##" marks an item whose count is typed into a text field
                if (value.equals("##")) {
                    tag = action.replace("INC_", "EDIT_");
                    EditText edt = (EditText) contentLayout.findViewWithTag(tag);
                    // A second tap on the same item's INC closes its field. The typed text becomes
                    // the count, and empty text removes the item.
                    if (editField == edt) {
                        value = edt.getText().toString();
                        edt.setEnabled(false);
                        editField = null;
                        tag = action.substring(4);
                        if (value.equals(""))
                            itemCounts.remove(tag);
                        else itemCounts.put(tag, value);
                        itemCounts.size();
                        throw null;
                    }
                    // Tapping INC on a different item first commits the field that is still open.
                    // Its tag is "EDIT_x", so substring(5) gives the key.
                    if (editField != null) {
                        value = editField.getText().toString();
                        editField.setEnabled(false);
                        tag = editField.getTag().toString();
                        tag = tag.substring(5);
                        if (value.equals(""))
                            itemCounts.remove(tag);
                        else itemCounts.put(tag, value);
                        itemCounts.size();
                        throw null;
                    }
                    // Only one typed-count field is editable at a time, and editField tracks it.
                    edt.setEnabled(true);
                    edt.requestFocus();
                    editField = edt;
                } else {
                    // The counter text must be "##" or an integer. Any other text makes
                    // Integer.valueOf throw NumberFormatException.
                    int num = Integer.valueOf(value);
                    String param;
                    num++;
                    btn.setText("" + num);
                    if(num==1) {
                        new ImageLoadTask(null,baseUrl + "/pics/item/", null);
                        throw null;
                    }

                    // substring(4) drops "INC_", so "INC_12" stores its count under "12".
                    param = action.substring(4);
                    itemCounts.put(param, "" + num);
                    // Any typed-count field left open is committed before the tone plays.
                    if (editField != null) {
                        editField.setEnabled(false);
                        value = editField.getText().toString();
                        tag = editField.getTag().toString();
                        tag = tag.substring(5);
                        if (value.equals(""))
                            itemCounts.remove(tag);
                        else itemCounts.put(tag, value);
                        if (itemCounts.size() == 0) {
                            new ImageLoadTask(null,baseUrl + "/pics/item/", null);
                        } else {
                            new ImageLoadTask(null,baseUrl + "/pics/item/", null);
                        }
                        editField = null;
                    }
                }
                // toneGenerator must be created before the first INC or DEC tap.
                toneGenerator.startTone(100);
                toneGenerator.stopTone();
            }
            return;
        }
        if (action.indexOf("DEC_") == 0) {
            // DEC commits the open typed-count field first, whichever item it belongs to.
            if (editField != null) {
                editField.setEnabled(false);
                String value = editField.getText().toString(), tag = editField.getTag().toString();
                tag = tag.substring(5);
                if (value.equals(""))
                    itemCounts.remove(tag);
                else itemCounts.put(tag, value);
                if (itemCounts.size() == 0) {
                    new ImageLoadTask(null,baseUrl + "/pics/item/", null);
                } else{
                    new ImageLoadTask(null,baseUrl + "/pics/item/", null);
                }
                editField = null;
            }


            String tag = action.replace("DEC_", "CNT_");
            Button btn = (Button) contentLayout.findViewWithTag(tag);
            if (btn != null) {
                String value = btn.getText().toString();

                // For a typed-count item, DEC clears the whole entry instead of stepping it down.
                // It also hides both its DEC button (v) and its counter.
                if (value.equals("##")) {
                    tag = action.replace("DEC_", "EDIT_");
                    EditText edt = (EditText) contentLayout.findViewWithTag(tag);
                    edt.setText("");
                    editField = null;

                    tag = action.substring(4);
                    itemCounts.remove(tag);
                    if (itemCounts.size() == 0) {
                        new ImageLoadTask(null,baseUrl + "/pics/item/", null);
                    }

                    v.setVisibility(View.INVISIBLE);
                    btn.setVisibility(View.INVISIBLE);
                } else {

                    int count = Integer.valueOf(value);
                    // A count never goes below 0. When it reaches 0 the key is removed and the
                    // buttons are hidden, so itemCounts holds only positive counts. For example,
                    // "1" becomes 0 and key "12" is removed.
                    if (count > 0) {
                        count--;

                        btn.setText("" + count);
                        tag = action.substring(4);
                        if (count == 0) {
                            itemCounts.remove(tag);
                            if (itemCounts.size() == 0) {
                                new ImageLoadTask(null,baseUrl + "/pics/item/", null);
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

        // "inc(qty)" targets the field tagged "qty". Text that is not a number leaves the field as
        // it is. A value of 2147483647 wraps to -2147483648.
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

        if (action.indexOf("dec(") == 0) {
            action = action.replace("dec(", "");
            action = action.replace(")", "");
            EditText edt = (EditText) contentLayout.findViewWithTag(action);
            if (edt == null) return;
            String value = edt.getText().toString();
            try {
                tempInt = Integer.parseInt(value);
                // Decrement stops at 0. A negative value such as "-3" is written back unchanged.
                if (tempInt > 0) tempInt--;
                edt.setText((tempInt) + "");
            } catch (NumberFormatException e) {
                return;
            }
            return;
        }
        if (action.indexOf("reset(") == 0) {
            action = action.replace("reset(", "");
            action = action.replace(")", "");
            EditText edt = (EditText) contentLayout.findViewWithTag(action);
            if (edt == null) return;
            edt.setText("0");
            return;

        }

        // back(n) sets backStep only when n is present. It does not return, so it ends at the
        // final disconnect and finish.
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
            // home() does nothing unless scaleFactorBase is above 1. T tags decrease that value.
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
            ServerHelper.disconnect(this);
            intent = new Intent(this, CalendarActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            CalendarActivity.mode=0;
            CalendarActivity.serviceType="0";
            startActivityForResult(intent, 4);
            return;

        }else if (action.indexOf("calendar2(") == 0) {
            // "calendar2(" is 10 characters, so the remainder without ")" is the service type.
            CalendarActivity.serviceType = action.substring(10).replace(")","");
            ServerHelper.disconnect(this);
            intent = new Intent(this, CalendarActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            CalendarActivity.mode=0;
            startActivityForResult(intent, 4);
            return;

        }  else if (action.equals("private_chat()")) {
            ServerHelper.disconnect(this);
            intent = new Intent(this, ChatActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 4);
            return;
        } else if (action.indexOf("shift_settings(") == 0) {
            String param = action.replace("shift_settings(", "");
            param = param.replace(")", "");
            ServerHelper.disconnect(this);
            intent = new Intent(this, CalendarActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            CalendarActivity.mode=1;
            CalendarActivity.pendingServiceCode=param;
            startActivityForResult(intent, 4);
            return;

        } else if (action.indexOf("class_settings(") == 0) {
            String param = action.replace("class_settings(", "");
            param = param.replace(")", "");
            // A saved record is required first. logId "0" means nothing is saved, and this check
            // treats any one-character id as unsaved.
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
            // The display metrics are read before the scroll amount is applied.
            getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            throw null;
        } else if (action.indexOf("scroll_right(") == 0) {
            action = action.replace("scroll_right(", "");
            action = action.replace(")", "");
            getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            throw null;
        } else if (action.indexOf("run_test(") == 0) {
            RunTestActivity.testId = action.replace("run_test(", "");
            RunTestActivity.testId = RunTestActivity.testId.replace(")", "");
            ServerHelper.disconnect(this);
            intent = new Intent(this, RunTestActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 4);
            return;
        } else if (action.equals("video_call()")) {
            intent = new Intent(this, CompleteActivity.class);
            startActivity(intent);
            return;

        } else if (action.indexOf("send_info") == 0) {
            // Nothing is sent until the dialog is confirmed. The _refresh and _wait variants set
            // the "waiting" pair and keep the screen open. Plain send_info shows a success toast
            // and closes the screen.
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
                    boolean notify=false;
                    // "_refresh" is tested before "_wait", so a tag with both is stripped as
                    // send_info_refresh.
                    if (command.indexOf("_refresh") > 0) {
                        param = command.replace("send_info_refresh(", "");
                        notify = true;
                    } else if (command.indexOf("_wait") > 0) {
                        param = command.replace("send_info_wait(", "");
                        notify = true;
                    } else
                        param = command.replace("send_info(", "");

                    param = param.replace(")", "");
                    // A request is a run of key/value strings that starts with "service" and the
                    // command name. Each writeString result is passed to the next call and finally
                    // to sendBytes.
                    checksum = 2;
                    checksum = ServerHelper.writeString(checksum, "service");
                    checksum = ServerHelper.writeString(checksum, "send_info");
                    checksum = ServerHelper.writeString(checksum, "param1");
                    checksum = ServerHelper.writeString(checksum, param);
                    checksum = ServerHelper.writeString(checksum, "idmember");
                    checksum = ServerHelper.writeString(checksum, MainActivity.memberId);
                    checksum = ServerHelper.writeString(checksum, "idbusiness");
                    checksum = ServerHelper.writeString(checksum, ServicePageActivity.businessId);
                    checksum = ServerHelper.writeString(checksum, "idservice");
                    checksum = ServerHelper.writeString(checksum, MainActivity.sessionId);
                    if (notify) {
                        checksum = ServerHelper.writeString(checksum, "waiting");
                        checksum = ServerHelper.writeString(checksum, "true");
                    }
                    if (command.indexOf("_refresh") > 0) {
                        checksum = ServerHelper.writeString(checksum, "refresh");
                        checksum = ServerHelper.writeString(checksum, "true");
                    }

                    ServerHelper.sendBytes(ServerHelper.buffer, checksum, DrawerActivity.this);
                    if (!notify) {
                        Toast.makeText(DrawerActivity.this, "درخواست شما با موفقیت ارسال شد", Toast.LENGTH_LONG).show();
                        ServerHelper.disconnect(DrawerActivity.this);
                        finish();
                    } else
                        Toast.makeText(DrawerActivity.this, "لطفا منتظر باشید", Toast.LENGTH_LONG).show();

                    // A refresh also sends with a null buffer and imageIndex, after the main
                    // request.
                    if (command.indexOf("_refresh") > 0) {
                        ServerHelper.sendBytes(null, imageIndex, DrawerActivity.this);
                    }
                }
            };

            builder.setPositiveButton("ادامه", dialogClickListener);
            builder.create().show();
            return;
        } else if (action.equals("delete_back()") || action.equals("delete()") || action.equals("delete_wait()")) {
            // Deletion needs a saved record. Without one, the tap falls through to disconnect and
            // finish without asking.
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
                        checksum = 2;
                        checksum = ServerHelper.writeString(checksum, "service");
                        checksum = ServerHelper.writeString(checksum, "remove_data");

                        checksum = ServerHelper.writeString(checksum, "iditem");
                        checksum = ServerHelper.writeString(checksum, credit);

                        checksum = ServerHelper.writeString(checksum, "idlog");
                        checksum = ServerHelper.writeString(checksum, logId);

                        checksum = ServerHelper.writeString(checksum, "idmember");
                        checksum = ServerHelper.writeString(checksum, MainActivity.memberId);
                        checksum = ServerHelper.writeString(checksum, "idbusiness");
                        checksum = ServerHelper.writeString(checksum, ServicePageActivity.businessId);
                        checksum = ServerHelper.writeString(checksum, "idservice");
                        checksum = ServerHelper.writeString(checksum, MainActivity.sessionId);

                        if (command.indexOf("_wait()") > 0) {
                            checksum = ServerHelper.writeString(checksum, "waiting");
                            checksum = ServerHelper.writeString(checksum, "true");
                        }

                        ServerHelper.sendBytes(ServerHelper.buffer, checksum, DrawerActivity.this);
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
            // Unlike delete, remove sends at once without a confirmation dialog.
            if (logId.length() > 1) {
                checksum = 2;
                checksum = ServerHelper.writeString(checksum, "service");
                checksum = ServerHelper.writeString(checksum, "remove_data");
                checksum = ServerHelper.writeString(checksum, "idlog");
                checksum = ServerHelper.writeString(checksum, logId);
                checksum = ServerHelper.writeString(checksum, "iditem");
                checksum = ServerHelper.writeString(checksum, credit);
                checksum = ServerHelper.writeString(checksum, "idmember");
                checksum = ServerHelper.writeString(checksum, MainActivity.memberId);
                checksum = ServerHelper.writeString(checksum, "idbusiness");
                checksum = ServerHelper.writeString(checksum, ServicePageActivity.businessId);
                checksum = ServerHelper.writeString(checksum, "idservice");
                checksum = ServerHelper.writeString(checksum, MainActivity.sessionId);

                ServerHelper.sendBytes(ServerHelper.buffer, checksum, this);
            }
            // Only a saved record with a _wait variant keeps the screen open. Every other remove
            // ends at the final finish().
            if (!logId.equals("0") && action.indexOf("_wait()") >= 0) return;

        } else if (action.indexOf("merchant_list(") == 0) {
            // The whole tag, such as "merchant_list(5)", is sent as the service name. The list is
            // cleared first so only the reply is shown.
            contentLayout.removeViews(0, contentLayout.getChildCount());
            int size = ServerHelper.writeString(2, "service");
            size = ServerHelper.writeString(size, action);
            size = ServerHelper.writeString(size, "idbusiness");
            size = ServerHelper.writeString(size, ServicePageActivity.businessId);
            ServerHelper.sendBytes(ServerHelper.buffer, size, this);
            return;
        } else if (action.indexOf("custom_list(") == 0) {
            contentLayout.removeViews(0, contentLayout.getChildCount());
            int size = ServerHelper.writeString(2, "service");
            size = ServerHelper.writeString(size, "custom_list");
            size = ServerHelper.writeString(size, "idbusiness");
            size = ServerHelper.writeString(size, ServicePageActivity.businessId);
            String param =action.replace("custom_list(","").replace(")","");
            // idparam is sent only when the parentheses are not empty.
            if(!param.equals("")){
                size = ServerHelper.writeString(size, "idparam");
                size = ServerHelper.writeString(size, param);
            }
            ServerHelper.sendBytes(ServerHelper.buffer, size, this);
            return;
        } else if (action.equals("pay_bill()")) {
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
            intent = new Intent(this, AminstaActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ServerHelper.disconnect(this);
            startActivityForResult(intent, 8);
            return;
        } else if (action.equals("favorite_service()")) {
            // On any business other than primaryValue, the tap toggles the bookmark locally and
            // sends the new state as "true" or "false". On primaryValue it opens the favourites
            // list.
            if (!MainActivity.primaryValue.equals(ServicePageActivity.businessId)) {
                bookmarked=!bookmarked;
                message = bookmarked ? "این بخش به فهرست علاقمندی ها اضافه شد" : "این بخش از فهرست علاقمندی ها حذف شد";
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                checksum = 2;
                checksum = ServerHelper.writeString(checksum, "service");
                checksum = ServerHelper.writeString(checksum, "set_bookmark");
                checksum = ServerHelper.writeString(checksum, "idmember");
                checksum = ServerHelper.writeString(checksum, MainActivity.memberId);
                checksum = ServerHelper.writeString(checksum, "idbusiness");
                checksum = ServerHelper.writeString(checksum, ServicePageActivity.businessId);
                checksum = ServerHelper.writeString(checksum, "state");
                checksum = ServerHelper.writeString(checksum, "" + bookmarked);
                ServerHelper.sendBytes(ServerHelper.buffer, checksum, this);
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
            // activeButton is set even when the tag is too short. Views that are not Buttons leave
            // it null.
            if (v instanceof Button)
                activeButton = (Button) v;
            else activeButton = null;
            // "view_location(" is 14 characters. A length of at least 17 is needed, which means at
            // least two characters of location, as in "view_location(35.7,51.4)".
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
            // The tapped view must be a Button, or the cast throws ClassCastException.
            activeButton =(Button) v;
            intent = new Intent(this, MapsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // "direction(" is 10 characters, so the remainder without ")" is the path id.
            MapsActivity.pathId = action.substring(10).replace(")", "");
            MapsActivity.mode=3;
            checksum = 2;
            checksum = ServerHelper.writeString(checksum, "service");
            checksum = ServerHelper.writeString(checksum, "direction");
            checksum = ServerHelper.writeString(checksum, "idmember");
            checksum = ServerHelper.writeString(checksum, MainActivity.memberId);
            checksum = ServerHelper.writeString(checksum, "idbusiness");
            checksum = ServerHelper.writeString(checksum, userName);
            checksum = ServerHelper.writeString(checksum, "idservice");
            checksum = ServerHelper.writeString(checksum, MainActivity.sessionId);
            checksum = ServerHelper.writeString(checksum, "idpath");
            checksum = ServerHelper.writeString(checksum, MapsActivity.pathId);
            // idlog is sent only for a saved record, and idclone only when a clone id is set.
            if(!logId.equals("0")) {
                checksum = ServerHelper.writeString(checksum, "idlog");
                checksum = ServerHelper.writeString(checksum, logId);
            }
            if(!cloneId.equals("0")) {
                checksum = ServerHelper.writeString(checksum, "idclone");
                checksum = ServerHelper.writeString(checksum, cloneId);
            }
            throw null;
        } else if (action.indexOf("_change_idmember()") >= 0) {
            // The new member id is taken as typed, with no check of its format.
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
        } else if (action.indexOf("save(") == 0 || action.indexOf("update(") == 0 || action.equals("update_wait()")
                || action.indexOf("send_wait(") == 0 || action.indexOf("send_back(") == 0
                || action.indexOf("send_pay(") == 0 || action.indexOf("()") > 0) {
            // Any other tag ending in "()" is sent to the server as a command of that name
            checksum = 2;
            // The branch condition also matches any tag that contains "()" after its first
            // character. An exact "name()" command therefore gets its own handling only if it is
            // tested above this branch. Below it, such a tag is sent as a generic command.
            checksum = ServerHelper.writeString(checksum, "service");
            if (action.equals("save()")) {
                checksum = ServerHelper.writeString(checksum, "save_data");
            } else if (action.indexOf("update") == 0) {
                checksum = ServerHelper.writeString(checksum, "update_data");
            } else if (action.indexOf("send_pay(") == 0) {
                try {
                    // Payment pages are opened in Chrome
                    getPackageManager().getPackageInfo("com.android.chrome", 0);
                    checksum = ServerHelper.writeString(checksum, "send_data");
                    checksum = ServerHelper.writeString(checksum, "dopay");
                    checksum = ServerHelper.writeString(checksum, "true");
                    // "send_pay()" is exactly 10 characters, so an amount is sent only when an
                    // argument is present. The argument is the tag of a field, or the amount
                    // itself when no field has that tag. "send_pay(5000)" sends "5000".
                    if (action.length() > 10) {
                        String param = action.replace("send_pay(", "").replace(")", "");
                        checksum = ServerHelper.writeString(checksum, "amount");
                        EditText edt = (EditText) contentLayout.findViewWithTag(param);
                        if (edt == null)
                            checksum = ServerHelper.writeString(checksum, param);
                        else
                            checksum = ServerHelper.writeString(checksum, edt.getText().toString());
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(this, "برای استفاده از سرویس پرداخت لطفا مرورگر کروم را نصب کنید ", Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (action.equals("refresh_list()")) {
                // The content is cleared, and the extra send happens before the common keys are
                // appended.
                contentLayout.removeAllViews();
                ServerHelper.sendBytes(null, imageIndex, this);
            } else if (action.indexOf("refresh()") == 0) {
                checksum = ServerHelper.writeString(checksum, "refresh_data");
            } else if (action.indexOf("save_local") == 0) {
                // save_local restarts the sequence at 0 and writes no "service" key.
                checksum = 0;
                checksum = ServerHelper.writeString(0, "save_local");
            } else if (action.indexOf("send_") == 0 || action.indexOf("save_") == 0) {
                checksum = ServerHelper.writeString(checksum, "send_data");
                // "send_wait()" is 11 characters, so a target is stored only when an argument is
                // present.
                if (action.indexOf("send_wait(") == 0 && action.length() > 11)
                    sendWaitTarget = action.substring(10).replace(")", "");
            } else if (action.indexOf("()") > 0) {
                // A generic command is sent under its own name, so "approve()" is sent as
                // "approve".
                checksum = ServerHelper.writeString(checksum, action.replace("()", ""));
            }

            checksum = ServerHelper.writeString(checksum, "idmember");
            checksum = ServerHelper.writeString(checksum, MainActivity.memberId);
            checksum = ServerHelper.writeString(checksum, "idbusiness");
            checksum = ServerHelper.writeString(checksum, ServicePageActivity.businessId);
            checksum = ServerHelper.writeString(checksum, "idservice");
            checksum = ServerHelper.writeString(checksum, MainActivity.sessionId);
            if (!cloneId.equals("0")) {
                checksum = ServerHelper.writeString(checksum, "idclone");
                checksum = ServerHelper.writeString(checksum, cloneId);
            }
            // extra_data is added only when it is longer than one character. iditem is added only
            // when credit contains "_" after its first character.
            if (extraData.length() > 1) {
                checksum = ServerHelper.writeString(checksum, "extra_data");
                checksum = ServerHelper.writeString(checksum, extraData);
            }
            if (credit.indexOf("_") > 0) {
                checksum = ServerHelper.writeString(checksum, "iditem");
                checksum = ServerHelper.writeString(checksum, credit);
            }
            throw null;
        } else if (action.equals("cart_list()")) {
            intent = new Intent(this, CartDefActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return;

        } else if (action.equals("add_to_cart()")) {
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

            if (num <= 0 || price <= 0)
                return;

            checksum = 2;
            checksum = ServerHelper.writeString(checksum, "service");
            checksum = ServerHelper.writeString(checksum, "add_to_cart");
            checksum = ServerHelper.writeString(checksum, "idmember");
            checksum = ServerHelper.writeString(checksum, MainActivity.memberId);
            checksum = ServerHelper.writeString(checksum, "idbusiness");
            checksum = ServerHelper.writeString(checksum, SearchResultActivity.searchText);
            checksum = ServerHelper.writeString(checksum, "iditem");
            checksum = ServerHelper.writeString(checksum, credit);
            checksum = ServerHelper.writeString(checksum, "count");
            checksum = ServerHelper.writeString(checksum, num_str);
            checksum = ServerHelper.writeString(checksum, "price");
            checksum = ServerHelper.writeString(checksum, price_str);
            ServerHelper.sendBytes(ServerHelper.buffer, checksum, this);
            ServerHelper.disconnect(this);
            finish();
            return;
        }else if (action.indexOf("add_item(") == 0) {
            final String itemTable;
            String param = action.replace("add_item(", "").replace(")", "");
            // The tag must be "add_item(list,field)". A missing comma, or a comma at position 0,
            // returns without sending.
            tempInt = param.indexOf(',');
            if(tempInt <= 0) return;
            itemTable = param.substring(0, tempInt);
            param = param.substring(tempInt + 1);

            // The field named after the comma must exist. If it does not, a toast is shown and
            // nothing is sent.
            final EditText edtItems=(EditText) contentLayout.findViewWithTag(param);
            if(edtItems!=null){
                if(v_2.p(edtItems,"")){
                    message="اشکال در مقدار عنوان";
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
                }
            }else {
                message="مشخصه عنوان یافت نشد";
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                return;
            }

            checksum = 2;
            checksum = ServerHelper.writeString(checksum, "service");
            checksum = ServerHelper.writeString(checksum, "add_item");
            checksum = ServerHelper.writeString(checksum, "idlist");
            checksum = ServerHelper.writeString(checksum, itemTable);
            checksum = ServerHelper.writeString(checksum, "idtable");
            checksum = ServerHelper.writeString(checksum, "0");
            checksum = ServerHelper.writeString(checksum, "item_title");
            checksum = v_2.e(edtItems, checksum);
            checksum = ServerHelper.writeString(checksum, "item_id");
            checksum = ServerHelper.writeString(checksum, "item_id");
            checksum = ServerHelper.writeString(checksum, "service_code");
            checksum = ServerHelper.writeString(checksum, "-1");
            checksum = ServerHelper.writeString(checksum, "orderable");
            checksum = ServerHelper.writeString(checksum, "0");
            checksum = ServerHelper.writeString(checksum, "price");
            checksum = ServerHelper.writeString(checksum, "0");
            checksum = ServerHelper.writeString(checksum, "discount");
            checksum = ServerHelper.writeString(checksum, "0");
            checksum = ServerHelper.writeString(checksum, "item_state");
            checksum = ServerHelper.writeString(checksum, "0");
            ServerHelper.sendBytes(ServerHelper.buffer, checksum, this);
            ServerHelper.disconnect(this);
            finish();
            return;
        }else if (action.equals("write_comment()")) {
            intent = new Intent(this, WriteCommentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return;
        } else if (action.equals("view_comment()")) {
            return;
        } else if (action.indexOf("refresh(") >= 0) {
            String field_value = "0";
            String otherMemberSession = MainActivity.sessionId;
            String param = action.replace("refresh(", "").replace(")", "");
            // "refresh(field,service)" refreshes the data of another service
            tempInt = param.indexOf(',');
            if (tempInt > 0) {
                otherMemberSession = param.substring(tempInt + 1);
                param = param.substring(0, tempInt);
            }

            // The literal "none" is sent as the value. Otherwise the named view supplies it: text
            // for an EditText, the selected position for a Spinner, "1" or "0" for a CheckBox.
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
                        tempInt = spinner.getSelectedItemPosition();
                        field_value = "" + tempInt;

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

            // An empty field also lands here, so nothing is sent for blank input.
            if (field_value.equals("")) {
                message="اشکال در مقدار ورودی";
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                return;
            }

            checksum = 2;
            checksum = ServerHelper.writeString(checksum, "service");
            checksum = ServerHelper.writeString(checksum, "refresh_data");
            checksum = ServerHelper.writeString(checksum, "idmember");
            checksum = ServerHelper.writeString(checksum, MainActivity.memberId);
            checksum = ServerHelper.writeString(checksum, "idbusiness");
            checksum = ServerHelper.writeString(checksum, ServicePageActivity.businessId);
            checksum = ServerHelper.writeString(checksum, "idservice");
            checksum = ServerHelper.writeString(checksum, otherMemberSession);
            if (tempInt > 0) {
                checksum = ServerHelper.writeString(checksum, "other_member");
                checksum = ServerHelper.writeString(checksum, "true");
            }

            checksum = ServerHelper.writeString(checksum, "field_id");
            checksum = ServerHelper.writeString(checksum, param);
            checksum = ServerHelper.writeString(checksum, "field_value");
            checksum = ServerHelper.writeString(checksum, field_value);
            ServerHelper.sendBytes(ServerHelper.buffer, checksum, this);
            message="لطفا منتظر باشید";
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        } else if (action.indexOf("get_multi_level(") == 0) {
            action.replace("get_multi_level(", "").replace(")", "");

            intent = new Intent(this, MultiLevelListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The tapped view must be a Button. Its hint is "m:<root>" to start at a level, or an
            // item id to preselect.
            multiLevelButton = (Button) v;
            action = multiLevelButton.getHint().toString();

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
            // "get_video(", "get_image(" and "get_voice(" are each 10 characters, so substring(10)
            // leaves the field id.
            String param = action.substring(10).replace(")", "");
            mediaButton = (Button) v;
            action = mediaButton.getHint().toString();

            getResources().getString(R.string.host);

            // For userName "7", memberId "12", sessionId "30", field "photo" and hint "x", this
            // gives "b7_m12_s30_fphoto_rx".
            cacheKey=  "b" + userName + "_m" + MainActivity.memberId + "_s" + MainActivity.sessionId + "_f" +param+"_r"+action;

            checkStoragePermission();
            return;


        }else if (action.indexOf("get_location(") >= 0) {
            activeButton = (Button) v;
            intent = new Intent(this, MapsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            action.substring(13).replace(")", "");
            ServerHelper.disconnect(this);
            MapsActivity.mode=1;
            startActivityForResult(intent, 3);
            return;
        } else if (action.indexOf("quic_search(") >= 0) {
            activeButton = (Button) v;
            intent = new Intent(this, QuicSearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent,5);
            return;
        } else if (action.indexOf("execute(") >= 0) {
            String param = action.replace("execute(", "").replace(")", "");
            checksum = 2;
            checksum = ServerHelper.writeString(checksum, "service");
            checksum = ServerHelper.writeString(checksum, "execute");
            checksum = ServerHelper.writeString(checksum, "idmember");
            checksum = ServerHelper.writeString(checksum, MainActivity.memberId);
            checksum = ServerHelper.writeString(checksum, "idbusiness");
            // Both execute variants send SearchResultActivity.searchText as idbusiness, not
            // ServicePageActivity.businessId.
            checksum = ServerHelper.writeString(checksum, SearchResultActivity.searchText);
            checksum = ServerHelper.writeString(checksum, "idservice");
            checksum = ServerHelper.writeString(checksum, MainActivity.sessionId);
            checksum = ServerHelper.writeString(checksum, "param_id");
            checksum = ServerHelper.writeString(checksum, param);
            ServerHelper.sendBytes(ServerHelper.buffer, checksum, this);
            return;
        } else if (action.indexOf("execute_width_data(") >= 0) {
            String field_id, field_value;
            String param = action.replace("execute_width_data(", "").replace(")", "");
            checksum = 2;
            checksum = ServerHelper.writeString(checksum, "service");
            checksum = ServerHelper.writeString(checksum, "execute");
            checksum = ServerHelper.writeString(checksum, "idmember");
            checksum = ServerHelper.writeString(checksum, MainActivity.memberId);
            checksum = ServerHelper.writeString(checksum, "idbusiness");
            checksum = ServerHelper.writeString(checksum, SearchResultActivity.searchText);
            checksum = ServerHelper.writeString(checksum, "idservice");
            checksum = ServerHelper.writeString(checksum, MainActivity.sessionId);
            checksum = ServerHelper.writeString(checksum, "param_id");
            checksum = ServerHelper.writeString(checksum, param);

            // Sends the tagged fields placed above the pressed button's row
            int k = 0;
            // Only direct children of contentLayout above the button's row are read. If the row is
            // not a direct child, len is -1 and the loop does not run.
            len = contentLayout.indexOfChild((View) v.getParent());

            for (int i = 0; i < len; i++) {
                View view = contentLayout.getChildAt(i);
                if (view instanceof EditText) {
                    EditText edt = (EditText) view;
                    if (edt != null) {
                        // Field tags must be Strings, or the cast throws ClassCastException.
                        // Untagged fields and empty values are skipped.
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
                checksum = ServerHelper.writeString(checksum, "field_id");
                checksum = ServerHelper.writeString(checksum, field_id);
                checksum = ServerHelper.writeString(checksum, "field_value");
                checksum = ServerHelper.writeString(checksum, field_value);
            }

            // Nothing is sent when rows exist above the button but none of them gave a value. A
            // button in the first row sends with no fields.
            if (k <= 0 && len != 0) return;

            ServerHelper.sendBytes(ServerHelper.buffer, checksum, this);
            return;

        } else if (action.indexOf("sub_service(") >= 0) {
            // Opening a sub-service needs the current form saved first. A non-numeric id is
            // ignored. currentMenu keeps the session to return to.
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
            // Business and service launches wait until nextId reaches maxLevel. With maxLevel 10
            // and nextId 7, the toast reports 3 remaining.
            if(nextId!=maxLevel) {
                Toast.makeText(DrawerActivity.this, "لطفا جهت بارگذاری تعداد: " + (maxLevel - nextId) + " سرویس باقیمانده منتظر باشید", Toast.LENGTH_LONG).show();
                return;
            }
            action = action.replace("run_business(", "");
            action = action.replace(")", "");

            boolean reset = false;
            // "run_business(42,reset)" opens business 42 and closes this screen first. An empty
            // argument opens nothing.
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
                // footerText keeps the previous business id before it is replaced.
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

            // The argument is a package name. The launch intent is null when the package is not
            // installed.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(action);
            if (launchIntent != null) {
                startActivity(launchIntent);//null pointer check in case package name was not found
            } else {
                message = "اپلیکیشن مورد نظر در این دستگاه نصب نشده است";
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }

            return;
        } else if (action.indexOf("run_service(") >= 0) {
            if(nextId!=maxLevel) {
                Toast.makeText(DrawerActivity.this, "لطفا جهت بارگذاری کامل سرویس ها چند لحظه منتظر بمانید", Toast.LENGTH_LONG).show();
                return;
            }

            action = action.replace("run_service(", "");
            action = action.replace(")", "");
            // "run_service(30,7)" sets cloneId to "7". Because cloneId is static, it stays set and
            // is sent as idclone by later requests until replaced.
            tempInt = action.indexOf(',');
            if(tempInt>0) {
                cloneId = action.substring(tempInt + 1);
                action = action.substring(0, tempInt);
            }

            try {
                tempInt = Integer.parseInt(action);
                intent = new Intent(this, ServicePageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                currentMenu = MainActivity.sessionId;
                MainActivity.sessionId = action;
              ServerHelper.disconnect(this);
                ServicePageActivity.itemId = "0";
                ServicePageActivity.selectedLogId="0";

                startActivityForResult(intent, 2);
                return;
            } catch (NumberFormatException e) {
            }

            // A non-numeric service is run on the server instead
            checksum = 2;
            checksum = ServerHelper.writeString(checksum, "service");
            checksum = ServerHelper.writeString(checksum, "run_service");
            checksum = ServerHelper.writeString(checksum, "idmember");
            checksum = ServerHelper.writeString(checksum, MainActivity.memberId);
            checksum = ServerHelper.writeString(checksum, "idbusiness");
            checksum = ServerHelper.writeString(checksum, userName);
            checksum = ServerHelper.writeString(checksum, "idservice");
            checksum = ServerHelper.writeString(checksum, MainActivity.sessionId);
            checksum = ServerHelper.writeString(checksum, "service_id");
            checksum = ServerHelper.writeString(checksum, action);
            checksum = ServerHelper.writeString(checksum, "data");
            checksum = ServerHelper.writeString(checksum, "");
            throw null;
        } else if (action.indexOf("dial(") == 0) {

            String param = action.replace("dial(", "").replace(")", "");

            EditText edt = (EditText) contentLayout.findViewWithTag(param);
            if (edt != null) {
                param = "tel:" + edt.getText().toString();
            } else
                param = "tel:" + param;

            // ACTION_DIAL fills in the dialer and does not place the call. The argument is a field
            // tag, or the number itself when no field has that tag.
            intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(param));
            startActivity(intent);
            return;
        } else if (action.indexOf("api_call(") >= 0) {
            String param = action.replace("api_call(", "").replace(")", "");
            // At most 8 comma-separated values fit. A ninth throws ArrayIndexOutOfBoundsException.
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

            // Three or more values are required, and the first must be "new_page". Slots that were
            // not given stay null. For example, "api_call(new_page,m,a,b)" leaves values 4 to 6
            // null.
            if (j + 1 > 2) {
                if (!param_values[0].equals("new_page"))
                    return;

                apiMethod = param_values[1];
                extraParam1=param_values[2];
                extraParam2=param_values[3];
                emailAddress = param_values[4];
                addressLine = param_values[5];
                cityName = param_values[6];


                resetState();
                throw null;
            } else {
                message = "خطا در فراخوانی وب سرویس: " + action;
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                return;
            }
        }else if (action.indexOf("calendar(") == 0) {
            String param = action.replace("calendar(", "").replace(")", "");

            intent = new Intent(this, SubjectDefActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            SubjectListActivity.selectedSubjectId=param;
            ServerHelper.disconnect(this);
            startActivityForResult(intent, 8);
            return;
        } else if (action.indexOf("user_data(") == 0) {
            final String params[];

            // At least three comma-separated values are required. split drops trailing empty
            // strings, so "user_data(a,b,)" has only two.
            params = action.replace("user_data(", "").replace(")", "").split(",");
            headerText = credit;
            currentMenu = MainActivity.sessionId;
            ServicePageActivity.itemId = "" + (v.getId() - 1000);

            totalValue=params[0];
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
                currentLogId=ServicePageActivity.selectedLogId;

                ServicePageActivity.selectedLogId = "0";
                if (action.length() > 0) {
                    // B opens a business at its root session. T opens with CLEAR_TOP and lowers
                    // scaleFactorBase. S switches the session.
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
                        // "U:5;S:30" selects user 5 and session 30. The session part is optional.
                        String temp[] = action.replace("U:", "").replace("S:", "").split(";");
                        selectedUserId=temp[0];
                        if (temp.length > 1) MainActivity.sessionId = temp[1];
                    } else if (action.charAt(0) == 'I') {
                        // "I:12;S:30" opens log 12 in session 30, and "I12" opens log 12 alone. A
                        // log id with "-" after its first character is also used as the item id.
                        cacheEnabled=true;
                        if (action.indexOf(':') > 0) {
                            String temp[] = action.replace("I:", "").replace("S:", "").split(";");
                            ServicePageActivity.selectedLogId = temp[0];
                            dataReady=true;
                            if (ServicePageActivity.selectedLogId.indexOf("-") > 0)
                                ServicePageActivity.itemId = temp[0];
                            if (temp.length > 1) MainActivity.sessionId = temp[1];
                        } else
                            ServicePageActivity.selectedLogId = action.substring(1);

                    }
                    else
                        intent=null;
                }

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

        // Taps that reach this point close the screen. That covers back(...), cancel(), the delete
        // commands when no record is saved, and remove(), remove_back() and remove_wait() unless a
        // saved record exists and the tag is a _wait variant.
        ServerHelper.disconnect(this);
        finish();
    }
}

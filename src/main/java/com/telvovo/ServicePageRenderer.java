/*
 * run applies page-wide settings first: the static bookmark, log id and button colour, then the
 * background, title, header height and the custom header, tabs and footer. When loadedItems is 0
 * it clears the activity's field maps, then appends a search box, a slider, the fields and the
 * items to itemList in that order. Every view goes through add, which scales its 720x1280 size and
 * margins to metrics and gives text views the activity's typeface. A fresh answer with caching on
 * is saved as UTF-8 in the image directory. Any exception stops the rest of run and is only
 * printed, so bad data can leave the page partly built.
 */
package com.telvovo;

import android.graphics.Color;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Timer;

import app.ui.ServerHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Renders a get_business_info answer into its ServicePageActivity, on the UI thread. The answer
 * is one JSON object; every key is optional:
 * title, headerSize (720 grid), bgColor, btnTextColor, bookmark ("1"/"0"), idLog, refresh ("1"),
 * caching ("1"), search (true), header / tabs / footer (custom views as addCustomView reads them),
 * slider {name, width, height, images [url]}, fields [{name, label, type, config, required, value,
 * rule, options [{value, text}]}] and items [{id, title, onClick, delay}].
 * Fields fill formFields, visibilityRules, uploadFields and optionValues, and each gets the view
 * the activity's collectors look up by tag. Items are buttons with id 1000 + id and onClick as tag.
 */
public final class ServicePageRenderer implements Runnable {
    public final ServicePageActivity activity;
    public final JSONObject page;
    /**
     * When true, the answer is not written to the cache file again.
     */
    public final boolean fromLocal;
    /**
     * The raw answer text, which is the text written to the cache file.
     */
    public final String result;
    /**
     * Screen metrics that every 720x1280 design size is scaled against.
     */
    public final DisplayMetrics metrics;

    public ServicePageRenderer(ServicePageActivity activity, JSONObject page, boolean fromLocal, String result, DisplayMetrics metrics) {
        this.activity = activity;
        this.page = page;
        this.fromLocal = fromLocal;
        this.result = result;
        this.metrics = metrics;
    }

    @Override
    public final void run() {
        try {
            // bookmarked and logId are static in ServicePageActivity, so their values carry over
            // to later pages.
            if (page.has("bookmark")) ServicePageActivity.bookmarked = page.getString("bookmark").equals("1");
            if (page.has("idLog")) ServicePageActivity.logId = page.getString("idLog");
            // Color.parseColor throws IllegalArgumentException on a bad colour, which ends run
            // through the catch below.
            if (page.has("bgColor")) activity.findViewById(R.id.page).setBackgroundColor(Color.parseColor(page.getString("bgColor")));
            if (page.has("btnTextColor")) ServicePageActivity.pageButtonTextColor = Color.parseColor(page.getString("btnTextColor"));
            // optString gives "" for a missing key, so needsRefresh is true only for "1".
            activity.needsRefresh = page.optString("refresh").equals("1");
            String title = page.optString("title");
            if (title.length() > 0) {
                activity.serviceTitle.setText(title);
                activity.serviceTitle.setVisibility(View.VISIBLE);
            }
            // optInt gives 0 when the key is missing, which leaves mainTitle as it was.
            activity.headerHeight = page.optInt("headerSize");
            if (activity.headerHeight > 0) {
                // headerSize 120 on a 1080-wide screen gives 1080 * 120 / 720 = 180 px.
                activity.mainTitle.getLayoutParams().height = metrics.widthPixels * activity.headerHeight / 720;
                activity.mainTitle.setVisibility(View.VISIBLE);
            }
            showCustomView(activity.customHeader, page.optJSONObject("header"));
            showCustomView(activity.tabView, page.optJSONObject("tabs"));
            showCustomView(activity.customFooter, page.optJSONObject("footer"));

            // loadedItems 0 means a fresh list: the previous page's fields are forgotten
            if (activity.loadedItems == 0) {
                activity.formFields.clear();
                activity.visibilityRules.clear();
                activity.uploadFields.clear();
                activity.optionValues.clear();
                activity.selectedValues.clear();
                activity.scrollViews.clear();
            }
            // optBoolean is false when the key is missing.
            if (page.optBoolean("search")) {
                activity.searchBox = new EditText(activity);
                activity.searchBox.setHint("جستجو");
                activity.searchBox.addTextChangedListener(activity);
                // 90 is a height in design pixels, which add scales.
                add(activity.searchBox, 90);
            }
            JSONObject slider = page.optJSONObject("slider");
            if (slider != null) addSlider(slider);
            JSONArray fields = page.optJSONArray("fields");
            // getJSONObject throws on an entry that is not an object, which stops the rest of the
            // page.
            for (int i = 0; fields != null && i < fields.length(); i++) addField(fields.getJSONObject(i));
            JSONArray items = page.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) addItem(items.getJSONObject(i));

            // a fresh answer is kept under the name onCreate looks for, "b<business>.bin" or "s<service>.bin"
            if (!fromLocal && page.optString("caching").equals("1") && ServicePageActivity.imageDirectory != null) {
                String fname = MainActivity.sessionId.equals("0") ? "b" + ServicePageActivity.businessId + ".bin" : "s" + MainActivity.sessionId + ".bin";
                FileOutputStream out = new FileOutputStream(new File(ServicePageActivity.imageDirectory, fname));
                out.write(result.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
        } catch (Exception e) {
            // Only printed; views added before the failure stay in the list.
            e.printStackTrace();
        }
    }

    /** Replaces layout's content with one custom view tree; no tree leaves the layout as it is. */
    public final void showCustomView(LinearLayout layout, JSONObject item) {
        if (item == null) return;
        layout.removeAllViews();
        // Depth 0 starts addCustomView at the root of the tree.
        activity.addCustomView(layout, metrics, item, 0);
        layout.setVisibility(View.VISIBLE);
    }

    /** Adds view to the list, full width and height px of the 720x1280 design. */
    public final void add(View view, int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        // Margins are design pixels too and scale with the size: 20 becomes 30 on a 1080-wide
        // screen.
        params.setMargins(20, 5, 20, 5);
        ServerHelper.scaleLayoutParams(metrics, params);
        view.setLayoutParams(params);
        // Buttons, edit boxes and check boxes all extend TextView, so they get the typeface too.
        if (view instanceof TextView) ((TextView) view).setTypeface(activity.typeface);
        activity.itemList.addView(view);
    }

    /** A button that sends its tag to the activity's onClick; ids from 1000 mark such buttons. */
    public final Button commandButton(String text, String tag, int id) {
        Button btn = new Button(activity);
        btn.setText(text);
        btn.setTag(tag);
        btn.setId(id);
        btn.setBackgroundResource(R.drawable.btn_medium);
        btn.setTextColor(ServicePageActivity.pageButtonTextColor);
        // Every command button shares the activity as its one listener, so the id and tag are what
        // tell them apart.
        btn.setOnClickListener(activity);
        return btn;
    }

    public final void addItem(JSONObject item) throws Exception {
        int id;
        try {
            // An id of "5" gives view id 1005. A missing id makes getString throw, which ends run;
            // an id that is not a number falls back to 1000 plus the current row count.
            id = 1000 + Integer.parseInt(item.getString("id"));
        } catch (NumberFormatException e) {
            id = 1000 + activity.itemList.getChildCount();
        }
        String onClick = item.optString("onClick");
        Button btn = commandButton(item.optString("title"), onClick, id);
        // Replaces the background and text colour that commandButton set.
        btn.setBackgroundResource(R.drawable.list_item);
        btn.setTextColor(Color.parseColor("#212121"));
        // An item without onClick is shown but cannot be clicked.
        if (onClick.equals("")) btn.setEnabled(false);
        add(btn, 110);
        // A non-zero loadedItems makes the next answer keep the current field maps.
        activity.loadedItems++;
        // "delay" clicks the item by itself after that many milliseconds
        int delay = item.optInt("delay");
        if (delay > 0) {
            // Each delayed item gets its own Timer, which is handed to the task along with the
            // button.
            Timer timer = new Timer();
            timer.schedule(new TimedClickTask(this, btn, timer), delay);
        }
    }

    /** Pictures side by side in a horizontal scroller, named for scroll_left()/scroll_right(). */
    public final void addSlider(JSONObject slider) throws Exception {
        // width is per picture on the 720 grid: the default 720 makes each picture 1080 px wide on
        // a 1080-wide screen.
        int width = slider.optInt("width", 720);
        HorizontalScrollView scroll = new HorizontalScrollView(activity);
        scroll.setHorizontalScrollBarEnabled(false);
        LinearLayout row = new LinearLayout(activity);
        JSONArray images = slider.getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
            String url = images.getString(i);
            // The part after the last '/' is the picture name: "x/y/p.jpg" gives base "x/y/" and
            // "p.jpg".
            String pic = url.substring(url.lastIndexOf('/') + 1);
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            row.addView(image, new LinearLayout.LayoutParams(metrics.widthPixels * width / 720, LinearLayout.LayoutParams.MATCH_PARENT));
            // A url ending in '/' has no picture name, so that ImageView stays empty.
            if (pic.length() > 0) activity.new ImageLoadTask(image, url.substring(0, url.length() - pic.length()), pic);
        }
        scroll.addView(row);
        scroll.setOnTouchListener(new ScrollSnapListener(this, width, scroll, false));
        // Registered under its name; a slider without a name is registered under "".
        activity.scrollViews.put(slider.optString("name"), scroll);
        // height defaults to 300 design pixels and scales as in add.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, slider.optInt("height", 300));
        ServerHelper.scaleLayoutParams(metrics, params);
        scroll.setLayoutParams(params);
        activity.itemList.addView(scroll);
    }

    /**
     * Types: 0 no view; 4 choice (config multi_select: boxes name_chbxN, single_select: radio
     * buttons name_chbxN, multi_level: picker button, else a spinner); 5 date (name + year, mon,
     * day); 7 check box; 9 read-only text; 10 video, 11 image, 12 voice upload (a picker and a
     * button opening the uploaded file); 19 location;
     * 20 a heading; any other an edit box. A field with a rule starts hidden until its rule holds.
     * A choice's value is the comma list of its checked options' values.
     */
    public final void addField(JSONObject field) throws Exception {
        String name = field.getString("name");
        String label = field.optString("label");
        String config = field.optString("config");
        String value = field.optString("value");
        String rule = field.optString("rule");
        int type = field.optInt("type");
        // Every field, type 0 included, is listed in formFields in page order before any view is
        // made.
        activity.formFields.add(activity.new FormField(name, label, config, type, field.optBoolean("required")));
        if (type == 0) return;
        // start marks this field's first row, so a rule can hide every row it adds, the label
        // included.
        int start = activity.itemList.getChildCount();
        JSONArray options = field.optJSONArray("options");
        // A missing options array acts as an empty one, so the choice gets no option rows.
        if (options == null) options = new JSONArray();

        // fields shown with a separate label: the label is hidden and shown with its field
        if (type == 5 || type == 10 || type == 11 || type == 12 || type == 19 || (type == 4 && (config.contains("multi_select") || config.contains("single_select") || config.contains("multi_level")))) {
            TextView text = new TextView(activity);
            text.setText(label);
            text.setTag(name + "_label");
            text.setTextColor(activity.getResources().getColor(R.color.field_name_color));
            add(text, 60);
            // The label gets its own rule under name_label, so it shows and hides with its field.
            if (rule.length() > 0) activity.visibilityRules.put(name + "_label", rule);
        }
        if (type == 4 && config.contains("multi_select")) {
            for (int i = 0; i < options.length(); i++) {
                JSONObject option = options.getJSONObject(i);
                CheckBox box = new CheckBox(activity);
                box.setText(option.optString("text"));
                box.setTag(name + "_chbx" + (i + 1));
                // optionId sets the view id: value "17" gives id 17, and a non-number at position
                // 0 gives 1.
                box.setId(optionId(option, i));
                // The commas around both sides keep "1" from matching inside "11": value "3,12"
                // checks only the options with values 3 and 12.
                box.setChecked(("," + value + ",").contains("," + option.optString("value") + ","));
                // With data:tag the option's value is also kept under the R.string.idTag key.
                if (config.contains("data:tag")) box.setTag(R.string.idTag, option.optString("value"));
                add(box, 80);
            }
        } else if (type == 4 && config.contains("single_select")) {
            RadioGroup group = new RadioGroup(activity);
            group.setTag(name);
            for (int i = 0; i < options.length(); i++) {
                JSONObject option = options.getJSONObject(i);
                RadioButton radio = new RadioButton(activity);
                radio.setText(option.optString("text"));
                radio.setTag(name + "_chbx" + (i + 1));
                radio.setId(optionId(option, i));
                // A radio button starts checked only when its value equals the field's whole
                // value.
                radio.setChecked(option.optString("value").equals(value));
                group.addView(radio);
            }
            group.setOnCheckedChangeListener(new RadioCheckListener(this, group));
            add(group, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else if (type == 4 && config.contains("multi_level")) {
            // value "<id>:<text>" is a saved pick; the hint keeps the picked id, "0" when none
            String[] pick = value.split(":", 2);
            // Value "12:abc" shows abc and keeps 12 as the hint; without a colon the button shows
            // "....." and the hint is "0".
            Button btn = commandButton(pick.length > 1 ? pick[1] : ".....", "get_multi_level(" + name + ")", 1000 + activity.itemList.getChildCount());
            btn.setHint(pick.length > 1 ? pick[0] : "0");
            add(btn, 90);
        } else if (type == 4) {
            // position 0 is the label and means no choice; option n is kept as name + n
            ArrayList<String> texts = new ArrayList<>();
            texts.add(label);
            int selected = 0;
            for (int i = 0; i < options.length(); i++) {
                JSONObject option = options.getJSONObject(i);
                texts.add(option.optString("text"));
                // Keys are the name plus the 1-based position, so for field f the second option's
                // value is under "f2".
                activity.optionValues.put(name + (i + 1), option.optString("value"));
                // When several options share the value, the last one is selected.
                if (option.optString("value").equals(value)) selected = i + 1;
            }
            Spinner spinner = new Spinner(activity);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner_item, texts);
            adapter.setDropDownViewResource(R.layout.spinner_item);
            spinner.setAdapter(adapter);
            spinner.setTag(name);
            spinner.setSelection(selected);
            spinner.setOnItemSelectedListener(activity);
            add(spinner, 90);
        } else if (type == 5) {
            // "1402/03/05" fills the three boxes
            String[] parts = value.split("/");
            LinearLayout row = new LinearLayout(activity);
            row.setTag(name);
            String[] suffix = {"year", "mon", "day"};
            String[] hints = {"سال", "ماه", "روز"};
            for (int i = 0; i < 3; i++) {
                EditText box = new EditText(activity);
                // Each box is tagged with the name plus year, mon or day, which the activity looks
                // up.
                box.setTag(name + suffix[i]);
                box.setHint(hints[i]);
                box.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Missing parts leave boxes empty: "1402/03" fills only year and month.
                if (i < parts.length) box.setText(parts[i]);
                // Width 0 with weight 1 splits the row into three equal boxes.
                row.addView(box, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
            add(row, 90);
        } else if (type == 7) {
            CheckBox box = new CheckBox(activity);
            box.setText(label);
            box.setTag(name);
            // Only "1" starts checked.
            box.setChecked(value.equals("1"));
            add(box, 80);
        } else if (type == 10 || type == 11 || type == 12 || type == 19) {
            // the hint of an upload button is the row number sent with the upload, then the uploaded file's name
            String kind = type == 10 ? "get_video(" : type == 11 ? "get_image(" : type == 12 ? "get_voice(" : "get_location(";
            // A field with no value shows "....."; the id is 1000 plus the rows so far, so the
            // viewer button below takes the next id.
            Button btn = commandButton(value.length() > 0 ? value : ".....", kind + name + ")", 1000 + activity.itemList.getChildCount());
            // A location always starts with hint "0", even when it has a value.
            btn.setHint(type != 19 && value.length() > 0 ? value : "0");
            add(btn, 90);
            if (type != 19) {
                // beside it (id + 1) the button that opens the uploaded file: its tag is the link request 11 sets
                Button view = commandButton("مشاهده فایل", "link:" + activity.host + "/media/uploades/" + value, btn.getId() + 1);
                // The viewer button stays disabled until there is an uploaded file name.
                view.setEnabled(value.length() > 0);
                // The viewer button's id is stored as text under the field name.
                activity.uploadFields.put(name, "" + view.getId());
                add(view, 90);
            }
        } else if (type == 20) {
            TextView text = new TextView(activity);
            text.setText(label);
            text.setTag(name);
            text.setTextColor(activity.getResources().getColor(R.color.field_name_color));
            add(text, 70);
        } else {
            EditText edit = new EditText(activity);
            edit.setTag(name);
            edit.setHint(label);
            edit.setText(value);
            // Type 9 cannot take focus, so it cannot be typed into, and it has no background.
            if (type == 9) {
                edit.setFocusable(false);
                edit.setBackgroundResource(0);
            }
            // A name containing _fieldn gets a number keyboard even without "number" in config.
            if (config.contains("number") || name.contains("_fieldn")) edit.setInputType(InputType.TYPE_CLASS_NUMBER);
            if (config.contains("multiline")) {
                // id 4660 lets the box scroll its own lines inside the page's scroll view
                edit.setMinLines(3);
                edit.setGravity(android.view.Gravity.TOP);
                edit.setId(4660);
                edit.setOnTouchListener(new TouchInterceptListener());
                add(edit, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else add(edit, 90);
        }
        if (rule.length() > 0) {
            activity.visibilityRules.put(name, rule);
            // Hides every row this field added, label included; the rule stays stored under the
            // name for the activity to check.
            for (int i = start; i < activity.itemList.getChildCount(); i++) activity.itemList.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /** A numeric option value is the view id the collectors send; otherwise its position. */
    public static int optionId(JSONObject option, int position) {
        try {
            // Option value "7" gives 7.
            return Integer.parseInt(option.optString("value"));
        } catch (NumberFormatException e) {
            return position + 1;
        }
    }
}

/*
 * Shows a Persian-calendar month grid built from today's Gregorian date, and the static mode
 * decides what a tap on a day does. renderCalendar turns the Calendar field into the Persian date
 * in selectedDate and dateString, then rebuilds six rows of day buttons whose view ids are the day
 * numbers. onClick uses those ids to build a year/month/day string for the next activity, or, in
 * mode 1, to flip that day's character in reservationMask. In mode 1, sendReserveDays and
 * onDataReceived exchange that mask with the server through the shared ServerHelper connection and
 * buffer.
 */
package com.telvovo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;

import app.ui.PersianDateUtils;
import app.ui.PersianDateUtils.PersianDate;
import app.ui.ServerHelper;

import java.util.Calendar;

import network.Packet;
import network.PacketListener;

public class CalendarActivity extends BaseActivity implements View.OnClickListener, PacketListener
{	
	public LinearLayout.LayoutParams cellLayoutParams = null;
	public LinearLayout calendarContainer = null;
	public LinearLayout shiftMode2Layout = null;
	public ImageButton backButton = null;
	public Button nextMonthButton = null;
	public Button todayButton = null;
	public Button prevMonthButton = null;
	public Button saveSettingsButton = null;
	public Button setParamsButton = null;
	public Button reserveListButton = null;
	public EditText titleText = null;
	public Spinner weekSpinner;
	/**
	 * Set from outside before the activity starts: 0 marks today's cell, 1 edits reservable days,
	 * 2 opens a day's reserve list, 3 opens class definition, and any other value routes day taps
	 * by serviceType.
	 */
	public static int mode;
	/**
	 * "0" sends a tapped day to SubjectListActivity; any other value is passed on as
	 * MainActivity.sessionId when opening ServicePageActivity.
	 */
	public static String serviceType="0";
	/**
	 * Sent as the iditem value in every get_shift_days and set_shift_days request.
	 */
	public static String pendingServiceCode;
	/**
	 * One character per index 0 to 31, where day d uses index d and '1' marks a reservable day;
	 * index 0 is never toggled because day buttons start at id 1.
	 */
	public String reservationMask = "00000000000000000000000000000000";
	/**
	 * Set by any toggle in mode 1 and cleared only by the save button; while true, month
	 * navigation is refused with a popup.
	 */
	public boolean hasUnsavedChanges = false;
	public String[] monthNames = new String[] 
	{ 
		"فروردین", 
		"اردیبهشت", 
		"خرداد", 
		"تیر", 
		"مرداد", 
		"شهریور", 
		"مهر", 
		"آبان", 
		"آذر", 
		"دی", 
		"بهمن", 
		"اسفند"
	};
	/**
	 * Persian month lengths indexed by month-1, so the twelfth month is always drawn with 29 days.
	 */
	public int[] daysInMonth = new int[]{31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30,29};
	/**
	 * Replaced by every renderCalendar call; its year, month and day feed the title, dateString
	 * and the date strings built in onClick.
	 */
	public PersianDate selectedDate = null;
	public Calendar calendar = null;
	/**
	 * Year followed by a two-digit month, e.g. year 1402 and month 7 give "140207"; sent as yyyymm
	 * and handed to ShiftDefActivity.
	 */
	public  String dateString;
	public String savedServiceParam = "";
	/**
	 * Holds the current day's grid column, 1 for Saturday through 7 for Friday, after
	 * renderCalendar remaps it.
	 */
	public int firstDayOfWeek = 4;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_calendar);
		// Kept so onBackPressed can restore it, because the day-selection branch of onClick
		// overwrites ServicePageActivity.extraData with a date.
		savedServiceParam = ServicePageActivity.extraData;
		calendarContainer = (LinearLayout)findViewById(R.id.item_list);
		LinearLayout shiftMode1Layout = (LinearLayout)findViewById(R.id.shift_mode1);
		shiftMode2Layout = (LinearLayout)findViewById(R.id.shift_mode2);
		ImageButton menuButton = (ImageButton)findViewById(R.id.btn_menu);
		menuButton.setOnClickListener(this);
		titleText = (EditText)findViewById(R.id.titletext);
		if (CalendarActivity.mode == 1) titleText.setText("تنظیم نوبت دهی");
		ImageView footerImage = (ImageView)findViewById(R.id.main_footer);
		ImageButton aminaButton = (ImageButton)findViewById(R.id.btn_amina);
		backButton = (ImageButton)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		ImageButton mediaButton = (ImageButton)findViewById(R.id.btn_media);
		if (mediaButton != null) mediaButton.setOnClickListener(this);
		ImageButton favoritesButton = (ImageButton)findViewById(R.id.btn_favorite);
		if (favoritesButton != null) favoritesButton.setOnClickListener(this);
		ImageButton searchButton = (ImageButton)findViewById(R.id.btn_search);
		if (searchButton != null) searchButton.setOnClickListener(this);
		nextMonthButton = (Button)findViewById(R.id.next_month);
		nextMonthButton.setOnClickListener(this);
		todayButton = (Button)findViewById(R.id.today);
		todayButton.setOnClickListener(this);
		prevMonthButton = (Button)findViewById(R.id.prev_month);
		prevMonthButton.setOnClickListener(this);
		saveSettingsButton = (Button)findViewById(R.id.save_settings);
		saveSettingsButton.setOnClickListener(this);	
		setParamsButton = (Button)findViewById(R.id.set_params);
		setParamsButton.setOnClickListener(this);
		reserveListButton = (Button)findViewById(R.id.reserve_list);
		reserveListButton.setOnClickListener(this);
		weekSpinner = (Spinner)findViewById(R.id.week_spinner);
		Spinner monthSpinner = (Spinner)findViewById(R.id.month_spinner);
		
		MainActivity.scaleLayoutTree(this, null);
		serviceType.equals("0");
		
		calendar = Calendar.getInstance();
		// Shift settings read and save the month's reservable days.
		if (mode == 1) ServerHelper.connection.addListener(this);
		// The listener is added before this call because renderCalendar ends by sending
		// get_shift_days in mode 1, and the reply needs a registered listener.
		renderCalendar();
		
		// Class-definition mode shows the second shift layout and hides the month reserve-list and
		// parameter buttons.
		if (mode==3)
		{	
			shiftMode2Layout.setVisibility(View.VISIBLE);
			reserveListButton.setVisibility(View.GONE);
			setParamsButton.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	public final void onBackPressed()
	{
		super.onBackPressed();
		// Mode 1 is the only mode that registered this activity as a listener, so it is the only
		// one that unregisters it.
		if (mode == 1) ServerHelper.connection.removeListener(this);
		ServicePageActivity.extraData = savedServiceParam;
		finish();
	}
	
	@Override
	public void onClick(final View view)
	{
		if (view==backButton)
		{
			onBackPressed();
		}
		else if (view==nextMonthButton)
		{
			// All three date-change buttons check this first, so an unsaved mask is never replaced
			// by the next month's get_shift_days reply.
			if (hasUnsavedChanges)
			{
				ServerHelper.showPopup(this, calendarContainer, "قبل از تغییر تاریخ تغییرات انجام شده را ذخیره نمایید", false);
			}
			else
			{
				// Calendar.add rolls the year as needed; renderCalendar then converts the new
				// Gregorian date again.
				calendar.add(Calendar.MONTH, 1);			
				renderCalendar();
			}
		}
		else if (view==prevMonthButton)
		{
			if (hasUnsavedChanges)
			{
				ServerHelper.showPopup(this, calendarContainer, "قبل از تغییر تاریخ تغییرات انجام شده را ذخیره نمایید", false);
			}
			else
			{
				calendar.add(Calendar.MONTH, -1);			
				renderCalendar();
			}
		}
		else if (view==todayButton)
		{
			if (hasUnsavedChanges)
			{
				ServerHelper.showPopup(this, calendarContainer, "قبل از تغییر تاریخ تغییرات انجام شده را ذخیره نمایید", false);
			}
			else
			{
				calendar = Calendar.getInstance();
				renderCalendar();
			}
		}
		else if (view==saveSettingsButton)
		{
			if (hasUnsavedChanges)
			{
				// Cleared before sending, so a second press without further toggles sends nothing.
				hasUnsavedChanges = false;
				sendReserveDays("set_shift_days");
			}
		}
		else if (view==setParamsButton)
		{
			Intent activity = new Intent(CalendarActivity.this, ShiftDefActivity.class);
			activity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// The spinner positions and the current yyyymm are handed over in static fields before
			// ShiftDefActivity starts.
			ShiftDefActivity.dayOfWeek = weekSpinner.getSelectedItemPosition();
			ShiftDefActivity.month = ((Spinner)findViewById(R.id.month_spinner)).getSelectedItemPosition();
			ShiftDefActivity.yearMonth = dateString;
			startActivityForResult(activity, 1);
		}
		else if (view==reserveListButton)
		{
			Intent activity = new Intent(CalendarActivity.this, ShiftListActivity.class);
			activity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// Gives a month-only string such as "1402/07", with listMode 1 telling
			// ShiftListActivity to list the whole month.
			String reqDate= selectedDate.year+"/";
			if (selectedDate.month<10) reqDate = reqDate+"0";
			reqDate =  reqDate+selectedDate.month;
			ShiftListActivity.listMode = 1; //month
			ShiftListActivity.reserveDate = reqDate;
			startActivityForResult(activity, 1);
		}
		else if (view instanceof ImageButton)	//the title bar's other image buttons are no day
		{
			return;
		}
		else if (mode==1) 	//toggle reservable day
		{
			Button button = (Button)view;
			// A day button's id is its day number, so it indexes reservationMask directly.
			int day = button.getId();
			// Example: tapping day 5 while index 5 is '0' writes '1' there and turns the text
			// green; a second tap restores '0' and black.
			char reserve = reservationMask.charAt(day);
			if (reserve=='0')
			{
				button.setTextColor(Color.argb(255,10,130,10));
				reserve = '1';
			}	
			else
			{
				button.setTextColor(Color.BLACK);
				reserve = '0';
			}
					
			StringBuffer sb = new StringBuffer(reservationMask);
			sb.replace(day, day + 1, ""+reserve);
			reservationMask = sb.toString();
			hasUnsavedChanges = true;
		}
		else if (mode==2)	//day reserve list
		{
			int day = view.getId();
			Intent activity = new Intent(CalendarActivity.this, ShiftListActivity.class);
			activity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// Builds "yyyy/mm/dd" with zero padding, e.g. year 1402, month 7, day 9 give
			// "1402/07/09"; the cell's tag carries its weekday column 1 to 7.
			String reqDate= selectedDate.year+"/";
			if (selectedDate.month<10) reqDate = reqDate+"0";
			reqDate =  reqDate+selectedDate.month+"/";
			if (day<10) reqDate = reqDate+"0";
			reqDate = reqDate+day;
			ShiftListActivity.weekDay = view.getTag().toString();
			ShiftListActivity.reserveDate = reqDate;
			ShiftListActivity.listMode = 0; //day
			startActivity(activity);
		}
		else if (mode==3)	//class defining
		{
			int day = view.getId();
			Intent activity = new Intent(CalendarActivity.this, ClassDefActivity.class);
			activity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			String reqDate= selectedDate.year+"/";
			if (selectedDate.month<10) reqDate = reqDate+"0";
			reqDate =  reqDate+selectedDate.month+"/";
			if (day<10) reqDate = reqDate+"0";
			ClassDefActivity.classDate = reqDate+day;
			startActivity(activity);
		}
		else if(serviceType.equals("0"))
		{
			Intent activity = new Intent(CalendarActivity.this, SubjectListActivity.class);
			activity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			String titleTxt=titleText.getText().toString();
			// Drops the first two characters of the current title and puts the tapped day number
			// in front.
			SubjectListActivity.titleText=view.getId()+" "+titleTxt.substring(2);

			int day = view.getId();

			String reqDate= selectedDate.year+"/";
			if (selectedDate.month<10) reqDate = reqDate+"0";
			reqDate =  reqDate+selectedDate.month+"/";
			if (day<10) reqDate = reqDate+"0";
			SubjectListActivity.subjectDate = reqDate+day;
			startActivity(activity);
		}
		else	//select day
		{
			Intent activity = new Intent(CalendarActivity.this, ServicePageActivity.class);	
			activity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			int day = view.getId();
			
			String reqDate= selectedDate.year+"/";
			if (selectedDate.month<10) reqDate = reqDate+"0";
			reqDate =  reqDate+selectedDate.month+"/";
			if (day<10) reqDate = reqDate+"0";
			reqDate = reqDate+day;
			// Passes the service type on as the session id and the chosen date as extraData, which
			// onBackPressed later restores.
			MainActivity.sessionId =  serviceType;
			ServicePageActivity.logId = "0";
			ServicePageActivity.extraData = reqDate;
			startActivityForResult(activity, 1);
		}
	}
	
	public final void renderCalendar()
	{
		Display display = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// The real screen height is replaced by width*1280/720, so scaleView always gets a
		// 720:1280 shape; a width of 1080 gives 1920.
		metrics.heightPixels = metrics.widthPixels * 1280 / 720;
		
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based, so one is added to get 1 to 12 for the tables below.
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		// days before each Gregorian month in normal and leap years
		int[] daysBeforeMonthCommon = new int[]{0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
		int[] daysBeforeMonthLeap = new int[]{0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};
		
		// convert the Gregorian date to the Persian (Jalali) date
		PersianDate persianDate = new PersianDateUtils().new PersianDate();
		int leapYear = (((year%100 != 0) && (year%4 == 0)) || (year%400 == 0)) ? 1 : 0;
		// Turns day into the day of the Gregorian year, e.g. 21 March 2023 (not leap) gives 21+59
		// = 80.
		day  += leapYear!=0?daysBeforeMonthLeap[month-1]:daysBeforeMonthCommon[month-1];
		int previousYearLeap = (((year-1)%100 != 0) && ((year-1)%4 == 0)) || ((year-1)%400 == 0)? 1 : 0;
		
		
		// Days past 79 fall in the same Persian year. Example: 80-79 = 1, 1/31 = 0, remainder 1
		// lifts the month to 1, giving day 1, month 1, year 2023-621 = 1402.
		if (day > 79) 
		{
			day -= 79;
			// After the six 31-day months come 30-day ones. Example: 1 October 2023 gives 274,
			// minus 79 is 195, minus 186 is 9, month 9/30+6 = 6 plus 1 = 7, day 9.
			if (day > 186) 
			{
				day -= 186;
				persianDate.month = day / 30 + 6;
				persianDate.day = day % 30;	if (persianDate.day != 0) persianDate.month++; else persianDate.day = 30;
				persianDate.year = year - 621;
			} 
			else 
			{
				persianDate.month = day / 31;
				persianDate.day = day % 31;	if (persianDate.day != 0) persianDate.month++; else persianDate.day = 31;
				persianDate.year = year - 621;
			}
		} 
		else 
		{
			// Early-year dates belong to the previous Persian year. Example: 15 January 2023 with
			// 2022 not leap gives 15+10 = 25, month 25/30+9 = 9 plus 1 = 10, day 25, year 1401.
			day += previousYearLeap != 0 ? 11 : 10;
			persianDate.month = day / 30 + 9;
			persianDate.day = day % 30;	if  (persianDate.day != 0) persianDate.month++; else persianDate.day = 30;
			persianDate.year = year - 622;
		}
		selectedDate = persianDate;
		
		
		
		dateString=""+selectedDate.year;
		if(selectedDate.month<10)
			dateString+="0";
		dateString+=selectedDate.month;
		
		
		
		firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// Calendar counts Sunday as 1 and Saturday as 7; this maps Saturday to 1, Sunday to 2 and
		// Friday to 7 for a Saturday-first grid.
		if (firstDayOfWeek == Calendar.SATURDAY) firstDayOfWeek = Calendar.SUNDAY; else firstDayOfWeek++;
		
		titleText.setText(""+selectedDate.day+" "+monthNames[selectedDate.month-1]+" "+selectedDate.year);
		int monthDays = daysInMonth[selectedDate.month-1];
		int firstWeekDay = 1;
		// Works back from today's column to day 1's column. Example: day 10 in column 3 gives
		// 7-0+1 = 8, so 1; day 2 in column 5 takes the next branch, giving 5-2+1 = 4.
		if (selectedDate.day > firstDayOfWeek)
		{
			firstWeekDay = 7-(selectedDate.day-firstDayOfWeek)%7+1;
			if (firstWeekDay == 8) firstWeekDay = 1;
		}
		else if (selectedDate.day != firstDayOfWeek)
		{
			firstWeekDay = firstDayOfWeek-selectedDate.day+1;
		}
		
		int row;
		row = 6;
		int d=0;		
		// Rows are inserted at the front of the container, so its first six children are the
		// previous grid's rows; more than four children is taken to mean a grid is already there.
		if (calendarContainer.getChildCount() > 4) calendarContainer.removeViews(0, 6); //remove all rows

		for (int i=1; i<=row; i++)
		{
			LinearLayout layoutRow = new LinearLayout(this);
			layoutRow.setOrientation(LinearLayout.HORIZONTAL);
			layoutRow.setGravity(Gravity.LEFT);
				
			boolean rowAdded = false;
			for (int s=1; s<=7; s++) //of week
			{
				Button button = new Button(this);
				cellLayoutParams = new LinearLayout.LayoutParams(86, 86);
				cellLayoutParams.setMargins(7, 4, 7, 4);
				button.setGravity(Gravity.CENTER);
				button.setTextSize(22);
					
				// d stays 0 until the first shown cell sets it to 1, then rises by one for every
				// later cell, including those past the month's end.
				if(d>0)d++;
	
				// Cells before day 1 in the first row, and cells past monthDays, get no text and
				// no click listener.
				if ((i != 1 || s >= firstWeekDay) && d <= monthDays)
				{
					if (d == 0) d = 1;
					button.setText(""+ d);
					button.setOnClickListener(this);
					rowAdded = true;
				}
				// Column 7 is Friday in the remapped week, drawn with white text.
				if(s==7)
					button.setTextColor(Color.WHITE);
				// Only mode 0 marks today; empty leading cells have d 0 and trailing ones exceed
				// monthDays, so neither can match.
				button.setBackgroundResource((d==selectedDate.day && mode==0)?R.drawable.today:R.drawable.day);
				button.setPadding(0,0, 0, 0);
				button.setLayoutParams(cellLayoutParams);
				// The id equals the day number, and onClick and onDataReceived look days up by it;
				// empty leading cells all get id 0.
				button.setId(d);
				button.setTag(""+s);
				MainActivity.scaleView(button, metrics.widthPixels, metrics.heightPixels, 0);
				layoutRow.addView(button);
			}
			// A row with no day in it, such as a sixth row the month does not reach, is hidden but
			// still added so removal always finds six rows.
			if (!rowAdded)
				layoutRow.setVisibility(View.GONE);
			layoutRow.setTag("row"+i);
			
			calendarContainer.addView(layoutRow, i-1);
		}
		// Each redraw in mode 1 asks again for the reservable days of the newly shown month.
		if (mode == 1) sendReserveDays("get_shift_days");
	}

	/** Asks for (get_shift_days) or saves (set_shift_days) the shown month's reservable days of the service. */
	public final void sendReserveDays(String service)
	{
		// Fills the shared ServerHelper.buffer from offset 2 with key and value strings, each call
		// returning the offset after what it wrote; the final offset is the length passed to send.
		int offset = 2;
		offset = ServerHelper.writeString(offset, "service");
		offset = ServerHelper.writeString(offset, service);
		offset = ServerHelper.writeString(offset, "idmember");
		offset = ServerHelper.writeString(offset, MainActivity.memberId);
		offset = ServerHelper.writeString(offset, "idbusiness");
		offset = ServerHelper.writeString(offset, ServicePageActivity.businessId);
		offset = ServerHelper.writeString(offset, "iditem");
		offset = ServerHelper.writeString(offset, pendingServiceCode);
		offset = ServerHelper.writeString(offset, "yyyymm");
		offset = ServerHelper.writeString(offset, dateString);
		// Only a save carries the mask; a request just names the member, business, item and month.
		if (service.equals("set_shift_days"))
		{
			offset = ServerHelper.writeString(offset, "reserve_days");
			offset = ServerHelper.writeString(offset, reservationMask);
		}
		ServerHelper.connection.send(offset, ServerHelper.buffer);
	}

	/** get_shift_days: the month's reservationMask, whose reservable days turn green; msg: a message. */
	@Override
	public final void onDataReceived(Packet packet, int length)
	{
		// The packet is copied to its length before the UI thread runs, so later reuse of
		// packet.data cannot change what is read.
		final byte[] data = java.util.Arrays.copyOf(packet.data, length);
		final String command = ServerHelper.readString(0, data);
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The value string is read one byte past the end of the command string.
				String text = ServerHelper.readString(command.length() + 1, data);
				if (command.equals("msg"))
					Toast.makeText(CalendarActivity.this, text, Toast.LENGTH_LONG).show();
				else if (command.equals("get_shift_days"))
				{
					reservationMask = text;
					// Starting at 1 skips the mask's unused index 0 and the empty leading cells
					// whose id is 0; days marked '1' turn green, while the rest keep their current
					// colour.
					for (int day = 1; day < text.length(); day++)
					{
						View button = calendarContainer.findViewById(day);
						if (button != null && text.charAt(day) == '1')
							((Button) button).setTextColor(Color.argb(255,10,130,10));
					}
				}
			}
		});
	}
}

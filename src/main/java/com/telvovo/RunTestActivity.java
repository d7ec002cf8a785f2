/*
 * Runs a multiple-choice test. onCreate requests the question list for testId, and the
 * get_ques_list reply builds a text view, a radio group of options and a separator for each
 * question inside item_list, storing each correct option number in answers. When OK is pressed,
 * onClick finds the checked option of every question by its tag and sends only whether it matched
 * the stored number. Requests share ServerHelper.buffer and the pos cursor, and replies reach the
 * activity through the listener it registers on ServerHelper.connection until onBackPressed
 * removes it.
 */
package com.telvovo;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.BufferSteps;

import app.ui.ServerHelper;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;

import network.Packet;
import network.PacketListener;

public class RunTestActivity extends BaseActivity implements PacketListener, View.OnClickListener {
	/**
	 * Test to run. It must be set before the activity starts, since onCreate sends it.
	 */
	public static String testId;
	public ImageButton backButton = null;
	public Button okayButton = null;
	public Button cancelButton = null;
	public EditText titleText;
	public byte[] buffer = null;
	public int pos;
	public int textColor = 0;
	/**
	 * Number of the last question built, counted from 1. It is also the ques_cnt value sent with
	 * the answers.
	 */
	public int questionIndex = 0;
	/**
	 * Correct option number for each question, indexed from 1. Slot 0 is unused, and questions
	 * numbered 100 or more are not stored.
	 */
	public int [] answers = new int[100];//control array size
	public LinearLayout.LayoutParams layoutParams = null;
	public LinearLayout itemList = null;
	
	
	@Override
	public void onClick(View view) 
	{
		if (view == backButton || view == cancelButton)
			onBackPressed();
		else if (view == okayButton)
		{
			// Until the question list has arrived questionIndex is 0, so only the header fields
			// are sent, with ques_cnt 0.
			pos = 2;
			pos = ServerHelper.writeString(pos, "service");
			pos = ServerHelper.writeString(pos, "send_test_answer");
			pos = ServerHelper.writeString(pos, "idmember");
			pos = ServerHelper.writeString(pos, MainActivity.memberId);
			pos = ServerHelper.writeString(pos, "idbusiness");
			pos = ServerHelper.writeString(pos, ServicePageActivity.businessId);
			pos = ServerHelper.writeString(pos, "idtest");
			pos = ServerHelper.writeString(pos, testId);
			pos = ServerHelper.writeString(pos, "ques_cnt");
			pos = ServerHelper.writeString(pos, "" + questionIndex);
			
			for (int i=1; i<=questionIndex; i++)
			{
				int optNo = 0;
				
				// Scans tags ans_i_1, ans_i_2 and so on, stopping at the first missing tag or the
				// first checked option; optNo stays 0 when nothing is checked. For example, if
				// question 2 has three options and the second is checked, optNo becomes 2.
				for (int j=1; optNo==0 && itemList.findViewWithTag("ans_" + i + "_" + j) != null; j++)
				{
					String strId = "ans_" + i + "_" + j;
					final RadioButton rb = (RadioButton)itemList.findViewWithTag(strId);
					if (rb != null && rb.isChecked())
						optNo = j;
				}
				pos = ServerHelper.writeString(pos, "answer_" + i);
				// Only true or false is sent for each question, from comparing optNo with the
				// number read from the reply. For example, optNo 2 with answers[2] equal to 2
				// gives true.
				pos = ServerHelper.writeString(pos, optNo==answers[i]?"true":"false");
			}
			ServerHelper.connection.send(pos, ServerHelper.buffer);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_run_test);
	
		titleText = (EditText)findViewById(R.id.titletext);
		okayButton = (Button)findViewById(R.id.okay);
		okayButton.setOnClickListener(this);
		cancelButton = (Button)findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		backButton = (ImageButton)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		pos = 2;
		pos = ServerHelper.writeString(pos,"service");
		pos = ServerHelper.writeString(pos, "get_ques_list");
		pos = ServerHelper.writeString(pos, "idmember");
		pos = ServerHelper.writeString(pos, MainActivity.memberId);
		pos = ServerHelper.writeString(pos, "idbusiness");
		pos = ServerHelper.writeString(pos, ServicePageActivity.businessId);
		pos = ServerHelper.writeString(pos, "idtest");
		pos = ServerHelper.writeString(pos, testId);
		// Registers before sending, so the get_ques_list reply cannot arrive before the listener
		// is in place.
		ServerHelper.connection.addListener(this);
		ServerHelper.connection.send(pos, ServerHelper.buffer);
		
		// Read once here and applied to every question and option built later.
		textColor = getResources().getColor(R.color.field_name_color);
		itemList = (LinearLayout)findViewById(R.id.item_list);
		MainActivity.scaleLayoutTree(this, null);
	}

	@Override
	public final void onDataReceived(final Packet packet, final int packetSize) 
	{
		final String command;
		
		this.getWindowManager().getDefaultDisplay();
	    DisplayMetrics  metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics );
	    // Height is forced to a 1280:720 ratio of the width before the metrics go to
	    // scaleLayoutParams; for example, width 1080 gives height 1920.
	    metrics.heightPixels = metrics.widthPixels *1280/720;
	    
		command = ServerHelper.readString(0, packet.data);
		
		// Each runnable copies its packet into buffer (grown when too small) and reads it on the UI
		// thread, so a later packet cannot overwrite it before it is read.
		if (command.equals("msg"))
		{
			this.runOnUiThread(new Runnable() 
			{
				public void run()
				{
					if (buffer == null || buffer.length < packetSize) buffer = new byte[packetSize + 10];
					System.arraycopy(packet.data, 0, buffer, 0, packetSize);
					pos = BufferSteps.offsetAfter(command, 1, 0);
					String message = ServerHelper.readString(pos, buffer);
					pos = BufferSteps.offsetAfter(message, 1, pos);
					Toast.makeText(RunTestActivity.this, message, Toast.LENGTH_LONG).show();
				}
			});
		}
		else if (command.equals("msg_back"))
		{
			this.runOnUiThread(new Runnable() 
			{
				public void run()
				{
					if (buffer == null || buffer.length < packetSize) buffer = new byte[packetSize + 10];
					System.arraycopy(packet.data, 0, buffer, 0, packetSize);
					pos = BufferSteps.offsetAfter(command, 1, 0);
					String message = ServerHelper.readString(pos, buffer);
					pos = BufferSteps.offsetAfter(message, 1, pos);
					Toast.makeText(RunTestActivity.this, message, Toast.LENGTH_LONG).show();
					// Here the exit runs on the UI thread, after the toast is shown.
					onBackPressed();
				}
			});
		}
		else if (command.equals("get_ques_list"))
		{
			this.runOnUiThread(new Runnable() 
			{
				public void run()
				{
					if (buffer == null || buffer.length < packetSize) buffer = new byte[packetSize + 10];
					System.arraycopy(packet.data, 0, buffer, 0, packetSize);
					// Reply layout: command, title and one count byte, then for each question an
					// option count byte, the question text, its option texts and the correct
					// option number as a string.
					pos = BufferSteps.offsetAfter(command, 1, 0);
					String title = ServerHelper.readString(pos, buffer);
					pos = BufferSteps.offsetAfter(title, 1, pos);
					titleText.setText("آزمون " + title);
					// Counts are single unsigned bytes, so the mask turns a stored byte such as -1
					// into 255, and at most 255 questions or options fit.
					int listSize = buffer[pos++] & 0x0ff;
					// Numbering starts at 1 to match the ans_ tags and the answers array.
					questionIndex = 1;
					// position of the next view added to the list, kept across questions
					int childIndex = -1;
					for (int i=0; i<listSize; i++)
					{
						int subSize = buffer[pos++] & 0x0ff;
						String questionTitle = ServerHelper.readString(pos, buffer);
						pos = BufferSteps.offsetAfter(questionTitle, 1, pos);
						EditText questionText = new EditText(RunTestActivity.this);
						questionText.setGravity(Gravity.RIGHT | Gravity.TOP);
						questionText.setText(questionIndex + "- " + questionTitle);
						questionText.setBackgroundResource(0);
						questionText.setTextColor(textColor);
						questionText.setSingleLine(false);
						questionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						questionText.setFocusable(false);
						layoutParams = new LinearLayout.LayoutParams(700, LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
						ServerHelper.scaleLayoutParams(metrics, layoutParams);
						questionText.setLayoutParams(layoutParams);
						// Each question adds three views, so with childIndex starting at -1 the
						// first question takes positions 0 to 2 and the second takes 3 to 5, ahead
						// of any views already in item_list.
						itemList.addView(questionText, ++childIndex);
						
						// Options inside one RadioGroup are mutually exclusive, so onClick finds
						// at most one checked option per question.
						RadioGroup rg = new RadioGroup(RunTestActivity.this);
						rg.setTag("ques_" + questionIndex);
						
						for (int j=0; j<subSize; j++)
						{
							String answerText = ServerHelper.readString(pos, buffer);
							pos = BufferSteps.offsetAfter(answerText, 1, pos); 
	
							String optText = "*-  ";
							// The first seven options get letter labels; later ones get the "*-"
							// prefix.
							if (j ==0) optText = "الف-  ";
							else if (j == 1) optText = "ب-  ";
							else if (j == 2) optText = "ج-  ";
							else if (j == 3) optText = "د-  ";
							else if (j == 4) optText = "ه-  ";
							else if (j == 5) optText = "و-  ";
							else if (j == 6) optText = "ز-  ";
							optText += answerText;
							
							RadioButton option = new RadioButton(RunTestActivity.this);
							option.setPadding(10, 0, 10, 0);
							layoutParams = new LinearLayout.LayoutParams(680, 80);
							layoutParams.setMargins(20, 0, 20, 0);
							ServerHelper.scaleLayoutParams(metrics, layoutParams);
							option.setLayoutParams(layoutParams);
							option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							int currVersion = android.os.Build.VERSION.SDK_INT;
							if (currVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
								option.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
							option.setText(optText);
							option.setTextColor(textColor);
							if (currVersion >= Build.VERSION_CODES.LOLLIPOP)
								option.setButtonTintList(ColorStateList.valueOf(textColor));
							// The tag counts from 1 for both question and option; for example, the
							// third option of question 2 is ans_2_3, the same tag onClick looks
							// up.
							option.setTag("ans_" + questionIndex +"_" + (j+1));
							rg.addView(option, j, layoutParams);
						}
						itemList.addView(rg, ++childIndex);
						
						EditText separator = new EditText(RunTestActivity.this);
						layoutParams = new LinearLayout.LayoutParams(550, 3);
					   	layoutParams.setMargins(85, 5, 85, 10);
					   	ServerHelper.scaleLayoutParams(metrics, layoutParams);
						separator.setLayoutParams(layoutParams);
						separator.setTextColor(Color.rgb(255, 255, 255));
						separator.setBackgroundResource(R.drawable.p11bssl02);
						separator.setInputType(InputType.TYPE_NULL);
						itemList.addView(separator, ++childIndex);
						
						String correctAnswer = ServerHelper.readString(pos, buffer);
						pos = BufferSteps.offsetAfter(correctAnswer, 1, pos); 
						// Integer.valueOf throws NumberFormatException if the correct-answer
						// string is not a number, which stops building the remaining questions.
						if (questionIndex < 100)
							answers[questionIndex] = Integer.valueOf(correctAnswer);
						// Incrementing only before the last question leaves questionIndex equal to
						// listSize, so listSize 3 goes 1, 2, 3; with listSize 0 it stays 1.
						if (i < listSize-1)
							questionIndex ++;
					}
				}
			});
		}
	}
	
	@Override
	public final void onBackPressed()
	{
		// Removing the listener before finishing stops later packets on the shared connection from
		// reaching this activity.
		ServerHelper.connection.removeListener(this);
		this.finish();
	}

}

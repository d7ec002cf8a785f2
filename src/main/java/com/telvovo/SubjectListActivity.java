package com.telvovo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;

/**
 * Subject list screen. It opens SubjectDefActivity both to add a new subject and to edit an
 * existing one, sharing the chosen id through the static selectedSubjectId.
 */
public class SubjectListActivity extends BaseActivity
        implements View.OnClickListener
{
    public ImageButton 	back = null;
    public Button 			add = null;

    /**
     * "0" stands for a new subject. SubjectDefActivity hides delete for it and resets the value to
     * "0" on back.
     */
    public static String	selectedSubjectId = "0";
    public static String	titleText = "";

    @Override
    public final void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.activity_subject_list);


        back = (ImageButton) findViewById(R.id.btn_back);
        back.setOnClickListener (this);

        ((EditText) findViewById(R.id.titletext)).setText (titleText);

        add = (Button) findViewById(R.id.add_subject);
        add.setOnClickListener (this);

        LinearLayout itemList = (LinearLayout) findViewById(R.id.item_list);
        getResources().getColor(R.color.list_text_color);

        MainActivity.scaleLayoutTree (this, null);
    }

    @Override
    public final void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onClick(View v)
    {
        if (v == add)
        {
            Intent intent = new Intent (this, SubjectDefActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Forced to "0" so the edit screen opens in new-subject mode with delete hidden.
            selectedSubjectId = "0";

            startActivityForResult(intent, 1);
        }
        else if (v == back)
        {
            finish();
        }
        else
        {
            // Any other clicked view is treated as a subject item whose tag holds its id.
            Intent intent = new Intent (this, SubjectDefActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            selectedSubjectId = v.getTag().toString();
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public final void onBackPressed ()
    {
        super.onBackPressed();

        finish();
    }
}

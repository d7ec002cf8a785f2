package com.telvovo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.activity.v_2;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

import base.BaseActivity;

/**
 * Edit screen for one subject. A selectedSubjectId of "0" means a new subject.
 */
public class SubjectDefActivity extends BaseActivity implements View.OnClickListener
{
    public ImageButton 	back = null;
    public Button 			okay = null,
            cancel = null,
            delete = null;

    @Override
    public final void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.activity_subject_def);

        back = (ImageButton) findViewById(R.id.btn_back);
        back.setOnClickListener (this);


        okay = (Button) findViewById(R.id.okay);
        okay.setOnClickListener (this);


        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener (this);


        delete = (Button) findViewById(R.id.delete);
        delete.setOnClickListener (this);


        MainActivity.scaleLayoutTree (this,null);


        // A new subject has nothing to delete, so the delete button is hidden.
        if (SubjectListActivity.selectedSubjectId.equals ("0"))
            delete.setVisibility (View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        if (v == back || v == cancel)
            onBackPressed();
        else if (v == okay)
        {

            // The title must pass this check. Otherwise a toast is shown and the screen stays
            // open.
            if (v_2.p((EditText) findViewById(R.id.subject_title), ""))
            {
                Toast.makeText(this, "اشکال در مقدار عنوان موضوع", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    @Override
    public final void onBackPressed ()
    {
        super.onBackPressed();

        // Reset on leaving, so the next open defaults to a new subject unless the list sets an id.
        SubjectListActivity.selectedSubjectId = "0";

        finish();
    }
}

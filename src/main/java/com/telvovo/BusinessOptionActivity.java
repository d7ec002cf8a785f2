package com.telvovo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.eshragh.MainActivity;
import com.haj_ziyarat.R;

public class BusinessOptionActivity extends Activity 
								   implements View.OnClickListener {
	public ImageButton backButton = null;
	public Button option4Button = null;
	public Button option6Button = null;
    
   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_option);
        
    	backButton = (ImageButton)findViewById(R.id.btn_back);
    	backButton.setOnClickListener(this);
        option4Button = (Button)findViewById(R.id.btn4);
        option4Button.setOnClickListener(this);
        Button btnFive = (Button)findViewById(R.id.btn5);
        btnFive.setOnClickListener(this);
        option6Button = (Button)findViewById(R.id.btn6);
        option6Button.setOnClickListener(this);
		MainActivity.scaleLayoutTree(this, null);
    }

	public void onBackPressed() {
		finish();
	}

	public void onClick(View v){
		Intent bank;
		if(v == option4Button){
			bank = new Intent(this, ServiceAssignActivity.class);
		}
		else if(v == option6Button){
			bank = new Intent(this, BussinesDefActivity.class);
		}
		else if(v == backButton){
			finish();
			return;
		}
		else return;
		
		bank.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(bank, 1);		
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1){
			if(BussinesListActivity.pendingAction > 0){
				finish();
			}
		}
	}

}

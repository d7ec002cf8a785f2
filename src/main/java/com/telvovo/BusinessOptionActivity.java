/*
 * Business options menu that opens the service-assignment or business-definition screen and waits
 * for its result. After the child screen returns, this screen also closes if
 * BussinesListActivity.pendingAction is greater than zero. The fifth button gets the listener but
 * matches no branch, so it does nothing.
 */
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
	public Button serviceAssignButton = null;
	public Button businessDefButton = null;
    
   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_option);
        
    	backButton = (ImageButton)findViewById(R.id.btn_back);
    	backButton.setOnClickListener(this);
        serviceAssignButton = (Button)findViewById(R.id.btn4);
        serviceAssignButton.setOnClickListener(this);
        // Kept only as a local variable, so onClick cannot match it and its clicks reach the final
        // else and return.
        Button optionsButton = (Button)findViewById(R.id.btn5);
        optionsButton.setOnClickListener(this);
        businessDefButton = (Button)findViewById(R.id.btn6);
        businessDefButton.setOnClickListener(this);
		MainActivity.scaleLayoutTree(this, null);
    }

	public void onBackPressed() {
		finish();
	}

	public void onClick(View v){
		Intent intent;
		if(v == serviceAssignButton){
			intent = new Intent(this, ServiceAssignActivity.class);
		}
		else if(v == businessDefButton){
			intent = new Intent(this, BussinesDefActivity.class);
		}
		else if(v == backButton){
			finish();
			return;
		}
		else return;
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Starting with request code 1 makes onActivityResult run when the child screen closes.
		startActivityForResult(intent, 1);		
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1){
			// pendingAction is a static on BussinesListActivity; any positive value closes this
			// menu too, taking the user back one more screen.
			if(BussinesListActivity.pendingAction > 0){
				finish();
			}
		}
	}

}

package com.telvovo;

import android.os.Bundle;

import com.haj_ziyarat.R;

import base.BaseActivity;

/**
 * Shows the comment layout only. It has no listeners and no back handling of its own.
 */
public class ReadCommentActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_comment);
	}
}

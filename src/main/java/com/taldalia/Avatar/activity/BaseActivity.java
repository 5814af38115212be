/*
 * Base activity for the app's screens. Before a subclass sets up its views, it makes sure MyApp's
 * managers are initialised and hides the support action bar.
 */
package com.taldalia.Avatar.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.taldalia.Avatar.MyApp;

public class BaseActivity extends AppCompatActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate and before any subclass code, so subclasses can rely on the
		// managers.
		MyApp.getInstance().initManagerIfNeed();
		android.support.v7.app.ActionBar mActionBar = getSupportActionBar();
		if (mActionBar != null){
			mActionBar.hide();
		}
	}

}

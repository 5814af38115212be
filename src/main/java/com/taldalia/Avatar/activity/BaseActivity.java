package com.taldalia.Avatar.activity;

import android.os.Bundle;
import android.support.v7.app.f;

import com.taldalia.Avatar.MyApp;

public class BaseActivity extends f{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().initManagerIfNeed();
		android.support.v7.app.a_2 mActionBar = c();
		if (mActionBar != null){
			mActionBar.n();
		}
	}

}

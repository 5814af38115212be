/*
 * Navigation helpers that keep no state. The three entry methods each open one Activity through
 * startPage, completeGuide records that the guide is done, and onCrash ends the process.
 */
package com.taldalia.Avatar.untils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.taldalia.Avatar.activity.AboutActivity;
import com.taldalia.Avatar.activity.AddMultiActivity;
import com.taldalia.Avatar.activity.MainPageActivity;

import demo.example.com.libex.log.LogUtil2;

/**
 * Where the app goes from its entry points: splash, guide, main page menu and crash handler.
 */
public class AddAppUtils {
	/** Pref set to 1 once the picture guide has been tapped through. */
	public static final String KEY_GUIDE = "guide";

	public static void enterApp(Context context) {
		startPage(context, MainPageActivity.class);
	}

	public static void startAdd(Context context) {
		startPage(context, AddMultiActivity.class);
	}

	public static void showAbout(Context context) {
		startPage(context, AboutActivity.class);
	}

	public static void completeGuide(Context context) {
		// Only the value 1 is ever written here; going through the application context keeps the
		// write independent of the calling Activity.
		SharedDataUtils.putInt(context.getApplicationContext(), KEY_GUIDE, 1);
	}

	/**
	 * The crash was already logged by the caller; the process is ended rather than left broken.
	 */
	public static void onCrash(Context context) {
		LogUtil2.logError("AddAppUtils onCrash>> kill process " + Process.myPid());
		// Killing its own pid ends the process at once, so nothing after this call runs.
		Process.killProcess(Process.myPid());
	}

	private static void startPage(Context context, Class<?> page) {
		Intent intent = new Intent(context, page);
		// Starting an Activity from a non-Activity context such as a service needs NEW_TASK; an
		// Activity starts the page in its own task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}

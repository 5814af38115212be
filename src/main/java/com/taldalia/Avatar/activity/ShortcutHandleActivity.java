/*
 * Trampoline activity that a shortcut launches to start an app inside the virtual environment
 * through ActivityManagerClient. onCreate, and onRestart after more than two minutes stopped, pass
 * the launch intent to handleLaunchIntent. handleLaunchIntent reads the "_VA_|_" extras into
 * fields, resolves the package and checks that the package is still installed for that user. It
 * then goes through checkPluginStatus when root is allowed, then checkRecreateAndStart, and
 * finally startTargetActivity. packageName, userId, targetIntent, splashIntent and apkItem are
 * state shared between these steps, so the later steps depend on handleLaunchIntent having filled
 * them. Each of these paths ends by finishing the activity or exiting the process.
 */
package com.taldalia.Avatar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.taldalia.Avatar.AppConfig;
import com.taldalia.Avatar.MyApp;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.ApkItem;
import com.taldalia.Avatar.gm.toast.GmToast;
import com.taldalia.Avatar.lib.utils.LoadingUtils;
import com.taldalia.Avatar.lib.utils.PluginUtils;
import com.taldalia.Avatar.untils.AppExitUtils;
import com.taldalia.Avatar.untils.CollectUtils;
import com.taldalia.Avatar.untils.ConnectionChecker;
import com.taldalia.Avatar.untils.DemoStateUtils;
import com.taldalia.Avatar.untils.SharedDataUtils;
import com.analytics.agent.AnalyticsHelper;
import com.lh.magic.client.manager.ActivityManagerClient;
import demo.example.com.libex.log.LogUtil2;

import java.net.URISyntaxException;
import java.util.ArrayList;

public class ShortcutHandleActivity extends Activity {

	/**
	 * Created on the main thread, so delayed starts posted here run on the UI thread. onDestroy
	 * clears the handler's queue.
	 */
	Handler handler = new Handler();
	private Context context;
	/**
	 * Set in onStop and compared in onRestart to decide whether to handle the shortcut again.
	 */
	private long lastStopTime;
	private String packageName = null;
	private String appName = null;
	private String splashUri = null;
	private String targetUri = null;
	/**
	 * Stays 0 when the intent has no "_VA_|_user_id_" extra, because 0 is the default that
	 * getIntExtra gets.
	 */
	private int userId = 0;
	private Intent splashIntent = null;
	private Intent targetIntent = null;
	private ApkItem apkItem = null;
	
	/**
	 * The "_VA_|_uri_" string takes precedence over the parcelable "_VA_|_intent_". If the URI is
	 * present but fails to parse, the method returns null and does not fall back to the parcelable
	 * intent. A null launch intent also gives null.
	 */
	private Intent getLaunchIntent() {
		Intent launchIntent = null;
		Intent intent = getIntent();
		if (intent != null) {
			try {
				launchIntent = intent.getParcelableExtra("_VA_|_intent_");
				String targetUri = intent.getStringExtra("_VA_|_uri_");
				if(targetUri != null)
				{
					try {
						return Intent.parseUri(targetUri, 0);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				} else {
					if (launchIntent != null) {
						return launchIntent;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Finishes first and then starts the target. finish only schedules destruction, so the rest of
	 * the method still runs. Reached only through startTargetFromIntent when "_VA_|_new_" is
	 * false.
	 */
	private void startActivityDirect(Intent intent) {
		finishSelf();
		int userId = intent.getIntExtra("_VA_|_user_id_", 0);
		String packageName = intent.getStringExtra("_VA_|_packagename_");
		Intent targetIntent = getLaunchIntent();
		if(targetIntent != null)
		{
			try {
				Log.d("DEV_WW", "ShortcutHandleActivity startActivity>>" + targetIntent);

				// The running check only decides whether the "preparing" toast is shown. It shares
				// the try block with the start, so an exception from the check also skips the
				// start.
				if (packageName != null && !ActivityManagerClient.get().getService().isAppRunning(packageName, userId)) {
					GmToast.showLongToast(this, this.getResources().getString(R.string.preparing), Toast.LENGTH_LONG);
				}

				ActivityManagerClient.get().startActivity(targetIntent, userId);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A splash URI, if it parses, wraps the target. Without a parseable "_VA_|_uri_", targetIntent
	 * stays null and nothing is started, but the activity has already finished.
	 */
	private void startFromSplash(Intent intent) {
		finishSelf();
		int userId = intent.getIntExtra("_VA_|_user_id_", 0);
		String splash = intent.getStringExtra("_VA_|_splash_");
		String shortcutUri = intent.getStringExtra("_VA_|_uri_");
		String packageName = intent.getStringExtra("_VA_|_packagename_");
		Intent splashIntent = null;
		Intent targetIntent = null;
		if(splash != null)
		{
			try {
			splashIntent = Intent.parseUri(splash,0);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			
		}
		if(shortcutUri != null)
		{
			try {
				targetIntent = Intent.parseUri(shortcutUri,0);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
		} 
		if (targetIntent != null) {
			// Intent.setSelector exists only from API 15, which is why it is guarded here.
			// Clearing the selector that parseUri may have restored makes the explicit target
			// intent resolve directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				targetIntent.setSelector(null);
			}

			// Kept in its own try so that a failing running check does not stop the start below.
			try {
				if (packageName != null && !ActivityManagerClient.get().getService().isAppRunning(packageName, userId)) {
					GmToast.showLongToast(this, this.getResources().getString(R.string.preparing), Toast.LENGTH_LONG);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (splashIntent == null) {
				try {
					ActivityManagerClient.get().startActivity(targetIntent, userId);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else {
				// The splash screen receives the real target under "android.intent.extra.INTENT"
				// and the user id under "android.intent.extra.CC". startTargetActivity and
				// startActivityByView use the same keys.
				splashIntent.putExtra("android.intent.extra.INTENT", targetIntent);
				splashIntent.putExtra("android.intent.extra.CC", userId);
				startActivity(splashIntent);
			}
		}
	}
	
	/* 读取保存的模式，需要时重新获取 */
    public void resetDemoState() {
        int demoState = SharedDataUtils.getIntOrDefault(this, "SharedData", 2);
        LogUtil2.logDebug("ShortcutHandleActivity resetDemoState demoState>>"+demoState);
        AppConfig.openMode = demoState;
        if(AppConfig.isSupported(this)) {
            DemoStateUtils.startTimeout(getApplicationContext(), new DemoStateUtils.TimeoutListener() {
                @Override
                public void onTimeout(int mode) {
                    LogUtil2.logDebug("MainPageActivity resetDemoState onTimeout>>"+mode);
                    AppConfig.openMode = mode;
                    SharedDataUtils.putInt(getApplicationContext(), "SharedData", mode);
                    SharedDataUtils.putLong(getApplicationContext(), "DemoStateGet", System.currentTimeMillis());
                }
            });
        }
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil2.logDebug("ShortcutHandleActivity startTargetActivity >>>>>>>>>>");
        LogUtil2.logInfo("AppApplication onCreate>>>>>>>com.taldalia.Avatar_V1.1.3.9");
        LogUtil2.logInfo("AppApplication onCreate>>>>>>>2017-12-21 14:37:49");

		// Managers, analytics and collection are initialised before the intent is handled, because
		// handleLaunchIntent immediately loads plugin apps and talks to ActivityManagerClient.
		MyApp.getInstance().initManagerIfNeed();

		AnalyticsHelper.initAnalytics(this);

		CollectUtils.tellSystemIfNeed(this);

        // context must be set before handleLaunchIntent, which passes it to
        // PluginUtils.loadPluginApps and ConnectionChecker.
        context = this;
		Intent intent = getIntent();
		if (intent == null) {
			finishSelf();
		} else {
			handleLaunchIntent(intent);
		}
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil2.logDebug("ShortcutHandleActivity onDestroy>>");
		// A delayed start still waiting for the rebuild is dropped with the screen.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onRestart() {
		LogUtil2.logDebug("ShortcutHandleActivity onRestart >>");
		super.onRestart();
		long curTime = System.currentTimeMillis();
		LogUtil2.logDebug("ShortcutHandleActivity curTime >>"+ curTime);
		LogUtil2.logDebug("ShortcutHandleActivity mLastTime >>"+ lastStopTime);
		// 2*60*1000 is 120000 ms. Only a stop longer than two minutes re-runs the shortcut
		// handling. For example, a restart 90 s after onStop just resumes the screen, while one
		// after 150 s launches the target again.
		if(curTime - lastStopTime> 2*60*1000) {
			Intent intent = getIntent();

			if(intent == null) {
				finishSelf();
			} else {
				handleLaunchIntent(intent);
			}
		}
	}
	
	@Override
	public void onResume() {
		LogUtil2.logDebug("ShortcutHandleActivity onResume >>");
		super.onResume();
	}
	
	@Override
	public void onStop() {
		LogUtil2.logDebug("ShortcutHandleActivity onStop >>");
		super.onStop();
		lastStopTime = System.currentTimeMillis();
	}

	@Deprecated
	private void startTargetFromIntent(){
		LogUtil2.logDebug("ShortcutHandleActivity startTargetActivity>>>>>");
		Intent intent = getIntent();
		// "_VA_|_new_" chooses between the splash path and the direct start, defaulting to the
		// direct one.
		boolean isNewIntent = intent.getBooleanExtra("_VA_|_new_", false);
		LogUtil2.logDebug("ShortcutHandleActivity startTargetActivity isNewIntent>>>>>"+ isNewIntent);
		if(isNewIntent) {
			startFromSplash(intent);
		} else {
			startActivityDirect(intent);
		}
	}

	/**
	 * Needs at least a package name or a target URI, otherwise it shows "app has been deleted" and
	 * finishes. The values are written to fields because checkPluginStatus, checkRecreateAndStart
	 * and startTargetActivity read them later instead of taking them as arguments.
	 */
	private void handleLaunchIntent(Intent intent){
		LogUtil2.logDebug("ShortcutHandleActivity intent.getAction() >>>>>>>>>>" + intent.getAction());

				packageName = intent.getStringExtra("_VA_|_packagename_");
				userId = intent.getIntExtra("_VA_|_user_id_", 0);
				appName = intent.getStringExtra("_VA_|_appName_");
				// This parcelable intent stays the target only when "_VA_|_uri_" is absent or
				// fails to parse. A parsed URI replaces it below.
				targetIntent = intent.getParcelableExtra("_VA_|_intent_");
				splashUri = intent.getStringExtra("_VA_|_splash_");
				targetUri = intent.getStringExtra("_VA_|_uri_");

				LogUtil2.logDebug("ShortcutHandleActivity mPackageName>>" + packageName);
				LogUtil2.logDebug("ShortcutHandleActivity mUserId>>" + userId);
				LogUtil2.logDebug("ShortcutHandleActivity mAppName>>" + appName);
				LogUtil2.logDebug("ShortcutHandleActivity mTargetIntent>>" + targetIntent);
				LogUtil2.logDebug("ShortcutHandleActivity mSplashUri>>" + splashUri);
				LogUtil2.logDebug("ShortcutHandleActivity mTargetUri>>" + targetUri);

				if(packageName != null||targetUri != null) {
					if (splashUri != null) {
						try {
							splashIntent = Intent.parseUri(splashUri, 0);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}

					if (targetUri != null) {
						try {
							targetIntent = Intent.parseUri(targetUri, 0);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
					// Without an explicit package, the target intent's own package is used. If
					// that is also null, no ApkItem can match, because mPackageName.equals(null)
					// is false, and the "deleted" path runs.
					if (packageName == null) {
						if (targetIntent == null) {
							LogUtil2.logDebug("ShortcutHandleActivity targetIntent NULL>>>>");
							GmToast.showToast(this, this.getResources().getString(R.string.app_has_deleted));
							finishSelf();
							return;
						} else {
							packageName = targetIntent.getPackage();
						}
					}

					LogUtil2.logDebug("ShortcutHandleActivity mPackageName>>>>" + packageName);

					// The list returned by AppConfig.getApkList is cleared and refilled in place
					// with the installed plugin apps, so it reflects the current installs before
					// the lookup.
					ArrayList<ApkItem> apps = AppConfig.getApkList();
					apps.clear();
					PluginUtils.loadPluginApps(context, apps);
					for(ApkItem app : apps) {
						// Both package and user id must match. The same package installed for user
						// 1 does not satisfy a shortcut for user 0.
						if(app.mPackageName.equals(packageName) && app.userID == userId) {
							apkItem = app;
							break;
						}
					}

					if(apkItem == null) {
						LogUtil2.logDebug("ShortcutHandleActivity checkAppExit NULL>>>>");
						GmToast.showToast(this, this.getResources().getString(R.string.app_has_deleted));
						finishSelf();
						return;
					}
					// When the shortcut carried no "_VA_|_appName_", the name stored in the
					// ApkItem is used for analytics and open records.
					if(appName == null) {
						appName = apkItem.mRealName;
					}
					// When root is allowed, a connection check runs before the start. Otherwise
					// the flow goes straight to the recreate check.
					if(AppConfig.isRootAllowed()) {
						checkPluginStatus(appName, packageName, userId);
					} else {
						checkRecreateAndStart(appName, packageName, userId);
					}
				} else {
					LogUtil2.logDebug("ShortcutHandleActivity NULL>>>>");
					GmToast.showToast(this, this.getResources().getString(R.string.app_has_deleted));
					finishSelf();
				}

	}

	private void handleNewIntent(Intent intent){

	}

	/**
	 * Builds an explicit broadcast limited to this app's own package with setPackage. Name and
	 * package are added only when non-null, and the user id only when it is not negative.
	 */
	private void sendUmengBroadcast(boolean isAppExit, String appName, String pkgName, int userId) {
		Intent broadcast = new Intent();
		broadcast.setAction("broadCastUmeng");
		broadcast.putExtra("exit", isAppExit);
		if(appName != null) {
			broadcast.putExtra("appName", appName);
		}
		if(pkgName != null) {
			broadcast.putExtra("pkgName", pkgName);
		}
		if(userId >= 0) {
			broadcast.putExtra("UserId", userId);
		}
		broadcast.setPackage(getPackageName());
		Log.d("DEV_SH","ShortcutHandleActivity broadCastUmeng>>");
		sendBroadcast(broadcast);
	}

	/**
	 * Both callbacks pass the activity's fields, not this method's parameters, to
	 * checkRecreateAndStart. A check error still proceeds to the start. A disabled result finishes
	 * the activity and ends the whole process with System.exit(0).
	 */
	private void checkPluginStatus(final String appName, final String pkgName, final int userId) {
		ConnectionChecker.checkConnection(context, new ConnectionChecker.ConnectionCheckListener() {
			@Override
			public void onCheckErr(String err) {
				LogUtil2.logDebug("ShortcutHandleActivity onCheckErr>>"+err);
				checkRecreateAndStart(ShortcutHandleActivity.this.appName, ShortcutHandleActivity.this.packageName, ShortcutHandleActivity.this.userId);
			}

			@Override
			public void onCheckEnable(boolean isEnable) {
				LogUtil2.logDebug("ShortcutHandleActivity onCheckEnable>>"+ isEnable);
				if(isEnable) {
					checkRecreateAndStart(ShortcutHandleActivity.this.appName, ShortcutHandleActivity.this.packageName, ShortcutHandleActivity.this.userId);
				} else {
					finishSelf();
					System.exit(0);
				}
			}
		});
	}

	/**
	 * Reads the apkItem field, so handleLaunchIntent's lookup must have set it. needRecreate
	 * result 1 shows an "updating" toast and starts after 10000 ms, that is 10 s. Result 0 records
	 * the open and starts at once. Any other value is treated as a deleted app.
	 */
	private void checkRecreateAndStart(final String appName, final String pkgName, final int userId) {
		int recreateState = LoadingUtils.needRecreate(this, apkItem);
		LogUtil2.logDebug("ShortcutHandleActivity needRecreate checkUp>>"+recreateState);
		if(recreateState == 1) {
			Log.d("DEV_WW","ShortcutHandleActivity needRecreate postDelayed>>>>>" + pkgName);
			GmToast.showLongToast(this, this.getResources().getString(R.string.updating_dot), Toast.LENGTH_LONG);
			// The delayed start is posted on handler, so onDestroy's removeCallbacksAndMessages
			// drops it if the screen goes away during the 10 s wait.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AnalyticsHelper.startPage(ShortcutHandleActivity.this);
					CollectUtils.saveOpenOnce(ShortcutHandleActivity.this, appName, pkgName, userId);
					// Before the delayed start, the exit state is reset to false and the open is
					// recorded, matching what the immediate path does.
					AppExitUtils.setExitState(ShortcutHandleActivity.this.getApplicationContext(), false);
					LogUtil2.logDebug("ShortcutHandleActivity needRecreate startTargetActivity>>");
					startTargetActivity();
				}
			}, 10000L);
		} else if(recreateState == 0) {
			LogUtil2.logDebug("ShortcutHandleActivity NO needRecreate startTargetActivity>>");
			CollectUtils.saveOpenOnce(ShortcutHandleActivity.this, appName, pkgName, userId);
			startTargetActivity();
		} else {
			GmToast.showToast(this, this.getResources().getString(R.string.app_has_deleted));
			finishSelf();
		}
	}

	/**
	 * Finishes first and then launches using the fields set by handleLaunchIntent. With a parsed
	 * splash intent, the target travels inside it. Otherwise ActivityManagerClient starts the
	 * target for userId.
	 */
	private void startTargetActivity() {
		finishSelf();
		LogUtil2.logDebug("ShortcutHandleActivity startTargetActivity>>>>");

		if (targetIntent != null) {
			targetIntent.setSelector(null);
		}

		try {
			// This check only chooses whether to show the "preparing" toast. Its own try block
			// keeps a failure here from blocking the start.
			if (packageName != null && !ActivityManagerClient.get().getService().isAppRunning(packageName, userId)) {
				GmToast.showLongToast(this, this.getResources().getString(R.string.preparing), Toast.LENGTH_LONG);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		if (splashIntent == null) {
			try {
				ActivityManagerClient.get().startActivity(targetIntent, userId);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			splashIntent.putExtra("android.intent.extra.INTENT", targetIntent);
			splashIntent.putExtra("android.intent.extra.CC", userId);
			startActivity(splashIntent);
		}
	}

	/**
	 * Every exit path goes through here, so each finish is logged.
	 */
	private void finishSelf() {
		LogUtil2.logDebug("ShortcutHandleActivity finishSelf>>>>>>>>>>");
		finish();
	}

	/**
	 * Only confirms that an ApkItem with this package and user exists. Unlike handleLaunchIntent,
	 * it does not assign apkItem, and checkRecreateAndStart reads apkItem later.
	 */
	private void startActivityByMain(Intent intent) {
		LogUtil2.logDebug("ShortcutHandleActivity startActivityByMain>>>>>>>>>>" + intent);
		boolean isNewIntent = intent.getBooleanExtra("_VA_|_new_", false);
		String pkgName = intent.getStringExtra("_VA_|_packagename_");
		int userId = intent.getIntExtra("_VA_|_user_id_", 0);
		String appName = intent.getStringExtra("_VA_|_appName_");

		ArrayList<ApkItem> apps = AppConfig.getApkList();
		apps.clear();
		PluginUtils.loadPluginApps(context, apps);
		boolean hasApp = false;
		for(ApkItem app : apps) {
			if(app.mPackageName.equals(pkgName) && app.userID == userId) {
				hasApp = true;
				break;
			}
		}
		LogUtil2.logDebug("ShortcutHandleActivity startTargetActivity has>>>>>"+ hasApp);
		if(!hasApp) {
			GmToast.showToast(this, this.getResources().getString(R.string.app_has_deleted));
			finishSelf();
		} else {
			if(AppConfig.isRootAllowed()) {
				checkPluginStatus(appName, pkgName, userId);
			} else {
				checkRecreateAndStart(appName, pkgName, userId);
			}
		}
	}

	/**
	 * Needs a parseable "_VA_|_uri_". Without one it shows "app has been deleted". This method
	 * finishes after starting the target, not before, and it never consults the plugin list or the
	 * recreate state.
	 */
	private void startActivityByView(Intent intent){
		LogUtil2.logDebug("ShortcutHandleActivity startActivityByView>>>>>>>>>>" + intent);
		Intent startIntent = null;
		String targetUri = null;
		String splashUri = null;
		Intent splashIntent = null;
		int userId = intent.getIntExtra("_VA_|_user_id_", 0);
		splashUri = intent.getStringExtra("_VA_|_splash_");
		targetUri = intent.getStringExtra("_VA_|_uri_");
		LogUtil2.logDebug("ShortcutHandleActivity startActivityByView userId>>"+ userId);
		LogUtil2.logDebug("ShortcutHandleActivity startActivityByView splashUri>>"+ splashUri);
		LogUtil2.logDebug("ShortcutHandleActivity startActivityByView targetUri>>"+ targetUri);
		if(splashUri != null) {
			try {
				splashIntent = Intent.parseUri(splashUri,0);
			} catch (URISyntaxException e) {
				LogUtil2.logDebug("ShortcutHandleActivity startActivityByView URISyntaxException>>"+ e);
				e.printStackTrace();
			}
			
		}

		if(targetUri != null) {
			try {
				startIntent = Intent.parseUri(targetUri,0);
			} catch (URISyntaxException e) {
				LogUtil2.logDebug("ShortcutHandleActivity startActivityByView URISyntaxException>>"+ e);
				e.printStackTrace();
			}
		}
		
		LogUtil2.logDebug("ShortcutHandleActivity startActivityByView targetIntent>>"+ startIntent);

		if(startIntent == null) {
			GmToast.showToast(this, this.getResources().getString(R.string.app_has_deleted));
			finishSelf();
		} else {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				startIntent.setSelector(null);
			}

			if (splashIntent == null) {
				try {
					LogUtil2.logDebug("ShortcutHandleActivity startActivityByView LibActivityManager startActivity>>"+ startIntent);
					ActivityManagerClient.get().startActivity(startIntent, userId);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else {
				splashIntent.putExtra("android.intent.extra.INTENT", startIntent);
				splashIntent.putExtra("android.intent.extra.CC", userId);
				LogUtil2.logDebug("ShortcutHandleActivity startActivityByView startActivity splashIntent>>"+ splashIntent);
				startActivity(splashIntent);
			}
			finishSelf();
		}
	}
}

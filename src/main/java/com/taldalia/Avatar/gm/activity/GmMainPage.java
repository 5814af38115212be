/*
 * Hosts two fragments in one activity, a list of existing copies and a list of apps that can be
 * added, and switches between them inside R.id.RootView by hiding one fragment and adding or
 * showing the other. It also toggles between a plain title and a title bar that has a back button.
 * Loading starts on the first onResume. On API 23 and later it waits for permissions first. It
 * then initialises the manager, checks for updates, applies pending plugin updates on a background
 * thread and reloads the main list on the UI thread. Two listeners keep both lists current; they
 * are registered in onCreate and removed in onDestroy. A plugin observer handles per-user installs
 * and uninstalls, and a broadcast receiver handles host package adds and removals. The title bar's
 * visibility is the shared signal for which page is showing, and the back key relies on it.
 */
package com.taldalia.Avatar.gm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.AnalyticsHelper;
import com.common.util.DeviceUtils;
import com.common.util.DialogUtils;
import com.taldalia.Avatar.MyApp;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.ApkItem;
import com.taldalia.Avatar.gm.main.AddAppFragment;
import com.taldalia.Avatar.gm.main.GmMainFragment;
import com.taldalia.Avatar.gm.toast.GmToast;
import com.taldalia.Avatar.lib.utils.PluginUtils;
import com.taldalia.Avatar.lib.utils.ShortcutUtils;
import com.taldalia.Avatar.untils.AppExitUtils;
import com.taldalia.Avatar.untils.CollectUtils;
import com.taldalia.Avatar.untils.PackageUtils;
import com.taldalia.Avatar.untils.SystemReporter;

import demo.example.com.libex.log.LogUtil2;

public class GmMainPage extends FragmentActivity implements View.OnClickListener {
	/**
	 * Set to the activity in onCreate, so it is only valid from then on; background threads and
	 * both listeners read it.
	 */
	private Context context;
	private FragmentManager fragmentManager;
	private GmMainFragment mainPage;
	private AddAppFragment addPage;
	private TextView titleView;
	private LinearLayout titleBar;
	private ImageView backButton;

	/**
	 * Stays false until the first onResume has started loading; later resumes only re-run the
	 * update check.
	 */
	private boolean mInitSystem = false;
	/**
	 * Created while the activity is constructed on the main thread, so it posts to the main
	 * looper; every fragment update below goes through it.
	 */
	private Handler handler = new Handler();

	private boolean hasPermission(String permission) {
		return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Creates both fragments once for the activity's life. showMainPage needs the views, both
	 * fragments and the fragment manager, so it has to run last.
	 */
	private void initViews() {
		LogUtil2.logDebug("GmMainPage GGGG initViews>>>>>");
		titleView = (TextView) findViewById(R.id.GMMainPageTitle);
		titleBar = (LinearLayout) findViewById(R.id.GMAddPageTitleBar);
		backButton = (ImageView) findViewById(R.id.GMAddPageBack);
		backButton.setOnClickListener(this);

		mainPage = new GmMainFragment();
		addPage = new AddAppFragment();

		fragmentManager = this.getSupportFragmentManager();

		showMainPage();
	}

	/**
	 * On API 23 and later, loading waits until phone-state and storage reads are granted. The
	 * request also asks for coarse location, which onRequestPermissionsResult does not need
	 * granted, as loading does not use it.
	 */
	private void startLoad() {
		LogUtil2.logDebug("GmMainPage startLoad>>>");
		if (Build.VERSION.SDK_INT >= 23) {
			if (hasPermission(android.Manifest.permission.READ_PHONE_STATE)
					&& hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
				startLoadInner();
			} else {
				LogUtil2.logDebug("GmMainPage requestPermissions>>>");
				String[] permissions = new String[] { android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
						android.Manifest.permission.ACCESS_COARSE_LOCATION };
				// Loading does not continue here. The result arrives in
				// onRequestPermissionsResult, which matches request code 100 and calls
				// startLoadInner.
				this.requestPermissions(permissions, 100);
			}
		} else {
			startLoadInner();
		}
	}

	/**
	 * The manager init and update check run on the caller's thread. The pending-update work runs
	 * on a thread named ApkScanner, and mainPage.reload is posted back because fragment views may
	 * only be touched on the UI thread.
	 */
	private void startLoadInner() {
		LogUtil2.logDebug("GmMainPage startLoadInner>>");
		MyApp.getInstance().initManagerIfNeed();
		AppExitUtils.checkUpdate(context, true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				LogUtil2.logDebug("GmMainPage PluginUtils.preDoForUpdate(mContext);");
				PluginUtils.doPendingUpdate(context);
				if (mainPage != null) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							mainPage.reload();
						}
					});
				}
			}
		}, "ApkScanner").start();
	}

	/**
	 * Receives per-user plugin install and uninstall events from PluginUtils. The ApkItem is
	 * looked up by package name and user id, and every UI change is posted to the handler.
	 */
	private PluginUtils.AppPackageObserver packageObserver = new PluginUtils.AppPackageObserver() {

		@Override
		public void onPackageInstalledAsUser(int userid, String packageName) {
			LogUtil2.logDebug("GmHasAppItem mInstallerReceiver onPackageInstalledAsUser>>" + packageName);
			DialogUtils.dismissLoading();
			// Looked up before posting, so the posted code only uses the captured item.
			final ApkItem item = PluginUtils.getItem(context, packageName, userid, 0);
			handler.post(new Runnable() {

				@Override
				public void run() {
					// The inner post queues the work again, so it runs only after any messages
					// already waiting when the outer runnable ran.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mainPage != null) {
								// Returns from the add page, then reloads both lists so the new
								// copy appears in the main list and the add list is refreshed.
								showMainPage();
								mainPage.reload();
								addPage.reload();
							}
							ShortcutUtils.createShortcut(context, item, true);
							// The toast is the real name followed by userID + 1 and the success
							// text. For example, mRealName "Chat" with userID 0 gives "Chat1"
							// followed by the string.
							GmToast.showToast(context, item.mRealName + (item.userID + 1) + context.getResources().getString(R.string.gm_add_success));
						}
					});
				}

			});
		}

		@Override
		public void onPackageUninstalledAsUser(int userid, String packageName) {
			final ApkItem item = PluginUtils.getItem(context, packageName, userid, 0);
			// The shortcut is removed at once, before either list reload runs.
			ShortcutUtils.deleteShortcut(context, item);
			handler.post(new Runnable() {

				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// This reload is posted twice. addPage.reload below runs in the outer
							// runnable, so the add list reloads before the main list.
							mainPage.reload();
						}
					});
					addPage.reload();
				}
			});
		}

		// Host-level callbacks do nothing here; host package changes are handled by
		// packageReceiver.
		@Override
		public void onPackageInstalled(String packageName) {
		}

		@Override
		public void onPackageUninstalled(String packageName) {

		}

	};

	private void registerPackageObserver() {
		PluginUtils.registerPackageObserver(packageObserver);
	}

	private void unregisterPackageObserver() {
		PluginUtils.unregisterPackageObserver(packageObserver);
	}

	private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Package broadcasts carry a "package:" URI, and its scheme-specific part is the bare
			// package name.
			final String packageName = intent.getData().getSchemeSpecificPart();
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {

				// The cache update runs on its own thread; the UI changes are posted back. The
				// boolean is true for an added package and false for a removed one.
				new Thread(new Runnable() {
					public void run() {
						PackageUtils.updatePackageCache(GmMainPage.this.context, packageName, true);

						handler.post(new Runnable() {
							@Override
							public void run() {
								// Tells the main list which package changed and rebuilds the add
								// list, so the set of apps that can be added follows the host.
								mainPage.onPackageChanged(packageName, true);
								addPage.reload();
							}

						});
					}
				}).start();

			} else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
				new Thread(new Runnable() {
					public void run() {
						PackageUtils.updatePackageCache(GmMainPage.this.context, packageName, false);
						handler.post(new Runnable() {

							@Override
							public void run() {
								mainPage.onPackageChanged(packageName, false);
								addPage.reload();
							}

						});
					}
				}).start();

			}
		}
	};

	/**
	 * Hands the receiver to PackageUtils and registers it for the host's package events; onDestroy
	 * clears and unregisters it.
	 */
	private void registerInstallReceiver() {
		PackageUtils.setReceiver(packageReceiver);
		PackageUtils.registerPackageReceiver(this, packageReceiver);
	}

	private void unregisterInstallReceiver() {
		PackageUtils.clearReceiver();
		PackageUtils.unregisterPackageReceiver(this, packageReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil2.logDebug("GmMainPage onResume>>>>>>>>>>>>>>>>>>>>>>");
		LogUtil2.logDebug("GmMainPage onResume mInitSystem>>" + mInitSystem);
		LogUtil2.logVerbose("AppApplication onCreate>>>>>>>com.sample.Avatar_V1.1.3.9");
		LogUtil2.logVerbose("AppApplication onCreate>>>>>>>2017-12-21 14:37:49");
		// The flag is set even when startLoad only asked for permissions, so a resume after the
		// permission dialog does not ask again.
		if (!mInitSystem) {
			startLoad();
			mInitSystem = true;
		} else {
			LogUtil2.logDebug("GmMainPage onResume>> UpdateUtils.startGetUpdateInfo(t>>>>>>>>>>>>>>>>>>>>");
			AppExitUtils.checkUpdate(context, true);
		}
		// Analytics, the collect hook and the system report run on every resume, not just the
		// first.
		AnalyticsHelper.onResume(this);
		CollectUtils.tellSystemIfNeed(this);
		SystemReporter.report(this);
	}

	/**
	 * Does nothing if the main page is already added and visible, although the title views are
	 * still switched first. commitAllowingStateLoss lets the posted observer callbacks call this
	 * after state is saved without the IllegalStateException a plain commit throws.
	 */
	public void showMainPage() {
		titleView.setVisibility(View.VISIBLE);
		titleBar.setVisibility(View.GONE);

		FragmentTransaction ft = fragmentManager.beginTransaction();
		try {
			// Returning here leaves the transaction uncommitted; nothing has been added to it yet.
			if (mainPage.isAdded() && mainPage.isVisible()) {
				return;
			}

			if (addPage.isAdded() && addPage.isVisible()) {
				ft.hide(addPage);
			}

			if (!mainPage.isAdded()) {
				// The first call adds the fragment under the tag "mMainPage"; later calls show the
				// same instance again.
				ft.add(R.id.RootView, mainPage, "mMainPage");
			} else {
				ft.show(mainPage);
			}
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirror of showMainPage for the add page: the plain title is hidden, the title bar with the
	 * back button is shown, and the main page is hidden.
	 */
	public void showAddPage() {
		LogUtil2.logDebug("GmMainPage showAddPage>>>>>");
		titleView.setVisibility(View.GONE);
		titleBar.setVisibility(View.VISIBLE);

		FragmentTransaction ft = fragmentManager.beginTransaction();
		try {
			if (addPage.isAdded() && addPage.isVisible()) {
				return;
			}

			if (mainPage.isAdded() && mainPage.isVisible()) {
				ft.hide(mainPage);
			}

			if (!addPage.isAdded()) {
				ft.add(R.id.RootView, addPage, "mAddPage");
			} else {
				ft.show(addPage);
			}
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view that uses this listener.
		if (v.equals(backButton)) {
			showMainPage();
		}
	}

	// Instance state is deliberately not saved.
	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil2.logDebug("GmMainPage GGGG onCreate>>>>>" + savedInstanceState);
		super.onCreate(savedInstanceState);
		context = this;
		// A non-null bundle means the activity is being recreated, so the package and plugin
		// caches are cleared and rebuilt.
		if (savedInstanceState != null) {
			PackageUtils.clearInstalledPackages();
			PluginUtils.clearCache();
		}
		// The layout must be set before initViews looks up its views; the observers are registered
		// after that, once both fragments exist.
		setContentView(R.layout.gm_main_page);
		DeviceUtils.setStatusBarStyle(this, true, true, getResources().getColor(R.color.GMTitleBarColor));

		initViews();
		registerPackageObserver();
		registerInstallReceiver();
	}

	@Override
	public void onDestroy() {
		// Removes the two listeners added in onCreate.
		super.onDestroy();
		unregisterPackageObserver();
		unregisterInstallReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsHelper.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil2.logDebug("MainPageActivity onKeyDown>>" + keyCode);
		boolean ret = false;
		// A visible title bar means the add page is showing. In that case Back returns to the main
		// page and is consumed; otherwise the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && titleBar.getVisibility() == View.VISIBLE) {
			ret = true;
			showMainPage();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Matches the code sent by startLoad.
		if (requestCode == 100) {
			boolean result = true;
			// Every result but coarse location must be granted. An empty result array counts as denied.
			if (grantResults.length > 0) {
				// i walks permissions alongside grantResults. For example, granted phone state,
				// granted storage and denied coarse location keep result true, while a denied
				// storage grant sets it false and stops the loop.
				int i = 0;
				for (int grantResult : grantResults) {
					LogUtil2.logDebug("GmMainPage onRequestPermissionsResult " + permissions[i] + ">>grantResult>>" + grantResult);
					if (grantResult != PackageManager.PERMISSION_GRANTED
							&& !android.Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i])) {
						result = false;
						break;
					}
					i++;
				}
			} else {
				result = false;
			}

			LogUtil2.logDebug("GmMainPage onRequestPermissionsResult result>>" + result);
			if (result) {
				startLoadInner();
			} else {
				// Without the needed permissions the activity shows a short toast and closes.
				GmToast.showToastWithDuration(this, context.getString(R.string.gm_permissions_denied), Toast.LENGTH_SHORT);
				this.finish();
			}
		}
	}
}

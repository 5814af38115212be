/*
 * Entry screen that gates the app on runtime permissions. onCreate checks five permissions. If all
 * are granted, it enters the app through AddAppUtils.enterApp and finishes. Otherwise, on Android
 * M and later, it requests four of them with request code 1. onRequestPermissionsResult then
 * either enters the app or shows a warning toast, and finishes in both cases.
 */
package com.taldalia.Avatar.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.DeviceUtils;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.gm.toast.GmToast;
import com.taldalia.Avatar.untils.AddAppUtils;
import demo.example.com.libex.log.LogUtil2;

public class SplashActivity extends Activity {

    private Handler handler = new Handler();
    private Context context;
    private TextView textView;

    private void checkPermissionsAndEnter() {
        boolean hasPhoneState = isPermissionGranted(Manifest.permission.READ_PHONE_STATE);
        boolean hasStorage = isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean hasLocation = isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean hasInternet = isPermissionGranted(Manifest.permission.INTERNET);
        boolean hasCamera = isPermissionGranted(Manifest.permission.CAMERA);
        // All five permissions must be granted to skip the request. For example, a missing CAMERA
        // grant alone leads to the request dialog.
        if(hasPhoneState && hasStorage && hasLocation && hasInternet && hasCamera) {
            AddAppUtils.enterApp(SplashActivity.this);
            finish();
        } else {
            // Runtime requests exist only from API 23. INTERNET is left out of the array because
            // it is a normal permission granted at install time.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                String []permissions = new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CAMERA
                };
                // Request code 1 is the value onRequestPermissionsResult checks before acting.
                requestPermissions(permissions, 1);
            }
        }
    }

    private boolean isPermissionGranted(String permission)  {
        int result = android.support.v4.content.ContextCompat.checkSelfPermission(this, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        DeviceUtils.setTransparentStatusBar(getWindow());
        context = this;
        checkPermissionsAndEnter();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtil2.logError("SplashActivity onRequestPermissionsResult requestCode>>"+ requestCode);
        if(requestCode == 1) {
            // An empty permissions array is skipped, so in that case the app is neither entered
            // nor finished.
            if(permissions.length > 0) {
                boolean allSuc = true;
                // The loop does not stop at the first denial. Any single non-granted result makes
                // allSuc false. For example, granting three of four still leads to the warning
                // toast instead of entering the app.
                for(int result : grantResults) {
                    if(result != PackageManager.PERMISSION_GRANTED) {
                        allSuc = false;
                    }
                }

                if(allSuc == false) {
                    GmToast.showToastWithDuration(context, "由于您没有给予足够权限，应用可能会退出", Toast.LENGTH_SHORT);
                } else {
                    AddAppUtils.enterApp(SplashActivity.this);
                }
                // Finishes after either branch, so a denied request closes the splash screen
                // without entering the app.
                finish();
            }
        }
    }

    /**
     * Performs the same enter-and-finish as the granted path, using the context stored in
     * onCreate.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            AddAppUtils.enterApp(context);
            finish();
        }
    };
}

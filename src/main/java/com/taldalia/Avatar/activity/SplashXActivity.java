/*
 * Forwarding screen: on creation it starts NavActivity and finishes itself at once.
 */
package com.taldalia.Avatar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import demo.example.com.libex.log.LogUtil2;

public class SplashXActivity extends Activity {
    
    private void startNavPageActivity() {
    	LogUtil2.logDebug("SplashActivity startNavPageActivity");
        Intent intent= new Intent(SplashXActivity.this, NavActivity.class);
        startActivity(intent);
        // Finishing right after startActivity takes this screen off the back stack, so back from
        // NavActivity does not return here.
        finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        startNavPageActivity();
    }

}

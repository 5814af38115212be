/*
 * Thin static front to MobclickAgent: each method forwards the given context, or the simple name
 * of its class as the page name, and keeps no state of its own. Page names come from
 * context.getClass().getSimpleName(), so onPageResume and onPagePause must get the same context
 * for the page start and end to match.
 */
package com.analytics.agent;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * The one analytics entry of the app. Every call hands on to Umeng's MobclickAgent.
 */
public class AnalyticsHelper {

    /**
     * Sets the normal scenario type, as the main page does when it is created.
     */
    public static void initAnalytics(Context context) {
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    /**
     * Marks the start of the page named after the caller's class.
     */
    public static void startPage(Context context) {
        // An Activity class named MainActivity starts page "MainActivity"; an anonymous class has
        // an empty simple name.
        MobclickAgent.onPageStart(context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * onResume with the page named after the caller's class.
     */
    public static void onPageResume(Context context) {
        MobclickAgent.onPageStart(context.getClass().getSimpleName());
        MobclickAgent.onResume(context);
    }

    /**
     * onPause that ends the page started by onPageResume.
     */
    public static void onPagePause(Context context) {
        MobclickAgent.onPageEnd(context.getClass().getSimpleName());
        MobclickAgent.onPause(context);
    }
}

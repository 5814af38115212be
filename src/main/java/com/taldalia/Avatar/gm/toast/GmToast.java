/*
 * Shows toasts whose view is the gm_view_toast layout, with the text placed in GmToastText,
 * instead of the default toast view. The null-checking wrappers skip a null context, and each ends
 * in showToastWithDuration, which spans the screen width at the bottom. showToastWithGravity does
 * the same but centres the toast vertically.
 */
package com.taldalia.Avatar.gm.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldalia.Avatar.R;

public class GmToast {

    public static void showToastRes(Context context, int strId) {
        if (context != null) {
            String tip = context.getString(strId);
            showToast(context, tip);
        }
    }

    public static void showToast(Context context, String toast) {

        if (context != null) {
            showToastWithDuration(context, toast, Toast.LENGTH_SHORT);
        }
    }

    public static void showLongToast(Context context, String toast) {
        if (context != null) {
            showToastWithDuration(context, toast, Toast.LENGTH_LONG);
        }
    }

    /**
     * Despite the name, any duration passed in is used, including Toast.LENGTH_SHORT.
     */
    public static void showLongToast(Context context, String toast, int duration) {
        if (context != null) {
            showToastWithDuration(context, toast, duration);
        }
    }

    /**
     * There is no null check here, so a direct caller must pass a context.
     */
    public static void showToastWithDuration(Context context, String toast, int duration) {
        Toast gmToast = Toast.makeText(context, toast, duration);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, since setView below makes the Toast the view's owner.
        LinearLayout toastLayout =  (LinearLayout) inflater.inflate(R.layout.gm_view_toast, null);
        TextView tipText = (TextView) toastLayout.findViewById(R.id.GmToastText);
        tipText.setText(toast);

        gmToast.setView(toastLayout);
        // FILL_HORIZONTAL stretches the toast across the screen, and both offsets are 0.
        gmToast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.BOTTOM, 0, 0);
        gmToast.show();
    }

    public static void showToastWithGravity(Context context, String toast, int duration) {
        Toast gmToast = Toast.makeText(context, toast, duration);

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout toastLayout =  (LinearLayout) inflater.inflate(R.layout.gm_view_toast, null);
        TextView tipText = (TextView) toastLayout.findViewById(R.id.GmToastText);
        tipText.setText(toast);

        gmToast.setView(toastLayout);
        gmToast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
        gmToast.show();
    }
}

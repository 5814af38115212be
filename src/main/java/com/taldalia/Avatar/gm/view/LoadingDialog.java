/*
 * Shows a non-cancelable loading dialog, centred on screen, with an animated image and a message
 * line. The constructor inflates the layout, starts the image animation and builds the Dialog
 * once; show() displays it and then sizes its window, and dismiss() closes it. Both calls catch
 * any exception and only print its stack trace, so failures never reach the caller.
 */
package com.taldalia.Avatar.gm.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.Avatar.R;

public class LoadingDialog {
    private Dialog dialog;
    private Context context;


    public LoadingDialog(Context context, String title, String message) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.gm_dialog_loading, null);
        LinearLayout dialogView = (LinearLayout) view.findViewById(R.id.dialog_view);
        ImageView animImg = (ImageView) view.findViewById(R.id.GmLoadingImg);
        Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.gm_loading_animation);
        // The animation is started here, at construction, not in show().
        animImg.startAnimation(animation);
        TextView tips = (TextView) view.findViewById(R.id.GmLoadingText);
        tips.setText(message);
        dialog = new Dialog(this.context, R.style.loading_dialog);
        dialog.setCancelable(false);
        dialog.setContentView(dialogView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void show() {
        try {
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams params = window.getAttributes();
                // The context must be an Activity; a failed cast is caught below like any other
                // error.
                Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                params.y = 30;
                // The width is the screen width minus 60 px, so 720 px gives 660, and the height
                // wraps the content.
                params.width = point.x - 60;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

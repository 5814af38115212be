/*
 * Builds a bottom-anchored confirmation dialog from an inflated layout and routes both of its
 * buttons through one click handler. The constructor fills in the title and info, wires both
 * buttons and creates a non-cancelable Dialog; show() then displays it and sizes its window.
 * Pressing OK reports to the caller's listener and then closes the dialog, while Cancel only
 * closes it.
 */
package com.taldalia.Avatar.gm.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.util.StringUtils;
import com.taldalia.Avatar.R;

public class BottomConfirmDialog implements View.OnClickListener {
    private TextView okButton;
    private TextView cancelButton;
    private Dialog dialog;
    private Context context;
    private DialogInterface.OnClickListener clickListener;

    public BottomConfirmDialog(Context context, String title, String info, DialogInterface.OnClickListener clickListener) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.gm_dialog_bottom_confirm, null);
        LinearLayout dialogView = (LinearLayout) view.findViewById(R.id.BottomDialog);
        // A null or empty title or info leaves whatever text the layout itself holds.
        if (!StringUtils.isNullOrEmpty(title)) {
            TextView titleView = (TextView) view.findViewById(R.id.DialogTitle);
            titleView.setText(title);
        }
        if (!StringUtils.isNullOrEmpty(info)) {
            TextView infoView = (TextView) view.findViewById(R.id.DialogInfo);
            infoView.setText(info);
        }
        this.clickListener = clickListener;
        okButton = (TextView) view.findViewById(R.id.DialogOkBtn);
        okButton.setOnClickListener(this);
        cancelButton = (TextView) view.findViewById(R.id.DialogCancelBtn);
        cancelButton.setOnClickListener(this);
        dialog = new Dialog(this.context, R.style.loading_dialog);
        // Not cancelable, so a back press or an outside tap does not close it; only the two
        // buttons do.
        dialog.setCancelable(false);
        dialog.setContentView(dialogView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            // The context passed to the constructor must be an Activity, or this cast throws.
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            // With bottom gravity, y lifts the dialog 30 px above the screen bottom, and the width
            // leaves 30 px on each side; for example, a 1080 px screen gives 1020.
            params.y = 30;
            params.width = point.x - 60;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(okButton)) {
            if (clickListener != null) {
                // The listener gets the dialog and which 0 before the dismissal, so it runs while
                // the dialog is still showing.
                clickListener.onClick(dialog, 0);
            }
            dialog.dismiss();
        }
        else if (v.equals(cancelButton)) {
            dialog.dismiss();
        }
    }
}

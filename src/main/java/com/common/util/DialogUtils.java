/*
 * Builds and shows the app's dialogs: alert-style message, multi-choice and confirmation dialogs
 * from AlertDialog.Builder, an UpdateDialog, an inflated update-info layout, and a shared
 * LoadingDialog. Two static fields keep state between calls. loadingDialog is reused by
 * showLoadingDialog until dismissLoading clears it. dialog holds the update-info dialog, so a new
 * call can dismiss the one still showing and its own controls can close it. The builder methods
 * other than showUpdateInfoDialog wrap show() in a try/catch that prints the stack trace, so a
 * failure to show does not reach the caller.
 */
package com.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.dialog.UpdateDialog;
import com.taldalia.Avatar.AppConfig;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.gm.view.LoadingDialog;

import demo.example.com.libex.log.LogUtil2;

public class DialogUtils {
    /**
     * Single shared loading dialog; it stays bound to the context of the showLoadingDialog call
     * that created it until dismissLoading sets it back to null.
     */
    private static LoadingDialog loadingDialog;
    /**
     * Update-info dialog last shown by showUpdateInfoDialog. Its click handlers read this field
     * when clicked, so they dismiss whichever dialog it holds at that moment.
     */
    private static AlertDialog dialog;

    public static void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes the next showLoadingDialog build a fresh dialog with its
            // new context, title and message.
            loadingDialog = null;
        }
    }

    /**
     * Shows an untitled alert with the message. Cancel only closes it, and OK calls
     * onClickListener.
     */
    public static void showMessageDialog(Context context, String message,
                                         DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.setPositiveButton(R.string.dialog_ok, onClickListener);
        try {
            builder.show();
        } catch (Exception e) {
            // 先简单屏蔽，不再往上抛错误
            e.printStackTrace();
        }
    }

    /**
     * Shows a titled list of checkboxes. itemsSelected gives each item's starting check state and
     * onClickListener hears each toggle, while OK, Cancel, dismissal and key presses go to their
     * own listeners.
     */
    public static void showMultiChoiceDialog(Context context, String msg, DialogInterface.OnClickListener onOk,
                                             DialogInterface.OnClickListener onCancel,
                                             DialogInterface.OnDismissListener onDismiss, DialogInterface.OnKeyListener onKeyListener,
                                             String[] items, boolean[] itemsSelected, DialogInterface.OnMultiChoiceClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(msg);
        builder.setNegativeButton(R.string.dialog_cancel, onCancel);
        builder.setPositiveButton(R.string.dialog_ok, onOk);
        builder.setOnKeyListener(onKeyListener);
        builder.setOnDismissListener(onDismiss);
        builder.setMultiChoiceItems(items, itemsSelected, onClickListener);
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An existing loading dialog is reused, so a second call shows the first dialog again and
     * ignores the new context, title and msg.
     */
    public static void showLoadingDialog(Context context, String title, String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, title, msg);
        }
        loadingDialog.show();
    }

    /**
     * Like showMessageDialog, but with a title above the message.
     */
    public static void showTitledMessageDialog(Context context, String title, String message,
                                               DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.setPositiveButton(R.string.dialog_ok, onClickListener);
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other alerts, Cancel reports to onCloseListener and dismissal reports to
     * onDismissListener. Passing cancelable as false stops the back key from closing the dialog.
     */
    public static void showCancelableDialog(Context context, String title, String message,
                                            DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onCloseListener,
                                            DialogInterface.OnDismissListener onDismissListener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.dialog_cancel, onCloseListener);
        builder.setPositiveButton(R.string.dialog_ok, onClickListener);
        builder.setOnDismissListener(onDismissListener);
        builder.setCancelable(cancelable);
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the custom UpdateDialog with a title, version and update notes, and wires its confirm
     * and close listeners. Its show() call is not wrapped in a try/catch.
     */
    public static void showCustomDialog(Context context, String title, String version, String upInfo,
                                        DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onCloseListener) {
        UpdateDialog updateDialog = new UpdateDialog(context);
        updateDialog.setDialogTitle(title);
        updateDialog.setVersion(version);
        updateDialog.setUpInfo(upInfo);
        updateDialog.setConfirmListener(onClickListener);
        updateDialog.setCloseListener(onCloseListener);
        updateDialog.show();
    }

    /**
     * Shows a titled dialog built from view_dialog_tip, with the detail text and a checkbox that
     * starts at check and reports changes to onCheckedChangeListener.
     */
    public static void showConfirmDialog(Context context, String title, String detail, String okName,
                                         DialogInterface.OnClickListener onClickListener,
                                         String tip, boolean check,
                                         CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_dialog_tip, null);

        TextView msgText = (TextView) view.findViewById(R.id.MsgText);
        msgText.setText(detail);

        CheckBox msgCheckBox = (CheckBox) view.findViewById(R.id.MsgCheckBox);
        // The state is set before the listener is attached, so the initial check does not fire
        // onCheckedChangeListener.
        msgCheckBox.setChecked(check);
        msgCheckBox.setText(tip);
        msgCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);

        builder.setView(view);
        // Only a positive button labelled okName is added, and setCancelable(false) below blocks
        // the back key, so the user closes the dialog through that button.
        builder.setPositiveButton(okName, onClickListener);

        builder.setCancelable(false);

        LogUtil2.logError("showConfirmDialog >>>>>>");
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows update details in the view_dialog_up layout, which has its own action text and close
     * icon in place of dialog buttons. Any update-info dialog still showing is dismissed first, so
     * only one is on screen.
     */
    public static void showUpdateInfoDialog(Context context, String title, String version, String upInfo,
                                            final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnClickListener onCloseListener) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        LogUtil2.logDebug("showUpInfoDialog>>>>>>>> ");
        LogUtil2.logDebug("showUpInfoDialog context>> " + context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.view_dialog_up, null);
        TextView versionText = (TextView) view.findViewById(R.id.Version);
        versionText.setText(version);
        TextView upInfoText = (TextView) view.findViewById(R.id.UpInfo);
        upInfoText.setText(upInfo);
        TextView doButton = (TextView) view.findViewById(R.id.DoBtn);
        doButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    // The listener gets a null dialog and a which value of 1, because the click
                    // comes from a plain view rather than a dialog button.
                    onClickListener.onClick(null, 1);
                }
                // Reads the static field at click time; it holds this dialog unless a later call
                // has replaced it.
                dialog.dismiss();
            }
        });
        ImageView closeButton = (ImageView) view.findViewById(R.id.deleteIcon);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCloseListener != null) {
                    onCloseListener.onClick(null, 1);
                }
                dialog.dismiss();
            }
        });

        builder.setView(view);
        // builder.show() returns the dialog, which is stored so that the click handlers and the
        // next call can dismiss it.
        dialog = builder.show();
        // The window size is AppConfig.launchCount and AppConfig.installCount, each less 100; for
        // example, 1080 and 1920 give 980 by 1820.
        int width = AppConfig.launchCount - 100;
        int height = AppConfig.installCount - 100;
        LogUtil2.logDebug("showUpInfoDialog dialogBuilder.W>> " + width);
        LogUtil2.logDebug("showUpInfoDialog dialogBuilder.H>> " + height);
        // A width or height of zero or less, or a missing window, leaves the layout's default
        // size.
        if (width > 0 && height > 0 && dialog.getWindow() != null) {
            LogUtil2.logDebug("dialog.getWindow().setLayout(W, H); ");
            dialog.getWindow().setLayout(width, height);
        }

    }

}

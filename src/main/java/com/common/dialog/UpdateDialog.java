/*
 * Shows an update prompt with a version line and an info text, then reports the user's choice to
 * optional listeners. The setters only store values in fields, and onCreate reads those fields
 * when it inflates the layout. Values must therefore be set before the dialog is first shown.
 * Tapping the confirm text or the delete icon calls that button's listener and then dismisses the
 * dialog.
 */
package com.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldalia.Avatar.R;

public class UpdateDialog extends Dialog {
    private String title;
    private String version;
    private String upInfo;
    private String description;
    private DialogInterface.OnClickListener confirmListener,closeListener;
    private Context context;

    public UpdateDialog(@NonNull Context context) {
        super(context);
        this.context=context;
    }

    public UpdateDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context=context;
    }

    public void setConfirmListener(DialogInterface.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setCloseListener(DialogInterface.OnClickListener closeListener) {
        this.closeListener = closeListener;
    }
    public void setVersion(String version){
        this.version=version;
    }
    public void setUpInfo(String upInfo){
        this.upInfo=upInfo;
    }

    public void setDescription(String description) {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view lookups below depend on this layout defining Version, UpInfo, DoBtn and
        // deleteIcon. If any of these IDs is missing, findViewById returns null and the setText or
        // setOnClickListener call after it throws.
        setContentView(R.layout.view_dialog_up_t);

        TextView versionText = (TextView) findViewById(R.id.Version);
        // A null version is shown as a single space instead of being passed to setText.
        versionText.setText(version!=null?version:" ");

        TextView upInfoText = (TextView) findViewById(R.id.UpInfo);
        upInfoText.setText(upInfo!=null?upInfo:" ");

        TextView doBtn = (TextView) findViewById(R.id.DoBtn);
        doBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    // The listener is given null as the dialog and 1 as the which argument, so
                    // listener code must not use the dialog parameter.
                    confirmListener.onClick(null, 1);
                }
                // The dialog is dismissed whether or not a listener was registered.
                dismiss();
            }
        });
        ImageView deleteIcon=(ImageView) findViewById(R.id.deleteIcon);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClick(null, 1);
                }
                dismiss();
            }
        });
    }

}

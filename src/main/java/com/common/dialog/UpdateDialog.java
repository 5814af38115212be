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
    private DialogInterface.OnClickListener ConfirmListener,CloseListener;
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
        ConfirmListener = confirmListener;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setCloseListener(DialogInterface.OnClickListener closeListener) {
        CloseListener = closeListener;
    }
    public void setVersion(String version){
        this.version=version;
    }
    public void setUpInfo(String UpInfo){
        this.upInfo=UpInfo;
    }

    public void setDescription(String description) {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.view_dialog_up_t);

        TextView textView = (TextView) findViewById(R.id.Version);
        textView.setText(version!=null?version:" ");

        TextView MyInfo = (TextView) findViewById(R.id.UpInfo);
        MyInfo.setText(upInfo!=null?upInfo:" ");

        TextView doBtn = (TextView) findViewById(R.id.DoBtn);
        doBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConfirmListener != null) {
                    ConfirmListener.onClick(null, 1);
                }
                dismiss();
            }
        });
        ImageView deleteIcon=(ImageView) findViewById(R.id.deleteIcon);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CloseListener != null) {
                    CloseListener.onClick(null, 1);
                }
                dismiss();
            }
        });
    }

}

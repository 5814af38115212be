/*
 * Shows one cloud app as a tappable tile with its title and a network-loaded icon, and opens the
 * loading screen for it on tap. init inflates the layout and wires the click handler once, from
 * the constructor. setData then binds a CloudAppData. onClick passes only its package name, which
 * the loading screen resolves back through the CloudAppUtils registry, so the bound app must be
 * registered there.
 */
package com.taldalia.Avatar.view.CloudApp;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.common.image.loader.ImageLoaderProvider;
import com.taldalia.Avatar.R;

public class CloudAppItemView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private NetworkImageView iconView;
    private TextView nameView;
    private CloudAppData appData;

    public CloudAppItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public CloudAppItemView(Context context) {
        this(context, null);
    }

    /**
     * Works only after construction, since nameView and iconView are looked up in init; app must
     * be non-null.
     */
    public void setData(CloudAppData app) {

        appData = app;
        nameView.setText(app.title);
        iconView.setImageUrl(app.iconUrl, ImageLoaderProvider.getInstance().getImageLoader(false));
    }

    private void init(Context context) {

        this.context = context;
        inflate(context, R.layout.view_app_cloud, this);

        nameView = (TextView) findViewById(R.id.CloudAppName);
        iconView = (NetworkImageView) findViewById(R.id.CloudAppIcon);

        // Shown until the URL loads, and also when setData is never called.
        iconView.setDefaultImageResId(R.drawable.icon_hot_h);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps before setData do nothing.
        if (appData != null) {
            Intent intent = new Intent(context, CloudAppLoadingActivity.class);
            intent.putExtra("pkgName", appData.pkgName);
            context.startActivity(intent);
        }
    }

}

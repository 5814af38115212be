/*
 * Shows the detail page for one app. onCreate inflates the page layout and calls initViews, which
 * looks up the icon, name, size, category, image and reward views, sets up the title bar and then
 * calls loadAppDetail. The title bar reports clicks back through TitleBarActionListener: back
 * closes the screen and search does nothing. Every view field is null until initViews has run, so
 * setAppNameAndSize and any other view access must come after onCreate.
 */
package com.taldalia.Avatar.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.AppDetailData;
import com.taldalia.Avatar.view.AppDetailView;
import com.taldalia.Avatar.view.TitleBarView;

import java.util.ArrayList;

public class AppDetailActivity extends BaseActivity implements TitleBarView.TitleBarActionListener {

    private Context context;
    private NetworkImageView iconView;
    private TextView appNameView;
    private TextView appSizeView;
    private AppDetailView expandLayout;
    private LinearLayout categoryLayout;
    private LinearLayout imageLayout;
    private LinearLayout rewardLayout;

    private String detailUrl;
    private AppDetailData appDetail;

    private void showMessage(String err) {
    }

    /**
     * Writes straight into the two text views, so it throws a NullPointerException if called
     * before initViews has filled appNameView and appSizeView.
     */
    private void setAppNameAndSize(String name, String size) {
        appNameView.setText(name);
        appSizeView.setText(size);
    }

    private void initViews() {
        iconView = (NetworkImageView) findViewById(R.id.icon_app_detail);
        expandLayout = (AppDetailView) findViewById(R.id.view_app_detail_expand_layout);
        appNameView = (TextView) findViewById(R.id.tv_detail_app_name);
        appSizeView = (TextView) findViewById(R.id.tv_detail_app_size);
        imageLayout = (LinearLayout) findViewById(R.id.appImgLayout);
        categoryLayout = (LinearLayout) findViewById(R.id.view_app_detail_category_label_layout);
        rewardLayout = (LinearLayout) findViewById(R.id.rewardViewLayout);
        // Making the title bar focusable in touch mode and requesting focus gives it the initial
        // focus when the page opens.
        TitleBarView titleView = (TitleBarView) findViewById(R.id.view_app_detail_title);
        titleView.setFocusable(true);
        titleView.setFocusableInTouchMode(true);
        titleView.requestFocus();
        titleView.hideSearch();
        titleView.setTitleName(getString(R.string.app_detail));
        // This activity receives the back and search callbacks from the title bar.
        titleView.setActionListener(this);
        loadAppDetail();
    }

    private void setupListeners() {

    }

    private void loadAppDetail() {

    }

    public void onLabelsLoaded(ArrayList<String> labels) {

    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onSearchClick() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity keeps itself as context for later calls.
        context = this;
        setContentView(R.layout.activity_app_detail_page);
        // initViews must follow setContentView because every findViewById in it searches the
        // layout inflated here.
        initViews();
    }
}

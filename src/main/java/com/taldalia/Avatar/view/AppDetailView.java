/*
 * Shows an app's version, update time and description, with a toggle row that expands or collapses
 * a hidden section. Each constructor calls initViews, which inflates the layout into this view,
 * caches the child views and installs the toggle listener. setAppInfo then fills the three text
 * fields and may be called at any time after construction.
 */
package com.taldalia.Avatar.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.Avatar.R;

public class AppDetailView extends LinearLayout {
	private LinearLayout expandLayout;
	private LinearLayout hiddenLayout;
	private TextView versionText;
	private TextView updateTimeText;
	private TextView descriptionText;
	private ImageView expandIcon;
	private TextView expandText;

	public AppDetailView(Context context) {
		super(context);
		initViews(context);
	}

	public AppDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public AppDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(final Context context) {
		inflate(context, R.layout.view_app_more_detail, this);
		expandLayout = (LinearLayout) findViewById(R.id.view_app_detail_expand);
		hiddenLayout = (LinearLayout) findViewById(R.id.view_app_detail_hidden);
		versionText = (TextView) findViewById(R.id.tv_current_version);
		updateTimeText = (TextView) findViewById(R.id.tv_update_time);
		descriptionText = (TextView) findViewById(R.id.tv_app_description);
		expandIcon = (ImageView) findViewById(R.id.iv_app_detail_expand);
		expandText = (TextView) findViewById(R.id.tv_app_detail_expand);
		
		// The expanded flag lives inside this anonymous listener and starts false. So the first
		// click always shows the hidden section and switches the label and arrow to their collapse
		// form, whatever the layout's initial visibility was.
		expandLayout.setOnClickListener(new OnClickListener() {
			boolean expanded=false;
			@Override
			public void onClick(View v) {
				if(expanded){
					hiddenLayout.setVisibility(View.GONE);
					expandText.setText(getResources().getText(R.string.app_info_expand));
					expandIcon.setImageResource(R.drawable.arrow_down);
					expanded=false;
				}else{
					hiddenLayout.setVisibility(View.VISIBLE);
					expandText.setText(getResources().getText(R.string.back_detail));
					expandIcon.setImageResource(R.drawable.arrow_up);
					expanded=true;
				}
				
			}
		});

	}

	public void setAppInfo(String version,
	String updateTime,String description){
		versionText.setText(version);
		updateTimeText.setText(updateTime);
		// The description is parsed as HTML, so markup in it is rendered as styled text rather
		// than shown as raw tags. Version and update time are set as plain text.
		descriptionText.setText(Html.fromHtml(description));
	}  
	
}

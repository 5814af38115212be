/*
 * Shows one addable app as an icon, a label and an Add button, filled from AddAppData by setData.
 * A click on the button passes the bound data to the single OnAddClickListener, if one is set.
 */
package com.taldalia.Avatar.gm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.AddAppData;
import com.taldalia.Avatar.data.ListItemData;
import com.taldalia.Avatar.view.BaseListItemView;

public class AddAppLine extends BaseListItemView implements View.OnClickListener {

	private ImageView icon;
	private TextView label;
	private TextView addButton;
	/**
	 * Null until setData runs, so a click before binding passes null to the listener.
	 */
	private AddAppData data;
	private OnAddClickListener listener;
	Context context;

	public AddAppLine(Context context) {
		super(context);
		this.context = context;
		this.initView(context);
	}

	public AddAppLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.initView(context);
	}


	public AddAppLine(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		this.initView(context);
	}

	private void initView(Context context) {
		// Passing this as root attaches the layout to the row, so the findViewById calls below
		// find its children.
		inflate(context, R.layout.gm_view_add_line, this);
		label = (TextView) findViewById(R.id.AddAppLabel);
		addButton = (TextView) findViewById(R.id.AddAppBtn);
		addButton.setOnClickListener(this);
		icon = (ImageView)findViewById(R.id.AddAppIcon);
	}

	@Override
	public void onClick(View view) {
		if (view.equals(addButton)) {
			if (this.listener != null) {
				this.listener.onAddClick(this.data);
			}
		}
	}

	@Override
	public void setData(ListItemData itemData) {
		// The data must be an AddAppData, or the cast throws ClassCastException.
		this.data = (AddAppData) itemData;
		this.label.setText(data.mAppLabel);
		// The button text and enabled state are set again on every bind.
		this.addButton.setText(context.getResources().getText(R.string.add));
		this.addButton.setEnabled(true);
		icon.setImageDrawable(data.getIconDrawable(context));
	}

	/**
	 * Only one listener is kept: a later call replaces it, and null stops forwarding clicks.
	 */
	public void setItemClickListener(OnAddClickListener listener) {
		this.listener = listener;
	}

	public interface OnAddClickListener {
		void onAddClick(AddAppData data);
	}

}

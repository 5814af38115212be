/*
 * Grid cell that draws the icon of its ChangeIconData and shows or hides a check mark from the
 * data's selected flag. setData must be called before the other methods, which all read the bound
 * data. They write the selection back into that data, so the flag survives when the adapter
 * rebinds the cell.
 */
package com.taldalia.Avatar.view.changeApp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldalia.Avatar.R;

public class ChangeIconView extends RelativeLayout {

	private ImageView iconView, selIconView;
	private ChangeIconData data;
	private Context context;

	public ChangeIconView(Context context) {
		this(context, null);
	}

	public ChangeIconView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChangeIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		inflate(context, R.layout.view_change_app_icon, this);
		iconView = (ImageView) findViewById(R.id.AppIcon);
		selIconView = (ImageView) findViewById(R.id.SelIcon);
	}
	
	/**
	 * This reloads the drawable after the data's bitmap changes, as in the camera cell once its
	 * picture is dropped.
	 */
	public void refreshIcon() {
		Drawable icon = data.getIcon(context);
		iconView.setImageDrawable(icon);
	}

	public ChangeIconData getData() {
		return data;
	}

	public void toggleSelected() {
		data.selected = !data.selected;
		selIconView.setVisibility(data.selected ? View.VISIBLE : View.GONE);
	}

	public void setData(ChangeIconData data) {
		this.data = data;
		Drawable icon = data.getIcon(context);
		iconView.setImageDrawable(icon);
		selIconView.setVisibility(data.selected ? View.VISIBLE : View.GONE);
	}
	
	public void setSelect(boolean select) {
		data.selected = select;
		selIconView.setVisibility(data.selected ? View.VISIBLE : View.GONE);
	}
}

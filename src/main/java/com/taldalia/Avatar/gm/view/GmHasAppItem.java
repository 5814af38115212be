/*
 * Shows one clone slot as a rounded icon, a label and a lock icon bound to an ApkItem. setData
 * hides the lock and leaves the icon unshaded when mRealState is 0. For any other state it shows
 * the lock and shades the icon. getData returns the last item bound.
 */
package com.taldalia.Avatar.gm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.ApkItem;

public class GmHasAppItem extends LinearLayout {
	private Context context;
	private GmRoundCornerImage icon;
	private TextView label;
	private ImageView lockIcon;
	private View divider;
	private ApkItem item;

	public GmHasAppItem(Context context) {
		super(context);
		this.initView(context);
	}

	public GmHasAppItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	public GmHasAppItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.initView(context);
	}


	private void initView(Context context) {
		this.context = context;
		// Inflating into this attaches the layout, so the lookups below find its children.
		inflate(context, R.layout.gm_view_has_app_item, this);
		icon = (GmRoundCornerImage) this.findViewById(R.id.GmAppItemIcon);
		label = (TextView) this.findViewById(R.id.GmAppItemLabel);
		lockIcon = (ImageView) this.findViewById(R.id.GmAppItemLock);
	}

	public ApkItem getData() {
		return item;
	}

	public void setData(ApkItem item) {
		this.item = item;
		this.label.setText(this.item.mLabel);
		this.icon.setImageDrawable(this.item.getIconDrawable(context));
		this.lockIcon.setVisibility(this.item.mRealState == 0 ? View.GONE : View.VISIBLE);
		// setShadow only stores the flag; GmRoundCornerImage applies the shade in onDraw.
		this.icon.setShadow(this.item.mRealState != 0);
	}

}

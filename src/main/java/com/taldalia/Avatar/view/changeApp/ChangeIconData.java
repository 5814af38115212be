/*
 * Describes one cell of the icon grid and builds the drawable to show for it. The cell is either
 * the camera slot, which may hold a picked bitmap, or the installed app named by packageName.
 */
package com.taldalia.Avatar.view.changeApp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.taldalia.Avatar.R;

public class ChangeIconData {
	
	public boolean enabled;
	public boolean selected;
	public String packageName;

	public boolean isCamera = false;
	public boolean isCustom = false;
	public Bitmap bitmap = null;

	public Drawable getIcon(Context context) {
		Drawable icon = null;

		if (isCamera) {
			if (bitmap != null) {
				icon = new BitmapDrawable(context.getResources(), bitmap);
			} else {
				icon = context.getResources().getDrawable(
						R.drawable.btn_add_n_n);
			}
		} else {
			// The exception is caught, so the method returns null when the package manager can't
			// supply the app's icon.
			try {
				icon = context.getPackageManager().getApplicationIcon(
						packageName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return icon;
	}
}

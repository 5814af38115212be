/*
 * Shows a grid of apps from a ResolveEntry list and reports the tapped entry to the listener. A
 * tap on this view outside the grid cells reports onBackgroundClick. The host fills the grid with
 * setData, and the adapter builds each cell from the entry's resolveInfo icon and label.
 */
package com.taldalia.Avatar.view.changeApp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldalia.Avatar.R;
import com.taldalia.Avatar.untils.PackageUtils.ResolveEntry;

import java.util.ArrayList;

public class PicturePicView extends RelativeLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Context context;
	private GridView appGrid;
	/**
	 * The adapter and onItemClick share this list, and grid positions index it directly.
	 */
	private ArrayList<ResolveEntry> apps;

	public interface PicturePicListener {
		public void onBackgroundClick();

		public void onAppSelected(ResolveEntry app);
	}

	private PicturePicListener listener;

	public PicturePicView(Context context) {
		this(context, null);
	}

	public PicturePicView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PicturePicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		inflate(context, R.layout.view_pick_app, this);
		// Taps on this view itself, outside the grid cells, go to onClick and become
		// onBackgroundClick.
		setOnClickListener(this);
		appGrid = (GridView) findViewById(R.id.PickAppIconList);
		AppPickAdapter adapter = new AppPickAdapter();
		appGrid.setAdapter(adapter);
		appGrid.setOnItemClickListener(this);
	}

	public void setListener(PicturePicListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onBackgroundClick();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (listener != null) {
			// The position maps straight to the list, because getCount returns the list's size
			// with no extra slots.
			listener.onAppSelected(apps.get(position));
		}
	}

	class AppPickAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return apps == null ? 0 : apps.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ResolveEntry app = apps.get(position);
			View view = null;
			AppItemHolder holder = null;
			// Reused cells carry their AppItemHolder in the tag, so the child views are looked up
			// once per cell instead of on every bind.
			if (convertView != null) {
				view = convertView;
				holder = (AppItemHolder) view.getTag();
			} else {
				view = View.inflate(context, R.layout.view_app_item, null);
				holder = new AppItemHolder();
				holder.icon = (ImageView) view.findViewById(R.id.PickAppIcon);
				holder.label = (TextView) view.findViewById(R.id.PickAppName);
				view.setTag(holder);
			}
			Drawable icon = null;
			// A failed icon load is caught and, like a null icon, falls back to the btn_add_n
			// drawable.
			try {
				icon = app.resolveInfo.loadIcon(context.getPackageManager());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Drawable d = icon != null ? icon : context.getResources()
					.getDrawable(
							R.drawable.btn_add_n);
			holder.icon.setImageDrawable(d);
			holder.label.setText(app.resolveInfo.loadLabel(context
					.getPackageManager()));
			return view;
		}

		/**
		 * Holds the two child views of one grid cell and is stored as that cell's tag.
		 */
		private class AppItemHolder {
			ImageView icon;
			TextView label;
		}

	}

	/**
	 * While this list is null the grid shows no cells. The grid is told of the new list on the UI
	 * thread, as the list may be set from another thread.
	 */
	public void setData(ArrayList<ResolveEntry> apps) {
		this.apps = apps;
		post(new Runnable() {
			@Override
			public void run() {
				((BaseAdapter) appGrid.getAdapter()).notifyDataSetChanged();
			}
		});
	}

}

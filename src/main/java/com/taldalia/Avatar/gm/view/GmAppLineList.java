/*
 * Keeps a reference to the caller's AppGroup list, not a copy, so the owner changes that list and
 * calls refresh to redraw. The inner Adapter counts and returns rows straight from that list. It
 * reuses a recycled row only when it is the class the row needs, and forwards slot taps from
 * HasAppLine rows to the ItemActionListener. With no list set, it shows no rows.
 */
package com.taldalia.Avatar.gm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.taldalia.Avatar.data.ApkItem;
import com.taldalia.Avatar.gm.model.AppGroup;
import demo.example.com.libex.log.LogUtil2;

import java.util.ArrayList;

/**
 * List of AppGroup rows. Rows of installed apps use HasAppLine and the rest use NoAppLine.
 */
public class GmAppLineList extends ListView {
	private Context context;
	private Adapter adapter;
	private ItemActionListener itemListener;
	private ArrayList<AppGroup> items;

	public GmAppLineList(Context context) {
		super(context);
		this.init(context);
	}

	public GmAppLineList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public GmAppLineList(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init(context);
	}

	private void init(Context context) {
		this.context = context;
		// Every constructor creates the adapter, so refresh works as soon as the view exists.
		this.adapter = new GmAppLineList.Adapter();
		this.setAdapter(this.adapter);
	}

	public void refresh() {
		this.adapter.notifyDataSetChanged();
	}

	public void setItemActionListener(ItemActionListener itemListener) {
		this.itemListener = itemListener;
	}

	/**
	 * Does not notify the adapter; call refresh if rows were already shown.
	 */
	public void setData(ArrayList<AppGroup> items) {
		this.items = items;
	}


	/**
	 * Acts as the OnAppClickListener of every HasAppLine it builds, so taps from any row reach
	 * itemListener.
	 */
	private class Adapter extends BaseAdapter implements HasAppLine.OnAppClickListener {

		@Override
		public void onAppClick(ApkItem item) {
			if (itemListener != null) {
				itemListener.onItemAction(item);
			}
		}

		@Override
		public int getCount() {
			return GmAppLineList.this.items == null ? 0 : GmAppLineList.this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return GmAppLineList.this.items == null ? null : GmAppLineList.this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View retView = null;
			AppGroup item = (AppGroup) this.getItem(position);
			LogUtil2.logDebug("GmAppLineList getView >>"+position);
			if (item != null) {
				LogUtil2.logDebug("GmAppLineList updateData >>"+item);
				if (item.installed) {
					HasAppLine hasLine;
					// With a single view type the list may hand back a NoAppLine for an installed
					// row; the class check then builds a new HasAppLine instead of casting.
					if (convertView instanceof HasAppLine) {
						hasLine = (HasAppLine) convertView;
					} else {
						hasLine = new HasAppLine(GmAppLineList.this.context);
						// The listener is set only on creation; a reused HasAppLine still holds
						// this adapter.
						hasLine.setListener(this);
					}
					hasLine.setData(item);
					retView = hasLine;
				} else {
					NoAppLine noLine;
					if (convertView instanceof NoAppLine) {
						noLine = (NoAppLine) convertView;
					} else {
						noLine = new NoAppLine(GmAppLineList.this.context);
					}
					noLine.setData(item);
					retView = noLine;
				}
			}
			return retView;
		}
	}

	public interface ItemActionListener {
		void onItemAction(ApkItem item);
	}
}

/*
 * List adapter for pay items whose backing list is set later through setItems, which keeps the
 * given list and refreshes the view. Each row is a PayItemView, reused when the list view offers
 * one, and filled from the item at its position.
 */
package com.taldalia.Avatar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taldalia.Avatar.data.PayItemData;
import com.taldalia.Avatar.view.PayItemView;

import java.util.ArrayList;

public class PayItemAdapter extends BaseAdapter {
    private ArrayList<PayItemData> items;
    private Context context;
    
    public PayItemAdapter(Context context) {
        this.context = context;
    }
    
    public PayItemData getPayItem(int position) {
        // With no list set this gives null. Otherwise the position must lie within the list.
        return items == null?null:items.get(position);
    }

    public void setItems(ArrayList<PayItemData> items) {
        this.items = items;

        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return items == null?0:items.size();
    }

    @Override
    public Object getItem(int position) {
        return getPayItem(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        
        // Any convertView is cast to PayItemView, which holds because this adapter builds no other
        // row type.
        if(convertView == null) {
            view = new PayItemView(context);
        } else {
            view = convertView;
        }
        
        ((PayItemView)view).setData(getPayItem(position));
        return view;
    }
}

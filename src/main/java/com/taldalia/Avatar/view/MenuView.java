/*
 * Rebuilds its children from a list of MenuItemView.MenuData. Each item gets a click listener that
 * passes its own index to the one shared ItemListener.
 */
package com.taldalia.Avatar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * The title bar's drop-down menu: one MenuItemView per entry, top to bottom. A tap reports the
 * entry's index.
 */
public class MenuView extends LinearLayout {

    public interface ItemListener {
        void onMenuItemClick(int pos);
    }

    private ItemListener listener;

    public MenuView(Context context) {
        this(context, null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setMenuData(ArrayList<MenuItemView.MenuData> menuData) {
        // Old items are dropped first, so calling this again replaces the menu rather than
        // appending to it.
        removeAllViews();
        for (int i = 0; i < menuData.size(); i++) {
            // Copied into a final local so each anonymous listener captures the index its item had
            // when built.
            final int pos = i;
            MenuItemView itemView = new MenuItemView(getContext());
            itemView.setMenuData(menuData.get(i));
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so it may be set before or after
                    // setMenuData.
                    if (listener != null) {
                        listener.onMenuItemClick(pos);
                    }
                }
            });
            addView(itemView);
        }
    }

    public void setItemClickListener(ItemListener listener) {
        this.listener = listener;
    }
}

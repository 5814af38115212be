/*
 * Menu entry showing an icon and a label. initViews inflates the layout and caches both child
 * views. setMenuData keeps the given MenuData, so getMenuData can return it later (null until the
 * first call), and copies its icon resource and label into the views.
 */
package com.taldalia.Avatar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldalia.Avatar.R;

public class MenuItemView extends RelativeLayout {
    private Context context;
    private ImageView icon;
    private TextView text;
    private MenuData menuData;

    public MenuItemView(Context context) {
        super(context);

        initViews(context);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        inflate(context, R.layout.view_menu_item, this);

        icon = (ImageView) findViewById(R.id.MenuIcon);
        text = (TextView) findViewById(R.id.MenuText);
    }

    public MenuData getMenuData() {
        return menuData;
    }

    public void setMenuData(MenuData menuData) {
        this.menuData = menuData;

        icon.setImageResource(menuData.iconRes);
        text.setText(menuData.label);
    }

    /**
     * Plain holder for one entry. Only menuId is set by the constructor, so label and iconRes stay
     * null and 0 unless they are assigned before the object is passed to setMenuData.
     */
    public static class MenuData {
        public int menuId;
        public String label;
        public int iconRes;

        public MenuData(int menuId) {
            this.menuId = menuId;
        }
    }
}

/*
 * Abstract LinearLayout base for list rows. It forwards the three standard view constructors and
 * requires subclasses to implement setData, which receives a generic ListItemData that each
 * subclass casts to its own concrete type before binding it.
 */
package com.taldalia.Avatar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.taldalia.Avatar.data.ListItemData;

public abstract class BaseListItemView extends LinearLayout {

    public BaseListItemView(Context context) {
        super(context);
    }

    public BaseListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置 List item 内数据<br>
     * 子类实现时需要把数据对象转换为具体类型
     *
     * @param itemData List 数据对象，其类型根据 view所在页面不同而不同
     */
    abstract public void setData(ListItemData itemData);
}

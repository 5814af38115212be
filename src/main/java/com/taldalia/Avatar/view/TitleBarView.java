/*
 * Page title bar with a title, back and search icons, and a more entry made of an icon and a text.
 * initViews inflates the layout, caches the five child views and routes all four clickable ones to
 * onClick. onClick forwards back and search taps to the action listener, and taps on either more
 * view to the click listener. Both listeners are optional and may be set at any time; until one is
 * set, its taps are ignored.
 */
package com.taldalia.Avatar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldalia.Avatar.R;

public class TitleBarView extends RelativeLayout implements View.OnClickListener {

    public interface TitleBarClickListener {
        void onMoreClick();
    }

    public interface TitleBarActionListener {
        void onBackClick();

        void onSearchClick();
    }

    private Context context;
    private TextView titleText;
    private ImageView backIcon;
    private ImageView searchIcon;
    private ImageView moreIcon;
    private TextView moreText;

    private TitleBarActionListener actionListener;
    private TitleBarClickListener clickListener;

    /**
     * Only the code and XML constructors exist, so the three-argument style constructor is not
     * available for this view.
     */
    public TitleBarView(Context context) {
        super(context);

        initViews(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        inflate(context, R.layout.view_page_titile, this);

        titleText = (TextView) findViewById(R.id.SubTitleName);
        backIcon = (ImageView) findViewById(R.id.SubBackIcon);
        searchIcon = (ImageView) findViewById(R.id.SubSearchIcon);
        moreIcon = (ImageView) findViewById(R.id.MoreIcon);
        moreText = (TextView) findViewById(R.id.MoreText);

        moreIcon.setOnClickListener(this);
        moreText.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
    }

    public void hideSearch() {
        searchIcon.setVisibility(View.GONE);
    }

    public void setActionListener(TitleBarActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setClickListener(TitleBarClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Shows both parts of the more entry together. Their initial visibility comes from the layout,
     * and nothing here hides them again.
     */
    public void showMore() {
        moreIcon.setVisibility(View.VISIBLE);
        moreText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backIcon)) {
            if (actionListener != null)
                actionListener.onBackClick();
        } else if (v.equals(searchIcon)) {
            if (actionListener != null)
                actionListener.onSearchClick();
        } else if (v.equals(moreIcon) || v.equals(moreText)) {
            if (clickListener != null)
                clickListener.onMoreClick();
        }
    }

    public void setMoreText(String text) {
        moreText.setText(text);
    }

    public void setTitleName(String titleName) {
        titleText.setText(titleName);
    }
}

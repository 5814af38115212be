// Stand-in for the Baidu wallet SDK's pull-to-refresh list, which can't be had. It wraps a plain
// ListView; with scroll loading on, reaching the end of the list while more data is announced asks
// the listener for the next page. There is no pull gesture.
package com.baidu.wallet.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends FrameLayout {

    public interface OnRefreshListener {
        void onPullDownToRefresh(PullToRefreshListView refreshView);

        void onPullUpToRefresh(PullToRefreshListView refreshView);
    }

    private final ListView listView;
    private OnRefreshListener refreshListener;
    private boolean scrollLoadEnabled;
    private boolean hasMoreData = true;
    private boolean pullingUp;
    private CharSequence lastUpdatedLabel;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && scrollLoadEnabled && hasMoreData && !pullingUp
                        && refreshListener != null && view.getCount() > 0
                        && view.getLastVisiblePosition() >= view.getCount() - 1) {
                    pullingUp = true;
                    refreshListener.onPullUpToRefresh(PullToRefreshListView.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public ListView getRefreshableView() {
        return listView;
    }

    /** No pull gesture exists in this stand-in, so the pull switches change nothing. */
    public void setPullLoadEnabled(boolean enabled) {
    }

    public void setPullRefreshEnabled(boolean enabled) {
    }

    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void onPullUpRefreshComplete() {
        pullingUp = false;
    }

    public void onPullDownRefreshComplete() {
    }

    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdatedLabel = label;
    }

    public void setHasMoreData(boolean hasMore) {
        hasMoreData = hasMore;
    }
}

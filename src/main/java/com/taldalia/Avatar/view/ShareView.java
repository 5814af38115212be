/*
 * Grid of up to six share targets in two rows of three, with a listener hook for taps.
 * Construction inflates the layout, collects the six AppShareView slots in row order, registers
 * this view as each slot's click listener and fills the grid from the built-in name and icon
 * tables via loadShareData. setData can later replace the list. onClick shows a toast and then
 * passes the tapped slot's ShareData to the listener, if one is set.
 */
package com.taldalia.Avatar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taldalia.Avatar.R;
import com.taldalia.Avatar.data.PayResult;
import com.taldalia.Avatar.gm.toast.GmToast;

import java.util.ArrayList;

public class ShareView extends RelativeLayout implements View.OnClickListener {

    /**
     * Names are paired by index with SHARE_ICONS, so both arrays must keep the same order and hold
     * at least the seven entries loadShareData reads.
     */
    private static final String[] SHARE_NAMES = {
            "朋友圈", "QQ好友", "QQ空间", "微信好友", "微博", "QQ好友", "QQ空间"
    };

    private static final int[] SHARE_ICONS = {
            R.drawable.icon_share_friends_n, R.drawable.icon_share_qq_n, R.drawable.icon_share_qqzone_n,
            R.drawable.icon_share_wechat_n, R.drawable.icon_share_weibo_n, R.drawable.icon_share_friends_n,
            R.drawable.icon_share_weibo_n
    };

    private Context context;

    private LinearLayout aboveLayout;
    private LinearLayout belowLayout;
    private AppShareView[] shareViews;

    private ArrayList<PayResult.ShareData> shareList;
    private ShareClickListener shareListener;

    public interface ShareClickListener {
        void onShareClick(PayResult.ShareData data);
    }

    public ShareView(Context context) {
        this(context, null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    private void loadShareData() {
        ArrayList<PayResult.ShareData> arrayList = new ArrayList<PayResult.ShareData>();
        PayResult.ShareData data;
        // Seven entries are built, one more than the six slots, so setData takes its overflow path
        // and the last slot becomes the more entry.
        for (int i = 0; i < 7; i++) {
            data = new PayResult.ShareData();
            data.mIconID = SHARE_ICONS[i];
            data.mName = SHARE_NAMES[i];
            arrayList.add(data);
        }
        setData(arrayList);
    }

    private void initViews(Context context) {
        this.context = context;
        inflate(context, R.layout.activity_share_page, this);

        aboveLayout = (LinearLayout) findViewById(R.id.ShareLayAbove);
        belowLayout = (LinearLayout) findViewById(R.id.ShareLayBelow);
        // Slot order matters: indices 0 to 2 are the top row and 3 to 5 the bottom row. setData
        // relies on this when it hides the bottom row for three or fewer items.
        shareViews = new AppShareView[6];
        // above
        shareViews[0] = (AppShareView) findViewById(R.id.ShareLayAboveB1);
        shareViews[1] = (AppShareView) findViewById(R.id.ShareLayAboveB2);
        shareViews[2] = (AppShareView) findViewById(R.id.ShareLayAboveB3);
        // below
        shareViews[3] = (AppShareView) findViewById(R.id.ShareLayBelowB1);
        shareViews[4] = (AppShareView) findViewById(R.id.ShareLayBelowB2);
        shareViews[5] = (AppShareView) findViewById(R.id.ShareLayBelowB3);

        for (AppShareView view : shareViews) {
            view.setOnClickListener(this);
        }

        loadShareData();
    }

    @Override
    public void onClick(View v) {

        GmToast.showToastWithDuration(context, "功能暂未实现", Toast.LENGTH_SHORT);

        if (shareListener != null) {
            // The cast holds because only the six AppShareView slots register this listener.
            shareListener.onShareClick(((AppShareView) v).getData());
        }
    }

    // 分享数据
    public void setData(ArrayList<PayResult.ShareData> shareArray) {

        shareList = shareArray;
        int shareNum = shareList.size();
        // 设置第二排是否显示
        if (shareNum > 3) {
            belowLayout.setVisibility(View.VISIBLE);
        } else {
            belowLayout.setVisibility(View.GONE);
        }

        // Example: four items fill the whole top row and slot 3 and hide slots 4 and 5. The bottom
        // row stays visible because four is above three.
        for (int i = 0; i < 6; i++) {
            if (i < shareNum) {
                shareViews[i].setVisibility(View.VISIBLE);
                shareViews[i].setData(shareList.get(i));
            } else {
                shareViews[i].setVisibility(View.GONE);
            }
        }
        // With more than six items, the sixth slot is overwritten by a more entry, so seven items
        // show entries 0 to 4 plus more. The full list is still kept in shareList.
        if (shareNum > 6) {
            PayResult.ShareData shareData = new PayResult.ShareData();
            shareData.mIconID = R.drawable.icon_share_more_n;
            shareData.mName = "更多";
            shareViews[5].setData(shareData);
            shareViews[5].setVisibility(View.VISIBLE);
        }

    }

    public void setShareListener(ShareClickListener listener) {
        shareListener = listener;
    }
}

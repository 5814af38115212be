/*
 * Shows a placeholder image when no banners are bound, otherwise a ViewFlow fed by a BannerAdapter
 * with a circle indicator, plus title and info texts for the banner in view. bindBannerData
 * appends banners and starts the flow. onViewSwitched maps the shown view's Integer tag to an
 * index in bannerList to fill the texts. onBannerClick, registered with the adapter as its
 * listener, opens an app detail screen or a URL depending on the banner's type.
 */
package com.taldalia.Avatar.view.banner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldalia.Avatar.R;
import com.taldalia.Avatar.activity.AppDetailActivity;
import com.taldalia.Avatar.data.BannerData;
import demo.example.com.libex.log.LogUtil2;

import java.util.ArrayList;

public class BannerView extends RelativeLayout implements ViewFlow.ViewSwitchListener, BannerClickListener {

    private Context context;
    private BannerAdapter adapter;
    private ViewFlow viewFlow;
    private ImageView imageView;
    private TextView nameView, infoView;

    /**
     * Read when data is bound and changed through setIfSwap; it is true by default, so binding
     * data starts auto flow unless setIfSwap(false) ran first.
     */
    private boolean swapEnabled = true;
    /**
     * Created once in init and given to the adapter; bindBannerData only appends to it, so items
     * from earlier calls stay.
     */
    private ArrayList<BannerData> bannerList;

    public BannerView(Context context) {
        super(context);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.view_banner, this);
        imageView = (ImageView) findViewById(R.id.BannerImg);
        viewFlow = (ViewFlow) findViewById(R.id.BannerPager);
        nameView = (TextView) findViewById(R.id.BannerName);
        infoView = (TextView) findViewById(R.id.BannerInfo);

        // The adapter gets the empty list and this view as its listener here, but the flow is only
        // given the adapter in bindBannerData.
        adapter = new BannerAdapter(context);
        bannerList = new ArrayList<BannerData>();
        adapter.setData(bannerList);
        adapter.setListener(this);
        CircleFlowIndicator indicator = (CircleFlowIndicator) findViewById(R.id.BannerId);

        viewFlow.setFlowIndicator(indicator);
        viewFlow.setTimeSpan(6000L);
        viewFlow.setViewSwitchListener(this);
    }

    /**
     * Type 1 opens the app detail screen for mPackageName and type 2 hands mRedirectUrl to any app
     * that can view it; any other type does nothing. banner must not be null, since its toString
     * is logged first.
     */
    public void startFromBanner(Context context, BannerData banner) {
        LogUtil2.logDebug("StartActivity startFromBanner>>" + banner.toString());
        if (banner.mType == 1) {
            startPackageActivity(context, banner.mPackageName);
        } else if (banner.mType == 2) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(banner.mRedirectUrl));
            context.startActivity(intent);
        }
    }

    public void startPackageActivity(Context context, String packageName) {
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra("pkgName", packageName);
        context.startActivity(intent);
    }

    @Override
    public void onViewSwitched(View view, int shownIndex) {
        // Each page view must carry an Integer tag holding its banner index; a tag at or past the
        // end of the list leaves the texts unchanged.
        int tag = (Integer) view.getTag();
        if (bannerList != null && bannerList.size() > tag) {
            BannerData banner = bannerList.get(tag);
            nameView.setText(banner.mTitle);
            infoView.setText(banner.mInfo);
        }
    }

    @Override
    public void onBannerClick(BannerData banner) {
        startFromBanner(context, banner);
    }

    public void bindBannerData(ArrayList<BannerData> list) {
        bannerList.addAll(list);
        LogUtil2.logDebug("bindBannerData >>>" + bannerList.size());
        // The branch depends on the list just passed in, not on the accumulated bannerList.
        if (list.size() > 0) {
            viewFlow.setVisibility(VISIBLE);
            imageView.setVisibility(GONE);
            viewFlow.setAdapter(adapter);
            viewFlow.setSideBuffer(bannerList.size()); // set the buffer size

            // The start index is a multiple of the list size; for example, 3 banners give 3000.
            viewFlow.setSelection(bannerList.size() * 1000); // set the initial
            // position

            viewFlow.setShowing(true);
            if (swapEnabled) {
                viewFlow.startAutoFlow();
            }
        } else {
            viewFlow.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
        }
    }

    public void setIfShowInfo(boolean show) {
        nameView.setVisibility(show ? VISIBLE : GONE);
        infoView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Takes effect on the flow at once, whether or not data has been bound.
     */
    public void setIfSwap(boolean swap) {
        swapEnabled = swap;
        if (swapEnabled)
            viewFlow.startAutoFlow();
        else
            viewFlow.stopAutoFlow();
    }
}

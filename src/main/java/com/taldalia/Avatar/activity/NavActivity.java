/*
 * A four-page guide shown in a ViewPager, where each page is an ImageView filled with one of the
 * splash drawables. initPages builds the views once, and the adapter adds and removes those same
 * views as the pager scrolls. Only the last page takes clicks. A tap records the guide as
 * completed, finishes the activity and ends the process two seconds later.
 */
package com.taldalia.Avatar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.util.DeviceUtils;
import com.taldalia.Avatar.R;
import com.taldalia.Avatar.untils.AddAppUtils;
import demo.example.com.libex.log.LogUtil2;

import java.util.ArrayList;

/**
 * 导航 用户引导界面
 */
public class NavActivity extends Activity implements View.OnClickListener {

    private ViewPager viewPager;

    ArrayList<ImageView> pageViews;

    /**
     * Indexed by page position. position % getCount() keeps the index within the four entries, so
     * position 3 shows the fourth drawable.
     */
    private int[] splashImages = new int[]{R.drawable.splash, R.drawable.splash2, R.drawable.splash3, R.drawable.splash4};

    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.setTransparentStatusBar(getWindow());
        setContentView(R.layout.activity_splash_page);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        initPages();
    }

    private void initPages() {
        ImageView view1 = new ImageView(this);
        ImageView view2 = new ImageView(this);
        ImageView view3 = new ImageView(this);
        ImageView view4 = new ImageView(this);
        // Only the fourth view gets the listener, so the guide can be left only from its last
        // page.
        view4.setOnClickListener(this);

        pageViews = new ArrayList<>();
        pageViews.add(view1);
        pageViews.add(view2);
        pageViews.add(view3);
        pageViews.add(view4);

        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The views themselves act as page keys, because instantiateItem returns the view
                // it added.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is detached from the pager but stays in pageViews, so instantiateItem
                // can add it back later.
                container.removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LogUtil2.logDebugTagged("FAT", "instantiateItem>>>>" + position);
                ImageView itemView = pageViews.get(position);
                ViewGroup.LayoutParams lp =
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);

                // The image and layout parameters are reapplied every time a page is attached.
                itemView.setImageResource(splashImages[position % getCount()]);
                itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);// 填充父控件
                itemView.setLayoutParams(lp);
                container.addView(itemView, 0);
                return pageViews.get(position);
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // A limit of 1 keeps at most one neighbouring page attached on each side of the current
        // page.
        viewPager.setOffscreenPageLimit(1);
    }

    private void exitApp() {
        AddAppUtils.completeGuide(this);
        finish();
        // System.exit is posted 2000 ms after finish, on the handler created with this activity,
        // and it ends the whole process.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        LogUtil2.logDebug("SplashActivity onClick>>" + v);
        exitApp();
    }
}

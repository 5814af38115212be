/*
 * Feeds banner images to an endless pager. getCount reports Integer.MAX_VALUE whenever there is
 * data, and getItem and getView fold any position back onto the list with a modulo. Each page
 * loads its image through the shared image loader and hands its banner to the listener when
 * tapped.
 */
package com.taldalia.Avatar.view.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.common.image.loader.ImageLoaderProvider;
import com.taldalia.Avatar.data.BannerData;

import java.util.ArrayList;

/**
 * Endless pages of banner images: position p shows banner p % size. Each page carries its banner
 * index as an Integer tag and reports taps to the listener.
 */
public class BannerAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<BannerData> data = new ArrayList<BannerData>();
    private BannerClickListener listener;

    public BannerAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<BannerData> data) {
        // The caller's list is kept as given, and the notification makes a ViewFlow using this
        // adapter rebuild its pages at the current position.
        this.data = data;
        notifyDataSetChanged();
    }

    public void setListener(BannerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // An empty list reports 0 pages, so the pager shows nothing; any data makes the count
        // effectively unbounded.
        return data.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position % data.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView that is already a NetworkImageView is reused; anything else is replaced by
        // a new one.
        NetworkImageView imageView = convertView instanceof NetworkImageView
                ? (NetworkImageView) convertView : new NetworkImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // With 3 banners, position 7 shows banner 7 % 3 = 1.
        final int index = position % data.size();
        final BannerData banner = data.get(index);
        // The tag is the banner index rather than the position, so every cycle's page for the same
        // banner carries the same tag.
        imageView.setTag(Integer.valueOf(index));
        // Volley shows this default image until the URL's image has loaded.
        imageView.setDefaultImageResId(banner.mDefaultImg);
        imageView.setImageUrl(banner.mImgUrl, ImageLoaderProvider.getInstance().getImageLoader(false));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBannerClick(banner);
                }
            }
        });
        return imageView;
    }
}

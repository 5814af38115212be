/*
 * Callback through which BannerAdapter hands over the banner of a tapped page.
 */
package com.taldalia.Avatar.view.banner;

import com.taldalia.Avatar.data.BannerData;

public interface BannerClickListener {
    void onBannerClick(BannerData banner);
}

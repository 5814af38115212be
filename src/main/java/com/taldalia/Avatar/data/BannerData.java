/*
 * Plain holder for one banner: its type, texts, images, target package and redirect URL.
 */
package com.taldalia.Avatar.data;

public class BannerData {

    public int mType;
    public String mTitle;
    public String mInfo;

    public int mDefaultImg;
    public String mImgUrl;

    public String mPackageName;
    public String mRedirectUrl;


    @Override
    public String toString() {
        // Includes only the type, title, package name and redirect URL; the info and image fields
        // are left out.
        return "BannerData >>" +
                "mType >>" + mType +
                "mTitle >>" + mTitle +
                "mPackageName >>" + mPackageName +
                "mRedirectUrl >>" + mRedirectUrl;
    }
}

/*
 * Wraps a list of banner entries in one object; the list stays null until it is assigned.
 */
package com.taldalia.Avatar.data;

import java.util.ArrayList;

public class BannerListData {

    public ArrayList<BannerData> mBannerDataList;
}

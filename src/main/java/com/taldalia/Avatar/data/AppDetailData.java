/*
 * Serializable holder for an app's description, version name and update time text.
 */
package com.taldalia.Avatar.data;

import java.io.Serializable;

public class AppDetailData implements Serializable {
    public String mDescription;
    public String mVersionName;
    public String mUpdateTime;
}

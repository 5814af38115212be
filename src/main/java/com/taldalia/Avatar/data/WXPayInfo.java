package com.taldalia.Avatar.data;

/**
 * WeChat unified-order answer ("msg" of wxPay/unifiedOrder), filled by Gson. Nothing reads its
 * fields yet.
 */
public class WXPayInfo {
}

/*
 * Copies two entries of a raw result map into read-only fields and drops every other key.
 * ShareData is a separate nested holder and has no link to the result.
 */
package com.taldalia.Avatar.data;

import java.util.Map;

/**
 * Result map of the Alipay SDK's payV2, read by key ("resultStatus", "memo"; a null map
 * gives null values). Also holds ShareData, one entry of the share panel.
 */
public class PayResult {
    private String resultStatus;
    private String memo;

    public static class ShareData {
        public int mIconID;
        public String mName;
    }

    /**
     * A missing key gives null in the same way as a null map.
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}

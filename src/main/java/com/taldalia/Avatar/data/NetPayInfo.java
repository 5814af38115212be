/*
 * Gson writes these fields by JSON key, so renaming a field leaves it at its default. toString
 * prints only payType, subject, amount and orderNo.
 */
package com.taldalia.Avatar.data;

/**
 * Payment order from the server ("msg" of fsAdd), filled by Gson by field name. payType picks the
 * channel (1 Alipay SDK, 2 DL WeChat, other the choice panel; two digits hold one channel each);
 * amount is in fen.
 */
public class NetPayInfo {
    public int payType;
    public String alipayInfo;
    public String appId;
    public String appKey;
    public String subject;
    public int amount;
    public String body;
    public String orderNo;
    public String notifyUrl;

    @Override
    public String toString() {
        // The labels run straight on with no separators, e.g. "NetPayInfo >>payType >>1subject
        // >>...".
        return "NetPayInfo >>" +
                "payType >>" + payType +
                "subject >>" + subject +
                "amount >>" + amount +
                "orderNo >>" + orderNo;
    }
}

/*
 * Plain data holder for one page of balance history; unlike CashbackResponse it is not
 * Serializable. Its fields are public and filled directly.
 */
package com.baidu.balance.datamodel;

/**
 * One page of the wallet's balance history: its rows and the total number of rows on the server.
 */
public class TransListResponse {
    public TransItem[] items;
    public int total;

    /**
     * One transaction: what was bought, when, the amount in yuan and an optional icon URL.
     */
    public static class TransItem {
        public String goodsName;
        public String transTime;
        public String amount;
        public String iconUrl;
    }
}

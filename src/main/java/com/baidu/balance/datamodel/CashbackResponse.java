/*
 * Data model of the cashback screen: the balance text, the records of one page and the server's
 * total count.
 */
package com.baidu.balance.datamodel;

import java.io.Serializable;

/**
 * One page of cashback records with the cashback balance. Serializable, because the screen keeps
 * the last response across a recreate.
 */
public class CashbackResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public String balance;
    public CashbackItem[] items;
    public int total;

    /**
     * One cashback record. type 2 is money in ("+"), type 1 money out ("-").
     */
    public static class CashbackItem implements Serializable {
        /**
         * Items are serialized with the response's array, so this class needs Serializable and a
         * fixed version id as well.
         */
        private static final long serialVersionUID = 1L;

        public String actionDesc;
        public String logTime;
        public String amount;
        public String deduction;
        public String iconUrl;
        public int type;
    }
}

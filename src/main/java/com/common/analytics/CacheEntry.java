/*
 * Plain holder filled by DBManager.getCacheEntry; time is the value that was given to saveCache.
 */
package com.common.analytics;

/**
 * One cached value: its key and sub key, the data text and the time it was saved.
 */
public class CacheEntry {
    public String key;
    public String subKey;
    public String data;
    public long time;
}

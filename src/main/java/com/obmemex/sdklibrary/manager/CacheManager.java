/*
 * Keeps one process-wide in-memory list of gift entries, obtained through instance, which callers
 * fill with setGiftCache, read back with getGiftCache and patch one position at a time with
 * setItemGiftCache.
 */
package com.obmemex.sdklibrary.manager;

import android.content.Context;

import com.obmemex.sdklibrary.http.response.AccountGiftListResponse.GiftData;

import java.util.List;

/**
 * 内存中的礼包列表缓存
 */
public class CacheManager {

    private static volatile CacheManager mCacheManager;
    private List<GiftData> mGiftCache;

    private CacheManager() {
    }

    public static CacheManager instance(Context context) {
        if (mCacheManager == null) {
            synchronized (CacheManager.class) {
                if (mCacheManager == null) {
                    mCacheManager = new CacheManager();
                }
            }
        }
        return mCacheManager;
    }

    public void setGiftCache(List<GiftData> giftCache) {
        // Stores the reference, not a copy.
        mGiftCache = giftCache;
    }

    public List<GiftData> getGiftCache() {
        return mGiftCache;
    }

    /**
     * Ignored when no list is set or position is outside 0..size-1.
     */
    public void setItemGiftCache(GiftData data, int position) {
        if (mGiftCache != null && position >= 0 && position < mGiftCache.size()) {
            mGiftCache.set(position, data);
        }
    }
}

/*
 * Points Glide's disk LRU cache at the "a/" subdirectory of Constant.CACHE_PATH with a size cap
 * through the GlideModule hook; registerComponents adds nothing.
 */
package com.wellanex.howard.glideconfig;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.wellanex.howard.base.Constant;

/**
 * GlideCache的入口
 */
public class GlideCache implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 缓存路径 Constant.CACHE_PATH + "a/"
        String cacheDir = Constant.CACHE_PATH+"a/";
        // 缓存大小 100M
        int cacheSize = 100 * 1000 * 1000;
        builder.setDiskCache(new DiskLruCacheFactory(cacheDir, cacheSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide){
    }
}

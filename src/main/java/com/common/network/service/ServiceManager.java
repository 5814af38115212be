/*
 * Lazily created singleton that builds one TwoLevelImageCache per configure() call and keeps the
 * application context for ImageLoaderProvider. The cache looks up a key first in an LRU sized in
 * bytes, then in a file named by Md5Utils.md5 of the key. Every put writes to both and then trims
 * the folder to its size limit. All cache methods lock on the cache, so disk reads and writes
 * never overlap.
 */
package com.common.network.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.common.util.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Holds the image cache of the app: a memory LRU cache of bitmaps and a disk cache folder named
 * after the app (inside the cache dir) with the images compressed in the configured format. Set up
 * once with configure(); ImageLoaderProvider builds its loaders on getImageCache().
 */
public class ServiceManager {

    private static ServiceManager instance;

    private Context context;
    private ImageLoader.ImageCache imageCache;

    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    public ServiceManager configure(Context context, String name, int memoryCacheSize, int diskCacheSize,
                                    Bitmap.CompressFormat format, int quality) {
        // The application context is kept so the static singleton holds no Activity.
        this.context = context.getApplicationContext();
        // Each call replaces the cache; loaders already built keep the old one.
        this.imageCache = new TwoLevelImageCache(new File(context.getCacheDir(), name),
                memoryCacheSize, diskCacheSize, format, quality);
        return this;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Null until configure() ran.
     */
    public ImageLoader.ImageCache getImageCache() {
        return imageCache;
    }

    /**
     * Memory first, then disk. A disk hit is put back into memory.
     */
    static class TwoLevelImageCache implements ImageLoader.ImageCache {
        private final LruCache<String, Bitmap> memory;
        private final File dir;
        private final long diskCacheSize;
        private final Bitmap.CompressFormat format;
        private final int quality;

        TwoLevelImageCache(File dir, int memoryCacheSize, long diskCacheSize, Bitmap.CompressFormat format, int quality) {
            // LruCache rejects a maxSize of 0 or less, so an unset memoryCacheSize of 0 becomes 1
            // byte, which in effect keeps nothing.
            this.memory = new LruCache<String, Bitmap>(Math.max(1, memoryCacheSize)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Sizes are in bytes to match memoryCacheSize: a 100 x 100 ARGB_8888 bitmap
                    // counts 400 bytes per row, 40000 in all.
                    return value.getRowBytes() * value.getHeight();
                }
            };
            this.dir = dir;
            this.diskCacheSize = diskCacheSize;
            // A null format falls back to PNG, which ignores quality because it is lossless.
            this.format = format == null ? Bitmap.CompressFormat.PNG : format;
            this.quality = quality;
        }

        private File fileFor(String url) {
            return new File(dir, Md5Utils.md5(url));
        }

        @Override
        public synchronized Bitmap getBitmap(String url) {
            Bitmap bitmap = memory.get(url);
            if (bitmap == null) {
                File file = fileFor(url);
                if (file.exists()) {
                    // decodeFile returns null for a file it cannot decode; the miss is then
                    // returned and nothing is cached.
                    bitmap = BitmapFactory.decodeFile(file.getPath());
                    if (bitmap != null) {
                        memory.put(url, bitmap);
                    }
                }
            }
            return bitmap;
        }

        @Override
        public synchronized void putBitmap(String url, Bitmap bitmap) {
            // Memory is filled first, so the bitmap is served from memory even when the folder
            // cannot be made or the write fails.
            memory.put(url, bitmap);
            // The folder is made on the first put, not at construction.
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(fileFor(url));
                bitmap.compress(format, quality, out);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Trimming lists and sizes the whole folder after every put.
            trimDisk();
        }

        /**
         * Deletes the oldest files while the folder is larger than the disk cache size.
         */
        private void trimDisk() {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            long total = 0;
            for (File file : files) {
                total += file.length();
            }
            if (total <= diskCacheSize) {
                return;
            }
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Sorted by last write, oldest first; a read does not touch the file, so
                    // eviction follows write order, not use.
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            for (File file : files) {
                // With a 10 MB limit and three files of 4 MB each, the oldest is deleted and 8 MB
                // remain.
                if (total <= diskCacheSize) {
                    break;
                }
                total -= file.length();
                file.delete();
            }
        }
    }
}

/*
 * Configures the global Universal Image Loader instance once, with a shared set of default display
 * options that individual display calls can reuse. initImageLoader has to run before the loader's
 * singleton is used to display images.
 */
package com.melritix.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 图片加载器（Universal Image Loader）的初始化
 */
public class ImageLoaderHelper {

    /**
     * 默认显示选项：内存和磁盘缓存
     */
    public static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * 在Application中调用一次
     */
    public static void initImageLoader(Context context) {
        // Loading threads run two steps below normal priority so they compete less with the UI
        // thread. LIFO means the most recently requested image loads first. The memory cache keeps
        // only one size of each image. The default options store bitmaps as RGB_565: 2 bytes per
        // pixel instead of 4, with no alpha channel.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(displayOptions)
                .build();
        // The configuration applies to the process-wide ImageLoader singleton, so every screen
        // shares its caches and threads.
        ImageLoader.getInstance().init(config);
    }
}

/*
 * Loads images for ImageViews off the UI thread. display records which URL each view wants, serves
 * a memory-cache hit at once, and otherwise shows a placeholder and queues a BitmapLoadTask on a
 * five-thread pool. loadBitmap tries the disk cache file first and otherwise downloads into that
 * file. isViewReused lets finished work drop results for views that now want a different URL.
 */
package cn.belrotor.launcher2.hub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import cn.belrotor.launcher2.util.DisplayUtil;
import cn.belrotor.launcher2.util.NetworkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.ralvoto.launcher6pro.R;

public class ImageLoader {

    // 存放缓存数据
    BitmapMemoryCache memoryCache = new BitmapMemoryCache();

    // 映射view和url，如果view重用了，就不显示老url的图片
    private Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    // 图片未加载完时显示的图片
    final int placeholderRes = R.drawable.hub_notification;

    // 图片的磁盘缓存目录
    ImageDiskCache diskCache;

    // 控制线程数
    ExecutorService executor;

    private Context context;

    public ImageLoader(Context context) {
        // The application context is stored rather than the caller's context, so the loader does
        // not hold on to an Activity.
        diskCache = new ImageDiskCache(DisplayUtil.getAppContext(context));
        // At most five loads run at once; further tasks wait in the pool's queue.
        executor = Executors.newFixedThreadPool(5);
        this.context = DisplayUtil.getAppContext(context);
    }

    // 把图片转成bitmap
    private Bitmap decodeFile(File f) {
        Bitmap bitmap = null;
        try {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the image size, without allocating pixels.
            o.inJustDecodeBounds = true;
            try (InputStream in = new FileInputStream(f)) {
                BitmapFactory.decodeStream(in, null,o);
            }
            int width = o.outWidth;
            int height = o.outHeight;
            final int REQUIRED_SIZE = 70;
            int scale = 1;
            // The image is halved while both halved sides stay at least 70. For 300×200: halving
            // gives 150×100 with scale 2; the next halving would give 75×50, and 50 is below 70,
            // so it stops at scale 2.
            while (true) {
                if (width / 2 < REQUIRED_SIZE || height / 2 < REQUIRED_SIZE)
                    break;
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The bitmap is decoded at the power-of-two reduction worked out above.
            o2.inSampleSize = scale;
            try (InputStream in = new FileInputStream(f)) {
                bitmap = BitmapFactory.decodeStream(in, null,o2);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    // 从SD卡或者网络中加载图片到新的bitmap里
    Bitmap loadBitmap(String url) {
        // 先从缓存中加载
        File file = diskCache.getCacheFile(url);
        // The disk cache is tried before any network access.
        Bitmap bm = decodeFile(file);
        // On a cache miss, returns null if there is no network. Otherwise it downloads into the
        // cache file with 30 s timeouts and decodes from that file, so the next call hits disk.
        // Any failure leaves null, and a failed download leaves no cache file.
        if (bm == null) {
            // 如果缓存中没有，就从网络上加载
            try {
                if(!NetworkUtil.isNetworkAvailable(context)){
                    return null;
                }
                URL imageUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                try (InputStream is = conn.getInputStream();
                        OutputStream os = new FileOutputStream(file)) {
                    copyStream(is, os);
                } finally {
                    conn.disconnect();
                }
                bm = decodeFile(file);
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
            }
        }
        return bm;
    }

    public static void copyStream(InputStream is, OutputStream os) {
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            // Copies in 1 KB chunks until end of stream. An I/O error ends the copy and is thrown on
            // to the caller.
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            // The failure is wrapped in an unchecked IllegalStateException, which the catch of
            // Exception in loadBitmap then picks up.
            throw new IllegalStateException(ex);
        }
    }

    private void submitTask(String url, ImageView imageview) {
        ImageRequest request = new ImageRequest(this,url, imageview);
        executor.submit(new BitmapLoadTask(this,request));

    }

    public void display(String url, ImageView imageview) {
        // The view's URL is recorded before the cache lookup, so any older load still pending for
        // this view sees a mismatch and is skipped.
        viewUrls.put(imageview, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageview.setImageBitmap(bitmap);
        } else {
            submitTask(url, imageview);
            // The placeholder shows until a BitmapDisplayTask replaces it.
            imageview.setImageResource(placeholderRes);
        }
    }

    // view 已被用来显示别的 url 时返回 true
    boolean isViewReused(ImageRequest request) {
        String currentUrl = viewUrls.get(request.imageView);
        // A view with no recorded URL also counts as reused, so nothing is drawn into it.
        return currentUrl == null || !currentUrl.equals(request.url);
    }
}

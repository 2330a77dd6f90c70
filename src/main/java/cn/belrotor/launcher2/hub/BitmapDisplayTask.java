/*
 * Runnable that puts a finished bitmap into the ImageView of its request. It does nothing when the
 * loader reports that the view has since been bound to another URL, and it shows the
 * hub_notification drawable when the bitmap is null.
 */
package cn.belrotor.launcher2.hub;

import android.graphics.Bitmap;

import mobi.ralvoto.launcher6pro.R;

// 线程完成后，显示图到View中
class BitmapDisplayTask implements Runnable {

    final ImageLoader loader;

    Bitmap bitmap;
    ImageRequest request;

    public BitmapDisplayTask(ImageLoader loader, Bitmap bitmap, ImageRequest request) {
        this.loader = loader;
        this.bitmap = bitmap;
        this.request = request;
    }

    public void run() {
        // Reuse is judged by the loader's view-to-URL map, so a late result never overwrites an
        // image that belongs to a newer URL.
        if (loader.isViewReused(request))
            return;
        if (bitmap != null)
            request.imageView.setImageBitmap(bitmap);
        else
            request.imageView.setImageResource(R.drawable.hub_notification);
    }
}

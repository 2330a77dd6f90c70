/*
 * Holds one image load request, pairing the loader, the URL and the target view.
 */
package cn.belrotor.launcher2.hub;

import android.widget.ImageView;

/**
 * One image to load: the URL and the view it was asked for.
 */
class ImageRequest {

    final ImageLoader loader;
    final String url;
    final ImageView imageView;

    ImageRequest(ImageLoader loader, String url, ImageView imageView) {
        this.loader = loader;
        this.url = url;
        this.imageView = imageView;
    }
}

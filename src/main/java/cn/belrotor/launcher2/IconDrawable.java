package cn.belrotor.launcher2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * An item icon; marked in use while it is being put on views.
 */
public class IconDrawable extends BitmapDrawable {

    private boolean inUse;

    public IconDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public Bitmap getIcon() {
        return getBitmap();
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    public boolean isInUse() {
        return inUse;
    }
}

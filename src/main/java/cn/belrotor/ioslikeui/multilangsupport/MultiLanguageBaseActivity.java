/*
 * Base activity that lets its subclasses tint the system status bar through their own window.
 */
package cn.belrotor.ioslikeui.multilangsupport;

import android.app.Activity;

/**
 * Base of the launcher's own screens.
 */
public class MultiLanguageBaseActivity extends Activity {

    public void setStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }
}

/*
 * Delivers messages on the main looper whatever thread builds it. getTarget returns null once the
 * target has been collected, so code handling a message must check for null before using the
 * target.
 */
package cn.belrotor.launcher2.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its target weakly, so queued messages do not keep it alive.
 */
public class WeakRefHandler extends Handler {
    private final WeakReference<Object> target;

    public WeakRefHandler(Object target) {
        super(Looper.getMainLooper());
        this.target = new WeakReference<Object>(target);
    }

    public Object getTarget() {
        return target.get();
    }
}

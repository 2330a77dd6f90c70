/*
 * Gallery that installs a GallerySelectionListener on itself and slows horizontal flings.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CustomGallery extends Gallery {
	
	public CustomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        GallerySelectionListener listener = new GallerySelectionListener(this);
        this.setOnItemSelectedListener(listener);
    }
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Passing a quarter of the horizontal velocity shortens each fling; the vertical speed is
		// untouched.
		return super.onFling(e1, e2, velocityX/4, velocityY); //velocityX的数值可以减少速度
	}
	

  
}

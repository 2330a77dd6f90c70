/*
 * On each selection, sets the chosen visible child to alpha 1 and every other one to 0.5. Children
 * that scroll in later keep the alpha they had until the next selection, and an empty selection
 * changes nothing.
 */
package cn.belrotor.launcher2;

import android.view.View;
import android.widget.AdapterView;

/**
 * Shows the gallery's selected child at full opacity and dims the others.
 */
public class GallerySelectionListener implements AdapterView.OnItemSelectedListener {
    private final CustomGallery gallery;

    public GallerySelectionListener(CustomGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        for (int i = 0; i < gallery.getChildCount(); i++) {
            View child = gallery.getChildAt(i);
            child.setAlpha(child == view ? 1f : 0.5f);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

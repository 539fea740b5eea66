/*
 * Replacement for the zoomable image view library's attacher (library not served): only holds the
 * tap callback type used by PhotoView.
 */
package uk.co.senab.photoview;

import android.view.View;

/** Holder of the tap callback of PhotoView. */
public class PhotoViewAttacher {

    /** A single tap on the view, at (x, y) in view coordinates. */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}

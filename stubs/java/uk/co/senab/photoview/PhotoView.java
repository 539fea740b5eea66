/*
 * Replacement for the zoomable image view library (library not served): an ImageView that reports
 * single taps; no zooming.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/** ImageView that calls its OnViewTapListener on a single tap (or a click from accessibility). */
public class PhotoView extends ImageView {

    private final GestureDetector mGestureDetector;
    private PhotoViewAttacher.OnViewTapListener mTapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                tapped(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        mTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single taps are detected here, unlike the library's PhotoView: pinch, double-tap
        // and drag never zoom or pan the image.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /** A click (e.g. from accessibility) counts as a tap in the middle of the view. */
    @Override
    public boolean performClick() {
        super.performClick();
        tapped(getWidth() / 2f, getHeight() / 2f);
        return true;
    }

    private void tapped(float x, float y) {
        if (mTapListener != null) {
            mTapListener.onViewTap(this, x, y);
        }
    }
}

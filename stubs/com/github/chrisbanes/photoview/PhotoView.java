// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview; not served by any registry): the zoomable image view of the 1.x stand-in under 2.x's name.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

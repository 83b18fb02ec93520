/*
 * Extends the platform orientation listener to keep the latest device angle and to notify one
 * optional listener with no arguments. The listener reads the value back with getOrientation.
 * Callbacks arrive only after the inherited enable() has been called.
 */
package com.prilavel.app;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationDetector extends OrientationEventListener {
    public OrientationDetector(Context context){
        super(context);
    }

    private OrientationChangedListener listener;

    public void setOrientationChangedListener(OrientationChangedListener listener){
        this.listener = listener;
    }

    public interface OrientationChangedListener{
        void onOrientationChanged();
    }
    int orientation;
    @Override
    public void onOrientationChanged(int orientation){
        // The angle is in degrees from 0 to 359, or ORIENTATION_UNKNOWN (-1) when the device lies
        // flat. It is stored before notifying so that getOrientation inside the callback sees the
        // new value.
        this.orientation = orientation;
        if(listener != null){
            listener.onOrientationChanged();
        }
    }
    public int getOrientation() {
        return orientation;
    }
}

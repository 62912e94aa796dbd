/*
 * Keeps the latest angle reported by Android's orientation sensor events and tells an optional
 * listener each time one arrives. The listener takes no argument and reads the angle back through
 * getOrientation.
 */
package com.velrotor.asvsnap.common;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationDetector extends OrientationEventListener {

  int orientation;

  private OrientationChangedListener listener;

  public void setOrientationChangedListener(OrientationChangedListener listener) {
    this.listener = listener;
  }

  public interface OrientationChangedListener {

    void onOrientationChanged();

  }

  public OrientationDetector(Context context) {
    super(context);
  }

  @Override
  public void onOrientationChanged(int orientation) {
    // The platform reports degrees from 0 to 359, or ORIENTATION_UNKNOWN (-1) when the device lies
    // flat.
    this.orientation = orientation;
    if (listener != null) {
      listener.onOrientationChanged();
    }
  }

  //屏幕方向
  public int getOrientation(){
    return orientation;
  }

}

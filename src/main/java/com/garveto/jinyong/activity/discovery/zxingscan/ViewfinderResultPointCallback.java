package com.garveto.jinyong.activity.discovery.zxingscan;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.garveto.jinyong.view.ErcodeScanView;

/**
 * This class listens for information about possible result points reported by the Decoder and
 * passes those new result points on to the viewfinder.
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {

  private final ErcodeScanView viewfinderView;

  /**
   * Every callback dereferences this view, so it must not be null.
   */
  public ViewfinderResultPointCallback(ErcodeScanView viewfinderView) {
    this.viewfinderView = viewfinderView;
  }

  @Override
  public void foundPossibleResultPoint(ResultPoint point) {
    // Each candidate point is handed on as soon as the decoder reports it; nothing is filtered or
    // stored here.
    viewfinderView.addPossibleResultPoint(point);
  }

}

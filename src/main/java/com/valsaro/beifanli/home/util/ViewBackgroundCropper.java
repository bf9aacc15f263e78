/*
 * Scales a bitmap to a view's current width, crops it to the view's height and sets the crop as
 * the view's background. One method keeps the bitmap's bottom edge and the other keeps its top
 * edge. Both read the view's width and height at call time.
 */
package com.valsaro.beifanli.home.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * 辅助view裁剪并填充背景
 */
public class ViewBackgroundCropper {

  public static void setBottomAnchoredBackground(Context context, View backgroundView, Bitmap bm) {
    if (bm == null || backgroundView == null) {
      return;
    }

    int oriWidth = bm.getWidth();
    int viewWidth = backgroundView.getWidth();
    int viewHeight = backgroundView.getHeight();
    float scale = viewWidth / (float) oriWidth;
    Matrix matrix = new Matrix();
    matrix.postScale(scale, scale);

    // This is the source height that fills the view once scaled. For example, a 1080-wide bitmap
    // on a 540x300 view gives a scale of 0.5 and a cutHeight of 600. The value is clamped to the
    // bitmap height.
    int cutHeight = (int) (viewHeight / scale);
    if (cutHeight > bm.getHeight()) {
      cutHeight = bm.getHeight();
    }

    // Starting at row bm.getHeight() - cutHeight keeps the bottom strip, and the matrix scales
    // that strip to the view width.
    Bitmap result = Bitmap.createBitmap(bm, 0,
        bm.getHeight() - cutHeight, oriWidth, cutHeight,
        matrix, false);

    backgroundView.setBackground(new BitmapDrawable(context.getResources(), result));
  }

  public static void setTopAnchoredBackground(Context context, View backgroundView, Bitmap bm) {
    if (bm == null || backgroundView == null) {
      return;
    }

    int oriWidth = bm.getWidth();
    int viewWidth = backgroundView.getWidth();
    int viewHeight = backgroundView.getHeight();
    float scale = viewWidth / (float) oriWidth;
    Matrix matrix = new Matrix();
    matrix.postScale(scale, scale);

    int cutHeight = (int) (viewHeight / scale);
    if (cutHeight > bm.getHeight()) {
      cutHeight = bm.getHeight();
    }
    // This is the same crop started at row 0, so the top strip is kept.
    Bitmap result = Bitmap.createBitmap(bm, 0, 0, oriWidth, cutHeight, matrix, false);

    backgroundView.setBackground(new BitmapDrawable(context.getResources(), result));
  }
}

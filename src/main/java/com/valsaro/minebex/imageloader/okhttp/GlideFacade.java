/*
 * Static pass-throughs to Glide, so callers use one entry point. Every with overload casts Glide's
 * RequestManager to OkHttpRequestManager; the cast works only if Glide is set up to produce that
 * type, and otherwise it throws ClassCastException.
 */
package com.valsaro.minebex.imageloader.okhttp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import java.io.File;

public final class GlideFacade {

  /**
   * The private constructor keeps this holder of static methods from being instantiated.
   */
  private GlideFacade() {}

  public static File getPhotoCacheDir(Context context) {
    return Glide.getPhotoCacheDir(context);
  }

  public static File getCacheDir(Context context, String cacheName) {
    return Glide.getPhotoCacheDir(context, cacheName);
  }

  public static Glide getGlide(Context context) {
    return Glide.get(context);
  }

  /**
   * init and tearDown replace or discard Glide's process-wide instance; later getGlide or with
   * calls use whichever instance is current.
   */
  public static void init(Glide glide) {
    Glide.init(glide);
  }

  public static void tearDown() {
    Glide.tearDown();
  }

  public static OkHttpRequestManager withContext(Context context) {
    return (OkHttpRequestManager) Glide.with(context);
  }

  public static OkHttpRequestManager with(Activity activity) {
    return (OkHttpRequestManager) Glide.with(activity);
  }

  public static OkHttpRequestManager with(
      FragmentActivity activity
  ) {
    return (OkHttpRequestManager) Glide.with(activity);
  }

  public static OkHttpRequestManager with(Fragment fragment) {
    return (OkHttpRequestManager) Glide.with(fragment);
  }

  public static OkHttpRequestManager with(
      androidx.fragment.app.Fragment fragment
  ) {
    return (OkHttpRequestManager) Glide.with(fragment);
  }

  public static OkHttpRequestManager with(View view) {
    return (OkHttpRequestManager) Glide.with(view);
  }
}

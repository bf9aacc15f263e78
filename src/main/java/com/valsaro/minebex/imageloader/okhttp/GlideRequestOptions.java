/*
 * Gives Glide's RequestOptions a named, typed API whose calls keep returning GlideRequestOptions.
 * Each named method calls the parent's Glide method of that meaning through super and casts the
 * result; the single-letter methods are short aliases of the named ones, and static factories
 * start a new instance and apply one named method. Six static fields hold option sets that are
 * built lazily on first use.
 */
package com.valsaro.minebex.imageloader.okhttp;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
  /**
   * Six shared instances, each null until its cached factory first runs; that factory then returns
   * the same instance on every later call.
   */
  private static GlideRequestOptions DONT_ANIMATE_OPTIONS;
  private static GlideRequestOptions CENTER_CROP_OPTIONS;
  private static GlideRequestOptions FIT_CENTER_OPTIONS;
  private static GlideRequestOptions CIRCLE_CROP_OPTIONS;
  private static GlideRequestOptions DONT_TRANSFORM_OPTIONS;
  private static GlideRequestOptions NO_CACHE_OPTIONS;

  /**
   * A caller holding a plain RequestOptions reference still dispatches here, then to theme(), then
   * to the parent's a(Theme). All the overrides below follow this path, so editing a named method
   * changes both entry points.
   */
  public RequestOptions a(Resources.Theme theme) {
    return this.theme(theme);
  }

  public RequestOptions a(RequestOptions other) {
    return this.apply(other);
  }

  /**
   * The raw Class and Transformation pass into the generic transform as an unchecked call. The
   * two-argument a maps to transform, while the two-argument b maps to optionalTransform.
   */
  public RequestOptions a(Class resourceClass, Transformation transformation) {
    return this.transform(resourceClass, transformation);
  }

  /**
   * The raw array is handed on as the varargs array of transforms, so no new array is built.
   */
  public RequestOptions a(Transformation[] transformations) {
    return this.transforms(transformations);
  }

  /**
   * The b overloads are told apart by parameter type: 0.5f binds to this sizeMultiplier overload,
   * while a long such as 300L binds to b(long), which is frame.
   */
  public RequestOptions b(float sizeMultiplier) {
    return this.sizeMultiplier(sizeMultiplier);
  }

  public RequestOptions b(int width, int height) {
    return this.override(width, height);
  }

  public RequestOptions b(long frameTimeMicros) {
    return this.frame(frameTimeMicros);
  }

  public RequestOptions b(Bitmap.CompressFormat compressFormat) {
    return this.encodeFormat(compressFormat);
  }

  public RequestOptions b(Priority priority) {
    return this.priority(priority);
  }

  public RequestOptions b(DecodeFormat decodeFormat) {
    return this.format(decodeFormat);
  }

  public RequestOptions b(com.bumptech.glide.load.Key signature) {
    return this.signature(signature);
  }

  public RequestOptions b(com.bumptech.glide.load.Option option,
      Object value) {
    return this.set(option, value);
  }

  /**
   * b(Transformation) reaches transform, while c(Transformation) reaches optionalTransform; only
   * the letter differs.
   */
  public RequestOptions b(Transformation transformation) {
    return this.transform(transformation);
  }

  public RequestOptions b(DiskCacheStrategy diskCacheStrategy) {
    return this.diskCacheStrategy(diskCacheStrategy);
  }

  public RequestOptions b(DownsampleStrategy downsampleStrategy) {
    return this.downsample(downsampleStrategy);
  }

  public RequestOptions b(Class resourceClass) {
    return this.decode(resourceClass);
  }

  public RequestOptions b(Class resourceClass, Transformation transformation) {
    return this.optionalTransform(resourceClass, transformation);
  }

  /**
   * Four boolean overloads differ only by letter: b sets skipMemoryCache, c sets
   * onlyRetrieveFromCache, d sets useAnimationPool and e sets onlyRetrieve.
   */
  public RequestOptions b(boolean skip) {
    return this.skipMemoryCache(skip);
  }

  public RequestOptions c(Drawable drawable) {
    return this.placeholder(drawable);
  }

  public RequestOptions c(Transformation transformation) {
    return this.optionalTransform(transformation);
  }

  public RequestOptions c(boolean flag) {
    return this.onlyRetrieveFromCache(flag);
  }

  /**
   * Returns the same copyOptions() result as g(); this body never throws the declared
   * CloneNotSupportedException.
   */
  @Override
  public GlideRequestOptions clone() {
    return this.copyOptions();
  }

  public RequestOptions d(Drawable drawable) {
    return this.fallback(drawable);
  }

  public RequestOptions d(boolean flag) {
    return this.useAnimationPool(flag);
  }

  public RequestOptions e(Drawable drawable) {
    return this.error(drawable);
  }

  public RequestOptions e(boolean flag) {
    return this.onlyRetrieve(flag);
  }

  /**
   * Six int overloads are told apart only by letter: f is placeholder, g is error, h is
   * errorRes, i is timeout, j is encodeQuality and k is frame.
   */
  public RequestOptions f(int resId) {
    return this.placeholder(resId);
  }

  public RequestOptions g() {
    return this.copyOptions();
  }

  public RequestOptions g(int resId) {
    return this.error(resId);
  }

  public RequestOptions h(int resId) {
    return this.errorRes(resId);
  }

  public RequestOptions i(int timeoutMs) {
    return this.timeout(timeoutMs);
  }

  public RequestOptions j(int quality) {
    return this.encodeQuality(quality);
  }

  /**
   * k() with no argument reaches cloneOptions, while k(int) reaches frame; the argument count
   * decides which one runs.
   */
  public RequestOptions k() {
    return this.cloneOptions();
  }

  public RequestOptions k(int value) {
    return this.frame(value);
  }

  /**
   * l() through w() take no arguments, and each one reaches exactly one named method, from
   * dontAnimate through autoClone.
   */
  public RequestOptions l() {
    return this.dontAnimate();
  }

  public RequestOptions m() {
    return this.centerCrop();
  }

  public RequestOptions n() {
    return this.fitCenter();
  }

  public RequestOptions o() {
    return this.circleCrop();
  }

  public RequestOptions p() {
    return this.dontTransform();
  }

  public RequestOptions q() {
    return this.noCache();
  }

  public RequestOptions r() {
    return this.withoutAnimation();
  }

  public RequestOptions s() {
    return this.centerInside();
  }

  public RequestOptions t() {
    return this.fallbackNone();
  }

  public RequestOptions u() {
    return this.fallbackDefault();
  }

  /**
   * v() reaches lock and w() reaches autoClone; the cached factories call autoClone through
   * the named method, not through w().
   */
  public RequestOptions v() {
    return this.lock();
  }

  public RequestOptions w() {
    return this.autoClone();
  }

  /**
   * Each factory starts from a new GlideRequestOptions and applies one named method, so its
   * options begin from a freshly constructed instance.
   */
  public static GlideRequestOptions sizeMultiplierOf(float sizeMultiplier) {
    return new GlideRequestOptions().sizeMultiplier(sizeMultiplier);
  }

  public static GlideRequestOptions diskCacheStrategyOf(
      DiskCacheStrategy strategy) {
    return new GlideRequestOptions().diskCacheStrategy(strategy);
  }

  public static GlideRequestOptions priorityOf(Priority priority) {
    return new GlideRequestOptions().priority(priority);
  }

  public static GlideRequestOptions placeholderOf(Drawable drawable) {
    return new GlideRequestOptions().placeholder(drawable);
  }

  public static GlideRequestOptions placeholderResOf(int id) {
    return new GlideRequestOptions().placeholder(id);
  }

  public static GlideRequestOptions errorOf(Drawable drawable) {
    return new GlideRequestOptions().error(drawable);
  }

  public static GlideRequestOptions errorResOf(int id) {
    return new GlideRequestOptions().errorRes(id);
  }

  public static GlideRequestOptions onlyRetrieveFromCacheOf(boolean flag) {
    return new GlideRequestOptions().onlyRetrieve(flag);
  }

  /**
   * The width and height go through override to the parent's override(int, int).
   */
  public static GlideRequestOptions overrideOf(int width, int height) {
    return new GlideRequestOptions().override(width, height);
  }

  public static GlideRequestOptions timeoutOf(int value) {
    return new GlideRequestOptions().timeout(value);
  }

  public static GlideRequestOptions signatureOf(
      com.bumptech.glide.load.Key signature) {
    return new GlideRequestOptions().signature(signature);
  }

  /**
   * Built on the first call, stored in a static field and returned unchanged afterwards, so all
   * callers share this one instance.
   */
  public static GlideRequestOptions cachedDontAnimate() {
    if (DONT_ANIMATE_OPTIONS == null) {
      DONT_ANIMATE_OPTIONS = new GlideRequestOptions().dontAnimate().autoClone();
    }
    return DONT_ANIMATE_OPTIONS;
  }

  public static GlideRequestOptions cachedCenterCrop() {
    if (CENTER_CROP_OPTIONS == null) {
      CENTER_CROP_OPTIONS = new GlideRequestOptions().centerCrop().autoClone();
    }
    return CENTER_CROP_OPTIONS;
  }

  public static GlideRequestOptions cachedFitCenter() {
    if (FIT_CENTER_OPTIONS == null) {
      FIT_CENTER_OPTIONS = new GlideRequestOptions().fitCenter().autoClone();
    }
    return FIT_CENTER_OPTIONS;
  }

  public static GlideRequestOptions cachedCircleCrop() {
    if (CIRCLE_CROP_OPTIONS == null) {
      CIRCLE_CROP_OPTIONS = new GlideRequestOptions().circleCrop().autoClone();
    }
    return CIRCLE_CROP_OPTIONS;
  }

  public static GlideRequestOptions transformOf(
      Transformation<Bitmap> transformation) {
    return new GlideRequestOptions().transform(transformation);
  }

  public static GlideRequestOptions cachedNoTransform() {
    if (DONT_TRANSFORM_OPTIONS == null) {
      DONT_TRANSFORM_OPTIONS = new GlideRequestOptions().dontTransform().autoClone();
    }
    return DONT_TRANSFORM_OPTIONS;
  }

  /**
   * The type parameter ties value to the option's type at compile time; the raw override b(Option,
   * Object) does not check this.
   */
  public static <T> GlideRequestOptions optionOf(
      com.bumptech.glide.load.Option<T> option, T value) {
    return new GlideRequestOptions().set(option, value);
  }

  /**
   * The wildcard Class<?> passes through decode to the parent's one-argument decode(Class), which
   * is separate from the two-argument Class overloads used for transformations.
   */
  public static GlideRequestOptions decodeTypeOf(Class<?> clazz) {
    return new GlideRequestOptions().decode(clazz);
  }

  public static GlideRequestOptions decodeFormatOf(DecodeFormat format) {
    return new GlideRequestOptions().format(format);
  }

  /**
   * value is a long, so frame(long) and then the parent's frame(long) are used, not frame(int).
   */
  public static GlideRequestOptions frameOf(long value) {
    return new GlideRequestOptions().frame(value);
  }

  public static GlideRequestOptions downsampleOf(
      DownsampleStrategy strategy) {
    return new GlideRequestOptions().downsample(strategy);
  }

  public static GlideRequestOptions encodeQualityOf(int value) {
    return new GlideRequestOptions().encodeQuality(value);
  }

  public static GlideRequestOptions fallbackOf(int value) {
    return (GlideRequestOptions) new GlideRequestOptions().fallback(value);
  }

  public static GlideRequestOptions compressFormatOf(
      Bitmap.CompressFormat format) {
    return new GlideRequestOptions().encodeFormat(format);
  }

  public static GlideRequestOptions cachedNoCache() {
    if (NO_CACHE_OPTIONS == null) {
      NO_CACHE_OPTIONS = new GlideRequestOptions().noCache().autoClone();
    }
    return NO_CACHE_OPTIONS;
  }

  /**
   * The cast assumes the parent's sizeMultiplier(float) returns a GlideRequestOptions; any other RequestOptions
   * coming back would throw ClassCastException. Every named method below relies on the same
   * assumption.
   */
  @Override
  public final GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
    return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
  }

  @Override
  public final GlideRequestOptions skipMemoryCache(boolean skip) {
    return (GlideRequestOptions) super.skipMemoryCache(skip);
  }

  @Override
  public final GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
    return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
  }

  @Override
  public final GlideRequestOptions useAnimationPool(boolean flag) {
    return (GlideRequestOptions) super.useAnimationPool(flag);
  }

  /**
   * diskCacheStrategy, priority, signature, decode, encodeFormat, format, downsample and transform
   * each call the parent's method of the same name. Java picks the parent overload from the
   * declared parameter type, so changing a parameter type can silently select a different one.
   */
  @Override
  public final GlideRequestOptions diskCacheStrategy(
      DiskCacheStrategy strategy) {
    return (GlideRequestOptions) super.diskCacheStrategy(strategy);
  }

  @Override
  public final GlideRequestOptions priority(Priority priority) {
    return (GlideRequestOptions) super.priority(priority);
  }

  @Override
  public final GlideRequestOptions placeholder(Drawable drawable) {
    return (GlideRequestOptions) super.placeholder(drawable);
  }

  @Override
  public final GlideRequestOptions placeholder(int resId) {
    return (GlideRequestOptions) super.placeholder(resId);
  }

  @Override
  public final GlideRequestOptions fallback(Drawable fallbackDrawable) {
    return (GlideRequestOptions) super.fallback(fallbackDrawable);
  }

  @Override
  public final GlideRequestOptions error(int resId) {
    return (GlideRequestOptions) super.error(resId);
  }

  @Override
  public final GlideRequestOptions error(Drawable drawable) {
    return (GlideRequestOptions) super.error(drawable);
  }

  public final GlideRequestOptions errorRes(int resId) {
    return (GlideRequestOptions) super.error(resId);
  }

  @Override
  public final GlideRequestOptions theme(Resources.Theme theme) {
    return (GlideRequestOptions) super.theme(theme);
  }

  public final GlideRequestOptions onlyRetrieve(boolean flag) {
    return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
  }

  /**
   * The two int arguments select the parent's override(int, int).
   */
  @Override
  public final GlideRequestOptions override(int width, int height) {
    return (GlideRequestOptions) super.override(width, height);
  }

  @Override
  public final GlideRequestOptions timeout(int value) {
    return (GlideRequestOptions) super.timeout(value);
  }

  @Override
  public final GlideRequestOptions signature(com.bumptech.glide.load.Key signature) {
    return (GlideRequestOptions) super.signature(signature);
  }

  /**
   * clone() and g() both end here.
   */
  public final GlideRequestOptions copyOptions() {
    return (GlideRequestOptions) super.clone();
  }

  @Override
  public final <T> GlideRequestOptions set(com.bumptech.glide.load.Option<T> option,
      T value) {
    return (GlideRequestOptions) super.set(option, value);
  }

  @Override
  public final GlideRequestOptions decode(Class<?> clazz) {
    return (GlideRequestOptions) super.decode(clazz);
  }

  @Override
  public final GlideRequestOptions encodeFormat(
      Bitmap.CompressFormat format) {
    return (GlideRequestOptions) super.encodeFormat(format);
  }

  @Override
  public final GlideRequestOptions encodeQuality(int value) {
    return (GlideRequestOptions) super.encodeQuality(value);
  }

  @Override
  public final GlideRequestOptions frame(long value) {
    return (GlideRequestOptions) super.frame(value);
  }

  @Override
  public final GlideRequestOptions format(DecodeFormat format) {
    return (GlideRequestOptions) super.format(format);
  }

  /**
   * Reached from k() with no arguments.
   */
  public final GlideRequestOptions cloneOptions() {
    return (GlideRequestOptions) super.clone();
  }

  @Override
  public final GlideRequestOptions downsample(DownsampleStrategy strategy) {
    return (GlideRequestOptions) super.downsample(strategy);
  }

  public final GlideRequestOptions frame(int value) {
    return (GlideRequestOptions) super.frame(value);
  }

  @Override
  public final GlideRequestOptions dontAnimate() {
    return (GlideRequestOptions) super.dontAnimate();
  }

  @Override
  public final GlideRequestOptions centerCrop() {
    return (GlideRequestOptions) super.centerCrop();
  }

  @Override
  public final GlideRequestOptions fitCenter() {
    return (GlideRequestOptions) super.fitCenter();
  }

  @Override
  public final GlideRequestOptions circleCrop() {
    return (GlideRequestOptions) super.circleCrop();
  }

  @Override
  public final GlideRequestOptions dontTransform() {
    return (GlideRequestOptions) super.dontTransform();
  }

  public final GlideRequestOptions noCache() {
    return (GlideRequestOptions) super.skipMemoryCache(true);
  }

  public final GlideRequestOptions withoutAnimation() {
    return (GlideRequestOptions) super.dontAnimate();
  }

  @Override
  public final GlideRequestOptions centerInside() {
    return (GlideRequestOptions) super.centerInside();
  }

  @Override
  public final GlideRequestOptions transform(Transformation<Bitmap> transformation) {
    return (GlideRequestOptions) super.transform(transformation);
  }

  @SafeVarargs
  @Override
  public final GlideRequestOptions transforms(
      Transformation<Bitmap>... transformations) {
    return (GlideRequestOptions) super.transforms(transformations);
  }

  @Override
  public final GlideRequestOptions optionalTransform(
      Transformation<Bitmap> transformation) {
    // The optionalTransform variants reach the parent's optionalTransform, while the transform
    // variants reach its transform.
    return (GlideRequestOptions) super.optionalTransform(transformation);
  }

  /**
   * The shared T makes the compiler check that transformation fits resourceClass; the raw
   * overrides a(Class, Transformation) and b(Class, Transformation) skip that check.
   */
  @Override
  public final <T> GlideRequestOptions transform(Class<T> resourceClass,
      Transformation<T> transformation) {
    return (GlideRequestOptions) super.transform(resourceClass, transformation);
  }

  @Override
  public final <T> GlideRequestOptions optionalTransform(
      Class<T> resourceClass, Transformation<T> transformation) {
    return (GlideRequestOptions) super.optionalTransform(resourceClass, transformation);
  }

  public final GlideRequestOptions fallbackNone() {
    return (GlideRequestOptions) super.fallback((Drawable) null);
  }

  public final GlideRequestOptions fallbackDefault() {
    return (GlideRequestOptions) super.fallback(0);
  }

  public final GlideRequestOptions apply(RequestOptions other) {
    return (GlideRequestOptions) super.apply(other);
  }

  @Override
  public final GlideRequestOptions lock() {
    return (GlideRequestOptions) super.lock();
  }

  /**
   * Every cached factory calls this last, just before storing its result in a static field.
   */
  @Override
  public final GlideRequestOptions autoClone() {
    return (GlideRequestOptions) super.autoClone();
  }
}

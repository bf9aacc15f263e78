/*
 * Provides a general RecyclerView holder that looks up child views by id and keeps them in a
 * cache, plus chainable setters that act on those views. Each setter calls findView, which returns
 * the cached view or finds it once under the root view and stores it. Every setter casts to the
 * view type it needs and returns this, so several calls can be chained on one holder.
 */
package com.valsaro.minebex.bizview.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private View rootView;

    /**
     * Cache from view id to the view found under rootView, so each id is looked up only once per
     * holder.
     */
    private SparseArray<View> views;

    public static ViewHolder wrap(Context context, View view) {
        return new ViewHolder(context, view);
    }

    public static ViewHolder create(Context context, ViewGroup parent, int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId , parent, false);
        return new ViewHolder( context, view);
    }

    public ViewHolder(Context context, View rootView) {
        super(rootView);
        this.context = context;
        this.rootView = rootView;
        views = new SparseArray<>();
    }

    /**
     * Unchecked cast: the caller's type is not checked here, so a wrong type fails with
     * ClassCastException where the result is used. An id with no matching view is stored as null
     * and looked up again on the next call.
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if(view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getRootView() {
        return rootView;
    }

    // For TextView Only
    public ViewHolder setText(int id, String text) {
        ((TextView)findView(id)).setText(text);
        return this;
    }

    public ViewHolder setImageResource(int id, int resId) {
        ((ImageView)findView(id)).setImageResource(resId);
        return this;
    }

    public ViewHolder setImageBitmap(int id, Bitmap bitmap) {
        ((ImageView)findView(id)).setImageBitmap(bitmap);
        return this;
    }

    public ViewHolder setImageDrawable(int id, Drawable drawable) {
        ((ImageView)findView(id)).setImageDrawable(drawable);
        return this;
    }

    public ViewHolder setBackgroundColor(int id, int color) {
        findView(id).setBackgroundColor(color);
        return this;
    }

    public ViewHolder setBackgroundResource(int id, int resid) {
        findView(id).setBackgroundResource(resid);
        return this;
    }

    public ViewHolder setTextColor(int id, int color) {
        ((TextView) findView(id)).setTextColor(color);
        return this;
    }

    public ViewHolder setTextColorRes(int id, int colorRes) {
        ((TextView) findView(id)).setTextColor(context.getResources().getColor(colorRes));
        return this;
    }

    /**
     * From API 11 it sets alpha directly. On older versions it uses a zero-length AlphaAnimation
     * with fillAfter, so the view stays at the given alpha after the animation ends.
     */
    @SuppressLint("NewApi")
    public ViewHolder setAlpha(int id, float value) {
        if (Build.VERSION.SDK_INT >= 11) {
            findView(id).setAlpha(value);
        } else {
            AlphaAnimation alpha = new AlphaAnimation(value, value);
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            findView(id).startAnimation(alpha);
        }
        return this;
    }

    public ViewHolder setVisible(int id, boolean visible) {
        findView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder linkify(int id) {
        Linkify.addLinks((TextView) findView(id), Linkify.ALL);
        return this;
    }

    /**
     * Applies the same typeface to every id given. The subpixel flag is ORed into the existing
     * paint flags, so flags such as strike-through are kept.
     */
    public ViewHolder setTypeface(Typeface typeface, int... ids) {
        for (int id : ids) {
            TextView view = (TextView) findView(id);
            view.setTypeface(typeface);
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }

    public ViewHolder setProgress(int id, int progress) {
        ((ProgressBar) findView(id)).setProgress(progress);
        return this;
    }

    /**
     * Max is set before progress because ProgressBar clamps progress to the current max. With an
     * old max of 100, progress 150 and new max 200, setting progress first would store 100.
     */
    public ViewHolder setProgressWithMax(int id, int progress, int max) {
        ProgressBar progressBar = (ProgressBar) findView(id);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        return this;
    }

    public ViewHolder setMax(int id, int max) {
        ((ProgressBar) findView(id)).setMax(max);
        return this;
    }

    public ViewHolder setRating(int id, float rating) {
        ((RatingBar) findView(id)).setRating(rating);
        return this;
    }

    /**
     * Max is set before the rating for the same reason: a rating above the old max would otherwise
     * be clamped.
     */
    public ViewHolder setRatingWithMax(int id, float rating, int max) {
        RatingBar ratingBar = ((RatingBar) findView(id));
        ratingBar.setMax(max);
        ratingBar.setRating(rating);
        return this;
    }

    public ViewHolder setTag(int viewId, Object tag) {
        findView(viewId).setTag(tag);
        return this;
    }

    /**
     * View.setTag with a key needs the key to be an application resource id. Any other int makes
     * the view throw IllegalArgumentException.
     */
    public ViewHolder setTagWithKey(int viewId, int key, Object tag) {
        findView(viewId).setTag(key, tag);
        return this;
    }

    /**
     * The view must implement Checkable, otherwise the cast fails.
     */
    public ViewHolder setChecked(int viewId, boolean checked) {
        Checkable view = (Checkable) findView(viewId);
        view.setChecked(checked);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        findView(viewId).setOnClickListener(listener);
        return this;
    }

    public ViewHolder setOnTouchListener(int viewId, View.OnTouchListener listener) {
        findView(viewId).setOnTouchListener(listener);
        return this;
    }

    public ViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        findView(viewId).setOnLongClickListener(listener);
        return this;
    }
}

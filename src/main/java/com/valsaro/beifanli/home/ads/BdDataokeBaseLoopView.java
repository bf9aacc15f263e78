/*
 * Base of the feed-stream banner carousel: the same carousel as BdBaseLoopView, driven by a
 * DataokeLoopHandler.
 */
package com.valsaro.beifanli.home.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.valsaro.minebex.ad.Ads;

public abstract class BdDataokeBaseLoopView<T extends Ads> extends BdBaseLoopView<T> {

    public BdDataokeBaseLoopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Handler createLoopHandler(Activity activity) {
        return new DataokeLoopHandler(this, activity);
    }
}

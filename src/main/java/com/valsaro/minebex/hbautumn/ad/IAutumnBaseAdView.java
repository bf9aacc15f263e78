/*
 * Builds or reuses the view for an ad item at a list index from its model and ads.
 */
package com.valsaro.minebex.hbautumn.ad;

import android.view.View;
import android.view.ViewGroup;

import com.valsaro.minebex.ad.Ads;

import java.util.List;

public interface IAutumnBaseAdView {
    View createAdView(AutumnAdItemModel model, View convertView, ViewGroup parent, int index, List<Ads> adses);
}

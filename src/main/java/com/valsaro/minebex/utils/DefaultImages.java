/*
 * Holds drawable resource ids used as loading and default placeholder images; the private
 * constructor blocks instantiation.
 */
package com.valsaro.minebex.utils;

import com.valsaro.minebex.base.R;

public class DefaultImages {
	public static final int AVATAR_LOADING_IMAGE = R.drawable.img_loading_avatar;
	public static final int AVATAR_DEFAULT_BOY = R.drawable.avatar_default_boy;
	public static final int BANNER_LOADING_IMAGE = R.drawable.img_loading_banner;

	private DefaultImages() {
	}
}

package com.valsaro.minebex.model.net.request;

import com.valsaro.minebex.account.MinebexUserInfo;
import com.valsaro.minebex.net.BaseApiRequest;

/**
 * The logged-in user's profile (MinebexUserInfo), fetched again by the web container after a login
 * inside a page. The code names no gateway method for it; it is named like GetUserTagRequest's
 * (minebex.user.tag.get).
 */
public class GetUserInfoRequest extends BaseApiRequest<MinebexUserInfo> {

	public GetUserInfoRequest() {
		setApiMethod("minebex.user.info.get");
	}
}

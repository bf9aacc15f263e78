/*
 * Declares an API request with a MineBexUserTag result, taking its method name from
 * MinebexConfig.userTagApi; no request type is set here.
 */
package com.valsaro.minebex.model.net.request;

import com.valsaro.minebex.account.MineBexUserTag;
import com.valsaro.minebex.MinebexConfig;
import com.valsaro.minebex.net.BaseApiRequest;

public class GetUserTagRequest extends BaseApiRequest<MineBexUserTag>
{
	public GetUserTagRequest() {
		setApiMethod(MinebexConfig.userTagApi);
	}

}

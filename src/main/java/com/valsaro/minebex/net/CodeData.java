/*
 * An answer with err_code "200" that asks the user to verify before the call is sent again.
 */
package com.valsaro.minebex.net;

import com.google.gson.annotations.SerializedName;

public class CodeData {

    @SerializedName("error_data")
    public ErrorData mErrorData;
}

/*
 * The error envelope of a gateway answer: a non-empty err_code means the call failed, and err_msg
 * is the text to show. BaseApiRequest parses every answer into it first and hands it to onError.
 */
package com.valsaro.minebex.net;

import com.google.gson.annotations.SerializedName;

public class ApiError extends Exception {

    @SerializedName("err_code")
    public String err_code;

    @SerializedName("err_msg")
    public String err_msg;

    @Override
    public String getMessage() {
        return err_msg;
    }
}

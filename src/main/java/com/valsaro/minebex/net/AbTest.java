/*
 * One A/B test of the remote config: users whose uid modulo ab_test_mode (100 when 0) lies strictly
 * between modes[0] and modes[1], or who are in white_list (comma separated uids), are in it. Gateway
 * tests name an API method, business tests a business key.
 */
package com.valsaro.minebex.net;

import com.google.gson.annotations.SerializedName;

public class AbTest {

    public String method;

    public String business;

    public int[] modes;

    public int ab_test_mode;

    public String white_list;

    @SerializedName("need_client_info")
    public int mIsNeedClientInfo;
}

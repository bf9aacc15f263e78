/*
 * A REST method that logged-out users fetch from the dynamic host, and whether it needs the
 * client_info parameter (1) there.
 */
package com.valsaro.minebex.model2;

public class DynamicDsapi {

    public String method;

    public int need_client_info;
}

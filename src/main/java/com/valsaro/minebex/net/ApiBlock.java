/*
 * A window (server time, seconds) in which the client must not send an API method; from the
 * block_list response header.
 */
package com.valsaro.minebex.net;

public class ApiBlock {

    public long gmt_begin;

    public long gmt_end;
}

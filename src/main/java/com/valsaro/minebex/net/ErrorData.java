/*
 * What the verify step needs: the kind of exception the server raised and the verify type.
 */
package com.valsaro.minebex.net;

public class ErrorData {

    public String exception_type;

    public String type;
}

/*
 * Another name for AppGlobals (application, context).
 */
package com.valsaro.minebex;

public class MineBexApplication extends AppGlobals {
}

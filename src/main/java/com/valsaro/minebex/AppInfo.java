/*
 * Another name for MinebexConfig (appName and the other app constants).
 */
package com.valsaro.minebex;

public class AppInfo extends MinebexConfig {
}

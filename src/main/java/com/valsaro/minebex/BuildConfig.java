/*
 * The build's constants (appVersion, buildCode) as MinebexConfig holds them.
 */
package com.valsaro.minebex;

public class BuildConfig extends MinebexConfig {
}

/*
 * The name the app's start-up uses for MinebexConfig: its fields are MinebexConfig's own, so a value
 * set through either name is read through the other.
 */
package com.valsaro.minebex;

public class AppConfig extends MinebexConfig {
}

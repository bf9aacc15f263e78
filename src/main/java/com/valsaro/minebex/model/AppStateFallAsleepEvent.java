package com.valsaro.minebex.model;

/**
 * Declares an empty type with no fields or methods of its own.
 */
public class AppStateFallAsleepEvent {
}

/*
 * Posted on the event bus when the user's profile data has changed; the personal info page reloads
 * the profile when it receives one.
 */
package com.valsaro.beifanli.mine.misc;

public class PrivacyEvent {
}

/*
 * Empty marker object that AccountManager.logout hands to EventBus once the session is cleared.
 */
package com.valsaro.minebex.account;

public class LogoutEvent {
}

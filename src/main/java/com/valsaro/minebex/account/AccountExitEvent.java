/*
 * EventBus event: the account left the app, so the screens that belong to it close.
 */
package com.valsaro.minebex.account;

public class AccountExitEvent {
}

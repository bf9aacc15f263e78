/*
 * Single entry point a privacy page action runs to show its document.
 */
package com.valsaro.minebex.privacy.state;

public interface IPrivacyState {

    void execute();
}

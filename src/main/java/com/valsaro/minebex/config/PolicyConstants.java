/*
 * Holds fixed relative paths for the privacy policy and user agreement pages, plus a log tag.
 */
package com.valsaro.minebex.config;

public final class PolicyConstants {
    public static final String PRIVACY_POLICY_PATH = "hb/base/privacy_policy";
    public static final String USER_AGREEMENT_PATH = "hb/base/user_agreement";
    public static final String HBSDK_TAG="HBSDK";
    private PolicyConstants() {
    }
}

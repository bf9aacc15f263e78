/*
 * Stand-in for the Getui one-tap login SDK (com.g.gysdk), which no registry serves. The look of the SDK's login page; no such page is shown here, so the builder keeps
 * only the text a user would see on an unchecked agreement.
 */
package com.g.gysdk.cta;

import android.graphics.Typeface;

/**
 * Every builder setter except setPrivacyUnCheckedToastText drops its arguments in this stub,
 * whereas Getui's builder keeps each setting so that its SDK can apply it to the login page it
 * shows.
 */
public class ELoginThemeConfig {
    private final String privacyUnCheckedToastText;

    private ELoginThemeConfig(Builder builder) {
        privacyUnCheckedToastText = builder.privacyUnCheckedToastText;
    }

    public String getPrivacyUnCheckedToastText() {
        return privacyUnCheckedToastText;
    }

    public static class Builder {
        private String privacyUnCheckedToastText;

        public Builder setAuthBGImgPath(String a) {
            return this;
        }

        public Builder setStatusBar(int a, int b, boolean c) {
            return this;
        }

        public Builder setAuthNavLayout(int a, int b, boolean c, boolean d) {
            return this;
        }

        public Builder setAuthNavTextView(String a, int b, int c, boolean d, String e, int f, int g) {
            return this;
        }

        public Builder setAuthNavTextViewTypeface(Typeface a, Typeface b) {
            return this;
        }

        public Builder setAuthNavReturnImgView(String a, int b, int c, boolean d, int e) {
            return this;
        }

        public Builder setLogoImgView(String a, int b, int c, boolean d, int e, int f, int g) {
            return this;
        }

        public Builder setNumberView(int a, int b, int c, int d, int e) {
            return this;
        }

        public Builder setNumberViewTypeface(Typeface a) {
            return this;
        }

        public Builder setSwitchView(String a, int b, int c, boolean d, int e, int f, int g) {
            return this;
        }

        public Builder setSwitchViewTypeface(Typeface a) {
            return this;
        }

        public Builder setLogBtnLayout(String a, int b, int c, int d, int e, int f) {
            return this;
        }

        public Builder setLogBtnTextView(String a, int b, int c) {
            return this;
        }

        public Builder setSloganView(int a, int b, int c, int d, int e) {
            return this;
        }

        public Builder setSloganViewTypeface(Typeface a) {
            return this;
        }

        public Builder setPrivacyLayout(int a, int b, int c, int d) {
            return this;
        }

        public Builder setPrivacyCheckBox(String a, String b, boolean c, int d, int e) {
            return this;
        }

        public Builder setPrivacyClauseView(int a, int b, int c) {
            return this;
        }

        public Builder setPrivacyTextView(String a, String b, String c, String d) {
            return this;
        }

        public Builder setPrivacyClauseViewTypeface(Typeface a, Typeface b) {
            return this;
        }

        public Builder setPrivacyClauseText(String a, String b, String c, String d, String e, String f) {
            return this;
        }

        public Builder setPrivacyUnCheckedToastText(String text) {
            privacyUnCheckedToastText = text;
            return this;
        }

        public ELoginThemeConfig build() {
            return new ELoginThemeConfig(this);
        }
    }
}

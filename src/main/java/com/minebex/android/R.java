package com.minebex.android;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int colorAccent = 2131099752;
        public static final int colorPrimary = 2131099753;
        public static final int colorPrimaryDark = 2131099754;

        private color() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820645;

        private string() {
        }
    }
}

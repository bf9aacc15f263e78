/*
 * Holds the share SDK keys and the share URL as one global configuration. Callers build it with
 * builder(), install it with init and read it from anywhere with get. Any key the builder leaves
 * null or empty falls back to a fixed default string in the constructor. get passes the instance
 * to ShareUtils.requireNonNull with a not-initialized message, so init must run before any
 * platform reads an app id.
 */
package com.minebex.common.share.util;

import android.content.Context;
import android.text.TextUtils;

public class ShareConfig {
    /**
     * Public and not final, so the host app can replace this permission tip text.
     */
    public static String storagePermissionTip = "建议您开启存储权限，以便上传或存储照片及视频。";
    private final String shareUrl;
    private final String weiboAppKey;
    private static final String weiboScope = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
    private final String qqAppId;
    private final String wxAppId;
    private final boolean enabled;

    private static ShareConfig instance;

    public static void init(ShareConfigBuilder builder) {
        // Calling init again replaces the global instance; references taken earlier keep their own
        // final fields.
        instance = builder.build();
    }

    public static ShareConfig get() {
        return ShareUtils.requireNonNull(instance, "ShareConfig was not initialized!");
    }

    public ShareConfig(ShareConfigBuilder builder) {
        // TextUtils.isEmpty treats null and "" alike, so either one picks the default.
        this.weiboAppKey = TextUtils.isEmpty(builder.weiboAppKey) ? "YOUR_WEIBO_APP_KEY" : builder.weiboAppKey;
        this.qqAppId = TextUtils.isEmpty(builder.qqAppId) ? "YOUR_QQ_APP_ID" : builder.qqAppId;
        this.wxAppId = TextUtils.isEmpty(builder.wxAppId) ? "YOUR_WX_APP_ID" : builder.wxAppId;
        this.shareUrl = TextUtils.isEmpty(builder.shareUrl) ? "http://www.shop.example" : builder.shareUrl;
        // False unless enable() was called on the builder.
        enabled = builder.enabled;
    }

    public static void setup(Context context) {

    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getWeiboAppKey() {
        return weiboAppKey;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static ShareConfigBuilder builder() {
        return new ShareConfigBuilder();
    }

    /**
     * Its fields are public, so they can be set directly or through the chaining setters; the
     * private constructor means instances come only from ShareConfig.builder().
     */
    public static class ShareConfigBuilder {

        public String shareUrl;

        public String weiboAppKey;

        public String qqAppId;

        public String wxAppId;

        public boolean enabled;

        private ShareConfigBuilder() {
        }

        public ShareConfigBuilder setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
            return this;
        }

        public ShareConfigBuilder setWeiboAppKey(String weiboAppKey) {
            this.weiboAppKey = weiboAppKey;
            return this;
        }

        public ShareConfigBuilder setQqAppId(String qqAppId) {
            this.qqAppId = qqAppId;
            return this;
        }

        public ShareConfigBuilder setWxAppId(String wxAppId) {
            this.wxAppId = wxAppId;
            return this;
        }

        /**
         * Once set, nothing on the builder turns the flag back off.
         */
        public ShareConfigBuilder enable() {
            this.enabled = true;
            return this;
        }

        public ShareConfig build() {
            // Makes a new config but does not install it; init calls this and stores the result.
            return new ShareConfig(this);
        }
    }
}

/*
 * Holds the scheme, launch URL and display name for each of two external apps.
 */
package com.valsaro.minebex.outlink;

public class OutLinkConstants {
    public static final String QQ_NEWS_SCHEME = "qqnews";
    /**
     * Each URL starts with its app's scheme constant followed by "://".
     */
    public static final String QQ_NEWS_RESTORE_URL = "qqnews://article_9528?act=restore&from=examplemall";
    public static final String QQ_NEWS_NAME = "腾讯新闻";
    public static final String TENVIDEO_SCHEME = "tenvideo2";
    public static final String TENVIDEO_URL = "tenvideo2://?action=66&from=YOUR_APP_ID";
    public static final String TENVIDEO_NAME = "腾讯视频";
}

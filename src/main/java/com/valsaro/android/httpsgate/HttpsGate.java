package com.valsaro.android.httpsgate;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public final class HttpsGate {

    private static final String TAG = "HttpsGate";
    private static final boolean DEBUG = false;
    /**
     * Conversion is on before init runs and whenever no value has been stored.
     */
    private static final boolean INIT_STATE = true;
    private static final String SCHEME_OF_HTTP = "http://";
    private static final String PROTOCOL_HTTPS = "https";
    private static final String PROTOCOL_HTTP = "http";

    private static final String SPF_TAG = "https_gate_spf_enable";
    private static final String KEY_ENABLE = "key_enable";
    private static final String KEY_WHITE_HOSTS = "key_white_hosts";

    public static final String REGEX_IP = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";

    /**
     * 标记开关的状态-核心功能
     */
    private static volatile boolean sEnable = INIT_STATE;

    //网络请求白名单
    private static final Set<String> DOMAIN_WHITE_LIST = Collections.synchronizedSet(new HashSet<String>());

    //默认网络域名限制白名单
    private static final Set<String> DEFAULT_WHITE_LIST = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("c.shop.example",
                    "company.example",
                    "cdn1.example",
                    "cdn2.example",
                    "upaiyun.com",
                    "ip.chinaz.com",
                    "qingting.fm",
                    "umeng.com",
                    "pull.live.shop.example",
                    "igexin.com",//个推
                    "pull2.live.shop.example",
                    "getui.com",
                    "qq.com")));

    /**
     * Memo of isInWhiteList results. INVALID_HOST_CACHE holds hosts found in the whitelist, and
     * VALID_HOST_CACHE holds hosts that are not. addWhiteHosts clears VALID_HOST_CACHE, so a host
     * added later is found on its next lookup; hosts are never removed, so INVALID_HOST_CACHE stays.
     */
    private static final Set<String> INVALID_HOST_CACHE = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> VALID_HOST_CACHE = Collections.synchronizedSet(new HashSet<String>());

    /**
     * 请在application的onCreate方法中调用
     */
    public static void init(Context context) {
        // With a null context, the switch stays at INIT_STATE and DOMAIN_WHITE_LIST stays empty.
        // In that state, every http URL without an IP host is converted.
        if (context == null) return;
        sEnable = load_enable(context);
        // Stored hosts are merged in. DEFAULT_WHITE_LIST is used only when no set has ever been
        // saved.
        DOMAIN_WHITE_LIST.addAll(load_hosts(context));
    }

    /**
     * 仅添加来自业务层传递的白名单
     */
    public static void addWhiteHosts(Context context, List<String> hosts) {
        if (hosts == null) return;
        DOMAIN_WHITE_LIST.addAll(hosts);
        VALID_HOST_CACHE.clear();
        // Saves the whole merged list, including defaults and hosts loaded by init, so the stored
        // set replaces the defaults on the next init.
        save(context, DOMAIN_WHITE_LIST);
    }

    public static void addWhiteHosts(Context context, String[] hosts) {
        if (hosts == null) return;
        DOMAIN_WHITE_LIST.addAll(Arrays.asList(hosts));
        VALID_HOST_CACHE.clear();
        save(context, DOMAIN_WHITE_LIST);
    }

    /**
     * 业务层保留的开关函数
     */
    public static void forceTurnHttps(Context context, boolean enable) {
        // The volatile write is seen at once by turn on other threads. The value is also persisted
        // for the next init.
        sEnable = enable;
        save(context, sEnable);
    }

    /**
     * 转https
     */
    public static String turn(String url) {
        // Checks run cheapest first: switch, scheme, host, whitelist, then IP.
        if (!sEnable) {
            return url;
        }
        if (!isHttpURL(url)) {
            return url;
        }
        String alarmDomain = getHostName(url);
        if (TextUtils.isEmpty(alarmDomain)) {
            return url;
        }
        if (isInWhiteList(alarmDomain)) {
            return url;
        }
        //过滤掉IP请求
        if (checkIsIpUrl(url)) return url;

        StringBuilder builder = new StringBuilder(url);
        builder.replace(0, 4, PROTOCOL_HTTPS);

        return builder.toString();
    }

    private static boolean checkIsIpUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (TextUtils.isEmpty(host)) return false;
            return Pattern.matches(REGEX_IP, host);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String turnOff(String url) {
        if (!isHttpsURL(url)) {
            return url;
        }

        StringBuilder builder = new StringBuilder(url);
        builder.replace(0, 5, PROTOCOL_HTTP);

        return builder.toString();
    }

    private static void save(Context context, boolean enable) {
        SharedPreferences spf = context.getSharedPreferences(SPF_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean(KEY_ENABLE, enable);
        // apply writes to disk asynchronously, and the in-memory value is already updated.
        editor.apply();
    }

    private static void save(Context context, Set<String> whiteList) {
        SharedPreferences spf = context.getSharedPreferences(SPF_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putStringSet(KEY_WHITE_HOSTS, whiteList);
        editor.apply();
    }

    private static boolean load_enable(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SPF_TAG, Context.MODE_PRIVATE);
        return spf.getBoolean(KEY_ENABLE, INIT_STATE);
    }

    private static Set<String> load_hosts(Context context) {
        SharedPreferences spf = context.getSharedPreferences(SPF_TAG, Context.MODE_PRIVATE);
        // Returns the stored set, or the unmodifiable defaults when nothing has been saved.
        return spf.getStringSet(KEY_WHITE_HOSTS, DEFAULT_WHITE_LIST);
    }

    @Deprecated
    private static void goodgame(Context context, boolean enable) {
        sEnable = enable;
        save(context, sEnable);

    }

    /**
     * 用于查看当前策略的状态
     *
     * @return 开关状态:true开启,false关闭
     */
    public static boolean getState() {
        return sEnable;
    }

    public static String getHostName(String url) {
        if (TextUtils.isEmpty(url))
            return "";
        url = url.trim();
        String lowerCaseUrl = url.toLowerCase();

        if (lowerCaseUrl.startsWith(SCHEME_OF_HTTP)) {
            int firstIndex = url.indexOf("/", 8);
            // The search starts at 8, so any match is greater than 7. A URL with no later slash
            // takes everything after the scheme.
            if (firstIndex > 7) {
                url = url.substring(7, firstIndex);
            } else {
                url = url.substring(7);
            }
        } else if (lowerCaseUrl.startsWith(PROTOCOL_HTTPS + "://")) {
            int firstIndex = url.indexOf("/", 9);
            if (firstIndex > 8) {
                url = url.substring(8, firstIndex);
            } else {
                url = url.substring(8);
            }
        } else if (url.indexOf("/", 1) > 1) {
            url = url.substring(0, url.indexOf("/", 1));
        }
        return url;
    }

    public static boolean isHttpsURL(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(PROTOCOL_HTTPS);
    }

    public static boolean isHttpURL(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(SCHEME_OF_HTTP);
    }

    //是否在白名单中
    private static boolean isInWhiteList(String alarmDomain) {
        if (VALID_HOST_CACHE.contains(alarmDomain)) {
            return false;
        }
        if (INVALID_HOST_CACHE.contains(alarmDomain)) {
            return true;
        }

        synchronized (DOMAIN_WHITE_LIST) {
            for (String regex : DOMAIN_WHITE_LIST) {
                // Entries are matched as substrings, not as domain suffixes. "img.qq.com" matches
                // "qq.com", and so would any host merely containing it.
                if (alarmDomain.contains(regex)) {
                    INVALID_HOST_CACHE.add(alarmDomain);
                    return true;
                }
            }
        }

        VALID_HOST_CACHE.add(alarmDomain);
        return false;
    }

}

/*
 * The app's router. Route tables (the @Mapping classes of this package) map route paths such as
 * "bfl/user/login" to activities. open() takes a URL in any app scheme ("minebex://bfl/user/login",
 * "beifanli://bb/base/weex?url=..."), a bare route path, an http(s) URL matching sCompatURLRegex
 * whose path is a route, or a beibeiaction:// URI (run through the assets/bundle.json actions); an
 * empty URL with a bundle carrying "url" opens that page in the web view.
 * Query parameters become string extras, with "router_target" holding the route; LoginInterceptor
 * decides whether the target opens or login comes first.
 */
package com.minebex.android.hbrouter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.minebex.android.hbrouter.annotations.Mapping;
import com.minebex.android.hbrouter.interceptor.LoginInterceptor;
import com.valsaro.minebex.core.ActionBundle;
import com.valsaro.minebex.core.MineBexActionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HBRouter {
    public static final String URL_SCHEME = "minebex";
    public static final String ROUTER_TARGET = "router_target";
    /** http(s) URLs matching this are looked up by their path as routes. */
    public static String sCompatURLRegex;

    private static final String[] MAPPINGS = {"HBRouterMappingMine", "HBRouterMappingWeex",
            "HBRouterMappingCompat", "HBRouterMappingWeb", "HBRouterMappingHome"};
    private static final Map<String, Route> sRoutes = new HashMap<>();
    private static final List<String> sOrder = new ArrayList<>();
    private static boolean sInitialized;

    private static final class Route {
        final Class<?> target;
        final HBExtraTypes extraTypes;
        final boolean needLogin;

        Route(Class<?> target, HBExtraTypes extraTypes, boolean needLogin) {
            this.target = target;
            this.extraTypes = extraTypes == null ? new HBExtraTypes() : extraTypes;
            this.needLogin = needLogin;
        }
    }

    private HBRouter() {
    }

    /** Runs every route table of this package that carries @Mapping; tables not built are skipped. */
    public static synchronized void init() {
        if (sInitialized) {
            return;
        }
        sInitialized = true;
        for (String name : MAPPINGS) {
            try {
                Class<?> table = Class.forName(HBRouter.class.getPackage().getName() + "." + name);
                if (table.isAnnotationPresent(Mapping.class)) {
                    table.getMethod("map").invoke(null);
                    table.getMethod("mapAction").invoke(null);
                }
            } catch (ClassNotFoundException e) {
                // this table is not part of the build
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized void map(String route, Class<?> target, HBExtraTypes extraTypes, boolean needLogin,
                                        String sinceVersion, boolean enabled, String description, String owner) {
        if (!enabled) {
            return;
        }
        if (!sRoutes.containsKey(route)) {
            sOrder.add(route);
        }
        sRoutes.put(route, new Route(target, extraTypes, needLogin));
    }

    /** Longer (more specific) routes first, as getTarget lists them. */
    public static synchronized void sort() {
        Collections.sort(sOrder, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return b.length() - a.length();
            }
        });
    }

    public static boolean open(Context context, String url) {
        return open(context, url, null, 0);
    }

    public static boolean open(Context context, String url, Bundle bundle) {
        return open(context, url, bundle, 0);
    }

    /** Returns true when the URL named a route or an action and it was run. */
    public static boolean open(Context context, String url, Bundle bundle, int flags) {
        if (TextUtils.isEmpty(url) && bundle != null && !TextUtils.isEmpty(bundle.getString("url"))) {
            // no target but the page the bundle carries (a Weex page's fallback): the web view shows it
            url = URL_SCHEME + "://bb/base/webview";
        }
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (MineBexActionManager.SCHEME.equals(uri.getScheme())) {
            List<ActionBundle> actions = ActionBundle.findMatching(uri);
            if (actions == null || actions.isEmpty()) {
                return false;
            }
            for (ActionBundle action : actions) {
                action.runForResult();
            }
            return true;
        }
        String path = routeOf(uri);
        Route route = find(path);
        if (route == null) {
            return false;
        }
        Bundle extras = new Bundle();
        if (uri.isHierarchical()) {
            for (String key : uri.getQueryParameterNames()) {
                extras.putString(route.extraTypes.transfer(key), uri.getQueryParameter(key));
            }
        }
        if (bundle != null) {
            extras.putAll(bundle);
        }
        extras.putString(ROUTER_TARGET, path);
        LoginInterceptor interceptor = new LoginInterceptor(context, route.needLogin);
        Class<?> bridge = interceptor.getBridgeClass();
        interceptor.openTarget(route.target, extras, bridge == null ? null : new Intent(context, bridge), flags);
        return true;
    }

    /** The activity a URL or route opens, or null. */
    public static Class<?> getActivityName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Route route = find(routeOf(Uri.parse(url)));
        return route == null ? null : route.target;
    }

    /** The routes that open the page's class, most specific first. */
    public static List<String> getTarget(Object page) {
        List<String> targets = new ArrayList<>();
        if (page == null) {
            return targets;
        }
        init();
        synchronized (HBRouter.class) {
            for (String route : sOrder) {
                if (sRoutes.get(route).target == page.getClass()) {
                    targets.add(route);
                }
            }
        }
        return targets;
    }

    public static String getString(Bundle bundle, String key) {
        return getString(bundle, key, null);
    }

    public static String getString(Bundle bundle, String key, String defaultValue) {
        Object value = bundle == null ? null : bundle.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    /** Reads an int extra, also when it came from a URL query as a string. */
    public static int getInt(Bundle bundle, String key, int defaultValue) {
        Object value = bundle == null ? null : bundle.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    private static synchronized Route find(String path) {
        init();
        return path == null ? null : sRoutes.get(path);
    }

    private static String routeOf(Uri uri) {
        String scheme = uri.getScheme();
        String path;
        if (scheme == null) {
            path = uri.getPath();
        } else if (!uri.isHierarchical()) {
            return null;
        } else if (scheme.equals("http") || scheme.equals("https")) {
            if (sCompatURLRegex == null || !uri.toString().matches(sCompatURLRegex)) {
                return null;
            }
            path = uri.getPath();
        } else {
            path = (uri.getHost() == null ? "" : uri.getHost()) + (uri.getPath() == null ? "" : uri.getPath());
        }
        if (path == null) {
            return null;
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }
}

/*
 * Holds the routing table read from the bundle.json asset, where each entry names an Action class
 * and the exact beibeiaction URI that triggers it. Loading checks the asset's version and builds
 * one ActionBundle per entry, either on a worker thread that reports back through a Handler or
 * inline when no listener is given. When findMatching matches a URI, the entry stores that URI's
 * query values, and runForResult or runWithCallback passes them to handleParams. All callers
 * share the static list.
 */
package com.valsaro.minebex.core;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionBundle {

    private static final String BUNDLE_FILE = "bundle.json";
    private static final String BUNDLES_KEY = "bundles";
    private static final int MSG_LOAD_DONE = 1;

    /**
     * loader and loadHandler are non-null only while an asynchronous load is running; LoadHandler
     * clears both when it finishes.
     */
    private static LoadHandler loadHandler;
    private static LoadThread loader;
    private static volatile List<ActionBundle> bundles;
    /**
     * Query values from the most recent matching URI; a URI without a query leaves this null.
     */
    private Map<String, Object> params;
    private String name;
    private String packageName;
    private String exactUri;
    private Action action;

    public ActionBundle() { }

    /**
     * Failures are printed, not thrown, so a bad entry still yields an object; if parse fails,
     * createAction is skipped and action stays null.
     */
    public ActionBundle(JSONObject actionJson) {
        try {
            parse(actionJson);
            createAction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createAction() {
        try {
            // The class needs a public no-argument constructor and must implement Action;
            // otherwise action stays null.
            String className = packageName + "." + name;
            Class<?> clazz = Class.forName(className);
            action = (Action) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parse(JSONObject actionJson) throws JSONException {
        this.name = actionJson.getString("name").trim();
        String packageName = actionJson.getString("package");
        if (packageName != null) {
            this.packageName = packageName.trim();
        }
        String exactUri = actionJson.getString("exact_uri");
        // Entries whose exact_uri does not begin with beibeiaction are rejected here, before
        // createAction runs.
        if (!exactUri.startsWith(MineBexActionManager.SCHEME)) {
            throw new IllegalArgumentException("Scheme Error, Please Start with " + MineBexActionManager.SCHEME);
        }
        this.exactUri = exactUri;
    }

    public Object runForResult() {
        try {
            // Any throwable, including one from a null action, is printed and becomes a null
            // result, with no callback to report it.
            return action.handleParams((Map<String,String>)(Map<?,?>) params, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public void runWithCallback(Callback callback) {
        try {
            // Failures reach the caller through callback.onError; reporting success or finish is
            // left to the action itself.
            action.handleParams((Map<String,String>)(Map<?,?>) params, callback);
        } catch (Throwable t) {
            t.printStackTrace();
            if (callback != null) {
                callback.onError(action, t);
            }
        }
    }

    /**
     * Synchronized so concurrent lookups do not both start a load. A missing or empty table is
     * first loaded inline with no listener, which blocks; the result is null only when that load
     * left no table.
     */
    public static synchronized List<ActionBundle> findMatching(Uri uri) {
        if (bundles == null || bundles.size() <= 0) {
            loadFromAssets(null, false);
        }
        List<ActionBundle> matches = null;
        if (bundles != null) {
            matches = new ArrayList<ActionBundle>();
            for(ActionBundle bundle : bundles) {
                if (bundle.matches(uri)) {
                    matches.add(bundle);
                }
            }
        }
        return matches;
    }

    public static void load(MineBexActionManager.OnCompleteListener listener) {
        loadFromAssets(listener, true);
    }

    public static void loadFromAssets(MineBexActionManager.OnCompleteListener listener, boolean async) {
        Context context = MineBexActionManager.getContext();
        try {
            InputStream input = context.getAssets().open(BUNDLE_FILE);
            int availableLen = input.available();
            byte[] buf = new byte[availableLen];
            input.read(buf);
            input.close();
            String jsonStr = new String(buf, 0, availableLen);
            JSONObject bundleJson = new JSONObject(jsonStr);
            String assetsVersion = bundleJson.getString("version");
            // An unsupported version throws inside this try, so it takes the same path as an
            // unreadable asset.
            loadVersion(assetsVersion, bundleJson, listener);
        } catch (Exception e) {
            e.printStackTrace();
            // The read is tried once more; a second failure is only printed and leaves the current
            // table untouched.
            try {
                InputStream input = context.getAssets().open(BUNDLE_FILE);
                int availableLen = input.available();
                byte[] buf = new byte[availableLen];
                input.read(buf);
                input.close();
                String jsonStr = new String(buf, 0, availableLen);
                JSONObject bundleJson = new JSONObject(jsonStr);
                String assetsVersion = bundleJson.getString("version");
                loadVersion(assetsVersion, bundleJson, listener);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private boolean matches(Uri uri) {
        String u = uri.toString();
        if (exactUri == null || !u.startsWith(exactUri)) {
            return false;
        }
        int index = u.lastIndexOf("?");
        if (index > 0) {
            params = parseQuery(uri);   //取出query参数
            u = u.substring(0, index);  //去掉query
        } else {
            params = null;
        }
        return exactUri.equals(u);
    }

    private Map<String, Object> parseParams(String s) {
        try {
            String[] params = s.split("&");
            Map<String, Object> paramMap = new HashMap<String, Object>();
            for(String param : params) {
                int index = param.indexOf("=");
                String value = param.substring(index+1);
                if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                    paramMap.put(param.substring(0, index), Boolean.valueOf(value));
                } else if (value.matches("(\\-|\\+){0,1}\\d*\\.\\d+")) {
                    try {
                        paramMap.put(param.substring(0, index), Double.valueOf(value));
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                        paramMap.put(param.substring(0, index), value);
                    }
                } else if (value.matches("\\-{0,1}\\d+")) {
                    try {
                        paramMap.put(param.substring(0, index), Long.valueOf(value));
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                        paramMap.put(param.substring(0, index), value);
                    }
                } else {
                    paramMap.put(param.substring(0, index), value);
                }
            }
            return paramMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts each query value by its shape, tested in order: true or false in any case becomes a
     * Boolean, a decimal with digits after the point becomes a Double, an optional minus followed
     * by digits becomes a Long, and anything else stays a String. Examples: TRUE gives true, -.5
     * gives -0.5 and 42 gives 42L. +7 stays "+7" because the integer pattern allows no plus sign.
     * An integer too large for a long stays a String, and a missing value is stored as an empty
     * String.
     */
    private Map<String, Object> parseQuery(Uri uri) {
        Map<String, Object> paramMap;
        try {
            Set<String> keys = uri.getQueryParameterNames();
            paramMap = new HashMap<String, Object>();
            for(String key : keys) {
                String value = uri.getQueryParameter(key);
                value = value == null ? "" : value;
                if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                    paramMap.put(key, Boolean.valueOf(value));
                } else if (value.matches("(\\-|\\+){0,1}\\d*\\.\\d+")) {
                    try {
                        paramMap.put(key, Double.valueOf(value));
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                        paramMap.put(key, value);
                    }
                } else if (value.matches("\\-{0,1}\\d+")) {
                    try {
                        paramMap.put(key, Long.valueOf(value));
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                        paramMap.put(key, value);
                    }
                } else {
                    paramMap.put(key, value);
                }
            }
            return paramMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private static boolean loadVersion(String version, JSONObject bundleJson, MineBexActionManager.OnCompleteListener listener) {
        // Only version 1.0.0 is understood. A missing bundles array returns false without touching
        // the table, and any other version throws.
        if (version.equals("1.0.0")) {
            try {
                JSONArray actionArray = bundleJson.getJSONArray(BUNDLES_KEY);
                loadAsync(actionArray, listener);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
        throw new UnsupportedOperationException("Unknown version " + version);
    }

    /**
     * Entries go into a fresh list that is published in one assignment, so findMatching never sees
     * a half-filled table. Constructor failures still add an entry; only getJSONObject failures
     * skip one.
     */
    private static void parseBundles(JSONArray actionArray) {
        List<ActionBundle> bundleList = new ArrayList<ActionBundle>(actionArray.length());
        for (int i = 0; i < actionArray.length(); i++) {
            try {
                JSONObject actionJson = actionArray.getJSONObject(i);
                ActionBundle bundle = new ActionBundle(actionJson);
                bundleList.add(bundle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        bundles = bundleList;
    }

    private static void loadAsync(JSONArray actionArray, MineBexActionManager.OnCompleteListener listener) {
        // With no listener, parsing happens now on the calling thread. With a listener, a load
        // already running makes this call a no-op, and this listener is never called.
        if (listener == null) {
            parseBundles(actionArray);
        } else {
            if (loader == null) {
                loader = new LoadThread(actionArray);
                loadHandler = new LoadHandler(listener);
                loader.start();
            }
        }
    }


    /**
     * Built with Handler's default constructor, so it posts to the looper of the thread that
     * called load, which must have one; the listener runs on that thread.
     */
    private static class LoadHandler extends Handler {
        private MineBexActionManager.OnCompleteListener listener;
        public LoadHandler(MineBexActionManager.OnCompleteListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DONE:
                    // Clearing loader lets a later load start a new thread.
                    loader = null;
                    loadHandler = null;
                    if (listener != null) {
                        listener.onComplete();
                    }
                    listener = null;
                    break;

                default:
                    break;
            }
        }
    }

    private static class LoadThread extends Thread {
        JSONArray bundleArray;
        public LoadThread(JSONArray actionArray) {
            this.bundleArray = actionArray;
        }

        @Override
        public void run() {
            // The table is assigned before MSG_LOAD_DONE is sent, so the listener always sees it
            // filled.
            parseBundles(bundleArray);

            Message msg = loadHandler.obtainMessage(MSG_LOAD_DONE);
            msg.sendToTarget();
        }
    }

}

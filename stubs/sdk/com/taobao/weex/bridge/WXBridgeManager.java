/*
 * Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine).
 * The bridge between native code and the JS side. There is no JS engine here: calls that JS would make
 * (a module's @JSMethod by name with its arguments) are made through callModuleMethod, and what native
 * code sends to JS (events, callbacks) goes to the JSReceiver that stands for the page's script.
 */
package com.taobao.weex.bridge;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXBridgeManager {
    private static final WXBridgeManager sInstance = new WXBridgeManager();
    private final Map<String, Class<? extends WXModule>> mModules = new ConcurrentHashMap<>();
    private volatile JSReceiver mJSReceiver;

    public enum BundType {
        Vue, Rax, Others
    }

    /** The page's script: what native code sends to JS. */
    public interface JSReceiver {
        void onFireEvent(String instanceId, String ref, String type, Map<String, Object> params, Map<String, Object> domChanges);

        void onCallback(String instanceId, String callbackId, Object data, boolean keepAlive);
    }

    public static WXBridgeManager getInstance() {
        return sInstance;
    }

    public void setJSReceiver(JSReceiver receiver) {
        mJSReceiver = receiver;
    }

    public void registerModule(String name, Class<? extends WXModule> clazz) {
        mModules.put(name, clazz);
    }

    public Class<? extends WXModule> getModuleClass(String name) {
        return mModules.get(name);
    }

    /** The framework a bundle was built with, from its first-line comment such as // { "framework": "Vue" }. */
    public BundType getBundleType(String url, String code) {
        if (TextUtils.isEmpty(code) || !code.startsWith("//")) {
            return BundType.Others;
        }
        int end = code.indexOf('\n');
        String header = code.substring(2, end < 0 ? code.length() : end).trim();
        try {
            String framework = JSON.parseObject(header).getString("framework");
            return "Vue".equalsIgnoreCase(framework) ? BundType.Vue : "Rax".equalsIgnoreCase(framework) ? BundType.Rax : BundType.Others;
        } catch (RuntimeException e) {
            return BundType.Others;
        }
    }

    /** A module call as JS makes it; the module object of that name is the instance's own. */
    public Object callModuleMethod(String instanceId, String moduleStr, String methodStr, JSONArray args) {
        WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(instanceId);
        if (instance == null) {
            return null;
        }
        WXModule module = instance.getModule(moduleStr);
        return module == null ? null : invokeJSMethod(module, methodStr, args, instanceId);
    }

    public void callback(String instanceId, String callbackId, Object data, boolean keepAlive) {
        JSReceiver receiver = mJSReceiver;
        if (receiver != null) {
            receiver.onCallback(instanceId, callbackId, data, keepAlive);
        }
    }

    public void fireEventOnNode(String instanceId, String ref, String type, Map<String, Object> params, Map<String, Object> domChanges) {
        JSReceiver receiver = mJSReceiver;
        if (receiver != null) {
            receiver.onFireEvent(instanceId, ref, type, params, domChanges);
        }
    }

    private void initWXBridge(boolean remoteDebug) {
        WXEnvironment.sRemoteDebugMode = remoteDebug;
    }

    public void stopRemoteDebug() {
        WXEnvironment.sRemoteDebugMode = false;
    }

    /** Calls target's @JSMethod of that name, each argument converted to its parameter's type. */
    public static Object invokeJSMethod(Object target, String methodName, JSONArray args, String instanceId) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.getName().equals(methodName) || method.getAnnotation(JSMethod.class) == null) {
                    continue;
                }
                Type[] types = method.getGenericParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convertArg(args != null && i < args.size() ? args.get(i) : null, types[i], instanceId);
                }
                try {
                    method.setAccessible(true);
                    return method.invoke(target, values);
                } catch (Exception e) {
                    throw new IllegalStateException("calling " + methodName, e);
                }
            }
        }
        throw new IllegalArgumentException("no @JSMethod " + methodName + " in " + target.getClass().getName());
    }

    /** A JS value as the given parameter type; a callback id becomes a JSCallback. */
    public static Object convertArg(Object value, Type type, String instanceId) {
        if (type == JSCallback.class) {
            return value instanceof String ? new SimpleJSCallback(instanceId, (String) value) : value;
        }
        if (type instanceof Class && value != null && ((Class<?>) type).isInstance(value)) {
            return value;
        }
        if (type == JSONObject.class || type == JSONArray.class) {
            value = JSON.toJSON(value);
        }
        Object converted = TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
        if (converted == null && type instanceof Class && ((Class<?>) type).isPrimitive()) {
            return TypeUtils.cast(type == boolean.class ? Boolean.FALSE : (Object) 0, type, ParserConfig.getGlobalInstance());
        }
        return converted;
    }
}

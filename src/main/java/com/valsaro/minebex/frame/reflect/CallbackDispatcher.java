/*
 * Routes a request's success, error and completion results to methods on the owning component by
 * reflection. Each dispatch scans the component's public methods for the matching annotation whose
 * name equals request.getCallBackAnnotation(), invokes the first match and stops. Any exception
 * from the lookup or from the invoked method itself is caught and dropped, so callers see no
 * failure, and a name with no matching method does nothing.
 */
package com.valsaro.minebex.frame.reflect;

import android.text.TextUtils;

import com.valsaro.minebex.frame.Request;

import java.lang.reflect.Method;

/**
 * Request回调分发器
 */
public class CallbackDispatcher {

    /**
     * Request成功回调的分发
     * @param t Component，拥有Request的实例
     * @param request 具体的请求
     * @param model RequestModel的实例
     * @param <T> model的类型
     */
    public static <T> void dispatchSuccess(Object t, Request request, T model) {
        try {
            // getMethods lists only public methods, inherited ones included, in no fixed order, so
            // a private handler is never found and two handlers with the same name leave which one
            // runs unspecified.
            Method[] methods = t.getClass().getMethods();
            for (Method m : methods) {
                if (m.isAnnotationPresent(RequestSuccess.class)) {
                    // Annotation values are never null, so a request whose callback name is null
                    // matches no handler.
                    if (TextUtils.equals(m.getAnnotation(RequestSuccess.class).name(),
                            request.getCallBackAnnotation())) {
                        // The handler must take exactly one parameter the model can be assigned
                        // to; otherwise invoke throws and the catch below swallows it.
                        m.invoke(t, model);
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Request失败回调的分发
     * @param t Component，拥有Request的实例
     * @param request 具体的请求
     * @param e 失败的源信息
     */
    public static void dispatchError(Object t, Request request, Exception e) {
        try {
            Method[] methods = t.getClass().getMethods();
            for (Method m : methods) {
                if (m.isAnnotationPresent(RequestException.class)) {
                    if (TextUtils.equals(m.getAnnotation(RequestException.class).name(),
                            request.getCallBackAnnotation())) {
                        // Same single-argument rule as dispatchSuccess, with the exception as the
                        // argument.
                        m.invoke(t, e);
                        return;
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Request完成回调的分发
     * @param t Component，拥有Request的实例
     * @param request 具体的请求
     */
    public static void dispatchComplete(Object t, Request request) {
        try {
            Method[] methods = t.getClass().getMethods();
            for (Method m : methods) {
                if (m.isAnnotationPresent(RequestComplete.class)) {
                    if (TextUtils.equals(m.getAnnotation(RequestComplete.class).name(),
                            request.getCallBackAnnotation())) {
                        // Complete handlers are invoked with no arguments, so a handler that
                        // declares parameters fails silently.
                        m.invoke(t);
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}

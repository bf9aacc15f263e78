/*
 * Base for actions whose overloads all do nothing by default, so subclasses override only the ones
 * they need. handleParams picks the overload. Query parameters become JSON and, unless T is
 * String, a T. A callback selects the void overloads and a null result.
 */
package com.valsaro.minebex.core;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public abstract class AbstractAction<T> implements Action<T>{

	public Object action() {
		return null;
	}

	public Object action(T t) {
		return null;
	}

	public void action(Callback callback) {
	}

	public void action(T t, Callback callback) {
	}
	
	public Object handleParams(Map<String, String> params, Callback callback) {
		if (params != null && params.size() > 0) {
			String paramsJson = GsonUtils.toJson(params);
			Object p = paramsJson;
			// Reads T from this subclass's direct generic superclass; a raw subclass makes getType
			// throw.
			Type type = getType();
			if (type != String.class) {
				p = GsonUtils.fromJson(paramsJson, type);
			}
			if (callback != null) {
				action((T)p, callback);
			} else {
				return action((T)p);
			}
		} else {
			if (callback != null) {
				action(callback);
			} else {
				return action();
			}
		}
		return null;
	}
	
	private Type getType() {
		Type genType = getClass().getGenericSuperclass();
        if (genType instanceof Class) {
        	throw new RuntimeException("Missing type parameter.");
        }
        Type[] param = ((ParameterizedType) genType).getActualTypeArguments();
        return param[0];
	}
}

/*
 * Contract for routable actions: four action overloads plus handleParams, which chooses among
 * them.
 */
package com.valsaro.minebex.core;

import java.util.Map;

public interface Action<T> {
	
	Object action();
	
	Object action(T t);
	
	void action(Callback callback);
	
	void action(T t, Callback callback);
	
	Object handleParams(Map<String,String> params, Callback callback);
}

/*
 * Pairs a reflective Method with the object it runs on, so a caller can later invoke it with a
 * single argument and receive the method's return value.
 */
package com.bralevio.api.system.rpc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InvocableMethod {
	
	public InvocableMethod(Method method, Object object) {
		this.method = method;
		this.object = object;
	}
	
	public Object invoke(Object args) throws InvocationTargetException, IllegalAccessException {
		Object ret = method.invoke(object, args);
		return ret;
	}
	
	private Method method = null;
	private Object object = null;
}

/*
 * Turns a reflected method's generic parameter types and generic return type into TypeDiscoverInfo
 * values by passing each through ReflectionUtils.discoverType.
 */
package com.draravio.ad.adsdk.reflection;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MethodParameterDiscover {

	public static List<TypeDiscoverInfo> discoverParameter(Method method) {
		Type[] paramTypeList = method.getGenericParameterTypes();
		// Results keep the declaration order of the parameters; a method with no parameters yields
		// an empty list.
		List<TypeDiscoverInfo> lsRet = new ArrayList<TypeDiscoverInfo>();
		for (Type paramType : paramTypeList) {
			TypeDiscoverInfo discoverInfo = ReflectionUtils.discoverType(paramType);
			lsRet.add(discoverInfo);
		}
		return lsRet;
	}
	
	public static TypeDiscoverInfo discoverReturnType(Method method) {
		Type returnType = method.getGenericReturnType();
		return ReflectionUtils.discoverType(returnType);
	}

}

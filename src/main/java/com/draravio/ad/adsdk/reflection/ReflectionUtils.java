/*
 * Breaks a java.lang.reflect.Type into a tree of TypeDiscoverInfo nodes, one per class, recursing
 * into type arguments.
 */
package com.draravio.ad.adsdk.reflection;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ReflectionUtils {

    /**
     * List&lt;String&gt; gives List with one argument String. Type variables and wildcards give
     * Object.
     */
    public static TypeDiscoverInfo discoverType(Type type) {
        TypeDiscoverInfo info = new TypeDiscoverInfo();
        if (type instanceof Class) {
            info.rawType = (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            info.rawType = (Class<?>) parameterizedType.getRawType();
            for (Type argument : parameterizedType.getActualTypeArguments()) {
                // Through this recursion, Map<String, List<Integer>> gives Map with a String node
                // and a List node that holds Integer.
                info.typeArguments.add(discoverType(argument));
            }
        } else {
            // Generic arrays, type variables and wildcards all end up here.
            info.rawType = Object.class;
        }
        return info;
    }
}

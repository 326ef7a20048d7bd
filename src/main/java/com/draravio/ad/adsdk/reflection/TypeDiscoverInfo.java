package com.draravio.ad.adsdk.reflection;

import java.util.ArrayList;
import java.util.List;

/**
 * A type taken apart: its class and, for a parameterized type, its type arguments.
 */
public class TypeDiscoverInfo {

    public Class<?> rawType;
    public List<TypeDiscoverInfo> typeArguments = new ArrayList<TypeDiscoverInfo>();
}

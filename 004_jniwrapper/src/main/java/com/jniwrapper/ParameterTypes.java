/*
 * Gives each supported parameter class a small type id and builds the flat, self-describing
 * parameter list handed to native calls. The static block fills typeIdMap by loading classes by
 * name. lookupTypeId resolves a parameter's class by exact match or, failing that, by a mapped
 * supertype, and caches the answer in the same map. encodeParameters puts a count before the list
 * and an id before each parameter, adding a size for composite ones. getParameterType locks the
 * shared map, because a lookup can add entries to it.
 */
package com.jniwrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ParameterTypes {
    /**
     * Mapping of parameter class to type id
     */
    public static final Map typeIdMap = new HashMap();

    private static Class constClass;
    private static Class stringArrayClass;
    private static Class pointerParameterClass;
    private static Class stringParameterClass;
    private static Class charClass;
    private static Class wideCharClass;
    private static Class firstCharTypeClass;
    private static Class secondCharTypeClass;
    private static Class boolClass;
    private static Class int64Class;
    private static Class uInt64Class;
    private static Class singleFloatClass;
    private static Class doubleFloatClass;
    private static Class arrayParameterClass;
    private static Class compositeParameterClass;

    static {
        Class cl;
        Integer i;
        Integer zero;

        // Const
        i = new Integer(0);
        zero = i;
        // Each cached Class field is still null when this block runs, so every class is loaded by
        // name here; a missing class ends initialization through loadClass.
        cl = constClass;
        if (cl == null) cl = constClass = loadClass("com.jniwrapper.Const");
        typeIdMap.put(cl, i);
        cl = stringArrayClass;
        if (cl == null) cl = stringArrayClass = loadClass("com.jniwrapper.StringArray");
        typeIdMap.put(cl, i);
        // Pointer
        cl = pointerParameterClass;
        if (cl == null) cl = pointerParameterClass = loadClass("com.jniwrapper.PointerParameter");
        typeIdMap.put(cl, i);
        cl = stringParameterClass;
        if (cl == null) cl = stringParameterClass = loadClass("com.jniwrapper.StringParameter");
        typeIdMap.put(cl, i);

        // Char
        i = new Integer(1);
        // Id 1 covers the character, bool and both integer base classes, so any class extending
        // those bases resolves to 1 through lookupTypeId.
        cl = charClass;
        if (cl == null) cl = charClass = loadClass("com.jniwrapper.Char");
        typeIdMap.put(cl, i);
        cl = wideCharClass;
        if (cl == null) cl = wideCharClass = loadClass("com.jniwrapper.WideChar");
        typeIdMap.put(cl, i);
        cl = firstCharTypeClass;
        if (cl == null) cl = firstCharTypeClass = loadClass("com.jniwrapper.DelegatingIntegerParameter");
        typeIdMap.put(cl, i);
        cl = secondCharTypeClass;
        if (cl == null) cl = secondCharTypeClass = loadClass("com.jniwrapper.AbstractIntegerParameter");
        typeIdMap.put(cl, i);
        cl = boolClass;
        if (cl == null) cl = boolClass = loadClass("com.jniwrapper.Bool");
        typeIdMap.put(cl, i);

        // Int64
        i = new Integer(2);
        cl = int64Class;
        if (cl == null) cl = int64Class = loadClass("com.jniwrapper.Int64");
        typeIdMap.put(cl, i);
        cl = uInt64Class;
        if (cl == null) cl = uInt64Class = loadClass("com.jniwrapper.UInt64");
        typeIdMap.put(cl, i);

        // Float
        i = new Integer(3);
        cl = singleFloatClass;
        if (cl == null) cl = singleFloatClass = loadClass("com.jniwrapper.SingleFloat");
        typeIdMap.put(cl, i);

        // Double
        i = new Integer(4);
        cl = doubleFloatClass;
        if (cl == null) cl = doubleFloatClass = loadClass("com.jniwrapper.DoubleFloat");
        typeIdMap.put(cl, i);

        // Composite; ArrayParameter shares the id of Const
        i = new Integer(5);
        cl = arrayParameterClass;
        if (cl == null) cl = arrayParameterClass = loadClass("com.jniwrapper.ArrayParameter");
        typeIdMap.put(cl, zero);
        // Only CompositeParameter gets id 5, so it is the only class that adds the extra size
        // entry in encodeParameters.
        cl = compositeParameterClass;
        if (cl == null) cl = compositeParameterClass = loadClass("com.jniwrapper.CompositeParameter");
        typeIdMap.put(cl, i);
    }

    public static final int lookupTypeId(Parameter parameter, Map cache) {
        Class cl = parameter.getClass();
        // An exact-class hit comes first. The cache is changed below, so callers must hold its
        // lock, as getParameterType does for typeIdMap.
        Integer i = (Integer) cache.get(cl);
        if (i == null) {
            // The fallback takes the first key that is a superclass or interface of cl. When
            // several keys match, which one comes first depends on HashMap iteration order; a
            // class extending Int64, for example, matches Int64 and gets 2.
            for (Iterator iterator = cache.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (((Class) entry.getKey()).isAssignableFrom(cl)) {
                    i = (Integer) entry.getValue();
                    break;
                }
            }
            if (i == null) {
                throw new RuntimeException("Unable to get parameter type for specified parameter: " + parameter);
            } else {
                // Storing the result makes the next lookup for this class a direct hit.
                cache.put(cl, i);
            }
        }
        return i.intValue();
    }

    public static final int getParameterType(Parameter parameter) {
        synchronized (typeIdMap) {
            return lookupTypeId(parameter, ParameterTypes.typeIdMap);
        }
    }

    public static Parameter[] encodeParameters(Parameter[] parameters) {
        List encodedParameters = new LinkedList();
        // A null array encodes as a single count of zero.
        if (parameters == null) {
            encodedParameters.add(new UInt32(0L));
        } else {
            final int length = parameters.length;
            // For example, an Int64 followed by a CompositeParameter of native size 16 gives [2,
            // 2, int64, 5, 16, composite], six entries.
            encodedParameters.add(new UInt32(length));
            for (int i = 0; i < length; i++) {
                Parameter tmpParameter = parameters[i];
                final int type = getParameterType(tmpParameter);
                encodedParameters.add(new UInt32(type));
                if (type == 5) {
                    final int size = tmpParameter.getNativeSize();
                    encodedParameters.add(new UInt32(size));
                }
                encodedParameters.add(tmpParameter);
            }
        }

        Parameter[] result = new Parameter[encodedParameters.size()];
        encodedParameters.toArray(result);
        return result;
    }

    /**
     * NoClassDefFoundError is an Error, so when thrown from the static block it propagates
     * unwrapped and ParameterTypes fails to initialize.
     */
    public static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

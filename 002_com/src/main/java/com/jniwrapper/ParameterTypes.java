/*
 * Maps parameter classes to small integer type codes and uses them to flatten a parameter list for
 * native calls. The static initializer seeds the table by loading each class by name. A class not
 * in the table falls back to the first registered supertype, and the result is cached under the
 * exact class. encodeParameters emits a count, then for each parameter its code, a byte size when
 * the code is 5, and the parameter itself.
 */
package com.jniwrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ParameterTypes {

    /**
     * Keys are Class objects and values are Integer codes: 0 undefined, 1 int8, 2 uint8, 3 float4,
     * 4 float8, 5 byte sequence. The map grows as subclasses are resolved, so access goes through
     * its own lock.
     */
    protected static final Map typeCodes = new HashMap();

    private static Class conditionalMemberClass;
    private static Class stringArrayClass;
    private static Class addressableClass;
    private static Class taggedClass;
    private static Class charParameterClass;
    private static Class wideCharClass;
    private static Class numberBaseClass;
    private static Class abstractLongValueClass;
    private static Class boolValueClass;
    private static Class eightByteBlockClass;
    private static Class unsignedLongClass;
    private static Class floatValueClass;
    private static Class nativeDoubleClass;
    private static Class containerClass;
    private static Class markerClass;

    static {
        Integer undefinedType = new Integer(0);
        // The class fields are still null here, so each ternary always loads its class. A missing
        // class aborts initialization with NoClassDefFoundError.
        typeCodes.put(conditionalMemberClass == null ? (conditionalMemberClass = loadClass("com.jniwrapper.ConditionalMember")) : conditionalMemberClass, undefinedType);
        typeCodes.put(stringArrayClass == null ? (stringArrayClass = loadClass("com.jniwrapper.StringArray")) : stringArrayClass, undefinedType);
        typeCodes.put(addressableClass == null ? (addressableClass = loadClass("com.jniwrapper.Addressable")) : addressableClass, undefinedType);
        typeCodes.put(taggedClass == null ? (taggedClass = loadClass("com.jniwrapper.Tagged")) : taggedClass, undefinedType);

        Integer int8 = new Integer(1);
        typeCodes.put(charParameterClass == null ? (charParameterClass = loadClass("com.jniwrapper.CharParameter")) : charParameterClass, int8);
        typeCodes.put(wideCharClass == null ? (wideCharClass = loadClass("com.jniwrapper.WideChar")) : wideCharClass, int8);
        typeCodes.put(numberBaseClass == null ? (numberBaseClass = loadClass("com.jniwrapper.NumberBase")) : numberBaseClass, int8);
        typeCodes.put(abstractLongValueClass == null ? (abstractLongValueClass = loadClass("com.jniwrapper.AbstractLongValue")) : abstractLongValueClass, int8);
        typeCodes.put(boolValueClass == null ? (boolValueClass = loadClass("com.jniwrapper.NativeBool")) : boolValueClass, int8);

        Integer uint8 = new Integer(2);
        typeCodes.put(eightByteBlockClass == null ? (eightByteBlockClass = loadClass("com.jniwrapper.EightByteBlock")) : eightByteBlockClass, uint8);
        typeCodes.put(unsignedLongClass == null ? (unsignedLongClass = loadClass("com.jniwrapper.UnsignedLong")) : unsignedLongClass, uint8);

        Integer float4 = new Integer(3);
        typeCodes.put(floatValueClass == null ? (floatValueClass = loadClass("com.jniwrapper.NativeFloat")) : floatValueClass, float4);

        Integer float8 = new Integer(4);
        typeCodes.put(nativeDoubleClass == null ? (nativeDoubleClass = loadClass("com.jniwrapper.NativeDouble")) : nativeDoubleClass, float8);

        Integer byteSequence = new Integer(5);
        // Container is registered with the undefined code 0, and Marker is the only class given
        // code 5.
        typeCodes.put(containerClass == null ? (containerClass = loadClass("com.jniwrapper.Container")) : containerClass, undefinedType);
        typeCodes.put(markerClass == null ? (markerClass = loadClass("com.jniwrapper.Marker")) : markerClass, byteSequence);
    }

    static final int getTypeCode(NativeObject param) {
        // resolveType writes to the shared map, so both the lookup and the cache write happen
        // under the map's lock.
        synchronized (typeCodes) {
            return resolveType(param, typeCodes);
        }
    }


    static final int resolveType(NativeObject param, Map typeTable) {
        Class paramClass = param.getClass();
        Integer typeCode = (Integer) typeTable.get(paramClass);
        if (typeCode == null) {
            Set entries = typeTable.entrySet();
            // The first assignable key wins. HashMap iteration order is unspecified, so a class
            // under two registered supertypes with different codes may get either code.
            for (Iterator it = entries.iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                Class clazz = (Class) e.getKey();
                if (clazz.isAssignableFrom(paramClass)) {
                    typeCode = (Integer) e.getValue();
                    break;
                }

            }
            if (typeCode == null) {
                throw new RuntimeException("Unable to get parameter type for specified parameter: " + param);
            } else {
                // Caches the resolved code under the exact class so later lookups skip the scan.
                typeTable.put(paramClass, typeCode);
            }
        }
        return typeCode.intValue();
    }

    static NativeObject[] encodeParameters(NativeObject[] encodeParameters) {
        List parameters = new LinkedList();
        if (encodeParameters == null) {
            // A null array is encoded as a single count of 0.
            parameters.add(new IntValue(0));
        } else {
            int parameterCount = encodeParameters.length;
            parameters.add(new IntValue(parameterCount));
            for (int i = 0; i < parameterCount; i++) {
                NativeObject param = encodeParameters[i];
                int type = ParameterTypes.getTypeCode(param);
                parameters.add(new IntValue(type));
                // Example: a parameter of code 1 and then a 16-byte parameter of code 5 give count
                // 2, code 1, the first parameter, code 5, size 16, the second parameter.
                if (type == 5) {
                    int size = param.size();
                    parameters.add(new IntValue(size));
                }
                parameters.add(param);
            }
        }

        NativeObject[] paramArray = new NativeObject[parameters.size()];
        parameters.toArray(paramArray);
        return paramArray;
    }

    static Class loadClass(String classNamme) {
        try {
            return Class.forName(classNamme);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error, so a failure in the static initializer
            // makes the class unusable.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

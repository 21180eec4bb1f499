/*
 * Extends ParameterTypes with a Union mapping and turns a parameter array into a flat descriptor
 * array. The result holds a count, then for each member its type id, its native size when the id
 * is 5 or 6, and the member itself.
 */
package com.jniwrapper;

import java.util.LinkedList;
import java.util.List;

public class ParameterTypeEncoder extends ParameterTypes {

    private static Class unionClass;

    static {
        // register Union with type id 6
        Integer UNION = new Integer(6);
        if (unionClass == null) {
            unionClass = loadClass("com.jniwrapper.Union");
        }
        // Once this runs, encodeParameters gives every Union member a native-size word.
        typeIdMap.remove(unionClass);
        if (unionClass == null) {
            unionClass = loadClass("com.jniwrapper.Union");
        }
        typeIdMap.put(unionClass, UNION);
    }

    public static Parameter[] encodeParameters(Parameter[] source) {
        List parameters = new LinkedList();
        // A null source yields a single UInt32 zero, the same result an empty array produces.
        if (source == null) {
            parameters.add(new UInt32(0L));
        } else {
            int structMemberCount = source.length;
            // total parameters count
            parameters.add(new UInt32(structMemberCount));
            for (int i = 0; i < structMemberCount; i++) {
                Parameter p = source[i];
                int typeId = getParameterType(p);

                // type id of i-th member
                parameters.add(new UInt32(typeId));

                // Example: a type-5 member of native size 12 becomes three entries, UInt32(5),
                // UInt32(12) and the member; other ids give two entries.
                if (typeId == 5 || typeId == 6) {
                    int length = p.getNativeSize();  // native size of the member
                    parameters.add(new UInt32(length)); //attach native size
                }
                parameters.add(p);
            }
        }
        final Parameter[] struct = new Parameter[parameters.size()];
        parameters.toArray(struct);
        return struct;
    }

    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError so the static initializer
     * can call this without a try block.
     */
    public static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

/*
 * Encodes a parameter array into the flat sequence handed to a native call: a count, then for each
 * parameter its type code, a byte size for codes 5 and 6, and the parameter itself. The static
 * block re-registers Union in the shared typeCodes map.
 */
package com.jniwrapper;

import java.util.LinkedList;
import java.util.List;

/**
 * The intent of this class to implement signature building and native format encoding.
 */
final class SignatureBuilder extends ParameterTypes {
    private static Class unionClass;

    static {
        // Class Union is given type code 6 here, replacing whatever ParameterTypes registered for it.
        typeCodes.remove(unionClass == null ? (unionClass = loadClass("com.jniwrapper.Union")) : unionClass);
        typeCodes.put(unionClass == null ? (unionClass = loadClass("com.jniwrapper.Union")) : unionClass, new Integer(6));
    }

    static NativeObject[] encodeParameters(NativeObject[] params) {
        List items = new LinkedList();

        // A null array encodes as a lone zero count.
        if (params == null) {
            items.add(new IntValue(0L));
        }
        else {
            int count = params.length;
            items.add(new IntValue(count));

            for (int i = 0; i < count; ++i) {
                NativeObject param = params[i];
                int typeCode = getTypeCode(param);
                items.add(new IntValue(typeCode));
                // Codes 5 and 6 carry the size, so parameters of codes 1 and 5, the latter 12
                // bytes long, give 2, 1, p0, 5, 12, p1.
                if (typeCode == 5 || typeCode == 6) {
                    int size = param.size();
                    items.add(new IntValue(size));
                }
                items.add(param);
            }
        }

        NativeObject[] result = new NativeObject[items.size()];
        items.toArray(result);
        return result;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

package com.jniwrapper;

import java.util.LinkedList;
import java.util.List;

/**
 * Class for performing conversions between class-based representation of the parameter type and integer codes defined in the
 * platform-specific implementation binary.
 */
final class ParameterEncoder extends TypeCodes {

    static {
        // Registers the class CompositeParameter with type code 6.
        Class c;
        Integer code;

        try {
            c = Class.forName("com.jniwrapper.CompositeParameter");
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as NoClassDefFoundError, so ParameterEncoder fails to
            // initialize.
            throw new NoClassDefFoundError(e.getMessage());
        }

        code = new Integer(6);
        TYPE_CODES.remove(c);
        TYPE_CODES.put(c, code);
    }


    /**
     * The layout is the count, then for each parameter its type code, its size for codes 5 and 6,
     * and the parameter itself. For example, codes 1 and 5 (size 8) give [2, 1, p0, 5, 8, p1]. A
     * null array encodes as a single zero count, the same as an empty array.
     */
    static Parameter[] encodeParameters(final Parameter[] params) {
        List list = new LinkedList();

        if (params == null) {
            Parameter p = new UnsignedInt(0L);
            list.add(p);
        } else {
            int paramCount = params.length;

            Parameter param = new UnsignedInt(paramCount);
            list.add(param);

            for (int i = 0; i < paramCount; i++) {
                Parameter p = params[i];

                int code = getTypeCode(p);
                param = new UnsignedInt(code);
                list.add(param);

                // type codes 5 and 6 are followed by the parameter size
                if (code == 5 || code == 6) {
                    int size = p.getSize();
                    param = new UnsignedInt(size);
                    list.add(param);
                }

                list.add(p);
            }
        }

        Parameter[] result = new Parameter[list.size()];
        list.toArray(result);

        return result;
    }

}

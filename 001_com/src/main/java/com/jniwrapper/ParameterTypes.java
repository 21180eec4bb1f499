/*
 * Gives each parameter an integer type id by its class and flattens an argument list into
 * UnsignedInt headers followed by the parameters themselves. Ids come from one shared map of
 * classes and interfaces. getTypeId locks that map and hands it to lookupTypeId, which both reads
 * and extends it, so a class resolved once through a supertype is later found by direct lookup.
 * encodeParameters calls getTypeId for every parameter in array order.
 */
package com.jniwrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class ParameterTypes
{
    /**
     * Maps parameter classes to the native type codes passed to the call.
     */
    protected final static Map typeIds = new HashMap();

    /**
     * Ids 0 to 5 are used. The local named enumInOut (5) goes only to Composite, and
     * ResizableParameter shares id 0 with the pointer and ValueMarker entries.
     */
    static
    {
        Integer intInOut = new Integer(0);
        typeIds.put(Pointer.class, intInOut);
        typeIds.put(Pointer.VoidPointer.class, intInOut);
        typeIds.put(PointerAware.class, intInOut);
        typeIds.put(ValueMarker.class, intInOut);
        Integer stringInOut = new Integer(1);
        typeIds.put(NativeBoolean.class, stringInOut);
        typeIds.put(WideChar.class, stringInOut);
        typeIds.put(NativeSizedValue.class, stringInOut);
        typeIds.put(NativeNumber.class, stringInOut);
        typeIds.put(CharValue.class, stringInOut);
        Integer floatInOut = new Integer(2);
        typeIds.put(SignedLong.class, floatInOut);
        typeIds.put(PlatformLong.class, floatInOut);
        Integer boolInOut = new Integer(3);
        typeIds.put(FloatValue.class, boolInOut);
        Integer voidInOut = new Integer(4);
        typeIds.put(NativeDouble.class, voidInOut);
        Integer enumInOut = new Integer(5);
        typeIds.put(ResizableParameter.class, intInOut);
        typeIds.put(Composite.class, enumInOut);
    }

    /**
     * An exact class hit returns at once. Otherwise the first entry whose key is assignable from
     * the class, in the HashMap's iteration order, gives the id, and that id is stored under the
     * concrete class. Example: a ByteParameter is not a key; it takes NativeNumber's 1 if no other
     * assignable key comes first, and afterwards ByteParameter maps to 1 directly. When nothing
     * matches, a RuntimeException is thrown and nothing is cached.
     */
    final static int lookupTypeId(Parameter parameter, Map typeCache)
    {
        Class parameterClass = parameter.getClass();
        Integer objTypeId = (Integer)typeCache.get(parameterClass);
        if (objTypeId == null)
        {
            Iterator iter = typeCache.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry)iter.next();
                Class supportedClass = (Class)entry.getKey();

                if (supportedClass.isAssignableFrom(parameterClass))
                {
                    objTypeId = (Integer)entry.getValue();
                    break;
                }
            }

            if (objTypeId == null)
            {
                throw new RuntimeException("Unable to get parameter type for specified parameter: " + parameter);
            }

            // The put happens after the loop has ended, so the iterator is not in use while the
            // map changes.
            typeCache.put(parameterClass, objTypeId);
        }

        return objTypeId.intValue();
    }

    static final int getTypeId(Parameter parameter)
    {
        // The lock spans both the scan and the insert, so no two threads scan and insert into the
        // HashMap at once.
        synchronized (typeIds)
        {
            Map typeIds = ParameterTypes.typeIds;
            return lookupTypeId(parameter, typeIds);
        }
    }

    /**
     * Layout: the count, then for each parameter its type id, its size when the id is 5, and the
     * parameter itself. For example, one structure of size 12 gives [1, 5, 12,
     * parameter]. A null array encodes as a single count of 0.
     */
    static Parameter[] encodeParameters(Parameter[] parameters) throws CloneNotSupportedException
    {
        List encodedParameters = new LinkedList();
        if (parameters == null)
        {
            encodedParameters.add(new UnsignedInt(0L));
        }
        else
        {
            int paramCount = parameters.length;
            encodedParameters.add(new UnsignedInt(paramCount));

            for (int i = 0; i < paramCount; i++)
            {
                Parameter parameter = parameters[i];
                int typeId = getTypeId(parameter);
                encodedParameters.add(new UnsignedInt(typeId));
                // Only id 5 entries get the extra size header, taken from getSize without
                // alignment.
                if (typeId == 5)
                {
                    int size = parameter.getSize();
                    encodedParameters.add(new UnsignedInt(size));
                }
                encodedParameters.add(parameter);
            }
        }

        // The result holds 1 + 2n elements plus one per id 5 parameter, e.g. two id 1 parameters
        // and one id 5 parameter give 1 + 2 + 2 + 3 = 8.
        Parameter[] resultingArray = new Parameter[encodedParameters.size()];
        encodedParameters.toArray(resultingArray);
        return resultingArray;
    }
}

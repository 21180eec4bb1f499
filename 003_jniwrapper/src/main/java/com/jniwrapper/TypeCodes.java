package com.jniwrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class TypeCodes {

    /**
     * Class-to-code map that also caches resolved subclasses. Any access must hold the TYPE_CODES
     * lock, as getTypeCode does.
     */
    protected static final Map TYPE_CODES = new HashMap();

    static {
      Integer zeroId = new Integer(0);
      TYPE_CODES.put(ConditionalMember.class, zeroId);
      TYPE_CODES.put(PlatformStringArray.class, zeroId);
      TYPE_CODES.put(PointerType.class, zeroId);
      TYPE_CODES.put(Marker.class, zeroId);

      Integer id;
      id = new Integer(1);
      TYPE_CODES.put(MemoryValue.class, id);
      TYPE_CODES.put(CharValue.class, id);
      TYPE_CODES.put(NumericValue.class, id);
      TYPE_CODES.put(BooleanValue.class, id);
      TYPE_CODES.put(WideChar.class, id);

      id = new Integer(2);
      TYPE_CODES.put(LongArrayType.class, id);
      TYPE_CODES.put(UnsignedLong.class, id);

      id = new Integer(3);
      TYPE_CODES.put(NativeFloat.class, id);

      id = new Integer(4);
      TYPE_CODES.put(CDouble.class, id);

      id = new Integer(5);
      TYPE_CODES.put(ArrayParameter.class, zeroId);
      // Code 5 is the one encodeParameters follows with the parameter's size.
      TYPE_CODES.put(Aggregate.class, id);
    }

    /**
     * Gets FFI type code for the passed parameter according to the type codes map.
     *
     * @param parameter The parameter to find type code for
     * @param typeCodes Map of classes and appropriate type codes to look for
     * @return integer value of FFI type code
     */
    static final int findTypeCode(Parameter parameter, Map typeCodes)
    {
        Integer id;
        Class parameterClass = parameter.getClass();
        // An exact class hit skips the scan.
        id = (Integer) typeCodes.get(parameterClass);
        // If not found in the collection, perform full search
        if (id == null)
        {
            // HashMap order decides which matching supertype wins. The result is stable only if
            // all matches share a code, and it is fixed once cached.
            for (Iterator i = typeCodes.entrySet().iterator(); i.hasNext();)
            {
                Map.Entry entry = (Map.Entry) i.next();
                Class c = (Class) entry.getKey();
                if (c.isAssignableFrom(parameterClass))
                {
                    id = (Integer) entry.getValue();
                    break;
                }
            }
            if (id == null)
            {
                // Unmapped parameter types fail here, at encode time.
                throw new RuntimeException("Unable to get parameter type for specified parameter: " + parameter);
            }
            // Caches the match so later lookups of this class are exact. This write is why
            // getTypeCode locks the map.
            typeCodes.put(parameterClass, id);
        }
        return id.intValue();
    }

    /**
     * Gets FFI type code for the passed parameter.
     *
     * @param parameter The parameter to find type code for
     * @return integer value of FFI type code
     */
    static final int getTypeCode(Parameter parameter)
    {
        synchronized(TYPE_CODES)
        {
            return findTypeCode(parameter, TYPE_CODES);
        }
    }

    /**
     * Encodes array of parameters into a single array.
     *
     * @param parameters array of parameters to encode
     * @return encoded array of parameters
     */
    static Parameter[] encodeParameters(Parameter[] parameters) {
    // Layout: count, then per parameter its code, its size for code 5, and the parameter itself.
    // Example: one CDouble gives [1, 4, p]; null gives [0].
    List tempList = new LinkedList();
    if (parameters == null) {
      tempList.add(new UnsignedInt(0L));
    } else {
      int count = parameters.length;
      tempList.add(new UnsignedInt(count));
      for (int i = 0; i < count; i++) {
        Parameter p = parameters[i];
        int typeCode = getTypeCode(p);
        tempList.add(new UnsignedInt(typeCode));
        // type code 5 is followed by the parameter size
        if (typeCode == 5) {
          int length = p.getSize();
          tempList.add(new UnsignedInt(length));
        }
        tempList.add(p);
      }
    }
    Parameter[] result = new Parameter[tempList.size()];
    tempList.toArray(result);
    return result;
  }
}

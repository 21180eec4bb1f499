/*
 * Classifies parameters for native calls and encodes a parameter array into a flat tagged list.
 * The static block registers LongInt in the inherited typeIdMap and builds typeCodes from it.
 * getTypeCode and getStructureEntries sort structures and unions of 1 to 16 bytes through the same
 * checks: isDirectlyPassable, then isCallbackSafe, then StructureMarshaller or UnionCallSignature.
 * The first returns a flag value, the second the entries, and encodeParameters uses the entries
 * for type-5 parameters.
 */
package com.jniwrapper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TypeSignature extends ParameterTypes {
  /**
   * Contains every typeIdMap mapping plus BitField and the 1- and 2-byte integer and character
   * classes, which are added to this map only.
   */
  public static final Map typeCodes = new HashMap();

  /**
   * Classes loaded on first use by UnionCallSignature: AbstractFloat, and the integer class
   * AbstractIntegerParameter.
   */
  static Class abstractFloatClass;
  static Class stringClass;

  static {
    Integer id;

    id = new Integer(2);
    typeIdMap.put(LongInt.class, id);

    // The copy comes after LongInt is registered, so typeCodes includes LongInt too.
    typeCodes.putAll(typeIdMap);

    id = new Integer(-2);
    typeCodes.put(BitField.class, id);

    id = new Integer(7);
    typeCodes.put(Char.class, id);
    typeCodes.put(Int8.class, id);
    typeCodes.put(UInt8.class, id);

    id = new Integer(8);
    typeCodes.put(Int16.class, id);
    typeCodes.put(UInt16.class, id);
    typeCodes.put(WideChar.class, id);
    typeCodes.put(ShortInt.class, id);
    typeCodes.put(UShortInt.class, id);
  }


  /**
   * Walks nested structures and array elements recursively. Any leaf whose typeIdMap id is -1, 3
   * or 4 fails the whole tree, and every other id passes. An empty member list passes.
   */
  private static boolean isDirectlyPassable(Parameter[] params) {
    for (int i = 0; i < params.length; i++) {
      if (params[i] instanceof Structure) {
        Structure struct = (Structure) params[i];

        if (!isDirectlyPassable(struct.getMembers())) {
          return false;
        }
      } else if (params[i] instanceof PrimitiveArray) {
        PrimitiveArray array = (PrimitiveArray) params[i];

        if (!isDirectlyPassable(array.getElements())) {
          return false;
        }
      } else {
        int typeId = lookupTypeId(params[i], typeIdMap);
        switch (typeId) {
          case -1:
          case 3:
          case 4:
            return false;

        }
      }
    }
    return true;
  }

  /**
   * The reverse rule: every leaf must have id 3 or 4, and any other id fails. Nesting is walked
   * the same way.
   */
  private static boolean isCallbackSafe(Parameter[] params) {
    for (int i = 0; i < params.length; i++) {
      if (params[i] instanceof Structure) {
        Structure struct = (Structure) params[i];

        if (!isCallbackSafe(struct.getMembers())) {
          return false;
        }
      } else if (params[i] instanceof PrimitiveArray) {
        PrimitiveArray array = (PrimitiveArray) params[i];

        if (!isCallbackSafe(array.getElements())) {
          return false;
        }
      } else {
        int typeId = lookupTypeId(params[i], typeIdMap);
        switch (typeId) {
          case 3:
          case 4:
            break;
          default:
            return false;

        }
      }
    }
    return true;
  }

  /**
   * Returns null for a null parameter, for a size of 0 or over 16, and when marshalling fails;
   * encodeParameters then falls back to raw bytes.
   */
  private static List getStructureEntries(Parameter param, boolean createParamsOnly) {
    int size = (param == null ? 0 : param.getNativeSize());
    if ((size <= 0) || (size > 16)) {
      return null;
    }

    if (param instanceof Structure) {
      // A 16-byte structure is split into two Int64 halves read from its bytes. A leading Int32 2
      // is followed by a tag and a value for each half: tag 2 when it is directly passable, 4 when
      // it is callback-safe.
      if ((size == 16) && isDirectlyPassable(((Structure) param).getMembers())) {
        byte[] buffer = Parameter.toBytes(param);
        Int64 i0 = new Int64();
        i0.writeToBytes(buffer, 0);
        Int64 i1 = new Int64();
        i1.writeToBytes(buffer, 8);
        List entries = new LinkedList();
        entries.add(new Int32(2));
        entries.add(new Int32(2));
        entries.add(i0);
        entries.add(new Int32(2));
        entries.add(i1);
        return entries;
      } else if ((size == 16) && isCallbackSafe(((Structure) param).getMembers())) {
        byte[] buffer = Parameter.toBytes(param);
        Int64 i0 = new Int64();
        i0.writeToBytes(buffer, 0);
        Int64 i1 = new Int64();
        i1.writeToBytes(buffer, 8);
        List entries = new LinkedList();
        entries.add(new Int32(2));
        entries.add(new Int32(4));
        entries.add(i0);
        entries.add(new Int32(4));
        entries.add(i1);
        return entries;
      } else {
        // Other structures go through StructureMarshaller, and its entries are returned only when
        // buildEntries succeeds.
        StructureMarshaller structureMarshaller = new StructureMarshaller((Structure) param, 2, false);
        boolean valid = structureMarshaller.buildEntries();
        if (valid) {
          return structureMarshaller.entries;
        }
      }
    } else if (param instanceof Union) {
      UnionCallSignature unionCallSignature = new UnionCallSignature((Union) param, 2, false);
      boolean valid = unionCallSignature.buildSignature();
      if (valid) {
        return unionCallSignature.encodedValues;
      }
    }
    return null;
  }


  /**
   * Follows the same path as getStructureEntries but returns a flag value; 0 means the parameter
   * could not be classified.
   */
  public static int getTypeCode(Parameter parameter) {
    int size = (parameter == null ? 0 : parameter.getNativeSize());
    if ((size <= 0) || (size > 16)) {
      return 0;
    }

    if (parameter instanceof Structure) {
      if ((size == 16) && isDirectlyPassable(((Structure) parameter).getMembers())) {
        return 136;
      } else if ((size == 16) && isCallbackSafe(((Structure) parameter).getMembers())) {
        return 72;
      } else {
        StructureMarshaller structureMarshaller = new StructureMarshaller((Structure) parameter, 2, false);
        boolean valid = structureMarshaller.buildEntries();
        int paramCount = structureMarshaller.chunkCount;
        int handleCount = structureMarshaller.doubleCount;
        if (valid) {
          int flags = 8;
          // When there are both chunks and doubles, the second entry, read as an Int32, decides
          // the result: 24 if it equals 4, otherwise 40. Otherwise two doubles give 8|64 = 72 and
          // any other double count gives 9, while two chunks give 136 and any other chunk count
          // gives 12. With neither, the result stays 8.
          if ((paramCount > 0) && (handleCount > 0)) {
            long vis = ((Int32) structureMarshaller.entries.get(1)).getValue();
            if (vis == 4L) {
              flags = 24;
            } else {
              flags = 40;
            }
          } else if (handleCount > 0) {
            flags |= (handleCount == 2) ? 64 : 1;
          } else if (paramCount > 0) {
            flags |= (paramCount == 2) ? 128 : 4;
          }
          return flags;
        }
      }
    } else if (parameter instanceof Union) {
      UnionCallSignature unionCallSignature = new UnionCallSignature((Union) parameter, 2, false);
      boolean valid = unionCallSignature.buildSignature();

      if (valid) {
        int paramCount = unionCallSignature.parameterCount;
        int gpRegCount = unionCallSignature.slotCount;
        int flags = 0;
        // Unions over 8 bytes map to 136, 72, 40 or 24, in order of which count is checked first.
        // Smaller unions give 12 when they have parameters and 9 when they do not.
        if (parameter.getNativeSize() > 8) {
          if (paramCount > 1) {
            flags = 136;
          } else if (gpRegCount > 1) {
            flags = 72;
          } else if (paramCount > 0) {
            flags = 40;
          } else {
            flags = 24;
          }
        } else if (paramCount > 0) {
          flags = 12;
        } else {
          flags = 9;
        }
        return flags;
      }
    }
    return 0;
  }

  /**
   * The output starts with a UInt32 count of input parameters, not of entries; a null input yields
   * only a zero count. Each parameter adds its type code and its value. A type-5 parameter is
   * instead written as marker 6 followed by its structure entries when those exist, or else
   * carries its byte size between the code and the value. Two plain parameters give five items:
   * the count, then a code and value for each.
   */
  public static Parameter[] encodeParameters(Parameter[] params) {
    List entries = new LinkedList();

    if (params == null) {
      entries.add(new UInt32(0));
    } else {
      int numberParameters = params.length;
      entries.add(new UInt32(numberParameters));

      for (int i = 0; i < numberParameters; i++) {
        Parameter param = params[i];
        int typeCode = getParameterType(param);
        if (typeCode == 5) {
          List structureEntries = getStructureEntries(param, false);
          if (structureEntries != null) {
            entries.add(new UInt32(6));
            entries.addAll(structureEntries);
            continue;
          }
          int size = param.getNativeSize();
          entries.add(new UInt32(typeCode));
          entries.add(new UInt32(size));
          entries.add(param);

        } else {
          entries.add(new UInt32(typeCode));
          entries.add(param);
        }
      }
    }

    Parameter[] parameterArray = new Parameter[entries.size()];
    entries.toArray(parameterArray);
    return parameterArray;
  }

}

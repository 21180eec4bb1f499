/*
 * Classifies a Structure's members into a flat list of tagged entries and counts the chunk and
 * double slots they occupy. The constructor flattens primitive arrays into their elements.
 * buildEntries then walks the flattened parameters, appending an Int32 tag for each and, unless
 * omitValues is set, the value. It fails when a layout rule is broken or when chunkCount plus
 * doubleCount exceeds limit. Some neighbouring parameters are packed together into one 8-byte
 * Int64 or DoubleFloat entry.
 */
package com.jniwrapper;

public class ParameterLayout extends ParameterSequence {
  private int paramIndex;
  private int entryCount;
  /**
   * Bytes already used in the current 8-byte chunk. Reaching exactly 8 closes the chunk; going
   * past 8 fails the build.
   */
  private int bitOffset;
  private boolean complete = false;

  /**
   * Once called, a type-3 parameter followed by a type 1, 7 or 8 parameter makes buildEntries
   * fail.
   */
  public final void markComplete(boolean valid) {
    complete = true;
  }

  /**
   * Primitive arrays are expanded so each element is classified on its own. For example, members
   * {Int32, array of 3} become 4 parameters. The array is replaced whenever it holds array
   * members.
   */
  public ParameterLayout(Structure structure, int flags, boolean createParamsOnly) {
    super(structure.getMembers(), 2, createParamsOnly);
    int paramCount = 0;
    boolean hasArray = false;
    for (int i = 0; i < parameters.length; i++) {
      if (parameters[i] instanceof PrimitiveArray) {
        PrimitiveArray pa = (PrimitiveArray) parameters[i];
        paramCount += pa.getLength();
        hasArray = true;
      } else {
        paramCount++;
      }
    }
    // The array is rebuilt only if an array was seen; both loops count elements the same way, so k
    // ends equal to paramCount.
    if (hasArray) {
      Parameter[] newParams = new Parameter[paramCount];
      int k = 0;
      for (int i = 0; i < parameters.length; i++) {
        if (parameters[i] instanceof PrimitiveArray) {
          PrimitiveArray pa = (PrimitiveArray) parameters[i];
          for (int p = 0; p < pa.getLength(); p++) {
            newParams[k++] = pa.getElement(p);
          }
        } else {
          newParams[k++] = parameters[i];
        }
      }
      parameters = newParams;
    }
  }

  public final boolean buildEntries() {
    entryCount = 0;
    bitOffset = 0;
    chunkCount = 0;
    doubleCount = 0;
    // Placeholder for the number of entries, set once all parameters are processed.
    Int32 sizeInt = new Int32();
    // The placeholder is added before any tags so that the count comes first in entries.
    entries.add(sizeInt);
    paramIndex = 0;

    for (paramIndex = 0; paramIndex < parameters.length; paramIndex++) {
      int nParams = parameters.length;
      // Type ids are looked up with ParameterHelperMacOsIntel64.sizeMap. Any id without a case
      // below fails the build.
      int typeId = ParameterTypes.lookupTypeId(parameters[paramIndex], ParameterHelperMacOsIntel64.sizeMap);
      switch (typeId) {
        case -2:

          // Only the last BitField of an adjacent run is encoded, as one tag-7 entry per storage
          // byte. Example: 4 storage bytes at bitOffset 6 give 10, so one chunk closes and
          // bitOffset becomes 2.
          while (paramIndex + 1 < nParams && parameters[paramIndex + 1] instanceof BitField) {
            paramIndex++;
          }

          BitField bf = (BitField) parameters[paramIndex];
          byte[] bytes = Parameter.toBytes(bf.getStorage());
          int size = bytes.length;
          for (int i = 0; i < size; i++) {
            entries.add(new Int32(7));
            if (!omitValues) {
              entries.add(new Int8(bytes[i]));
            }
            entryCount++;
          }
          if (size + bitOffset >= 8) {
            chunkCount++;
            bitOffset = size + bitOffset - 8;
          } else {
            bitOffset += size;
          }
          break;
        case -1:
        case 0:
        case 2:
          // These types need a chunk boundary, so a partly filled chunk fails. Each one takes a
          // whole chunk under tag 2.
          if (bitOffset != 0) {
            return false;
          }
          chunkCount++;
          entries.add(new Int32(2));
          if (!omitValues) {
            entries.add(parameters[paramIndex]);
          }
          entryCount++;
          break;
        case 1:
        case 7:
        case 8:
          // At a chunk boundary, a value followed by a type-3 parameter is packed with it into one
          // Int64 tagged 2. The first parameter fills bytes 0 to 3 and the second bytes 4 to 7.
          // This consumes both indices and counts in doubleCount, not in chunkCount.
          if ((bitOffset == 0) && (paramIndex + 1 < nParams) && (bitOffset < 8)
              && (ParameterTypes.lookupTypeId(parameters[paramIndex + 1], ParameterHelperMacOsIntel64.sizeMap) == 3)) {
            entries.add(new Int32(2));
            if (!omitValues) {
              byte[] memory = new byte[8];
              parameters[paramIndex].readFromBytes(memory, 0);
              parameters[paramIndex + 1].readFromBytes(memory, 4);
              Int64 parameter = new Int64();
              parameter.writeToBytes(memory, 0);
              entries.add(parameter);
            }
            paramIndex++;
            doubleCount++;
            entryCount++;
            break;
          } else {
            // Otherwise the value joins the current chunk. A value of native size 2 at bitOffset 6
            // fills the chunk to 8, and the check after the switch then closes it.
            bitOffset += parameters[paramIndex].getNativeSize();
            entries.add(new Int32(typeId));
            if (!omitValues) {
              entries.add(parameters[paramIndex]);
            }
            entryCount++;
            break;
          }
        case 3:

          // A type-3 parameter that has a successor is always paired with it; a successor of any
          // other type fails the build.
          if (paramIndex + 1 < nParams) {
            switch (ParameterTypes.lookupTypeId(parameters[paramIndex + 1], ParameterHelperMacOsIntel64.sizeMap)) {
              case 1:
              case 7:
              case 8:
                // An open chunk is closed first, and the pair is then packed into an Int64 tagged
                // 2 that takes one double slot.
                if (complete) {
                  return false;
                }
                if (bitOffset != 0) {
                  bitOffset = 0;
                  chunkCount++;
                }
                entries.add(new Int32(2));
                if (!omitValues) {
                  byte[] memory = new byte[8];
                  parameters[paramIndex].readFromBytes(memory, 0);
                  parameters[paramIndex + 1].readFromBytes(memory, 4);
                  Int64 parameter = new Int64();
                  parameter.writeToBytes(memory, 0);
                  entries.add(parameter);
                }
                paramIndex++;
                doubleCount++;
                entryCount++;
                break;

              // Two type-3 parameters are packed the same way, but the 8 bytes are read back as a
              // DoubleFloat tagged 4.
              case 3:
                if (bitOffset != 0) {
                  bitOffset = 0;
                  chunkCount++;
                }
                entries.add(new Int32(4));
                if (!omitValues) {
                  byte[] memory = new byte[8];
                  parameters[paramIndex].readFromBytes(memory, 0);
                  parameters[paramIndex + 1].readFromBytes(memory, 4);
                  DoubleFloat parameter = new DoubleFloat();
                  parameter.writeToBytes(memory, 0);
                  entries.add(parameter);
                }
                paramIndex++;
                doubleCount++;
                entryCount++;
                break;

              default:
                return false;
            }
            break;
          }

          // Last parameter
          if (bitOffset > 0 && bitOffset <= 4) {
            bitOffset += parameters[paramIndex].getNativeSize();
            entries.add(new Int32(1));
            if (!omitValues) {
              entries.add(parameters[paramIndex]);
            }
          } else {
            chunkCount += bitOffset > 0 ? 1 : 0;
            bitOffset = 0;
            doubleCount++;
            entries.add(new Int32(typeId));
            if (!omitValues) {
              entries.add(parameters[paramIndex]);
            }
          }
          entryCount++;
          break;
        case 4:
          // Like the chunk types, type 4 needs a boundary, but it counts as a double slot.
          if (bitOffset != 0) {
            return false;
          }
          entries.add(new Int32(typeId));
          if (!omitValues) {
            entries.add(parameters[paramIndex]);
          }
          doubleCount++;
          entryCount++;
          break;

        default:
          return false;
      }
      // The checks run after every parameter, so the build stops at the first overflow.
      if (bitOffset > 8) {
        return false;
      }

      if (bitOffset == 8) {
        chunkCount++;
        bitOffset = 0;
      }
      if (chunkCount + doubleCount > limit) {
        return false;
      }
    }

    // The count of entries goes into the placeholder. A chunk still open at the end is counted
    // before the final limit check.
    sizeInt.setValue(entryCount);
    if (bitOffset > 0) {
      chunkCount++;
      bitOffset = 0;
      if (chunkCount + doubleCount > limit) {
        return false;
      }
    }

    return true;
  }
}

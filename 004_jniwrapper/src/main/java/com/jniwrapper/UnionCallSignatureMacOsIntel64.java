/*
 * Encodes a union for the macOS Intel 64-bit call path as two Int32 header entries, optionally
 * followed by the union's current value. Member types are looked up in
 * ParameterHelperMacOsIntel64.sizeMap and sorted into classes that update the header and the
 * inherited chunkCount and doubleCount. An unsupported member makes buildSignature return false.
 */
package com.jniwrapper;

public class UnionCallSignatureMacOsIntel64 extends ParameterSequence {
    /**
     * The union's current member; among array members, only this one is encoded.
     */
    private Parameter unionParameter;

    public UnionCallSignatureMacOsIntel64(Union union, int libraryVersion, boolean skipValues) {
        super(union.getMembers(), 2, skipValues);
        this.unionParameter = union.getCurrentMember();
    }

    public final boolean buildSignature() {
        // The first entry starts at 1 and becomes an array length only for arrays over 8 bytes.
        // The second starts at 2 and is overwritten with a type or element code.
        Int32 slotCountParam = new Int32(1);
        Int32 parameterCountParam = new Int32(2);
        entries.add(slotCountParam);
        entries.add(parameterCountParam);
        // With omitValues set, only type entries are produced and no member values are added.
        if (!omitValues) {
            entries.add(unionParameter);
        }
        for (int i = 0; i < parameters.length; ++i) {
            int typeId;
            final Parameter param = parameters[i];
            if (param instanceof PrimitiveArray) {
                typeId = 5;
            } else {
                // collapse the type code into the classes handled below
                switch (ParameterTypes.lookupTypeId(param, ParameterHelperMacOsIntel64.sizeMap)) {
                    case -1:
                    case 0:
                    case 1:
                    case 2:
                    case 7:
                    case 8:
                        typeId = 2;
                        break;
                    case 3:
                        typeId = 3;
                        break;
                    case 4:
                        typeId = 4;
                        break;
                    default:
                        typeId = -1;
                }
            }

            if (typeId == -1) {
                return false;
            }

            if (typeId == 3 || typeId == 4) {
                // Float classes take over the code and add to doubleCount only while chunkCount is
                // 0. So once a class 2 member has counted a chunk, later float members change
                // neither the code nor doubleCount.
                if (chunkCount == 0) {
                    parameterCountParam.setValue(typeId);
                    doubleCount++;
                }
            } else if (typeId == 5) {
                // Array members that are not the union's current member contribute nothing.
                if (parameters[i] == unionParameter) {
                    Parameter element = ((PrimitiveArray) parameters[i]).getElement(0);
                    int elementCode = ParameterTypes.lookupTypeId(element, ParameterHelperMacOsIntel64.sizeMap);
                    int size = parameters[i].getNativeSize();
                    // An array over 8 bytes is split into elements. Length 3 and size 24 set the
                    // first entry to 3, swap the union value for element 0, and add two pairs of
                    // element code and element.
                    if (size > 8) {
                        int arrayLength = ((PrimitiveArray) parameters[i]).getLength();
                        slotCountParam.setValue(arrayLength);
                        if (!omitValues) {
                            entries.remove(unionParameter);
                            entries.add(((PrimitiveArray) parameters[i]).getElement(0));
                        }

                        // Element codes are added for the second and later elements even when
                        // omitValues drops the values themselves.
                        for (int ii = 1; ii < arrayLength; ++ii) {
                            entries.add(new Int32(elementCode));
                            if (!omitValues) {
                                entries.add(((PrimitiveArray) parameters[i]).getElement(ii));
                            }
                        }
                    }

                    Class parameterClass = ((PrimitiveArray) parameters[i]).getComponentType();
                    Class primitiveArrayClass = ParameterHelperMacOsIntel64.boolClass2 == null ? (ParameterHelperMacOsIntel64.boolClass2 = ParameterHelperMacOsIntel64.loadClass("com.jniwrapper.AbstractFloat")) : ParameterHelperMacOsIntel64.boolClass2;
                    // Checked against AbstractFloat first. A float array sets the code only while
                    // chunkCount is 0, and counts an extra double when its size is over 8 bytes.
                    if (primitiveArrayClass.isAssignableFrom(parameterClass)) {
                        if (chunkCount == 0) {
                            parameterCountParam.setValue(elementCode);
                            doubleCount++;
                        }
                        if (size > 8) {
                            ++doubleCount;
                        }
                    } else {
                        // The class cached in this field is AbstractIntegerParameter. A matching
                        // array always sets the code and adds two chunks when its size is over 8
                        // bytes, otherwise one; any other component class returns false.
                        primitiveArrayClass = ParameterHelperMacOsIntel64.pointerClass == null ? (ParameterHelperMacOsIntel64.pointerClass = ParameterHelperMacOsIntel64.loadClass("com.jniwrapper.AbstractIntegerParameter")) : ParameterHelperMacOsIntel64.pointerClass;
                        if (primitiveArrayClass.isAssignableFrom(parameterClass)) {
                            parameterCountParam.setValue(elementCode);
                            chunkCount++;

                            if (size > 8) {
                                ++chunkCount;
                            }
                        } else {
                            return false;
                        }
                    }
                }
            } else {
                // Class 2 members always overwrite the code, so the last one wins, and each adds
                // one chunk.
                parameterCountParam.setValue(typeId);
                chunkCount++;
            }
        }

        return true;
    }
}

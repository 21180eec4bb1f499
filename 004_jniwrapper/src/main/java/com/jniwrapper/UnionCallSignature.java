/*
 * Encodes a union for a native call as a header of two Int32 values, optionally followed by the
 * union's current value. Each member is sorted into a class, and the members update that header
 * and the inherited parameterCount and slotCount. Any member whose class cannot be encoded makes
 * buildSignature return false.
 */
package com.jniwrapper;

public class UnionCallSignature extends AbstractSizedEncoder {
    /**
     * The member currently held by the union; it is the only array member that affects the
     * encoding.
     */
    private Parameter unionParameter;

    public UnionCallSignature(Union union, int libraryVersion, boolean skipValues) {
        super(union.getMembers(), 2, skipValues);
        this.unionParameter = union.getCurrentMember();
    }

    public final boolean buildSignature() {
        // The first header value starts at 1 and is overwritten with an array length only for
        // arrays over 8 bytes. The second starts at 2 and ends up holding a type or element code,
        // not a count.
        Int32 slotCountParam = new Int32(1);
        Int32 parameterCountParam = new Int32(2);
        encodedValues.add(slotCountParam);
        encodedValues.add(parameterCountParam);
        // With skipValues set, only the type information is encoded and no member values are
        // added.
        if (!skipValues) {
            encodedValues.add(unionParameter);
        }
        for (int i = 0; i < parameters.length; ++i) {
            int typeId;
            final Parameter param = parameters[i];
            if (param instanceof PrimitiveArray) {
                typeId = 5;
            } else {
                // collapse the type code into the classes handled below
                switch (ParameterTypes.lookupTypeId(param, TypeSignature.typeCodes)) {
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
                // Float classes only set the code while parameterCount is still 0. Example: a
                // class 2 member followed by a class 3 member sets the code to 2 and
                // parameterCount to 1, and the second member then changes nothing.
                if (parameterCount == 0) {
                    parameterCountParam.setValue(typeId);
                    slotCount++;
                }
            } else if (typeId == 5) {
                // Array members other than the current member are skipped entirely.
                if (parameters[i] == unionParameter) {
                    Parameter element = ((PrimitiveArray) parameters[i]).getElement(0);
                    int elementCode = ParameterTypes.lookupTypeId(element, TypeSignature.typeCodes);
                    int size = parameters[i].getNativeSize();
                    // Arrays over 8 bytes are spread into their elements. For a current member of
                    // length 4 and size 16, the header gets 4, the union value is replaced by
                    // element 0, and three pairs of element code and element follow.
                    if (size > 8) {
                        int arrayLength = ((PrimitiveArray) parameters[i]).getLength();
                        slotCountParam.setValue(arrayLength);
                        if (!skipValues) {
                            encodedValues.remove(unionParameter);
                            encodedValues.add(((PrimitiveArray) parameters[i]).getElement(0));
                        }

                        // One element code is added for every element after the first, even when
                        // skipValues leaves out the element values.
                        for (int ii = 1; ii < arrayLength; ++ii) {
                            encodedValues.add(new Int32(elementCode));
                            if (!skipValues) {
                                encodedValues.add(((PrimitiveArray) parameters[i]).getElement(ii));
                            }
                        }
                    }

                    Class parameterClass = ((PrimitiveArray) parameters[i]).getComponentType();
                    Class primitiveArrayClass = TypeSignature.abstractFloatClass == null ? (TypeSignature.abstractFloatClass = TypeSignature.loadClass("com.jniwrapper.AbstractFloat")) : TypeSignature.abstractFloatClass;
                    // The component class is checked against AbstractFloat first. A float array
                    // sets the code only if parameterCount is 0, and adds one more slot when its
                    // size is over 8 bytes.
                    if (primitiveArrayClass.isAssignableFrom(parameterClass)) {
                        if (parameterCount == 0) {
                            parameterCountParam.setValue(elementCode);
                            slotCount++;
                        }
                        if (size > 8) {
                            ++slotCount;
                        }
                    } else {
                        // The class cached in this field is AbstractIntegerParameter. An integer
                        // array always takes the code and counts two parameters when its size is
                        // over 8 bytes, otherwise one.
                        primitiveArrayClass = TypeSignature.stringClass == null ? (TypeSignature.stringClass = TypeSignature.loadClass("com.jniwrapper.AbstractIntegerParameter")) : TypeSignature.stringClass;
                        if (primitiveArrayClass.isAssignableFrom(parameterClass)) {
                            parameterCountParam.setValue(elementCode);
                            parameterCount++;

                            if (size > 8) {
                                ++parameterCount;
                            }
                        } else {
                            return false;
                        }
                    }
                }
            } else {
                // Class 2 always overwrites the code, so the last such member decides it, and each
                // one adds a parameter.
                parameterCountParam.setValue(typeId);
                parameterCount++;
            }
        }

        return true;
    }

}

/*
 * Checks how the 64-bit Linux encoder turns parameters into code items and classifies small
 * structures, what sizes C layouts get, and that a missing library, function or variable raises
 * UnsatisfiedLinkError. Expected code lists are written in the form the codes helper produces.
 */
package com.jniwrapper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * The rules the calls rest on: type codes, struct classification, layout and sizes, and what
 * happens when a library or function is missing.
 */
class CallEncodingRulesTest {

    private static Structure struct(Parameter... members) {
        return new Structure(members);
    }

    /** The code items of an encoded list, with -1 in place of the values they announce. */
    private static long[] codes(Parameter[] items) {
        long[] result = new long[items.length];
        for (int i = 0; i < items.length; i++) {
            // Code items are Int32 or UnsignedInt and keep their number; any other item carries a
            // value and becomes -1, so a list reads code, -1, code, -1 and so on.
            result[i] = items[i] instanceof UnsignedInt || items[i] instanceof Int32
                    ? ((LongValue) items[i]).getValue() : -1;
        }
        return result;
    }

    @Test
    void scalarsAreEncodedWithTheirTypeCodes() {
        Parameter[] items = Linux64ParameterEncoder.encodeParameters(new Parameter[]{
                new Int16(), new CharValue(), new PointerValue(), new UnsignedLong(), new NativeFloat(),
                new CDouble(), new ObjectPointer(new Int32()), new WideString("s"),
                new ArrayParameter(Int32.class, 2)});
        // The leading 9 matches the nine parameters, then each gives a code and a value: 1 for
        // Int16 and CharValue, 2 for PointerValue and UnsignedLong, 3 for the float, 4 for the
        // double, and 0 for the pointer, wide string and array.
        assertArrayEquals(new long[]{9, 1, -1, 1, -1, 2, -1, 2, -1, 3, -1, 4, -1, 0, -1, 0, -1, 0, -1}, codes(items));
        assertEquals(0, Linux64ParameterEncoder.encodeParameters(null).length - 1);
    }

    @Test
    void smallStructuresAreClassifiedByEightbyte() {
        // The results are classification codes: two ints and a float followed by an int get the
        // same code, while a plain scalar and a 24-byte structure of three doubles both get 0.
        assertEquals(12, Linux64ParameterEncoder.getAlignment(struct(new Int32(), new Int32())));
        assertEquals(9, Linux64ParameterEncoder.getAlignment(struct(new NativeFloat(), new NativeFloat())));
        assertEquals(72, Linux64ParameterEncoder.getAlignment(struct(new CDouble(), new NativeFloat())));
        assertEquals(136, Linux64ParameterEncoder.getAlignment(struct(new LongArrayType(), new Int16())));
        assertEquals(24, Linux64ParameterEncoder.getAlignment(struct(new CDouble(), new ByteParameter())));
        assertEquals(40, Linux64ParameterEncoder.getAlignment(struct(new NativeFloat(), new Int32(), new CDouble())));
        assertEquals(12, Linux64ParameterEncoder.getAlignment(
                new CompositeParameter(new Parameter[]{new NativeFloat(), new Int32()})));
        assertEquals(0, Linux64ParameterEncoder.getAlignment(new Int32()));
        assertEquals(0, Linux64ParameterEncoder.getAlignment(
                struct(new CDouble(), new CDouble(), new CDouble())));
    }

    @Test
    void structuresByValueArePiecesOrRawBytes() {
        CDouble half = new CDouble();
        half.readFrom(PlatformContext.convertDoubleToCDouble(0.5), 0);
        Parameter[] items = Linux64ParameterEncoder.encodeParameters(new Parameter[]{
                struct(half, new Int32(7)),
                struct(new LongArrayType(), new LongArrayType(), new ByteParameter())});
        // The leading 2 matches the two parameters; the first structure is split into pieces whose
        // value items hold the double's bits and 7, while the second goes as one raw block.
        assertArrayEquals(new long[]{2, 6, 2, 4, -1, 2, -1, 5, 24, -1}, codes(items));
        assertEquals(Double.doubleToLongBits(0.5), ((LongArrayType) items[4]).getValue());
        assertEquals(7, ((LongArrayType) items[6]).getValue());
    }

    @Test
    void structureLayoutFollowsTheCAlignment() {
        // A byte then an int pads to 8 so the int sits at offset 4; a short then a byte pads to 4;
        // a double beside a byte gives 16 in either order.
        assertEquals(8, struct(new ByteParameter(), new Int32()).getSize());
        assertEquals(4, struct(new Int16(), new ByteParameter()).getSize());
        assertEquals(16, struct(new ByteParameter(), new CDouble()).getSize());
        assertEquals(16, struct(new CDouble(), new ByteParameter()).getSize());
        // Storage sizes differ from layout sizes: an Int16 takes a full 8-byte slot, and the array
        // and wide string take 8 as they go by pointer.
        assertEquals(8, new Int16().getStorageSize());
        assertEquals(24, struct(new CDouble(), new CDouble(), new Int32()).getStorageSize());
        assertEquals(8, new ArrayParameter(CDouble.class, 5).getStorageSize());
        assertEquals(8, new WideString("passed by pointer").getStorageSize());
        assertEquals(4, PlatformContext.getWideCharLength());
        assertEquals(8, PlatformContext.getLongLength());
    }

    @Test
    void missingLibraryOrFunctionFails() {
        Library missing = new Library("/nonexistent/libmissing.so");
        assertThrows(UnsatisfiedLinkError.class, missing::load);
        Library libc = new Library("libc.so.6");
        assertThrows(UnsatisfiedLinkError.class, () -> libc.findFunction("no_such_function_in_libc"));
        assertThrows(UnsatisfiedLinkError.class, () -> libc.bindVariable("no_such_variable_in_libc", new Int32()));
    }
}

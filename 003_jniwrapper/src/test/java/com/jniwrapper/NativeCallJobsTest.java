/*
 * Exercises the call layer against the real C library: integer, floating-point and string
 * arguments, pointers the callee writes through, structures by pointer and by value, arrays, bit
 * fields, returned C strings, a bound global variable and native memory. All tests share one
 * Library handle, and calls pass the result holder first and the arguments after.
 */
package com.jniwrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * One test per job a caller of the native-call layer has, each a real call into the C library.
 */
class NativeCallJobsTest {
    private static final Library LIBC = new Library("libc.so.6");

    /** A narrow C string as a byte array parameter, passed by pointer. */
    private static ArrayParameter cString(String s) {
        // The terminator is appended before encoding, so the array length counts it: "native call"
        // gives 12 bytes while strlen reports 11.
        byte[] bytes = (s + '\0').getBytes(StandardCharsets.US_ASCII);
        ArrayParameter array = new ArrayParameter(ByteParameter.class, bytes.length);
        array.readFrom(bytes, 0);
        return array;
    }

    @Test
    void callsWithIntegerArguments() {
        Int32 result = new Int32();
        LIBC.findFunction("abs").invoke(result, new Int32(-42));
        assertEquals(42, result.getValue());

        PointerValue longResult = new PointerValue();
        PointerValue argument = new PointerValue();
        // The value lies outside the int range, so getting 5000000000 back shows that all 64 bits
        // reach labs and return.
        argument.setValue(-5000000000L);
        LIBC.findFunction("labs").invoke(longResult, argument);
        assertEquals(5000000000L, longResult.getValue());
    }

    @Test
    void callsWithFloatingPointArguments() {
        CDouble result = new CDouble();
        CDouble value = new CDouble();
        value.readFrom(PlatformContext.convertDoubleToCDouble(1.5), 0);
        // ldexp(1.5, 3) is 1.5 times 2 to the 3rd, 12.0.
        LIBC.findFunction("ldexp").invoke(result, value, new Int32(3));
        assertEquals(12.0, result.getValue());

        NativeFloat floatResult = new NativeFloat();
        NativeFloat magnitude = new NativeFloat();
        magnitude.readFrom(PlatformContext.convertDoubleToCFloat(2.5), 0);
        NativeFloat sign = new NativeFloat();
        sign.readFrom(PlatformContext.convertDoubleToCFloat(-1.0), 0);
        // copysignf keeps the magnitude 2.5 and takes the sign of -1.0, giving -2.5.
        LIBC.findFunction("copysignf").invoke(floatResult, magnitude, sign);
        assertEquals(-2.5, floatResult.getValue());
    }

    @Test
    void callsWithStringArguments() {
        NativePointer result = new NativePointer();
        LIBC.findFunction("strlen").invoke(result, cString("native call"));
        assertEquals(11, result.getValue());

        LIBC.findFunction("wcslen").invoke(result, new WideString("wide text"));
        assertEquals(9, result.getValue());
    }

    @Test
    void pointerArgumentReceivesWhatTheCalleeWrote() {
        // Eight bytes hold the seven of "123abc" with its terminator; end is a pointer to a
        // pointer that strtol sets to the first character it did not parse, 'a', three bytes in.
        Memory text = BufferFactory.getFactory().createMemory(8);
        text.writeByteArray(0, "123abc\0".getBytes(StandardCharsets.US_ASCII));
        ObjectPointer end = new ObjectPointer(new ObjectPointer.AddressPointer());
        PointerValue result = new PointerValue();

        LIBC.findFunction("strtol").invoke(result, new ObjectPointer.AddressPointer(text.getAddress()), end, new Int32(10));

        assertEquals(123, result.getValue());
        assertEquals(text.getAddress() + 3, ((ObjectPointer.AddressPointer) end.getTarget()).getValue());
    }

    @Test
    void structureByPointerIsFilledByTheCallee() {
        PointerValue time = new PointerValue();
        // One year of days plus 5 hours, 1 minute and 1 second past the epoch, which gmtime_r
        // turns into second 1, minute 1, hour 5, day 1 of month 0, year 71 counted from 1900.
        time.setValue(86400L * 365 + 3600 * 5 + 61);
        Parameter[] fields = new Parameter[11];
        for (int i = 0; i < 9; i++) {
            fields[i] = new Int32();
        }
        fields[9] = new PointerValue();
        fields[10] = new ObjectPointer.AddressPointer();
        // Nine ints, a long and a pointer: the 36 bytes of ints pad to 40 for the 8-byte long, and
        // the pointer ends the layout at 56.
        Structure tm = new Structure(fields);
        ObjectPointer.AddressPointer returned = new ObjectPointer.AddressPointer();

        LIBC.findFunction("gmtime_r").invoke(returned, new ObjectPointer(time), new ObjectPointer(tm));

        assertEquals(56, tm.getSize());
        long[] expected = {1, 1, 5, 1, 0, 71};  // sec, min, hour, mday, mon, year
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((Int32) tm.getMembers()[i]).getValue(), "field " + i);
        }
        // gmtime_r returns its result pointer on success and null on failure.
        assertNotEquals(0, returned.getValue());
    }

    @Test
    void structuresPassedAndReturnedByValue() {
        Structure quotient = new Structure(new Parameter[]{new Int32(), new Int32()});
        // 47 divided by 5 gives quotient 9 and remainder 2, returned as a structure by value.
        LIBC.findFunction("div").invoke(quotient, new Int32(47), new Int32(5));
        assertEquals(9, ((Int32) quotient.getMembers()[0]).getValue());
        assertEquals(2, ((Int32) quotient.getMembers()[1]).getValue());

        Structure longQuotient = new Structure(new Parameter[]{new PointerValue(), new PointerValue()});
        PointerValue numerator = new PointerValue();
        numerator.setValue(-7000000001L);
        PointerValue denominator = new PointerValue();
        denominator.setValue(1000000000L);
        // C division truncates toward zero, so -7000000001 over 1000000000 gives -7 with remainder
        // -1.
        LIBC.findFunction("ldiv").invoke(longQuotient, numerator, denominator);
        assertEquals(-7L, ((PointerValue) longQuotient.getMembers()[0]).getValue());
        assertEquals(-1L, ((PointerValue) longQuotient.getMembers()[1]).getValue());

        // struct in_addr { uint32_t s_addr; } in network byte order: 10.1.2.3
        Structure address = new Structure(new Parameter[]{new UnsignedInt(0x0302010AL)});
        ExternalString text = new ExternalString(true);
        // Stored low byte first, 0x0302010A lies in memory as the bytes 10, 1, 2, 3, which
        // inet_ntoa prints in that order.
        LIBC.findFunction("inet_ntoa").invoke(text, address);
        assertEquals("10.1.2.3", text.readString());
    }

    @Test
    void arraysAreCopiedByTheCallee() {
        ArrayParameter source = new ArrayParameter(Int32.class, 4);
        for (int i = 0; i < 4; i++) {
            source.setElement(i, new Int32(i * 11 - 7));
        }
        ArrayParameter target = new ArrayParameter(Int32.class, 4);
        PointerValue count = new PointerValue();
        // The 16 bytes are the four 4-byte ints -7, 4, 15 and 26.
        count.setValue(16);
        LIBC.findFunction("memcpy").invoke(new ObjectPointer.AddressPointer(), target, source, count);
        for (int i = 0; i < 4; i++) {
            assertEquals(i * 11 - 7, ((Int32) target.getElement(i)).getValue());
        }
    }

    @Test
    void nestedArraysAreCopiedByTheCallee() {
        ArrayParameter row = new ArrayParameter(Int32.class, 2);
        ArrayParameter plane = new ArrayParameter(row, 2);
        ArrayParameter source = new ArrayParameter(plane, 2);  // int[2][2][2]
        for (int i = 0; i < 8; i++) {
            // row and plane are reused for every element; the assertions expect setElement to take
            // their contents at the time of the call, so source[0] gets its complete plane at i =
            // 3 and source[1] at i = 7.
            row.setElement(i % 2, new Int32(i * 11 - 7));
            plane.setElement(i / 2 % 2, row);
            source.setElement(i / 4, plane);
        }
        ArrayParameter target = new ArrayParameter(plane, 2);
        PointerValue count = new PointerValue();
        // 32 bytes cover all eight 4-byte ints of the int[2][2][2] array.
        count.setValue(32);
        LIBC.findFunction("memcpy").invoke(new ObjectPointer.AddressPointer(), target, source, count);
        for (int i = 0; i < 8; i++) {
            ArrayParameter copied = (ArrayParameter) ((ArrayParameter) target.getElement(i / 4)).getElement(i / 2 % 2);
            assertEquals(i * 11 - 7, ((Int32) copied.getElement(i % 2)).getValue());
        }
    }

    @Test
    void structureMemberChangedBetweenCalls() {
        // struct in_addr as its four bytes, passed by pointer twice
        Structure address = new Structure(new Parameter[]{new UnsignedByte((short) 10), new UnsignedByte((short) 1),
                new UnsignedByte((short) 2), new UnsignedByte((short) 3)});
        ObjectPointer pointer = new ObjectPointer(address);
        ArrayParameter text = new ArrayParameter(ByteParameter.class, 16);
        ExternalString result = new ExternalString(true);
        Function inetNtop = LIBC.findFunction("inet_ntop");
        // 2 is AF_INET on Linux; inet_ntop writes the dotted text into the 16-byte buffer and
        // returns a pointer to it.
        inetNtop.invoke(result, new Int32(2), pointer, text, new Int32(16));
        assertEquals("10.1.2.3", result.readString());

        ((UnsignedByte) address.getMembers()[0]).setValue(192);
        // The second result shows the changed member reaches native memory before the same pointer
        // is passed again.
        inetNtop.invoke(result, new Int32(2), pointer, text, new Int32(16));
        assertEquals("192.1.2.3", result.readString());
    }

    @Test
    void bitFieldsArePackedIntoTheirStructure() {
        // struct in_addr as bit fields of 4, 4, 8 and 16 bits, passed by pointer
        BitField low = new BitField(4);
        BitField high = new BitField(4);
        BitField second = new BitField(8);
        BitField rest = new BitField(16);
        // Packed from the low bits of a little-endian word, the fields give byte 0 = 10 + 0 * 16 =
        // 10, byte 1 = 1, and 0x0302 as bytes 2 and 3, so the address reads 10.1.2.3.
        Structure address = new Structure(new Parameter[]{low, high, second, rest});
        low.setValue(10);
        second.setValue(1);
        rest.setValue(0x0302);
        ArrayParameter text = new ArrayParameter(ByteParameter.class, 16);
        ExternalString result = new ExternalString(true);
        LIBC.findFunction("inet_ntop").invoke(result, new Int32(2), new ObjectPointer(address), text, new Int32(16));
        assertEquals("10.1.2.3", result.readString());
    }

    @Test
    void charAboveAsciiWrittenByTheCallee() {
        CharValue c = new CharValue();
        PointerValue count = new PointerValue();
        count.setValue(1);
        // memset fills the one byte of c with 0xE9; reading it back as the character U+00E9 shows
        // the byte is taken as unsigned.
        LIBC.findFunction("memset").invoke(new ObjectPointer.AddressPointer(), new ObjectPointer(c), new Int32(0xE9), count);
        assertEquals("\u00e9", c.toString());
    }

    @Test
    void readsTheCStringTheCalleeReturns() {
        ArrayParameter text = cString("key=value");
        ExternalString tail = new ExternalString(true);
        // strchr returns a pointer into text at the '=', so the string read from it is the tail of
        // the original.
        LIBC.findFunction("strchr").invoke(tail, text, new Int32('='));
        assertEquals("=value", tail.readString());
    }

    @Test
    void bindsAGlobalVariable() {
        Int32 optind = new Int32();
        // POSIX starts optind at 1, and nothing here calls getopt.
        LIBC.bindVariable("optind", optind);
        assertEquals(1, optind.getValue());
    }

    @Test
    void allocatesAndAccessesNativeMemory() {
        Memory memory = BufferFactory.getFactory().createMemory(16);
        assertNotEquals(0, memory.getAddress());
        memory.writeInt(0, 0x12345678);
        memory.writeLong(8, -2L);
        // resize keeps the earlier contents, as the reads at offsets 0 and 8 after it show.
        memory.resize(32);
        memory.writeByteArray(16, "memory\0".getBytes(StandardCharsets.US_ASCII));

        assertEquals(32, memory.getSize());
        assertEquals(0x12345678, memory.readInt(0));
        assertEquals(-2L, memory.readLong(8));
        NativePointer length = new NativePointer();
        // The string written at offset 16 is reached by raw address; strlen counts the six letters
        // of "memory".
        LIBC.findFunction("strlen").invoke(length, new ObjectPointer.AddressPointer(memory.getAddress() + 16));
        assertEquals(6, length.getValue());
    }
}

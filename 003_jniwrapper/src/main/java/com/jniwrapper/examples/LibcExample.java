/*
 * Loads the C library by its soname, calls abs with -42 and wcslen on a wide string, and prints
 * both results through their toString.
 */
package com.jniwrapper.examples;

import com.jniwrapper.Function;
import com.jniwrapper.Int32;
import com.jniwrapper.Library;
import com.jniwrapper.NativePointer;
import com.jniwrapper.WideString;

/**
 * Calls two functions of the C library and prints what they return.
 */
public final class LibcExample {
    private LibcExample() {
    }

    public static void main(String[] args) {
        Library libc = new Library("libc.so.6");

        Int32 absolute = new Int32();
        Function abs = libc.findFunction("abs");
        abs.invoke(absolute, new Int32(-42));
        System.out.println("abs(-42) = " + absolute);

        // The first command-line argument, when given, replaces the default text that wcslen
        // measures.
        String text = args.length > 0 ? args[0] : "Hello, C library";
        NativePointer length = new NativePointer();
        libc.findFunction("wcslen").invoke(length, new WideString(text));
        System.out.println("wcslen(\"" + text + "\") = " + length);
    }
}

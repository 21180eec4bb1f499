/*
 * Turns the current C errno into text: the static block binds libc's errno variable to errnoValue
 * and looks up strerror, and getErrorMessage passes the value read at call time to strerror, so it
 * must run right after the failing call.
 */
package com.teamdev.filewatch.linux;

import com.jniwrapper.Function;
import com.jniwrapper.NativeString;
import com.jniwrapper.NativeInt;

final class Errno {
    private static NativeInt errnoValue = new NativeInt();
    private static Function strerrorFunction;

    static {
        LibC.getInstance().bindVariable("errno", errnoValue);
        strerrorFunction = LibC.getInstance().getFunction("strerror");

    }

    public static String getErrorMessage() throws CloneNotSupportedException {
        int errnoValueInt = (int) errnoValue.getValue();
        NativeInt errno = new NativeInt(errnoValueInt);
        NativeString errorMessage = new NativeString(false);
        strerrorFunction.invoke(errorMessage, errno);

        return errorMessage.readString();
    }
}

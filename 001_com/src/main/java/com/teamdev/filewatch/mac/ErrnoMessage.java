/*
 * Turns the C errno value into readable text by binding the errno variable and the strerror
 * function once, when the class loads, and then calling strerror on the current errno.
 */
package com.teamdev.filewatch.mac;

import com.jniwrapper.Function;
import com.jniwrapper.NativeString;
import com.jniwrapper.NativeInt;

final class ErrnoMessage {
    private static NativeInt errnoValue = new NativeInt();
    private static Function strerrorFunction;

    static {
        SystemLibrary.getInstance().bindVariable("errno", errnoValue);
        strerrorFunction = SystemLibrary.getInstance().getFunction("strerror");
    }

    public static String lastErrorMessage()
            throws CloneNotSupportedException {
        // The errno value is copied into a fresh int argument, and the string that strerror
        // returns is read back as the message.
        NativeInt error = new NativeInt((int)errnoValue.getValue());
        NativeString errmsg = new NativeString(false);
        strerrorFunction.invoke(errmsg, error);
        return errmsg.readString();
    }
}

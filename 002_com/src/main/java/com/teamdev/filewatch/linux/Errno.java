/*
 * Reads the C library's errno through a bound variable and turns it into text with strerror. This
 * lets errors from the native calls be reported right after those calls fail.
 */
package com.teamdev.filewatch.linux;

import com.jniwrapper.ExternalString;
import com.jniwrapper.Function;
import com.jniwrapper.Int32;

final class Errno {

    private static Int32 errnoValue = new Int32();
    
    private static Function strerrorFunction;

    static {
        LibC.getInstance().bindVariable("errno", errnoValue);
        strerrorFunction = LibC.getInstance().getFunction("strerror");
    }

    public static String getLastErrorMessage() {
        Int32 error = new Int32((int)errnoValue.getValue());
        ExternalString message = new ExternalString(false);
        strerrorFunction.invoke(message, error);
        return message.readString();
    }
}

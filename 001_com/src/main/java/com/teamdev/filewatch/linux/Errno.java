package com.teamdev.filewatch.linux;

import com.jniwrapper.Function;
import com.jniwrapper.aj;
import com.jniwrapper.ch;

final class Errno {
    private static ch errnoValue = new ch();
    private static Function strerrorFunction;

    static {
        // Binds errnoValue to libc's errno, so each read sees its current value.
        LibC.getInstance().getVariable("errno", errnoValue);
        strerrorFunction = LibC.getInstance().getFunction("strerror");

    }

    /**
     * Call right after the failing libc call, since any later libc call may overwrite errno.
     */
    public static String getErrorMessage() throws CloneNotSupportedException {
        int errnoValueInt = (int) errnoValue.b();
        ch errno = new ch(errnoValueInt);
        aj errorMessage = new aj(false);
        strerrorFunction.a(errorMessage, errno);

        return errorMessage.e();
    }
}

package com.teamdev.filewatch.linux;

import com.jniwrapper.Function;
import com.jniwrapper.au;
import com.jniwrapper.br;

final class Errno {

    /**
     * Bound to the C library errno symbol at class load, so each call reads the current value.
     */
    private static au errnoValue = new au();
    
    private static Function strerrorFunction;

    static {
        LibC.isLoaded().a("errno", errnoValue);
        strerrorFunction = LibC.isLoaded().a("strerror");
    }

    /**
     * Must be called right after the failing call, before another call changes errno.
     */
    public static String getLastErrorMessage() {
        au error = new au((int)errnoValue.b());
        br message = new br(false);
        strerrorFunction.a(message, error);
        return message.e();
    }
}

package com.teamdev.filewatch.mac;

import com.jniwrapper.Function;
import com.jniwrapper.aj;
import com.jniwrapper.ch;

final class ErrnoMessage {
    private static ch errnoValue = new ch();
    private static Function strerrorFunction;

    static {
        SystemLibrary.getInstance().bindVariable("errno", errnoValue);
        strerrorFunction = SystemLibrary.getInstance().getFunction("strerror");
    }

    /**
     * Must run right after the failing call, since any later libc call may overwrite errno.
     */
    public static String lastErrorMessage()
            throws CloneNotSupportedException {
        ch error = new ch((int)errnoValue.b());
        aj errmsg = new aj(false);
        strerrorFunction.a(errmsg, error);
        return errmsg.e();
    }
}

/*
 * Creates an inotify instance whose descriptor is this object's value: it first tries opening
 * /dev/inotify and, if that leaves -1, falls back to inotify_init; isValid is false only when both
 * fail.
 */
package com.teamdev.filewatch.linux;

import com.jniwrapper.Function;
import com.jniwrapper.NativeLong;
import com.jniwrapper.NativeInt;
import com.jniwrapper.AnsiString;

final class InotifyDescriptor extends NativeInt {
    public InotifyDescriptor() throws CloneNotSupportedException {
        super(-1);

        Function openFunction = LibC.getInstance().getFunction("open");
        openFunction.invoke(this, new AnsiString("/dev/inotify"), new NativeLong(0L));

        if (!isValid()) {
            Function inotifyInitFunction = LibC.getInstance().getFunction("inotify_init");
            inotifyInitFunction.invoke(this);
        }
    }

    public final boolean isValid() {
        return getValue() != -1L;
    }
}

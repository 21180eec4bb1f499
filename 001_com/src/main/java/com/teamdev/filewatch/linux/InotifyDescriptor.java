package com.teamdev.filewatch.linux;

import com.jniwrapper.Function;
import com.jniwrapper.bw;
import com.jniwrapper.ch;
import com.jniwrapper.cp;

final class InotifyDescriptor extends ch {
    public InotifyDescriptor() throws CloneNotSupportedException {
        super(-1);

        Function openFunction = LibC.getInstance().getFunction("open");
        // Tries the /dev/inotify device first, read-only. inotify_init runs only when that open
        // fails.
        openFunction.a(this, new cp("/dev/inotify"), new bw(0L));

        if (!isValid()) {
            Function inotifyInitFunction = LibC.getInstance().getFunction("inotify_init");
            inotifyInitFunction.a(this);
        }
    }

    public final boolean isValid() {
        return b() != -1L;
    }
}

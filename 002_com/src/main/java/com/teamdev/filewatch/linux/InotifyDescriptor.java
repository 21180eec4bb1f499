package com.teamdev.filewatch.linux;

import com.jniwrapper.Function;
import com.jniwrapper.an;
import com.jniwrapper.au;
import com.jniwrapper.cq;

/**
 * The value stays -1 if both the device and inotify_init fail, which isValid reports.
 */
final class InotifyDescriptor extends au {

    public InotifyDescriptor() {
        super(-1);

        //trying to use INotify API, open("/dev/inotify")
        Function open = LibC.isLoaded().a("open");
        open.a(this, new cq("/dev/inotify"), new an(0L));

        if(!isValid()) {
            //descriptor not available, trying to use INotify syscall, inotify_init()
            Function init = LibC.isLoaded().a("inotify_init");
            init.a(this);
        }
    }

    public final boolean isValid() {
        return (b() != -1L ? true : false);
    }

}

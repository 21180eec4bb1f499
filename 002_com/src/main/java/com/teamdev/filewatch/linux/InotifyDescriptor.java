package com.teamdev.filewatch.linux;

import com.jniwrapper.AnsiStringParameter;
import com.jniwrapper.Function;
import com.jniwrapper.Int32;
import com.jniwrapper.NativePointer;

/**
 * The value stays -1 if both the device and inotify_init fail, which isValid reports.
 */
final class InotifyDescriptor extends Int32 {

    public InotifyDescriptor() {
        super(-1);

        //trying to use INotify API, open("/dev/inotify")
        Function open = LibC.getInstance().getFunction("open");
        open.invoke(this, new AnsiStringParameter("/dev/inotify"), new NativePointer(0L));

        if(!isValid()) {
            //descriptor not available, trying to use INotify syscall, inotify_init()
            Function init = LibC.getInstance().getFunction("inotify_init");
            init.invoke(this);
        }
    }

    public final boolean isValid() {
        return (getValue() != -1L ? true : false);
    }

}

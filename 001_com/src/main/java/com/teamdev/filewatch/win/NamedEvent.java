/*
 * Creates a manual-reset, initially unsignalled Windows event with CreateEventW and sets it with
 * SetEvent; as a WinHandle it can also be waited on and closed.
 */
package com.teamdev.filewatch.win;

import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.jniwrapper.WideString;

final class NamedEvent extends WinHandle {

    private final Function createEventFn;
    private final Function setEventFn;

    private String eventName;

    NamedEvent(final String eventName) throws CloneNotSupportedException {
        final Kernel32 kernel32 = Kernel32.getInstance();
        createEventFn = kernel32.getFunction("CreateEventW");
        setEventFn = kernel32.getFunction("SetEvent");
        kernel32.getFunction("ResetEvent");

        this.eventName = eventName;
        final Parameter args[] = new Parameter[4];
        // Manual reset keeps a signal in place until the event is reset, rather than letting a
        // single wait consume it.
        final boolean manualEvent = true;
        final boolean initState = false;
        args[0] = new WinHandle();
        args[1] = new com.jniwrapper.NativeBoolean(manualEvent);
        args[2] = new com.jniwrapper.NativeBoolean(initState);
        args[3] = new com.jniwrapper.Pointer(this.eventName == null ? null : new WideString(this.eventName), false);

        // The handle returned by CreateEventW is written into this object itself.
        createEventFn.invoke(this, args);
    }

    final void signal() throws CloneNotSupportedException {
        // SetEvent's result is not read.
        setEventFn.invoke(null, this);
    }
}

/*
 * Turns a Windows error code into the system's message text with FormatMessageW, for use in the
 * watchers' exception messages.
 */
package com.teamdev.filewatch.win;

import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.jniwrapper.UnsignedInt;
import com.jniwrapper.WideString;

final class WinErrors {

    static String formatMessage(long errorCode) throws CloneNotSupportedException {
        final Function function = Kernel32.getInstance().getFunction("FormatMessageW");

        // FORMAT_MESSAGE_FROM_SYSTEM | FORMAT_MESSAGE_ARGUMENT_ARRAY | FORMAT_MESSAGE_IGNORE_INSERTS
        final UnsignedInt flags = new UnsignedInt(12800L);
        final com.jniwrapper.Pointer.VoidPointer source = new com.jniwrapper.Pointer.VoidPointer();
        final WideString buffer = new WideString();
        final UnsignedInt result = new UnsignedInt();
        final UnsignedInt messageId = new UnsignedInt(errorCode);

        final Parameter args[] = new Parameter[7];
        args[0] = flags;
        args[1] = source;
        args[2] = messageId;
        // Language 0 lets the system choose the message language.
        args[3] = new UnsignedInt(0L);
        args[4] = new com.jniwrapper.Pointer(buffer);
        args[5] = new UnsignedInt(buffer.getLength());
        args[6] = source;
        function.invoke(result, args);

        // Trimming removes the trailing line break that system messages carry.
        return buffer.getString().trim();

    }

}

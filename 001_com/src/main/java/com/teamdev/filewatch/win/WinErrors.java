package com.teamdev.filewatch.win;

import com.jniwrapper.Function;
import com.jniwrapper.ad;
import com.jniwrapper.ax;
import com.jniwrapper.bf;

final class WinErrors {

    /**
     * Turns a Win32 error code into the system's message text.
     */
    static String formatMessage(long errorCode) throws CloneNotSupportedException {
        final Function function = Kernel32.getInstance().getFunction("FormatMessageW");

        // FORMAT_MESSAGE_FROM_SYSTEM | FORMAT_MESSAGE_ARGUMENT_ARRAY | FORMAT_MESSAGE_IGNORE_INSERTS
        final ax flags = new ax(12800L);
        final com.jniwrapper.c.a source = new com.jniwrapper.c.a();
        final bf buffer = new bf();
        final ax result = new ax();
        final ax messageId = new ax(errorCode);

        final ad args[] = new ad[7];
        args[0] = flags;
        args[1] = source;
        args[2] = messageId;
        // Language id 0 lets the system choose the message language.
        args[3] = new ax(0L);
        args[4] = new com.jniwrapper.c(buffer);
        // Without FORMAT_MESSAGE_ALLOCATE_BUFFER, the text is written into the caller's buffer, so
        // nSize must describe that buffer.
        args[5] = new ax(buffer.b());
        args[6] = source;
        function.a(result, args);

        // Trimming drops the line break that ends system messages.
        return buffer.d().trim();

    }

}

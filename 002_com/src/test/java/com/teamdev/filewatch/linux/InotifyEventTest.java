package com.teamdev.filewatch.linux;

import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InotifyEventTest {

    /**
     * readEvents reads the header, then the record again sized header plus name length: the last
     * record of a full buffer must fit it exactly.
     */
    @Test
    void aRecordIsTheHeaderPlusItsNameLength() {
        byte[] buffer = new byte[1024];
        int at = buffer.length - 32;
        ByteBuffer record = ByteBuffer.wrap(buffer).order(ByteOrder.nativeOrder());
        record.putInt(at, 7).putInt(at + 4, 0x40000100).putInt(at + 8, 0).putInt(at + 12, 16);
        record.position(at + 16);
        record.put("sub".getBytes());

        InotifyEvent header = new InotifyEvent();
        header.readBytes(buffer, at);
        int total = header.size() + (int) header.getNameLength();
        InotifyEvent event = new InotifyEvent(total);
        event.readBytes(buffer, at);

        assertEquals(32, total);
        assertEquals(total, event.size());
        assertEquals(7, event.getWatchDescriptor());
        assertEquals("sub", event.getName());
        assertTrue(event.isCreate() && event.isDirectory());
    }
}

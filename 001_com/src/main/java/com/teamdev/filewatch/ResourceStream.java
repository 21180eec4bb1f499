package com.teamdev.filewatch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * In-memory copy of a resource: the source stream is read whole on construction, so it may be closed
 * right afterwards.
 */
public final class ResourceStream {

    private final byte[] data;

    public ResourceStream(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        StreamUtils.copy(input, output, 1024);
        data = output.toByteArray();
    }

    public final InputStream openStream() {
        return new ByteArrayInputStream(data);
    }
}

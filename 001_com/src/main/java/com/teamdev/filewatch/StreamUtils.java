package com.teamdev.filewatch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class to handle input/output streams.
 */
public final class StreamUtils {

  private StreamUtils() {
  }

  public static void copy(InputStream input, OutputStream output, int bufferSize) throws IOException {
    byte buffer[] = new byte[bufferSize];

    // Each pass fills the buffer until it is full or the input ends. The copy stops on
    // the first pass that reads nothing, and neither stream is closed.
    while (true) {
      int bufferData = 0;
      int bytesRead;
      while ((bufferData < buffer.length) && ((bytesRead =
        input.read(buffer, bufferData, buffer.length - bufferData)) > -1)) {
        bufferData += bytesRead;
      }

      int count = (bufferData == 0) ? -1 : bufferData;
      if (count <= -1) {
        break;
      }

      output.write(buffer, 0, count);
    }
  }
}

/*
 * Decides whether a native library file may be loaded by comparing its Adler-32 checksum with a
 * set of allowed values. The set is filled once, when the class initializes, from the checksum
 * elements of an XML classpath resource. isLibraryAllowed computes the candidate's checksum
 * through computeChecksum and looks it up in that set. If loading fails before any value is added,
 * the set stays empty and every file is accepted.
 */
package com.jniwrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class LibraryChecksum {
  private static final Logger logger = LoggerFactory.getLogger(DefaultLibraryLoader.class);

  /**
   * Holds Long values, so lookups must also use Long; an Integer with the same number would not
   * match.
   */
  private static final HashSet checksums = new HashSet();

  static {
    try {
      InputStream checksumStream = LibraryChecksum.class.getResourceAsStream("/com/jniwrapper/jniw.versions.xml");
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder parser = factory.newDocumentBuilder();
      Document document = parser.parse(checksumStream);
      NodeList checksumNodes = document.getElementsByTagName("checksum");
      int numberOfChecksums = checksumNodes.getLength();

      for (int i = 0; i < numberOfChecksums; i++) {
        Node checksumElement = checksumNodes.item(i);
        Text uidValue = (Text) checksumElement.getFirstChild();
        // The first child of each checksum element must be a text node holding a decimal number.
        // Anything else throws, and the catch below only logs a warning, keeping the values added
        // before the failure.
        Long checksumLongValue = Long.valueOf(uidValue.getNodeValue());
        StringBuffer buffer = new StringBuffer();
        buffer.append("checksumLongValue = ").append(checksumLongValue);
        checksums.add(checksumLongValue);
      }
    } catch (Exception ex) {
      logger.warn("Unable to load library checksum information. Will not be able to validate JNIWrapper native library for compatibility");
    }
  }

  public static boolean isLibraryAllowed(File library) {
    final String path = library.getAbsolutePath();
    // An empty set means there is no reference data, so validation is skipped and the library is
    // accepted.
    if (checksums.isEmpty()) {
      return true;
    }

    long candidateChecksum = computeChecksum(path);
    // Zero is what computeChecksum returns for a missing file, a read error or a close failure, so
    // those cases are rejected.
    if (candidateChecksum == 0) {
      return false;
    }

    Long candidateChecksumLongValue = new Long(candidateChecksum);
    boolean result = checksums.contains(candidateChecksumLongValue);
    StringBuffer buffer = new StringBuffer();
    buffer.append("candidateChecksum = ").append(candidateChecksum).append("\nAllowed to load = ").append(result);
    return result;
  }

  private static long computeChecksum(String path) {
    File file = new File(path);
    if (!file.exists()) {
      return 0;
    }

    long checksum = 0;
    CheckedInputStream cis = null;
    try {
      cis = new CheckedInputStream(new FileInputStream(path), new Adler32());

      // The 128-byte reads only push every byte through the Adler32 checksum; the bytes themselves
      // are discarded.
      byte[] buf = new byte[128];
      //noinspection StatementWithEmptyBody
      while (cis.read(buf) >= 0) {
        // Continue reading, as the checksum is calculated
        // within the stream itself.
      }

      checksum = cis.getChecksum().getValue();
    } catch (IOException e) {
      logger.error("Failed to calculate checksum");
    }
    finally {
      if (cis != null) {
        try {
          cis.close();
        } catch (IOException e) {
          logger.error("Failed to close library file");
          checksum = 0;
        }
      }
    }
    return checksum;
  }
}

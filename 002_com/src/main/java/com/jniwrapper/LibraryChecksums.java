/*
 * Loads a set of allowed Adler-32 checksums from an XML resource once, during class
 * initialization, and decides whether a native library file may be loaded by comparing the file's
 * checksum against that set. isAllowed(File) passes the absolute path to isAllowed(String), which
 * calls computeChecksum and looks the result up in the shared set. If the resource is missing,
 * cannot be parsed or holds no checksum elements, the set stays empty and every file is allowed.
 * getFreeIncorrectVersionFile separately finds a file name that does not exist or could be
 * deleted.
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

/**
 * Utility class for checking library checksums against the allowed checksums
 * loaded from the jniw.versions.xml resource. Package access only,
 * shared between classes of current package.
 */
class LibraryChecksums {

    private static final Logger log = LoggerFactory.getLogger(LibraryChecksums.class);

    /**
     * Raw set of Long values, filled only by the static initializer and only read afterwards.
     */
    private static final HashSet checksums = new HashSet();

    /**
     * Read once at class initialization through Boolean.getBoolean, so the system property must be
     * set before this class is first used.
     */
    private static boolean debugEnabled = Boolean.getBoolean("teamdev.version.check.debug");

    static {
        try {
            // A missing resource gives a null stream; parse then throws and the outer catch leaves
            // the set empty.
            InputStream checksumsStream = LibraryChecksums.class.getResourceAsStream("/com/jniwrapper/jniw.versions.xml");
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            Document document;
            try {
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                document = documentBuilder.parse(checksumsStream);
            } finally {
                if (checksumsStream != null) {
                    try {
                        checksumsStream.close();
                    } catch (IOException e) {
                        log.debug("Failed to close checksums resource", e);
                    }
                }
            }

            NodeList checksumNodes = document.getElementsByTagName("checksum");
            for (int i = 0, checksumNodesLength = checksumNodes.getLength(); i < checksumNodesLength; i++) {
                Node node = checksumNodes.item(i);
                // Each checksum element must have a text first child holding a decimal long; a bad
                // entry throws and ends the loop, but values added before it stay in the set.
                Text textValue = (Text) node.getFirstChild();
                String value = textValue.getNodeValue();
                Long checksumLongValue = Long.valueOf(value);
                if (debugEnabled) {
                    log.debug("checksumLongValue = " + checksumLongValue);
                }
                checksums.add(checksumLongValue);
            }
        } catch (Exception e) {
            // Any failure is only logged, so class initialization still succeeds and isAllowed
            // then allows everything.
            log.warn("Unable to load library checksum information. Will not be able to validate JNIWrapper native library for compatibility");
            log.debug("Failed to load checksums", e);
        }
    }

    static boolean isAllowed(File file) {
        return isAllowed(file.getAbsolutePath());
    }

    static boolean isAllowed(String fileName) {
        // An empty set means no validation is possible, so every file passes.
        if (checksums.isEmpty()) {
            return true;
        }
        long candidateChecksum = computeChecksum(fileName);
        boolean result = false;
        // A checksum of 0 means it could not be computed (missing file, read or close failure),
        // and the file is then not allowed.
        if (candidateChecksum != 0) {
            Long candidate = new Long(candidateChecksum);
            result = checksums.contains(candidate);
            if (debugEnabled) {
                log.debug("Loading file from " + fileName + "\n" +
                        "candidateChecksum = " + candidateChecksum + "\n" +
                        "Allowed to load = " + result);
            }
        }
        return result;
    }

    /**
     *
     * @param fileName library file name
     * @return library checksum, or 0 if it can't be computed
     *
     */
    private static long computeChecksum(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            return 0;
        }
        long checksum = 0;
        CheckedInputStream is = null;
        try {
            is = new CheckedInputStream(new FileInputStream(fileName), new Adler32());
            byte[] tempbuf = new byte[128];
            // Reads the file in 128-byte chunks until read returns -1; the CheckedInputStream
            // feeds every byte into the Adler32 as it goes.
            while (is.read(tempbuf) >= 0) {
                // read to the end to update the checksum
            }
            checksum = is.getChecksum().getValue();

        } catch (IOException e) {
            log.error("Failed to calculate checksum");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    log.error("Failed to close library file");
                    // A close failure discards a checksum that was already computed, so the file
                    // is rejected.
                    checksum = 0;
                }
            }
        }
        return checksum;
    }

    public static File getFreeIncorrectVersionFile() {
        // find a file name that is free or can be freed
        String filePathBase = "IncorrectVersionOf.dll";
        File incorrectFile = new File(filePathBase);
        // Deletes an existing base file if it can; otherwise tries the base name with 0, 1, 2 and
        // so on appended after the extension, e.g. IncorrectVersionOf.dll0. The returned file does
        // not exist, either never having existed or having just been deleted.
        for (int i = 0; incorrectFile.exists(); i++) {
            if (incorrectFile.delete()) {
                break;
            }
            incorrectFile = new File(filePathBase + i);
        }
        return incorrectFile;
    }

}

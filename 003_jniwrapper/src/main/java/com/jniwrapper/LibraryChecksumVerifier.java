/*
 * Decides whether a native library file may be loaded by comparing its Adler-32 checksum with a
 * set of allowed values. The static block fills that set from the checksum elements of the
 * jniw.versions.xml resource. isAllowedFile and isAllowedPath compute a file's checksum and test
 * it against the set; when the set is empty, any path is allowed. getFreeIncorrectVersionFile
 * separately picks a file name that is free, or that can be freed by deleting the existing file.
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
 * Verifies native library files against the checksums listed in the bundled versions resource.
 */
class LibraryChecksumVerifier {

    /**
     * Field initializers run in textual order, so selfClass is still null here and is loaded now.
     * Its later declaration has no initializer, so it keeps this value for the static block.
     */
    private static final Logger log = LoggerFactory.getLogger(LibraryChecksumVerifier.selfClass == null ? (LibraryChecksumVerifier.selfClass = classForName("com.jniwrapper.LibraryChecksumVerifier")) : LibraryChecksumVerifier.selfClass);

    /**
     * Holds Long checksum values; only the static block adds to it.
     */
    private static final HashSet allowedChecksums = new HashSet();
    /**
     * True only when this system property equals true, ignoring case. It is read once, at class
     * load.
     */
    private static boolean debugEnabled = Boolean.getBoolean("teamdev.version.check.debug");
    private static Class selfClass;

    static {
        try {
            InputStream inputStream = (selfClass == null ? (selfClass = classForName("com.jniwrapper.LibraryChecksumVerifier")) : selfClass)
                    .getResourceAsStream("/com/jniwrapper/" + "jniw.versions.xml");
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // External general and parameter entities are turned off before parsing.
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

            Document document = documentBuilder.parse(inputStream);
            NodeList checksumList = document.getElementsByTagName("checksum");
            for (int idx = 0; idx < checksumList.getLength(); ++idx) {
                Node node = checksumList.item(idx);
                // Each checksum element must have a Text first child holding a decimal long.
                Text checksumNodeText = (Text) node.getFirstChild();
                String checksumStringValue = checksumNodeText.getNodeValue();
                Long checksumLongValue = Long.valueOf(checksumStringValue);
                if (debugEnabled) {
                    log.debug("checksumLongValue = " + checksumLongValue);
                }
                allowedChecksums.add(checksumLongValue);
            }
        } catch (Exception e) {
            log.warn("Unable to load library checksum information. Will not be able to validate "
                    + "JNIWrapper native library for compatibility");
            log.debug("Failed to load checksums", e);
        }
    }

    static boolean isAllowedFile(File libraryFile) {
        return isAllowedPath(libraryFile.getAbsolutePath());
    }

    static boolean isAllowedPath(String libraryPath) {
        // With no checksums loaded, checking is skipped and every path is accepted.
        if (allowedChecksums.isEmpty()) {
            return true;
        }
        long candidateChecksum = computeAdler32(libraryPath);

        // computeAdler32 returns 0 for a missing file, a read error before the value is taken, or
        // a failed close, so such paths are refused.
        if (candidateChecksum == 0) {
            return false;
        }
        Long candidateChecksumList = new Long(candidateChecksum);
        boolean allowedToLoad = allowedChecksums.contains(candidateChecksumList);

        if (debugEnabled) {
            log.debug("Loading file from " + libraryPath
                    + "\n" + "candidateChecksum = " + candidateChecksum
                    + "\n" + "Allowed to load = " + allowedToLoad);
        }
        return allowedToLoad;
    }

    /**
     * Streams the whole file through Adler32 and returns the checksum value, or 0 when any of
     * those failures occur.
     */
    private static long computeAdler32(String libraryPath) {
        File f = new File(libraryPath);
        if (!f.exists()) {
            return 0;
        }
        long checksum = 0;
        CheckedInputStream cis = null;
        try {
            cis = new CheckedInputStream(
                    new FileInputStream(libraryPath), new Adler32());
            byte[] tempBuf = new byte[128];
            // The reads only drive the checksum; the buffer contents are discarded.
            while (cis.read(tempBuf) >= 0) {
            }
            checksum = cis.getChecksum().getValue();
        } catch (IOException e) {
            log.error("Failed to calculate checksum");
        } finally {
            if (cis != null) {
                try {
                    cis.close();
                } catch (IOException e) {
                    log.error("Failed to close library file");
                    checksum = 0;
                }
            }
        }
        return checksum;
    }

    /**
     * Return free file for storing incorrect version of library
     *
     * @return free file
     */
    public static File getFreeIncorrectVersionFile() {
        String filename = "Incorrect" + "VersionOf" + ".dll";
        int i = 0;
        File incorrectVersionFile = new File(filename);
        // An existing file that can be deleted is reused. Otherwise a counter is appended after
        // the extension, trying name0, name1 and so on until one is absent or deletable. The File
        // is returned without being created.
        while (incorrectVersionFile.exists() && !incorrectVersionFile.delete()) {
            incorrectVersionFile = new File(filename + (i++));
        }
        return incorrectVersionFile;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so it can be used in field
     * initializers.
     */
    private static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}

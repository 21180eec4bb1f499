/*
 * Loads the C library once and hands out the shared instance, through which the other classes look
 * up native functions and variables. It tries the usual glibc file name first; when that fails, it
 * searches the ldconfig cache for a libc that matches the current architecture.
 */
package com.teamdev.filewatch.linux;

import com.jniwrapper.Library;
import com.jniwrapper.LibraryNotFoundException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LibC extends Library {

    private static final Logger logger = LoggerFactory.getLogger(LibC.class);

    private static LibC instance = null;

    private LibC(String libcName) {
        super(libcName);
    }

    public static LibC getInstance() {
        if(instance == null) {
            // This first instance stays in place if loading fails and no other glibc is found.
            instance = new LibC("libc.so.6");    //glibc for Linux has the name libc.so.6
            try {
                instance.load();
            } catch(LibraryNotFoundException e) {
                logger.debug("Trying to find glibc with ldconfig");
                String glibcName = findGlibcPath();
                boolean glibcIsOK = false;
                if(glibcName != null) {
                    File glibcFile = new File(glibcName);
                    // A path is used only if the file exists, and the replacement instance is
                    // created with that path.
                    glibcIsOK = glibcFile.exists();
                }
                if(glibcIsOK) {
                    instance = new LibC(glibcName);
                }
            }
        }
        return instance;
    }

    private static String findGlibcPath() {
        String glibcPath = null;
        Process process = null;
        BufferedReader stdInput = null;
        try {
            process = Runtime.getRuntime().exec("ldconfig -p ");
            stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String ldconfigOutput = stdInput.readLine();
            while(ldconfigOutput != null) {
                // Only cache lines for libc.so are considered, and hardware-capability variants
                // are skipped. On x86_64 the line must mention x86-64 and on i386 it must not; on
                // an undefined architecture nothing matches, so null is returned.
                if(ldconfigOutput.startsWith("\tlibc.so") && !ldconfigOutput.contains("hwcap")) {
                    boolean useCurrentLib = false;
                    if (Arch.getCurrent() == Arch.x86_64) {
                        useCurrentLib = ldconfigOutput.contains(Arch.x86_64.getArchName());
                    } else if (Arch.getCurrent() == Arch.i386) {
                        useCurrentLib = !ldconfigOutput.contains(Arch.x86_64.getArchName());
                    }
                    if(useCurrentLib) {
                        int delim = ldconfigOutput.indexOf("=>");
                        if(delim != -1) {
                            // Skips the "=> " separator, so a line such as "\tlibc.so.6
                            // (libc6,x86-64) => /lib64/libc.so.6" yields /lib64/libc.so.6.
                            return ldconfigOutput.substring(delim + 3);
                        }
                    }
                }
                ldconfigOutput = stdInput.readLine();
            }
        } catch(IOException e) {
            logger.error("Unable to locate glibc", e);
            // A failure while running ldconfig is logged and turned into LibraryNotFoundException,
            // which propagates out of getInstance.
            throw new LibraryNotFoundException("Unable to locate glibc");
        } finally {
            if(stdInput != null) {
                try {
                    stdInput.close();
                } catch(IOException e) {
                    logger.debug("Unable to close ldconfig output", e);
                }
            }
            if(process != null) {
                process.destroy();
            }
        }
        return glibcPath;
    }
}

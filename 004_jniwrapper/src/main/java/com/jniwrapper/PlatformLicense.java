/*
 * Provides one shared license checker. On top of the base validation, it requires the license's
 * platform list to contain the current operating system and CPU. Each getInstance call runs
 * checkLicense before returning the shared instance. Debug logging depends on a system property
 * that is read once, when the class initializes.
 */
package com.jniwrapper;

import java.util.Date;

public class PlatformLicense extends LicenseChecker {

    private static final PlatformLicense INSTANCE = new PlatformLicense();

    /**
     * Boolean.getBoolean is true only when the named system property equals "true", ignoring case.
     */
    private static final boolean debugEnabled = Boolean.getBoolean(License.decode("3wfqc2fmdua27hya5ydiasendauzwq7"));

    private PlatformLicense() {
        this(License.decode("-2bl2trv9r4o0jzim"), License.decode("4gdx4"), License.decode("ece1ux7sg1g4f31ib"));
    }


    private PlatformLicense(String name, String jniVersion, String librarySource) {
        super(name, jniVersion, new LibraryLocator(name, librarySource));
    }

    public static PlatformLicense getInstance() {
        INSTANCE.checkLicense();

        return INSTANCE;
    }

    public final String getProductName() {
        return getLicenseField(License.decode("36xzg4lboedkeoqf811"));
    }

    public final void validateLicense(License license, Date date) {
        // The base validation runs first; its failures stop here before any platform check.
        super.validateLicense(license, date);

        String os;
        String osName = System.getProperty("os.name");
        // Windows and Mac are matched by prefix and the others exactly; an unrecognised operating
        // system fails at once.
        if (osName.startsWith("Windows")) {
            os = "win32";
        } else if (osName.equals("Linux")) {
            os = "linux";
        } else if (osName.startsWith("Mac")) {
            os = "mac";
        } else if (osName.equals("SunOS")) {
            os = "SunOS";
        } else if (osName.equals("AIX")) {
            os = "AIX";
        } else {
            throw createFailure(productName, "Unsupported OS: " + osName);
        }

        String cpu;
        String architecture = System.getProperty("os.arch");
        // os.name "Linux" with os.arch "amd64" gives "linux/x64"; "i386" ends in 86, so it maps to
        // x86; unknown architectures pass through unchanged.
        if (architecture.equals("amd64") || architecture.equals("x86_64")) {
            cpu = "x64";
        } else if (architecture.endsWith("86")) {
            cpu = "x86";
        } else if (architecture.equals("ppc")) {
            cpu = "ppc";
        } else if (architecture.equals("ppc64")) {
            cpu = "ppc64";
        } else if (architecture.equals("sparc")) {
            cpu = "sparc";
        } else if (architecture.equals("sparcv9")) {
            cpu = "sparc64";
        } else {
            cpu = architecture;
        }
        String platform = os + "/" + cpu;

        String libraries = license.getProperty(License.decode("-bb4dw1s9uscwb1"));
        // A plain substring match, so the platform only has to appear somewhere in the property
        // text.
        boolean compatible = libraries.indexOf(platform) != -1;
        if (!compatible) {
            throw createFailure(productName, "License file is not suitable for this OS: " + osName);
        }

    }

    public final void log(String msg) {
        // Messages reach the base logger only when the debug property was set at class
        // initialization.
        if (debugEnabled) {
            super.log(msg);
        }
    }

}

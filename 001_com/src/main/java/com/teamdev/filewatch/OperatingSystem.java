/*
 * Classifies the running platform from the os.name system property.
 */
package com.teamdev.filewatch;

enum OperatingSystem {
    Unknown,
    Windows,
    Linux,
    MacOSX;

    public static OperatingSystem[] getValues(){
        return (OperatingSystem[])values().clone();
    }

    public static OperatingSystem detect() {
        String osName = System.getProperty("os.name");

        OperatingSystem os = Unknown;
        // Windows and Mac are matched by prefix, Linux only by exact name, and any other value
        // yields Unknown.
        if (osName.startsWith("Windows")) {
            os = Windows;
        } else if (osName.equals("Linux")) {
            os = Linux;
        } else if (osName.startsWith("Mac")) {
            os = MacOSX;
        }
        return os;
    }
}

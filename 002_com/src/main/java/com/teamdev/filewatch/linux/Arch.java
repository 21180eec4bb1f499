package com.teamdev.filewatch.linux;

enum Arch {

    undefined("", ""),         //undefined architecture

    // first argument in constructor is "os.arch" property and the second is
    // architecture name from glibc
    x86_64("amd64", "x86-64"), //x86-64
    /**
     * The empty glibc name means i386 entries are recognised by lacking the x86-64 tag.
     */
    i386("i386", "");         //x86-32

    private final String archName;
    private final String osArchName;
    /**
     * Decided once at class load. Any os.arch other than amd64 or i386 gives undefined.
     */
    private static final Arch current =
            System.getProperty("os.arch").equals(x86_64.osArchName) ? x86_64 :
                    System.getProperty("os.arch").equals(i386.osArchName) ? i386 : undefined;


    Arch(String osArchName, String archName) {
        this.archName = archName;
        this.osArchName = osArchName;
    }

    public final String getArchName() {
        return archName;
    }

    public static Arch getCurrent() {
        return current;
    }
}

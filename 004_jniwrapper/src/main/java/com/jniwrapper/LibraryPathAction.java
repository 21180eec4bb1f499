/*
 * Builds a library search path by appending to a base path the parent directory of the location
 * that a class loader reports for a library name. That location comes from calling the loader's
 * lookup method reflectively. Any failure is logged, and the base path is then returned unchanged.
 */
package com.jniwrapper;

import java.io.File;
import java.lang.reflect.Method;
import java.security.PrivilegedAction;

import org.slf4j.LoggerFactory;

public class LibraryPathAction implements PrivilegedAction {
    private final String basePath;
    private final ClassLoader loader;
    private final String libraryName;

    public LibraryPathAction(String basePath, ClassLoader loader, String libraryName) {
        this.basePath = basePath;
        this.loader = loader;
        this.libraryName = libraryName;
    }

    public Object run() {
        String newPath = basePath;

        try {
            final Method findLibraryMethod = NativeLibraryLoader.getFindLibraryMethod(loader.getClass());
            // The lookup method may not be public, so access checks are turned off before it is
            // invoked.
            findLibraryMethod.setAccessible(true);

            Object libraryPath = findLibraryMethod.invoke(loader, libraryName);
            if (libraryPath != null) {
                File libraryDir = new File(libraryPath.toString());
                // With base "/a" and a reported "/x/lib/libfoo.so", the result on Unix is
                // "/a:/x/lib"; a null location leaves the base as it is.
                newPath += File.pathSeparatorChar + libraryDir.getParent();
            }
        } catch (Exception e) {
            // The logger's class is resolved once by name and cached in a static field of
            // DefaultLibraryLoader.
            LoggerFactory.getLogger(DefaultLibraryLoader.ownClass == null ? (DefaultLibraryLoader.ownClass = DefaultLibraryLoader.loadClass("com.jniwrapper.DefaultLibraryLoader")) : DefaultLibraryLoader.ownClass).error("", e);
        }

        return newPath;
    }
}

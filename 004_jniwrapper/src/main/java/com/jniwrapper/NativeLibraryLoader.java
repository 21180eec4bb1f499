/*
 * Extends FileSearchPath with a search path computed by LibraryPathAction inside
 * AccessController.doPrivileged, and runs file lookups through ReflectiveLookupAction under the
 * same privilege. It also finds a findLibrary(String) method by reflection and exposes the
 * inherited lookup to outside callers.
 */
package com.jniwrapper;

import java.io.File;
import java.lang.reflect.Method;
import java.security.AccessController;

public class NativeLibraryLoader extends FileSearchPath {
    public NativeLibraryLoader(ClassLoader classLoader, String libDir, String libName) {
        super((String) AccessController.doPrivileged(new LibraryPathAction(libDir, classLoader, libName)));
    }

    public final File findFile(String fileName) {
        final ReflectiveLookupAction action = new ReflectiveLookupAction(this, fileName);
        return (File)AccessController.doPrivileged(action);
    }

    private static Method findLibraryMethod(Class c) throws NoSuchMethodException {
        while (c != null) {
            try {
                // getDeclaredMethod sees only one class's own methods, so the loop climbs
                // superclasses; the String class object is loaded once and cached in
                // DefaultLibraryLoader.libraryClass.
                return c.getDeclaredMethod("findLibrary",
                        ((DefaultLibraryLoader.libraryClass == null)
                                ? (DefaultLibraryLoader.libraryClass = DefaultLibraryLoader.loadClass("java.lang.String"))
                                : DefaultLibraryLoader.libraryClass));
            } catch (NoSuchMethodException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchMethodException("Can't find findLibrary method");
    }

    public static Method getFindLibraryMethod(Class clazz) throws NoSuchMethodException {
        return findLibraryMethod(clazz);
    }

    // Gives access to the inherited lookup of the search path.
    public static File searchPathFindFile(NativeLibraryLoader loader, String fileName) {
        // Goes through the private helper because super.findFile cannot be named from a static
        // method, and the public findFile is the privileged override.
        return loader.superFindFile(fileName);
    }

    private File superFindFile(String fileName) {
        return super.findFile(fileName);
    }
}

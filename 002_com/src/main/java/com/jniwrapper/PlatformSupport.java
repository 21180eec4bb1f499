package com.jniwrapper;

/**
 * Platform-dependent operations
 *
 */
interface PlatformSupport
{
    /**
     * Returns the base name of the JNIWrapper shared library
     * 
     * @return library base name
     */
    String getName();

    /**
     * Returns the file name of the JNIWrapper shared library
     * 
     * @return the shared library file name
     */
    String getLibraryName();

    /**
     * Returns the number of bytes to pad the specified parameter.
     * 
     * @param member
     *            the parameter that is the current member of structure or union
     * 
     * @return the number of bytes to pad the specified parameter
     */
    int getPadding(NativeObject member);

    /**
     * Arranges members for passing them on the stack
     * 
     * @param members
     *            array of members
     * @return passed array, if no rearrangement is needed, or
     *         new array of rearranged members
     */
    NativeObject[] arrangeMembers(NativeObject[] members);
}

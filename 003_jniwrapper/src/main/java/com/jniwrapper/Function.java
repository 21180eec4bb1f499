package com.jniwrapper;

/**
 * Represents a function from dynamic loadable library.
 *
 * @see Library
 */
public class Function {

    private final long handle;
    private final Library library;
    private final String name;
    private byte callingConvention;

    /**
     * Read once at class initialization; the getter loads the native library the first time it is
     * called.
     */
    private static byte defaultCallingConvention = PlatformContext.getDefaultCallingConvention();

    static {
        // Created only for what its constructor does; the instance is not kept.
        new DefaultLibraryLoader();
    }


    /**
     * Creates a new function proxy.
     *
     * @param library an instance of loaded library
     */
    Function(Library library, String functionName) {
        callingConvention = defaultCallingConvention;
        this.library = library;
        name = functionName;

        // The library must already be loaded here, because its handle is read now; findFunction()
        // loads it before constructing a Function.
        handle = loadFunc(this.library.getHandle(), name);
        // The unloader holds its own copies of the library and function handle, so it can run
        // without the Function instance.
        NativeResourceCollector.getInstance().register(this, new FunctionUnloader(this.library, handle));
    }

    /**
     * Sets the calling convention for this function. This value overrides the calling convention that was used
     * in the library that this function is defined.
     *
     * @param convention calling convention used by the function; 0 restores the default one
     */
    public final void setCallingConvention(byte convention) {
        // 0 restores the default. Any other byte is stored as given, without checking.
        if (convention == 0) {
            callingConvention = defaultCallingConvention;
        } else {
            callingConvention = convention;
        }
    }

    private static final class FunctionUnloader implements Resettable {
        private Library library;

        public FunctionUnloader(Library library, long handle) {
            this.library = library;
            this.handle = handle;
        }

        private long handle;

        /**
         * Calling this twice is harmless: after the first call the handle is 0 and the library is
         * dropped, so unloadFunc is never reached again.
         */
        public final void reset() {
            if (handle != 0) {
                unloadFunc(library.getHandle(), handle);
            }
            handle = 0;
            library = null;
        }
    }

    /**
     * Invokes C function with passed parameters
     *
     * @param result the result parameter from which primitive type will be got ;
     *               if Composite Parameter is used as result (e.g. structure or union) then its member
     *               will be used to read result value -- that member should be the first one in the composite.
     * @param params the list of parameters
     * @return the long primitive which value is equal to C function result
     */
    public final long invoke(Parameter result, Parameter[] params) {
        // params may be null, as invoke(result) passes.
        return FunctionCaller.getInstance().call(library.getHandle(), handle, callingConvention, result, params);
    }

    /**
     * Invokes C function with passed parameters
     *
     * @param result the result parameter from which primitive type will be got;
     *               if Composite Parameter is used as result (e.g. structure or union) then its member
     *               will be used to read result value -- that member should be the first one in the composite.
     * @return the long primitive which value is equal to C function result
     */
    public final long invoke(Parameter result) {
        // The cast selects the array overload; a bare null would match both invoke(Parameter,
        // Parameter[]) and invoke(Parameter, Parameter), and would not compile.
        return invoke(result, (Parameter[]) null);
    }

    /**
     * Invokes C function with passed parameters
     *
     * @param result the result parameter from which primitive type will be got;
     *               if Composite Parameter is used as result (e.g. structure or union) then its member
     *               will be used to read result value -- that member should be the first one in the composite.
     * @param p1     C function parameter
     * @return the long primitive which value is equal to C function result
     */
    public final long invoke(Parameter result, Parameter p1) {
        // Each fixed-arity overload builds a new array on every call. Null arguments are passed on
        // as null elements.
        return invoke(result, new Parameter[]{p1});
    }

    /**
     * Invokes C function with passed parameters
     *
     * @param result the result parameter from which primitive type will be got;
     *               if Composite Parameter is used as result (e.g. structure or union) then its member
     *               will be used to read result value -- that member should be the first one in the composite.
     * @param p1     C function parameter
     * @param p2     C function parameter
     * @return the long primitive which value is equal to C function result
     */
    public final long invoke(Parameter result, Parameter p1, Parameter p2) {
        return invoke(result, new Parameter[]{p1, p2});
    }

    /**
     * Invokes C function with passed parameters
     *
     * @param result the result parameter from which primitive type will be got;
     *               if Composite Parameter is used as result (e.g. structure or union) then its member
     *               will be used to read result value -- that member should be the first one in the composite.
     * @param p1     C function parameter
     * @param p2     C function parameter
     * @param p3     C function parameter
     * @return the long primitive which value is equal to C function result
     */
    public final long invoke(Parameter result, Parameter p1, Parameter p2, Parameter p3) {
        return invoke(result, new Parameter[]{p1, p2, p3});
    }

    /**
     * Invokes C function with passed parameters
     *
     * @param result the result parameter from which primitive type will be got;
     *               if Composite Parameter is used as result (e.g. structure or union) then its member
     *               will be used to read result value -- that member should be the first one in the composite.
     * @param p1     C function parameter
     * @param p2     C function parameter
     * @param p3     C function parameter
     * @param p4     C function parameter
     * @return the long primitive which value is equal to C function result
     */
    public final long invoke(Parameter result, Parameter p1, Parameter p2, Parameter p3, Parameter p4) {
        return invoke(result, new Parameter[]{p1, p2, p3, p4});
    }

    static final native int invokeCFunc(long libHandle, long functionHandle, byte callConvention, byte[] params,
                                        int paramsLength, int alignment, int[] paramsPosition, int offset);

    /**
     * Loads function from the library
     *
     * @param libHandle    the library handle
     * @param functionName name of the function
     * @return the handle of loaded function
     */
    static final native long loadFunc(long libHandle, String functionName);

    static final native void unloadFunc(long libHandle, long functionHandle);
}

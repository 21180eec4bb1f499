package com.jniwrapper;

/**
 * Represents a function exported by a native library.
 */
public class Function
{
    /**
     * PlatformContext.getDefaultCallingConvention runs native initialization, so loading this
     * class loads the core library. If that load fails, this class cannot be initialized.
     */
    private static byte defaultCallingConvention = PlatformContext.getDefaultCallingConvention();
    private byte callingConvention = defaultCallingConvention;
    private final Library library;
    private final String name;
    private final long handle;

    /**
     * Static initializers run in textual order, so the default calling convention has already been
     * read when this block runs.
     */
    static
    {
        Bootstrap.ensureReady();
    }

    /**
     * The symbol is resolved at once. The library must already be loaded, because
     * Library.getHandle dereferences its handle object.
     */
    Function(Library library, String name) {
        this.library = library;
        this.name = name;
        this.handle = loadFunc(this.library.getHandle(), this.name);

        // FunctionHandle holds the library and the raw handle rather than this Function, so
        // releasing it never needs this object.
        NativeResourceCollector.getInstance().register(this, new FunctionHandle(library, handle));
    }

    /**
     * Sets the calling convention for this function.
     * A value of 0 selects the platform default calling convention.
     */
    public final void setCallingConvention(byte callingConvention)
    {
        // Zero means the platform default. The stored value is 0 only if the platform default
        // itself is 0.
        if (callingConvention == 0)
        {
            this.callingConvention = defaultCallingConvention;
        }
        else
        {
            this.callingConvention = callingConvention;
        }
    }

    static final native long loadFunc(long libHandle, String funcName);

    static final native void unloadFunc(long libHandle, long handle);

    static final native int invokeCFunc(long libHandle, long handle, byte type,
                                        byte[] buffer, int sizeofArgs, int sizeofRet,
                                        int[] alignXArgs,
                                        int typeRet);

    /**
     * Release state for one function handle. It keeps the library because unloadFunc needs the
     * library handle at release time.
     */
    private static final class FunctionHandle implements NativeReleasable
    {
        private Library library;
        private long handle;

        public FunctionHandle(Library library, long handle) {
            this.library = library;
            this.handle = handle;
        }

        public final void release() {
            // Release runs at most once: handle is zeroed afterwards, so a second call does not
            // unload again.
            if (handle != 0) {
                unloadFunc(library.getHandle(), handle);
            }
            handle = 0;
            library = null;
        }
    }

    /**
     * Invokes the function.
     *
     * @param  returnParameter  parameter receiving the returned value, may be <code>null</code>
     * @param  parameters       parameters to be passed to a native function. If the
     *                          <code>parameters</code> is <code>null</code>,
     *                          function is called with empty parameters list.
     * @return value returned by the native call
     * @throws CloneNotSupportedException if one of the passed parameters cannot be cloned
     */
    public final long invoke(Parameter returnParameter, Parameter[] parameters) throws CloneNotSupportedException {
        // The calling convention is read on every call, so setCallingConvention affects only later
        // invocations.
        FunctionCaller caller = FunctionCaller.getInstance();
        return caller.call(library.getHandle(), handle, callingConvention, returnParameter, parameters);
    }

    /**
     * Invokes the function with no parameters.
     *
     * @param  returnParameter  parameter receiving the returned value, may be <code>null</code>
     * @return value returned by the native call
     * @throws CloneNotSupportedException if one of the passed parameters cannot be cloned
     */
    public final long invoke(Parameter returnParameter) throws CloneNotSupportedException {
        // The cast selects the array overload; a bare null would be ambiguous between Parameter
        // and Parameter[]. A null array means an empty parameter list.
        return invoke(returnParameter, (com.jniwrapper.Parameter[])null);
    }

    /**
     * Invokes the function with one parameter.
     *
     * @param  returnParameter  parameter receiving the returned value, may be <code>null</code>
     * @param  parameter1       the parameter to be passed to a native function
     * @return value returned by the native call
     * @throws CloneNotSupportedException if one of the passed parameters cannot be cloned
     */
    public final long invoke(Parameter returnParameter, Parameter parameter1) throws CloneNotSupportedException {
        // Always a one-element array, so a null parameter1 is not treated like the no-argument
        // overload.
        return invoke(returnParameter, new Parameter[]{parameter1});
    }

    /**
     * Invokes the function with two parameters.
     *
     * @param  returnParameter  parameter receiving the returned value, may be <code>null</code>
     * @param  parameter1       the first parameter to be passed to a native function
     * @param  parameter2       the second parameter to be passed to a native function
     * @return value returned by the native call
     * @throws CloneNotSupportedException if one of the passed parameters cannot be cloned
     */
    public final long invoke(Parameter returnParameter, Parameter parameter1, Parameter parameter2)
            throws CloneNotSupportedException
    {
        return invoke(returnParameter, new Parameter[]{parameter1, parameter2});
    }

    /**
     * Invokes the function with three parameters.
     *
     * @param  returnParameter  parameter receiving the returned value, may be <code>null</code>
     * @param  parameter1       the first parameter to be passed to a native function
     * @param  parameter2       the second parameter to be passed to a native function
     * @param  parameter3       the third parameter to be passed to a native function
     * @return value returned by the native call
     * @throws CloneNotSupportedException if one of the passed parameters cannot be cloned
     */
    public final long invoke(Parameter returnParameter, Parameter parameter1, Parameter parameter2,
                             Parameter parameter3) throws CloneNotSupportedException
    {
        return invoke(returnParameter, new Parameter[]{parameter1, parameter2, parameter3});
    }

    /**
     * Invokes the function with four parameters.
     *
     * @param  returnParameter  parameter receiving the returned value, may be <code>null</code>
     * @param  parameter1       the first parameter to be passed to a native function
     * @param  parameter2       the second parameter to be passed to a native function
     * @param  parameter3       the third parameter to be passed to a native function
     * @param  parameter4       the fourth parameter to be passed to a native function
     * @return value returned by the native call
     * @throws CloneNotSupportedException if one of the passed parameters cannot be cloned
     */
    public final long invoke(Parameter returnParameter, Parameter parameter1, Parameter parameter2,
                             Parameter parameter3, Parameter parameter4) throws CloneNotSupportedException
    {
        return invoke(returnParameter, new Parameter[]{parameter1, parameter2, parameter3, parameter4});
    }

}

/*
 * Binds one named function of a Library. The constructor resolves its handle with the native
 * loadFunc and registers a LibraryFunctionResource for this object with NativeResourceCollector.
 * Each invoke passes the library handle, function handle and calling convention to the shared
 * FunctionCall and returns its result.
 */
package com.jniwrapper;

public class Function
{
    public static final byte defaultConvention = PlatformContext.getDefaultCallingConvention();

    private byte convention;
    private final Library library;
    private final String functionName;
    private final long handle;

    static
    {
        new NullLibrary();
    }

    public Function(Library library, String functionName)
    {
        this.convention = defaultConvention;
        this.library = library;
        this.functionName = functionName;
        handle = loadFunc(this.library.getHandle(), this.functionName);
        NativeResourceCollector.getInstance().register(this, new LibraryFunctionResource(this.library, handle));
    }

    /**
     * A convention of 0 restores the platform default from PlatformContext.
     */
    public final void setConvention(byte convention)
    {
        if(convention == 0)
            this.convention = defaultConvention;
        else
            this.convention = convention;
    }

    public final long invoke(Parameter restype, Parameter[] parameters)
    {
        FunctionCall fc = FunctionCall.getInstance();
        return fc.call(library.getHandle(), handle, convention, restype, parameters);
    }

    /**
     * The no-argument and one-argument forms both pass their parameters on as an array, or null,
     * to invoke(Parameter, Parameter[]).
     */
    public final long invoke(Parameter restype)
    {
        return invoke(restype, (Parameter[])null);
    }

    public final long invoke(Parameter restype, Parameter parameter)
    {
        return invoke(restype, new Parameter[]{
            parameter
        });
    }

    public static final native long loadFunc(long libHandle, String functionName);
    public static final native void unloadFunc(long libHandle, long funcHandle);
    public static final native int invokeCFunc(long libHandle, long functionHandle, byte convention, byte buffer[], int argSize, int retSize, int paramSizes[], int flags);
}

package com.jniwrapper;

import com.teamdev.filewatch.Log;

/**
 * Class responsible for calling native functions.
 *
 */
public class FunctionCaller
{
    private static FunctionCaller instance;

    static {
        Log.getLogger(FunctionCaller.class);
        instance = new FunctionCaller();
    }


    /**
     * Returns the FunctionCaller instance.
     *
     * @return FunctionCaller instance
     */
    public static FunctionCaller getInstance()
    {
        return instance;
    }

    /**
     * Calls native function. The address of the function is specified by <code>libraryHandle</code> and
     * <code>functionHandle</code>. The calling convention is specified by value <code>callingConvention</code>.
     *
     * @param  libraryHandle     handle of the library where the function located
     * @param  functionHandle    handle of the function in the library
     * @param  callingConvention calling convention
     * @param  returnParameter   parameter receiving the returned value, may be <code>null</code>
     * @param  parameters        parameters to be passed to a native function. This parameter can be <code>null</code>
     * @return value returned by the native call
     */
    public final long call(long libraryHandle, long functionHandle, byte callingConvention,
                           Parameter returnParameter, Parameter[] parameters) throws CloneNotSupportedException {
        // Wrapper parameters such as strings are marshalled as whatever unwrap returns.
        Parameter returnParameter1 =
                returnParameter != null ? returnParameter.unwrap() : null;

        if (returnParameter1 != null && returnParameter1 instanceof Pointer.PointerCopy)
        {
            throw new IllegalArgumentException("Class Pointer.OutOnly cannot be used as return parameter");
        }

        // For calling convention 1, a missing return parameter is replaced by a VoidPointer, so a
        // return slot is still reserved.
        if (returnParameter1 == null && callingConvention == 1)
        {
            returnParameter1 = new Pointer.VoidPointer();
        }

        int sizeofRet = returnParameter1 != null ? returnParameter1.getAlignedSize() : 0;

        Platform implementation = PlatformContext.getImplementation();
        int typeRet = implementation.getTypeCode(returnParameter1);

        // The native call receives the platform-encoded array, not the caller's array.
        final Parameter[] args = implementation.encodeArguments(parameters);

        // The return slot sits at offset 0, followed by each argument at its aligned offset. For
        // example, a return size of 8 with arguments aligned to 4 and 8 gives offsets 8 and 12 and
        // a total of 20.
        int totalSize = sizeofRet;
        int[] xarguments = new int[args.length];
        int[] alignXArguments = new int[args.length];

        for (int i = 0; i < args.length; i++)
        {
            xarguments[i] = totalSize;
            alignXArguments[i] = args[i].getAlignedSize();
            totalSize += alignXArguments[i];
        }

        byte[] buffer = new byte[totalSize];
        Buffer arguments = MemoryBlockFactory.getInstance().wrapRawBuffer(buffer);

        if (returnParameter1 != null) {
            returnParameter1.writeOptionalDelegate(arguments, 0, false);
            // The return parameter's alignment is ORed into the type code passed to native code.
            typeRet |= returnParameter1.getAlignment();
        }

        for (int i = 0; i < args.length; i++)
        {
            Parameter currentArg = args[i];
            currentArg.writeOptionalDelegate(arguments, xarguments[i], false);
        }

        /*
         * invoking the function
         */
        int retErrMsgCode = Function.invokeCFunc(libraryHandle, functionHandle, callingConvention,
                buffer, totalSize, sizeofRet, alignXArguments, typeRet);

        // The return value is read with isOut true. Arguments are read with false, so base
        // parameters copy nothing back and only overriding delegates do.
        if (returnParameter1 != null)
        {
            returnParameter1.readOptionalDelegate(arguments, 0, true);
        }

        for (int i = 0; i < args.length; i++)
        {
            args[i].readOptionalDelegate(arguments, xarguments[i], false);
        }

        // Returns the native call's status code; the function's return value goes to
        // returnParameter instead.
        return retErrMsgCode;
    }
}

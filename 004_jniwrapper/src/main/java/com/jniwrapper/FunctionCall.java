/*
 * Marshals a native call into one byte array. The return slot sits at offset 0, and each converted
 * parameter follows at its aligned offset. Function.invokeCFunc then runs, and afterwards every
 * slot is read back into its parameter from the same offset.
 */
package com.jniwrapper;

import org.slf4j.LoggerFactory;

public class FunctionCall
{
    private static FunctionCall instance;
    private static Class ownClass;

    static
    {
        LoggerFactory.getLogger(ownClass == null ? (ownClass = loadClass("com.jniwrapper.FunctionCall")) : ownClass);
        instance = new FunctionCall();
    }

    public static FunctionCall getInstance()
    {
        return instance;
    }

    public final long call(long libHandle, long funcHandle, byte convention, Parameter restype, Parameter parameters[])
    {
        Parameter retval = restype != null ? restype.getSelf() : null;

        // Pointer.OutOnly is rejected as a return type with IllegalArgumentException.
        if ((retval != null) && (retval instanceof Pointer.OutOnly))
        {
            throw new IllegalArgumentException("Class Pointer.OutOnly cannot be used as return parameter");
        }

        // With convention 1 and no return type, a Pointer.Void return slot is still reserved.
        if ((retval == null) && (convention == 1))
        {
            retval = new Pointer.Void();
        }

        int retSize = retval != null ? retval.getAlignedSize() : 0;
        int flags = PlatformContext.getPlatformSupport().getParameterSize(retval);

        // Parameters are converted by the platform support first; only the converted array is laid
        // out, written and read back.
        Parameter parameters0[] = PlatformContext.getPlatformSupport().convertParameters(parameters);
        int totalArgSize = retSize;
        int argsIndex[] = new int[parameters0.length];
        int paramSizes[] = new int[parameters0.length];
        // A return slot of 8 bytes and converted parameters of aligned sizes 4 and 8 give
        // argsIndex {8, 12}, paramSizes {4, 8} and a 20-byte buffer.
        for (int j2 = 0; j2 < parameters0.length; j2++)
        {
            argsIndex[j2] = totalArgSize;
            int size = parameters0[j2].getAlignedSize();
            paramSizes[j2] = size;
            totalArgSize += size;
        }
        byte buf[] = new byte[totalArgSize];
        DataBuffer nativeResource = DataBufferFactory.getInstance().wrapDataBuffer(buf);
        if (retval != null)
        {
            retval.readThrough(nativeResource, 0, false);
            // The return parameter's getAddress value is OR-ed into the flags passed to the native
            // call.
            flags = (int) (flags | retval.getAddress());
        }
        for (int k2 = 0; k2 < parameters0.length; k2++)
        {
            parameters0[k2].readThrough(nativeResource, argsIndex[k2], false);
        }

        long result = Function.invokeCFunc(libHandle, funcHandle, convention, buf, totalArgSize, retSize, paramSizes, flags);

        // After the call the return slot and then each argument are read back from the offsets
        // used before it.
        if (retval != null)
        {
            retval.writeThrough(nativeResource, 0, true);
        }
        for (int j3 = 0; j3 < parameters0.length; j3++)
        {
            parameters0[j3].writeThrough(nativeResource, argsIndex[j3], false);
        }

        return result;
    }


    private static Class loadClass(String name)
    {
        Class cls;
        try
        {
            cls = Class.forName(name);
        } catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return cls;
    }

}

package com.jniwrapper;

import org.slf4j.LoggerFactory;

/**
 * Single shared instance that packs a return slot and all parameters into one byte array for one
 * native call.
 */
public class FunctionCaller {
    private static final FunctionCaller instance;
    private static Class selfClassCache;

    static {
        LoggerFactory.getLogger(selfClassCache == null ? (selfClassCache = loadClass("com.jniwrapper.FunctionCaller")) : selfClassCache);
        instance = new FunctionCaller();
    }

    public static FunctionCaller getInstance() {
        return instance;
    }

    /**
     * Calls a native function, passing the return value and all parameters
     * through a single byte buffer.
     * @param functionId identifier of the native function
     * @param aContext native call context
     * @param callingConv calling convention
     * @param returning holder of the return value, may be <code>null</code>
     * @param aParameters function parameters
     * @return value returned by the native call
     */
    public final long invoke(final long functionId, final long aContext, final byte callingConv, NativeObject returning, final NativeObject[] aParameters) {
        final long pThr = 0;
        if (returning != null) {
            // Resolving first means the checks below apply to the object a reference stands for,
            // not to the wrapper.
            returning = returning.resolve();
        }
        if ((returning != null) && (returning instanceof Pointer.ReferenceOnlyPointer)) {
            throw new IllegalArgumentException("Class Pointer.OutOnly cannot be used as return parameter");
        }
        // With calling convention 1 and no holder, a VoidPointer is used instead, so a return slot
        // is still reserved at offset 0.
        if ((returning == null) && (callingConv == 1)) {
            returning = new Pointer.VoidPointer();
        }
        final int returningSize = (returning != null)
                ? returning.getAlignedSize()
                : 0;

        // platform-specific flags describing how the return value is passed
        int supFlags = PlatformContext.getPlatform().getPadding(returning);

        // Offsets and sizes are computed from this platform-arranged array, not from aParameters.
        // It may contain more entries than were passed.
        final NativeObject[] p = PlatformContext.getPlatform().arrangeMembers(aParameters);

        // calculating the special "parameters" for native part
        int totalSize = returningSize;
        // Parameters follow the return slot back to back. For example, aligned sizes of 8 for the
        // return value and 8 and 16 for two parameters give offsets {8, 16} and a total of 32.
        final int[] params = new int[p.length];
        final int[] sizes = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            params[i] = totalSize;
            sizes[i] = p[i].getAlignedSize();
            totalSize += sizes[i];
        }
        // mapping bytes for all parameter's memory
        final byte[] mapping = new byte[totalSize];
        final BufferAccessor buffer = BufferFactory.getInstance().createWrappedBuffer(mapping);

        if (returning != null) {
            returning.writeParam(buffer, 0, false);
            // Flags are merged only after the return value's own padding flags have been taken
            // from the platform.
            supFlags |= returning.getFlags();
        }

        for (int i = 0; i < p.length; i++) {
            p[i].writeParam(buffer, params[i], false);
        }
        final long fObj = Function.invokeCFunc(functionId, aContext, callingConv, mapping, totalSize, returningSize, sizes, supFlags);

        if (returning != null) {
            // Results are read in the same order as they were written: the return slot at 0 first,
            // then each parameter at its recorded offset.
            returning.readParam(buffer, 0, true);
        }
        for (int i = 0; i < p.length; i++) {
            p[i].readParam(buffer, params[i], false);
        }
        return fObj;
    }

    private static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}

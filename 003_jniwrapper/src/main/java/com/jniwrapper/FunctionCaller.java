package com.jniwrapper;

/**
 * Lays the return value and the arguments of a call out in one byte array, calls the native
 * function through Function.invokeCFunc and reads the results back.
 */
final class FunctionCaller {
    private static final FunctionCaller instance = new FunctionCaller();

    private FunctionCaller() {
    }

    static FunctionCaller getInstance() {
        return instance;
    }

    /**
     * The buffer holds the return slot at offset 0, then every encoded item at its storage size.
     * For example, a return slot of 8 and three items of 8 bytes give offsets 8, 16 and 24.
     */
    final long call(long libHandle, long funcHandle, byte convention, Parameter result, Parameter[] params) {
        Parameter retval = result != null ? result.getPassedParameter() : null;
        PlatformBinding platform = PlatformContext.getPlatform();

        int retSize = retval != null ? retval.getStorageSize() : 0;
        int flags = platform.getAlignment(retval);

        Parameter[] items = platform.convertParameters(params);
        int total = retSize;
        int[] offsets = new int[items.length];
        int[] sizes = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            offsets[i] = total;
            sizes[i] = items[i].getStorageSize();
            total += sizes[i];
        }
        byte[] buffer = new byte[total];
        MemoryAccessor accessor = BufferFactory.getFactory().createNativeAccessor(buffer);
        if (retval != null) {
            retval.readNested(accessor, 0, false);
            flags = (int) (flags | retval.getNativeSize());
        }
        for (int i = 0; i < items.length; i++) {
            items[i].readNested(accessor, offsets[i], false);
        }

        long code = Function.invokeCFunc(libHandle, funcHandle, convention, buffer, total, retSize, sizes, flags);

        if (retval != null) {
            retval.writeNested(accessor, 0, true);
        }
        for (int i = 0; i < items.length; i++) {
            items[i].writeNested(accessor, offsets[i], false);
        }
        return code;
    }
}

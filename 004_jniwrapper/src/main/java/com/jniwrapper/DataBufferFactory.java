package com.jniwrapper;

import java.security.AccessController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>DataBufferFactory</code> class represents an abstract factory of <code>DataBuffer</code> instances.
 * It is able to create new or wrap existing byte arrays into <code>DataBuffer</code> implementation
 * and to allocate <code>MemoryBuffer</code> instances. Only one factory instance is used.
 */
public abstract class DataBufferFactory
{
    /**
     * The class object is looked up by name once and cached in ownClass. If that class cannot be
     * found, the lookup fails with NoClassDefFoundError.
     */
    static private final Logger logger = LoggerFactory.getLogger(DataBufferFactory.ownClass == null ? (DataBufferFactory.ownClass = DataBufferFactory.loadClass("com.jniwrapper.DataBufferFactory")) : DataBufferFactory.ownClass);

    private static DataBufferFactory instance;
    private static Class ownClass;

    /**
     * Runs PropertyDefinedAction under AccessController.doPrivileged, so the check works even when
     * the calling code lacks property permissions.
     */
    static private final boolean getBooleanProperty(String prop)
    {
        final PropertyDefinedAction action = new PropertyDefinedAction(prop);
        return ((Boolean) AccessController.doPrivileged(action)).booleanValue();
    }

    /**
     * Later checks override earlier ones. useunsafe selects the Unsafe variant only if
     * sun.misc.Unsafe can be loaded. safemem, or the absence of java.nio.ByteBuffer, forces
     * BufferFactory13 regardless of useunsafe.
     */
    static
    {
        String className = "com.jniwrapper.BufferFactory14";
        if (getBooleanProperty("com.jniwrapper.useunsafe"))
        {
            try
            {
                Class.forName("sun.misc.Unsafe");
                className = "com.jniwrapper.BufferFactory14Unsafe";
            } catch (Exception e)
            {
                /* just use default */
            }
        }
        if (getBooleanProperty("com.jniwrapper.safemem"))
        {
            className = "com.jniwrapper.BufferFactory13";
        }
        try
        {
            Class.forName("java.nio.ByteBuffer");
        } catch (ClassNotFoundException e)
        {
            className = "com.jniwrapper.BufferFactory13";
        }
        // A failure here escapes class initialization, so every later use of DataBufferFactory
        // fails as well.
        try
        {
            instance = (DataBufferFactory) Class.forName(className).newInstance();
        } catch (Exception e)
        {
            logger.error("", e);
            throw new IllegalStateException("Cannot load required factory class: " + className);
        }
    }

    /**
     * Returns the one and only instance of <code>DataBufferFactory</code> class.
     *
     * @return factory instance
     */
    public static DataBufferFactory getInstance()
    {
        // Never null once the class has initialized, because the static block throws instead of
        // leaving it unset.
        return instance;
    }

    /**
     * Returns new <code>DataBuffer</code> implementation for the bytes specified.
     *
     * @param bytes source bytes
     * @return data buffer
     */
    public abstract DataBuffer newDataBuffer(byte[] bytes);

    /**
     * Returns <code>DataBuffer</code> implementation that wraps the bytes specified.
     *
     * @param bytes bytes to wrap
     * @return data buffer
     */
    public abstract DataBuffer wrapDataBuffer(byte[] bytes);

    /**
     * Allocates continuous memory of given size.
     *
     * @param size requested size of buffer
     * @return buffer allocated in memory
     */
    public abstract MemoryBuffer allocateMemory(int size);


    /**
     * Returns memory buffer for the memory block of size specified.
     *
     * @param pointerAddrHolder address of the memory block
     * @param size            size of the memory block
     */
    public abstract MemoryBuffer allocateMemoryAt(long pointerAddrHolder, int size);


    private static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        } catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

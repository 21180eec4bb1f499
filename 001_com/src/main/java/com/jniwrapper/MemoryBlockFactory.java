/*
 * Chooses once, at class initialisation, which buffer factory implementation backs native data,
 * and exposes it as a singleton through getInstance; subclasses supply wrapping, allocation and
 * pointer wrapping.
 */
package com.jniwrapper;

import com.teamdev.filewatch.Log;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Factory for the buffers that hold native data.
 */
public abstract class MemoryBlockFactory
{

    private static Class bufferClass;
    /**
     * Declared before the static block, so the logger already exists when the block logs a failed
     * factory load.
     */
    private static final Log logger = Log.getLogger(bufferClass == null ? (bufferClass = loadClass("com.jniwrapper.MemoryBlockFactory")) : bufferClass);
    private static MemoryBlockFactory factory;

    static
    {
        // Selection order: the Unsafe variant replaces the default when the useunsafe property is
        // set and sun.misc.Unsafe loads; then the safemem property forces BufferFactory13, and so
        // does a runtime without java.nio.ByteBuffer.
        String factoryClass = "com.jniwrapper.BufferFactory14";
        if (hasProperty("com.jniwrapper.useunsafe"))
        {
            try
            {
                Class.forName("sun.misc.Unsafe");	//just check if it is available
                factoryClass = "com.jniwrapper.BufferFactory14Unsafe";
            }
            catch (Exception e)
            {
            }
        }

        if (hasProperty("com.jniwrapper.safemem"))
        {
            factoryClass = "com.jniwrapper.BufferFactory13";
        }

        try
        {
            Class.forName("java.nio.ByteBuffer");
        }
        catch (ClassNotFoundException e)
        {
            factoryClass = "com.jniwrapper.BufferFactory13";
        }
        try
        {
            Class clazz = Class.forName(factoryClass);
            factory = (MemoryBlockFactory) clazz.newInstance();
        }
        catch (Exception e)
        {
            // Any reflection failure aborts class initialisation, so the first use of this class
            // fails with an error.
            logger.logError("", e);
            throw new IllegalStateException("Cannot load required factory class: " + factoryClass);
        }
    }

    /**
     * Checks only that the system property exists, whatever its value, reading it inside
     * doPrivileged so the permission check rests on this code's own permissions.
     */
    private static boolean hasProperty(final String name)
    {
        final PrivilegedAction action;
        return ((Boolean) AccessController.doPrivileged(action = new PrivilegedAction()
        {
            private final String property = name;

            public final Object run()
            {
                return new Boolean(System.getProperty(this.property) != null);
            }
        })).booleanValue();
    }


    protected MemoryBlockFactory()
    {
    }

    public static MemoryBlockFactory getInstance()
    {
        return factory;
    }

    public abstract Buffer wrapBuffer(byte[] buffer);

    public abstract Buffer wrapRawBuffer(byte[] buffer);

    public abstract Sized allocate(int size);

    public abstract Sized wrap(long ptr, int size);

    private static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}

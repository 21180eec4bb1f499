package com.jniwrapper;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a factory class for creating {@link BufferAccessor instances}.
 *
 */
public abstract class BufferFactory
{
    protected BufferFactory()
    {
    }

    /**
     * Set once by the static initializer and shared by every caller.
     */
    private static BufferFactory instance;

    public static BufferFactory getInstance()
    {
        return instance;
    }

    /**
     * Creates new {@link BufferAccessor} and stores data.
     * 
     * @param data
     *            initial data to be stored in a buffer
     * @return newly created buffer
     */
    public abstract BufferAccessor createBuffer(byte[] data);

    /**
     * Creates new {@link BufferAccessor} wrapping provided data.
     * 
     * @param data
     *            initial data to be stored in a buffer
     * @return newly created buffer
     */
    public abstract BufferAccessor createWrappedBuffer(byte[] data);

    /**
     * Allocate new native memory.
     * 
     * <p>This memory will be automatically reclaimed on object garbage collection.</p>
     * 
     * @param size
     *            the size of the memory, in bytes, to allocate
     * @return memory representation 
     * @see #wrapMemory(long, int)
     */
    public abstract Memory allocateMemory(int size);

    /**
     * Wrap an arbitrary memory area
     * 
     * <p>Data manipulation methods of this memory wrapper have the same effect as reading from and 
     * writing to given address in memory directly.</p>
     * 
     * <p>As the memory considered as external, it won't be freed during garbage collection.</p>
     * 
     * @param address
     *            the memory address to wrap
     * @param size
     *            the size of the memory, in bytes, to wrap
     * @return memory representation 
     * @see #allocateMemory(int)
     */
    public abstract Memory wrapMemory(long address, int size);

    private static Class selfClass;

    private static final Logger logger = LoggerFactory.getLogger(
            selfClass == null ? (selfClass = loadClass("com.jniwrapper.BufferFactory")) : selfClass);

    static
    {
        // Later checks override earlier ones: the default comes first, then the Unsafe variant,
        // then BufferFactory13 when safemem is set or java.nio.ByteBuffer is absent.
        String factoryClass = "com.jniwrapper.BufferFactory14";

        if (isPropertySet("com.jniwrapper.useunsafe"))
        {
            try
            {
                // If sun.misc.Unsafe cannot be loaded, the default factory stays.
                Class.forName("sun.misc.Unsafe");
                factoryClass = "com.jniwrapper.BufferFactory14Unsafe";
            }
            catch (Exception e)
            {
            }
        }

        if (isPropertySet("com.jniwrapper.safemem"))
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
            // The chosen class needs a public no-argument constructor. Any failure is logged and
            // aborts class initialization with IllegalStateException.
            instance = (BufferFactory)Class.forName(factoryClass).newInstance();
        }
        catch (Exception e)
        {
            logger.error("", e);
            throw new IllegalStateException("Cannot load required factory class: " + factoryClass);
        }
    }

    /**
     * Only presence counts. The property enables the option whatever its value, even "false".
     */
    private static boolean isPropertySet(final String propertyName)
    {
        PrivilegedAction action = new PrivilegedAction()
        {
            private final String property = propertyName;

            public final Object run()
            {
                String prop = System.getProperty(property);
                return new Boolean(prop != null);
            }
        };

        // Runs privileged, so that the property read works under a security manager that grants
        // this code but not its callers.
        return ((Boolean)AccessController.doPrivileged(action)).booleanValue();
    }

    private static Class loadClass(final String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            NoClassDefFoundError error = new NoClassDefFoundError(e.getMessage());
            throw error;
        }
    }
}

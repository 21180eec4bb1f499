package com.jniwrapper;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BufferFactory
{
    private static final Logger logger = LoggerFactory.getLogger(BufferFactory.class);

    private static BufferFactory factory;

    /**
     * The factory is chosen in this order: the default; the Unsafe variant if requested and
     * sun.misc.Unsafe loads; safemem overrides both; no java.nio.ByteBuffer forces
     * BufferFactory13.
     */
    static
    {
        String factoryClass = "com.jniwrapper.BufferFactory14";
        if (isPropertySet("com.jniwrapper.useunsafe"))
        {
            try
            {
                Class.forName("sun.misc.Unsafe");
                factoryClass = "com.jniwrapper.BufferFactory14Unsafe";
            } catch (Exception e)
            {
                // Unsafe is not available, keep the default factory
            }
        }
        if (isPropertySet("com.jniwrapper.safemem"))
        {
            factoryClass = "com.jniwrapper.BufferFactory13";
        }

        try
        {
            Class.forName("java.nio.ByteBuffer");
        } catch (ClassNotFoundException e)
        {
            factoryClass = "com.jniwrapper.BufferFactory13";
        }

        try
        {
            // A failure here fails class initialization, so any later use of BufferFactory raises
            // an error.
            factory = (BufferFactory) Class.forName(factoryClass).newInstance();
        } catch (Exception e)
        {
            logger.error("", e);
            throw new IllegalStateException("Cannot load required factory class: " + factoryClass);
        }
    }

    /**
     * A property counts as set whenever it is present, whatever its value. It is read in a
     * privileged block so it still works under a security manager.
     */
    private static boolean isPropertySet(String checkedProperty)
    {
        final String name = checkedProperty;
        PrivilegedAction action = new PrivilegedAction()
        {
            public Object run()
            {
                return new Boolean(System.getProperty(name) != null);
            }
        };
        return ((Boolean) AccessController.doPrivileged(action)).booleanValue();
    }

    protected BufferFactory()
    {
    }

    public static BufferFactory getFactory()
    {
        return factory;
    }

    public abstract MemoryAccessor createAccessor(byte[] image);

    public abstract MemoryAccessor createNativeAccessor(byte[] image);

    /**
     * Returns a memory block of <tt>size</tt> bytes.
     *
     * @param size size of memory block in bytes.
     * @return new Memory instance.
     */
    public abstract Memory createMemory(int size);

    /**
     * Returns a <code>Memory</code> for the native memory block given by <tt>address</tt> and <tt>size</tt>.
     *
     * @param address address of native memory block.
     * @param size    size of memory block.
     * @return new Memory instance.
     */
    public abstract Memory createMemory(long address, int size);
}

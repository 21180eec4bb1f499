/*
 * Void pointer that builds a zero-length PrimitiveArray of WideChar elements when
 * PlatformContext.isNotWindows9x is true, and of Char elements otherwise. Both Class objects are
 * looked up by name on first need and cached in static fields.
 */
package com.jniwrapper;

public class ExternalStringPointer extends Pointer.Void
{
    private PrimitiveArray charArray;
    private static Class wideCharClass;
    private static Class charClass;


    public ExternalStringPointer()
    {
        this(PlatformContext.isNotWindows9x());
    }

    private ExternalStringPointer(boolean wide)
    {
        Class charClsName;
        if (wide)
        {
            // The first construction loads the class and stores it; later ones reuse the cached
            // value.
            if(wideCharClass == null) {
                charClsName = wideCharClass = loadClass("com.jniwrapper.WideChar");
            } else
            {
                charClsName = wideCharClass;
            }
        }
        else
        {
            if (charClass == null)
            {
                charClsName = charClass = loadClass("com.jniwrapper.Char");
            } else
            {
                charClsName = charClass;
            }
        }
        charArray = new PrimitiveArray(charClsName, 0);
        ExternalArrayPointer arrayPointer = new ExternalArrayPointer(charArray);
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so the constructor needs no checked
     * exception handling.
     */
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

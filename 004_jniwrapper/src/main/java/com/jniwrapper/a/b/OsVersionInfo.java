package com.jniwrapper.a.b;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Bool;
import com.jniwrapper.Int8;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;

public final class OsVersionInfo extends Structure
{
    private UInt32 osVersionInfoSize;
    private UInt32 majorVersion;
    private UInt32 minorVersion;
    private UInt32 buildNumber;
    private UInt32 platformId;
    private AnsiString csdVersion;
        // if OSVERSIONINFO is used, then the rest of the structure is not used
    private UInt16 servicePackMajor;
    private UInt16 servicePackMinor;
    private UInt16 suiteMask;
    private Int8 productType;
    private Int8 reserved;

    public OsVersionInfo()
    {
        super((byte) 0);

        osVersionInfoSize = new UInt32();
        majorVersion = new UInt32();
        minorVersion = new UInt32();
        buildNumber = new UInt32();
        csdVersion = new AnsiString(128);
        platformId = new UInt32();
        servicePackMajor = new UInt16();
        servicePackMinor = new UInt16();
        suiteMask = new UInt16();
        productType = new Int8();
        reserved = new Int8();

        // Registration order fixes the native layout, so csdVersion comes after platformId here even though csdVersion is
        // created first.
        setMembers(new Parameter[]{osVersionInfoSize, majorVersion,
            minorVersion, buildNumber, platformId, csdVersion,
            servicePackMajor, servicePackMinor, suiteMask, productType, reserved});

        // initialize the storage
        osVersionInfoSize.setValue(getSize());
        Kernel32Library.getInstance().getFunction("GetVersionExA").invoke(new Bool(),
            new Pointer(this));
    }

    private OsVersionInfo(OsVersionInfo source)
    {
        // this() queries the OS again before source is applied.
        this();
        copyFrom(source);
    }

    /**
     * Returns value of the <code>PlatformId</code> field.<br>
     *
     * @return Value of the <code>PlatformId</code> field.
     */
    public final long getPlatformId()
    {
        return platformId.getValue();
    }

    /**
     * Creates a deep copy of this structure.
     *
     * @return A deep copy of this structure
     */
    public final Object clone()
    {
        return new OsVersionInfo(this);
    }
}

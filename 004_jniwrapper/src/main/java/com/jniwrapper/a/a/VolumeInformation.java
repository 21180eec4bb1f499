/*
 * Reads a volume's serial number by calling the kernel32 GetVolumeInformation function, passing
 * the root of the file's absolute path, so C:\dir\a.txt queries C:\, and asking for no output
 * except the serial.
 */
package com.jniwrapper.a.a;

import com.jniwrapper.Bool;
import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Str;
import com.jniwrapper.UInt32;
import com.jniwrapper.text.FunctionName;

import java.io.File;

/**
 * Access to volume information through kernel32 functions.
 */
public final class VolumeInformation
{
    private static FunctionName getVolumeInformation;

    static
    {
        new FunctionName("GetDriveType");
        new FunctionName("GetDiskFreeSpaceEx");
        new FunctionName("GetFileAttributes");
        new FunctionName("SetFileAttributes");
        getVolumeInformation = new FunctionName("GetVolumeInformation");
    }

    /**
     * Returns the volume serial number for the given file, or 0 if the call fails.
     */
    public static long getSerialNumber(File file)
    {
        Function function;
        Bool status;
        Pointer nullPointer;
        UInt32 serial;

        function = com.jniwrapper.a.b.Kernel32Library.getInstance().getFunction(getVolumeInformation.toString());

        status = new Bool();
        // This one null pointer is passed for every argument except the root path and the serial,
        // so no name buffers or sizes are requested.
        nullPointer = new Pointer(null, true);
        // The call writes the serial into this value through the Pointer wrapped around it.
        serial = new UInt32();

        // (lpRootPathName, lpVolumeNameBuffer, nVolumeNameSize,
        //  lpVolumeSerialNumber, lpMaximumComponentLength, lpFileSystemFlags,
        //  lpFileSystemNameBuffer, nFileSystemNameSize)
        function.invoke(status, new Parameter[]{new Str(file.getAbsoluteFile().toPath().getRoot().toString()),
            nullPointer, nullPointer, new Pointer(serial), nullPointer,
            nullPointer, nullPointer, nullPointer});

        // On failure 0 is returned, which callers cannot tell apart from a real serial of 0.
        if (status.getValue())
        {
            return serial.getValue();
        }
        else
        {
            return 0;
        }
    }
}

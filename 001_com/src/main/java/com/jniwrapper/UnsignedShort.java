/*
 * Stores a 16-bit unsigned number in two bytes of its buffer and reports it as a long from 0 to
 * 65535. Only the low 16 bits of any value are kept. writeOptional acts only when promote is
 * false, and readOptional only when it is true.
 */
package com.jniwrapper;

public class UnsignedShort extends NativeNumber
{

    public UnsignedShort() {
        this(0);
    }

    private UnsignedShort(final int value)
    {
        setValue(value);
    }

    private UnsignedShort(NativeValue other)
    {
        this((int)other.getValue());
    }

    public final int getSize()
    {
        return 2;
    }

    public Object clone()
    {
        return new UnsignedShort(this);
    }

    public final long getValue()
    {
        long shortValue = getBuffer().readShort(getOffset());
        // readShort yields a signed short, so negative results are shifted up by 65536: -1 becomes
        // 65535.
        return (shortValue >= 0) ? shortValue : (long) shortValue + 65536L;
    }

    public final void setValue(long value)
    {
        // Masking keeps the low 16 bits, so 70000 is stored as 4464.
        getBuffer().writeShort(getOffset(), (short) (value & 0xFFFF));
    }

    final long getAlignment()
    {
        return 0x04;
    }

    public final void write(Buffer buffer, int offset, boolean promote)
    {
        buffer.writeShort(offset, (short) getValue());
    }

    public final void read(Buffer buffer, int offset, boolean promote)
    {
        setValue(buffer.readShort(offset) & 0xFFFF);
    }

    public final void writeOptional(Buffer buffer, int offset, boolean promote)
    {
        if (!promote) {
            buffer.writeShort(offset, (short) getValue());
        }
    }

    public final void readOptional(Buffer buffer, int offset, boolean promote)
    {
        if (promote) {
            setValue(buffer.readShort(offset));
        }
    }
}

/*
 * Copies parameters and pointers into a buffer at a given offset.
 */
package com.jniwrapper;

final class ParameterMarshaller implements Marshaller
{
    public final void marshal(final Parameter p, final Buffer src, final int offset,
        final boolean promote)
    {
        // Skipped when the parameter already sits at this address, which avoids a rewrite and a
        // reattach.
        if (!Pointer.isSameAddress(p, src, offset)) {
            p.write(src, offset, promote);
            p.attach(src, offset, false);
        }
    }

    public final void applyToPointer(final Pointer data, final Buffer src,
        final int offset, final boolean optional)
    {
        data.write(src, offset, optional);
    }

}

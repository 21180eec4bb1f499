package com.jniwrapper;

/**
 * An operation applied to each parameter of a call: to plain values by {@link Parameter#visit} and
 * to pointers by {@link Pointer2#visit}.
 */
interface Marshaller
{
    void marshal(Parameter parameter, Buffer buffer, int offset, boolean isOut);

    void applyToPointer(Pointer2 pointer, Buffer buffer, int offset, boolean contentOnly);
}

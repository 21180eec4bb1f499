package com.jniwrapper;

/**
 * An operation applied to each parameter of a call: to plain values by {@link Parameter#visit} and
 * to pointers by {@link Pointer#visit}.
 */
interface Marshaller
{
    void marshal(Parameter parameter, Buffer buffer, int offset, boolean isOut);

    void applyToPointer(Pointer pointer, Buffer buffer, int offset, boolean contentOnly);
}

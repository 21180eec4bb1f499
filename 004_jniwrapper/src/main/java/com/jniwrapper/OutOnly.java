/*
 * Wraps another Parameter and passes on only some of its buffer operations. readFromBuffer and
 * readOutput reach the delegate only when lengthOnly is true, while writeToBuffer and writeOutput
 * reach it only when lengthOnly is false. Both constructors are private, and clone copies the
 * delegate.
 */
package com.jniwrapper;

/**
 * A wrapper of the Parameter type that enables only outgoing read/write operations.
 */
public class OutOnly extends DelegatingParameter
{

    private OutOnly(Parameter parameter) {
        super(parameter);
    }

    private OutOnly(OutOnly another)
    {
        // Clones the delegate too, so the copy and the original do not share one parameter.
        this((Parameter) another.getDelegate().clone());
    }

    final public void readFromBuffer(DataBuffer buffer, int offset, boolean lengthOnly)
    {
        if (lengthOnly)
        {
            super.readFromBuffer(buffer, offset, lengthOnly);
        }
    }

    final public void writeToBuffer(DataBuffer buffer, int offset, boolean lengthOnly)
    {
        if (!lengthOnly)
        {
            super.writeToBuffer(buffer, offset, lengthOnly);
        }
    }

    final public void readOutput(DataBuffer buffer, int offset, boolean lengthOnly)
    {
        if (lengthOnly)
        {
            super.readOutput(buffer, offset, lengthOnly);
        }
    }

    final public void writeOutput(DataBuffer buffer, int offset, boolean lengthOnly)
    {
        if (!lengthOnly)
        {
            super.writeOutput(buffer, offset, lengthOnly);
        }
    }

    public Object clone()
    {
        return new OutOnly(this);
    }
}

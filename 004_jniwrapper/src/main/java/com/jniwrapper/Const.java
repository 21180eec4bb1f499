package com.jniwrapper;

/**
 * Synonym for C/C++ depicted via <code>const</code> keyword.
 */
public class Const extends DelegatingParameter {
    /**
     * Constructs a <code>Const</code> marker and associates it with the given items.
     *
     * @param item An object to be constant for the callee.
     */
    public Const(Parameter item) {
        super(item);
    }

    private Const(Const p) {
        // Clones the delegate so the copy never shares it with the original.
        this((Parameter) p.getDelegate().clone());
    }

    public final void readFromBuffer(DataBuffer source, int srcOffset, boolean useDelegate) {
        // The delegate is copied out only when useDelegate is false and read back only when it is
        // true. The other call does nothing.
        if (!useDelegate) {
            super.readFromBuffer(source, srcOffset, useDelegate);
        }
    }

    public final void writeToBuffer(DataBuffer source, int srcOffset, boolean useDelegate) {
        if (useDelegate) {
            super.writeToBuffer(source, srcOffset, useDelegate);
        }
    }

    public final void readOutput(DataBuffer source, int srcOffset, boolean useDelegate) {
        if (!useDelegate) {
            super.readOutput(source, srcOffset, useDelegate);
        }
    }

    public final void writeOutput(DataBuffer source, int srcOffset, boolean useDelegate) {
        if (useDelegate) {
            super.writeOutput(source, srcOffset, useDelegate);
        }
    }

    public Object clone() {
        return new Const(this);
    }
}

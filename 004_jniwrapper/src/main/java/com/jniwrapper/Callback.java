package com.jniwrapper;

import java.util.Stack;

import org.slf4j.LoggerFactory;

/**
 * Implements the mechanism of callback functions.
 *
 * <p>The Callback class is abstract, thus you should implement a new class
 * inherited from Callback.</p>
 *
 * <p><b>Example: Windows specific example</b></p>
 * <pre> <code> {@library snippets/CallbackSample.java } </code> </pre>
 */
public abstract class Callback extends Parameter implements PointerParameter {
    private long handle = 0;

    static {
        LoggerFactory.getLogger(Callback.class);
    }

    /**
     * Constructs a new <code>Callback</code> instance.
     */
    public Callback() {
        // Has no buffer of its own: null buffer, offset 0.
        super(null, 0);
        new Stack<>();
        // The native library is loaded on every construction, before any native use.
        Library.load();
    }

    /**
     * Callbacks cannot be copied, so clone always throws.
     */
    public Object clone() {
        throw new UnsupportedOperationException();
    }

}

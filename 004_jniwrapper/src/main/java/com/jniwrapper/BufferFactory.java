/*
 * Public construction passes a capacity of 1024 to a private constructor that stores nothing.
 */
package com.jniwrapper;

public class BufferFactory {
    private BufferFactory(int capacity) {
    }

    public BufferFactory() {
        this(1024);
    }
}

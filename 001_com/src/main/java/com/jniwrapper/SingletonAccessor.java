package com.jniwrapper;

/**
 * Accessor with a single shared instance.
 */
public final class SingletonAccessor extends Accessor {
    /**
     * Created when the class is initialized; the private constructor prevents other instances from
     * outside the class.
     */
    private static final SingletonAccessor INSTANCE = new SingletonAccessor();

    private SingletonAccessor() {
    }

    /**
     * Returns singleton instance of accessor.
     */
    public static SingletonAccessor getInstance() {
        return INSTANCE;
    }
}

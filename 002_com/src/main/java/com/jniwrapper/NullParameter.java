package com.jniwrapper;

/**
 * Class, representing null parameter.
 */
public final class NullParameter extends AbstractBufferAccessor {
    /**
     * The private constructor prevents any other instance, so a null parameter can be recognised
     * by identity with getInstance().
     */
    private static final NullParameter INSTANCE = new NullParameter();

    private NullParameter() {
    }

    /**
     * Returns instance, representing null parameter.
     *
     * @return instance, representing null parameter.
     */
    public static NullParameter getInstance() {
        return INSTANCE;
    }
}

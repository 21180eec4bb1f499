package com.jniwrapper;

/**
 * Start-up hook run before the first parameter is built and before the memory natives are used.
 * This layer needs no start-up work of its own beyond loading the core library, which
 * {@link Library#ensureInitialized()} does.
 */
final class Bootstrap
{
    private Bootstrap()
    {
    }

    static void ensureReady()
    {
    }
}

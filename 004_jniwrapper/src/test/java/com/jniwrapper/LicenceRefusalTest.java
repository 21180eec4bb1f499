package com.jniwrapper;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * With no licence anywhere the layer looks, every use of it that the check guards fails with the
 * checker's own failure. Only the first touch of a class shows that failure, so each guarded class
 * is first touched in one test only.
 */
class LicenceRefusalTest {
    private static final String REFUSAL = "license check failed: No valid license found.";

    /** The failure and its causes, one per line, so a class-initialisation wrapper still shows it. */
    private static String failureOf(Executable use) {
        Throwable thrown = assertThrows(Throwable.class, use);
        StringBuilder chain = new StringBuilder();
        for (Throwable t = thrown; t != null; t = t.getCause()) {
            chain.append(t).append('\n');
        }
        return chain.toString();
    }

    @Test
    void callingACFunctionFailsTheCheckAtItsFirstParameter() {
        // Finding the library and the function needs no licence; the parameters of the call do.
        Function abs = new Library("libc.so.6").getFunction("abs");

        String failure = failureOf(() -> abs.invoke(new Int32(), new Int32(-42)));
        assertTrue(failure.contains(REFUSAL), failure);
    }

    @Test
    void nativeMemoryFailsTheCheck() {
        String failure = failureOf(() -> DataBufferFactory.getInstance().allocateMemory(16));
        assertTrue(failure.contains(REFUSAL), failure);
    }

    @Test
    void theCheckRunsAgainOnEveryCall() {
        for (int call = 0; call < 2; call++) {
            String failure = failureOf(PlatformLicense::getInstance);
            assertTrue(failure.contains(REFUSAL), failure);
        }
    }
}

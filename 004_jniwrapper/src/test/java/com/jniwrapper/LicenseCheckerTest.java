/*
 * Tests that LicenseChecker refuses licences built from plain text. licence(...) writes "name:
 * value" lines for PRODUCT 2.1, and License parses them from a byte stream. checker(...) builds a
 * checker for PRODUCT and version prefix "2." whose entry supplier returns the given list and
 * whose log override collects messages, so a test can read both the thrown message and the logged
 * reason. One test goes through checkLicense with an unsigned licence; the parameterized test
 * calls validateLicense directly for each bad field.
 */
package com.jniwrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The rules of LicenseChecker that a refused or malformed licence runs into. Every licence here is
 * read by License from text and fails; none passes the check.
 */
class LicenseCheckerTest {
    private static final String PRODUCT = "Test product";

    /** Licence text whose fields name PRODUCT 2.1, with one field replaced or, if null, left out. */
    private static License licence(String field, String value) throws IOException {
        String[][] fields = {
                {"Product", PRODUCT}, {"Version", "2.1"}, {"Licensed to", "Tester"},
                {"License type", "Test"}, {"Generation date", "01-02-2020"},
                {"Expiration date", "01-02-2999"}, {"License info", "none"}};
        StringBuilder text = new StringBuilder();
        for (String[] f : fields) {
            // A null field matches no name, so every default line is written; a null value drops
            // that field's line. For example, ("Version", "1.9") writes "Version: 1.9".
            String v = f[0].equals(field) ? value : f[1];
            if (v != null) {
                text.append(f[0]).append(": ").append(v).append('\n');
            }
        }
        return new License(new ByteArrayInputStream(text.toString().getBytes()));
    }

    private static LicenseChecker checker(List<LicenseEntry> entries, List<String> log) {
        return new LicenseChecker(PRODUCT, "2.", () -> entries) {
            public void log(String message) {
                log.add(message);
            }
        };
    }

    @Test
    void aLicenceWhoseSignatureDoesNotVerifyIsRefused() throws IOException {
        List<String> log = new ArrayList<>();
        LicenseChecker checker = checker(
                Collections.singletonList(new LicenseEntry(licence(null, null), "test licence")), log);

        // The licence carries no signature, so checkLicense refuses the only entry.
        RuntimeException failure = assertThrows(RuntimeException.class, checker::checkLicense);

        // The thrown message is the generic refusal; the specific reason appears only in the log.
        assertEquals(PRODUCT + " license check failed: No valid license found.", failure.getMessage());
        assertTrue(log.contains(PRODUCT + " license check failed: Signature is not valid."), log.toString());
        // No licence was accepted, so no field can be read back.
        assertNull(checker.getLicenseField("Product"));
    }

    static Stream<Arguments> malformedLicences() {
        return Stream.of(
                Arguments.of("Expiration date", null, "No expiration date field found in the license file"),
                Arguments.of("Expiration date", "soon", "Couldn't parse license expiration date: soon"),
                Arguments.of("Generation date", null, "No generation date field found in the license file"),
                Arguments.of("Product", "Other product", "Wrong product name."),
                Arguments.of("Version", "1.9", "Wrong product version. Required: 2.x, found: 1.9."),
                Arguments.of("Expiration date", "01-02-2000", "License has expired."));
    }

    @ParameterizedTest
    @MethodSource("malformedLicences")
    void theFieldRulesRefuseTheLicence(String field, String value, String reason) throws IOException {
        License licence = licence(field, value);
        // The entry list is empty because the licence is handed straight to validateLicense.
        LicenseChecker checker = checker(Collections.emptyList(), new ArrayList<>());

        // The current date is the reference, so the 2999 default never expires while 01-02-2000
        // already has.
        RuntimeException failure = assertThrows(RuntimeException.class,
                () -> checker.validateLicense(licence, new Date()));

        assertEquals(PRODUCT + " license check failed: " + reason, failure.getMessage());
    }
}

/*
 * Validates product licenses read from a ParameterListSource. checkLicense runs at most once per
 * 24 hours and tries every entry. Each entry is checked first for its signature, then by
 * validateLicense for product name, version prefix, optional binding class and expiry. A failing
 * entry is logged and skipped, and each passing one replaces validLicense, which getLicenseField
 * reads. Any RuntimeException or Error leaving checkLicense is logged with its stack traces
 * cleared and then rethrown.
 */
package com.jniwrapper;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Provides authentication of a custom license.
 *
 */
public class LicenseChecker {
    public String productName;
    /**
     * Parses generation and expiration dates written as a two-digit day, a two-digit month and a
     * four-digit year separated by hyphens; the one instance is shared by all checkers.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
    private String productVersion;
    private ParameterListSource licenseSource;
    /**
     * Zero means no successful check yet. It is set only after a check passes, so a failed check
     * is retried on the next call instead of waiting a day.
     */
    private long lastCheckTime = 0;
    /**
     * Null until some entry passes; while it is null, getLicenseField returns null for every
     * field.
     */
    private License validLicense = null;


    public LicenseChecker(String productName, String productVersion, ParameterListSource paramSource) {
        this.productName = productName;
        this.productVersion = productVersion;
        licenseSource = paramSource;
    }

    /**
     * Returns field with specified name of valid license
     *
     * @param fieldName name of field
     * @return field value or null if license isn't valid
     */
    public final String getLicenseField(String fieldName) {
        return validLicense != null ? validLicense.getField(fieldName) : null;
    }


    /**
     * Checks product licensing and throws an exception if no valid license is found.
     */
    public final synchronized void checkLicense() {
        try {
            Date now = new Date();
            final long nowTime = now.getTime();
            // The interval is 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int. Calls
            // inside that window after a success return without doing any work.
            if (lastCheckTime == 0 || (nowTime - lastCheckTime) >= (1000 * 60 * 60 * 24)) {   // check once a day max
                List<LicenseEntry> licenseList = licenseSource.getParameters();
                for (LicenseEntry licenseEntry : licenseList) {
                    // Per-entry failures, including a NullPointerException from a missing Version
                    // field, are caught here so the remaining entries are still tried.
                    try {
                        log(MessageFormat.format("Checking {0} license {1}:", productName, licenseEntry.getName()));
                        License license = licenseEntry.getLicense();
                        if (!license.isValid()) {
                            throw createFailure(productName, "Signature is not valid.");
                        }

                        validateLicense(license, now);
                        // When several entries pass, the last one in list order is kept.
                        validLicense = licenseEntry.getLicense();
                    } catch (RuntimeException e) {
                        logError(e);
                    }
                }
                if (validLicense == null) {
                    throw createFailure(productName, "No valid license found.");
                }
                log(MessageFormat.format("{0} license valid.", productName));
                lastCheckTime = nowTime;
            }
        } catch (RuntimeException e) {
            // The caller gets the same exception object, now carrying the empty stack traces set
            // by logError.
            logError(e);
            throw e;
        } catch (Error e) {
            logError(e);
            throw e;
        }
    }

    /**
     * Both date fields are parsed before anything is logged, so a missing or malformed expiration
     * or generation date fails the entry before its details appear.
     */
    public void validateLicense(License license, Date now) {
        String product = license.getField("Product");
        String version = license.getField("Version");
        String licensedTo = license.getField("Licensed to");
        String type = license.getField("License type");
        Date expirationDate = parseExpirationDate(license);
        String licenseInfo = license.getField("License info");
        String productBinding = license.getField("Product binding");
        String productBindingInfo = license.getAttribute("Product binding info");
        long expires = expirationDate != null ? expirationDate.getTime() : 0;
        Date generationDate = parseGenerationDate(license);

        // log license details
        log("-- Product name: " + product);
        log("-- Licensed version: " + version);
        log("-- Licensed to: " + licensedTo);
        log("-- License type: " + type);
        if (productBinding != null) {
            log("-- License bound to product: " + productBinding);
        }
        log("-- Generation date: " + formatDate(generationDate));
        // A null expiration date is logged as the same literal that parseExpirationDate matches.
        log("-- Expiration date: " + ((expirationDate != null) ? formatDate(expirationDate)
                : License.literal("1js3qp8y")));
        log("-- License info: " + licenseInfo);
        log("-- Current date: " + formatDate(now));

        if (!productName.equals(product)) {
            throw createFailure(productName, "Wrong product name.");
        }
        // This is a prefix match, so a license version made of the required prefix followed by any
        // further text is accepted.
        if (!version.startsWith(productVersion)) {
            throw createFailure(productName, "Wrong product version. Required: " +
                    productVersion + "x, found: " + version + '.');
        }
        // A bound license needs the class named by the Product binding info attribute to be
        // loadable; otherwise the failure message names the Product binding value.
        if (productBinding != null) {
            try {
                Class.forName(productBindingInfo);
            } catch (ClassNotFoundException e) {
                throw createFailure(productName, "This license can only be used with " + productBinding);
            }
        }
        // A parsed date is midnight at the start of that day in the default time zone, and the
        // comparison is inclusive, so the license fails from the first moment of its expiration
        // day.
        if (expirationDate != null && now.getTime() >= expires) {
            throw createFailure(productName, "License has expired.");
        }
    }

    /**
     * This method is public and can be overridden. logError routes through it and falls back to
     * System.out if it throws.
     */
    public void log(String message) {
        System.out.println(message);
    }

    /**
     * Stack traces are cleared on the throwable and its whole cause chain; because it is the same
     * object, the rethrown exception carries the empty traces too.
     */
    private void logError(Throwable t) {
        try {
            log(t.getMessage());
        } catch (Exception e) {
            System.out.println(t.getMessage());
        }
        Throwable c = t;
        while (c != null) {
            c.setStackTrace(new StackTraceElement[0]);
            c = c.getCause();
        }
    }

    /**
     * Formats in the default locale's medium style, unlike the fixed pattern used for parsing.
     */
    private static String formatDate(Date date) {
        return SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).format(date);
    }

    /**
     * Returned rather than thrown, so callers write throw createFailure(...). The message gives
     * the product name, then "license check failed", then the reason.
     */
    public static RuntimeException createFailure(String productName, String message) {
        String msg = MessageFormat.format("{0} license check failed: {1}", productName, message);
        return new RuntimeException(msg);
    }

    /**
     * Returns generation date of specified license
     *
     * @param license license
     * @return generation date of specified license
     */
    private Date parseGenerationDate(License license) {
        final String dateString = license.getField("Generation date");
        if (dateString == null) {
            throw createFailure(productName, "No generation date field found in the license file");
        }
        try {
            return dateFormat.parse(dateString);
        } catch (ParseException e) {
            throw createFailure(productName, "Couldn't parse license generation date: " + dateString);
        }
    }

    /**
     * Returns expiration date of specified license
     *
     * @param license license
     * @return expiration date of specified license
     */
    private Date parseExpirationDate(License license) {
        final String dateString = license.getField("Expiration date");
        if (dateString == null) {
            throw createFailure(productName, "No expiration date field found in the license file");
        }
        // The comparison uses the uppercased field, so the match ignores the field's case.
        if (dateString.toUpperCase().equals(License.literal("1js3qp8y"))) {
            return null; // never expires
        }
        try {
            return dateFormat.parse(dateString);
        } catch (ParseException e) {
            throw createFailure(productName, "Couldn't parse license expiration date: " + dateString);
        }
    }
}

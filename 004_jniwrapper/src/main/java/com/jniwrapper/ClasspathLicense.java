/*
 * Finds the one license resource visible to this class's class loader, reads it into a License and
 * returns it as a one-element parameter list wrapped in a LicenseEntry. getParameters tries the
 * lookup twice and throws a failure built by LicenseChecker when both attempts find nothing.
 */
package com.jniwrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

public class ClasspathLicense implements ParameterListSource {

  public final List getParameters() {
    List result = new LinkedList();
    LicenseEntry license = findLicense(null);
    if (license != null) {
      result.add(license);
      return result;
    }
    license = findLicense(null);
    if (license != null) {
      result.add(license);
      return result;
    }

    throw LicenseChecker.createFailure(null, MessageFormat.format("{0} license file ''{1}'' cannot be found in the classpath.", new Object[]{null, null}));
  }

  /**
   * Finds a license in the classpath.
   *
   * @param licenseFileName to look for in the classpath.
   * @return LicenseEntry.
   */
  private LicenseEntry findLicense(String licenseFileName) {
    License license;
    try {
      Enumeration licenseURLs = getClass().getClassLoader().getResources(licenseFileName);
      if (!licenseURLs.hasMoreElements()) return null;
      URL licenseURL = (URL) licenseURLs.nextElement();
      // A second matching resource is an error rather than being ignored, so the result never
      // depends on classpath order.
      if (licenseURLs.hasMoreElements()) {
        throw LicenseChecker.createFailure(null, "There's more than one license file '" + licenseFileName + "' in the classpath.");
      }
      InputStream in = licenseURL.openStream();
      license = new License(in);
      in.close();
    } catch (IOException e) {
      // I/O errors are rethrown unchecked, so a read failure surfaces as an exception rather than
      // as a missing license.
      throw new RuntimeException(e);
    }
    return new LicenseEntry(license, licenseFileName);
  }
}

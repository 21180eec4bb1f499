/*
 * Reads license entries from either a URL or a file and keeps those whose name property equals the
 * given name. getLicenses calls readLicenses, which splits the text into fixed-size groups of
 * lines. Each group is parsed as a License or as a StringResources, depending on a marker prefix.
 * Each match is wrapped in a LicenseEntry labeled with the source's string form. An exception
 * while reading an entry's name is swallowed, and that entry is skipped.
 */
package com.jniwrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LicenseSource {
  private String name;
  private URL url;
  private File file;
  private String source;

  /**
   * The byte argument only keeps these private constructors apart from the public ones that take
   * the same leading arguments.
   */
  private LicenseSource(String name, URL url, byte unused) {
    if (name == null) {
      throw new NullPointerException();
    }
    this.name = name;
    if (url == null) {
      throw new NullPointerException();
    }
    this.url = url;
    this.source = url.toString();
  }

  private LicenseSource(String name, File file, byte unused) {
    if (name == null) {
      throw new NullPointerException();
    }
    this.name = name;
    if (file == null) {
      // A null file raises IllegalArgumentException, while a null name raises
      // NullPointerException.
      throw new IllegalArgumentException();
    }
    this.file = file;
    this.source = file.toString();
  }

  private List readLicenses() throws IOException {
    List licenses = new LinkedList();
    InputStream input;
    if (url != null) {
      input = url.openStream();
    } else if (file != null) {
      input = new FileInputStream(file);
    } else {
      throw new IOException();
    }
    BufferedReader r = new BufferedReader(new InputStreamReader(input));
    boolean endOfStream = false;
    String line;
    while (!endOfStream) {
      boolean oldFormatEntry = false;
      StringBuffer entry = new StringBuffer();
      // A group normally spans 11 lines. Each line starting with the second marker prefix raises
      // the limit by 2, so a group containing one such line reads 13 lines.
      int lineLimit = 9 + 2;
      for (int lineNumber = 0; lineNumber < lineLimit; lineNumber++) {
        line = r.readLine();
        if (line == null) {
          endOfStream = true;
          break;
        }
        if (line.startsWith(License.decode("2s9ygje"))) {
          oldFormatEntry = true;
        }
        if (line.startsWith(License.decode("-1klba9o9enzdhkxsqlsitm8cm"))) {
          lineLimit += 2;
        }
        entry.append(line).append('\n');
      }
      // The extra peek happens only when the limit never grew. A peeked line with the extension
      // prefix is appended together with the line after it. An empty peeked line sets nextExists
      // to false.
      boolean mergedEntry = (lineLimit == 9 + 2);
      boolean nextExists = true;
      if (mergedEntry) {
        line = r.readLine();
        if (line != null) {
          nextExists = line.length() != 0;
          if (line.startsWith(License.decode("-1klba9o9enzdhkxsqlsitm8cm"))) {
            entry.append(line).append('\n');
            entry.append(r.readLine()).append('\n');
          }
        }
      }
      // A group cut short by the end of the stream is dropped, even if some of its lines were
      // read.
      if (!endOfStream) {
        ByteArrayInputStream in = new ByteArrayInputStream(entry.toString().getBytes());
        License licence;
        if (oldFormatEntry) {
          licence = new License(in);
        } else {
          licence = new StringResources(in);
        }
        try {
          line = licence.getProperty(License.decode("1q7n272qd84"));
          if (name.equals(line)) {
            licenses.add(licence);
          }
          // Unless the peeked line was empty, one more line is consumed as the separator between
          // entries; null there ends the outer loop.
          if (nextExists) {
            endOfStream = r.readLine() == null;
          }
        } catch (Exception e) {
          // Ignore malformed entry.
        }
      }
    }
    return licenses;
  }

  public LicenseSource(String name, File file) {
    this(name, file, (byte) 0);
  }

  /**
   * Each LicenseEntry is labeled with the source's URL or file string, not with the license name.
   */
  public static List getLicenses(LicenseSource licenseSource) throws IOException {
    List entries = new LinkedList();
    for (Iterator itr = licenseSource.readLicenses().iterator(); itr.hasNext();) {
      License license = (License) itr.next();
      entries.add(new LicenseEntry(license, licenseSource.source));
    }
    return entries;
  }

  public LicenseSource(String name, URL url) {
    this(name, url, (byte) 0);
  }
}

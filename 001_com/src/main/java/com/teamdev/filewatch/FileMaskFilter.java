/*
 * Turns a semicolon-separated list of wildcard masks into one regular expression and tests file
 * names, or the files of events, against it. Each mask becomes a parenthesised group joined to the
 * others with '|', so a name passes when any mask matches it whole.
 */
package com.teamdev.filewatch;

import java.io.File;
import java.io.FileFilter;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileMaskFilter implements FileEventFilter, FileFilter {

    private final Logger logger = Logger.getLogger(getClass().getSimpleName());

    private final String fileMask;
    private final Pattern pattern;

    public FileMaskFilter(String fileMask) {
        this.fileMask = fileMask;
        // Alternatives are tried in order, so "*.*" is read as one token before a lone "*" is
        // tried; the last alternative takes any other single character.
        Pattern matcher = Pattern.compile("(\\*\\.\\*|\\*|\\?|.)");
        StringBuffer maskBuffer = new StringBuffer();

        for (String mask : fileMask.split(";")) {
            StringBuffer patternBuffer = new StringBuffer();

            Matcher m = matcher.matcher(mask);
            while (m.find()) {
                String s = m.group(1);
                // For example "*.txt" becomes ".*\.txt" and "a?c" becomes "a.c"; both star forms
                // mean any run of characters, and regex metacharacters are escaped so they match
                // literally.
                if (s.equals("*") || s.equals("*.*")) {
                    s = ".*";
                } else if (s.equals("?")) {
                    s = ".";
                } else if ("+()^$.{}[]|\\".contains(s)) {
                    s = '\\' + s;
                }
                m.appendReplacement(patternBuffer, Matcher.quoteReplacement(s));
            }
            m.appendTail(patternBuffer);

            if (maskBuffer.length() > 0)
                maskBuffer.append('|');

            maskBuffer.append('(').append(patternBuffer.toString()).append(')');
        }

        pattern = Pattern.compile(maskBuffer.toString());
    }

    public String getFileMask() {
        return fileMask;
    }

    public boolean accept(File file) {
        try {
            // Only the name is tested, not its path.
            Matcher matcher = pattern.matcher(file.getName());

            return matcher.matches();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Could not test file name: " + file, e);
        }
        return false;
    }

    public boolean accept(final FileEvent fileEvent) {
        return accept(fileEvent.getFile());
    }

}

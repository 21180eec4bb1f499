/*
 * Checks that FileMaskFilter accepts or rejects a file by its name alone.
 */
package com.teamdev.filewatch;

import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FileMaskFilterTest {

    private static boolean matches(String mask, String name) {
        return new FileMaskFilter(mask).accept(new File("/any/folder", name));
    }

    @Test
    void masksMatchWholeNamesCaseSensitively() {
        // A mask can hold several patterns split by ";", and "?" stands for exactly one character,
        // so "ab.log" matches "a?.log" but "abc.log" does not.
        assertTrue(matches("*.txt;a?.log", "notes.txt"));
        assertTrue(matches("*.txt;a?.log", "ab.log"));
        assertFalse(matches("*.txt;a?.log", "abc.log"));
        assertFalse(matches("*.txt", "notes.TXT"));
        assertFalse(matches("*.txt", "notes.txt.bak"));
        assertTrue(matches("*.*", "README"));
        // Characters such as "+", "(", "." and "$" must match only themselves.
        assertTrue(matches("a+(b).txt", "a+(b).txt"));
        assertFalse(matches("a+(b).txt", "aa(b)xtxt"));
        assertTrue(matches("a$b", "a$b"));
    }
}

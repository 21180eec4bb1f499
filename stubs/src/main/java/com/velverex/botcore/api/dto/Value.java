// Stand-in for the bot host's API (the host program is not part of this project): only the
// members the file/folder trigger plug-in calls.
package com.velverex.botcore.api.dto;

/**
 * An attribute value as the host stores it: text, read as a string or as a boolean's text.
 */
public class Value {

    private final String text;

    public Value(String text) {
        this.text = text;
    }

    public String getString() {
        return text;
    }

    /** The boolean's text; the plug-in hands it to {@code Boolean.parseBoolean}. */
    public String getBoolean() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}

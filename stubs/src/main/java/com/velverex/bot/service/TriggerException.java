// Stand-in for the bot host's API (the host program is not part of this project): only the
// members the file/folder trigger plug-in calls.
package com.velverex.bot.service;

/**
 * Failure of a trigger; unchecked, as the plug-in throws it without declaring it.
 */
public class TriggerException extends RuntimeException {

    public TriggerException(String message) {
        super(message);
    }

    public TriggerException(Throwable cause) {
        super(cause);
    }
}

// Stand-in for the bot host's API (the host program is not part of this project): only the
// members the file/folder trigger plug-in calls.
package com.velverex.bot.service;

/**
 * A trigger plug-in as the host drives it.
 */
public interface Trigger {

    void startListen(TriggerListenerContext context) throws TriggerException;

    void stopListen(String triggerUid);

    void stopAllTriggers();
}

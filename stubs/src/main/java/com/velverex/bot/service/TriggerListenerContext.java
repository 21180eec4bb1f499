// Stand-in for the bot host's API (the host program is not part of this project): only the
// members the file/folder trigger plug-in calls.
package com.velverex.bot.service;

import com.velverex.botcore.api.dto.Value;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the host hands a trigger when it starts listening: the trigger's uid, the callback to run
 * when the trigger fires, and the trigger's attributes.
 */
public class TriggerListenerContext {

    private final String triggerUid;
    private final Callable eventCallback;
    private final Map<String, Value> attributes;

    public TriggerListenerContext(String triggerUid, Callable eventCallback,
                                  Map<String, Value> attributes) {
        this.triggerUid = triggerUid;
        this.eventCallback = eventCallback;
        this.attributes = attributes;
    }

    public String getTriggerUid() {
        return triggerUid;
    }

    public Callable getEventCallback() {
        return eventCallback;
    }

    public Map<String, Value> getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        return "TriggerListenerContext{uid=" + triggerUid + ", attributes=" + attributes + "}";
    }
}

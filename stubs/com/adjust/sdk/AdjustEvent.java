// Stand-in for the Adjust SDK: only the members this project calls, written from their callers.
package com.adjust.sdk;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Adjust SDK's AdjustEvent: a token and its callback parameters.
 */
public class AdjustEvent {

    final String eventToken;
    final Map<String, String> callbackParameters = new TreeMap<>();

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(String.valueOf(eventToken));
        for (Map.Entry<String, String> e : callbackParameters.entrySet()) {
            s.append(' ').append(e.getKey()).append('=').append(e.getValue());
        }
        return s.toString();
    }
}

// Stand-in for the Adjust SDK: only the members this project calls, written from their callers.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Adjust SDK: after onCreate, an adid made from the package name and app token,
 * and each tracked event printed and kept ("token key=value ...", keys sorted) for tests to read
 * through getTrackedEvents(). Before onCreate the adid is null and events are dropped, as the real
 * SDK does.
 */
public class Adjust {

    private static final List<String> trackedEvents = Collections.synchronizedList(new ArrayList<String>());
    private static volatile String adid;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
        String seed = config.context.getPackageName() + "/adjust/" + config.appToken;
        adid = UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
        System.out.println("[adjust] onCreate " + config.environment + " adid=" + adid);
    }

    public static String getAdid() {
        return adid;
    }

    public static void trackEvent(AdjustEvent event) {
        if (adid == null) {
            System.out.println("[adjust] not initialized, event dropped: " + event);
            return;
        }
        System.out.println("[adjust] trackEvent " + event);
        trackedEvents.add(event.toString());
    }

    public static List<String> getTrackedEvents() {
        return trackedEvents;
    }
}

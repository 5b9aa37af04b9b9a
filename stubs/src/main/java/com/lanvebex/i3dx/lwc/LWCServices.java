// Stand-in for the platform: the lightweight change event log, kept in memory.
package com.lanvebex.i3dx.lwc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import matrix.db.Context;

public final class LWCServices {
    /** Every event logged in this JVM, in order. */
    public static final List<LWCEvent> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private LWCServices() {
    }

    public static void logEvents(Context context, List<LWCEvent> events) {
        EVENTS.addAll(events);
    }
}

// Stand-in for the platform: a lightweight change event on an object or a connection.
package com.lanvebex.i3dx.lwc;

public class LWCEvent {
    private final String userFactId;
    private final String eventUuid;
    private final String objectId;
    private final boolean isConnection;
    private final String eventName;
    private final String extra;

    public LWCEvent(String userFactId, String eventUuid, String objectId, boolean isConnection, String eventName,
            String extra) {
        this.userFactId = userFactId;
        this.eventUuid = eventUuid;
        this.objectId = objectId;
        this.isConnection = isConnection;
        this.eventName = eventName;
        this.extra = extra;
    }
}

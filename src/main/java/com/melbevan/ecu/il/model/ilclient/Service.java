/*
 * Maps service label strings such as "CNCT" to Service constants. A static block fills a
 * label-keyed map once at class load, and getService looks labels up in that map.
 */
package com.melbevan.ecu.il.model.ilclient;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public enum Service {

    CONNECT("CNCT"),
    PING("PING"),
    ISFREE("ISDF"),
    GATE("GATE"),
    MAKEBUSY("GFMB"),
    SHOW_MESSAGE("SHOW_MESSAGE"),
    ACK_SYNC("ACKNOWLEDGEMENT_SYNC"),
    SENSOR_BLOCK("SENSOR_BLOCK"),
    SPL_MODE("SPECIAL_MODE");
    public final String label;

    Service(String label){
        this.label = label;
    }

    protected static final Map<String, Service> serviceLabels = new HashMap<>();

    static {
        for (Service v : Service.values())
            serviceLabels.put(v.label, v);
    }

    /**
     * Returns null for a null, empty or unknown label instead of throwing. Lookup is by label, not
     * constant name, so "GFMB" gives MAKEBUSY while "MAKEBUSY" gives null.
     */
    public static Service getService(String label){
        return Objects.nonNull(label) && !label.isEmpty() && !serviceLabels.isEmpty() && serviceLabels.containsKey(label) ?
                serviceLabels.get(label) : null;
    }
}

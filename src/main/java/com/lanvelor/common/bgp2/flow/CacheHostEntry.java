/*
 * Holds one remembered host and round-trips it through a string map with short keys, so it can be
 * stored as JSON text.
 */
package com.lanvelor.common.bgp2.flow;

import java.util.HashMap;
import java.util.Map;

/**
 * A remembered host, stored under the keys a to d: the main host, the host to use instead, the
 * second it was saved and its lifetime in seconds.
 */
public class CacheHostEntry {
    public String mainHost;
    public String validHost;
    public long saveTime;
    /**
     * One day by default: 24 * 60 * 60 = 86400 seconds.
     */
    public long ttl = 24 * 60 * 60;

    public boolean isValid(long nowS) {
        // Example: saved at 1000 with the default ttl, it is valid while nowS < 87400; an empty
        // validHost or a zero saveTime is never valid.
        return validHost != null && validHost.length() > 0 && saveTime > 0 && nowS < saveTime + ttl;
    }

    public CacheHostEntry mapToCacheHost(Map<String, String> map) {
        mainHost = map.get("a");
        validHost = map.get("b");
        try {
            saveTime = Long.parseLong(map.get("c"));
            ttl = Long.parseLong(map.get("d"));
        } catch (NumberFormatException e) {
            saveTime = 0;
        }
        return this;
    }

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("a", mainHost);
        map.put("b", validHost);
        map.put("c", "" + saveTime);
        map.put("d", "" + ttl);
        return map;
    }

    @Override
    public String toString() {
        return toMap().toString();
    }
}

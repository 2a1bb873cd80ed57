package com.lanvelor.common.bgp2.flow;

import java.util.HashMap;
import java.util.Map;

/**
 * A remembered host: a main host, b host to use instead, c second it was saved, d lifetime in
 * seconds.
 */
public class CacheHostEntry {
    public String a;
    public String b;
    public long c;
    public long d = 24 * 60 * 60;

    public boolean isValid(long nowS) {
        return b != null && b.length() > 0 && c > 0 && nowS < c + d;
    }

    public CacheHostEntry mapToCacheHost(Map<String, String> map) {
        a = map.get("a");
        b = map.get("b");
        try {
            c = Long.parseLong(map.get("c"));
            d = Long.parseLong(map.get("d"));
        } catch (NumberFormatException e) {
            c = 0;
        }
        return this;
    }

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("a", a);
        map.put("b", b);
        map.put("c", "" + c);
        map.put("d", "" + d);
        return map;
    }

    @Override
    public String toString() {
        return toMap().toString();
    }
}

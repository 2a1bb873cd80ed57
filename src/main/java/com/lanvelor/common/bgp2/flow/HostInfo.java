/*
 * Plain data for saveHostInfo: a main host, its BGP host and router urls.
 */
package com.lanvelor.common.bgp2.flow;

import java.util.List;

public class HostInfo {
    public String mainHost;
    public String bgpHost;
    public List<String> routerUrls;
}
